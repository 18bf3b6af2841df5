/*
 * Swing panel that lists inventory log lines for the user's company within a chosen date range and
 * exports them to an Excel workbook. The next button checks the dates, clears or reveals the
 * table, then fillTable queries the His header/detail join followed by the Cur join and appends
 * every row through setTableLine into a sortable table. The read-only cur date fields keep the
 * range of the last query, and saveExcel reuses them in its header while reading rows back from
 * the table in displayed order and adding type and reason descriptions and summary formulas.
 * Clicking a row opens the order print dialog for that row's type and order number. The
 * constructor must load the resource bundles first, because building the labels and the table
 * reads them.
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
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.DateFormat;
import java.text.MessageFormat;
import java.text.NumberFormat;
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
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTable;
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
import welleria.Class.TableSorter;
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

public class InvLogDaily extends javax.swing.JPanel {

	/**
	 * Table names are lowercased once here and concatenated straight into the SQL in fillTable, so
	 * the database must resolve them in this case.
	 */
	private String dbHeader = "InventoryCurHeader".toLowerCase();
	private String dbDetail = "InventoryCurDetail".toLowerCase();
	private String dbHisHeader = "InventoryHisHeader".toLowerCase();
	private String dbHisDetail = "InventoryHisDetail".toLowerCase();
    /**
     * Static, so it is read once when the class loads. Every panel built later in the same run
     * starts its date fields at that same moment.
     */
    private static Calendar defaultDate = Calendar.getInstance(); 
	private WelleriaTableModel tableModel;
	private TableColumnModel colModel;
	/**
	 * Template row with one typed default per table column. Each new table row is a clone of it,
	 * which keeps rows from sharing one Vector.
	 */
	private Vector<Object> blankLine = new Vector<Object>();
    private final int costDecimal = 6;
	/**
	 * Formats up to costDecimal (6) fraction digits and drops trailing zeros. For example, 1.5
	 * prints as "1.5" and 0.1234567 prints as "0.123457".
	 */
	private NumberFormat costFormat;
	private ResourceBundle displayStrings; // the String Resource 
	private ResourceBundle errorMessages; // the Error Messages Resource 
	private User curUser = new User();

	private String font;
	private JLabel curEndDateLabel;
	private JFormattedTextField curEndDateText;
	private JLabel curStartDateLabel;
	private JFormattedTextField curStartDateText;
	private JTable detailTable;
	private JButton endDateButton;
	private JLabel endDateLabel;
	private JFormattedTextField endDateText;
	private JScrollPane jScrollPane1;
	private JSeparator jSeparator1;
	private javax.swing.ButtonGroup languageButtonGroup;
	private javax.swing.JButton nextButton;
	private JButton outExcelButton;
	private JButton startDateButton;
	private JLabel startDateLabel;
	private JFormattedTextField startDateText;
	private JLabel titleLabel;
	

	/**
	 * The order of calls matters. setCurrentLocale loads the bundles that updateDisplay and
	 * setComponents read, and initComponents creates the widgets that updateDisplay labels and
	 * that setComponents configures.
	 */
	public InvLogDaily(User user) {
		
		curUser = user;
		setCurrentLocale();

	    costFormat = NumberFormat.getNumberInstance();
	    costFormat.setMaximumFractionDigits(costDecimal);
	    costFormat.setMinimumFractionDigits(0);

		initComponents();
		updateDisplay();
		setComponents(dbHeader, dbDetail);
	}

	private void setCurrentLocale() {
		
		
		// Both bundles follow the user's locale. getString on either throws
		// MissingResourceException for an absent key, and only the column-name loop in
		// setComponents catches that.
		displayStrings = ResourceBundle.getBundle("InventoryStrings",
				curUser.getLocale());
		errorMessages = ResourceBundle.getBundle("ErrorFile", curUser
				.getLocale());
	}

	/**
	 * Derives all fonts from bundle entries. The fontSize keys must hold plain integers, otherwise
	 * Integer.parseInt throws. The title gets the same face in bold at the base size plus 4, so a
	 * base size of 12 gives a 16-point title.
	 */
	private void updateDisplay() // change language used
	{
		String fontType = displayStrings.getString("font");
		int fontSize = Integer.parseInt(displayStrings.getString("fontSize"));
		String englishFontType = displayStrings.getString("EnglishFont");
		int EnglishFontSize = Integer.parseInt(displayStrings
				.getString("EnglishFontSize"));

		Font titleFont = new Font(fontType, Font.BOLD, fontSize + 4);
		Font font = new Font(fontType, Font.PLAIN, fontSize);
		Font fontEnglish = new Font(englishFontType, Font.PLAIN,
				EnglishFontSize);

		Font fontBulk = new Font(fontType, Font.BOLD + Font.ITALIC, fontSize + 2);
		// set Component font
		for (Component component : this.getComponents()) {
			component.setFont(font);
		}
		titleLabel.setFont(titleFont);
		titleLabel.setText(displayStrings.getString("invLogDaily"));
		detailTable.setRowHeight(18);
		// update text on components
		startDateLabel.setText(displayStrings.getString("startDate"));
		curStartDateLabel.setText(displayStrings.getString("startDate"));
		endDateLabel.setText(displayStrings.getString("endDate"));
		curEndDateLabel.setText(displayStrings.getString("endDate"));
		outExcelButton.setText(displayStrings.getString("toExcelButton"));
		detailTable.setFont(font);
		detailTable.getTableHeader().setFont(font);
	}

	/**
	 * Configures the empty table and the starting dates. The header entries are resource keys, and
	 * the translation loop near the end replaces them with display text.
	 */
	private void setComponents(String tableHeader, String tableDetail) {

		ArrayList<String> fields = new ArrayList<String>();
		ArrayList<Object> values = new ArrayList<Object>();

		fields.add("Code");
		values.add(curUser.getCompanyCode());		

		// Both entry fields start at the static default date, so the first query covers a single
		// day.
		startDateText.setValue(defaultDate.getTime());
		endDateText.setValue(defaultDate.getTime());
		
		// for table
		Vector<String> header = new Vector<String>();
		// Fourteen columns, indexed 0 to 13. setTableLine and saveExcel address them by these
		// positions, so reordering this list means changing both methods too.
		header.addElement("dateLabel");
		header.addElement("OrderNumber");
		header.addElement("typeLabel");
		header.addElement("WarehouseCode");
		header.addElement("Line");
		header.addElement("Seq");
		header.addElement("Currency");
		header.addElement("Price");
		header.addElement("ProductNo");
		header.addElement("Quantity");
		
		header.addElement("BaseCurrency");
		header.addElement("BaseUnitCost");
		header.addElement("WHJnl");
		header.addElement("Reason");

		// The values must follow the header order and carry the types that saveExcel later casts
		// to: Date, String, Integer for Line and Seq, and Double for price and quantity.
		blankLine.add(new Date());
		blankLine.add("");
		blankLine.add("");
		blankLine.add("");
		blankLine.add(Integer.valueOf(0));
		blankLine.add(Integer.valueOf(0));
		blankLine.add("");
		blankLine.add(Double.valueOf(0.0d)); // price
		blankLine.add(""); // product No
		blankLine.add(Double.valueOf(0));
		blankLine.add("");
		blankLine.add(Double.valueOf(0));
		blankLine.add(Integer.valueOf(0));
		blankLine.add("");

        ArrayList<Integer> fixedCols = new ArrayList<Integer>(); 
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
        fixedCols.add(12);
        fixedCols.add(13);
		// The model is built on all fourteen column indexes 0 to 13.
		tableModel = new WelleriaTableModel(fixedCols);		

		tableModel.setDataVector(new Vector<Vector<Object>>(), header);
		// This blank row never shows, because setEnableOfTable(false) at the end of this method
		// removes every row.
		tableModel.addRow((Vector<?>)blankLine.clone());
		// The JTable's model is the sorter, not tableModel. Every detailTable.getValueAt call
		// therefore reads rows in their sorted, on-screen order, while rows are added and removed
		// through tableModel.
		TableSorter sorterBySL = new TableSorter(tableModel);
		detailTable.setModel(sorterBySL);
		sorterBySL.setTableHeader(detailTable.getTableHeader());
		detailTable.getTableHeader().setToolTipText(
				errorMessages.getString("TableSorting"));
		detailTable.setToolTipText(displayStrings
				.getString("TableDetailToolTips"));
		detailTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		// Kept in a field, though only the width and header setup in this method reads it.
		colModel = detailTable.getColumnModel(); // used for fetch column data
		DecimalCellRenderer amountShow6 = new DecimalCellRenderer(
				0, costDecimal);
        // The price column is rendered with costDecimal (6) digits.
        colModel.getColumn(7).setCellRenderer(amountShow6); 
                
		// hide the columns from base currency on
		for (int i = 10; i < detailTable.getColumnCount(); i++) {
			colModel.getColumn(i).setMaxWidth(0);
			colModel.getColumn(i).setMinWidth(0);
			detailTable.getTableHeader().getColumnModel().getColumn(i)
					.setMaxWidth(0);
			detailTable.getTableHeader().getColumnModel().getColumn(i)
					.setMinWidth(0);
		}
		colModel.getColumn(2).setPreferredWidth(35);
		detailTable.getTableHeader().getColumnModel().getColumn(2)
				.setPreferredWidth(35);
		colModel.getColumn(3).setPreferredWidth(35);
		detailTable.getTableHeader().getColumnModel().getColumn(3)
				.setPreferredWidth(35);
		colModel.getColumn(4).setPreferredWidth(35);
		detailTable.getTableHeader().getColumnModel().getColumn(4)
				.setPreferredWidth(35);
		colModel.getColumn(5).setPreferredWidth(35);
		colModel.getColumn(6).setPreferredWidth(35);

		// Each header key is looked up in the display bundle. If the lookup throws, the raw key
		// stays as the header text.
		for (int i = 0; i < detailTable.getColumnCount(); i++) {
			String columnName = detailTable.getColumnName(i);
			String colName = columnName;
			try {
				colName = displayStrings.getString(columnName);
			} catch (Exception E) {
			} // If Literal culdn't be found in the language file

			colModel.getColumn(i).setHeaderValue(colName);
		}

		// The panel opens with the table, the cur date fields and the export button hidden, and
		// with the table emptied.
		setEnableOfTable(false);

		nextButton.setName("NextButton");
        outExcelButton.setName("OutPutButton");
	}

	/**
	 * Runs the range query and appends its rows to the table. The caller must clear old rows
	 * first, as nextButtonActionPerformed does.
	 */
	protected void fillTable()
	{

		// Snapshots the queried range into the read-only fields. The Excel header then shows the
		// range actually fetched, even if the entry fields change after the query.
		curStartDateText.setValue(startDateText.getValue());
		curEndDateText.setValue(endDateText.getValue());

		// 获取表内容
		ArrayList<String> fields = new ArrayList<String>();
		ArrayList<Object> values = new ArrayList<Object>();
		
		// The company code and start date are passed as field/value pairs, with ">=" as the
		// operator for the last pair (Date). The end bound is appended below as a quoted literal.
		fields.add("a.CompanyCode");
		fields.add("Date");
		values.add(curUser.getCompanyCode());	
		
		Date startDate = (Date) startDateText.getValue();
		values.add(Converter.toMySQLDateTime(startDate, true));
		String conditions = Check.mergeConditionsByGivenLastOperator(fields, values, ">=");
		Date endDate = (Date) endDateText.getValue();
		// Both bounds go through Converter.toMySQLDateTime with the same flag, and the upper bound
		// uses <=.
		conditions += " AND Date <= '" + Converter.toMySQLDateTime(endDate, true) + "'";
	
		try {
			// The connection is opened with the argument false.
			Connection conn = (new DBConnection()).getConnection(false);
			try {
				ResultSet rs;			
				Statement stat = conn.createStatement();
				// The His tables are queried first, so all of their rows come before the Cur rows.
				// Each block is sorted on its own by Date, WHJnl, Line and Seq, never as one list.
				String sql = "SELECT * FROM " + dbHisHeader + " a JOIN " 
								+ dbHisDetail + " b ON a.CompanyCode=b.CompanyCode AND a.WHJNL = b.WHJNL AND a.Line = b.Line"
								+ " WHERE " + conditions 
								+ " ORDER BY Date, a.WHJnl, a.Line, b.Seq";
				rs = stat.executeQuery(sql);
				// The rows are copied into a CachedRowSet before the next executeQuery on the same
				// Statement. Under JDBC, that next call closes the previous ResultSet.
				CachedRowSetImpl rsCache = new CachedRowSetImpl();
				rsCache.populate(rs);				
				setTableLine(rsCache);
				
				// Same join, filter and order as above, run against the Cur pair of tables.
				sql = "SELECT * FROM " + dbHeader + " a JOIN " 
						+ dbDetail + " b ON a.CompanyCode=b.CompanyCode AND a.WHJNL = b.WHJNL AND a.Line = b.Line"
						+ " WHERE " + conditions 
						+ " ORDER BY Date, a.WHJnl, a.Line, b.Seq";
				rs = stat.executeQuery(sql);
				rsCache = new CachedRowSetImpl();
				rsCache.populate(rs);
				setTableLine(rsCache);
											
				// On success the result set, statement and connection close here. The finally
				// block below closes the connection again.
				try {
					if (rs != null)
						rs.close();
					stat.close();
					conn.close();
				} catch (SQLException e) {
					e.printStackTrace();
				}

			} catch (SQLException e) {            // for conn statement  
				JOptionPane.showMessageDialog(this, errorMessages
						.getString("4-10113") + "\n" + e);
				e.printStackTrace();
			} finally {
				try {
					conn.close();
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}

		} catch (SQLException e) {
			JOptionPane.showMessageDialog(this, errorMessages
					.getString("4-10113") + "\n" + e);
			e.printStackTrace();
		} catch (IOException e) {
			JOptionPane.showMessageDialog(this, errorMessages
					.getString("4-10113") + "\n" + e);
			e.printStackTrace();
		}

		// set current line
		if (detailTable.getRowCount() > 0)
			detailTable.changeSelection(0, 0, false, false);

	}

	/**
	 * Appends one table row per cached result row, beginning with a rewind of the cursor. Rows are
	 * always added at the end, so the new row's index is rowCount - 1.
	 */
	private void setTableLine(CachedRowSetImpl rs) {
		try {
			rs.beforeFirst();
			while (rs != null && rs.next()) {
				// Each row starts as a clone of blankLine, so any column not set below keeps its
				// default value.
				tableModel.addRow((Vector<?>) blankLine.clone());
				int row = tableModel.getRowCount()-1;
				tableModel.setValueAt(rs.getDate("Date"), row, 0);
				tableModel.setValueAt(rs.getString("OrderNumber"), row, 1);
				String type = rs.getString("Type");
				tableModel.setValueAt(type, row, 2);
				tableModel.setValueAt(rs.getString("WarehouseCode"), row, 3);
				// getInt and getDouble autobox to Integer and Double, which matches the casts
				// saveExcel applies to columns 4, 5, 7 and 9.
				tableModel.setValueAt(rs.getInt("Line"), row, 4);
				tableModel.setValueAt(rs.getInt("Seq"), row, 5);
				tableModel.setValueAt(rs.getString("Currency"), row, 6);
				tableModel.setValueAt(rs.getDouble("UnitPrice"), row, 7);
				tableModel.setValueAt(rs.getString("ProductNo"), row, 8);
				
                // Rows whose Type is T, H, U or O, in any case, show their quantity negated. A
                // stored 5.0 with type "t" therefore appears as -5.0, and other types keep the
                // stored sign.
                double lineQty = rs.getDouble("Quantity");                
                if (type.equalsIgnoreCase("T") || type.equalsIgnoreCase("H") ||
                		type.equalsIgnoreCase("U") || type.equalsIgnoreCase("O"))
                	lineQty = 0 - lineQty;				
				tableModel.setValueAt(lineQty, row, 9);
				// Columns 10 to 13 are hidden in the table. Of these, saveExcel exports only
				// column 13.
				tableModel.setValueAt(rs.getString("BaseCurrency"), row, 10);
				tableModel.setValueAt(rs.getDouble("BaseUnitPrice"), row, 11);
				tableModel.setValueAt(rs.getInt("WHJnl"), row, 12);
				tableModel.setValueAt(rs.getString("Reason"), row, 13);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}// end set table line content		

	// GEN-BEGIN:initComponents
	private void initComponents() {
		// Creates the widgets, wires their listeners and builds the GroupLayout. Text set here is
		// a default that updateDisplay and setComponents overwrite.
		languageButtonGroup = new javax.swing.ButtonGroup();
		titleLabel = new JLabel();
		jScrollPane1 = new JScrollPane();
		detailTable = new JTable();
		nextButton = new javax.swing.JButton();
		startDateLabel = new JLabel();
		// The date fields parse and display with the MEDIUM date style of the user's locale, and
		// validity() formats its message the same way.
		startDateText = new JFormattedTextField(DateFormat
				.getDateInstance(DateFormat.MEDIUM, curUser
						.getLocale()));
		startDateButton = new JButton(new ImageIcon("config/calenda.gif"));
		outExcelButton = new JButton();
		curStartDateLabel = new JLabel();
		curStartDateText = new JFormattedTextField(DateFormat
				.getDateInstance(DateFormat.MEDIUM, curUser
						.getLocale()));
		jSeparator1 = new JSeparator();
		endDateText = new JFormattedTextField(DateFormat
				.getDateInstance(DateFormat.MEDIUM, curUser
						.getLocale()));
		endDateButton = new JButton(new ImageIcon("config/calenda.gif"));
		endDateLabel = new JLabel();
		curEndDateText = new JFormattedTextField(DateFormat
				.getDateInstance(DateFormat.MEDIUM, curUser
						.getLocale()));
		curEndDateLabel = new JLabel();

		// Fixed title font and text, which updateDisplay later replaces from the bundle.
		titleLabel.setFont(new Font("微软雅黑", 1, 16)); // NOI18N
		titleLabel.setText("Inventory Log Inquiry (by Date)"); // NOI18N
		titleLabel.setFocusable(false);

		detailTable.setVerifyInputWhenFocusTarget(false);
		// Any mouse click on the table goes to detailTableMouseClicked, which acts only when a row
		// is selected.
		detailTable.addMouseListener(new MouseAdapter() {

			public void mouseClicked(MouseEvent evt) {

				detailTableMouseClicked(evt);
			}
		});
		jScrollPane1.setViewportView(detailTable);

		nextButton.setText("Next/Update"); // NOI18N
		nextButton.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent evt) {

				nextButtonActionPerformed(evt);
			}
		});

		startDateLabel.setText("Start Date:"); // NOI18N

		// Placeholder text that setComponents replaces with the default date through setValue.
		startDateText.setText("20100101"); // NOI18N

		startDateButton.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent evt) {

				startDateButtonActionPerformed(evt);
			}
		});

		outExcelButton.setText("Out to Excel"); // NOI18N
		outExcelButton.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent evt) {

				outExcelButtonActionPerformed(evt);
			}
		});

		curStartDateLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		curStartDateLabel.setText("Start Date:"); // NOI18N

		// The cur fields are read-only and change only through fillTable.
		curStartDateText.setEditable(false);
		curStartDateText.setText("20100101"); // NOI18N

		endDateText.setText("20100101"); // NOI18N

		endDateButton.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent evt) {

				endDateButtonActionPerformed(evt);
			}
		});

		endDateLabel.setText("End Date:"); // NOI18N

		curEndDateText.setEditable(false);
		curEndDateText.setText("20100101"); // NOI18N

		curEndDateLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		curEndDateLabel.setText("End Date:"); // NOI18N

		// The horizontal group places the title, the date entry row, the read-only cur date row
		// above the table, the separator, and the two buttons on the right.
		GroupLayout layout = new GroupLayout(this);
		this.setLayout(layout);
		layout.setHorizontalGroup(layout.createParallelGroup(
				GroupLayout.Alignment.LEADING).addGroup(
				layout.createSequentialGroup().addContainerGap().addGroup(
						layout.createParallelGroup(
								GroupLayout.Alignment.LEADING).addGroup(
								layout.createSequentialGroup().addComponent(
										titleLabel,
										GroupLayout.PREFERRED_SIZE, 292,
										GroupLayout.PREFERRED_SIZE).addGap(0,
										0, 0)).addGroup(
								layout.createSequentialGroup().addGroup(
										layout.createParallelGroup(
												GroupLayout.Alignment.LEADING)
												.addGroup(
														layout
																.createSequentialGroup()
																.addGroup(
																		layout
																				.createParallelGroup(
																						GroupLayout.Alignment.TRAILING)
																				.addComponent(
																						jScrollPane1,
																						GroupLayout.Alignment.LEADING,
																						GroupLayout.DEFAULT_SIZE,
																						705,
																						Short.MAX_VALUE)
																				.addGroup(
																						GroupLayout.Alignment.LEADING,
																						layout
																								.createSequentialGroup()
																								.addGap(
																										240,
																										240,
																										240)
																								.addComponent(
																										curStartDateLabel,
																										GroupLayout.PREFERRED_SIZE,
																										91,
																										GroupLayout.PREFERRED_SIZE)
																								.addPreferredGap(
																										LayoutStyle.ComponentPlacement.RELATED)
																								.addComponent(
																										curStartDateText,
																										GroupLayout.PREFERRED_SIZE,
																										91,
																										GroupLayout.PREFERRED_SIZE)
																								.addGap(
																										71,
																										71,
																										71)
																								.addComponent(
																										curEndDateLabel,
																										GroupLayout.PREFERRED_SIZE,
																										91,
																										GroupLayout.PREFERRED_SIZE)
																								.addPreferredGap(
																										LayoutStyle.ComponentPlacement.RELATED)
																								.addComponent(
																										curEndDateText,
																										GroupLayout.PREFERRED_SIZE,
																										91,
																										GroupLayout.PREFERRED_SIZE)))
																.addGap(23, 23,
																		23))
												.addGroup(
														layout
																.createSequentialGroup()
																.addGap(19, 19,
																		19)
																.addComponent(
																		startDateLabel,
																		GroupLayout.PREFERRED_SIZE,
																		76,
																		GroupLayout.PREFERRED_SIZE)
																.addPreferredGap(
																		LayoutStyle.ComponentPlacement.RELATED)
																.addComponent(
																		startDateText,
																		GroupLayout.PREFERRED_SIZE,
																		96,
																		GroupLayout.PREFERRED_SIZE)
																.addPreferredGap(
																		LayoutStyle.ComponentPlacement.RELATED)
																.addComponent(
																		startDateButton,
																		GroupLayout.PREFERRED_SIZE,
																		28,
																		GroupLayout.PREFERRED_SIZE)
																.addGap(18, 18,
																		18)
																.addComponent(
																		endDateLabel,
																		GroupLayout.PREFERRED_SIZE,
																		83,
																		GroupLayout.PREFERRED_SIZE)
																.addPreferredGap(
																		LayoutStyle.ComponentPlacement.RELATED)
																.addComponent(
																		endDateText,
																		GroupLayout.PREFERRED_SIZE,
																		125,
																		GroupLayout.PREFERRED_SIZE)
																.addPreferredGap(
																		LayoutStyle.ComponentPlacement.RELATED)
																.addComponent(
																		endDateButton,
																		GroupLayout.PREFERRED_SIZE,
																		28,
																		GroupLayout.PREFERRED_SIZE)
																.addPreferredGap(
																		LayoutStyle.ComponentPlacement.RELATED,
																		208,
																		Short.MAX_VALUE)))
										.addContainerGap())))
				.addComponent(jSeparator1, GroupLayout.DEFAULT_SIZE, 740,
						Short.MAX_VALUE).addGroup(
						GroupLayout.Alignment.TRAILING,
						layout.createSequentialGroup().addContainerGap(481,
								Short.MAX_VALUE).addComponent(outExcelButton)
								.addPreferredGap(
										LayoutStyle.ComponentPlacement.RELATED)
								.addComponent(nextButton,
										GroupLayout.PREFERRED_SIZE, 107,
										GroupLayout.PREFERRED_SIZE).addGap(38,
										38, 38)));

		// Makes the export and next buttons the same width.
		layout.linkSize(SwingConstants.HORIZONTAL, new Component[] { nextButton,
				outExcelButton });

		// The vertical group stacks the title, the entry row, the separator, the cur date row, the
		// table and the button row. The table gets the extra height.
		layout.setVerticalGroup(layout.createParallelGroup(
				GroupLayout.Alignment.LEADING).addGroup(
				layout.createSequentialGroup().addContainerGap().addComponent(
						titleLabel).addGap(37, 37, 37).addGroup(
						layout.createParallelGroup(
								GroupLayout.Alignment.LEADING).addGroup(
								layout.createParallelGroup(
										GroupLayout.Alignment.BASELINE)
										.addComponent(startDateText,
												GroupLayout.PREFERRED_SIZE,
												GroupLayout.DEFAULT_SIZE,
												GroupLayout.PREFERRED_SIZE)
										.addComponent(startDateLabel,
												GroupLayout.PREFERRED_SIZE, 20,
												GroupLayout.PREFERRED_SIZE))
								.addComponent(startDateButton,
										GroupLayout.PREFERRED_SIZE, 22,
										GroupLayout.PREFERRED_SIZE).addGroup(
										layout
												.createParallelGroup(
														GroupLayout.Alignment.TRAILING)
												.addGroup(
														layout
																.createSequentialGroup()
																.addGroup(
																		layout
																				.createParallelGroup(
																						GroupLayout.Alignment.BASELINE)
																				.addComponent(
																						endDateText,
																						GroupLayout.PREFERRED_SIZE,
																						GroupLayout.DEFAULT_SIZE,
																						GroupLayout.PREFERRED_SIZE)
																				.addComponent(
																						endDateLabel,
																						GroupLayout.PREFERRED_SIZE,
																						20,
																						GroupLayout.PREFERRED_SIZE))
																.addGap(1, 1, 1))
												.addComponent(endDateButton,
														GroupLayout.PREFERRED_SIZE,
														22,
														GroupLayout.PREFERRED_SIZE)))
						.addPreferredGap(
								LayoutStyle.ComponentPlacement.RELATED)
						.addComponent(jSeparator1, GroupLayout.PREFERRED_SIZE,
								6, GroupLayout.PREFERRED_SIZE).addPreferredGap(
								LayoutStyle.ComponentPlacement.RELATED).addGroup(
								layout
										.createParallelGroup(
												GroupLayout.Alignment.BASELINE)
										.addComponent(curEndDateText,
												GroupLayout.PREFERRED_SIZE,
												GroupLayout.DEFAULT_SIZE,
												GroupLayout.PREFERRED_SIZE)
										.addComponent(curEndDateLabel,
												GroupLayout.PREFERRED_SIZE, 20,
												GroupLayout.PREFERRED_SIZE)
										.addComponent(curStartDateText,
												GroupLayout.PREFERRED_SIZE,
												GroupLayout.DEFAULT_SIZE,
												GroupLayout.PREFERRED_SIZE)
										.addComponent(curStartDateLabel,
												GroupLayout.PREFERRED_SIZE, 20,
												GroupLayout.PREFERRED_SIZE))
						.addPreferredGap(
								LayoutStyle.ComponentPlacement.RELATED)
						.addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE,
								342, Short.MAX_VALUE).addGap(33, 33, 33)
						.addGroup(
								layout.createParallelGroup(
										GroupLayout.Alignment.BASELINE)
										.addComponent(outExcelButton).addComponent(
												nextButton)).addGap(25, 25, 25)));
	}// </editor-fold>//GEN-END:initComponents

	/**
	 * Asks for a target file, fixes its extension, then saves. A tooltip that is already set seeds
	 * the dialog with the last saved path, and each accepted choice updates it.
	 */
	private void outExcelButtonActionPerformed(ActionEvent evt) {
		Check check = new Check(curUser);
        String[] exts = new String[]{"xlsx", "xls"}; 
		String defaulfName = "DCInvInOutByDate.xlsx"; // Default output file name

		// get default full path
		String fullPath = System.getProperty("user.home") + "\\" + defaulfName;
		if (outExcelButton.getToolTipText() != null)
			fullPath = outExcelButton.getToolTipText();

		// Select file for write OutPut report
		String fileName = check.writeToFileName(fullPath,
				defaulfName, exts, "MS Excel", true);
			
		// A null result from writeToFileName means no file was chosen, so nothing is written.
		if (fileName == null) {
			// write nothing
		} else { 
			outExcelButton.setToolTipText(fileName); //update tool tip for button
			File file = new File(fileName);			
			
			//file name extension
			String ext = null;
			String name = file.getName();
	        // get the extension after the last dot
	        int dotIndex = name.lastIndexOf('.');
	        // The extension is taken only after a dot that is neither first nor last. "Log.XLS"
	        // gives "xls", while ".xls" and "Log." give none.
	        if (dotIndex > 0 && dotIndex < name.length() - 1) {
	        	ext = name.substring(dotIndex + 1).toLowerCase();
	        }

	        // With no extension found, ".xlsx" is appended, so "Log" becomes "Log.xlsx" and "Log."
	        // becomes "Log..xlsx".
	        if (ext == null) {
	        	ext = "xlsx";
	        	// append default extension to the file name
	        	file = new File(file.getPath() + "." + ext); 
	        }
			
			// default .xlsx
			boolean saveTo2007 = true;
			// Only "xls" selects the older binary format. Any other extension, such as "csv",
			// still gets an .xlsx workbook under the given name.
			if (ext.equalsIgnoreCase("xls"))
				saveTo2007 = false;
						
			saveExcel(file.getPath(), saveTo2007);
		}	
	}

	// save to Excel Files
	private void saveExcel(String fileFullName, boolean saveTo2007) {
		
		// Builds the whole workbook in memory from the table and the cur date fields, then writes
		// it, retrying while the user agrees. The saveTo2007 flag picks between XSSF (.xlsx) and
		// HSSF (.xls).
		Workbook wb = null;
		if (saveTo2007)
			wb = new XSSFWorkbook();
		else
		    wb = new HSSFWorkbook();
		CreationHelper createHelper = wb.getCreationHelper();
		Sheet sheet = wb.createSheet("InvLogInPeriod");

		// font size 16 for title
		org.apache.poi.ss.usermodel.Font font = wb.createFont();
		// The styles are created once per workbook and shared by every cell that uses them.
		font.setFontHeightInPoints((short) 16);
		font.setItalic(true);
		CellStyle styleTitle = wb.createCellStyle();
		styleTitle.setFont(font);
		styleTitle.setAlignment(CellStyle.ALIGN_CENTER);
		
		// red font style
		org.apache.poi.ss.usermodel.Font fontRed = wb.createFont();
		fontRed.setColor(IndexedColors.RED.getIndex());
		CellStyle styleRed = wb.createCellStyle();
		styleRed.setFont(fontRed);

		// add style for date cells 
		CellStyle styleDateTime = wb.createCellStyle();
		// Date and time format for the report time cell. styleDate below holds the date-only
		// format.
		styleDateTime.setDataFormat(createHelper.createDataFormat().getFormat(
				"m/d/yy h:mm"));

		// add style for date cells 
		CellStyle styleDate = wb.createCellStyle();
		styleDate.setDataFormat(createHelper.createDataFormat().getFormat(
				"m/d/yy"));

		// right align
		CellStyle styleRight = wb.createCellStyle();
		styleRight.setAlignment(CellStyle.ALIGN_RIGHT);

		// 6 decimal
		CellStyle styleAmt = wb.createCellStyle();
		// Six decimals match costDecimal, and the table renders price with the same count.
		styleAmt.setAlignment(CellStyle.ALIGN_RIGHT);
		DataFormat format = wb.createDataFormat();		
		styleAmt.setDataFormat(format.getFormat("#,##0.000000"));

		// Create a style for 3 decimal digits
		CellStyle styleQty = wb.createCellStyle();
		styleQty.setAlignment(CellStyle.ALIGN_RIGHT);
		styleQty.setDataFormat(format.getFormat("#,##0.000"));

	    Row row;
	    Cell cell;
	    
		// top Row 
		int line = 0;
		// Row 0 holds the report time label, the current time as a Calendar in date-time format,
		// and the user name.
		row = sheet.createRow(line);
		cell = row.createCell(0);
		cell.setCellValue(errorMessages.getString("ReportTime"));
		cell = row.createCell(1);
		cell.setCellValue(Calendar.getInstance());
		cell.setCellStyle(styleDateTime);
		cell = row.createCell(2);
		cell.setCellValue(curUser.getUserName());

		line ++;
		String company = curUser.getCompanyCode();
		// Row 1 holds the company code label, the code and the company.
		row = sheet.createRow(line);
		cell = row.createCell(0);
		cell.setCellValue(displayStrings.getString("CompanyCode"));
		cell = row.createCell(1);
		cell.setCellValue(company);
		cell = row.createCell(2);
		cell.setCellValue(curUser.getCompany());
		
		line ++;
		// Row 2 holds the queried range from the cur fields, not the entry fields. Both dates are
		// cast to Date, so they must have been set by a query first.
		row = sheet.createRow(line);
		cell = row.createCell(0);
		cell.setCellValue(displayStrings.getString("startDate"));
		cell = row.createCell(1);
		cell.setCellValue((Date) curStartDateText.getValue());
		cell.setCellStyle(styleDate);
		cell = row.createCell(2);
		cell.setCellValue(displayStrings.getString("endDate"));		
		cell = row.createCell(3);
		cell.setCellValue((Date) curEndDateText.getValue());
		cell.setCellStyle(styleDate);

		line ++;
		// The title on row 3 is merged across columns 0 to 11. The header and data rows below use
		// columns 0 to 12.
		int mergeCol = 11; // last column of the merged title
		String title = displayStrings.getString("ReportTitle");
		row = sheet.createRow(line);
		cell = row.createCell(0);
		cell.setCellValue(title);

		//changing the height
		row.setHeightInPoints(30);

		//merge cells
		sheet.addMergedRegion(new CellRangeAddress(
				line, //first row (0-based)
				line, //last row  (0-based)
				0, //first column (0-based)
				mergeCol)); //last column  (0-based)

		//apply style		
		cell.setCellStyle(styleTitle);
		
		int forColumWidth;
		// 设置列名称
		line++;
		// Starts at 2, the date row. If there is no data it stays 2, and the autosize step then
		// covers only columns 0 to 3.
		forColumWidth = 2;
		row = sheet.createRow(line);

		// Row 4 holds thirteen headings: date, order, type, type description, reason, reason
		// description, warehouse, line, seq, currency, price, product and quantity.
		int col = 0;			
		cell = row.createCell(col);
		cell.setCellValue(createHelper.createRichTextString(displayStrings.getString("Date")));			
		col++; row.createCell(col).setCellValue(createHelper.createRichTextString(displayStrings.getString("OrderNumber")));			
		col++; row.createCell(col).setCellValue(createHelper.createRichTextString(displayStrings.getString("typeLabel")));			
		col++; row.createCell(col).setCellValue(createHelper.createRichTextString(displayStrings.getString("TypeDesc")));			
		col++; row.createCell(col).setCellValue(createHelper.createRichTextString(displayStrings.getString("reasonLabel")));			
		col++; row.createCell(col).setCellValue(createHelper.createRichTextString(displayStrings.getString("ReasonDesc")));				
		col++; row.createCell(col).setCellValue(createHelper.createRichTextString(displayStrings.getString("WarehouseCode")));
		col++; row.createCell(col).setCellValue(createHelper.createRichTextString(displayStrings.getString("Line")));
		col++; row.createCell(col).setCellValue(createHelper.createRichTextString(displayStrings.getString("Seq")));
		col++; row.createCell(col).setCellValue(createHelper.createRichTextString(displayStrings.getString("Currency")));
		col++; row.createCell(col).setCellValue(createHelper.createRichTextString(displayStrings.getString("Price")));
		col++; row.createCell(col).setCellValue(createHelper.createRichTextString(displayStrings.getString("ProductNo")));
		col++; row.createCell(col).setCellValue(createHelper.createRichTextString(displayStrings.getString("Quantity")));		
		line++;
	     	
		// line is now 5, the 0-based index of the first data row, so dataBeginLine is 6, the same
		// row in Excel's 1-based numbering. The freeze pane keeps rows 0 to 4 fixed.
		int dataBeginLine = line + 1;
		
		// freeze the line of column title
		sheet.createFreezePane( 0, line, 0, line );
		// for every line of data
		String type, desc, reason, reasonType;
		// Iterates view rows, so the exported order matches the table's current sort.
		for (int i=0; i < detailTable.getRowCount(); i++){
			
			// Ends as the index of the last data row written.
			forColumWidth = line;
			// create the Row for data line 
			row = sheet.createRow(line);

			col = 0;
			cell = row.createCell(col); 
			// Column 0 is cast to Date and shown with the date-only style.
			cell.setCellValue((Date)detailTable.getValueAt(i, 0));
			cell.setCellStyle(styleDate);
			col++; row.createCell(col).setCellValue((String) detailTable.getValueAt(i, 1));
			// Keeps the raw type for the cell. The variable is remapped further down for the
			// reason lookup, but only after this cell is written.
			col++; type = (String) detailTable.getValueAt(i, 2);
			row.createCell(col).setCellValue(type);
			
			//get type description
			ArrayList<String> fields = new ArrayList<String>();
			ArrayList<Object> values = new ArrayList<Object>();
			// The type description comes from typelist with Category Inv_Type and Type equal to
			// the row's type.
			fields.add("Category");
			fields.add("Type");
			values.add("Inv_Type");
			values.add(type);
			desc = Check.getStrFieldFromDB("typelist", fields, values, "Description");		
			col++; row.createCell(col).setCellValue(desc);
			
			// Reason comes from hidden view column 13, which setTableLine filled from the Reason
			// field.
			col++; reason = (String) detailTable.getValueAt(i, 13);
			row.createCell(col).setCellValue(reason);

		//get reason description
			if (type.endsWith("H")) {
				// Types ending in H, S or V share reason categories with O, T and U. "H" therefore
				// looks up InvOReason, and "XS" looks up InvTReason.
				type = "O";
			} else if (type.endsWith("S")) {
				type = "T";
			} else if (type.endsWith("V")) {
				type = "U";
			} 
			reasonType ="Inv" + type + "Reason";
			// The same two lists are reused. Only the values change, while the fields stay
			// Category and Type in that order.
			values.set(0, reasonType);
			values.set(1, reason);
			desc = Check.getStrFieldFromDB("typelist", fields, values, "Description");		
			col++; row.createCell(col).setCellValue(desc);

			col++; row.createCell(col).setCellValue((String) detailTable.getValueAt(i, 3));
			// These casts depend on setTableLine storing Integer in columns 4 and 5.
			col++; row.createCell(col).setCellValue((Integer)detailTable.getValueAt(i, 4));
			col++; row.createCell(col).setCellValue((Integer)detailTable.getValueAt(i, 5));
			col++; row.createCell(col).setCellValue((String) detailTable.getValueAt(i, 6));
			col++; cell = row.createCell(col);
			// Price in column 7 must hold a Double, which is true both for rows from setTableLine
			// and for blankLine defaults.
			cell.setCellValue((Double)detailTable.getValueAt(i, 7));
			cell.setCellStyle(styleAmt); // format cell
			col++; row.createCell(col).setCellValue((String) detailTable.getValueAt(i, 8));
			// The quantity already carries the sign set by setTableLine, so negated types export
			// as negative numbers with three decimals.
			col++; double lineQty = (Double) detailTable.getValueAt(i, 9);
	        cell = row.createCell(col);
	        cell.setCellValue(lineQty);
			cell.setCellStyle(styleQty);

			line++;												
			
		} // end fill data line
	    
	    row = sheet.getRow(forColumWidth); // last data row, or the date row when there is no data
	    // Autosizes only the columns that have a cell in that row. A data row has all thirteen.
	    for (Cell rowCell : row) {
	    	col = rowCell.getColumnIndex();
	       	sheet.autoSizeColumn(col); 
	    }

		// Summary Area
		line = line + 1; // skip a line					
		// The range starts at the first data row and ends one row past the data. With 3 rows, data
		// sits in Excel rows 6 to 8, the range is B6:B9, and row 9 is empty.
		String range = "B" + dataBeginLine + ":B" + line;      // order number column range
		
		line++;
		row = sheet.createRow(line);

		cell = row.createCell(0);
		cell.setCellValue(displayStrings.getString("NumberOfOrder"));
		cell = row.createCell(1);
		// Counts distinct non-empty order numbers. Each non-blank cell adds 1 divided by how often
		// its value occurs, so B6:B9 holding A, A, B and blank gives 0.5 + 0.5 + 1 + 0 = 2.
		String formula = "SUMPRODUCT((" + range + "<>\"\")/COUNTIF(" + range + "," + range + "&\"\"))";
		cell.setCellFormula(formula);

		cell = row.createCell(3);
		cell.setCellValue(errorMessages.getString("TotalCount"));
		cell = row.createCell(4);
		// A COUNTIF over the same order number range, written beside the distinct count.
		formula = "COUNTIF(" + range + ",\">''\")";
		cell.setCellFormula(formula);														
		
		
		// Write the output to a file, retrying while the user asks to
	    while (true) {
			// Each pass reopens the file from scratch. A later pass writes the complete in-memory
			// workbook again, never a partial one.
			FileOutputStream fileOut = null;
			try {
				// FileOutputStream creates or truncates the file. A path that cannot be opened
				// goes to the FileNotFoundException branch.
				fileOut = new FileOutputStream(fileFullName);
	
				try {
					// On success the stream is closed, the path is reported, and the loop ends.
					wb.write(fileOut);
					fileOut.close();						
					
					String message = MessageFormat.format(
							errorMessages.getString("0-10014"), fileFullName);
					JOptionPane.showMessageDialog(null, message);		
					// finish
					break;
					
				} catch (IOException e) {
					// The stream is closed before asking, so a retry starts from a fresh open.
					try {
						fileOut.close();
					} catch (IOException e1) {
						e1.printStackTrace();
					}
					String message = MessageFormat.format(
							errorMessages.getString("4-10115"), fileFullName)
							+ "\n" + e + "\n"
							+ errorMessages.getString("3-10015");
					int result = JOptionPane.showConfirmDialog(null, message,
							errorMessages.getString("Select"),
							JOptionPane.YES_NO_OPTION,
							JOptionPane.ERROR_MESSAGE);
		
					// Only Yes reopens the file and writes the whole workbook again. No, or closing
					// the dialog, leaves the loop.
					if (result != JOptionPane.YES_OPTION) {
						JOptionPane.showMessageDialog(null,
								errorMessages.getString("2-10004"));
						break;
					}
				}
	
			} catch (FileNotFoundException e) {
				// Reached when opening fails, before anything is written. It asks the same
				// question as a failed write.
				String message = MessageFormat.format(
						errorMessages.getString("4-10115"), fileFullName)
						+ "\n" + e + "\n"
						+ errorMessages.getString("3-10015");
				int result = JOptionPane.showConfirmDialog(null, message,
						errorMessages.getString("Select"),
						JOptionPane.YES_NO_OPTION,
						JOptionPane.ERROR_MESSAGE);
		
				// Same retry rule as a failed write: only Yes retries.
				if (result != JOptionPane.YES_OPTION) {
					JOptionPane.showMessageDialog(null,
							errorMessages.getString("2-10004"));
					break;
				}									
			}
	    }
	}

	/**
	 * Opens a DateChooser seeded with the start field's date and anchored at the clicked button.
	 * The end field changes only if the dialog returns true and a date was selected.
	 */
	private void endDateButtonActionPerformed(ActionEvent evt) {

		DateChooser dateChooser = new DateChooser((Date) startDateText
				.getValue(), curUser);
		JButton thisButton = (JButton) evt.getSource();
		if (dateChooser.showDialog(null, thisButton, "Date Chooser")) {
			if (dateChooser.getSelectedDate() != null)
				endDateText.setValue(dateChooser.getSelectedDate());
		}
	}

    private void printButtonActionPerformed(ActionEvent evt) {
    	

    }

	/**
	 * Same as the end date button, but it writes the chosen date into the start field.
	 */
	private void startDateButtonActionPerformed(ActionEvent evt) {
        DateChooser dateChooser = new DateChooser((Date) startDateText
        		.getValue(), curUser);
		JButton thisButton = (JButton) evt.getSource();
		if (dateChooser.showDialog(null, thisButton, "Date Chooser")) {
			if (dateChooser.getSelectedDate() != null)
				startDateText.setValue(dateChooser.getSelectedDate());
		}
	}

	/**
	 * Each click checks the range, then either clears the visible table or reveals the hidden one,
	 * and then queries again. Clearing is needed because fillTable only appends.
	 */
	private void nextButtonActionPerformed(ActionEvent evt) { // next Button
		if (!validity())
			return;
		
		if (jScrollPane1.isVisible()) {
			int rowCount = detailTable.getRowCount();
			for (int i = 0; i < rowCount; i++) {
				// Always removes index 0, because the count shrinks on each call. The loop bound
				// is read once before removal starts.
				tableModel.removeRow(0);
			}
		} else {
			setEnableOfTable(true);
		} // end table not visible

		fillTable();
	}

	/**
	 * Returns false and shows a message when the start is after the end. Equal dates pass, so a
	 * single day is a valid range.
	 */
	private boolean validity() {
		Date startDate = (Date) startDateText.getValue();
		Date endDate = (Date) endDateText.getValue();
		DateFormat df = DateFormat.getDateInstance(DateFormat.MEDIUM, curUser
				.getLocale());
		if (startDate.getTime() > endDate.getTime()) {
			String message = MessageFormat.format(errorMessages
					.getString("4-10136b"), startDateLabel.getText() + "("
					+ df.format(startDate) + ")", endDateLabel.getText() + "("
					+ df.format(endDate) + ")");
			JOptionPane.showMessageDialog(this, message);
			return false;
		}
		return true;
	}

	/**
	 * Reads the order number (column 1) and type (column 2) of the selected view row. Because the
	 * table's model is the sorter, these match the row that was clicked even after sorting. They
	 * are passed to InventoryOrderPrt, whose dialog uses the panel title.
	 */
	private void detailTableMouseClicked(MouseEvent evt) {
		JTable table = (JTable) evt.getSource();
		int curRow = table.getSelectedRow();
		if ( curRow >= 0) {
			String order = (String) table.getValueAt(curRow, 1);	
			String type = (String) table.getValueAt(curRow, 2);
			InventoryOrderPrt invPrintPanel = new InventoryOrderPrt( type, order, curUser);
			invPrintPanel.showDialog(null, titleLabel.getText());
		}
	}

	/**
	 * Shows or hides the result widgets together. Hiding also empties the table, and the next
	 * button's caption comes from the "Next" key when hidden and from "getDataButton" when shown.
	 */
	private void setEnableOfTable(boolean enable) {
		curStartDateLabel.setVisible(enable);
		curStartDateText.setVisible(enable);
		curEndDateLabel.setVisible(enable);
		curEndDateText.setVisible(enable);
        jScrollPane1.setVisible(enable);

		outExcelButton.setVisible(enable);

		if (!enable) { // ready for next inquiry
			// Same removal pattern as nextButtonActionPerformed: the count is read once and index
			// 0 is removed each time.
			int rowCount = detailTable.getRowCount();
			for (int i = 0; i < rowCount; i++) {
				tableModel.removeRow(0);
			}			
			nextButton.setText(displayStrings.getString("Next"));
		} else
			nextButton.setText(displayStrings.getString("getDataButton"));
	}
	
}
