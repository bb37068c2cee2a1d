/*
 * Base fragment for post lists. It opens post detail screens through the intent builders on
 * PostDetailActivity's companion, finds a post's position in a mixed list, and writes a like
 * result into a post.
 */
package com.fenvenix.moment2.modules.post;

import android.content.Intent;

import com.fenvenix.moment2.core.BaseFragment;
import com.fenvenix.moment2.datatypes.Post;

import java.util.List;

public abstract class PostListBase extends BaseFragment {

  protected void openPost(Post post) {
    Intent intent = PostDetailActivity.Companion.createPostIntent(getContext(), post);
    startActivity(intent);
  }

  /**
   * Returns the first index whose item is a Post with the given id, skipping other item types, or
   * -1 if none matches. For example, [header, Post 7] with id 7 gives 1.
   */
  protected int indexOfPost(List arrayList, int postId) {
    for (int i = 0; i < arrayList.size(); i++) {
      if (!(arrayList.get(i) instanceof Post)) continue;
      if (arrayList.get(i) == null) continue;
      if (((Post) arrayList.get(i)).getId() == postId) return i;
    }
    return -1;
  }

  /**
   * An index of -1 returns -1 and leaves the post untouched. With index 3, postId 999 and
   * likeCount 12, the post is marked liked, its count is set to 12, and 3 is returned.
   */
  protected int applyLikeResult(Post post, int index, int postId, int likeCount) {
    if (index == -1) return -1;

    // A value of 999 marks the post as liked by the user.
    post.setUserHasLiked(postId == 999);
    post.setLikeCount(likeCount);

    return index;
  }

  protected void openPostMenu(Post post) {
    Intent intent = PostDetailActivity.Companion.createAddCommentIntent(getContext(), post);
    startActivity(intent);
  }

  protected void openPostProfile(Post post) {
    Intent intent = PostDetailActivity.Companion.createOpenCommentIntent(getActivity(), post);
    startActivity(intent);
  }
}
