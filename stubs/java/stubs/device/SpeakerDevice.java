package stubs.device;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Plain stand-in for the speaker / TV box, a device that cannot be had. It runs in the project's own
 * network namespace (stubs/device/netns.sh) and lets the app's remote-control code run:
 * UDP 44654 takes frames checked the way UdpSingleton.isSuccessData checks them (length, SHA-1 of
 * salt + JSON, XOR byte, increasing time), logs each accepted action and answers 204 (201 with the
 * stored sound config), 501 (app status), 1100 and 1101 (Kugou); 201 stores a new sound config,
 * 203 restores the default one, 500 starts a simulated app download. UDP 44655 takes the
 * microphone PCM stream and counts its bytes.
 *
 * Usage: java stubs.device.SpeakerDevice <bind address> <log file>
 * -Dstarloop.device.layout=3.1|3.1Max|5.1|5.1Max|7.1|7.1Max (or 0..5, default 5.1): speaker layout.
 * -Dstarloop.device.downloadMs=N (default 5000): how long a simulated download takes.
 * -Dstarloop.device.timeCheck=false: accept frames whose time does not increase.
 * Log lines: READY, ACTION <json>, DROP <reason> <address>, REPLY <json>, PCM <total bytes>, STOP.
 */
public final class SpeakerDevice {
    static final String SALT = "YOUR_HASH_SALT";
    static final int PORT = 44654;
    static final int PCM_PORT = 44655;
    static final String[] LAYOUTS = {"3.1", "3.1Max", "5.1", "5.1Max", "7.1", "7.1Max"};
    // Channel blocks of the 128-int profile, by channel marker 1..10: L, C, R, sub, LS, RS,
    // second-zone L, second-zone R, rear L, rear R. Each block is the marker, max output,
    // compression (dB) and the band gains (dB): 10 bands, the sub 8.
    static final int[] BASE = {0, 13, 26, 39, 50, 63, 76, 89, 102, 115};
    static final int[][] CHANNELS = {{1, 2, 3, 4}, {1, 2, 3, 4, 7, 8}, {1, 2, 3, 4, 5, 6},
            {1, 2, 3, 4, 5, 6, 7, 8}, {1, 2, 3, 4, 5, 6, 9, 10}, {1, 2, 3, 4, 5, 6, 7, 8, 9, 10}};
    static final int[] GAIN = {0, 2, 0, 3, -2, -2, 0, 0, -3, -3};
    static final int[] MAIN_BANDS = {3, 2, 1, 0, 0, 0, 0, 1, 2, 2};
    static final int[] SUB_BANDS = {4, 4, 3, 3, 2, 2, 1, 0};

    private final Gson gson = new Gson();
    private final Writer log;
    private final int layout;
    private final long downloadMs = Long.getLong("starloop.device.downloadMs", 5000);
    private final boolean timeCheck = !"false".equals(System.getProperty("starloop.device.timeCheck"));
    private DatagramSocket socket;
    private DatagramSocket pcmSocket;
    private volatile boolean stopped;
    private String soundConfig;
    private long lastTime;
    private long lastReplyTime;
    private long pcmBytes;
    private String kugouPhone;
    private final Map<String, Long> downloads = new LinkedHashMap<String, Long>();

    SpeakerDevice(int layout, String logFile) throws IOException {
        this.layout = layout;
        this.log = new OutputStreamWriter(new FileOutputStream(logFile), StandardCharsets.UTF_8);
        this.soundConfig = defaultProfile(layout);
    }

    public static void main(String[] args) throws Exception {
        if (args.length != 2) {
            System.err.println("usage: SpeakerDevice <bind address> <log file>");
            System.exit(2);
        }
        final SpeakerDevice device = new SpeakerDevice(layoutIndex(System.getProperty("starloop.device.layout", "5.1")), args[1]);
        InetAddress bind = InetAddress.getByName(args[0]);
        device.socket = new DatagramSocket(new InetSocketAddress(bind, PORT));
        device.pcmSocket = new DatagramSocket(new InetSocketAddress(bind, PCM_PORT));
        Runtime.getRuntime().addShutdownHook(new Thread() {
            @Override
            public void run() {
                device.stop();
            }
        });
        Thread pcm = new Thread() {
            @Override
            public void run() {
                device.pcmLoop();
            }
        };
        pcm.setDaemon(true);
        pcm.start();
        device.log("READY " + args[0] + " layout=" + LAYOUTS[device.layout]);
        device.controlLoop();
    }

    static int layoutIndex(String name) {
        String n = name.replace(" ", "");
        for (int i = 0; i < LAYOUTS.length; i++) {
            if (LAYOUTS[i].equalsIgnoreCase(n) || String.valueOf(i).equals(n)) {
                return i;
            }
        }
        throw new IllegalArgumentException("unknown speaker layout " + name);
    }

    /** The 128 ints of the layout's default profile, Base64 of big-endian int32s. */
    static String defaultProfile(int layout) {
        int[] p = new int[128];
        for (int c : CHANNELS[layout]) {
            int b = BASE[c - 1];
            int[] bands = c == 4 ? SUB_BANDS : MAIN_BANDS;
            p[b] = c;
            p[b + 1] = c == 4 ? 60 : 50;
            p[b + 2] = GAIN[c - 1];
            System.arraycopy(bands, 0, p, b + 3, bands.length);
        }
        ByteBuffer buf = ByteBuffer.allocate(p.length * 4);
        for (int v : p) {
            buf.putInt(v);
        }
        return Base64.getEncoder().encodeToString(buf.array());
    }

    void controlLoop() {
        byte[] data = new byte[65536];
        while (!stopped) {
            DatagramPacket packet = new DatagramPacket(data, data.length);
            try {
                socket.receive(packet);
                handle(data, packet);
            } catch (Exception e) {
                if (!stopped) {
                    log("ERROR " + e);
                }
            }
        }
    }

    void pcmLoop() {
        byte[] data = new byte[65536];
        while (!stopped) {
            DatagramPacket packet = new DatagramPacket(data, data.length);
            try {
                pcmSocket.receive(packet);
                pcmBytes += packet.getLength();
                log("PCM " + pcmBytes);
            } catch (IOException e) {
                if (!stopped) {
                    log("ERROR " + e);
                }
            }
        }
    }

    /** The checks of UdpSingleton.isSuccessData, in its order; a failed frame is dropped. */
    void handle(byte[] data, DatagramPacket packet) throws Exception {
        String from = packet.getAddress().getHostAddress() + ":" + packet.getPort();
        int len = packet.getLength();
        int n = len >= 5 ? ByteBuffer.wrap(data, 1, 4).getInt() : -1;
        if (n < 0 || len != n + 71) {
            log("DROP length " + from);
            return;
        }
        byte[] json = Arrays.copyOfRange(data, 50, 50 + n);
        if (!Arrays.equals(sha1(json), Arrays.copyOfRange(data, 50 + n, 70 + n))) {
            log("DROP sha1 " + from);
            return;
        }
        byte check = 0;
        for (int i = 0; i < len - 1; i++) {
            check ^= data[i];
        }
        if (check != data[len - 1]) {
            log("DROP xor " + from);
            return;
        }
        String text = new String(json, StandardCharsets.UTF_8);
        JsonObject action;
        try {
            action = gson.fromJson(text, JsonObject.class);
        } catch (RuntimeException e) {
            action = null;
        }
        if (action == null || !action.has("action")) {
            log("DROP json " + from);
            return;
        }
        long time = number(action, "time");
        if (timeCheck && time <= lastTime) {
            log("DROP time " + from + " " + text);
            return;
        }
        lastTime = Math.max(lastTime, time);
        log("ACTION " + text);
        int userId = ByteBuffer.wrap(data, 25, 4).getInt();
        InetAddress to = packet.getAddress();
        switch ((int) number(action, "action")) {
            case 204:
                reply(to, userId, 201, layout, 0, soundConfig);
                break;
            case 201:
                String obj = string(action, "obj").replaceAll("\\s", "");
                if (!obj.isEmpty()) {
                    soundConfig = obj;
                }
                break;
            case 203:
                soundConfig = defaultProfile(layout);
                break;
            case 500:
                String pkg = string(action, "obj2").split("/", 2)[0];
                if (!pkg.isEmpty() && !downloads.containsKey(pkg)) {
                    downloads.put(pkg, System.currentTimeMillis());
                }
                break;
            case 501:
                reply(to, userId, 501, 501, 0, appStatus(string(action, "obj")));
                break;
            case 1100:
                kugouPhone = string(action, "obj");
                // "code sent to <phone>"; 1101: "Kugou authorised" / "ask for a code first"
                reply(to, userId, 1100, 0, 0, "\u9a8c\u8bc1\u7801\u5df2\u53d1\u9001\u81f3" + kugouPhone);
                break;
            case 1101:
                boolean ok = kugouPhone != null && kugouPhone.equals(string(action, "obj"))
                        && !string(action, "obj2").isEmpty();
                reply(to, userId, 1101, ok ? 0 : 1, 0, ok ? "\u9177\u72d7\u97f3\u4e50\u6388\u6743\u6210\u529f" : "\u8bf7\u5148\u83b7\u53d6\u9a8c\u8bc1\u7801");
                break;
            default:
                break;
        }
    }

    /**
     * Status of the asked packages (comma-joined; all known ones when empty) that a 500 started:
     * progress -1 for the first second, then the percentage, 100 with versionCode 1 once installed.
     */
    List<Map<String, Object>> appStatus(String asked) {
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        long now = System.currentTimeMillis();
        for (Map.Entry<String, Long> e : downloads.entrySet()) {
            if (!asked.isEmpty() && !Arrays.asList(asked.split(",")).contains(e.getKey())) {
                continue;
            }
            long elapsed = now - e.getValue() - 1000;
            int progress = elapsed < 0 ? -1 : (int) Math.min(100, elapsed * 100 / Math.max(1, downloadMs));
            Map<String, Object> app = new LinkedHashMap<String, Object>();
            app.put("packageName", e.getKey());
            app.put("versionCode", progress == 100 ? 1 : 0);
            app.put("progress", progress);
            list.add(app);
        }
        return list;
    }

    /** A frame built the way UdpSingleton.getByte builds one, sent to the sender's port 44654. */
    void reply(InetAddress to, int userId, int action, int arg1, int arg3, Object obj) throws Exception {
        lastReplyTime = Math.max(System.currentTimeMillis(), lastReplyTime + 1);
        Map<String, Object> dto = new LinkedHashMap<String, Object>();
        dto.put("action", action);
        dto.put("time", lastReplyTime);
        dto.put("obj", obj);
        dto.put("obj2", "");
        dto.put("arg1", arg1);
        dto.put("arg2", 0);
        dto.put("arg3", arg3);
        dto.put("arg4", 0);
        dto.put("minVersion", 0);
        String text = gson.toJson(dto);
        byte[] json = text.getBytes(StandardCharsets.UTF_8);
        ByteBuffer buf = ByteBuffer.allocate(json.length + 71);
        buf.put((byte) 7).putInt(json.length);
        buf.put(Arrays.copyOf("SpeakerDevice".getBytes(StandardCharsets.UTF_8), 20));
        buf.putInt(userId);
        buf.put(Arrays.copyOf("SL-STANDIN-0001".getBytes(StandardCharsets.UTF_8), 20));
        buf.put((byte) 4).put(json).put(sha1(json));
        byte[] frame = buf.array();
        for (int i = 0; i < frame.length - 1; i++) {
            frame[frame.length - 1] ^= frame[i];
        }
        socket.send(new DatagramPacket(frame, frame.length, to, PORT));
        log("REPLY " + text);
    }

    static byte[] sha1(byte[] json) throws Exception {
        MessageDigest md = MessageDigest.getInstance("SHA-1");
        md.update(SALT.getBytes(StandardCharsets.UTF_8));
        return md.digest(json);
    }

    static long number(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e != null && e.isJsonPrimitive() && e.getAsJsonPrimitive().isNumber() ? e.getAsLong() : 0;
    }

    static String string(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e != null && e.isJsonPrimitive() ? e.getAsString() : "";
    }

    synchronized void log(String line) {
        if (stopped && !line.equals("STOP")) {
            return;
        }
        try {
            log.write(line + "\n");
            log.flush();
        } catch (IOException e) {
            System.err.println(line);
        }
    }

    void stop() {
        synchronized (this) {
            if (stopped) {
                return;
            }
            stopped = true;
        }
        log("STOP");
        socket.close();
        pcmSocket.close();
        try {
            log.close();
        } catch (IOException ignored) {
            // nothing more to write
        }
    }
}
