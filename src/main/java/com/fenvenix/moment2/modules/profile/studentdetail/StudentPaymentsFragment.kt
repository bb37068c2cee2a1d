/*
 * Shows the payments of one membership in a vertical list, fetched from the API each time the view
 * is created. The membership id travels in the fragment arguments. The adapter is built over the
 * payments list, which loadPayments refills from the response before notifying the adapter. Only
 * one request is kept in paymentsCall, and it is cancelled on reload and in onDestroy.
 */
package com.fenvenix.moment2.modules.profile.studentdetail

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.fenvenix.moment2.R
import com.fenvenix.moment2.ViewIds
import com.fenvenix.moment2.core.BaseFragment
import com.fenvenix.moment2.datatypes.Payment
import com.fenvenix.moment2.datatypes.responseclasses.PaginatedResponse
import com.fenvenix.moment2.network.ApiClient
import com.fenvenix.moment2.utils.hide
import com.fenvenix.moment2.utils.setVisible
import com.fenvenix.moment2.utils.show
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class StudentPaymentsFragment : BaseFragment() {

    companion object {
        /**
         * Use this factory so that loadPayments finds the id under the MembershipId key.
         */
        fun newInstance(membershipId: Int): StudentPaymentsFragment {
            return StudentPaymentsFragment().apply {
                arguments = Bundle().apply {
                    putInt("MembershipId", membershipId)
                }
            }
        }
    }

    private var adapter: PaymentAdapter? = null
    private var paymentsCall: Call<PaginatedResponse<Payment>>? = null

    /**
     * Shared with the adapter, so it is changed in place rather than replaced.
     */
    private val payments = ArrayList<ListItem>()

    private fun loadPayments() {
        // Cancelling the previous request stops two responses from both appending to the list.
        paymentsCall?.cancel()
        payments.clear()
        view?.findViewById<ProgressBar>(ViewIds.progressBar)?.show()

        // Without arguments nothing is requested and the progress bar stays visible.
        val membershipId = arguments?.getInt("MembershipId") ?: return
        paymentsCall = ApiClient.apiService.getMembershipPayments(membershipId).apply {
            enqueue(object : Callback<PaginatedResponse<Payment>> {
                override fun onResponse(call: Call<PaginatedResponse<Payment>>, response: Response<PaginatedResponse<Payment>>) {
                    // A null body or null results adds nothing, so the empty view is shown.
                    response.body()?.results?.forEach {
                        payments.add(PaymentItem(it))
                    }
                    showEmptyView(payments.isEmpty())

                    adapter?.notifyDataSetChanged()
                    view?.findViewById<ProgressBar>(ViewIds.progressBar)?.hide()
                }

                override fun onFailure(call: Call<PaginatedResponse<Payment>>, t: Throwable) {
                    // A cancelled request also reaches onFailure; it is ignored so that a reload
                    // or teardown does not show the empty view.
                    if (call.isCanceled) return
                    showEmptyView(true)
                    view?.findViewById<ProgressBar>(ViewIds.progressBar)?.hide()
                }
            })
        }
    }

    private fun setupRecyclerView() {
        adapter = PaymentAdapter(payments)
        requireView().findViewById<RecyclerView>(ViewIds.container).adapter = adapter
        requireView().findViewById<RecyclerView>(ViewIds.container).layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
    }

    private fun showEmptyView(show: Boolean) {
        view?.findViewById<TextView>(ViewIds.emptyTextView)?.setVisible(show)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_student_detail_payments, container, false)
    }

    override fun onDestroy() {
        super.onDestroy()
        paymentsCall?.cancel()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The adapter must exist before loadPayments runs, so that its notifyDataSetChanged
        // reaches the list.
        setupRecyclerView()
        loadPayments()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
