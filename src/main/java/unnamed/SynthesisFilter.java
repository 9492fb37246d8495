/*
 * Declares three filter choices, with no fields or behavior beyond the constants.
 */
package unnamed;

public enum SynthesisFilter {
    ALL,
    ONLY_NON_SYNTHESIZED,
    NONE
}
