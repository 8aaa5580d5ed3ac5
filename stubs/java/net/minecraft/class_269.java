// Stand-in for Minecraft's Scoreboard (class_269), not the real game: one sidebar objective whose
// lines are score holders without teams.
package net.minecraft;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class class_269 {
    private class_266 sidebar;
    private final List<class_9011> entries = new ArrayList<>();

    /** getObjectiveForSlot */
    public class_266 method_1189(class_8646 slot) {
        return slot == class_8646.field_45157 ? sidebar : null;
    }

    /** getScoreboardEntries */
    public Collection<class_9011> method_1184(class_266 objective) {
        return objective == sidebar ? new ArrayList<>(entries) : List.of();
    }

    /** getScoreHolderTeam */
    public class_268 method_1164(String scoreHolder) {
        return null;
    }

    public void kenarCubugu(String baslik, List<String> satirlar) {
        sidebar = new class_266(class_2561.method_43470(baslik));
        entries.clear();
        for (int i = 0; i < satirlar.size(); i++) {
            entries.add(new class_9011(satirlar.get(i), satirlar.size() - i, null));
        }
    }
}
