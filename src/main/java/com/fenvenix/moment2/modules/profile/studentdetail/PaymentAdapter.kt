/*
 * Shows a list of ListItem entries in a RecyclerView, where every created holder is a
 * PaymentViewHolder and binding casts each item to PaymentItem. Binding fills the title, name,
 * date and status from the Payment. It then rebuilds a price breakdown made of PaymentPriceView
 * rows and adds one InstallmentView per installment under a collapse button. Because holders are
 * reused, bind clears both child layouts and resets the status views before filling them. The
 * collapse flag is stored on the Payment itself and is flipped by the button.
 */
package com.fenvenix.moment2.modules.profile.studentdetail

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.fenvenix.moment2.R
import com.fenvenix.moment2.ViewIds
import com.fenvenix.moment2.datatypes.Payment
import com.fenvenix.moment2.datatypes.PromotionType
import com.fenvenix.moment2.utils.setVisible

class PaymentAdapter(private val items: List<ListItem>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * The view type comes from the item, but onCreateViewHolder ignores it and always builds the
     * same holder.
     */
    override fun getItemViewType(position: Int): Int = items[position].getViewType()

    class PaymentViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        // When the item's payment is null, nothing in the row is changed.
        fun bind(item: PaymentItem) {
            item.payment?.let { payment ->
                itemView.apply {
                    findViewById<TextView>(ViewIds.paymentTypeTextView).setText(titleResource(payment))
                    // Prefers the schedule title, falls back to the roster name, and shows null
                    // text if both are absent.
                    findViewById<TextView>(ViewIds.paymentNameTextView).text = payment.schedule?.title ?: payment.membership?.roster?.name
                    findViewById<TextView>(ViewIds.paymentDateTextView).text = formatDate(payment)
                    payment.getPaymentStatus()?.let { paymentStatus ->
                        findViewById<ImageView>(ViewIds.paymentStatusImageView).setImageResource(paymentStatus.icon)
                        findViewById<TextView>(ViewIds.paymentStatusTextView).setTextColor(ContextCompat.getColor(context, paymentStatus.textColor))
                        findViewById<TextView>(ViewIds.paymentStatusTextView).text = paymentStatus.title
                    } ?: run {
                        findViewById<ImageView>(ViewIds.paymentStatusImageView).setImageDrawable(null)
                        findViewById<TextView>(ViewIds.paymentStatusTextView).text = null
                    }
                    findViewById<TextView>(ViewIds.paymentInfoTextView).text = payment.schedule?.description
                    findViewById<TextView>(ViewIds.paymentInfoTextView).setVisible(payment.schedule?.description != null)
                    findViewById<ImageButton>(ViewIds.paymentCollapseImageButton).apply {
                        // The button is visible only when installments are non-null and non-empty.
                        setVisible(!payment.installments.isNullOrEmpty())
                        setOnClickListener {
                            // Flips the flag on the Payment, then shows the installments only when
                            // they are expanded and turns the button to the matching angle.
                            payment.isInstallmentsCollapsed = !payment.isInstallmentsCollapsed
                            itemView.findViewById<LinearLayout>(ViewIds.paymentInstallmentsLayout).setVisible(!payment.isInstallmentsCollapsed)
                            rotation = collapseRotation(payment)
                        }
                    }
                    val paymentStatusLayout = findViewById<LinearLayout>(ViewIds.paymentDetailLayout)
                    // Emptied first, because a reused holder still holds the rows it added for an
                    // earlier payment.
                    paymentStatusLayout.removeAllViews()
                    // The original price row is always added first, so the layout holds at least
                    // one child from here on.
                    val horizontalPaymentPriceView = PaymentPriceView(context, R.string.original_price, "$" + payment.totalAmount)
                    paymentStatusLayout.addView(horizontalPaymentPriceView)

                    payment.discount?.let {
                        val horizontalPaymentPriceView = PaymentPriceView(context, R.string.discount, formatDiscount(payment))
                        paymentStatusLayout.addView(horizontalPaymentPriceView)
                    }

                    if (payment.charge?.refunds?.isNotEmpty() == true) {
                        val horizontalPaymentPriceView = PaymentPriceView(context, R.string.refunded, formatRefunds(payment))
                        paymentStatusLayout.addView(horizontalPaymentPriceView)
                    }

                    payment.promotion?.let {
                        val horizontalPaymentPriceView = PaymentPriceView(context, R.string.promo, formatPromotion(payment))
                        paymentStatusLayout.addView(horizontalPaymentPriceView)
                    }
                    // A total row is only shown when something besides the original price was listed.
                    if (paymentStatusLayout.childCount > 1) {
                        // Example: original price plus a discount gives two children, so this
                        // total row is added; original price alone gives one child and no total.
                        val horizontalPaymentPriceView = PaymentPriceView(context, R.string.total_paid, "$" + payment.netAmount)
                        paymentStatusLayout.addView(horizontalPaymentPriceView)
                    }

                    // Computed once and passed to every InstallmentView so each can show its
                    // position out of this total.
                    val count = payment.installments?.size ?: 0
                    findViewById<LinearLayout>(ViewIds.paymentInstallmentsLayout).removeAllViews()

                    payment.installments?.forEach {
                        findViewById<LinearLayout>(ViewIds.paymentInstallmentsLayout).addView(InstallmentView(context, it, count))
                    }
                }
            }
        }


        private fun titleResource(payment: Payment): Int {
            return if (payment.isEnrollmentPayment) {
                R.string.enrollment
            } else {
                R.string.other_payments
            }
        }

        private fun formatDiscount(payment: Payment): String {
            // An AMOUNT type gives "-$" plus the amount; any other or null type falls to the
            // percentage, for example 10 gives "-%10".
            return if (payment.discount?.type == PromotionType.AMOUNT) {
                "-$" + payment.discount!!.amount
            } else {
                "-%" + payment.discount?.percentage
            }
        }

        private fun formatRefunds(payment: Payment): String? {
            // Builds one line per refund joined by newlines, for example two refunds give two
            // "$amount - date" lines; null when the charge or the refunds are null.
            return payment.charge?.refunds?.joinToString("\n") { refund ->
                "$" + refund.amount + " - " + refund.formattedDateRefunded
            }
        }

        private fun formatPromotion(payment: Payment): String {
            // Follows the same rule as formatDiscount, applied to the promotion.
            return if (payment.promotion?.type == PromotionType.AMOUNT) {
                "-$" + payment.promotion!!.amount
            } else {
                "-%" + payment.promotion?.percentage
            }
        }

        private fun formatDate(payment: Payment): String? {
            // Enrollment payments show the membership's enrolled date, while others show the
            // charge's date and time.
            return if (payment.isEnrollmentPayment) {
                payment.membership?.getFormattedDateEnrolled()
            } else {
                payment.charge?.formattedDateTimeCharged
            }
        }

       private fun collapseRotation(payment: Payment): Float {
            // 180 degrees when collapsed and 0 when expanded.
            return if (payment.isInstallmentsCollapsed) 180f else 0f
        }

        companion object {
            fun create(parent: ViewGroup): PaymentViewHolder {
                // Inflated with attachToRoot false, because RecyclerView attaches the item view
                // itself.
                val layout = LayoutInflater.from(parent.context).inflate(R.layout.item_student_detail_payment, parent, false)
                return PaymentViewHolder(layout)
            }
        }
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = items[position]
        // Holders of any other type are skipped, and the cast throws ClassCastException if the
        // item at this position is not a PaymentItem.
        if (holder is PaymentViewHolder) {
            holder.bind(item as PaymentItem)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return PaymentViewHolder.create(parent)
    }
}
