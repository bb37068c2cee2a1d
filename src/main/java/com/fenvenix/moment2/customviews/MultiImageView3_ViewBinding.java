package com.fenvenix.moment2.customviews;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.fenvenix.moment2.R;

public final class MultiImageView3_ViewBinding implements Unbinder {
  public MultiImageView3_ViewBinding(MultiImageView3 target) {
    this(target, target);
  }

  public MultiImageView3_ViewBinding(MultiImageView3 target, View source) {
    // The two lists are index-aligned: entry i holds img and textview number i + 1, e.g. index 2
    // is img3 with textview3. Keep both at length three.
    target.profileImageViews = Utils.a(new ImageView[]{
        source.findViewById(R.id.img1),
        source.findViewById(R.id.img2),
        source.findViewById(R.id.img3)
    });
    target.textViews = Utils.a(new TextView[]{
        source.findViewById(R.id.textview1),
        source.findViewById(R.id.textview2),
        source.findViewById(R.id.textview3)
    });
  }
}
