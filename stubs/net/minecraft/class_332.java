// Stand-in for Minecraft's class_332: only the members this mod uses, written from how it calls them.
// Text draws are kept in drawnTexts so a screen or HUD can be read; every other draw does nothing.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

import com.mojang.blaze3d.pipeline.RenderPipeline;
import org.joml.Matrix3x2fStack;

/**
 * Records text draws as plain strings; the matrix stack is kept but applied to nothing.
 */
public class class_332 {
    public final List<String> drawnTexts = new ArrayList<>();
    private final Matrix3x2fStack matrices = new Matrix3x2fStack(16);
    private final int scaledWidth;
    private final int scaledHeight;

    public class_332() {
        this(0, 0);
    }

    public class_332(int scaledWidth, int scaledHeight) {
        this.scaledWidth = scaledWidth;
        this.scaledHeight = scaledHeight;
    }

    public Matrix3x2fStack method_51448() {
        return matrices;
    }

    public int method_51421() {
        // Gives the size passed to the constructor (zero by default), not the window's scaled size
        // as in the real game.
        return scaledWidth;
    }

    public int method_51443() {
        return scaledHeight;
    }

    public void method_71048() {
    }

    public void method_25294(int x1, int y1, int x2, int y2, int color) {
    }

    public void method_25296(int startX, int startY, int endX, int endY, int colorStart, int colorEnd) {
    }

    public void method_49601(int x, int y, int width, int height, int color) {
    }

    public void method_44379(int x1, int y1, int x2, int y2) {
    }

    public void method_44380() {
    }

    public void method_51427(class_1799 stack, int x, int y) {
    }

    public void method_25293(RenderPipeline pipeline, class_2960 sprite, int x, int y, float u, float v, int width,
                             int height, int regionWidth, int regionHeight, int textureWidth, int textureHeight) {
    }

    public void method_51433(class_327 textRenderer, String text, int x, int y, int color, boolean shadow) {
        drawnTexts.add(text);
    }

    public void method_51439(class_327 textRenderer, class_2561 text, int x, int y, int color, boolean shadow) {
        drawnTexts.add(text.getString());
    }

    public void method_51430(class_327 textRenderer, class_5481 text, int x, int y, int color, boolean shadow) {
        drawnTexts.add(class_327.string(text));
    }

    public void method_25300(class_327 textRenderer, String text, int centerX, int y, int color) {
        drawnTexts.add(text);
    }

    public void method_27534(class_327 textRenderer, class_2561 text, int centerX, int y, int color) {
        drawnTexts.add(text.getString());
    }
}
