/*
 * Collects a new student's first name, last name, gender, birthday and optional profile image for
 * one family, then posts them to the API. The two name fields' watchers and the gender and date
 * pickers keep the save button's enabled state current. onSave validates the input and calls
 * createStudent, which enqueues the request. On success, after the user dismisses the info dialog,
 * the returned student is broadcast locally and the activity finishes with RESULT_OK. The family
 * id must arrive as the "familyId" extra, which Launcher.createIntent sets.
 */
package com.fenvenix.moment2.modules.profile

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import butterknife.BindView
import butterknife.ButterKnife
import butterknife.OnClick
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.fenvenix.moment2.R
import com.fenvenix.moment2.ThemeColor
import com.fenvenix.moment2.CircleTransformation
import com.fenvenix.moment2.core.BaseActivity
import com.fenvenix.moment2.customviews.CustomButton
import com.fenvenix.moment2.customviews.ProfileImageView
import com.fenvenix.moment2.datatypes.AlertDialogStatus
import com.fenvenix.moment2.datatypes.Gender
import com.fenvenix.moment2.datatypes.Student
import com.fenvenix.moment2.datatypes.requestclasses.CreateStudentRequest
import com.fenvenix.moment2.network.ApiClient
import com.fenvenix.moment2.utils.DatePickerFragment
import com.fenvenix.moment2.utils.DialogListener
import com.fenvenix.moment2.utils.DismissListener
import com.fenvenix.moment2.utils.TextWatcherCallbacks
import com.fenvenix.moment2.utils.encodeBitmapToBase64
import com.fenvenix.moment2.utils.hasText
import com.fenvenix.moment2.utils.hide
import com.fenvenix.moment2.utils.isEmptyString
import com.fenvenix.moment2.utils.isTextViewEmpty
import com.fenvenix.moment2.utils.show
import com.fenvenix.moment2.utils.getTheme
import com.fenvenix.moment2.utils.showAlertDialog
import com.fenvenix.moment2.utils.showInfoDialog
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class AddStudentActivity : BaseActivity(), DatePickerFragment.DateSelectedListener {

    @BindView(R.id.addstudent_button_save) lateinit var saveButton: CustomButton
    @BindView(R.id.addstudent_edittext_name) lateinit var nameEditText: EditText
    @BindView(R.id.addstudent_imageview_profile) lateinit var profileImageView: ProfileImageView
    @BindView(R.id.addstudent_edittext_lastname) lateinit var lastNameEditText: EditText
    @BindView(R.id.addstudent_textview_gender) lateinit var genderTextView: TextView
    @BindView(R.id.addstudent_layout_profileimage) lateinit var profileImageLayout: View
    @BindView(R.id.addstudent_textview_birthday) lateinit var birthdayTextView: TextView
    @BindView(R.id.addstudent_layout_addprofileimage) lateinit var addProfileImageLayout: View

    /**
     * Stays -1 when the launching intent has no "familyId" extra, and is sent unchanged in the
     * request.
     */
    private var familyId = -1
    /**
     * Holds the date string the picker hands back for the request, separate from the display text
     * shown in birthdayTextView; onSave checks this value, not the text view.
     */
    private var birthDate: String? = null
    /**
     * Stays null until an image is picked and is passed as-is in the request, so the image is
     * optional.
     */
    private var profileImageBase64: String? = null

    private val broadcastManager: LocalBroadcastManager by lazy { LocalBroadcastManager.getInstance(this) }
    /**
     * A single instance with action "studentAdded" is reused, so each broadcast overwrites its
     * "student" extra.
     */
    private val resultIntent by lazy { Intent("studentAdded") }

    /**
     * Only the two EditTexts get this watcher; the gender and birthday handlers call
     * updateSaveButtonState themselves after setting their text.
     */
    private val textWatcher = object : TextWatcherCallbacks {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            updateSaveButtonState()
        }
    }

    /**
     * Maps the displayed, localized gender text back through Gender.fromName; when that yields
     * null, the request carries a null gender.
     */
    private val genderAbbr: String?
        get() {
            val gender = Gender.fromName(genderTextView.text.toString())
            return gender?.abbr
        }

    // True unless every field and the profile image are still empty
    private fun isFormUnsaved(): Boolean {
        return !(nameEditText.isTextViewEmpty() &&
                lastNameEditText.isTextViewEmpty() &&
                genderTextView.isTextViewEmpty() &&
                birthdayTextView.isTextViewEmpty() &&
                isEmptyString(profileImageBase64))
    }

    /**
     * The button is enabled only when all four views hold non-empty text. A whitespace-only name
     * still enables it, and onSave then rejects it through hasText.
     */
    private fun updateSaveButtonState() {
        val nameIsSet = nameEditText.text.toString().isNotEmpty()
        val lastNameIsSet = lastNameEditText.text.toString().isNotEmpty()
        val genderIsSet = genderTextView.text.toString().isNotEmpty()
        val birthdayIsSet = birthdayTextView.text.toString().isNotEmpty()
        val isEnabled = nameIsSet && lastNameIsSet && genderIsSet && birthdayIsSet
        saveButton.setIsEnabled(isEnabled)
    }

    /**
     * Shows the loading dialog before enqueueing; every callback path dismisses it first.
     */
    private fun createStudent(
        firstName: String, lastName: String, gender: String?, birthDate: String
    ) {
        showLoadingDialog()
        ApiClient.apiService.createStudent(
            CreateStudentRequest(familyId, firstName, lastName, gender, birthDate, profileImageBase64)
        ).enqueue(createStudentCallback)
    }

    private val createStudentCallback = object : Callback<Student> {
        override fun onResponse(call: Call<Student>, response: Response<Student>) {
            dismissLoadingDialog()
            // The broadcast and finish wait for the success dialog to be dismissed. A null body
            // skips the broadcast but still finishes with RESULT_OK.
            if (response.isSuccessful) {
                showInfoDialog(this@AddStudentActivity, getString(R.string.alert_add_student_success), AlertDialogStatus.SUCCESS, object :
                    DismissListener {
                    override fun onDismiss() {
                        response.body()?.let { student -> broadcastStudent(student) }
                        setResult(RESULT_OK, Intent())
                        finish()
                    }
                })
            } else {
                // An unsuccessful HTTP status leaves the activity open with the form intact, so
                // the user can save again.
                showInfoDialog(this@AddStudentActivity, getString(R.string.alert_could_not_add_student), AlertDialogStatus.ERROR, object :
                    DismissListener {
                    override fun onDismiss() {}
                })
            }
        }

        // A transport failure is handled like an error status: the same message is shown and the
        // form stays open.
        override fun onFailure(call: Call<Student>, t: Throwable) {
            dismissLoadingDialog()
            showInfoDialog(this@AddStudentActivity, getString(R.string.alert_could_not_add_student), AlertDialogStatus.ERROR, object :
                DismissListener {
                override fun onDismiss() {}
            })
        }
    }

    private fun broadcastStudent(student: Student) {
        resultIntent.putExtra("student", student)
        broadcastManager.sendBroadcast(resultIntent)
    }

    private fun addTextWatchers(textViews: List<EditText>) {
        textViews.forEach { it.addTextChangedListener(textWatcher) }
    }

    /**
     * Only the first URI is used, and its bitmap is loaded synchronously. The full bitmap is
     * Base64-encoded for upload, while only a circle-transformed copy is displayed. The
     * placeholder layout is then swapped for the image layout. An empty list changes nothing.
     */
    override fun onImagesPicked(imageUris: ArrayList<Uri>) {
        super.onImagesPicked(imageUris)
        if (imageUris.isNotEmpty()) {
            val bitmap = MediaStore.Images.Media.getBitmap(contentResolver, imageUris[0])
            profileImageBase64 = encodeBitmapToBase64(bitmap)
            val imageTransformation: CircleTransformation = getTheme(ThemeColor.WHITE)
            profileImageView.setImageBitmap(imageTransformation.transform(bitmap))
            addProfileImageLayout.hide()
            profileImageLayout.show()
        }
    }

    /**
     * Both the placeholder and the shown image open the picker, so picking again replaces the
     * stored Base64 image.
     */
    @OnClick(R.id.addstudent_layout_addprofileimage, R.id.addstudent_layout_profileimage)
    fun changeProfilePicture() {
        pickImages()
    }

    /**
     * With anything entered, the negative "discard changes" button (onCancel) finishes the
     * activity, while the positive "go back" button keeps the user on the form. With nothing
     * entered, back behaves normally.
     */
    override fun onBackPressed() {
        if (isFormUnsaved()) {
            showAlertDialog(this, getString(R.string.alert_unsaved_changes), object : DialogListener {
                override fun onCancel() {
                    finish()
                }

                override fun onConfirm() {}
            }, positiveText = getString(R.string.go_back), negativeText = getString(R.string.discard_changes))
        } else super.onBackPressed()
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_student)
        setupToolbar("Create Student")
        // Binding must happen before saveButton is touched below; the button starts disabled
        // because every field is empty.
        ButterKnife.bind(this)
        familyId = intent.getIntExtra("familyId", -1)
        saveButton.setIsEnabled(false)

        // Only the name fields get the text watcher.
        addTextWatchers(listOf(nameEditText, lastNameEditText))
    }

    @OnClick(R.id.addstudent_button_save)
    fun onSave() {
        var firstName = nameEditText.text.toString()
        var lastName = lastNameEditText.text.toString()
        val gender = genderAbbr
        val birthDate = this.birthDate

        // Checks run in order and stop at the first error: first name, then last name, then
        // birthday. For example, "Ann" and "Lee" with no date picked shows the birthday error.
        // Gender is not checked here, so a null genderAbbr can reach the request.
        when {
            // hasText, not isNotEmpty, so a name that enabled the button can still be rejected
            // here.
            !firstName.hasText() -> saveButton.showError(getString(R.string.error_enter_first_name))
            !lastName.hasText() -> saveButton.showError(getString(R.string.error_enter_last_name))
            birthDate.isNullOrEmpty() -> saveButton.showError(getString(R.string.error_enter_birthday))
            else -> {
                hideKeyboard(saveButton)
                createStudent(firstName, lastName, gender, birthDate)
            }
        }
    }

    @OnClick(R.id.addstudent_textview_birthday)
    fun showDatePicker() {
        val newFragment = DatePickerFragment.newInstance(1999)
        newFragment.show(supportFragmentManager, "datePicker")
    }

    @OnClick(R.id.addstudent_textview_gender)
    fun showGenderOptions() {
        // Inflate from xml
        val inflater = baseContext.getSystemService(LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val menu = inflater.inflate(R.layout.menu_gender, null)

        // Initialise the bottom sheet dialog
        val bottomSheetDialog = BottomSheetDialog(this)
        bottomSheetDialog.setContentView(menu)

        // Hook up click listeners
        val options = menu.findViewById<View>(R.id.gendermenu_female)
        options.setOnClickListener {
            genderTextView.text = getString(R.string.female)
            updateSaveButtonState()
            bottomSheetDialog.dismiss()
        }
        val male = menu.findViewById<View>(R.id.gendermenu_male)
        male.setOnClickListener {
            genderTextView.text = getString(R.string.male)
            updateSaveButtonState()
            bottomSheetDialog.dismiss()
        }

        val other = menu.findViewById<View>(R.id.gendermenu_non_binary)
        other.setOnClickListener {
            genderTextView.text = getString(R.string.non_binary)
            updateSaveButtonState()
            bottomSheetDialog.dismiss()
        }
        bottomSheetDialog.show()
    }

    /**
     * The display form is shown to the user, while the other form is kept for the request. Both
     * are overwritten on each pick.
     */
    override fun onDateSelected(displayDate: String, date: String) {
        birthdayTextView.text = displayDate
        birthDate = date
        updateSaveButtonState()
    }

    companion object Launcher {
        /**
         * Produces the intent whose "familyId" extra onCreate reads.
         */
        fun createIntent(context: Context, familyId: Int): Intent {
            val intent = Intent(context, AddStudentActivity::class.java)
            intent.putExtra("familyId", familyId)
            return intent
        }
    }
}
