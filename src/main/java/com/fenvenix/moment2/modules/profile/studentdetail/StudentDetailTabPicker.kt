/*
 * A bottom sheet that lets the user choose one of three detail tabs. It colors the chosen tab,
 * reports the choice to a listener and closes itself. The listener is set only through create().
 * The colors are resolved in onViewCreated. Repainting goes through null-safe view lookups, so a
 * tab set before the view exists is stored and painted later, when onViewCreated calls
 * highlightSelectedTab. Each click handler follows the same order: store the tab, notify the
 * listener, repaint, then dismiss.
 */
package com.fenvenix.moment2.modules.profile.studentdetail

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.fenvenix.moment2.R
import com.fenvenix.moment2.ViewIds

class StudentDetailTabPicker : BottomSheetDialogFragment() {

    companion object {
        /**
         * Each picker reports to the listener passed when it was created.
         */
        fun create(listener: TabSelectionListener): StudentDetailTabPicker {
            return StudentDetailTabPicker().apply { tabListener = listener }
        }
    }

    // Held per instance so that the picker built by create() can report the chosen tab.
    private var tabListener: TabSelectionListener? = null

    /**
     * The three tabs the picker can mark as selected.
     */
    enum class DetailTab {
        CONTACTS,
        PAYMENTS,
        QUESTIONS
    }

    /**
     * One callback per tab, called by the matching click handler before the sheet is dismissed.
     */
    interface TabSelectionListener {
        fun onContactsSelected()
        fun onPaymentsSelected()
        fun onQuestionsSelected()
    }

    /**
     * Stays CONTACTS until setTab or a click changes it.
     */
    private var selectedTab: DetailTab = DetailTab.CONTACTS
    /**
     * Both colors keep this initial value until onViewCreated replaces them, which happens before
     * any repaint that finds a view.
     */
    private var defaultColor: Int = -1
    private var selectedColor: Int = -1

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_student_detail_tab_picker, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Resolved from the view's context, so this needs the view created by onCreateView.
        selectedColor = ContextCompat.getColor(view.context, R.color.light_blue)
        defaultColor = ContextCompat.getColor(view.context, R.color.dusty_orange)
        // Paints the current tab, including one stored earlier through setTab, before the click
        // handlers are attached.
        highlightSelectedTab()
        (requireView().findViewById<TextView>(ViewIds.contactsTextView)).setOnClickListener { selectContacts() }
        (requireView().findViewById<TextView>(ViewIds.paymentsTextView)).setOnClickListener { selectPayments() }
        (requireView().findViewById<TextView>(ViewIds.questionsTextView)).setOnClickListener { selectQuestions() }
    }

    /**
     * Can be called before the view exists; the repaint then changes nothing, and onViewCreated
     * applies the stored tab later.
     */
    fun setTab(tab: DetailTab) {
        selectedTab = tab
        highlightSelectedTab()
    }

    private fun resetTabColors() {
        // Null-safe at each step, so it does nothing when the view is absent.
        view?.findViewById<TextView>(ViewIds.contactsTextView)?.setTextColor(defaultColor)
        view?.findViewById<TextView>(ViewIds.paymentsTextView)?.setTextColor(defaultColor)
        view?.findViewById<TextView>(ViewIds.questionsTextView)?.setTextColor(defaultColor)
    }

    private fun selectContacts() {
        selectedTab = DetailTab.CONTACTS
        // The listener is told first; if none was set through create(), only the highlight and
        // dismissal happen.
        tabListener?.onContactsSelected()
        highlightSelectedTab()
        // Closes the sheet after every selection, so each pick takes one click.
        dismiss()
    }

    private fun selectPayments() {
        selectedTab = DetailTab.PAYMENTS
        tabListener?.onPaymentsSelected()
        highlightSelectedTab()
        dismiss()
    }

    private fun selectQuestions() {
        selectedTab = DetailTab.QUESTIONS
        tabListener?.onQuestionsSelected()
        highlightSelectedTab()
        dismiss()
    }

    // Paints every tab in the default color, then the selected one in the highlight color.
    private fun highlightSelectedTab() {
        resetTabColors()
        // Exhaustive over DetailTab, so adding a tab without a branch here fails to compile.
        when (selectedTab) {
            DetailTab.CONTACTS -> view?.findViewById<TextView>(ViewIds.contactsTextView)?.setTextColor(selectedColor)
            DetailTab.PAYMENTS -> view?.findViewById<TextView>(ViewIds.paymentsTextView)?.setTextColor(selectedColor)
            DetailTab.QUESTIONS -> view?.findViewById<TextView>(ViewIds.questionsTextView)?.setTextColor(selectedColor)
        }
    }
}
