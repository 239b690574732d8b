/*
 * Stand-in for the cloud storage server, which cannot be had: a small HTTP server on 127.0.0.1
 * that keeps a user's cloud space in a local folder. It answers the service calls the app's
 * cloud client makes (access token, folder listing, attributes, delete, make folder, user info)
 * and serves file downloads. Run it with: CloudStorageServer <folder> <port> <account token>.
 */
package cloudserver;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * The user's space holds two folders, /EncryptedBackup and /PlainBackup (listed in that order),
 * each with one folder per backup record. Replies carry the service's code in the NSP_STATUS
 * header: 0 done, 6 access token refused, 9005 no such path, 1 bad call.
 */
public class CloudStorageServer {
    /** The space's size, reported by the user info call. */
    public static final long SPACE_CAPACITY = 5L * 1024 * 1024 * 1024;

    private static final String ATTR_FILE = ".nsp_attrs.json";

    private final File root;
    private final String accountToken;
    private final Set<String> accessTokens = new HashSet<String>();
    private final Gson gson = new Gson();
    private final List<String> calls = new ArrayList<String>();
    private HttpServer server;

    public CloudStorageServer(File root, String accountToken) {
        this.root = root;
        this.accountToken = accountToken;
        new File(root, "EncryptedBackup").mkdirs();
        new File(root, "PlainBackup").mkdirs();
    }

    public static void main(String[] args) throws IOException {
        new CloudStorageServer(new File(args[0]), args[2]).start(Integer.parseInt(args[1]));
    }

    /**
     * Starts serving on 127.0.0.1; port 0 picks a free port.
     *
     * @return the port
     */
    public int start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/nsp", this::handleService);
        server.createContext("/download", this::handleDownload);
        server.start();
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** Serves again on the port it had before it stopped, as a server that comes back in reach. */
    public void restart() throws IOException {
        start(server.getAddress().getPort());
    }

    /** Refuses every access token given so far, as when they expire. */
    public synchronized void revokeAccessTokens() {
        accessTokens.clear();
    }

    /** The service calls made so far, by name. */
    public synchronized List<String> getCalls() {
        return new ArrayList<String>(calls);
    }

    private void handleService(HttpExchange exchange) throws IOException {
        String text = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
        Map<String, String> form = parseForm(text);
        String service = form.get("nsp_svc");
        Object body;
        int code = 0;
        synchronized (this) {
            calls.add(service);
            if ("nsp.oauth.getAccessToken".equals(service)) {
                if (!accountToken.equals(form.get("account_token"))) {
                    send(exchange, 6, error("account token refused"));
                    return;
                }
                String token = UUID.randomUUID().toString();
                accessTokens.add(token);
                send(exchange, 0, single("access_token", token));
                return;
            }
            if (!accessTokens.contains(form.get("access_token"))) {
                send(exchange, 6, error("access token refused"));
                return;
            }
        }
        try {
            if ("nsp.VFS.lsdir".equals(service)) {
                File dir = file(form.get("path"));
                if (!dir.isDirectory()) {
                    send(exchange, 9005, error("no such path"));
                    return;
                }
                String[] fields = gson.fromJson(form.get("fields"), String[].class);
                Map<String, Double> options = gson.fromJson(form.get("options"),
                    new TypeToken<Map<String, Double>>() { }.getType());
                Double type = options == null ? null : options.get("type");
                int listType = type == null ? 0 : type.intValue();
                body = single("childList", list(exchange, form.get("path"), dir, fields, listType));
            } else if ("nsp.VFS.setattr".equals(service)) {
                Map<String, Map<String, String>> files = gson.fromJson(form.get("files"),
                    new TypeToken<Map<String, Map<String, String>>>() { }.getType());
                body = setAttributes(files);
            } else if ("nsp.VFS.rmfile".equals(service)) {
                body = remove(gson.fromJson(form.get("files"), String[].class));
            } else if ("nsp.VFS.mkfile".equals(service)) {
                body = makeFolders(form.get("path"), gson.fromJson(form.get("files"),
                    new TypeToken<List<Map<String, String>>>() { }.getType()));
            } else if ("nsp.user.getInfo".equals(service)) {
                body = userInfo(gson.fromJson(form.get("attrs"), String[].class));
            } else {
                code = 1;
                body = error("unknown service " + service);
            }
        } catch (RuntimeException e) {
            code = 1;
            body = error(String.valueOf(e.getMessage()));
        }
        send(exchange, code, body);
    }

    private void handleDownload(HttpExchange exchange) throws IOException {
        String query = exchange.getRequestURI().getRawQuery();
        File file = file(parseForm(query == null ? "" : query).get("path"));
        if (!file.isFile()) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        exchange.sendResponseHeaders(200, file.length());
        OutputStream out = exchange.getResponseBody();
        InputStream in = new FileInputStream(file);
        try {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        } finally {
            in.close();
            out.close();
        }
    }

    private List<Map<String, Object>> list(HttpExchange exchange, String path, File dir, String[] fields,
        int type) throws IOException {
        List<Map<String, Object>> children = new ArrayList<Map<String, Object>>();
        String[] names = dir.list();
        Arrays.sort(names);
        Map<String, Map<String, String>> attrs = readAttributes();
        for (String name : names) {
            File child = new File(dir, name);
            boolean wrongType = (type == 1 && !child.isFile()) || (type == 2 && !child.isDirectory());
            if (name.startsWith(".") || wrongType) {
                continue;
            }
            String childPath = (path.endsWith("/") ? path : path + "/") + name;
            Map<String, String> childAttrs = attrs.get(childPath);
            Map<String, Object> info = new LinkedHashMap<String, Object>();
            info.put("id", childPath);
            for (String field : fields) {
                if ("name".equals(field)) {
                    info.put("name", name);
                } else if ("size".equals(field)) {
                    info.put("size", child.length());
                } else if ("createTime".equals(field)) {
                    info.put("createTime", String.valueOf(child.lastModified()));
                } else if ("md5".equals(field) && child.isFile()) {
                    info.put("md5", md5(child));
                } else if ("sslUrl".equals(field) && child.isFile()) {
                    info.put("sslUrl", "http://" + exchange.getRequestHeaders().getFirst("Host")
                        + "/download?path=" + URLEncoder.encode(childPath, "UTF-8"));
                } else if (childAttrs != null && childAttrs.containsKey(field)) {
                    info.put(field, childAttrs.get(field));
                }
            }
            children.add(info);
        }
        return children;
    }

    private synchronized Map<String, Object> setAttributes(Map<String, Map<String, String>> files)
        throws IOException {
        Map<String, Map<String, String>> attrs = readAttributes();
        List<Map<String, Object>> success = new ArrayList<Map<String, Object>>();
        List<Map<String, Object>> fail = new ArrayList<Map<String, Object>>();
        for (Map.Entry<String, Map<String, String>> entry : files.entrySet()) {
            if (!file(entry.getKey()).exists()) {
                fail.add(failure(entry.getKey()));
                continue;
            }
            Map<String, String> fileAttrs = attrs.get(entry.getKey());
            if (fileAttrs == null) {
                fileAttrs = new HashMap<String, String>();
                attrs.put(entry.getKey(), fileAttrs);
            }
            fileAttrs.putAll(entry.getValue());
            success.add(single("name", entry.getKey()));
        }
        Files.write(new File(root, ATTR_FILE).toPath(), gson.toJson(attrs).getBytes(StandardCharsets.UTF_8));
        return result(success, fail);
    }

    private synchronized Map<String, Object> remove(String[] paths) throws IOException {
        Map<String, Map<String, String>> attrs = readAttributes();
        List<Map<String, Object>> success = new ArrayList<Map<String, Object>>();
        List<Map<String, Object>> fail = new ArrayList<Map<String, Object>>();
        for (String path : paths) {
            File file = file(path);
            if (file.exists() && delete(file)) {
                attrs.keySet().removeIf(key -> key.equals(path) || key.startsWith(path + "/"));
                success.add(single("name", path));
            } else {
                fail.add(failure(path));
            }
        }
        Files.write(new File(root, ATTR_FILE).toPath(), gson.toJson(attrs).getBytes(StandardCharsets.UTF_8));
        return result(success, fail);
    }

    private Map<String, Object> makeFolders(String path, List<Map<String, String>> files) {
        List<Map<String, Object>> success = new ArrayList<Map<String, Object>>();
        List<Map<String, Object>> fail = new ArrayList<Map<String, Object>>();
        for (Map<String, String> entry : files) {
            String childPath = (path.endsWith("/") ? path : path + "/") + entry.get("name");
            File dir = file(childPath);
            if ("Directory".equals(entry.get("type")) && (dir.isDirectory() || dir.mkdirs())) {
                success.add(single("name", childPath));
            } else {
                fail.add(failure(childPath));
            }
        }
        return result(success, fail);
    }

    private Map<String, String> userInfo(String[] names) {
        Map<String, String> info = new HashMap<String, String>();
        for (String name : names) {
            if ("product.spacecapacity".equals(name)) {
                info.put(name, String.valueOf(SPACE_CAPACITY));
            } else if ("profile.spaceextcapacity".equals(name)) {
                info.put(name, "0");
            } else if ("profile.usedspacecapacity".equals(name)) {
                info.put(name, String.valueOf(usedSize(root)));
            } else if ("product.fileuploadsize".equals(name)) {
                info.put(name, String.valueOf(SPACE_CAPACITY));
            }
        }
        return info;
    }

    private File file(String path) {
        if (path == null || path.contains("..")) {
            throw new IllegalArgumentException("bad path " + path);
        }
        return new File(root, path);
    }

    private Map<String, Map<String, String>> readAttributes() throws IOException {
        File file = new File(root, ATTR_FILE);
        if (!file.exists()) {
            return new HashMap<String, Map<String, String>>();
        }
        return gson.fromJson(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8),
            new TypeToken<HashMap<String, Map<String, String>>>() { }.getType());
    }

    private static long usedSize(File file) {
        File[] children = file.listFiles();
        if (children == null) {
            return file.getName().startsWith(".") ? 0 : file.length();
        }
        long size = 0;
        for (File child : children) {
            size += usedSize(child);
        }
        return size;
    }

    private static boolean delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        return file.delete();
    }

    private static String md5(File file) throws IOException {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(Files.readAllBytes(file.toPath()));
            return String.format("%032x", new java.math.BigInteger(1, digest));
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IOException(e);
        }
    }

    private static Map<String, Object> single(String key, Object value) {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put(key, value);
        return map;
    }

    private static Map<String, Object> error(String message) {
        return single("errMsg", message);
    }

    private static Map<String, Object> failure(String path) {
        Map<String, Object> map = single("name", path);
        map.put("errCode", 1);
        return map;
    }

    private static Map<String, Object> result(List<Map<String, Object>> success,
        List<Map<String, Object>> fail) {
        Map<String, Object> map = single("successList", success);
        map.put("failList", fail);
        return map;
    }

    private void send(HttpExchange exchange, int code, Object body) throws IOException {
        byte[] bytes = gson.toJson(body).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("NSP_STATUS", String.valueOf(code));
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    private static Map<String, String> parseForm(String text) throws UnsupportedEncodingException {
        Map<String, String> form = new HashMap<String, String>();
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
                    URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return form;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        try {
            return in.readAllBytes();
        } finally {
            in.close();
        }
    }
}
