// Stand-in for Minecraft's ClientPlayNetworkHandler (class_634), not the real game: commands go
// to standard output, and it keeps the tab list.
package net.minecraft;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class class_634 {
    private final List<class_640> playerList = new ArrayList<>();

    /** sendChatCommand */
    public void method_45730(String command) {
        System.out.println("[command] /" + command);
    }

    /** getPlayerList */
    public Collection<class_640> method_2880() {
        return playerList;
    }
}
