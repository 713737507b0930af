// Server stand-in for the app's REST backend: the in-memory data (users, tokens, ratings, uploads, gallery media), seeded from standin/seed.json.
package standin;

import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

/** Everything the stand-in remembers. Not thread-safe on its own: ServerStandIn serialises access. */
final class Store {

    static final class Settings {
        int andriod_version = 10, video_size = 5, image_param = 10, video_param = 5;
        String celebrity_category = "1100";
    }

    static final class Category { String id, type, name, icon; }

    static final class Country { String id, name; List<String> states = new ArrayList<>(); }

    static final class GenImage { String name, color; int w = 96, h = 96; }

    static final class User {
        int id;
        String type, email, password, firstname, lastname, phone, gender, dob, description, award, achievements,
                price, state, country, city, address, image, celebrity, artist_manager, chat, user_call, create_device;
        List<String> cats = new ArrayList<>();
        List<Double> ratings; // seed only: anonymous ratings received

        String name() { return firstname + " " + lastname; }
    }

    static final class Rating { int from, to; double star; String description; }

    static final class Comment { int id, user; String text; long time; }

    static final class Media {
        int id, user;
        String file;
        boolean video;
        Set<Integer> likes = new LinkedHashSet<>();
        List<Comment> comments = new ArrayList<>();
    }

    /** Shape of standin/seed.json. */
    static final class Seed {
        Settings settings = new Settings();
        List<GenImage> generated_images = new ArrayList<>();
        List<Category> categories = new ArrayList<>();
        List<Country> countries = new ArrayList<>();
        List<String> banners = new ArrayList<>();
        List<User> users = new ArrayList<>();
        List<SeedMedia> images = new ArrayList<>();
        List<SeedMedia> videos = new ArrayList<>();
    }

    static final class SeedMedia {
        int user;
        String file;
        List<Integer> likes = new ArrayList<>();
        List<SeedComment> comments = new ArrayList<>();
    }

    static final class SeedComment { int user; String text; }

    static final class Upload {
        final byte[] data;
        final String contentType;
        Upload(byte[] data, String contentType) { this.data = data; this.contentType = contentType; }
    }

    Settings settings;
    final List<Category> categories = new ArrayList<>();
    final List<Country> countries = new ArrayList<>();
    final List<String> banners = new ArrayList<>();
    final Map<Integer, User> users = new LinkedHashMap<>();
    final Map<String, Integer> tokens = new LinkedHashMap<>();
    final List<Rating> ratings = new ArrayList<>();
    final Map<Integer, Media> media = new LinkedHashMap<>();
    final Map<String, Upload> uploads = new LinkedHashMap<>();
    final Set<String> generatedNames = new LinkedHashSet<>();
    final Map<String, String> lastOtp = new LinkedHashMap<>();
    private final SecureRandom random = new SecureRandom();
    private int nextUserId = 1, nextMediaId = 1, nextCommentId = 1;

    static Store load() {
        InputStream in = Store.class.getClassLoader().getResourceAsStream("standin/seed.json");
        if (in == null) throw new IllegalStateException("standin/seed.json is not on the class path");
        try (Reader r = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            return new Store(new Gson().fromJson(r, Seed.class));
        } catch (IOException e) {
            throw new IllegalStateException("cannot read standin/seed.json", e);
        }
    }

    private Store(Seed seed) {
        settings = seed.settings != null ? seed.settings : new Settings();
        for (GenImage g : seed.generated_images) {
            uploads.put(g.name, new Upload(png(g.w, g.h, g.color), "image/png"));
            generatedNames.add(g.name);
        }
        for (Category c : seed.categories) { if (c.icon == null) c.icon = "placeholder.png"; categories.add(c); }
        countries.addAll(seed.countries);
        banners.addAll(seed.banners);
        for (User u : seed.users) {
            normalise(u);
            if (u.image.isEmpty()) u.image = "placeholder.png";
            users.put(u.id, u);
            nextUserId = Math.max(nextUserId, u.id + 1);
            if (u.ratings != null) for (Double s : u.ratings) {
                Rating r = new Rating(); r.from = 0; r.to = u.id; r.star = s; r.description = "-"; ratings.add(r);
            }
            u.ratings = null;
        }
        addSeedMedia(seed.images, false);
        addSeedMedia(seed.videos, true);
    }

    private void addSeedMedia(List<SeedMedia> list, boolean video) {
        if (list == null) return;
        for (SeedMedia s : list) {
            Media m = addMedia(s.user, s.file, video);
            if (s.likes != null) m.likes.addAll(s.likes);
            if (s.comments != null) for (SeedComment c : s.comments) addComment(m, c.user, c.text);
        }
    }

    /** Fills defaults so no field is ever null ("-" from the app's forms counts as empty). */
    static void normalise(User u) {
        u.type = nz(u.type); u.email = nz(u.email); u.password = nz(u.password);
        u.firstname = nz(u.firstname); u.lastname = nz(u.lastname); u.phone = nz(u.phone);
        u.gender = gender(u.gender); u.dob = dob(u.dob); u.description = nz(u.description);
        u.award = nz(u.award); u.achievements = nz(u.achievements); u.price = nz(u.price);
        u.state = nz(u.state); u.country = nz(u.country); u.city = nz(u.city); u.address = nz(u.address);
        u.image = nz(u.image); u.celebrity = flag(u.celebrity, "0"); u.artist_manager = flag(u.artist_manager, "0");
        u.chat = flag(u.chat, "1"); u.user_call = flag(u.user_call, "1"); u.create_device = nz(u.create_device);
        if (u.cats == null) u.cats = new ArrayList<>();
    }

    static String nz(String s) {
        if (s == null) return "";
        s = s.trim();
        return s.equals("-") || s.equalsIgnoreCase("null") ? "" : s;
    }

    static String flag(String s, String dflt) {
        s = nz(s);
        return s.equals("0") || s.equals("1") ? s : dflt;
    }

    static String gender(String s) {
        s = nz(s);
        if (s.equalsIgnoreCase("male") || s.equals("1")) return "1";
        if (s.equalsIgnoreCase("female") || s.equals("2")) return "2";
        return "";
    }

    static String dob(String s) {
        s = nz(s);
        return s.matches("\\d{4}-\\d{2}-\\d{2}") ? s : "0000-00-00";
    }

    // ---- users and tokens ----

    User userByEmail(String email) {
        if (nz(email).isEmpty()) return null;
        for (User u : users.values()) if (u.email.equalsIgnoreCase(nz(email))) return u;
        return null;
    }

    /** By numeric id, or by e-mail as a fallback. */
    User user(String id) {
        try { return users.get(Integer.parseInt(nz(id))); } catch (NumberFormatException e) { return userByEmail(id); }
    }

    User addUser(User u) {
        normalise(u);
        u.id = nextUserId++;
        users.put(u.id, u);
        return u;
    }

    String newToken(User u) {
        byte[] b = new byte[16];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder("tok");
        for (byte x : b) sb.append(String.format("%02x", x));
        tokens.put(sb.toString(), u.id);
        return sb.toString();
    }

    User byToken(String token) {
        Integer id = token == null ? null : tokens.get(token.trim());
        return id == null ? null : users.get(id);
    }

    String newOtp(String mobile) {
        String prev = lastOtp.get(mobile), otp;
        do { otp = String.valueOf(1000 + random.nextInt(9000)); } while (otp.equals(prev));
        lastOtp.put(mobile, otp);
        return otp;
    }

    // ---- categories ----

    /** Categories offered to a user type; an artist manager (type 4) is an event organiser. */
    List<Category> categoriesOf(String type) {
        String t = "4".equals(type) ? "2" : type;
        List<Category> out = new ArrayList<>();
        for (Category c : categories) if (c.type.equals(t)) out.add(c);
        return out;
    }

    Category category(String id) {
        for (Category c : categories) if (c.id.equals(id)) return c;
        return null;
    }

    String categoryNames(User u) {
        StringBuilder sb = new StringBuilder();
        for (String id : u.cats) {
            Category c = category(id);
            if (c == null) continue;
            if (sb.length() > 0) sb.append(',');
            sb.append(c.name);
        }
        return sb.toString();
    }

    String categoryIds(User u) {
        StringBuilder sb = new StringBuilder();
        for (String id : u.cats) {
            if (category(id) == null) continue;
            if (sb.length() > 0) sb.append(',');
            sb.append(id);
        }
        return sb.toString();
    }

    String firstCategoryName(User u) {
        for (String id : u.cats) { Category c = category(id); if (c != null) return c.name; }
        return "";
    }

    // ---- ratings ----

    /** Average star of the ratings the user received, one decimal; "0" with none. */
    String star(User u) {
        double sum = 0; int n = 0;
        for (Rating r : ratings) if (r.to == u.id) { sum += r.star; n++; }
        return n == 0 ? "0" : String.format(Locale.US, "%.1f", sum / n);
    }

    int ratingCount(User u) {
        int n = 0;
        for (Rating r : ratings) if (r.to == u.id) n++;
        return n;
    }

    /** One rating per rater and person: a second rating replaces the first. */
    void rate(int from, int to, double star, String description) {
        ratings.removeIf(r -> r.from == from && r.to == to);
        Rating r = new Rating(); r.from = from; r.to = to; r.star = star; r.description = description;
        ratings.add(r);
    }

    // ---- uploads and media ----

    /** Stores bytes under a safe version of the client's file name and returns the stored name. */
    String storeUpload(String fileName, byte[] data, String contentType, String fallbackExt) {
        String name = nz(fileName).replace('\\', '/');
        name = name.substring(name.lastIndexOf('/') + 1).replaceAll("[^A-Za-z0-9._-]", "_");
        if (name.isEmpty() || name.startsWith(".")) name = "upload_" + System.currentTimeMillis() + "." + fallbackExt;
        if (generatedNames.contains(name)) name = "u_" + name;
        uploads.put(name, new Upload(data, contentType == null || contentType.isEmpty() ? typeOf(name) : contentType));
        return name;
    }

    static String typeOf(String name) {
        String n = name.toLowerCase(Locale.ROOT);
        if (n.endsWith(".png")) return "image/png";
        if (n.endsWith(".jpg") || n.endsWith(".jpeg")) return "image/jpeg";
        if (n.endsWith(".gif")) return "image/gif";
        if (n.endsWith(".mp4")) return "video/mp4";
        if (n.endsWith(".3gp")) return "video/3gpp";
        return "application/octet-stream";
    }

    Media addMedia(int user, String file, boolean video) {
        Media m = new Media();
        m.id = nextMediaId++; m.user = user; m.file = file; m.video = video;
        media.put(m.id, m);
        return m;
    }

    Media media(String id, boolean video) {
        try {
            Media m = media.get(Integer.parseInt(nz(id)));
            return m != null && m.video == video ? m : null;
        } catch (NumberFormatException e) { return null; }
    }

    List<Media> mediaOf(int user, boolean video) {
        List<Media> out = new ArrayList<>();
        for (Media m : media.values()) if (m.user == user && m.video == video) out.add(m);
        return out;
    }

    Comment addComment(Media m, int user, String text) {
        Comment c = new Comment();
        c.id = nextCommentId++; c.user = user; c.text = text; c.time = System.currentTimeMillis();
        m.comments.add(c);
        return c;
    }

    /** A small PNG of one colour with a lighter diagonal stripe, encoded by hand (no AWT needed). */
    static byte[] png(int w, int h, String hex) {
        w = Math.max(w, 1); h = Math.max(h, 1);
        int rgb = hex == null ? 0x9E9E9E : Integer.parseInt(hex.replace("#", ""), 16);
        byte[] raw = new byte[h * (1 + 3 * w)];
        for (int y = 0, i = 0; y < h; y++) {
            raw[i++] = 0; // filter type: none
            for (int x = 0; x < w; x++) {
                boolean stripe = Math.abs(x * h / w - y) < Math.max(2, h / 12);
                int c = stripe ? (rgb | 0x404040) : rgb;
                raw[i++] = (byte) (c >> 16); raw[i++] = (byte) (c >> 8); raw[i++] = (byte) c;
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(0x89); out.write('P'); out.write('N'); out.write('G'); out.write(13); out.write(10); out.write(26); out.write(10);
        ByteBuffer ihdr = ByteBuffer.allocate(13).putInt(w).putInt(h);
        ihdr.put((byte) 8).put((byte) 2).put((byte) 0).put((byte) 0).put((byte) 0); // 8-bit RGB
        chunk(out, "IHDR", ihdr.array());
        Deflater deflater = new Deflater(Deflater.BEST_COMPRESSION);
        deflater.setInput(raw);
        deflater.finish();
        ByteArrayOutputStream z = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        while (!deflater.finished()) z.write(buf, 0, deflater.deflate(buf));
        deflater.end();
        chunk(out, "IDAT", z.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
        byte[] t = type.getBytes(StandardCharsets.ISO_8859_1);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        out.write(ByteBuffer.allocate(4).putInt(data.length).array(), 0, 4);
        out.write(t, 0, 4);
        out.write(data, 0, data.length);
        out.write(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array(), 0, 4);
    }
}
