/*
 * Binds PostDetailActivity's like, empty-state, video and important-post views by id. It then
 * resolves colors and two heart drawables from the source view's context into fields on the
 * activity. Unbinding does nothing.
 */
package com.fenvenix.moment2.modules.post;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;

import com.fenvenix.moment2.R;

public final class PostDetailActivity_ViewBinding implements Unbinder {
  public PostDetailActivity_ViewBinding(PostDetailActivity target) {
    // Without an explicit root, lookups run under the window's decor view, so the activity's
    // content view must be set first.
    this(target, target.getWindow().getDecorView());
  }

  public PostDetailActivity_ViewBinding(PostDetailActivity target, View source) {
    // The ImageView and TextView casts throw ClassCastException if an id resolves to another view
    // type; a missing id leaves the field null.
    target.loveImageView = (ImageView) source.findViewById(R.id.social_imageview_loved);
    target.loveTextView = (TextView) source.findViewById(R.id.social_textview_likecount);
    target.emptyTextView = source.findViewById(R.id.postdetail_textview_empty);
    target.blackboardImageView = source.findViewById(R.id.postdetail_imageview_blackboard);
    target.emptyBackgroundImageView = source.findViewById(R.id.postdetail_imageview_empty_background);
    target.videoLayout = source.findViewById(R.id.homepost_layout_video);
    target.importantPostAlertView = (ImageView) source.findViewById(R.id.postdetail_view_importantpostalert);
    target.importantPostBanner = source.findViewById(R.id.postdetail_view_importanttopbanner);
    target.importantPostTextView = (TextView) source.findViewById(R.id.postdetail_textview_importantpost);
    target.importantPostDivider = source.findViewById(R.id.postdetail_divider_importantpost);
    // ContextCompat.getColor returns resolved ARGB ints using the context's theme where the
    // platform supports it, so each field holds a final color, not a resource id.
    Context context = source.getContext();
    target.blue = androidx.core.content.ContextCompat.getColor(context, R.color.light_blue);
    target.gray = androidx.core.content.ContextCompat.getColor(context, R.color.warm_grey);
    androidx.core.content.ContextCompat.getColor(context, R.color.white);
    target.transRed = androidx.core.content.ContextCompat.getColor(context, R.color.sweet_pink);
    target.transPurple = androidx.core.content.ContextCompat.getColor(context, R.color.sweet_purple);
    target.darkPurple = androidx.core.content.ContextCompat.getColor(context, R.color.pastel_blue);
    target.orange = androidx.core.content.ContextCompat.getColor(context, R.color.dusty_orange);
    target.purple = androidx.core.content.ContextCompat.getColor(context, R.color.faded_blue);
    target.red = androidx.core.content.ContextCompat.getColor(context, R.color.coral);
    // The two heart drawables are loaded once during binding and kept on the activity.
    target.notlovedDrawable = androidx.core.content.ContextCompat.getDrawable(context, R.drawable.ic_heart_gray);
    target.lovedDrawable = androidx.core.content.ContextCompat.getDrawable(context, R.drawable.ic_heart_blue_filled);
  }

  @Override
  public void unbind() {
  }
}
