/*
 * Lists one class's members in a RecyclerView: teachers come from the view model's LiveData and
 * are kept at the top, while students and their caregivers come from paged membership requests and
 * are appended below. load resets the list and starts both sources, and later pages are fetched
 * only when the adapter's listener calls onRefresh while nextUrl is set. Taps forwarded by the
 * adapter open a student, profile, edit or chat screen depending on the item's type. The items
 * list, nextUrl and membershipsCall are shared by load, fetchMemberships and the listener.
 */
package com.fenvenix.moment2.modules.group

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.fenvenix.moment2.R
import com.fenvenix.moment2.core.BaseFragment
import com.fenvenix.moment2.datatypes.Caregiver
import com.fenvenix.moment2.datatypes.Membership
import com.fenvenix.moment2.datatypes.MomentUser
import com.fenvenix.moment2.datatypes.Roster
import com.fenvenix.moment2.datatypes.RosterItem
import com.fenvenix.moment2.datatypes.Student
import com.fenvenix.moment2.datatypes.Teacher
import com.fenvenix.moment2.datatypes.responseclasses.PaginatedResponse
import com.fenvenix.moment2.modules.activities.NoCommunicationActivity
import com.fenvenix.moment2.modules.inbox.ChatDetailActivity
import com.fenvenix.moment2.modules.inbox.CreateChatActivity
import com.fenvenix.moment2.modules.profile.EditStudentActivity
import com.fenvenix.moment2.modules.profile.ProfileActivity
import com.fenvenix.moment2.modules.profile.StudentDetailActivity
import com.fenvenix.moment2.network.ApiClient
import com.fenvenix.moment2.utils.AppPreferences
import com.fenvenix.moment2.utils.hide
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersDecoration
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * The members of one class: its teachers, then each enrolled student with the student's
 * caregivers. Without a "rosterId" argument it shows the class selected in the main screen and
 * follows "rosterChanged".
 */
class RosterFragment : BaseFragment() {

    /**
     * Mixes Teacher, Student and Caregiver items in display order; it is handed to the adapter and
     * also edited here, followed by notify calls.
     */
    private val items = ArrayList<RosterItem>()
    private var roster: Roster? = null
    /**
     * The next membership page's URL; null when the server gave none, or while that page is being
     * fetched.
     */
    private var nextUrl: String? = null
    private var membershipsCall: Call<PaginatedResponse<Membership>>? = null
    /**
     * Kept so load can drop its observer before observing another class, or the old class's
     * teachers would keep replacing the new ones.
     */
    private var rosterLiveData: LiveData<*>? = null
    private lateinit var adapter: RosterMembersAdapter

    private val viewModel by lazy {
        ViewModelProviders.of(this).get(RosterViewModel::class.java).apply {
            setRosterRepository(RosterRepository())
        }
    }

    /**
     * With arguments (newInstance(12)) this is 12; with none (newInstance()) it is the class
     * stored in AppPreferences.
     */
    private val rosterId: Int
        get() = arguments?.getInt(ROSTER_ID) ?: AppPreferences.roster.id

    private val rosterChangedReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            load()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_roster, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        adapter = RosterMembersAdapter(requireContext(), items, membersListener)
        // The signed-in user's id, or 0 when there is none.
        adapter.selectedId = AppPreferences.me?.id ?: 0
        val recyclerView = view.findViewById<RecyclerView>(R.id.roster_recyclerview)
        recyclerView.layoutManager = LinearLayoutManager(requireContext())
        recyclerView.adapter = adapter
        // The decoration reads its sticky headers from the same adapter.
        recyclerView.addItemDecoration(StickyRecyclerHeadersDecoration(adapter))
        if (arguments == null) {
            // Only the argument-less list follows class switches; a list opened for a fixed id
            // keeps that id.
            LocalBroadcastManager.getInstance(requireContext()).registerReceiver(rosterChangedReceiver, IntentFilter("rosterChanged"))
        }
        load()
    }

    override fun onDestroyView() {
        // LocalBroadcastManager ignores a receiver that was never registered, so this runs for
        // both kinds of list.
        LocalBroadcastManager.getInstance(requireContext()).unregisterReceiver(rosterChangedReceiver)
        super.onDestroyView()
    }

    /**
     * Empties the list first, so members of the previous class never show under the new one; then
     * it starts the teachers' LiveData and the first membership page.
     */
    private fun load() {
        val id = rosterId
        items.clear()
        adapter.notifyDataSetChanged()
        nextUrl = null
        // Cancels any page still pending for the previous class before new requests start.
        membershipsCall?.cancel()
        rosterLiveData?.removeObservers(viewLifecycleOwner)
        viewModel.getRoster(id)?.also { rosterLiveData = it }?.observe(viewLifecycleOwner, Observer {
            roster = it
            // Drops any earlier teachers before inserting the new ones at index 0, so a repeated
            // emission does not duplicate them. Teachers stay on top even when memberships arrived
            // first.
            items.removeAll { item -> item is Teacher }
            items.addAll(0, it.teachers.orEmpty())
            adapter.notifyDataSetChanged()
            // The progress bar is hidden only once teachers arrive, not when memberships do.
            view?.findViewById<ProgressBar>(R.id.roster_progressbar)?.hide()
        })
        // "All Classes" (-99) is no class, so it has no members of its own: the tab asks for one.
        view?.findViewById<View>(R.id.roster_textview_empty)?.visibility = if (id == -99) View.VISIBLE else View.GONE
        if (id != -99) {
            fetchMemberships(ApiClient.apiService.getRosterMemberships(id))
        }
    }

    private fun fetchMemberships(call: Call<PaginatedResponse<Membership>>) {
        // Stored so that load can cancel this call.
        membershipsCall = call
        call.enqueue(object : Callback<PaginatedResponse<Membership>> {
            override fun onResponse(call: Call<PaginatedResponse<Membership>>, response: Response<PaginatedResponse<Membership>>) {
                // A response without a body leaves nextUrl as it was, which is null by then, so no
                // further page is asked for.
                val page = response.body() ?: return
                nextUrl = page.next
                // A membership with no student adds only its caregivers, and one with neither adds
                // nothing.
                page.results.orEmpty().forEach { membership ->
                    membership.student?.let { items.add(it) }
                    membership.caregivers?.let { items.addAll(it) }
                }
                adapter.notifyDataSetChanged()
            }

            override fun onFailure(call: Call<PaginatedResponse<Membership>>, t: Throwable) {
            }
        })
    }

    private val membersListener = object : RosterMembersAdapter.RosterMembersListener {
        override fun onIndexSelected(index: Int) {
            // getOrNull skips an out-of-range index; items of other types open nothing, and a
            // student with no id is opened with id 0.
            when (val item = items.getOrNull(index)) {
                is Student -> startActivity(StudentDetailActivity.createIntent(requireContext(), item, studentId = item.id ?: 0))
                is Teacher -> item.id?.let { startActivity(ProfileActivity.createIntent(requireContext(), it)) }
                is Caregiver -> item.profileId?.let { startActivity(ProfileActivity.createIntent(requireContext(), it)) }
            }
        }

        override fun onStudentEditClicked(position: Int) {
            (items.getOrNull(position) as? Student)?.let {
                startActivity(EditStudentActivity.createIntent(requireContext(), it))
            }
        }

        override fun onChatClicked(user: MomentUser) {
            val current = roster
            // A class whose school has no communication plan cannot be messaged: its teachers
            // and administrators are offered by email instead.
            if (current != null && current.id != -99 && !current.isActive()) {
                // Teachers without an email are left out, so with three teachers and one email
                // missing the string holds two comma-separated entries.
                val emails = current.teachers.orEmpty().mapNotNull { it.email }.joinToString(",")
                startActivity(NoCommunicationActivity.createIntent(requireContext(), emails))
            } else if (user.thread != null) {
                // An existing thread is reopened; otherwise a new chat is started with this user
                // as its only member.
                startActivity(ChatDetailActivity.createIntent(requireContext(), user.thread!!, true))
            } else {
                startActivity(CreateChatActivity.createIntentWithMembers(requireContext(), arrayListOf(user)))
            }
        }

        override fun onRefresh() {
            // Clearing nextUrl before the request means repeated calls while that page is pending
            // fetch nothing more.
            nextUrl?.let {
                nextUrl = null
                fetchMemberships(ApiClient.apiService.getMembershipsByUrl(it))
            }
        }
    }

    companion object {
        private const val ROSTER_ID = "rosterId"

        fun newInstance() = RosterFragment()

        /**
         * Setting arguments also stops this instance from registering for "rosterChanged".
         */
        fun newInstance(rosterId: Int) = RosterFragment().apply {
            arguments = Bundle().apply { putInt(ROSTER_ID, rosterId) }
        }
    }
}
