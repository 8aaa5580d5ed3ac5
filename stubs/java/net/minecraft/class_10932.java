// Stand-in for Minecraft's EntityHitbox (class_10932), not the real game: a box and its offset.
package net.minecraft;

public record class_10932(double comp_3849, double comp_3850, double comp_3851, double comp_3852,
        double comp_3853, double comp_3854, double comp_3855, double comp_3856, double comp_3857) {
}
