package com.privevex.hwzreader.parser.a;

import java.io.Serializable;
import java.util.List;

/**
 * One post of a thread page. replyCount is the post's number in the thread.
 */
public class Post implements Serializable {
    public long id;
    public String title;
    public String content;
    public int replyCount;
    public Profile author;
    public List<String> tags;
    public List<Object> attachments;
}
