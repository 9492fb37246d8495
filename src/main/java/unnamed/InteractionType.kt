/*
 * The kinds of interaction stickers, each with the theme attribute of its icon. Written for the
 * build from its callers (StoryElement, EditorInteractionsDialog, ThemeAttrResolver).
 */
package unnamed

import androidx.annotation.AttrRes

enum class InteractionType(@AttrRes val attrResId: Int) {
    QUESTION(R.attr.interactionQuestionIcon),
    POLL(R.attr.interactionPollIcon),
    INTEREST(R.attr.interactionInterestIcon),
    QUIZ(R.attr.interactionQuizIcon)
}
