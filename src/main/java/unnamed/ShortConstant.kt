/*
 * Wraps a Short constant, takes its type from the given declaration's builtIns, and renders it as
 * source text such as "5.toShort()".
 */
package unnamed

class ShortConstant(value: Short) : ConstantValue<Short>(value) {
        override fun getType(module: Declaration) = module.builtIns.shortType
        override fun toString() = "${value.toInt()}.toShort()"
    }
