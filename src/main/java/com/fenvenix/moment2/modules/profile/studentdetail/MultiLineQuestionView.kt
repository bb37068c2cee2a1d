/*
 * Shows one free-text question with a multi-line answer field and exposes it through
 * AnswerableItem. The constructor inflates the layout, stores the question and calls bindQuestion.
 * bindQuestion fills in the header, the stored answer text and the attachment list, then adjusts
 * the field according to the ProfilePermissions flags. Afterwards, isValid and answer read the
 * live field text, and every child lookup goes through findCachedView.
 */
package com.fenvenix.moment2.modules.profile.studentdetail

import android.content.Context
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import com.fenvenix.moment2.R
import com.fenvenix.moment2.ViewIds
import com.fenvenix.moment2.datatypes.Question
import com.fenvenix.moment2.datatypes.requestclasses.Answer
import com.fenvenix.moment2.modules.profile.ProfilePermissions
import com.fenvenix.moment2.utils.hide
import com.fenvenix.moment2.utils.show

class MultiLineQuestionView(context: Context, question: Question): LinearLayout(context), AnswerableItem {
    private lateinit var question: Question
    private var viewCache: HashMap<Int, View>? = null

    /**
     * Inflation must come first, because bindQuestion looks up children of this layout; question
     * must also be set before bindQuestion runs.
     */
    init{
        inflate(context, R.layout.item_question_multi_line, this)
        this.question = question
        this.tag = question.id
        bindQuestion()
    }

    /**
     * Passes when the question is optional or the field holds at least one character, and hands
     * that result to setErrorIconVisibility; whitespace alone counts as filled.
     */
    override fun isValid(): Boolean =
        (!question.isRequired
                || (findCachedView(ViewIds.answerMultiLineEditText) as EditText).text.toString().isNotEmpty())
            .also { (findCachedView(ViewIds.questionItem) as QuestionItem).setErrorIconVisibility(it) }

    override fun isApplicable(): Boolean = question.canBeAnswered()

    fun bindQuestion() {
        (findCachedView(ViewIds.questionItem) as QuestionItem).setText(question.formattedBody)
        (findCachedView(ViewIds.questionItem) as QuestionItem).setImmutability(question.isImmutable)
        (findCachedView(ViewIds.answerMultiLineEditText) as EditText).setText(question.answer?.body)

        // Under either flag the field turns into read-only text: it is disabled and loses its
        // padding and background.
        if( ProfilePermissions.isEditable ||
            ProfilePermissions.isDeleted ) {
            (findCachedView(ViewIds.answerMultiLineEditText) as EditText).isEnabled = false
            (findCachedView(ViewIds.answerMultiLineEditText) as EditText).setPadding(0, 0, 0, 0)
            (findCachedView(ViewIds.answerMultiLineEditText) as EditText).background = null
        }

        // When isEditable is set and the stored answer body is null or empty, the placeholder text
        // is shown in place of the field.
        if(ProfilePermissions.isEditable) {
            if (question.answer?.body.isNullOrEmpty()) {
                show(findCachedView(ViewIds.unansweredTextView) as TextView)
                hide(findCachedView(ViewIds.answerMultiLineEditText) as EditText)
            }
        }

        // Attachments are appended without clearing the layout, so every further call to
        // bindQuestion adds another copy.
        question.attachments?.forEach {
            (findCachedView(ViewIds.attachmentsLayout) as LinearLayout).addView(AttachmentView(context, it))
        }
    }

    override val answer: Answer get() =
        Answer(question.id, (findCachedView(ViewIds.answerMultiLineEditText) as EditText).text.toString())

    /**
     * Creates the map on first use and stores the first findViewById result for each id, so later
     * lookups skip the tree search.
     */
    fun findCachedView(viewId: Int): View {
        if (viewCache == null) {
            viewCache = hashMapOf()
        }

        return viewCache!!.getOrPut(viewId) { findViewById(viewId) }
    }
}
