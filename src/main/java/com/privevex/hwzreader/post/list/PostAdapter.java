/*
 * Holds the posts of one or more loaded pages in reply-number order, followed by a single null
 * entry that renders as the end row. onPageLoaded compares the new page's number range with the
 * current one. It then replaces, merges, appends or prepends, keeps the null last, and reports the
 * change to the PageTracker. Post rows bind through PostItemViewHolder. The end row shows a
 * spinner or a retry area depending on endReached and the tracker's hasNext. The highlighted
 * position flashes on its next bind only.
 */
package com.privevex.hwzreader.post.list;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.privevex.hwzreader.R;
import com.privevex.hwzreader.parser.a.Post;
import com.privevex.hwzreader.parser.a.ThreadItem;
import com.privevex.hwzreader.post.thread.PageTracker;

import java.util.ArrayList;
import java.util.List;

public class PostAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Once a page is loaded, the list ends with a null entry for the end row, so the last post
     * sits at size - 2.
     */
    private List<Post> items = new ArrayList<>();

    private PostItemViewHolder.PostItemListener itemListener;
    private PageTracker pageTracker;
    private EndViewHolder.OnRetryListener retryListener;
    /**
     * Set in onCreateViewHolder and read by bindEnd, which RecyclerView calls only after it has
     * created a holder for the end row.
     */
    private EndViewHolder endHolder;
    private boolean endReached;

    /**
     * Adapter position to flash once; -1 means none.
     */
    private int highlightedIndex = -1;

    public PostAdapter(PostItemViewHolder.PostItemListener itemListener,
            EndViewHolder.OnRetryListener retryListener, PageTracker pageTracker) {
        this.itemListener = itemListener;
        this.retryListener = retryListener;
        this.pageTracker = pageTracker;
    }

    public void onPageLoaded(ThreadItem threadItem) {
        // With no items there is no range to compare, so the page is installed outright.
        if (items.isEmpty()) {
            replaceItems(threadItem);
            return;
        }

        int currentPageStartIndex = items.get(0).number;
        // size - 2 skips the trailing null end entry.
        int currentPageEndIndex = items.get(items.size() - 2).number;
        int newPageStartIndex = threadItem.posts.get(0).number;
        int newPageEndIndex = threadItem.posts.get(threadItem.posts.size() - 1).number;

        // This is an interval-overlap test: the two ranges share at least one number. Example:
        // current 11..30 and new 21..40 overlap, since 11 <= 40 and 21 <= 30.
        if (currentPageStartIndex <= newPageEndIndex && newPageStartIndex <= currentPageEndIndex) {
            mergeItems(threadItem, currentPageStartIndex, currentPageEndIndex, newPageStartIndex,
                    newPageEndIndex);
        } else {
            // A new page that touches the current range without overlapping it is attached. With
            // current 11..30, new 31..50 is appended and new 1..10 is prepended. A gap, such as
            // 51..70, discards the current list.
            if (newPageStartIndex - currentPageEndIndex == 1) {
                appendItems(threadItem);
            } else if (currentPageStartIndex - newPageEndIndex == 1) {
                prependItems(threadItem);
            } else {
                replaceItems(threadItem);
            }
        }
    }

    private void replaceItems(ThreadItem threadItem) {
        // The page's own list becomes the backing list, so the null added below is also added to
        // threadItem.posts.
        items = threadItem.posts;

        // Trailing null stands for the end item
        items.add(null);
        pageTracker.resetToThread(threadItem);
        notifyDataSetChanged();
    }

    private void prependItems(ThreadItem threadItem) {
        // Inserting at 0 shifts every existing position, including the end entry, by the page
        // size.
        items.addAll(0, threadItem.posts);
        pageTracker.updatePages(threadItem);
        notifyItemRangeInserted(0, threadItem.posts.size());
    }

    private void appendItems(ThreadItem threadItem) {
        // This is the index of the trailing null, so inserting here keeps the end entry last.
        int startIndex = items.size() - 1;
        if (threadItem.focusIndex != -1) {
            // focusIndex is relative to the page; adding the insert offset turns it into an
            // adapter position. Example: page focus 3 with 20 posts already loaded becomes 23.
            threadItem.focusIndex += startIndex;
        }
        items.addAll(startIndex, threadItem.posts);
        pageTracker.updatePages(threadItem);
        notifyItemRangeInserted(startIndex, threadItem.posts.size());
    }

    /**
     * firstIndex and lastIndex are the current reply-number range, and a post's position is
     * number - firstIndex, which holds only while reply numbers have no gaps. Example: current
     * 11..30 and new 21..40 clears positions 10..19 (posts 21..30) and inserts the 20 new posts at
     * 10.
     */
    private void mergeItems(ThreadItem threadItem, int firstIndex, int lastIndex, int newPageStartIndex,
            int newPageEndIndex) {
        // Replace the overlapping range with the posts of the new page
        int itemStartInclusive = Math.max(newPageStartIndex, firstIndex);
        int itemEndExclusive = Math.min(newPageEndIndex, lastIndex) + 1;
        items.subList(itemStartInclusive - firstIndex, itemEndExclusive - firstIndex).clear();
        items.addAll(itemStartInclusive - firstIndex, threadItem.posts);

        if (threadItem.focusIndex != -1) {
            threadItem.focusIndex += itemStartInclusive - firstIndex;
        } else {
            // The merged list's first and last post numbers.
            int mergedFirstIndex = items.get(0).number;
            int mergedLastIndex = items.get(items.size() - 2).number;

            // When the merge added posts past the old last one, focus moves to the first of them.
            // Example: old 11..30 and new 21..40 give merged first 11, so focus is 31 - 11 = 20,
            // the position of post 31.
            if (mergedLastIndex > lastIndex) {
                threadItem.focusIndex =  lastIndex + 1 - mergedFirstIndex;
            }
        }

        pageTracker.updatePages(threadItem);
        // A full refresh is used because removal and insertion both happened, possibly with
        // different counts.
        notifyDataSetChanged();
    }

    public void setEndReached(boolean endReached) {
        this.endReached = endReached;
        // Rebinds only the last position, which holds the end entry once a page is loaded.
        notifyItemChanged(items.size() - 1);
    }

    public Post getItem(int position) {
        return items.get(position);
    }

    public void setHighlightedIndex(int index) {
        highlightedIndex = index;
    }

    @Override public int getItemViewType(int position) {
        // The null entry is the only one typed END.
        return items.get(position) != null ? ViewType.ITEM.ordinal() : ViewType.END.ordinal();
    }

    @Override public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ViewType type = ViewType.values()[viewType];
        switch (type) {
            case ITEM:
                return new PostItemViewHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.post_item, parent, false), parent.getContext(), itemListener);
            case END:
                // The reference is kept so that a rebind from setEndReached can reach this row's
                // views through bindEnd.
                endHolder = new EndViewHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.post_end_item, parent, false), retryListener);
                return endHolder;
        }
        return null;
    }

    @Override public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ViewType type = ViewType.values()[getItemViewType(position)];
        switch (type) {
            case ITEM:
                bindItem((PostItemViewHolder) holder, position);
                break;
            case END:
                bindEnd();
                break;
        }
    }

    private void bindItem(PostItemViewHolder holder, int position) {
        boolean highlight = false;
        if (position == highlightedIndex) {
            // Clearing the index makes the flash happen once; a later rebind of the same row, for
            // example after scrolling back, shows no flash.
            highlightedIndex = -1;
            highlight = true;
        }
        holder.bind(items.get(position), highlight);
    }

    private void bindEnd() {
        // The spinner shows once the end is reached or while the tracker has a next page. The retry
        // area shows only when neither holds.
        if (endReached) {
            endHolder.setLoading(true);
        } else {
            endHolder.setLoading(pageTracker.hasNext());
        }
    }

    @Override public int getItemCount() {
        return items.size();
    }

    public enum ViewType {
        ITEM,
        END
    }
}
