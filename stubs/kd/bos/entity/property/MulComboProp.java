// Stand-in for the host platform: a multi-select combo field.
package kd.bos.entity.property;

public class MulComboProp extends ComboProp {
}
