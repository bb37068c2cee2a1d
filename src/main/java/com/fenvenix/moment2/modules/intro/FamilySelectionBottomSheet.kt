/*
 * Bottom sheet that lets the user pick a family for one student, or ask for a new family, and
 * passes the choice to its host. newInstance packs the families and the student's names into the
 * arguments. setupDialog later inflates the layout, reads those arguments back and takes the
 * student index from the fragment tag. Taps in the list go through AdapterListener, which
 * dismisses the sheet and then calls the host listener captured in onAttach; when a family is
 * chosen, the stored names are added.
 */
package com.fenvenix.moment2.modules.intro

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import butterknife.BindView
import butterknife.ButterKnife

import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.fenvenix.moment2.R
import com.fenvenix.moment2.datatypes.Family

class FamilySelectionBottomSheet : BottomSheetDialogFragment() {

    private var studentIndex: Int = 0
    private var firstName: String? = null
    private var listener: FamilySelectionListener? = null
    private var lastName: String? = null
    @BindView(R.id.recyclerView)
    lateinit var recyclerView: RecyclerView

    companion object {
        fun newInstance(families: ArrayList<Family>, firstName: String?, lastName: String?) : FamilySelectionBottomSheet {
            val fragment = FamilySelectionBottomSheet()
            val args = Bundle()
            args.putParcelableArrayList("families", families)
            args.putString("firstName", firstName)
            args.putString("lastName", lastName)
            fragment.arguments = args
            return fragment
        }
    }

    @SuppressLint("RestrictedApi")
    override fun setupDialog(dialog: Dialog, style: Int) {
        super.setupDialog(dialog, style)
        val contentView = View.inflate(this.context, R.layout.fragment_family_selection, null)
        dialog.setContentView(contentView)

        // Binding must come before the recyclerView use below, because the lateinit field is only
        // set here.
        ButterKnife.bind(this, contentView)

        // The fragment tag carries the index of the student being assigned
        studentIndex = (tag ?: "0").toInt()
        firstName = arguments?.getString("firstName")
        lastName = arguments?.getString("lastName")
        val families = arguments?.getParcelableArrayList<Family>("families")
        // Without a families argument the RecyclerView gets no adapter and the sheet shows no
        // rows.
        if (families != null) {
            val adapter = FamilySelectionAdapter(studentIndex, families, AdapterListener(families, this))
            recyclerView.adapter = adapter
            recyclerView.layoutManager = LinearLayoutManager(recyclerView.context, LinearLayoutManager.VERTICAL, false)
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The host context must implement FamilySelectionListener; any other host fails at attach
        // with a ClassCastException whose message is the host class name joined to
        // FamilySelectionBottomSheet.
        if (context is FamilySelectionListener) {
            listener = context
        } else {
            throw ClassCastException(context.javaClass.simpleName + "FamilySelectionBottomSheet")
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }


    /**
     * Holds the sheet itself rather than copies of its fields, so the names and index are read
     * when the tap happens; if listener is null, the choice is dropped after dismissing.
     */
    private class AdapterListener(
            val families: ArrayList<Family>,
            val sheet: FamilySelectionBottomSheet
    ) : FamilySelectionAdapter.FamilyActionListener {

        override fun onFamilySelected(family: Family, studentIndex: Int) {
            sheet.dismiss()
            sheet.listener?.onFamilySelected(sheet.firstName, sheet.lastName, family, studentIndex)
        }

        override fun onAddNewFamily() {
            sheet.dismiss()
            sheet.listener?.onNewFamilyRequested(sheet.studentIndex)
        }
    }


    interface FamilySelectionListener {
        fun onFamilySelected(firstName: String?, lastName: String?, family: Family, studentIndex: Int)
        fun onNewFamilyRequested(studentIndex: Int)
    }
}
