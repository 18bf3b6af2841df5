/*
 * Shows the stock balance of one product for the user's company. The panel has a summary of total,
 * free, allocated, held, year-to-date and last outbound quantities with average cost, a sortable
 * table of stock lines by location, and a detail panel for the selected line. A product code is
 * typed in or picked from a right-click search dialog. When the field loses focus, fillTable reads
 * the product, the balance header and the detail rows over one connection and replaces the table
 * model. Selecting a row, or loading any rows at all, runs fillTableLineValues, which fills the
 * detail panel from hidden table columns and looks up the order and the vendor. setEnableOfTable
 * shows or hides the summary and the table together and relabels the button.
 */
package inventory.inquiry;

import com.sun.rowset.CachedRowSetImpl;

import java.awt.Component;
import java.awt.Font;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.MessageFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JLayeredPane;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumnModel;

import welleria.Class.Check;
import welleria.Class.DBConnection;
import welleria.Class.ResultSetTableModel;
import welleria.Class.SelectionOptions;
import welleria.Class.TableSorter;
import welleria.Class.ValidateChecking;
import welleria.Entity.User;

/**
 * One panel serves one user. The user supplies the locale for the bundles and date formats, and
 * the company code that every stock query filters on.
 */
public class InventoryBalInq extends JPanel {

	/**
	 * The table names are lower-cased before use, so the queries and the cached row set label use
	 * the lower-case form. The header name is also the first place fillTableLineValues looks for a
	 * line's order number and type.
	 */
	private String dbHeader = "InventoryCurHeader".toLowerCase();
	private String dbDetail = "InventoryCurDetail".toLowerCase();
	/**
	 * fillTable reads only the first balance-header row that matches product and company. The
	 * detail table supplies every row with a positive combined quantity.
	 */
	private String dbStockHeader = "StockBalHeader".toLowerCase();
	private String dbStockDetail = "StockBalDetail".toLowerCase();
	// dates after this one are treated as unset default values
	private static Calendar defaultDate = Calendar.getInstance();
	/**
	 * Both calendars are static, so all panel instances share them, and each constructor sets them
	 * again to the same values before any method reads them.
	 */
	private static Calendar mySQLDefaultDate = Calendar.getInstance();
	/**
	 * Replaced by each successful fillTable. setEnableOfTable(false) removes rows through it, but
	 * the constructor's call finds an empty table, so the model is not touched before it is
	 * assigned.
	 */
	private ResultSetTableModel tableModel;
	private final int costDecimal = 6;
	private NumberFormat costFormat;
	private String staffTypeForSales;
	private DecimalFormat qtyFormat = (DecimalFormat) NumberFormat
			.getNumberInstance();
	/**
	 * Holds one slot per visible column (0 to 10), but only slots 7 and 9 are filled. These are
	 * the two allocation columns that the cell renderer and the header tooltip look up.
	 */
	private String[] columnToolTips;
	/**
	 * Filled by setCurrentLocale. Every label, tooltip and error dialog reads from these two
	 * bundles, so they must be loaded before anything else.
	 */
	private ResourceBundle displayStrings;
	private ResourceBundle errorMessages;
	private User curUser = new User();
	private String font;

	/**
	 * The order of steps matters. The bundles must load before the tooltips and labels read them.
	 * costFormat must be configured before initComponents builds the cost fields on it. The
	 * components must exist before updateDisplay and setComponents change them.
	 */
	public InventoryBalInq(User user) {
		super();
		curUser = user;
		setCurrentLocale(); // set language for display

		columnToolTips = new String[11];
		// These are MessageFormat patterns. The renderer passes ": " plus the value of the
		// preceding column as argument 0, and the header tooltip passes an empty string.
		columnToolTips[7] = displayStrings.getString("MustSellToCustomerTip");
		columnToolTips[9] = displayStrings.getString("MustSellBySalesTip");
		// Dates later than this calendar are shown blank in the last-out date, in date, last sell
		// date and hold time fields. fillTable and fillTableLineValues test each date with
		// before().
		defaultDate.set(2998, 0, 1, 0, 0, 0);
		mySQLDefaultDate.set(2999, 0, 1, 0, 0, 0);
		// Costs show up to six fraction digits and no trailing zeros. For example, 1.2345678
		// displays as 1.234568 and 2.5 displays as 2.5.
		costFormat = NumberFormat.getNumberInstance();
		costFormat.setMaximumFractionDigits(costDecimal);
		costFormat.setMinimumFractionDigits(0);

		initComponents();
		updateDisplay();
		setComponents(dbHeader, dbDetail);
		// The detail panel stays hidden until a load returns at least one row.
		tableLineLayeredPane.setVisible(false);
	}

	/**
	 * getBundle throws MissingResourceException when no bundle can be found, and that exception
	 * propagates out of the constructor.
	 */
	private void setCurrentLocale() {
		/* Load display strings and error messages for the user's locale */
		displayStrings = ResourceBundle.getBundle("InventoryStrings",
				curUser.getLocale());
		errorMessages = ResourceBundle.getBundle("ErrorFile",
				curUser.getLocale());
	}

	/**
	 * Sets fonts and localised text on components that initComponents has already built. Font
	 * names and sizes come from the bundle, so a non-numeric size entry makes parseInt throw
	 * during construction.
	 */
	private void updateDisplay() {
		/* Get font type */
		String fontType = displayStrings.getString("font");
		int fontSize = Integer.parseInt(displayStrings.getString("fontSize"));
		String englishFontType = displayStrings.getString("EnglishFont");
		int EnglishFontSize = Integer.parseInt(displayStrings
				.getString("EnglishFontSize"));

		// The sizes are derived from the bundle's base size. With a base of 12, the title is bold
		// 16, normal text is 12, and the total-quantity row is bold italic 14.
		Font titleFont = new Font(fontType, Font.BOLD, fontSize + 4);
		Font font = new Font(fontType, Font.PLAIN, fontSize);
		Font englishFont = new Font(englishFontType, Font.PLAIN,
				EnglishFontSize);
		Font boldFont = new Font(fontType, Font.BOLD | Font.ITALIC, fontSize + 2);
		// getComponents returns only direct children, so the layered pane's children need a second
		// loop. The table's header font is set separately further down.
		for (Component component : this.getComponents())
			component.setFont(font);
		for (Component component : tableLineLayeredPane.getComponents())
			component.setFont(font);
		titleLabel.setFont(titleFont);
		titleLabel.setText(displayStrings.getString("inventoryBalInq"));

		productLabel.setText(displayStrings.getString("productLabel"));
		statusLabel.setText(displayStrings.getString("Status"));
		// The row height is fixed at 18 pixels whatever the font size.
		detailTable.setRowHeight(18);
		freeQtyLabel.setText(displayStrings.getString("FreeQty"));
		allocateQtyLabel.setText(displayStrings.getString("AllocateQty"));
		holdQtyLabel.setText(displayStrings.getString("HoldQty"));
		qtyLabel.setText(displayStrings.getString("TotalQTY"));
		qtyLabel.setFont(boldFont);
		qtyText.setFont(boldFont);
		freeSampleQtyLabel.setText(displayStrings
				.getString("freeSampleQtyIncluded"));
		ytdOutQtyLabel.setText(displayStrings.getString("YTDOutQty"));
		averageCostLabel.setText(displayStrings.getString("averageCost"));
		lastOutDateLabel.setText(displayStrings.getString("lastOutDate"));
		lastOutQtyLabel.setText(displayStrings.getString("lastOutQty"));
		// tab orderInfo
		orderLabel.setText(displayStrings.getString("OrderNumber"));
		lineLabel.setText(displayStrings.getString("Line"));
		seqLabel.setText(displayStrings.getString("Seq"));
		whJnlLabel.setText(displayStrings.getString("WHJnl"));
		inQtyLabel.setText(displayStrings.getString("InQuantity"));
		inDateLabel.setText(displayStrings.getString("InDate"));
		lineCostLabel.setText(displayStrings.getString("LineCost"));
		outQtyLabel.setText(displayStrings.getString("OutQty"));
		adjustQtyLabel.setText(displayStrings.getString("AdjustQty"));
		lastSellDateLabel.setText(displayStrings.getString("LastSellDate"));
		holdByLabel.setText(displayStrings.getString("HoldBy"));
		holdTimeLabel.setText(displayStrings.getString("UpdateTime"));
		vendorLabel.setText(displayStrings.getString("vendorLabel"));
		datecodeLabel.setText(displayStrings.getString("DateCode"));

		// setComponents calls setEnableOfTable right after this, and that call replaces this
		// button text with the Next label.
		nextButton.setText(displayStrings.getString("cancelButton"));
		detailTable.setFont(font);
		detailTable.getTableHeader().setFont(font);

	}

	/**
	 * Wires three behaviours onto the product field (right-click search, reload on focus loss,
	 * Enter moving focus) and then hides the summary and table until the first load.
	 */
	private void setComponents(String tableHeader, String tableDetail) {
		// get base currency
		ArrayList<String> fields = new ArrayList<String>();
		ArrayList<Object> values = new ArrayList<Object>();
		fields.add("Code");
		values.add(curUser.getCompanyCode());
		Check.getStrFieldFromDB("Company", fields, values, "BaseCurrency");

		// Clears the placeholder texts that initComponents put into the unit label and the product
		// field.
		uomLabel.setText("");
		productText.setText("");
		productText.addMouseListener(new java.awt.event.MouseAdapter() {
			public void mouseReleased(java.awt.event.MouseEvent e) {
				String tempOriginal = productText.getText();
				// The value 4 is InputEvent.BUTTON3_MASK. Because the comparison is exact, the
				// search opens on a right-button release only when no modifier key is held, and a
				// shift-right-click does not match.
				if (e.getModifiers() == 4) {
					// The field is emptied while the dialog is open and restored from tempOriginal
					// if the user cancels.
					productText.setText("");
					SelectionOptions selection = null;
					if (selection == null) {
						// search product
						String[] searchFieldNames = { "ProductNo", "Description" };
						String[] fieldsForShow = { "MPQ", "UOM" };
						String search = tempOriginal;
						ArrayList<String> conditionList = new ArrayList<String>();
						ArrayList<Object> conditionValues = new ArrayList<Object>();
						selection = new SelectionOptions("Product",
								searchFieldNames, fieldsForShow, search,
								conditionList, conditionValues, curUser);
					}
					if (selection.showDialog(null,
							displayStrings.getString("ProductSearch"))) {
						// Requesting focus and then passing it on makes the field lose focus, so
						// its focus listener runs fillTable for the chosen product.
						productText.setText(selection.getSelection());
						productText.requestFocus();
						productText.transferFocus();
					} // end of if the user selected a record.
					else {
						// On cancel, focus is only requested and not passed on, so no reload
						// happens until the user leaves the field.
						productText.setText(tempOriginal);
						productText.requestFocus();
					}
				} // end of if the user requested a product search
			}// end of mouseReleased
		});
		// The field's tooltip text comes from the error bundle, not the display bundle.
		productText.setToolTipText(errorMessages.getString("0-10001"));
		productText.addFocusListener(new FocusListener() {
			@Override
			public void focusGained(FocusEvent e) {

			}

			@Override
			public void focusLost(FocusEvent e) {
				// Every loss of focus reloads everything, even when the text has not changed. This
				// includes a temporary loss, such as focus moving to another window.
				fillTable();

			}
		});

		// Enter moves focus to the next component, which in turn fires focusLost and the reload.
		productText.addActionListener(new ActionListener() { // auto transfer
																// focus to
																// next
																// component
																// when typed
																// "ENTER"
					public void actionPerformed(ActionEvent e) {
						((JTextField) e.getSource()).transferFocus();
					} // end of actionPerformed
				});

		// The panel starts in the hidden state. The row-removal loop inside finds no rows at this
		// point.
		setEnableOfTable(false);

	}

	/**
	 * Queries the database and rebuilds the table, summary and detail panel for the code in
	 * productText. It runs on each focus loss and from the button.
	 */
	protected void fillTable() {
		// The code is upper-cased, trimmed and written back to the field. The first two queries
		// re-read the field, so they also use the normalised text.
		String product = productText.getText().toUpperCase().trim();
		productText.setText(product);

		// None of the queries use these lists. After the table loads they are reshaped into the
		// key for the status-description lookup.
		ArrayList<String> fields = new ArrayList<String>();
		ArrayList<Object> values = new ArrayList<Object>();
		fields.add("ProductNo");
		fields.add("CompanyCode");
		fields.add("FreeQty+AllocateQty+HoldQty");
		values.add(product);
		values.add(curUser.getCompanyCode());
		values.add(0);

		String sql = "SELECT * FROM product WHERE ProductNo=?";
		try {
			// One connection serves all three queries. The finally block below closes it on every
			// path that leaves the inner try.
			Connection conn = new DBConnection().getConnection(false);
			try {
				PreparedStatement productStat = conn.prepareStatement(sql);
				productStat.setString(1, productText.getText());
				ResultSet rs = productStat.executeQuery();
				// A missing product row blanks the unit and status, which also blanks the status
				// description found later.
				if (rs != null & rs.next()) {
					uomLabel.setText(rs.getString("UOM"));
					statusText.setText(rs.getString("Status"));
				} else {
					uomLabel.setText("");
					statusText.setText("");
				}

				// Only the first matching balance row is read, so the summary shows at most one
				// header per product and company.
				sql = "SELECT * FROM " + dbStockHeader + " WHERE ProductNo=?"
						+ " AND CompanyCode=?";
				PreparedStatement stockStat = conn.prepareStatement(sql);
				stockStat.setString(1, productText.getText());
				stockStat.setObject(2, curUser.getCompanyCode());
				rs = stockStat.executeQuery();
				if (rs != null & rs.next()) {
					qtyText.setValue(rs.getDouble("Quantity"));
					freeQtyText.setValue(rs.getDouble("FreeQty"));
					allocateQtyText.setValue(rs.getDouble("AllocateQty"));
					holdQtyText.setValue(rs.getDouble("HoldQty"));
					ytdOutQtyText.setValue(rs.getDouble("YTDOutQty"));
					averageCostText.setValue(rs.getDouble("AvgUnitCost"));
					costCurrencyLabel.setText(rs.getString("BaseCurrency"));
					lastOutQtyText.setValue(rs.getDouble("LastOutQuantity"));
					Date tempDate = rs.getDate("LastOutDate");
					// A last-out date beyond the cut-off counts as never set and shows blank. An
					// earlier date is displayed in the user's medium date format.
					if (defaultDate.getTime().before(tempDate)) {
						lastOutDateText.setValue(null);
					} else
						lastOutDateText.setValue(tempDate);
				} else {
					// With no balance row, the quantities show 0, the cost and date show blank,
					// and the currency label is cleared.
					qtyText.setValue(0);
					freeQtyText.setValue(0);
					allocateQtyText.setValue(0);
					holdQtyText.setValue(0);
					ytdOutQtyText.setValue(0);
					averageCostText.setValue(null);
					costCurrencyLabel.setText("");
					lastOutQtyText.setValue(0);
					lastOutDateText.setValue(null);
				}
				// get stock detail
				sql = "SELECT "
						+ "WarehouseCode, WHRow, WHCol,FreeQty, AllocateQty,HoldQty,BuyForCustomer, MustSellToCustomer, BuyBySales, MustSellBySales,FreeSample,HoldBy,HoldTime,WHJnl,InLogLine,InLogSeq, InQuantity, InDate, OutQuantity,AdjustQty,LastSellDate,Vendor, VendorCompany,BaseUnitCost, BaseCurrency,OriginalUnitCost,OriginalCurrency,DateCode FROM "
						+ dbStockDetail
						+ " WHERE ProductNo=? AND CompanyCode=?"
						+ " AND FreeQty+AllocateQty+HoldQty>?"
						+ " ORDER BY WarehouseCode,WHRow, WHCol";
				// The select list fixes every column index used later. Columns 0–2 are location,
				// 3–5 are free, allocated and held quantity, 6–9 are customer and sales
				// allocation, and 10 is the free-sample flag. Columns 11–27 are the hidden fields
				// that fillTableLineValues reads in the same order. Rows are ordered by warehouse,
				// row and column.
				PreparedStatement detailStat = conn.prepareStatement(sql);
				detailStat.setString(1, product);
				detailStat.setObject(2, curUser.getCompanyCode());
				// The threshold is bound as 0, so lines whose three quantities sum to zero or less
				// are left out.
				detailStat.setInt(3, 0);
				rs = detailStat.executeQuery();

				@SuppressWarnings("restriction")
				CachedRowSetImpl rsHeader = new CachedRowSetImpl();
				// The cached row set copies the result into memory, so the table keeps its rows
				// after the connection closes below.
				rsHeader.setTableName(dbHeader);
				rsHeader.populate(rs);

				ArrayList<Integer> fixedCols = new ArrayList<Integer>();
				tableModel = new ResultSetTableModel(rsHeader, false, null,
						fixedCols);

				// The sorter wraps the model and listens on the header, so clicking a column
				// re-sorts the rows. All later getValueAt calls on detailTable go through the
				// sorter.
				TableSorter sorterBySL = new TableSorter(tableModel);
				detailTable.setModel(sorterBySL);
				sorterBySL.setTableHeader(detailTable.getTableHeader());
				detailTable.getTableHeader().setToolTipText(
						errorMessages.getString("TableSorting"));
				// Single selection ensures fillTableLineValues always works on exactly one row.
				detailTable
						.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

				// Releases the result set, the three statements and the connection on the normal
				// path. The finally block then closes the connection a second time.
				try {
					if (rs != null)
						rs.close();
					productStat.close();
					stockStat.close();
					detailStat.close();
					conn.close();
				} catch (SQLException e) {
					e.printStackTrace();
				}

			} catch (SQLException e) {
				// A query failure is shown with the exception text appended. Execution then
				// continues to the header and summary steps below, using whatever model the table
				// holds.
				JOptionPane.showMessageDialog(this,
						errorMessages.getString("4-10113") + "\n" + e);
				e.printStackTrace();
			} finally {
				try {
					conn.close();
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}
		} catch (SQLException e) {
			// Failures that surface outside the inner try are reported the same way and do not
			// return early.
			JOptionPane.showMessageDialog(this,
					errorMessages.getString("4-10113") + "\n" + e);
			e.printStackTrace();
		} catch (IOException e) {
			// A failure to open the connection returns early, so the previous table and panel are
			// left as they were.
			JOptionPane.showMessageDialog(this,
					errorMessages.getString("4-10113") + "\n" + e);
			e.printStackTrace();
			return;
		}

		// set col name
		TableColumnModel colModel = detailTable.getColumnModel();
		// Each header is replaced with the bundle text for its column name. A missing key leaves
		// the raw column name, because getString's exception is swallowed.
		for (int i = 0; i < detailTable.getColumnCount(); i++) {
			String columnName = detailTable.getColumnName(i);
			// both allocation columns share one header name
			if (columnName.equals("MustSellToCustomer")
					|| columnName.equals("MustSellBySales"))
				columnName = "Allocated";
			// colName keeps the raw or mapped name as its fallback until the bundle lookup
			// succeeds.
			String colName = columnName;
			try {
				colName = displayStrings.getString(columnName);
			} catch (Exception e) {

			}
			colModel.getColumn(i).setHeaderValue(colName);

		}
		// calculate free sample qty
		double freeSampleQty = 0.0;
		// Sums free, allocated and held quantity (columns 3 to 5) over the rows whose column-10
		// flag is true. For example, rows (5,0,2,true), (3,1,0,true) and (4,0,0,false) give 11.
		// The casts require Boolean and Double values in those columns.
		for (int i = 0; i < detailTable.getRowCount(); i++) {
			if ((boolean) detailTable.getValueAt(i, 10)) {
				freeSampleQty += (double) detailTable.getValueAt(i, 3)
						+ (double) detailTable.getValueAt(i, 4)
						+ (double) detailTable.getValueAt(i, 5);
			}
		}
		// The summary's free-sample field shows only this derived total and is not read from the
		// database.
		freeSampleQtyText.setValue(freeSampleQty);
		// get status description
		fields.set(0, "Category");
		fields.set(1, "Type");
		fields.remove(fields.size() - 1);
		values.set(0, "ProdStatus");
		values.set(1, statusText.getText());
		values.remove(values.size() - 1);
		// The description shown is whatever Check returns for that key.
		statusDescription.setText(Check.getStrFieldFromDB("TypeList", fields,
				values, "Description"));
		// set not show columns
		for (int i = 11; i <= 27; i++) {
			// Columns 11 to 27 stay in the model for fillTableLineValues but are shrunk to zero
			// width, so only columns 0 to 10 show. All 28 selected columns must exist, or
			// getColumn throws.
			colModel.getColumn(i).setMaxWidth(0);
			colModel.getColumn(i).setMinWidth(0);
			detailTable.getTableHeader().getColumnModel().getColumn(i)
					.setMaxWidth(0);
			detailTable.getTableHeader().getColumnModel().getColumn(i)
					.setMinWidth(0);
		}
		// With rows, the first row is selected and shown in the detail panel, and the summary is
		// switched on. With no rows, only the detail panel hides and the summary keeps its current
		// visibility.
		if (detailTable.getRowCount() > 0) {
			detailTable.changeSelection(0, 0, false, false);
			fillTableLineValues();
			// enable
			setEnableOfTable(true);
			tableLineLayeredPane.setVisible(true);
		} else
			tableLineLayeredPane.setVisible(false);
	}

	// <editor-fold defaultstate="collapsed"
	// desc="Generated Code">//GEN-BEGIN:initComponents
	private void initComponents() {

		// Creates every component and lays it out. The texts set in this method are placeholders
		// that updateDisplay, setComponents and the load methods overwrite.
		titleLabel = new JLabel();
		productLabel = new JLabel();
		productText = new JTextField();
		jScrollPane1 = new JScrollPane();
		// The table subclass adds per-cell tooltips to the two allocation columns and a header
		// that gives tooltips by model column.
		detailTable = new JTable() {
			// allocation columns show a tooltip built from the value of the
			// preceding column
			public Component prepareRenderer(TableCellRenderer renderer,
					int rowIndex, int vColIndex) {
				// Runs for each painted cell. For view column 7 or 9, a non-empty value X in
				// column 6 or 8 yields the column's pattern formatted with ": X". An empty
				// preceding value clears the tooltip, and other columns keep the renderer's own
				// tooltip.
				Component c = super.prepareRenderer(renderer, rowIndex,
						vColIndex);
				if ((vColIndex == 7 || vColIndex == 9) && c instanceof JComponent) {
					JComponent jc = (JComponent) c;
					if (!getValueAt(rowIndex, vColIndex - 1).toString()
							.equals("")) {
						String message = MessageFormat.format(
								columnToolTips[vColIndex],
								": "
										+ getValueAt(rowIndex, vColIndex - 1)
												.toString());
						jc.setToolTipText(message);
					} else
						jc.setToolTipText(null);
				}
				return c;
			}

			// The header looks up the model index of the column under the mouse, so a dragged
			// column keeps its tooltip. Columns 7 and 9 give their pattern with an empty argument,
			// and every other column gives an empty string.
			protected JTableHeader createDefaultTableHeader() {
				return new JTableHeader(columnModel) {
					public String getToolTipText(MouseEvent e) {
						String tip = null;
						Point p = e.getPoint();
						int index = columnModel.getColumnIndexAtX(p.x);
						int realIndex = columnModel.getColumn(index)
								.getModelIndex();
						String message = "";
						if (realIndex == 7 || realIndex == 9) {
							message = MessageFormat.format(
									columnToolTips[realIndex], "");
						}
						return message;
					}
				};
			}
		};
		;
		nextButton = new JButton();
		tableLineLayeredPane = new JLayeredPane();
		orderText = new JTextField();
		orderLabel = new JLabel();
		// Journal, line and sequence use integer formats, so fillTableLineValues can pass int
		// values straight to setValue.
		seqText = new JFormattedTextField(NumberFormat.getIntegerInstance());
		whJnlText = new JFormattedTextField(NumberFormat.getIntegerInstance());
		whJnlLabel = new JLabel();
		lineText = new JFormattedTextField(NumberFormat.getIntegerInstance());
		seqLabel = new JLabel();
		lineLabel = new JLabel();
		holdByLabel = new JLabel();
		holdByText = new JTextField();
		holdTimeLabel = new JLabel();
		// Hold time shows a medium date with a short time in the user's locale. The other date
		// fields show the date only.
		holdTimeText = new JFormattedTextField(DateFormat.getDateTimeInstance(
				DateFormat.MEDIUM, DateFormat.SHORT, curUser.getLocale()));
		vendorLabel = new JLabel();
		vendorText = new JTextField();
		vComText = new JTextField();
		vendorName = new JLabel();
		inDateLabel = new JLabel();
		inDateText = new JFormattedTextField(DateFormat.getDateInstance(
				DateFormat.MEDIUM, curUser.getLocale()));
		lastSellDateText = new JFormattedTextField(DateFormat.getDateInstance(
				DateFormat.MEDIUM, curUser.getLocale()));
		inQtyLabel = new JLabel();
		lastSellDateLabel = new JLabel();
		inQtyText = new JFormattedTextField(NumberFormat.getNumberInstance());
		outQtyLabel = new JLabel();
		outQtyText = new JFormattedTextField(NumberFormat.getNumberInstance());
		adjustQtyLabel = new JLabel();
		adjustQtyText = new JFormattedTextField(NumberFormat.getNumberInstance());
		// All three cost fields share costFormat, so they all follow its six-digit limit.
		lineCostText = new JFormattedTextField(costFormat);
		lineCostLabel = new JLabel();
		lineCurrencyLabel = new JLabel();
		lineOriginalCostText = new JFormattedTextField(costFormat);
		lineOriginalCurrencyLabel = new JLabel();
		datecodeLabel = new JLabel();
		datecodeText = new JTextField();
		typeDesc = new JLabel();
		freeQtyLabel = new JLabel();
		freeQtyText = new JFormattedTextField(NumberFormat.getNumberInstance());
		allocateQtyLabel = new JLabel();
		allocateQtyText = new JFormattedTextField(NumberFormat.getNumberInstance());
		holdQtyLabel = new JLabel();
		holdQtyText = new JFormattedTextField(NumberFormat.getNumberInstance());
		qtyLabel = new JLabel();
		qtyText = new JFormattedTextField(NumberFormat.getNumberInstance());
		freeSampleQtyLabel = new JLabel();
		freeSampleQtyText = new JFormattedTextField(NumberFormat.getNumberInstance());
		costCurrencyLabel = new JLabel();
		averageCostText = new JFormattedTextField(costFormat);
		averageCostLabel = new JLabel();
		lastOutDateLabel = new JLabel();
		lastOutQtyLabel = new JLabel();
		lastOutQtyText = new JFormattedTextField(NumberFormat.getNumberInstance());
		lastOutDateText = new JFormattedTextField(DateFormat.getDateInstance(
				DateFormat.MEDIUM, curUser.getLocale()));
		uomLabel = new JLabel();
		statusLabel = new JLabel();
		statusDescription = new JLabel();
		statusText = new JTextField();
		ytdOutQtyLabel = new JLabel();
		ytdOutQtyText = new JFormattedTextField(NumberFormat.getNumberInstance());

		// The title font and text are replaced in updateDisplay by the bundle's font and text.
		titleLabel.setFont(new Font("微软雅黑", 1, 16)); // NOI18N
		titleLabel.setText("Stock Balance Inquiry");
		titleLabel.setFocusable(false);

		productLabel.setText("Product Code:");

		// This placeholder is cleared in setComponents before the user sees it.
		productText.setText("12345678901234567890");
		productText.setName("ProductNo"); // NOI18N

		// Turning input verification off lets a click on the table go through without running the
		// verifier of the component that had focus.
		detailTable.setVerifyInputWhenFocusTarget(false);
		// A mouse press refreshes the detail panel from the selected row.
		detailTable.addMouseListener(new MouseAdapter() {
			public void mousePressed(MouseEvent evt) {
				detailTableMousePressed(evt);
			}
		});
		jScrollPane1.setViewportView(detailTable);

		nextButton.setText("Next/Update");
		nextButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				nextButtonActionPerformed(evt);
			}
		});

		// The detail panel gets nested titled borders with empty titles.
		tableLineLayeredPane.setBorder(BorderFactory
				.createTitledBorder(BorderFactory.createTitledBorder("")));

		orderText.setText(" ");
		orderText.setEnabled(false);
		// A JLayeredPane has no layout manager by default, so each detail component is placed with
		// absolute pixel bounds.
		orderText.setBounds(80, 10, 70, 23);
		tableLineLayeredPane.add(orderText, JLayeredPane.DEFAULT_LAYER);

		orderLabel.setText("Order#:");
		orderLabel.setBounds(10, 10, 70, 17);
		tableLineLayeredPane.add(orderLabel, JLayeredPane.DEFAULT_LAYER);

		seqText.setText(" ");
		seqText.setEnabled(false);
		seqText.setName("Line"); // NOI18N
		seqText.setBounds(440, 10, 61, 21);
		tableLineLayeredPane.add(seqText, JLayeredPane.DEFAULT_LAYER);

		whJnlText.setText(" ");
		whJnlText.setEnabled(false);
		whJnlText.setName("Line"); // NOI18N
		whJnlText.setBounds(650, 10, 61, 21);
		tableLineLayeredPane.add(whJnlText, JLayeredPane.DEFAULT_LAYER);

		whJnlLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		whJnlLabel.setText("WHJnl:");
		whJnlLabel.setBounds(550, 10, 80, 17);
		tableLineLayeredPane.add(whJnlLabel, JLayeredPane.DEFAULT_LAYER);

		lineText.setText(" ");
		lineText.setEnabled(false);
		lineText.setName("Line"); // NOI18N
		lineText.setBounds(300, 10, 61, 21);
		tableLineLayeredPane.add(lineText, JLayeredPane.DEFAULT_LAYER);

		seqLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		seqLabel.setText("Seq:");
		seqLabel.setBounds(390, 10, 40, 17);
		tableLineLayeredPane.add(seqLabel, JLayeredPane.DEFAULT_LAYER);

		lineLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		lineLabel.setText("Line#:");
		lineLabel.setBounds(240, 10, 50, 17);
		tableLineLayeredPane.add(lineLabel, JLayeredPane.DEFAULT_LAYER);

		// The hold-by and hold-time label and field pair is hidden by fillTableLineValues for
		// lines with no hold time before the cut-off.
		holdByLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		holdByLabel.setText("hold By");
		holdByLabel.setBounds(330, 130, 120, 17);
		tableLineLayeredPane.add(holdByLabel, JLayeredPane.DEFAULT_LAYER);

		holdByText.setText(" ");
		holdByText.setEnabled(false);
		holdByText.setBounds(460, 130, 80, 20);
		tableLineLayeredPane.add(holdByText, JLayeredPane.DEFAULT_LAYER);

		holdTimeLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		holdTimeLabel.setText("at");
		holdTimeLabel.setBounds(540, 130, 30, 20);
		tableLineLayeredPane.add(holdTimeLabel, JLayeredPane.DEFAULT_LAYER);

		holdTimeText.setText(" ");
		holdTimeText.setEnabled(false);
		holdTimeText.setBounds(580, 130, 160, 20);
		tableLineLayeredPane.add(holdTimeText, JLayeredPane.DEFAULT_LAYER);

		vendorLabel.setText("Vendor#");
		vendorLabel.setBounds(10, 100, 60, 17);
		tableLineLayeredPane.add(vendorLabel, JLayeredPane.DEFAULT_LAYER);

		vendorText.setText(" ");
		vendorText.setEnabled(false);
		vendorText.setBounds(80, 100, 60, 23);
		tableLineLayeredPane.add(vendorText, JLayeredPane.DEFAULT_LAYER);

		vComText.setText(" ");
		vComText.setEnabled(false);
		vComText.setBounds(150, 100, 40, 23);
		tableLineLayeredPane.add(vComText, JLayeredPane.DEFAULT_LAYER);

		vendorName.setText(" ");
		vendorName.setBounds(80, 130, 240, 21);
		tableLineLayeredPane.add(vendorName, JLayeredPane.DEFAULT_LAYER);

		inDateLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		inDateLabel.setText("In Date:");
		inDateLabel.setBounds(170, 40, 70, 20);
		tableLineLayeredPane.add(inDateLabel, JLayeredPane.DEFAULT_LAYER);

		inDateText.setText(" ");
		inDateText.setEnabled(false);
		inDateText.setBounds(250, 40, 110, 21);
		tableLineLayeredPane.add(inDateText, JLayeredPane.DEFAULT_LAYER);

		lastSellDateText.setText(" ");
		lastSellDateText.setEnabled(false);
		lastSellDateText.setBounds(560, 70, 110, 21);
		tableLineLayeredPane.add(lastSellDateText, JLayeredPane.DEFAULT_LAYER);

		inQtyLabel.setText("In Qty");
		inQtyLabel.setName(""); // NOI18N
		inQtyLabel.setBounds(10, 40, 60, 17);
		tableLineLayeredPane.add(inQtyLabel, JLayeredPane.DEFAULT_LAYER);

		lastSellDateLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		lastSellDateLabel.setText("Last Sell Date:");
		lastSellDateLabel.setBounds(440, 70, 110, 20);
		tableLineLayeredPane.add(lastSellDateLabel, JLayeredPane.DEFAULT_LAYER);

		inQtyText.setHorizontalAlignment(SwingConstants.RIGHT);
		inQtyText.setText("0");
		inQtyText.setEnabled(false);
		inQtyText.setBounds(80, 40, 80, 21);
		tableLineLayeredPane.add(inQtyText, JLayeredPane.DEFAULT_LAYER);

		outQtyLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		outQtyLabel.setText("Out Qty");
		outQtyLabel.setName(""); // NOI18N
		outQtyLabel.setBounds(370, 40, 60, 17);
		tableLineLayeredPane.add(outQtyLabel, JLayeredPane.DEFAULT_LAYER);

		outQtyText.setHorizontalAlignment(SwingConstants.RIGHT);
		outQtyText.setText("0");
		outQtyText.setEnabled(false);
		outQtyText.setBounds(440, 40, 80, 21);
		tableLineLayeredPane.add(outQtyText, JLayeredPane.DEFAULT_LAYER);

		adjustQtyLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		adjustQtyLabel.setText("Adjust Qty:");
		adjustQtyLabel.setName(""); // NOI18N
		adjustQtyLabel.setBounds(540, 40, 80, 17);
		tableLineLayeredPane.add(adjustQtyLabel, JLayeredPane.DEFAULT_LAYER);

		adjustQtyText.setHorizontalAlignment(SwingConstants.RIGHT);
		adjustQtyText.setText("0");
		adjustQtyText.setEnabled(false);
		adjustQtyText.setBounds(630, 40, 80, 21);
		tableLineLayeredPane.add(adjustQtyText, JLayeredPane.DEFAULT_LAYER);

		lineCostText.setHorizontalAlignment(SwingConstants.RIGHT);
		lineCostText.setText("0");
		lineCostText.setEnabled(false);
		lineCostText.setBounds(80, 70, 80, 21);
		tableLineLayeredPane.add(lineCostText, JLayeredPane.DEFAULT_LAYER);

		lineCostLabel.setText("Line Cost:");
		lineCostLabel.setName(""); // NOI18N
		lineCostLabel.setBounds(10, 70, 70, 17);
		tableLineLayeredPane.add(lineCostLabel, JLayeredPane.DEFAULT_LAYER);

		// The currency placeholders are replaced for each selected line from columns 24 and 26.
		lineCurrencyLabel.setText("HKD");
		lineCurrencyLabel.setBounds(160, 70, 36, 17);
		tableLineLayeredPane.add(lineCurrencyLabel, JLayeredPane.DEFAULT_LAYER);

		lineOriginalCostText.setHorizontalAlignment(SwingConstants.RIGHT);
		lineOriginalCostText.setText("0");
		lineOriginalCostText.setEnabled(false);
		lineOriginalCostText.setBounds(250, 70, 85, 21);
		tableLineLayeredPane.add(lineOriginalCostText, JLayeredPane.DEFAULT_LAYER);

		lineOriginalCurrencyLabel.setText("HKD");
		lineOriginalCurrencyLabel.setBounds(340, 70, 36, 17);
		tableLineLayeredPane.add(lineOriginalCurrencyLabel, JLayeredPane.DEFAULT_LAYER);

		datecodeLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		datecodeLabel.setText("Datecode");
		datecodeLabel.setBounds(460, 100, 90, 17);
		tableLineLayeredPane.add(datecodeLabel, JLayeredPane.DEFAULT_LAYER);

		datecodeText.setText(" ");
		datecodeText.setEnabled(false);
		datecodeText.setBounds(560, 100, 150, 20);
		tableLineLayeredPane.add(datecodeText, JLayeredPane.DEFAULT_LAYER);

		// This placeholder is replaced by the order type description for the selected line.
		typeDesc.setText("typeDesc");
		typeDesc.setBounds(160, 10, 80, 20);
		tableLineLayeredPane.add(typeDesc, JLayeredPane.DEFAULT_LAYER);

		freeQtyLabel.setText("Free Qty:");
		freeQtyLabel.setName("");

		// The summary fields are made read-only but stay enabled. The detail fields above are
		// disabled instead.
		freeQtyText.setEditable(false);
		freeQtyText.setHorizontalAlignment(SwingConstants.RIGHT);
		freeQtyText.setText("0");

		allocateQtyLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		allocateQtyLabel.setText("Allocate Qty:");

		allocateQtyText.setEditable(false);
		allocateQtyText.setHorizontalAlignment(SwingConstants.RIGHT);
		allocateQtyText.setText("0");

		holdQtyLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		holdQtyLabel.setText("Hold Qty:");

		holdQtyText.setEditable(false);
		holdQtyText.setHorizontalAlignment(SwingConstants.RIGHT);
		holdQtyText.setText("0");

		qtyLabel.setText("Total Qty:");

		qtyText.setEditable(false);
		qtyText.setHorizontalAlignment(SwingConstants.RIGHT);
		qtyText.setText("0");

		freeSampleQtyLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		freeSampleQtyLabel.setText("include Free Sample:");

		freeSampleQtyText.setEditable(false);
		freeSampleQtyText.setHorizontalAlignment(SwingConstants.RIGHT);
		freeSampleQtyText.setText("0");

		costCurrencyLabel.setText("HKD");

		averageCostText.setEditable(false);
		averageCostText.setHorizontalAlignment(SwingConstants.RIGHT);
		averageCostText.setText("0");

		averageCostLabel.setText("Average Cost:");
		averageCostLabel.setName("");

		lastOutDateLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		lastOutDateLabel.setText("Last Out Date:");

		lastOutQtyLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		lastOutQtyLabel.setText("Last Out Qty;");
		lastOutQtyLabel.setName(""); // NOI18N

		lastOutQtyText.setEditable(false);
		lastOutQtyText.setHorizontalAlignment(SwingConstants.RIGHT);
		lastOutQtyText.setText("0");

		lastOutDateText.setEditable(false);
		// This placeholder text is replaced by a date or a blank value once fillTable runs.
		lastOutDateText.setText("20100101");

		uomLabel.setText("PC");

		statusLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		statusLabel.setText("Status :");

		statusDescription.setText("Status ");

		statusText.setEditable(false);
		statusText.setText(" ");

		ytdOutQtyLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		ytdOutQtyLabel.setText("YTD Out Qty:");

		ytdOutQtyText.setEditable(false);
		ytdOutQtyText.setHorizontalAlignment(SwingConstants.RIGHT);
		ytdOutQtyText.setText("0");

		// The panel lays itself out with GroupLayout. Each component appears in both the
		// horizontal group and the vertical group.
		GroupLayout layout = new GroupLayout(this);
		this.setLayout(layout);
		layout.setHorizontalGroup(layout.createParallelGroup(
				GroupLayout.Alignment.LEADING).addGroup(
				layout.createSequentialGroup()
						.addContainerGap()
						.addGroup(
								layout.createParallelGroup(
										GroupLayout.Alignment.LEADING)
										.addComponent(jScrollPane1,
												GroupLayout.DEFAULT_SIZE, 762,
												Short.MAX_VALUE)
										.addComponent(titleLabel,
												GroupLayout.PREFERRED_SIZE, 292,
												GroupLayout.PREFERRED_SIZE)
										.addGroup(
												layout.createSequentialGroup()
														.addGroup(
																layout.createParallelGroup(
																		GroupLayout.Alignment.LEADING,
																		false)
																		.addGroup(
																				layout.createSequentialGroup()
																						.addGroup(
																								layout.createParallelGroup(
																										GroupLayout.Alignment.LEADING,
																										false)
																										.addGroup(
																												layout.createSequentialGroup()
																														.addGap(1,
																																1,
																																1)
																														.addComponent(
																																freeQtyLabel,
																																GroupLayout.DEFAULT_SIZE,
																																GroupLayout.DEFAULT_SIZE,
																																Short.MAX_VALUE))
																										.addComponent(
																												qtyLabel,
																												GroupLayout.DEFAULT_SIZE,
																												GroupLayout.DEFAULT_SIZE,
																												Short.MAX_VALUE)
																										.addGroup(
																												layout.createSequentialGroup()
																														.addComponent(
																																averageCostLabel,
																																GroupLayout.PREFERRED_SIZE,
																																111,
																																GroupLayout.PREFERRED_SIZE)
																														.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)))
																						.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
																						.addGroup(
																								layout.createParallelGroup(
																										GroupLayout.Alignment.LEADING)
																										.addComponent(
																												averageCostText,
																												GroupLayout.PREFERRED_SIZE,
																												85,
																												GroupLayout.PREFERRED_SIZE)
																										.addComponent(
																												freeQtyText,
																												GroupLayout.PREFERRED_SIZE,
																												86,
																												GroupLayout.PREFERRED_SIZE)
																										.addComponent(
																												qtyText,
																												GroupLayout.PREFERRED_SIZE,
																												84,
																												GroupLayout.PREFERRED_SIZE))
																						.addGroup(
																								layout.createParallelGroup(
																										GroupLayout.Alignment.TRAILING,
																										false)
																										.addGroup(
																												GroupLayout.Alignment.LEADING,
																												layout.createSequentialGroup()
																														.addGap(61,
																																61,
																																61)
																														.addGroup(
																																layout.createParallelGroup(
																																		GroupLayout.Alignment.LEADING)
																																		.addComponent(
																																				freeSampleQtyLabel,
																																				GroupLayout.Alignment.TRAILING,
																																				GroupLayout.PREFERRED_SIZE,
																																				154,
																																				GroupLayout.PREFERRED_SIZE)
																																		.addComponent(
																																				allocateQtyLabel,
																																				GroupLayout.Alignment.TRAILING,
																																				GroupLayout.PREFERRED_SIZE,
																																				132,
																																				GroupLayout.PREFERRED_SIZE)))
																										.addGroup(
																												layout.createSequentialGroup()
																														.addGap(4,
																																4,
																																4)
																														.addComponent(
																																costCurrencyLabel,
																																GroupLayout.PREFERRED_SIZE,
																																36,
																																GroupLayout.PREFERRED_SIZE)
																														.addPreferredGap(
																																LayoutStyle.ComponentPlacement.RELATED,
																																GroupLayout.DEFAULT_SIZE,
																																Short.MAX_VALUE)
																														.addComponent(
																																lastOutDateLabel,
																																GroupLayout.PREFERRED_SIZE,
																																111,
																																GroupLayout.PREFERRED_SIZE))))
																		.addGroup(
																				layout.createSequentialGroup()
																						.addComponent(
																								productLabel,
																								GroupLayout.PREFERRED_SIZE,
																								83,
																								GroupLayout.PREFERRED_SIZE)
																						.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
																						.addComponent(
																								productText,
																								GroupLayout.PREFERRED_SIZE,
																								162,
																								GroupLayout.PREFERRED_SIZE)
																						.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
																						.addComponent(
																								uomLabel,
																								GroupLayout.PREFERRED_SIZE,
																								35,
																								GroupLayout.PREFERRED_SIZE)
																						.addPreferredGap(
																								LayoutStyle.ComponentPlacement.RELATED,
																								GroupLayout.DEFAULT_SIZE,
																								Short.MAX_VALUE)
																						.addComponent(
																								statusLabel,
																								GroupLayout.PREFERRED_SIZE,
																								60,
																								GroupLayout.PREFERRED_SIZE)
																						.addGap(5,
																								5,
																								5)))
														.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
														.addGroup(
																layout.createParallelGroup(
																		GroupLayout.Alignment.LEADING)
																		.addGroup(
																				layout.createSequentialGroup()
																						.addGroup(
																								layout.createParallelGroup(
																										GroupLayout.Alignment.LEADING,
																										false)
																										.addComponent(
																												lastOutDateText,
																												GroupLayout.DEFAULT_SIZE,
																												98,
																												Short.MAX_VALUE)
																										.addComponent(
																												allocateQtyText)
																										.addComponent(
																												freeSampleQtyText))
																						.addGap(46,
																								46,
																								46)
																						.addGroup(
																								layout.createParallelGroup(
																										GroupLayout.Alignment.TRAILING)
																										.addComponent(
																												lastOutQtyLabel,
																												GroupLayout.PREFERRED_SIZE,
																												93,
																												GroupLayout.PREFERRED_SIZE)
																										.addComponent(
																												ytdOutQtyLabel,
																												GroupLayout.PREFERRED_SIZE,
																												86,
																												GroupLayout.PREFERRED_SIZE)
																										.addComponent(
																												holdQtyLabel,
																												GroupLayout.PREFERRED_SIZE,
																												86,
																												GroupLayout.PREFERRED_SIZE))
																						.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
																						.addGroup(
																								layout.createParallelGroup(
																										GroupLayout.Alignment.LEADING)
																										.addComponent(
																												ytdOutQtyText,
																												GroupLayout.PREFERRED_SIZE,
																												83,
																												GroupLayout.PREFERRED_SIZE)
																										.addComponent(
																												holdQtyText,
																												GroupLayout.PREFERRED_SIZE,
																												83,
																												GroupLayout.PREFERRED_SIZE)
																										.addComponent(
																												lastOutQtyText,
																												GroupLayout.PREFERRED_SIZE,
																												80,
																												GroupLayout.PREFERRED_SIZE)))
																		.addGroup(
																				layout.createSequentialGroup()
																						.addComponent(
																								statusText,
																								GroupLayout.PREFERRED_SIZE,
																								35,
																								GroupLayout.PREFERRED_SIZE)
																						.addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
																						.addComponent(
																								statusDescription,
																								GroupLayout.PREFERRED_SIZE,
																								116,
																								GroupLayout.PREFERRED_SIZE))))
										.addComponent(tableLineLayeredPane,
												GroupLayout.DEFAULT_SIZE, 762,
												Short.MAX_VALUE)
										.addComponent(nextButton,
												GroupLayout.Alignment.TRAILING)).addContainerGap()));
		// linkSize gives the three left-hand summary fields the same width, taken from the largest
		// preferred size.
		layout.linkSize(SwingConstants.HORIZONTAL, new Component[] {
				averageCostText, freeQtyText, qtyText });

		// The three right-hand summary fields are linked to one width in the same way.
		layout.linkSize(SwingConstants.HORIZONTAL, new Component[] {
				holdQtyText, lastOutQtyText, ytdOutQtyText });

		// From top to bottom the panel stacks the title, the product row, three summary rows, the
		// stretchable table, the detail pane at a fixed 155 pixels and the button.
		layout.setVerticalGroup(layout
				.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(
						layout.createSequentialGroup()
								.addContainerGap()
								.addComponent(titleLabel)
								.addGap(18, 18, 18)
								.addGroup(
										layout.createParallelGroup(
												GroupLayout.Alignment.BASELINE)
												.addComponent(productLabel)
												.addComponent(statusLabel)
												.addComponent(statusText,
														GroupLayout.PREFERRED_SIZE,
														GroupLayout.DEFAULT_SIZE,
														GroupLayout.PREFERRED_SIZE)
												.addComponent(
														statusDescription,
														GroupLayout.PREFERRED_SIZE,
														20,
														GroupLayout.PREFERRED_SIZE)
												.addComponent(uomLabel)
												.addComponent(productText,
														GroupLayout.PREFERRED_SIZE,
														GroupLayout.DEFAULT_SIZE,
														GroupLayout.PREFERRED_SIZE))
								.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
								.addGroup(
										layout.createParallelGroup(
												GroupLayout.Alignment.TRAILING)
												.addGroup(
														layout.createSequentialGroup()
																.addGroup(
																		layout.createParallelGroup(
																				GroupLayout.Alignment.BASELINE)
																				.addComponent(
																						freeSampleQtyLabel)
																				.addComponent(
																						qtyLabel)
																				.addComponent(
																						freeSampleQtyText,
																						GroupLayout.PREFERRED_SIZE,
																						GroupLayout.DEFAULT_SIZE,
																						GroupLayout.PREFERRED_SIZE))
																.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
																.addGroup(
																		layout.createParallelGroup(
																				GroupLayout.Alignment.LEADING)
																				.addComponent(
																						freeQtyLabel)
																				.addGroup(
																						layout.createParallelGroup(
																								GroupLayout.Alignment.BASELINE)
																								.addComponent(
																										allocateQtyLabel)
																								.addComponent(
																										allocateQtyText,
																										GroupLayout.PREFERRED_SIZE,
																										GroupLayout.DEFAULT_SIZE,
																										GroupLayout.PREFERRED_SIZE)))
																.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
																.addGroup(
																		layout.createParallelGroup(
																				GroupLayout.Alignment.BASELINE)
																				.addComponent(
																						lastOutDateLabel,
																						GroupLayout.PREFERRED_SIZE,
																						20,
																						GroupLayout.PREFERRED_SIZE)
																				.addComponent(
																						averageCostLabel)
																				.addComponent(
																						lastOutDateText,
																						GroupLayout.PREFERRED_SIZE,
																						GroupLayout.DEFAULT_SIZE,
																						GroupLayout.PREFERRED_SIZE)))
												.addGroup(
														layout.createParallelGroup(
																GroupLayout.Alignment.LEADING)
																.addGroup(
																		layout.createSequentialGroup()
																				.addComponent(
																						qtyText,
																						GroupLayout.PREFERRED_SIZE,
																						21,
																						GroupLayout.PREFERRED_SIZE)
																				.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
																				.addComponent(
																						freeQtyText,
																						GroupLayout.PREFERRED_SIZE,
																						GroupLayout.DEFAULT_SIZE,
																						GroupLayout.PREFERRED_SIZE))
																.addGroup(
																		layout.createSequentialGroup()
																				.addGap(58,
																						58,
																						58)
																				.addGroup(
																						layout.createParallelGroup(
																								GroupLayout.Alignment.BASELINE)
																								.addComponent(
																										averageCostText,
																										GroupLayout.PREFERRED_SIZE,
																										GroupLayout.DEFAULT_SIZE,
																										GroupLayout.PREFERRED_SIZE)
																								.addComponent(
																										costCurrencyLabel))))
												.addGroup(
														layout.createSequentialGroup()
																.addGroup(
																		layout.createParallelGroup(
																				GroupLayout.Alignment.BASELINE)
																				.addComponent(
																						holdQtyText,
																						GroupLayout.PREFERRED_SIZE,
																						GroupLayout.DEFAULT_SIZE,
																						GroupLayout.PREFERRED_SIZE)
																				.addComponent(
																						holdQtyLabel))
																.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
																.addGroup(
																		layout.createParallelGroup(
																				GroupLayout.Alignment.BASELINE)
																				.addComponent(
																						ytdOutQtyText,
																						GroupLayout.PREFERRED_SIZE,
																						GroupLayout.DEFAULT_SIZE,
																						GroupLayout.PREFERRED_SIZE)
																				.addComponent(
																						ytdOutQtyLabel))
																.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
																.addGroup(
																		layout.createParallelGroup(
																				GroupLayout.Alignment.BASELINE)
																				.addComponent(
																						lastOutQtyText,
																						GroupLayout.PREFERRED_SIZE,
																						GroupLayout.DEFAULT_SIZE,
																						GroupLayout.PREFERRED_SIZE)
																				.addComponent(
																						lastOutQtyLabel))))
								.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
								.addComponent(
										jScrollPane1,
										GroupLayout.DEFAULT_SIZE,
										146,
										Short.MAX_VALUE)
								.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
								.addComponent(tableLineLayeredPane,
										GroupLayout.PREFERRED_SIZE, 155,
										GroupLayout.PREFERRED_SIZE)
								.addGap(18, 18, 18)
								.addComponent(nextButton).addGap(19, 19, 19)));
	}// </editor-fold>//GEN-END:initComponents

	/**
	 * Reads the selected row when the mouse is pressed. When no row is selected (-1), the detail
	 * panel is left unchanged.
	 */
	private void detailTableMousePressed(MouseEvent evt) {// GEN-FIRST:event_detailTableMousePressed
		JTable table = (JTable) evt.getSource();
		int curRow = table.getSelectedRow();
		if (curRow >= 0) {
			fillTableLineValues();
		}
	}// GEN-LAST:event_detailTableMousePressed

	private void nextButtonActionPerformed(ActionEvent evt) {// GEN-FIRST:event_nextButtonActionPerformed
		// If the product check fails, the text is selected for retyping. If it passes, the panel
		// reloads, shows the summary and table, and the button is relabelled.
		if (!ValidateChecking.product(productText.getText(), false)) {
			productText.requestFocus();
			productText.selectAll();
		} else {
			fillTable();
			setEnableOfTable(true);
		}
	}// GEN-LAST:event_nextButtonActionPerformed

	/**
	 * Fills the detail panel from the selected row's hidden columns and two lookups. A row must be
	 * selected, because -1 would make getValueAt throw.
	 */
	private void fillTableLineValues() {
		int curRow = detailTable.getSelectedRow();
		// The journal, line and sequence are cast to int, so the model must return Integer for
		// columns 13 to 15.
		int whj = (int) detailTable.getValueAt(curRow, 13);
		int line = (int) detailTable.getValueAt(curRow, 14);
		int seq = (int) detailTable.getValueAt(curRow, 15);
		// get order number
		ArrayList<String> fields = new ArrayList<String>();
		ArrayList<Object> values = new ArrayList<Object>();
		// The stock line is found in the header tables by company, journal and line. The sequence
		// is displayed but is not part of this key.
		fields.add("CompanyCode");
		fields.add("WHJnl");
		fields.add("Line");
		values.add(curUser.getCompanyCode());
		values.add(whj);
		values.add(line);
		// get from current
		String orderNo = Check.getStrFieldFromDB(dbHeader, fields, values,
				"OrderNumber");
		// The type is read from the same header row with the same key as the order number.
		String type = Check.getStrFieldFromDB(dbHeader, fields, values, "Type");
		// if current does not exists, get from history
		if (orderNo == null) {
			// A null order number from the current header switches both lookups to the history
			// header, even if the current type was found.
			orderNo = Check.getStrFieldFromDB("InventoryHisHeader", fields,
					values, "OrderNumber");
			type = Check.getStrFieldFromDB("InventoryHisHeader", fields,
					values, "Type");
		}
		// Values still missing after both tables show the literal text null.
		if (orderNo == null) {
			orderNo = "null";
		}
		if (type == null) {
			type = "null";
		}
		// Journal numbers of 100 or less replace the type with the importData label. That label
		// matches none of the letter codes below, so it is shown as it is.
		if ((int) detailTable.getValueAt(curRow, 13) <= 100) {
			// warehouse journals up to 100 are imported data
			type = displayStrings.getString("importData");
		}
		orderText.setText(orderNo);
		// Single-letter type codes map to localised order names, and any other value is shown raw.
		// For example, type T shows the TransferOrder text and type Z shows Z.
		if (type.equals("I"))
			typeDesc.setText(displayStrings.getString("StorageOrder"));
		else if (type.equals("A"))
			typeDesc.setText(displayStrings.getString("AdjustOrder"));
		else if (type.equals("E"))
			typeDesc.setText(displayStrings.getString("RevalueOrder"));
		else if (type.equals("T"))
			typeDesc.setText(displayStrings.getString("TransferOrder"));
		else if (type.equals("V"))
			typeDesc.setText(displayStrings.getString("UnpackOrder"));
		else
			typeDesc.setText(type);
		lineText.setValue(line);
		seqText.setValue(seq);
		whJnlText.setValue(whj);
		inQtyText.setValue((double) detailTable.getValueAt(curRow, 16));
		Date tempDate = (Date) detailTable.getValueAt(curRow, 17);
		// The in date and the last sell date follow the same cut-off rule as the summary's
		// last-out date, blanking anything beyond it.
		if (defaultDate.getTime().before(tempDate)) {
			inDateText.setValue(null);
		} else
			inDateText.setValue(tempDate);
		outQtyText.setValue((double) detailTable.getValueAt(curRow, 18));
		adjustQtyText.setValue((double) detailTable.getValueAt(curRow, 19));
		tempDate = (Date) detailTable.getValueAt(curRow, 20);
		if (defaultDate.getTime().before(tempDate)) {
			lastSellDateText.setValue(null);
		} else
			lastSellDateText.setValue(tempDate);
		holdByText.setText((String) detailTable.getValueAt(curRow, 11));
		// The hold time is cast to Timestamp. A time beyond the cut-off means the line is not
		// held, so the four hold components are hidden. Otherwise they are shown with the time.
		tempDate = (Timestamp) detailTable.getValueAt(curRow, 12);
		if (defaultDate.getTime().before(tempDate)) {
			holdTimeText.setValue(null);
			holdByText.setVisible(false);
			holdByLabel.setVisible(false);
			holdTimeText.setVisible(false);
			holdTimeLabel.setVisible(false);
		} else {
			holdTimeText.setValue(tempDate);
			holdByText.setVisible(true);
			holdByLabel.setVisible(true);
			holdTimeText.setVisible(true);
			holdTimeLabel.setVisible(true);
		}
		vendorText.setText((String) detailTable.getValueAt(curRow, 21));
		vComText.setText((String) detailTable.getValueAt(curRow, 22));
		// The vendor name comes from an account lookup as a supplier (ifCustomer false) in the
		// vendor's own company, not the user's company.
		vendorName.setText(getAccountName(vendorText.getText(),
				vComText.getText(), false));
		// Columns 23 to 26 hold the base cost and currency followed by the original cost and
		// currency.
		lineCostText.setValue((double) detailTable.getValueAt(curRow, 23));
		lineCurrencyLabel.setText((String) detailTable.getValueAt(curRow, 24));
		lineOriginalCostText
				.setValue((double) detailTable.getValueAt(curRow, 25));
		lineOriginalCurrencyLabel.setText((String) detailTable.getValueAt(curRow,
				26));
		datecodeText.setText((String) detailTable.getValueAt(curRow, 27));
	}

	/**
	 * Reads Name from Account, matching company, account ID, customer flag and status A. It
	 * returns Check's result unchanged.
	 */
	private String getAccountName(String accountID, String company,
			boolean ifCustomer) {
		ArrayList<String> fields = new ArrayList<String>();
		ArrayList<Object> values = new ArrayList<Object>();
		fields.add("CompanyCode");
		fields.add("AccountID");
		fields.add("IfCustomer");
		fields.add("Status");
		values.add(company);
		values.add(accountID);
		values.add(ifCustomer);
		values.add("A");
		String cName = Check.getStrFieldFromDB("Account", fields, values,
				"Name");
		return cName;
	}

	/**
	 * Shows or hides the product's unit, status, summary fields and table together. The product
	 * field and the detail pane are not touched here.
	 */
	private void setEnableOfTable(boolean enable) {
		uomLabel.setVisible(enable);
		statusLabel.setVisible(enable);
		statusText.setVisible(enable);
		statusDescription.setVisible(enable);
		freeQtyLabel.setVisible(enable);
		freeQtyText.setVisible(enable);
		allocateQtyText.setVisible(enable);
		allocateQtyLabel.setVisible(enable);
		holdQtyLabel.setVisible(enable);
		holdQtyText.setVisible(enable);
		qtyLabel.setVisible(enable);
		qtyText.setVisible(enable);
		freeSampleQtyLabel.setVisible(enable);
		freeSampleQtyText.setVisible(enable);
		ytdOutQtyLabel.setVisible(enable);
		ytdOutQtyText.setVisible(enable);
		averageCostLabel.setVisible(enable);
		averageCostText.setVisible(enable);
		costCurrencyLabel.setVisible(enable);
		lastOutDateLabel.setVisible(enable);
		lastOutDateText.setVisible(enable);
		lastOutQtyLabel.setVisible(enable);
		lastOutQtyText.setVisible(enable);
		jScrollPane1.setVisible(enable);
		if (!enable) {
			// The row count is taken first because each removeRow(0) shifts the remaining rows up.
			// For example, 3 rows means three removals of row 0.
			int rowCount = detailTable.getRowCount();
			for (int i = 0; i < rowCount; i++) {
				tableModel.removeRow(0);
			}
			// The hidden state labels the button Next, and the shown state labels it Inquiry.
			nextButton.setText(displayStrings.getString("Next"));

		} else {
			nextButton.setText(displayStrings.getString("Inquiry"));
		}

	}

	// Variables declaration - do not modify//GEN-BEGIN:variables
	private JLabel adjustQtyLabel;
	private JFormattedTextField adjustQtyText;
	private JLabel allocateQtyLabel;
	private JFormattedTextField allocateQtyText;
	private JLabel averageCostLabel;
	private JFormattedTextField averageCostText;
	private JLabel costCurrencyLabel;
	private JLabel datecodeLabel;
	private JTextField datecodeText;
	/**
	 * Model columns 0 to 10 are visible, and columns 11 to 27 are kept at zero width as the source
	 * of the detail panel.
	 */
	private JTable detailTable;
	private JLabel freeQtyLabel;
	private JFormattedTextField freeQtyText;
	private JLabel freeSampleQtyLabel;
	private JFormattedTextField freeSampleQtyText;
	private JLabel holdByLabel;
	private JTextField holdByText;
	private JLabel holdQtyLabel;
	private JFormattedTextField holdQtyText;
	private JLabel holdTimeLabel;
	private JFormattedTextField holdTimeText;
	private JLabel inDateLabel;
	private JFormattedTextField inDateText;
	private JLabel inQtyLabel;
	private JFormattedTextField inQtyText;
	private JScrollPane jScrollPane1;
	private JLabel lastOutDateLabel;
	private JFormattedTextField lastOutDateText;
	private JLabel lastOutQtyLabel;
	private JFormattedTextField lastOutQtyText;
	private JLabel lastSellDateLabel;
	private JFormattedTextField lastSellDateText;
	private JLabel lineCostLabel;
	private JFormattedTextField lineCostText;
	private JLabel lineCurrencyLabel;
	private JLabel lineLabel;
	private JFormattedTextField lineOriginalCostText;
	private JLabel lineOriginalCurrencyLabel;
	private JFormattedTextField lineText;
	private JButton nextButton;
	private JLabel orderLabel;
	private JTextField orderText;
	private JLabel outQtyLabel;
	private JFormattedTextField outQtyText;
	private JLabel productLabel;
	private JTextField productText;
	private JLabel qtyLabel;
	private JFormattedTextField qtyText;
	private JLabel seqLabel;
	private JFormattedTextField seqText;
	private JLabel statusDescription;
	private JLabel statusLabel;
	private JTextField statusText;
	/**
	 * The detail panel for the selected stock line. It is hidden whenever a load returns no rows.
	 */
	private JLayeredPane tableLineLayeredPane;
	private JLabel titleLabel;
	private JLabel typeDesc;
	private JLabel uomLabel;
	private JTextField vComText;
	private JLabel vendorLabel;
	private JLabel vendorName;
	private JTextField vendorText;
	private JLabel whJnlLabel;
	private JFormattedTextField whJnlText;
	private JLabel ytdOutQtyLabel;
	private JFormattedTextField ytdOutQtyText;
	// End of variables declaration//GEN-END:variables
}
