package com.privevex.hwzreader.parser.b;

import com.privevex.hwzreader.parser.a.Category;
import com.privevex.hwzreader.parser.a.Forum;

import java.util.ArrayList;
import java.util.List;

import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

/**
 * Turns the forum index into its groups. A subforum row is added to the forum row above it.
 */
public class ForumListParser extends PageParser<List<Category>> {
    @Override
    public List<Category> parse(Document document) {
        List<Category> categories = new ArrayList<>();
        for (Element table : document.select("table.forumgroup")) {
            Category category = new Category();
            category.name = table.select("td.tcat").text();
            category.forums = new ArrayList<>();
            Forum parent = null;
            for (Element row : table.select("tr.forumbit")) {
                Forum forum = readForum(row);
                if (row.hasClass("subforum") && parent != null) {
                    parent.subForums.add(forum);
                } else {
                    forum.subForums = new ArrayList<>();
                    category.forums.add(forum);
                    parent = forum;
                }
            }
            categories.add(category);
        }
        return categories;
    }

    /**
     * The row's cell id is "f" and the forum id, e.g. "f21". Counts such as "1,234" lose their
     * commas before parsing.
     */
    private static Forum readForum(Element row) {
        Element title = row.selectFirst("td.forumtitle");
        Element link = title.selectFirst("a");
        Forum forum = new Forum();
        forum.id = Long.parseLong(title.id().substring(1));
        forum.name = link.text();
        forum.url = link.absUrl("href");
        forum.threadCount = Integer.parseInt(row.selectFirst("td.threads").text().replace(",", ""));
        forum.postCount = Integer.parseInt(row.selectFirst("td.posts").text().replace(",", ""));
        return forum;
    }
}
