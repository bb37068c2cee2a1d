/*
 * Shows one caregiver passed in through the launch intent and lets the user edit its role and
 * type, and its first and last name when it has no linked profile. It can then send a partial
 * update or a delete request through ApiClient. Focus changes and the type bottom sheet set
 * per-field edited flags, and those flags decide which fields go into the update and whether
 * leaving the screen asks for confirmation. Successful saves and deletes are reported through
 * local broadcasts before the activity finishes. Save and delete expect the caregiver extra to be
 * present, because they read its id with !!.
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
import butterknife.BindView
import butterknife.ButterKnife
import butterknife.OnClick
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.fenvenix.moment2.R
import com.fenvenix.moment2.core.BaseActivity
import com.fenvenix.moment2.customviews.CustomButton
import com.fenvenix.moment2.customviews.ProfileImageView
import com.fenvenix.moment2.datatypes.AlertDialogStatus
import com.fenvenix.moment2.datatypes.Caregiver
import com.fenvenix.moment2.network.ApiClient
import com.fenvenix.moment2.utils.DialogListener
import com.fenvenix.moment2.utils.DismissListener
import com.fenvenix.moment2.utils.capitalizeInitials
import com.fenvenix.moment2.utils.getFullName
import com.fenvenix.moment2.utils.hide
import com.fenvenix.moment2.utils.show
import com.fenvenix.moment2.utils.showAlertDialog
import com.fenvenix.moment2.utils.showInfoDialog
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class EditCaregiverActivity : BaseActivity() {

    @BindView(R.id.editcaregiver_button_save) lateinit var saveButton: CustomButton
    @BindView(R.id.editcaregiver_row_name) lateinit var nameRow: View
    @BindView(R.id.editcaregiver_row_lastname) lateinit var lastNameRow: View
    @BindView(R.id.editaregiver_layout_profileimage) lateinit var profileImageLayout: View
    @BindView(R.id.editcaregiver_textview_initials) lateinit var initialsTextView: TextView
    @BindView(R.id.editcaregiver_edittext_name) lateinit var nameEditText: EditText
    @BindView(R.id.editcaregiver_edittext_lastname) lateinit var lastNameEditText: EditText
    @BindView(R.id.editcaregiver_textview_name) lateinit var nameTextView: TextView
    @BindView(R.id.editcaregiver_textview_type) lateinit var typeTextView: TextView
    @BindView(R.id.editcaregiver_textview_cellphone) lateinit var cellphoneTextView: TextView
    @BindView(R.id.editcaregiver_textview_email) lateinit var emailTextView: TextView
    @BindView(R.id.editcaregiver_edittext_role) lateinit var roleEditText: EditText
    @BindView(R.id.editcaregiver_divider_name) lateinit var nameDivider: View
    @BindView(R.id.editcaregiver_divider_role) lateinit var roleDivider: View
    @BindView(R.id.editcaregiver_imageview_profile) lateinit var profileImageView: ProfileImageView

    /**
     * This holds the caregiver exactly as received and is never replaced after a save, so the
     * failure paths can restore the original values from it.
     */
    private var caregiver: Caregiver? = null
    /**
     * Each edited flag only ever turns true and is never reset for the life of the activity.
     */
    private var nameEdited = false
    private var lastNameEdited = false
    private var roleEdited = false
    private var typeEdited = false

    companion object Launcher {
        /**
         * The caregiver goes in under the "caregiver" key, which is the key onCreate reads back
         * with getParcelableExtra.
         */
        fun createIntent(context: Context, student: Caregiver): Intent {
            val intent = Intent(context, EditCaregiverActivity::class.java)
            intent.putExtra("caregiver", student)
            return intent
        }
    }

    /**
     * The broadcast intents are single instances, so each putExtra overwrites the extra from any
     * earlier send on the same intent.
     */
    private val broadcastManager: LocalBroadcastManager by lazy { LocalBroadcastManager.getInstance(this) }
    private val deletedIntent: Intent by lazy { Intent("caregiverDeleted") }
    private val updatedIntent: Intent by lazy { Intent("caregiverUpdated") }

    /**
     * Role and touched name fields are compared against the current text, while type relies on the
     * flag set by the bottom sheet.
     */
    private fun hasUnsavedChanges(): Boolean {
        // A null field counts as "", so a null role with an empty field is not a change. A role of
        // "Coach" retyped as "Coach" is also not a change. Any type pick, even one that repeats
        // the current type, always counts as a change.
        return (caregiver?.role ?: "") != roleEditText.text.toString() || typeEdited ||
                (nameEdited && (caregiver?.firstName ?: "") != nameEditText.text.toString()) ||
                (lastNameEdited && (caregiver?.lastName ?: "") != lastNameEditText.text.toString())
    }

    private fun populateViews(caregiver: Caregiver) {
        // This runs on every call, including the re-populate after a failed save.
        trackPageView("Edit Caregiver", mapOf("caregiver id" to caregiver.id))

        // A caregiver with a linked profile shows its image and a read-only name
        if (caregiver.profileId != null && caregiver.profileId != 0) {
            initialsTextView.hide()
            profileImageLayout.show()
            profileImageView.bind(caregiver)
            lastNameRow.hide()
            nameRow.hide()
            nameTextView.text = caregiver.getFullName()
        } else {
            initialsTextView.text = capitalizeInitials(caregiver.getFullName())
            nameEditText.setText(caregiver.firstName)
            lastNameEditText.setText(caregiver.lastName)
        }
        roleEditText.setText(caregiver.role)

        // Any type other than the two known values shows an empty label.
        val type = when (caregiver.type) {
            "primary_caregiver" -> getString(R.string.primary_caregiver)
            "secondary_caregiver" -> getString(R.string.secondary_caregiver)
            else -> ""
        }
        typeTextView.text = type
        cellphoneTextView.text = caregiver.phoneNumber
        emailTextView.text = caregiver.email
    }

    /**
     * The caregiver id is sent under "caregiverId" on the "caregiverDeleted" action.
     */
    private fun broadcastDeleted(id: Int) {
        deletedIntent.putExtra("caregiverId", id)
        broadcastManager.sendBroadcast(deletedIntent)
    }
    private fun broadcastUpdated(caregiver: Caregiver) {
        updatedIntent.putExtra("caregiver", caregiver)
        broadcastManager.sendBroadcast(updatedIntent)
    }

    @OnClick(R.id.editcaregiver_textview_deletecaregiver)
    fun deleteCaregiver() {
        // The loading dialog opened here is closed by DeleteCallback on both response and failure.
        showAlertDialog(this,
                getString(R.string.are_you_sure_to_delete_this_caregiver),
                object : DialogListener {
                    override fun onConfirm() {
                        showLoadingDialog()
                        // This throws if the activity was started without a caregiver extra.
                        val id = caregiver?.id!!
                        ApiClient.apiService.deleteContact(id)
                                .enqueue(deleteCallback)
                    }

                })
    }

    @OnClick(R.id.editcaregiver_imageview_roleedit)
    fun editRole() {
        // Requesting focus fires focusListener, which marks the role as edited.
        roleEditText.requestFocus()
        toggleKeyboard()
    }

    override fun onBackPressed() {
        // With pending changes, onConfirm does nothing, so the screen stays open. onCancel
        // finishes without saving and skips the keyboard hiding and super.onBackPressed of the
        // else branch.
        if (hasUnsavedChanges()) {
            showAlertDialog(this,
                    getString(R.string.alert_unsaved_changes),
                    object : DialogListener {
                        override fun onConfirm() {

                        }

                        override fun onCancel() {
                            finish()
                        }
                    }, null, false,
                    getString(R.string.go_back),
                    getString(R.string.discard_changes)
            )
        } else {
            hideKeyboard(nameTextView)
            super.onBackPressed()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Views must be bound before populateViews, because every bound view is lateinit and would
        // throw if read first.
        setContentView(R.layout.activity_edit_caregiver)
        ButterKnife.bind(this)

        caregiver = intent.getParcelableExtra("caregiver")
        caregiver?.also {
            populateViews(it)
        }
        roleEditText.onFocusChangeListener = focusListener
        nameEditText.onFocusChangeListener = focusListener
        lastNameEditText.onFocusChangeListener = focusListener
    }

    /**
     * This property is initialized during construction, before onCreate runs, so it already exists
     * when onCreate assigns it. Gaining or losing focus both mark a field as touched. Only role
     * and first name have a divider that is highlighted while focused.
     */
    private val focusListener = object : View.OnFocusChangeListener {
        override fun onFocusChange(view: View?, hasFocus: Boolean) {
            if (view == roleEditText) {
                roleEdited = true
                roleDivider.isSelected = hasFocus
            } else if (view == nameEditText) {
                nameEdited = true
                nameDivider.isSelected = hasFocus
            } else if (view == lastNameEditText) {
                lastNameEdited = true
            }
        }
    }

    // Only fields the user has touched are sent; untouched ones stay null
    private val roleInput: String? get() = if (roleEdited) roleEditText.text.toString() else null
    /**
     * This maps the shown label back to the API value. Any label that is not the primary label
     * becomes "secondary_caregiver". For example, picking the secondary option shows its label and
     * yields "secondary_caregiver".
     */
    private val typeValue: String? get() {
        return if (typeEdited) {
            if (typeTextView.text.toString() == getString(R.string.primary_caregiver)) {
                "primary_caregiver"
            } else "secondary_caregiver"
        } else {
            null
        }
    }
    private val lastNameInput: String? get() = if (lastNameEdited) lastNameEditText.text.toString() else null
    private val nameInput: String? get() = if (nameEdited) nameEditText.text.toString() else null

    @OnClick(R.id.editcaregiver_button_save)
    fun save() {
        hideKeyboard(saveButton)
        showLoadingDialog()
        val id = caregiver?.id!!
        // Only the id and the touched fields are filled in. If only the role was touched,
        // firstName, lastName and type are null and role carries the new text.
        val updatedCaregiver = Caregiver(
            id = id,
            firstName = nameInput,
            lastName = lastNameInput,
            role = roleInput,
            type = typeValue
        )
        // The same id is sent both as the first argument and inside the body.
        ApiClient.apiService.updateContactCaregiver(updatedCaregiver.id!!, updatedCaregiver)
                .enqueue(saveCallback)
    }

    /**
     * Each callback is a single instance shared by every request of its kind.
     */
    private val deleteCallback = DeleteCallback()
    private val saveCallback = SaveCallback()

    private inner class DeleteCallback : Callback<Any> {
        // On success, the work waits until the info dialog is dismissed. It then broadcasts the
        // deletion, sets RESULT_OK with an empty intent and finishes. An unsuccessful response
        // only shows an error and keeps the screen open.
        override fun onResponse(call: Call<Any>?, response: Response<Any>) {
            dismissLoadingDialog()
            if (response.isSuccessful) {
                showInfoDialog(this@EditCaregiverActivity,
                    getString(R.string.alert_delete_caregiver_success), AlertDialogStatus.SUCCESS,
                        object: DismissListener {
                            override fun onDismiss() {
                                // This id is read from the original caregiver, the same one that
                                // was sent in the delete request.
                                broadcastDeleted(caregiver?.id!!)
                                val intent = Intent()
                                setResult(Activity.RESULT_OK, intent)
                                finish()
                            }
                        })
            } else {
                showInfoDialog(this@EditCaregiverActivity,
                    getString(R.string.alert_could_not_delete_caregiver), AlertDialogStatus.ERROR,
                        object: DismissListener {
                            override fun onDismiss() { }
                        })
            }
        }

        // Network or conversion failures get the same error dialog as an unsuccessful response.
        override fun onFailure(call: Call<Any>?, throwable: Throwable?) {
            dismissLoadingDialog()
            showInfoDialog(this@EditCaregiverActivity,
                getString(R.string.alert_could_not_delete_caregiver), AlertDialogStatus.ERROR,
                object: DismissListener {
                    override fun onDismiss() { }
                })
        }
    }

    private inner class SaveCallback : Callback<Caregiver> {
        override fun onResponse(call: Call<Caregiver>?, response: Response<Caregiver>) {
            // The update is broadcast only when the body is non-null, but the activity finishes on
            // any successful status.
            if (response.isSuccessful) {
                response.body()?.let {
                    broadcastUpdated(it)
                }
                hideKeyboard(nameEditText)
                finish()
            } else {
                // The error is shown on the save button, and the fields are reset from the
                // original caregiver. The edited flags stay true, so a later save still sends the
                // restored values.
                saveButton.showError(getString(R.string.could_not_save))
                caregiver?.let { populateViews(it) }
            }
            // The loading dialog is dismissed here after either branch, including after finish()
            // on success.
            dismissLoadingDialog()
        }

        override fun onFailure(call: Call<Caregiver>?, throwable: Throwable?) {
            dismissLoadingDialog()
            saveButton.showError(getString(R.string.could_not_save))
            // This is the same reset as an unsuccessful response, so edits in the fields are
            // discarded.
            caregiver?.let {populateViews(it) }
        }
    }

    @OnClick(R.id.editcaregiver_textview_type, R.id.editcaregiver_view_type)
    fun showTypeOptions() {
        // The inflater comes from baseContext, and the menu layout is inflated with no parent.
        val inflater = baseContext
            .getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater

        val view = inflater.inflate(R.layout.menu_caregiver_type, null)
        // A new bottom sheet is created on every tap, so no dialog state carries over between
        // taps.
        val popup = BottomSheetDialog(this)
        popup.setContentView(view)

        val primary = view.findViewById<View>(R.id.caregivertypemenu_primary)
        primary.setOnClickListener {
            typeTextView.text = getString(R.string.primary_caregiver)
            // The flag is set even when the chosen type matches the current one, which makes
            // hasUnsavedChanges true and sends the type on save.
            typeEdited = true
            popup.dismiss()
        }

        val secondary = view.findViewById<View>(R.id.caregivertypemenu_secondary)
        secondary.setOnClickListener {
            typeTextView.text = getString(R.string.secondary_caregiver)
            typeEdited = true
            popup.dismiss()
        }

        popup.show()
    }
}
