/*
 * Robolectric tests of editing and deleting a post against a stub forum site that is started fresh
 * before each test. Each test logs in as alice, user 1001, in two ways: by putting session cookies
 * into CookieManager, and by marking the login in default shared preferences. Both the activity
 * and the Jsoup helpers here send those cookies. Outcomes are checked twice: in the activity's
 * result Intent, and in a fresh load of the thread page through ForumThreadParser. Other tests
 * check that Edit is offered per author and which page a post number resolves to.
 */
package com.privevex.hwzreader;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.PopupMenu;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.CookieManager;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.privevex.hwzreader.parser.a.Post;
import com.privevex.hwzreader.parser.a.ThreadItem;
import com.privevex.hwzreader.parser.b.ForumThreadParser;
import com.privevex.hwzreader.parser.b.ReplyFormParser;
import com.privevex.hwzreader.post.list.PostItemViewHolder;
import com.privevex.hwzreader.utils.CookieParser;
import com.privevex.hwzreader.utils.PostPages;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.jsoup.Jsoup;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubsite.ForumSite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class EditPostActivityTest {
    private static final String SALE = "buy-sell/selling-old-keyboard-5000009.html";
    private static final String DESK = "pc-hardware/post-your-desk-setup-5000001.html";
    private ForumSite site;
    private String base;

    @Before
    public void logIn() {
        site = TestSite.start();
        base = AppConfig.INSTANCE.getBaseUrl();
        // The second element that login returns is the value the bbvbpassword cookie carries.
        setSession(site.login("alice", "secret")[1]);
        // USER_ID must match the bbvbuserid cookie, so the app counts alice's posts as its own.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("LOGGED_IN_V2", true).putString("USER_ID", "1001").commit();
    }

    @Test
    public void editsOwnPostAndKeepsTextWhenRefused() throws Exception {
        EditPostActivity activity = open(9000090);
        EditText editor = activity.findViewById(R.id.edit_msg);
        assertEquals("Works fine, a few keys are shiny.", editor.getText().toString());
        editor.setText("Works fine, price lowered.");

        // Ending alice's sessions makes the stored cookies stale, so the first save is refused.
        // The activity must show the failure toast, stay open and keep the edited text.
        site.endSessions("1001");
        shadowOf(activity).clickMenuItem(R.id.action_save);
        waitIdle(activity);
        assertEquals(activity.getString(R.string.edit_fail), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        assertEquals("Works fine, price lowered.", editor.getText().toString());

        // Logging in again gives a fresh password cookie, so the same save now succeeds and
        // finishes the activity.
        setSession(site.login("alice", "secret")[1]);
        shadowOf(activity).clickMenuItem(R.id.action_save);
        TestSite.waitUntil(activity::isFinishing);
        assertTrue(text(result(activity), 9000090).contains("price lowered"));
        assertTrue(text(load(SALE), 9000090).contains("price lowered"));
    }

    @Test
    public void deletesOwnPost() throws Exception {
        // Adds a second post to the sale thread, so that deleting it leaves only 9000090 in both
        // the result and the reloaded page.
        long id = reply(9000090, "Still for sale?");
        EditPostActivity activity = open(id);
        shadowOf(activity).clickMenuItem(R.id.action_delete);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSite.waitUntil(activity::isFinishing);
        assertEquals(List.of(9000090L), ids(result(activity)));
        assertEquals(List.of(9000090L), ids(load(SALE)));
    }

    @Test
    public void offersEditOnlyOnOwnPosts() throws Exception {
        List<Post> posts = load(DESK).posts;
        assertFalse(editShown(posts.get(3))); // bob's
        assertTrue(editShown(posts.get(2))); // alice's
    }

    @Test
    public void loadsThePageHoldingThePostNumber() throws Exception {
        // Only the number is set on the post. loadPost must still resolve it to page 1 of the desk
        // thread.
        Post fifteenth = new Post();
        fifteenth.number = 15;
        assertEquals(1, PostPages.loadPost(base + DESK, List.of(fifteenth), 0).currentPage);
    }

    /** Binds the post to a fresh row, as the list does, and tells if its menu offers Edit. */
    private static boolean editShown(Post post) throws Exception {
        Context context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme);
        View row = LayoutInflater.from(context).inflate(R.layout.post_item, new FrameLayout(context), false);
        PostItemViewHolder holder = new PostItemViewHolder(row, context, null);
        holder.bind(post, false);
        // The row's popup menu is read from the private field contextMenu by reflection.
        Field menu = PostItemViewHolder.class.getDeclaredField("contextMenu");
        menu.setAccessible(true);
        return ((PopupMenu) menu.get(holder)).getMenu().findItem(R.id.action_edit).isVisible();
    }

    private void setSession(String password) {
        // Both cookies go to the base URL, so the app's requests and the Jsoup helpers send the
        // same session.
        CookieManager.getInstance().setCookie(base, "bbvbuserid=1001");
        CookieManager.getInstance().setCookie(base, "bbvbpassword=" + password);
    }

    /** Starts the editor as PostActivity does and waits for the post's form. */
    private static EditPostActivity open(long postId) {
        // The thread URL always points at the sale thread, so postId must be a post of that
        // thread.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditPostActivity.class)
                .putExtra("EXTRA_POST_ID", postId)
                .putExtra("EXTRA_THREAD_URL", AppConfig.INSTANCE.getBaseUrl() + SALE);
        EditPostActivity activity = Robolectric.buildActivity(EditPostActivity.class, intent).setup().get();
        waitIdle(activity);
        return activity;
    }

    private static void waitIdle(Activity activity) {
        View progress = activity.findViewById(R.id.toolbar_progress_bar);
        // Loading counts as done once the toolbar progress bar is GONE. open and the save path
        // both rely on this.
        TestSite.waitUntil(() -> progress.getVisibility() == View.GONE);
    }

    /** Posts a reply as the logged-in user and returns its id. */
    private long reply(long postId, String message) throws Exception {
        // Reads the activity's session from CookieManager, so the reply is posted as alice.
        Map<String, String> cookies = CookieParser.parseCookies(CookieManager.getInstance().getCookie(base));
        // Fetches the new-reply form for postId and posts its fields back with only the message
        // replaced.
        Map<String, String> form = new ReplyFormParser().parseReplyForm(
                Jsoup.connect(base + "newreply.php?do=newreply&p=" + postId).cookies(cookies).get()).fields;
        form.put("message", message);
        List<Post> posts = new ForumThreadParser().parseThread(
                Jsoup.connect(base + "newreply.php").cookies(cookies).data(form).post()).posts;
        // The reply is taken to be the last post on the page the post returns. An empty page
        // throws here.
        return posts.get(posts.size() - 1).id;
    }

    private static ThreadItem result(Activity activity) {
        // Checks RESULT_OK before reading the thread out of the result Intent.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        return (ThreadItem) shadowOf(activity).getResultIntent().getSerializableExtra("EXTRA_RESULT_FORUM_THREAD");
    }

    private ThreadItem load(String path) throws Exception {
        return new ForumThreadParser().parseThread(Jsoup.connect(base + path).get());
    }

    private static List<Long> ids(ThreadItem thread) {
        List<Long> ids = new ArrayList<>();
        for (Post post : thread.posts) {
            ids.add(post.id);
        }
        return ids;
    }

    private static String text(ThreadItem thread, long id) {
        // An id not on the page gives indexOf -1, and get(-1) throws, failing the test. The
        // contents list is compared as its toString text.
        return String.valueOf(thread.posts.get(ids(thread).indexOf(id)).contents);
    }
}
