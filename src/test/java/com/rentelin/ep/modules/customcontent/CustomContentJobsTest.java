package com.rentelin.ep.modules.customcontent;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.UUID;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_310;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestInstance;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

import static com.rentelin.ep.modules.customcontent.CcFiles.*;
import static org.junit.jupiter.api.Assertions.*;

/** The /disguise jobs and the Custom Content screens, typed into the stand-in game as an admin on an allowlisted server. */
@TestInstance(TestInstance.Lifecycle.PER_CLASS)
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class CustomContentJobsTest {
    @TempDir static Path dir;
    static CcGame cc;

    @BeforeAll
    void boot() throws Exception {
        cc = new CcGame(dir, "localhost:25565");
        cc.file("tex.png", png(16, 0xFFFF0000));
        cc.file("ryba.geo.json", utf8(GEO));
    }

    private UUID me() {
        return class_310.method_1551().field_1724.method_5667();
    }

    private void uploadModel() throws Exception {
        cc.run("say /disguise texture tex.png");
        cc.await("Wgrano teksture modelu");
        cc.run("say /disguise geojson ryba.geo.json");
        cc.await("Wgrano model (");
        cc.clear();
    }

    @Test @Order(1)
    void uploadsEachFormatAndRefusesBadFiles() throws Exception {
        cc.file("big.png", new byte[4194305]);
        cc.file("zly.geo.json", utf8("{\"foo\":1}"));
        cc.file("tekst.txt", utf8("hello"));
        cc.file("lampa.bbmodel", utf8(bbmodel(png(8, 0xFF00FF00))));
        cc.file("stwor.jem", utf8(JEM));
        cc.file("stary.geo.json", utf8(LEGACY));
        cc.file("skin.png", png(64, 0xFF0000FF));
        cc.run("say /disguise skin nie_ma.png", "say /disguise skin big.png", "say /disguise skin ryba.geo.json",
                "say /disguise geojson tekst.txt", "say /disguise geojson zly.geo.json", "say /disguise bbmodel tekst.txt");
        String out = cc.out();
        assertTrue(out.contains("[chat] Nie moge odczytac pliku: nie_ma.png"), out);
        assertTrue(out.contains("[chat] Plik za duzy (max 4194304 B)."), out);
        assertTrue(out.contains("[chat] To nie jest PNG."), out);
        assertTrue(out.contains("[chat] To nie wyglada na JSON (.geo.json)."), out);
        assertTrue(out.contains("[chat] Model sie nie parsuje: Nieznany format modelu"), out);
        assertTrue(out.contains("[chat] To nie wyglada na .bbmodel (JSON)."), out);

        cc.run("say /disguise geojson " + dir.resolve("stwor.jem"));
        cc.await("Wgrano model (");
        cc.run("say /disguise geojson \"stary.geo.json\"");
        cc.await("UWAGA: brak tekstury");
        cc.run("say /disguise bbmodel lampa.bbmodel");
        cc.await("Wgrano model + osadzona teksture.");
        assertFalse(DisguiseState.lastGeoId.isEmpty());
        cc.run("say /disguise skin skin.png");
        cc.await("Wgrano skore (");
        assertEquals("", DisguiseState.lastGeoId);

        cc.clear();
        cc.run("say /disguise list");
        out = cc.out();
        assertTrue(out.contains("[chat] Wgrane assety (5):"), out);
        assertTrue(out.contains("stwor.jem  (") && out.contains("stary.geo.json"), out);
        assertTrue(out.contains("lampa.bbmodel.png  ("), out);
        assertTrue(out.contains("  SKIN  " + AssetStore.shortId(DisguiseState.lastTextureId) + "  skin.png  ("), out);
    }

    @Test @Order(2)
    void appliesRemovesAndTunesDisguises() throws Exception {
        uploadModel();
        cc.run("player Drugi", "say /disguise self", "say /disguise player drugi", "say /disguise player Nikt", "say /disguise list");
        String out = cc.out();
        assertTrue(out.contains("[chat] Nalozono disguise na siebie. Wszyscy z modem zobacza za ~3s."), out);
        assertTrue(out.contains("[chat] Nalozono disguise na drugi."), out);
        assertTrue(out.contains("[chat] Nie znaleziono gracza online: Nikt"), out);
        assertTrue(out.contains("[chat] Aktualnie nalozone przeze mnie: 2"), out);
        assertTrue(DisguiseState.get(me()).isGeo());
        assertTrue(Files.readString(dir.resolve("config/extremeplus_audit.log")).contains("[CustomContent] /disguise self (GEO "));

        cc.clear();
        cc.run("say /disguise off drugi", "say /disguise off", "say /disguise self", "say /disguise clearall");
        out = cc.out();
        assertTrue(out.contains("[chat] Zdjeto disguise z drugi."), out);
        assertTrue(out.contains("[chat] Zdjeto disguise z siebie."), out);
        assertTrue(out.contains("[chat] Wyczyszczono wszystkie nalozone disguise."), out);
        assertEquals(0, DisguiseState.count());

        cc.clear();
        cc.run("say /disguise slim", "say /disguise scale 2.5", "say /disguise scale 20", "say /disguise status",
                "say /disguise calib yaw 90", "say /disguise calib scale -2", "say /disguise calib flip 0", "say /disguise calib foo 1");
        out = cc.out();
        assertTrue(out.contains("[chat] Tryb skory: SLIM (cienkie ramiona)."), out);
        assertTrue(out.contains("[chat] Skala modelu GEO: 2.5"), out);
        assertEquals(2.5f, DisguiseState.lastScale);
        assertTrue(out.contains("[chat] zgoda RODO: TAK | modul: ON | admin: TAK | serwer OK: TAK"), out);
        assertTrue(out.contains("[chat] Kalibracja: extraYaw=90.0 yOffset=0.0 scaleMul=1.0 flipXY=false"), out);
        assertTrue(out.contains("[chat] Pola: extraYaw | yOffset | scaleMul | flipXY(0/1)"), out);
        cc.run("say /disguise wide", "say /disguise scale 1", "say /disguise calib yaw 0", "say /disguise calib flip 1");
        assertFalse(DisguiseState.lastSlim);
    }

    @Test @Order(3)
    void tabsReskinCustomItemObjectAndMob() throws Exception {
        uploadModel();
        cc.run("say /disguise", "screen");
        String out = cc.out();
        assertTrue(out.contains("[screen] Custom Content - Disguise"), out);
        assertTrue(out.contains("] \u25B6 Disguise (inactive)"), out);
        cc.run("click ryba.geo.json");
        assertEquals("GEO", DisguiseState.lastKind);

        class_310 mc = class_310.method_1551();
        mc.field_1724.method_31548().method_5447(0, new class_1799(class_1802.field_8600));
        cc.run("click Item");
        cc.await("[screen] Custom Content - Item");
        mc.field_1755.method_25402(mc.field_1755.field_22789 / 2 - 99 + 5, 100, 0);
        cc.run("click klucz", "type ryb son!", "click DAJ CUSTOM ITEM");
        out = cc.await("[screen] Chat screen");
        assertTrue(out.contains("[chat] Re-skin: minecraft:stick -> model " + AssetStore.shortId(DisguiseState.lastGeoId)), out);
        assertNotNull(ItemReskinState.get("minecraft:stick"));
        assertTrue(out.contains("[chat] Custom item 'rybson' zarejestrowany (sync ~3s)."), out);
        assertTrue(CustomItemState.has("rybson"));

        cc.clear();
        cc.run("esc", "say /disguise gui", "click Obiekt", "click nazwa", "type Lampa", "click POSTAW", "screen");
        out = cc.out();
        assertTrue(out.contains("[chat] Postawiono obiekt 3D w swiecie (sync ~3s)."), out);
        assertTrue(out.contains("postawione: 1"), out);
        for (int i = 0; i < 100 && !cc.out().contains("== world\n  Lampa"); i++) { Thread.sleep(100); cc.run("world"); }
        assertTrue(cc.out().contains("== world\n  Lampa"), cc.out());
        cc.run("click Usun ostatni");
        assertEquals(0, ObjectState.count());

        cc.clear();
        cc.run("click Disguise", "click Zmien w moba", "type zomb");
        mc.field_1755.method_25402(mc.field_1755.field_22789 / 2, 65, 0);
        cc.run("click Ramiona: WIDE", "click NALOZ", "screen");
        out = cc.out();
        assertTrue(out.contains("[chat] Wybrano moba: Zombie (minecraft:zombie). Teraz NALOZ na cel."), out);
        assertTrue(out.contains("] Ramiona: SLIM"), out);
        assertTrue(out.contains("[chat] Nalozono disguise na siebie."), out);
        assertEquals("minecraft:zombie", DisguiseState.get(me()).entityTypeId);
        cc.run("click ZDEJMIJ", "click Ramiona", "esc");
        assertNull(DisguiseState.get(me()));
    }

    @Test @Order(4)
    void gateRefusesOutsideTheCommunityServerAndWithoutAdmin() throws Exception {
        cc.run("join other.example:25565 Admin", "say /disguise", "say /disguise status");
        String out = cc.out();
        assertTrue(out.contains("[chat] [Custom Content] disguise dziala tylko na serwerze spolecznosci."), out);
        assertTrue(out.contains("serwer OK: NIE"), out);

        Files.writeString(dir.resolve("players.json"), CcGame.PLAYERS.replace("\"Admin\":{\"admin\":true", "\"Admin\":{\"admin\":false"));
        cc.run("join play.gameserver.example Admin");
        for (int i = 0; i < 200 && com.rentelin.nametagmod.Permissions.adminAllowed(); i++) { Thread.sleep(50); cc.run("tick"); }
        cc.run("say /disguise");
        assertTrue(cc.out().contains("[chat] [Custom Content] disguise moze nakladac tylko ranga ADMIN."), cc.out());
    }
}
