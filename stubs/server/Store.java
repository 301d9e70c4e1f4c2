// Stands in for the app server's database: the stand-in server's state in memory, seeded from stubs/server/seed.json.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * data holds the seed's collections (users, units, unit_types, user_types, project_groups, friends,
 * references, qr_logins, ...) as JSON, changed in place by the endpoints. Server calls endpoints
 * while holding the Store.class lock.
 */
public class Store {

    /** Relative to the working directory, the project root. */
    public static final String SEED = "stubs/server/seed.json";

    public static JsonObject data;
    /** Login tokens to user ids; one token per user. */
    public static final Map<String, Integer> tokens = new HashMap<String, Integer>();
    /** Files served under /rqjlzs/ by path: the seed's documents (path to text) and images, and uploads ("upload/N.ext"). */
    public static final Map<String, byte[]> files = new HashMap<String, byte[]>();

    static void load() throws IOException {
        Reader reader = new InputStreamReader(new FileInputStream(SEED), StandardCharsets.UTF_8);
        try {
            data = JsonParser.parseReader(reader).getAsJsonObject();
        } finally {
            reader.close();
        }
        // A .pdf document is given by its text and made into a one-page PDF.
        for (Map.Entry<String, JsonElement> document : data.getAsJsonObject("documents").entrySet()) {
            String text = document.getValue().getAsString();
            files.put(document.getKey(), document.getKey().endsWith(".pdf") ? pdf(text) : text.getBytes(StandardCharsets.UTF_8));
        }
        images(data);
    }

    /** An image the seed names: a path under /rqjlzs/, or its address. */
    private static final Pattern IMAGE = Pattern.compile("(?:http://[^/]+/rqjlzs/)?([\\w-]+/[\\w/.-]+\\.(jpg|png))");

    /** Every image the seed names under element is served as a plain placeholder picture of its kind. */
    private static void images(JsonElement element) throws IOException {
        if (element.isJsonPrimitive()) {
            Matcher image = IMAGE.matcher(element.getAsString());
            if (image.matches() && !files.containsKey(image.group(1))) {
                files.put(image.group(1), Files.readAllBytes(Paths.get("stubs/server/placeholder." + image.group(2))));
            }
        } else if (element.isJsonArray()) {
            for (JsonElement child : element.getAsJsonArray()) {
                images(child);
            }
        } else if (element.isJsonObject()) {
            for (Map.Entry<String, JsonElement> child : element.getAsJsonObject().entrySet()) {
                images(child.getValue());
            }
        }
    }

    /** The named collection, made empty if the seed has none. */
    public static JsonArray list(String name) {
        if (!data.has(name)) {
            data.add(name, new JsonArray());
        }
        return data.getAsJsonArray(name);
    }

    /** The first item of list whose key equals value (compared as text), or null. */
    public static JsonObject find(String list, String key, Object value) {
        for (JsonElement item : list(list)) {
            JsonObject object = item.getAsJsonObject();
            if (value != null && String.valueOf(value).equals(text(object, key))) {
                return object;
            }
        }
        return null;
    }

    /** One more than the largest key in list. */
    public static int nextId(String list, String key) {
        int max = 0;
        for (JsonElement item : list(list)) {
            max = Math.max(max, item.getAsJsonObject().get(key).getAsInt());
        }
        return max + 1;
    }

    /** The value as text, or null when missing or JSON null. */
    public static String text(JsonObject object, String key) {
        JsonElement value = object.get(key);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }

    /** A new token for user; the user's older tokens end (their next request gets 4011). */
    public static String login(JsonObject user) {
        int userId = user.get("user_id").getAsInt();
        for (Iterator<Integer> it = tokens.values().iterator(); it.hasNext(); ) {
            if (it.next() == userId) {
                it.remove();
            }
        }
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, userId);
        return token;
    }

    public static JsonObject userOfToken(String token) {
        Integer userId = token == null ? null : tokens.get(token);
        return userId == null ? null : find("users", "user_id", userId);
    }

    /** Keeps an upload and gives its path under /rqjlzs/. */
    public static String save(Server.Upload upload) {
        int dot = upload.filename.lastIndexOf('.');
        String path = "upload/" + (uploads() + 1) + (dot < 0 ? "" : upload.filename.substring(dot).toLowerCase());
        files.put(path, upload.bytes);
        return path;
    }

    public static int uploads() {
        int count = 0;
        for (String path : files.keySet()) {
            if (path.startsWith("upload/")) {
                count++;
            }
        }
        return count;
    }

    static String contentType(String path) {
        String name = path.toLowerCase();
        if (name.endsWith(".pdf")) {
            return "application/pdf";
        } else if (name.endsWith(".html")) {
            return "text/html;charset=UTF-8";
        } else if (name.endsWith(".png")) {
            return "image/png";
        } else if (name.endsWith(".jpg") || name.endsWith(".jpeg")) {
            return "image/jpeg";
        }
        return "application/octet-stream";
    }

    /** A one-page PDF showing text (ASCII, one line per line of text) in Helvetica. */
    static byte[] pdf(String text) {
        StringBuilder content = new StringBuilder("BT /F1 16 Tf 22 TL 72 720 Td");
        for (String line : text.split("\n")) {
            content.append(" (").append(line.replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)")).append(") Tj T*");
        }
        content.append(" ET");
        String[] objects = {
                "<< /Type /Catalog /Pages 2 0 R >>",
                "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
                "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 612 792] /Contents 4 0 R /Resources << /Font << /F1 5 0 R >> >> >>",
                "<< /Length " + content.length() + " >>\nstream\n" + content + "\nendstream",
                "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>"};
        StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
        int[] offsets = new int[objects.length];
        for (int i = 0; i < objects.length; i++) {
            offsets[i] = pdf.length();
            pdf.append(i + 1).append(" 0 obj\n").append(objects[i]).append("\nendobj\n");
        }
        int xref = pdf.length();
        pdf.append("xref\n0 ").append(objects.length + 1).append("\n0000000000 65535 f \n");
        for (int offset : offsets) {
            pdf.append(String.format("%010d 00000 n \n", offset));
        }
        pdf.append("trailer\n<< /Size ").append(objects.length + 1).append(" /Root 1 0 R >>\nstartxref\n")
                .append(xref).append("\n%%EOF\n");
        return pdf.toString().getBytes(StandardCharsets.ISO_8859_1);
    }

    public static String userName(String userId) {
        JsonObject user = find("users", "user_id", userId);
        return user == null ? "" : text(user, "name");
    }

    public static String typeName(String userTypeId) {
        JsonObject type = find("user_types", "user_type_id", userTypeId);
        return type == null ? "" : text(type, "name");
    }

    /** The user's project role (user_type_id of the membership), 0 if not a member. */
    public static int role(JsonObject user, String groupId) {
        JsonObject group = find("project_groups", "project_group_id", groupId);
        if (group != null) {
            for (JsonElement item : group.getAsJsonArray("members")) {
                if (text(user, "user_id").equals(text(item.getAsJsonObject(), "user_id"))) {
                    return item.getAsJsonObject().get("user_type_id").getAsInt();
                }
            }
        }
        return 0;
    }

    public static List<JsonObject> newestFirst(List<JsonObject> items) {
        Collections.sort(items, new Comparator<JsonObject>() {
            public int compare(JsonObject a, JsonObject b) {
                return Long.compare(b.get("insert_time").getAsLong(), a.get("insert_time").getAsLong());
            }
        });
        return items;
    }

    public static JsonObject group(String id) {
        return find("project_groups", "project_group_id", id);
    }

    /** The unit projects of the project group. */
    public static List<JsonObject> projectsOf(String groupId) {
        List<JsonObject> projects = new ArrayList<JsonObject>();
        for (JsonElement item : list("projects")) {
            if (String.valueOf(groupId).equals(text(item.getAsJsonObject(), "project_group_id"))) {
                projects.add(item.getAsJsonObject());
            }
        }
        return projects;
    }

    /** Seconds since 1970, as the app's times are. */
    public static long now() {
        return System.currentTimeMillis() / 1000;
    }

    /** The start (0:00 here) of the day of the time in seconds. */
    public static long dayStart(long seconds) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(seconds * 1000);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis() / 1000;
    }

    public static String format(long seconds, String pattern) {
        return new SimpleDateFormat(pattern).format(new Date(seconds * 1000));
    }
}
