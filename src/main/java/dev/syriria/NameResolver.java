package dev.syriria;

import java.util.UUID;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import net.minecraft.class_124;
import net.minecraft.class_1657;
import net.minecraft.class_2561;
import net.minecraft.class_268;
import net.minecraft.class_310;
import net.minecraft.class_640;

public class NameResolver {

    /** Resolve a player's display name. Try the tab display name's last word,
     *  then config-driven strip patterns on the profile name, then the entity
     *  profile name, and finally the GameProfile name as last resort. */
    public static String resolve(class_640 info) {
        SyriRiaConfig cfg = SyriRiaConfig.get();

        String profileName = info.method_2966().getName();
        class_2561 display = info.method_2971();
        if (display != null) {
            String plain = display.getString().trim();
            if (!plain.isEmpty()) {
                // Pick the LAST whitespace-separated token — that's the actual
                // username when a rank/clan prefix precedes it. Also works on
                // plugin-rendered display like "[Admin]  Nick" (multi-space).
                String[] tokens = plain.split("\\s+");
                // Splitting a trimmed non-empty string never gives an empty last token, so a
                // non-empty display name always returns here.
                String last = tokens[tokens.length - 1];
                if (!last.isEmpty()) return last;
            }
        }

        // Strip rank prefix/suffix off the raw GameProfile name with the
        // configured regexes.
        String stripped = profileName;
        if (cfg.stripPrefixPattern != null && !cfg.stripPrefixPattern.isEmpty()) {
            try {
                // Patterns are compiled on every call; an invalid pattern is skipped and the name
                // passes through unchanged.
                stripped = Pattern.compile(cfg.stripPrefixPattern)
                    .matcher(stripped).replaceFirst("");
            } catch (PatternSyntaxException ignored) {}
        }
        if (cfg.stripSuffixPattern != null && !cfg.stripSuffixPattern.isEmpty()) {
            try {
                stripped = Pattern.compile(cfg.stripSuffixPattern)
                    .matcher(stripped).replaceFirst("");
            } catch (PatternSyntaxException ignored) {}
        }
        stripped = stripped.trim();
        // A strip result that is empty or unchanged falls through to the next source.
        if (!stripped.isEmpty() && !stripped.equals(profileName)) return stripped;

        if (cfg.preferEntityName) {
            String entityName = entityName(info.method_2966().getId());
            // Only a name that differs from the profile name is used, and only when the player
            // entity is loaded in the world.
            if (entityName != null && !entityName.isEmpty() && !entityName.equals(profileName)) return entityName;
        }

        return profileName;
    }

    /** Re-fetch the current entity profile name if the player is loaded. */
    private static String entityName(UUID uuid) {
        class_310 mc = class_310.method_1551();
        if (mc.field_1687 == null) return null;
        class_1657 p = mc.field_1687.method_18470(uuid);
        if (p == null) return null;
        return p.method_7334().getName();
    }

    /** Debug helper — dump all available name sources for a player into chat. */
    public static void debug(class_640 info) {
        class_310 mc = class_310.method_1551();
        if (mc.field_1705 == null) return;
        mc.field_1705.method_1743().method_1812(class_2561.method_43470("--- syriria debug ---").method_27692(class_124.field_1054));
        mc.field_1705.method_1743().method_1812(class_2561.method_43470("uuid: " + info.method_2966().getId()).method_27692(class_124.field_1080));
        mc.field_1705.method_1743().method_1812(class_2561.method_43470("profile.getName: '" + info.method_2966().getName() + "'").method_27692(class_124.field_1080));
        class_2561 disp = info.method_2971();
        mc.field_1705.method_1743().method_1812(class_2561.method_43470("tabListDisplayName: " + (disp == null ? "null" : "'" + disp.getString() + "'")).method_27692(class_124.field_1080));
        class_268 team = info.method_2955();
        if (team != null) {
            mc.field_1705.method_1743().method_1812(class_2561.method_43470("team.name: '" + team.method_1197() + "'").method_27692(class_124.field_1080));
            mc.field_1705.method_1743().method_1812(class_2561.method_43470("team.prefix: '" + team.method_1144().getString() + "'").method_27692(class_124.field_1080));
            mc.field_1705.method_1743().method_1812(class_2561.method_43470("team.suffix: '" + team.method_1136().getString() + "'").method_27692(class_124.field_1080));
        } else {
            mc.field_1705.method_1743().method_1812(class_2561.method_43470("team: null").method_27692(class_124.field_1080));
        }
        String entityName = entityName(info.method_2966().getId());
        mc.field_1705.method_1743().method_1812(class_2561.method_43470("entity.gameProfile.name: " + (entityName == null ? "null (out of range)" : "'" + entityName + "'")).method_27692(class_124.field_1080));
        mc.field_1705.method_1743().method_1812(class_2561.method_43470("--> resolved: '" + resolve(info) + "'").method_27692(class_124.field_1060));
    }
}
