/*
 * Displays one uploaded attachment by name, with a remove button that reports the attachment
 * through RemoveListener by way of RemoveClickListener. The row's tag is set to the attachment id,
 * which UploadQuestionView uses to find the row to delete. In editable or deleted profiles the
 * remove button is made invisible, so no removal can start from this row.
 */
package com.fenvenix.moment2.modules.profile.studentdetail

import android.content.Context
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.fenvenix.moment2.R
import com.fenvenix.moment2.datatypes.Attachment
import com.fenvenix.moment2.modules.profile.ProfilePermissions
import com.fenvenix.moment2.utils.makeInvisible

class UploadedFileView(context: Context, attachment: Attachment, listener: RemoveListener): LinearLayout(context) {
    private val answerFileNameTextView: TextView get() = findViewById(R.id.answerFileNameTextView)
    private val answerRemoveFileButton: View get() = findViewById(R.id.answerRemoveFileButton)

    interface RemoveListener {
        fun onAttachmentRemoved(attachmentId: String)
    }

    init {
        inflate(context, R.layout.item_question_uploaded_file, this)
        this.tag = attachment.id
        answerFileNameTextView.text = attachment.name
        answerRemoveFileButton.setOnClickListener(RemoveClickListener(listener, attachment))
        if (ProfilePermissions.isEditable || ProfilePermissions.isDeleted)
            answerRemoveFileButton.makeInvisible()
    }
}
