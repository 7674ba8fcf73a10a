/*
 * Tests the thread screen (PostActivity) against the stub forum site. It covers paging downward
 * and upward, the page picker, resuming at the last read post, a failed load, how post bodies
 * render and link out, and two parser and page-lookup checks made without the UI. Helpers build
 * the launch intent, wait for the first page, and fetch a post's body view after scrolling it into
 * place. The thread under PATH is expected to hold 35 posts over three pages of 15, 15 and 5, with
 * the adapter holding one more row than the posts loaded.
 */
package com.privevex.hwzreader.post;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.privevex.hwzreader.AppConfig;
import com.privevex.hwzreader.GalleryActivity;
import com.privevex.hwzreader.PostActivity;
import com.privevex.hwzreader.R;
import com.privevex.hwzreader.TestSite;
import com.privevex.hwzreader.parser.a.Profile;
import com.privevex.hwzreader.parser.a.ThreadItem;
import com.privevex.hwzreader.parser.b.ForumThreadParser;
import com.privevex.hwzreader.post.image.PostGifView;
import com.privevex.hwzreader.post.image.PostImageView;
import com.privevex.hwzreader.post.list.PostAdapter;
import com.privevex.hwzreader.sqlite.dao.ReadPostDao;
import com.privevex.hwzreader.utils.PostPages;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.net.ServerSocket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ThreadScreenTest {
    /**
     * The id 5000001 in this path is the same one that open sends as EXTRA_THREAD_ID.
     */
    static final String PATH = "pc-hardware/post-your-desk-setup-5000001.html";

    @Before
    public void setUp() {
        TestSite.start();
    }

    /**
     * Builds the intent PostActivity expects. A null page leaves EXTRA_START_PAGE out, so the
     * activity picks its own start: the first page, or the page holding the last read post, as
     * tested below.
     */
    static PostActivity open(String url, Integer page) {
        Intent intent = new Intent().putExtra("EXTRA_THREAD_ID", 5000001L)
                .putExtra("EXTRA_THREAD_URL", url).putExtra("EXTRA_TITLE", "Post your desk setup");
        if (page != null) {
            intent.putExtra("EXTRA_START_PAGE", page);
        }
        return Robolectric.buildActivity(PostActivity.class, intent).setup().get();
    }

    static PostActivity openLoaded(Integer page) {
        PostActivity activity = open(AppConfig.INSTANCE.getBaseUrl() + PATH, page);
        // A count above one is taken as the first page having arrived.
        TestSite.waitUntil(() -> list(activity).getAdapter().getItemCount() > 1);
        return activity;
    }

    static RecyclerView list(PostActivity activity) {
        return (RecyclerView) activity.findViewById(R.id.list);
    }

    private static PostAdapter adapter(PostActivity activity) {
        return (PostAdapter) list(activity).getAdapter();
    }

    private static String subtitle(PostActivity activity) {
        return String.valueOf(activity.getSupportActionBar().getSubtitle());
    }

    @Test
    public void readsThreadPages() throws Exception {
        PostActivity a = openLoaded(null);
        // Sixteen rows: the 15 posts of page 1 plus one more.
        assertEquals(16, adapter(a).getItemCount());
        assertEquals("bob", adapter(a).getItem(0).author.name);
        assertEquals("Page 1 of 3", subtitle(a));
        // Scrolling near the end loads page 2 below, bringing the count to 31 (30 posts plus the
        // extra row).
        list(a).scrollToPosition(14);
        TestSite.waitUntil(() -> adapter(a).getItemCount() == 31);
        assertEquals(30, adapter(a).getItem(29).number);
        // The subtitle gives the range of pages the list now holds.
        assertEquals("Page 1-2 of 3", subtitle(a));

        // Opened at page 3, a swipe puts page 2 above it.
        PostActivity last = openLoaded(3);
        assertEquals(31, adapter(last).getItem(0).number);
        // The refresh listener is read from the SwipeRefreshLayout's private field and called
        // directly, in place of a swipe gesture.
        SwipeRefreshLayout.OnRefreshListener refresh = ReflectionHelpers.getField(
                last.findViewById(R.id.swipe), "mListener");
        refresh.onRefresh();
        // Page 2 is put above page 3, so the first item becomes post 16, the first post of page 2.
        TestSite.waitUntil(() -> adapter(last).getItem(0).number == 16);
        assertEquals("Page 2-3 of 3", subtitle(last));

        // The page picker refuses pages outside 1..3 and opens page 3 afresh.
        shadowOf(a).clickMenuItem(R.id.action_page_picker);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        TestSite.waitUntil(() -> dialog.isShowing());
        EditText page = (EditText) dialog.findViewById(R.id.page);
        // Both 0 and 4 lie outside 1..3. The toast record is reset each time, so the assertion
        // sees only this click's toast.
        for (String bad : new String[] {"0", "4"}) {
            ShadowToast.reset();
            page.setText(bad);
            dialog.getButton(Dialog.BUTTON_POSITIVE).performClick();
            assertEquals("No such page", ShadowToast.getTextOfLatestToast());
        }
        page.setText("3");
        dialog.getButton(Dialog.BUTTON_POSITIVE).performClick();
        // Page 3 replaces the pages already held instead of being appended: 5 posts plus the extra
        // row give 6.
        TestSite.waitUntil(() -> adapter(a).getItemCount() == 6);
        assertEquals(31, adapter(a).getItem(0).number);
        assertEquals("Page 3 of 3", subtitle(a));
        // Leaving the pages read so far stored the last post scrolled into full view.
        assertTrue(ReadPostDao.getReadPostNumber(a, 5000001L) >= 14);

        // Reopened after reading, it resumes at the last read post with its label.
        ReadPostDao.setReadPostNumber(a, 5000001L, 20);
        // Opened without a page, the activity resumes at post 20 stored just above. At 15 posts a
        // page, post 20 falls on page 2, and the label shows while that page loads.
        PostActivity resumed = open(AppConfig.INSTANCE.getBaseUrl() + PATH, null);
        TextView label = (TextView) resumed.findViewById(R.id.resume_read_label);
        assertEquals("Resuming at post #20", label.getText().toString());
        TestSite.waitUntil(() -> adapter(resumed).getItemCount() > 1);
        // The label is hidden once the posts arrive.
        assertEquals(View.GONE, label.getVisibility());
        assertEquals("Page 2 of 3", subtitle(resumed));
        TestSite.waitUntil(() -> list(resumed).getChildCount() > 0);
        // The first child on screen must be the post it resumed at.
        assertEquals(20, adapter(resumed).getItem(list(resumed).getChildAdapterPosition(
                list(resumed).getChildAt(0))).number);

        // With the site unreachable the load fails with a toast.
        String base = AppConfig.INSTANCE.getBaseUrl();
        // Binding port 0 makes the OS pick a free port. Closing the socket leaves nothing
        // listening there, so the load cannot connect.
        int port;
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        // Only the base URL changes; the finally block restores it so other tests reach the stub
        // site again.
        System.setProperty("hwz.baseUrl", "http://127.0.0.1:" + port + "/");
        try {
            ShadowToast.reset();
            PostActivity failed = open(AppConfig.INSTANCE.getBaseUrl() + PATH, null);
            TestSite.waitUntil(() -> ShadowToast.shownToastCount() > 0);
            assertEquals("Could not load the posts", ShadowToast.getTextOfLatestToast());
            // After the failure, the progress bar must be hidden rather than left showing.
            assertEquals(View.GONE, failed.findViewById(R.id.loading_progress_bar).getVisibility());
        } finally {
            System.setProperty("hwz.baseUrl", base);
        }
    }

    /**
     * Scrolls the position into view and waits until the RecyclerView has bound a holder for it,
     * since holders exist only for rows that are laid out; returns that post's body container.
     */
    private static LinearLayout body(PostActivity activity, int position) {
        RecyclerView list = list(activity);
        list.scrollToPosition(position);
        TestSite.waitUntil(() -> list.findViewHolderForAdapterPosition(position) != null);
        return (LinearLayout) list.findViewHolderForAdapterPosition(position).itemView
                .findViewById(R.id.body_container);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void showsPostContents() {
        PostActivity a = openLoaded(null);
        LinearLayout body = body(a, 0);
        View row = (View) body.getParent();
        // The author fields of post 1, joined with | so one assertion checks all four.
        assertEquals("bob|Junior Member|Join Date: Jul 2013|Posts: 87", text(row, R.id.nickname) + "|"
                + text(row, R.id.rank) + "|" + text(row, R.id.join_date) + "|" + text(row, R.id.post_count));
        assertTrue(((TextView) body.getChildAt(0)).getText().toString().contains("Any size is fine."));
        PostImageView still = (PostImageView) body.getChildAt(1);
        // The image must finish loading before the click; its child 1 is the view whose click
        // opens the gallery.
        TestSite.waitUntil(still::isLoaded);
        still.getChildAt(1).performClick();
        Intent gallery = shadowOf(a).getNextStartedActivity();
        assertEquals(GalleryActivity.class.getName(), gallery.getComponent().getClassName());
        // The gallery receives the image as an absolute URL on the stub site.
        assertEquals(AppConfig.INSTANCE.getBaseUrl() + "images/still.png",
                gallery.getStringArrayListExtra("EXTRA_IMG_SRC_LIST").get(0));

        // A quote inside a quote renders nested.
        LinearLayout quote = (LinearLayout) body(a, 3).getChildAt(0);
        // Child 1 of the outer quote is itself a LinearLayout: the inner quote.
        assertTrue(quote.getChildAt(1) instanceof LinearLayout);

        PostGifView gif = (PostGifView) body(a, 4).getChildAt(1);
        TestSite.waitUntil(gif::isLoaded);
        // A real GIF is shown animated, so no still bitmap is set.
        assertFalse(gif.isBitmapLoaded());
        // A JPEG named .gif falls back to a still.
        PostGifView notGif = (PostGifView) body(a, 5).getChildAt(1);
        TestSite.waitUntil(notGif::isBitmapLoaded);

        View video = body(a, 6).getChildAt(1);
        assertEquals("Cable management in ten minutes", text(video, R.id.title));
        video.performClick();
        // The click opens the video through the vnd.youtube: scheme with its id.
        assertEquals("vnd.youtube:stubVideo01", shadowOf(a).getNextStartedActivity().getDataString());
    }

    /** A rank in two parts is the author's title; the join date and post count still read. */
    @Test
    public void twoPartRankIsTheTitle() throws Exception {
        // Page 1 is fetched straight from the stub site and edited with jsoup, so the parser is
        // checked without the activity.
        Document page = Jsoup.connect(AppConfig.INSTANCE.getBaseUrl() + PATH).get();
        // The rank sits in the second child of the first td.alt2 cell; splitting it into two
        // elements makes the parser take it as the author's title.
        page.select("td.alt2").first().child(1).html("<b>Junior</b> <i>Member</i>");
        Profile author = new ForumThreadParser().parseThread(page).posts.get(0).author;
        // The join date and post count are still read from the rest of the cell.
        assertEquals("Junior Member|Jul 2013|87", author.title + "|" + author.joinDate + "|" + author.postCount);
    }

    @Test
    public void loadPostOpensThePageHoldingThePost() throws Exception {
        String url = AppConfig.INSTANCE.getBaseUrl() + PATH;
        // pageUrl builds the address of page 2 from the thread's URL.
        ThreadItem page2 = new ForumThreadParser().parseThread(Jsoup.connect(PostPages.pageUrl(url, 2)).get());
        // Post #30 is the last one of page 2.
        ThreadItem found = PostPages.loadPost(url, page2.posts, 14);
        assertEquals(2, found.currentPage);
        assertEquals(14, found.anchorIndex);
    }
}
