/*
 * Binds ImageDetailActivity's recycler view, like-count layout and a null-filtered list of seven
 * overlay views. It then loads the loved and not-loved heart drawables from the source view's
 * context. Unbinding does nothing.
 */
package com.fenvenix.moment2.modules.post;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;

import com.fenvenix.moment2.R;

public final class ImageDetailActivity_ViewBinding implements Unbinder {
  public ImageDetailActivity_ViewBinding(ImageDetailActivity target) {
    // With no root given, ids are searched under the activity window's decor view, so the content
    // view must be set before binding.
    this(target, target.getWindow().getDecorView());
  }

  public ImageDetailActivity_ViewBinding(ImageDetailActivity target, View source) {
    target.recyclerView = (RecyclerView) source.findViewById(R.id.imagedetail_recyclerView);
    target.likeCountLayout = source.findViewById(R.id.imagedetail_layout_likecount);
    // Views whose ids are not found are left out, so the list can be shorter than seven.
    target.views = butterknife.internal.Utils.listFilteringNull(new View[]{
        source.findViewById(R.id.imagedetail_textview_likecount),
        source.findViewById(R.id.imagedetail_imageview_share),
        source.findViewById(R.id.imagedetail_layout_gotopost),
        source.findViewById(R.id.imagedetail_layout_commentcount),
        source.findViewById(R.id.imagedetail_layout_social),
        source.findViewById(R.id.imagedetail_textview_imageindex),
        source.findViewById(R.id.imagedetail_imageview_close)});
    Context context = source.getContext();
    target.lovedDrawable = androidx.core.content.ContextCompat.getDrawable(context, R.drawable.ic_heart_blue_filled);
    target.notLovedDrawable = androidx.core.content.ContextCompat.getDrawable(context, R.drawable.ic_heart_gray);
  }

  @Override
  public void unbind() {
  }
}
