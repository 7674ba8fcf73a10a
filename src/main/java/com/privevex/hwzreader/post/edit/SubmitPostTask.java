/*
 * Posts the given form data to the forum's editpost.php endpoint on a background thread and hands
 * the parsed thread to a SubmitCallback on the main thread. If the parsed response is not the last
 * page, the task fetches threadUrl directly and parses that page instead. A successful item has
 * its anchorIndex reset to 0. A swallowed IOException or an empty post list yields null and
 * onFailure; other exceptions are tagged for Crashlytics and rethrown.
 */
package com.privevex.hwzreader.post.edit;

import android.os.AsyncTask;
import android.webkit.CookieManager;

import com.crashlytics.android.Crashlytics;
import com.privevex.hwzreader.AppConfig;
import com.privevex.hwzreader.parser.a.ThreadItem;
import com.privevex.hwzreader.parser.b.ForumThreadParser;
import com.privevex.hwzreader.utils.CookieParser;
import com.privevex.hwzreader.utils.PostPages;

import java.io.IOException;
import java.util.Map;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

public class SubmitPostTask extends AsyncTask<Void, Void, ThreadItem> {

	private SubmitCallback callback;
	private String threadUrl;
	private Map<String, String> formData;

	public SubmitPostTask(SubmitCallback callback, String threadUrl, Map<String, String> formData) {
		this.callback = callback;
		this.threadUrl = threadUrl;
		this.formData = formData;
	}

	@Override
	protected ThreadItem doInBackground(Void... notUse) {
		try {
			String url = AppConfig.INSTANCE.getBaseUrl() + "editpost.php";
			String cookies = CookieManager.getInstance().getCookie(AppConfig.INSTANCE.getBaseUrl());
			Map<String, String> headers = CookieParser.parseCookies(cookies);
			Document doc = Jsoup.connect(url)
					.timeout(10 * 1000)
					.cookies(headers)
					.data(formData)
					.post();
			ThreadItem item = new ForumThreadParser().parseThread(doc);
			if (!PostPages.isLastPage(item)) {
				// Fall back to loading the thread page directly
				Document threadDoc = Jsoup.connect(threadUrl)
						.timeout(10 * 1000)
						.header("Accept-Encoding", "gzip, deflate")
						.get();
				// The directly loaded page replaces the response item, so only its posts decide
				// success.
				item = new ForumThreadParser().parseThread(threadDoc);
			}
			if (!item.posts.isEmpty()) {
				// The anchor is reset so the caller starts at the first post of the returned page.
				item.anchorIndex = 0;
				return item;
			}
		} catch (IOException ignore) {
		} catch (Exception e) {
			Crashlytics.getInstance().core.setString("threadUrl", threadUrl);
			// The form data is recorded under the key "deleteData" for the crash report.
			Crashlytics.getInstance().core.setString("deleteData", formData.toString());
			throw e;
		}
		// Null here means a swallowed IOException or no posts; deliverResult turns it into
		// onFailure.
		return null;
	}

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

	public interface SubmitCallback {
		void onSuccess(ThreadItem result);

		void onFailure();
	}
}
