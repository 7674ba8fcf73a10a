package com.privevex.hwzreader.parser.b;

import org.jsoup.nodes.Document;

/**
 * Turns a loaded page into a result; null means the page could not be read.
 */
public abstract class PageParser<T> {
    public abstract T parse(Document document);
}
