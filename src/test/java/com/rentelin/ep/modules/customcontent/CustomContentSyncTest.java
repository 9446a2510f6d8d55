package com.rentelin.ep.modules.customcontent;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_310;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static com.rentelin.ep.modules.customcontent.CcFiles.*;
import static org.junit.jupiter.api.Assertions.*;

/** What one admin puts on (a disguise, a reskin, a placed object) reaches a second game through the backend. */
class CustomContentSyncTest {

    @Test
    void secondGameSeesDisguiseReskinAndObject(@TempDir Path dir) throws Exception {
        CcGame cc = new CcGame(Files.createDirectories(dir.resolve("a")), "play.gameserver.example");
        Process other = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                "-cp", System.getProperty("java.class.path"), "-Dextremeplus.backend=" + cc.backend.url(),
                "standin.Game", dir.resolve("b").toString()).redirectErrorStream(true).start();
        ByteArrayOutputStream seen = new ByteArrayOutputStream();
        Thread reader = new Thread(() -> { try { other.getInputStream().transferTo(seen); } catch (Exception ignored) { } });
        reader.setDaemon(true);
        reader.start();
        OutputStream in = other.getOutputStream();
        try {
            send(in, "join play.gameserver.example Drugi", "player Admin", "key O", "click Akceptuje");

            cc.file("tex.png", png(16, 0xFFFF0000));
            cc.file("ryba.geo.json", utf8(GEO));
            cc.run("player Drugi", "say /disguise texture tex.png");
            cc.await("Wgrano teksture");
            cc.run("say /disguise geojson ryba.geo.json");
            cc.await("Wgrano model (");
            cc.run("say /disguise player Drugi", "say /disguise gui", "click ryba.geo.json", "click Item");
            class_310 mc = class_310.method_1551();
            mc.field_1724.method_31548().method_5447(0, new class_1799(class_1802.field_8600));
            mc.field_1755.method_25402(mc.field_1755.field_22789 / 2 - 99 + 5, 100, 0);
            cc.run("click Obiekt", "click nazwa", "type Lampa", "click POSTAW");
            assertEquals(1, ObjectState.count(), cc.out());

            String out = "";
            for (int i = 0; i < 60 && !(out.contains("minecraft:stick -> geo:OK tex:OK") && out.contains("== world\n  Lampa")); i++) {
                Thread.sleep(500);
                send(in, "say /disguise status", "world");
                out = seen.toString(StandardCharsets.UTF_8);
            }
            assertTrue(out.contains("[chat]   minecraft:stick -> geo:OK tex:OK"), out);
            assertTrue(out.contains("== world\n  Lampa"), out);
            send(in, "say /disguise", "tick", "screen");
            Thread.sleep(1000);
            out = seen.toString(StandardCharsets.UTF_8);
            assertTrue(out.contains("nalozone przeze mnie: 0   od innych: 1"), out);
            assertTrue(out.contains("GEO  " + AssetStore.shortId(DisguiseState.lastGeoId) + "  ryba.geo.json"), out);
        } finally {
            send(in, "quit");
            other.destroy();
        }
    }

    private static void send(OutputStream in, String... lines) throws Exception {
        for (String l : lines) in.write((l + "\n").getBytes(StandardCharsets.UTF_8));
        in.flush();
    }
}
