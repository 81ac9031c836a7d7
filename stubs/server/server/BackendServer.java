// Stand-in for the app's PHP backend, which can't be had: the HTTP server tests start (see the class comment).
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

/**
 * Stands in for the app's PHP backend (the server behind APP.HOSTURL that engine/Engine.java
 * talks to), which is not part of this repository and can't be had. It answers every endpoint of
 * Engine.java as ../shared/API.md lays out, from what it has stored in its Store: 10 rows a page
 * (pages are 1-based), newest first, "0" in the failure answers. Uploaded photos and avatars and
 * the seed images are served under files/.
 *
 * Tests: {@code BackendServer s = BackendServer.start(0);} then {@code s.url()} (ends with '/'),
 * and {@code s.store()}.
 */
public class BackendServer {
    private static final int PAGE = 10;
    private static final Pattern NAME = Pattern.compile("(?:^|;)\\s*name=\"([^\"]*)\"");
    private static final Pattern FILENAME = Pattern.compile("filename=\"([^\"]*)\"");

    private final String url;
    private Store store;

    /** One part of a multipart body; filename is null for a text part. */
    private static class Part {
        String name, filename;
        byte[] data;
    }

    private BackendServer(int port) throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        url = "http://127.0.0.1:" + http.getAddress().getPort() + "/";
        store = new Store(url);
        http.createContext("/", this::handle);
        http.start();
    }

    /** Starts a server on 127.0.0.1; port 0 takes a free port. */
    public static BackendServer start(int port) throws IOException {
        return new BackendServer(port);
    }

    /** The base URL, "http://127.0.0.1:PORT/", for APP.HOSTURL. */
    public String url() { return url; }

    public Store store() { return store; }

    /** Drops what was stored and starts again from the seed. */
    public void reset() throws IOException { store = new Store(url); }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath().substring(1);
            byte[] body = ex.getRequestBody().readAllBytes();
            if (path.startsWith("files/")) {
                byte[] file;
                synchronized (store) {
                    file = store.served(path.substring(6));
                }
                String type = path.endsWith(".png") ? "image/png" : path.matches(".*\\.jpe?g") ? "image/jpeg" : "application/octet-stream";
                send(ex, file == null ? 404 : 200, type, file == null ? new byte[0] : file);
                return;
            }
            Map<String, String> in = new HashMap<>();
            List<Part> files = new ArrayList<>();
            form(ex.getRequestURI().getRawQuery(), in);
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
                form(new String(body, StandardCharsets.UTF_8), in);
            } else if (type != null && type.startsWith("multipart/form-data")) {
                for (Part p : multipart(body, type.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1"))) {
                    if (p.filename != null) files.add(p);
                    else in.put(p.name, new String(p.data, StandardCharsets.UTF_8));
                }
            }
            JsonElement answer;
            synchronized (store) {
                answer = answer(path, in, files);
            }
            if (answer == null) send(ex, 404, "text/plain", "no such endpoint".getBytes());
            else send(ex, 200, "application/json; charset=utf-8", answer.toString().getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private static void form(String raw, Map<String, String> into) {
        if (raw == null || raw.isEmpty()) return;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            into.put(URLDecoder.decode(key, StandardCharsets.UTF_8),
                    eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
    }

    /** Splits a multipart/form-data body into its parts (headers up to the blank line, then the bytes). */
    private static List<Part> multipart(byte[] body, String boundary) {
        List<Part> parts = new ArrayList<>();
        byte[] delimiter = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] blank = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        // The first delimiter has no CRLF before it; searching from -2 lets one pattern find all.
        int at = indexOf(body, Arrays.copyOfRange(delimiter, 2, delimiter.length), 0);
        while (at >= 0) {
            at += delimiter.length - 2;
            if (at + 1 >= body.length || body[at] == '-' && body[at + 1] == '-') break;
            int headersEnd = indexOf(body, blank, at);
            int next = indexOf(body, delimiter, headersEnd + 4);
            if (headersEnd < 0 || next < 0) break;
            String headers = new String(body, at, headersEnd - at, StandardCharsets.UTF_8);
            Part part = new Part();
            for (String line : headers.split("\r\n")) {
                if (!line.toLowerCase().startsWith("content-disposition:")) continue;
                Matcher m = NAME.matcher(line.substring(line.indexOf(':') + 1));
                part.name = m.find() ? m.group(1) : null;
                m = FILENAME.matcher(line);
                part.filename = m.find() ? m.group(1) : null;
            }
            part.data = Arrays.copyOfRange(body, headersEnd + 4, next);
            if (part.name != null) parts.add(part);
            at = next + 2;
        }
        return parts;
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) if (hay[i + j] != needle[j]) continue outer;
            return i;
        }
        return -1;
    }

    // ---- endpoints ----

    private JsonElement answer(String path, Map<String, String> in, List<Part> files) {
        int page = in.containsKey("page") ? Math.max(1, Integer.parseInt(in.get("page"))) : 1;
        String userid = in.get("userid");
        switch (path) {
            case "query_topics.php":
                return threads(p -> p.recommend != null && p.recommend.equals(in.get("recommend")), page);
            case "query_categoryTopics.php":
                return threads(p -> eq(p.category, in.get("category")) && eq(p.maincategory, in.get("maincategory")), page);
            case "query_mytopics.php":
                return threads(p -> eq(p.userId, userid), page);
            case "query_search.php":
                return threads(p -> p.content != null && p.content.contains(in.getOrDefault("key", "")), page);
            case "query_thread.php": {
                Store.Post p = store.post(in.get("threadid"));
                if (p != null) return post(p, page);
                JsonObject none = new JsonObject();
                none.add("comments", new JsonArray());
                none.addProperty("commentCount", 0);
                return none;
            }
            case "add_publishThread.php": {
                Store.Post p = new Store.Post();
                try {
                    JsonObject o = JsonParser.parseString(in.get("publishThreadData")).getAsJsonObject();
                    p.id = str(o, "id");
                    p.content = str(o, "content");
                    p.createTime = str(o, "createTime");
                    p.type = str(o, "type");
                    p.maincategory = str(o, "maincategory");
                    p.category = str(o, "category");
                    p.recommend = str(o, "recommend");
                    p.userId = userOf(o.get("user"));
                } catch (RuntimeException e) {
                    return message(false);
                }
                for (Part f : files) {
                    if (f.name.startsWith("photos")) p.photos.add(store.saveFile(f.filename, f.data));
                }
                return message(store.publish(p));
            }
            case "add_commentData.php": {
                Store.Comment c = null;
                try {
                    JsonObject o = JsonParser.parseString(in.get("CommentItem")).getAsJsonObject();
                    c = new Store.Comment();
                    c.id = str(o, "id");
                    c.content = str(o, "content");
                    c.createTime = str(o, "createTime");
                    c.userId = userOf(o.get("user"));
                    c.toReplyUserId = userOf(o.get("toReplyUser"));
                    c.threadId = in.get("threadid");
                    c = store.addComment(c);
                } catch (RuntimeException e) {
                    c = null;
                }
                return c == null ? failed("id") : comment(c);
            }
            case "del_commentData.php":
                return message(store.comments.removeIf(c -> c.id.equals(in.get("commentId"))));
            case "add_favortData.php": {
                Store.Favort f = null;
                try {
                    JsonObject o = JsonParser.parseString(in.get("FavortItem")).getAsJsonObject();
                    f = new Store.Favort();
                    f.id = str(o, "id");
                    f.createTime = str(o, "createTime");
                    f.userId = userOf(o.get("user"));
                    f.threadId = in.get("threadid");
                    f = store.addFavort(f);
                } catch (RuntimeException e) {
                    f = null;
                }
                return f == null ? failed("id") : favort(f);
            }
            case "del_favortData.php":
                return message(store.favorts.removeIf(f -> f.id.equals(in.get("favorId"))));
            case "add_collectData.php": {
                Store.Collect c = store.addCollect(in.get("threadid"), userid);
                return c == null ? failed("userid") : collect(c);
            }
            case "del_collectData.php":
                return message(store.collects.remove(store.collect(in.get("threadid"), userid)));
            case "del_threadData.php":
                return message(store.delPost(in.get("circleId")));
            case "query_FollowData.php":
                return message(store.follow(in.get("followuserid"), userid) != null);
            case "add_followData.php":
                return message(store.addFollow(in.get("followuserid"), userid));
            case "del_followData.php":
                return message(store.follows.remove(store.follow(in.get("followuserid"), userid)));
            case "query_followother.php":
                return users(Store.newest(store.follows, f -> f.userId.equals(userid)), f -> f.followUserId, page);
            case "query_followme.php":
                return users(Store.newest(store.follows, f -> f.followUserId.equals(userid)), f -> f.userId, page);
            case "add_user.php": {
                String phone = in.get("userPhone");
                return Store.empty(phone) ? new JsonObject() : user(store.user(phone, phone, null).id);
            }
            case "update_userData.php": {
                Store.User u = store.user(userid);
                if (u != null && !files.isEmpty()) u.headUrl = store.saveFile(files.get(0).filename, files.get(0).data);
                return u == null ? new JsonObject() : user(u.id);
            }
            case "update_userName.php": {
                Store.User u = store.user(userid);
                if (u != null && !Store.empty(in.get("newusername"))) u.name = in.get("newusername");
                return u == null ? new JsonObject() : user(u.id);
            }
            case "query_mycomments.php":
                return rows(Store.newest(store.comments, c -> c.userId.equals(userid)), this::commentRow, page);
            case "query_othercomments.php": {
                String to = in.get("toreplyuserid");
                return rows(Store.newest(store.comments, c -> c.toReplyUserId.equals(to) && !c.userId.equals(to)), this::commentRow, page);
            }
            case "query_myfavorts.php":
                return rows(Store.newest(store.favorts, f -> f.userId.equals(userid)), this::favortRow, page);
            case "query_otherfavorts.php": {
                String to = in.get("tofavortuserid");
                return rows(Store.newest(store.favorts, f -> f.toFavortUserId.equals(to) && !f.userId.equals(to)), this::favortRow, page);
            }
            case "query_mycollects.php":
                return rows(Store.newest(store.collects, c -> c.userId.equals(userid)), c -> {
                    Store.Post p = store.post(c.threadId);
                    return row(p.id, p.id, p.content, p.content, p.userId, c.userId);
                }, page);
            case "query_advert.php": {
                JsonObject o = new JsonObject();
                o.add("threadids", strings(store.adverts, a -> a.threadid));
                o.addProperty("count", store.adverts.size());
                o.add("imgs", strings(store.adverts, a -> a.img));
                o.add("tips", strings(store.adverts, a -> a.tip));
                return o;
            }
            case "query_mainCategoryData.php": {
                JsonObject o = new JsonObject();
                o.add("maincategorys", strings(store.mainCategories, s -> s));
                o.add("maincategorysImg", strings(store.mainCategoryImgs, s -> s));
                return o;
            }
            case "query_categoryData.php": {
                JsonObject o = new JsonObject();
                o.add("categorys", categories(store.categories));
                return o;
            }
            case "query_ForumData.php":
                return categories(page(store.categories.stream()
                        .filter(c -> c.maincategory.equals(in.get("mainCategory"))).collect(Collectors.toList()), page));
            case "query_personViewData.php": {
                JsonArray a = new JsonArray();
                for (Store.Row r : store.personView) {
                    JsonObject o = new JsonObject();
                    o.addProperty("title", r.title);
                    o.addProperty("img", r.img);
                    a.add(o);
                }
                return a;
            }
            case "query_message.php": {
                JsonObject o = new JsonObject();
                o.add("messages", strings(store.messages, s -> s));
                return o;
            }
            case "update/update.php": {
                JsonObject o = new JsonObject();
                o.addProperty("versionCode", store.versionCode);
                o.addProperty("updateMessage", store.updateMessage);
                o.addProperty("url", store.updateUrl);
                return o;
            }
            default:
                return null;
        }
    }

    private static boolean eq(String a, String b) { return a != null && a.equals(b); }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    /** The id of a user object the app sent, registering the user on first sight. */
    private String userOf(JsonElement e) {
        if (e == null || !e.isJsonObject() || Store.empty(str(e.getAsJsonObject(), "id"))) return null;
        JsonObject o = e.getAsJsonObject();
        return store.user(str(o, "id"), str(o, "name"), str(o, "headUrl")).id;
    }

    private static <T> List<T> page(List<T> rows, int page) {
        int from = Math.min(rows.size(), (page - 1) * PAGE);
        return rows.subList(from, Math.min(rows.size(), from + PAGE));
    }

    private static <T> JsonArray strings(List<T> list, Function<T, String> f) {
        JsonArray a = new JsonArray();
        list.forEach(t -> a.add(f.apply(t)));
        return a;
    }

    private static JsonObject message(boolean ok) {
        JsonObject o = new JsonObject();
        o.addProperty("message", ok ? "1" : "0");
        return o;
    }

    private static JsonObject failed(String key) {
        JsonObject o = new JsonObject();
        o.addProperty(key, "0");
        return o;
    }

    /** Users are rendered from the store by id, so a new name or avatar shows everywhere. */
    private JsonObject user(String id) {
        JsonObject o = new JsonObject();
        Store.User u = id == null ? null : store.user(id);
        if (u == null) return o;
        o.addProperty("id", u.id);
        o.addProperty("name", u.name);
        o.addProperty("headUrl", u.headUrl);
        o.addProperty("userphone", u.id);
        o.addProperty("isvip", u.isvip);
        return o;
    }

    private JsonObject threads(Predicate<Store.Post> test, int page) {
        List<Store.Post> all = Store.newest(store.posts, test);
        JsonObject o = new JsonObject();
        o.addProperty("count", all.size());
        JsonArray items = new JsonArray();
        page(all, page).forEach(p -> items.add(post(p, 1)));
        o.add("circleItems", items);
        return o;
    }

    /** A CircleItem with one page of its comments (newest first) and all its likes and collects. */
    private JsonObject post(Store.Post p, int page) {
        JsonObject o = new JsonObject();
        o.addProperty("id", p.id);
        o.addProperty("content", p.content);
        o.addProperty("createTime", p.createTime);
        o.addProperty("type", p.type);
        o.addProperty("maincategory", p.maincategory);
        o.addProperty("category", p.category);
        o.addProperty("recommend", p.recommend);
        o.add("user", user(p.userId));
        JsonArray photos = new JsonArray();
        for (String u : p.photos) {
            JsonObject photo = new JsonObject();
            photo.addProperty("url", u);
            photos.add(photo);
        }
        o.add("photos", photos);
        JsonArray favorters = new JsonArray();
        store.favorts.stream().filter(f -> f.threadId.equals(p.id)).forEach(f -> favorters.add(favort(f)));
        o.add("favorters", favorters);
        List<Store.Comment> comments = Store.newest(store.comments, c -> c.threadId.equals(p.id));
        JsonArray commentPage = new JsonArray();
        page(comments, page).forEach(c -> commentPage.add(comment(c)));
        o.add("comments", commentPage);
        JsonArray collects = new JsonArray();
        store.collects.stream().filter(c -> c.threadId.equals(p.id)).forEach(c -> collects.add(collect(c)));
        o.add("collect", collects);
        o.addProperty("commentCount", comments.size());
        return o;
    }

    private JsonObject comment(Store.Comment c) {
        JsonObject o = new JsonObject();
        o.addProperty("id", c.id);
        o.addProperty("content", c.content);
        o.addProperty("createTime", c.createTime);
        o.add("user", user(c.userId));
        o.add("toReplyUser", user(c.toReplyUserId));
        return o;
    }

    private JsonObject favort(Store.Favort f) {
        JsonObject o = new JsonObject();
        o.addProperty("id", f.id);
        o.addProperty("createTime", f.createTime);
        o.add("user", user(f.userId));
        o.add("toFavortUser", user(f.toFavortUserId));
        return o;
    }

    private static JsonObject collect(Store.Collect c) {
        JsonObject o = new JsonObject();
        o.addProperty("userid", c.userId);
        o.addProperty("threadid", c.threadId);
        return o;
    }

    private JsonArray categories(List<Store.Category> list) {
        JsonArray a = new JsonArray();
        for (Store.Category c : list) {
            JsonObject o = new JsonObject();
            o.addProperty("id", c.id);
            o.addProperty("category", c.category);
            o.addProperty("categoryDescription", c.categoryDescription);
            o.addProperty("categoryImg", c.categoryImg);
            o.addProperty("maincategory", c.maincategory);
            o.addProperty("categoryCount", store.categoryCount(c));
            a.add(o);
        }
        return a;
    }

    private <T> JsonObject users(List<T> rows, Function<T, String> id, int page) {
        JsonObject o = new JsonObject();
        o.addProperty("count", rows.size());
        JsonArray a = new JsonArray();
        page(rows, page).forEach(r -> a.add(user(id.apply(r))));
        o.add("users", a);
        return o;
    }

    /** A row of the "my/other" lists (bean.Comment). */
    private JsonObject row(String id, String threadid, String content, String toContent, String toReplyUser, String user) {
        JsonObject o = new JsonObject();
        o.addProperty("id", id);
        o.addProperty("threadid", threadid);
        o.addProperty("content", content);
        o.addProperty("toContent", toContent);
        o.add("toReplyUser", user(toReplyUser));
        o.add("user", user(user));
        return o;
    }

    private JsonObject commentRow(Store.Comment c) {
        return row(c.id, c.threadId, c.content, c.toContent, c.toReplyUserId, c.userId);
    }

    /** A like's row: content and toContent are the liked thread's text. */
    private JsonObject favortRow(Store.Favort f) {
        String content = store.post(f.threadId).content;
        return row(f.id, f.threadId, content, content, f.toFavortUserId, f.userId);
    }

    private <T> JsonObject rows(List<T> all, Function<T, JsonObject> render, int page) {
        JsonObject o = new JsonObject();
        o.addProperty("count", all.size());
        JsonArray a = new JsonArray();
        page(all, page).forEach(t -> a.add(render.apply(t)));
        o.add("mycomments", a);
        return o;
    }
}
