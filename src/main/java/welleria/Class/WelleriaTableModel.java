package welleria.Class;

import java.util.ArrayList;

import javax.swing.table.DefaultTableModel;

/**
 * A DefaultTableModel whose listed columns are fixed (not editable). The class of a column is the
 * class of its first non-null value, so Boolean columns show as check boxes.
 */
public class WelleriaTableModel extends DefaultTableModel {

    private ArrayList<Integer> fixedColumns;

    public WelleriaTableModel(ArrayList<Integer> fixedCols) {
        fixedColumns = fixedCols;
    }

    public boolean isCellEditable(int row, int col) {
        return !fixedColumns.contains(col);
    }

    public Class<?> getColumnClass(int col) {
        for (int i = 0; i < getRowCount(); i++) {
            Object value = getValueAt(i, col);
            if (value != null)
                return value.getClass();
        }
        return Object.class;
    }
}
