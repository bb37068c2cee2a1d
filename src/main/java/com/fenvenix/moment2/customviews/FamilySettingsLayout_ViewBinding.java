package com.fenvenix.moment2.customviews;

import android.view.View;

import butterknife.Unbinder;

import com.fenvenix.moment2.R;

public final class FamilySettingsLayout_ViewBinding implements Unbinder {
  public FamilySettingsLayout_ViewBinding(FamilySettingsLayout target) {
    // The layout view searches its own children.
    this(target, target);
  }

  public FamilySettingsLayout_ViewBinding(FamilySettingsLayout target, View source) {
    // Fields stay null if an id is missing. No click handler is attached to the edit icon here.
    target.familyNameTextView = source.findViewById(R.id.familysetting_edittext_familyname);
    target.roleTextView = source.findViewById(R.id.familysetting_edittext_role);
    target.editImageView = source.findViewById(R.id.familysettings_imageview_edit);
  }
}
