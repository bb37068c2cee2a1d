/*
 * Handles a tap on a class row's delete icon by showing a yes/no alert that names the student and
 * the roster. Confirming passes this listener to DropConfirmListener, which reads back the
 * activity and the membership. Those two properties are internal so that listener can reach them.
 */
package com.fenvenix.moment2.modules.profile

import android.view.View
import com.fenvenix.moment2.R
import com.fenvenix.moment2.datatypes.Membership
import com.fenvenix.moment2.datatypes.Roster
import com.fenvenix.moment2.utils.showAlertDialog
import com.fenvenix.moment2.utils.getFullName

internal class DropClickListener(
    internal val activity: EditStudentActivity,
    private val roster: Roster,
    view: View,
    internal val membership: Membership
) : View.OnClickListener {

    override fun onClick(view: View) {
        val message =
            String.format(
                activity.getString(R.string.drop_class_alert),
                getFullName(activity.student),
                roster.name
            )
        showAlertDialog(
            activity,
            message,
            DropConfirmListener(this),
            positiveText = activity.getString(R.string.yes),
            negativeText = activity.getString(R.string.no)
        )
    }
}
