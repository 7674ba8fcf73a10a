/*
 * Reads a user's name and title from the first windowbg2 block of a profile page, and returns null
 * when the page has no such block.
 */
package com.privevex.hwzreader.parser.b;

import com.privevex.hwzreader.parser.a.Profile;

import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

public class UserInfoParser extends PageParser {

    @Override
    public Object parse(Document document) {
        return parseUserInfo(document);
    }

    public Profile parseUserInfo(Document document) {
        Element area = document.getElementsByClass("windowbg2").first();
        if (area != null) {
            Profile user = new Profile();
            // The name and the title come from the first grandchild under the block's first and
            // second children.
            user.name = area.child(0).child(0).text();
            user.title = area.child(1).child(0).text();
            return user;
        }

        return null;
    }
}
