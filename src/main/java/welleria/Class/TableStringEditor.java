package welleria.Class;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.text.MessageFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.ResourceBundle;
import java.util.prefs.Preferences;

import javax.swing.AbstractAction;
import javax.swing.DefaultCellEditor;
import javax.swing.JFormattedTextField;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.KeyStroke;

import welleria.Entity.User;

/**
 * Used for editing String data
 */
public class TableStringEditor extends DefaultCellEditor{ 
	 
     JFormattedTextField ftf;
     JPopupMenu popup = null; 

     private SelectionOptions selection;
     private ResourceBundle displayStrings;
     private ResourceBundle errorMessages;
     
     private String db_Name;
     private String[] search_Fields;
     private String[] fields4Show;
     private ArrayList<String> condition_Fields;
     private ArrayList<Object> condition_Values;
     //The first one is the boolean field name and the second is its value
     private String boolFieldName;
     private boolean boolFieldValue;
     
     //This allow or disallow the JTable cell to have blank value
     private boolean allow_Blank;
     
     private User curUser = new User();
     
     

     /* constructor
      * 
      * @param dbName The database table name in string
      * @param searchFields All the search fields of this db
      * @param fieldsForShow The fields shown in the selection dialog
      * @param conditionFields In each filed there is a condition
      * @param conditionValues The coresponding value for the condition
      * @param allowBlank Whether the cell may be left blank
      * @param user Pass the user instance to popup JDialog
      */
     public TableStringEditor (String dbName, String[] searchFields, String[] fieldsForShow, ArrayList<String> conditionFields, 
    		 ArrayList<Object> conditionValues, boolean allowBlank, User user) {
         super(new JFormattedTextField());
         this.db_Name = dbName;
         this.search_Fields = searchFields;
         this.fields4Show = fieldsForShow;
         this.condition_Fields = conditionFields;
         this.condition_Values = conditionValues;         
         this.allow_Blank = allowBlank;
         this.curUser = user;
         
         
//       get a reference to the ftf and Change the KeyBinding for Enter
         ftf = (JFormattedTextField)getComponent();
         Preferences root = Preferences.userRoot();
         root.node(this.curUser.getUserName().toLowerCase());
         //get user locale information
 		errorMessages = ResourceBundle.getBundle("ErrorFile",this.curUser.getLocale());
 		displayStrings = ResourceBundle.getBundle("subMenuStrings",this.curUser.getLocale());
         
         ftf.setToolTipText(errorMessages.getString("0-10001"));
         // Enter commits the text and posts an action event, which DefaultCellEditor answers by
         // calling stopCellEditing. A parse failure skips the event, so editing stays open.
         ftf.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), "check");
         ftf.getActionMap().put("check", new AbstractAction() {
			
			public void actionPerformed(ActionEvent e) {
				try {
		               ftf.commitEdit();
		               ftf.postActionEvent();
				} catch (java.text.ParseException exc) {}
			}
         });
         
         
         //Change the MouseAdapter
         ftf.addMouseListener(new MouseAdapter(){ 
         	public void mouseReleased(MouseEvent e) { 
         		// Only a plain right-button release opens the lookup dialog. Holding a modifier
         		// key changes the mask and skips it.
         		if(e.getModifiers() == InputEvent.BUTTON3_MASK){ 
         			//initialize a new instance of the selection
         			selection =  null;
					if (selection == null) {
						// The dialog starts with the typed text as its search term, and its title
						// key is db_Name followed by "Search". The chosen entry replaces the text
						// only when the dialog confirms.
						String search = ftf.getText();//Get the user input value
						selection = new SelectionOptions(db_Name, 
								TableStringEditor.this.search_Fields, 
								TableStringEditor.this.fields4Show, 
								search, condition_Fields, 
								condition_Values, 
								TableStringEditor.this.curUser);
					}
					String searchTitle = db_Name+"Search";
					if (selection.showDialog(null, 
							TableStringEditor.this.displayStrings.getString(searchTitle)))
						ftf.setText(selection.getSelection());
					
         		}
         	}
         });
     }

     /**
      * Public so code outside the editor can end editing.
      */
     public void fireEditingStopped() {
         super.fireEditingStopped();
     }

     

     public Component getTableCellEditorComponent(JTable table, Object value,
             boolean isSelected, int row, int column) {
         
         ftf = (JFormattedTextField)super.getTableCellEditorComponent(table, value, isSelected, row, column);
         
         ftf.setValue(value);
         popup = new JPopupMenu();
         if (value != null){
             ftf.setText(value.toString());
        }
         // Alignment and font follow the table's cell value. A value of exactly String is
         // left-aligned bold, and anything else is right-aligned italic.
         if(table.getValueAt(row, column) != null && table.getValueAt(row, column).getClass().getName().equals(String.class.getName())){
             ftf.setHorizontalAlignment(JTextField.LEFT);
             ftf.setFont(new Font("Serif", Font.BOLD, 14));
        }else{
             ftf.setHorizontalAlignment(JTextField.RIGHT);
             ftf.setFont(new Font("Serif", Font.ITALIC, 14));
        }
         return ftf;
     }

     
     public Object getCellEditorValue() {
         JFormattedTextField ftf = (JFormattedTextField)getComponent();
         // Returns the committed value, not the raw text. The uppercased text reaches it only
         // through commitEdit in stopCellEditing.
         Object o = ftf.getValue();
         return o;
     }

     
     public boolean stopCellEditing() {
         JFormattedTextField ftf = (JFormattedTextField)getComponent();
//         if it is not a blank string or if this cell is allow to have blank value 
         if(!ftf.getText().equals("")){
//     	reset the character
             String ftfValue = ftf.getText();
             // Backslashes are removed and the text uppercased before the lookup, so the check
             // uses the same text that gets committed.
             ftfValue = ftfValue.replace("\\", "");//Replace all "\" in the input data
 			ftf.setText(ftfValue.toUpperCase()); // make word uppercase
                 // The first lookup pair is this cell's first search field with the text, followed
                 // by condition fields paired with values up to the shorter list. For example, 2
                 // fields and 3 values give 3 conditions.
                 int length = Math.min(condition_Fields.size(),condition_Values.size());
                 length = length+1;
                 //collect the lookup conditions
                 ArrayList<String> findConditionFields = new ArrayList<String>();
                 ArrayList<Object> findConditionValues = new ArrayList<Object>();
//first one is this cell
                 findConditionFields.add(search_Fields[0]);
                 findConditionValues.add(ftf.getText());
                 for(int i=1;i<length;i++){
                     findConditionFields.add(condition_Fields.get(i-1));
                     findConditionValues.add(condition_Values.get(i-1));
                 }
                 boolean find = Check.isRecordExistFromDB(db_Name, findConditionFields, findConditionValues);
                 if(!find){
                     // Red marks a value with no matching record, and the check below reads this
                     // colour to refuse the edit.
                     ftf.setForeground(Color.RED);
                 }else{
                     ftf.setForeground(Color.BLACK);
                 }
         }else if(!allow_Blank){
                 // Blank text is refused with a warning only when blanks are not allowed. Allowed
                 // blanks skip the lookup.
                 String message = MessageFormat.format(errorMessages.getString("4-10101"), displayStrings.getString("this"));
                 JOptionPane.showMessageDialog(null, message, errorMessages.getString("4-10000"), JOptionPane.WARNING_MESSAGE);
                 return false;
         }else{
                 ftf.setForeground(Color.BLACK);
         }
         if(ftf.getForeground().equals(Color.RED)){
             return false;
         }else{
         try {
               // A parse failure is ignored, and editing still stops with the value last
               // committed.
               ftf.commitEdit();
           } catch (java.text.ParseException exc) { }
           return super.stopCellEditing();
        }
     }
}
