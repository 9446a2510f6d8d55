package com.rentelin.ep.modules.customcontent;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import javax.imageio.ImageIO;

/** Model and texture files of each format the parser names. */
final class CcFiles {
    private CcFiles() {}

    static byte[] png(int size, int rgb) {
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
}
