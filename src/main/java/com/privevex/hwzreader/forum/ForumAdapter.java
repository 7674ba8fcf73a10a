/*
 * Feeds a RecyclerView with thread rows followed by one footer row. Pages are appended as they
 * arrive. Threads whose id was already seen are dropped, and the rest go in just before the
 * footer, which is a null entry at the end of the list. The footer shows progress while more pages
 * remain and an end label after the last page. clear empties both the list and the seen ids for a
 * fresh load.
 */
package com.privevex.hwzreader.forum;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.privevex.hwzreader.R;
import com.privevex.hwzreader.parser.a.PagedResult;
import com.privevex.hwzreader.parser.a.ThreadItem;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

public class ForumAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private enum ViewType {
        ITEM, END
    }

    /**
     * Thread rows, plus a trailing null that marks the footer once the first page has been
     * appended.
     */
    private List<ThreadItem> items;
    /**
     * Ids of every thread added since the last clear, used to drop repeats across pages.
     */
    private HashSet<Long> seenIds;
    private boolean hasMorePages;

    public ForumAdapter() {
        items = new ArrayList<>();
        seenIds = new HashSet<>();
    }

    public void appendPage(PagedResult page) {
        // Filters page.threads in place, so the caller's list loses its duplicates too.
        removeDuplicates(page.threads);
        if (items.isEmpty()) {
            items.addAll(page.threads);
            items.add(null);
            hasMorePages = page.page < page.pageCount;
            notifyDataSetChanged();
        } else {
            // Example: with 20 threads and the footer, size is 21, so the new threads go in at
            // index 20, right before the footer.
            int oldLastItem = items.size() - 1;
            items.addAll(oldLastItem, page.threads);
            notifyItemRangeInserted(oldLastItem, page.threads.size());
            // Only the footer needs a rebind, and only when the more-pages flag flips.
            if ((page.page < page.pageCount) != hasMorePages) {
                hasMorePages = page.page < page.pageCount;
                notifyItemChanged(items.size() - 1);
            }
        }
    }

    private void removeDuplicates(List<ThreadItem> items) {
        Iterator<ThreadItem> iterator = items.iterator();
        while (iterator.hasNext()) {
            long id = iterator.next().id;
            if (seenIds.contains(id)) {
                iterator.remove();
            } else {
                seenIds.add(id);
            }
        }
    }

    public void clear() {
        items.clear();
        seenIds.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position) != null ? ViewType.ITEM.ordinal() : ViewType.END.ordinal();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ViewType type = ViewType.values()[viewType];
        RecyclerView.ViewHolder holder = null;
        switch (type) {
            case ITEM:
                holder = new ForumItemViewHolder(parent.getContext(),
                        LayoutInflater.from(parent.getContext()).inflate(R.layout.forum_item, parent, false));
                break;
            case END:
                holder = new EndViewHolder(
                        LayoutInflater.from(parent.getContext()).inflate(R.layout.forum_end_item, parent, false));
                break;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ViewType type = ViewType.values()[getItemViewType(position)];

        switch (type) {
            case ITEM:
                ((ForumItemViewHolder) holder).bind(items.get(position));
                break;
            case END:
                ((EndViewHolder) holder).setLoading(hasMorePages);
                break;
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
