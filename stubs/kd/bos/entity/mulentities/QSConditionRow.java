// Stand-in for the host platform: a join condition row: left field = right field.
package kd.bos.entity.mulentities;

public class QSConditionRow {
    private final String leftItem;
    private final String rightItem;

    public QSConditionRow(String leftItem, String rightItem) {
        this.leftItem = leftItem;
        this.rightItem = rightItem;
    }

    public String getLeftItem() { return leftItem; }
    public String getRightItem() { return rightItem; }
}
