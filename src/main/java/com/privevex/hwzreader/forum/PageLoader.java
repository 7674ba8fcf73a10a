/*
 * Fetches a forum's listing pages one at a time as the user scrolls, parses each with
 * ThreadPageParser inside an HtmlLoadTask, and hands each result to every registered listener. The
 * loading flag allows one request at a time. currentPage and lastPage, taken from each parsed
 * result, stop requests after the final page. The progress bar shows only for the first page, and
 * reset rewinds to the start and cancels any request in flight.
 */
package com.privevex.hwzreader.forum;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.privevex.hwzreader.R;
import com.privevex.hwzreader.parser.a.PagedResult;
import com.privevex.hwzreader.parser.b.ThreadPageParser;
import com.privevex.hwzreader.utils.HtmlLoadTask;
import com.privevex.hwzreader.utils.material.EndlessScroll;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PageLoader implements HtmlLoadTask.LoadCallback<PagedResult>, EndlessScroll.ScrollCallback {
    public interface PageListener {
        void onPageReady(PagedResult page);
        void onError();
    }

    private ThreadPageParser parser;
    private int currentPage;
    private int lastPage;
    private String baseUrl;
    private View progressBar;
    private HtmlLoadTask<PagedResult> loader;
    private List<PageListener> listeners;
    private boolean loading;

    public PageLoader(String baseUrl, View root) {
        parser = new ThreadPageParser();
        listeners = new ArrayList<>();
        // Unknown until the first result arrives, so any page may be requested before then.
        lastPage = Integer.MAX_VALUE;
        this.baseUrl = baseUrl;
        progressBar = root.findViewById(R.id.loading_progress_bar);
    }

    public void addListener(PageListener... listeners) {
        this.listeners.addAll(Arrays.asList(listeners));
    }

    private void loadNextPage() {
        if (loading || currentPage >= lastPage) {
            return;
        }
        loading = true;
        if (currentPage == 0) {
            progressBar.setVisibility(View.VISIBLE);
        }
        // Page 1 is the base URL itself, and later pages append indexN.html; after page 2 the next
        // request is baseUrl plus "index3.html".
        String url = currentPage > 0 ? baseUrl + "index" + (currentPage + 1) + ".html" : baseUrl;
        loader = new HtmlLoadTask<>(this, parser);
        loader.execute(url);
    }

    public void cancel() {
        if (loader != null) {
            loader.cancel(true);
        }
        // Also clears the loading flag so later scrolls can request again.
        hideProgress();
    }

    @Override
    public void onSuccess(PagedResult page) {
        currentPage = page.page;
        lastPage = page.pageCount;
        for (PageListener listener: listeners) {
            listener.onPageReady(page);
        }
        hideProgress();
    }

    @Override
    public void onFailure() {
        for (PageListener listener: listeners) {
            listener.onError();
        }
        hideProgress();
    }

    private void hideProgress() {
        progressBar.setVisibility(View.GONE);
        loading = false;
    }

    public void reset() {
        currentPage = 0;
        lastPage = Integer.MAX_VALUE;
        cancel();
    }

    @Override
    public void onScrolled(RecyclerView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Loads ahead once the last visible row is within five of the end; with 40 rows, items 0
        // to 34 being visible gives 35 >= 35 and triggers a load.
        if (firstVisibleItem + visibleItemCount >= totalItemCount - 5) {
            loadNextPage();
        }
    }
}
