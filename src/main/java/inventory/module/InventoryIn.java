package inventory.module;

import com.sun.rowset.CachedRowSetImpl;

import inventory.print.PrintWHOrder;
import inventory.print.PrintWHOrderSC;
import inventory.print.PrintWHOrderTC;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.SystemColor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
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
import java.util.Date;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.sql.rowset.CachedRowSet;
import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.DefaultCellEditor;
import javax.swing.DefaultComboBoxModel;
import javax.swing.GroupLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.LayoutStyle;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.TitledBorder;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumnModel;
import javax.swing.text.MaskFormatter;

import welleria.Class.Check;
import welleria.Class.Converter;
import welleria.Class.DBConnection;
import welleria.Class.DateChooser;
import welleria.Class.WelleriaTableModel;
import welleria.Class.SelectionOptions;
import welleria.Class.TableDoubleEditor;
import welleria.Class.TableFormatStringEditor;
import welleria.Class.TableStringEditor;
import welleria.Class.UpdateDB;
import welleria.Class.ValidateChecking;
import welleria.Class.VerifierOfOrderNumber;
import welleria.Class.VerifierOfTextFieldLength;
import welleria.Class.VerifierOfaNumber;
import welleria.Entity.Security;
import welleria.Entity.User;

import systemSettings.ExchangeRate;
import systemSettings.Product;
import systemSettings.StaffList;
import systemSettings.Warehouse;

/**
 * Mainframe of InventoryIn module to show the screen
 * and check, save entered data
 */
public class InventoryIn extends JPanel
   implements TableModelListener {
	
	/**
	 * 库存收货录入
	 * @param type --单据类型-入库I 还是退货J
	 * @param tableHeader --入库记录头表
	 * @param tableDetail --入库记录明细表
	 * @param user --当前用户
	 */
	public InventoryIn(String type, String tableHeader, String tableDetail, User user) {
      // curUser must be set first: setCurrentLocale loads bundles for its locale, and
      // initComponents builds the date field's format from it, replacing the placeholder User
      // created by the field initializer.
      curUser = user;        //设置当前用户
      this.type = type;      //正式收货I 还是退货收货J
      setCurrentLocale();
      // Eleven slots match the detail table's model columns. Only slots 4, 6, 7 and 8 are filled,
      // and the header tooltip code reads only those model indexes.
      columnToolTips = new String[11];

      columnToolTips[4] =//卖给客户的产品
            displayStrings.getString("MustSellToCustomerTip");

      columnToolTips[6] =//业务员销售的产品
            displayStrings.getString("MustSellBySalesTip");

      // A chained assignment gives the date code column and the package ID column the same tooltip
      // text.
      columnToolTips[7] =
         columnToolTips[8] =
            displayStrings.getString("dcPidTip");

      // initComponents creates every widget, so it must run before anything below touches typeText
      // or another component.
      initComponents();	//初始化界面元素
      typeText.setText(type);//设置单据类型显示
      // The lowercased names are kept for saveChanges, which selects and inserts through them, and
      // for the print classes.
      dbHeader = tableHeader.toLowerCase();   //设置入库头表名
      dbDetail = tableDetail.toLowerCase();   //设置入库明细表名
      // updateDisplay builds the title key from typeText, so the type must already be set on it.
      updateDisplay();  //更新显示信息（语言）
      // The type row stays hidden, but typeText's value is still used as the Type condition for
      // order-number lookups and is written into the header record.
      typeLabel.setVisible(false);
      typeText.setVisible(false);
      typeDescription.setVisible(false);
      // setComponents reads company settings, fills the combos, builds the table from metadata and
      // ends by putting the form into its header-entry stage.
      setComponents(tableHeader, tableDetail);
      // With this flag false, the first press of the receive button checks the exchange rate
      // between the chosen currency and the company currency.
      okForShowExchangeRate = false;
   }

   /**
    *设置显示的语言信息
    */
   private void setCurrentLocale(){
      //字符串显示信息
      displayStrings = ResourceBundle.getBundle
                  ("InventoryStrings", curUser.getLocale());
      //错误信息
      errorMessages = ResourceBundle.getBundle
                  ("ErrorFile", curUser.getLocale());
   }

   /**
    * Update the display of the Inventory in form to 更新显示信息（语言显示更新）
    * comply with locale
    */
   private void updateDisplay() {
      // Font name and size come from the display bundle; a size entry that is not an integer makes
      // parseInt throw NumberFormatException here, before any label is set.
      String fontType = displayStrings.getString("font");
      int fontSize = Integer.parseInt
         (displayStrings.getString("fontSize"));

      // The English font name and size are read from the same bundle as separate entries.
      String englishFontType = displayStrings.getString("EnglishFont");
      int EnglishFontSize = Integer.parseInt
         (displayStrings.getString("EnglishFontSize"));

      // The title is bold and four points larger than the body font; with a bundle size of 12 it
      // becomes 16.
      Font titleFont = new Font(fontType, Font.BOLD, fontSize + 4);
      Font font = new Font(fontType, Font.PLAIN, fontSize);
      Font EnglishFont = new Font(englishFontType, Font.PLAIN,
         EnglishFontSize);
      // Bold italic, two points over the body size, used for the settings panel border title.
      Font boldFont = new Font(fontType, Font.BOLD | Font.ITALIC, fontSize + 2);

      titleLabel.setFont(titleFont);
      if (type.equalsIgnoreCase("I")) {
         titleLabel.setText(displayStrings.getString("inv"
             + typeText.getText().trim() + "Label"));
      } else if (type.equalsIgnoreCase("J")) {
    	  //退货入库 的标题
         titleLabel.setText("Stock In (CreditNote) Entry");
      }
      
      //显示Type
      typeLabel.setFont(font);
      // Each label's text comes from the bundle; a missing key throws MissingResourceException and
      // stops construction.
      typeLabel.setText(displayStrings.getString("typeLabel"));
      
      //显示Warehouse
      whLabel.setFont(font);
      whLabel.setText(displayStrings.getString("whLabel"));

      //显示Reason
      reasonLabel.setFont(font);
      reasonLabel.setText(
         displayStrings.getString("reasonLabel"));

      //显示订单头信息
      orderLabel.setFont(font);
      orderLabel.setText(displayStrings.getString("orderLabel"));
      lineLabel.setFont(font);
      lineLabel.setText(displayStrings.getString("lineLabel"));

      //显示Product信息
      productLabel.setFont(font);
      productLabel.setText(displayStrings.getString(
         "productLabel"));
      uomLabel.setFont(font);
      uomLabel.setText(displayStrings.getString("uomLabel"));
      mpqLabel.setFont(font);
      mpqLabel.setText(displayStrings.getString("mpqLabel"));

      //Price-币种
      priceLabel.setFont(font);
      priceLabel.setText(displayStrings.getString("priceLabel"));
      
      // The date field gets the body font too, while its value is set later in setComponents.
      dateLabel.setFont(font);
      dateLabel.setText(displayStrings.getString("dateLabel"));
      dateText.setFont(font);
      vendorLabel.setFont(font);
      vendorLabel.setText(displayStrings.getString("vendorLabel"));
      remarkLabel.setFont(font);
      remarkLabel.setText(displayStrings.getString("remarkLabel"));

      //配置面板
      settingPanel.setBorder(BorderFactory.createTitledBorder(
         BorderFactory.createLineBorder(Color.black, 1, true),
         displayStrings.getString("settingPanel"),
         TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION,
         boldFont));
      datecodeLabel.setFont(font);
      datecodeLabel.setText(
         displayStrings.getString("datecodeLabel"));
      packageLabel.setFont(font);
      packageLabel.setText(displayStrings.getString(
         "packageLabel"));
      // A fixed row height of 18 pixels fits the body font and the combo editors used in the
      // location columns.
      detailTable.setRowHeight(18);
      detailTable.setFont(font);

      copyButton.setFont(font);
      copyButton.setText(displayStrings.getString("copyButton"));
      addButton.setFont(font);
      addButton.setText(displayStrings.getString("addButton"));
      removeButton.setFont(font);
      removeButton.setText(displayStrings.getString("removeButton"));
      receiveButton.setFont(font);
      receiveButton.setText(displayStrings.getString("saveButton"));
      cancelButton.setFont(font);
      cancelButton.setText(displayStrings.getString("cancelButton"));
      // At this point the box is not yet selected, so it shows the Manual text;
      // takeEffectOfIfAutoNumbering replaces the caption once the auto-numbering setting is known.
      autoNumberCheckBox.setText(autoNumberCheckBox.isSelected() ?
         displayStrings.getString("Auto") :
         displayStrings.getString("Manual"));

      detailTable.setFont(font);
      detailTable.getTableHeader().setFont(font);
   }

   /**
    * Set the components of the form
    * @param tableHeader --入库头表名
    * @param tableDetail --入库明细表名
    */
   private void setComponents(String tableHeader, String tableDetail) {
      // Lowercased again here because the caller passes the original names; the SELECT statements
      // below use these local copies.
      tableHeader = tableHeader.toLowerCase();
      tableDetail = tableDetail.toLowerCase();
      // These two lists are parallel column-name and value lists handed to Check as query
      // conditions. They are mutated with set, add and remove between lookups, so their size and
      // order at each call decide which conditions apply.
      ArrayList<String> fields = new ArrayList<String>();
      ArrayList<Object> values = new ArrayList<Object>();
      
      //获取公司的本位币
      fields.add("Code");
      // First lookup: the Company row whose Code is the user's company supplies the base currency
      // used for exchange-rate checks and cost conversion.
      values.add(curUser.getCompanyCode());
      companyCurrency = Check.getStrFieldFromDB
         ("Company", fields, values, "BaseCurrency");

      //是否必须选择客户
      fields.set(0, "CompanyCode");
      // The lists become CompanyCode and Type, so each BooleanSettings lookup below is keyed by
      // company and setting name.
      fields.add("Type");
      values.add("Inv_Need_Cust");
      mustInputCustomer = Check.getBooleanFieldFromDB
         ("BooleanSettings", fields, values, "Activate");

      //是否必须选择业务员
      values.set(1, "Inv_Need_Sales");
      // Only the Type value changes between these settings lookups; the first condition stays the
      // company code.
      mustInputSales = Check.getBooleanFieldFromDB
         ("BooleanSettings", fields, values, "Activate");
      // The same key is set again explicitly, and the Prefix column of the sales setting row gives
      // the staff Type used to fill the salesman combo in setCellEditors.
      fields.set(0, "CompanyCode");
      fields.set(1, "Type");
      values.set(0, curUser.getCompanyCode());
      values.set(1, "Inv_Need_Sales");
      staffTypeForSales = Check.getStrFieldFromDB
         ("BooleanSettings", fields, values, "Prefix");

      //库存是否需要设置库位
      values.set(1, "Inv_Need_WHLoca");
      // When this is true, every saved row needs a warehouse row and column, and the location
      // combos offer no blank choice of their own.
      mustInputWHLocation = Check.getBooleanFieldFromDB
         ("BooleanSettings", fields, values, "Activate");

      // The order number is always required here, so the blank-order checks depend only on whether
      // auto numbering is on.
      mustInputOrder = true;  //收货必须填写PO No

      //自动编排订单号
      autoOrderNumberType = "InvIn_I_AutoOrd";
      // The auto-numbering setting row supplies both the on/off flag and the prefix placed before
      // generated order numbers.
      values.set(1, autoOrderNumberType);
      ifAutoOrderNumbering = Check.getBooleanFieldFromDB
         ("BooleanSettings", fields, values, "Activate");
      autoOrderNumberPrefix = Check.getStrFieldFromDB
         ("BooleanSettings", fields, values, "Prefix");

      //入库类型
      typeText.setText(type);
      // The type is fixed by the constructor argument, so the field is read-only and skipped by
      // focus traversal.
      typeText.setEditable(false);
      typeText.setFocusable(false);
      // The description is looked up in TypeList with Category Inv_Type and the type code, for
      // example Type I.
      fields.set(0, "Category");
      fields.set(1, "Type");
      values.set(0, "Inv_Type");
      values.set(1, typeText.getText());
      typeDescription.setText(
         Check.getStrFieldFromDB("TypeList", fields, values,
         "Description"));

      // The box only mirrors the company setting; initComponents disables it, so the user cannot
      // toggle it.
      autoNumberCheckBox.setSelected(ifAutoOrderNumbering);
      autoNumberCheckBox.setFocusable(false);
      
      // The connection is closed in the inner finally whether or not the metadata reads succeed.
      try {
         Connection conn = new DBConnection().getConnection(false);
         try {
            Statement stat = conn.createStatement();
//收货记录头表内容
            ResultSet resultHeader = stat.executeQuery
               ("SELECT * FROM " + tableHeader);
            // The full header and detail tables are copied into cached row sets; below, only their
            // metadata is read, to size the text fields and to derive the detail table's columns.
            CachedRowSet rsHeader = new CachedRowSetImpl();
            rsHeader.setTableName(tableHeader);
            rsHeader.populate(resultHeader);
            ResultSetMetaData rsmdHeader = rsHeader.getMetaData();
//收货记录明细表内容
            ResultSet resultDetail = stat.executeQuery
               ("SELECT * FROM " + tableDetail);
            CachedRowSet rsDetail = new CachedRowSetImpl();
            rsDetail.setTableName(tableDetail);
            rsDetail.populate(resultDetail);
            ResultSetMetaData rsmdDetail = rsDetail.getMetaData();

//Warehouse仓库信息
            Vector<String> WHValues = new Vector<String>();
            // Dropping the second condition and reusing the first turns the lists into a single
            // condition Active = true, so only active warehouses are offered.
            fields.remove(1);
            values.remove(1);
            fields.set(0, "Active");
            values.set(0, true);

            WHValues = Check.getComboValues
               ("Warehouse", "WarehouseCode", "", fields, values, false);

            for (int i = 0; i < WHValues.size(); i++) {
               whCombo.addItem(WHValues.elementAt(i));
            }

            // The description shows the name of the first warehouse in the combo; with an empty
            // combo the selected item is null and that null is the lookup value.
            fields.set(0, "WarehouseCode");
            values.set(0, (String) whCombo.getSelectedItem());
            whDescription.setText(
               Check.getStrFieldFromDB("Warehouse", fields, values,
               "Name"));

            //当Warehouse发生变化时，必须对库位进行调整
            whCombo.addItemListener(new java.awt.event.ItemListener() {
                  // JComboBox fires this for the deselected and for the selected item, so the body
                  // runs twice per change; both runs end in the same state.
                  public void itemStateChanged(java.awt.event.ItemEvent evt) {
                     // Local lists are built here because the outer lists keep changing after this
                     // listener is registered.
                     ArrayList<String> fields = new ArrayList<String>();
                     ArrayList<Object> values = new ArrayList<Object>();
                     fields.add("WarehouseCode");
                     values.add((String) whCombo.getSelectedItem());
                     whDescription.setText(Check.getStrFieldFromDB(
                        "Warehouse", fields, values, "Name"));

                     // An open editor in column 9 or 10 is cancelled before those editors are
                     // replaced and their cells cleared, so it cannot write a stale location back.
                     if (detailTable.isEditing()) {
                        int editingCol = detailTable.getEditingColumn();
                        if (editingCol == 9 || editingCol == 10) {
                           detailTable.getCellEditor().cancelCellEditing();
                        }
                     }

                     Vector<String> vectorWHColumn = new Vector<String>();
                     //取出指定仓库下的所有排（可以是多个值）
                     vectorWHColumn = Check.getComboValues
                        ("WarehouseChamber", "Row", "", fields, values,
                        !mustInputWHLocation);
                     // An empty list gets one blank entry so the combo always has an item to show
                     // and select.
                     if (vectorWHColumn.size() == 0){ vectorWHColumn.add(""); }
                     colModel.getColumn(9).setCellEditor(
                        new DefaultCellEditor(new JComboBox(vectorWHColumn)));

                     // Locations belong to the old warehouse, so both location cells are cleared
                     // on every row; each column 9 change also reaches tableChanged, which clears
                     // column 10 and rebuilds its editor.
                     for (int i = 0; i < detailTable.getRowCount(); i++) {
                        detailTable.setValueAt("", i, 9);
                        detailTable.setValueAt("", i, 10);
                     }
                  }
               });

            whCombo.addKeyListener(new java.awt.event.KeyListener() {
                  public void keyPressed(KeyEvent arg0) {
                     // Any key press opens the list, so the keyboard user sees the warehouse
                     // choices without clicking.
                     whCombo.showPopup();
                  }

                  public void keyReleased(KeyEvent arg0) {
                  }

                  public void keyTyped(KeyEvent arg0) {
                  }
               });

            //Reason-原因
            Vector<String> reasonValues = new Vector<String>();
            // The lists now hold one condition again; TypeList entries with Category InvIReason
            // are the receiving reasons.
            fields.set(0, "Category");
            values.set(0, "InvIReason");
            
            reasonValues = Check.getComboValues
               ("TypeList", "Type", "", fields, values, false);

            for (int i = 0; i < reasonValues.size(); i++) {
               reasonCombo.addItem(reasonValues.elementAt(i));
            }

            // A second condition, Type set to the selected reason, is added to look up that
            // reason's description.
            fields.add("Type");
            values.add((String) reasonCombo.getSelectedItem());
            reasonDescription.setText(
               Check.getStrFieldFromDB("TypeList", fields, values,
               "Description"));

            reasonCombo.addItemListener(new java.awt.event.ItemListener() {
                  // Keeps the reason description in step with the combo, querying TypeList by
                  // Category InvIReason and the selected Type.
                  public void itemStateChanged(java.awt.event.ItemEvent evt) {
                     ArrayList<String> fields = new ArrayList<String>();
                     ArrayList<Object> values = new ArrayList<Object>();
                     fields.add("Category");
                     fields.add("Type");
                     values.add("InvIReason");
                     values.add((String) reasonCombo.getSelectedItem());
                     reasonDescription.setText(Check.getStrFieldFromDB(
                        "TypeList", fields, values, "Description"));
                  }
               });

            reasonCombo.addKeyListener(new java.awt.event.KeyListener() {
                  public void keyPressed(KeyEvent arg0) {
                     // The source is cast to JComboBox because this listener is registered only on
                     // reasonCombo.
                     JComboBox box = (JComboBox) arg0.getSource();
                     box.showPopup();
                  }

                  public void keyReleased(KeyEvent arg0) {
                  }

                  public void keyTyped(KeyEvent arg0) {
                  }
               });

            //输入产品
            productText.setText("");
            productText.addMouseListener(new java.awt.event.MouseAdapter() {
                  // Right-clicking the product field opens a product search dialog.
                  public void mouseReleased(java.awt.event.MouseEvent e) {
                     JTextField txt = (JTextField) e.getSource();

                     // Once the detail table is shown the product field is read-only, and this
                     // check stops the search from changing the product then.
                     if (!txt.isEditable()) {
                        return;
                     }

                     // The text before the search seeds the search and is restored if the dialog
                     // is cancelled.
                     String tempOriginal = productText.getText();

                     //按鼠标右键操作
                     if (e.getModifiers() == InputEvent.BUTTON3_MASK) {
                        // The modifiers must equal the right-button mask exactly, so a right click
                        // with a modifier key held does not open the search.
                        productText.setText("");

//产品查询的参数设置
                        //选择的具体信息由SelectionOptions返回
                        SelectionOptions selection = null;

                        // The selection starts as null, so a new dialog is built on every right
                        // click; it searches ProductNo and Description among products with Status
                        // A and shows MPQ and UOM.
                        if (selection == null) {
                           String[] searchFieldNames = { "ProductNo", "Description" };
                           String[] fieldsForShow = { "MPQ", "UOM" };
                           String search = tempOriginal;

                           ArrayList<String> conditionList = new ArrayList<String>();
                           ArrayList<Object> conditionValues = new ArrayList<Object>();
                           conditionList.add("Status");
                           conditionValues.add("A");
                           
                           selection = new SelectionOptions("Product",
                                 searchFieldNames, fieldsForShow, search,
                                 conditionList, conditionValues, curUser);
                        }

                        // On a confirmed choice, moving focus away runs productTextFocusLost,
                        // which can fill the vendor from the product master.
                        if (selection.showDialog(null,
                                    displayStrings.getString("ProductSearch"))) {
                           productText.setText(selection.getSelection());
                           productText.requestFocus();
                           productText.transferFocus(); 
                        } else {
                           productText.setText(tempOriginal);
                           productText.requestFocus();
                        }
                     }
                  }
               });
            // The tooltip text comes from the error bundle, the same one used for the vendor
            // field.
            productText.setToolTipText(errorMessages.getString("0-10001"));

            productText.addActionListener(new java.awt.event.ActionListener() {
                  public void actionPerformed(
                     java.awt.event.ActionEvent e) {
                     
                     // Enter validates the product first; focus stays in the field when the
                     // product is blank or unknown.
                     if (validateProduct()) {
                        ((JTextField) e.getSource()).transferFocus();
                     }
                  }
               });

            // Cleared before auto-numbering takes effect, because in auto mode the order number is
            // generated at save time.
            orderText.setText("");
            /**
             * takeEffectOfIfAutoNumbering()的调用会在orderDescription中设置显示
             * 必须放在[orderDescription.setText("")]之前
             */
            takeEffectOfIfAutoNumbering();
            // The current header table and the history header table are both searched for an order
            // number; orderTextFocusLost uses the same names.
            orderDBCurName = "inventoryCurHeader";
            orderDBHisNames = new String[] { "inventoryHisHeader" };
            // The verifier gets both table names, the order column name, the type and the negation
            // of mustInputOrder, which is false here.
            orderText.setInputVerifier
               (new VerifierOfOrderNumber(orderDBCurName,
                    orderDBHisNames, "OrderNumber",
                  typeText.getText(), !mustInputOrder, curUser));
            orderText.addActionListener(new java.awt.event.ActionListener() {
                  public void actionPerformed(
                     java.awt.event.ActionEvent e) {
                     ((JTextField) e.getSource()).transferFocus();
                  }
               });

            // In manual mode the description set by takeEffectOfIfAutoNumbering is cleared; in
            // auto mode it keeps the Auto text.
            if (!autoNumberCheckBox.isSelected())
               orderDescription.setText("");
            // The line number is shown but never typed: it starts at 0 and is set from the order
            // lookup, auto numbering or the save-and-continue step.
            lineText.setEnabled(false);
            lineText.setFocusable(false);
            lineText.setValue(new Integer(0));

            // One number verifier guards the unit price; its two leading arguments are both 0.
            VerifierOfaNumber doubleVerifier = new VerifierOfaNumber
                    (0, 0, curUser);
            priceText.setInputVerifier(doubleVerifier);
            priceText.addActionListener(new java.awt.event.ActionListener() {
                  public void actionPerformed(
                     java.awt.event.ActionEvent e) {
                     ((JTextField) e.getSource()).transferFocus();
                  }
               });

            //Currency
            Vector<String> currencyValues = new Vector<String>();
            // The lists shrink back to a single Category condition, now set to Currency, to list
            // the currency codes.
            fields.remove(1);
            values.remove(1);
            fields.set(0, "Category");
            values.set(0, "Currency");
            
            currencyValues = Check.getComboValues
               ("TypeList", "Type", "", fields, values, false);

            for (int i = 0; i < currencyValues.size(); i++) {
               currencyCombo.addItem(currencyValues.elementAt(i));
            }

            // The company base currency is preselected; JComboBox ignores a value not in its list,
            // leaving the first currency selected.
            currencyCombo.setSelectedItem(companyCurrency);
            currencyCombo.addItemListener(
               new java.awt.event.ItemListener() {
                  public void itemStateChanged(java.awt.event.ItemEvent arg0) {
                     // Any currency change clears the confirmation, so the next receive press
                     // checks the exchange rate for the new currency.
                     okForShowExchangeRate = false;
                  }
               });

            currencyCombo.addKeyListener(new java.awt.event.KeyListener() {
                  public void keyPressed(KeyEvent arg0) {
                     JComboBox box = (JComboBox) arg0.getSource();
                     box.showPopup();
                  }

                  public void keyReleased(KeyEvent arg0) {
                  }

                  public void keyTyped(KeyEvent arg0) {
                  }
               });

            // The receipt date defaults to today and later sets the exchange-rate date and the
            // InDate and Date values saved.
            dateText.setValue(new Date());
            dateText.addActionListener(new java.awt.event.ActionListener() {
                  public void actionPerformed(
                     java.awt.event.ActionEvent e) {
                     ((JTextField) e.getSource()).transferFocus();
                  }
               });
            // The tooltip on the calendar button comes from the error bundle.
            dateButton.setToolTipText(errorMessages.getString("0-10003"));

            Vector<String> companyValues = new Vector<String>();
            //取出表[Company]的字段[Code]的值
            companyValues = Check.getComboValues
               ("Company", "Code", "", null, null, false);

            for (int i = 0; i < companyValues.size(); i++) {
               vendorCompanyCombo.addItem(companyValues.elementAt(i));
            }

            // The user's own company is preselected as the vendor company.
            vendorCompanyCombo.setSelectedItem(curUser.getCompanyCode());
            vendorCompanyCombo.addItemListener(
               new java.awt.event.ItemListener() {
                  public void itemStateChanged(java.awt.event.ItemEvent arg0) {                     
                     // Changing the vendor company re-resolves the vendor name; when the vendor is
                     // not found under the new company its text is selected for correction.
                     if (!setVendorName()) {
                        vendorText.selectAll();
                        vendorText.requestFocus();
                     }
                  }
               });

            vendorText.setToolTipText(errorMessages.getString("0-10001"));

            vendorText.addActionListener(new java.awt.event.ActionListener() {
                  public void actionPerformed(
                     java.awt.event.ActionEvent e) {
                     ((JTextField) e.getSource()).transferFocus();
                  }
               });

            vendorText.addMouseListener(new java.awt.event.MouseAdapter()
            {
                  // Right-clicking the vendor field opens an account search limited to the chosen
                  // vendor company, non-customer accounts and Status A.
                  public void mouseReleased(java.awt.event.MouseEvent e) {
                     JTextField txt = (JTextField) e.getSource();

                     if (!txt.isEditable()) {
                        return;
                     }

                     if (e.getModifiers() == InputEvent.BUTTON3_MASK) {
                        SelectionOptions selection = null;

                        if (selection == null) {
                           ArrayList<String> conditionList = new ArrayList<String>();
                           ArrayList<Object> conditionValues = new ArrayList<Object>();

                           String dbName = "Account";
                           String[] fieldNamesForShow = { "Status" };
                           String[] searchFieldNames = { "AccountID", "CompanyCode",
                                 "Name", "BriefName" };
                           String search = vendorText.getText();
                           conditionList.add("CompanyCode");
                           conditionList.add("IfCustomer");
                           conditionList.add("Status");
                           conditionValues.add((String) vendorCompanyCombo.getSelectedItem());
                           conditionValues.add(new Boolean(false));
                           conditionValues.add("A");
                           selection = new SelectionOptions(dbName,
                                 searchFieldNames, fieldNamesForShow, search,
                                 conditionList, conditionValues, curUser);
                        }

                        if (selection.showDialog(null,
                                    displayStrings.getString("AccountSearch"))) {
                           // The name label is refreshed right after a choice, since the
                           // focus-lost handler runs only when focus leaves the field.
                           vendorText.setText(selection.getSelection());
                           setVendorName();
                        }
                     }
                  }
               });

            vendorName.setText("");
            // UOM and MPQ are display-only; validateProduct fills them from the product master,
            // and MPQ later feeds the quantity editor.
            uomText.setEditable(false);
            uomText.setFocusable(false);
            mpqText.setEditable(false);
            mpqText.setFocusable(false);

            // The length verifier is attached only to the remark field, once the header metadata
            // contains a Remark column.
            VerifierOfTextFieldLength vText = new VerifierOfTextFieldLength(true, curUser);

          //设置显示列的宽度
            for (int i = 1; i <= rsmdHeader.getColumnCount(); i++) {
               String columnClass = rsmdHeader.getColumnClassName(i);
               int columnWidth = rsmdHeader.getPrecision(i) -
                  rsmdHeader.getScale(i);

               if (rsmdHeader.getColumnName(i).equalsIgnoreCase(
                           productText.getName())) {
                  productText.setColumns(columnWidth);
               } else if (rsmdHeader.getColumnName(i).equalsIgnoreCase(
                              orderText.getName())) {
                  orderText.setColumns(columnWidth);
               } else if (rsmdHeader.getColumnName(i).equalsIgnoreCase(
                              lineText.getName())) {
                  lineText.setColumns(columnWidth);
               } else if (rsmdHeader.getColumnName(i).equalsIgnoreCase(
                              uomText.getName())) {
                  uomText.setColumns(columnWidth);
               } else if (rsmdHeader.getColumnName(i).equalsIgnoreCase(
                              priceText.getName())) {
                  priceText.setColumns(columnWidth);
               } else if (rsmdHeader.getColumnName(i).equalsIgnoreCase(
                              typeText.getName())) {
                  typeText.setColumns(columnWidth);
               } else if (rsmdHeader.getColumnName(i).equalsIgnoreCase(
                              dateText.getName())) {
                  dateText.setColumns(columnWidth);
               } else if (rsmdHeader.getColumnName(i).equalsIgnoreCase("Vendor")) {
                  vendorText.setColumns(columnWidth);
               } else if (rsmdHeader.getColumnName(i).equalsIgnoreCase("Remark")) {
                  remarkText.setColumns(columnWidth);
                  remarkText.setInputVerifier(vText);
               }
            }

            // The placeholder remark text from initComponents is cleared before use.
            remarkText.setText("");

            remarkText.addActionListener(new java.awt.event.ActionListener() {
                  public void actionPerformed(
                     java.awt.event.ActionEvent e) {
                     ((JTextField) e.getSource()).transferFocus();
                  }
               });
            // The settings panel tooltip explains the format strings shown in it.
            settingPanel.setToolTipText(displayStrings.getString(
                  "FormatterHelp"));
            settingPanel.setFocusable(false);

            // The format fields are display-only; their text comes from metadata defaults or the
            // vendor's account record, and their column counts later serve as length limits.
            datecodeFormat.setText("");
            datecodeFormat.setEditable(false);
            datecodeFormat.setFocusable(false);

            packageFormat.setText("");
            packageFormat.setEditable(false);
            packageFormat.setFocusable(false);

            //初始化详细表格
            Vector<String> header = new Vector<String>();

            //增加按Enter键或Tab键时的动作
            AbstractAction moveForward = new AbstractAction() {
                  // Enter and Tab in the table both run getNextCell, which finishes the edit and
                  // moves to the next editable cell, adding a row after the last one.
                  public void actionPerformed(ActionEvent arg0) {
                     getNextCell();
                  }
               };
            // These entries go into the table's focused input map, replacing the default Enter and
            // Tab moves for the table itself.
            detailTable.getInputMap().put(KeyStroke.getKeyStroke("ENTER"),
                    "moveForward");
            detailTable.getInputMap().put(KeyStroke.getKeyStroke("TAB"),
                    "moveForward");
            detailTable.getActionMap().put("moveForward", moveForward);
            // Collects model indexes of the Seq and CustomerName columns; they are passed to the
            // table model and drawn with the gray renderer.
            ArrayList<Integer> fixedCols = new ArrayList<Integer>();

            // The detail columns give the table structure: their order in the database table
            // decides the model indexes hard-coded elsewhere (1 quantity, 2 customer, 3 customer
            // name, 4 and 6 the must-sell flags, 5 salesman, 7 date code, 8 package ID, 9 and 10
            // warehouse row and column).
            for (int i = 1; i <= rsmdDetail.getColumnCount(); i++) {
               int columnWidth = rsmdDetail.getPrecision(i) -
                  rsmdDetail.getScale(i);
               String columnClass = rsmdDetail.getColumnClassName(i);
               String columnName = (rsmdDetail.getColumnName(i)).toString();

//包装 配置的格式信息
               if (rsmdDetail.getColumnName(i).equalsIgnoreCase("PackageID")) {
                  // The package ID column width sets the package format field's length, which
                  // ValidateScreen uses as the maximum package ID length.
                  packageFormat.setColumns(columnWidth);
                  //构造默认包装格式信息
                  StringBuffer pckFormat = new StringBuffer("*");
                  // The default mask is one asterisk per column position: one is placed first and
                  // width minus one are appended, so width 20 gives twenty asterisks, and in a
                  // MaskFormatter each asterisk accepts any character.
                  for (int j = 1; j < columnWidth; j++){
                	  pckFormat.append("*");
                  }
                  defaultPckFormat = pckFormat.toString();
                  packageFormat.setText(defaultPckFormat);
               } 
//Datecode 配置的格式信息
               else if (rsmdDetail.getColumnName(i).equalsIgnoreCase("DateCode")) {
                  // The date code column width sets the date code format field's length, which
                  // ValidateScreen uses as the maximum date code length.
                  datecodeFormat.setColumns(columnWidth);
                  //构造默认格式信息
                  StringBuffer dcFormat = new StringBuffer("*");
                  // Built the same way as the package mask: width 10 gives ten asterisks.
                  for (int j = 1; j < columnWidth; j++){
                	  dcFormat.append("*");
                  }
                  defaultDatecodeFormat = dcFormat.toString();
                  datecodeFormat.setText(defaultDatecodeFormat);
               }

               // For each column not in the exclusion list below, the header text is the bundle
               // entry keyed by the column name and the blank row gets a default by Java class: ""
               // for String, false for Boolean, 0.00 for Double and integer 0 for anything else.
               int columnType = 0;
//以下字段不在明细表格中显示
               if (!columnName.equalsIgnoreCase("CompanyCode") &&
                        !columnName.equalsIgnoreCase("WHJNL") &&
                        !columnName.equalsIgnoreCase("Line") &&
                        !columnName.equalsIgnoreCase("Currency1") &&
                        !columnName.equalsIgnoreCase("Currency2") &&
                        !columnName.equalsIgnoreCase("UnitCost1") &&
                        !columnName.equalsIgnoreCase("UnitCost2") &&
                        !columnName.equalsIgnoreCase("FreeSample") &&
                        !columnName.equalsIgnoreCase("Vendor") &&
                        !columnName.equalsIgnoreCase("VendorCompany") &&
                        !columnName.equalsIgnoreCase("StockWHJnl") &&
                        !columnName.equalsIgnoreCase("StockLine") &&
                        !columnName.equalsIgnoreCase("StockSeq")) {
                  // A detail column without a bundle entry throws MissingResourceException here
                  // and the table is left without a model.
                  header.addElement(displayStrings.getString(columnName));
                  
                  if (columnClass.equals(String.class.getName())) {
                     columnType = 1;
                  } else if (columnClass.equals(Boolean.class.getName())) {
                     columnType = 2;
                  } else if (columnClass.equals(Integer.class.getName())) {
                     columnType = 3;
                  } else if (columnClass.equals(Double.class.getName())) {
                     columnType = 4;
                  }

                  switch (columnType) {
                  case 1:
                     blankLine.addElement("");
                     break;
                  case 2:
                     blankLine.addElement(false);
                     break;
                  case 4:
                     blankLine.addElement(0.00D);
                     break;
                  default:
                     blankLine.addElement(0);
                  }
               }


               // After CustomerCode an extra CustomerName column that has no database column is
               // added; tableChanged fills it when the customer code changes.
               if (columnName.equalsIgnoreCase("CustomerCode")) {
                  header.addElement(displayStrings.getString("CustomerName"));
                  blankLine.addElement("");
                  fixedCols.add(blankLine.size() - 1);
               } else if (columnName.equalsIgnoreCase("Quantity")) {
                  // The quantity column's integer digits (precision minus scale) and decimal
                  // digits go to the quantity editor; precision 12 and scale 3 give 9 and 3.
                  qtyIntegerLength = columnWidth;
                  qtyDecimalLength = rsmdDetail.getScale(i);
               } else if (columnName.equalsIgnoreCase("Seq")) {
                  // The Seq column's own index is added, because its blank value was appended just
                  // before.
                  fixedCols.add(blankLine.size() - 1);
               }
            }
 //初始化详细表格
            tableModel = new WelleriaTableModel(fixedCols);
            tableModel.setDataVector(new Vector(), header);
            detailTable.setModel(tableModel);
            tableModel.addRow((Vector) blankLine.clone());
            // Column 0 holds the row's sequence number, equal to its position plus one, so the
            // first row gets 1.
            detailTable.setValueAt(tableModel.getRowCount(),
               tableModel.getRowCount() - 1, 0);
            // The listener is added after the first row is filled, so that setup does not reach
            // tableChanged.
            detailTable.getModel().addTableModelListener(this);

            //不能多选择
            detailTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
            // The column model is kept for assigning editors; it must be set before the table is
            // hidden below, because that step clears the quantity editor through it.
            colModel = detailTable.getColumnModel();

            // The renderer paints the system control background in 12-point italic and shows null
            // as empty text.
            DefaultTableCellRenderer grayRenderer =
                new DefaultTableCellRenderer() { 
                      public void setValue(Object value) {
                      	this.setBackground(SystemColor.control);
                      	this.setFont(new Font("", Font.ITALIC, 12));
                          setText((value == null) ? "" : value.toString());
                          setForeground(SystemColor.controlText);
                      }
                  };
              for (int i = 0; i < fixedCols.size(); i++) {
            	  colModel.getColumn(fixedCols.get(i)).setCellRenderer(grayRenderer);
            }


            // Column 0 holds only the sequence number, so it is kept narrow; column 6, a must-sell
            // flag, gets a fixed width.
            colModel.getColumn(0).setMaxWidth(40);
            colModel.getColumn(0).setPreferredWidth(30);
            colModel.getColumn(0).setMinWidth(25);
            colModel.getColumn(6).setMaxWidth(80);
            colModel.getColumn(6).setPreferredWidth(80);
            colModel.getColumn(6).setMinWidth(70);

        //先隐藏明细表格
            setEnableOfTable(false);
         } finally {  //关闭数据库连接
            // Closes the connection used for the metadata reads.
            conn.close();
         }
      } catch (SQLException e) {
         // SQL and IO errors are only printed, and construction continues with whatever was set up
         // before the failure.
         e.printStackTrace();
      } catch (IOException e) {
         e.printStackTrace();
      }
   }


//*********************************
//以下为界面元素定义
//*********************************
   private void initComponents() {
      // Creates every component and sets placeholder texts that updateDisplay and setComponents
      // later replace. Text fields are named after database columns so setComponents can size them
      // from the header metadata.
      titleLabel = new JLabel();
      typeLabel = new JLabel();
      typeText = new JTextField();
      typeDescription = new JLabel();
      whLabel = new JLabel();
      whCombo = new JComboBox();
      whDescription = new JLabel();
      reasonLabel = new JLabel();
      reasonCombo = new JComboBox();
      reasonDescription = new JLabel();
      orderLabel = new JLabel();
      lineLabel = new JLabel();
      // An integer format, so getValue returns a Number that the line-number code reads and
      // increments.
      lineText = new JFormattedTextField(NumberFormat.getIntegerInstance(
               ));
      productLabel = new JLabel();
      productText = new JTextField();
      priceLabel = new JLabel();
      priceText = new JTextField();
      currencyCombo = new JComboBox();
      dateLabel = new JLabel();
      // The medium date format in the user's locale makes getValue return a Date, which the
      // exchange-rate and save code cast directly.
      dateText = new JFormattedTextField(DateFormat.getDateInstance(
               DateFormat.MEDIUM, curUser.getLocale()));
      vendorLabel = new JLabel();
      vendorName = new JLabel();
      remarkLabel = new JLabel();
      settingPanel = new JPanel();
      datecodeLabel = new JLabel();
      datecodeFormat = new JTextField();
      packageLabel = new JLabel();
      packageFormat = new JTextField();
      mpqLabel = new JLabel();
      mpqText = new JFormattedTextField();
      receiveButton = new JButton();
      jScrollPane1 = new JScrollPane();
      // The table overrides its header to supply per-column tooltips.
      detailTable = new JTable() {
                //Implement table header tool tips.
                protected JTableHeader createDefaultTableHeader() {
                    return new JTableHeader(columnModel) {
                            public String getToolTipText(MouseEvent e) {
                                String tip = null;
                                java.awt.Point p = e.getPoint();
                                // The view index under the mouse is mapped to the model index, so
                                // tooltips follow a column after the user drags it elsewhere.
                                int index = columnModel.getColumnIndexAtX(p.x);
                                int realIndex = 
                                        columnModel.getColumn(index).getModelIndex();
                                String message = "";
                                // Only model column 4 and columns 6 through 8 get text;
                                // MessageFormat fills any placeholder in the bundle text with an
                                // empty string, and other columns get an empty string.
                                if (realIndex == 4 || realIndex >= 6 && realIndex <= 8)  {
                                	message = MessageFormat.format(columnToolTips[realIndex], "");
                                }
                                return message;
                            }
                        };
                }
            };
      cancelButton = new JButton();
      orderText = new JFormattedTextField();
      remarkText = new JFormattedTextField();
      addButton = new JButton();
      removeButton = new JButton();
      copyButton = new JButton();
      uomLabel = new JLabel();
      uomText = new JTextField();
      orderDescription = new JLabel();
      autoNumberCheckBox = new JCheckBox();
      // The calendar icon is read from a path relative to the working directory.
      dateButton = new JButton(new ImageIcon("config/calenda.gif"));
      vendorText = new JTextField();
      vendorCompanyCombo = new JComboBox();

      titleLabel.setFont(new Font("微软雅黑", Font.BOLD, 16));
      titleLabel.setText("Inventory Receiving Entry入库");
      titleLabel.setFocusable(false);

      typeLabel.setHorizontalAlignment(SwingConstants.TRAILING);
      typeLabel.setText("Type:");

      typeText.setFont(new java.awt.Font("Times New Roman", 0, 12));
      typeText.setText(" ");
      // The name matches the header column Type and sizes this field in setComponents.
      typeText.setName("Type");

      typeDescription.setFont(new Font("微软雅黑", Font.ITALIC, 12));
      typeDescription.setText("typeDescription");

      whLabel.setHorizontalAlignment(SwingConstants.TRAILING);
      whLabel.setText("Warehouse:");

      whCombo.setFont(new java.awt.Font("Times New Roman", 0, 12));
      whCombo.setModel(new DefaultComboBoxModel());
      // Names like this one equal header column names so setComponents can size the matching
      // field.
      whCombo.setName("WarehouseCode");

      whDescription.setFont(new Font("微软雅黑", Font.ITALIC, 12));
      whDescription.setText("Description");

      reasonLabel.setHorizontalAlignment(SwingConstants.TRAILING);
      reasonLabel.setText("Reason:");

      reasonCombo.setFont(new java.awt.Font("Times New Roman", 0, 12));

      reasonDescription.setFont(new Font("微软雅黑", Font.ITALIC, 12));
      reasonDescription.setText("Reason Description");

      orderLabel.setText("Order Number:");

      lineLabel.setHorizontalAlignment(SwingConstants.TRAILING);
      lineLabel.setText("Line#:");

      lineText.setText("123");
      lineText.setName("Line");

      productLabel.setText("Product Code:");

      productText.setText("12345678901234567890");
      productText.setName("ProductNo");
      // Leaving the product field can fill the vendor from the product master.
      productText.addFocusListener(new FocusAdapter() {
            public void focusLost(FocusEvent evt) {
               productTextFocusLost(evt);
            }
         });

      priceLabel.setText("Unit Price:");
      priceLabel.setName("");

      priceText.setText("0");
      priceText.setName("UnitPrice");

      currencyCombo.setModel(new DefaultComboBoxModel());
      currencyCombo.setName("Currency");

      dateLabel.setText("Date:");

      dateText.setText(" ");
      dateText.setName("Date");

      vendorLabel.setText("Vendor#:");

      vendorName.setFont(new Font("微软雅黑", Font.ITALIC, 12));
      vendorName.setText("12334");

      remarkLabel.setText("Remark:");

      settingPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createLineBorder(
               new java.awt.Color(0, 0, 0), 1, true), "Formatter Settings"));

      datecodeLabel.setText("Date Code Format:");

      datecodeFormat.setText("####-U-###");
      datecodeFormat.setName("DateCode");

      packageLabel.setText("Package ID Format:");

      packageFormat.setText("UUUU-UUUU-UUUU-UUUU-UUUU");
      packageFormat.setName("PackageID");

      mpqLabel.setText("MPQ:");

      mpqText.setText(" ");

      // The settings panel holds the date code format and MPQ on its first row and the package ID
      // format on its second.
      GroupLayout settingPanelLayout = new GroupLayout(settingPanel);
      settingPanel.setLayout(settingPanelLayout);
      settingPanelLayout.setHorizontalGroup(
         settingPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(settingPanelLayout.createSequentialGroup()
               .addContainerGap()
               .addGroup(settingPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                  .addComponent(packageLabel, GroupLayout.DEFAULT_SIZE,
                     GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                  .addComponent(datecodeLabel))
               .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
               .addGroup(settingPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                  .addGroup(settingPanelLayout.createSequentialGroup()
                     .addComponent(datecodeFormat, GroupLayout.PREFERRED_SIZE, 80,
                        GroupLayout.PREFERRED_SIZE)
                     .addGap(41, 41, 41)
                     .addComponent(mpqLabel)
                     .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                     .addComponent(mpqText, GroupLayout.PREFERRED_SIZE, 48,
                        GroupLayout.PREFERRED_SIZE))
                  .addComponent(packageFormat, GroupLayout.PREFERRED_SIZE,
                     GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
               .addGap(308, 308, 308))
      );
      settingPanelLayout.setVerticalGroup(
         settingPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(settingPanelLayout.createSequentialGroup()
               .addGroup(settingPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                  .addComponent(datecodeLabel)
                  .addComponent(datecodeFormat, GroupLayout.PREFERRED_SIZE,
                     GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                  .addComponent(mpqLabel)
                  .addComponent(mpqText, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE,
                     GroupLayout.PREFERRED_SIZE))
               .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
               .addGroup(settingPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                  .addComponent(packageLabel)
                  .addComponent(packageFormat, GroupLayout.PREFERRED_SIZE,
                     GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
               .addContainerGap(24, Short.MAX_VALUE))
      );

      // One button drives both stages: with the table hidden it checks the header and opens the
      // table, with the table shown it saves.
      receiveButton.setText("Receive");
      receiveButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
               receiveButtonActionPerformed(evt);
            }
         });

      // With this false, the field losing focus does not run its input verifier when the table is
      // clicked, so a pending order-number check cannot block entry into the table.
      detailTable.setVerifyInputWhenFocusTarget(false);
      detailTable.addFocusListener(new FocusAdapter() {
            public void focusGained(FocusEvent evt) {
               // The first focus on the table moves to an editable cell and installs the cell
               // editors.
               detailTableFocusGained(evt);
            }
         });
      jScrollPane1.setViewportView(detailTable);

      cancelButton.setText("Cancel");
      cancelButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
               cancelButtonActionPerformed(evt);
            }
         });

      orderText.setText("PO#");
      orderText.setName("OrderNumber");
      orderText.addFocusListener(new FocusAdapter() {
            public void focusLost(FocusEvent evt) {
               // Leaving the order field looks up the order and sets the line number and
               // description.
               orderTextFocusLost(evt);
            }
         });
      orderText.addKeyListener(new KeyAdapter() {
            public void keyTyped(KeyEvent evt) {
               // Any key typed in the order field marks the journal number for renewal at the next
               // save.
               orderTextKeyTyped(evt);
            }
         });

      remarkText.setText("注释");

      addButton.setText("Add a new item");
      addButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
               addButtonActionPerformed(evt);
            }
         });

      removeButton.setText("Remove selected");
      removeButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
               removeButtonActionPerformed(evt);
            }
         });

      copyButton.setText("Copy selected");
      copyButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
               copyButtonActionPerformed(evt);
            }
         });

      uomLabel.setHorizontalAlignment(SwingConstants.TRAILING);
      uomLabel.setText("UoM:");

      uomText.setText("    ");
      uomText.setName("UOM");

      orderDescription.setText("New");

      autoNumberCheckBox.setText("Auto Order#");
      // Disabled so the user cannot switch numbering; its state comes from the company setting.
      autoNumberCheckBox.setEnabled(false);
      autoNumberCheckBox.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
               autoNumberCheckBoxActionPerformed(evt);
            }
         });

      dateButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
               dateButtonActionPerformed(evt);
            }
         });

      vendorText.addFocusListener(new FocusAdapter() {
            public void focusLost(FocusEvent evt) {
               vendorTextFocusLost(evt);
            }
         });

      // The main layout stacks the title row, three header rows, the price, date and vendor row,
      // the remark, the settings panel, the table, the copy, add and remove buttons and the
      // receive and cancel buttons.
      GroupLayout layout = new GroupLayout(this);
      this.setLayout(layout);
      layout.setHorizontalGroup(
         layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
               .addContainerGap()
               .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                  .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                     .addGroup(layout.createSequentialGroup()
                        .addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 750,
                           Short.MAX_VALUE)
                        .addContainerGap())
                     .addGroup(layout.createSequentialGroup()
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                           .addGroup(GroupLayout.Alignment.LEADING, 
                                    layout.createSequentialGroup()
                              .addComponent(titleLabel, GroupLayout.PREFERRED_SIZE, 400,
                                 GroupLayout.PREFERRED_SIZE)
                              .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                              .addComponent(typeLabel, GroupLayout.PREFERRED_SIZE, 37,
                                 GroupLayout.PREFERRED_SIZE)
                              .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                              .addComponent(typeText, GroupLayout.PREFERRED_SIZE, 22,
                                 GroupLayout.PREFERRED_SIZE)
                              .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                              .addComponent(typeDescription, GroupLayout.PREFERRED_SIZE, 102,
                                 GroupLayout.PREFERRED_SIZE)
                              .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                              .addComponent(autoNumberCheckBox, GroupLayout.PREFERRED_SIZE,
                                 116, GroupLayout.PREFERRED_SIZE))
                           .addGroup(GroupLayout.Alignment.LEADING, 
                                    layout.createSequentialGroup()
                              .addComponent(priceLabel)
                              .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                              .addComponent(priceText, GroupLayout.PREFERRED_SIZE, 104,
                                 GroupLayout.PREFERRED_SIZE)
                              .addGap(2, 2, 2)
                              .addComponent(currencyCombo, GroupLayout.PREFERRED_SIZE, 58,
                                 GroupLayout.PREFERRED_SIZE)
                              .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                              .addComponent(dateLabel)
                              .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                              .addComponent(dateText, GroupLayout.PREFERRED_SIZE, 90,
                                 GroupLayout.PREFERRED_SIZE)
                              .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                              .addComponent(dateButton, GroupLayout.PREFERRED_SIZE, 28,
                                 GroupLayout.PREFERRED_SIZE)
                              .addGap(1, 1, 1)
                              .addComponent(vendorLabel)
                              .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                              .addComponent(vendorText, GroupLayout.PREFERRED_SIZE, 61,
                                 GroupLayout.PREFERRED_SIZE)
                              .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                              .addComponent(vendorCompanyCombo, GroupLayout.PREFERRED_SIZE, 50,
                                 GroupLayout.PREFERRED_SIZE)
                              .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                              .addComponent(vendorName, GroupLayout.PREFERRED_SIZE, 160,
                                 GroupLayout.PREFERRED_SIZE))
                           .addGroup(GroupLayout.Alignment.LEADING, 
                                    layout.createSequentialGroup()
                              .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                 .addGroup(layout.createSequentialGroup()
                                    .addComponent(productLabel, GroupLayout.PREFERRED_SIZE, 83,
                                       GroupLayout.PREFERRED_SIZE)
                                    .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                    .addComponent(productText, GroupLayout.PREFERRED_SIZE, 142,
                                       GroupLayout.PREFERRED_SIZE))
                                 .addGroup(layout.createSequentialGroup()
                                    .addComponent(orderLabel)
                                    .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                    .addComponent(orderText, GroupLayout.PREFERRED_SIZE, 72,
                                       GroupLayout.PREFERRED_SIZE)
                                    .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                    .addComponent(orderDescription, GroupLayout.PREFERRED_SIZE,
                                       70, GroupLayout.PREFERRED_SIZE)))
                              .addGap(7, 7, 7)
                              .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                 .addGroup(layout.createSequentialGroup()
                                    .addComponent(lineLabel)
                                    .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                    .addComponent(lineText, GroupLayout.PREFERRED_SIZE, 34,
                                       GroupLayout.PREFERRED_SIZE))
                                 .addGroup(layout.createSequentialGroup()
                                    .addComponent(uomLabel)
                                    .addGap(6, 6, 6)
                                    .addComponent(uomText, GroupLayout.PREFERRED_SIZE, 31,
                                       GroupLayout.PREFERRED_SIZE)))
                              .addGap(31, 31, 31)
                              .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING, 
                                       false)
                                 .addComponent(reasonLabel, GroupLayout.DEFAULT_SIZE,
                                    GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                 .addComponent(whLabel, GroupLayout.DEFAULT_SIZE, 81,
                                    Short.MAX_VALUE))
                              .addGap(7, 7, 7)
                              .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING, 
                                       false)
                                 .addComponent(reasonCombo, 0, GroupLayout.DEFAULT_SIZE,
                                    Short.MAX_VALUE)
                                 .addComponent(whCombo, 0, 73, Short.MAX_VALUE))
                              .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                              .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                 .addComponent(reasonDescription, GroupLayout.PREFERRED_SIZE,
                                    208, GroupLayout.PREFERRED_SIZE)
                                 .addComponent(whDescription, GroupLayout.PREFERRED_SIZE, 196,
                                    GroupLayout.PREFERRED_SIZE)))
                           .addGroup(GroupLayout.Alignment.LEADING, 
                                    layout.createSequentialGroup()
                              .addComponent(remarkLabel)
                              .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                              .addComponent(remarkText, GroupLayout.PREFERRED_SIZE, 636,
                                 GroupLayout.PREFERRED_SIZE))
                           .addComponent(settingPanel, GroupLayout.Alignment.LEADING,
                              GroupLayout.PREFERRED_SIZE, 655, 
                                 GroupLayout.PREFERRED_SIZE))
                        .addGap(22, 22, 22)
                        ))
                  .addGroup(GroupLayout.Alignment.TRAILING, 
                           layout.createSequentialGroup()
                     .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(layout.createSequentialGroup()
                           .addComponent(copyButton)
                           .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                           .addComponent(addButton)
                           .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                           .addComponent(removeButton))
                        .addGroup(GroupLayout.Alignment.TRAILING, 
                                 layout.createSequentialGroup()
                           .addComponent(receiveButton, GroupLayout.PREFERRED_SIZE, 81,
                              GroupLayout.PREFERRED_SIZE)
                           .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                           .addComponent(cancelButton)))
                     .addContainerGap())))
      );

      // linkSize gives each group the same width; the vertical calls further down give them the
      // same height.
      layout.linkSize(SwingConstants.HORIZONTAL, new Component[] { cancelButton, receiveButton });
      layout.linkSize(SwingConstants.HORIZONTAL, new Component[] { addButton, removeButton });
      layout.linkSize(SwingConstants.HORIZONTAL, new Component[] { orderLabel, productLabel });

      layout.setVerticalGroup(
         layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
               .addContainerGap()
               .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                  .addComponent(autoNumberCheckBox)
                  .addComponent(typeDescription)
                  .addComponent(typeText, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE,
                     GroupLayout.PREFERRED_SIZE)
                  .addComponent(typeLabel)
                  .addComponent(titleLabel))
               .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
               .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                  .addComponent(whLabel, GroupLayout.PREFERRED_SIZE, 17,
                     GroupLayout.PREFERRED_SIZE)
                  .addComponent(uomLabel)
                  .addComponent(uomText, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE,
                     GroupLayout.PREFERRED_SIZE)
                  .addComponent(whCombo, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE,
                     GroupLayout.PREFERRED_SIZE)
                  .addComponent(productLabel)
                  .addComponent(productText, GroupLayout.PREFERRED_SIZE,
                     GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                  .addComponent(whDescription))
               .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
               .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                  .addComponent(orderLabel)
                  .addComponent(orderText, GroupLayout.PREFERRED_SIZE,
                     GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                  .addComponent(reasonCombo, GroupLayout.PREFERRED_SIZE,
                     GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                  .addComponent(reasonLabel)
                  .addComponent(lineText, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE,
                     GroupLayout.PREFERRED_SIZE)
                  .addComponent(lineLabel)
                  .addComponent(orderDescription)
                  .addComponent(reasonDescription))
               .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
               .addGroup(layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                  .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                     .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                        .addComponent(priceLabel)
                        .addComponent(dateLabel)
                        .addComponent(currencyCombo, GroupLayout.PREFERRED_SIZE,
                           GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addComponent(priceText, GroupLayout.PREFERRED_SIZE,
                           GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addComponent(vendorLabel, GroupLayout.PREFERRED_SIZE, 25,
                           GroupLayout.PREFERRED_SIZE)
                        .addComponent(vendorText, GroupLayout.PREFERRED_SIZE,
                           GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addComponent(dateText, GroupLayout.PREFERRED_SIZE,
                           GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                     .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                        .addComponent(vendorCompanyCombo, GroupLayout.PREFERRED_SIZE,
                           GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addComponent(vendorName, GroupLayout.PREFERRED_SIZE, 25,
                           GroupLayout.PREFERRED_SIZE)))
                  .addComponent(dateButton, GroupLayout.PREFERRED_SIZE, 22,
                     GroupLayout.PREFERRED_SIZE))
               .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
               .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                  .addComponent(remarkLabel)
                  .addComponent(remarkText, GroupLayout.PREFERRED_SIZE,
                     GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
               .addGap(18, 18, 18)
               .addComponent(settingPanel, GroupLayout.DEFAULT_SIZE,
                  GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
               .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
               .addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 152, 
                  Short.MAX_VALUE)
               .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
               .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                  .addComponent(copyButton)
                  .addComponent(addButton)
                  .addComponent(removeButton))
               .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
               .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                  .addComponent(receiveButton)
                  .addComponent(cancelButton))
               .addGap(20, 20, 20))
      );

      layout.linkSize(SwingConstants.VERTICAL, new Component[] { cancelButton, receiveButton });
      layout.linkSize(SwingConstants.VERTICAL, new Component[] { addButton, copyButton, removeButton });
   }

   /**
    * Fills the vendor and vendor company from the product master after the product is entered.
    */
   private void productTextFocusLost(FocusEvent evt) {
     

   // 如果编辑了Vendor，就不要覆盖了。  现在是通过是否可修改属性来判断
      if (vendorText.isEnabled() && vendorText.getText().equals("")) {
         // The product code is trimmed and uppercased and written back before it is used as a
         // lookup value.
         String product = productText.getText().trim()
                               .toUpperCase();
         productText.setText(product);

         ArrayList<String> fieldsInProduct = new ArrayList<String>();
         ArrayList<Object> valuesInProduct = new ArrayList<Object>();
         // Only an active product (Status A) with that number supplies a vendor.
         fieldsInProduct.add("ProductNo");
         fieldsInProduct.add("Status");
         valuesInProduct.add(product);
         valuesInProduct.add("A");
         // A product without a primary vendor yields null, and setText with null leaves the field
         // empty.
         vendorText.setText(Check.getStrFieldFromDB("Product",
               fieldsInProduct, valuesInProduct, "PrimaryVendor"));

         String vendorCompany = Check.getStrFieldFromDB("Product",
               fieldsInProduct, valuesInProduct, "VendorCompany");

         // The vendor company is switched only when the product has one; changing the selection
         // also fires the vendor company listener.
         if (vendorCompany != null)
            vendorCompanyCombo.setSelectedItem(vendorCompany);

         if (vendorCompany != null)
            setVendorName();
      }
   }             

   private void vendorTextFocusLost(FocusEvent evt) {
      // A blank vendor is skipped and the name label keeps its previous text.
      JTextField tf = (JTextField) evt.getSource();

      if (!tf.getText().equals("")) {
         String cCode = tf.getText().toUpperCase();
         tf.setText(cCode);
         setVendorName();
      }
   }             

  
   /**
    * The table's visibility tells the two stages apart: hidden means check the header and open the
    * table, visible means validate the rows and save.
    */
   private void receiveButtonActionPerformed(ActionEvent evt) {  
	   
	   //检查是否需要增加汇率信息，如果必要就增加
       if(this.okForShowExchangeRate==false){
    	   // Until a rate is confirmed, each press first checks the rate; a declined or
    	   // unavailable rate stops the press.
    	   if(!this.checkExchangeRateInput())
    		   return;
       }
      
       /**
        * 1st 收货必须指定Product，Warehouse和PO#（PO#在自动编排时不用填写）
        */
       if (!this.jScrollPane1.isVisible()) {
         // validateProduct also loads UOM, MPQ, the vendor and the vendor's date code and package
         // formats.
         if (!validateProduct()) {
            productText.requestFocus();
         } else if (this.whCombo.getItemCount() == 0) {
//检查Warehouse是否存在，不存在就让用户选择创建
            String optionName = "WarehouseMaster";
            // With no active warehouse, the user is offered the warehouse maintenance screen.
            String message = MessageFormat.format(
                  displayStrings.getString("error07"),
                  whLabel.getText().trim())
                   + displayStrings.getString("error09");
            int result1 = JOptionPane.showConfirmDialog(null, message, null,
                     JOptionPane.YES_NO_OPTION);

            if (result1 == JOptionPane.YES_OPTION) { //就显示仓库创建窗口

               // The maintenance screen opens only for users allowed the WarehouseMaster option;
               // others get an access message.
               if (Security.checkIfUserCanAccessOption(curUser, optionName)) {
                  Warehouse productCreate = new Warehouse(false, curUser);
                  Check.showCreateOption(productCreate, optionName,
                     errorMessages.getString("Warehouse") + " " +
                     errorMessages.getString("Creation"));

                  // After creation the active warehouses are read again and added to the
                  // still-empty combo.
                  ArrayList<String> fields = new ArrayList<String>();
                  ArrayList<Object> values = new ArrayList<Object>();
                  Vector<String> WHValues = new Vector<String>();
                  fields.add("Active");
                  values.add(true);
                  WHValues = Check.getComboValues
                                  ("Warehouse", "WarehouseCode", "", fields,
                                    values, false);

                  for (int i = 0; i < WHValues.size(); i++) {
                     whCombo.addItem(WHValues.elementAt(i));
                  }
               } else {
                  message = MessageFormat.format(errorMessages.getString(
                           "4-10155"), whLabel.getText().trim());
                  JOptionPane.showMessageDialog(this, message);
               }
            }

            // The warehouse combo gets focus, so the next press checks again.
            whCombo.requestFocus();
         } else if (orderText.isEnabled() &&
                        (orderText.getText().equals("") && mustInputOrder)) {
            // The order number is demanded only in manual mode, when the order field is enabled.
            orderText.requestFocus();
         } else if (!ValidateChecking.account(((String) vendorCompanyCombo
                        .getSelectedItem()), vendorText.getText().trim()
                        .toUpperCase(), false, true, false)) {
            // The vendor must pass the account check for the chosen vendor company, using the
            // uppercased trimmed vendor code.
            vendorText.requestFocus();
            vendorText.selectAll();
         } else {
            // A null selection is replaced by an empty string so the location lookup still runs.
            String whCode = (String) whCombo.getSelectedItem();

            if (whCode == null) {
               whCode = "";
            }

            ArrayList<String> fields = new ArrayList<String>();
            ArrayList<Object> values = new ArrayList<Object>();
            fields.add("WarehouseCode");
            values.add(whCode);

            // When locations are required but the warehouse has no chamber records, creation is
            // offered and the press always ends, so the user presses again.
            if (mustInputWHLocation &&
                    !Check.isRecordExistFromDB("WarehouseChamber", fields,
                        values)) {
               String message = MessageFormat.format(
                     displayStrings.getString("error08"), whCode)
                      + displayStrings.getString("error09");
               int result1 = JOptionPane.showConfirmDialog(null, message, null,
                        JOptionPane.YES_NO_OPTION);

               if (result1 == JOptionPane.YES_OPTION) {
                  String optionName = "WarehousePartition";

                  if (Security.checkIfUserCanAccessOption(curUser, optionName)) {
                     WHChamber partition = new WHChamber(false, curUser);
                     Check.showCreateOption(partition, optionName,
                        errorMessages.getString("WarehouseLocation") + " " +
                        errorMessages.getString("Creation"));
                  } else {
                     message = MessageFormat.format(errorMessages.getString(
                              "4-10155"),
                           errorMessages.getString("WarehouseLocation"));
                     JOptionPane.showMessageDialog(this, message);
                  }
               }

               return;
            } else if (mustInputSales) {
               // The single condition is turned into Type = SC to test whether any staff record of
               // that type exists.
               fields.set(0, "Type");
               values.set(0, "SC");

               if (!Check.isRecordExistFromDB("staff", fields, values)) {
                  String message = MessageFormat.format(displayStrings.getString(
                           "error07"), displayStrings.getString("SalesCode")) +
                      displayStrings.getString("error09");
                  int result1 = JOptionPane.showConfirmDialog(null, message,
                           null, JOptionPane.YES_NO_OPTION);

                  if (result1 == JOptionPane.YES_OPTION) {
                     String optionName = "StaffList";

                     if (Security.checkIfUserCanAccessOption(curUser, optionName)) {
                        StaffList staff = new StaffList(false, curUser, "");
                        Check.showCreateOption(staff, optionName,
                           errorMessages.getString("Staff") + " " +
                           errorMessages.getString("Creation"));
                     } else {
                        message = MessageFormat.format(errorMessages.getString(
                                 "4-10155"), errorMessages.getString("Staff"));
                        JOptionPane.showMessageDialog(this, message);
                     }

                     // Both after the creation offer and after a refusal the press ends without
                     // opening the table.
                     return;
                  }

                  return;
               }
            }

            // The table is opened for every header that reached this point.
            boolean goNext = true;

            if (goNext) {
               // firstToTable lets the table's focus handler move to the first editable cell and
               // install editors on entry.
               firstToTable = true;
               setEnableOfTable(true);

               String product = productText.getText()
                                     .trim().toUpperCase();
               // Warehouse, vendor, date and currency are locked so every saved row shares the
               // same header values.
               setEnableOfHeaderFields(false);
            }
         }
      } 
  
      /**
       * 2nd 保存接收信息
       */
      else {
         // A cell still being edited is committed first; if its editor rejects the value, a
         // message names the column and row and the save is skipped.
         boolean goSave = true;

         if (detailTable.isEditing()) {
            int editingCol = detailTable.getEditingColumn();
            int editingRow = detailTable.getEditingRow();

            if (!detailTable.getCellEditor().stopCellEditing()) {
               // user has input out of scope value
               JOptionPane.showMessageDialog(this,
                  MessageFormat.format(errorMessages.getString("2-10002"),
                     detailTable.getColumnModel().getColumn(editingCol)
                        .getHeaderValue(),
                     detailTable.getValueAt(editingRow, 0),
                     detailTable.getColumnModel().getColumn(0)
                        .getHeaderValue()));
               detailTable.getCellEditor().cancelCellEditing();
               goSave = false;
            }
         }

         // The same prompt text serves the yes/no question and the three-way save dialog.
         String message = displayStrings.getString("saveMessage");

         if (goSave && ValidateScreen()) {
            if (orderText.getText().trim().equals("") &&
                    !autoNumberCheckBox.isSelected()) {
               int result = JOptionPane.showConfirmDialog(this, message,
                        errorMessages.getString("Select"),
                        JOptionPane.YES_NO_OPTION);

               if (result == JOptionPane.YES_OPTION) {
                  saveChanges(0);
                  setEnableOfHeaderFields(true);
                  productText.requestFocus();
               }
            } else {
               // The dialog offers save and close, save and continue, or cancel, with continue as
               // the default button.
               Object[] options = {
                     displayStrings.getString("saveClose"),
                     displayStrings.getString("saveContinue"),
                     displayStrings.getString("cancel")
                  };

                  //保存的几个选择操作
                  int result = JOptionPane.showOptionDialog(SwingUtilities.getWindowAncestor(
                     (JButton) evt.getSource()),
                     message, "Save Options", JOptionPane.YES_NO_CANCEL_OPTION,
                     JOptionPane.INFORMATION_MESSAGE, null, options, options[1]);

               // Closing the dialog or choosing cancel returns index 2 or CLOSED_OPTION, which
               // match no case, so nothing is saved.
               switch (result) {
               case 0: // saveClose

            	   // Option 0 closes the order after saving; option 1 keeps it open with the next
            	   // line number.
            	   this.saveChanges(0);
                  productText.requestFocus();

                  break;
               case 1: // saveContinue

            	   this.saveChanges(1);
                  productText.requestFocus();

                  break;
               }
            }
         }
      }
   }
   
   /**
    * 检查当前币种到本位币的汇率是否已配置，没有就提示用户创建
    */
   private boolean checkExchangeRateInput(){
	   //检查当前币种与本位币是否是一样的
	   String currency = (String)this.currencyCombo.getSelectedItem();
	   // Returns true at once when the receipt currency is the company currency; otherwise it
	   // loops until a rate is found or the user gives up.
	   boolean result = false;
	   if(currency.equals(this.companyCurrency)){
		   return true;
	   }else{
		   //检查登记表是否配置了[当前币]->[本位币]的汇率，如果没有就提醒用户填写
	       do{
    	   // Converting one unit of the receipt currency into the company currency at the receipt
    	   // date tests whether a rate exists; a positive result means it does.
    	   double amt = 1d;
    	   double cAmt = Converter.getAmtByExchangeRate(
    			   currency, companyCurrency, amt, "D",
    			   (java.util.Date)this.dateText.getValue());    	   
    	   if(cAmt>0){
    		   // The format uses grouping, a leading space for positive values and six decimals,
    		   // then spaces are stripped; a rate of 7.1234 shows as 7.123400.
    		   String amtString = String.format("%, 17.6f", cAmt).replaceAll(" ", "");
        	   String message =  MessageFormat.format(errorMessages.getString("ExcRateRelation"),
        			   currency,amtString,companyCurrency);
        	   JOptionPane.showMessageDialog(this, message);
//记下已经设置了汇率信息，则不能再提醒
        	   this.okForShowExchangeRate = true;
        	   result = true;
    	   }else{
    		    // With no rate, the user is offered the exchange-rate table; after creating one
    		    // the loop converts again, while refusing or lacking access returns false.
    		    String message = MessageFormat.format(
                        displayStrings.getString("error07"),
                        this.errorMessages.getString("ExchangeRateTable") 
                           + "(" + this.companyCurrency +"/"+ currency + ")") + 
                        displayStrings.getString("error09");

                     int result1 = JOptionPane.showConfirmDialog(null, message, null,
                              JOptionPane.YES_NO_OPTION);

                     if (result1 == JOptionPane.YES_OPTION) {
                        String optionName = "ExchangeRateTable";

                        if (Security.checkIfUserCanAccessOption(curUser, optionName)) {
                           ExchangeRate exchangeRate = new ExchangeRate(curUser);
                           Check.showCreateOption(exchangeRate, optionName,
                              errorMessages.getString("ExchangeRateTable") + " " +
                              errorMessages.getString("Creation"));
                        } else {
                           message = MessageFormat.format(errorMessages.getString(
                                    "4-10155"),
                                 errorMessages.getString("ExchangeRateTable"));
                           JOptionPane.showMessageDialog(this, message);
                           return false;
                        }
                     }else{
                  	   return false;
                     }
    	   }
	       }while(!result);
       }
	   return result;
   }
   
   /**
    * 收货入库时输入的产品号，就需要检查产品表是否有相关信息
    * 如果没有就提示用户增加
    * @return 产品是否存在
    */
   private boolean validateProduct(){
	   // Checks the product against the active product master, loads its details and, when the
	   // vendor field is empty, the vendor and its formats; it returns false for a blank or
	   // unknown product.
	   boolean result = false;
	   ArrayList<String> fieldsInProduct = new ArrayList<String>();
       ArrayList<Object> valuesInProduct = new ArrayList<Object>();
       String product = productText.getText().trim().toUpperCase();
       // A blank product keeps focus in the field and returns false without querying.
       if (product.equals("")) { //走掉，不要跳转焦点
          productText.requestFocus();
          productText.selectAll();
          return false;
       }
       //处理大小写后的产品
       productText.setText(product);
       fieldsInProduct.add("ProductNo");
       fieldsInProduct.add("Status");
       valuesInProduct.add(product);
       valuesInProduct.add("A");

       // The product must exist with Status A.
       boolean find = Check.isRecordExistFromDB("Product", fieldsInProduct,
                 valuesInProduct);

       // An unknown product offers the product maintenance screen seeded with the typed code; the
       // result stays false even after creation, so the user must confirm the product again.
       if (!find) {
          productText.requestFocus();
          productText.selectAll();

          String message = MessageFormat.format(errorMessages.getString(
                   "3-10008"), productLabel.getText().trim(),
                productText.getText());
          int result1 = JOptionPane.showConfirmDialog(null, message, null,
                   JOptionPane.YES_NO_OPTION);

          if (result1 == JOptionPane.YES_OPTION) {
        	 //产品主文件的配置
             String optionName = "ProductMaster";

             if (Security.checkIfUserCanAccessOption(curUser, optionName)) {
//创建产品主文件
                Product productCreate = new Product(false,
                      productText.getText(), curUser);

                Check.showCreateOption(productCreate, optionName,
                   errorMessages.getString("Product") + " " +
                   errorMessages.getString("Creation"));
             } else {
                message = MessageFormat.format(errorMessages.getString(
                         "4-10155"), productLabel.getText().trim());
                JOptionPane.showMessageDialog(this, message);
             }

          }

          return false;
       }else{
    	   result = true;
       }
       
       // UOM and MPQ come from the same active product row; MPQ later configures the quantity
       // editor.
       uomText.setText(Check.getStrFieldFromDB("Product",
             fieldsInProduct, valuesInProduct, "UOM"));
       mpqText.setValue((Number) Check.getIntFieldFromDB("Product",
             fieldsInProduct, valuesInProduct, "MPQ"));
       
       // When the vendor field already has text this whole block is skipped, so the date code and
       // package editors keep whatever was installed before.
       if (vendorText.isEnabled() && vendorText.getText().trim().equals("")) {
           //根据输入的产品，把产品主文件中的供应商带出
           vendorText.setText(Check.getStrFieldFromDB("Product",
                 fieldsInProduct, valuesInProduct, "PrimaryVendor"));

           String vendorCompany = Check.getStrFieldFromDB("Product",
                 fieldsInProduct, valuesInProduct, "VendorCompany");

           if (vendorCompany != null)
              vendorCompanyCombo.setSelectedItem(vendorCompany);
           

           //读取客户表中指定客户的信息
           fieldsInProduct.set(0, "CompanyCode");
           // The lists are reused to find the vendor account: company, account ID and IfCustomer
           // false.
           fieldsInProduct.set(1, "AccountID");
           valuesInProduct.set(0, (String) vendorCompanyCombo.getSelectedItem());
           valuesInProduct.set(1, vendorText.getText());
           fieldsInProduct.add("IfCustomer");
           valuesInProduct.add(new Boolean(false));

           vendorName.setText(Check.getStrFieldFromDB("Account",
                 fieldsInProduct, valuesInProduct, "Name"));

           // A vendor-specific date code mask replaces the all-asterisk default when the account
           // has one.
           String dcFormat = Check.getStrFieldFromDB("Account",
                 fieldsInProduct, valuesInProduct, "DatecodeFormat");

           if (dcFormat != null && !dcFormat.equals("")){
        	   datecodeFormat.setText(dcFormat);
           }else{
        	   datecodeFormat.setText(defaultDatecodeFormat);
           }
           
           if (!datecodeFormat.getText().equals("") && 
        		   datecodeFormat != null) {
              MaskFormatter datecodeFormatter = null;

              try {
                 // An invalid mask makes MaskFormatter throw ParseException, which is only
                 // printed.
                 datecodeFormatter = new MaskFormatter(datecodeFormat.getText());
              } catch (ParseException e1) {
                 e1.printStackTrace();
              }

              // The date code column, model index 7, gets an editor built from the mask.
              colModel.getColumn(7).setCellEditor(new
                       TableFormatStringEditor(datecodeFormatter, '#'));
           }

           // The package ID mask is chosen the same way from the vendor's PackageIDFormat.
           String pckFormat = Check.getStrFieldFromDB("Account",
                 fieldsInProduct, valuesInProduct, "PackageIDFormat");

           if (pckFormat != null && !pckFormat.equals("")) {
        	   //填上默认包装格式信息
        	   packageFormat.setText(pckFormat);
           } else {
        	   //使用系统默认的包装格式
        	   packageFormat.setText(this.defaultPckFormat);
           }
           
           if (!packageFormat.getText().equals("") && packageFormat != null) {
              MaskFormatter packageFormatter = null;

              try {
                 packageFormatter = new MaskFormatter(packageFormat.getText());
              } catch (ParseException e1) {
                 e1.printStackTrace();
              }

              // The package ID column, model index 8, gets an editor built from the package mask.
              colModel.getColumn(8).setCellEditor(new
                       TableFormatStringEditor(packageFormatter, 'A'));
           }       
       }
              
       return result;
   }


   private void orderTextKeyTyped(java.awt.event.KeyEvent evt) {
      // Any edit to the order number means the next save takes a new journal number.
      reGetWhjnl = true;
   }


   /**
    * Looks up the name of an active non-customer account for the chosen vendor company and vendor
    * code; true means found.
    */
   private boolean setVendorName() {
      boolean result = false;
      ArrayList<String> fields = new ArrayList<String>();
      ArrayList<Object> values = new ArrayList<Object>();
      fields.add("CompanyCode");
      fields.add("AccountID");
      fields.add("IfCustomer");
      fields.add("Status");
      values.add((String) vendorCompanyCombo.getSelectedItem());
      values.add(vendorText.getText());
      values.add(new Boolean(false));
      values.add("A");

      String cName = Check.getStrFieldFromDB("Account", fields, values,
            "Name");

      // When no account matches, a non-blank vendor code is shown in a not-found message in the
      // name label and false is returned; a blank code leaves the label unchanged.
      if (cName == null) { // No Customer.

         if (!vendorText.getText().trim().equals("")) {
            vendorName.setText(MessageFormat.format(
                  errorMessages.getString("4-10116"), "",
                  vendorText.getText() + "-" +
                  (String) vendorCompanyCombo.getSelectedItem()));
         }

         return result;
      }

      vendorName.setText(cName);

      return true;
   }             
   
   private void dateButtonActionPerformed(ActionEvent evt) {
      // The chooser opens at the current receipt date.
      DateChooser dateChooser = new DateChooser((java.util.Date) dateText
               .getValue(), curUser);
      JButton thisButton = (JButton) evt.getSource();

      if (dateChooser.showDialog(this, thisButton, "Date Chooser")) {
         // Only a confirmed, non-null choice replaces the date.
         if (dateChooser.getSelectedDate() != null) {
            dateText.setValue(dateChooser.getSelectedDate());
         }
      }
   }             

   //自动编排操作CheckBox
   private void autoNumberCheckBoxActionPerformed(ActionEvent evt) {
      // Switching to manual numbering forces a new journal number at the next save.
      if (!autoNumberCheckBox.isSelected()) {
         reGetWhjnl = true;
      }

      takeEffectOfIfAutoNumbering();
   }             

   //指定自动编排操作采取的措施
   private void takeEffectOfIfAutoNumbering() {
      // In auto mode the caption shows the Auto text, a colon and the configured prefix; otherwise
      // the Manual text.
      autoNumberCheckBox.setText(autoNumberCheckBox.isSelected() ?
                  displayStrings.getString("Auto") + ":" + autoOrderNumberPrefix
                                                                      : displayStrings
                  .getString("Manual"));

      // The order field is editable only in manual mode, which the header check uses to decide
      // whether an order number is required.
      orderText.setEnabled(!autoNumberCheckBox.isSelected());

      if (autoNumberCheckBox.isSelected()) {   //自动编排

         orderDescription.setText(displayStrings.getString("Auto"));
         orderText.setText("");
         //自动编排时，就设置行号为0
         lineText.setValue(0);
      } else {
    	  //指定行号
         if (orderText.getText().equals("")) {
            // A blank manual order shows the blank-order text; a filled one gets the next line
            // number of that order.
            orderDescription.setText(displayStrings.getString("BlankOrder"));
         } else {
        	//手工输入时，检查该订单号是否已经存在，而且自动行号增1
            setTopLineNumber();
         }
      }
   }

   /**
    * 在当前表和历史表中检查是否存在指定的订单号
    * @param evt
    */
   private void orderTextFocusLost(FocusEvent evt) {
   //注意在创建时的初始化已经设置 orderText为不可编辑（计算机自动编排）（参考上看takeEffectOfIfAutoNumbering（））
      if (orderText.getText().equals("")) {
         // A blank order number resets the line to 0, which the cancel handler reads to unlock the
         // header fields.
         lineText.setValue((Number) 0);
         orderDescription.setText(displayStrings.getString("BlankOrder"));
      } else {
    	  //设置该订单的可用编号
       ArrayList<String> fields = new ArrayList<String>();
       ArrayList<Object> values = new ArrayList<Object>();
       // Orders are identified by company, type and order number; the order text is used
       // untrimmed.
       fields.add("CompanyCode");
       fields.add("Type");
       fields.add("OrderNumber");
       values.add(curUser.getCompanyCode());
       values.add(typeText.getText().trim());
       values.add(orderText.getText());

       // The current header table is searched first; a match means the order is open and gets its
       // next line.
       boolean find = Check.isRecordExistFromDB(orderDBCurName, 
                       fields, values);

       if (!find) { //如果当前表中不存在该订单号，就在历史表中进行检查
          find = false;

          // The history tables are searched in turn, stopping at the first match.
          for (int i = 0; i < orderDBHisNames.length; i++) {
             find = Check.isRecordExistFromDB(orderDBHisNames[i], fields, 
                          values);

             if (find) { //存在则提示该订单已经关闭
                break;
             }
          }

          // An order found only in history is reported as closed and the line number is left as it
          // was.
          if (find) { //已经在历史表中存在，就提醒用户该订单已经关闭
             orderDescription.setText(MessageFormat.format(errorMessages.getString(
                        "4-10122a"), ""));

             return;
          } else { //该订单不存在，是一张新的定单，行号从1 开始
             lineText.setValue(new Integer(1));
             orderDescription.setText(displayStrings.getString("NewOrder"));
          }
       } else {
    	   //手工输入时，检查该订单号是否已经存在，而且自动行号增1
          setTopLineNumber();
       }
      }
   }

   /**
    * 设置该订单的下一个行号
    */
   private void setTopLineNumber(){
	 ArrayList<String> fields = new ArrayList<String>();
     ArrayList<Object> values = new ArrayList<Object>();
     fields.add("CompanyCode");
     fields.add("Type");
     fields.add("OrderNumber");
     values.add(curUser.getCompanyCode());
     values.add(typeText.getText().trim());
     values.add(orderText.getText());

     int newLineNo = Check.getTopNumberOfaField(orderDBCurName,
              fields, values, "Line", true);//取当前最大的行号
     //设置新的行号
     lineText.setValue(++newLineNo);
     orderDescription.setText(displayStrings.getString("ExistingOrder"));
   }
   
   /**
    * 表格获得焦点时，首次进入则定位到可编辑的单元格并设置编辑器
    * @param evt
    */             
   private void detailTableFocusGained(FocusEvent evt) {
      int row = detailTable.getSelectedRow();
      int col = detailTable.getSelectedColumn();

      // On first entry with no column selected, the cursor moves to the first editable cell.
      if (firstToTable && detailTable.getSelectedColumn() == -1) {
         getNextCell();
      }

      // First entry locks the product field, clears the flag and reinstalls all cell editors,
      // which picks up the product's MPQ.
      if (firstToTable) {
         productText.setEditable(false);
         firstToTable = false;
         setCellEditors();
      }
   }


   /**
    * Set the focus to the next cell in the table
    */
   private void getNextCell() {
      // An open edit is stopped first; if the editor rejects its value the cursor does not move.
      boolean ifNext = true;

      if (detailTable.isEditing()) {
         ifNext = detailTable.getCellEditor().stopCellEditing();
      }

      if (ifNext) {
    	   //获取表格的结构信息
    	 int rowCount = detailTable.getRowCount();
         int colCount = detailTable.getColumnCount();
         int selRow = detailTable.getSelectedRow();

         // With no row selected, scanning starts in row 0.
         if (selRow == -1) {
            selRow++;
         }

         // With no column selected, selCol is -1, so the first column tried is 0.
         int selCol = detailTable.getSelectedColumn();
         int nextcol = 0;
         
         // The loop steps right until the model says the cell is editable. At the last column it
         // wraps to the next row, adding a blank row after the last. For example, from row 0,
         // column 10 of 11 in a one-row table, a row is added and the scan tries row 1 column 0,
         // then column 1.
         do {
        	 
        	 /**
             * 进入最后一格以后的行转换
             */
//如果已到最后一列
           if ((selCol + nextcol) == (colCount - 1)) {
              if (selRow == (rowCount - 1)) {
//如果是最后一行，则增加一行
                 selCol = -1;                  
                 nextcol = 0;
                 // The new row gets a copy of the blank template and its sequence number, the new
                 // row count.
                 tableModel.addRow((Vector) blankLine.clone());
                 detailTable.setValueAt(tableModel.getRowCount(),
                    tableModel.getRowCount() - 1, 0);
                 selRow++;
              } else {
//如果不是最后一行，则转换行光标
                 selCol = -1;
                 nextcol = 0;
                 selRow++;                 
              }
           } 
            nextcol++;

         } while (!detailTable.getModel().isCellEditable 
                 (selRow, selCol + nextcol));
         // The found cell is selected, scrolling it into view.
         detailTable.changeSelection(selRow, selCol + nextcol, false, false);

         // The column 10 choices depend on the row's column 9 value, so its editor is rebuilt
         // before editing starts.
         if (detailTable.getSelectedColumn() == 10) {
            setEditorForWHColumn();
         }

         
         // Editing starts at once so typing goes straight into the cell editor.
         detailTable.editCellAt(detailTable.getSelectedRow(), 
           detailTable.getSelectedColumn());
      }
   }
   
   /**
    * Set the editor for the Warehouse column
    */
   private void setEditorForWHColumn() {
      // Builds the column 10 combo for the selected row from that row's column 9 value and the
      // chosen warehouse.
      int row = detailTable.getSelectedRow();
      String whRowValue = "";

      if (detailTable.getValueAt(row, 9) != null) {
         whRowValue = detailTable.getValueAt(row, 9).toString();
      }

      // The flag passed below is the inverse of mustInputWHLocation, the same value used for the
      // column 9 list.
      boolean whRowIsBlank = true;

      if (mustInputWHLocation) {
         whRowIsBlank = false;
      }

      Vector<String> vectorWHColumn = new Vector<String>();

      // With no row chosen, the only choice is blank.
      if (whRowValue.equals("")) {
         vectorWHColumn.addElement("");
      } else {
         // Otherwise the columns recorded for the chosen warehouse and row are offered.
         ArrayList<String> fields = new ArrayList<String>();
         ArrayList<Object> values = new ArrayList<Object>();
         fields.add("WarehouseCode");
         fields.add("Row");
         values.add((String) whCombo.getSelectedItem());
         values.add(whRowValue);

         vectorWHColumn = Check.getComboValues("WarehouseChamber",
               "ColForRow", "", fields, values, whRowIsBlank);
      }

      JComboBox comboWHColumn = new JComboBox(vectorWHColumn);

      AbstractAction moveForward = new AbstractAction() {
            public void actionPerformed(ActionEvent arg0) {
               getNextCell();
            }
         };
      // Tab inside the combo runs getNextCell, so it moves through the table like Tab in other
      // cells.
      comboWHColumn.getInputMap()
                   .put(KeyStroke.getKeyStroke("TAB"), "moveForward");
      comboWHColumn.getActionMap().put("moveForward", moveForward);
      comboWHColumn.addKeyListener(new java.awt.event.KeyListener() {
            public void keyPressed(KeyEvent arg0) {
               JComboBox box = (JComboBox) arg0.getSource();
               box.showPopup();
            }

            public void keyReleased(KeyEvent arg0) {
            }

            public void keyTyped(KeyEvent arg0) {
            }
         });

      DefaultCellEditor editor = new DefaultCellEditor(comboWHColumn);

      // The single column 10 editor is replaced each time, so it always reflects the row being
      // edited.
      colModel.getColumn(10).setCellEditor(editor);
   }


   private void removeButtonActionPerformed(ActionEvent evt) {
      // An open edit is cancelled so its editor cannot write into the row after it is removed.
      if (detailTable.isEditing()) {
         detailTable.getCellEditor().cancelCellEditing();
      }

      int row = detailTable.getSelectedRow();

      // Nothing happens without a selected row; the confirmation names the row by its sequence
      // number.
      if (row >= 0) {
         String message = MessageFormat.format(errorMessages.getString(
                  "3-10002"), detailTable.getColumnName(0),
               detailTable.getValueAt(row, 0));
         int result = JOptionPane.showConfirmDialog(this, message,
                  errorMessages.getString("Select"),
                  JOptionPane.YES_NO_OPTION);

         if (result == JOptionPane.YES_OPTION) {
            tableModel.removeRow(row);

            // Sequence numbers are rewritten from the removed position: removing the second of
            // four rows leaves 1, 3, 4, which become 1, 2, 3.
            for (int i = row; i < detailTable.getRowCount(); i++) {
               detailTable.setValueAt(i + 1, i, 0);
            }

            // The row now at the same position is selected, or the previous one when the last row
            // was removed.
            if (tableModel.getRowCount() > 0) {
               if (tableModel.getRowCount() >= (row + 1)) {
                  detailTable.setRowSelectionInterval(row, row);
               } else {
                  row--;
                  detailTable.setRowSelectionInterval(row, row);
               }

               detailTable.requestFocus();
            }

            return;
         }
      }
   }


   private void copyButtonActionPerformed(ActionEvent evt) {
      // Copies the selected row into a new row at the end; nothing happens without a selection or
      // while an edit is rejected.
      int row = detailTable.getSelectedRow();

      if (row >= 0) {
         boolean copy = true;

         if (detailTable.isEditing() &&
                 !detailTable.getCellEditor().stopCellEditing()) {
            copy = false;
         }

         if (copy) {
            // The location cells go into the new row's vector directly instead of through
            // setValueAt, so tableChanged is not fired for column 9, which would clear column 10
            // of the still-selected source row.
            Vector<Object> blankLineCopy = (Vector) blankLine.clone();
            blankLineCopy.set(9, detailTable.getValueAt(row, 9));
            blankLineCopy.set(10, detailTable.getValueAt(row, 10));
            tableModel.addRow(blankLineCopy);
            int newRow = detailTable.getRowCount();
            detailTable.setValueAt(tableModel.getRowCount(),
               tableModel.getRowCount() - 1, 0);

            // Columns 1 through the third-last are copied; with eleven columns that is 1 to 8, so
            // the location cells copied above are not written again.
            for (int i = 1; i < (detailTable.getColumnCount() - 2); i++) {
               detailTable.setValueAt(detailTable.getValueAt(row, i),
                  newRow - 1, i);
            }

            // The cursor moves to the quantity cell of the new row.
            detailTable.changeSelection(detailTable.getRowCount() - 1, 1,
               false, false);
            detailTable.requestFocus();
         }
      }
   }


   private void addButtonActionPerformed(ActionEvent evt) {
      // An open edit must be accepted first; otherwise no row is added.
      boolean add = true;

      if (detailTable.isEditing() &&
              !detailTable.getCellEditor().stopCellEditing()) {
         add = false;
      }

      if (add) {
    	 //添加一行空白信息
         tableModel.addRow((Vector) blankLine.clone());
         // The new row gets its sequence number, the new row count, and the cursor goes to its
         // quantity cell.
         detailTable.setValueAt(tableModel.getRowCount(),
            tableModel.getRowCount() - 1, 0);
         detailTable.changeSelection(detailTable.getRowCount() - 
        		 1, 1, false, false);
         detailTable.requestFocus();
      }
   }


   private void cancelButtonActionPerformed(ActionEvent evt) {
      // After confirmation all rows are discarded and the form returns to the header stage.
      int result = JOptionPane.showConfirmDialog(this,
               errorMessages.getString("3-10001"),
               errorMessages.getString("Select"),
               JOptionPane.YES_NO_OPTION);

      if (result == JOptionPane.YES_OPTION) {
         if (detailTable.isEditing()) {
            detailTable.getCellEditor().stopCellEditing();
         }

         int rowCount = detailTable.getRowCount();

         // Removing row 0 repeatedly empties the model whatever its size.
         for (int i = 0; i < rowCount; i++) {
            tableModel.removeRow(0);
         }

         tableModel.addRow((Vector) blankLine.clone());
         detailTable.setValueAt(tableModel.getRowCount(),
            tableModel.getRowCount() - 1, 0);

         int line = Integer.parseInt(lineText.getText());

         if (line == 0) {
            setEnableOfHeaderFields(true);
         }

         setEnableOfTable(false);
         productText.requestFocus();

         return;
      }
   }


   /**
    * Set the enable of input components on the header fields
    * @param enable true: enable; false: disable;
    */
   private void setEnableOfHeaderFields(boolean enable) {
      // Locks or unlocks the header values every saved row shares: warehouse, vendor, vendor
      // company, date and currency.
      whCombo.setEnabled(enable);
      vendorText.setEditable(enable);
      vendorCompanyCombo.setEnabled(enable);
      dateText.setEditable(enable);
      dateButton.setEnabled(enable);
      currencyCombo.setEnabled(enable);    
   }


   /**
    * Set the enable of input components on the detail table
    * @param enable true: enable; false: disable;
    */
   private void setEnableOfTable(boolean enable) {
      // The product is editable exactly when the table is hidden.
      this.productText.setEditable(!enable);
      this.settingPanel.setVisible(enable);
      this.jScrollPane1.setVisible(enable);
      this.copyButton.setVisible(enable);
      this.addButton.setVisible(enable);
      this.removeButton.setVisible(enable);
      this.cancelButton.setVisible(enable);

      // Hiding the table relabels the button as Next, removes the quantity editor, resets the rows
      // to a single blank row and moves to its first editable cell.
      if (!enable) {
         receiveButton.setText(displayStrings.getString("Next"));
         colModel.getColumn(1).setCellEditor(null);

         int rowCount = detailTable.getRowCount();

         for (int i = 0; i < rowCount; i++) {
            tableModel.removeRow(0);
         }

         tableModel.addRow((Vector) blankLine.clone());
         detailTable.setValueAt(tableModel.getRowCount(),
            tableModel.getRowCount() - 1, 0);

         detailTable.changeSelection(0, 0, false, false);
         getNextCell();

         return;
      }

      // Showing the table relabels the button for receiving and installs the cell editors.
      receiveButton.setText(
         displayStrings.getString("receiveButton"));
      setCellEditors();
   }

   /**
    * Set the editors for the table cells
    */
   private void setCellEditors() {
      // The MPQ value must already be set by validateProduct; it configures the quantity editor
      // along with the quantity's digit counts.
      int mpq = ((Number) mpqText.getValue()).intValue();
      colModel.getColumn(1).setCellEditor(
         new TableDoubleEditor(mpq, qtyIntegerLength,
            qtyDecimalLength, true, curUser));

      // Column 2 gets a search editor over active customer accounts of the user's company; whether
      // it accepts blank depends on mustInputCustomer.
      ArrayList<String> conditionList = new ArrayList<String>();
      ArrayList<Object> conditionValues = new ArrayList<Object>();
      String[] searchFieldNames = {
            "AccountID", "Name", "BriefName"
         };
      String[] fieldsForShow = { "Status" };
      conditionList.add("CompanyCode");
      conditionList.add("IfCustomer");
      conditionList.add("Status");
      conditionValues.add(curUser.getCompanyCode());
      conditionValues.add(new Boolean(true));
      conditionValues.add("A");
      colModel.getColumn(2).setCellEditor(
         new TableStringEditor("Account", searchFieldNames,
            fieldsForShow, conditionList, conditionValues,
            !mustInputCustomer, curUser));

      // Column 5 offers active staff of the type read from the sales setting row.
      ArrayList<String> fields = new ArrayList<String>();
      ArrayList<Object> values = new ArrayList<Object>();
      fields.add("Type");
      fields.add("Active");
      values.add(staffTypeForSales);
      values.add(new Boolean(true));
      colModel.getColumn(5).setCellEditor(new DefaultCellEditor(
            new JComboBox(Check.getComboValues("Staff", "StaffNumber", "",
                  fields, values, !mustInputSales))));

      // The lists become a single WarehouseCode condition for the row choices of the chosen
      // warehouse.
      fields.remove(1);
      values.remove(1);
      fields.set(0, "WarehouseCode");
      values.set(0, (String) whCombo.getSelectedItem());

      Vector<String> vectorWHColumn = new Vector<String>();
      //指定仓库下面的所有排数据
      vectorWHColumn = Check.getComboValues("WarehouseChamber", "Row", "",
            fields, values, !mustInputWHLocation);

      if (vectorWHColumn.size() == 0) {
         vectorWHColumn.add("");
      }

      colModel.getColumn(9).setCellEditor(
         new DefaultCellEditor(new JComboBox(vectorWHColumn)));

      // The initial column 10 editor lists columns whose row is blank; setEditorForWHColumn
      // replaces it per row.
      fields.add("Row");
      values.add("");
      colModel.getColumn(10).setCellEditor(
         new DefaultCellEditor(new JComboBox(
               Check.getComboValues("WarehouseChamber", "ColForRow", "",
                  fields, values, true))));
   }


   /**
    * Returns true only when at least one row has a non-zero quantity and every such row passes all
    * checks; the first failure shows a message, moves to the cell and returns false.
    */
   private boolean ValidateScreen() {
      boolean result = false;

      if (!productText.getText().equalsIgnoreCase("")) {
        //检查PO号是否为空
         if (mustInputOrder && orderText.getText().trim().equals("") &&
                 !autoNumberCheckBox.isSelected()) {
            result = false;

            String msg = MessageFormat.format(errorMessages.getString(
                     "4-10101"), displayStrings.getString("orderLabel"));
            JOptionPane.showMessageDialog(this, msg);
            orderText.requestFocus();

            return result;
         } else {
        	 //逐行检查
            result = false;

            // Rows whose quantity is zero are skipped here and are also skipped when saving.
            for (int i = 0; i < detailTable.getModel().getRowCount(); i++) {
               // The quantity cell must hold a Double, which the cast requires.
               if (((Double) detailTable.getModel().getValueAt(i, 1)).doubleValue() !=
                       0.0) {
            	  //只检查数量不为0的行
                  result = true;

                  // Row and column of the location must be both filled or both blank.
                  String whRow = detailTable.getValueAt(i, 9).toString();
                  String whCol = detailTable.getValueAt(i, 10).toString();

                  //检查2：相互依赖检查
                  if ((!whRow.equals("") && whCol.equals("")) ||
                          (whRow.equals("") && !whCol.equals(""))) {
                     String message = MessageFormat.format(errorMessages.getString(
                              "4-10109"),
                           detailTable.getColumnModel().getColumn(9)
                                      .getHeaderValue(),
                           detailTable.getColumnModel().getColumn(10)
                                      .getHeaderValue(),
                           detailTable.getColumnModel().getColumn(0)
                                      .getHeaderValue(),
                           detailTable.getValueAt(i, 0));
                     JOptionPane.showMessageDialog(this, message);

                     int j = 10;

                     if (whRow.equals("")) {
                        j = 9;
                     }

                     detailTable.requestFocus();
                     detailTable.changeSelection(i, j, false, false);
                     setEditorForWHColumn();
                     detailTable.editCellAt(i, j);

                     return false;
                  }

                  //检查3 仓库的排和列，检查仓库对象定义中是否存在？
                  if (!whRow.equals("") &&
                          !whCol.equals("")) {
                     ArrayList<String> fields = new ArrayList<String>();
                     ArrayList<Object> values = new ArrayList<Object>();
                     fields.add("WarehouseCode");
                     fields.add("Row");
                     fields.add("ColForRow");
                     values.add((String) whCombo.getSelectedItem());
                     values.add(whRow);
                     values.add(whCol);

                     if (!Check.isRecordExistFromDB("WarehouseChamber", fields,
                                 values)) {
                        String message = MessageFormat.format(errorMessages.getString(
                                 "4-10109a"),
                              detailTable.getColumnModel().getColumn(9)
                                         .getHeaderValue(),
                              detailTable.getColumnModel().getColumn(10)
                                         .getHeaderValue(),
                              detailTable.getColumnModel().getColumn(0)
                                         .getHeaderValue(),
                              detailTable.getValueAt(i, 0));
                        JOptionPane.showMessageDialog(this, message);
                        detailTable.changeSelection(i, 10, false, false);
                        setEditorForWHColumn();

                        return false;
                     }
                  }

                  //检查收货是否必须指定客户
                  int j = 2;

                  // With customers required, a blank customer code fails.
                  if (mustInputCustomer &&
                          detailTable.getValueAt(i, j).equals("")) {
                     String message = MessageFormat.format(errorMessages.getString(
                              "4-10110"),
                           detailTable.getColumnModel().getColumn(j)
                                      .getHeaderValue(),
                           detailTable.getColumnModel().getColumn(0)
                                      .getHeaderValue(),
                           detailTable.getValueAt(i, 0));
                     JOptionPane.showMessageDialog(this, message);
                     detailTable.requestFocus();
                     detailTable.changeSelection(i, j, false, false);
                     detailTable.editCellAt(i, j);

                     return false;
                  }

                  //检查是否收货指定业务员
                  j = 5;

                  // With salesmen required, a blank salesman fails.
                  if (mustInputSales &&
                          detailTable.getValueAt(i, j).equals("")) {
                     String message = MessageFormat.format(errorMessages.getString(
                              "4-10110"),
                           detailTable.getColumnModel().getColumn(j)
                                      .getHeaderValue(),
                           detailTable.getColumnModel().getColumn(0)
                                      .getHeaderValue(),
                           detailTable.getValueAt(i, 0));
                     JOptionPane.showMessageDialog(this, message);
                     detailTable.requestFocus();
                     detailTable.changeSelection(i, j, false, false);
                     detailTable.editCellAt(i, j);

                     return false;
                  }

                  //检查收货是否必须填写仓库的排列
                  j = 9;

                  // With locations required, a blank warehouse row fails.
                  if (mustInputWHLocation &&
                          detailTable.getValueAt(i, j).equals("")) {
                     String message = MessageFormat.format(errorMessages.getString(
                              "4-10110"),
                           detailTable.getColumnModel().getColumn(j)
                                      .getHeaderValue(),
                           detailTable.getColumnModel().getColumn(0)
                                      .getHeaderValue(),
                           detailTable.getValueAt(i, 0));
                     JOptionPane.showMessageDialog(this, message);
                     detailTable.requestFocus();
                     detailTable.changeSelection(i, j, false, false);
                     detailTable.editCellAt(i, j);

                     return false;
                  }

                  //必须卖给客户时，必须指定客户
                  j = 4;

                  // The must-sell-to-customer flag needs a customer code; on failure the flag is
                  // reset to false.
                  if (((Boolean) detailTable.getValueAt(i, j)).booleanValue() &&
                          detailTable.getValueAt(i, j - 2).toString().equals("")) {
                     String message = MessageFormat.format(errorMessages.getString(
                              "4-10111"), detailTable.getColumnName(0),
                           detailTable.getValueAt(i, 0),
                           detailTable.getColumnModel().getColumn(j)
                                      .getHeaderValue(),
                           detailTable.getColumnModel().getColumn(j - 2)
                                      .getHeaderValue());
                     JOptionPane.showMessageDialog(this, message);
                     detailTable.setValueAt(false, i, j);

                     return false;
                  }

                  //必须由业务员销售时，必须指定业务员
                  j = 6;

                  // The must-sell-by-salesman flag needs a salesman; on failure the flag is reset
                  // to false.
                  if (((Boolean) detailTable.getValueAt(i, j)).booleanValue() &&
                          detailTable.getValueAt(i, j - 1).toString().equals("")) {
                     String message = MessageFormat.format(errorMessages.getString(
                              "4-10111"), detailTable.getColumnName(0),
                           detailTable.getValueAt(i, 0),
                           detailTable.getColumnModel().getColumn(j)
                                      .getHeaderValue(),
                           detailTable.getColumnModel().getColumn(j - 1)
                                      .getHeaderValue());
                     JOptionPane.showMessageDialog(this, message);
                     detailTable.setValueAt(false, i, j);

                     return false;
                  }

                  //检查输入的Datecode的长度是否超长
                  j = 7;

                  // The date code may not exceed the format field's column count, set from the
                  // DateCode column width; with width 10 an 11-character code fails.
                  String datecode = (String) detailTable.getValueAt(i, j);
                  int intLength = datecodeFormat.getColumns();

                  if (datecode.trim().length() > intLength) {
                     detailTable.requestFocus();
                     detailTable.changeSelection(i, j, false, false);
                     detailTable.editCellAt(i, j);

                     String message = MessageFormat.format(errorMessages.getString(
                              "4-10109b"),
                           detailTable.getColumnModel().getColumn(j)
                                      .getHeaderValue(),
                           Integer.valueOf(intLength),
                           detailTable.getColumnModel().getColumn(0)
                                      .getHeaderValue(),
                           detailTable.getValueAt(i, 0));
                     JOptionPane.showMessageDialog(this, message);
                     detailTable.requestFocus();
                     detailTable.changeSelection(i, j, false, false);
                     detailTable.editCellAt(i, j);

                     return false;
                  }

                  //检查输入的Package ID的长度是否超长
                  j = 8;

                  // The package ID is limited the same way by the package format field's column
                  // count.
                  String packID = (String) detailTable.getValueAt(i, j);
                  intLength = packageFormat.getColumns();

                  if (packID.trim().length() > intLength) {
                     detailTable.requestFocus();
                     detailTable.changeSelection(i, j, false, false);
                     detailTable.editCellAt(i, j);

                     String message = MessageFormat.format(errorMessages.getString(
                              "4-10109b"),
                           detailTable.getColumnModel().getColumn(j)
                                      .getHeaderValue(),
                           Integer.valueOf(intLength),
                           detailTable.getColumnModel().getColumn(0)
                                      .getHeaderValue(),
                           detailTable.getValueAt(i, 0));
                     JOptionPane.showMessageDialog(this, message);
                     detailTable.requestFocus();
                     detailTable.changeSelection(i, j, false, false);
                     detailTable.editCellAt(i, j);

                     return false;
                  }
               }
            }

            // When no row had a non-zero quantity, a message asks for a quantity.
            if (!result) {
               JOptionPane.showMessageDialog(this,
                  MessageFormat.format(errorMessages.getString("4-10103"),
                     detailTable.getColumnModel().getColumn(1).getHeaderValue(),
                     detailTable.getColumnModel().getColumn(0).getHeaderValue()));
            }
         }
      }
      else { //产品号为空
         // A blank product fails before any row is checked.
         result = false;

         String msg = MessageFormat.format(errorMessages.getString(
                  "4-10101"), errorMessages.getString("Product"));
         JOptionPane.showMessageDialog(this, msg);
         productText.requestFocus();

         return result;
      }
     
      return result;
   }

   /**
    * Save the changes to the database 
    * @param option -- 0：Save&Close；1：Save&Continue
    */
   private void saveChanges(int option) {
	   
	   /**
	    * 处理：是否使用自动编排序号
	    */
      if (autoNumberCheckBox.isSelected() && orderText.getText().equals("")) {
    	//根据用户的入编号的配置，设置后续的编号
        Check check = new Check(curUser);
        // In auto mode with a blank order, the next counter value is combined with the prefix into
        // an order number sized to the order field.
        int autoNo = check.getNextAutoNumber(curUser.getCompanyCode(), 
           this.autoOrderNumberType, this.autoOrderNumberPrefix, orderText.getColumns());
        //根据用户的入编号的配置，合并生成新的PO
        	String autoOrderNo = check.combine2Numbering(
                orderText.getColumns(), autoOrderNumberPrefix, autoNo);
            
        // A null order number stops the save before any database write.
        if (autoOrderNo == null) {         	
        	return;
        }
        
        orderText.setText(autoOrderNo);
        // A generated order is new, so its first line is 1.
        lineText.setValue(1);
      }

      try {
         // The statements are scrollable and updatable because rows are inserted and updated
         // through their result sets.
         Connection conn = new DBConnection().getConnection(false);
         try {
            Statement statHeader1 = conn.createStatement(ResultSet.TYPE_SCROLL_SENSITIVE,
                     ResultSet.CONCUR_UPDATABLE);
            Statement statDetail1 = conn.createStatement(ResultSet.TYPE_SCROLL_SENSITIVE,
                     ResultSet.CONCUR_UPDATABLE);
            Statement statDetail2 = conn.createStatement(ResultSet.TYPE_SCROLL_SENSITIVE,
                     ResultSet.CONCUR_UPDATABLE);
            // Finds the active non-customer vendor account whose last stocking date is stamped at
            // the end.
            PreparedStatement statAccount = conn.prepareStatement(
                     "SELECT * FROM account WHERE CompanyCode = ?" +
                     " AND AccountID = ? AND Status = ? AND IfCustomer = ?",
                     ResultSet.TYPE_SCROLL_SENSITIVE, ResultSet.CONCUR_UPDATABLE);
            
            /**
             * 本模块目的：记录入库信息
             * 模块实现步骤：   
             * & 1-信息记录到入库头表+入库明细表
             * & 2-库位仓库等信息记录到库存汇总表stockbalheader+库存明细表stockbaldetail
             * & 3-更新供应商的最后入库日期
             */
            String sqlHeader1 = "SELECT * FROM " + dbHeader;  //入库头表
            String sqlDetail1 = "SELECT * FROM " + dbDetail;   //入库明细表
            
            String sqlHeader2 = "SELECT * FROM stockbalheader" +
                       " WHERE ProductNo = ?" +
                       " AND CompanyCOde = ?";
            // Finds the stock summary row of this product and company.
            PreparedStatement statHeader2 = conn.prepareStatement(sqlHeader2,
                     ResultSet.TYPE_SCROLL_SENSITIVE, ResultSet.CONCUR_UPDATABLE);
            // Selects the receipt detail rows of this company, journal and line to write the
            // average costs after the summary update.
            PreparedStatement statDetail3 = conn.prepareStatement(sqlDetail1 +
                       " WHERE CompanyCode = ? AND WHJNL = ? AND Line = ?",
                     ResultSet.TYPE_SCROLL_SENSITIVE, ResultSet.CONCUR_UPDATABLE);
           
            String sqlDetail2 = "SELECT * FROM stockbaldetail";
            
            // The full-table result sets are opened only as targets for moveToInsertRow.
            ResultSet rsHeader1 = statHeader1.executeQuery(sqlHeader1);
            ResultSet rsDetail1 = statDetail1.executeQuery(sqlDetail1);
            ResultSet rsDetail2 = statDetail2.executeQuery(sqlDetail2);

            //获取更新whjnl序号；
            if(this.reGetWhjnl){
            	// A new journal number is taken only when reGetWhjnl is set; save-and-continue
            	// clears it, so further lines of one order keep the same journal number.
            	Check check = new Check(curUser);
            	whjnl = check.getNextAutoNumber(curUser.getCompanyCode(), "WHJnl", "", 0);    	
            }         

            // seqNo counts saved rows and becomes the Seq of the receipt detail and InLogSeq of
            // the stock detail.
            int seqNo = 0;
            // The receipt date and the current moment are converted to database strings; the flag
            // argument differs between the conversions.
            String transactionDate =
               Converter.toMySQLDateTime((java.util.Date) dateText.getValue(),
                  true);	//入库日期

            java.util.Date date = new java.util.Date();
            String todayDateTime = Converter.toMySQLDateTime(date, false);
            String todayDate = Converter.toMySQLDateTime(date, true);
            
            String currency = (String) currencyCombo.getSelectedItem();
            String vendorCompany = (String) vendorCompanyCombo.getSelectedItem();
            // The price text is parsed with the default locale's number format, so grouping
            // separators are accepted.
            DecimalFormat moneyFormat = (DecimalFormat) NumberFormat
                                               .getNumberInstance();
            Double price = null;

            try {
               //获取输入要入库存产品的单价
               price = moneyFormat.parse(priceText.getText())
                              .doubleValue();
            } catch (ParseException e1) {
               e1.printStackTrace();
            }

            // The base price is the price converted to the company currency at the receipt date;
            // it equals the price when the currencies match.
            double basePrice = price;
            if (!currency.equalsIgnoreCase(companyCurrency)) {
               basePrice = Converter.getAmtByExchangeRate(currency,
                     companyCurrency, price, "D",
                     (java.util.Date) dateText.getValue());
            }

            int updatelines = 0;  //写入的明细行数
            double totalQuantity = 0;	//入库的数量
            double allocateQuantity = 0;  //分配数量合计

            // The line number comes from the display field, set earlier from the order lookup or
            // auto numbering.
            int line = Integer.parseInt(lineText.getText());
            
            
            // 遍历表格的所有行数
            for (int i = 0; i < detailTable.getModel().getRowCount(); i++) {
            	
               /**
                * 第一步处理 明细信息表【detailTable】的处理
                */
               if (((Double) detailTable.getModel().getValueAt(i, 1)).doubleValue() !=
                       0) {
            	  //主表收获数量
                  totalQuantity +=
                     ((Double) detailTable.getValueAt(i, 1)).doubleValue();
                  // Every non-zero row writes one receipt detail row and one stock detail row
                  // sharing the journal, line and sequence number.
                  seqNo++;

                  /**
                   * 收货录入，首先增加入库明细的数据行
                   */
                  rsDetail1.moveToInsertRow();
                  // The vendor and vendor company come from the locked header fields, the row
                  // values from the table by model index.
                  rsDetail1.updateString("CompanyCode", curUser.getCompanyCode());
                  rsDetail1.updateInt("WHJnl", whjnl);
                  rsDetail1.updateInt("Line", line);
                  rsDetail1.updateString("Vendor", vendorText.getText().trim());
                  rsDetail1.updateString("VendorCompany", vendorCompany);
                  rsDetail1.updateInt("Seq", seqNo);
                  rsDetail1.updateDouble("Quantity",
                     ((Double) detailTable.getValueAt(i, 1)).doubleValue());
                  rsDetail1.updateString("CustomerCode",
                     (String) detailTable.getValueAt(i, 2));

                  rsDetail1.updateBoolean("MustSellToCustomer",
                     ((Boolean) detailTable.getValueAt(i, 4)).booleanValue());
                  rsDetail1.updateString("SalesCode",
                     (String) detailTable.getValueAt(i, 5));
                  rsDetail1.updateBoolean("MustSellBySales",
                     ((Boolean) detailTable.getValueAt(i, 6)).booleanValue());
                  rsDetail1.updateString("DateCode",
                     ((String) detailTable.getValueAt(i, 7)).trim());
                  rsDetail1.updateString("PackageID",
                     ((String) detailTable.getValueAt(i, 8)).trim());
                  rsDetail1.updateInt("StockWHJnl", 0);
                  rsDetail1.updateString("WHRowID",
                     (String) detailTable.getValueAt(i, 9));
                  rsDetail1.updateString("WHColumnID",
                     (String) detailTable.getValueAt(i, 10));
                  // moveToCurrentRow leaves the insert row so the result set is ready for the next
                  // insert.
                  rsDetail1.insertRow();
                  rsDetail1.moveToCurrentRow();

                  
                  /**
                   * 第二步：写入库存明细表
                   */
                  rsDetail2.moveToInsertRow();

                  //品种编号
                  rsDetail2.updateString("ProductNo", productText.getText());
                  // Each stock detail row carries the product, warehouse, journal, line and seq
                  // linking it to its receipt line.
                  rsDetail2.updateString("CompanyCode", curUser.getCompanyCode());

                  //仓库编号，供应商，供应商公司
                  rsDetail2.updateString("WarehouseCode", (String)
                     whCombo.getSelectedItem());
                  rsDetail2.updateString("Vendor", vendorText.getText().trim());
                  rsDetail2.updateString("VendorCompany", vendorCompany);
                  rsDetail2.updateInt("WHJnl", whjnl);   //本次收货的流水号
                  rsDetail2.updateInt("InLogLine", line);
                  rsDetail2.updateInt("InLogSeq", seqNo);
                  rsDetail2.updateString("DateCode",
                     ((String) detailTable.getValueAt(i, 7)).trim());
                  rsDetail2.updateString("PackageID",
                     ((String) detailTable.getValueAt(i, 8)).trim());
                  rsDetail2.updateDouble("InQuantity",
                     ((Double) detailTable.getValueAt(i, 1)).doubleValue());
               
                  //以下四个字段用于分配
                  rsDetail2.updateString("BuyForCustomer",
                     (String) detailTable.getValueAt(i, 2));
                  rsDetail2.updateBoolean("MustSellToCustomer",
                     ((Boolean) detailTable.getValueAt(i, 4)).booleanValue());
                  rsDetail2.updateString("BuyBySales",
                     (String) detailTable.getValueAt(i, 5));
                  rsDetail2.updateBoolean("MustSellBySales",
                     ((Boolean) detailTable.getValueAt(i, 6)).booleanValue());
                  
                  //入库日期
                  rsDetail2.updateString("InDate", transactionDate);

                  //获取批数据阶段库存分配信息，如果此批分配给客户，FreeQty，HoldQty初始默认为零
                 if(!((Boolean) detailTable.getValueAt(i, 4)).booleanValue() &&
                         !((Boolean) detailTable.getValueAt(i, 6)).booleanValue()){
                	 //未指定客户和业务员时全部为自由量
                	 rsDetail2.updateDouble("FreeQty",
                            	((Double) detailTable.getValueAt(i, 1)).doubleValue());
                     // A row with neither must-sell flag is entirely free stock; a row with either
                     // flag is entirely allocated and counted in allocateQuantity. For rows of 100
                     // unflagged and 50 flagged, total is 150, allocated 50 and free 100.
                     rsDetail2.updateDouble("HoldQty", 0);
                     rsDetail2.updateDouble("AllocateQty", 0);
                 }
                 else
                 {
                	 rsDetail2.updateDouble("AllocateQty",
                             ((Double) detailTable.getValueAt(i, 1)).doubleValue());
                	 //累计分配数量
                	 allocateQuantity += ((Double) detailTable.getValueAt(i, 1)).doubleValue();
                	 //保留量 和 自由量
                     rsDetail2.updateDouble("HoldQty", 0);
                     rsDetail2.updateDouble("FreeQty", 0);
                 }

                  // Both the company-currency cost and the original currency and price are stored
                  // for each lot.
                  rsDetail2.updateString("BaseCurrency", companyCurrency);
                  rsDetail2.updateDouble("BaseUnitCost", basePrice);
                  rsDetail2.updateString("OriginalCurrency", currency);
                  rsDetail2.updateDouble("OriginalUnitCost", price.doubleValue());
                  rsDetail2.updateString("WHRow",
                     (String) detailTable.getValueAt(i, 9));
                  rsDetail2.updateString("WHCol",
                     (String) detailTable.getValueAt(i, 10));
                  rsDetail2.updateString("AddBy", curUser.getUserName());
                  rsDetail2.updateString("AddDate", todayDateTime);
                  rsDetail2.insertRow();
                  rsDetail2.moveToCurrentRow();

                  // updatelines decides below whether a header row and summary update are written.
                  updatelines++;
               }
            }

            ResultSet rsAccount = null;
            ResultSet rsHeader2 = null;

            // The receipt header row is written only when at least one detail row was saved.
            if (updatelines > 0) {              	
            	//写入入库头表记录
               rsHeader1.moveToInsertRow();
               rsHeader1.updateString("CompanyCode", curUser.getCompanyCode());
               rsHeader1.updateInt("WHJnl", whjnl);
               rsHeader1.updateString("WarehouseCode",
                  (String) whCombo.getSelectedItem());
               rsHeader1.updateString("Type", typeText.getText());
               rsHeader1.updateString("ProductNo",
                  productText.getText().trim());
               rsHeader1.updateString("OrderNumber",
                  orderText.getText().trim());
               rsHeader1.updateInt("Line", line);

               rsHeader1.updateString("UOM", uomText.getText());
               rsHeader1.updateString("Currency", currency);
               rsHeader1.updateDouble("UnitPrice", price.doubleValue());
               rsHeader1.updateString("BaseCurrency", companyCurrency);
               rsHeader1.updateDouble("BaseUnitPrice", basePrice);
               rsHeader1.updateString("Reason",
                  (String) reasonCombo.getSelectedItem());
               rsHeader1.updateString("Date", transactionDate);
               rsHeader1.updateString("Remark", remarkText.getText().trim());
               // The header's AddBy is uppercased; the stock detail rows store the user name as
               // is.
               rsHeader1.updateString("AddBy", curUser.getUserName().toUpperCase());
               rsHeader1.updateString("AddDate", todayDateTime);
               rsHeader1.insertRow();
               rsHeader1.moveToCurrentRow(); 

               /**库存汇总信息的更新
                * 每个产品每个公司在stockbalheader中只有一条记录
                */
               String dbBaseCurrency = companyCurrency;

               // For a new summary row the cost before is 0 and the cost after is the base price;
               // the update branch below replaces both.
               double avgCostBeforeUpdate = 0;
               double avgCostAfterUpdate = basePrice;

               //第三步：更新库存汇总表
               statHeader2.setString(1, productText.getText().trim());
               // The summary is keyed by product and company.
               statHeader2.setString(2, curUser.getCompanyCode());
               rsHeader2 = statHeader2.executeQuery();    
               
               /**
                * 如果库存汇总表中已有记录，按数量加权重算平均单价
                */
               if ((rsHeader2 != null) && rsHeader2.next()) {
                  // When the stored summary uses a different base currency, the user is warned and
                  // the base price is recomputed into the stored currency.
                  dbBaseCurrency = rsHeader2.getString("BaseCurrency");              	               
                  if (!dbBaseCurrency.equalsIgnoreCase(companyCurrency)) {
                     String message = MessageFormat.format(
                        errorMessages.getString("4-10137"), companyCurrency,
                           dbBaseCurrency,
                           productText.getText().trim());
                     JOptionPane.showMessageDialog(this, message);

                     // 用数据库中本位币的通过转换计算价格。
                     basePrice = Converter.getAmtByExchangeRate(currency,
                              dbBaseCurrency, price,
                              "D",
                              (java.util.Date) dateText.getValue());
                  }

                  //库存金额计算
                  double avgCost = rsHeader2.getDouble("AvgUnitCost");
                  // The average cost before this receipt is kept for the receipt detail rows.
                  avgCostBeforeUpdate = avgCost;
                  double qty = rsHeader2.getDouble("Quantity");
                  // Free-sample stock is taken out of the quantity that weights the old cost.
                  // Stored 100 at 5 with 20 free sample, receiving 40 at 8: qty 80, new average
                  // (40 × 8 + 5 × 80) / 120 = 6.0.
                  double freeSampleQty = getFreeSampleQty(productText.getText().trim());
                  qty = qty - freeSampleQty;                 
                  double newAvgCost = ((totalQuantity * basePrice) + (avgCost * qty))
                      / (totalQuantity + qty);

                  //重算库存的单价
                  double alloc = rsHeader2.getDouble("AllocateQty");
                  double free = rsHeader2.getDouble("FreeQty");
                  rsHeader2.updateDouble("AvgUnitCost", newAvgCost);
                  avgCostAfterUpdate = newAvgCost;
                  // The stored quantity regains the free-sample part: 80 + 20 + 40 gives 140.
                  rsHeader2.updateDouble("Quantity", qty + freeSampleQty + totalQuantity);
                  // Allocated and free totals grow by this receipt's allocated and free parts, and
                  // YTDInQty by the total received.
                  rsHeader2.updateDouble("AllocateQty", alloc += allocateQuantity);
                  rsHeader2.updateDouble("FreeQty", free += totalQuantity - allocateQuantity);
                  double qtyYTDIn = rsHeader2.getDouble("YTDInQty");
                  rsHeader2.updateDouble("YTDInQty", qtyYTDIn += totalQuantity);
                  rsHeader2.updateRow();
               }

               //当前产品（产品号，公司）在汇总表中不存在的情况
               else {
                  //新增库存汇总记录
                  rsHeader2.moveToInsertRow();
                  rsHeader2.updateString("ProductNo", productText.getText().trim());
                  rsHeader2.updateString("CompanyCode", curUser.getCompanyCode());
                  rsHeader2.updateString("BaseCurrency", companyCurrency);
                  rsHeader2.updateDouble("AvgUnitCost", basePrice);
                  rsHeader2.updateDouble("Quantity", totalQuantity);
                  rsHeader2.updateDouble("AllocateQty", allocateQuantity);
                  rsHeader2.updateDouble("FreeQty", totalQuantity - allocateQuantity);
                  rsHeader2.updateDouble("YTDInQty", totalQuantity);
                  rsHeader2.insertRow();
                  rsHeader2.moveToCurrentRow();
               }

               //更新供应商的最后入库日期
               statAccount.setString(1, vendorCompany);
               statAccount.setString(2, vendorText.getText().trim());
               statAccount.setString(3, "A");
               statAccount.setBoolean(4, false);
               
               rsAccount = statAccount.executeQuery();
   
               if ((rsAccount != null) && rsAccount.next()) {
            	   //今天的日期
                  rsAccount.updateString("LastStockingDate", todayDate);
                  rsAccount.updateRow();
               }
              
               
               /**
                * 定位到本次写入的入库明细行，写入更新前后的平均单价
                */
               statDetail3.setString(1, curUser.getCompanyCode());
               statDetail3.setInt(2, whjnl);
               statDetail3.setInt(3, line);
               rsDetail1 = statDetail3.executeQuery();
                     
               while ((rsDetail1 != null) && rsDetail1.next()) {
                  rsDetail1.updateString("Currency1", dbBaseCurrency);
                  rsDetail1.updateDouble("UnitCost1", avgCostBeforeUpdate);
                  rsDetail1.updateString("Currency2", dbBaseCurrency);
                  rsDetail1.updateDouble("UnitCost2", avgCostAfterUpdate);
                  rsDetail1.updateRow();
              
               }
              
               // A blank order gives a message with the journal number; otherwise the message
               // names the order and line.
               if (orderText.getText().trim().equals("")) {
                  JOptionPane.showMessageDialog(this,
                     MessageFormat.format(displayStrings.getString(
                              "saveComplete1"), Integer.valueOf(whjnl),
                        productText.getText(), Integer.valueOf(seqNo),
                        totalQuantity));
               } else {
                  String message = MessageFormat.format(displayStrings.getString(
                              "saveComplete2"), orderText.getText().trim(),
                           productText.getText(), Integer.valueOf(seqNo),
                           totalQuantity, lineText.getValue())
                       + "\n";

                  switch (option) {
                  case 0: //Close

                     message += "-- " + displayStrings.getString("saveClose") +
                        ". ";
                     // Closing the order clears the rate confirmation and unlocks the header
                     // fields for the next receipt.
                     okForShowExchangeRate = false;
                     setEnableOfHeaderFields(true);
                     
                     // The order number is kept before the field is cleared, for the message and
                     // the printout.
                     String curOrder = orderText.getText().trim();
                     
                     orderText.setText("");

                     if (autoNumberCheckBox.isSelected()) {
                        orderDescription.setText(displayStrings.getString("Auto"));
                     } else {
                        orderDescription.setText(displayStrings.getString(
                              "NewOrder"));
                     }

                     message += MessageFormat.format(errorMessages.getString(
                              "3-10020"), orderLabel.getText(), 
                    		  curOrder);

                     // The user is asked whether to print the closed order.
                     int prtNow = JOptionPane.showConfirmDialog(this, message,
                              errorMessages.getString("Select"),
                              JOptionPane.YES_NO_OPTION);

                     if (prtNow == JOptionPane.YES_OPTION) {
                        java.awt.print.PrinterJob job = 
                        	java.awt.print.PrinterJob.getPrinterJob();
                      java.awt.print.Printable whOrder = null;
                      // The country in the system table chooses the print class: TW or HK, CN, or
                      // the default.
                      String rptLanguage = Check.getStrFieldFromDB("System",
                              null, null, "DefaultLocale-Country");

                        if ("TW".equalsIgnoreCase(rptLanguage) ||
                                "HK".equalsIgnoreCase(rptLanguage)) {
                           whOrder = new PrintWHOrderTC(dbHeader, dbDetail,
                                 type, curOrder, curUser);
                        } else if ("CN".equalsIgnoreCase(rptLanguage)) {
                           whOrder = new PrintWHOrderSC(dbHeader, dbDetail,
                                 type, curOrder, curUser);
                        } else {
                           whOrder = new PrintWHOrder(dbHeader, dbDetail, type,
                                 curOrder, curUser);
                        }

                        // The user's page format is used, and the job name joins the type and
                        // country.
                        job.setPrintable(whOrder, curUser.getPageFormat());
                        job.setJobName("InvOrder_" + type + "_" + rptLanguage);

                        // printDialog returns false when the user cancels, and then nothing
                        // prints.
                        boolean ok = job.printDialog();

                        if (ok) {
                           try {
                              job.print();
//打印后修改printtime
                              ArrayList<String> headFields = new ArrayList<String>();
                              ArrayList<Object> headValues = new ArrayList<Object>();
                              headFields.add("CompanyCode");
                              headFields.add("Type");
                              headFields.add("OrderNumber");
                              headValues.add(curUser.getCompanyCode());
                              headValues.add(type);
                              headValues.add(curOrder);

                              int number = 1;
                              // After printing, PrintTimes of the order's header rows (company,
                              // type, order) is increased by 1.
                              UpdateDB.addNumberToField(dbHeader, headFields,
                                 headValues, "PrintTimes", number);

                              String msg = MessageFormat.format(errorMessages
                                    .getString("0-10012"), orderLabel.getText(),
                                 curOrder, job.getPrintService().getName());
                              JOptionPane.showMessageDialog(null, msg);
                           } catch (java.awt.print.PrinterException e) {
                              // Printer failures are shown to the user.
                              JOptionPane.showMessageDialog(this, e);
                           }
                        }
                     }

                     break;
                  case 1: //Next

                     message += "-- " + displayStrings.getString("saveContinue") +
                        ".";
                     JOptionPane.showMessageDialog(this, message);
                     // Continuing keeps the order open, so it is now described as existing.
                     orderDescription.setText(displayStrings.getString(
                           "ExistingOrder"));
                  }
               }

               //设置操作行号以及是否重新获取库存的WHJnl信息
               switch (option) {
                  // Closing resets the order and line and forces a new journal number next time.
                  case 0:
                     orderText.setText("");
                     lineText.setValue(0);
                     reGetWhjnl = true;
                     break;
                  case 1:
                     // Continuing raises the line by one, for example 1 to 2, and keeps the
                     // journal number so the next line joins the same journal.
                     Object lineValue = lineText.getValue();
                     int lineNo = ((Number) lineValue).intValue();
                     lineText.setValue(++lineNo);
                     reGetWhjnl = false;
                     break;
                  default:
               }
               // After either option the form returns to the header stage with an empty table.
               setEnableOfTable(false);
            } else {
               JOptionPane.showMessageDialog(this, "Problem....");
            }

            try {
               // Result sets and statements are closed here; closing the connection again in
               // finally has no effect on an already closed connection.
               rsDetail1.close();
                rsDetail2.close();
                rsHeader1.close();

                if (rsHeader2 != null) {
                   rsHeader2.close();
                }

                if (rsAccount != null) {
                   rsAccount.close();
                }

                statDetail1.close();
                statDetail2.close();
                statDetail3.close();
                statHeader1.close();
               statHeader2.close();
               statAccount.close();
               conn.close();
            } catch (SQLException e) {
               e.printStackTrace();
            }
         } catch (SQLException e) {
            // SQL errors during the save are shown to the user and printed.
            JOptionPane.showMessageDialog(this, e);
            e.printStackTrace();
         } finally {
            conn.close();
         }
      } catch (SQLException e) {
         JOptionPane.showMessageDialog(this, e);
         e.printStackTrace();
      } catch (IOException e) {
         JOptionPane.showMessageDialog(this, e);
         e.printStackTrace();
      }
   }

   /**
    * 取得该产品在库存明细中自由样品的全部数量
    * @param product -- 产品编号
    * @return 自由样品的自由量、分配量和保留量之和
    */
   private double getFreeSampleQty(String product) {
      // Sums FreeQty, AllocateQty and HoldQty over stock detail rows of this product and company
      // flagged FreeSample; rows (5, 0, 1) and (0, 3, 0) give 9.
      double result = 0D;
      String sqlDetail = "SELECT * FROM stockbaldetail "+
         " WHERE ProductNo = ? AND CompanyCode = ?";

      try {
         // A separate connection is opened and always closed in finally; on an error the sum so
         // far is returned.
         Connection conn = new DBConnection().getConnection(false);
         try {
         PreparedStatement statForFS = conn.prepareStatement(sqlDetail);
         statForFS.setString(1, product);
         statForFS.setString(2, curUser.getCompanyCode());
         ResultSet rsFs = statForFS.executeQuery();

         while ((rsFs != null) && rsFs.next()) {
            if (rsFs.getBoolean("FreeSample")){
                  result += rsFs.getDouble("FreeQty");
                  result += rsFs.getDouble("AllocateQty");
                  result += rsFs.getDouble("HoldQty");
                 }
               }
            
           rsFs.close();
           statForFS.close();
         } finally {
           conn.close();
         }
      } catch (SQLException e) {
         e.printStackTrace();
      } catch (IOException e) {
         e.printStackTrace();
      }
      
      return result;
   }

   /**
    * Whole-row events such as inserts and deletes report column -1 and are ignored.
    */
   public void tableChanged(TableModelEvent e) {
      int row = e.getFirstRow();
      int column = e.getColumn();
     //按当前产品明细的实际编辑情况所作的动作
      if (column >= 0) {
         Object data = tableModel.getValueAt(row, column);

         // A changed customer code loads the active customer's name into column 3; an unknown code
         // writes null.
         if (column == 2) {
            ArrayList<String> conditionList = new ArrayList<String>();
            ArrayList<Object> conditionValues = new ArrayList<Object>();
            conditionList.add("CompanyCode");
            conditionList.add("AccountID");
            conditionList.add("Status");
            conditionList.add("IfCustomer");
            conditionValues.add(curUser.getCompanyCode());
            conditionValues.add(data.toString());
            conditionValues.add("A");
            conditionValues.add(new Boolean(true));

            String customerName = Check.getStrFieldFromDB("Account",
                  conditionList, conditionValues, "Name");
            // That write fires this listener again for column 3, which is not handled.
            tableModel.setValueAt(customerName, row, column + 1);
         } else if (column == 9) {
        	//库位的排修改了，库位的列要重新输入
            detailTable.setValueAt("", detailTable.getSelectedRow(), 10);
//设置库位的编辑框位置
            setEditorForWHColumn();
         }
      }
   }
   
   //是否需要重新获取WHJnl流水号
   private boolean reGetWhjnl = true;   
   //是否首次进入明细表格
   private boolean firstToTable = true;  
   //界面显示语言字符串
   private ResourceBundle displayStrings;
   //错误信息
   private ResourceBundle errorMessages;
   //当前用户
   private User curUser = new User();

   // Values for the input fields
 //本位币
   private String companyCurrency;
  //新的whjnl号
   private int whjnl;
  //数量列的整数位和小数位长度
   private int qtyIntegerLength = 0;
   /**
    * Filled from the Quantity column's scale and passed to the quantity editor.
    */
   private int qtyDecimalLength = 0;

   //DB helper
   private String dbHeader;   //目标入库头表名
   /**
    * Lowercased detail table name; rows are inserted through a select on it.
    */
   private String dbDetail;  //目标入库明细表名
   private String type;
  //新增一行时的空白数据
   private Vector<Object> blankLine = new Vector<Object>();
   /**
    * Table searched first for an existing open order.
    */
   private String orderDBCurName;  
   /**
    * Tables searched in order to find a closed order.
    */
   private String[] orderDBHisNames;
   /**
    * Set to true during setup, so the order number is required whenever auto numbering is off.
    */
   private boolean mustInputOrder;

  //定单号的编排方式
   private boolean ifAutoOrderNumbering;
   /**
    * Setting name of the auto-numbering row and the counter passed to getNextAutoNumber.
    */
   private String autoOrderNumberType;
   /**
    * Prefix placed before generated order numbers and shown in the checkbox caption.
    */
   private String autoOrderNumberPrefix;
   /**
    * Makes the customer column required and disallows blank customers in its editor.
    */
   private boolean mustInputCustomer;
   //业务员要求
   private boolean mustInputSales;
   /**
    * Staff type whose members fill the salesman combo.
    */
   private String staffTypeForSales;
   
   //仓库位置要求
   private boolean mustInputWHLocation;

   //数据库表格相关
   private WelleriaTableModel tableModel;
  //表格列的模型
   private TableColumnModel colModel;
   
   //默认的包装和Datecode格式
   private String defaultPckFormat;
   /**
    * All-asterisk date code mask used when the vendor has none.
    */
   private String defaultDatecodeFormat;
   
   //汇率是否已经确认
   private boolean okForShowExchangeRate; 
   /**
    * Header tooltips by model column index; only 4, 6, 7 and 8 are set.
    */
   private String[] columnToolTips;
   
   // Variables declaration - do not modify//GEN-BEGIN:variables
   private javax.swing.JButton addButton;
   /**
    * Reflects the auto-numbering setting; the numbering logic reads its selection.
    */
   private javax.swing.JCheckBox autoNumberCheckBox;
   private javax.swing.JButton cancelButton;
   private javax.swing.JButton copyButton;
   
   private javax.swing.JComboBox	currencyCombo;
   private javax.swing.JButton dateButton;
   private javax.swing.JLabel dateLabel;
   private javax.swing.JFormattedTextField dateText;
   /**
    * Shows the date code mask; its column count is the date code length limit.
    */
   private javax.swing.JTextField datecodeFormat;
   private javax.swing.JLabel datecodeLabel;
   /**
    * Model columns are fixed by the detail table's metadata and the extra customer name column.
    */
   private javax.swing.JTable detailTable;
   private javax.swing.JScrollPane jScrollPane1;
   private javax.swing.JLabel lineLabel;
   /**
    * Holds the order line as a Number; 0 means no line assigned.
    */
   private javax.swing.JFormattedTextField lineText;
   private javax.swing.JLabel mpqLabel;
   /**
    * Holds the product's MPQ, read when the quantity editor is built.
    */
   private javax.swing.JFormattedTextField mpqText;
   private javax.swing.JLabel orderDescription;
   private javax.swing.JLabel orderLabel;
   /**
    * Order number; enabled only in manual mode, and its column count sizes generated numbers.
    */
   private javax.swing.JFormattedTextField orderText;
   /**
    * Shows the package ID mask; its column count is the package ID length limit.
    */
   private javax.swing.JTextField packageFormat;
   private javax.swing.JLabel packageLabel;
   private javax.swing.JLabel priceLabel;
   private javax.swing.JTextField priceText;
   private javax.swing.JLabel productLabel;
   private javax.swing.JTextField productText;
   private javax.swing.JComboBox reasonCombo;
   private javax.swing.JLabel reasonDescription;
   private javax.swing.JLabel reasonLabel;
   /**
    * Drives both stages; its caption switches between Next and the receive text.
    */
   private javax.swing.JButton receiveButton;
   private javax.swing.JLabel remarkLabel;
   private javax.swing.JFormattedTextField remarkText;
   private javax.swing.JButton removeButton;
   private javax.swing.JPanel settingPanel;
   private javax.swing.JLabel titleLabel;
   private javax.swing.JLabel typeDescription;
   private javax.swing.JLabel typeLabel;
   private javax.swing.JTextField typeText;
   private javax.swing.JLabel uomLabel;
   private javax.swing.JTextField uomText;
   private javax.swing.JComboBox vendorCompanyCombo;
   private javax.swing.JLabel vendorLabel;
   private javax.swing.JLabel vendorName;
   /**
    * Vendor code; only its editable state changes, and product lookups fill it only when empty.
    */
   private javax.swing.JTextField vendorText;
   private javax.swing.JComboBox	whCombo;
   private javax.swing.JLabel whDescription;
   private javax.swing.JLabel whLabel;
   // End of variables declaration//GEN-END:variables
}
