/*
 * Lets the user tick rosters to filter by. It starts from the ids in the "rosterIds" extra and,
 * when back is pressed, returns the chosen ids under the same key. selectedIds holds the
 * selection, and each change is copied onto the matching Roster.filtered flag, which the adapter
 * reads to draw checkboxes. Each LiveData emission from RostersViewModel refills the list shared
 * with the adapter and re-syncs the flags, the title and the select-all label.
 */
package com.fenvenix.moment2.modules.inbox

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.text.Html
import android.widget.TextView
import androidx.collection.ArraySet
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import butterknife.BindView
import butterknife.ButterKnife
import butterknife.OnClick
import com.fenvenix.moment2.R
import com.fenvenix.moment2.core.BaseActivity
import com.fenvenix.moment2.customviews.CustomToolbar
import com.fenvenix.moment2.datatypes.Roster
import com.fenvenix.moment2.modules.group.RostersRepository
import com.fenvenix.moment2.modules.group.RostersViewModel
import com.fenvenix.moment2.utils.DividerItemDecoration
import com.fenvenix.moment2.utils.getQuantityString

class RosterFilterActivity : BaseActivity() {

  /**
   * The adapter holds this same list object, so it is refilled in place and must not be
   * reassigned.
   */
  private var rosters = arrayListOf<Roster>()
  private var viewModel: RostersViewModel? = null
  /**
   * True while the label reads "select all", meaning the next tap on it selects every roster.
   */
  private var allSelected = false

  private val selectAllLabel by lazy {
    getString(R.string.select_all)
  }

  private val clearAllLabel by lazy {
    getString(R.string.clear_all)
  }

  private var selectedIds = ArraySet<Int>()

  companion object {
    // With null ids no extra is added, and the screen opens with nothing selected.
    fun createIntent(context: Context, rosterIds: ArrayList<Int>?): Intent {
      val intent = Intent(context, RosterFilterActivity::class.java)
      if (rosterIds != null) {
        intent.putExtra("rosterIds", rosterIds)
      }
      return intent
    }
  }

  @BindView(R.id.customToolbar)
  lateinit var toolbar: CustomToolbar
  @BindView(R.id.rosterfilter_textview_classcount)
  lateinit var classCountTextView: TextView
  @BindView(R.id.rosterfilter_textview_selectall)
  lateinit var selectAllTextView: TextView
  @BindView(R.id.rosterfilter_recyclerview)
  lateinit var recyclerView: RecyclerView

  @OnClick(R.id.rosterfilter_textview_selectall)
  fun selectAll() {
    this.selectedIds.clear();
    for (roster in this.rosters) {
      roster.filtered = allSelected
      if (allSelected) {
        this.selectedIds.add(roster.id)
      }
    }

    adapter.notifyDataSetChanged()

    allSelected = !allSelected

    refreshTitle(selectedIds.size)
    refreshSelectAllTvText(allSelected)
  }

  /**
   * removed is true when the id was already selected; the row's flag becomes its opposite, so
   * tapping an unticked row ticks it.
   */
  private fun toggleRosterSelection(rosterId: Int, position: Int) {
    val removed = this.selectedIds.contains(rosterId)
    if (removed) {
      this.selectedIds.remove(rosterId)
    } else {
      this.selectedIds.add(rosterId)
    }
    this.rosters[position].filtered = !removed
  }

  private val adapterListener = object : RosterFilterAdapter.OnRosterClickListener {
      override fun onRosterClick(position: Int, rosterId: Int) {
        toggleRosterSelection(rosterId, position)
        adapter.notifyItemChanged(position)

        refreshTitle(selectedIds.size)
        // The label offers "select all" until the number of selected ids equals the number of
        // rosters.
        refreshSelectAllTvText(rosters.size != selectedIds.size)
      }
  }

  private val adapter: RosterFilterAdapter by lazy {
    RosterFilterAdapter(rosters, adapterListener)
  }

  private val rostersObserver = Observer<List<Roster>> {
    // The emitted rosters are copied into the list the adapter already holds.
    val emitted = ArrayList(it)
    this.rosters.clear()
    this.rosters.addAll(emitted)
    this.classCountTextView.text = getQuantityString(R.plurals.class_count, this.rosters.size)

    // Flags are synced before notifyDataSetChanged, so the redraw shows the current selection.
    this.syncRosterFilters()
    this.refreshSelectAllTvText(this.rosters.size != this.selectedIds.size)

    this.recyclerView.adapter = adapter
    adapter.notifyDataSetChanged()
    this.recyclerView.layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
    this.recyclerView.setHasFixedSize(true)
    this.recyclerView.addItemDecoration(
      DividerItemDecoration(
        this.recyclerView.context,
        this.recyclerView.resources.getDimension(R.dimen.keyline1).toInt()
      )
    )
  }

  private fun syncRosterFilters() {
    this.refreshTitle(this.selectedIds.size)
    for (roster in this.rosters) {
      roster.filtered = this.selectedIds.contains(roster.id)
    }
  }

  private fun refreshTitle(size: Int) {
    val titleText: String
    // With no selection the plain filter title is shown; otherwise the count fills the format
    // string, so 2 selections put 2 into it.
    if (size == 0) {
      titleText = getString(R.string.filter_by_class)
    } else {
      titleText = getString(R.string.filtered_class_count).format(size)
    }
    this.toolbar.setToolbarTitle(titleText)
  }

  // Shows "select all" when allSelected is true, otherwise "clear all"
  private fun refreshSelectAllTvText(allSelected: Boolean) {
    this.allSelected = allSelected
    val text: String
    if (allSelected) {
      text = selectAllLabel
    } else {
      text = clearAllLabel
    }
    // Labels go through Html.fromHtml, so their resources may hold markup. The overload that takes
    // a flag exists from API 24 (N).
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
      this.selectAllTextView.text = Html.fromHtml(text, Html.FROM_HTML_MODE_LEGACY)
    } else {
      this.selectAllTextView.text = Html.fromHtml(text)
    }
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(R.layout.activity_roster_filter)
    // Binding has to follow setContentView so that the @BindView fields can be found.
    ButterKnife.bind(this)

    // Ids are loaded before observing, so the first emission already syncs them.
    val initiallySelectedRosterIds = intent.getIntegerArrayListExtra("rosterIds")
    if (initiallySelectedRosterIds != null) {
      for (id in initiallySelectedRosterIds) {
        this.selectedIds.add(id)
      }
    }

    this.viewModel = ViewModelProviders.of(this).get(RostersViewModel::class.java)
    this.viewModel?.rostersRepository = RostersRepository()
    val rostersLiveData = this.viewModel?.getRosters(false)
    rostersLiveData?.observe(this, this.rostersObserver)
  }

  override fun onBackPressed() {
    val data = Intent()
    // Uses the same key as createIntent, so the caller can pass the result back in the next time
    // it opens this screen.
    data.putExtra("rosterIds", ArrayList(this.selectedIds))
    setResult(Activity.RESULT_OK, data)
    finish()
    super.onBackPressed()
  }
}
