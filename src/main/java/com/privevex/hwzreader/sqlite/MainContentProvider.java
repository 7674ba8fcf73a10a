/*
 * Exposes the SQLite tables built by DatabaseHelper through content URIs under the provider
 * authority. Each request URI is matched to a UriType, which picks the table and, for item URIs
 * ending in a number, adds an _id filter to the caller's selection. All calls share one
 * DatabaseHelper instance, and after a write that changes rows, observers of the request URI are
 * told. applyBatch runs its operations in one transaction and sets a per-thread flag so the single
 * writes hold back their notifications, then notifies each touched table once after commit.
 * forumLink/join is read-only: it answers queries on forumLink rows joined to their forumGroup.
 */
package com.privevex.hwzreader.sqlite;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.OperationApplicationException;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public class MainContentProvider extends ContentProvider {

    /**
     * Match codes are UriType ordinals, starting at 0, so they never collide with NO_MATCH (-1)
     * and uriTypeOf can turn a code back into its enum by index.
     */
    private static final UriMatcher uriMatcher;

    static {
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        // The # wildcard matches only a numeric segment, so ids that reach appendIdSelection are
        // digits; forumLink/join is matched by its literal segment, not by forumLink/#.
        uriMatcher.addURI(ProviderContract.AUTHORITY, "read", UriType.READ.ordinal());
        uriMatcher.addURI(ProviderContract.AUTHORITY, "read/#", UriType.READ_ITEM.ordinal());
        uriMatcher.addURI(ProviderContract.AUTHORITY, "bookmark", UriType.BOOKMARK.ordinal());
        uriMatcher.addURI(ProviderContract.AUTHORITY, "bookmark/#", UriType.BOOKMARK_ITEM.ordinal());
        uriMatcher.addURI(ProviderContract.AUTHORITY, "forum", UriType.FORUM.ordinal());
        uriMatcher.addURI(ProviderContract.AUTHORITY, "forum/#", UriType.FORUM_ITEM.ordinal());
        uriMatcher.addURI(ProviderContract.AUTHORITY, "forumGroup", UriType.FORUM_GROUP.ordinal());
        uriMatcher.addURI(ProviderContract.AUTHORITY, "forumGroup/#", UriType.FORUM_GROUP_ITEM.ordinal());
        uriMatcher.addURI(ProviderContract.AUTHORITY, "forumLink", UriType.FORUM_LINK.ordinal());
        uriMatcher.addURI(ProviderContract.AUTHORITY, "forumLink/#", UriType.FORUM_LINK_ITEM.ordinal());
        uriMatcher.addURI(ProviderContract.AUTHORITY, "forumLink/join", UriType.FORUM_LINK_JOIN.ordinal());
    }

    private DatabaseHelper dbHelper;
    /**
     * Set only by applyBatch, for the calling thread, so calls on other threads keep notifying; it
     * stays null until first set, hence the null check in isInBatch.
     */
    private ThreadLocal<Boolean> inBatch;

    /**
     * Order doesn't affect matching, since codes are both registered and decoded by ordinal, but a
     * new value needs its own addURI line and switch cases.
     */
    private enum UriType {
        READ,
        READ_ITEM,
        BOOKMARK,
        BOOKMARK_ITEM,
        FORUM,
        FORUM_ITEM,
        FORUM_GROUP,
        FORUM_GROUP_ITEM,
        FORUM_LINK,
        FORUM_LINK_ITEM,
        FORUM_LINK_JOIN
    }

    @Override
    public boolean onCreate() {
        // Only fetches the helper; the database file is opened on the first getReadableDatabase or
        // getWritableDatabase call.
        dbHelper = DatabaseHelper.getInstance(getContext());
        inBatch = new ThreadLocal<>();
        return true;
    }

    private static String appendIdSelection(String selection, String id) {
        // Example: selection "forumId = ?" and id "7" give "forumId = ? AND _id = 7". The id is
        // inlined, so selectionArgs still line up with the caller's placeholders; a null or empty
        // selection gives just "_id = 7".
        String newSelection = "_id = " + id;
        if (!TextUtils.isEmpty(selection)) {
            newSelection = selection + " AND " + newSelection;
        }
        return newSelection;
    }

    /**
     * An unmatched URI is unsupported, as in each switch's default branch.
     */
    private static UriType uriTypeOf(Uri uri) {
        int match = uriMatcher.match(uri);
        if (match == UriMatcher.NO_MATCH) {
            throw new IllegalArgumentException("Unsupported URI: " + uri);
        }
        return UriType.values()[match];
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        UriType uriType = uriTypeOf(uri);
        String table;
        boolean joined = false;

        switch (uriType) {
            case READ:
                table = ProviderContract.ReadTable.TABLE_NAME;
                break;
            case READ_ITEM:
                table = ProviderContract.ReadTable.TABLE_NAME;
                selection = appendIdSelection(selection, uri.getLastPathSegment());
                break;
            case BOOKMARK:
                table = ProviderContract.BookmarkTable.TABLE_NAME;
                break;
            case BOOKMARK_ITEM:
                table = ProviderContract.BookmarkTable.TABLE_NAME;
                selection = appendIdSelection(selection, uri.getLastPathSegment());
                break;
            case FORUM:
                table = ProviderContract.ForumTable.TABLE_NAME;
                break;
            case FORUM_ITEM:
                table = ProviderContract.ForumTable.TABLE_NAME;
                selection = appendIdSelection(selection, uri.getLastPathSegment());
                break;
            case FORUM_GROUP:
                table = ProviderContract.ForumGroupTable.TABLE_NAME;
                break;
            case FORUM_GROUP_ITEM:
                table = ProviderContract.ForumGroupTable.TABLE_NAME;
                selection = appendIdSelection(selection, uri.getLastPathSegment());
                break;
            case FORUM_LINK:
                table = ProviderContract.ForumLinkTable.TABLE_NAME;
                break;
            case FORUM_LINK_ITEM:
                table = ProviderContract.ForumLinkTable.TABLE_NAME;
                selection = appendIdSelection(selection, uri.getLastPathSegment());
                break;
            case FORUM_LINK_JOIN:
                // Both tables have an _id column, so a projection, selection or sort order naming
                // _id on this URI needs a table prefix such as forumLink._id. The literal
                // forumGroupId must equal ForumLinkTable.COLUMN_FORUM_GROUP_ID.
                table = ProviderContract.ForumLinkTable.TABLE_NAME + " JOIN " +
                    ProviderContract.ForumGroupTable.TABLE_NAME + " ON " +
                    ProviderContract.ForumLinkTable.TABLE_NAME + ".forumGroupId = " +
                    ProviderContract.ForumGroupTable.TABLE_NAME + "._id";
                joined = true;
                break;
            default:
                throw new IllegalArgumentException("Unsupported URI: " + uri);
        }

        SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
        queryBuilder.setTables(table);
        Cursor cursor = queryBuilder.query(db, projection, selection, selectionArgs, null, null, sortOrder);
        // The join cursor watches the root content URI, and cursor observers also follow
        // descendant URIs, so a change notified on forumLink or forumGroup refreshes it; other
        // cursors watch the URI they were queried with.
        cursor.setNotificationUri(getContext().getContentResolver(), joined ? ProviderContract.contentUri : uri);
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // Only collection URIs are accepted here; item and join URIs reach the default branch and
        // throw.
        UriType uriType = uriTypeOf(uri);
        String table;

        switch (uriType) {
            case READ:
                table = ProviderContract.ReadTable.TABLE_NAME;
                break;
            case BOOKMARK:
                table = ProviderContract.BookmarkTable.TABLE_NAME;
                break;
            case FORUM:
                table = ProviderContract.ForumTable.TABLE_NAME;
                break;
            case FORUM_GROUP:
                table = ProviderContract.ForumGroupTable.TABLE_NAME;
                break;
            case FORUM_LINK:
                table = ProviderContract.ForumLinkTable.TABLE_NAME;
                break;
            default:
                throw new IllegalArgumentException("Unsupported URI: " + uri);
        }

        // With CONFLICT_REPLACE, values carrying an existing _id replace that row instead of
        // failing; for example inserting _id 1 into forum overwrites the seeded row.
        long rowId = db.insertWithOnConflict(table, null,
            values, SQLiteDatabase.CONFLICT_REPLACE);

        // -1 is how insertWithOnConflict reports failure; throwing here also aborts an enclosing
        // applyBatch, whose transaction then rolls back.
        if (rowId == -1) {
            throw new IllegalStateException("Unable to insert to " + uri);
        }

        // Example: the forumLink URI with rowId 42 gives forumLink/42, which this provider matches
        // as FORUM_LINK_ITEM.
        Uri insertUri = ContentUris.withAppendedId(uri, rowId);

        // Inside a batch the notification is left to applyBatch, which sends one per table after
        // commit.
        if (!isInBatch()) {
            getContext().getContentResolver().notifyChange(insertUri, null);
        }
        return insertUri;
    }

    private boolean isInBatch() {
        return inBatch.get() != null && inBatch.get();
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        UriType uriType = uriTypeOf(uri);
        String table;

        switch (uriType) {
            case READ:
                table = ProviderContract.ReadTable.TABLE_NAME;
                break;
            case READ_ITEM:
                table = ProviderContract.ReadTable.TABLE_NAME;
                selection = appendIdSelection(selection, uri.getLastPathSegment());
                break;
            case BOOKMARK:
                table = ProviderContract.BookmarkTable.TABLE_NAME;
                break;
            case BOOKMARK_ITEM:
                table = ProviderContract.BookmarkTable.TABLE_NAME;
                selection = appendIdSelection(selection, uri.getLastPathSegment());
                break;
            case FORUM:
                table = ProviderContract.ForumTable.TABLE_NAME;
                break;
            case FORUM_ITEM:
                table = ProviderContract.ForumTable.TABLE_NAME;
                selection = appendIdSelection(selection, uri.getLastPathSegment());
                break;
            case FORUM_GROUP:
                table = ProviderContract.ForumGroupTable.TABLE_NAME;
                break;
            case FORUM_GROUP_ITEM:
                table = ProviderContract.ForumGroupTable.TABLE_NAME;
                selection = appendIdSelection(selection, uri.getLastPathSegment());
                break;
            case FORUM_LINK:
                table = ProviderContract.ForumLinkTable.TABLE_NAME;
                break;
            case FORUM_LINK_ITEM:
                table = ProviderContract.ForumLinkTable.TABLE_NAME;
                selection = appendIdSelection(selection, uri.getLastPathSegment());
                break;
            default:
                throw new IllegalArgumentException("Unsupported URI: " + uri);
        }

        // An empty selection becomes "1", which is true for every row, so the whole table is
        // cleared and SQLite still reports how many rows went.
        if (TextUtils.isEmpty(selection)) {
            selection = "1";
        }

        int numDeleted = db.delete(table, selection, selectionArgs);
        // Nothing is notified when no row was deleted; otherwise the request URI, item or
        // collection, is what observers hear about.
        if (numDeleted > 0 && !isInBatch()) {
            getContext().getContentResolver().notifyChange(uri, null);
        }

        return numDeleted;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        UriType uriType = uriTypeOf(uri);
        String table;

        switch (uriType) {
            case READ:
                table = ProviderContract.ReadTable.TABLE_NAME;
                break;
            case READ_ITEM:
                table = ProviderContract.ReadTable.TABLE_NAME;
                selection = appendIdSelection(selection, uri.getLastPathSegment());
                break;
            case BOOKMARK:
                table = ProviderContract.BookmarkTable.TABLE_NAME;
                break;
            case BOOKMARK_ITEM:
                table = ProviderContract.BookmarkTable.TABLE_NAME;
                selection = appendIdSelection(selection, uri.getLastPathSegment());
                break;
            case FORUM:
                table = ProviderContract.ForumTable.TABLE_NAME;
                break;
            case FORUM_ITEM:
                table = ProviderContract.ForumTable.TABLE_NAME;
                selection = appendIdSelection(selection, uri.getLastPathSegment());
                break;
            case FORUM_GROUP:
                table = ProviderContract.ForumGroupTable.TABLE_NAME;
                break;
            case FORUM_GROUP_ITEM:
                table = ProviderContract.ForumGroupTable.TABLE_NAME;
                selection = appendIdSelection(selection, uri.getLastPathSegment());
                break;
            case FORUM_LINK:
                table = ProviderContract.ForumLinkTable.TABLE_NAME;
                break;
            case FORUM_LINK_ITEM:
                table = ProviderContract.ForumLinkTable.TABLE_NAME;
                selection = appendIdSelection(selection, uri.getLastPathSegment());
                break;
            default:
                throw new IllegalArgumentException("Unsupported URI: " + uri);
        }

        // Returns the number of rows changed; notification follows the same rule as delete.
        int numUpdated = db.update(table, values, selection, selectionArgs);
        if (numUpdated > 0 && !isInBatch()) {
            getContext().getContentResolver().notifyChange(uri, null);
        }

        return numUpdated;
    }

    @Override
    public ContentProviderResult[] applyBatch(@NonNull ArrayList<ContentProviderOperation> operations) throws OperationApplicationException {
        // Every operation gets this same database from the shared helper, so all their writes fall
        // inside this one transaction.
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        ContentProviderResult[] result;
        Set<Uri> baseUris = new HashSet<>();
        try {
            db.beginTransaction();
            // super.applyBatch calls this provider's insert, update and delete on the same thread,
            // so each of them sees this flag and skips its own notification.
            inBatch.set(true);

            result = super.applyBatch(operations);

            // MUST BE SET BEFORE COMMiTTING TRANSACTION!!! >:|
            db.setTransactionSuccessful();

            // Collects one URI per table, whatever the number of operations. For example, 30
            // forumLink inserts plus 2 forumGroup inserts produce 2 notifications.
            for (ContentProviderOperation operation : operations) {
                baseUris.add(baseUriFor(operation.getUri()));
            }
        } finally {
            // If an operation throws, the transaction ends without being marked successful and
            // rolls back, the flag is still cleared, and the exception propagates before any
            // notification is sent.
            db.endTransaction();
            inBatch.set(false);
        }

        // Sent once the batch has committed, so observers reload the new rows.
        for (Uri baseUri : baseUris) {
            getContext().getContentResolver().notifyChange(baseUri, null);
        }
        return result;
    }

    private Uri baseUriFor(Uri uri) {
        // Item URIs fold into their table URI, so forumLink/42 and forumLink add a single entry to
        // the set.
        UriType uriType = uriTypeOf(uri);
        switch (uriType) {
            case READ:
            case READ_ITEM:
                return ProviderContract.ReadTable.contentUri;
            case BOOKMARK:
            case BOOKMARK_ITEM:
                return ProviderContract.BookmarkTable.contentUri;
            case FORUM:
            case FORUM_ITEM:
                return ProviderContract.ForumTable.contentUri;
            case FORUM_GROUP:
            case FORUM_GROUP_ITEM:
                return ProviderContract.ForumGroupTable.contentUri;
            case FORUM_LINK:
            case FORUM_LINK_ITEM:
                return ProviderContract.ForumLinkTable.contentUri;
        }
        return null;
    }

    /**
     * Item URIs, and the join, report the same vnd.android.cursor.dir type as their collection.
     */
    @Override
    public String getType(Uri uri) {
        UriType uriType = uriTypeOf(uri);
        switch (uriType) {
            case READ:
                return ProviderContract.ReadTable.CONTENT_TYPE;
            case READ_ITEM:
                return ProviderContract.ReadTable.CONTENT_TYPE;
            case BOOKMARK:
                return ProviderContract.BookmarkTable.CONTENT_TYPE;
            case BOOKMARK_ITEM:
                return ProviderContract.BookmarkTable.CONTENT_TYPE;
            case FORUM:
                return ProviderContract.ForumTable.CONTENT_TYPE;
            case FORUM_ITEM:
                return ProviderContract.ForumTable.CONTENT_TYPE;
            case FORUM_GROUP:
                return ProviderContract.ForumGroupTable.CONTENT_TYPE;
            case FORUM_GROUP_ITEM:
                return ProviderContract.ForumGroupTable.CONTENT_TYPE;
            case FORUM_LINK:
                return ProviderContract.ForumLinkTable.CONTENT_TYPE;
            case FORUM_LINK_ITEM:
            case FORUM_LINK_JOIN:
                return ProviderContract.ForumLinkTable.CONTENT_TYPE;
            default:
                throw new IllegalArgumentException("Unsupported URI: " + uri);
        }
    }
}
