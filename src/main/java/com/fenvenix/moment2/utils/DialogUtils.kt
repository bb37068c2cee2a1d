/*
 * Builds two kinds of custom dialog from inflated layouts: a confirm dialog that reports to a
 * DialogListener, and an info dialog with a status icon and an optional OK button. Each function
 * shows the dialog first and then fills in the inflated view that the dialog hosts, so these later
 * changes still appear on screen. The confirm dialog's buttons call back after their dismiss step,
 * while the info dialog reports every dismissal through its DismissListener.
 */
package com.fenvenix.moment2.utils

import android.app.Activity
import android.view.Gravity
import android.view.View
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatImageView
import com.fenvenix.moment2.R
import com.fenvenix.moment2.datatypes.AlertDialogStatus

fun showAlertDialog(activity: Activity,
                    description: String,
                    listener: DialogListener,
                    title: String? = null,
                    centered: Boolean = false,
                    positiveText: String? = null,
                    negativeText: String? = null,
                    hideNegative: Boolean = false,
                    cancelable: Boolean = true,
                    @DrawableRes iconRes: Int = -1) {

    val view = activity.layoutInflater.inflate(R.layout.alert_dialog, null)

    val alertDialogBuilder = AlertDialog.Builder(activity)
    alertDialogBuilder.setView(view)

    val alertDialog = alertDialogBuilder.show()

    val textView = view.findViewById<TextView>(R.id.alertdialog_textview_content)
    val titleView = view.findViewById<TextView>(R.id.alertdialog_textview_title)

    val divider = view.findViewById<View>(R.id.alertdialog_view_buttondivider)
    val icon = view.findViewById<AppCompatImageView>(R.id.alertdialog_imageview_icon)
    val noLayout = view.findViewById<View>(R.id.alertdialog_layout_no)
    val yesLayout = view.findViewById<View>(R.id.alertdialog_layout_yes)
    val negative = view.findViewById<TextView>(R.id.alertdialog_textview_no)
    val positive = view.findViewById<TextView>(R.id.alertdialog_textview_yes)

    // Only a non-null title makes the title view visible, and null button texts leave the layout's
    // own texts in place.
    if (title != null) {
        titleView.visibility = View.VISIBLE
        titleView.text = title
    }

    if (positiveText != null) {
        positive.text = positiveText
    }

    if (negativeText != null) {
        negative.text = negativeText
    }

    textView.text = description


    // Hiding the negative button also hides its divider, so the yes button is the only action
    // left.
    if (hideNegative) {
        divider.visibility = View.GONE
        noLayout.visibility = View.GONE
    }

    if (centered) {
        textView.gravity = Gravity.CENTER
    }

    // -1 means no icon was given, so the layout's own image stays.
    if (iconRes != -1) {
        icon.setImageResource(iconRes)
    }

    // When cancelable is false, a back press or an outside tap cannot close the dialog.
    alertDialog.setCancelable(cancelable)

    // Confirm dismisses only a cancelable dialog, so a non-cancelable one stays on screen after
    // onConfirm runs and can be confirmed again.
    yesLayout.setOnClickListener {
        if (cancelable)
            alertDialog.dismiss()
        listener.onConfirm()
    }

    // The negative action always dismisses before onCancel, whatever cancelable is set to.
    noLayout.setOnClickListener {
        alertDialog.dismiss()
        listener.onCancel()
    }
}

fun showInfoDialog(activity: Activity,
                   description: String,
                   status: AlertDialogStatus,
                   dismissListener: DismissListener? = null,
                   showOkButton: Boolean = false) {

    val view = activity.layoutInflater.inflate(R.layout.alert_info, null)

    val alertDialogBuilder = AlertDialog.Builder(activity)
    alertDialogBuilder.setView(view)

    val alertDialog = alertDialogBuilder.show()

    val textView = view.findViewById<TextView>(R.id.infodialog_textview_content)
    val icon = view.findViewById<AppCompatImageView>(R.id.infodialog_imageview_icon)
    val divider = view.findViewById<View>(R.id.infodialog_divider)
    val positiveButton = view.findViewById<View>(R.id.infodialog_layout_yes)

    // Without the OK button, the info dialog can close only by being cancelled, for example by a
    // back press.
    divider.visibility = if (showOkButton) View.VISIBLE else View.GONE
    positiveButton.visibility = if (showOkButton) View.VISIBLE else View.GONE

    textView.text = description

    // NONE maps to -1, which is never passed to setImageResource because that status hides the
    // icon instead.
    @DrawableRes val iconRes: Int = when (status) {
        AlertDialogStatus.NONE -> -1
        AlertDialogStatus.ERROR -> R.drawable.ic_dialog_fail
        AlertDialogStatus.SUCCESS -> R.drawable.ic_dialog_success
        AlertDialogStatus.INFO -> R.drawable.ic_alert
    }

    if (status == AlertDialogStatus.NONE) {
        icon.visibility = View.GONE
    } else {
        icon.setImageResource(iconRes)
    }

    positiveButton.setOnClickListener {
        alertDialog.dismiss()
    }

    // Runs for every dismissal, including the OK button and cancellation; a null listener makes it
    // a no-op.
    alertDialog.setOnDismissListener {
        // Handle dialog dismiss
        dismissListener?.onDismiss()
    }
}
