/*
 * Swing input verifier for an order-number field. It uppercases the text, strips spaces, and
 * checks the number for the user's company and the given order type, first in a current table and
 * then in a list of history tables. A number found in the current table brings up a dialog
 * offering to retry or to use the existing order; the second choice accepts the field, and the
 * chosen button index is kept for getAnswer. A number found only in a history table is rejected,
 * and a number found nowhere is accepted. checkField shows its own dialogs, so shouldYieldFocus
 * only selects the text and beeps.
 */
package welleria.Class;

import java.awt.Toolkit;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.swing.InputVerifier;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import welleria.Entity.User;

public class VerifierOfOrderNumber extends InputVerifier {
	private String message = null;
	private Locale currentLocale;
	private ResourceBundle errorMessages;
	private ResourceBundle displayStrings;
	private User curUser=new User();
	private String dbCurName;
	private String dbHisNames[];
	private String OrderFieldName;
	private String type;
	private boolean canBeBlank;
	private int answer;
	
	public VerifierOfOrderNumber(String dbCurName
			,String[] dbHisNames,String OrdFieldName
			,String orderType,boolean BlankIsOK,User user){	
		// Only the current table name is lowercased here; history names are lowercased at each
		// lookup.
		this.dbCurName = dbCurName.toLowerCase();
		this.dbHisNames = dbHisNames;
		OrderFieldName = OrdFieldName;
		type = orderType;
		canBeBlank =BlankIsOK;		
		curUser = user;
		errorMessages = ResourceBundle.getBundle("ErrorFile",curUser.getLocale());
        displayStrings = ResourceBundle.getBundle("subMenuStrings",										   curUser.getLocale());					
	}
	
	public boolean verify(JComponent input) {
		return checkField(input);
	}
	/**
	 * Returns the button index from the last existing-number dialog; it stays 0 until that dialog
	 * has been shown, and checks that skip the dialog do not reset it.
	 */
	public int getAnswer(){
		return answer;
	}
	private boolean checkField(JComponent input) {
		boolean wasValid = true;

		JTextField inputText = (JTextField) input;
		inputText.setText(inputText.getText().toUpperCase().replace(" ", ""));
		// The length check runs only when the field has a column count; with 10 columns, an
		// 11-character number is rejected before any database lookup.
		if (inputText.getColumns()>0&&inputText.getText().length()>
															  inputText.getColumns()){
		     message = MessageFormat.format(errorMessages.getString("4-10123")
		    		   , displayStrings.getString("OrderNumber")
		    		   , inputText.getColumns());   
		     JOptionPane.showMessageDialog(null,message
		        ,errorMessages.getString("4-10000")
		        ,JOptionPane.WARNING_MESSAGE); 
		     return false;
		}
		if (!inputText.getText().trim().equals("")) {
			ArrayList<String> fields = new ArrayList<String>();
			fields.add("CompanyCode");
			fields.add("Type");
			fields.add(OrderFieldName);	 
			ArrayList<Object> values = new ArrayList<Object>();
			values.add(curUser.getCompanyCode());			
			values.add(type);
			values.add(inputText.getText()); 
			boolean find = Check.isRecordExistFromDB(this.dbCurName, fields,
					values);
			if (!find) { 
				// History tables are tried in array order, and the loop stops at the first match.
				for(int i =0;i<this.dbHisNames.length;i++){
					find = Check.isRecordExistFromDB(this.dbHisNames[i
					          ].toLowerCase(), fields,values); 
					if(find){
						break;
					}
				}
				if(find){
					message = MessageFormat.format(displayStrings.getString("Error2")
												 ,inputText.getText()); //改正出来ません!
					JOptionPane.showMessageDialog(SwingUtilities
							.getWindowAncestor(inputText),message); //エラー表示
					return false; 
				}
				else {  
					return wasValid;  //改正出来ます。
				}
			} else {
				 message = MessageFormat.format(displayStrings.getString("Error1")
												 ,inputText.getText()); //既存の発注番号が存在
		            Object[] options = {displayStrings.getString("Retry"),
		                    			displayStrings.getString("UseExist")};
		            answer = JOptionPane.showOptionDialog(SwingUtilities
		                    .getWindowAncestor(inputText), message,
		                    displayStrings.getString("OrderNumber"),
		                    JOptionPane.YES_NO_OPTION,JOptionPane.ERROR_MESSAGE,
		                    null,options,options[1]);  
	                // Any answer other than the second button, closing the dialog included,
	                // returns false and keeps focus in the field.
	                if (answer !=JOptionPane.NO_OPTION) { 
	                	return false;
	                }
	                else {
	                	wasValid = true;
	                    return wasValid;
	                }
			}
		} else {
			if (canBeBlank) {
				return true;
			} else {
				// The blank-field message looks up the order field's own name as a key in the
				// subMenuStrings bundle.
				message = MessageFormat.format(errorMessages.getString("4-10101")
						,displayStrings.getString(OrderFieldName));
				JOptionPane.showMessageDialog(null,message
						,errorMessages.getString("4-10000")
						,JOptionPane.WARNING_MESSAGE); 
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
			input.setInputVerifier(this);
			Toolkit.getDefaultToolkit().beep();
			return false;
	    }
    }   
}
