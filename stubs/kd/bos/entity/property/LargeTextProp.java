// Stand-in for the host platform: a large text field; its full text is kept in <key>_tag.
package kd.bos.entity.property;

public class LargeTextProp extends TextProp {
}
