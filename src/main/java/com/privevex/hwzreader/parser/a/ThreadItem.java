package com.privevex.hwzreader.parser.a;

import java.io.Serializable;
import java.util.List;

/**
 * A thread, either as a row of a forum page or as one parsed page of its posts. Serializable,
 * since a result Intent carries it.
 */
public class ThreadItem implements Serializable {
    public long id;
    public String title;
    public String url;
    public int replyCount;
    public String lastPostAuthor;
    public String lastPostDate;
    public String lastPostTime;
    public String deleteBox;

    public List<Post> posts;
    public int currentPage;
    public int totalPages;
    public long anchorPostId;
    public int anchorIndex = -1;
    public int focusIndex = -1;
}
