/*
 * Drives MainActivity against the shared test site and checks the drawer's forum list, the forum
 * page rows and their paging, and the star that subscribes to a thread. The helpers share the
 * activity field: startAndWait creates it on first use, and later calls in the same test reuse it
 * to wait for the list to grow. The row helper scrolls a RecyclerView so a view holder exists
 * before a title, typeface or button is read from it. The subscriptions helper reads alice's list
 * straight from the site through Jsoup, so the app's changes can be checked on the server side.
 */
package com.privevex.hwzreader;

import android.content.Intent;
import android.database.MatrixCursor;
import android.graphics.Typeface;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.CookieManager;
import android.widget.Spinner;
import android.widget.TextView;

import com.privevex.hwzreader.drawer.DrawerFragment;
import com.privevex.hwzreader.drawer.adapter.DrawerAdapter;
import com.privevex.hwzreader.drawer.adapter.DrawerItem;
import com.privevex.hwzreader.entity.Bookmark;
import com.privevex.hwzreader.parser.a.SubscriptionPage;
import com.privevex.hwzreader.parser.a.ThreadItem;
import com.privevex.hwzreader.parser.b.ThreadListParser;
import com.privevex.hwzreader.sqlite.ProviderContract.ForumLinkTable;
import com.privevex.hwzreader.sqlite.dao.BookmarkDao;
import com.privevex.hwzreader.sqlite.dao.ReadPostDao;


import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.jsoup.Jsoup;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ForumTest {
    /**
     * Base URL of the shared test site; the forum URLs the app loads are compared against it.
     */
    private final String base = TestSite.start().baseUrl();
    /**
     * Set by startAndWait on first use or directly by a test, and null until then; JUnit makes a
     * new instance of this class for each test.
     */
    private MainActivity activity;

    private RecyclerView drawer() {
        return (RecyclerView) activity.findViewById(R.id.drawer_fragment);
    }

    private Fragment content() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.content);
    }

    /** Starts the app and waits for the forum or bookmark list to show n rows with its footer. */
    private RecyclerView startAndWait(int n) {
        // Built only once per test, so a second call with a larger n waits on the same list, as
        // forumPageRowsAndNextPages does with 20, then 40, then 47.
        if (activity == null) {
            activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        }
        TestSite.waitUntil(() -> content() != null && content().getView() != null);
        RecyclerView list = (RecyclerView) content().getView().findViewById(R.id.list);
        // The count includes the footer, so twenty threads means 21 items.
        TestSite.waitUntil(() -> list.getAdapter().getItemCount() == n + 1);
        return list;
    }

    /** Scrolls the row at position i into view and returns it. */
    private static View row(RecyclerView list, int i) {
        // Without scrolling and idling the main looper, a row off screen has no view holder and
        // the lookup below would return null.
        list.scrollToPosition(i);
        shadowOf(Looper.getMainLooper()).idle();
        return list.findViewHolderForAdapterPosition(i).itemView;
    }

    private static String title(View row) {
        return ((TextView) row.findViewById(R.id.title)).getText().toString();
    }

    private static boolean bold(View row) {
        Typeface typeface = ((TextView) row.findViewById(R.id.title)).getTypeface();
        // A TextView with no typeface set gives null here, which counts as not bold.
        return typeface != null && typeface.isBold();
    }

    private String url() {
        // The content fragment's KEY_URL argument tells which forum page it was opened for.
        return content().getArguments().getString("KEY_URL");
    }

    @Test
    public void drawerOpensBusiestForumAndSubforumSpinner() {
        startAndWait(20);
        DrawerAdapter drawer = (DrawerAdapter) drawer().getAdapter();
        List<String> names = new ArrayList<>();
        // Positions 0 to 3 are fixed drawer rows, so forum and category rows start at 4; a leading
        // # marks a category so the two kinds can be told apart.
        for (int i = 4; i < drawer.getItemCount(); i++) {
            DrawerItem item = drawer.getItem(i);
            names.add(item.getForum() != null ? item.getForum().name : "#" + item.getCategory().name);
        }
        assertEquals(Arrays.asList("#Technology", "PC Hardware", "Mobile Phones", "Software & Apps",
                "#Community", "General Chat", "Announcements", "#Marketplace", "Buy & Sell"), names);
        // The first forum opened is PC Hardware, the first forum under the first category.
        assertEquals(base + "pc-hardware/", url());

        Spinner spinner = (Spinner) activity.findViewById(R.id.spinner_toolbar);
        // PC Hardware's page shows no sub-forum spinner.
        assertEquals(View.GONE, spinner.getVisibility());
        // Drawer position 9 is General Chat: #Technology and its three forums fill 4 to 7, and
        // #Community is at 8.
        row(drawer(), 9).performClick();
        TestSite.waitUntil(() -> url().equals(base + "general-chat/"));
        // General Chat shows the spinner, and choosing its entry at index 3 opens travel/.
        assertEquals(View.VISIBLE, spinner.getVisibility());
        spinner.setSelection(3);
        TestSite.waitUntil(() -> url().equals(base + "travel/"));

        // The change_forum button in the first fixed drawer row opens a dialog.
        row(drawer(), 0).findViewById(R.id.change_forum).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        DrawerLayout layout = (DrawerLayout) activity.findViewById(R.id.drawer_layout);
        // Back with the drawer open only closes it, so the activity keeps running; with the drawer
        // closed, back finishes the activity.
        layout.openDrawer(GravityCompat.START, false);
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        layout.closeDrawer(GravityCompat.START, false);
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void unreachableSiteKeepsProgressRow() {
        // Points the app at a local port where nothing answers, so fetching the forum list fails.
        System.setProperty("hwz.baseUrl", "http://127.0.0.1:1/");
        // The database helper is shared across tests, so forums stored by an earlier one go.
        RuntimeEnvironment.getApplication().getContentResolver().delete(ForumLinkTable.contentUri, null, null);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestSite.waitUntil(() -> "Error getting list of forums".equals(ShadowToast.getTextOfLatestToast()));
        DrawerAdapter drawer = (DrawerAdapter) drawer().getAdapter();
        // Four fixed rows plus the progress row at position 4; no forum rows were added after the
        // failure.
        assertEquals(5, drawer.getItemCount());
        assertEquals(DrawerItem.ItemType.PROGRESS, drawer.getItem(4).getType());
        TestSite.start();
    }

    /** The busiest forum leads, its group first, also when the loader hands the cursor again. */
    @Test
    public void busiestForumLeadsOnEachDelivery() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Three forums in two groups: x in A with 10 posts, y and z in B with 20 and 50.
        MatrixCursor cursor = new MatrixCursor(new String[] {"_id", "forumGroupId", "forumGroupTitle",
                "forumLinkTitle", "forumLinkHref", "forumLinkThreadCount", "forumLinkPostCount"});
        cursor.addRow(new Object[] {1, 1, "A", "x", "", 1, 10});
        cursor.addRow(new Object[] {2, 2, "B", "y", "", 1, 20});
        cursor.addRow(new Object[] {3, 2, "B", "z", "", 1, 50});
        DrawerFragment fragment = (DrawerFragment) activity.getSupportFragmentManager()
                .findFragmentById(R.id.drawer_fragment);
        DrawerAdapter drawer = (DrawerAdapter) drawer().getAdapter();
        // The same cursor is handed over twice, as a loader may deliver it again; each time the
        // rows must be rebuilt, not appended.
        for (int delivery = 0; delivery < 2; delivery++) {
            fragment.populateForums(null, cursor);
            // Four fixed rows, then B's header at 4, z with 50 posts at 5, y with 20 at 6, A's
            // header at 7 and x at 8: nine in all, with the busiest forum z putting its group B
            // ahead of A.
            assertEquals(9, drawer.getItemCount());
            assertEquals("z", drawer.getItem(5).getForum().name);
            assertEquals("y", drawer.getItem(6).getForum().name);
            assertEquals("x", drawer.getItem(8).getForum().name);
        }
        cursor.close();
    }

    @Test
    public void forumPageRowsAndNextPages() {
        // Marks thread 5000002 as read up to post 1000, so its row is drawn without bold, while an
        // unread row such as the first is bold.
        ReadPostDao.setReadPostNumber(RuntimeEnvironment.getApplication(), 5000002, 1000);
        RecyclerView list = startAndWait(20);
        Set<String> titles = new HashSet<>();
        for (int i = 0; i < 20; i++) {
            View row = row(list, i);
            titles.add(title(row));
            assertEquals(View.GONE, row.findViewById(R.id.bookmark).getVisibility());
            if (title(row).equals("Which GPU should I buy?")) {
                assertFalse(bold(row));
                // Cleared once the row has been checked, since the database is shared with later
                // tests.
                ReadPostDao.setReadPostNumber(RuntimeEnvironment.getApplication(), 5000002, 0);
                // The row links to page 1, page 5, a gap marker and the last page, 8.
                for (int id : new int[] {R.id.page_1, R.id.page_5, R.id.page_dots}) {
                    assertEquals(View.VISIBLE, row.findViewById(id).getVisibility());
                }
                TextView last = (TextView) row.findViewById(R.id.last_page);
                assertEquals("8", last.getText().toString());
                // The last-page link opens PostActivity for that thread at page 8.
                last.performClick();
                Intent intent = shadowOf(activity).getNextStartedActivity();
                assertEquals(PostActivity.class.getName(), intent.getComponent().getClassName());
                assertEquals(5000002L, intent.getLongExtra("EXTRA_THREAD_ID", 0));
                assertEquals(8, intent.getIntExtra("EXTRA_START_PAGE", 0));
            } else if (i == 0) {
                assertTrue(bold(row));
            }
        }
        // A set, so twenty titles in it prove that no row repeats.
        assertEquals(20, titles.size());
        assertTrue(titles.contains("Which GPU should I buy?"));
        // Waits, on the same activity, for the list to hold forty threads plus the footer.
        startAndWait(40);
        for (int i = 20; i < 40; i++) {
            titles.add(title(row(list, i)));
        }
        assertEquals(40, titles.size());
        // The list stops at 47 threads, and the footer at position 47 shows the end label.
        startAndWait(47);
        assertEquals(View.VISIBLE, row(list, 47).findViewById(R.id.end_label).getVisibility());
    }

    /** alice's subscriptions as the site lists them, read page by page. */
    private List<ThreadItem> subscriptions(String token) {
        List<ThreadItem> threads = new ArrayList<>();
        // Stops once the current page reaches the page count the parser read, so a one-page list
        // needs only one request.
        for (int page = 1; ; page++) {
            try {
                SubscriptionPage result = new ThreadListParser().parse(Jsoup.connect(base
                        + "subscription.php?folderid=0&page=" + page).cookie("bbvbuserid", "1001")
                        .cookie("bbvbpassword", token).get());
                threads.addAll(result.threads);
                if (page >= result.pageCount) {
                    return threads;
                }
            } catch (IOException e) {
                // Rethrown unchecked so callers, including the waitUntil conditions below, need no
                // exception handling.
                throw new AssertionError(e);
            }
        }
    }

    /**
     * Linear search by exact title; returns the first match, or null when no thread matches.
     */
    private ThreadItem find(List<ThreadItem> threads, String title) {
        for (ThreadItem thread : threads) {
            if (thread.title.equals(title)) {
                return thread;
            }
        }
        return null;
    }

    @Test
    public void starTogglesSubscriptionAndBookmarksListsThem() {
        // login returns the user id and the session token; the token is the bbvbpassword cookie
        // value.
        String token = TestSite.start().login("alice", "secret")[1];
        // Cookies and preferences together mark user 1001 as logged in before the activity starts,
        // so the rows offer the star.
        CookieManager.getInstance().setCookie(base, "bbvbuserid=1001");
        CookieManager.getInstance().setCookie(base, "bbvbpassword=" + token);
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean(AppConfig.PrefKey.LOGGED_IN_V2.name(), true)
                .putString(AppConfig.PrefKey.USER_ID.name(), "1001").commit();
        RecyclerView list = startAndWait(20);
        List<ThreadItem> before = subscriptions(token);
        assertEquals(7, before.size());
        View row = row(list, 0);
        // Walks down to the first thread alice has not subscribed to, so the first click
        // subscribes rather than unsubscribes.
        for (int i = 1; find(before, title(row)) != null; i++) {
            row = row(list, i);
        }
        String title = title(row);
        View star = row.findViewById(R.id.bookmark);
        star.performClick();
        // The subscription reaches the site asynchronously; its thread id is then taken from the
        // site's list.
        TestSite.waitUntil(() -> find(subscriptions(token), title) != null);
        long id = find(subscriptions(token), title).id;
        assertTrue(BookmarkDao.isValid(activity, id));
        // Un-starring drops the local bookmark at once; the removal goes to the site later and is
        // marked SENT when done, after which the site no longer lists the thread.
        star.performClick();
        assertFalse(BookmarkDao.isValid(activity, id));
        TestSite.waitUntil(() -> BookmarkDao.getBookmark(activity, id).getBookmarkDelete() == Bookmark.Delete.SENT);
        assertNull(find(subscriptions(token), title));

        // Drawer position 3 opens the bookmark list, shown in a ForumListFragment.
        row(drawer(), 3).performClick();
        TestSite.waitUntil(() -> content() instanceof ForumListFragment);
        list = startAndWait(7);
        // Each of the seven rows is one of the seven subscriptions seen before the toggle, and the
        // end label follows them.
        for (int i = 0; i < 7; i++) {
            assertNotNull(find(before, title(row(list, i))));
        }
        assertEquals(View.VISIBLE, row(list, 7).findViewById(R.id.end_label).getVisibility());
    }
}
