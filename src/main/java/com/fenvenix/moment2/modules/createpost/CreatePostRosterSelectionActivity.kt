/*
 * Lets the user pick one or more rosters from a list and returns the choice to the screen that
 * launched it. createIntent passes the user id and any roster ids to preselect. onCreate wires a
 * view model and an adapter that shares the rosters list, and rostersObserver fills that list and
 * marks the preselected entries. Row taps and the select-all label keep selectedRosters and each
 * roster's filtered flag in step. done() sends back the chosen ids, an isAdmin flag and, for a
 * single choice, the roster itself.
 */
package com.fenvenix.moment2.modules.createpost

import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.text.Html
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import butterknife.BindString
import butterknife.BindView
import butterknife.ButterKnife
import butterknife.OnClick
import com.fenvenix.moment2.R
import com.fenvenix.moment2.core.BaseActivity
import com.fenvenix.moment2.customviews.CustomButton
import com.fenvenix.moment2.datatypes.Roster
import com.fenvenix.moment2.modules.group.RostersRepository
import com.fenvenix.moment2.modules.group.RostersViewModel
import com.fenvenix.moment2.utils.DividerItemDecoration
import com.fenvenix.moment2.utils.getQuantityString

class CreatePostRosterSelectionActivity : BaseActivity() {

    @BindView(R.id.rosterselection_recyclerview)
    lateinit var recyclerView: RecyclerView
    @BindView(R.id.rosterfilter_done)
    lateinit var doneView: CustomButton
    @BindView(R.id.rosterfilter_textview_selectall)
    lateinit var selectAllTextView: TextView
    @BindView(R.id.rosterfilter_textview_classcount)
    lateinit var classCountTextView: TextView
    @BindString(R.string.select_all)
    lateinit var selectAll: String
    @BindString(R.string.clear_all)
    lateinit var deselectAll: String

    private var viewModel: RostersViewModel? = null
    private var adapter: CreatePostRosterSelectionAdapter? = null
    /**
     * Same list instance the adapter displays, so it is changed in place and each change is
     * followed by a notify call.
     */
    private val rosters = ArrayList<Roster>()
    /**
     * Rosters the user has chosen; membership is tested with Roster equality, not by id.
     */
    private val selectedRosters = ArrayList<Roster>()
    private var rosterIds: ArrayList<Int>? = null
    /**
     * True while the label offers "select all"; changed only by updateSelectAllText and selectAll.
     */
    private var allSelected = false
    /**
     * Stays -1 when the launching intent carries no meId.
     */
    private var meId: Int = -1
    private var isAdmin: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_create_post_roster_selection)
        ButterKnife.bind(this)
        trackScreen("Select Class")

        meId = intent.getIntExtra("meId", -1)
        rosterIds = intent.getIntegerArrayListExtra("rosterIds")

        viewModel = ViewModelProviders.of(this).get(RostersViewModel::class.java)
        // The repository is set before getRosters is called below.
        viewModel?.setRostersRepository(RostersRepository())

        adapter = CreatePostRosterSelectionAdapter(rosters, meId, rosterClickListener)
        recyclerView.setAdapter(adapter)
        val context = recyclerView.getContext()
        val dividerInsetStart = recyclerView.getResources().getDimension(R.dimen.keyline1).toInt()
        recyclerView.addItemDecoration(DividerItemDecoration(context, dividerInsetStart))
        recyclerView.setLayoutManager(LinearLayoutManager(this, RecyclerView.VERTICAL, false))
        viewModel?.getRosters(false)?.observe(this, rostersObserver)
    }

    private val rosterClickListener = object : CreatePostRosterSelectionAdapter.OnRosterClickListener {
        override fun onRosterClick(position: Int, roster: Roster) {
            // Toggles the tapped roster; e.g. with 3 rosters and 2 selected, tapping the third
            // selects it, the sizes then match and the label switches to "deselect all".
            val selected = selectedRosters.contains(roster)
            if (!selected) {
                selectedRosters.add(roster)
            }
            else {
                selectedRosters.remove(roster)
            }
            rosters[position].filtered = !selected
            adapter?.notifyItemChanged(position)
            updateSelectAllText(rosters.size != selectedRosters.size)
            doneView.setIsEnabled(selectedRosters.size > 0)
        }
    }

    private val rostersObserver = object : Observer<List<Roster>> {
        override fun onChanged(response: List<Roster>?) {
            rosters.addAll(response as ArrayList<Roster>)
            // Pre-select the rosters whose ids were passed in
            rosterIds?.forEach {
                // Ids with no matching roster are skipped.
                val roster = rosters.firstOrNull() {roster -> roster.id == it }
                if (roster != null) {
                    roster.filtered = true
                    selectedRosters.add(roster)
                }
            }
            adapter?.notifyDataSetChanged()
            updateSelectAllText(rosters.size != selectedRosters.size)
            doneView.setIsEnabled(selectedRosters.size > 0)
            classCountTextView.text = this@CreatePostRosterSelectionActivity.getQuantityString(R.plurals.class_count, rosters.size)
        }
    }

    @OnClick(R.id.rosterfilter_textview_selectall)
    fun selectAll() {
        // If the label offered "select all" (allSelected true), every roster is marked and added;
        // otherwise all are cleared. allSelected is then flipped so the label offers the opposite
        // action, e.g. tapping "select all" with 5 rosters selects all 5 and shows "deselect all".
        selectedRosters.clear()
        rosters.forEach {
            it.filtered = allSelected
            if (allSelected) {
                selectedRosters.add(it)
            }
        }
        adapter?.notifyDataSetChanged()
        allSelected = !allSelected
        updateSelectAllText(allSelected)
        doneView.setIsEnabled(selectedRosters.size > 0)
    }

    @OnClick(R.id.rosterfilter_done)
    fun done() {
        // The user counts as admin only if they teach every selected roster
        for (roster in selectedRosters) {
            val teacherIds = roster.teachers?.map { it.id }
            // A roster with null teachers counts as not taught, so isAdmin ends false; with no
            // selection the loop is skipped and isAdmin keeps its previous value.
            if (teacherIds?.contains(meId) == true) {
                isAdmin = true
            }
            else {
                isAdmin = false
                break;
            }
        }

        val resultIntent = Intent()
        val rosterIds = selectedRosters.map { it.id }
        resultIntent.putExtra("rosterIds", ArrayList<Int>(rosterIds))
        resultIntent.putExtra("isAdmin", isAdmin)
        // The full roster is attached only for a single selection, looked up in rosters by
        // equality and sent as a Parcelable.
        if (selectedRosters.size == 1) {
            resultIntent.putExtra("roster", rosters.firstOrNull() {it == selectedRosters[0]} as Parcelable?)
        }
        setResult(RESULT_OK, resultIntent)
        finish()
    }

    // When true the label offers "select all", otherwise "deselect all"
    private fun updateSelectAllText(select: Boolean) {
        allSelected = select
        val text = if (allSelected) selectAll else deselectAll
        // The strings may hold HTML markup; API 24 and above use the overload with flags, older
        // releases the single-argument form.
        selectAllTextView.text = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Html.fromHtml(text, Html.FROM_HTML_MODE_LEGACY)
        } else {
            Html.fromHtml(text)
        }
    }

    companion object {
        fun createIntent(context: Context, meId: Int, rosterIds: ArrayList<Int>?): Intent {
            val intent = Intent(context, CreatePostRosterSelectionActivity::class.java)
            // Without rosterIds the extra is absent, so onCreate reads null and preselects
            // nothing.
            if (rosterIds != null) {
                intent.putExtra("rosterIds", rosterIds)
            }
            intent.putExtra("meId", meId)
            return intent
        }
    }
}
