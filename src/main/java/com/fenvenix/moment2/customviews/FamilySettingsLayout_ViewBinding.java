/*
 * Fills a family settings layout's family name, role and edit icon fields from its children, and
 * nulls them on unbind so the layout no longer holds those views.
 */
package com.fenvenix.moment2.customviews;

import android.view.View;

import butterknife.Unbinder;

import com.fenvenix.moment2.R;

public final class FamilySettingsLayout_ViewBinding implements Unbinder {
  private FamilySettingsLayout target;

  public FamilySettingsLayout_ViewBinding(FamilySettingsLayout target) {
    this(target, target);
  }

  /**
   * An id that is not found simply leaves its field null, with no error raised at this point.
   */
  public FamilySettingsLayout_ViewBinding(FamilySettingsLayout target, View source) {
    this.target = target;
    target.familyNameTextView = source.findViewById(R.id.familysetting_edittext_familyname);
    target.roleTextView = source.findViewById(R.id.familysetting_edittext_role);
    target.editImageView = source.findViewById(R.id.familysettings_imageview_edit);
  }

  @Override
  public void unbind() {
    FamilySettingsLayout target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;
    target.familyNameTextView = null;
    target.roleTextView = null;
    target.editImageView = null;
  }
}
