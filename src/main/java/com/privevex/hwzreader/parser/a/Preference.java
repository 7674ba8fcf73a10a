package com.privevex.hwzreader.parser.a;

import java.io.Serializable;

/**
 * An image in a post: key is its source, enabled marks a smiley, level its index among the post's
 * images.
 */
public class Preference implements Serializable {
    public String key;
    public boolean enabled;
    public int level;
}
