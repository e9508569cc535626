// Stand-in for the host platform: a field of an entity, in its header or in one of its entries.
package kd.bos.entity.property;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;

public class FieldProp implements IDataEntityProperty {
    private String name;
    private LocaleString displayName;

    @Override
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }

    @Override
    public LocaleString getDisplayName() { return displayName; }
    public void setDisplayName(LocaleString displayName) { this.displayName = displayName; }

    public Object createDefault() { return null; }
}
