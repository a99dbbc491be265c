package stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

/**
 * A stand-in for the x9 drone's camera file server, on 127.0.0.1 (the app's album port 8080):
 * GET /media/list gives the files as a JSON array of {name, size, thumbSize, date, video,
 * duration}; GET /media/NAME serves a file (a "Range: bytes=N-" request gets 206 and the tail),
 * GET /thumb/NAME its JPEG thumbnail. The drone's delete command (g2 c0x11, by name) calls
 * {@link #delete}. It starts with two photos and a video on two days.
 * Tests: {@code new DroneMediaServer(8080).start()}; {@code chunkDelayMs} slows file transfers.
 */
public class DroneMediaServer {
    static volatile DroneMediaServer current;
    public final Map<String, Media> files = new ConcurrentHashMap<>();
    /** Start offset of the last ranged request, -1 for none. */
    public volatile long lastRangeStart = -1;
    public volatile int chunkDelayMs;
    private final int port;
    private HttpServer server;

    /** One file on the camera's card. */
    public static class Media {
        public final byte[] data, thumb;
        final long date;
        final String duration;

        Media(byte[] data, byte[] thumb, long date, String duration) {
            this.data = data;
            this.thumb = thumb;
            this.date = date;
            this.duration = duration;
        }
    }

    public DroneMediaServer(int port) throws Exception {
        this.port = port;
        long day = 24 * 3600 * 1000L, t = 1700000000000L;
        put("IMG_0001.jpg", jpeg(Color.RED, 64), t, null);
        put("IMG_0002.jpg", jpeg(Color.GREEN, 64), t + day, null);
        byte[] video = new byte[256 * 1024];
        new Random(7).nextBytes(video);
        put("VID_0003.mp4", video, t + day + 60000, "00:12");
    }

    public void put(String name, byte[] data, long date, String duration) throws Exception {
        files.put(name, new Media(data, jpeg(Color.BLUE, 16), date, duration));
    }

    public static void delete(String name) {
        if (current != null) current.files.remove(name.trim());
    }

    public synchronized DroneMediaServer start() throws Exception {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/", this::handle);
        server.start();
        current = this;
        return this;
    }

    public synchronized void stop() {
        server.stop(0);
        if (current == this) current = null;
    }

    private void handle(HttpExchange ex) {
        try {
            String path = ex.getRequestURI().getPath();
            if (path.equals("/media/list")) {
                StringBuilder json = new StringBuilder("[");
                for (Map.Entry<String, Media> e : files.entrySet()) {
                    Media m = e.getValue();
                    json.append(json.length() > 1 ? "," : "").append("{\"name\":\"").append(e.getKey()).append("\",\"size\":")
                            .append(m.data.length).append(",\"thumbSize\":").append(m.thumb.length).append(",\"date\":").append(m.date)
                            .append(",\"video\":").append(e.getKey().endsWith(".mp4"))
                            .append(m.duration == null ? "" : ",\"duration\":\"" + m.duration + "\"").append('}');
                }
                send(ex, 200, json.append(']').toString().getBytes(StandardCharsets.UTF_8), 0);
                return;
            }
            Media m = files.get(path.substring(path.lastIndexOf('/') + 1));
            if (m == null) {
                send(ex, 404, new byte[0], 0);
            } else if (path.startsWith("/thumb/")) {
                send(ex, 200, m.thumb, 0);
            } else {
                String range = ex.getRequestHeaders().getFirst("Range");
                long from = range == null ? 0 : Long.parseLong(range.replaceAll("\\D*(\\d+)-.*", "$1"));
                lastRangeStart = range == null ? -1 : from;
                send(ex, range == null ? 200 : 206, m.data, (int) Math.min(from, m.data.length));
            }
        } catch (Exception e) {
            ex.close();
        }
    }

    private void send(HttpExchange ex, int status, byte[] data, int from) throws Exception {
        ex.sendResponseHeaders(status, data.length - from == 0 ? -1 : data.length - from);
        try (OutputStream out = ex.getResponseBody()) {
            for (int i = from; i < data.length; i += 8192) {
                out.write(data, i, Math.min(8192, data.length - i));
                out.flush();
                if (chunkDelayMs > 0) Thread.sleep(chunkDelayMs);
            }
        }
    }

    private static byte[] jpeg(Color color, int size) throws Exception {
        BufferedImage image = new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < size; x++) for (int y = 0; y < size; y++) image.setRGB(x, y, color.getRGB());
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "jpg", out);
        return out.toByteArray();
    }
}
