/*
 * Binds EditFamilyActivity's form, storing the family name and role fields, their dividers, the
 * save button and the root on the activity. The save button calls save, and the two edit icons
 * call roleEditClicked and nameEditClicked; the icons themselves are not stored.
 */
package com.fenvenix.moment2.modules.profile;

import android.view.View;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;

import com.fenvenix.moment2.R;
import com.fenvenix.moment2.customviews.CustomButton;

public final class EditFamilyActivity_ViewBinding implements Unbinder {
  public EditFamilyActivity_ViewBinding(EditFamilyActivity target) {
    // Needs setContentView first, because lookups start at the window's decor view.
    this(target, target.getWindow().getDecorView());
  }

  public EditFamilyActivity_ViewBinding(final EditFamilyActivity target, View source) {
    View view;
    target.familyNameEditText = source.findViewById(R.id.editfamily_edittext_familyname);
    target.yourRoleEditText = source.findViewById(R.id.editfamily_edittext_yourrole);
    view = source.findViewById(R.id.editfamily_button_save);
    target.saveButton = (CustomButton) view;
    // Debouncing drops a second tap arriving before the first is handled, so a quick double tap
    // calls save once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.save();
      }
    });
    target.root = source.findViewById(R.id.root);
    target.yourRoleDivider = source.findViewById(R.id.editcaregiver_divider_yourrole);
    target.familyNameDivider = source.findViewById(R.id.editcaregiver_divider_familyname);
    // A missing icon id leaves view null and setOnClickListener then throws NullPointerException,
    // ending the binding.
    view = source.findViewById(R.id.editfamily_imageview_yourrole);
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.roleEditClicked();
      }
    });
    view = source.findViewById(R.id.editfamily_imageview_familyname);
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.nameEditClicked();
      }
    });
  }

  @Override
  public void unbind() {
    // The views stay assigned; there is nothing to release.
  }
}
