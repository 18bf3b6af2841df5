/*
 * Shows a modal lookup dialog that lists rows from one database table whose search columns start
 * with the typed text, lets the user pick one row, and hands that row's column values back to the
 * caller. The constructor loads the resource bundles, runs the first query through setComponents
 * and then relabels the column headers with updateDisplay. Every key release in the search box
 * repeats that query-then-relabel pair. showDialog wraps the panel in a modal JDialog and blocks
 * until the OK, Cancel, double-click or window-close handler disposes it; each of these handlers
 * sets the shared ok flag that showDialog returns, and getSelection then reads the chosen row.
 */
package welleria.Class;

import com.sun.rowset.CachedRowSetImpl;

import java.awt.Component;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.ResourceBundle;

import javax.sql.rowset.CachedRowSet;
import javax.swing.GroupLayout;
import javax.swing.JDialog;
import javax.swing.LayoutStyle;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;

import welleria.Entity.User;

public class SelectionOptions extends javax.swing.JPanel {
    private String dbName;
    private String[] searchFieldNames;
    private String searchString;
    private String[] fieldNamesForShow;
    /**
     * Parallel lists of extra column names and values that Check.mergeConditions merges into the
     * WHERE clause; for the Account table the value at index 1 must be a Boolean, since
     * updateDisplay casts it.
     */
    private ArrayList<String> conditionFieldNames;
    private ArrayList<Object> conditionFieldValues;
    private User curUser = new User();
    private ResourceBundle displayStrings;
    private ResourceBundle dbStrings;
    private ResourceBundle errorMessages;
    private Font font;
    private Font englishFont;
    private javax.swing.JButton cancelButton;
    private javax.swing.JScrollPane jScrollPane1;
    private javax.swing.JButton okButton;
    private javax.swing.JLabel searchLabel;
    private javax.swing.JTable searchTable;
    private javax.swing.JTextField searchText;
    /**
     * Created by showDialog and reused while the owner frame stays the same; the button and click
     * handlers dispose it, so they rely on showDialog having run first.
     */
    private JDialog dialog;
    /**
     * Result of the last showDialog call: true only when a row was confirmed, and reset to false
     * at the start of each call.
     */
    private boolean ok;

    /** Creates new form SelectionOptions */
    public SelectionOptions() {
        // Only builds the widgets; no bundles are loaded and no query runs.
        initComponents();
    }

    public SelectionOptions(String dbName, String[] searchFieldNames, String[] fieldNamesForShow,
                            String seachFieldValue, ArrayList<String> conditionFieldNames,
                            ArrayList<Object> conditionFieldValues, User user) {
        curUser = user;
        this.dbName = dbName.toLowerCase();
        this.searchFieldNames = searchFieldNames;
        this.fieldNamesForShow = fieldNamesForShow;
        this.searchString = seachFieldValue;
        this.conditionFieldNames = conditionFieldNames;
        this.conditionFieldValues = conditionFieldValues;
        initComponents();
        // Order matters: errorMessages must be loaded before setComponents, which uses it for the
        // header tooltip, and displayStrings before updateDisplay, which reads fonts and labels
        // from it.
        errorMessages = ResourceBundle.getBundle("ErrorFile", curUser.getLocale());
        displayStrings = ResourceBundle.getBundle("subMenuStrings", curUser.getLocale());
        String temp = dbName.trim();
        // The bundle base name is the table name with its first letter upper-cased, so "product"
        // becomes "Product" and loads ProductStrings; both inventory header tables share
        // InventoryStrings.
        String dbResourceName = temp.substring(0, 1).toUpperCase() + temp.substring(1);
        if (dbName.equalsIgnoreCase("InventoryCurHeader") ||
            dbName.equalsIgnoreCase("InventoryHisHeader")) {
            dbResourceName = "Inventory";
        } 
        dbStrings = ResourceBundle.getBundle(dbResourceName + "Strings", curUser.getLocale());
        searchText.setText(searchString);
        // Runs the first query with the text passed in, which installs the table model; headers
        // are relabeled afterwards because the new model brings raw column names.
        setComponents(dbName.toLowerCase(), searchFieldNames, fieldNamesForShow, 
                searchString, conditionFieldNames, conditionFieldValues);
        updateDisplay();
        // Preselects the first row so Enter, which showDialog binds to OK, returns it at once;
        // selectAll lets the first keystroke replace the initial search text.
        if(searchTable.getRowCount()>0)
            searchTable.setRowSelectionInterval(0, 0);
        searchText.selectAll();
    } 

    /**
     * Applies the locale's fonts and button texts, then replaces each column header with its
     * translation from the table's bundle, keyed by the database column name the model reports.
     */
    private void updateDisplay() {
        String fontType = displayStrings.getString("font");
        int fontSize = Integer.parseInt(displayStrings.getString("fontSize"));
        String englishFontType = displayStrings.getString("EnglishFont");
        int EnglishFontSize = Integer.parseInt(displayStrings.getString("EnglishFontSize"));
        font = new Font(fontType, Font.PLAIN, fontSize);
        englishFont = new Font(englishFontType, Font.PLAIN, EnglishFontSize);
        searchLabel.setFont(font);
        searchLabel.setText(displayStrings.getString("searchLabel"));
        okButton.setFont(font);
        okButton.setText(displayStrings.getString("okButton"));
        cancelButton.setFont(font);
        cancelButton.setText(displayStrings.getString("cancelButton"));
        for (int i = 0; i < searchTable.getColumnCount(); i++) {
            String columnName = searchTable.getModel().getColumnName(i);          
            if (dbName.equalsIgnoreCase("Account") && columnName.equalsIgnoreCase("AccountID")) {
                // For the Account table the AccountID column is shown as a customer or supplier
                // ID: a true second condition value picks CustomerID, and false picks SupplierID.
                if((Boolean) conditionFieldValues.get(1)) {
                    columnName = "CustomerID";
                } else {
                    columnName = "SupplierID";
                }
            }
            searchTable.getColumnModel().getColumn(i).setHeaderValue(
                dbStrings.getString(columnName));
        }
    }

    /**
     * Builds and runs the lookup query and installs its result as a sortable table model. For
     * search fields {ProductNo, Description}, shown fields {MPQ, UOM} and text "T", the query is
     * SELECT DISTINCT ProductNo, Description, MPQ, UOM FROM product WHERE ProductNo LIKE ? OR
     * Description LIKE ? ORDER BY ProductNo, Description, with both parameters bound to "T%".
     */
    private void setComponents(String dbName, String[] searchFields, String[] fieldNamesForShow, 
            String search, ArrayList<String> conditionFieldNames, ArrayList<Object> conditionFieldValues) {
        dbName = dbName.toLowerCase();
        StringBuffer fields = new StringBuffer("");
        // Blank entries in either array are skipped, and a separator is added only once something
        // is already in the list.
        for (int i = 0; i < searchFields.length; i++) {
            if (!searchFields[i].trim().equals("")) {
                if (!fields.toString().trim().equals(""))
                    fields.append(", ");
                fields.append(searchFields[i]);
            }
        }
        for (int i = 0; i < fieldNamesForShow.length; i++) {
            if (!(fieldNamesForShow[i].trim()).equals("")) {
                if (!fields.toString().trim().equals(""))
                    fields.append(", ");
                fields.append(fieldNamesForShow[i]);
            }
        }
        // With no columns named at all, every column is selected.
        if (fields.toString().equals(""))
            fields.append("*");
        StringBuffer sort = new StringBuffer("");
        // Results are ordered by the non-blank search columns, in the order they are given.
        for (int i = 0; i < searchFields.length; i++) {
            if (!searchFields[i].trim().equals("")) {
                if (sort.toString().trim().equals(""))
                    sort.append(" ORDER BY ");
                else
                    sort.append(", ");
                sort.append(searchFields[i]);
            }
        }
        StringBuffer searchConditions = new StringBuffer("");
        ArrayList<String> searchValues = new ArrayList<String>();
        for (int i = 0; i < searchFields.length; i++) {
            if (!searchFields[i].trim().equals("")) {
                if (!searchConditions.toString().trim().equals(""))
                    searchConditions.append(" OR ");
                // The typed text is passed as a parameter of the LIKE pattern
                searchConditions.append(searchFields[i] + " LIKE ?");
                // Each LIKE gets its own parameter: the trimmed text plus a trailing % matches
                // values that start with it, so an empty text matches any non-null value.
                searchValues.add(search.trim() + "%");
            }
        }
        // The OR group is put in parentheses before the extra conditions are ANDed on, giving
        // (ProductNo LIKE ? OR Description LIKE ?) AND the merged conditions, so the conditions
        // apply to every match.
        String conditons = Check.mergeConditions(conditionFieldNames, conditionFieldValues);
        if (!conditons.equals("")) {
            if (!searchConditions.toString().trim().equals("")) {
                searchConditions.insert(0, '(');
                searchConditions.append(") AND ");
            }
            searchConditions.append(conditons);
        }
        try {
            Connection conn = new DBConnection().getConnection(false);
            try {
                // Table and column names are concatenated into the SQL text; only the search text
                // is bound as a parameter.
                String sql = "SELECT DISTINCT " + fields.toString() + " FROM " + dbName +
                        " WHERE " + searchConditions.toString() + sort.toString();
                PreparedStatement stat = conn.prepareStatement(sql);
                for (int i = 0; i < searchValues.size(); i++) {
                    stat.setString(i + 1, searchValues.get(i));
                }
                ResultSet rs = stat.executeQuery();
                // The rows are copied into a CachedRowSet so the model can still read them after
                // the statement and connection are closed.
                CachedRowSet rsDB = new CachedRowSetImpl();
                rsDB.setTableName(dbName);
                rsDB.populate(rs);
                stat.close();
                conn.close();
                // Display it in a JTable
                ResultSetTableModel model = new ResultSetTableModel(rsDB);
                // A new TableSorter wraps the model on each query and is attached to the header,
                // so clicking a header sorts; replacing the model also rebuilds the columns, which
                // drops the earlier header labels.
                TableSorter sorter = new TableSorter(model);
                searchTable.setModel(sorter);
                searchTable.getTableHeader().setToolTipText(errorMessages.getString("TableSorting"));
                sorter.setTableHeader(searchTable.getTableHeader());
                searchTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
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

    /** This method is called from within the constructor to
     * initialize the form.
     */
    // <editor-fold defaultstate="collapsed" desc=" Generated Code ">//GEN-BEGIN:initComponents
    private void initComponents(){

        cancelButton = new javax.swing.JButton();
        okButton = new javax.swing.JButton();
        jScrollPane1 = new javax.swing.JScrollPane();
        searchTable = new javax.swing.JTable();
        searchLabel = new javax.swing.JLabel();
        searchText = new javax.swing.JTextField();

        cancelButton.setText("Cancel");
        cancelButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                cancelButtonActionPerformed(evt);
            }
        });

        okButton.setText("OK");
        okButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                okButtonActionPerformed(evt);
            }
        });

        searchTable.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                searchTableMouseClicked(evt);
            }
        });

        jScrollPane1.setViewportView(searchTable);

        searchLabel.setText("Search by:");

        searchText.setText("Search Text");
        searchText.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyReleased(java.awt.event.KeyEvent evt) {
                searchTextKeyReleased(evt);
            }
        });

        GroupLayout layout = new GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                        .addComponent(okButton, GroupLayout.PREFERRED_SIZE, 75, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                        .addComponent(cancelButton, GroupLayout.PREFERRED_SIZE, 77, GroupLayout.PREFERRED_SIZE))
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(searchLabel, GroupLayout.PREFERRED_SIZE, 95, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                        .addComponent(searchText, GroupLayout.DEFAULT_SIZE, 313, Short.MAX_VALUE))
                    .addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 420, Short.MAX_VALUE))
                .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(searchText, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(searchLabel))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 387, Short.MAX_VALUE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(okButton, GroupLayout.PREFERRED_SIZE, 25, GroupLayout.PREFERRED_SIZE)
                    .addComponent(cancelButton))
                .addContainerGap())
        );
    }// </editor-fold>//GEN-END:initComponents

    /**
     * Requeries on every key release, including arrow and modifier keys, then relabels the freshly
     * created columns.
     */
    private void searchTextKeyReleased(java.awt.event.KeyEvent evt) {//GEN-FIRST:event_searchTextKeyReleased
        setComponents(dbName, searchFieldNames, fieldNamesForShow, searchText.getText(),
                conditionFieldNames, conditionFieldValues);
        updateDisplay();
    }//GEN-LAST:event_searchTextKeyReleased

    private void searchTableMouseClicked(java.awt.event.MouseEvent evt) {//GEN-FIRST:event_searchTableMouseClicked
        int clickCount = evt.getClickCount();
        // A double-click confirms the row it lands on, which the first click of the pair has
        // already selected.
        if (clickCount == 2) {
            ok = true;
            dialog.dispose();
        }
    }//GEN-LAST:event_searchTableMouseClicked

    private void okButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_okButtonActionPerformed
        // OK counts as a choice only when some row is selected; otherwise showDialog returns
        // false.
        dialog.dispose();
        if (searchTable.getSelectedRow() >= 0) {
            ok = true;
        } else {
            ok = false;
        }
    }//GEN-LAST:event_okButtonActionPerformed

    private void cancelButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_cancelButtonActionPerformed
        ok = false;
        dialog.dispose();
    }//GEN-LAST:event_cancelButtonActionPerformed

    public String getSelection() { 
        // Returns the first view column of the selected row as text, so a row must be selected, as
        // it is after showDialog returned true.
        return searchTable.getValueAt(searchTable.getSelectedRow(),0).toString();
    }

    public String getSelection(int i) {        
        // Column indexes outside the table's current columns yield an empty string instead of a
        // value.
        if (i >= 0 && i < searchTable.getColumnCount()) {
            return searchTable.getValueAt(searchTable.getSelectedRow(), i).toString();
        } else {
            return "";
        }
    }

    // Show the dialog - block caller until dialog box is complete
    public boolean showDialog(Component parent, String title) {
        // Cleared first so that a dialog closed by any non-confirming path reports false.
        ok = false;
        Frame owner = null;
        // The owner is the parent itself if it is a Frame, otherwise its nearest Frame ancestor.
        if (parent instanceof Frame) {
            owner = (Frame) parent;
        } else {
            owner = (Frame) SwingUtilities.getAncestorOfClass(Frame.class, parent);
        }
        // The dialog is built once and kept while the owner is unchanged; a different owner gets a
        // new modal dialog, because a JDialog's owner is fixed when it is constructed.
        if (dialog == null || dialog.getOwner() != owner) {
            dialog = new JDialog(owner, true);
            dialog.add(this);
            // Enter anywhere in the dialog presses OK.
            dialog.getRootPane().setDefaultButton(okButton);
            dialog.pack();
            dialog.addWindowListener(new WindowAdapter() {
                @Override
                public void windowClosing(WindowEvent arg0) {
                    // Closing the window counts as Cancel.
                    ok = false;
                    dialog.dispose();
                }
            });
        }
        dialog.setTitle(title + " - " + curUser.getCompany());
        // Because the dialog is modal, setVisible blocks here until a handler disposes the dialog,
        // after ok has been set.
        dialog.setVisible(true);
        return ok;
    }

    /**
     * Manual test: opens a lookup on the product table for rows with Status A, prefilled with "T",
     * and prints the first column of the chosen row.
     */
    public static void main(String args[]) {
        SelectionOptions selection = null;
        User curUser = new User();
        curUser.setCompanyCode("ABC");
        curUser.setUserName("TestUser");
        curUser.setCompany("My Company Name");
        curUser.setLocale(getDefaultLocale());
        ArrayList<String> conditionList = new ArrayList<String>();
        ArrayList<Object> conditionValues = new ArrayList<Object>();
        String dbName = "Product".toLowerCase();
        String[] searchFieldNames = {"ProductNo","Description"};
        String[] fieldNamesForShow = {"MPQ","UOM"};
        conditionList.add("Status");
        conditionValues.add("A");
        conditionList.add("");
        conditionValues.add(true);
        String search = "T";
        if (selection == null) {
            selection = new SelectionOptions(dbName, searchFieldNames, fieldNamesForShow, 
                    search, conditionList, conditionValues, curUser);
        }
        if(selection.showDialog(null, "Selection for a Vendor")) {
            System.out.println(selection.getSelection());
        }
    }
}
