/*
 * Shows a membership's questions and waivers as a form and sends the answers. Two requests load
 * the question and waiver lists side by side, and renderQuestions builds the form only after both
 * have arrived; the activity's save action stays disabled until then. submitAnswers walks the
 * rendered views, collects answers and accepted waivers, and posts them only when every applicable
 * item is valid. Upload questions open a document picker, and onActivityResult uses
 * selectedQuestionId to find the view that gets the file. onStop cancels pending calls, and
 * onStart restarts a cancelled load whose list is still missing.
 */
package com.fenvenix.moment2.modules.profile.studentdetail

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ProgressBar
import com.fenvenix.moment2.R
import com.fenvenix.moment2.ViewIds
import com.fenvenix.moment2.core.BaseFragment
import com.fenvenix.moment2.datatypes.AnswerType
import com.fenvenix.moment2.datatypes.Question
import com.fenvenix.moment2.datatypes.Waiver
import com.fenvenix.moment2.datatypes.requestclasses.Answer
import com.fenvenix.moment2.datatypes.requestclasses.SendAnswersRequest
import com.fenvenix.moment2.datatypes.responseclasses.PaginatedResponse
import com.fenvenix.moment2.modules.profile.StudentDetailActivity
import com.fenvenix.moment2.network.ApiClient
import com.fenvenix.moment2.utils.hide
import com.fenvenix.moment2.utils.show
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class QuestionsFragment : BaseFragment() {

    private var membershipId: Int = 0
    private var familyId: Int = 0
    /**
     * Stays null until the matching request returns a body; renderQuestions waits for both lists.
     */
    private var questions: List<Question>? = null
    private var waivers: List<Waiver>? = null
    private var questionsCall: Call<PaginatedResponse<Question>>? = null
    private var waiversCall: Call<PaginatedResponse<Waiver>>? = null
    private var submitCall: Call<Void>? = null
    /**
     * Set by an upload view before the picker opens, and read when the result arrives to find that
     * view by tag.
     */
    private var selectedQuestionId: Int? = null

    /**
     * Passed to every upload question view; it records which question asked for a file and opens
     * the picker.
     */
    private val answerChangeListener= object:UploadQuestionView.UploadListener {
        override fun onUploadRequested(questionId: Int?) {
            selectedQuestionId = questionId
            openDocumentPicker()
        }
    }
    companion object {
        private val TAG: String = QuestionsFragment::class.java.simpleName

        fun newInstance(membershipId: Int, familyId: Int?): QuestionsFragment {
            return QuestionsFragment().apply {
                arguments = Bundle().apply {
                    putInt("MembershipId", membershipId)
                    // Leaving the key out makes onViewCreated read 0 as the family id.
                    if (familyId != null) {
                        putInt("FamilyId", familyId)
                    }
                }
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_student_detail_questions, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        
        // Without arguments nothing loads and the form stays empty.
        arguments?.let {
            membershipId = it.getInt("MembershipId")
            familyId = it.getInt("FamilyId", 0)
            
            loadQuestions()
            loadWaivers()
            // Disables save. The requests are asynchronous, so this runs before either response,
            // and renderQuestions enables save again.
            setLoadingState(true)
        }
    }
    
    private fun loadQuestions() {
        val progressBar = view?.findViewById<ProgressBar>(ViewIds.questionsProgressBar)
        progressBar?.show()
        
        questionsCall = ApiClient.apiService.getMembershipQuestions(membershipId)
        questionsCall?.enqueue(object : Callback<PaginatedResponse<Question>> {
            override fun onResponse(call: Call<PaginatedResponse<Question>>, response: Response<PaginatedResponse<Question>>) {
                // An error response or empty body leaves questions null, so the form is not
                // rendered, though the progress bar is still hidden.
                questions = response.body()?.results
                renderQuestions()
                view?.findViewById<ProgressBar>(ViewIds.questionsProgressBar)?.hide()
            }
            
            override fun onFailure(call: Call<PaginatedResponse<Question>>, t: Throwable) {
                view?.findViewById<ProgressBar>(ViewIds.questionsProgressBar)?.hide()
            }
        })
    }
    
    private fun loadWaivers() {
        waiversCall = ApiClient.apiService.getWaivers(membershipId)
        waiversCall?.enqueue(object : Callback<PaginatedResponse<Waiver>> {
            override fun onResponse(call: Call<PaginatedResponse<Waiver>>, response: Response<PaginatedResponse<Waiver>>) {
                // Waivers must be non-null, even if empty, before the form is built, so an error
                // body keeps the form unrendered.
                waivers = response.body()?.results
                renderQuestions()
            }
            
            override fun onFailure(call: Call<PaginatedResponse<Waiver>>, t: Throwable) {
            }
        })
    }
    
    private fun renderQuestions() {
        // Both callbacks call this, and whichever arrives second does the rendering. Clearing the
        // container first keeps a repeat call from duplicating views.
        if (questions == null || waivers == null) return
        val container = view!!.findViewById<LinearLayout>(ViewIds.questionContainerLayout)
        container.removeAllViews()
        
        // Without a context the container stays cleared and save stays disabled.
        val parentContext = context ?: return
        
        // Add questions header
        container.addView(QuestionHeaderView(parentContext, getString(R.string.questions)))
        
        // Add question items
        questions?.forEachIndexed { index, question ->
            question.index = index + 1
            // Numbering is 1-based, so the third question gets index 3. Any answer type not listed
            // falls to an upload view wired to answerChangeListener.
            val questionView = when (question.answerType) {
                AnswerType.SINGLE_LINE -> SingleLineQuestionView(parentContext,question)
                AnswerType.MULTI_LINE -> MultiLineQuestionView(parentContext,question)
                AnswerType.YES_NO -> QuestionYesNoView(parentContext,question)
                AnswerType.CHECK_BOX -> QuestionCheckBoxGroup(parentContext,question)
                AnswerType.RADIO_BUTTON -> RadioGroupQuestionView(parentContext,question)
                AnswerType.SPINNER ->  SpinnerQuestionView(parentContext,question)
                AnswerType.SORTING -> SortingQuestionView(parentContext, question)
                else -> UploadQuestionView(parentContext,question,answerChangeListener)
            }
            container.addView(questionView)
        }
        
        // Add waivers header
        if (!waivers.isNullOrEmpty()) {
            container.addView(QuestionHeaderView(parentContext, getString(R.string.waivers)))
            
            // Add waiver items
            waivers?.forEach { waiver ->
                container.addView(WaiverView(parentContext,waiver))
            }
        }
        setLoadingState(false)
    }
    
    private fun openDocumentPicker() {
        val intent = android.content.Intent(android.content.Intent.ACTION_OPEN_DOCUMENT).apply {
            addCategory(android.content.Intent.CATEGORY_OPENABLE)
            type = "*/*"
        }
        // 1001 is the request code that onActivityResult checks for.
        startActivityForResult(intent, 1001)
    }

    private fun collectAnswers(): SendAnswersRequest? {
        val container = view!!.findViewById<LinearLayout>(ViewIds.questionContainerLayout)
        val answers = mutableListOf<Answer>()
        val waivers= mutableListOf<Int>()
        // Once any item fails this stays false, but the loop still checks the rest, so every view
        // runs its own validation.
        var allValid = true
        
        for (i in 0 until container.childCount) {
            val child = container.getChildAt(i)
            // Only children that implement AnswerableItem or are WaiverView count; headers are
            // skipped.
            if(child is AnswerableItem) {
                // Items that do not apply are neither validated nor sent.
                if(!child.isApplicable()) continue
                if(child.isValid()) {
                    answers.add(child.answer)
                }else {
                    allValid = false
                }
            } else if (child is WaiverView) {
                if(child.validateAccepted()) {
                    // An accepted waiver with no id passes validation but adds nothing to the
                    // list.
                    child.getWaiverId()?.let {
                        waivers.add(it.toInt())
                    }
                }else {
                    allValid = false
                }
            }
        }
        
        // Example: three valid answers and one accepted waiver give a request with three answers
        // and one waiver id; one invalid answer gives null and an error message instead.
        return if (allValid) {
            SendAnswersRequest(answers, waivers)
        } else {
            // Show error or notify activity
            (activity as? StudentDetailActivity)?.showSaveErrorMessage(getString(R.string.please_fill_all_fields))
            null
        }
    }
    
    fun submitAnswers() {
        // Nothing is sent when validation fails, because collectAnswers has already shown the
        // message.
        val request = collectAnswers() ?: return
        sendAnswers(request)
    }
    
    private fun sendAnswers(request: SendAnswersRequest) {
        // Shows save progress until either callback clears it.
        setSubmitting(true)
        
        submitCall = ApiClient.apiService.sendAnswersAndWaivers(request, membershipId)
        submitCall?.enqueue(object : Callback<Void> {
            // Only a successful HTTP response counts as complete and reloads the membership; an
            // error status is shown to the user.
            override fun onResponse(call: Call<Void>, response: Response<Void>) {
                setSubmitting(false)
                if (!response.isSuccessful) {
                    (activity as? StudentDetailActivity)?.showSaveErrorMessage(response.message().ifEmpty { response.code().toString() })
                    return
                }
                // Notify activity to reload membership
                notifySubmitComplete()
            }
            
            // A network failure, including cancellation in onStop, only clears the progress and
            // shows no message.
            override fun onFailure(call: Call<Void>, t: Throwable) {
                setSubmitting(false)
            }
        })
    }
    
    private fun setLoadingState(loading: Boolean) {
        (activity as? StudentDetailActivity)?.setSaveEnabled(!loading)
    }
    
    private fun setSubmitting(submitting: Boolean) {
        (activity as? StudentDetailActivity)?.setSaveProgress(submitting)
    }
    
    private fun notifySubmitComplete() {
        // Notify activity to reload membership
        (activity as? StudentDetailActivity)?.loadMembership(membershipId)
    }
    
    override fun onStart() {
        super.onStart()
        // Only a list whose request was cancelled, as onStop does, is reloaded. A request that
        // failed on its own is not retried here, and a cancelled submit is not resent.
        if (questions == null && questionsCall?.isCanceled == true) loadQuestions()
        if (waivers == null && waiversCall?.isCanceled == true) loadWaivers()
    }

    // Cancels any pending requests
    override fun onStop() {
        super.onStop()
        questionsCall?.cancel()
        waiversCall?.cancel()
        submitCall?.cancel()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: android.content.Intent?) {
        // Matches the request code from openDocumentPicker; a cancelled picker or an empty result
        // does nothing.
        if (requestCode == 1001 && resultCode == android.app.Activity.RESULT_OK && data != null) {
            val uri = data.data
            if (uri != null) {
                // Find the UploadQuestionView with matching tag
                val targetView = findQuestionItemByTag()
                // The upload uses the fragment's familyId, while selectedQuestionId only chooses the
                // view.
                targetView?.uploadFile(uri,familyId)
            }
        }
    }

    /**
     * Scans only the direct children of the form container and expects the fragment's view to
     * exist.
     */
    private fun findQuestionItemByTag(): UploadQuestionView? {
        val container = view!!.findViewById<LinearLayout>(ViewIds.questionContainerLayout)
        
        for (i in 0 until container.childCount) {
            val child = container.getChildAt(i)
            // Tags are compared with equals, so an Int tag matches by value. A null
            // selectedQuestionId matches the first untagged child, which gives null unless that
            // child is an UploadQuestionView.
            if (child.tag == selectedQuestionId) {
                return child as? UploadQuestionView
            }
        }
        return null
    }
}
