package com.privevex.hwzreader.parser.a;

import java.io.Serializable;
import java.util.List;

/**
 * One post of a thread page. number is its place in the thread.
 */
public class Post implements Serializable {
    public long id;
    public String date;
    public String url;
    public int number;
    public Profile author;
    public List<String> imageUrls;
    public List<Object> contents;
}
