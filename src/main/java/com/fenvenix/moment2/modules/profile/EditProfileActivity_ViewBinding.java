/*
 * Binds EditProfileActivity's own-profile screen: name fields and dividers, email and phone text,
 * version label, profile and cover images, initials, logout and cover-edit views and the image
 * layout are stored on the activity. Click handlers route to changeMobilePhone, changePassword,
 * the per-field edit methods and done. Mobile phone and password each have two tap targets, a text
 * view and a row view, that call the same method. The logout button and cover-edit view get no
 * handler here.
 */
package com.fenvenix.moment2.modules.profile;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;

import com.fenvenix.moment2.R;
import com.fenvenix.moment2.customviews.ProfileImageView;

public final class EditProfileActivity_ViewBinding implements Unbinder {
  public EditProfileActivity_ViewBinding(EditProfileActivity target) {
    // Lookups run from the decor view, so the content layout must already be set.
    this(target, target.getWindow().getDecorView());
  }

  public EditProfileActivity_ViewBinding(final EditProfileActivity target, View source) {
    View view;
    target.containerLayout = source.findViewById(R.id.editprofile_layout_container);
    target.rootView = source.findViewById(R.id.root);
    target.nameEditText = source.findViewById(R.id.editprofile_edittext_name);
    target.lastNameEditText = source.findViewById(R.id.editprofile_edittext_lastname);
    target.emailTextView = source.findViewById(R.id.editprofile_textview_email);
    // This view is both stored and clickable; the row bound later at editprofile_view_mobilephone
    // triggers the same changeMobilePhone.
    view = source.findViewById(R.id.editprofile_textview_mobilephone);
    target.mobilePhoneTextView = (TextView) view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.changeMobilePhone();
      }
    });
    target.versionTextView = source.findViewById(R.id.editprofile_textview_version);
    target.profileImageView = source.findViewById(R.id.editprofile_imageview_profile);
    target.initialsTextView = source.findViewById(R.id.editprofile_textview_initials);
    target.coverImageView = source.findViewById(R.id.editprofile_imageview_cover);
    // findViewById takes its return type from each field, so a layout view of another type throws
    // ClassCastException on assignment.
    target.logoutButton = source.findViewById(R.id.edit_profile_button_logout);
    target.editCoverView = source.findViewById(R.id.edit_profile_button_edit_cover_photo);
    target.imageLayout = source.findViewById(R.id.edit_profile_layout_image);
    target.nameDivider = source.findViewById(R.id.editprofile_divider_name);
    target.lastNameDivider = source.findViewById(R.id.editprofile_divider_lastname);
    view = source.findViewById(R.id.editprofile_textview_password);
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.changePassword();
      }
    });
    view = source.findViewById(R.id.editprofile_view_changepassword);
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.changePassword();
      }
    });
    view = source.findViewById(R.id.editprofile_imageview_editname);
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickedEditName();
      }
    });
    view = source.findViewById(R.id.editprofile_imageview_editlastname);
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickedEditLastName();
      }
    });
    // Tapping the save text calls done; a repeat tap arriving before the first is handled is
    // dropped by the debouncing listener.
    view = source.findViewById(R.id.editprofile_textview_save);
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.done();
      }
    });
    view = source.findViewById(R.id.editprofile_view_mobilephone);
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.changeMobilePhone();
      }
    });
  }

  @Override
  public void unbind() {
    // The views stay assigned; there is nothing to release.
  }
}
