/*
 * Lets the user edit their first and last name, avatar, cover image and notification settings,
 * then sends the edits as one profile update. onCreate binds the views and registers a local
 * broadcast receiver. It then fills the form from AppPreferences.me and builds the notification
 * rows from that same profile. Edits set changed flags; hasChanges recomputes the name flags
 * against the stored profile, and done builds a Me holding the stored id plus only the changed
 * fields before calling MeService.enqueueUpdate. The reply arrives as an "updateMe" broadcast,
 * which closes the screen on status 1 and otherwise shows an error toast.
 */
package com.fenvenix.moment2.modules.profile

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatDelegate
import androidx.localbroadcastmanager.content.LocalBroadcastManager

import butterknife.BindView
import butterknife.ButterKnife
import butterknife.OnClick

import com.fenvenix.moment2.BackgroundTransform
import com.fenvenix.moment2.CircleTransformation
import com.fenvenix.moment2.R
import com.fenvenix.moment2.ThemeColor
import com.fenvenix.moment2.core.BaseActivity
import com.fenvenix.moment2.customviews.NotificationSettingView
import com.fenvenix.moment2.customviews.ProfileImageView
import com.fenvenix.moment2.datatypes.Me
import com.fenvenix.moment2.datatypes.NotificationItem
import com.fenvenix.moment2.services.MeService
import com.fenvenix.moment2.utils.DialogListener
import com.fenvenix.moment2.utils.AppPreferences
import com.fenvenix.moment2.utils.capitalizeInitials
import com.fenvenix.moment2.utils.decodeSampledBitmapFromPath
import com.fenvenix.moment2.utils.showAlertDialog
import com.squareup.picasso.Picasso

import java.util.ArrayList

/**
 * Implements the row listener so that any toggle marks notifications as changed. It also
 * implements View.OnClickListener for the logout, avatar and cover taps, which all go through
 * onClick.
 */
class EditProfileActivity : BaseActivity(), NotificationSettingView.NotificationSettingListener, View.OnClickListener {

    @BindView(R.id.root)
    lateinit var rootView: View

    @BindView(R.id.editprofile_layout_container)
    lateinit var containerLayout: LinearLayout

    @BindView(R.id.edit_profile_layout_image)
    lateinit var imageLayout: View

    @BindView(R.id.editprofile_divider_name)
    lateinit var nameDivider: View

    @BindView(R.id.editprofile_divider_lastname)
    lateinit var lastNameDivider: View

    @BindView(R.id.editprofile_textview_initials)
    lateinit var initialsTextView: TextView

    @BindView(R.id.editprofile_edittext_name)
    lateinit var nameEditText: EditText

    @BindView(R.id.editprofile_edittext_lastname)
    lateinit var lastNameEditText: EditText

    @BindView(R.id.editprofile_imageview_profile)
    lateinit var profileImageView: ProfileImageView

    @BindView(R.id.editprofile_imageview_cover)
    lateinit var coverImageView: ImageView

    @BindView(R.id.editprofile_textview_email)
    lateinit var emailTextView: TextView

    @BindView(R.id.editprofile_textview_mobilephone)
    lateinit var mobilePhoneTextView: TextView

    @BindView(R.id.edit_profile_button_logout)
    lateinit var logoutButton: View

    @BindView(R.id.editprofile_textview_version)
    lateinit var versionTextView: TextView

    @BindView(R.id.edit_profile_button_edit_cover_photo)
    lateinit var editCoverView: View

    /**
     * Pick-mode values. pickMode holds one of these between opening the picker and receiving its
     * result, so applyPickedImage knows whether the image is for the avatar or the cover.
     */
    private val modeNone = 0
    private val modeCover = 1
    private val modeAvatar = 2

    private var pickMode = modeNone

    /**
     * Lazy because BackgroundTransform takes the activity. One instance serves the default cover,
     * the remote cover and picked covers, so the setActive(false) call in applyPickedImage also
     * applies to every later use of it.
     */
    private val coverTransform by lazy { BackgroundTransform(this) }
    private val avatarTransform by lazy { CircleTransformation(false, ThemeColor.WHITE) }

    /**
     * Kept as fields because done reads getStatus from every row when notificationsChanged is set.
     * They stay null until addNotificationRows runs in onCreate.
     */
    private var newPostsRow: NotificationSettingView? = null
    private var importantPostsRow: NotificationSettingView? = null
    private var privateMessagesRow: NotificationSettingView? = null
    private var commentsRow: NotificationSettingView? = null
    private var likesRow: NotificationSettingView? = null
    private var momentUpdatesRow: NotificationSettingView? = null
    private var weeklyDigestRow: NotificationSettingView? = null
    private var dailyDigestRow: NotificationSettingView? = null
    private var calendarEventUpdatesRow: NotificationSettingView? = null
    private var calendarRemindersRow: NotificationSettingView? = null

    /**
     * notificationsChanged, avatarChanged and coverChanged are only ever set to true in this
     * class. The two name flags are recomputed by hasChanges each time it runs.
     */
    private var notificationsChanged = false
    private var avatarChanged = false
    private var coverChanged = false
    private var firstNameChanged = false
    private var lastNameChanged = false
    private var otherChanged = false

    /**
     * Local URIs chosen in the picker. done passes them to MeService as strings, or as null when
     * no image was picked for that slot.
     */
    private var avatarUri: Uri? = null
    private var coverUri: Uri? = null

    /**
     * Profile snapshot taken in onCreate. Its id seeds the update payload, and its names are the
     * baseline that hasChanges compares against.
     */
    private var currentMe: Me? = null

    /**
     * Validates whichever field fired the IME action. Returning false does not consume the event,
     * so the default editor action still runs afterwards.
     */
    private val editorActionListener = TextView.OnEditorActionListener { textView, actionId, event ->
        if (textView == nameEditText) {
            val firstName = nameEditText.text.toString()
            validateFirstName(firstName)
        } else if (textView == lastNameEditText) {
            val lastName = lastNameEditText.text.toString()
            validateLastName(lastName)
        }
        false
    }

    /**
     * Mirrors focus onto the matching divider's selected state, so the divider can be styled while
     * its field is being edited.
     */
    private val focusChangeListener = View.OnFocusChangeListener { view, hasFocus ->
        if (view == nameEditText) {
            nameDivider.isSelected = hasFocus
        } else if (view == lastNameEditText) {
            lastNameDivider.isSelected = hasFocus
        }
    }

    /**
     * Receives the two actions registered in registerProfileReceiver: the result of a profile
     * update, and a new phone number carried in the phoneNumber extra.
     */
    private val profileReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val action = intent.action
            if (action != null) {
                when (action) {
                    "updateMe" -> {
                        dismissLoadingDialog()
                        // A meStatus of 1 counts as success. A missing extra defaults to -1 and
                        // falls into the error toast.
                        if (intent.getIntExtra("meStatus", -1) == 1) {
                            finish()
                        } else {
                            Toast.makeText(context, R.string.something_went_wrong, Toast.LENGTH_SHORT).show()
                        }
                    }
                    "phoneNumberChanged" -> {
                        val mobilePhone = intent.getStringExtra("phoneNumber")
                        mobilePhoneTextView.text = mobilePhone
                    }
                }
            }

        }
    }

    /**
     * Order matters here. Views must be bound before any listener or populateFields touches them,
     * and currentMe must be loaded before addNotificationRows, which dereferences it with !!.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_edit_profile)
        ButterKnife.bind(this)
        trackScreen("Edit Profile")

        // Registered before done can enqueue an update, so the receiver is already in place when
        // the updateMe reply is sent.
        registerProfileReceiver()

        currentMe = AppPreferences.me
        currentMe?.let { populateFields(it) }

        nameEditText.setOnEditorActionListener(editorActionListener)
        lastNameEditText.setOnEditorActionListener(editorActionListener)

        nameEditText.onFocusChangeListener = focusChangeListener
        lastNameEditText.onFocusChangeListener = focusChangeListener

        setClickListeners()
        addNotificationRows()
        showVersion()
    }

    /**
     * Unregisters the receiver added in onCreate, so later broadcasts no longer reach this
     * activity's views.
     */
    override fun onDestroy() {
        val receiver = LocalBroadcastManager.getInstance(this)
        receiver.unregisterReceiver(profileReceiver)
        super.onDestroy()
    }

    override fun onPause() {
        hideKeyboard(containerLayout)
        super.onPause()
    }

    /**
     * Fills the text fields from the stored profile. When there is no medium background URL, it
     * shows the bundled default cover passed through the same cover transform; otherwise Picasso
     * loads and transforms the image asynchronously.
     */
    private fun populateFields(me: Me) {
        nameEditText.setText(me.firstName)
        lastNameEditText.setText(me.lastName)
        emailTextView.text = me.email
        mobilePhoneTextView.text = me.phoneNumber

        if (me.getMediumBackgroundImage().isNullOrEmpty()) {
            val bitmap = BitmapFactory.decodeResource(resources, R.drawable.bg_default_profile_cover)
            coverImageView.setImageBitmap(coverTransform.transform(bitmap))
        } else {
            val request = Picasso.get().load(me.getMediumBackgroundImage())
            request.transform(coverTransform)
            request.into(coverImageView)
        }

        // Load Avatar
        if (me.getMediumAvatar().isNullOrEmpty()) {
            // With no avatar URL, the initials of the full name take the place of the image view.
            initialsTextView.visibility = View.VISIBLE
            profileImageView.visibility = View.GONE
            initialsTextView.text = capitalizeInitials(me.getFullName())
        } else {
            profileImageView.visibility = View.VISIBLE
            // Uses a new CircleTransformation with true as its first argument, unlike
            // avatarTransform, which is applied to picked images.
            profileImageView.bindUrl(me.getMediumAvatar(), me.getFullName(), CircleTransformation(true, ThemeColor.WHITE))
        }
    }

    /**
     * Moves focus to the first-name field and toggles the soft keyboard so typing can start
     * straight away.
     */
    @OnClick(R.id.editprofile_imageview_editname)
    fun clickedEditName() {
        nameEditText.requestFocus()
        toggleKeyboard()
    }

    /**
     * Moves focus to the last-name field and toggles the soft keyboard so typing can start
     * straight away.
     */
    @OnClick(R.id.editprofile_imageview_editlastname)
    fun clickedEditLastName() {
        lastNameEditText.requestFocus()
        toggleKeyboard()
    }

    /**
     * Builds a partial Me from the stored id plus only the changed parts. Example: if only the
     * last name changed, to "Ng", the payload is Me(id, lastName = "Ng"), and the image strings
     * stay null unless something was picked. With no changes, onBackPressed finds nothing to save
     * and closes normally.
     */
    @OnClick(R.id.editprofile_textview_save)
    fun done() {
        if (hasChanges()) {
            var isValid = true
            var me: Me? = Me(id = currentMe!!.id)
            // Update notifications
            if (notificationsChanged) {
                // Statuses are read from the rows' current state, so a switch toggled and then
                // toggled back still sends all ten values.
                me = me!!.copy(notificationsNewPosts = newPostsRow!!.getStatus(),
                        notificationsImportantPosts = importantPostsRow!!.getStatus(),
                        notificationsPrivateMessages = privateMessagesRow!!.getStatus(),
                        notificationsCommentsToMyPosts = commentsRow!!.getStatus(),
                        notificationsLikesToMyPosts = likesRow!!.getStatus(),
                        notificationsMomentUpdates = momentUpdatesRow!!.getStatus(),
                        notificationsWeeklyDigest = weeklyDigestRow!!.getStatus(),
                        notificationsDailyDigest = dailyDigestRow!!.getStatus(),
                        notificationsCalendarEventUpdates = calendarEventUpdatesRow!!.getStatus(),
                        notificationsCalendarEventReminders = calendarRemindersRow!!.getStatus())
            }
            // isValid is first assigned from the first-name check and can then be set to false by
            // the last-name check.
            if (firstNameChanged) {
                val firstName = nameEditText.text.toString()
                isValid = validateFirstName(firstName)
                if (isValid) {
                    me = me?.copy(firstName = firstName)
                }
            }
            if (lastNameChanged) {
                val lastName = lastNameEditText.text.toString()
                if (validateLastName(lastName)) {
                    me = me?.copy(lastName = lastName)
                } else {
                    isValid = false
                }
            }
            // Only a loading dialog is shown here. The screen stays open until profileReceiver
            // gets updateMe, dismisses the dialog, and then finishes or shows a toast.
            if (isValid) {
                val avatarString = avatarUri?.toString()
                val coverString = coverUri?.toString()
                MeService.enqueueUpdate(this, me!!, avatarString, coverString)

                showLoadingDialog()
            }
        } else {
            onBackPressed()
        }
    }

    /**
     * Disables the button before logging out, so further taps on it are ignored.
     */
    private fun onLogoutClicked() {
        logoutButton.isEnabled = false
        logoutUser()
    }

    private fun registerProfileReceiver() {
        val filter = IntentFilter()
        filter.addAction("updateMe")
        filter.addAction("phoneNumberChanged")
        LocalBroadcastManager.getInstance(this).registerReceiver(profileReceiver, filter)
    }

    /**
     * The base handler runs first, and then only the first returned URI is applied.
     */
    override fun onImagesPicked(imageUris: ArrayList<Uri>) {
        super.onImagesPicked(imageUris)
        applyPickedImage(imageUris[0])
    }

    /**
     * Decodes a bitmap sampled against 600 by 600 bounds for the preview, while the full URI is
     * kept for upload. pickMode is reset afterwards, so a later result with no pending pick
     * updates neither image.
     */
    private fun applyPickedImage(uri: Uri) {
        val bitmap = decodeSampledBitmapFromPath(uri, 600, 600)
        if (modeAvatar == pickMode) {
            avatarUri = uri
            avatarChanged = true
            profileImageView.setImageBitmap(avatarTransform.transform(bitmap))
        } else if (modeCover == pickMode) {
            coverChanged = true
            coverUri = uri
            // Switches the shared cover transform's active state off before transforming the
            // picked cover.
            coverTransform.setActive(false)
            coverImageView.setImageBitmap(coverTransform.transform(bitmap))
        }
        pickMode = modeNone
    }

    /**
     * Records the target before opening the camera, because the image comes back later through
     * onImagesPicked.
     */
    private fun pickCover() {
        pickMode = modeCover
        openCamera(false)
    }

    /**
     * Records the target before opening the camera, because the image comes back later through
     * onImagesPicked.
     */
    private fun pickAvatar() {
        pickMode = modeAvatar
        openCamera(false)
    }

    /**
     * Recomputes both name flags by comparing the stored names with the field text exactly, then
     * ORs them with the other flags. Example: a stored "Ana" against the field text "Ana " makes
     * firstNameChanged true. If currentMe is null, Kotlin's nullable String.equals returns false
     * for any non-null text, so both names count as changed.
     */
    private fun hasChanges(): Boolean {
        firstNameChanged = !currentMe?.firstName.equals(nameEditText.text.toString())
        lastNameChanged = !currentMe?.lastName.equals(lastNameEditText.text.toString())

        return (notificationsChanged
                || coverChanged
                || avatarChanged
                || firstNameChanged
                || lastNameChanged
                || otherChanged)
    }

    /**
     * When anything is unsaved, a dialog offers to save through done or discard by finishing. The
     * early return skips super, so the activity stays open until the user chooses.
     */
    override fun onBackPressed() {
        if (hasChanges()) {
            val title = getString(R.string.alert_unsaved_changes)
            showAlertDialog(this, title,
                    object : DialogListener {
                        override fun onConfirm() {
                            done()
                        }

                        override fun onCancel() {
                            finish()
                        }
                    },
                    positiveText = getString(R.string.save_changes),
                    negativeText = getString(R.string.discard_changes))

            return
        }
        super.onBackPressed()
    }

    private fun setClickListeners() {
        logoutButton.setOnClickListener(this)
        imageLayout.setOnClickListener(this)
        editCoverView.setOnClickListener(this)
    }

    /**
     * Appends views after the static layout, so their order here is their order on screen. Each
     * notification row is seeded from currentMe's stored status and gets this activity as its
     * listener, so toggling it calls onToggled.
     */
    private fun addNotificationRows() {
        val header = View.inflate(this, R.layout.item_notifications_header, null)
        containerLayout.addView(header)

        var item = NotificationItem(getString(R.string.new_post),
                currentMe!!.notificationsNewPosts, 3)
        newPostsRow = NotificationSettingView(this, item, this)
        containerLayout.addView(newPostsRow)

        item = NotificationItem(getString(R.string.new_important_post),
                currentMe!!.notificationsImportantPosts, 3)
        importantPostsRow = NotificationSettingView(this, item, this)
        containerLayout.addView(importantPostsRow)

        item = NotificationItem(getString(R.string.new_private_messages),
                currentMe!!.notificationsPrivateMessages, 3)
        privateMessagesRow = NotificationSettingView(this, item, this)
        containerLayout.addView(privateMessagesRow)

        item = NotificationItem(getString(R.string.comments),
                currentMe!!.notificationsCommentsToMyPosts, 3)
        commentsRow = NotificationSettingView(this, item, this)
        containerLayout.addView(commentsRow)

        item = NotificationItem(getString(R.string.loves),
                currentMe!!.notificationsLikesToMyPosts, 2)
        likesRow = NotificationSettingView(this, item, this)
        containerLayout.addView(likesRow)

        item = NotificationItem(getString(R.string.calendar_event_updates),
                currentMe!!.notificationsCalendarEventUpdates, 3)
        calendarEventUpdatesRow = NotificationSettingView(this, item, this)
        containerLayout.addView(calendarEventUpdatesRow)

        item = NotificationItem(getString(R.string.calendar_event_reminders),
                currentMe!!.notificationsCalendarEventReminders, 3)
        calendarRemindersRow = NotificationSettingView(this, item, this)
        containerLayout.addView(calendarRemindersRow)

        item = NotificationItem(getString(R.string.moment_updates),
                currentMe!!.notificationsMomentUpdates, 1)
        momentUpdatesRow = NotificationSettingView(this, item, this)
        containerLayout.addView(momentUpdatesRow)

        item = NotificationItem(getString(R.string.weekly_digest),
                currentMe!!.notificationsWeeklyDigest, 1)
        weeklyDigestRow = NotificationSettingView(this, item, this)
        containerLayout.addView(weeklyDigestRow)

        item = NotificationItem(getString(R.string.daily_digest),
                currentMe!!.notificationsDailyDigest, 1)
        dailyDigestRow = NotificationSettingView(this, item, this)
        containerLayout.addView(dailyDigestRow)

        // Starts a second section whose two rows are built without a listener and with zero
        // values. They act only through their click handlers, which record the screen and open a
        // link.
        val orangeHeaderView = View.inflate(this, R.layout.item_orange_header, null) as TextView
        orangeHeaderView.setText(R.string.terms_policies)
        containerLayout.addView(orangeHeaderView)

        item = NotificationItem(getString(R.string.terms_of_use),
                0, 0)
        val termsView = NotificationSettingView(this, item)
        containerLayout.addView(termsView)
        termsView.setOnClickListener {
            trackScreen("Terms")
            openLink("http://app.example/terms/")
        }

        item = NotificationItem(getString(R.string.privacy_policy),
                0, 0)
        val privacyView = NotificationSettingView(this, item)
        containerLayout.addView(privacyView)
        privacyView.setOnClickListener {
            trackScreen("Privacy Policy")
            openLink("http://app.example/privacy-policy/")
        }
    }

    /**
     * A single flag covers all rows, which is why done sends every row's status rather than only
     * the one toggled.
     */
    override fun onToggled() {
        notificationsChanged = true
    }

    /**
     * Matches by identity against the three views registered in setClickListeners; any other view
     * is ignored.
     */
    override fun onClick(view: View?) {
        if (view == logoutButton) {
            onLogoutClicked()
        } else if (view == editCoverView) {
            pickCover()
        } else if (view == imageLayout) {
            pickAvatar()
        }
    }

    /**
     * Both the label and its surrounding row open the password screen.
     */
    @OnClick(R.id.editprofile_textview_password, R.id.editprofile_view_changepassword)
    fun changePassword() {
        startActivity(ChangePasswordActivity.createIntent(this@EditProfileActivity))
    }

    /**
     * Both the phone label and its row open the phone screen. A changed number comes back through
     * the phoneNumberChanged broadcast.
     */
    @OnClick(R.id.editprofile_textview_mobilephone, R.id.editprofile_view_mobilephone)
    fun changeMobilePhone() {
        startActivity(ChangeMobilePhoneActivity.createIntent(this))
    }

    /**
     * Formats the installed versionName into the version string. If the package lookup fails, it
     * only prints the stack trace and leaves the text view as it was.
     */
    private fun showVersion() {
        try {
            val packageInfo = packageManager.getPackageInfo(packageName, 0)
            val version = packageInfo.versionName
            versionTextView.text = String.format(getString(R.string.version), version)
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }

    }

    /**
     * Returns true for any non-empty text, including whitespace. On failure it shows a toast and
     * posts a focus request so it runs after the current event. On success it sets
     * firstNameChanged and moves focus to the root, which also clears the divider's selected
     * state.
     */
    private fun validateFirstName(firstName: String?): Boolean {
        if (firstName.isNullOrEmpty()) {
            Toast.makeText(this, getString(R.string.error_enter_first_name), Toast.LENGTH_SHORT).show()
            nameEditText.post(Runnable { nameEditText.requestFocus() })
        } else {
            firstNameChanged = true
            hideKeyboard(nameEditText)
            rootView.requestFocus()
        }
        return !firstName.isNullOrEmpty()
    }

    /**
     * Follows the same rules as validateFirstName, applied to the last-name field, its flag and
     * its focus handling.
     */
    private fun validateLastName(lastName: String?): Boolean {
        if (lastName.isNullOrEmpty()) {
            Toast.makeText(this, getString(R.string.error_enter_last_name), Toast.LENGTH_SHORT).show()
            lastNameEditText.post(Runnable { lastNameEditText.requestFocus() })
        } else {
            lastNameChanged = true
            hideKeyboard(lastNameEditText)
            rootView.requestFocus()
        }
        return !lastName.isNullOrEmpty()
    }

    companion object {
        /**
         * Runs once when the class is initialized, so AppCompat can inflate vector drawables from
         * resources for this screen.
         */
        init {
            AppCompatDelegate.setCompatVectorFromResourcesEnabled(true)
        }

        /**
         * Carries no extras, because the screen reads the profile from AppPreferences on creation.
         */
        fun createIntent(context: Context): Intent {
            return Intent(context, EditProfileActivity::class.java)
        }
    }
}
