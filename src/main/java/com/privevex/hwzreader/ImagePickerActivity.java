/*
 * Lets the user pick images from one media-store bucket and returns their file paths to the caller
 * as an activity result. A cursor loader queries the bucket's images newest first, and each row
 * becomes an Image handed to the grid adapter. A plain tap returns that one image; when more than
 * one may be chosen, a long press opens an action mode in which taps toggle selection up to the
 * limit and the OK action returns every selected path. Both routes go through a confirmation
 * dialog unless the caller turned it off. The actionMode field tells the click handler which of
 * the two modes is active.
 */
package com.privevex.hwzreader;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.LoaderManager;
import android.support.v4.app.NavUtils;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.view.ActionMode;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import com.privevex.hwzreader.entity.Image;
import com.privevex.hwzreader.picker.ImagePickerAdapter;

import java.util.ArrayList;
import java.util.List;

public class ImagePickerActivity extends AppCompatActivity implements LoaderManager.LoaderCallbacks<Cursor>,
        AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, ActionMode.Callback {

    /**
     * Only loader id this activity creates or handles; other ids are ignored.
     */
    private static final int LOADER_ID_GALLERY = 1;

    /**
     * Defaults to 0; any value of 1 or less disables long-press multi-select and the subtitle.
     */
    private int maxMultiSelect;
    /**
     * Bucket to list; bound as a query argument in onCreateLoader.
     */
    private long bucketId;
    /**
     * When true, a pick returns immediately with no dialog.
     */
    private boolean noConfirm;

    private ImagePickerAdapter adapter;
    /**
     * Non-null only while multi-select is active; onDestroyActionMode sets it back to null.
     */
    private ActionMode actionMode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.image_picker_activity);

        readIntentExtras();
        setupToolbar();
        setupGrid();
    }

    private void readIntentExtras() {
        bucketId = getIntent().getLongExtra("EXTRA_BUCKET_ID", 0L);
        maxMultiSelect = getIntent().getIntExtra("EXTRA_MAX_MULTI_SELECT", 0);
        noConfirm = getIntent().getBooleanExtra("EXTRA_NO_CONFIRM", false);
    }

    private void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(getIntent().getStringExtra("EXTRA_BUCKET_DISPLAY_NAME"));
        // Same threshold as onItemLongClick, so the hint appears only when multi-select can start.
        if (maxMultiSelect > 1) {
            toolbar.setSubtitle(R.string.image_picker_subtitle);
        }
        setSupportActionBar(toolbar);
    }

    private void setupGrid() {
        GridView gridView = (GridView) findViewById(R.id.gridview);
        adapter = new ImagePickerAdapter(maxMultiSelect);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(this);
        gridView.setOnItemLongClickListener(this);
        // Started after the adapter exists, because a cached result can reach onLoadFinished and
        // populateImages right away.
        getSupportLoaderManager().initLoader(LOADER_ID_GALLERY, null, this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                NavUtils.navigateUpFromSameTask(this);
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        switch (id) {
            case LOADER_ID_GALLERY:
                Uri mediaStoreUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                String[] projection = new String[]{
                        MediaStore.Images.ImageColumns._ID,
                        MediaStore.Images.ImageColumns.DATA
                };
                // The bucket id is passed as a "?" argument, not written into the SQL text.
                String selection = MediaStore.Images.ImageColumns.BUCKET_ID + " = ?";
                String[] selectionArgs = new String[]{String.valueOf(bucketId)};
                String sortOrder = MediaStore.Images.ImageColumns.DATE_TAKEN + " DESC";
                return new CursorLoader(this, mediaStoreUri, projection, selection, selectionArgs, sortOrder);
            default:
                // Unknown ids get no loader.
                return null;
        }
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        handleCursor(loader, data);
    }

    /**
     * Routes a finished cursor by loader id; only the gallery loader fills the grid.
     */
    public void handleCursor(Loader<Cursor> loader, Cursor data) {
        switch (loader.getId()) {
            case LOADER_ID_GALLERY:
                populateImages(data);
                break;
        }
    }

    private void populateImages(Cursor cursor) {
        List<Image> images = new ArrayList<>();
        // The loader hands the same cursor again after a recreate, so reading starts before the
        // first row; an empty cursor gives an empty list.
        cursor.moveToPosition(-1);
        while (cursor.moveToNext()) {
            long id = cursor.getLong(cursor.getColumnIndex(MediaStore.Images.ImageColumns._ID));
            String data = cursor.getString(cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA));
            Image image = new Image(id, data);
            images.add(image);
        }
        // Replaces the adapter's whole list, not appending to it.
        adapter.setImages(images);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        switch (loader.getId()) {
            case LOADER_ID_GALLERY:
                // The old cursor is about to be closed, so the grid is emptied rather than kept
                // pointing at stale rows.
                adapter.setImages(new ArrayList<Image>());
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (actionMode != null) {
            // A false return is treated as the limit being reached and shown as a toast naming
            // maxMultiSelect.
            if (adapter.toggleSelection(position)) {
                int selectedCount = adapter.getSelectedCount();
                if (selectedCount > 0) {
                    actionMode.setTitle(selectedCount + " selected");
                } else {
                    // Deselecting the last item ends the mode; onDestroyActionMode then resets
                    // state.
                    actionMode.finish();
                }
            } else {
                Toast.makeText(this, getString(R.string.image_picker_error, maxMultiSelect), Toast.LENGTH_SHORT).show();
            }
        } else {
            // Outside multi-select, the tapped image's path alone is returned.
            confirmSelection(adapter.getImage(position).getData());
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        if (actionMode == null && maxMultiSelect > 1) {
            // actionMode is set before calling onItemClick, so the long-pressed item takes the
            // toggle branch and becomes the first selection, titled "1 selected".
            actionMode = startSupportActionMode(this);
            onItemClick(parent, view, position, id);
            // Consumes the long press so no ordinary click follows it.
            return true;
        }
        return false;
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        mode.getMenuInflater().inflate(R.menu.image_picker_cab, menu);
        return true;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        // Menu needs no changes after creation.
        return false;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_ok:
                confirmSelection(adapter.getSelectedPaths());
                return true;
        }
        return false;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        // Runs both when the user closes the mode and after finish() on zero selections, so
        // selections never survive into single-pick mode.
        actionMode = null;
        adapter.clearSelection();
    }

    /**
     * Takes one path from a tap or many from the action mode; final so the dialog listener can use
     * it later.
     */
    private void confirmSelection(final String... paths) {
        if (!noConfirm) {
            new AlertDialog.Builder(this)
                    .setTitle(R.string.image_picker_dialog_title)
                    .setMessage(R.string.image_picker_dialog_message)
                    .setNegativeButton(R.string.cancel, null)
                    .setPositiveButton(R.string.image_picker_dialog_positive, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            returnSelectedPaths(paths);
                        }
                    })
                    .show();
        } else {
            returnSelectedPaths(paths);
        }
    }

    private void returnSelectedPaths(String... paths) {
        Intent intent = new Intent();
        // Paths go back as a String array extra, then the activity closes.
        intent.putExtra("EXTRA_RESULT_IMAGE_FILE_PATHS", paths);
        setResult(RESULT_OK, intent);
        finish();
    }

}
