/*
 * Binds MainActivity's loading view and a null-filtered array of its content views, looked up by
 * id under the window's decor view or a given root. Unbinding does nothing.
 */
package com.fenvenix.moment2.modules.main;

import android.view.View;

import butterknife.Unbinder;

import com.fenvenix.moment2.R;

public final class MainActivity_ViewBinding implements Unbinder {
  public MainActivity_ViewBinding(MainActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public MainActivity_ViewBinding(MainActivity target, View source) {
    target.loadingView = source.findViewById(R.id.main_progressbar_loading);
    // Ids that are not found are dropped, so the array can hold fewer than three views.
    target.contentViews = butterknife.internal.Utils.arrayFilteringNull(new View[]{
        source.findViewById(R.id.main_imageview_shadow),
        source.findViewById(R.id.tabLayout),
        source.findViewById(R.id.pager)});
  }

  @Override
  public void unbind() {
  }
}
