/*
 * Posts an edited message to the forum's editpost.php endpoint on a background thread and returns
 * the parsed thread to an EditCallback on the main thread. doInBackground first writes the
 * "message" field into the form map, swapping image-upload spans for their markup. It then posts
 * with the WebView's cookies, parses the response, and reloads posts through PostPages when the
 * response is not the last page. A null result, from an IOException or an empty post list, becomes
 * onFailure; any other exception is tagged for Crashlytics and rethrown.
 */
package com.privevex.hwzreader.post.edit;

import android.os.AsyncTask;
import android.text.Editable;
import android.webkit.CookieManager;

import com.crashlytics.android.Crashlytics;
import com.privevex.hwzreader.AppConfig;
import com.privevex.hwzreader.parser.a.ThreadItem;
import com.privevex.hwzreader.parser.b.ForumThreadParser;
import com.privevex.hwzreader.utils.CookieParser;
import com.privevex.hwzreader.utils.PostPages;
import com.privevex.hwzreader.utils.span.ImgUploadSpan;

import java.io.IOException;
import java.util.Map;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

public class SubmitEditedPostTask extends AsyncTask<Void, Void, ThreadItem> {

	private EditCallback callback;
	private String threadUrl;
	/**
	 * The caller's map is held by reference, and buildMessage adds a "message" entry to it, so the
	 * caller sees that entry after the task runs.
	 */
	private Map<String, String> formData;
	private Editable editable;

	public SubmitEditedPostTask(EditCallback callback, String threadUrl, Map<String, String> formData, Editable editable) {
		this.callback = callback;
		this.threadUrl = threadUrl;
		this.formData = formData;
		this.editable = editable;
	}

	@Override
	protected ThreadItem doInBackground(Void... notUse) {
		try {
			String url = AppConfig.INSTANCE.getBaseUrl() + "editpost.php";
			String cookies = CookieManager.getInstance().getCookie(AppConfig.INSTANCE.getBaseUrl());
			Map<String, String> headers = CookieParser.parseCookies(cookies);
			// Must run before the request is built so that the "message" entry is part of the
			// posted data.
			buildMessage();
			Document doc = Jsoup.connect(url)
					.timeout(10 * 1000)
					.cookies(headers)
					.data(formData)
					.post();
			ThreadItem item = new ForumThreadParser().parseThread(doc);
			if (!PostPages.isLastPage(item)) {
				// The reloaded item replaces the parsed one, so the emptiness check below applies
				// to the reloaded posts.
				item = PostPages.loadPost(threadUrl, item.posts, item.anchorIndex);
			}
			if (!item.posts.isEmpty()) {
				return item;
			}
		} catch (IOException ignore) {
		} catch (Exception e) {
			Crashlytics.getInstance().core.setString("threadUrl", threadUrl);
			Crashlytics.getInstance().core.setString("editData", formData.toString());
			// The thread URL and form data are attached to the crash report before the exception
			// propagates out of the background thread.
			throw e;
		}
		// Reached when an IOException was swallowed or the final item had no posts; deliverResult
		// then reports failure.
		return null;
	}

	private void buildMessage() {
		StringBuilder builder = new StringBuilder(editable.toString());
		appendImageCodes(builder);
		// Trimming happens after image markup is inserted, so leading or trailing whitespace
		// around the whole message is dropped before encoding.
		String message = CookieParser.encodeText(builder.toString().trim());
		formData.put("message", message);
	}

	private void appendImageCodes(StringBuilder builder) {
		// Tracks how far later span positions shift after each replacement
		int offset = 0;
		// Span positions come from the unmodified Editable, but the builder grows with each
		// replacement, so each start and end is shifted by the accumulated offset.
		ImgUploadSpan[] spans = editable.getSpans(0, editable.length(), ImgUploadSpan.class);
		for (ImgUploadSpan span : spans) {
			String imgCode = span.getMarkup();
			builder.replace(
					editable.getSpanStart(span) + offset,
					editable.getSpanEnd(span) + offset,
					imgCode);
			// The offset grows by the markup length minus one, which counts the replaced span as
			// one character. For example, 12-character markup replacing the span 5..6 shifts every
			// later span by 11.
			offset += imgCode.length() - 1;
		}
	}

	/**
	 * Runs on the main thread through onPostExecute; any non-null item counts as success.
	 */
	protected void deliverResult(ThreadItem item) {
		if (item != null) {
			callback.onSuccess(item);
		} else {
			callback.onFailure();
		}
	}

	@Override
	protected void onPostExecute(ThreadItem threadItem) {
		deliverResult(threadItem);
	}

	public interface EditCallback {
		void onSuccess(ThreadItem result);

		void onFailure();
	}
}
