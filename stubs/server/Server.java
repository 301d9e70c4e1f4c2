// Stands in for the app's own server (ConstantUtils.base_url_host, /rqjlzs/api): JDK HttpServer on 127.0.0.1:8070, state in Store.
package server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Endpoints are routed by the first path segment after /rqjlzs/api/ (the ConstantUtils field name);
 * the rest of the path (e.g. "17" of getUnitsForType/17) is handed in as Request.rest. Other paths
 * under /rqjlzs/ are files: Store.files (documents and uploads).
 */
public class Server {

    public static final int PORT = 8070;
    public static final String ROOT = "/rqjlzs/";
    public static final String API = ROOT + "api/";
    public static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    /** An endpoint: answers with ok(...) or fail(...). */
    public interface Handler {
        JsonObject handle(Request request) throws Exception;
    }

    private static final Map<String, Handler> routes = new HashMap<String, Handler>();
    /** Endpoints that need the token that login returned. */
    private static final Set<String> authorized = new HashSet<String>();
    private static HttpServer http;

    /** Starts the server once per JVM; later calls do nothing. */
    public static synchronized void start() {
        if (http != null) {
            return;
        }
        try {
            Store.load();
            AuthApi.register();
            HomeApi.register();
            ContactsApi.register();
            DynamicApi.register();
            ProjectApi.register();
            PersonnelApi.register();
            AttendanceApi.register();
            SiteApi.register();
            StatsApi.register();
            http = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
            http.createContext(ROOT, new HttpHandler() {
                @Override
                public void handle(HttpExchange exchange) throws IOException {
                    serve(exchange);
                }
            });
            http.start();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    public static void main(String[] args) {
        start();
        System.out.println("server on http://127.0.0.1:" + PORT + API);
    }

    /** Routes API + name to handler; with auth, a request without a known token gets errcode 4011. */
    public static void route(String name, boolean auth, Handler handler) {
        routes.put(name, handler);
        if (auth) {
            authorized.add(name);
        }
    }

    public static JsonObject ok(Object msg) {
        JsonObject reply = new JsonObject();
        reply.addProperty("errcode", 200);
        reply.add("msg", msg instanceof JsonElement ? (JsonElement) msg : GSON.toJsonTree(msg));
        return reply;
    }

    /** Key of a reply that is an HTML page (the body the app shows as it is) instead of JSON. */
    private static final String HTML = " html";

    public static JsonObject html(String page) {
        JsonObject reply = new JsonObject();
        reply.addProperty(HTML, page);
        return reply;
    }

    public static JsonObject fail(int errcode, String msg) {
        JsonObject reply = new JsonObject();
        reply.addProperty("errcode", errcode);
        reply.addProperty("msg", msg);
        return reply;
    }

    /** Set and not the text "null" that the app sends for a null value. */
    public static boolean given(String value) {
        return value != null && !value.isEmpty() && !"null".equals(value);
    }

    /** The value as a whole number, 0 for none. */
    public static int number(String value) {
        return value != null && value.matches("\\d+") ? Integer.parseInt(value) : 0;
    }

    /** One page (pageIndex from 1, pageSize, 20 if not given) of items under key, with totalRecorder, totalPage and curPage. */
    public static JsonObject page(Request r, Iterable<? extends JsonElement> items, String key) {
        List<JsonElement> all = new ArrayList<JsonElement>();
        for (JsonElement item : items) {
            all.add(item);
        }
        int pageIndex = number(r.param("pageIndex")) > 0 ? number(r.param("pageIndex")) : 1;
        int pageSize = number(r.param("pageSize")) > 0 ? number(r.param("pageSize")) : 20;
        JsonArray part = new JsonArray();
        for (int i = (pageIndex - 1) * pageSize; i < all.size() && i < pageIndex * pageSize; i++) {
            part.add(all.get(i));
        }
        JsonObject msg = new JsonObject();
        msg.addProperty("totalRecorder", all.size());
        msg.addProperty("totalPage", (all.size() + pageSize - 1) / pageSize);
        msg.addProperty("curPage", pageIndex);
        msg.add(key, part);
        return msg;
    }

    private static void serve(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            if (path.startsWith(API)) {
                String[] parts = path.substring(API.length()).split("/", 2);
                Handler handler = routes.get(parts[0]);
                if (handler == null) {
                    send(exchange, 404, "text/plain;charset=UTF-8", ("no endpoint " + parts[0]).getBytes(StandardCharsets.UTF_8));
                    return;
                }
                Request request = new Request(exchange, parts.length > 1 ? parts[1] : "");
                JsonObject reply;
                synchronized (Store.class) {
                    request.user = Store.userOfToken(request.token);
                    if (request.user == null && authorized.contains(parts[0])) {
                        reply = fail(4011, "登录过期，请重新登录");
                    } else {
                        reply = handler.handle(request);
                    }
                }
                if (reply.has(HTML)) {
                    send(exchange, 200, "text/html;charset=UTF-8", reply.get(HTML).getAsString().getBytes(StandardCharsets.UTF_8));
                    return;
                }
                send(exchange, 200, "application/json;charset=UTF-8", GSON.toJson(reply).getBytes(StandardCharsets.UTF_8));
            } else {
                byte[] file = Store.files.get(path.substring(ROOT.length()));
                if (file == null) {
                    send(exchange, 404, "text/plain;charset=UTF-8", ("no file " + path).getBytes(StandardCharsets.UTF_8));
                } else {
                    send(exchange, 200, Store.contentType(path), file);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(exchange, 500, "text/plain;charset=UTF-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    /** An uploaded file part. */
    public static class Upload {
        public final String filename;
        public final byte[] bytes;

        Upload(String filename, byte[] bytes) {
            this.filename = filename;
            this.bytes = bytes;
        }
    }

    /** One request: query, form, multipart and JSON body parameters together in params. */
    public static class Request {
        public final String method;
        /** The path after the endpoint name, "" if none. */
        public final String rest;
        public final String token;
        public final String host;
        public final Map<String, String> params = new LinkedHashMap<String, String>();
        public final Map<String, Upload> files = new LinkedHashMap<String, Upload>();
        /** Every file part in order, also those sharing one part name. */
        public final List<Upload> uploads = new ArrayList<Upload>();
        /** The body when it is a JSON object, else null. */
        public JsonObject json;
        /** The user of the Authorization token, else null. */
        public JsonObject user;

        Request(HttpExchange exchange, String rest) throws IOException {
            this.method = exchange.getRequestMethod();
            this.rest = rest;
            this.token = exchange.getRequestHeaders().getFirst("Authorization");
            this.host = exchange.getRequestHeaders().getFirst("Host");
            parseForm(exchange.getRequestURI().getRawQuery());
            byte[] body = readAll(exchange.getRequestBody());
            String type = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type")).toLowerCase();
            String text = new String(body, StandardCharsets.UTF_8);
            if (type.startsWith("multipart/form-data")) {
                String boundary = exchange.getRequestHeaders().getFirst("Content-Type").replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1");
                parseMultipart(body, boundary);
            } else if (type.startsWith("application/x-www-form-urlencoded")) {
                parseForm(text);
            } else if (text.trim().startsWith("{")) {
                json = JsonParser.parseString(text).getAsJsonObject();
                for (Map.Entry<String, JsonElement> entry : json.entrySet()) {
                    JsonElement value = entry.getValue();
                    if (!value.isJsonNull()) {
                        params.put(entry.getKey(), value.isJsonPrimitive() ? value.getAsString() : value.toString());
                    }
                }
            }
        }

        public String param(String name) {
            return params.get(name);
        }

        /** The address of a file under /rqjlzs/ as the app reaches this server. */
        public String url(String path) {
            return "http://" + host + ROOT + path;
        }

        private void parseForm(String form) throws IOException {
            if (form == null || form.isEmpty()) {
                return;
            }
            for (String pair : form.split("&")) {
                int i = pair.indexOf('=');
                String name = i < 0 ? pair : pair.substring(0, i);
                String value = i < 0 ? "" : pair.substring(i + 1);
                params.put(URLDecoder.decode(name, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
            }
        }

        private void parseMultipart(byte[] body, String boundary) {
            byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
            byte[] blank = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
            int pos = indexOf(body, delimiter, 0);
            while (pos >= 0) {
                int start = pos + delimiter.length;
                int next = indexOf(body, delimiter, start);
                int headersEnd = indexOf(body, blank, start);
                if (next < 0 || headersEnd < 0 || headersEnd > next) {
                    break;
                }
                String headers = new String(body, start, headersEnd - start, StandardCharsets.UTF_8);
                byte[] content = Arrays.copyOfRange(body, headersEnd + blank.length, next - 2);
                String name = attribute(headers, "name");
                String filename = attribute(headers, "filename");
                if (filename != null) {
                    files.put(name, new Upload(filename, content));
                    uploads.add(files.get(name));
                } else if (name != null) {
                    params.put(name, new String(content, StandardCharsets.UTF_8));
                }
                pos = next;
            }
        }

        private static String attribute(String headers, String key) {
            Matcher matcher = Pattern.compile("[; ]" + key + "=\"([^\"]*)\"").matcher(headers);
            return matcher.find() ? matcher.group(1) : null;
        }

        private static int indexOf(byte[] data, byte[] part, int from) {
            for (int i = from; i <= data.length - part.length; i++) {
                int j = 0;
                while (j < part.length && data[i + j] == part[j]) {
                    j++;
                }
                if (j == part.length) {
                    return i;
                }
            }
            return -1;
        }

        private static byte[] readAll(InputStream in) throws IOException {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        }
    }
}
