/*
 * A yes/no question row in a profile form: it inflates its layout, pre-fills from the question's
 * existing answer, and reports the answer and whether it is valid through AnswerableItem. The
 * answerBody field is the shared state. It is seeded in init, set by applyYesState/applyNoState,
 * and read by render, isValid and the answer getter. Click handling, hiding and dimming depend on
 * the ProfilePermissions flags. Every child view is looked up through findCachedView, which stores
 * each lookup in a map created on first use.
 */
package com.fenvenix.moment2.modules.profile.studentdetail

import android.content.Context
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.google.android.material.button.MaterialButton
import com.fenvenix.moment2.R
import com.fenvenix.moment2.ViewIds
import com.fenvenix.moment2.datatypes.Question
import com.fenvenix.moment2.datatypes.requestclasses.Answer
import com.fenvenix.moment2.modules.profile.ProfilePermissions
import com.fenvenix.moment2.utils.hide
import com.fenvenix.moment2.utils.show

class QuestionYesNoView(context: Context, question : Question) : LinearLayout(context), AnswerableItem{
    private lateinit var question : Question
    private var answerBody : String?

    init{
        // The layout must be inflated before render, because findCachedView looks up these
        // children.
        inflate(context, R.layout.item_question_yes_no, this)
        this.question = question
        // Null here means unanswered. isValid and render treat it that way.
        answerBody = question.answer?.body
        tag = question.id
        render()
    }

    /**
     * Highlights Yes with white_ice and No with white_three. When isEditable is set, it hides No;
     * otherwise, when isDeleted is set, it dims No to half alpha.
     */
    private fun applyYesState(){
        answerBody = "yes"
        (findCachedView(ViewIds.answerYesButton) as MaterialButton).strokeColor = ContextCompat.getColorStateList(context, R.color.white_ice)
        (findCachedView(ViewIds.answerNoButton) as MaterialButton).strokeColor = ContextCompat.getColorStateList(context, R.color.white_three)
        if (ProfilePermissions.isEditable){
            hide(findCachedView(ViewIds.answerNoButton) as MaterialButton)
        }else if (ProfilePermissions.isDeleted){
            (findCachedView(ViewIds.answerNoButton) as MaterialButton).alpha = 0.5f
        }
    }

    private fun applyNoState(){
        answerBody = "no"
        (findCachedView(ViewIds.answerYesButton) as MaterialButton).strokeColor = ContextCompat.getColorStateList(context, R.color.white_three)
        (findCachedView(ViewIds.answerNoButton) as MaterialButton).strokeColor = ContextCompat.getColorStateList(context, R.color.white_ice)
        if (ProfilePermissions.isEditable){
            hide(findCachedView(ViewIds.answerYesButton) as MaterialButton)
        }else if (ProfilePermissions.isDeleted){
            (findCachedView(ViewIds.answerYesButton) as MaterialButton).alpha = 0.5f
        }
    }

    override fun isValid(): Boolean {
        // For example, a required question with a null answer gives false, and a question that is
        // not required always gives true.
        val isValid = !(question.isRequired && answerBody == null)
        (findCachedView(ViewIds.questionItem) as QuestionItem).setErrorIconVisibility(isValid)
        return  isValid
    }

    override fun isApplicable(): Boolean {
        return question.canBeAnswered()
    }
    fun render(){
        (findCachedView(ViewIds.questionItem) as QuestionItem).setText(question.formattedBody)
        (findCachedView(ViewIds.questionItem) as QuestionItem).setImmutability(question.isImmutable)

        //Pre-fill
        if(answerBody == "yes"){
            applyYesState()
        }else if (answerBody == "no"){
            applyNoState()
        }

        // Listeners are attached only when both flags are false. In any other case the buttons do
        // not respond to taps.
        if (!ProfilePermissions.isEditable && !ProfilePermissions.isDeleted){
            (findCachedView(ViewIds.answerYesButton) as MaterialButton).setOnClickListener { selectYes(this) }
            (findCachedView(ViewIds.answerNoButton) as MaterialButton).setOnClickListener { selectNo(this) }
        }

        if (ProfilePermissions.isEditable){
            // This also covers null and any stored body other than "yes" or "no": the unanswered
            // text replaces the button layout.
            if (answerBody != "yes" && answerBody != "no"){
                show(findCachedView(ViewIds.unansweredTextView) as TextView)
                hide(findCachedView(ViewIds.answerYesNoLayout) as LinearLayout)
            }
        }
        // Adds one AttachmentView to attachmentsLayout for each attachment in the question.
        if (question.attachments != null){
            for (attachment in question.attachments!!) {
                val attachmentView = AttachmentView(context, attachment)
                (findCachedView(ViewIds.attachmentsLayout) as LinearLayout).addView(attachmentView)
            }
        }
    }
    /**
     * A new Answer is built on each read from the current answerBody, which may be null.
     */
    override val answer: Answer get() {
        return Answer(question.id,answerBody)
    }

    private fun selectYes(view:QuestionYesNoView){
        view.applyYesState()
    }

    private fun selectNo(view:QuestionYesNoView){
        view.applyNoState()
    }
    private var viewCache: HashMap<Int, View>? = null

    /**
     * Each id is resolved by findViewById once. For example, a second call with answerYesButton
     * returns the stored View without searching the tree.
     */
    fun findCachedView(id:Int): View {
        if (viewCache == null){
            viewCache = HashMap()
        }
        var view = viewCache!![id]
        if (view == null){
            view = findViewById(id)
            viewCache!![id] = view
        }
        return view
    }
}
