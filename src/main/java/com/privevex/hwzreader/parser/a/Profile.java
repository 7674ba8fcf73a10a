package com.privevex.hwzreader.parser.a;

import java.io.Serializable;

/**
 * A user as a post's author or on the profile page. title is the rank.
 */
public class Profile implements Serializable {
    public String name;
    public String title;
    public String profileUrl;
    public String avatarUrl;
    public String joinDate;
    public int postCount;
}
