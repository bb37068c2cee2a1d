/*
 * Enables the send button only while the message is non-blank; onMessageChanged recomputes this on
 * create and after a failure. send disables the button and posts the trimmed message, then shows a
 * toast and finishes on success. A rejected response is routed into the same failure path as a
 * network error.
 */
package com.fenvenix.moment2.modules.group

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.EditText
import android.widget.Toast
import butterknife.ButterKnife
import com.fenvenix.moment2.R
import com.fenvenix.moment2.ViewIds
import com.fenvenix.moment2.core.BaseActivity
import com.fenvenix.moment2.customviews.CustomToolbar
import com.fenvenix.moment2.datatypes.requestclasses.InviteAnotherClassRequest
import com.fenvenix.moment2.network.ApiClient
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Sends a message asking the school to bring another class to the app.
 */
class InviteClassActivity : BaseActivity() {

    lateinit var messageEditText: EditText
    lateinit var sendButton: Button

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_invite_class)
        ButterKnife.bind(this)
        findViewById<CustomToolbar>(ViewIds.toolbar).setToolbarTitle(R.string.invite_class)
        // Sets the initial state, so an empty field starts with the button disabled.
        onMessageChanged()
    }

    fun onMessageChanged() {
        sendButton.isEnabled = messageEditText.text.isNotBlank()
    }

    fun send() {
        // Disabled while the request runs so further taps don't send again.
        sendButton.isEnabled = false
        ApiClient.apiService.inviteAnotherRoster(InviteAnotherClassRequest(messageEditText.text.toString().trim()))
            .enqueue(object : Callback<Void> {
                override fun onResponse(call: Call<Void>, response: Response<Void>) {
                    if (response.isSuccessful) {
                        Toast.makeText(this@InviteClassActivity, R.string.invite_class_sent, Toast.LENGTH_SHORT).show()
                        finish()
                    } else {
                        // An HTTP error reuses onFailure, with the response message as the
                        // Throwable's text.
                        onFailure(call, Exception(response.message()))
                    }
                }

                override fun onFailure(call: Call<Void>, t: Throwable) {
                    Toast.makeText(this@InviteClassActivity, R.string.invite_class_failed, Toast.LENGTH_SHORT).show()
                    // Re-enables the button only if the text is still non-blank.
                    onMessageChanged()
                }
            })
    }

    companion object {
        fun newIntent(context: Context) = Intent(context, InviteClassActivity::class.java)
    }
}
