/*
 * Lets a user change the free quantity of stock lots for one product in one warehouse, and records
 * each change as an adjustment journal entry. Pressing the main button first checks the product
 * and loads its stock lots with fillTable, then puts the panel into edit mode through
 * setEnableOfTable. Picking a row fills the line editor through fillTableLineValues, while the New
 * button clears the editor for a lot that does not exist yet. A save runs ValidateScreen and then
 * saveChanges, which updates or inserts the stock detail row, adjusts the product's balance row
 * and appends journal detail and header rows. The fields adjustOrderNo, curProductNo, lineNo,
 * seqNo and whjnla carry one open order across saves until the user picks save-and-close, and
 * freeQty and editingRow tie the editor to the row it was loaded from.
 */
package inventory.module;

import com.sun.rowset.CachedRowSetImpl;

import inventory.print.PrintWHAOrder;
import inventory.print.PrintWHAOrderSC;
import inventory.print.PrintWHAOrderTC;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Point;
import java.awt.SystemColor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.DecimalFormat;
import java.text.MessageFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JLayeredPane;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;
import javax.swing.ListSelectionModel;
import javax.swing.SpinnerModel;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumnModel;

import welleria.Class.Check;
import welleria.Class.Converter;
import welleria.Class.DBConnection;
import welleria.Class.ResultSetTableModel;
import welleria.Class.SelectionOptions;
import welleria.Class.TableSorter;
import welleria.Class.UpdateDB;
import welleria.Class.VerifierOfAccount;
import welleria.Class.VerifierOfTextFieldLength;
import welleria.Entity.Security;
import welleria.Entity.User;

import systemSettings.Product;

/**
 * fillTable and saveChanges each open and close their own connection for one action, rather than
 * keeping a connection in a field between events.
 */
public class InventoryAdjust extends JPanel {
	/**
	 * Table names are lower-cased once here. They are then concatenated straight into SQL text in
	 * fillTable and saveChanges, and passed to the print classes when an order is printed.
	 */
	private String dbHeader = "InventoryCurHeader".toLowerCase();
	private String dbDetail = "InventoryCurDetail".toLowerCase();

	/**
	 * Stock balance header, read and written by saveChanges as one row per product and company,
	 * holding total, free and year-to-date adjusted quantities.
	 */
	private String dbStockHeader = "StockBalHeader".toLowerCase();

	/**
	 * Stock lot table: one row per lot, keyed in saveChanges by company, WHJnl, InLogLine and
	 * InLogSeq, and listed per product and warehouse by fillTable.
	 */
	private String dbStockDetail = "StockBalDetail".toLowerCase();

	/**
	 * Static, so every instance shares these two calendars, and each constructor call sets them
	 * again to fixed far-future values.
	 */
	private static Calendar defaultDate = Calendar.getInstance();
	
    private static Calendar mySQLDefaultDate = Calendar.getInstance();
    
    /**
     * Null until the first fillTable builds it. The row-clearing loops call it only when the table
     * has rows, and the table has none before that first load.
     */
    private ResultSetTableModel tableModel;
    private Vector<Object> blankLine = new Vector<Object>();

	
	/**
	 * Staff type read from the Prefix column of the Inv_Need_Sales settings row. It filters the
	 * staff listed in the sales combo, and getSalesName uses it to look up names.
	 */
	private String staffTypeForSales;
	
	/**
	 * Company settings read once in setComponents: whether a customer, a sales person and a
	 * warehouse location must be entered. Each one also decides a flag passed in inverted form
	 * when its input is built.
	 */
	private boolean mustInputCustomer;
	private boolean mustInputSales;
	private boolean mustInputWHLocation;
	
	/**
	 * Locale number format used to read the hidden journal, line and sequence fields. Those fields
	 * are written by integer formatters that may insert grouping separators, so text such as 1,234
	 * parses back to 1234.
	 */
	private DecimalFormat qtyFormat = (DecimalFormat) NumberFormat.getNumberInstance();
	/**
	 * Free quantity of the lot as it was loaded into the editor, or 0 in new-lot mode. saveChanges
	 * compares it with the stored value to detect a change made since loading.
	 */
	private double freeQty;

	/**
	 * View row loaded into the editor, or -1 after New. saveChanges uses it to choose between
	 * reloading the whole table and patching a single cell.
	 */
	private int editingRow = -1;
	
	/**
	 * Indexed by model column. Only entries 6 and 8, the two allocation flag columns, get
	 * templates, and the cell renderer and header read just those two entries.
	 */
	private String[] columnToolTips;

	private ResourceBundle displayStrings;
	private ResourceBundle errorMessages;
	
	private User curUser = new User();
	
	
	/**
	 * Prefix for adjustment order numbers, taken from the Inv_Adj_AutoOrd settings row.
	 */
	private String autoOrderNumberPrefix;
	/**
	 * Order number shared by successive saves. An empty string means no order is open, so the next
	 * save draws a new number.
	 */
	private String adjustOrderNo = "";
	/**
	 * Product of the current journal line. A save for a different product starts a new line and
	 * writes a new journal header.
	 */
	private String curProductNo ="";
	/**
	 * Journal number drawn once per order. Every journal header and detail row of the order
	 * carries it, and so does every lot the order creates.
	 */
	private int whjnla;
	
	/**
	 * lineNo counts products within the open order, and seqNo counts saves within the current
	 * line. Both go back to 0 when a new order opens.
	 */
	private int lineNo;
	private int seqNo = 0;
	/**
	 * Company base currency, used as the cost currency of new lots and new balance rows.
	 */
	private String companyCurrency;
	
	/**
	 * Unit of the last product found by the product field's focus-lost lookup. saveChanges writes
	 * it into the journal header and appends it to the confirmation message.
	 */
	private String uom = "";
	
	
	private String font;
	
	private JButton cancelButton;
	private JLabel customerLabel;
	private JLabel customerName;
	private JTextField customerText;
	private JLabel datecodeLabel;
	private JTextField datecodeText;
	private JTable detailTable;
	
	private JLabel freeQtyLabel;
	private JSpinner freeQtySpinner;
	private JCheckBox freeSampleCheckBox;
	private JScrollPane jScrollPane1;
	private JLabel lastUpdateOrderNoLabel;
	private JLabel lineLabel;
	private JFormattedTextField lineText;
	private JLabel modeLabel;
	private JCheckBox mustSellBySalesCheckBox;
	private JLabel mustSellBySalesLabel;
	private JCheckBox mustSellToCustomerCheckBox;
	private JLabel mustSellToCustomerLabel;
	private JButton newButton;
	private JLabel packageIDLabel;
	private JTextField packageIDText;
	private JLabel productLabel;
	private JTextField productText;
	private JComboBox reasonCombo;
	private JLabel reasonDescription;
	private JLabel reasonLabel;
	private JLabel remarkLabel;
	private JFormattedTextField remarkText;
	private JComboBox salesCombo;
	private JLabel salesLabel;
	private JLabel salesName;
	private JLabel seqLabel;
	private JFormattedTextField seqText;
	private JLayeredPane tableLineLayeredPane;
	private JLabel titleLabel;
	private JLabel toLocationDescriptionLabel;
	private JLabel uomLabel;
	private JButton updateButton;
	private JComboBox vendorCompanyCombo;
	private JLabel vendorLabel;
	private JLabel vendorName;
	private JTextField vendorText;
	private JComboBox whColCombo;
	private JComboBox whCombo;
	private JLabel whDescription;
	private JLabel whJnlLabel;
	private JFormattedTextField whJnlText;
	private JLabel whLabel;
	private JLabel whLocationLabel;
	private JComboBox whRowCombo;
	
	/**
	 * The order of calls matters. The bundles load first because the tooltips and updateDisplay
	 * read them, the widgets must exist before updateDisplay styles them, and setComponents fills
	 * the combos and attaches listeners last.
	 */
	public InventoryAdjust(User user) {
		curUser = user;
		setCurrentLocale();
		
		// The array is sized to cover model column indexes up to 10. Indexes 6 and 8 match the
		// MustSellToCustomer and MustSellBySales positions in fillTable's SELECT.
		columnToolTips = new String[11];
		columnToolTips[6] = displayStrings.getString("MustSellToCustomerTip");
		columnToolTips[8] = displayStrings.getString("MustSellBySalesTip");
		
        // Calendar months count from 0, so month 0 here is the first month of each year, at
        // midnight.
        defaultDate.set(2998, 0, 1, 0, 0, 0);
		mySQLDefaultDate.set(2999, 0, 1, 0, 0, 0);
		
		initComponents();

		updateDisplay();

		setComponents(dbHeader, dbDetail);
	}
	
	private void setCurrentLocale(){
        displayStrings = ResourceBundle.getBundle("InventoryStrings", curUser.getLocale());
        errorMessages = ResourceBundle.getBundle("ErrorFile", curUser.getLocale());
	}
	
	/**
	 * Applies the locale's fonts and label texts from the InventoryStrings bundle. Font sizes are
	 * stored as text and parsed as integers, so a non-numeric entry throws NumberFormatException.
	 * The title is four points larger than the base size and the mode label two points larger in
	 * bold italic: with fontSize 12 they become 16 and 14.
	 */
	private void updateDisplay(){
		String fontType = displayStrings.getString("font");
		int fontSize = Integer.parseInt(displayStrings.getString("fontSize"));
		String englishFontType = displayStrings.getString("EnglishFont");
		int EnglishFontSize = Integer.parseInt(displayStrings.getString("EnglishFontSize"));
		
        Font titleFont = new Font(fontType, Font.BOLD, fontSize + 4);
        Font font = new Font(fontType, Font.PLAIN, fontSize);
        Font englishFont = new Font(englishFontType, Font.PLAIN, EnglishFontSize);
        Font boldFont = new Font(fontType, Font.ITALIC | Font.BOLD,fontSize + 2);
		
		
		// getComponents returns only direct children, so the editor fields inside
		// tableLineLayeredPane need their own loop to receive the font.
		for(Component component : getComponents()){
			component.setFont(font);
		}
		for(Component component : tableLineLayeredPane.getComponents()){
			component.setFont(font);
		}
		
        titleLabel.setFont(titleFont);
        titleLabel.setText(displayStrings.getString("invAdjustmentLabel"));
        modeLabel.setFont(boldFont);
        lastUpdateOrderNoLabel.setText("");
		
		
		
		whLabel.setText(displayStrings.getString("whLabel"));
		productLabel.setText(displayStrings.getString("productLabel"));

        detailTable.setRowHeight(18);
		

		// The journal, line and sequence fields stay hidden, but they still hold the lot key that
		// ValidateScreen and saveChanges parse.
		whJnlLabel.setVisible(false);
		whJnlText.setVisible(false);
		lineLabel.setVisible(false);
		lineText.setVisible(false);
		seqLabel.setVisible(false);
		seqText.setVisible(false);
		
		
		whLocationLabel.setText(displayStrings.getString("WHLocation"));
		freeQtyLabel.setText(displayStrings.getString("FreeQty"));
		reasonLabel.setText(displayStrings.getString("reasonLabel"));
		customerLabel.setText(displayStrings.getString("CustomerCode"));
		salesLabel.setText(displayStrings.getString("SalesCode"));
		mustSellToCustomerLabel.setText(displayStrings.getString("Allocated"));
		mustSellBySalesLabel.setText(displayStrings.getString("Allocated"));
		datecodeLabel.setText(displayStrings.getString("DateCode"));
		packageIDLabel.setText(displayStrings.getString("PackageID"));
		remarkLabel.setText(displayStrings.getString("remarkLabel"));
		vendorLabel.setText(displayStrings.getString("vendorLabel"));
		newButton.setText(displayStrings.getString("newButton"));
		cancelButton.setText(displayStrings.getString("cancelButton"));
		
		detailTable.setFont(font);
		detailTable.getTableHeader().setFont(font);
		
		// These calls replace the design-time checkbox captions with the localized Yes/No and
		// free-sample texts that match each box's current state.
		setFreeSampleCheckBox();
		setCustomerCheckBox();
		setSalesCheckBox();
	}

	/**
	 * Reads the company settings, fills every combo and attaches the listeners for the warehouse,
	 * location, reason, customer, sales, vendor and product inputs. It ends by putting the panel
	 * into entry mode. The fields and values lists are reused by index throughout, so each lookup
	 * depends on what earlier steps left at positions 0 and 1.
	 */
	private void setComponents(String tableHeader, String tableDetail){
		ArrayList<String> fields = new ArrayList<String>();
		ArrayList<Object> values = new ArrayList<Object>();

		fields.add("CompanyCode");
		fields.add("Type");
		values.add(curUser.getCompanyCode());
		values.add("Inv_Need_Cust");
		// These settings rows are keyed by company and a type code. The Activate column gives the
		// must-input flags, and the Prefix column gives the auto-number prefix.
		mustInputCustomer = Check.getBooleanFieldFromDB("BooleanSettings", fields, values, "Activate");
		
		values.set(1, "Inv_Need_Sales");
		mustInputSales = Check.getBooleanFieldFromDB("BooleanSettings", fields, values, "Activate");
		
		values.set(1, "Inv_Need_WHLoca");
		mustInputWHLocation = Check.getBooleanFieldFromDB("BooleanSettings", fields, values, "Activate");
		
		values.set(1, "Inv_Adj_AutoOrd");
		autoOrderNumberPrefix = Check.getStrFieldFromDB("BooleanSettings", fields, values, "Prefix");

		// The lists already hold CompanyCode and Type. Setting them again only switches the type
		// to Inv_Need_Sales, so the sales staff type comes from the same settings row as
		// mustInputSales, read from its Prefix column.
		fields.set(0, "CompanyCode");
		fields.set(1, "Type");
		values.set(0, curUser.getCompanyCode());
		values.set(1, "Inv_Need_Sales");
		staffTypeForSales = Check.getStrFieldFromDB("BooleanSettings", fields, values, "Prefix");

		
		
		
		Vector<String> WHValues = new Vector<String>();
		// Removing index 1 leaves single-element lists. From here, index 0 is reused for each
		// one-column lookup in turn: Active=true for warehouses, WarehouseCode for the
		// description, Code for the currency and Category for reasons.
		fields.remove(1);
		values.remove(1);
		fields.set(0, "Active");
		values.set(0, true);
		WHValues = Check.getComboValues("Warehouse", "WarehouseCode", "", fields, values,
                false);
		for (int i=0; i<WHValues.size(); i++){
			whCombo.addItem(WHValues.elementAt(i));
		}
		fields.set(0, "WarehouseCode");
		values.set(0, (String)whCombo.getSelectedItem());
		whDescription.setText(Check.getStrFieldFromDB("Warehouse", fields, values, "Name"));
		// On a warehouse change the description is refreshed, and the row and column choices are
		// rebuilt starting from the first row, because locations belong to one warehouse.
		whCombo.addItemListener(new ItemListener(){
			public void itemStateChanged(ItemEvent arg0) {
				ArrayList<String> fields = new ArrayList<String>();
				ArrayList<Object> values = new ArrayList<Object>();
				fields.add("WarehouseCode");
				values.add((String) whCombo.getSelectedItem());
				whDescription.setText(Check.getStrFieldFromDB("Warehouse", fields, values, "Name"));
				
				String whCode = (String) whCombo.getSelectedItem();
				setWHRowCombo(whCode);
				String rowID = (String) whRowCombo.getSelectedItem();
				setWHColCombo(whCode, rowID);

			}
		});
		whCombo.addKeyListener(new KeyListener() {		// arrow key action
			public void keyPressed(KeyEvent arg0) {
		    	whCombo.showPopup();				
		    }
			public void keyReleased(KeyEvent arg0) {}
			public void keyTyped(KeyEvent arg0) {}
		});
		
		
		// A null selection means no active warehouse exists. Both buttons are then disabled, and
		// the two location setters return at once, leaving the location combos as they are.
		String whCode = (String)whCombo.getSelectedItem();
		if (whCode == null){
			newButton.setEnabled(false);
			updateButton.setEnabled(false);
		}
		setWHRowCombo(whCode);
		String rowID = (String) whRowCombo.getSelectedItem();
		setWHColCombo(whCode, rowID);
		
		// The row listener skips the null selection that fires while setWHRowCombo empties the
		// combo. A real row rebuilds the column list for it.
		whRowCombo.addItemListener(new ItemListener(){
			public void itemStateChanged(ItemEvent arg0) {
				String whCode = (String)whCombo.getSelectedItem();
				String rowID = (String) whRowCombo.getSelectedItem();
				if (rowID != null){
					setWHColCombo(whCode, rowID);
				}
			}
		});
		whRowCombo.addKeyListener(new KeyListener() {		// arrow key action
			public void keyPressed(KeyEvent arg0) {
				whRowCombo.showPopup();				
		    }
			public void keyReleased(KeyEvent arg0) {}
			public void keyTyped(KeyEvent arg0) {}
		});
		
		
		toLocationDescriptionLabel.setText("");
		// An empty entry is appended after the initial fill. The column listener is attached only
		// afterwards, so neither this add nor the initial fill triggers a description lookup.
		whColCombo.addItem("");
		whColCombo.addItemListener(new ItemListener(){
			public void itemStateChanged(ItemEvent arg0) {
				String whCode = (String)whCombo.getSelectedItem();
				String rowID = (String) whRowCombo.getSelectedItem();
				String colID = (String) whColCombo.getSelectedItem();
				
				// A missing row or column clears the location description instead of querying
				// WarehouseChamber with a partial key.
				if (rowID == null || colID == null || rowID.equals("") || colID.equals("")){
					toLocationDescriptionLabel.setText("");
					return;
				}
				
				

				//------------------Location Description---------------------
				ArrayList<String> fields = new ArrayList<String>();
				ArrayList<Object> values = new ArrayList<Object>();
				fields.add("WarehouseCode");
				fields.add("Row");
				fields.add("ColForRow");
				values.add(whCode);
				values.add(rowID);
				values.add(colID);
				String locationDesc = Check.getStrFieldFromDB("WarehouseChamber", fields, values, "Description");
				toLocationDescriptionLabel.setText(locationDesc);
			}
		});
		whColCombo.addKeyListener(new KeyListener() {		// arrow key action
			public void keyPressed(KeyEvent arg0) {
				whColCombo.showPopup();				
		    }
			public void keyReleased(KeyEvent arg0) {}
			public void keyTyped(KeyEvent arg0) {}
		});
		

		// Index 0 now carries Code, so this reads the base currency of the user's company.
		fields.set(0, "Code");
		values.set(0, curUser.getCompanyCode());
		companyCurrency = Check.getStrFieldFromDB("company", fields, values, "BaseCurrency");
		
        // A SpinnerNumberModel with double value, minimum and step makes getValue return a Double,
        // which ValidateScreen and saveChanges cast directly. The 0.0 minimum means an adjustment
        // can bring a lot down to zero but never below it.
        SpinnerModel spinnerModel =
            new SpinnerNumberModel(0.0, //initial value
        				           0.0, //min
                                   Integer.MAX_VALUE, //max
                                   1.0);                //step

		freeQtySpinner.setModel(spinnerModel);
		
		// Reason codes are the TypeList rows of category InvAReason. The lists then grow to two
		// entries, Category and Type, to fetch the description of the first reason selected.
		Vector<String> reasonValues = new Vector<String>();
		fields.set(0, "Category");
		values.set(0, "InvAReason");
		reasonValues = Check.getComboValues(
				"TypeList", 
				"Type", 
				"",
				fields,
				values,
				false);
		for (int i=0; i<reasonValues.size(); i++){
			reasonCombo.addItem(reasonValues.elementAt(i));
		}
		fields.add("Type");
		values.add((String)reasonCombo.getSelectedItem());
		reasonDescription.setText(Check.getStrFieldFromDB("TypeList", fields, values, "Description"));
		reasonCombo.addItemListener(new ItemListener(){
			public void itemStateChanged(ItemEvent arg0) {
				ArrayList<String> fields = new ArrayList<String>();
				ArrayList<Object> values = new ArrayList<Object>();
				fields.add("Category");
				fields.add("Type");
				values.add("InvAReason");
				values.add((String)reasonCombo.getSelectedItem());
				reasonDescription.setText(Check.getStrFieldFromDB("TypeList", fields, values, "Description"));
			}
		});
		reasonCombo.addKeyListener(new KeyListener() {		// arrow key action
			public void keyPressed(KeyEvent arg0) {
				 ((JComboBox) arg0.getSource()).showPopup();				
		    }
			public void keyReleased(KeyEvent arg0) {}
			public void keyTyped(KeyEvent arg0) {}
		});

		
		
		customerText.setToolTipText(errorMessages.getString("0-10001"));
		customerText.setText("");
		customerName.setText("");
		// Built from the company code and the inverted mustInputCustomer flag. An input verifier
		// runs when focus tries to leave the field, before the focus-lost listener below has a
		// chance to run.
		VerifierOfAccount vAccount = 
		new VerifierOfAccount(
				curUser.getCompanyCode(), 
				true, 
				!mustInputCustomer, 
				curUser);
		customerText.setInputVerifier(vAccount);
		customerText.addFocusListener(new FocusListener(){
			public void focusGained(FocusEvent arg0) {}
			// Upper-cases the code in place, then looks up an active customer account in the
			// user's company. A null name means no match, so an error text built from the field's
			// label goes into the name label and focus returns to the field with its text
			// selected.
			public void focusLost(FocusEvent arg0) {
				String cCode = customerText.getText().toUpperCase();
				customerText.setText(cCode);
				if (!cCode.equals("")){
					ArrayList<String> fields = new ArrayList<String>();
					ArrayList<Object>values = new ArrayList<Object>();
					fields.add("CompanyCode");
			        fields.add("AccountID");
			        fields.add("Status");
			        fields.add("IfCustomer");
			        values.add(curUser.getCompanyCode());
			        values.add(cCode);
			        values.add("A");	// 'A' for active
			        values.add(true);	// true for customer
					String cName = Check.getStrFieldFromDB("Account", fields, values, "Name");
					if (cName == null) {
						String message = MessageFormat.format(errorMessages.getString("4-10116"), customerLabel.getText(), "");
						customerName.setText(message);
						customerText.selectAll();
						customerText.requestFocus();
					}else{
						customerName.setText(cName);
					}
				}				
			}
		});
		customerText.addActionListener(new ActionListener() { // Press Return will go to next field
		     public void actionPerformed(ActionEvent e) {
			    ((JTextField) e.getSource()).transferFocus();
		     }
		});
	    customerText.addMouseListener(new MouseAdapter() {	// right click to show accountSelect dialog box
	        public void mouseReleased(MouseEvent e) {
		    	JTextField txt = (JTextField) e.getSource();
		        if (!txt.isEnabled() || !txt.isEditable()){
		        	return;
		        }
		        // A value of 4 equals InputEvent.BUTTON3_MASK only when no other modifier, such as
		        // Shift, is held, since any extra bit changes the number.
		        if (e.getModifiers() == 4){		// Modifiers = 4 for right clicking on the mouse
		    		SelectionOptions selection = null;
		    		if (selection == null){
		    			ArrayList<String> conditionList = new ArrayList<String>();
		    			ArrayList<Object> conditionValues = new ArrayList<Object>();
	    		        String dbName = "Account";
	    		        String[] fieldNamesForShow = {"Status"};
	    		        String[] searchFieldNames = {"AccountID", "Name", "BriefName"};
	    		        String search = customerText.getText();
	    		        conditionList.add("CompanyCode");
	    		        conditionList.add("IfCustomer");
	    		        conditionList.add("Status");
	    		        conditionValues.add(curUser.getCompanyCode());
		    			conditionValues.add(true);
		    			conditionValues.add("A");	// "A" for active				
	    		        // The dialog searches active customer accounts of the user's company,
	    		        // starting from the current text. A confirmed pick replaces the field
	    		        // text, while the name label is updated only when focus later leaves the
	    		        // field.
	    		        selection = new SelectionOptions(dbName, searchFieldNames, fieldNamesForShow, search, conditionList, conditionValues, curUser);
	    		    }
	    		    if (selection.showDialog(null, displayStrings.getString("AccountSearch"))){
	    		    	customerText.setText(selection.getSelection());
	    			}
		        }
		    }
	    });
		
		
		

		// Positions 0 and 1 now hold Type and Active, so the combo lists active staff of the sales
		// staff type. The last argument passes the inverted mustInputSales flag.
		fields.set(0, "Type");
		fields.set(1, "Active");
		values.set(0, staffTypeForSales);
		values.set(1, true);
		Vector<String> salesValues = new Vector<String>();
		salesValues = Check.getComboValues(
				"Staff", 
				"StaffNumber",
				"",
				fields,
				values,
				!mustInputSales);
		for (int i=0; i<salesValues.size(); i++){
			salesCombo.addItem(salesValues.elementAt(i));
		}
		salesName.setText("");
		
		// Item events fire for both the deselected and the newly selected entry, so this name
		// lookup runs twice per change. The label starts empty and is filled only by selection
		// changes or by fillTableLineValues.
		salesCombo.addItemListener(new ItemListener(){
			public void itemStateChanged(ItemEvent arg0) {
				salesName.setText(getSalesName((String) salesCombo.getSelectedItem()));				
			}
		});
		salesCombo.addKeyListener(new KeyListener() {		// arrow key action
			public void keyPressed(KeyEvent arg0) {
			 ((JComboBox) arg0.getSource()).showPopup();				
		    }
			public void keyReleased(KeyEvent arg0) {}
			public void keyTyped(KeyEvent arg0) {}
		});

		
		
		// A single verifier instance is shared by the date code, package and remark fields.
		VerifierOfTextFieldLength vText = new VerifierOfTextFieldLength(true, curUser);

		datecodeText.setColumns(10);
		datecodeText.setInputVerifier(vText);
		packageIDText.setColumns(15);
		packageIDText.setInputVerifier(vText);
		remarkText.setColumns(60);
		remarkText.setText("");
		remarkText.setInputVerifier(vText);

		// All company codes are listed with no conditions. The first addItem into the empty combo
		// and the setSelectedItem below both change the selection, so each fires
		// vendorCompanyComboItemStateChanged, which rebuilds the vendor verifier and looks up the
		// vendor name.
		Vector<String> companyValues = new Vector<String>();
		companyValues = Check.getComboValues(
				"Company", 
				"Code",
				"",null,null,false);
		for (int i=0; i< companyValues.size(); i++){
			vendorCompanyCombo.addItem(companyValues.elementAt(i));
		}
		vendorCompanyCombo.setSelectedItem(curUser.getCompanyCode());
		setInputVerifierForVendor();

		
		
		
		vendorText.setToolTipText(errorMessages.getString("0-10001"));
		vendorText.addActionListener(new ActionListener() { // press return will go to next field
		     public void actionPerformed(ActionEvent e) {
			    ((JTextField) e.getSource()).transferFocus();
		     }
        });
	    // Unlike the customer search, this one lists non-customer accounts (IfCustomer false) of
	    // the company chosen in vendorCompanyCombo. It can also match on company code, and it
	    // refreshes the vendor name right after a pick. There is no enabled or editable guard
	    // here.
	    vendorText.addMouseListener(new MouseAdapter() {	// right click to show accountSelect dialog box
	        public void mouseReleased(MouseEvent e) {

		        if (e.getModifiers() == 4){		// Modifiers = 4 for right clicking on the mouse
		    		SelectionOptions selection = null;
		    		if (selection == null){
		    			ArrayList<String> conditionList = new ArrayList<String>();
		    			ArrayList<Object> conditionValues = new ArrayList<Object>();
	    		        String dbName = "Account";
	    		        String[] fieldNamesForShow = {"Status"};
	    		        String[] searchFieldNames = {"AccountID", "CompanyCode", "Name", "BriefName"};
	    		        String search = vendorText.getText();
	    		        conditionList.add("CompanyCode");
	    		        conditionList.add("IfCustomer");
	    		        conditionList.add("Status");
	    		        conditionValues.add((String)vendorCompanyCombo.getSelectedItem());
		    			conditionValues.add(false);
		    			conditionValues.add("A");	// "A" for active				
	    		        selection = new SelectionOptions(dbName, searchFieldNames, fieldNamesForShow, search, conditionList, conditionValues, curUser);
	    		    }
	    		    if (selection.showDialog(null, displayStrings.getString("AccountSearch"))){
	    		    	vendorText.setText(selection.getSelection());
		    			setVendorName();
	    			}
		        }
		    }
	    });
	    // An empty field is left untouched, so the vendor name label keeps whatever it last
	    // showed.
	    vendorText.addFocusListener(new FocusListener(){	// lost focus to change code to upper case
			public void focusGained(FocusEvent arg0) {}
	
			public void focusLost(FocusEvent arg0) {
				JTextField tf = (JTextField)arg0.getSource();
				if (!tf.getText().equals("")){
					String cCode = tf.getText().toUpperCase();
					tf.setText(cCode);
					setVendorName();
				}
			}
		}); 
	    
	    
	    
		productText.setText("");
		uomLabel.setText("");

		// The right-click search works only while the product field is editable, which
		// setEnableOfTable allows only in entry mode, before the stock table is shown.
		productText.addMouseListener(new MouseAdapter() {	
	        public void mouseReleased(MouseEvent e) {
		    	JTextField txt = (JTextField) e.getSource();
		    	if(!txt.isEditable()){
		    		return;
		    	}
		    	// The typed text is kept before the field is cleared. It still seeds the search,
		    	// and a cancelled dialog puts it back unchanged.
		    	String tempOriginal = productText.getText();
		        if (e.getModifiers() == 4){		// Modifiers = 4 for right clicking on the mouse
		        	productText.setText("");
		    		SelectionOptions selection = null;

		    		if (selection == null){	// for initiate
		    	        String[] searchFieldNames = {"ProductNo", "Description"};
		    	        String[] fieldsForShow = {"MPQ","UOM"};
		    	        String search = tempOriginal;
		    			ArrayList<String> conditionList = new ArrayList<String>();
		    			ArrayList<Object> conditionValues = new ArrayList<Object>();
		    			conditionList.add("Status");
		    			conditionValues.add("A");	// "A" for Active Status
		    			
		    			selection = new SelectionOptions("Product", searchFieldNames, fieldsForShow, search, conditionList, conditionValues, curUser);
		    		}
		    		if (selection.showDialog(null, displayStrings.getString("ProductSearch"))){
		    			productText.setText(selection.getSelection());
		    			// Column 3 of the chosen row fills the unit label. Focus is then passed on
		    			// from the product field to the next one.
		    			uomLabel.setText(selection.getSelection(3));
		    			productText.requestFocus();
		    			productText.transferFocus();
		    		}else{
		    			productText.setText(tempOriginal);
		    			productText.requestFocus();
		    		}
		    				
		        }
		    }
	    });
		
		
		
		productText.setToolTipText(errorMessages.getString("0-10001"));
		// On Enter, a valid active product moves focus on. Otherwise the user is asked whether to
		// create the product, and this also happens when the field is empty.
		productText.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				JTextField txt = (JTextField)e.getSource();
				if (validateProduct()){			// if product is exist. Tab to next field.
					((JTextField) e.getSource()).transferFocus();
				}else{
					String productNo = txt.getText();
					askIfCreateProd(productLabel.getText(), productNo);
				}
			}
		});
		// Whenever the field loses focus while holding an active product code, the uom field and
		// the vendor inputs are filled from the product master. Setting the vendor company fires
		// that combo's listener before setVendorName runs again here.
		productText.addFocusListener(new FocusListener(){
			public void focusGained(FocusEvent arg0) {}
			public void focusLost(FocusEvent arg0) {
				ArrayList<String> fieldsInProduct = new ArrayList<String>();
				ArrayList<Object> valuesInProduct = new ArrayList<Object>();
				fieldsInProduct.add("ProductNo");
				fieldsInProduct.add("Status");
				valuesInProduct.add(productText.getText());
				valuesInProduct.add("A");					
				boolean find = Check.isRecordExistFromDB("Product", fieldsInProduct, valuesInProduct);
				if (find){
					uom = Check.getStrFieldFromDB("Product", fieldsInProduct, valuesInProduct, "UOM");
					vendorText.setText(Check.getStrFieldFromDB("Product", fieldsInProduct, valuesInProduct, "PrimaryVendor"));
					vendorCompanyCombo.setSelectedItem(Check.getStrFieldFromDB("Product", fieldsInProduct, valuesInProduct, "VendorCompany"));
					setVendorName();
				}
			}
		});
		
		// The panel starts in entry mode: only the product and warehouse inputs and the Next
		// button are usable.
		setEnableOfTable(false);
	}

	/**
	 * Asks the user to confirm, then opens the product creation screen preset with the typed code,
	 * but only if the user may access the ProductMaster option. Otherwise an error naming the
	 * field is shown. Declining does nothing, and the product field keeps its text.
	 */
	private void askIfCreateProd(String productLabel, String productNo){
		String message = MessageFormat.format(errorMessages.getString("3-10008"), productLabel, productNo);
		int result1 = JOptionPane.showConfirmDialog(null, message, null, JOptionPane.YES_NO_OPTION);
		if (result1 == JOptionPane.YES_OPTION){
			String optionName = "ProductMaster";
			if (Security.checkIfUserCanAccessOption(curUser, optionName)){
				Product productCreate = new Product(false, productNo, curUser);
				Check.showCreateOption(productCreate, optionName, errorMessages.getString("Product") +" "+ errorMessages.getString("Creation"));
			}else{
				message = MessageFormat.format(errorMessages.getString("4-10155"), productLabel);
				JOptionPane.showMessageDialog(null, message);
			}
		}
	}
	
	/**
	 * Looks up the name of an active non-customer account for the selected vendor company and the
	 * typed vendor code. A null result is written straight into the label, and
	 * vendorCompanyComboItemStateChanged reads it back to decide whether to return focus to the
	 * vendor field.
	 */
	private void setVendorName(){
		ArrayList<String> fields = new ArrayList<String>();
		ArrayList<Object> values = new ArrayList<Object>();
        fields.add("CompanyCode");
        fields.add("AccountID");
        fields.add("IfCustomer");
        fields.add("Status");
        values.add((String)vendorCompanyCombo.getSelectedItem());
        values.add(vendorText.getText());
        values.add(false);                           
        values.add("A");	// 'A' for active
        
		String cName = Check.getStrFieldFromDB("Account", fields, values, "Name");
		vendorName.setText(cName);
        
	}
	
	
	
	/**
	 * The company is fixed when the verifier is built, so this must run again whenever
	 * vendorCompanyCombo changes. Both flags are false here, whereas the customer verifier passes
	 * true and the inverted must-input setting.
	 */
	private void setInputVerifierForVendor(){		
		VerifierOfAccount vAccount = 
			new VerifierOfAccount(
					(String)vendorCompanyCombo.getSelectedItem(), 
					false, 
					false, 
					curUser);
		vendorText.setInputVerifier(vAccount);
	}
	
	
	
	/**
	 * Refills the row choices for a warehouse from WarehouseChamber. A null warehouse leaves the
	 * old items in place. removeAllItems fires the row listener with a null selection, which that
	 * listener skips. The last argument is the inverted mustInputWHLocation flag.
	 */
	private void setWHRowCombo(String whCode){
		if (whCode == null) return;
		whRowCombo.removeAllItems();
		ArrayList<String> fields = new ArrayList<String>();
		ArrayList<Object> values = new ArrayList<Object>();
		fields.add("WarehouseCode");
		values.add(whCode);
		Vector<String> vectorWHRow = new Vector<String>();
		vectorWHRow = Check.getComboValues(
				"WarehouseChamber",
				"Row",
				"",
				fields, 
				values,
				!mustInputWHLocation);
		
		for (int i=0; i< vectorWHRow.size(); i++){
			whRowCombo.addItem(vectorWHRow.elementAt(i));
		}		
	}
	/**
	 * Refills the column choices for one warehouse row. A null or empty row gives a single empty
	 * entry, so ValidateScreen sees both parts empty and skips its location check. Otherwise the
	 * columns of that row are listed, with the last argument fixed at true.
	 */
	private void setWHColCombo(String whCode, String rowID){
		if (whCode == null) return;
		whColCombo.removeAllItems();
		
		if (rowID == null || rowID.equals("")){
			whColCombo.addItem("");
			return;
		}
				
		ArrayList<String> fields = new ArrayList<String>();
		ArrayList<Object> values = new ArrayList<Object>();
		fields.add("WarehouseCode");
		fields.add("Row");
		values.add(whCode);
		values.add(rowID);
		
		Vector<String> vectorWHColumn = Check.getComboValues(
				"WarehouseChamber", 
				"ColForRow",
				"", 
				fields, 
				values,
				true);
		
		for (int i=0; i< vectorWHColumn.size(); i++){
			whColCombo.addItem(vectorWHColumn.elementAt(i));
		}		
	}
	
	/**
	 * Returns the name of the staff member of the configured sales staff type exactly as the
	 * lookup gives it, null included, for the caller to display.
	 */
	private String getSalesName(String staffNumber){
		ArrayList<String> fields = new ArrayList<String>();
		ArrayList<Object> values = new ArrayList<Object>();
		fields.add("StaffNumber");
		fields.add("Type");
		values.add(staffNumber);
		values.add(staffTypeForSales);
		String name = Check.getStrFieldFromDB("Staff", fields, values, "Name");
		return name;
	}
	/**
	 * Loads every stock lot of the typed product in the selected warehouse and the user's company
	 * whose free, allocated and held quantities sum above zero. Lots are ordered by row and column
	 * and shown in a sortable table. The product code is upper-cased for the query, and a missing
	 * warehouse is sent as an empty string. Afterwards the method relabels and hides columns, then
	 * either loads the first row or shows the no-stock state.
	 */
	protected void fillTable(){
		String wh = (String)whCombo.getSelectedItem();
		if (wh == null){
			wh = "";
		}
		
		// Other code reads these columns by position: 0 row, 1 column, 2 FreeQty, 5
		// BuyForCustomer, 6 MustSellToCustomer, 7 BuyBySales, 8 MustSellBySales, 9 DateCode, 10
		// PackageID, 11 WHJnl, 12 InLogLine, 13 InLogSeq, 14 FreeSample. Inserting or moving a
		// column shifts every getValueAt index, the tooltip indexes and the hidden columns.
		String sql = "SELECT WHRow, WHCol,FreeQty, AllocateQty,HoldQty,BuyForCustomer, MustSellToCustomer, " +
						" BuyBySales, MustSellBySales,DateCode,PackageID,WHJnl,InLogLine,InLogSeq,FreeSample " +
						"FROM " + dbStockDetail + " WHERE ProductNo = ? AND CompanyCode = ? AND WarehouseCode = ?" +
						" AND FreeQty+AllocateQty+HoldQty > ? ORDER BY WHRow, WHCol";

		try {
			Connection conn = new DBConnection().getConnection(false);
			try{
				PreparedStatement stat = conn.prepareStatement(sql);
				stat.setString(1, productText.getText().toUpperCase());
				stat.setString(2, curUser.getCompanyCode());
				stat.setString(3, wh);
				stat.setInt(4, 0);
				ResultSet rs = stat.executeQuery();
				// Copying the rows into a disconnected CachedRowSet lets the connection be closed
				// below while the table model keeps the data.
				CachedRowSetImpl rsHeader = new CachedRowSetImpl();
				rsHeader.setTableName(dbHeader);
				rsHeader.populate(rs);
				
		        ArrayList<Integer> fixedCols = new ArrayList<Integer>();
		        
		        tableModel = new ResultSetTableModel(rsHeader, false, null, fixedCols);
		        // TableSorter wraps the model and is attached to the header, so clicking a heading
		        // sorts. Calls to detailTable.getValueAt go through it, so the row indexes used
		        // elsewhere are displayed rows.
		        TableSorter sorterBySL = new TableSorter(tableModel);
		        detailTable.setModel(sorterBySL);
		        sorterBySL.setTableHeader(detailTable.getTableHeader());
		        detailTable.getTableHeader().setToolTipText(errorMessages.getString("TableSorting"));
		        detailTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		        
		        // Resources are closed here only on the success path. When the query fails, the
		        // catch below closes just the connection.
		        try {
					if (rs != null) rs.close();
			        stat.close();
					conn.close();
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}catch(SQLException e){
				try {
					conn.close();
				} catch (SQLException e2) {
					e2.printStackTrace();
				}
				JOptionPane.showMessageDialog(
						this, 
						errorMessages.getString("4-10113") + "\n" + e);
				e.printStackTrace();
			}
		} catch (SQLException e) {
			JOptionPane.showMessageDialog(
					this, 
					errorMessages.getString("4-10113") + "\n" + e);
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
        // Headers are replaced by localized text looked up under each column name, and both
        // allocation flag columns share the Allocated key. A name missing from the bundle throws
        // MissingResourceException, which is caught so the raw column name stays as the header.
        TableColumnModel colModel = detailTable.getColumnModel();
        for (int i=0; i<detailTable.getColumnCount(); i++) {		// set column names as in String content
        	String columnName = detailTable.getColumnName(i);
        	if (columnName.equals("MustSellToCustomer") || columnName.equals("MustSellBySales")){
        		columnName = "Allocated";
        	}
        	String colName = columnName;
        	try{
        		colName = displayStrings.getString(columnName);
        	}catch(Exception e){
        		
        	}
            colModel.getColumn(i).setHeaderValue(colName);
        }
		
		
        //Hide Column : datecode, PackageID, WhJnl, InLogLine, InLogSeq
        colModel.getColumn(9).setMaxWidth(0);
        // A zero minimum and maximum width on both column models keeps these values readable
        // through getValueAt while nothing is shown. The maximum also stops the user from dragging
        // these columns wider.
        colModel.getColumn(9).setMinWidth(0);
        detailTable.getTableHeader().getColumnModel().getColumn(9).setMaxWidth(0);
        detailTable.getTableHeader().getColumnModel().getColumn(9).setMinWidth(0);
        colModel.getColumn(10).setMaxWidth(0);
        colModel.getColumn(10).setMinWidth(0);
        detailTable.getTableHeader().getColumnModel().getColumn(10).setMaxWidth(0);
        detailTable.getTableHeader().getColumnModel().getColumn(10).setMinWidth(0);
        colModel.getColumn(11).setMaxWidth(0);
        colModel.getColumn(11).setMinWidth(0);
        detailTable.getTableHeader().getColumnModel().getColumn(11).setMaxWidth(0);
        detailTable.getTableHeader().getColumnModel().getColumn(11).setMinWidth(0);
        colModel.getColumn(12).setMaxWidth(0);
        colModel.getColumn(12).setMinWidth(0);
        detailTable.getTableHeader().getColumnModel().getColumn(12).setMaxWidth(0);
        detailTable.getTableHeader().getColumnModel().getColumn(12).setMinWidth(0);
        colModel.getColumn(13).setMaxWidth(0);
        colModel.getColumn(13).setMinWidth(0);
        detailTable.getTableHeader().getColumnModel().getColumn(13).setMaxWidth(0);
        detailTable.getTableHeader().getColumnModel().getColumn(13).setMinWidth(0);

        
        
        
        
        
		
        // With stock present, the first row is selected and loaded, so the editor always shows a
        // real lot. With none, Save is disabled and the hidden key fields are zeroed, which
        // ValidateScreen and saveChanges read as a new lot once New is pressed.
        if (detailTable.getRowCount() > 0){
        	detailTable.changeSelection(0, 0, false, false);
        	fillTableLineValues();
        }else{
			updateButton.setEnabled(false);
			modeLabel.setForeground(SystemColor.controlText);
			modeLabel.setText(displayStrings.getString("NoStock"));
			whJnlText.setValue(0);
			lineText.setValue(0);
			seqText.setValue(0);
	        whRowCombo.setSelectedItem("");
	        whColCombo.setSelectedItem("");
	        freeQtySpinner.setValue(0.0);
	        freeQty = 0.0;
        }
	}
 
    /**
     * Creates and positions every widget. Many texts set here are placeholders that updateDisplay,
     * setComponents or fillTableLineValues later overwrite. The table overrides cell rendering and
     * header creation to show the allocation tooltips. The editor fields sit in a layered pane at
     * fixed setBounds positions, and the outer panel uses GroupLayout.
     */
    private void initComponents() {
        titleLabel = new JLabel();
        whLabel = new JLabel();
        whCombo = new JComboBox<String>();
        whDescription = new JLabel();
        productLabel = new JLabel();
        productText = new JTextField();
        jScrollPane1 = new JScrollPane();

        detailTable = new JTable(){
          // Runs for every painted cell. For view columns 6 and 8 it fills the tip template with
          // the value one column to the left, which is the customer or sales code. For example, a
          // BuyForCustomer of C01 gives the template filled with ": C01". An empty code clears the
          // tip, so a reused renderer component does not carry a tip over from another cell.
          public Component prepareRenderer(TableCellRenderer renderer, int rowIndex, int vColIndex) {
              Component c = super.prepareRenderer(renderer, rowIndex, vColIndex);	// get cell
            if ((vColIndex == 6 || vColIndex == 8) && c instanceof JComponent) {		// display tooltip for allocated columns
                JComponent jc = (JComponent) c;	// turn component to JComponent
                if (!(getValueAt(rowIndex, vColIndex-1).toString().equals(""))){
	                String message = MessageFormat.format(columnToolTips[vColIndex], ": " + getValueAt(rowIndex, vColIndex - 1).toString());
	                jc.setToolTipText(message);
                }else{
                	jc.setToolTipText(null);	// close tooltip display
                }
            }
            return c;
          }  
          
          protected JTableHeader createDefaultTableHeader() {
            // Header tips turn the mouse x position into a view column and then into its model
            // index, so the allocation tips stay on the right headings after columns are dragged.
            // Every other heading returns an empty string.
            return new JTableHeader(columnModel) {
              public String getToolTipText(MouseEvent e) {
                String tip = null;
                Point p = e.getPoint();
                int index = columnModel.getColumnIndexAtX(p.x);
                int realIndex = columnModel.getColumn(index).getModelIndex(); // get index of column
                String message = "";
                if (realIndex == 6 || realIndex == 8){	// get tip for allocated columns
                	message = MessageFormat.format(columnToolTips[realIndex], "");
                }
                return message;
              }
            };
          }
        };

        updateButton = new JButton();
        cancelButton = new JButton();
        tableLineLayeredPane = new JLayeredPane();
        whLocationLabel = new JLabel();
        whJnlLabel = new JLabel();
        whJnlText = new JFormattedTextField(NumberFormat.getIntegerInstance());
        lineText = new JFormattedTextField(NumberFormat.getIntegerInstance());
        seqText = new JFormattedTextField(NumberFormat.getIntegerInstance());
        seqLabel = new JLabel();
        lineLabel = new JLabel();

        freeQtyLabel = new JLabel();
        salesLabel = new JLabel();
        salesCombo = new JComboBox<String>();
        customerLabel = new JLabel();
        customerText = new JTextField();
        mustSellToCustomerLabel = new JLabel();
        mustSellToCustomerCheckBox = new JCheckBox();
        mustSellBySalesLabel = new JLabel();

        whRowCombo = new JComboBox<String>();

        mustSellBySalesCheckBox = new JCheckBox();
        customerName = new JLabel();
        salesName = new JLabel();
        whColCombo = new JComboBox<String>();
        toLocationDescriptionLabel = new JLabel();
        modeLabel = new JLabel();
        freeQtySpinner = new JSpinner();

        newButton = new JButton();
        datecodeLabel = new JLabel();
        datecodeText = new JTextField();
        packageIDLabel = new JLabel();
        packageIDText = new JTextField();
        vendorLabel = new JLabel();
        vendorText = new JTextField();
        vendorCompanyCombo = new JComboBox<String>();
        vendorName = new JLabel();
        reasonLabel = new JLabel();
        reasonDescription = new JLabel();
        reasonCombo = new JComboBox<String>();
        remarkText = new JFormattedTextField();
        remarkLabel = new JLabel();

        lastUpdateOrderNoLabel = new JLabel();
        freeSampleCheckBox = new JCheckBox();
        uomLabel = new JLabel();

        // The numeric font styles are the java.awt.Font constants: 0 plain, 1 bold, 2 italic.
        // updateDisplay later overrides the fonts of the panel's direct children and of the
        // layered pane's children.
        titleLabel.setFont(new Font("微软雅黑", 1, 16)); // NOI18N
        titleLabel.setText("Stock Quantity Adjustment");
        titleLabel.setFocusable(false);

        whLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        whLabel.setText("Warehouse:");

        whCombo.setFont(new Font("Times New Roman", 0, 12)); // NOI18N
        whCombo.setModel(new DefaultComboBoxModel<String>());
        whCombo.setName("WarehouseCode"); // NOI18N

        whDescription.setFont(new Font("微软雅黑", 2, 12)); // NOI18N
        whDescription.setText("Description");

        productLabel.setText("Product Code:");

        productText.setText("12345678901234567890");
        productText.setName("ProductNo"); // NOI18N

        // Clicking the table does not run the input verifier of the field that had focus.
        // Switching rows therefore works even while a field such as the customer code holds a
        // value its verifier would reject.
        detailTable.setVerifyInputWhenFocusTarget(false);
        detailTable.addMouseListener(new MouseAdapter() {
            public void mousePressed(MouseEvent evt) {
                detailTableMousePressed(evt);
            }
        });
        jScrollPane1.setViewportView(detailTable);

        updateButton.setText("Update");
        updateButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                updateButtonActionPerformed(evt);
            }
        });

        cancelButton.setText("Cancel");
        cancelButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                cancelButtonActionPerformed(evt);
            }
        });

        tableLineLayeredPane.setBorder(BorderFactory.createTitledBorder(BorderFactory.createTitledBorder("")));

        // JLayeredPane has no layout manager by default, so every editor field is placed with
        // explicit bounds. Moving a field means changing its setBounds numbers.
        whLocationLabel.setText("WH Location:");
        whLocationLabel.setBounds(10, 10, 90, 17);
        tableLineLayeredPane.add(whLocationLabel, JLayeredPane.DEFAULT_LAYER);

        whJnlLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        whJnlLabel.setText("WHJnl:");
        whJnlLabel.setBounds(521, 40, 39, 17);
        tableLineLayeredPane.add(whJnlLabel, JLayeredPane.DEFAULT_LAYER);

        whJnlText.setText("123");
        whJnlText.setEnabled(false);
        whJnlText.setName("Line"); // NOI18N
        whJnlText.setBounds(570, 40, 20, 21);
        tableLineLayeredPane.add(whJnlText, JLayeredPane.DEFAULT_LAYER);

        lineText.setText("123");
        lineText.setEnabled(false);
        lineText.setName("Line"); // NOI18N
        lineText.setBounds(640, 40, 20, 21);
        tableLineLayeredPane.add(lineText, JLayeredPane.DEFAULT_LAYER);

        seqText.setText("123");
        seqText.setEnabled(false);
        seqText.setName("Line"); // NOI18N
        seqText.setBounds(690, 40, 30, 21);
        tableLineLayeredPane.add(seqText, JLayeredPane.DEFAULT_LAYER);

        seqLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        seqLabel.setText("Seq:");
        seqLabel.setBounds(660, 40, 30, 17);
        tableLineLayeredPane.add(seqLabel, JLayeredPane.DEFAULT_LAYER);

        lineLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        lineLabel.setText("Line#:");
        lineLabel.setBounds(590, 40, 40, 17);
        tableLineLayeredPane.add(lineLabel, JLayeredPane.DEFAULT_LAYER);

        freeQtyLabel.setText("Free Qty:");
        freeQtyLabel.setName(""); // NOI18N
        freeQtyLabel.setBounds(10, 40, 80, 17);
        tableLineLayeredPane.add(freeQtyLabel, JLayeredPane.DEFAULT_LAYER);

        salesLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        salesLabel.setText("Sales Person");
        salesLabel.setBounds(370, 100, 100, 20);
        tableLineLayeredPane.add(salesLabel, JLayeredPane.DEFAULT_LAYER);

        salesCombo.setModel(new DefaultComboBoxModel<String>());
        salesCombo.setBounds(480, 100, 74, 23);
        tableLineLayeredPane.add(salesCombo, JLayeredPane.DEFAULT_LAYER);

        customerLabel.setText("Customer#:");
        customerLabel.setBounds(10, 100, 79, 17);
        tableLineLayeredPane.add(customerLabel, JLayeredPane.DEFAULT_LAYER);

        customerText.setText("123456");
        customerText.setBounds(110, 100, 60, 23);
        tableLineLayeredPane.add(customerText, JLayeredPane.DEFAULT_LAYER);

        mustSellToCustomerLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        mustSellToCustomerLabel.setText("Allocated:");
        mustSellToCustomerLabel.setBounds(180, 100, 100, 25);
        tableLineLayeredPane.add(mustSellToCustomerLabel, JLayeredPane.DEFAULT_LAYER);

        mustSellToCustomerCheckBox.setText("No");
        mustSellToCustomerCheckBox.setEnabled(false);
        mustSellToCustomerCheckBox.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                mustSellToCustomerCheckBoxActionPerformed(evt);
            }
        });
        mustSellToCustomerCheckBox.setBounds(290, 100, 57, 25);
        tableLineLayeredPane.add(mustSellToCustomerCheckBox, JLayeredPane.DEFAULT_LAYER);

        mustSellBySalesLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        mustSellBySalesLabel.setText("Allocated:");
        mustSellBySalesLabel.setBounds(560, 100, 87, 25);
        tableLineLayeredPane.add(mustSellBySalesLabel, JLayeredPane.DEFAULT_LAYER);

        whRowCombo.setBounds(110, 10, 60, 23);
        tableLineLayeredPane.add(whRowCombo, JLayeredPane.DEFAULT_LAYER);

        mustSellBySalesCheckBox.setText("No");
        mustSellBySalesCheckBox.setEnabled(false);
        mustSellBySalesCheckBox.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                mustSellBySalesCheckBoxActionPerformed(evt);
            }
        });
        mustSellBySalesCheckBox.setBounds(650, 100, 63, 25);
        tableLineLayeredPane.add(mustSellBySalesCheckBox, JLayeredPane.DEFAULT_LAYER);

        customerName.setText("c.name");
        customerName.setBounds(110, 130, 280, 21);
        tableLineLayeredPane.add(customerName, JLayeredPane.DEFAULT_LAYER);

        salesName.setText("Sales Name");
        salesName.setBounds(480, 130, 210, 20);
        tableLineLayeredPane.add(salesName, JLayeredPane.DEFAULT_LAYER);

        whColCombo.setBounds(180, 10, 60, 23);
        tableLineLayeredPane.add(whColCombo, JLayeredPane.DEFAULT_LAYER);

        toLocationDescriptionLabel.setFont(new Font("微软雅黑", 2, 12)); // NOI18N
        toLocationDescriptionLabel.setText("To Location Description");
        toLocationDescriptionLabel.setBounds(250, 12, 240, 17);
        tableLineLayeredPane.add(toLocationDescriptionLabel, JLayeredPane.DEFAULT_LAYER);

        modeLabel.setHorizontalAlignment(SwingConstants.CENTER);
        modeLabel.setText("Update");
        modeLabel.setBounds(600, 0, 110, 30);
        tableLineLayeredPane.add(modeLabel, JLayeredPane.DEFAULT_LAYER);

        freeQtySpinner.setBounds(110, 40, 70, 22);
        tableLineLayeredPane.add(freeQtySpinner, JLayeredPane.DEFAULT_LAYER);

        newButton.setText("New");
        newButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                newButtonActionPerformed(evt);
            }
        });
        newButton.setBounds(630, 160, 70, 25);
        tableLineLayeredPane.add(newButton, JLayeredPane.DEFAULT_LAYER);

        datecodeLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        datecodeLabel.setText("Datecode:");
        datecodeLabel.setBounds(340, 72, 80, 17);
        tableLineLayeredPane.add(datecodeLabel, JLayeredPane.DEFAULT_LAYER);

        datecodeText.setBounds(430, 70, 80, 23);
        tableLineLayeredPane.add(datecodeText, JLayeredPane.DEFAULT_LAYER);

        packageIDLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        packageIDLabel.setText("PackageID:");
        packageIDLabel.setBounds(520, 72, 70, 17);
        tableLineLayeredPane.add(packageIDLabel, JLayeredPane.DEFAULT_LAYER);

        packageIDText.setBounds(600, 70, 110, 23);
        tableLineLayeredPane.add(packageIDText, JLayeredPane.DEFAULT_LAYER);

        vendorLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        vendorLabel.setText("Vendor#:");
        vendorLabel.setBounds(180, 165, 70, 17);
        tableLineLayeredPane.add(vendorLabel, JLayeredPane.DEFAULT_LAYER);

        vendorText.setBounds(260, 160, 60, 23);
        tableLineLayeredPane.add(vendorText, JLayeredPane.DEFAULT_LAYER);

        vendorCompanyCombo.addItemListener(new java.awt.event.ItemListener() {
            public void itemStateChanged(java.awt.event.ItemEvent evt) {
                vendorCompanyComboItemStateChanged(evt);
            }
        });
        vendorCompanyCombo.setBounds(330, 160, 60, 23);
        tableLineLayeredPane.add(vendorCompanyCombo, JLayeredPane.DEFAULT_LAYER);

        vendorName.setFont(new Font("微软雅黑", 2, 12)); // NOI18N
        vendorName.setText("12334");
        vendorName.setBounds(390, 165, 230, 17);
        tableLineLayeredPane.add(vendorName, JLayeredPane.DEFAULT_LAYER);

        reasonLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        reasonLabel.setText("Reason:");
        reasonLabel.setBounds(220, 40, 60, 17);
        tableLineLayeredPane.add(reasonLabel, JLayeredPane.DEFAULT_LAYER);

        reasonDescription.setFont(new Font("微软雅黑", 2, 12)); // NOI18N
        reasonDescription.setText("Reason Description");
        reasonDescription.setBounds(350, 40, 170, 17);
        tableLineLayeredPane.add(reasonDescription, JLayeredPane.DEFAULT_LAYER);

        reasonCombo.setFont(new Font("Times New Roman", 0, 12)); // NOI18N
        reasonCombo.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                reasonComboActionPerformed(evt);
            }
        });
        reasonCombo.setBounds(290, 40, 50, 20);
        tableLineLayeredPane.add(reasonCombo, JLayeredPane.DEFAULT_LAYER);

        remarkText.setText("注释");
        remarkText.setBounds(110, 70, 220, 21);
        tableLineLayeredPane.add(remarkText, JLayeredPane.DEFAULT_LAYER);

        remarkLabel.setText("Remark:");
        remarkLabel.setBounds(10, 70, 90, 17);
        tableLineLayeredPane.add(remarkLabel, JLayeredPane.DEFAULT_LAYER);

        lastUpdateOrderNoLabel.setText("AJ-----");
        lastUpdateOrderNoLabel.setBounds(500, 10, 90, 17);
        tableLineLayeredPane.add(lastUpdateOrderNoLabel, JLayeredPane.DEFAULT_LAYER);

        freeSampleCheckBox.setText("Not Free Sample");
        freeSampleCheckBox.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                freeSampleCheckBoxActionPerformed(evt);
            }
        });
        freeSampleCheckBox.setBounds(10, 165, 130, 20);
        tableLineLayeredPane.add(freeSampleCheckBox, JLayeredPane.DEFAULT_LAYER);

        uomLabel.setText("PC");
        uomLabel.setBounds(180, 40, 40, 17);
        tableLineLayeredPane.add(uomLabel, JLayeredPane.DEFAULT_LAYER);

        // Horizontally, the title, the product and warehouse row, the table, the editor pane and
        // the buttons share one column. The table and the editor stretch with the panel's width,
        // while the product row keeps its preferred sizes.
        GroupLayout layout = new GroupLayout(this);
        setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(titleLabel, GroupLayout.PREFERRED_SIZE, 292, GroupLayout.PREFERRED_SIZE)
                        .addContainerGap(448, Short.MAX_VALUE))
                    .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                            .addComponent(tableLineLayeredPane, GroupLayout.Alignment.LEADING, GroupLayout.DEFAULT_SIZE, 719, Short.MAX_VALUE)
                            .addComponent(jScrollPane1, GroupLayout.Alignment.LEADING, GroupLayout.DEFAULT_SIZE, 719, Short.MAX_VALUE)
                            .addGroup(GroupLayout.Alignment.LEADING, layout.createSequentialGroup()
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(productLabel, GroupLayout.PREFERRED_SIZE, 83, GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                                .addComponent(productText, GroupLayout.PREFERRED_SIZE, 169, GroupLayout.PREFERRED_SIZE)
                                .addGap(29, 29, 29)
                                .addComponent(whLabel, GroupLayout.PREFERRED_SIZE, 81, GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(whCombo, GroupLayout.PREFERRED_SIZE, 54, GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(whDescription, GroupLayout.PREFERRED_SIZE, 281, GroupLayout.PREFERRED_SIZE)
                                .addGap(0, 0, Short.MAX_VALUE))
                            .addGroup(layout.createSequentialGroup()
                                .addComponent(updateButton, GroupLayout.PREFERRED_SIZE, 81, GroupLayout.PREFERRED_SIZE)
                                .addGap(35, 35, 35)
                                .addComponent(cancelButton)))
                        .addGap(21, 21, 21))))
        );

        // Update and Cancel are given the same width here. The vertical link further down also
        // gives them the same height.
        layout.linkSize(SwingConstants.HORIZONTAL, new Component[] {cancelButton, updateButton});

        // Vertically, only the table grows (160 pixels up to Short.MAX_VALUE), while the editor
        // pane stays at its preferred 201 pixels.
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(titleLabel)
                .addGap(18, 18, 18)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(whLabel, GroupLayout.PREFERRED_SIZE, 17, GroupLayout.PREFERRED_SIZE)
                    .addComponent(whDescription)
                    .addComponent(whCombo, GroupLayout.PREFERRED_SIZE, 22, GroupLayout.PREFERRED_SIZE)
                    .addComponent(productLabel)
                    .addComponent(productText, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 160, Short.MAX_VALUE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(tableLineLayeredPane, GroupLayout.PREFERRED_SIZE, 201, GroupLayout.PREFERRED_SIZE)
                .addGap(18, 18, 18)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(cancelButton)
                    .addComponent(updateButton))
                .addGap(25, 25, 25))
        );

        layout.linkSize(SwingConstants.VERTICAL, new Component[] {cancelButton, updateButton});

    }

    //........Down are Actions Performed...............................................................................
    
    private void detailTableMousePressed(MouseEvent evt) {                                         
		// The editor is loaded only when a row is selected. A press that leaves no row selected
		// changes nothing.
		JTable table =(JTable) evt.getSource();
	    int curRow = table.getSelectedRow();	//find which one is selected
	    if (curRow >= 0){
	        fillTableLineValues();
	    }
    }                                        

    private void freeSampleCheckBoxActionPerformed(ActionEvent evt) {                                                   
        // Only the caption follows the box's state. The value itself is read from the checkbox
        // when saveChanges writes the lot and the journal row.
        setFreeSampleCheckBox();
    }                                                  
    
    private void reasonComboActionPerformed(ActionEvent evt) {                                            
    }                                           

    /**
     * Rebinds the vendor verifier to the newly chosen company and reloads the vendor name. A null
     * name means no active non-customer account matches, so focus returns to the vendor field with
     * its text selected.
     */
    private void vendorCompanyComboItemStateChanged(ItemEvent evt) {                                                    
        setInputVerifierForVendor();
        setVendorName();
        if (vendorName.getText() == null){
        	vendorText.selectAll();
        	vendorText.requestFocus();
        }
    }                                                   

    /**
     * Switches the editor to new-lot mode. editingRow becomes -1 and the hidden key fields become
     * 0, which is how ValidateScreen and saveChanges tell a new lot from an edit. Location,
     * customer, sales, date code, package and free-sample inputs are unlocked and reset, and the
     * vendor inputs are shown, because a new lot takes these values from the screen. New stays
     * disabled until a save or cancel enables it again.
     */
    private void newButtonActionPerformed(ActionEvent evt) {                                          
    	newButton.setEnabled(false);					// disable new button
    	modeLabel.setText(displayStrings.getString("newButton"));
    	modeLabel.setForeground(Color.RED);
    	whJnlText.setValue(0);
		lineText.setValue(0);
		seqText.setValue(0);
		whRowCombo.setSelectedItem("");
		whRowCombo.setEnabled(true);
		whColCombo.setSelectedItem("");
		whColCombo.setEnabled(true);
        freeQtySpinner.setValue(0.0);
        freeQty = 0.0;
        
        customerText.setEnabled(true);
        mustSellToCustomerCheckBox.setSelected(false);
        setCustomerCheckBox();
        salesCombo.setEnabled(true);
        mustSellBySalesCheckBox.setSelected(false);
        setSalesCheckBox();
        

        datecodeText.setEnabled(true);
        packageIDText.setEnabled(true);

        freeSampleCheckBox.setEnabled(true);
        freeSampleCheckBox.setSelected(false);
        setFreeSampleCheckBox();

        vendorLabel.setVisible(true);
        vendorText.setVisible(true);
        vendorCompanyCombo.setVisible(true);
        vendorName.setVisible(true);

        // Reason and remark go only into the journal header row, which saveChanges writes once per
        // product within an order. Once this product already has a saved line in the open order
        // (seqNo at least 1 and the same product code), later saves write no header, so both
        // inputs are locked.
        if (seqNo >=1 && !adjustOrderNo.equals("") && curProductNo.equals(productText.getText())){
        	reasonCombo.setEnabled(false);
            remarkText.setEnabled(false);
        }else{
	        reasonCombo.setEnabled(true);
	        remarkText.setEnabled(true);
        }

        editingRow = -1;
        updateButton.setEnabled(true);
    }                                         

    private void mustSellBySalesCheckBoxActionPerformed(ActionEvent evt) {                                                        
        setSalesCheckBox();
    }                                                       

    private void mustSellToCustomerCheckBoxActionPerformed(ActionEvent evt) {                                                           
        setCustomerCheckBox();
    }                                                          

    
    /**
     * Trims and upper-cases the product code, writes it back into the field, and checks that an
     * active product exists. An empty or unknown code selects the field text and returns false. On
     * success the product's unit goes into uomLabel. The local variable uom hides the field of the
     * same name, which only the product field's focus listener sets.
     */
    private boolean validateProduct(){
		String product = productText.getText().toUpperCase().trim();
		boolean result = true;

		if (product.equals("")){
			productText.requestFocus();
			productText.selectAll();
			return false;
		}else{
			productText.setText(product);
		}	
		
		ArrayList<String> fieldsInProduct = new ArrayList<String>();
		ArrayList<Object> valuesInProduct = new ArrayList<Object>();
		fieldsInProduct.add("ProductNo");
		fieldsInProduct.add("Status");
		valuesInProduct.add(product);
		valuesInProduct.add("A");					
		boolean find = Check.isRecordExistFromDB("Product", fieldsInProduct, valuesInProduct);
		if (!find){
			productText.requestFocus();
			productText.selectAll();
			return false;
		}
		
		String uom = Check.getStrFieldFromDB("product", fieldsInProduct, valuesInProduct, "UOM");
		uomLabel.setText(uom);
		return result;
	}

	private void updateButtonActionPerformed(ActionEvent evt) {                                             
		// One button works in two modes, told apart by whether the table's scroll pane is visible.
		// In entry mode it validates the product and switches to edit mode after loading the
		// stock. In edit mode it validates the editor and asks how to save.
		if (!jScrollPane1.isVisible()){
			if (!validateProduct()){
				productText.requestFocus();
				String productNo = productText.getText();	// get text again, not get uppercase
				// An empty code only takes focus back. A non-empty unknown code offers to create
				// the product.
				if (!productNo.equals("")){
					askIfCreateProd(productLabel.getText(), productNo);
				}
			}else{
				fillTable();
				setEnableOfTable(true);
				newButton.setEnabled(true);
			}
		}else{
			if (ValidateScreen()) {
	            String message = errorMessages.getString("3-10014");
	            Object[] options = {
	            		displayStrings.getString("saveClose"),
			            displayStrings.getString("saveContinue"),
			            displayStrings.getString("cancel")};
	            // showOptionDialog returns the index of the chosen button: 0, 1 or 2, matching
	            // YES_OPTION, NO_OPTION and CANCEL_OPTION, with the middle button preselected.
	            // Closing the dialog returns CLOSED_OPTION (-1), which no case handles, so nothing
	            // is saved.
	            int result =
	            	JOptionPane.showOptionDialog(
	            			SwingUtilities.getWindowAncestor((JButton)evt.getSource()),
	            			message,
	                        "Save Options",
	                        JOptionPane.YES_NO_CANCEL_OPTION,
	                        JOptionPane.INFORMATION_MESSAGE, null,
	                        options, 
	                        options[1]);
				switch(result){
					case JOptionPane.YES_OPTION:	// save and quit
						saveChanges(0);
						// Removing row 0 once for each original row empties the model, because
						// every removal shifts the remaining rows up. The count is taken before
						// the loop because getRowCount shrinks as rows go.
						int rowCount = detailTable.getRowCount();
						for (int i=0; i<rowCount; i++){
							tableModel.removeRow(0);
						}
						setEnableOfTable(false);
						updateButton.setEnabled(true);
						newButton.setEnabled(true);
				    	productText.requestFocus();
				        break;
				    case JOptionPane.NO_OPTION:		// Save and Continue
				    	// Save and Continue keeps the table, the open order and its line and
				    	// sequence counters, so the next save adds another sequence to the same
				    	// order.
				    	saveChanges(1);
				    	newButton.setEnabled(true);
				    	productText.requestFocus();
				        break;
					case JOptionPane.CANCEL_OPTION:
				        break;
				}
			}
		}
	}                                            


	/**
	 * Copies the selected row into the editor in update mode and locks every lot attribute except
	 * the quantity. A row must already be selected, and the columns must hold String, Double,
	 * Boolean and Integer values as the rowset returns them. editingRow and freeQty record which
	 * row the editor came from and its starting free quantity.
	 */
	private void fillTableLineValues(){
		int curRow=detailTable.getSelectedRow();
		modeLabel.setText(displayStrings.getString("Update"));
		modeLabel.setForeground(SystemColor.controlText);
		editingRow = curRow;
		// The row is set before the column because selecting a row fires the row listener, which
		// rebuilds the column choices. Setting the column first would lose it.
		whRowCombo.setSelectedItem((String)detailTable.getValueAt(curRow, 0));
		whRowCombo.setEnabled(false);
		whColCombo.setSelectedItem((String)detailTable.getValueAt(curRow, 1));
		whColCombo.setEnabled(false);
		// Stored apart from the spinner so ValidateScreen can reject an unchanged quantity, and
		// saveChanges can detect that the stored quantity changed since it was loaded.
		freeQty = (Double)detailTable.getValueAt(curRow, 2);
		freeQtySpinner.setValue(freeQty);

		customerText.setText((String)detailTable.getValueAt(curRow,5));
        customerText.setEnabled(false);
        customerName.setText(getAccountName(customerText.getText(), curUser.getCompanyCode(), true));
		mustSellToCustomerCheckBox.setSelected((Boolean)detailTable.getValueAt(curRow, 6));

        salesCombo.setSelectedItem((String)detailTable.getValueAt(curRow, 7));
        salesCombo.setEnabled(false);
        salesName.setText(getSalesName((String) salesCombo.getSelectedItem()));
        mustSellBySalesCheckBox.setSelected((Boolean)detailTable.getValueAt(curRow, 8));
        // setSelected does not fire the checkboxes' action listeners, so their Yes/No captions are
        // refreshed here by hand.
        setCustomerCheckBox();
        setSalesCheckBox();

		datecodeText.setText((String)detailTable.getValueAt(curRow, 9));
        datecodeText.setEnabled(false);
		packageIDText.setText((String)detailTable.getValueAt(curRow, 10));
        packageIDText.setEnabled(false);

        // Vendor inputs are hidden in update mode because saving an existing lot takes vendor,
        // costs and attributes from the stored row, not from the screen.
        vendorLabel.setVisible(false);
        freeSampleCheckBox.setEnabled(false);
        freeSampleCheckBox.setSelected((Boolean)detailTable.getValueAt(curRow, 14));
        setFreeSampleCheckBox();
        vendorText.setVisible(false);
        vendorCompanyCombo.setVisible(false);
        vendorName.setVisible(false);

        // Same lock rule as in new-lot mode. When the inputs are unlocked, the remark is also
        // cleared, so each new journal header starts without one.
        if (seqNo >=1 && !adjustOrderNo.equals("") && curProductNo.equals(productText.getText())){
        	reasonCombo.setEnabled(false);
            remarkText.setEnabled(false);
        }else{
	        reasonCombo.setEnabled(true);
	        remarkText.setEnabled(true);
	        remarkText.setText("");
        }
        
		// The hidden fields carry the lot's stock key. saveChanges parses them to find the row to
		// update, and all three being 0 marks a new lot.
		whJnlText.setValue((Integer)detailTable.getValueAt(curRow, 11));
		lineText.setValue((Integer)detailTable.getValueAt(curRow, 12));
		seqText.setValue((Integer)detailTable.getValueAt(curRow, 13));
        freeSampleCheckBox.setSelected((Boolean)detailTable.getValueAt(curRow, 14));
        
	}
	/**
	 * Shows Yes or No from the error bundle to match the checkbox. It only mirrors the state and
	 * never changes it.
	 */
	private void setCustomerCheckBox(){ 
		if (mustSellToCustomerCheckBox.isSelected()){
			mustSellToCustomerCheckBox.setText(errorMessages.getString("Yes"));
		}else{
			mustSellToCustomerCheckBox.setText(errorMessages.getString("No"));
		}
	}
	private void setSalesCheckBox(){ 
		if (mustSellBySalesCheckBox.isSelected()){
			mustSellBySalesCheckBox.setText(errorMessages.getString("Yes"));
		}else{
			mustSellBySalesCheckBox.setText(errorMessages.getString("No"));
		}
	}

	/**
	 * Same mirroring for the free-sample box, using the display bundle's FreeSample and
	 * NotFreeSample texts.
	 */
	private void setFreeSampleCheckBox(){ 
		if (freeSampleCheckBox.isSelected()){
			freeSampleCheckBox.setText(displayStrings.getString("FreeSample"));
		}else{
			freeSampleCheckBox.setText(displayStrings.getString("NotFreeSample"));
		}
	}
	
	/**
	 * Same lookup as the customer focus check, but with company and customer flag passed in. It
	 * returns null when no active account matches.
	 */
	private String getAccountName(String accountID, String company, boolean ifCustomer){
		ArrayList<String> fields = new ArrayList<String>();
		ArrayList<Object>values = new ArrayList<Object>();
		fields.add("CompanyCode");
        fields.add("AccountID");
        fields.add("IfCustomer");
        fields.add("Status");
        values.add(company);
        values.add(accountID);
        values.add(ifCustomer);
        values.add("A");	// 'A' for active
    	String cName = Check.getStrFieldFromDB("Account", fields, values, "Name");
    	return cName;
	}

	/**
	 * After confirmation, drops the loaded rows and returns to entry mode. The open order number
	 * and its line and sequence counters are left untouched, so a later save still adds to the
	 * same order.
	 */
	private void cancelButtonActionPerformed(ActionEvent evt) {
		int result = JOptionPane.showConfirmDialog(
				this, 
				errorMessages.getString("3-10001a"),
				errorMessages.getString("Select"),
				JOptionPane.YES_NO_OPTION);
		
		if (result != JOptionPane.YES_OPTION){
			return;
		}else{
			// A running cell editor is stopped first, so its pending value is committed before the
			// rows are removed.
			if (detailTable.isEditing())
	                 detailTable.getCellEditor().stopCellEditing();
			int rowCount = detailTable.getRowCount();
			for (int i=0; i<rowCount; i++){
				tableModel.removeRow(0);
			}
			setEnableOfTable(false);
			updateButton.setEnabled(true);
			newButton.setEnabled(true);
			productText.requestFocus();
		}
	}

	/**
	 * Switches between entry mode, where only product, warehouse and the Next button are usable,
	 * and edit mode, where the table, the editor and Cancel appear. In edit mode, product and
	 * warehouse are frozen because saveChanges reads both from the screen. The visibility of
	 * jScrollPane1 doubles as the mode flag that updateButtonActionPerformed checks. Leaving edit
	 * mode also empties the table.
	 */
	private void setEnableOfTable(boolean enable){
		jScrollPane1.setVisible(enable);
		tableLineLayeredPane.setVisible(enable);
		cancelButton.setVisible(enable);
		productText.setEditable(!enable);
		whCombo.setEnabled(!enable);
		if (enable){
			updateButton.setText(displayStrings.getString("saveButton"));
		}else{
			int rowCount = detailTable.getRowCount();
			for (int i=0; i<rowCount; i++){
				tableModel.removeRow(0);
			}
			updateButton.setText(displayStrings.getString("Next"));
		}
	}

	/**
	 * Checks the editor in three stages: location, then quantity, then customer and sales. Each
	 * stage runs only if the earlier ones passed, so only the first failure's message is shown and
	 * focus goes to that input.
	 */
	private boolean ValidateScreen(){
		boolean result = true;
		String msg = "";
		// The chamber check is skipped only when row and column are both empty. A row with an
		// empty column, or the reverse, is looked up as given and must exist in WarehouseChamber.
		// The error message uses the table's column 1 header for the column part.
		String rowID = (String) whRowCombo.getSelectedItem();
		String colID = (String) whColCombo.getSelectedItem();


		// location
		if (!(rowID.equals("") && colID.equals(""))){
			ArrayList<String> fields = new ArrayList<String>();
			ArrayList<Object> values = new ArrayList<Object>();
			fields.add("WarehouseCode");
			fields.add("Row");
			fields.add("ColForRow");
			String whCode = (String)whCombo.getSelectedItem();
			values.add(whCode);
			values.add(rowID);
			values.add(colID);
			result = Check.isRecordExistFromDB("WarehouseChamber", fields, values);
			if (!result){
				msg = MessageFormat.format(errorMessages.getString("4-10109a"), 
						rowID, 
						detailTable.getColumnModel().getColumn(1).getHeaderValue().toString()+ " " +colID, 
						whLabel.getText(), 
						whCode);
				whColCombo.requestFocus();
			}
		}
		

		// qty
		if (result == true){
			// The hidden journal number tells a new lot (0) from an existing one. A new lot needs
			// a quantity above zero. An existing lot needs a quantity different from the one
			// loaded: loaded 50 and still 50 fails. A parse failure is only printed, and the
			// result stays true.
			try {
				int whj = qtyFormat.parse(whJnlText.getText()).intValue();
				double newFreeQty = (Double)freeQtySpinner.getValue();
				if (whj == 0 && newFreeQty == 0){
					msg = MessageFormat.format(errorMessages.getString("4-10136"), freeQtyLabel.getText(), 0);
					freeQtySpinner.requestFocus();
					result = false;
				}
				if (whj > 0 && newFreeQty == freeQty){
					msg = MessageFormat.format(errorMessages.getString("4-10145"), freeQtyLabel.getText(), 0);
					freeQtySpinner.requestFocus();
					result = false;
				}
			} catch (ParseException e1) {
				e1.printStackTrace();
			}
		}
		
		
		// customer, sales
		if (result == true){
			// && binds tighter than ||, so each test reads (setting requires it AND field blank)
			// OR (allocation box ticked AND field blank). A ticked allocation flag therefore
			// demands the matching customer or sales code even when the company setting does not.
			if (mustInputCustomer && customerText.getText().trim().equals("") || 
				mustSellToCustomerCheckBox.isSelected() && customerText.getText().trim().equals("")){				
				result = false;
				msg = MessageFormat.format(errorMessages.getString("4-10101"), customerLabel.getText());
				customerText.requestFocus();
			}else if (mustInputSales && ((String)salesCombo.getSelectedItem()).trim().equals("") || 
					mustSellBySalesCheckBox.isSelected() && ((String)salesCombo.getSelectedItem()).trim().equals("")){
				result = false;
				msg = MessageFormat.format(errorMessages.getString("4-10101"), salesLabel.getText());
				salesCombo.requestFocus();
			}}

		// A single message is shown for the first failure, and focus has already been moved to the
		// matching input.
		if (!result){
			JOptionPane.showMessageDialog(this, msg);
		}

		return result;
	}
	
	/**
	 * Writes one adjustment for the lot in the editor. It opens an order and journal number if
	 * none is open, advances the line and sequence counters, and updates the existing stock lot or
	 * inserts a new one. It then adjusts the product's balance row and appends a journal detail
	 * row, plus a header row when a new line starts. option 0 closes the order and offers to print
	 * it, and any other value keeps the order open. Finally the table and editor are refreshed.
	 */
	private void saveChanges(int option){
		// An empty adjustOrderNo means no order is open. A number is drawn with the prefix and a
		// width of 8 and combined; if that fails, the save ends before any stock or journal row is
		// written. A fresh order restarts line and sequence at 0 and takes one new WHJnl number,
		// shared by all its journal rows and any lots it creates.
		if (adjustOrderNo.equals("")){
			Check check = new Check(curUser);
			int autoNo = check.getNextAutoNumber(curUser.getCompanyCode(), "Inv_Adj_AutoOrd", autoOrderNumberPrefix, 8);
			String autoOrderNo = check.combine2Numbering(8, autoOrderNumberPrefix, autoNo);
			if(autoOrderNo == null){
				JOptionPane.showMessageDialog(
						this, 
						MessageFormat.format(errorMessages.getString("4-10144"), updateButton.getText()));
				return;
			}
			adjustOrderNo = autoOrderNo;
			lineNo = 0;
			seqNo = 0;
			whjnla = check.getNextAutoNumber(curUser.getCompanyCode(), "WHJnl", "", 0);
		}
		
		
		
		// Key of the lot being edited: the company plus the hidden WHJnl, line and sequence
		// fields. If parsing fails, the values stay -1.
		ArrayList<String> fields = new ArrayList<String>();
		ArrayList<Object> values = new ArrayList<Object>();
		fields.add("CompanyCode");
		fields.add("WHJnl");
		fields.add("InLogLine");
		fields.add("InLogSeq");
		
		values.add(curUser.getCompanyCode());
		int whj = -1;
		int line = -1;
		int seq = -1;
		try {
			whj = qtyFormat.parse(whJnlText.getText()).intValue();
			line = qtyFormat.parse(lineText.getText()).intValue();
			seq =qtyFormat.parse(seqText.getText()).intValue();
		} catch (ParseException e1) {
			e1.printStackTrace();
		}
		
		values.add(whj);
		values.add(line);
		values.add(seq);
		
		try {
			Connection conn = new DBConnection().getConnection(false);
			
			try{
				// The two journal queries select whole tables only to obtain updatable result sets
				// that support moveToInsertRow. Rows are appended through them and never read.
				Statement statHeader1 = conn.createStatement(
		        ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_UPDATABLE);
				Statement statDetail1 = conn.createStatement(
			        ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_UPDATABLE);
				Statement statDetail2 = conn.createStatement(
				        ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_UPDATABLE);
				
				String sqlHeader1 = "SELECT * FROM " + dbHeader;
				String sqlDetail1 = "SELECT * FROM " + dbDetail;
				
				ResultSet rsHeader1 = statHeader1.executeQuery(sqlHeader1);
		        ResultSet rsDetail1 = statDetail1.executeQuery(sqlDetail1);
				
		        // product number typed by the user is passed as a query parameter
		        String sqlHeader2 = "SELECT * FROM " + dbStockHeader + 
		        					" WHERE ProductNo = ? AND CompanyCOde = ?";
				// The balance header query binds the trimmed product code and the company as
				// parameters. It runs only after the stock detail has changed.
				PreparedStatement statHeader2 = conn.prepareStatement(sqlHeader2,
				        ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_UPDATABLE);
				statHeader2.setString(1, productText.getText().trim());
				statHeader2.setString(2, curUser.getCompanyCode());
		        ResultSet rsHeader2 = null;
		        
		        Date date = new Date();
    			String todayDateTime = Converter.toMySQLDateTime(date, false);
    			String todayDate = Converter.toMySQLDateTime(date, true);
    			
    			
    			// Check builds the WHERE text from the lot key lists, so this query selects the
    			// stored row or rows carrying that key.
    			String conditions = Check.mergeConditionsByGivenLastOperator(fields, values, "");
				String sqlDetail2 = "SELECT * FROM " + dbStockDetail + " WHERE " + conditions;
				ResultSet rsDetail2 = statDetail2.executeQuery(sqlDetail2);
				

				boolean goOn = false;
				
				
				// These start as the screen values. For an existing lot they are overwritten below
				// with the values stored on that lot, so the journal row mirrors the stock row.
				String vendorCompany = (String)vendorCompanyCombo.getSelectedItem();
				String vendor = vendorText.getText();
				String customer = customerText.getText();
				boolean mustSellToCustomer = mustSellToCustomerCheckBox.isSelected();
				String sales = (String) salesCombo.getSelectedItem();
				boolean mustSellBySales = mustSellBySalesCheckBox.isSelected();
				String datecode = datecodeText.getText().trim();
				String packageID = packageIDText.getText().trim();
				int stockWHJnl = 0;
				int stockLine = 0;
				int stockSeq = 0;
				
				String rowID = (String) whRowCombo.getSelectedItem();
				String colID = (String) whColCombo.getSelectedItem();

				double freeQtyChanged = 0;
				double newFreeQty = (Double)freeQtySpinner.getValue();

				
				
				boolean addHeader = false;
				int prevLineNo = lineNo;
				int prevSeqNo = seqNo;
				String prevProductNo = curProductNo;
				if (!curProductNo.equalsIgnoreCase(productText.getText().trim())){
					lineNo ++;	// add 1 for lineNo if changed to new product number
					seqNo = 0;
					curProductNo = productText.getText().trim();
					addHeader = true;	// add header line for the new product

				}
				seqNo ++;	// add 1 for seqNo on every save
				
				String lineCurrency = "";
				double lineUCost = 0;
				String lineBCurrency = "";
				double lineBUCost = 0;
				
				//-----------------------------------
				if (rsDetail2 != null && rsDetail2.next() && whj != 0){	// the same as edit one record
					// Existing-lot path, taken when a stored row matches the key and the journal
					// number is not 0. If the stored FreeQty differs from the value loaded into
					// the editor, the lot has changed since it was read. The save then stops with
					// a message, restores the counters and closes the connection, writing nothing.
					double qtyf = rsDetail2.getDouble("FreeQty");
					if (qtyf != freeQty){
				    	String message = MessageFormat.format(displayStrings.getString("error04"), 
				    			freeQtyLabel.getText(),
				    			updateButton.getText(),
				    			Double.valueOf(newFreeQty),
				    			cancelButton.getText());
				    	System.out.println("database qty:" + qtyf + "; table qty:" + freeQty);
				    	JOptionPane.showMessageDialog(this, message);
				    	lineNo = prevLineNo;
				    	seqNo = prevSeqNo;
				    	curProductNo = prevProductNo;
				    	try {
				    		conn.close();
				    	} catch (SQLException e2) {
				    		e2.printStackTrace();
				    	}
				    	return;
					}
					// Only a real change writes anything. Example: stored 100 and new 80 give
					// freeQtyChanged -20, and an AdjustQty of 5 becomes -15. Equal values leave
					// goOn false, so nothing is written and the counters are restored below.
					if (newFreeQty != qtyf){		// if the qty is changed.
						rsDetail2.updateDouble("FreeQty", newFreeQty);
					
						freeQtyChanged = newFreeQty - qtyf;
						double adjQty = rsDetail2.getDouble("AdjustQty");
						rsDetail2.updateDouble("AdjustQty", adjQty + freeQtyChanged);
						rsDetail2.updateRow();
						goOn = true;
						
						
						// Vendor, costs, customer, sales, date code, package, key and location are
						// read back from the stored row. The journal entry therefore describes the
						// lot as stored, not the hidden or locked screen inputs.
						vendorCompany = rsDetail2.getString("VendorCompany");
						vendor = rsDetail2.getString("Vendor");
						
						lineCurrency = rsDetail2.getString("OriginalCurrency");
						lineUCost = rsDetail2.getDouble("OriginalUnitCost");
						
						lineBCurrency = rsDetail2.getString("BaseCurrency");
						lineBUCost = rsDetail2.getDouble("BaseUnitCost");
						
						customer = rsDetail2.getString("BuyForCustomer");
						mustSellToCustomer = rsDetail2.getBoolean("MustSellToCustomer");
						sales = rsDetail2.getString("BuyBySales");
						mustSellBySales = rsDetail2.getBoolean("MustSellBySales");
						datecode = rsDetail2.getString("DateCode");
						packageID = rsDetail2.getString("PackageID");
						stockWHJnl= rsDetail2.getInt("WHJnl");
						stockLine= rsDetail2.getInt("InLogLine");
						stockSeq= rsDetail2.getInt("InLogSeq");
						rowID = rsDetail2.getString("WHRow");
						colID = rsDetail2.getString("WHCol");	
					}
				}
				
				//------------------------------
				else if (whj == 0 && line == 0 && seq == 0 & newFreeQty > 0){	// Create a new record
					// New-lot path: all three key fields are 0 and the quantity is above zero. The
					// lot's key becomes the order's journal number plus the current line and
					// sequence, so the lot points at the journal entry that created it. FreeQty
					// and AdjustQty both start at the entered quantity, with zero cost in company
					// currency and no received, held or allocated quantity.
					stockWHJnl = whjnla;
					stockLine = lineNo;
					stockSeq = seqNo;
					
					rsDetail2.moveToInsertRow();
	
					rsDetail2.updateDouble("FreeQty", newFreeQty);
					freeQtyChanged = newFreeQty;
					
					rsDetail2.updateDouble("AdjustQty", freeQtyChanged);
					
					lineCurrency = companyCurrency;
					lineUCost = 0.0;
					lineBCurrency = companyCurrency;
					lineBUCost = 0.0;
					
					rsDetail2.updateString("ProductNo", productText.getText());
					rsDetail2.updateString("CompanyCode", curUser.getCompanyCode());
					rsDetail2.updateString("WarehouseCode", (String) whCombo.getSelectedItem());
					rsDetail2.updateString("Vendor", vendorText.getText().trim());
					rsDetail2.updateString("VendorCompany", vendorCompany);
					rsDetail2.updateInt("WHJnl", whjnla);
					rsDetail2.updateInt("InLogLine", lineNo);
					rsDetail2.updateInt("InLogSeq", seqNo);
					rsDetail2.updateString("DateCode", datecode);
					rsDetail2.updateString("PackageID", packageID);
					rsDetail2.updateDouble("InQuantity", 0);
					rsDetail2.updateString("BuyForCustomer", customer);
					// The allocation flags are stored as false on the new lot, while the journal
					// row below records the checkbox states.
					rsDetail2.updateBoolean("MustSellToCustomer", false);
					rsDetail2.updateString("BuyBySales", sales);
					rsDetail2.updateBoolean("MustSellBySales", false);
					rsDetail2.updateString("InDate", todayDate);
					rsDetail2.updateDouble("HoldQty", 0);
					rsDetail2.updateDouble("AllocateQty", 0);
					rsDetail2.updateBoolean("FreeSample", freeSampleCheckBox.isSelected());
					rsDetail2.updateString("BaseCurrency", companyCurrency);
					rsDetail2.updateDouble("BaseUnitCost", 0.0);
					rsDetail2.updateString("OriginalCurrency", companyCurrency);
					rsDetail2.updateDouble("OriginalUnitCost", 0.0);
					rsDetail2.updateString("WHRow", rowID);
					rsDetail2.updateString("WHCol", colID);
					rsDetail2.updateString("AddBy", curUser.getUserName());
					rsDetail2.updateString("AddDate", todayDateTime);
	
					rsDetail2.insertRow();					
					rsDetail2.moveToCurrentRow();
					
					goOn = true;
				}
				
				
				// Nothing was written, so the line, sequence and product counters go back to their
				// values from before this save.
				if (!goOn){
					lineNo = prevLineNo;
					seqNo = prevSeqNo;
					curProductNo = prevProductNo;
				}
				if (goOn == true){	// stock detail changed, now write balance header and journal
					// An existing balance row gets the change added to Quantity, FreeQty and
					// YTDAdjustQty, so 300 with a change of -20 becomes 280. A missing row is
					// inserted holding just the change. The row's currency and average cost, or
					// the company currency and 0 for a new row, price the journal header.
					rsHeader2 = statHeader2.executeQuery();
					
					String currency = "";
					Double price = null;
					
					if (rsHeader2 != null && rsHeader2.next()){	// update one line
						currency = rsHeader2.getString("BaseCurrency");
						price = rsHeader2.getDouble("AvgUnitCost");
						
						double qty = rsHeader2.getDouble("Quantity");
						double free = rsHeader2.getDouble("FreeQty");
						double adjQty = rsHeader2.getDouble("YTDAdjustQty");
						rsHeader2.updateDouble("Quantity", qty + freeQtyChanged);
						rsHeader2.updateDouble("FreeQty", free + freeQtyChanged);
						rsHeader2.updateDouble("YTDAdjustQty", adjQty + freeQtyChanged);
						rsHeader2.updateRow();
					}else{						// add one line
						currency = companyCurrency;
						price = 0.0;
						
						rsHeader2.moveToInsertRow();
						rsHeader2.updateString("ProductNo", productText.getText().trim());
						rsHeader2.updateString("CompanyCOde", curUser.getCompanyCode());						
						rsHeader2.updateString("BaseCurrency", companyCurrency);
						rsHeader2.updateDouble("Quantity", freeQtyChanged);
						rsHeader2.updateDouble("FreeQty", freeQtyChanged);
						rsHeader2.updateDouble("YTDAdjustQty", freeQtyChanged);
						rsHeader2.insertRow();
						rsHeader2.moveToCurrentRow();
					}
						
						
				    // A journal detail row is added on every save that got this far. It records
				    // the signed change, the lot's stock key and location, and the cost, customer
				    // and sales values gathered above.
				    rsDetail1.moveToInsertRow();
				    
				    rsDetail1.updateString("CompanyCode", curUser.getCompanyCode());
				    rsDetail1.updateInt("WHJnl", whjnla);
				    rsDetail1.updateInt("Line", lineNo);
				    rsDetail1.updateString("Vendor", vendor);
				    rsDetail1.updateString("VendorCompany", vendorCompany);
				    rsDetail1.updateInt("Seq", seqNo);
	
				    rsDetail1.updateDouble("Quantity", freeQtyChanged);
				    
				    
				    rsDetail1.updateString("Currency1", lineCurrency);
				    rsDetail1.updateDouble("UnitCost1", lineUCost);
				    rsDetail1.updateString("Currency2", lineBCurrency);
				    rsDetail1.updateDouble("UnitCost2", lineBUCost);
	
				    rsDetail1.updateString("CustomerCode", customer);
				    rsDetail1.updateBoolean("MustSellToCustomer", mustSellToCustomer);
				    rsDetail1.updateString("SalesCode", sales);
				    rsDetail1.updateBoolean("MustSellBySales", mustSellBySales);
				    rsDetail1.updateString("DateCode", datecode);
				    rsDetail1.updateString("PackageID", packageID);
	
				    rsDetail1.updateInt("StockWHJnl", stockWHJnl);
				    rsDetail1.updateInt("StockLine", stockLine);
				    rsDetail1.updateInt("StockSeq", stockSeq);
				    
				    rsDetail1.updateString("WHRowID", rowID);
				    rsDetail1.updateString("WHColumnID", colID);
				    rsDetail1.updateBoolean("FreeSample", freeSampleCheckBox.isSelected());
				    
				    rsDetail1.insertRow();
				    rsDetail1.moveToCurrentRow();
	
					// Written only for the first save of a product within this order, with type A.
					// It holds the order number, line, unit, price, reason and remark. Reason is
					// set twice, and the combo value set later is the one inserted.
					if (addHeader){	// add one header line
					    rsHeader1.moveToInsertRow();
					    rsHeader1.updateString("CompanyCode", curUser.getCompanyCode());
					    rsHeader1.updateInt("WHJnl", whjnla);
					    
					    rsHeader1.updateString("WarehouseCode", (String)whCombo.getSelectedItem());
					    rsHeader1.updateString("Type", "A");
					    rsHeader1.updateString("ProductNo", productText.getText().trim());
					    rsHeader1.updateString("OrderNumber",  adjustOrderNo);
					    rsHeader1.updateInt("Line", lineNo);
					    rsHeader1.updateString("UOM", uom);
					    rsHeader1.updateString("Currency", currency);
					    rsHeader1.updateDouble("UnitPrice", price);
					    rsHeader1.updateString("BaseCurrency", currency);
					    rsHeader1.updateDouble("BaseUnitPrice", price);	
					    rsHeader1.updateString("Reason", "");
					    rsHeader1.updateString("Date", todayDate);
					    rsHeader1.updateString("Reason",  (String)reasonCombo.getSelectedItem()); 	    
					    rsHeader1.updateString("Remark", remarkText.getText().trim());
					    rsHeader1.updateString("AddBy", curUser.getUserName().toUpperCase());
					    rsHeader1.updateString("AddDate", todayDateTime);
					    
					    rsHeader1.insertRow();
					    rsHeader1.moveToCurrentRow();
				    }
					
					
					// The confirmation lists the product, the row-column location, the change with
					// its unit, and the order, line and sequence. The change is a double, so -20
					// with unit PC reads -20.0PC.
					String message = MessageFormat.format(displayStrings.getString("saveComplete3"),
							productText.getText(),
							rowID + "-" + colID,
							freeQtyChanged + uom,
							adjustOrderNo,
							lineNo,
							seqNo);
										
					message += "\n";
					if (option == 0){
						message += "-- " + displayStrings.getString("saveClose") + ". ";
						String curOrder = adjustOrderNo;
						adjustOrderNo = "";
						curProductNo = "";
						lastUpdateOrderNoLabel.setText("");

						String ordLabel = displayStrings.getString("OrderNumber");
						String type = "A";
						message += MessageFormat.format(errorMessages.getString("3-10020"), ordLabel, curOrder);
						
						int prtNow = JOptionPane.showConfirmDialog(this, message, errorMessages.getString("Select"), JOptionPane.YES_NO_OPTION);
						if (prtNow == JOptionPane.YES_OPTION){
							PrinterJob job = PrinterJob.getPrinterJob();
							Printable whOrder = null;
							// The report language comes from the system's default country. TW or
							// HK selects one print layout and CN another; anything else, null
							// included, uses the default layout.
							String rptLanguage = Check.getStrFieldFromDB("System", null, null, "DefaultLocale-Country");
							if ("TW".equalsIgnoreCase(rptLanguage) || "HK".equalsIgnoreCase(rptLanguage)){
								whOrder =new PrintWHAOrderTC(dbHeader, dbDetail, type, curOrder, curUser);
							}else if ("CN".equalsIgnoreCase(rptLanguage)){
								whOrder =new PrintWHAOrderSC(dbHeader, dbDetail, type, curOrder, curUser);
							}else{
								whOrder = new PrintWHAOrder(dbHeader, dbDetail, type, curOrder, curUser);
							}
							
							job.setPrintable(whOrder, curUser.getPageFormat());
							job.setJobName("InvOrder_" + type + "_" + rptLanguage);
							// printDialog returns false when the user cancels. Nothing is printed
							// then, and the print counter stays as it was.
							boolean ok = job.printDialog();
					        if (ok) {
					            try {
					            	job.print();

						    		//update printed times
									ArrayList<String> headFields = new ArrayList<String>();
									// After a successful print, the PrintTimes column of the
									// journal header rows for this company, type A and order is
									// increased by 1.
									ArrayList<Object> headValues = new ArrayList<Object>();
									headFields.add("CompanyCode");
									headFields.add("Type");
									headFields.add("OrderNumber");
									headValues.add(curUser.getCompanyCode());
									headValues.add(type);
									headValues.add(curOrder);
									int number = 1;
									UpdateDB.addNumberToField(dbHeader, headFields, headValues, "PrintTimes", number);
									String msg = MessageFormat.format(errorMessages.getString("0-10012"), ordLabel, curOrder, job.getPrintService().getName());
									JOptionPane.showMessageDialog(null, msg);
					            } catch (PrinterException ex) {
					              /* The job did not successfully complete */
					            	JOptionPane.showMessageDialog(this, ex);
					            }
					        }
						}						

					}else{                                    // Save and Continue
						message += "-- " + displayStrings.getString("saveContinue") + ".";
						JOptionPane.showMessageDialog(this, message);
						lastUpdateOrderNoLabel.setText(adjustOrderNo + "-" + lineNo + "-" + seqNo);
					}
						
					
	
					
					// After a new lot, the table is reloaded. The row whose hidden key equals this
					// order's journal number, line and sequence is then found and selected, so the
					// editor moves onto the lot just created.
					if (editingRow == -1){
						fillTable();
						for (int i = 0; i<detailTable.getRowCount(); i++){
							if (whjnla == (Integer)detailTable.getValueAt(i, 11) 
									&& lineNo == (Integer)detailTable.getValueAt(i, 12) 
									&& seqNo == (Integer)detailTable.getValueAt(i, 13)){
								editingRow = i;
								detailTable.changeSelection(i, i, false, false);
								break;
							}
						}
					}else{
						// After an edit, only column 2 of the edited row is set to the saved
						// quantity, instead of reloading the whole table.
						int curRow = editingRow;
						detailTable.getModel().setValueAt(newFreeQty, curRow, 2);
						detailTable.repaint();
						detailTable.changeSelection(curRow, curRow, false, false);
					}
					// update freeQty and details
					freeQty = newFreeQty;
					fillTableLineValues();					
				}
				
				// Closed here when the save ran through, and also when nothing was written.
				try{
					if (rsDetail2 != null) rsDetail2.close();
					if (rsHeader2 != null) rsHeader2.close();
					
					statDetail1.close();
					statHeader1.close();
					statDetail2.close();
					statHeader2.close();
					conn.close();
				} catch (SQLException e) {
					e.printStackTrace();
				}
			} catch (SQLException e) {
				// A failure after the connection opened closes it and shows the exception to the
				// user.
				try { conn.close(); } catch (SQLException e2) { e2.printStackTrace(); }
				JOptionPane.showMessageDialog(this, e);
				e.printStackTrace();
			}
		} catch (SQLException e) {
			// Reached when the connection cannot be opened, so no stock, balance or journal row
			// has been written by this save.
			JOptionPane.showMessageDialog(this, e);
			e.printStackTrace();
		} catch (IOException e) {
			JOptionPane.showMessageDialog(this, e);
			e.printStackTrace();
		}
	}
}
