/*
 * Exercises GeoModelParser on Bedrock, legacy, bbmodel and JEM input, the messages of its
 * IllegalArgumentExceptions, and GeoModel.bake into named class_630 parts. The static fixtures and
 * the png and utf8 helpers are imported by the other custom content tests as well, so changing
 * them also changes what those tests expect, such as the asset list.
 */
package com.rentelin.ep.modules.customcontent;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;
import javax.imageio.ImageIO;
import net.minecraft.class_630;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

/** The 3D model import: each format the parser detects, its errors, and the bake into model parts. */
class GeoModelParserTest {
    /**
     * Degrees to radians; the baked parts hold radians, so the expected angles are multiplied by
     * it.
     */
    private static final float DEG = 0.017453292F;

    // Model and texture files of each format the parser names (the other custom content tests use them too).
    static byte[] png(int size, int rgb) {
        // Only pixel (0,0) gets the given colour and the rest stays transparent, so the output
        // differs only by colour and size.
        try {
            BufferedImage img = new BufferedImage(size, size, BufferedImage.TYPE_INT_ARGB);
            img.setRGB(0, 0, rgb);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(img, "png", out);
            return out.toByteArray();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Bedrock: body, a head child with pivot 6 and a rotated cube. */
    static final String GEO = """
            {"format_version":"1.12.0","minecraft:geometry":[{"description":{"texture_width":32,"texture_height":16},
             "bones":[{"name":"body","pivot":[0,0,0],"cubes":[{"origin":[-4,0,-2],"size":[8,6,4],"uv":[0,0]}]},
              {"name":"head","parent":"body","pivot":[0,6,0],"rotation":[10,20,30],
               "cubes":[{"origin":[-2,6,-2],"size":[4,4,4]},{"origin":[-1,10,-1],"size":[2,2,2],"rotation":[0,45,0]}]}]}]}""";

    /**
     * Carries both texturewidth 128 and texture_width 32; the test expects 128, so the legacy key
     * wins.
     */
    static final String LEGACY = """
            {"format_version":"1.8.0","geometry.ryba":{"texturewidth":128,"texture_width":32,
             "bones":[{"name":"root","pivot":[0,0,0],"cubes":[{"origin":[0,0,0],"size":[1,1,1]}]}]}}""";

    static final String JEM = """
            {"textureSize":[64,32],"models":[{"part":"body","translate":[1,2,3],"rotate":[10,0,0],
             "boxes":[{"coordinates":[0,0,0,4,4,4],"textureOffset":[8,8]}],"submodels":[{"translate":[0,4,0]}]}]}""";

    static String bbmodel(byte[] texture) {
        return """
                {"meta":{"format_version":"4.5"},"resolution":{"width":32,"height":32},
                 "elements":[{"uuid":"e1","from":[-4,0,-2],"to":[4,6,2]},{"uuid":"e2","from":[-2,6,-2],"to":[2,10,2]}],
                 "outliner":[{"name":"body","origin":[0,0,0],"children":["e1",{"name":"head","origin":[0,6,0],"children":["e2"]}]}],
                 "textures":[{"name":"t.png","source":"data:image/png;base64,%s"}]}"""
                .formatted(Base64.getEncoder().encodeToString(texture));
    }

    static byte[] utf8(String s) {
        return s.getBytes(StandardCharsets.UTF_8);
    }

    /**
     * Returns the thrown exception so its message can be compared.
     */
    private static IllegalArgumentException fails(String json) {
        return assertThrows(IllegalArgumentException.class, () -> GeoModelParser.parse(utf8(json)));
    }

    @Test
    void bedrockGeoBakesBonesRelativeToParentsWithYUpFlipped() {
        // A UTF-8 byte order mark is put in front to show the parser accepts it.
        byte[] bom = {(byte) 0xEF, (byte) 0xBB, (byte) 0xBF};
        byte[] geo = utf8(GEO);
        byte[] withBom = Arrays.copyOf(bom, 3 + geo.length);
        System.arraycopy(geo, 0, withBom, 3, geo.length);
        GeoModel m = GeoModelParser.parse(withBom);
        assertEquals(32, m.texWidth);
        assertEquals(16, m.texHeight);
        assertEquals("body", m.bones.get(1).parent);
        GeoModel.Cube rotated = m.bones.get(1).cubes.get(1);
        assertTrue(rotated.rotated);
        assertEquals(-1f, rotated.px);

        GeoModel.Baked baked = m.bake();
        class_630 head = baked.byName.get("head");
        assertSame(head, baked.byName.get("body").method_32086("head"));
        // The head pivot y 6 becomes -6 because Y is flipped; its x and y rotations are negated
        // while z keeps its sign.
        assertEquals(-6f, head.field_3656);
        assertEquals(-10f * DEG, head.field_3654, 1e-6);
        assertEquals(-20f * DEG, head.field_3675, 1e-6);
        assertEquals(30f * DEG, head.field_3674, 1e-6);
        // The rotated cube gets its own part, head$c0, at y -4: its origin y 10 lies 4 above the
        // head pivot 6, negated; its 45-degree y turn is negated too.
        class_630 cube = head.method_32086("head$c0");
        assertEquals(-1f, cube.field_3657);
        assertEquals(-4f, cube.field_3656);
        assertEquals(-45f * DEG, cube.field_3675, 1e-6);
    }

    @Test
    void legacyBbmodelAndJemAreRead() {
        assertEquals(128, GeoModelParser.parse(utf8(LEGACY)).texWidth);

        byte[] tex = png(8, 0xFF00FF00);
        byte[] bb = utf8(bbmodel(tex));
        GeoModel b = GeoModelParser.parse(bb);
        assertEquals(32, b.texHeight);
        assertEquals("head", b.bones.get(1).name);
        assertEquals("body", b.bones.get(1).parent);
        // 4 is the height of the head element, from y 6 to y 10.
        assertEquals(4f, b.bones.get(1).cubes.get(0).sy);
        // The base64 texture comes back as the same bytes; a file without one gives null.
        assertArrayEquals(tex, GeoModelParser.extractEmbeddedTexture(bb));
        assertNull(GeoModelParser.extractEmbeddedTexture(utf8(GEO)));
        assertNotNull(b.bake().byName.get("head"));
        // An outliner of bare element ids, with no groups, yields one bone named root that holds
        // the cube.
        GeoModel flat = GeoModelParser.parse(utf8("{\"elements\":[{\"uuid\":\"a\",\"from\":[0,0,0],\"to\":[1,2,3]}],\"outliner\":[\"a\"]}"));
        assertEquals("root", flat.bones.get(0).name);
        assertEquals(1, flat.bones.get(0).cubes.size());

        GeoModel jem = GeoModelParser.parse(utf8(JEM));
        assertFalse(jem.bedrockSpace);
        assertEquals(64, jem.texWidth);
        GeoModel.Bone body = jem.bones.get(0);
        // Translate [1,2,3] becomes pivot -1, -2, 3 and rotate 10 becomes -10: x and y are
        // negated, z kept.
        assertEquals(-1f, body.px);
        assertEquals(-2f, body.py);
        assertEquals(3f, body.pz);
        assertEquals(-10f, body.rx);
        assertEquals(8f, body.cubes.get(0).u);
        // The unnamed submodel is named part0 and parented to body.
        assertEquals("part0", jem.bones.get(1).name);
        assertEquals("body", jem.bones.get(1).parent);
        assertNotNull(jem.bake().byName.get("part0"));
    }

    @Test
    void unusableFilesAreRefusedWithTheirMessage() {
        // An empty geometry array, a geometry with no bones and a legacy one with an empty bone
        // list each give their own message; non-JSON only has to throw some RuntimeException.
        assertEquals("Pusta geometria", fails("{\"minecraft:geometry\":[]}").getMessage());
        assertEquals("Brak kosci w modelu", fails("{\"minecraft:geometry\":[{\"description\":{}}]}").getMessage());
        assertEquals("Brak kosci w modelu", fails("{\"geometry.x\":{\"bones\":[]}}").getMessage());
        assertTrue(fails("{\"foo\":1}").getMessage().startsWith("Nieznany format modelu"));
        assertThrows(RuntimeException.class, () -> GeoModelParser.parse("nie json".getBytes(StandardCharsets.UTF_8)));
    }

    @Test
    void bakeKeepsDuplicateAndCyclicBones() {
        // Two bones named "my bone" bake to distinct keys: the space becomes an underscore, and
        // the second gets the suffix _1.
        GeoModel.Baked dup = GeoModelParser.parse(utf8("""
                {"minecraft:geometry":[{"bones":[{"name":"my bone"},{"name":"my bone"}]}]}""")).bake();
        assertNotNull(dup.byName.get("my_bone"));
        assertNotNull(dup.byName.get("my_bone_1"));

        // a and b name each other as parent; bake still returns both, hangs a directly under the
        // root part, and stores a's pivot y 4 as -4.
        GeoModel.Baked cyclic = GeoModelParser.parse(utf8("""
                {"minecraft:geometry":[{"bones":[{"name":"a","parent":"b","pivot":[0,4,0]},{"name":"b","parent":"a"}]}]}""")).bake();
        assertSame(cyclic.root.method_32086("a"), cyclic.byName.get("a"));
        assertEquals(-4f, cyclic.byName.get("a").field_3656);
        assertNotNull(cyclic.byName.get("b"));
    }
}
