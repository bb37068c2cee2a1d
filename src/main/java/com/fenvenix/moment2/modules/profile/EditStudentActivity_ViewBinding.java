/*
 * Binds EditStudentActivity's edit form: the classes layout and header, name fields with their
 * dividers, birthday and gender pickers, profile image and save button are stored on the activity.
 * Gender and birthday each have a text view and a row view that open the same picker, the profile
 * image calls changeProfilePicture, and separate icons call nameEdit and lastNameEdit. Views that
 * only carry an action, such as the delete link and the row views, are looked up for their
 * listener and not kept.
 */
package com.fenvenix.moment2.modules.profile;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;

import com.fenvenix.moment2.R;
import com.fenvenix.moment2.customviews.CustomButton;
import com.fenvenix.moment2.customviews.ProfileImageView;

public final class EditStudentActivity_ViewBinding implements Unbinder {
  public EditStudentActivity_ViewBinding(EditStudentActivity target) {
    // Requires setContentView to have run, since lookups start at the decor view.
    this(target, target.getWindow().getDecorView());
  }

  public EditStudentActivity_ViewBinding(final EditStudentActivity target, View source) {
    View view;
    target.classesLayout = source.findViewById(R.id.editstudent_layout_classes);
    target.nameEditText = source.findViewById(R.id.editstudent_edittext_name);
    target.lastNameEditText = source.findViewById(R.id.editstudent_edittext_lastname);
    view = source.findViewById(R.id.editstudent_textview_birthday);
    target.birthdayTextView = (TextView) view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.showDatePicker();
      }
    });
    view = source.findViewById(R.id.editstudent_textview_gender);
    target.genderTextView = (TextView) view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.showGenderOptions();
      }
    });
    // The profile image itself is the tap target here, while AddStudentActivity routes picture
    // changes through two layouts around the image.
    view = source.findViewById(R.id.editstudent_imageview_profile);
    target.profileImageView = (ProfileImageView) view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.changeProfilePicture();
      }
    });
    // A missing or mistyped view ends construction: null throws NullPointerException at
    // setOnClickListener, and a wrong class throws ClassCastException at the cast.
    view = source.findViewById(R.id.editstudent_button_save);
    target.saveButton = (CustomButton) view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.saveStudent();
      }
    });
    target.nameDivider = source.findViewById(R.id.editstudent_divider_name);
    target.lastNameDivider = source.findViewById(R.id.editstudent_divider_lastname);
    target.classesHeaderTextView = source.findViewById(R.id.editstudent_textview_classes);
    view = source.findViewById(R.id.editstudent_view_gender);
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.showGenderOptions();
      }
    });
    // deleteStudent is reached only from this link; the debouncing listener keeps a quick double
    // tap from calling it twice.
    view = source.findViewById(R.id.editstudent_textview_deletestudent);
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.deleteStudent();
      }
    });
    view = source.findViewById(R.id.editstudent_view_birthday);
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.showDatePicker();
      }
    });
    view = source.findViewById(R.id.editstudent_imageview_lastnameedit);
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.lastNameEdit();
      }
    });
    view = source.findViewById(R.id.editstudent_imageview_nameedit);
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.nameEdit();
      }
    });
  }

  @Override
  public void unbind() {
    // The views stay assigned; there is nothing to release.
  }
}
