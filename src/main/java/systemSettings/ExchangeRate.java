/*
 * Swing panel for viewing and editing one table of exchange rates. Each table is keyed by exchange
 * type and date and holds the rate from the company's base currency to every other listed
 * currency. setComponents loads the currency list once into a cached row set, jumps to the newest
 * stored date and type, and calls getTable, which fills a three-column model (currency,
 * description, rate) from the exchangerate table. Changing the date field, date chooser,
 * right-click date lookup or type combo reloads the table unless the duplicating flag is set.
 * Update writes base and derived cross rates through saveExchangeRate, Copy is a two-press flow
 * ending in saveExchangeRate or copyAllType, and Delete removes a date's rows for one type or all
 * types.
 */
package systemSettings;

import com.sun.rowset.CachedRowSetImpl;

import java.awt.Font;
import java.awt.event.InputEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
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
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.ListSelectionModel;
import javax.swing.table.TableColumnModel;

import welleria.Class.Check;
import welleria.Class.Converter;
import welleria.Class.DBConnection;
import welleria.Class.DateChooser;
import welleria.Class.DecimalCellRenderer;
import welleria.Class.GrayTableCellRenderer;
import welleria.Class.WelleriaTableModel;
import welleria.Class.SelectionOptions;
import welleria.Class.TableDoubleEditor;
import welleria.Class.TableSorter;
import welleria.Entity.User;

/**
 * The identity of the table on screen is kept apart from the inputs: exchangeTypeForTable's name
 * and dateForTable's value hold the type and date of the loaded rates, while exchangeTypeCombo and
 * dateText may already point at a copy target.
 */
public class ExchangeRate extends javax.swing.JPanel {
	/**
	 * Supplies the locale for bundles and date formats and the company code for the base-currency
	 * lookup, and is passed on to the lookup dialog, date chooser and rate editor.
	 */
	private User curUser;
	
	/**
	 * Both bundles are looked up by the user's locale; displayStrings also doubles as the source
	 * of table header names, since each header key is looked up in it.
	 */
	private ResourceBundle displayStrings;
	private ResourceBundle errorMessages;
	private java.awt.Font font;
	private java.awt.Font englishFont;
	
	/**
	 * Lower-cased table name used in every SQL statement here and handed to SelectionOptions and
	 * Check.isRecordExistFromDB.
	 */
	private String dbName = "ExchangeRate".toLowerCase();
	/**
	 * Disconnected copy of the Type and Description rows of currencies, filled once in
	 * setComponents; getTable rewinds and rereads it on every reload, and skips the loop entirely
	 * if it stayed null.
	 */
	private CachedRowSetImpl rsCurrencyList;
	/**
	 * Columns are 0 ToCurrency, 1 Description and 2 Rate held as a Double; columns 0 and 1 are
	 * passed as fixed columns and drawn gray.
	 */
	private WelleriaTableModel exchangeRateTableModel;
	/**
	 * Template row of two empty strings and 0.0; getTable adds a clone per currency so rows never
	 * share one Vector.
	 */
	private Vector<Object> blankDetail = new Vector<Object>();
	
	private static Calendar defaultDate = Calendar.getInstance();	
	
	private boolean runningMouseOption = false;
	/**
	 * True between the first and second Copy press; while set, date and type changes do not call
	 * getTable, so the model keeps the source rates that the second press will save under the new
	 * date or type.
	 */
	private boolean duplicating = false;
	
	private javax.swing.JLabel companyCurrency;
	private javax.swing.JLabel companyCurrencyLabel;
	private javax.swing.JButton dateButton;
	/**
	 * Shows the date of the rates loaded in the table and is disabled, so it only changes through
	 * getTable or the copy-cancel branches.
	 */
	private javax.swing.JFormattedTextField dateForTable;
	private javax.swing.JLabel dateLabel;
	private javax.swing.JFormattedTextField dateText;
	private javax.swing.JButton deleteButton;
	private javax.swing.JButton duplicateButton;
	private javax.swing.JTable exchangeRateTable;
	private javax.swing.JComboBox exchangeTypeCombo;
	private javax.swing.JLabel exchangeTypeDescription;
	/**
	 * Its text holds the description and its name holds the type code of the table currently
	 * loaded.
	 */
	private javax.swing.JLabel exchangeTypeForTable;
	private javax.swing.JLabel exchangeTypeLabel;
	private javax.swing.JLabel ratePrompt;
	/**
	 * Shows whether the loaded table has any nonzero stored rate, in red when it has none.
	 */
	private javax.swing.JLabel statusOfTable;
	private javax.swing.JScrollPane tableScrollPane;
	private javax.swing.JLabel titleLabel;
	private javax.swing.JButton updateButton;

	/** Creates new form ExchangeRate */
	public ExchangeRate(User user) {		
		// curUser must be set before initComponents, which reads its locale for the date formats,
		// and the bundles must be loaded before setComponents, which reads tooltips and header
		// names; updateDisplay runs last so its fonts and texts replace those set earlier.
		curUser = user;
		initComponents();
		defaultDate.set(2998, 0, 1, 0, 0, 0);
		
		displayStrings = ResourceBundle.getBundle("ExchangeRateStrings", curUser.getLocale());
		errorMessages = ResourceBundle.getBundle("ErrorFile", curUser.getLocale());
		
		setComponents();
		updateDisplay();
	}
	
	/**
	 * Builds every font from the bundle's font name and size; a non-numeric size string makes
	 * Integer.parseInt throw and the panel fails to construct. With fontSize 12 the title is bold
	 * 18, labels plain 12, table plain 14 and the shown type bold italic 14.
	 */
	private void updateDisplay(){
		String fontType = displayStrings.getString("font"); 
		int fontSize = Integer.parseInt(displayStrings.getString("fontSize"));
		String englishFontType = displayStrings.getString("EnglishFont");
		int EnglishFontSize =  Integer.parseInt(displayStrings.getString("EnglishFontSize"));
		
		java.awt.Font titleFont = new java.awt.Font(fontType, java.awt.Font.BOLD, fontSize + 6);
		font = new java.awt.Font(fontType, java.awt.Font.PLAIN, fontSize); 
		java.awt.Font tableFont = new java.awt.Font(fontType, java.awt.Font.PLAIN, fontSize + 2);
		englishFont = new java.awt.Font(englishFontType, java.awt.Font.PLAIN, EnglishFontSize);
		// ITALIC + BOLD adds the two style bits, giving a font that is both bold and italic.
		java.awt.Font boldFont = new java.awt.Font(fontType, java.awt.Font.ITALIC + Font.BOLD, fontSize + 2); 
		
		// Only direct children of the panel get the base font here; the lines below then override
		// the title, table and labels that need another size or style.
		for (java.awt.Component component : getComponents()) {
			component.setFont(font);
		}
		titleLabel.setFont(titleFont);
		
		titleLabel.setText(displayStrings.getString("Title"));
		
		dateForTable.setFont(font); 
		exchangeTypeForTable.setFont(boldFont);
		
		statusOfTable.setFont(font);
		ratePrompt.setFont(font);
		
		dateLabel.setText(displayStrings.getString("Date"));
		exchangeTypeLabel.setText(displayStrings.getString("Type"));
		
		duplicateButton.setText(displayStrings.getString("copyButton"));
		updateButton.setText(displayStrings.getString("updateButton"));
		deleteButton.setText(displayStrings.getString("deleteButton"));

		// Row height stays 18 pixels whatever table font size the bundle gives.
		exchangeRateTable.setRowHeight(18);
		
		exchangeRateTable.setFont(tableFont);
		exchangeRateTable.getTableHeader().setFont(font); 
		
		
	}

	/**
	 * Wires the inputs, loads the type list, base currency and currency list, reads the Rate
	 * column's precision and scale to size the renderer and editor, and loads the first table
	 * before the combo's item listener is attached.
	 */
	private void setComponents(){		
		// Today is the fallback date; it is replaced below when the table already holds any
		// record.
		dateText.setValue(new java.util.Date());
		dateText.setToolTipText(errorMessages.getString("0-10001"));
		
		// Empty until getTable copies the date field into it.
		dateForTable.setValue(null);
						
		// Right-click on the date field opens a lookup of stored dates limited to the type
		// selected in the combo.
		dateText.addMouseListener(new MouseAdapter(){
			@Override
			public void mouseReleased(MouseEvent e) {
				runningMouseOption = true;
				// Exact equality with BUTTON3_MASK means a right-click with Shift, Ctrl or another
				// modifier held does not open the lookup.
				if (e.getModifiers() == InputEvent.BUTTON3_MASK) {					
					SelectionOptions selection = null;	
					String type = (String) exchangeTypeCombo.getSelectedItem();

					if (selection == null){
						// The condition lists restrict the lookup to rows whose Type equals the
						// combo's current item; searchFieldNames are Date and Type.
						ArrayList<String> conditionList = new ArrayList<String>();
						ArrayList<Object> conditionValues = new ArrayList<Object>();
						conditionList.add("Type");
						conditionValues.add(type);
						String[] fieldNamesForShow = new String[0];
						String[] searchFieldNames = {"Date", "Type"};
						String search = "";
						selection = new SelectionOptions(dbName, searchFieldNames, fieldNamesForShow, search, conditionList, conditionValues, curUser);
					}			

					if (selection.showDialog(null, titleLabel.getText()+ exchangeTypeLabel.getText() + " = " + type)) {
						try {
							// The chosen value is parsed as yyyy-MM-dd, e.g. 2020-03-31; text that
							// does not parse leaves the date field empty instead.
							java.util.Date date = new java.text.SimpleDateFormat("yyyy-MM-dd").parse(selection.getSelection());
							dateText.setValue(date);
							// In copy mode only the target date is set and the table keeps the
							// source rates.
							if(!duplicating) getTable();
						} 
						catch (ParseException e1) {
							dateText.setValue(null);
						}
					}
				}
				runningMouseOption = false;
			}
		});
		
		dateButton.setToolTipText(errorMessages.getString("0-10003"));	
		
		Vector<String> rateValues = new Vector<String>();
		ArrayList<String> fields = new ArrayList<String>();
		ArrayList<Object> values = new ArrayList<Object>();
		fields.add("Category");
		values.add("ExRateType");
		// Exchange types come from TypeList rows whose Category is ExRateType; the fields and
		// values lists are reused and reshaped for later lookups.
		rateValues = Check.getComboValues("TypeList", "Type", "", fields, values, false);
		
		for(int i = 0; i < rateValues.size(); i++) exchangeTypeCombo.addItem(rateValues.elementAt(i));
		
		// The combo's first item becomes the default type and its description is looked up with
		// both Category and Type conditions.
		String code = (String) exchangeTypeCombo.getSelectedItem(); 
		
		fields.add("Type");
		values.add(code);
		String desc = Check.getStrFieldFromDB("TypeList", fields, values, "Description");		
		exchangeTypeDescription.setText(desc);
						
		// Pressing any key on the combo opens its popup.
		exchangeTypeCombo.addKeyListener(new KeyListener(){
			public void keyPressed(KeyEvent arg0) {
				((JComboBox)arg0.getSource()).showPopup();
			}
			public void keyReleased(KeyEvent arg0) {
			}
			public void keyTyped(KeyEvent arg0) {
			}			
		});
		
		exchangeTypeForTable.setText("");
		exchangeTypeForTable.setName("");
		
		// Reshapes the shared lists: index 0 becomes Code equal to the company code and the Type
		// entry is dropped, so the lookup reads BaseCurrency from the Company row.
		fields.set(0, "Code");
		values.set(0, curUser.getCompanyCode());
		fields.remove(fields.size()-1);
		values.remove(values.size()-1);
		companyCurrency.setText(Check.getStrFieldFromDB("Company", fields, values, "BaseCurrency"));
			
		exchangeRateTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		// Switches index 0 back to Category, now equal to Currency, to list every currency type
		// with its description.
		fields.set(0, "Category");
		values.set(0, "Currency");
		String conditions = Check.mergeConditionsByGivenLastOperator(fields, values, "");
		String sql = "SELECT Type, Description FROM typelist WHERE "+ conditions;
		
		// Both stay 0 if the query fails or no Rate column is found, giving a renderer and editor
		// with no decimal places.
		int rateIntegerDigit = 0;
		int rateDecimalDigit = 0;
		
		try{
			Connection conn = (new DBConnection()).getConnection(false);
			try{
				Statement stat = conn.createStatement();
				ResultSet rs = stat.executeQuery(sql);
				// populate copies the rows into memory so the list stays readable after the
				// connection is closed.
				rsCurrencyList = new CachedRowSetImpl();
				rsCurrencyList.populate(rs);
				
				// Newest date first, so the first row gives the most recent stored record.
				sql = "SELECT * FROM " + dbName+ " ORDER BY Date DESC";
				rs = stat.executeQuery(sql);
				
				// The date and type jump to the newest stored record; the item listener is not
				// attached yet, so setSelectedItem here does not trigger a reload.
				if(rs != null && rs.next()){
					java.util.Date date = rs.getDate("Date");
					dateText.setValue(date);
					exchangeTypeCombo.setSelectedItem(rs.getString("Type")); 
				}
				
				// Metadata is read even when the table is empty, so the rate format is still sized
				// from the column definition.
				ResultSetMetaData rsmdDB = rs.getMetaData();
				for (int i = 1; i <= rsmdDB.getColumnCount(); i++) {
					String columnName = rsmdDB.getColumnName(i);
					
					if (columnName.equalsIgnoreCase("Rate")){
						// Integer digits are precision minus scale: a DECIMAL(12,6) column gives 6
						// integer and 6 decimal digits.
						rateIntegerDigit = rsmdDB.getPrecision(i) - rsmdDB.getScale(i) ; 
						rateDecimalDigit = rsmdDB.getScale(i);
					}
				}
				
				rs.close();
				stat.close();
				conn.close();
			} catch (SQLException e) { 
				e.printStackTrace();
			} finally {
				try { conn.close(); } catch (SQLException e) { e.printStackTrace(); }
			}
		} catch (SQLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}	
		
		// These header names are also the displayStrings keys used below to set the visible header
		// text.
		Vector<String> header = new Vector<String>();
		header.addElement("ToCurrency");
		header.addElement("Description");		
		header.addElement("Rate");
		
		
		ArrayList<Integer> fixedCols = new ArrayList<Integer>();
		fixedCols.add(0);
		fixedCols.add(1);
		exchangeRateTableModel = new WelleriaTableModel(fixedCols);
		exchangeRateTableModel.setDataVector(new Vector(), header);
		exchangeRateTable.getTableHeader().setToolTipText(errorMessages.getString("TableSorting"));  
		// The table shows the model through a sorter, so view row indexes can differ from model
		// row indexes once the user sorts by a header.
		TableSorter sorter = new TableSorter(exchangeRateTableModel);
		exchangeRateTable.setModel(sorter);
		sorter.setTableHeader(exchangeRateTable.getTableHeader());
		
		TableColumnModel colModel = exchangeRateTable.getColumnModel();		
		GrayTableCellRenderer grayRenderer = new GrayTableCellRenderer();
		for(int i=0; i<fixedCols.size(); i++)
			colModel.getColumn(fixedCols.get(i)).setCellRenderer(grayRenderer);
		
		// Rates are drawn with the column's scale as the decimal places.
		DecimalCellRenderer decimal = new DecimalCellRenderer(0, rateDecimalDigit);
		colModel.getColumn(2).setCellRenderer(decimal);
		
		for(int i = 0; i < exchangeRateTable.getColumnCount(); i++){
			String columnName = exchangeRateTable.getColumnName(i);
			// getString throws MissingResourceException when a header name has no entry in
			// displayStrings.
			colModel.getColumn(i).setHeaderValue(displayStrings.getString(columnName));
		}

		blankDetail.addElement("");
		blankDetail.addElement("");
		blankDetail.addElement(0.0d);
		
		// First load happens before the item listener is attached.
		getTable();
		
		exchangeTypeCombo.addItemListener(new ItemListener(){
			public void itemStateChanged(ItemEvent arg0) {
				ArrayList<String> fields = new ArrayList<String>();
				ArrayList<Object> values = new ArrayList<Object>();
				fields.add("Category");
				values.add("ExRateType");
				// The code is upper-cased only for the description lookup; getTable still uses the
				// combo item as it stands.
				String code = ((String) ((JComboBox)arg0.getSource()).getSelectedItem()).toUpperCase();
				fields.add("Type");
				values.add(code);
				String desc = Check.getStrFieldFromDB("TypeList", fields, values, "Description");								
				exchangeTypeDescription.setText(desc);
				
				// JComboBox fires this for both the deselected and the selected item, and
				// getSelectedItem already returns the new item in both, so one change runs the
				// lookup and reload twice with the same result.
				if(!duplicating) getTable();
			}			
		});
		
		// The editor is limited to the same integer and decimal digits as the Rate column.
		colModel.getColumn(2).setCellEditor(new TableDoubleEditor(0, rateIntegerDigit, rateDecimalDigit, true, curUser));
		companyCurrencyLabel.setText(curUser.getCompanyCode() + " " + displayStrings.getString("CompanyBaseCurrency")+":");
		
	}
	
	/**
	 * Rebuilds the model from scratch: one row per currency other than the base, filled with the
	 * stored rate for the combo's type, the date field's date and the base as FromCurrency, or 0.0
	 * when no row exists.
	 */
	private void getTable(){	
		int rows = exchangeRateTableModel.getRowCount();		
		// The count is taken first and row 0 removed each time, because removing shifts the later
		// rows up.
		for(int i=0; i < rows; i++) exchangeRateTableModel.removeRow(0);		
		
		// Records which type and date the table now holds; the copy flow and its cancel branches
		// read these back.
		exchangeTypeForTable.setText(exchangeTypeDescription.getText());	
		exchangeTypeForTable.setName((String) exchangeTypeCombo.getSelectedItem());
		dateForTable.setValue(dateText.getValue());
		
		ArrayList<String> fields = new ArrayList<String>();
		ArrayList<Object> values = new ArrayList<Object>();
		fields.add("Type");
		fields.add("Date");
		fields.add("FromCurrency");
		fields.add("ToCurrency");
		
		values.add((String) exchangeTypeCombo.getSelectedItem());
		String date = Converter.toMySQLDateTime((java.util.Date) dateText.getValue(), true);
		
		values.add(date);
		values.add(companyCurrency.getText());
		// ToCurrency is filled per currency inside the loop.
		values.add("");
		
		// Stays true unless at least one stored rate is nonzero, so a table whose stored rows are
		// all 0 still counts as new.
		boolean newTable = true;
		
		try{
			Connection conn = (new DBConnection()).getConnection(false);
			try{
				Statement stat = conn.createStatement();
				ResultSet rs = null;
				
				// The cached list was left at its end by the previous load, so it is rewound
				// before each pass.
				if(rsCurrencyList != null) rsCurrencyList.beforeFirst();
				while(rsCurrencyList != null && rsCurrencyList.next()){
					String currency = rsCurrencyList.getString("Type");
					// The base currency gets no row since its rate to itself is not stored here.
					if (currency.equalsIgnoreCase(companyCurrency.getText())) continue;
					exchangeRateTableModel.addRow((Vector<Object> )blankDetail.clone());
					int lastRow = exchangeRateTableModel.getRowCount() - 1;
					
					exchangeRateTableModel.setValueAt(currency, lastRow, 0);
					exchangeRateTableModel.setValueAt(rsCurrencyList.getString("Description"), lastRow, 1);
					
					
					values.set(3, currency);
					String conditions = Check.mergeConditionsByGivenLastOperator(fields, values, "");
					String sql = "SELECT * FROM "+ dbName + " WHERE " + conditions;
					rs = stat.executeQuery(sql);
					
					// Only the first matching row is read; its rate is shown even when it is 0.
					if(rs != null && rs.next()){
						double rate = rs.getDouble("Rate");	
						if(rate != 0.0) newTable = false;
						exchangeRateTableModel.setValueAt(rate, exchangeRateTableModel.getRowCount()-1, 2);
					}else{
						// With no stored row, the rate stays 0.0; "0.000000" parses to the same
						// 0.0 the blank row already holds.
						if(!currency.equals("")){
							double initial = Double.parseDouble("0.000000"); 
							exchangeRateTableModel.setValueAt(initial, exchangeRateTableModel.getRowCount()-1, 2);
						}
					}
				}
				
				try{
					if(rs != null) rs.close();
					stat.close();
					conn.close();
				} catch (SQLException e) { 
					e.printStackTrace();
				}
			} catch (SQLException e) {
				JOptionPane.showMessageDialog(this, errorMessages.getString("4-10113")+ "\n" + e);
				e.printStackTrace();
			} finally {
				try { conn.close(); } catch (SQLException e) { e.printStackTrace(); }
			}
		} catch (SQLException e) {
			JOptionPane.showMessageDialog(this, errorMessages.getString("4-10113")+ "\n" + e); 
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		if(newTable){
			statusOfTable.setForeground(java.awt.Color.red);
			statusOfTable.setText(displayStrings.getString("New"));
		}else{
			statusOfTable.setForeground(java.awt.SystemColor.textText);
			statusOfTable.setText(displayStrings.getString("Existing"));
		}
		
		// Selecting row 0, column 0 lets fillRatePrompt describe the first currency straight after
		// a reload.
		exchangeRateTable.changeSelection(0, 0, false, false);
		fillRatePrompt();
	}
	
	/** This method is called from within the constructor to
	 * initialize the form.
	 */
		// <editor-fold defaultstate="collapsed" desc=" Generated Code ">
	private void initComponents() {
		// updateDisplay, setComponents and getTable later overwrite most texts and fonts set in
		// this method, so the bundles and database decide what the user sees.
		titleLabel = new javax.swing.JLabel();
		exchangeTypeLabel = new javax.swing.JLabel();
		exchangeTypeCombo = new javax.swing.JComboBox<String>();
		exchangeTypeDescription = new javax.swing.JLabel();
		dateLabel = new javax.swing.JLabel();
		// The date fields parse and display with the user locale's MEDIUM date format.
		dateText = new javax.swing.JFormattedTextField(DateFormat.getDateInstance(DateFormat.MEDIUM,curUser.getLocale()));
		// ImageIcon reads the image from a path relative to the working directory; an unreadable
		// file gives an icon with no image rather than an exception.
		dateButton = new javax.swing.JButton(new ImageIcon("config/calenda.gif"));
		companyCurrencyLabel = new javax.swing.JLabel();
		companyCurrency = new javax.swing.JLabel();
		tableScrollPane = new javax.swing.JScrollPane();
		exchangeRateTable = new javax.swing.JTable();
		deleteButton = new javax.swing.JButton();
		updateButton = new javax.swing.JButton();
		duplicateButton = new javax.swing.JButton();
		exchangeTypeForTable = new javax.swing.JLabel();
		dateForTable = new javax.swing.JFormattedTextField(DateFormat.getDateInstance(DateFormat.MEDIUM,curUser.getLocale()));
		statusOfTable = new javax.swing.JLabel();
		ratePrompt = new javax.swing.JLabel();
		
		titleLabel.setFont(new java.awt.Font("微软雅黑", 1, 16));
		titleLabel.setText("Exchange Rate Table");
		titleLabel.setFocusable(false);
		
		exchangeTypeLabel.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
		exchangeTypeLabel.setText("Type:");
		
		exchangeTypeDescription.setText("Description");
		
		dateLabel.setText("Date :");
		
		// Enter moves focus away, and the resulting focus loss reloads the table.
		dateText.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				dateTextActionPerformed(evt);
			}
		});
		dateText.addFocusListener(new java.awt.event.FocusAdapter() {
			public void focusLost(java.awt.event.FocusEvent evt) {
				dateTextFocusLost(evt);
			}
		});

		
		dateButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				dateButtonActionPerformed(evt);
			}
		});
		
		companyCurrencyLabel.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
		companyCurrencyLabel.setText("Company Currency:");
		
		companyCurrency.setText("HK$");
		
		// This empty model is replaced by the sorter in setComponents.
		exchangeRateTable.setModel(new javax.swing.table.DefaultTableModel());
		exchangeRateTable.addMouseListener(new java.awt.event.MouseAdapter() {
			public void mousePressed(java.awt.event.MouseEvent evt) {
				exchangeRateTableMousePressed(evt);
			}
		});
		exchangeRateTable.addKeyListener(new java.awt.event.KeyAdapter() {
			public void keyReleased(java.awt.event.KeyEvent evt) {
				exchangeRateTableKeyReleased(evt);
			}
		});
		
		tableScrollPane.setViewportView(exchangeRateTable);
		
		deleteButton.setText("Delete");
		deleteButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				deleteButtonActionPerformed(evt);
			}
		});
		
		updateButton.setText("Update");
		updateButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				updateButtonActionPerformed(evt);
			}
		});
		
		duplicateButton.setText("Copy");
		duplicateButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				duplicateButtonActionPerformed(evt);
			}
		});
		
		exchangeTypeForTable.setText("Description");
		dateForTable.setText("20100101");
		// Disabled so the shown table's date can only be changed by code.
		dateForTable.setEnabled(false);
		dateForTable.setFont(new java.awt.Font("宋体", 1, 14));
		
		statusOfTable.setText("New Table");
		
		ratePrompt.setFont(new java.awt.Font("微软雅黑", 1, 14));
		ratePrompt.setText("1 USD=7.8 HKD");


		javax.swing.GroupLayout layout = new javax.swing.GroupLayout(this);
		this.setLayout(layout);
		layout.setHorizontalGroup(
			layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
			.addGroup(layout.createSequentialGroup()
				.addContainerGap()
				.addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
					.addGroup(layout.createSequentialGroup()
						.addComponent(tableScrollPane, javax.swing.GroupLayout.DEFAULT_SIZE, 715, Short.MAX_VALUE)
						.addContainerGap())
					.addComponent(titleLabel, javax.swing.GroupLayout.PREFERRED_SIZE, 396, javax.swing.GroupLayout.PREFERRED_SIZE)
					.addGroup(javax.swing.GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
						.addComponent(statusOfTable, javax.swing.GroupLayout.PREFERRED_SIZE, 123, javax.swing.GroupLayout.PREFERRED_SIZE)
						.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
						.addComponent(ratePrompt, javax.swing.GroupLayout.PREFERRED_SIZE, 243, javax.swing.GroupLayout.PREFERRED_SIZE)
						.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED, 42, Short.MAX_VALUE)
						.addComponent(duplicateButton, javax.swing.GroupLayout.PREFERRED_SIZE, 80, javax.swing.GroupLayout.PREFERRED_SIZE)
						.addGap(30, 30, 30)
						.addComponent(updateButton, javax.swing.GroupLayout.PREFERRED_SIZE, 80, javax.swing.GroupLayout.PREFERRED_SIZE)
						.addGap(30, 30, 30)
						.addComponent(deleteButton, javax.swing.GroupLayout.PREFERRED_SIZE, 80, javax.swing.GroupLayout.PREFERRED_SIZE)
						.addContainerGap())
					.addGroup(layout.createSequentialGroup()
						.addComponent(dateLabel, javax.swing.GroupLayout.PREFERRED_SIZE, 73, javax.swing.GroupLayout.PREFERRED_SIZE)
						.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
						.addComponent(dateText, javax.swing.GroupLayout.PREFERRED_SIZE, 90, javax.swing.GroupLayout.PREFERRED_SIZE)
						.addGap(18, 18, 18)
						.addComponent(dateButton, javax.swing.GroupLayout.PREFERRED_SIZE, 28, javax.swing.GroupLayout.PREFERRED_SIZE)
						.addGap(50, 50, 50)
						.addComponent(exchangeTypeLabel, javax.swing.GroupLayout.PREFERRED_SIZE, 48, javax.swing.GroupLayout.PREFERRED_SIZE)
						.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
						.addComponent(exchangeTypeCombo, javax.swing.GroupLayout.PREFERRED_SIZE, 48, javax.swing.GroupLayout.PREFERRED_SIZE)
						.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
						.addComponent(exchangeTypeDescription, javax.swing.GroupLayout.PREFERRED_SIZE, 184, javax.swing.GroupLayout.PREFERRED_SIZE)
						.addContainerGap())
					.addGroup(javax.swing.GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
						.addComponent(dateForTable, javax.swing.GroupLayout.PREFERRED_SIZE, 135, javax.swing.GroupLayout.PREFERRED_SIZE)
						.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
						.addComponent(exchangeTypeForTable, javax.swing.GroupLayout.PREFERRED_SIZE, 324, javax.swing.GroupLayout.PREFERRED_SIZE)
						.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED, 35, Short.MAX_VALUE)
						.addComponent(companyCurrencyLabel, javax.swing.GroupLayout.PREFERRED_SIZE, 175, javax.swing.GroupLayout.PREFERRED_SIZE)
						.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
						.addComponent(companyCurrency, javax.swing.GroupLayout.PREFERRED_SIZE, 34, javax.swing.GroupLayout.PREFERRED_SIZE)
						.addContainerGap())))
		);
		layout.setVerticalGroup(
			layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
			.addGroup(layout.createSequentialGroup()
				.addContainerGap()
				.addComponent(titleLabel)
				.addGap(12, 12, 12)
				.addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.TRAILING)
					.addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
						.addGroup(layout.createSequentialGroup()
							.addGap(1, 1, 1)
							.addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
								.addComponent(dateLabel, javax.swing.GroupLayout.PREFERRED_SIZE, 20, javax.swing.GroupLayout.PREFERRED_SIZE)
								.addComponent(dateText, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)))
						.addComponent(dateButton, javax.swing.GroupLayout.PREFERRED_SIZE, 22, javax.swing.GroupLayout.PREFERRED_SIZE))
					.addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
						.addComponent(exchangeTypeCombo, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
						.addComponent(exchangeTypeDescription)
						.addComponent(exchangeTypeLabel)))
				.addGap(21, 21, 21)
				.addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.TRAILING)
					.addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
						.addComponent(companyCurrencyLabel)
						.addComponent(companyCurrency))
					.addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
						.addComponent(exchangeTypeForTable)
						.addComponent(dateForTable, javax.swing.GroupLayout.PREFERRED_SIZE, 30, javax.swing.GroupLayout.PREFERRED_SIZE)))
				.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
				.addComponent(tableScrollPane, javax.swing.GroupLayout.DEFAULT_SIZE, 336, Short.MAX_VALUE)
				.addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
					.addGroup(layout.createSequentialGroup()
						.addGap(18, 18, 18)
						.addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
							.addComponent(deleteButton)
							.addComponent(updateButton)
							.addComponent(duplicateButton)))
					.addGroup(layout.createSequentialGroup()
						.addGap(7, 7, 7)
						.addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
							.addComponent(ratePrompt)
							.addComponent(statusOfTable))))
				.addGap(33, 33, 33))
		);
	}// </editor-fold>

	/**
	 * Clicking a row refreshes the prompt line for that row's rate.
	 */
	private void exchangeRateTableMousePressed(MouseEvent evt){
		fillRatePrompt();
	}
	
	/**
	 * Moving focus on Enter makes dateTextFocusLost run the reload.
	 */
	private void dateTextActionPerformed(java.awt.event.ActionEvent evt) {	
		((javax.swing.JTextField)evt.getSource()).transferFocus();
	}
	
	private void exchangeRateTableKeyReleased(java.awt.event.KeyEvent evt) {	
	}

	/**
	 * Reads the selected view row; an unselected table or a zero rate clears the prompt. With base
	 * HKD and a selected USD row holding 0.128 the text is "1 HKD = 0.128 USD".
	 */
	private void fillRatePrompt(){
		int curRow = exchangeRateTable.getSelectedRow();
		// Column 2 holds a Double, so the cast unboxes it.
		double rate = curRow >= 0 ? (double)exchangeRateTable.getValueAt(curRow, 2) : 0.0;
		if(curRow >= 0 && rate != 0.0){ 
			String rateInRow = "1 " +  companyCurrency.getText() + " = " + exchangeRateTable.getValueAt(curRow, 2) + " "+ exchangeRateTable.getValueAt(curRow, 0);
			ratePrompt.setText(rateInRow);
		}else{
			ratePrompt.setText("");
		}
	}

	/**
	 * Runs three checks before writing: an open cell edit is ended, no rate may be negative, and
	 * at least one rate must be nonzero; any failed check shows its message instead of saving.
	 */
	private void updateButtonActionPerformed(java.awt.event.ActionEvent evt){
		boolean save = true;
		String message = "";
		// When a cell is being edited, the press only ends the edit and reports a message, whether
		// the edit commits or is rolled back, so the save takes a later press.
		if (exchangeRateTable.isEditing()){
			save = false;
			int editingCol = exchangeRateTable.getEditingColumn();
			int editingRow = exchangeRateTable.getEditingRow();
			if (!exchangeRateTable.getCellEditor().stopCellEditing()){
				message = MessageFormat.format(errorMessages.getString("2-10002"), exchangeRateTable.getColumnModel().getColumn(editingCol).getHeaderValue(), exchangeRateTable.getValueAt(editingRow, 0), exchangeRateTable.getColumnModel().getColumn(0).getHeaderValue());
				exchangeRateTable.getCellEditor().cancelCellEditing();
			}else{
				message = MessageFormat.format(errorMessages.getString("0-10010"), updateButton.getText());
			}
		}
		
		// The first negative rate is selected and its message replaces any editing message.
		for(int i=0; i < exchangeRateTable.getRowCount(); i++){	
			if((double) exchangeRateTable.getValueAt(i, 2)<0){
				message = MessageFormat.format(errorMessages.getString("4-10136"), exchangeRateTable.getColumnModel().getColumn(2).getHeaderValue(), 0);				
				exchangeRateTable.changeSelection(i, 2, false, false);
				save = false;
				break;
			}
		}
		
		// All-zero rates are refused, so a blank table is never written.
		if(save){
			save = false;
			for(int i=0; i < exchangeRateTable.getRowCount(); i++) {
				if((double) exchangeRateTable.getValueAt(i, 2) != 0.0){
					save = true;
					break;
				}
			}
			if(!save) message = MessageFormat.format(errorMessages.getString("4-10135"), exchangeRateTable.getColumnModel().getColumn(2).getHeaderValue(), updateButton.getText());
		}

		if(save){
			// Saves under the combo's type and the date field's date.
			saveExchangeRate((String)exchangeTypeCombo.getSelectedItem(), (java.util.Date) dateText.getValue());
		}else{
			JOptionPane.showMessageDialog(null, message);
		}
	}
	
	/**
	 * First press: checks for a nonzero rate and no open edit, asks for confirmation, then enters
	 * copy mode. Second press: saves the shown rates under the new date and type, or copies every
	 * type for the new date.
	 */
	private void duplicateButtonActionPerformed(java.awt.event.ActionEvent evt){
		ArrayList<String> fields = new ArrayList<String>();
		ArrayList<Object> values = new ArrayList<Object>();
		
		// Type of the loaded table, stored as the label's name by getTable.
		String exType = exchangeTypeForTable.getName(); // exchange type of the displayed table
		String date_Type = dateLabel.getText() + "/" + exchangeTypeLabel.getText();
				
		if(!duplicating ){ // It is the situation in which the method is running after the button was pressed firstly.
			boolean goDuplicate = false;
			String message = "";
			// Copying needs at least one nonzero rate in the table.
			for(int i=0; i < exchangeRateTable.getRowCount(); i++) {
				if(((double) exchangeRateTable.getValueAt(i, 2)) != 0.0){
					goDuplicate = true;
					break;
					
				}
			}
			
			if(!goDuplicate) message = MessageFormat.format(errorMessages.getString("4-10135"), exchangeRateTable.getColumnModel().getColumn(2).getHeaderValue(), duplicateButton.getText());
			else  {
				// An open edit is ended and the copy stops with a message, as in the Update
				// handler.
				if (exchangeRateTable.isEditing()){
					goDuplicate = false;
					int editingCol = exchangeRateTable.getEditingColumn();
					int editingRow = exchangeRateTable.getEditingRow();
					if (!exchangeRateTable.getCellEditor().stopCellEditing()){
						message = MessageFormat.format(errorMessages.getString("2-10002"), exchangeRateTable.getColumnName(editingCol), exchangeRateTable.getValueAt(editingRow, 0),  exchangeRateTable.getColumnName(0));					
						exchangeRateTable.getCellEditor().cancelCellEditing();
					}else{
						message = MessageFormat.format(errorMessages.getString("0-10009"), updateButton.getText());
					}
				}
			}
			
			if(goDuplicate){
				message = MessageFormat.format(errorMessages.getString("0-10004"), date_Type);
				int result = JOptionPane.showConfirmDialog(this,  message, errorMessages.getString("Select"), JOptionPane.OK_CANCEL_OPTION);
				if(result == JOptionPane.OK_OPTION) {
					// Copy mode disables Update, Delete and the table, relabels this button, and
					// puts the cursor in the date field for the target date.
					duplicating = true;
					updateButton.setEnabled(false);
					deleteButton.setEnabled(false);
					exchangeRateTable.setEnabled(false);
					duplicateButton.setText(displayStrings.getString("saveCopyButton"));
					dateText.selectAll();
					dateText.requestFocus();
					return;
				}else{
					// Cancelling returns without touching the buttons or flag.
					duplicating = false;
					return;
				}
			}else{
				JOptionPane.showMessageDialog(this, message);
				return;
			}
		}else{  // to save the copied table.
			// Same type and same date as the loaded table leaves nothing to copy, so the user is
			// told and control still reaches the reset below.
			if(exType.equalsIgnoreCase((String)exchangeTypeCombo.getSelectedItem()) && dateText.getValue().equals(dateForTable.getValue())){
				String message = MessageFormat.format(errorMessages.getString("4-10134"), dateLabel.getText(), exchangeTypeLabel.getText());
				JOptionPane.showMessageDialog(this, message);	
				dateText.selectAll();
				dateText.requestFocus();
			}else{ 
				String message  = "";
				String toExType = (String) exchangeTypeCombo.getSelectedItem();		
				fields.add("Type");
				fields.add("Date");
			
				values.add(toExType);
				String dateData = Converter.toMySQLDateTime((java.util.Date) dateText.getValue(), true);
				values.add(dateData);
			
				// Picks one of two messages depending on whether any row already exists for the
				// target type and date.
				if (Check.isRecordExistFromDB(this.dbName, fields, values)){
					message = MessageFormat.format(errorMessages.getString("3-10006"), this.titleLabel.getText(), dateData +"/" +  toExType);
				}else{
					message = MessageFormat.format(errorMessages.getString("3-10008"), this.titleLabel.getText(), dateData +"/" +  toExType);
				}
												
				// Same date with a new type can only copy this one type, so a plain OK/Cancel is
				// shown.
				if(dateText.getValue().equals(dateForTable.getValue())){ // if selected date is same as the date displayed on the copied table. 
					int answer = JOptionPane.showConfirmDialog(this,  message, errorMessages.getString("Select"), JOptionPane.OK_CANCEL_OPTION);
					if (answer == JOptionPane.OK_OPTION){
						// The model still holds the source rates because reloads were suppressed,
						// so these are saved under the target, then getTable loads the target
						// table.
						saveExchangeRate(toExType, (java.util.Date) dateText.getValue());
						getTable();
					}else{
						// Cancelling puts the combo and date back to the loaded table; duplicating
						// is still true, so these changes do not reload.
						exchangeTypeCombo.setSelectedItem(exchangeTypeForTable.getName());
						dateText.setValue(dateForTable.getValue());
						dateText.requestFocus();
					}
				}else{
					// A new date offers three choices: copy this type, copy every type, or cancel;
					// closing the dialog returns CLOSED_OPTION and falls into the cancel branch.
					Object[] options = {MessageFormat.format(displayStrings.getString("CopyAType"), exType), displayStrings.getString("CopyAllType"), displayStrings.getString("Cancel")};
					int answer = JOptionPane.showOptionDialog(null, message, errorMessages.getString("Select")
							, JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.INFORMATION_MESSAGE, null, options, options[2]);
					
					if (answer == JOptionPane.YES_OPTION){
						saveExchangeRate(toExType, (java.util.Date) dateText.getValue());
						getTable();
					}else if(answer == JOptionPane.NO_OPTION){
						// Copies all types from dateForTable's date to the date field's date.
						copyAllType();						
					}else{
						exchangeTypeCombo.setSelectedItem(exchangeTypeForTable.getName());
						dateText.setValue(dateForTable.getValue());
						dateText.requestFocus();
					}
				}
			}
		}
		 
		// Every second-press path, including the refusal and cancel branches, ends here and leaves
		// copy mode; first-press paths return earlier.
		duplicating = false;
		duplicateButton.setText(displayStrings.getString("copyButton"));
		updateButton.setEnabled(true);
		deleteButton.setEnabled(true);
		exchangeRateTable.setEnabled(true);
	}
	
	/**
	 * Reads every row of the source date (dateForTable) across all types and currency pairs,
	 * zeroes every rate on the target date (dateText), then updates or inserts the target row for
	 * each nonzero source rate.
	 */
	private void copyAllType(){		
		ArrayList<String> fields = new ArrayList<String>();
		ArrayList<Object> values = new ArrayList<Object>();
		
		fields.add("Date");
		String mySQLDate = Converter.toMySQLDateTime((java.util.Date) dateForTable.getValue(), true); 
		
		values.add(mySQLDate);
		
		try{
			Connection conn = (new DBConnection()).getConnection(false);
			try {
				Statement statFrom = conn.createStatement();
				// Writes use a second, updatable statement because executing a new query on a
				// Statement closes its open ResultSet, which would end the loop over rsFrom.
				Statement statTo = conn.createStatement(ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_UPDATABLE);
				
				ResultSet rsFrom = null;
			
				String conditions = Check.mergeConditionsByGivenLastOperator(fields, values, "");
				String sqlFrom = "SELECT * FROM " + dbName + " WHERE " + conditions;
											
				rsFrom = statFrom.executeQuery(sqlFrom);
				
				mySQLDate = Converter.toMySQLDateTime((java.util.Date) dateText.getValue(), true); 
				values.set(0, mySQLDate);
				conditions = Check.mergeConditionsByGivenLastOperator(fields, values, "");
				// Zeroing the target date first means pairs missing from the source end up at 0
				// instead of keeping their old rate.
				String sqlUpdate = "Update " + dbName + " SET Rate = 0.0 WHERE " + conditions;
				statTo.executeUpdate(sqlUpdate);
				
				// Then, to add or update the record at sqlTo 
				ResultSet rsTo = null;
				// The lists become Type, Date, FromCurrency and ToCurrency; index 1 keeps the
				// target date and the other three are set per source row.
				fields.set(0, "Type");
				fields.add("Date");
				fields.add("FromCurrency");
				fields.add("ToCurrency");
				
				values.set(0, ""); 
				values.add(mySQLDate);
				values.add(""); 
				values.add(""); 
				
				while(rsFrom != null && rsFrom.next()){
					Double rate = rsFrom.getDouble("Rate");
					// Zero source rates are skipped since the target rows were already zeroed.
					if(rate == 0) continue;
					String type = rsFrom.getString("Type");	
					String fromCur = rsFrom.getString("FromCurrency");
					String toCur = rsFrom.getString("ToCurrency");
					
					values.set(0, type);
					values.set(2, fromCur);
					values.set(3, toCur);
					
					conditions = Check.mergeConditionsByGivenLastOperator(fields, values, "");
					String sqlTo = "SELECT * FROM "+ dbName + " WHERE " + conditions;
					rsTo = statTo.executeQuery(sqlTo);
					
					// An existing target row is updated in place; otherwise a row is inserted, but
					// only when ToCurrency is not empty.
					if(rsTo != null && rsTo.next()){
						rsTo.updateDouble("Rate", rate);
						rsTo.updateRow();
					}
					else{
						if (!toCur.equals("")){
							rsTo.moveToInsertRow();
							rsTo.updateString("Type", type);							
							rsTo.updateString("Date", mySQLDate);	
							rsTo.updateString("FromCurrency", fromCur);
							rsTo.updateString("ToCurrency", toCur);
							rsTo.updateDouble("Rate", rate);
							
							rsTo.insertRow();
							rsTo.moveToCurrentRow();
						}
					}
				}
				
				// The success message appears once, after every row has been copied.
				JOptionPane.showMessageDialog(this, errorMessages.getString("UpdateSuccess"));
									
				try{
					if(rsFrom != null) rsFrom.close();
					if(rsTo != null) rsTo.close();
					statFrom.close();
					statTo.close();
					
					conn.close();
				} catch (SQLException e) { 
					e.printStackTrace();
				}
			} catch (SQLException e) {
				JOptionPane.showMessageDialog(this, errorMessages.getString("4-10113")+ "\n" + e);
				e.printStackTrace();
			} finally {
				try { conn.close(); } catch (SQLException e) { e.printStackTrace(); }
			}			
		} catch (SQLException e) {
			JOptionPane.showMessageDialog(this, errorMessages.getString("4-10113")+ "\n" + e);
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
	}

	/**
	 * Rewrites one table: zeroes every rate for the given type and the date field's date, then
	 * updates or inserts base-to-currency rates from the model, then the cross rates between each
	 * pair of listed currencies.
	 */
	private void saveExchangeRate(String exchangeType, java.util.Date date){
		ArrayList<String> fields = new ArrayList<String>();
		ArrayList<Object> values = new ArrayList<Object>();
		
		fields.add("Type");
		fields.add("Date");
		
		values.add(exchangeType);
		String mySQLDate = Converter.toMySQLDateTime((java.util.Date) dateText.getValue(), true); 
		values.add(mySQLDate);
		
		try{
			Connection conn = (new DBConnection()).getConnection(false);
			try {
				Statement stat = conn.createStatement(ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_UPDATABLE);
				String conditions = Check.mergeConditionsByGivenLastOperator(fields, values, "");
				// Zeroing first means rows for currencies no longer in the model end up at 0
				// rather than keeping an old rate.
				String sqlUpdate = "Update " + dbName + " SET Rate = 0.0 WHERE " + conditions;
				stat.executeUpdate(sqlUpdate);
				
				// FromCurrency is the base currency for the first pass; ToCurrency is set per
				// model row.
				fields.add("FromCurrency");
				fields.add("ToCurrency");
				values.add(companyCurrency.getText());
				values.add("");
				
				// Firstly, to add or update records from base currency to other currencies 
				ResultSet rs = null;
				int rows = exchangeRateTableModel.getRowCount();
											
				for(int i = 0; i < rows; i++){
					// Reads model rows, not the sorted view, so sorting cannot pair a rate with
					// the wrong currency.
					Double rate = (Double) exchangeRateTableModel.getValueAt(i, 2);
					String currency = (String) exchangeRateTableModel.getValueAt(i, 0);
					values.set(3, currency);
					conditions = Check.mergeConditionsByGivenLastOperator(fields, values, "");
					String sql = "SELECT * FROM "+ dbName + " WHERE " + conditions;
					rs = stat.executeQuery(sql);
					
					// Existing rows are updated even to 0, while new rows are inserted only for a
					// non-empty currency with a nonzero rate.
					if(rs != null && rs.next()){
						rs.updateDouble("Rate", rate);
						rs.updateRow();
					}
					else{
						if (!currency.equals("") && rate != 0.0){
							rs.moveToInsertRow();
							rs.updateString("Type",exchangeType);							
							rs.updateString("Date", mySQLDate);	
							rs.updateString("FromCurrency", companyCurrency.getText());
							rs.updateString("ToCurrency", currency);
							rs.updateDouble("Rate", rate);
							
							rs.insertRow();
							rs.moveToCurrentRow();
						}
					}
				}
				
				// Then, to add or update cross rates between the other currencies
				for(int i = 0; i < rows; i++){
					// For each pair i<j in model order, the rate from currency i to j is
					// rate(j)/rate(i); with base HKD, USD 0.128 and EUR 0.118 the USD to EUR row
					// gets 0.118/0.128 = 0.921875. Only the i to j direction is stored.
					String fromCurrency = (String) exchangeRateTableModel.getValueAt(i, 0);
					// Index 2 held the base currency in the first pass; here it is overwritten
					// with each pair's from-currency.
					values.set(2, fromCurrency);
					Double rateFrom = (Double) exchangeRateTableModel.getValueAt(i, 2);
					for(int j = i+1; j < rows; j++){
						String toCurrency = (String) exchangeRateTableModel.getValueAt(j, 0);
						values.set(3, toCurrency);
						
						conditions = Check.mergeConditionsByGivenLastOperator(fields, values, "");
						String sql = "SELECT * FROM "+ dbName + " WHERE " + conditions;					
						rs = stat.executeQuery(sql);
						Double rateTo = (Double) exchangeRateTableModel.getValueAt(j, 2);					
						Double rate = 0.0;
						// A zero from-rate would divide by zero, so the cross rate stays 0; a zero
						// to-rate also gives 0.
						if (rateFrom != 0.0){
							rate = rateTo/rateFrom;
						}
						
						if(rs != null && rs.next()){
							rs.updateDouble("Rate", rate);
							rs.updateRow();
						}
						else{
							// Zero cross rates update existing rows but never create new ones.
							if (rate != 0){
								rs.moveToInsertRow();
								rs.updateString("Type",exchangeType);							
								rs.updateString("Date", mySQLDate);	
								rs.updateString("FromCurrency", fromCurrency);
								rs.updateString("ToCurrency", toCurrency);
								rs.updateDouble("Rate", rate);
								
								rs.insertRow();
								rs.moveToCurrentRow();
							}
						}
					}
				}
				
				JOptionPane.showMessageDialog(this, errorMessages.getString("UpdateSuccess"));
								
				try{
					if(rs != null) rs.close();
					stat.close();
					conn.close();
				} catch (SQLException e) { 
					e.printStackTrace();
				}
			} catch (SQLException e) {
				JOptionPane.showMessageDialog(this, errorMessages.getString("4-10113")+ "\n" + e);
				e.printStackTrace();
			} finally {
				try { conn.close(); } catch (SQLException e) { e.printStackTrace(); }
			}			
		} catch (SQLException e) {
			JOptionPane.showMessageDialog(this, errorMessages.getString("4-10113")+ "\n" + e);
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Ends any open edit, committing it or rolling it back, then reloads from the database so
	 * unsaved edits are dropped before asking which rows to delete.
	 */
	private void deleteButtonActionPerformed(java.awt.event.ActionEvent evt) {
		if(exchangeRateTable.isEditing()){
			if(!exchangeRateTable.getCellEditor().stopCellEditing()){
				exchangeRateTable.getCellEditor().cancelCellEditing();
			}
		}
		getTable(); 
		
		String curDateString =  Converter.toMySQLDateTime((java.util.Date) dateText.getValue(), true);   
		String curType = (String)exchangeTypeCombo.getSelectedItem();
				
		// The confirmation names the date and type; the dialog offers delete this type, delete all
		// types, or cancel, and closing it counts as cancel.
		String message = MessageFormat.format(errorMessages.getString("3-10007"), curDateString + "/", curType, titleLabel.getText());
								
		Object[] options = {MessageFormat.format(displayStrings.getString("DeleteAType"), curType), displayStrings.getString("DeleteAllType"), displayStrings.getString("Cancel")};
		int answer = JOptionPane.showOptionDialog(null, message, errorMessages.getString("Select")
				, JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.INFORMATION_MESSAGE, null, options, options[2]);
		boolean delete = false;
		if (answer == JOptionPane.YES_OPTION){
			deleteExchangeRate((java.util.Date) dateText.getValue(), curType);
			delete = true;
		}else if (answer == JOptionPane.NO_OPTION){
			// An empty type makes deleteExchangeRate filter by date alone, removing every type for
			// that date.
			deleteExchangeRate((java.util.Date) dateText.getValue(), "");
			delete = true;
		}else{
			dateText.requestFocus();
		}
		
		// After a delete the labels and rows are cleared locally rather than reloaded; the status
		// label keeps its last text.
		if(delete){
			exchangeTypeForTable.setText("");
			exchangeTypeDescription.setText("");
			int rows = exchangeRateTableModel.getRowCount();		
			for(int i=0; i < rows; i++) 
				exchangeRateTableModel.removeRow(0);
		}
	}
	
	/**
	 * Deletes every row matching the date, and also the type when exType is not empty.
	 */
	private void deleteExchangeRate(java.util.Date date, String exType){
		ArrayList<String> fields = new ArrayList<String>();
		ArrayList<Object> values = new ArrayList<Object>();
		
		if(!exType.equals("")){
			fields.add("Type");
			values.add(exType);
		}
		
		fields.add("Date");
		values.add(Converter.toMySQLDateTime(date, true));
		
		try{
			Connection conn = (new DBConnection()).getConnection(false);
			try {
				Statement statDelete = conn.createStatement(ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_UPDATABLE);
				
				String conditions = Check.mergeConditionsByGivenLastOperator(fields, values, "");
				String sqlDelete = "DELETE FROM " + dbName + " WHERE " + conditions;				
				statDelete.executeUpdate(sqlDelete);
				
				JOptionPane.showMessageDialog(this, errorMessages.getString("UpdateSuccess"));
									
				try{					
					statDelete.close();
					conn.close();
				} catch (SQLException e) { 
					e.printStackTrace();
				}
			} catch (SQLException e) {
				JOptionPane.showMessageDialog(this, errorMessages.getString("4-10113")+ "\n" + e);
				e.printStackTrace();
			} finally {
				try { conn.close(); } catch (SQLException e) { e.printStackTrace(); }
			}			
		} catch (SQLException e) {
			JOptionPane.showMessageDialog(this, errorMessages.getString("4-10113")+ "\n" + e);
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The chooser opens on the field's current date; a confirmed non-null choice sets the field
	 * and reloads unless in copy mode.
	 */
	private void dateButtonActionPerformed(java.awt.event.ActionEvent evt) {
		DateChooser dateChooser = new DateChooser((java.util.Date)dateText.getValue(), curUser);		
		JButton thisButton = ((JButton)evt.getSource());
	
	 	if (dateChooser.showDialog(null, thisButton, "Date Chooser")) {  
	         if (dateChooser.getSelectedDate() != null) {
	        	dateText.setValue(dateChooser.getSelectedDate());
				if(!duplicating) getTable();
	        	dateText.requestFocus(); 
	         }
	     }
	}

	/**
	 * Reloads on every focus loss, even when the date did not change; in copy mode the table keeps
	 * the source rates.
	 */
	private void dateTextFocusLost(java.awt.event.FocusEvent evt) {
		if(!duplicating) getTable();
	}
}
