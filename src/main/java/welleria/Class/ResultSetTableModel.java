package welleria.Class;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Vector;

import javax.swing.table.AbstractTableModel;

/**
 * A table model over a (cached) row set. The rows are copied in the constructor, so the values
 * are the JDBC objects as they come; removeRow and setValueAt change only the copy, never the
 * database.
 */
public class ResultSetTableModel extends AbstractTableModel {

    private Vector<String> columnNames = new Vector<String>();
    private Vector<Vector<Object>> rows = new Vector<Vector<Object>>();
    private boolean editable = false;
    private ArrayList<Integer> fixedColumns = new ArrayList<Integer>();

    public ResultSetTableModel(ResultSet rs) throws SQLException {
        ResultSetMetaData meta = rs.getMetaData();
        int colCount = meta.getColumnCount();
        for (int i = 1; i <= colCount; i++) {
            // The label keeps aliases such as "Balance"; callers use it as a bundle key.
            columnNames.add(meta.getColumnLabel(i));
        }
        rs.beforeFirst();
        while (rs.next()) {
            Vector<Object> row = new Vector<Object>();
            for (int i = 1; i <= colCount; i++) {
                row.add(rs.getObject(i));
            }
            rows.add(row);
        }
    }

    /**
     * @param editable whether the cells may be edited at all
     * @param blankLine not used by the grid; callers pass null
     * @param fixedCols the columns that stay read-only when editable is true
     */
    public ResultSetTableModel(ResultSet rs, boolean editable, Vector<Object> blankLine,
            ArrayList<Integer> fixedCols) throws SQLException {
        this(rs);
        this.editable = editable;
        if (fixedCols != null)
            fixedColumns = fixedCols;
    }

    public int getRowCount() {
        return rows.size();
    }

    public int getColumnCount() {
        return columnNames.size();
    }

    public String getColumnName(int col) {
        return columnNames.get(col);
    }

    /**
     * The class of the first non-null value, so Boolean columns show as check boxes.
     */
    public Class<?> getColumnClass(int col) {
        for (int i = 0; i < rows.size(); i++) {
            Object value = rows.get(i).get(col);
            if (value != null)
                return value.getClass();
        }
        return Object.class;
    }

    public boolean isCellEditable(int row, int col) {
        return editable && !fixedColumns.contains(col);
    }

    public Object getValueAt(int row, int col) {
        return rows.get(row).get(col);
    }

    public void setValueAt(Object value, int row, int col) {
        rows.get(row).set(col, value);
        fireTableCellUpdated(row, col);
    }

    public void removeRow(int row) {
        rows.remove(row);
        fireTableRowsDeleted(row, row);
    }
}
