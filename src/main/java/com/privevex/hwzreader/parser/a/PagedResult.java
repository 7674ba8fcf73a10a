package com.privevex.hwzreader.parser.a;

import java.util.List;

/**
 * One page of a forum's thread list.
 */
public class PagedResult {
    public List<ThreadItem> threads;
    public int page;
    public int pageCount;
}
