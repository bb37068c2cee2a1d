package com.fenvenix.moment2.customviews;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.fenvenix.moment2.R;

public final class MultiImageView2_ViewBinding implements Unbinder {
  public MultiImageView2_ViewBinding(MultiImageView2 target) {
    this(target, target);
  }

  public MultiImageView2_ViewBinding(MultiImageView2 target, View source) {
    // The two lists are index-aligned: entry i holds img and textview number i + 1. Keep both at
    // length two and in the same order.
    target.profileImageViews = Utils.a(new ImageView[]{
        source.findViewById(R.id.img1),
        source.findViewById(R.id.img2)
    });
    target.textViews = Utils.a(new TextView[]{
        source.findViewById(R.id.textview1),
        source.findViewById(R.id.textview2)
    });
  }
}
