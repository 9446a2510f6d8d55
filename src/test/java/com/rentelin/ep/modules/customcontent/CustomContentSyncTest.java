/*
 * Checks that a disguise, an item reskin and a placed object made in the admin world reach a
 * second game process started by cc.other. The second game's output is collected into a buffer and
 * polled until both the reskin status and the object appear.
 */
package com.rentelin.ep.modules.customcontent;

import java.nio.file.Files;
import java.nio.file.Path;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_310;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.TestWorld;

import static com.rentelin.ep.modules.customcontent.GeoModelParserTest.*;
import static standin.TestWorld.send;
import static org.junit.jupiter.api.Assertions.*;

/** What one admin puts on (a disguise, a reskin, a placed object) reaches a second game through the backend. */
class CustomContentSyncTest {

    @Test
    void secondGameSeesDisguiseReskinAndObject(@TempDir Path dir) throws Exception {
        TestWorld cc = CustomContentJobsTest.admin(Files.createDirectories(dir.resolve("a")), "play.gameserver.example");
        // Receives the other process's output, read through toString after each send.
        StringBuffer seen = new StringBuffer();
        Process other = cc.other(dir.resolve("b"), seen);
        try {
            // The second game joins as Drugi, adds Admin as a player and accepts consent, like the
            // admin helper does.
            send(other, "join play.gameserver.example Drugi", "player Admin", "key O", "click Akceptuje");

            Files.write(cc.dir.resolve("tex.png"), png(16, 0xFFFF0000));
            Files.write(cc.dir.resolve("ryba.geo.json"), utf8(GEO));
            cc.awaitOut("Wgrano teksture", "player Drugi", "say /disguise texture tex.png");
            cc.awaitOut("Wgrano model (", "say /disguise geojson ryba.geo.json");
            // Disguises Drugi, then repeats the Item and Object GUI steps of CustomContentJobsTest
            // to reskin the stick and place Lampa.
            cc.run("say /disguise player Drugi", "say /disguise gui", "click ryba.geo.json", "click Item");
            class_310 mc = class_310.method_1551();
            mc.field_1724.method_31548().method_5447(0, new class_1799(class_1802.field_8600));
            mc.field_1755.method_25402(mc.field_1755.field_22789 / 2 - 99 + 5, 100, 0);
            String out = cc.run("click Obiekt", "click nazwa", "type Lampa", "click POSTAW");
            assertEquals(1, ObjectState.count(), out);

            out = "";
            // Up to 60 rounds of 500 ms, about 30 s, until the other game's status lists the stick
            // with model and texture OK and its world lists Lampa.
            for (int i = 0; i < 60 && !(out.contains("minecraft:stick -> geo:OK tex:OK") && out.contains("== world\n  Lampa")); i++) {
                Thread.sleep(500);
                send(other, "say /disguise status", "world");
                out = seen.toString();
            }
            assertTrue(out.contains("[chat]   minecraft:stick -> geo:OK tex:OK"), out);
            assertTrue(out.contains("== world\n  Lampa"), out);
            send(other, "say /disguise", "tick", "screen");
            Thread.sleep(1000);
            out = seen.toString();
            // In the other game, none of the disguises are its own and one comes from others,
            // listed with the same GEO id.
            assertTrue(out.contains("nalozone przeze mnie: 0   od innych: 1"), out);
            assertTrue(out.contains("GEO  " + AssetStore.shortId(DisguiseState.lastGeoId) + "  ryba.geo.json"), out);
        } finally {
            // Runs even when an assertion fails, so the second process does not outlive the test.
            send(other, "quit");
            other.destroy();
        }
    }
}
