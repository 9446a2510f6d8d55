/*
 * Sets up a backend catalog of two capes. The red one is backed by a PNG written into the temp
 * directory; the gone one has a file that never exists. The tests then walk the cape menu, the
 * round trip through the config and the polls, and the texture lookup keyed by SHA-256. They share
 * one TestWorld and run in order. Bob's poll shows Tester's choice as other players see it, and
 * g.sync feeds Bob's cape into Tester's client.
 */
package com.rentelin.ep.modules.pelerynki;

import com.google.gson.JsonObject;
import com.rentelin.nametagmod.Permissions;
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
import standin.TestWorld;

import static org.junit.jupiter.api.Assertions.*;

/** Choosing a cape from the backend's catalog, and the lookups the cape mixin makes for another player's cape. */
@TestInstance(TestInstance.Lifecycle.PER_CLASS)
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class CapesJobsTest {
    @TempDir static Path dir;
    static TestWorld g;
    /**
     * Hex SHA-256 of red.png's file bytes; catalog hashes and texture ids are compared against it.
     */
    static String redSha;
    final UUID bob = TestWorld.uuid("Bob");

    @BeforeAll
    void boot() throws Exception {
        // A blank 64x32 image is enough, since the tests only compare the hash of its bytes and
        // the texture id built from that hash.
        ImageIO.write(new BufferedImage(64, 32, BufferedImage.TYPE_INT_ARGB), "png", dir.resolve("red.png").toFile());
        // The hash is taken from the bytes on disk, not from the image object, and the second test
        // expects the catalog's hash for red to equal it.
        redSha = HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256").digest(Files.readAllBytes(dir.resolve("red.png"))));
        g = new TestWorld(dir, "{\"players\":{\"Tester\":{\"listed\":true},\"Bob\":{\"listed\":true}},\"capes\":["
                + "{\"id\":\"red\",\"name\":\"Czerwona\",\"file\":\"red.png\"},{\"id\":\"gone\",\"name\":\"Zgubiona\",\"file\":\"gone.png\"}]}");
        g.run("join mc.example Tester", "key O", "click Akceptuje");
        g.await("permissions", Permissions::isActive);
        g.run();
        // Both catalog entries, red and gone, must arrive from the poll before any test runs.
        g.await("the catalog from the poll", () -> CapesCatalog.entries().size() == 2);
    }

    private String capeOf(String nick) throws Exception {
        JsonObject s = g.poll("Bob").getAsJsonObject("capes");
        // Gives Bob's view of nick's cape id. It is null when the poll has no capes section or no
        // entry for that UUID, and "" when the entry holds no cape.
        return s != null && s.has(TestWorld.uuid(nick).toString()) ? s.getAsJsonObject(TestWorld.uuid(nick).toString()).get("cape").getAsString() : null;
    }

    @Test @Order(1)
    void aCapeChosenInTheMenuIsSavedAndReachesOthersPolls() throws Exception {
        // Opens the menu through the O menu button's own handler; the check mark starts on Bez
        // peleryny.
        PelerynkiModule.INSTANCE.oMenuButton().onClick.run();
        String out = g.run("screen");
        assertTrue(out.contains("[screen] Pelerynki") && out.contains("[0] ✔ Bez peleryny") && out.contains("[1] Czerwona")
                && out.contains("[2] Zgubiona"), out);
        // Clicking Czerwona moves the mark, sets capeId to red and writes it to
        // config/syriria.json.
        assertTrue(g.run("click Czerwona", "screen").contains("[1] ✔ Czerwona"));
        assertEquals("red", SyriRiaConfig.get().capeId);
        assertTrue(Files.readString(dir.resolve("config/syriria.json")).contains("\"capeId\": \"red\""));
        // Poll errors count as not yet, so the await retries until Bob's poll carries the choice.
        g.await("Bob's poll has my cape", () -> { try { return "red".equals(capeOf("Tester")); } catch (Exception e) { return false; } });

        // Choosing no cape stores an empty id; Bob's poll keeps the entry and shows "" instead of
        // dropping it.
        g.run("click Bez peleryny", "esc");
        assertEquals("", SyriRiaConfig.get().capeId);
        g.await("Bob's poll has no cape of mine", () -> { try { return "".equals(capeOf("Tester")); } catch (Exception e) { return false; } });
    }

    @Test @Order(2)
    void anotherPlayersCapeResolvesToItsDownloadedTexture() throws Exception {
        // Bob's cape arrives through sync, and the runtime then maps his UUID to red.
        g.sync("Bob", "capes", "{\"cape\":\"red\"}");
        g.await("Bob's cape from the poll", () -> "red".equals(CapesRuntime.get(bob)));
        assertEquals(redSha, CapesCatalog.shaFor("red"));
        // The first lookup returns null and starts the fetch; the id extremeplus:capes/ followed
        // by the hash appears later.
        assertNull(CapesTextures.locFor(redSha), "not downloaded on the first look");
        g.await("the texture from cape.php", () -> CapesTextures.locFor(redSha) != null);
        assertEquals("extremeplus:capes/" + redSha, CapesTextures.locFor(redSha).toString());
    }

    @Test @Order(3)
    void unknownOrMissingCapesLeaveThePlayersOwnCape() throws Exception {
        // An id that is not in the catalog has no hash at all.
        assertNull(CapesCatalog.shaFor("purple"), "not in the catalog");
        String goneSha = CapesCatalog.shaFor("gone");
        assertNotNull(goneSha);
        // This lookup starts a fetch of gone.png, which the backend cannot serve, so the lookup
        // still gives null after the wait and a tick.
        CapesTextures.locFor(goneSha);
        Thread.sleep(300);
        g.run("tick");
        assertNull(CapesTextures.locFor(goneSha), "cape.php has no such file");
        // An empty cape in the poll removes Bob's runtime entry, and a player the runtime never
        // heard of has none.
        g.sync("Bob", "capes", "{\"cape\":\"\"}");
        g.await("Bob took his cape off", () -> CapesRuntime.get(bob) == null);
        assertNull(CapesRuntime.get(TestWorld.uuid("Nikt")));
    }
}
