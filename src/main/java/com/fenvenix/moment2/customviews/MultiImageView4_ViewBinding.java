package com.fenvenix.moment2.customviews;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.fenvenix.moment2.R;

public final class MultiImageView4_ViewBinding implements Unbinder {
  public MultiImageView4_ViewBinding(MultiImageView4 target) {
    this(target, target);
  }

  public MultiImageView4_ViewBinding(MultiImageView4 target, View source) {
    // The two lists are index-aligned: entry i holds img and textview number i + 1, e.g. index 3
    // is img4 with textview4. Keep both at length four and in the same order.
    target.profileImageViews = Utils.a(new ImageView[]{
        source.findViewById(R.id.img1),
        source.findViewById(R.id.img2),
        source.findViewById(R.id.img3),
        source.findViewById(R.id.img4)
    });
    target.textViews = Utils.a(new TextView[]{
        source.findViewById(R.id.textview1),
        source.findViewById(R.id.textview2),
        source.findViewById(R.id.textview3),
        source.findViewById(R.id.textview4)
    });
  }
}
