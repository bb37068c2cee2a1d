/*
 * Shows one free-text question with a single-line answer field and serves it as an AnswerableItem.
 * The constructor inflates the layout, keeps the question and runs bindQuestion, which sets the
 * header, the stored answer text and the attachments, then alters the field according to the
 * ProfilePermissions flags. isValid and answer both read the field's current text, and every child
 * is reached through findCachedView.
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

class SingleLineQuestionView(context: Context, question: Question): LinearLayout(context), AnswerableItem {
    private lateinit var question: Question
    private var viewCache: HashMap<Int, View>? = null

    /**
     * bindQuestion reads child views and the question field, so both the inflate call and the
     * assignment must come before it.
     */
    init{
        inflate(context, R.layout.item_question_single_line, this)
        this.question = question
        this.tag = question.id
        bindQuestion()
    }

    /**
     * Passes when the question is optional or the text is non-empty, and passes that result to
     * setErrorIconVisibility; a single space counts as an answer.
     */
    override fun isValid(): Boolean =
        (!question.isRequired
                || (findCachedView(ViewIds.answerSingleLineEditText) as EditText).text.toString().isNotEmpty())
            .also { (findCachedView(ViewIds.questionItem) as QuestionItem).setErrorIconVisibility(it) }

    override fun isApplicable(): Boolean = question.canBeAnswered()

    fun bindQuestion() {
        (findCachedView(ViewIds.questionItem) as QuestionItem).setText(question.formattedBody)
        (findCachedView(ViewIds.questionItem) as QuestionItem).setImmutability(question.isImmutable)
        (findCachedView(ViewIds.answerSingleLineEditText) as EditText).setText(question.answer?.body)

        // If either flag is set, the field is disabled and its padding and background are cleared,
        // so it reads as plain text.
        if( ProfilePermissions.isEditable ||
            ProfilePermissions.isDeleted ) {
            (findCachedView(ViewIds.answerSingleLineEditText) as EditText).isEnabled = false
            (findCachedView(ViewIds.answerSingleLineEditText) as EditText).setPadding(0, 0, 0, 0)
            (findCachedView(ViewIds.answerSingleLineEditText) as EditText).background = null
        }

        // When isEditable is set and the body is null or empty, the field is hidden and the
        // placeholder is shown.
        if(ProfilePermissions.isEditable) {
            if(question.answer?.body.isNullOrEmpty()){
                show(findCachedView(ViewIds.unansweredTextView) as TextView)
                hide(findCachedView(ViewIds.answerSingleLineEditText) as EditText)
            }
        }

        // Each attachment is added on top of whatever the layout already holds, so rebinding
        // repeats them.
        question.attachments?.forEach {
            (findCachedView(ViewIds.attachmentsLayout) as LinearLayout).addView(AttachmentView(context, it))
        }
    }

    override val answer: Answer get() =
        Answer(question.id, (findCachedView(ViewIds.answerSingleLineEditText) as EditText).text.toString())

    /**
     * Builds the map lazily and caches the first findViewById result for each id.
     */
    fun findCachedView(viewId: Int): View {
        if (viewCache == null) {
            viewCache = hashMapOf()
        }

        return viewCache!!.getOrPut(viewId) { findViewById(viewId) }
    }

}
