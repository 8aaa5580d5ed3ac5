// Stand-in for Minecraft's Screen (class_437), not the real game: size, client, widgets and the
// calls a screen overrides.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public abstract class class_437 {
    /** title */
    protected final class_2561 field_22785;
    /** width */
    public int field_22789;
    /** height */
    public int field_22790;
    /** client */
    protected class_310 field_22787;
    /** textRenderer */
    protected class_327 field_22793;
    private final List<class_339> widgets = new ArrayList<>();

    protected class_437(class_2561 title) {
        this.field_22785 = title;
    }

    /** init(client, width, height) */
    public final void method_25423(class_310 client, int width, int height) {
        this.field_22787 = client;
        this.field_22793 = client.field_1772;
        this.field_22789 = width;
        this.field_22790 = height;
        widgets.clear();
        method_25426();
    }

    /** init */
    protected void method_25426() {
    }

    /** addDrawableChild */
    protected <T extends class_339> T method_37063(T widget) {
        widgets.add(widget);
        return widget;
    }

    /** clearChildren */
    protected void method_37067() {
        widgets.clear();
    }

    /** close */
    public void method_25419() {
        field_22787.method_1507(null);
    }

    /** renderBackground */
    public void method_25420(class_332 context, int mouseX, int mouseY, float delta) {
    }

    /** render: the widgets are listed by the console, so nothing more is drawn here. */
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
    }

    /** mouseScrolled */
    public boolean method_25401(double mouseX, double mouseY, double horizontalAmount, double verticalAmount) {
        return false;
    }

    /** getTitle */
    public class_2561 method_25440() {
        return field_22785;
    }

    public List<class_339> getWidgets() {
        return widgets;
    }
}
