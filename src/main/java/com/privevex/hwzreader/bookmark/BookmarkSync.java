package com.privevex.hwzreader.bookmark;

import android.content.Context;

import com.privevex.hwzreader.AppConfig;
import com.privevex.hwzreader.entity.Bookmark;
import com.privevex.hwzreader.parser.a.SubscriptionPage;
import com.privevex.hwzreader.parser.a.ThreadItem;
import com.privevex.hwzreader.parser.b.PageParser;
import com.privevex.hwzreader.parser.b.ThreadListParser;
import com.privevex.hwzreader.sqlite.dao.BookmarkDao;
import com.privevex.hwzreader.utils.HtmlLoadTask;

import java.util.HashMap;
import java.util.Map;

import org.jsoup.Connection;
import org.jsoup.nodes.Document;

/**
 * Bookmarks are the user's thread subscriptions on the site. A toggle changes the bookmark table
 * at once and tells the site in the background, with the session cookies.
 */
public class BookmarkSync {
    /**
     * Flips the thread's bookmark and returns the new state. A removed bookmark stays MARK until
     * the site has dropped the subscription, then becomes SENT.
     */
    public static boolean toggleBookmark(Context context, ThreadItem item) {
        final Context appContext = context.getApplicationContext();
        final long id = item.id;
        String url = AppConfig.INSTANCE.getBaseUrl() + "subscription.php";

        if (BookmarkDao.isValid(appContext, id)) {
            String box = BookmarkDao.getBookmark(appContext, id).getBookmarkDeleteBox();
            BookmarkDao.setDelete(appContext, Bookmark.Delete.MARK, id);

            Map<String, String> form = new HashMap<>();
            form.put("do", "doselect");
            form.put("what", "delete");
            form.put(box, "yes");
            new HtmlLoadTask<>(new HtmlLoadTask.LoadCallback<SubscriptionPage>() {
                @Override
                public void onSuccess(SubscriptionPage result) {
                    // A thread bookmarked again meanwhile stays VALID.
                    if (!BookmarkDao.isValid(appContext, id)) {
                        BookmarkDao.setDelete(appContext, Bookmark.Delete.SENT, id);
                    }
                }

                @Override
                public void onFailure() {
                }
            }, new ThreadListParser(), false, true, Connection.Method.POST, form).execute(url);
            return false;
        }

        if (BookmarkDao.getBookmark(appContext, id) == null) {
            BookmarkDao.insert(appContext, item);
        } else {
            BookmarkDao.setDelete(appContext, Bookmark.Delete.VALID, id);
            BookmarkDao.setBox(appContext, item.deleteBox, id);
        }
        new HtmlLoadTask<>(new HtmlLoadTask.LoadCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean result) {
            }

            @Override
            public void onFailure() {
            }
        }, new SubscribedParser(), false, true).execute(url + "?do=addsubscription&t=" + id);
        return true;
    }

    /**
     * True when the site confirms the subscription, else null.
     */
    private static class SubscribedParser extends PageParser<Boolean> {
        @Override
        public Boolean parse(Document document) {
            return document.selectFirst("div.standard_redirect") != null ? true : null;
        }
    }
}
