package tools;
import java.awt.event.ActionEvent;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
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
import welleria.Class.DBConnection;
import welleria.Entity.Security;
import welleria.Entity.User;

import org.apache.poi.openxml4j.exceptions.InvalidFormatException;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;

import systemSettings.Warehouse;

public class ImportData extends JPanel {

    private JButton checkWHCBButton;
    private JTextField importFileText;
    private JTextPane messageTextPane;
    private JCheckBox overrideWHCBCheckBox;
    private User curUser;
    private ResourceBundle displayStrings;
    private ResourceBundle errorMessages;

    private String dbName = "Product".toLowerCase();
    private SimpleAttributeSet setForError = new SimpleAttributeSet();
    private SimpleAttributeSet setForWarning = new SimpleAttributeSet();
    private Document doc;

    // 导入货位对照表文件
    private void importWHCBButtonActionPerformed(java.awt.event.ActionEvent e) {
        String fileName = getFileName();
        if (fileName != null) {
            // The file is checked first and only imported after the user confirms. A failed check
            // writes error03 and leaves the database untouched.
            if (checkWHCB(fileName)) {
                // The override checkbox text is added so the user sees in the confirmation which
                // duplicate handling will apply.
                String message = MessageFormat.format(displayStrings.getString("msg03"), fileName, displayStrings.getString("WarehouseChamber") + displayStrings.getString("File")) + "\n (" + overrideWHCBCheckBox.getText().trim() + ")";
                int result = JOptionPane.showConfirmDialog(this, message, "Confirmation", JOptionPane.YES_NO_OPTION);
                // Zero is JOptionPane.YES_OPTION. Answering No, or closing the dialog, imports
                // nothing and logs a warning instead.
                if (result == 0) {
                    saveWHCBData(fileName);
                } else {
                    try {
                        doc.insertString(doc.getLength(), "* " + errorMessages.getString("2-10004") + "\n", setForWarning);
                    } catch (BadLocationException ex) {
                    }
                }
            } else {
                try {
                    String message = MessageFormat.format(displayStrings.getString("error03"), fileName);
                    doc.insertString(doc.getLength(), "* " + message + "\n", setForError);
                } catch (BadLocationException ex) {
                }
            }
        }
    }

    // 保存货位对照表数据
    private void saveWHCBData(String fileFullName) {
        try {
            Connection conn = new DBConnection().getConnection(false);
            try {
                // dbName is a shared field that checkWHCB also changes. It has to be set here,
                // before the SQL string is built, or the query would name whatever table was
                // checked last.
                dbName = "WarehouseChamber".toLowerCase();
                ResultSet rs = null;

                //initialization
                ArrayList<String> fields = new ArrayList<>();
                ArrayList<Object> values = new ArrayList<>();

                fields.add("WarehouseCode");
                fields.add("Row");
                fields.add("ColForRow");

                // The three placeholders make index 0 to 2 exist, so the set calls inside the loop
                // work. These values feed only the duplicate message, not the query.
                values.add(null);
                values.add(null);
                values.add(null);

                // The key list builds the lookup, for example "SELECT * FROM warehousechamber
                // WHERE WarehouseCode = ? AND Row = ? AND ColForRow = ?". The three setString
                // calls below must follow the same order as the fields.
                String sql = "SELECT * FROM " + dbName + " WHERE " + String.join(" = ? AND ", fields) + " = ?";
                // The result set must be scrollable and updatable. The match is edited in place
                // with updateRow, and a miss reuses the same result set to insert through
                // moveToInsertRow.
                PreparedStatement stat = conn.prepareStatement(sql, ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_UPDATABLE);

                //open the specified Excel®file
                InputStream inp = null;
                try {
                    inp = new FileInputStream(fileFullName);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }

                //update the record if existed or add a new one if not existed.
                int updateLines = 0;
                int addLines = 0;

                Workbook wb = null;
                try {
                    wb = WorkbookFactory.create(inp);
                } catch (InvalidFormatException ex) {
                    ex.printStackTrace();
                } catch (IOException ex) {
                    ex.printStackTrace();
                }

                try {
                    doc.insertString(doc.getLength(), "\n" + displayStrings.getString("WarehouseChamber") + displayStrings.getString("File") + "\n", null);
                    doc.insertString(doc.getLength(), displayStrings.getString("Importing") + overrideWHCBCheckBox.getText() + "\n", null);
                } catch (BadLocationException ex) {
                }

                // 获取第一张表
                Sheet sheet = wb.getSheetAt(0);
                // 获取最后一行的行数
                int rows = sheet.getLastRowNum();
                // 不获取表头，表头从第一行开始
                for (int i = 1; i <= rows; i++) {
                    Row row = sheet.getRow(i); // 获取行
                    if (row != null) {
                        // 获取单元格（注意：下标从0开始）
                        Cell cell1 = row.getCell(0);
                        Cell cell2 = row.getCell(1);
                        Cell cell3 = row.getCell(2);
                        // A row needs all three key cells, warehouse, row and column. If any is
                        // absent or blank after trimming, it is logged as a warning and skipped,
                        // and no database lookup runs.
                        if (cell1 != null && cell2 != null && cell3 != null) {
                            // 获取单元格内容
                            String wh = cell1.toString().trim();
                            String whrow = cell2.toString().trim();
                            String whcol = cell3.toString().trim();
                            if (!wh.equals("") && !whrow.equals("") && !whcol.equals("")) {
                                // 预先定义好数组
                                values.set(0, wh);
                                values.set(1, whrow);
                                values.set(2, whcol);

                                //如果存在则更新，否则就添加
                                stat.setString(1, wh);
                                stat.setString(2, whrow);
                                stat.setString(3, whcol);
                                rs = stat.executeQuery();

                                if (rs != null && rs.next()) {
                                    String message = MessageFormat.format(errorMessages.getString("3-10019"), displayStrings.getString("RowColumn"), values.get(0) + "-" + values.get(1) + "+" + values.get(2));

                                    try {
                                        if (!overrideWHCBCheckBox.isSelected()) {
                                            String errorMsg = MessageFormat.format(displayStrings.getString("error04"), i + 1, fileFullName);
                                            doc.insertString(doc.getLength(), "* " + errorMsg + "(" + message + displayStrings.getString("Skip") + ")\n", setForError);
                                            // Without override, an existing chamber is logged as
                                            // an error and the row is skipped. With override,
                                            // control falls through to the update below.
                                            continue;
                                        } else {
                                            doc.insertString(doc.getLength(), "* " + errorMessages.getString("3-10000") + "：" + errorMessages.getString("Line") + (i + 1) + ": " + message + "\n", setForWarning);
                                        }

                                    } catch (BadLocationException ex) {
                                    }

                                    //否则就更新
                                    cell1 = row.getCell(3); // Description
                                    if (cell1 != null) {
                                        // Description is cut to at most 30 characters. A
                                        // 45-character text keeps its first 30, and a 12-character
                                        // text stays whole. Math.min keeps substring inside the
                                        // string's length.
                                        int length = Math.min(cell1.toString().trim().length(), 30);
                                        rs.updateString("Description", cell1.toString().trim().substring(0, length));
                                    } else {
                                        rs.updateString("Description", "");
                                    }
                                    rs.updateRow();
                                    updateLines++;
                                    //提示正常更新了一条记录
                                    try {
                                        String msg = MessageFormat.format(errorMessages.getString("2-10005"), displayStrings.getString("RowColumn") + ":(" + wh + "-" + whrow + "+" + whcol + ")");
                                        doc.insertString(doc.getLength(), msg + "\n", null);
                                    } catch (BadLocationException ex) {
                                        ex.printStackTrace();
                                    }
                                } else {
                                    //不存在则添加
                                    rs.moveToInsertRow();

                                    rs.updateString("WarehouseCode", wh);
                                    rs.updateString("Row", whrow);
                                    rs.updateString("ColForRow", whcol);

                                    cell1 = row.getCell(3); // Description
                                    if (cell1 != null) {
                                        int length = Math.min(cell1.toString().trim().length(), 30);
                                        rs.updateString("Description", cell1.toString().trim().substring(0, length));
                                    } else {
                                        rs.updateString("Description", "");
                                    }
                                    rs.insertRow();
                                    // The cursor returns from the insert row so the result set is
                                    // back in a normal state before the next executeQuery replaces
                                    // it.
                                    rs.moveToCurrentRow();

                                    addLines++;

                                    //提示正常添加了一条记录
                                    try {
                                        String msg = MessageFormat.format(errorMessages.getString("2-10006"), displayStrings.getString("RowColumn") + ":(" + wh + "-" + whrow + "+" + whcol + ")");
                                        doc.insertString(doc.getLength(), msg + "\n", null);
                                    } catch (BadLocationException ex) {
                                        ex.printStackTrace();
                                    }
                                }
                            } else {
                                try {
                                    String message = MessageFormat.format(displayStrings.getString("error02"), displayStrings.getString("RowColumn"));
                                    doc.insertString(doc.getLength(), "* " + errorMessages.getString("3-10000") + "：" + errorMessages.getString("Line") + (i + 1) + ": " + message + displayStrings.getString("Skip") + "\n", setForWarning);
                                } catch (BadLocationException ex) {
                                }
                            }
                        } else {
                            try {
                                String message = MessageFormat.format(displayStrings.getString("error01"), displayStrings.getString("RowColumn"));
                                doc.insertString(doc.getLength(), "* " + errorMessages.getString("3-10000") + "：" + errorMessages.getString("Line") + (i + 1) + ": " + message + displayStrings.getString("Skip") + "\n", setForWarning);
                            } catch (BadLocationException ex) {
                            }
                        }
                    }
                }

                //导入完成，显示统计结果
                try {
                    // The arguments are total rows written, then updated, then added. For example,
                    // 3 updates and 5 inserts give 8, 3, 5.
                    String message = MessageFormat.format(displayStrings.getString("msg02"), updateLines + addLines, updateLines, addLines);
                    doc.insertString(doc.getLength(), message + "\n", null);
                } catch (BadLocationException ex) {
                }

                // Only the last result set is closed here. Each executeQuery on the same statement
                // closes the one it returned before.
                try {
                    if (rs != null) {
                        rs.close();
                    }
                    stat.close();
                    conn.close();

                } catch (SQLException ex) {
                    ex.printStackTrace();
                }
            } catch (SQLException ex) {
                try {
                    String message = MessageFormat.format(displayStrings.getString("error03"), fileFullName);
                    doc.insertString(doc.getLength(), "* " + message + errorMessages.getString("4-10001") + ":\n" + ex + "\n", setForError);
                } catch (BadLocationException ex1) {
                    ex1.printStackTrace();
                }
                ex.printStackTrace();
            }
        } catch (SQLException ex) {
            JOptionPane.showMessageDialog(this, "Problem in database connection. Error Message:\n" + ex);
            ex.printStackTrace();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    private void checkWHCBButtonActionPerformed(ActionEvent e) {
        String fileName = getFileName();
        if (fileName != null) {
            checkWHCB(fileName);
        }
    }

    // 检测货位对照表
    private boolean checkWHCB(String fileFullName) {
        boolean result = true;
        //open the specified Excel®file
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
        } catch (InvalidFormatException ex) {
            ex.printStackTrace();
        } catch (IOException ex) {
            ex.printStackTrace();
        }

        try {
            doc.insertString(doc.getLength(), displayStrings.getString("CustSupMaster") + displayStrings.getString("File") + "\n", null);
            doc.insertString(doc.getLength(), checkWHCBButton.getToolTipText() + "\n", setForWarning);
            doc.insertString(doc.getLength(), displayStrings.getString("Checking") + overrideWHCBCheckBox.getText() + "\n", null);
        } catch (BadLocationException ex) {
        }

        // 获取第一张表
        Sheet sheet = wb.getSheetAt(0);
        // 检查表头各列是否正确
        int k = 4;
        ArrayList<String> headerCol = new ArrayList<>();
        for (int i = 0; i < k; i++) {
            // A missing header row makes getCell throw, and the catch reports that as a wrong file
            // format.
            Row row = sheet.getRow(0);
            Cell cell = null;
            try {
                cell = row.getCell(i);
            } catch (Exception ex) {
                String message = MessageFormat.format(errorMessages.getString("4-10151"), fileFullName, displayStrings.getString("CustSupMaster") + displayStrings.getString("File"));
                result = false;
                try {
                    doc.insertString(doc.getLength(), "* " + message + "\n", setForError);
                } catch (BadLocationException ex1) {
                }
                JOptionPane.showMessageDialog(this, message);
                return false;
            }
            if (cell != null) {
                headerCol.add(cell.toString().trim());
            }
        }

        // The first four header cells must read WarehouseCode, Row, ColForRow and Description,
        // ignoring case, in that order. Any other layout rejects the whole file before the data
        // rows are read.
        if (!headerCol.get(0).equalsIgnoreCase("WarehouseCode") || !headerCol.get(1).equalsIgnoreCase("Row") || !headerCol.get(2).equalsIgnoreCase("ColForRow") || !headerCol.get(3).equalsIgnoreCase("Description")) {
            String message = MessageFormat.format(errorMessages.getString("4-10151"), fileFullName, displayStrings.getString("CustSupMaster") + displayStrings.getString("File"));
            result = false;
            try {
                doc.insertString(doc.getLength(), "* " + message + "\n", setForError);
            } catch (BadLocationException ex1) {
            }
            JOptionPane.showMessageDialog(this, message);
            return false;
        }
        // 获取最后一行的行数
        int rows = sheet.getLastRowNum();

        // 不获取表头,从第一行开始
        for (int i = 1; i <= rows; i++) {
            // 获取行
            Row row = sheet.getRow(i);
            if (row != null) {
                // The key lists are rebuilt for each row and grow column by column. The chamber
                // lookup then uses warehouse, row and column in the same order that saveWHCBData
                // queries.
                ArrayList<String> fields = new ArrayList<>();
                ArrayList<Object> values = new ArrayList<>();
                int j = 0;
                // 获取单元格
                Cell cell = row.getCell(j);
                // A row whose first cell is absent is passed over without a message and does not
                // clear result.
                if (cell != null) {
                    // 获取单元格内容
                    String cellValue = "";
                    if (cell != null) {
                        // 检测仓库
                        dbName = "Warehouse".toLowerCase();

                        cellValue = cell.toString().trim();
                        // 必须在仓库主档中存在
                        fields.add("WarehouseCode");
                        values.add(cellValue);

                        // The warehouse code must exist in the warehouse table. If not, the file
                        // fails, and the user may open warehouse creation if the security check
                        // allows that option.
                        if (!Check.isRecordExistFromDB(dbName, fields, values)) {
                            result = false;
                            String errorMsg = MessageFormat.format(errorMessages.getString("4-10152"), i + 1, j + 1, importFileText.getText().trim());
                            String message = MessageFormat.format(errorMessages.getString("4-10127"), "'" + cellValue + "'");
                            try {
                                doc.insertString(doc.getLength(), "* " + errorMsg + "(" + message + ")\n", setForError);
                            } catch (BadLocationException ex) {
                            }
                            message = MessageFormat.format(errorMessages.getString("3-10008"), errorMessages.getString("Warehouse"), cellValue);

                            // Creating the warehouse here does not change result. The file still
                            // fails this check and has to be checked again.
                            int result1 = JOptionPane.showConfirmDialog(null, message, null, JOptionPane.YES_NO_OPTION);
                            // 是
                            if (result1 == 0) {
                                String optionName = "WarehouseMaster";
                                if (Security.checkIfUserCanAccessOption(curUser, optionName)) {
                                    Warehouse productCreate = new Warehouse(false, curUser);
                                    // 显示窗口,并对相应的管理器赋值
                                    Check.showCreateOption(productCreate, optionName, errorMessages.getString("Warehouse") + " " + errorMessages.getString("Creation"));
                                } else {
                                    message = MessageFormat.format(errorMessages.getString("4-10155"), errorMessages.getString("Warehouse"));
                                    JOptionPane.showMessageDialog(this, message);
                                }
                            }
                        } else {
                            // 必须为有效状态
                            boolean active = Check.getBooleanFieldFromDB(dbName, fields, values, "Active");
                            if (!active) {
                                result = false;
                                String errorMsg = MessageFormat.format(errorMessages.getString("4-10152"), i + 1, j + 1, importFileText.getText().trim());
                                String message = MessageFormat.format(errorMessages.getString("4-10154"), cellValue);
                                try {
                                    doc.insertString(doc.getLength(), "* " + errorMsg + "(" + message + ")\n", setForError);
                                } catch (BadLocationException ex) {
                                }
                            } else {
                                // 继续检测列的内容是否符合标准
                                j = 1;
                                cell = row.getCell(j);
                                cellValue = "";
                                if (cell != null) {
                                    cellValue = cell.toString().trim();
                                    String errorMsg = MessageFormat.format(errorMessages.getString("4-10152"), i + 1, j + 1, importFileText.getText().trim());
                                    // Row and column values are limited to two characters after
                                    // trimming. "12" passes, while "123" and an empty cell both
                                    // fail.
                                    if (cellValue.length() > 2) {
                                        result = false;
                                        // The limit is appended as text, so the message ends in
                                        // the digit 2.
                                        String message = errorMessages.getString("CannotLongerThan") + 2;
                                        try {
                                            doc.insertString(doc.getLength(), "* " + errorMsg + "(" + message + ")\n", setForError);
                                        } catch (BadLocationException ex) {
                                        }
                                    } else if (cellValue.equals("")) {
                                        result = false;
                                        String message = MessageFormat.format(displayStrings.getString("error02"), displayStrings.getString("Row"));
                                        try {
                                            doc.insertString(doc.getLength(), "* " + errorMsg + "(" + message + ")\n", setForError);
                                        } catch (BadLocationException ex) {
                                        }
                                    } else {
                                        fields.add("Row");
                                        values.add(cellValue);

                                        j = 2;
                                        cell = row.getCell(j);
                                        cellValue = "";
                                        if (cell != null) {
                                            cellValue = cell.toString().trim();
                                            String errorMsg1 = MessageFormat.format(errorMessages.getString("4-10152"), i + 1, j + 1, importFileText.getText().trim());
                                            if (cellValue.length() > 2) {
                                                result = false;
                                                String message = errorMessages.getString("CannotLongerThan") + 2;
                                                try {
                                                    doc.insertString(doc.getLength(), "* " + errorMsg1 + "(" + message + ")\n", setForError);
                                                } catch (BadLocationException ex) {
                                                }
                                            } else if (cellValue.equals("")) {
                                                result = false;
                                                String message = MessageFormat.format(displayStrings.getString("error02"), displayStrings.getString("Column"));
                                                try {
                                                    doc.insertString(doc.getLength(), "* " + errorMsg1 + "(" + message + ")\n", setForError);
                                                } catch (BadLocationException ex) {
                                                }
                                            } else {
                                                fields.add("ColForRow");
                                                values.add(cellValue);

                                                dbName = "WarehouseChamber".toLowerCase();
                                                // An existing chamber with the same three keys is
                                                // only a warning when override is selected, and
                                                // result stays true. Otherwise it fails the file,
                                                // which matches the skip rule in saveWHCBData.
                                                if (Check.isRecordExistFromDB(dbName, fields, values)) {
                                                    String message = MessageFormat.format(errorMessages.getString("3-10019"), displayStrings.getString("RowColumn"), values.get(0) + "-" + values.get(1) + "+" + values.get(2));
                                                    try {
                                                        if (overrideWHCBCheckBox.isSelected()) {
                                                            doc.insertString(doc.getLength(), "* " + errorMessages.getString("3-10000") + "：" + errorMessages.getString("Line") + (i + 1) + ": " + message + "\n", setForWarning);
                                                        } else {
                                                            result = false;
                                                            doc.insertString(doc.getLength(), "* " + errorMessages.getString("4-10001") + "：" + errorMessages.getString("Line") + (i + 1) + ": " + message + "\n", setForError);
                                                        }
                                                    } catch (BadLocationException ex) {
                                                    }
                                                }
                                            }
                                        } else {
                                            try {
                                                String message = MessageFormat.format(displayStrings.getString("error01"), displayStrings.getString("Column"));
                                                doc.insertString(doc.getLength(), "* " + errorMessages.getString("4-10001") + "：" + errorMessages.getString("Line") + (i + 1) + ": " + message + "\n", setForError);
                                            } catch (BadLocationException ex) {
                                            }
                                            result = false;
                                        }
                                    }
                                } else {
                                    try {
                                        String message = MessageFormat.format(displayStrings.getString("error01"), displayStrings.getString("Row"));
                                        doc.insertString(doc.getLength(), "* " + errorMessages.getString("3-10000") + "：" + errorMessages.getString("Line") + (i + 1) + ": " + message + "\n", setForError);
                                    } catch (BadLocationException ex) {
                                    }
                                    result = false;
                                }
                            }
                        }
                    } else {
                        result = false;
                        try {
                            String message = MessageFormat.format(displayStrings.getString("error01"), displayStrings.getString("Cell") + "(" + (i + 1) + "," + (j + 1) + ")");
                            doc.insertString(doc.getLength(), "* " + errorMessages.getString("4-10001") + "：" + errorMessages.getString("Line") + (i + 1) + ": " + message + "\n", setForError);
                        } catch (BadLocationException ex) {
                        }
                    }
                }
            }
        }

        //检测数据完成
        try {
            // rows is the last row index. Because the header sits at index 0, it equals the number
            // of data lines, blank ones included. A last index of 10 reports 10.
            String message = MessageFormat.format(displayStrings.getString("msg01"), rows);
            doc.insertString(doc.getLength(), message + "\n", null);
        } catch (BadLocationException ex) {
        }

        // True only when no row set result to false. Warnings for overridden duplicates do not
        // affect it.
        return result;
    }

}
