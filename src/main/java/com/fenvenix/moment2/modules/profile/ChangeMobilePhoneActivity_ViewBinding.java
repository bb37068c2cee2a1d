/*
 * Binds ChangeMobilePhoneActivity's phone-change flow: a view flipper, send view, countdown timer,
 * the country code, phone and verification-code fields, the resend link and three localized
 * strings. The send view calls next and the resend text calls getVerificationCode, while every
 * edit in the three text fields is forwarded to the activity through a TextWatcher. The strings
 * are read once at bind time from the root view's resources.
 */
package com.fenvenix.moment2.modules.profile;

import android.content.Context;
import android.content.res.Resources;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ViewFlipper;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;

import com.fenvenix.moment2.R;
import com.fenvenix.moment2.customviews.CountDownTimer;

public final class ChangeMobilePhoneActivity_ViewBinding implements Unbinder {
  /**
   * Each watcher is held by this binding; unbind leaves it attached to its EditText.
   */
  private TextWatcher verificationCodeTextWatcher;

  private TextWatcher countryCodeTextWatcher;

  private TextWatcher phoneTextWatcher;

  public ChangeMobilePhoneActivity_ViewBinding(ChangeMobilePhoneActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public ChangeMobilePhoneActivity_ViewBinding(final ChangeMobilePhoneActivity target,
      View source) {
    View view;
    target.flipper = source.findViewById(R.id.changemobilephone_viewflipper);
    view = source.findViewById(R.id.changemobilephone_view_send);
    target.sendTextView = (TextView) view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.next();
      }
    });
    target.countDownTimer = source.findViewById(R.id.changemobilephone_countdowntimer);
    view = source.findViewById(R.id.changemobilephone_edittext_verificationcode);
    target.verificationCodeEditText = (EditText) view;
    // Only onTextChanged forwards to the activity; it fires on every change, so
    // onVerificationCodeChanged also runs when the activity sets this field's text itself.
    verificationCodeTextWatcher = new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence p0, int p1, int p2, int p3) {
        target.onVerificationCodeChanged();
      }

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void afterTextChanged(Editable s) {
      }
    };
    ((TextView) view).addTextChangedListener(verificationCodeTextWatcher);
    view = source.findViewById(R.id.changemobilephone_edittext_phone);
    target.phoneEditText = (EditText) view;
    // Same pattern as above: onPhoneChanged runs after each character typed, pasted or deleted in
    // the phone field.
    phoneTextWatcher = new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence p0, int p1, int p2, int p3) {
        target.onPhoneChanged();
      }

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void afterTextChanged(Editable s) {
      }
    };
    ((TextView) view).addTextChangedListener(phoneTextWatcher);
    view = source.findViewById(R.id.changemobilephone_textview_resendcode);
    target.resendCodeTextView = (TextView) view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.getVerificationCode();
      }
    });
    target.changePhoneNumberTextView = source.findViewById(R.id.changemobilephone_textview_changephonenumber);
    target.rootView = source.findViewById(R.id.rootView);
    // Watchers only fire on edits made after they are attached, so text already present from the
    // layout does not trigger countryCodeChanged, whatever the binding order.
    view = source.findViewById(R.id.changemobilephone_edittext_cntrynum);
    target.countryCodeEditText = (EditText) view;
    countryCodeTextWatcher = new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence p0, int p1, int p2, int p3) {
        target.countryCodeChanged();
      }

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void afterTextChanged(Editable s) {
      }
    };
    ((TextView) view).addTextChangedListener(countryCodeTextWatcher);
    // Resources come from the root view's context, so the strings follow the locale in effect when
    // binding runs.
    Context context = source.getContext();
    Resources res = context.getResources();
    target.sendCode = res.getString(R.string.send_code);
    target.verifyNow = res.getString(R.string.verify_now);
    target.clickHere = res.getString(R.string.please_click_here_to_change_your_phone_number);
  }

  @Override
  public void unbind() {
    // The views stay assigned; there is nothing to release.
  }
}
