/*
 * Inflates a payment row and fills it once in the constructor: the price argument is set on the
 * title text view as a string resource, and the label string is set on the price text view.
 */
package com.fenvenix.moment2.modules.profile.studentdetail

import android.content.Context
import android.view.LayoutInflater
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.fenvenix.moment2.R
import com.fenvenix.moment2.ViewIds

class PaymentPriceView(
    context: Context,
    private val price: Int,
    private val label: String?
) : ConstraintLayout(context) {

    init {
        LayoutInflater.from(context).inflate(R.layout.item_student_detail_payment_price, this, true)
        bindViews()
    }

    private fun bindViews() {
        // price is a string resource id
        findViewById<TextView>(ViewIds.paymentTitleTextView).setText(price)
        findViewById<TextView>(ViewIds.paymentPriceTextView).text = label
    }
}
