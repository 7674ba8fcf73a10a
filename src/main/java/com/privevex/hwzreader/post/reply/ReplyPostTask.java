/*
 * Posts a reply on a background thread. It loads the reply form page with the site's stored
 * cookies and builds the message from the saved draft, swapping quote spans for quote text the
 * page returns and image spans for their markup. It then submits the form and parses the thread
 * page that comes back. The result reaches a ReplyListener on the main thread; a null result (no
 * posts, or an IOException) hands the draft back. The shifts map is filled during a run and never
 * cleared.
 */
package com.privevex.hwzreader.post.reply;

import android.os.AsyncTask;
import android.text.TextUtils;
import android.webkit.CookieManager;

import com.crashlytics.android.Crashlytics;
import com.privevex.hwzreader.AppConfig;
import com.privevex.hwzreader.parser.a.ThreadItem;
import com.privevex.hwzreader.parser.a.ReplyForm;
import com.privevex.hwzreader.parser.b.ForumThreadParser;
import com.privevex.hwzreader.parser.b.ReplyFormParser;
import com.privevex.hwzreader.utils.CookieParser;
import com.privevex.hwzreader.utils.PostPages;
import com.privevex.hwzreader.utils.span.ImgUploadSpan;
import com.privevex.hwzreader.utils.span.ReplyQuoteSpan;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

public class ReplyPostTask extends AsyncTask<Void, Void, ThreadItem> {
    private ReplyListener listener;
    private String threadUrl;
    private long threadId;
    private EditableParcelable editable;
    private String signature;
    // Each replacement's shift, by the start of the span it replaced; a span moves by those before it
    private TreeMap<Integer, Integer> shifts = new TreeMap<>();

    public ReplyPostTask(ReplyListener listener, String threadUrl, long threadId, EditableParcelable editable, String signature) {
        this.listener = listener;
        this.threadUrl = threadUrl;
        this.threadId = threadId;
        this.editable = editable;
        this.signature = signature;
    }

    @Override
    protected ThreadItem doInBackground(Void... params) {
        try {
            // fetchReplyForm must run first, since it writes the built message into the form
            // fields that postReply submits.
            ThreadItem t = postReply(fetchReplyForm());
            // A page with no posts is reported as no result.
            return t.posts.isEmpty() ? null : t;
        } catch (IOException e) {
        } catch (Exception e) {
            // An IOException falls through to return null; any other exception is rethrown after
            // the thread URL is attached as a crash report key.
            Crashlytics.getInstance().core.setString("threadUrl", threadUrl);
            throw e;
        }
        return null;
    }

    @Override
    protected void onPostExecute(ThreadItem t) {
        // AsyncTask runs this on the main thread, so listener callbacks may touch the UI.
        deliverResult(t);
    }

    private ThreadItem postReply(Map<String, String> form) throws IOException {
        String replyUrl = AppConfig.INSTANCE.getBaseUrl() + "newreply.php";
        // Cookies are read from the WebView cookie store for the base URL, so the post carries the
        // cookies stored for the site.
        Map<String, String> cookies = CookieParser.parseCookies(CookieManager.getInstance().getCookie(AppConfig.INSTANCE.getBaseUrl()));
        Document doc = Jsoup.connect(replyUrl).timeout(10*1000).cookies(cookies).data(form).post();
        ThreadItem t = new ForumThreadParser().parseThread(doc);
        // When the returned page is not the last one, the posts are loaded again through PostPages
        // from the parsed posts and anchor index.
        if (PostPages.isLastPage(t)) {
            return t;
        } else {
            return PostPages.loadPost(threadUrl, t.posts, t.anchorIndex);
        }
    }

    private Map<String, String> fetchReplyForm() throws IOException {
        String quoteReplyUrl = AppConfig.INSTANCE.getBaseUrl() + "newreply.php?do=newreply&p=" + threadId;
        Map<String, String> cookies = CookieParser.parseCookies(CookieManager.getInstance().getCookie(AppConfig.INSTANCE.getBaseUrl()));
        // Quoted post ids go into the multiquote cookie; the parsed form's quotes map is later
        // looked up by these same ids.
        String multiQuoteIds = buildMultiquoteIds();
        if (!TextUtils.isEmpty(multiQuoteIds)) {
            cookies.put("vbulletin_multiquote", multiQuoteIds);
        }
        Document doc = Jsoup.connect(quoteReplyUrl).timeout(10 * 1000)
                .header("Accept-Encoding","gzip, deflate")
                .userAgent("Mozilla/5.0 (Linux; Android 4.2.1; en-us; Nexus 4 Build/JOP40D) AppleWebKit/535.19 (KHTML, like Gecko) Chrome/18.0.1025.166 Mobile Safari/535.19")
                .cookies(cookies).get();
        ReplyForm replyForm = new ReplyFormParser().parseReplyForm(doc);
        // Null fields mean the form could not be parsed; throwing IOException sends the task down
        // the null-result path.
        if (replyForm.fields == null) {
            throw new IOException("Error getting reply form");
        }
        buildMessage(replyForm);
        return replyForm.fields;
    }

    private String buildMultiquoteIds() {
        List<String> ids = new ArrayList<>();
        for (ReplyQuoteSpan span : editable.getQuoteSpans()) {
            ids.add(String.valueOf(span.getPostId()));
        }
        // Ids are joined with "%2C", the URL-encoded comma; posts 11 and 42 give "11%2C42", and no
        // quotes give an empty string, so no cookie is added.
        return TextUtils.join("%2C", ids);
    }

    private void buildMessage(ReplyForm replyForm) {
        // Quotes are replaced before images; spans may come in any position order.
        StringBuilder t = new StringBuilder(editable.getText());
        applyQuoteReplacements(t, replyForm.quotes);
        applyImageReplacements(t);
        // Trimming happens before the signature is appended, so whitespace at the ends of the
        // draft is dropped but the signature is kept as given.
        String msg = t.toString().trim() + signature;
        msg = CookieParser.encodeText(msg);

        replyForm.fields.put("message", msg);
    }

    private void applyQuoteReplacements(StringBuilder t, Map<String, String> quotes) {
        for (ReplyQuoteSpan span : editable.getQuoteSpans()) {
            // A span with no quote text keeps its original characters and records no shift.
            String quote = quotes.get(String.valueOf(span.getPostId()));
            if (!TextUtils.isEmpty(quote)) {
                int offset = offsetBefore(span.getStart());
                // Span positions are offsets in the untouched draft, so the shifts of earlier
                // replacements are added. A quote span at 3 to 4 replaced by 10 characters records
                // shift 9 at key 3. A later image span at 8 to 9 is then replaced at 17 to 18.
                t.replace(offset+span.getStart(), offset+span.getEnd(), quote);
                shifts.put(span.getStart(), quote.length() - 1);
            }
        }
    }

    private void applyImageReplacements(StringBuilder t) {
        for (ImgUploadSpan span : editable.getImgSpans()) {
            String r = span.getMarkup();
            int offset = offsetBefore(span.getStart());
            t.replace(offset+span.getStart(), offset+span.getEnd(), r);
            shifts.put(span.getStart(), r.length() - 1);
        }
    }

    /** The shift of the replacements made before position pos. */
    private int offsetBefore(int pos) {
        int offset = 0;
        // headMap excludes its key, so a replacement starting exactly at pos is not counted.
        for (int shift : shifts.headMap(pos).values()) {
            offset += shift;
        }
        return offset;
    }

    protected void deliverResult(ThreadItem t) {
        // A null result returns the draft through onNoResult so the caller can put it back;
        // otherwise the parsed thread goes to onReplyPosted.
        if (t != null) {
            listener.onReplyPosted(t);
        } else {
            listener.onNoResult(editable);
        }
    }

    public interface ReplyListener {
        void onNoResult(EditableParcelable editable);
        void onReplyPosted(ThreadItem threadItem);
    }
}
