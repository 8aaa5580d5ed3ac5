// Stand-in for Minecraft's ClientWorld (class_638), not the real game: its entities, players and
// scoreboard.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_638 {
    private final List<class_1297> entities = new ArrayList<>();
    private final class_269 scoreboard = new class_269();

    public void ekle(class_1297 entity) {
        entities.add(entity);
    }

    /** getPlayers */
    public List<class_742> method_18456() {
        List<class_742> players = new ArrayList<>();
        for (class_1297 e : entities) if (e instanceof class_742 p) players.add(p);
        return players;
    }

    /** getEntities */
    public Iterable<class_1297> method_18112() {
        return new ArrayList<>(entities);
    }

    /** getScoreboard */
    public class_269 method_8428() {
        return scoreboard;
    }
}
