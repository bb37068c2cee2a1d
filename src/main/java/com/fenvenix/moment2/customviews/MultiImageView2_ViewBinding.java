/*
 * Gathers the two image views and two text views of a two-item layout into arrays on the target,
 * and drops both arrays on unbind.
 */
package com.fenvenix.moment2.customviews;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.fenvenix.moment2.R;

public final class MultiImageView2_ViewBinding implements Unbinder {
  private MultiImageView2 target;

  public MultiImageView2_ViewBinding(MultiImageView2 target) {
    this(target, target);
  }

  public MultiImageView2_ViewBinding(MultiImageView2 target, View source) {
    this.target = target;
    // Index 0 holds img1 and pairs with textview1 at index 0. Missing ids are left out, so an
    // array can be shorter than two and the later pairs shift down.
    target.profileImageViews = Utils.arrayFilteringNull(new ImageView[]{
        source.findViewById(R.id.img1),
        source.findViewById(R.id.img2)
    });
    target.textViews = Utils.arrayFilteringNull(new TextView[]{
        source.findViewById(R.id.textview1),
        source.findViewById(R.id.textview2)
    });
  }

  @Override
  public void unbind() {
    MultiImageView2 target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;
    target.profileImageViews = null;
    target.textViews = null;
  }
}
