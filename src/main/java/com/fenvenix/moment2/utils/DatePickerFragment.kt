/*
 * Shows the platform date picker dialog, starting on the date passed as fragment arguments and
 * falling back to today's calendar fields for any argument left at -1. The hosting context must
 * implement DateSelectedListener. onAttach captures it and fails with ClassCastException
 * otherwise. onDateSet then reports the chosen date to it as an API string and a display string.
 * newInstance sets the arguments bundle that onCreateDialog reads, so the fragment should be
 * created through it.
 */
package com.fenvenix.moment2.utils

import android.app.DatePickerDialog
import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.widget.DatePicker
import androidx.fragment.app.DialogFragment

class DatePickerFragment : DialogFragment(), DatePickerDialog.OnDateSetListener {
    private lateinit var listener: DateSelectedListener
    private lateinit var calendar: java.util.Calendar

    companion object {
        /**
         * Each part defaults to -1, which onCreateDialog reads as "use the current value".
         */
        fun newInstance(
            year: Int = -1,
            month: Int = -1,
            day: Int = -1
        ): DatePickerFragment {
            val fragment = DatePickerFragment()
            val b = Bundle()
            b.putInt("year", year)
            b.putInt("month", month)
            b.putInt("day", day)
            fragment.arguments = b
            return fragment
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        calendar = java.util.Calendar.getInstance()
        val args = arguments
        var year = -1
        var month = -1
        var day = -1
        if (args != null) {
            year = args.getInt("year")
            month = args.getInt("month")
            day = args.getInt("day")
        }
        val context = context!!
        // Each field is replaced independently, so passing only a year keeps today's month and
        // day.
        if (year == -1) {
            year = calendar[java.util.Calendar.YEAR]
        }
        if (month == -1) {
            month = calendar[java.util.Calendar.MONTH]
        }
        if (day == -1) {
            day = calendar[java.util.Calendar.DAY_OF_MONTH]
        }
        return DatePickerDialog(context, this, year, month, day)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        try {
            listener = context as DateSelectedListener
        } catch (classCastException: ClassCastException) {
            throw ClassCastException(
                context.javaClass.simpleName
                        + "WallFragmentListener"
            )
        }
    }

    override fun onDateSet(view: DatePicker, year: Int, month: Int, day: Int) {
        val apiDate = formatDate(year, month, day)
        // Calendar months are zero-based, so month 0 is shown as 1, and the day is not
        // zero-padded, giving forms like year-1-5.
        val displayDate = "$year-${month + 1}-$day"
        listener.onDateSelected(apiDate, displayDate)
    }

    interface DateSelectedListener {
        fun onDateSelected(
            apiDate: String,
            displayDate: String
        )
    }
}
