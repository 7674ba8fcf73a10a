/*
 * Holds the range of pages currently shown and the thread's page count, and writes them to the
 * action bar subtitle on every update. Loaders read hasNext, hasPrevious and the range bounds to
 * choose which page to fetch next.
 */
package com.privevex.hwzreader.post.thread;

import android.support.v7.app.ActionBar;

import com.privevex.hwzreader.parser.a.ThreadItem;

/**
 * Keeps track of first and last page of the thread currently displayed. Informs the loaders
 * which pages should be loaded next.
 */
public class PageTracker {
  private ActionBar actionBar;
  private int firstPage;
  private int lastPage;
  /**
   * Integer.MAX_VALUE marks that no page has been recorded yet, so hasNext stays true and
   * updatePages treats the next page it receives as the starting one.
   */
  private int totalPages = Integer.MAX_VALUE;

  public PageTracker(ActionBar actionBar) {
    this.actionBar = actionBar;
  }

  public void resetToThread(ThreadItem thread) {
    firstPage = lastPage = thread.currentPage;
    updateTotal(thread);
  }

  public void updatePages(ThreadItem newPage) {
    if (totalPages == Integer.MAX_VALUE) {
      resetToThread(newPage);
    } else {
      // The range only widens; a page already inside it leaves both bounds alone but still
      // refreshes the total. With range 3-4, page 5 gives the subtitle "Page 3-5 of N".
      if (newPage.currentPage < firstPage) {
        firstPage = newPage.currentPage;
      } else if (newPage.currentPage > lastPage) {
        lastPage = newPage.currentPage;
      }

      updateTotal(newPage);
    }
  }

  private void updateTotal(ThreadItem latestPage) {
    totalPages = latestPage.totalPages;
    updateSubtitle();
  }

  public int getFirstPage() {
    return firstPage;
  }

  public int getLastPage() {
    return lastPage;
  }

  public int getTotalPages() {
    return totalPages;
  }

  public boolean hasPrevious() {
    return firstPage > 1;
  }

  public boolean hasNext() {
    return lastPage < totalPages;
  }

  private void updateSubtitle() {
    String subtitle;
    if (firstPage != lastPage) {
      subtitle = "Page " + firstPage + "-" + lastPage + " of " + totalPages;
    } else {
      subtitle = "Page " + firstPage + " of " + totalPages;
    }

    actionBar.setSubtitle(subtitle);
  }
}
