// Server stand-in for the app's REST backend: request parsing (path, query, form, JSON and multipart/form-data bodies) and replies.
package standin;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class Http {
    static final int MAX_BODY = 64 * 1024 * 1024;
    private static final Pattern NAME = Pattern.compile("(?i)(?:^|;)\\s*name=\"([^\"]*)\"");
    private static final Pattern FILENAME = Pattern.compile("(?i)filename=\"([^\"]*)\"");

    private Http() {}

    static final class Part {
        String name = "", fileName, contentType = "";
        byte[] data = new byte[0];

        boolean isFile() { return fileName != null; }

        String text() {
            String s = new String(data, StandardCharsets.UTF_8);
            // Retrofit's Gson converter sends a @Part String as a JSON string literal.
            if (contentType.toLowerCase(Locale.ROOT).contains("json") && s.startsWith("\"")) {
                try { return new Gson().fromJson(s, String.class); } catch (RuntimeException ignored) { }
            }
            return s;
        }
    }

    static final class Req {
        String method, host, contentType = "", token;
        List<String> seg = new ArrayList<>();
        final Map<String, String> query = new LinkedHashMap<>();
        final Map<String, String> form = new LinkedHashMap<>();
        JsonObject json;
        final List<Part> parts = new ArrayList<>();

        /** Path segment i (decoded), or "" when absent. */
        String seg(int i) { return i < seg.size() ? seg.get(i) : ""; }

        /** A named value from the JSON body, form body, query string or a multipart text part; null when absent. */
        String str(String key) {
            if (json != null && json.has(key)) {
                JsonElement e = json.get(key);
                if (e.isJsonNull()) return "";
                return e.isJsonPrimitive() ? e.getAsString() : e.toString();
            }
            if (form.containsKey(key)) return form.get(key);
            if (query.containsKey(key)) return query.get(key);
            for (Part p : parts) if (!p.isFile() && p.name.equals(key)) return p.text();
            return null;
        }

        JsonElement jsonValue(String key) { return json != null ? json.get(key) : null; }

        /** The first file part, preferring one of the given names. */
        Part file(String... names) {
            for (String n : names) for (Part p : parts) if (p.isFile() && p.name.equals(n)) return p;
            for (Part p : parts) if (p.isFile()) return p;
            return null;
        }
    }

    static Req parse(HttpExchange ex) throws IOException {
        Req r = new Req();
        r.method = ex.getRequestMethod();
        r.host = ex.getRequestHeaders().getFirst("Host");
        r.token = ex.getRequestHeaders().getFirst("Authorization");
        String ct = ex.getRequestHeaders().getFirst("Content-Type");
        if (ct != null) r.contentType = ct;

        String rawPath = ex.getRequestURI().getRawPath();
        List<String> raw = new ArrayList<>(Arrays.asList(rawPath.split("/", -1)));
        if (!raw.isEmpty() && raw.get(0).isEmpty()) raw.remove(0);
        if (!raw.isEmpty() && raw.get(raw.size() - 1).isEmpty()) raw.remove(raw.size() - 1);
        for (String s : raw) r.seg.add(decode(s.replace("+", "%2B")));
        String q = ex.getRequestURI().getRawQuery();
        if (q != null) parseForm(q.replace("+", "%2B"), r.query);

        byte[] body = readBody(ex.getRequestBody());
        if (r.contentType.toLowerCase(Locale.ROOT).startsWith("multipart/")) {
            parseMultipart(body, boundary(r.contentType), r.parts);
        } else if (body.length > 0) {
            // The app's POSTs carry JSON (whatever the declared type) or, for getParams(), a url-encoded form.
            String s = new String(body, StandardCharsets.UTF_8).trim();
            if (s.startsWith("{")) {
                try { r.json = new Gson().fromJson(s, JsonObject.class); } catch (RuntimeException ignored) { }
            } else {
                parseForm(s, r.form);
            }
        }
        return r;
    }

    private static byte[] readBody(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[16384];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
            if (out.size() > MAX_BODY) throw new IOException("request body too large");
        }
        return out.toByteArray();
    }

    static String decode(String s) {
        try { return URLDecoder.decode(s, "UTF-8"); } catch (Exception e) { return s; }
    }

    static void parseForm(String s, Map<String, String> into) {
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            if (eq < 0) into.put(decode(pair), "");
            else into.put(decode(pair.substring(0, eq)), decode(pair.substring(eq + 1)));
        }
    }

    static String boundary(String contentType) {
        for (String p : contentType.split(";")) {
            p = p.trim();
            if (p.toLowerCase(Locale.ROOT).startsWith("boundary=")) {
                String b = p.substring(9).trim();
                if (b.length() >= 2 && b.startsWith("\"") && b.endsWith("\"")) b = b.substring(1, b.length() - 1);
                return b;
            }
        }
        return null;
    }

    /** Splits a multipart/form-data body on its boundary; each part's headers end at the first blank line. */
    static void parseMultipart(byte[] body, String boundary, List<Part> into) {
        if (boundary == null || boundary.isEmpty()) return;
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] next = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] blank = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            pos += delim.length;
            if (pos + 1 < body.length && body[pos] == '-' && body[pos + 1] == '-') return; // closing delimiter
            int headEnd = indexOf(body, blank, pos);
            if (headEnd < 0) return;
            Part p = new Part();
            String head = new String(body, pos, headEnd - pos, StandardCharsets.UTF_8);
            for (String line : head.split("\r\n")) {
                int c = line.indexOf(':');
                if (c < 0) continue;
                String k = line.substring(0, c).trim().toLowerCase(Locale.ROOT), v = line.substring(c + 1).trim();
                if (k.equals("content-disposition")) {
                    Matcher m = NAME.matcher(v);
                    if (m.find()) p.name = m.group(1);
                    m = FILENAME.matcher(v);
                    if (m.find()) p.fileName = m.group(1);
                } else if (k.equals("content-type")) {
                    p.contentType = v;
                }
            }
            int start = headEnd + blank.length, end = indexOf(body, next, start);
            if (end < 0) end = body.length;
            p.data = Arrays.copyOfRange(body, start, end);
            into.add(p);
            pos = end < body.length ? end + 2 : -1;
        }
    }

    static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) if (hay[i + j] != needle[j]) continue outer;
            return i;
        }
        return -1;
    }

    static void send(HttpExchange ex, int code, String contentType, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", contentType);
        boolean head = "HEAD".equalsIgnoreCase(ex.getRequestMethod());
        ex.sendResponseHeaders(code, head ? -1 : body.length == 0 ? -1 : body.length);
        if (!head && body.length > 0) try (OutputStream os = ex.getResponseBody()) { os.write(body); }
        ex.close();
    }

    static void sendJson(HttpExchange ex, int code, JsonElement json) throws IOException {
        send(ex, code, "application/json; charset=utf-8", json.toString().getBytes(StandardCharsets.UTF_8));
    }

    static void sendText(HttpExchange ex, int code, String text) throws IOException {
        send(ex, code, "text/plain; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
    }

    /** Serves stored bytes, honouring a single "bytes=a-b" Range (video players ask for ranges). */
    static void sendFile(HttpExchange ex, Store.Upload u) throws IOException {
        String range = ex.getRequestHeaders().getFirst("Range");
        ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        int len = u.data.length;
        if (range != null && range.startsWith("bytes=") && len > 0) {
            String[] ab = range.substring(6).split(",")[0].split("-", -1);
            try {
                int a, b;
                if (ab[0].isEmpty()) { a = Math.max(0, len - Integer.parseInt(ab[1])); b = len - 1; }
                else { a = Integer.parseInt(ab[0]); b = ab.length > 1 && !ab[1].isEmpty() ? Math.min(Integer.parseInt(ab[1]), len - 1) : len - 1; }
                if (a <= b && a < len) {
                    ex.getResponseHeaders().set("Content-Range", "bytes " + a + "-" + b + "/" + len);
                    send(ex, 206, u.contentType, Arrays.copyOfRange(u.data, a, b + 1));
                    return;
                }
            } catch (NumberFormatException ignored) { }
        }
        send(ex, 200, u.contentType, u.data);
    }
}
