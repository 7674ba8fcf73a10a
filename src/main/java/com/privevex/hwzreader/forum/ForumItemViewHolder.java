/*
 * Shows one forum thread as a list row: the title in bold until all its posts are read, a
 * last-post line, up to five page buttons plus a last-page button for longer threads, and a
 * bookmark star for signed-in users. Tapping the row or a page opens PostActivity with the
 * thread's id, URL and title, plus a start page when a page was tapped. The star toggles the
 * bookmark, sends an analytics event and updates its icon. bind must run before any click, since
 * every listener reads the bound item.
 */
package com.privevex.hwzreader.forum;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.privevex.hwzreader.AppConfig;
import com.privevex.hwzreader.MainApplication;
import com.privevex.hwzreader.PostActivity;
import com.privevex.hwzreader.R;
import com.privevex.hwzreader.bookmark.BookmarkSync;
import com.privevex.hwzreader.parser.a.ThreadItem;
import com.privevex.hwzreader.sqlite.dao.BookmarkDao;
import com.privevex.hwzreader.sqlite.dao.ReadPostDao;

public class ForumItemViewHolder extends RecyclerView.ViewHolder {
    /**
     * The first five children of page_container, linking to pages 1 to 5 in order.
     */
    private View[] pageViews;
    private TextView title;
    private TextView lastPost;
    private TextView lastPage;
    private View pageDots;
    private ViewGroup pageContainer;
    private ImageButton bookmark;

    /**
     * Set by the latest bind; click handlers read it at click time, so a recycled row opens
     * whatever thread it shows now.
     */
    private ThreadItem item;
    private Context context;

    public ForumItemViewHolder(Context context, View itemView) {
        super(itemView);
        pageViews = new View[5];
        this.context = context;

        title = (TextView) itemView.findViewById(R.id.title);
        lastPost = (TextView) itemView.findViewById(R.id.last_post);
        bookmark = (ImageButton) itemView.findViewById(R.id.bookmark);
        bookmark.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleBookmark();
            }
        });

        pageContainer = (ViewGroup) itemView.findViewById(R.id.page_container);
        for (int i = 0; i < pageViews.length; ++i) {
            View pageView = pageContainer.getChildAt(i);
            pageViews[i] = pageView;
            pageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openPost(v);
                }
            });
        }
        pageDots = itemView.findViewById(R.id.page_dots);

        lastPage = (TextView) itemView.findViewById(R.id.last_page);
        lastPage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openPost(v);
            }
        });

        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passing null matches no page view, so the intent gets no start page.
                openPost(null);
            }
        });
    }

    public void bind(ThreadItem threadItem) {
        item = threadItem;

        bindTitle();
        bindPages();
        bindBookmark();

        lastPost.setText(context.getString(R.string.forum_item_last_post) +
                threadItem.lastPostAuthor + ", " + threadItem.lastPostDate +
                " " + threadItem.lastPostTime);
    }

    private void bindTitle() {
        // The thread has replyCount + 1 posts counting the opening one, and counts as read once
        // the stored read-post number reaches that total; 29 replies means 30 posts, read at 30 or
        // more.
        boolean read = item.replyCount + 1 <= ReadPostDao.getReadPostNumber(context, item.id);
        title.setTypeface(null, read ? Typeface.NORMAL : Typeface.BOLD);
        title.setText(item.title);
    }

    private void bindPages() {
        int pageCount = pageCount();
        // A one-page thread shows no page links at all.
        if (pageCount == 1) {
            pageContainer.setVisibility(View.GONE);
        } else {
            pageContainer.setVisibility(View.VISIBLE);

            for (int i = 0; i < pageViews.length; ++i) {
                View pageView = pageViews[i];
                if (i == 0) {
                    // Example: with 3 pages, views 0 to 2 show and views 3 and 4 are gone.
                    pageView.setVisibility(pageCount > 1 ? View.VISIBLE : View.GONE);
                } else if (i > 0) {
                    pageView.setVisibility(pageCount >= i + 1 ? View.VISIBLE : View.GONE);
                }
            }

            // Past five pages, dots and a button labelled with the final page number follow the
            // five links; 12 pages show 1 to 5, dots, then 12.
            pageDots.setVisibility(pageCount > 5 ? View.VISIBLE : View.GONE);
            lastPage.setVisibility(pageCount > 5 ? View.VISIBLE : View.GONE);
            if (pageCount > 5) {
                lastPage.setText(String.valueOf(pageCount));
            }
        }
    }

    private void bindBookmark() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // The star is hidden entirely unless the signed-in flag is set.
        boolean loggedIn = prefs.getBoolean(AppConfig.PrefKey.LOGGED_IN_V2.name(), false);
        bookmark.setVisibility(loggedIn ? View.VISIBLE : View.GONE);

        if (loggedIn) {
            boolean isBookmarked = BookmarkDao.isValid(context, item.id);
            bookmark.setImageResource(isBookmarked ? R.drawable.ic_star_grey600_24dp :
                    R.drawable.ic_star_outline_grey600_24dp);
        }
    }

    private void openPost(View clickedPage) {
        Intent intent = new Intent(context, PostActivity.class);
        intent.putExtra("EXTRA_THREAD_ID", item.id);
        intent.putExtra("EXTRA_THREAD_URL", item.url);
        intent.putExtra("EXTRA_TITLE", item.title);
        // The last-page button starts at the final page; a page view starts at its index plus one.
        if (clickedPage == lastPage) {
            intent.putExtra("EXTRA_START_PAGE", pageCount());
        } else {
            boolean found = false;
            for (int i = 0; i < pageViews.length && !found; ++i) {
                View pageView = pageViews[i];
                if (clickedPage == pageView) {
                    intent.putExtra("EXTRA_START_PAGE", i + 1);
                    found = true;
                }
            }
        }
        context.startActivity(intent);
    }

    private void toggleBookmark() {
        // The returned flag is the new state, used for both the event action and the icon.
        boolean isBookmarked = BookmarkSync.toggleBookmark(context, item);

        ((MainApplication) context.getApplicationContext()).getTracker()
                .send(new HitBuilders.EventBuilder()
                        .setCategory("Bookmark")
                        .setAction(isBookmarked ? "Add" : "Remove")
                        .setCustomDimension(6, item.url)
                        .build());

        bookmark.setImageResource(isBookmarked ?
                R.drawable.ic_star_grey600_24dp : R.drawable.ic_star_outline_grey600_24dp);
    }

    /**
     * Rounds up so a partly filled last page counts: 29 replies make 30 posts, exactly 2 pages,
     * while 30 replies make 31 posts and 3 pages.
     */
    private int pageCount() {
        // 15 posts per page.
        return (int) Math.ceil((item.replyCount + 1) / 15.0);
    }
}
