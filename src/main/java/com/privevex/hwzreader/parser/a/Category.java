package com.privevex.hwzreader.parser.a;

import java.io.Serializable;
import java.util.List;

/**
 * A group of forums on the forum index.
 */
public class Category implements Serializable {
    public String name;
    public List<Forum> forums;
}
