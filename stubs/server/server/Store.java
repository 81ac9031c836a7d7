// Stand-in for the database of the app's PHP backend, which can't be had (see the class comment).
package server;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;

/**
 * Stands in for the database behind the app's PHP backend (see BackendServer): everything the
 * stand-in server stores, held in memory and seeded at start from seed.json next to this class on
 * the class path. Lists keep the order things arrived in (oldest first); the server answers them
 * newest first. Tests reach it through BackendServer.store(); the objects it hands out are the
 * live ones.
 */
public class Store {
    public static class User { public String id, name, headUrl, isvip; }
    public static class Post {
        public String id, content, createTime, type, maincategory, category, recommend, userId;
        public List<String> photos = new ArrayList<>();
    }
    public static class Comment { public String id, threadId, content, toContent, createTime, userId, toReplyUserId; }
    public static class Favort { public String id, threadId, createTime, userId, toFavortUserId; }
    public static class Collect { public String threadId, userId; }
    public static class Follow { public String userId, followUserId; }
    static class Category { String id, category, categoryDescription, categoryImg, maincategory; }
    static class Advert { String threadid, img, tip; }
    static class Row { String title, img; }

    final String base;
    final Map<String, User> users = new LinkedHashMap<>();
    final List<Post> posts = new ArrayList<>();
    final List<Comment> comments = new ArrayList<>();
    final List<Favort> favorts = new ArrayList<>();
    final List<Collect> collects = new ArrayList<>();
    final List<Follow> follows = new ArrayList<>();
    final List<String> mainCategories = new ArrayList<>(), mainCategoryImgs = new ArrayList<>();
    final List<Category> categories;
    final List<Row> personView;
    final List<Advert> adverts;
    final List<String> messages;
    int versionCode;
    String updateMessage, updateUrl, defaultHead;
    private final Map<String, byte[]> files = new HashMap<>();

    Store(String base) throws IOException {
        this.base = base;
        Gson gson = new Gson();
        JsonObject seed;
        try (Reader in = new InputStreamReader(Store.class.getResourceAsStream("seed.json"), StandardCharsets.UTF_8)) {
            seed = JsonParser.parseReader(in).getAsJsonObject();
        }
        defaultHead = image(seed.get("defaultHead").getAsString());
        seed.getAsJsonArray("mainCategories").forEach(e -> {
            mainCategories.add(e.getAsJsonObject().get("name").getAsString());
            mainCategoryImgs.add(image(e.getAsJsonObject().get("img").getAsString()));
        });
        categories = Arrays.asList(gson.fromJson(seed.get("categories"), Category[].class));
        categories.forEach(c -> c.categoryImg = image(c.categoryImg));
        personView = Arrays.asList(gson.fromJson(seed.get("personView"), Row[].class));
        personView.forEach(r -> r.img = image(r.img));
        adverts = Arrays.asList(gson.fromJson(seed.get("adverts"), Advert[].class));
        adverts.forEach(a -> a.img = image(a.img));
        messages = Arrays.asList(gson.fromJson(seed.get("messages"), String[].class));
        JsonObject update = seed.getAsJsonObject("update");
        versionCode = update.get("versionCode").getAsInt();
        updateMessage = update.get("updateMessage").getAsString();
        updateUrl = base + update.get("url").getAsString();
        for (User u : gson.fromJson(seed.get("users"), User[].class)) {
            u.headUrl = image(u.headUrl);
            users.put(u.id, u);
        }
        for (Post p : gson.fromJson(seed.get("posts"), Post[].class)) {
            p.photos.replaceAll(this::image);
            p.type = "1";
            posts.add(p);
        }
        for (Comment c : gson.fromJson(seed.get("comments"), Comment[].class)) addComment(c);
        for (Favort f : gson.fromJson(seed.get("favorts"), Favort[].class)) addFavort(f);
        for (Collect c : gson.fromJson(seed.get("collects"), Collect[].class)) addCollect(c.threadId, c.userId);
        for (Follow f : gson.fromJson(seed.get("follows"), Follow[].class)) addFollow(f.followUserId, f.userId);
    }

    // ---- what tests use ----
    public synchronized User user(String id) { return users.get(id); }
    public synchronized Post post(String id) { return find(posts, p -> p.id.equals(id)); }
    public synchronized List<Post> posts() { return new ArrayList<>(posts); }
    public synchronized List<Comment> comments() { return new ArrayList<>(comments); }
    public synchronized List<Favort> favorts() { return new ArrayList<>(favorts); }
    public synchronized List<Collect> collects() { return new ArrayList<>(collects); }
    public synchronized List<Follow> follows() { return new ArrayList<>(follows); }
    public synchronized void setUpdateVersion(int versionCode) { this.versionCode = versionCode; }
    /** The bytes served at url (an uploaded photo or avatar, or a seed image), or null. */
    public synchronized byte[] file(String url) { return url.startsWith(base + "files/") ? files.get(url.substring(base.length() + 6)) : null; }

    // ---- what the server does ----
    static String today() { return new SimpleDateFormat("yyyy年MM月dd日").format(new Date()); }

    static <T> T find(List<T> list, Predicate<T> test) {
        return list.stream().filter(test).findFirst().orElse(null);
    }

    /** The matching rows, newest first. */
    static <T> List<T> newest(List<T> list, Predicate<T> test) {
        List<T> out = list.stream().filter(test).collect(Collectors.toList());
        Collections.reverse(out);
        return out;
    }

    /** A plain one-colour PNG for a seed image name, served under files/. */
    String image(String name) {
        files.computeIfAbsent(name, n -> {
            BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
            int rgb = Color.HSBtoRGB((n.hashCode() & 0xffff) / 65536f, 0.45f, 0.85f);
            for (int y = 0; y < 64; y++) for (int x = 0; x < 64; x++) img.setRGB(x, y, rgb);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try {
                ImageIO.write(img, "png", out);
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
            return out.toByteArray();
        });
        return base + "files/" + name;
    }

    byte[] served(String name) { return files.get(name); }

    /** Keeps an uploaded file and returns its URL. */
    String saveFile(String filename, byte[] data) {
        int dot = filename == null ? -1 : filename.lastIndexOf('.');
        String name = UUID.randomUUID() + (dot < 0 ? "" : filename.substring(dot).toLowerCase());
        files.put(name, data);
        return base + "files/" + name;
    }

    /** The user with that id, registered with the given name and head on first sight. */
    User user(String id, String name, String headUrl) {
        return users.computeIfAbsent(id, k -> {
            User u = new User();
            u.id = id;
            u.name = name == null || name.isEmpty() ? id : name;
            u.headUrl = headUrl == null || headUrl.isEmpty() ? defaultHead : headUrl;
            u.isvip = "0";
            return u;
        });
    }

    static boolean empty(String s) { return s == null || s.isEmpty(); }

    static String orNew(String id) { return empty(id) ? UUID.randomUUID().toString() : id; }

    boolean publish(Post p) {
        User u = users.get(p.userId);
        if (empty(p.userId) || u != null && "-1".equals(u.isvip)) return false;
        p.id = orNew(p.id);
        if (p.createTime == null) p.createTime = today();
        if (p.type == null) p.type = "1";
        posts.add(p);
        return true;
    }

    /** Stores a comment; toContent is what it answers: the answered user's latest comment in the thread, or the thread. */
    Comment addComment(Comment c) {
        Post p = post(c.threadId);
        if (p == null || empty(c.userId) || c.content == null) return null;
        c.id = orNew(c.id);
        if (c.createTime == null) c.createTime = today();
        if (empty(c.toReplyUserId)) c.toReplyUserId = p.userId;
        c.toContent = p.content;
        if (!c.toReplyUserId.equals(p.userId)) {
            List<Comment> theirs = newest(comments, o -> o.threadId.equals(p.id) && o.userId.equals(c.toReplyUserId));
            if (!theirs.isEmpty()) c.toContent = theirs.get(0).content;
        }
        comments.add(c);
        return c;
    }

    Favort addFavort(Favort f) {
        Post p = post(f.threadId);
        if (p == null || empty(f.userId)
                || find(favorts, o -> o.threadId.equals(p.id) && o.userId.equals(f.userId)) != null) return null;
        f.id = orNew(f.id);
        if (f.createTime == null) f.createTime = today();
        f.toFavortUserId = p.userId;
        favorts.add(f);
        return f;
    }

    Collect addCollect(String threadId, String userId) {
        if (post(threadId) == null || empty(userId) || collect(threadId, userId) != null) return null;
        Collect c = new Collect();
        c.threadId = threadId;
        c.userId = userId;
        collects.add(c);
        return c;
    }

    Collect collect(String threadId, String userId) {
        return find(collects, c -> c.threadId.equals(threadId) && c.userId.equals(userId));
    }

    Follow follow(String followUserId, String userId) {
        return find(follows, f -> f.followUserId.equals(followUserId) && f.userId.equals(userId));
    }

    boolean addFollow(String followUserId, String userId) {
        if (empty(followUserId) || empty(userId) || followUserId.equals(userId)
                || follow(followUserId, userId) != null) return false;
        Follow f = new Follow();
        f.followUserId = followUserId;
        f.userId = userId;
        return follows.add(f);
    }

    boolean delPost(String id) {
        Post p = post(id);
        if (p == null) return false;
        posts.remove(p);
        comments.removeIf(c -> c.threadId.equals(id));
        favorts.removeIf(f -> f.threadId.equals(id));
        collects.removeIf(c -> c.threadId.equals(id));
        return true;
    }

    int categoryCount(Category c) {
        return (int) posts.stream().filter(p -> c.category.equals(p.category) && c.maincategory.equals(p.maincategory)).count();
    }
}
