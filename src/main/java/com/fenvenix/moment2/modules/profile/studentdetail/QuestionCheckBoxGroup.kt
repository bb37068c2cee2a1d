/*
 * Renders a multiple-choice question as a list of checkboxes, preselected from the saved answer,
 * and reports the checked choice ids as an Answer. ProfilePermissions flags decide whether the
 * boxes can be changed, are dimmed, or are hidden when unchecked. isValid and answer both read the
 * current checkbox state through getChoices.
 */
package com.fenvenix.moment2.modules.profile.studentdetail

import android.content.Context
import android.view.LayoutInflater
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.TextView
import com.fenvenix.moment2.R
import com.fenvenix.moment2.ViewIds
import com.fenvenix.moment2.datatypes.Question
import com.fenvenix.moment2.datatypes.requestclasses.Answer
import com.fenvenix.moment2.modules.profile.ProfilePermissions
import com.fenvenix.moment2.utils.show

class QuestionCheckBoxGroup(context: Context, question: Question) : LinearLayout(context), AnswerableItem {

    private lateinit var question: Question

    /**
     * Child position i is mapped to the i-th entry of question.choices; a missing choice or id
     * yields 0.
     */
    private fun getChoices(): List<Int> {
        val checkedChoices = ArrayList<Int>()
        for (i in 0 until findViewById<LinearLayout>(ViewIds.checkBoxGroupLayout).childCount) {
            if ((findViewById<LinearLayout>(ViewIds.checkBoxGroupLayout).getChildAt(i) as CheckBox).isChecked) {
                checkedChoices.add(question.choices?.get(i)?.id ?: 0)
            }
        }
        return checkedChoices
    }

    override fun isValid(): Boolean {
        // An optional question is always valid; a required one needs at least one checked box.
        val valid = !question.isRequired || getChoices().isNotEmpty()
        findViewById<QuestionItem>(ViewIds.questionItem).setErrorIconVisibility(valid)
        return valid
    }

    override fun isApplicable(): Boolean {
        return question.canBeAnswered()
    }

    fun bindQuestion() {
        findViewById<QuestionItem>(ViewIds.questionItem).setText(question.getFormattedBody())
        findViewById<QuestionItem>(ViewIds.questionItem).setImmutability(question.isImmutable)
        // Clearing first lets bindQuestion run again without duplicating checkboxes.
        findViewById<LinearLayout>(R.id.checkBoxGroupLayout).removeAllViews()
        question.choices?.forEach {
            val checkBox = LayoutInflater.from(context).inflate(R.layout.item_question_check_box, findViewById<LinearLayout>(R.id.checkBoxGroupLayout), false) as CheckBox
            checkBox.id = it.id ?: 0
            checkBox.text = it.body
            // A box starts checked when the saved answer holds a choice with the same id.
            checkBox.isChecked = question.answer?.choices?.any { choice -> choice.id == it.id } == true
            // Boxes are interactive only when the profile is neither deleted nor editable.
            checkBox.isEnabled = !ProfilePermissions.isDeleted && !ProfilePermissions.isEditable
            if (ProfilePermissions.isDeleted && !checkBox.isChecked) {
                checkBox.alpha = 0.5f
            }
            // Unchecked choices are hidden in this mode
            if (ProfilePermissions.isEditable && !checkBox.isChecked) {
                return@forEach
            }
            findViewById<LinearLayout>(R.id.checkBoxGroupLayout).addView(checkBox)
        }
        // Unchecked boxes are skipped in this mode, so an empty group means nothing was answered
        // and the unanswered label is shown.
        if (ProfilePermissions.isEditable) {
            if (findViewById<LinearLayout>(R.id.checkBoxGroupLayout).childCount <= 0) {
                findViewById<TextView>(ViewIds.unansweredTextView).show()
            }
        }

        question.attachments?.forEach {
            findViewById<LinearLayout>(ViewIds.attachmentsLayout).addView(AttachmentView(context, it))
        }
    }

    init {
        inflate(context, R.layout.item_question_check_box_group, this)
        // question must be set before bindQuestion, which reads it; the inflate above provides the
        // views that bindQuestion looks up.
        this.question = question
        tag = question.id
        bindQuestion()
    }

    override val answer: Answer get() {
        return Answer(question.id, choices = getChoices())
    }
}
