package com.rentelin.ep.modules.voice;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.UUID;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import standin.Backend;

import static org.junit.jupiter.api.Assertions.*;
import static standin.TestWorld.uuid;

/** voice.php and the UDP relay of the backend stand-in, spoken to as the mod's VoiceClient speaks (its own encoders). */
class VoiceRelayTest {
    static final long OVERWORLD = 0x1234L, NETHER = 0x5678L;
    static Path players;
    static Backend backend;
    static final HttpClient HTTP = HttpClient.newHttpClient();

    @BeforeAll
    static void start() throws Exception {
        players = Files.createTempFile("players", ".json");
        Files.writeString(players, """
            {"defaults": {"listed": true},
             "players": {"Mod": {"mod": true}, "Alice": {}, "Bob": {}, "Carol": {}, "Dave": {}},
             "voice": {"maxRange": 32}}""");
        backend = Backend.start(players, 0).logTo(null);
    }

    @AfterAll
    static void stop() {
        backend.stop();
    }

    static HttpResponse<String> get(String pathAndQuery) throws Exception {
        return HTTP.send(HttpRequest.newBuilder(URI.create(backend.url() + pathAndQuery)).build(), HttpResponse.BodyHandlers.ofString());
    }

    static JsonObject post(String path, JsonObject body) throws Exception {
        return JsonParser.parseString(HTTP.send(HttpRequest.newBuilder(URI.create(backend.url() + path))
            .POST(HttpRequest.BodyPublishers.ofString(body.toString())).build(), HttpResponse.BodyHandlers.ofString()).body()).getAsJsonObject();
    }

    static JsonObject state(String nick) throws Exception {
        return JsonParser.parseString(get("/voice.php?uuid=" + uuid(nick) + "&nick=" + nick).body()).getAsJsonObject();
    }

    /** The session ticket (Mojang join, then ticket.php), traded at voice.php for a relay token. */
    static String token(String nick) throws Exception {
        JsonObject join = new JsonObject();
        join.addProperty("accessToken", "t");
        join.addProperty("selectedProfile", uuid(nick).toString().replace("-", ""));
        join.addProperty("serverId", "sid" + nick);
        HTTP.send(HttpRequest.newBuilder(URI.create(backend.url() + "/session/minecraft/join"))
            .POST(HttpRequest.BodyPublishers.ofString(join.toString())).build(), HttpResponse.BodyHandlers.discarding());
        String ticket = JsonParser.parseString(get("/ticket.php?uuid=" + uuid(nick) + "&nick=" + nick + "&serverId=sid" + nick).body())
            .getAsJsonObject().get("ticket").getAsString();
        return JsonParser.parseString(get("/voice.php?uuid=" + uuid(nick) + "&nick=" + nick + "&ticket=" + URLEncoder.encode(ticket, StandardCharsets.UTF_8)).body())
            .getAsJsonObject().get("token").getAsString();
    }

    /** One relay client: its socket, and its session once HELLO was acknowledged. */
    static final class Client implements AutoCloseable {
        final String nick;
        final DatagramSocket socket = new DatagramSocket();
        final int port;
        int sid;

        Client(String nick) throws Exception {
            this.nick = nick;
            this.port = state(nick).get("relayPort").getAsInt();
            socket.setSoTimeout(1500);
        }

        void send(byte[] b) throws Exception {
            socket.send(new DatagramPacket(b, b.length, InetAddress.getLoopbackAddress(), port));
        }

        ByteBuffer receive() throws Exception {
            byte[] buf = new byte[2048];
            DatagramPacket p = new DatagramPacket(buf, buf.length);
            try {
                socket.receive(p);
            } catch (SocketTimeoutException e) {
                return null;
            }
            return ByteBuffer.wrap(buf, 0, p.getLength());
        }

        Client hello(String token) throws Exception {
            send(VoiceClient.Packet.encodeHello(uuid(nick), nick, token, System.currentTimeMillis()));
            ByteBuffer r = receive();
            if (r.get() == VoiceClient.Packet.TYPE_HELLO_ACK) sid = r.getInt();
            return this;
        }

        Client at(long world, double x) throws Exception {
            send(VoiceClient.Packet.encodePing(sid, 7L, world, x, 64, 0, 0));
            ByteBuffer pong = receive();
            assertEquals(VoiceClient.Packet.TYPE_PONG, pong.get());
            assertEquals(sid, pong.getInt());
            assertEquals(7L, pong.getLong());
            return this;
        }

        void speak(long world, double x, byte[] opus, int range) throws Exception {
            send(VoiceClient.Packet.encodeAudioUp(sid, world, x, 64, 0, opus, range, 0));
        }

        @Override
        public void close() {
            socket.close();
        }
    }

    @Test
    void helloIsAcknowledgedOnlyWithTheTokenOfTheTicket() throws Exception {
        assertEquals(403, get("/voice.php?uuid=" + uuid("Alice") + "&nick=Alice&ticket=forged").statusCode());
        try (Client alice = new Client("Alice"); Client bob = new Client("Bob")) {
            String token = token("Alice");
            bob.send(VoiceClient.Packet.encodeHello(uuid("Bob"), "Bob", token, System.currentTimeMillis()));
            assertEquals(VoiceClient.Packet.TYPE_HELLO_DENY, bob.receive().get());

            alice.send(VoiceClient.Packet.encodeHello(uuid("Alice"), "Alice", token, System.currentTimeMillis()));
            ByteBuffer ack = alice.receive();
            assertEquals(VoiceClient.Packet.TYPE_HELLO_ACK, ack.get());
            assertNotEquals(0, ack.getInt());
            assertEquals(32, ack.getInt(), "maxRange from the players file");
            assertTrue(state("Bob").get("activeVoice").toString().contains(uuid("Alice").toString()));

            alice.send(VoiceClient.Packet.encodeBye(ack.getInt(1)));
            Thread.sleep(200);
            assertFalse(state("Bob").get("activeVoice").toString().contains(uuid("Alice").toString()));
        }
    }

    @Test
    void audioGoesToTheOthersInTheSameWorldWithinTheCappedRange() throws Exception {
        try (Client alice = new Client("Alice").hello(token("Alice")).at(OVERWORLD, 0);
             Client bob = new Client("Bob").hello(token("Bob")).at(OVERWORLD, 30);
             Client carol = new Client("Carol").hello(token("Carol")).at(NETHER, 0);
             Client dave = new Client("Dave").hello(token("Dave")).at(OVERWORLD, 40)) {
            byte[] opus = {1, 2, 3, 4, 5};
            alice.speak(OVERWORLD, 0, opus, 100);

            ByteBuffer down = bob.receive();
            assertEquals(VoiceClient.Packet.TYPE_AUDIO_DOWN, down.get());
            assertEquals(uuid("Alice"), new UUID(down.getLong(), down.getLong()));
            assertEquals(0.0, down.getDouble());
            assertEquals(64.0, down.getDouble());
            assertEquals(0.0, down.getDouble());
            byte[] got = new byte[down.getShort()];
            down.get(got);
            assertArrayEquals(opus, got);
            assertEquals(32, down.getInt(), "the speaker's 100 is capped at voice.maxRange");
            assertFalse(down.hasRemaining());

            assertNull(carol.receive(), "another world");
            assertNull(dave.receive(), "40 blocks away, beyond 32");
            assertNull(alice.receive(), "not back to the speaker");

            bob.speak(OVERWORLD, 30, opus, 20);
            assertNull(alice.receive(), "Bob's own range 20: Alice is 30 away");
            assertEquals(20, dave.receive().getInt(1 + 16 + 24 + 2 + opus.length), "Dave is 10 away");
        }
    }

    @Test
    void aModeratorsMuteEmptiesTheSpeakersFramesUntilUnmuted() throws Exception {
        try (Client alice = new Client("Alice").hello(token("Alice")).at(OVERWORLD, 0);
             Client bob = new Client("Bob").hello(token("Bob")).at(OVERWORLD, 1)) {
            assertEquals("not a moderator", post("/voice.php", mute("Bob", token("Bob"), "add", 300, "spam")).get("error").getAsString());
            assertEquals("invalid token", post("/voice.php", mute("Mod", "wrong", "add", 300, "spam")).get("error").getAsString());
            JsonObject r = post("/voice.php", mute("Mod", token("Mod"), "add", 300, "spam"));
            assertTrue(r.get("ok").getAsBoolean());
            assertEquals("[\"" + uuid("Alice") + "\"]", r.get("globalMute").toString());

            JsonObject mine = state("Alice");
            assertEquals("Mod", mine.get("myMuteBy").getAsString());
            assertEquals("spam", mine.get("myMuteReason").getAsString());
            assertEquals(System.currentTimeMillis() / 1000 + 300, mine.get("myMuteUntil").getAsLong(), 5);
            JsonObject ev = mine.getAsJsonArray("recentEvents").get(mine.getAsJsonArray("recentEvents").size() - 1).getAsJsonObject();
            assertEquals(List.of("add", uuid("Alice").toString(), "Mod", "300"),
                List.of(ev.get("op").getAsString(), ev.get("target").getAsString(), ev.get("by").getAsString(), ev.get("seconds").getAsString()));

            alice.speak(OVERWORLD, 0, new byte[] {9, 9, 9}, 48);
            ByteBuffer down = bob.receive();
            assertEquals(0, down.getShort(41), "a muted speaker's frame arrives empty");

            assertTrue(post("/voice.php", mute("Mod", token("Mod"), "remove", 0, "")).get("ok").getAsBoolean());
            assertEquals("", state("Alice").get("myMuteBy").getAsString());
            alice.speak(OVERWORLD, 0, new byte[] {9, 9, 9}, 48);
            assertEquals(3, bob.receive().getShort(41));
        }
    }

    @Test
    void voiceStateFollowsThePlayersFile() throws Exception {
        JsonObject s = state("Bob");
        assertEquals(List.of(true, true, 32, ""), List.of(s.get("voice").getAsBoolean(), s.get("defaultVoice").getAsBoolean(),
            s.get("maxRange").getAsInt(), s.get("minVoiceVersion").getAsString()));
        assertFalse(s.has("canSpeak"), "absent: the client takes defaultVoice || voice");
        String before = Files.readString(players);
        try {
            Files.writeString(players, before.replace("\"Bob\": {}", "\"Bob\": {\"voice\": true}")
                .replace("\"maxRange\": 32", "\"defaultVoice\": false, \"canSpeak\": false, \"minVoiceVersion\": \"9.0.0\""));
            assertFalse(state("Alice").get("voice").getAsBoolean());
            assertEquals(403, get("/voice.php?uuid=" + uuid("Alice") + "&nick=Alice&ticket=x").statusCode());
            s = state("Bob");
            assertTrue(s.get("voice").getAsBoolean());
            assertFalse(s.get("canSpeak").getAsBoolean());
            assertEquals("9.0.0", s.get("minVoiceVersion").getAsString());
            assertEquals(48, s.get("maxRange").getAsInt());
        } finally {
            Files.writeString(players, before);
        }
    }

    static JsonObject mute(String by, String token, String op, int seconds, String reason) {
        JsonObject o = new JsonObject();
        o.addProperty("action", "modGlobalMute");
        o.addProperty("uuid", uuid(by).toString());
        o.addProperty("nick", by);
        o.addProperty("token", token);
        o.addProperty("serverId", "");
        o.addProperty("target", uuid("Alice").toString());
        o.addProperty("op", op);
        if (seconds > 0) o.addProperty("seconds", seconds);
        if (!reason.isEmpty()) o.addProperty("reason", reason);
        return o;
    }
}
