/*
 * Decides whether the first page fetch should jump to the post the user last read, and tracks the
 * highest post number seen fully on screen so it can be stored again. The constructor reads the
 * stored number; PageLoader calls hasPendingResume and buildResumeUrl for its first request, then
 * onPageLoaded or onLoadCancelled ends the pending state. onScrolled keeps raising lastReadPost
 * until saveLastRead writes it back.
 */
package com.privevex.hwzreader.post.thread;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.privevex.hwzreader.R;
import com.privevex.hwzreader.parser.a.Post;
import com.privevex.hwzreader.parser.a.ThreadItem;
import com.privevex.hwzreader.post.list.PostAdapter;
import com.privevex.hwzreader.sqlite.dao.ReadPostDao;
import com.privevex.hwzreader.utils.PostPages;
import com.privevex.hwzreader.utils.material.EndlessScroll;

/**
 * Decides if page loading should act as usual or resume reading the thread at the pre-stored
 * position, and records the last post scrolled into full view.
 */
public class ResumeReadHandler implements PageLoader.PageLoadListener, EndlessScroll.ScrollCallback {
  private static final String TAG = ResumeReadHandler.class.getName();

  private Context context;
  private TextView progressLabel;
  private long threadId;
  private boolean resumePending;
  private int lastReadPost;

  public ResumeReadHandler(Activity activity, long threadId, int page) {
    this.context = activity;
    this.threadId = threadId;
    this.progressLabel = (TextView) activity.findViewById(R.id.resume_read_label);

    this.lastReadPost = ReadPostDao.getReadPostNumber(activity, threadId);
    // Resume applies only when no page was requested explicitly and a post number above 0 was
    // stored.
    this.resumePending = page == 0 && this.lastReadPost > 0;

    if (resumePending) {
      progressLabel.setText(activity.getString(R.string.post_resume_last_read_label, lastReadPost));
    } else {
      progressLabel.setVisibility(View.GONE);
    }
  }

  public boolean hasPendingResume() {
    return resumePending;
  }

  public String buildResumeUrl(String baseUrl) {
    // The stored post number is divided by 15 and rounded up, e.g. post 31 gives 2.07 and so page
    // 3, while post 30 gives page 2.
    int pageNumber = (int) Math.ceil((double) lastReadPost / 15);
    return PostPages.pageUrl(baseUrl, pageNumber);
  }

  public void saveLastRead() {
    // A value of 0 is never written, so the store is left untouched when nothing was recorded.
    if (lastReadPost >= 1) {
      ReadPostDao.setReadPostNumber(context, threadId, lastReadPost);
    }
  }

  @Override
  public void onPageLoaded(ThreadItem loadedThread) {
    if (resumePending) {
      int position = -1;
      boolean resumeFound = false;

      while (!resumeFound && ++position < loadedThread.posts.size()) {
        if (loadedThread.posts.get(position).number == lastReadPost) {
          loadedThread.focusIndex = position;
          resumeFound = true;
        }
      }

      // If the stored post is not on the loaded page, the last post gets focus and its number
      // becomes the new read mark.
      if (!resumeFound) {
        int lastPostIndex = loadedThread.posts.size() - 1;
        Post lastPost = loadedThread.posts.get(lastPostIndex);
        loadedThread.focusIndex = lastPostIndex;
        lastReadPost = lastPost.number;
      }

      progressLabel.setVisibility(View.GONE);
      resumePending = false;
    }
  }

  @Override
  public void onLoadCancelled() {
    if (resumePending) {
      progressLabel.setVisibility(View.GONE);
      // A failed or cancelled first fetch drops the resume, so a retried first fetch uses the
      // plain URL or the given page.
      resumePending = false;
    }
  }

  @Override
  public void onScrolled(RecyclerView recyclerView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    PostAdapter adapter = (PostAdapter) recyclerView.getAdapter();
    int viewBound = recyclerView.getHeight() - recyclerView.getPaddingBottom();
    Post lastVisiblePost = null;
    // Scans children from the bottom up and stops at the first post item whose bottom fits above
    // the bottom padding, i.e. the lowest fully visible post; e.g. height 1000 with padding 50
    // gives a bound of 950.
    int i = recyclerView.getChildCount() - 1;

    while (i >= 0 && lastVisiblePost == null) {
      View view = recyclerView.getChildAt(i);
      int bottom = view.getBottom();
      int position = recyclerView.getChildPosition(view);

      if (adapter.getItemViewType(position) == PostAdapter.ViewType.ITEM.ordinal()
          && bottom <= viewBound) {
        lastVisiblePost = adapter.getItem(position);
      }

      i--;
    }

    // The mark only rises, so scrolling back up never lowers it.
    if (lastVisiblePost != null && lastVisiblePost.number > lastReadPost) {
      lastReadPost = lastVisiblePost.number;
      Log.d(TAG, lastVisiblePost.number + " read");
    }
  }
}
