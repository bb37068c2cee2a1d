/*
 * Gathers three image views and three text views into the target's arrays, in id order from img1
 * to img3 and textview1 to textview3, and drops both arrays on unbind.
 */
package com.fenvenix.moment2.customviews;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.fenvenix.moment2.R;

public final class MultiImageView3_ViewBinding implements Unbinder {
  private MultiImageView3 target;

  public MultiImageView3_ViewBinding(MultiImageView3 target) {
    this(target, target);
  }

  public MultiImageView3_ViewBinding(MultiImageView3 target, View source) {
    this.target = target;
    // Absent ids are skipped rather than stored as null, so if img2 is missing the array holds
    // img1 and img3 at indexes 0 and 1.
    target.profileImageViews = Utils.arrayFilteringNull(new ImageView[]{
        source.findViewById(R.id.img1),
        source.findViewById(R.id.img2),
        source.findViewById(R.id.img3)
    });
    target.textViews = Utils.arrayFilteringNull(new TextView[]{
        source.findViewById(R.id.textview1),
        source.findViewById(R.id.textview2),
        source.findViewById(R.id.textview3)
    });
  }

  @Override
  public void unbind() {
    MultiImageView3 target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;
    target.profileImageViews = null;
    target.textViews = null;
  }
}
