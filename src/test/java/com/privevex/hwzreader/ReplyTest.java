/*
 * Posts replies to one thread on a ForumSite of its own as alice, then checks each reply as the
 * thread shows it afterwards. The tests cover the quick-reply box, quoting a post, the full editor
 * with picked images uploaded to the site and a failed upload. The last test checks that an image
 * placed before a quote keeps its place through a Parcel round trip and the send. Media,
 * registered under the media authority, answers every query with one row per path in the static
 * images list, which advancedReplyWithImages fills first.
 */
package com.privevex.hwzreader;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Parcel;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.webkit.CookieManager;
import android.widget.EditText;
import android.widget.GridView;

import com.privevex.hwzreader.parser.a.Post;
import com.privevex.hwzreader.parser.a.Result;
import com.privevex.hwzreader.parser.a.ThreadItem;
import com.privevex.hwzreader.post.list.PostAdapter;
import com.privevex.hwzreader.post.list.PostItemViewHolder;
import com.privevex.hwzreader.post.reply.EditableParcelable;
import com.privevex.hwzreader.post.reply.ReplyPostTask;
import com.privevex.hwzreader.utils.span.ImgSpanHelper;
import com.privevex.hwzreader.utils.span.ImgUploadSpan;
import com.privevex.hwzreader.utils.span.ReplyQuoteSpan;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

import stubsite.ForumSite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ReplyTest {
    private static final String THREAD = "pc-hardware/post-your-desk-setup-5000001.html";
    /**
     * Static because Robolectric creates the Media provider itself; the test fills this list and
     * query reads it.
     */
    private static final List<String> images = new ArrayList<>();

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** The device's images: every row in album 7, "Camera". */
    public static class Media extends ContentProvider {
        public boolean onCreate() { return true; }
        /**
         * Ignores the URI, projection, selection and order; each path's _id is its index plus one,
         * and all rows sit in bucket 7.
         */
        public Cursor query(Uri uri, String[] p, String s, String[] args, String order) {
            MatrixCursor c = new MatrixCursor(new String[]{"_id", "bucket_id", "bucket_display_name", "_data"});
            for (String path : images) {
                // indexOf finds the first match, so a repeated path would reuse that first _id.
                c.addRow(new Object[]{images.indexOf(path) + 1, 7L, "Camera", path});
            }
            return c;
        }
        public String getType(Uri uri) { return null; }
        public Uri insert(Uri uri, ContentValues v) { return null; }
        public int delete(Uri uri, String s, String[] args) { return 0; }
        public int update(Uri uri, ContentValues v, String s, String[] args) { return 0; }
    }

    /** A site of these tests' own, so their replies leave the shared site's threads as seeded. */
    private static ForumSite site;

    @Before
    public void loginAlice() {
        TestSite.start();
        // Started once and kept in a static field, so every test's replies land on the same
        // thread, and tests look for their own text rather than at post counts.
        if (site == null) {
            site = ForumSite.start(0);
        }
        String base = site.baseUrl();
        // The forum base URL and the image upload endpoint both point at this site, so uploaded
        // images are served from its uploads path.
        System.setProperty("hwz.baseUrl", base);
        System.setProperty("hwz.uploadApiUrl", base);
        CookieManager.getInstance().setCookie(base, "bbvbuserid=1001");
        // alice's session token becomes the password cookie, and the preferences below mark user
        // 1001 as logged in.
        CookieManager.getInstance().setCookie(base, "bbvbpassword=" + site.login("alice", "secret")[1]);
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean(AppConfig.PrefKey.LOGGED_IN_V2.name(), true)
                .putString(AppConfig.PrefKey.USER_ID.name(), "1001").commit();
    }

    private static PostActivity openThread() {
        Intent intent = new Intent().putExtra("EXTRA_THREAD_ID", 5000001L).putExtra("EXTRA_TITLE", "Desks")
                .putExtra("EXTRA_THREAD_URL", AppConfig.INSTANCE.getBaseUrl() + THREAD);
        PostActivity activity = Robolectric.buildActivity(PostActivity.class, intent).setup().get();
        View box = activity.findViewById(R.id.reply_container);
        // Tests wait for the reply box to be shown before they type or send.
        TestSite.waitUntil(() -> box.getVisibility() == View.VISIBLE);
        return activity;
    }

    /** Waits for the list to end with alice's post holding the text, and returns that post. */
    private static Post waitForLastPost(PostActivity activity, String text) {
        PostAdapter adapter = (PostAdapter) ((android.support.v7.widget.RecyclerView) activity.findViewById(R.id.list)).getAdapter();
        // The adapter's last item follows the posts, so the newest post sits at count minus 2;
        // String.valueOf keeps a null contents list from throwing.
        TestSite.waitUntil(() -> String.valueOf(adapter.getItem(adapter.getItemCount() - 2).contents).contains(text));
        Post last = adapter.getItem(adapter.getItemCount() - 2);
        assertEquals("alice", last.author.name);
        return last;
    }

    @Test
    public void quickReply() {
        PostActivity activity = openThread();
        EditText box = activity.findViewById(R.id.reply_msg);
        // Whitespace-only text is not sent, so no dialog appears.
        box.setText("  \n ");
        activity.findViewById(R.id.send).performClick();
        assertNull(ShadowDialog.getLatestDialog());
        box.setText("My desk is tidy");
        activity.findViewById(R.id.send).performClick();
        Post last = waitForLastPost(activity, "My desk is tidy");
        // The posted text also carries a sign-off line.
        assertTrue(String.valueOf(last.contents).contains("Sent from Robolectric using Forum Reader"));
    }

    @Test
    public void quoting() {
        PostActivity activity = openThread();
        ((PostItemViewHolder) ((android.support.v7.widget.RecyclerView) activity.findViewById(R.id.list))
                .findViewHolderForAdapterPosition(0)).onMenuItemClick(new RoboMenuItem(R.id.action_quote));
        // The quote action on the first post, bob's, has put a quote into the reply box, and the
        // new text is appended after it.
        EditText box = activity.findViewById(R.id.reply_msg);
        box.append("Nice one");
        activity.findViewById(R.id.send).performClick();
        // The quote arrives as the first content item of the new post, a Result holding bob's name
        // and text.
        Result quote = (Result) waitForLastPost(activity, "Nice one").contents.get(0);
        assertTrue(String.valueOf(quote.contents).contains("Posted by <strong>bob</strong> <br>Post a photo of your desk"));
    }

    @Test
    public void advancedReplyWithImages() throws Exception {
        for (int i = 0; i < 2; i++) {
            // Two 4 by 4 PNG files, listed in images for Media to return.
            File file = folder.newFile(i + ".png");
            ImageIO.write(new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB), "png", file);
            images.add(file.getPath());
        }
        // Registered under the media authority, so queries there reach Media.
        Robolectric.setupContentProvider(Media.class, "media");
        PostActivity activity = openThread();
        EditText box = activity.findViewById(R.id.reply_msg);
        box.setText("Two shots");

        // Back hands the editor's text to the box unsent; Send hands it back to be sent.
        activity.findViewById(R.id.reply_advance).performClick();
        ShadowActivity.IntentForResult editor = shadowOf(activity).getNextStartedActivityForResult();
        ReplyActivity reply = Robolectric.buildActivity(ReplyActivity.class, editor.intent).setup().get();
        EditText text = reply.findViewById(R.id.reply_text);
        text.append(" of my desk");
        // Back returns the editor's text unsent, and it is delivered to PostActivity by hand as
        // Android would.
        reply.onBackPressed();
        shadowOf(activity).receiveResult(editor.intent, Activity.RESULT_OK, shadowOf(reply).getResultIntent());
        assertEquals("Two shots of my desk", box.getText().toString());

        activity.findViewById(R.id.reply_advance).performClick();
        editor = shadowOf(activity).getNextStartedActivityForResult();
        reply = Robolectric.buildActivity(ReplyActivity.class, editor.intent).setup().get();
        EditText text2 = reply.findViewById(R.id.reply_text);
        // The cursor goes to the end so the images follow the text.
        text2.setSelection(text2.length());
        shadowOf(reply).clickMenuItem(R.id.action_insert_image);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        // The first entry of the insert-image dialog starts ImagePickerActivity for a result.
        Intent pick = shadowOf(reply).getNextStartedActivityForResult().intent;
        ActivityController<ImagePickerActivity> pickerController =
                Robolectric.buildActivity(ImagePickerActivity.class, pick).setup();
        TestSite.waitUntil(() -> ((GridView) pickerController.get().findViewById(R.id.gridview)).getCount() == 2);
        // Recreated, as on a rotation, the picker lists the same images again.
        ImagePickerActivity picker = pickerController.recreate().get();
        GridView grid = picker.findViewById(R.id.gridview);
        TestSite.waitUntil(() -> grid.getAdapter().getCount() == 2);
        // A long click on the first image starts selection, a click adds the second, and OK
        // followed by the confirmation finishes the picker.
        grid.getOnItemLongClickListener().onItemLongClick(grid, null, 0, 0);
        grid.performItemClick(null, 1, 1);
        picker.onActionItemClicked(null, new RoboMenuItem(R.id.action_ok));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSite.waitUntil(picker::isFinishing);
        shadowOf(reply).receiveResult(pick, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        // Both uploads are done once the text holds two ImgUploadSpans.
        TestSite.waitUntil(() -> text2.getText().getSpans(0, text2.length(), ImgUploadSpan.class).length == 2);
        shadowOf(reply).clickMenuItem(R.id.action_send);
        // Send hands the text back to PostActivity, which posts it.
        shadowOf(activity).receiveResult(editor.intent, Activity.RESULT_OK, shadowOf(reply).getResultIntent());

        Post last = waitForLastPost(activity, "Two shots of my desk");
        assertEquals(2, last.imageUrls.size());
        // The second image URL is under the site's uploads path, so the file was uploaded rather
        // than linked from the device.
        assertTrue(last.imageUrls.get(1).startsWith(AppConfig.INSTANCE.getBaseUrl() + "uploads/"));
    }

    @Test
    public void failedUploadShowsItsError() throws Exception {
        File file = folder.newFile("x.png");
        ImageIO.write(new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB), "png", file);
        // An address where nothing answers, so the upload fails.
        System.setProperty("hwz.uploadApiUrl", "http://127.0.0.1:1/");
        ReplyActivity reply = Robolectric.buildActivity(ReplyActivity.class).setup().get();
        // Hands ReplyActivity a picker result directly, naming one file path.
        reply.onActivityResult(1, Activity.RESULT_OK,
                new Intent().putExtra("EXTRA_RESULT_IMAGE_FILE_PATHS", new String[] {file.getPath()}));
        TestSite.waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Could not reach the server", ShadowToast.getTextOfLatestToast());
        EditText text = reply.findViewById(R.id.reply_text);
        // No ImgUploadSpan is left behind for the failed image.
        assertEquals(0, text.getText().getSpans(0, text.length(), ImgUploadSpan.class).length);
    }

    /** An image put before a quote (bob's post with a PNG) stays first after a Parcel and the send. */
    @Test
    public void imageBeforeQuote() {
        // A bare Activity is enough to host the EditText and bind the quote span.
        Activity activity = Robolectric.setupActivity(Activity.class);
        EditText box = new EditText(activity);
        ReplyQuoteSpan quote = new ReplyQuoteSpan("bob", 9000001);
        quote.bind(activity);
        ImgSpanHelper.insertSpan(quote, box);
        // Moving the cursor to 0 puts the image span ahead of the quote.
        box.setSelection(0);
        String link = AppConfig.INSTANCE.getBaseUrl() + "uploads/x.png";
        ImgSpanHelper.insertSpan(new ImgUploadSpan(link, activity.getResources()), box);
        Parcel parcel = Parcel.obtain();
        EditableParcelable.fromEditable(box.getText()).writeToParcel(parcel, 0);
        // Rewound so createFromParcel reads from the start of what was written.
        parcel.setDataPosition(0);

        // A one-element array lets the listener store the thread where the waitUntil condition can
        // read it.
        ThreadItem[] result = new ThreadItem[1];
        new ReplyPostTask(new ReplyPostTask.ReplyListener() {
            public void onNoResult(EditableParcelable editable) {}
            public void onReplyPosted(ThreadItem thread) { result[0] = thread; }
        }, AppConfig.INSTANCE.getBaseUrl() + THREAD, 9000001,
                EditableParcelable.CREATOR.createFromParcel(parcel), "").execute();
        TestSite.waitUntil(() -> result[0] != null);
        Post last = result[0].posts.get(result[0].posts.size() - 1);
        // The uploaded link comes first, then the PNG from bob's quoted post.
        assertEquals(Arrays.asList(link, AppConfig.INSTANCE.getBaseUrl() + "images/still.png"), last.imageUrls);
    }
}
