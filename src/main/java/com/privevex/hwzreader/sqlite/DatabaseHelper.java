/*
 * Creates and migrates the app's SQLite schema of five tables: read, bookmark, forum, forumGroup
 * and forumLink, with table and column names taken from ProviderContract. One shared instance,
 * handed out by getInstance, opens a database file named after the provider authority at schema
 * version 3. onCreate builds every table for a fresh install. onUpgrade reuses the same create
 * methods to bring version 1 or 2 files forward one step at a time. The forum table is seeded with
 * one default row as it is created.
 */
package com.privevex.hwzreader.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.privevex.hwzreader.sqlite.ProviderContract.BookmarkTable;
import com.privevex.hwzreader.sqlite.ProviderContract.ForumGroupTable;
import com.privevex.hwzreader.sqlite.ProviderContract.ForumLinkTable;
import com.privevex.hwzreader.sqlite.ProviderContract.ForumTable;
import com.privevex.hwzreader.sqlite.ProviderContract.ReadTable;

public class DatabaseHelper extends SQLiteOpenHelper {

    /**
     * Built on first request and then reused by every caller; getInstance is synchronized so two
     * threads can't each build one.
     */
    private static DatabaseHelper instance;

    private DatabaseHelper(Context context) {
        // The authority string doubles as the database file name; raising 3 makes SQLiteOpenHelper
        // call onUpgrade on files created at a lower version.
        super(context, ProviderContract.AUTHORITY, null, 3);
    }

    /**
     * The context from the first call is the one kept; contexts passed on later calls are ignored.
     */
    static synchronized DatabaseHelper getInstance(Context context) {
        if (instance == null) {
            instance = new DatabaseHelper(context);
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        createReadTable(db);
        createBookmarkTable(db);
        createForumTable(db);
        createForumGroupTable(db);
        createForumLinkTable(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Going from 1 drops read and bookmark, so their rows are lost, then rebuilds them; the
        // increment lets the version 2 step run in the same call. Example: 1 to 3 runs both
        // blocks, 2 to 3 runs only the second.
        if (oldVersion == 1) {
            dropTable(db, ReadTable.TABLE_NAME);
            dropTable(db, BookmarkTable.TABLE_NAME);
            createReadTable(db);
            createBookmarkTable(db);
            oldVersion++;
        }
        if (oldVersion == 2) {
            // These CREATE TABLE statements have no IF NOT EXISTS, so this step assumes a version
            // 2 file has none of the three forum tables, or it throws.
            createForumTable(db);
            createForumGroupTable(db);
            createForumLinkTable(db);
        }
    }

    public static void dropTable(SQLiteDatabase db, String tableName) {
        // IF EXISTS makes dropping an absent table a no-op instead of an error.
        db.execSQL("DROP TABLE IF EXISTS " + tableName);
    }

    private static void createReadTable(SQLiteDatabase db) {
        // create read table
        db.execSQL(
            "CREATE TABLE " + ReadTable.TABLE_NAME + " (" +
            ReadTable._ID + " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL UNIQUE, " +
            ReadTable.COLUMN_READ_POST_NUMBER + " INTEGER)");
    }

    private static void createBookmarkTable(SQLiteDatabase db) {
        // create bookmark table
        db.execSQL(
            "CREATE TABLE " + BookmarkTable.TABLE_NAME + " (" +
            BookmarkTable._ID + " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL UNIQUE, " +
            BookmarkTable.COLUMN_BOOKMARK_DELETE + " TEXT, " +
            BookmarkTable.COLUMN_BOOKMARK_DELETE_BOX + " TEXT)");
    }

    private static void createForumTable(SQLiteDatabase db) {
        // create forum table
        db.execSQL(
            "CREATE TABLE " + ForumTable.TABLE_NAME + " (" +
            ForumTable._ID + " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL UNIQUE, " +
            ForumTable.COLUMN_FORUM_NAME + " TEXT, " +
            ForumTable.COLUMN_FORUM_URL + " TEXT)");

        // insert hardwarezone
        ContentValues values = new ContentValues();
        // The fixed _id 1 gives the seeded forum a known key that forumGroup.forumId values can
        // refer to.
        values.put(ForumTable._ID, 1);
        values.put(ForumTable.COLUMN_FORUM_NAME, "Hardwarezone Forums");
        values.put(ForumTable.COLUMN_FORUM_URL, "http://forums.hardwarezone.com.sg/");
        db.insert(ForumTable.TABLE_NAME, null, values);
    }

    private static void createForumGroupTable(SQLiteDatabase db) {
        // create forum group table
        db.execSQL(
            "CREATE TABLE " + ForumGroupTable.TABLE_NAME + " (" +
            ForumGroupTable._ID + " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL UNIQUE, " +
            ForumGroupTable.COLUMN_FORUM_GROUP_TITLE + " TEXT, " +
            ForumGroupTable.COLUMN_FORUM_ID + " INTEGER NOT NULL)");
    }

    /**
     * forumGroupId is required and is what the provider's join matches to forumGroup._id; parentId
     * may be null.
     */
    private static void createForumLinkTable(SQLiteDatabase db) {
        // create forum link table
        db.execSQL(
            "CREATE TABLE " + ForumLinkTable.TABLE_NAME + " (" +
            ForumLinkTable._ID + " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL UNIQUE, " +
            ForumLinkTable.COLUMN_FORUM_LINK_TITLE + " TEXT, " +
            ForumLinkTable.COLUMN_FORUM_LINK_HREF + " TEXT, " +
            ForumLinkTable.COLUMN_FORUM_LINK_POST_COUNT + " INTEGER, " +
            ForumLinkTable.COLUMN_FORUM_LINK_THREAD_COUNT + " INTEGER, " +
            ForumLinkTable.COLUMN_PARENT_ID + " INTEGER, " +
            ForumLinkTable.COLUMN_FORUM_GROUP_ID + " INTEGER NOT NULL)");
    }
}
