package tools;
import java.awt.event.ActionEvent;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.ResourceBundle;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.SimpleAttributeSet;

import welleria.Class.Check;

import org.apache.poi.openxml4j.exceptions.InvalidFormatException;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;

/**
 * Panel that checks a product master spreadsheet against the database and imports it after
 * confirmation.
 */
public class ImportData extends JPanel {
    private JButton checkPrdButton;
    private JTextField importFileText;
    private JTextPane messageTextPane;
    private JCheckBox overridePrdCheckBox;
    private JCheckBox overrideWHCBCheckBox;
    private ResourceBundle displayStrings;
    private ResourceBundle errorMessages;

    /**
     * Table name for the next Check lookup; it is reassigned before each lookup in a row.
     */
    private String dbName = "Product".toLowerCase();
    private SimpleAttributeSet setForError = new SimpleAttributeSet();
    private SimpleAttributeSet setForWarning = new SimpleAttributeSet();
    private Document doc;

    private void overrideWHCBCheckBoxActionPerformed(ActionEvent evt) {
        //操作是否覆盖勾选框并变化名称
        setOverrideWHCB();

    }

    /**
     * Keeps the checkbox label in step with its state.
     */
    private void setOverrideWHCB() {
        if (overrideWHCBCheckBox.isSelected()) {
            overrideWHCBCheckBox.setText(displayStrings.getString("Override"));
        } else {
            overrideWHCBCheckBox.setText(displayStrings.getString("NotOverride"));
        }
    }

    private void checkPrdButtonActionPerformed(ActionEvent evt) {
        //操作检查基础资料按钮
        String fileName = getFileName();
        if (fileName != null) {
            checkProduct(fileName);
        }
    }

    /**
     * Checks the first sheet of the product file row by row and writes each problem to the message
     * pane. Returns false if the header or any row fails; existing products under override only
     * warn and do not count.
     */
    private boolean checkProduct(String fileFullName) {
        boolean result = true;

        // Each check starts with an empty report.
        messageTextPane.setText("");

        InputStream inp = null;
        try {
            inp = new FileInputStream(fileFullName);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        Workbook wb = null;
        try {
            wb = WorkbookFactory.create(inp);
        } catch (InvalidFormatException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        try {
            doc.insertString(doc.getLength(), displayStrings.getString("ProductMaster") + displayStrings.getString("File") + "\n", null);
            doc.insertString(doc.getLength(), checkPrdButton.getToolTipText() + "\n", setForWarning);
            // Records which override mode the check ran under.
            doc.insertString(doc.getLength(), displayStrings.getString("Checking") + overridePrdCheckBox.getText() + "\n", null);
        } catch (BadLocationException e) {}
        Sheet sheet = wb.getSheetAt(0);


//        检查sheet中锁定的列，用try catch 方式防止改动字段数
        int k = 4;
        ArrayList<String> headerCol = new ArrayList<String>();
        for (int i = 0; i < k; i++) {
            Row row = sheet.getRow(0);
            Cell cell = null;
            try {
                cell = row.getCell(i);
            } catch (Exception e) {
                //预计是字段数不对
                String message = MessageFormat.format(errorMessages.getString("4-10151"), fileFullName, displayStrings.getString("ProductMaster") + displayStrings.getString("File"));
                result = false;
                try {
                    doc.insertString(doc.getLength(), "* " + message + "\n", setForError);
                } catch (BadLocationException e1) {}
                JOptionPane.showMessageDialog(this, message);
                return false;
            }
            if (cell != null) {
                headerCol.add(cell.toString().trim());
            }
        }
        // Header names are matched after trimming and ignoring case.
        if (!headerCol.get(0).equalsIgnoreCase("ProductNo")
                || !headerCol.get(1).equalsIgnoreCase("Status")
                || !headerCol.get(2).equalsIgnoreCase("Description")
                || !headerCol.get(3).equalsIgnoreCase("ProductClass")) {
            String message = MessageFormat.format(errorMessages.getString("4-10151"), fileFullName, displayStrings.getString("ProductMaster") + displayStrings.getString("File"));
            result = false;
            try {
                doc.insertString(doc.getLength(), "* " + message + "\n", setForError);
            } catch (BadLocationException e1) {}
            JOptionPane.showMessageDialog(this, message);
            return false;
        }
        // getLastRowNum is the zero-based index of the last row, so the loop runs from the first
        // row under the header to the last row inclusive. A header plus 10 data rows gives rows =
        // 10. Messages add 1 to show the sheet's one-based row.
        int rows = sheet.getLastRowNum();
        for (int i = 1; i <= rows; i++) {
            Row row = sheet.getRow(i);
            ArrayList<String> fields;
            ArrayList<Object> values;
            // Rows that POI returns as null are skipped.
            if (row != null) {
                int j;
                Cell cell;
                fields = new ArrayList<String>();
                values = new ArrayList<Object>();
                j = 0;
                cell = row.getCell(j);
                String cellValue;
                // Rows without a cell in column A are skipped without any message.
                if (cell != null) {
                    cellValue = "";
                    if (cell != null) {
                        cellValue = cell.toString().trim();
                        fields.add("ProductNo");
                        values.add(cellValue);
                        // Row and column are shown one-based, so i = 1, j = 0 reads as row 2,
                        // column 1. The file name shown comes from the text field, not from the
                        // argument.
                        String errorMsg = MessageFormat.format(errorMessages.getString("4-10152"), i + 1, j + 1, importFileText.getText().trim());
                        // Product numbers over 22 characters fail, and the existence lookup is
                        // skipped for them.
                        if (cellValue.length() > 22) {
                            result = false;
                            String message = errorMessages.getString("CannotLongerThan") + 22;
                            try {
                                doc.insertString(doc.getLength(), "* " + errorMsg + "(" + message + ")\n", setForError);
                            } catch (BadLocationException e) {}
                        } else {
                            dbName = "Product".toLowerCase();
                            if (Check.isRecordExistFromDB(dbName, fields, values)) {
                                String message = MessageFormat.format(errorMessages.getString("3-10019"), errorMessages.getString("Product"), cellValue);
                                try {
                                    // With override selected, an existing product number only
                                    // raises a warning and leaves the result true, so the import
                                    // can still go ahead.
                                    if (overridePrdCheckBox.isSelected()) {
                                        //允许覆盖时的错误显示在警告区
                                        doc.insertString(doc.getLength(), "* " + errorMessages.getString("3-10000") + "：" + errorMessages.getString("Line") + (i + 1) + ": " + message + "\n", setForWarning);
                                    } else {
                                        result = false;
                                        doc.insertString(doc.getLength(), "* " + errorMsg + "(" + message + ")\n", setForError);
                                    }
                                } catch (BadLocationException e) {}
                            }
                        }
                        j = 1;
                        cell = row.getCell(j);
                        if (cell != null) {
                            dbName = "typelist";
                            cellValue = cell.toString().trim();
                            // The fields and values lists are reused for every lookup in this row.
                            // Here the product number pair becomes Category/ProdStatus and a Type
                            // entry is added, so both lists hold two entries that the later steps
                            // overwrite by index.
                            fields.set(0, "Category");
                            values.set(0, "ProdStatus");
                            fields.add("Type");
                            values.add(cellValue);
                            // The status must exist in typelist under the ProdStatus category.
                            if (!Check.isRecordExistFromDB(dbName, fields, values)) {
                                result = false;
                                String errorMsg1 = MessageFormat.format(errorMessages.getString("4-10152"), i + 1, j + 1, importFileText.getText().trim());
                                String message = MessageFormat.format(errorMessages.getString("4-10127"), "'" + cellValue + "'");
                                try {
                                    doc.insertString(doc.getLength(), "* " + errorMsg1 + "(" + message + ")\n", setForError);
                                } catch (BadLocationException e) {}
                            }
                        } else {
                            result = false;
                            try {
                                String message = MessageFormat.format(displayStrings.getString("error01"), displayStrings.getString("Cell") + "(" + (i + 1) + "," + (j + 1) + ")");
                                doc.insertString(doc.getLength(), "* " + errorMessages.getString("4-10001") + "：" + errorMessages.getString("Line") + (i + 1) + ": " + message + "\n", setForError);
                            } catch (BadLocationException e) {}
                            // This keeps the same two-entry shape as the branch above even though
                            // the status is missing, so the set(1) calls for class and unit below
                            // still have an index 1 to replace.
                            fields.set(0, "Category");
                            fields.add("Type");
                            values.add(null);
                        }
                        // Column D (index 3) holds the product class; Description in column C is
                        // not checked.
                        j = 3;
                        cell = row.getCell(j);
                        if (cell != null) {
                            dbName = "typelist";
                            cellValue = cell.toString().trim();
                            values.set(0, "ProdClass");
                            values.set(1, cellValue);
                            if (!Check.isRecordExistFromDB(dbName, fields, values)) {
                                result = false;
                                String errorMsg1 = MessageFormat.format(errorMessages.getString("4-10152"), i + 1, j + 1, importFileText.getText().trim());
                                String message = MessageFormat.format(errorMessages.getString("4-10127"), "'" + cellValue + "'");
                                try {
                                    doc.insertString(doc.getLength(), "* " + errorMsg1 + "(" + message + ")\n", setForError);
                                } catch (BadLocationException e) {}
                            }
                        } else {
                            result = false;
                            try {
                                String message = MessageFormat.format(displayStrings.getString("error01"), displayStrings.getString("Cell") + "(" + (i + 1) + "," + (j + 1) + ")");
                                doc.insertString(doc.getLength(), "* " + errorMessages.getString("4-10001") + "：" + errorMessages.getString("Line") + (i + 1) + ": " + message + "\n", setForError);
                            } catch (BadLocationException e) {}
                        }
                        j = 4;
                        cell = row.getCell(j);
                        if (cell != null) {
                            dbName = "typelist";
                            cellValue = cell.toString().trim();
                            // Column E (index 4) is the unit, checked in typelist under UOM.
                            values.set(0, "UOM");
                            values.set(1, cellValue);
                            if (!Check.isRecordExistFromDB(dbName, fields, values)) {
                                result = false;
                                String errorMsg1 = MessageFormat.format(errorMessages.getString("4-10152"), i + 1, j + 1, importFileText.getText().trim());
                                String message = MessageFormat.format(errorMessages.getString("4-10127"), "'" + cellValue + "'");
                                try {
                                    doc.insertString(doc.getLength(), "* " + errorMsg1 + "(" + message + ")\n", setForError);
                                } catch (BadLocationException e) {}
                            }
                        } else {
                            result = false;
                            try {
                                String message = MessageFormat.format(displayStrings.getString("error01"), displayStrings.getString("Cell") + "(" + (i + 1) + "," + (j + 1) + ")");
                                doc.insertString(doc.getLength(), "* " + errorMessages.getString("4-10001") + "：" + errorMessages.getString("Line") + (i + 1) + ": " + message + "\n", setForError);
                            } catch (BadLocationException e) {}
                        }

                        j = 7;
                        cell = row.getCell(j);
                        if (cell != null) {
                            dbName = "typelist";
                            cellValue = cell.toString().trim();
                            values.set(0, "WeightUOM");
                            values.set(1, cellValue);
                            // The weight unit is optional. A missing or blank cell is not
                            // reported; only a non-blank unknown unit is.
                            if (!cellValue.equals("") && !Check.isRecordExistFromDB(dbName, fields, values)) {
                                result = false;
                                String errorMsg1 = MessageFormat.format(errorMessages.getString("4-10152"), i + 1, j + 1, importFileText.getText().trim());
                                String message = MessageFormat.format(errorMessages.getString("4-10127"), "'" + cellValue + "'");
                                try {
                                    doc.insertString(doc.getLength(), "* " + errorMsg1 + "(" + message + ")\n", setForError);
                                } catch (BadLocationException e) {}
                            }
                        }

                        // The company column (index 14) is read before the account column (index
                        // 13) because the account lookup needs the company code. The code stays
                        // empty when the cell is missing.
                        j = 14;
                        cell = row.getCell(j);
                        String companycode = "";
                        if (cell != null) {
                            dbName = "Company".toLowerCase();
                            cellValue = cell.toString().trim();
                            companycode = cellValue;
                            fields.set(0, "Code");
                            values.set(0, cellValue);
                            // This shrinks both lists back to one entry so the company lookup
                            // matches on Code alone.
                            fields.remove(1);
                            values.remove(1);
                            if (!Check.isRecordExistFromDB(dbName, fields, values)) {
                                result = false;
                                String errorMsg1 = MessageFormat.format(errorMessages.getString("4-10152"), i + 1, j + 1, importFileText.getText().trim());
                                String message = MessageFormat.format(errorMessages.getString("4-10116"), errorMessages.getString("Company"), "'" + cellValue + "'");
                                try {
                                    doc.insertString(doc.getLength(), "* " + errorMsg1 + "(" + message + ")\n", setForError);
                                } catch (BadLocationException e) {}
                            }

                        } else {
                            result = false;
                            try {
                                String message = MessageFormat.format(displayStrings.getString("error01"), displayStrings.getString("Cell") + "(" + (i + 1) + "," + (j + 1) + ")");
                                doc.insertString(doc.getLength(), "* " + errorMessages.getString("4-10001") + "：" + errorMessages.getString("Line") + (i + 1) + ": " + message + "\n", setForError);
                            } catch (BadLocationException e) {}
                            // The Type entry is removed here as well, so the account step below
                            // always starts from a single-entry list.
                            fields.remove(1);
                            values.remove(1);
                        }
                        j = 13;
                        cell = row.getCell(j);
                        if (cell != null) {
                            dbName = "Account".toLowerCase();
                            cellValue = cell.toString().trim();
                            // An account matches only on all three fields: the account ID, the
                            // company code from index 14 and IfCustomer false. So only supplier
                            // accounts of that company count.
                            fields.set(0, "AccountID");
                            values.set(0, cellValue);
                            fields.add("CompanyCode");
                            values.add(companycode);
                            fields.add("IfCustomer");
                            values.add(false);
                            if (!Check.isRecordExistFromDB(dbName, fields, values)) {
                                result = false;
                                String errorMsg1 = MessageFormat.format(errorMessages.getString("4-10152"), i + 1, j + 1, importFileText.getText().trim());
                                String message = MessageFormat.format(errorMessages.getString("4-10116"), errorMessages.getString("Supplier"), "'" + companycode + "-" + cellValue + "'");
                                try {
                                    doc.insertString(doc.getLength(), "* " + errorMsg1 + "(" + message + ")\n", setForError);
                                } catch (BadLocationException e) {}

                            } else if (!(Check.getStrFieldFromDB(dbName, fields, values, "Status").equalsIgnoreCase("A"))) {
                                result = false;
                                MessageFormat.format(errorMessages.getString("4-10152"), i + 1, j + 1, importFileText.getText().trim());
                                String message = MessageFormat.format(errorMessages.getString("4-10154"), errorMessages.getString("Supplier") + " '" + companycode + "-" + cellValue + "'");
                                try {
                                    doc.insertString(doc.getLength(), "* " + errorMessages.getString("3-10000") + "：" + errorMessages.getString("Line") + (i + 1) + ": " + message + "\n", setForWarning);
                                } catch (BadLocationException e) {}
                            }
                        } else {
                            result = false;
                            try {
                                String message = MessageFormat.format(displayStrings.getString("error01"), displayStrings.getString("Cell") + "(" + (i + 1) + "," + (j + 1) + ")");
                                doc.insertString(doc.getLength(), "* " + errorMessages.getString("4-10001") + "：" + errorMessages.getString("Line") + (i + 1) + ": " + message + "\n", setForError);
                            } catch (BadLocationException e) {}
                            // This pads the lists to three entries, the same shape the found-cell
                            // branch builds.
                            fields.add("CompanyCode");
                            values.add(null);
                            fields.add("IfCustomer");
                            values.add(null);
                        }
                    } else {
                        try {
                            String message = MessageFormat.format(displayStrings.getString("error01"), errorMessages.getString("Product"));
                            doc.insertString(doc.getLength(), "* " + errorMessages.getString("3-10000") + "：" + errorMessages.getString("Line") + (i + 1) + ": " + message + "\n", setForWarning);
                        } catch (BadLocationException e) {}

                    }
                }
            }
        }
        try {
            // Passes rows, the last row index, not a count of rows actually checked.
            String message = MessageFormat.format(displayStrings.getString("msg01"), rows);
            doc.insertString(doc.getLength(), message + "\n", null);
        } catch (BadLocationException e) {}
        return result;

    }

    private void importPrdButtonActionPerformed(ActionEvent evt) {
        //操作导入主数据按钮
        String fileName = getFileName();
        if (fileName != null) {
            // Saving runs only when the whole check passed and the user confirms.
            if (checkProduct(fileName)) {
                String message = MessageFormat.format(displayStrings.getString("msg03"),fileName,
                        displayStrings.getString("ProductMaster")+displayStrings.getString("File"));
                // The current override label is appended so the user sees which mode is being
                // confirmed.
                message += "\n (" + overridePrdCheckBox.getText().trim() + ")";
                int result = JOptionPane.showConfirmDialog(this, message, "Confirmation", JOptionPane.YES_NO_OPTION);
                if (result == JOptionPane.YES_OPTION) {
                    savePruductData(fileName);
                } else {
                    // Declining saves nothing and notes this as a warning.
                    try {
                        doc.insertString(doc.getLength(), "* " + errorMessages.getString("2-10004") + "\n", setForWarning);
                    } catch (BadLocationException e) {}
                }
            } else {
                try {
                    String message = MessageFormat.format(displayStrings.getString("error03"), fileName);
                    doc.insertString(doc.getLength(), "* " + message + "\n", setForError);
                } catch (BadLocationException e) {}
            }
        }
    }




}
