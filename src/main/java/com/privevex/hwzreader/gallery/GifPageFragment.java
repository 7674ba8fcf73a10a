/*
 * A gallery page that shows one animated image from a URL passed in its arguments, and lets the
 * user save or share it once it has loaded. onCreate must run first, because it builds the
 * Preference whose src both the view and the download request read. onStart builds a GifRequest
 * for that URL with the gif view and adds it to the shared request queue. Saving and sharing both
 * write the image to a timestamped file in the public Pictures folder, ask the media scanner to
 * index it, and send an analytics event labelled with the URL.
 */
package com.privevex.hwzreader.gallery;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.ShareCompat;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.android.volley.Request;
import com.crashlytics.android.Crashlytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.privevex.hwzreader.MainApplication;
import com.privevex.hwzreader.R;
import com.privevex.hwzreader.parser.a.Preference;
import com.privevex.hwzreader.post.image.GifRequest;
import com.privevex.hwzreader.post.image.PostGifView;
import com.privevex.hwzreader.post.image.RequestQueueManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class GifPageFragment extends Fragment {

    /**
     * Only src is filled in; the same object is handed to the view and to the request.
     */
    private Preference imageSource;
    private PostGifView gifView;
    private GifRequest gifLoader;

    private Tracker tracker;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this the fragment is not called back for the save and share menu items.
        setHasOptionsMenu(true);
        loadArguments();
    }

    private void loadArguments() {
        imageSource = new Preference();
        // The key must match the one ImagePagerAdapter puts into the arguments bundle.
        imageSource.src = getArguments().getString("EXTRA_IMG_SRC");
        tracker = ((MainApplication) getActivity().getApplication()).getTracker();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        gifView = new PostGifView(getActivity(), imageSource, null);
        return gifView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // A new request is built on every onStart, so returning to the page downloads again and
        // gifLoader always points at the latest request, whose bytes writeGifFile reads.
        gifLoader = new GifRequest(Request.Method.GET, imageSource.src, gifView, gifView);
        RequestQueueManager.getInstance(getActivity())
                .addRequest(gifLoader);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Until the view reports loaded, both items only show a toast and fall through to the
        // default handling, so no empty file is written.
        if (!gifView.isLoaded()) {
            Toast.makeText(getActivity(), R.string.gallery_image_not_ready, Toast.LENGTH_SHORT).show();
            return super.onOptionsItemSelected(item);
        }
        switch (item.getItemId()) {
            case R.id.action_save:
                saveImage();
                return true;
            case R.id.action_share:
                shareImage();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    private void shareImage() {
        try {
            // The file is written and scanned before the chooser starts, so it already exists when
            // the receiving app opens the stream.
            File gif = writeGifFile();
            scanMedia(gif);
            Intent intent = ShareCompat.IntentBuilder.from(getActivity())
                    .setType("image/*")
                    .setStream(Uri.fromFile(gif))
                    .setSubject("Share Image")
                    .createChooserIntent();
            startActivity(intent);
            tracker.send(new HitBuilders.EventBuilder()
                    .setCategory("Gallery")
                    .setAction("Share")
                    .setLabel(imageSource.src)
                    .build());
        } catch (IOException e) {
            // A write failure shows a toast and is logged, and no analytics event is sent.
            Toast.makeText(getActivity(), R.string.gallery_image_save_fail, Toast.LENGTH_SHORT).show();
            Crashlytics.getInstance().core.logException(e);
        }
    }

    private void saveImage() {
        try {
            File gif = writeGifFile();
            scanMedia(gif);
            Toast.makeText(getActivity(), R.string.gallery_image_saved, Toast.LENGTH_SHORT).show();
            tracker.send(new HitBuilders.EventBuilder()
                    .setCategory("Gallery")
                    .setAction("Save")
                    .setLabel(imageSource.src)
                    .build());
        } catch (IOException e) {
            Toast.makeText(getActivity(), R.string.gallery_image_save_fail, Toast.LENGTH_SHORT).show();
            Crashlytics.getInstance().core.logException(e);
        }
    }

    private File writeGifFile() throws IOException {
        FileOutputStream fos = null;
        try {
            File directory = new File(Environment.getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_PICTURES), getString(R.string.app_name));
            // The result of mkdirs is not checked; if the folder cannot be made, opening the
            // stream below throws and the caller reports the failure.
            if (!directory.exists()) {
                directory.mkdirs();
            }
            // The name is eight date digits, an underscore and six time digits; two saves in the
            // same second get the same name, and the second write replaces the first.
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.ENGLISH);
            // A loaded bitmap is written as JPEG, so its file is named .jpg.
            File gif = new File(directory, dateFormat.format(new Date())
                    + (gifView.isBitmapLoaded() ? ".jpg" : ".gif"));
            fos = new FileOutputStream(gif);
            if (gifView.isBitmapLoaded()) {
                gifView.getBitmap().compress(Bitmap.CompressFormat.JPEG, 100, fos);
            } else {
                // With no bitmap, the raw downloaded bytes are written unchanged, which keeps the
                // animation.
                fos.write(gifLoader.getBytes());
            }
            return gif;
        } finally {
            // An error on close is swallowed, so the file is still returned to the caller.
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {}
            }
        }
    }

    private void scanMedia(File file) {
        Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        Uri contentUri = Uri.fromFile(file);
        scanIntent.setData(contentUri);
        // The broadcast lets gallery apps find the new file without a full rescan.
        getActivity().sendBroadcast(scanIntent);
    }
}
