/*
 * Lets the user edit a family's name and their own caregiver role, then sends the updated family
 * back to the rest of the app. onCreate reads the Family from the launch intent, finds the current
 * user's caregiver in it, fills both fields and installs a shared focus listener. save() starts
 * one update request for each touched field. Each callback sets its own done flag, and the second
 * to finish copies the role into the family, broadcasts "familyUpdated" and closes the screen.
 * Failures show an error on the save button and put the last known value back into the field.
 */
package com.fenvenix.moment2.modules.profile

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.EditText
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import butterknife.BindView
import butterknife.ButterKnife
import butterknife.OnClick
import com.fenvenix.moment2.R
import com.fenvenix.moment2.core.BaseActivity
import com.fenvenix.moment2.customviews.CustomButton
import com.fenvenix.moment2.datatypes.Caregiver
import com.fenvenix.moment2.datatypes.Family
import com.fenvenix.moment2.network.ApiClient
import com.fenvenix.moment2.utils.AppPreferences
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class EditFamilyActivity : BaseActivity() {

    /**
     * Family taken from the launch intent. Its name is updated after a successful name save, and
     * this is the object that gets broadcast.
     */
    private var family: Family? = null
    /**
     * Current user's entry in family. It is replaced by the server's reply after a successful role
     * save and is used to restore the role field on failure.
     */
    private var myCaregiver: Caregiver? = null

    @BindView(R.id.editfamily_edittext_yourrole)
    lateinit var yourRoleEditText: EditText

    @BindView(R.id.editfamily_edittext_familyname)
    lateinit var familyNameEditText: EditText

    @BindView(R.id.editcaregiver_divider_familyname)
    lateinit var familyNameDivider: View

    @BindView(R.id.editcaregiver_divider_yourrole)
    lateinit var yourRoleDivider: View

    @BindView(R.id.root)
    lateinit var root: View

    @BindView(R.id.editfamily_button_save)
    lateinit var saveButton: CustomButton

    // Set once the field has gained focus, so only touched fields are saved
    private var familyNameDirty: Boolean = false
    private var roleDirty: Boolean = false
    // The result is sent back only after both saves have finished
    private var familySaveDone: Boolean = false
    private var roleSaveDone: Boolean = false

    private val broadcastManager: LocalBroadcastManager by lazy { LocalBroadcastManager.getInstance(this) }
    /**
     * The same intent object is reused, so each broadcast carries the latest family under the
     * "Family" extra.
     */
    private val familyUpdatedIntent: Intent by lazy { Intent("familyUpdated") }

    private fun populateFields(family: Family) {
        familyNameEditText.setText(family.name)
        yourRoleEditText.setText(myCaregiver?.role)
    }

    /**
     * Receivers of the local "familyUpdated" action get the edited family, then the screen closes.
     */
    private fun returnFamilyResult(family: Family) {
        familyUpdatedIntent.putExtra("Family", family)
        broadcastManager.sendBroadcast(familyUpdatedIntent)
        onBackPressed()
    }

    override fun onBackPressed() {
        super.onBackPressed()
        hideKeyboard(yourRoleEditText)
    }

    private fun saveFamilyName() {
        val familyName = familyNameEditText.text.toString()
        val familyId = family?.id ?: -1
        // The request body carries only the id and the edited name.
        val newFamily = Family(
            id = familyId,
            name = familyName
        )

        val call = ApiClient.apiService.updateFamily(familyId, newFamily)
        call.enqueue(familyCallback)

    }

    private val familyCallback = object : Callback<Family> {
        override fun onResponse(call: Call<Family>, response: Response<Family>) {
            if (response.isSuccessful) {
                response.body()?.name?.let {
                    family?.name = it
                }
                // Only the second save to finish sends the result. For example, if the name
                // returns first, roleSaveDone is false, so nothing is sent yet. The flag is then
                // set below, and the later role callback sees familySaveDone true and broadcasts.
                if (roleSaveDone) {
                    // Copies the saved role into the family's caregiver with a matching profileId,
                    // so the broadcast family holds both edits.
                    family?.caregivers?.forEach {
                        if (it.profileId == myCaregiver?.profileId)
                            it.role = myCaregiver?.role
                    }
                    returnFamilyResult(family!!)
                }
            } else {
                saveButton.showError(getString(R.string.could_not_save))
                familyNameEditText.setText(family?.name)
            }
            familySaveDone = true
            // The loading dialog is dismissed only after both requests have completed, whatever
            // their outcome.
            if (roleSaveDone)
                dismissLoadingDialog()
        }

        override fun onFailure(call: Call<Family>, t: Throwable) {
            // A failed name save still counts as finished. A role save that succeeds afterwards
            // will broadcast the family with its old name.
            familySaveDone = true
            saveButton.showError(getString(R.string.could_not_save))
            familyNameEditText.setText(family?.name)
            if (roleSaveDone)
                dismissLoadingDialog()
        }
    }

    private fun editRole() {
        // Only the caregiver id and the new role are sent.
        val updatedCaregiver = Caregiver(
            id = myCaregiver?.id!!,
            role = yourRoleEditText.text.toString()
        )

        val call = ApiClient.apiService.updateContactCaregiver(updatedCaregiver.id!!, updatedCaregiver)
        call.enqueue(caregiverCallback)

    }

    private val caregiverCallback = object : Callback<Caregiver> {
        override fun onResponse(call: Call<Caregiver>, response: Response<Caregiver>) {
            if (response.isSuccessful) {
                // The server's caregiver replaces myCaregiver. Its profileId and role drive the
                // copy below.
                myCaregiver = response.body()
                if (familySaveDone) {
                    family?.caregivers?.forEach {
                        if (it.profileId == myCaregiver?.profileId)
                            it.role = myCaregiver?.role
                    }
                    returnFamilyResult(family!!)
                }
            } else {
                saveButton.showError(getString(R.string.could_not_save))
                yourRoleEditText.setText(myCaregiver?.role)
            }
            roleSaveDone = true
            if (familySaveDone)
                dismissLoadingDialog()
        }

        override fun onFailure(call: Call<Caregiver>, t: Throwable) {
            roleSaveDone = true
            saveButton.showError(getString(R.string.could_not_save))
            yourRoleEditText.setText(myCaregiver?.role)
            if (familySaveDone)
                dismissLoadingDialog()
        }
    }


    @OnClick(R.id.editfamily_imageview_familyname)
    fun nameEditClicked() {
        // Focusing the field also marks it dirty through the focus listener.
        familyNameEditText.requestFocus()
        toggleKeyboard()
    }

    @OnClick(R.id.editfamily_imageview_yourrole)
    fun roleEditClicked() {
        yourRoleEditText.requestFocus()
        toggleKeyboard()
    }

    @OnClick(R.id.editfamily_button_save)
    fun save() {

        hideKeyboard(saveButton)
        // Flags are reset before anything is enqueued, so these callbacks never see a previous
        // save's state.
        familySaveDone = false
        roleSaveDone = false
        // Moves focus off both fields, which clears their divider highlight.
        root.requestFocus()

        // An untouched field is not sent and counts as already done. For example, editing only the
        // role sets familySaveDone here, so the role callback returns as soon as it succeeds.
        if (familyNameDirty) {
            showLoadingDialog()
            saveFamilyName()
        } else
            familySaveDone = true

        if (roleDirty) {
            showLoadingDialog()
            editRole()
        } else
            roleSaveDone = true
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_edit_family)
        ButterKnife.bind(this)


        // Without the extra, the fields stay empty and family and myCaregiver stay null.
        intent.getParcelableExtra<Family>("Family")?.let {
            family = it
            trackScreen("Edit Family", mapOf("family id" to it.id))
            // Throws if AppPreferences.me is null.
            myCaregiver = it.findMe(AppPreferences.me!!.id)
            populateFields(it)
        }

        // The divider is selected while its field has focus. Any focus change marks that field
        // dirty.
        val onFocusChangeListener = View.OnFocusChangeListener { v, hasFocus ->
            if (v == yourRoleEditText) {
                roleDirty = true
                yourRoleDivider.isSelected = hasFocus
            } else if (v == familyNameEditText) {
                familyNameDirty = true
                familyNameDivider.isSelected = hasFocus
            }

        }

        yourRoleEditText.onFocusChangeListener = onFocusChangeListener
        familyNameEditText.onFocusChangeListener = onFocusChangeListener

    }

    companion object {

        fun createIntent(context: Context, family: Family): Intent {
            // Packs the family under the "Family" key that onCreate reads.
            val intent = Intent(context, EditFamilyActivity::class.java)
            intent.putExtra("Family", family)
            return intent
        }
    }
}
