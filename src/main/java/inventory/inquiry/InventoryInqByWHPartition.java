/*
 * A Swing panel for choosing a warehouse, then a row and a column inside it, and viewing the stock
 * balance detail rows stored for that chamber. The constructor loads locale bundles, builds the
 * components, applies localized text and fonts, and then fills the combos from the database
 * through Check and attaches listeners. Picking a warehouse refills the row combo and then the
 * column combo; picking a row refills the columns; picking a column refreshes the chamber
 * description. The Get Data button writes a heading line and calls fillTable, which queries
 * stockbaldetail into a sortable table with localized headers.
 */
package inventory.inquiry;

import com.sun.rowset.CachedRowSetImpl;

import java.awt.Component;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.IOException;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.DefaultComboBoxModel;
import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.LayoutStyle.ComponentPlacement;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.table.TableColumnModel;

import welleria.Class.Check;
import welleria.Class.DBConnection;
import welleria.Class.ResultSetTableModel;
import welleria.Class.TableSorter;
import welleria.Entity.User;

/**
 * This class is to view the inventory by warehouse partition. It provides users
 * to choose the warehouse, row, and column combination and view details.
 *
 */
public class InventoryInqByWHPartition extends JPanel {

    /**
     * Static, so every panel instance shares these calendars and each construction sets them
     * again.
     */
    private static Calendar defaultDate = Calendar.getInstance();
    private static Calendar mySQLDefaultDate = Calendar.getInstance();
    /**
     * Replaced by a new model on every successful fillTable call and wrapped in a TableSorter
     * before reaching the table.
     */
    private ResultSetTableModel tableModel;
    /**
     * The eleven slots are indexed by query column position: index 6 is MustSellToCustomer and
     * index 8 is MustSellBySales in the SELECT list of fillTable, and the other slots stay null.
     */
    private String[] columnToolTips;
    private ResourceBundle displayStrings;
    private ResourceBundle errorMessages;
    /**
     * The constructor replaces this default with the passed user, whose locale and company code
     * drive the bundles and the query filter.
     */
    private User curUser = new User();
    private JLabel curPartition;
    private JTable detailTable;
    private JButton getDataButton;
    private JScrollPane jScrollPane1;
    private JLabel titleLabel;
    private JLabel toLocationDescriptionLabel;
    private JComboBox whColCombo;
    private JComboBox whCombo;
    private JLabel whDescription;
    private JLabel whLabel;
    private JLabel whPartitionLabel;
    private JComboBox whRowCombo;

    public InventoryInqByWHPartition(User user) {

        curUser = user;

        // Must run first, because the tooltip lines below and updateDisplay read displayStrings
        // and errorMessages.
        setCurrentLocale();//Set locale
        columnToolTips = new String[11];
        columnToolTips[6] = displayStrings.getString("MustSellToCustomerTip");
        columnToolTips[8] = displayStrings.getString("MustSellBySalesTip");

        defaultDate.set(2998, 0, 1, 0, 0, 0);
        mySQLDefaultDate.set(2999, 0, 1, 0, 0, 0);

        // initComponents must come before updateDisplay, which dereferences the labels, table and
        // button it creates; setComponents comes last so the combos are filled before their
        // listeners exist.
        initComponents();
        updateDisplay();
        setComponents();

    }

    /**
     * Sets the display language as the user selected.
     */
    private void setCurrentLocale() {

        displayStrings = ResourceBundle.getBundle("InventoryStrings", curUser.getLocale());
        errorMessages = ResourceBundle.getBundle("ErrorFile", curUser.getLocale());

    }

    /**
     * Updates the display language and fonts as the user selected.
     */
    private void updateDisplay() {

        String fontType = displayStrings.getString("font");
        // Both size keys must hold integers, or parseInt throws and construction fails.
        int fontSize = Integer.parseInt(displayStrings.getString("fontSize"));
        String englishFontType = displayStrings.getString("EnglishFont");
        int EnglishFontSize = Integer.parseInt(displayStrings.getString("EnglishFontSize"));

        Font titleFont = new Font(fontType, Font.BOLD, fontSize + 4);
        Font font = new Font(fontType, Font.PLAIN, fontSize);
        Font EnglishFont = new Font(englishFontType, Font.PLAIN, EnglishFontSize);
        Font boldFont = new Font(fontType, Font.BOLD | Font.ITALIC, fontSize + 1);

        // Only direct children of this panel get the base font, so the combos lose the fonts set
        // in initComponents, and the title and partition label are overridden just below.
        for (Component component : this.getComponents()) {
            component.setFont(font);
        }

        titleLabel.setFont(titleFont);

        titleLabel.setText(displayStrings.getString("invBalByWHPartition"));
        whLabel.setText(errorMessages.getString("Warehouse"));
        // A fixed height of 18 pixels keeps rows readable at the bundle font size.
        detailTable.setRowHeight(18);
        whPartitionLabel.setText(displayStrings.getString("WHLocation"));
        curPartition.setFont(boldFont);
        getDataButton.setText(displayStrings.getString("getDataButton"));

        // detailTable
        detailTable.setFont(font);
        detailTable.getTableHeader().setFont(font);
        // The header tooltip is set here and again after each query, since fillTable installs a
        // new model.
        detailTable.getTableHeader().setToolTipText(errorMessages.getString("TableSorting"));
    }

    private void setComponents() {

        // fields and values are parallel lists: entry i of fields names a column and entry i of
        // values is the value it must equal.
        ArrayList<String> fields = new ArrayList<String>();
        ArrayList<Object> values = new ArrayList<Object>();
        Vector<String> WHValues = new Vector<String>();

        fields.add("Active");
        values.add(true);
        // Only warehouses whose Active column is true become choices; the second argument names
        // the column whose values fill the combo.
        WHValues = Check.getComboValues("Warehouse", "WarehouseCode", "", fields, values, false);

        for (int i = 0; i < WHValues.size(); i++) {
            // The first addItem selects that item, but no item listener is attached yet, so no
            // cascade runs during this fill.
            whCombo.addItem(WHValues.elementAt(i));
        }

// Show WH description 
        //Get the warehouse value from database
        fields.set(0, "WarehouseCode");
        // With no active warehouses, getSelectedItem would be null, so an empty string is looked
        // up instead.
        if(whCombo.getItemCount()==0)
            values.set(0, "");
        else
        values.set(0, (String) whCombo.getSelectedItem());
                
        
        whDescription.setText(Check.getStrFieldFromDB("Warehouse", fields, values, "Name"));
        
        
        // When the selected Warehouse code changes, change the description.
        whCombo.addItemListener(new ItemListener() {

            // JComboBox fires this for the deselected item and again for the newly selected one,
            // so the name lookup and both refills run on each event.
            @Override
            public void itemStateChanged(ItemEvent event) {

                ArrayList<String> fields = new ArrayList<String>();
                ArrayList<Object> values = new ArrayList<Object>();

                fields.add("WarehouseCode");
                //Get the name of the selected warehouse.
                values.add((String) whCombo.getSelectedItem());
                whDescription.setText(Check.getStrFieldFromDB("Warehouse", fields, values, "Name"));

                String whCode = (String) whCombo.getSelectedItem();
                // Refilling the rows fires the row listener, which may already refill the columns;
                // the explicit call after it makes the columns match whatever row ends up
                // selected.
                setWHRowCombo(whCode);// reset the whRowCombo
                String rowID = (String) whRowCombo.getSelectedItem();
                setWHColCombo(whCode, rowID);// reset the whColCombo
            }
        });

        // Any key press opens the warehouse popup so the list can be browsed from the keyboard.
        whCombo.addKeyListener(new KeyListener() {

            public void keyPressed(KeyEvent event) {

                whCombo.showPopup();
            }

            public void keyReleased(KeyEvent event) {
            }

            public void keyTyped(KeyEvent event) {
            }
        });


        // The listener only reacts to later changes, so the first warehouse's rows and columns are
        // loaded by hand here.
        String whCode = (String) whCombo.getSelectedItem();
        setWHRowCombo(whCode);

        String rowID = (String) whRowCombo.getSelectedItem();
        setWHColCombo(whCode, rowID);

        whRowCombo.addItemListener(new ItemListener() {

            public void itemStateChanged(ItemEvent event) {

                String whCode = (String) whCombo.getSelectedItem();
                String rowID = (String) whRowCombo.getSelectedItem();
                // removeAllItems leaves no row selected and fires this listener with a null row;
                // the check skips the column refill in that case.
                if (rowID != null) {
                    setWHColCombo(whCode, rowID);
                }
            }
        });

        whRowCombo.addKeyListener(new KeyListener() {

            public void keyPressed(KeyEvent event) {

                whRowCombo.showPopup();
            }

            public void keyReleased(KeyEvent event) {
            }

            public void keyTyped(KeyEvent event) {
            }
        });

        // The column combo is emptied and refilled by setWHColCombo, so this also fires while
        // refilling, and setPartitionDesc then clears or sets the description.
        whColCombo.addItemListener(new ItemListener() {

            public void itemStateChanged(ItemEvent event) {
                //Automatically get the descreption of the chamber
                setPartitionDesc();
            }
        });

        whColCombo.addKeyListener(new KeyListener() {

            public void keyPressed(KeyEvent event) {

                whColCombo.showPopup();
            }

            public void keyReleased(KeyEvent event) {
            }

            public void keyTyped(KeyEvent event) {
            }
        });

        // Fills the chamber description for the initial selection, since the column listener was
        // attached after the first fill.
        setPartitionDesc();
        // The table stays hidden until Get Data is pressed with a warehouse, row and column all
        // selected.
        jScrollPane1.setVisible(false);

        // Clears the placeholder text set by initComponents; the label is written again by
        // getDataButtonActionPerformed.
        curPartition.setText("");

    }

    /**
     * Shows the Description of the WarehouseChamber row matching the selected warehouse, row and
     * column, or an empty label while either combo has no selection.
     */
    private void setPartitionDesc() {

        String whCode = (String) whCombo.getSelectedItem();
        String rowID = (String) whRowCombo.getSelectedItem();
        String colID = (String) whColCombo.getSelectedItem();

        // Both combos are empty while being refilled or when the warehouse has no chambers, so the
        // description is blanked instead of looked up.
        if (rowID != null && colID != null) {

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

        } else {
            toLocationDescriptionLabel.setText("");
        }
    }

    /**
     * Clears the row combo and fills it with the Row values of WarehouseChamber for the given
     * warehouse; a null code is sent as an empty string.
     */
    private void setWHRowCombo(String whCode) {
        // removeAllItems and each first addItem fire the row listener, so this call can trigger
        // setWHColCombo.
        whRowCombo.removeAllItems();

        ArrayList<String> fields = new ArrayList<String>();
        ArrayList<Object> values = new ArrayList<Object>();
        fields.add("WarehouseCode");

        if (whCode == null) {
            values.add("");
        } else {
            values.add(whCode);
        }
        Vector<String> vectorWHRow = new Vector<String>();

        vectorWHRow = Check.getComboValues("WarehouseChamber", "Row", "", fields, values, false);

        for (int i = 0; i < vectorWHRow.size(); i++) {
            whRowCombo.addItem(vectorWHRow.elementAt(i));
        }

    }

    /**
     * Clears the column combo and fills it with the ColForRow values of WarehouseChamber matching
     * both the warehouse and the row.
     */
    private void setWHColCombo(String whCode, String rowID) {
        whColCombo.removeAllItems();

        ArrayList<String> fields = new ArrayList<String>();
        ArrayList<Object> values = new ArrayList<Object>();
        fields.add("WarehouseCode");
        fields.add("Row");

        // When whCode is null both filter values become empty strings; otherwise the warehouse
        // code and rowID are used as given.
        if (whCode == null) {
            values.add("");
        } else {
            values.add(whCode);
        }
        if (whCode == null) {
            values.add("");
        } else {
            values.add(rowID);
        }

        Vector<String> vectorWHColumn = Check.getComboValues("WarehouseChamber", "ColForRow", "", fields, values, false);

        for (int i = 0; i < vectorWHColumn.size(); i++) {
            whColCombo.addItem(vectorWHColumn.elementAt(i));
        }

    }

    /**
     * Fill the table with details retrieved from the database.
     */
    protected void fillTable() {

        ArrayList<String> fields = new ArrayList<String>();
        ArrayList<Object> values = new ArrayList<Object>();

        fields.add("CompanyCode");
        fields.add("WarehouseCode");
        fields.add("WHRow");
        fields.add("WHCol");

        values.add(curUser.getCompanyCode());
        values.add((String) whCombo.getSelectedItem());
        values.add((String) whRowCombo.getSelectedItem());
        values.add((String) whColCombo.getSelectedItem());

        String conditions = Check.mergeConditions(fields, values);

        // The ten selected columns match the columnToolTips positions, and ORDER BY BuyForCustomer
        // sets the initial order before any header sort.
        String sql = "SELECT ProductNo,InDate,FreeQty, AllocateQty,HoldQty,BuyForCustomer, MustSellToCustomer,  BuyBySales, MustSellBySales,FreeSample FROM stockbaldetail WHERE " + conditions + " ORDER BY BuyForCustomer";

        try {
            Connection conn = new DBConnection().getConnection(false);
            try {
                Statement stat = conn.createStatement();
                ResultSet rs = stat.executeQuery(sql);

                // A CachedRowSet copies the rows when populated, so the model keeps its data after
                // the result set, statement and connection are closed below.
                CachedRowSetImpl rsHeader = new CachedRowSetImpl();
                rsHeader.setTableName("stockbaldetail");
                rsHeader.populate(rs);

                ArrayList<Integer> fixedCols = new ArrayList<Integer>();

                // An empty fixed-column list is passed, so no column is marked fixed.
                tableModel = new ResultSetTableModel(rsHeader, false, null, fixedCols);

                TableSorter sorterBySL = new TableSorter(tableModel);

                detailTable.setModel(sorterBySL);

                // Binding the sorter to the header makes header clicks sort the rows through the
                // sorter.
                sorterBySL.setTableHeader(detailTable.getTableHeader());

                /*
                 * Tool Tip for Table Header
                 */
                detailTable.getTableHeader().setToolTipText(errorMessages.getString("TableSorting"));
                detailTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
                // These closes run only when the query and model setup succeed; the catch below
                // closes the connection on failure.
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
                // A failed query or model build shows the 4-10113 message with the exception text,
                // and the table keeps its previous model.
                JOptionPane.showMessageDialog(this, (errorMessages.getString("4-10113")) + "\n" + e);
                e.printStackTrace();
                try {
                    conn.close();
                } catch (SQLException ex) {
                    ex.printStackTrace();
                }
            }
        } catch (SQLException e) {
            JOptionPane.showMessageDialog(this, (errorMessages.getString("4-10113")) + "\n" + e);
            e.printStackTrace();
        } catch (IOException e) {
            JOptionPane.showMessageDialog(this, (errorMessages.getString("4-10113")) + "\n" + e);
            e.printStackTrace();
        }
        /*
         * Gets the header name based on the localized content
         */
        TableColumnModel colModel = detailTable.getColumnModel();
        for (int i = 0; i < detailTable.getColumnCount(); i++) {
            String columnName = detailTable.getColumnName(i);

            // Both must-sell columns are shown under the bundle's Allocated heading.
            if (columnName.equals("MustSellToCustomer") || columnName.equals("MustSellBySales")) {
                columnName = "Allocated";
            }
            String colName = columnName;
            // A column with no bundle key throws MissingResourceException, which is swallowed so
            // the raw column name stays as the header; FreeQty shows its localized text only if
            // the bundle has a FreeQty key.
            try {
                colName = displayStrings.getString(columnName);
            } catch (Exception e) {
            }
            colModel.getColumn(i).setHeaderValue(colName);
        }
    }

    /**
     * Suppresses unchecked warnings from the raw JComboBox and DefaultComboBoxModel types used
     * below.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">                          
    private void initComponents() {

        titleLabel = new JLabel();
        whLabel = new JLabel();
        whCombo = new JComboBox();
        whDescription = new JLabel();
        jScrollPane1 = new JScrollPane();
        detailTable = new JTable();
        getDataButton = new JButton();
        whPartitionLabel = new JLabel();
        whRowCombo = new JComboBox();
        whColCombo = new JComboBox();
        toLocationDescriptionLabel = new JLabel();
        curPartition = new JLabel();

        titleLabel.setFont(new Font("微软雅黑", 1, 16)); // NOI18N
        // These literal texts are placeholders; updateDisplay replaces the title, labels and
        // button text, and setComponents replaces the two description labels and the partition
        // label.
        titleLabel.setText("Inventory Inquiry by Warehouse Chamber For the Company");
        titleLabel.setFocusable(false);

        whLabel.setHorizontalAlignment(SwingConstants.LEFT);
        whLabel.setText("Warehouse:");

        whCombo.setFont(new Font("Times New Roman", 0, 12)); // NOI18N
        whCombo.setModel(new DefaultComboBoxModel());
        // The component name holds the warehouse column name WarehouseCode.
        whCombo.setName("WarehouseCode"); // NOI18N
        
        whDescription.setFont(new Font("微软雅黑", 2, 12)); // NOI18N
        whDescription.setText("Description");

        detailTable.setVerifyInputWhenFocusTarget(false);
        // Mouse presses on the table are forwarded to detailTableMousePressed.
        detailTable.addMouseListener(new MouseAdapter() {
            public void mousePressed(MouseEvent evt) {
                detailTableMousePressed(evt);
            }
        });
        jScrollPane1.setViewportView(detailTable);

        getDataButton.setText("Get Data");
        // The button is the only shown path that runs the query, through
        // getDataButtonActionPerformed.
        getDataButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                getDataButtonActionPerformed(evt);
            }
        });

        whPartitionLabel.setText("WH Partition:");

        toLocationDescriptionLabel.setFont(new Font("微软雅黑", 2, 12)); // NOI18N
        toLocationDescriptionLabel.setText("Location Description");

        curPartition.setText("WH Ro-Co");

        GroupLayout layout = new GroupLayout(this);
        this.setLayout(layout);
        // The table and the partition heading stretch sideways from a preferred 760 pixels, while
        // the button stays right-aligned with a 98 pixel gap.
        layout.setHorizontalGroup(
            layout.createParallelGroup(Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(Alignment.LEADING)
                    .addGroup(layout.createSequentialGroup()
                        .addGroup(layout.createParallelGroup(Alignment.LEADING)
                            .addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 760, Short.MAX_VALUE)
                            .addGroup(layout.createSequentialGroup()
                                .addGroup(layout.createParallelGroup(Alignment.LEADING)
                                    .addComponent(whPartitionLabel)
                                    .addComponent(whLabel, GroupLayout.PREFERRED_SIZE, 109, GroupLayout.PREFERRED_SIZE))
                                .addPreferredGap(ComponentPlacement.RELATED)
                                .addGroup(layout.createParallelGroup(Alignment.LEADING, false)
                                    .addComponent(whCombo, Alignment.TRAILING, 0, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                    .addComponent(whRowCombo, Alignment.TRAILING, GroupLayout.PREFERRED_SIZE, 60, GroupLayout.PREFERRED_SIZE))
                                .addGroup(layout.createParallelGroup(Alignment.LEADING, false)
                                    .addGroup(layout.createSequentialGroup()
                                        .addGap(10, 10, 10)
                                        .addComponent(whColCombo, GroupLayout.PREFERRED_SIZE, 60, GroupLayout.PREFERRED_SIZE)
                                        .addGap(10, 10, 10)
                                         .addComponent(toLocationDescriptionLabel, GroupLayout.PREFERRED_SIZE, 291, GroupLayout.PREFERRED_SIZE))
                                    .addGroup(layout.createSequentialGroup()
                                        .addPreferredGap(ComponentPlacement.RELATED)
                                        .addComponent(whDescription, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))))
                            .addComponent(titleLabel, GroupLayout.PREFERRED_SIZE, 540, GroupLayout.PREFERRED_SIZE)
                            .addComponent(curPartition, GroupLayout.DEFAULT_SIZE, 760, Short.MAX_VALUE))
                        .addContainerGap())
                    .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                       .addComponent(getDataButton, GroupLayout.PREFERRED_SIZE, 104, GroupLayout.PREFERRED_SIZE)
                       .addGap(98, 98, 98))))
        );

        // Vertically, the scroll pane takes all spare height from a preferred 300 pixels, with the
        // partition heading fixed at 26 pixels above it.
        layout.setVerticalGroup(
            layout.createParallelGroup(Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(this.titleLabel)
                .addGap(18, 18,18 )
                .addGroup(layout.createParallelGroup(Alignment.TRAILING)
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(this.whLabel, GroupLayout.PREFERRED_SIZE, 17, GroupLayout.PREFERRED_SIZE)
                          .addPreferredGap(ComponentPlacement.UNRELATED)
                          .addComponent(this.whPartitionLabel)
                        .addGap(22, 22, 22))
                    .addGroup(layout.createSequentialGroup()
                        .addGroup(layout.createParallelGroup(Alignment.BASELINE)
                            .addComponent(this.whCombo, GroupLayout.PREFERRED_SIZE, 22, GroupLayout.PREFERRED_SIZE)
                            .addComponent(this.whDescription))
                        .addGroup(layout.createParallelGroup(Alignment.LEADING)
                            .addGroup(layout.createSequentialGroup()
                                .addPreferredGap(ComponentPlacement.RELATED)
                                .addGroup(layout.createParallelGroup(Alignment.LEADING)
                                    .addComponent(whRowCombo, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                                    .addComponent(whColCombo, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)))
                            .addGroup(layout.createSequentialGroup()
                                 .addGap(16, 16, 16)
                                .addComponent(toLocationDescriptionLabel))
                        )
                          .addGap(18, 18, 18)))
                 .addComponent(this.curPartition, GroupLayout.PREFERRED_SIZE, 26, GroupLayout.PREFERRED_SIZE)
                .addGap(6, 6, 6)
                .addComponent(this.jScrollPane1, GroupLayout.DEFAULT_SIZE, 300, Short.MAX_VALUE)
                .addPreferredGap(ComponentPlacement.UNRELATED)
                .addComponent(this.getDataButton)
                .addContainerGap())
        );
    }// </editor-fold>                        

    /**
     * Writes a heading to curPartition for one of three cases and runs fillTable in each; only the
     * case with warehouse, row and column all chosen reveals the table.
     */
    private void getDataButtonActionPerformed(ActionEvent evt) {

        // For user company C1 this gives three spaces, the localized Company word, a colon and C1,
        // appended to the full heading.
        String company = "   " + errorMessages.getString("Company") + ": " + curUser.getCompanyCode();
        //Show the row and column in the title
        if(whCombo.getSelectedItem()==null){
            // error07 is formatted with the warehouse label text as its argument, and the table
            // visibility is left as it was.
            String message = MessageFormat.format(displayStrings.getString("error07"), whLabel.getText());
            curPartition.setText(message);
            fillTable();
        }else 
        if ((whRowCombo.getSelectedItem() == null) || (whColCombo.getSelectedItem() == null)) {
            // error08 receives the warehouse code; this branch is reached when the warehouse has
            // no chamber rows or columns to choose.
            String message = MessageFormat.format(displayStrings.getString("error08"), whCombo.getSelectedItem().toString());
            curPartition.setText(message);
            fillTable();
        } else {
            // For warehouse WH01, row 3 and column 5 the heading reads "WH01: 3-5" followed by the
            // company text.
            curPartition.setText(whCombo.getSelectedItem().toString() + ": " + whRowCombo.getSelectedItem().toString() + "-"
                    + whColCombo.getSelectedItem().toString() + company);
            fillTable();
            // The table becomes visible only here, after the query has filled it.
            jScrollPane1.setVisible(true);

        }
    }

    private void detailTableMousePressed(MouseEvent evt) {

        JTable table = (JTable) evt.getSource();
        // getSelectedRow returns the view index of the selected row, or -1 when nothing is
        // selected.
        int row = table.getSelectedRow();
    }
}
