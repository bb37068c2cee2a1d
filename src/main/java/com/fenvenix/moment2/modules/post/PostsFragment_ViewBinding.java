/*
 * Binds PostsFragment's refresh layout, post list, empty-state views, profile image, new-post
 * views, status view, app bar and no-network stub by id under the given root. It then loads two
 * colors from the root's context. Unbinding does nothing.
 */
package com.fenvenix.moment2.modules.post;

import android.content.Context;
import android.view.View;
import android.view.ViewStub;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;

import com.google.android.material.appbar.AppBarLayout;
import com.fenvenix.moment2.R;
import com.fenvenix.moment2.customviews.CreatePostStatusView;
import com.fenvenix.moment2.customviews.ProfileImageView;

public final class PostsFragment_ViewBinding implements Unbinder {
  /**
   * Only a root-view constructor exists, so the caller must pass the fragment's inflated layout;
   * ids outside it resolve to null.
   */
  public PostsFragment_ViewBinding(PostsFragment target, View source) {
    target.swipeRefreshLayout = (SwipeRefreshLayout) source.findViewById(R.id.swipeRefresh);
    target.postRecyclerView = (RecyclerView) source.findViewById(R.id.post_recyclerview);
    target.loadingProgressBar = source.findViewById(R.id.home_progressbar_loading);
    target.noPostTextView = source.findViewById(R.id.post_textview_nopost);
    target.noPostBackgroundImageView = source.findViewById(R.id.post_imageview_emptybackground);
    target.noPostBlackboardImageView = source.findViewById(R.id.post_imageview_blackboard);
    target.rootView = source.findViewById(R.id.root);
    target.profileImageView = (ProfileImageView) source.findViewById(R.id.post_imageview_profile);
    target.seeNewPostsView = (TextView) source.findViewById(R.id.post_textview_seenewposts);
    target.postStatusView = (CreatePostStatusView) source.findViewById(R.id.post_layout_poststatus);
    target.appBarLayout = (AppBarLayout) source.findViewById(R.id.appbarLayout);
    target.newPostView = source.findViewById(R.id.post_layout_newpost);
    // The stub is bound unexpanded; once inflated, a ViewStub removes itself from the hierarchy,
    // so this reference then no longer points at a view in the layout.
    target.noNetworkStub = (ViewStub) source.findViewById(R.id.post_stub_no_network);

    Context context = source.getContext();
    // Colors are resolved to ARGB ints once here, so the fragment can apply them without reading
    // resources again.
    target.white = androidx.core.content.ContextCompat.getColor(context, R.color.white);
    target.gray = androidx.core.content.ContextCompat.getColor(context, R.color.light_gray);
  }

  @Override
  public void unbind() {
  }
}
