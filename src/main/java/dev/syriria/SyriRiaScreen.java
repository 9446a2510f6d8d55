/*
 * Invisible overlay that draws nothing and turns clicks on the static BUTTONS tiles into actions.
 * This class only reads and clears BUTTONS. For a left click, a TP tile sends the configured
 * command for that player, and an INFO tile opens PlayerInfoScreen. A right click on any tile runs
 * NameResolver.debug. ESC closes the overlay and closing always empties BUTTONS.
 */
package dev.syriria;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_124;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_437;
import net.minecraft.class_640;

import org.lwjgl.glfw.GLFW;

/**
 * Overlay TAB z kafelkami tp/i. Klik lewy = tp albo panel info,
 * klik prawy = debug nazwy gracza. TAB i ESC zamykaja.
 */
public class SyriRiaScreen extends class_437 {

    /** Lista aktywnych przyciskow. */
    public static final List<TpButton> BUTTONS = new ArrayList<>();

    public enum BtnType { TP, INFO }

    /**
     * Each tile stores its bounds, the player entry it acts on, and whether it teleports or opens
     * info.
     */
    public record TpButton(int x, int y, int w, int h, class_640 info, BtnType type) {
        public boolean contains(double mx, double my) {
            // Hit-testing is half-open. With x=10 and w=20, mouse x values from 10 up to but not
            // including 30 count as inside.
            return mx >= x && mx < x + w && my >= y && my < y + h;
        }
    }

    public SyriRiaScreen() {
        super(class_2561.method_43470("TP Hover"));
    }

    @Override
    public void method_25394(class_332 graphics, int mouseX, int mouseY, float delta) {
        // nic do narysowania w samym ekranie
    }

    // Tlo transparentne
    @Override
    public void method_25420(class_332 context, int mouseX, int mouseY, float delta) {
    }

    @Override
    public boolean method_25402(double mouseX, double mouseY, int button) {
        // Only left and right clicks are checked. Other buttons go straight to the superclass.
        if (button == GLFW.GLFW_MOUSE_BUTTON_LEFT || button == GLFW.GLFW_MOUSE_BUTTON_RIGHT) {
            for (TpButton b : BUTTONS) {
                if (b.contains(mouseX, mouseY)) {
                    // Without a player or connection, the click is consumed and does nothing.
                    if (this.field_22787 == null || this.field_22787.field_1724 == null || this.field_22787.field_1724.field_3944 == null) return true;
                    SyriRiaConfig cfg = SyriRiaConfig.get();

                    // A right click runs diagnostics whatever the tile type is.
                    if (button == GLFW.GLFW_MOUSE_BUTTON_RIGHT) {
                        // klik prawy: diagnostyka nazwy gracza
                        NameResolver.debug(b.info);
                        return true;
                    } else if (b.type == BtnType.INFO) {
                        this.field_22787.method_1507(new PlayerInfoScreen(b.info));
                        return true;
                    }

                    // For a TP tile the resolved name goes into commandTemplate. With the default
                    // "tp {name}", the resolved name "Steve" gives "tp Steve", which is sent with
                    // no leading slash.
                    String name = NameResolver.resolve(b.info);
                    String cmd = cfg.buildCommand(name);
                    this.field_22787.field_1724.field_3944.method_45730(cmd);
                    // When logToChat is on, a grey echo of the sent command is printed with a "/"
                    // added.
                    if (cfg.logToChat && this.field_22787.field_1705 != null) {
                        this.field_22787.field_1705.method_1743().method_1812(
                                class_2561.method_43470("[syriria] /" + cmd).method_27692(class_124.field_1080));
                    }
                    // The overlay closes after a teleport command. An INFO click replaces it with
                    // the info panel.
                    this.method_25419();
                    return true;
                }
            }
        }
        // Clicks that miss every tile go to normal screen handling.
        return super.method_25402(mouseX, mouseY, button);
    }

    @Override
    public boolean method_25404(int keyCode, int scanCode, int modifiers) {
        // ESC zamyka; TAB obsluguje SyriRiaClient.onTick
        if (keyCode == GLFW.GLFW_KEY_ESCAPE) {
            this.method_25419();
            return true;
        }
        return super.method_25404(keyCode, scanCode, modifiers);
    }

    @Override
    public void method_25419() {
        // BUTTONS is cleared before closing, so tiles from this session cannot be hit after the
        // overlay is gone.
        BUTTONS.clear();
        super.method_25419();
    }

    @Override
    public boolean method_25421() {
        return false;
    }
}
