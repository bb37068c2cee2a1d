/*
 * Shows one single-choice question as a radio group with one button per choice, and exposes it
 * through AnswerableItem. bindQuestion rebuilds the group from question.choices and checks the
 * buttons whose ids appear in the stored answer. Depending on the ProfilePermissions flags, it
 * also disables, fades or leaves out buttons. isValid and answer later read the group's checked
 * id, so each button id has to equal its choice id.
 */
package com.fenvenix.moment2.modules.profile.studentdetail

import android.content.Context
import android.view.LayoutInflater
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import com.fenvenix.moment2.R
import com.fenvenix.moment2.ViewIds
import com.fenvenix.moment2.datatypes.Question
import com.fenvenix.moment2.datatypes.requestclasses.Answer
import com.fenvenix.moment2.modules.profile.ProfilePermissions
import com.fenvenix.moment2.utils.show
import android.view.View

class RadioGroupQuestionView(context: Context, question: Question) : LinearLayout(context), AnswerableItem {
    private lateinit var question: Question
    private var viewCache: HashMap<Int, View>? = null

    init {
        inflate(context, R.layout.item_question_radio_group, this)
        this.question = question
        this.tag = question.id
        bindQuestion()
    }

    /**
     * RadioGroup reports -1 when nothing is checked, and a choice without an id gets button id 0,
     * so in both cases a required question fails.
     */
    override fun isValid(): Boolean =
        (!question.isRequired
                || (findCachedView(ViewIds.answerRadioGroup) as RadioGroup).checkedRadioButtonId > 0)
            .also { (findCachedView(ViewIds.questionItem) as QuestionItem).setErrorIconVisibility(it) }

    override fun isApplicable(): Boolean = question.canBeAnswered()

    fun bindQuestion() {
        (findCachedView(ViewIds.questionItem) as QuestionItem).setText(question.formattedBody)
        (findCachedView(ViewIds.questionItem) as QuestionItem).setImmutability(question.isImmutable)
        // Looked up directly rather than through findCachedView; clearing it first lets a repeated
        // bindQuestion start from an empty group.
        val buttonGroup = findViewById<RadioGroup>(R.id.answerRadioGroup)
        buttonGroup.removeAllViews()
        question.choices?.forEach {
            val button = LayoutInflater.from(context).inflate(R.layout.item_question_radio_button, buttonGroup, false) as RadioButton
            button.id = it.id ?: 0
            button.text = it.body

            // Checked when the stored answer lists this choice id; for example, answer choices [3,
            // 5] check the buttons for choices 3 and 5.
            button.isChecked = question.answer != null
                    && question.answer!!.choices != null
                    && question.answer!!.choices!!.map { answerChoice -> answerChoice.id }.contains(it.id)

            button.isEnabled = !ProfilePermissions.isDeleted && !ProfilePermissions.isEditable

            // When isDeleted is set, unchecked choices stay listed but are faded to half opacity.
            if (ProfilePermissions.isDeleted && !button.isChecked) {
                button.alpha = 0.5F
            }

            // In view-only mode only the chosen answer is listed
            if (!ProfilePermissions.isEditable || button.isChecked) {
                buttonGroup.addView(button)
            }
        }

        // childCount counts only the buttons added above, so when isEditable is set and no choice
        // is checked, the group is empty and the placeholder appears.
        if(ProfilePermissions.isEditable) {
            if (buttonGroup.childCount <= 0) {
                show(findCachedView(ViewIds.unansweredTextView) as TextView)
            }
        }

        question.attachments?.forEach {
            (findCachedView(ViewIds.attachmentsLayout) as LinearLayout).addView(AttachmentView(context, it))
        }
    }

    /**
     * The list always holds exactly one element: the checked id, or -1 when none is checked.
     */
    override val answer: Answer get() =
        Answer(question.id, choices = listOf((findCachedView(ViewIds.answerRadioGroup) as RadioGroup).checkedRadioButtonId))

    fun findCachedView(viewId: Int): View {
        if (viewCache == null) {
            viewCache = hashMapOf()
        }

        return viewCache!!.getOrPut(viewId) { findViewById(viewId) }
    }
}
