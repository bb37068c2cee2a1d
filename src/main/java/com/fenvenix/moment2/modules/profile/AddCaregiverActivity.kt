/*
 * Collects a new caregiver's details for one family and sends them to the server as a create
 * request. The family id comes in through the intent built by createIntent. Text watchers and the
 * type bottom sheet re-check the form so the save button is enabled only while name, last name,
 * email and a type are filled in. Saving validates the fields, shows a loading dialog and enqueues
 * the request. On success, closing the success dialog broadcasts the returned caregiver locally,
 * sets RESULT_OK and finishes. Back presses ask for confirmation while any field holds text.
 */
package com.fenvenix.moment2.modules.profile

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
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
import com.fenvenix.moment2.core.BaseActivity
import com.fenvenix.moment2.customviews.CustomButton
import com.fenvenix.moment2.datatypes.AlertDialogStatus
import com.fenvenix.moment2.datatypes.Caregiver
import com.fenvenix.moment2.datatypes.requestclasses.CreateCaregiverRequest
import com.fenvenix.moment2.network.ApiClient
import com.fenvenix.moment2.utils.DialogListener
import com.fenvenix.moment2.utils.DismissListener
import com.fenvenix.moment2.utils.TextWatcherCallbacks
import com.fenvenix.moment2.utils.hasText
import com.fenvenix.moment2.utils.isEmptyString
import com.fenvenix.moment2.utils.isNotNullOrEmpty
import com.fenvenix.moment2.utils.isTextViewEmpty
import com.fenvenix.moment2.utils.isValidEmail
import com.fenvenix.moment2.utils.showAlertDialog
import com.fenvenix.moment2.utils.showInfoDialog

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class AddCaregiverActivity : BaseActivity() {

    companion object {

        /**
         * Puts the id under the "familyId" key, which onCreate reads back, so the two key strings
         * must stay identical.
         */
        fun createIntent(context: Context, familyId: Int): Intent {
            val intent = Intent(context, AddCaregiverActivity::class.java)
            intent.putExtra("familyId", familyId)
            return intent
        }

    }

    @BindView(R.id.addcaregiver_edittext_name)
    lateinit var nameEditText: EditText

    @BindView(R.id.addcaregiver_edittext_lastname)
    lateinit var lastNameEditText: EditText

    @BindView(R.id.addcaregiver_edittext_email)
    lateinit var emailEditText: EditText

    @BindView(R.id.addcaregiver_edittext_mobilephone)
    lateinit var mobilePhoneEditText: EditText

    @BindView(R.id.addcaregiver_edittext_role)
    lateinit var roleEditText: EditText

    @BindView(R.id.addcaregiver_textview_type)
    lateinit var typeTextView: TextView

    @BindView(R.id.addcaregiver_button_save)
    lateinit var saveButton: CustomButton

    /**
     * Stays -1 when the launching intent carries no "familyId" extra, and is then sent unchanged
     * in the request.
     */
    private var familyId: Int = -1

    /**
     * Deferred until the first broadcast, by which point the activity is attached to its context
     * and getInstance can reach the application context.
     */
    private val broadcastManager by lazy { LocalBroadcastManager.getInstance(this) }
    /**
     * One intent object is reused, so each broadcast overwrites its "caregiver" extra; receivers
     * must register for the "caregiverAdded" action.
     */
    private val caregiverAddedIntent by lazy { Intent("caregiverAdded") }

    /**
     * Shared by all five edit texts; the type text view is not watched, so showTypeOptions calls
     * updateSaveButton itself.
     */
    private val textWatcher = object : TextWatcherCallbacks {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            updateSaveButton()
        }
    }

    /**
     * Both branches dismiss the loading dialog first; only a successful response closes the
     * screen, while errors leave the form filled in for another try.
     */
    private val createCallback = object: Callback<Caregiver> {
        override fun onResponse(call: Call<Caregiver>?, response: Response<Caregiver>) {
            dismissLoadingDialog()
            if (response.isSuccessful) {

                showInfoDialog(this@AddCaregiverActivity, getString(R.string.alert_add_caregiver_success), AlertDialogStatus.SUCCESS, object : DismissListener {
                    override fun onDismiss() {
                        // A successful response may still have a null body; then nothing is
                        // broadcast, but the result is still RESULT_OK.
                        val caregiver = response.body()
                        caregiver?.let { broadcastCaregiver(it) }

                        val returnIntent = Intent()
                        setResult(Activity.RESULT_OK, returnIntent)
                        finish()
                    }
                })

            } else {
                showInfoDialog(this@AddCaregiverActivity, getString(R.string.alert_could_not_add_caregiver), AlertDialogStatus.ERROR, object : DismissListener {
                    override fun onDismiss() {}
                })
            }
            
        }

        // Network errors and responses that cannot be converted end here and show the same error
        // dialog as an unsuccessful status code.
        override fun onFailure(call: Call<Caregiver>?, t: Throwable?) {
            dismissLoadingDialog()
            showInfoDialog(this@AddCaregiverActivity, getString(R.string.alert_could_not_add_caregiver), AlertDialogStatus.ERROR, object : DismissListener {
                override fun onDismiss() {}
            })
        }
    }

    // Maps the displayed caregiver type to the value sent to the server
    private val caregiverTypeValue: String? get() = if (isEmptyString(typeTextView.text.toString())) null else if (typeTextView.text.toString() == getString(R.string.primary_caregiver)) "primary_caregiver" else "secondary_caregiver"
    /**
     * Turns an empty field into null, so the optional mobile phone and role are sent as null
     * instead of an empty string.
     */
    private fun EditText.getTextOrNull(): String? {
        val text = this.text
        return if (text.isNullOrEmpty()) null else text.toString()
    }

    // True unless every field is still empty
    private val hasUnsavedChanges: Boolean get() = !(nameEditText.isTextViewEmpty() && lastNameEditText.isTextViewEmpty() && emailEditText.isTextViewEmpty() && mobilePhoneEditText.isTextViewEmpty() && roleEditText.isTextViewEmpty() && typeTextView.isTextViewEmpty())

    /**
     * Expects onSave to have already checked the required values; the keyboard is hidden while the
     * loading dialog covers the form.
     */
    private fun submitCaregiver(name: String, lastName: String, email: String, mobilePhone: String?, role: String?, type: String) {
        this.showLoadingDialog()
        this.hideKeyboard(nameEditText)
        val caregiverRequest = CreateCaregiverRequest(this.familyId, name, lastName, email, mobilePhone, role, type)
        ApiClient.apiService.createCaregiver(caregiverRequest).enqueue(createCallback)
    }

    private fun broadcastCaregiver(caregiver: Caregiver) {
        caregiverAddedIntent.putExtra("caregiver", caregiver)
        broadcastManager.sendBroadcast(caregiverAddedIntent)
    }

    /**
     * Checks only that fields are non-empty, not the email format. For example, name "A", last
     * name "B", email "x" and a chosen type enable the button, but onSave then rejects the email.
     */
    private fun updateSaveButton() {
        val nameIsNotEmpty = nameEditText.text.toString().length > 0
        val lastIsNotEmpty = lastNameEditText.text.toString().length > 0
        val emailIsNotEmpty = emailEditText.text.toString().length > 0
        val isFormValid = nameIsNotEmpty && lastIsNotEmpty && emailIsNotEmpty && caregiverTypeValue != null
        saveButton.setIsEnabled(isFormValid)
    }

    private fun addTextWatchers(editTextList: List<EditText>) {
        for (editText in editTextList) {
            editText.addTextChangedListener(textWatcher)
        }
    }

    /**
     * hasUnsavedChanges also looks at the type text view, so choosing only a type still triggers
     * the prompt. onConfirm keeps the user on the form, and onCancel finishes without saving.
     */
    override fun onBackPressed() {
        if (this.hasUnsavedChanges) {
            showAlertDialog(this, getString(R.string.alert_unsaved_changes), object : DialogListener {
                override fun onConfirm() {
                }

                override fun onCancel() {
                    finish()
                }

            }, null, false, getString(R.string.go_back), getString(R.string.discard_changes), false, false)
        } else {
            super.onBackPressed()
        }
    }

    /**
     * ButterKnife.bind must run before any bound view is touched. The button starts disabled
     * because every field is empty at this point.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_caregiver)
        setToolbarTitle("Create Caregiver")
        ButterKnife.bind(this)

        this.familyId = intent.getIntExtra("familyId", -1)

        saveButton.setIsEnabled(false)

        addTextWatchers(listOf(nameEditText, lastNameEditText, emailEditText, mobilePhoneEditText, roleEditText))
    }

    /**
     * The checks run in order and only the first failure is shown on the button. For example, name
     * "Ann" with an empty last name shows the last-name error, and the email is not checked.
     */
    @OnClick(R.id.addcaregiver_button_save)
    fun onSave() {

        val name = nameEditText.getTextOrNull()
        val lastName = lastNameEditText.getTextOrNull()
        val email = emailEditText.getTextOrNull()
        val mobilePhone = mobilePhoneEditText.getTextOrNull()
        val role = roleEditText.getTextOrNull()
        val type = caregiverTypeValue

        if (!name.hasText()) {
            saveButton.showError(getString(R.string.error_enter_first_name))
        } else if (!lastName.isNotNullOrEmpty()) {
            saveButton.showError(getString(R.string.error_enter_last_name))
        } else if (!email.isValidEmail()) {
            saveButton.showError(getString(R.string.error_enter_valid_email))
        } else if (isEmptyString(type)) {
            saveButton.showError(getString(R.string.error_enter_valid_role))
        } else {
            // These null checks repeat what was already validated so Kotlin can smart-cast the
            // values to the non-null parameters of submitCaregiver.
            if (name != null && lastName != null && email != null && type != null) submitCaregiver(name, lastName, email, mobilePhone, role, type)
        }

    }

    /**
     * Each choice writes a display string into typeTextView. caregiverTypeValue maps that string
     * back to "primary_caregiver" or "secondary_caregiver" by comparing it with the primary string
     * resource. The button state is then refreshed, because the text view has no watcher.
     */
    @OnClick(R.id.addcaregiver_textview_type)
    fun showTypeOptions() {

        val content = this.baseContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater

        val view = content.inflate(R.layout.menu_caregiver_type, null)

        val dialog = BottomSheetDialog(this)
        dialog.setContentView(view)

        val primaryTappableView = view.findViewById<View>(R.id.caregivertypemenu_primary)

        primaryTappableView.setOnClickListener {
            typeTextView.text = getString(R.string.primary_caregiver)
            updateSaveButton()
            dialog.dismiss()
        }

        val secondaryTappableView = view.findViewById<View>(R.id.caregivertypemenu_secondary)

        secondaryTappableView.setOnClickListener {
            typeTextView.text = getString(R.string.secondary_caregiver)
            updateSaveButton()
            dialog.dismiss()
        }

        dialog.show()

    }


}
