/*
 * Fetches the page before the first one shown when the user pulls down the list, and passes the
 * parsed page to each RefreshListener. The constructor registers it as the SwipeRefreshLayout's
 * listener, and onScrolled enables the gesture only while the list sits at its top and an earlier
 * page exists. The loading flag blocks overlapping fetches and is cleared, along with the spinner,
 * on success, failure and cancel.
 */
package com.privevex.hwzreader.post.thread;

import android.app.Activity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;

import com.privevex.hwzreader.R;
import com.privevex.hwzreader.parser.b.ForumThreadParser;
import com.privevex.hwzreader.parser.a.ThreadItem;
import com.privevex.hwzreader.utils.CookieParser;
import com.privevex.hwzreader.utils.HtmlLoadTask;
import com.privevex.hwzreader.utils.PostPages;
import com.privevex.hwzreader.utils.material.EndlessScroll;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Loads previous page asynchronously when user swipe to refresh. Don't call the load method
 * directly, it is bound to the SwipeRefreshLayout as its refresh listener.
 */
public class RefreshController implements SwipeRefreshLayout.OnRefreshListener,
    HtmlLoadTask.LoadCallback<ThreadItem>, EndlessScroll.ScrollCallback {
  private SwipeRefreshLayout refreshLayout;
  private String url;
  private PageTracker pageTracker;
  private boolean loading;
  private HtmlLoadTask<ThreadItem> loader;
  private List<RefreshListener> listeners = new ArrayList<>();
  private ForumThreadParser parser = new ForumThreadParser();

  public RefreshController(Activity activity, PageTracker pageTracker, String url) {
    this.url = url;
    this.pageTracker = pageTracker;

    refreshLayout = (SwipeRefreshLayout) activity.findViewById(R.id.swipe);
    refreshLayout.setColorSchemeResources(
        R.color.swipe_color_1, R.color.swipe_color_2,
        R.color.swipe_color_3, R.color.swipe_color_4);

    refreshLayout.setOnRefreshListener(this);
    // The spinner's travel starts at the action bar's height and ends 16dp below it.
    refreshLayout.setProgressViewOffset(false, CookieParser.getActionBarHeight(activity),
        CookieParser.getActionBarHeight(activity) + CookieParser.dpToPx(activity, 16.0F));
  }

  public void addListeners(RefreshListener... listeners) {
    this.listeners.addAll(Arrays.asList(listeners));
  }

  @Override
  public void onRefresh() {
    if (!loading && pageTracker.hasPrevious()) {
      loading = true;
      // hasPrevious guarantees a first page above 1, so the request is for page 1 or later; e.g.
      // first page 4 fetches page 3.
      String pageUrl = PostPages.pageUrl(url, pageTracker.getFirstPage() - 1);

      loader = new HtmlLoadTask<>(this, parser);
      loader.execute(pageUrl);
    }
  }

  public void cancel() {
    if (loader != null) {
      loader.cancel(true);
    }

    stopRefreshing();
  }

  @Override
  public void onSuccess(ThreadItem result) {
    for (RefreshListener listener : listeners) {
      listener.onPageLoaded(result);
    }

    stopRefreshing();
  }

  @Override
  public void onFailure() {
    for (RefreshListener listener : listeners) {
      listener.onLoadCancelled();
    }

    stopRefreshing();
  }

  /**
   * Clears the spinner and the flag together so that a later pull can load again.
   */
  private void stopRefreshing() {
    refreshLayout.setRefreshing(false);
    loading = false;
  }

  @Override
  public void onScrolled(RecyclerView recyclerView, int firstVisibleItem, int visibleItemCount,
      int totalItemCount) {
    boolean enableRefresh = false;

    // With no visible items the gesture stays disabled.
    if (visibleItemCount > 0) {
      // The padding top is the bound: the first item counts as scrolled fully up only when its top
      // is not above the padding.
      int firstItemTopBound = recyclerView.getPaddingTop();
      int firstItemTop = recyclerView.getLayoutManager()
          .findViewByPosition(firstVisibleItem).getTop();

      /*
       * Activating SwipeRefreshLayout on down scroll only when the first item is visible and
       * its top coordinate is >= top bound and if more previous page is available to be loaded.
       */
      if (firstVisibleItem == 0 && firstItemTop >= firstItemTopBound
          && pageTracker.hasPrevious()) {
        enableRefresh = true;
      }
    }

    refreshLayout.setEnabled(enableRefresh);
  }

  public interface RefreshListener {
    void onPageLoaded(ThreadItem previousPage);

    void onLoadCancelled();
  }
}
