package com.privevex.hwzreader;

import android.app.Activity;
import android.os.Parcel;
import android.preference.PreferenceManager;
import android.webkit.CookieManager;
import android.widget.EditText;

import com.privevex.hwzreader.parser.a.Post;
import com.privevex.hwzreader.parser.a.ThreadItem;
import com.privevex.hwzreader.post.reply.EditableParcelable;
import com.privevex.hwzreader.post.reply.ReplyPostTask;
import com.privevex.hwzreader.utils.span.ImgSpanHelper;
import com.privevex.hwzreader.utils.span.ImgUploadSpan;
import com.privevex.hwzreader.utils.span.ReplyQuoteSpan;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import stubsite.ForumSite;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class ReplyTest {
    private static final String THREAD = "pc-hardware/post-your-desk-setup-5000001.html";

    private Activity loginAlice() {
        ForumSite site = TestSite.start();
        String base = AppConfig.INSTANCE.getBaseUrl();
        CookieManager.getInstance().setCookie(base, "bbvbuserid=1001");
        CookieManager.getInstance().setCookie(base, "bbvbpassword=" + site.login("alice", "secret")[1]);
        Activity activity = Robolectric.setupActivity(Activity.class);
        PreferenceManager.getDefaultSharedPreferences(activity).edit()
                .putBoolean(AppConfig.PrefKey.LOGGED_IN_V2.name(), true)
                .putInt(AppConfig.PrefKey.USER_ID.name(), 1001).commit();
        return activity;
    }

    /** An image put before a quote (bob's post with a PNG) stays first after a Parcel and the send. */
    @Test
    public void imageBeforeQuote() {
        Activity activity = loginAlice();
        EditText box = new EditText(activity);
        ReplyQuoteSpan quote = new ReplyQuoteSpan("bob", 9000001);
        quote.bind(activity);
        ImgSpanHelper.insertSpan(quote, box);
        box.setSelection(0);
        String link = AppConfig.INSTANCE.getBaseUrl() + "uploads/x.png";
        ImgSpanHelper.insertSpan(new ImgUploadSpan(link, activity.getResources()), box);
        Parcel parcel = Parcel.obtain();
        EditableParcelable.fromEditable(box.getText()).writeToParcel(parcel, 0);
        parcel.setDataPosition(0);

        ThreadItem[] result = new ThreadItem[1];
        new ReplyPostTask(new ReplyPostTask.ReplyListener() {
            public void onNoResult(EditableParcelable editable) {}
            public void onReplyError(ThreadItem thread) { result[0] = thread; }
        }, AppConfig.INSTANCE.getBaseUrl() + THREAD, 9000001,
                EditableParcelable.CREATOR.createFromParcel(parcel), "").execute();
        TestSite.waitUntil(() -> result[0] != null);
        Post last = result[0].posts.get(result[0].posts.size() - 1);
        assertEquals(Arrays.asList(link, AppConfig.INSTANCE.getBaseUrl() + "images/still.png"), last.tags);
    }
}
