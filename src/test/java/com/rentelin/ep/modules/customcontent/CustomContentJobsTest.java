/*
 * Drives the custom content module end to end through the TestWorld harness. The tests run in
 * @Order and share one world, cc, built once in boot, so each test relies on assets and state left
 * by the ones before it. Commands are typed as chat lines with run or awaitOut, and the captured
 * output is searched for chat and screen lines. DisguiseState, AssetStore and the other module
 * singletons are also read directly. Test 3 calls the renderer mixin's extract hook by reflection,
 * and test 5 moves to other servers and drops the admin flag, so it has to stay last.
 */
package com.rentelin.ep.modules.customcontent;

import com.rentelin.ep.modules.customcontent.mixin.PlayerRendererMixin;
import com.rentelin.nametagmod.Permissions;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.UUID;
import net.minecraft.class_10055;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_8685;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestInstance;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import standin.TestWorld;

import static com.rentelin.ep.modules.customcontent.GeoModelParserTest.*;
import static org.junit.jupiter.api.Assertions.*;

/** The /disguise jobs and the Custom Content screens, typed into the stand-in game as an admin on an allowlisted server. */
@TestInstance(TestInstance.Lifecycle.PER_CLASS)
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class CustomContentJobsTest {
    /**
     * Roster handed to TestWorld, in which both Admin and Drugi have admin set; test 5 turns
     * Admin's flag off by plain string replacement, so this exact text layout matters.
     */
    static final String PLAYERS = "{\"players\":{\"Admin\":{\"admin\":true,\"listed\":true,\"maxRange\":32},"
            + "\"Drugi\":{\"admin\":true,\"listed\":true,\"maxRange\":32}}}";
    /**
     * Shared by all ordered tests under the per-class lifecycle: boot writes tex.png and
     * ryba.geo.json here, and later tests add their own files beside them.
     */
    @TempDir static Path dir;
    static TestWorld cc;

    /** This JVM's game on the server as an admin who accepted consent, with localhost allowed for custom content. */
    static TestWorld admin(Path dir, String address) throws Exception {
        // Set before the world is built; CustomContentSyncTest also calls this helper, with a
        // different address.
        System.setProperty("extremeplus.customcontent.serverAllowlist", "localhost");
        TestWorld w = new TestWorld(dir, PLAYERS);
        w.run("join " + address + " Admin", "key O", "click Akceptuje");
        // Blocks until the permission poll grants admin and the module reports itself enabled,
        // which the commands in later tests need.
        w.await("admin permissions", () -> Permissions.adminAllowed() && CustomContentModule.INSTANCE.isEnabled());
        w.run();
        return w;
    }

    /**
     * Runs once for the class, which PER_CLASS allows for a non-static method: it builds the
     * shared world on localhost:25565 and writes the 16x16 texture and the Bedrock model that
     * uploadModel sends.
     */
    @BeforeAll
    void boot() throws Exception {
        cc = admin(dir, "localhost:25565");
        Files.write(dir.resolve("tex.png"), png(16, 0xFFFF0000));
        Files.write(dir.resolve("ryba.geo.json"), utf8(GEO));
    }

    /**
     * UUID of the player the harness controls; DisguiseState keys the self disguise by it.
     */
    private UUID me() {
        return class_310.method_1551().field_1724.method_5667();
    }

    /**
     * The texture goes up first, and each line waits for its own confirmation text before the next
     * command is typed.
     */
    private void uploadModel() throws Exception {
        cc.awaitOut("Wgrano teksture modelu", "say /disguise texture tex.png");
        cc.awaitOut("Wgrano model (", "say /disguise geojson ryba.geo.json");
    }

    @Test @Order(1)
    void uploadsEachFormatAndRefusesBadFiles() throws Exception {
        // 4194305 bytes is one more than the 4194304-byte limit quoted in the expected reply, and
        // the file is not a PNG either, so the size refusal is reported before the format check.
        Files.write(dir.resolve("big.png"), new byte[4194305]);
        Files.write(dir.resolve("zly.geo.json"), utf8("{\"foo\":1}"));
        Files.write(dir.resolve("tekst.txt"), utf8("hello"));
        Files.write(dir.resolve("lampa.bbmodel"), utf8(bbmodel(png(8, 0xFF00FF00))));
        Files.write(dir.resolve("stwor.jem"), utf8(JEM));
        Files.write(dir.resolve("stary.geo.json"), utf8(LEGACY));
        Files.write(dir.resolve("skin.png"), png(64, 0xFF0000FF));
        // Six bad inputs, each expected to print its own refusal: a missing file, the oversize
        // file, a model given as a skin, text as geojson, JSON of an unknown format, and text as
        // bbmodel.
        String out = cc.run("say /disguise skin nie_ma.png", "say /disguise skin big.png", "say /disguise skin ryba.geo.json",
                "say /disguise geojson tekst.txt", "say /disguise geojson zly.geo.json", "say /disguise bbmodel tekst.txt");
        assertTrue(out.contains("[chat] Nie moge odczytac pliku: nie_ma.png"), out);
        assertTrue(out.contains("[chat] Plik za duzy (max 4194304 B)."), out);
        assertTrue(out.contains("[chat] To nie jest PNG."), out);
        assertTrue(out.contains("[chat] To nie wyglada na JSON (.geo.json)."), out);
        assertTrue(out.contains("[chat] Model sie nie parsuje: Nieznany format modelu"), out);
        assertTrue(out.contains("[chat] To nie wyglada na .bbmodel (JSON)."), out);

        // An absolute path and a quoted name are both accepted here, besides a bare name inside
        // the world directory.
        cc.awaitOut("Wgrano model (", "say /disguise geojson " + dir.resolve("stwor.jem"));
        cc.awaitOut("UWAGA: brak tekstury", "say /disguise geojson \"stary.geo.json\"");
        cc.awaitOut("Wgrano model + osadzona teksture.", "say /disguise bbmodel lampa.bbmodel");
        // The bbmodel upload sets a model id, and the skin upload after it resets lastGeoId to the
        // empty string.
        assertFalse(DisguiseState.lastGeoId.isEmpty());
        cc.awaitOut("Wgrano skore (", "say /disguise skin skin.png");
        assertEquals("", DisguiseState.lastGeoId);

        out = cc.run("say /disguise list");
        // Five assets: the JEM, legacy and bbmodel models, the PNG taken out of the bbmodel as
        // lampa.bbmodel.png, and the skin; the refused files are not listed.
        assertTrue(out.contains("[chat] Wgrane assety (5):"), out);
        assertTrue(out.contains("stwor.jem  (") && out.contains("  stary.geo.json  ("), out);
        assertTrue(out.contains("lampa.bbmodel.png  ("), out);
        assertTrue(out.contains("  SKIN  " + AssetStore.shortId(DisguiseState.lastTextureId) + "  skin.png  ("), out);
    }

    @Test @Order(2)
    void appliesRemovesAndTunesDisguises() throws Exception {
        uploadModel();
        // The player line adds Drugi to the world, so the lowercase drugi is found while Nikt is
        // reported as not online; self plus drugi give the count of 2.
        String out = cc.run("player Drugi", "say /disguise self", "say /disguise player drugi", "say /disguise player Nikt", "say /disguise list");
        assertTrue(out.contains("[chat] Nalozono disguise na siebie. Wszyscy z modem zobacza za ~3s."), out);
        assertTrue(out.contains("[chat] Nalozono disguise na drugi."), out);
        assertTrue(out.contains("[chat] Nie znaleziono gracza online: Nikt"), out);
        assertTrue(out.contains("[chat] Aktualnie nalozone przeze mnie: 2"), out);
        assertTrue(DisguiseState.get(me()).isGeo());
        // Each application is also logged to config/extremeplus_audit.log under the world
        // directory.
        assertTrue(Files.readString(dir.resolve("config/extremeplus_audit.log")).contains("[CustomContent] /disguise self (GEO "));

        // The count reaches 0 only if clearall also removes the disguise reapplied by the second
        // self.
        out = cc.run("say /disguise off drugi", "say /disguise off", "say /disguise self", "say /disguise clearall");
        assertTrue(out.contains("[chat] Zdjeto disguise z drugi."), out);
        assertTrue(out.contains("[chat] Zdjeto disguise z siebie."), out);
        assertTrue(out.contains("[chat] Wyczyszczono wszystkie nalozone disguise."), out);
        assertEquals(0, DisguiseState.count());

        // After scale 20, lastScale is still 2.5; the calibration line shows yaw 90 with the other
        // fields at 0, 1 and false, and the unknown field foo gets the list of valid fields.
        out = cc.run("say /disguise slim", "say /disguise scale 2.5", "say /disguise scale 20", "say /disguise status",
                "say /disguise calib yaw 90", "say /disguise calib scale -2", "say /disguise calib flip 0", "say /disguise calib foo 1");
        assertTrue(out.contains("[chat] Tryb skory: SLIM (cienkie ramiona)."), out);
        assertTrue(out.contains("[chat] Skala modelu GEO: 2.5"), out);
        assertEquals(2.5f, DisguiseState.lastScale);
        assertTrue(out.contains("[chat] zgoda RODO: TAK | modul: ON | admin: TAK | serwer OK: TAK"), out);
        assertTrue(out.contains("[chat] Kalibracja: extraYaw=90.0 yOffset=0.0 scaleMul=1.0 flipXY=false"), out);
        assertTrue(out.contains("[chat] Pola: extraYaw | yOffset | scaleMul | flipXY(0/1)"), out);
        // Undoes this test's changes before the next ordered test; only lastSlim is checked
        // afterwards.
        cc.run("say /disguise wide", "say /disguise scale 1", "say /disguise calib yaw 0", "say /disguise calib flip 1");
        assertFalse(DisguiseState.lastSlim);
    }

    /** PlayerRenderState with the field PlayerRenderStateMixin adds in the game. */
    static class State extends class_10055 implements CustomContentRenderState {
        /**
         * Filled by the mixin's extract hook through the setter; test 3 compares it with me().
         */
        UUID id;
        @Override public UUID customcontent$uuid() { return id; }
        @Override public void customcontent$uuid(UUID id) { this.id = id; }
    }

    @Test @Order(3)
    void skinDisguiseFillsThePlayersRenderState() throws Exception {
        // Skin record with the steve texture, a cape and field_41123 as its model type; the test
        // checks which of these the disguise replaces.
        class_2960 steve = class_2960.method_60655("minecraft", "steve"), cape = class_2960.method_60655("minecraft", "cape");
        class_8685 own = new class_8685(steve, null, cape, null, class_8685.class_7920.field_41123, false);
        State state = new State();
        // Each run first puts own back into the state, then invokes every PlayerRendererMixin
        // method named customcontent$extract on an empty anonymous subclass, passing the local
        // player, the state, 1f and a new CallbackInfo.
        Runnable extract = () -> {
            state.field_53520 = own;
            try {
                for (Method m : PlayerRendererMixin.class.getDeclaredMethods()) {
                    if (!m.getName().equals("customcontent$extract")) continue;
                    m.setAccessible(true);
                    m.invoke(new PlayerRendererMixin() {}, class_310.method_1551().field_1724, state, 1f, new CallbackInfo("method_62604", false));
                }
            } catch (ReflectiveOperationException e) { throw new AssertionError(e); }
        };
        cc.awaitOut("Wgrano skore (", "say /disguise skin skin.png");
        cc.run("say /disguise slim", "say /disguise self");
        // Right after /disguise self, the UUID is filled in but the skin is still own; only after
        // a tick does extract swap it.
        extract.run();
        assertEquals(me(), state.id);
        assertSame(own, state.field_53520);
        cc.run("tick");
        extract.run();
        // After the tick, the texture comes from ContentTextureRegistry for the skin id and the
        // model type becomes field_41122, matching the slim choice, while the cape stays the
        // player's own.
        assertEquals(ContentTextureRegistry.locFor(DisguiseState.lastTextureId), state.field_53520.comp_1626());
        assertEquals(class_8685.class_7920.field_41122, state.field_53520.comp_1629());
        assertEquals(cape, state.field_53520.comp_1627());
        cc.run("say /disguise off", "say /disguise wide");
        extract.run();
        assertSame(own, state.field_53520);
    }

    @Test @Order(4)
    void tabsReskinCustomItemObjectAndMob() throws Exception {
        // The screen dump shows the Disguise tab as inactive with the skin selected, and stwor.jem
        // not on this page.
        String out = cc.run("say /disguise", "click skin.png", "screen");
        assertTrue(out.contains("[screen] Custom Content - Disguise"), out);
        assertTrue(out.contains("] \u25B6 Disguise (inactive)"), out);
        assertTrue(out.contains("] \u25B6 SKIN  ") && !out.contains("stwor.jem"), out);
        uploadModel();
        // Uploading ryba switches the build selection to GEO; stwor.jem is reached by scrolling 2,
        // then scroll -2 goes back to ryba.
        assertEquals("GEO", DisguiseState.buildSelected().kind);
        out = cc.run("scroll 2", "click stwor.jem", "screen");
        assertTrue(out.contains("] \u25B6 GEO  " + AssetStore.shortId(DisguiseState.lastGeoId) + "  stwor.jem"), out);
        cc.run("scroll -2", "click ryba.geo.json");
        assertEquals("GEO", DisguiseState.lastKind);

        class_310 mc = class_310.method_1551();
        // Puts into slot 0 the item that shows up later as minecraft:stick, the target of the
        // reskin.
        mc.field_1724.method_31548().method_5447(0, new class_1799(class_1802.field_8600));
        cc.awaitOut("[screen] Custom Content - Item", "click Item");
        // Raw click on the Item screen at a point computed from its width; the typed key "ryb
        // son!" is expected to be registered as rybson.
        mc.field_1755.method_25402(mc.field_1755.field_22789 / 2 - 99 + 5, 100, 0);
        out = cc.awaitOut("[screen] Chat screen", "click klucz", "type ryb son!", "click DAJ CUSTOM ITEM");
        assertTrue(out.contains("[chat] Re-skin: minecraft:stick -> model " + AssetStore.shortId(DisguiseState.lastGeoId)), out);
        assertNotNull(ItemReskinState.get("minecraft:stick"));
        assertTrue(out.contains("[chat] Custom item 'rybson' zarejestrowany (sync ~3s)."), out);
        assertTrue(CustomItemState.has("rybson"));

        // Object tab: Lampa is placed, the counter shows one, and the world dump is polled until
        // the object appears, before the last placed object is removed.
        out = cc.run("esc", "say /disguise gui", "click Obiekt", "click nazwa", "type Lampa", "click POSTAW", "screen");
        assertTrue(out.contains("[chat] Postawiono obiekt 3D w swiecie (sync ~3s)."), out);
        assertTrue(out.contains("postawione: 1"), out);
        cc.await("the object in the world", () -> cc.run("world").contains("== world\n  Lampa"));
        cc.run("click Usun ostatni");
        assertEquals(0, ObjectState.count());

        out = cc.run("click Disguise", "click Zmien w moba", "type zomb");
        // Raw click at mid-width, height 65, on the list filtered by zomb; the reply names Zombie,
        // and the arms toggle reads SLIM before NALOZ applies the mob to self.
        mc.field_1755.method_25402(mc.field_1755.field_22789 / 2, 65, 0);
        out += cc.run("click Ramiona: WIDE", "click NALOZ", "screen");
        assertTrue(out.contains("[chat] Wybrano moba: Zombie (minecraft:zombie). Teraz NALOZ na cel."), out);
        assertTrue(out.contains("] Ramiona: SLIM"), out);
        assertTrue(out.contains("[chat] Nalozono disguise na siebie."), out);
        assertEquals("minecraft:zombie", DisguiseState.get(me()).entityTypeId);
        // Removing the disguise clears the self entry; a fresh skin upload then makes the build
        // selection SKIN again.
        cc.run("click ZDEJMIJ", "click Ramiona", "esc");
        assertNull(DisguiseState.get(me()));
        cc.awaitOut("Wgrano skore (", "say /disguise skin skin.png");
        assertEquals("SKIN", DisguiseState.buildSelected().kind);
    }

    @Test @Order(5)
    void gateRefusesOutsideTheCommunityServerAndWithoutAdmin() throws Exception {
        String out = cc.run("join other.example:25565 Admin", "say /disguise", "say /disguise status");
        assertTrue(out.contains("[chat] [Custom Content] disguise dziala tylko na serwerze spolecznosci."), out);
        assertTrue(out.contains("serwer OK: NIE"), out);

        // Flips Admin's flag in the roster and rejoins; the await waits for the poll to drop the
        // role before the rank refusal is checked.
        cc.players(PLAYERS.replace("\"Admin\":{\"admin\":true", "\"Admin\":{\"admin\":false"));
        cc.run("join play.gameserver.example Admin");
        cc.await("the admin role gone", () -> !Permissions.adminAllowed());
        out = cc.run("say /disguise");
        assertTrue(out.contains("[chat] [Custom Content] disguise moze nakladac tylko ranga ADMIN."), out);
    }
}
