package com.privevex.hwzreader.post.image;

import android.content.Context;

import com.a.a.a.f;
import com.a.a.l;
import com.a.a.m;

/**
 * Process-wide queue built once on the first getInstance call. Synchronized so two first calls
 * cannot start two queues.
 */
public class RequestQueueManager {

	private m requestQueue;
	private static RequestQueueManager instance;

	public static synchronized RequestQueueManager getInstance(Context context) {
		if (instance == null) {
			instance = new RequestQueueManager(context);
		}
		return instance;
	}

	private RequestQueueManager(Context context) {
		// Instantiate the cache
		com.a.a.a.c_2 cache = new com.a.a.a.c_2(context.getCacheDir(), 100*1024*1024); // 100MB cap

		// Set up the network.
		com.a.a.a.a_2 network = new com.a.a.a.a_2(new f());

		// Instantiate the RequestQueue with the cache and network. Start the queue.
		requestQueue = new m(cache, network);
		requestQueue.a();
	}

	public void addRequest(l<?> request) {
		requestQueue.a(request);
	}

	public void cancelAllByTag(Object tag) {
		requestQueue.a(tag);
	}

	public void cancelAll() {
		// A filter that returns true matches every queued request.
		requestQueue.a(new m.a_2() {
			@Override
			public boolean a(l<?> request) {
				return true;
			}
		});
	}
}
