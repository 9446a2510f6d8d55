// Stand-in for Minecraft's class_269: only the members this mod uses, written from how it calls them.
package net.minecraft;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;

public class class_269 {
    private final Map<class_8646, class_266> displayed = new EnumMap<>(class_8646.class);
    private final Map<String, class_268> teamsByMember = new HashMap<>();

    public class_266 method_1189(class_8646 slot) {
        return displayed.get(slot);
    }

    public void method_1158(class_8646 slot, class_266 objective) {
        displayed.put(slot, objective);
    }

    public class_9013 method_55430(class_9015 holder, class_266 objective) {
        // Always null here, as if nothing had a score, where the game returns any stored score.
        return null;
    }

    public class_268 method_1164(String member) {
        return teamsByMember.get(member);
    }

    public boolean method_1172(String member, class_268 team) {
        teamsByMember.put(member, team);
        return true;
    }
}
