/*
 * Binds LovesActivity's recycler view and loading view by id, searching the window's decor view
 * when no root is given. Unbinding does nothing.
 */
package com.fenvenix.moment2.modules.post;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;

import com.fenvenix.moment2.R;

public final class LovesActivity_ViewBinding implements Unbinder {
  public LovesActivity_ViewBinding(LovesActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public LovesActivity_ViewBinding(LovesActivity target, View source) {
    target.recyclerView = (RecyclerView) source.findViewById(R.id.loves_recyclerview);
    target.loadingView = source.findViewById(R.id.loves_progressbar_loading);
  }

  @Override
  public void unbind() {
  }
}
