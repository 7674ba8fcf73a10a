/*
 * Imports a user's subscribed threads into the local bookmark store by chaining background HTML
 * loads: the user's profile page first, then the subscription list pages one at a time from page
 * 1. Each page's threads are inserted through BookmarkDao, and the next page is requested only
 * from the previous page's success callback, so pages load strictly in order. Progress messages,
 * completion with the parsed profile, and failure are reported through ImportListener, and any
 * failed load ends the chain. cancel stops whichever tasks have been created.
 */
package com.privevex.hwzreader.login;

import android.content.Context;

import com.privevex.hwzreader.AppConfig;
import com.privevex.hwzreader.R;
import com.privevex.hwzreader.parser.a.Profile;
import com.privevex.hwzreader.parser.a.SubscriptionPage;
import com.privevex.hwzreader.parser.a.ThreadItem;
import com.privevex.hwzreader.parser.b.ThreadListParser;
import com.privevex.hwzreader.parser.b.UserInfoParser;
import com.privevex.hwzreader.sqlite.dao.BookmarkDao;
import com.privevex.hwzreader.utils.HtmlLoadTask;

public class BookmarkImporter {

    private Context context;
    private ImportListener listener;

    private HtmlLoadTask<Profile> profileTask;
    private HtmlLoadTask<SubscriptionPage> subscriptionTask;

    /**
     * Saved from the first step and handed to onComplete only after the last page.
     */
    private Profile profile;

    public BookmarkImporter(Context context, ImportListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public void start(String username) {
        fetchProfile(username);
    }

    private void fetchProfile(String username) {
        profileTask = new HtmlLoadTask<Profile>(new HtmlLoadTask.LoadCallback<Profile>() {
            @Override
            public void onSuccess(Profile result) {
                profile = result;
                listener.onProgress(context.getString(R.string.importer_bookmark_progress));
                fetchPage(1);
            }

            @Override
            public void onFailure() {
                listener.onFailure();
            }
        }, new UserInfoParser(), true, true);
        listener.onProgress(context.getString(R.string.importer_user_progress));
        profileTask.execute(AppConfig.INSTANCE.getBaseUrl() + "users/" + username);
    }

    private void fetchPage(final int page) {
        subscriptionTask = new HtmlLoadTask<SubscriptionPage>(new HtmlLoadTask.LoadCallback<SubscriptionPage>() {
            @Override
            public void onSuccess(SubscriptionPage result) {
                handlePage(result, page);
            }

            @Override
            public void onFailure() {
                listener.onFailure();
            }
        }, new ThreadListParser(), false, true);
        // For page 2 the request is the base URL followed by "subscription.php?folderid=0&page=2".
        subscriptionTask.execute(AppConfig.INSTANCE.getBaseUrl() + "subscription.php?folderid=0&page=" + page);
    }

    private void handlePage(SubscriptionPage result, int page) {
        // The threads are stored before the page count is checked, so the last page is imported
        // too.
        for (ThreadItem thread : result.threads) {
            BookmarkDao.insert(context, thread);
        }
        // With pageCount 3, pages 1 and 2 each report the next page number with the total and
        // fetch it, and page 3 completes. A pageCount of 0 or 1 completes after the first page.
        if (page < result.pageCount) {
            listener.onProgress(context.getString(R.string.importer_bookmark_page, page + 1, result.pageCount));
            fetchPage(page + 1);
        } else {
            listener.onComplete(profile);
        }
    }

    /**
     * Only the latest page task is held; earlier ones have already finished, since each page
     * starts only after the previous one succeeded.
     */
    public void cancel() {
        if (profileTask != null) {
            profileTask.cancel(true);
        }
        if (subscriptionTask != null) {
            subscriptionTask.cancel(true);
        }
    }

    public interface ImportListener {

        void onProgress(String message);

        void onComplete(Profile profile);

        void onFailure();

    }
}
