/*
 * Wraps an optional Payment as a ListItem reporting view type 0.
 */
package com.fenvenix.moment2.modules.profile.studentdetail

import com.fenvenix.moment2.datatypes.Payment

data class PaymentItem(var payment: Payment? = null) : ListItem() {
    override fun getViewType(): Int = 0
}
