/*
 * Escapes strings per mode: PLAIN returns its input unchanged, and HTML rewrites angle brackets as
 * entities.
 */
package unnamed

enum class EscapeMode {
    PLAIN {
        override fun escape(string: String): String {
            return string
        }
    },

    /**
     * Escapes only `<` and `>`.
     */
    HTML {
        override fun escape(string: String): String {
            val sb = StringBuilder()
            // Neither replacement inserts the other character, so their order does not matter.
            sb.append(string.replace("<", "&lt;").replace(">", "&gt;"))
            return sb.toString()
        }
    };

    abstract fun escape(string: String): String
}
