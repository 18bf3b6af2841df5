package welleria.Class;

import java.awt.Toolkit;
import java.text.MessageFormat;
import java.util.ResourceBundle;

import javax.swing.InputVerifier;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

import welleria.Entity.User;

/**
 * Checks that a text field is no longer than its columns (0 columns: no limit) and, unless blank
 * is allowed, not blank. The field's name (the DB column name) is the label in the message.
 */
public class VerifierOfTextFieldLength extends InputVerifier {
	String message = null;
	private ResourceBundle errorMessages;
	private User curUser = new User();
	private boolean canBeBlank;

	public VerifierOfTextFieldLength(boolean BlankIsOK, User user) {
		canBeBlank = BlankIsOK;
		curUser = user;
		errorMessages = ResourceBundle.getBundle("ErrorFile", curUser.getLocale());
	}

	public boolean verify(JComponent input) {
		JTextField inputText = (JTextField) input;
		if (inputText.getColumns() > 0
				&& inputText.getText().length() > inputText.getColumns()) {
			message = MessageFormat.format(errorMessages.getString("4-10123"),
					getLabel(inputText), inputText.getColumns());
			return false;
		}
		if (!canBeBlank && inputText.getText().trim().equals("")) {
			message = MessageFormat.format(errorMessages.getString("4-10101"),
					getLabel(inputText));
			return false;
		}
		return true;
	}

	private String getLabel(JTextField inputText) {
		String label = inputText.getName();
		if (label == null)
			return "";
		try {
			label = errorMessages.getString(label);
		} catch (Exception e) {
			// no key: the field name itself is shown
		}
		return label;
	}

	public boolean shouldYieldFocus(JComponent input) {
		boolean inputOK = verify(input);
		if (inputOK) {
			return true;
		} else {
			JTextField inputText = (JTextField) input;
			inputText.selectAll();
			message = message + ".\n" + errorMessages.getString("2-10001");
			JOptionPane.showMessageDialog(null, message,
					errorMessages.getString("4-10000"), JOptionPane.WARNING_MESSAGE);
			input.setInputVerifier(this);
			Toolkit.getDefaultToolkit().beep();
			return false;
		}
	}
}
