package welleria.Class;

import java.awt.Component;
import java.text.DecimalFormat;
import java.text.NumberFormat;

import javax.swing.DefaultCellEditor;
import javax.swing.JTable;
import javax.swing.JTextField;

/* Cell editor that prevents users from entering 
 * a negative number into the table, 
 * using a JTextField whose text is parsed as a double.
 */
public class TableNumTextEditor extends DefaultCellEditor {

    JTextField editor;
    String message = null;

    /**
     * The text field used by the other methods is made in getTableCellEditorComponent, so editing
     * must start there first.
     */
    public TableNumTextEditor() {
        super(new JTextField());
    }

    @Override
    public void fireEditingStopped() {
        super.fireEditingStopped();
    }

    public Object getCellEditorValue() {
        return new String(editor.getText());
    }

    // Rejects negative or unparsable input; otherwise normalizes the text and stops editing.
    public boolean stopCellEditing() {
        double numValue;
        // Parsing uses the locale format. Output has one to three decimals, so 2 shows as "2.0"
        // and 1.23456 shows as "1.235".
        DecimalFormat qtyFormat = (DecimalFormat) NumberFormat.getNumberInstance(); // 1 to 3 decimals.
        qtyFormat.setMinimumFractionDigits(1);
        qtyFormat.setMaximumFractionDigits(3);
        try {
            numValue = qtyFormat.parse(editor.getText()).doubleValue(); // Get field input, convert any String back to double.
            // A negative value turns the text red and keeps the editor open.
            if (numValue < 0) {
                message = "Bad value: Number was < 0. ";
                editor.setForeground(java.awt.Color.RED);
                System.out.println("StopCellEditing: return false(<0).");
                editor.selectAll();             // Select (highlight) existing value
                return false;                   // Return false only if numValue < 0.
            }
            editor.setText(qtyFormat.format(numValue));    // Normalize number to at most 3 decimals.
            editor.selectAll();             // Select (highlight) existing value
            editor.setHorizontalAlignment(JTextField.LEADING);
            editor.setForeground(java.awt.Color.BLACK);
            editor.setHorizontalAlignment(JTextField.RIGHT);
            // This tells the table to take getCellEditorValue as the new cell value.
            fireEditingStopped();
            return true;
        } catch (java.text.ParseException e) {
            message = "Invalid decimal format/data in field ";
            System.out.println("StopCellEditing: return false(format).");
            editor.setForeground(java.awt.Color.RED);
            editor.selectAll();             // Select (highlight) existing value
            return false;
        }
    }

    // Implements the TableCellEditor interface
    public Component getTableCellEditorComponent(JTable table,
                                                 Object value,
                                                 boolean isSelected,
                                                 int row,
                                                 int column) {
        // A new field is created for every edit, so earlier red text does not carry over.
        editor = new JTextField();
        editor.setToolTipText("Input Quantity.");
        if (value != null) {
            editor.setText(value.toString());
        }
        editor.setHorizontalAlignment(JTextField.RIGHT);
        editor.setFont(new java.awt.Font("Serif", java.awt.Font.ITALIC, 14));
        return editor;
    }
}
