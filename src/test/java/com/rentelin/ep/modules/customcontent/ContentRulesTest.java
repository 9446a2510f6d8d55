/*
 * Checks the rules behind the custom-content jobs in one admin TestWorld on localhost, set up by
 * CustomContentJobsTest.admin. It covers content-hash asset ids and admin-only upload, which hosts
 * pass the server gate, how DisguiseState picks what to apply, local edits over synced ones, and
 * when a GEO disguise becomes renderable. No method order is fixed and DisguiseState's last*
 * fields are static, so a test puts back the players list, lastKind and lastScale when it changes
 * them.
 */
package com.rentelin.ep.modules.customcontent;

import com.google.gson.JsonParser;
import java.nio.file.Path;
import java.util.UUID;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestInstance;
import org.junit.jupiter.api.io.TempDir;
import standin.TestWorld;

import static com.rentelin.ep.modules.customcontent.GeoModelParserTest.*;
import static org.junit.jupiter.api.Assertions.*;

/** Rules under the jobs: asset ids, the server gate, the disguise selection, own content over synced, render readiness. */
@TestInstance(TestInstance.Lifecycle.PER_CLASS)
class ContentRulesTest {
    @TempDir static Path dir;
    static TestWorld cc;

    @BeforeAll
    void boot() throws Exception {
        // The host is localhost, which the server gate accepts.
        cc = CustomContentJobsTest.admin(dir, "localhost");
    }

    @Test
    void assetIdIsTheContentHashAndOnlyAdminsUpload() throws Exception {
        byte[] red = png(4, 0xFFFF0000);
        // The 64-character id depends only on the bytes: the same PNG under another kind and file
        // name gives the same id.
        String id = AssetSync.upload(red, "TEXTURE", "a.png");
        assertEquals(64, id.length());
        assertEquals(id, AssetSync.upload(red.clone(), "SKIN", "b.png"));
        assertNotEquals(id, AssetSync.upload(png(4, 0xFF00FF00), "TEXTURE", "c.png"));
        assertArrayEquals(red, AssetStore.bytes(id));
        // The short form is the first 8 characters of the id.
        assertEquals(id.substring(0, 8), AssetStore.shortId(id));
        assertTrue(AssetSync.ensureLocal(id, "TEXTURE"));
        assertFalse(AssetSync.ensureLocal("0".repeat(64), "TEXTURE"));
        assertFalse(AssetSync.ensureLocal("", "GEO"));

        // With an empty player list nobody is admin, so the upload returns null; the normal list
        // is put back afterwards.
        cc.players("{\"players\":{}}");
        assertNull(AssetSync.upload(png(4, 0xFF0000FF), "TEXTURE", "d.png"));
        cc.players(CustomContentJobsTest.PLAYERS);
    }

    @Test
    void serverGateMatchesHostsPortsAndTheDevAllowlist() {
        assertTrue(CustomContentServerGate.isOnSupportedServer());
        // Surrounding spaces, letter case and the port do not stop a match.
        assertTrue(CustomContentServerGate.matches(" Play.GameServer.Example:25565 "));
        assertTrue(CustomContentServerGate.matches("eu.mygameserver.net"));
        // Subdomains of localhost match, but "notlocalhost" does not, so the suffix must start at
        // a dot.
        assertTrue(CustomContentServerGate.matches("sub.localhost"));
        assertFalse(CustomContentServerGate.matches("notlocalhost"));
        assertFalse(CustomContentServerGate.matches("::1"));
        assertFalse(CustomContentServerGate.matches(""));
    }

    @Test
    void selectionFollowsThePickedKindElseTheUploadedIds() {
        // With no kind picked: a geo id alone gives null, texture plus geo gives GEO, and a
        // texture alone gives SKIN.
        DisguiseState.lastKind = "";
        DisguiseState.lastTextureId = "";
        DisguiseState.lastGeoId = "g";
        assertNull(DisguiseState.buildSelected());
        DisguiseState.lastTextureId = "t";
        assertEquals("GEO", DisguiseState.buildSelected().kind);
        DisguiseState.lastGeoId = "";
        assertEquals("SKIN", DisguiseState.buildSelected().kind);
        DisguiseState.lastKind = "GEO";
        // A picked GEO with no geo id still yields SKIN.
        assertEquals("SKIN", DisguiseState.buildSelected().kind);
        // Selecting an entity yields ENTITY with an empty texture id.
        DisguiseState.selectEntity("minecraft:pig");
        ContentState mob = DisguiseState.buildSelected();
        assertEquals("ENTITY", mob.kind);
        assertEquals("", mob.textureId);
        assertEquals("ENTITY minecraft:pig", DisguiseState.lastKindDesc());
        DisguiseState.lastKind = "";
    }

    @Test
    void ownContentOverridesSyncedAndOwnEchoIsIgnored() {
        UUID target = UUID.randomUUID();
        String me = com.rentelin.nametagmod.Permissions.effectiveUuid();
        // Our own uuid's entry is an echo to ignore; u1 and u2 both reskin the bow, and u1 holds a
        // disguise for target plus one under the non-UUID key "zly".
        String section = """
                {"%s":{"reskins":{"minecraft:stick":{"geoId":"mine-echo","textureId":"t"}}},
                 "u1":{"reskins":{"minecraft:stick":{"geoId":"g1","textureId":"t1"},"minecraft:bow":{"geoId":"g1","textureId":"t1"}},
                       "items":{"rybson":{"geoId":"g1","textureId":"t1","baseItem":"minecraft:stick"}},
                       "objects":[{"id":"o0","x":1,"y":2,"z":3,"geoId":"g1","textureId":"t1","name":"Lampa"}],
                       "disguises":{"%s":{"kind":"ENTITY","entityTypeId":"minecraft:cow"},"zly":{"kind":"GEO"}}},
                 "u2":{"reskins":{"minecraft:bow":{"geoId":"g2","textureId":"t2"}}}}""".formatted(me, target);
        CustomContentSync.apply(JsonParser.parseString(section).getAsJsonObject(), me);
        // The stick comes from u1 because our own echo is ignored.
        assertEquals("g1", ItemReskinState.get("minecraft:stick").geoId);
        // Two synced reskins, stick and bow, although u1 and u2 both reskin the bow.
        assertEquals(2, ItemReskinState.syncedView().size());
        assertEquals("minecraft:stick", CustomItemState.get("rybson").baseItem);
        assertEquals("minecraft:cow", DisguiseState.get(target).entityTypeId);
        // Only the target's disguise counts; the "zly" entry is skipped.
        assertEquals(1, DisguiseState.syncedCount());

        ItemReskinState.set("minecraft:stick", "mine", "t", 1f, 0f, "");
        CustomItemState.set("rybson", "mine", "t", 1f, 0f, "", "minecraft:paper");
        DisguiseState.lastTextureId = "t";
        DisguiseState.lastGeoId = "mine";
        DisguiseState.applyLast(target);
        assertEquals("mine", ItemReskinState.get("minecraft:stick").geoId);
        assertEquals("minecraft:paper", CustomItemState.get("rybson").baseItem);
        assertEquals("GEO", DisguiseState.get(target).kind);
        DisguiseState.clear(target);
        // Clearing our own disguise brings back the synced ENTITY one.
        assertEquals("ENTITY", DisguiseState.get(target).kind);

        // reset drops synced disguises but keeps local reskins, which is why the reskin and item
        // states are cleared by hand.
        CustomContentSync.reset();
        assertNull(DisguiseState.get(target));
        assertNotNull(ItemReskinState.get("minecraft:stick"));
        ItemReskinState.clear();
        CustomItemState.clear();
    }

    @Test
    void geoDisguiseIsReadyOnceItsTextureIsRegisteredAndPreviewLapses() throws Exception {
        String tex = AssetSync.upload(png(16, 0xFFFFFFFF), "TEXTURE", "t.png");
        String geo = AssetSync.upload(utf8(GEO), "GEO", "g.geo.json");
        UUID target = UUID.randomUUID();
        DisguiseState.lastKind = "GEO";
        DisguiseState.lastTextureId = tex;
        DisguiseState.lastGeoId = geo;
        DisguiseState.lastScale = 2f;
        DisguiseState.applyLast(target);
        assertTrue(ContentRuntime.isAnyActive());
        // Null until a tick has registered the texture.
        assertNull(ContentRuntime.geoFor(target));
        cc.run("tick");
        ContentRuntime.GeoHandle h = ContentRuntime.geoFor(target);
        assertNotNull(h.baked.byName.get("head"));
        // The scale comes from lastScale.
        assertEquals(2f, h.scale);
        assertNull(ContentRuntime.entityFor(target));
        DisguiseState.clearAll();
        assertFalse(ContentRuntime.isAnyActive());

        ContentRuntime.setPreview(target, DisguiseState.buildSelected());
        assertNotNull(ContentRuntime.geoFor(target));
        // The preview has lapsed by the end of the 600 ms sleep.
        Thread.sleep(600);
        assertNull(ContentRuntime.geoFor(target));
        assertFalse(ContentRuntime.isAnyActive());
        DisguiseState.lastScale = 1f;
    }

    @Test
    void syncedSectionIsTakenOnlyOnTheCommunityServer() {
        // Joining another host turns the gate off, so the poll is ignored; rejoining localhost
        // puts the gate back for other tests.
        cc.run("join other.example Admin");
        CustomContentSync.applyFromPoll(JsonParser.parseString("{\"u9\":{\"disguises\":{\"" + UUID.randomUUID() + "\":{\"kind\":\"SKIN\"}}}}"));
        assertEquals(0, DisguiseState.syncedCount());
        cc.run("join localhost Admin");
    }
}
