package com.fenvenix.moment2.modules.post;

import android.text.TextUtils;

import com.fenvenix.moment2.datatypes.Post;
import com.fenvenix.moment2.datatypes.responseclasses.PaginatedResponse;
import com.fenvenix.moment2.network.ApiClient;

import n.t;

/**
 * Serves either a list fragment or a detail activity. Each constructor sets only one of the two
 * views, so methods that use the other view fail with the wrong constructor.
 */
public class PostsPresenter implements PostCallbacks {
  private PostListView fragmentView;
  private PostActionView activityView;

  private int rosterId;
  private boolean loading;
  private boolean searchEmpty = true;
  private String nextUrl;
  private Double cursorId;
  private n.d<PaginatedResponse<Post>> call;

  public PostsPresenter(int rosterId, PostListView fragmentView) {
    this.rosterId = rosterId;
    this.fragmentView = fragmentView;
    fragmentView.setPresenter(this);
  }

  public PostsPresenter(PostActionView activityView) {
    this.activityView = activityView;
    activityView.setPresenter(this);
  }

  private void fetchPageByCursor(final Double cursorId) {
    // rosterId -99 requests posts without a roster filter
    if (rosterId == -99)
      call = ApiClient.getApiService().getPosts(cursorId, null, true, true);
    else
      call = ApiClient.getApiService().getRosterPosts(rosterId, cursorId, null, true, true);
    call.l0(pageCallback);
  }

  private void searchPosts(String url) {
    // A null or empty url requests the first page instead of following a next-page link.
    searchEmpty = TextUtils.isEmpty(url);

    if (rosterId == -99)
      call = searchEmpty ? ApiClient.getApiService().getPosts(null, null, false, true) :
          ApiClient.getApiService().getPostsPage(url);
    else
      call = searchEmpty ? ApiClient.getApiService().getRosterPosts(rosterId, null, null, false, true) :
          ApiClient.getApiService().getRosterPostsPage(url);

    call.l0(pageCallback);
  }

  @Override
  public void onPostPosition(final Double maxObjectId, final Double minObjectId, final int position) {
    // Posts between the two ids are handed to the fragment view at position, so this path needs
    // the fragment constructor.
    if (rosterId == -99)
      call = ApiClient.getApiService().getPosts(minObjectId, maxObjectId, false, true);
    else
      call = ApiClient.getApiService().getRosterPosts(rosterId, minObjectId, maxObjectId, false, true);

    call.l0(new n.f_2<PaginatedResponse<Post>>() {
      @Override
      public void a(n.d<PaginatedResponse<Post>> call, t<PaginatedResponse<Post>> response) {
        loading = false;
        if (!response.e()) return;
        fragmentView.onPostsInserted(response.a().getResults(), response.a().getCount(), position);
      }

      @Override
      public void b(n.d<PaginatedResponse<Post>> call, Throwable t) {
        fragmentView.showError();
        loading = false;
      }
    });
  }

  /**
   * This callback is shared by cursor and search loads. Every successful page replaces nextUrl,
   * which the next non-empty filter follows.
   */
  private final n.f_2<PaginatedResponse<Post>> pageCallback = new n.f_2<PaginatedResponse<Post>>() {
    @Override
    public void a(n.d<PaginatedResponse<Post>> call, t<PaginatedResponse<Post>> response) {
      loading = false;
      if (response.e()) {
        nextUrl = response.a().getNext();
        fragmentView.onPostsLoaded(response.a().getResults(), searchEmpty, cursorId != null && cursorId > 0);
      } else {
        fragmentView.showError();
      }
    }

    @Override
    public void b(n.d<PaginatedResponse<Post>> call, Throwable t) {
      // When call.i() is true, the failure is ignored, and loading keeps its current value.
      if (!call.i()) {
        fragmentView.onRefresh();
        loading = false;
      }
    }
  };

  @Override
  public void onPostSelected(int id) {
    activityView.showLoading(true, false);
    ApiClient.getApiService().getPost(id).l0(singlePostCallback);
  }

  private final n.f_2<Post> singlePostCallback = new n.f_2<Post>() {
    @Override
    public void a(n.d<Post> call, t<Post> response) {
      if (!response.e()) {
        activityView.showError();
        return;
      }

      Post post = response.a();
      activityView.onPostChanged(post);
    }

    @Override
    public void b(n.d<Post> call, Throwable t) {
      activityView.showError();
    }
  };

  @Override
  public void onPostClicked(Post post) {
    // Only posts with at least one like are removed. The activity view is used when set, otherwise
    // the fragment view.
    if (post.getLikeCount() > 0) {
      if (activityView != null)
        activityView.onPostRemoved(post.getId());
      else
        fragmentView.onItemRemoved(post.getId());
    }
  }

  @Override
  public void onPostsFiltered(boolean empty, Double cursorId, boolean isVideo) {
    this.cursorId = cursorId;
    // rosterId is 0 when the activity constructor was used, so filtering from that presenter
    // always throws.
    if (rosterId == 0)
      throw new RuntimeException("You need to set rosterId to get posts");

    // The previous request is cancelled before a new one is stored in call.
    if (call != null)
      call.cancel();

    fragmentView.showLoading(empty, isVideo);

    searchEmpty = empty;

    // If empty and cursorId is positive, loading starts from that cursor. If empty with no cursor,
    // the first page is reloaded. Otherwise the stored nextUrl is followed, and an error is shown
    // when there is none.
    if (empty) {
      if (cursorId != null && cursorId > 0)
        fetchPageByCursor(cursorId);
      else
        searchPosts(null);
    } else if (!TextUtils.isEmpty(nextUrl)) {
      searchPosts(nextUrl);
    } else {
      fragmentView.showError();
    }
  }
}
