// Stand-in for the host platform: the record store, in memory, one map of records per entity; entity objects are served from the metadata.
package kd.bos.servicehelper;

import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.orm.query.QFilter;

public class BusinessDataServiceHelper {
    private static final Map<String, Map<String, DynamicObject>> STORE = new HashMap<>();

    public static DynamicObject newDynamicObject(String entityName) { return EntityMetadataCache.getDataEntityType(entityName).createInstance(); }

    public static DynamicObject loadSingle(Object pk, String entityName) {
        if ("bos_entityobject".equals(entityName)) {
            return entityObject(String.valueOf(pk));
        }
        return records(entityName).get(String.valueOf(pk));
    }

    public static DynamicObject[] load(String entityName, String selectProperties, QFilter[] filters) {
        // The selectProperties argument is ignored and whole stored records are returned, whereas
        // the host loads only the listed fields.
        return records(entityName).values().stream()
            .filter(obj -> Arrays.stream(filters).allMatch(filter -> filter.test(obj)))
            .toArray(DynamicObject[]::new);
    }

    public static void store(DynamicObject obj) { records(obj.getEntityName()).put(String.valueOf(obj.getPkValue()), obj); }
    private static Map<String, DynamicObject> records(String entityName) { return STORE.computeIfAbsent(entityName, key -> new LinkedHashMap<>()); }

    private static DynamicObject entityObject(String number) {
        MainEntityType type = EntityMetadataCache.getDataEntityType(number);
        if (type == null) {
            return null;
        }
        DynamicObject app = new DynamicObject("bos_devportal_bizapp");
        app.set("id", type.getAppId());
        app.set("number", type.getAppId());
        DynamicObject entityObject = new DynamicObject("bos_entityobject");
        entityObject.set("id", number);
        entityObject.set("number", number);
        entityObject.set("name", type.getDisplayName());
        entityObject.set("bizappid", app);
        return entityObject;
    }
}
