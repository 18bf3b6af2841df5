/*
 * Maintains warehouse partitions, each stored as a row of the warehousechamber table keyed by
 * warehouse code, row and column, with a description. Choosing a warehouse (setWarehouse) fills
 * the row combo and the grid and clears the form; choosing a row (setColCombo) fills the column
 * combo; choosing a column or a grid line (getData) loads the description, or shows Add mode for a
 * key not yet stored. Save updates or inserts through an updatable result set, Delete first checks
 * stockbaldetail for stock held at the location, and both then reload the warehouse. The loading
 * flag keeps combo and grid listeners quiet while lists are refilled.
 */
package inventory.module;

import com.sun.rowset.CachedRowSetImpl;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.SystemColor;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.sql.rowset.CachedRowSet;
import javax.swing.GroupLayout;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;
import javax.swing.table.DefaultTableModel;
import javax.swing.text.JTextComponent;

import welleria.Class.Check;
import welleria.Class.DBConnection;
import welleria.Class.EnterForNextFocus;
import welleria.Class.VerifierOfTextFieldLength;
import welleria.Entity.User;

/**
 * Form for maintaining the partitions (row and column locations) of a warehouse, one at a time,
 * keyed by warehouse, row and column. The grid lists the partitions of the chosen warehouse. In
 * inquiry mode the buttons and mode label are hidden and every input is made read-only.
 */
public class WHChamber extends javax.swing.JPanel {
	/**
	 * Supplies the locale for all three bundles and is passed to the description field's length
	 * verifier.
	 */
	private User curUser;
	/**
	 * AccountStrings bundle: font names and sizes, the Add, Modify and Inquiry mode words, and the
	 * button labels.
	 */
	private ResourceBundle displayStrings;
	/**
	 * InventoryStrings bundle: the warehouse, row, column and description labels, which also
	 * become the grid headers.
	 */
	private ResourceBundle inventoryStrings;
	/**
	 * ErrorFile bundle: the title text and every message pattern shown in dialogs.
	 */
	private ResourceBundle errorMessages;
	/**
	 * Built in updateDisplay from the names and sizes in displayStrings.
	 */
	private Font font, englishFont;
	/**
	 * Fixed at construction; when true, updateDisplay hides the buttons and mode label and makes
	 * the inputs read-only.
	 */
	private boolean canOnlyInquiry;
	/**
	 * Lower-cased table name used in every SQL statement written here; the Check helpers are given
	 * the mixed-case name instead.
	 */
	private String dbName = "WarehouseChamber".toLowerCase();
	/**
	 * Maximum key lengths read from table metadata in setComponents; they stay 0 if the read
	 * fails, and 0 makes checkKey skip the length test.
	 */
	private int rowLength, colLength;
	// set while the combos are refilled, so their listeners do not load half-filled keys
	private boolean loading = false;
	/**
	 * Grid lines of row, column and description; refilled only by setWarehouse, and its cells
	 * cannot be edited because isCellEditable returns false.
	 */
	private DefaultTableModel tableModel;
	private javax.swing.JComboBox colCombo;
	private javax.swing.JLabel colLabel;
	private javax.swing.JLayeredPane contentLayeredPane;
	private javax.swing.JButton deleteButton;
	private javax.swing.JLabel descriptionLabel;
	private javax.swing.JTextField descriptionText;
	private javax.swing.JLabel modeLabel;
	private javax.swing.JButton restoreButton;
	private javax.swing.JComboBox rowCombo;
	private javax.swing.JLabel rowLabel;
	private javax.swing.JButton saveButton;
	private javax.swing.JScrollPane tableScrollPane;
	private javax.swing.JTable chamberTable;
	private javax.swing.JLabel titleLabel;
	private javax.swing.JComboBox whCombo;
	private javax.swing.JLabel whLabel;
	private javax.swing.JLabel whName;

	/** Creates new form WHChamber */
	public WHChamber(boolean onlyInquiry, User user) {
		curUser = user;
		canOnlyInquiry = onlyInquiry;
		// Components must exist before anything else runs. The bundles load before setComponents
		// because it ends in setWarehouse and getData, which read displayStrings for the mode
		// label; updateDisplay runs last and replaces the English placeholder texts set in
		// initComponents.
		initComponents();
		displayStrings = ResourceBundle.getBundle("AccountStrings", curUser.getLocale());
		inventoryStrings = ResourceBundle.getBundle("InventoryStrings", curUser.getLocale());
		errorMessages = ResourceBundle.getBundle("ErrorFile", curUser.getLocale());
		setComponents();
		updateDisplay();
	}

	// update the display - font & text switch within Chinese and English
	private void updateDisplay() {
		// Sizes are stored as text; a fontSize that is not a number makes parseInt throw, and the
		// constructor fails.
		String fontType = displayStrings.getString("font");
		int fontSize = Integer.parseInt(displayStrings.getString("fontSize"));
		String EnglishFontType = displayStrings.getString("EnglishFont");
		int EnglishFontSize = Integer.parseInt(displayStrings.getString("EnglishFontSize"));
		// The title is 6 points above the base size and the mode label 2 above it, e.g. base 12
		// gives an 18-point bold title and a 14-point bold-italic mode label.
		Font labelFont = new Font(fontType, Font.BOLD, fontSize + 6);
		font = new Font(fontType, Font.PLAIN, fontSize);
		englishFont = new Font(EnglishFontType, Font.PLAIN, EnglishFontSize);
		Font smallFont = new Font(fontType, Font.BOLD | Font.ITALIC, fontSize + 2);

		// Only direct children of the panel are visited, and the exact class must be JButton, so a
		// JButton subclass would stay visible in inquiry mode.
		for (Component component : getComponents()) {
			component.setFont(font);
			if (canOnlyInquiry && component.getClass().equals(javax.swing.JButton.class)) {
				component.setVisible(!canOnlyInquiry);
			}
		}
		if (canOnlyInquiry) {
			modeLabel.setVisible(!canOnlyInquiry);
		}
		// Second pass over the layered pane: the description field becomes read-only and the row
		// and column combos stop accepting typed text. whCombo is not in this pane, so a warehouse
		// can still be chosen in inquiry mode.
		for (Component component : contentLayeredPane.getComponents()) {
			component.setFont(font);
			if (canOnlyInquiry) {
				if (component.getClass().equals(javax.swing.JTextField.class)) {
					((JTextField) component).setEditable(!canOnlyInquiry);
				} else if (component == rowCombo || component == colCombo) {
					((JComboBox) component).setEditable(!canOnlyInquiry);
				}
			}
		}
		chamberTable.setFont(font);
		chamberTable.getTableHeader().setFont(font);
		titleLabel.setFont(labelFont);
		modeLabel.setFont(smallFont);
		// The Inquiry word is appended directly after the title, with no separator between them.
		String title = errorMessages.getString("WarehouseLocation");
		if (canOnlyInquiry) {
			title = title + displayStrings.getString("Inquiry");
		}
		titleLabel.setText(title);
		whLabel.setText(inventoryStrings.getString("whLabel"));
		rowLabel.setText(inventoryStrings.getString("WHRowID"));
		colLabel.setText(inventoryStrings.getString("WHColumnID"));
		descriptionLabel.setText(inventoryStrings.getString("Description"));
		// The grid headers copy the label texts, so this must come after the three labels have
		// their translated text.
		tableModel.setColumnIdentifiers(new Object[] {rowLabel.getText(), colLabel.getText(), descriptionLabel.getText()});
		saveButton.setText(displayStrings.getString("saveButton"));
		deleteButton.setText(displayStrings.getString("deleteButton"));
		restoreButton.setText(displayStrings.getString("restoreButton"));
	}

	// initiate combobox value & text fields
	private void setComponents() {
		// Only warehouses whose Active field is true are offered in the combo.
		ArrayList<String> fields = new ArrayList<String>();
		ArrayList<Object> values = new ArrayList<Object>();
		fields.add("Active");
		values.add(Boolean.TRUE);
		Vector<String> whValues = Check.getComboValues("Warehouse", "WarehouseCode", "", fields, values, false);
		for (int i = 0; i < whValues.size(); i++) {
			whCombo.addItem(whValues.elementAt(i));
		}
		// Added after the items are filled, so filling the combo does not call setWarehouse; the
		// call at the end of this method loads the first warehouse instead.
		whCombo.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent e) {
				if (e.getStateChange() == ItemEvent.SELECTED) {
					setWarehouse();
				}
			}
		});
		// Picking a row refills the column list for that row and loads the row with an empty
		// column.
		rowCombo.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent e) {
				if (!loading && e.getStateChange() == ItemEvent.SELECTED) {
					setColCombo(getText(rowCombo));
				}
			}
		});
		// Picking a column loads the partition named by the current row and column.
		colCombo.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent e) {
				if (!loading && e.getStateChange() == ItemEvent.SELECTED) {
					getData(getText(rowCombo), getText(colCombo));
				}
			}
		});
		// a click on a partition in the grid loads it
		chamberTable.getSelectionModel().addListSelectionListener(new javax.swing.event.ListSelectionListener() {
			// A grid click sets both combos and loads the line. When the values change, the combo
			// listeners also fire: e.g. clicking row A, column 01 makes rowCombo refill the
			// columns for A, then colCombo loads A/01, and the last call loads it once more.
			public void valueChanged(javax.swing.event.ListSelectionEvent e) {
				int row = chamberTable.getSelectedRow();
				if (!loading && !e.getValueIsAdjusting() && row >= 0) {
					String whRow = (String) tableModel.getValueAt(row, 0);
					String whCol = (String) tableModel.getValueAt(row, 1);
					rowCombo.setSelectedItem(whRow);
					colCombo.setSelectedItem(whCol);
					getData(whRow, whCol);
				}
			}
		});

		try {
			DBConnection myConn = new DBConnection();
			//.. get a database connection
			Connection conn = myConn.getConnection(false);
			Statement stat = conn.createStatement();
			//.. execute a sql statement (metadata only)
			ResultSet rs = stat.executeQuery("SELECT * FROM " + dbName + " WHERE 1 = 0");
			CachedRowSet crs = new CachedRowSetImpl();//a new crs
			crs.setTableName(dbName);
			crs.populate(rs);//fill the cached row set from the result set
			ResultSetMetaData rsmdDB = crs.getMetaData();
			for (int i = 1; i <= rsmdDB.getColumnCount(); i++) {
				// Width is precision minus scale, e.g. a column with precision 10 and scale 0
				// allows 10 characters.
				int columnWidth = rsmdDB.getPrecision(i) - rsmdDB.getScale(i);
				if (rsmdDB.getColumnName(i).equalsIgnoreCase("Row")) {
					rowLength = columnWidth;
				} else if (rsmdDB.getColumnName(i).equalsIgnoreCase("ColForRow")) {
					colLength = columnWidth;
				} else if (rsmdDB.getColumnName(i).equalsIgnoreCase("Description")) {
					// Only the description gets a length verifier and Enter-moves-focus here; row
					// and column lengths are checked by checkKey when saving.
					descriptionText.setColumns(columnWidth);
					descriptionText.setName("Description");
					descriptionText.setInputVerifier(new VerifierOfTextFieldLength(true, curUser));
					descriptionText.setAction(new EnterForNextFocus());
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
		// Runs even when the metadata read failed, in which case rowLength and colLength remain 0.
		setWarehouse();
	}

	// the text of an editable combo, upper-cased: what is typed counts even before it is committed
	private String getText(JComboBox combo) {
		// e.g. a typed " a1 " gives "A1". A combo made non-editable in inquiry mode returns its
		// selected item instead of the editor text.
		Object item = combo.isEditable() ? ((JTextComponent) combo.getEditor().getEditorComponent()).getText() : combo.getSelectedItem();
		return item == null ? "" : item.toString().trim().toUpperCase();
	}

	private String getWarehouse() {
		// An empty string when no warehouse is listed; that makes checkKey refuse a save and makes
		// delete return early.
		return whCombo.getSelectedItem() == null ? "" : (String) whCombo.getSelectedItem();
	}

	// a warehouse was chosen: show its name, its rows and the grid of its partitions
	private void setWarehouse() {
		String whCode = getWarehouse();
		ArrayList<String> fields = new ArrayList<String>();
		ArrayList<Object> values = new ArrayList<Object>();
		fields.add("WarehouseCode");
		values.add(whCode);
		// A code with no warehouse record shows an empty name.
		String name = Check.getStrFieldFromDB("Warehouse", fields, values, "Name");
		whName.setText(name == null ? "" : name);

		// loading is set before the lists are cleared, so the events from removeAllItems, addItem
		// and the emptied grid selection do not call setColCombo or getData on half-built lists.
		loading = true;
		rowCombo.removeAllItems();
		Vector<String> rowValues = Check.getComboValues("WarehouseChamber", "Row", "", fields, values, true);
		for (int i = 0; i < rowValues.size(); i++) {
			rowCombo.addItem(rowValues.elementAt(i));
		}
		// Both combos start blank, so the form opens on no partition.
		rowCombo.setSelectedItem("");
		colCombo.removeAllItems();
		colCombo.addItem("");
		tableModel.setRowCount(0);
		try {
			DBConnection myConn = new DBConnection();
			Connection conn = myConn.getConnection(false);
			try {
				PreparedStatement stat = conn.prepareStatement("SELECT Row, ColForRow, Description FROM " + dbName
						+ " WHERE WarehouseCode = ? ORDER BY Row, ColForRow");
				stat.setString(1, whCode);
				ResultSet rs = stat.executeQuery();
				while (rs != null && rs.next()) {
					tableModel.addRow(new Object[] {rs.getString("Row"), rs.getString("ColForRow"), rs.getString("Description")});
				}
				try {
					rs.close();
					stat.close();
					conn.close();
				} catch (SQLException e) {
					e.printStackTrace();
				}
			} catch (SQLException e) {
				e.printStackTrace();
			} finally {
				conn.close();
			}
		} catch (SQLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Empty keys normally match no stored partition, so getData puts the form in Add mode with
		// a blank description.
		loading = false;
		getData("", "");
	}

	// the columns of a row of the chosen warehouse
	private void setColCombo(String whRow) {
		// Guards the column combo while it is emptied and refilled, so its listener does not load
		// a partial key.
		loading = true;
		colCombo.removeAllItems();
		ArrayList<String> fields = new ArrayList<String>();
		ArrayList<Object> values = new ArrayList<Object>();
		fields.add("WarehouseCode");
		fields.add("Row");
		values.add(getWarehouse());
		values.add(whRow);
		// Only columns stored under the chosen warehouse and this row are listed.
		Vector<String> colValues = Check.getComboValues("WarehouseChamber", "ColForRow", "", fields, values, true);
		for (int i = 0; i < colValues.size(); i++) {
			colCombo.addItem(colValues.elementAt(i));
		}
		colCombo.setSelectedItem("");
		loading = false;
		// Loads the row with an empty column, which shows Add mode until a column is picked.
		getData(whRow, "");
	}

	// load the partition into the fields, or clear them for a new one
	private void getData(String whRow, String whCol) {
		try {
			DBConnection myConn = new DBConnection();
			Connection conn = myConn.getConnection(false);
			try {
				// All three key parts are bound as parameters: the warehouse from its combo, row
				// and column from the caller.
				String sql = "SELECT * FROM " + dbName + " WHERE WarehouseCode = ? AND Row = ? AND ColForRow = ?";
				PreparedStatement stat = conn.prepareStatement(sql);
				stat.setString(1, getWarehouse());
				stat.setString(2, whRow);
				stat.setString(3, whCol);
				ResultSet rs = stat.executeQuery();
				// No stored record: Add is shown in red and the description is cleared, so a typed
				// new key starts from an empty form.
				if (rs == null || !rs.next()) {
					modeLabel.setForeground(Color.red);
					modeLabel.setText(displayStrings.getString("Add"));
					descriptionText.setText("");
				} else {
					// An existing record shows Inquiry or Modify in the normal text colour,
					// depending on the inquiry flag.
					if (canOnlyInquiry) {
						modeLabel.setText(displayStrings.getString("Inquiry"));
					} else {
						modeLabel.setText(displayStrings.getString("Modify"));
					}
					modeLabel.setForeground(SystemColor.textText);
					descriptionText.setText(rs.getString("Description"));
				}
				try {
					rs.close();
					stat.close();
					conn.close();
				} catch (SQLException e) {
					e.printStackTrace();
				}
			} catch (SQLException e) {
				e.printStackTrace();
			} finally {
				conn.close();
			}
		} catch (SQLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds the components with English placeholder texts that updateDisplay replaces later; the
	 * content pane places its children at fixed bounds while the outer panel uses a GroupLayout.
	 */
	private void initComponents() {
		titleLabel = new javax.swing.JLabel();
		modeLabel = new javax.swing.JLabel();
		whLabel = new javax.swing.JLabel();
		whCombo = new javax.swing.JComboBox();
		whName = new javax.swing.JLabel();
		saveButton = new javax.swing.JButton();
		restoreButton = new javax.swing.JButton();
		deleteButton = new javax.swing.JButton();
		contentLayeredPane = new javax.swing.JLayeredPane();
		rowLabel = new javax.swing.JLabel();
		rowCombo = new javax.swing.JComboBox();
		colLabel = new javax.swing.JLabel();
		colCombo = new javax.swing.JComboBox();
		descriptionLabel = new javax.swing.JLabel();
		descriptionText = new javax.swing.JTextField();
		tableModel = new DefaultTableModel(new Object[] {"Row", "Column", "Description"}, 0) {
			public boolean isCellEditable(int row, int column) {
				return false;
			}
		};
		chamberTable = new javax.swing.JTable(tableModel);
		// Single selection means the grid listener always reads exactly one line.
		chamberTable.setSelectionMode(javax.swing.ListSelectionModel.SINGLE_SELECTION);
		tableScrollPane = new javax.swing.JScrollPane(chamberTable);

		titleLabel.setText("Warehouse Partition");
		titleLabel.setFocusable(false);
		modeLabel.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
		modeLabel.setText("Update");
		whLabel.setText("Warehouse :");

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
		rowLabel.setText("Row :");
		rowLabel.setBounds(10, 15, 90, 20);
		contentLayeredPane.add(rowLabel, javax.swing.JLayeredPane.DEFAULT_LAYER);
		// Editable combos let the user type a row or column that is not stored yet; getText reads
		// the typed text for saving.
		rowCombo.setEditable(true);
		rowCombo.setBounds(110, 15, 60, 21);
		contentLayeredPane.add(rowCombo, javax.swing.JLayeredPane.DEFAULT_LAYER);
		colLabel.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
		colLabel.setText("Column :");
		colLabel.setBounds(190, 15, 90, 20);
		contentLayeredPane.add(colLabel, javax.swing.JLayeredPane.DEFAULT_LAYER);
		colCombo.setEditable(true);
		colCombo.setBounds(290, 15, 60, 21);
		contentLayeredPane.add(colCombo, javax.swing.JLayeredPane.DEFAULT_LAYER);
		descriptionLabel.setText("Description :");
		descriptionLabel.setBounds(10, 50, 90, 20);
		contentLayeredPane.add(descriptionLabel, javax.swing.JLayeredPane.DEFAULT_LAYER);
		descriptionText.setBounds(110, 50, 300, 21);
		contentLayeredPane.add(descriptionText, javax.swing.JLayeredPane.DEFAULT_LAYER);
		tableScrollPane.setBounds(10, 85, 520, 220);
		contentLayeredPane.add(tableScrollPane, javax.swing.JLayeredPane.DEFAULT_LAYER);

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
					.addComponent(contentLayeredPane, GroupLayout.Alignment.LEADING, GroupLayout.DEFAULT_SIZE, 545, Short.MAX_VALUE)
					.addGroup(layout.createSequentialGroup()
						.addComponent(titleLabel, GroupLayout.PREFERRED_SIZE, 348, GroupLayout.PREFERRED_SIZE)
						.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, 100, Short.MAX_VALUE)
						.addComponent(modeLabel, GroupLayout.PREFERRED_SIZE, 78, GroupLayout.PREFERRED_SIZE))
					.addGroup(GroupLayout.Alignment.LEADING, layout.createSequentialGroup()
						.addGap(9, 9, 9)
						.addComponent(whLabel, GroupLayout.PREFERRED_SIZE, 90, GroupLayout.PREFERRED_SIZE)
						.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
						.addComponent(whCombo, GroupLayout.PREFERRED_SIZE, 90, GroupLayout.PREFERRED_SIZE)
						.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
						.addComponent(whName, GroupLayout.PREFERRED_SIZE, 300, GroupLayout.PREFERRED_SIZE)))
				.addGap(20, 20, 20))
		);
		// linkSize gives the three buttons the width of the widest of them.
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
					.addComponent(whCombo, GroupLayout.PREFERRED_SIZE, 23, GroupLayout.PREFERRED_SIZE)
					.addComponent(whLabel)
					.addComponent(whName))
				.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
				.addComponent(contentLayeredPane, GroupLayout.DEFAULT_SIZE, 320, Short.MAX_VALUE)
				.addGap(18, 18, 18)
				.addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
					.addComponent(saveButton)
					.addComponent(deleteButton)
					.addComponent(restoreButton))
				.addGap(40, 40, 40))
		);
	}

	// after a save or a delete: reload the warehouse, then show the partition again
	private void reload(String whRow, String whCol) {
		// setWarehouse clears the combos and grid, so the key is set back afterwards; setting the
		// row refills its columns through the listener before the column is selected and the
		// record is read.
		setWarehouse();
		rowCombo.setSelectedItem(whRow);
		colCombo.setSelectedItem(whCol);
		getData(whRow, whCol);
	}

	private void deleteButtonActionPerformed(java.awt.event.ActionEvent evt) {
		String whCode = getWarehouse();
		String whRow = getText(rowCombo);
		String whCol = getText(colCombo);
		// Nothing happens, and no message is shown, unless warehouse, row and column are all
		// given.
		if (whCode.equals("") || whRow.equals("") || whCol.equals("")) {
			return;
		}
		// e.g. warehouse W1, row A, column 03 gives "W1-A+03" in the confirmation and result
		// messages.
		String location = whCode + "-" + whRow + "+" + whCol;
		//確認刪除對話方塊
		String message = MessageFormat.format(errorMessages.getString("3-10004"),
				errorMessages.getString("WarehouseLocation"), location);
		int result = JOptionPane.showConfirmDialog(this, message, "Confirmation", JOptionPane.YES_NO_OPTION);
		// 0 is the Yes answer; No or closing the dialog leaves the partition untouched.
		if (result != 0) {
			return;
		}
		try {
			DBConnection myConn = new DBConnection();
			Connection conn = myConn.getConnection(false);
			try {
				// A partition cannot be deleted while stock is still held there.
				PreparedStatement stat = conn.prepareStatement("SELECT * FROM stockbaldetail WHERE WarehouseCode = ? AND WHRow = ? AND WHCol = ?"
						+ " AND FreeQty+AllocateQty+HoldQty != ?");
				stat.setString(1, whCode);
				stat.setString(2, whRow);
				stat.setString(3, whCol);
				stat.setDouble(4, 0.00);
				ResultSet rs = stat.executeQuery();
				boolean recordExist = rs != null && rs.next();
				rs.close();
				stat.close();
				if (recordExist) {
					message = MessageFormat.format(errorMessages.getString("4-10159a"),
							errorMessages.getString("WarehouseLocation") + " " + location);
					JOptionPane.showMessageDialog(this, message);
				} else {
					stat = conn.prepareStatement("DELETE FROM " + dbName + " WHERE WarehouseCode = ? AND Row = ? AND ColForRow = ?");
					stat.setString(1, whCode);
					stat.setString(2, whRow);
					stat.setString(3, whCol);
					// When no row matched, no message is shown and the form is not reloaded.
					int records = stat.executeUpdate();
					stat.close();
					if (records > 0) {
						message = MessageFormat.format(errorMessages.getString("3-10005"),
								errorMessages.getString("WarehouseLocation"), location);
						JOptionPane.showMessageDialog(this, message);
						// Reloading with empty keys leaves the form blank in Add mode.
						reload("", "");
					}
				}
				conn.close();
			} catch (SQLException e) {
				JOptionPane.showMessageDialog(this, e.toString());
				e.printStackTrace();
			} finally {
				conn.close();
			}
		} catch (SQLException e) {
			JOptionPane.showMessageDialog(this, e.toString());
			e.printStackTrace();
		} catch (IOException e) {
			JOptionPane.showMessageDialog(this, e.toString());
			e.printStackTrace();
		}
	}

	private void restoreButtonActionPerformed(java.awt.event.ActionEvent evt) {
		// After confirmation, re-reads the stored record and discards unsaved edits on the form.
		String whRow = getText(rowCombo);
		String whCol = getText(colCombo);
		// Row and column must both be given; the warehouse is taken as it stands in its combo.
		if (!whRow.equals("") && !whCol.equals("")) {
			String message = MessageFormat.format(errorMessages.getString("3-10003"), errorMessages.getString("WarehouseLocation"),
					getWarehouse() + "-" + whRow + "+" + whCol);
			int result = JOptionPane.showConfirmDialog(this, message, "Confirmation", JOptionPane.YES_NO_OPTION);
			if (result == 0) {
				getData(whRow, whCol);
			}
		}
	}

	// a key part must be given and must fit its column
	private boolean checkKey(String value, int length, JComboBox combo, javax.swing.JLabel label) {
		// A length of 0 turns the length test off, as for the warehouse code. e.g. a row length of
		// 2 and the text ABC gives the row label, the CannotLongerThan text and "2.".
		String message = null;
		if (value.equals("")) {
			message = MessageFormat.format(errorMessages.getString("4-10101"), label.getText());
		} else if (length > 0 && value.length() > length) {
			message = label.getText() + errorMessages.getString("CannotLongerThan") + length + ".";
		}
		if (message != null) {
			JOptionPane.showMessageDialog(this, message);
			// Focus goes back to the combo that failed, so the user can correct it at once.
			combo.requestFocus();
			return false;
		}
		return true;
	}

	private void saveButtonActionPerformed(java.awt.event.ActionEvent evt) {
		// check the input data before saving
		String whCode = getWarehouse();
		String whRow = getText(rowCombo);
		String whCol = getText(colCombo);
		// The checks stop at the first failure, in the order warehouse, row, column, so only one
		// message is shown.
		if (!checkKey(whCode, 0, whCombo, whLabel) || !checkKey(whRow, rowLength, rowCombo, rowLabel)
				|| !checkKey(whCol, colLength, colCombo, colLabel)) {
			return;
		}
		try {
			DBConnection myConn = new DBConnection();
			Connection conn = myConn.getConnection(false);
			try {
				String sql = "SELECT * FROM " + dbName + " WHERE WarehouseCode = ? AND Row = ? AND ColForRow = ?";
				// A scroll-insensitive, updatable result set lets one query serve both cases:
				// update the found row, or insert a new one through moveToInsertRow.
				PreparedStatement stat = conn.prepareStatement(sql, ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_UPDATABLE);
				stat.setString(1, whCode);
				stat.setString(2, whRow);
				stat.setString(3, whCol);
				ResultSet rs = stat.executeQuery();
				String message;
				if (rs != null && rs.next()) {
					// Only the description changes on an existing key; the key parts are never
					// rewritten here, so moving a partition to another key needs a delete and a
					// new save.
					rs.updateString("Description", descriptionText.getText().trim());
					rs.updateRow();
					message = errorMessages.getString("UpdateSuccess");
				} else {
					// The new row takes the key parts as getText returned them, trimmed and
					// upper-cased.
					rs.moveToInsertRow();
					rs.updateString("WarehouseCode", whCode);
					rs.updateString("Row", whRow);
					rs.updateString("ColForRow", whCol);
					rs.updateString("Description", descriptionText.getText().trim());
					rs.insertRow();
					rs.moveToCurrentRow();
					message = errorMessages.getString("AddSuccess");
				}
				try {
					rs.close();
					stat.close();
					conn.close();
				} catch (SQLException e) {
					e.printStackTrace();
				}
				// The reload runs before the success message, so the grid already shows the saved
				// partition behind the dialog.
				reload(whRow, whCol);
				JOptionPane.showMessageDialog(this, message);
			} catch (SQLException e) {
				// A failed save shows the 4-10113 text followed by the exception on a new line.
				JOptionPane.showMessageDialog(this, errorMessages.getString("4-10113") + "\n" + e);
				e.printStackTrace();
			} finally {
				conn.close();
			}
		} catch (SQLException e) {
			JOptionPane.showMessageDialog(this, errorMessages.getString("4-10113") + "\n" + e);
			e.printStackTrace();
		} catch (IOException e) {
			JOptionPane.showMessageDialog(this, errorMessages.getString("4-10113") + "\n" + e);
			e.printStackTrace();
		}
	}

}
