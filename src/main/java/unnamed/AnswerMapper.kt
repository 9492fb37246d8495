/*
 * Turns an edited quiz answer row into the QuizData a quiz sticker stores. Written for the build
 * from its caller (QuizView).
 */
package unnamed

internal object AnswerMapper {

    fun toQuizData(item: AnswerItem): QuizData = QuizData(item.id, item.getText(), item.isFlagged())
}
