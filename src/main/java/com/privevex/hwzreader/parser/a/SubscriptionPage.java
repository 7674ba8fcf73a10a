package com.privevex.hwzreader.parser.a;

import java.util.List;

/**
 * One page of the user's subscribed threads.
 */
public class SubscriptionPage {
    public List<ThreadItem> threads;
    public int pageCount;
}
