/*
 * Provides a Swing panel that queries inventory log records by joining a header table with a
 * detail table, filtered by the user's company and by optional type, product, warehouse, sales
 * person and customer inputs. The constructor builds the components, loads two locale bundles,
 * applies fonts and labels, then fills the filter combos and the two field lists from database
 * lookups. The field list picks the selected columns and the key field list picks the ORDER BY
 * columns; both are loaded from and saved to SettingSave rows keyed by login name, screen name and
 * a list number. Get Data builds a parameterized query from these pieces, caches the rows in a
 * disconnected row set, shows them in the table and relabels known headers from the bundle. The
 * history/current check box switches the table pair used by both the query and the field chooser.
 */
package inventory.inquiry;

import com.sun.rowset.CachedRowSetImpl;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.InputEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.print.PrinterException;
import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.sql.rowset.CachedRowSet;
import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.border.TitledBorder;
import javax.swing.table.TableColumnModel;

import welleria.Class.Check;
import welleria.Class.DBConnection;
import welleria.Class.ResultSetTableModel;
import welleria.Class.SelectionForDBFields;
import welleria.Class.SelectionOptions;
import welleria.Class.UpdateDB;
import welleria.Class.VerifierOfProductNo;
import welleria.Entity.User;

/**
 * Panel whose name, given to the constructor, is also the Screen key for saved field lists, so
 * panels created with the same name read and write the same saved rows.
 */
@SuppressWarnings({"serial"})
public class InventoryLogInquiry extends javax.swing.JPanel {
	// Both bundles are loaded for the user's locale in the constructor; displayStrings supplies
	// labels, font settings and header names, errorMessages supplies tooltip and error texts by
	// code.
	private ResourceBundle displayStrings, errorMessages;
    // font is the plain base font built from the bundle settings in updateDisplay and applied to
    // the filter fields, buttons and table.
    private Font englishFont, font; 

    // Login name that Load Default passes to setLists, so the default lists are the SettingSave
    // rows stored under this name for the same screen.
    private static final String defaultLists = "SYSDEFAULT";
    // listModel backs fieldList (selected columns, Seq 1) and keyListModel backs keyFieldList
    // (sort columns, Seq 0); setLists replaces both objects, so code must read these fields when
    // it runs rather than keep older references.
    private DefaultListModel listModel, keyListModel;
    // Lower-cased names of the header and detail tables in use, set by setIfCurrentFile; the query
    // aliases them as a and b, and the Add dialog of the list popup offers fields from the same
    // pair.
    private String dbHeader, dbDetail;

    // Placeholder replaced by the constructor argument; the user's locale, user name and company
    // code drive the bundles, the saved lists and the company filter.
    private User curUser = new User();

    // Creates new form
    public InventoryLogInquiry(String screenName, User user) {
    	curUser = user;
    	// The name must be set before setComponents, because setLists and saveList use getName()
    	// as the Screen key.
    	setName(screenName);    	
        initComponents();
        // Bundles are loaded after initComponents and before updateDisplay and setComponents,
        // which both read them; running those first would hit null bundle fields.
        displayStrings = ResourceBundle.getBundle("InventoryStrings",curUser.getLocale());
        errorMessages = ResourceBundle.getBundle("ErrorFile",curUser.getLocale());
        updateDisplay();
        // Runs last because its lookups fill combos and lists that initComponents created and use
        // texts from the loaded bundles.
        setComponents();
    }

	/**
     * Update the display according to the resource files, only for the Non-changeable parts (the component's settings can be changed in resource file)
     */
    private void updateDisplay (){
    	// Font names and sizes come from the display bundle; a missing key throws
    	// MissingResourceException and a non-numeric size throws NumberFormatException, both out
    	// of the constructor.
    	String fontType = displayStrings.getString("font");
    	int fontSize = Integer.parseInt(displayStrings.getString("fontSize"));
    	String englishFontType = displayStrings.getString("EnglishFont");
    	int EnglishFontSize = Integer.parseInt(displayStrings.getString("EnglishFontSize"));
    	
    	// The title is bold and six points above the base size, e.g. a base of 12 gives 18; the
    	// bold-italic list font is two points above, giving 14.
    	Font titleFont = new Font(fontType, Font.BOLD, fontSize+6);
		font = new Font(fontType, Font.PLAIN, fontSize);
		englishFont = new Font(englishFontType, Font.PLAIN, EnglishFontSize);
		Font boldFont = new Font(fontType, Font.BOLD | Font.ITALIC, fontSize+2);
		
		// Set Fonts
		titleLabel.setFont(titleFont);
		// Texts set here replace the English design-time texts from initComponents, so
		// translations are kept in the bundle keys rather than in the generated code.
		titleLabel.setText(displayStrings.getString("InventoryLogInquiry"));
		ifCurrent.setFont(font);
		typeLabel.setFont(font); typeLabel.setText(displayStrings.getString("typeLabel"));
		typeCombo.setFont(font);
		productLabel.setFont(font); productLabel.setText(displayStrings.getString("productLabel"));
		productText.setFont(font);
		whLabel.setFont(font); whLabel.setText(displayStrings.getString("whLabel"));
		whCombo.setFont(font);
		whDescription.setFont(font);
		salesLabel.setFont(font); salesLabel.setText(displayStrings.getString("SalesCode"));
		salesCombo.setFont(font);
		salesName.setFont(font);
		customerLabel.setFont(font); customerLabel.setText(displayStrings.getString("CustomerCode"));
		customerText.setFont(font);
		customerName.setFont(font);
		
		// The key field list uses the bold-italic font for both its items and its border title,
		// while the field list uses the plain font for items and bold-italic only for the title.
		keyFieldList.setFont(boldFont); keyFieldList.setBorder(BorderFactory.createTitledBorder(null, displayStrings.getString("keyFieldList"), TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, boldFont));
		fieldList.setFont(font); fieldList.setBorder(BorderFactory.createTitledBorder(null, displayStrings.getString("fieldList"), TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, boldFont));
		saveButton.setFont(font); saveButton.setText(displayStrings.getString("saveListButton"));
		loadUserListButton.setFont(font); loadUserListButton.setText(displayStrings.getString("loadUserListButton"));
		loadDefaultListButton.setFont(font); loadDefaultListButton.setText(displayStrings.getString("loadDefaultListButton"));
		printTableButton.setFont(font); printTableButton.setText(displayStrings.getString("printTableButton"));
		getDataButton.setFont(font); getDataButton.setText(displayStrings.getString("getDataButton"));
		
		inquiryTable.setFont(font);
		inquiryTable.getTableHeader().setFont(font);

		// The row height is fixed at 18 pixels and does not follow the font size read from the
		// bundle.
		inquiryTable.setRowHeight(18);
    }
    
    /**
     * Update the table display according to the resource files (language))
     */
    private void updateTableDisplay(){
    	// Each model column name is matched case-insensitively against a fixed set of database
    	// names and the view header gets the bundle text; a column outside the chain keeps the
    	// name reported by the model. setModel rebuilds the columns and their headers, so this
    	// must run after every new model, which getData does at its end.
    	for (int i=0; i<inquiryTable.getColumnCount(); i++){
    		// Model index i and view index i line up here because the columns were just recreated
    		// by setModel; only the header value changes, the model's column names stay the
    		// database names.
    		if (inquiryTable.getModel().getColumnName(i).equalsIgnoreCase("CompanyCode")) {inquiryTable.getColumnModel().getColumn(i).setHeaderValue(displayStrings.getString("CompanyCode"));}
    		else if (inquiryTable.getModel().getColumnName(i).equalsIgnoreCase("WHJnl")) {inquiryTable.getColumnModel().getColumn(i).setHeaderValue(displayStrings.getString("WHJnl"));}
    		else if (inquiryTable.getModel().getColumnName(i).equalsIgnoreCase("WarehouseCode")) {inquiryTable.getColumnModel().getColumn(i).setHeaderValue(displayStrings.getString("whLabel"));}
    		else if (inquiryTable.getModel().getColumnName(i).equalsIgnoreCase("Type")) {inquiryTable.getColumnModel().getColumn(i).setHeaderValue(displayStrings.getString("typeLabel"));}
    		else if (inquiryTable.getModel().getColumnName(i).equalsIgnoreCase("OrderNumber")) {inquiryTable.getColumnModel().getColumn(i).setHeaderValue(displayStrings.getString("orderLabel"));}
    		else if (inquiryTable.getModel().getColumnName(i).equalsIgnoreCase("Line")) {inquiryTable.getColumnModel().getColumn(i).setHeaderValue(displayStrings.getString("lineLabel"));}
    		else if (inquiryTable.getModel().getColumnName(i).equalsIgnoreCase("UOM")) {inquiryTable.getColumnModel().getColumn(i).setHeaderValue(displayStrings.getString("uomLabel"));}
    		else if (inquiryTable.getModel().getColumnName(i).equalsIgnoreCase("ProductNo")) {inquiryTable.getColumnModel().getColumn(i).setHeaderValue(displayStrings.getString("productLabel"));}
    		else if (inquiryTable.getModel().getColumnName(i).equalsIgnoreCase("Currency")) {inquiryTable.getColumnModel().getColumn(i).setHeaderValue(displayStrings.getString("Currency"));}
    		else if (inquiryTable.getModel().getColumnName(i).equalsIgnoreCase("UnitPrice")) {inquiryTable.getColumnModel().getColumn(i).setHeaderValue(displayStrings.getString("priceLabel"));}
    		else if (inquiryTable.getModel().getColumnName(i).equalsIgnoreCase("Reason")) {inquiryTable.getColumnModel().getColumn(i).setHeaderValue(displayStrings.getString("reasonLabel"));}
    		else if (inquiryTable.getModel().getColumnName(i).equalsIgnoreCase("Date")) {inquiryTable.getColumnModel().getColumn(i).setHeaderValue(displayStrings.getString("dateLabel"));}
    		else if (inquiryTable.getModel().getColumnName(i).equalsIgnoreCase("PrintTimes")) {inquiryTable.getColumnModel().getColumn(i).setHeaderValue(displayStrings.getString("PrintTimes"));}
    		else if (inquiryTable.getModel().getColumnName(i).equalsIgnoreCase("Remark")) {inquiryTable.getColumnModel().getColumn(i).setHeaderValue(displayStrings.getString("remarkLabel"));}
    		else if (inquiryTable.getModel().getColumnName(i).equalsIgnoreCase("AddBy")) {inquiryTable.getColumnModel().getColumn(i).setHeaderValue(displayStrings.getString("AddBy"));}
    		else if (inquiryTable.getModel().getColumnName(i).equalsIgnoreCase("AddDate")) {inquiryTable.getColumnModel().getColumn(i).setHeaderValue(displayStrings.getString("AddDate"));}
    		else if (inquiryTable.getModel().getColumnName(i).equalsIgnoreCase("Seq")) {inquiryTable.getColumnModel().getColumn(i).setHeaderValue(displayStrings.getString("Seq"));}
    		else if (inquiryTable.getModel().getColumnName(i).equalsIgnoreCase("Quantity")) {inquiryTable.getColumnModel().getColumn(i).setHeaderValue(displayStrings.getString("Quantity"));}
    		else if (inquiryTable.getModel().getColumnName(i).equalsIgnoreCase("CustomerCode")) {inquiryTable.getColumnModel().getColumn(i).setHeaderValue(displayStrings.getString("CustomerCode"));}
    		else if (inquiryTable.getModel().getColumnName(i).equalsIgnoreCase("MustSellToCustomer")) {inquiryTable.getColumnModel().getColumn(i).setHeaderValue(displayStrings.getString("MustSellToCustomer"));}
    		else if (inquiryTable.getModel().getColumnName(i).equalsIgnoreCase("SalesCode")) {inquiryTable.getColumnModel().getColumn(i).setHeaderValue(displayStrings.getString("SalesCode"));}
    		else if (inquiryTable.getModel().getColumnName(i).equalsIgnoreCase("MustSellBySales")) {inquiryTable.getColumnModel().getColumn(i).setHeaderValue(displayStrings.getString("MustSellBySales"));}
    		else if (inquiryTable.getModel().getColumnName(i).equalsIgnoreCase("DateCode")) {inquiryTable.getColumnModel().getColumn(i).setHeaderValue(displayStrings.getString("DateCode"));}
    		else if (inquiryTable.getModel().getColumnName(i).equalsIgnoreCase("PackageID")) {inquiryTable.getColumnModel().getColumn(i).setHeaderValue(displayStrings.getString("PackageID"));}
    		else if (inquiryTable.getModel().getColumnName(i).equalsIgnoreCase("StockWHJnl")) {inquiryTable.getColumnModel().getColumn(i).setHeaderValue(displayStrings.getString("StockWHJnl"));}
    		else if (inquiryTable.getModel().getColumnName(i).equalsIgnoreCase("WHRowID")) {inquiryTable.getColumnModel().getColumn(i).setHeaderValue(displayStrings.getString("WHRowID"));}
    		else if (inquiryTable.getModel().getColumnName(i).equalsIgnoreCase("WHColumnID")) {inquiryTable.getColumnModel().getColumn(i).setHeaderValue(displayStrings.getString("WHColumnID"));}
    	}
    }
    
    private void setComponents () {    	
    	// The fields and values lists are reused and edited in place through the type, warehouse
    	// and sales lookups below, so each set or remove depends on exactly what the previous step
    	// left; the comments below give the contents at each stage.
    	ArrayList<String> fields = new ArrayList<String>();
    	ArrayList<Object> values = new ArrayList<Object>();
	    	Vector<String> typeValues = new Vector<String>();
    		// Type combo items come from TypeList rows whose Category is Inv_Type.
    		fields.add("Category"); values.add("Inv_Type");
    		typeValues = Check.getComboValues("TypeList", "Type", "", fields, values, true);
	    	for (int i=0; i<typeValues.size(); i++) typeCombo.addItem(typeValues.elementAt(i));
	    	// "I" is preselected before the listener is attached, so no event fires for it and the
	    	// description is filled by the explicit lookup just below.
	    	typeCombo.setSelectedItem("I");
	    	typeCombo.addItemListener(new ItemListener(){
		    	public void itemStateChanged(ItemEvent arg0) {
		    		// The listener builds its own lists so it never touches the shared lists of
		    		// setComponents; its key is Category Inv_Type plus the newly selected Type.
		    		ArrayList<String> fields = new ArrayList<String>();
			    	ArrayList<Object> values = new ArrayList<Object>();
			    	fields.add("Category"); fields.add("Type"); values.add("Inv_Type"); values.add((String)typeCombo.getSelectedItem());
					typeDescription.setText(Check.getStrFieldFromDB("TypeList", fields, values, "Description"));
		    	}
	    	});
	    // Lists now hold [Category, Type] and [Inv_Type, selected type], the same key the listener
	    // uses.
	    fields.add("Type"); values.add((String)typeCombo.getSelectedItem());
		typeDescription.setText(Check.getStrFieldFromDB("TypeList", fields, values, "Description"));
		// Sets dbHeader and dbDetail for the initial check box state before any list popup or
		// query can read them.
		setIfCurrentFile();
		// The placeholder text from initComponents is cleared so the product filter starts empty.
		productText.setText(""); productText.setToolTipText(errorMessages.getString("0-10001"));
		productText.setInputVerifier(new VerifierOfProductNo(true,curUser));
		// Enter moves focus on, which also makes Swing run the field's input verifier as any focus
		// change would.
		productText.addActionListener(new ActionListener(){
				public void actionPerformed(ActionEvent e) {
					((javax.swing.JTextField)e.getSource()).transferFocus();
				}
		});
		// A right release opens a product search seeded with the current text and limited to
		// status A; confirming writes the chosen code into the field, cancelling leaves it
		// unchanged.
		productText.addMouseListener(new MouseAdapter(){
       		public void mouseReleased (MouseEvent e){
       			// The modifiers must equal BUTTON3_MASK exactly, so a right click with Shift or
       			// Ctrl held opens nothing.
       			if (e.getModifiers() == InputEvent.BUTTON3_MASK) {
           			SelectionOptions selection = null;
           			if (selection == null){ 
       					String[] searchFieldNames = {"ProductNo", "Description"};
       					String[] fieldsForShow = {"MPQ", "UOM"};
       					String search = productText.getText();
       					ArrayList<String> conditionList = new ArrayList<String>();
       			    	ArrayList<Object> conditionValues = new ArrayList<Object>();
       		    		conditionList.add("Status");
       		    		conditionValues.add("A"); //Only available products are searched
       					selection = new SelectionOptions("Product", searchFieldNames, fieldsForShow, search, conditionList, conditionValues, curUser);
       				}
       				if (selection.showDialog(null, displayStrings.getString("ProductSearch"))){
       					productText.setText(selection.getSelection()); 
       				}
       	        }
       		}
       	});
		
		Vector<String> WHValues = new Vector<String>();
  		// Removing index 1 leaves [Category]/[Inv_Type]; the two sets turn that into
  		// [Active]/[true], the filter for active warehouses.
  		fields.remove(1); values.remove(1); fields.set(0, "Active"); values.set(0, true);
     	WHValues = Check.getComboValues("Warehouse", "WarehouseCode", "", fields, values, true);
    	for (int i=0; i<WHValues.size(); i++) whCombo.addItem(WHValues.elementAt(i));
    	// An empty selection means no warehouse filter: getData adds the warehouse condition only
    	// when the selected item is not empty.
    	whCombo.setSelectedItem("");
    	// Lists become [WarehouseCode]/[selected code] to fetch the name shown beside the combo.
    	fields.set(0, "WarehouseCode"); values.set(0, (String)whCombo.getSelectedItem());
	    whDescription.setText(Check.getStrFieldFromDB("Warehouse", fields, values, "Name"));
	    whCombo.addItemListener(new ItemListener(){
	    	public void itemStateChanged(ItemEvent arg0) {
	    		ArrayList<String> fields = new ArrayList<String>();
		    	ArrayList<Object> values = new ArrayList<Object>();
		    	fields.add("WarehouseCode"); values.add((String)whCombo.getSelectedItem());
				whDescription.setText(Check.getStrFieldFromDB("Warehouse", fields, values, "Name"));
	    	}
    	});
	    
		Vector<String> salesValues = new Vector<String>();
		// With the add on the next line the lists become [CompanyCode, Type]/[company,
		// Inv_Need_Sales], used to read the Prefix column of the matching BooleanSettings row.
		fields.set(0, "CompanyCode"); values.set(0, curUser.getCompanyCode());
		fields.add("Type"); values.add("Inv_Need_Sales");
		// The Prefix read here is used as the staff Type for the sales combo and its name lookups;
		// it is final so the sales listener can capture it.
		final String staffTypeForSales = Check.getStrFieldFromDB("BooleanSettings", fields, values, "Prefix");
		// After this set and the next one the lists are [Type, Active]/[prefix, true], so the
		// sales combo lists active staff of that type.
		fields.set(0, "Type"); values.set(0, staffTypeForSales);
		fields.set(1, "Active"); values.set(1, true);
     	salesValues = Check.getComboValues("Staff", "StaffNumber", "", fields, values, true);
    	for (int i=0; i<salesValues.size(); i++) salesCombo.addItem(salesValues.elementAt(i));
    	salesCombo.setSelectedItem("");
    	// Both keys are replaced for the name lookup, giving [StaffNumber, Type]/[selected staff,
    	// prefix].
    	fields.set(0, "StaffNumber"); fields.set(1, "Type"); values.set(0, (String)salesCombo.getSelectedItem()); values.set(1, staffTypeForSales);
 	    salesName.setText(Check.getStrFieldFromDB("Staff", fields, values, "Name"));
 	    salesCombo.addItemListener(new ItemListener(){
	    	public void itemStateChanged(ItemEvent arg0) {
	    		ArrayList<String> fields = new ArrayList<String>();
		    	ArrayList<Object> values = new ArrayList<Object>();
		    	fields.add("StaffNumber"); fields.add("Type"); values.add((String)salesCombo.getSelectedItem()); values.add(staffTypeForSales);
		    	salesName.setText(Check.getStrFieldFromDB("Staff", fields, values, "Name"));
	    	}
    	});
    	 	    
		customerText.setToolTipText(errorMessages.getString("0-10001"));
		customerText.setText("");
		// On focus loss the code is upper-cased and, when not empty, looked up as an active
		// customer account of the user's company; an empty field skips the lookup and leaves
		// customerName as it was.
		customerText.addFocusListener(new FocusListener(){

			public void focusGained(FocusEvent arg0) {
			}

			public void focusLost(FocusEvent arg0) {
				String cCode = customerText.getText().toUpperCase();
	 			customerText.setText(cCode);
				if (!cCode.equals("")) {
					ArrayList<String> fields = new ArrayList<String>();
		 			ArrayList<Object> values = new ArrayList<Object>();
		 			fields.add("CompanyCode"); fields.add("AccountID"); fields.add("Status"); fields.add("IfCustomer"); 
		 			values.add(curUser.getCompanyCode()); values.add(cCode); values.add("A"); values.add(true);
					String cName = Check.getStrFieldFromDB("Account", fields, values, "Name");
					// A miss shows "Not Exist." and pulls focus back with the text selected; the
					// text itself stays, and getData uses whatever the field holds.
					if (cName == null) {customerName.setText("Not Exist."); customerText.selectAll(); customerText.requestFocus();}
					else customerName.setText(cName);
				}
			}
		});
		// Enter moves focus away, which triggers the focus-loss check above.
		customerText.addActionListener(new ActionListener(){
				public void actionPerformed(ActionEvent e) {
					((javax.swing.JTextField)e.getSource()).transferFocus();
				}
		});
		// A right release searches accounts by AccountID, Name or BriefName from the current text,
		// limited to the company's active customers and showing Status; a confirmed choice
		// replaces the field text.
		customerText.addMouseListener(new MouseAdapter(){
       		public void mouseReleased (MouseEvent e){
       			if (e.getModifiers() == InputEvent.BUTTON3_MASK) {
       		    	SelectionOptions selection = null;
           			if (selection == null){
       					ArrayList<String> conditionList = new ArrayList<String>();
       			    	ArrayList<Object> conditionValues = new ArrayList<Object>();
           				String dbName = "Account";
       					String[] fieldNamesForShow = {"Status"};
       					String[] searchFieldNames = {"AccountID", "Name", "BriefName"};
       					String search = customerText.getText();
       		    		conditionList.add("CompanyCode"); conditionList.add("IfCustomer"); conditionList.add("Status");
       		    		conditionValues.add(curUser.getCompanyCode()); conditionValues.add(true); conditionValues.add("A");
       					selection = new SelectionOptions(dbName, searchFieldNames, fieldNamesForShow, search, conditionList, conditionValues, curUser);
       				}
       				if (selection.showDialog(null, displayStrings.getString("AccountSearch"))){
       					customerText.setText(selection.getSelection()); 
       				}
       	        }
       		}
       	});
				
		// Call Method to Update Display for List
		setLists(curUser.getUserName());
		
		// Set the Listeners for both the lists
        keyFieldList.addMouseListener(new MouseAdapter(){
       		@Override
			public void mouseReleased (MouseEvent e){
       			// The field is read each time the event fires, so after setLists swaps models the
       			// popup code still gets the key list model then in use.
       			listMouseListener(e, keyListModel);
			}
       	});
        fieldList.addMouseListener(new MouseAdapter(){
       		@Override
			public void mouseReleased (MouseEvent e){
       			listMouseListener(e, listModel);
            }
       	});

    }
        
    private void setLists(String userName){
    	// Builds fresh models for both lists and fills them from SettingSave rows for the given
    	// login name and this screen, Seq 0 for the key fields and Seq 1 for the field list; edits
    	// in the old models are dropped.
    	ArrayList<String> fields = new ArrayList<String>();
    	ArrayList<Object> values = new ArrayList<Object>();
        keyFieldList.setToolTipText("Use <Shift> or <Ctrl> for multiple selection. Right-click for help, and Press <Save List> to save the settings."); 
        keyListModel = new DefaultListModel();
        keyFieldList.setModel(keyListModel);
    	Vector<String> keyListValues = new Vector<String>();
    	fields.add("LoginName"); fields.add("Screen"); fields.add("Seq");
  		// The login name is used as passed here, while saveList stores it upper-cased; values[2]
  		// is the Seq entry that the second query changes.
  		values.add(userName); values.add(getName()); values.add(new Integer(0));
     	keyListValues = Check.getComboValues("SettingSave", "FieldName", "Sort", fields, values, false);
     	for (int i=0; i<keyListValues.size(); i++) keyListModel.addElement(keyListValues.elementAt(i));

        fieldList.setToolTipText("Use <Shift> or <Ctrl> for multiple selection. Right-click for help, and Press <Save List> to save the settings.");
        listModel = new DefaultListModel();
        fieldList.setModel(listModel);
    	Vector<String> listValues = new Vector<String>();
  		// Only Seq changes to 1, keeping login name and screen, e.g. login SYSDEFAULT and this
  		// screen name for the defaults.
  		values.set(2, new Integer(1));
     	listValues = Check.getComboValues("SettingSave", "FieldName", "Sort", fields, values, false);
     	for (int i=0; i<listValues.size(); i++) listModel.addElement(listValues.elementAt(i));

    }

    private void setIfCurrentFile() {
    	// A selected box means the history tables, otherwise the current ones; names are
    	// lower-cased, e.g. InventoryHisHeader becomes inventoryhisheader, and the final label
    	// text comes from the bundle.
    	if (ifCurrent.isSelected()) {
    		ifCurrent.setText("Check History Inventory File");
	    	dbHeader = "InventoryHisHeader".toLowerCase();
	    	dbDetail = "InventoryHisDetail".toLowerCase();
    		ifCurrent.setText(displayStrings.getString("HistoryFile"));
    	}
    	else {
    		ifCurrent.setText("Check Current Inventory File");
	    	dbHeader = "InventoryCurHeader".toLowerCase();
	    	dbDetail = "InventoryCurDetail".toLowerCase();
    		ifCurrent.setText(displayStrings.getString("CurrentFile"));
    	}
    }
    
    // Builds a fresh popup on each mouse release. The popup is shown only for a plain right click.
    // All items act on the model of the clicked list.
    private void listMouseListener (MouseEvent e, DefaultListModel lm){
        final JList list = (JList) e.getSource();
        final DefaultListModel lmodel = (DefaultListModel) list.getModel();
        // A new popup with new listeners is built on every release, even when it is not shown, so
        // each action works on the list of this event.
        JPopupMenu popup = new JPopupMenu();
   		JMenuItem addItem = new JMenuItem("Add");
   		addItem.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent arg0) {
				// The current items go to the field chooser; chosen entries are appended at the
				// end in the order returned, and a cancelled dialog changes nothing.
				String[] listItems = getListItems(lmodel);
				SelectionForDBFields selection = null;
				// The chooser gets the header and detail tables of the current check box state, so
				// the offered fields follow the history/current switch.
				if (selection == null) selection = new SelectionForDBFields(dbHeader, dbDetail, listItems, "b.WHJnl", "b.CompanyCode", "", curUser);
  				if (selection.showDialog(null, "Choose the fields")){
   					ArrayList<String> listGet = new ArrayList<String>();
   					listGet = selection.getSelection();
   					for (int i=0; i<listGet.size(); i++) {
   						lmodel.addElement(listGet.get(i));
   					}
   				}
			}
   		});
   		JMenuItem removeItem = new JMenuItem("Remove");
   		removeItem.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent arg0) {
		   		// Selected values are copied into a String array first; removeElement drops the
		   		// first equal entry, so with duplicate items the earliest copy is removed.
		   		Object[] values = list.getSelectedValues();
		   		int length = values.length;
		   		String[] selectedItems = new String[length];
		   		System.arraycopy(values, 0, selectedItems, 0, length);
		   		for (int i=0; i<selectedItems.length; i++) { 
	   				lmodel.removeElement(selectedItems[i]);
		   		}
			}
   		});
   		JMenuItem moveupItem = new JMenuItem("Move up");
   		moveupItem.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent arg0) {
		   		Object value1 = list.getSelectedValue();
		   		int curIndex = list.getSelectedIndex();
		   		// No selection (index -1) or a first-row selection does nothing; e.g. with index 2
		   		// the items at 1 and 2 swap and the selection moves to 1. With several rows
		   		// selected only the lowest selected index moves.
		   		if ((curIndex > 0) && lmodel.getSize()>1) {
			   		System.out.println("Current Index:"+curIndex+ "* total line:"+lmodel.getSize());
			   		Object value2 = lmodel.getElementAt(curIndex-1);
			   		lmodel.setElementAt(value2,curIndex);
			   		lmodel.setElementAt(value1,curIndex-1);
			   		list.setSelectedIndex(curIndex-1);
		   		}
			}
   		});
   		JMenuItem movedownItem = new JMenuItem("Move down");
   		movedownItem.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent arg0) {
				Object value1 = list.getSelectedValue();
		   		int curIndex = list.getSelectedIndex();
			    // Mirror of Move up: it needs a selection that is not the last row; e.g. index 1
			    // of 4 swaps with index 2 and the selection moves to 2.
			    if ((curIndex>=0) && (curIndex != lmodel.getSize()-1) && lmodel.getSize()>1) {
			   		System.out.println("Current Index:"+curIndex+ "* total line:"+lmodel.getSize());
			    	Object value2 = lmodel.getElementAt(curIndex+1);
			   		lmodel.setElementAt(value2,curIndex);
			   		lmodel.setElementAt(value1,curIndex+1);
			   		list.setSelectedIndex(curIndex+1);
			   	}
			}
   		});
   		// Exit has no listener of its own; choosing it only closes the popup.
   		JMenuItem exitItem = new JMenuItem("Exit");
   		popup.add(moveupItem);
   		popup.add(movedownItem);
   		popup.addSeparator();
   		popup.add(addItem);
   		popup.add(removeItem);
   		popup.add(exitItem);
   		if (e.getModifiers() == InputEvent.BUTTON3_MASK) {
   			popup.show(list, e.getX(), e.getY());
   		}
    }
    
    /**
     * This method is called from within the constructor to initialize the form.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">
    private void initComponents() {
        titleLabel = new javax.swing.JLabel();
        typeLabel = new javax.swing.JLabel();
        typeDescription = new javax.swing.JLabel();
        whLabel = new javax.swing.JLabel();
        whCombo = new javax.swing.JComboBox<>();
        whDescription = new javax.swing.JLabel();
        productLabel = new javax.swing.JLabel();
        productText = new javax.swing.JTextField();
        ifCurrent = new javax.swing.JCheckBox();
        salesLabel = new javax.swing.JLabel();
        salesCombo = new javax.swing.JComboBox<>();
        customerLabel = new javax.swing.JLabel();
        customerText = new javax.swing.JTextField();
        typeCombo = new javax.swing.JComboBox<>();
        jScrollPane1 = new javax.swing.JScrollPane();
        inquiryTable = new javax.swing.JTable();
        printTableButton = new javax.swing.JButton();
        loadDefaultListButton = new javax.swing.JButton();
        getDataButton = new javax.swing.JButton();
        salesName = new javax.swing.JLabel();
        customerName = new javax.swing.JLabel();
        jScrollPane2 = new javax.swing.JScrollPane();
        fieldList = new javax.swing.JList<>();
        saveButton = new javax.swing.JButton();
        jScrollPane3 = new javax.swing.JScrollPane();
        keyFieldList = new javax.swing.JList<>();
        loadUserListButton = new javax.swing.JButton();

        setMinimumSize(new java.awt.Dimension(100, 100));

        // updateDisplay later replaces this font and text from the bundle.
        titleLabel.setFont(new java.awt.Font("微软雅黑", 1, 16));
        titleLabel.setText("Inventory Log Inquiry");
        titleLabel.setFocusable(false);

        typeLabel.setText("Type:");

        // typeDescription keeps this design-time italic font, since updateDisplay does not reset
        // it.
        typeDescription.setFont(new java.awt.Font("微软雅黑", 2, 12));
        typeDescription.setText("typeDescription");
        typeDescription.setHorizontalTextPosition(javax.swing.SwingConstants.LEFT);

        whLabel.setText("Warehouse:");

        whCombo.setModel(new javax.swing.DefaultComboBoxModel<>());
        whCombo.setName("WarehouseCode"); // NOI18N

        whDescription.setText("Description");

        productLabel.setText("Product Code:");

        // Placeholder text, cleared in setComponents before the panel is shown.
        productText.setText("12345678901234567890");
        productText.setName("ProductCode"); // NOI18N

        ifCurrent.setText("If Current");
        // Toggling the box only re-points dbHeader and dbDetail; the table keeps its rows until
        // Get Data runs again.
        ifCurrent.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                ifCurrentActionPerformed(evt);
            }
        });

        salesLabel.setText("Sales Person");

        salesCombo.setModel(new javax.swing.DefaultComboBoxModel<>());

        customerLabel.setText("Customer#:");

        // Placeholder text, cleared in setComponents.
        customerText.setText("123456");

        typeCombo.setModel(new javax.swing.DefaultComboBoxModel<>());

        jScrollPane1.setViewportView(inquiryTable);

        printTableButton.setText("Print Table");
        printTableButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                printTableButtonActionPerformed(evt);
            }
        });

        loadDefaultListButton.setText("Load Default");
        loadDefaultListButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                loadDefaultListButtonActionPerformed(evt);
            }
        });

        getDataButton.setText("Get Data");
        getDataButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                getDataButtonActionPerformed(evt);
            }
        });

        salesName.setText("Sales Name");

        fieldList.setBorder(javax.swing.BorderFactory.createTitledBorder(null, "Field List", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, new java.awt.Font("微软雅黑", 3, 12))); // NOI18N
        jScrollPane2.setViewportView(fieldList);

        saveButton.setText("Save List");
        saveButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                saveButtonActionPerformed(evt);
            }
        });

        keyFieldList.setBorder(javax.swing.BorderFactory.createTitledBorder(null, "Sorting Key Fields", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, new java.awt.Font("Times New Roman", 3, 14))); // NOI18N
        keyFieldList.setFont(new java.awt.Font("Times New Roman", 3, 12));
        jScrollPane3.setViewportView(keyFieldList);

        loadUserListButton.setText("Load User");
        loadUserListButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                loadUserListButtonActionPerformed(evt);
            }
        });

        // Places the title and filters top left, the key field list top right, the result table
        // with the field list beside it, and the button row along the bottom.
        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.TRAILING)
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(saveButton, javax.swing.GroupLayout.PREFERRED_SIZE, 94, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addGap(18, 18, 18)
                        .addComponent(loadUserListButton)
                        .addGap(8, 8, 8)
                        .addComponent(loadDefaultListButton)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(getDataButton, javax.swing.GroupLayout.PREFERRED_SIZE, 81, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(printTableButton, javax.swing.GroupLayout.PREFERRED_SIZE, 81, javax.swing.GroupLayout.PREFERRED_SIZE))
                    .addGroup(layout.createSequentialGroup()
                        .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                            .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                                    .addGroup(layout.createSequentialGroup()
                                        .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.TRAILING, false)
                                            .addGroup(javax.swing.GroupLayout.Alignment.LEADING, layout.createSequentialGroup()
                                                .addComponent(typeLabel)
                                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                                .addComponent(typeCombo, 0, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                                            .addComponent(productLabel, javax.swing.GroupLayout.Alignment.LEADING))
                                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                        .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                                            .addGroup(layout.createSequentialGroup()
                                                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                                                    .addGroup(layout.createSequentialGroup()
                                                        .addComponent(salesCombo, javax.swing.GroupLayout.PREFERRED_SIZE, 67, javax.swing.GroupLayout.PREFERRED_SIZE)
                                                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                                        .addComponent(salesName, javax.swing.GroupLayout.DEFAULT_SIZE, 90, Short.MAX_VALUE))
                                                    .addComponent(productText, javax.swing.GroupLayout.PREFERRED_SIZE, 149, javax.swing.GroupLayout.PREFERRED_SIZE))
                                                .addGap(20, 20, 20))
                                            .addComponent(typeDescription, javax.swing.GroupLayout.DEFAULT_SIZE, 182, Short.MAX_VALUE)))
                                    .addComponent(salesLabel))
                                .addGap(0, 0, 0)
                                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                                    .addComponent(customerLabel)
                                    .addComponent(whLabel, javax.swing.GroupLayout.PREFERRED_SIZE, 81, javax.swing.GroupLayout.PREFERRED_SIZE))
                                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                                    .addGroup(layout.createSequentialGroup()
                                        .addComponent(whCombo, javax.swing.GroupLayout.PREFERRED_SIZE, 73, javax.swing.GroupLayout.PREFERRED_SIZE)
                                        .addGap(18, 18, 18)
                                        .addComponent(whDescription, javax.swing.GroupLayout.PREFERRED_SIZE, 150, javax.swing.GroupLayout.PREFERRED_SIZE))
                                    .addGroup(layout.createSequentialGroup()
                                        .addComponent(customerText, javax.swing.GroupLayout.PREFERRED_SIZE, 60, javax.swing.GroupLayout.PREFERRED_SIZE)
                                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                        .addComponent(customerName, javax.swing.GroupLayout.DEFAULT_SIZE, 189, Short.MAX_VALUE))))
                            .addGroup(layout.createSequentialGroup()
                                .addComponent(titleLabel, javax.swing.GroupLayout.PREFERRED_SIZE, 292, javax.swing.GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(ifCurrent)))
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED, 33, Short.MAX_VALUE)
                        .addComponent(jScrollPane3, javax.swing.GroupLayout.PREFERRED_SIZE, 137, javax.swing.GroupLayout.PREFERRED_SIZE))
                    .addGroup(layout.createSequentialGroup()
                        .addGap(8, 8, 8)
                        .addComponent(jScrollPane1, javax.swing.GroupLayout.DEFAULT_SIZE, 607, Short.MAX_VALUE)
                        .addGap(25, 25, 25)
                        .addComponent(jScrollPane2, javax.swing.GroupLayout.PREFERRED_SIZE, 135, javax.swing.GroupLayout.PREFERRED_SIZE)))
                .addGap(18, 18, 18))
        );

        // Both list panes share one width.
        layout.linkSize(javax.swing.SwingConstants.HORIZONTAL, new java.awt.Component[] {jScrollPane2, jScrollPane3});

        // All five buttons get the same width.
        layout.linkSize(javax.swing.SwingConstants.HORIZONTAL, new java.awt.Component[] {getDataButton, loadDefaultListButton, loadUserListButton, printTableButton, saveButton});

        layout.setVerticalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(jScrollPane3, javax.swing.GroupLayout.DEFAULT_SIZE, 129, Short.MAX_VALUE)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jScrollPane2, javax.swing.GroupLayout.DEFAULT_SIZE, 272, Short.MAX_VALUE))
                    .addGroup(layout.createSequentialGroup()
                        .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                            .addComponent(titleLabel)
                            .addComponent(ifCurrent))
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                            .addComponent(typeLabel)
                            .addComponent(typeCombo, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                            .addComponent(typeDescription))
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                            .addComponent(productLabel)
                            .addComponent(whCombo, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                            .addComponent(whDescription)
                            .addComponent(productText, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                            .addComponent(whLabel, javax.swing.GroupLayout.PREFERRED_SIZE, 17, javax.swing.GroupLayout.PREFERRED_SIZE))
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                        .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                            .addComponent(salesLabel)
                            .addComponent(salesCombo, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                            .addComponent(salesName)
                            .addComponent(customerLabel)
                            .addComponent(customerText, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                            .addComponent(customerName))
                        .addGap(18, 18, 18)
                        .addComponent(jScrollPane1, javax.swing.GroupLayout.DEFAULT_SIZE, 270, Short.MAX_VALUE)))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(saveButton)
                    .addComponent(loadUserListButton)
                    .addComponent(printTableButton)
                    .addComponent(getDataButton)
                    .addComponent(loadDefaultListButton))
                .addContainerGap())
        );

        // The customer row and the warehouse row components are each given equal heights.
        layout.linkSize(javax.swing.SwingConstants.VERTICAL, new java.awt.Component[] {customerLabel, customerName, customerText});

        layout.linkSize(javax.swing.SwingConstants.VERTICAL, new java.awt.Component[] {whCombo, whDescription, whLabel});

    }// </editor-fold>//GEN-END:initComponents

    private void printTableButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event_printTableButtonActionPerformed
    	// Printing is refused for an empty table. A printer failure is shown and logged.
    	if (inquiryTable.getRowCount() > 0) {
	        try {
	        	// JTable.print() opens a print dialog first and prints the table scaled to fit the
	        	// page width.
	        	inquiryTable.print();
	        } catch (PrinterException e){
	        	JOptionPane.showMessageDialog(this, e.toString());
	        	e.printStackTrace();
	        }
    	}
    	else {
    		JOptionPane.showMessageDialog(this, "No data in the table, cannot be printed.");
    	}
    }//GEN-LAST:event_printTableButtonActionPerformed

    private void loadDefaultListButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event_loadDefaultListButtonActionPerformed
    	// 0 is YES_OPTION; any other answer, including closing the dialog, keeps the current
    	// lists.
    	int result = JOptionPane.showConfirmDialog(this, "Are you sure to load the default lists ? The unsaved lists will be lost. ", "Confirmation", JOptionPane.YES_NO_OPTION);
		if (result == 0){ // YES, load default settings.
    		// Replaces both models with the rows stored under SYSDEFAULT; edits that were not
    		// saved are lost.
    		setLists(defaultLists);
    	}
    }//GEN-LAST:event_loadDefaultListButtonActionPerformed

    private void getDataButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event_getDataButtonActionPerformed
    	getData();
    }//GEN-LAST:event_getDataButtonActionPerformed

    private void loadUserListButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event_loadUserListButtonActionPerformed
    	int result = JOptionPane.showConfirmDialog(this, "Are you sure to load your saved lists ? The unsaved lists will be lost. ", "Confirmation", JOptionPane.YES_NO_OPTION);
		if (result == 0){ // YES, load user settings.
    		// Reloads the current user's rows, dropping edits that were not saved.
    		setLists(curUser.getUserName());
    	}
    }//GEN-LAST:event_loadUserListButtonActionPerformed

    private void saveButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event_saveButtonActionPerformed
	   	 int kfRecords, fRecords;
	   	 // The key list is saved first as Seq 0 and the field list as Seq 1; each count is -1 when
	   	 // its save failed and 0 for an empty list, e.g. "3 fields saved in 'Key Field List'; 5
	   	 // fields saved in 'Field List'".
	   	 kfRecords = saveList(keyListModel, 0);
	   	 System.out.println("complete upate of Key Field List.");
    	 fRecords = saveList(listModel,1);
    	 String message = kfRecords+" fields saved in 'Key Field List'; \n"+fRecords+" fields saved in 'Field List'";
    	 JOptionPane.showMessageDialog(null, message, "Information", JOptionPane.INFORMATION_MESSAGE);
    }//GEN-LAST:event_saveButtonActionPerformed

    /**
	 * The method to save the field list of the current user and screen to the SettingSave database
	 * @param lm the list model to save
	 * @param seq the list type (0 for key fields, 1 for fields)
	 */
	private int saveList(DefaultListModel lm, int seq){
		// First remove the saved records.
		int records = UpdateDB.removeDBRecords("SettingSave", "LoginName", curUser.getUserName().toUpperCase(), "Screen", getName(), "Seq", seq, "", true);
		// A negative count from the removal skips the insert and the method returns -1; otherwise
		// the list is written even when empty and the count from addDBRecords is returned.
		if (records >= 0){
			String[] listItems = getListItems(lm);
			// Items are stored under the upper-cased login name, this screen and seq, with Sort
			// and FieldName as the column names passed, the same columns setLists reads back.
			records = UpdateDB.addDBRecords("SettingSave", "LoginName", curUser.getUserName().toUpperCase(), "Screen", getName(), "Seq", seq, "", false, "Sort", "FieldName", listItems);
			String message = "";
			// A count of 0 means nothing is stored for this list now, e.g. after removing every
			// item and saving.
			if (records == 0) message = "The field list setting for user "+curUser.getUserName().toUpperCase()+" is cleared";
			else if (records >0) message = records+" field(s) for user "+curUser.getUserName().toUpperCase()+" saved.";
			else message = "Problem occured when saving field list type "+seq;
			System.out.println(message);
		}
		else {
			System.out.println("Problem in Field List Saving");
			records = -1;
		}
		return records;
	}
    
    private void ifCurrentActionPerformed(ActionEvent evt) {//GEN-FIRST:event_ifCurrentActionPerformed
    	// Only the table names change here; the field lists stay as they are even though they may
    	// name columns of the other table pair.
    	setIfCurrentFile();
    }//GEN-LAST:event_ifCurrentActionPerformed

    private String[] getListItems (DefaultListModel lm){
    	int length = lm.getSize();
		Object[] list = new Object[length];
		String[] listItems = new String[length];
		for (int i=0; i<length; i++){
			list[i] = lm.getElementAt(i);
		}
		// Keeps the model order, e.g. [a.Type, b.ProductNo] gives a two-element array, and an
		// empty model gives an empty array; arraycopy throws ArrayStoreException for a non-String
		// element.
		System.arraycopy(list, 0, listItems, 0, length);
		return listItems;
    }
    
    private void getData() {
		Connection conn;
		try {
			// A failure to connect goes to the outer handlers, which show the same error text; no
			// query runs and the header relabelling at the end still runs on the old model.
			conn = new DBConnection().getConnection(false);
			PreparedStatement stat = null;
	    	try {
				// Get the List Items for the selected fields
				String fields = "";
				// Items are joined with ", ", e.g. [b.ProductNo, b.Quantity] becomes "b.ProductNo,
				// b.Quantity".
				String[] listItems = getListItems(listModel);
		    	for (int i=0;i<listItems.length;i++){
		    		if (i>0) fields = fields.concat(", ");
		    		if (!listItems[i].equals("")) fields = fields.concat(listItems[i]);
		    	}
		    	// An empty field list selects every column of the join.
		    	if (fields.equals("")) fields ="*";
		    	
		    	// Get the List Items for key fields.
				StringBuffer order = new StringBuffer("");
				// Key items become the sort clause, e.g. [b.ProductNo, a.Date] gives " ORDER BY
				// b.ProductNo, a.Date" after the prefix is inserted.
				String[] orderItems = getListItems(keyListModel);
		    	for (int i=0;i<orderItems.length;i++){
			    	if (!orderItems[i].equals("")) {
			    		if (i>0) order.append(", ");
			    		order.append(orderItems[i]);
			    	}
		    	}
		    	// The prefix is added only when at least one key was appended, so an empty key
		    	// list gives no ORDER BY.
		    	if (!order.toString().equals("")) order.insert(0, " ORDER BY ");
				
		    	// Get the conditions; the values are bound as statement parameters
				StringBuffer conditions = new StringBuffer("(");
				ArrayList<String> params = new ArrayList<String>();
				// Get the company code
		    	if (!curUser.getCompanyCode().equals("")) {
		    		conditions.append("a.CompanyCode = ?");
		    		params.add(curUser.getCompanyCode().trim());
		    	}
		    	// Get the inventory type
		    	if (!((String)typeCombo.getSelectedItem()).equals("")) {
			    	if (!conditions.toString().equals("(")) conditions.append(" AND ");
			    	conditions.append("Type = ?");
			    	params.add(((String)typeCombo.getSelectedItem()).trim());
		    	}
		    	// Get the product code
		    	if (!productText.getText().equals("")) {
			    	if (!conditions.toString().equals("(")) conditions.append(" AND ");
		    		conditions.append("ProductNo = ?");
		    		params.add(productText.getText().trim());
		    	}
		    	// get the warehouse code
		    	if (!((String)whCombo.getSelectedItem()).equals("")) {
			    	if (!conditions.toString().equals("(")) conditions.append(" AND ");
			    	conditions.append("WarehouseCode = ?");
			    	params.add(((String)whCombo.getSelectedItem()).trim());
		    	}
		    	// Get the sales person
		    	if (!((String)salesCombo.getSelectedItem()).equals("")) {
			    	if (!conditions.toString().equals("(")) conditions.append(" AND ");
			    	conditions.append("SalesCode = ?");
			    	params.add(((String)salesCombo.getSelectedItem()).trim());
		    	}
		    	// get the customer code
		    	if (!customerText.getText().equals("")) {
			    	if (!conditions.toString().equals("(")) conditions.append(" AND ");
			    	conditions.append("CustomerCode = ?");
			    	params.add(customerText.getText().trim());
		    	}
		    	// With no filter the buffer is "()", which selects the query without a WHERE
		    	// clause.
		    	conditions.append(")");
		    	
				String sql;
				// Header a and detail b are joined on company code, journal and line; the sort
				// clause, if any, follows the join.
				if (conditions.toString().equals("()")) {	sql = "SELECT "+fields+" FROM "+dbHeader+" a JOIN "+dbDetail+" b ON a.CompanyCode=b.CompanyCode AND a.WHJNL = b.WHJNL AND a.Line = b.Line "+order.toString(); }
				else {
					sql = "SELECT "+fields+" FROM "+dbHeader+" a JOIN "+dbDetail+" b ON a.WHJNL = b.WHJNL AND a.CompanyCode=b.CompanyCode AND a.Line = b.Line "+" WHERE "+conditions.toString()+order.toString();
				}
				stat = conn.prepareStatement(sql);
				// Placeholders are numbered from 1 in the order they were appended, so params
				// index i binds parameter i+1.
				for (int i=0; i<params.size(); i++) stat.setString(i+1, params.get(i));
				ResultSet rs = stat.executeQuery();
				// The cached row set copies all rows, so the statement and connection can close
				// before the table reads them.
				CachedRowSet rsDB = new CachedRowSetImpl();
				rsDB.setTableName(dbHeader);
				rsDB.populate(rs);
					
				// Both are closed again in finally; closing an already closed JDBC statement or
				// connection has no effect.
				stat.close(); conn.close();

		    	// The new model replaces the old one, so the headers must be relabelled
		    	// afterwards.
		    	ResultSetTableModel model = new ResultSetTableModel(rsDB);
		        inquiryTable.setModel(model);
				
				// Summed column widths decide the resize mode, e.g. five columns of 75 pixels give
				// 375, below a 607-pixel table, so columns stretch to fill it; a wider sum turns
				// resizing off and the scroll pane scrolls horizontally.
				TableColumnModel colModel = inquiryTable.getColumnModel();
				int columnsWidth = 0;
				for (int i=0; i<inquiryTable.getColumnCount(); i++){
					columnsWidth += colModel.getColumn(i).getWidth();
				}
				if (columnsWidth < inquiryTable.getWidth()) {
					inquiryTable.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
				}
				else {
					inquiryTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
				}
		    } catch (SQLException e) {   	
				// A failure in building, running or reading the query is shown with the bundle's
				// error text plus the exception.
				JOptionPane.showMessageDialog(this, errorMessages.getString("4-10113") + "\n" + e);
				e.printStackTrace();
			} finally {
				// A SQLException thrown while closing here escapes to the outer handler, which
				// shows the same error text.
				if (stat != null) stat.close();
				conn.close();
			}
	    } catch (SQLException e1) {		
			JOptionPane.showMessageDialog(this, errorMessages.getString("4-10113") + "\n" + e1);
			e1.printStackTrace();
		} catch (IOException e2) {
			JOptionPane.showMessageDialog(this, errorMessages.getString("4-10113") + "\n" + e2);
			e2.printStackTrace();
		}  
    	// Runs whether or not the query succeeded, relabelling whatever model the table holds.
    	updateTableDisplay();
	}

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JLabel customerLabel;
    private javax.swing.JLabel customerName;
    private javax.swing.JTextField customerText;
    private javax.swing.JList fieldList;
    private javax.swing.JButton getDataButton;
    private javax.swing.JCheckBox ifCurrent;
    // Its model is replaced on each Get Data with one backed by the cached rows.
    private javax.swing.JTable inquiryTable;
    private javax.swing.JScrollPane jScrollPane1;
    private javax.swing.JScrollPane jScrollPane2;
    private javax.swing.JScrollPane jScrollPane3;
    private javax.swing.JList keyFieldList;
    private javax.swing.JButton loadDefaultListButton;
    private javax.swing.JButton loadUserListButton;
    private javax.swing.JButton printTableButton;
    private javax.swing.JLabel productLabel;
    private javax.swing.JTextField productText;
    // Holds staff numbers of the type read from BooleanSettings; an empty selection adds no sales
    // filter.
    private javax.swing.JComboBox salesCombo;
    private javax.swing.JLabel salesLabel;
    private javax.swing.JLabel salesName;
    private javax.swing.JButton saveButton;
    private javax.swing.JLabel titleLabel;
    // Holds TypeList types of category Inv_Type; an empty selection adds no type filter.
    private javax.swing.JComboBox typeCombo;
    private javax.swing.JLabel typeDescription;
    private javax.swing.JLabel typeLabel;
    // Holds active warehouse codes; an empty selection adds no warehouse filter.
    private javax.swing.JComboBox whCombo;
    private javax.swing.JLabel whDescription;
    private javax.swing.JLabel whLabel;
    // End of variables declaration//GEN-END:variables
    
}
