/*
 * Swing panel that lists, for each product in a code range, its stock balance beside the outbound,
 * inbound and adjustment quantities posted in a window of days ending at a cut-off date, plus the
 * ratio of stock to outbound quantity. The constructor loads the user's resource bundles, builds
 * the widgets, relabels them and wires listeners, in that order, and leaves the results table
 * hidden. The calculate button checks the range, empties the table model and calls fillTable,
 * which reads products and, for each, sums current and history journal lines and reads the stock
 * balance. The print button passes the same range, cut-off and day count to one of three printable
 * classes, picked by the report-language buttons. The two static calendars are shared by every
 * instance and reset by each constructor.
 */
package inventory.inquiry;

import java.awt.Component;
import java.awt.Font;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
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

import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.LayoutStyle.ComponentPlacement;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.table.TableColumnModel;

import welleria.Class.Check;
import welleria.Class.Converter;
import welleria.Class.DBConnection;
import welleria.Class.DateChooser;
import welleria.Class.WelleriaTableModel;
import welleria.Class.SelectionOptions;
import welleria.Class.TableSorter;
import welleria.Entity.User;

public class ProductRunRate extends JPanel {

	
    /**
     * Lowercased table names for the current journal header and detail. fillTable splices them
     * into its join SQL, where header and detail rows are matched on CompanyCode, WHJNL and Line,
     * and the constructor passes them to setComponents.
     */
    private String dbHeader = "InventoryCurHeader".toLowerCase();
    private String dbDetail = "InventoryCurDetail".toLowerCase();
    /**
     * History counterparts of the two names above; fillTable runs the same join and conditions
     * against them, so each product's totals cover both the current and the history journals.
     */
    private String dbHisHeader = "InventoryHisHeader".toLowerCase();
	private String dbHisDetail = "InventoryHisDetail".toLowerCase();

	/**
	 * Static, so every panel shares this one Calendar; each constructor resets it to midnight on
	 * the first of the current month, and setComponents uses it as the initial cut-off date.
	 */
	private static Calendar defaultDate = Calendar.getInstance(); 
	/**
	 * Also static and reset by each constructor, to the first of January of year 2999.
	 */
	private static Calendar mySQLDefaultDate = Calendar.getInstance(); 

	/**
	 * Model that fillTable appends to directly. detailTable shows it through a TableSorter, so row
	 * numbers used against this model are model rows, not sorted view rows.
	 */
	private WelleriaTableModel tableModel;
	private TableColumnModel colModel;
	/**
	 * Template row matching the six columns: an empty product code and five zero Double values.
	 * Callers add clones so that rows never share one Vector; a shallow clone is enough because
	 * the elements are immutable.
	 */
	private Vector<Object> blankLine = new Vector<Object>();
	
	/**
	 * Labels and font settings from the InvOrderStrings bundle; it also translates the column ids
	 * into header text.
	 */
	private ResourceBundle displayStrings;
	/**
	 * Messages and some labels from the ErrorFile bundle, looked up by code.
	 */
	private ResourceBundle errorMessages;
	private User curUser = new User();
	private String font;


	/** Creates new form ProductRunRate */
    public ProductRunRate(User user) {
    	// The user must be set before setCurrentLocale reads its locale, and initComponents must
    	// run before updateDisplay and setComponents, which dereference the widgets it creates and
    	// read the bundles loaded here; any other order would hit null fields.
    	curUser = user;
        setCurrentLocale();
        int curYear = Calendar.getInstance().get(Calendar.YEAR);
        int curMonth = Calendar.getInstance().get(Calendar.MONTH);
        // Midnight on day 1 of the current month; this six-argument Calendar.set leaves the
        // millisecond field at whatever it held.
        defaultDate.set(curYear, curMonth, 1, 0, 0, 0);
        mySQLDefaultDate.set(2999, 0, 1, 0, 0, 0);

        initComponents();
        updateDisplay();
        setComponents(dbHeader, dbDetail);
    }

    private void setCurrentLocale(){
        // ResourceBundle.getBundle throws MissingResourceException when no bundle for the base
        // name is found, so construction fails instead of running without labels.
        displayStrings = ResourceBundle.getBundle("InvOrderStrings",curUser.getLocale());
        errorMessages = ResourceBundle.getBundle("ErrorFile", curUser.getLocale());
    }

    private void updateDisplay(){
        // Font name and size come from the bundle: a missing key throws MissingResourceException
        // and a non-integer size throws NumberFormatException, and either aborts construction.
        String fontType = displayStrings.getString("font");
        int fontSize = Integer.parseInt(displayStrings.getString("fontSize"));
        String englishFontType = displayStrings.getString("EnglishFont");
        int EnglishFontSize = Integer.parseInt(displayStrings.getString("EnglishFontSize"));
        // The title is 4 points larger than body text, so a bundle size of 12 gives a 16-point
        // bold title.
        Font titleFont = new Font(fontType, Font.BOLD, fontSize + 4);
        Font font = new Font(fontType, Font.PLAIN, fontSize);
        Font fontEnglish = new Font(englishFontType, Font.PLAIN, EnglishFontSize);
        Font fontItalic = new Font(fontType, Font.BOLD | Font.ITALIC, fontSize + 2);

        // getComponents returns only this panel's direct children, so the table inside the scroll
        // pane is not reached here and gets its font set separately below.
        for (Component component: getComponents()) {
            component.setFont(font);
        }
        titleLabel.setFont(titleFont);
        titleLabel.setText(displayStrings.getString("runRateTitle"));
        // Tooltip spelling out the calculation in localized words; fillTable computes it as stock
        // quantity divided by outbound quantity within the date window.
        String formula = displayStrings.getString("RunRate") 
                         + " = " 
                         + displayStrings.getString("StockQty")  
                         + " / " 
                         + displayStrings.getString("OutQty")
                         + " (" 
                         + displayStrings.getString("withinDate") 
                         + ")";
        titleLabel.setToolTipText(formula);
        
        fromProductLabel.setText(displayStrings.getString("fromProduct"));
        toProductLabel.setText(displayStrings.getString("toProduct"));
        promptLabel.setText(errorMessages.getString("0-10013")); // Prompt
        // Fixed row height in pixels; it does not follow the font size read from the bundle.
        detailTable.setRowHeight(18);
        cutOffDateLabel.setText(displayStrings.getString("cutOffDate"));
        daysLabel.setText(displayStrings.getString("inDays"));
        startDateLabel.setText(displayStrings.getString("startDate"));
        // table
        detailTable.setFont(font);
        detailTable.getTableHeader().setFont(font);
        detailTable.setToolTipText(formula);
        printButton.setText(displayStrings.getString("printButton"));
        // The button is relabeled with the localized calculate caption; its handler recalculates
        // the table.
        nextButton.setText(displayStrings.getString("Calculate"));
        languageLabel.setText(errorMessages.getString("ReportLanguage")); // ReportLanguage:
        enRB.setText(errorMessages.getString("EN"));
        scRB.setText(errorMessages.getString("SC"));
        tcRB.setText(errorMessages.getString("TC"));
        
    }

    private void setComponents(String tableHeader, String tableDetail) {
        // fromProduct
        fromProductText.setText("");
        // Right-click on the from field opens a product search seeded with the field's text and
        // limited to products whose Status is A. The modifiers are compared with ==, so the search
        // opens only when the button-3 mask is the sole modifier, not when a key such as Shift is
        // also held.
        fromProductText.addMouseListener(new MouseAdapter() {
            public void mouseReleased(MouseEvent e) {
                String tempOriginal = fromProductText.getText();
                if (e.getModifiers() == MouseEvent.BUTTON3_MASK) {
                    // The field is blanked while the dialog is open and restored to the saved text
                    // if the search is cancelled.
                    fromProductText.setText("");
                    SelectionOptions selection = null;
                   
                    if (selection == null) {
                        String searchFieldNames[] = {"ProductNo", "Description"};
                        String fieldsForShow[] = {"MPQ", "UOM"};
                        String search = tempOriginal;
                        ArrayList<String> conditionList = new ArrayList<String>();
                        ArrayList<Object> conditionValues = new ArrayList<Object>();
                        conditionList.add("Status"); conditionValues.add("A");
                        
                        selection = new SelectionOptions("Product", searchFieldNames, fieldsForShow, search, conditionList, conditionValues,curUser);
                    }
                    
                    if (selection.showDialog(null, displayStrings.getString("ProductSearch"))) {
                        fromProductText.setText(selection.getSelection());
                        // Picking a start product also fills an empty end field with the same
                        // code, so a single pick selects a one-product range.
                        if(toProductText.getText().equals("")){
                            toProductText.setText(fromProductText.getText());
                        }
                        fromProductText.requestFocus();
                        // Focus is requested first and then moved on, so after a pick the cursor
                        // lands on the next field in the focus order.
                        fromProductText.transferFocus();
                    } else {
                        fromProductText.setText(tempOriginal);
                        fromProductText.requestFocus();
                    }
                }
            }
        });
        fromProductText.setToolTipText(errorMessages.getString("0-10001"));
        // Pressing Enter copies the from code into an empty to field before moving focus on, as a
        // search pick does.
        fromProductText.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent e) {
                if(toProductText.getText().equals("")){
                    toProductText.setText(fromProductText.getText());
                }
                ((JTextField) e.getSource()).transferFocus();
            }
        });
        // ToProduct
        toProductText.setText("");
        // Same search as the from field, but a pick here never changes the from field.
        toProductText.addMouseListener(new MouseAdapter() {
            public void mouseReleased(MouseEvent e) {
                String tempOriginal = toProductText.getText();
                if (e.getModifiers() == MouseEvent.BUTTON3_MASK) {
                    toProductText.setText("");
                    SelectionOptions selection = null;
                   
                    if (selection == null) {
                        String searchFieldNames[] = {"ProductNo", "Description"};
                        String fieldsForShow[] = {"MPQ", "UOM"};
                        String search = tempOriginal;
                        ArrayList<String> conditionList = new ArrayList<String>();
                        ArrayList<Object> conditionValues = new ArrayList<Object>();
                        conditionList.add("Status"); conditionValues.add("A");
                        
                        selection = new SelectionOptions("Product", searchFieldNames, fieldsForShow, search, conditionList, conditionValues,curUser);
                    }
                    
                    if (selection.showDialog(null, displayStrings.getString("ProductSearch"))) {
                        toProductText.setText(selection.getSelection());
                        toProductText.requestFocus();
                        toProductText.transferFocus();
                    } else {
                        toProductText.setText(tempOriginal);
                        toProductText.requestFocus();
                    }
                }
            }
        });
        toProductText.setToolTipText(errorMessages.getString("0-10001"));
        toProductText.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent e) {
                ((JTextField) e.getSource()).transferFocus();
            }
        });
        
        // Initial window: the cut-off is the first of the current month and the day count is 90,
        // so fillTable starts the window 90 calendar days earlier.
        cutOffDateText.setValue(defaultDate.getTime());
        
        daysText.setValue(90);
        
        // table
        Vector<String> header = new Vector<String>();
        // These ids double as bundle keys for the visible header text, which the loop below sets.
        header.addElement("ProductNo"); 
        header.addElement("StockQty");
        header.addElement("OutQty");
        header.addElement("InQty");
        header.addElement("AdjQty");
        header.addElement("RunRate");
        // blank line
        blankLine.add("");
        blankLine.add(new Double(0.00));
        blankLine.add(new Double(0.00));
        blankLine.add(new Double(0.00));
        blankLine.add(new Double(0.00));
        blankLine.add(new Double(0.00));

        // All six column indices, 0 to 5, are passed to the table model.
        ArrayList<Integer> fixedCols = new ArrayList<Integer>();
        fixedCols.add(0);
        fixedCols.add(1);
        fixedCols.add(2);
        fixedCols.add(3);
        fixedCols.add(4);
        fixedCols.add(5);
        
        tableModel = new WelleriaTableModel(fixedCols);
        tableModel.setDataVector(new Vector(), header);
        // This seed row is removed again by setEnableOfTable(false) at the end of this method, so
        // the table starts empty.
        tableModel.addRow((Vector) blankLine.clone());

        // The sorter wraps the model and is bound to the table header, so clicking a header sorts
        // the view without reordering the model.
        TableSorter sorterBySL = new TableSorter(tableModel);
        detailTable.setModel(sorterBySL);
        sorterBySL.setTableHeader(detailTable.getTableHeader());
        detailTable.getTableHeader().setToolTipText(errorMessages.getString("TableSorting"));
        detailTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        
        colModel = detailTable.getColumnModel();
        for (int i = 0; i < detailTable.getColumnCount(); i++) {
            String columnName = detailTable.getColumnName(i);
            String colName = columnName;
            // A column id with no bundle entry keeps its raw id as header text, because the
            // lookup's exception is swallowed.
            try {
                colName = displayStrings.getString(columnName);
            } catch (Exception ex) {
            }
            colModel.getColumn(i).setHeaderValue(colName);
        }

        // Report language
        languageButtonGroup.add(enRB);
        languageButtonGroup.add(scRB);
        languageButtonGroup.add(tcRB);

        // Default report language follows the DefaultLocale-Country system setting, compared
        // case-insensitively: TW or HK select traditional Chinese, CN simplified Chinese, and any
        // other value, null included, English.
        String rptLanguage = Check.getStrFieldFromDB("System", null, null, "DefaultLocale-Country");
        if ("TW".equalsIgnoreCase(rptLanguage) || "HK".equalsIgnoreCase(rptLanguage)) {
            tcRB.setSelected(true);
        } else if ("CN".equalsIgnoreCase(rptLanguage)) {
            scRB.setSelected(true);
        } else {
            enRB.setSelected(true);
        }
        // Hides the table and start date until the first calculation and clears the seed row.
        setEnableOfTable(false);        
    }

    /**
     * Appends one row per product in the selected range that has any stock or movement, and writes
     * the computed start date into startDateText. It never clears existing rows, so callers must
     * empty the model first, as nextButtonActionPerformed does. Database errors show in a dialog,
     * and rows appended before the error stay in the table.
     */
    protected void fillTable() {
        ArrayList<String> fields = new ArrayList<String>();
        ArrayList<Object> values = new ArrayList<Object>();
        fields.add("a.CompanyCode");
        fields.add("ProductNo");
        // Index 0 holds the company code bound into both journal queries; index 1 is overwritten
        // with each product code in the loop.
        values.add(curUser.getCompanyCode());
        values.add(fromProductText.getText().toUpperCase());
        
        // The cut-off field's value is cast to Date; setComponents seeds it with a Date and the
        // date chooser writes Dates back.
        Date cutOffDate = (Date) cutOffDateText.getValue();
        int days = 0;
        NumberFormat intFormat = NumberFormat.getIntegerInstance();
        // If the day count cannot be parsed, days stays 0 and the window shrinks to the cut-off
        // date alone.
        try {
			days = intFormat.parse(daysText.getText()).intValue();
		} catch (ParseException e1) {
			e1.printStackTrace();
		}
		// Negated so Calendar.add moves backwards: with 90 days the start is 90 calendar days
		// before the cut-off, rolling across month and year ends as needed.
		days *= -1;
		Calendar startDate= Calendar.getInstance();
		startDate.setTime(cutOffDate);
		startDate.add(Calendar.DAY_OF_MONTH, days);
        startDateText.setValue(startDate.getTime());
        String startD = Converter.toMySQLDateTime(startDate.getTime(), true);
        String endD = Converter.toMySQLDateTime(cutOffDate, true);
        
        String sql = "";
        // Both fields must be empty to list every product. The check uses the untrimmed text while
        // the parameters bound below are trimmed, so fields holding only spaces bind an empty
        // range from '' to ''.
        boolean allProducts = fromProductText.getText().equals("") && toProductText.getText().equals("");
        if(allProducts) {
        	sql = "SELECT * FROM product ORDER BY ProductNo";
        } else {
	        // Both range bounds are inclusive and compared by the database's ordering of
	        // ProductNo.
	        sql = "SELECT * FROM product WHERE ProductNo >= ? AND ProductNo <= ? ORDER BY ProductNo";
        }
        try {
            DBConnection dbCon = new DBConnection();
			Connection conn = dbCon.getConnection(false);

            try {
                PreparedStatement stat = conn.prepareStatement(sql);
                // The date window is inclusive at both ends; both journal queries take these four
                // parameters in this order: company, product, start, end.
                String conditions = "a.CompanyCode = ? AND ProductNo = ? AND (Date >= ? AND Date <= ?) ";
                PreparedStatement statHistory = conn.prepareStatement("SELECT * FROM " + dbHisHeader + " a JOIN " + dbHisDetail + " b ON a.CompanyCode=b.CompanyCode AND a.WHJNL = b.WHJNL AND a.Line = b.Line"+
                               " WHERE " + conditions + " ORDER BY Date, a.WHJnl, a.Line, b.Seq");
                PreparedStatement statCurrent = conn.prepareStatement("SELECT * FROM " + dbHeader + " a JOIN " + dbDetail + " b ON a.CompanyCode=b.CompanyCode AND a.WHJNL = b.WHJNL AND a.Line = b.Line"+
                               " WHERE " + conditions + " ORDER BY Date, a.WHJnl, a.Line, b.Seq");
                // The stock figure is the Quantity of the first balance row returned for the
                // company and product.
                PreparedStatement statBalance = conn.prepareStatement("SELECT * FROM stockbalheader WHERE CompanyCode = ? AND ProductNo = ?");
                
                if(!allProducts) {
                	stat.setString(1, fromProductText.getText().trim());
                	stat.setString(2, toProductText.getText().trim());
                }
                ResultSet rsProduct = stat.executeQuery();
                ResultSet rsInventory = null;
                // For each product the three prepared statements are reused with new parameters,
                // and each result set is closed before the variable takes the next query's result.
                while (rsProduct != null & rsProduct.next()) {
                	String product = rsProduct.getString("ProductNo");
                    values.set(1, product);
                    statHistory.setString(1, String.valueOf(values.get(0)));
                    statHistory.setString(2, product);
                    statHistory.setString(3, startD);
                    statHistory.setString(4, endD);
                    rsInventory = statHistory.executeQuery();
                    rsInventory.beforeFirst();
                    double qtyO = 0;
                    double qtyI = 0;
                    double qtyA = 0;
                    while(rsInventory != null && rsInventory.next()) {
                    	String type = rsInventory.getString("Type");
                    	if(type.equals("O")) {
                    		qtyO += rsInventory.getDouble("Quantity");
                    	} else if(type.equals("I")) {
                    		qtyI += rsInventory.getDouble("Quantity");
                    	} else if(type.equals("A")) {
                    		qtyA += rsInventory.getDouble("Quantity");
                    	}
                    }
                    if(rsInventory != null) rsInventory.close();
                    statCurrent.setString(1, String.valueOf(values.get(0)));
                    statCurrent.setString(2, product);
                    statCurrent.setString(3, startD);
                    statCurrent.setString(4, endD);
                    rsInventory = statCurrent.executeQuery();
                    rsInventory.beforeFirst();
                    while(rsInventory != null && rsInventory.next()) {
                    	String type = rsInventory.getString("Type");
                    	if(type.equals("O")) {
                    		qtyO += rsInventory.getDouble("Quantity");
                    	} else if(type.equals("I")) {
                    		qtyI += rsInventory.getDouble("Quantity");
                    	} else if(type.equals("A")) {
                    		qtyA += rsInventory.getDouble("Quantity");
                    	}
                    }
                    if(rsInventory != null) rsInventory.close();
                    statBalance.setString(1, String.valueOf(curUser.getCompanyCode()));
                    statBalance.setString(2, product);
                    rsInventory = statBalance.executeQuery();
                    // With no balance row the stock is taken as 0.
                    double stockQty = 0.00;
                    if(rsInventory != null && rsInventory.next()) {
                    	stockQty = rsInventory.getDouble("Quantity");
                    }
                    // Products with no stock and no movement in the window get no row.
                    if(qtyO != 0 || qtyI !=0 || qtyA != 0 || stockQty != 0) {
                        tableModel.addRow((Vector) blankLine.clone());
                        // The row just appended is the last model row, so values are written there
                        // by model index.
                        int row = tableModel.getRowCount() - 1;
                        tableModel.setValueAt(product, row, 0);
                        tableModel.setValueAt(stockQty, row, 1);
                        tableModel.setValueAt(qtyO, row, 2);
                        tableModel.setValueAt(qtyI, row, 3);
                        tableModel.setValueAt(qtyA, row, 4);
                        // Run rate is stock divided by outbound quantity, so 300 in stock with 150
                        // out gives 2.0; with no outbound quantity it stays 0 rather than dividing
                        // by zero.
                        Double runRate = 0.00;
                        if(qtyO != 0) {
                        	runRate = stockQty / qtyO;
                        }
                        tableModel.setValueAt(runRate, row, 5);
                    }
                }
                // On the normal path the result sets, statements and connection are closed here,
                // and a failure while closing is only printed.
                try {
                    if(rsProduct != null) rsProduct.close();
                    if(rsInventory != null) rsInventory.close();
                    statHistory.close();
                    statCurrent.close();
                    statBalance.close();
                    stat.close();
                    conn.close();
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            } catch (SQLException e) {
                // A failure while preparing or running queries shows the error in a dialog and
                // closes the connection.
                JOptionPane.showMessageDialog(this, errorMessages.getString("4-10113") + "\n" + e);
                e.printStackTrace();
                try { conn.close(); } catch (SQLException ex) { ex.printStackTrace(); }
            }
        } catch (SQLException e) {
            // Reached when DBConnection cannot be created or cannot open the connection.
            JOptionPane.showMessageDialog(this, errorMessages.getString("4-10113") + "\n" + e);
            e.printStackTrace();
        } catch (IOException e) {
			JOptionPane.showMessageDialog(this, errorMessages.getString("4-10113") + "\n" + e);
			e.printStackTrace();
		}
        
        // Selects the first cell so the table has a current row whenever results exist.
        if (detailTable.getRowCount() > 0) {
            detailTable.changeSelection(0, 0, false, false);
        }

    }
    
   
    /**
     * Creates and lays out the widgets with GroupLayout; the texts and title font set here are
     * replaced by updateDisplay and setComponents, which run after it.
     */
    private void initComponents() {//GEN-BEGIN:initComponents
        languageButtonGroup = new javax.swing.ButtonGroup();
        titleLabel = new javax.swing.JLabel();
        fromProductLabel = new javax.swing.JLabel();
        fromProductText = new javax.swing.JTextField();
        jScrollPane1 = new javax.swing.JScrollPane();
        detailTable = new javax.swing.JTable();
        nextButton = new javax.swing.JButton();
        daysLabel = new javax.swing.JLabel();
        // The days field formats and parses whole numbers with the default locale's integer
        // format.
        daysText = new javax.swing.JFormattedTextField(NumberFormat.getIntegerInstance());
        cutOffDateLabel = new javax.swing.JLabel();
        // The cut-off field holds a Date shown and parsed in the medium date style of the user's
        // locale; startDateText below uses the same format.
        cutOffDateText = new javax.swing.JFormattedTextField(DateFormat.getDateInstance(DateFormat.MEDIUM, curUser.getLocale()));
        // The icon file is looked up by a path relative to the working directory.
        startDateButton = new javax.swing.JButton(new javax.swing.ImageIcon("config/calenda.gif"));
        toProductText = new javax.swing.JTextField();
        toProductLabel = new javax.swing.JLabel();
        startDateLabel = new javax.swing.JLabel();
        startDateText = new javax.swing.JFormattedTextField(DateFormat.getDateInstance(DateFormat.MEDIUM, curUser.getLocale()));
        promptLabel = new javax.swing.JLabel();
        printButton = new javax.swing.JButton();
        languageLabel = new javax.swing.JLabel();
        enRB = new javax.swing.JRadioButton();
        scRB = new javax.swing.JRadioButton();
        tcRB = new javax.swing.JRadioButton();

        titleLabel.setFont(new java.awt.Font("微软雅黑", 1, 16));
        titleLabel.setText("Product Run Rate Calculation");
        titleLabel.setFocusable(false);

        fromProductLabel.setText("Product Code from:");

        fromProductText.setText("12345678901234567890");
        fromProductText.setName("ProductNo");

        // Moving focus into the table does not trigger input verification on the component being
        // left.
        detailTable.setVerifyInputWhenFocusTarget(false);
        detailTable.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                detailTableMouseClicked(evt);
            }
        });

        jScrollPane1.setViewportView(detailTable);

        nextButton.setText("Next/Update");
        nextButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                nextButtonActionPerformed(evt);
            }
        });

        daysLabel.setText("in number of days:");

        daysText.setHorizontalAlignment(javax.swing.JTextField.RIGHT);
        daysText.setText("0");

        cutOffDateLabel.setText("Cut-Off Date:");

        cutOffDateText.setText("20100101");

        // This calendar button's handler changes the cut-off date, not the start date.
        startDateButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                startDateButtonActionPerformed(evt);
            }
        });

        toProductText.setText("12345678901234567890");
        toProductText.setName("ProductNo");

        toProductLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        toProductLabel.setText("to");

        startDateLabel.setText("Start Date:");

        startDateText.setText("20100101");
        // Disabled, so the start date is display-only; fillTable writes it after each calculation.
        startDateText.setEnabled(false);

        promptLabel.setText(" ");

        printButton.setText("Print");
        printButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                printButtonActionPerformed(evt);
            }
        });

        languageLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        languageLabel.setText("Report Language:");

        enRB.setText("English");

        scRB.setText("S.Chinese");

        tcRB.setText("T.Chinese");

        GroupLayout layout = new GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(Alignment.LEADING)
                .addGroup(layout.createSequentialGroup()
                    .addContainerGap()
                    .addGroup(layout.createParallelGroup(Alignment.LEADING)
                        .addGroup(layout.createSequentialGroup()
                            .addGroup(layout.createParallelGroup(Alignment.LEADING)
                                .addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 769, Short.MAX_VALUE)
                                .addGroup(layout.createSequentialGroup()
                                    .addGroup(layout.createParallelGroup(Alignment.LEADING, false)
                                        .addComponent(titleLabel, GroupLayout.PREFERRED_SIZE, 292, GroupLayout.PREFERRED_SIZE)
                                        .addGroup(layout.createSequentialGroup()
                                            .addGroup(layout.createParallelGroup(Alignment.LEADING)
                                                .addComponent(cutOffDateLabel)
                                                .addComponent(fromProductLabel, GroupLayout.PREFERRED_SIZE, 126, GroupLayout.PREFERRED_SIZE))
                                            .addGap(5, 5, 5)
                                            .addGroup(layout.createParallelGroup(Alignment.LEADING, false)
                                                .addGroup(layout.createSequentialGroup()
                                                    .addComponent(cutOffDateText, GroupLayout.PREFERRED_SIZE, 109, GroupLayout.PREFERRED_SIZE)
                                                    .addPreferredGap(ComponentPlacement.RELATED)
                                                    .addComponent(startDateButton, GroupLayout.PREFERRED_SIZE, 28, GroupLayout.PREFERRED_SIZE))
                                                .addComponent(fromProductText, GroupLayout.PREFERRED_SIZE, 145, GroupLayout.PREFERRED_SIZE))
                                            .addPreferredGap(ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                            .addGroup(layout.createParallelGroup(Alignment.LEADING, false)
                                                .addGroup(layout.createSequentialGroup()
                                                    .addComponent(daysLabel)
                                                    .addPreferredGap(ComponentPlacement.UNRELATED)
                                                    .addComponent(daysText, GroupLayout.PREFERRED_SIZE, 84, GroupLayout.PREFERRED_SIZE))
                                                .addGroup(layout.createSequentialGroup()
                                                    .addComponent(toProductLabel, GroupLayout.PREFERRED_SIZE, 42, GroupLayout.PREFERRED_SIZE)
                                                    .addPreferredGap(ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                                    .addComponent(toProductText, GroupLayout.PREFERRED_SIZE, 156, GroupLayout.PREFERRED_SIZE)))))
                                    .addPreferredGap(ComponentPlacement.RELATED)
                                    .addComponent(promptLabel, GroupLayout.PREFERRED_SIZE, 267, GroupLayout.PREFERRED_SIZE))
                                .addGroup(layout.createSequentialGroup()
                                    .addComponent(startDateLabel)
                                    .addPreferredGap(ComponentPlacement.RELATED)
                                    .addComponent(startDateText, GroupLayout.PREFERRED_SIZE, 97, GroupLayout.PREFERRED_SIZE)))
                            .addContainerGap())
                        .addGroup(Alignment.TRAILING, layout.createSequentialGroup()
                            .addComponent(languageLabel)
                            .addPreferredGap(ComponentPlacement.RELATED)
                            .addComponent(enRB)
                            .addPreferredGap(ComponentPlacement.RELATED)
                            .addComponent(scRB)
                            .addPreferredGap(ComponentPlacement.RELATED)
                            .addComponent(tcRB)
                            .addPreferredGap(ComponentPlacement.RELATED, 169, Short.MAX_VALUE)
                            .addComponent(printButton)
                            .addPreferredGap(ComponentPlacement.UNRELATED)
                            .addComponent(nextButton)
                            .addGap(52, 52, 52))))
        );
        
        // Gives both product fields one shared width, and the next call does the same for the two
        // action buttons.
        layout.linkSize(SwingConstants.HORIZONTAL, new Component[] {fromProductText, toProductText});
        
        layout.linkSize(SwingConstants.HORIZONTAL, new Component[] {nextButton, printButton});
        layout.setVerticalGroup(
            layout.createParallelGroup(Alignment.LEADING)
                .addGroup(layout.createSequentialGroup()
                    .addContainerGap()
                    .addComponent(titleLabel)
                    .addPreferredGap(ComponentPlacement.RELATED)
                    .addGroup(layout.createParallelGroup(Alignment.TRAILING)
                        .addGroup(layout.createParallelGroup(Alignment.BASELINE)
                            .addComponent(fromProductLabel)
                            .addComponent(fromProductText, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                        .addGroup(layout.createParallelGroup(Alignment.BASELINE)
                            .addComponent(toProductLabel)
                            .addComponent(toProductText, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                            .addComponent(promptLabel)))
                    .addPreferredGap(ComponentPlacement.RELATED)
                    .addGroup(layout.createParallelGroup(Alignment.LEADING)
                        .addGroup(layout.createSequentialGroup()
                            .addGroup(layout.createParallelGroup(Alignment.TRAILING)
                                .addGroup(layout.createSequentialGroup()
                                    .addGroup(layout.createParallelGroup(Alignment.BASELINE)
                                        .addComponent(cutOffDateLabel, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
                                        .addComponent(cutOffDateText, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                                    .addGap(1, 1, 1))
                                .addGroup(layout.createParallelGroup(Alignment.BASELINE)
                                    .addComponent(daysLabel)
                                    .addComponent(daysText, GroupLayout.PREFERRED_SIZE, 21, GroupLayout.PREFERRED_SIZE)))
                            .addGap(31, 31, 31)
                            .addGroup(layout.createParallelGroup(Alignment.BASELINE)
                                .addComponent(startDateLabel, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
                                .addComponent(startDateText, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)))
                        .addComponent(startDateButton, GroupLayout.PREFERRED_SIZE, 22, GroupLayout.PREFERRED_SIZE))
                    .addPreferredGap(ComponentPlacement.RELATED)
                    .addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 334, Short.MAX_VALUE)
                    .addPreferredGap(ComponentPlacement.UNRELATED)
                    .addGroup(layout.createParallelGroup(Alignment.BASELINE)
                        .addComponent(nextButton)
                        .addComponent(printButton)
                        .addComponent(enRB)
                        .addComponent(scRB)
                        .addComponent(tcRB)
                        .addComponent(languageLabel))
                    .addGap(32, 32, 32))
        );
    }//GEN-END:initComponents

    /**
     * Sends the report to a printer chosen in the print dialog, after the same range check as the
     * calculate button; the table contents are not used.
     */
    private void printButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_printButtonActionPerformed
        if(!validity()) {
            return;
        }
        String fromProduct = fromProductText.getText();
        String toProduct = toProductText.getText();

        PrinterJob job = PrinterJob.getPrinterJob();

        // Unlike fillTable, the raw positive day count is passed on to the printable class, and a
        // parse failure leaves it 0.
        Date cutOffDate = (Date) cutOffDateText.getValue();
        int days = 0;
        NumberFormat intFormat = NumberFormat.getIntegerInstance();
        try {
			days = intFormat.parse(daysText.getText()).intValue();
		} catch (ParseException e1) {
			e1.printStackTrace();
		}

        // The job name gets a suffix for the chosen language; when neither English nor traditional
        // Chinese is selected, simplified Chinese is used.
        String jobName = "RunRate_";
        if (enRB.isSelected()) {
        	PrintProductRunRate printRunRate = new PrintProductRunRate(fromProduct, toProduct, cutOffDate, days, curUser);
            job.setPrintable(printRunRate);

            jobName += "en";
        } else if(tcRB.isSelected()){
        	PrintProductRunRateTC printRunRate = new PrintProductRunRateTC(fromProduct, toProduct, cutOffDate, days, curUser);
            job.setPrintable(printRunRate);

            jobName += "tc";
        } else {
            PrintProductRunRateSC printRunRate = new PrintProductRunRateSC(fromProduct, toProduct, cutOffDate, days, curUser);
            job.setPrintable(printRunRate);

            jobName += "sc";
        }
        job.setJobName(jobName);
        // printDialog returns false when the user cancels, and then nothing is printed.
        boolean ok = job.printDialog();
        if (ok) {
            try {
                job.print();
                // The confirmation names the report title, the product range joined by a hyphen,
                // and the name of the printer used.
                String msg = MessageFormat.format(errorMessages.getString("0-10012"), titleLabel.getText(), fromProduct + "-" + toProduct, job.getPrintService().getName());
                JOptionPane.showMessageDialog(null, msg);
            } catch (PrinterException ex) {
                /* The job did not successfully complete */
                JOptionPane.showMessageDialog(null, ex.toString());
            }
        }

}//GEN-LAST:event_printButtonActionPerformed
    
    /**
     * Opens a date chooser starting at the current cut-off date and writes the choice back only if
     * the dialog is accepted with a date.
     */
    private void startDateButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_startDateButtonActionPerformed
        DateChooser dateChooser = new DateChooser((Date) cutOffDateText.getValue(), curUser);
        JButton thisButton = (JButton) evt.getSource();
        if (dateChooser.showDialog(null, thisButton, "Date Chooser")) {
            if (dateChooser.getSelectedDate() != null) {
                cutOffDateText.setValue(dateChooser.getSelectedDate());
            }
        }
    }//GEN-LAST:event_startDateButtonActionPerformed

    /**
     * Recalculates: checks the range, empties the table, refills it from the database and shows
     * the table on first use.
     */
    private void nextButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_nextButtonActionPerformed
        
        if(!validity()) {
            return;
        }
        
        //for existing items
        int rowCount = detailTable.getRowCount();
        // Removing row 0 repeatedly clears every row, since each removal shifts the remaining rows
        // up; the count is read once before the loop.
        for (int i = 0; i < rowCount; i++) {
            tableModel.removeRow(0);
        }
        
        fillTable();
        // The table needs showing only the first time; on later runs it is already visible.
        if(!jScrollPane1.isVisible()){
            setEnableOfTable(true);
        }
}//GEN-LAST:event_nextButtonActionPerformed

    /**
     * Returns false after showing a message when the from code sorts after the to code; any other
     * pair passes.
     */
    private boolean validity() {
        String fromProduct = fromProductText.getText().trim();
        String toProduct = toProductText.getText().trim();
        
        String message = "";
        //check fromProduct <= toProduct
        boolean go = true;
        
            // String.compareTo compares characters one by one and case-sensitively, so B10 to B9
            // passes while B9 to B10 is rejected, and a non-empty from with an empty to is
            // rejected too. Two empty fields pass and select every product.
            if(fromProduct.compareTo(toProduct)>0) {
                message = MessageFormat.format(errorMessages.getString("4-10136a"), fromProductText.getText(), toProductText.getText());
                fromProductText.requestFocus();
                go = false;
            }

        if (!go) {
            JOptionPane.showMessageDialog(this, message);
        }
        return go;
    }    
    
    private void detailTableMouseClicked(java.awt.event.MouseEvent evt) {//GEN-FIRST:event_detailTableMouseClicked
        JTable table = (JTable) evt.getSource();
        int row = table.getSelectedRow();
}//GEN-LAST:event_detailTableMouseClicked

    /**
     * Shows or hides the results table and start date; hiding also removes every row from the
     * model.
     */
    private void setEnableOfTable(boolean enable) {
            jScrollPane1.setVisible(enable);
            startDateLabel.setVisible(enable);
            startDateText.setVisible(enable);
            if(!enable){
                int rowCount = detailTable.getRowCount();
                for (int i = 0; i < rowCount; i++) {
                    tableModel.removeRow(0);
                }
            }

    }  
    
    
    
    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JLabel cutOffDateLabel;
    /**
     * Holds the cut-off Date read by fillTable, printing and the date chooser.
     */
    private javax.swing.JFormattedTextField cutOffDateText;
    private javax.swing.JLabel daysLabel;
    /**
     * Whole-number day count of the look-back window ending at the cut-off date.
     */
    private javax.swing.JFormattedTextField daysText;
    private javax.swing.JTable detailTable;
    private javax.swing.JRadioButton enRB;
    private javax.swing.JLabel fromProductLabel;
    private javax.swing.JTextField fromProductText;
    private javax.swing.JScrollPane jScrollPane1;
    /**
     * Groups the three language buttons so only one is selected at a time.
     */
    private javax.swing.ButtonGroup languageButtonGroup;
    private javax.swing.JLabel languageLabel;
    private javax.swing.JButton nextButton;
    private javax.swing.JButton printButton;
    private javax.swing.JLabel promptLabel;
    private javax.swing.JRadioButton scRB;
    private javax.swing.JButton startDateButton;
    private javax.swing.JLabel startDateLabel;
    private javax.swing.JFormattedTextField startDateText;
    private javax.swing.JRadioButton tcRB;
    private javax.swing.JLabel titleLabel;
    private javax.swing.JLabel toProductLabel;
    private javax.swing.JTextField toProductText;
    // End of variables declaration//GEN-END:variables


    
    
}
