// Stand-in for Minecraft's EntityHitboxAndView (class_10933), not the real game.
package net.minecraft;

import java.util.List;

public record class_10933(List<class_10932> comp_3864) {
}
