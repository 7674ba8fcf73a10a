package com.privevex.hwzreader.parser.b;

import com.privevex.hwzreader.parser.a.PagedResult;
import com.privevex.hwzreader.parser.a.ThreadItem;

import java.util.ArrayList;

import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

/**
 * Turns one forum page into its thread rows and its place in the forum's pages.
 */
public class ThreadPageParser extends PageParser<PagedResult> {
    @Override
    public PagedResult parse(Document document) {
        PagedResult result = new PagedResult();
        result.threads = new ArrayList<>();
        for (Element row : document.select("tr.threadbit")) {
            ThreadItem thread = readThread(row);
            // The subscription list's checkbox name, so a bookmark made here can be removed later.
            thread.deleteBox = "deletebox[" + thread.id + "]";
            result.threads.add(thread);
        }
        int[] paging = readPaging(document);
        result.page = paging[0];
        result.pageCount = paging[1];
        return result;
    }

    /**
     * Reads a thread row: the title link's id is "thread_title_" and the thread id, and the last
     * post cell holds the date, the time and the poster.
     */
    static ThreadItem readThread(Element row) {
        Element link = row.selectFirst("a[id^=thread_title_]");
        ThreadItem thread = new ThreadItem();
        thread.id = Long.parseLong(link.id().substring("thread_title_".length()));
        thread.title = link.text();
        thread.url = link.absUrl("href");
        thread.replyCount = Integer.parseInt(row.selectFirst("td.replies").text().replace(",", ""));
        thread.lastPostAuthor = row.selectFirst("a.lastposter").text();
        thread.lastPostDate = row.selectFirst("span.date").text();
        thread.lastPostTime = row.selectFirst("span.time").text();
        return thread;
    }

    /**
     * "Page 2 of 3" in the first pagination element gives {2, 3}. A page without one is page 1 of
     * 1.
     */
    static int[] readPaging(Document document) {
        Element pageEl = document.getElementsByClass("pagination").first();
        if (pageEl == null) {
            return new int[] {1, 1};
        }
        String[] words = pageEl.child(0).ownText().split(" ");
        return new int[] {Integer.parseInt(words[1]), Integer.parseInt(words[words.length - 1])};
    }
}
