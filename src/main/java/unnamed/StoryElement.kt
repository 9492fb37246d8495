/*
 * Models the interactive items of a story as a closed set of element kinds, each fixing its
 * InteractionType and, for Question and Quiz, carrying an optional Appearance. Every kind flattens
 * itself into a Parcel in writeToParcel and is rebuilt by its own CREATOR, which must read fields
 * in exactly the order they were written. Optional appearances travel behind a 0/1 presence int
 * and lists travel behind their size. equals, hashCode and toString work on constructor values, so
 * two separately built elements with equal fields count as equal.
 */
package unnamed

import android.os.Parcel
import android.os.Parcelable

/**
 * type is fixed by each subclass; appearance defaults to null, and only Question and Quiz pass one
 * through.
 */
sealed class StoryElement(
    val type: InteractionType,
    val appearance: Appearance? = null
) : Parcelable {

    class Question(
        val question: String = "",
        appearance: Appearance? = null
    ) : StoryElement(InteractionType.QUESTION, appearance) {

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(question)
            // 0 marks a missing appearance, 1 an appearance that follows
            if (appearance == null) {
                parcel.writeInt(0)
            } else {
                parcel.writeInt(1)
                // The appearance bytes follow the flag directly, so the reader consumes the flag
                // first and only then hands the parcel to Appearance.CREATOR.
                appearance.writeToParcel(parcel, flags)
            }
        }

        override fun describeContents(): Int = 0

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is Question) return false
            if (question != other.question) return false
            if (appearance != other.appearance) return false
            return true
        }

        /**
         * Combines fields as 31 times the question hash plus the appearance hash, with a missing
         * appearance counting as 0; a question hash of 2 and no appearance gives 62.
         */
        override fun hashCode(): Int =
            question.hashCode() * 31 + (appearance?.hashCode() ?: 0)

        override fun toString(): String =
            "Question(question=$question, appearance=$appearance)"

        companion object {
            @JvmField
            val CREATOR = object : Parcelable.Creator<Question> {
                // Constructor arguments are evaluated left to right, so the string is read before
                // the flag, matching the write order; the !! holds for parcels from writeToParcel
                // because question is a non-null String.
                override fun createFromParcel(parcel: Parcel): Question = Question(
                    parcel.readString()!!,
                    if (parcel.readInt() == 0) null else Appearance.CREATOR.createFromParcel(parcel)
                )

                override fun newArray(size: Int): Array<Question?> = arrayOfNulls(size)
            }
        }
    }

    class Quiz(
        val question: String = "",
        val answers: List<QuizData> = emptyList(),
        appearance: Appearance? = null
    ) : StoryElement(InteractionType.QUIZ, appearance) {

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(question)
            // The count precedes the answers so the reader knows how many QuizData blocks to
            // consume; two answers write 2, then both blocks, then the appearance flag.
            parcel.writeInt(answers.size)
            for (answer in answers) {
                answer.writeToParcel(parcel, flags)
            }
            if (appearance == null) {
                parcel.writeInt(0)
            } else {
                parcel.writeInt(1)
                appearance.writeToParcel(parcel, flags)
            }
        }

        override fun describeContents(): Int = 0

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is Quiz) return false
            if (question != other.question) return false
            if (answers != other.answers) return false
            if (appearance != other.appearance) return false
            return true
        }

        /**
         * Folds the three fields with the same 31 multiplier, so reordering answers changes the
         * hash just as it changes list equality.
         */
        override fun hashCode(): Int =
            (question.hashCode() * 31 + answers.hashCode()) * 31 + (appearance?.hashCode() ?: 0)

        override fun toString(): String =
            "Quiz(question=$question, answers=$answers, appearance=$appearance)"

        companion object {
            @JvmField
            val CREATOR = object : Parcelable.Creator<Quiz> {
                override fun createFromParcel(parcel: Parcel): Quiz {
                    val question = parcel.readString()
                    val size = parcel.readInt()
                    val answers = ArrayList<QuizData>(size)
                    // With a count of 0 the loop is skipped and an empty list is passed on; each
                    // pass reads one whole QuizData before the next begins.
                    for (i in 0 until size) {
                        answers.add(QuizData.CREATOR.createFromParcel(parcel))
                    }
                    // Read only after every answer is consumed, since the flag sits after them in
                    // the stream.
                    val appearance =
                        if (parcel.readInt() == 0) null else Appearance.CREATOR.createFromParcel(parcel)
                    return Quiz(question!!, answers, appearance)
                }

                override fun newArray(size: Int): Array<Quiz?> = arrayOfNulls(size)
            }
        }
    }

    class Interest(
        val interestData: InterestData
    ) : StoryElement(InteractionType.INTEREST) {

        /**
         * Only the interest payload is written, with no appearance flag, so createFromParcel hands
         * the parcel straight to InterestData.CREATOR.
         */
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            interestData.writeToParcel(parcel, flags)
        }

        override fun describeContents(): Int = 0

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is Interest) return false
            if (interestData != other.interestData) return false
            return true
        }

        override fun hashCode(): Int = interestData.hashCode()

        override fun toString(): String = "Interest(interestData=$interestData)"

        companion object {
            @JvmField
            val CREATOR = object : Parcelable.Creator<Interest> {
                override fun createFromParcel(parcel: Parcel): Interest =
                    Interest(InterestData.CREATOR.createFromParcel(parcel))

                override fun newArray(size: Int): Array<Interest?> = arrayOfNulls(size)
            }
        }
    }

    class Poll(
        val question: String = "",
        val positiveAnswer: String = "",
        val negativeAnswer: String = ""
    ) : StoryElement(InteractionType.POLL) {

        /**
         * Three strings in fixed order; createFromParcel reads them back in the same order, so
         * swapping two writes would swap the answers on the reading side.
         */
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(question)
            parcel.writeString(positiveAnswer)
            parcel.writeString(negativeAnswer)
        }

        override fun describeContents(): Int = 0

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is Poll) return false
            if (question != other.question) return false
            if (positiveAnswer != other.positiveAnswer) return false
            if (negativeAnswer != other.negativeAnswer) return false
            return true
        }

        override fun hashCode(): Int =
            (question.hashCode() * 31 + positiveAnswer.hashCode()) * 31 + negativeAnswer.hashCode()

        override fun toString(): String =
            "Poll(question=$question, positiveAnswer=$positiveAnswer, negativeAnswer=$negativeAnswer)"

        companion object {
            @JvmField
            val CREATOR = object : Parcelable.Creator<Poll> {
                override fun createFromParcel(parcel: Parcel): Poll = Poll(
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readString()!!
                )

                override fun newArray(size: Int): Array<Poll?> = arrayOfNulls(size)
            }
        }
    }

}
