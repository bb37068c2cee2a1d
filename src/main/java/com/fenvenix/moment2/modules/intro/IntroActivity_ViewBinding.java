/*
 * Connects IntroActivity fields for its logo header, view flipper, email, sign-up and sign-in
 * fields, profile image and scroll view, and routes user actions into the activity. Clicks on the
 * check button, the profile image and the forgot-password label go through debouncing listeners to
 * next, showImagePicker and forgotPassword. Focus changes on the sign-up name field and on the
 * sign-in password field both call nameFocusChanged with the new focus state. Every view is
 * resolved from one root, so views on all flipper pages must be in that tree when the constructor
 * runs.
 */
package com.fenvenix.moment2.modules.intro;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;

import com.fenvenix.moment2.R;
import com.fenvenix.moment2.customviews.CustomButton;
import com.fenvenix.moment2.customviews.ProfileImageView;

public final class IntroActivity_ViewBinding implements Unbinder {
  public IntroActivity_ViewBinding(IntroActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public IntroActivity_ViewBinding(final IntroActivity target, View source) {
    View view;
    target.logoHeaderLayout = source.findViewById(R.id.intro_layout_logo);
    target.flipper = (ViewFlipper) source.findViewById(R.id.flipper);
    target.emailEditText = (EditText) source.findViewById(R.id.intro_edittext_email);
    target.logoImageView = (ImageView) source.findViewById(R.id.intro_imageview_logo);
    view = source.findViewById(R.id.intro_button_check);
    target.checkButton = (CustomButton) view;
    // Debounced, so a fast double tap on the check button calls next only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.next();
      }
    });
    target.signUpEmailEditText = (EditText) source.findViewById(R.id.signup_edittext_email);
    view = source.findViewById(R.id.signup_edittext_name);
    target.signUpNameEditText = (EditText) view;
    // Fires both when the field gains focus and when it loses it; hasFocus tells the activity
    // which one happened.
    view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      @Override
      public void onFocusChange(View v, boolean hasFocus) {
        target.nameFocusChanged(hasFocus);
      }
    });
    target.signUpPasswordEditText = (EditText) source.findViewById(R.id.signup_edittext_password);
    view = source.findViewById(R.id.intro_imageview_profile);
    target.profileImageView = (ProfileImageView) view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.showImagePicker();
      }
    });
    view = source.findViewById(R.id.signin_edittext_password);
    target.signInPasswordEditText = (EditText) view;
    view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      @Override
      public void onFocusChange(View v, boolean hasFocus) {
        target.nameFocusChanged(hasFocus);
      }
    });
    target.scrollView = (ScrollView) source.findViewById(R.id.scrollview);
    view = source.findViewById(R.id.signin_textview_forgot_password);
    target.forgotPasswordTextView = (TextView) view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.forgotPassword();
      }
    });
  }

  @Override
  public void unbind() {
  }
}
