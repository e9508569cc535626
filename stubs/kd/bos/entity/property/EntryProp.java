// Stand-in for the host platform: an entry of an entity, with the fields of its rows.
package kd.bos.entity.property;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.MainEntityType;

public class EntryProp extends FieldProp {
    private final List<IDataEntityProperty> properties = new ArrayList<>();

    public List<IDataEntityProperty> getProperties() { return properties; }
    public DynamicObject createRow() { return MainEntityType.fill(new DynamicObject(getName()), properties); }

    @Override
    public Object createDefault() { return new DynamicObjectCollection(); }
}
