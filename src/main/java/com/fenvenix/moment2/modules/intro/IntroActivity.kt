/*
 * Runs the start-up email flow and routes the user onward after sign-in or sign-up. A ViewFlipper
 * holds three pages: 0 asks for an email, 1 is sign-up and 2 is sign-in. The single check button
 * calls next(), which acts on the page now shown. From page 0 the email-status call picks page 2
 * for a known address or page 1 for an unknown one, and page 1 first shows a terms dialog before
 * submitSignUp() sends the profile. A successful sign-in or sign-up stores the token and opens the
 * screen named by the launching intent's action extra, or else the class-invitation or welcome
 * screen.
 */
package com.fenvenix.moment2.modules.intro

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.text.TextUtils
import android.util.Patterns
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.EditText
import android.widget.ImageView
import android.widget.ScrollView
import android.widget.TextView
import android.widget.ViewFlipper
import androidx.appcompat.app.AlertDialog
import butterknife.BindView
import butterknife.ButterKnife
import butterknife.OnClick
import butterknife.OnFocusChange
import com.fenvenix.moment2.CircleTransformation
import com.fenvenix.moment2.R
import com.fenvenix.moment2.ThemeColor
import com.fenvenix.moment2.core.BaseActivity
import com.fenvenix.moment2.customviews.CustomButton
import com.fenvenix.moment2.customviews.ProfileImageView
import com.fenvenix.moment2.datatypes.Me
import com.fenvenix.moment2.datatypes.Notification
import com.fenvenix.moment2.datatypes.Profile
import com.fenvenix.moment2.datatypes.requestclasses.AuthenticateRequest
import com.fenvenix.moment2.datatypes.requestclasses.CreateProfileRequest
import com.fenvenix.moment2.datatypes.requestclasses.ResetPasswordRequest
import com.fenvenix.moment2.datatypes.responseclasses.CheckStatusOfEmailResponse
import com.fenvenix.moment2.datatypes.responseclasses.PaginatedResponse
import com.fenvenix.moment2.modules.main.MainActivity
import com.fenvenix.moment2.modules.post.PostDetailActivity
import com.fenvenix.moment2.network.ApiClient
import com.fenvenix.moment2.utils.AppPreferences
import com.fenvenix.moment2.utils.EmailClickTarget
import com.fenvenix.moment2.utils.encodeBitmapToBase64
import com.fenvenix.moment2.utils.isEmptyString
import java.io.IOException
import java.util.ArrayList
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class IntroActivity : BaseActivity() {

    @BindView(R.id.intro_layout_logo)
    lateinit var logoHeaderLayout: View
    @BindView(R.id.flipper)
    lateinit var flipper: ViewFlipper
    @BindView(R.id.scrollview)
    lateinit var scrollView: ScrollView
    @BindView(R.id.intro_edittext_email)
    lateinit var emailEditText: EditText
    @BindView(R.id.signin_textview_forgot_password)
    lateinit var forgotPasswordTextView: TextView
    @BindView(R.id.intro_imageview_logo)
    lateinit var logoImageView: ImageView
    @BindView(R.id.intro_button_check)
    lateinit var checkButton: CustomButton
    @BindView(R.id.signup_edittext_email)
    lateinit var signUpEmailEditText: EditText
    @BindView(R.id.signup_edittext_password)
    lateinit var signUpPasswordEditText: EditText
    @BindView(R.id.intro_imageview_profile)
    lateinit var profileImageView: ProfileImageView
    @BindView(R.id.signin_edittext_password)
    lateinit var signInPasswordEditText: EditText
    @BindView(R.id.signup_edittext_name)
    lateinit var signUpNameEditText: EditText

    /**
     * Path of an EmailClickTarget read from the launch intent; routeAfterLogin matches it to
     * choose the post-login screen, and null falls through to the notification lookup.
     */
    private var action: String? = null
    /**
     * Serves both POST_DETAIL and LOVE_POST; -1 when the extra is absent.
     */
    private var postId: Int = 0
    private var chatThreadId: String? = null
    private var occurrenceId: String? = null
    private var studentId: Int = 0

    /**
     * Loaded once, on the first invalid email entered on page 0.
     */
    private val shakeAnimation: Animation by lazy {
        AnimationUtils.loadAnimation(this, R.anim.shake)
    }

    /**
     * Set only by onImagesPicked and read by submitSignUp; stays null if no image was picked, and
     * the upload then gets encodeBitmapToBase64(null).
     */
    private var selectedBitmap: Bitmap? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_intro)
        // Binding must come before showPage(0), which touches the lateinit views and would throw
        // if they were still unset.
        ButterKnife.bind(this)

        showPage(0)

        intent.let {
            action = it.getStringExtra(KEY_ACTION)
            occurrenceId = it.getStringExtra(KEY_OCCURRENCE_ID)
            chatThreadId = it.getStringExtra(KEY_CHAT_THREAD_ID)
            // Missing int extras come back as -1, so a route using postId or studentId gets -1
            // when the intent did not carry one.
            postId = it.getIntExtra(KEY_POST_ID, -1)
            studentId = it.getIntExtra(KEY_STUDENT_ID, -1)
            // rosterId is read but not used
            it.getIntExtra(KEY_ROSTER_ID, -1)
        }
        profileImageView.setImageResource(R.drawable.default_profile_image)
    }

    private fun signIn(email: String, password: String) {
        // Each request shows the loading dialog here, and both branches of its callback dismiss
        // it.
        showLoadingDialog()
        ApiClient.apiService.authenticate(AuthenticateRequest(email, password)).enqueue(signInCallback)
    }

    private fun checkEmail(email: String) {
        showLoadingDialog()
        hideKeyboard(emailEditText)
        ApiClient.apiService.checkEmailStatus(email).enqueue(checkEmailCallback)
    }

    /**
     * A successful reset request shows the mailbox dialog; an error code or a network failure both
     * show the generic error dialog.
     */
    private val forgotPasswordCallback = object : Callback<Any> {
        override fun onResponse(call: Call<Any>, response: Response<Any>) {
            dismissLoadingDialog()
            if (response.isSuccessful) {
                showPasswordResetDialog()
            } else {
                showErrorDialog()
            }
        }

        override fun onFailure(call: Call<Any>, t: Throwable) {
            dismissLoadingDialog()
            showErrorDialog()
        }
    }

    private fun showErrorDialog() {
        val builder = AlertDialog.Builder(this@IntroActivity)
        builder.setMessage(R.string.something_went_wrong)
        builder.setCancelable(false)
        // Confirming the error turns off clicks on the forgot-password link; nothing in this
        // activity turns them back on.
        builder.setPositiveButton(android.R.string.yes) { dialog, which ->
            forgotPasswordTextView.isClickable = false
        }

        builder.show()
    }

    /**
     * Status decides the page: 2xx opens sign-in with the account's avatar and name, 404 opens
     * sign-up, 400 marks the email invalid. Any other code only closes the loading dialog and
     * leaves page 0 as it was.
     */
    private val checkEmailCallback = object : Callback<CheckStatusOfEmailResponse> {
        override fun onResponse(call: Call<CheckStatusOfEmailResponse>, response: Response<CheckStatusOfEmailResponse>) {
            dismissLoadingDialog()

            if (response.isSuccessful) {
                val checkStatus = response.body()
                showPage(2)
                profileImageView.bindUrl(checkStatus?.largeAvatar, checkStatus?.fullName,
                        CircleTransformation())
            } else if (response.code() == 404) {
                showPage(1)
            } else if (response.code() == 400) {
                // invalid email address
                checkButton.showError(getString(R.string.error_enter_valid_email))
            }
        }

        override fun onFailure(call: Call<CheckStatusOfEmailResponse>, t: Throwable) {
            dismissLoadingDialog()
            showNoNetworkDialog()
        }
    }

    private val signInCallback = object : Callback<Me> {
        override fun onResponse(call: Call<Me>, response: Response<Me>) {
            dismissLoadingDialog()

            if (response.isSuccessful) {
                // Me is saved before routing, so the stored profile exists before the next screen
                // opens.
                response.body()?.let { AppPreferences.saveMe(it) }
                routeAfterLogin(response.body()!!.token)
            } else {
                // Only 401 is reported to the user, as a wrong password; other error codes leave
                // the form as it was.
                if (response.code() == 401) {
                    checkButton.showError(getString(R.string.error_wrong_password))
                }
            }
        }

        override fun onFailure(call: Call<Me>, t: Throwable) {
            dismissLoadingDialog()
            showNoNetworkDialog()
        }
    }

    private val signUpCallback = object : Callback<Profile> {
        override fun onResponse(call: Call<Profile>, response: Response<Profile>) {
            dismissLoadingDialog()

            if (response.isSuccessful) {
                // Sign-up uses the same routing as sign-in, using the token from the created
                // Profile.
                routeAfterLogin(response.body()!!.token)
            }
        }

        override fun onFailure(call: Call<Profile>, t: Throwable) {
            dismissLoadingDialog()
            showNoNetworkDialog()
        }
    }

    private fun routeAfterNotifications() {
        // Every outcome ends this activity. The invitations screen opens only when the first page
        // of results holds at least one notification with a non-null manualMembership; an empty
        // filter, an error code or a network failure all open the welcome screen.
        ApiClient.apiService.getManualInvitations().enqueue(object : Callback<PaginatedResponse<Notification>> {
            override fun onResponse(call: Call<PaginatedResponse<Notification>>?, response: Response<PaginatedResponse<Notification>>) {
                if (response.isSuccessful) {
                    val classInvites = response.body()?.results?.filter { it.data?.manualMembership != null }
                    if (!classInvites.isNullOrEmpty()) {
                        startActivityAndFinish(ClassInvitationsActivity.createIntent(this@IntroActivity,
                                classInvites as ArrayList<Notification>))
                    } else {
                        startActivityAndFinish(WelcomeToMomentActivity.createIntent(this@IntroActivity))
                    }
                } else {
                    startActivityAndFinish(WelcomeToMomentActivity.createIntent(this@IntroActivity))
                }
            }

            override fun onFailure(call: Call<PaginatedResponse<Notification>>?, t: Throwable?) {
                startActivityAndFinish(WelcomeToMomentActivity.createIntent(this@IntroActivity))
            }
        })
    }

    @OnClick(R.id.intro_imageview_profile)
    fun showImagePicker() {
        // Picking an image is allowed only on the sign-up page; taps on the avatar on the sign-in
        // page do nothing.
        if (1 == flipper.displayedChild) { // in sign up case
            pickImages(false, null)
        }
    }

    @OnClick(R.id.signin_textview_forgot_password)
    fun forgotPassword() {
        showLoadingDialog()
        val email = emailEditText.text.toString()
        ApiClient.apiService.resetPassword(ResetPasswordRequest(email)).enqueue(forgotPasswordCallback)
    }

    @OnClick(R.id.intro_button_check)
    fun next() {
        // Dispatch is on the page now shown, so one button steps through the whole flow.
        when (flipper.displayedChild) {
            0 -> {
                val email = emailEditText.text.toString()
                if (isValidEmail(email)) {
                    checkEmail(email)
                } else {
                    logoImageView.startAnimation(shakeAnimation)
                    checkButton.showError(getString(R.string.error_enter_valid_email))
                }
            }
            2 -> {
                // Sign-in reuses the page 0 email field, since page 2 has no email field of its
                // own.
                val email = emailEditText.text.toString()
                val password = signInPasswordEditText.text.toString()
                if (validateSignIn(email, password)) {
                    hideKeyboard(signInPasswordEditText)
                    signIn(email, password)
                }
            }
            1 -> {
                val email = signUpEmailEditText.text.toString()
                val password = signUpPasswordEditText.text.toString()
                val name = signUpNameEditText.text.toString()
                // Valid input only opens the terms dialog; the profile request is sent later
                // through submitSignUp.
                if (validateSignUp(email, password, name)) {
                    trackScreen("Terms and Conditions")
                    val fragment = TermsAndConditionsDialogFragment.create()
                    fragment.show(supportFragmentManager, "")
                }
            }
        }
    }

    /**
     * Returns false at the first failed rule and shows only that rule's error. A password needs at
     * least 6 characters, so "abc12" fails and "abc123" passes.
     */
    private fun validateSignIn(email: String, password: String): Boolean {
        if (!isValidEmail(email)) {
            checkButton.showError(getString(R.string.error_enter_valid_email))
            return false
        }

        if (TextUtils.isEmpty(password) || password.length < 6) {
            checkButton.showError(getString(R.string.error_enter_valid_password))
            return false
        }

        return true
    }

    private fun isValidEmail(email: String): Boolean {
        // Needs a non-empty string that matches the platform's EMAIL_ADDRESS pattern in full.
        return !TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches()
    }

    /**
     * Rules run in the order email, name, password. The name must split on single spaces into at
     * least two parts: "Ann Lee" gives 2 and passes, "Ann" gives 1 and fails. The password needs
     * at least 6 characters.
     */
    private fun validateSignUp(email: String, password: String, name: String): Boolean {
        if (!isValidEmail(email)) {
            checkButton.showError(getString(R.string.error_enter_valid_email))
            return false
        }

        if (TextUtils.isEmpty(name) || TextUtils.split(name, " ").size < 2) {
            checkButton.showError(getString(R.string.error_enter_full_name))
            return false
        }

        if (!TextUtils.isEmpty(password) && password.length >= 6) {
            return true
        }

        checkButton.showError(getString(R.string.error_enter_valid_password))
        return false
    }

    override fun onBackPressed() {
        // Back from sign-up or sign-in returns to the email page rather than leaving the activity.
        when (flipper.displayedChild) {
            2, 1 -> showPage(0)
            else -> super.onBackPressed()
        }
    }

    /**
     * Finishing removes this activity, so back from the next screen does not return to the login
     * flow.
     */
    private fun startActivityAndFinish(intent: Intent) {
        startActivity(intent)
        finish()
    }

    private fun routeAfterLogin(token: String?) {
        // The token is stored before any screen starts, because every branch below moves on to a
        // screen that needs it.
        AppPreferences.saveToken(token!!)

        // Matches action against each EmailClickTarget path; a null or unknown action, including
        // any passed to createActionIntent that matches none of these, takes the notification
        // route.
        when (action) {
            EmailClickTarget.VIEW_CALENDAR.path -> startActivityAndFinish(MainActivity.calendarIntent(this@IntroActivity))
            EmailClickTarget.VIEW_ACTIVITIES.path -> startActivityAndFinish(MainActivity.activitiesIntent(this@IntroActivity))
            EmailClickTarget.EVENT_DETAIL.path -> startActivityAndFinish(MainActivity.eventIntent(this@IntroActivity,
                    occurrenceId))
            EmailClickTarget.MESSAGE_DETAIL.path -> startActivityAndFinish(MainActivity.messageIntent(this@IntroActivity,
                    chatThreadId))
            EmailClickTarget.POST_DETAIL.path -> startActivityAndFinish(MainActivity.postIntent(this@IntroActivity,
                    postId))
            EmailClickTarget.STUDENT_DETAIL.path -> startActivityAndFinish(MainActivity.studentIntent(this@IntroActivity,
                    studentId))
            EmailClickTarget.LOVE_POST.path -> startActivityAndFinish(PostDetailActivity.createLoveIntent(this@IntroActivity,
                    postId))
            else -> {
                routeAfterNotifications()
            }
        }
    }

    private fun showPasswordResetDialog() {
        val builder = AlertDialog.Builder(this@IntroActivity)
        builder.setTitle(R.string.password_reset_email_sent)
        builder.setMessage(R.string.check_your_mailbox)
        builder.setCancelable(false)
        builder.setPositiveButton(android.R.string.yes, DismissDialogListener)

        builder.show()
    }


    private fun createProfile(email: String, password: String, fullName: String, bitmap: Bitmap?) {
        showLoadingDialog()

        // Trailing empty parts from trailing spaces are dropped. For "Mary Ann Smith", lastName is
        // "Smith" and firstName is "Mary Ann", the parts joined by " ". A single word gives that
        // word as lastName and "" as firstName.
        val names = fullName.split(" ".toRegex()).dropLastWhile { isEmptyString(it) }.toTypedArray()
        // names[names.size - 1] is the last word, so it is the only part that goes to lastName.
        val lastName = names[names.size - 1]
        var firstName = ""
        if (names.isNotEmpty()) {
            for (i in 0..names.size - 2) {
                firstName += (if (i == 0) "" else " ") + names[i]
            }
        }

        hideKeyboard(signUpPasswordEditText)
        // The picture, if any, is sent inside the create request as a Base64 string.
        ApiClient.apiService
                .createProfile(
                        CreateProfileRequest(
                                email, password, firstName, lastName, encodeBitmapToBase64(bitmap)
                        ))
                .enqueue(signUpCallback)
    }

    /**
     * Sets the flipper page, then the header, avatar visibility and button title for it, and logs
     * a screen name. Calls must pass 0, 1 or 2; any other value changes the flipper but none of
     * the views.
     */
    private fun showPage(page: Int) {
        flipper.displayedChild = page
        when (page) {
            0 -> {
                trackScreen("Connect")
                logoHeaderLayout.visibility = View.VISIBLE
                profileImageView.visibility = View.GONE
                checkButton.setTitle(getString(R.string.connect))
            }
            1 -> {
                trackScreen("Sign Up")
                // Putting focus on the root view takes it off every input field when the page
                // opens.
                findViewById<View>(R.id.root).requestFocus()
                // Copies what was typed on page 0, so sign-up starts with the email already
                // checked as unknown.
                signUpEmailEditText.setText(emailEditText.text.toString())
                logoHeaderLayout.visibility = View.GONE
                profileImageView.visibility = View.VISIBLE
                checkButton.setTitle(getString(R.string.create_your_account))
            }
            2 -> {
                trackScreen("Sign In")
                logoHeaderLayout.visibility = View.GONE
                profileImageView.visibility = View.VISIBLE
                checkButton.setTitle(getString(R.string.login))
                findViewById<View>(R.id.root).requestFocus()
            }
        }
    }

    /**
     * Only the first picked URI is used. If decoding throws IOException, selectedBitmap keeps its
     * earlier value, and when that is null the method returns before touching the avatar.
     */
    override fun onImagesPicked(imageUris: ArrayList<Uri>) {
        super.onImagesPicked(imageUris)
        try {
            selectedBitmap = MediaStore.Images.Media.getBitmap(contentResolver, imageUris[0])
        } catch (e: IOException) {
            e.printStackTrace()
        }
        val transformation = CircleTransformation(false, ThemeColor.ORANGE)
        val bitmap = transformation.transform(selectedBitmap ?: return)
        profileImageView.setImageBitmap(bitmap)
    }


    /**
     * Reads the sign-up fields again at call time, so the request sends what they hold now rather
     * than what next() validated.
     */
    fun submitSignUp() {
        val email = signUpEmailEditText.text.toString()
        val password = signUpPasswordEditText.text.toString()
        val name = signUpNameEditText.text.toString()
        val bitmap = selectedBitmap
        createProfile(email, password, name, bitmap)
    }

    /**
     * Runs for both the sign-up name field and the sign-in password field.
     */
    @OnFocusChange(R.id.signup_edittext_name, R.id.signin_edittext_password)
    fun nameFocusChanged(hasFocus: Boolean) {
        if (hasFocus) {
            // postDelayed runs the scroll 400 ms later on the UI thread, after this focus callback
            // has returned.
            scrollView.postDelayed(object : Runnable {
                override fun run() {
                    scrollView.scrollBy(0, 400)
                }
            }, 400)
        }
    }




    /**
     * Factories for intents that launch this activity. Each sets the action extra to an
     * EmailClickTarget path that routeAfterLogin matches, plus the id that route reads; none
     * writes KEY_ROSTER_ID.
     */
    companion object IntentFactory {
        private const val KEY_ACTION = "action"
        private const val KEY_OCCURRENCE_ID = "occurrenceId"
        private const val KEY_CHAT_THREAD_ID = "chatThreadId"
        private const val KEY_POST_ID = "postId"
        private const val KEY_STUDENT_ID = "studentId"
        private const val KEY_ROSTER_ID = "rosterId"

        /**
         * Has no action extra, so a completed login goes to the notification route.
         */
        fun createIntent(context: Context): Intent {
            return Intent(context, IntroActivity::class.java)
        }

        fun createMessageDetailIntent(context: Context, chatThreadId: String): Intent {
            val intent = Intent(context, IntroActivity::class.java)
            intent.putExtra(KEY_ACTION, EmailClickTarget.MESSAGE_DETAIL.path)
            intent.putExtra(KEY_CHAT_THREAD_ID, chatThreadId)
            return intent
        }

        fun createEventDetailIntent(context: Context, occurrenceId: String): Intent {
            val intent = Intent(context, IntroActivity::class.java)
            intent.putExtra(KEY_ACTION, EmailClickTarget.EVENT_DETAIL.path)
            intent.putExtra(KEY_OCCURRENCE_ID, occurrenceId)
            return intent
        }

        fun createCalendarIntent(context: Context): Intent {
            val intent = Intent(context, IntroActivity::class.java)
            intent.putExtra(KEY_ACTION, EmailClickTarget.VIEW_CALENDAR.path)
            return intent
        }

        fun createActivitiesIntent(context: Context): Intent {
            val intent = Intent(context, IntroActivity::class.java)
            intent.putExtra(KEY_ACTION, EmailClickTarget.VIEW_ACTIVITIES.path)
            return intent
        }

        fun createPostDetailIntent(context: Context, postId: Int): Intent {
            val intent = Intent(context, IntroActivity::class.java)
            intent.putExtra(KEY_ACTION, EmailClickTarget.POST_DETAIL.path)
            intent.putExtra(KEY_POST_ID, postId)
            return intent
        }

        fun createStudentDetailIntent(context: Context, studentId: Int): Intent {
            val intent = Intent(context, IntroActivity::class.java)
            intent.putExtra(KEY_ACTION, EmailClickTarget.STUDENT_DETAIL.path)
            intent.putExtra(KEY_STUDENT_ID, studentId)
            return intent
        }

        /**
         * Puts in any action string without checking it against EmailClickTarget.
         */
        fun createActionIntent(context: Context, clickAction: String): Intent {
            val intent = Intent(context, IntroActivity::class.java)
            intent.putExtra(KEY_ACTION, clickAction)
            return intent
        }

        fun createLovePostIntent(context: Context, postId: Int): Intent {
            val intent = Intent(context, IntroActivity::class.java)
            intent.putExtra(KEY_ACTION, EmailClickTarget.LOVE_POST.path)
            intent.putExtra(KEY_POST_ID, postId)
            return intent
        }

    }
}
