/*
 * A Picasso Target frame that shows a centred progress bar until a bitmap arrives. With a URL
 * list, it uses a plain ImageView: a 16dp square for smilies, full width otherwise. It opens
 * GalleryActivity on click once loaded. With a null list, it uses a zoomable ImageViewTouch that
 * fits the screen and fills the parent, and it never wires a gallery click. A failed load hides
 * the progress bar and shows an error image.
 */
package com.privevex.hwzreader.post.image;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.privevex.hwzreader.GalleryActivity;
import com.privevex.hwzreader.R;
import com.privevex.hwzreader.parser.a.Preference;
import com.privevex.hwzreader.utils.CookieParser;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;
import it.sephiroth.android.library.imagezoom.ImageViewTouchBase;
import it.sephiroth.android.library.imagezoom.graphics.FastBitmapDrawable;

import java.util.ArrayList;
import java.util.List;

public class PostImageView extends FrameLayout implements View.OnClickListener, Target {

	private Preference item;
	private List<String> imageUrls;

	private ProgressBar progressBar;
	private ImageView imageView;

	private boolean loaded;

	public PostImageView(Context context, Preference item, List<String> imageUrls) {
		super(context);
		this.imageUrls = imageUrls;
		this.item = item;

		setLayoutParams(new LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));

		progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleLarge);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.CENTER;
		progressBar.setLayoutParams(params);
		addView(progressBar);

		// Whether imageUrls is null selects between the inline view and the zoomable full-screen
		// view.
		if (imageUrls != null) {
			imageView = new ImageView(context);
			// A smiley is a fixed 16dp square, and its progress bar is hidden immediately.
			if (item.smiley) {
				int px = CookieParser.dpToPx(context, 16.0F);
				imageView.setLayoutParams(
						new FrameLayout.LayoutParams(px, px));
				progressBar.setVisibility(GONE);
			} else {
				imageView.setLayoutParams(new LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.WRAP_CONTENT));
			}
		} else {
			// This local variable shadows the field so that ImageViewTouch-specific setters can be
			// called; it is stored into the field below.
			ImageViewTouch imageView = new ImageViewTouch(context, null);
			imageView.setDisplayType(ImageViewTouchBase.DisplayType.FIT_TO_SCREEN);
			imageView.setLayoutParams(new LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
			this.imageView = imageView;
		}
		addView(imageView);
	}

	public Bitmap getBitmap() {
		// The drawable type is read according to the view class: FastBitmapDrawable for the zoom
		// view, BitmapDrawable otherwise. Both casts need a loaded image, so check isLoaded first.
		if (imageView instanceof ImageViewTouch) {
			return ((FastBitmapDrawable) imageView.getDrawable()).getBitmap();
		} else {
			return ((BitmapDrawable) imageView.getDrawable()).getBitmap();
		}
	}

	public boolean isLoaded() {
		return loaded;
	}

	@Override
	public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
		loaded = true;
		progressBar.setVisibility(GONE);
		imageView.setImageBitmap(bitmap);
		// Smilies and the zoomable mode never open the gallery, and the click listener is only
		// attached after a successful load.
		if (!item.smiley && imageUrls != null) {
			imageView.setOnClickListener(this);
		}
	}

	@Override
	public void onPrepareLoad(Drawable placeHolderDrawable) {}

	@Override
	public void onBitmapFailed(Exception e, Drawable errorDrawable) {
		progressBar.setVisibility(GONE);
		// The error image spans the width, replacing any 16dp smiley size.
		imageView.setLayoutParams(new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		imageView.setImageResource(R.drawable.error_image_load);
	}

	@Override
	public void onClick(View view) {
		Intent intent = new Intent(getContext(), GalleryActivity.class);
		intent.putStringArrayListExtra("EXTRA_IMG_SRC_LIST", new ArrayList<>(imageUrls));
		// item.index is the position in the URL list at which the gallery starts.
		intent.putExtra("EXTRA_POSITION", item.index);
		getContext().startActivity(intent);
	}
}
