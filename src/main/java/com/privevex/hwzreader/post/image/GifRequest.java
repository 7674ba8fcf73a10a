/*
 * A Volley request that decodes the response body into a GifDrawable on Volley's parsing step and
 * keeps the raw bytes. A decode failure becomes a ParseError wrapping the IOException, so error
 * listeners can inspect the cause through getCause. A successful drawable goes to the listener
 * through deliverGif.
 */
package com.privevex.hwzreader.post.image;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.IOException;

import pl.droidsonroids.gif.GifDrawable;

public class GifRequest extends Request<GifDrawable> {

	private Response.Listener<GifDrawable> callback;
	private byte[] bytes;

	public GifRequest(int method, String url, Response.Listener<GifDrawable> callback, Response.ErrorListener errorListener) {
		super(method, url, errorListener);
		this.callback = callback;
	}

	@Override
	protected void deliverResponse(GifDrawable result) {
		deliverGif(result);
	}

	@Override
	protected Response<GifDrawable> parseNetworkResponse(NetworkResponse response) {
		try {
			GifDrawable drawable = new GifDrawable(response.data);
			// The bytes are stored only after a successful decode, so getBytes stays null when
			// decoding failed.
			bytes = response.data;
			return Response.success(drawable,
					HttpHeaderParser.parseCacheHeaders(response));
		} catch (IOException e) {
			// Wrapping the exception keeps it as the error's cause; PostGifView checks that cause
			// for GifIOException.
			return Response.error(new ParseError(e));
		}
	}

	protected void deliverGif(GifDrawable response) {
		this.callback.onResponse(response);
	}

	public byte[] getBytes() {
		return bytes;
	}
}
