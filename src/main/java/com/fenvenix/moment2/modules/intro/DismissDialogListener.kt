/*
 * Dialog button listener that does nothing itself, so pressing the button only lets the dialog
 * close.
 */
package com.fenvenix.moment2.modules.intro

import android.content.DialogInterface

object DismissDialogListener : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        // do nothing
    }
}
