/*
 * The three modes an item can take, as plain enum constants.
 */
package unnamed

enum class ItemMode {
    NORMAL, FEATURE_BACKGROUND, ADD_TO_TRIMMER
}
