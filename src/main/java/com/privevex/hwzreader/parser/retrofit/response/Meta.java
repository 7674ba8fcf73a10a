/*
 * Serializable holder for the items array of a video metadata response; callers check it for null
 * and emptiness.
 */
package com.privevex.hwzreader.parser.retrofit.response;

import com.privevex.hwzreader.parser.retrofit.entity.Item;

import java.io.Serializable;

public class Meta implements Serializable {
    private Item[] items;

    public Item[] getItems() {
        return items;
    }
}
