/*
 * Inflates each interaction sticker view into its own activity and checks connect, which reports
 * either success or an error message, and params, which sets or reads the sticker's content. The
 * quiz and interest views reject missing content with their own strings, and a quiz or interest
 * that was given comes back unchanged. The interest field gets its hint back after a detach and
 * reattach, and a poll fills an empty answer with the default string on disconnect.
 */
package com.fenriro.sdk.veui.ui.widget

import android.view.ContextThemeWrapper
import android.view.LayoutInflater
import android.widget.EditText
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import unnamed.QuizData
import unnamed.StoryElement

/** The interaction stickers' own rules: what connect accepts and what params give back. */
@RunWith(RobolectricTestRunner::class)
class InteractionStickersTest {

    private val context = ContextThemeWrapper(
        RuntimeEnvironment.getApplication(), com.cylelix.shortvideoapp.R.style.AppTheme
    )

    private fun <T> inflate(layout: Int): T {
        // Each inflation gets its own activity, so each view is attached to a window of its own.
        val activity = Robolectric.buildActivity(android.app.Activity::class.java).setup().get()
        @Suppress("UNCHECKED_CAST")
        val view = LayoutInflater.from(context).inflate(layout, null, false) as T
        activity.setContentView(view as android.view.View)
        return view
    }

    private fun ConferenceControls.connectResult(): String {
        var result = ""
        // Captures whichever callback fires: "ok" on success, or the error text; the result stays
        // empty if neither runs before connect returns.
        connect({ result = "ok" }, { result = it })
        return result
    }

    @Test
    fun quizNeedsAQuestionAndTwoFilledAnswers() {
        val quiz = inflate<QuizView>(unnamed.R.layout.view_quiz_interaction)
        // No answers given: the two default answers are only hints, so they do not count.
        quiz.params = StoryElement.Quiz(question = "")
        // The empty question is checked before the number of answers.
        assertEquals(context.getString(unnamed.R.string.interaction_err_no_question), quiz.connectResult())
        quiz.findViewById<EditText>(unnamed.R.id.quizQuestionEditView).setText("Which?")
        // With a question but no typed answers, the answer-count check fails next.
        assertEquals(context.getString(unnamed.R.string.interaction_quiz_err_small_count), quiz.connectResult())

        // An edited quiz comes back as it was given.
        val edited = inflate<QuizView>(unnamed.R.layout.view_quiz_interaction)
        val answers = listOf(QuizData(1, "Red", true), QuizData(2, "Blue", false))
        edited.params = StoryElement.Quiz(question = "Which colour?", answers = answers)
        assertEquals("ok", edited.connectResult())
        val back = edited.params as StoryElement.Quiz
        assertEquals("Which colour?", back.question)
        assertEquals(answers, back.answers)
    }

    @Test
    fun interestFailsWhileEmptyAndReadsItsText() {
        val interest = inflate<InterestView>(unnamed.R.layout.view_interest_interaction)
        // A newly inflated interest view with no text fails connect.
        assertEquals(context.getString(unnamed.R.string.interaction_interest_err), interest.connectResult())
        interest.params = StoryElement.Interest(unnamed.InterestData("cycling"))
        assertEquals("ok", interest.connectResult())
        assertEquals("cycling", (interest.params as StoryElement.Interest).interestData.interest)
    }

    @Test
    fun interestHintComesBackWhenTheFieldIsClearedAfterAReattach() {
        val interest = inflate<InterestView>(unnamed.R.layout.view_interest_interaction)
        val field = interest.findViewById<EditText>(unnamed.R.id.interestEditView)
        field.setText("cycling")
        val parent = interest.parent as android.view.ViewGroup
        // Detaching and reattaching the view runs its detach and attach paths before the field is
        // cleared.
        parent.removeView(interest)
        parent.addView(interest)

        field.setText("")

        assertEquals(context.getString(unnamed.R.string.interaction_interest_hint), field.hint.toString())
    }

    @Test
    fun pollFillsEmptyAnswersWithDefaultsOnDisconnect() {
        val poll = inflate<PollView>(unnamed.R.layout.view_poll_interaction)
        poll.params = StoryElement.Poll(question = "Coffee?", positiveAnswer = "Always")
        assertEquals("ok", poll.connectResult())
        // Disconnecting fills the empty negative answer with the default string, while the given
        // question and positive answer stay as they were.
        poll.disconnect()
        val back = poll.params as StoryElement.Poll
        assertEquals("Coffee?", back.question)
        assertEquals("Always", back.positiveAnswer)
        assertEquals(context.getString(unnamed.R.string.ubk_str_poll_article_negative), back.negativeAnswer)
    }
}
