/*
 * Holds the snippet of one video entry from a metadata response.
 */
package com.privevex.hwzreader.parser.retrofit.entity;

public class Item {
    private Snippet snippet;

    public Snippet getSnippet() {
        return snippet;
    }
}
