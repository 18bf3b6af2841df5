package welleria.Class;

import java.awt.Component;
import java.awt.Toolkit;
import java.text.DecimalFormat;
import java.text.MessageFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.ResourceBundle;

import javax.swing.AbstractCellEditor;
import javax.swing.JComponent;
import javax.swing.JFormattedTextField;
import javax.swing.JOptionPane;
import javax.swing.JSpinner;
import javax.swing.JTable;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingUtilities;
import javax.swing.table.TableCellEditor;

import welleria.Entity.User;

/**
 * A TableCellEditor that uses a JSpinner to edit fields in a table made of numeric values.
 * The renderer is the standard table renderer
 */
public class TableSpinnerPctEditor extends AbstractCellEditor implements TableCellEditor {

    private JSpinner spinner;
    
    private ResourceBundle errorMessages;
    
    private ResourceBundle displayStrings; 
    
    private User curUser;
    private DecimalFormat doubleFormat;
    private Double minimumV;
    private Double maximumV;
    
    JSpinner.NumberEditor ne;

  /**
   * Creates a Spinner that will be used to edit percentage fields
   * 
   * @param value the initial value prefilling the Spinner
   * @param minimum minimum value accepted
   * @param maximum maximum value accepted
   * @param stepSize the granularity for Spinner whilst clicking on arrows
   * @param decimal number of decimal digits shown in the percentage
   * @param user the current user, for the locale
   */
    public TableSpinnerPctEditor (double value, double minimum, double maximum, double stepSize, int decimal, User user) {
    	curUser = user;
    	errorMessages = ResourceBundle.getBundle("ErrorFile",curUser.getLocale());
    	displayStrings = ResourceBundle.getBundle("subMenuStrings",curUser.getLocale());
    	// Fraction digits go up to decimal+2 because the model holds fractions, so a percentage
    	// with decimal digits needs two more (12.5% is 0.125).
    	doubleFormat = (DecimalFormat) NumberFormat.getNumberInstance();
    	//Set the minimum fraction digit
    	doubleFormat.setMinimumFractionDigits(0);
    	//set the maximum fraction digit
    	doubleFormat.setMaximumFractionDigits(decimal+2);
    	// Bounds are in model units, where 1.0 is 100%. They are compared against the parsed and
    	// divided value in stopCellEditing.
    	minimumV = new Double (minimum);
    	maximumV = new Double (maximum);
    	
    	//determine the format of the Editor
    	String spinnerFormat = "0%";
    	// The pattern gets one zero per decimal, e.g. decimal 2 gives "0.00%". The % makes the
    	// editor show the model value times 100, so 0.125 displays as 12.50%.
    	if (decimal != 0) {
    		StringBuffer temp = new StringBuffer("0.");
    		for (int i=1;i<=decimal;i++) {
    			temp.append("0");
    		}
    		temp.append("%"); //so it will display a %
      		spinnerFormat = temp.toString();
    	}
      spinner = new JSpinner (new SpinnerNumberModel(value, minimum, maximum, stepSize));
      ne = new JSpinner.NumberEditor(spinner, spinnerFormat);
      spinner.setEditor(ne);
      
    }
    
    /* (non-Javadoc)
     * @see javax.swing.table.TableCellEditor#getTableCellEditorComponent(javax.swing.JTable, java.lang.Object, boolean, int, int)
     */
    public Component getTableCellEditorComponent(JTable table, Object value,
            boolean isSelected, int row, int column) {
        if (value instanceof Number) {
        		spinner.setValue(value);
        }
        return spinner;
    }

    /*
     * (non-Javadoc)
     * 
     * @see javax.swing.CellEditor#getCellEditorValue()
     */
    public Object getCellEditorValue() {
    	return spinner.getValue();
      
    }

    /*
     * (non-Javadoc)
     * 
     * @see javax.swing.CellEditor#stopCellEditing()
     */
    public boolean stopCellEditing() {
    	boolean focusLost = !spinner.hasFocus();
      JComponent editor = spinner.getEditor();
  		String editorValue = "";
      if (editor instanceof JSpinner.DefaultEditor) {
          editorValue = ((JSpinner.DefaultEditor)editor).getTextField().getText();
      } 
      
      double v = 0.0;
			try {
				// The number format stops at the % sign, so the text "12.5%" reads as 12.5 and
				// becomes 0.125. Text without a leading number, such as an empty field, fails and
				// keeps editing.
				v = doubleFormat.parse(editorValue).doubleValue();
				v = v/100.0;
			} catch (ParseException e) {
				
				JOptionPane.showMessageDialog(null,
					errorMessages.getString("4-10108")
					+"\n"+errorMessages.getString("4-10001")+": "+e);
				return false;
			}
			try {
				// Rounds through the format to decimal+2 fraction digits, so with decimal 1 the
				// value 0.12345 becomes 0.123 and the stored value matches the shown 12.3%.
				v = doubleFormat.parse(doubleFormat.format(v)).doubleValue();
			} catch (ParseException e1) {
				e1.printStackTrace();
			}
			// Out of range, Revert stops editing with the previous model value and Edit keeps the
			// editor open.
			if ( (v<minimumV) || (v>maximumV)) {
    		if (!userSaysRevert()) {
    			return false;
    		}
    	} else {    		
    		spinner.setValue(v); // to udpdate spinner model
    	}
    	fireEditingStopped();
    	return focusLost;
    }
    protected boolean userSaysRevert() {
      Toolkit.getDefaultToolkit().beep();
      // Selects the text so the user can retype straight after choosing Edit.
      ne.getTextField().selectAll();  
      Object[] options = {displayStrings.getString("Edit"), 
      		displayStrings.getString("Revert")};
      int answer = JOptionPane.showOptionDialog(
              SwingUtilities.getWindowAncestor(spinner),
              MessageFormat.format(errorMessages.getString("4-10107a"),
    											minimumV, maximumV),
    					errorMessages.getString("4-10000"),
              JOptionPane.YES_NO_OPTION, JOptionPane.ERROR_MESSAGE,
              null, options, options[1]);
      
      // NO_OPTION equals index 1, the Revert button.
      if (answer == JOptionPane.NO_OPTION) {
      	JFormattedTextField textField =
      		((JSpinner.DefaultEditor)spinner.getEditor()).getTextField();
      	textField.setValue(spinner.getValue());
      	return true;
      } else {
        return false;
      }
    }

}
