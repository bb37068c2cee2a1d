/*
 * Shows a caregiver on a dialog-styled screen with a name, profile image, cover, title, contact
 * rows and a send-message action. The caregiver comes from the launching intent and is rebound
 * whenever a "caregiverUpdated" local broadcast arrives. The receiver is registered in onCreate
 * and unregistered in onDestroy. bindCaregiver stores the caregiver, which is later read by the
 * settings action (opens the edit screen) and by sendMessage (opens a chat with this caregiver as
 * the only member). Tapping the root view closes the screen.
 */
package com.fenvenix.moment2.modules.profile

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.BitmapFactory
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import butterknife.BindView
import butterknife.ButterKnife
import butterknife.OnClick
import com.fenvenix.moment2.BackgroundTransform
import com.fenvenix.moment2.R
import com.fenvenix.moment2.core.BaseActivity
import com.fenvenix.moment2.customviews.ProfileImageView
import com.fenvenix.moment2.datatypes.Caregiver
import com.fenvenix.moment2.datatypes.MomentUser
import com.fenvenix.moment2.modules.inbox.CreateChatActivity
import com.fenvenix.moment2.utils.AppPreferences
import com.fenvenix.moment2.utils.getFullName
import com.fenvenix.moment2.utils.hide
import com.fenvenix.moment2.utils.show

class CaregiverDialogActivity : BaseActivity() {

    @BindView(R.id.caregiverdetail_textview_name)
    lateinit var nameTextView: TextView

    @BindView(R.id.caregiverdetail_imageview_profile)
    lateinit var profileImageView: ProfileImageView

    @BindView(R.id.caregiverdialog_imageview_settings)
    lateinit var settingsImageView: View

    @BindView(R.id.caregiverdetail_imageview_cover)
    lateinit var coverImageView: ImageView

    @BindView(R.id.caregiverdetail_textview_phone)
    lateinit var phoneTextView: TextView

    @BindView(R.id.caregiverdetail_textview_email)
    lateinit var emailTextView: TextView

    @BindView(R.id.caregiverdetail_textview_title)
    lateinit var titleTextView: TextView

    @BindView(R.id.caregiverdetail_textview_caregivertype)
    lateinit var caregiverTypeTextView: TextView

    @BindView(R.id.caregiverdetail_view_sendmessage)
    lateinit var sendMessageView: View

    @BindView(R.id.caregiverdialog_view_typedivider)
    lateinit var caregiverTypeDivider: View

    /**
     * Set by bindCaregiver. It stays null if neither the intent nor a broadcast supplied a
     * caregiver.
     */
    private var caregiver: Caregiver? = null

    /**
     * Built once on first use and then reused for the cover on every rebind.
     */
    private val imageHelper: BackgroundTransform by lazy {
        BackgroundTransform(this)
    }

    /**
     * The same instance must both register and unregister the receiver.
     */
    private val localBroadcastManager: LocalBroadcastManager by lazy {
        LocalBroadcastManager.getInstance(this)
    }

    private fun registerReceiver() {
        val intentFilter = IntentFilter()
        intentFilter.addAction("caregiverUpdated")
        localBroadcastManager.registerReceiver(caregiverUpdateReceiver, intentFilter)
    }

    /**
     * Handles only "caregiverUpdated". The "caregiver" extra is force-unwrapped, so the broadcast
     * must carry it.
     */
    private val caregiverUpdateReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {

            if (intent.action == "caregiverUpdated") {
                val caregiver = intent.getParcelableExtra<Caregiver>("caregiver")
                bindCaregiver(caregiver!!)
            }
        }
    }

    private fun bindCaregiver(caregiver: Caregiver) {
        // The stored user from AppPreferences.me is force-unwrapped, so a signed-in user must be
        // saved before this runs. The message action is hidden when that user's id equals the
        // caregiver's profileId.
        this.caregiver = caregiver
        val me = AppPreferences.me!!
        if (me.id == caregiver.profileId) {
            hide(sendMessageView)
        } else {
            show(sendMessageView)
        }
        nameTextView.text = getFullName(caregiver)
        profileImageView.bind(caregiver)
        // An empty role falls back to the placeholder title. Role "Nurse" is inserted into the
        // caregiver_title format string.
        titleTextView.text = if (caregiver.role.isNullOrEmpty()) {
            getString(R.string.caregiver_placeholder_title)
        } else {
            String.format(getString(R.string.caregiver_title), caregiver.role)
        }
        emailTextView.text = caregiver.phoneNumber
        emailTextView.text = caregiver.email
        // The default cover resource is decoded and transformed again on every bind, including
        // each broadcast update.
        coverImageView.setImageBitmap(imageHelper.transform(BitmapFactory.decodeResource(resources, R.drawable.bg_default_profile_cover)))
        if (caregiver.phoneNumber.isNullOrEmpty()) {
            hide(phoneTextView)
        } else {
            show(phoneTextView)
            phoneTextView.text = caregiver.phoneNumber
        }
        if (caregiver.type.isNullOrEmpty()) {
            hide(caregiverTypeTextView)
        } else {
            show(caregiverTypeTextView)
            // Maps the two known type codes to labels. Any other non-empty code shows an empty but
            // visible row.
            caregiverTypeTextView.text = when (caregiver.type) {
                "secondary_caregiver" -> getString(R.string.secondary_caregiver)
                "primary_caregiver" -> getString(R.string.primary_caregiver)
                else -> ""
            }
        }
        // The divider is only needed when both the type and the phone number are shown
        if (caregiver.type.isNullOrEmpty() || caregiver.phoneNumber.isNullOrEmpty()){
            // Example: type "primary_caregiver" with an empty phone hides the divider while the
            // type row stays visible.
            hide(caregiverTypeDivider)
        }else{
            show(caregiverTypeDivider)
        }
    }

    @OnClick(R.id.rootView)
    fun close() {
        // Clicks on the root view go through the normal back handling.
        onBackPressed()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only the result code is checked, so RESULT_OK from any child closes this screen.
        if (resultCode == Activity.RESULT_OK) {
            finish()
            onBackPressed()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_caregiver_dialog)
        // Views are bound before anything touches them. The receiver is registered before the
        // first bind.
        ButterKnife.bind(this)
        registerReceiver()
        // When the extra is missing it defaults to false, which hides the settings icon.
        if (intent.getBooleanExtra("canBeEdited", false)) {
            settingsImageView.visibility = View.VISIBLE
        } else {
            settingsImageView.visibility = View.GONE
        }
        // If there is no caregiver extra, nothing is bound and openSettings does nothing.
        intent.getParcelableExtra<Caregiver>("caregiver")?.let {
            bindCaregiver(it)
        }
    }

    //Clear previously registered receiver
    override fun onDestroy() {
        localBroadcastManager.unregisterReceiver(caregiverUpdateReceiver)
        super.onDestroy()
    }

    @OnClick(R.id.caregiverdialog_imageview_settings)
    fun openSettings() {
        // The icon is reachable only when editing is allowed. The edit result comes back to
        // onActivityResult.
        caregiver?.let {
            startActivityForResult(
                EditCaregiverActivity.createIntent(this, it),
                999
            )
        }
    }

    @OnClick(R.id.caregiverdetail_view_sendmessage)
    fun sendMessage() {
        // The caregiver must be bound, because it is force-unwrapped. It goes into a MomentUser
        // list as the chat's only member.
        val profiles = arrayListOf<MomentUser>()
        profiles.add(caregiver!!)
        startActivity(CreateChatActivity.createIntentWithMembers(this, profiles))
    }

    companion object {
        fun createIntent(context: Context, caregiver: Caregiver, canBeEdited: Boolean): Intent {
            // Uses the same extra keys that onCreate reads.
            val intent = Intent(context, CaregiverDialogActivity::class.java)
            intent.putExtra("caregiver", caregiver)
            intent.putExtra("canBeEdited", canBeEdited)
            return intent
        }
    }

}
