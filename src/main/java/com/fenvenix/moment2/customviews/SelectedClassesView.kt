/*
 * A bar that either prompts to filter by class or shows how many classes are selected, with a
 * cancel control. setSelectedClasses switches between the two states, and a click on the bar
 * reports the current list. removeSelectedClasses clears the selection and notifies the listener.
 */
package com.fenvenix.moment2.customviews

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import butterknife.BindView
import butterknife.ButterKnife
import butterknife.OnClick

import com.fenvenix.moment2.R
import com.fenvenix.moment2.utils.getQuantityString
import com.fenvenix.moment2.utils.hide
import com.fenvenix.moment2.utils.show

class SelectedClassesView : FrameLayout {

    private var listener : SelectedClassesListener? = null

    /**
     * The list is kept as given, not copied; null and empty both mean no selection.
     */
    private var selectedClasses : ArrayList<String>? = null

    @BindView(R.id.selectedclasses_layout_classselected)
    lateinit var selectedClassesView : View

    @BindView(R.id.selectedclasses_imageview_cancel)
    lateinit var cancelImageView : View

    @BindView(R.id.selectedclasses_textview_filterbyclass)
    lateinit var filterByClassView : TextView

    @BindView(R.id.selectedclasses_textview_selectedclasscount)
    lateinit var selectedClassCountTextView: TextView

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        setupView(context, attrs)
    }

    private fun setupView(context: Context, attrs: AttributeSet) {
        // With attachToRoot true, inflate returns this view itself, so the click listener covers
        // the whole bar and reports whatever list is current, possibly null.
        val view = LayoutInflater.from(this.context).inflate(R.layout.layout_selected_classes, this, true)
        view.setOnClickListener {
            listener?.onSelectionChanged(selectedClasses)
        }
        setBackgroundColor(ContextCompat.getColor(context, R.color.pale_salmon))
        // Binding must come before the drawable call below, which touches a bound field.
        ButterKnife.bind(this, view)
        filterByClassView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_filter_white,0,0,0)
    }

    @OnClick
    fun removeSelectedClasses() {
        hide(selectedClassesView)
        show(filterByClassView)
        // The listener is told before the list is cleared, so getSelectedClasses called inside
        // onSelectionCleared still returns the old list.
        listener?.onSelectionCleared()
        setSelectedClasses(null)
    }

    fun getSelectedClasses(): ArrayList<String>? = selectedClasses

    fun setListener(listener: SelectedClassesListener) {
        this.listener = listener
    }

    fun setSelectedClasses(selectedClasses: ArrayList<String>?) {
        this.selectedClasses = selectedClasses
        val selectionCount = selectedClasses?.size
        // Elvis binds tighter than >, so a null list counts as 0 and takes the else branch.
        if (selectionCount ?: 0 > 0) {
            show(selectedClassesView)
            hide(filterByClassView)
            // The count picks the plural form: three selected classes use quantity 3.
            selectedClassCountTextView.text = context!!.getQuantityString(R.plurals.selected_classes_count, selectionCount ?: 0)
        }
        else {
            hide(selectedClassesView)
            show(filterByClassView)
        }
    }

    interface SelectedClassesListener {
        fun onSelectionCleared()
        fun onSelectionChanged(selectedClasses: ArrayList<String>?)
    }
}
