package welleria.Class;

import java.awt.Toolkit;
import java.text.MessageFormat;
import java.text.NumberFormat;
import java.text.ParsePosition;
import java.util.ResourceBundle;

import javax.swing.InputVerifier;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

import welleria.Entity.User;

/**
 * Checks that a text field holds a number from min to max. The upper bound applies only when max
 * is greater than min, so (0, 0) means no upper bound.
 */
public class VerifierOfaNumber extends InputVerifier {
	String message = null;
	private ResourceBundle errorMessages;
	private User curUser = new User();
	private int minimum;
	private int maximum;

	public VerifierOfaNumber(int min, int max, User user) {
		minimum = min;
		maximum = max;
		curUser = user;
		errorMessages = ResourceBundle.getBundle("ErrorFile", curUser.getLocale());
	}

	public boolean verify(JComponent input) {
		JTextField inputText = (JTextField) input;
		String text = inputText.getText().trim();
		// The same default-locale format the screens parse with, so grouping is accepted.
		ParsePosition pos = new ParsePosition(0);
		Number number = NumberFormat.getNumberInstance().parse(text, pos);
		if (number == null || pos.getIndex() != text.length()) {
			message = text + " " + errorMessages.getString("4-10108");
			return false;
		}
		double value = number.doubleValue();
		if (value < minimum || (maximum > minimum && value > maximum)) {
			message = MessageFormat.format(errorMessages.getString("4-10107"), minimum, maximum);
			return false;
		}
		return true;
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
