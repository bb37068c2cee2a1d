/*
 * Builds a vertical list of student rows for a class invitation, letting the user pick an existing
 * student or type a new student's first and last name. The constructor inflates and binds the
 * layout, then adds one checkbox row per student followed by an "add student" row, or a single
 * info row when there are no students. Rows are tagged with a student id or addStudentTag, and a
 * row click checks only the row whose tag matches. Choices and edits go to the
 * StudentActionListener, which is only set after construction, so nothing set up during
 * construction reaches it.
 */
package com.fenvenix.moment2.customviews

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatCheckBox

import butterknife.BindView
import butterknife.ButterKnife
import butterknife.OnClick
import butterknife.OnTextChanged

import com.fenvenix.moment2.R
import com.fenvenix.moment2.datatypes.ClassInvitation
import com.fenvenix.moment2.datatypes.Student
import com.fenvenix.moment2.utils.getFullName

class InvitationStudentListView(context: Context, classInvitation: ClassInvitation) : LinearLayout(context) {
    /**
     * Every row added by addRow, in insertion order; the click listener walks this list to update
     * every checkbox on each click.
     */
    private val rowViews = ArrayList<View>()
    // Tag of the "add student" row
    private val addStudentTag = -1
    /**
     * If no student's id equals the clicked tag, as for the add row, the typed names and the
     * selected family's id are reported instead of a student.
     */
    private val itemClickListener = View.OnClickListener { view ->
        val tag = view.tag
        rowViews.forEach {
            val isSelected = it.tag as Int == tag
            it.findViewById<AppCompatCheckBox>(R.id.invitationfamily_checkbox).isChecked = isSelected
        }
        // The name fields are shown only when the clicked row carries addStudentTag, and hidden
        // for any student row.
        addStudentView.visibility = if (tag is Int && addStudentTag == tag) View.VISIBLE else View.GONE

        val student = this.classInvitation?.students?.find { it.id == tag }
        if (student != null) {
            familyListListener?.onStudentSelected(student, student.family?.id)
        } else {
            familyListListener?.onStudentInfoUpdated(firstNameEditText.text.toString(),
                    lastNameEditText.text.toString(), this.classInvitation?.selectedFamily?.id)
        }
    }

    @BindView(R.id.invitation_layout_addstudent)
    lateinit var addStudentView: View
    @BindView(R.id.invitation_textview_familyname)
    lateinit var familyNameTextView: TextView
    @BindView(R.id.container)
    lateinit var studentsContainer: LinearLayout
    @BindView(R.id.invitation_row_family)
    lateinit var familyRow: View
    @BindView(R.id.invitation_edittext_name)
    lateinit var firstNameEditText: EditText
    @BindView(R.id.invitation_edittext_lastname)
    lateinit var lastNameEditText: EditText
    /**
     * Declared before the init block, so this null initializer runs first and bindInvitation's
     * assignment is kept; placing init above it would reset the field to null.
     */
    private var classInvitation: ClassInvitation? = null
    private var familyListListener: StudentActionListener? = null

    init {
        bindInvitation(classInvitation)
    }

    private fun bindInvitation(classInvitation: ClassInvitation) {
        // Inflates the layout with attachToRoot true and binds the annotated fields from it; every
        // field use below depends on this running first.
        ButterKnife.bind(this, LayoutInflater.from(context).inflate(R.layout.layout_invitation_student_list, this, true))
        orientation = VERTICAL
        this.classInvitation = classInvitation
        val selectedFamily = classInvitation.selectedFamily
        familyNameTextView.text = selectedFamily?.name
        firstNameEditText.setText(classInvitation.newStudentName)
        lastNameEditText.setText(classInvitation.newStudentLastName)
        // A null or empty student list gives a single STUDENT_INFO row instead of student rows
        // plus the add row.
        if (!classInvitation.students.isNullOrEmpty()) {
            classInvitation.students?.forEach { addRow(it, StudentAction.STUDENT) }
            addRow(action = StudentAction.ADD_STUDENT)
        } else {
            addRow(action = StudentAction.STUDENT_INFO)
        }
    }

    /**
     * A student must be passed for STUDENT, because its id is read with !!; the other actions use
     * the null default.
     */
    private fun addRow(student: Student? = null, action: StudentAction) {
        val rowView = View.inflate(context, R.layout.item_invitation_family, null)
        val studentNameView = rowView.findViewById<TextView>(R.id.invitationfamily_textview_studentname)
        val familyNameView = rowView.findViewById<TextView>(R.id.invitationfamily_textview_familyname)
        val profileImageView = rowView.findViewById<ProfileImageView>(R.id.invitationfamily_imageview_profile)
        val checkBox = rowView.findViewById<AppCompatCheckBox>(R.id.invitationfamily_checkbox)
        var displayFamilyName = true
        var showCheckbox = true

        val fullName = when (action) {
            StudentAction.STUDENT -> {
                profileImageView.bind(student)
                // This tag is what itemClickListener compares against each row and against student
                // ids.
                rowView.tag = student!!.id
                familyNameView.text = student.family?.name
                getFullName(student)
            }
            StudentAction.ADD_STUDENT -> {
                rowView.tag = addStudentTag
                displayFamilyName = false
                profileImageView.setImageResource(R.drawable.ic_student_profilepic)
                rowView.context.getString(R.string.add_student)
            }
            StudentAction.STUDENT_INFO -> {
                showCheckbox = false
                displayFamilyName = false
                addStudentView.visibility = View.VISIBLE
                profileImageView.setImageResource(R.drawable.ic_student_profilepic)
                rowView.context.getString(R.string.student_info)
            }
        }
        studentNameView.text = fullName

        checkBox.visibility = if (showCheckbox) View.VISIBLE else View.GONE
        // Only the add row reacts, and only when it becomes checked; unchecking does nothing.
        checkBox.setOnCheckedChangeListener { buttonView, isChecked ->
            if (isChecked && action == StudentAction.ADD_STUDENT) {
                addStudentView.visibility = View.VISIBLE
                familyListListener?.onStudentInfoUpdated(firstNameEditText.text.toString(),
                        lastNameEditText.text.toString(), classInvitation?.selectedFamily?.id)
            }
        }
        // Set after the listener so an initial check fires it. With a null student, the add row
        // starts checked when the selected student or its id is null, which shows the name fields.
        checkBox.isChecked = classInvitation?.selectedStudent?.id == student?.id

        familyNameView.visibility = if (displayFamilyName) View.VISIBLE else View.GONE
        // Rows without a checkbox get no click listener, so clicking the info row does nothing.
        if (showCheckbox) {
            rowView.setOnClickListener(itemClickListener)
        }
        studentsContainer.addView(rowView)
        rowViews.add(rowView)
    }

    @OnClick(R.id.invitation_row_family)
    fun familyListSelected() {
        familyListListener?.onAddStudent()
    }

    /**
     * Runs on an edit to either field and always reports both current values together.
     */
    @OnTextChanged(R.id.invitation_edittext_name, R.id.invitation_edittext_lastname)
    fun onTextChanged() {
        val firstName = firstNameEditText.text.toString()
        val lastName = lastNameEditText.text.toString()
        familyListListener?.onStudentDetailsEdited(firstName, lastName)
    }

    fun setOnFamilyListListener(listener: StudentActionListener) {
        familyListListener = listener
    }
}
