/*
 * Lets the user edit a student who arrives in an Intent extra: first and last name, gender,
 * birthday, profile photo and class memberships. Editable fields raise changed flags, which decide
 * what Save sends and whether back-press asks about unsaved edits. Save, photo upload, class drop
 * and student delete each run their own network call behind a loading dialog. Results are
 * broadcast locally through one reused "studentUpdated" or "studentDeleted" Intent. Launch through
 * createIntent so that onCreate can read the student back.
 */
package com.fenvenix.moment2.modules.profile

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import butterknife.BindView
import butterknife.ButterKnife
import butterknife.OnClick
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.fenvenix.moment2.R
import com.fenvenix.moment2.core.BaseActivity
import com.fenvenix.moment2.customviews.CustomButton
import com.fenvenix.moment2.customviews.ProfileImageView
import com.fenvenix.moment2.datatypes.Gender
import com.fenvenix.moment2.datatypes.Membership
import com.fenvenix.moment2.datatypes.Roster
import com.fenvenix.moment2.datatypes.Student
import com.fenvenix.moment2.network.ApiClient
import com.fenvenix.moment2.utils.DatePickerFragment
import com.fenvenix.moment2.utils.DialogListener
import com.fenvenix.moment2.utils.encodeBitmapToBase64
import com.fenvenix.moment2.utils.formatDateString
import com.fenvenix.moment2.utils.hide
import com.fenvenix.moment2.utils.showAlertDialog
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class EditStudentActivity : BaseActivity(), DatePickerFragment.DateSelectedListener {
    /**
     * ButterKnife.bind in onCreate fills these views, so none of them may be touched before
     * setContentView and that bind call have run.
     */
    @BindView(R.id.editstudent_edittext_name)
    lateinit var nameEditText: EditText
    @BindView(R.id.editstudent_edittext_lastname)
    lateinit var lastNameEditText: EditText
    @BindView(R.id.editstudent_textview_gender)
    lateinit var genderTextView: TextView
    @BindView(R.id.editstudent_textview_birthday)
    lateinit var birthdayTextView: TextView
    @BindView(R.id.editstudent_textview_classes)
    lateinit var classesHeaderTextView: View
    @BindView(R.id.editstudent_layout_classes)
    lateinit var classesLayout: LinearLayout
    /**
     * Lazy, so the manager is fetched only after the activity exists as a context.
     */
    private val broadcastManager: LocalBroadcastManager by lazy {
        LocalBroadcastManager.getInstance(this)
    }
    @BindView(R.id.editstudent_imageview_profile)
    lateinit var profileImageView: ProfileImageView
    @BindView(R.id.editstudent_button_save)
    lateinit var saveButton: CustomButton
    @BindView(R.id.editstudent_divider_name)
    lateinit var nameDivider: View
    @BindView(R.id.editstudent_divider_lastname)
    lateinit var lastNameDivider: View

    /**
     * Each lazy delegate calls its provider once. Every broadcast therefore reuses the same Intent
     * instance, and putExtra overwrites its extra each time.
     */
    private val deletedIntent: Intent by lazy(DeletedIntentProvider)
    private val updatedIntent: Intent by lazy(UpdatedIntentProvider)
    /**
     * Comes from the launching Intent. When the extra is missing it stays null and the form is
     * never populated.
     */
    internal var student: Student? = null
    /**
     * These flags feed hasUnsavedChanges. The two name flags also decide whether each name is
     * included on save.
     */
    private var nameChanged = false
    private var lastNameChanged = false
    private var genderChanged = false
    private var birthdayChanged = false
    private var pictureChanged = false
    private var classesChanged = false
    /**
     * Holds the date string that the picker hands to onDateSelected, and is sent only while
     * birthdayChanged is true.
     */
    private var birthDateIso: String? = null
    /**
     * Taken from student.memberships in onCreate. It drives the class rows and shrinks as
     * memberships are dropped.
     */
    private var memberships: ArrayList<Membership>? = null

    /**
     * On success the deletion is broadcast, RESULT_OK is set and the screen closes. A network
     * failure dismisses the loading dialog and shows the error in a toast.
     */
    private val deleteCallback: Callback<Any> = object : Callback<Any> {

        override fun onResponse(call: Call<Any>, response: Response<Any>) {
            dismissLoadingDialog()
            // A response that is not successful only dismisses the dialog, so the screen stays
            // open and no message appears.
            if (response.isSuccessful) {
                // The id cannot be null here, because deleteStudent enqueues this call only inside
                // student?.id?.let.
                notifyStudentDeleted(student?.id!!)
                val intent = Intent()
                setResult(Activity.RESULT_OK, intent)
                finish()
            }
        }

        override fun onFailure(call: Call<Any>, throwable: Throwable) {
            dismissLoadingDialog()
            Toast.makeText(
                this@EditStudentActivity,
                throwable.localizedMessage ?: throwable.toString(),
                Toast.LENGTH_SHORT
            )
                .show()
        }
    }

    /**
     * Both name fields share this listener. Gaining or losing focus marks that field as changed,
     * even when nothing was typed, and highlights its divider while it has focus.
     */
    private val focusListener: View.OnFocusChangeListener = object : View.OnFocusChangeListener {
        override fun onFocusChange(view: View, hasFocus: Boolean) {
            if (view == nameEditText) {
                nameChanged = true
                nameDivider.isSelected = hasFocus
            } else if (view == lastNameEditText) {
                lastNameChanged = true
                lastNameDivider.isSelected = hasFocus
            }
        }
    }

    /**
     * On success it broadcasts the returned student, if a body came back, and closes the screen.
     * An error response shows the save error and resets the form to the original student, which
     * discards the user's edits. A network failure only shows the error and leaves the edits in
     * place.
     */
    private val saveCallback: Callback<Student> =
        object : Callback<Student> {
            override fun onResponse(call: Call<Student>, response: Response<Student>) {
                if (response.isSuccessful) {
                    val responseStudent = response.body()
                    if (responseStudent != null) {
                        notifyStudentUpdated(responseStudent)
                    }
                    hideKeyboard(nameEditText)
                    finish()
                } else {
                    saveButton.showError(getString(R.string.could_not_save))
                    if (student != null) {
                        populateFields(student!!)
                    }
                }
                dismissLoadingDialog()
            }

            override fun onFailure(call: Call<Student>, throwable: Throwable) {
                dismissLoadingDialog()
                saveButton.showError(getString(R.string.could_not_save))
            }
        }

    /**
     * Adds one row per membership that has a roster and skips the rest. A null or empty list adds
     * nothing.
     */
    private fun addClassViews(memberships: List<Membership>?) {
        if (memberships != null && memberships.isNotEmpty()) {
            for (item in memberships) {
                if (item.roster != null) {
                    addClassItem(item.roster!!, item)
                }
            }
        }
    }

    /**
     * Runs after the user confirms in DropConfirmListener. On success it removes the membership
     * from the student and broadcasts the student, removes the row tagged with the membership id,
     * and removes the classes header once no memberships remain. Error responses and failures
     * leave the UI as it was and toast the roster name.
     */
    internal fun dropMembership(membership: Membership) {
        showLoadingDialog()
        // Copies the field into a local so the callback works with a stable reference that can be
        // smart-cast.
        val memberships = memberships
        ApiClient.apiService.deleteMembership(membership.id).enqueue(object : Callback<Any> {
            override fun onResponse(
                call: Call<Any>,
                response: Response<Any>
            ) {
                dismissLoadingDialog()
                if (response.isSuccessful) {
                    val localStudent = student
                    if (localStudent != null) {
                        (student?.memberships as ArrayList<Membership>).remove(membership)
                        notifyStudentUpdated(localStudent)
                    }
                    if (memberships != null) {
                        memberships.remove(membership)
                        // The row is found by the tag that addClassItem sets, so the tag and the
                        // membership id must stay the same value.
                        classesLayout.removeView(
                            classesLayout.findViewWithTag(membership.id)
                        )
                        // For example, dropping the only remaining membership brings the size to
                        // 0, so the header view is removed as well.
                        if (memberships.size == 0) {
                            classesLayout.removeView(
                                findViewById(R.id.editstudent_textview_classes)
                            )
                        }
                    }
                    Toast.makeText(
                        this@EditStudentActivity,
                        String.format(
                            getString(R.string.membership_unenrolled),
                            student?.firstName,
                            membership.roster?.name
                        ),
                        Toast.LENGTH_SHORT
                    )
                        .show()
                } else {
                    Toast.makeText(
                        this@EditStudentActivity,
                        String.format(
                            getString(R.string.membership_not_dropped),
                            membership.roster?.name
                        ),
                        Toast.LENGTH_SHORT
                    )
                        .show()
                }
            }

            override fun onFailure(call: Call<Any>, throwable: Throwable) {
                dismissLoadingDialog()
                Toast.makeText(
                    this@EditStudentActivity,
                    String.format(getString(R.string.membership_not_dropped), membership.roster?.name),
                    Toast.LENGTH_SHORT
                )
                    .show()
            }
        })
    }

    /**
     * Returns the picked date only if the picker was used. An untouched birthday is sent as null.
     */
    private fun pendingBirthDate(): String? {
        return if (birthdayChanged) birthDateIso else null
    }

    /**
     * Maps the displayed name back to an abbreviation whether or not genderChanged is set. Text
     * that Gender.fromName does not recognise gives null.
     */
    private fun pendingGenderAbbr(): String? {
        val textValue = genderTextView.text.toString()
        val location = Gender.fromName(textValue)
        return location?.abbr
    }

    /**
     * Null unless the field's focus changed, so an untouched last name is left out of the update.
     */
    private fun pendingLastName(): String? {
        return if (lastNameChanged) lastNameEditText.text.toString() else null
    }

    /**
     * Null unless the field's focus changed, so an untouched first name is left out of the update.
     */
    private fun pendingFirstName(): String? {
        return if (nameChanged) nameEditText.text.toString() else null
    }

    /**
     * Decides whether back-press shows the discard prompt.
     */
    private fun hasUnsavedChanges(): Boolean {
        return nameChanged || lastNameChanged || genderChanged || birthdayChanged || pictureChanged || classesChanged
    }

    /**
     * Inflates one row with the roster image, the roster name and the school name; the school line
     * is hidden when the roster has no school. The row is tagged with the membership id so
     * dropMembership can find it, and its delete icon starts the drop confirmation.
     */
    private fun addClassItem(roster: Roster, membership: Membership) {
        val viewClass =
            View.inflate(this, R.layout.item_class_delete, null)
        val profileImageClass =
            viewClass.findViewById<ProfileImageView>(R.id.class_imageview_profile)
        profileImageClass.bind(roster)
        val className = viewClass.findViewById<TextView>(R.id.class_textview_rostername)
        className.text = roster.name
        val schoolNameTextView =
            viewClass.findViewById<TextView>(R.id.class_textview_schoolname)
        if (roster.school != null) {
            schoolNameTextView.text = roster.school?.name
        } else {
            hide(schoolNameTextView)
        }
        viewClass.tag = membership.id
        val iconDelete = viewClass.findViewById<View>(R.id.class_imageview_delete)
        iconDelete.setOnClickListener(DropClickListener(this, roster, viewClass, membership))
        classesLayout.addView(viewClass)
    }

    /**
     * Fills the form from a student. It also restores the original values after a rejected save,
     * and it leaves the changed flags as they are.
     */
    private fun populateFields(student: Student) {
        nameEditText.setText(student.firstName)
        lastNameEditText.setText(student.lastName)
        val birthdayText = formatDateString(student.birthDate)
        birthdayTextView.text = birthdayText
        val gender = Gender.fromAbbr(student.gender)
        val genderName = gender?.fullName
        genderTextView.text = genderName
        profileImageView.bind(student)
    }

    /**
     * Replaces the studentId extra on the shared Intent before each local broadcast.
     */
    private fun notifyStudentDeleted(studentId: Int) {
        deletedIntent.putExtra("studentId", studentId)
        broadcastManager.sendBroadcast(deletedIntent)
    }

    /**
     * Replaces the parcelable "student" extra on the shared Intent before each broadcast.
     */
    private fun notifyStudentUpdated(student: Student) {
        updatedIntent.putExtra("student", student)
        broadcastManager.sendBroadcast(updatedIntent)
    }

    /**
     * Takes the id from the activity's original student rather than from the argument, because the
     * payload from saveStudent carries only the edited fields. A null argument sends nothing.
     */
    private fun sendStudentUpdate(student: Student?) {
        if (student != null) {
            hideKeyboard(saveButton)
            showLoadingDialog()
            val studentId = this.student?.id
            ApiClient.apiService.updateStudent(studentId!!, student).enqueue(saveCallback)
        }
    }

    /**
     * Uploads only the first picked image, straight away and separately from Save. It is sent as a
     * Base64 update whose first three constructor fields are null. The returned student refreshes
     * the profile image and is broadcast.
     */
    override fun onImagesPicked(imageUris: ArrayList<Uri>) {
        super.onImagesPicked(imageUris)
        if (imageUris.isNotEmpty()) {
            val bitmap = MediaStore.Images.Media.getBitmap(contentResolver, imageUris[0])
            val profilePhotoBase64Encoded = encodeBitmapToBase64(bitmap)
            // When encoding gives null, nothing is uploaded and no dialog is shown.
            if (profilePhotoBase64Encoded != null) {
                showLoadingDialog()
                ApiClient.apiService.updateStudent(
                    this.student?.id!!,
                    Student(null, null, null, profilePhotoBase64Encoded)
                ).enqueue(object : Callback<Student> {
                    override fun onResponse(call: Call<Student>, response: Response<Student>) {
                        dismissLoadingDialog()
                        val responseStudent = response.body()
                        if (response.isSuccessful) {
                            if (responseStudent != null) {
                                profileImageView.bind(responseStudent)
                                notifyStudentUpdated(responseStudent)
                            }
                        } else {
                            saveButton.showError(getString(R.string.could_not_save))
                        }
                    }

                    // Reuses the save failure path, which dismisses the dialog and shows the save
                    // error on the button.
                    override fun onFailure(call: Call<Student>, throwable: Throwable) =
                        saveCallback.onFailure(call, throwable)
                })
            }
        }
    }

    @OnClick(R.id.editstudent_imageview_profile)
    fun changeProfilePicture() {
        showImagePicker()
    }

    /**
     * Does nothing when there is no student or no id. Otherwise it asks for confirmation, and only
     * on confirm enqueues the delete that deleteCallback handles.
     */
    @OnClick(R.id.editstudent_textview_deletestudent)
    fun deleteStudent() {
        student?.id?.let { studentId ->
            val message = getString(R.string.are_you_sure_to_delete_this_student)
            showAlertDialog(
                this,
                message,
                object : DialogListener {
                    override fun onConfirm() {
                        ApiClient.apiService.deleteFamilyMember(studentId)
                            .enqueue(deleteCallback)
                    }
                }
            )
        }
    }

    /**
     * If the field was not already focused, focusing it marks the last name as changed through
     * focusListener.
     */
    @OnClick(R.id.editstudent_imageview_lastnameedit)
    fun lastNameEdit() {
        lastNameEditText.requestFocus()
        toggleKeyboard()
    }

    /**
     * If the field was not already focused, focusing it marks the first name as changed through
     * focusListener.
     */
    @OnClick(R.id.editstudent_imageview_nameedit)
    fun nameEdit() {
        nameEditText.requestFocus()
        toggleKeyboard()
    }

    /**
     * When there are unsaved changes, the positive button (onConfirm) does nothing and keeps the
     * screen open. The negative button (onCancel) closes the screen without saving. With no
     * changes, the default back handling runs.
     */
    override fun onBackPressed() {
        if (hasUnsavedChanges()) {
            showAlertDialog(
                this,
                getString(R.string.alert_unsaved_changes),
                object : DialogListener {
                    override fun onCancel() {
                        finish()
                    }

                    override fun onConfirm() {
                    }
                },
                positiveText = getString(R.string.go_back),
                negativeText = getString(R.string.discard_changes)
            )
        } else {
            super.onBackPressed()
            hideKeyboard(nameEditText)
        }
    }

    @Override
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_edit_student)
        ButterKnife.bind(this)
        // A missing extra leaves student null. Nothing is tracked or populated, but the focus
        // listeners below are still attached.
        student = intent.getParcelableExtra(EXTRA_STUDENT)
        if (student != null) {
            trackScreen("Edit Student", mapOf("student id" to student!!.id))
            memberships = student!!.memberships
            // An absent or empty membership list hides the classes header instead of adding rows.
            if (memberships != null && !memberships!!.isEmpty()) {
                addClassViews(memberships)
            } else {
                hide(classesHeaderTextView)
            }
            populateFields(student!!)
        }
        nameEditText.onFocusChangeListener = focusListener
        lastNameEditText.onFocusChangeListener = focusListener
    }

    /**
     * Builds a partial Student in which each unchanged field stays null. For example, after
     * editing only the last name, with a recognised gender shown, the request carries lastName and
     * the gender abbreviation, with firstName and birthDate null.
     */
    @OnClick(R.id.editstudent_button_save)
    fun saveStudent() {
        val firstName = pendingFirstName()
        val lastName = pendingLastName()
        val birthDate = pendingBirthDate()
        val gender = pendingGenderAbbr()
        val student =
            Student(
                firstName = firstName,
                lastName = lastName,
                birthDate = birthDate,
                gender = gender
            )
        sendStudentUpdate(student)
    }

    @OnClick(R.id.editstudent_textview_birthday, R.id.editstudent_view_birthday)
    fun showDatePicker() {
        // This activity implements DatePickerFragment.DateSelectedListener, and its onDateSelected
        // records the chosen date.
        val newFragment = DatePickerFragment.newInstance(1999)
        newFragment.show(supportFragmentManager, "datePicker")
    }

    /**
     * Each option writes a localized gender name that pendingGenderAbbr later maps back through
     * Gender.fromName. If fromName does not recognise that string, no gender is sent.
     */
    @OnClick(R.id.editstudent_textview_gender, R.id.editstudent_view_gender)
    fun showGenderOptions() {
        val inflater =
            baseContext.getSystemService(LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val layout = inflater.inflate(R.layout.menu_gender, null)
        val dialog = BottomSheetDialog(this)
        dialog.setContentView(layout)
        val female = layout.findViewById<View>(R.id.gendermenu_female)
        female.setOnClickListener(
            object : View.OnClickListener {
                override fun onClick(v: View) {
                    genderTextView.text = getString(R.string.female)
                    genderChanged = true
                    dialog.dismiss()
                }
            }
        )
        val male = layout.findViewById<View>(R.id.gendermenu_male)
        male.setOnClickListener(
            object : View.OnClickListener {
                override fun onClick(v: View) {
                    genderTextView.text = getString(R.string.male)
                    genderChanged = true
                    dialog.dismiss()
                }
            }
        )
        val nonbinary = layout.findViewById<View>(R.id.gendermenu_non_binary)
        nonbinary.setOnClickListener(
            object : View.OnClickListener {
                override fun onClick(v: View) {
                    genderTextView.text = getString(R.string.non_binary)
                    genderChanged = true
                    dialog.dismiss()
                }
            }
        )
        dialog.show()
    }

    /**
     * Shows the display string in the view and stores the second string for the request. Only the
     * stored string is sent on save.
     */
    @Override
    override fun onDateSelected(displayDate: String, date: String) {
        birthdayChanged = true
        birthdayTextView.text = displayDate
        birthDateIso = date
    }

    companion object {
        const val EXTRA_STUDENT = "student"

        /**
         * Puts the student under EXTRA_STUDENT, the key that onCreate reads it back from.
         */
        fun createIntent(context: Context, student: Student): Intent {
            val intent = Intent(context, EditStudentActivity::class.java)
            intent.putExtra(EXTRA_STUDENT, student)
            return intent
        }
    }
}
