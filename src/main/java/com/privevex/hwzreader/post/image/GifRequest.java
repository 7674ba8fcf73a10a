package com.privevex.hwzreader.post.image;

import com.a.a.i;
import com.a.a.k;
import com.a.a.l;
import com.a.a.n;

import java.io.IOException;

import pl.droidsonroids.gif.GifDrawable;

/**
 * Decodes the whole response body as a GIF. A decode IOException becomes an error result instead
 * of a thrown exception.
 */
public class GifRequest extends l {

	private n.b_2<GifDrawable> callback;
	private byte[] bytes;

	public GifRequest(int method, String url, n.b_2<GifDrawable> callback, n.a_2 errorListener) {
		super(method, url, errorListener);
		this.callback = callback;
	}

	@Override
	protected void b(Object result) {
		deliverGif((GifDrawable) result);
	}

	@Override
	protected n<GifDrawable> a(i response) {
		try {
			GifDrawable drawable = new GifDrawable(response.b);
			// Set only after a successful decode. getBytes returns null before that or after a
			// failure.
			bytes = response.b;
			return n.a(drawable,
					com.a.a.a.d_2.a(response));
		} catch (IOException e) {
			return n.a(new k(e));
		}
	}

	protected void deliverGif(GifDrawable response) {
		this.callback.a(response);
	}

	public byte[] getBytes() {
		return bytes;
	}
}
