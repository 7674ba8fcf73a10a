/*
 * Holds a video's title and its thumbnail set. Every class here is Serializable, so a VideoItem
 * carrying a Snippet serializes whole.
 */
package com.privevex.hwzreader.parser.retrofit.entity;

import java.io.Serializable;

/**
 * A video's title and thumbnails.
 */
public class Snippet implements Serializable {
    private String title;
    private Thumbnails thumbnails;

    public String getTitle() {
        return title;
    }

    public Thumbnails getThumbnails() {
        return thumbnails;
    }

    /**
     * The set holds only its high thumbnail, read as getThumbnails().getHigh().getUrl().
     */
    public static class Thumbnails implements Serializable {
        private Thumbnail high;

        public Thumbnail getHigh() {
            return high;
        }
    }

    public static class Thumbnail implements Serializable {
        private String url;

        public String getUrl() {
            return url;
        }
    }
}
