/*
 * Binds FamilyDetailActivity's toolbar, recycler view and loading view onto the activity with no
 * click handlers, so a missing id only leaves its field null instead of throwing.
 */
package com.fenvenix.moment2.modules.profile;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;

import com.fenvenix.moment2.R;
import com.fenvenix.moment2.customviews.CustomToolbar;

public final class FamilyDetailActivity_ViewBinding implements Unbinder {
  public FamilyDetailActivity_ViewBinding(FamilyDetailActivity target) {
    // The decor view is the root, so setContentView must come first.
    this(target, target.getWindow().getDecorView());
  }

  public FamilyDetailActivity_ViewBinding(FamilyDetailActivity target, View source) {
    target.toolbar = source.findViewById(R.id.customToolbar);
    target.recyclerView = source.findViewById(R.id.familydetail_recyclerView);
    target.loadingView = source.findViewById(R.id.familydetail_progressbar_loading);
  }

  @Override
  public void unbind() {
    // The views stay assigned; there is nothing to release.
  }
}
