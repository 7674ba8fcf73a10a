package com.privevex.hwzreader.parser.a;

import java.io.Serializable;
import java.util.List;

/**
 * A quote in a post: message is its cite, items its contents.
 */
public class Result implements Serializable {
    public String message;
    public List<Object> items;
}
