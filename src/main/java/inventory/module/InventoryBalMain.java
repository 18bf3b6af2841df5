/*
 * Swing panel for viewing and adjusting the stock balance lines of one product in one warehouse,
 * working in two modes switched by setEnableOfTable. In search mode the user picks a product and a
 * warehouse and presses the main button, which runs fillTable to load that product's stock detail
 * rows with a positive total into a sortable table. In edit mode, selecting a row copies it into
 * the editor pane below through fillTableLineValues, and the focus-lost handlers move quantity
 * between free, allocated and hold while keeping their sum fixed in the freeQty, allocateQty and
 * holdQty fields. Pressing the button again runs ValidateScreen and then saveChanges, which writes
 * the detail row, shifts the product's header totals by the same differences and copies the edits
 * back into the table model. Names, settings and combo contents are read through Check calls keyed
 * by parallel lists of field names and values.
 */
package inventory.module;

import com.sun.rowset.CachedRowSetImpl;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.InputEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.MessageFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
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
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumnModel;

import welleria.Class.Check;
import welleria.Class.Converter;
import welleria.Class.DBConnection;
import welleria.Class.ResultSetTableModel;
import welleria.Class.SelectionOptions;
import welleria.Class.TableSorter;
import welleria.Class.ValidateChecking;
import welleria.Class.VerifierOfaNumber;
import welleria.Entity.Security;
import welleria.Entity.User;

import systemSettings.Account;

public class InventoryBalMain extends JPanel {
    /**
     * Table names are lowercased once here and concatenated into SQL text; dbHeader only names the
     * cached row set in fillTable, while the stock detail and stock header names are the tables
     * actually queried and updated.
     */
    private String dbHeader = "InventoryCurHeader".toLowerCase();
    private String dbDetail = "InventoryCurDetail".toLowerCase();
    private String dbStockHeader = "StockBalHeader".toLowerCase();
    private String dbStockDetail = "StockBalDetail".toLowerCase();
    /**
     * Static, so all instances share it and each constructor sets it again; fillTableLineValues
     * shows any hold time later than this 2998-01-01 midnight value as an empty field. Calendar
     * month 0 is January.
     */
    private static Calendar defaultDate = Calendar.getInstance();
    private static Calendar mySQLDefaultDate = Calendar.getInstance();
    private ResultSetTableModel tableModel;
    private Vector<Object> blankLine = new Vector<Object>();
    private String staffTypeForSales;
    private boolean mustInputCustomer;
    private boolean mustInputSales;
    private boolean mustInputWHLocation;
    /**
     * Uses the JVM default locale, as do the quantity fields built in initComponents, so text
     * those fields display can be parsed back here; updateButtonActionPerformed also parses the
     * integer key fields with it.
     */
    private DecimalFormat qtyFormat = (DecimalFormat) NumberFormat.getNumberInstance();
    /**
     * Working quantities of the row in the editor. Each accepted change in the focus-lost handlers
     * moves an amount between freeQty and one of the other two, so their sum stays equal to
     * subtotalQty as set by fillTableLineValues; saveChanges overwrites all three with the parsed
     * screen values.
     */
    private double freeQty;
    private double allocateQty;
    private double holdQty;
    private double subtotalQty;
    /**
     * View index of the row last loaded into the editor, -1 before any row is loaded; findModelRow
     * falls back to it when no model row matches the key.
     */
    private int editingRow = -1;
    /**
     * Only indices 6 and 8, the two allocation flag columns, are filled; the cell renderer and
     * header in initComponents read just these two, as MessageFormat patterns.
     */
    private String[] columnToolTips;
    private ResourceBundle displayStrings;
    private ResourceBundle errorMessages;
    private User curUser = new User();
    private String font;

    /**
     * The order matters: the bundles must be loaded before the tooltips are read, and
     * initComponents must create the widgets before updateDisplay and setComponents set their
     * texts, fonts, items and listeners.
     */
    public InventoryBalMain(User user) {
        curUser = user;
        setCurrentLocale();
        columnToolTips = new String[11];
        columnToolTips[6] = displayStrings.getString("MustSellToCustomerTip");
        columnToolTips[8] = displayStrings.getString("MustSellBySalesTip");
        defaultDate.set(2998, 0, 1, 0, 0, 0);
        mySQLDefaultDate.set(2999, 0, 1, 0, 0, 0);
        initComponents();
        updateDisplay();
        setComponents(dbHeader, dbDetail);
    }

    /**
     * Both bundles are resolved for the user's locale; getString on them throws
     * MissingResourceException for a missing key, and of the lookups in this class only the header
     * naming in fillTable catches it.
     */
    private void setCurrentLocale() {
        displayStrings =
                ResourceBundle.getBundle("InventoryStrings",
                curUser.getLocale());
        errorMessages =
                ResourceBundle.getBundle("ErrorFile",
                curUser.getLocale());
    }

    /**
     * Reads font names and sizes from displayStrings, so a non-integer size entry makes
     * Integer.parseInt throw; then it replaces the labels set in initComponents with localized
     * texts.
     */
    private void updateDisplay() {
        String fontType = displayStrings.getString("font");
        int fontSize = Integer.parseInt(displayStrings.getString("fontSize"));
        String englishFontType = displayStrings.getString("EnglishFont");
        int EnglishFontSize = Integer.parseInt(displayStrings.getString("EnglishFontSize"));
        Font titleFont = new Font(fontType, Font.BOLD, fontSize + 4);
        Font font = new Font(fontType, Font.PLAIN, fontSize);
        Font englishFont = new Font(englishFontType, Font.PLAIN, EnglishFontSize);
        Font boldFont = new Font(fontType, Font.BOLD | Font.ITALIC, fontSize + 2);
        // getComponents returns only direct children, so widgets inside the scroll pane and the
        // layered pane are not reached by this loop; that is why the editor pane's children and
        // the table get their fonts separately below.
        for (Component component : getComponents()) {
            component.setFont(font);
        }
        for (Component lineComponent : tableLineLayeredPane.getComponents()) {
            lineComponent.setFont(font);
        }
        titleLabel.setFont(titleFont);
        titleLabel.setText(displayStrings.getString("invBalLabel"));
        whLabel.setText(displayStrings.getString("whLabel"));
        productLabel.setText(displayStrings.getString("productLabel"));
        detailTable.setRowHeight(18);
        // The journal, line and sequence widgets stay hidden but still hold the row key that
        // updateButtonActionPerformed parses and passes to saveChanges.
        whJnlLabel.setVisible(false);
        whJnlText.setVisible(false);
        lineLabel.setVisible(false);
        lineText.setVisible(false);
        seqLabel.setVisible(false);
        seqText.setVisible(false);

        whLocationLabel.setText(displayStrings.getString("WHLocation"));
        freeQtyLabel.setText(displayStrings.getString("FreeQty"));
        allocateQtyLabel.setText(displayStrings.getString("AllocateQty"));
        holdQtyLabel.setText(displayStrings.getString("HoldQty"));
        updateByLabel.setText(displayStrings.getString("UpdateBy"));
        updateTimeLabel.setText(displayStrings.getString("UpdateTime"));
        subtotalQtyLabel.setText(displayStrings.getString("Subtotal"));
        subtotalQtyLabel.setFont(boldFont);
        subtotalQtyText.setFont(boldFont);

        customerLabel.setText(displayStrings.getString("CustomerCode"));
        salesLabel.setText(displayStrings.getString("SalesCode"));
        mustSellToCustomerLabel.setText(displayStrings.getString("Allocated"));
        mustSellBySalesLabel.setText(displayStrings.getString("Allocated"));
        cancelButton.setText(displayStrings.getString("cancelButton"));

        detailTable.setFont(font);
        detailTable.getTableHeader().setFont(font);
    }

    private void setComponents(String tableHeader, String tableDetail) {
        ArrayList<String> fields = new ArrayList<String>();
        ArrayList<Object> values = new ArrayList<Object>();

        // fields and values are parallel lists reused for every lookup in this method, so each
        // set, add and remove below reshapes them for the next query; here they are [Code] and
        // [company code] for the Company row.
        fields.add("Code");
        values.add(curUser.getCompanyCode());
        Check.getStrFieldFromDB("Company", fields, values, "BaseCurrency");

        // check if the customer, sales and warehouse location must be input from Boolean settings
        fields.set(0, "CompanyCode");
        // fields becomes [CompanyCode, Type] and values [company code, setting type]; only values
        // index 1 changes between the three reads of the Activate flag.
        fields.add("Type");

        values.add("Inv_Need_Cust");
        mustInputCustomer = Check.getBooleanFieldFromDB("BooleanSettings", fields, values, "Activate");

        values.set(1, "Inv_Need_Sales");
        mustInputSales = Check.getBooleanFieldFromDB("BooleanSettings", fields, values, "Activate");

        values.set(1, "Inv_Need_WHLoca");
        mustInputWHLocation = Check.getBooleanFieldFromDB("BooleanSettings", fields, values, "Activate");

        fields.set(0, "CompanyCode");
        fields.set(1, "Type");

        values.set(0, curUser.getCompanyCode());
        values.set(1, "Inv_Need_Sales");
        // The Prefix column of the Inv_Need_Sales settings row gives the staff type; the sales
        // combo query and getSalesName both filter Staff by it.
        staffTypeForSales = Check.getStrFieldFromDB("BooleanSettings", fields, values, "Prefix");


        //get the warehouse combo 
        Vector<String> WHValues = new Vector<String>();
        // Dropping index 1 leaves a single condition, Active = true, so the combo lists active
        // warehouse codes; the lists then become [WarehouseCode] and the selected code for the
        // name lookup.
        fields.remove(1);
        values.remove(1);
        fields.set(0, "Active");
        values.set(0, true);
        WHValues = Check.getComboValues("Warehouse", "WarehouseCode", "", fields, values, false);
        for (int i = 0; i < WHValues.size(); i++) {
            whCombo.addItem(WHValues.elementAt(i));
        }
        fields.set(0, "WarehouseCode");
        values.set(0, (String) whCombo.getSelectedItem());
        whDescription.setText(Check.getStrFieldFromDB("Warehouse", fields, values, "Name"));

        // Choosing a warehouse refreshes its description and rebuilds the row combo; setWHRowCombo
        // returns at once for a null code, which the combo reports while it has no selection.
        whCombo.addItemListener(new ItemListener() {

            @Override
            public void itemStateChanged(ItemEvent event) {
                ArrayList<String> fields = new ArrayList<String>();
                ArrayList<Object> values = new ArrayList<Object>();

                fields.add("WarehouseCode");
                values.add((String) whCombo.getSelectedItem());
                whDescription.setText(Check.getStrFieldFromDB("Warehouse", fields, values, "Name"));
                setWHRowCombo((String) whCombo.getSelectedItem());
            }
        });

        // Any key press opens the dropdown so the choices appear while typing; the row, column and
        // sales combos use the same pattern.
        whCombo.addKeyListener(new KeyListener() {

            @Override
            public void keyTyped(KeyEvent event) {
            }

            @Override
            public void keyPressed(KeyEvent event) {
                whCombo.showPopup();
            }

            @Override
            public void keyReleased(KeyEvent event) {
            }
        });

        // The row and column lists are built for the warehouse selected at this point. The whCombo
        // listener rebuilds them with the description.
        String whCode = (String) whCombo.getSelectedItem();
        // The column list depends on the warehouse and the selected row, so the row combo must be
        // filled before setWHColCombo reads its selection.
        setWHRowCombo(whCode);

        String rowID = (String) whRowCombo.getSelectedItem();
        setWHColCombo(whCode, rowID);

        // removeAllItems in setWHRowCombo can fire selection events while the list is empty, so
        // the null check keeps setWHColCombo from being called without a row.
        whRowCombo.addItemListener(new ItemListener() {

            @Override
            public void itemStateChanged(ItemEvent event) {
                String whCode = (String) whCombo.getSelectedItem();
                String rowID = (String) whRowCombo.getSelectedItem();
                if (rowID != null) {
                    setWHColCombo(whCode, rowID);
                }
            }
        });

        whRowCombo.addKeyListener(new KeyListener() {

            @Override
            public void keyTyped(KeyEvent event) {
            }

            @Override
            public void keyPressed(KeyEvent event) {
                whRowCombo.showPopup();
            }

            @Override
            public void keyReleased(KeyEvent event) {
            }
        });

        whColCombo.addKeyListener(new KeyListener() {

            @Override
            public void keyTyped(KeyEvent event) {
            }

            @Override
            public void keyPressed(KeyEvent event) {
                whColCombo.showPopup();
            }

            @Override
            public void keyReleased(KeyEvent event) {
            }
        });

        // Enter moves focus on only when validateCustomer accepts the code; otherwise focus stays
        // for correction.
        customerText.setToolTipText(errorMessages.getString("0-10001"));
        customerText.setText("");
        customerName.setText("");
        customerText.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                if (validateCustomer()) {
                    ((JTextField) e.getSource()).transferFocus();
                }
            }
        });
        // The exact mask comparison opens the search only for a right-button release with no
        // modifier key held. The dialog offers active customer accounts of the user's company
        // matched on ID, name or brief name against the current text, and a chosen ID is written
        // back without running validateCustomer.
        customerText.addMouseListener(new MouseAdapter() {

            public void mouseReleased(MouseEvent e) {
                if (e.getModifiers() == InputEvent.BUTTON3_MASK) {
                    SelectionOptions selection = null;
                    if (selection == null) {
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
                        conditionValues.add("A");
                        selection = new SelectionOptions(dbName, searchFieldNames, fieldNamesForShow,
                                search, conditionList, conditionValues, curUser);
                    }
                    if (selection.showDialog(null, displayStrings.getString("AccountSearch"))) {
                        customerText.setText(selection.getSelection());
                    }
                }
            }
        });

        // set sales person combo box

        fields.set(0, "Type");
        // The lists held [WarehouseCode] and a code; after these steps they are [Type, Active] and
        // [staffTypeForSales, true], so the combo lists staff numbers of active staff of the sales
        // type.
        fields.add("Active");
        values.set(0, staffTypeForSales);
        values.add(true);

        Vector<String> salesValues = new Vector<String>();
        salesValues = Check.getComboValues("Staff", "StaffNumber", "", fields, values, false);
        // The leading blank entry lets a line have no sales person; ValidateScreen refuses the
        // blank only when the setting or the sales allocation box requires one.
        salesCombo.addItem("");
        for (int i = 0; i < salesValues.size(); i++) {
            salesCombo.addItem(salesValues.elementAt(i));
        }
        // Every selection change, including to the blank entry, looks the name up again.
        salesCombo.addItemListener(new ItemListener() {

            @Override
            public void itemStateChanged(ItemEvent event) {
                salesName.setText(
                        getSalesName((String) salesCombo.getSelectedItem()));
            }
        });

        salesCombo.addKeyListener(new KeyListener() {

            @Override
            public void keyTyped(KeyEvent event) {
            }

            @Override
            public void keyPressed(KeyEvent event) {
                ((JComboBox) event.getSource()).showPopup();
            }

            @Override
            public void keyReleased(KeyEvent event) {
            }
        });

        //set product# text box
        productText.setText("");
        // Product search works only while the field is editable, that is in search mode. The text
        // is cleared while the dialog is open and restored if the dialog returns false; a chosen
        // product moves focus on.
        productText.addMouseListener(new MouseAdapter() {

            public void mouseReleased(MouseEvent e) {
                JTextField txt = (JTextField) e.getSource();
                if (txt.isEditable() == false) {
                    return;
                }
                String tempOriginal = productText.getText();
                if (e.getModifiers() == InputEvent.BUTTON3_MASK) {
                    productText.setText("");
                    SelectionOptions selection = null;
                    if (selection == null) {
                        String[] searchFieldNames = {"ProductNo", "Description"};
                        String[] fieldsForShow = {"MPQ", "UOM"};
                        String search = tempOriginal;
                        ArrayList<String> conditionList = new ArrayList<String>();
                        ArrayList<Object> conditionValues = new ArrayList<Object>();
                        conditionList.add("Status");
                        conditionValues.add("A");
                        selection = new SelectionOptions("Product", searchFieldNames, fieldsForShow,
                                search, conditionList, conditionValues, curUser);
                    }
                    if (selection.showDialog(null, displayStrings.getString("ProductSearch"))) {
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

        // set action for the text fields
        productText.setToolTipText(errorMessages.getString("0-10001"));
        // Enter normalizes the code by trimming, upper-casing and removing backslashes, so " ab\12
        // " becomes "AB12", and moves focus on only when ValidateChecking.product accepts it, with
        // the same false flag that updateButtonActionPerformed uses.
        productText.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                String productNo = productText.getText().trim().toUpperCase().replace("\\", "");
                productText.setText(productNo);
                if (!ValidateChecking.product(productNo, false)) {
                    productText.requestFocus();
                    productText.selectAll();
                } else {
                    ((JTextField) e.getSource()).transferFocus();
                }
            }
        });
        // Enter in a quantity field moves focus, which triggers the field's focus-lost handler
        // that applies the quantity move.
        allocateQtyText.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                ((JTextField) e.getSource()).transferFocus();
            }
        });
        holdQtyText.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                ((JTextField) e.getSource()).transferFocus();
            }
        });
        // Starts in search mode; the table is still empty here, so the row removal in
        // setEnableOfTable never reaches tableModel, which fillTable has not created yet.
        setEnableOfTable(false);
    }

    /**
     * Lists the chamber rows of one warehouse; the last argument passed to getComboValues is true
     * when the location setting does not require input, while setWHColCombo always passes true.
     */
    private void setWHRowCombo(String whCode) {
        if (whCode == null) {
            return;
        }
        whRowCombo.removeAllItems();
        ArrayList<String> fields = new ArrayList<String>();
        ArrayList<Object> values = new ArrayList<Object>();
        fields.add("WarehouseCode");
        values.add(whCode);
        Vector<String> vectorWHRow = new Vector<String>();
        vectorWHRow = Check.getComboValues("WarehouseChamber", "Row", "", fields, values, !mustInputWHLocation);
        for (int i = 0; i < vectorWHRow.size(); i++) {
            whRowCombo.addItem(vectorWHRow.elementAt(i));
        }
    }

    /**
     * Lists the columns defined for a row of a warehouse; rowID must not be null. A blank row
     * gives a combo holding only a blank, so a location is picked as both parts or neither,
     * matching the pair check in ValidateScreen.
     */
    private void setWHColCombo(String whCode, String rowID) {
        if (whCode == null) {
            return;
        }
        whColCombo.removeAllItems();
        if (rowID.equals("")) {
            whColCombo.addItem("");
            return;
        }
        ArrayList<String> fields = new ArrayList<String>();
        ArrayList<Object> values = new ArrayList<Object>();
        fields.add("WarehouseCode");
        fields.add("Row");
        values.add(whCode);
        values.add(rowID);
        Vector<String> vectorWHColumn = Check.getComboValues("WarehouseChamber", "ColForRow", "", fields, values, true);
        for (int i = 0; i < vectorWHColumn.size(); i++) {
            whColCombo.addItem(vectorWHColumn.elementAt(i));
        }
    }

    /**
     * Returns false for an empty code only when a customer is mandatory; an empty optional code
     * passes without a lookup. A non-empty code is written back upper-cased and must match an
     * active customer account of the company. On a miss the name label shows the error, the user
     * may open customer creation, and the method returns false either way, so the caller has to
     * validate again.
     */
    private boolean validateCustomer() {
        boolean result = true;
        String cCode = customerText.getText().trim().toUpperCase();
        if (cCode.equals("")) {
            if (mustInputCustomer) {
                return false;
            }
        }

        customerText.setText(cCode);
        if (!cCode.equals("")) {
            ArrayList<String> fields = new ArrayList<String>();
            ArrayList<Object> values = new ArrayList<Object>();
            fields.add("CompanyCode");
            fields.add("AccountID");
            fields.add("Status");
            fields.add("IfCustomer");
            values.add(curUser.getCompanyCode());
            values.add(cCode);
            values.add("A");
            values.add(true);
            String cName =
                    Check.getStrFieldFromDB("Account", fields, values, "Name");

            if (cName == null) {
                result = false;
                String message = MessageFormat.format(errorMessages.getString("4-10116"), customerLabel.getText(), "");
                customerName.setText(message);
                customerText.selectAll();
                customerText.requestFocus();

                message = MessageFormat.format(errorMessages.getString("3-10008"), customerLabel.getText().trim(), customerText.getText());
                int result1 = JOptionPane.showConfirmDialog(null, message, null, JOptionPane.YES_NO_OPTION);
                if (result1 == JOptionPane.YES_OPTION) {
                    String optionName = "CustomerMaster";
                    // Creation opens only when Security grants the CustomerMaster option to the
                    // user; otherwise a message is shown and nothing is created.
                    if (Security.checkIfUserCanAccessOption(curUser, optionName)) {
                        Account customer = new Account(true, cCode, false, curUser);
                        Check.showCreateOption(customer, optionName,
                                errorMessages.getString(
                                "Customer") + " " + errorMessages.getString(
                                "Creation"));
                    } else {
                        message = MessageFormat.format(errorMessages.getString("4-10155"), customerLabel.getText().trim());
                        JOptionPane.showMessageDialog(this, message);
                    }
                }
            } else {
                customerName.setText(cName);
            }
        }
        return result;
    }

    /**
     * Returns the name of the staff member with this number and the sales staff type, as
     * getStrFieldFromDB reports it; fillTableLineValues and the sales combo listener show the
     * result directly.
     */
    private String getSalesName(String staffNumber) {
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
     * Adds free, allocated and hold quantities over all stock detail rows of the product in the
     * user's company and the selected warehouse; rows with totals 5 and 3 give 8. SQL and
     * connection errors are printed and the sum reached so far is returned.
     */
    private double getStockQty(String product, String customer, String salesCode) {
        double result = 0;
        String sql = "SELECT * FROM " + dbStockDetail
                + " WHERE ProductNo = ? AND CompanyCode = ? AND WarehouseCode = ?";
        try {
            Connection conn = new DBConnection().getConnection(false);
            try {
                PreparedStatement stat = conn.prepareStatement(sql);
                stat.setString(1, product);
                stat.setString(2, curUser.getCompanyCode());
                stat.setString(3, (String) whCombo.getSelectedItem());
                ResultSet rs = stat.executeQuery();
                while (rs != null
                        && rs.next()) {
                    result += rs.getDouble("FreeQty");
                    result += rs.getDouble("AllocateQty");
                    result += rs.getDouble("HoldQty");
                }
                rs.close();
                stat.close();
                conn.close();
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
        return result;
    }

    /**
     * Loads the product's stock detail rows for the company and warehouse, skipping rows whose
     * three quantities sum to zero or less, ordered by location. The SELECT order fixes the column
     * indices used across the class: 0 and 1 location, 2 to 4 free, allocated and hold, 5 to 8
     * customer and sales with their flags, 9 and 10 hold user and time, 11 to 13 the row key and
     * 14 the free sample flag.
     */
    protected void fillTable() {
        String conditions =
                "ProductNo = ? AND CompanyCode = ? AND WarehouseCode = ?"
                + " AND FreeQty+AllocateQty+HoldQty > 0";
        String sql =
                "SELECT WHRow, WHCol,"
                + "FreeQty, AllocateQty,"
                + "HoldQty,"
                + "BuyForCustomer, MustSellToCustomer, "
                + " BuyBySales, MustSellBySales," + "HoldBy,"
                + "HoldTime,WHJnl,InLogLine," + "InLogSeq,FreeSample FROM "
                + dbStockDetail + " WHERE " + conditions + " ORDER BY WHRow, WHCol";
        try {
            Connection conn = new DBConnection().getConnection(false);
            PreparedStatement stat = null;
            try {
                stat = conn.prepareStatement(sql);
                stat.setString(1, productText.getText().toUpperCase());
                stat.setString(2, curUser.getCompanyCode());
                stat.setString(3, (String) whCombo.getSelectedItem());
                ResultSet rs = stat.executeQuery();
                // The rows are copied into a CachedRowSetImpl so the data outlives the connection
                // closed just below; the model and sorter are rebuilt on every call, replacing any
                // earlier tableModel.
                CachedRowSetImpl rsHeader = new CachedRowSetImpl();
                rsHeader.setTableName(dbHeader);
                rsHeader.populate(rs);

                ArrayList<Integer> fixedCols = new ArrayList<Integer>();
                tableModel = new ResultSetTableModel(rsHeader, false, null,
                        fixedCols);

                // The TableSorter sits between the view and tableModel and sorts on header clicks,
                // so view rows can differ from model rows; saveChanges therefore finds its row
                // with findModelRow instead of using the selected view index.
                TableSorter sorterBySL = new TableSorter(tableModel);
                detailTable.setModel(sorterBySL);
                sorterBySL.setTableHeader(detailTable.getTableHeader());
                detailTable.getTableHeader().setToolTipText(errorMessages.getString("TableSorting"));

                // Single selection keeps exactly one row feeding the editor pane.
                detailTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
                try {
                    if (rs != null) {
                        rs.close();
                    }
                    stat.close();
                    conn.close();
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            } catch (SQLException e) {
                JOptionPane.showMessageDialog(
                        this,
                        errorMessages.getString("4-10113") + "\n" + e);
                e.printStackTrace();
            } finally {
                if (stat != null) {
                    stat.close();
                }
                conn.close();
            }
        } catch (SQLException e) {
            JOptionPane.showMessageDialog(this,
                    errorMessages.getString("4-10113")
                    + "\n" + e);
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // When no model has been loaded, for instance after a failed first query, the table has no
        // columns and the header and hiding steps are skipped.
        if (detailTable.getColumnCount() == 0) {
            return;
        }
        TableColumnModel colModel = detailTable.getColumnModel();

        // Header text comes from displayStrings keyed by column name, with both flag columns shown
        // as Allocated; a name with no key makes getString throw, and the raw column name is kept.
        for (int i = 0; i < detailTable.getColumnCount(); i++) {
            String columnName = detailTable.getColumnName(i);
            if (columnName.equals("MustSellToCustomer")
                    || columnName.equals("MustSellBySales")) {
                columnName = "Allocated";
            }
            String colName = columnName;
            try {
                colName = displayStrings.getString(columnName);
            } catch (Exception e) {
            }
            colModel.getColumn(i).setHeaderValue(colName);
        }

        // hide correlated field
        colModel.getColumn(9).setMaxWidth(0);
        colModel.getColumn(9).setMinWidth(0);
        detailTable.getTableHeader().getColumnModel().getColumn(9).
                setMaxWidth(0);
        detailTable.getTableHeader().getColumnModel().getColumn(9).
                setMinWidth(0);
        colModel.getColumn(10).setMaxWidth(0);
        colModel.getColumn(10).setMinWidth(0);
        detailTable.getTableHeader().getColumnModel().getColumn(10).
                setMaxWidth(0);
        detailTable.getTableHeader().getColumnModel().getColumn(10).
                setMinWidth(0);
        colModel.getColumn(11).setMaxWidth(0);
        colModel.getColumn(11).setMinWidth(0);
        detailTable.getTableHeader().getColumnModel().getColumn(11).
                setMaxWidth(0);
        detailTable.getTableHeader().getColumnModel().getColumn(11).
                setMinWidth(0);
        colModel.getColumn(12).setMaxWidth(0);
        colModel.getColumn(12).setMinWidth(0);
        detailTable.getTableHeader().getColumnModel().getColumn(12).
                setMaxWidth(0);
        detailTable.getTableHeader().getColumnModel().getColumn(12).
                setMinWidth(0);
        colModel.getColumn(13).setMaxWidth(0);
        colModel.getColumn(13).setMinWidth(0);
        detailTable.getTableHeader().getColumnModel().getColumn(13).
                setMaxWidth(0);
        detailTable.getTableHeader().getColumnModel().getColumn(13).
                setMinWidth(0);

        // Selecting the first row and filling the editor means the editor shows a row as soon as a
        // non-empty load finishes.
        if (detailTable.getRowCount() > 0) {
            detailTable.changeSelection(0, 0, false, false);
            fillTableLineValues();
        }

    }

    /** This method is called from within the constructor to
     * initialize the form.
     */
    @SuppressWarnings("unchecked")
    private void initComponents() {

        titleLabel = new JLabel();
        whLabel = new JLabel();
        whCombo = new JComboBox<String>();
        whDescription = new JLabel();
        productLabel = new JLabel();
        productText = new JTextField();
        jScrollPane1 = new JScrollPane();
        // For view columns 6 and 8 the cell tooltip names the code held in the column to the left;
        // with "C01" in column 5 the pattern in columnToolTips[6] is formatted with ": C01", and
        // an empty code removes the tooltip.
        detailTable = new JTable() {

            public Component
                    prepareRenderer(TableCellRenderer renderer, int rowIndex,
                    int vColIndex) {
                Component c = super.prepareRenderer(renderer, rowIndex, vColIndex);
                if ((vColIndex == 6 || vColIndex == 8) && c instanceof JComponent) {
                    JComponent jc = (JComponent) c;
                    if (!getValueAt(rowIndex, vColIndex - 1).toString().equals("")) {
                        String message = MessageFormat.format(columnToolTips[vColIndex], ": " + getValueAt(rowIndex, vColIndex - 1).toString());
                        jc.setToolTipText(message);
                    } else {
                        jc.setToolTipText(null);
                    }
                }
                return c;
            }

            //Implement table header tool tips.
            protected JTableHeader createDefaultTableHeader() {
                // Header tooltips use the model index of the column under the mouse, so the two
                // flag columns get their pattern formatted with an empty argument and every other
                // column gets an empty string.
                return new JTableHeader(columnModel) {


                    public String getToolTipText(MouseEvent e) {
                        String tip = null;
                        Point p = e.getPoint();
                        int index = columnModel.getColumnIndexAtX(p.x);
                        int realIndex =
                                columnModel.getColumn(index).getModelIndex();
                        String message = "";
                        if (realIndex == 6 || realIndex == 8) {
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
        whRowText = new JTextField();
        whColText = new JTextField();
        whJnlLabel = new JLabel();
        // The journal, line and sequence fields format integers; updateButtonActionPerformed
        // parses them back with qtyFormat, so a grouped display such as 1,234 reads as 1234 in a
        // locale with comma grouping.
        whJnlText = new JFormattedTextField(NumberFormat.getIntegerInstance());
        lineText = new JFormattedTextField(NumberFormat.getIntegerInstance());
        seqText = new JFormattedTextField(NumberFormat.getIntegerInstance());
        seqLabel = new JLabel();
        lineLabel = new JLabel();
        freeQtyText =
                new JFormattedTextField(NumberFormat.getNumberInstance());
        freeQtyLabel = new JLabel();
        allocateQtyLabel = new JLabel();
        allocateQtyText =
                new
                JFormattedTextField(NumberFormat.getNumberInstance());
        holdQtyLabel = new JLabel();
        holdQtyText =
                new JFormattedTextField(NumberFormat.getNumberInstance());
        updateByLabel = new JLabel();
        updateByText = new JTextField();
        updateTimeLabel = new JLabel();
        // Hold time shows a medium date and short time in the user's locale; saveChanges puts a
        // Timestamp here and fillTableLineValues puts the stored time or null.
        updateTimeText = new JFormattedTextField(DateFormat.getDateTimeInstance
                (DateFormat.MEDIUM, DateFormat.SHORT, curUser.getLocale()));
        salesLabel = new JLabel();
        salesCombo = new JComboBox<String>();
        customerLabel = new JLabel();
        customerText = new JTextField();
        mustSellToCustomerLabel = new JLabel();
        mustSellToCustomerCheckBox = new JCheckBox();
        mustSellBySalesLabel = new JLabel();
        mustSellBySalesCheckBox = new JCheckBox();
        customerName = new JLabel();
        salesName = new JLabel();
        subtotalQtyLabel = new JLabel();
        subtotalQtyText =
                new JFormattedTextField(NumberFormat.getNumberInstance());
        messageLabel = new JLabel();
        whColCombo = new JComboBox<String>();
        whRowCombo = new JComboBox<String>();

        // updateDisplay later replaces many of these texts and fonts from the bundles, and
        // setComponents clears the customer and product texts.
        titleLabel.setFont(new Font("微软雅黑", 1, 16));
        titleLabel.setText("Stock Balance Maintenance");
        titleLabel.setFocusable(false);

        whLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        whLabel.setText("Warehouse:");

        whCombo.setFont(new Font("Times New Roman", 0, 12));
        whCombo.setModel(new DefaultComboBoxModel<String>());
        whCombo.setName("WarehouseCode"); // NOI18N

        whDescription.setFont(new Font("微软雅黑", 2, 12));
        whDescription.setText("Description");

        productLabel.setText("Product Code:");

        productText.setText("12345678901234567890");
        productText.setName("ProductNo"); // NOI18N

        // With this off, the focused field's input verifier is not run when the table is clicked,
        // so a rejected quantity does not block moving to another row.
        detailTable.setVerifyInputWhenFocusTarget(false);
        detailTable.addMouseListener(new MouseAdapter() {

            public void mousePressed(MouseEvent evt) {
                detailTableMousePressed(evt);
            }
        });
        jScrollPane1.setViewportView(detailTable);

        updateButton.setText("Update");
        updateButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                updateButtonActionPerformed(evt);
            }
        });

        cancelButton.setText("Cancel");
        cancelButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                cancelButtonActionPerformed(evt);
            }
        });

        tableLineLayeredPane.setBorder(BorderFactory.createTitledBorder(BorderFactory.createTitledBorder("")));

        whLocationLabel.setText("WH Location:");
        whLocationLabel.setBounds(10, 10, 90, 17);
        tableLineLayeredPane.add(whLocationLabel, JLayeredPane.DEFAULT_LAYER);

        // The row and column text fields share their bounds with the two combos added at the end;
        // fillTableLineValues shows one pair or the other, text for a stored location and combos
        // for a blank one.
        whRowText.setText("AA");
        whRowText.setEnabled(false);
        whRowText.setBounds(110, 10, 38, 23);
        tableLineLayeredPane.add(whRowText, JLayeredPane.DEFAULT_LAYER);

        whColText.setText("01");
        whColText.setEnabled(false);
        whColText.setBounds(180, 10, 38, 23);
        tableLineLayeredPane.add(whColText, JLayeredPane.DEFAULT_LAYER);

        whJnlLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        whJnlLabel.setText("WHJnl:");
        whJnlLabel.setBounds(309, 10, 50, 17);
        tableLineLayeredPane.add(whJnlLabel, JLayeredPane.DEFAULT_LAYER);

        whJnlText.setText("123");
        whJnlText.setEnabled(false);
        whJnlText.setName("Line"); // NOI18N
        whJnlText.setBounds(380, 10, 61, 21);
        tableLineLayeredPane.add(whJnlText, JLayeredPane.DEFAULT_LAYER);

        lineText.setText("123");
        lineText.setEnabled(false);
        lineText.setName("Line"); // NOI18N
        lineText.setBounds(510, 10, 61, 21);
        tableLineLayeredPane.add(lineText, JLayeredPane.DEFAULT_LAYER);

        seqText.setText("123");
        seqText.setEnabled(false);
        seqText.setName("Line"); // NOI18N
        seqText.setBounds(630, 10, 61, 21);
        tableLineLayeredPane.add(seqText, JLayeredPane.DEFAULT_LAYER);

        seqLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        seqLabel.setText("Seq:");
        seqLabel.setBounds(580, 10, 40, 17);
        tableLineLayeredPane.add(seqLabel, JLayeredPane.DEFAULT_LAYER);

        lineLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        lineLabel.setText("Line#:");
        lineLabel.setBounds(454, 10, 50, 17);
        tableLineLayeredPane.add(lineLabel, JLayeredPane.DEFAULT_LAYER);

        freeQtyText.setHorizontalAlignment(SwingConstants.RIGHT);
        freeQtyText.setText("0");
        freeQtyText.setEnabled(false);
        freeQtyText.setBounds(110, 40, 80, 21);
        tableLineLayeredPane.add(freeQtyText, JLayeredPane.DEFAULT_LAYER);

        freeQtyLabel.setText("Free Qty:");
        freeQtyLabel.setName(""); // NOI18N
        freeQtyLabel.setBounds(10, 40, 80, 17);
        tableLineLayeredPane.add(freeQtyLabel, JLayeredPane.DEFAULT_LAYER);

        allocateQtyLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        allocateQtyLabel.setText("Allocate Qty:");
        allocateQtyLabel.setBounds(210, 40, 103, 17);
        tableLineLayeredPane.add(allocateQtyLabel, JLayeredPane.DEFAULT_LAYER);

        allocateQtyText.setHorizontalAlignment(SwingConstants.RIGHT);
        allocateQtyText.setText("0");
        // Leaving the allocated field applies the move between free and allocated quantity through
        // allocateQtyTextFocusLost.
        allocateQtyText.addFocusListener(new FocusAdapter() {

            public void focusLost(FocusEvent evt) {
                allocateQtyTextFocusLost(evt);
            }
        });
        allocateQtyText.setBounds(320, 40, 84, 21);
        tableLineLayeredPane.add(allocateQtyText, JLayeredPane.DEFAULT_LAYER);

        holdQtyLabel.setText("Hold Qty:");
        holdQtyLabel.setBounds(10, 70, 80, 17);
        tableLineLayeredPane.add(holdQtyLabel, JLayeredPane.DEFAULT_LAYER);

        holdQtyText.setHorizontalAlignment(SwingConstants.RIGHT);
        holdQtyText.setText("0");
        holdQtyText.addFocusListener(new FocusAdapter() {

            public void focusLost(FocusEvent evt) {
                holdQtyTextFocusLost(evt);
            }
        });
        holdQtyText.setBounds(110, 70, 83, 21);
        tableLineLayeredPane.add(holdQtyText, JLayeredPane.DEFAULT_LAYER);

        updateByLabel.setText("updated By");
        updateByLabel.setBounds(240, 70, 79, 17);
        tableLineLayeredPane.add(updateByLabel, JLayeredPane.DEFAULT_LAYER);

        updateByText.setText("User");
        updateByText.setEnabled(false);
        updateByText.setBounds(320, 70, 80, 20);
        tableLineLayeredPane.add(updateByText, JLayeredPane.DEFAULT_LAYER);

        updateTimeLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        updateTimeLabel.setText("at");
        updateTimeLabel.setBounds(417, 70, 80, 20);
        tableLineLayeredPane.add(updateTimeLabel, JLayeredPane.DEFAULT_LAYER);

        updateTimeText.setText("20100101");
        updateTimeText.setEnabled(false);
        updateTimeText.setBounds(510, 70, 160, 20);
        tableLineLayeredPane.add(updateTimeText, JLayeredPane.DEFAULT_LAYER);

        salesLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        salesLabel.setText("Sales Person");
        salesLabel.setBounds(370, 120, 100, 20);
        tableLineLayeredPane.add(salesLabel, JLayeredPane.DEFAULT_LAYER);

        salesCombo.setModel(new DefaultComboBoxModel<String>());
        salesCombo.setBounds(480, 120, 74, 23);
        tableLineLayeredPane.add(salesCombo, JLayeredPane.DEFAULT_LAYER);

        customerLabel.setText("Customer#:");
        customerLabel.setBounds(10, 120, 79, 17);
        tableLineLayeredPane.add(customerLabel, JLayeredPane.DEFAULT_LAYER);

        customerText.setText("123456");
        customerText.setBounds(110, 120, 60, 23);
        tableLineLayeredPane.add(customerText, JLayeredPane.DEFAULT_LAYER);

        mustSellToCustomerLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        mustSellToCustomerLabel.setText("Allocated:");
        mustSellToCustomerLabel.setBounds(180, 120, 100, 25);
        tableLineLayeredPane.add(mustSellToCustomerLabel, JLayeredPane.DEFAULT_LAYER);

        mustSellToCustomerCheckBox.setText("No");
        mustSellToCustomerCheckBox.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                mustSellToCustomerCheckBoxActionPerformed(evt);
            }
        });
        mustSellToCustomerCheckBox.setBounds(290, 120, 57, 25);
        tableLineLayeredPane.add(mustSellToCustomerCheckBox, JLayeredPane.DEFAULT_LAYER);

        mustSellBySalesLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        mustSellBySalesLabel.setText("Allocated:");
        mustSellBySalesLabel.setBounds(560, 120, 87, 25);
        tableLineLayeredPane.add(mustSellBySalesLabel, JLayeredPane.DEFAULT_LAYER);

        mustSellBySalesCheckBox.setText("No");
        mustSellBySalesCheckBox.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                mustSellBySalesCheckBoxActionPerformed(evt);
            }
        });
        mustSellBySalesCheckBox.setBounds(650, 120, 63, 25);
        tableLineLayeredPane.add(mustSellBySalesCheckBox, JLayeredPane.DEFAULT_LAYER);

        customerName.setText("c.name");
        customerName.setBounds(110, 150, 270, 21);
        tableLineLayeredPane.add(customerName, JLayeredPane.DEFAULT_LAYER);

        salesName.setText("Sales Name");
        salesName.setBounds(480, 150, 210, 20);
        tableLineLayeredPane.add(salesName, JLayeredPane.DEFAULT_LAYER);

        subtotalQtyLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        subtotalQtyLabel.setText("Subtotal Qty:");
        subtotalQtyLabel.setBounds(410, 40, 103, 17);
        tableLineLayeredPane.add(subtotalQtyLabel, JLayeredPane.DEFAULT_LAYER);

        subtotalQtyText.setEditable(false);
        subtotalQtyText.setHorizontalAlignment(SwingConstants.RIGHT);
        subtotalQtyText.setText("0");
        subtotalQtyText.setBounds(520, 40, 84, 21);
        tableLineLayeredPane.add(subtotalQtyText, JLayeredPane.DEFAULT_LAYER);

        messageLabel.setText("Message");
        messageLabel.setBounds(110, 90, 320, 17);
        tableLineLayeredPane.add(messageLabel, JLayeredPane.DEFAULT_LAYER);

        whColCombo.setBounds(180, 10, 60, 23);
        tableLineLayeredPane.add(whColCombo, JLayeredPane.DEFAULT_LAYER);

        whRowCombo.setBounds(110, 10, 60, 23);
        tableLineLayeredPane.add(whRowCombo, JLayeredPane.DEFAULT_LAYER);

        // Stacks the title, the product and warehouse line, the table, the editor pane and the
        // buttons; only the table's scroll pane grows vertically, and linkSize gives both buttons
        // the same width and height.
        GroupLayout layout = new GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(layout.createSequentialGroup().addContainerGap().addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(layout.createSequentialGroup().addComponent(titleLabel, GroupLayout.PREFERRED_SIZE, 292, GroupLayout.PREFERRED_SIZE).addContainerGap(441, Short.MAX_VALUE)).addGroup(layout.createSequentialGroup().addGroup(layout.createParallelGroup(GroupLayout.Alignment.TRAILING).addComponent(tableLineLayeredPane, GroupLayout.Alignment.LEADING, GroupLayout.DEFAULT_SIZE, 712, Short.MAX_VALUE).addComponent(jScrollPane1, GroupLayout.Alignment.LEADING, GroupLayout.DEFAULT_SIZE, 712, Short.MAX_VALUE).addGroup(GroupLayout.Alignment.LEADING, layout.createSequentialGroup().addComponent(productLabel, GroupLayout.PREFERRED_SIZE, 83, GroupLayout.PREFERRED_SIZE).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(productText, GroupLayout.PREFERRED_SIZE, 180, GroupLayout.PREFERRED_SIZE).addGap(18, 18, 18).addComponent(whLabel, GroupLayout.PREFERRED_SIZE, 81, GroupLayout.PREFERRED_SIZE).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(whCombo, GroupLayout.PREFERRED_SIZE, 54, GroupLayout.PREFERRED_SIZE).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(whDescription, GroupLayout.PREFERRED_SIZE, 281, GroupLayout.PREFERRED_SIZE)).addGroup(layout.createSequentialGroup().addComponent(updateButton, GroupLayout.PREFERRED_SIZE, 81, GroupLayout.PREFERRED_SIZE).addGap(35, 35, 35).addComponent(cancelButton))).addGap(21, 21, 21))))
        );
        layout.linkSize(SwingConstants.HORIZONTAL, new Component[]{cancelButton, updateButton});

        layout.setVerticalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(layout.createSequentialGroup().addContainerGap().addComponent(titleLabel).addGap(18, 18, 18).addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(whLabel, GroupLayout.PREFERRED_SIZE, 17, GroupLayout.PREFERRED_SIZE).addComponent(productLabel).addComponent(whDescription).addComponent(whCombo, GroupLayout.PREFERRED_SIZE, 22, GroupLayout.PREFERRED_SIZE).addComponent(productText, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)).addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED).addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 160, Short.MAX_VALUE).addGap(18, 18, 18).addComponent(tableLineLayeredPane, GroupLayout.PREFERRED_SIZE, 182, GroupLayout.PREFERRED_SIZE).addGap(18, 18, 18).addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(cancelButton).addComponent(updateButton)).addGap(40, 40, 40))
        );
        layout.linkSize(SwingConstants.VERTICAL, new Component[]{cancelButton, updateButton});

    }

    /**
     * A press on the table with a row selected reloads the editor from that row, overwriting any
     * unsaved editor values of the previous row.
     */
    private void detailTableMousePressed(MouseEvent evt) {

        JTable table = (JTable) evt.getSource();
        int curRow = table.getSelectedRow();
        if (curRow >= 0) {
            fillTableLineValues();
        }
    }

    /**
     * Moves quantity between free and allocated when the entered value differs from allocateQty;
     * negative input becomes 0 and the increase, new minus old, must not exceed freeQty. With free
     * 10 and allocated 5, entering 8 moves 3 and leaves free 7, entering 2 gives 3 back and leaves
     * free 13, and entering 20 asks for 15 and is refused with a message and focus kept.
     */
    private void allocateQtyTextFocusLost(FocusEvent evt) {
        // A blank field is set to 0 first so the parse below sees a number.
        if (allocateQtyText.getText().trim().equals("")) {
            allocateQtyText.setValue(0);
        }
        Double aqty = null;
        try {
            aqty = qtyFormat.parse(allocateQtyText.getText()).doubleValue();
            if (aqty.doubleValue() != this.allocateQty) {
                if (aqty < 0) {
                    aqty = 0.0;
                    allocateQtyText.setValue(aqty);
                }
                double tempQty = aqty - allocateQty;
                if (tempQty > freeQty) {
                    if (freeQty == 0) {
                        messageLabel.setText(freeQtyLabel.getText()
                                + " is zero, cannot move to "
                                + allocateQtyLabel.getText());
                    } else {
                        messageLabel.setText("You cannot move "
                                + "exceeding "
                                + freeQtyLabel.getText()
                                + " to "
                                + allocateQtyLabel.getText());
                    }
                    allocateQtyText.requestFocus();
                    allocateQtyText.selectAll();
                } else {
                    // Dropping allocation to 0 also clears both allocation boxes, since
                    // ValidateScreen refuses those flags without allocated quantity.
                    if (aqty.doubleValue() == 0.0){
                        mustSellToCustomerCheckBox.setSelected(false);
                        mustSellBySalesCheckBox.setSelected(false);
                        setCustomerCheckBox();
                        setSalesCheckBox(); 
                        
                    }
                    messageLabel.setText("");
                    freeQty -= tempQty;
                    allocateQty = aqty;
                    freeQtyText.setValue(freeQty);
                    // The verifier bounds depend on freeQty, so they are refreshed after every
                    // accepted move.
                    setQtyEditors();
                }
            } else {
                messageLabel.setText("");
            }
        } catch (ParseException e1) {
            allocateQtyText.requestFocus();
        }
    }

    /**
     * Same move as the allocated handler but between free and hold. Negatives are clamped before
     * the comparison here, so entering -4 with hold already 0 changes nothing, and a hold of 0
     * leaves the allocation boxes as they are.
     */
    private void holdQtyTextFocusLost(FocusEvent evt) {
        if (holdQtyText.getText().trim().equals("")) {
            holdQtyText.setValue(0);
        }
        Double hqty = null;
        try {
            hqty = qtyFormat.parse(holdQtyText.getText()).doubleValue();
            if (hqty < 0.0) {
                hqty = 0.0;
                holdQtyText.setValue(hqty);
            }
            if (hqty.doubleValue() != this.holdQty) {
                double tempQty = hqty - holdQty;
                if (tempQty > freeQty) {
                    if (freeQty == 0) {
                        messageLabel.setText(freeQtyLabel.getText()
                                + " is zero, cannot move to "
                                + holdQtyLabel.getText());
                    } else {
                        messageLabel.setText("You cannot move "
                                + "exceeding "
                                + freeQtyLabel.getText()
                                + " to "
                                + holdQtyLabel.getText());
                    }
                    holdQtyText.requestFocus();
                    holdQtyText.selectAll();
                } else {
                    messageLabel.setText("");
                    freeQty -= tempQty;
                    holdQty = hqty;
                    freeQtyText.setValue(freeQty);
                    setQtyEditors();
                }
            } else {
                messageLabel.setText("");
            }
        } catch (ParseException e1) {
            holdQtyText.requestFocus();
        }
    }

    private void mustSellBySalesCheckBoxActionPerformed(ActionEvent evt) {
        setSalesCheckBox();
    }

    private void mustSellToCustomerCheckBoxActionPerformed(ActionEvent evt) {
        setCustomerCheckBox();
    }

    /**
     * The button acts by mode, read from the table's visibility. In search mode it validates the
     * product and loads the table, switching to edit mode only when rows were found; in edit mode
     * it validates the editor and saves the row whose key sits in the hidden journal, line and
     * sequence fields.
     */
    private void updateButtonActionPerformed(ActionEvent evt) {
        if (!jScrollPane1.isVisible()) {

            String productNo =
                    productText.getText().trim().toUpperCase().
                    replace("\\", "");
            productText.setText(productNo);
            if (!ValidateChecking.product(productNo, false)) {
                productText.requestFocus();
                productText.selectAll();
            } else {
                fillTable();
                if (detailTable.getRowCount() == 0) {
                    String message = MessageFormat.format(errorMessages.getString("4-10160"), productNo);
                    JOptionPane.showMessageDialog(this, message);
                    return;
                }
                setEnableOfTable(true);
            }
        } else {

            // ValidateScreen shows its own messages, so a failure here just returns.
            if (!ValidateScreen()) {
                return;
            } else {
                try {
                    // Each key is parsed with qtyFormat and truncated to int; a parse failure is
                    // printed and nothing is saved.
                    int whj = qtyFormat.parse(whJnlText.getText()).intValue();
                    int line = qtyFormat.parse(lineText.getText()).intValue();
                    int seq = qtyFormat.parse(seqText.getText()).intValue();
                    saveChanges(whj, line, seq);
                } catch (ParseException e1) {
                    e1.printStackTrace();
                }
            }
        }
    }

    /**
     * Copies the selected view row into the editor; a row must be selected. The casts need Double
     * quantities, Boolean flags, a Timestamp hold time and Integer keys in the model.
     */
    private void fillTableLineValues() {
        int curRow = detailTable.getSelectedRow();
        String whRow = (String) detailTable.getValueAt(curRow, 0);
        String whCol = (String) detailTable.getValueAt(curRow, 1);
        whRowText.setText(whRow);
        whRowCombo.setSelectedItem(whRow);
        editingRow = curRow;

        whColText.setText(whCol);
        whColCombo.setSelectedItem(whCol);

        // A stored row with no location shows the combos so one can be assigned, while a row with
        // a location shows it read-only; saveChanges writes a location only while the combos are
        // visible.
        if ((whRow.equals("") && whCol.equals(""))) {
            whRowCombo.setVisible(true);
            whColCombo.setVisible(true);
            whRowText.setVisible(false);
            whColText.setVisible(false);
        } else {
            whRowCombo.setVisible(false);
            whColCombo.setVisible(false);
            whRowText.setVisible(true);
            whColText.setVisible(true);
        }

        freeQty = (Double) detailTable.getValueAt(curRow, 2);
        allocateQty = (Double) detailTable.getValueAt(curRow, 3);
        holdQty = (Double) detailTable.getValueAt(curRow, 4);
        // The subtotal is fixed at load, for example 7 + 3 + 0 gives 10, and the focus handlers
        // keep the three quantity fields summing to it.
        subtotalQty = freeQty + allocateQty + holdQty;

        freeQtyText.setValue(freeQty);
        allocateQtyText.setValue(allocateQty);
        holdQtyText.setValue(holdQty);
        subtotalQtyText.setValue(subtotalQty);
        // Called after the working quantities are set because its bounds are computed from them.
        setQtyEditors();
        customerText.setText((String) detailTable.getValueAt(curRow, 5));
        customerName.setText(getAccountName(customerText.getText(), curUser.getCompanyCode(),
                true));
        mustSellToCustomerCheckBox.setSelected((Boolean) detailTable.getValueAt(
                curRow, 6));
        salesCombo.setSelectedItem((String) detailTable.getValueAt(curRow, 7));
        salesName.setText(getSalesName((String) salesCombo.getSelectedItem()));
        mustSellBySalesCheckBox.setSelected((Boolean) detailTable.getValueAt(
                curRow, 8));

        // setSelected fires no action event, so the Yes and No texts are refreshed here by hand.
        setCustomerCheckBox();
        setSalesCheckBox();
        updateByText.setText((String) detailTable.getValueAt(curRow, 9));
        java.util.Date tempDate =
                (Timestamp) detailTable.getValueAt(curRow, 10);
        // Hold times later than 2998-01-01 are shown as empty; earlier ones are shown as stored.
        if (defaultDate.getTime().before(tempDate)) {
            updateTimeText.setValue(null);
        } else {
            updateTimeText.setValue(tempDate);
        }
        // The hidden key fields take the row's journal, line and sequence;
        // updateButtonActionPerformed reads them back to address the row on save.
        whJnlText.setValue((Integer) detailTable.getValueAt(curRow, 11));
        lineText.setValue((Integer) detailTable.getValueAt(curRow, 12));
        seqText.setValue((Integer) detailTable.getValueAt(curRow, 13));

        messageLabel.setText("");
        // The message label then shows the quantity handlers' refusals in red.
        messageLabel.setForeground(Color.red);
    }

    /**
     * Each upper bound is the most the field can reach by taking all free quantity, truncated to
     * int: free 7.5 with hold 2 gives 9 for hold.
     */
    private void setQtyEditors() {
        holdQtyText.setInputVerifier(new VerifierOfaNumber(0, (int) (freeQty + holdQty), curUser));
        allocateQtyText.setInputVerifier(new VerifierOfaNumber(0, (int) (freeQty + allocateQty), curUser));
    }

    /**
     * Checkbox text follows its state, using the Yes and No entries of errorMessages;
     * setSalesCheckBox does the same for the sales box.
     */
    private void setCustomerCheckBox() {
        if (mustSellToCustomerCheckBox.isSelected()) {
            mustSellToCustomerCheckBox.setText(errorMessages.getString("Yes"));
        } else {
            mustSellToCustomerCheckBox.setText(errorMessages.getString("No"));
        }
    }

    private void setSalesCheckBox() {
        if (mustSellBySalesCheckBox.isSelected()) {
            mustSellBySalesCheckBox.setText(errorMessages.getString("Yes"));
        } else {
            mustSellBySalesCheckBox.setText(errorMessages.getString("No"));
        }
    }

    /**
     * Finds the model row whose key columns 11 to 13 equal the given journal, line and sequence; a
     * cell matches only if it holds an Integer of that value. With no match it returns editingRow,
     * which is a view index.
     */
    private int findModelRow(int whJnl, int line, int seq) {
        for (int i = 0; i < tableModel.getRowCount(); i++) {
            if (Integer.valueOf(whJnl).equals(tableModel.getValueAt(i, 11))
                    && Integer.valueOf(line).equals(tableModel.getValueAt(i, 12))
                    && Integer.valueOf(seq).equals(tableModel.getValueAt(i, 13))) {
                return i;
            }
        }
        return editingRow;
    }

    /**
     * Same account lookup as validateCustomer but without dialogs or field changes;
     * fillTableLineValues uses it to show the stored customer's name.
     */
    private String getAccountName(String accountID, String company, boolean ifCustomer) {
        ArrayList<String> fields = new ArrayList<String>();
        ArrayList<Object> values = new ArrayList<Object>();
        fields.add("CompanyCode");
        fields.add("AccountID");
        fields.add("IfCustomer");
        fields.add("Status");
        values.add(company);
        values.add(accountID);
        values.add(ifCustomer);
        values.add("A");
        String cName =
                Check.getStrFieldFromDB("Account", fields, values, "Name");
        return cName;
    }

    /**
     * After confirmation, ends any cell edit, empties the model and returns to search mode with
     * focus on the product; declining leaves everything as it is.
     */
    private void cancelButtonActionPerformed(ActionEvent evt) {
        int result =
                JOptionPane.showConfirmDialog(this,
                errorMessages.getString("3-10001a"),
                errorMessages.getString("Select"),
                JOptionPane.YES_NO_OPTION);
        if (result
                == JOptionPane.YES_OPTION) {
            if (detailTable.isEditing()) {
                detailTable.getCellEditor().stopCellEditing();
            }
            int rowCount = detailTable.getRowCount();
            for (int i = 0; i < rowCount; i++) {
                // rowCount is read once before the loop, so removal at index 0 runs exactly that
                // many times.
                tableModel.removeRow(0);
            }
            setEnableOfTable(false);
            productText.requestFocus();
            return;
        }
    }

    /**
     * true shows the table, editor and cancel button and locks the product and warehouse; false
     * reverses that, empties the model and relabels the main button Next.
     * updateButtonActionPerformed tells the modes apart by the table's visibility.
     */
    private void setEnableOfTable(boolean enable) {
        jScrollPane1.setVisible(enable);
        tableLineLayeredPane.setVisible(enable);
        cancelButton.setVisible(enable);
        productText.setEditable(!enable);
        whCombo.setEnabled(!enable);

        if (!enable) {
            int rowCount = detailTable.getRowCount();
            for (int i = 0; i < rowCount; i++) {
                tableModel.removeRow(0);
            }
            updateButton.setText(displayStrings.getString("Next"));
        } else {
            updateButton.setText(displayStrings.getString("saveButton"));
        }
    }

    /**
     * Checks in order and stops at the first failure with a message: a customer required by
     * setting or by the customer flag, a sales person required the same way, the customer lookup
     * through validateCustomer, the location pair, then the quantities.
     */
    private boolean ValidateScreen() {
        boolean result = true;
        String customer = customerText.getText().trim();
        if ((mustInputCustomer && customer.equals(""))
                || (mustSellToCustomerCheckBox.isSelected() && customer.equals(""))) {
            result = false;
            String msg =
                    MessageFormat.format(errorMessages.getString("4-10101"), customerLabel.getText());
            JOptionPane.showMessageDialog(this, msg);
            customerText.requestFocus();
        } else if ((mustInputSales && ((String) salesCombo.getSelectedItem()).trim().equals(""))
                || (mustSellBySalesCheckBox.isSelected() && ((String) salesCombo.getSelectedItem()).trim().equals(""))) {
            result = false;
            String msg =
                    MessageFormat.format(errorMessages.getString("4-10101"), salesLabel.getText());
            JOptionPane.showMessageDialog(this, msg);
            salesCombo.requestFocus();
        } else if (!validateCustomer()) {
            result = false;
            customerText.requestFocus();
        } else {
            // The location is checked only while the combos are visible. Row and column must be
            // both blank or both set, and a set pair must exist as a chamber of the selected
            // warehouse; any failure shows one message and returns at once.
            if (whRowCombo.isVisible()) {
                String whRow = (String) whRowCombo.getSelectedItem();
                String whCol = (String) whColCombo.getSelectedItem();
                if ((!whRow.equals("") && whCol.equals(""))
                        || (whRow.equals("") && !whCol.equals(""))) {
                    result = false;
                } else if (!whRow.equals("") && !whCol.equals("")) {
                    ArrayList<String> fields = new ArrayList<String>();
                    ArrayList<Object> values = new ArrayList<Object>();
                    fields.add("WarehouseCode");
                    fields.add("Row");
                    fields.add("ColForRow");
                    values.add((String) whCombo.getSelectedItem());
                    values.add(whRow);
                    values.add(whCol);
                    if (!Check.isRecordExistFromDB("WarehouseChamber", fields, values)) {
                        result = false;
                    }
                }
                if (!result) {
                    String message = MessageFormat.format(errorMessages.getString("4-10102"), whLocationLabel.getText());
                    JOptionPane.showMessageDialog(this, message);
                    return false;
                }
            }
            // A parse failure is printed and leaves that value at 0 for the checks below.
            Double qtyf = 0.0;
            Double qtya = 0.0;
            Double qtyh = 0.0;
            Double qtyt = 0.0;
            try {
                qtyf = qtyFormat.parse(freeQtyText.getText()).doubleValue();
                qtya = qtyFormat.parse(allocateQtyText.getText()).doubleValue();
                qtyh = qtyFormat.parse(holdQtyText.getText()).doubleValue();
                qtyt = qtyFormat.parse(subtotalQtyText.getText()).doubleValue();
            } catch (
                    ParseException e1) {
                e1.printStackTrace();
            }
            // The three parts must add up to the subtotal shown, such as 7 + 3 + 0 against 10.
            // Allocated quantity and flags must then agree both ways: a flag with allocated 0 is
            // refused, and allocated 3 with neither flag set is refused as well.
            double qty = qtyf + qtya + qtyh;
            if (qty != qtyt.doubleValue()) {
                String msg =
                        MessageFormat.format(displayStrings.getString("error01"),
                        freeQtyLabel.getText() + ", "
                        + allocateQtyLabel.getText() + " & "
                        + holdQtyLabel.getText(), qty, qtyt);
                JOptionPane.showMessageDialog(this, msg);
                result = false;
            } else if (qtya.doubleValue() == 0.0 && (mustSellToCustomerCheckBox.isSelected() || mustSellBySalesCheckBox.isSelected())) {
                String msg =
                        MessageFormat.format(displayStrings.getString("error02"),
                        mustSellToCustomerLabel.getText(),
                        allocateQtyLabel.getText());
                JOptionPane.showMessageDialog(this, msg);
                result = false;
            } else if (qtya > 0.0 && !mustSellToCustomerCheckBox.isSelected() && !mustSellBySalesCheckBox.isSelected()) {
                String msg =
                        MessageFormat.format(displayStrings.getString("error03"),
                        mustSellToCustomerLabel.getText(),
                        allocateQtyLabel.getText());
                JOptionPane.showMessageDialog(this, msg);
                result = false;
            }
        }
        return result;
    }

    /**
     * Writes the editor back to the stock detail row keyed by company, journal, line and sequence,
     * then applies the same changes to the product's stock header row. The stored total must still
     * equal the total on screen, otherwise nothing is written and a message shows the stored
     * total; a key with no detail row writes nothing and shows nothing.
     */
    private void saveChanges(int whJnl, int line, int seq) {
        ArrayList<String> fields = new ArrayList<String>();
        ArrayList<Object> values = new ArrayList<Object>();
        fields.add("CompanyCode");
        fields.add("WHJnl");
        fields.add("InLogLine");
        fields.add("InLogSeq");
        values.add(curUser.getCompanyCode());
        values.add(whJnl);
        values.add(line);
        values.add(seq);
        try {
            Connection conn = new DBConnection().getConnection(false);
            PreparedStatement statHeader = null;
            Statement statDetail = null;
            ResultSet rsHeader = null;
            ResultSet rsDetail = null;
            try {
                String sqlHeader =
                        "SELECT * FROM " + dbStockHeader + " WHERE ProductNo = ?"
                        + " AND "
                        + "CompanyCOde = ?";
                statHeader = conn.prepareStatement(sqlHeader,
                        ResultSet.TYPE_SCROLL_SENSITIVE,
                        ResultSet.CONCUR_UPDATABLE);
                statHeader.setString(1, productText.getText().trim());
                statHeader.setString(2, curUser.getCompanyCode());
                statDetail = conn.createStatement(
                        ResultSet.TYPE_SCROLL_SENSITIVE,
                        ResultSet.CONCUR_UPDATABLE);
                rsHeader = null;
                java.util.Date date = new java.util.Date();
                // HoldTime is written as the string from Converter.toMySQLDateTime, while the
                // editor receives a Timestamp of the same moment.
                String todayDateTime =
                        Converter.toMySQLDateTime(date, false);
                // The four-field key is turned into the WHERE text by
                // Check.mergeConditionsByGivenLastOperator and run through the updatable detail
                // statement.
                String conditions =
                        Check.mergeConditionsByGivenLastOperator(fields, values,
                        "");
                String sqlDetail =
                        "SELECT * FROM " + dbStockDetail + " WHERE " + conditions;

                rsDetail = statDetail.executeQuery(sqlDetail);
                if (rsDetail != null && rsDetail.next()) {
                    String whRow = "";
                    String whCol = "";
                    if (whRowCombo.isVisible()) {
                        whRow =
                                (String) whRowCombo.getSelectedItem();
                        whCol =
                                (String) whColCombo.getSelectedItem();
                    }
                    double qtyf = rsDetail.getDouble("FreeQty");
                    double qtya = rsDetail.getDouble("AllocateQty");
                    double qtyh = rsDetail.getDouble("HoldQty");

                    // The working quantities are refreshed from the screen text, so the values
                    // written below match what the user sees.
                    try {
                        freeQty = qtyFormat.parse(freeQtyText.getText()).doubleValue();
                        allocateQty = qtyFormat.parse(allocateQtyText.getText()).doubleValue();
                        holdQty = qtyFormat.parse(holdQtyText.getText()).doubleValue();
                    } catch (ParseException e1) {
                        e1.printStackTrace();
                    }
                    // Holds when only moves among free, allocated and hold were made since loading
                    // and the stored total has not changed in between.
                    if (qtyf + qtya + qtyh == freeQty + allocateQty + holdQty) {
                        if (qtyf != freeQty) {
                            rsDetail.updateDouble("FreeQty", freeQty);
                        }
                        // After each bucket, qtyf, qtya and qtyh hold stored minus new, the amount
                        // that bucket lost; stored free 10 and allocated 0 saved as 7 and 3 give
                        // qtyf 3 and qtya -3.
                        qtyf -= freeQty;
                        if (qtya != allocateQty) {
                            rsDetail.updateDouble(
                                    "AllocateQty", allocateQty);
                        }
                        qtya -= allocateQty;
                        // Only a hold change stamps HoldBy and HoldTime, both in the row and in
                        // the editor.
                        if (qtyh != holdQty) {
                            rsDetail.updateDouble(
                                    "HoldQty", holdQty);
                            rsDetail.updateString(
                                    "HoldBy", curUser.getUserName());
                            rsDetail.updateString(
                                    "HoldTime", todayDateTime);
                            updateByText.setText(curUser.getUserName());
                            updateTimeText.setValue(
                                    new Timestamp(date.getTime()));
                        }
                        qtyh -= holdQty;
                        // Flags, customer and sales code are written on every save whether changed
                        // or not; the location only while the combos are visible.
                        rsDetail.updateBoolean(
                                "MustSellToCustomer", mustSellToCustomerCheckBox.isSelected());
                        rsDetail.updateBoolean(
                                "MustSellBySales", mustSellBySalesCheckBox.isSelected());
                        rsDetail.updateString(
                                "BuyForCustomer", customerText.getText().trim());
                        rsDetail.updateString(
                                "BuyBySales",
                                (String) salesCombo.getSelectedItem());
                        if (whRowCombo.isVisible()) {
                            rsDetail.updateString("WHRow", whRow);
                            rsDetail.updateString("WHCol", whCol);
                        }
                        rsDetail.updateRow();
                        // The header row is read after the detail update and each bucket drops by
                        // what the detail lost, so header free 100 and allocated 20 become 97 and
                        // 23 in the example above; the header total stays the same because the
                        // three losses sum to zero.
                        rsHeader = statHeader.executeQuery();
                        if (rsHeader != null && rsHeader.next()) {
                            double alloc =
                                    rsHeader.getDouble("AllocateQty");
                            double free =
                                    rsHeader.getDouble("FreeQty");
                            double hold =
                                    rsHeader.getDouble("HoldQty");
                            rsHeader.updateDouble(
                                    "AllocateQty", alloc - qtya);
                            rsHeader.updateDouble("FreeQty", free
                                    - qtyf);
                            rsHeader.updateDouble("HoldQty", hold
                                    - qtyh);
                            rsHeader.updateRow();
                        } else {
                            // A missing header row is only reported on standard output.
                            System.out.println("problem: cannot find the product in StockBalHeader....");
                        }

                        JOptionPane.showMessageDialog(this, errorMessages.getString("UpdateSuccess"));
                        // curRow is the tableModel row holding this key, and every column is
                        // written through tableModel.
                        int curRow = findModelRow(whJnl, line, seq);

                        // A newly chosen location reaches the model only when both parts are set,
                        // and the editor then shows it read-only.
                        if (whRowCombo.isVisible() && !whRow.equals("") && !whCol.equals("")) {
                            tableModel.setValueAt(whRow, curRow, 0);
                            tableModel.setValueAt(whCol, curRow, 1);
                            whRowText.setText(whRow);
                            whColText.setText(whCol);
                            whRowCombo.setVisible(false);
                            whColCombo.setVisible(false);
                            whRowText.setVisible(true);
                            whColText.setVisible(true);
                        }

                        tableModel.setValueAt(freeQty,
                                curRow, 2);
                        tableModel.setValueAt(allocateQty,
                                curRow, 3);
                        tableModel.setValueAt(holdQty,
                                curRow, 4);
                        tableModel.setValueAt(customerText.getText(),
                                curRow, 5);
                        tableModel.setValueAt(mustSellToCustomerCheckBox.isSelected(),
                                curRow, 6);
                        tableModel.setValueAt((String) salesCombo.getSelectedItem(),
                                curRow, 7);
                        tableModel.setValueAt(mustSellBySalesCheckBox.isSelected(),
                                curRow, 8);
                        tableModel.setValueAt(updateByText.getText(),
                                curRow,
                                9);
                        // The hold time cell changes only when the editor holds a time; an empty
                        // display keeps the cell's old value.
                        if (updateTimeText.getValue() != null) {
                            tableModel.setValueAt(
                                    (Timestamp) updateTimeText.getValue(),
                                    curRow, 10);
                        }
                        detailTable.repaint();
                    } else {
                        String message =
                                MessageFormat.format(displayStrings.getString("error04"),
                                subtotalQtyLabel.getText(),
                                updateButton.getText(),
                                qtyf + qtya + qtyh,
                                cancelButton.getText());
                        // The message gets the subtotal label, both button texts and the stored
                        // total as arguments; both totals are also printed.
                        System.out.println("database qty:" + (qtyf + qtya + qtyh) + "; screen qty:" + (freeQty + allocateQty + holdQty));
                        JOptionPane.showMessageDialog(this,
                                message);
                    }
                }
                try {
                    if (rsDetail != null) {
                        rsDetail.close();
                    }
                    if (rsHeader != null) {
                        rsHeader.close();
                    }
                    statDetail.close();
                    statHeader.close();
                    conn.close();
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            } catch (SQLException e) {
                JOptionPane.showMessageDialog(this, e);
                e.printStackTrace();
            } finally {
                // Closes whatever was opened, again after the close on the normal path, since
                // those close calls can be skipped by an exception.
                if (rsDetail != null) {
                    rsDetail.close();
                }
                if (rsHeader != null) {
                    rsHeader.close();
                }
                if (statDetail != null) {
                    statDetail.close();
                }
                if (statHeader != null) {
                    statHeader.close();
                }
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
     * Widgets created in initComponents; the sales and location combos are declared as raw
     * JComboBox, so their selections are read through casts to String.
     */
    private JLabel allocateQtyLabel;
    private JFormattedTextField allocateQtyText;
    private JButton cancelButton;
    private JLabel customerLabel;
    private JLabel customerName;
    private JTextField customerText;
    private JTable detailTable;
    private JLabel freeQtyLabel;
    private JFormattedTextField freeQtyText;
    private JLabel holdQtyLabel;
    private JFormattedTextField holdQtyText;
    private JScrollPane jScrollPane1;
    private JLabel lineLabel;
    private JFormattedTextField lineText;
    private JLabel messageLabel;
    private JCheckBox mustSellBySalesCheckBox;
    private JLabel mustSellBySalesLabel;
    private JCheckBox mustSellToCustomerCheckBox;
    private JLabel mustSellToCustomerLabel;
    private JLabel productLabel;
    private JTextField productText;
    private JComboBox salesCombo;
    private JLabel salesLabel;
    private JLabel salesName;
    private JLabel seqLabel;
    private JFormattedTextField seqText;
    private JLabel subtotalQtyLabel;
    private JFormattedTextField subtotalQtyText;
    private JLayeredPane tableLineLayeredPane;
    private JLabel titleLabel;
    private JButton updateButton;
    private JLabel updateByLabel;
    private JTextField updateByText;
    private JLabel updateTimeLabel;
    private JFormattedTextField updateTimeText;
    private JComboBox whColCombo;
    private JTextField whColText;
    private JComboBox whCombo;
    private JLabel whDescription;
    private JLabel whJnlLabel;
    private JFormattedTextField whJnlText;
    private JLabel whLabel;
    private JLabel whLocationLabel;
    private JComboBox whRowCombo;
    private JTextField whRowText;
}
