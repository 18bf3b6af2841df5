/*
 * Swing panel that moves the stock of one product out of a source warehouse into a destination
 * warehouse, optionally into a new row and column chamber, and records the move as a transfer
 * order. The user enters a product and source warehouse and presses the update button, which
 * validates the product and calls fillTable to list its stock lines with a positive quantity. The
 * user then selects lines, picks a destination, a reason and a remark, and presses the button
 * again; ValidateScreen checks the choice and saveChanges runs one database transaction. That
 * transaction re-keys each selected stock-detail row to the destination and writes an out/in pair
 * of detail rows and a T/S pair of header rows to the current-inventory tables. The fields
 * transferOrderNo, whjnlT, whjnlS and lineNo carry over between saves, so "save and continue" adds
 * further lines to the same order, while "save and close" ends the order and offers to print it.
 */
package inventory.module;

import com.sun.rowset.CachedRowSetImpl;

import inventory.print.PrintWHTOrder;
import inventory.print.PrintWHTOrderSC;
import inventory.print.PrintWHTOrderTC;

import java.awt.Component;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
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
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JLayeredPane;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumnModel;

import welleria.Class.Check;
import welleria.Class.Converter;
import welleria.Class.DBConnection;
import welleria.Class.ResultSetTableModel;
import welleria.Class.SelectionOptions;
import welleria.Class.TableSorter;
import welleria.Class.UpdateDB;
import welleria.Class.VerifierOfTextFieldLength;
import welleria.Entity.User;

/**
 * The panel switches between two states through setEnableOfTable. In the entry state the product
 * and source warehouse can be edited and the button reads Next. In the move state the stock table,
 * the destination pane and Cancel are shown, and the product and source warehouse are locked.
 */
public class InventoryTransfer extends JPanel {
    /**
     * The table names are lowercased once here and then used in every SQL string in this class and
     * passed to the print classes. The header/detail pair holds movement records, and the stock
     * pair holds balances.
     */
    private String dbHeader = "InventoryCurHeader".toLowerCase();
    private String dbDetail = "InventoryCurDetail".toLowerCase();
    /**
     * Stock detail holds the per-location stock lines that fillTable reads and saveChanges
     * rewrites; stock header supplies the base currency and average unit cost for the header rows.
     */
    private String dbStockHeader = "StockBalHeader".toLowerCase();
    private String dbStockDetail = "StockBalDetail".toLowerCase();
    /**
     * These calendars are static, so every instance shares them, and each constructor sets them
     * again.
     */
    private static Calendar defaultDate = Calendar.getInstance();
    private static Calendar mySQLDefaultDate = Calendar.getInstance();
    
    /**
     * Backs detailTable through a TableSorter. It stays null until fillTable succeeds for the
     * first time.
     */
    private ResultSetTableModel tableModel;
    private ResourceBundle displayStrings;
    private ResourceBundle errorMessages;
    private User curUser = new User();
    /**
     * Read once in setComponents from the BooleanSettings row of type Inv_Trf_AutoOrd and passed
     * to the auto-number calls when a new order number is built.
     */
    private String autoOrderNumberPrefix;
    /**
     * An empty string means no order is open. saveChanges then allocates an order number and two
     * journal numbers and sets lineNo to 1. Save-and-close clears this field again.
     */
    private String transferOrderNo = ""; 
    /**
     * Journal number of the source side (Type "T" header and out-detail rows). whjnlS is the
     * destination side (Type "S" header and in-detail rows). Both are allocated only when a new
     * order starts, so every line of one order shares them.
     */
    private int whjnlT; 
    private int whjnlS;
    /**
     * Line number within the open order. It starts at 1 and goes up by one after each
     * save-and-continue, so the detail rows of one save use Seq 1..n under this line.
     */
    private int lineNo;
    /**
     * Set by validateProduct from the Product row and copied into both header rows written by
     * saveChanges.
     */
    private String uom = "";
    private String font;
    private JLabel ToWHLocationLabel;
    private JButton cancelButton;
    private JTable detailTable;
    private JScrollPane jScrollPane1;
    private JLabel locationRemark;
    private JLabel productLabel;
    private JTextField productText;
    private JComboBox reasonCombo;
    private JLabel reasonDescription;
    private JLabel reasonLabel;
    private JLabel remarkLabel;
    private JFormattedTextField remarkText;
    private JLayeredPane tableLineLayeredPane;
    private JLabel titleLabel;
    private JLabel toLocationDescriptionLabel;
    private JComboBox toWHColCombo;
    private JComboBox toWHCombo;
    private JLabel toWHDescription;
    private JLabel toWHLabel;
    private JComboBox toWHRowCombo;
    private JButton updateButton;
    private JComboBox whCombo;
    private JLabel whDescription;
    private JLabel whLabel;
    
    /**
     * 
     * @param user 使用本模块的user
     */
    public InventoryTransfer(User user){
        // The user must be stored before setCurrentLocale, because the bundles are chosen by the
        // user's locale.
        curUser = user;
        setCurrentLocale();

        defaultDate.set(2998,0,1,0,0,0);//年份故意靠边
        mySQLDefaultDate.set(2999,0,1,0,0,0);//年份故意靠边

        // The components must exist before updateDisplay sets their fonts and texts. setComponents
        // needs both bundles and ends by calling setEnableOfTable(false), which sets the update
        // button's text.
        initComponents();

        updateDisplay();
        setComponents(dbHeader, dbDetail);
    }

    /**
     * 设置当前的locale
     */
    private void setCurrentLocale(){
        // Every later getString call relies on these two bundles. A missing key throws
        // MissingResourceException at the point of use, except in fillTable's header loop, which
        // catches it.
        displayStrings = ResourceBundle.getBundle("InventoryStrings",curUser.getLocale());
        errorMessages = ResourceBundle.getBundle("ErrorFile",curUser.getLocale());
    }
    
    // 创建时的初始化
    /**
     * 通过读properties的文件来获得字体，字号，显示的文字，提示的文字。 
     */
    private void updateDisplay(){
        String fontType = displayStrings.getString("font");
        int fontSize = Integer.parseInt(displayStrings.getString("fontSize"));
        String englishFontType = displayStrings.getString("EnglishFont");
        int EnglishFontSize = Integer.parseInt(displayStrings.getString("EnglishFontSize"));
        Font titleFont = new Font(fontType,Font.BOLD,fontSize+4);
        Font font = new Font(fontType,Font.PLAIN,fontSize);
        Font EnglishFont = new Font(englishFontType,Font.PLAIN,EnglishFontSize);
        Font EnglishTitleFont = new Font(fontType,Font.BOLD | Font.ITALIC,fontSize+2);//較font大一點
        // Only the direct children of this panel and of the layered pane get the base font. The
        // table and its header sit inside the scroll pane, so they are set separately below.
        for(Component component:getComponents()){
            component.setFont(font);
        }
        for(Component component:tableLineLayeredPane.getComponents()){
            component.setFont(font);
        }
        // The title is set after the loop so it keeps the larger bold font; with a fontSize of 12
        // it becomes bold 16.
        titleLabel.setFont(titleFont);
        titleLabel.setText(displayStrings.getString("invTransferLabel"));
        whLabel.setText(displayStrings.getString("whLabel"));
        productLabel.setText(displayStrings.getString("productLabel"));
        detailTable.setRowHeight(18);
        toWHLabel.setText(displayStrings.getString("toWHLabel"));
        ToWHLocationLabel.setText(displayStrings.getString("ToWHLocationLabel"));
        // The text already on toWHLabel is passed as the first MessageFormat argument, so that
        // label must be set before this line.
        String remarkForLocation = MessageFormat.format(displayStrings.getString("locationRemark"),toWHLabel.getText());
        locationRemark.setText(remarkForLocation);
        toLocationDescriptionLabel.setText("");
        reasonLabel.setText(displayStrings.getString("reasonLabel"));
        remarkLabel.setText(displayStrings.getString("remarkLabel"));
        // The update button's text is not set here; setEnableOfTable sets it to the Next or
        // moveButton string, depending on the state.
        cancelButton.setText(displayStrings.getString("cancelButton"));
        
        
        detailTable.setFont(font);
        detailTable.getTableHeader().setFont(font);
        // The tooltip points to multiple selection because saveChanges and ValidateScreen act on
        // every selected row.
        detailTable.setToolTipText(errorMessages.getString("MultiSelection"));

    }

    /**
     * 设置整个界面的各组件
     * @param tableHeader 主信息的table
     * @param tableDetail 其他信息的table
     */
    private void setComponents(String tableHeader, String tableDetail){
        // fields and values are parallel lists that are reused and changed in place for several
        // lookups below. Entry i of fields pairs with entry i of values, so each remove or set
        // must keep the two lists the same length and in step.
        ArrayList<String> fields = new ArrayList<String>();
        ArrayList<Object> values = new ArrayList<Object>();

        //AutoOrderNumberPrefix
        fields.add("CompanyCode");
        fields.add("Type");
        values.add(curUser.getCompanyCode());
        values.add("Inv_Trf_AutoOrd");
        // At this point the lists are [CompanyCode, Type] and [company, "Inv_Trf_AutoOrd"], which
        // select the order-number prefix.
        autoOrderNumberPrefix = Check.getStrFieldFromDB("BooleanSettings", fields, values, "Prefix");

        //warehouseCode and description
        Vector<String> WHValues = new Vector<String>();
        // Removing the last entry and overwriting the first turns the lists into [Active] and
        // [true], so only active warehouses are loaded.
        fields.remove(fields.size()-1);//remove AutoOrderNumberPrefix CHECK
        fields.set(0, "Active");
        values.remove(values.size()-1);
        values.set(0, true);
        WHValues = Check.getComboValues("Warehouse","WarehouseCode","",fields,values,false);
        // The same list fills both combos. Adding to an empty DefaultComboBoxModel selects its
        // first item, so both combos start on the same warehouse, which ValidateScreen rejects
        // unless a destination row or column is chosen.
        for(int i=0;i<WHValues.size();i++){
            whCombo.addItem(WHValues.elementAt(i));
            toWHCombo.addItem(WHValues.elementAt(i)); 
        }

        // The lists become [WarehouseCode] and [selected source code] for the name lookup. The
        // same value slot is then reused for the destination code.
        fields.set(0, "WarehouseCode");
        values.set(0, (String)whCombo.getSelectedItem());
        whDescription.setText(Check.getStrFieldFromDB("Warehouse", fields, values, "Name"));
        
        values.set(0, (String)toWHCombo.getSelectedItem());
        toWHDescription.setText(Check.getStrFieldFromDB("Warehouse", fields, values, "Name"));
        
        
        
        // The listeners are attached only after the combos are filled, so the initial addItem
        // calls trigger no lookups; that is why both descriptions are set by hand above.
        whCombo.addItemListener(new ItemListener(){
            public void itemStateChanged(ItemEvent arg0){
                ArrayList<String> fields = new ArrayList<String>();
                ArrayList<Object> values = new ArrayList<Object>();
                fields.add("WarehouseCode");
                values.add((String)whCombo.getSelectedItem());
                whDescription.setText(Check.getStrFieldFromDB("Warehouse", fields, values,"Name"));
            }
        });
        
        // Any key press opens the drop-down list, and the same pattern is repeated for each combo
        // below.
        whCombo.addKeyListener(new KeyListener(){

            public void keyPressed(KeyEvent arg0){
                whCombo.showPopup();
            }

            public void keyReleased(KeyEvent arg0){}

            public void keyTyped(KeyEvent arg0){}

        });
        
        // Changing the destination warehouse reloads its row list and then the column list for the
        // newly selected row, so the column combo cannot keep chambers from the previous
        // warehouse.
        toWHCombo.addItemListener(new ItemListener(){
            public void itemStateChanged(ItemEvent arg0){
                ArrayList<String> fields = new ArrayList<String>();
                ArrayList<Object> values = new ArrayList<Object>();
                fields.add("WarehouseCode");
                values.add((String)toWHCombo.getSelectedItem());
                toWHDescription.setText(Check.getStrFieldFromDB("Warehouse", fields, values,"Name"));
                String whCode = (String)toWHCombo.getSelectedItem();
                setToWHRowCombo(whCode);
                String rowID = (String)toWHRowCombo.getSelectedItem();
                setToWHColCombo(whCode,rowID);
            }
        });
        
        toWHCombo.addKeyListener(new KeyListener(){

            public void keyPressed(KeyEvent arg0){
                toWHCombo.showPopup();
            }

            public void keyReleased(KeyEvent arg0){}

            public void keyTyped(KeyEvent arg0){}

        });

        //ToWHRowCombo
        String whCode = (String) toWHCombo.getSelectedItem();
        setToWHRowCombo(whCode);
        // The null check matters because removeAllItems in setToWHRowCombo fires item events while
        // nothing is selected. Without it, setToWHColCombo would receive null and fail on
        // rowID.equals.
        toWHRowCombo.addItemListener(new ItemListener(){
            public void itemStateChanged(ItemEvent arg0){
                String whCode = (String)toWHCombo.getSelectedItem();
                String rowID = (String)toWHRowCombo.getSelectedItem();
                if(rowID != null)
                    setToWHColCombo(whCode,rowID);
            }
        });

        toWHRowCombo.addKeyListener(new KeyListener(){
            public void keyPressed(KeyEvent arg0){
                toWHRowCombo.showPopup();
            }
            public void keyReleased(KeyEvent arg0){}
            public void keyTyped(KeyEvent arg0){}
        });

        //ToWHColCombo
        toWHColCombo.addItem(""); // don't change the location in move

        // A description is shown only when both row and column are non-blank; a blank choice means
        // "keep each line's current location", so the label is cleared.
        toWHColCombo.addItemListener(new ItemListener(){
            public void itemStateChanged(ItemEvent arg0){
                String whCode = (String)toWHCombo.getSelectedItem();
                String rowID = (String)toWHRowCombo.getSelectedItem();
                String colID = (String)toWHColCombo.getSelectedItem();
                if(rowID != null && colID != null && !rowID.equals("") && !colID.equals("")){
                    ArrayList<String> fields = new ArrayList<String>();
                    ArrayList<Object> values = new ArrayList<Object>();
                    fields.add("WarehouseCode");
                    fields.add("Row");
                    fields.add("ColForRow");
                    values.add(whCode);
                    values.add(rowID);
                    values.add(colID);
                    // For warehouse WH01, row A and column 3, this reads the Description of the
                    // WarehouseChamber row that has exactly those three values.
                    String locationDesc = Check.getStrFieldFromDB("WarehouseChamber", fields, values,"Description");
                    toLocationDescriptionLabel.setText(locationDesc);
                }
                else
                    toLocationDescriptionLabel.setText("");
            }
        });

        toWHColCombo.addKeyListener(new KeyListener(){
            public void keyPressed(KeyEvent arg0){
                toWHColCombo.showPopup();
            }
            public void keyReleased(KeyEvent arg0){}
            public void keyTyped(KeyEvent arg0){}
        });

        //ReasonCombo
        Vector<String> reasonValues = new Vector<String>();
        // The lists become [Category] and ["InvTReason"], so the combo lists the Type codes of
        // that category.
        fields.set(0,"Category");
        values.set(0,"InvTReason");
        reasonValues = Check.getComboValues("TypeList","Type","",fields,values,false);
        for(int i=0;i<reasonValues.size();i++)
            reasonCombo.addItem(reasonValues.elementAt(i));

        // Adding Type gives [Category, Type], which looks up the description of the reason
        // selected first.
        fields.add("Type");
        values.add((String)reasonCombo.getSelectedItem());
        reasonDescription.setText(Check.getStrFieldFromDB("TypeList", fields, values, "Description"));

        reasonCombo.addItemListener(new ItemListener(){
            public void itemStateChanged(ItemEvent arg0){
                ArrayList<String> fields = new ArrayList<String>();
                ArrayList<Object> values = new ArrayList<Object>();
                fields.add("Category");
                fields.add("Type");
                values.add("InvTReason");
                values.add((String)reasonCombo.getSelectedItem());
                reasonDescription.setText(Check.getStrFieldFromDB("TypeList", fields, values,"Description"));
            }
        });

        reasonCombo.addKeyListener(new KeyListener(){

            public void keyPressed(KeyEvent arg0){

                ((JComboBox)arg0.getSource()).showPopup();

            }

            public void keyReleased(KeyEvent arg0){}

            public void keyTyped(KeyEvent arg0){}

        });

        // The verifier is set as the remark field's input verifier, so Swing runs it when focus
        // tries to leave the field.
        VerifierOfTextFieldLength vText = new VerifierOfTextFieldLength(true,curUser);
        remarkText.setColumns(60);
        remarkText.setText("");
        remarkText.setInputVerifier(vText);
        // ProductText
        productText.setText("");

        // Right-clicking the product field opens a search dialog, seeded with the field's current
        // text, over products with status A.
        productText.addMouseListener(new MouseAdapter(){
            public void mouseReleased(MouseEvent e)
            {
                JTextField txt = (JTextField)e.getSource();
                // While the stock table is shown, the field is not editable, so the search cannot
                // change the product under an already loaded stock list.
                if(!txt.isEditable()) {
                    return;
                }
                String tempOriginal = productText.getText();

                // The test is for exact equality, so a right-click made while Shift or Ctrl is
                // held does not match and opens no dialog.
                if (e.getModifiers() == InputEvent.BUTTON3_MASK)
                {
                    // The field is cleared while the dialog is open. tempOriginal keeps the old
                    // text as the search seed and restores it if the dialog is cancelled.
                    productText.setText("");
                    SelectionOptions selection = null;
                    if (selection == null)
                    {
                        String [] searchFieldNames = {"ProductNo","Description"};
                        String [] fieldsForShow = {"MPQ","UOM"};
                        String search = tempOriginal;

                        ArrayList<String> conditionList = new ArrayList<String>();
                        ArrayList<Object> conditionValues = new ArrayList<Object>();
                        // Only status "A" products are offered, the same condition validateProduct
                        // checks, so a picked code also passes validation.
                        conditionList.add("Status");
                        conditionValues.add("A");

                        selection = new SelectionOptions("Product", searchFieldNames, fieldsForShow, search, 
                                                         conditionList, conditionValues, curUser); 
                    }
                    if(selection.showDialog(null,displayStrings.getString("ProductSearch")))
                    {
                        productText.setText(selection.getSelection());
                        // requestFocus followed by transferFocus moves focus past the product
                        // field to the next component after a successful pick.
                        productText.requestFocus();
                        productText.transferFocus();
                    }
                    else
                    {
                        productText.setText(tempOriginal);
                        productText.requestFocus();
                    }
                }
            }
        });


        productText.setToolTipText(errorMessages.getString("0-10001"));
        // Pressing Enter validates the code and moves focus on only when the code is valid. When
        // it is not valid, validateProduct has already refocused the field and selected its text.
        productText.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                if(validateProduct()) {
                    ((JTextField)e.getSource()).transferFocus();
                }
            }
        });


        //让主信息不可见,其他可见
        setEnableOfTable(false);
    }

    /**
     *设定目的地位置的Row的ComboBox
     * @param whCode 本厂的库的代号
     */
    private void setToWHRowCombo(String whCode){
        
        // Clearing first keeps rows of different warehouses from mixing; the item events this
        // fires while nothing is selected are skipped by the row listener.
        toWHRowCombo.removeAllItems();
        
        ArrayList<String> fields = new ArrayList<String>();
        ArrayList<Object> values = new ArrayList<Object>();
        fields.add("WarehouseCode");
        values.add(whCode);

        Vector<String> vectorWHRow = new Vector<String>();
        // Loads the Row values of the WarehouseChamber rows whose WarehouseCode matches the given
        // warehouse.
        vectorWHRow = Check.getComboValues("WarehouseChamber","Row","",fields,values,true);
        for(int i=0;i<vectorWHRow.size();i++)
            toWHRowCombo.addItem(vectorWHRow.elementAt(i));
    }

    /**
     * 设定目的地位置的Col的ComboBox
     * @param whCode 本厂的库的代号
     * @param rowID 与WH有关联的行
     */
    private void setToWHColCombo(String whCode, String rowID){
        toWHColCombo.removeAllItems();
        // A blank row leaves only a blank column, which is the same "keep current location"
        // choice, and no query is needed because there is no row to filter on.
        if(rowID.equals("")){
            toWHColCombo.addItem("");
            return;
        }
        
        ArrayList<String> fields = new ArrayList<String>();
        ArrayList<Object> values = new ArrayList<Object>();
        fields.add("WarehouseCode");
        fields.add("Row");
        values.add(whCode);
        values.add(rowID);

        // For warehouse WH01 and row A, this lists the ColForRow values of the chambers that have
        // WarehouseCode WH01 and Row A.
        Vector<String> vectorWHColumn = Check.getComboValues("WarehouseChamber","ColForRow","",fields,values,true);
        for(int i=0;i<vectorWHColumn.size();i++)
            toWHColCombo.addItem(vectorWHColumn.elementAt(i));
    }


    //// DATA addition page ////
    //将符合条件的内容装入主信息table
    protected void fillTable(){
        // create the SQL
        String sql = "SELECT WHRow, WHCol,FreeQty, AllocateQty,HoldQty,"+
                     "BuyForCustomer, MustSellToCustomer,  BuyBySales, MustSellBySales,"+
                     "WHJnl,InLogLine,InLogSeq,FreeSample FROM "+ dbStockDetail +
                     " WHERE ProductNo = ? AND CompanyCode = ? AND WarehouseCode = ?" +
                     " AND FreeQty+AllocateQty+HoldQty > ? ORDER BY WHRow, WHCol";

        // The table is reset to an empty model first, so a failed query leaves zero columns. The
        // column-count checks here and in updateButtonActionPerformed then keep the panel in the
        // entry state. The query returns the product's stock lines in the source warehouse,
        // ordered by row and then column.
        detailTable.setModel(new DefaultTableModel());
        try /*try1 to use catch(SQLException e)*/{
            Connection conn = new DBConnection().getConnection(false);
            try /*try2 to resolve problems*/{
                PreparedStatement stat = conn.prepareStatement(sql);
                // The product code is uppercased here as well, matching the normalised text that
                // validateProduct writes back.
                stat.setString(1, productText.getText().toUpperCase());
                stat.setString(2, curUser.getCompanyCode());
                stat.setString(3, (String)whCombo.getSelectedItem());
                // The threshold 0 drops lines with no stock. A line with Free 0, Allocate 0 and
                // Hold 0 sums to 0 and is excluded; one with Hold 2 sums to 2 and is listed.
                stat.setInt(4, 0);
                ResultSet rs = stat.executeQuery();
                // The rows are copied into a disconnected CachedRowSet so the table can still read
                // them after the statement and connection are closed just below.
                CachedRowSetImpl rsHeader = new CachedRowSetImpl();
                rsHeader.setTableName(dbHeader);
                rsHeader.populate(rs);
                ArrayList<Integer> fixedCols = new ArrayList<Integer>();
                tableModel = new ResultSetTableModel(rsHeader,false,null,fixedCols);
                //设置table sorter
                TableSorter sorterBySL = new TableSorter(tableModel);
                // The table reads through the sorter, and both getSelectedRows and getValueAt go
                // through it, so the selected indexes and the values read for them refer to the
                // same rows after the user re-sorts.
                detailTable.setModel(sorterBySL);
                sorterBySL.setTableHeader(detailTable.getTableHeader());
                detailTable.getTableHeader().setToolTipText(errorMessages.getString("TableSorting"));
                try
                {
                    // These resources are closed only on the success path; when the query fails,
                    // the catch below closes the connection.
                    if(rs != null)
                        rs.close();
                    stat.close();
                    conn.close();
                }
                catch(SQLException e)
                {

                    e.printStackTrace();
                }
            }

            catch(SQLException e) /*catch for try2*/{
                // The query failed, so the table keeps the empty model set above, and the checks
                // after these catch blocks stop early.
                JOptionPane.showMessageDialog(this,errorMessages.getString("4-10113")+"\n"+e);
                e.printStackTrace();
                try { conn.close(); } catch(SQLException e2) { e2.printStackTrace(); }
            }
        }
        catch(SQLException e) /*catch for try1*/{
            JOptionPane.showMessageDialog(this,errorMessages.getString("4-10113")+"\n"+e);
            e.printStackTrace();
        }
        catch(IOException e){
            // An IOException can only come from setting up the connection here. It is only printed
            // and shows no dialog, so the empty table is the only visible sign.
            e.printStackTrace();
        }
        // Each column name is looked up as a bundle key, and both must-sell flags share the key
        // "Allocated". A missing key is swallowed, so the raw column name stays; for example,
        // "FreeQty" stays "FreeQty" if no such key exists.
        TableColumnModel colModel = detailTable.getColumnModel();
        for(int i=0;i<detailTable.getColumnCount();i++){
            String columnName = detailTable.getColumnName(i);
            if(columnName.equals("MustSellToCustomer") || columnName.equals("MustSellBySales"))
                columnName = "Allocated";
            String colName =  columnName;
            try{
                colName = displayStrings.getString(columnName);
            }
            catch(Exception e){}
            colModel.getColumn(i).setHeaderValue(colName);
        }

        // The query selects 13 columns in this order, so indexes 9, 10 and 11 are WHJnl, InLogLine
        // and InLogSeq. Twelve or more columns therefore means the query succeeded; fewer means it
        // failed, and nothing is hidden or selected.
        if(detailTable.getColumnCount() <= 11) return;
        // The key columns are hidden by giving them a width of zero rather than removed.
        // getValueAt takes view column indexes, and saveChanges reads columns 9 to 11 by index, so
        // removing them would break those reads.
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

        // The first row is preselected so that a single-line move needs no click, because
        // ValidateScreen requires at least one selected row.
        if(detailTable.getRowCount()>0){
            detailTable.changeSelection(0,0,false,false);
        }

    }
    // DATA addition Page ENDS //


    private void initComponents() {

        // Builds the components with placeholder texts and fonts; updateDisplay and setComponents
        // replace most of these texts and fonts from the bundles and the database.
        titleLabel = new JLabel();
        whLabel = new JLabel();
        whCombo = new JComboBox();
        whDescription = new JLabel();
        productLabel = new JLabel();
        productText = new JTextField();
        jScrollPane1 = new JScrollPane();
        detailTable = new JTable();
        updateButton = new JButton();
        cancelButton = new JButton();
        tableLineLayeredPane = new JLayeredPane();
        ToWHLocationLabel = new JLabel();
        toWHLabel = new JLabel();
        toWHDescription = new JLabel();
        toWHCombo = new JComboBox();
        locationRemark = new JLabel();
        toWHColCombo = new JComboBox();
        toWHRowCombo = new JComboBox();
        toLocationDescriptionLabel = new JLabel();
        reasonLabel = new JLabel();
        reasonCombo = new JComboBox();
        reasonDescription = new JLabel();
        remarkLabel = new JLabel();
        remarkText = new JFormattedTextField();

        titleLabel.setFont(new Font("微软雅黑", 1, 16));
        titleLabel.setText("Stock Transfer/Move");
        titleLabel.setFocusable(false);

        whLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        whLabel.setText("Warehouse:");

        whCombo.setFont(new Font("Times New Roman", 0, 12));
        whCombo.setModel(new DefaultComboBoxModel());
        whCombo.setName("WarehouseCode");

        whDescription.setFont(new Font("微软雅黑", 2, 12));
        whDescription.setText("Description");

        productLabel.setText("Product Code:");

        productText.setText("12345678901234567890");
        productText.setName("ProductNo");

        // With this set to false, clicking into the table does not run the input verifier of the
        // component losing focus, such as the remark field.
        detailTable.setVerifyInputWhenFocusTarget(false);
        jScrollPane1.setViewportView(detailTable);

        // This label is replaced by setEnableOfTable, which switches it between Next and the move
        // text; the listener below routes both roles to updateButtonActionPerformed.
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

        // The layered pane has no layout manager, so each child below is placed with setBounds.
        // Labels sit at x 10, inputs at x 150, and lines are spaced about 30 to 40 pixels apart
        // vertically.
        tableLineLayeredPane.setBorder(BorderFactory.createTitledBorder(BorderFactory.createTitledBorder("")));

        ToWHLocationLabel.setText("To WH Location:");
        ToWHLocationLabel.setBounds(10, 60, 120, 17);
        tableLineLayeredPane.add(ToWHLocationLabel, JLayeredPane.DEFAULT_LAYER);

        toWHLabel.setText("To Warehouse:");
        toWHLabel.setBounds(10, 20, 120, 17);
        tableLineLayeredPane.add(toWHLabel, JLayeredPane.DEFAULT_LAYER);

        toWHDescription.setFont(new Font("微软雅黑", 2, 12));
        toWHDescription.setText("Description");
        toWHDescription.setBounds(230, 20, 340, 17);
        tableLineLayeredPane.add(toWHDescription, JLayeredPane.DEFAULT_LAYER);

        toWHCombo.setFont(new Font("Times New Roman", 0, 12));
        toWHCombo.setModel(new DefaultComboBoxModel());
        toWHCombo.setName("WarehouseCode");
        toWHCombo.setBounds(150, 20, 70, 20);
        tableLineLayeredPane.add(toWHCombo, JLayeredPane.DEFAULT_LAYER);

        locationRemark.setText("(Blanks for same location IDs in To Warehouse)");
        locationRemark.setBounds(290, 60, 420, 17);
        tableLineLayeredPane.add(locationRemark, JLayeredPane.DEFAULT_LAYER);
        toWHColCombo.setBounds(220, 60, 60, 23);
        tableLineLayeredPane.add(toWHColCombo, JLayeredPane.DEFAULT_LAYER);
        // The row combo sits to the left of the column combo, so a location is picked as row
        // first, then column.
        toWHRowCombo.setBounds(150, 60, 60, 23);
        tableLineLayeredPane.add(toWHRowCombo, JLayeredPane.DEFAULT_LAYER);

        toLocationDescriptionLabel.setFont(new Font("微软雅黑", 2, 12));
        toLocationDescriptionLabel.setText("To Location Description");
        toLocationDescriptionLabel.setBounds(150, 90, 420, 17);
        tableLineLayeredPane.add(toLocationDescriptionLabel, JLayeredPane.DEFAULT_LAYER);

        reasonLabel.setText("Reason:");
        reasonLabel.setBounds(10, 120, 90, 17);
        tableLineLayeredPane.add(reasonLabel, JLayeredPane.DEFAULT_LAYER);

        reasonCombo.setFont(new Font("Times New Roman", 0, 12));
        reasonCombo.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                reasonComboActionPerformed(evt);
            }
        });
        reasonCombo.setBounds(150, 120, 50, 20);
        tableLineLayeredPane.add(reasonCombo, JLayeredPane.DEFAULT_LAYER);

        reasonDescription.setFont(new Font("微软雅黑", 2, 12));
        reasonDescription.setText("Reason Description");
        reasonDescription.setBounds(210, 120, 360, 17);
        tableLineLayeredPane.add(reasonDescription, JLayeredPane.DEFAULT_LAYER);

        remarkLabel.setText("Remark:");
        remarkLabel.setBounds(10, 150, 120, 17);
        tableLineLayeredPane.add(remarkLabel, JLayeredPane.DEFAULT_LAYER);

        remarkText.setText("注释");
        remarkText.setBounds(150, 150, 420, 21);
        tableLineLayeredPane.add(remarkText, JLayeredPane.DEFAULT_LAYER);

        // Stacks the title, the product and source-warehouse line, the table (the only part that
        // stretches vertically), the fixed-height destination pane and the buttons.
        GroupLayout layout = new GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(titleLabel, GroupLayout.PREFERRED_SIZE, 292, GroupLayout.PREFERRED_SIZE)
                        .addContainerGap(441, Short.MAX_VALUE))
                    .addGroup(layout.createSequentialGroup()
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                            .addComponent(tableLineLayeredPane, GroupLayout.Alignment.LEADING, GroupLayout.DEFAULT_SIZE, 712, Short.MAX_VALUE)
                            .addComponent(jScrollPane1, GroupLayout.Alignment.LEADING, GroupLayout.DEFAULT_SIZE, 712, Short.MAX_VALUE)
                            .addGroup(GroupLayout.Alignment.LEADING, layout.createSequentialGroup()
                                .addComponent(productLabel, GroupLayout.PREFERRED_SIZE, 83, GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(productText, GroupLayout.PREFERRED_SIZE, 180, GroupLayout.PREFERRED_SIZE)
                                .addGap(18, 18, 18)
                                .addComponent(whLabel, GroupLayout.PREFERRED_SIZE, 81, GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(whCombo, GroupLayout.PREFERRED_SIZE, 54, GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(whDescription, GroupLayout.PREFERRED_SIZE, 281, GroupLayout.PREFERRED_SIZE))
                            .addGroup(layout.createSequentialGroup()
                                .addComponent(updateButton, GroupLayout.PREFERRED_SIZE, 81, GroupLayout.PREFERRED_SIZE)
                                .addGap(35, 35, 35)
                                .addComponent(cancelButton)))
                        .addGap(21, 21, 21))))
        );
        // Linking the sizes keeps Update and Cancel the same width, and below the same height,
        // whatever their localized texts.
        layout.linkSize(SwingConstants.HORIZONTAL, new Component[] {cancelButton, updateButton});

        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(titleLabel)
                .addGap(18, 18, 18)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(whLabel, GroupLayout.PREFERRED_SIZE, 17, GroupLayout.PREFERRED_SIZE)
                    .addComponent(productLabel)
                    .addComponent(whDescription)
                    .addComponent(whCombo, GroupLayout.PREFERRED_SIZE, 22, GroupLayout.PREFERRED_SIZE)
                    .addComponent(productText, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 160, Short.MAX_VALUE)
                .addGap(18, 18, 18)
                .addComponent(tableLineLayeredPane, GroupLayout.PREFERRED_SIZE, 182, GroupLayout.PREFERRED_SIZE)
                .addGap(18, 18, 18)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(cancelButton)
                    .addComponent(updateButton))
                .addGap(40, 40, 40))
        );
        layout.linkSize(SwingConstants.VERTICAL, new Component[] {cancelButton, updateButton});

    }

    private void reasonComboActionPerformed(ActionEvent evt) {

    }

    /**
     * One button plays two roles, told apart by whether the table is visible: Next loads the stock
     * lines, and Move validates and saves them.
     */
    private void updateButtonActionPerformed(ActionEvent evt)
    {//主信息table未初始化前判断，是否符合条件，即用户填的产品号是否存在
        if(!jScrollPane1.isVisible()) // if table not shown
        {
            if(!validateProduct()) // if product number not correct
            {
                productText.requestFocus();
            }
            else
            {
                fillTable();
                // The table is shown only when fillTable produced the full column set. A
                // successful query with no matching stock still has all 13 columns, so an empty
                // table is shown, and ValidateScreen later rejects it for having no selection.
                if(detailTable.getColumnCount() > 11)
                    setEnableOfTable(true);
            }
        }
        else
        {// if table shown
            if(ValidateScreen()){
                String message = errorMessages.getString("3-10014");
                // showOptionDialog returns the index of the chosen option: index 0 (saveClose)
                // equals YES_OPTION, 1 (saveContinue) equals NO_OPTION, and 2 (cancel) equals
                // CANCEL_OPTION. Closing the dialog returns CLOSED_OPTION, and save-and-continue
                // gets the default focus.
                Object[] options = {displayStrings.getString("saveClose"),displayStrings.getString("saveContinue"),displayStrings.getString("cancel")};
                int result = JOptionPane.showOptionDialog(SwingUtilities.getWindowAncestor((JButton) evt.getSource()),
                                                          message, "Save Options", JOptionPane.YES_NO_CANCEL_OPTION,
                                                          JOptionPane.INFORMATION_MESSAGE, null, options, options[1]);
                switch(result)
                {
                case JOptionPane.YES_OPTION:
                    {
                        // saveChanges(0) ends the order and offers printing, while saveChanges(1)
                        // keeps the order open for another line.
                        saveChanges(0);
                        productText.requestFocus();
                        break;
                    }
                case JOptionPane.NO_OPTION:
                    {
                        saveChanges(1);
                        productText.requestFocus();
                        break;
                    }
                case JOptionPane.CANCEL_OPTION:
                case JOptionPane.CLOSED_OPTION:
                    {
                        break;
                    }
                }
            }
        }
    }

    private void cancelButtonActionPerformed(ActionEvent evt)
    {
        // On confirmation, the loaded lines are dropped and the panel returns to the entry state.
        // transferOrderNo and lineNo are left as they are, so a later save still joins the open
        // order.
        int result = JOptionPane.showConfirmDialog(this,
                                                   errorMessages.getString("3-10001a"),
                                                   errorMessages.getString("Select"),
                                                   JOptionPane.YES_NO_OPTION);
        if(result == JOptionPane.YES_OPTION)
        {
            if(detailTable.isEditing())
            {
                // Editing is stopped before rows are removed, so no cell editor stays bound to a
                // deleted row.
                detailTable.getCellEditor().stopCellEditing();
            }
            int rowCount = detailTable.getRowCount();
            // The count is taken first because getRowCount shrinks with each removal. Removing
            // index 0 that many times empties the model; three rows mean three removeRow(0) calls.
            for(int i=0; i< rowCount; i++)
            {
                tableModel.removeRow(0);
            }
            setEnableOfTable(false);
            productText.requestFocus();
        }
    }

    private void setEnableOfTable(boolean enable)
    {
        jScrollPane1.setVisible(enable);
        tableLineLayeredPane.setVisible(enable);
        cancelButton.setVisible(enable);

        // While the stock lines are shown, the product and source warehouse are locked, so the
        // loaded lines cannot fall out of step with the values that selected them.
        productText.setEditable(!enable);
        whCombo.setEnabled(!enable);

        // Leaving the move state also empties the table and relabels the button Next; entering it
        // relabels the button with the move text.
        if(!enable)
        {
            int rowCount = detailTable.getRowCount();
            for(int i=0; i< rowCount; i++)
            {
                tableModel.removeRow(0);
            }
            updateButton.setText(displayStrings.getString("Next"));
            return;
        }
        updateButton.setText(displayStrings.getString("moveButton"));
    }


    /**
     * Checks the destination against the selected lines in three cases: an explicit location, a
     * blank location in another warehouse, and a blank location in the same warehouse. It then
     * requires at least one selected line and shows one message for the first failure.
     */
    private boolean ValidateScreen()
    {
        boolean result = true;
        ArrayList<String> fields = new ArrayList<String>();
        ArrayList<Object> values = new ArrayList<Object>();
        fields.add("WarehouseCode");
        fields.add("Row");
        fields.add("ColForRow");
        String whCode = (String)toWHCombo.getSelectedItem();
        values.add(whCode);
        // The row and column slots start as null placeholders and are filled before each chamber
        // lookup below.
        values.add(null);
        values.add(null);
        String msg = "";
        String newRowID = (String)toWHRowCombo.getSelectedItem();
        String newColID = (String)toWHColCombo.getSelectedItem();

        // Reached when a destination row or column is chosen, so every selected line goes to that
        // one location.
        if(!newRowID.equals("") || !newColID.equals("")){//寻找要移动到的地方
           
            //check new row col is not duplicated with selected ones when warehouse codes are same
            int rows[] = detailTable.getSelectedRows();
            for(int k=0;k<rows.length;k++)
            {
                int i = rows[k];
                // A clash is possible only inside the same warehouse. Moving a WH01 line at A/3 to
                // WH01 A/3 is rejected, and the message names "A-3" and the 1-based view row, i+1.
                if(whCode.equals((String)whCombo.getSelectedItem()) &&
                   newRowID.equalsIgnoreCase((String)detailTable.getValueAt(i,0)) &&
                    newColID.equalsIgnoreCase((String)detailTable.getValueAt(i,1)))
                {
                    result = false;
                    msg = MessageFormat.format(errorMessages.getString("4-10129a"),ToWHLocationLabel.getText(),newRowID + "-"+newColID,i+1);
                    toWHRowCombo.requestFocus();
                    break;
                }
            }
            //check warehouse data is valid
            if(result){
                values.set(1,newRowID);
                values.set(2,newColID);
                // The chosen location must exist as a chamber of the destination warehouse; it is
                // checked once because it is the same for all lines.
                result = Check.isRecordExistFromDB("WarehouseChamber",fields,values);
                if(!result){
                    msg = MessageFormat.format(errorMessages.getString("4-10109a"),
                                               newRowID,
                                               detailTable.getColumnModel().getColumn(1).getHeaderValue().toString()+ " " +newColID,
                                               toWHLabel.getText()
                                               ,whCode);
                    toWHColCombo.requestFocus();
                }
            }
        }
        else{//没有选到要移动过去的地方
            // With a blank location, each line keeps its row and column, so each must exist as a
            // chamber in the destination. A line at B/7 moving from WH01 to WH02 needs a WH02 B/7
            // chamber.
            if(!whCode.equals((String)whCombo.getSelectedItem()))
            {//check warehouse data valid
                int rows[] = detailTable.getSelectedRows();
                for(int k=0;k<rows.length;k++)
                {
                    int i = rows[k];
                    String rowID = (String)detailTable.getValueAt(i,0);
                    String colID = (String)detailTable.getValueAt(i,1);
                    values.set(1,rowID);
                    values.set(2,colID);
                    result = Check.isRecordExistFromDB("WarehouseChamber",fields,values);
                    if(!result)
                    {
                        msg = MessageFormat.format(errorMessages.getString("4-10109a"),
                                                   rowID,
                                                   detailTable.getColumnModel().getColumn(1).getHeaderValue().toString()+ " " +colID,
                                                   toWHLabel.getText()
                                                   ,whCode);
                        // The selection moves to the failing row so the user can see which line
                        // has no chamber; any earlier multi-selection is replaced.
                        detailTable.changeSelection(i,i,false,false);
                        break;
                    } 
                } 
            }
            else{
                // The same warehouse with a blank location would move nothing, so the request is
                // refused.
                msg = MessageFormat.format(errorMessages.getString("4-10129"),whLabel.getText(),toWHLabel.getText());
                toWHCombo.requestFocus();
                result = false;
            }
                
        }
        if(result){
            //get transfer record
            int row = detailTable.getSelectedRow();
            if(row<0)// no record selected
            {
                msg = errorMessages.getString("4-10103b");
                result = false;
            }
        }
        if(!result)// error message
        {
            JOptionPane.showMessageDialog(this,msg);
        }
        return result;
    }

    // 保存 改动 // Start
    // 转库存必然会: create a completely new record for WHJNL and keyed by new generated WHJnl and Line Number
    //               copy previous record
    private void saveChanges(int option)
    {
 
        String transactionDate;
        int seqNo;
        double qty;
        double qtyInDB;

        double totalQuantity;

        Date date = null;

        String todayDateTime; // mysql data time with seconds
        String todayDate; // mysql data without seconds, time = 00:00:00      

        // The selected view rows are captured before any change is made; every row read below uses
        // these indexes.
        int[] rows = detailTable.getSelectedRows();

        // if user add more lines to existing transfer order, use exisint WHJnl and Line
        // generate new WHJnl, if this is a new transfer order.
        
        if(transferOrderNo.equals("")){//new transfer order
            // The first save of an order allocates the order number, resets lineNo to 1 and
            // fetches the two journal numbers. Later save-and-continue calls skip this and reuse
            // them.
            Check check = new Check(curUser);
            int autoNo = check.getNextAutoNumber(curUser.getCompanyCode(),"Inv_Trf_AutoOrd",autoOrderNumberPrefix,8);
            String autoOrderNo = check.combine2Numbering(8, autoOrderNumberPrefix, autoNo);
            // If no order number could be built, the save stops before any connection is opened.
            if(autoOrderNo == null) return;
            transferOrderNo = autoOrderNo;
            lineNo = 1;
            // Two separate auto-number calls give the source-side journal (whjnlT) and the
            // destination-side journal (whjnlS).
            whjnlT = check.getNextAutoNumber(curUser.getCompanyCode(),"WHJnl","",0);
            whjnlS = check.getNextAutoNumber(curUser.getCompanyCode(),"WHJnl","",0);
        }

        try /*try1*/{
            Connection conn = new DBConnection().getConnection(false);
            try /*try2*/{
                // With auto-commit off, all stock updates, detail inserts and header inserts take
                // effect together at commit, or are rolled back.
                conn.setAutoCommit(false);

                // Connection to Current
                Statement statHeader1 = conn.createStatement(ResultSet.TYPE_SCROLL_SENSITIVE , ResultSet.CONCUR_UPDATABLE); 
                Statement statDetail1 = conn.createStatement(ResultSet.TYPE_SCROLL_SENSITIVE , ResultSet.CONCUR_UPDATABLE); 

                // Connection to Stock  
                Statement statHeader2 = conn.createStatement(ResultSet.TYPE_SCROLL_SENSITIVE , ResultSet.CONCUR_UPDATABLE); 
                Statement statDetail2 = conn.createStatement(ResultSet.TYPE_SCROLL_SENSITIVE , ResultSet.CONCUR_UPDATABLE); 

                // The whole current header and detail tables are selected only to get result sets
                // that can take inserts; none of their existing rows are read.
                String sqlHeader1 = "SELECT * FROM "+ dbHeader;
                String sqlDetail1 = "SELECT * FROM "+ dbDetail;
                String sqlHeader2 = "SELECT * FROM "+ dbStockHeader + " WHERE ProductNo = ? AND CompanyCOde = ?";
                // The stock-header query is prepared now but runs only if at least one line is
                // moved.
                PreparedStatement psHeader2 = conn.prepareStatement(sqlHeader2);
                psHeader2.setString(1, productText.getText().trim());
                psHeader2.setString(2, curUser.getCompanyCode());
                ResultSet rsHeader1 = statHeader1.executeQuery(sqlHeader1); // Current Put Away
                ResultSet rsDetail1 = statDetail1.executeQuery(sqlDetail1);
              
                ResultSet rsHeader2 = null; // Stock
                ResultSet rsDetail2 = null;


                // seqNo and totalQuantity restart for each save, so saving three lines gives Seq
                // 1, 2 and 3 under the same lineNo.
                seqNo = 0;
                totalQuantity = 0;
                date = new Date();
                // The full timestamp fills AddDate, and the date-only value fills InDate and the
                // header Date.
                todayDateTime = Converter.toMySQLDateTime(date,false);//get current time stamp with seconds
                todayDate = Converter.toMySQLDateTime(date,true);//current date time 00:00:00
                transactionDate = todayDate;

                int updatelines = 0;

                ArrayList<String> fields = new ArrayList<String>();
                ArrayList<Object> values = new ArrayList<Object>();
                // These four pairs form the key of a stock-detail row; slots 1 to 3 are filled for
                // each selected row from the hidden key columns.
                fields.add("CompanyCode");
                fields.add("WHJnl");
                fields.add("InLogLine");
                fields.add("InLogSeq");
                values.add(curUser.getCompanyCode());
                values.add(null);
                values.add(null);
                values.add(null);
 
                //检查每个选好的 row 是不是还是最新的
                for(int k=0;k<rows.length;k++)
                {
                    int i = rows[k];

                    // find current record in stock
                    qty = ((Double)detailTable.getValueAt(i,2)).doubleValue() +
                          ((Double)detailTable.getValueAt(i,3)).doubleValue() +
                          ((Double)detailTable.getValueAt(i,4)).doubleValue();

                    // seqNo is increased before the lookup, so a line that is no longer found
                    // still uses up a number; if only the first and third of three lines exist,
                    // they get Seq 1 and 3.
                    seqNo = seqNo +1; // Seq No is auto increase by 1

                    values.set(1,(Integer)detailTable.getValueAt(i,9));
                    values.set(2,(Integer)detailTable.getValueAt(i,10));
                    values.set(3,(Integer)detailTable.getValueAt(i,11));
                    // Builds the WHERE text from the four key pairs, selecting the one stock line
                    // the table row came from.
                    String conditions = Check.mergeConditionsByGivenLastOperator(fields,values,"");


                    String sqlDetail2 = "SELECT * FROM "+ dbStockDetail + " WHERE " + conditions;

                    rsDetail2 = statDetail2.executeQuery(sqlDetail2);

                    // A key that no longer matches any row is skipped without a message; only rows
                    // that are found count toward updatelines.
                    if (rsDetail2 != null && rsDetail2.next()){

                        // check if the quantity is same
                        qtyInDB = rsDetail2.getDouble("FreeQty") + rsDetail2.getDouble("HoldQty") + rsDetail2.getDouble("AllocateQty");
                        // The stale-data check compares the table's sum with the database: Free
                        // 10, Allocate 5, Hold 0 give 15, and if the database now holds 12, the
                        // whole save is rolled back, including lines already handled in this loop.
                        if(qtyInDB != qty){
                            String message = "the qty in DB("+qtyInDB+") is different from qty in the table("+qty+"). The operation cancelled.";
                            System.out.println(message);
                            conn.rollback();
                            conn.close();
                            JOptionPane.showMessageDialog(this,message);
                            return;
                        }

                        totalQuantity = totalQuantity + qtyInDB;

                        // gets the relate data of the relate record in details table
                        String vendorCompany = rsDetail2.getString("VendorCompany");
                        String vendor = rsDetail2.getString("Vendor");
                        String customer = rsDetail2.getString("BuyForCustomer");
                        boolean mustSellToCustomer = rsDetail2.getBoolean("MustSellToCustomer"); 
                        String sales = rsDetail2.getString("BuyBySales");
                        boolean mustSellBySales = rsDetail2.getBoolean("MustSellBySales");
                        String datecode = rsDetail2.getString("DateCode");
                        String packageID = rsDetail2.getString("PackageID");
                        boolean freeSample = rsDetail2.getBoolean("FreeSample");
                        
                        // gets the data to make record in inventory movement table
                        int stockWHJnl = rsDetail2.getInt("WHJnl");
                        int stockLine = rsDetail2.getInt("InLogLine");
                        int stockSeq = rsDetail2.getInt("InLogSeq");

                        String lineBaseCur = rsDetail2.getString("BaseCurrency"); 
                        double lineBasePrice = rsDetail2.getDouble("BaseUnitCost");
                        String lineOrgCur = rsDetail2.getString("OriginalCurrency");
                        double lineOrgPrice = rsDetail2.getDouble("OriginalUnitCost");

                        
                        // updates stock
                        
                        // get old row col
                        String rowID = rsDetail2.getString("WHRow");
                        String colID = rsDetail2.getString("WHCol");
                        
                        // get new row col
                        //新选要移过去到哪
                        String newRowID = (String)toWHRowCombo.getSelectedItem();
                        String newColID = (String)toWHColCombo.getSelectedItem();
                        // A blank row and column mean "keep the location": the line's own row and
                        // column are used as the new location.
                        if(newRowID.equals("") && newColID.equals("") )
                        {
                            newRowID = rowID;
                            newColID = colID;
                        }

                        // The stock line is moved in place, not split. Its warehouse and key
                        // change to the new journal, line and seq, its full quantity becomes
                        // InQuantity with OutQuantity 0, and InDate becomes today.
                        rsDetail2.updateString("WarehouseCode", (String)toWHCombo.getSelectedItem());
                        rsDetail2.updateInt("WHJnl", whjnlT);
                        rsDetail2.updateInt("InLogLine",lineNo);
                        rsDetail2.updateInt("InLogSeq",seqNo);
                        rsDetail2.updateDouble("InQuantity",qtyInDB);
                        rsDetail2.updateString("InDate",transactionDate);
                        rsDetail2.updateDouble("OutQuantity", 0);
                        if(newRowID.equals("") && newColID.equals(""))
                        {
                            rsDetail2.updateString("WHRow", rowID);
                            rsDetail2.updateString("WHCol", colID);
                        }
                        else
                        {
                            rsDetail2.updateString("WHRow", newRowID);
                            rsDetail2.updateString("WHCol", newColID);
                        }
                        rsDetail2.updateString("AddBy", curUser.getUserName());
                        rsDetail2.updateString("AddDate", todayDateTime);
                        rsDetail2.updateRow();

                        // insert out row into current
                        rsDetail1.moveToInsertRow();
                        rsDetail1.updateString("CompanyCode", curUser.getCompanyCode());
                        rsDetail1.updateInt("WHJnl",whjnlT);
                        rsDetail1.updateInt("Line", lineNo);
                        rsDetail1.updateString("Vendor",vendor);
                        rsDetail1.updateString("VendorCompany",  vendorCompany);
                        rsDetail1.updateInt("Seq", seqNo);
                        rsDetail1.updateDouble("Quantity",qtyInDB);

                        rsDetail1.updateString("Currency1",lineOrgCur);
                        rsDetail1.updateDouble("UnitCost1",lineOrgPrice);
                        rsDetail1.updateString("Currency2",lineBaseCur);
                        rsDetail1.updateDouble("UnitCost2",lineBasePrice);
                        rsDetail1.updateString("CustomerCode", customer);
                        rsDetail1.updateBoolean("MustSellToCustomer",mustSellToCustomer);
                        rsDetail1.updateString("SalesCode",sales);
                        rsDetail1.updateBoolean("MustSellBySales",mustSellBySales);
                        rsDetail1.updateString("DateCode",datecode);
                        rsDetail1.updateString("PackageID",packageID);
                        rsDetail1.updateInt("StockWHJnl",stockWHJnl);
                        rsDetail1.updateInt("StockLine",stockLine);
                        rsDetail1.updateInt("StockSeq",stockSeq);
                        rsDetail1.updateString("WHRowID",rowID);
                        rsDetail1.updateString("WHColumnID",colID);
                        rsDetail1.updateBoolean("FreeSample", freeSample);
                        
                        rsDetail1.insertRow();
                        // moveToCurrentRow leaves the insert row, so the next moveToInsertRow
                        // starts from an empty insert row.
                        rsDetail1.moveToCurrentRow();

                        // insert in row into current
                        rsDetail1.moveToInsertRow();
                        rsDetail1.updateString("CompanyCode", curUser.getCompanyCode());
                        rsDetail1.updateInt("WHJnl",whjnlS);
                        rsDetail1.updateInt("Line", lineNo);
                        rsDetail1.updateString("Vendor",vendor);
                        rsDetail1.updateString("VendorCompany",  vendorCompany);
                        rsDetail1.updateInt("Seq", seqNo);
                        rsDetail1.updateDouble("Quantity",qtyInDB);
         
                        rsDetail1.updateString("Currency1",lineOrgCur);
                        rsDetail1.updateDouble("UnitCost1",lineOrgPrice);
                        rsDetail1.updateString("Currency2",lineBaseCur);
                        rsDetail1.updateDouble("UnitCost2",lineBasePrice);
                        rsDetail1.updateString("CustomerCode", customer);
                        rsDetail1.updateBoolean("MustSellToCustomer",mustSellToCustomer);
                        rsDetail1.updateString("SalesCode",sales);
                        rsDetail1.updateBoolean("MustSellBySales",mustSellBySales);
                        rsDetail1.updateString("DateCode",datecode);
                        rsDetail1.updateString("PackageID",packageID);
                        rsDetail1.updateInt("StockWHJnl",stockWHJnl);
                        rsDetail1.updateInt("StockLine",stockLine);
                        rsDetail1.updateInt("StockSeq",stockSeq);
                        rsDetail1.updateString("WHRowID",newRowID);
                        rsDetail1.updateString("WHColumnID",newColID);
                        rsDetail1.updateBoolean("FreeSample", freeSample);
                        
                        rsDetail1.insertRow();
                        rsDetail1.moveToCurrentRow();

                        updatelines++;
                    }
                }

                // insert a header row if at least one line is updated.
                if(updatelines > 0)
                {
                    // Header rows are written only when something moved. The cost comes from the
                    // stock header's average unit cost; with no stock header row, the currency
                    // stays "".
                    rsHeader2 = psHeader2.executeQuery();
                    String currency = ""; Double price = null;
                    if (rsHeader2 != null && rsHeader2.next()){
                        currency = rsHeader2.getString("BaseCurrency");
                        price = rsHeader2.getDouble("AvgUnitCost");
                    }
                    // The T header carries the source warehouse and whjnlT, and the S header the
                    // destination warehouse and whjnlS. Both share the order number, line, reason
                    // and remark, which links the two sides.
                    rsHeader1.moveToInsertRow();
                    rsHeader1.updateString("CompanyCode",curUser.getCompanyCode());
                    rsHeader1.updateInt("WHJnl",whjnlT);
                    rsHeader1.updateString("WarehouseCode",(String)whCombo.getSelectedItem());
                    rsHeader1.updateString("Type","T");
                    rsHeader1.updateString("ProductNo",productText.getText().trim());
                    rsHeader1.updateString("OrderNumber", transferOrderNo);
                    rsHeader1.updateInt("Line", lineNo);
                    rsHeader1.updateString("UOM", uom);

                    rsHeader1.updateString("Currency",currency);
                    rsHeader1.updateDouble("UnitPrice",price);
                    rsHeader1.updateString("BaseCurrency",currency);
                    rsHeader1.updateDouble("BaseUnitPrice",price);
                    rsHeader1.updateString("Date",transactionDate);

                    rsHeader1.updateString("Reason", (String)reasonCombo.getSelectedItem());
                    rsHeader1.updateString("Remark", remarkText.getText().trim());
                    rsHeader1.updateString("AddBy", curUser.getUserName().toUpperCase());
                    rsHeader1.updateString("AddDate", todayDateTime);
                    rsHeader1.insertRow();
                    rsHeader1.moveToCurrentRow();
                        
                    rsHeader1.moveToInsertRow();
                    rsHeader1.updateString("CompanyCode",curUser.getCompanyCode());
                    rsHeader1.updateInt("WHJnl",whjnlS);
                    rsHeader1.updateString("WarehouseCode",(String)toWHCombo.getSelectedItem());
                    rsHeader1.updateString("Type","S");
                    rsHeader1.updateString("ProductNo",productText.getText().trim());
                    rsHeader1.updateString("OrderNumber", transferOrderNo);
                    rsHeader1.updateInt("Line", lineNo);
                    rsHeader1.updateString("UOM", uom);

                    rsHeader1.updateString("Currency",currency);
                    rsHeader1.updateDouble("UnitPrice",price);
                    rsHeader1.updateString("BaseCurrency",currency);
                    rsHeader1.updateDouble("BaseUnitPrice",price);
                    rsHeader1.updateString("Date",transactionDate);

                    rsHeader1.updateString("Reason", (String)reasonCombo.getSelectedItem());
                    rsHeader1.updateString("Remark", remarkText.getText().trim());
                    rsHeader1.updateString("AddBy", curUser.getUserName().toUpperCase());
                    rsHeader1.updateString("AddDate", todayDateTime);
                    rsHeader1.insertRow();
                    rsHeader1.moveToCurrentRow();
                    

                    // The commit comes before any dialog, so the print classes read committed
                    // rows.
                    conn.commit();
                    // The message receives the order number, product, the last seqNo of this save,
                    // the total quantity moved and the line number.
                    String message = MessageFormat.format(displayStrings.getString("saveComplete2"),transferOrderNo,productText.getText(),seqNo,totalQuantity,lineNo)+"\n";
                    if(option == 0)
                    {
                        message = message + "-- "+ displayStrings.getString("saveClose") +". ";
                        String curOrder = transferOrderNo;
                        transferOrderNo = "";
                        String ordLabel = displayStrings.getString("OrderNumber");
                        String type = "T";
                        message = message + 
                                  MessageFormat.format(errorMessages.getString("3-10020"),ordLabel,curOrder);
                        int prtNow = JOptionPane.showConfirmDialog(this,
                                                                       message,
                                                                       errorMessages.getString("Select"),
                                                                       JOptionPane.YES_NO_OPTION);
                        if(prtNow == JOptionPane.YES_OPTION){

                            PrinterJob job=PrinterJob.getPrinterJob();
                            Printable whOrder = null;
                            // The report class is picked from the system default country: TW or HK
                            // selects the TC printer, CN the SC printer, and anything else, null
                            // included, the default printer.
                            String rptLanguage = Check.getStrFieldFromDB("System",
                                                                         null,
                                                                         null,
                                                                         "DefaultLocale-Country");
                            if("TW".equalsIgnoreCase(rptLanguage) || "HK".equalsIgnoreCase(rptLanguage))
                            {
                                whOrder = new PrintWHTOrderTC(dbHeader,dbDetail,type,curOrder,curUser);
                            }
                            else if("CN".equalsIgnoreCase(rptLanguage))
                            {
                                whOrder = new PrintWHTOrderSC(dbHeader,dbDetail,type,curOrder,curUser);
                            }
                            else
                            {
                                whOrder = new PrintWHTOrder(dbHeader,dbDetail,type,curOrder,curUser);
                            }
                            job.setPrintable(whOrder, curUser.getPageFormat());
                            job.setJobName("InvOrder_"+type+"_"+rptLanguage);
                            // If the user cancels the print dialog, nothing is printed and
                            // PrintTimes is not touched.
                            boolean ok = job.printDialog();
                            if(ok)
                            {
                                try
                                {
                                    job.print();
                                    ArrayList<String> headFields = new ArrayList<String>();
                                    ArrayList<Object> headValues = new ArrayList<Object>();
                                    headFields.add("CompanyCode");
                                    headFields.add("Type");
                                    headFields.add("OrderNumber");
                                    headValues.add(curUser.getCompanyCode());
                                    headValues.add(type);
                                    headValues.add(curOrder);
                                    int number = 1;
                                    // Passes 1 for the PrintTimes field of the header rows
                                    // matching this company, type "T" and order number, so the S
                                    // headers of the order are not matched.
                                    UpdateDB.addNumberToField(dbHeader,headFields,headValues,"PrintTimes",number);
                                    String msg = MessageFormat.format(errorMessages.getString("0-10012"),ordLabel,curOrder,job.getPrintService().getName());
                                    JOptionPane.showMessageDialog(null,msg);

                                }
                                catch(PrinterException e)
                                {
                                    JOptionPane.showMessageDialog(this,e);
                                    e.printStackTrace();

                                }
                            }
                            
                        }}
                    else
                    {
                        message = message + "-- "+ displayStrings.getString("saveContinue")+".";
                        JOptionPane.showMessageDialog(this,message);
                        lineNo++;
                    }
                    // Both save options return the panel to the entry state and clear the moved
                    // lines, which are no longer at their old key.
                    setEnableOfTable(false);

                }
                else
                {
                    // No selected line was found any more, so no header rows were written and
                    // nothing was committed.
                    JOptionPane.showMessageDialog(this,"Problem....");
                }

                // close
                try /*try4*/{
                    // Resources are closed on the normal path; the finally block below then finds
                    // the connection already closed.
                    rsDetail1.close();
                    if (rsDetail2 != null)
                        rsDetail2.close();
                    rsHeader1.close();
                    if (rsHeader2 != null)
                        rsHeader2.close();
                    statDetail1.close();
                    statDetail2.close();
                    statHeader1.close();
                    statHeader2.close();
                    psHeader2.close();
                    conn.close();
                }
                catch(SQLException e) /*catch4*/{
                    e.printStackTrace();
                }
            }
            catch(SQLException e) /*catch for try2*/{
               // Rolling back on any SQL error undoes the stock updates and inserts made so far in
               // this save.
               try { conn.rollback(); } catch(SQLException e2) { e2.printStackTrace(); }
               JOptionPane.showMessageDialog(this,e);
               e.printStackTrace();
            }
            finally {
               // whatever was not committed (error, or an unchecked exception) is undone and released
               try { if (!conn.isClosed()) { conn.rollback(); conn.close(); } } catch(SQLException e2) { e2.printStackTrace(); }
            }
        }
        catch(SQLException e) /*catch for try1*/{
           // This outer handler catches failures from opening the connection, before any
           // transaction exists.
           JOptionPane.showMessageDialog(this,e);
           e.printStackTrace();
        }
        catch(IOException e){
            JOptionPane.showMessageDialog(this,e);
            e.printStackTrace();
        }
       
    }
    // 保存 改动 // END

    private boolean validateProduct()
    {
        boolean result = true;

        // The trimmed, uppercased code is written back to the field, so fillTable and saveChanges
        // read the normalised code. An empty field returns false without moving focus.
        String product = productText.getText().trim().toUpperCase();
        if(product.equals(""))
            return false;
        productText.setText(product);
        ArrayList<String> fieldsInProduct = new ArrayList<String>();
        ArrayList<Object> valuesInProduct = new ArrayList<Object>();
        fieldsInProduct.add("ProductNo");
        fieldsInProduct.add("Status");
        valuesInProduct.add(product);
        valuesInProduct.add("A");
        // A product passes only if it exists with status "A". Its UOM is then stored for the
        // header rows; on failure the text is selected so the user can retype it.
        boolean find = Check.isRecordExistFromDB("Product",fieldsInProduct,valuesInProduct);
        if(find)
            uom = Check.getStrFieldFromDB("Product",fieldsInProduct,valuesInProduct,"UOM");
        else
            result = false;

        if(!result)
        {
            productText.requestFocus();
            productText.selectAll();
        }

        return result;
    }
}
