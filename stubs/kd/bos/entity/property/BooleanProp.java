// Stand-in for the host platform: a boolean field.
package kd.bos.entity.property;

public class BooleanProp extends FieldProp {
    @Override
    public Object createDefault() { return Boolean.FALSE; }
}
