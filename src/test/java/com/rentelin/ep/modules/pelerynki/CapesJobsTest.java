package com.rentelin.ep.modules.pelerynki;

import com.google.gson.JsonObject;
import com.rentelin.ep.modules.tv.AreaGame;
import dev.syriria.SyriRiaConfig;
import java.awt.image.BufferedImage;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.util.HexFormat;
import java.util.UUID;
import javax.imageio.ImageIO;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestInstance;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.*;

/** Choosing a cape from the backend's catalog, and the lookups the cape mixin makes for another player's cape. */
@TestInstance(TestInstance.Lifecycle.PER_CLASS)
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class CapesJobsTest {
    @TempDir static Path dir;
    static AreaGame g;
    static String redSha;
    final UUID bob = AreaGame.uuid("Bob");

    @BeforeAll
    void boot() throws Exception {
        ImageIO.write(new BufferedImage(64, 32, BufferedImage.TYPE_INT_ARGB), "png", dir.resolve("red.png").toFile());
        redSha = HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256").digest(Files.readAllBytes(dir.resolve("red.png"))));
        g = new AreaGame(dir, "{\"players\":{\"Tester\":{\"listed\":true},\"Bob\":{\"listed\":true}},\"capes\":["
                + "{\"id\":\"red\",\"name\":\"Czerwona\",\"file\":\"red.png\"},{\"id\":\"gone\",\"name\":\"Zgubiona\",\"file\":\"gone.png\"}]}", "Tester");
        g.await(() -> CapesCatalog.entries().size() == 2, "the catalog from the poll");
    }

    private String capeOf(String nick) throws Exception {
        JsonObject s = g.pollAs("Bob", "capes");
        return s != null && s.has(AreaGame.uuid(nick).toString()) ? s.getAsJsonObject(AreaGame.uuid(nick).toString()).get("cape").getAsString() : null;
    }

    @Test @Order(1)
    void aCapeChosenInTheMenuIsSavedAndReachesOthersPolls() throws Exception {
        PelerynkiModule.INSTANCE.oMenuButton().onClick.run();
        g.run("screen");
        String out = g.take();
        assertTrue(out.contains("[screen] Pelerynki") && out.contains("[0] ✔ Bez peleryny") && out.contains("[1] Czerwona")
                && out.contains("[2] Zgubiona"), out);
        g.run("click Czerwona", "screen");
        assertTrue(g.take().contains("[1] ✔ Czerwona"));
        assertEquals("red", SyriRiaConfig.get().capeId);
        assertTrue(Files.readString(dir.resolve("config/syriria.json")).contains("\"capeId\": \"red\""));
        g.await(() -> { try { return "red".equals(capeOf("Tester")); } catch (Exception e) { return false; } }, "Bob's poll has my cape");

        g.run("click Bez peleryny", "esc");
        assertEquals("", SyriRiaConfig.get().capeId);
        g.await(() -> { try { return "".equals(capeOf("Tester")); } catch (Exception e) { return false; } }, "Bob's poll has no cape of mine");
    }

    @Test @Order(2)
    void anotherPlayersCapeResolvesToItsDownloadedTexture() throws Exception {
        g.syncAs("Bob", "capes", "{\"cape\":\"red\"}");
        g.await(() -> "red".equals(CapesRuntime.get(bob)), "Bob's cape from the poll");
        assertEquals(redSha, CapesCatalog.shaFor("red"));
        assertNull(CapesTextures.locFor(redSha), "not downloaded on the first look");
        g.await(() -> CapesTextures.locFor(redSha) != null, "the texture from cape.php");
        assertEquals("extremeplus:capes/" + redSha, CapesTextures.locFor(redSha).toString());
    }

    @Test @Order(3)
    void unknownOrMissingCapesLeaveThePlayersOwnCape() throws Exception {
        assertNull(CapesCatalog.shaFor("purple"), "not in the catalog");
        String goneSha = CapesCatalog.shaFor("gone");
        assertNotNull(goneSha);
        CapesTextures.locFor(goneSha);
        Thread.sleep(300);
        g.run("tick");
        assertNull(CapesTextures.locFor(goneSha), "cape.php has no such file");
        g.syncAs("Bob", "capes", "{\"cape\":\"\"}");
        g.await(() -> CapesRuntime.get(bob) == null, "Bob took his cape off");
        assertNull(CapesRuntime.get(AreaGame.uuid("Nikt")));
    }
}
