/*
 * Fills an attendee avatar view's icon, profile image and initials fields from its layout,
 * resolves its three status colors, and clears the view references again on unbind.
 */
package com.fenvenix.moment2.customviews;

import android.content.Context;
import android.view.View;

import androidx.core.content.ContextCompat;

import butterknife.Unbinder;

import com.fenvenix.moment2.R;

public final class AttendeeImageView_ViewBinding implements Unbinder {
  private AttendeeImageView target;

  /**
   * Passing the target as its own source works because the avatar is itself a View, so the lookups
   * search its own children.
   */
  public AttendeeImageView_ViewBinding(AttendeeImageView target) {
    this(target, target);
  }

  public AttendeeImageView_ViewBinding(AttendeeImageView target, View source) {
    this.target = target;
    target.iconImageView = source.findViewById(R.id.attendee_imageview_icon);
    target.profileImageView = source.findViewById(R.id.attendee_imageview_profile);
    target.initialsTextView = source.findViewById(R.id.attendee_textview_initials);
    // The colors are resolved once, from the source's context at bind time, so a later theme or
    // configuration change does not refresh them.
    Context context = source.getContext();
    target.attending = ContextCompat.getColor(context, R.color.algae_green);
    target.notAttending = ContextCompat.getColor(context, R.color.red);
    target.maybe = ContextCompat.getColor(context, R.color.light_blue);
  }

  @Override
  public void unbind() {
    // unbind clears target first, so a second call throws instead of clearing twice, and the three
    // color ints are left unchanged.
    AttendeeImageView target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;
    target.iconImageView = null;
    target.profileImageView = null;
    target.initialsTextView = null;
  }
}
