/*
 * Reads and writes bookmark rows through the content resolver, addressing one row by appending its
 * id to the bookmark table URI. insert starts every bookmark as VALID with the thread's delete
 * box. setDelete and setBox each change one column, and isValid and getBookmark read the row back.
 * The delete state is stored as the enum constant's name, so reads rely on valueOf matching that
 * text exactly.
 */
package com.privevex.hwzreader.sqlite.dao;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.privevex.hwzreader.entity.Bookmark;
import com.privevex.hwzreader.parser.a.ThreadItem;
import com.privevex.hwzreader.sqlite.ProviderContract;

public class BookmarkDao {
  /**
   * True when a row with this id exists and its delete column holds VALID; a missing row or any
   * other state gives false.
   */
  public static boolean isValid(Context context, long id) {
    Uri uri = ContentUris.withAppendedId(ProviderContract.BookmarkTable.contentUri, id);
    String[] selectionArgs = new String[]{ Bookmark.Delete.VALID.name() };

    Cursor c = context.getContentResolver().query(uri, null,
        "bookmarkDelete = ?",
        selectionArgs, null);

    boolean result = c.moveToNext();

    c.close();

    return result;
  }

  public static Bookmark getBookmark(Context context, long id) {
    Uri uri = ContentUris.withAppendedId(ProviderContract.BookmarkTable.contentUri, id);
    Cursor c = context.getContentResolver().query(uri, null, null, null, null);

    // Stays null when no row has this id.
    Bookmark bookmark = null;
    if (c.moveToNext()) {
      // valueOf throws IllegalArgumentException if the stored text is not a Delete constant name.
      Bookmark.Delete del = Bookmark.Delete.valueOf(
          c.getString(c.getColumnIndex("bookmarkDelete")));

      String box = c.getString(c.getColumnIndex("bookmarkDeleteBox"));

      bookmark = new Bookmark(id, del, box);
    }

    c.close();

    return bookmark;
  }

  public static void insert(Context context, ThreadItem threadItem) {
    ContentValues values = new ContentValues();
    values.put("_id", threadItem.id);
    values.put("bookmarkDelete", Bookmark.Delete.VALID.name());
    values.put("bookmarkDeleteBox", threadItem.deleteBox);

    context.getContentResolver().insert(ProviderContract.BookmarkTable.contentUri, values);
  }

  public static void setDelete(Context context, Bookmark.Delete del, long id) {
    Uri updateUri = ContentUris.withAppendedId(ProviderContract.BookmarkTable.contentUri, id);

    ContentValues values = new ContentValues();
    values.put("bookmarkDelete", del.name());

    // Only the delete column changes; the id on the URI picks the row, so no where clause is
    // passed.
    context.getContentResolver().update(updateUri, values, null, null);
  }

  public static void setBox(Context context, String box, long id) {
    Uri updateUri = ContentUris.withAppendedId(ProviderContract.BookmarkTable.contentUri, id);

    ContentValues values = new ContentValues();
    values.put("bookmarkDeleteBox", box);

    context.getContentResolver().update(updateUri, values, null, null);
  }
}
