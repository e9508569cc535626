// Stand-in for the host platform: a text field with its max length.
package kd.bos.entity.property;

public class TextProp extends FieldProp {
    private int maxLenth = 255;

    public int getMaxLenth() { return maxLenth; }
    public void setMaxLenth(int maxLenth) { this.maxLenth = maxLenth; }

    @Override
    public Object createDefault() { return ""; }
}
