/*
 * Presenter that loads paginated posts through the shared Retrofit API service and pushes the
 * results to a list view, or loads single posts for an action view. getPosts picks a request from
 * the empty flag, a cursor and the stored next-page URL. Each list request is stored in call, so a
 * new one can cancel the last, and page requests share pageCallback, which saves the next URL.
 * onPostPosition fetches posts bounded by two object ids for insertion at a list position.
 */
package com.fenvenix.moment2.modules.post;

import android.text.TextUtils;

import com.fenvenix.moment2.datatypes.Post;
import com.fenvenix.moment2.datatypes.responseclasses.PaginatedResponse;
import com.fenvenix.moment2.network.ApiClient;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PostsPresenter implements PostCallbacks {
  /**
   * Exactly one of the two views is set, depending on the constructor, and the other stays null.
   * List methods therefore need the list-view constructor, and onPostSelected needs the
   * action-view one.
   */
  private PostListView fragmentView;
  private PostActionView activityView;

  private int rosterId;
  private boolean loading;
  /**
   * Records whether the latest page request was a fresh first load rather than a next-page fetch;
   * the value is passed to onPostsLoaded.
   */
  private boolean searchEmpty = true;
  private String nextUrl;
  private Double cursorId;
  private Call<PaginatedResponse<Post>> call;

  public PostsPresenter(int rosterId, PostListView fragmentView) {
    this.rosterId = rosterId;
    this.fragmentView = fragmentView;
    fragmentView.onResult(this);
  }

  /**
   * Leaves rosterId at 0, so calling getPosts on this instance throws.
   */
  public PostsPresenter(PostActionView activityView) {
    this.activityView = activityView;
    activityView.onResult(this);
  }

  private void fetchPageByCursor(final Double cursorId) {
    // rosterId -99 requests posts without a roster filter
    if (rosterId == -99)
      call = ApiClient.INSTANCE.getApiService().getPostsPage(cursorId, null, true, true);
    else
      call = ApiClient.INSTANCE.getApiService().getRosterPosts(rosterId, cursorId, null, true, true);
    call.enqueue(pageCallback);
  }

  private void searchPosts(String url) {
    // A null or empty URL means a first page; otherwise the URL is followed as given.
    searchEmpty = TextUtils.isEmpty(url);

    if (rosterId == -99)
      call = searchEmpty ? ApiClient.INSTANCE.getApiService().getPostsPage(null, null, false, true) :
          ApiClient.INSTANCE.getApiService().getPostsByUrl(url);
    else
      call = searchEmpty ? ApiClient.INSTANCE.getApiService().getRosterPosts(rosterId, null, null, false, true) :
          ApiClient.INSTANCE.getApiService().getMorePostsByUrl(url);

    call.enqueue(pageCallback);
  }

  @Override
  public void onPostPosition(final Double maxObjectId, final Double minObjectId, final int position) {
    if (rosterId == -99)
      call = ApiClient.INSTANCE.getApiService().getPostsPage(minObjectId, maxObjectId, false, true);
    else
      call = ApiClient.INSTANCE.getApiService().getRosterPosts(rosterId, minObjectId, maxObjectId, false, true);

    call.enqueue(new Callback<PaginatedResponse<Post>>() {
      @Override
      public void onResponse(Call<PaginatedResponse<Post>> call, Response<PaginatedResponse<Post>> response) {
        loading = false;
        if (!response.isSuccessful()) return;
        fragmentView.onPostsInserted(response.body().getResults(), response.body().getCount(), position);
      }

      @Override
      public void onFailure(Call<PaginatedResponse<Post>> call, Throwable t) {
        fragmentView.refreshView();
        loading = false;
      }
    });
  }

  private final Callback<PaginatedResponse<Post>> pageCallback = new Callback<PaginatedResponse<Post>>() {
    @Override
    public void onResponse(Call<PaginatedResponse<Post>> call, Response<PaginatedResponse<Post>> response) {
      loading = false;
      if (response.isSuccessful()) {
        nextUrl = response.body().getNext();
        // The third argument is true only when the current request was cursor-based with a
        // positive cursor.
        fragmentView.onPostsLoaded(response.body().getResults(), searchEmpty, cursorId != null && cursorId > 0);
      } else {
        fragmentView.refreshView();
      }
    }

    @Override
    public void onFailure(Call<PaginatedResponse<Post>> call, Throwable t) {
      // When call.isCanceled() is true, the failure is ignored, and loading keeps its current value.
      if (!call.isCanceled()) {
        fragmentView.onRefresh();
        loading = false;
      }
    }
  };

  @Override
  public void onPostSelected(int id) {
    activityView.setLoadingState(true, false);
    ApiClient.INSTANCE.getApiService().getPost(id).enqueue(singlePostCallback);
  }

  private final Callback<Post> singlePostCallback = new Callback<Post>() {
    @Override
    public void onResponse(Call<Post> call, Response<Post> response) {
      if (!response.isSuccessful()) {
        activityView.refreshView();
        return;
      }

      Post post = response.body();
      activityView.onPostChanged(post);
    }

    @Override
    public void onFailure(Call<Post> call, Throwable t) {
      activityView.refreshView();
    }
  };

  @Override
  public void onPostClicked(Post post) {
    // Only posts with a positive like count are removed, and the action view is used whenever it
    // is set.
    if (post.getLikeCount() > 0) {
      if (activityView != null)
        activityView.onPostRemoved(post.getId());
      else
        fragmentView.onItemRemoved(post.getId());
    }
  }

  @Override
  public void getPosts(boolean empty, Double cursorId, boolean isVideo) {
    this.cursorId = cursorId;
    if (rosterId == 0)
      throw new RuntimeException("You need to set rosterId to get posts");

    // Cancelling the pending request makes its failure callback return early, so the replaced
    // request neither triggers onRefresh nor clears loading.
    if (call != null)
      call.cancel();

    fragmentView.setLoadingState(empty, isVideo);

    searchEmpty = empty;

    // Example: empty with cursor 5.0 fetches from that cursor, and empty with no cursor loads the
    // first page. When not empty, a saved next URL is followed; otherwise the view is only
    // refreshed.
    if (empty) {
      if (cursorId != null && cursorId > 0)
        fetchPageByCursor(cursorId);
      else
        searchPosts(null);
    } else if (!TextUtils.isEmpty(nextUrl)) {
      searchPosts(nextUrl);
    } else {
      fragmentView.refreshView();
    }
  }
}
