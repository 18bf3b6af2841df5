/*
 * Swing panel that lists every inventory movement of one product from a chosen start date, with a
 * running stock balance, and prints or exports that list. The constructor loads the locale
 * bundles, builds and localizes the widgets, then wires the product field and builds a 12-column
 * table model shown through a sorter; the result area stays hidden until the first query.
 * Next/Update normalizes and validates the product, clears the model and calls fillTable, which
 * reads product data, the current stock, then history and current journal rows through
 * setTableLine, and derives the balances backward from the current stock. Print and export read
 * the filled table and the read-only product and date fields set by that query.
 */
package inventory.inquiry;

import com.sun.rowset.CachedRowSetImpl;

import inventory.print.InventoryOrderPrt;

import java.awt.Component;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.DateFormat;
import java.text.MessageFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.ButtonGroup;
import javax.swing.GroupLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.table.TableColumnModel;

import welleria.Class.Check;
import welleria.Class.Converter;
import welleria.Class.DBConnection;
import welleria.Class.DateChooser;
import welleria.Class.DecimalCellRenderer;
import welleria.Class.WelleriaTableModel;
import welleria.Class.SelectionOptions;
import welleria.Class.TableSorter;
import welleria.Class.ValidateChecking;
import welleria.Entity.User;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.CreationHelper;
import org.apache.poi.ss.usermodel.DataFormat;
import org.apache.poi.ss.usermodel.IndexedColors;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.util.CellRangeAddress;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

/**
 * 
 * <p>
 * 产品出入库明细查询类的说明
 * </P>
 */
public class InvLogByProdDate extends JPanel {

    /**
     * Journal table names spliced into the SQL of fillTable: dbHeader with dbDetail form one
     * header/detail pair and dbHisHeader with dbHisDetail another, each pair joined on
     * CompanyCode, WHJNL and Line. Lowercasing keeps every query using the names in one case.
     */
    private String              dbHeader          = "InventoryCurHeader".toLowerCase();
    private String              dbDetail          = "InventoryCurDetail".toLowerCase();
    private String              dbHisHeader       = "InventoryHisHeader".toLowerCase();
    private String              dbHisDetail       = "InventoryHisDetail".toLowerCase();
    /**
     * Table holding a Quantity per ProductNo and CompanyCode; fillTable reads it as the current
     * stock from which every balance is derived.
     */
    private String              dbStockHeader     = "StockBalHeader".toLowerCase();

    /**
     * Static, so all panels share it; each constructor call resets it to 1 January of the current
     * year at 00:00:00, which becomes the initial start date of the query.
     */
    private static Calendar defaultDate        = Calendar.getInstance();                 // 系统缺省日历
    /**
     * Also static and reset by every constructor call, to 1 January 2999 at midnight.
     */
    private static Calendar mySQLDefaultDate = Calendar.getInstance();

    /**
     * Holds the rows in the order fillTable appends them. detailTable shows them through a
     * TableSorter, so after a header click the view order differs from the model order; the
     * balances and the print's opening stock use model order, while the export and row clicks use
     * view order.
     */
    private WelleriaTableModel          tableModel;
    private TableColumnModel            colModel;
    /**
     * Template row with one typed value per column: strings, a Date, three doubles for price,
     * quantity and balance, three ints for WHJnl, Line and Seq, and a string for the reason. Each
     * new row is a clone of it, so the casts to Date, double and int in fillTable, printing and
     * export find the types they expect.
     */
    private Vector < Object >           blankLine         = new Vector < > ();

    /**
     * Fraction digits allowed for prices: costFormat allows at most this many and the price column
     * renderer uses the same count.
     */
    final private int           costDecimal = 6;
    /**
     * Default-locale number format with 0 to 6 fraction digits; fillTable uses it to parse the
     * stock quantity text back into a double.
     */
    private NumberFormat        costFormat;
    private ResourceBundle      displayStrings;
    private ResourceBundle      errorMessages;
    /**
     * Replaced by the constructor argument; its company code and locale drive every query and
     * every bundle lookup.
     */
    private User                curUser           = new User();
    private String              font;                                               // 统一字体用

    // 自动创建变量
    private JLabel              curProductLabel;
    private JTextField          curProductText;
    private JLabel              curStartDateLabel;
    private JFormattedTextField curStartDateText;
    private JTable              detailTable;
    private JRadioButton        enRB;
    private JScrollPane         jScrollPane1;
    private JSeparator          jSeparator1;
    private ButtonGroup         languageButtonGroup;
    private JLabel              languageLabel;
    private JButton             nextButton;
    private JButton             outExcelButton;
    private JButton             printButton;
    private JLabel              productLabel;
    private JTextField          productText;
    private JLabel              qtyLabel;
    private JFormattedTextField qtyText;
    private JRadioButton        scRB;
    private JButton             startDateButton;
    private JLabel              startDateLabel;
    private JFormattedTextField startDateText;
    private JLabel              statusDescription;
    private JLabel              statusLabel;
    private JTextField          statusText;
    private JRadioButton        tcRB;
    private JLabel              titleLabel;
    private JLabel              uomLabel;

    // End of variables declaration

    /**
     * Creates the inquiry panel for the given user.
     */
    public InvLogByProdDate(User user) {
        // The order of steps matters: the bundles must be loaded before updateDisplay reads them,
        // and initComponents must create the widgets before updateDisplay and setComponents touch
        // them.
        curUser = user;
        setCurrentLocale();

        int curYear = Calendar.getInstance().get(Calendar.YEAR); // 当前年份
        // Month 0 is January, so for a run in any year Y this yields 1 January Y at 00:00:00.
        defaultDate.set(curYear, 0, 1, 0, 0, 0); // 1月1日，凌晨0点0分0秒
        mySQLDefaultDate.set(2999, 0, 1, 0, 0, 0);

        // This format and the quantity field's format both come from
        // NumberFormat.getNumberInstance() for the default locale, so the text one writes is read
        // by the other with the same grouping and decimal symbols; under an English locale 1,234.5
        // parses back to 1234.5.
        costFormat = NumberFormat.getNumberInstance();
        costFormat.setMaximumFractionDigits(costDecimal);
        costFormat.setMinimumFractionDigits(0);
        initComponents();

        updateDisplay();
        setComponents(dbHeader, dbDetail);
    }

    /**
     * Both bundles follow the user's locale; a key later missing from them makes getString throw
     * MissingResourceException, which only the header translation loop in setComponents catches.
     */
    private void setCurrentLocale() {
        displayStrings = ResourceBundle.getBundle("InventoryStrings", curUser.getLocale());
        errorMessages = ResourceBundle.getBundle("ErrorFile", curUser.getLocale());
    }

    /**
     * Font names and sizes come from the display bundle; a fontSize of 12, for example, gives a
     * 16-point bold title and 12-point plain text. A non-numeric size entry makes Integer.parseInt
     * throw NumberFormatException during construction.
     */
    private void updateDisplay() {
        // 使自身的组件按照新设定的字体重新设置字体
        String fontType = displayStrings.getString("font");
        int fontSize = Integer.parseInt(displayStrings.getString("fontSize"));
        String englishFontType = displayStrings.getString("EnglishFont");
        int EnglishFontSize = Integer.parseInt(displayStrings.getString("EnglishFontSize"));
        Font titleFont = new Font(fontType, Font.BOLD, fontSize + 4);// 标题字体
        Font font = new Font(fontType, Font.PLAIN, fontSize);// 普通字体
        Font engFont = new Font(englishFontType, Font.PLAIN, EnglishFontSize);// 英文字体
        Font boldFont = new Font(fontType, Font.BOLD | Font.ITALIC, fontSize + 2);// 鎏金字体，表示重要字段

        // getComponents returns only the panel's direct children, so the table inside the scroll
        // pane is not reached here; its body and header fonts are set separately below.
        for (Component c : getComponents()) {
            c.setFont(font);
        }
        // Set after the loop, because the loop has just given the title the plain font as well.
        titleLabel.setFont(titleFont);

        // 字段的中英对照
        titleLabel.setText(displayStrings.getString("invLogInqByDate"));
        productLabel.setText(displayStrings.getString("productLabel"));
        curProductLabel.setText(displayStrings.getString("productLabel"));
        statusLabel.setText(displayStrings.getString("Status"));
        // A fixed height of 18 pixels, whatever font size the bundle gives.
        detailTable.setRowHeight(18);
        qtyLabel.setText(displayStrings.getString("curInvQty"));
        startDateLabel.setText(displayStrings.getString("startDate"));
        curStartDateLabel.setText(displayStrings.getString("startDate"));
        printButton.setText(displayStrings.getString("printButton"));
        outExcelButton.setText(displayStrings.getString("toExcelButton"));
        detailTable.setFont(font);
        detailTable.getTableHeader().setFont(font);

        // 语言选择对照
        languageLabel.setText(errorMessages.getString("ReportLanguage"));
        enRB.setText(errorMessages.getString("EN"));
        scRB.setText(errorMessages.getString("SC"));
        tcRB.setText(errorMessages.getString("TC"));
    }

    /**
     * Appends to blankLine and adds listeners each time it runs, so it runs once per panel, from
     * the constructor. It leaves the table model empty, the result area hidden and one report
     * language preselected.
     */
    private void setComponents(String tableHeader, String tableDetail) {
        ArrayList < String > fields = new ArrayList < > ();
        ArrayList < Object > values = new ArrayList < > ();

        fields.add("Code");
        values.add(curUser.getCompanyCode());

        // 设定产品编号
        uomLabel.setText("");
        productText.setText("");
        // Releasing the right button opens a product picker. getModifiers() must equal exactly 4,
        // the value of InputEvent.BUTTON3_MASK, so a right click made while holding Shift or Ctrl
        // adds that key's bit and does not open it.
        productText.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseReleased(MouseEvent e) {
                // Kept so a cancelled pick can restore it; it also seeds the picker's search text,
                // e.g. typing AB and then right-clicking searches for AB.
                String tempOriginal = productText.getText();
                if (e.getModifiers() == 4) { // 点击鼠标右键
                    productText.setText("");
                    SelectionOptions selection = null;
                    if (selection == null) {
                        String[] searchFieldNames = { "ProductNo", "Description" };
                        String[] fieldsForShow = { "MPQ", "UOM" };
                        String search = tempOriginal;
                        ArrayList < String > conditionList = new ArrayList < > ();
                        ArrayList < Object > conditionValues = new ArrayList < > ();
                        conditionList.add("Status");
                        conditionValues.add("A");
                        // Searches Product rows by ProductNo and Description, shows MPQ and UOM
                        // beside each, and lists only rows whose Status is A.
                        selection = new SelectionOptions("Product", searchFieldNames, fieldsForShow, search, conditionList, conditionValues, curUser);
                    }
                    // On a confirmed pick the chosen value replaces the text and focus moves to
                    // the next component; on cancel the original text comes back and focus stays
                    // in the field.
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
        productText.setToolTipText(errorMessages.getString("0-10001")); // 提示输入错误
        // Enter normalizes the code the same way the Next/Update button does: upper-cased, trimmed
        // and stripped of backslashes, so ' ab\12 ' becomes AB12. A code that fails
        // ValidateChecking.product keeps focus with its text selected for retyping; a valid one
        // passes focus on.
        productText.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                String productNo = productText.getText().toUpperCase().trim().replace("\\", "");
                productText.setText(productNo);
                if (!ValidateChecking.product(productNo, false)) {
                    productText.requestFocus();
                    productText.selectAll();
                    return;
                } else {
                    ((JTextField) e.getSource()).transferFocus();
                }
            }

        });

        // The start date always opens at 1 January of the current year, taken from the shared
        // defaultDate.
        startDateText.setValue(defaultDate.getTime());   // 用系统缺省日期

        // initComponents gives this field and the product field a 20-character text, which is
        // replaced with empty text here before the panel is shown.
        curProductText.setText("");

        // Table初始化
        Vector < String > header = new Vector < > ();
        // Header entries are bundle keys, translated in the loop further down. Column positions
        // are fixed and used by index everywhere: 3 type, 5 price, 6 signed quantity, 7 balance, 8
        // to 11 WHJnl, Line, Seq and Reason.
        header.addElement("WarehouseCode");
        header.addElement("dateLabel");
        header.addElement("OrderNumber");
        header.addElement("typeLabel");
        header.addElement("Currency");
        header.addElement("Price");
        header.addElement("Quantity");
        header.addElement("Balance");
        header.addElement("WHJnl");
        header.addElement("Line");
        header.addElement("Seq");
        header.addElement("Reason");

        // Values line up with the twelve header columns; new Date() only fills the template's date
        // column and is overwritten for every real row.
        blankLine.add("");
        blankLine.add(new java.util.Date());
        blankLine.add("");
        blankLine.add("");
        blankLine.add("");
        blankLine.add(0d);
        blankLine.add(0d);
        blankLine.add(0d);
        blankLine.add(0); // whjnl
        blankLine.add(0); // line
        blankLine.add(0); // seq
        blankLine.add("");

        // 初始化Table
        // 限制合适的列字数
        ArrayList < Integer > fixedCols = new ArrayList < > ();
        // Every column index from 0 to 11 is passed to the model.
        fixedCols.add(0);
        fixedCols.add(1);
        fixedCols.add(2);
        fixedCols.add(3);
        fixedCols.add(4);
        fixedCols.add(5);
        fixedCols.add(6);
        fixedCols.add(7);
        fixedCols.add(8);
        fixedCols.add(9);
        fixedCols.add(10);
        fixedCols.add(11);
        tableModel = new WelleriaTableModel(fixedCols);
        // Column names are installed with no data rows.
        tableModel.setDataVector(new Vector(), header);

        // This blank row is removed again by setEnableOfTable(false) below, which empties the
        // model: with a row count of 1 its loop removes row 0 once.
        tableModel.addRow((Vector)blankLine.clone());

        // 可按表头排序
        TableSorter sorterBySL = new TableSorter(tableModel);
        // Clicking a header sorts only the view; rows in tableModel keep their insertion order, so
        // code that reads detailTable sees sorted rows and code that reads tableModel does not.
        detailTable.setModel(sorterBySL);
        sorterBySL.setTableHeader(detailTable.getTableHeader());
        detailTable.getTableHeader().setToolTipText(errorMessages.getString("TableSorting"));
        detailTable.setToolTipText(displayStrings.getString("TableDetailToolTips"));
        // Single selection, so detailTableMouseClicked deals with one row at a time.
        detailTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

        // 指定固定点大小列宽
        colModel = detailTable.getColumnModel();

        // 费用数据的显示宽度，固定为容许最大和最小位数。
        DecimalCellRenderer amountShow6 = new DecimalCellRenderer(SwingConstants.CENTER, costDecimal);
        // The price column shows up to six decimals, centred.
        colModel.getColumn(5).setCellRenderer(amountShow6);

        // 隐藏数据列，宽度为0
        for (int i = 8; i < detailTable.getColumnCount(); i++) {
            // Columns 8 to 11 (WHJnl, Line, Seq, Reason) get zero width on both the table's and
            // the header's column model, so they stay in the model and the view for export and
            // lookups but take no screen space; the loop runs to getColumnCount, so any column
            // added after Reason would be hidden too.
            colModel.getColumn(i).setMaxWidth(0);
            colModel.getColumn(i).setMinWidth(0);
            detailTable.getTableHeader().getColumnModel().getColumn(i).setMaxWidth(0);
            detailTable.getTableHeader().getColumnModel().getColumn(i).setMinWidth(0);
        }

        // 语言变换需要修正table title
        for (int i = 0; i < detailTable.getColumnCount(); i++) {
            // Each header value is used as a bundle key; a missing key throws
            // MissingResourceException, which is swallowed so the raw key, e.g. WHJnl, stays as
            // the header text.
            String columnName = detailTable.getColumnName(i);
            String colName = columnName;
            try {
                colName = displayStrings.getString(columnName);
            } catch (Exception e) {
            }
            colModel.getColumn(i).setHeaderValue(colName);
        }
        // Hides the result widgets, empties the model and labels the button Next, so nothing shows
        // until the first query.
        setEnableOfTable(false);

        // 报表语言选择
        languageButtonGroup.add(enRB);
        languageButtonGroup.add(scRB);
        languageButtonGroup.add(tcRB);
        // zh with HK or TW selects traditional Chinese, zh with any other country selects
        // simplified Chinese, and every other language selects English; e.g. zh_TW gives tcRB,
        // zh_CN gives scRB, fr_FR gives enRB.
        String lang = curUser.getLocale().getLanguage();
        String country = curUser.getLocale().getCountry();
        if (lang.equalsIgnoreCase("zh")) {
            if (country.equalsIgnoreCase("hk") || country.equalsIgnoreCase("tw")) {
                tcRB.setSelected(true);
            } else {
                scRB.setSelected(true);
            }
        } else {
            enRB.setSelected(true);
        }
    }

    /**
     * Loads the inventory log of the entered product from the start date into the table
     */
    protected void fillTable() {
        // Get title line data
        curProductText.setText(productText.getText().toUpperCase());
        // The read-only copies record what was queried; printing and export read them, so editing
        // the input fields afterwards does not change what they report until the next query.
        curStartDateText.setValue(startDateText.getValue());

        ArrayList < String > fields = new ArrayList < > ();
        ArrayList < Object > values = new ArrayList < > ();

        // Three conditions in the order of their placeholders: company, product and a date no
        // earlier than the start. CompanyCode is qualified with the header alias a because both
        // joined tables have that column.
        fields.add("a.CompanyCode");
        fields.add("ProductNo");
        fields.add("Date");

        values.add(curUser.getCompanyCode());
        values.add(productText.getText().toUpperCase());
        java.util.Date startDate = (java.util.Date) startDateText.getValue();
        values.add(Converter.toMySQLDateTime(startDate, true));

        // For example a.CompanyCode=? AND ProductNo=? AND Date>=?; the loops below bind values by
        // position, so fields and values must stay in the same order.
        String conditions = fields.get(0) + "=? AND " + fields.get(1) + "=? AND " + fields.get(2) + ">=?";
        // First reads the product itself, for its unit and status code.
        String sql = "SELECT * FROM product WHERE " + "ProductNo=?";
        try {
            Connection conn = new DBConnection().getConnection(false);
            try {
                Statement stat = conn.createStatement();
                PreparedStatement pstat = conn.prepareStatement(sql);
                pstat.setString(1, productText.getText());
                ResultSet rs = pstat.executeQuery();
                // If the product is not found, the unit and status are cleared.
                if (rs != null & rs.next()) {
                    uomLabel.setText(rs.getString("UOM"));
                    statusText.setText(rs.getString("Status"));
                } else {
                    uomLabel.setText("");
                    statusText.setText("");
                }
                pstat.close();
                // 取得现库存数量
                sql = "SELECT * FROM " + dbStockHeader + " WHERE ProductNo=? AND CompanyCode=?";
                pstat = conn.prepareStatement(sql);
                pstat.setString(1, productText.getText());
                pstat.setString(2, curUser.getCompanyCode());
                rs = pstat.executeQuery();
                // Without a stock row for this product and company, the current quantity is taken
                // as 0 and the balances below start from it.
                if (rs != null & rs.next()) {
                    qtyText.setValue(rs.getDouble("Quantity"));
                } else {
                    qtyText.setValue(0d);
                }
                pstat.close();
                // 读取History
                sql = "SELECT * FROM " + dbHisHeader + " a JOIN " + dbHisDetail + " b" + " ON a.CompanyCode=b.CompanyCode AND a.WHJNL = b.WHJNL AND a.Line = b.Line"
                        + " WHERE " + conditions + " ORDER BY Date, a.WHJnl, a.Line, b.Seq";

                // History rows are appended first and the rows of the other pair after them, each
                // sorted by Date, WHJnl, Line and Seq, so the model runs oldest to newest as long
                // as every history row predates every current row; the backward balance loop
                // depends on that order.
                pstat = conn.prepareStatement(sql);
                for (int i = 0; i < values.size(); i++) {
                    // Values bind as objects, placeholder 1 to the company, 2 to the product and 3
                    // to the converted start date.
                    pstat.setObject(i + 1, values.get(i));
                }
                rs = pstat.executeQuery();
                // The rows are copied into a CachedRowSetImpl, a JDK-internal com.sun class, so
                // setTableLine can rewind them with beforeFirst apart from the statement, which is
                // closed right after.
                CachedRowSetImpl rsCache = new CachedRowSetImpl();
                rsCache.populate(rs);
                setTableLine(rsCache);
                pstat.close();
                // 读取当前库存
                sql = "SELECT * FROM " + dbHeader + " a JOIN " + dbDetail + " b" + " ON a.CompanyCode=b.CompanyCode AND a.WHJNL = b.WHJNL AND a.Line = b.Line"
                        + " WHERE " + conditions + " ORDER BY Date, a.WHJnl, a.Line, b.Seq";

                pstat = conn.prepareStatement(sql);
                for (int i = 0; i < values.size(); i++) {
                    pstat.setObject(i + 1, values.get(i));
                }
                rs = pstat.executeQuery();
                rsCache = new CachedRowSetImpl();
                rsCache.populate(rs);
                // These rows land after the history rows in the model.
                setTableLine(rsCache);
                pstat.close();
                // 从现库存倒推每行的结余数量
                double curStockQty = 0d;
                // Balances are rebuilt backwards from current stock, last row first: each row gets
                // the running value, then its signed quantity is subtracted unless its type is E.
                // With stock 100, a last row of -20 and a row before it of +30, the last shows
                // 100, the one before 120, and 90 is left. If the text cannot be parsed the start
                // is 0.
                try {
                    // Reads the text the quantity field shows rather than the double that was
                    // queried, so the start is the displayed value.
                    curStockQty = costFormat.parse(qtyText.getText()).doubleValue();
                } catch (ParseException e1) {
                    e1.printStackTrace();
                }
                // Runs over tableModel, not the sorted view, so it walks the rows in query order.
                for (int i = tableModel.getRowCount() - 1; i >= 0; i--) {
                    String type = (String) tableModel.getValueAt(i, 3);
                    tableModel.setValueAt(curStockQty, i, 7);
                    // Type E rows show the running balance but do not change it, the same rule the
                    // print handler uses for the opening stock.
                    if (!type.equalsIgnoreCase("E")) {
                        double lineQty = (double) tableModel.getValueAt(i, 6);
                        curStockQty = curStockQty - lineQty;
                    }
                }
                // 执行清空联接
                try {
                    // Closes the last result set and the connection; the finally block closes the
                    // connection again, which JDBC treats as a no-op once it is closed.
                    if (rs != null) rs.close();
                    stat.close();
                    conn.close();
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            } catch (SQLException e) {
                // Any SQL failure stops the remaining queries; rows already appended by
                // setTableLine stay in the table and their balances are not computed.
                JOptionPane.showMessageDialog(this, errorMessages.getString("4-10113") + "\n" + e);
                e.printStackTrace();
            } finally {
                try {
                    conn.close();
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }
        } catch (SQLException e) {
            // Failures while opening the connection, SQLException or IOException from
            // DBConnection, show the same message; the table stays empty and the status lookup
            // below still runs.
            JOptionPane.showMessageDialog(this, errorMessages.getString("4-10113") + "\n" + e);
            e.printStackTrace();
        } catch (IOException e) {
            JOptionPane.showMessageDialog(this, errorMessages.getString("4-10113") + "\n" + e);
            e.printStackTrace();
        }

        // 取得状态描述
        fields.set(0, "Category");
        // The key lists are reused for a TypeList lookup: [a.CompanyCode, ProductNo, Date] becomes
        // [Category, Type] and the values become [ProdStatus, the status shown], dropping the
        // start date from each.
        fields.set(1, "Type");
        fields.remove(fields.size() - 1);
        values.set(0, "ProdStatus");
        values.set(1, statusText.getText());
        values.remove(values.size() - 1);
        // Shows the description found for the product's status code; statusText is empty when the
        // product was not found.
        statusDescription.setText(Check.getStrFieldFromDB("TypeList", fields, values, "Description"));
        // 把焦点锁定在第一行
        if (detailTable.getRowCount() > 0) {
            // Selects the first row of the view, whatever its sort order.
            detailTable.changeSelection(0, 0, false, false);
        }
    }

    /**
     * Appends the rows of the result set to the table.
     * @param rs
     */
    private void setTableLine(CachedRowSetImpl rs) {
        try {
            // Rewinds so the whole cached set is read even if its cursor has moved; each result
            // row becomes one new table row.
            rs.beforeFirst();
            while (rs != null && rs.next()) {
                // Cloning the template gives the new row the column types the casts elsewhere
                // expect; the balance in column 7 stays 0 until fillTable computes it.
                tableModel.addRow((Vector)blankLine.clone());
                int row = tableModel.getRowCount() - 1;
                tableModel.setValueAt(rs.getString("WarehouseCode"), row, 0);
                tableModel.setValueAt(rs.getDate("Date"), row, 1);
                tableModel.setValueAt(rs.getString("OrderNumber"), row, 2);
                String type = rs.getString("Type");
                tableModel.setValueAt(type, row, 3);
                tableModel.setValueAt(rs.getString("Currency"), row, 4);
                tableModel.setValueAt(rs.getDouble("UnitPrice"), row, 5);
                double lineQty = rs.getDouble("Quantity");
                // Quantities of types T, H, U and O, in either case, are stored negated and all
                // other types as read; e.g. a stored 5 of type o becomes -5, while a 5 of another
                // type stays 5. The balance loop and the print's opening stock work on these
                // signed values.
                if (type.equalsIgnoreCase("T") || type.equalsIgnoreCase("H") || type.equalsIgnoreCase("U")
                        || type.equalsIgnoreCase("O")) {
                    lineQty = 0 - lineQty;
                }
                tableModel.setValueAt(lineQty, row, 6);
                // WHJnl, Line, Seq and Reason fill the hidden columns; the export reads Line, Seq
                // and Reason from them.
                tableModel.setValueAt(rs.getInt("WHJnl"), row, 8);
                tableModel.setValueAt(rs.getInt("Line"), row, 9);
                tableModel.setValueAt(rs.getInt("Seq"), row, 10);
                tableModel.setValueAt(rs.getString("Reason"), row, 11);
            }
        } catch (SQLException e) {
            // A failure part way through leaves the rows appended so far in the model.
            e.printStackTrace();
        }

    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    private void initComponents() {

        languageButtonGroup = new ButtonGroup();
        titleLabel = new JLabel();
        productLabel = new JLabel();
        productText = new JTextField();
        jScrollPane1 = new JScrollPane();
        detailTable = new JTable();
        nextButton = new JButton();
        qtyLabel = new JLabel();
        // Uses the default-locale number format, the same kind costFormat uses, so fillTable can
        // parse this field's text back.
        qtyText = new JFormattedTextField(NumberFormat.getNumberInstance());
        startDateLabel = new JLabel();
        // Dates are shown and parsed in the user's locale MEDIUM style; setValue with a Date is
        // what fills the field, and the text set below is replaced in setComponents.
        startDateText = new JFormattedTextField(DateFormat.getDateInstance(DateFormat.MEDIUM, curUser.getLocale()));
        uomLabel = new JLabel();
        statusLabel = new JLabel();
        statusDescription = new JLabel();
        statusText = new JTextField();
        // The icon path is relative, so it resolves against the working directory.
        startDateButton = new JButton(new ImageIcon("config/calenda.gif"));
        curProductLabel = new JLabel();
        curProductText = new JTextField();
        printButton = new JButton();
        curStartDateLabel = new JLabel();
        curStartDateText = new JFormattedTextField(DateFormat.getDateInstance(DateFormat.MEDIUM, curUser.getLocale()));
        languageLabel = new JLabel();
        enRB = new JRadioButton();
        scRB = new JRadioButton();
        tcRB = new JRadioButton();
        jSeparator1 = new JSeparator();
        outExcelButton = new JButton();

        // Replaced by updateDisplay, which sets the title font from the bundle.
        titleLabel.setFont(new java.awt.Font("微软雅黑", 1, 16));// NOI18N
        titleLabel.setText("Product Log Inquiry ");
        titleLabel.setFocusable(false);

        productLabel.setText("Product Code:");

        // Cleared by setComponents before the panel is shown.
        productText.setText("12345678901234567890");
        productText.setName("ProductNo");

        // Clicking the table does not first run the input verifier of the component that has
        // focus.
        detailTable.setVerifyInputWhenFocusTarget(false);
        detailTable.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent evt) {
                detailTableMouseClicked(evt);
            }
        });
        jScrollPane1.setViewportView(detailTable);

        nextButton.setText("Next/Update");
        nextButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                nextButtonActionPerformed(evt);
            }
        });

        qtyLabel.setText("Cur. Inv. Qty:");

        qtyText.setHorizontalAlignment(SwingConstants.RIGHT);
        qtyText.setText("0");
        // Disabled: its value comes only from fillTable.
        qtyText.setEnabled(false);

        startDateLabel.setText("Start Date:");

        startDateText.setText("20100101");

        uomLabel.setText("PC");

        statusLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        statusLabel.setText("Status :");

        statusDescription.setText("Status ");

        statusText.setEditable(false);
        statusText.setText(" ");

        startDateButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                startDateButtonActionPerformed(evt);
            }
        });

        curProductLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        curProductLabel.setText("Product Code:");

        curProductText.setText("12345678901234567890");
        curProductText.setEnabled(false);
        curProductText.setName("ProductNo");

        printButton.setText("Print");
        printButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                printButtonActionPerformed(evt);
            }
        });

        curStartDateLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        curStartDateLabel.setText("Start Date:");

        curStartDateText.setText("20100101");
        curStartDateText.setEnabled(false);

        languageLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        languageLabel.setText("Report Language:");

        enRB.setText("English");

        scRB.setText("S.Chinese");

        tcRB.setText("T.Chinese");

        outExcelButton.setText("Out to Excel");
        outExcelButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                outExcelButtonActionPerformed(evt);
            }
        });

        // The layout stacks, top to bottom, the input rows, the separator, the read-only query
        // summary, the table, the language choice and the three buttons.
        GroupLayout layout = new GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(layout.createSequentialGroup()
                        .addContainerGap()
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                .addGroup(layout.createSequentialGroup()
                                        .addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 714, Short.MAX_VALUE)
                                        .addContainerGap())
                                        .addGroup(layout.createSequentialGroup()
                                                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                                        .addGroup(layout.createSequentialGroup()
                                                                .addComponent(languageLabel, GroupLayout.PREFERRED_SIZE, 111, GroupLayout.PREFERRED_SIZE)
                                                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                                                .addComponent(enRB)
                                                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                                                .addComponent(scRB)
                                                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                                                .addComponent(tcRB))
                                                                .addComponent(jSeparator1, GroupLayout.DEFAULT_SIZE, 714, Short.MAX_VALUE)
                                                                .addComponent(titleLabel, GroupLayout.PREFERRED_SIZE, 292, GroupLayout.PREFERRED_SIZE)
                                                                .addGroup(layout.createSequentialGroup()
                                                                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                                                                .addGroup(layout.createSequentialGroup()
                                                                                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.TRAILING, false)
                                                                                                .addComponent(startDateLabel, GroupLayout.Alignment.LEADING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                                                                                .addComponent(productLabel, GroupLayout.Alignment.LEADING, GroupLayout.DEFAULT_SIZE, 83, Short.MAX_VALUE))
                                                                                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                                                                                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                                                                                                        .addComponent(productText, GroupLayout.PREFERRED_SIZE, 142, GroupLayout.PREFERRED_SIZE)
                                                                                                        .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                                                                                                                .addComponent(startDateText)
                                                                                                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                                                                                                .addComponent(startDateButton, GroupLayout.PREFERRED_SIZE, 28, GroupLayout.PREFERRED_SIZE)
                                                                                                                .addGap(11, 11, 11))))
                                                                                                                .addGroup(layout.createSequentialGroup()
                                                                                                                        .addComponent(qtyLabel)
                                                                                                                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                                                                                                        .addComponent(qtyText, GroupLayout.PREFERRED_SIZE, 84, GroupLayout.PREFERRED_SIZE)))
                                                                                                                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                                                                                                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                                                                                                                .addGroup(layout.createSequentialGroup()
                                                                                                                                        .addComponent(curProductLabel, GroupLayout.PREFERRED_SIZE, 117, GroupLayout.PREFERRED_SIZE)
                                                                                                                                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                                                                                                                        .addComponent(curProductText, GroupLayout.PREFERRED_SIZE, 155, GroupLayout.PREFERRED_SIZE)
                                                                                                                                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                                                                                                                        .addComponent(curStartDateLabel, GroupLayout.PREFERRED_SIZE, 91, GroupLayout.PREFERRED_SIZE)
                                                                                                                                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                                                                                                                        .addComponent(curStartDateText, GroupLayout.PREFERRED_SIZE, 91, GroupLayout.PREFERRED_SIZE))
                                                                                                                                        .addGroup(layout.createSequentialGroup()
                                                                                                                                                .addComponent(uomLabel, GroupLayout.PREFERRED_SIZE, 35, GroupLayout.PREFERRED_SIZE)
                                                                                                                                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                                                                                                                                .addComponent(statusLabel, GroupLayout.PREFERRED_SIZE, 60, GroupLayout.PREFERRED_SIZE)
                                                                                                                                                .addGap(5, 5, 5)
                                                                                                                                                .addComponent(statusText, GroupLayout.PREFERRED_SIZE, 35, GroupLayout.PREFERRED_SIZE)
                                                                                                                                                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                                                                                                                                                .addComponent(statusDescription, GroupLayout.PREFERRED_SIZE, 116, GroupLayout.PREFERRED_SIZE)))))
                                                                                                                                                .addContainerGap())
                                                                                                                                                .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                                                                                                                                                        .addComponent(outExcelButton)
                                                                                                                                                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                                                                                                                                        .addComponent(printButton)
                                                                                                                                                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                                                                                                                                        .addComponent(nextButton, GroupLayout.PREFERRED_SIZE, 107, GroupLayout.PREFERRED_SIZE)
                                                                                                                                                        .addGap(27, 27, 27)))));
        // Gives the three bottom buttons one common width.
        layout.linkSize(SwingConstants.HORIZONTAL, new Component[] {nextButton, outExcelButton, printButton});

        layout.setVerticalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(layout.createSequentialGroup()
                        .addContainerGap()
                        .addComponent(titleLabel)
                        .addGap(18, 18, 18)
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                .addComponent(productLabel)
                                .addComponent(productText, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                .addComponent(uomLabel)
                                .addComponent(statusLabel)
                                .addComponent(statusText, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                .addComponent(statusDescription, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE))
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                                .addComponent(startDateLabel, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
                                                .addComponent(startDateText, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                                                .addComponent(startDateButton, GroupLayout.PREFERRED_SIZE, 22, GroupLayout.PREFERRED_SIZE))
                                                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                                                .addComponent(jSeparator1, GroupLayout.PREFERRED_SIZE, 6, GroupLayout.PREFERRED_SIZE)
                                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                                        .addComponent(qtyLabel)
                                                        .addComponent(qtyText, GroupLayout.PREFERRED_SIZE, 21, GroupLayout.PREFERRED_SIZE)
                                                        .addComponent(curProductLabel)
                                                        .addComponent(curProductText, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                                        .addComponent(curStartDateText, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                                        .addComponent(curStartDateLabel, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE))
                                                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                                        .addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 281, Short.MAX_VALUE)
                                                        .addGap(18, 18, 18)
                                                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                                                .addComponent(enRB)
                                                                .addComponent(scRB)
                                                                .addComponent(tcRB)
                                                                .addComponent(languageLabel))
                                                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                                                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                                                        .addComponent(printButton)
                                                                        .addComponent(nextButton)
                                                                        .addComponent(outExcelButton))
                                                                        .addGap(28, 28, 28)));
    }

    private void outExcelButtonActionPerformed(ActionEvent evt) {
        Check check = new Check(curUser);
        String[] exts = { "xlsx", "xls" };
        // The suggested path is ProdLog.xlsx in the user's home folder, joined with a backslash;
        // once a name is accepted it is stored as the button's tooltip and offered as the
        // suggestion next time.
        String defaulfName = "ProdLog.xlsx";
        String fullPath = System.getProperty("user.home") + "\\" + defaulfName;
        if (outExcelButton.getToolTipText() != null) fullPath = outExcelButton.getToolTipText();
        // A null result ends the handler without writing anything.
        String fileName = check.writeToFileName(fullPath, defaulfName, exts, "MS Excel", true);
        if (fileName != null) {
            outExcelButton.setToolTipText(fileName);
        } else {
            return;
        }

        File file = new File(fileName);
        String ext = null;

        String name = file.getName();
        // The extension is the text after the last dot when that dot is neither the first nor the
        // last character: Log.xls gives xls, while .xlsx or Log. give none, and xlsx is then
        // appended, so Log. becomes Log..xlsx.
        int dotIndex = name.lastIndexOf('.');
        if ((dotIndex > 0) && (dotIndex < (name.length() - 1))) {
            ext = name.substring(dotIndex + 1).toLowerCase();
        }
        if (ext == null) {
            ext = "xlsx";
            file = new File(file.getPath() + "." + ext);
        }

        // Only xls selects the older HSSF format; any other extension, such as csv, still gets an
        // XSSF workbook under the given name.
        boolean saveTo2007 = true;
        if (ext.equalsIgnoreCase("xls")) {
            saveTo2007 = false;
        }
        saveExcel(file.getPath(), saveTo2007);
    }

    /**
     * Builds one sheet from the query summary and the visible table and writes it to the given
     * file. Rows 0 to 3 hold report time, company, product with start date and current quantity,
     * row 4 the merged title, row 5 the column headers and row 6 onward the data, followed by a
     * summary row with two formulas.
     */
    private void saveExcel(String fileFullName, boolean saveTo2007) {
        Workbook wb = null;
        if (saveTo2007) {
            wb = new XSSFWorkbook();
        } else {
            wb = new HSSFWorkbook();
        }
        CreationHelper createHelper = wb.getCreationHelper();
        Sheet sheet = wb.createSheet("InvLogInPeriod");

        org.apache.poi.ss.usermodel.Font font = wb.createFont();
        font.setFontHeightInPoints((short) 16);
        font.setItalic(true);
        CellStyle styleTitle = wb.createCellStyle();
        styleTitle.setFont(font);
        styleTitle.setAlignment(CellStyle.ALIGN_CENTER);

        org.apache.poi.ss.usermodel.Font fontRed = wb.createFont();
        fontRed.setColor(IndexedColors.RED.getIndex());
        CellStyle styleRed = wb.createCellStyle();
        styleRed.setFont(fontRed);

        CellStyle styleDateTime = wb.createCellStyle();
        // The report time cell shows date and time; the start date and each row date use the
        // date-only style below.
        styleDateTime.setDataFormat(createHelper.createDataFormat().getFormat("m/d/yy h:mm"));

        CellStyle styleDate = wb.createCellStyle();
        styleDate.setDataFormat(createHelper.createDataFormat().getFormat("m/d/yy"));

        CellStyle styleRight = wb.createCellStyle();
        styleRight.setAlignment(CellStyle.ALIGN_RIGHT);

        CellStyle styleAmt = wb.createCellStyle();
        styleAmt.setAlignment(CellStyle.ALIGN_RIGHT);
        DataFormat format = wb.createDataFormat();
        // Prices keep six decimals in the sheet, quantities and balances three.
        styleAmt.setDataFormat(format.getFormat("#,##0.000000"));

        CellStyle styleQty = wb.createCellStyle();
        styleQty.setAlignment(CellStyle.ALIGN_RIGHT);
        styleQty.setDataFormat(format.getFormat("#,##0.000"));

        Row row;
        Cell cell;

        int line = 0; // 从第一行开始
        row = sheet.createRow((short) line);
        cell = row.createCell(0);
        cell.setCellValue(errorMessages.getString("ReportTime"));
        cell = row.createCell((short) 1);
        // Writes the current date and time as a date cell shown through styleDateTime.
        cell.setCellValue(Calendar.getInstance());
        cell.setCellStyle(styleDateTime);
        cell = row.createCell((short) 2);
        cell.setCellValue(curUser.getUserName());

        line++;
        String company = curUser.getCompanyCode();
        row = sheet.createRow((short) line);
        cell = row.createCell((short) 0);
        cell.setCellValue(displayStrings.getString("CompanyCode"));

        cell = row.createCell((short) 1);
        cell.setCellValue(company);
        cell = row.createCell((short) 2);
        cell.setCellValue(curUser.getCompany());

        line++;
        row = sheet.createRow((short) line);
        cell = row.createCell((short) 0);
        cell.setCellValue(curProductLabel.getText());
        cell = row.createCell((short) 1);
        cell.setCellValue(curProductText.getText());
        cell = row.createCell((short) 2);
        cell.setCellValue(curStartDateLabel.getText());
        cell = row.createCell((short) 3);
        cell.setCellValue((java.util.Date)curStartDateText.getValue());
        cell.setCellStyle(styleDate);

        line++;
        row = sheet.createRow((short) line);
        cell = row.createCell((short) 0);
        cell.setCellValue(qtyLabel.getText());
        cell = row.createCell((short) 1);
        // qtyText holds the Double that fillTable set, which this unboxing cast expects.
        cell.setCellValue(((double)qtyText.getValue()));

        // 标题Title
        int mergeCol = 0;
        // Starts at 2 and moves to each data row written; with no data rows it stays 2, so column
        // widths are fitted to the product and start date row.
        int forColumWidth = 2;
        mergeCol = 11;
        String title = titleLabel.getText();
        line++;
        row = sheet.createRow(line);
        cell = row.createCell(0);
        cell.setCellValue(title);
        row.setHeightInPoints(30);
        // The title spans columns 0 to 11.
        sheet.addMergedRegion(new CellRangeAddress(line, line, 0, mergeCol));
        cell.setCellStyle(styleTitle);
        // 写表头
        line++;
        row = sheet.createRow((short) line);
        short col = 0;
        // Header order differs from the table's: warehouse, date, order, type, type description,
        // reason, reason description, Line, Seq, currency, price, quantity, balance, 13 columns in
        // all.
        row.createCell(col).setCellValue(createHelper.createRichTextString(displayStrings.getString("WarehouseCode")));
        col++;
        cell = row.createCell(col);
        cell.setCellValue(createHelper.createRichTextString(displayStrings.getString("Date")));
        col++;
        row.createCell(col).setCellValue(createHelper.createRichTextString(displayStrings.getString("OrderNumber")));
        col++;
        row.createCell(col).setCellValue(createHelper.createRichTextString(displayStrings.getString("typeLabel")));
        col++;
        row.createCell(col).setCellValue(createHelper.createRichTextString(displayStrings.getString("TypeDesc")));
        col++;
        row.createCell(col).setCellValue(createHelper.createRichTextString(displayStrings.getString("reasonLabel")));
        col++;
        row.createCell(col).setCellValue(createHelper.createRichTextString(displayStrings.getString("ReasonDesc")));
        col++;
        row.createCell(col).setCellValue(createHelper.createRichTextString(displayStrings.getString("Line")));
        col++;
        row.createCell(col).setCellValue(createHelper.createRichTextString(displayStrings.getString("Seq")));
        col++;
        row.createCell(col).setCellValue(createHelper.createRichTextString(displayStrings.getString("Currency")));
        col++;
        row.createCell(col).setCellValue(createHelper.createRichTextString(displayStrings.getString("Price")));
        col++;
        row.createCell(col).setCellValue(createHelper.createRichTextString(displayStrings.getString("Quantity")));
        col++;
        row.createCell(col).setCellValue(createHelper.createRichTextString(displayStrings.getString("Balance")));
        line++;

        // With the header in row 5, line is 6 here and dataBeginLine is 7, the 1-based row number
        // the spreadsheet gives the first data row.
        int dataBeginLine = line + 1;
        // 数据体
        sheet.createFreezePane(0, line, 0, line);
        // Reads detailTable, so rows follow the current sort of the view; each row triggers two
        // Check.getStrFieldFromDB lookups, for the type and the reason description.
        for (int i = 0; i < detailTable.getRowCount(); i++) {
            forColumWidth = line;
            row = sheet.createRow((short) line);
            col = 0;
            row.createCell(col).setCellValue((String)detailTable.getValueAt(i, 0));
            col++;
            cell = row.createCell(col);
            cell.setCellValue((java.util.Date)detailTable.getValueAt(i, 1));
            cell.setCellStyle(styleDate);
            col++;
            row.createCell(col).setCellValue((String)detailTable.getValueAt(i, 2));
            col++;
            String type = (String)detailTable.getValueAt(i, 3);
            row.createCell(col).setCellValue(type);
            // Transfer the description
            ArrayList < String > fields = new ArrayList < > ();
            ArrayList < Object > values = new ArrayList < > ();
            fields.add("Category");
            fields.add("Type");
            values.add("Inv_Type");
            values.add(type);
            // The type description comes from typelist under category Inv_Type.
            String desc = Check.getStrFieldFromDB("typelist", fields, values, "Description");
            col++;
            row.createCell(col).setCellValue(desc);
            // Reason
            col++;
            String reason = (String)detailTable.getValueAt(i, 11);
            row.createCell(col).setCellValue(reason);
            // Reason description
            col++;
            // Reason categories are named Inv plus a type letter; types ending in H, S or V are
            // first mapped to O, T or U, so H gives InvOReason and T gives InvTReason.
            if (type.endsWith("H")) {
                type = "O";
            } else if (type.endsWith("S")) {
                type = "T";
            } else if (type.endsWith("V")) {
                type = "U";
            }
            String reasonType = "Inv" + type + "Reason";
            values.set(0, reasonType);
            values.set(1, reason);
            desc = Check.getStrFieldFromDB("typelist", fields, values, "Description");
            row.createCell(col).setCellValue(desc);

            col++;
            // Line, Seq and Reason come from hidden columns 9 to 11; the int and double casts rely
            // on the types blankLine gave each column.
            row.createCell(col).setCellValue((int) detailTable.getValueAt(i, 9));
            col++;
            row.createCell(col).setCellValue((int) detailTable.getValueAt(i, 10));
            col++;
            row.createCell(col).setCellValue((String)detailTable.getValueAt(i, 4));
            col++;
            cell = row.createCell(col);
            cell.setCellValue((double) detailTable.getValueAt(i, 5));
            cell.setCellStyle(styleAmt);
            col++;
            double lineQty = (double) detailTable.getValueAt(i, 6);
            cell = row.createCell(col);
            cell.setCellValue(lineQty);
            cell.setCellStyle(styleQty);
            col++;
            cell = row.createCell(col);
            cell.setCellValue((double) detailTable.getValueAt(i, 7));
            cell.setCellStyle(styleQty);
            line++;
        }
        // 自动调整列宽
        row = sheet.getRow(forColumWidth);
        // Autosizes every column that has a cell in that row, so with data rows all 13 columns are
        // fitted.
        for (Cell cell1 : row) {
            int i = cell1.getColumnIndex();
            sheet.autoSizeColumn(i);
        }
        // 自动计算截至行次，注意EXCEL行从1开始，JAVA从0开始
        line++;
        // With 3 data rows, written at indexes 6 to 8, line becomes 10 here and the range is
        // C7:C10, covering the order numbers in sheet rows 7 to 9 plus one empty row.
        String range = "C" + dataBeginLine + ":" + "C" + line;
        // 空一行
        line++;
        // 订单计数统计
        row = sheet.createRow(line);
        row.createCell(1).setCellValue(displayStrings.getString("NumberOfOrder"));
        cell = row.createCell(2);
        // Counts distinct non-blank order numbers in the range: each non-blank cell adds 1 divided
        // by how many times its value occurs, so orders A, A, B give 1/2 + 1/2 + 1 = 2, and blank
        // cells add 0.
        String formula = "SUMPRODUCT((" + range + "<>\"\")/COUNTIF(" + range + "," + range + "&\"\"))";
        cell.setCellFormula(formula);
        row.createCell(3).setCellValue(errorMessages.getString("TotalCount"));
        cell = row.createCell(4);
        // A second count over the same range with the criterion >''; both cells hold formulas, so
        // the spreadsheet program computes them when it opens the file.
        formula = "COUNTIF(" + range + ",\">''\")";
        cell.setCellFormula(formula);
        FileOutputStream fileOut = null;

        // Loops until the file is written or the user declines a retry; each retry reopens the
        // file and writes the same workbook again.
        while (true) {
            try {
                // FileNotFoundException here means the file could not be opened for writing, for
                // example when it cannot be created; the outer catch offers the same retry choice
                // as a write failure.
                fileOut = new FileOutputStream(fileFullName);
                try {
                    wb.write(fileOut);
                    fileOut.close();
                    // On success the path is shown in the 0-10014 message and the loop ends.
                    String message = MessageFormat.format(errorMessages.getString("0-10014"), fileFullName);
                    JOptionPane.showMessageDialog(null, message);
                    break;
                } catch (IOException e) {
                    try {
                        fileOut.close();
                    } catch (IOException e1) {
                        e1.printStackTrace();
                    }
                    String message = MessageFormat.format(errorMessages.getString("4-10115"), fileFullName) + "\n" + e + "\n"
                            + errorMessages.getString("3-10015");
                    int result = JOptionPane.showConfirmDialog(null, message, errorMessages.getString("Select"), JOptionPane.YES_NO_OPTION,
                            JOptionPane.ERROR_MESSAGE);
                    // Only Yes retries writing the same workbook to the same file. No, or closing
                    // the dialog, gives up.
                    if (result == JOptionPane.YES_OPTION) {
                        continue;
                    } else {
                        JOptionPane.showMessageDialog(null, errorMessages.getString("2-10004"));
                        break;
                    }
                }
            } catch (FileNotFoundException e) {
                String message = MessageFormat.format(errorMessages.getString("4-10115"), fileFullName) + "\n" + e + "\n"
                        + errorMessages.getString("3-10015");
                int result = JOptionPane.showConfirmDialog(null, message, errorMessages.getString("Select"), JOptionPane.YES_NO_OPTION,
                        JOptionPane.ERROR_MESSAGE);
                if (result == JOptionPane.YES_OPTION) {
                    continue;
                } else {
                    JOptionPane.showMessageDialog(null, errorMessages.getString("2-10004"));
                    break;
                }
            }
        }
    }

    private void printButtonActionPerformed(ActionEvent evt) {
        // 未输入产品编号时不打印
        if (productText.getText().equals("")) {
            productText.requestFocus();
            return;
        }
        // Product and start date come from the read-only copies of the last query.
        String product = curProductText.getText();
        java.util.Date startDate = (java.util.Date) curStartDateText.getValue();
        double iniStockQty = 0d;
        if (tableModel.getRowCount() > 0) {
            // Opening stock is the first row's balance minus that row's own quantity, i.e. the
            // stock before the first listed movement; a type E row does not move it. With a first
            // row of +30 and balance 120 it is 90. With no rows it stays 0.
            iniStockQty = (double) tableModel.getValueAt(0, 7);
            if (!((String) tableModel.getValueAt(0, 3)).equalsIgnoreCase("E")) {
                iniStockQty = iniStockQty - (double) tableModel.getValueAt(0, 6);
            }
        }

        // English and traditional Chinese are chosen by their buttons; every other case,
        // simplified Chinese included, uses the SC printable. The job name gets the matching
        // suffix, e.g. InvLog_tc.
        PrinterJob job = PrinterJob.getPrinterJob();
        String jobName = "InvLog_";
        if (enRB.isSelected()) {
            PrintProdLogByDate printLog = new PrintProdLogByDate(product, startDate, iniStockQty, curUser);
            job.setPrintable(printLog);
            jobName += "en";
        } else if (tcRB.isSelected()) {
            PrintProdLogByDateTC printLog = new PrintProdLogByDateTC(product, startDate, iniStockQty, curUser);
            job.setPrintable(printLog);
            jobName += "tc";
        } else {
            PrintProdLogByDateSC printLog = new PrintProdLogByDateSC(product, startDate, iniStockQty, curUser);
            job.setPrintable(printLog);
            jobName += "sc";
        }
        job.setJobName(jobName);
        // Cancelling the print dialog ends the handler without printing.
        boolean ok = job.printDialog();
        if (ok) {
            try {
                job.print();
                // Confirms with the title, the product and the name of the print service used.
                String msg = MessageFormat.format(errorMessages.getString("0-10012"), titleLabel.getText(), product, job.getPrintService().getName());

                JOptionPane.showMessageDialog(null, msg);
            } catch (PrinterException ex) {
                /* The job did not successfully complete */
                JOptionPane.showMessageDialog(null, titleLabel.getText() + "\n" + ex);
            }
        }
    }

    private void startDateButtonActionPerformed(ActionEvent evt) {
        // Seeds the chooser with the current start date and applies only a confirmed, non-null
        // choice; the clicked button is passed to the chooser's dialog.
        DateChooser dateChooser = new DateChooser((java.util.Date) startDateText.getValue(), curUser);
        JButton b = (JButton)evt.getSource();
        if (dateChooser.showDialog(null, b, "Date Chooser")) {
            if (dateChooser.getSelectedDate() != null) {
                startDateText.setValue(dateChooser.getSelectedDate());
            }
        }
    }

    private void nextButtonActionPerformed(ActionEvent evt) {
        // Normalizes and validates exactly as the product field's Enter handler does; an invalid
        // code stops here with its text selected.
        String productNo = productText.getText().toUpperCase().trim().replace("\\", "");
        productText.setText(productNo);
        if (!ValidateChecking.product(productNo, false)) {
            productText.requestFocus();
            productText.selectAll();
            return;
        }

        // A visible table means a query already ran: its rows are removed one at a time from index
        // 0 until none remain, then the query runs again. The first run queries while the area is
        // still hidden and then shows it, relabelling the button Update.
        if (jScrollPane1.isVisible()) {
            int rowCount = detailTable.getRowCount();
            for (int i = 0; i < rowCount; i++) {
                tableModel.removeRow(0);
            }
            // 重新填充
            fillTable();
        } else {
            fillTable();
            setEnableOfTable(true);
        }
    }

    // 点击Table
    private void detailTableMouseClicked(MouseEvent evt) {
        // A single click on a row opens an InventoryOrderPrt dialog built from that row's type and
        // order number; getSelectedRow and getValueAt both use view indexes, so the clicked row is
        // found even after sorting.
        JTable table = (JTable) evt.getSource();
        int curRow = table.getSelectedRow();
        // A click that leaves no row selected gives -1 and does nothing.
        if (curRow >= 0) {
            String order = (String) table.getValueAt(curRow, 2);
            String type = (String) table.getValueAt(curRow, 3);
            InventoryOrderPrt invPrintPanel = new InventoryOrderPrt(type, order, curUser);
            invPrintPanel.showDialog(null, titleLabel.getText());
        }
    }

    /**
     * Shows or hides the query summary, table, language choice and the Print and export buttons
     * together. Hiding also empties the model, removing row 0 as many times as there are rows, and
     * sets the button text to Next; showing sets it to Update.
     */
    private void setEnableOfTable(boolean enable) {
        uomLabel.setVisible(enable);
        statusLabel.setVisible(enable);
        statusText.setVisible(enable);
        statusDescription.setVisible(enable);
        qtyLabel.setVisible(enable);
        qtyText.setVisible(enable);
        curProductLabel.setVisible(enable);
        curProductText.setVisible(enable);
        curStartDateLabel.setVisible(enable);
        curStartDateText.setVisible(enable);
        jScrollPane1.setVisible(enable);
        printButton.setVisible(enable);
        outExcelButton.setVisible(enable);

        languageLabel.setVisible(enable);
        enRB.setVisible(enable);
        tcRB.setVisible(enable);
        scRB.setVisible(enable);

        if (!enable) {
            int rowCount = detailTable.getRowCount();
            for (int i = 0; i < rowCount; i++) {
                tableModel.removeRow(0);
            }
            nextButton.setText(displayStrings.getString("Next"));
        } else {
            nextButton.setText(displayStrings.getString("Update"));
        }
    }
}
