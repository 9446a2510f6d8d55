// Stand-in for Minecraft's class_1937: only the members this mod uses, written from how it calls them.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.Predicate;

public abstract class class_1937 implements class_1922, class_5424 {
    public static final class_5321<class_1937> field_25179 = class_5321.method_29179(class_2960.method_60655("minecraft", "overworld"));
    public static final class_5321<class_1937> field_25180 = class_5321.method_29179(class_2960.method_60655("minecraft", "the_nether"));
    public static final class_5321<class_1937> field_25181 = class_5321.method_29179(class_2960.method_60655("minecraft", "the_end"));

    protected class_5321<class_1937> registryKey = field_25179;
    protected class_2874 dimensionType = new class_2874(false);
    protected final class_269 scoreboard = new class_269();
    protected final class_2680 emptyState = new class_2680(new class_2248());

    public abstract List<? extends class_1657> method_18456();

    public abstract List<class_1297> entities();

    public class_1657 method_18470(UUID uuid) {
        for (class_1657 p : method_18456()) if (p.method_5667().equals(uuid)) return p;
        return null;
    }

    /**
     * The box is ignored here, while the game returns only the matching entities inside it.
     */
    public <T extends class_1297> List<T> method_8390(Class<T> type, class_238 box, Predicate<? super T> predicate) {
        List<T> out = new ArrayList<>();
        for (class_1297 e : entities()) {
            if (type.isInstance(e) && predicate.test(type.cast(e))) out.add(type.cast(e));
        }
        return out;
    }

    public class_5321<class_1937> method_27983() {
        return registryKey;
    }

    public class_2874 method_8597() {
        return dimensionType;
    }

    public class_269 method_8428() {
        return scoreboard;
    }

    @Override
    public class_2680 method_8320(class_2338 pos) {
        // Every position gives this same state here, not the block the game holds there.
        return emptyState;
    }

    @Override
    public class_3610 method_8316(class_2338 pos) {
        return new class_3610();
    }

    /**
     * Always 0 here, where the game reads the world's light.
     */
    public int method_8314(class_1944 type, class_2338 pos) {
        return 0;
    }

    public void method_8406(class_2394 particle, double x, double y, double z, double vx, double vy, double vz) {
    }

    public void method_8486(double x, double y, double z, class_3414 sound, class_3419 category, float volume, float pitch, boolean useDistance) {
    }
}
