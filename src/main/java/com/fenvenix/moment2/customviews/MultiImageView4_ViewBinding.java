/*
 * Gathers four image views and four text views into the target's arrays in id order, and drops
 * both arrays on unbind.
 */
package com.fenvenix.moment2.customviews;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.fenvenix.moment2.R;

public final class MultiImageView4_ViewBinding implements Unbinder {
  private MultiImageView4 target;

  public MultiImageView4_ViewBinding(MultiImageView4 target) {
    this(target, target);
  }

  public MultiImageView4_ViewBinding(MultiImageView4 target, View source) {
    this.target = target;
    target.profileImageViews = Utils.arrayFilteringNull(new ImageView[]{
        source.findViewById(R.id.img1),
        source.findViewById(R.id.img2),
        source.findViewById(R.id.img3),
        source.findViewById(R.id.img4)
    });
    // Text views are filtered separately from images. If textview2 is missing, the text array has
    // three entries while the image array keeps four, and index 1 then pairs img2 with textview3.
    target.textViews = Utils.arrayFilteringNull(new TextView[]{
        source.findViewById(R.id.textview1),
        source.findViewById(R.id.textview2),
        source.findViewById(R.id.textview3),
        source.findViewById(R.id.textview4)
    });
  }

  @Override
  public void unbind() {
    MultiImageView4 target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;
    target.profileImageViews = null;
    target.textViews = null;
  }
}
