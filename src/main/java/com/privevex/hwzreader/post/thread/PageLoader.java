/*
 * Fetches thread pages in the background as the list nears its end and hands each parsed
 * ThreadItem to every registered PageLoadListener. Scroll events reaching onScrolled drive
 * loadNextPage, which builds a page URL from the PageTracker and ResumeReadHandler and starts an
 * HtmlLoadTask whose callbacks notify the listeners. The loading flag, shared by loadNextPage and
 * hideProgress, keeps at most one fetch running at a time, and success, failure and cancel all
 * clear it.
 */
package com.privevex.hwzreader.post.thread;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.privevex.hwzreader.R;
import com.privevex.hwzreader.parser.b.ForumThreadParser;
import com.privevex.hwzreader.parser.a.ThreadItem;
import com.privevex.hwzreader.utils.HtmlLoadTask;
import com.privevex.hwzreader.utils.PostPages;
import com.privevex.hwzreader.utils.material.EndlessScroll;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Loads posts asynchronously everytime user reaches near the bottom of the list view. Don't call
 * load directly, the scroll callback fires post load events when user approaches the bottom of
 * list. Contains the logic to use resume reading info to load specific page and hide progress bar
 * on completion.
 */
public class PageLoader implements HtmlLoadTask.LoadCallback<ThreadItem>,
    EndlessScroll.ScrollCallback {
  private String url;
  private int page;
  /**
   * Set when a task starts and cleared only by hideProgress, so scroll events during a fetch are
   * ignored.
   */
  private boolean loading;
  private ResumeReadHandler resumeHandler;
  private PageTracker pageTracker;
  private HtmlLoadTask<ThreadItem> loader;
  private List<PageLoadListener> listeners = new ArrayList<>();
  private ForumThreadParser parser = new ForumThreadParser();
  private View progressBar;

  public PageLoader(Activity activity, ResumeReadHandler resumeHandler,
      PageTracker pageTracker, int page, String url) {
    this.resumeHandler = resumeHandler;
    this.pageTracker = pageTracker;
    this.page = page;
    this.url = url;
    this.progressBar = activity.findViewById(R.id.loading_progress_bar);
  }

  public void addListeners(PageLoadListener... listeners) {
    this.listeners.addAll(Arrays.asList(listeners));
  }

  private void loadNextPage() {
    if (!loading && pageTracker.hasNext()) {
      loading = true;
      String pageUrl = url;
      // A last page of 0 means the tracker has not recorded a page yet, so this is the first
      // fetch, and only this fetch shows the progress bar. A pending resume takes priority over an
      // explicit page, and with neither the base URL is used unchanged.
      if (pageTracker.getLastPage() == 0) {
        progressBar.setVisibility(View.VISIBLE);

        if (resumeHandler.hasPendingResume()) {
          pageUrl = resumeHandler.buildResumeUrl(pageUrl);
        } else if (page != 0) {
          pageUrl = PostPages.pageUrl(pageUrl, page);
        }
      } else {
        // Later fetches ask for the page after the highest one held, e.g. lastPage 3 requests page
        // 4.
        int pageNumber = pageTracker.getLastPage() + 1;
        pageUrl = PostPages.pageUrl(pageUrl, pageNumber);
      }

      loader = new HtmlLoadTask<>(this, parser);
      loader.execute(pageUrl);
    }
  }

  public void cancel() {
    if (loader != null) {
      loader.cancel(true);
    }

    // Clearing the flag here lets the next scroll start a fresh fetch.
    hideProgress();
  }

  @Override
  public void onSuccess(ThreadItem result) {
    for (PageLoadListener loadListener : listeners) {
      loadListener.onPageLoaded(result);
    }

    hideProgress();
  }

  @Override
  public void onFailure() {
    for (PageLoadListener loadListener : listeners) {
      // A failed fetch also resets the flag, so the next scroll near the end retries the same
      // page.
      loadListener.onLoadCancelled();
    }

    hideProgress();
  }

  private void hideProgress() {
    progressBar.setVisibility(View.GONE);
    loading = false;
  }

  @Override
  public void onScrolled(RecyclerView recyclerView, int firstVisibleItem, int visibleItemCount,
      int totalItemCount) {
    // Fires within five items of the end, e.g. first 10 plus visible 6 gives 16, which is at least
    // 20 - 5, so a fetch starts; loadNextPage itself ignores repeated calls while busy.
    if ((firstVisibleItem + visibleItemCount) >= totalItemCount - 5) {
      loadNextPage();
    }
  }

  public interface PageLoadListener {
    void onPageLoaded(ThreadItem loadedThread);

    void onLoadCancelled();
  }
}
