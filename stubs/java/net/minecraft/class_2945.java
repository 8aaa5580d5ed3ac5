// Stand-in for Minecraft's DataTracker (class_2945), not the real game: tracked values by key.
package net.minecraft;

import java.util.HashMap;
import java.util.Map;

public class class_2945 {
    private final Map<class_2940<?>, Object> values = new HashMap<>();

    public <T> void set(class_2940<T> key, T value) {
        values.put(key, value);
    }

    /** get */
    @SuppressWarnings("unchecked")
    public <T> T method_12789(class_2940<T> key) {
        return (T) values.get(key);
    }
}
