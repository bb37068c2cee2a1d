/*
 * Fills a profile image view's picture and initials fields from its children, and nulls both on
 * unbind.
 */
package com.fenvenix.moment2.customviews;

import android.view.View;

import butterknife.Unbinder;

import com.fenvenix.moment2.R;

public final class ProfileImageView_ViewBinding implements Unbinder {
  private ProfileImageView target;

  public ProfileImageView_ViewBinding(ProfileImageView target) {
    this(target, target);
  }

  public ProfileImageView_ViewBinding(ProfileImageView target, View source) {
    this.target = target;
    target.imageView = source.findViewById(R.id.momentimageview_imageview_profile);
    target.initialsTextView = source.findViewById(R.id.momentimageview_textview_initials);
  }

  @Override
  public void unbind() {
    // A second unbind throws, since target is cleared first.
    ProfileImageView target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;
    target.imageView = null;
    target.initialsTextView = null;
  }
}
