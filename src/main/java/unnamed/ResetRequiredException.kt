/*
 * A trim failure after which the trimmer has to start over; VideoErrorObserver shows no message
 * and asks for a reset.
 */
package unnamed

class ResetRequiredException : Exception()
