/*
 * Inflates a section header row and sets the given text on its header text view once, in the
 * constructor; nothing updates it later.
 */
package com.fenvenix.moment2.modules.profile.studentdetail

import android.content.Context
import android.widget.LinearLayout
import android.widget.TextView
import com.fenvenix.moment2.R
import com.fenvenix.moment2.ViewIds

class QuestionHeaderView(
    context: Context,
    header: String
) : LinearLayout(context) {

    init {
        inflate(context, R.layout.item_question_header, this)
        findViewById<TextView>(ViewIds.questionHeaderTextView).text = header
    }
}
