// Stand-in for the host platform: a base data field: a reference to a record of another entity.
package kd.bos.entity.property;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.metadata.IDataEntityProperty;

public class BasedataProp extends FieldProp {
    private String baseEntityId;
    private final List<IDataEntityProperty> refProps = new ArrayList<>();

    public String getBaseEntityId() { return baseEntityId; }
    public void setBaseEntityId(String baseEntityId) { this.baseEntityId = baseEntityId; }

    public List<IDataEntityProperty> getRefProps() { return refProps; }
}
