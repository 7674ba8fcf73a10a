/*
 * Holds the names shared by DatabaseHelper and MainContentProvider: the provider authority, the
 * root content URI, and for each table its name, column names, content URI and MIME type. Each
 * nested class implements BaseColumns, which supplies the _id column that every table uses as its
 * primary key. A table's contentUri is the root URI with the table name appended, which lines up
 * with the paths the provider registers.
 */
package com.privevex.hwzreader.sqlite;

import android.net.Uri;
import android.provider.BaseColumns;

public class ProviderContract extends com.privevex.hwzreader.BaseContract {

    /**
     * Package-private; besides naming the provider, it is the database file name passed in
     * DatabaseHelper.
     */
    static final String AUTHORITY = "com.privevex.hwzreader.provider";
    public static final Uri contentUri = Uri.parse("content://" + AUTHORITY);

    public static class ReadTable implements BaseColumns {
        /**
         * Each TABLE_NAME also appears as a literal path in the provider's UriMatcher, so the two
         * must stay equal for contentUri to match.
         */
        public static final String TABLE_NAME = "read";
        /**
         * For example: vnd.android.cursor.dir/vnd.com.privevex.hwzreader.provider.read.
         */
        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd." + AUTHORITY + "." + TABLE_NAME;
        public static final Uri contentUri = Uri.withAppendedPath(ProviderContract.contentUri, TABLE_NAME);

        public static final String COLUMN_READ_POST_NUMBER = "readPostNumber";
    }

    public static class BookmarkTable implements BaseColumns {
        public static final String TABLE_NAME = "bookmark";
        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd." + AUTHORITY + "." + TABLE_NAME;
        public static final Uri contentUri = Uri.withAppendedPath(ProviderContract.contentUri, TABLE_NAME);

        public static final String COLUMN_BOOKMARK_DELETE = "bookmarkDelete";
        public static final String COLUMN_BOOKMARK_DELETE_BOX = "bookmarkDeleteBox";
    }

    public static class ForumTable implements BaseColumns {
        public static final String TABLE_NAME = "forum";
        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd." + AUTHORITY + "." + TABLE_NAME;
        public static final Uri contentUri = Uri.withAppendedPath(ProviderContract.contentUri, TABLE_NAME);

        public static final String COLUMN_FORUM_NAME = "forumName";
        public static final String COLUMN_FORUM_URL = "forumUrl";
    }

    public static class ForumGroupTable implements BaseColumns {
        public static final String TABLE_NAME = "forumGroup";
        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd." + AUTHORITY + "." + TABLE_NAME;
        public static final Uri contentUri = Uri.withAppendedPath(ProviderContract.contentUri, TABLE_NAME);

        public static final String COLUMN_FORUM_GROUP_TITLE = "forumGroupTitle";
        public static final String COLUMN_FORUM_ID = "forumId";
    }

    public static class ForumLinkTable implements BaseColumns {
        /**
         * Also used as the table prefix in the provider's join clause.
         */
        public static final String TABLE_NAME = "forumLink";
        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd." + AUTHORITY + "." + TABLE_NAME;
        public static final Uri contentUri = Uri.withAppendedPath(ProviderContract.contentUri, TABLE_NAME);

        public static final String COLUMN_FORUM_LINK_TITLE = "forumLinkTitle";
        public static final String COLUMN_FORUM_LINK_HREF = "forumLinkHref";
        public static final String COLUMN_FORUM_LINK_POST_COUNT = "forumLinkPostCount";
        public static final String COLUMN_FORUM_LINK_THREAD_COUNT = "forumLinkThreadCount";
        public static final String COLUMN_PARENT_ID = "parentId";
        /**
         * The provider's join spells this column as the literal forumGroupId, so the two must stay
         * equal.
         */
        public static final String COLUMN_FORUM_GROUP_ID = "forumGroupId";
    }
}
