package com.privevex.hwzreader.parser.a;

import java.io.Serializable;

/**
 * An image in a post: its source, whether it is a smiley, and its index among the post's other
 * images.
 */
public class Preference implements Serializable {
    public String src;
    public boolean smiley;
    public int index;
}
