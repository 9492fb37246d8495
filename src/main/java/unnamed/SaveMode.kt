/*
 * Three choices: saving is off, saving happens automatically, or the user is asked.
 */
package unnamed

/**
 * Save mode feature configuration
 */
enum class SaveMode {
    DISABLED,
    ENABLED_SAVE_BY_DEFAULT,
    ENABLED_ASK_TO_SAVE
}
