package stubs.relay;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketAddress;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Plain stand-in for the voice relay service (a server that passes the phone's typed voice commands to the
 * speaker and its answers back). It takes the app's frames the way VoiceRecordActivity builds them (the
 * 50-byte header with the device serial, JSON, SHA-1 of salt + JSON, XOR byte), notes the phone's address
 * for the serial on the 900 heartbeat (no answer: the app lists every frame it gets), and answers the
 * typed text (1000) as the device would: 1000 from that serial, arg2 1, obj the device's answer, with an
 * increasing time.
 *
 * Usage: java stubs.relay.VoiceRelay [port]   (127.0.0.1; the app's -Dstarloop.relay.host / .port point at it)
 * Log lines: HEARTBEAT <sn>, TEXT <sn> <json>, REPLY <sn> <json>, DROP <reason>.
 */
public final class VoiceRelay {
    static final String SALT = "PLACEHOLDER_SALT";

    private final DatagramSocket socket;
    private final List<String> log = new ArrayList<>();
    private final Map<String, SocketAddress> phones = new LinkedHashMap<>();
    private long lastReplyTime;

    private VoiceRelay(int port) throws Exception {
        socket = new DatagramSocket(port, InetAddress.getLoopbackAddress());
        Thread thread = new Thread(this::receive, "voice-relay");
        thread.setDaemon(true);
        thread.start();
    }

    /** Starts the relay on 127.0.0.1:port (0 = a free port). */
    public static VoiceRelay start(int port) throws Exception {
        return new VoiceRelay(port);
    }

    public int port() {
        return socket.getLocalPort();
    }

    /** The log lines so far. */
    public synchronized List<String> log() {
        return new ArrayList<>(log);
    }

    public void stop() {
        socket.close();
    }

    public static void main(String[] args) throws Exception {
        VoiceRelay relay = start(args.length > 0 ? Integer.parseInt(args[0]) : 8888);
        System.out.println("voice relay on 127.0.0.1:" + relay.port());
        Thread.currentThread().join();
    }

    private void receive() {
        byte[] data = new byte[4096];
        while (!socket.isClosed()) {
            try {
                DatagramPacket packet = new DatagramPacket(data, data.length);
                socket.receive(packet);
                handle(Arrays.copyOf(data, packet.getLength()), packet.getSocketAddress());
            } catch (Exception e) {
                if (!socket.isClosed()) log("DROP " + e);
            }
        }
    }

    private void handle(byte[] frame, SocketAddress from) throws Exception {
        int n = frame.length >= 71 ? ByteBuffer.wrap(frame, 1, 4).getInt() : -1;
        if (n < 0 || frame.length != n + 71) {
            log("DROP length");
            return;
        }
        byte[] json = Arrays.copyOfRange(frame, 50, 50 + n);
        byte check = 0;
        for (int i = 0; i < frame.length - 1; i++) check ^= frame[i];
        if (!Arrays.equals(sha1(json), Arrays.copyOfRange(frame, 50 + n, 70 + n)) || check != frame[frame.length - 1]) {
            log("DROP check");
            return;
        }
        String sn = new String(frame, 29, 20, StandardCharsets.UTF_8).replaceAll("\u0000.*", "");
        String text = new String(json, StandardCharsets.UTF_8);
        JsonObject action = new Gson().fromJson(text, JsonObject.class);
        synchronized (this) {
            phones.put(sn, from);
        }
        int code = action.get("action").getAsInt();
        if (code == 900) {
            log("HEARTBEAT " + sn);
        } else if (code == 1000) {
            log("TEXT " + sn + " " + text);
            String said = action.has("obj") ? action.get("obj").getAsString() : "";
            reply(sn, frame, "好的，" + said);
        } else {
            log("DROP action " + code);
        }
    }

    /** Sends the device's answer to the phone last heard for sn, in the phone's own frame layout. */
    private void reply(String sn, byte[] request, String answer) throws Exception {
        JsonObject dto = new JsonObject();
        dto.addProperty("action", 1000);
        dto.addProperty("minVersion", 2);
        dto.addProperty("arg1", 7);
        dto.addProperty("arg2", 1);
        dto.addProperty("arg3", 0);
        dto.addProperty("arg4", 0);
        dto.addProperty("obj", answer);
        SocketAddress to;
        synchronized (this) {
            lastReplyTime = Math.max(System.currentTimeMillis(), lastReplyTime + 1);
            dto.addProperty("time", lastReplyTime);
            to = phones.get(sn);
        }
        byte[] json = dto.toString().getBytes(StandardCharsets.UTF_8);
        ByteBuffer buf = ByteBuffer.allocate(json.length + 71);
        // Model, user id and serial as the request carried them, then protocol 4.
        buf.put((byte) 7).putInt(json.length).put(request, 5, 44).put((byte) 4).put(json).put(sha1(json));
        byte[] frame = buf.array();
        for (int i = 0; i < frame.length - 1; i++) frame[frame.length - 1] ^= frame[i];
        socket.send(new DatagramPacket(frame, frame.length, to));
        log("REPLY " + sn + " " + dto);
    }

    static byte[] sha1(byte[] json) throws Exception {
        MessageDigest md = MessageDigest.getInstance("SHA-1");
        md.update(SALT.getBytes(StandardCharsets.UTF_8));
        return md.digest(json);
    }

    private synchronized void log(String line) {
        log.add(line);
    }
}
