/*
 * Swing input verifier for a product-number field. It uppercases the text and accepts it if an
 * active product with that number exists, or if it is blank and blanks are allowed. On failure,
 * shouldYieldFocus appends a bundle line to the message left by checkField, shows it in a warning
 * dialog, selects the text and beeps so focus stays in the field.
 */
package welleria.Class;

import java.awt.Toolkit;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.ResourceBundle;

import javax.swing.InputVerifier;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

import welleria.Entity.User;

public class VerifierOfProductNo extends InputVerifier {
	String message = null;
	private ResourceBundle errorMessages;
	private User curUser=new User();
	private boolean canBeBlank;

	public VerifierOfProductNo(boolean BlankIsOK,User user){
		canBeBlank =BlankIsOK;
		curUser = user;
		errorMessages = ResourceBundle.getBundle("ErrorFile",
																	curUser.getLocale());
    }

	public boolean verify(JComponent input) {
		return checkField(input);
	}


	private boolean checkField(JComponent input) {
		boolean wasValid = true;

		JTextField inputText = (JTextField) input;
		inputText.setText(inputText.getText().toUpperCase());
		// The test for blank is made without trimming, so a field of spaces is looked up instead
		// of being treated as blank.
		if (!inputText.getText().equals("")) {
			ArrayList<String> fields = new ArrayList<String>();
			fields.add("ProductNo");
			fields.add("Status");
			ArrayList<Object> values = new ArrayList<Object>();
			values.add(inputText.getText());
			values.add("A");
			// Both ProductNo and Status "A" must match, so an existing product with any other
			// status is reported as not found.
			boolean find = Check.isRecordExistFromDB("product", fields, values);
			if (!find) {
				message = MessageFormat.format(errorMessages.getString("4-10102")
											 ,inputText.getText());
				return false;

			} else {
				return wasValid;
			}

		} else {
			if (canBeBlank) {
				return true;
			} else {
				message = MessageFormat.format(errorMessages.getString("4-10101")
											 ,errorMessages.getString("Product"));
				return false;
			}
		}
	}

	public boolean shouldYieldFocus(JComponent input) {
		boolean inputOK = verify(input);
		if (inputOK) {
			return true;
		} else {
			JTextField inputText = (JTextField) input;
			inputText.selectAll();
			message = message+".\n"+errorMessages.getString("2-10001");
			JOptionPane.showMessageDialog(null,message
					,errorMessages.getString("4-10000")
					,JOptionPane.WARNING_MESSAGE);
			input.setInputVerifier(this);
			Toolkit.getDefaultToolkit().beep();
			return false;
		}
	}
}
