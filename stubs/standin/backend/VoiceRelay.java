// Stand-in for the voice relay: UDP on 127.0.0.1 that routes each speaker's frames to the other sessions in the same world and range.
package standin.backend;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BiPredicate;
import java.util.function.IntSupplier;
import java.util.function.Predicate;
import java.util.stream.Collectors;

public final class VoiceRelay {
    static final byte HELLO = 0x01, HELLO_ACK = 0x02, HELLO_DENY = 0x03, AUDIO_UP = 0x10, AUDIO_DOWN = 0x11,
        BYE = 0x20, PING = 0x30, PONG = 0x31;

    /** One connected client: who it is, where it answers, and where it last said it stands. */
    static final class Session {
        final int id;
        final UUID uuid;
        final String nick;
        final SocketAddress addr;
        volatile long worldHash, subServerHash;
        volatile double x, y, z;

        Session(int id, UUID uuid, String nick, SocketAddress addr) {
            this.id = id;
            this.uuid = uuid;
            this.nick = nick;
            this.addr = addr;
        }
    }

    private final DatagramSocket socket;
    private final BiPredicate<UUID, String> tokenValid;
    private final Predicate<UUID> muted;
    private final IntSupplier maxRange;
    private final Map<Integer, Session> sessions = new ConcurrentHashMap<>();
    private final AtomicInteger nextId = new AtomicInteger(300);

    /** tokenValid: (uuid, token) issued by voice.php; muted: speakers whose frames go out empty. */
    public VoiceRelay(int port, BiPredicate<UUID, String> tokenValid, Predicate<UUID> muted, IntSupplier maxRange) throws Exception {
        this.socket = new DatagramSocket(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
        this.tokenValid = tokenValid;
        this.muted = muted;
        this.maxRange = maxRange;
        Thread t = new Thread(this::loop, "standin-voice-relay");
        t.setDaemon(true);
        t.start();
    }

    public int port() {
        return socket.getLocalPort();
    }

    /** Players with a live relay session (voice.php's activeVoice). */
    public Set<UUID> connected() {
        return sessions.values().stream().map(s -> s.uuid).collect(Collectors.toSet());
    }

    public void stop() {
        socket.close();
    }

    private void loop() {
        byte[] buf = new byte[2048];
        while (!socket.isClosed()) {
            try {
                DatagramPacket p = new DatagramPacket(buf, buf.length);
                socket.receive(p);
                handle(ByteBuffer.wrap(p.getData(), 0, p.getLength()), p.getSocketAddress());
            } catch (Exception e) {
                if (!socket.isClosed()) System.out.println("[relay] " + e);
            }
        }
    }

    void handle(ByteBuffer in, SocketAddress from) throws Exception {
        byte type = in.get();
        if (type == HELLO) {
            hello(in, from);
            return;
        }
        Session s = sessions.get(in.getInt());
        if (s == null || !s.addr.equals(from)) return;
        switch (type) {
            case PING -> {
                long nonce = in.getLong();
                s.worldHash = in.getLong();
                s.x = in.getDouble();
                s.y = in.getDouble();
                s.z = in.getDouble();
                s.subServerHash = in.getLong();
                send(ByteBuffer.allocate(13).put(PONG).putInt(s.id).putLong(nonce), s.addr);
            }
            case AUDIO_UP -> {
                s.worldHash = in.getLong();
                s.x = in.getDouble();
                s.y = in.getDouble();
                s.z = in.getDouble();
                byte[] opus = new byte[in.getShort() & 0xFFFF];
                in.get(opus);
                int range = in.getInt();
                s.subServerHash = in.getLong();
                audio(s, opus, range);
            }
            case BYE -> sessions.remove(s.id);
            default -> { }
        }
    }

    private void hello(ByteBuffer in, SocketAddress from) throws Exception {
        byte version = in.get();
        UUID uuid = new UUID(in.getLong(), in.getLong());
        byte[] nick = new byte[in.get() & 0xFF];
        in.get(nick);
        byte[] token = new byte[in.get() & 0xFF];
        in.get(token);
        if (version != 0x01 || !tokenValid.test(uuid, new String(token, StandardCharsets.US_ASCII))) {
            send(ByteBuffer.allocate(1).put(HELLO_DENY), from);
            return;
        }
        // A new HELLO of the same player replaces its old session.
        sessions.values().removeIf(o -> o.uuid.equals(uuid));
        Session s = new Session(nextId.getAndIncrement(), uuid, new String(nick, StandardCharsets.UTF_8), from);
        sessions.put(s.id, s);
        send(ByteBuffer.allocate(9).put(HELLO_ACK).putInt(s.id).putInt(maxRange.getAsInt()), from);
    }

    /** Range: the speaker's own (0 or less = 48), capped by voice.php's maxRange. */
    static int range(int senderRange, int maxRange) {
        int r = senderRange > 0 ? senderRange : 48;
        return maxRange > 0 ? Math.min(r, maxRange) : r;
    }

    private void audio(Session from, byte[] opus, int senderRange) throws Exception {
        int r = range(senderRange, maxRange.getAsInt());
        // A muted speaker still shows as talking: its frames go out with no audio.
        byte[] payload = muted.test(from.uuid) ? new byte[0] : opus;
        for (Session to : sessions.values()) {
            if (to == from || to.worldHash != from.worldHash || to.subServerHash != from.subServerHash) continue;
            double dx = to.x - from.x, dy = to.y - from.y, dz = to.z - from.z;
            if (dx * dx + dy * dy + dz * dz > (double) r * r) continue;
            send(ByteBuffer.allocate(1 + 16 + 24 + 2 + payload.length + 4).put(AUDIO_DOWN)
                .putLong(from.uuid.getMostSignificantBits()).putLong(from.uuid.getLeastSignificantBits())
                .putDouble(from.x).putDouble(from.y).putDouble(from.z)
                .putShort((short) payload.length).put(payload).putInt(r), to.addr);
        }
    }

    private void send(ByteBuffer b, SocketAddress to) throws Exception {
        socket.send(new DatagramPacket(b.array(), b.position(), to));
    }
}
