/*
 * Provides a Swing panel for a stock-take round trip through Excel: saveToExcel reads the stock
 * balance header and detail tables for the chosen company and warehouse and writes a sheet with
 * one row per product and, in detail mode, one row per location, while readExcelFile reads such a
 * detail sheet back and lists every line whose counted quantity differs from the recorded one. The
 * constructor must load the resource bundles, build the widgets, apply the texts and then fill the
 * combos and table model, in that order. The two file buttons go through file choosers to these
 * methods, and the file name label is shared state holding the last path followed by a status
 * word. The reader depends on the exact row and column layout the writer produces, so a change to
 * one needs the same change in the other.
 */
package inventory.module;

import java.awt.Component;
import java.awt.Font;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

import welleria.Class.Check;
import welleria.Class.DBConnection;
import welleria.Class.WelleriaTableModel;
import welleria.Entity.User;

import org.apache.poi.hssf.usermodel.HSSFClientAnchor;
import org.apache.poi.hssf.usermodel.HSSFPatriarch;
import org.apache.poi.hssf.usermodel.HSSFRichTextString;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.openxml4j.exceptions.InvalidFormatException;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.ClientAnchor;
import org.apache.poi.ss.usermodel.Comment;
import org.apache.poi.ss.usermodel.CreationHelper;
import org.apache.poi.ss.usermodel.DataFormat;
import org.apache.poi.ss.usermodel.Drawing;
import org.apache.poi.ss.usermodel.FormulaEvaluator;
import org.apache.poi.ss.usermodel.IndexedColors;
import org.apache.poi.ss.usermodel.RichTextString;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.apache.poi.ss.util.CellRangeAddress;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

/**
 * Export reads the company, warehouse and detail settings straight from the widgets when the
 * button is clicked, and import writes them back from the file, so the widgets are the state
 * shared by the two directions.
 */
public class StockTake extends javax.swing.JPanel {

    /**
     * Table names are lowercased once and joined into the SQL text in saveToExcel; company,
     * warehouse and product values are passed as bound parameters instead.
     */
    private String dbStockHeader = "StockBalHeader".toLowerCase();
    private String dbStockDetail = "StockBalDetail".toLowerCase();
    /**
     * Both bundles follow the user's locale; displayStrings also supplies the Detail and Summary
     * words that readExcelFile looks for in the title cell, so a file is recognised only under a
     * locale with the same Detail text.
     */
    private ResourceBundle displayStrings;
    private ResourceBundle errorMessages;
    /**
     * Replaced by the constructor's argument; its locale chooses the bundles and its company code
     * becomes the initial company selection.
     */
    private User curUser = new User();
    private WelleriaTableModel tableModel;
    /**
     * Template row with one default per column (empty strings, 0.0 for both quantities);
     * readExcelFile clones it for every added row so rows never share one Vector.
     */
    private Vector<Object> blankLine = new Vector<Object>();
    private String font;

    /**
     * Creates new form StockTake
     */
    public StockTake(User user) {
        // The order matters: bundles before any text lookup, initComponents before anything
        // touches a widget, and updateDisplay before setComponents, which fills the combos and
        // adds listeners.
        curUser = user;
        setCurrentLocale();
        initComponents();
        updateDisplay();
        setComponents();

    }

    /**
     * Must run before updateDisplay and setComponents, which read both bundles; a missing bundle
     * makes getBundle throw and the panel is not built.
     */
    private void setCurrentLocale() {

        displayStrings = ResourceBundle.getBundle("InvOrderStrings", curUser.getLocale());
        errorMessages = ResourceBundle.getBundle("ErrorFile", curUser.getLocale());
    }

    private void updateDisplay() {

        // Font names and sizes come from the bundle, so a non-numeric fontSize entry makes
        // parseInt throw while the panel is being built.
        String fontType = displayStrings.getString("font");
        int fontSize = Integer.parseInt(displayStrings.getString("fontSize"));
        
        String englishFontType = displayStrings.getString("EnglishFont");
        int EnglishFontSize = Integer.parseInt(displayStrings.getString("EnglishFontSize"));        
        
        // The title is the body size plus 6 points, e.g. a fontSize of 12 gives an 18-point bold
        // title.
        Font titleFont = new Font(fontType, java.awt.Font.BOLD, fontSize + 6);
        Font font = new Font(fontType, java.awt.Font.PLAIN, fontSize);
        Font EnglishfontTitle = new Font(englishFontType, java.awt.Font.PLAIN, EnglishFontSize);
        
        Font fontItalic = new Font(fontType, java.awt.Font.BOLD | java.awt.Font.ITALIC, fontSize + 2);

       // Sets the plain font on each direct child of the panel; the title is overridden right
       // after, so this order keeps it bold and larger.
       for (Component component : this.getComponents()) {
          component.setFont(font);
        }
   
        titleLabel.setFont(titleFont); //the titleFont defined above
      
        titleLabel.setText(displayStrings.getString("stockTakeTitle"));   
        whLabel.setText(displayStrings.getString("WarehouseCode"));
        companyLabel.setText(displayStrings.getString("Company"));
        fileFormatLabel.setText(displayStrings.getString("fileFormatLabel"));       
        // The check box caption depends on its state, so it is set through setCheckBox rather than
        // from a fixed key.
        setCheckBox();

        // The table sits inside the scroll pane, not directly on the panel, so the loop above
        // misses it and it gets its font here.
        detailTable.setRowHeight(18);
        detailTable.setFont(font);
        detailTable.getTableHeader().setFont(font);   
        
        toExcelButton.setText(displayStrings.getString("toExcelButton"));
        fromExcelButton.setText(displayStrings.getString("fromExcelButton"));
        
    }

    /**
     * Shows the caption for the current mode: includeLocQty when location rows will be written,
     * onlyProductQty otherwise; called on each toggle and after an import forces detail mode.
     */
    private void setCheckBox() {
        if (ifDetailCheckBox.isSelected()) {
            ifDetailCheckBox.setText(displayStrings.getString("includeLocQty"));
        } else {
            ifDetailCheckBox.setText(displayStrings.getString("onlyProductQty"));
        }
    }

    private void setComponents() {

        Vector<String> companyValues = new Vector<String>();
        companyValues = Check.getComboValues("Company", "Code", "", null, null, true);
        for (int i = 0; i < companyValues.size(); i++) {
            companyCombo.addItem(companyValues.elementAt(i));
        }
        // A non-editable JComboBox ignores setSelectedItem for an item not in its list, so a user
        // company missing from the loaded codes leaves the first item selected.
        companyCombo.setSelectedItem(curUser.getCompanyCode());
        // These two lists are reused below: the company lookup gives each one element, and the
        // warehouse part changes index 0 with set, which needs that element to exist already.
        ArrayList<String> fields = new ArrayList();
        ArrayList<Object> values = new ArrayList();
        fields.add("Code");
        values.add((String) companyCombo.getSelectedItem());
        // The name is looked up once here because the item listener is added afterwards and so
        // does not fire for this first selection.
        companyName.setText(Check.getStrFieldFromDB("Company", fields, values, "Name"));

        // Refreshes the company name on each selection change; a blank code shows the text under
        // key 0-10013 instead of a lookup.
        companyCombo.addItemListener(new ItemListener() {

            @Override
            public void itemStateChanged(ItemEvent event) {
                String code = (String) companyCombo.getSelectedItem();
                // A blank code stands for all companies elsewhere in this panel, so there is no
                // single name to look up.
                if (code.trim().equals("")) {
                    companyName.setText(errorMessages.getString("0-10013"));
                } else {
                    ArrayList<String> fields = new ArrayList();
                    ArrayList<Object> values = new ArrayList();
                    fields.add("Code");                   
                    values.add(code);
                    companyName.setText(Check.getStrFieldFromDB("Company", fields, values, "Name"));
                }
            }
        });

        // warehouse list: active warehouses only
        Vector<String> WHValues = new Vector<String>();
        // Reuses the lists as the filter Active = true so only active warehouses are offered.
        fields.set(0, "Active");
        values.set(0, true);
        WHValues = Check.getComboValues("Warehouse", "WarehouseCode", "", fields, values, true);
        for (int i = 0; i < WHValues.size(); i++) {
            whCombo.addItem(WHValues.elementAt(i));
        }
        // Switches the same lists back to a WarehouseCode lookup for the item the combo selected
        // while being filled, the first one added.
        fields.set(0, "WarehouseCode");
        values.set(0, (String) whCombo.getSelectedItem());
        // The description falls back to the message text when that first warehouse item is blank.
        String code = (String) whCombo.getSelectedItem();
        if (code.trim().equals("")) {
            whDescription.setText(errorMessages.getString("0-10013"));
        } else {
            whDescription.setText(Check.getStrFieldFromDB("Warehouse", fields, values, "Name"));
        }

        // Keeps the description in step with the selected warehouse code, with the same blank-code
        // message as the company combo.
        whCombo.addItemListener(new ItemListener() {

            @Override
            public void itemStateChanged(ItemEvent event) {
                String code = (String) whCombo.getSelectedItem();
                if (code.trim().equals("")) {
                    whDescription.setText(errorMessages.getString("0-10013"));
                } else {
                    ArrayList<String> fields = new ArrayList();
                    ArrayList<Object> values = new ArrayList();

                    fields.add("WarehouseCode");
                    values.add((String) whCombo.getSelectedItem());
                    whDescription.setText(Check.getStrFieldFromDB("Warehouse", fields, values, "Name"));
                }
            }
        });
        // Any key press opens the drop-down list so typing in the combo shows the choices.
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

        // Cleared so getExcelFile starts without a remembered path; it later holds a path plus a
        // status word.
        fileFullNameForPrompt.setText("");
        // Header names double as bundle keys for the loop at the end of this method, and
        // readExcelFile fills the columns by these positions 0 to 6.
        Vector<String> header = new Vector();
        header.addElement("CompanyCode");
        header.addElement("ProductNo");
        header.addElement("StockQty");
        header.addElement("StockTakeQty");
        header.addElement("WarehouseCode");
        header.addElement("WHRowID");
        header.addElement("WHColumnID");

        blankLine.add("");
        blankLine.add("");
        blankLine.add(0.0);
        blankLine.add(0.0);
        blankLine.add("");
        blankLine.add("");
        blankLine.add("");

        // Every one of the seven column indices is passed to the table model.
        ArrayList<Integer> fixedCols = new ArrayList();
        fixedCols.add(0);
        fixedCols.add(1);
        fixedCols.add(2);
        fixedCols.add(3);
        fixedCols.add(4);
        fixedCols.add(5);
        fixedCols.add(6);

        tableModel = new WelleriaTableModel(fixedCols);
        // Starts with no rows; only readExcelFile adds them.
        tableModel.setDataVector(new Vector(), header);
        detailTable.setModel(tableModel);
        for (int i = 0; i < detailTable.getColumnCount(); i++) {
            String columnName = detailTable.getColumnName(i);
            String colName = columnName;
            // A header name without a bundle entry makes getString throw; the exception is
            // swallowed and the raw name stays as the heading.
            try {
                colName = displayStrings.getString(columnName);
            } catch (Exception e) {
            }

            detailTable.getColumnModel().getColumn(i).setHeaderValue(colName);
        }

        // The table stays hidden until readExcelFile has handled a data row.
        jScrollPane1.setVisible(false);
    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        titleLabel = new javax.swing.JLabel();
        toExcelButton = new javax.swing.JButton();
        fromExcelButton = new javax.swing.JButton();
        ifDetailCheckBox = new javax.swing.JCheckBox();
        fileFormatLabel = new javax.swing.JLabel();
        companyCombo = new javax.swing.JComboBox<>();
        companyLabel = new javax.swing.JLabel();
        companyName = new javax.swing.JLabel();
        fileFullNameForPrompt = new javax.swing.JLabel();
        whLabel = new javax.swing.JLabel();
        whCombo = new javax.swing.JComboBox<>();
        whDescription = new javax.swing.JLabel();
        jScrollPane1 = new javax.swing.JScrollPane();
        detailTable = new javax.swing.JTable();

        // These designer fonts and texts are replaced by updateDisplay from the bundle.
        titleLabel.setFont(new java.awt.Font("微软雅黑", 1, 16)); // NOI18N
        titleLabel.setText("Stock Take...");
        titleLabel.setFocusable(false);

        toExcelButton.setText("Save to an Excel File");
        toExcelButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                toExcelButtonActionPerformed(evt);
            }
        });

        fromExcelButton.setText("Get Data From an Excel File");
        fromExcelButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                fromExcelButtonActionPerformed(evt);
            }
        });

        // Starts unchecked, so the panel opens in summary mode.
        ifDetailCheckBox.setText("Only Product Qty");
        ifDetailCheckBox.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                ifDetailCheckBoxActionPerformed(evt);
            }
        });

        fileFormatLabel.setText("File Format:");

        companyLabel.setText("Company:");

        companyName.setText("Company Name");

        fileFullNameForPrompt.setText("File Full Name");

        whLabel.setText("Warehouse:");

        whCombo.setFont(new java.awt.Font("Times New Roman", 0, 12)); // NOI18N
        // Starts empty; setComponents adds the active warehouse codes.
        whCombo.setModel(new javax.swing.DefaultComboBoxModel<String>());
        whCombo.setName("WarehouseCode"); // NOI18N

        whDescription.setFont(new java.awt.Font("微软雅黑", 2, 12)); // NOI18N
        whDescription.setText("Description");

        detailTable.setVerifyInputWhenFocusTarget(false);
        jScrollPane1.setViewportView(detailTable);

        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.TRAILING)
                        .addGroup(javax.swing.GroupLayout.Alignment.LEADING, layout.createSequentialGroup()
                            .addGap(107, 107, 107)
                            .addComponent(fileFullNameForPrompt, javax.swing.GroupLayout.DEFAULT_SIZE, 639, Short.MAX_VALUE))
                        .addGroup(javax.swing.GroupLayout.Alignment.LEADING, layout.createSequentialGroup()
                            .addContainerGap()
                            .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                                .addGroup(layout.createSequentialGroup()
                                    .addComponent(companyLabel, javax.swing.GroupLayout.PREFERRED_SIZE, 68, javax.swing.GroupLayout.PREFERRED_SIZE)
                                    .addGap(26, 26, 26)
                                    .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                                        .addGroup(layout.createSequentialGroup()
                                            .addComponent(whCombo, 0, 73, Short.MAX_VALUE)
                                            .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                            .addComponent(whDescription, javax.swing.GroupLayout.PREFERRED_SIZE, 554, javax.swing.GroupLayout.PREFERRED_SIZE)
                                            .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED))
                                        .addGroup(layout.createSequentialGroup()
                                            .addComponent(companyCombo, javax.swing.GroupLayout.PREFERRED_SIZE, 73, javax.swing.GroupLayout.PREFERRED_SIZE)
                                            .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                            .addComponent(companyName, javax.swing.GroupLayout.DEFAULT_SIZE, 562, Short.MAX_VALUE))))
                                .addGroup(layout.createSequentialGroup()
                                    .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING, false)
                                        .addComponent(fileFormatLabel, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                        .addComponent(whLabel, javax.swing.GroupLayout.DEFAULT_SIZE, 77, Short.MAX_VALUE))
                                    .addGap(15, 15, 15)
                                    .addComponent(ifDetailCheckBox)))
                            .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)))
                    .addGroup(layout.createSequentialGroup()
                        .addContainerGap()
                        .addComponent(toExcelButton)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(fromExcelButton)))
                .addGap(12, 12, 12))
            .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jScrollPane1, javax.swing.GroupLayout.DEFAULT_SIZE, 734, Short.MAX_VALUE)
                .addContainerGap())
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(titleLabel, javax.swing.GroupLayout.PREFERRED_SIZE, 292, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addContainerGap(454, Short.MAX_VALUE))
        );

        // Both buttons share one width, and the two combos below share width and height.
        layout.linkSize(javax.swing.SwingConstants.HORIZONTAL, new java.awt.Component[] {fromExcelButton, toExcelButton});

        layout.linkSize(javax.swing.SwingConstants.HORIZONTAL, new java.awt.Component[] {companyCombo, whCombo});

        layout.setVerticalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addGap(27, 27, 27)
                .addComponent(titleLabel, javax.swing.GroupLayout.PREFERRED_SIZE, 33, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addGap(18, 18, 18)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(companyCombo, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(companyLabel)
                    .addComponent(companyName))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(whLabel, javax.swing.GroupLayout.PREFERRED_SIZE, 17, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(whCombo, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(whDescription))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(ifDetailCheckBox)
                    .addComponent(fileFormatLabel))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(fileFullNameForPrompt)
                .addGap(18, 18, 18)
                .addComponent(jScrollPane1, javax.swing.GroupLayout.DEFAULT_SIZE, 293, Short.MAX_VALUE)
                .addGap(18, 18, 18)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(fromExcelButton)
                    .addComponent(toExcelButton))
                .addContainerGap())
        );

        layout.linkSize(javax.swing.SwingConstants.VERTICAL, new java.awt.Component[] {companyCombo, whCombo});

    }// </editor-fold>//GEN-END:initComponents

    /**
     * Picks a file and passes it to readExcelFile only if it exists and its name matches the Excel
     * pattern; anything else gets a message and changes nothing.
     */
    private void fromExcelButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_fromExcelButtonActionPerformed

        String fileName = getExcelFile();
        // getExcelFile returns null when the user cancels, and then nothing happens.
        if (fileName != null) {
            File file = new File(fileName);
            if (file.exists()) {
                // The whole name must end in lower-case xls or xlsx after at least one other
                // character.
                if (fileName.matches(".*((.xls)|(.xlsx))")) {
                    readExcelFile(fileName);
                } else {
                    // Message arguments are the file name and the list of accepted formats.
                    String message = MessageFormat.format(errorMessages.getString("2-10003"), file.getName(), "XLS, XLSX");
                    JOptionPane.showMessageDialog(this, message);
                }
            } else {
                String message = MessageFormat.format(errorMessages.getString("4-10116"), "", fileName);
                JOptionPane.showMessageDialog(this, message);
                System.out.println("The file does not exist.");
            }
        }
    }//GEN-LAST:event_fromExcelButtonActionPerformed

/**
 * Loads the first sheet of a detail-mode export and rebuilds detailTable with one row per line
 * whose recorded quantity in column D differs from the quantity in column F. It checks the file
 * step by step, first that it opens as a workbook, then that row 4 column A carries the localised
 * Detail word, and only after that changes the combos, the check box and the table. Rows before
 * index 6 are the header block that saveToExcel writes, and a formula in column B marks the end of
 * the data.
 */
private void readExcelFile(String fileFullName) {

    InputStream inp = null;
    try {
        inp = new FileInputStream(fileFullName);
    } catch (FileNotFoundException ex) {
        ex.printStackTrace();
    }
    Workbook wb = null;
    // WorkbookFactory picks the .xls or .xlsx reader from the stream content, so the caller's name
    // check only filters names.
    try {
        wb = WorkbookFactory.create(inp);
    } catch (InvalidFormatException ex) {
        ex.printStackTrace();
    } catch (IOException ex) {
        ex.printStackTrace();
    } finally {
        if (inp != null) {
            try {
                inp.close();
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }
    }
    // Any failure above leaves wb null, which ends the import with the StockTakeError2 message
    // naming the file.
    if (wb == null) {
        String message = MessageFormat.format(displayStrings.getString("StockTakeError2"), fileFullName);
        JOptionPane.showMessageDialog(this, message);
        return;
    }

    Sheet sheet = wb.getSheetAt(0);

    // Row index 3 is the merged title row that saveToExcel writes; a sheet without it gives a null
    // row, the call on it throws, and the import stops with the same message.
    Row row = sheet.getRow(3);
    Cell cell = null;
    try {
        cell = row.getCell(0);
    } catch (Exception e) {
        String message = MessageFormat.format(displayStrings.getString("StockTakeError2"), fileFullName);
        JOptionPane.showMessageDialog(this, message);

        return;
    }    
    String title = cell.toString();
    
    String detail = displayStrings.getString("Detail");
    String summary = displayStrings.getString("Summary");

    // Summary exports carry the Summary word instead and have no location rows, so they get their
    // own message (StockTakeError3); a title with neither word counts as an unrecognised file.
    if (title.indexOf(detail)< 0) {
        String message = "";
        if (title.indexOf(summary)< 0) {
            message = MessageFormat.format(displayStrings.getString("StockTakeError2"), fileFullName);
            
        } else {
            message = MessageFormat.format(displayStrings.getString("StockTakeError3"), fileFullName);
        }
        JOptionPane.showMessageDialog(this, message);

        return;
    }
    // A detail file was accepted, so the box is forced into detail mode; setSelected fires no
    // action event, so the caption is updated by an explicit call.
    ifDetailCheckBox.setSelected(true);
    setCheckBox();
    // Rows 1 and 2, column B, hold the company and warehouse written by saveToExcel; the localised
    // All word maps back to the blank selection meaning every company or warehouse.
    row = sheet.getRow(1);
    String company = row.getCell(1).toString();
    if (company.equalsIgnoreCase(displayStrings.getString("All"))) {
        companyCombo.setSelectedItem("");
    } else {
        companyCombo.setSelectedItem(company);
    }

    row = sheet.getRow(2);
    String wh = row.getCell(1).toString();
    if (wh.equalsIgnoreCase(displayStrings.getString("All"))) {
        whCombo.setSelectedItem("");
    } else {
        whCombo.setSelectedItem(wh);
    }
    // The label now holds the path plus the loaded word, which getExcelFile later strips to reopen
    // the same file.
    fileFullNameForPrompt.setText(fileFullName + " " + displayStrings.getString("loaded"));
    String curProduct = "";
    String curCompany = "";
    // Removes rows from the front; the count is read first because getRowCount shrinks as rows go.
    int rows = tableModel.getRowCount();
    for (int i = 0; i < rows; i++) {
        tableModel.removeRow(0);
    }
    // Walks the rows in sheet order; product rows carry a product number in column B and set the
    // current company and product, while location rows leave B empty and inherit them.
    for (Row rowCheck : sheet) {

        // In a detail export the header block fills rows 0 to 5, so data starts at index 6.
        if (rowCheck.getRowNum() < 6) {
            continue;
        }
        Cell cellProduct = rowCheck.getCell(1);
        if (cellProduct != null) {
            // the total-count formula row ends the data
            if (cellProduct.getCellType() == Cell.CELL_TYPE_FORMULA) {
                return;
            }
            // getStringCellValue throws on a numeric cell, so product numbers must be stored as
            // text, which is how saveToExcel writes them.
            if (!cellProduct.getStringCellValue().equals("")) {
                curProduct = cellProduct.getStringCellValue();
                curCompany = rowCheck.getCell(0).getStringCellValue();
            }
        }
        // Column D holds the recorded quantity: the product total on a product row, a location
        // quantity on a location row; any non-numeric content counts as 0.
        Cell cellD = rowCheck.getCell(3);
        double originalQty = 0;
        double stockTakeQty = 0.00;
        if (cellD != null) {
            if (cellD.getCellType() == Cell.CELL_TYPE_NUMERIC) {
                originalQty = cellD.getNumericCellValue();
            }
        }

        // Column F holds the counted quantity: on a product row the SUM formula over its location
        // rows, on a location row the number the user typed; an empty cell leaves 0.
        Cell cellF = rowCheck.getCell(5);
        if (cellF != null) {
            if (cellF.getCellType() == Cell.CELL_TYPE_NUMERIC || cellF.getCellType() == Cell.CELL_TYPE_FORMULA) {
                switch (cellF.getCellType()) {
                    case Cell.CELL_TYPE_NUMERIC:
                        stockTakeQty = cellF.getNumericCellValue();
                        break;
                    case Cell.CELL_TYPE_FORMULA:
                        // The formula is evaluated so the value reflects the user's edits; only a
                        // numeric result is taken, and other results leave the quantity at 0.
                        FormulaEvaluator evaluator = wb.getCreationHelper().createFormulaEvaluator();
                        switch (evaluator.evaluateFormulaCell(cellF)) {
                            case Cell.CELL_TYPE_NUMERIC:
                                stockTakeQty = cellF.getNumericCellValue();

                                break;
                        }
                        break;
                }
            } else {
                // Text or another non-numeric type in F only raises a message with the 1-based
                // sheet row (index 10 is reported as row 11); the line is still handled with a
                // counted quantity of 0.
                String message = MessageFormat.format(displayStrings.getString("StockTakeError4"),displayStrings.getString("StockTakeQty"), cellF.getRowIndex() + 1);
                JOptionPane.showMessageDialog(this, message);
            }
        }
        Cell cellWH = rowCheck.getCell(6);
        Cell cellWHRow = rowCheck.getCell(7);
        Cell cellWHCol = rowCheck.getCell(8);
        String warehouse = "";
        String whRow = "";
        String whCol = "";
        if (cellWH != null) {
            warehouse = cellWH.getStringCellValue();
        }
        if (cellWHRow != null) {
            whRow = rowCheck.getCell(7).getStringCellValue();
        }
        if (cellWHCol != null) {
            whCol = rowCheck.getCell(8).getStringCellValue();
        }
        // Only mismatches are listed, e.g. D = 12 and F = 10 adds a row with 12.0 and 10.0, while
        // D = F = 5 adds nothing; a product row compares its total with the SUM of its counted
        // locations.
        if (originalQty != stockTakeQty) {
            // Each row starts as a clone of the template and then gets its seven values in header
            // order.
            tableModel.addRow((Vector) blankLine.clone());
            int curRow = tableModel.getRowCount() - 1;
            tableModel.setValueAt(curCompany, curRow, 0);
            tableModel.setValueAt(curProduct, curRow, 1);
            tableModel.setValueAt(originalQty, curRow, 2);
            tableModel.setValueAt(stockTakeQty, curRow, 3);
            tableModel.setValueAt(warehouse, curRow, 4);
            tableModel.setValueAt(whRow, curRow, 5);
            tableModel.setValueAt(whCol, curRow, 6);
        }
        
        // Runs after each data row, so the table appears once the first row past the header block
        // has been handled.
        jScrollPane1.setVisible(true);

    }

}

    /**
     * Opens a chooser limited to folders and xls or xlsx names, starting from the path held in
     * fileFullNameForPrompt, and returns the chosen path or null on cancel.
     */
    private String getExcelFile() {
        // The label holds a path plus a status word, e.g. '/data/take.xlsx loaded'; cutting at the
        // last space gives '/data/take.xlsx', and a label without a space gives an empty path.
        int spaceIndex = fileFullNameForPrompt.getText().trim().lastIndexOf(" ");

        String existingfilename = "";
        if (spaceIndex >= 0) {
            existingfilename = fileFullNameForPrompt.getText().trim().substring(0, spaceIndex);
        }

        File file = new File(existingfilename);
        JFileChooser fc = new JFileChooser(file);
        fc.setSelectedFile(file);

        if (!file.exists()) {
            file = null;
        }
        // Directories stay visible so the user can browse; files must match the same name pattern
        // as fromExcelButtonActionPerformed uses.
        fc.setFileFilter(new javax.swing.filechooser.FileFilter() {
            public boolean accept(File f) {
                if (f.isDirectory()) {
                    return true;
                }
                String name = f.getName();
                if (name.matches(".*((.xls)|(.xlsx))")) {
                    return true;
                }
                return false;
            }

            public String getDescription() {
                return "MS Excel Files (*.xls,xlsx)";
            }
        });

        // A null parent means the dialog is not tied to this panel's window.
        int result = fc.showOpenDialog(null);
        if (result == JFileChooser.APPROVE_OPTION) {

            file = fc.getSelectedFile();

            return (file.getPath());
        }

        return null;

    }

    /**
     * Asks for a target file, completes or checks its extension, confirms any overwrite, and
     * passes the path with the workbook format to saveToExcel.
     */
    private void toExcelButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_toExcelButtonActionPerformed

        File file = new File(fileFullNameForPrompt.getText());
        JFileChooser fc = new JFileChooser(file);
        fc.setSelectedFile(file);
        fc.setFileFilter(new javax.swing.filechooser.FileFilter() {
            public boolean accept(File f) {
                if (f.isDirectory()) {
                    return true;
                }
                String name = f.getName();
                if (name.matches(".*((.xls)|(.xlsx))")) {
                    return true;
                }
                return false;
            }

            public String getDescription() {
                return "MS Excel Files (*.xls,*.xlsx)";
            }
        });

        // The suggested name encodes mode, company and warehouse, e.g. detail mode with company C1
        // and warehouse W2 gives 'Stock Take(Detail)-C1-W2.xlsx'; blank selections are left out.
        String defaultName = "";
        if (ifDetailCheckBox.isSelected()) {
            defaultName = "Stock Take(Detail)";
        } else {
            defaultName = "Stock Take(Summary)";
        }

        String company = (String) companyCombo.getSelectedItem();
        if (!company.equals("")) {
            defaultName += "-" + company;
        }
        String wh = (String) whCombo.getSelectedItem();
        if (!wh.equals("")) {
            defaultName += "-" + wh;
        }
        defaultName += ".xlsx";

        // This replaces the file set at construction with the suggested name.
        fc.setSelectedFile(new File(defaultName));
        int result = fc.showSaveDialog(fc);

        if (result == JFileChooser.APPROVE_OPTION) {

            file = fc.getSelectedFile();
            boolean save = true;

            String ext = null;
            String s = file.getName();
            // Takes the text after the last dot only when that dot is neither first nor last, e.g.
            // 'take.XLS' gives 'xls', while 'take' has none and becomes 'take.xlsx'.
            int i = s.lastIndexOf('.');
            if (i > 0 && i < s.length() - 1) {
                ext = s.substring(i + 1).toLowerCase();
            }
            if (ext == null) {
                ext = "xlsx";
                file = new File(file.getPath() + "." + ext);
            }

            // Any other extension stops the save with a format message naming the typed file.
            if (!(ext.equalsIgnoreCase("xls") || ext.equalsIgnoreCase("xlsx"))) {
                save = false;
                String message = MessageFormat.format(errorMessages.getString("2-10003"), s, "XLS, XLSX");
                JOptionPane.showMessageDialog(this, message);
            } else if (file.exists()) {
                String message = MessageFormat.format(errorMessages.getString("3-10006"), file.getName(), "");
                int result1 = JOptionPane.showConfirmDialog(this, message, "Confirmation", JOptionPane.YES_NO_OPTION);
                if (result1 != JOptionPane.YES_OPTION) {
                    save = false;
                }
            }
            if (save) {
                // xlsx gives an XSSF workbook and xls an HSSF one.
                boolean saveTo2007 = true;
                if (ext.equalsIgnoreCase("xls")) {
                    saveTo2007 = false;
                }
                saveToExcel(file.getPath(), saveTo2007);
            }

        } else {
            System.out.println(" null");
        }
    }//GEN-LAST:event_toExcelButtonActionPerformed

    /**
     * Builds the whole workbook in memory, then writes it, retrying on failure. Rows 0 to 2 hold
     * report time, company and warehouse, row 3 the merged title, row 4 the column titles and, in
     * detail mode, row 5 the location sub-titles; data follows, then one blank row and a COUNTIF
     * total. readExcelFile relies on these positions.
     */
    private void saveToExcel(String fileFullName, boolean saveTo2007) {

        Workbook wb = null;
        if (saveTo2007) {
            wb = new XSSFWorkbook();
        } else {
            wb = new HSSFWorkbook();
        }
        CreationHelper createHelper = wb.getCreationHelper();
        Sheet sheet = wb.createSheet("download");
        // Create a Font for styling the title cell
        org.apache.poi.ss.usermodel.Font font = wb.createFont();

        font.setFontHeightInPoints((short) 16);

        font.setItalic(true);

        // Create a CellStyle with the font
        CellStyle styleTitle = wb.createCellStyle();
        styleTitle.setFont(font);
        styleTitle.setAlignment(CellStyle.ALIGN_CENTER);

        // Red font style for the mismatch message written when totals disagree.
        org.apache.poi.ss.usermodel.Font fontRed = wb.createFont();
        fontRed.setColor(IndexedColors.RED.getIndex());

        CellStyle styleRed = wb.createCellStyle();
        styleRed.setFont(fontRed);

        // Date-time format for the report time cell in B1.
        CellStyle styleDateTime = wb.createCellStyle();
        styleDateTime.setDataFormat(
                createHelper.createDataFormat().getFormat("m/d/yy h:mm"));

        CellStyle styleRight = wb.createCellStyle();
        styleRight.setAlignment(CellStyle.ALIGN_RIGHT);

        // Right-aligned quantity style with three decimals, e.g. 1234.5 shows as 1,234.500.
        CellStyle styleQty = wb.createCellStyle();
        styleQty.setAlignment(CellStyle.ALIGN_RIGHT);

        DataFormat format = wb.createDataFormat();
        styleQty.setDataFormat(format.getFormat("#,##0.000"));

        int line = 0;
        //Report Time
        Row row = sheet.createRow(line);        
        Cell cell = row.createCell(0);
        
        cell.setCellValue(displayStrings.getString("ReportTime"));
        cell = row.createCell(1);        
        // A Calendar value is stored as a date serial, so it needs the date-time style to display
        // as a date.
        cell.setCellValue(Calendar.getInstance());
        cell.setCellStyle(styleDateTime);

        // Header: Report Time, Company Code, WarehouseCode
        //Company Code        
        line++;
        String company = (String) companyCombo.getSelectedItem();
        row = sheet.createRow(line);
        
        cell = row.createCell(0); // cell: Column A
        
        cell.setCellValue(displayStrings.getString("CompanyCode"));

        cell = row.createCell(1); //cell: Column B        
        
        // A blank company means all companies and is written as the All word, which readExcelFile
        // maps back to a blank selection; only a specific company gets its name in column C.
        if (company.equals("")) {
            cell.setCellValue(displayStrings.getString("All"));
        } else {
            cell.setCellValue(company);
            
            cell = row.createCell(2); //cell: Column C
            
            cell.setCellValue(companyName.getText());
        }

        //WH
        line++;
        String wh = (String) whCombo.getSelectedItem();
        // The literal row index equals line here (2), as does 3 for the title row below; both must
        // change with line if rows are inserted above.
        row = sheet.createRow(2);
        cell = row.createCell(0);
        
        cell.setCellValue(displayStrings.getString("WarehouseCode"));
        cell = row.createCell(1);
        
        if (wh.equals("")) {
            cell.setCellValue(displayStrings.getString("All"));
        } else {
            cell.setCellValue(wh);
            
            cell = row.createCell(2);
            cell.setCellValue(whDescription.getText());
        }
        //Title
        line++;        
        // The title spans columns A to E in summary mode and A to H in detail mode (last index 4
        // or 7).
        int mergeCol = 4;
        String title = displayStrings.getString("StockTakeReportTitle");
        if (ifDetailCheckBox.isSelected()) {
            mergeCol = 7;
            
            // The appended Detail or Summary word is what readExcelFile searches for in this cell.
            title+="(" + displayStrings.getString("Detail") + ")";
        } else {            
            title+="(" + displayStrings.getString("Summary") + ")";
        }
        
        // merge for title
        row = sheet.createRow(3);        
        // Cell A4 gets the title, and the taller row fits the 16-point italic title font.
        cell = row.createCell((short) 0);
        cell.setCellValue(title);
        row.setHeightInPoints(30f);        
        sheet.addMergedRegion(new CellRangeAddress(line, line, 0, mergeCol));        
        cell.setCellStyle(styleTitle);
        //the title of columns
        line++;
        // Remembers the column-title row; its cells later decide which columns are auto-sized.
        int forColumWidth = line;
        row = sheet.createRow(line);
        row.createCell(0).setCellValue(createHelper.createRichTextString(displayStrings.getString("CompanyCode")));
        row.createCell(1).setCellValue(createHelper.createRichTextString(displayStrings.getString("ProductNo")));
        row.createCell(2).setCellValue(createHelper.createRichTextString(displayStrings.getString("UOM")));
        cell = row.createCell(3);
        cell.setCellValue(createHelper.createRichTextString(displayStrings.getString("StockQty")));
        cell.setCellStyle(styleQty);
        cell = row.createCell(4);
        cell.setCellValue(createHelper.createRichTextString(displayStrings.getString("FreeSampleQty")));
        cell.setCellStyle(styleQty);
        // The column F title appears only in detail mode, where F holds the counted quantity.
        if (ifDetailCheckBox.isSelected()) {
            row.createCell(5).setCellValue(createHelper.createRichTextString(displayStrings.getString("StockTakeQty")));
        }
        //the sub-title of columns
        line++;
        if (ifDetailCheckBox.isSelected()) {
            
            row = sheet.createRow(line);
            cell = row.createCell(3);
            cell.setCellValue(createHelper.createRichTextString(displayStrings.getString("LocationQty")));
            cell.setCellStyle(styleQty);
            cell = row.createCell(4);
            cell.setCellValue(createHelper.createRichTextString(displayStrings.getString("DateCode")));
            row.createCell(5).setCellValue(createHelper.createRichTextString(displayStrings.getString("LocationQty")));
            row.createCell(6).setCellValue(createHelper.createRichTextString(displayStrings.getString("WarehouseCode")));
            row.createCell(7).setCellValue(createHelper.createRichTextString(displayStrings.getString("WHRowID")));
            row.createCell(8).setCellValue(createHelper.createRichTextString(displayStrings.getString("WHColumnID")));
            row.createCell(9).setCellValue(createHelper.createRichTextString(displayStrings.getString("InDate")));            
            line++;
        }
        // dataBeginLine is the 1-based Excel row of the first data row, e.g. 7 in detail mode,
        // used for the COUNTIF range.
        int dataBeginLine = line + 1;
        //Freeze the header rows
        sheet.createFreezePane(0, line, 0, line);
        // data
        try {
            // An SQLException during the queries is shown in a dialog and ends the loop, and the
            // file is still written with the rows produced so far.
            Connection conn = new DBConnection().getConnection(false);
            try {
                PreparedStatement statHeader;
                // The product lookup gives the unit of measure for each product number.
                PreparedStatement statProduct = conn.prepareStatement("SELECT * FROM product WHERE ProductNo = ?");
                String sqlHeader = "";
                // A blank company reads every header row; otherwise the company is bound as
                // parameter 1. Both order by company and product, which sets the row order in the
                // sheet.
                if (company.trim().equals("")) {
                    sqlHeader = "SELECT * FROM " + dbStockHeader + " ORDER By CompanyCode,ProductNo";
                    statHeader = conn.prepareStatement(sqlHeader);
                } else {
                    sqlHeader = "SELECT * FROM " + dbStockHeader + " WHERE CompanyCode=? ORDER By CompanyCode,ProductNo";
                    statHeader = conn.prepareStatement(sqlHeader);
                    statHeader.setString(1, company);
                }
                // The warehouse filter adds a third parameter; the setString(3, ...) below is
                // guarded by the same test, so the text and the bindings stay in step.
                String sqlDetail = "SELECT * FROM " + dbStockDetail + " WHERE CompanyCode=? AND ProductNo =?";
                if(!wh.equals("")){
                    sqlDetail = sqlDetail + " AND WarehouseCode = ?";
                }
                sqlDetail = sqlDetail + " ORDER BY WarehouseCode, WHRow, WHCol";
                PreparedStatement statDetail = conn.prepareStatement(sqlDetail);

                ResultSet rsHeader = statHeader.executeQuery();
                
                // Each header row becomes one product row plus, in detail mode, its location rows
                // below it.
                while (rsHeader != null && rsHeader.next()) {
                    // Header rows with zero quantity produce no sheet rows.
                    double qty = rsHeader.getDouble("Quantity");
                    if (qty == 0) {
                        continue;
                    }
                    
                    // company is replaced by the row's own code, so with all companies selected
                    // each detail query and column A use that product's company.
                    company = rsHeader.getString("CompanyCode");                   
                    
                    String productNo = rsHeader.getString("ProductNo");
                    statProduct.setString(1, productNo);
                    ResultSet rsProduct = statProduct.executeQuery();
                    String uom = "";
                    // A product missing from the product table leaves the unit blank.
                    if (rsProduct != null && rsProduct.next()) {
                        uom = rsProduct.getString("UOM");
                    }

                    statDetail.setString(1, company);
                    statDetail.setString(2, productNo);
                    if(!wh.equals("")){
                        statDetail.setString(3, wh);
                    }
                    
                    ResultSet rsDetail = statDetail.executeQuery();
                    
                    // curLine reserves the product row; location rows are written below it, and
                    // the product row is filled in afterwards, once the range for its SUM is
                    // known.
                    int curLine = line;
                   
                    double freeSample=0;
                    double checkQty=0;
                    while (rsDetail != null && rsDetail.next()) {
                        // A location's quantity is free plus allocated plus held, e.g. 3 + 2 + 1 =
                        // 6; lines flagged FreeSample also add to the free-sample total.
                        double lineQty = rsDetail.getDouble("FreeQty") + rsDetail.getDouble("AllocateQty") + rsDetail.getDouble("HoldQty");                       
                        
                        if(rsDetail.getBoolean("FreeSample")){
                            freeSample+=lineQty;
                        }
                        checkQty +=lineQty;
                        
                        if (lineQty == 0) {// no need to record 0 qty
                            continue;
                        }
                       
                        // Only detail mode writes one sheet row per location: D, E and G to J get
                        // quantity, date code, warehouse, row, column and in-date, and F stays
                        // empty for the counted quantity.
                        if (ifDetailCheckBox.isSelected()) {
                            line++;
                            row = sheet.createRow(line);                            
                            cell = row.createCell(3);
                            cell.setCellValue(lineQty);
                            cell.setCellStyle(styleQty);

                            row.createCell(4).setCellValue(rsDetail.getString("DateCode"));
                            row.createCell(6).setCellValue(rsDetail.getString("WarehouseCode"));
                            row.createCell(7).setCellValue(rsDetail.getString("WHRow"));
                            row.createCell(8).setCellValue(rsDetail.getString("WHCol"));
                            row.createCell(9).setCellValue(rsDetail.getString("InDate"));
                        }
                    }
                    
                    // The reserved row is created now, after its location rows, so its formula can
                    // refer to them.
                    row = sheet.createRow(curLine);
                    row.createCell(0).setCellValue(company);
                    row.createCell(1).setCellValue(productNo);
                    row.createCell(2).setCellValue(uom);
                    
                    String sumOfLocationQty = "SUM(F" + (curLine + 2) + ":F" + (line + 1) + ")";
                    // With no location rows written there is no range, so the formula is the
                    // constant 0; in summary mode this holds for every product because line never
                    // moves inside the loop.
                    if (line == curLine) {
                        sumOfLocationQty = "0";
                    }
                    // The SUM formula and its explanatory cell comment go only into column F in
                    // detail mode.
                    if (ifDetailCheckBox.isSelected()) { //sumOfLocationQty
                    cell = row.createCell(5);
                    
                    cell.setCellFormula(sumOfLocationQty);
                    
                    String remark = displayStrings.getString("StockTakeInfo1");
                    
                    // XSSF takes a default anchor from the creation helper; HSSF uses the sheet's
                    // patriarch and an anchor given explicit column and row coordinates.
                    if (wb instanceof XSSFWorkbook) {                        
                        Drawing drawing = sheet.createDrawingPatriarch();
                        CreationHelper factory = wb.getCreationHelper();

                        ClientAnchor anchor = factory.createClientAnchor();                       
                        Comment comment = drawing.createCellComment(anchor);
                        RichTextString richText = factory.createRichTextString(remark);
                        comment.setString(richText);
                        comment.setAuthor("Inventory");
                        cell.setCellComment(comment);
                    } else { // .xls
                        
                        HSSFPatriarch patriarch = ((HSSFSheet) sheet).createDrawingPatriarch();
                        Comment comment = patriarch.createComment(
                                new HSSFClientAnchor(0, 0, 0, 0, (short) 3, 3, (short) 5, 6));
                        
                        comment.setString(new HSSFRichTextString(remark));
                        comment.setAuthor("Inventory");
                        cell.setCellComment(comment);
                    
                    } 
                        
                    } 
                    // The header total covers every warehouse, so with a warehouse chosen column D
                    // shows the detail sum for that warehouse instead.
                    if (!wh.equals("")){
                        qty=checkQty;
                    }                           
                    cell = row.createCell(3);
                    cell.setCellValue(qty);
                    cell.setCellStyle(styleQty);
                    
                    cell = row.createCell(4);
                    cell.setCellValue(freeSample);
                    cell.setCellStyle(styleQty);
                    
                    // With a warehouse chosen, detail mode writes its code into column G of the
                    // product row and no totals are compared.
                    if (!wh.equals("")){
                        if (ifDetailCheckBox.isSelected()){
                         cell=row.createCell(6);
                         cell.setCellValue(wh);
                        }                        
                    } else if (checkQty != qty) { // when WH is selected no comparison
                        if (ifDetailCheckBox.isSelected()) {
                            cell = row.createCell(6);
                        } else {
                            cell = row.createCell(5);
                        }
                        
                        String error = MessageFormat.format(displayStrings.getString("StockTakeError1"), qty, checkQty);
                        cell.setCellValue(error);
                        cell.setCellStyle(styleRed);
                    }                   
                    // Moves past the product row when there are no location rows, or past the last
                    // location row, so the next product starts on a fresh row.
                    line++;

                }
                // Closing happens on normal completion, and the finally below closes the
                // connection again in every case.
                try {
                    if (rsHeader != null) {
                        rsHeader.close();
                    }
                    statProduct.close();
                    statDetail.close();
                    statHeader.close();
                    conn.close();
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            } catch (SQLException e) {
                e.printStackTrace();
                JOptionPane.showMessageDialog(this, e.toString());
            } finally {
                try {
                    conn.close();
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Two steps leave one blank row between the data and the total row.
        line++;
        line++;
        row = sheet.createRow(line);
        
        row.createCell(0).setCellValue(displayStrings.getString("TotalCount"));
        cell = row.createCell(1);       
        // The range runs from the first data row to the row just above the total, e.g. B7:B11 for
        // a total on Excel row 12; readExcelFile stops at this row because its column B holds a
        // formula.
        String range = "B" + dataBeginLine + ":B" + line;        
        String formula = "COUNTIF(" + range + ",\">''\")";        
        cell.setCellFormula(formula);

        row = sheet.getRow(forColumWidth);

        // Only columns with a cell in the column-title row are auto-sized: A to E, plus F in
        // detail mode.
        for (Cell cell1 : row) {
            int i = cell1.getColumnIndex();
            
            sheet.autoSizeColumn(i);
        }

        //write it, retrying until saved or the user gives up
        while (true) {
            FileOutputStream fileOut = null;
            try {
                // Opening the stream fails when the file cannot be created or opened for writing;
                // the user is then asked whether to retry.
                fileOut = new FileOutputStream(fileFullName);
                try {
                    wb.write(fileOut);
                    fileOut.close();
                    // On success the label records the path and the saved word, which getExcelFile
                    // strips back to the path.
                    fileFullNameForPrompt.setText(fileFullName + " " + displayStrings.getString("saved"));
                    String message = MessageFormat.format(errorMessages.getString("0-10014"), fileFullName);
                    JOptionPane.showMessageDialog(null, message);

                    return;
                } catch (IOException e) {
                    try {
                        fileOut.close();
                    } catch (IOException ex) {
                    }
                    // The prompt joins the failure text, the exception and a retry question; Yes
                    // loops to open the stream and write again, anything else ends with a cancel
                    // message.
                    String message = MessageFormat.format(errorMessages.getString("4-10115"), fileFullName) + "\n" + e + "\n" + errorMessages.getString("3-10015");
                    int result = JOptionPane.showConfirmDialog(null, message, errorMessages.getString("Select"), JOptionPane.YES_NO_OPTION, JOptionPane.ERROR_MESSAGE);
                    if (result != JOptionPane.YES_OPTION) {
                        JOptionPane.showMessageDialog(null, errorMessages.getString("2-10004"));

                        return;
                    }
                }
            } catch (FileNotFoundException e) {

                String message = MessageFormat.format(errorMessages.getString("4-10115"), fileFullName) + "\n" + e + "\n" + errorMessages.getString("3-10015");
                int result = JOptionPane.showConfirmDialog(null, message, errorMessages.getString("Select"), JOptionPane.YES_NO_OPTION, JOptionPane.ERROR_MESSAGE);
                if (result != JOptionPane.YES_OPTION) {
                    JOptionPane.showMessageDialog(null, errorMessages.getString("2-10004"));
                    return;
                }
            }
        }
    }

    private void ifDetailCheckBoxActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_ifDetailCheckBoxActionPerformed
        // Keeps the caption in step with the box; the mode itself is read when exporting.
        setCheckBox();
    }//GEN-LAST:event_ifDetailCheckBoxActionPerformed


    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JComboBox companyCombo;
    private javax.swing.JLabel companyLabel;
    private javax.swing.JLabel companyName;
    /**
     * Lists only the mismatching lines from the last import.
     */
    private javax.swing.JTable detailTable;
    private javax.swing.JLabel fileFormatLabel;
    /**
     * Holds the last file path followed by a loaded or saved word; getExcelFile parses it to start
     * the chooser at that file.
     */
    private javax.swing.JLabel fileFullNameForPrompt;
    private javax.swing.JButton fromExcelButton;
    /**
     * Selected means detail mode: exports include the location rows and the counted-quantity
     * column.
     */
    private javax.swing.JCheckBox ifDetailCheckBox;
    private javax.swing.JScrollPane jScrollPane1;
    private javax.swing.JLabel titleLabel;
    private javax.swing.JButton toExcelButton;
    private javax.swing.JComboBox whCombo;
    private javax.swing.JLabel whDescription;
    private javax.swing.JLabel whLabel;
    // End of variables declaration//GEN-END:variables

}
