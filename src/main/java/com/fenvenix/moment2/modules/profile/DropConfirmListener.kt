/*
 * Once the drop alert is confirmed, asks the owning activity to drop the membership held by the
 * click listener.
 */
package com.fenvenix.moment2.modules.profile

import com.fenvenix.moment2.utils.DialogListener

class DropConfirmListener internal constructor(private val clickListener: DropClickListener) : DialogListener {

    @Override
    override fun onConfirm() {
        clickListener.activity.dropMembership(clickListener.membership)
    }
}
