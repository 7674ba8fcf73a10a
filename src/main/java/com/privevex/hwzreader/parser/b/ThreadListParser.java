package com.privevex.hwzreader.parser.b;

import com.privevex.hwzreader.parser.a.SubscriptionPage;
import com.privevex.hwzreader.parser.a.ThreadItem;

import java.util.ArrayList;

import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

/**
 * Turns one page of the user's subscribed threads into its threads and page count. Returns null
 * when the page has no subscription list, as when the session has ended.
 */
public class ThreadListParser extends PageParser<SubscriptionPage> {
    @Override
    public SubscriptionPage parse(Document document) {
        Element list = document.selectFirst("form[name=threadlist]");
        if (list == null) {
            return null;
        }
        SubscriptionPage page = new SubscriptionPage();
        page.threads = new ArrayList<>();
        for (Element row : list.select("tr.threadbit")) {
            ThreadItem thread = ThreadPageParser.readThread(row);
            thread.deleteBox = row.selectFirst("input[type=checkbox]").attr("name");
            page.threads.add(thread);
        }
        page.pageCount = ThreadPageParser.readPaging(document)[1];
        return page;
    }
}
