/*
 * Builds one sorting row: the choice text beside a spinner whose entries are "-" and then 1 to
 * number, starting at position selected. getSelectedIndex returns the spinner position, so 0 means
 * "-" and any other value is the chosen place. When the profile is editable, the spinner is hidden
 * and the index is shown as text, though the spinner is still set and still read.
 */
package com.fenvenix.moment2.modules.profile.studentdetail

import android.content.Context
import android.widget.ArrayAdapter
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.TextView
import com.fenvenix.moment2.R
import com.fenvenix.moment2.datatypes.Choice
import com.fenvenix.moment2.modules.profile.ProfilePermissions
import com.fenvenix.moment2.utils.hide
import com.fenvenix.moment2.utils.show

class SortingQuestionView2 (context: Context, choice: Choice, number: Int, selected: Int): LinearLayout(context) {
    private val answerSortingTextView: TextView get() = findViewById(R.id.answerSortingTextView)
    private val answerSortingSpinner: Spinner get() = findViewById(R.id.answerSortingSpinner)
    private val answerSortingIndexTextView: TextView get() = findViewById(R.id.answerSortingIndexTextView)

    init {
        inflate(context, R.layout.item_question_sorting, this)
        answerSortingTextView.text = choice.body
        val spinner = findViewById<Spinner>(R.id.answerSortingSpinner)
        // Position 0 is "-", so each later position equals its label: number 3 gives "-", "1",
        // "2", "3".
        val indexes = arrayListOf("-")

        for (i in 1..number) {
            indexes.add("" + i)
        }

        val adapter = ArrayAdapter(context, android.R.layout.simple_list_item_1, indexes)
        spinner.adapter = adapter
        spinner.setSelection(selected)
        spinner.isEnabled = !ProfilePermissions.isDeleted

        if (ProfilePermissions.isEditable) {
            spinner.hide()
            answerSortingIndexTextView.show()
            answerSortingIndexTextView.text = selected.toString()
        }
    }

    fun getSelectedIndex() = answerSortingSpinner.selectedItemPosition
}
