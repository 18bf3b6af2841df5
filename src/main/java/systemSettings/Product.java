/*
 * A Swing panel for viewing, adding, changing and deleting one row of the product table, picked by
 * product number. The constructor builds the widgets, loads three resource bundles for the user's
 * locale, fills the combos from the TypeList and Company tables, and reads the table's column
 * metadata to size the text fields and attach input verifiers. It then loads the requested
 * product. getData fills the form from the stored row (Modify or Inquiry mode) or clears it (Add
 * mode). Save validates the input, then saveData updates or inserts the row through an updatable
 * result set and reloads it; Delete first checks stockbaldetail for remaining quantity; Restore
 * only reloads.
 */
package systemSettings;

import com.sun.rowset.CachedRowSetImpl;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.SystemColor;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.DateFormat;
import java.text.MessageFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.sql.rowset.CachedRowSet;
import javax.swing.GroupLayout;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;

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
 * Form for maintaining one product record at a time, keyed by product number. In inquiry mode
 * the buttons and mode label are hidden and every input is made read-only.
 */
public class Product extends javax.swing.JPanel {
	/**
	 * Gives the locale for the bundles and date format, the default vendor company, the name
	 * written to AddBy/UpdateBy, and the context passed to every verifier and lookup dialog.
	 */
	private User curUser;
	private ResourceBundle displayStrings;
	private ResourceBundle errorMessages;
	private ResourceBundle productStrings;
	/**
	 * font is applied to every label, field and button; englishFont is used only for the product
	 * number field.
	 */
	private Font font, englishFont;
	/**
	 * When true, updateDisplay hides the buttons and mode label and locks every input, and getData
	 * shows the Inquiry mode text.
	 */
	private boolean canOnlyInquiry;
	/**
	 * Evaluates to "product"; it is concatenated into the metadata, select, update and delete SQL,
	 * while the key value is always bound as a parameter.
	 */
	private String dbName = "Product".toLowerCase();
	/**
	 * Set in setComponents from the ProductNo column width; it stays 0 if that column is not found
	 * or the metadata query fails, and then save refuses every non-empty code.
	 */
	private int keyFieldLength;
	// numbers are shown and read back in the same (default-locale) format the verifiers use
	private NumberFormat numberFormat = NumberFormat.getNumberInstance();
	private javax.swing.JLabel codeLabel;
	/**
	 * Holds all data fields at fixed bounds; updateDisplay and getData loop over its children, so
	 * any widget added here is styled, locked and cleared with the rest.
	 */
	private javax.swing.JLayeredPane contentLayeredPane;
	private javax.swing.JButton deleteButton;
	private javax.swing.JLabel descriptionLabel;
	private javax.swing.JTextField descriptionText;
	private javax.swing.JCheckBox greenLabelCheckBox;
	private javax.swing.JLabel modeLabel;
	private javax.swing.JLabel mpqLabel;
	private javax.swing.JTextField mpqText;
	private javax.swing.JLabel alertMinLabel;
	private javax.swing.JTextField alertMinText;
	private javax.swing.JLabel alertMaxLabel;
	private javax.swing.JTextField alertMaxText;
	private javax.swing.JComboBox prodClassCombo;
	private javax.swing.JLabel prodClassDescription;
	private javax.swing.JLabel prodClassLabel;
	private javax.swing.JTextField productText;
	private javax.swing.JButton restoreButton;
	private javax.swing.JButton saveButton;
	private javax.swing.JLabel sizeLabel;
	private javax.swing.JTextField sizeText;
	private javax.swing.JLabel specialCharLabel;
	private javax.swing.JTextField specialCharText;
	private javax.swing.JComboBox statusCombo;
	private javax.swing.JLabel statusDescription;
	private javax.swing.JLabel statusLabel;
	private javax.swing.JLabel titleLabel;
	private javax.swing.JComboBox uomCombo;
	private javax.swing.JLabel uomDescription;
	private javax.swing.JLabel uomLabel;
	private javax.swing.JLabel updateByLabel;
	private javax.swing.JTextField updateByText;
	private javax.swing.JLabel updateTimeLabel;
	/**
	 * Display-only; getData sets a Timestamp value and the formatter from initComponents renders
	 * it in the user's locale.
	 */
	private javax.swing.JFormattedTextField updateTimeText;
	private javax.swing.JComboBox vendorCompanyCombo;
	private javax.swing.JLabel vendorCompanyLabel;
	private javax.swing.JLabel vendorLabel;
	private javax.swing.JLabel vendorName;
	private javax.swing.JTextField vendorText;
	private javax.swing.JLabel vendorProdLabel;
	private javax.swing.JTextField vendorProdText;
	private javax.swing.JLabel webSiteLabel;
	private javax.swing.JTextField webSiteText;
	private javax.swing.JLabel weightLabel;
	private javax.swing.JTextField weightText;
	private javax.swing.JComboBox weightUOMCombo;

	/** Creates new form Product; a non-blank productNo is preset and loaded (Add mode if new) */
	public Product(boolean onlyInquiry, String productNo, User user) {
		curUser = user;
		canOnlyInquiry = onlyInquiry;
		// With grouping off, 1234 is shown as "1234" rather than "1,234", so loaded values read
		// back through the same format without separators.
		numberFormat.setGroupingUsed(false);
		// Must run first because every later step uses the widgets it creates.
		initComponents();
		displayStrings = ResourceBundle.getBundle("AccountStrings", curUser.getLocale());
		errorMessages = ResourceBundle.getBundle("ErrorFile", curUser.getLocale());
		productStrings = ResourceBundle.getBundle("ProductStrings", curUser.getLocale());
		// setComponents fills the combos and sets keyFieldLength before anything is loaded;
		// updateDisplay then overrides fonts and label texts, and getData runs last so the loaded
		// values land in the finished form.
		setComponents();
		updateDisplay();
		// A null number is treated as blank; the code is trimmed and upper-cased the same way the
		// Enter handler and the buttons do it.
		String code = productNo == null ? "" : productNo.trim().toUpperCase();
		productText.setText(code);
		getData(code);
	}

	// a label text from ProductStrings; a missing key keeps the raw column name
	private String getLabel(String key) {
		// Starts from the key so that a failed lookup returns it unchanged; for example, if "MPQ"
		// is missing from ProductStrings the label reads "MPQ".
		String text = key;
		// Any exception from the bundle, including a missing key, is swallowed here, unlike the
		// displayStrings lookups below, which throw.
		try {
			text = productStrings.getString(key);
		} catch (Exception e) {
		}
		return text;
	}

	// update the display - font & text switch within Chinese and English
	private void updateDisplay() {
		// Font names and sizes come from AccountStrings; a size that is not an integer makes
		// parseInt throw out of the constructor.
		String fontType = displayStrings.getString("font");
		int fontSize = Integer.parseInt(displayStrings.getString("fontSize"));
		String EnglishFontType = displayStrings.getString("EnglishFont");
		int EnglishFontSize = Integer.parseInt(displayStrings.getString("EnglishFontSize"));
		// Sizes are derived from the base size: with a base of 12 the title is bold 18, the mode
		// label bold italic 14, and everything else plain 12.
		Font labelFont = new Font(fontType, Font.BOLD, fontSize + 6);
		font = new Font(fontType, Font.PLAIN, fontSize);
		englishFont = new Font(EnglishFontType, Font.PLAIN, EnglishFontSize);
		Font smallFont = new Font(fontType, Font.BOLD | Font.ITALIC, fontSize + 2);

		// Only the panel's direct children are visited here: the title, mode label, code label,
		// product field, buttons and the layered pane; the data fields are handled in the next
		// loop.
		for (Component component : getComponents()) {
			component.setFont(font);
			// Matches the exact class, so only plain JButton instances are hidden.
			if (canOnlyInquiry && component.getClass().equals(javax.swing.JButton.class)) {
				component.setVisible(!canOnlyInquiry);
			}
		}
		if (canOnlyInquiry) {
			modeLabel.setVisible(!canOnlyInquiry);
		}
		// Inquiry locking: text fields become non-editable, so their text can still be selected
		// and copied, while combos and the checkbox are disabled because they have no read-only
		// state.
		for (Component component : contentLayeredPane.getComponents()) {
			component.setFont(font);
			if (canOnlyInquiry) {
				// JFormattedTextField is a subclass of JTextField, so the cast below covers both
				// classes tested here.
				if (component.getClass().equals(javax.swing.JTextField.class) || component.getClass().equals(javax.swing.JFormattedTextField.class)) {
					((JTextField) component).setEditable(!canOnlyInquiry);
				} else if (component.getClass().equals(javax.swing.JComboBox.class) || component.getClass().equals(javax.swing.JCheckBox.class)) {
					component.setEnabled(!canOnlyInquiry);
				}
			}
		}
		// These fonts are set after the loops so they replace the generic font just given to the
		// same components.
		titleLabel.setFont(labelFont);
		modeLabel.setFont(smallFont);
		productText.setFont(englishFont);
		// In inquiry mode the bundle's Inquiry text is appended to the title.
		String title = getLabel("ProductTitle");
		if (canOnlyInquiry) {
			title = title + displayStrings.getString("Inquiry");
		}
		titleLabel.setText(title);
		codeLabel.setText(getLabel("ProductNo"));
		// Shared labels such as Status, WebSite and the button texts come from AccountStrings via
		// getString, which throws if the key is missing, unlike getLabel.
		statusLabel.setText(displayStrings.getString("Status"));
		descriptionLabel.setText(getLabel("Description"));
		prodClassLabel.setText(getLabel("ProductClass"));
		uomLabel.setText(getLabel("UOM"));
		sizeLabel.setText(getLabel("Size"));
		weightLabel.setText(getLabel("weight"));
		greenLabelCheckBox.setText(getLabel("GreenLabel"));
		specialCharLabel.setText(getLabel("SpecialCharacter"));
		mpqLabel.setText(getLabel("MPQ"));
		alertMinLabel.setText(getLabel("AlertMinQty"));
		alertMaxLabel.setText(getLabel("AlertMaxQty"));
		vendorCompanyLabel.setText(getLabel("VendorCompany"));
		vendorLabel.setText(getLabel("PrimaryVendor"));
		vendorProdLabel.setText(getLabel("VendorProductNo"));
		webSiteLabel.setText(displayStrings.getString("WebSite"));
		updateByLabel.setText(displayStrings.getString("UpdateBy"));
		updateTimeLabel.setText(displayStrings.getString("UpdateTime"));
		saveButton.setText(displayStrings.getString("saveButton"));
		deleteButton.setText(displayStrings.getString("deleteButton"));
		restoreButton.setText(displayStrings.getString("restoreButton"));
	}

	// fill a combo with the TypeList codes of a category and keep its description label in step
	private void setTypeListCombo(final JComboBox combo, final JLabel description, final String category, boolean addBlank) {
		// The arguments passed to Check.getComboValues name table TypeList, column Type and a
		// single filter Category = category; addBlank is passed through unchanged.
		ArrayList<String> fields = new ArrayList<String>();
		ArrayList<Object> values = new ArrayList<Object>();
		fields.add("Category");
		values.add(category);
		Vector<String> typeValues = Check.getComboValues("TypeList", "Type", "", fields, values, addBlank);
		for (int i = 0; i < typeValues.size(); i++) {
			combo.addItem(typeValues.elementAt(i));
		}
		// The WeightUOM combo passes no description label, so it gets neither a listener nor an
		// initial lookup.
		if (description != null) {
			// A selection change fires a DESELECTED and a SELECTED event, so the description is
			// read twice; the last read matches the new selection.
			combo.addItemListener(new ItemListener() {
				public void itemStateChanged(ItemEvent e) {
					setTypeDescription(combo, description, category);
				}
			});
			// Fills the description once for the item selected after loading, before any user
			// change.
			setTypeDescription(combo, description, category);
		}
	}

	/**
	 * Reads the Description column of the TypeList row whose Category and Type match the combo's
	 * current item and shows the result in the label.
	 */
	private void setTypeDescription(JComboBox combo, JLabel description, String category) {
		ArrayList<String> fields = new ArrayList<String>();
		ArrayList<Object> values = new ArrayList<Object>();
		fields.add("Category");
		fields.add("Type");
		values.add(category);
		values.add((String) combo.getSelectedItem());
		description.setText(Check.getStrFieldFromDB("TypeList", fields, values, "Description"));
	}

	// initiate combobox value & text fields
	private void setComponents() {
		// The category names tie each combo to its TypeList group; getData later selects "A" in
		// the status combo for new products, which has an effect only if "A" is one of the loaded
		// items.
		setTypeListCombo(statusCombo, statusDescription, "ProdStatus", false);
		setTypeListCombo(prodClassCombo, prodClassDescription, "ProdClass", false);
		setTypeListCombo(uomCombo, uomDescription, "UOM", false);
		setTypeListCombo(weightUOMCombo, null, "WeightUOM", true);

		// Every company code is listed, with no filter and no blank entry.
		Vector<String> companyValues = Check.getComboValues("Company", "Code", "", null, null, false);
		for (int i = 0; i < companyValues.size(); i++) {
			vendorCompanyCombo.addItem(companyValues.elementAt(i));
		}
		vendorCompanyCombo.setSelectedItem(curUser.getCompanyCode());
		// The verifier keeps the company code it is built with, so it must be rebuilt whenever the
		// company changes, as the listener below does.
		vendorText.setInputVerifier(new VerifierOfAccount((String) vendorCompanyCombo.getSelectedItem(), false, true, curUser));
		vendorCompanyCombo.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent e) {
				// the vendor is checked against the suppliers of the chosen company
				vendorText.setInputVerifier(new VerifierOfAccount((String) vendorCompanyCombo.getSelectedItem(), false, true, curUser));
				// Refreshes the shown vendor name, since the same vendor ID may belong to a
				// different account under the new company.
				setVendorName();
			}
		});
		// The name is refreshed whenever the vendor field loses focus, whatever the verifier
		// decided.
		vendorText.addFocusListener(new java.awt.event.FocusAdapter() {
			public void focusLost(java.awt.event.FocusEvent e) {
				setVendorName();
			}
		});

		// Enter on the product number loads it, or starts a new one
		productText.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				// Normalizes the typed code and writes it back, so the field shows exactly the key
				// that is looked up.
				String code = productText.getText().trim().toUpperCase();
				productText.setText(code);
				getData(code);
				// Moves focus to the next component after loading, as if Tab had been pressed.
				productText.transferFocus();
			}
		});
		// right click searches the product master
		productText.addMouseListener(new MouseAdapter() {
			public void mouseReleased(MouseEvent e) {
				// Platforms differ on whether the popup trigger is reported on release, so a
				// release of the right button is also accepted.
				if (e.isPopupTrigger() || e.getButton() == MouseEvent.BUTTON3) {
					String[] searchFieldNames = {"ProductNo", "Description"};
					String[] fieldsForShow = {"MPQ", "UOM"};
					// Searches the Product table by number or description, shows MPQ and UOM as
					// extra columns, starts from the current text, and uses empty filter lists.
					SelectionOptions selection = new SelectionOptions("Product", searchFieldNames, fieldsForShow, productText.getText(),
							new ArrayList<String>(), new ArrayList<Object>(), curUser);
					// Loads only when the dialog reports a choice; the chosen value is looked up
					// as returned, without the trim and upper-casing used elsewhere.
					if (selection.showDialog(null, errorMessages.getString("Product"))) {
						productText.setText(selection.getSelection());
						getData(productText.getText());
					}
				}
			}
		});

		try {
			// The metadata pass opens its own connection, which is closed inside this method
			// whatever the outcome.
			DBConnection myConn = new DBConnection();
			//.. get a database connection
			Connection conn = myConn.getConnection(false);
			Statement stat = null;
			try {
			stat = conn.createStatement();
			//.. execute a sql statement (metadata only)
			ResultSet rs = stat.executeQuery("SELECT * FROM " + dbName + " WHERE 1 = 0");
			// Uses the JDK-internal com.sun row set class; only its metadata is read before it is
			// closed.
			CachedRowSet crs = new CachedRowSetImpl();//a new crs
			crs.setTableName(dbName);
			crs.populate(rs);//fill the cached row set from the result set
			ResultSetMetaData rsmdDB = crs.getMetaData();
			EnterForNextFocus enterNextFocus = new EnterForNextFocus();
			VerifierOfTextFieldLength vTextNotBlank = new VerifierOfTextFieldLength(false, curUser);
			VerifierOfTextFieldLength vText = new VerifierOfTextFieldLength(true, curUser);
			// One shared number verifier for weight, MPQ and both alert quantities, with a range
			// from 0 to Integer.MAX_VALUE.
			VerifierOfaNumber vNumber = new VerifierOfaNumber(0, Integer.MAX_VALUE, curUser);
			int columnWidth = 0;
			for (int i = 1; i <= rsmdDB.getColumnCount(); i++) {
				// Width is the number of digits or characters left of the decimal point: for
				// example, VARCHAR(20) gives 20 - 0 = 20, and DECIMAL(10,3) gives 10 - 3 = 7.
				columnWidth = rsmdDB.getPrecision(i) - rsmdDB.getScale(i);
				String column = rsmdDB.getColumnName(i);
				JTextField field = null;
				// Column names are matched ignoring case; columns not listed here, such as
				// UpdateBy, are skipped.
				if (column.equalsIgnoreCase("ProductNo")) {
					// The key width serves both as the field's column count and as the save-time
					// length limit.
					keyFieldLength = columnWidth;
					productText.setColumns(columnWidth);
					productText.setName("ProductNo");
				} else if (column.equalsIgnoreCase("Description")) {
					descriptionText.setColumns(columnWidth);
					descriptionText.setName("Description");
					// The first verifier argument is false here and true for the other text fields
					// below; Description also gets its own check at save time.
					descriptionText.setInputVerifier(vTextNotBlank);
					descriptionText.setAction(enterNextFocus);
				} else if (column.equalsIgnoreCase("Size")) {
					// Plain text columns only pick their field here; the shared setup happens in
					// the block after this chain.
					field = sizeText;
				} else if (column.equalsIgnoreCase("SpecialCharacter")) {
					field = specialCharText;
				} else if (column.equalsIgnoreCase("VendorProductNo")) {
					field = vendorProdText;
				} else if (column.equalsIgnoreCase("WebSite")) {
					field = webSiteText;
				} else if (column.equalsIgnoreCase("PrimaryVendor")) {
					// The vendor field gets a width, a name and Enter handling but no verifier
					// here, so the company-specific verifier set earlier is kept.
					vendorText.setColumns(columnWidth);
					vendorText.setName("PrimaryVendor");
					vendorText.setAction(enterNextFocus);
				} else if (column.equalsIgnoreCase("weight")) {
					// Number fields get the verifier and Enter handling but no column count; their
					// on-screen size comes from the fixed bounds in initComponents.
					weightText.setInputVerifier(vNumber);
					weightText.setAction(enterNextFocus);
				} else if (column.equalsIgnoreCase("MPQ")) {
					mpqText.setInputVerifier(vNumber);
					mpqText.setAction(enterNextFocus);
				} else if (column.equalsIgnoreCase("AlertMinQty")) {
					alertMinText.setInputVerifier(vNumber);
					alertMinText.setAction(enterNextFocus);
				} else if (column.equalsIgnoreCase("AlertMaxQty")) {
					alertMaxText.setInputVerifier(vNumber);
					alertMaxText.setAction(enterNextFocus);
				}
				// Common setup for the plain text columns: width from the metadata, the column
				// name as the component name, the non-blank-allowed verifier and
				// Enter-to-next-field.
				if (field != null) {
					field.setColumns(columnWidth);
					field.setName(column);
					field.setInputVerifier(vText);
					field.setAction(enterNextFocus);
				}
			}
			//..close objects
			crs.close();
			rs.close();
			stat.close();
			conn.close();
			} finally {
				if (stat != null) stat.close();
				conn.close();
			}
		} catch (SQLException e) {
			// Failures are only printed, so the form still opens, but with default field widths,
			// no verifiers on the text fields and keyFieldLength left at 0.
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	// show the name of the primary vendor (a supplier of the vendor company)
	private void setVendorName() {
		ArrayList<String> fields = new ArrayList<String>();
		ArrayList<Object> values = new ArrayList<Object>();
		fields.add("CompanyCode");
		fields.add("AccountID");
		fields.add("IfCustomer");
		values.add((String) vendorCompanyCombo.getSelectedItem());
		values.add(vendorText.getText().trim().toUpperCase());
		values.add(Boolean.FALSE);
		// The name comes from the supplier account (IfCustomer false) with this ID under the
		// selected company; no match shows an empty label.
		String name = Check.getStrFieldFromDB("Account", fields, values, "Name");
		vendorName.setText(name == null ? "" : name);
	}

	// load the product record into the fields, or clear them for a new product
	private void getData(String code) {
		try {
			// create a database connection
			DBConnection myConn = new DBConnection();
			Connection conn = myConn.getConnection(false);
			// create a SQL statement
			PreparedStatement stat = null;
			try {
				// The code is bound as a parameter; only the table name is concatenated.
				String sql = "SELECT * FROM " + dbName + " WHERE ProductNo = ?";
				stat = conn.prepareStatement(sql);
				stat.setString(1, code);
				ResultSet rs = stat.executeQuery();
				// No row means a new product: the mode label switches to the Add text in red and
				// the form is reset to defaults.
				if (rs == null || !rs.next()) {
					modeLabel.setForeground(Color.red);
					modeLabel.setText(displayStrings.getString("Add"));
					// Clears every text field in the pane, including the update-by and update-time
					// fields; the product number field lives outside the pane, so the typed code
					// stays.
					for (Component component : contentLayeredPane.getComponents()) {
						if (component instanceof JTextField) {
							((JTextField) component).setText("");
						}
					}
					// The number fields are reset to 0 rather than left blank, so a new product
					// can be saved without touching them, because getNumber rejects blank input.
					weightText.setText("0");
					mpqText.setText("0");
					alertMinText.setText("0");
					alertMaxText.setText("0");
					greenLabelCheckBox.setSelected(false);
					statusCombo.setSelectedItem("A");
					vendorCompanyCombo.setSelectedItem(curUser.getCompanyCode());
					vendorName.setText("");
				} else {
					// A found row shows Inquiry or Modify depending on the panel mode, in the
					// normal text color.
					if (canOnlyInquiry) {
						modeLabel.setText(displayStrings.getString("Inquiry"));
					} else {
						modeLabel.setText(displayStrings.getString("Modify"));
					}
					modeLabel.setForeground(SystemColor.textText);
					// setSelectedItem on a non-editable combo ignores a value that is not in its
					// list, so a stored code missing from TypeList leaves the previous selection
					// shown.
					statusCombo.setSelectedItem(rs.getString("Status"));
					descriptionText.setText(rs.getString("Description"));
					prodClassCombo.setSelectedItem(rs.getString("ProductClass"));
					uomCombo.setSelectedItem(rs.getString("UOM"));
					sizeText.setText(rs.getString("Size"));
					// Formatted with the shared number format; with default settings at most three
					// decimals are shown, so 1.23456 appears as 1.235.
					weightText.setText(numberFormat.format(rs.getDouble("weight")));
					weightUOMCombo.setSelectedItem(rs.getString("WeightUOM"));
					greenLabelCheckBox.setSelected(rs.getBoolean("GreenLabel"));
					specialCharText.setText(rs.getString("SpecialCharacter"));
					// MPQ and the alert quantities are read as ints, so they are shown without
					// decimals.
					mpqText.setText(numberFormat.format(rs.getInt("MPQ")));
					alertMinText.setText(numberFormat.format(rs.getInt("AlertMinQty")));
					alertMaxText.setText(numberFormat.format(rs.getInt("AlertMaxQty")));
					vendorCompanyCombo.setSelectedItem(rs.getString("VendorCompany"));
					vendorText.setText(rs.getString("PrimaryVendor"));
					// Must follow the vendor company and vendor ID assignments, because the lookup
					// reads both.
					setVendorName();
					vendorProdText.setText(rs.getString("VendorProductNo"));
					webSiteText.setText(rs.getString("WebSite"));
					updateByText.setText(rs.getString("UpdateBy"));
					// 2999-01-01 is the "never" default of the column: shown blank
					java.sql.Timestamp updateTime = rs.getTimestamp("UpdateTime");
					// A null time, or any time at or after the cutoff literal, leaves the field
					// empty.
					updateTimeText.setValue(updateTime != null && updateTime.before(java.sql.Timestamp.valueOf("2998-01-01 00:00:00")) ? updateTime : null);
				}
				//..close objects
				try {
					rs.close();
					stat.close();
					conn.close();
				} catch (SQLException e) {
					e.printStackTrace();
				}
			} catch (SQLException e) {
				// On a query error only the stack trace is printed, and the form keeps whatever
				// values it already showed.
				e.printStackTrace();
			} finally {
				if (stat != null) stat.close();
				conn.close();
			}
		} catch (SQLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Creates all widgets with placeholder English texts, which updateDisplay later replaces,
	 * wires the three buttons, places the data fields at fixed positions, and lays out the panel
	 * with GroupLayout.
	 */
	private void initComponents() {
		titleLabel = new javax.swing.JLabel();
		modeLabel = new javax.swing.JLabel();
		codeLabel = new javax.swing.JLabel();
		productText = new javax.swing.JTextField();
		saveButton = new javax.swing.JButton();
		restoreButton = new javax.swing.JButton();
		deleteButton = new javax.swing.JButton();
		contentLayeredPane = new javax.swing.JLayeredPane();
		statusLabel = new javax.swing.JLabel();
		statusCombo = new javax.swing.JComboBox();
		statusDescription = new javax.swing.JLabel();
		descriptionLabel = new javax.swing.JLabel();
		descriptionText = new javax.swing.JTextField();
		prodClassLabel = new javax.swing.JLabel();
		prodClassCombo = new javax.swing.JComboBox();
		prodClassDescription = new javax.swing.JLabel();
		uomLabel = new javax.swing.JLabel();
		uomCombo = new javax.swing.JComboBox();
		uomDescription = new javax.swing.JLabel();
		sizeLabel = new javax.swing.JLabel();
		sizeText = new javax.swing.JTextField();
		weightLabel = new javax.swing.JLabel();
		weightText = new javax.swing.JTextField();
		weightUOMCombo = new javax.swing.JComboBox();
		greenLabelCheckBox = new javax.swing.JCheckBox();
		specialCharLabel = new javax.swing.JLabel();
		specialCharText = new javax.swing.JTextField();
		mpqLabel = new javax.swing.JLabel();
		mpqText = new javax.swing.JTextField();
		alertMinLabel = new javax.swing.JLabel();
		alertMinText = new javax.swing.JTextField();
		alertMaxLabel = new javax.swing.JLabel();
		alertMaxText = new javax.swing.JTextField();
		vendorCompanyLabel = new javax.swing.JLabel();
		vendorCompanyCombo = new javax.swing.JComboBox();
		vendorLabel = new javax.swing.JLabel();
		vendorText = new javax.swing.JTextField();
		vendorName = new javax.swing.JLabel();
		vendorProdLabel = new javax.swing.JLabel();
		vendorProdText = new javax.swing.JTextField();
		webSiteLabel = new javax.swing.JLabel();
		webSiteText = new javax.swing.JTextField();
		updateByLabel = new javax.swing.JLabel();
		updateByText = new javax.swing.JTextField();
		updateTimeLabel = new javax.swing.JLabel();
		// Date shown in medium style and time in short style for the user's locale.
		updateTimeText = new javax.swing.JFormattedTextField(DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT, curUser.getLocale()));

		// These texts are placeholders that updateDisplay overwrites from the bundles.
		titleLabel.setText("Product Master");
		titleLabel.setFocusable(false);
		modeLabel.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
		modeLabel.setText("Update");
		codeLabel.setText("Product :");

		saveButton.setText("Save");
		saveButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				saveButtonActionPerformed(evt);
			}
		});
		restoreButton.setText("Restore");
		restoreButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				restoreButtonActionPerformed(evt);
			}
		});
		deleteButton.setText("Delete");
		deleteButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				deleteButtonActionPerformed(evt);
			}
		});

		// The data fields are placed by absolute bounds, so moving or resizing one means editing
		// its numbers in the addToPane calls below.
		contentLayeredPane.setBorder(javax.swing.BorderFactory.createEtchedBorder());
		addToPane(statusLabel, 10, 15, 130, 20);
		addToPane(statusCombo, 150, 15, 60, 21);
		addToPane(statusDescription, 220, 15, 200, 20);
		addToPane(descriptionLabel, 10, 45, 130, 20);
		addToPane(descriptionText, 150, 45, 450, 21);
		addToPane(prodClassLabel, 10, 75, 130, 20);
		addToPane(prodClassCombo, 150, 75, 80, 21);
		addToPane(prodClassDescription, 240, 75, 200, 20);
		addToPane(uomLabel, 10, 105, 130, 20);
		addToPane(uomCombo, 150, 105, 80, 21);
		addToPane(uomDescription, 240, 105, 200, 20);
		addToPane(sizeLabel, 10, 135, 130, 20);
		addToPane(sizeText, 150, 135, 250, 21);
		addToPane(weightLabel, 10, 165, 130, 20);
		addToPane(weightText, 150, 165, 90, 21);
		addToPane(weightUOMCombo, 250, 165, 70, 21);
		addToPane(greenLabelCheckBox, 350, 165, 200, 21);
		addToPane(specialCharLabel, 10, 195, 130, 20);
		addToPane(specialCharText, 150, 195, 150, 21);
		addToPane(mpqLabel, 10, 225, 130, 20);
		addToPane(mpqText, 150, 225, 90, 21);
		addToPane(alertMinLabel, 260, 225, 110, 20);
		addToPane(alertMinText, 380, 225, 80, 21);
		addToPane(alertMaxLabel, 480, 225, 110, 20);
		addToPane(alertMaxText, 600, 225, 80, 21);
		addToPane(vendorCompanyLabel, 10, 255, 130, 20);
		addToPane(vendorCompanyCombo, 150, 255, 90, 21);
		addToPane(vendorLabel, 10, 285, 130, 20);
		addToPane(vendorText, 150, 285, 90, 21);
		addToPane(vendorName, 250, 285, 300, 20);
		addToPane(vendorProdLabel, 10, 315, 130, 20);
		addToPane(vendorProdText, 150, 315, 200, 21);
		addToPane(webSiteLabel, 10, 345, 130, 20);
		addToPane(webSiteText, 150, 345, 450, 21);
		addToPane(updateByLabel, 10, 385, 130, 20);
		// The update-by and update-time fields are display-only: they are disabled, and only
		// getData fills them.
		updateByText.setEnabled(false);
		addToPane(updateByText, 150, 385, 90, 21);
		updateTimeLabel.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
		addToPane(updateTimeLabel, 245, 385, 90, 20);
		updateTimeText.setEnabled(false);
		addToPane(updateTimeText, 340, 385, 190, 20);

		// The panel layout stacks the title and mode label, the product number row, the growing
		// data pane, and the button row, with the buttons right-aligned.
		GroupLayout layout = new GroupLayout(this);
		this.setLayout(layout);
		layout.setHorizontalGroup(
			layout.createParallelGroup(GroupLayout.Alignment.LEADING)
			.addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
				.addContainerGap()
				.addGroup(layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
					.addGroup(layout.createSequentialGroup()
						.addComponent(saveButton, GroupLayout.PREFERRED_SIZE, 80, GroupLayout.PREFERRED_SIZE)
						.addGap(15, 15, 15)
						.addComponent(deleteButton, GroupLayout.PREFERRED_SIZE, 80, GroupLayout.PREFERRED_SIZE)
						.addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
						.addComponent(restoreButton, GroupLayout.PREFERRED_SIZE, 105, GroupLayout.PREFERRED_SIZE))
					.addComponent(contentLayeredPane, GroupLayout.Alignment.LEADING, GroupLayout.DEFAULT_SIZE, 731, Short.MAX_VALUE)
					.addGroup(layout.createSequentialGroup()
						.addComponent(titleLabel, GroupLayout.PREFERRED_SIZE, 348, GroupLayout.PREFERRED_SIZE)
						.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, 305, Short.MAX_VALUE)
						.addComponent(modeLabel, GroupLayout.PREFERRED_SIZE, 78, GroupLayout.PREFERRED_SIZE))
					.addGroup(GroupLayout.Alignment.LEADING, layout.createSequentialGroup()
						.addGap(9, 9, 9)
						.addComponent(codeLabel, GroupLayout.PREFERRED_SIZE, 130, GroupLayout.PREFERRED_SIZE)
						.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
						.addComponent(productText, GroupLayout.PREFERRED_SIZE, 200, GroupLayout.PREFERRED_SIZE)))
				.addGap(20, 20, 20))
		);
		// Gives the three buttons the same width, taken from the widest preferred size, which is
		// 105 for Restore.
		layout.linkSize(javax.swing.SwingConstants.HORIZONTAL, new java.awt.Component[] {deleteButton, restoreButton, saveButton});
		layout.setVerticalGroup(
			layout.createParallelGroup(GroupLayout.Alignment.LEADING)
			.addGroup(layout.createSequentialGroup()
				.addContainerGap()
				.addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
					.addComponent(modeLabel, GroupLayout.PREFERRED_SIZE, 28, GroupLayout.PREFERRED_SIZE)
					.addComponent(titleLabel))
				.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
				.addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
					.addComponent(productText, GroupLayout.PREFERRED_SIZE, 23, GroupLayout.PREFERRED_SIZE)
					.addComponent(codeLabel))
				.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
				.addComponent(contentLayeredPane, GroupLayout.DEFAULT_SIZE, 420, Short.MAX_VALUE)
				.addGap(18, 18, 18)
				.addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
					.addComponent(saveButton)
					.addComponent(deleteButton)
					.addComponent(restoreButton))
				.addGap(40, 40, 40))
		);
	}

	/**
	 * A JLayeredPane has no layout manager, so the bounds set here are the only thing that places
	 * and sizes each component.
	 */
	private void addToPane(Component component, int x, int y, int width, int height) {
		component.setBounds(x, y, width, height);
		contentLayeredPane.add(component, javax.swing.JLayeredPane.DEFAULT_LAYER);
	}

	private void deleteButtonActionPerformed(java.awt.event.ActionEvent evt) {
		// The code is normalized for the checks but is not written back to the field.
		String code = productText.getText().trim().toUpperCase();
		// With a blank code the button does nothing.
		if (!code.equals("")) {
			//確認刪除對話方塊
			String message = MessageFormat.format(errorMessages.getString("3-10004"), errorMessages.getString("Product"), code);
			int result = JOptionPane.showConfirmDialog(this, message, "Confirmation", JOptionPane.YES_NO_OPTION);
			// 0 is JOptionPane.YES_OPTION; No or closing the dialog cancels.
			if (result == 0) {
				// check that the stock balance detail has no remaining quantity of the product
				boolean recordExist = false;
				try {
					DBConnection myConn = new DBConnection();
					Connection conn = myConn.getConnection(false);
					try {
						// Any stock detail row whose free, allocated and held quantities do not
						// sum to zero blocks the delete; for example, free 0, allocated 5, held 0
						// sums to 5 and blocks it.
						String sql = "SELECT * FROM stockbaldetail WHERE ProductNo = ? AND FreeQty+AllocateQty+HoldQty != ?";
						PreparedStatement stat = conn.prepareStatement(sql);
						stat.setString(1, code);
						stat.setDouble(2, 0.00);
						ResultSet rs = stat.executeQuery();
						if (rs != null && rs.next()) {
							recordExist = true;
						}
						try {
							rs.close();
							stat.close();
							conn.close();
						} catch (SQLException e) {
							e.printStackTrace();
						}
					} catch (SQLException e) {
						// If the check cannot be run, the user is told and nothing is deleted.
						JOptionPane.showMessageDialog(this, errorMessages.getString("4-10113") + "\n" + e);
						e.printStackTrace();
						try { conn.close(); } catch (SQLException e1) { }
						return;
					}
				} catch (SQLException e) {
					JOptionPane.showMessageDialog(this, errorMessages.getString("4-10113") + "\n" + e);
					e.printStackTrace();
					return;
				} catch (IOException e) {
					JOptionPane.showMessageDialog(this, errorMessages.getString("4-10113") + "\n" + e);
					e.printStackTrace();
					return;
				}

				if (recordExist) {// stock still held, delete is refused
					message = MessageFormat.format(errorMessages.getString("4-10159a"), errorMessages.getString("Product") + " " + code);
					JOptionPane.showMessageDialog(this, message);
				} else {
					// Runs only after the user confirmed and no stock remains for the code.
					deleteProduct(code);
				}
			}
		}
	}

	// delete the product
	private void deleteProduct(String code) {
		try {
			DBConnection myConn = new DBConnection();
			Connection conn = myConn.getConnection(false);
			PreparedStatement stat = null;
			try {
				// Deletes by key with the code bound as a parameter.
				stat = conn.prepareStatement("DELETE FROM " + dbName + " WHERE ProductNo = ?");
				stat.setString(1, code);
				int records = stat.executeUpdate();
				// On success the user is told and getData reloads the same code, which finds no
				// row, so the form switches to Add mode with cleared fields; if no row was deleted
				// nothing is shown.
				if (records > 0) {
					String message = MessageFormat.format(errorMessages.getString("3-10005"), errorMessages.getString("Product"), code);
					JOptionPane.showMessageDialog(this, message);
					getData(code);
				}
				try {
					stat.close();
					conn.close();
				} catch (SQLException e) {
					e.printStackTrace();
				}
			} catch (SQLException e) {
				// Delete errors are only printed; the user sees no message.
				e.printStackTrace();
			} finally {
				if (stat != null) stat.close();
				conn.close();
			}
		} catch (SQLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private void restoreButtonActionPerformed(java.awt.event.ActionEvent evt) {
		// After confirmation, re-reads the stored record and discards unsaved edits on the form.
		String code = productText.getText().trim().toUpperCase();
		if (!code.equals("")) {
			// Asks before discarding edits; the message is formatted with the Product text and the
			// code.
			String message = MessageFormat.format(errorMessages.getString("3-10003"), errorMessages.getString("Product"), code);
			int result = JOptionPane.showConfirmDialog(this, message, "Confirmation", JOptionPane.YES_NO_OPTION);
			if (result == 0) {
				getData(code);
			}
		}
	}

	// a number field; null (after telling the user) when it is not a number >= 0
	private Number getNumber(JTextField field, JLabel label) {
		Number number = null;
		try {
			// Parses from the start of the text and ignores trailing characters: "12abc" gives 12,
			// while "" or "abc" throws and leaves number null.
			number = numberFormat.parse(field.getText().trim());
		} catch (ParseException e) {
		}
		// A negative value is rejected like an unparsable one: "-3" gives -3, which is below 0, so
		// the user is told.
		if (number == null || number.doubleValue() < 0) {
			JOptionPane.showMessageDialog(this, label.getText() + " " + errorMessages.getString("4-10108"));
			// The bad text is selected and focused so the user can retype it at once.
			field.selectAll();
			field.requestFocus();
			number = null;
		}
		return number;
	}

	/**
	 * The checks run in a fixed order and stop at the first failure: empty number, number longer
	 * than keyFieldLength, blank description, numbers, then the vendor (an active supplier of the
	 * vendor company, when given).
	 */
	private void saveButtonActionPerformed(java.awt.event.ActionEvent evt) {
		// The normalized code is written back so the user sees the key actually saved.
		String code = productText.getText().trim().toUpperCase();
		productText.setText(code);
		if (code.equals("")) {
			JOptionPane.showMessageDialog(this, MessageFormat.format(errorMessages.getString("4-10101"), codeLabel.getText()));
			productText.requestFocus();
			return;
		} else if (code.length() > keyFieldLength) {
			JOptionPane.showMessageDialog(this,
					errorMessages.getString("Product") + errorMessages.getString("CannotLongerThan") + keyFieldLength + ".");
			productText.selectAll();
			productText.requestFocus();
			return;
		} else if (descriptionText.getText().trim().equals("")) {
			JOptionPane.showMessageDialog(this, MessageFormat.format(errorMessages.getString("4-10101"), descriptionLabel.getText()));
			descriptionText.requestFocus();
			return;
		}
		// The four numbers are checked in screen order, and the first bad one stops the save.
		Number weight = getNumber(weightText, weightLabel);
		if (weight == null) return;
		Number mpq = getNumber(mpqText, mpqLabel);
		if (mpq == null) return;
		Number alertMin = getNumber(alertMinText, alertMinLabel);
		if (alertMin == null) return;
		Number alertMax = getNumber(alertMaxText, alertMaxLabel);
		if (alertMax == null) return;
		String vendor = vendorText.getText().trim().toUpperCase();
		vendorText.setText(vendor);
		// A blank vendor is allowed and skips the account check.
		if (!vendor.equals("")) {
			ArrayList<String> fields = new ArrayList<String>();
			ArrayList<Object> values = new ArrayList<Object>();
			fields.add("CompanyCode");
			fields.add("AccountID");
			fields.add("Status");
			fields.add("IfCustomer");
			values.add((String) vendorCompanyCombo.getSelectedItem());
			values.add(vendor);
			values.add("A");
			values.add(Boolean.FALSE);
			// The vendor must be an active (Status A) supplier account (IfCustomer false) under
			// the selected vendor company.
			if (!Check.isRecordExistFromDB("account", fields, values)) {
				JOptionPane.showMessageDialog(this, MessageFormat.format(errorMessages.getString("4-10102"), vendorLabel.getText() + " " + vendor));
				vendorText.selectAll();
				vendorText.requestFocus();
				return;
			}
		}
		// Weight keeps its decimals, but the other three are truncated by intValue, so an MPQ of
		// "12.7" is saved as 12.
		saveData(code, weight.doubleValue(), mpq.intValue(), alertMin.intValue(), alertMax.intValue());
	}

	private String getCombo(JComboBox combo) {
		// An empty combo, or one with no selection, saves an empty string instead of null.
		return combo.getSelectedItem() == null ? "" : (String) combo.getSelectedItem();
	}

	// the fields both the update and the insert write
	private void updateFields(ResultSet rs, double weight, int mpq, int alertMin, int alertMax) throws SQLException {
		// The caller must position rs on an existing row or on the insert row first; these writes
		// take effect only at updateRow or insertRow.
		rs.updateString("Status", getCombo(statusCombo));
		rs.updateString("Description", descriptionText.getText().trim());
		rs.updateString("ProductClass", getCombo(prodClassCombo));
		rs.updateString("UOM", getCombo(uomCombo));
		rs.updateString("Size", sizeText.getText().trim());
		rs.updateDouble("weight", weight);
		rs.updateString("WeightUOM", getCombo(weightUOMCombo));
		rs.updateBoolean("GreenLabel", greenLabelCheckBox.isSelected());
		rs.updateString("SpecialCharacter", specialCharText.getText().trim());
		rs.updateInt("MPQ", mpq);
		rs.updateInt("AlertMinQty", alertMin);
		rs.updateInt("AlertMaxQty", alertMax);
		// The vendor is written as it stands in the field, which saveButtonActionPerformed has
		// just normalized.
		rs.updateString("PrimaryVendor", vendorText.getText().trim());
		rs.updateString("VendorCompany", getCombo(vendorCompanyCombo));
		rs.updateString("VendorProductNo", vendorProdText.getText().trim());
		rs.updateString("WebSite", webSiteText.getText().trim());
	}

	//save the input data into the data repository
	private void saveData(String code, double weight, int mpq, int alertMin, int alertMax) {
		try {
			DBConnection myConn = new DBConnection();
			Connection conn = myConn.getConnection(false);
			PreparedStatement stat = null;
			try {
				String sql = "SELECT * FROM " + dbName + " WHERE ProductNo = ?";
				// A scrollable, updatable result set is needed so the same query can either update
				// the found row or insert a new one.
				stat = conn.prepareStatement(sql, ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_UPDATABLE);
				stat.setString(1, code);
				ResultSet rs = stat.executeQuery();
				// One timestamp string is used for whichever audit column this save writes.
				String todayDateTime = Converter.toMySQLDateTime(new java.util.Date(), false);
				// An existing row keeps its AddBy and AddTime; only the edited columns and the
				// update audit fields change.
				if (rs != null && rs.next()) {
					updateFields(rs, weight, mpq, alertMin, alertMax);
					rs.updateString("UpdateBy", curUser.getUserName());
					rs.updateString("UpdateTime", todayDateTime);
					rs.updateRow();
					JOptionPane.showMessageDialog(this, errorMessages.getString("UpdateSuccess"));
				} else {
					// The insert row starts empty, so the key must be set here, since updateFields
					// does not write it.
					rs.moveToInsertRow();
					rs.updateString("ProductNo", code);
					updateFields(rs, weight, mpq, alertMin, alertMax);
					rs.updateString("AddBy", curUser.getUserName());
					rs.updateString("AddTime", todayDateTime);
					// UpdateBy is written blank and UpdateTime is not written, so the update
					// fields are empty or take the database's value until the first update.
					rs.updateString("UpdateBy", "");
					rs.insertRow();
					// Returns the cursor from the insert row to its previous position.
					rs.moveToCurrentRow();
					JOptionPane.showMessageDialog(this, errorMessages.getString("AddSuccess"));
				}
				//..close objects
				try {
					rs.close();
					stat.close();
					conn.close();
				} catch (SQLException e) {
					e.printStackTrace();
				}
				// Reloads the saved row so the form shows the stored values, the audit fields and
				// Modify mode.
				getData(code);
			} catch (SQLException e) {
				// Save errors are shown to the user with the exception text, and the form is not
				// reloaded.
				JOptionPane.showMessageDialog(this, errorMessages.getString("4-10113") + "\n" + e);
				e.printStackTrace();
			} finally {
				if (stat != null) stat.close();
				conn.close();
			}
		} catch (SQLException e) {
			JOptionPane.showMessageDialog(this, errorMessages.getString("4-10113") + "\n" + e);
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

}
