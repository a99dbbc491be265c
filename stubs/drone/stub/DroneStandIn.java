package stub;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketAddress;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * A stand-in for the x9 drone, on 127.0.0.1: UDP on one port (7088) for commands, replies and
 * telemetry, TCP on the next (7089) for firmware images. It speaks the frame laid out in the
 * kernel's CommandPacket (coded here on its own), answers the RSA/AES handshake with its own
 * RSA-1024 key (sign key "SIGN_KEY_PLACEHOLDER" as given), replies to every command with the
 * layout the app parses (seq + 1, result 0, at least 84 bytes), keeps a simple flight state
 * (ground / flying, height, draining battery, flips and moves) and pushes FlightInfo at 5 Hz.
 * Settings it keeps: Wi-Fi name, password and band (g1 c7), stick mode (g4 c17), height limit and
 * sensitivity (words 6 and 7 of each stick frame), video resolution (g2 c7); g1 c21 resets them.
 * It runs a calibration (g4 c12: 3 level, 1 six directions, 0 stop) whose stage the heartbeat
 * reply carries in byte 5 (progress 1..100, steps 1..7, 0xFF failed), reports its TF card there in
 * byte 31 (card speed, 0 = none) and empties it on g1 c12.
 * Its camera is {@link DroneCamera}, the IR battle's other side {@link DroneBattle}.
 * Run alone: {@code java stub.DroneStandIn [--port 7088]}; tests: {@code new DroneStandIn(7088).start()}.
 */
public class DroneStandIn {
    static final String SIGN_KEY = "SIGN_KEY_PLACEHOLDER";
    private static final int MIN_REPLY = 84;
    private final int port;
    private final KeyPair keys;
    private final byte[] keyBlob;
    private final SecureRandom random = new SecureRandom();
    private final Map<SocketAddress, Session> sessions = new ConcurrentHashMap<>();
    public final DroneCamera camera = new DroneCamera(this);
    public final DroneBattle battle = new DroneBattle();
    private DatagramSocket udp;
    private ServerSocket tcp;
    private ScheduledExecutorService ticker;

    /** Flight state; battery in percent, height in metres. */
    public volatile float battery = 90;
    public volatile boolean flying;
    public volatile float height;
    public volatile int mode;
    /** Extra fault bits (the app's FlightErrorManager bits) reported in telemetry, e.g. 1 << 22 USB. */
    public volatile int faults;
    /** Settings, calibration, TF card; corruptImage spoils the next firmware image received. */
    public volatile int handMode, band = 2, heightLimit = 300, sensitivity = 2, resolution = 720, tfCardFiles = 3;
    public volatile int calibType, calibStage;
    public volatile boolean calibrationFails, corruptImage;
    public volatile String ssid = "x9_0001", password = "12345678";
    public volatile String sysVersion = "X9_V10sp56_1-Release", mcuVersion = "X9_V01sp03_1-Release";
    private int actionTicks, calibTicks;
    private boolean headless;
    private String fcVersion = "X9_V01sp04_1-Release";
    private final ByteArrayOutputStream image = new ByteArrayOutputStream();
    private int imageLength;
    private Session otaSession;
    private volatile byte[] lastKey;
    private SocketAddress otaAddress;

    /** One phone session: the app's key blob as it arrives and the AES secret once sent. */
    static class Session {
        final ByteArrayOutputStream appBlob = new ByteArrayOutputStream();
        int chunks;
        byte[] secret;
        boolean ready;
        /** The last frames acted on, by sequence: {command, reply}. */
        final Map<Integer, byte[][]> handled = new LinkedHashMap<Integer, byte[][]>() {
            @Override
            protected boolean removeEldestEntry(Map.Entry<Integer, byte[][]> eldest) {
                return size() > 64;
            }
        };
    }

    public DroneStandIn(int port) throws Exception {
        this.port = port;
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        keys = generator.generateKeyPair();
        byte[] pub = keys.getPublic().getEncoded();
        byte[] sig = sign(pub);
        keyBlob = ByteBuffer.allocate(1028).order(ByteOrder.LITTLE_ENDIAN).put(Arrays.copyOf(pub, 512))
                .putShort((short) pub.length).put(Arrays.copyOf(sig, 512)).putShort((short) sig.length).array();
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 1 && args[0].equals("--port") ? Integer.parseInt(args[1]) : 7088;
        new DroneStandIn(port).start();
        System.out.println("drone stand-in on 127.0.0.1 udp " + port + ", tcp " + (port + 1));
        Thread.currentThread().join();
    }

    public synchronized DroneStandIn start() throws Exception {
        InetAddress host = InetAddress.getByName("127.0.0.1");
        udp = new DatagramSocket(new InetSocketAddress(host, port));
        tcp = new ServerSocket();
        tcp.setReuseAddress(true);
        tcp.bind(new InetSocketAddress(host, port + 1));
        sessions.clear();
        final DatagramSocket socket = udp;
        final ServerSocket server = tcp;
        thread(() -> {
            byte[] buffer = new byte[2048];
            while (!socket.isClosed()) {
                DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                socket.receive(packet);
                receive(Arrays.copyOf(packet.getData(), packet.getLength()), packet.getSocketAddress());
            }
        });
        thread(() -> {
            while (!server.isClosed()) {
                Socket client = server.accept();
                thread(() -> readImage(client));
            }
        });
        ticker = Executors.newSingleThreadScheduledExecutor();
        ticker.scheduleAtFixedRate(this::tick, 200, 200, TimeUnit.MILLISECONDS);
        return this;
    }

    /** Powers off: no more replies or telemetry until start() again. */
    public synchronized void stop() {
        ticker.shutdownNow();
        udp.close();
        try {
            tcp.close();
        } catch (Exception ignored) {
        }
    }

    /** The AES session secret (key + IV) of the last session that finished its handshake. */
    public byte[] sessionKey() {
        return lastKey;
    }

    interface Task {
        void run() throws Exception;
    }

    private static void thread(Task task) {
        Thread t = new Thread(() -> {
            try {
                task.run();
            } catch (Exception ignored) {
                // socket closed: the loop ends
            }
        });
        t.setDaemon(true);
        t.start();
    }

    private synchronized void receive(byte[] d, SocketAddress from) {
        try {
            handle(d, from);
        } catch (Exception ignored) {
            // a frame the drone cannot read is dropped
        }
    }

    private void handle(byte[] d, SocketAddress from) throws Exception {
        if (d.length < 19 || (d[0] & 0xFF) != 0xA5 || (d[1] & 0xFF) != 0x5A) return;
        ByteBuffer b = ByteBuffer.wrap(d).order(ByteOrder.LITTLE_ENDIAN);
        int seq = b.getShort(12) & 0xFFFF, type = d[14], n = b.getShort(15) & 0xFFFF;
        if (d.length < 19 + n || (b.getShort(17 + n) & 0xFFFF) != crc(d, 2, 15 + n)) return;
        byte[] p = Arrays.copyOfRange(d, 17, 17 + n);
        Session s = sessions.computeIfAbsent(from, k -> new Session());
        if (type == 1) {
            if (s.secret == null) return;
            p = aes(Cipher.DECRYPT_MODE, s.secret, p);
        }
        if (p[0] == 1 && p[1] == 0x0B) {
            handshake(s, from, seq, p);
        } else if (s.ready) {
            // A resent frame (same sequence and bytes) is answered again but acted on only once.
            byte[][] done = s.handled.get(seq);
            byte[] reply = done != null && Arrays.equals(p, done[0]) ? done[1] : command(s, from, p);
            if (reply == null) return;
            s.handled.put(seq, new byte[][]{p, reply});
            send(s, from, seq + 1, reply);
        }
    }

    private void handshake(Session s, SocketAddress from, int seq, byte[] p) throws Exception {
        int kind = p[131], idx = p[132] & 0xFF, result = 0, length = 0;
        byte[] data = new byte[128];
        if (kind == 1) {
            if (idx == 0) {
                sessions.clear();
                sessions.put(from, s = new Session());
            }
            if (idx == s.chunks) {
                s.appBlob.write(p, 3, Math.min(128, 1028 - s.appBlob.size()));
                s.chunks++;
            }
            length = Math.min(128, keyBlob.length - idx * 128);
            System.arraycopy(keyBlob, idx * 128, data, 0, length);
        } else if (kind == 2) {
            PublicKey app = appKey(s.appBlob.toByteArray());
            if (app == null) {
                result = 1;
            } else {
                s.secret = new byte[32];
                random.nextBytes(s.secret);
                Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
                rsa.init(Cipher.ENCRYPT_MODE, app);
                data = rsa.doFinal(s.secret);
                length = data.length;
            }
        } else if (kind == 3) {
            s.ready = s.secret != null;
            lastKey = s.secret;
        }
        ByteBuffer r = ByteBuffer.allocate(135).order(ByteOrder.LITTLE_ENDIAN).put((byte) 1).put((byte) 0x0B)
                .put((byte) result).put(data).put((byte) kind).put((byte) idx).putShort((short) length);
        udp.send(packet(frame(1, seq + 1, 0, r.array()), from));
    }

    /** The app's public key, when its blob holds a valid self-signature. */
    private static PublicKey appKey(byte[] blob) {
        try {
            ByteBuffer b = ByteBuffer.wrap(blob).order(ByteOrder.LITTLE_ENDIAN);
            byte[] pub = Arrays.copyOf(blob, b.getShort(512));
            byte[] sig = Arrays.copyOfRange(blob, 514, 514 + b.getShort(1026));
            PublicKey key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(pub));
            Signature verify = Signature.getInstance("SHA256withRSA");
            verify.initVerify(key);
            verify.update(pub);
            verify.update(SIGN_KEY.getBytes(StandardCharsets.UTF_8));
            return verify.verify(sig) ? key : null;
        } catch (Exception e) {
            return null;
        }
    }

    private byte[] sign(byte[] pub) throws Exception {
        Signature signature = Signature.getInstance("SHA256withRSA");
        signature.initSign(keys.getPrivate());
        signature.update(pub);
        signature.update(SIGN_KEY.getBytes(StandardCharsets.UTF_8));
        return signature.sign();
    }

    /** Applies one command and returns its reply payload, or null for none (sticks). */
    private byte[] command(Session s, SocketAddress from, byte[] p) throws Exception {
        int g = p[0], c = p[1] & 0xFF, v = p.length > 3 ? p[3] & 0xFF : 0;
        battle.command(g, c, p);
        ByteBuffer r = ByteBuffer.allocate(Math.max(MIN_REPLY, p.length)).order(ByteOrder.LITTLE_ENDIAN);
        r.put((byte) g).put((byte) c).put((byte) 0);
        if (g == 1) {
            if (c == 7) {
                if (v == 1 || v == 2) {
                    band = v;
                    ssid = text(p, 4, 40);
                    password = text(p, 44, 20);
                } else if (v == 3) {
                    band = 3 - band;
                }
                r.put((byte) (v == 0 ? band : v)).put(Arrays.copyOf(ssid.getBytes(StandardCharsets.UTF_8), 40))
                        .put(Arrays.copyOf(password.getBytes(StandardCharsets.UTF_8), 20));
            } else if (c == 8) {
                r.put((byte) 25).put((byte) battery).put((byte) calibStage).position(31);
                r.put((byte) (tfCardFiles > 0 ? 10 : 0)).putShort((short) (1024 - tfCardFiles));
            } else if (c == 9) {
                ota(s, from, r, v, ByteBuffer.wrap(p, 4, 4).order(ByteOrder.LITTLE_ENDIAN).getInt(), text(p, 8, p.length - 8));
            } else if (c == 0x12) {
                r.put(sysVersion.getBytes(StandardCharsets.US_ASCII));
            } else if (c == 0x0C) {
                tfCardFiles = 0;
            } else if (c == 0x15) {
                handMode = 0;
                heightLimit = 300;
                band = 2;
                sensitivity = 2;
                resolution = 720;
                ssid = "x9_0001";
                password = "12345678";
            }
        } else if (g == 4) {
            if (c == 1) {
                headless = (p[16] & 1) != 0;
                if ((p[15] & 0xFF) >= 20) heightLimit = p[15] & 0xFF;
                sensitivity = p[17] & 0xFF;
                return null;
            } else if (c == 8) {
                if (flying) actionTicks = 5;
                r.put(fcVersion.getBytes(StandardCharsets.US_ASCII));
            } else if (c == 9) {
                boolean takeoff = v == 1 || v == 3;
                if (takeoff && !flying && battery > 10) {
                    flying = true;
                    height = 1.2f;
                } else if (v == 2 && flying) {
                    flying = false;
                    height = 0;
                } else {
                    r.put(2, (byte) 1);
                }
            } else if (c == 0x0C) {
                calibType = v;
                calibStage = 0;
            } else if (c == 0x10) {
                r.put(mcuVersion.getBytes(StandardCharsets.US_ASCII));
            } else if (c == 0x11) {
                if (v != 0xFF) handMode = v;
                r.put(2, (byte) handMode).put((byte) handMode);
            } else if (c == 0x13) {
                r.put(fcVersion.getBytes(StandardCharsets.US_ASCII));
            } else if (c == 0x14) {
                r.put((byte) 0).putShort((short) (p[4] & 0xFF | (p[5] & 0xFF) << 8)).putShort((short) 0);
            } else if (c == 0x16) {
                if (flying) actionTicks = 5;
                else r.put(2, (byte) 1);
            }
        } else if (g == 2) {
            if (c == 0x11) DroneMediaServer.delete(text(p, 3, p.length - 3));
            if (c == 7) {
                resolution = p[4] == 0x0B ? 480 : 720;
            } else {
                camera.command(c, r);
            }
        }
        return r.array();
    }

    /** OTA control (g1 c9): 1 start (val = length), 3 checksum or "force-ota", 4 install, else query. */
    private void ota(Session s, SocketAddress from, ByteBuffer r, int kind, int value, String name) throws Exception {
        int status = 0;
        if (kind == 1) {
            image.reset();
            imageLength = value;
            otaSession = s;
            otaAddress = from;
        } else if (kind == 3) {
            String md5 = hex(MessageDigest.getInstance("MD5").digest(image.toByteArray()));
            status = name.equals("force-ota") || name.equalsIgnoreCase(md5) ? 0 : 1;
        } else if (kind == 4) {
            Matcher m = Pattern.compile("V\\d\\dsp\\d\\d[\\x21-\\x7e]*").matcher(new String(image.toByteArray(), StandardCharsets.ISO_8859_1));
            String version = m.find() ? m.group() : null;
            if (name.equals("ota-mcu")) {
                if (version != null) mcuVersion = version;
                for (int i = 0; i <= 100; i += 25) {
                    ByteBuffer push = ByteBuffer.allocate(MIN_REPLY).put((byte) 4).put((byte) 15);
                    push.put(54, (byte) i);
                    send(s, from, 0, push.array());
                }
            } else if (version != null) {
                sysVersion = version;
            }
        }
        r.put(2, (byte) status).put((byte) kind).putInt(image.size());
    }

    private void readImage(Socket client) throws Exception {
        InputStream in = client.getInputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            synchronized (this) {
                int before = image.size() / 8192;
                if (corruptImage && image.size() == 0) buffer[0] ^= 1;
                image.write(buffer, 0, n);
                if (otaSession != null && (image.size() / 8192 > before || image.size() >= imageLength)) {
                    send(otaSession, otaAddress, 0, ByteBuffer.allocate(MIN_REPLY).order(ByteOrder.LITTLE_ENDIAN)
                            .put((byte) 1).put((byte) 9).put((byte) 0).put((byte) 2).putInt(image.size()).array());
                }
            }
        }
        client.close();
    }

    /** Every 200 ms: battery, actions, and FlightInfo to each session that finished its handshake. */
    private synchronized void tick() {
        try {
            battery = Math.max(0, battery - (flying ? 0.05f : 0.005f));
            if (flying && battery < 5) {
                flying = false;
                height = 0;
            }
            if (actionTicks > 0) actionTicks--;
            if (calibType == 3 && calibStage < 100) {
                calibStage = calibrationFails && calibStage >= 50 ? 0xFF : calibStage + 10;
            } else if (calibType == 1 && calibStage < 7 && ++calibTicks % 3 == 0) {
                calibStage++;
            }
            mode = flying ? 1 : 0;
            ByteBuffer f = ByteBuffer.allocate(67).order(ByteOrder.LITTLE_ENDIAN).put((byte) 4).put((byte) 2);
            int errors = faults | (battery < 10 ? 1 << 9 : 0) | (battery < 20 ? 1 << 10 : 0) | (height * 10 >= heightLimit ? 1 << 13 : 0);
            f.putFloat(15, battery).putInt(19, errors).putFloat(23, mode | (flying && battery > 30 ? 1 << 8 : 0) | (headless ? 1 << 12 : 0));
            f.putFloat(35, 40).putFloat(39, 30).putFloat(43, battle.hitSource()).putFloat(47, 0);
            // State 1 (ready) flying or not: what forbids flight goes in the fault bits.
            f.putFloat(51, 1).putFloat(55, height).putFloat(63, actionTicks > 0 ? 1 : 0);
            for (Map.Entry<SocketAddress, Session> e : sessions.entrySet()) {
                if (e.getValue().ready) send(e.getValue(), e.getKey(), 0, f.array());
            }
        } catch (Exception ignored) {
            // socket closed while stopping
        }
    }

    private void send(Session s, SocketAddress to, int seq, byte[] plain) throws Exception {
        udp.send(packet(frame(plain[0] == 4 ? 2 : plain[0] == 2 ? 3 : 1, seq, 1, aes(Cipher.ENCRYPT_MODE, s.secret, plain)), to));
    }

    private static DatagramPacket packet(byte[] frame, SocketAddress to) {
        return new DatagramPacket(frame, frame.length, to);
    }

    /** sync A5 5A, type 7, ids, flag, version 1, length 4, offset 0, seq, enc, N, payload, CRC (LE). */
    static byte[] frame(int flag, int seq, int encrypted, byte[] payload) {
        ByteBuffer b = ByteBuffer.allocate(19 + payload.length).order(ByteOrder.LITTLE_ENDIAN);
        b.put((byte) 0xA5).put((byte) 0x5A).put((byte) 7).put((byte) 1).put((byte) 1).put((byte) 1).put((byte) flag)
                .put((byte) 1).putShort((short) 4).putShort((short) 0).putShort((short) seq).put((byte) encrypted)
                .putShort((short) payload.length).put(payload);
        return b.putShort((short) crc(b.array(), 2, 15 + payload.length)).array();
    }

    /** CRC-16/CCITT-FALSE. */
    static int crc(byte[] d, int off, int len) {
        int crc = 0xFFFF;
        for (int i = off; i < off + len; i++) {
            crc ^= (d[i] & 0xFF) << 8;
            for (int k = 0; k < 8; k++) crc = (crc & 0x8000) != 0 ? (crc << 1) ^ 0x1021 : crc << 1;
        }
        return crc & 0xFFFF;
    }

    /** AES-128/CBC/PKCS#5 with key = secret[0..16], IV = secret[16..32]. */
    static byte[] aes(int mode, byte[] secret, byte[] data) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(secret, 0, 16, "AES"), new IvParameterSpec(secret, 16, 16));
        return cipher.doFinal(data);
    }

    private static String text(byte[] p, int off, int len) {
        int end = off;
        while (end < Math.min(p.length, off + len) && p[end] != 0) end++;
        return new String(p, off, end - off, StandardCharsets.UTF_8);
    }

    private static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) sb.append(String.format("%02x", b & 0xFF));
        return sb.toString();
    }
}
