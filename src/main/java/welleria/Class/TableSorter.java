/*
 * Shows the rows of a wrapped TableModel in an order sorted by one column, which is chosen by
 * clicks on the JTableHeader given to setTableHeader. The mouse listener changes the column and
 * direction and drops the cached view-to-model map. The model listener passes on or widens change
 * events from the wrapped model. Every row-based read and write goes through modelIndex, which
 * rebuilds the map through sort() when it is needed. Column methods pass straight through, because
 * only rows are reordered.
 */
package welleria.Class;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Arrays;
import java.util.Comparator;

import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

/**
 * A table model that wraps another one and shows its rows sorted by a column. Until a header is
 * clicked the rows keep the wrapped model's order, so view row i is model row i. Each click on a
 * header cycles that column through ascending, descending and unsorted.
 */
public class TableSorter extends AbstractTableModel {

    private TableModel tableModel;
    private JTableHeader tableHeader;
    /**
     * A model column index, not a view index, so the sort stays on the same data after the user
     * drags columns; -1 until the first click.
     */
    private int sortingColumn = -1;
    // 1 ascending, -1 descending, 0 unsorted
    private int direction = 0;
    // view row -> model row; null while unsorted or after the model changed
    private Integer[] viewToModel;

    private MouseAdapter mouseListener = new MouseAdapter() {
        public void mouseClicked(MouseEvent e) {
            TableColumnModel columnModel = tableHeader.getColumnModel();
            // Returns -1 for a click to the right of the last column, which is ignored.
            int viewColumn = columnModel.getColumnIndexAtX(e.getX());
            if (viewColumn < 0)
                return;
            int column = columnModel.getColumn(viewColumn).getModelIndex();
            // Example on model column 2: the first click sets ascending, the second descending,
            // the third unsorted, and a fourth starts ascending again; a click on another column
            // always starts that column ascending.
            if (column != sortingColumn || direction == 0) {
                sortingColumn = column;
                direction = 1;
            } else if (direction == 1) {
                direction = -1;
            } else {
                direction = 0;
            }
            // Dropping the map makes the next modelIndex call sort again; the data-changed event
            // makes the table fetch every row anew.
            viewToModel = null;
            fireTableDataChanged();
        }
    };

    private TableModelListener modelListener = new TableModelListener() {
        public void tableChanged(TableModelEvent e) {
            if (direction == 0) {
                // Unsorted: the rows map one to one, so the event is passed on as it is.
                fireTableChanged(new TableModelEvent(TableSorter.this, e.getFirstRow(),
                        e.getLastRow(), e.getColumn(), e.getType()));
            } else {
                // While sorted, a changed value can move its row, so the event's row numbers
                // cannot be mapped and the whole view is refreshed instead.
                viewToModel = null;
                // HEADER_ROW marks a change of columns, which is passed on as a structure change.
                if (e.getFirstRow() == TableModelEvent.HEADER_ROW)
                    fireTableStructureChanged();
                else
                    fireTableDataChanged();
            }
        }
    };

    public TableSorter(TableModel model) {
        tableModel = model;
        tableModel.addTableModelListener(modelListener);
    }

    public void setTableHeader(JTableHeader header) {
        // The old header loses the listener, so clicks on a replaced header no longer change the
        // sorting.
        if (tableHeader != null)
            tableHeader.removeMouseListener(mouseListener);
        tableHeader = header;
        if (tableHeader != null)
            tableHeader.addMouseListener(mouseListener);
    }

    public int modelIndex(int viewRow) {
        if (direction == 0)
            return viewRow;
        // The length check also rebuilds the map when rows were added or removed without an event
        // clearing it; viewRow must lie in 0..rowCount-1.
        if (viewToModel == null || viewToModel.length != tableModel.getRowCount())
            sort();
        return viewToModel[viewRow];
    }

    @SuppressWarnings({ "unchecked", "rawtypes" })
    private void sort() {
        int rowCount = tableModel.getRowCount();
        // Starts from the identity order; Arrays.sort on objects is stable, so rows with equal
        // values keep their model order.
        viewToModel = new Integer[rowCount];
        for (int i = 0; i < rowCount; i++)
            viewToModel[i] = i;
        Arrays.sort(viewToModel, new Comparator<Integer>() {
            public int compare(Integer row1, Integer row2) {
                Object o1 = tableModel.getValueAt(row1, sortingColumn);
                Object o2 = tableModel.getValueAt(row2, sortingColumn);
                // Values are compared as Comparable only when o2 is an instance of o1's class;
                // otherwise their strings are compared, so Integer 10 against Long 9 compares "10"
                // with "9" and sorts first.
                int result;
                // null comes first
                if (o1 == null && o2 == null)
                    result = 0;
                else if (o1 == null)
                    result = -1;
                else if (o2 == null)
                    result = 1;
                else if (o1 instanceof Comparable && o1.getClass().isInstance(o2))
                    result = ((Comparable) o1).compareTo(o2);
                else
                    result = o1.toString().compareTo(o2.toString());
                // A direction of -1 reverses every result, so nulls come last in descending order.
                return result * direction;
            }
        });
    }

    public int getRowCount() {
        return tableModel.getRowCount();
    }

    public int getColumnCount() {
        return tableModel.getColumnCount();
    }

    public String getColumnName(int column) {
        return tableModel.getColumnName(column);
    }

    public Class<?> getColumnClass(int column) {
        return tableModel.getColumnClass(column);
    }

    public boolean isCellEditable(int row, int column) {
        return tableModel.isCellEditable(modelIndex(row), column);
    }

    public Object getValueAt(int row, int column) {
        // Only the row is mapped; the column index is used unchanged because columns are never
        // reordered here.
        return tableModel.getValueAt(modelIndex(row), column);
    }

    public void setValueAt(Object value, int row, int column) {
        tableModel.setValueAt(value, modelIndex(row), column);
    }
}
