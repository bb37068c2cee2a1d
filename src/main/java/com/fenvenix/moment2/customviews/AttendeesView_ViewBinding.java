/*
 * Collects the attendees layout's three avatar views into the view's list in the order imageview3,
 * imageview2, imageview1, and drops that list on unbind.
 */
package com.fenvenix.moment2.customviews;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.fenvenix.moment2.R;

public class AttendeesView_ViewBinding implements Unbinder {
  private AttendeesView target;

  public AttendeesView_ViewBinding(AttendeesView target) {
    this(target, target);
  }

  public AttendeesView_ViewBinding(AttendeesView target, View source) {
    this.target = target;
    // Missing ids are left out of the list, so a layout lacking one of them yields fewer than
    // three entries.
    target.profileImageViews = Utils.listFilteringNull(new AttendeeImageView[]{
        source.findViewById(R.id.attendees_imageview3),
        source.findViewById(R.id.attendees_imageview2),
        source.findViewById(R.id.attendees_imageview1)
    });
  }

  @Override
  public void unbind() {
    AttendeesView target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;
    target.profileImageViews = null;
  }
}
