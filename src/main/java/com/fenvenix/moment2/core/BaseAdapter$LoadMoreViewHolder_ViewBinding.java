/*
 * Copies the load-more holder's progress bar from its item view into the holder, and keeps no
 * reference to the holder, so unbind has nothing to clear.
 */
package com.fenvenix.moment2.core;

import android.view.View;

import butterknife.Unbinder;

import com.fenvenix.moment2.R;

public class BaseAdapter$LoadMoreViewHolder_ViewBinding implements Unbinder {
  public BaseAdapter$LoadMoreViewHolder_ViewBinding(BaseAdapter.LoadMoreViewHolder target, View source) {
    target.loadMoreProgressBar = source.findViewById(R.id.loadmore_progressbar);
  }

  @Override
  public void unbind() {
  }
}
