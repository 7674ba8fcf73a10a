package com.privevex.hwzreader.parser.a;

import android.net.Uri;

import com.privevex.hwzreader.parser.retrofit.entity.Snippet;

import java.io.Serializable;

/**
 * A video embedded in a post, with the snippet fetched for it.
 */
public class VideoItem implements Serializable {
    public String url;
    public Snippet snippet;

    /**
     * The last path segment of the embed URL, e.g. ".../embed/abc123?rel=0" gives "abc123".
     */
    public String getVideoId() {
        return Uri.parse(url).getLastPathSegment();
    }
}
