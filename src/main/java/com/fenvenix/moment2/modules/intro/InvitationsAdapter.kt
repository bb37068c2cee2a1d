/*
 * Shows one row per class invitation and forwards every user action on a row to an
 * InvitationActionListener, which identifies the row by its adapter position. A row stays in a
 * loading state until its invitation is loaded. Then it shows a colored message built from the
 * invitation's school, class and student names, plus a student-picking view. Confirm and decline
 * listeners are set once per holder, while the student view is rebuilt on every bind. Typed
 * student names are kept on the invitation object itself and only reach the listener on confirm or
 * add.
 */
package com.fenvenix.moment2.modules.intro

import android.content.Context
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import butterknife.BindView
import butterknife.ButterKnife

import com.fenvenix.moment2.R
import com.fenvenix.moment2.customviews.InvitationStudentListView
import com.fenvenix.moment2.customviews.StudentActionListener
import com.fenvenix.moment2.datatypes.ClassInvitation
import com.fenvenix.moment2.datatypes.Student

class InvitationsAdapter(
        private val context: Context,
        private val items: List<ClassInvitation>,
        private val listener: InvitationActionListener
) : RecyclerView.Adapter<InvitationsAdapter.ViewHolder>() {

    /**
     * Filled in init from color resources; -1 is only the starting value before that.
     */
    private var lightBlueColor: Int = -1
    private var dustyOrangeColor: Int = -1

    /**
     * Tag used to find and remove the student view that an earlier bind added to a row.
     */
    private val NEW_STUDENT_KEY = "InvitationsFamilyView"

    /**
     * Row callbacks; classIndex is the row's adapter position, and student indexes are null when
     * the student view passes none.
     */
    interface InvitationActionListener {
        fun onConfirmInvitation(index: Int)
        fun onDeclineInvitation(index: Int)
        fun onStudentSelected(classIndex: Int, selectedStudent: Student, studentIndex: Int?)
        fun onNewStudentRequested(classIndex: Int, firstName: String?, lastName: String?)
        fun onStudentInfoUpdated(classIndex: Int, firstName: String?, lastName: String?, studentIndex: Int?)
        fun onAddStudent(classIndex: Int, firstName: String?, lastName: String?)
    }

    init {
        lightBlueColor = ContextCompat.getColor(context, R.color.light_blue)
        dustyOrangeColor = ContextCompat.getColor(context, R.color.dusty_orange)
    }

    // region ViewHolder definition and initialization

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        @BindView(R.id.invitation_textview_information)
        lateinit var informationTextView: TextView
        @BindView(R.id.invitation_textview_confirminvitation)
        lateinit var confirmInvitationTextView: TextView
        @BindView(R.id.invitation_layout_confirm)
        lateinit var confirmView : View
        @BindView(R.id.invitation_layout_decline)
        lateinit var declineView : View
        @BindView(R.id.invitation_progressbar)
        lateinit var progressBar : View
        @BindView(R.id.invitation_layout_families)
        lateinit var familiesLayout : LinearLayout
        @BindView(R.id.invitation_scrollview)
        lateinit var scrollview: ScrollView

        init {
            ButterKnife.bind(this, itemView)
        }

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_invitation, parent, false)
        val holder = ViewHolder(view)

        holder.confirmView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                // A click after the row is removed, when adapterPosition is NO_POSITION, is
                // ignored.
                if (holder.adapterPosition != RecyclerView.NO_POSITION) {
                    // When no existing student is selected, confirming asks for a new student
                    // using the names held by the row's invitation.
                    val item = items[holder.adapterPosition]
                    if (item.selectedStudent != null) {
                        listener.onConfirmInvitation(holder.adapterPosition)
                    } else {
                        listener.onNewStudentRequested(holder.adapterPosition, item.newStudentName, item.newStudentLastName)
                    }
                }
            }
        })

        holder.declineView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                if (holder.adapterPosition != RecyclerView.NO_POSITION) {
                    listener.onDeclineInvitation(holder.adapterPosition)
                }
            }
        })

        return holder
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        bindInvitation(holder, items[position])
    }

    override fun getItemCount(): Int {
        return items.size
    }

    private fun bindInvitation(holder: ViewHolder, item: ClassInvitation) {
        if (item.isLoaded) {
            // Removes the student view left by an earlier bind of this recycled holder before a
            // fresh one is added, so each bind swaps the tagged view instead of stacking another.
            holder.familiesLayout.removeView(holder.familiesLayout.findViewWithTag(NEW_STUDENT_KEY))
            holder.scrollview.visibility = View.VISIBLE
            holder.confirmView.visibility = View.VISIBLE
            holder.progressBar.visibility = View.GONE
            bindMessage(item, holder)
            // The confirm text only changes when the invitation names a student; otherwise the
            // holder keeps whatever text it had before.
            item.notification.data?.manualMembership?.firstName?.let {
                holder.confirmInvitationTextView.text = String.format(context.getString(R.string.confirm_student_invitation), it)
            }
            val view = InvitationStudentListView(context, item)
            view.tag = NEW_STUDENT_KEY
            view.setOnFamilyListListener(object : StudentActionListener {
                override fun onAddStudent() {
                    // The position is read when the callback fires, not at bind time, so it
                    // follows the row's current place in the list.
                    listener.onAddStudent(holder.adapterPosition, item.newStudentName, item.newStudentLastName)
                }

                override fun onStudentInfoUpdated(firstName: String, lastName: String, selectedIndex: Int?) {
                    listener.onStudentInfoUpdated(holder.adapterPosition, firstName, lastName, selectedIndex)
                    // Waits 500 ms, then scrolls the row's scroll view to its bottom so the latest
                    // student details are in view.
                    holder.scrollview.postDelayed(object : Runnable {
                        override fun run() {
                            holder.scrollview.fullScroll(View.FOCUS_DOWN)
                        }
                    }, 500)
                }

                // Edits are only stored here, on the row's invitation. They reach the listener
                // later, through confirm or add.
                override fun onStudentDetailsEdited(firstName: String, lastName: String) {
                    item.newStudentName = firstName
                    item.newStudentLastName = lastName
                }

                override fun onStudentSelected(selectedStudent: Student, selectedIndex: Int?) {
                    listener.onStudentSelected(holder.adapterPosition, selectedStudent, selectedIndex)
                }
            })
            // Index 0 puts the student view above any other children of the families layout.
            holder.familiesLayout.addView(view, 0)
        } else {
            holder.scrollview.visibility = View.GONE
            holder.confirmView.visibility = View.GONE
            holder.progressBar.visibility = View.VISIBLE
        }
    }

    /**
     * Builds the message only when the school, class and student names are all present; otherwise
     * the text view keeps its earlier text. The school name is colored light blue and the class
     * name dusty orange.
     */
    private fun bindMessage(item : ClassInvitation, holder: ViewHolder) {
        val membership = item.notification.data?.manualMembership
        val schoolName = item.notification.data?.manualMembership?.membership?.roster?.school?.name
        val className = item.notification.data?.manualMembership?.membership?.roster?.name
        val studentName = membership?.firstName
        if (schoolName != null && className != null && studentName != null) {
            val message = String.format(context.getString(R.string.class_invitation_message), studentName, className, schoolName)

            val invitationSpan = SpannableString(message)
            // indexOf finds the first occurrence, so if the message were "Ann joins Art at Oak",
            // Oak would span 17 to 20 and Art 10 to 13; a name that also appears earlier in the
            // text colors that earlier copy.
            val start = invitationSpan.indexOf(schoolName)
            invitationSpan.setSpan(ForegroundColorSpan(lightBlueColor), start, start + schoolName.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            val start2 = invitationSpan.indexOf(className)
            invitationSpan.setSpan(ForegroundColorSpan(dustyOrangeColor), start2, start2 + className.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)

            holder.informationTextView.text = invitationSpan
        }
    }

}
