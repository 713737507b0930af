// Server stand-in for the app's REST backend: a small in-memory HTTP server answering every path the app calls through Fun.BASE_URL.
package standin;

/*
 * Seeded sign-in accounts (e-mail / password, user type):
 *   artist@pridera.test    / artist123     type 1 (artist, celebrity, userid 84, with two gallery photos)
 *   organiser@pridera.test / organiser123  type 2 (event organiser, userid 85)
 *   guest@pridera.test     / guest123      type 3 (guest, userid 86)
 * Every other seeded person signs in with the password in standin/seed.json.
 *
 * Conventions the app's callers need (each reply is the shape its caller parses):
 *   - "Status":"1" is success; any other value is failure with a "msg" (a string, a one-element array of strings, or
 *     inside the first object of a JSON array, as each caller expects). All values are strings except login's
 *     video_size / image_param / video_param, which the caller reads with getInt.
 *   - The token handed out by login/register goes back raw in the Authorization header; the calls every caller sends
 *     it with refuse a missing or unknown token.
 *   - Uploaded files are kept in memory and served at /uploads/{name}; links are absolute, built from the Host header.
 *   - The User/ and User_v2/ prefixes are the same.
 */

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import standin.Http.Part;
import standin.Http.Req;
import standin.Store.Media;
import standin.Store.User;

public final class ServerStandIn {
    private static final String NO_TOKEN = "Session expired, please login again";

    private final HttpServer server;
    private final ExecutorService pool;
    private final Store store = Store.load();

    private ServerStandIn(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(port), 0);
        pool = Executors.newCachedThreadPool(r -> { Thread t = new Thread(r, "server-stand-in"); t.setDaemon(true); return t; });
        server.setExecutor(pool);
        server.createContext("/", this::handle);
    }

    /** Starts a fresh stand-in (seed data only) on the port, 0 for a free one. */
    public static ServerStandIn start(int port) {
        try {
            ServerStandIn s = new ServerStandIn(port);
            s.server.start();
            return s;
        } catch (IOException e) {
            throw new IllegalStateException("cannot start the server stand-in on port " + port, e);
        }
    }

    public int port() { return server.getAddress().getPort(); }

    /** The address to put in Fun.BASE_URL. */
    public String baseUrl() { return "http://localhost:" + port() + "/"; }

    public void stop() {
        server.stop(0);
        pool.shutdownNow();
    }

    /** The andriod_version login reports; above 10 the app opens its version-check screen. */
    public void setAndroidVersion(int version) { synchronized (store) { store.settings.andriod_version = version; } }

    public int androidVersion() { synchronized (store) { return store.settings.andriod_version; } }

    /** The last OTP handed out for a mobile number, or null. */
    public String lastOtp(String mobile) { synchronized (store) { return store.lastOtp.get(mobile); } }

    public static void main(String[] args) throws InterruptedException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8642;
        ServerStandIn s = start(port);
        System.out.println("Server stand-in serving " + s.baseUrl());
        new CountDownLatch(1).await();
    }

    // ------------------------------------------------------------------------------------------------ dispatch

    private void handle(HttpExchange ex) throws IOException {
        try {
            Req r = Http.parse(ex);
            if (r.host == null || r.host.isEmpty()) r.host = "localhost:" + port();
            Object reply;
            synchronized (store) {
                reply = route(r, r.seg);
            }
            if (reply == null) {
                Http.sendJson(ex, 404, o("Status", "0", "msg", "Unknown endpoint: " + ex.getRequestURI().getPath()));
            } else if (reply instanceof Store.Upload) {
                Http.sendFile(ex, (Store.Upload) reply);
            } else if (reply instanceof Raw) {
                Raw raw = (Raw) reply;
                if (raw.json != null) Http.sendJson(ex, raw.code, raw.json); else Http.sendText(ex, raw.code, raw.text);
            } else {
                Http.sendJson(ex, 200, (JsonElement) reply);
            }
        } catch (Exception e) {
            try { Http.sendJson(ex, 500, o("Status", "0", "msg", "Server error: " + e)); } catch (IOException ignored) { }
        }
    }

    /** A reply with its own HTTP code, as JSON or plain text. */
    private static final class Raw {
        final int code; final JsonElement json; final String text;
        Raw(int code, JsonElement json, String text) { this.code = code; this.json = json; this.text = text; }
    }

    private Object route(Req r, List<String> s) {
        if (s.isEmpty()) return null;
        String a = s.get(0).toLowerCase(Locale.ROOT), b = s.size() > 1 ? s.get(1).toLowerCase(Locale.ROOT) : "";
        String c = s.size() > 2 ? s.get(2) : "", d = s.size() > 3 ? s.get(3) : "";
        switch (a) {
            case "uploads": {
                Store.Upload u = store.uploads.get(s.size() > 1 ? s.get(1) : "");
                return u != null ? u : new Raw(404, failStr("File not found"), null);
            }
            case "api_get_otp.php": return otp(r);
            case "api_upload.php":
            case "image_upload_v1.php": return imageUpload(r);
            case "video_upload_v1.php": return videoUploadV1(r);
            case "video_upload.php": return retrofitVideoUpload(r, "video", true);
            case "api": return b.equals("upload.php") ? retrofitVideoUpload(r, "videos", false) : null;
            case "banner": return b.equals("show") ? banners(r) : null;
            case "rating":
                if (b.equals("top_rating")) return topRating(r);
                return b.equals("rating") ? rate(r) : null;
            case "search": return b.equals("search_name") ? search(r, c) : null;
            case "user":
            case "user_v2":
                break;
            default: return null;
        }
        switch (b) {
            case "login": return login(r);
            case "register": return register(r);
            case "country": return countries();
            case "get_state": return states(c);
            case "category": return categories(r, c);
            case "category_list_token": return me(r) == null ? failList(NO_TOKEN) : categories(r, c);
            case "list_page": return listPage(r, c, d);
            case "get_details_id": return details(r, c);
            case "get_user": return details(r, r.query.containsKey("id") ? r.query.get("id") : c);
            case "update": return update(r, c);
            case "profile_pic": return profilePic(r, r.query.containsKey("userid") ? r.query.get("userid") : c);
            case "change_password": return changePassword(r, r.query.containsKey("userid") ? r.query.get("userid") : c);
            case "image_list_per_user": return mediaList(r, c, false, false);
            case "images_likes_comment": return mediaList(r, c, false, true);
            case "video_likes_comment": return mediaList(r, c, true, true);
            case "save_image": return saveImage(r, c);
            case "image_like": return like(r, c, false);
            case "video_like": return like(r, c, true);
            case "all_comments": return comments(r, c, false);
            case "video_all_comments": return comments(r, c, true);
            case "image_comment": return addComment(r, c, false);
            case "video_comment": return addComment(r, c, true);
            case "remove_videos": return removeVideo(r, c);
            default: return null;
        }
    }

    // ------------------------------------------------------------------------------------------------ JSON helpers

    /** A JSON object from key/value pairs; values are Strings, Numbers or JsonElements. */
    static JsonObject o(Object... kv) {
        JsonObject j = new JsonObject();
        for (int i = 0; i + 1 < kv.length; i += 2) {
            String k = (String) kv[i];
            Object v = kv[i + 1];
            if (v instanceof JsonElement) j.add(k, (JsonElement) v);
            else if (v instanceof Number) j.addProperty(k, (Number) v);
            else j.addProperty(k, v == null ? "" : v.toString());
        }
        return j;
    }

    /** [{"Status":status,"msg":msg,...extra}] — the array replies of login, register and most POSTs. */
    static JsonArray arr(String status, String msg, Object... extra) {
        JsonObject j = o("Status", status, "msg", msg);
        JsonObject e = o(extra);
        for (java.util.Map.Entry<String, JsonElement> k : e.entrySet()) j.add(k.getKey(), k.getValue());
        JsonArray a = new JsonArray();
        a.add(j);
        return a;
    }

    /** {"Status":"0","msg":[msg]} — failure of the list calls, which read msg as an array first. */
    static JsonObject failList(String msg) { return o("Status", "0", "msg", strings(msg)); }

    static JsonObject failStr(String msg) { return o("Status", "0", "msg", msg); }

    static JsonArray strings(String... values) {
        JsonArray a = new JsonArray();
        for (String v : values) a.add(new com.google.gson.JsonPrimitive(v));
        return a;
    }

    private User me(Req r) { return store.byToken(r.token); }

    private String link(Req r, String name) {
        if (name == null || name.isEmpty()) return "";
        if (name.startsWith("http://") || name.startsWith("https://")) return name;
        return "http://" + r.host + "/uploads/" + name;
    }

    /** A listed person, as the list, search and top-rated screens read them. */
    private JsonObject person(Req r, User u, String categoryName) {
        return o("userid", String.valueOf(u.id), "firstname", u.firstname, "lastname", u.lastname, "email", u.email,
                "phone", u.phone, "image_link", link(r, u.image), "price", u.price, "star", store.star(u),
                "category_name", categoryName, "chat", u.chat, "user_call", u.user_call, "is_celebrity", u.celebrity,
                "type", u.type, "gender", u.gender, "city", u.city, "state", u.state, "country", u.country);
    }

    private static List<String> categoryIds(JsonElement e, String fallback) {
        List<String> ids = new ArrayList<>();
        if (e != null && e.isJsonArray()) {
            for (JsonElement x : e.getAsJsonArray()) {
                if (x.isJsonObject() && x.getAsJsonObject().has("category_id")) ids.add(x.getAsJsonObject().get("category_id").getAsString());
                else if (x.isJsonPrimitive()) ids.add(x.getAsString());
            }
        } else if (fallback != null) {
            for (String id : fallback.split(",")) ids.add(id.trim());
        }
        ids.removeIf(String::isEmpty);
        return ids;
    }

    // ------------------------------------------------------------------------------------------------ sign-in

    private JsonArray login(Req r) {
        String email = r.str("username") != null ? r.str("username") : r.str("email");
        String password = r.str("password");
        User u = store.userByEmail(email);
        if (Store.nz(email).isEmpty()) return arr("0", "Please enter Email id");
        if (u == null || password == null || !u.password.equals(password)) return arr("0", "Invalid email id or password");
        Store.Settings st = store.settings;
        return arr("1", "Login successful", "Token", store.newToken(u), "userid", String.valueOf(u.id),
                "phone_number", u.phone, "firstname", u.firstname, "lastname", u.lastname, "email", u.email,
                "image", link(r, u.image), "type", u.type, "is_celebrity", u.celebrity,
                "andriod_version", String.valueOf(st.andriod_version), "video_size", st.video_size,
                "image_param", st.image_param, "video_param", st.video_param);
    }

    private JsonArray register(Req r) {
        String email = Store.nz(r.str("email")), password = r.str("password") == null ? "" : r.str("password");
        String type = Store.nz(r.str("type"));
        if (email.isEmpty() || !email.contains("@")) return arr("0", "Please enter valid e-Mail Id");
        if (password.length() < 6) return arr("0", "Password should be more than 6 character");
        if (Store.nz(r.str("firstname")).isEmpty()) return arr("0", "Please enter First name");
        if (!type.matches("[1-4]")) return arr("0", "Please select registration type first!");
        if (store.userByEmail(email) != null) return arr("0", "Email id already registered, please login");
        User u = new User();
        u.email = email; u.password = password; u.type = type;
        u.firstname = r.str("firstname"); u.lastname = r.str("lastname"); u.phone = r.str("phone");
        u.gender = r.str("gender"); u.dob = r.str("dob"); u.description = r.str("description");
        u.award = r.str("award"); u.achievements = r.str("achievements"); u.price = r.str("price");
        u.state = r.str("state"); u.country = r.str("country"); u.city = r.str("city"); u.address = r.str("address");
        u.create_device = r.str("create_device");
        u.celebrity = type.equals("1") ? r.str("celebrity") : "0";
        u.artist_manager = type.equals("4") ? "1" : "0";
        u.cats = categoryIds(r.jsonValue("category_name"), r.str("category_name"));
        String picture = Store.nz(r.str("picture"));
        u.image = store.uploads.containsKey(picture) ? picture : "placeholder.png";
        store.addUser(u);
        return arr("1", "Registration successful, please login", "userid", String.valueOf(u.id), "Token", store.newToken(u));
    }

    private JsonObject otp(Req r) {
        String mobile = Store.nz(r.str("mobile"));
        if (mobile.isEmpty()) return o("status", "0", "info", jarr(o("otp", "", "msg", "Mobile number is required")));
        return o("status", "1", "info", jarr(o("otp", store.newOtp(mobile), "mobile", mobile)));
    }

    private static JsonArray jarr(JsonElement... items) {
        JsonArray a = new JsonArray();
        for (JsonElement e : items) a.add(e);
        return a;
    }

    // ------------------------------------------------------------------------------------------------ look-ups

    private JsonObject countries() {
        JsonArray a = new JsonArray();
        for (Store.Country c : store.countries) a.add(o("country_id", c.id, "country_name", c.name));
        return o("Status", "1", "country", a);
    }

    private JsonObject states(String country) {
        for (Store.Country c : store.countries) {
            if (!c.name.equalsIgnoreCase(country.trim()) && !c.id.equals(country.trim())) continue;
            JsonArray a = new JsonArray();
            for (int i = 0; i < c.states.size(); i++) a.add(o("state_id", c.id + "." + (i + 1), "state_name", c.states.get(i)));
            return o("Status", "1", "state", a);
        }
        return o("Status", "0", "state", strings("No state found"));
    }

    private JsonObject categories(Req r, String type) {
        List<Store.Category> list = store.categoriesOf(type.trim());
        if (list.isEmpty()) return failList("No category found");
        JsonArray a = new JsonArray();
        for (Store.Category c : list) {
            a.add(o("category_id", c.id, "category_name", c.name, "category_icon", link(r, c.icon), "type", c.type));
        }
        return o("Status", "1", "msg", a);
    }

    private JsonObject banners(Req r) {
        if (me(r) == null) return failList(NO_TOKEN);
        if (store.banners.isEmpty()) return failList("No banner found");
        JsonArray a = new JsonArray();
        for (int i = 0; i < store.banners.size(); i++) a.add(o("banner_id", String.valueOf(i + 1), "image_url", link(r, store.banners.get(i))));
        return o("Status", "1", "msg", a);
    }

    private JsonObject topRating(Req r) {
        if (me(r) == null) return failList(NO_TOKEN);
        List<User> rated = new ArrayList<>();
        for (User u : store.users.values()) if (store.ratingCount(u) > 0) rated.add(u);
        rated.sort(Comparator.comparingDouble((User u) -> -Double.parseDouble(store.star(u)))
                .thenComparingInt(u -> -store.ratingCount(u)).thenComparingInt(u -> u.id));
        if (rated.isEmpty()) return failList("No rated person yet");
        JsonArray a = new JsonArray();
        for (User u : rated.subList(0, Math.min(10, rated.size()))) a.add(person(r, u, store.firstCategoryName(u)));
        return o("Status", "1", "msg", a);
    }

    /** list_page/{category} is the first page, list_page/{category}/{offset} the rows from that offset, 10 a page. */
    private JsonObject listPage(Req r, String cat, String offset) {
        JsonObject fail = failList(NO_TOKEN);
        fail.addProperty("Total_rows_count", "0");
        if (me(r) == null) return fail;
        cat = cat.trim();
        boolean celebrities = cat.equals(store.settings.celebrity_category);
        Store.Category category = store.category(cat);
        List<User> rows = new ArrayList<>();
        for (User u : store.users.values()) {
            if (celebrities ? u.celebrity.equals("1") : u.cats.contains(cat)) rows.add(u);
        }
        if (rows.isEmpty() || (!celebrities && category == null)) {
            fail.add("msg", strings(cat.isEmpty() ? "Please select a category" : "No data found"));
            return fail;
        }
        int from;
        try { from = Math.max(0, Integer.parseInt(offset.trim())); } catch (NumberFormatException e) { from = 0; }
        JsonArray a = new JsonArray();
        for (int i = from; i < Math.min(from + 10, rows.size()); i++) {
            User u = rows.get(i);
            a.add(person(r, u, celebrities ? store.firstCategoryName(u) : category.name));
        }
        return o("Status", "1", "Total_rows_count", String.valueOf(rows.size()), "msg", a);
    }

    private JsonObject search(Req r, String text) {
        if (me(r) == null) return failList(NO_TOKEN);
        String q = text.trim().toLowerCase(Locale.ROOT);
        if (q.isEmpty()) return failList("Please enter a name to search");
        JsonArray a = new JsonArray();
        for (User u : store.users.values()) {
            String names = store.categoryNames(u).toLowerCase(Locale.ROOT);
            if (u.name().toLowerCase(Locale.ROOT).contains(q) || names.contains(q)) a.add(person(r, u, store.firstCategoryName(u)));
        }
        return a.size() == 0 ? failList("No result found for \"" + text.trim() + "\"") : o("Status", "1", "msg", a);
    }

    /** get_details_id/{id} (another person's page) and get_user?id= (one's own profile): msg is a one-element array. */
    private JsonObject details(Req r, String id) {
        if (me(r) == null) return failList(NO_TOKEN);
        User u = store.user(id);
        if (u == null) return failList("User not found");
        JsonObject j = person(r, u, store.categoryNames(u));
        JsonObject more = o("categoryid", store.categoryIds(u), "category_description", u.description,
                "description", u.description, "award", u.award, "achievements", u.achievements, "dob", u.dob,
                "address", u.address, "artist_manager", u.artist_manager, "total_rating", String.valueOf(store.ratingCount(u)));
        for (java.util.Map.Entry<String, JsonElement> k : more.entrySet()) j.add(k.getKey(), k.getValue());
        return o("Status", "1", "msg", jarr(j));
    }

    // ------------------------------------------------------------------------------------------------ profile

    private JsonObject update(Req r, String id) {
        User me = me(r);
        if (me == null) return failStr(NO_TOKEN);
        User u = store.user(id);
        if (u == null) return failStr("User not found");
        if (u.id != me.id) return failStr("You can only update your own profile");
        String email = Store.nz(r.str("email"));
        if (!email.isEmpty() && !email.equalsIgnoreCase(u.email)) {
            if (!email.contains("@")) return failStr("Please enter valid e-Mail Id");
            if (store.userByEmail(email) != null) return failStr("Email id already registered");
            u.email = email;
        }
        if (r.str("firstname") != null && Store.nz(r.str("firstname")).isEmpty()) return failStr("Please enter First name");
        if (r.str("firstname") != null) u.firstname = Store.nz(r.str("firstname"));
        if (r.str("lastname") != null) u.lastname = Store.nz(r.str("lastname"));
        if (r.str("phone") != null && !Store.nz(r.str("phone")).isEmpty()) u.phone = Store.nz(r.str("phone"));
        if (r.str("dob") != null) u.dob = Store.dob(r.str("dob"));
        if (r.str("gender") != null && !Store.gender(r.str("gender")).isEmpty()) u.gender = Store.gender(r.str("gender"));
        if (r.str("description") != null) u.description = Store.nz(r.str("description"));
        if (r.str("state") != null) u.state = Store.nz(r.str("state"));
        if (r.str("country") != null) u.country = Store.nz(r.str("country"));
        if (r.str("award") != null) u.award = Store.nz(r.str("award"));
        if (r.str("achievements") != null) u.achievements = Store.nz(r.str("achievements"));
        if (r.str("price") != null) u.price = Store.nz(r.str("price"));
        if (r.str("address") != null) u.address = Store.nz(r.str("address"));
        if (r.str("city") != null) u.city = Store.nz(r.str("city"));
        if (r.str("chat") != null) u.chat = Store.flag(r.str("chat"), u.chat);
        if (r.str("user_call") != null) u.user_call = Store.flag(r.str("user_call"), u.user_call);
        List<String> cats = categoryIds(r.jsonValue("category_name"), r.str("category_name"));
        cats.removeIf(c -> store.category(c) == null);
        if (!cats.isEmpty()) u.cats = cats;
        for (String key : new String[]{"picture", "image_link"}) {
            String pic = Store.nz(r.str(key));
            if (store.uploads.containsKey(pic)) u.image = pic;
        }
        return o("Status", "1", "msg", "Profile updated successfully");
    }

    private JsonArray profilePic(Req r, String id) {
        User me = me(r);
        if (me == null) return arr("0", NO_TOKEN, "url", "");
        User u = store.user(id);
        if (u == null || u.id != me.id) return arr("0", "You can only change your own picture", "url", "");
        String name = Store.nz(r.str("image_link"));
        if (!store.uploads.containsKey(name)) return arr("0", "Please upload the image first", "url", "");
        u.image = name;
        return arr("1", "Profile picture updated successfully", "url", link(r, name));
    }

    private JsonArray changePassword(Req r, String id) {
        User me = me(r);
        if (me == null) return arr("0", NO_TOKEN);
        User u = store.user(id);
        if (u == null || u.id != me.id) return arr("0", "You can only change your own password");
        String old = Store.nz(r.str("old_password")), nw = Store.nz(r.str("new_password"));
        String confirm = r.str("confirm_password") == null ? nw : Store.nz(r.str("confirm_password"));
        if (!u.password.equals(old)) return arr("0", "Old password is incorrect");
        if (nw.length() < 6) return arr("0", "Password should be more than 6 character!");
        if (!nw.equals(confirm)) return arr("0", "New password and confirm should be same!");
        u.password = nw;
        return arr("1", "Password changed successfully, please login again");
    }

    private JsonArray rate(Req r) {
        User me = me(r);
        if (me == null) return arr("0", NO_TOKEN);
        User to = store.user(r.str("receive_userid"));
        if (to == null) return arr("0", "User not found");
        if (to.id == me.id) return arr("0", "You can not rate yourself");
        double star;
        try { star = Double.parseDouble(Store.nz(r.str("star"))); } catch (NumberFormatException e) { star = 0; }
        if (star <= 0 || star > 5) return arr("0", "Please select a star rating first");
        store.rate(me.id, to.id, star, Store.nz(r.str("description")));
        return arr("1", "Thank you for your review", "star", store.star(to));
    }

    // ------------------------------------------------------------------------------------------------ gallery

    /** image_list_per_user, images_likes_comment and video_likes_comment of one user; failure msg is a string. */
    private JsonObject mediaList(Req r, String userId, boolean video, boolean counts) {
        User me = me(r);
        if (me == null) return failStr(NO_TOKEN);
        User u = store.user(userId);
        if (u == null) return failStr("User not found");
        JsonArray a = new JsonArray();
        for (Media m : store.mediaOf(u.id, video)) {
            String liked = m.likes.contains(me.id) ? "1" : "0";
            JsonObject j = video
                    ? o("video_id", String.valueOf(m.id), "video_name", link(r, m.file), "user_id", String.valueOf(m.user), "like_dislike", liked)
                    : o("images_id", String.valueOf(m.id), "image_name", link(r, m.file));
            j.addProperty("userid", String.valueOf(m.user));
            if (counts) {
                j.addProperty("total_likes", String.valueOf(m.likes.size()));
                j.addProperty("total_comment", String.valueOf(m.comments.size()));
                j.addProperty("self_like_dislike", liked);
            }
            a.add(j);
        }
        if (a.size() == 0) return failStr(video ? "No videos found" : "No images found");
        return o("Status", "1", "msg", a);
    }

    private JsonArray saveImage(Req r, String userId) {
        if (me(r) == null) return arr("0", NO_TOKEN, "url", "");
        User u = store.user(userId);
        if (u == null) return arr("0", "User not found", "url", "");
        String name = Store.nz(r.str("image"));
        if (!store.uploads.containsKey(name)) return arr("0", "Please upload the image first", "url", "");
        if (store.mediaOf(u.id, false).size() >= store.settings.image_param) {
            return arr("0", "You have reached maximum file limit, please remove one or more images", "url", "");
        }
        Media m = store.addMedia(u.id, name, false);
        return arr("1", "Image saved to gallery", "url", link(r, name), "images_id", String.valueOf(m.id));
    }

    private JsonArray like(Req r, String id, boolean video) {
        User me = me(r);
        if (me == null) return arr("0", NO_TOKEN);
        Media m = store.media(id, video);
        if (m == null) return arr("0", video ? "Video not found" : "Image not found");
        boolean like = "1".equals(Store.nz(r.str("like")));
        if (like) m.likes.add(me.id); else m.likes.remove(me.id);
        return arr("1", like ? "Liked" : "Like removed", "total_likes", String.valueOf(m.likes.size()));
    }

    private JsonObject comments(Req r, String id, boolean video) {
        if (me(r) == null) return failStr(NO_TOKEN);
        Media m = store.media(id, video);
        if (m == null) return failStr(video ? "Video not found" : "Image not found");
        if (m.comments.isEmpty()) return failStr("No comments yet");
        JsonArray a = new JsonArray();
        for (Store.Comment c : m.comments) {
            User u = store.users.get(c.user);
            a.add(o("comment_id", String.valueOf(c.id), "comment", c.text, "userid", String.valueOf(c.user),
                    "firstname", u == null ? "" : u.firstname, "lastname", u == null ? "" : u.lastname,
                    "profile_pic", u == null ? "" : link(r, u.image), "created", String.valueOf(c.time)));
        }
        return o("Status", "1", "msg", a);
    }

    private JsonArray addComment(Req r, String id, boolean video) {
        User me = me(r);
        if (me == null) return arr("0", NO_TOKEN);
        String text = r.str("comment") == null ? "" : r.str("comment").trim();
        if (text.isEmpty()) return arr("0", "Please write a comment first");
        Media m = store.media(id, video);
        if (m == null) return arr("0", video ? "Video not found" : "Image not found");
        store.addComment(m, me.id, text);
        return arr("1", "Comment added", "total_comment", String.valueOf(m.comments.size()));
    }

    private JsonObject removeVideo(Req r, String id) {
        User me = me(r);
        if (me == null) return failStr(NO_TOKEN);
        Media m = store.media(id, true);
        if (m == null) return failStr("Video not found");
        if (m.user != me.id) return failStr("You can only remove your own videos");
        store.media.remove(m.id);
        boolean used = false;
        for (Media other : store.media.values()) used |= other.file.equals(m.file);
        if (!used && !store.generatedNames.contains(m.file)) store.uploads.remove(m.file);
        return o("Status", "1", "msg", "Video removed successfully");
    }

    // ------------------------------------------------------------------------------------------------ uploads

    /** api_upload.php and image_upload_v1.php: multipart part "image" (Ion) stored under its file name. */
    private Object imageUpload(Req r) {
        Part p = r.file("image");
        if (p == null || p.data.length == 0) return new Raw(400, failStr("No image received (multipart part \"image\")"), null);
        String name = store.storeUpload(p.fileName, p.data, p.contentType, "jpg");
        return o("Status", "1", "msg", "The file has been uploaded", "file_name", name, "url", link(r, name));
    }

    /** video_upload_v1.php?userid=: uploadservice's multipart part "video", added to that user's videos. */
    private Object videoUploadV1(Req r) {
        User u = store.user(r.str("userid"));
        if (u == null) return new Raw(400, failStr("User not found"), null);
        Part p = r.file("video");
        if (p == null || p.data.length == 0) return new Raw(400, failStr("No video received (multipart part \"video\")"), null);
        if (store.mediaOf(u.id, true).size() >= store.settings.video_param) {
            return new Raw(400, failStr("you have reached maximum file limit"), null);
        }
        String name = store.storeUpload(p.fileName, p.data, p.contentType, "mp4");
        Media m = store.addMedia(u.id, name, true);
        return o("Status", "1", "msg", "Video uploaded successfully", "video_id", String.valueOf(m.id), "url", link(r, name));
    }

    /**
     * Retrofit uploads: video_upload.php (VideoInterface, part "video", answered {"success":...} for ResultObject)
     * and api/upload.php (UploadApiService, parts "description" and "videos"). With a known token the video joins
     * that user's gallery; either way it is served back by URL.
     */
    private Object retrofitVideoUpload(Req r, String part, boolean resultObject) {
        Part p = r.file(part);
        if (p == null || p.data.length == 0) {
            String msg = "No video received (multipart part \"" + part + "\")";
            return new Raw(400, resultObject ? o("success", "", "msg", msg) : failStr(msg), null);
        }
        String name = store.storeUpload(p.fileName, p.data, p.contentType, "mp4");
        User me = me(r);
        String videoId = me == null ? "" : String.valueOf(store.addMedia(me.id, name, true).id);
        if (resultObject) return o("success", "Video uploaded successfully", "url", link(r, name), "video_id", videoId);
        String description = r.str("description");
        return o("Status", "1", "msg", "Video uploaded successfully", "description", description == null ? "" : description,
                "url", link(r, name), "video_id", videoId);
    }
}
