/*
 * Stores and reads how many posts of a thread have been read, keyed by thread id in the read
 * table, through the content resolver.
 */
package com.privevex.hwzreader.sqlite.dao;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.privevex.hwzreader.sqlite.ProviderContract;

public class ReadPostDao {
  public static int getReadPostNumber(Context context, long threadId) {
      Uri uri = ContentUris.withAppendedId(ProviderContract.ReadTable.contentUri, threadId);
      Cursor c = context.getContentResolver().query(uri, null, null, null, null);

      // Zero is returned when the thread has no row yet.
      int readPostNumber = 0;
      if (c.moveToNext()) {
          readPostNumber = c.getInt(c.getColumnIndex("readPostNumber"));
      }

      c.close();

      return readPostNumber;
  }

  public static void setReadPostNumber(Context context, long threadId, int readPostNumber) {
      ContentValues values = new ContentValues();
      // The thread id goes in as _id, the same key getReadPostNumber appends to the URI.
      values.put("_id", threadId);
      values.put("readPostNumber", readPostNumber);

      context.getContentResolver().insert(ProviderContract.ReadTable.contentUri, values);
  }
}
