/*
 * Shows a file-upload question: files from the stored answer and files uploaded here are kept in
 * attachments and mirrored as UploadedFileView rows. The upload button only tells the
 * UploadListener which question wants a file; uploadFile takes the picked Uri, uploads it through
 * AttachmentUploader and appends the result to both the list and the rows. Removal goes through
 * removeListener, which drops both the row and the list entry. answer sends the ids in
 * attachments, while isValid counts rows.
 */
package com.fenvenix.moment2.modules.profile.studentdetail

import android.content.Context
import android.net.Uri
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.fenvenix.moment2.R
import com.fenvenix.moment2.datatypes.Attachment
import com.fenvenix.moment2.datatypes.Question
import com.fenvenix.moment2.datatypes.requestclasses.Answer
import com.fenvenix.moment2.modules.profile.ProfilePermissions
import com.fenvenix.moment2.network.AttachmentUploader
import com.fenvenix.moment2.utils.hide
import com.fenvenix.moment2.utils.show

class UploadQuestionView(context: Context, private val question: Question, private val listener: UploadListener): LinearLayout(context), AnswerableItem {
    private val uploadedFileLayout: LinearLayout get() = findViewById(R.id.uploadedFileLayout)
    private val questionItem: QuestionItem get() = findViewById(R.id.questionItem)
    private val answerUploadButton: View get() = findViewById(R.id.answerUploadButton)
    private val downloadFileLayout: LinearLayout get() = findViewById(R.id.downloadFileLayout)
    private val unansweredTextView: TextView get() = findViewById(R.id.unansweredTextView)

    override fun isValid(): Boolean {
        // Counts rows rather than list entries; the two change together in uploadFile, populate
        // and removeListener.
        val isValid = !question.isRequired || uploadedFileLayout.childCount > 0
        questionItem.setErrorIconVisibility(isValid)
        return isValid
    }

    override fun isApplicable(): Boolean {
        return question.canBeAnswered()
    }

    private var attachments: ArrayList<Attachment> = ArrayList()

    override val answer: Answer get() {
        // Attachments without an id are left out of the answer.
        val attachIds = attachments.mapNotNull { it.id }
        return Answer(question.id, null, attachIds, null)
    }

    interface UploadListener {
        fun onUploadRequested(itemId: Int?)
    }

    private val removeListener = object : UploadedFileView.RemoveListener {
        override fun onAttachmentRemoved(attachmentId: String) {
            // Rows are matched by tag, which UploadedFileView sets to the attachment id; only the
            // first matching row is removed.
            for (i in 0 until uploadedFileLayout.childCount) {
                if (uploadedFileLayout.getChildAt(i).tag == attachmentId) {
                    uploadedFileLayout.removeViewAt(i)
                    break
                }
            }
            val removedItem = attachments.find { it.id == attachmentId }
            if (removedItem != null)
                attachments.remove(removedItem)
        }
    }

    init {
        inflate(context, R.layout.item_question_upload, this)
        tag = question.id
        populate()
    }

    fun uploadFile(contentUri: Uri, familyId: Int) {
        // The button stays disabled until the uploader reports success or error, so it cannot
        // request another file while one is uploading.
        answerUploadButton.isEnabled = false
        AttachmentUploader(
            context.contentResolver,
            contentUri,
            familyId,
            object: AttachmentUploader.UploadListener {
                override fun onSuccess(uploadedFileAttachment: Attachment) {
                    if (uploadedFileAttachment != null) {
                        answerUploadButton.isEnabled = true
                        attachments.add(uploadedFileAttachment)
                        uploadedFileLayout.addView(UploadedFileView(context, uploadedFileAttachment, removeListener))
                    }
                }

                override fun onError() {
                    answerUploadButton.isEnabled = true
                }

            }
        ).upload()
    }

    fun populate() {
        questionItem.setText(question.formattedBody)
        questionItem.setImmutability(question.isImmutable)

        val answerAttachments = question.answer?.attachments
        if (answerAttachments != null)
            // Copies the stored list, so later adds and removes leave question.answer untouched.
            attachments = ArrayList(answerAttachments)

        attachments.forEach {
            uploadedFileLayout.addView(UploadedFileView(context, it, removeListener))
        }

        question.attachments?.forEach {
            downloadFileLayout.addView(AttachmentView(context, it))
        }
        // Deleted and editable profiles can't add files.
        if (ProfilePermissions.isDeleted || ProfilePermissions.isEditable)
            answerUploadButton.hide()

        // Runs after the rows are added, so the unanswered text appears only in editable mode when
        // there are no files.
        if (ProfilePermissions.isEditable && uploadedFileLayout.childCount <= 0)
            unansweredTextView.show()

        answerUploadButton.setOnClickListener(object: View.OnClickListener {
            override fun onClick(v: View?) {
                listener.onUploadRequested(question.id)
            }

        })
    }
}
