// Stand-in for Minecraft's class_638: only the members this mod uses, written from how it calls them.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_638 extends class_1937 {
    public final List<class_742> players = new ArrayList<>();
    public final List<class_1297> otherEntities = new ArrayList<>();

    @Override
    public List<class_742> method_18456() {
        return players;
    }

    @Override
    public List<class_1297> entities() {
        List<class_1297> all = new ArrayList<>(players);
        all.addAll(otherEntities);
        return all;
    }
}
