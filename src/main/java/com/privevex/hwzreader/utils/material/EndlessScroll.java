package com.privevex.hwzreader.utils.material;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Scroll listener for a RecyclerView with a LinearLayoutManager. On every scroll, and after every
 * layout, it hands the first visible position and the visible and total item counts to each
 * callback.
 */
public class EndlessScroll extends RecyclerView.OnScrollListener {

    public interface ScrollCallback {
        void onScrolled(RecyclerView recyclerView, int firstVisibleItem, int visibleItemCount,
                int totalItemCount);
    }

    private List<ScrollCallback> callbacks = new ArrayList<>();

    public void addCallbacks(ScrollCallback... callbacks) {
        this.callbacks.addAll(Arrays.asList(callbacks));
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        int firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
        int visibleItemCount = recyclerView.getChildCount();
        int totalItemCount = layoutManager.getItemCount();
        for (ScrollCallback callback : callbacks) {
            callback.onScrolled(recyclerView, firstVisibleItem, visibleItemCount, totalItemCount);
        }
    }
}
