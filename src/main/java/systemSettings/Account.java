/*
 * Swing entry panel that maintains one customer or supplier record in the account table, keyed by
 * the user's company code, an account ID and the customer flag. The constructor builds the
 * widgets, fills the lookup combos from TypeList, Staff, Company and BooleanSettings through
 * Check, sizes and verifies text fields from the table's column metadata, applies localised texts
 * and starts with the details hidden. The user types an ID, or right-clicks to search for one, and
 * presses Enter. Enter validates the ID, then loads the row through getData or, after Copy, checks
 * that the new ID is free. Save, Delete and Cancel then act on that ID and return the panel to ID
 * entry.
 */
package systemSettings;

import com.sun.rowset.CachedRowSetImpl;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.SystemColor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.InputEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.MessageFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.sql.rowset.CachedRowSet;
import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JLayeredPane;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;
import javax.swing.SwingConstants;
import javax.swing.border.LineBorder;
import javax.swing.border.TitledBorder;

import welleria.Class.Check;
import welleria.Class.Converter;
import welleria.Class.DBConnection;
import welleria.Class.EnterForNextFocus;
import welleria.Class.SelectionOptions;
import welleria.Class.VerifierOfAccount;
import welleria.Class.VerifierOfTextFieldLength;
import welleria.Class.VerifierOfaNumber;
import welleria.Entity.User;

/**
 * All widget references are kept as fields so the handlers can reach them. The flags
 * ifItIsCustomer, canOnlyInquiry, duplicating and runningMouseOption decide which branch each
 * handler takes, so a change to one flag's meaning affects several methods at once.
 */
public class Account extends JPanel {
	/**
	 * Logged-in user. It supplies the company code used as a condition in every query, the locale
	 * for both bundles and for the date formats, the user name written to AddBy and UpdateBy, and
	 * the security level checked in inquiry mode. It must be assigned before initComponents runs,
	 * because the date fields are built from its locale.
	 */
	private User curUser;
	/**
	 * Label texts from the AccountStrings bundle, loaded for the user's locale; read by key in
	 * updateDisplay and in the mode changes of getData and the Copy and duplicate paths.
	 */
	private ResourceBundle displayStrings;
	/**
	 * Message texts from the ErrorFile bundle. Several keys are patterns filled by MessageFormat
	 * with the account label, the type word and the code; the Customer and Supplier keys supply
	 * that type word.
	 */
	private ResourceBundle errorMessages;
	/**
	 * Plain font built in updateDisplay from the bundle's font name and size, then applied to
	 * every direct child of the panel, each tab pane and the format panel.
	 */
	private Font font;
	private Font englishFont;
	/**
	 * Constructor argument. setComponents copies it into the hidden ifCustomer check box, and from
	 * then on every query, title and AR/AP choice reads the check box, not this field.
	 */
	private boolean ifItIsCustomer;
	/**
	 * When true, text fields become read-only and combos disabled, the edit buttons stay hidden,
	 * the Modify label is never shown, and Enter refuses unknown IDs and accounts whose level the
	 * user may not see.
	 */
	private boolean canOnlyInquiry;
	/**
	 * Table name for the SQL built in this class: metadata in setComponents, getData, saveData,
	 * deleteCompany and checkingForDuplicate. The two search dialogs declare their own local name
	 * instead of this field.
	 */
	private String dbName="Account".toLowerCase();
	/**
	 * Static, so one calendar is shared by every panel instance, and each constructor sets it
	 * again. getData treats any stored date later than this marker as "no date" and shows the
	 * field blank.
	 */
	private static Calendar defaultDate = Calendar.getInstance();//set the default date to 1/1/2998 
		/**
		 * True from pressing Copy until either Enter finds the new ID free or
		 * setDetailEnabled(false) runs. While it is true, Enter keeps the values already on screen
		 * instead of reading the row, and Save checks again that the ID is not taken.
		 */
		private boolean duplicating=false;
		//to pervent run checking more than one time
		private boolean runningMouseOption=false;
		/**
		 * Staff type that filters the sales combo and its name lookup. For customers it is read
		 * from the Prefix column of a BooleanSettings row; for suppliers it is fixed to PC.
		 */
		private String staffType; //Inventory treat Staff and Purchaser 
	private DefaultListModel listModel;//list for open IE and email 
	//gui variables
		private JComboBox	accountCurrencyCombo;
		private JLabel	accountCurrencyDescription;
		private JLabel	accountCurrencyLabel;
		private JLabel	addByLabel;
		private JTextField	addByText;
		private JLabel	addTimeLabel;
		private JFormattedTextField	addTimeText;
		private JLabel	addressLabel;
		private JTextField	addressText;
		private JLabel	briefNameLabel;
		private JTextField	briefNameText;
		private JButton	cancelButton;
		private JLabel	cityLabel;
		private JTextField	cityText;
		private JLabel	contactPersonEmailLabel;
		private JTextField	contactPersonEmailText;
		private JLabel	contactPersonLabel;
		private JLabel	contactPersonTelLabel;
		private JTextField	contactPersonTelText;
		private JTextField	contactPersonText;
		private JComboBox	countryCombo;
		private JLabel	countryDescription;
		private JLabel	countryLabel;
		private JLayeredPane	creditLayeredPane;
		private JLabel	creditLimitLabel;
		private JFormattedTextField	creditLimitText;
		private JLabel	customerLabel;
		private JLabel	customerName;
		private JTextField	customerText;
		private JTextField	datecodeFormat;
		private JLabel	datecodeLabel;
		private JButton	deleteButton;
		private JButton	duplicateButton;
		private JLabel	emailLabel;
		private JTextField	emailText;
		private JButton	enterButton;
		private JLabel	faxLabel;
		private JTextField	faxText;
		private JPanel	formatPanel;
		private JLayeredPane	generalLayeredPane;
	/**
	 * Hidden by the constructor, but it still carries the customer/supplier choice. Every query
	 * condition, title, label set and AR/AP subledger category reads its state.
	 */
	private JCheckBox ifCustomer;//ifCustomer for isSelected 
		private JLabel	lastStockingDateLabel;
		private JFormattedTextField	lastStockingDateText;
		private JLabel	lastTransDateLabel;
		private JFormattedTextField	lastTransDateText;
		private JLayeredPane	miscLayeredPane;
		private JLabel	modeLabel;
		private JLabel	myCompanyCurrency;
		private JLabel	nameFLabel;
	private JTextField nameFText;//ForeignName
	private JLabel nameLabel;
	private JTextField nameText;//transfer to nameFText textbox when pressed enter key  
	private JButton	nextButton;
	private JLabel	orderLimitLabel;
	private JFormattedTextField	orderLimitText;
	private JTextField	packageFormat;
	private JLabel	packageLabel;
	private JLabel parentCompanyLabel;
	private JLabel	parentCompanyName;
	private JTextField parentCompanyText;
	private JComboBox	paymentTermCombo;
	private JLabel	paymentTermDescription;
	private JLabel	paymentTermLabel;
	private JLabel	postalCodeLabel;
	private JTextField	postalCodeText;
	private JLabel	provinceLabel;
	private JTextField	provinceText;
	private JLabel	remarkLabel;
	private JFormattedTextField	remarkText;
	private JComboBox	salesCombo;
	private JLabel	salesLabel;
	private JLabel	salesName;
	private JButton	saveButton;
	private JComboBox	securityLevelCombo;
	private JLabel	securityLevelDescription;
	private JLabel	securityLevelLabel;
	private JCheckBox	sexCheckBox;
	private JComboBox	statusCombo;
	private JLabel	statusDescription;
	private JLabel	statusLabel;
	private JComboBox	subledgerCodeCombo;
	private JLabel	subledgerCodeDescription;
	private JLabel	subledgerCodeLabel;
	private JTabbedPane	tabbedPane;
	private JLabel	telLabel;
	private JTextField	telText;
	private JLabel	titleLabel;
	private JLabel	updateByLabel;
	private JTextField	updateByText;
	private JLabel	updateTimeLabel;
	private JFormattedTextField	updateTimeText;
	private JLabel	webLabel;
	private JTextField	webText;

	/**
	 * Entry Panel for Account Master File
	 */
	public Account(boolean itIsCustomer, String customer, boolean onlyInquiry, User user) {
		// Order matters here. curUser goes first because initComponents builds locale-based date
		// fields from it. The bundles are needed by setComponents and updateDisplay. setComponents
		// sets ifCustomer, which the format panel test and updateDisplay then read.
		curUser = user;
		ifItIsCustomer=itIsCustomer;
		canOnlyInquiry=onlyInquiry;
		// Year 2998, month index 0 (January), day 1, midnight. Only these fields are set, so the
		// milliseconds keep whatever value Calendar.getInstance captured.
		defaultDate.set(2998,0,1,0,0,0);
		// Creates every widget that the later calls touch, with placeholder texts that later steps
		// overwrite.
		initComponents();
		// Both bundles are loaded after the widgets exist and before any method that reads keys. A
		// key missing from a bundle makes getString throw MissingResourceException during
		// construction.
		displayStrings = ResourceBundle.getBundle("AccountStrings",curUser.getLocale());
		errorMessages = ResourceBundle.getBundle("ErrorFile",curUser.getLocale());
		// Wires the listeners, fills the combos, selects ifCustomer and clears customerText; the
		// conditions just below depend on the state it leaves behind.
		setComponents();
		//Hide the customer/supplier switch, and the Product and Packing Format for customers
		ifCustomer.setVisible(false);
		// The date-code and package-ID formats are only kept for suppliers (saveData writes empty
		// strings for customers), so their panel is hidden in customer mode.
		if (ifCustomer.isSelected()){
			formatPanel.setVisible(false);
		}
		// Inquiry mode hides the four edit buttons here; setDetailEnabled leaves them alone in
		// that mode, so they stay hidden for the life of the panel.
		if (canOnlyInquiry)	{
			saveButton.setVisible(!canOnlyInquiry);
			deleteButton.setVisible(!canOnlyInquiry);
			cancelButton.setVisible(!canOnlyInquiry);
			duplicateButton.setVisible(!canOnlyInquiry);
		}
		// The panel starts in Inquiry mode. getData replaces this label with Add or Modify only
		// when a record is opened in edit mode.
		modeLabel.setText(displayStrings.getString("Inquiry"));
		// updateDisplay titles tab indexes 1 and 2, so it has to run while all three tabs still
		// exist, before Credit Control is removed below. In the other order, setTitleAt(2) would
		// be out of range.
		updateDisplay();
		// Starts in the ID-entry state. Next, Credit Control at index 1 is removed, leaving
		// General at 0 and Misc at 1; its fields still exist, and getData and saveData keep
		// filling and writing them. The passed ID is placed last because setComponents cleared the
		// field, and it is loaded only when Enter is pressed.
		setDetailEnabled(false);
		//Hide CreditControl
		tabbedPane.remove(1);
		//Preset the account passed in
		customerText.setText(customer);
	}
	/**
	 * Switches between ID entry (false) and the detail view (true). Details and the Next button
	 * follow the flag. In edit mode the ID field takes the opposite state, so the key cannot
	 * change while a record is open. In inquiry mode the ID field stays enabled and the edit
	 * buttons are left as they are.
	 */
	private void setDetailEnabled(boolean enable) {
		nextButton.setVisible(enable);
		tabbedPane.setVisible(enable);
		if(!canOnlyInquiry){
			customerText.setEnabled(!enable);
			saveButton.setVisible(enable);
			duplicateButton.setVisible(enable);
			// Leaving the detail view ends any pending Copy, so the next Enter reads the database
			// again instead of keeping the copied values.
			if(!enable){
				duplicating=false;	
			}
			deleteButton.setVisible(enable);
			cancelButton.setVisible(enable);
		}
	}
	/**
	 * Applies the bundle fonts and texts to every label, tab and button and, in inquiry mode,
	 * locks the editing widgets. The size keys go through Integer.parseInt, so a non-numeric value
	 * throws NumberFormatException. Example: a fontSize of 12 gives a 12-point plain font, an
	 * 18-point bold title and a 14-point bold italic mode label.
	 */
	private void updateDisplay() {
		//update language
		String fontType = displayStrings.getString("font");
		int fontSize = Integer.parseInt(displayStrings.getString("fontSize"));
		String englishFontType = displayStrings.getString("EnglishFont");
		int EnglishFontSize = Integer.parseInt(displayStrings.getString("EnglishFontSize"));
		Font titleFont = new Font(fontType,Font.BOLD,fontSize+6);
		font = new Font(fontType,Font.PLAIN,fontSize);
		englishFont = new Font(englishFontType,Font.PLAIN,EnglishFontSize);
		Font boldFont = new Font(fontType,Font.BOLD|Font.ITALIC,fontSize+2);
		// Reaches only the panel's direct children. The loops below handle the widgets inside each
		// tab pane and inside the format panel, which getComponents here does not return.
		for(Component component:this.getComponents()){
			component.setFont(font);
		}
		for(Component component:generalLayeredPane.getComponents()){
			component.setFont(font);
			if(canOnlyInquiry){
				// Compares exact classes. JFormattedTextField passes the first test and is a
				// JTextField subclass, so the cast holds. Widgets of any other subclass are left
				// as they are.
				if(component.getClass().equals(JTextField.class)||component.getClass().equals(JFormattedTextField.class)){
					((JTextField)component).setEditable(!canOnlyInquiry);
				}else if(component.getClass().equals(JComboBox.class)){
					component.setEnabled(!canOnlyInquiry);
				}
			}
		}
		for(Component component:creditLayeredPane.getComponents()){
			component.setFont(font);
			if(canOnlyInquiry){
				if(component.getClass().equals(JTextField.class)||component.getClass().equals(JFormattedTextField.class)){
					((JTextField)component).setEditable(!canOnlyInquiry);
				}else if(component.getClass().equals(JComboBox.class)){
					component.setEnabled(!canOnlyInquiry);
				}
			}
		}		
		// Unlike the General and Credit loops, the Misc and format loops also disable check boxes.
		// That locks the sex check box in inquiry mode.
		for(Component component:miscLayeredPane.getComponents()){
			component.setFont(font);
			if(canOnlyInquiry){
				if(component.getClass().equals(JTextField.class)||component.getClass().equals(JFormattedTextField.class)){
					((JTextField)component).setEditable(!canOnlyInquiry);
				}else if(component.getClass().equals(JComboBox.class)||component.getClass().equals(JCheckBox.class)){
					component.setEnabled(!canOnlyInquiry);
				}
			}
		}		
		for(Component component:formatPanel.getComponents()){
			component.setFont(font);
			if(canOnlyInquiry){
				if(component.getClass().equals(JTextField.class)||component.getClass().equals(JFormattedTextField.class)){
					((JTextField)component).setEditable(!canOnlyInquiry);
				}else if(component.getClass().equals(JComboBox.class)||component.getClass().equals(JCheckBox.class)){
					component.setEnabled(!canOnlyInquiry);
				}
			}
		}		
		titleLabel.setFont(titleFont);
		modeLabel.setFont(boldFont);
		//TabbedPane
		tabbedPane.setFont(font);
		// Indexes 0 to 2 assume all three tabs exist, which the constructor guarantees by calling
		// this before it removes tab 1.
		tabbedPane.setTitleAt(0,displayStrings.getString("General"));
		tabbedPane.setTitleAt(1,displayStrings.getString("CreditControl"));
		tabbedPane.setTitleAt(2, displayStrings.getString("Misc"));
		//New Title like Customer Master File Inquiry or ....Update
		String title="";
		// The title is the type text followed by the mode text; for example, a read-only customer
		// panel shows the CustomerTitle text followed by the Inquiry text.
		if(ifCustomer.isSelected()){
			title = displayStrings.getString("CustomerTitle");
		}else{
			title = displayStrings.getString("SupplierTitle");
		}
		if(canOnlyInquiry){
			title += displayStrings.getString("Inquiry");
		}else{
			title += displayStrings.getString("Update");
		}
		titleLabel.setText(title);
		// Customer mode labels the staff combo as a sales code and uses AR texts; supplier mode
		// shows purchaser and AP texts. These match the staff type and the subledger category
		// chosen in setComponents.
		if(ifCustomer.isSelected()){
			customerLabel.setText(displayStrings.getString("CustomerID"));
			salesLabel.setText(displayStrings.getString("SalesCode"));
			lastStockingDateLabel.setText(displayStrings.getString("ARLastStockingDate"));
			subledgerCodeLabel.setText(displayStrings.getString("ARSubLedgerCode"));
		}else{
			customerLabel.setText(displayStrings.getString("SupplierID"));
			salesLabel.setText(displayStrings.getString("Purchase"));
			lastStockingDateLabel.setText(displayStrings.getString("APLastStockingDate"));
			subledgerCodeLabel.setText(displayStrings.getString("APSubLedgerCode"));
		}
		statusLabel.setText(displayStrings.getString("Status"));
		nameLabel.setText(displayStrings.getString("Name"));
		nameFLabel.setText(displayStrings.getString("NameinForeign"));
		briefNameLabel.setText(displayStrings.getString("BriefName"));
		parentCompanyLabel.setText(displayStrings.getString("ParentCompany"));
		addressLabel.setText(displayStrings.getString("Address"));
		cityLabel.setText(displayStrings.getString("City"));
		provinceLabel.setText(displayStrings.getString("Province"));
		countryLabel.setText(displayStrings.getString("Country"));
		postalCodeLabel.setText(displayStrings.getString("PostalCode"));
		telLabel.setText(displayStrings.getString("Tel"));
		faxLabel.setText(displayStrings.getString("Fax"));
		webLabel.setText(displayStrings.getString("WebSite"));
		webText.setToolTipText(errorMessages.getString("0-10001"));
		emailLabel.setText(displayStrings.getString("email"));
		emailText.setToolTipText(errorMessages.getString("0-10001"));
		accountCurrencyLabel.setText(displayStrings.getString("AccountCurrency"));
		creditLimitLabel.setText(displayStrings.getString("CreditLimit"));
		orderLimitLabel.setText(displayStrings.getString("OrderLimit"));
		paymentTermLabel.setText(displayStrings.getString("PaymentTerm"));
		lastTransDateLabel.setText(displayStrings.getString("LastTransDate"));
		securityLevelLabel.setText(displayStrings.getString("SecurityLevel"));
		contactPersonLabel.setText(displayStrings.getString("ContactPerson"));
		contactPersonTelLabel.setText(displayStrings.getString("ContactPersonTel"));
		contactPersonEmailLabel.setText(displayStrings.getString("ContactPersonEmail"));
		remarkLabel.setText(displayStrings.getString("Remark"));
		// Rebuilds the format panel border so that its title uses the bundle text and the bold
		// italic font instead of the fixed English title set in initComponents.
		formatPanel.setBorder(BorderFactory.createTitledBorder(
				new LineBorder(new Color(0, 0, 0), 1, true), 
				displayStrings.getString("FormatPanel"), 
				TitledBorder.DEFAULT_JUSTIFICATION, 
				TitledBorder.DEFAULT_POSITION, 
				boldFont));
		// Both format fields share one help tooltip from the bundle. Their lengths and verifiers
		// are set later from the table metadata in setComponents.
		datecodeFormat.setToolTipText(displayStrings.getString("FormatterHelp"));
		packageFormat.setToolTipText(displayStrings.getString("FormatterHelp"));
		datecodeLabel.setText(displayStrings.getString("datecodeFormat"));
		packageLabel.setText(displayStrings.getString("PackageIDFormat"));
		addByLabel.setText(displayStrings.getString("AddBy"));
		addTimeLabel.setText(displayStrings.getString("AddTime"));
		updateByLabel.setText(displayStrings.getString("UpdateBy"));
		updateTimeLabel.setText(displayStrings.getString("UpdateTime"));
		//JButton Label
		enterButton.setText(displayStrings.getString("enterButton"));
		enterButton.setToolTipText(errorMessages.getString("0-10001"));
		nextButton.setText(displayStrings.getString("nextButton"));
		duplicateButton.setText(displayStrings.getString("duplicateButton"));
		saveButton.setText(displayStrings.getString("saveButton"));
		deleteButton.setText(displayStrings.getString("deleteButton"));
		cancelButton.setText(displayStrings.getString("cancelButton"));
	}
	/**
	 * Wires listeners and fills the lookup combos, then sizes and verifies the text fields from
	 * column metadata. One pair of fields/values lists is reused as query conditions: index 0 is
	 * overwritten and the trailing entry removed between lookups. The statement order therefore
	 * decides which conditions each query receives.
	 */
	private void setComponents() {
		customerText.setToolTipText(errorMessages.getString("0-10001"));
		customerText.setText("");
		customerText.addFocusListener(new FocusListener(){
			public void focusGained(FocusEvent arg0) {
			}

			public void focusLost(FocusEvent arg0) {
			}		
		});
		// Enter in the ID field only moves focus to the next component; loading a record needs the
		// Enter button.
		customerText.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e) {
				((JTextField)e.getSource()).transferFocus();
			}
		});
		// Right-click search for an account ID. It does nothing while the field is disabled (a
		// record is open in edit mode). Otherwise it opens a SelectionOptions dialog seeded with
		// the typed text and filtered by the user's company and the current customer flag.
		customerText.addMouseListener(new MouseAdapter(){
			public void mouseReleased(MouseEvent e) {
				JTextField txt=(JTextField)e.getSource();
				if(!txt.isEnabled()){
					return;
				}
				runningMouseOption=true;
				// The modifiers must equal BUTTON3_MASK exactly, so a right click with Shift or
				// Ctrl held does not open the search.
				if(e.getModifiers()==InputEvent.BUTTON3_MASK){
					SelectionOptions selection=null;
					if(selection==null){	
						ArrayList<String> conditionList = new ArrayList<String>();
						ArrayList<Object> conditionValues = new ArrayList<Object>();
						String dbName="Account";
						String[] fieldNamesForShow = {"Status"};
						String[] searchFieldNames = {"AccountID","Name","BriefName"};
						String search=customerText.getText();
						conditionList.add("CompanyCode");
						conditionList.add("IfCustomer");
						conditionValues.add(curUser.getCompanyCode());
						conditionValues.add(ifCustomer.isSelected());
						selection = new SelectionOptions(dbName
								,searchFieldNames
								,fieldNamesForShow
								,search,conditionList
								,conditionValues
								,curUser);
					}
					// The chosen ID is copied into the field only when the dialog reports a
					// selection; cancelling leaves the typed text unchanged.
					if(selection.showDialog(null, displayStrings.getString("AccountSearch"))){
						customerText.setText(selection.getSelection());
					}
				}
				// Cleared after the dialog closes, whether or not a search was shown, so Enter
				// behaves normally again.
				runningMouseOption=false;
			}
		});
		// The check box is hidden, so this is the only place its state is set. setIfCustomer then
		// gives it its text, because setSelected does not fire the action listener.
		ifCustomer.setSelected(ifItIsCustomer);
		setIfCustomer();
		ArrayList<String> fields = new ArrayList<String>();
		ArrayList<Object> values = new ArrayList<Object>();
		//STATUS			 
		fields.add("Category");
		values.add("AcctStatus");
		Vector<String> typeValues = new Vector<String>();
		typeValues = Check.getComboValues("TypeList","Type","",fields,values,false);
		// Adding the first item to an empty combo selects it. getSelectedItem below therefore
		// returns the first code, or null if the query returned nothing.
		for(int i=0;i<typeValues.size();i++){
			statusCombo.addItem(typeValues.elementAt(i));
		}
		// The conditions grow to [Category, Type] = [AcctStatus, selected code] to read that
		// code's description.
		fields.add("Type");
		values.add((String)statusCombo.getSelectedItem());
		statusDescription.setText(Check.getStrFieldFromDB("TypeList",fields,values,"Description"));
		// The listener is attached only after the combo is filled, so filling does not fire it;
		// the description set just above covers the starting state. It builds its own condition
		// lists and leaves the shared ones alone.
		statusCombo.addItemListener(new ItemListener(){
			public void itemStateChanged(ItemEvent arg0) {
				ArrayList<String> fields = new ArrayList<String>();
				ArrayList<Object> values = new ArrayList<Object>();
				fields.add("Category");
				fields.add("Type");
				values.add("AcctStatus");
				values.add((String)statusCombo.getSelectedItem());
				statusDescription.setText(Check.getStrFieldFromDB("TypeList",fields,values,"Description"));
			}
		});
		//Country			 
		values.set(0,"Country");
		// Switch to the Country category. Index 0 was overwritten above, and the trailing Type
		// entry is removed from both lists, leaving [Category] = [Country]. If only one list
		// shrank, names and values would pair up wrongly in the next query.
		fields.remove(fields.size()-1);
		values.remove(values.size()-1);
		Vector<String> countryValues = new Vector<String>();
		countryValues = Check.getComboValues("TypeList","Type","",fields,values,false);
		for(int i=0;i<countryValues.size();i++){
			countryCombo.addItem(countryValues.elementAt(i));
		}
		// Preselects the user's locale country code. A non-editable JComboBox ignores a value that
		// is not in its list, so if the code is missing, the first country stays selected.
		countryCombo.setSelectedItem(curUser.getLocale().getCountry());
		fields.add("Type");
		values.add((String)countryCombo.getSelectedItem());
		countryDescription.setText(Check.getStrFieldFromDB("TypeList",fields,values,"Description"));
		countryCombo.addItemListener(new ItemListener(){
			public void itemStateChanged(ItemEvent arg0) {
				ArrayList<String> fields = new ArrayList<String>();
				ArrayList<Object> values = new ArrayList<Object>();
				fields.add("Category");
				fields.add("Type");
				values.add("Country");
				values.add((String)countryCombo.getSelectedItem());
				countryDescription.setText(Check.getStrFieldFromDB("TypeList",fields,values,"Description"));
			}
		});
		//Account Currency			 
		values.set(0,"Currency");
		// Same pattern again, this time for the Currency category: [Category] = [Currency] for the
		// list, then [Category, Type] for the description.
		fields.remove(fields.size()-1);
		values.remove(values.size()-1);
		Vector<String> accountCurrencyValues = new Vector<String>();
		accountCurrencyValues = Check.getComboValues("TypeList","Type","",fields,values,false);
		for(int i=0;i<accountCurrencyValues.size();i++){
			accountCurrencyCombo.addItem(accountCurrencyValues.elementAt(i));
		}
		fields.add("Type");
		values.add((String)accountCurrencyCombo.getSelectedItem());
		accountCurrencyDescription.setText(Check.getStrFieldFromDB("TypeList",fields,values,"Description"));
		accountCurrencyCombo.addItemListener(new ItemListener(){
			public void itemStateChanged(ItemEvent arg0) {
				ArrayList<String> fields = new ArrayList<String>();
				ArrayList<Object> values = new ArrayList<Object>();
				fields.add("Category");
				fields.add("Type");
				values.add("Currency");
				values.add((String)accountCurrencyCombo.getSelectedItem());
				accountCurrencyDescription.setText(Check.getStrFieldFromDB("TypeList",fields,values,"Description"));
			}
		});
		//Payment Term						 
		values.set(0,"PayTerm");
		// Same pattern for the PayTerm category, which fills the payment term combo and its
		// description label.
		fields.remove(fields.size()-1);
		values.remove(values.size()-1);
		Vector<String> paymentTermValues = new Vector<String>();
		paymentTermValues = Check.getComboValues("TypeList","Type","",fields,values,false);
		for(int i=0;i<paymentTermValues.size();i++){
			paymentTermCombo.addItem(paymentTermValues.elementAt(i));
		}
		fields.add("Type");
		values.add((String)paymentTermCombo.getSelectedItem());
		paymentTermDescription.setText(Check.getStrFieldFromDB("TypeList",fields,values,"Description"));
		paymentTermCombo.addItemListener(new ItemListener(){
			public void itemStateChanged(ItemEvent arg0) {
				ArrayList<String> fields = new ArrayList<String>();
				ArrayList<Object> values = new ArrayList<Object>();
				fields.add("Category");
				fields.add("Type");
				values.add("PayTerm");
				values.add((String)paymentTermCombo.getSelectedItem());
				paymentTermDescription.setText(Check.getStrFieldFromDB("TypeList",fields,values,"Description"));
			}
		});
		//Subledger Code by if Customer						 
		if(ifCustomer.isSelected()){
			// AR and AP subledger codes come from different TypeList categories. The listener
			// below checks the flag again on each change and picks the matching category.
			values.set(0,"ARSubledge");
		}else{
			values.set(0,"APSubledge");
		}
		fields.remove(fields.size()-1);
		values.remove(values.size()-1);
		Vector<String> subledgerCodeValues = new Vector<String>();
		subledgerCodeValues = Check.getComboValues("TypeList","Type","",fields,values,false);
		for(int i=0;i<subledgerCodeValues.size();i++){
			subledgerCodeCombo.addItem(subledgerCodeValues.elementAt(i));
		}
		fields.add("Type");
		values.add((String)subledgerCodeCombo.getSelectedItem());
		subledgerCodeDescription.setText(Check.getStrFieldFromDB("TypeList",fields,values,"Description"));
		subledgerCodeCombo.addItemListener(new ItemListener(){
			public void itemStateChanged(ItemEvent arg0) {
				ArrayList<String> fields = new ArrayList<String>();
				ArrayList<Object> values = new ArrayList<Object>();
				fields.add("Category");
				fields.add("Type");
				if(ifCustomer.isSelected()){
					values.add("ARSubledge");
				}else{
					values.add("APSubledge");
				}
				values.add((String)subledgerCodeCombo.getSelectedItem());
				subledgerCodeDescription.setText(Check.getStrFieldFromDB("TypeList",fields,values,"Description"));
			}
		});
		//Security Level			 	
		values.set(0,"SecuLevel");
		// Same pattern for the SecuLevel category; these codes are compared as strings against the
		// user's level in inquiry mode.
		fields.remove(fields.size()-1);
		values.remove(values.size()-1);
		Vector<String> securityLevelValues = new Vector<String>();
		securityLevelValues = Check.getComboValues("TypeList","Type","",fields,values,false);
		for(int i=0;i<securityLevelValues.size();i++){
			securityLevelCombo.addItem(securityLevelValues.elementAt(i));
		}
		fields.add("Type");
		values.add((String)securityLevelCombo.getSelectedItem());
		securityLevelDescription.setText(Check.getStrFieldFromDB("TypeList",fields,values,"Description"));
		securityLevelCombo.addItemListener(new ItemListener(){
			public void itemStateChanged(ItemEvent arg0) {
				ArrayList<String> fields = new ArrayList<String>();
				ArrayList<Object> values = new ArrayList<Object>();
				fields.add("Category");
				fields.add("Type");
				values.add("SecuLevel");
				values.add((String)securityLevelCombo.getSelectedItem());
				securityLevelDescription.setText(Check.getStrFieldFromDB("TypeList",fields,values,"Description"));
			}
		});
		//get myCompanyCurrency			 	
		fields.set(0,"Code");
		// The lists are reused for the company's base currency: [Code] = [company code] against
		// the Company table. The result fills myCompanyCurrency, which getData copies into the
		// currency combo for a new account.
		values.set(0,curUser.getCompanyCode());
		fields.remove(fields.size()-1);
		values.remove(values.size()-1);
		myCompanyCurrency.setText(Check.getStrFieldFromDB("Company",fields,values,"BaseCurrency"));		
		//Sales for customer or Purchaser for Supplier			 	
		Vector<String> salesValues = new Vector<String>();
		// Customers: the staff type comes from the Prefix column of this company's Inv_Need_Sales
		// row in BooleanSettings. The conditions then become [Type, Active] = [that type, true].
		if(ifCustomer.isSelected()){
			fields.set(0,"CompanyCode");
			values.set(0,curUser.getCompanyCode());
			fields.add("Type");
			values.add("Inv_Need_Sales");
			staffType=Check.getStrFieldFromDB("BooleanSettings",fields,values,"Prefix");
			fields.set(0,"Type");
			values.set(0,staffType);
			fields.set(1,"Active");
			values.set(1,true);
			// A missing setting leaves staffType null. The warning is shown, but loading
			// continues, so the staff query and the name listener run with a null type.
			if (staffType==null){
				JOptionPane.showMessageDialog(this,"The valid values settings may have problem for the company "+
						curUser.getCompanyCode()+". \nPlease check Settings->System Options-> System Settings" +
						"(it might be the setting problem at installation)."); 
			}
		}else{
			// Suppliers always list active staff of type PC. Here Active is added as a second
			// entry, because the lists hold only one entry at this point.
			staffType="PC";
			fields.set(0,"Type");
			values.set(0,staffType);
			fields.add("Active");
			values.add(true);
		}				 
		// Lists StaffNumber values of the Staff table under whichever two conditions the branch
		// above left in the lists.
		salesValues = Check.getComboValues("Staff","StaffNumber","",fields,values,false);
		for(int i=0;i<salesValues.size();i++){
			salesCombo.addItem(salesValues.elementAt(i));
		}
		// The conditions are rewritten to [StaffNumber, Type] = [first listed number, staffType]
		// to show that person's name.
		fields.set(0,"StaffNumber");
		fields.set(1,"Type");
		values.set(0,(String)salesCombo.getSelectedItem());
		values.set(1,staffType);
		salesName.setText(Check.getStrFieldFromDB("Staff",fields,values,"Name"));
		salesCombo.addItemListener(new ItemListener(){
			public void itemStateChanged(ItemEvent arg0) {
				ArrayList<String> fields = new ArrayList<String>();
				ArrayList<Object> values = new ArrayList<Object>();
				fields.add("StaffNumber");
				fields.add("Type");
				values.add((String)salesCombo.getSelectedItem());
				values.add(staffType);
				salesName.setText(Check.getStrFieldFromDB("Staff",fields,values,"Name"));
			}
		});
		//ParentCompany
		VerifierOfAccount vAccount=new VerifierOfAccount(curUser.getCompanyCode(),ifCustomer.isSelected(),true,curUser);
		// Built for the user's company and the current customer flag, and attached before any
		// focus or mouse handling on this field.
		parentCompanyText.setInputVerifier(vAccount);//with nullable
		parentCompanyText.setToolTipText(errorMessages.getString("0-10001"));
		parentCompanyText.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e) {
				((JTextField)e.getSource()).transferFocus();
			}
		});
		// Same search as the ID field, but limited to accounts with status A. Unlike the ID field,
		// it also opens while a record is open and does not set runningMouseOption.
		parentCompanyText.addMouseListener(new MouseAdapter(){
			public void mouseReleased(MouseEvent e){
				if(e.getModifiers()==InputEvent.BUTTON3_MASK){
					SelectionOptions selection=null;
					if(selection==null){	
						ArrayList<String> conditionList = new ArrayList<String>();
						ArrayList<Object> conditionValues = new ArrayList<Object>();
						String dbName="Account";
						String[] fieldNamesForShow = {"Status"};
						String[] searchFieldNames = {"AccountID","Name","BriefName"};
						String search=parentCompanyText.getText();
						conditionList.add("CompanyCode");
						conditionList.add("IfCustomer");
						conditionList.add("Status");
						conditionValues.add(curUser.getCompanyCode());
						conditionValues.add(ifCustomer.isSelected());
						conditionValues.add("A");
						selection = new SelectionOptions(dbName
								,searchFieldNames
								,fieldNamesForShow
								,search,conditionList
								,conditionValues
								,curUser);
					}
					if(selection.showDialog(null, displayStrings.getString("AccountSearch"))){
						parentCompanyText.setText(selection.getSelection());
					}
				}
			}
		});
		parentCompanyText.addFocusListener(new FocusListener(){
			public void focusGained(FocusEvent arg0) {
			}
			// When focus leaves, the code is uppercased and written back. Then the name of an
			// active account with that ID, company and type is shown beside it. A blank field
			// skips the lookup and leaves the previous name label as it was.
			public void focusLost(FocusEvent arg0) {
				JTextField tf=(JTextField)arg0.getSource();
				if(!tf.getText().equals("")){
					String cCode=tf.getText().toUpperCase();
					tf.setText(cCode);
					ArrayList<String> fields = new ArrayList<String>();
					ArrayList<Object> values = new ArrayList<Object>();
					fields.add("CompanyCode");
					fields.add("AccountID");
					fields.add("IfCustomer");
					fields.add("Status");
					values.add(curUser.getCompanyCode());
					values.add(cCode);
					values.add(ifCustomer.isSelected());
					values.add("A");
					String cName = Check.getStrFieldFromDB("Account",fields,values,"Name");
					parentCompanyName.setText(cName);
				}
			}
		});
		// One verifier serves both limits, with a range of 0 to Integer.MAX_VALUE. getData presets
		// a new account's order limit to that maximum and its credit limit to 0.
		VerifierOfaNumber vLimit=new VerifierOfaNumber(0,Integer.MAX_VALUE,curUser);
		orderLimitText.setInputVerifier(vLimit);
		creditLimitText.setInputVerifier(vLimit);
		
		//database connection
		try {
			// Every row of the table is read, but only the column metadata of the cached row set
			// is used, to size and verify the text fields.
			Connection conn = new DBConnection().getConnection(false);
			Statement stat = conn.createStatement();
			String sql = "SELECT * FROM "+dbName;
			ResultSet rs = stat.executeQuery(sql);
			CachedRowSet crs = new CachedRowSetImpl();
			crs.setTableName(dbName);
			crs.populate(rs);
			ResultSetMetaData rsmdDB = crs.getMetaData();
			VerifierOfTextFieldLength vTextNotBlank = new VerifierOfTextFieldLength(false,curUser);
			VerifierOfTextFieldLength vText = new VerifierOfTextFieldLength(true,curUser);//with nullable
			EnterForNextFocus enterNextFocus=new EnterForNextFocus();
			// JDBC column indexes start at 1, so the loop runs from 1 to getColumnCount inclusive.
			for(int i=1;i<=rsmdDB.getColumnCount();i++){//number of fields
				rsmdDB.getColumnClassName(i);
				// Field width is precision minus scale; for example, a 40-character text column
				// reports precision 40 and scale 0, giving 40 columns. For customerText this width
				// also becomes the maximum ID length that Enter and Save enforce.
				int cw = rsmdDB.getPrecision(i)-rsmdDB.getScale(i);//get text box length
				// Column names are compared ignoring case, and only columns with a matching field
				// here are used; any other column is skipped.
				if (rsmdDB.getColumnName(i).equalsIgnoreCase("AccountID")){
					customerText.setColumns(cw);
				}else if (rsmdDB.getColumnName(i).equalsIgnoreCase("Name")){
					nameText.setColumns(cw);
					nameText.setName("Name");
					// Name is the only field given vTextNotBlank, created with false; every other
					// field below takes vText, created with true. setAction installs the shared
					// EnterForNextFocus action, which a JTextField fires when Enter is pressed.
					nameText.setInputVerifier(vTextNotBlank);
					nameText.setAction(enterNextFocus);
				}else if (rsmdDB.getColumnName(i).equalsIgnoreCase("NameInForeign")){
					nameFText.setColumns(cw);
					nameFText.setName("NameInForeign");
					nameFText.setInputVerifier(vText);
					nameFText.setAction(enterNextFocus);
				}else if (rsmdDB.getColumnName(i).equalsIgnoreCase("BriefName")){
					briefNameText.setColumns(cw);
					briefNameText.setName("BriefName");
					briefNameText.setInputVerifier(vText);
					briefNameText.setAction(enterNextFocus);
				}else if (rsmdDB.getColumnName(i).equalsIgnoreCase("Address")){
					addressText.setColumns(cw);
					addressText.setName("Address");
					addressText.setInputVerifier(vText);
					addressText.setAction(enterNextFocus);
				}else if (rsmdDB.getColumnName(i).equalsIgnoreCase("City")){
					cityText.setColumns(cw);
					cityText.setName("City");
					cityText.setInputVerifier(vText);
					cityText.setAction(enterNextFocus);
				}else if (rsmdDB.getColumnName(i).equalsIgnoreCase("Province")){
					provinceText.setColumns(cw);
					provinceText.setName("Province");
					provinceText.setInputVerifier(vText);
					provinceText.setAction(enterNextFocus);
				}else if (rsmdDB.getColumnName(i).equalsIgnoreCase("PostalCode")){
					postalCodeText.setColumns(cw);
					postalCodeText.setName("PostalCode");
					postalCodeText.setInputVerifier(vText);
					postalCodeText.setAction(enterNextFocus);
				}else if (rsmdDB.getColumnName(i).equalsIgnoreCase("Tel")){
					telText.setColumns(cw);
					telText.setName("Tel");
					telText.setInputVerifier(vText);
					telText.setAction(enterNextFocus);
				}else if (rsmdDB.getColumnName(i).equalsIgnoreCase("Fax")){
					faxText.setColumns(cw);
					faxText.setName("Fax");
					faxText.setInputVerifier(vText);
					faxText.setAction(enterNextFocus);
				}else if (rsmdDB.getColumnName(i).equalsIgnoreCase("WebSite")){
					webText.setColumns(cw);
					webText.setName("WebSite");
					webText.setInputVerifier(vText);
					webText.setAction(enterNextFocus);
				}else if (rsmdDB.getColumnName(i).equalsIgnoreCase("email")){
					emailText.setColumns(cw);
					emailText.setName("email");
					emailText.setInputVerifier(vText);
					emailText.setAction(enterNextFocus);
				}else if (rsmdDB.getColumnName(i).equalsIgnoreCase("ContactPerson")){
					contactPersonText.setColumns(cw);
					contactPersonText.setName("ContactPerson");
					contactPersonText.setInputVerifier(vText);
					contactPersonText.setAction(enterNextFocus);
				}else if (rsmdDB.getColumnName(i).equalsIgnoreCase("ContactPersonTel")){
					contactPersonTelText.setColumns(cw);
					contactPersonTelText.setName("ContactPersonTel");
					contactPersonTelText.setInputVerifier(vText);
					contactPersonTelText.setAction(enterNextFocus);
				}else if (rsmdDB.getColumnName(i).equalsIgnoreCase("ContactPersonEmail")){
					contactPersonEmailText.setColumns(cw);
					contactPersonEmailText.setName("ContactPersonEmail");
					contactPersonEmailText.setInputVerifier(vText);
					contactPersonEmailText.setAction(enterNextFocus);
				}else if (rsmdDB.getColumnName(i).equalsIgnoreCase("Remark")){
					remarkText.setColumns(cw);
					remarkText.setName("Remark");
					remarkText.setInputVerifier(vText);
					remarkText.setAction(enterNextFocus);
				}else if (rsmdDB.getColumnName(i).equalsIgnoreCase("datecodeFormat")){
					datecodeFormat.setColumns(cw);
					datecodeFormat.setName("datecodeFormat");
					datecodeFormat.setInputVerifier(vText);
					datecodeFormat.setAction(enterNextFocus);
				}else if (rsmdDB.getColumnName(i).equalsIgnoreCase("PackageIDFormat")){
					packageFormat.setColumns(cw);
					packageFormat.setName("PackageIDFormat");
					packageFormat.setInputVerifier(vText);
					packageFormat.setAction(enterNextFocus);
				}
			}
			// These popup listeners are added on top of the hover listeners from initComponents,
			// so both the web and email fields carry two mouse listeners.
			webText.addMouseListener(new MouseAdapter(){
				public void mouseReleased(MouseEvent e){
					webTextMouseListener(e,listModel);
				}
			});
			emailText.addMouseListener(new MouseAdapter(){
				public void mouseReleased(MouseEvent e){
					emailTextMouseListener(e,listModel);
				}
			});
			//Close connection
			crs.close();
			// The resources are closed in reverse order of opening. An exception earlier in the
			// try skips every close, and only its stack trace is printed.
			rs.close();
			stat.close();
			conn.close();
		} catch (SQLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	//	get data
	private void getData() {
		// Fills the detail widgets from the row matching company, ID and type; if there is none,
		// clears them and switches to Add mode with defaults. Enter calls this only when no Copy
		// is pending, after it has uppercased the ID.
		try {
			Connection conn = new DBConnection().getConnection(false);
			try {
				String sql = "SELECT * FROM "+dbName+" WHERE CompanyCode=? AND AccountID=? AND IfCustomer=?";
				PreparedStatement stat = conn.prepareStatement(sql);
				stat.setObject(1, curUser.getCompanyCode());
				// The field already holds the uppercased ID that Enter wrote back, so the query
				// matches stored IDs in that form.
				stat.setString(2, customerText.getText());
				stat.setBoolean(3, ifCustomer.isSelected());
				ResultSet rs = stat.executeQuery();
				// No row means a new account. The mode label turns red and reads Add, and Delete
				// and Copy are disabled because there is no stored record to act on.
				if(rs == null || !rs.next()){
					//no data on db, activate new mode
					modeLabel.setForeground(Color.red);
					modeLabel.setText(displayStrings.getString("Add"));
					deleteButton.setEnabled(false);
					duplicateButton.setEnabled(false);
					// A new account starts with the sex box checked, which setSex shows as Male,
					// and with the company's base currency read in setComponents.
					sexCheckBox.setSelected(true);
					setSex();
					accountCurrencyCombo.setSelectedItem(myCompanyCurrency.getText());
					// instanceof also matches JFormattedTextField, so these loops clear formatted
					// fields as well as plain ones.
					for(Component component:generalLayeredPane.getComponents()){
						if(component instanceof JTextField){
							((JTextField)component).setText("");
						}
					}
					for(Component component:creditLayeredPane.getComponents()){
						if(component instanceof JTextField){
							((JTextField)component).setText("");
						}
						if(component instanceof JFormattedTextField){
							((JFormattedTextField)component).setText("");
						}
					}
					// Set after the clearing loops, which would otherwise blank them again: the
					// order limit becomes Integer.MAX_VALUE and the credit limit 0.
					orderLimitText.setValue(Integer.MAX_VALUE);
					creditLimitText.setValue(0);
					// The format fields sit inside formatPanel, not directly in the Misc pane, so
					// the loop below would not reach them.
					datecodeFormat.setText("");
					packageFormat.setText("");
					for(Component component:miscLayeredPane.getComponents()){
						if(component instanceof JTextField){
							((JTextField)component).setText("");
						}
						if(component instanceof JFormattedTextField){
							((JFormattedTextField)component).setText("");
						}
					}
				}else{
					//Database exists, updatable
					if(!canOnlyInquiry){
						// In inquiry mode this block is skipped, so the label keeps the Inquiry
						// text and only its colour is reset below.
						modeLabel.setText(displayStrings.getString("Modify"));
						deleteButton.setEnabled(true);
						duplicateButton.setEnabled(true);
					}
					modeLabel.setForeground(SystemColor.textText);
					//Status
					statusCombo.setSelectedItem(rs.getString("Status"));
					// A combo set from a stored code keeps its previous selection when that
					// non-null code is not in the list loaded from TypeList or Staff.
					nameText.setText(rs.getString("Name"));
					nameFText.setText(rs.getString("NameinForeign"));
					briefNameText.setText(rs.getString("BriefName"));
					parentCompanyText.setText(rs.getString("ParentCompany"));
					//Address
					addressText.setText(rs.getString("Address"));
					cityText.setText(rs.getString("City"));
					provinceText.setText(rs.getString("Province"));
					countryCombo.setSelectedItem(rs.getString("Country"));
					postalCodeText.setText(rs.getString("PostalCode"));
					//End of Address
					//Contact
					telText.setText(rs.getString("Tel"));
					faxText.setText(rs.getString("Fax"));
					webText.setText(rs.getString("WebSite"));
					emailText.setText(rs.getString("email"));
					//End of Contact
					accountCurrencyCombo.setSelectedItem(rs.getString("AccountCurrency"));
					salesCombo.setSelectedItem(rs.getString("SalesCode"));
					paymentTermCombo.setSelectedItem(rs.getString("PaymentTerm"));
					subledgerCodeCombo.setSelectedItem(rs.getString("SubLedgerCode"));
					//Credit Control
					creditLimitText.setValue(rs.getInt("CreditLimit"));
					// getInt returns 0 for a NULL limit, so a missing value shows as 0.
					orderLimitText.setValue(rs.getInt("OrderLimit"));
					// Dates later than the 2998 marker mean "no date" and are shown blank. Earlier
					// dates are shown through the field's medium date format in the user's locale.
					if(defaultDate.getTime().before(rs.getDate("lastTransDate"))){
						lastTransDateText.setValue(null);						
					}else{
						lastTransDateText.setValue(rs.getDate("lastTransDate"));
					}
					//End of Credit Control
					//Misc
					securityLevelCombo.setSelectedItem(rs.getString("SecurityLevel"));
					contactPersonText.setText(rs.getString("ContactPerson"));
					// setSelected does not fire the action listener, so setSex is called directly
					// to relabel the box from the stored flag.
					sexCheckBox.setSelected(rs.getBoolean("Sex"));
					setSex();
					//Contact
					contactPersonTelText.setText(rs.getString("ContactPersonTel"));
					contactPersonEmailText.setText(rs.getString("ContactPersonEmail"));
					//End of Contact
					remarkText.setText(rs.getString("Remark"));
					datecodeFormat.setText(rs.getString("datecodeFormat"));
					packageFormat.setText(rs.getString("PackageIDFormat"));
					if(defaultDate.getTime().before(rs.getDate("lastStockingDate"))){
						lastStockingDateText.setValue(null);						
					}else{
						lastStockingDateText.setValue(rs.getDate("lastStockingDate"));
					}
					//Time Stamp
					addByText.setText(rs.getString("AddBy")); 
					// AddTime is shown as stored. UpdateTime below is blanked when it is past the
					// marker, as the two dates above are.
					addTimeText.setValue(rs.getTimestamp("AddTime"));
					updateByText.setText(rs.getString("UpdateBy"));
					if(defaultDate.getTime().before(rs.getDate("UpdateTime"))){
						updateTimeText.setValue(null);						
					}else{
						updateTimeText.setValue(rs.getTimestamp("UpdateTime"));
					}
					//End of Time Stamp
				}
				//close db
				try {
					// Closing happens only on the normal path; an exception in the query skips it,
					// and only its stack trace is printed.
					rs.close();
					stat.close();
					conn.close();
				} catch (SQLException e) {
					e.printStackTrace();
				}
			} catch (SQLException e) {
				e.printStackTrace();
			}
		} catch (SQLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	/**
	 * A checked box reads Male and an unchecked one Female. getData calls this after each
	 * programmatic change, because only user clicks reach sexCheckBoxActionPerformed.
	 */
	private void setSex() {
		if (sexCheckBox.isSelected()){
			sexCheckBox.setText(displayStrings.getString("Male"));
		}else{
			sexCheckBox.setText(displayStrings.getString("Female"));
		}
	}
	/**
	 * Uses fixed English words rather than bundle texts; the constructor hides the box, so the
	 * text is not shown.
	 */
	private void setIfCustomer(){
		if(ifCustomer.isSelected()){
			ifCustomer.setText("Customer");
		}	else{
			ifCustomer.setText("Supplier");
		}
	}
	/**
	 * Builds a new popup on every mouse release and shows it only for a right-button release, with
	 * no modifier keys, that the platform reports as a popup trigger. Open passes the trimmed
	 * address to Check.openURL. Exit has no listener, so choosing it just closes the menu.
	 */
	private void webTextMouseListener(MouseEvent e, DefaultListModel lm){
		JPopupMenu popup = new JPopupMenu();
		JMenuItem openItem = new JMenuItem(errorMessages.getString("OpenIE"));
		openItem.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent event) {
				String address=webText.getText().trim();
				// An empty address does nothing in inquiry mode; otherwise a message naming the
				// Web Site label appears and no browser is opened.
				if (address.equals("")) {
					if (canOnlyInquiry) {
						return;
					}
					String message = MessageFormat.format(errorMessages.getString("0-10004a"),webLabel.getText());
					JOptionPane.showMessageDialog(null, message);
				} else {
					Check.openURL(webText.getText().trim());
				}
			}
		});
		JMenuItem exitItem = new JMenuItem(errorMessages.getString("Exit"));
		popup.add(openItem);popup.addSeparator();popup.add(exitItem);
		if (e.getModifiers()==InputEvent.BUTTON3_MASK && e.isPopupTrigger()){//right button released and popup triggered
			JTextField jtext = (JTextField) e.getSource();
			popup.show(jtext,e.getX(),e.getY());
		}
	}
	/**
	 * Same popup rules as the web field. Its item, labelled with the same OpenIE text, opens a
	 * mailto: link built from the trimmed address, but only when Check accepts the address; an
	 * invalid address does nothing here.
	 */
	private void emailTextMouseListener(MouseEvent e, DefaultListModel lm){
		JPopupMenu popup = new JPopupMenu();
		JMenuItem helpItem = new JMenuItem(errorMessages.getString("OpenIE"));
		helpItem.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent event) {
				Check check = new Check(curUser);
				String strAddress=emailText.getText().trim();
				// The Check instance is built for the current user and used only for this validity
				// test.
				if (!check.isValidOfEmailAddress(strAddress)) return;
				strAddress = "mailto:" + strAddress;
				Check.openURL(strAddress);
			}
		});
		JMenuItem exitItem = new JMenuItem(errorMessages.getString("Exit"));
		popup.add(helpItem);popup.addSeparator();popup.add(exitItem);
		if (e.getModifiers()==InputEvent.BUTTON3_MASK && e.isPopupTrigger()){//right button released and popup triggered
			JTextField jtext = (JTextField) e.getSource();
			popup.show(jtext,e.getX(),e.getY());
		}
	}
	/** This method is called from within the constructor to
	 * initialize the form.
	 */
	@SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">                          
    private void initComponents() {
        // Creates every widget with placeholder texts, which updateDisplay, setComponents and
        // getData later replace. The tab panes use absolute setBounds positions, because
        // JLayeredPane has no layout manager; the outer panel and formatPanel use GroupLayout.
        titleLabel = new JLabel();
        ifCustomer = new JCheckBox();
        modeLabel = new JLabel();
        customerLabel = new JLabel();
        customerText = new JTextField();
        customerName = new JLabel();
        nextButton = new JButton();
        saveButton = new JButton();
        deleteButton = new JButton();
        cancelButton = new JButton();
        tabbedPane = new JTabbedPane();
        generalLayeredPane = new JLayeredPane();
        nameText = new JTextField();
        nameLabel = new JLabel();
        addressLabel = new JLabel();
        nameFLabel = new JLabel();
        addressText = new JTextField();
        telLabel = new JLabel();
        faxLabel = new JLabel();
        nameFText = new JTextField();
        emailLabel = new JLabel();
        webLabel = new JLabel();
        telText = new JTextField();
        faxText = new JTextField();
        webText = new JTextField();
        emailText = new JTextField();
        briefNameLabel = new JLabel();
        statusCombo = new JComboBox<>();
        briefNameText = new JTextField();
        provinceLabel = new JLabel();
        provinceText = new JTextField();
        countryLabel = new JLabel();
        postalCodeLabel = new JLabel();
        postalCodeText = new JTextField();
        cityLabel = new JLabel();
        cityText = new JTextField();
        statusLabel = new JLabel();
        parentCompanyLabel = new JLabel();
        parentCompanyText = new JTextField();
        statusDescription = new JLabel();
        parentCompanyName = new JLabel();
        countryCombo = new JComboBox<>();
        countryDescription = new JLabel();
        salesLabel = new JLabel();
        salesCombo = new JComboBox<>();
        salesName = new JLabel();
        creditLayeredPane = new JLayeredPane();
        accountCurrencyCombo = new JComboBox<>();
        accountCurrencyDescription = new JLabel();
        paymentTermCombo = new JComboBox<>();
        accountCurrencyLabel = new JLabel();
        paymentTermLabel = new JLabel();
        subledgerCodeDescription = new JLabel();
        subledgerCodeLabel = new JLabel();
        creditLimitLabel = new JLabel();
        subledgerCodeCombo = new JComboBox<>();
        orderLimitLabel = new JLabel();
        myCompanyCurrency = new JLabel();
        // Integer-format fields display values with grouping separators; saveData parses the text
        // back with a number format to get plain ints.
        creditLimitText = new JFormattedTextField(NumberFormat.getIntegerInstance());
        orderLimitText = new JFormattedTextField(NumberFormat.getIntegerInstance());
        paymentTermDescription = new JLabel();
        lastTransDateLabel = new JLabel();
        // Date fields use the medium style of the user's locale, which is why curUser must be set
        // before this method runs.
        lastTransDateText = new JFormattedTextField(DateFormat.getDateInstance(DateFormat.MEDIUM,curUser.getLocale()));
        miscLayeredPane = new JLayeredPane();
        contactPersonText = new JTextField();
        remarkLabel = new JLabel();
        contactPersonTelLabel = new JLabel();
        remarkText = new JFormattedTextField();
        contactPersonLabel = new JLabel();
        contactPersonTelText = new JTextField();
        contactPersonEmailLabel = new JLabel();
        contactPersonEmailText = new JTextField();
        formatPanel = new JPanel();
        datecodeLabel = new JLabel();
        datecodeFormat = new JTextField();
        packageLabel = new JLabel();
        packageFormat = new JTextField();
        lastStockingDateLabel = new JLabel();
        lastStockingDateText = new JFormattedTextField(DateFormat.getDateInstance(DateFormat.MEDIUM,curUser.getLocale()));
        addTimeLabel = new JLabel();
        addByText = new JTextField();
        addTimeText = new JFormattedTextField(DateFormat.getDateTimeInstance(DateFormat.MEDIUM,DateFormat.SHORT,curUser.getLocale()));
        addByLabel = new JLabel();
        updateByLabel = new JLabel();
        updateByText = new JTextField();
        updateTimeLabel = new JLabel();
        securityLevelCombo = new JComboBox<>();
        securityLevelLabel = new JLabel();
        updateTimeText = new JFormattedTextField(DateFormat.getDateTimeInstance(DateFormat.MEDIUM,DateFormat.SHORT,curUser.getLocale()));
        securityLevelDescription = new JLabel();
        sexCheckBox = new JCheckBox();
        enterButton = new JButton();
        duplicateButton = new JButton();

        // A fixed font for a start; updateDisplay replaces it with the bundle's title font.
        titleLabel.setFont(new Font("微软雅黑", 1, 16)); // NOI18N
        titleLabel.setText("Account Master File Maintenance");
        titleLabel.setFocusable(false);

        ifCustomer.setText("Customer");
        // Only relabels the box. It does not reload the combos, which setComponents filled for the
        // type selected at construction.
        ifCustomer.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                ifCustomerActionPerformed(evt);
            }
        });

        modeLabel.setFont(new Font("微软雅黑", 1, 14)); // NOI18N
        modeLabel.setHorizontalAlignment(SwingConstants.CENTER);
        modeLabel.setText("Inquiry");

        customerLabel.setText("AccountID");

        // A width of 6 as a starting value; setComponents resets it from the AccountID column
        // precision when that column is found.
        customerText.setColumns(6);
        customerText.setText("123456");

        customerName.setText(" ");

        nextButton.setText("Next");
        nextButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                nextButtonActionPerformed(evt);
            }
        });

        saveButton.setText("Save");
        saveButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                saveButtonActionPerformed(evt);
            }
        });

        deleteButton.setText("Delete");
        deleteButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                deleteButtonActionPerformed(evt);
            }
        });

        cancelButton.setText("Cancel");
        cancelButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                cancelButtonActionPerformed(evt);
            }
        });

        tabbedPane.setName(""); // NOI18N

        generalLayeredPane.setBackground(new Color(204, 204, 255));
        generalLayeredPane.setBorder(BorderFactory.createEtchedBorder());

        nameText.setText("Name");
        nameText.setBounds(110, 50, 450, 23);
        generalLayeredPane.add(nameText, JLayeredPane.DEFAULT_LAYER);

        nameLabel.setText("Name :");
        nameLabel.setBounds(10, 50, 50, 17);
        generalLayeredPane.add(nameLabel, JLayeredPane.DEFAULT_LAYER);

        addressLabel.setText("Address :");
        addressLabel.setBounds(10, 160, 60, 17);
        generalLayeredPane.add(addressLabel, JLayeredPane.DEFAULT_LAYER);

        nameFLabel.setText("Foreign Name:");
        nameFLabel.setBounds(10, 80, 100, 17);
        generalLayeredPane.add(nameFLabel, JLayeredPane.DEFAULT_LAYER);

        addressText.setText("Address");
        addressText.setBounds(90, 160, 560, 23);
        generalLayeredPane.add(addressText, JLayeredPane.DEFAULT_LAYER);

        telLabel.setText("Telephone : ");
        telLabel.setBounds(10, 250, 80, 20);
        generalLayeredPane.add(telLabel, JLayeredPane.DEFAULT_LAYER);

        faxLabel.setText("Fax :");
        faxLabel.setBounds(340, 250, 40, 20);
        generalLayeredPane.add(faxLabel, JLayeredPane.DEFAULT_LAYER);

        nameFText.setText("Name");
        nameFText.setBounds(110, 80, 450, 23);
        generalLayeredPane.add(nameFText, JLayeredPane.DEFAULT_LAYER);

        emailLabel.setText("email :");
        emailLabel.setBounds(370, 290, 60, 20);
        generalLayeredPane.add(emailLabel, JLayeredPane.DEFAULT_LAYER);

        webLabel.setText("Web Site :");
        webLabel.setBounds(10, 290, 70, 20);
        generalLayeredPane.add(webLabel, JLayeredPane.DEFAULT_LAYER);

        telText.setText("tel");
        telText.setBounds(90, 250, 130, 23);
        generalLayeredPane.add(telText, JLayeredPane.DEFAULT_LAYER);

        faxText.setText("fax");
        faxText.setBounds(450, 250, 140, 23);
        generalLayeredPane.add(faxText, JLayeredPane.DEFAULT_LAYER);

        webText.setText("web");
        webText.addMouseListener(new MouseAdapter() {
            public void mouseExited(MouseEvent evt) {
                webTextMouseExited(evt);
            }
        });
        webText.addMouseMotionListener(new MouseMotionAdapter() {
            public void mouseMoved(MouseEvent evt) {
                webTextMouseMoved(evt);
            }
        });
        webText.setBounds(90, 290, 260, 23);
        generalLayeredPane.add(webText, JLayeredPane.DEFAULT_LAYER);

        emailText.setText("email");
        emailText.addMouseListener(new MouseAdapter() {
            public void mouseExited(MouseEvent evt) {
                emailTextMouseExited(evt);
            }
        });
        emailText.addMouseMotionListener(new MouseMotionAdapter() {
            public void mouseMoved(MouseEvent evt) {
                emailTextMouseMoved(evt);
            }
        });
        emailText.setBounds(450, 290, 230, 23);
        generalLayeredPane.add(emailText, JLayeredPane.DEFAULT_LAYER);

        briefNameLabel.setText("Brief Name :");
        briefNameLabel.setBounds(10, 120, 80, 20);
        generalLayeredPane.add(briefNameLabel, JLayeredPane.DEFAULT_LAYER);

        statusCombo.setBounds(90, 20, 50, 23);
        generalLayeredPane.add(statusCombo, JLayeredPane.DEFAULT_LAYER);

        briefNameText.setText("brief name");
        briefNameText.setBounds(90, 120, 160, 23);
        generalLayeredPane.add(briefNameText, JLayeredPane.DEFAULT_LAYER);

        provinceLabel.setText("Province/State :");
        provinceLabel.setBounds(340, 190, 100, 20);
        generalLayeredPane.add(provinceLabel, JLayeredPane.DEFAULT_LAYER);

        provinceText.setText("Kowloon");
        provinceText.setBounds(450, 190, 80, 23);
        generalLayeredPane.add(provinceText, JLayeredPane.DEFAULT_LAYER);

        countryLabel.setText("Country :");
        countryLabel.setBounds(10, 220, 80, 20);
        generalLayeredPane.add(countryLabel, JLayeredPane.DEFAULT_LAYER);

        postalCodeLabel.setText("Postal code :");
        postalCodeLabel.setBounds(340, 220, 90, 20);
        generalLayeredPane.add(postalCodeLabel, JLayeredPane.DEFAULT_LAYER);

        postalCodeText.setText("123456");
        postalCodeText.setBounds(450, 220, 90, 23);
        generalLayeredPane.add(postalCodeText, JLayeredPane.DEFAULT_LAYER);

        cityLabel.setText("City :");
        cityLabel.setBounds(10, 190, 60, 20);
        generalLayeredPane.add(cityLabel, JLayeredPane.DEFAULT_LAYER);

        cityText.setText("Kwun Tong");
        cityText.setBounds(90, 190, 90, 23);
        generalLayeredPane.add(cityText, JLayeredPane.DEFAULT_LAYER);

        statusLabel.setText("Status :");
        statusLabel.setBounds(10, 20, 60, 17);
        generalLayeredPane.add(statusLabel, JLayeredPane.DEFAULT_LAYER);

        parentCompanyLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        parentCompanyLabel.setText("Parent Company :");
        parentCompanyLabel.setBounds(270, 120, 110, 20);
        generalLayeredPane.add(parentCompanyLabel, JLayeredPane.DEFAULT_LAYER);

        parentCompanyText.setText("1234");
        parentCompanyText.setBounds(390, 120, 60, 23);
        generalLayeredPane.add(parentCompanyText, JLayeredPane.DEFAULT_LAYER);

        statusDescription.setText("Status ");
        statusDescription.setBounds(150, 20, 110, 20);
        generalLayeredPane.add(statusDescription, JLayeredPane.DEFAULT_LAYER);

        parentCompanyName.setBounds(450, 120, 230, 20);
        generalLayeredPane.add(parentCompanyName, JLayeredPane.DEFAULT_LAYER);

        countryCombo.setBounds(90, 220, 70, 23);
        generalLayeredPane.add(countryCombo, JLayeredPane.DEFAULT_LAYER);

        countryDescription.setText("Hong Kong");
        countryDescription.setBounds(170, 220, 150, 20);
        generalLayeredPane.add(countryDescription, JLayeredPane.DEFAULT_LAYER);

        salesLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        salesLabel.setText("Sales/purchaser");
        salesLabel.setBounds(280, 20, 90, 20);
        generalLayeredPane.add(salesLabel, JLayeredPane.DEFAULT_LAYER);

        salesCombo.setBounds(390, 20, 70, 23);
        generalLayeredPane.add(salesCombo, JLayeredPane.DEFAULT_LAYER);

        salesName.setText("Sales Name");
        salesName.setBounds(470, 20, 180, 20);
        generalLayeredPane.add(salesName, JLayeredPane.DEFAULT_LAYER);

        // Tabs are added in the order General (0), Credit Control (1), Misc (2). updateDisplay's
        // titles and the constructor's remove(1) both depend on this order.
        tabbedPane.addTab("General", generalLayeredPane);

        accountCurrencyCombo.setBounds(190, 30, 77, 23);
        creditLayeredPane.add(accountCurrencyCombo, JLayeredPane.DEFAULT_LAYER);

        accountCurrencyDescription.setText("HK Dollar");
        accountCurrencyDescription.setBounds(300, 30, 120, 20);
        creditLayeredPane.add(accountCurrencyDescription, JLayeredPane.DEFAULT_LAYER);

        paymentTermCombo.setBounds(190, 70, 77, 23);
        creditLayeredPane.add(paymentTermCombo, JLayeredPane.DEFAULT_LAYER);

        accountCurrencyLabel.setText("Account Currency :");
        accountCurrencyLabel.setBounds(20, 30, 120, 20);
        creditLayeredPane.add(accountCurrencyLabel, JLayeredPane.DEFAULT_LAYER);

        paymentTermLabel.setText("Payment term :");
        paymentTermLabel.setBounds(20, 70, 120, 20);
        creditLayeredPane.add(paymentTermLabel, JLayeredPane.DEFAULT_LAYER);

        subledgerCodeDescription.setText("1911");
        subledgerCodeDescription.setBounds(300, 110, 120, 20);
        creditLayeredPane.add(subledgerCodeDescription, JLayeredPane.DEFAULT_LAYER);

        subledgerCodeLabel.setText("Subledger Code :");
        subledgerCodeLabel.setBounds(20, 110, 120, 20);
        creditLayeredPane.add(subledgerCodeLabel, JLayeredPane.DEFAULT_LAYER);

        creditLimitLabel.setText("Credit Limit :");
        creditLimitLabel.setName(""); // NOI18N
        creditLimitLabel.setBounds(20, 160, 80, 17);
        creditLayeredPane.add(creditLimitLabel, JLayeredPane.DEFAULT_LAYER);

        subledgerCodeCombo.setBounds(190, 110, 77, 23);
        creditLayeredPane.add(subledgerCodeCombo, JLayeredPane.DEFAULT_LAYER);

        orderLimitLabel.setText("Order Limit :");
        orderLimitLabel.setName(""); // NOI18N
        orderLimitLabel.setBounds(20, 200, 80, 17);
        creditLayeredPane.add(orderLimitLabel, JLayeredPane.DEFAULT_LAYER);

        myCompanyCurrency.setText("HKD");
        myCompanyCurrency.setBounds(300, 160, 40, 50);
        creditLayeredPane.add(myCompanyCurrency, JLayeredPane.DEFAULT_LAYER);

        creditLimitText.setHorizontalAlignment(SwingConstants.RIGHT);
        creditLimitText.setText("0");
        creditLimitText.setBounds(190, 160, 100, 21);
        creditLayeredPane.add(creditLimitText, JLayeredPane.DEFAULT_LAYER);

        orderLimitText.setHorizontalAlignment(SwingConstants.RIGHT);
        orderLimitText.setText("0");
        orderLimitText.setBounds(190, 200, 100, 21);
        creditLayeredPane.add(orderLimitText, JLayeredPane.DEFAULT_LAYER);

        paymentTermDescription.setText("CIF");
        paymentTermDescription.setBounds(300, 70, 120, 20);
        creditLayeredPane.add(paymentTermDescription, JLayeredPane.DEFAULT_LAYER);

        lastTransDateLabel.setText("Last Transaction Date :");
        lastTransDateLabel.setBounds(20, 240, 140, 20);
        creditLayeredPane.add(lastTransDateLabel, JLayeredPane.DEFAULT_LAYER);

        // The last transaction, last goods receive, add and update fields are disabled; they only
        // show values written by getData.
        lastTransDateText.setText("20100101");
        lastTransDateText.setEnabled(false);
        lastTransDateText.setBounds(190, 240, 90, 20);
        creditLayeredPane.add(lastTransDateText, JLayeredPane.DEFAULT_LAYER);

        tabbedPane.addTab("Credit Control", creditLayeredPane);

        miscLayeredPane.setName("Misc"); // NOI18N

        contactPersonText.setText("Person's Name");
        contactPersonText.setBounds(140, 50, 130, 23);
        miscLayeredPane.add(contactPersonText, JLayeredPane.DEFAULT_LAYER);

        remarkLabel.setText("Remark:");
        remarkLabel.setBounds(20, 120, 80, 20);
        miscLayeredPane.add(remarkLabel, JLayeredPane.DEFAULT_LAYER);

        contactPersonTelLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        contactPersonTelLabel.setText("Telephone : ");
        contactPersonTelLabel.setBounds(50, 80, 80, 20);
        miscLayeredPane.add(contactPersonTelLabel, JLayeredPane.DEFAULT_LAYER);

        remarkText.setText("注释");
        remarkText.setBounds(100, 120, 270, 21);
        miscLayeredPane.add(remarkText, JLayeredPane.DEFAULT_LAYER);

        contactPersonLabel.setText("Contact Person :");
        contactPersonLabel.setBounds(20, 50, 100, 20);
        miscLayeredPane.add(contactPersonLabel, JLayeredPane.DEFAULT_LAYER);

        contactPersonTelText.setText("tel");
        contactPersonTelText.setBounds(140, 80, 150, 23);
        miscLayeredPane.add(contactPersonTelText, JLayeredPane.DEFAULT_LAYER);

        contactPersonEmailLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        contactPersonEmailLabel.setText("email:");
        contactPersonEmailLabel.setBounds(310, 80, 40, 20);
        miscLayeredPane.add(contactPersonEmailLabel, JLayeredPane.DEFAULT_LAYER);

        contactPersonEmailText.setText("email");
        contactPersonEmailText.setBounds(360, 80, 200, 23);
        miscLayeredPane.add(contactPersonEmailText, JLayeredPane.DEFAULT_LAYER);

        // Holds the date-code and package-ID format fields in a JPanel with its own GroupLayout,
        // placed at fixed bounds inside the Misc pane.
        formatPanel.setBackground(new Color(255, 255, 255));
        formatPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createCompoundBorder(null, BorderFactory.createLineBorder(new Color(0, 0, 0))), "Product & Packing Format"));

        datecodeLabel.setText("Date Code Format:");

        datecodeFormat.setName("DateCode"); // NOI18N

        packageLabel.setText("Package ID Format:");

        packageFormat.setName("PackageID"); // NOI18N

        GroupLayout formatPanelLayout = new GroupLayout(formatPanel);
        formatPanel.setLayout(formatPanelLayout);
        // In these GroupLayout calls, -2 is PREFERRED_SIZE and -1 is DEFAULT_SIZE, so the two
        // format fields keep fixed widths of 77 and 146 pixels.
        formatPanelLayout.setHorizontalGroup(
            formatPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(formatPanelLayout.createSequentialGroup()
                .addGap(24, 24, 24)
                .addGroup(formatPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(formatPanelLayout.createSequentialGroup()
                        .addComponent(datecodeLabel)
                        .addGap(10, 10, 10)
                        .addComponent(datecodeFormat, -2, 77, -2))
                    .addGroup(formatPanelLayout.createSequentialGroup()
                        .addComponent(packageLabel)
                        .addGap(6, 6, 6)
                        .addComponent(packageFormat, -2, 146, -2)))
                .addContainerGap(250, Short.MAX_VALUE))
        );
        formatPanelLayout.setVerticalGroup(
            formatPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(formatPanelLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(formatPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(datecodeLabel)
                    .addComponent(datecodeFormat, -2, -1, -2))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(formatPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(packageLabel)
                    .addComponent(packageFormat, -2, -1, -2))
                .addContainerGap(-1, Short.MAX_VALUE))
        );

        formatPanel.setBounds(10, 220, 550, 100);
        miscLayeredPane.add(formatPanel, JLayeredPane.DEFAULT_LAYER);

        lastStockingDateLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        lastStockingDateLabel.setText("Last Goods Receive Date :");
        lastStockingDateLabel.setBounds(390, 120, 160, 20);
        miscLayeredPane.add(lastStockingDateLabel, JLayeredPane.DEFAULT_LAYER);

        lastStockingDateText.setText("20100101");
        lastStockingDateText.setEnabled(false);
        lastStockingDateText.setBounds(560, 120, 90, 20);
        miscLayeredPane.add(lastStockingDateText, JLayeredPane.DEFAULT_LAYER);

        addTimeLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        addTimeLabel.setText("at");
        addTimeLabel.setBounds(200, 160, 40, 17);
        miscLayeredPane.add(addTimeLabel, JLayeredPane.DEFAULT_LAYER);

        addByText.setText("User");
        addByText.setEnabled(false);
        addByText.setBounds(100, 160, 90, 23);
        miscLayeredPane.add(addByText, JLayeredPane.DEFAULT_LAYER);

        addTimeText.setText("20100101");
        addTimeText.setEnabled(false);
        addTimeText.setBounds(250, 160, 190, 20);
        miscLayeredPane.add(addTimeText, JLayeredPane.DEFAULT_LAYER);

        addByLabel.setText("Added by :");
        addByLabel.setBounds(20, 160, 70, 17);
        miscLayeredPane.add(addByLabel, JLayeredPane.DEFAULT_LAYER);

        updateByLabel.setText("updated By");
        updateByLabel.setBounds(20, 190, 70, 17);
        miscLayeredPane.add(updateByLabel, JLayeredPane.DEFAULT_LAYER);

        updateByText.setText("User");
        updateByText.setEnabled(false);
        updateByText.setBounds(100, 190, 90, 23);
        miscLayeredPane.add(updateByText, JLayeredPane.DEFAULT_LAYER);

        updateTimeLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        updateTimeLabel.setText("at");
        updateTimeLabel.setBounds(200, 190, 40, 20);
        miscLayeredPane.add(updateTimeLabel, JLayeredPane.DEFAULT_LAYER);

        securityLevelCombo.setBounds(220, 10, 50, 23);
        miscLayeredPane.add(securityLevelCombo, JLayeredPane.DEFAULT_LAYER);

        securityLevelLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        securityLevelLabel.setText("Security Level (0 is highest) :");
        securityLevelLabel.setBounds(10, 10, 200, 20);
        miscLayeredPane.add(securityLevelLabel, JLayeredPane.DEFAULT_LAYER);

        updateTimeText.setText("20100101");
        updateTimeText.setEnabled(false);
        updateTimeText.setBounds(250, 190, 190, 20);
        miscLayeredPane.add(updateTimeText, JLayeredPane.DEFAULT_LAYER);

        securityLevelDescription.setText("s");
        securityLevelDescription.setBounds(280, 10, 210, 20);
        miscLayeredPane.add(securityLevelDescription, JLayeredPane.DEFAULT_LAYER);

        // Each user click relabels the box through setSex; saveData stores the checked state in
        // the Sex column.
        sexCheckBox.setText("Male");
        sexCheckBox.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                sexCheckBoxActionPerformed(evt);
            }
        });
        sexCheckBox.setBounds(310, 50, 80, 25);
        miscLayeredPane.add(sexCheckBox, JLayeredPane.DEFAULT_LAYER);

        tabbedPane.addTab("Misc", miscLayeredPane);

        enterButton.setText("Enter");
        enterButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                enterButtonActionPerformed(evt);
            }
        });

        duplicateButton.setText("Copy");
        duplicateButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                duplicateButtonActionPerformed(evt);
            }
        });

        // Outer layout, from top to bottom: the title, type box and mode label; the ID label,
        // field and Enter button; the name or message label; the tab pane; and the row of action
        // buttons.
        GroupLayout layout = new GroupLayout(this);
        setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(tabbedPane, -1, 729, Short.MAX_VALUE)
                        .addContainerGap())
                    .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                        .addComponent(titleLabel, -2, 396, -2)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, 72, Short.MAX_VALUE)
                        .addComponent(ifCustomer)
                        .addGap(81, 81, 81)
                        .addComponent(modeLabel, -2, 78, -2)
                        .addGap(33, 33, 33))
                    .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                        .addComponent(nextButton, -2, 80, -2)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(duplicateButton, -2, 79, -2)
                        .addGap(12, 12, 12)
                        .addComponent(saveButton, -2, 80, -2)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(deleteButton, -2, 80, -2)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(cancelButton, -2, 84, -2)
                        .addGap(31, 31, 31))
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(customerLabel)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addGroup(layout.createSequentialGroup()
                                .addComponent(customerName, -1, 658, Short.MAX_VALUE)
                                .addContainerGap())
                            .addGroup(layout.createSequentialGroup()
                                .addComponent(customerText, -2, 60, -2)
                                .addGap(18, 18, 18)
                                .addComponent(enterButton, -2, 80, -2)
                                .addGap(506, 506, 506))))))
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(ifCustomer)
                    .addComponent(modeLabel, -2, 28, -2)
                    .addComponent(titleLabel))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(customerLabel)
                    .addComponent(customerText, -2, -1, -2)
                    .addComponent(enterButton))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(customerName, -2, 17, -2)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(tabbedPane, -2, 370, -2)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, 39, Short.MAX_VALUE)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(saveButton)
                    .addComponent(deleteButton)
                    .addComponent(cancelButton)
                    .addComponent(duplicateButton)
                    .addComponent(nextButton))
                .addContainerGap())
        );
    }// </editor-fold>                        

    /**
     * The email text turns blue while the pointer moves over it; the exit handler below restores
     * the normal control colour.
     */
    private void emailTextMouseMoved(MouseEvent evt) {                                     
    	JTextField jtext = (JTextField) evt.getSource();
    	jtext.setForeground(SystemColor.BLUE);
    }                                    

    private void emailTextMouseExited(MouseEvent evt) {                                      
    	JTextField jtext = (JTextField) evt.getSource();
    	jtext.setForeground(SystemColor.controlText);
    }                                     

    /**
     * The web field uses the same hover colours as the email field: blue while moving, control
     * text colour on exit.
     */
    private void webTextMouseExited(MouseEvent evt) {                                    
    	JTextField jtext = (JTextField) evt.getSource();
    	jtext.setForeground(SystemColor.controlText);
    }                                   

    private void webTextMouseMoved(MouseEvent evt) {                                   
    	JTextField jtext = (JTextField) evt.getSource();
    	jtext.setForeground(SystemColor.BLUE);
    }                                  

    /**
     * Starts a copy. The loaded values stay in the fields while the ID field is enabled and
     * selected for a new code, and the name label asks for one. Delete and Copy stay disabled
     * until the next load. Enter then runs checkingForDuplicate instead of getData, so the copied
     * values survive, and Save checks the ID again.
     */
    private void duplicateButtonActionPerformed(ActionEvent evt) {                                                
    	duplicating=true;
		modeLabel.setText(displayStrings.getString("Copy"));
		String message=MessageFormat.format(errorMessages.getString("0-10004"),customerLabel.getText());			
		customerName.setText(message);
		duplicateButton.setEnabled(false);
		deleteButton.setEnabled(false);
		customerText.setEnabled(true);
		customerText.selectAll();
		customerText.requestFocus();
    }                                               

    /**
     * Called only for user clicks on the box; changes made in code call setSex directly.
     */
    private void sexCheckBoxActionPerformed(ActionEvent evt) {                                            
    	setSex();
    }                                           

    /**
     * Asks for confirmation, naming the type word and the uppercased ID. On Yes the details are
     * hidden without writing anything, and any pending Copy ends. On No nothing changes.
     */
    private void cancelButtonActionPerformed(ActionEvent evt) {                                             
		String customerCode=customerText.getText().toUpperCase();
		String acct="";
		if(ifCustomer.isSelected()){
			acct=errorMessages.getString("Customer");
		}else{
			acct=errorMessages.getString("Supplier");
		}
		String message=MessageFormat.format(errorMessages.getString("3-10003"),acct,customerCode);	
		int result = JOptionPane.showConfirmDialog(this, message,"Confirmation",JOptionPane.YES_NO_OPTION);
		if(result==JOptionPane.YES_OPTION){
			setDetailEnabled(false);
			customerText.requestFocus();	
		}	
    }                                            

    /**
     * The step before any editing: validates the typed ID, looks up its name and opens the detail
     * view, either by loading the record or by continuing a Copy.
     */
    private void enterButtonActionPerformed(ActionEvent evt) {                                            
		// During a right-click search, Enter only returns focus. Outside that case, an empty ID
		// shows the required-field message in red.
		if(customerText.getText().equals("") || runningMouseOption==true){
			if(runningMouseOption==false){
				String message=MessageFormat.format(errorMessages.getString("4-10101"),customerLabel.getText());			
				customerName.setText(message);
				customerName.setForeground(Color.red);
			}
			customerText.requestFocus();
			return;
		}
		// IDs are stored in uppercase: for example, typing abc12 turns the field into ABC12, and
		// every query below uses that value.
		String cCode=customerText.getText().toUpperCase();
		customerText.setText(cCode);
		ArrayList<String> fields = new ArrayList<String>();
		ArrayList<Object> values = new ArrayList<Object>();
		fields.add("CompanyCode");
		fields.add("AccountID");
		fields.add("IfCustomer");
		values.add(curUser.getCompanyCode());
		values.add(cCode);
		values.add(ifCustomer.isSelected());
		// A null name means no row matches this company, ID and type.
		String cName = Check.getStrFieldFromDB("Account",fields,values,"Name");
		// Inquiry users cannot create accounts, so an unknown ID is refused and the panel stays in
		// ID entry.
		if(canOnlyInquiry && cName==null){
			customerName.setForeground(Color.red);
			customerName.setText(errorMessages.getString("Invalid"));
			setDetailEnabled(false);
			customerText.selectAll();
			customerText.requestFocus();
			return;
		}else{
			boolean next=true;
			String acct="";
			if(cName==null){
				if(ifCustomer.isSelected()){
					acct=errorMessages.getString("Customer");
				}else{
					acct=errorMessages.getString("Supplier");
				}
				// A new ID longer than the field width is refused. With a 10-column AccountID, an
				// 11-character code shows the type word, the CannotLongerThan text and 10, and
				// next becomes false.
				if(customerText.getText().length()>customerText.getColumns()){
					String message= acct+errorMessages.getString("CannotLongerThan")+customerText.getColumns();
					customerName.setText(message);
					customerText.requestFocus();
					next=false;
				}else{
					customerName.setText(errorMessages.getString("New")+acct);					
				}
			}else{
				customerName.setText(cName);
			}
			if(next){
				// The security check runs only in inquiry mode and compares the level strings
				// lexicographically; the Misc label states that 0 is the highest level. The user
				// is refused when their level sorts after the account's: a user at 3 against an
				// account at 1 gives a positive compareTo, and the message names the account's
				// level.
				if(canOnlyInquiry){
					//check security
					String acSecurityLevel=Check.getStrFieldFromDB("Account", fields, values, "SecurityLevel");
					if(curUser.getSecurityLevel().compareTo(acSecurityLevel)>0){
						String message=MessageFormat.format(errorMessages.getString("4-10146"),acSecurityLevel,customerLabel.getText(),customerText.getText());
						customerName.setText(message);
						customerText.requestFocus();
						return;
					}
				}
				setDetailEnabled(true);
				customerName.setForeground(SystemColor.controlText);
				
				// During a Copy the fields already hold the source record, so once the new ID
				// proves free, only the audit fields are cleared. If the ID is taken, duplicating
				// stays true, and checkingForDuplicate shows the error and re-enables the ID
				// field.
				if(duplicating){
					if(checkingForDuplicate()){
						addByText.setText("");
						addTimeText.setValue(null);
						updateByText.setText("");
						updateTimeText.setValue(null);
						duplicating=false;		
					}				
				}else{
					getData();
				}
			}else{
				// Reached only for a new ID that is too long; the details stay hidden and the
				// message remains in the name label.
				setDetailEnabled(false);
			}
		}
    }                                           

    /**
     * The box is hidden, so in practice only setComponents sets its state; this handler only
     * updates its text.
     */
    private void ifCustomerActionPerformed(ActionEvent evt) {                                           
		setIfCustomer();
    }                                          

    /**
     * Confirms with the type word and the uppercased ID, then on Yes deletes and returns to ID
     * entry. The details are hidden even when no row was deleted.
     */
    private void deleteButtonActionPerformed(ActionEvent evt) {                                             
		String customerCode=customerText.getText().toUpperCase();
		String acct="";
		if(ifCustomer.isSelected()){
			acct=errorMessages.getString("Customer");
		}else{
			acct=errorMessages.getString("Supplier");
		}
		String message=MessageFormat.format(errorMessages.getString("3-10004"),acct,customerCode);	
		//Customer is exist and then delete
		int result = JOptionPane.showConfirmDialog(this, message,"Confirmation",JOptionPane.YES_NO_OPTION);
		if(result==JOptionPane.YES_OPTION){
			deleteCompany(customerCode);
			setDetailEnabled(false);
			customerText.requestFocus();	
		}
    }                                            
	/**
	 * Deletes by company, ID and type. The success message appears only when at least one row was
	 * removed. Zero rows show nothing to the user; SQL errors show the error.
	 */
	private void deleteCompany(String cCode) {
		// Deletes by company, ID and customer flag together, so a customer and a supplier with the
		// same ID are stored and deleted independently.
		try {
			Connection conn = new DBConnection().getConnection(false);
			try {
				String sql = "DELETE FROM "+dbName+" WHERE CompanyCode=? AND AccountID=? AND IfCustomer=?";
				PreparedStatement stat = conn.prepareStatement(sql,ResultSet.TYPE_SCROLL_INSENSITIVE,ResultSet.CONCUR_UPDATABLE);
				stat.setObject(1, curUser.getCompanyCode());
				stat.setString(2, cCode);
				stat.setBoolean(3, ifCustomer.isSelected());
				// executeUpdate returns the number of rows affected; an ID with no stored row
				// returns 0, and no message appears.
				int records = stat.executeUpdate(); //Cannot use for Select record
				if(records>0){
					String acct="";
					if(ifCustomer.isSelected()){
						acct=errorMessages.getString("Customer");
					}else{
						acct=errorMessages.getString("Supplier");
					}
					String message=MessageFormat.format(errorMessages.getString("3-10005"),acct,cCode);	
					JOptionPane.showMessageDialog(this, message); 
				}
				try {
					stat.close();
					conn.close();
				} catch (SQLException e) {
					e.printStackTrace();
				}
			} catch (SQLException e) {
				// A failure while preparing or running the delete is shown to the user; a failure
				// to connect, in the outer try, is only printed.
				JOptionPane.showMessageDialog(this, "Problem in delete data from database. Error Message:\n" + e);
				e.printStackTrace();
			}
		} catch (SQLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return;
	}
    /**
     * Validates in a fixed order, then asks for confirmation when an account with allocated stock
     * would become inactive, writes through saveData and returns to ID entry.
     */
    private void saveButtonActionPerformed(ActionEvent evt) {                                           
		String customerCode=customerText.getText().toUpperCase();
		boolean save=true;
		//check field length
		String acct="";
		if(ifCustomer.isSelected()){
			acct=errorMessages.getString("Customer");
		}else{
			acct=errorMessages.getString("Supplier");
		}
		// An empty or too-long ID shows a message and blocks the save, but the name and email
		// checks below still run and may move focus again.
		if(customerCode.equals("")){
			String message=MessageFormat.format(errorMessages.getString("4-10101"),acct);
			JOptionPane.showMessageDialog(this,message);
			customerText.requestFocus();
			save=false;
		}else if(customerCode.length()>customerText.getColumns()){
			acct+=errorMessages.getString("CannotLongerThan");
			JOptionPane.showMessageDialog(this, acct+customerText.getColumns());
			customerText.requestFocus();
			save=false;
		}
		Check check = new Check(curUser);
		// Only the first failing check among name, email and contact email selects a tab and moves
		// focus. An empty name blocks the save without a dialog and switches to General.
		if(nameText.getText().equals("")){
			save=false;
			tabbedPane.setSelectedIndex(0);
			nameText.requestFocus();
		}else if(!emailText.getText().equals("") && !check.isValidOfEmailAddress(emailText.getText())){
			tabbedPane.setSelectedIndex(0);
			emailText.selectAll();
			emailText.requestFocus();
			save=false;
		}else if(!contactPersonEmailText.getText().equals("") && !check.isValidOfEmailAddress(contactPersonEmailText.getText())){
			// The contact email is on the last tab, which is Misc at index 1 once Credit Control
			// has been removed.
			tabbedPane.setSelectedIndex(tabbedPane.getTabCount()-1);
			contactPersonEmailText.selectAll();
			contactPersonEmailText.requestFocus();
			save=false;
		}else if(save&&duplicating){//add
			// The duplicate check runs only when every earlier check passed; a taken ID also gets
			// a dialog, besides the name label message.
			save=checkingForDuplicate();
			if(!save){
				String message=MessageFormat.format(errorMessages.getString("4-10122"),customerLabel.getText(),customerText.getText());
				JOptionPane.showMessageDialog(this,message);	
			}
		}
		if(save){
			String strValue=(String)statusCombo.getSelectedItem();
			// Any status other than A, ignoring case, counts as deactivating. Before it is saved,
			// the stock allocated to this code is read from stockbaldetail.
			if(!strValue.equalsIgnoreCase("A")){
				ArrayList<String> fields = new ArrayList<String>();
				ArrayList<Object> values = new ArrayList<Object>();
				fields.add("BuyForCustomer");
				values.add(customerCode);
				Object qtyObj=Check.getFieldValueFromDB("stockbaldetail",fields,values,"AllocateQty","AllocateQty",false);
				double qty=0;
				if(qtyObj!=null){
					// The result is cast to Double, so a non-null lookup value must be a Double.
					qty=(Double)qtyObj;
				}			
				//ask before making an account with allocated stock inactive
				if(qty>0){
					// A positive allocated quantity asks for confirmation. Answering No returns
					// before saveData, leaving the details open for more editing.
					String message="";
					message=MessageFormat.format(errorMessages.getString("4-10153"),errorMessages.getString("Customer"),customerCode,qty,strValue);
					message+="\n"+errorMessages.getString("3-10011");
					int result = JOptionPane.showConfirmDialog(this, message,"Confirmation",JOptionPane.YES_NO_OPTION);
					// Any answer other than Yes, including closing the dialog, counts as No.
					if(result!=JOptionPane.YES_OPTION){
						return;
					}
				}
			}
			//end of checking good to inactive
			saveData(customerCode);
			// Runs after saveData whether or not it reported a database error, so the details
			// close either way.
			setDetailEnabled(false);
			customerName.setText("");
			customerText.requestFocus();	
		}
    }                                          

    /**
     * Opens an updatable result set on the key. An existing row is updated and stamped with
     * UpdateBy and UpdateTime; otherwise a new row is inserted with the key columns, AddBy and
     * AddTime. Each combo writes its selected code, or an empty string when it has no items.
     */
    private void saveData(String cCode) {
		try {
			Connection conn = new DBConnection().getConnection(false);
			try {
				// The same key query as getData, but scrollable and updatable, so the row can be
				// changed or inserted through the result set itself.
				String sql = "SELECT * FROM "+dbName+" WHERE CompanyCode=? AND AccountID=? AND IfCustomer=?";
				PreparedStatement stat = conn.prepareStatement(sql,ResultSet.TYPE_SCROLL_INSENSITIVE,ResultSet.CONCUR_UPDATABLE);
				stat.setObject(1, curUser.getCompanyCode());
				stat.setString(2, cCode);
				stat.setBoolean(3, ifCustomer.isSelected());
				ResultSet rs = stat.executeQuery();
				Date date = new Date();
				// Timestamp text from Converter, written to UpdateTime or AddTime depending on the
				// branch below.
				String todayDateTime = Converter.toMySQLDateTime(date,false);
				Converter.toMySQLDateTime(date,true);
				//remove , in text number for int
				DecimalFormat numberFormat = (DecimalFormat) NumberFormat.getNumberInstance();
				// Limits start at 0. The default-locale number format parses grouped text, so
				// 1,500 becomes 1500; intValue drops any fraction.
				int creditLimit=0;
				int orderLimit=0;
				// Empty limit fields are set to 0 first, so the parse below has text to read.
				if(creditLimitText.getText().equals("")){
					creditLimitText.setValue(0);
				}
				if(orderLimitText.getText().equals("")){
					orderLimitText.setValue(0);					
				}
				// If parsing fails, the affected limit stays 0. When only the order limit fails,
				// the credit limit already parsed is kept.
				try {
					creditLimit = numberFormat.parse(creditLimitText.getText()).intValue();
					orderLimit = numberFormat.parse(orderLimitText.getText()).intValue();
				} catch (ParseException e1) {
					e1.printStackTrace();
				}
				// A row on the key means update; no row means insert.
				if (rs!=null && rs.next()) {
					//on db, updatable
					
					rs.updateString("Name",nameText.getText());
					rs.updateString("NameinForeign",nameFText.getText());
					// A combo with no items writes an empty string rather than a null selection;
					// the same rule holds for every combo below and in the insert branch.
					if(statusCombo.getItemCount()!=0){
						rs.updateString("Status",(String)statusCombo.getSelectedItem());
					}else{
						rs.updateString("Status","");
					}
					rs.updateString("Address",addressText.getText());
					rs.updateString("City",cityText.getText());
					rs.updateString("Province",provinceText.getText());
					if(countryCombo.getItemCount()!=0){
						rs.updateString("Country",(String)countryCombo.getSelectedItem());
					}else{
						rs.updateString("Country","");
					}
					rs.updateString("PostalCode",postalCodeText.getText());
					rs.updateString("Tel",telText.getText());
					rs.updateString("Fax",faxText.getText());
					rs.updateString("WebSite",webText.getText());
					rs.updateString("email",emailText.getText());
					rs.updateString("BriefName",briefNameText.getText());

					if(accountCurrencyCombo.getItemCount()!=0){
						rs.updateString("AccountCurrency",(String)accountCurrencyCombo.getSelectedItem());
					}else{
						rs.updateString("AccountCurrency","");
					}
					if(salesCombo.getItemCount()!=0){
						rs.updateString("SalesCode",(String)salesCombo.getSelectedItem());
					}else{
						rs.updateString("SalesCode","");
					}
					rs.updateInt("CreditLimit",creditLimit);
					
					if(paymentTermCombo.getItemCount()!=0){
						rs.updateString("PaymentTerm",(String)paymentTermCombo.getSelectedItem());
					}else{
						rs.updateString("PaymentTerm","");
					}
					rs.updateInt("OrderLimit",orderLimit);

					if(securityLevelCombo.getItemCount()!=0){
						rs.updateString("SecurityLevel",(String)securityLevelCombo.getSelectedItem());
					}else{
						rs.updateString("SecurityLevel","");
					}
					rs.updateString("ParentCompany",parentCompanyText.getText());
					if(subledgerCodeCombo.getItemCount()!=0){
						rs.updateString("SubLedgerCode",(String)subledgerCodeCombo.getSelectedItem());
					}else{
						rs.updateString("SubLedgerCode","");
					}
					rs.updateString("ContactPerson",contactPersonText.getText());
					rs.updateBoolean("Sex",sexCheckBox.isSelected());

					rs.updateString("ContactPersonTel",contactPersonTelText.getText());
					rs.updateString("ContactPersonEmail",contactPersonEmailText.getText());
					rs.updateString("Remark",remarkText.getText());
					// Format strings are stored only for suppliers; customer rows always get empty
					// strings.
					if (!ifCustomer.isSelected()){				
						rs.updateString("datecodeFormat",datecodeFormat.getText());
						rs.updateString("PackageIDFormat",packageFormat.getText());
					}else{
						rs.updateString("datecodeFormat","");
						rs.updateString("PackageIDFormat","");
					}
					// Only the update stamp changes here; AddBy and AddTime are left as stored.
					rs.updateString("UpdateBy",curUser.getUserName());
					rs.updateString("UpdateTime",todayDateTime);
					// updateRow sends all the column changes made above in one call.
					rs.updateRow();
					JOptionPane.showMessageDialog(this, errorMessages.getString("UpdateSuccess"));
				}else{
					//new company, insert to db
					if(!cCode.equals("")){
						// The key columns AccountID, CompanyCode and IfCustomer are written only
						// in this insert branch, never on update, so this panel cannot change the
						// key of a stored record.
						rs.moveToInsertRow();
						rs.updateString("AccountID", cCode);
						rs.updateString("CompanyCode",curUser.getCompanyCode());
						rs.updateBoolean("IfCustomer",ifCustomer.isSelected());
						rs.updateString("Name",nameText.getText());
						rs.updateString("NameinForeign",nameFText.getText());
						if(statusCombo.getItemCount()!=0){
							rs.updateString("Status",(String)statusCombo.getSelectedItem());
						}else{
							rs.updateString("Status","");
						}
						rs.updateString("Address",addressText.getText());
						rs.updateString("City",cityText.getText());
						rs.updateString("Province",provinceText.getText());
						if(countryCombo.getItemCount()!=0){
							rs.updateString("Country",(String)countryCombo.getSelectedItem());
						}else{
							rs.updateString("Country","");
						}
						rs.updateString("PostalCode",postalCodeText.getText());
						rs.updateString("Tel",telText.getText());
						rs.updateString("Fax",faxText.getText());
						rs.updateString("WebSite",webText.getText());
						rs.updateString("email",emailText.getText());
						rs.updateString("BriefName",briefNameText.getText());

						if(accountCurrencyCombo.getItemCount()!=0){
							rs.updateString("AccountCurrency",(String)accountCurrencyCombo.getSelectedItem());
						}else{
							rs.updateString("AccountCurrency","");
						}
						if(salesCombo.getItemCount()!=0){
							rs.updateString("SalesCode",(String)salesCombo.getSelectedItem());
						}else{
							rs.updateString("SalesCode","");
						}
						rs.updateInt("CreditLimit",creditLimit);
						
						if(paymentTermCombo.getItemCount()!=0){
							rs.updateString("PaymentTerm",(String)paymentTermCombo.getSelectedItem());
						}else{
							rs.updateString("PaymentTerm","");
						}
						rs.updateInt("OrderLimit",orderLimit);
						
						if(securityLevelCombo.getItemCount()!=0){
							rs.updateString("SecurityLevel",(String)securityLevelCombo.getSelectedItem());
						}else{
							rs.updateString("SecurityLevel","");
						}
						rs.updateString("ParentCompany",parentCompanyText.getText());
						if(subledgerCodeCombo.getItemCount()!=0){
							rs.updateString("SubLedgerCode",(String)subledgerCodeCombo.getSelectedItem());
						}else{
							rs.updateString("SubLedgerCode","");
						}
						rs.updateString("ContactPerson",contactPersonText.getText());
						rs.updateBoolean("Sex",sexCheckBox.isSelected());

						rs.updateString("ContactPersonTel",contactPersonTelText.getText());
						rs.updateString("ContactPersonEmail",contactPersonEmailText.getText());
						rs.updateString("Remark",remarkText.getText());
						if (!ifCustomer.isSelected()){				
							rs.updateString("datecodeFormat",datecodeFormat.getText());
							rs.updateString("PackageIDFormat",packageFormat.getText());
						}else{
							rs.updateString("datecodeFormat","");
							rs.updateString("PackageIDFormat","");
						}
						// New rows get AddBy and AddTime only; UpdateBy and UpdateTime stay unset
						// until the first update.
						rs.updateString("AddBy",curUser.getUserName());
						rs.updateString("AddTime",todayDateTime);

						// insertRow sends the new row, and moveToCurrentRow returns the cursor
						// from the insert row before the set is closed.
						rs.insertRow();
						rs.moveToCurrentRow();
						JOptionPane.showMessageDialog(this, errorMessages.getString("AddSuccess"));
					}
				}
				// Normal-path close. The finally block below closes the connection again whatever
				// happened.
				try {
					rs.close();
					stat.close();
					conn.close();
				} catch (SQLException e) {
					e.printStackTrace();
				}
			} catch (SQLException e) {
				// Database errors after connecting are shown with the exception text; the finally
				// block then closes the connection.
				JOptionPane.showMessageDialog(this, "Problem in save data to database. Error Message:\n"+e);
				e.printStackTrace();
			} finally {
				try { conn.close(); } catch (SQLException e) { e.printStackTrace(); }
			}
		} catch (SQLException e) {
			JOptionPane.showMessageDialog(this, "Problem in database connection. Error Message:\n"+e);
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	/**
	 * @return true for no duplicate
	 */
	private boolean checkingForDuplicate(){
		// Checks whether the uppercased typed ID is already stored for this company and type. If
		// it is free, the mode label turns red with Add and true is returned. If it is taken, the
		// name label shows the duplicate message in red, the ID field is enabled and selected for
		// another try, and false is returned.
		ArrayList<String> fields = new ArrayList<String>();
		ArrayList<Object> values = new ArrayList<Object>();
		fields.add("CompanyCode");
		fields.add("AccountID");
		fields.add("IfCustomer");
		values.add(curUser.getCompanyCode());
		values.add(customerText.getText().toUpperCase());
		values.add(ifCustomer.isSelected());
		boolean exists=Check.isRecordExistFromDB(dbName,fields,values);
		if(!exists){
			modeLabel.setForeground(Color.red);
			modeLabel.setText(displayStrings.getString("Add"));
			return true;
		}else{
			customerName.setForeground(Color.red);
			String message=MessageFormat.format(errorMessages.getString("4-10122"),customerLabel.getText(),customerText.getText());
			customerName.setText(message);
			customerText.setEnabled(true);
			customerText.selectAll();
			customerText.requestFocus();
		}
		return false;
	}
    /**
     * Moves to the next enabled tab and wraps with modulo: with two tabs and index 1 selected,
     * (1+1)%2 gives 0, so General comes next. Disabled tabs are skipped by looping again.
     */
    private void nextButtonActionPerformed(ActionEvent evt) {                                           
		int i=tabbedPane.getSelectedIndex();
		do{
			i=((i+1)%tabbedPane.getTabCount());
		}while(!tabbedPane.isEnabledAt(i));
		tabbedPane.setSelectedIndex(i);
    }                                          
}
