/*
 * Table cell editor for numeric cells that accepts a value only if it parses under the default
 * locale's number format and lies from min up to, but not including, a power of ten; zero is also
 * accepted when blanks are allowed. The constructor sets up the formatted field and binds Enter to
 * a check action. That action and stopCellEditing apply the same range test and commit the text,
 * or else ask through userSaysRevert whether to keep editing or restore the last committed value.
 * getCellEditorValue hands the committed value back as a Double.
 */
package welleria.Class;

import java.awt.Component;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.text.DecimalFormat;
import java.text.MessageFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.ResourceBundle;

import javax.swing.AbstractAction;
import javax.swing.DefaultCellEditor;
import javax.swing.JFormattedTextField;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.text.DefaultFormatterFactory;
import javax.swing.text.NumberFormatter;

import welleria.Entity.User;

public class TableDoubleEditor extends DefaultCellEditor {

    private JFormattedTextField ftf;
    private DecimalFormat doubleFormat;
    private Double minimum;
    private Double maximum;
    private boolean DEBUG = false;
    private boolean blankIsOk;
    /**
     * Last parsed value, shared by the Enter action and stopCellEditing; when parsing fails it
     * keeps the previous number, and the range test then uses that.
     */
    private Double ftfValue = 0.0;
    private ResourceBundle displayStrings, errorMessages;
    private User curUser;

    public TableDoubleEditor(int min, int maxLength, int decimalLength, boolean allowBlank, User user) {
        super(new JFormattedTextField());
        curUser = user;
        ftf = (JFormattedTextField) getComponent();
        blankIsOk = allowBlank;
        errorMessages = ResourceBundle.getBundle("ErrorFile", curUser.getLocale());
        displayStrings = ResourceBundle.getBundle("subMenuStrings", curUser.getLocale());

        //Set up the editor for the Double cells.
        doubleFormat = (DecimalFormat) NumberFormat.getNumberInstance();
        doubleFormat.setMinimumFractionDigits(0);
        // At most decimalLength fraction digits are kept, so with 2, the value 3.14159 formats as
        // 3.14.
        doubleFormat.setMaximumFractionDigits(decimalLength);
        minimum = new Double(min);
        maximum = new Double(1000);
        // maxLength counts integer digits: 3 builds "1000", so values must stay below 1000.0,
        // while 0 keeps the default bound of 1000.
        if (maxLength != 0) {
            StringBuffer temp = new StringBuffer("1");
            for (int i = 1; i <= maxLength; i++) {
                temp.append("0");
            }
            maximum = Double.parseDouble(temp.toString());
        }
        NumberFormatter numberFormatter = new NumberFormatter(doubleFormat);
        numberFormatter.setFormat(doubleFormat);
        ftf.setFormatterFactory(
                new DefaultFormatterFactory(numberFormatter));
        ftf.setValue(new Double(0));
        ftf.setHorizontalAlignment(JTextField.TRAILING);
        // PERSIST keeps invalid text in the field when focus is lost, so validation happens only
        // through Enter or stopCellEditing.
        ftf.setFocusLostBehavior(JFormattedTextField.PERSIST);
        //React when the user presses Enter while the editor is
        //active.  (Tab is handled as specified by
        //JFormattedTextField's focusLostBehavior property.)
        ftf.getInputMap().put(KeyStroke.getKeyStroke(
                KeyEvent.VK_ENTER, 0),
                "check");
        ftf.getActionMap().put("check", new AbstractAction() {

            public void actionPerformed(ActionEvent e) {
                try {
                    ftfValue = doubleFormat.parse(ftf.getText()).doubleValue();
                    // Valid means min <= value < max, or zero when blanks are allowed; with min 0
                    // and maxLength 3, 999.5 passes and 1000 does not.
                    if ((ftfValue >= minimum && ftfValue < maximum)
                            || (blankIsOk && ftfValue == 0)) {
                        try {
                            ftf.commitEdit();
                            // postActionEvent fires the field's action listener, which
                            // DefaultCellEditor answers by calling stopCellEditing, so the range
                            // check runs again there.
                            ftf.postActionEvent(); //stop editing
                        } catch (Exception ec) {
                            ec.printStackTrace();
                        }
                    } else {
                        if (userSaysRevert()) { //reverted
                            ftf.postActionEvent(); //stop editing
                        }
                    }
                } catch (ParseException ex) {
                    String message = ftf.getText() + " " + errorMessages.getString("4-10108") + "\n" +
                            errorMessages.getString("4-10001") + ": " + ex;
                    JOptionPane.showMessageDialog(null, message);
                }
            }
        });
    }

    //Override to invoke setValue on the formatted text field.
    public Component getTableCellEditorComponent(JTable table,
            Object value, boolean isSelected,
            int row, int column) {
        JFormattedTextField ftf =
                (JFormattedTextField) super.getTableCellEditorComponent(
                table, value, isSelected, row, column);
        // Loads the cell's value into the formatter, so editing starts from the stored number
        // rather than from text left over from an earlier edit.
        ftf.setValue(value);
        return ftf;
    }

    //Override to ensure that the value remains a Double.
    public Object getCellEditorValue() {
        JFormattedTextField ftf = (JFormattedTextField) getComponent();
        Object o = ftf.getValue();
        // Other Number types are widened to Double; any other non-null value is parsed from its
        // text, and a null or unparsable value gives null.
        if (o instanceof Double) {
            return o;
        } else if (o instanceof Number) {
            return new Double(((Number) o).doubleValue());
        } else {
            if (DEBUG) {
                System.out.println("getCellEditorValue: o isn't a Number");
            }
            try {
                return o == null ? null : doubleFormat.parseObject(o.toString());
            } catch (ParseException exc) {
                System.err.println("getCellEditorValue: can't parse o: " + o);
                return null;
            }
        }
    }

    //Override to check whether the edit is valid,
    //setting the value if it is and complaining if
    //it isn't.  If it's OK for the editor to go
    //away, we need to invoke the superclass's version 
    //of this method so that everything gets cleaned up.
    public boolean stopCellEditing() {
        JFormattedTextField ftf = (JFormattedTextField) getComponent();
        try {
            ftfValue = doubleFormat.parse(ftf.getText()).doubleValue();
        } catch (ParseException e) {
            JOptionPane.showMessageDialog(null, errorMessages.getString("4-10108") + "\n" +
                    errorMessages.getString("4-10001") + ": " + e);
        }
        if ((ftfValue >= minimum && ftfValue < maximum)
                || (blankIsOk && ftfValue == 0)) {
            // commitEdit moves the text into the field's value, which getCellEditorValue then
            // returns; if the formatter rejects the text, the editor stays open.
            try {
                ftf.commitEdit();
            } catch (java.text.ParseException exc) {
                return false;
            }
        } else {
            // An out-of-range value keeps the editor open unless the user chooses Revert.
            if (!userSaysRevert()) { //user wants to edit
                return false; //don't let the editor go away
            }
        }
        return super.stopCellEditing();
    }

    protected boolean userSaysRevert() {
        Toolkit.getDefaultToolkit().beep();
        ftf.selectAll();
        NumberFormat.getIntegerInstance();
        Object[] options = {displayStrings.getString("Edit"), displayStrings.getString("Revert")};
        // The message is filled with the integer parts of both bounds, and Revert, the second
        // option, is the default button.
        int answer = JOptionPane.showOptionDialog(
                SwingUtilities.getWindowAncestor(ftf),
                MessageFormat.format(errorMessages.getString("4-10107"), minimum.intValue(), maximum.intValue()),
                errorMessages.getString("4-10000"),
                JOptionPane.YES_NO_OPTION,
                JOptionPane.ERROR_MESSAGE,
                null,
                options,
                options[1]);

        // Index 1 is Revert; setting the field to its own value discards the typed text and
        // redisplays the last committed number.
        if (answer == 1) { //Revert!
            ftf.setValue(ftf.getValue());
            return true;
        }
        return false;
    }
}
