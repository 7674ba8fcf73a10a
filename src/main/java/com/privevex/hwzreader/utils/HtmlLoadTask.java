/*
 * Fetches one HTML page off the main thread with jsoup, turns it into a result through a
 * PageParser, and reports to a callback on the UI thread. The constructors layer the options:
 * desktop or mobile user agent, whether the WebView cookies for the base URL are sent, and the
 * HTTP method and form fields. A null result, from a network error or from the parser, goes to
 * onFailure. Other exceptions record the URL in Crashlytics and are rethrown.
 */
package com.privevex.hwzreader.utils;

import android.os.AsyncTask;
import android.util.Log;
import android.webkit.CookieManager;

import com.crashlytics.android.Crashlytics;
import com.privevex.hwzreader.AppConfig;
import com.privevex.hwzreader.parser.b.PageParser;

import java.io.IOException;
import java.util.Map;

import org.jsoup.Connection;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

public class HtmlLoadTask<T> extends AsyncTask<String, Void, T> {
    private static final String TAG = HtmlLoadTask.class.getName();

    public static interface LoadCallback<T> {
        public void onSuccess(T result);

        public void onFailure();
    }

    private LoadCallback<T> callback;
    private PageParser<T> parser;
    private boolean mobile;
    private boolean withCookies;
    private Map<String, String> formData;
    /**
     * GET unless the six-argument constructor sets another method.
     */
    private Connection.Method method = Connection.Method.GET;

    public HtmlLoadTask(LoadCallback<T> callback, PageParser<T> parser) {
        this.callback = callback;
        this.parser = parser;
    }

    public HtmlLoadTask(LoadCallback<T> callback, PageParser<T> parser, boolean mobile, boolean withCookies) {
        this(callback, parser);
        this.mobile = mobile;
        this.withCookies = withCookies;
    }

    public HtmlLoadTask(LoadCallback<T> callback, PageParser<T> parser, boolean mobile, boolean withCookies, Connection.Method method, Map<String, String> formData) {
        this(callback, parser, mobile, withCookies);
        this.method = method;
        this.formData = formData;
    }

    @Override
    protected T doInBackground(String... urls) {
        return load(urls);
    }

    @Override
    protected void onPostExecute(T result) {
        // Runs on the UI thread after doInBackground; a parser that returns null also counts as
        // failure.
        if (result != null) {
            callback.onSuccess(result);
        } else {
            callback.onFailure();
        }
    }

    /**
     * Only the first URL is used, and the connection times out after 10000 ms.
     */
    protected T load(String... urls) {
        try {
            Log.d(TAG, "Loading " + urls[0]);
            Connection connection = Jsoup.connect(urls[0]).timeout(10000)
                    .header("Accept-Encoding", "gzip, deflate");
            if (mobile) {
                connection.userAgent("Mozilla/5.0 (Linux; Android 4.2.1; en-us; Nexus 4 Build/JOP40D) AppleWebKit/535.19 (KHTML, like Gecko) Chrome/18.0.1025.166 Mobile Safari/535.19");
            } else {
                connection.userAgent("Mozilla/5.0 (Macintosh; Intel Mac OS X 10_9_4) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/37.0.2062.94 Safari/537.36");
            }

            // The cookie string from the WebView cookie store is parsed into a name-value map, so
            // the request carries the same cookies as the WebView.
            if (withCookies) {
                String cookieString = CookieManager.getInstance().getCookie(AppConfig.INSTANCE.getBaseUrl());
                Map<String, String> cookies = CookieParser.parseCookies(cookieString);
                connection.cookies(cookies);
            }

            if (formData != null) {
                connection.data(formData);
            }

            connection.method(method);


            Document document = connection.execute().parse();
            return parser.parse(document);
        } catch (IOException e) {
            // Network and HTTP errors end as null, which onPostExecute turns into onFailure.
            return null;
        } catch (Exception e) {
          // The URL is attached to the crash report before the exception propagates out of the
          // background task.
          Crashlytics.getInstance().core.setString("url", urls[0]);
          throw e;
        }
    }
}
