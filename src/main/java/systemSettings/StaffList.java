/*
 * Provides a Swing panel for looking up, adding, copying, changing and deleting rows of the staff
 * table, keyed by login name. The constructor first builds the widgets (initComponents), then
 * loads the two resource bundles. It fills the combo boxes from lookup tables and sizes text
 * fields from the table's column metadata (setComponents), then applies fonts and localized texts
 * (updateDisplay). Entering a login name runs showNext, which loads the stored row through getData
 * or prepares a new or copied record, and reveals the detail tab; Save runs validity then
 * saveData, and Delete runs deleteStaff. Between these steps the working record lives only in the
 * widgets, together with the duplicating and runningMouseOption flags and the System table's
 * AdminLoginName value, which decides whether the admin button and Delete are enabled.
 */
package systemSettings;

import com.sun.rowset.CachedRowSetImpl;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.SystemColor;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.FocusEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.IOException;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.DateFormat;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.sql.rowset.CachedRowSet;
import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JLayeredPane;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;
import javax.swing.SwingConstants;

import welleria.Class.Check;
import welleria.Class.Constants;
import welleria.Class.Converter;
import welleria.Class.DBConnection;
import welleria.Class.DateChooser;
import welleria.Class.EnterForNextFocus;
import welleria.Class.SelectionOptions;
import welleria.Class.UpdateDB;
import welleria.Class.VerifierOfTextFieldLength;
import welleria.Entity.Security;
import welleria.Entity.User;

/**
 * The widgets are both the view and the working copy of one staff record: getData writes the
 * stored row into them, and validity and saveData read straight from them, so nothing is buffered
 * between loading and saving.
 */
public class StaffList extends JPanel {
	/**
	 * Its locale picks the resource bundles and date formats, its company code filters the sales
	 * type lookup, and its user name is written to AddBy or UpdateBy on save.
	 */
	private User curUser;
	/**
	 * Loaded after initComponents, so the texts set there are placeholders that updateDisplay and
	 * later code replace with these localized strings.
	 */
	private ResourceBundle displayStrings;
	/**
	 * Message patterns filled through MessageFormat with field labels, codes and lengths before
	 * they are shown in dialogs or on the status line.
	 */
	private ResourceBundle errorMessages;
	/**
	 * Plain font built in updateDisplay from the bundle's font name and size, applied to the panel
	 * and the general pane's widgets.
	 */
	private Font font;
	private Font englishFont;

	/**
	 * Read in setComponents as the Prefix column of the BooleanSettings row with Type
	 * Inv_Need_Sales for the user's company; validity refuses staff number '-' for a staff type
	 * equal to this, ignoring case.
	 */
	private String staffTypeForSales;
	/**
	 * Second staff type code for which validity refuses the staff number '-'; compared ignoring
	 * case, like the sales code above.
	 */
	private String staffTypeForPurchase = "PC";

	/**
	 * True for a read-only panel: edit buttons stay hidden, plain text fields and combos are
	 * disabled, login names without a stored name are refused, and the mode label never switches
	 * to Modify.
	 */
	private boolean canOnlyInquiry;
	/**
	 * Table name used by the metadata read, getData, saveData, deleteStaff, showNext's name lookup
	 * and checkingForDuplicate; the value is the lowercase form 'staff'.
	 */
	private String dbName = "Staff".toLowerCase();

	/**
	 * Cut-off for the idea of 'no date': getData shows a blank field for any stored JoinDate,
	 * LeftDate or UpdateTime later than this moment. Being static, it is shared by every instance
	 * and set again by each constructor.
	 */
	private static Calendar defaultDate = Calendar.getInstance();

	/**
	 * Value saveData writes when the left date is blank. As 1 January 2999 it lies after the 1
	 * January 2998 cut-off in defaultDate, so the stored placeholder reads back in getData as an
	 * empty left date.
	 */
	private static Calendar mySQLDefaultDate = Calendar.getInstance();

	/**
	 * True only while the right-click search handler on the login field is running; during that
	 * time showNext neither loads a record nor writes a warning, it just returns focus to the
	 * field.
	 */
	private boolean runningMouseOption = false;

	/**
	 * True from pressing Copy until the copy is accepted: showNext then keeps the values shown
	 * instead of calling getData, and validity requires the new login name to be unused.
	 * setDetailEnabled(false) resets it.
	 */
	private boolean duplicating = false;

	/**
	 * Formats join and left dates as text for the database, e.g. 5 March 2010 becomes 2010-03-05.
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

	/**
	 * Order matters: initComponents must create the widgets before anything touches them, and both
	 * bundles must be loaded before setComponents reads tooltip texts. A non-empty userName is
	 * placed in the login field and looked up at once, as if typed and entered.
	 */
	public StaffList(boolean onlyInquiry, User user, String userName) {
		this.curUser = user;
		this.canOnlyInquiry = onlyInquiry;
		// Set a default date when there is no date, avoid displaying problem
		defaultDate.set(2998, 0, 1, 0, 0, 0);
		mySQLDefaultDate.set(2999, 0, 1, 0, 0, 0);
		// display
		initComponents();
		displayStrings = ResourceBundle.getBundle("StaffStrings", curUser
				.getLocale());
		errorMessages = ResourceBundle.getBundle("ErrorFile", curUser
				.getLocale());
		setComponents();

		// setDetailEnabled leaves the buttons alone when canOnlyInquiry is true, so in that mode
		// Save, Delete and Cancel are hidden here once and stay hidden.
		if (canOnlyInquiry) {
			saveButton.setVisible(!canOnlyInquiry);
			deleteButton.setVisible(!canOnlyInquiry);
			cancelButton.setVisible(!canOnlyInquiry);
		}

		// Display and set key field
		modeLabel.setText(displayStrings.getString("Inquiry"));

		// Fonts and texts are applied first, then the detail tab is hidden so only the login name
		// row shows until a name is looked up.
		updateDisplay();
		setDetailEnabled(false);
		// equals is called on the argument, so userName must not be null; an empty string starts
		// the panel with an empty search field.
		if (!userName.equals("")) {
			loginNameText.setText(userName);
			showNext();
		}
	}

	/**
	 * Switches between the search state (false: tab hidden, login field editable) and the detail
	 * state (true: tab and edit buttons shown, login field locked so the loaded record cannot be
	 * swapped under the user's edits). In inquiry mode only the tab's visibility changes.
	 */
	private void setDetailEnabled(boolean enable) {
		tabbedPane.setVisible(enable);
		if (!canOnlyInquiry) {
			loginNameText.setEnabled(!enable);
			saveButton.setVisible(enable);
			duplicateButton.setVisible(enable);
			if (!enable) // quit Add and duplicate modus
				duplicating = false;
			deleteButton.setVisible(enable);
			cancelButton.setVisible(enable);
		}
	}

	// update displays/components into use's setting
	private void updateDisplay() {
		// Font name and size come from the bundle as text; a non-numeric size makes
		// Integer.parseInt throw, and the exception leaves the constructor.
		String fontType = displayStrings.getString("font");
		int fontSize = Integer.parseInt(displayStrings.getString("fontSize"));

		// For display english on Chinese/other range windows.
		String englishFontType = displayStrings.getString("EnglishFont");
		int EnglishFontSize = Integer.parseInt(displayStrings
				.getString("EnglishFontSize"));

		// Title is the base size plus 6 and the mode label the base size plus 2 in bold italic;
		// e.g. a fontSize of 12 gives 18 and 14.
		Font titleFont = new Font(fontType, Font.BOLD, fontSize + 6);
		font = new Font(fontType, Font.PLAIN, fontSize);
		englishFont = new Font(englishFontType, Font.PLAIN, EnglishFontSize);
		Font boldFont = new Font(fontType, Font.ITALIC + Font.BOLD,
				fontSize + 2);

		// Set font
		for (Component component : this.getComponents()) {
			component.setFont(font);
		}
		for (Component component : generalLayeredPane.getComponents()) {
			component.setFont(font);
			// In inquiry mode this disables components whose class is exactly JTextField or
			// JComboBox; date fields (JFormattedTextField), check boxes, buttons and the AWT
			// password field fail this exact-class test and keep their state.
			if (canOnlyInquiry)
				if (component.getClass().equals(JTextField.class)
						|| component.getClass().equals(JComboBox.class))
					component.setEnabled(!canOnlyInquiry);
		}
		titleLabel.setFont(titleFont);
		modeLabel.setFont(boldFont);
		tabbedPane.setFont(font);

		// Index 0 is the only tab, added in initComponents for the general pane.
		tabbedPane.setTitleAt(0, displayStrings.getString("General"));

		// Title is the StaffTitle text followed by the Inquiry or the Update text, depending on
		// the mode.
		String title = displayStrings.getString("StaffTitle");
		if (canOnlyInquiry) {
			title += displayStrings.getString("Inquiry");
		} else
			title += displayStrings.getString("Update");
		titleLabel.setText(title);

		loginNameLabel.setText(displayStrings.getString("LoginName"));

		// General pane
		activeLabel.setText(displayStrings.getString("Active"));
		staffNumberLabel.setText(displayStrings.getString("StaffNumber"));
		nameLabel.setText(displayStrings.getString("Name"));
		nameFLabel.setText(displayStrings.getString("NameInForeign"));
		telLabel.setText(displayStrings.getString("Tel"));
		emailLabel.setText(displayStrings.getString("email"));
		idLabel.setText(displayStrings.getString("Identity"));
		passwordLabel.setText(displayStrings.getString("Password"));
		primaryLocaleLabel.setText(displayStrings.getString("PrimaryLocale"));
		staffNumberLabel.setText(displayStrings.getString("StaffNumber"));
		staffTypePrompt.setText(displayStrings.getString("Type"));
		joinDateLabel.setText(displayStrings.getString("JoinDate"));
		leftDateLabel.setText(displayStrings.getString("LeftDate"));
		securityLevelPrompt.setText(displayStrings.getString("SecurityLevel"));
		operatorLabel.setText(displayStrings.getString("Operator"));
		securityLevelPrompt.setToolTipText(errorMessages.getString("0-10005"));
		securityLevelCombo.setToolTipText(errorMessages.getString("0-10005"));

		// Audit Data
		addByLabel.setText(displayStrings.getString("AddBy"));
		addTimeLabel.setText(displayStrings.getString("AddTime"));
		updateByLabel.setText(displayStrings.getString("UpdateBy"));
		updateTimeLabel.setText(displayStrings.getString("UpdateTime"));

		// Buttons
		enterButton.setText(displayStrings.getString("enterButton"));
		enterButton.setToolTipText(errorMessages.getString("0-10001"));
		setAsSysAdminButton.setText(displayStrings
				.getString("setAsSysAdminButton"));
		duplicateButton.setText(displayStrings.getString("duplicateButton"));
		saveButton.setText(displayStrings.getString("saveButton"));
		deleteButton.setText(displayStrings.getString("deleteButton"));
		cancelButton.setText(displayStrings.getString("cancelButton"));

	}

	/**
	 * Fills the lookup-driven parts: the sales staff type code, the staff type and security level
	 * combos with their description labels, the locale combo, the login field's listeners, and
	 * text field widths and verifiers taken from the staff table's column metadata.
	 */
	@SuppressWarnings("unchecked")
	private void setComponents() {
		// For Search Function
		ArrayList<String> fields = new ArrayList<String>();
		ArrayList<Object> values = new ArrayList<Object>();
		fields.add("CompanyCode");
		fields.add("Type");
		values.add(this.curUser.getCompanyCode());
		values.add("Inv_Need_Sales");
		this.staffTypeForSales = Check.getStrFieldFromDB("BooleanSettings",
				fields, values, "Prefix");

		loginNameText.setText("");
		// Right-click on the enabled login field opens a search over LoginName, Name and
		// NameInForeign, seeded with the current text, and copies the chosen value back into the
		// field. The check needs the modifier mask to equal BUTTON3_MASK exactly, so a right-click
		// with a key held does not open it.
		loginNameText.addMouseListener(new MouseAdapter() {
			public void mouseReleased(MouseEvent e) {
				JTextField txt = (JTextField) e.getSource();
				if (!txt.isEnabled())
					return;
				runningMouseOption = true;
				if (e.getModifiers() == MouseEvent.BUTTON3_MASK) {
					SelectionOptions selection = null;
					if (selection == null) {
						ArrayList<String> conditionList = new ArrayList<String>();
						ArrayList<Object> conditionValues = new ArrayList<Object>();
						String[] fieldNamesForShow = { "Active", "StaffNumber" };
						String[] searchFieldNames = { "LoginName", "Name",
								"NameInForeign" };

						String search = loginNameText.getText();
						selection = new SelectionOptions(dbName,
								searchFieldNames, fieldNamesForShow, search,
								conditionList, conditionValues, curUser);
					}

					if (selection.showDialog(null, displayStrings
							.getString("StaffSearch"))) {
						loginNameText.setText(selection.getSelection());
					}
				}

				runningMouseOption = false;
			}
		});
		loginNameText.setToolTipText(errorMessages.getString("0-10001"));
		// Enter in the login field only moves focus on; the lookup itself runs from the Enter
		// button or the constructor through showNext.
		loginNameText.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				((JTextField) evt.getSource()).transferFocus();
			}
		});
		loginNameText.addFocusListener(new java.awt.event.FocusListener() {
			@Override
			public void focusGained(FocusEvent arg0) {
			}

			@Override
			public void focusLost(FocusEvent arg0) {
			}
		});

		// staffTypeCombo is used to show vector values, it maybe empty
		fields.set(0, "Category");
		// The lists go from [CompanyCode, Type] / [company, Inv_Need_Sales] to [Category] /
		// [StaffType], so the next call reads every staff type code in TypeList.
		values.set(0, "StaffType");
		fields.remove(1);
		values.remove(1);
		Vector<String> typeValues = new Vector<String>();
		// The combo stays empty when no TypeList row matches; saveData checks getItemCount and
		// then writes an empty Type.
		typeValues = Check.getComboValues("TypeList", "Type", "", fields,
				values, false);
		for (int i = 0; i < typeValues.size(); i++)
			staffTypeCombo.addItem(typeValues.elementAt(i));

		// The selected code is added as a second condition, making the lists [Category, Type] /
		// [StaffType, code], to read the description shown next to the combo.
		fields.add("Type");
		values.add((String) staffTypeCombo.getSelectedItem());
		// Get typeDescription
		this.staffTypeDescription.setText(Check.getStrFieldFromDB("TypeList",
				fields, values, "Description"));
		// Each later change of staff type builds fresh condition lists, so this listener does not
		// depend on the shared lists, which are changed again below.
		staffTypeCombo.addItemListener(new ItemListener() {

			@Override
			public void itemStateChanged(ItemEvent arg0) {
				ArrayList<String> fields = new ArrayList<String>();
				ArrayList<Object> values = new ArrayList<Object>();
				fields.add("Category");
				fields.add("Type");
				values.add("StaffType");
				values.add((String) staffTypeCombo.getSelectedItem());
				// Get typeDescription
				staffTypeDescription.setText(Check.getStrFieldFromDB(
						"TypeList", fields, values, "Description"));
			}

		});

		// securityLevelCombo is used to show vector values, it maybe empty
		values.set(0, "SecuLevel");
		// With the first value switched to SecuLevel and the trailing Type condition removed, the
		// lists read [Category] / [SecuLevel] for loading the security level codes.
		fields.remove(fields.size() - 1);
		values.remove(values.size() - 1);
		Vector<String> countryValues = new Vector<String>();
		countryValues = Check.getComboValues("TypeList", "Type", "", fields,
				values, false);
		// The codes loaded just above fill the security level combo; when none exist the combo
		// stays empty and saveData writes an empty SecurityLevel.
		for (int i = 0; i < countryValues.size(); i++)
			securityLevelCombo.addItem(countryValues.elementAt(i));

		fields.add("Type");
		values.add((String) securityLevelCombo.getSelectedItem());
		// Get typeDescription
		securityLevelDescription.setText(Check.getStrFieldFromDB("TypeList",
				fields, values, "Description"));
		securityLevelCombo.addItemListener(new ItemListener() {
			@Override
			public void itemStateChanged(ItemEvent arg0) {
				ArrayList<String> fields = new ArrayList<String>();
				ArrayList<Object> values = new ArrayList<Object>();
				fields.add("Category");
				fields.add("Type");
				values.add("SecuLevel");
				values.add((String) securityLevelCombo.getSelectedItem());
				// Get typeDescription
				securityLevelDescription.setText(Check.getStrFieldFromDB(
						"TypeList", fields, values, "Description"));
			}
		});

		Locale[] localeList = Constants.LOCALE_LIST;
		// The first entry is an empty locale so a staff row can have no primary locale. Because
		// Locale equality compares language and country, getData can select a stored locale by
		// building a new Locale from the two stored columns.
		primaryLocaleCombo.addItem(new Locale("", ""));
		for (int i = 0; i < localeList.length; i++)
			primaryLocaleCombo.addItem(localeList[i]);
		// Shows the chosen locale's language and country, each named in that locale's own
		// language, through a MessageFormat pattern; the empty locale clears the description.
		primaryLocaleCombo.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent e) {
				Locale curLocale = (Locale) ((JComboBox) e.getSource())
						.getSelectedItem();
				if (curLocale.getLanguage().equals(""))
					primaryLocaleDescription.setText("");
				else {
					String message = MessageFormat.format(errorMessages
							.getString("0-10006"), curLocale
							.getDisplayLanguage(curLocale), curLocale
							.getDisplayCountry(curLocale));
					primaryLocaleDescription.setText(message);
				}
			}
		});

		// Date Button
		joinDateButton.setToolTipText(errorMessages.getString("0-10003"));
		leftDateButton.setToolTipText(errorMessages.getString("0-10003"));

		try {
			// Every staff row is read here only to get column metadata; the row values themselves
			// are not used.
			Connection conn = new DBConnection().getConnection(false);
			try {
				Statement stat = conn.createStatement();
				ResultSet rs = stat.executeQuery("SELECT * FROM " + dbName);
				CachedRowSet crs = new CachedRowSetImpl();
				crs.setTableName(dbName);
				crs.populate(rs); // Get all the field data from mySQL

				ResultSetMetaData rsmdDB = crs.getMetaData();
				// The verifier built with false goes to Name and StaffNumber, which validity also
				// requires to be non-empty; the one built with true goes to the other text fields.
				// What each flag allows is decided inside VerifierOfTextFieldLength.
				VerifierOfTextFieldLength vTextNotBlank = new VerifierOfTextFieldLength(
						false, curUser);
				VerifierOfTextFieldLength vText = new VerifierOfTextFieldLength(
						true, curUser);
				// A single EnterForNextFocus instance becomes the action of the date fields and of
				// every text field set up in the loop below.
				EnterForNextFocus enterNextFocus = new EnterForNextFocus();

				joinDateText.setAction(enterNextFocus);
				leftDateText.setAction(enterNextFocus);

				// JDBC columns are numbered from 1 and names are matched ignoring case; a column
				// with no branch here leaves its field as initComponents set it.
				for (int i = 1; i <= rsmdDB.getColumnCount(); i++) {
					String className = rsmdDB.getColumnClassName(i); // "java.lang.String"
					// Width in characters is precision minus scale; e.g. a VARCHAR(20) column
					// reports precision 20 and scale 0, giving 20 columns. For LoginName this
					// width is also the maximum length showNext accepts for a new login name.
					int columnWidth = rsmdDB.getPrecision(i)
							- rsmdDB.getScale(i);
					if (rsmdDB.getColumnName(i).equalsIgnoreCase("LoginName")) {
						loginNameText.setColumns(columnWidth);
					} else if (rsmdDB.getColumnName(i).equalsIgnoreCase("Name")) {
						nameText.setColumns(columnWidth);
						nameText.setName("Name");
						nameText.setInputVerifier(vTextNotBlank);
						nameText.setAction(enterNextFocus);
					} else if (rsmdDB.getColumnName(i).equalsIgnoreCase(
							"NameInForeign")) {
						nameFText.setColumns(columnWidth);
						nameFText.setName("Name");
						nameFText.setInputVerifier(vText);
						nameFText.setAction(enterNextFocus);
					} else if (rsmdDB.getColumnName(i).equalsIgnoreCase("Tel")) {
						telText.setColumns(columnWidth);
						telText.setName("Tel");
						telText.setInputVerifier(vText);
						telText.setAction(enterNextFocus);
					} else if (rsmdDB.getColumnName(i).equalsIgnoreCase("email")) {
						emailText.setColumns(columnWidth);
						emailText.setName("email");
						emailText.setInputVerifier(vText);
						emailText.setAction(enterNextFocus);
					} else if (rsmdDB.getColumnName(i).equalsIgnoreCase(
							"StaffNumber")) {
						staffNumberText.setColumns(columnWidth);
						staffNumberText.setName("StaffNumber");
						staffNumberText.setInputVerifier(vTextNotBlank);
						staffNumberText.setAction(enterNextFocus);
					} else if (rsmdDB.getColumnName(i)
							.equalsIgnoreCase("Identity")) {
						idText.setColumns(columnWidth);
						idText.setName("Identity");
						idText.setInputVerifier(vText);
						idText.setAction(enterNextFocus);
					} else if (rsmdDB.getColumnName(i).equalsIgnoreCase(
							"Password")) {
						// The password field gets a fixed width of 15, the same maximum length
						// that validity enforces.
						passwordawtText.setColumns(15);
					}
				}

				// rs is the select all from DB table. and the crs will has the
				// whole data from DB table...
				crs.close();
				rs.close();
				stat.close();
				conn.close();

			}

			catch (SQLException e) {
				// An SQL or I/O error here is only printed to standard error; the panel still
				// opens, with the text field widths set in initComponents.
				e.printStackTrace();
			}

		} catch (SQLException e) {
			e.printStackTrace();

		} catch (IOException e) {
			e.printStackTrace();

		}

	}

	/** query the data need to be showed */
	@SuppressWarnings("unchecked")
	private void getData() {
		// Looks up the row whose LoginName equals the field text, which showNext has already
		// uppercased, and either fills every detail widget from it or, when none matches, switches
		// to Add mode with default values.
		try {
			Connection conn = new DBConnection().getConnection(false);
			try {

				Statement stat = conn.createStatement();
				ArrayList<String> fields = new ArrayList<String>();
				ArrayList<Object> values = new ArrayList<Object>();
				fields.add("LoginName");
				values.add(loginNameText.getText());
				// The WHERE text is built by Check from the parallel lists; the empty last
				// argument is the trailing operator passed to that helper.
				String conditions = Check.mergeConditionsByGivenLastOperator(
						fields, values, "");
				String sql = "SELECT * FROM " + dbName + " WHERE " + conditions;
				ResultSet rs = stat.executeQuery(sql);
				// No matching row means Add mode: Delete and Copy are disabled because there is no
				// stored record to remove or copy.
				if (rs == null || !rs.next()) {
					modeLabel.setForeground(Color.red);
					modeLabel.setText(displayStrings.getString("Add"));
					deleteButton.setEnabled(false);
					duplicateButton.setEnabled(false);
					// Initialise the inputs
					activeCheckBox.setSelected(true);
					setActiveCB();
					enableUserCheckBox.setSelected(true);
					setEnableUserCheckBox();
					// The default security level is the last code in the combo, or an empty string
					// when the combo has none, in which case setSelectedItem leaves the selection
					// unchanged.
					String defaultSL = "";
					if (securityLevelCombo.getItemCount() > 0)
						defaultSL = (String) securityLevelCombo
								.getItemAt(securityLevelCombo.getItemCount() - 1);
					securityLevelCombo.setSelectedItem(defaultSL);
					operatorCheckBox.setSelected(false);
					setOperator();
					// instanceof also matches JFormattedTextField, so the date and audit fields in
					// the pane are cleared too; the AWT password field is not a JTextField and is
					// reset separately below.
					for (Component component : generalLayeredPane
							.getComponents()) {
						if (component instanceof JTextField) {
							((JTextField) component).setText("");
						}
					}
					// An empty component name means there is no stored password to fall back on,
					// and a zero echo character shows the typed text unmasked.
					passwordawtText.setName("");
					passwordawtText.setText("");
					passwordawtText.setEchoChar('\0');

					Date today = new Date(); // Set default joinDate as today's
					// date
					joinDateText.setValue(today);

					// Left date stays empty for a new record, which fits the record starting as
					// active.
					leftDateText.setValue(null); // keep leftDate as blank

					addByText.setText("");
					addTimeText.setValue(null);
				} else {
					// In inquiry mode the mode label keeps its Inquiry text and Delete and Copy
					// keep their current state.
					if (!canOnlyInquiry) {
						modeLabel.setText(displayStrings.getString("Modify"));
						deleteButton.setEnabled(true);
						duplicateButton.setEnabled(true);
					}
					modeLabel.setForeground(SystemColor.textText);

					staffNumberText.setText(rs.getString("StaffNumber"));
					nameText.setText(rs.getString("Name"));
					nameFText.setText(rs.getString("NameInForeign"));
					telText.setText(rs.getString("Tel"));
					emailText.setText(rs.getString("email"));
					idText.setText(rs.getString("Identity"));

					// The decoded stored password is kept in the AWT component's name as the value
					// to fall back on: the focus-lost handler puts it back when the field is left
					// empty, and saveData uses it if the field is empty at save time.
					passwordawtText.setName(Security.decodeBASE64(rs
							.getString("Password"))); // Backup for original
					// password
					passwordawtText.setText("");
					passwordawtText.setEchoChar('*');
					passwordawtText.setText(Security.decodeBASE64(rs
							.getString("Password")));

					String lang = rs.getString("PrimaryLocale-Language");
					String country = rs.getString("PrimaryLocale-Country");
					primaryLocaleCombo.setSelectedItem(new Locale(lang, country));

					// As with any non-editable JComboBox, a stored code that is not in the list
					// leaves the previous selection in place.
					staffTypeCombo.setSelectedItem(rs.getString("Type"));

					activeCheckBox.setSelected(rs.getBoolean("Active"));
					setActiveCB();

					enableUserCheckBox.setSelected(rs.getBoolean("Enable"));
					setEnableUserCheckBox();

					// Dates after the 2998 cut-off are placeholders for 'no date' and are shown
					// empty; e.g. a LeftDate of 2999-01-01, which saveData writes for a blank left
					// date, is after 2998-01-01 and gives a blank field.
					if (defaultDate.getTime().before(rs.getDate("JoinDate"))) {
						joinDateText.setValue(null);
					} else {
						java.util.Date date = rs.getDate("JoinDate");
						joinDateText.setValue(date);
					}
					if (defaultDate.getTime().before(rs.getDate("LeftDate"))) {
						leftDateText.setValue(null);
					} else {
						java.util.Date date = rs.getDate("LeftDate");
						leftDateText.setValue(date);
					}

					operatorCheckBox.setSelected(rs.getBoolean("Operator"));
					setOperator();

					securityLevelCombo
							.setSelectedItem(rs.getString("SecurityLevel"));

					addByText.setText(rs.getString("AddBy"));
					addTimeText.setValue(rs.getTimestamp("AddTime"));
					updateByText.setText(rs.getString("UpdateBy"));
					// UpdateTime uses the same cut-off, so a placeholder update time also shows as
					// empty.
					if (defaultDate.getTime().before(rs.getDate("UpdateTime"))) {
						updateTimeText.setValue(null);
					} else {
						updateTimeText.setValue(rs.getTimestamp("UpdateTime"));
					}
				}
				// The result set, statement and connection are closed here after either branch has
				// filled the widgets; a failure while closing is only printed.
				try {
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
	 * Relabels the active check box as Serving or Left; each code path that changes the box's
	 * state calls this afterwards so the caption matches.
	 */
	private void setActiveCB() {
		if (activeCheckBox.isSelected())
			activeCheckBox.setText(displayStrings.getString("Serving"));
		else
			activeCheckBox.setText(displayStrings.getString("Left"));
	}

	/**
	 * Relabels the enable check box to match its state, like setActiveCB.
	 */
	private void setEnableUserCheckBox() {
		if (enableUserCheckBox.isSelected())
			enableUserCheckBox
					.setText(displayStrings.getString("EnableUser"));
		else
			enableUserCheckBox.setText(displayStrings
					.getString("DisableUser"));
	}

	/**
	 * Relabels the operator check box as Authorized or Non-Authorized to match its state.
	 */
	private void setOperator() {
		if (operatorCheckBox.isSelected()) {
			operatorCheckBox.setText(displayStrings.getString("Authorized"));
		} else {
			operatorCheckBox.setText(displayStrings
					.getString("Non-Authorized"));
		}
	}

	/** initComponents */
	private void initComponents() {
		// Creates every widget with placeholder texts that updateDisplay, getData and the
		// listeners replace later, places the general-pane widgets at fixed pixel bounds (a
		// JLayeredPane has no layout manager by default), and arranges the panel's rows with a
		// GroupLayout.
		titleLabel = new JLabel();
		modeLabel = new JLabel();
		loginNameLabel = new JLabel();
		loginNameText = new JTextField();
		enterButton = new JButton();
		loginName = new JLabel();
		tabbedPane = new JTabbedPane();
		generalLayeredPane = new JLayeredPane();
		addTimeLabel = new JLabel();
		addByText = new JTextField();
		// Audit times use a medium date plus short time in the user's locale, while the join and
		// left dates below use a medium date only; setValue(null) shows any of them empty.
		addTimeText = new JFormattedTextField(DateFormat.getDateTimeInstance(
				DateFormat.MEDIUM, DateFormat.SHORT, curUser.getLocale()));
		addByLabel = new JLabel();
		updateByLabel = new JLabel();
		updateByText = new JTextField();
		updateTimeLabel = new JLabel();
		updateTimeText = new JFormattedTextField(DateFormat.getDateTimeInstance(
				DateFormat.MEDIUM, DateFormat.SHORT, curUser.getLocale()));
		securityLevelCombo = new JComboBox();// securityLevelCombo is used to
		// show vector values, it maybe empty
		activeCheckBox = new JCheckBox();
		activeLabel = new JLabel();
		nameText = new JTextField();
		nameLabel = new JLabel();
		nameFLabel = new JLabel();
		nameFText = new JTextField();
		securityLevelDescription = new JLabel();
		securityLevelPrompt = new JLabel();
		operatorCheckBox = new JCheckBox();
		operatorLabel = new JLabel();
		primaryLocaleLabel = new JLabel();
		primaryLocaleCombo = new JComboBox();
		primaryLocaleDescription = new JLabel();
		staffTypePrompt = new JLabel();
		staffTypeCombo = new JComboBox();// staffTypeCombo is used to show
		// vector values, it maybe empty
		staffTypeDescription = new JLabel();
		joinDateLabel = new JLabel();
		joinDateText = new JFormattedTextField(DateFormat.getDateInstance(
				DateFormat.MEDIUM, curUser.getLocale()));
		staffNumberText = new JTextField();
		leftDateLabel = new JLabel();
		leftDateText = new JFormattedTextField(DateFormat.getDateInstance(
				DateFormat.MEDIUM, curUser.getLocale()));
		staffNumberLabel = new JLabel();
		idLabel = new JLabel();
		idText = new JTextField();
		passwordLabel = new JLabel();
		// The icon is read from a path relative to the working directory; if the file is absent
		// the button shows no image.
		leftDateButton = new JButton(new ImageIcon("config/calenda.gif")); // Date
		// button
		// imbed
		// calenda
		// icon
		passwordawtText = new TextField();
		joinDateButton = new JButton(new ImageIcon("config/calenda.gif")); // Date
		// button
		// imbed
		// calenda
		// icon
		enableUserCheckBox = new JCheckBox();
		setAsSysAdminButton = new JButton();
		telText = new JTextField();
		telLabel = new JLabel();
		emailLabel = new JLabel();
		emailText = new JTextField();
		saveButton = new JButton();
		deleteButton = new JButton();
		cancelButton = new JButton();
		duplicateButton = new JButton();

		titleLabel.setFont(new java.awt.Font("微软雅黑", 1, 16));
		titleLabel.setText("Staff List Maintenance");
		titleLabel.setFocusable(false);

		modeLabel.setFont(new java.awt.Font("微软雅黑", 1, 14));
		modeLabel.setHorizontalAlignment(SwingConstants.LEFT);
		modeLabel.setText("Inquiry");

		loginNameLabel.setText("Login Name :");

		// This width is replaced by the LoginName column width in setComponents when that column
		// exists, and the placeholder text is cleared there.
		loginNameText.setColumns(6);
		loginNameText.setText("1234567");

		enterButton.setText("Enter");
		enterButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				enterButtonActionPerformed(evt);
			}
		});

		// loginName is the status line under the search row: it shows the found staff name, a
		// 'new' note or error messages.
		loginName.setText(" ");

		tabbedPane.setName("");

		// Widgets in this pane are placed by the setBounds calls that follow each add.
		generalLayeredPane.setBackground(new Color(204, 204, 255));
		generalLayeredPane.setBorder(BorderFactory.createEtchedBorder());

		addTimeLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		addTimeLabel.setText("at");
		generalLayeredPane.add(addTimeLabel, JLayeredPane.DEFAULT_LAYER);
		addTimeLabel.setBounds(230, 260, 40, 17);

		addByText.setText("User");
		addByText.setEnabled(false);
		generalLayeredPane.add(addByText, JLayeredPane.DEFAULT_LAYER);
		addByText.setBounds(130, 260, 90, 23);

		addTimeText.setText("20100101");
		addTimeText.setEnabled(false);
		generalLayeredPane.add(addTimeText, JLayeredPane.DEFAULT_LAYER);
		addTimeText.setBounds(280, 260, 190, 20);

		addByLabel.setText("Added by :");
		generalLayeredPane.add(addByLabel, JLayeredPane.DEFAULT_LAYER);
		addByLabel.setBounds(20, 260, 70, 20);

		updateByLabel.setText("updated By");
		generalLayeredPane.add(updateByLabel, JLayeredPane.DEFAULT_LAYER);
		updateByLabel.setBounds(20, 290, 70, 17);

		updateByText.setText("User");
		updateByText.setEnabled(false);
		generalLayeredPane.add(updateByText, JLayeredPane.DEFAULT_LAYER);
		updateByText.setBounds(130, 290, 90, 23);

		updateTimeLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		updateTimeLabel.setText("at");
		generalLayeredPane.add(updateTimeLabel, JLayeredPane.DEFAULT_LAYER);
		updateTimeLabel.setBounds(230, 290, 40, 20);

		updateTimeText.setText("20100101");
		updateTimeText.setEnabled(false);
		generalLayeredPane.add(updateTimeText, JLayeredPane.DEFAULT_LAYER);
		updateTimeText.setBounds(280, 290, 190, 20);

		generalLayeredPane.add(securityLevelCombo,
				JLayeredPane.DEFAULT_LAYER);
		securityLevelCombo.setBounds(130, 140, 60, 23);

		activeCheckBox.setText("Left");
		activeCheckBox.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				activeCheckBoxActionPerformed(evt);
			}
		});
		generalLayeredPane.add(activeCheckBox, JLayeredPane.DEFAULT_LAYER);
		activeCheckBox.setBounds(330, 20, 130, 25);

		activeLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		activeLabel.setText("Status");
		generalLayeredPane.add(activeLabel, JLayeredPane.DEFAULT_LAYER);
		activeLabel.setBounds(260, 20, 60, 20);

		nameText.setText("Name");
		generalLayeredPane.add(nameText, JLayeredPane.DEFAULT_LAYER);
		nameText.setBounds(130, 50, 230, 23);

		nameLabel.setText("Name :");
		generalLayeredPane.add(nameLabel, JLayeredPane.DEFAULT_LAYER);
		nameLabel.setBounds(20, 50, 50, 17);

		nameFLabel.setText("Foreign Name :");
		generalLayeredPane.add(nameFLabel, JLayeredPane.DEFAULT_LAYER);
		nameFLabel.setBounds(20, 230, 100, 17);

		nameFText.setText("Name");
		generalLayeredPane.add(nameFText, JLayeredPane.DEFAULT_LAYER);
		nameFText.setBounds(130, 230, 130, 23);

		securityLevelDescription.setText("Operator");
		generalLayeredPane.add(securityLevelDescription,
				JLayeredPane.DEFAULT_LAYER);
		securityLevelDescription.setBounds(210, 140, 160, 20);

		securityLevelPrompt.setText("Security Level :");
		generalLayeredPane.add(securityLevelPrompt,
				JLayeredPane.DEFAULT_LAYER);
		securityLevelPrompt.setBounds(20, 140, 110, 20);

		operatorCheckBox.setText("non-authorized");
		operatorCheckBox.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				operatorCheckBoxActionPerformed(evt);
			}
		});
		generalLayeredPane.add(operatorCheckBox, JLayeredPane.DEFAULT_LAYER);
		operatorCheckBox.setBounds(540, 140, 160, 20);

		operatorLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		operatorLabel.setText("Data Update/Input Right:");
		generalLayeredPane.add(operatorLabel, JLayeredPane.DEFAULT_LAYER);
		operatorLabel.setBounds(380, 140, 160, 20);

		primaryLocaleLabel.setText("Primary Locale:");
		generalLayeredPane.add(primaryLocaleLabel,
				JLayeredPane.DEFAULT_LAYER);
		primaryLocaleLabel.setBounds(20, 170, 100, 17);

		generalLayeredPane.add(primaryLocaleCombo,
				JLayeredPane.DEFAULT_LAYER);
		primaryLocaleCombo.setBounds(130, 170, 100, 23);

		primaryLocaleDescription.setText("Region:    Language:");
		generalLayeredPane.add(primaryLocaleDescription,
				JLayeredPane.DEFAULT_LAYER);
		primaryLocaleDescription.setBounds(240, 170, 350, 20);

		staffTypePrompt.setText("Staff Type:");
		generalLayeredPane.add(staffTypePrompt, JLayeredPane.DEFAULT_LAYER);
		staffTypePrompt.setBounds(20, 110, 80, 20);

		generalLayeredPane.add(staffTypeCombo, JLayeredPane.DEFAULT_LAYER);
		staffTypeCombo.setBounds(130, 110, 60, 23);

		staffTypeDescription.setText("Sales Person");
		generalLayeredPane.add(staffTypeDescription,
				JLayeredPane.DEFAULT_LAYER);
		staffTypeDescription.setBounds(210, 110, 300, 20);

		joinDateLabel.setText("Join Date:");
		generalLayeredPane.add(joinDateLabel, JLayeredPane.DEFAULT_LAYER);
		joinDateLabel.setBounds(20, 200, 90, 20);

		joinDateText.setText("");
		generalLayeredPane.add(joinDateText, JLayeredPane.DEFAULT_LAYER);
		joinDateText.setBounds(130, 200, 90, 21);

		staffNumberText.setText("S001");
		generalLayeredPane.add(staffNumberText, JLayeredPane.DEFAULT_LAYER);
		staffNumberText.setBounds(130, 20, 50, 23);

		leftDateLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		leftDateLabel.setText("Left Date :");
		generalLayeredPane.add(leftDateLabel, JLayeredPane.DEFAULT_LAYER);
		leftDateLabel.setBounds(290, 200, 90, 20);

		leftDateText.setText("20100101");
		// Losing focus checks a typed left date against the active status; see
		// leftDateTextFocusLost.
		leftDateText.addFocusListener(new java.awt.event.FocusAdapter() {
			public void focusLost(java.awt.event.FocusEvent evt) {
				leftDateTextFocusLost(evt);
			}
		});
		generalLayeredPane.add(leftDateText, JLayeredPane.DEFAULT_LAYER);
		leftDateText.setBounds(400, 200, 90, 21);

		staffNumberLabel.setText("Staff#:");
		generalLayeredPane.add(staffNumberLabel, JLayeredPane.DEFAULT_LAYER);
		staffNumberLabel.setBounds(20, 20, 60, 20);

		idLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		idLabel.setText("ID:");
		generalLayeredPane.add(idLabel, JLayeredPane.DEFAULT_LAYER);
		idLabel.setBounds(300, 230, 80, 20);

		idText.setText("HK000000004324(1)");
		generalLayeredPane.add(idText, JLayeredPane.DEFAULT_LAYER);
		idText.setBounds(400, 230, 170, 23);

		passwordLabel.setText("Password :");
		generalLayeredPane.add(passwordLabel, JLayeredPane.DEFAULT_LAYER);
		passwordLabel.setBounds(20, 80, 90, 20);

		leftDateButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				leftDateButtonActionPerformed(evt);
			}
		});
		generalLayeredPane.add(leftDateButton, JLayeredPane.DEFAULT_LAYER);
		leftDateButton.setBounds(490, 199, 28, 22);

		passwordawtText.setText("textField1");
		// Focus entry unmasks the field for new input, and focus loss puts back the stored
		// password if nothing was typed.
		passwordawtText.addFocusListener(new java.awt.event.FocusAdapter() {
			public void focusGained(java.awt.event.FocusEvent evt) {
				passwordawtTextFocusGained(evt);
			}

			public void focusLost(java.awt.event.FocusEvent evt) {
				passwordawtTextFocusLost(evt);
			}
		});
		generalLayeredPane.add(passwordawtText, JLayeredPane.DEFAULT_LAYER);
		passwordawtText.setBounds(130, 80, 120, 22);

		joinDateButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				joinDateButtonActionPerformed(evt);
			}
		});
		generalLayeredPane.add(joinDateButton, JLayeredPane.DEFAULT_LAYER);
		joinDateButton.setBounds(220, 199, 28, 22);

		enableUserCheckBox.setText("User Login Disabled");
		enableUserCheckBox
				.addActionListener(new java.awt.event.ActionListener() {
					public void actionPerformed(java.awt.event.ActionEvent evt) {
						enableUserCheckBoxActionPerformed(evt);
					}
				});
		generalLayeredPane
				.add(enableUserCheckBox, JLayeredPane.DEFAULT_LAYER);
		enableUserCheckBox.setBounds(490, 20, 200, 25);

		setAsSysAdminButton.setText("Set as System Admin");
		setAsSysAdminButton
				.addActionListener(new java.awt.event.ActionListener() {
					public void actionPerformed(java.awt.event.ActionEvent evt) {
						setAsSysAdminButtonActionPerformed(evt);
					}
				});
		generalLayeredPane
				.add(setAsSysAdminButton, JLayeredPane.DEFAULT_LAYER);
		setAsSysAdminButton.setBounds(501, 280, 190, 25);

		telText.setText("tel");
		generalLayeredPane.add(telText, JLayeredPane.DEFAULT_LAYER);
		telText.setBounds(470, 50, 130, 23);

		telLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		telLabel.setText("Telephone :");
		generalLayeredPane.add(telLabel, JLayeredPane.DEFAULT_LAYER);
		telLabel.setBounds(380, 50, 80, 20);

		emailLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		emailLabel.setText("email :");
		generalLayeredPane.add(emailLabel, JLayeredPane.DEFAULT_LAYER);
		emailLabel.setBounds(400, 80, 60, 20);

		emailText.setText("email");
		generalLayeredPane.add(emailText, JLayeredPane.DEFAULT_LAYER);
		emailText.setBounds(470, 80, 230, 23);

		// The general pane is the tab at index 0 that updateDisplay retitles.
		tabbedPane.addTab("General", generalLayeredPane);

		saveButton.setText("Save");
		saveButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				saveButtonActionPerformed(evt);
			}
		});

		deleteButton.setText("Delete");
		deleteButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				deleteButtonActionPerformed(evt);
			}
		});

		cancelButton.setText("Cancel");
		cancelButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				cancelButtonActionPerformed(evt);
			}
		});

		duplicateButton.setText("Copy");
		duplicateButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				duplicateButtonActionPerformed(evt);
			}
		});

		// Rows from top to bottom: title with mode label, login row with Enter, status line, the
		// tab pane at 358 pixels high, then the four edit buttons aligned to the right.
		GroupLayout layout = new GroupLayout(
				this);
		this.setLayout(layout);
		layout.setHorizontalGroup(layout
				.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(layout
						.createSequentialGroup()
						.addContainerGap()
						.addGroup(layout
								.createParallelGroup(GroupLayout.Alignment.LEADING)
								.addGroup(layout
										.createSequentialGroup()
										.addGap(10, 10, 10)
										.addComponent(loginNameLabel)
										.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
										.addGroup(layout
												.createParallelGroup(GroupLayout.Alignment.LEADING)
												.addComponent(loginName,
														GroupLayout.PREFERRED_SIZE, 346,
														GroupLayout.PREFERRED_SIZE)
												.addGroup(layout
														.createSequentialGroup()
														.addComponent(loginNameText,
																GroupLayout.PREFERRED_SIZE, 151,
																GroupLayout.PREFERRED_SIZE)
														.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
														.addComponent(enterButton,
																GroupLayout.PREFERRED_SIZE, 80,
																GroupLayout.PREFERRED_SIZE))))
								.addComponent(tabbedPane,
										GroupLayout.DEFAULT_SIZE, 715,
										Short.MAX_VALUE)
								.addGroup(layout
										.createSequentialGroup()
										.addComponent(titleLabel,
												GroupLayout.PREFERRED_SIZE, 396,
												GroupLayout.PREFERRED_SIZE)
										.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED,
												241, Short.MAX_VALUE)
										.addComponent(modeLabel,
												GroupLayout.PREFERRED_SIZE, 78,
												GroupLayout.PREFERRED_SIZE))
								.addGroup(GroupLayout.Alignment.TRAILING, layout
										.createSequentialGroup()
										.addComponent(duplicateButton,
												GroupLayout.PREFERRED_SIZE, 79,
												GroupLayout.PREFERRED_SIZE)
										.addGap(11, 11, 11)
										.addComponent(saveButton,
												GroupLayout.PREFERRED_SIZE, 80,
												GroupLayout.PREFERRED_SIZE)
										.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
										.addComponent(deleteButton,
												GroupLayout.PREFERRED_SIZE, 80,
												GroupLayout.PREFERRED_SIZE)
										.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
										.addComponent(cancelButton,
												GroupLayout.PREFERRED_SIZE, 84,
												GroupLayout.PREFERRED_SIZE)))
						.addContainerGap()));
		layout.setVerticalGroup(layout
				.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(layout
						.createSequentialGroup()
						.addContainerGap()
						.addGroup(layout
								.createParallelGroup(GroupLayout.Alignment.BASELINE)
								.addComponent(modeLabel,
										GroupLayout.PREFERRED_SIZE, 28,
										GroupLayout.PREFERRED_SIZE)
								.addComponent(titleLabel))
						.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
						.addGroup(layout
								.createParallelGroup(GroupLayout.Alignment.BASELINE)
								.addComponent(loginNameLabel)
								.addComponent(enterButton)
								.addComponent(loginNameText,
										GroupLayout.PREFERRED_SIZE,
										GroupLayout.DEFAULT_SIZE,
										GroupLayout.PREFERRED_SIZE))
						.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
						.addComponent(loginName,
								GroupLayout.PREFERRED_SIZE, 17,
								GroupLayout.PREFERRED_SIZE)
						.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
						.addComponent(tabbedPane,
								GroupLayout.PREFERRED_SIZE, 358,
								GroupLayout.PREFERRED_SIZE)
						.addGap(18, 18, 18)
						.addGroup(layout
								.createParallelGroup(GroupLayout.Alignment.BASELINE)
								.addComponent(saveButton)
								.addComponent(deleteButton)
								.addComponent(cancelButton)
								.addComponent(duplicateButton))
						.addContainerGap(20, Short.MAX_VALUE)));
	}

	/**
	 * Makes the shown staff the system administrator: the email is checked first, then validity,
	 * then security level '0' and operator rights are set before the row is saved and the login
	 * name is stored as AdminLoginName in the System table.
	 */
	private void setAsSysAdminButtonActionPerformed(ActionEvent evt) {
		// Verify email address
		Check check = new Check(curUser);
		if (!check.isValidOfEmailAddress(emailText.getText())) {
			emailText.selectAll();
			emailText.requestFocus();
			return;
		}

		if (validity()) {
			// If '0' is not among the loaded codes, setSelectedItem leaves the current level
			// selected.
			securityLevelCombo.setSelectedItem("0"); // Should
			// be
			// 0,
			// could be changed later
			operatorCheckBox.setSelected(true);
			setOperator(); // Should be true, could be changed later

			String code = loginNameText.getText().toUpperCase();
			saveData(code);
			modeLabel.setText(displayStrings.getString("Modify"));
			modeLabel.setForeground(SystemColor.textText);
			duplicateButton.setEnabled(true);
			boolean ok = UpdateDB.updateDBData("System", null, null,
					"AdminLoginName", loginNameText.getText());
			// Only after the System update succeeds: the button had to be enabled to be clicked,
			// so curStatus is true and both it and Delete become disabled, and Delete gets the
			// same tooltip naming the login that showNext sets for the admin record.
			if (ok) {
				boolean curStatus = setAsSysAdminButton.isEnabled();
				setAsSysAdminButton.setEnabled(!curStatus); // setAsSysAdminButton's
				// new status
				deleteButton.setEnabled(!curStatus);
				if (deleteButton.isEnabled())
					deleteButton.setToolTipText(null);
				else {
					// put tooltip here.
					String tip = MessageFormat.format(displayStrings
							.getString("msg01"), loginNameText.getText());
					deleteButton.setToolTipText(tip);
				}
			}
		}
	}

	private void enableUserCheckBoxActionPerformed(ActionEvent evt) {
		setEnableUserCheckBox();
	}

	/**
	 * Blank text becomes a null value, so validity and saveData see no left date. A left date
	 * typed while the staff is marked active is refused with a message, cleared, and focus goes
	 * back to the field.
	 */
	private void leftDateTextFocusLost(FocusEvent evt) {
		if (leftDateText.getText().equals(""))
			leftDateText.setValue(null);
		else {
			if (activeCheckBox.isSelected()) {
				String message = MessageFormat.format(errorMessages
						.getString("4-10133"), activeLabel.getText(),
						displayStrings.getString("Serving"), leftDateLabel
								.getText());
				JOptionPane.showMessageDialog(this, message);
				leftDateText.setValue(null);
				leftDateText.requestFocus();
			}
		}
	}

	/**
	 * The date chooser opens only for inactive staff, starting from the current left date; an
	 * active staff only gets the same message as on focus loss.
	 */
	private void leftDateButtonActionPerformed(ActionEvent evt) {
		if (activeCheckBox.isSelected()) {
			String message = MessageFormat.format(errorMessages
					.getString("4-10133"), activeLabel.getText(),
					displayStrings.getString("Serving"), leftDateLabel
							.getText());
			JOptionPane.showMessageDialog(this, message);
		} else {
			DateChooser dateChooser = new DateChooser(
					(Date) leftDateText.getValue(), this.curUser);
			JButton thisButton = (JButton) evt.getSource();
			if (dateChooser.showDialog(null, thisButton, "Date Chooser"))
				if (dateChooser.getSelectedDate() != null)
					leftDateText.setValue(dateChooser.getSelectedDate());
		}
	}

	/**
	 * Opens the date chooser at the current join date and stores the picked date; cancelling or
	 * picking nothing leaves the field unchanged.
	 */
	private void joinDateButtonActionPerformed(ActionEvent evt) {
		DateChooser dateChooser = new DateChooser((Date) joinDateText
				.getValue(), this.curUser);
		JButton thisButton = (JButton) evt.getSource();
		if (dateChooser.showDialog(null, thisButton, "Date Chooser"))
			if (dateChooser.getSelectedDate() != null)
				joinDateText.setValue(dateChooser.getSelectedDate());
	}

	/**
	 * A masked field, with a non-zero echo character, is cleared and unmasked on entry, so the
	 * user types a new password in plain view instead of editing the masked one.
	 */
	private void passwordawtTextFocusGained(FocusEvent evt) {
		// Display password to prompt user to enter password
		if (passwordawtText.getEchoChar() != '\0') {
			passwordawtText.setText("");
			passwordawtText.setEchoChar('\0');
		}
	}

	/**
	 * Leaving the field empty puts back the password held in the component name and masks it; for
	 * a new record that name is empty, so the field stays empty.
	 */
	private void passwordawtTextFocusLost(FocusEvent evt) {
		String originalPassword = passwordawtText.getName();
		// Restore the original password when nothing was entered
		if (passwordawtText.getText().equals("")) {
			passwordawtText.setEchoChar('*');
			passwordawtText.setText(originalPassword);

		}
	}

	private void operatorCheckBoxActionPerformed(ActionEvent evt) {
		setOperator();
	}

	/**
	 * Starts a copy: the loaded values stay in the widgets while the login field is unlocked for a
	 * new name. The next showNext sees duplicating and, if the name is unused, keeps the values
	 * but resets status, password, dates and audit fields.
	 */
	private void duplicateButtonActionPerformed(ActionEvent evt) {
		duplicating = true;
		modeLabel.setText(displayStrings.getString("Copy"));
		String message = MessageFormat.format(errorMessages
				.getString("0-10004"), loginNameLabel.getText());
		loginName.setText(message);
		duplicateButton.setEnabled(false);
		deleteButton.setEnabled(false);
		loginNameText.setEnabled(true);
		loginNameText.selectAll();
		loginNameText.requestFocus();
	}

	/**
	 * Keeps the left date in step with the status: marking active clears it and marking inactive
	 * fills in today, matching validity's rule that active staff may not have a left date.
	 */
	private void activeCheckBoxActionPerformed(ActionEvent evt) {
		if (activeCheckBox.isSelected()) {
			leftDateText.setValue(null);
		} else {
			leftDateText.setValue(new Date());
		}
		setActiveCB();
	}

	/** Leave the detail view after confirmation */
	private void cancelButtonActionPerformed(ActionEvent evt) {
		// Asks for confirmation naming the uppercased login; on Yes the detail view closes without
		// saving, and setDetailEnabled also ends any copy in progress.
		String code = loginNameText.getText().toUpperCase();
		String message = MessageFormat.format(errorMessages
				.getString("3-10003"), loginNameLabel.getText(), code);
		int result = JOptionPane.showConfirmDialog(this, message,
				"Confirmation", JOptionPane.YES_NO_OPTION);
		if (result == JOptionPane.YES_OPTION) {
			this.setDetailEnabled(false);
			loginNameText.requestFocus();
		}
	}

	/**
	 * Deletion runs only after a Yes; showNext disables this button for the login stored as system
	 * admin.
	 */
	private void deleteButtonActionPerformed(ActionEvent evt) {
		String code = loginNameText.getText().toUpperCase();
		String message = MessageFormat.format(errorMessages
				.getString("3-10004"), loginNameLabel.getText(), code);
		int result = JOptionPane.showConfirmDialog(this, message,
				"Confirmation", JOptionPane.YES_NO_OPTION);
		if (result == JOptionPane.YES_OPTION) {
			deleteStaff(code);
			this.setDetailEnabled(false);
			loginNameText.requestFocus();
		}
	}

	/** delete the staff record with the given login name */
	@SuppressWarnings("unchecked")
	private void deleteStaff(String code) {
		// Deletes rows matching the LoginName condition; a success message appears only when at
		// least one row was removed, so zero rows give no message.
		try {
			Connection conn = new DBConnection().getConnection(false);
			try {

				Statement stat = conn.createStatement(
						ResultSet.TYPE_SCROLL_INSENSITIVE,
						ResultSet.CONCUR_UPDATABLE);// updatable result sets

				ArrayList<String> fields = new ArrayList<String>();
				ArrayList<Object> values = new ArrayList<Object>();
				fields.add("LoginName");
				values.add(code);
				String conditions = Check.mergeConditionsByGivenLastOperator(
						fields, values, "");
				String sql = "DELETE FROM " + dbName + " WHERE " + conditions;
				int records = stat.executeUpdate(sql);
				if (records > 0) {
					String message = MessageFormat.format(errorMessages
							.getString("3-10005"), loginNameLabel.getText(),
							code);
					JOptionPane.showMessageDialog(this, message);

				}
				try {

					stat.close();
					conn.close();
				} catch (SQLException e) {

					e.printStackTrace();
				}

			} catch (SQLException e) {
				// An SQL failure during the delete is shown to the user with the exception text
				// and also printed.
				JOptionPane.showMessageDialog(this,
						"Problem in delete data from database. Error Message:\n"
								+ e);
				e.printStackTrace();
			}

		} catch (SQLException e) {

			e.printStackTrace();
		} catch (IOException e) {

			e.printStackTrace();
		}

	}

	/** check validity of data before save */
	private boolean validity() {
		// Checks run in a fixed order and the first failure stops later ones: staff number '-'
		// against the sales and purchase types, staff number reuse, then required login, staff
		// number and name, password length, left date rules, email, and for a copy an unused login
		// name. The first two show their own dialog and return, the email check returns without
		// one, and the rest put their text in message, shown once at the end.
		String code = loginNameText.getText().toUpperCase();
		String message = "";
		boolean save = true;
		String staffNo = staffNumberText.getText().toUpperCase(); // Need to
		// compare
		// with "-";
		String staffType = this.staffTypeCombo.getSelectedItem() == null ? ""
				: this.staffTypeCombo.getSelectedItem().toString();
		// Comparisons ignore case: if the sales code were 'SA', a staff type 'sa' with staff
		// number '-' is refused.
		if ((staffType.equalsIgnoreCase(staffTypeForSales) || staffType
				.equalsIgnoreCase(staffTypeForPurchase))
				&& staffNo.equalsIgnoreCase("-")) {
			message = MessageFormat.format(
					errorMessages.getString("4-10133a"), this.staffNumberLabel
							.getText(), "'-'", this.staffTypePrompt.getText(),
					"'" + staffType + "'");
			JOptionPane
					.showMessageDialog(this, message,
							errorMessages.getString("4-10001"),
							JOptionPane.INFORMATION_MESSAGE);
			staffNumberText.selectAll();
			staffNumberText.requestFocus();
			return false;
		}
		// The uppercased staff number is written back, so the value saved is the one that was
		// checked.
		staffNumberText.setText(staffNo);

		// Staff numbers must be unique across logins, except '-'; see CheckIfDuplicateStaffNo.
		if (CheckIfDuplicateStaffNo(staffNo)) {
			staffNumberText.selectAll();
			staffNumberText.requestFocus();
			message = MessageFormat.format(errorMessages
					.getString("4-10122a"), this.staffNumberLabel.getText());
			JOptionPane.showMessageDialog(this, message,
					errorMessages.getString("4-10001"),
					JOptionPane.INFORMATION_MESSAGE);
			return false;
		}

		// The minimum comes from the System table, and -1 is treated as no setting and replaced by
		// 6. With 6, a 4-character password fails with a message quoting 4 and 6, and a
		// 16-character one fails against the maximum of 15.
		int minPasswordLength = Check.getIntFieldFromDB("System", null, null,
				"MinPasswordLength");
		if (minPasswordLength == -1)
			minPasswordLength = 6;
		if (code.equals("")) {
			message = MessageFormat.format(errorMessages.getString("4-10101"),
					loginNameLabel.getText());
			loginNameText.requestFocus();
			save = false;
		} else if (staffNumberText.getText().equals("")) {
			message = MessageFormat.format(errorMessages.getString("4-10101"),
					staffNumberLabel.getText());
			save = false;
			tabbedPane.setSelectedIndex(0);
			staffNumberText.requestFocus();
		} else if (nameText.getText().equals("")) {
			message = MessageFormat.format(errorMessages.getString("4-10101"),
					nameLabel.getText());
			save = false;
			tabbedPane.setSelectedIndex(0);
			nameText.requestFocus();
		} else if (!(passwordawtText.getText().length() >= minPasswordLength && passwordawtText
				.getText().length() <= 15)) {
			save = false;
			tabbedPane.setSelectedIndex(0);
			if (passwordawtText.getText().length() < minPasswordLength) {
				message = MessageFormat
						.format(errorMessages.getString("4-10130"),
								passwordLabel.getText(), passwordawtText
										.getText().length(), minPasswordLength);
			} else
				message = MessageFormat.format(errorMessages
						.getString("4-10112"), passwordawtText.getText()
						.length(), 15);

			passwordawtText.selectAll();
			passwordawtText.requestFocus();
		} else if (leftDateText.getValue() != null) {
			if (activeCheckBox.isSelected()) {
				save = false;
				message = MessageFormat
						.format(errorMessages.getString("4-10131"),
								leftDateLabel.getText());
				leftDateText.requestFocus();
			} else {
				Date joinDate = (Date) joinDateText.getValue(), leftDate = (Date) leftDateText
						.getValue();
				if (joinDate.compareTo(leftDate) > 0) {
					message = MessageFormat.format(errorMessages
							.getString("4-10132"), joinDateLabel.getText(),
							leftDateLabel.getText());
					leftDateText.requestFocus();
					save = false;
				}
			}
		}
		if (save) {
			Check check = new Check(curUser);
			// Email is checked when this staff is the system admin, shown by its button being
			// disabled, or when an address was typed; otherwise an empty email is allowed.
			if (!setAsSysAdminButton.isEnabled() || !emailText.getText().equals("")) {
				// If this staff is used as System Admin, checking- email -field
				// ----
				if (!check.isValidOfEmailAddress(emailText.getText())) {
					emailText.selectAll();
					emailText.requestFocus();
					return false;
				}
			}
		}
		// For a copy, the new login name must not belong to an existing row; checkingForDuplicate
		// also writes its own warning on the status line.
		if (duplicating) {
			save = checkingForDuplicate();
			if (!save) {
				message = MessageFormat.format(
						errorMessages.getString("4-10122"), loginNameLabel
								.getText(), loginNameText.getText());
			}
		}

		if (!save) {
			JOptionPane.showMessageDialog(this, message, errorMessages
					.getString("4-10001"), JOptionPane.INFORMATION_MESSAGE);
		}
		return save;
	}

	/** check if staff number already exists in the Staff table */
	private boolean CheckIfDuplicateStaffNo(String staffNo) {
		if (staffNo.equals("-")) // When staffINo = "-", can be duplicate
			return false;

		ArrayList<String> fields = new ArrayList<String>();
		ArrayList<Object> values = new ArrayList<Object>();
		fields.add("StaffNumber");
		values.add(staffNo);
		String name = Check.getStrFieldFromDB("Staff", fields, values,
				"LoginName");
		if (name == null)
			return false;
		else {
			if (name.equalsIgnoreCase(loginNameText.getText()))
				return false;
			else
				return true;
		}
	}

	/** after checking validity of data, do save */
	private void saveButtonActionPerformed(ActionEvent evt) {
		// After a successful check and save, an admin record whose security level is no longer '0'
		// or whose operator box is cleared stops being admin: AdminLoginName is cleared and the
		// button is enabled again. The view then returns to the search state.
		if (validity()) {
			String code = loginNameText.getText().toUpperCase();
			saveData(code);
			if (!setAsSysAdminButton.isEnabled()
					&& (!"0".equalsIgnoreCase((String) securityLevelCombo
							.getSelectedItem()) || !operatorCheckBox
							.isSelected())) {
				UpdateDB.updateDBData("System", null, null, "AdminLoginName",
						"");
				setAsSysAdminButton.setEnabled(true);
			}
			setDetailEnabled(false);
			loginName.setText("");
			loginNameText.requestFocus();
		}
	}

	/** update the existing staff record or insert a new one */
	@SuppressWarnings("unchecked")
	private void saveData(String cCode) {
		// Selects the row by login name with an updatable result set, then updates it in place,
		// or, when none exists and the login is not empty, inserts a new one through the insert
		// row. Both paths write the same detail fields; only updates set UpdateBy and UpdateTime,
		// and only inserts set LoginName, AddBy and AddTime.
		try {
			Connection conn = new DBConnection().getConnection(false);
			try {

				Statement stat = conn.createStatement(
						ResultSet.TYPE_SCROLL_INSENSITIVE,
						ResultSet.CONCUR_UPDATABLE);// updatable result sets

				ArrayList<String> fields = new ArrayList<String>();
				ArrayList<Object> values = new ArrayList<Object>();
				fields.add("LoginName");
				values.add(cCode);
				String conditions = Check.mergeConditionsByGivenLastOperator(
						fields, values, "");
				String sql = "SELECT * FROM " + dbName + " WHERE " + conditions;
				ResultSet rs = stat.executeQuery(sql);
				java.util.Date date = new java.util.Date();
				// Current time as MySQL date-time text, written to UpdateTime or AddTime below.
				String todayDateTime = Converter.toMySQLDateTime(date, false);
				Converter.toMySQLDateTime(date, true);
				if (rs != null && rs.next()) {

					rs.updateString("StaffNumber", staffNumberText.getText());
					rs.updateString("Name", nameText.getText());
					rs.updateString("NameInForeign", nameFText.getText());
					rs.updateString("Tel", telText.getText());
					rs.updateString("email", emailText.getText());
					rs.updateString("Identity", idText.getText());
					// An empty field at save time keeps the password held in the component name;
					// otherwise the typed text is stored.
					String password = "";
					if (passwordawtText.getText().equals(""))
						// keep the original password
						password = passwordawtText.getName();
					else
						// a new password was entered
						password = passwordawtText.getText();
					// Stored Base64-encoded, the form getData decodes when loading.
					rs.updateString("Password", Security
							.encodeBASE64(password));
					Locale pLocale = (Locale) primaryLocaleCombo
							.getSelectedItem();
					rs.updateString("PrimaryLocale-Language", pLocale
							.getLanguage());
					rs.updateString("PrimaryLocale-Country", pLocale
							.getCountry());

					// An empty combo writes an empty Type, because getSelectedItem would otherwise
					// return nothing to store.
					if (staffTypeCombo.getItemCount() != 0)
						rs.updateString("Type", (String) staffTypeCombo
								.getSelectedItem());
					else
						rs.updateString("Type", "");

					rs.updateBoolean("Active", activeCheckBox.isSelected());

					rs.updateBoolean("Enable", enableUserCheckBox.isSelected());

					String transactionDate = "";
					// Dates are written as yyyy-MM-dd text; a blank left date is stored as
					// 2999-01-01 from mySQLDefaultDate, which getData then shows as empty.
					transactionDate = sdf.format((joinDateText.getValue()));
					rs.updateString("JoinDate", transactionDate);
					if (leftDateText.getValue() != null)
						transactionDate = sdf
								.format((leftDateText.getValue()));
					else
						transactionDate = sdf.format(mySQLDefaultDate.getTime());
					rs.updateString("LeftDate", transactionDate);

					rs
							.updateBoolean("Operator", operatorCheckBox
									.isSelected());
					if (securityLevelCombo.getItemCount() != 0)
						rs.updateString("SecurityLevel",
								(String) securityLevelCombo.getSelectedItem());
					else
						rs.updateString("SecurityLevel", "");

					// Only the update branch stamps UpdateBy and UpdateTime; AddBy and AddTime
					// keep their stored values.
					rs.updateString("UpdateBy", curUser.getUserName());
					rs.updateString("UpdateTime", todayDateTime);
					rs.updateRow();
					JOptionPane.showMessageDialog(this, errorMessages
							.getString("UpdateSuccess"));
				} else {
					// An empty login name inserts nothing and shows no message.
					if (!cCode.equals("")) {
						rs.moveToInsertRow();
						rs.updateString("LoginName", cCode);
						rs.updateString("StaffNumber", staffNumberText
								.getText());
						rs.updateString("Name", nameText.getText());
						rs.updateString("NameInForeign", nameFText.getText());
						rs.updateString("Tel", telText.getText());
						rs.updateString("email", emailText.getText());
						rs.updateString("Identity", idText.getText());
						rs.updateString("Password", Security
								.encodeBASE64(passwordawtText.getText()));
						Locale pLocale = (Locale) primaryLocaleCombo
								.getSelectedItem();
						rs.updateString("PrimaryLocale-Language", pLocale
								.getLanguage());
						rs.updateString("PrimaryLocale-Country", pLocale
								.getCountry());

						if (staffTypeCombo.getItemCount() != 0)
							rs.updateString("Type", (String) staffTypeCombo
									.getSelectedItem());
						else
							rs.updateString("Type", "");

						rs.updateBoolean("Active", activeCheckBox.isSelected());

						rs.updateBoolean("Enable", enableUserCheckBox
								.isSelected());

						String transactionDate = "";
						transactionDate = sdf.format(joinDateText.getValue());
						rs.updateString("JoinDate", transactionDate);
						if (leftDateText.getValue() != null)
							transactionDate = sdf.format(leftDateText
									.getValue());
						else
							transactionDate = sdf.format(mySQLDefaultDate
									.getTime());
						rs.updateString("LeftDate", transactionDate);

						rs.updateBoolean("Operator", operatorCheckBox
								.isSelected());
						if (securityLevelCombo.getItemCount() != 0)
							rs.updateString("SecurityLevel",
									(String) securityLevelCombo
											.getSelectedItem());
						else
							rs.updateString("SecurityLevel", "");

						rs.updateString("AddBy", curUser.getUserName());
						rs.updateString("AddTime", todayDateTime);
						// insertRow writes the new row, then moveToCurrentRow leaves the insert
						// row and returns the cursor.
						rs.insertRow();
						rs.moveToCurrentRow();
						JOptionPane.showMessageDialog(this, errorMessages
								.getString("AddSuccess"));
					}
				}
				try {
					rs.close();
					stat.close();
					conn.close();
				} catch (SQLException e) {

					e.printStackTrace();
				}

			} catch (SQLException e) {
				// Any SQL error while reading or writing the row is shown with its exception text
				// and printed.
				JOptionPane
						.showMessageDialog(
								this,
								"Problem in save data to database. Error Message:\n"
										+ e);
				e.printStackTrace();
			} finally {
				try {
					conn.close();
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}

		} catch (SQLException e) {
			JOptionPane
					.showMessageDialog(
							this,
							"Problem in database connection. Error Message:\n"
									+ e);
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Text field of used can be modified originally, Problem is: if user change
	 * a loginName into a used one, the later case will be the same case as
	 * Duplicate
	 */
	@SuppressWarnings("unchecked")
	private boolean checkingForDuplicate() {
		// Returns true when no row has the login name in the field and switches the mode label to
		// Add; otherwise writes the 'already used' message in red on the status line and reopens
		// the login field so another name can be entered.
		ArrayList<String> fields = new ArrayList<String>();
		ArrayList<Object> values = new ArrayList<Object>();
		fields.add("LoginName");
		values.add(loginNameText.getText());
		boolean exists = Check.isRecordExistFromDB(dbName, fields, values);
		if (!exists) {
			modeLabel.setForeground(Color.red);
			modeLabel.setText(displayStrings.getString("Add"));
			return true;
		} else {
			// user can change the text in Loginname field to
			// a used one, the later case will be the same case as Duplicate
			loginName.setForeground(Color.red);
			String message = MessageFormat.format(errorMessages
					.getString("4-10122"), loginNameLabel.getText(),
					loginNameText.getText());
			loginName.setText(message);
			loginNameText.setEnabled(true);
			loginNameText.selectAll();
			loginNameText.requestFocus();
			return false;
		}
	}

	/** query the data need to be showed */
	private void enterButtonActionPerformed(ActionEvent evt) {
		showNext();
	}

	@SuppressWarnings("unchecked")
	private void showNext() {
		// Shared by the Enter button and the constructor: it checks the login name, looks up its
		// Name, and then refuses it, loads it, starts a new record or finishes a copy, after which
		// the admin button and Delete are matched against AdminLoginName.
		if (loginNameText.getText().equals("") || runningMouseOption) {
			if (!runningMouseOption) {
				String message = MessageFormat.format(errorMessages
						.getString("4-10101"), loginNameLabel.getText());
				loginName.setText(message);
				loginName.setForeground(Color.red);
			}
			loginNameText.requestFocus();
		} else {
			// The uppercased name is written back, so the lookups, getData and saves all use that
			// form.
			String cCode = loginNameText.getText().toUpperCase();
			loginNameText.setText(cCode);

			// verify code exists or not
			ArrayList<String> fields = new ArrayList<String>();
			ArrayList<Object> values = new ArrayList<Object>();
			fields.add("LoginName");
			values.add(cCode);
			String cName = Check.getStrFieldFromDB(dbName, fields, values,
					"Name");
			// In inquiry mode a login with no row, or with an empty Name, is refused and the
			// detail view stays closed.
			if (canOnlyInquiry && (cName == null || cName.equals(""))) {
				loginName.setForeground(Color.red);
				loginName
						.setText(errorMessages.getString("Invalid"));
				this.setDetailEnabled(false);
				loginNameText.selectAll();
				loginNameText.requestFocus();
			} else {
				boolean next = true;
				// A null name means no such row: a new login longer than the LoginName column
				// width is refused, e.g. with 20 columns a 21-character name gives the length
				// message and the detail view stays closed.
				if (cName == null) {
					if (loginNameText.getText().length() > loginNameText
							.getColumns()) {
						String message = MessageFormat.format(errorMessages
								.getString("4-10123"), loginNameLabel.getText(),
								loginNameText.getColumns());
						loginName.setText(message);
						loginNameText.requestFocus();
						next = false;
					} else {
						loginName.setText(errorMessages.getString("New")
								+ loginNameLabel.getText());
					}
				} else {
					// A stored but empty Name is treated as an existing record here and leaves the
					// status line blank.
					loginName.setText(cName);
				}
				if (next) {
					this.setDetailEnabled(true);
					loginName.setForeground(SystemColor.controlText);
					// On a copy the values already shown are kept, and only status, password,
					// dates and audit fields are reset for the new login; if the name is taken,
					// checkingForDuplicate leaves duplicating set and the login field open.
					if (duplicating) {
						if (checkingForDuplicate()) {
							activeCheckBox.setSelected(true);
							setActiveCB();
							enableUserCheckBox.setSelected(true);
							setEnableUserCheckBox();
							passwordawtText.setText("");
							joinDateText.setValue(new Date());
							leftDateText.setValue(null);
							addByText.setText("");
							addTimeText.setValue(null);
							updateByText.setText("");
							updateTimeText.setValue(null);
							duplicating = false;
						}
					} else
						getData();

					// A null AdminLoginName leaves the admin button and Delete in their current
					// states; otherwise the admin record gets a disabled admin button and a
					// disabled Delete with a tooltip.
					String systemAdmin = Check.getStrFieldFromDB("System",
							null, null, "AdminLoginName");
					if (systemAdmin != null)
						if (systemAdmin
								.equalsIgnoreCase(loginNameText.getText())) {
							setAsSysAdminButton.setEnabled(false);
							deleteButton.setEnabled(false);
							// put tooltip here.
							String tip = MessageFormat.format(displayStrings
									.getString("msg01"), loginNameText.getText());
							deleteButton.setToolTipText(tip);
						} else {
							setAsSysAdminButton.setEnabled(true);
							deleteButton.setToolTipText(null);
						}
				} else
					this.setDetailEnabled(false);
			}
		}
	}

	// Variables declaration - do not modify
	private JCheckBox activeCheckBox;
	private JLabel activeLabel;
	private JLabel addByLabel;
	private JTextField addByText;
	private JLabel addTimeLabel;
	private JFormattedTextField addTimeText;
	private JButton cancelButton;
	private JButton deleteButton;
	private JButton duplicateButton;
	private JLabel emailLabel;
	private JTextField emailText;
	private JCheckBox enableUserCheckBox;
	private JButton enterButton;
	private JLayeredPane generalLayeredPane; // General Pane
	private JLabel idLabel;
	private JTextField idText;
	private JButton joinDateButton;
	private JLabel joinDateLabel;
	private JFormattedTextField joinDateText;
	private JButton leftDateButton;
	private JLabel leftDateLabel;
	private JFormattedTextField leftDateText;
	/**
	 * Status line under the search row, shown in red for errors and in the normal control colour
	 * for found names.
	 */
	private JLabel loginName;
	private JLabel loginNameLabel;
	private JTextField loginNameText;
	private JLabel modeLabel;
	private JLabel nameFLabel;
	private JTextField nameFText;
	private JLabel nameLabel;
	private JTextField nameText;
	private JCheckBox operatorCheckBox;
	private JLabel operatorLabel;
	private JLabel passwordLabel;
	/**
	 * Its component name holds the decoded stored password as the fallback used by the focus
	 * handler and saveData.
	 */
	private TextField passwordawtText;
	private JComboBox primaryLocaleCombo; // Show locales
	private JLabel primaryLocaleDescription;
	private JLabel primaryLocaleLabel;
	private JButton saveButton;
	private JComboBox securityLevelCombo;
	private JLabel securityLevelDescription;
	private JLabel securityLevelPrompt;
	private JButton setAsSysAdminButton;
	private JLabel staffNumberLabel;
	private JTextField staffNumberText;
	private JComboBox staffTypeCombo;
	private JLabel staffTypeDescription;
	private JLabel staffTypePrompt;
	private JTabbedPane tabbedPane;
	private JLabel telLabel;
	private JTextField telText;

	private JLabel titleLabel;
	private JLabel updateByLabel;
	private JTextField updateByText;
	private JLabel updateTimeLabel;

	private JFormattedTextField updateTimeText;
}
