/*
 * Edits Date cells of a JTable through a JSpinner whose display pattern depends on the editor
 * type: 0 shows a date, 2 a time of day, and any other type keeps the spinner's default editor.
 * getTableCellEditorComponent loads the cell value and remembers it as originalValue.
 * stopCellEditing checks the spinner's date against earliestDate and latestDate for types 0 and 1.
 * On an out-of-range date, userSaysRevert lets the user either keep editing or restore
 * originalValue.
 */
package welleria.Class;

import java.awt.Component;
import java.awt.Toolkit;
import java.text.DecimalFormat;
import java.text.MessageFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.ResourceBundle;

import javax.swing.AbstractCellEditor;
import javax.swing.JFormattedTextField;
import javax.swing.JOptionPane;
import javax.swing.JSpinner;
import javax.swing.JTable;
import javax.swing.SpinnerDateModel;
import javax.swing.SpinnerModel;
import javax.swing.SwingUtilities;
import javax.swing.table.TableCellEditor;

import welleria.Entity.User;

public class TableSpinnerDateEditor extends AbstractCellEditor implements
		TableCellEditor {

	private JSpinner spinner;

	private ResourceBundle errorMessages;

	private ResourceBundle displayStrings;

	private User curUser;

	private DecimalFormat doubleFormat;

	private Date earliestDate;

	private Date latestDate;

	private Calendar defaultDate = Calendar.getInstance();
	private JSpinner.DateEditor dateEditor;

	private int editorType;

	private Object originalValue;

	public TableSpinnerDateEditor(int type, Date minDate, Date maxDate,
			User user) {
		curUser = user;
		editorType = type;
		errorMessages = ResourceBundle.getBundle("ErrorFile", curUser
				.getLocale());
		displayStrings = ResourceBundle.getBundle("subMenuStrings", curUser
				.getLocale());
		// Threshold used by getTableCellEditorComponent: a cell date after 1 January 2998 opens
		// the spinner at the current date instead.
		defaultDate.set(2998, 0, 1, 0, 0, 0);
		Calendar calendar = Calendar.getInstance();
		// A null minDate or maxDate falls back to 1 January 1900 or 1 January 2999. The same
		// Calendar serves both, so earliestDate must be read before it is moved to 2999.
		calendar.set(1900, 0, 1, 0, 0, 0);
		if (minDate != null) {
			earliestDate = minDate;
		} else {
			earliestDate = calendar.getTime();
		}
		calendar.set(2999, 0, 1, 0, 0, 0);
		if (maxDate != null) {
			latestDate = maxDate;
		} else {
			latestDate = calendar.getTime();
		}

		spinner = new JSpinner(new SpinnerDateModel());

		if (type == 0) {
			dateEditor = new JSpinner.DateEditor(spinner, "yyyy/MM/dd");
			spinner.setEditor(dateEditor);
		} else {
			if (type == 2) {
				dateEditor = new JSpinner.DateEditor(spinner, "HH:mm:ss");
				spinner.setEditor(dateEditor);
			}
		}
	}

	public Component getTableCellEditorComponent(JTable table, Object value,
			boolean isSelected, int row, int column) {
		if (value instanceof Date) {
			if (defaultDate.getTime().before((Date) value)) {
				spinner.setValue(new Date());
			} else {
				spinner.setValue(value);
			}
		}
		// Read back from the spinner rather than taken from value, so a non-Date cell or a
		// replaced far-future date records what the spinner actually shows; userSaysRevert
		// restores this value.
		originalValue = spinner.getValue();
		return spinner;
	}

	public Object getCellEditorValue() {
		return spinner.getValue();
	}

	public boolean stopCellEditing() {
		// Taken before any dialog can move focus; it becomes the return value once the edit is
		// accepted.
		boolean focusLost = !spinner.hasFocus();
		Date editorValue = null;
		SpinnerModel model = spinner.getModel();
		if (model instanceof SpinnerDateModel) {
			editorValue = ((SpinnerDateModel) model).getDate();
		}
		// A null date keeps the editor open by returning false.
		if (editorValue == null) {
			System.out.println("Value in date spinner is null.");
			return false;
		}

		// only editor types 0 and 1 are checked against the allowed range
		if ((editorType == 0)
				|| (editorType == 1)) {
			if (editorValue.before(earliestDate)
					|| editorValue.after(latestDate)) {
				if (!userSaysRevert()) {
					return false;
				}
				// After a revert the spinner holds originalValue again, so that value is the one
				// committed.
				editorValue = (Date) spinner.getValue();
			}
		}

		spinner.setValue(editorValue);

		fireEditingStopped();
		return focusLost;
	}

	protected boolean userSaysRevert() {
		Toolkit.getDefaultToolkit().beep();

		Object[] options = { displayStrings.getString("Edit"),
				displayStrings.getString("Revert") };
		int answer = JOptionPane.showOptionDialog(SwingUtilities
				.getWindowAncestor(spinner), MessageFormat.format(errorMessages
				.getString("4-10107b"), earliestDate, latestDate),
				errorMessages.getString("4-10000"), JOptionPane.YES_NO_OPTION,
				JOptionPane.ERROR_MESSAGE, null, options, options[1]);

		// The second option, Revert, maps to NO_OPTION. Choosing Edit or closing the dialog
		// returns false, so stopCellEditing keeps the editor open.
		if (answer == JOptionPane.NO_OPTION) {
			JFormattedTextField textField = ((JSpinner.DefaultEditor) spinner
					.getEditor()).getTextField();
			spinner.setValue(originalValue);
			textField.setValue(spinner.getValue());
			return true;
		} else {
			return false;
		}
	}
}
