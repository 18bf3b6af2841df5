/*
 * A Swing panel for looking up and maintaining warehouse rows in the warehouse table. The
 * constructor builds the widgets, loads two locale bundles, fills the warehouse and country
 * combos, sizes the text fields from column metadata, and then applies fonts, labels and inquiry
 * restrictions. Choosing a code in whCombo runs getData, which either fills the fields from the
 * matching row or clears them for a new entry. Save validates the input and then updates or
 * inserts through an updatable result set; Delete first checks stock balances; Restore reloads
 * from the database. Each database action opens its own connection from DBConnection and closes it
 * when done.
 */
package systemSettings;

import com.sun.rowset.CachedRowSetImpl;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.SystemColor;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.DateFormat;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.sql.rowset.CachedRowSet;
import javax.swing.GroupLayout;
import javax.swing.JComboBox;
import javax.swing.JFormattedTextField;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;
import javax.swing.text.JTextComponent;

import welleria.Class.Check;
import welleria.Class.Converter;
import welleria.Class.DBConnection;
import welleria.Class.EnterForNextFocus;
import welleria.Class.VerifierOfTextFieldLength;
import welleria.Entity.User;

public class Warehouse extends javax.swing.JPanel {
	private User curUser;
	private ResourceBundle displayStrings;
	private ResourceBundle errorMessages;
	private Font font, englishFont;
	/**
	 * When true the panel is read-only: updateDisplay hides buttons and modeLabel and locks
	 * inputs, and setComponents passes the negated value to Check.getComboValues.
	 */
	private boolean canOnlyInquiry;
	/**
	 * Lower-cased table name that is concatenated into every SQL statement built in this class.
	 */
	private String dbName = "Warehouse".toLowerCase();
	/**
	 * Set in setComponents from the WarehouseCode column's precision minus scale, and used as the
	 * save limit for code length; it stays 0 if the metadata pass fails, so every non-empty code
	 * would then be rejected.
	 */
	private int keyFieldLength;
	/**
	 * Assigned only in saveButtonActionPerformed, to select the over-long code in the combo's
	 * editor.
	 */
	private JTextComponent whEditor;
	private javax.swing.JCheckBox activeCheckBox;
	private javax.swing.JLabel activeLabel;
	private javax.swing.JLabel addressLabel;
	private javax.swing.JTextField addressText;
	private javax.swing.JLabel cityLabel;
	private javax.swing.JTextField cityText;
	private javax.swing.JLabel codeLabel;
	private javax.swing.JLayeredPane contentLayeredPane;
	private javax.swing.JComboBox countryCombo;
	private javax.swing.JLabel countryDescription;
	private javax.swing.JLabel countryLabel;
	private javax.swing.JButton deleteButton;
	private javax.swing.JLabel emailLabel;
	private javax.swing.JTextField emailText;
	private javax.swing.JLabel faxLabel;
	private javax.swing.JTextField faxText;
	private javax.swing.JLabel managerLabel;
	private javax.swing.JTextField managerText;
	private javax.swing.JLabel modeLabel;
	private javax.swing.JLabel nameLabel;
	private javax.swing.JTextField nameText;
	private javax.swing.JLabel provinceLabel;
	private javax.swing.JTextField provinceText;
	private javax.swing.JButton restoreButton;
	private javax.swing.JButton saveButton;
	private javax.swing.JLabel telLabel;
	private javax.swing.JTextField telText;
	private javax.swing.JLabel titleLabel;
	private javax.swing.JLabel updateByLabel;
	private javax.swing.JTextField updateByText;
	private javax.swing.JLabel updateTimeLabel;
	private javax.swing.JFormattedTextField updateTimeText;
	private javax.swing.JComboBox whCombo;

	/** Creates new form Warehouse */
	public Warehouse(boolean onlyInquiry, User user) {
		// Order matters: initComponents reads curUser's locale for the date format, and
		// setComponents calls getData and setActive, which read displayStrings, so both bundles
		// must be loaded before it; updateDisplay runs last so it restyles fully populated
		// widgets.
		curUser = user;
		canOnlyInquiry = onlyInquiry;
		initComponents();
		displayStrings = ResourceBundle.getBundle("AccountStrings", curUser.getLocale());
		errorMessages = ResourceBundle.getBundle("ErrorFile", curUser.getLocale());
		setComponents();
		updateDisplay();
	}

	// update the display - font & text switch within Chinese and English
	private void updateDisplay() {
		// All font names and sizes come from the AccountStrings bundle; for example, a fontSize of
		// 12 gives a bold 18 title and a bold italic 14 mode label.
		String fontType = displayStrings.getString("font");
		int fontSize = Integer.parseInt(displayStrings.getString("fontSize"));
		String EnglishFontType = displayStrings.getString("EnglishFont");
		int EnglishFontSize = Integer.parseInt(displayStrings.getString("EnglishFontSize"));
		Font labelFont = new Font(fontType, Font.BOLD, fontSize + 6);
		font = new Font(fontType, Font.PLAIN, fontSize);
		englishFont = new Font(EnglishFontType, Font.PLAIN, EnglishFontSize);
		Font smallFont = new Font(fontType, Font.BOLD | Font.ITALIC, fontSize + 2);

		// Every direct child gets the base font first; title and mode label are restyled after the
		// loops, so their larger fonts win.
		for (Component component : getComponents()) {
			component.setFont(font);
			// The class test is exact, so a JButton subclass would not be hidden.
			if (//如果为查询则屏蔽以下
			canOnlyInquiry && component.getClass().equals(javax.swing.JButton.class)) {
				component.setVisible(!canOnlyInquiry);
			}
		}
		if (canOnlyInquiry) {
			modeLabel.setVisible(!canOnlyInquiry);
		}
		// Fields inside the layered pane are locked individually because they are not direct
		// children of this panel.
		for (Component component : contentLayeredPane.getComponents()) {
			component.setFont(font);
			//如果为查询则屏蔽以下
			if (canOnlyInquiry) {
				// A JFormattedTextField is a JTextField subclass, so the cast holds;
				// setEditable(false) leaves the text shown and selectable, unlike disabling.
				if (component.getClass().equals(javax.swing.JTextField.class) || component.getClass().equals(javax.swing.JFormattedTextField.class)) {
					((JTextField) component).setEditable(!canOnlyInquiry);
				} else if (component.getClass().equals(javax.swing.JComboBox.class) || component.getClass().equals(javax.swing.JCheckBox.class)) {
					// Combos and the check box have no editable state, so they are disabled
					// instead.
					component.setEnabled(!canOnlyInquiry);
				}
			}
			if (canOnlyInquiry && component.getClass().equals(javax.swing.JButton.class)) {
				component.setVisible(!canOnlyInquiry);
			}
		}
		titleLabel.setFont(labelFont);
		modeLabel.setFont(smallFont);
		String title = displayStrings.getString("WHTitle");
		titleLabel.setText(title);
		// In inquiry mode the bundle's Inquiry text is appended to the title.
		if (canOnlyInquiry) {
			title = title + displayStrings.getString("Inquiry");
			titleLabel.setText(title);
		} else {
			titleLabel.setText(title);
		}
		codeLabel.setText(displayStrings.getString("WHCode"));
		activeLabel.setText(displayStrings.getString("activeLabel"));
		nameLabel.setText(displayStrings.getString("Name"));
		managerLabel.setText(displayStrings.getString("Manager"));
		addressLabel.setText(displayStrings.getString("Address"));
		cityLabel.setText(displayStrings.getString("City"));
		provinceLabel.setText(displayStrings.getString("Province"));
		countryLabel.setText(displayStrings.getString("Country"));
		telLabel.setText(displayStrings.getString("Tel"));
		faxLabel.setText(displayStrings.getString("Fax"));
		emailLabel.setText(displayStrings.getString("email"));
		updateByLabel.setText(displayStrings.getString("UpdateBy"));
		updateTimeLabel.setText(displayStrings.getString("UpdateTime"));
		saveButton.setText(displayStrings.getString("saveButton"));
		deleteButton.setText(displayStrings.getString("deleteButton"));
		restoreButton.setText(displayStrings.getString("restoreButton"));
	}

	// initiate combobox value & text fields
	private void setComponents() {
		Vector<String> whValues = new Vector<String>();
		// Warehouse codes from the WarehouseCode column; the loop preselects the item at index 1
		// only when editing is allowed, otherwise the combo keeps its first item.
		whValues = Check.getComboValues("Warehouse", "WarehouseCode", "", null, null, !canOnlyInquiry);
		for (int i = 0; i < whValues.size(); i++) {
			whCombo.addItem(whValues.elementAt(i));
			if (i == 1 && !canOnlyInquiry) {
				whCombo.setSelectedItem(whCombo.getItemAt(i));
			}
		}

		// The first load runs before the listener is attached, so the addItem calls above, which
		// select the first item, do not trigger getData.
		getData((String) whCombo.getSelectedItem());
		whCombo.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent e) {
				// Fires for both the DESELECTED and SELECTED events of one change; both read the
				// new selection, so the new code is loaded each time.
				String whCode = ((String) whCombo.getSelectedItem()).toUpperCase();
				getData(whCode);
			}
		});

		// Brings the check box label in line with the state getData just set.
		setActive();

		Vector<String> countryValues = new Vector<String>();
		ArrayList<String> fields = new ArrayList<String>();
		ArrayList<Object> values = new ArrayList<Object>();
		fields.add("Category");
		values.add("Country");
		// Country codes are the Type values of TypeList rows whose Category is Country.
		countryValues = Check.getComboValues("TypeList", "Type", "", fields, values, false);
		for (int i = 0; i < countryValues.size(); i++) {
			countryCombo.addItem(countryValues.elementAt(i));
		}

		// Preselects the user's locale country code; a non-editable combo ignores a value that is
		// not in its list, leaving the first item selected.
		countryCombo.setSelectedItem(curUser.getLocale().getCountry());
		// The same lists now hold Category=Country and Type=selected code, so the lookup returns
		// that country's Description.
		fields.add("Type");
		values.add((String) countryCombo.getSelectedItem());
		countryDescription.setText(Check.getStrFieldFromDB("TypeList", fields, values, "Description"));
		// Any key pressed in the country combo opens its popup list.
		countryCombo.addKeyListener(new KeyListener() {
			public void keyTyped(KeyEvent ke) {
			}

			public void keyPressed(KeyEvent ke) {
				((JComboBox) ke.getSource()).showPopup();
			}

			public void keyReleased(KeyEvent ke) {
			}
		});
		countryCombo.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent e) {
				// get the description for static file category
				ArrayList<String> fields = new ArrayList<String>();
				ArrayList<Object> values = new ArrayList<Object>();
				fields.add("Category");
				fields.add("Type");
				values.add("Country");
				values.add((String) countryCombo.getSelectedItem());
				countryDescription.setText(Check.getStrFieldFromDB("TypeList", fields, values, "Description"));
			}
		});

		// One pass over the table's metadata sizes and wires the input fields; the whole table is
		// read into the cached row set only to reach getMetaData.
		try {
			DBConnection myConn = new DBConnection();
			//.. get a database connection
			Connection conn = myConn.getConnection(false);
			Statement stat = conn.createStatement();
			//.. execute a sql statement
			ResultSet rs = stat.executeQuery("SELECT * FROM " + dbName);
			CachedRowSet crs = new CachedRowSetImpl();//a new crs
			crs.setTableName(dbName);
			crs.populate(rs);//fill the cached row set from the result set
			ResultSetMetaData rsmdDB = crs.getMetaData();
			EnterForNextFocus enterNextFocus = null;
			VerifierOfTextFieldLength vTextNotBlank = new VerifierOfTextFieldLength(false, curUser);
			VerifierOfTextFieldLength vText = new VerifierOfTextFieldLength(true, curUser);
			enterNextFocus = new EnterForNextFocus();
			int columnWidth = 0;
			for (int i = 1; i <= rsmdDB.getColumnCount(); i++) {
				rsmdDB.getColumnClassName(i);
				// Width is precision minus scale; for example, a 40-character text column gives 40
				// and a DECIMAL(10,2) gives 8.
				columnWidth = rsmdDB.getPrecision(i) - rsmdDB.getScale(i);
				// Column names are matched case-insensitively; columns with no branch here, such
				// as Country or UpdateBy, are left unchanged.
				if (rsmdDB.getColumnName(i).equalsIgnoreCase("WarehouseCode")) {
					keyFieldLength = columnWidth;
					whCombo.setName("WarehouseCode");
				} else if (rsmdDB.getColumnName(i).equalsIgnoreCase("Name")) {
					nameText.setColumns(columnWidth);
					nameText.setName("Name");
					// Name is the only field given the verifier constructed with false; the others
					// share the one constructed with true.
					nameText.setInputVerifier(vTextNotBlank);
					nameText.setAction(enterNextFocus);
				} else if (rsmdDB.getColumnName(i).equalsIgnoreCase("Manager")) {
					managerText.setColumns(columnWidth);
					managerText.setName("Manager");
					managerText.setInputVerifier(vText);
					managerText.setAction(enterNextFocus);
				} else if (rsmdDB.getColumnName(i).equalsIgnoreCase("Address")) {
					addressText.setColumns(columnWidth);
					addressText.setName("Address");
					addressText.setInputVerifier(vText);
					addressText.setAction(enterNextFocus);
				} else if (rsmdDB.getColumnName(i).equalsIgnoreCase("City")) {
					cityText.setColumns(columnWidth);
					cityText.setName("City");
					cityText.setInputVerifier(vText);
					cityText.setAction(enterNextFocus);
				} else if (rsmdDB.getColumnName(i).equalsIgnoreCase("Province")) {
					provinceText.setColumns(columnWidth);
					provinceText.setName("Province");
					provinceText.setInputVerifier(vText);
					provinceText.setAction(enterNextFocus);
				} else if (rsmdDB.getColumnName(i).equalsIgnoreCase("Tel")) {
					telText.setColumns(columnWidth);
					telText.setName("Tel");
					telText.setInputVerifier(vText);
					telText.setAction(enterNextFocus);
				} else if (rsmdDB.getColumnName(i).equalsIgnoreCase("Fax")) {
					faxText.setColumns(columnWidth);
					faxText.setName("Fax");
					faxText.setInputVerifier(vText);
					faxText.setAction(enterNextFocus);
				} else if (rsmdDB.getColumnName(i).equalsIgnoreCase("email")) {
					emailText.setColumns(columnWidth);
					emailText.setName("email");
					emailText.setInputVerifier(vText);
					emailText.setAction(enterNextFocus);
				}
			}
			//..close objects
			crs.close();
			rs.close();
			stat.close();
			conn.close();
		} catch (SQLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	// load the warehouse record into the fields, or clear them for a new warehouse
	private void getData(String code) {
		// Loads one warehouse by exact code through a bound parameter.
		try {
			// create a database connection
			DBConnection myConn = new DBConnection();
			Connection conn = myConn.getConnection(false);
			// create a SQL statement
			try {
				String sql = "SELECT * FROM " + dbName + " WHERE WarehouseCode = ?";
				PreparedStatement stat = conn.prepareStatement(sql);
				stat.setString(1, code);
				ResultSet rs = stat.executeQuery();
				// No matching row switches to add mode: red label, editable combo so a new code
				// can be typed, Active ticked, and every text field in the content pane cleared,
				// including the update-by and update-time fields.
				if (rs == null || !rs.next()) {
					modeLabel.setForeground(Color.red);
					modeLabel.setText(displayStrings.getString("Add"));
					whCombo.setEditable(true);
					activeCheckBox.setSelected(true);
					setActive();
					for (Component component : contentLayeredPane.getComponents()) {
						if (component instanceof JTextField) {
							((JTextField) component).setText("");
						}
						if (component instanceof JFormattedTextField) {
							((JFormattedTextField) component).setText("");
						}
					}
				} else {
					// A found row shows Inquiry or Modify and makes the combo non-editable, so an
					// existing code cannot be retyped.
					if (canOnlyInquiry) {
						modeLabel.setText(displayStrings.getString("Inquiry"));
					} else {
						modeLabel.setText(displayStrings.getString("Modify"));
					}
					modeLabel.setForeground(SystemColor.textText);
					whCombo.setEditable(false);
					activeCheckBox.setSelected(rs.getBoolean("Active"));
					setActive();
					nameText.setText(rs.getString("Name"));
					managerText.setText(rs.getString("Manager"));
					addressText.setText(rs.getString("Address"));
					cityText.setText(rs.getString("City"));
					provinceText.setText(rs.getString("Province"));
					// If the item listener is already attached, selecting the country also
					// refreshes its description.
					countryCombo.setSelectedItem(rs.getString("Country"));
					telText.setText(rs.getString("Tel"));
					faxText.setText(rs.getString("Fax"));
					emailText.setText(rs.getString("email"));
					updateByText.setText(rs.getString("UpdateBy"));
					// The timestamp is shown through the date-time formatter given to
					// updateTimeText in initComponents.
					updateTimeText.setValue(rs.getTimestamp("UpdateTime"));
				}
				// Save is enabled after any successful query and disabled at the catch below when
				// the query fails.
				saveButton.setEnabled(true);
				//..close objects
				try {
					rs.close();
					stat.close();
					conn.close();
				} catch (SQLException e) {

					e.printStackTrace();
				}
			} catch (SQLException e) {

				e.printStackTrace();
				saveButton.setEnabled(false);
				conn.close();
			}
		} catch (SQLException e) {

			e.printStackTrace();
		} catch (IOException e) {

			e.printStackTrace();
		}
	}

	/**
	 * Keeps the check box label matching its state; setSelected does not fire ActionListeners, so
	 * callers that set the state in code must call this themselves.
	 */
	private void setActive() {
		if (activeCheckBox.isSelected()) {
			activeCheckBox.setText(displayStrings.getString("Active"));
		} else {
			activeCheckBox.setText(displayStrings.getString("Inactive"));
		}
	}
	/**
	 * Creates every widget with placeholder texts, which getData and updateDisplay later replace,
	 * and then lays out the panel.
	 */
	private void initComponents() {//GEN-BEGIN:initComponents
		titleLabel = new javax.swing.JLabel();
		modeLabel = new javax.swing.JLabel();
		codeLabel = new javax.swing.JLabel();
		whCombo = new javax.swing.JComboBox();
		saveButton = new javax.swing.JButton();
		restoreButton = new javax.swing.JButton();
		deleteButton = new javax.swing.JButton();
		contentLayeredPane = new javax.swing.JLayeredPane();
		nameLabel = new javax.swing.JLabel();
		addressLabel = new javax.swing.JLabel();
		nameText = new javax.swing.JTextField();
		addressText = new javax.swing.JTextField();
		telLabel = new javax.swing.JLabel();
		faxLabel = new javax.swing.JLabel();
		emailLabel = new javax.swing.JLabel();
		telText = new javax.swing.JTextField();
		faxText = new javax.swing.JTextField();
		emailText = new javax.swing.JTextField();
		updateByLabel = new javax.swing.JLabel();
		updateByText = new javax.swing.JTextField();
		updateTimeLabel = new javax.swing.JLabel();
		// Update time is shown as a medium date with a short time in the user's locale, which is
		// why curUser must be set before this runs.
		updateTimeText = new javax.swing.JFormattedTextField(DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT, curUser.getLocale()));
		activeLabel = new javax.swing.JLabel();
		cityLabel = new javax.swing.JLabel();
		cityText = new javax.swing.JTextField();
		provinceLabel = new javax.swing.JLabel();
		provinceText = new javax.swing.JTextField();
		countryDescription = new javax.swing.JLabel();
		countryCombo = new javax.swing.JComboBox();
		countryLabel = new javax.swing.JLabel();
		managerLabel = new javax.swing.JLabel();
		managerText = new javax.swing.JTextField();
		activeCheckBox = new javax.swing.JCheckBox();

		// The fonts set here are replaced by updateDisplay.
		titleLabel.setFont(new java.awt.Font("\u5fae\u8f6f\u96c5\u9ed1", 1, 16)); // NOI18N
		titleLabel.setText("Warehouse Setting");
		titleLabel.setFocusable(false);

		modeLabel.setFont(new java.awt.Font("\u5fae\u8f6f\u96c5\u9ed1", 1, 14)); // NOI18N
		modeLabel.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
		modeLabel.setText("Update");

		codeLabel.setText("Code :");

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

		contentLayeredPane.setBorder(javax.swing.BorderFactory.createEtchedBorder());
		nameLabel.setText("Name :");
		// The layered pane has no layout manager, so each child's setBounds fixes its x, y, width
		// and height in pixels.
		nameLabel.setBounds(10, 50, 50, 15);
		contentLayeredPane.add(nameLabel, javax.swing.JLayeredPane.DEFAULT_LAYER);

		addressLabel.setText("Address :");
		addressLabel.setBounds(10, 120, 60, 15);
		contentLayeredPane.add(addressLabel, javax.swing.JLayeredPane.DEFAULT_LAYER);

		nameText.setText("Name");
		nameText.setBounds(90, 50, 450, 21);
		contentLayeredPane.add(nameText, javax.swing.JLayeredPane.DEFAULT_LAYER);

		addressText.setText("Address");
		addressText.setBounds(90, 120, 560, 21);
		contentLayeredPane.add(addressText, javax.swing.JLayeredPane.DEFAULT_LAYER);

		telLabel.setText("Telephone : ");
		telLabel.setBounds(10, 220, 72, 15);
		contentLayeredPane.add(telLabel, javax.swing.JLayeredPane.DEFAULT_LAYER);

		faxLabel.setText("Fax :");
		faxLabel.setBounds(10, 250, 41, 15);
		contentLayeredPane.add(faxLabel, javax.swing.JLayeredPane.DEFAULT_LAYER);

		emailLabel.setText("email :");
		emailLabel.setBounds(10, 280, 70, 15);
		contentLayeredPane.add(emailLabel, javax.swing.JLayeredPane.DEFAULT_LAYER);

		telText.setText("tel");
		telText.setBounds(90, 220, 140, 21);
		contentLayeredPane.add(telText, javax.swing.JLayeredPane.DEFAULT_LAYER);

		faxText.setText("fax");
		faxText.setBounds(90, 250, 140, 21);
		contentLayeredPane.add(faxText, javax.swing.JLayeredPane.DEFAULT_LAYER);

		emailText.setText("email");
		emailText.setBounds(90, 280, 330, 21);
		contentLayeredPane.add(emailText, javax.swing.JLayeredPane.DEFAULT_LAYER);

		updateByLabel.setText("updated By");
		updateByLabel.setBounds(10, 320, 70, 15);
		contentLayeredPane.add(updateByLabel, javax.swing.JLayeredPane.DEFAULT_LAYER);

		updateByText.setText("User");
		// Update-by and update-time are disabled because only getData and saveData fill them.
		updateByText.setEnabled(false);
		updateByText.setBounds(90, 320, 90, 21);
		contentLayeredPane.add(updateByText, javax.swing.JLayeredPane.DEFAULT_LAYER);

		updateTimeLabel.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
		updateTimeLabel.setText("at");
		updateTimeLabel.setBounds(190, 320, 50, 20);
		contentLayeredPane.add(updateTimeLabel, javax.swing.JLayeredPane.DEFAULT_LAYER);

		updateTimeText.setText("20100101");
		updateTimeText.setEnabled(false);
		updateTimeText.setBounds(260, 320, 190, 20);
		contentLayeredPane.add(updateTimeText, javax.swing.JLayeredPane.DEFAULT_LAYER);

		activeLabel.setText("Active :");
		activeLabel.setBounds(10, 20, 60, 15);
		contentLayeredPane.add(activeLabel, javax.swing.JLayeredPane.DEFAULT_LAYER);

		cityLabel.setText("City :");
		cityLabel.setBounds(10, 150, 60, 20);
		contentLayeredPane.add(cityLabel, javax.swing.JLayeredPane.DEFAULT_LAYER);

		cityText.setText("Kwun Tong");
		cityText.setBounds(90, 150, 150, 21);
		contentLayeredPane.add(cityText, javax.swing.JLayeredPane.DEFAULT_LAYER);

		provinceLabel.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
		provinceLabel.setText("Province/State :");
		provinceLabel.setBounds(290, 150, 100, 20);
		contentLayeredPane.add(provinceLabel, javax.swing.JLayeredPane.DEFAULT_LAYER);

		provinceText.setText("Kowloon");
		provinceText.setBounds(400, 150, 100, 21);
		contentLayeredPane.add(provinceText, javax.swing.JLayeredPane.DEFAULT_LAYER);

		countryDescription.setText("Hong Kong");
		countryDescription.setBounds(170, 180, 150, 20);
		contentLayeredPane.add(countryDescription, javax.swing.JLayeredPane.DEFAULT_LAYER);

		countryCombo.setBounds(90, 180, 70, 21);
		contentLayeredPane.add(countryCombo, javax.swing.JLayeredPane.DEFAULT_LAYER);

		countryLabel.setText("Country :");
		countryLabel.setBounds(10, 180, 80, 20);
		contentLayeredPane.add(countryLabel, javax.swing.JLayeredPane.DEFAULT_LAYER);

		managerLabel.setText("Managre:");
		managerLabel.setBounds(10, 80, 70, 15);
		contentLayeredPane.add(managerLabel, javax.swing.JLayeredPane.DEFAULT_LAYER);

		managerText.setText("Manager Name");
		managerText.setBounds(90, 80, 140, 21);
		contentLayeredPane.add(managerText, javax.swing.JLayeredPane.DEFAULT_LAYER);

		activeCheckBox.setText("Inactive");
		activeCheckBox.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				activeCheckBoxActionPerformed(evt);
			}
		});
		activeCheckBox.setBounds(90, 20, 73, 23);
		contentLayeredPane.add(activeCheckBox, javax.swing.JLayeredPane.DEFAULT_LAYER);

		// Horizontally, the three buttons form a right-aligned row, the content pane stretches
		// with the panel, and the title and mode label sit at opposite ends.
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
						.addComponent(codeLabel, GroupLayout.PREFERRED_SIZE, 75, GroupLayout.PREFERRED_SIZE)
						.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
						.addComponent(whCombo, GroupLayout.PREFERRED_SIZE, 77, GroupLayout.PREFERRED_SIZE)))
				.addGap(20, 20, 20))
		);
		// All three buttons take the width of the widest, so each gets restoreButton's 105.
		layout.linkSize(javax.swing.SwingConstants.HORIZONTAL, new java.awt.Component[] {deleteButton, restoreButton, saveButton});

		// Vertically, the content pane is the only part that grows, from a preferred height of
		// 365.
		layout.setVerticalGroup(
			layout.createParallelGroup(GroupLayout.Alignment.LEADING)
			.addGroup(layout.createSequentialGroup()
				.addContainerGap()
				.addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
					.addComponent(modeLabel, GroupLayout.PREFERRED_SIZE, 28, GroupLayout.PREFERRED_SIZE)
					.addComponent(titleLabel))
				.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
				.addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
					.addComponent(whCombo, GroupLayout.PREFERRED_SIZE, 23, GroupLayout.PREFERRED_SIZE)
					.addComponent(codeLabel))
				.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
				.addComponent(contentLayeredPane, GroupLayout.DEFAULT_SIZE, 365, Short.MAX_VALUE)
				.addGap(18, 18, 18)
				.addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
					.addComponent(saveButton)
					.addComponent(deleteButton)
					.addComponent(restoreButton))
				.addGap(40, 40, 40))
		);
	}//GEN-END:initComponents

	/**
	 * Handles clicks on the check box only; changes made in code go through setActive directly.
	 */
	private void activeCheckBoxActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_activeCheckBoxActionPerformed
		setActive();
	}//GEN-LAST:event_activeCheckBoxActionPerformed

	private void deleteButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_deleteButtonActionPerformed
		// The code is upper-cased and an empty selection does nothing.
		String code = ((String) whCombo.getSelectedItem()).toUpperCase();
		if (!code.equals("")) {
			//確認刪除對話方塊
			String message = MessageFormat.format(errorMessages.getString("3-10004"),
					errorMessages.getString("Warehouse") + "(" + code + ")", "/ " + errorMessages.getString("WarehouseLocation"));
			int result = JOptionPane.showConfirmDialog(this, message, "Confirmation", JOptionPane.YES_NO_OPTION);
			// 0 is JOptionPane.YES_OPTION.
			if (result == 0) {
				//Yes, continue delete
				// check that the stock balance detail has no remaining quantity
				boolean recordExist = false;
				try {
					DBConnection myConn = new DBConnection();
					// ... get a database connection
					Connection conn = myConn.getConnection(false);
					try {
						// ... create a SQL statement
						String sql = "";
						// Any stockbaldetail row for this warehouse whose three quantities do not
						// sum to zero blocks the delete; for example, Free 5, Allocate -5 and Hold
						// 0 sum to 0 and do not block it.
						sql = "SELECT * FROM stockbaldetail WHERE WarehouseCode = ? AND FreeQty+AllocateQty+HoldQty != ?";
						PreparedStatement stat = conn.prepareStatement(sql);
						stat.setString(1, code);
						stat.setDouble(2, 0.00);
						// ... execute a SQL statement
						ResultSet rs = stat.executeQuery();
						if (rs != null && rs.next()) {
							recordExist = true;
						}
						//...close objects
						try {
							rs.close();
							stat.close();
							conn.close();
						} catch (SQLException e) {
							e.printStackTrace();
						}
					} catch (SQLException e) {
						// If the check query fails, the user sees the error and nothing is
						// deleted.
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

				// Deletion goes ahead only when no stock row was found.
				if (recordExist) {// stock still held in this warehouse, delete is refused
					message = MessageFormat.format(errorMessages.getString("4-10159"), code);
					JOptionPane.showMessageDialog(this, message);
				} else {
					deleteWhWhPartition(code);
				}
			}
		}

	}//GEN-LAST:event_deleteButtonActionPerformed

	//delete the warehouse and warehouse partition
	private void deleteWhWhPartition(String code) {
		// Both deletes use one connection: first the warehouse row, then all warehousechamber rows
		// with the same code.
		try {
			DBConnection myConn = new DBConnection();
			// ... get a database connection
			Connection conn = myConn.getConnection(false);
			try {
				// ... create a SQL statement
				String sql = "DELETE FROM " + dbName + " WHERE WarehouseCode = ?";
				PreparedStatement stat = conn.prepareStatement(sql, ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_UPDATABLE);
				stat.setString(1, code);
				// ... execute a SQL statement
				int records = stat.executeUpdate();
				// delete the corresponding warehouse chamber records
				PreparedStatement chamberStat = conn.prepareStatement("DELETE FROM warehousechamber WHERE WarehouseCode = ?");
				chamberStat.setString(1, code);
				// The chamber rows are deleted whatever the first delete's count.
				chamberStat.executeUpdate();
				// Only when a warehouse row was removed does the user see a success message and
				// the code leave the combo; if it was selected, the combo selects another item,
				// and its listener loads that one.
				if (records > 0) {
					String message = MessageFormat.format(errorMessages.getString("3-10005"),
							errorMessages.getString("Warehouse") + "(" + code + ")", "/ " + errorMessages.getString("WarehouseLocation"));
					JOptionPane.showMessageDialog(this, message);
					whCombo.removeItem(code);
					repaint();
				}
				//...close objects
				try {
					chamberStat.close();
					stat.close();
					conn.close();
				} catch (SQLException e) {
					e.printStackTrace();
				}
			} catch (SQLException e) {
				e.printStackTrace();
				conn.close();
			}
		} catch (SQLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * After confirmation, this discards unsaved edits by reloading the selected code from the
	 * database; an empty selection does nothing.
	 */
	private void restoreButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_restoreButtonActionPerformed
		if (!((String) whCombo.getSelectedItem()).equals("")) {
			String message = MessageFormat.format(errorMessages.getString("3-10003"), errorMessages.getString("Warehouse"),
					(String) whCombo.getSelectedItem());
			int result = JOptionPane.showConfirmDialog(this, message, "Confirmation", JOptionPane.YES_NO_OPTION);
			if (result == 0) {
				String code = ((String) whCombo.getSelectedItem()).toUpperCase();
				getData(code);
			}
		}
	}//GEN-LAST:event_restoreButtonActionPerformed

	private void saveButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_saveButtonActionPerformed
		// check the input data before saving
		String code = ((String) whCombo.getSelectedItem()).toUpperCase();
		boolean save = true;
		Check check = new Check(curUser);
		//-----------------------------------
		if (code.equals("")) {
			String message = MessageFormat.format(errorMessages.getString("4-10101"), codeLabel.getText());
			JOptionPane.showMessageDialog(this, message);
			save = false;
			whCombo.requestFocus();
		} else if (code.length() > keyFieldLength) {
			JOptionPane.showMessageDialog(this,
					errorMessages.getString("Warehouse") + errorMessages.getString("CannotLongerThan") + keyFieldLength + ".");
			save = false;
			// The combo's editor component is cast to a text component so the too-long code can be
			// selected for retyping.
			whEditor = (JTextComponent) whCombo.getEditor().getEditorComponent();
			whEditor.selectAll();
			whCombo.requestFocus();
		} else if (nameText.getText().equals("")) {
			save = false;
			nameText.requestFocus();
		}// email, to check the input text is email format
		else if (!emailText.getText().equals("")) {
			if (!check.isValidOfEmailAddress(emailText.getText())) {
				emailText.selectAll();
				emailText.requestFocus();
				save = false;
			}
		}
		//-----------------------------------
		if (save) {
			saveData(code);
		}
	}//GEN-LAST:event_saveButtonActionPerformed

	//save the input data into the data repository 
	private void saveData(String code) {
		// Whether a row exists decides the path: an existing row is changed in place through the
		// updatable result set, otherwise a new row is inserted through its insert row.
		try {
			DBConnection myConn = new DBConnection();
			// ... get a database connection
			Connection conn = myConn.getConnection(false);
			try {
				// ... create a SQL statement
				String sql = "SELECT * FROM " + dbName + " WHERE WarehouseCode = ?";
				PreparedStatement stat = conn.prepareStatement(sql, ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_UPDATABLE);
				stat.setString(1, code);
				// ... execute a SQL statement
				ResultSet rs = stat.executeQuery();
				// The current time, formatted by Converter, is written as a string to UpdateTime
				// on both paths.
				String todayDateTime = Converter.toMySQLDateTime(new java.util.Date(), false);
				if (rs != null && rs.next()) {
					rs.updateBoolean("Active", activeCheckBox.isSelected());
					rs.updateString("Name", nameText.getText());
					rs.updateString("Manager", managerText.getText());
					rs.updateString("Address", addressText.getText());
					rs.updateString("City", cityText.getText());
					rs.updateString("Province", provinceText.getText());
					// An empty country combo stores an empty string rather than reading a missing
					// selection.
					if (countryCombo.getItemCount() > 0) {
						rs.updateString("Country", (String) countryCombo.getSelectedItem());
					} else {
						rs.updateString("Country", "");
					}
					rs.updateString("Tel", telText.getText());
					rs.updateString("Fax", faxText.getText());
					rs.updateString("email", emailText.getText());
					rs.updateString("UpdateBy", curUser.getUserName());
					rs.updateString("UpdateTime", todayDateTime);
					rs.updateRow();
					JOptionPane.showMessageDialog(this, errorMessages.getString("UpdateSuccess"));
					updateByText.setText(curUser.getUserName());
					// The displayed update time is read back from the row that was just updated.
					updateTimeText.setValue(rs.getTimestamp("UpdateTime"));
				} else {
					if (!code.equals("")) {
						// The insert row is filled column by column, starting with the key, and
						// insertRow writes it.
						rs.moveToInsertRow();
						rs.updateString("WarehouseCode", code);
						rs.updateBoolean("Active", activeCheckBox.isSelected());
						rs.updateString("Name", nameText.getText());
						rs.updateString("Manager", managerText.getText());
						rs.updateString("Address", addressText.getText());
						rs.updateString("City", cityText.getText());
						rs.updateString("Province", provinceText.getText());
						if (countryCombo.getItemCount() > 0) {
							rs.updateString("Country", (String) countryCombo.getSelectedItem());
						} else {
							rs.updateString("Country", "");
						}
						rs.updateString("Tel", telText.getText());
						rs.updateString("Fax", faxText.getText());
						rs.updateString("email", emailText.getText());
						rs.updateString("UpdateBy", curUser.getUserName());
						rs.updateString("UpdateTime", todayDateTime);
						rs.insertRow();
						// Returns the cursor from the insert row to the current row of the result
						// set.
						rs.moveToCurrentRow();
						// Adding and selecting the new code fires the combo listener, which
						// reloads the inserted row and makes the combo non-editable before the
						// mode label is set to Modify.
						whCombo.addItem(code);
						whCombo.setSelectedItem(code);
						JOptionPane.showMessageDialog(this, errorMessages.getString("AddSuccess"));
						modeLabel.setText(displayStrings.getString("Modify"));
						modeLabel.setForeground(SystemColor.textText);
					}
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
				// A failure here is shown to the user, and the connection is closed.
				JOptionPane.showMessageDialog(this, errorMessages.getString("4-10113") + "\n" + e);

				e.printStackTrace();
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
