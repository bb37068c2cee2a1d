/*
 * Wires the share and save text views of the download sheet to share() and swap() on the given
 * fragment. Unbinding does nothing.
 */
package com.fenvenix.moment2.modules.post;

import android.view.View;

import butterknife.Unbinder;

import com.fenvenix.moment2.R;

public class ImageDownloadBottomSheetFragment_ViewBinding implements Unbinder {
  public ImageDownloadBottomSheetFragment_ViewBinding(final ImageDownloadBottomSheetFragment target, View source) {
    View view;
    view = source.findViewById(R.id.imagedownload_textview_share);
    // ButterKnife's debouncing listener ignores rapid repeat clicks, so a double tap triggers the
    // action once.
    view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.share();
      }
    });
    view = source.findViewById(R.id.imagedownload_textview_save);
    view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.swap();
      }
    });
  }

  @Override
  public void unbind() {
  }
}
