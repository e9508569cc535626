// Stand-in for the host platform: a base data field in an entity's design, with the referenced props it shows.
package kd.bos.metadata.entity.businessfield;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.metadata.entity.commonfield.Field;

public class BasedataField extends Field<BasedataField> {
    private final List<IDataEntityProperty> refProps = new ArrayList<>();

    public List<IDataEntityProperty> getRefProps() { return refProps; }
}
