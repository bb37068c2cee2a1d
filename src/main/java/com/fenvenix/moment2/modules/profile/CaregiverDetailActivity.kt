/*
 * Shows one caregiver's role, phone, email and type, taken from the launching intent, and redraws
 * them whenever a local broadcast with action "caregiverUpdated" carries a new Caregiver. onCreate
 * binds the views with ButterKnife, sets up the toolbar, registers the receiver and then binds the
 * intent's caregiver; onDestroy unregisters that same receiver. bindCaregiver keeps the caregiver
 * in a field, which the toolbar's edit action and the resend-invitation click read later. A
 * RESULT_OK coming back from the edit screen closes this screen.
 */
package com.fenvenix.moment2.modules.profile

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import butterknife.BindView
import butterknife.ButterKnife
import butterknife.OnClick
import com.fenvenix.moment2.R
import com.fenvenix.moment2.core.BaseActivity
import com.fenvenix.moment2.customviews.CustomToolbar
import com.fenvenix.moment2.datatypes.Caregiver
import com.fenvenix.moment2.network.ApiClient
import com.fenvenix.moment2.utils.capitalizeInitials
import com.fenvenix.moment2.utils.getFullName
import com.fenvenix.moment2.utils.hide
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class CaregiverDetailActivity : BaseActivity() {

    /**
     * The caregiver from the last bindCaregiver call. It stays null if neither the intent nor a
     * broadcast supplied one, and then the edit action does nothing.
     */
    private var caregiver: Caregiver? = null

    @BindView(R.id.caregiverdetail_textview_name)
    lateinit var nameTextView: TextView

    @BindView(R.id.caregiverdetail_textview_initials)
    lateinit var initialsTextView: TextView

    @BindView(R.id.caregiverdetail_textview_caregivertype)
    lateinit var caregiverTypeTextView: TextView

    @BindView(R.id.caregiverdetail_divider_caregivertype)
    lateinit var caregiverTypeDivider: View

    @BindView(R.id.caregiverdetail_textview_role)
    lateinit var roleTextView: TextView

    @BindView(R.id.caregiverdetail_divider_role)
    lateinit var roleDivider: View

    @BindView(R.id.caregiverdetail_textview_phone)
    lateinit var phoneTextView: TextView

    @BindView(R.id.caregiverdetail_divider_phone)
    lateinit var phoneDivider: View

    @BindView(R.id.caregiverdetail_view_resendinvitation)
    lateinit var sendInvitationTextView: TextView

    @BindView(R.id.caregiverdetail_textview_email)
    lateinit var emailTextView: TextView

    @BindView(R.id.caregiverdetail_divider_email)
    lateinit var emailDivider: View

    @BindView(R.id.customToolbar)
    lateinit var toolbar: CustomToolbar

    /**
     * Created on first use. Registering and unregistering must go through this same instance for
     * onDestroy to remove the receiver.
     */
    private val localBroadcastManager: LocalBroadcastManager by lazy {
        LocalBroadcastManager.getInstance(this)
    }

    /**
     * Handles only the "caregiverUpdated" action. The extra is force-unwrapped, so a broadcast
     * with that action must carry a "caregiver" Parcelable.
     */
    private val caregiverUpdateReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {

            if (intent.action == "caregiverUpdated") {
                val caregiver = intent.getParcelableExtra<Caregiver>("caregiver")
                bindCaregiver(caregiver!!)
            }
        }
    }

    private fun registerReceiver() {
        val intentFilter = IntentFilter()
        intentFilter.addAction("caregiverUpdated")
        localBroadcastManager.registerReceiver(caregiverUpdateReceiver, intentFilter)
    }

    /**
     * Runs for the first bind and again for every broadcast update, and it logs a tracking event
     * each time. Each optional row is toggled together with its divider. For example, role "Nurse"
     * with a null phone shows the role row and divider and hides the phone row and divider.
     */
    private fun bindCaregiver(caregiver: Caregiver) {
        trackScreen("Caregiver Detail", mapOf(Pair("caregiver id", caregiver.id)))
        this.caregiver = caregiver
        val fullName = getFullName(caregiver)
        nameTextView.text = fullName
        initialsTextView.text = capitalizeInitials(fullName)
        //Different views visibility depending on availability of fields
        if (caregiver.role.isNullOrEmpty()) {
            hide(roleTextView)
            hide(roleDivider)
        } else {
            // The explicit VISIBLE branches are needed because a rebind may bring back a row that
            // an earlier bind hid.
            roleTextView.visibility = View.VISIBLE
            roleDivider.visibility = View.VISIBLE
            roleTextView.text = caregiver.role
        }
        if (caregiver.phoneNumber.isNullOrEmpty()) {
            hide(phoneTextView)
            hide(phoneDivider)
        } else {
            phoneTextView.visibility = View.VISIBLE
            phoneDivider.visibility = View.VISIBLE
            phoneTextView.text = caregiver.phoneNumber
        }
        if (caregiver.email.isNullOrEmpty()) {
            hide(emailTextView)
            hide(emailDivider)
        } else {
            emailTextView.visibility = View.VISIBLE
            emailDivider.visibility = View.VISIBLE
            emailTextView.text = caregiver.email
        }
        if (caregiver.type.isNullOrEmpty()) {
            hide(caregiverTypeDivider)
            hide(caregiverTypeTextView)
        } else {
            caregiverTypeTextView.visibility = View.VISIBLE
            caregiverTypeDivider.visibility = View.VISIBLE
            // Maps the two known type codes to localized labels. Any other non-empty code leaves
            // the row and divider visible with empty text.
            caregiverTypeTextView.text = when (caregiver.type) {
                "secondary_caregiver" -> getString(R.string.secondary_caregiver)
                "primary_caregiver" -> getString(R.string.primary_caregiver)
                else -> ""
            }
        }
    }

    /**
     * This listener is attached only when the intent allows editing. The edit screen's result
     * returns to onActivityResult.
     */
    private val toolbarListener = object : CustomToolbar.ToolbarClickListener {
        override fun onRightActionClick(v: View) {
            caregiver?.let {
                startActivityForResult(
                    EditCaregiverActivity.createIntent(this@CaregiverDetailActivity, it),
                    999
                )
            }
        }

        override fun onBackClick() {
            onBackPressed()
        }
    }

    /**
     * Checks only the result code, so RESULT_OK from any child started for a result closes this
     * screen.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            finish()
            onBackPressed()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_caregiver_detail)

        ButterKnife.bind(this)
        // The extra defaults to false, so an intent without it gets a toolbar with no right
        // action.
        if (intent.getBooleanExtra("canBeEdited", false)) {
            toolbar.showRightAction()
            toolbar.setClickListener(toolbarListener)
        } else {
            toolbar.hideRightAction()
        }
        registerReceiver()

        // If the extra is missing, nothing is bound, caregiver stays null and the views keep their
        // layout contents.
        intent.getParcelableExtra<Caregiver>("caregiver")?.let {
            bindCaregiver(it)
        }
    }

    //Clear previously registered receiver
    override fun onDestroy() {
        // Pairs with the single registration made in onCreate.
        localBroadcastManager.unregisterReceiver(caregiverUpdateReceiver)
        super.onDestroy()
    }

    @OnClick(R.id.caregiverdetail_view_resendinvitation)
    fun resendInvitation() {
        // The loading dialog is dismissed on both success and failure. The caregiver must already
        // be bound, because its id is force-unwrapped. On a successful response the button is
        // relabelled and disabled, so it cannot be tapped again. An unsuccessful response only
        // dismisses the dialog.
        showLoadingDialog()
        val apiService = ApiClient.apiService
        apiService.inviteCaregiver(caregiver?.id!!).enqueue(object : Callback<Void> {
            override fun onResponse(call: Call<Void>, response: Response<Void>) {
                dismissLoadingDialog()
                if (response.isSuccessful) {
                    sendInvitationTextView.text = getString(R.string.invitation_sent)
                    sendInvitationTextView.isEnabled = false
                }
            }

            override fun onFailure(call: Call<Void>, t: Throwable) {
                dismissLoadingDialog()
            }
        })
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // Runs after the default back handling. roleTextView only supplies the view that
        // hideKeyboard works from.
        hideKeyboard(roleTextView)

    }

    companion object {
        fun createIntent(context: Context, caregiver: Caregiver, canBeEdited: Boolean): Intent {
            // Puts the extras under the same keys that onCreate reads, "caregiver" and
            // "canBeEdited".
            val intent = Intent(context, CaregiverDetailActivity::class.java)
            intent.putExtra("caregiver", caregiver)
            intent.putExtra("canBeEdited", canBeEdited)
            return intent
        }
    }
}
