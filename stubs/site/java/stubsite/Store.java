// Stands in for the forum site's database: users, forum groups, forums, threads, posts, login
// sessions and thread subscriptions, kept in memory and seeded from the class-path file seed.json.
package stubsite;

import com.google.gson.Gson;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The site's state. Not thread safe; ForumSite serialises every request.
 */
class Store {
    static final int POSTS_PER_PAGE = 15;
    static final int THREADS_PER_PAGE = 20;
    static final int SUBSCRIPTIONS_PER_PAGE = 5;

    /** 1 March 2015, 09:00 UTC: the time of the first seeded post. */
    private static final long SEED_START = 1425200400000L;
    private static final long SEED_STEP = 37 * 60 * 1000L;

    static class User {
        long id;
        String name;
        String password;
        String rank;
        String joined;
        int posts;
    }

    static class Group {
        String name;
        List<Forum> forums;
    }

    static class Forum {
        long id;
        String name;
        String slug;
        List<Forum> subforums = new ArrayList<>();
        List<Topic> topics = new ArrayList<>();
    }

    /** A thread; named so to keep clear of java.lang.Thread. */
    static class Topic {
        long id;
        String title;
        Forum forum;
        List<Post> posts = new ArrayList<>();
    }

    static class Post {
        long id;
        Topic topic;
        User user;
        long time;
        String text;
    }

    /** The seed file's shape. */
    private static class Seed {
        List<User> users;
        List<Group> groups;
        List<SeedFiller> fillers;
        List<SeedThread> threads;
        Map<String, List<Long>> subscriptions;
        Map<String, String> videos;
    }

    private static class SeedThread {
        long id;
        long forum;
        String title;
        List<SeedPost> posts;
        int fill;
    }

    private static class SeedPost {
        long id;
        long user;
        String text;
    }

    private static class SeedFiller {
        long forum;
        int count;
        String title;
    }

    List<Group> groups;
    Map<String, String> videos;
    final Map<Long, User> users = new LinkedHashMap<>();
    final Map<Long, Forum> forums = new HashMap<>();
    final Map<String, Forum> forumsBySlug = new HashMap<>();
    final Map<Long, Topic> topics = new HashMap<>();
    final Map<Long, Post> posts = new HashMap<>();
    final Map<String, Long> sessions = new HashMap<>();
    final Map<Long, Set<Long>> subscriptions = new HashMap<>();
    final Map<String, byte[]> uploads = new HashMap<>();

    private final SecureRandom random = new SecureRandom();
    private long nextPostId = 9500001;
    private long nextTopicId = 5100001;
    private long clock = SEED_START;

    /** Loads seed.json from the class path; "{base}" in post text becomes the site's base URL. */
    Store(String base) {
        Seed seed;
        try (Reader in = new InputStreamReader(Store.class.getResourceAsStream("/seed.json"), StandardCharsets.UTF_8)) {
            seed = new Gson().fromJson(in, Seed.class);
        } catch (Exception e) {
            throw new IllegalStateException("Cannot read seed.json", e);
        }
        for (User user : seed.users) {
            users.put(user.id, user);
        }
        groups = seed.groups;
        videos = seed.videos;
        for (Group group : groups) {
            for (Forum forum : group.forums) {
                addForum(forum);
                for (Forum sub : forum.subforums) {
                    addForum(sub);
                }
            }
        }
        List<User> userList = new ArrayList<>(users.values());
        // Fillers first, so the named threads are the newest on their forum's first page.
        for (SeedFiller filler : seed.fillers) {
            for (int i = 1; i <= filler.count; i++) {
                Topic topic = addTopic(nextTopicId++, forums.get(filler.forum), String.format(filler.title, i));
                for (int j = 0; j <= i % 3; j++) {
                    seedPost(topic, nextPostId++, userList.get((i + j) % userList.size()), "Reply " + (j + 1) + " to this one.");
                }
            }
        }
        for (SeedThread st : seed.threads) {
            Topic topic = addTopic(st.id, forums.get(st.forum), st.title);
            for (SeedPost sp : st.posts) {
                seedPost(topic, sp.id, users.get(sp.user), sp.text.replace("{base}", base));
            }
            for (int i = 0; i < st.fill; i++) {
                seedPost(topic, nextPostId++, userList.get(i % userList.size()), "Filler reply " + (i + 1) + ", nothing more to add.");
            }
        }
        for (Map.Entry<String, List<Long>> e : seed.subscriptions.entrySet()) {
            subscriptions.put(Long.parseLong(e.getKey()), new LinkedHashSet<>(e.getValue()));
        }
    }

    private void addForum(Forum forum) {
        forums.put(forum.id, forum);
        forumsBySlug.put(forum.slug, forum);
    }

    private Topic addTopic(long id, Forum forum, String title) {
        Topic topic = new Topic();
        topic.id = id;
        topic.title = title;
        topic.forum = forum;
        forum.topics.add(topic);
        topics.put(id, topic);
        return topic;
    }

    private void seedPost(Topic topic, long id, User user, String text) {
        Post post = new Post();
        post.id = id;
        post.topic = topic;
        post.user = user;
        post.time = clock += SEED_STEP;
        post.text = text;
        topic.posts.add(post);
        posts.put(id, post);
    }

    //region ---- reads ----

    /** The forum's threads, newest last post first. */
    List<Topic> sortedTopics(Forum forum) {
        List<Topic> list = new ArrayList<>(forum.topics);
        list.sort(Comparator.comparingLong((Topic t) -> last(t).time).reversed());
        return list;
    }

    static Post last(Topic topic) {
        return topic.posts.get(topic.posts.size() - 1);
    }

    static int postCount(Forum forum) {
        int count = 0;
        for (Topic topic : forum.topics) {
            count += topic.posts.size();
        }
        return count;
    }

    static int pageCount(int items, int perPage) {
        return Math.max(1, (items + perPage - 1) / perPage);
    }

    /** The 1-based thread page holding the post. */
    static int pageOf(Post post) {
        return post.topic.posts.indexOf(post) / POSTS_PER_PAGE + 1;
    }

    User userByName(String name) {
        for (User user : users.values()) {
            if (user.name.equalsIgnoreCase(name)) {
                return user;
            }
        }
        return null;
    }

    //endregion

    //region ---- sessions ----

    /** Returns a new session token, or null when the name or password is wrong. */
    String login(String name, String password) {
        User user = userByName(name);
        if (user == null || !user.password.equals(password)) {
            return null;
        }
        String token = new java.math.BigInteger(128, random).toString(16);
        sessions.put(token, user.id);
        return token;
    }

    /** The user of a live session named by the bbvbuserid and bbvbpassword cookies, or null. */
    User sessionUser(Map<String, String> cookies) {
        Long id = sessions.get(cookies.getOrDefault("bbvbpassword", ""));
        if (id == null || !String.valueOf(id).equals(cookies.get("bbvbuserid"))) {
            return null;
        }
        return users.get(id);
    }

    void endSessions(long userId) {
        sessions.values().removeIf(id -> id == userId);
    }

    //endregion

    //region ---- changes ----

    Post addPost(Topic topic, User user, String text) {
        Post post = new Post();
        post.id = nextPostId++;
        post.topic = topic;
        post.user = user;
        post.time = Math.max(System.currentTimeMillis(), last(topic).time + 1000);
        post.text = text;
        topic.posts.add(post);
        posts.put(post.id, post);
        user.posts++;
        return post;
    }

    /** Removes the post; a thread left empty is removed with its subscriptions. */
    void deletePost(Post post) {
        Topic topic = post.topic;
        topic.posts.remove(post);
        posts.remove(post.id);
        post.user.posts--;
        if (topic.posts.isEmpty()) {
            topic.forum.topics.remove(topic);
            topics.remove(topic.id);
            for (Set<Long> set : subscriptions.values()) {
                set.remove(topic.id);
            }
        }
    }

    /** The user's subscribed threads in the order they were added, skipping deleted ones. */
    List<Topic> subscribed(User user) {
        List<Topic> list = new ArrayList<>();
        for (long id : subscriptions.getOrDefault(user.id, new LinkedHashSet<>())) {
            if (topics.containsKey(id)) {
                list.add(topics.get(id));
            }
        }
        return list;
    }

    void subscribe(User user, Topic topic) {
        subscriptions.computeIfAbsent(user.id, k -> new LinkedHashSet<>()).add(topic.id);
    }

    void unsubscribe(User user, long topicId) {
        subscriptions.getOrDefault(user.id, new LinkedHashSet<>()).remove(topicId);
    }

    /** Keeps uploaded image bytes under a new short name such as "k3x9q2a.jpg". */
    String addUpload(byte[] bytes, String ext) {
        StringBuilder name = new StringBuilder();
        for (int i = 0; i < 7; i++) {
            name.append("abcdefghijkmnpqrstuvwxyz23456789".charAt(random.nextInt(32)));
        }
        String id = name.toString();
        uploads.put(id + "." + ext, bytes);
        return id;
    }

    //endregion
}
