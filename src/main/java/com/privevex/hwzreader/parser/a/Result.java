package com.privevex.hwzreader.parser.a;

import java.io.Serializable;
import java.util.List;

/**
 * A quote in a post: its cite and its contents.
 */
public class Result implements Serializable {
    public String cite;
    public List<Object> contents;
}
