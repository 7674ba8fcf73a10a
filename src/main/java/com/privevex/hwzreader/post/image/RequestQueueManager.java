/*
 * Holds one started Volley RequestQueue for the process, backed by a disk cache in the app's cache
 * directory and a HurlStack network. Callers get the single instance through getInstance, add
 * requests, and cancel them by tag or all at once.
 */
package com.privevex.hwzreader.post.image;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;

public class RequestQueueManager {

	private RequestQueue requestQueue;
	private static RequestQueueManager instance;

	/**
	 * Synchronized so concurrent first calls create only one instance; the context is used only on
	 * that first call, and later contexts are ignored.
	 */
	public static synchronized RequestQueueManager getInstance(Context context) {
		if (instance == null) {
			instance = new RequestQueueManager(context);
		}
		return instance;
	}

	private RequestQueueManager(Context context) {
		// Instantiate the cache
		DiskBasedCache cache = new DiskBasedCache(context.getCacheDir(), 100*1024*1024); // 100MB cap

		// Set up the network.
		BasicNetwork network = new BasicNetwork(new HurlStack());

		// Instantiate the RequestQueue with the cache and network. Start the queue.
		requestQueue = new RequestQueue(cache, network);
		// Starting the queue launches its dispatchers; requests added to an unstarted queue would
		// never run.
		requestQueue.start();
	}

	public void addRequest(Request<?> request) {
		requestQueue.add(request);
	}

	public void cancelAllByTag(Object tag) {
		requestQueue.cancelAll(tag);
	}

	public void cancelAll() {
		requestQueue.cancelAll(new RequestQueue.RequestFilter() {
			@Override
			public boolean apply(Request<?> request) {
				// A filter that accepts every request cancels all queued and in-flight requests,
				// whatever their tag.
				return true;
			}
		});
	}
}
