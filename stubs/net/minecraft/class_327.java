// Stand-in for Minecraft's class_327: only the members this mod uses, written from how it calls them.
// Strings drawn in the world (with a matrix) are kept in drawnTexts; nothing is drawn.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

import org.joml.Matrix4f;

/**
 * Measures and wraps text with one fixed width per character, and records world text draws without
 * drawing.
 */
public class class_327 {
    public final int field_2000 = 9;
    public final List<String> drawnTexts = new ArrayList<>();

    static int width(String s) {
        int w = 0;
        for (int i = 0; i < s.length(); i++) {
            if (s.charAt(i) == '\u00a7') { i++; continue; }
            // Every visible char counts 6, skipping each § code and the low half of surrogate
            // pairs, whereas the real renderer adds each glyph's own width, so 'i' and 'W' differ.
            if (!Character.isLowSurrogate(s.charAt(i))) w += 6;
        }
        return w;
    }

    static String string(class_5481 text) {
        StringBuilder sb = new StringBuilder();
        text.accept((index, style, codePoint) -> {
            sb.appendCodePoint(codePoint);
            return true;
        });
        return sb.toString();
    }

    public int method_1727(String text) {
        return width(text);
    }

    public int method_27525(class_2561 text) {
        return width(text.getString());
    }

    public int method_30880(class_5481 text) {
        return width(string(text));
    }

    public class_5225 method_27527() {
        return new class_5225();
    }

    /**
     * The whole text is wrapped with the root text's style only.
     */
    public List<class_5481> method_1728(class_2561 text, int maxWidth) {
        List<class_5481> lines = new ArrayList<>();
        class_2583 style = text.method_10866();
        for (String para : text.getString().split("\n", -1)) {
            StringBuilder line = new StringBuilder();
            for (String word : para.split(" ", -1)) {
                String candidate = line.length() == 0 ? word : line + " " + word;
                if (width(candidate) <= maxWidth || line.length() == 0 && word.isEmpty()) {
                    line.setLength(0);
                    line.append(candidate);
                    continue;
                }
                if (line.length() > 0) {
                    lines.add(class_5481.method_30747(line.toString(), style));
                    line.setLength(0);
                }
                while (width(word) > maxWidth && word.length() > 1) {
                    int cut = 1;
                    while (cut < word.length() && width(word.substring(0, cut + 1)) <= maxWidth) cut++;
                    lines.add(class_5481.method_30747(word.substring(0, cut), style));
                    word = word.substring(cut);
                }
                line.append(word);
            }
            lines.add(class_5481.method_30747(line.toString(), style));
        }
        return lines;
    }

    public void method_27522(class_2561 text, float x, float y, int color, boolean shadow, Matrix4f matrix,
                             class_4597 vertexConsumers, class_6415 layerType, int backgroundColor, int light) {
        drawnTexts.add(text.getString());
    }

    public void method_22942(class_5481 text, float x, float y, int color, boolean shadow, Matrix4f matrix,
                             class_4597 vertexConsumers, class_6415 layerType, int backgroundColor, int light) {
        drawnTexts.add(string(text));
    }

    public enum class_6415 {
        field_33993,
        field_33994
    }
}
