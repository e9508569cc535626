// Stand-in for the host platform: the grid of an entry, with its selected rows and cell click listeners.
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.List;

import kd.bos.form.control.events.CellClickListener;

public class EntryGrid extends Control {
    private int[] selectRows = new int[0];
    private final List<CellClickListener> cellClickListeners = new ArrayList<>();

    public EntryGrid(String key) { super(key); }
    public void addCellClickListener(CellClickListener listener) { cellClickListeners.add(listener); }

    public List<CellClickListener> getCellClickListeners() { return cellClickListeners; }
    public int[] getSelectRows() { return selectRows; }

    public void selectRows(int... rows) { selectRows = rows; }
}
