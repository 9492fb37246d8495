/*
 * The logger DefaultLoggerDef supplies as a new LoggerImpl on each call.
 * No file of the tree reads it, so it declares no members.
 */
package unnamed

interface Logger

class LoggerImpl : Logger
