/*
 * Swing panel that records stock leaving a warehouse for one product. It takes quantities from
 * stock balance detail lines and writes inventory header and detail rows. Construction loads the
 * resource bundles, builds the layout, applies localized text, then loads settings and combo
 * values from the database. The delivery button works in two steps: first it validates the entry
 * fields and fills the line table, then it validates the typed quantities and hands off to
 * deliveryGoods for free and allocated stock or to deliveryHoldGoods for held stock. The fields
 * whjnl, reGetWhjnl, type and okForShowExchangeRate carry state between these steps and between
 * saves.
 */
package inventory.module;

import inventory.print.PrintWHOrder;
import inventory.print.PrintWHOrderSC;
import inventory.print.PrintWHOrderTC;

import java.awt.Component;
import java.awt.Event;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyAdapter;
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
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.MessageFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.DefaultComboBoxModel;
import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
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
import javax.swing.LayoutStyle.ComponentPlacement;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.table.TableColumnModel;

import welleria.Class.Check;
import welleria.Class.Converter;
import welleria.Class.DBConnection;
import welleria.Class.DateChooser;
import welleria.Class.GrayTableCellRenderer;
import welleria.Class.WelleriaTableModel;
import welleria.Class.SelectionOptions;
import welleria.Class.TableDoubleEditor;
import welleria.Class.UpdateDB;
import welleria.Class.VerifierOfOrderNumber;
import welleria.Class.VerifierOfTextFieldLength;
import welleria.Class.VerifierOfaNumber;
import welleria.Entity.Security;
import welleria.Entity.User;

import systemSettings.Account;
import systemSettings.ExchangeRate;

/**
 * The panel has two modes: entry mode, with the table hidden and the button reading Next, and
 * delivery mode, with the table shown. setEnableOfTable switches between them, and
 * deliveryButtonActionPerformed picks its branch by testing the scroll pane's visibility.
 */
public class InventoryOutByProd extends JPanel {

    /**
     * Table names are lowercased before being concatenated into SQL. dbHeader and dbDetail receive
     * the rows a delivery inserts and are also handed to the print classes. dbStockDetail is read
     * by fillTable and getStockQty and updated per line on save.
     */
    private String dbHeader = "InventoryCurHeader".toLowerCase();
    private String dbDetail = "InventoryCurDetail".toLowerCase();
    private String dbStockHeader = "StockBalHeader".toLowerCase();
    private String dbStockDetail = "StockBalDetail".toLowerCase();
    /**
     * Model behind detailTable, holding one row per stock detail line with the 19 columns built in
     * setComponents. Code elsewhere addresses cells by fixed column index, so that column order is
     * part of the contract.
     */
    private WelleriaTableModel tableModel;
    private TableColumnModel colModel;
    /**
     * Template row, cloned for each added row so rows do not share one Vector. Its value types
     * must match the casts in ValidateScreen, fillTableLineValues and the delivery methods: Double
     * in column 3, Integer in 14 to 16, and Boolean in 11, 13 and 18.
     */
    private Vector<Object> blankLine = new Vector<Object>();
    /**
     * Current and history order header tables. VerifierOfOrderNumber, orderTextFocusLost and
     * setTopLineNumber use them to tell new, existing and archived order numbers apart.
     */
    private String orderDBCurName;
    private String[] orderDBHisNames;
    /**
     * Set to true in setComponents. ValidateScreen then requires an order number unless
     * auto-numbering is on, and the negated value is passed to each VerifierOfOrderNumber.
     */
    private boolean mustInputOrder;
    /**
     * Auto-numbering settings come from the BooleanSettings row typed Inv_Out_AutoOrd. Activate
     * sets the initial state of autoNumberCheckBox; Prefix appears in its label and is used when a
     * number is generated at save time.
     */
    private boolean ifAutoOrderNumbering;
    private String autoOrderNumberType;
    private String autoOrderNumberPrefix;
    /**
     * Prefix column of the Inv_Need_Sales BooleanSettings row. It serves as the staff Type filter
     * for the sales combo and for getSalesName, so sales names resolve only for staff of that
     * type.
     */
    private String staffTypeForSales;
    /**
     * Company base currency from the Company table. When the selected currency equals it,
     * checkExchangeRateInput passes at once and the save methods do no price conversion.
     */
    private String companyCurrency;
    /**
     * Journal number written into both the header row and the detail rows of a save. While
     * reGetWhjnl is false it is kept for the next save, so several lines of one order share one
     * journal.
     */
    private int whjnl;
    /**
     * When true, the next save fetches a fresh WHJnl from Check.getNextAutoNumber. Typing in the
     * order field, switching delivery mode, unchecking auto-numbering and Save & Close set it
     * true; Save & Continue sets it false.
     */
    private boolean reGetWhjnl = true;
    // ResourceBundle
    private ResourceBundle displayStrings;
    private ResourceBundle errorMessages;
    /**
     * Order type code. The constructor value only picks the title key (a value X gives key
     * invXLabel). setNormalDeliveryCheckBox then overwrites it with O for normal delivery or H for
     * hold delivery, and that code is what order lookups, verifiers, saves and printing use.
     */
    private String type;
    private User curUser = new User();
    /**
     * True once checkExchangeRateInput has succeeded; while it stays true,
     * deliveryButtonActionPerformed skips the check. A currency change and Save & Close reset it.
     */
    private boolean okForShowExchangeRate;

    /**
     * Creates new form InventoryOutByProd
     *
     * @param type
     * @param user
     */
    public InventoryOutByProd(String type, User user) {
        curUser = user;
        this.type = type;
        // Order matters here. The bundles must exist before initComponents, which reads the user
        // locale, and before updateDisplay, which reads strings. setComponents needs both the
        // components and the bundles because it localizes table headers and calls
        // setNormalDeliveryCheckBox.
        setCurrentLocale();
        initComponents();
        updateDisplay();
        setComponents(dbHeader, dbDetail);
        // Starts with no confirmed exchange rate, so the first press of the delivery button runs
        // checkExchangeRateInput.
        okForShowExchangeRate = false;
    }

    private void setCurrentLocale() {
        // Both bundles follow the user's locale. ResourceBundle.getString throws
        // MissingResourceException for a key not in the bundle; the header loop in setComponents
        // is where that exception is caught and ignored.
        displayStrings = ResourceBundle.getBundle("InventoryStrings", curUser.getLocale());
        errorMessages = ResourceBundle.getBundle("ErrorFile", curUser.getLocale());
    }

    private void updateDisplay() {
        // Font names and sizes come from the strings bundle, and the sizes must parse as integers
        // or Integer.parseInt throws. With fontSize 12, the title font becomes 16 point bold.
        String fontType = displayStrings.getString("font");
        int fontSize = Integer.parseInt(displayStrings.getString("fontSize"));
        String englishFontType = displayStrings.getString("EnglishFont");
        int EnglishFontSize = Integer.parseInt(displayStrings.getString("EnglishFontSize"));
        Font titleFont = new Font(fontType, Font.BOLD, fontSize + 4);
        Font font = new Font(fontType, Font.PLAIN, fontSize);
        Font englishFont = new Font(englishFontType, Font.PLAIN, EnglishFontSize);
        Font tableTitleFont = new Font(fontType, Font.BOLD | Font.ITALIC, fontSize + 2);

        // set all the components' fonts
        for (Component component : this.getComponents()) {
            // getComponents returns the panel's direct children only, so components nested in the
            // scroll pane, such as the table, get their fonts further down.
            component.setFont(font);
        }
        // then override for specific components.
        titleLabel.setFont(titleFont);
        // The title key uses type as passed to the constructor, because this runs before
        // setComponents changes type.
        titleLabel.setText(displayStrings.getString("inv" + type + "Label"));
        whLabel.setText(displayStrings.getString("whLabel"));
        customerLabel.setText(displayStrings.getString("CustomerCode"));
        salesLabel.setText(displayStrings.getString("SalesCode"));
        reasonLabel.setText(displayStrings.getString("reasonLabel"));
        orderLabel.setText(displayStrings.getString("orderLabelO"));
        lineLabel.setText(displayStrings.getString("lineLabel"));
        productLabel.setText(displayStrings.getString("productLabel"));
        totalQtyLabel.setText(displayStrings.getString("TotalQtyLabel"));
        uomLabel.setText(displayStrings.getString("uomLabel"));
        mpqLabel.setText(displayStrings.getString("mpqLabel"));
        priceLabel.setText(displayStrings.getString("priceLabel"));
        dateLabel.setText(displayStrings.getString("dateLabel"));
        remarkLabel.setText(displayStrings.getString("remarkLabel"));
        // below manually set the table's fonts
        detailTable.setRowHeight(18);
        cancelButton.setText(displayStrings.getString("cancelButton"));

        // autoNumberCheckBox is still unselected at this point, so this yields the Manual text.
        // takeEffectOfIfAutoNumbering in setComponents replaces it once the setting is loaded.
        autoNumberCheckBox.setText(autoNumberCheckBox.isSelected() ? displayStrings.getString("Auto") : displayStrings.getString("Manual"));
        detailTable.setFont(font);
        detailTable.getTableHeader().setFont(font);
        vendorLabel.setText(displayStrings.getString("vendorLabel"));
        buyForCustomerLabel.setText(displayStrings.getString("BuyForCustomer"));
        mustSellToCustomerLabel.setText(displayStrings.getString("Allocated"));
        buyBySalesLabel.setText(displayStrings.getString("BuyBySales"));
        mustSellBySalesLabel.setText(displayStrings.getString("Allocated"));
    }

    private void setComponents(String tableHeader, String tableDetail) {
        // fields and values are reused below as parallel criteria lists for many lookups, edited
        // by position with set, add and remove. The order of these edits decides each query.
        // Traced, the criteria become: Code; CompanyCode+Type; Active; WarehouseCode; Category;
        // Category+Type; Type+Active; and finally Category = Currency.
        ArrayList<String> fields = new ArrayList<String>();
        ArrayList<Object> values = new ArrayList<Object>();

        // first, get some system settings:
        fields.add("Code");
        values.add(curUser.getCompanyCode());
        companyCurrency = Check.getStrFieldFromDB("Company", fields, values, "BaseCurrency");

        // Index 0 is renamed and Type is inserted at index 1, giving CompanyCode = company and
        // Type = Inv_Need_Sales for the BooleanSettings lookup.
        fields.set(0, "CompanyCode");
        fields.add(1, "Type");
        values.set(0, curUser.getCompanyCode());
        values.add(1, "Inv_Need_Sales");
        staffTypeForSales = Check.getStrFieldFromDB("BooleanSettings", fields, values, "Prefix");
        // for Inventory, the order/SC is must.
        mustInputOrder = true;
        autoOrderNumberType = "Inv_Out_AutoOrd";
        // Only Type changes, so the same company's Inv_Out_AutoOrd row is queried; Activate and
        // Prefix are both read from that row.
        values.set(1, autoOrderNumberType);
        ifAutoOrderNumbering = Check.getBooleanFieldFromDB("BooleanSettings", fields, values, "Activate");
        autoOrderNumberPrefix = Check.getStrFieldFromDB("BooleanSettings", fields, values, "Prefix");
        autoNumberCheckBox.setSelected(ifAutoOrderNumbering);
        // The box is also disabled in initComponents, so its state comes from the setting loaded
        // here.
        autoNumberCheckBox.setFocusable(false);

        // Warehouse No. combo
        Vector<String> WHValues = new Vector<String>();
        // Dropping Type leaves one criterion, which becomes Active = true to list active
        // warehouses.
        fields.remove(fields.size() - 1);
        values.remove(values.size() - 1);
        fields.set(0, "Active");
        values.set(0, true);
        WHValues = Check.getComboValues("Warehouse", "WarehouseCode", "", fields, values, false);
        // Adding to an empty DefaultComboBoxModel selects the first item, so the description set
        // below belongs to the first warehouse. With no warehouses, the selected item is null.
        for (int i = 0; i < WHValues.size(); i++) {
            whCombo.addItem(WHValues.elementAt(i));
        }
        fields.set(0, "WarehouseCode");
        values.set(0, (String) whCombo.getSelectedItem());
        whDescription.setText(Check.getStrFieldFromDB("Warehouse", fields, values, "Name"));
        // Changing warehouse refreshes the description and the stock total, because getStockQty
        // filters by the selected warehouse. Swing fires this listener for both the deselected and
        // the newly selected item, so the lookups run twice per change.
        whCombo.addItemListener(
                new ItemListener() {

                    @Override
                    public void itemStateChanged(ItemEvent event) {
                        //get description according to ID in combo
                        ArrayList<String> fields = new ArrayList<String>();
                        ArrayList<Object> values = new ArrayList<Object>();
                        fields.add("WarehouseCode");
                        values.add((String) whCombo.getSelectedItem());
                        whDescription.setText(Check.getStrFieldFromDB("Warehouse", fields, values, "Name"));
                        totalQtyText.setValue(getStockQty(productText.getText(), customerText.getText().toUpperCase().trim(), (String) salesCombo.getSelectedItem()));
                    }
                });
        // Any key press opens the popup so the list can be browsed from the keyboard.
        whCombo.addKeyListener(
                new KeyListener() {

                    @Override
                    public void keyPressed(KeyEvent event) {
                        whCombo.showPopup();
                    }

                    @Override
                    public void keyReleased(KeyEvent event) {
                    }

                    @Override
                    public void keyTyped(KeyEvent event) {
                    }
                });

        // Reason combo:
        Vector<String> reasonValues = new Vector<String>();
        fields.set(0, "Category");
        values.set(0, "InvOReason");
        // Reason codes are the TypeList entries whose Category is InvOReason.
        reasonValues = Check.getComboValues("TypeList", "Type", "", fields, values, false);
        for (int i = 0; i < reasonValues.size(); i++) {
            reasonCombo.addItem(reasonValues.elementAt(i));
        }
        // Type is appended as a second criterion, so the description lookup matches Category
        // InvOReason plus the selected reason.
        fields.add("Type");
        values.add((String) reasonCombo.getSelectedItem());
        reasonDescription.setText(Check.getStrFieldFromDB("TypeList", fields, values, "Description"));
        // The listener builds its own criteria lists because the shared ones have been changed by
        // the time it fires.
        reasonCombo.addItemListener(
                new ItemListener() {

                    @Override
                    public void itemStateChanged(ItemEvent event) {
                        ArrayList<String> fields = new ArrayList<String>();
                        ArrayList<Object> values = new ArrayList<Object>();
                        fields.add("Category");
                        fields.add("Type");
                        values.add("InvOReason");
                        values.add((String) reasonCombo.getSelectedItem());
                        reasonDescription.setText(Check.getStrFieldFromDB("TypeList", fields, values, "Description"));
                    }
                });
        reasonCombo.addKeyListener(
                new KeyListener() {

                    @Override
                    public void keyPressed(KeyEvent event) {
                        ((JComboBox) event.getSource()).showPopup();
                    }

                    @Override
                    public void keyReleased(KeyEvent event) {
                    }

                    @Override
                    public void keyTyped(KeyEvent event) {
                    }
                });

        // Customer related components:
        customerText.setToolTipText(errorMessages.getString("0-10001")); //press spaceKey and mouse right key to search...
        customerText.setText("");
        customerName.setText("");
        // Enter validates the customer and moves focus on only when validateCustomer succeeds;
        // otherwise the cursor stays in the field.
        customerText.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                if (validateCustomer()) {
                    ((JTextField) e.getSource()).transferFocus();
                }
            }
        });

        customerText.addMouseListener(new java.awt.event.MouseAdapter() {

            public void mouseReleased(java.awt.event.MouseEvent e) {
                //validate whether it's editable , if not, do nothing
                JTextField txt = (JTextField) e.getSource();
                if (txt.isEditable() == false) {
                    return;
                }
                // AWT reports the right mouse button with the META_MASK bit. The equality test
                // means the search opens only when no other modifier, such as Shift, is held.
                if (e.getModifiers() == Event.META_MASK) {
                    SelectionOptions selection = null;
                    if (selection == null) {
                        // set the values for the SelectOneDialog object:
                        ArrayList fields = new ArrayList<String>();
                        ArrayList values = new ArrayList<Object>();
                        // The search dialog looks in AccountID, Name and BriefName, shows Status,
                        // and limits results to active customer accounts of the user's company.
                        String dbName = "Account";
                        String[] fieldNamesForShow = {"Status"};
                        // those fields will be search from.
                        String[] searchFieldNames = {"AccountID", "Name", "BriefName"};
                        String search = customerText.getText();
                        // those field&value will use to search the table dbname
                        fields.add("CompanyCode");
                        fields.add("IfCustomer");
                        fields.add("Status");
                        values.add(curUser.getCompanyCode());
                        values.add(true);
                        values.add("A");
                        selection = new SelectionOptions(dbName, searchFieldNames, fieldNamesForShow, search, fields, values, curUser);
                    }

                    // Only a confirmed choice replaces the text. The chosen code is not validated
                    // here; validation happens on Enter or in the delivery button.
                    if (selection.showDialog(null, displayStrings.getString("AccountSearch"))) {
                        customerText.setText(selection.getSelection());
                    }
                }
            }
        });

        // Sales person related components:
        fields.set(0, "Type");
        // The two criteria slots are reused as Type = staffTypeForSales and Active = true to list
        // eligible sales staff.
        fields.set(1, "Active");
        values.set(0, staffTypeForSales);
        values.set(1, true);
        Vector<String> salesValues = new Vector<String>();
        salesValues = Check.getComboValues("Staff", "StaffNumber", "", fields, values, false);
        for (int i = 0; i < salesValues.size(); i++) {
            salesCombo.addItem(salesValues.elementAt(i));
        }
        // Shows the name of the first staff member, whom adding to the empty model selected.
        salesName.setText(getSalesName((String) salesCombo.getSelectedItem()));
        salesCombo.addItemListener(
                new ItemListener() {

                    @Override
                    public void itemStateChanged(ItemEvent evt) {
                        salesName.setText(getSalesName((String) salesCombo.getSelectedItem()));
                    }
                });
        salesCombo.addKeyListener(
                new KeyListener() {

                    @Override
                    public void keyPressed(KeyEvent event) {
                        ((JComboBox) event.getSource()).showPopup();
                    }

                    @Override
                    public void keyReleased(KeyEvent event) {
                    }

                    @Override
                    public void keyTyped(KeyEvent event) {
                    }
                });

        // Product related components:
        productText.setText("");
        productText.addMouseListener(new java.awt.event.MouseAdapter() {

            public void mouseReleased(java.awt.event.MouseEvent e) {
                //validate whether it's editable , if not, do nothing
                JTextField txt = (JTextField) e.getSource();
                if (txt.isEditable() == false) {
                    return;
                }
                // The current text is kept so a cancelled search can restore it, because the field
                // is blanked while the dialog is open.
                String tempOriginal = productText.getText();

                if (e.getModifiers() == Event.META_MASK) {
                    productText.setText("");
                    SelectionOptions selection = null;
                    if (selection == null) {
                        // set the values for the SelectOneDialog object:
                        String[] searchFieldNames = {"ProductNo", "Description"};
                        String[] fieldsForShow = {"MPQ", "UOM"};
                        String search = tempOriginal;
                        // those fields will be used for search,just like: 
                        // WHERE ( ProductNo like '%productID%' OR Description like '%des%')
                        ArrayList fields = new ArrayList<String>();
                        ArrayList values = new ArrayList<Object>();
                        // those fields & values will be used for search together with above,
                        // just like : 
                        // WHERE (ProductNo like '%productID%' OR Description like '%des%') AND Status = 'A'
                        fields.add("Status");
                        values.add("A");
                        selection = new SelectionOptions("Product", searchFieldNames, fieldsForShow, search, fields, values, curUser);
                    }
                    // After a choice, focus is requested and then passed on so the next field gets
                    // it. Product details are not loaded here but in validateProduct.
                    if (selection.showDialog(null, displayStrings.getString("ProductSearch"))) {
                        productText.setText(selection.getSelection());
                        productText.requestFocus();
                        productText.transferFocus();
                    } else {
                        productText.setText(tempOriginal);// return the original value
                        productText.requestFocus();
                    }
                }
            }
        });

        productText.setToolTipText(errorMessages.getString("0-10001")); //press spaceKey and mouse right key to search...
        // Enter runs validateProduct, which fills UOM, stock total and MPQ, and advances focus
        // only for an active product.
        productText.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                if (validateProduct()) {
                    ((JTextField) e.getSource()).transferFocus();
                }
            }
        });

        // Order number and line list and order description
        orderText.setText("");
        orderText.setColumns(8);
        // Must run after the auto-numbering settings are loaded above, because it shows
        // autoOrderNumberPrefix and enables or disables orderText from the checkbox state.
        takeEffectOfIfAutoNumbering();
        orderDBCurName = "inventoryCurHeader";
        orderDBHisNames = new String[]{"inventoryHisHeader"};
        // This verifier is built with the constructor's type. setNormalDeliveryCheckBox, called at
        // the end of this method, replaces it with one built for type O or H.
        orderText.setInputVerifier(new VerifierOfOrderNumber(orderDBCurName, orderDBHisNames, "OrderNumber", type, !mustInputOrder, curUser));
        orderText.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                ((JTextField) e.getSource()).transferFocus();
            }
        });
        // In manual mode this blanks the BlankOrder text that takeEffectOfIfAutoNumbering just
        // set, since orderText is empty here.
        if (!autoNumberCheckBox.isSelected()) {
            orderDescription.setText("");
        }

        // Line number text (will show depend on the the "order/SC number" status. 
        // see detail at the event when order field loses focus.
        lineText.setEnabled(false);
        // The line number is display-only. orderTextFocusLost, setTopLineNumber,
        // takeEffectOfIfAutoNumbering and the save methods set it.
        lineText.setFocusable(false);
        lineText.setValue(new Integer(0));

        // unit price:
        priceText.setColumns(8);
        // The save methods later parse this text with the default-locale number format, so the
        // verifier and that parser must accept the same notation.
        VerifierOfaNumber doubleVerifier = new VerifierOfaNumber(0, 0, curUser);
        priceText.setInputVerifier(doubleVerifier);
        priceText.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                ((JTextField) e.getSource()).transferFocus();
            }
        });

        // currency combo:
        Vector<String> currencyValues = new Vector<String>();
        // Removing the Type criterion leaves Category alone, which is set to Currency to list
        // currency codes from TypeList.
        fields.remove(fields.size() - 1);
        values.remove(values.size() - 1);
        fields.set(0, "Category");
        values.set(0, "Currency");
        currencyValues = Check.getComboValues("TypeList", "Type", "", fields, values, false);
        for (int i = 0; i < currencyValues.size(); i++) {
            currencyCombo.addItem(currencyValues.elementAt(i));
        }
        // The company currency is preselected before the listener below is attached, so this
        // initial selection does not clear okForShowExchangeRate.
        currencyCombo.setSelectedItem(companyCurrency);
        currencyCombo.addItemListener(
                new ItemListener() {

                    @Override
                    public void itemStateChanged(ItemEvent event) {
                        // A new currency needs a new rate check, so the flag is cleared and the
                        // next delivery button press runs checkExchangeRateInput.
                        okForShowExchangeRate = false;
                    }
                });
        currencyCombo.addKeyListener(
                new KeyListener() {

                    @Override
                    public void keyPressed(KeyEvent event) {
                        ((JComboBox) event.getSource()).showPopup();
                    }

                    @Override
                    public void keyReleased(KeyEvent event) {
                    }

                    @Override
                    public void keyTyped(KeyEvent event) {
                    }
                });


        // date and dateButton
        dateText.setValue(new Date());
        // The date field has just been set to today; the exchange-rate check,
        // checkIfNoChangeForAOrder and the save methods read it back as a Date through getValue.
        dateText.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                ((JTextField) e.getSource()).transferFocus();
            }
        });
        dateButton.setToolTipText(errorMessages.getString("0-10003"));

        // uom text: grey
        uomText.setEditable(false);
        // UOM and MPQ are filled from the product record by validateProduct and are not user
        // input.
        uomText.setFocusable(false);

        // MPQ
        mpqText.setEditable(false);
        mpqText.setFocusable(false);

        // Remark text.
        remarkText.setText("");
        remarkText.setColumns(60);
        // The remark length is checked by VerifierOfTextFieldLength when focus leaves the field.
        VerifierOfTextFieldLength vText = new VerifierOfTextFieldLength(true, curUser);
        remarkText.setInputVerifier(vText);
        remarkText.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                ((JTextField) e.getSource()).transferFocus();
            }
        });

        // Table initialize:
        Vector<String> header = new Vector<String>();
        // Column names double as bundle keys for the localized headers below. Indices 0 to 18 are
        // used directly in fillTable, fillTableLineValues, ValidateScreen and both delivery
        // methods. Columns 14 to 16 together locate the source stock detail row.
        header.addElement("WHRowID");      //0
        header.addElement("WHColID");      //1
        header.addElement("AvailableQty"); //2
        header.addElement("DeliveryQty"); //3
        header.addElement("FreeQty");      //4
        header.addElement("AllocateQty");  //5
        header.addElement("HoldQty");      //6
        header.addElement("DateCode");    //7
        header.addElement("Vendor");      //8
        header.addElement("VCom");        //9
        header.addElement("BuyForCustomer");  //10
        header.addElement("MustSellToCustomer");   //11
        header.addElement("BuyBySales");   //12
        header.addElement("MustSellBySales");     //13
        header.addElement("WHJnl");    //14
        header.addElement("InLogLine");    //15
        header.addElement("InLogSeq");    //16
        header.addElement("PackageID");   //17
        header.addElement("FreeSample");   //18

        // for blankLine;
        blankLine.add("");  //WH Row ID
        blankLine.add("");  //WH Col ID
        blankLine.add(0.00); //Available Qty
        blankLine.add(new Double(0.0));//Delivery Qty
        blankLine.add(0.00); //Free Qty
        blankLine.add(0.00); //Allocate Qty
        blankLine.add(0.00); //Hold Qty
        blankLine.add(""); //Date Code
        blankLine.add(""); //Vendor
        blankLine.add(""); //Vendor Company
        blankLine.add(""); //Buy For Customer
        blankLine.add(false); //Must Sell to Customer
        blankLine.add(""); //Buy By Sales
        blankLine.add(false); //Must Sell by Sales
        blankLine.add(0); //WHJnl --hidden
        blankLine.add(0); //InLogLine
        blankLine.add(0); //InLogSeq
        blankLine.add(""); //PackageID
        blankLine.add(false); //free sample

        // non-editable columns: all except the delivery quantity
        ArrayList<Integer> fixedCols = new ArrayList<Integer>();
        // This one list serves two purposes: WelleriaTableModel receives it, and it chooses the
        // columns drawn with the gray renderer. Column 3 is left out and gets a TableDoubleEditor,
        // and its values must stay Double for the casts in ValidateScreen and the delivery
        // methods.
        fixedCols.add(0);
        fixedCols.add(1);
        fixedCols.add(2);
        fixedCols.add(4);
        fixedCols.add(5);
        fixedCols.add(6);
        fixedCols.add(7);
        fixedCols.add(8);
        fixedCols.add(9);
        fixedCols.add(10);
        fixedCols.add(11);
        fixedCols.add(12);
        fixedCols.add(13);
        fixedCols.add(14);
        fixedCols.add(15);
        fixedCols.add(16);
        fixedCols.add(17);
        fixedCols.add(18);
        tableModel = new WelleriaTableModel(fixedCols);
        // The model starts empty and one clone of blankLine is added; setEnableOfTable(false) at
        // the end of this method removes that row again.
        tableModel.setDataVector(new Vector(), header);
        tableModel.addRow((Vector) blankLine.clone());
        detailTable.setModel(tableModel);
        // colModel is kept in a field because setNormalDeliveryCheckBox relabels columns 2 and 6
        // through it.
        colModel = detailTable.getColumnModel();
        // gray renderer for the fixed columns:
        GrayTableCellRenderer grayRenderer = new GrayTableCellRenderer();
        for (int i = 0; i < fixedCols.size(); i++) {
            colModel.getColumn((int) fixedCols.get(i)).setCellRenderer(grayRenderer);
        }

        // column editor:
        // set quantity column editor
        colModel.getColumn(3).setCellEditor(new TableDoubleEditor(0, 8, 3, false, curUser));

        // Columns 8 to 17 are hidden by zero width rather than removed, so their values stay
        // readable through getValueAt for the details panel and the save. Column 18 stays visible.
        colModel.getColumn(8).setMaxWidth(0);
        colModel.getColumn(8).setMinWidth(0);
        detailTable.getTableHeader().getColumnModel().getColumn(8).setMaxWidth(0);
        detailTable.getTableHeader().getColumnModel().getColumn(8).setMinWidth(0);

        colModel.getColumn(9).setMaxWidth(0);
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

        colModel.getColumn(14).setMaxWidth(0);
        colModel.getColumn(14).setMinWidth(0);
        detailTable.getTableHeader().getColumnModel().getColumn(14).setMaxWidth(0);
        detailTable.getTableHeader().getColumnModel().getColumn(14).setMinWidth(0);
        colModel.getColumn(15).setMaxWidth(0);
        colModel.getColumn(15).setMinWidth(0);
        detailTable.getTableHeader().getColumnModel().getColumn(15).setMaxWidth(0);
        detailTable.getTableHeader().getColumnModel().getColumn(15).setMinWidth(0);
        colModel.getColumn(16).setMaxWidth(0);
        colModel.getColumn(16).setMinWidth(0);
        detailTable.getTableHeader().getColumnModel().getColumn(16).setMaxWidth(0);
        detailTable.getTableHeader().getColumnModel().getColumn(16).setMinWidth(0);

        colModel.getColumn(17).setMaxWidth(0);
        colModel.getColumn(17).setMinWidth(0);
        detailTable.getTableHeader().getColumnModel().getColumn(17).setMaxWidth(0);
        detailTable.getTableHeader().getColumnModel().getColumn(17).setMinWidth(0);

        // initialized column title to user select language:
        for (int i = 0; i < detailTable.getColumnCount(); i++) {
            // Each header is looked up in the strings bundle by its column name. A column with no
            // entry keeps its raw identifier, because the exception is swallowed and colName keeps
            // its initial value.
            String columnName = detailTable.getColumnName(i);
            String colName = columnName;
            try {
                colName = displayStrings.getString(columnName);
            } catch (Exception e) {
            }
            colModel.getColumn(i).setHeaderValue(colName);
        }

        // Starts in normal delivery mode. setNormalDeliveryCheckBox sets type to O and the header
        // labels, and setEnableOfTable(false) hides the table and sets the button to Next.
        normalDeliveryCheckBox.setSelected(true);
        setNormalDeliveryCheckBox();
        setEnableOfTable(false);
    }

    /**
     * Returns true only for an active product (Status A), after filling UOM, stock total and MPQ.
     * The code is trimmed, uppercased and written back, so " ab12 " becomes "AB12". An empty or
     * unknown code returns false and refocuses and selects the field for retyping.
     */
    private boolean validateProduct() {
        boolean result = false;

        String product = productText.getText().toUpperCase().trim();
        if (product.equals("")) {
            productText.requestFocus();
            productText.selectAll();
            return false;
        }
        productText.setText(product);

        ArrayList fieldsInProduct = new ArrayList<String>();
        ArrayList valuesInProduct = new ArrayList<Object>();
        fieldsInProduct.add("ProductNo");
        fieldsInProduct.add("Status");
        valuesInProduct.add(product);
        valuesInProduct.add("A");
        boolean find = Check.isRecordExistFromDB("Product", fieldsInProduct, valuesInProduct);
        if (!find) {
            productText.requestFocus();
            productText.selectAll();
            return false;
        } else {
            result = true;
        }
        // The same ProductNo and Status criteria are reused for UOM and MPQ. The stock total
        // between them depends on the selected warehouse.
        uomText.setText(Check.getStrFieldFromDB("Product", fieldsInProduct, valuesInProduct, "UOM"));
        totalQtyText.setValue(getStockQty(product, customerText.getText().toUpperCase().trim(), (String) salesCombo.getSelectedItem()));

        mpqText.setValue(Check.getIntFieldFromDB("Product", fieldsInProduct, valuesInProduct, "MPQ"));
        return result;
    }

    /**
     * Returns true when the trimmed, uppercased code matches an active customer account of the
     * user's company, and shows that account's name. An empty code returns false with no message.
     * An unknown code puts an error text in the name label, refocuses the field and offers the
     * creation form; the result stays false even after creation, so the code must be validated
     * again.
     */
    private boolean validateCustomer() {
        boolean result = true;
        String cCode = customerText.getText().trim().toUpperCase();
        if (cCode.equals("")) {
            return false;
        }
        customerText.setText(cCode);
        if (!cCode.equals("")) {
            ArrayList<String> fields = new ArrayList<String>();
            ArrayList<Object> values = new ArrayList<Object>();
            // account related:
            fields.add("CompanyCode");
            fields.add("AccountID");
            fields.add("Status");
            fields.add("IfCustomer");
            values.add(curUser.getCompanyCode());
            values.add(cCode);
            values.add("A");
            values.add(true);
            String cName = Check.getStrFieldFromDB("Account", fields, values, "Name");

            if (cName == null) {
                result = false;
                String message = MessageFormat.format(errorMessages.getString("4-10116"), customerText.getText(), "");
                customerName.setText(message);
                customerText.selectAll();
                customerText.requestFocus();
                message = MessageFormat.format(errorMessages.getString("3-10008"), customerLabel.getText().trim(), customerText.getText());
                // Yes opens account creation only for users with access to the CustomerMaster
                // option; other users get a message naming the customer field.
                int result1 = JOptionPane.showConfirmDialog(null, message, null, JOptionPane.YES_NO_OPTION);
                if (result1 == JOptionPane.YES_OPTION) {
                    // to create a new account:
                    String optionName = "CustomerMaster";
                    if (Security.checkIfUserCanAccessOption(curUser, optionName)) {
                        Account customer = new Account(true, cCode, false, curUser);
                        Check.showCreateOption(customer, optionName, errorMessages.getString("Customer") + " " + errorMessages.getString("Creation"));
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
     * Looks up a Staff name by staff number, restricted to staffTypeForSales. It serves the sales
     * combo and the BuyBySales code of a selected table row.
     */
    private String getSalesName(String staffNumber) {
        // get sales name according to staffNumber of sales Combo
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
     * Sums FreeQty, AllocateQty and HoldQty over the stock detail rows of the product in the
     * user's company and the selected warehouse. For example, rows (10, 2, 0) and (5, 0, 3) give
     * 20. No rows give 0; a database or IO error is printed and the sum reached so far is
     * returned.
     */
    private double getStockQty(String product, String customer, String salesCode) {
        double result = 0.00;
        String sql = "SELECT * FROM " + dbStockDetail + " WHERE ProductNo = ? AND CompanyCode = ? AND WarehouseCode = ?";
        Connection conn = null;
        try {
            conn = new DBConnection().getConnection(false);
            PreparedStatement stat = conn.prepareStatement(sql);
            stat.setString(1, product);
            stat.setString(2, curUser.getCompanyCode());
            stat.setString(3, (String) whCombo.getSelectedItem());
            ResultSet rs = stat.executeQuery();
            while (rs != null && rs.next()) {
                result += rs.getDouble("FreeQty");
                result += rs.getDouble("AllocateQty");  //the available quantity for delivery
                result += rs.getDouble("HoldQty");  //the available quantity for if need.
            }
            rs.close();
            stat.close();
            conn.close();
        } catch (SQLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // JDBC treats closing an already closed connection as a no-op, so this call is
            // harmless after the close above and also covers early exits.
            closeConnection(conn);
        }
        return result;
    }

    /**
     * Closes the connection if one was opened, printing rather than rethrowing a close failure, so
     * it can sit in finally blocks.
     */
    private void closeConnection(Connection conn) {
        if (conn != null) {
            try {
                conn.close();
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Reloads the table with the selected product's stock lines in the selected warehouse, ordered
     * by warehouse row and column, then shows or hides the line details panel. For each line it
     * works out what the current customer and sales person may take: free quantity plus any
     * allocated quantity that belongs to them.
     */
    protected void fillTable() {
        // clear all former data
        int rows = tableModel.getRowCount();
        for (int i = 0; i < rows; i++) {
            tableModel.removeRow(0);
        }
        // The > ? parameter is bound to 0, which drops lines whose free, allocated and held
        // quantities add up to nothing.
        String sql = "SELECT * FROM " + dbStockDetail
                + " WHERE ProductNo = ? AND CompanyCode = ? AND WarehouseCode = ? AND FreeQty+AllocateQty+HoldQty > ?"
                + " ORDER BY WHRow, WHCol";

        try {
            Connection conn = new DBConnection().getConnection(false);
            try {
                PreparedStatement stat = conn.prepareStatement(sql);
                stat.setString(1, productText.getText().toUpperCase());
                stat.setString(2, curUser.getCompanyCode());
                stat.setString(3, (String) whCombo.getSelectedItem());
                stat.setInt(4, 0);
                ResultSet rs = null;
                rs = stat.executeQuery();
                while (rs != null && rs.next()) {
                    tableModel.addRow((Vector) blankLine.clone());
                    int curRow = tableModel.getRowCount() - 1;
                    tableModel.setValueAt(rs.getString("WHRow"), curRow, 0);
                    tableModel.setValueAt(rs.getString("WHCol"), curRow, 1);
                    double freeQty = rs.getDouble("FreeQty");
                    double allocateQty = rs.getDouble("AllocateQty");
                    // Column 5 shows the raw allocated quantity. It is written before the
                    // ownership rules below may zero the local copy used for availability.
                    tableModel.setValueAt(freeQty, curRow, 4);
                    tableModel.setValueAt(allocateQty, curRow, 5);
                    boolean mustSellToCustomer = rs.getBoolean("MustSellToCustomer");
                    String buyForCustomer = rs.getString("BuyForCustomer");
                    String customer = customerText.getText();
                    boolean mustSellBySales = rs.getBoolean("MustSellBySales");
                    String buyBySales = rs.getString("BuyBySales");
                    String salesCode = (String) salesCombo.getSelectedItem();
                    if (salesCode == null) {
                        salesCode = "";
                    }

                    // Allocated stock counts as available only to its owner. If the line is
                    // reserved for a customer, the customer code must match, ignoring case.
                    // Otherwise, if it is reserved for a sales person, the selected staff number
                    // must match. Example: free 5, allocated 3, reserved for C1 gives 8 for
                    // customer c1 and 5 for customer C2.
                    if (mustSellToCustomer) {
                        if (!buyForCustomer.equalsIgnoreCase(customer)) {
                            allocateQty = 0.00;
                        }
                    } else {
                        if (mustSellBySales && (!buyBySales.equalsIgnoreCase(salesCode))) {
                            allocateQty = 0.00;
                        }
                    }
                    double available = freeQty + allocateQty;
                    // Normal mode puts the available quantity in column 2 and hold in column 6;
                    // hold mode swaps them. Column 2 is therefore the limit ValidateScreen checks
                    // in either mode, and setNormalDeliveryCheckBox swaps the header labels the
                    // same way.
                    if (normalDeliveryCheckBox.isSelected()) {
                        tableModel.setValueAt(available, curRow, 2);
                        tableModel.setValueAt(rs.getDouble("HoldQty"), curRow, 6);
                    } else {
                        tableModel.setValueAt(available, curRow, 6);
                        tableModel.setValueAt(rs.getDouble("HoldQty"), curRow, 2);
                    }
                    tableModel.setValueAt(rs.getString("DateCode"), curRow, 7);
                    tableModel.setValueAt(rs.getString("Vendor"), curRow, 8);
                    tableModel.setValueAt(rs.getString("VendorCompany"), curRow, 9);
                    tableModel.setValueAt(rs.getString("BuyForCustomer"), curRow, 10);
                    tableModel.setValueAt(mustSellToCustomer, curRow, 11);
                    tableModel.setValueAt(rs.getString("BuyBySales"), curRow, 12);
                    tableModel.setValueAt(rs.getBoolean("MustSellBySales"), curRow, 13);
                    tableModel.setValueAt(rs.getInt("WHJnl"), curRow, 14);
                    tableModel.setValueAt(rs.getInt("InLogLine"), curRow, 15);
                    tableModel.setValueAt(rs.getInt("InLogSeq"), curRow, 16);
                    tableModel.setValueAt(rs.getString("PackageID"), curRow, 17);
                    tableModel.setValueAt(rs.getBoolean("FreeSample"), curRow, 18);
                }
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
                JOptionPane.showMessageDialog(this, errorMessages.getString("4-10113") + "\n" + e);
                e.printStackTrace();
            } finally {
                closeConnection(conn);
            }
        } catch (SQLException e) {
            JOptionPane.showMessageDialog(this, errorMessages.getString("4-10113") + "\n" + e);
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Selecting row 0 gives fillTableLineValues a valid selected row. With no stock lines the
        // details panel is hidden, though the caller still shows the empty table.
        if (detailTable.getRowCount() > 0) {
            detailTable.changeSelection(0, 0, false, false);
            fillTableLineValues();
            setVisibleOfTableLine(true);
        } else {
            setVisibleOfTableLine(false);
        }
    }

    /**
     * Shows or hides the vendor, reserved-customer and reserved-sales details below the table as a
     * group.
     */
    private void setVisibleOfTableLine(boolean enable) {
        vendorLabel.setVisible(enable);
        vendorText.setVisible(enable);
        vCompanyText.setVisible(enable);
        vendorName.setVisible(enable);
        buyForCustomerLabel.setVisible(enable);
        buyForCustomerText.setVisible(enable);
        buyForCustomerName.setVisible(enable);
        mustSellToCustomerLabel.setVisible(enable);
        mustSellToCustomerCheckBox.setVisible(enable);
        buyBySalesLabel.setVisible(enable);
        buyBySalesText.setVisible(enable);
        buyBySalesName.setVisible(enable);
        mustSellBySalesLabel.setVisible(enable);
        mustSellBySalesCheckBox.setVisible(enable);
    }

    /**
     * Save & Continue passes false so the next line keeps the warehouse, customer, sales person,
     * date, currency and delivery mode. These are the values checkIfNoChangeForAOrder would
     * otherwise compare against the stored order.
     */
    private void setFieldsEnableForSameOrder(boolean enable) {
        customerText.setEnabled(enable);
        whCombo.setEnabled(enable);
        salesCombo.setEnabled(enable);
        dateText.setEnabled(enable);
        dateButton.setEnabled(enable);
        currencyCombo.setEnabled(enable);
        normalDeliveryCheckBox.setEnabled(enable);
    }

    /**
     * This method is called from within the constructor to initialize the form.
     * WARNING: Do NOT modify this code. The content of this method is always
     * regenerated by the Form Editor.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        // Creates the components with placeholder texts that updateDisplay and setComponents
        // replace. The listeners registered here forward to the handler methods further down.
        titleLabel = new JLabel();
        whLabel = new JLabel();
        whCombo = new JComboBox<>();
        whDescription = new JLabel();
        reasonLabel = new JLabel();
        reasonCombo = new JComboBox<>();
        reasonDescription = new JLabel();
        orderLabel = new JLabel();
        lineLabel = new JLabel();
        // With an integer format, getValue returns a Number, which Save & Continue reads back to
        // advance the line.
        lineText = new JFormattedTextField(NumberFormat.getIntegerInstance());
        productLabel = new JLabel();
        productText = new JTextField();
        priceLabel = new JLabel();
        priceText = new JTextField();
        currencyCombo = new JComboBox<>();
        dateLabel = new JLabel();
        // Medium date format in the user's locale; getValue returns a Date, which several methods
        // cast directly.
        dateText = new JFormattedTextField(DateFormat.getDateInstance(DateFormat.MEDIUM, curUser.getLocale()));
        vendorLabel = new JLabel();
        vendorName = new JLabel();
        remarkLabel = new JLabel();
        jScrollPane1 = new JScrollPane();
        detailTable = new JTable();
        deliveryButton = new JButton();
        cancelButton = new JButton();
        orderText = new JFormattedTextField();
        remarkText = new JFormattedTextField();
        uomLabel = new JLabel();
        uomText = new JTextField();
        orderDescription = new JLabel();
        autoNumberCheckBox = new JCheckBox();
        // The icon file is loaded from a path relative to the working directory.
        dateButton = new JButton(new ImageIcon("config/calenda.gif"));
        vendorText = new JTextField();
        mpqLabel = new JLabel();
        mpqText = new JFormattedTextField(NumberFormat.getIntegerInstance());
        totalQtyLabel = new JLabel();
        totalQtyText = new JFormattedTextField(NumberFormat.getNumberInstance());
        vCompanyText = new JTextField();
        customerLabel = new JLabel();
        customerText = new JTextField();
        customerName = new JLabel();
        salesLabel = new JLabel();
        salesCombo = new JComboBox<>();
        salesName = new JLabel();
        buyForCustomerText = new JTextField();
        buyForCustomerLabel = new JLabel();
        buyForCustomerName = new JLabel();
        mustSellToCustomerLabel = new JLabel();
        buyBySalesLabel = new JLabel();
        buyBySalesText = new JTextField();
        mustSellBySalesLabel = new JLabel();
        mustSellToCustomerCheckBox = new JCheckBox();
        mustSellBySalesCheckBox = new JCheckBox();
        buyBySalesName = new JLabel();
        normalDeliveryCheckBox = new JCheckBox();

        titleLabel.setFont(new Font("微软雅黑", 1, 16)); // NOI18N
        titleLabel.setText("Inventory Delivery Entry");
        titleLabel.setFocusable(false);

        whLabel.setHorizontalAlignment(JLabel.RIGHT);
        whLabel.setText("Warehouse:");

        whCombo.setFont(new Font("Times New Roman", 0, 12)); // NOI18N
        whCombo.setModel(new DefaultComboBoxModel<>());
        whCombo.setName("WarehouseCode");

        whDescription.setFont(new Font("微软雅黑", 2, 12)); // NOI18N
        whDescription.setText("Description");

        reasonLabel.setHorizontalAlignment(JLabel.RIGHT);
        reasonLabel.setText("Reason:");

        reasonCombo.setFont(new Font("Times New Roman", 0, 12)); // NOI18N

        reasonDescription.setFont(new Font("微软雅黑", 2, 12)); // NOI18N
        reasonDescription.setText("Reason Description");

        orderLabel.setText("Order Number:");

        lineLabel.setHorizontalAlignment(JLabel.RIGHT);
        lineLabel.setText("Line#:");

        // Placeholder; setComponents resets this field to 0 before the panel is used.
        lineText.setText("123");
        lineText.setName("Line");

        productLabel.setText("Product Code:");

        productText.setText("12345678901234567890");
        productText.setName("ProductNo");

        priceLabel.setText("Unit Price:");
        priceLabel.setName("");

        priceText.setText("0");
        priceText.setName("UnitPrice");

        currencyCombo.setModel(new DefaultComboBoxModel<>());
        currencyCombo.setName("Currency");

        dateLabel.setHorizontalAlignment(JLabel.RIGHT);
        dateLabel.setText("Date:");

        dateText.setText(" ");
        dateText.setName("Date");

        vendorLabel.setText("Vendor#:");

        vendorName.setFont(new Font("微软雅黑", 2, 12)); // NOI18N
        vendorName.setText("12334");

        remarkLabel.setText("Remark:");

        // Focus moving into the table does not trigger the input verifier of the field losing
        // focus, so a pending field error does not block row selection.
        detailTable.setVerifyInputWhenFocusTarget(false);
        detailTable.addMouseListener(new MouseAdapter() {

            public void mouseClicked(MouseEvent evt) {
                detailTableMouseClicked(evt);
            }
        });
        jScrollPane1.setViewportView(detailTable);

        deliveryButton.setText("Delivery");
        deliveryButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                deliveryButtonActionPerformed(evt);
            }
        });

        cancelButton.setText("Cancel");
        cancelButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                cancelButtonActionPerformed(evt);
            }
        });

        orderText.setText("PO#");
        orderText.setName("OrderNumber");
        // Leaving the order field decides whether the number is new, existing or archived and sets
        // the line number. Any typed character marks the journal number for renewal.
        orderText.addFocusListener(new FocusAdapter() {

            public void focusLost(FocusEvent evt) {
                orderTextFocusLost(evt);
            }
        });
        orderText.addKeyListener(new KeyAdapter() {

            public void keyTyped(KeyEvent evt) {
                orderTextKeyTyped(evt);
            }
        });

        remarkText.setText("注释");

        uomLabel.setHorizontalAlignment(JLabel.RIGHT);
        uomLabel.setText("UoM:");

        uomText.setText("    ");
        uomText.setEnabled(false);
        uomText.setName("UOM");

        orderDescription.setText("New");

        autoNumberCheckBox.setText("Auto Order#");
        // Disabled here, so the box's state comes from the database setting loaded in
        // setComponents. The listener below applies that state through
        // takeEffectOfIfAutoNumbering.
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

        vendorText.setEnabled(false);

        mpqLabel.setHorizontalAlignment(JLabel.RIGHT);
        mpqLabel.setText("MPQ:");

        mpqText.setEditable(false);
        mpqText.setHorizontalAlignment(JTextField.RIGHT);
        mpqText.setText("0");
        mpqText.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                mpqTextActionPerformed(evt);
            }
        });

        totalQtyLabel.setText("Stock Qty:");
        totalQtyLabel.setName("");

        totalQtyText.setEditable(false);
        totalQtyText.setHorizontalAlignment(JTextField.RIGHT);
        totalQtyText.setText("0");

        vCompanyText.setText("    ");
        vCompanyText.setEnabled(false);
        vCompanyText.setName("UOM");

        customerLabel.setText("Customer#:");

        customerText.setText("123456");

        customerName.setText("c.name");

        salesLabel.setHorizontalAlignment(JLabel.RIGHT);
        salesLabel.setText("Sales Person");

        salesCombo.setModel(new DefaultComboBoxModel<>());

        salesName.setText("Sales Name");

        buyForCustomerText.setEnabled(false);

        buyForCustomerLabel.setText("Customer:");

        buyForCustomerName.setFont(new Font("微软雅黑", 2, 12)); // NOI18N
        buyForCustomerName.setVerticalTextPosition(SwingConstants.TOP);

        mustSellToCustomerLabel.setHorizontalAlignment(JLabel.RIGHT);
        mustSellToCustomerLabel.setText("Allocated:");

        buyBySalesLabel.setHorizontalAlignment(JLabel.RIGHT);
        buyBySalesLabel.setText("Buy by Sales:");

        buyBySalesText.setEnabled(false);

        mustSellBySalesLabel.setHorizontalAlignment(JLabel.RIGHT);
        mustSellBySalesLabel.setText("Allocated:");

        mustSellToCustomerCheckBox.setText("No");
        mustSellToCustomerCheckBox.setEnabled(false);

        mustSellBySalesCheckBox.setText("No");
        mustSellBySalesCheckBox.setEnabled(false);

        buyBySalesName.setFont(new Font("微软雅黑", 2, 12)); // NOI18N
        buyBySalesName.setVerticalTextPosition(SwingConstants.TOP);

        normalDeliveryCheckBox.setText("Deliver Hold Qty");
        // Toggling the delivery mode resets the order entry through
        // normalDeliveryCheckBoxActionPerformed; the box is disabled while the table is shown.
        normalDeliveryCheckBox.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                normalDeliveryCheckBoxActionPerformed(evt);
            }
        });

        // In the layout calls, -1 is GroupLayout.DEFAULT_SIZE and -2 is
        // GroupLayout.PREFERRED_SIZE. A (-2, n, -2) triple fixes a component at n pixels.
        GroupLayout layout = new GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
                layout.createParallelGroup(Alignment.LEADING)
                .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(Alignment.LEADING)
                .addComponent(vendorLabel, -2, 74, -2)
                .addComponent(buyForCustomerLabel))
                .addPreferredGap(ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(Alignment.LEADING)
                .addComponent(vendorText, -2, 61, -2)
                .addComponent(buyForCustomerText, -2, 61, -2))
                .addPreferredGap(ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(Alignment.LEADING)
                .addGroup(layout.createSequentialGroup()
                .addComponent(vCompanyText, -2, 45, -2)
                .addPreferredGap(ComponentPlacement.UNRELATED)
                .addComponent(vendorName, -2, 366, -2))
                .addGroup(layout.createSequentialGroup()
                .addComponent(mustSellToCustomerLabel, -2, 108, -2)
                .addPreferredGap(ComponentPlacement.RELATED)
                .addComponent(mustSellToCustomerCheckBox, -2, 69, -2)
                .addPreferredGap(ComponentPlacement.UNRELATED)
                .addComponent(buyBySalesLabel, -2, 93, -2)
                .addGap(13, 13, 13)
                .addGroup(layout.createParallelGroup(Alignment.LEADING)
                .addGroup(layout.createSequentialGroup()
                .addComponent(buyBySalesText, -2, 61, -2)
                .addPreferredGap(ComponentPlacement.RELATED)
                .addComponent(mustSellBySalesLabel, -2, 73, -2)
                .addPreferredGap(ComponentPlacement.UNRELATED)
                .addComponent(mustSellBySalesCheckBox, -2, 101, -2))
                .addComponent(buyBySalesName, -2, 244, -2))))
                .addContainerGap(49, Short.MAX_VALUE))
                .addGroup(layout.createSequentialGroup()
                .addGap(96, 96, 96)
                .addComponent(buyForCustomerName, -2, 290, -2)
                .addGap(362, 362, 362))
                .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(remarkLabel, -2, 84, -2)
                .addPreferredGap(ComponentPlacement.UNRELATED)
                .addComponent(remarkText, -2, 482, -2)
                .addContainerGap(158, Short.MAX_VALUE))
                .addGroup(Alignment.TRAILING, layout.createSequentialGroup()
                .addGap(12, 12, 12)
                .addGroup(layout.createParallelGroup(Alignment.TRAILING)
                .addGroup(Alignment.LEADING, layout.createSequentialGroup()
                .addPreferredGap(ComponentPlacement.RELATED)
                .addComponent(priceLabel, -2, 89, -2)
                .addPreferredGap(ComponentPlacement.RELATED)
                .addComponent(priceText, -2, 80, -2)
                .addGap(2, 2, 2)
                .addComponent(currencyCombo, -2, 58, -2)
                .addGap(154, 154, 154)
                .addComponent(dateLabel, -2, 40, -2)
                .addPreferredGap(ComponentPlacement.RELATED)
                .addComponent(dateText, -2, 110, -2)
                .addPreferredGap(ComponentPlacement.RELATED)
                .addComponent(dateButton, -2, 28, -2))
                .addGroup(layout.createSequentialGroup()
                .addGroup(layout.createParallelGroup(Alignment.LEADING)
                .addComponent(titleLabel, -2, 292, -2)
                .addGroup(layout.createSequentialGroup()
                .addGroup(layout.createParallelGroup(Alignment.TRAILING, false)
                .addComponent(productLabel, -1, -1, Short.MAX_VALUE)
                .addComponent(customerLabel, -1, -1, Short.MAX_VALUE)
                .addComponent(orderLabel, -1, -1, Short.MAX_VALUE))
                .addPreferredGap(ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(Alignment.LEADING)
                .addGroup(layout.createSequentialGroup()
                .addGroup(layout.createParallelGroup(Alignment.TRAILING, false)
                .addComponent(customerText)
                .addComponent(orderText, -1, 72, Short.MAX_VALUE))
                .addPreferredGap(ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(Alignment.LEADING, false)
                .addGroup(layout.createSequentialGroup()
                .addComponent(orderDescription, -2, 82, -2)
                .addPreferredGap(ComponentPlacement.UNRELATED)
                .addComponent(lineLabel)
                .addPreferredGap(ComponentPlacement.RELATED)
                .addComponent(lineText, -2, 34, -2))
                .addComponent(customerName, -1, -1, Short.MAX_VALUE)))
                .addComponent(productText, -2, 180, -2))))
                .addGap(9, 9, 9)
                .addGroup(layout.createParallelGroup(Alignment.LEADING)
                .addGroup(layout.createSequentialGroup()
                .addGroup(layout.createParallelGroup(Alignment.LEADING, false)
                .addComponent(reasonLabel, -1, -1, Short.MAX_VALUE)
                .addComponent(whLabel, -1, 81, Short.MAX_VALUE)
                .addComponent(salesLabel, Alignment.TRAILING))
                .addGap(5, 5, 5)
                .addGroup(layout.createParallelGroup(Alignment.LEADING, false)
                .addGroup(layout.createSequentialGroup()
                .addGroup(layout.createParallelGroup(Alignment.TRAILING, false)
                .addComponent(whCombo, 0, -1, Short.MAX_VALUE)
                .addComponent(reasonCombo, 0, 75, Short.MAX_VALUE))
                .addPreferredGap(ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(Alignment.LEADING)
                .addComponent(whDescription, -2, 184, -2)
                .addComponent(reasonDescription)))
                .addGroup(layout.createSequentialGroup()
                .addComponent(salesCombo, -2, 74, -2)
                .addPreferredGap(ComponentPlacement.RELATED)
                .addComponent(salesName, -1, -1, Short.MAX_VALUE))))
                .addGroup(layout.createSequentialGroup()
                .addComponent(normalDeliveryCheckBox, -1, 187, Short.MAX_VALUE)
                .addPreferredGap(ComponentPlacement.RELATED)
                .addComponent(autoNumberCheckBox, -2, 171, -2)
                .addGap(18, 18, 18)))))
                .addGap(12, 12, 12))
                .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(totalQtyLabel, -2, 92, -2)
                .addPreferredGap(ComponentPlacement.RELATED)
                .addComponent(totalQtyText, -2, 87, -2)
                .addGap(31, 31, 31)
                .addComponent(mpqLabel, -2, 126, -2)
                .addPreferredGap(ComponentPlacement.RELATED)
                .addComponent(mpqText, -2, 99, -2)
                .addGap(27, 27, 27)
                .addComponent(uomLabel, -2, 45, -2)
                .addPreferredGap(ComponentPlacement.RELATED)
                .addComponent(uomText, -2, 31, -2)
                .addContainerGap())
                .addGroup(layout.createSequentialGroup()
                .addGap(12, 12, 12)
                .addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 724, Short.MAX_VALUE)
                .addContainerGap())
                .addGroup(Alignment.TRAILING, layout.createSequentialGroup()
                .addGap(545, 545, 545)
                .addComponent(deliveryButton, -2, 92, -2)
                .addPreferredGap(ComponentPlacement.RELATED)
                .addComponent(cancelButton, -2, 84, -2)
                .addContainerGap(-1, Short.MAX_VALUE))
                );
        // Delivery and Cancel share one width here and one height in the vertical pass.
        layout.linkSize(SwingConstants.HORIZONTAL, new Component[]{cancelButton, deliveryButton});

        layout.setVerticalGroup(
                layout.createParallelGroup(Alignment.LEADING)
                .addGroup(layout.createSequentialGroup()
                .addGap(14, 14, 14)
                .addGroup(layout.createParallelGroup(Alignment.BASELINE)
                .addComponent(titleLabel)
                .addComponent(normalDeliveryCheckBox)
                .addComponent(autoNumberCheckBox))
                .addPreferredGap(ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(Alignment.BASELINE)
                .addComponent(whLabel, -2, 17, -2)
                .addComponent(whCombo, -2, 22, -2)
                .addComponent(whDescription)
                .addComponent(productLabel)
                .addComponent(productText, -2, -1, -2))
                .addPreferredGap(ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(Alignment.BASELINE)
                .addComponent(orderLabel)
                .addComponent(orderText, -2, -1, -2)
                .addComponent(reasonLabel)
                .addComponent(reasonCombo, -2, 21, -2)
                .addComponent(lineText, -2, -1, -2)
                .addComponent(lineLabel)
                .addComponent(orderDescription)
                .addComponent(reasonDescription))
                .addPreferredGap(ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(Alignment.BASELINE)
                .addComponent(salesLabel)
                .addComponent(salesCombo, -2, -1, -2)
                .addComponent(customerText, -2, -1, -2)
                .addComponent(salesName)
                .addComponent(customerLabel)
                .addComponent(customerName, -2, 21, -2))
                .addPreferredGap(ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(Alignment.LEADING)
                .addGroup(layout.createParallelGroup(Alignment.BASELINE)
                .addComponent(currencyCombo, -2, -1, -2)
                .addComponent(priceText, -2, -1, -2))
                .addGroup(layout.createParallelGroup(Alignment.BASELINE)
                .addComponent(dateLabel)
                .addComponent(dateText, -2, 22, -2))
                .addComponent(dateButton, -2, 22, -2)
                .addComponent(priceLabel))
                .addPreferredGap(ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(Alignment.BASELINE)
                .addComponent(remarkText, -2, -1, -2)
                .addComponent(remarkLabel))
                .addGap(21, 21, 21)
                .addGroup(layout.createParallelGroup(Alignment.BASELINE)
                .addComponent(mpqLabel)
                .addComponent(mpqText, -2, -1, -2)
                .addComponent(uomText, -2, -1, -2)
                .addComponent(uomLabel)
                .addComponent(totalQtyText, -2, -1, -2)
                .addComponent(totalQtyLabel))
                .addGap(18, 18, 18)
                .addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 143, Short.MAX_VALUE)
                .addPreferredGap(ComponentPlacement.UNRELATED)
                .addGroup(layout.createParallelGroup(Alignment.BASELINE)
                .addComponent(vendorText, -2, -1, -2)
                .addComponent(vendorName, -2, 25, -2)
                .addComponent(vCompanyText, -2, -1, -2)
                .addComponent(vendorLabel, -2, 25, -2))
                .addPreferredGap(ComponentPlacement.UNRELATED)
                .addGroup(layout.createParallelGroup(Alignment.BASELINE)
                .addComponent(buyForCustomerText, -2, -1, -2)
                .addComponent(buyBySalesText, -2, -1, -2)
                .addComponent(buyForCustomerLabel, -2, 25, -2)
                .addComponent(buyBySalesLabel, -2, 25, -2)
                .addComponent(mustSellToCustomerLabel, -2, 25, -2)
                .addComponent(mustSellToCustomerCheckBox)
                .addComponent(mustSellBySalesLabel, -2, 25, -2)
                .addComponent(mustSellBySalesCheckBox))
                .addPreferredGap(ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(Alignment.LEADING, false)
                .addComponent(buyForCustomerName, -1, -1, Short.MAX_VALUE)
                .addComponent(buyBySalesName, -1, 19, Short.MAX_VALUE))
                .addPreferredGap(ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(Alignment.BASELINE)
                .addComponent(deliveryButton)
                .addComponent(cancelButton))
                .addGap(30, 30, 30))
                );
        layout.linkSize(SwingConstants.VERTICAL, new Component[]{cancelButton, deliveryButton});

    }// </editor-fold>//GEN-END:initComponents

    /**
     * Switching between normal and hold delivery changes the order type, so the order number and
     * line are cleared and a new journal number is forced before the mode is applied.
     */
    private void normalDeliveryCheckBoxActionPerformed(ActionEvent evt) {//GEN-FIRST:event_normalDeliveryCheckBoxActionPerformed
        orderText.setText("");
        orderDescription.setText("");
        lineText.setValue(0);
        reGetWhjnl = true;
        setNormalDeliveryCheckBox();
    }//GEN-LAST:event_normalDeliveryCheckBoxActionPerformed

    /**
     * Returns true when the selected currency is the company currency, or when a rate to it exists
     * for the entry date; in the second case the rate is shown first. Without a rate, the user may
     * open the exchange-rate form, and the loop then tries again. Declining or lacking access
     * returns false.
     */
    private boolean checkExchangeRateInput() {
        // based on the currency, to check the exchangerate setting.
        String currency = (String) currencyCombo.getSelectedItem();
        if (currency.equals(companyCurrency)) {
            return true;
        }
        boolean result = false;
        do {
            double amt = 1.00;
            double cAmt = Converter.getAmtByExchangeRate(currency, companyCurrency, amt, "D", (Date) dateText.getValue());
            if (cAmt > 0) {
                // Formats with grouping, six decimals and width 17, then strips the padding
                // spaces. With comma grouping, 1234.5 becomes 1,234.500000.
                String amtString = String.format("%, 17.6f", cAmt).replaceAll(" ", "");
                String message = MessageFormat.format(errorMessages.getString("ExcRateRelation"), currency, amtString, companyCurrency);
                JOptionPane.showMessageDialog(this, message);
                okForShowExchangeRate = true;
                result = true;
                break;
            } else {
                String message = MessageFormat.format(displayStrings.getString("error07"), errorMessages.getString("ExchangeRateTable") + "(" + companyCurrency + "/" + currency + ")");
                message += displayStrings.getString("error09");
                int result1 = JOptionPane.showConfirmDialog(null, message, null, JOptionPane.YES_NO_OPTION);
                // After the form closes the loop repeats, so a newly added rate is picked up; if
                // none was added, the user is asked again.
                if (result1 == JOptionPane.YES_OPTION) {
                    // to create a new exchange rate:
                    String optionName = "ExchangeRateTable";
                    if (Security.checkIfUserCanAccessOption(curUser, optionName)) {
                        ExchangeRate exchangeRate = new ExchangeRate(curUser);
                        Check.showCreateOption(exchangeRate, optionName, errorMessages.getString("ExchangeRateTable") + " " + errorMessages.getString("Creation"));
                    } else {
                        message = MessageFormat.format(errorMessages.getString("4-10155"), errorMessages.getString("ExchangeRateTable"));
                        JOptionPane.showMessageDialog(this, message);
                        break;
                    }
                } else {
                    break;
                }
            }
        } while (result == false);
        return result;
    }

    /**
     * Two-step handler, chosen by whether the table is visible. In entry mode it checks the fields
     * and loads the table. In delivery mode it finishes cell editing, validates quantities, and
     * saves with deliveryGoods or deliveryHoldGoods according to the delivery mode checkbox.
     */
    private void deliveryButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event_deliveryButtonActionPerformed
        // Delivers the goods when the table is shown; otherwise the button acts as "Next"
        if (!okForShowExchangeRate) {
            // The exchange-rate check runs before either step and stops the handler when it fails.
            if (!checkExchangeRateInput()) {
                return;
            }
        }
        // Entry mode checks in order, and the first failure just moves focus. An empty order
        // number is refused only while the field is enabled; in auto mode it is disabled and the
        // number comes at save time. validateProduct and validateCustomer also refresh the product
        // figures and customer name.
        if (!jScrollPane1.isVisible()) {
            if (!validateProduct()) {
                productText.requestFocus();
            } else if ((orderText.isEnabled()) && (orderText.getText().equals(""))) {
                orderText.requestFocus();
            } else if (!validateCustomer()) {
                customerText.requestFocus();
            } else {
                boolean goNext = true;
                // A typed order number must match the stored order's warehouse, date, currency,
                // customer and sales person before another line is added.
                if (!(orderText.getText().equals(""))) {
                    if (!checkIfNoChangeForAOrder()) {
                        goNext = false;
                    }
                }
                if (goNext) {
                    fillTable();
                    setEnableOfTable(true);
                }
            }
        } else {
            boolean goSave = true;
            // if the table is on editing status, try to leave the edit status first
            if (detailTable.isEditing()) {
                // because we use inputVerifier, the data in the 
                // table cell will lose after pressing save button by mouse.
                // just like when user input "error" in the cell
                // col starts with 0!
                int editingCol = detailTable.getEditingColumn();
                int editingRow = detailTable.getEditingRow();
                // If the cell editor rejects the value, the message names the column and the row
                // as row ID + column ID, the edit is cancelled, and nothing is saved.
                if (detailTable.getCellEditor().stopCellEditing() == false) {
                    JOptionPane.showMessageDialog(this, MessageFormat.format(
                            errorMessages.getString("2-10002"),
                            detailTable.getColumnModel().getColumn(editingCol).getHeaderValue(), detailTable.getValueAt(editingRow, 0) + "+" + detailTable.getValueAt(editingRow, 1), detailTable.getColumnModel().getColumn(0).getHeaderValue())
                    );
                    detailTable.getCellEditor().cancelCellEditing();
                    goSave = false;
                }
            }
            String message = displayStrings.getString("saveMessage");
            if (goSave) {
                if (ValidateScreen()) {
                    // With no order number and manual numbering, a plain yes/no confirmation saves
                    // and closes. Otherwise the user chooses between Save & Close, Save & Continue
                    // and Cancel.
                    if (orderText.getText().trim().equals("") &&
                            !autoNumberCheckBox.isSelected()) {
                        int result = JOptionPane.showConfirmDialog(this, message, errorMessages.getString("Select"), JOptionPane.YES_NO_OPTION);
                        if (result == JOptionPane.YES_OPTION) {
                            if (normalDeliveryCheckBox.isSelected()) {
                                deliveryGoods(0);
                            } else {
                                deliveryHoldGoods(0);
                            }
                            productText.requestFocus();
                        }
                    } else {
                        Object[] options = {displayStrings.getString("saveClose"),
                            displayStrings.getString("saveContinue"),
                            displayStrings.getString("cancel")};
                        // The chosen index is passed on: 0 for Save & Close, 1 for Save &
                        // Continue. Cancel (2) or closing the dialog (-1) falls to default and
                        // saves nothing.
                        int result = JOptionPane.showOptionDialog(
                                SwingUtilities.getWindowAncestor((JButton)evt.getSource()),
                                message, "Save Options", JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.INFORMATION_MESSAGE,
                                null, options, options[1]);
                        switch (result) {
                            case 0:
                                if (normalDeliveryCheckBox.isSelected()) {
                                    deliveryGoods(0);
                                } else {
                                    deliveryHoldGoods(0);
                                }
                                productText.requestFocus();
                                break;
                            case 1:
                                if (normalDeliveryCheckBox.isSelected()) {
                                    deliveryGoods(1);
                                } else {
                                    deliveryHoldGoods(1);
                                }
                                productText.requestFocus();
                                break;
                            default:
                                break;
                        }
                    }
                }
            }
        }
    }//GEN-LAST:event_deliveryButtonActionPerformed

    /**
     * Returns true when the typed number is new for this type. It also returns true when the
     * stored order agrees with the screen on warehouse, date, currency, and on the customer and
     * sales person of the detail row with that header's WHJnl and Line. Otherwise it shows which
     * field differs, with its stored value, and returns false.
     */
    private boolean checkIfNoChangeForAOrder() {
        String sql = "SELECT * FROM " + dbHeader + " WHERE CompanyCode = ? AND Type = ? AND OrderNumber = ?";
        String message = "";
        try {
            Connection conn = new DBConnection().getConnection(false);
            try {
                PreparedStatement stat = conn.prepareStatement(sql);
                stat.setString(1, curUser.getCompanyCode());
                stat.setString(2, type);
                stat.setString(3, orderText.getText().trim());
                ResultSet rs = stat.executeQuery();
                // Only the first header row returned is compared.
                if (rs != null && rs.next()) {
                    // check warehouse:
                    String wh = rs.getString("WarehouseCode");
                    Date orderDate = rs.getDate("Date");
                    Date inputDate = (Date) dateText.getValue();
                    String currency = rs.getString("Currency");
                    // Formatting and parsing with the default date format drops the time of day,
                    // so an entry made at 14:30 compares equal to the stored date of the same day
                    // at midnight.
                    String temp = DateFormat.getDateInstance().format(inputDate);
                    try {
                        inputDate = DateFormat.getDateInstance().parse(temp);
                    } catch (ParseException ex) {
                        ex.printStackTrace();
                    }
                    if (!wh.equalsIgnoreCase((String) whCombo.getSelectedItem())) {
                        message = MessageFormat.format(errorMessages.getString("4-10140"),
                                whLabel.getText(), wh);
                    } else if (orderDate.compareTo(inputDate) != 0) {
                        String dateMsg = DateFormat.getDateInstance(DateFormat.MEDIUM, curUser.getLocale()).format(orderDate);
                        message = MessageFormat.format(errorMessages.getString("4-10140"),
                                dateLabel.getText(), dateMsg);
                    } else if (!currency.equalsIgnoreCase((String) currencyCombo.getSelectedItem())) {
                        message = MessageFormat.format(errorMessages.getString("4-10140"),
                                displayStrings.getString("Currency"), currency);
                    } else {
                        // Customer and sales person are kept on detail rows, so the row matching
                        // the header's WHJnl and Line is read for them.
                        sql = "SELECT * FROM " + dbDetail + " WHERE CompanyCode = ? AND WHJnl = ? AND Line = ?";
                        PreparedStatement detailStat = conn.prepareStatement(sql);
                        detailStat.setString(1, curUser.getCompanyCode());
                        detailStat.setInt(2, rs.getInt("WHJnl"));
                        detailStat.setInt(3, rs.getInt("Line"));
                        rs = detailStat.executeQuery();
                        if (rs != null && rs.next()) {
                            String customer = rs.getString("CustomerCode");
                            String sales = rs.getString("SalesCode");
                            String scInCombo = "";
                            if ((String) salesCombo.getSelectedItem() != null) {
                                scInCombo = (String) salesCombo.getSelectedItem();
                            }

                            // The customer is compared trimmed and ignoring case; an empty sales
                            // selection compares as an empty string.
                            if (customer.equalsIgnoreCase(customerText.getText().trim()) && sales.equalsIgnoreCase(scInCombo)) {
                                return true;
                            } else {
                                message = MessageFormat.format(errorMessages.getString("4-10140"),
                                        customerLabel.getText() + "/" + salesLabel.getText(),
                                        customer + "/" + sales);
                            }
                        } else {
                            // A header line without a detail row leaves nothing to compare, so the
                            // order is accepted.
                            return true;
                        }
                    }
                } else {
                    return true;
                }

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
                JOptionPane.showMessageDialog(this, errorMessages.getString("4-10113") + "\n" + e);
                e.printStackTrace();
            } finally {
                closeConnection(conn);
            }
        } catch (SQLException e) {
            JOptionPane.showMessageDialog(this, errorMessages.getString("4-10113") + "\n" + e);
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Reached on a mismatch and also after a caught exception; in the exception case the
        // message can still be empty.
        JOptionPane.showMessageDialog(this, message);
        return false;
    }

    private void mpqTextActionPerformed(ActionEvent evt) {//GEN-FIRST:event_mpqTextActionPerformed
    }//GEN-LAST:event_mpqTextActionPerformed

    /**
     * Clicks that leave no row selected do not change the details panel.
     */
    private void detailTableMouseClicked(MouseEvent evt) {//GEN-FIRST:event_detailTableMouseClicked
        JTable table = (JTable) evt.getSource();
        int curRow = table.getSelectedRow();
        if (curRow >= 0) {
            fillTableLineValues();
        }
    }//GEN-LAST:event_detailTableMouseClicked

    /**
     * Copies the hidden columns 8 to 13 of the selected row into the details panel and resolves
     * their names. The vendor is looked up with VendorCompany as its company and as a non-customer
     * account; the reserved customer is looked up in the user's company as a customer. Columns 11
     * and 13 must hold Boolean values for the casts to succeed.
     */
    private void fillTableLineValues() {
        int curRow = detailTable.getSelectedRow();
        vendorText.setText((String) detailTable.getValueAt(curRow, 8));
        vCompanyText.setText((String) detailTable.getValueAt(curRow, 9));
        vendorName.setText(getAccountName(vendorText.getText(), vCompanyText.getText(), false));
        buyForCustomerText.setText((String) detailTable.getValueAt(curRow, 10));
        buyForCustomerName.setText(getAccountName(buyForCustomerText.getText(), curUser.getCompanyCode(), true));
        mustSellToCustomerCheckBox.setSelected((boolean) detailTable.getValueAt(curRow, 11));
        buyBySalesText.setText((String) detailTable.getValueAt(curRow, 12));
        buyBySalesName.setText(getSalesName(buyBySalesText.getText()));
        mustSellBySalesCheckBox.setSelected((boolean) detailTable.getValueAt(curRow, 13));
        setCustomerCheckBox();
        setSalesCheckBox();
    }

    /**
     * Applies the delivery mode. The labels of columns 2 and 6 swap to match the column swap in
     * fillTable, type becomes O (normal) or H (hold), and the order number verifier is rebuilt
     * with that type.
     */
    private void setNormalDeliveryCheckBox() {
        if (normalDeliveryCheckBox.isSelected()) {
            normalDeliveryCheckBox.setText(displayStrings.getString("normalDelivery"));
            colModel.getColumn(2).setHeaderValue(displayStrings.getString("AvailableQty"));
            colModel.getColumn(6).setHeaderValue(displayStrings.getString("HoldQty"));
            type = "O";
            orderText.setInputVerifier(new VerifierOfOrderNumber(
                    orderDBCurName, orderDBHisNames, "OrderNumber", type, !mustInputOrder, curUser));
        } else {
            normalDeliveryCheckBox.setText(displayStrings.getString("holdQtyDelivery"));
            colModel.getColumn(6).setHeaderValue(displayStrings.getString("AvailableQty"));
            colModel.getColumn(2).setHeaderValue(displayStrings.getString("HoldQty"));
            type = "H";
            orderText.setInputVerifier(new VerifierOfOrderNumber(
                    orderDBCurName, orderDBHisNames, "OrderNumber", type, !mustInputOrder, curUser));
        }
    }

    /**
     * Shows Yes or No on the read-only reserved-customer box to match its state; setSalesCheckBox
     * does the same for the sales box.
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
     * Name of an active account found by company, account ID and customer flag; it returns
     * whatever Check.getStrFieldFromDB yields when nothing matches.
     */
    private String getAccountName(String accountID, String company, boolean ifCustomer) {
        ArrayList<String> fields = new ArrayList<String>();
        ArrayList<Object> values = new ArrayList<Object>();
        // get for account name
        fields.add("CompanyCode");
        fields.add("AccountID");
        fields.add("IfCustomer");
        fields.add("Status");
        values.add(company);
        values.add(accountID);
        values.add(ifCustomer);
        values.add("A");
        String cName = Check.getStrFieldFromDB("Account", fields, values, "Name");
        return cName;
    }

    private void orderTextKeyTyped(KeyEvent evt) {//GEN-FIRST:event_orderTextKeyTyped
        // Any change to the order number may mean a different order, so the next save takes a new
        // journal number.
        reGetWhjnl = true;
    }//GEN-LAST:event_orderTextKeyTyped

    /**
     * Opens the date chooser at the field's date. A confirmed choice with a date replaces the
     * field; any other outcome leaves it as is.
     */
    private void dateButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event_dateButtonActionPerformed
        DateChooser dateChooser = new DateChooser((Date) dateText.getValue(), curUser);
        JButton thisButton = (JButton) evt.getSource();
        if (dateChooser.showDialog(this, thisButton, "Date Chooser")) {
            if (dateChooser.getSelectedDate() != null) {
                dateText.setValue(dateChooser.getSelectedDate());
            }
        }
    }//GEN-LAST:event_dateButtonActionPerformed

    private void autoNumberCheckBoxActionPerformed(ActionEvent evt) {//GEN-FIRST:event_autoNumberCheckBoxActionPerformed
        // Going back to manual numbering forces a new journal number before the label and fields
        // are updated.
        if (!autoNumberCheckBox.isSelected()) {
            reGetWhjnl = true;
        }
        takeEffectOfIfAutoNumbering();
    }//GEN-LAST:event_autoNumberCheckBoxActionPerformed

    /**
     * Auto mode labels the box with the prefix (prefix P shows the localized Auto word followed by
     * ":P"). It also disables and blanks the order field and resets the line to 0, since the
     * number is generated at save. Manual mode shows BlankOrder for an empty order, or the next
     * line of an existing one.
     */
    private void takeEffectOfIfAutoNumbering() {
        autoNumberCheckBox.setText(autoNumberCheckBox.isSelected() ? displayStrings.getString("Auto") + ":" + autoOrderNumberPrefix : displayStrings.getString("Manual"));
        orderText.setEnabled(!autoNumberCheckBox.isSelected());
        if (autoNumberCheckBox.isSelected()) {
            orderDescription.setText(displayStrings.getString("Auto"));
            orderText.setText("");
            lineText.setValue(0);
        } else {
            if (orderText.getText().equals("")) {
                orderDescription.setText(displayStrings.getString("BlankOrder"));
            } else {
                setTopLineNumber();
            }
        }

    }

    private void orderTextFocusLost(FocusEvent evt) {//GEN-FIRST:event_orderTextFocusLost
        if (orderText.getText().equals("")) {
            lineText.setValue(0);
            orderDescription.setText(displayStrings.getString("BlankOrder"));
        } else {
            ArrayList<String> fields = new ArrayList<String>();
            ArrayList<Object> values = new ArrayList<Object>();
            fields.add("CompanyCode");
            fields.add("Type");
            fields.add("OrderNumber");
            values.add(curUser.getCompanyCode());
            values.add(type);
            values.add(orderText.getText());
            boolean find = Check.isRecordExistFromDB(orderDBCurName, fields, values);
            if (find == false) {
                // search the history tables whether the order number exists:
                find = false;
                for (int i = 0; i < orderDBHisNames.length; i++) {
                    find = Check.isRecordExistFromDB(orderDBHisNames[i], fields, values);
                    if (find) {
                        break;
                    }
                }
                if (find) {
                    orderDescription.setText(MessageFormat.format((errorMessages.getString("4-10122a")), ""));
                    return;
                }
                // new order number:
                lineText.setValue(new Integer(1));
                orderDescription.setText(displayStrings.getString("NewOrder"));
            } else {
                // order number exists, find the top line number, to record.
                setTopLineNumber();
            }
        }
    }//GEN-LAST:event_orderTextFocusLost

    private void setTopLineNumber() {
        ArrayList<String> fields = new ArrayList<String>();
        ArrayList<Object> values = new ArrayList<Object>();
        fields.add("CompanyCode");
        fields.add("Type");
        fields.add("OrderNumber");
        values.add(curUser.getCompanyCode());
        values.add(type);
        values.add(orderText.getText());
        int newLineNo = Check.getTopNumberOfaField(orderDBCurName, fields, values, "Line", true);
        lineText.setValue(++newLineNo);
        orderDescription.setText(displayStrings.getString("ExistingOrder"));
    }

    /**
     * After confirmation, an active cell editor is stopped before the rows are removed, so no edit
     * is pending on a vanished row; then the panel returns to entry mode.
     */
    private void cancelButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event_cancelButtonActionPerformed
        int result = JOptionPane.showConfirmDialog(this, errorMessages.getString("3-10001"), errorMessages.getString("Select"), JOptionPane.YES_NO_OPTION);
        if (result == JOptionPane.YES_OPTION) {
            if (detailTable.isEditing()) {
                detailTable.getCellEditor().stopCellEditing();
            }
            // empty the table
            int rowCount = detailTable.getRowCount();
            for (int i = 0; i < rowCount; i++) {
                tableModel.removeRow(0);
            }
            setEnableOfTable(false);
            productText.requestFocus();
        } else {
            return;
        }
    }//GEN-LAST:event_cancelButtonActionPerformed

    /**
     * false gives entry mode: table, Cancel and stock figures hidden, key fields editable, table
     * emptied, details panel hidden, button reading Next. true gives the reverse, with the button
     * reading Delivery. Because deliveryButtonActionPerformed tests the scroll pane's visibility,
     * this method also chooses which step the button performs.
     */
    private void setEnableOfTable(boolean enable) {
        jScrollPane1.setVisible(enable);
        cancelButton.setVisible(enable);
        productText.setEditable(!enable);
        customerText.setEditable(!enable);
        whCombo.setEnabled(!enable);
        salesCombo.setEnabled(!enable);
        dateText.setEditable(!enable);
        dateButton.setEnabled(!enable);
        currencyCombo.setEnabled(!enable);
        normalDeliveryCheckBox.setEnabled(!enable);
        totalQtyLabel.setVisible(enable);
        totalQtyText.setVisible(enable);
        mpqLabel.setVisible(enable);
        mpqText.setVisible(enable);
        uomLabel.setVisible(enable);
        uomText.setVisible(enable);
        if (!enable) {
            // empty the table
            int rowCount = detailTable.getRowCount();
            for (int i = 0; i < rowCount; i++) {
                tableModel.removeRow(0);
            }
            deliveryButton.setText(displayStrings.getString("Next"));
            setVisibleOfTableLine(enable);
        } else {
            deliveryButton.setText(displayStrings.getString("deliveryButton"));
        }
    }

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private JCheckBox autoNumberCheckBox;
    private JLabel buyBySalesLabel;
    private JLabel buyBySalesName;
    private JTextField buyBySalesText;
    private JLabel buyForCustomerLabel;
    private JLabel buyForCustomerName;
    private JTextField buyForCustomerText;
    private JButton cancelButton;
    private JComboBox currencyCombo;
    private JLabel customerLabel;
    private JLabel customerName;
    private JTextField customerText;
    private JButton dateButton;
    private JLabel dateLabel;
    private JFormattedTextField dateText;
    private JButton deliveryButton;
    private JTable detailTable;
    private JScrollPane jScrollPane1;
    private JLabel lineLabel;
    private JFormattedTextField lineText;
    private JLabel mpqLabel;
    private JFormattedTextField mpqText;
    private JCheckBox mustSellBySalesCheckBox;
    private JLabel mustSellBySalesLabel;
    private JCheckBox mustSellToCustomerCheckBox;
    private JLabel mustSellToCustomerLabel;
    /**
     * Selected means normal delivery from free and allocated stock (type O); cleared means
     * delivery from held stock (type H).
     */
    private JCheckBox normalDeliveryCheckBox;
    private JLabel orderDescription;
    private JLabel orderLabel;
    private JFormattedTextField orderText;
    private JLabel priceLabel;
    private JTextField priceText;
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
    private JLabel titleLabel;
    private JLabel totalQtyLabel;
    private JFormattedTextField totalQtyText;
    private JLabel uomLabel;
    private JTextField uomText;
    private JTextField vCompanyText;
    private JLabel vendorLabel;
    private JLabel vendorName;
    private JTextField vendorText;
    private JComboBox whCombo;
    private JLabel whDescription;
    private JLabel whLabel;
    // End of variables declaration//GEN-END:variables

    private boolean ValidateScreen() {
        // Requires a product, a customer, and an order number unless auto-numbering is on. Each
        // row's delivery must lie between 0 and column 2, with at least one positive. Example:
        // column 2 of 10 and 5 with deliveries 0 and 6 fails on the second row; deliveries of 0
        // and 0 end with the 4-10103a message. Each failure shows a message and returns false.
        boolean result = false;
        if (productText.getText().equals("")) {
            result = false;
            String msg = MessageFormat.format(errorMessages.getString("4-10101"),
                    productLabel.getText());
            JOptionPane.showMessageDialog(this, msg);
            productText.requestFocus();
        } else if (!customerText.getText().equals("")) {
            if (mustInputOrder && orderText.getText().trim().equals("") && !autoNumberCheckBox.isSelected()) {
                result = false;
                String msg;
                msg = MessageFormat.format(errorMessages.getString("4-10101"),
                        displayStrings.getString("orderLabel"));
                JOptionPane.showMessageDialog(this, msg);
                orderText.requestFocus();
                return result;
            }

            result = false;
            // check the quantity for delivery: <= available
            for (int i = 0; i < detailTable.getModel().getRowCount(); i++) {
                double deliveryQty = (double) ((Double) detailTable.getModel().getValueAt(i, 3));
                double availableOrHoldQty = (double) ((Double) detailTable.getModel().getValueAt(i, 2));
                if (deliveryQty < 0) {
                    String msg = MessageFormat.format(errorMessages.getString("4-10136"),
                            detailTable.getColumnModel().getColumn(3).getHeaderValue(), 0);
                    JOptionPane.showMessageDialog(this, msg);
                    detailTable.changeSelection(i, 3, false, false);
                    return false;
                }
                if (deliveryQty > availableOrHoldQty) {
                    String msg = MessageFormat.format(errorMessages.getString("4-10136a"),
                            detailTable.getColumnModel().getColumn(3).getHeaderValue() + "(" + deliveryQty + ")", availableOrHoldQty);
                    JOptionPane.showMessageDialog(this, msg);
                    detailTable.changeSelection(i, 3, false, false);
                    return false;
                }
                if ((deliveryQty > 0) && (result == false)) {
                    result = true;
                }
            }
            if (result == false) {
                JOptionPane.showMessageDialog(this,
                        MessageFormat.format(errorMessages.getString("4-10103a"),
                        detailTable.getColumnModel().getColumn(3).getHeaderValue()));
            }
        } else {
            result = false;
            String msg = MessageFormat.format(errorMessages.getString("4-10101"),
                    customerLabel.getText());
            JOptionPane.showMessageDialog(this, msg);
            customerText.requestFocus();
        }
        return result;
    }

    /**
     * Saves a normal delivery. For each row with a nonzero delivery it uses the owned allocation
     * first and free stock second, updates the stock detail row, inserts an inventory detail row
     * and stamps the vendor account. If any row was written, it inserts one header row, lowers the
     * product's stock balance header and stamps the customer account. It then reports, optionally
     * prints, and resets the screen for the chosen option.
     */
    private void deliveryGoods(int option) {
        // option: 0 - close, 1 - continue, 2 - cancel
        if (autoNumberCheckBox.isSelected()) {
            // In auto mode the order number is generated on the first save of an order; Save &
            // Continue keeps it in the field for later lines. A null number stops the save before
            // the database is touched.
            if (orderText.getText().equals("")) {
                Check check = new Check(curUser);
                int autoNo = check.getNextAutoNumber(curUser.getCompanyCode(), autoOrderNumberType, autoOrderNumberPrefix, orderText.getColumns());
                String autoOrderNo = check.combine2Numbering(orderText.getColumns(), autoOrderNumberPrefix, autoNo);
                if (autoOrderNo == null) {
                    return;
                }
                orderText.setText(autoOrderNo);
                lineText.setValue(1);
            }
        }
        try {
            Connection conn = new DBConnection().getConnection(false);
            try {
                // Writing goes through scrollable, updatable result sets. rsHeader1 and rsDetail1
                // select the whole header and detail tables just to reach their insert rows; the
                // prepared statements fetch single rows that are updated in place.
                Statement statHeader1 = conn.createStatement(ResultSet.TYPE_SCROLL_SENSITIVE, ResultSet.CONCUR_UPDATABLE);
                Statement statDetail1 = conn.createStatement(ResultSet.TYPE_SCROLL_SENSITIVE, ResultSet.CONCUR_UPDATABLE);
                String sqlDetail2 = "SELECT * FROM " + dbStockDetail
                        + " WHERE CompanyCode = ? AND WHJnl = ? AND InLogLine = ? AND InLogSeq = ?";
                PreparedStatement statDetail2 = conn.prepareStatement(sqlDetail2, ResultSet.TYPE_SCROLL_SENSITIVE, ResultSet.CONCUR_UPDATABLE);
                String sqlAccount = "SELECT * FROM account WHERE CompanyCode = ? AND AccountID = ? AND Status = ? AND IfCustomer = ?";
                PreparedStatement statAccount = conn.prepareStatement(sqlAccount, ResultSet.TYPE_SCROLL_SENSITIVE, ResultSet.CONCUR_UPDATABLE);
                String sqlHeader1 = "SELECT * FROM " + dbHeader;
                String sqlDetail1 = "SELECT * FROM " + dbDetail;
                // The stock balance header row is selected by product and company, with no
                // warehouse criterion.
                String sqlHeader2 = "SELECT * FROM stockbalheader WHERE ProductNo = ? AND CompanyCOde = ?";
                PreparedStatement statHeader2 = conn.prepareStatement(sqlHeader2, ResultSet.TYPE_SCROLL_SENSITIVE, ResultSet.CONCUR_UPDATABLE);
                statHeader2.setString(1, productText.getText().trim());
                statHeader2.setString(2, curUser.getCompanyCode());
                ResultSet rsHeader1 = statHeader1.executeQuery(sqlHeader1);
                ResultSet rsDetail1 = statDetail1.executeQuery(sqlDetail1);
                ResultSet rsDetail2 = null;

                // A new journal number is taken unless Save & Continue left reGetWhjnl false, in
                // which case this line joins the previous line's journal.
                if (reGetWhjnl) {
                    Check check = new Check(curUser);
                    whjnl = check.getNextAutoNumber(curUser.getCompanyCode(), "WHJnl", "", 0);
                }
                int seqNo = 0;
                String transactionDate = Converter.toMySQLDateTime((Date) dateText.getValue(), true);
                Date date = new Date();
                String todayDateTime = Converter.toMySQLDateTime(date, false);
                String todayDate = Converter.toMySQLDateTime(date, true);
                String currency = (String) currencyCombo.getSelectedItem();
                // The price is parsed with the default-locale number format, so with comma
                // grouping "1,250.5" reads as 1250.5. A parse failure is printed and leaves price
                // null.
                DecimalFormat moneyFormat = (DecimalFormat) NumberFormat.getNumberInstance();
                Double price = null;
                try {
                    price = moneyFormat.parse(priceText.getText()).doubleValue();
                } catch (ParseException e1) {
                    e1.printStackTrace();
                }
                double basePrice = price;
                // The base price is the typed price converted into the company currency at the
                // entry date's rate; with equal currencies it is the typed price.
                if (!(currency.equalsIgnoreCase(companyCurrency))) {
                    basePrice = Converter.getAmtByExchangeRate(currency, companyCurrency, price,
                            "D", (Date) dateText.getValue());
                }
                // key fields to locate the stock detail line:
                statDetail2.setString(1, curUser.getCompanyCode());
                int updatelines = 0;
                double totalQuantity = 0.00;
                double totalAllocateQty = 0.00;	// e.g: allocated 10, deliver 20...
                // The line comes from the text lineText shows, which the order lookup,
                // auto-numbering or Save & Continue set.
                int line = Integer.parseInt(lineText.getText());
                ResultSet rsAccount = null;
                String problemProducts = "";
                double absentQty = 0.00;
                String productBCurrency = "";
                double productUCost = 0.00;
                // first, get the base currency infor from header2:
                ResultSet rsHeader2 = statHeader2.executeQuery();
                // The product's base currency and average unit cost are read once and become
                // Currency2 and UnitCost2 of every inserted detail row that is not a free sample.
                if (rsHeader2 != null && rsHeader2.next()) {
                    productBCurrency = rsHeader2.getString("BaseCurrency");
                    productUCost = rsHeader2.getDouble("AvgUnitCost");
                }

                for (int i = 0; i <
                        detailTable.getModel().getRowCount(); i++) {
                    // searching for the stockline and update freeQty, outQty
                    if (((Double) detailTable.getModel().getValueAt(i, 3)).doubleValue() != 0) {
                        // seqNo counts rows with a nonzero delivery, including rows whose stock
                        // line is then not found.
                        double deliveryQty = ((Double) detailTable.getValueAt(i, 3)).doubleValue();
                        double outQty = deliveryQty;
                        seqNo++;
                        // SEARCH detail2 for the right line and update out quantity.
                        statDetail2.setInt(2, ((Integer) detailTable.getValueAt(i, 14)).intValue());
                        statDetail2.setInt(3, ((Integer) detailTable.getValueAt(i, 15)).intValue());
                        statDetail2.setInt(4, ((Integer) detailTable.getValueAt(i, 16)).intValue());

                        //new sql: company/WHJnl/line/seq
                        rsDetail2 =
                                statDetail2.executeQuery();
                        // The stock row is located by company (parameter 1, bound once before the
                        // loop) and by the WHJnl, InLogLine and InLogSeq that fillTable copied
                        // into columns 14 to 16.
                        if (rsDetail2 != null && rsDetail2.next()) {
                            String vendorCompany = rsDetail2.getString("VendorCompany");
                            String vendor = rsDetail2.getString("Vendor");

                            String lineCurrency = rsDetail2.getString("BaseCurrency");
                            double lineUCost = rsDetail2.getDouble("BaseUnitCost");
                            boolean freeSample = rsDetail2.getBoolean("FreeSample");
                            // current Inventory:
                            boolean mustSellToCustomer = rsDetail2.getBoolean("MustSellToCustomer");
                            String buyForCustomer = rsDetail2.getString("BuyForCustomer");
                            String customer = customerText.getText();
                            boolean mustSellBySales = rsDetail2.getBoolean("MustSellBySales");
                            String buyBySales = rsDetail2.getString("BuyBySales");
                            String salesCode = (String) salesCombo.getSelectedItem();
                            if (salesCode == null) {
                                salesCode = "";
                            }
                            // Allocation is re-evaluated on the freshly read row with the same
                            // ownership rules as fillTable, so a quantity reserved for someone
                            // else is left untouched.
                            double allocateQty = rsDetail2.getDouble("AllocateQty");
                            if (mustSellToCustomer) {
                                if (!buyForCustomer.equalsIgnoreCase(customer)) {
                                    allocateQty = 0.00;
                                }
                            } else {
                                if (mustSellBySales && (!buyBySales.equalsIgnoreCase(salesCode))) {
                                    allocateQty = 0.00;
                                }
                            }
                            // if the quantity is allocated, the deliver it first
                            if (allocateQty > 0) {
                                // Owned allocation is used before free stock. Example: allocated
                                // 3, free 5, delivery 6. The allocation drops to 0 and its
                                // reservation flags are cleared, 3 is added to totalAllocateQty,
                                // and the remaining 3 comes from free stock, leaving 2.
                                if (deliveryQty >= allocateQty) {
                                    // the delivery qty > allocated qty:
                                    // allocated qty is zero, and other flag: below
                                    rsDetail2.updateDouble("AllocateQty", 0.00);
                                    rsDetail2.updateBoolean("MustSellToCustomer", false);
                                    rsDetail2.updateBoolean("MustSellBySales", false);
                                    deliveryQty -= allocateQty;
                                    totalAllocateQty += allocateQty;
                                } else {
                                    // A delivery smaller than the allocation leaves the rest
                                    // reserved with its flags intact: allocated 5 with delivery 2
                                    // leaves 3.
                                    rsDetail2.updateDouble("AllocateQty", allocateQty - deliveryQty);
                                    totalAllocateQty += deliveryQty;
                                    deliveryQty = 0.00;
                                }
                            }
                            //allocate quantity first, see whether deliverQty > 0 or not.
                            double freeQty = rsDetail2.getDouble("FreeQty");
                            if (deliveryQty > 0) {
                                // Free stock that cannot cover the rest is emptied and the
                                // shortfall is reported. Example: free 2 with 4 still due leaves a
                                // shortfall of 2, which is added to absentQty and problemProducts;
                                // outQty drops by 2 so only stock actually taken is recorded.
                                if (deliveryQty >= freeQty) {
                                    rsDetail2.updateDouble("FreeQty", 0.00);
                                    // problem : the stock quantity is not enough
                                    deliveryQty -= freeQty;
                                    if (deliveryQty > 0) {
                                        System.out.println("Problem, the stock qty is not enough (absent " + deliveryQty + ")");
                                        problemProducts += (String) (detailTable.getValueAt(i, 0)) + "-" + (String) detailTable.getValueAt(i, 1) + ":(partial)" + deliveryQty + "; ";
                                        absentQty = absentQty + deliveryQty;
                                        // need to correct the outQty:
                                        outQty -= deliveryQty;
                                    }
                                } else {
                                    rsDetail2.updateDouble("FreeQty", freeQty - deliveryQty);
                                }
                            }
                            // totalQuantity sums what was actually taken and later lowers the
                            // balance header. OutQuantity on the stock row grows by the same
                            // amount, and the last-sale fields record this customer, sales person
                            // and entry date.
                            totalQuantity += outQty;
                            double tempOutQty = rsDetail2.getDouble("OutQuantity");
                            tempOutQty += outQty;
                            rsDetail2.updateDouble("OutQuantity", tempOutQty);
                            rsDetail2.updateString("LastSellToCustomer", customer);
                            rsDetail2.updateString("LastSellBySales", salesCode);
                            rsDetail2.updateString("LastSellDate", transactionDate);
                            rsDetail2.updateRow();
                            //insert rsDetail1: for InvOutDetail table record
                            rsDetail1.moveToInsertRow();
                            // One inventory detail row is written per stock row touched. It
                            // carries journal, line and sequence so it joins the header inserted
                            // after the loop, and points back at its stock row through StockWHJnl,
                            // StockLine and StockSeq.
                            rsDetail1.updateString("CompanyCode", curUser.getCompanyCode());
                            rsDetail1.updateInt("WHJnl", whjnl);
                            rsDetail1.updateInt("Line",
                                    line);
                            rsDetail1.updateString("Vendor", vendor);
                            rsDetail1.updateString("VendorCompany", vendorCompany);
                            rsDetail1.updateInt("Seq",
                                    seqNo);
                            rsDetail1.updateDouble("Quantity", outQty);
                            rsDetail1.updateString("Currency1", lineCurrency);
                            rsDetail1.updateDouble("UnitCost1", lineUCost);
                            // Free samples carry no product cost: Currency2 is blank and UnitCost2
                            // is 0.
                            if (freeSample) {
                                rsDetail1.updateString("Currency2", "");
                                rsDetail1.updateDouble("UnitCost2", 0.00);
                            } else {
                                rsDetail1.updateString("Currency2", productBCurrency);
                                rsDetail1.updateDouble("UnitCost2", productUCost);
                            }
                            rsDetail1.updateString("CustomerCode", customer);
                            rsDetail1.updateString("SalesCode", salesCode);
                            // allocateQty here is the owned allocation before it was used up, so
                            // the reservation flags are copied only when the delivery drew on an
                            // allocation belonging to this customer or sales person.
                            if (allocateQty > 0) {
                                rsDetail1.updateBoolean("MustSellToCustomer", mustSellToCustomer);
                                rsDetail1.updateBoolean("MustSellBySales", mustSellBySales);
                            } else {
                                rsDetail1.updateBoolean("MustSellToCustomer", false);
                                rsDetail1.updateBoolean("MustSellBySales", false);
                            }
                            rsDetail1.updateString("DateCode", (String) (detailTable.getValueAt(i, 7)));
                            rsDetail1.updateString("PackageID", (String) (detailTable.getValueAt(i, 17)));
                            rsDetail1.updateInt("StockWHJnl", ((Integer) detailTable.getValueAt(i, 14)).intValue());
                            rsDetail1.updateInt("StockLine", ((Integer) detailTable.getValueAt(i, 15)).intValue());
                            rsDetail1.updateInt("StockSeq", ((Integer) detailTable.getValueAt(i, 16)).intValue());
                            rsDetail1.updateString("WHRowID", (String) (detailTable.getValueAt(i, 0)));
                            rsDetail1.updateString("WHColumnID", (String) (detailTable.getValueAt(i, 1)));
                            rsDetail1.updateBoolean("FreeSample", ((Boolean) (detailTable.getValueAt(i, 18))).booleanValue());
                            rsDetail1.insertRow();
                            rsDetail1.moveToCurrentRow();
                            // update the vendor account:
                            statAccount.setString(1, vendorCompany);
                            // The vendor account is looked up with VendorCompany as its company
                            // and IfCustomer false, and its LastStockingDate is set to today.
                            statAccount.setString(2, vendor);
                            statAccount.setString(3, "A");
                            statAccount.setBoolean(4, false);
                            rsAccount =
                                    statAccount.executeQuery();
                            if (rsAccount != null && rsAccount.next()) {
                                rsAccount.updateString("LastStockingDate", todayDate);
                                rsAccount.updateRow();
                            }
                            updatelines++;
                        } else {
                            // A table row whose stock line is not found gets no updates and no
                            // detail row; its whole delivery is added to absentQty.
                            System.out.println("Error in line " + i + ", qty=" + deliveryQty);
                            problemProducts += (String) (detailTable.getValueAt(i, 0)) + "-" + (String) detailTable.getValueAt(i, 1) + ": " + deliveryQty + "; ";
                            absentQty = absentQty + deliveryQty;
                        }
                    }
                }
                // Nothing is written when no stock line was found, since the header row needs at
                // least one inserted detail row; in that case only "nothing updated." is shown.
                if (updatelines > 0) {
                    // according to updatelines
                    rsHeader1.moveToInsertRow();
                    rsHeader1.updateString("CompanyCode", curUser.getCompanyCode());
                    rsHeader1.updateInt("WHJnl", whjnl);
                    rsHeader1.updateString("WarehouseCode", (String) whCombo.getSelectedItem());
                    rsHeader1.updateString("Type", type);
                    rsHeader1.updateString("ProductNo", productText.getText().trim());
                    rsHeader1.updateString("OrderNumber", orderText.getText().trim());
                    rsHeader1.updateInt("Line", line);
                    rsHeader1.updateString("UOM", uomText.getText());
                    rsHeader1.updateString("Currency", currency);
                    rsHeader1.updateDouble("UnitPrice", price.doubleValue());
                    rsHeader1.updateString("BaseCurrency", companyCurrency);
                    rsHeader1.updateDouble("BaseUnitPrice", basePrice);
                    rsHeader1.updateString("Reason", (String) reasonCombo.getSelectedItem());
                    rsHeader1.updateString("Date", transactionDate);
                    rsHeader1.updateString("Remark", remarkText.getText().trim());
                    rsHeader1.updateString("AddBy", curUser.getUserName().toUpperCase());
                    rsHeader1.updateString("AddDate", todayDateTime);
                    rsHeader1.insertRow();
                    rsHeader1.moveToCurrentRow();
                    //also need to change summary(stocbalheader table), not only the detail!!!:
                    rsHeader2.beforeFirst();
                    // rsHeader2 was read before the loop, so it is rewound first. Quantity drops
                    // by totalQuantity, AllocateQty by totalAllocateQty, and FreeQty by the rest;
                    // delivering 6, of which 3 was allocated, lowers them by 6, 3 and 3.
                    if (rsHeader2 != null && rsHeader2.next()) {
                        double qty = rsHeader2.getDouble("Quantity");
                        double alloc = rsHeader2.getDouble("AllocateQty");
                        double free = rsHeader2.getDouble("FreeQty");
                        rsHeader2.updateDouble("Quantity", qty - totalQuantity);
                        rsHeader2.updateDouble("AllocateQty", alloc - totalAllocateQty);
                        rsHeader2.updateDouble("FreeQty", free - (totalQuantity - totalAllocateQty));
                        rsHeader2.updateDouble("LastOutQuantity", totalQuantity);
                        rsHeader2.updateString("LastOutDate", transactionDate);
                        double ytdOutQty = rsHeader2.getDouble("YTDOutQty");
                        rsHeader2.updateDouble("YTDOutQty", ytdOutQty + totalQuantity);
                        rsHeader2.updateRow();
                    } else {
                        System.out.println("problem: cannot find the product in StockBalHeader....");
                        problemProducts += " Product# not found in StockBalHeader."; // add some message to next MsgBox.
                    }

                    // update the customer account:
                    statAccount.setString(1, curUser.getCompanyCode());
                    // The customer account, keyed by the code as typed, is stamped with today's
                    // date once per save.
                    statAccount.setString(2, customerText.getText());
                    statAccount.setString(3, "A");
                    statAccount.setBoolean(4, true);
                    rsAccount =
                            statAccount.executeQuery();
                    if (rsAccount != null && rsAccount.next()) {
                        rsAccount.updateString("LastStockingDate", todayDate);
                        rsAccount.updateRow();
                    }

                    // Without an order number, the completion message names the journal number.
                    // With one, any shortfall is reported first, and the message names the order
                    // and line.
                    if (orderText.getText().trim().equals("")) {
                        //Save Complete: Inventory out Nr. {0} for Product: {1}. {2} items changed. Total {3} pcs.
                        JOptionPane.showMessageDialog(this, MessageFormat.format(displayStrings.getString("saveComplete1"), new Object[]{new Integer(whjnl), productText.getText(), new Integer(seqNo), new Double(totalQuantity)}));
                    } else {
                        if (absentQty != 0) {
                            String message = MessageFormat.format(displayStrings.getString("error05"), deliveryButton.getText(), absentQty, displayStrings.getString("WHLocation")) + "\n";
                            message += problemProducts;
                            JOptionPane.showMessageDialog(this, message);
                        }
                        String message = MessageFormat.format(displayStrings.getString("saveComplete2"), new Object[]{orderText.getText().trim(), productText.getText(), new Integer(seqNo), new Double(totalQuantity), lineText.getValue()}) + "\n";
                        // Save & Close remembers the order number for printing, clears the order
                        // field, and asks whether to print that order.
                        if (option == 0) {
                            //-- Click "Save&close" button.
                            message += "-- " + displayStrings.getString("saveClose") + ". ";

                            String curOrder = orderText.getText().trim();
                            okForShowExchangeRate = false;
                            orderText.setText("");
                            if (autoNumberCheckBox.isSelected()) {
                                orderDescription.setText(displayStrings.getString("Auto"));
                            } else {
                                orderDescription.setText(displayStrings.getString("NewOrder"));
                            }

                            // question: Whether or not to Print this Order/SC Number now?
                            message += MessageFormat.format(errorMessages.getString("3-10020"),
                                    orderLabel.getText(), curOrder);
                            int prtNow = JOptionPane.showConfirmDialog(this, message, errorMessages.getString("Select"), JOptionPane.YES_NO_OPTION);
                            // OK_OPTION and YES_OPTION share the value 0 in JOptionPane, so this
                            // tests for the Yes answer.
                            if (prtNow == JOptionPane.OK_OPTION) {
                                PrinterJob job = PrinterJob.getPrinterJob();
                                Printable whOrder = null;
                                // The printout class follows the System table's
                                // DefaultLocale-Country: TW or HK, CN, or any other value
                                // including null.
                                String rptLanguage = Check.getStrFieldFromDB("System",
                                        null, null, "DefaultLocale-Country");
                                if ("TW".equalsIgnoreCase(rptLanguage)
                                        || "HK".equalsIgnoreCase(rptLanguage)) {
                                    whOrder = new PrintWHOrderTC(dbHeader, dbDetail, type, curOrder, curUser);
                                } else if ("CN".equalsIgnoreCase(rptLanguage)) {
                                    whOrder = new PrintWHOrderSC(dbHeader, dbDetail, type, curOrder, curUser);
                                } else {
                                    whOrder = new PrintWHOrder(dbHeader, dbDetail, type, curOrder, curUser);
                                }
                                job.setPrintable(whOrder, curUser.getPageFormat());
                                job.setJobName("InvOrder_" + type + "_"
                                        + rptLanguage);
                                boolean ok =
                                        job.printDialog();
                                if (ok) {
                                    try {
                                        // After a successful print, PrintTimes is raised by 1 on
                                        // the header rows matching company, type and order number,
                                        // and the printer name is reported.
                                        job.print();
                                        ArrayList<String> headFields
                                                = new ArrayList<String>();
                                        ArrayList<Object> headValues
                                                = new ArrayList<Object>();
                                        headFields.add("CompanyCode");
                                        headFields.add("Type");
                                        headFields.add("OrderNumber");
                                        headValues.add(curUser.getCompanyCode());
                                        headValues.add(type);
                                        headValues.add(curOrder);
                                        int number = 1;
                                        UpdateDB.addNumberToField(dbHeader, //table name
                                                headFields, headValues,
                                                "PrintTimes", number);
                                        String msg = MessageFormat.format(
                                                errorMessages.getString("0-10012"),
                                                orderLabel.getText(), curOrder,
                                                job.getPrintService().getName());
                                        JOptionPane.showMessageDialog(null, msg);
                                    } catch (PrinterException ex) {
                                        JOptionPane.showMessageDialog(this, ex);
                                        ex.printStackTrace();
                                    }
                                }
                            }
                        } else {
                            //-- Click "Save and continue".
                            message += "-- " + displayStrings.getString("saveContinue") + ".";
                            JOptionPane.showMessageDialog(this, message);
                            orderDescription.setText(displayStrings.getString("ExistingOrder"));
                        }
                    }
                    // transform the table to another status:
                    setEnableOfTable(
                            false);
                    // This runs after setEnableOfTable(false), which re-enables the order-level
                    // fields, so case 1's disabling takes effect. Save & Close clears the order,
                    // resets the line and forces a new journal. Save & Continue advances the line
                    // (2 becomes 3) and keeps the journal and the order-level fields.
                    switch (option) {
                        case 0: // no next
                            orderText.setText("");
                            lineText.setValue(0);
                            reGetWhjnl = true;
                            setFieldsEnableForSameOrder(true);
                            break;

                        case 1: // need next
                            Object lineValue = lineText.getValue();
                            int lineNo = ((Number) lineValue).intValue();
                            lineText.setValue(++lineNo);
                            reGetWhjnl = false; //go on use last whjnl
                            setFieldsEnableForSameOrder(false);
                            break;
                    }
                } else {
                    // nothing changed
                    JOptionPane.showMessageDialog(this, "nothing updated.");
                }

                // On success the resources are closed here; the finally block closes the
                // connection again, which JDBC treats as a no-op.
                try {
                    rsDetail1.close();
                    if (rsDetail2 != null) {
                        rsDetail2.close();
                    }

                    rsHeader1.close();
                    if (rsHeader2 != null) {
                        rsHeader2.close();
                    }
                    if (rsAccount != null) {
                        rsAccount.close();
                    }
                    statDetail1.close();
                    statDetail2.close();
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
                closeConnection(conn);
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
     * Saves a delivery from held stock. It follows deliveryGoods but takes quantities from HoldQty
     * alone and does not evaluate allocations. It writes no last-sale fields or account dates,
     * stores header type H, and lowers Quantity and HoldQty on the stock balance header.
     */
    private void deliveryHoldGoods(int option) {
        // option: 0 - close, 1 - continue, 2 - cancel
        String holdOrderType = "H"; //for inventoryCurHeader, it's hold...
        // The button calls this method only while normal delivery is unchecked, when
        // setNormalDeliveryCheckBox has set type to H, so the stored H matches the type used for
        // printing. Order numbering works as in deliveryGoods.
        if (autoNumberCheckBox.isSelected()) {
            if (orderText.getText().equals("")) {
                Check check = new Check(curUser);
                int autoNo = check.getNextAutoNumber(curUser.getCompanyCode(), autoOrderNumberType, autoOrderNumberPrefix, orderText.getColumns());
                String autoOrderNo = check.combine2Numbering(orderText.getColumns(), autoOrderNumberPrefix, autoNo);
                if (autoOrderNo == null) {
                    return;
                }
                orderText.setText(autoOrderNo);
                lineText.setValue(1);
            }
        }
        try {
            Connection conn = new DBConnection().getConnection(false);
            try {
                // Same updatable result-set setup as deliveryGoods, without the account statement,
                // since hold deliveries do not stamp accounts.
                Statement statHeader1 = conn.createStatement(ResultSet.TYPE_SCROLL_SENSITIVE, ResultSet.CONCUR_UPDATABLE);
                Statement statDetail1 = conn.createStatement(ResultSet.TYPE_SCROLL_SENSITIVE, ResultSet.CONCUR_UPDATABLE);
                String sqlDetail2 = "SELECT * FROM " + dbStockDetail
                        + " WHERE CompanyCode = ? AND WHJnl = ? AND InLogLine = ? AND InLogSeq = ?";
                PreparedStatement statDetail2 = conn.prepareStatement(sqlDetail2, ResultSet.TYPE_SCROLL_SENSITIVE, ResultSet.CONCUR_UPDATABLE);
                String sqlHeader1 = "SELECT * FROM " + dbHeader;
                String sqlDetail1 = "SELECT * FROM " + dbDetail;
                String sqlHeader2 = "SELECT * FROM stockbalheader WHERE ProductNo = ? AND CompanyCOde = ?";
                PreparedStatement statHeader2 = conn.prepareStatement(sqlHeader2, ResultSet.TYPE_SCROLL_SENSITIVE, ResultSet.CONCUR_UPDATABLE);
                statHeader2.setString(1, productText.getText().trim());
                statHeader2.setString(2, curUser.getCompanyCode());
                ResultSet rsHeader1 = statHeader1.executeQuery(sqlHeader1);
                ResultSet rsDetail1 = statDetail1.executeQuery(sqlDetail1);
                ResultSet rsDetail2 = null;

                // Journal reuse follows reGetWhjnl exactly as in deliveryGoods.
                if (reGetWhjnl) {
                    Check check = new Check(curUser);
                    whjnl = check.getNextAutoNumber(curUser.getCompanyCode(), "WHJnl", "", 0);
                }
                int seqNo = 0;
                String transactionDate = Converter.toMySQLDateTime((Date) dateText.getValue(), true);
                Date date = new Date();
                String todayDateTime = Converter.toMySQLDateTime(date, false);
                String todayDate = Converter.toMySQLDateTime(date, true);
                String currency = (String) currencyCombo.getSelectedItem();
                DecimalFormat moneyFormat = (DecimalFormat) NumberFormat.getNumberInstance();
                Double price = null;
                try {
                    // Default-locale parsing and base-price conversion work as in deliveryGoods.
                    price = moneyFormat.parse(priceText.getText()).doubleValue();
                } catch (ParseException e1) {
                    e1.printStackTrace();
                }
                double basePrice = price;
                if (!(currency.equalsIgnoreCase(companyCurrency))) {
                    basePrice = Converter.getAmtByExchangeRate(currency, companyCurrency, price,
                            "D", (Date) dateText.getValue());
                }
                // key fields to locate the stock detail line:
                statDetail2.setString(1, curUser.getCompanyCode());
                int updatelines = 0;
                double totalQuantity = 0.00;
                int line = Integer.parseInt(lineText.getText());
                String problemProducts = "";
                double absentQty = 0.00;
                String productBCurrency = "";
                double productUCost = 0.00;
                // first, get the base currency infor from header2:
                ResultSet rsHeader2 = statHeader2.executeQuery();
                // The product's base currency and average cost again feed Currency2 and UnitCost2
                // of non-sample rows.
                if (rsHeader2 != null && rsHeader2.next()) {
                    productBCurrency = rsHeader2.getString("BaseCurrency");
                    productUCost = rsHeader2.getDouble("AvgUnitCost");
                }

                for (int i = 0; i <
                        detailTable.getModel().getRowCount(); i++) {
                    // searching for the stockline and update holdQty, outQty
                    if (((Double) detailTable.getModel().getValueAt(i, 3)).doubleValue() != 0) {
                        // Each row with a nonzero delivery increments seqNo and looks up its stock
                        // row by columns 14 to 16.
                        double deliveryQty = ((Double) detailTable.getValueAt(i, 3)).doubleValue();
                        double outQty = deliveryQty;
                        seqNo++;
                        // SEARCH detail2 for the right line and update out quantity.
                        statDetail2.setInt(2, ((Integer) detailTable.getValueAt(i, 14)).intValue());
                        statDetail2.setInt(3, ((Integer) detailTable.getValueAt(i, 15)).intValue());
                        statDetail2.setInt(4, ((Integer) detailTable.getValueAt(i, 16)).intValue());

                        //new sql: company/WHJnl/line/seq
                        rsDetail2 =
                                statDetail2.executeQuery();
                        if (rsDetail2 != null && rsDetail2.next()) {
                            String vendorCompany = rsDetail2.getString("VendorCompany");
                            String vendor = rsDetail2.getString("Vendor");

                            String lineCurrency = rsDetail2.getString("BaseCurrency");
                            double lineUCost = rsDetail2.getDouble("BaseUnitCost");
                            boolean freeSample = rsDetail2.getBoolean("FreeSample");
                            // current Inventory:
                            String customer = customerText.getText();
                            String salesCode = (String) salesCombo.getSelectedItem();
                            if (salesCode == null) {
                                salesCode = "";
                            }
                            double holdQty = rsDetail2.getDouble("HoldQty");
                            // take the delivery quantity from the hold quantity.
                            if (deliveryQty > 0) {
                                // Held stock is the sole source here. Example: hold 4 with
                                // delivery 6 sets hold to 0, reports a shortfall of 2 and records
                                // 4 as taken; hold 10 with delivery 6 leaves 4.
                                if (deliveryQty >= holdQty) {
                                    rsDetail2.updateDouble("HoldQty", 0.00);
                                    // problem : the stock quantity is not enough
                                    deliveryQty -= holdQty;
                                    if (deliveryQty > 0) {
                                        System.out.println("Problem, the stock qty is not enough (absent " + deliveryQty + ")");
                                        problemProducts += (String) (detailTable.getValueAt(i, 0)) + "-" + (String) detailTable.getValueAt(i, 1) + ":(partial)" + deliveryQty + "; ";
                                        absentQty = absentQty + deliveryQty;
                                        outQty -= deliveryQty;
                                    }
                                } else {
                                    rsDetail2.updateDouble("HoldQty", holdQty - deliveryQty);
                                }
                            }
                            // Besides HoldQty, only OutQuantity changes on the stock row; the
                            // last-sale fields are not touched here.
                            totalQuantity += outQty;
                            double tempOutQty = rsDetail2.getDouble("OutQuantity");
                            tempOutQty += outQty;
                            rsDetail2.updateDouble("OutQuantity", tempOutQty);
                            rsDetail2.updateRow();
                            //insert rsDetail1: for InvOutDetail table record
                            rsDetail1.moveToInsertRow();
                            rsDetail1.updateString("CompanyCode", curUser.getCompanyCode());
                            rsDetail1.updateInt("WHJnl", whjnl);
                            rsDetail1.updateInt("Line",
                                    line);
                            rsDetail1.updateString("Vendor", vendor);
                            rsDetail1.updateString("VendorCompany", vendorCompany);
                            rsDetail1.updateInt("Seq",
                                    seqNo);
                            rsDetail1.updateDouble("Quantity", outQty);
                            rsDetail1.updateString("Currency1", lineCurrency);
                            rsDetail1.updateDouble("UnitCost1", lineUCost);
                            if (freeSample) {
                                rsDetail1.updateString("Currency2", "");
                                rsDetail1.updateDouble("UnitCost2", 0.00);
                            } else {
                                rsDetail1.updateString("Currency2", productBCurrency);
                                rsDetail1.updateDouble("UnitCost2", productUCost);
                            }
                            rsDetail1.updateString("CustomerCode", customer);
                            rsDetail1.updateString("SalesCode", salesCode);
                            // Both reservation flags are false on the detail row, since this path
                            // does not evaluate allocation.
                            rsDetail1.updateBoolean("MustSellToCustomer", false);
                            rsDetail1.updateBoolean("MustSellBySales", false);
                            rsDetail1.updateString("DateCode", (String) (detailTable.getValueAt(i, 7)));
                            rsDetail1.updateString("PackageID", (String) (detailTable.getValueAt(i, 17)));
                            rsDetail1.updateInt("StockWHJnl", ((Integer) detailTable.getValueAt(i, 14)).intValue());
                            rsDetail1.updateInt("StockLine", ((Integer) detailTable.getValueAt(i, 15)).intValue());
                            rsDetail1.updateInt("StockSeq", ((Integer) detailTable.getValueAt(i, 16)).intValue());
                            rsDetail1.updateString("WHRowID", (String) (detailTable.getValueAt(i, 0)));
                            rsDetail1.updateString("WHColumnID", (String) (detailTable.getValueAt(i, 1)));
                            rsDetail1.updateBoolean("FreeSample", ((Boolean) (detailTable.getValueAt(i, 18))).booleanValue());
                            rsDetail1.insertRow();
                            rsDetail1.moveToCurrentRow();
                            updatelines++;
                        } else {
                            System.out.println("Error in line " + i + ", qty=" + deliveryQty);
                            problemProducts += (String) (detailTable.getValueAt(i, 0)) + "-" + (String) detailTable.getValueAt(i, 1) + ": " + deliveryQty + "; ";
                            absentQty = absentQty + deliveryQty;
                        }
                    }
                }
                // The header row, typed H, is written only when at least one detail row was
                // inserted.
                if (updatelines > 0) {
                    // according to updatelines
                    rsHeader1.moveToInsertRow();
                    rsHeader1.updateString("CompanyCode", curUser.getCompanyCode());
                    rsHeader1.updateInt("WHJnl", whjnl);
                    rsHeader1.updateString("WarehouseCode", (String) whCombo.getSelectedItem());
                    rsHeader1.updateString("Type", holdOrderType);
                    rsHeader1.updateString("ProductNo", productText.getText().trim());
                    rsHeader1.updateString("OrderNumber", orderText.getText().trim());
                    rsHeader1.updateInt("Line", line);
                    rsHeader1.updateString("UOM", uomText.getText());
                    rsHeader1.updateString("Currency", currency);
                    rsHeader1.updateDouble("UnitPrice", price.doubleValue());
                    rsHeader1.updateString("BaseCurrency", companyCurrency);
                    rsHeader1.updateDouble("BaseUnitPrice", basePrice);
                    rsHeader1.updateString("Reason", (String) reasonCombo.getSelectedItem());
                    rsHeader1.updateString("Date", transactionDate);
                    rsHeader1.updateString("Remark", remarkText.getText().trim());
                    rsHeader1.updateString("AddBy", curUser.getUserName().toUpperCase());
                    rsHeader1.updateString("AddDate", todayDateTime);
                    rsHeader1.insertRow();
                    rsHeader1.moveToCurrentRow();
                    //also need to change summary(stocbalheader table), not only the detail!!!:
                    rsHeader2.beforeFirst();
                    // Quantity and HoldQty both drop by totalQuantity, so delivering 4 lowers each
                    // by 4; FreeQty and AllocateQty keep their values.
                    if (rsHeader2 != null && rsHeader2.next()) {
                        double qty = rsHeader2.getDouble("Quantity");
                        double hold = rsHeader2.getDouble("HoldQty");
                        rsHeader2.updateDouble("Quantity", qty - totalQuantity);
                        rsHeader2.updateDouble("HoldQty", hold - totalQuantity);
                        rsHeader2.updateDouble("LastOutQuantity", totalQuantity);
                        rsHeader2.updateString("LastOutDate", transactionDate);
                        double ytdOutQty = rsHeader2.getDouble("YTDOutQty");
                        rsHeader2.updateDouble("YTDOutQty", ytdOutQty + totalQuantity);
                        rsHeader2.updateRow();
                    } else {
                        System.out.println("problem: cannot find the product in StockBalHeader....");
                        problemProducts += " Product# not found in StockBalHeader."; // add some message to next MsgBox.
                    }

                    // Reporting, optional printing and the Save & Close or Save & Continue
                    // handling mirror deliveryGoods.
                    if (orderText.getText().trim().equals("")) {
                        //Save Complete: Inventory out Nr. {0} for Product: {1}. {2} items changed. Total {3} pcs.
                        JOptionPane.showMessageDialog(this, MessageFormat.format(displayStrings.getString("saveComplete1"), new Object[]{new Integer(whjnl), productText.getText(), new Integer(seqNo), new Double(totalQuantity)}));
                    } else {
                        if (absentQty != 0) {
                            String message = MessageFormat.format(displayStrings.getString("error05"), deliveryButton.getText(), absentQty, displayStrings.getString("WHLocation")) + "\n";
                            message += problemProducts;
                            JOptionPane.showMessageDialog(this, message);
                        }

                        String message = MessageFormat.format(displayStrings.getString("saveComplete2"), new Object[]{orderText.getText().trim(), productText.getText(), new Integer(seqNo), new Double(totalQuantity), lineText.getValue()}) + "\n";
                        if (option == 0) {
                            //-- Click "Save&close" button.
                            message += "-- " + displayStrings.getString("saveClose") + ". ";

                            String curOrder = orderText.getText().trim();
                            okForShowExchangeRate = false;
                            orderText.setText("");
                            if (autoNumberCheckBox.isSelected()) {
                                orderDescription.setText(displayStrings.getString("Auto"));
                            } else {
                                orderDescription.setText(displayStrings.getString("NewOrder"));
                            }

                            // question: Whether or not to Print this Order/SC Number now?
                            message += MessageFormat.format(errorMessages.getString("3-10020"),
                                    orderLabel.getText(), curOrder);
                            int prtNow = JOptionPane.showConfirmDialog(this, message, errorMessages.getString("Select"), JOptionPane.YES_NO_OPTION);
                            if (prtNow == JOptionPane.OK_OPTION) {
                                PrinterJob job = PrinterJob.getPrinterJob();
                                Printable whOrder = null;
                                String rptLanguage = Check.getStrFieldFromDB("System",
                                        null, null, "DefaultLocale-Country");
                                if ("TW".equalsIgnoreCase(rptLanguage)
                                        || "HK".equalsIgnoreCase(rptLanguage)) {
                                    whOrder = new PrintWHOrderTC(dbHeader, dbDetail, type, curOrder, curUser);
                                } else if ("CN".equalsIgnoreCase(rptLanguage)) {
                                    whOrder = new PrintWHOrderSC(dbHeader, dbDetail, type, curOrder, curUser);
                                } else {
                                    whOrder = new PrintWHOrder(dbHeader, dbDetail, type, curOrder, curUser);
                                }
                                job.setPrintable(whOrder, curUser.getPageFormat());
                                job.setJobName("InvOrder_" + type + "_"
                                        + rptLanguage);
                                boolean ok =
                                        job.printDialog();
                                if (ok) {
                                    try {
                                        job.print();
                                        ArrayList<String> headFields
                                                = new ArrayList<String>();
                                        ArrayList<Object> headValues
                                                = new ArrayList<Object>();
                                        headFields.add("CompanyCode");
                                        headFields.add("Type");
                                        headFields.add("OrderNumber");
                                        headValues.add(curUser.getCompanyCode());
                                        headValues.add(type);
                                        headValues.add(curOrder);
                                        int number = 1;
                                        UpdateDB.addNumberToField(dbHeader, //table name
                                                headFields, headValues,
                                                "PrintTimes", number);
                                        String msg = MessageFormat.format(
                                                errorMessages.getString("0-10012"),
                                                orderLabel.getText(), curOrder,
                                                job.getPrintService().getName());
                                        JOptionPane.showMessageDialog(null, msg);
                                    } catch (PrinterException ex) {
                                        JOptionPane.showMessageDialog(this, ex);
                                        ex.printStackTrace();
                                    }
                                }
                            }
                        } else {
                            //-- Click "Save and continue".
                            message += "-- " + displayStrings.getString("saveContinue") + ".";
                            JOptionPane.showMessageDialog(this, message);
                            orderDescription.setText(displayStrings.getString("ExistingOrder"));
                        }
                    }
                    // transform the table to another status:
                    setEnableOfTable(
                            false);
                    // Same reset as deliveryGoods: option 0 clears order, line and journal; option
                    // 1 advances the line and keeps the journal and the order-level fields.
                    switch (option) {
                        case 0: // no next
                            orderText.setText("");
                            lineText.setValue(0);
                            reGetWhjnl = true;
                            setFieldsEnableForSameOrder(true);
                            break;

                        case 1: // need next
                            Object lineValue = lineText.getValue();
                            int lineNo = ((Number) lineValue).intValue();
                            lineText.setValue(++lineNo);
                            reGetWhjnl = false; //go on use last whjnl
                            setFieldsEnableForSameOrder(false);
                            break;
                    }
                } else {
                    // nothing changed
                    JOptionPane.showMessageDialog(this, "nothing updated.");
                }
                // Closes the result sets and statements opened above; the connection is closed
                // again in finally.
                try {
                    rsDetail1.close();
                    if (rsDetail2 != null) {
                        rsDetail2.close();
                    }
                    rsHeader1.close();
                    if (rsHeader2 != null) {
                        rsHeader2.close();
                    }
                    statDetail1.close();
                    statDetail2.close();
                    statHeader1.close();
                    statHeader2.close();
                    conn.close();

                } catch (SQLException e) {
                    e.printStackTrace();
                }

            } catch (SQLException e) {
                JOptionPane.showMessageDialog(this, e);
                e.printStackTrace();
            } finally {
                closeConnection(conn);
            }

        } catch (SQLException e) {
            JOptionPane.showMessageDialog(this, e);
            e.printStackTrace();
        } catch (IOException e) {
            JOptionPane.showMessageDialog(this, e);
            e.printStackTrace();
        }

    }

}
