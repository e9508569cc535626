// Stand-in for the host platform: an entity's runtime metadata: number, name, app, db route and properties.
package kd.bos.entity;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.ArrayList;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.FieldProp;

public class MainEntityType {
    private String name;
    private LocaleString displayName;
    private String appId;
    private String dbRouteKey;
    private final List<IDataEntityProperty> properties = new ArrayList<>();

    public String getName() { return name; }
    public void setName(String name) { this.name = name; }

    public LocaleString getDisplayName() { return displayName; }
    public void setDisplayName(LocaleString displayName) { this.displayName = displayName; }

    public String getAppId() { return appId; }
    public void setAppId(String appId) { this.appId = appId; }

    public String getDBRouteKey() { return dbRouteKey; }
    public void setDBRouteKey(String dbRouteKey) { this.dbRouteKey = dbRouteKey; }

    public List<IDataEntityProperty> getProperties() { return properties; }

    public Map<String, IDataEntityProperty> getAllFields() {
        Map<String, IDataEntityProperty> fields = new LinkedHashMap<>();
        for (IDataEntityProperty prop : properties) {
            if (prop instanceof EntryProp) {
                ((EntryProp) prop).getProperties().forEach(entryProp -> fields.put(entryProp.getName(), entryProp));
            } else {
                fields.put(prop.getName(), prop);
            }
        }
        return fields;
    }

    public DynamicObject createInstance() { return fill(new DynamicObject(name), properties); }

    public static DynamicObject fill(DynamicObject obj, List<IDataEntityProperty> props) {
        props.forEach(prop -> obj.set(prop.getName(), ((FieldProp) prop).createDefault()));
        return obj;
    }
}
