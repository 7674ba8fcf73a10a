// Stands in for the forum site's page templates: the forum index, forum pages, thread pages,
// profiles, the subscription list, the reply and edit forms, and the BBCode to HTML conversion.
package stubsite;

import stubsite.Store.Forum;
import stubsite.Store.Group;
import stubsite.Store.Post;
import stubsite.Store.Topic;
import stubsite.Store.User;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Renders the site's HTML. Every link it writes is absolute, built on the base URL.
 */
final class Pages {
    /** The smiley path; the app marks any image whose src contains it as a smiley. */
    static final String SMILEY = "www.hardwarezone.com.sg/img/forums/hwz/smilies/smile.gif";

    private static final Pattern QUOTE = Pattern.compile(
            "\\[QUOTE(?:=([^;\\]]*)(?:;(\\d+))?)?\\]((?:(?!\\[QUOTE).)*?)\\[/QUOTE\\]",
            Pattern.CASE_INSENSITIVE | Pattern.DOTALL);

    private final Store store;
    private final String base;

    Pages(Store store, String base) {
        this.store = store;
        this.base = base;
    }

    //region ---- urls ----

    String forumUrl(Forum forum) {
        return base + forum.slug + "/";
    }

    /** Page 1 of a thread, e.g. base + "pc-hardware/which-gpu-5000002.html". */
    String topicUrl(Topic topic) {
        String slug = topic.title.toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9]+", "-").replaceAll("^-|-$", "");
        return forumUrl(topic.forum) + slug + "-" + topic.id + ".html";
    }

    /** Page n of a thread, e.g. "...-5000002-3.html?pp=15"; page 1 is the plain thread URL. */
    String topicPageUrl(Topic topic, int page) {
        String url = topicUrl(topic);
        return page == 1 ? url : url.substring(0, url.length() - 5) + "-" + page + ".html?pp=15";
    }

    String userUrl(User user) {
        return base + "users/" + user.id + "/";
    }

    //endregion

    //region ---- pages ----

    static String page(String title, String body) {
        return "<!DOCTYPE html>\n<html><head><meta charset=\"UTF-8\"><title>" + esc(title)
                + "</title></head>\n<body>\n" + body + "</body></html>\n";
    }

    /** A page with a message and nothing the app's parsers read. */
    static String message(String cssClass, String text) {
        return page("Forums", "<div class=\"" + cssClass + "\">" + esc(text) + "</div>\n");
    }

    static String error(String text) {
        return message("standard_error", text);
    }

    String index() {
        StringBuilder b = new StringBuilder();
        int n = 0;
        for (Group group : store.groups) {
            b.append("<table class=\"tborder forumgroup\" id=\"cat").append(++n).append("\">\n")
                    .append("<thead><tr><td class=\"tcat\" colspan=\"3\">").append(esc(group.name))
                    .append("</td></tr></thead>\n<tbody>\n");
            for (Forum forum : group.forums) {
                forumRow(b, forum, "forumbit");
                for (Forum sub : forum.subforums) {
                    forumRow(b, sub, "forumbit subforum");
                }
            }
            b.append("</tbody></table>\n");
        }
        return page("Forums", b.toString());
    }

    private void forumRow(StringBuilder b, Forum forum, String cssClass) {
        b.append("<tr class=\"").append(cssClass).append("\"><td class=\"forumtitle\" id=\"f").append(forum.id)
                .append("\"><a href=\"").append(forumUrl(forum)).append("\">").append(esc(forum.name))
                .append("</a></td><td class=\"threads\">").append(count(forum.topics.size()))
                .append("</td><td class=\"posts\">").append(count(Store.postCount(forum))).append("</td></tr>\n");
    }

    /** One forum page of 20 threads; a page past the end shows the last page. */
    String forum(Forum forum, int page) {
        List<Topic> topics = store.sortedTopics(forum);
        int pages = Store.pageCount(topics.size(), Store.THREADS_PER_PAGE);
        page = Math.max(1, Math.min(page, pages));
        StringBuilder b = new StringBuilder();
        b.append("<h2 class=\"header-gray\">").append(esc(forum.name)).append("</h2>\n");
        pagination(b, page, pages, forumUrl(forum) + "index%d.html");
        b.append("<table class=\"tborder\" id=\"threadslist\"><tbody>\n");
        int start = (page - 1) * Store.THREADS_PER_PAGE;
        for (Topic topic : topics.subList(start, Math.min(topics.size(), start + Store.THREADS_PER_PAGE))) {
            threadRow(b, topic, false);
        }
        b.append("</tbody></table>\n");
        return page(forum.name, b.toString());
    }

    private static void pagination(StringBuilder b, int page, int pages, String linkFormat) {
        b.append("<div class=\"pagination\"><span>Page ").append(page).append(" of ").append(pages).append("</span>");
        for (int i = 1; i <= pages; i++) {
            b.append(" <a href=\"").append(String.format(linkFormat, i)).append("\">").append(i).append("</a>");
        }
        b.append("</div>\n");
    }

    private void threadRow(StringBuilder b, Topic topic, boolean checkbox) {
        Post last = Store.last(topic);
        b.append("<tr class=\"threadbit\" id=\"thread_").append(topic.id).append("\">")
                .append("<td class=\"threadtitle\"><a id=\"thread_title_").append(topic.id).append("\" href=\"")
                .append(topicUrl(topic)).append("\">").append(esc(topic.title)).append("</a>")
                .append("<div class=\"smallfont\">").append(esc(topic.posts.get(0).user.name)).append("</div></td>")
                .append("<td class=\"lastpost\"><span class=\"date\">").append(format("dd-MM-yyyy", last.time))
                .append("</span> <span class=\"time\">").append(format("hh:mm a", last.time))
                .append("</span><br>by <a class=\"lastposter\" href=\"").append(userUrl(last.user)).append("\">")
                .append(esc(last.user.name)).append("</a></td>")
                .append("<td class=\"replies\">").append(count(topic.posts.size() - 1)).append("</td>");
        if (checkbox) {
            b.append("<td class=\"delete\"><input type=\"checkbox\" name=\"deletebox[").append(topic.id)
                    .append("]\" value=\"yes\"></td>");
        }
        b.append("</tr>\n");
    }

    /** One thread page of 15 posts; a page past the end shows the last page. */
    String topic(Topic topic, int page) {
        int pages = Store.pageCount(topic.posts.size(), Store.POSTS_PER_PAGE);
        page = Math.max(1, Math.min(page, pages));
        String linkFormat = topicUrl(topic).replace(".html", "-%d.html?pp=15");
        StringBuilder b = new StringBuilder();
        b.append("<h2 class=\"header-gray\">").append(esc(topic.title)).append("</h2>\n");
        pagination(b, page, pages, linkFormat);
        int start = (page - 1) * Store.POSTS_PER_PAGE;
        for (int i = start; i < Math.min(topic.posts.size(), start + Store.POSTS_PER_PAGE); i++) {
            post(b, topic.posts.get(i), i + 1, topicPageUrl(topic, page));
        }
        return page(topic.title, b.toString());
    }

    /** One post: a table whose first row is the header and second the author and the body. */
    private void post(StringBuilder b, Post post, int number, String pageUrl) {
        User user = post.user;
        b.append("<div class=\"post-wrapper\" id=\"edit").append(post.id).append("\">\n")
                .append("<table class=\"tborder\" id=\"post").append(post.id).append("\"><tbody>\n")
                .append("<tr><td class=\"thead\">").append(format("dd-MM-yyyy, hh:mm a", post.time)).append("</td>")
                .append("<td class=\"thead\" align=\"right\">#<a href=\"").append(pageUrl).append("#post")
                .append(post.id).append("\">").append(number).append("</a></td></tr>\n")
                .append("<tr><td class=\"alt2\">")
                .append("<div id=\"postmenu_").append(post.id).append("\"><a class=\"bigusername\" href=\"")
                .append(userUrl(user)).append("\">").append(esc(user.name)).append("</a></div>")
                .append("<div class=\"smallfont\">").append(esc(user.rank)).append("</div>")
                .append("<div class=\"smallfont\"><a href=\"").append(userUrl(user)).append("\"><img src=\"")
                .append(base).append("avatars/").append(user.id).append(".gif\" alt=\"Avatar\"></a></div>")
                .append("<div class=\"smallfont\"><div>&nbsp;</div><div>Join Date: ").append(esc(user.joined))
                .append("</div><div>Posts: ").append(count(user.posts)).append("</div></div>")
                .append("</td>\n<td class=\"alt1\"><div id=\"post_message_").append(post.id).append("\">")
                .append(html(post.text)).append("</div></td></tr>\n</tbody></table>\n</div>\n");
    }

    /** The profile page; the profile block shows only to the user's own live session. */
    String profile(User user, User viewer) {
        if (user == null) {
            return error("Invalid User specified.");
        }
        if (viewer != user) {
            return error("You are not logged in or you do not have permission to access this page.");
        }
        return page(user.name, "<div class=\"windowbg2\" id=\"profile\"><div><h1>" + esc(user.name)
                + "</h1></div><div><h2>" + esc(user.rank) + "</h2></div></div>\n");
    }

    /** The user's subscribed threads, 5 a page, each row with its delete checkbox. */
    String subscriptions(User user, int page, String token) {
        List<Topic> topics = store.subscribed(user);
        int pages = Store.pageCount(topics.size(), Store.SUBSCRIPTIONS_PER_PAGE);
        page = Math.max(1, Math.min(page, pages));
        StringBuilder b = new StringBuilder();
        b.append("<h2 class=\"header-gray\">Subscribed Threads</h2>\n");
        pagination(b, page, pages, base + "subscription.php?folderid=0&amp;page=%d");
        b.append("<form name=\"threadlist\" action=\"").append(base).append("subscription.php\" method=\"post\">\n")
                .append(hidden("do", "doselect")).append(hidden("folderid", "0")).append(hidden("securitytoken", token))
                .append("<table class=\"tborder\" id=\"threadslist\"><tbody>\n");
        int start = (page - 1) * Store.SUBSCRIPTIONS_PER_PAGE;
        for (Topic topic : topics.subList(start, Math.min(topics.size(), start + Store.SUBSCRIPTIONS_PER_PAGE))) {
            threadRow(b, topic, true);
        }
        b.append("</tbody></table>\n<select name=\"what\"><option value=\"delete\">Delete Subscription</option></select>\n")
                .append("</form>\n");
        return page("Subscriptions", b.toString());
    }

    /** The reply form with the message prefilled with a quote of each given post. */
    String replyForm(Topic topic, long postId, List<Post> quoted, String token) {
        StringBuilder message = new StringBuilder();
        for (Post post : quoted) {
            message.append("[QUOTE=").append(post.user.name).append(";").append(post.id).append("]")
                    .append(stripQuotes(post.text)).append("[/QUOTE]\n");
        }
        return page("Reply to Thread", "<form name=\"vbform\" action=\"" + base + "newreply.php\" method=\"post\">\n"
                + textarea(message.toString()) + hidden("do", "postreply") + hidden("t", String.valueOf(topic.id))
                + hidden("p", String.valueOf(postId)) + hidden("securitytoken", token) + "</form>\n");
    }

    /** The edit form holding the post's text, and the form that deletes the post. */
    String editForm(Post post, String token) {
        String p = String.valueOf(post.id);
        return page("Edit Post", "<form name=\"vbform\" action=\"" + base + "editpost.php\" method=\"post\">\n"
                + textarea(post.text) + hidden("do", "updatepost") + hidden("p", p) + hidden("securitytoken", token)
                + "</form>\n<form name=\"deleteform\" action=\"" + base + "editpost.php\" method=\"post\">\n"
                + hidden("do", "deletepost") + hidden("p", p) + hidden("securitytoken", token)
                + hidden("deletepost", "delete") + "</form>\n");
    }

    private static String hidden(String name, String value) {
        return "<input type=\"hidden\" name=\"" + name + "\" value=\"" + esc(value) + "\">\n";
    }

    private static String textarea(String text) {
        return "<textarea name=\"message\" rows=\"10\" cols=\"60\">" + escKeepEntities(text) + "</textarea>\n";
    }

    //endregion

    //region ---- text ----

    /**
     * BBCode to HTML: [QUOTE=name;id], [IMG], [YOUTUBE]id and ":smile:" become their HTML, newlines
     * become br, and other text is escaped except numeric entities such as "&#9786;".
     */
    String html(String text) {
        // Only [IMG], [YOUTUBE], [QUOTE] and ":smile:" are converted here. Other BBCode that the
        // real forum renders, such as [B] or [URL], stays in the page as literal bracketed text.
        String h = escKeepEntities(text.replace("\r\n", "\n"));
        h = h.replaceAll("(?is)\\[IMG\\](.*?)\\[/IMG\\]", "<img src=\"$1\" border=\"0\" alt=\"\">");
        h = h.replaceAll("(?is)\\[YOUTUBE\\](.*?)\\[/YOUTUBE\\]", "<div class=\"bbcode-youtube\">"
                + "<iframe width=\"640\" height=\"385\" src=\"https://www.youtube.com/embed/$1\"></iframe></div>");
        h = h.replace(":smile:", "<img src=\"" + base + SMILEY + "\" border=\"0\" alt=\"\" class=\"inlineimg\">");
        String before;
        do {
            before = h;
            h = QUOTE.matcher(h).replaceAll(m -> Matcher.quoteReplacement("<div class=\"quote\"><div class=\"byline\">"
                    + (m.group(1) == null ? "Quote:" : "Originally Posted by <strong>" + m.group(1) + "</strong>")
                    + "</div><blockquote>" + m.group(3) + "</blockquote></div>"));
        } while (!h.equals(before));
        return h.replace("\n", "<br>\n");
    }

    /** The text with every quote block removed, as quoted in a reply. */
    static String stripQuotes(String text) {
        String before;
        do {
            before = text;
            text = QUOTE.matcher(text).replaceAll("");
        } while (!text.equals(before));
        return text.trim();
    }

    static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static String escKeepEntities(String s) {
        return esc(s).replaceAll("&amp;(#\\d+|#[xX][0-9a-fA-F]+);", "&$1;");
    }

    private static String count(int n) {
        return String.format(Locale.US, "%,d", n);
    }

    private static String format(String pattern, long time) {
        SimpleDateFormat f = new SimpleDateFormat(pattern, Locale.ENGLISH);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(new Date(time));
    }

    //endregion
}
