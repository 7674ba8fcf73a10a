/*
 * A frame that shows a centred progress bar and placeholder label while a GIF loads, then shows
 * the result. It serves as both the Volley listener and a Picasso Target. onResponse shows the
 * GIF. When the body is not a GIF, onErrorResponse reloads the source as a still image through
 * Picasso; otherwise it shows an error image. Picasso failures route back to onErrorResponse with
 * a cause-less error. After either kind of load succeeds, a click opens GalleryActivity.
 */
package com.privevex.hwzreader.post.image;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.privevex.hwzreader.AppConfig;
import com.privevex.hwzreader.GalleryActivity;
import com.privevex.hwzreader.R;
import com.privevex.hwzreader.parser.a.Preference;
import com.privevex.hwzreader.utils.CookieParser;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.util.ArrayList;
import java.util.List;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifIOException;
import pl.droidsonroids.gif.GifImageView;

public class PostGifView extends FrameLayout
		implements View.OnClickListener, Response.ErrorListener, Response.Listener<GifDrawable>, Target {

	private Preference item;
	private List<String> imageUrls;

	private ProgressBar progressBar;
	private TextView placeholderText;
	private GifImageView gifView;

	/**
	 * Set by both the GIF and the bitmap path.
	 */
	private boolean loaded;
	/**
	 * Set only on the Picasso path; getBitmap's BitmapDrawable cast holds only when this is true.
	 */
	private boolean bitmapLoaded;

	public PostGifView(Context context, Preference item, List<String> imageUrls) {
		super(context);
		this.imageUrls = imageUrls;
		this.item = item;

		setLayoutParams(new LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));

		// The same centred, wrap-content params object is given to both the progress bar and the
		// placeholder, so they overlap in the middle of the frame.
		FrameLayout.LayoutParams layoutParams =
				new FrameLayout.LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.WRAP_CONTENT);
		layoutParams.gravity = Gravity.CENTER;

		progressBar = new ProgressBar(
				context, null, android.R.attr.progressBarStyleLarge);
		progressBar.setLayoutParams(layoutParams);
		addView(progressBar);

		placeholderText = new TextView(context);
		placeholderText.setText(R.string.post_gif);
		placeholderText.setLayoutParams(layoutParams);
		placeholderText.setTypeface(null, Typeface.BOLD);
		placeholderText.setTextColor(getResources().getColor(R.color.hint));
		addView(placeholderText);

		gifView = new GifImageView(context);
		gifView.setAdjustViewBounds(true);
		// A smiley gets a fixed 16dp square, and the progress bar and placeholder are
		// hidden at once. Otherwise the image fills the width.
		if (item.smiley) {
			int px = CookieParser.dpToPx(context, 16.0F);
			gifView.setLayoutParams(
					new LayoutParams(px, px));
			progressBar.setVisibility(GONE);
			placeholderText.setVisibility(GONE);
		} else {
			layoutParams = new FrameLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			layoutParams.gravity = Gravity.CENTER;
			gifView.setLayoutParams(layoutParams);
		}
		addView(gifView);
	}

	public boolean isLoaded() {
		return loaded;
	}

	public boolean isBitmapLoaded() {
		return bitmapLoaded;
	}

	public Bitmap getBitmap() {
		// Call only when isBitmapLoaded is true; a GIF loaded through onResponse is a GifDrawable,
		// not a BitmapDrawable.
		return ((BitmapDrawable) gifView.getDrawable()).getBitmap();
	}

	@Override
	public void onResponse(GifDrawable drawable) {
		loaded = true;
		progressBar.setVisibility(GONE);
		placeholderText.setVisibility(GONE);
		gifView.setImageDrawable(drawable);
		enableGalleryClick();
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		// GifRequest wraps the decode IOException as the cause, so this branch catches bytes that
		// are not a decodable GIF.
		if (error.getCause() instanceof GifIOException) {
			// Not decodable as a GIF: load it as a still image instead
			Rect screenSize = AppConfig.INSTANCE.getScreenSize();
			Picasso.get()
					.load(item.src)
					.resize(screenSize.width(), screenSize.height())
					.centerInside()
					.into(PostGifView.this);
		} else {
			progressBar.setVisibility(GONE);
			placeholderText.setVisibility(GONE);
			FrameLayout.LayoutParams layoutParams =
					new FrameLayout.LayoutParams(
							ViewGroup.LayoutParams.WRAP_CONTENT,
							ViewGroup.LayoutParams.WRAP_CONTENT);
			layoutParams.gravity = Gravity.CENTER;
			// The error image is centred at its natural size instead of spanning the width.
			gifView.setLayoutParams(layoutParams);
			gifView.setImageResource(R.drawable.error_image_load);
		}
	}

	@Override
	public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
		loaded = true;
		bitmapLoaded = true;
		progressBar.setVisibility(GONE);
		placeholderText.setVisibility(GONE);
		gifView.setImageBitmap(bitmap);
		enableGalleryClick();
	}

	@Override
	public void onPrepareLoad(Drawable placeHolderDrawable) {}

	@Override
	public void onBitmapFailed(Exception e, Drawable errorDrawable) {
		// A new VolleyError has no cause, so onErrorResponse takes the error-image branch rather
		// than retrying with Picasso.
		onErrorResponse(new VolleyError());
	}

	/**
	 * Smilies and views without a URL list never open the gallery, and the click is only
	 * wired after a successful load.
	 */
	private void enableGalleryClick() {
		if (!item.smiley && imageUrls != null) {
			gifView.setOnClickListener(this);
		}
	}

	@Override
	public void onClick(View view) {
		Intent intent = new Intent(getContext(), GalleryActivity.class);
		// The list is copied into an ArrayList because putStringArrayListExtra accepts only that
		// type.
		intent.putStringArrayListExtra("EXTRA_IMG_SRC_LIST", new ArrayList<>(imageUrls));
		// item.index is the starting index into the URL list.
		intent.putExtra("EXTRA_POSITION", item.index);
		getContext().startActivity(intent);
	}
}
