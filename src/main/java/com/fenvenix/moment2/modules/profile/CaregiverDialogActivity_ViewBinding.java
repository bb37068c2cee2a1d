/*
 * Binds CaregiverDialogActivity, a screen showing one caregiver's name, title, images, contact
 * details and type. Taps on the send-message view and settings icon call sendMessage and
 * openSettings, while a tap on the root view calls close.
 */
package com.fenvenix.moment2.modules.profile;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;

import com.fenvenix.moment2.R;
import com.fenvenix.moment2.customviews.ProfileImageView;

public final class CaregiverDialogActivity_ViewBinding implements Unbinder {
  public CaregiverDialogActivity_ViewBinding(CaregiverDialogActivity target) {
    // Lookups start at the decor view, so this needs the content layout already set.
    this(target, target.getWindow().getDecorView());
  }

  public CaregiverDialogActivity_ViewBinding(final CaregiverDialogActivity target, View source) {
    View view;
    target.nameTextView = source.findViewById(R.id.caregiverdetail_textview_name);
    target.titleTextView = source.findViewById(R.id.caregiverdetail_textview_title);
    target.profileImageView = source.findViewById(R.id.caregiverdetail_imageview_profile);
    target.emailTextView = source.findViewById(R.id.caregiverdetail_textview_email);
    target.phoneTextView = source.findViewById(R.id.caregiverdetail_textview_phone);
    target.caregiverTypeTextView = source.findViewById(R.id.caregiverdetail_textview_caregivertype);
    target.caregiverTypeDivider = source.findViewById(R.id.caregiverdialog_view_typedivider);
    target.coverImageView = source.findViewById(R.id.caregiverdetail_imageview_cover);
    target.sendMessageView = source.findViewById(R.id.caregiverdetail_view_sendmessage);
    target.sendMessageView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.sendMessage();
      }
    });
    // The listener goes through the field just assigned, so a missing id throws
    // NullPointerException here.
    target.settingsImageView = source.findViewById(R.id.caregiverdialog_imageview_settings);
    target.settingsImageView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.openSettings();
      }
    });
    // The root's handler only sees taps that no clickable child has consumed, so taps on the
    // send-message view or settings icon reach their own handlers and do not close the screen.
    view = source.findViewById(R.id.rootView);
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.close();
      }
    });
  }

  @Override
  public void unbind() {
    // The views stay assigned; there is nothing to release.
  }
}
