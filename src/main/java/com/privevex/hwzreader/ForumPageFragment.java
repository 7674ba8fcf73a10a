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
import com.privevex.hwzreader.forum.PageLoader;
import com.privevex.hwzreader.parser.a.PagedResult;
import com.privevex.hwzreader.utils.material.EndlessScroll;

/**
 * The thread list of the forum at argument "KEY_URL", one page appended after another as the list
 * nears its end.
 */
public class ForumPageFragment extends Fragment implements PageLoader.PageListener {

    private ForumAdapter adapter;
    private PageLoader pageLoader;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.forum_page_fragment, container, false);
        adapter = new ForumAdapter();
        RecyclerView list = (RecyclerView) view.findViewById(R.id.list);
        list.setLayoutManager(new LinearLayoutManager(getActivity()));
        list.setAdapter(adapter);

        pageLoader = new PageLoader(getArguments().getString("KEY_URL"), view);
        pageLoader.addListener(this);
        EndlessScroll endlessScroll = new EndlessScroll();
        endlessScroll.addCallbacks(pageLoader);
        list.addOnScrollListener(endlessScroll);
        // An empty list lays out without reporting a scroll, so it is reported once here, which
        // loads page 1.
        endlessScroll.onScrolled(list, 0, 0);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        pageLoader.cancel();
    }

    @Override
    public void onPageReady(PagedResult page) {
        adapter.appendPage(page);
    }

    @Override
    public void onError() {
        Toast.makeText(getActivity(), R.string.forum_page_error, Toast.LENGTH_SHORT).show();
    }
}
