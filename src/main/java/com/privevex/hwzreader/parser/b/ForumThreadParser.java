/*
 * Turns a fetched forum thread page into a ThreadItem. The page numbers, the title and the anchor
 * post id from the URL fragment are read first. Then each post wrapper is read for its header,
 * author profile and body. Each body is rewritten in place (quote bylines moved into blockquotes,
 * linked images unwrapped, video embeds turned into youtube tags), cleaned against a whitelist,
 * re-parsed, and split into a list that mixes HTML strings with Result, Preference and VideoItem
 * objects. Each video makes a synchronous metadata request through RestClient, so parseThread
 * blocks on the network once per video it meets.
 */
package com.privevex.hwzreader.parser.b;

import com.privevex.hwzreader.AppConfig;
import com.privevex.hwzreader.parser.a.Post;
import com.privevex.hwzreader.parser.a.Preference;
import com.privevex.hwzreader.parser.a.Profile;
import com.privevex.hwzreader.parser.a.Result;
import com.privevex.hwzreader.parser.a.ThreadItem;
import com.privevex.hwzreader.parser.a.VideoItem;
import com.privevex.hwzreader.parser.retrofit.RestApi;
import com.privevex.hwzreader.parser.retrofit.RestClient;
import com.privevex.hwzreader.parser.retrofit.response.Meta;

import java.util.ArrayList;
import java.util.List;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Attributes;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.nodes.Node;
import org.jsoup.parser.Tag;
import org.jsoup.safety.Whitelist;
import org.jsoup.select.Elements;

public class ForumThreadParser extends PageParser {
    @Override
    public Object parse(Document document) {
        return parseThread(document);
    }

    public ThreadItem parseThread(Document document) {
        ThreadItem thread = new ThreadItem();
        readPagination(thread, document);
        readTitle(thread, document);
        // The anchor id has to be known before the post loop, because the loop records the list
        // position of the post with that id.
        readAnchorPost(thread, document);

        //read posts
        List<Post> posts = new ArrayList<>();
        // Each wrapper's first grandchild is taken as the post row: the row's first child is the
        // header, its second child holds the author block, and the body is found anywhere inside
        // the row.
        for (Element el : document.getElementsByClass("post-wrapper")) {
            Post post = new Post();
            // Wrapper ids look like "edit12345", which gives post id 12345; any other shape makes
            // parseLong throw.
            post.id = Long.parseLong(el.id().replace("edit", ""));

            //get row
            el = el.child(0).child(0);

            //read elements
            readPostHeader(post, el);
            readPostAuthor(post, el);
            readPostBody(post, el);

            //add post
            posts.add(post);
            // anchorIndex is a position in this page's list, not an id; for example, if the third
            // wrapper matches the anchor id, anchorIndex is 2.
            if (post.id == thread.anchorPostId) {
                thread.anchorIndex = posts.size() - 1;
            }
        }

        thread.posts = posts;
        return thread;
    }

    //region============================== Header ==============================

    private static void readTitle(ThreadItem thread, Document document) {
        // Only the first header-gray element counts; ownText leaves out the text of child
        // elements, and double quotes are stripped from the title.
        Element headerEl = document.getElementsByClass("header-gray").first();
        if (headerEl != null) {
            thread.title = headerEl.ownText().replace("\"", "").trim();
        }
    }

    private static void readPagination(ThreadItem thread, Document document) {
        Element pageEl = document.getElementsByClass("pagination").first();
        if (pageEl != null) {
            // The first child's own text is split on single spaces, with token 1 as the current
            // page and the last token as the total, so "Page 3 of 10" gives 3 and 10.
            String[] pagings = pageEl.child(0).ownText().split(" ");
            thread.currentPage = Integer.parseInt(pagings[1]);
            thread.totalPages = Integer.parseInt(pagings[pagings.length - 1]);
        } else {
            // A page with no pagination block is treated as the only page of the thread.
            thread.currentPage = 1;
            thread.totalPages = 1;
        }
    }

    private static void readAnchorPost(ThreadItem thread, Document document) {
        // location() is the URL the document was loaded from; a fragment such as "#post678" gives
        // anchorPostId 678, and everything after the last "#post" must parse as a long.
        String url = document.location();
        int postIndex = url.lastIndexOf("#post");
        if (postIndex != -1) {
            String idText = url.substring(postIndex + "#post".length(), url.length());
            thread.anchorPostId = Long.parseLong(idText);
        } else {
            // anchorIndex is set here only when there is no anchor; when there is one, the post
            // loop fills it in once an id matches.
            thread.anchorIndex = -1;
            thread.anchorPostId = -1;
        }
    }

    /**
     * The header's first child gives the date with quotes stripped, and its second child holds the
     * link whose text must be a plain integer such as "12".
     */
    private static void readPostHeader(Post post, Element el) {
        //get header
        Element header = el.child(0);

        //read header title
        post.date = header.child(0).text().replace("\"", "").trim();

        //read header link
        Element link = header.child(1).getElementsByTag("a").first();
        post.url = link.absUrl("href");
        post.number = Integer.parseInt(link.text());
    }

    //endregion

    //region============================== Author ==============================

    private static void readPostAuthor(Post post, Element el) {
        // Each child of the author block is sorted by its shape. One with an id holds the name
        // link, one with an img gives location, and one with at least three children holds the
        // join date and post count. Anything else is the title.
        post.author = new Profile();
        // The author block is the first child of the row's second cell.
        Element author = el.child(1).child(0);
        for (Element e : author.children()) {
            Element img = e.getElementsByTag("img").first();
            if (!e.id().isEmpty()) {
                Element span = e.getElementsByTag("a").first();
                post.author.name = span.ownText();
                post.author.profileUrl = span.absUrl("href");
            } else if (img != null) {
                post.author.avatarUrl = img.absUrl("src");
            } else if (e.children().size() >= 3) {
                post.author.joinDate = e.child(1).text().replace("Join Date: ", "");
                // The label and thousands separators are removed before parsing, so "Posts: 1,234"
                // becomes 1234.
                String postCount = e.child(2).text().replace("Posts: ", "").replace(",", "");
                post.author.postCount = Integer.parseInt(postCount);
            } else {
                post.author.title = e.text();
            }
        }
    }

    //endregion

    //region============================== Body ==============================

    private static void readPostBody(Post post, Element el) {
        //get root
        Element body = el.select("div[id^=post_message_]").first();

        //handle quote
        expandQuotes(body);

        //handle images
        unwrapImages(body);

        //handle youtube
        replaceYoutubeEmbeds(body);

        //setup whitelist
        Whitelist whitelist = Whitelist.basicWithImages().addTags("youtube").addAttributes("youtube", "src");

        //prepare body
        body = Jsoup.parse(Jsoup.clean(body.html(), el.baseUri(), whitelist)).body();

        //convert to items
        post.imageUrls = new ArrayList<>();
        // One imageUrls list is shared with nested quotes, so an image's index is its place in this
        // post-wide list.
        post.contents = convertNodes(body, post.imageUrls);
    }

    /**
     * Each quote needs both a byline and a blockquote, because first() returns null when either
     * one is absent.
     */
    private static void expandQuotes(Element body) {
        Elements quotes = body.getElementsByClass("quote");
        for (Element quote : quotes) {
            Element byline = quote.getElementsByClass("byline").first();
            // Links are removed from the byline before the byline is moved.
            byline.getElementsByTag("a").remove();
            Element blockquote = quote.getElementsByTag("blockquote").first();
            // prepend adds the br first and prependChild then puts the byline before it, so the
            // blockquote opens with the byline, then a line break, then the quoted content. The
            // byline therefore ends up inside the Result that convertNodes builds from the
            // blockquote.
            blockquote.prepend("<br>").prependChild(byline);
        }
    }

    /**
     * Each linked image is moved to sit right after its link, so an image at the top level reaches
     * convertNodes as an img node and not inside an anchor's HTML string.
     */
    private static void unwrapImages(Element body) {
        Elements imgLinks = body.select("a>img");
        for (Element imgLink : imgLinks) {
            Element parent = imgLink.parent();
            parent.after(imgLink);
            // The link is removed only if the image was its whole content; links that still have
            // text or children stay.
            if (parent.children().isEmpty() && !parent.hasText()) {
                parent.remove();
            }
        }
    }

    /**
     * The src is taken from the embed div's first child, and the div is replaced by a bare youtube
     * element that carries only that src. The whitelist keeps this tag, while neither the div nor
     * its child is on it.
     */
    private static void replaceYoutubeEmbeds(Element body) {
        Elements videos = body.select("div[class^=bbcode-youtube]");
        for (Element video : videos) {
            String url = video.child(0).attr("src");
            Attributes attributes = new Attributes();
            attributes.put("src", url);
            video.replaceWith(new Element(Tag.valueOf("youtube"), body.baseUri(), attributes));
        }
    }

    /**
     * Only the direct child nodes of el are walked. Blockquote, img and youtube children become
     * objects, and every other node, including text and nested elements, is kept as its outer
     * HTML. Consecutive HTML pieces merge into one string that is flushed before each object, so
     * [text, img, text, text] yields ["text", Preference, "texttext"].
     */
    private static ArrayList<Object> convertNodes(Element el, List<String> imageUrls) {
        //initialize container
        ArrayList<Object> items = new ArrayList<>();
        StringBuilder html = new StringBuilder();

        //process elements
        for (Node node : el.childNodes()) {
            //initialize item
            Object item = node.outerHtml();
            if (node instanceof Element) {
                Element child = (Element) node;
                if (child.tagName().equalsIgnoreCase("blockquote")) {
                    // Nested quotes recurse with the same imageUrls list.
                    item = parseQuote(child, imageUrls);
                } else if (child.tagName().equalsIgnoreCase("img")) {
                    item = parseImage(child);
                    // Smilies are left out. Other images are recorded in imageUrls, and their
                    // index is their position there.
                    if (!((Preference) item).smiley) {
                        imageUrls.add(((Preference) item).src);
                        ((Preference) item).index = imageUrls.size() - 1;
                    }
                } else if (child.tagName().equalsIgnoreCase("youtube")) {
                    // A null result matches neither branch below, so that video is dropped and the
                    // text on either side of it keeps merging into one string.
                    item = fetchYoutubeMeta(child);
                }
            }

            //append html text, or flush pending text and insert item
            if (item instanceof String) {
                html.append(item);
            } else if (item != null) {
                if (html.length() > 0) {
                    items.add(html.toString());
                    html.setLength(0);
                }
                items.add(item);
            }
        }

        //flush remaining html text
        if (html.length() > 0) {
            items.add(html.toString());
        }

        //return result
        return items;
    }

    /**
     * The youtube tag's src is read into a VideoItem, and its snippet is then requested; any
     * exception, or a response with no items, makes the method return null.
     */
    private static VideoItem fetchYoutubeMeta(Element el) {
        VideoItem item = new VideoItem();
        item.url = el.attr("src");

        try {
            //create client
            RestApi api = RestClient.create(AppConfig.INSTANCE.getVideoApiUrl());

            //pull information
            String id = item.getVideoId();
            String part = "snippet";
            String key = "YOUR_YOUTUBE_API_KEY";
            // Because the method returns Meta directly, Retrofit runs this call synchronously and
            // parsing waits for the response.
            Meta meta = api.getYoutubeMeta(id, part, key);
            // Only the first returned item's snippet is used.
            if (meta.getItems() != null && meta.getItems().length > 0) {
                item.snippet = meta.getItems()[0].getSnippet();
                return item;
            }
        } catch (Exception ignored) {
        }

        return null;
    }

    private static Preference parseImage(Element el) {
        Preference item = new Preference();
        item.src = el.attr("src");
        // Only images whose src contains the site's smiley path are smilies.
        item.smiley = item.src.contains("www.hardwarezone.com.sg/img/forums/hwz/smilies");
        return item;
    }

    /**
     * The blockquote's cite attribute is kept, and its children are converted by the same rules as
     * a post body.
     */
    private static Result parseQuote(Element el, List<String> imageUrls) {
        Result result = new Result();
        result.cite = el.attr("cite");
        result.contents = convertNodes(el, imageUrls);
        return result;
    }

    //endregion
}
