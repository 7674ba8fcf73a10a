/*
 * Binds a cursor row's image-path column into an ImageView by loading that file with Picasso,
 * scaled to fit and center-cropped; every other column is left to the adapter's own binding.
 */
package com.privevex.hwzreader.binder;

import android.database.Cursor;
import android.provider.MediaStore;
import android.support.v4.widget.SimpleCursorAdapter;
import android.view.View;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

import java.io.File;

public class ThumbnailViewBinder implements SimpleCursorAdapter.ViewBinder {

    @Override
    public boolean setViewValue(View view, Cursor cursor, int columnIndex) {
        int imagePathIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
        if (columnIndex == imagePathIndex) {
            // Load the image file into the image view.
            File imageFile = new File(cursor.getString(imagePathIndex));
            Picasso.get().load(imageFile).fit().centerCrop().into((ImageView) view);
            return true;
        }
        // Returning false lets SimpleCursorAdapter bind this column itself.
        return false;
    }
}
