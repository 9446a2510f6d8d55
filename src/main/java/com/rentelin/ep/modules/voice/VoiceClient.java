/*
 * Keeps a UDP voice session with a relay open and feeds decoded incoming audio to a listener. A
 * daemon hello thread loops: it waits for Permissions to report an active session, fetches voice
 * settings over HTTP, gets a cached or freshly fetched token, opens a datagram socket, and sends
 * HELLO until a HELLO_ACK arrives. It then starts a receive thread and sends PING and SEEN every
 * second until stop, an idle watchdog or an error, after which its finally block clears the
 * session and the loop retries with backoff. Both threads and sendAudio share the socket, and a
 * zero sessionId means no session. The HTTP helpers also write fetched fields into VoiceState.
 */
package com.rentelin.ep.modules.voice;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.rentelin.nametagmod.AuditLog;
import com.rentelin.nametagmod.MojangAuth;
import com.rentelin.nametagmod.Permissions;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicReference;

import net.minecraft.class_310;
import net.minecraft.class_742;

/**
 * Klient UDP dla relaya voice. Flow:
 *   1. Probe voice.php (GET) — sprawdzenie voice/globalMute/relay port.
 *   2. Connect → wysłanie HELLO handshake.
 *   3. Receive HELLO_ACK (sessionId, maxRange).
 *   4. Dwa wątki: hello thread (handshake + heartbeat), receive thread (AUDIO_DOWN → listener).
 *   5. Heartbeat (PING + SEEN) co 1s do relaya.
 *   6. Polling voice.php co 5s żeby aktualizować globalMute.
 *
 * Mute/Unmute przez modGlobalMute.
 */
public final class VoiceClient {

    /** Pakiet downstream do mixera. senderRange = zasięg ustawiony przez
     *  nadawcę (0 gdy pakiet go nie zawiera). */
    public record DownAudio(UUID sender, double x, double y, double z, byte[] opus, int senderRange) {}

    /** Stałe typów pakietów i enkodery. */
    public static final class Packet {
        /**
         * Each constant is the first byte of a datagram. Every encoder below writes with
         * ByteBuffer's default big-endian order, and handleIncoming, readLong and the HELLO_ACK
         * parsing read multi-byte values in the same order.
         */
        public static final byte TYPE_HELLO       = 0x01;
        public static final byte TYPE_HELLO_ACK   = 0x02;
        public static final byte TYPE_HELLO_DENY  = 0x03;
        public static final byte TYPE_AUDIO_UP    = 0x10;
        public static final byte TYPE_AUDIO_DOWN  = 0x11;
        public static final byte TYPE_BYE         = 0x20;
        /** Ping od klienta co 1s z aktualną pozycją + worldHash. */
        public static final byte TYPE_PING        = 0x30;
        /** Odpowiedź relaya na PING. */
        public static final byte TYPE_PONG        = 0x31;
        /** Lista UUID graczy widocznych przez klienta. */
        public static final byte TYPE_SEEN        = 0x40;
        public static final byte PROTO_VERSION = 0x01;

        /**
         * Layout: type, version, UUID as two longs, one-byte nick length, UTF-8 nick, one-byte
         * token length, ASCII token, then the timestamp. For example, a 2-byte nick and a
         * 32-character token give 1+1+16+1+2+1+32+8 = 62 bytes. Because each length prefix is one
         * byte, the relay can only read lengths from 0 to 255.
         */
        public static byte[] encodeHello(UUID uuid, String nick, String token, long tsMillis) {
            byte[] nickB = nick.getBytes(java.nio.charset.StandardCharsets.UTF_8);
            byte[] tokenB = token.getBytes(java.nio.charset.StandardCharsets.US_ASCII);
            java.nio.ByteBuffer b = java.nio.ByteBuffer.allocate(1 + 1 + 16 + 1 + nickB.length + 1 + tokenB.length + 8);
            b.put(TYPE_HELLO).put(PROTO_VERSION);
            b.putLong(uuid.getMostSignificantBits()).putLong(uuid.getLeastSignificantBits());
            b.put((byte) nickB.length).put(nickB);
            b.put((byte) tokenB.length).put(tokenB);
            b.putLong(tsMillis);
            return b.array();
        }

        /** subServerHash = hash podserwera (0 = nieznany). */
        public static byte[] encodeAudioUp(int sessionId, long worldHash, double x, double y, double z, byte[] opus, int senderRange, long subServerHash) {
            // The buffer is sized exactly, 51 fixed bytes plus the frame. A 60-byte Opus frame
            // gives 111 bytes: type, sessionId, worldHash, three doubles, a two-byte length, the
            // frame, the sender range and the sub-server hash.
            java.nio.ByteBuffer b = java.nio.ByteBuffer.allocate(1 + 4 + 8 + 24 + 2 + opus.length + 4 + 8);
            b.put(TYPE_AUDIO_UP).putInt(sessionId).putLong(worldHash);
            b.putDouble(x).putDouble(y).putDouble(z);
            // The frame length goes out as a two-byte short, matching the unsigned 16-bit read in
            // handleIncoming.
            b.putShort((short) opus.length).put(opus);
            b.putInt(senderRange);
            b.putLong(subServerHash);
            return b.array();
        }

        /**
         * Five bytes, type plus sessionId. stop() sends it only when a session id is set, so the
         * relay can drop the session.
         */
        public static byte[] encodeBye(int sessionId) {
            java.nio.ByteBuffer b = java.nio.ByteBuffer.allocate(1 + 4);
            b.put(TYPE_BYE).putInt(sessionId);
            return b.array();
        }

        /** PING z worldHash + xyz + subServerHash. */
        public static byte[] encodePing(int sessionId, long nonce, long worldHash, double x, double y, double z, long subServerHash) {
            // The fixed size is 53 bytes. The nonce is whatever the caller passes, and the
            // heartbeat passes System.nanoTime(), so consecutive pings differ.
            java.nio.ByteBuffer b = java.nio.ByteBuffer.allocate(1 + 4 + 8 + 8 + 24 + 8);
            b.put(TYPE_PING).putInt(sessionId).putLong(nonce);
            b.putLong(worldHash).putDouble(x).putDouble(y).putDouble(z);
            b.putLong(subServerHash);
            return b.array();
        }

        /** SEEN packet. Format: type|sessionId(4)|count(2)|[uuid16]... (max 100 UUID) */
        public static byte[] encodeSeen(int sessionId, java.util.List<UUID> uuids) {
            // The list is truncated to its first 100 entries. 100 UUIDs give 1+4+2+1600 = 1607
            // bytes, and an empty list still gives a valid 7-byte packet with count 0.
            int n = Math.min(uuids.size(), 100);
            java.nio.ByteBuffer b = java.nio.ByteBuffer.allocate(1 + 4 + 2 + n * 16);
            b.put(TYPE_SEEN).putInt(sessionId).putShort((short) n);
            for (int i = 0; i < n; i++) {
                UUID u = uuids.get(i);
                b.putLong(u.getMostSignificantBits()).putLong(u.getLeastSignificantBits());
            }
            return b.array();
        }
    }

    /** HTTP klient voice.php — wywoływany na starcie i co 5s polling. */
    private static final HttpClient HTTP = com.rentelin.nametagmod.EpHttp.newBuilder()
        .connectTimeout(java.time.Duration.ofSeconds(5))
        .followRedirects(HttpClient.Redirect.NORMAL)
        .build();
    /**
     * Base address for every HTTP call in this class. It always goes through EpHttp.url first,
     * with GET for the settings probe and the token, and POST for mute changes.
     */
    private static final String PERMS_VOICE_URL = "https://voicehub.example/voice.php";

    /**
     * Set by start() and cleared by stop(). Both thread loops test it on every pass, so clearing
     * it ends them at their next check.
     */
    private final AtomicBoolean running = new AtomicBoolean(false);
    /**
     * Holds zero whenever there is no session. It is set from HELLO_ACK and reset in stop() and in
     * helloLoop's finally block, and sendAudio drops frames while it is zero.
     */
    private final AtomicInteger sessionId = new AtomicInteger(0);
    /**
     * The range taken from the HELLO_ACK, kept separately from the adminMaxRange that comes from
     * HTTP.
     */
    private final AtomicInteger maxRange = new AtomicInteger(0);
    /** Timestamp ostatnio odebranego pakietu. Jeśli > 30s, zakładamy
     *  że relay padł i reconnect. */
    private final AtomicLong lastAudioRecvMs = new AtomicLong();
    /** Relay endpoint zparsowany z voice.php response. */
    private final AtomicReference<InetSocketAddress> relayAddr = new AtomicReference<>();
    private final AtomicReference<String> token = new AtomicReference<>("");
    /** Cache zweryfikowanego tokenu (pobranego z voice.php za ticketem sesji).
     *  Token używany w HELLO. */
    private volatile String verifiedToken = "";
    /**
     * Time the cached token was stored. getConnectToken compares it against VERIFIED_TOKEN_TTL_MS
     * to decide whether to fetch again.
     */
    private volatile long verifiedTokenAt = 0L;
    /** Cooldown toast'a o braku tokena — bez niego gracz dostawałby
     *  komunikat co 15s. Throttle 5min. */
    private volatile long lastNoTokenNotifyMs = 0L;
    /**
     * 5 * 60 000 = 300 000 ms between chat notices about a missing token, while the retry itself
     * runs every 15 s.
     */
    private static final long NO_TOKEN_NOTIFY_MS = 5 * 60_000;
    /**
     * 4 * 60 000 = 240 000 ms. A cached token older than this is fetched again over HTTP.
     */
    private static final long VERIFIED_TOKEN_TTL_MS = 4 * 60_000; // refresh co 4min

    /** Listener dla AUDIO_DOWN — wywoływany na wątku odbioru. */
    private volatile java.util.function.Consumer<DownAudio> audioListener = p -> {};

    /**
     * Shared by the hello thread, the receive thread and sendAudio. Each connection attempt makes
     * a new socket, and closeSocket sets it back to null, which is the case sendAudio checks for.
     */
    private DatagramSocket socket;
    private Thread recvThread;
    private Thread helloThread;
    /** Ostatnia znana pozycja mówiącego z ostatniego pakietu AUDIO_DOWN. */
    public final ConcurrentHashMap<UUID, double[]> lastKnownPos = new ConcurrentHashMap<>();

    /**
     * Reads the id set by the last HELLO_ACK, or zero when no session is active.
     */
    public int getSessionId() { return sessionId.get(); }
    public int getRelayMaxRange() { return maxRange.get(); }
    /**
     * True from a successful HELLO_ACK until stop() or the hello loop's finally block resets the
     * id to zero.
     */
    public boolean isConnected() { return sessionId.get() != 0; }

    /**
     * A null callback is replaced with a no-op, so handleIncoming can call the listener without
     * checking.
     */
    public void setAudioListener(java.util.function.Consumer<DownAudio> cb) {
        this.audioListener = (cb != null) ? cb : (p -> {});
    }

    /** Inicjuje połączenie z relayem. Idempotentne. */
    public void start() {
        // compareAndSet lets only the first call start a thread. Later calls while running return
        // at once, and a call after stop() starts a fresh loop.
        if (!running.compareAndSet(false, true)) return;
        helloThread = new Thread(this::helloLoop, "EP-VoiceHello");
        helloThread.setDaemon(true);
        helloThread.start();
    }

    /**
     * The order matters. Clearing running first stops both loops at their next check. BYE must go
     * out before the socket is closed. Closing the socket makes a blocked receive in the receive
     * thread throw so that thread can exit. The interrupt wakes the hello thread from any sleep.
     * Each join waits a bounded time, 2 s and 1 s, so stop() does not hang.
     */
    public void stop() {
        running.set(false);
        // Wyślij BYE żeby relay zwolnił sesję.
        try {
            int sid = sessionId.get();
            // BYE needs a session id, an open socket and a known relay address, so it is skipped
            // if the handshake never finished.
            if (sid != 0 && socket != null && relayAddr.get() != null) {
                socket.send(packet(Packet.encodeBye(sid), relayAddr.get()));
            }
        } catch (Exception ignore) {}
        if (socket != null) {
            try { socket.close(); } catch (Exception ignore) {}
        }
        sessionId.set(0);
        // Wątki są daemon — JVM exit nie czeka.
        Thread h = helloThread;
        if (h != null && h.isAlive()) {
            h.interrupt();
            try { h.join(2000); } catch (InterruptedException ignore) {}
        }
        helloThread = null;
        Thread r = recvThread;
        if (r != null && r.isAlive()) {
            r.interrupt();
            try { r.join(1000); } catch (InterruptedException ignore) {}
        }
        recvThread = null;
    }

    /**
     * Reconnect delay after a failed HELLO or an error doubles each time and is capped at 60 s.
     * Five failures in a row wait 1, 2, 4, 8 and 16 s. It resets to 1 after each successful
     * HELLO_ACK.
     */
    private void helloLoop() {
        int backoffSec = 1;
        while (running.get()) {
            try {
                // 1. Probe voice.php
                if (!Permissions.isActive()) {
                    // Sesja nieaktywna — wait + retry
                    Thread.sleep(5000);
                    continue;
                }
                // A null result covers a missing uuid or nick, a non-200 status, ok=false and any
                // exception, all retried after 10 s.
                VoicePhpResp resp = fetchVoicePhp();
                if (resp == null) {
                    AuditLog.log("[VoiceHub Voice] voice.php nieosiagalne - retry za 10s");
                    Thread.sleep(10000);
                    continue;
                }
                // voice=false means this account is not allowed voice, so no socket is opened.
                if (!resp.voice) {
                    // Polling co 30s, żeby voice zaskoczył sam po zmianie
                    // uprawnień w panelu.
                    AuditLog.log("[VoiceHub Voice] voice=false dla tego konta (defaultVoice OFF i brak flagi 'voice' w panelu) - retry za 30s");
                    Thread.sleep(30000);
                    continue;
                }
                // Token z voice.php pobierany za ticketem sesji (joinServer).
                String relayToken = getConnectToken();
                if (relayToken == null || relayToken.isEmpty()) {
                    // Bez tokena nie łączymy: toast na czacie co 5min, retry co 15s.
                    AuditLog.log("[VoiceHub Voice] brak zweryfikowanego tokenu (joinServer/voice.php nieosiagalne) - retry za 15s");
                    // Komunikat zależny od tego, czy konto jest premium.
                    boolean premium = MojangAuth.isPremium();
                    // The wording depends on MojangAuth.isPremium(). notifyNoToken sends at most
                    // one notice per 5 minutes even though this branch repeats every 15 s.
                    notifyNoToken(premium
                        ? "[Voice] Chwilowo niedostepny (siec/Mojang) - ponawiam polaczenie..."
                        : "[Voice] Nie gadasz: konto non-premium wymaga weryfikacji. Stan w survivalu OBOK gracza premium/zweryfikowanego - gdy Cie zobaczy, dostaniesz glos i kropke.");
                    Thread.sleep(15000);
                    continue;
                }

                // 2. Set endpoint + open socket
                VoiceState.relayEndpoint = resp.relayHost + ":" + resp.relayPort;
                // VoiceState gets the admin range and mute list before the socket opens, so they
                // are set even if the handshake then fails.
                VoiceState.adminMaxRange = resp.maxRange;
                VoiceState.setGlobalMute(resp.globalMute);

                // A fresh socket is made for each attempt. The 15 s timeout bounds the wait for
                // HELLO_ACK, and recvLoop later raises it to 35 s.
                socket = new DatagramSocket();
                socket.setSoTimeout(15000); // 15s na odpowiedź relaya
                // getByName resolves the host and can throw. The exception goes to the catch
                // below, which logs it and applies the backoff.
                InetSocketAddress addr = new InetSocketAddress(InetAddress.getByName(resp.relayHost), resp.relayPort);
                relayAddr.set(addr);
                token.set(relayToken);

                // 3. HELLO + czekaj ACK
                boolean ok = sendHelloAndWait(addr, relayToken);
                if (!ok) {
                    AuditLog.log("[VoiceHub Voice] HELLO failed, reconnect in " + backoffSec + "s");
                    closeSocket();
                    Thread.sleep(backoffSec * 1000L);
                    backoffSec = Math.min(60, backoffSec * 2);
                    continue;
                }
                // The backoff is reset only here, after a real HELLO_ACK, so repeated handshake
                // failures keep growing the delay.
                backoffSec = 1;

                // Relay gotowy dopiero po udanym HELLO_ACK.
                VoiceState.relayHealthy = true;
                // Reset watchdoga przy nowym połączeniu.
                lastAudioRecvMs.set(System.currentTimeMillis());

                // 4. Start recv thread (DOWN audio)
                recvThread = new Thread(this::recvLoop, "EP-VoiceRecv");
                recvThread.setDaemon(true);
                recvThread.start();

                // 5. Heartbeat loop: co 1s PING z worldHash + xyz i SEEN z widocznymi
                // graczami. Co 5s watchdog bezczynności i polling voice.php dla zmian globalMute.
                int tickCount = 0;
                // The session stays in this loop until stop(), a watchdog break or an exception
                // thrown outside the inner try, which only the 5-second HTTP poll can produce.
                while (running.get()) {
                    Thread.sleep(1000);
                    tickCount++;
                    try {
                        // PING z pozycją, worldHash i subServerHash.
                        class_310 mc = class_310.method_1551();
                        // When any of the three client objects below is null, the PING still goes
                        // out with zero hashes and coordinates, so the relay keeps hearing from
                        // the client.
                        long worldHash = 0;
                        long subHash = 0;
                        double x = 0, y = 0, z = 0;
                        if (mc != null && mc.field_1724 != null && mc.field_1687 != null) {
                            worldHash = VoiceCapture.computeWorldHash(mc);
                            subHash = VoiceCapture.computeSubServerHash(mc);
                            x = mc.field_1724.method_23317();
                            y = mc.field_1724.method_23318();
                            z = mc.field_1724.method_23321();
                        }
                        // Uses the session id and address fixed at connect time. A send failure is
                        // swallowed below, so one bad tick does not end the session.
                        socket.send(packet(Packet.encodePing(sessionId.get(), System.nanoTime(), worldHash, x, y, z, subHash), addr));
                        // SEEN: aktualnie widoczni gracze (bez siebie, max 100).
                        if (mc != null && mc.field_1724 != null && mc.field_1687 != null) {
                            // The list skips null entries and the entry whose UUID equals the
                            // client's own, and stops at 100, the same limit encodeSeen applies.
                            java.util.List<UUID> seen = new java.util.ArrayList<>();
                            UUID self = mc.field_1724.method_5667();
                            for (class_742 pl : mc.field_1687.method_18456()) {
                                if (pl == null) continue;
                                UUID pu = pl.method_5667();
                                if (!pu.equals(self)) {
                                    seen.add(pu);
                                    if (seen.size() >= 100) break;
                                }
                            }
                            socket.send(packet(Packet.encodeSeen(sessionId.get(), seen), addr));
                        }
                    } catch (Exception ignore) {}
                    // Every fifth one-second tick, about every 5 s, the watchdog and the HTTP poll
                    // run.
                    if (tickCount % 5 == 0) {
                        // Watchdog: brak jakiegokolwiek pakietu od >30s → wymuszony reconnect.
                        long idle = System.currentTimeMillis() - lastAudioRecvMs.get();
                        if (idle > 30_000) {
                            AuditLog.log("[VoiceHub Voice] idle " + (idle/1000) + "s -> reconnect");
                            // Leaving the inner loop runs the finally block, which clears the
                            // session and closes the socket. That also ends the receive thread,
                            // and the outer loop reconnects.
                            break;
                        }
                        // Only the mute set is used here. fetchVoicePhp also writes its other
                        // fields, such as canSpeak and the mute status, into VoiceState on every
                        // poll.
                        VoicePhpResp polled = fetchVoicePhp();
                        if (polled != null) {
                            // Odśwież globalMute ze świeżej odpowiedzi voice.php.
                            if (polled.globalMute != null) VoiceState.setGlobalMute(polled.globalMute);
                        }
                    }
                }
            } catch (Exception e) {
                // An interrupt from stop() ends the thread, in a wait above or during the backoff
                // sleep below, which is how stop() makes this loop exit promptly.
                if (e instanceof InterruptedException) return;
                // safeErr removes IP addresses and relay host names from the message before it is
                // logged.
                AuditLog.log("[VoiceHub Voice] helloLoop error: " + safeErr(e));
                try { Thread.sleep(backoffSec * 1000L); } catch (InterruptedException ie) { return; }
                // Error retries share the HELLO backoff, so alternating failures still grow toward
                // 60 s.
                backoffSec = Math.min(60, backoffSec * 2);
            } finally {
                // Relay niegotowy do czasu kolejnego udanego połączenia.
                VoiceState.relayHealthy = false;
                sessionId.set(0);
                closeSocket();
            }
        }
    }

    /**
     * Sends one HELLO and reads one reply. Any reply other than HELLO_ACK returns false, while a
     * receive timeout throws to the caller.
     */
    private boolean sendHelloAndWait(InetSocketAddress addr, String tokenStr) throws Exception {
        // UUID.fromString throws on a malformed value, which helloLoop handles as an error with
        // backoff.
        UUID uuid = UUID.fromString(Permissions.effectiveUuid());
        String nick = Permissions.effectiveName();
        byte[] hello = Packet.encodeHello(uuid, nick, tokenStr, System.currentTimeMillis());
        socket.send(packet(hello, addr));

        byte[] buf = new byte[2048];
        DatagramPacket reply = new DatagramPacket(buf, buf.length);
        socket.receive(reply); // timeout = 15s
        if (reply.getLength() < 1) return false;
        byte type = buf[0];
        if (type == Packet.TYPE_HELLO_ACK) {
            // Bytes 1-4 are the session id and bytes 5-8 the max range, both big-endian. For
            // example, bytes 00 00 01 02 give 258.
            int sid = ((buf[1] & 0xFF) << 24) | ((buf[2] & 0xFF) << 16) | ((buf[3] & 0xFF) << 8) | (buf[4] & 0xFF);
            int max = ((buf[5] & 0xFF) << 24) | ((buf[6] & 0xFF) << 16) | ((buf[7] & 0xFF) << 8) | (buf[8] & 0xFF);
            sessionId.set(sid);
            maxRange.set(max);
            AuditLog.log("[VoiceHub Voice] Connected to relay sid=" + sid + " maxRange=" + max);
            return true;
        }
        if (type == Packet.TYPE_HELLO_DENY) {
            AuditLog.log("[VoiceHub Voice] HELLO_DENY from relay");
            return false;
        }
        return false;
    }

    /** Receive loop: odbiera AUDIO_DOWN z relaya, propaguje do listener. */
    private void recvLoop() {
        // One buffer is reused for every datagram. handleIncoming copies the Opus bytes out before
        // the next receive overwrites it. DatagramSocket truncates any datagram longer than 2048
        // bytes.
        byte[] buf = new byte[2048];
        DatagramPacket pkt = new DatagramPacket(buf, buf.length);
        // Timeout 35s; helloLoop ma niezależny watchdog (30s) na lastAudioRecvMs.
        try { socket.setSoTimeout(35_000); } catch (Exception ignore) {}
        // The loop also ends when helloLoop closes or drops the socket, for example after the
        // watchdog fires.
        while (running.get() && socket != null && !socket.isClosed()) {
            try {
                socket.receive(pkt);
                // Po każdym recv aktualizuj watchdog — każdy pakiet traktujemy
                // jako sygnał "relay żyje".
                lastAudioRecvMs.set(System.currentTimeMillis());
                handleIncoming(buf, pkt.getLength());
                // receive shrinks the packet length to the size of the datagram just read.
                // Restoring it lets the next receive fill the whole buffer.
                pkt.setLength(buf.length); // reset
            } catch (java.net.SocketTimeoutException e) {
                // Idle > 35s i żaden packet → relay pewnie padł.
                AuditLog.log("[VoiceHub Voice] socket timeout -> reconnect");
                // The thread only exits here. Reconnecting is left to the hello thread's 30 s
                // watchdog, which fires before this 35 s timeout.
                break;
            } catch (Exception e) {
                // The exception thrown when stop() closes the socket is not logged, because
                // running is already false by then.
                if (running.get()) AuditLog.log("[VoiceHub Voice] recv error: " + safeErr(e));
                break;
            }
        }
    }

    /** Dispatch typu pakietu. Obsługuje tylko AUDIO_DOWN do mixera. */
    private void handleIncoming(byte[] data, int len) {
        if (len < 1) return;
        byte type = data[0];
        switch (type) {
            case Packet.TYPE_AUDIO_DOWN -> {
                // Format: 1 + 16 + 24 + 2 + opus + 4(senderRange)
                // Pakiety bez senderRange → fallback 0.
                if (len < 1 + 16 + 24 + 2) return;
                int p = 1;
                long msb = readLong(data, p); p += 8;
                long lsb = readLong(data, p); p += 8;
                double x = Double.longBitsToDouble(readLong(data, p)); p += 8;
                double y = Double.longBitsToDouble(readLong(data, p)); p += 8;
                double z = Double.longBitsToDouble(readLong(data, p)); p += 8;
                // The length is read as unsigned 16-bit, from 0 to 65535.
                int payloadLen = ((data[p] & 0xFF) << 8) | (data[p + 1] & 0xFF); p += 2;
                // Frames that claim more bytes than remain are dropped. With len 100, p is 43 and
                // 57 bytes remain, so a payloadLen of 60 is rejected.
                if (payloadLen < 0 || payloadLen > len - p) return;
                byte[] opus = new byte[payloadLen];
                System.arraycopy(data, p, opus, 0, payloadLen);
                p += payloadLen;
                int senderRange = 0;
                // The sender range is read only if 4 more bytes follow the frame. With a 60-byte
                // frame, len 107 leaves exactly 4.
                if (len - p >= 4) {
                    senderRange = ((data[p] & 0xFF) << 24) | ((data[p + 1] & 0xFF) << 16)
                                | ((data[p + 2] & 0xFF) << 8) | (data[p + 3] & 0xFF);
                }
                UUID sender = new UUID(msb, lsb);
                // Zapisz ostatnią pozycję mówiącego.
                lastKnownPos.put(sender, new double[]{x, y, z});
                // Runs on the receive thread. A slow listener delays the next receive and the
                // watchdog stamp.
                audioListener.accept(new DownAudio(sender, x, y, z, opus, senderRange));
            }
            default -> {
                // Pozostałe typy pakietów są ignorowane.
            }
        }
    }

    /** Wysyła AUDIO_UP do relaya (tylko przy aktywnej sesji). */
    public void sendAudio(long worldHash, double x, double y, double z, byte[] opusFrame, int senderRange, long subServerHash) {
        // A zero session id means no handshake has completed, so the frame is dropped silently.
        int sid = sessionId.get();
        if (sid == 0) return;
        InetSocketAddress addr = relayAddr.get();
        // Send errors are swallowed, so a frame sent while the socket is being replaced is simply
        // lost.
        if (addr == null || socket == null) return;
        try {
            byte[] pkt = Packet.encodeAudioUp(sid, worldHash, x, y, z, opusFrame, senderRange, subServerHash);
            socket.send(packet(pkt, addr));
        } catch (Exception ignore) {}
    }

    /** Żądanie modGlobalMute do voice.php. Zwraca null przy sukcesie albo komunikat błędu. */
    public String requestModGlobalMute(String targetUuid, boolean add) {
        // Same as the four-argument form with no duration and no reason.
        return requestModGlobalMute(targetUuid, add, 0, "");
    }
    public String requestModGlobalMute(String targetUuid, boolean add, int seconds) {
        return requestModGlobalMute(targetUuid, add, seconds, "");
    }
    /** Wariant z czasem i powodem; oba pola wysyłane tylko przy op=add.
     *  Pusty reason → pole pominięte. */
    public String requestModGlobalMute(String targetUuid, boolean add, int seconds, String reason) {
        // Every failure returns a message string instead of throwing. Null means the server
        // accepted the change.
        try {
            // Token z getConnectToken() (cache).
            String tok = getConnectToken();
            // Uses the same cached token as the relay HELLO, so this can trigger an HTTP token
            // fetch first.
            if (tok == null || tok.isEmpty()) return "Brak waznego tokenu (joinServer/voice.php nieosiagalne).";
            String uuid = Permissions.effectiveUuid();
            String nick = Permissions.effectiveName();
            // A null proof is sent as an empty serverId.
            String proof = MojangAuth.currentProof();
            if (proof == null) proof = "";
            JsonObject body = new JsonObject();
            body.addProperty("action", "modGlobalMute");
            body.addProperty("uuid", uuid);
            body.addProperty("nick", nick);
            body.addProperty("token", tok);
            body.addProperty("serverId", proof);
            body.addProperty("target", targetUuid);
            body.addProperty("op", add ? "add" : "remove");
            // Timed globalmute i powód — tylko dla op=add.
            if (add && seconds > 0) body.addProperty("seconds", seconds);
            if (add && reason != null && !reason.isEmpty()) body.addProperty("reason", reason);
            HttpRequest req = HttpRequest.newBuilder(URI.create(com.rentelin.nametagmod.EpHttp.url(PERMS_VOICE_URL)))
                .timeout(java.time.Duration.ofSeconds(10))
                .header("Content-Type", "application/json")
                .POST(HttpRequest.BodyPublishers.ofString(body.toString()))
                .build();
            HttpResponse<String> resp = HTTP.send(req, HttpResponse.BodyHandlers.ofString());
            // A body that is not a JSON object throws, and the catch reports it as a network
            // error.
            JsonObject json = JsonParser.parseString(resp.body()).getAsJsonObject();
            // A missing or false ok counts as a refusal. The server's error text is used if
            // present, otherwise "denied".
            if (!json.has("ok") || !json.get("ok").getAsBoolean()) {
                String err = json.has("error") ? json.get("error").getAsString() : "denied";
                return "Odmowa: " + err;
            }
            // The mute set is replaced with the server's list. A response without a globalMute
            // array clears it to empty.
            Set<String> updated = new HashSet<>();
            if (json.has("globalMute") && json.get("globalMute").isJsonArray()) {
                for (JsonElement el : json.getAsJsonArray("globalMute")) updated.add(el.getAsString());
            }
            VoiceState.setGlobalMute(updated);
            return null; // Sukces
        } catch (Exception e) {
            AuditLog.log("[VoiceHub Voice] modGlobalMute failed: " + safeErr(e));
            // Only the exception's class name reaches the caller. The log line gets the scrubbed
            // message.
            return "Blad sieci: " + e.getClass().getSimpleName();
        }
    }

    /** Toast na czacie o braku tokena, z throttle'em 5min. */
    private void notifyNoToken(String msg) {
        // A notice at time t blocks further notices until t + 300 000 ms, so with the 15 s retry
        // about one attempt in twenty shows a message.
        long now = System.currentTimeMillis();
        if (now - lastNoTokenNotifyMs < NO_TOKEN_NOTIFY_MS) return;
        lastNoTokenNotifyMs = now;
        class_310 mc = class_310.method_1551();
        // The message is posted to the client's executor and shown only if field_1724 is non-null
        // when it runs.
        mc.execute(() -> {
            if (mc.field_1724 != null) {
                mc.field_1724.method_7353(
                        net.minecraft.class_2561.method_43470(msg)
                            .method_27692(net.minecraft.class_124.field_1054),
                        /* overlay= */ false);
            }
        });
    }

    /** Zwraca cache'owany token (TTL 4 min) albo pobiera nowy z voice.php
     *  przy użyciu uuid, nicka i ticketu sesji. Pusty string przy błędzie. */
    private String getConnectToken() {
        // Cache hit only for a non-empty token younger than the TTL. Cached at 0, a call at 239
        // 999 ms returns it, while a call at 240 000 ms fetches again.
        long now = System.currentTimeMillis();
        String cached = verifiedToken;
        if (cached != null && !cached.isEmpty() && (now - verifiedTokenAt) < VERIFIED_TOKEN_TTL_MS) return cached;
        try {
            String uuid = Permissions.effectiveUuid();
            String nick = Permissions.effectiveName();
            // Without uuid, nick or a session ticket no request is sent, and the empty result
            // makes helloLoop show the no-token notice.
            if (uuid == null || uuid.isEmpty() || nick == null || nick.isEmpty()) return "";
            String ticket = com.rentelin.nametagmod.SessionTicket.get();
            if (ticket == null || ticket.isEmpty()) return ""; // brak ticketu sesji
            String url = com.rentelin.nametagmod.EpHttp.url(PERMS_VOICE_URL)
                + "?uuid=" + java.net.URLEncoder.encode(uuid, java.nio.charset.StandardCharsets.UTF_8)
                + "&nick=" + java.net.URLEncoder.encode(nick, java.nio.charset.StandardCharsets.UTF_8)
                + "&ticket=" + java.net.URLEncoder.encode(ticket, java.nio.charset.StandardCharsets.UTF_8);
            HttpRequest req = HttpRequest.newBuilder(URI.create(url))
                .timeout(java.time.Duration.ofSeconds(10))
                .GET().build();
            HttpResponse<String> resp = HTTP.send(req, HttpResponse.BodyHandlers.ofString());
            if (resp.statusCode() != 200) return "";
            JsonObject json = JsonParser.parseString(resp.body()).getAsJsonObject();
            // A missing or JSON-null token field gives an empty string, which is not cached, so
            // the next call asks again.
            String tok = json.has("token") && !json.get("token").isJsonNull() ? json.get("token").getAsString() : "";
            if (tok != null && !tok.isEmpty()) {
                verifiedToken = tok;
                verifiedTokenAt = now;
            }
            return tok == null ? "" : tok;
        } catch (Exception e) {
            // Restoring the interrupt flag makes helloLoop's next sleep throw
            // InterruptedException, which ends the thread as stop() expects.
            if (e instanceof InterruptedException) Thread.currentThread().interrupt();
            AuditLog.log("[VoiceHub Voice] getConnectToken failed: " + safeErr(e));
            return "";
        }
    }

    /** Pobiera stan voice z voice.php i aktualizuje VoiceState. */
    private VoicePhpResp fetchVoicePhp() {
        // Besides building the result, this writes several VoiceState fields and passes recent
        // events to VoiceModule on every successful call.
        try {
            String uuid = Permissions.effectiveUuid();
            String nick = Permissions.effectiveName();
            // Without uuid and nick no request is made, and helloLoop treats the null like an
            // unreachable server.
            if (uuid == null || uuid.isEmpty() || nick == null || nick.isEmpty()) return null;
            String url = com.rentelin.nametagmod.EpHttp.url(PERMS_VOICE_URL)
                + "?uuid=" + java.net.URLEncoder.encode(uuid, java.nio.charset.StandardCharsets.UTF_8)
                + "&nick=" + java.net.URLEncoder.encode(nick, java.nio.charset.StandardCharsets.UTF_8);
            HttpRequest req = HttpRequest.newBuilder(URI.create(url))
                .timeout(java.time.Duration.ofSeconds(10))
                .GET()
                .build();
            HttpResponse<String> resp = HTTP.send(req, HttpResponse.BodyHandlers.ofString());
            if (resp.statusCode() != 200) return null;
            JsonObject json = JsonParser.parseString(resp.body()).getAsJsonObject();
            // ok=false returns null before any VoiceState field is written.
            if (!json.has("ok") || !json.get("ok").getAsBoolean()) return null;
            VoicePhpResp r = new VoicePhpResp();
            r.voice = json.has("voice") && json.get("voice").getAsBoolean();
            VoiceState.voiceAuthorized = r.voice;
            // Brak pola defaultVoice = ON; brak canSpeak → defaultVoice || voice.
            VoiceState.defaultVoiceGlobal = !json.has("defaultVoice") || json.get("defaultVoice").getAsBoolean();
            VoiceState.canSpeak = json.has("canSpeak")
                ? json.get("canSpeak").getAsBoolean()
                : (VoiceState.defaultVoiceGlobal || r.voice);
            // These defaults apply only to fields missing from the response. A present field of
            // the wrong type throws and the call returns null.
            r.maxRange = json.has("maxRange") ? json.get("maxRange").getAsInt() : 48;
            r.relayHost = json.has("relayHost") ? json.get("relayHost").getAsString() : "voice.voicehub.example";
            r.relayPort = json.has("relayPort") ? json.get("relayPort").getAsInt() : 25571;
            r.token = json.has("token") && !json.get("token").isJsonNull() ? json.get("token").getAsString() : "";
            // Pusty string = brak wymaganej minimalnej wersji.
            VoiceState.minVoiceVersion = json.has("minVoiceVersion") && !json.get("minVoiceVersion").isJsonNull()
                    ? json.get("minVoiceVersion").getAsString() : "";
            // Własny status wyciszenia + ostatnie zdarzenia (przekazywane do VoiceModule).
            VoiceState.myMuteUntilEpoch = json.has("myMuteUntil") ? json.get("myMuteUntil").getAsLong() : 0L;
            VoiceState.myMuteBy = json.has("myMuteBy") ? json.get("myMuteBy").getAsString() : "";
            VoiceState.myMuteReason = json.has("myMuteReason") ? json.get("myMuteReason").getAsString() : "";
            if (json.has("recentEvents") && json.get("recentEvents").isJsonArray()) {
                r.recentEvents = json.getAsJsonArray("recentEvents");
                VoiceModule.INSTANCE.setRecentEvents(r.recentEvents);
            }
            // globalMute is never null in a returned result. A missing array gives an empty
            // immutable set.
            if (json.has("globalMute") && json.get("globalMute").isJsonArray()) {
                Set<String> mute = new HashSet<>();
                for (JsonElement el : json.getAsJsonArray("globalMute")) mute.add(el.getAsString());
                r.globalMute = mute;
            } else {
                r.globalMute = Set.of();
            }
            // activeVoice[] = UUIDy z aktywnym voice.
            if (json.has("activeVoice") && json.get("activeVoice").isJsonArray()) {
                Set<String> active = new HashSet<>();
                for (JsonElement el : json.getAsJsonArray("activeVoice")) active.add(el.getAsString());
                VoiceState.setActiveVoiceUuids(active);
            }
            return r;
        } catch (Exception e) {
            // The interrupt flag is restored here too, so an interrupted poll still lets stop()
            // end the hello thread.
            if (e instanceof InterruptedException) Thread.currentThread().interrupt();
            AuditLog.log("[VoiceHub Voice] voice.php fetch failed: " + safeErr(e));
            return null;
        }
    }

    /**
     * The field is nulled even if close fails, so sendAudio and stop() see no socket.
     */
    private void closeSocket() {
        try { if (socket != null) socket.close(); } catch (Exception ignore) {}
        socket = null;
    }

    private DatagramPacket packet(byte[] data, InetSocketAddress addr) {
        return new DatagramPacket(data, data.length, addr);
    }

    /** Usuwa adresy IP i hosty relaya z throwable.getMessage() zanim trafi do AuditLog. */
    private static String safeErr(Throwable t) {
        // The result is always the exception's simple class name, followed by the scrubbed message
        // when there is one.
        if (t == null) return "null";
        String msg = t.getMessage();
        if (msg == null || msg.isEmpty()) return t.getClass().getSimpleName();
        // Strip IPv4 (opcjonalnie z portem).
        String scrubbed = msg.replaceAll("\\b\\d{1,3}\\.\\d{1,3}\\.\\d{1,3}\\.\\d{1,3}(:\\d+)?\\b", "<ip>");
        // Strip hosty domenowe voice relay.
        scrubbed = scrubbed.replaceAll("\\b[\\w.-]+\\.(?:relaynode|voicehub)\\.example\\b", "<host>");
        return t.getClass().getSimpleName() + ": " + scrubbed;
    }

    /**
     * Big-endian read of 8 bytes starting at p. The caller must make sure p + 7 is inside the
     * array.
     */
    private static long readLong(byte[] b, int p) {
        return ((long) (b[p]   & 0xFF) << 56) | ((long) (b[p+1] & 0xFF) << 48)
             | ((long) (b[p+2] & 0xFF) << 40) | ((long) (b[p+3] & 0xFF) << 32)
             | ((long) (b[p+4] & 0xFF) << 24) | ((long) (b[p+5] & 0xFF) << 16)
             | ((long) (b[p+6] & 0xFF) << 8)  |  (long) (b[p+7] & 0xFF);
    }

    /** Publiczny dostęp do fetchVoicePhp (diagnostyka). */
    public VoicePhpResp publicFetch() { return fetchVoicePhp(); }

    /** Wynik fetch voice.php. */
    public static final class VoicePhpResp {
        public boolean voice;
        /**
         * 48 when the response has no maxRange.
         */
        public int maxRange;
        public String relayHost;
        public int relayPort;
        public String token;
        /**
         * From fetchVoicePhp this is never null and is empty when the response has no globalMute
         * array.
         */
        public Set<String> globalMute;
        /** Ostatnie zdarzenia wyciszeń jako surowy JsonArray; parsowane
         *  w VoiceModule.setRecentEvents(). */
        public com.google.gson.JsonArray recentEvents;
    }
}
