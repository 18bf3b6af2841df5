/*
 * Keyboard action that ends the current edit, moves to the next editable cell of a table backed by
 * a WelleriaTableModel and starts editing it. At the last column it wraps to the next row, and
 * past the last row it appends a copy of the given blank row.
 */
package welleria.Class;

import java.awt.event.ActionEvent;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.JTable;

public class TableGetNextCell extends AbstractAction {

    private JTable detailTable;
    private WelleriaTableModel tableModel;
    private Vector blank_Line;

    /**
     * blankLine is cloned for each new row, so added rows do not share one Vector.
     */
    public TableGetNextCell(JTable table, Vector<Object> blankLine) {
        blank_Line = blankLine;
        detailTable = table;
        tableModel = (WelleriaTableModel) detailTable.getModel();
    }

    public void actionPerformed(ActionEvent arg0) {
        getNextCell();
    }

    private void getNextCell() {
        boolean ifNext = true;
        if (detailTable.isEditing()) {
            // If the current editor rejects its value, the cursor stays where it is.
            ifNext = detailTable.getCellEditor().stopCellEditing();
        }
        if (ifNext) {
            int rowCount = detailTable.getRowCount();
            int colCount = detailTable.getColumnCount();
            int selRow = detailTable.getSelectedRow();
            // With no row selected, the walk starts from row 0.
            if (selRow == -1) {
                selRow++;
            }
            int selCol = detailTable.getSelectedColumn();
            int nextcol = 0;
            do {
                // At the last column the walk wraps to column -1 of the next row, so the increment
                // below lands on column 0.
                if (selCol + nextcol == colCount - 1) {
                    if (selRow == rowCount - 1) {
                        /* When it's at the last cell, add a blank line
                         * and put cursor on new line.
                         */
                        selCol = -1;            //reset selected col
                        nextcol = 0;
                        tableModel.addRow((Vector) blank_Line.clone());
                        // Column 0 of the new row gets the new row count as its line number; with
                        // three existing rows, the new fourth row gets 4.
                        detailTable.setValueAt(tableModel.getRowCount(),
                                tableModel.getRowCount() - 1, 0);
                        selRow++;
                    } else {
                        selCol = -1;  //reset selected col
                        nextcol = 0;
                        selRow++;
                    }
                }
                nextcol++;
            } while (!detailTable.getModel().isCellEditable(selRow, selCol + nextcol));
            detailTable.changeSelection(selRow, selCol + nextcol, false, false);
            detailTable.editCellAt(detailTable.getSelectedRow(), detailTable.getSelectedColumn());
        }
    }
}
