// Stands in for the forum web site the app reads (index, forum and thread pages, profiles, login,
// subscriptions, reply and edit forms), the video-data API and the image-upload API, on one local
// HTTP server.
package stubsite;

import stubsite.Store.Forum;
import stubsite.Store.Post;
import stubsite.Store.Topic;
import stubsite.Store.User;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The stub site. Start it with start(port), point the app at baseUrl(), and stop it when done.
 * Requests are handled one at a time.
 */
public class ForumSite {
    private static final Pattern TOPIC_PAGE = Pattern.compile(".*-(\\d+)-(\\d+)\\.html");
    private static final Pattern TOPIC = Pattern.compile(".*-(\\d+)\\.html");

    private final HttpServer server;
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final String base;
    private final Store store;
    private final Pages pages;

    private ForumSite(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        store = new Store(base);
        pages = new Pages(store, base);
        server.createContext("/", this::handle);
        server.setExecutor(executor);
        server.start();
    }

    /** Starts the site on 127.0.0.1; port 0 takes any free port. */
    public static ForumSite start(int port) {
        try {
            return new ForumSite(port);
        } catch (IOException e) {
            throw new IllegalStateException("Cannot start the stub site", e);
        }
    }

    /** Runs the site on the port in args[0] (default 8089) until the process is ended. */
    public static void main(String[] args) {
        ForumSite site = start(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
        System.out.println(site.baseUrl());
    }

    /** The site's address, e.g. "http://127.0.0.1:8089/". */
    public String baseUrl() {
        return base;
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    /** Logs in as the named user; returns {userId, bbvbpassword cookie value}, or null. */
    public synchronized String[] login(String user, String password) {
        String token = store.login(user, password);
        return token == null ? null : new String[] {String.valueOf(store.userByName(user).id), token};
    }

    /** Changes the user's rank, as shown on the profile page and by each post. */
    public synchronized void setRank(String userId, String rank) {
        store.users.get(Long.parseLong(userId)).rank = rank;
    }

    /** Ends every session of the user, as a logout elsewhere or an expiry would. */
    public synchronized void endSessions(String userId) {
        store.endSessions(Long.parseLong(userId));
    }

    //region ---- requests ----

    /** One request: its path without the leading "/", its query and form fields, and cookies. */
    private static class Request {
        String method;
        String path;
        Map<String, String> params = new LinkedHashMap<>();
        Map<String, String> cookies = new HashMap<>();
        byte[] body;
        HttpExchange exchange;

        String param(String name) {
            return params.getOrDefault(name, "");
        }
    }

    private static class Response {
        int status = 200;
        String type = "text/html; charset=UTF-8";
        byte[] body;
        List<String> setCookies = new ArrayList<>();

        Response(String html) {
            body = html.getBytes(StandardCharsets.UTF_8);
        }

        Response(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            Request request = read(exchange);
            Response response;
            synchronized (this) {
                response = route(request);
            }
            exchange.getResponseHeaders().set("Content-Type", response.type);
            for (String cookie : response.setCookies) {
                exchange.getResponseHeaders().add("Set-Cookie", cookie);
            }
            exchange.sendResponseHeaders(response.status, response.body.length == 0 ? -1 : response.body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(response.body);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            exchange.sendResponseHeaders(500, -1);
        } finally {
            exchange.close();
        }
    }

    private static Request read(HttpExchange exchange) throws IOException {
        Request request = new Request();
        request.exchange = exchange;
        request.method = exchange.getRequestMethod();
        // Read from the raw target, since a doubled slash ("//3/image") would parse as a host.
        request.path = exchange.getRequestURI().toString().replaceFirst("[?#].*", "").replaceFirst("^/+", "");
        parseForm(exchange.getRequestURI().getRawQuery(), request.params);
        try (InputStream in = exchange.getRequestBody()) {
            request.body = in.readAllBytes();
        }
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
            parseForm(new String(request.body, StandardCharsets.UTF_8), request.params);
        }
        for (String header : exchange.getRequestHeaders().getOrDefault("Cookie", new ArrayList<>())) {
            for (String pair : header.split(";")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    request.cookies.put(pair.substring(0, eq).trim(), pair.substring(eq + 1).trim());
                }
            }
        }
        return request;
    }

    private static void parseForm(String form, Map<String, String> into) {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }

    private Response route(Request r) {
        String path = r.path;
        String[] parts = path.split("/");
        switch (path) {
            case "":
                return new Response(pages.index());
            case "logon.php":
                return logon(r);
            case "login.php":
                return logout(r);
            case "subscription.php":
                return subscription(r);
            case "newreply.php":
                return r.method.equals("POST") ? postReply(r) : replyForm(r);
            case "editpost.php":
                return editPost(r);
            case "youtube/v3/videos":
                // Only the id parameter is read, so no API key is needed and the whole value is
                // taken as one ID; the public video-data API requires a key and takes a
                // comma-separated list of IDs.
                return video(r.param("id"));
            case "3/image":
                return upload(r);
            default:
                break;
        }
        if (path.equals(Pages.SMILEY)) {
            return image(path, "gif", 20, 20, 0xFFCC00);
        }
        if (parts[0].equals("users") && parts.length <= 2) {
            User user = store.users.get(number(parts.length == 2 ? parts[1] : ""));
            return new Response(pages.profile(user, store.sessionUser(r.cookies)));
        }
        if (parts.length == 2 && parts[0].equals("avatars") && parts[1].endsWith(".gif")) {
            long id = number(parts[1].replace(".gif", ""));
            if (store.users.containsKey(id)) {
                return image(path, "gif", 64, 64, (int) (id * 40503) & 0xFFFFFF);
            }
        }
        if (parts.length == 2 && parts[0].equals("images")) {
            switch (parts[1]) {
                case "still.png":
                    return image(path, "png", 320, 200, 0x3366AA);
                case "real.gif":
                    return image(path, "gif", 120, 90, 0x22AA44);
                case "notreally.gif":
                    return image(path, "jpg", 160, 120, 0xAA3322);
                default:
                    break;
            }
        }
        if (parts.length == 2 && parts[0].equals("img") && parts[1].matches("video-.+\\.jpg")) {
            return image(path, "jpg", 480, 360, 0x884488);
        }
        if (parts.length == 2 && parts[0].equals("uploads") && store.uploads.containsKey(parts[1])) {
            return new Response(200, Images.type(parts[1]), store.uploads.get(parts[1]));
        }
        Forum forum = store.forumsBySlug.get(parts[0]);
        if (forum != null && parts.length == 1 && path.endsWith("/")) {
            return new Response(pages.forum(forum, 1));
        }
        if (forum != null && parts.length == 2) {
            return forumFile(forum, parts[1]);
        }
        return notFound();
    }

    /** A forum's "indexN.html" page, or a thread page "title-ID.html" or "title-ID-N.html". */
    private Response forumFile(Forum forum, String name) {
        if (name.matches("index\\d+\\.html")) {
            return new Response(pages.forum(forum, (int) number(name.substring(5, name.length() - 5))));
        }
        Matcher m = TOPIC_PAGE.matcher(name);
        if (m.matches() && store.topics.containsKey(number(m.group(1)))) {
            return new Response(pages.topic(store.topics.get(number(m.group(1))), (int) number(m.group(2))));
        }
        m = TOPIC.matcher(name);
        if (m.matches() && store.topics.containsKey(number(m.group(1)))) {
            return new Response(pages.topic(store.topics.get(number(m.group(1))), 1));
        }
        return notFound();
    }

    private static long number(String s) {
        try {
            return Long.parseLong(s);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private static Response notFound() {
        Response response = new Response(Pages.error("Page not found."));
        response.status = 404;
        return response;
    }

    private static Response image(String name, String format, int w, int h, int rgb) {
        return new Response(200, Images.type(name), Images.make(format, w, h, rgb));
    }

    //endregion

    //region ---- login ----

    private Response logon(Request r) {
        String token = store.login(r.param("vb_login_username"), r.param("vb_login_password"));
        if (token == null) {
            return new Response(Pages.error("You have entered an invalid username or password."));
        }
        User user = store.userByName(r.param("vb_login_username"));
        Response response = new Response(Pages.message("standard_redirect", "Thank you for logging in, " + user.name + "."));
        response.setCookies.add("bbvbuserid=" + user.id + "; Path=/");
        response.setCookies.add("bbvbpassword=" + token + "; Path=/");
        return response;
    }

    /** login.php?do=logout ends the session named by the cookies. */
    private Response logout(Request r) {
        if (!r.param("do").equals("logout")) {
            return notFound();
        }
        store.sessions.remove(r.cookies.getOrDefault("bbvbpassword", ""));
        Response response = new Response(Pages.message("standard_redirect", "All cookies cleared!"));
        response.setCookies.add("bbvbuserid=; Path=/; Max-Age=0");
        response.setCookies.add("bbvbpassword=; Path=/; Max-Age=0");
        return response;
    }

    /** A value for the forms' securitytoken field, fixed per session. */
    private static String securityToken(Request r) {
        // The token is a hash of the session cookie, so a cookie "abc" gives "17862"; submissions
        // here are only checked for a non-empty securitytoken, unlike the real forum, which
        // compares the token with the session's and refuses a wrong or stale one.
        return Integer.toHexString(r.cookies.get("bbvbpassword").hashCode());
    }

    private static Response notLoggedIn() {
        return new Response(Pages.error("You are not logged in or you do not have permission to access this page."));
    }

    //endregion

    //region ---- subscriptions ----

    /**
     * The list (GET), do=addsubscription&t=ID to subscribe, or do=doselect with what=delete and
     * deletebox[ID]=yes fields to unsubscribe, which answers the list's first page.
     */
    private Response subscription(Request r) {
        User user = store.sessionUser(r.cookies);
        if (user == null) {
            return notLoggedIn();
        }
        if (r.param("do").equals("addsubscription")) {
            Topic topic = store.topics.get(number(r.param("t")));
            if (topic == null) {
                return new Response(Pages.error("Invalid thread specified."));
            }
            store.subscribe(user, topic);
            return new Response(Pages.message("standard_redirect", "Subscription added: " + topic.title));
        }
        int page = 1;
        if (r.param("do").equals("doselect") && r.param("what").equals("delete")) {
            for (String name : r.params.keySet()) {
                if (name.startsWith("deletebox[") && name.endsWith("]")) {
                    store.unsubscribe(user, number(name.substring(10, name.length() - 1)));
                }
            }
        } else if (!r.param("page").isEmpty()) {
            page = (int) number(r.param("page"));
        }
        return new Response(pages.subscriptions(user, page, securityToken(r)));
    }

    //endregion

    //region ---- posting ----

    /** newreply.php?do=newreply&p=ID, where ID is a post or a thread; quotes the multiquote posts. */
    private Response replyForm(Request r) {
        User user = store.sessionUser(r.cookies);
        if (user == null) {
            return notLoggedIn();
        }
        Post post = store.posts.get(number(r.param("p")));
        Topic topic = post != null ? post.topic : store.topics.get(number(r.param("p")));
        if (topic == null) {
            return new Response(Pages.error("Invalid post specified."));
        }
        List<Post> quoted = new ArrayList<>();
        for (String id : r.cookies.getOrDefault("vbulletin_multiquote", "").split("%2[cC]|,")) {
            if (store.posts.containsKey(number(id))) {
                quoted.add(store.posts.get(number(id)));
            }
        }
        long postId = post != null ? post.id : topic.posts.get(0).id;
        return new Response(pages.replyForm(topic, postId, quoted, securityToken(r)));
    }

    /** Adds the reply and answers the thread's last page, which holds it. */
    private Response postReply(Request r) {
        User user = store.sessionUser(r.cookies);
        if (user == null) {
            return notLoggedIn();
        }
        Topic topic = store.topics.get(number(r.param("t")));
        if (topic == null && store.posts.containsKey(number(r.param("p")))) {
            topic = store.posts.get(number(r.param("p"))).topic;
        }
        if (topic == null || r.param("securitytoken").isEmpty() || r.param("message").trim().isEmpty()) {
            return new Response(Pages.error("The message you have entered is too short or the thread is invalid."));
        }
        Post post = store.addPost(topic, user, r.param("message").trim());
        return new Response(pages.topic(topic, Store.pageOf(post)));
    }

    /**
     * GET do=editpost shows the edit and delete forms; POST do=updatepost changes the text and
     * do=deletepost removes the post. Each answers the thread page holding the post.
     */
    private Response editPost(Request r) {
        User user = store.sessionUser(r.cookies);
        Post post = store.posts.get(number(r.param("p")));
        if (user == null || post == null || post.user != user) {
            return new Response(Pages.error("You do not have permission to access this page."));
        }
        String action = r.param("do");
        if (r.method.equals("GET") && action.equals("editpost")) {
            return new Response(pages.editForm(post, securityToken(r)));
        }
        if (!r.method.equals("POST") || r.param("securitytoken").isEmpty()) {
            return new Response(Pages.error("Invalid action specified."));
        }
        if (action.equals("updatepost") && !r.param("message").trim().isEmpty()) {
            post.text = r.param("message").trim();
            return new Response(pages.topic(post.topic, Store.pageOf(post)));
        }
        if (action.equals("deletepost") && r.param("deletepost").equals("delete")) {
            int page = Store.pageOf(post);
            store.deletePost(post);
            if (post.topic.posts.isEmpty()) {
                return new Response(Pages.message("standard_redirect", "The thread has been deleted."));
            }
            return new Response(pages.topic(post.topic, page));
        }
        return new Response(Pages.error("The message you have entered is too short."));
    }

    //endregion

    //region ---- outside APIs ----

    /** The video-data API: the snippet of a known video, or no items. */
    private Response video(String id) {
        JsonObject root = new JsonObject();
        JsonArray items = new JsonArray();
        if (store.videos.containsKey(id)) {
            JsonObject high = new JsonObject();
            high.addProperty("url", base + "img/video-" + id + ".jpg");
            JsonObject thumbnails = new JsonObject();
            thumbnails.add("high", high);
            JsonObject snippet = new JsonObject();
            snippet.addProperty("title", store.videos.get(id));
            snippet.add("thumbnails", thumbnails);
            JsonObject item = new JsonObject();
            item.add("snippet", snippet);
            items.add(item);
        }
        root.add("items", items);
        return json(200, root);
    }

    /** The image-upload API: keeps the posted image (raw or the first multipart part). */
    private Response upload(Request r) {
        JsonObject data = new JsonObject();
        String auth = r.exchange.getRequestHeaders().getFirst("Authorization");
        // Any non-blank Authorization header is accepted, whereas the public image-upload API
        // answers 403 to a header without a valid client ID or token.
        if (!r.method.equals("POST") || auth == null || auth.trim().isEmpty()) {
            data.addProperty("error", "Authentication required");
            return json(403, result(data, false, 403));
        }
        byte[] bytes = r.body;
        String type = r.exchange.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("multipart/")) {
            bytes = firstPart(bytes, type.substring(type.indexOf("boundary=") + 9).replace("\"", ""));
        }
        String ext = Images.sniff(bytes);
        String id = store.addUpload(bytes, ext);
        data.addProperty("id", id);
        data.addProperty("link", base + "uploads/" + id + "." + ext);
        return json(200, result(data, true, 200));
    }

    /** The body of a multipart message's first part. */
    private static byte[] firstPart(byte[] body, String boundary) {
        String text = new String(body, StandardCharsets.ISO_8859_1);
        int start = text.indexOf("\r\n\r\n", text.indexOf("--" + boundary)) + 4;
        int end = text.indexOf("\r\n--" + boundary, start);
        return Arrays.copyOfRange(body, start, end < 0 ? body.length : end);
    }

    private static JsonObject result(JsonObject data, boolean success, int status) {
        JsonObject root = new JsonObject();
        root.add("data", data);
        root.addProperty("success", success);
        root.addProperty("status", status);
        return root;
    }

    private static Response json(int status, JsonObject root) {
        return new Response(status, "application/json; charset=UTF-8", root.toString().getBytes(StandardCharsets.UTF_8));
    }

    //endregion
}
