/*
 * Gives static access to the text display entity's TEXT data key through a Mixin accessor. Mixin
 * supplies the real body when applied, so the throw runs only if the accessor is not applied.
 */
package com.dormevo.mixin;

import net.minecraft.class_2561;
import net.minecraft.class_2940;
import net.minecraft.class_8113;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(class_8113.class_8123.class)
public interface TextDisplayEntityAccessor {
    // TextDisplay varlığının TEXT veri izleyicisine erişim
    @Accessor("TEXT")
    static class_2940<class_2561> getTEXT() {
        throw new UnsupportedOperationException();
    }
}
