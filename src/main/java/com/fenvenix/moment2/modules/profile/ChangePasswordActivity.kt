/*
 * Lets the user change their password. The save button checks the three fields in order and stops
 * at the first failed check, showing its error on the button. If all checks pass, it sends the old
 * and new password to the API behind a loading dialog, which the shared callback closes on every
 * outcome. Success shows a non-cancelable dialog whose button logs out; a failed reply or network
 * error shows a dismissable generic error.
 */
package com.fenvenix.moment2.modules.profile

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import com.fenvenix.moment2.R
import com.fenvenix.moment2.ViewIds
import com.fenvenix.moment2.core.BaseActivity
import com.fenvenix.moment2.customviews.CustomButton
import com.fenvenix.moment2.datatypes.requestclasses.ChangePasswordRequest
import com.fenvenix.moment2.datatypes.responseclasses.ChangePasswordResponse
import com.fenvenix.moment2.network.ApiClient
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ChangePasswordActivity : BaseActivity() {

    companion object {

        /**
         * Builds the intent other screens use to open this activity; it carries no extras.
         */
        fun createIntent(context: Context): Intent {
            return Intent(context, ChangePasswordActivity::class.java)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_change_password)
        setupToolbar("Change Password")
        
        val saveButton = findViewById<CustomButton>(ViewIds.saveButton)
        saveButton.setTitle(getString(R.string.save))
        saveButton.setOnClickListener { validateAndSubmit() }
    }

    /**
     * Reads the fields at tap time, so each tap checks the current text. The order is current,
     * then new, then match: for example, an empty current field reports only that error, even if
     * the new passwords also differ.
     */
    private fun validateAndSubmit() {
        val oldPassword = findViewById<EditText>(ViewIds.oldPasswordEditText).text.toString()
        val newPassword = findViewById<EditText>(ViewIds.newPasswordEditText).text.toString()
        val confirmPassword = findViewById<EditText>(ViewIds.newPasswordAgainEditText).text.toString()
        
        if (!isCurrentPasswordFilled(oldPassword)) {
            findViewById<CustomButton>(ViewIds.saveButton).showError(getString(R.string.current_password_error))
            return
        }

        if (!isNewPasswordFilled(newPassword)) {
            findViewById<CustomButton>(ViewIds.saveButton).showError(getString(R.string.new_password_error))
            return
        }

        if (!passwordsMatch(newPassword, confirmPassword)) {
            findViewById<CustomButton>(ViewIds.saveButton).showError(getString(R.string.password_does_not_match))
            return
        }

        submitPasswordChange(oldPassword, newPassword)
    }

    private fun isCurrentPasswordFilled(password: String): Boolean {
        return !TextUtils.isEmpty(password)
    }

    private fun isNewPasswordFilled(password: String): Boolean {
        return !TextUtils.isEmpty(password)
    }

    private fun passwordsMatch(newPassword: String, confirmPassword: String): Boolean {
        // Repeats the empty check on the new password, so an empty pair never counts as matching,
        // even when this is called alone. The comparison is exact, with no trimming.
        return !TextUtils.isEmpty(newPassword) && newPassword == confirmPassword
    }

    private fun submitPasswordChange(oldPassword: String, newPassword: String) {
        // Only passwordCallback dismisses this loading dialog, in both of its branches.
        showLoadingDialog()
        val request = ChangePasswordRequest(oldPassword, newPassword)
        val call = ApiClient.apiService.changePassword(request)
        call.enqueue(passwordCallback)
    }

    /**
     * A property, so one callback instance serves every request from this activity. Non-2xx
     * replies arrive in onResponse with isSuccessful false; only transport errors reach onFailure.
     */
    private val passwordCallback = object : Callback<ChangePasswordResponse> {
        override fun onResponse(call: Call<ChangePasswordResponse>, response: Response<ChangePasswordResponse>) {
            dismissLoadingDialog()
            if (response.isSuccessful) {
                hideKeyboard(findViewById<CustomButton>(ViewIds.saveButton))
                showSuccessDialog()
            } else {
                showErrorDialog()
            }
        }

        override fun onFailure(call: Call<ChangePasswordResponse>, t: Throwable) {
            dismissLoadingDialog()
            showErrorDialog()
        }
    }

    private fun showSuccessDialog() {
        val builder = AlertDialog.Builder(this)
        builder.setMessage(getString(R.string.password_changed))
        // Not cancelable, so the only way out of this dialog is its button, which logs the user
        // out.
        builder.setCancelable(false)
        builder.setPositiveButton(android.R.string.yes) { _, _ -> logoutUser() }
        builder.show()
    }

    private fun showErrorDialog() {
        val builder = AlertDialog.Builder(this)
        builder.setMessage(R.string.something_went_wrong)
        builder.setCancelable(true)
        // A null listener means the button only dismisses the dialog.
        builder.setPositiveButton(android.R.string.yes, null)
        builder.show()
    }
}
