package com.privevex.hwzreader;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.privevex.hwzreader.forum.ForumAdapter;
import com.privevex.hwzreader.parser.a.PagedResult;
import com.privevex.hwzreader.parser.a.SubscriptionPage;
import com.privevex.hwzreader.parser.b.ThreadListParser;
import com.privevex.hwzreader.utils.HtmlLoadTask;

/**
 * The logged-in user's bookmarks: the threads of the site's subscription pages, loaded one page
 * after another into the forum page's rows.
 */
public class ForumListFragment extends Fragment implements HtmlLoadTask.LoadCallback<SubscriptionPage> {

    private ForumAdapter adapter;
    private View progressBar;
    private HtmlLoadTask<SubscriptionPage> loadTask;
    private int page;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.forum_page_fragment, container, false);
        adapter = new ForumAdapter();
        RecyclerView list = (RecyclerView) view.findViewById(R.id.list);
        list.setLayoutManager(new LinearLayoutManager(getActivity()));
        list.setAdapter(adapter);

        progressBar = view.findViewById(R.id.loading_progress_bar);
        progressBar.setVisibility(View.VISIBLE);
        loadPage(1);
        return view;
    }

    private void loadPage(int page) {
        this.page = page;
        loadTask = new HtmlLoadTask<>(this, new ThreadListParser(), false, true);
        loadTask.execute(AppConfig.INSTANCE.getBaseUrl() + "subscription.php?folderid=0&page=" + page);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        loadTask.cancel(true);
    }

    @Override
    public void onSuccess(SubscriptionPage result) {
        progressBar.setVisibility(View.GONE);
        PagedResult paged = new PagedResult();
        paged.threads = result.threads;
        paged.page = page;
        paged.pageCount = result.pageCount;
        adapter.appendPage(paged);
        if (page < result.pageCount) {
            loadPage(page + 1);
        }
    }

    @Override
    public void onFailure() {
        progressBar.setVisibility(View.GONE);
        Toast.makeText(getActivity(), R.string.bookmark_list_error, Toast.LENGTH_SHORT).show();
    }
}
