/*
 * Refetches the thread's final page once every page has been loaded, and passes the result to each
 * ThreadLoadListener. Callers invoke load directly; it reads the page count from PageTracker, and
 * the loading flag blocks overlapping requests until a callback clears it. Unlike the scroll and
 * refresh loaders, it offers no cancel and shows no progress.
 */
package com.privevex.hwzreader.post.thread;

import com.privevex.hwzreader.parser.b.ForumThreadParser;
import com.privevex.hwzreader.parser.a.ThreadItem;
import com.privevex.hwzreader.utils.HtmlLoadTask;
import com.privevex.hwzreader.utils.PostPages;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Asynchronously reloads the last page of a thread once no further page is left to load, and
 * passes the result to its listeners.
 */
public class ThreadLoader implements HtmlLoadTask.LoadCallback<ThreadItem>{
  private String url;
  private PageTracker pageTracker;
  private boolean loading;
  private HtmlLoadTask<ThreadItem> loader;
  private List<ThreadLoadListener> listeners = new ArrayList<>();
  private ForumThreadParser parser = new ForumThreadParser();

  public ThreadLoader(String url, PageTracker pageTracker) {
    this.url = url;
    this.pageTracker = pageTracker;
  }

  public void addListeners(ThreadLoadListener... listeners) {
    this.listeners.addAll(Arrays.asList(listeners));
  }

  public void load() {
    // Runs only when hasNext is false; before any page is recorded the total is Integer.MAX_VALUE,
    // so nothing is fetched. With 7 pages and page 7 already loaded, page 7 is requested again.
    if (!loading && !pageTracker.hasNext()) {
      loading = true;
      String pageUrl = PostPages.pageUrl(url, pageTracker.getTotalPages());
      loader = new HtmlLoadTask<>(this, parser);
      loader.execute(pageUrl);
    }
  }

  @Override
  public void onSuccess(ThreadItem result) {
    for (ThreadLoadListener listener : listeners) {
      listener.onLoaded(result);
    }

    loading = false;
  }

  @Override
  public void onFailure() {
    for (ThreadLoadListener listener : listeners) {
      listener.onLoadFailed();
    }

    loading = false;
  }

  public interface ThreadLoadListener {
    void onLoaded(ThreadItem thread);

    void onLoadFailed();
  }
}
