package com.privevex.hwzreader.bookmark;

import android.content.Context;

import com.privevex.hwzreader.parser.a.ThreadItem;

public class BookmarkSync {
    public static boolean toggleBookmark(Context context, ThreadItem item) {
        throw new UnsupportedOperationException();
    }
}
