/*
 * Immutable record of a bookmark: a thread id, a delete state (VALID, MARK or SENT) and a
 * bookmarkDeleteBox string, all set once in the constructor and read only through getters.
 */
package com.privevex.hwzreader.entity;

public class Bookmark {

    public enum Delete { VALID, MARK, SENT }

    private long threadId;
    private Delete bookmarkDelete;
    private String bookmarkDeleteBox;

    public Bookmark(long threadId, Delete bookmarkDelete, String bookmarkDeleteBox) {
        this.threadId = threadId;
        this.bookmarkDelete = bookmarkDelete;
        this.bookmarkDeleteBox = bookmarkDeleteBox;
    }

    public long getThreadId() {
        return threadId;
    }

    public Delete getBookmarkDelete() {
        return bookmarkDelete;
    }

    public String getBookmarkDeleteBox() {
        return bookmarkDeleteBox;
    }
}
