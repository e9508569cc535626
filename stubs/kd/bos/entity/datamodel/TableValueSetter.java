// Stand-in for the host platform: the values of new entry rows, column by column.
package kd.bos.entity.datamodel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class TableValueSetter {
    private final Map<String, List<Object>> columns = new LinkedHashMap<>();

    public void set(String key, Object value, int row) {
        List<Object> column = columns.computeIfAbsent(key, k -> new ArrayList<>());
        while (column.size() <= row) {
            column.add(null);
        }
        column.set(row, value);
    }

    public void addField(String key, Object... values) { columns.put(key, new ArrayList<>(Arrays.asList(values))); }

    public void addRow(Object... values) {
        int i = 0;
        for (List<Object> column : columns.values()) {
            column.add(values[i++]);
        }
    }

    public Map<String, List<Object>> getColumns() { return columns; }
    public int getCount() { return columns.values().stream().mapToInt(List::size).max().orElse(0); }
}
