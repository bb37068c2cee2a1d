/*
 * Click listener for the no-permission dialog's OK button that only dismisses the dialog.
 */
package com.fenvenix.moment2.utils

import android.app.AlertDialog
import android.view.View

internal class NoPermissionOkayListener(dialog: AlertDialog) : View.OnClickListener {

    val dialog: AlertDialog = dialog

    override fun onClick(v: View) {
        dialog.dismiss()
    }
}
