/*
 * Binds EditCaregiverActivity's edit screen: profile image, initials and name display, editable
 * name and role fields, read-only email and phone, the type selector, save and delete actions, and
 * the row and divider views around them. Both the type text and its surrounding row call
 * showTypeOptions, so a tap anywhere on that row opens the same options. Views that only carry an
 * action, such as the delete link and the role edit icon, are looked up for their listener and not
 * stored on the activity.
 */
package com.fenvenix.moment2.modules.profile;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;

import com.fenvenix.moment2.R;
import com.fenvenix.moment2.customviews.CustomButton;
import com.fenvenix.moment2.customviews.ProfileImageView;

public final class EditCaregiverActivity_ViewBinding implements Unbinder {
  public EditCaregiverActivity_ViewBinding(EditCaregiverActivity target) {
    // The decor view serves as root, so the content layout must be set before this runs.
    this(target, target.getWindow().getDecorView());
  }

  public EditCaregiverActivity_ViewBinding(final EditCaregiverActivity target, View source) {
    View view;
    target.profileImageView = source.findViewById(R.id.editcaregiver_imageview_profile);
    target.nameEditText = source.findViewById(R.id.editcaregiver_edittext_name);
    target.lastNameEditText = source.findViewById(R.id.editcaregiver_edittext_lastname);
    target.emailTextView = source.findViewById(R.id.editcaregiver_textview_email);
    target.cellphoneTextView = source.findViewById(R.id.editcaregiver_textview_cellphone);
    target.roleEditText = source.findViewById(R.id.editcaregiver_edittext_role);
    view = source.findViewById(R.id.editcaregiver_textview_type);
    target.typeTextView = (TextView) view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.showTypeOptions();
      }
    });
    // Unlike AddCaregiverActivity, whose save button calls onSave, this one calls save.
    view = source.findViewById(R.id.editcaregiver_button_save);
    target.saveButton = (CustomButton) view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.save();
      }
    });
    target.initialsTextView = source.findViewById(R.id.editcaregiver_textview_initials);
    // The field's declared type decides the cast findViewById performs, so a differently typed
    // view fails here with ClassCastException.
    target.profileImageLayout = source.findViewById(R.id.editaregiver_layout_profileimage);
    target.nameTextView = source.findViewById(R.id.editcaregiver_textview_name);
    target.lastNameRow = source.findViewById(R.id.editcaregiver_row_lastname);
    target.nameRow = source.findViewById(R.id.editcaregiver_row_name);
    target.nameDivider = source.findViewById(R.id.editcaregiver_divider_name);
    target.roleDivider = source.findViewById(R.id.editcaregiver_divider_role);
    view = source.findViewById(R.id.editcaregiver_textview_deletecaregiver);
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.deleteCaregiver();
      }
    });
    view = source.findViewById(R.id.editcaregiver_view_type);
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.showTypeOptions();
      }
    });
    // Tapping this icon calls editRole; roleEditText above has no click handler of its own.
    view = source.findViewById(R.id.editcaregiver_imageview_roleedit);
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.editRole();
      }
    });
  }

  @Override
  public void unbind() {
    // The views stay assigned; there is nothing to release.
  }
}
