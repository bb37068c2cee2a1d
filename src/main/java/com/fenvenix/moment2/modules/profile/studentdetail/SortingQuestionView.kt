/*
 * Shows one ranking question and serves it as an AnswerableItem, with each row holding a rank for
 * its choice. bindQuestion turns the stored answer order into starting ranks. getChoices turns the
 * rows' current ranks back into an ordered id list for isValid and answer. Both depend on row
 * index i matching question.choices[i].
 */
package com.fenvenix.moment2.modules.profile.studentdetail

import android.content.Context
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.fenvenix.moment2.R
import com.fenvenix.moment2.ViewIds
import com.fenvenix.moment2.datatypes.Question
import com.fenvenix.moment2.datatypes.requestclasses.Answer
import com.fenvenix.moment2.modules.profile.ProfilePermissions
import com.fenvenix.moment2.utils.hide
import com.fenvenix.moment2.utils.show

/**
 * One ranking question. There is one SortingQuestionView2 row per choice, in question.choices
 * order.
 */
class SortingQuestionView(context: Context, question: Question) : LinearLayout(context), AnswerableItem {
    private lateinit var question: Question
    private var viewCache: HashMap<Int, View>? = null

    init {
        inflate(context, R.layout.item_question_sorting_group, this)
        this.question = question
        this.tag = question.id
        bindQuestion()
    }

    // Ids of the choices picked in the sorting rows; a selected index is 1-based
    private fun getChoices(): List<Int> {
        // Pairs of (rank, choice id), collected before ordering.
        val newValues: MutableList<Pair<Int, Int>> = mutableListOf()

        // Rows with selectedIndex 0 are skipped. The result follows rank order.
        for (index in 0 until (findCachedView(ViewIds.sortingGroupLayout) as LinearLayout).childCount) {
            val view: SortingQuestionView2 =
                (findCachedView(ViewIds.sortingGroupLayout) as LinearLayout).getChildAt(index) as SortingQuestionView2
            // For example, choices with ids 7, 9, 4 and row ranks 2, 0, 1 give the pairs (2,7) and
            // (1,4), returned as [4, 7]. Throws NullPointerException if question.choices or a
            // choice id is null.
            if (view.getSelectedIndex() > 0) {
                newValues.add(
                    view.getSelectedIndex() to question.choices?.get(index)?.id!!
                )
            }
        }

        // sortedBy is stable, so rows that share a rank keep their row order.
        return newValues.sortedBy { it.first }.map { it.second }
    }

    /**
     * A required question needs at least one ranked row; the result also drives the error icon.
     */
    override fun isValid(): Boolean =
        (!question.isRequired
                || getChoices().isNotEmpty())
            .also { (findCachedView(ViewIds.questionItem) as QuestionItem).setErrorIconVisibility(it) }

    override fun isApplicable(): Boolean = question.canBeAnswered()

    fun bindQuestion() {
        (findCachedView(ViewIds.questionItem) as QuestionItem).setText(question.formattedBody)
        (findCachedView(ViewIds.questionItem) as QuestionItem).setImmutability(question.isImmutable)

        (findCachedView(ViewIds.sortingGroupLayout) as LinearLayout).removeAllViews()
        // Every row receives the choice count as its upper rank.
        val max = question.choices?.size ?: 0
        val answersList = question.answer?.choices?.map { it.id }

        question.choices?.forEach {
            // The rank is 1 plus the choice's position in the stored answer; indexOf gives -1 for
            // an unlisted choice, which becomes 0. For example, stored [9, 7] ranks id 9 as 1, id
            // 7 as 2 and all other choices as 0.
            val index = answersList?.indexOf(it.id)?.plus(1) ?: 0
            (findCachedView(ViewIds.sortingGroupLayout) as LinearLayout).addView(
                SortingQuestionView2(context, it, max, index)
            )
        }

        if(ProfilePermissions.isEditable) {
            // When isEditable is set and there is no stored ranking, the rows are hidden and the
            // placeholder is shown.
            if (answersList == null || answersList.isEmpty()) {
                show(findCachedView(ViewIds.unansweredTextView) as TextView)
                hide(findCachedView(ViewIds.sortingGroupLayout) as LinearLayout)
            }
        }

        // Appended without clearing, unlike the sorting rows, which are removed first.
        question.attachments?.forEach {
            (findCachedView(ViewIds.attachmentsLayout) as LinearLayout).addView(AttachmentView(context, it))
        }
    }

    /**
     * Choice ids in rank order, as built by getChoices.
     */
    override val answer: Answer get() = Answer(question.id, choices = getChoices())

    fun findCachedView(viewId: Int): View {
        if (viewCache == null) {
            viewCache = hashMapOf()
        }

        return viewCache!!.getOrPut(viewId) { findViewById(viewId) }
    }
}
