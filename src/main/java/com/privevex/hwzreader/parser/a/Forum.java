package com.privevex.hwzreader.parser.a;

import java.io.Serializable;
import java.util.List;

/**
 * One forum link. Serializable, since the drawer keeps the spinner's forum in its saved state.
 */
public class Forum implements Serializable {
    public long id;
    public String name;
    public String url;
    public int threadCount;
    public int postCount;
    public List<Forum> subForums;
}
