package stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * A stand-in for the maker's server, on 127.0.0.1 (plain JDK HTTP server): the firmware list
 * and files (MD5 hex as fileEncode), the statistics upload (keeps each received "data" list,
 * answers errCode "90000"), the FAQ and guide pages (the guide links a video) and the account
 * calls for the password reset (the mailed code is random and written to its log). JSON replies
 * are encrypted as the app's SecurityUtils decrypts them: Base64 of a 16-byte IV + AES/CBC/PKCS5
 * cipher text, key = SHA-256 of "RESPONSE_KEY_PLACEHOLDER".
 * Run: java stub.ServerStandIn [port] (default 8090).
 */
public class ServerStandIn {
    private static final String KEY = "RESPONSE_KEY_PLACEHOLDER";
    private static final String OK = "90000";
    private final HttpServer http;
    private final SecureRandom random = new SecureRandom();
    private final List<String> firmware = new CopyOnWriteArrayList<>();
    private final Map<String, byte[]> files = new HashMap<>();
    private final Map<String, String> codes = new HashMap<>();
    private final Map<String, String> passwords = new HashMap<>();
    /** What the statistics calls received: path -> the "data" JSON lists in order. */
    public final Map<String, List<String>> received = new LinkedHashMap<>();
    /** Every line the server logged (mails included). */
    public final List<String> log = new CopyOnWriteArrayList<>();
    /** When set, uploads are answered with errCode "90001" and not kept. */
    public volatile boolean refuseUploads;

    public ServerStandIn(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    public String getUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    /** Lists a firmware file; fileEncode is its MD5 unless given. */
    public synchronized void addFirmware(int type, int model, long logicVersion, String sysName, byte[] data, String fileEncode) {
        files.put(sysName, data);
        firmware.add(String.format("{\"type\":%d,\"model\":%d,\"logicVersion\":%d,\"startVersion\":0,\"endVersion\":0,"
                        + "\"fileSize\":%d,\"forceSign\":\"0\",\"forceOta\":\"0\",\"fileEncode\":\"%s\",\"sysName\":\"%s\","
                        + "\"updateContent\":\"Fixes and improvements\"}", type, model, logicVersion, data.length,
                fileEncode != null ? fileEncode : md5(data), sysName));
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        Map<String, String> form = form(ex.getRequestBody());
        try {
            if (path.equals("/firmware/list")) {
                json(ex, "{\"errCode\":\"90000\",\"data\":" + firmware + "}");
            } else if (path.startsWith("/firmware/file/")) {
                byte[] data;
                synchronized (this) {
                    data = files.get(path.substring("/firmware/file/".length()));
                }
                send(ex, data == null ? 404 : 200, "application/octet-stream", data == null ? new byte[0] : data);
            } else if (path.startsWith("/statistics/")) {
                if (refuseUploads || form.get("data") == null) {
                    log("refused " + path);
                    json(ex, reply("90001", "refused"));
                } else {
                    synchronized (received) {
                        received.computeIfAbsent(path, k -> new ArrayList<>()).add(form.get("data"));
                    }
                    log("kept " + path + " " + form.get("data"));
                    json(ex, reply(OK, ""));
                }
            } else if (path.startsWith("/account/")) {
                json(ex, account(path, form));
            } else if (path.equals("/faq")) {
                page(ex, "<html><head><title>FAQ</title></head><body><h1>FAQ</h1>"
                        + "<h2>The drone does not connect</h2><p>Join the drone's Wi-Fi, then open the app.</p>"
                        + "<h2>How do I update the firmware?</h2><p>Settings, firmware update, while connected.</p></body></html>");
            } else if (path.equals("/guide")) {
                page(ex, "<html><head><title>Guide</title></head><body><h1>Gimbal guide</h1>"
                        + "<p>Hold the M key to switch modes.</p><a href=\"javascript:fm.playVideo('" + getUrl() + "/guide/video.mp4', 'Gimbal guide')\">Watch the video</a></body></html>");
            } else if (path.equals("/guide/video.mp4")) {
                byte[] video = new byte[4096];
                random.nextBytes(video);
                send(ex, 200, "video/mp4", video);
            } else {
                send(ex, 404, "text/plain", new byte[0]);
            }
        } catch (Exception e) {
            log("error " + path + " " + e);
            send(ex, 500, "text/plain", new byte[0]);
        }
    }

    private synchronized String account(String path, Map<String, String> form) {
        String email = form.get("email");
        String code = form.get("code");
        if (email == null || !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            return reply("90002", "Invalid email address");
        }
        if (path.equals("/account/sendEmailCode")) {
            String sent = String.format("%06d", random.nextInt(1000000));
            codes.put(email, sent);
            log("mail to " + email + ": your verification code is " + sent);
            return reply(OK, "");
        }
        if (code == null || !code.equals(codes.get(email))) {
            return reply("90003", "Wrong verification code");
        }
        if (path.equals("/account/verifyEmailCode")) {
            return reply(OK, "");
        }
        String password = form.get("password");
        if (path.equals("/account/resetPassword") && password != null && password.length() >= 8) {
            passwords.put(email, password);
            codes.remove(email);
            log("password of " + email + " reset");
            return reply(OK, "");
        }
        return reply("90004", "The password must have at least 8 characters");
    }

    private static String reply(String errCode, String errMsg) {
        return "{\"errCode\":\"" + errCode + "\",\"errMsg\":\"" + errMsg + "\"}";
    }

    private void log(String line) {
        log.add(line);
        System.out.println("[server] " + line);
    }

    private static Map<String, String> form(InputStream in) throws IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            body.write(buffer, 0, n);
        }
        Map<String, String> form = new HashMap<>();
        for (String pair : body.toString("UTF-8").split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return form;
    }

    private static void json(HttpExchange ex, String json) throws Exception {
        byte[] iv = new byte[16];
        new SecureRandom().nextBytes(iv);
        byte[] key = MessageDigest.getInstance("SHA-256").digest(KEY.getBytes(StandardCharsets.UTF_8));
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
        byte[] text = cipher.doFinal(json.getBytes(StandardCharsets.UTF_8));
        byte[] data = new byte[16 + text.length];
        System.arraycopy(iv, 0, data, 0, 16);
        System.arraycopy(text, 0, data, 16, text.length);
        send(ex, 200, "text/plain", Base64.getEncoder().encode(data));
    }

    private static void page(HttpExchange ex, String html) throws IOException {
        send(ex, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    public static String md5(byte[] data) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Starts the server with one firmware file for each part the products update. */
    public static ServerStandIn startWithFirmware(int port) throws IOException {
        ServerStandIn server = new ServerStandIn(port);
        int[][] parts = {{13, 0, 1203}, {0, 4, 1204}, {3, 5, 12}, {8, 5, 12}};
        for (int[] p : parts) {
            byte[] data = new byte[64 * 1024];
            server.random.nextBytes(data);
            server.addFirmware(p[0], p[1], p[2], "fw_" + p[0] + "_" + p[1] + "_" + p[2] + ".bin", data, null);
        }
        server.log("listening on " + server.getUrl());
        return server;
    }

    public static void main(String[] args) throws IOException {
        startWithFirmware(args.length > 0 ? Integer.parseInt(args[0]) : 8090);
    }
}
