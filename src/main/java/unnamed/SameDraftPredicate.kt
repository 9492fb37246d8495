/*
 * Matches drafts for which isSameDraft holds against one fixed draft.
 */
package unnamed

internal class SameDraftPredicate(private val draft: Draft) : (Draft) -> Boolean {
    override fun invoke(it: Draft) = it.isSameDraft(draft)
}
