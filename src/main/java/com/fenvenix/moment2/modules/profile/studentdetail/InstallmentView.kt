/*
 * Inflates one installment row into itself and fills it once, at construction, from a single
 * Installment and the total number of installments. The init block must inflate the layout before
 * bindInstallment runs, because binding finds every child view by id. Date, amount and a progress
 * label are written as text. The status icon is set only when a status exists. A FAILED status
 * also shows an extra image and gives the row a right margin, while any other status hides that
 * image and clears the margin.
 */
package com.fenvenix.moment2.modules.profile.studentdetail

import android.content.Context
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.fenvenix.moment2.R
import com.fenvenix.moment2.ViewIds
import com.fenvenix.moment2.datatypes.Installment
import com.fenvenix.moment2.datatypes.InstallmentStatus
import com.fenvenix.moment2.utils.dpToPx
import com.fenvenix.moment2.utils.hide
import com.fenvenix.moment2.utils.setMargins
import com.fenvenix.moment2.utils.show

class InstallmentView(context: Context, installment: Installment, installmentCount: Int) : RelativeLayout(context) {
    private var installment: Installment? = null
    private var installmentCount: Int? = 0

    /**
     * Lazy, so the string resource is read only when a schedule date is missing and the fallback
     * below is reached.
     */
    private val incomplete by lazy { context.getString(R.string.incomplete) }

    init {
        LayoutInflater.from(context).inflate(R.layout.item_student_detail_payment_installment, this, true)
        this.installment = installment
        this.installmentCount = installmentCount
        bindInstallment()
    }

    private fun bindInstallment() {
        // The constructor values are copied into nullable fields, so binding reads the installment
        // through let.
        installment?.let { installment ->
            val date = installment.schedule?.formattedDateCharged ?: incomplete
            // Plain string concatenation, so the amount appears exactly as its toString renders it
            // after the dollar sign.
            val price = "$" + installment.netAmount
            // Example: installmentNumber 2 with installmentCount 4 gives "X 2/4".
            val percentage = "X " + installment.installmentNumber + "/" + installmentCount

            val installmentDateTextView: TextView = findViewById(ViewIds.installmentDateTextView)
            installmentDateTextView.text = date

            val installmentAmountTextView: TextView = findViewById(ViewIds.installmentAmountTextView)
            installmentAmountTextView.text = price

            val installmentPercentageTextView: TextView = findViewById(ViewIds.installmentPercentageTextView)
            installmentPercentageTextView.text = percentage

            // With a null status the icon view keeps whatever image the layout defines.
            installment.status?.let {
                val iconRes = it.iconRes
                val installmentIconImageView: ImageView = findViewById(ViewIds.installmentStatusImageView)
                installmentIconImageView.setImageResource(iconRes)
            }

            // Each branch sets both the failed image's visibility and the row margin, so the two
            // always match the current status.
            if (installment.status == InstallmentStatus.FAILED) {

                val installmentFailedImageView: ImageView = findViewById(ViewIds.installmentFailedImageView)
                installmentFailedImageView.show()
                val installmentRowLayout: LinearLayout = findViewById(ViewIds.installmentRowLayout)
                // The 45 dp right margin is converted to pixels by dpToPx before being applied.
                installmentRowLayout.setMargins(0, 0, 45.dpToPx(), 0)

            } else {
                val installmentFailedImageView: ImageView = findViewById(ViewIds.installmentFailedImageView)
                installmentFailedImageView.hide()
                val installmentRowLayout: LinearLayout = findViewById(ViewIds.installmentRowLayout)
                installmentRowLayout.setMargins(0, 0, 0, 0)
            }
        }
    }
}
