/*
 * Wires AddStudentActivity's form: the name fields, gender and birthday pickers, save button and
 * two profile-image areas are found by id in the given root and stored on the activity. Taps are
 * routed to its picker, save and picture methods. Both profile-image layouts call the same
 * changeProfilePicture, so whichever of them is visible behaves the same.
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

public final class AddStudentActivity_ViewBinding implements Unbinder {
  public AddStudentActivity_ViewBinding(AddStudentActivity target) {
    // Searches from the activity window's decor view, which holds the content only after
    // setContentView.
    this(target, target.getWindow().getDecorView());
  }

  public AddStudentActivity_ViewBinding(final AddStudentActivity target, View source) {
    View view;
    target.nameEditText = source.findViewById(R.id.addstudent_edittext_name);
    target.lastNameEditText = source.findViewById(R.id.addstudent_edittext_lastname);
    view = source.findViewById(R.id.addstudent_textview_gender);
    // The cast throws ClassCastException if the layout declares this id as a type other than
    // TextView.
    target.genderTextView = (TextView) view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.showGenderOptions();
      }
    });
    view = source.findViewById(R.id.addstudent_textview_birthday);
    target.birthdayTextView = (TextView) view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.showDatePicker();
      }
    });
    view = source.findViewById(R.id.addstudent_button_save);
    target.saveButton = (CustomButton) view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSave();
      }
    });
    target.profileImageView = source.findViewById(R.id.addstudent_imageview_profile);
    target.addProfileImageLayout = source.findViewById(R.id.addstudent_layout_addprofileimage);
    // The listener is attached through the field just assigned, so a missing layout id ends
    // construction with NullPointerException here.
    target.addProfileImageLayout.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.changeProfilePicture();
      }
    });
    target.profileImageLayout = source.findViewById(R.id.addstudent_layout_profileimage);
    target.profileImageLayout.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.changeProfilePicture();
      }
    });
  }

  @Override
  public void unbind() {
    // The views stay assigned; there is nothing to release.
  }
}
