/*
 * Forwards a click to the remove listener with the bound attachment's id; a null id throws on the
 * !! instead.
 */
package com.fenvenix.moment2.modules.profile.studentdetail

import android.view.View
import com.fenvenix.moment2.datatypes.Attachment

internal class RemoveClickListener(private val listener: UploadedFileView.RemoveListener, private val attachment: Attachment) : View.OnClickListener {

    override fun onClick(v: View?) {
        listener.onAttachmentRemoved(attachment.id!!)
    }
}
