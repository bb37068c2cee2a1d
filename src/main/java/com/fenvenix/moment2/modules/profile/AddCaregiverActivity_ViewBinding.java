/*
 * Connects AddCaregiverActivity to its inflated layout: each view is looked up by id, stored in
 * the activity's fields, and given a click handler that calls back into the activity. The
 * clickable views must exist in the layout, since a null lookup makes setOnClickListener throw
 * NullPointerException.
 */
package com.fenvenix.moment2.modules.profile;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;

import com.fenvenix.moment2.R;
import com.fenvenix.moment2.customviews.CustomButton;

public final class AddCaregiverActivity_ViewBinding implements Unbinder {
  public AddCaregiverActivity_ViewBinding(AddCaregiverActivity target) {
    // Uses the window's decor view as the search root, so setContentView must have run before this
    // constructor.
    this(target, target.getWindow().getDecorView());
  }

  public AddCaregiverActivity_ViewBinding(final AddCaregiverActivity target, View source) {
    View view;
    target.nameEditText = source.findViewById(R.id.addcaregiver_edittext_name);
    target.lastNameEditText = source.findViewById(R.id.addcaregiver_edittext_lastname);
    target.emailEditText = source.findViewById(R.id.addcaregiver_edittext_email);
    target.mobilePhoneEditText = source.findViewById(R.id.addcaregiver_edittext_mobilephone);
    target.roleEditText = source.findViewById(R.id.addcaregiver_edittext_role);
    view = source.findViewById(R.id.addcaregiver_textview_type);
    target.typeTextView = (TextView) view;
    // The debouncing listener drops a repeat tap that arrives before the main thread has handled
    // the first, so a double tap opens showTypeOptions once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.showTypeOptions();
      }
    });
    view = source.findViewById(R.id.addcaregiver_button_save);
    target.saveButton = (CustomButton) view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSave();
      }
    });
  }

  @Override
  public void unbind() {
    // The views stay assigned; there is nothing to release.
  }
}
