/*
 * Rebuilds the roster list each time the activity-scoped RostersViewModel reports rosters, putting
 * a synthetic entry with id -99 at index 0. The position reported to the host therefore counts
 * that entry. Every choice reports through the host listener, when there is one, and then
 * dismisses the sheet.
 */
package com.fenvenix.moment2.modules.group

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import butterknife.ButterKnife
import com.fenvenix.moment2.R
import com.fenvenix.moment2.datatypes.Roster
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

/**
 * The class picker the main toolbar title opens: "All Classes" and the user's classes, then an
 * invite row. The host activity implements GroupSelectionListener.
 */
class GroupSelectionBottomSheetFragment : BottomSheetDialogFragment() {

    interface GroupSelectionListener {
        fun onRosterSelected(roster: Roster, position: Int)
        fun onInviteClicked()
    }

    lateinit var rootView: LinearLayout
    @JvmField var selectedColor: Int = 0
    @JvmField var unSelectedColor: Int = 0

    private var listener: GroupSelectionListener? = null
    private val rosters = ArrayList<Roster>()

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // as? leaves listener null when the host lacks the interface; taps then only dismiss the
        // sheet.
        listener = context as? GroupSelectionListener
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_group_selection, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        ButterKnife.bind(this, view)
        val recyclerView = view.findViewById<RecyclerView>(R.id.groupselection_recyclerview)
        recyclerView.layoutManager = LinearLayoutManager(requireContext())
        recyclerView.adapter = RosterSelectionAdapter(rosters, object : RosterSelectionAdapter.RosterSelectionListener {
            override fun onRosterSelected(roster: Roster) {
                // The position is the index in this list, so "All Classes" is 0 and the first real
                // class is 1.
                listener?.onRosterSelected(roster, rosters.indexOf(roster))
                dismiss()
            }
        })
        view.findViewById<View>(R.id.groupselection_textview_invite).setOnClickListener {
            listener?.onInviteClicked()
            dismiss()
        }
        // The view model is shared with the activity, so the repository is set only when none is
        // set yet. The rosters are requested with fromNetwork = false.
        ViewModelProviders.of(requireActivity()).get(RostersViewModel::class.java).apply {
            if (rostersRepository == null) setRostersRepository(RostersRepository())
        }.getRosters(fromNetwork = false)?.observe(viewLifecycleOwner, Observer {
            // Clearing first makes each update rebuild the list instead of appending duplicates.
            rosters.clear()
            rosters.add(Roster(-99, getString(R.string.all_classes)))
            rosters.addAll(it)
            recyclerView.adapter?.notifyDataSetChanged()
        })
    }

    companion object {
        fun newInstance() = GroupSelectionBottomSheetFragment()
    }
}
