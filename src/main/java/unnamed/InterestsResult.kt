/*
 * Describes the result of fetching interests: Success carries the list, and Failure carries an
 * optional exception.
 */
package unnamed

/**
 * Represent all possible variant of result.
 */
sealed class InterestsResult {

    /**
     * Represent successful result of getting interests data.
     */
    data class Success internal constructor(val interests: List<InterestData>) : InterestsResult()

    /**
     * Represent unsuccessful result of getting interests data.
     */
    class Failure protected constructor() : InterestsResult() {

        var exception: Exception? = null
            private set

        override fun equals(other: Any?): Boolean {
            if (this === other) {
                return true
            }
            if (other !is Failure) {
                return false
            }
            // Two Failures are equal when their exceptions are equal, and this includes the case
            // where both are null.
            return exception == other.exception
        }

        override fun hashCode(): Int {
            return exception?.hashCode() ?: 0
        }

        override fun toString(): String {
            return "Failure(exception=$exception)"
        }
    }

}
