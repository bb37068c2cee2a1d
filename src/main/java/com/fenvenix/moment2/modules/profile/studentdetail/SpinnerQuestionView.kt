/*
 * Shows a single-choice question as a spinner over the question's choice bodies, preselected from
 * the stored answer, plus a view for each question attachment. isValid and answer both read the
 * spinner position and rely on it matching the index in question.choices, since the adapter is
 * built from that list in the same order. ProfilePermissions decides whether the spinner can be
 * changed.
 */
package com.fenvenix.moment2.modules.profile.studentdetail

import android.content.Context
import android.graphics.Color
import android.widget.ArrayAdapter
import android.widget.LinearLayout
import android.widget.Spinner
import com.fenvenix.moment2.R
import com.fenvenix.moment2.datatypes.Question
import com.fenvenix.moment2.datatypes.requestclasses.Answer
import com.fenvenix.moment2.modules.profile.ProfilePermissions

class SpinnerQuestionView(context: Context, private val question: Question): LinearLayout(context), AnswerableItem {
    private val answerSpinner: Spinner get() = findViewById(R.id.answerSpinner)
    private val questionItem: QuestionItem get() = findViewById(R.id.questionItem)
    private val downloadFileLayout: LinearLayout get() = findViewById(R.id.downloadFileLayout)

    override fun isValid(): Boolean {
        // selectedItemPosition is -1 when nothing is selected, for example with an empty adapter,
        // and that fails a required question.
        val isValid = !question.isRequired || (answerSpinner.selectedItemPosition >= 0)
        questionItem.setErrorIconVisibility(isValid)
        return isValid
    }

    override fun isApplicable() = question.canBeAnswered()

    init {
        inflate(context, R.layout.item_question_spinner, this)
        tag = question.id
        populate()
    }

    fun populate() {
        questionItem.setText(question.formattedBody)
        questionItem.setImmutability(question.isImmutable)

        val mAnswerChoices = question.choices?.map { it.body }
        if (mAnswerChoices != null) {
            val spinnerList = mAnswerChoices
            val quetionId = question.answer?.choices?.firstOrNull()?.id
            // indexOfFirst gives -1 when no choice id matches the first answered choice, including
            // when there is no answer; the 0 fallback applies only when choices is null.
            val selectedIndex = question.choices?.indexOfFirst { it.id == quetionId } ?: 0
            val adapter = ArrayAdapter(context, android.R.layout.simple_list_item_1, spinnerList)
            answerSpinner.adapter = adapter
            answerSpinner.setSelection(selectedIndex)

            if (ProfilePermissions.isDeleted) {
                answerSpinner.isEnabled = false
                answerSpinner.alpha = 0.5F
            }

            if (ProfilePermissions.isEditable) {
                answerSpinner.isEnabled = false
                answerSpinner.setBackgroundColor(Color.WHITE)
            }
        }

        val attachments = question.attachments
        if (attachments != null) {
            for (attachment in attachments) {
                downloadFileLayout.addView(AttachmentView(context, attachment))
            }

        }
    }

    override val answer: Answer get() {
        var trueChoiceId = 0
        //TODO давай сделаем наконец-то Long'ом эти id

        question.choices?.let {
            // Indexes choices directly with the spinner position, which lines up because the
            // adapter lists the same choices in order.
            val selectedChoiceBody = it[answerSpinner.selectedItemPosition]
            trueChoiceId = selectedChoiceBody?.id ?: 0
        }
        // Always a one-element list; it holds 0 when choices is null or the chosen choice has no
        // id.
        val choices = listOf(trueChoiceId)
        return Answer(question.id,null,null,choices)
    }
}
