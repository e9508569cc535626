// Stand-in for the host platform: a data entity, its values by property name.
package kd.bos.dataentity.entity;

import java.util.HashMap;
import java.util.Map;

public class DynamicObject {
    private final String entityName;
    /**
     * Any key can be read or set in this stub: an unknown key reads as null and a set simply adds
     * it. The platform instead throws when the entity type has no property of that name.
     */
    private final Map<String, Object> values = new HashMap<>();

    public DynamicObject(String entityName) { this.entityName = entityName; }
    public String getEntityName() { return entityName; }

    public Object getPkValue() { return values.get("id"); }

    public Object get(String key) {
        int dot = key.indexOf('.');
        if (dot < 0) {
            return values.get(key);
        }
        DynamicObject ref = getDynamicObject(key.substring(0, dot));
        return ref == null ? null : ref.get(key.substring(dot + 1));
    }

    public void set(String key, Object value) { values.put(key, value); }

    public String getString(String key) {
        Object value = get(key);
        return value == null ? null : value.toString();
    }

    public boolean getBoolean(String key) {
        Object value = get(key);
        return value instanceof Boolean ? (Boolean) value : "1".equals(value) || "true".equals(value);
    }

    /** A copy of the values and entry rows; referenced records are shared. */
    public DynamicObject copy() {
        DynamicObject copy = new DynamicObject(entityName);
        values.forEach((key, value) -> {
            if (value instanceof DynamicObjectCollection) {
                DynamicObjectCollection rows = new DynamicObjectCollection();
                ((DynamicObjectCollection) value).forEach(row -> rows.add(row.copy()));
                value = rows;
            }
            copy.set(key, value);
        });
        return copy;
    }

    public DynamicObject getDynamicObject(String key) { return (DynamicObject) get(key); }
    public DynamicObjectCollection getDynamicObjectCollection(String key) { return (DynamicObjectCollection) get(key); }
}
