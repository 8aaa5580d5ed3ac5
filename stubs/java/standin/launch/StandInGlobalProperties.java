// Stand-in for Fabric Loader's Mixin global properties, not the real loader: a map.
package standin.launch;

import java.util.HashMap;
import java.util.Map;

import org.spongepowered.asm.service.IGlobalPropertyService;
import org.spongepowered.asm.service.IPropertyKey;

/**
 * Keeps Mixin's global properties in one map; keys are name records, so equal names resolve to the
 * same entry.
 */
public class StandInGlobalProperties implements IGlobalPropertyService {
    private record Anahtar(String ad) implements IPropertyKey {
    }

    private final Map<IPropertyKey, Object> degerler = new HashMap<>();

    @Override
    public IPropertyKey resolveKey(String name) {
        return new Anahtar(name);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T getProperty(IPropertyKey key) {
        return (T) degerler.get(key);
    }

    @Override
    public void setProperty(IPropertyKey key, Object value) {
        degerler.put(key, value);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T getProperty(IPropertyKey key, T defaultValue) {
        return (T) degerler.getOrDefault(key, defaultValue);
    }

    @Override
    public String getPropertyString(IPropertyKey key, String defaultValue) {
        Object deger = degerler.get(key);
        return deger != null ? deger.toString() : defaultValue;
    }
}
