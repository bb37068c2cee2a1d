/*
 * Stateless dialog button listener that only dismisses the dialog that was clicked.
 */
package com.fenvenix.moment2.utils

import android.content.DialogInterface

object DialogCancelListener : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
    }
}
