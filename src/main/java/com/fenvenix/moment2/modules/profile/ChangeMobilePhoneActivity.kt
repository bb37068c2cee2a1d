/*
 * Runs a two-step phone-number change screen on a ViewFlipper: first the user enters a country
 * code and number and requests a verification code, then enters the code and submits it. A single
 * action button is routed by next() according to which flipper child is showing, and text-change
 * handlers enable it for a valid number on the send step or a non-empty code on the verify step. A
 * countdown timer started on the verify step locks code entry and re-enables resend when it
 * finishes. After a successful verification, the new number is sent as a local broadcast and the
 * screen closes.
 */
package com.fenvenix.moment2.modules.profile

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import android.widget.EditText
import android.widget.TextView
import android.widget.ViewFlipper
import androidx.core.content.ContextCompat
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import butterknife.BindString
import butterknife.BindView
import butterknife.ButterKnife
import butterknife.OnClick
import butterknife.OnTextChanged
import com.fenvenix.moment2.R
import com.fenvenix.moment2.core.BaseActivity
import com.fenvenix.moment2.customviews.CountDownTimer
import com.fenvenix.moment2.datatypes.AlertDialogStatus
import com.fenvenix.moment2.datatypes.VerificationCode
import com.fenvenix.moment2.datatypes.requestclasses.VerifyPhoneNumber
import com.fenvenix.moment2.network.ApiClient
import com.fenvenix.moment2.utils.DismissListener
import com.fenvenix.moment2.utils.isEmptyString
import com.fenvenix.moment2.utils.showInfoDialog
import com.fenvenix.moment2.utils.showToast
import io.michaelrocks.libphonenumber.android.PhoneNumberUtil
import io.michaelrocks.libphonenumber.android.Phonenumber
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ChangeMobilePhoneActivity : BaseActivity() {

    /**
     * ButterKnife fills these lateinit views in onCreate's ButterKnife.bind call, so reading them
     * before that throws UninitializedPropertyAccessException.
     */
    @BindView(R.id.rootView)
    lateinit var rootView: View

    @BindView(R.id.changemobilephone_edittext_cntrynum)
    lateinit var countryCodeEditText: EditText

    @BindView(R.id.changemobilephone_edittext_phone)
    lateinit var phoneEditText: EditText

    @BindView(R.id.changemobilephone_edittext_verificationcode)
    lateinit var verificationCodeEditText: EditText

    @BindView(R.id.changemobilephone_countdowntimer)
    lateinit var countDownTimer: CountDownTimer

    @BindView(R.id.changemobilephone_textview_changephonenumber)
    lateinit var changePhoneNumberTextView: TextView

    @BindView(R.id.changemobilephone_textview_resendcode)
    lateinit var resendCodeTextView: TextView

    @BindView(R.id.changemobilephone_view_send)
    lateinit var sendTextView: TextView

    @BindString(R.string.send_code)
    lateinit var sendCode: String

    /**
     * Must contain the clickTag text, because onCreate places the clickable span at clickTag's
     * index within this string.
     */
    @BindString(R.string.please_click_here_to_change_your_phone_number)
    lateinit var clickHere: String

    @BindString(R.string.verify_now)
    lateinit var verifyNow: String

    @BindView(R.id.changemobilephone_viewflipper)
    lateinit var flipper: ViewFlipper

    private val broadcastManager: LocalBroadcastManager by lazy { LocalBroadcastManager.getInstance(this) }
    /**
     * libphonenumber-android utility built from this context; created lazily on the first
     * validation.
     */
    private val phoneNumberValidator by lazy { PhoneNumberUtil.createInstance(this) }
    /**
     * One mutable PhoneNumber is reused for every validation, and isPhoneInputValid overwrites
     * both of its fields before each check.
     */
    private val phoneVerifier by lazy { Phonenumber.PhoneNumber() }
    /**
     * The same Intent is reused, so each broadcast replaces its "phoneNumber" extra rather than
     * adding another.
     */
    private val phoneNumberChangedIntent by lazy { Intent("phoneNumberChanged") }

    /**
     * These values are ViewFlipper child indices: showStep passes them to setDisplayedChild, and
     * next() compares getDisplayedChild against them, so the layout must hold the send page first
     * and the verify page second.
     */
    private val verifyStep = 1
    private val sendStep = 0

    /**
     * Last text typed into the code field; stays null until that field first changes.
     */
    private var verificationCode: String? = null

    /**
     * Example: "+44" and "7911123456" give country code 44 and national number 7911123456 for
     * isValidNumber. Text that does not parse, such as a number with spaces, becomes 0 and fails
     * validation.
     */
    private fun isPhoneInputValid(): Boolean {
        val countryCode = countryCodeEditText.text.toString()
        phoneVerifier.setCountryCode(countryCode.removePrefix(plusPrefix).toIntOrNull() ?: 0)
        val phoneNumber = phoneEditText.text.toString().toLongOrNull() ?: 0L
        phoneVerifier.setNationalNumber(phoneNumber)
        return phoneNumberValidator.isValidNumber(phoneVerifier)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_change_mobile_phone)
        // Binding must come before showStep, because showStep touches the bound flipper, toolbar
        // text and button.
        ButterKnife.bind(this)
        showStep(sendStep)

        val spannable = SpannableString(clickHere)

        // Tapping the link goes back to the send step, re-checks the number for the button and
        // stops the running countdown.
        val clickableSpan = object : ClickableSpan() {
            override fun onClick(textView: View) {
                sendTextView.setEnabled(isPhoneInputValid())
                showStep(sendStep)
                countDownTimer.cancel()
            }
        }

        // If the string were "Please click here", indexOf would return 7 and the span would cover
        // indices 7 to 12; a missing tag gives -1, which setSpan rejects.
        val startIndex = clickHere.indexOf(clickTag)
        spannable.setSpan(clickableSpan, startIndex, startIndex + clickTag.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        changePhoneNumberTextView.setText(spannable)
        // ClickableSpan receives taps only with LinkMovementMethod, and a transparent highlight
        // hides the pressed-link background.
        changePhoneNumberTextView.setMovementMethod(LinkMovementMethod.getInstance())
        changePhoneNumberTextView.setHighlightColor(Color.TRANSPARENT)

        countDownTimer.setListener(object : CountDownTimer.FinishListener {
            // When the code expires, the field is cleared and locked, the keyboard is hidden, and
            // resend becomes the only way forward because the action button is disabled.
            override fun onFinish() {
                verificationCodeEditText.setText("")
                verificationCodeEditText.setEnabled(false)
                rootView.requestFocus()
                hideKeyboard(verificationCodeEditText)
                resendCodeTextView.setEnabled(true)
                sendTextView.setEnabled(false)
            }
        })

        // Views are already bound here, so this setText fires countryCodeChanged and shows the
        // "+1" flag.
        countryCodeEditText.setText(defaultCountryCode)
    }

    private fun sendPhoneNumberBroadcast() {
        // Country code text and number text are joined with nothing between them, for example
        // "+44" and "7911123456" give "+447911123456".
        val newPhoneNumber = "${countryCodeEditText.text}${phoneEditText.text}"
        phoneNumberChangedIntent.putExtra("phoneNumber", newPhoneNumber)
        broadcastManager.sendBroadcast(phoneNumberChangedIntent)
    }

    /**
     * Entering the verify step restarts the countdown, unlocks the code field and disables resend
     * until the timer finishes.
     */
    private fun showStep(step: Int) {
        flipper.setDisplayedChild(step)
        rootView.requestFocus()
        if (step == sendStep) {
            setToolbarTitle("Change Phone Number")
            sendTextView.text = sendCode
        } else if (step == verifyStep) {
            setToolbarTitle("Verify Phone Number")
            sendTextView.text = verifyNow
            countDownTimer.start()
            verificationCodeEditText.setEnabled(true)
            resendCodeTextView.setEnabled(false)
        }
    }

    private fun updateCountryFlag(countryCode: String) {
        var formattedCountryCode = countryCode
        // Adds the missing plus, so "90" is looked up as "+90"; a code with no map entry gives a
        // null drawable, which clears the flag.
        if (!formattedCountryCode.startsWith(plusPrefix)) {
            formattedCountryCode = "$plusPrefix$formattedCountryCode"
        }

        val drawable: Drawable? = if (!isEmptyString(formattedCountryCode) && countryFlags.containsKey(formattedCountryCode)) {
            ContextCompat.getDrawable(this@ChangeMobilePhoneActivity, countryFlags.getValue(formattedCountryCode))
        } else {
            null
        }

        countryCodeEditText.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null)
    }

    private val clickTag = "click"

    @OnTextChanged(R.id.changemobilephone_edittext_cntrynum)
    fun countryCodeChanged() {
        val countryCode = countryCodeEditText.text.toString()
        if (countryCode != plusPrefix && !countryCode.startsWith(plusPrefix) && countryCode.isNotEmpty()) {
            countryCodeEditText.setText(plusPrefix + countryCode)
            // Moves the cursor to the end after the plus is inserted in front of the typed digits.
            countryCodeEditText.setSelection(countryCodeEditText.text.toString().length)
        }

        updateCountryFlag(countryCode)
    }

    @OnTextChanged(R.id.changemobilephone_edittext_verificationcode)
    fun onVerificationCodeChanged() {
        // Kept so submitPhoneChange can send the code without reading the field again.
        verificationCode = verificationCodeEditText.text.toString()
        sendTextView.isEnabled = !TextUtils.isEmpty(verificationCode)
    }

    @OnTextChanged(R.id.changemobilephone_edittext_phone)
    fun onPhoneChanged() {
        sendTextView.isEnabled = isPhoneInputValid()
    }

    /**
     * Bound to the resend link and also reached through next() on the send step. Only a successful
     * response moves to the verify step; an error response or a network failure shows a toast and
     * leaves the current step showing.
     */
    @OnClick(R.id.changemobilephone_textview_resendcode)
    fun getVerificationCode() {
        showLoadingDialog()

        val newPhoneNumber = "${countryCodeEditText.text}${phoneEditText.text}"
        val code = VerificationCode(newPhoneNumber)
        ApiClient.apiService.requestPhoneVerificationCode(code).enqueue(object : Callback<Void> {
            override fun onResponse(call: Call<Void>, response: Response<Void>) {
                dismissLoadingDialog()
                hideKeyboard(verificationCodeEditText)
                if (response.isSuccessful) {
                    showStep(verifyStep)
                } else {
                    this@ChangeMobilePhoneActivity.showToast(getString(R.string.something_went_wrong))
                }
            }

            override fun onFailure(call: Call<Void>, t: Throwable) {
                hideKeyboard(phoneEditText)
                dismissLoadingDialog()
                this@ChangeMobilePhoneActivity.showToast(getString(R.string.something_went_wrong))
            }
        })
    }

    @OnClick(R.id.changemobilephone_view_send)
    fun next() {
        // The button's meaning comes from the displayed flipper child: on the send step it
        // requests a code, on the verify step it submits the code.
        val currentStep = flipper.getDisplayedChild()
        if (currentStep == verifyStep) {
            submitPhoneChange()
        } else if (currentStep == sendStep) {
            getVerificationCode()
        }
    }

    private fun submitPhoneChange() {
        showLoadingDialog()
        val newPhoneNumber = "${countryCodeEditText.text}${phoneEditText.text}"
        val currentVerificationCode = verificationCode

        showLoadingDialog()
        hideKeyboard(verificationCodeEditText)
        rootView.requestFocus()

        // verificationCode is null if the code field was never edited; then the loading dialog is
        // dismissed and nothing is sent.
        if (currentVerificationCode != null) {
            val verifyPhoneNumber = VerifyPhoneNumber(newPhoneNumber, currentVerificationCode)
            ApiClient.apiService.verifyPhoneNumber(verifyPhoneNumber).enqueue(object : Callback<Void> {
                override fun onResponse(call: Call<Void>, response: Response<Void>) {
                    dismissLoadingDialog()
                    if (response.isSuccessful) {
                        showInfoDialog(this@ChangeMobilePhoneActivity, getString(R.string.you_changed_your_mobile_phone_successfully), AlertDialogStatus.SUCCESS, object : DismissListener {
                            // The broadcast is sent only after the user dismisses the success
                            // dialog, and onBackPressed then leaves this screen.
                            override fun onDismiss() {
                                sendPhoneNumberBroadcast()
                                onBackPressed()
                            }
                        })
                    } else {
                        // A rejected verification shows an error dialog and also a toast, and the
                        // user stays on the verify step to try another code.
                        showInfoDialog(this@ChangeMobilePhoneActivity, getString(R.string.your_phone_number_could_not_be_changed), AlertDialogStatus.ERROR, object : DismissListener {
                            override fun onDismiss() {

                            }
                        })
                        this@ChangeMobilePhoneActivity.showToast(getString(R.string.invalid_verification_code))
                    }
                }

                override fun onFailure(call: Call<Void>, t: Throwable) {
                    dismissLoadingDialog()
                    showInfoDialog(this@ChangeMobilePhoneActivity, getString(R.string.your_phone_number_could_not_be_changed), AlertDialogStatus.ERROR, object : DismissListener {
                        override fun onDismiss() {

                        }
                    })
                }
            })
        } else {
            dismissLoadingDialog()
        }
    }

    /**
     * Callers open this screen through createIntent.
     */
    companion object {
        fun createIntent(context: Context) = Intent(context, ChangeMobilePhoneActivity::class.java)

        private const val defaultCountryCode = "+1"
        private const val plusPrefix = "+"

        /**
         * Maps a dialing prefix, including the plus, to a flag drawable; updateCountryFlag always
         * adds the plus before looking a code up here.
         */
        private val countryFlags = hashMapOf("+1" to R.drawable.ic_us,
                "+90" to R.drawable.ic_tr,
                "+34" to R.drawable.ic_es,
                "+49" to R.drawable.ic_de,
                "+44" to R.drawable.ic_uk,
                "+39" to R.drawable.ic_it,
                "+33" to R.drawable.ic_fr,
                "+41" to R.drawable.ic_ch,
                "+45" to R.drawable.ic_dk,
                "+62" to R.drawable.ic_id,
                "+358" to R.drawable.ic_fi,
                "+43" to R.drawable.ic_at,
                "+82" to R.drawable.ic_kr,
                "+91" to R.drawable.ic_in,
                "+31" to R.drawable.ic_nl,
                "+353" to R.drawable.ic_ie,
                "+46" to R.drawable.ic_se,
                "+61" to R.drawable.ic_au,
                "+64" to R.drawable.ic_nz,
                "+27" to R.drawable.ic_za,
                "+81" to R.drawable.ic_jp,
                "+7" to R.drawable.ic_ru,
                "+86" to R.drawable.ic_cn,
                "+54" to R.drawable.ic_ar,
                "+32" to R.drawable.ic_be,
                "+55" to R.drawable.ic_br,
                "+420" to R.drawable.ic_cz,
                "+30" to R.drawable.ic_gr,
                "+354" to R.drawable.ic_is,
                "+57" to R.drawable.ic_co,
                "+36" to R.drawable.ic_hu,
                "+52" to R.drawable.ic_mx,
                "+47" to R.drawable.ic_no,
                "+48" to R.drawable.ic_pl,
                "+351" to R.drawable.ic_pt,
                "+40" to R.drawable.ic_ro,
                "+56" to R.drawable.ic_cl,
                "+65" to R.drawable.ic_sg,
                "+421" to R.drawable.ic_sk,
                "+51" to R.drawable.ic_pe,
                "" to -1)
    }
}
