/*
 * Exercises the inventory inquiry screens and their report printables against fixture rows that
 * data() inserts once for the class. Each test builds a screen for the admin user, fills fields
 * with set, presses buttons with press so that dialogs are answered and recorded, and reads table
 * cells, labels or report fields back by name. Excel exports go through saveExcel, which steers
 * the file chooser into a temp directory, and sheet, which reads the workbook back. Printing goes
 * through print, which routes the job to ImagePrinterJob and renders the report onto images.
 * onDialog and click reach modal dialogs and the screens' own mouse listeners, which doClick
 * cannot.
 */
package inventory.inquiry;

import static org.junit.Assert.*;
import static testsupport.Swing.find;
import static testsupport.Swing.get;
import static testsupport.TestDB.exec;

import java.awt.Dialog;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.io.File;
import java.nio.file.Files;
import java.text.DateFormat;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;
import java.util.function.Consumer;

import javax.swing.AbstractButton;
import javax.swing.DefaultListModel;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.Timer;
import javax.swing.text.JTextComponent;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.junit.BeforeClass;
import org.junit.Test;

import inventory.print.ImagePrinterJob;
import inventory.print.InventoryOrderPrt;
import testsupport.DialogWatcher;
import testsupport.TestDB;
import welleria.Class.Constants;
import welleria.Entity.User;

/**
 * The inquiry screens and product reports on stock of products H11A-H11C (company TST): lot
 * 55/1101 (imported, 20 free, 2025-01-10) and lot 1101/1/1 (10 allocated to customer H11CU, free
 * sample), both at H11W R1-C1; journal: history I H11I0000 20 (2019-05-02), current I H11I0001
 * 25+15 (2019-05-03, line 2: H11B 7), O H11O0001 30 (2019-05-04); stock 30.
 */
public class InquiryTest {
	/**
	 * The admin user; its page format and locale are also used to render reports and format
	 * expected dates.
	 */
	private static User user;
	private static ResourceBundle err = ResourceBundle.getBundle("ErrorFile");
	/**
	 * One temp directory per class, holding every exported workbook.
	 */
	private static File dir;

	@BeforeClass
	public static void data() throws Exception {
		user = TestDB.admin();
		dir = Files.createTempDirectory("h11").toFile();
		// Three products give the H11A-H11C range reports their members; only H11A carries stock
		// and lots.
		for (String p : new String[] { "H11A", "H11B", "H11C" })
			exec("INSERT INTO product (ProductNo, Status, Description, UOM, MPQ) VALUES (?, 'A', 'H11 product', 'PCS', 1)", p);
		exec("INSERT INTO warehouse (WarehouseCode, Active, Name) VALUES ('H11W', 1, 'H11 Warehouse')");
		exec("INSERT INTO warehousechamber (WarehouseCode, Row, ColForRow, Description) VALUES ('H11W', 'R1', 'C1', 'H11 shelf')");
		exec("INSERT INTO account (CompanyCode, AccountID, IfCustomer, Status, Name) VALUES ('TST', 'H11CU', 1, 'A', 'H11 Customer'),"
				+ " ('TST', 'H11CV', 1, 'A', 'H11 Customer 2'), ('TST', 'H11SU', 0, 'A', 'H11 Supplier')");
		// Quantity 30 equals free 20 plus allocated 10, and also YTD in 40 minus out 10.
		exec("INSERT INTO stockbalheader (CompanyCode, ProductNo, BaseCurrency, AvgUnitCost, Quantity, FreeQty, AllocateQty,"
				+ " YTDInQty, YTDOutQty) VALUES ('TST', 'H11A', 'USD', 2, 30, 20, 10, 40, 10)");
		// Year 2025 history rows for H11A and H11B feed the 2025 YTD report, which expects two
		// lines.
		exec("INSERT INTO stockbalheaderhis (Year, CompanyCode, ProductNo, Quantity, YTDInQty, YTDOutQty) VALUES"
				+ " (2025, 'TST', 'H11A', 5, 5, 0), (2025, 'TST', 'H11B', 0, 3, 3)");
		// Parameters in order: WHJnl, InLogLine, InDate, InQuantity, FreeQty, AllocateQty,
		// BuyForCustomer, MustSellToCustomer, FreeSample.
		String lot = "INSERT INTO stockbaldetail (CompanyCode, WHJnl, InLogLine, InLogSeq, ProductNo, WarehouseCode, WHRow, WHCol,"
				+ " InDate, InQuantity, FreeQty, AllocateQty, BuyForCustomer, MustSellToCustomer, FreeSample, BaseCurrency, BaseUnitCost)"
				+ " VALUES ('TST', ?, ?, 1, 'H11A', 'H11W', 'R1', 'C1', ?, ?, ?, ?, ?, ?, ?, 'USD', 2)";
		exec(lot, 55, 1101, "2025-01-10", 20, 20, 0, "", 0, 0);
		// 40 came in, 10 are allocated to H11CU, and the must-sell and free-sample flags are set;
		// these 10 are the free-sample quantity the balance screen shows.
		exec(lot, 1101, 1, "2019-05-03", 40, 0, 10, "H11CU", 1, 1);
		journal("his", 1100, "I", "H11I0000", "2019-05-02", 20);
		// Two detail sequences, 25 and 15, so order H11I0001 appears twice in the H11A log.
		journal("cur", 1101, "I", "H11I0001", "2019-05-03", 25, 15);
		journal("cur", 1102, "O", "H11O0001", "2019-05-04", 30);
		exec("INSERT INTO inventorycurheader (CompanyCode, WHJnl, Line, Type, OrderNumber, ProductNo, Date) VALUES"
				+ " ('TST', 1101, 2, 'I', 'H11I0001', 'H11B', '2019-05-03')"); // a second line of the order
		exec("INSERT INTO inventorycurdetail (CompanyCode, WHJnl, Line, Seq, Quantity) VALUES ('TST', 1101, 2, 1, 7)");
	}

	private static void journal(String file, int whjnl, String type, String no, String date, double... qty) {
		exec("INSERT INTO inventory" + file + "header (CompanyCode, WHJnl, Line, Type, OrderNumber, ProductNo, WarehouseCode, UOM,"
				+ " Currency, UnitPrice, BaseCurrency, BaseUnitPrice, Reason, Date) VALUES ('TST', ?, 1, ?, ?, 'H11A', 'H11W', 'PCS',"
				+ " 'USD', 2, 'USD', 2, '001', ?)", whjnl, type, no, date);
		for (int i = 0; i < qty.length; i++)
			exec("INSERT INTO inventory" + file + "detail (CompanyCode, WHJnl, Line, Seq, Quantity, CustomerCode) VALUES"
					+ " ('TST', ?, 1, ?, ?, 'H11CU')", whjnl, i + 1, qty[i]);
	}

	private static void set(Object panel, String field, Object value) throws Exception {
		Object c = get(panel, field);
		// Formatted fields take the value object, such as a date or a number, and combos select
		// the item; any other component needs a String, or the cast throws.
		if (c instanceof JFormattedTextField) ((JFormattedTextField) c).setValue(value);
		else if (c instanceof JComboBox) ((JComboBox<?>) c).setSelectedItem(value);
		else ((JTextComponent) c).setText((String) value);
	}

	/** presses the button with the dialogs answered in order; returns the messages shown */
	private static List<String> press(Object panel, String button, Object... answers) throws Exception {
		// Answers are queued before the click, so each dialog the button opens takes the next one
		// in order.
		DialogWatcher w = DialogWatcher.start().answer(answers);
		try {
			((AbstractButton) get(panel, button)).doClick();
		} finally {
			w.stop();
		}
		// Read after stop; if doClick throws, nothing is returned.
		return w.messages();
	}

	/** runs the action while a timer hands the next showing modal dialog to the handler and closes it */
	private static void onDialog(Runnable action, Consumer<Dialog> handler) {
		// A repeating 100 ms timer; it polls open windows, because the action blocks while its
		// modal dialog is showing.
		Timer t = new Timer(100, null);
		t.addActionListener(e -> {
			for (Window w : Window.getWindows())
				if (w instanceof Dialog && w.isShowing() && ((Dialog) w).isModal()) {
					// Stopped before the handler runs, so the same dialog is not handled twice;
					// dispose then closes it even if the handler left it open.
					t.stop();
					handler.accept((Dialog) w);
					w.dispose();
					return;
				}
		});
		t.start();
		try {
			action.run();
		} finally {
			// Stopped in finally, so a dialog that never appeared cannot leave the timer running
			// into later tests.
			t.stop();
		}
	}

	/** presses the button and saves to dir under the chooser's proposed file name; returns the file */
	private static File saveExcel(Object panel, String button) throws Exception {
		AbstractButton b = get(panel, button);
		// Single-element arrays let the lambdas hand results back.
		File[] file = new File[1];
		List<String> msgs = new ArrayList<String>();
		onDialog(() -> {
			// The watcher lives inside the action, so it records the messages from the whole
			// click, including any shown after the chooser closes.
			DialogWatcher w = DialogWatcher.start();
			b.doClick();
			w.stop();
			msgs.addAll(w.messages());
		}, d -> {
			JFileChooser c = find(JFileChooser.class, d);
			// Keeps the chooser's proposed name but moves the file into dir; the tests then assert
			// that name, such as InvBalByCustSales.xlsx.
			file[0] = new File(dir, c.getSelectedFile().getName());
			c.setSelectedFile(file[0]);
			c.approveSelection();
		});
		// The first message must contain the saved file's path.
		assertTrue(msgs.toString(), msgs.get(0).contains(file[0].getPath()));
		return file[0];
	}

	/** the sheet's cells as text, row by row */
	private static List<List<String>> sheet(File f) throws Exception {
		List<List<String>> rows = new ArrayList<List<String>>();
		Sheet s = WorkbookFactory.create(f).getSheetAt(0);
		// POI's iterators skip rows and cells never created, so list positions can differ from
		// sheet row and column numbers.
		for (Row r : s) {
			List<String> cells = new ArrayList<String>();
			for (Cell c : r) cells.add(c.toString());
			rows.add(cells);
		}
		return rows;
	}

	private static int rowsWith(List<List<String>> rows, int col, String text) {
		int n = 0;
		// Rows shorter than col+1 are skipped instead of throwing.
		for (List<String> r : rows) if (r.size() > col && r.get(col).equals(text)) n++;
		return n;
	}

	/** the screen's own mouse listener on the table, for a click on the selected row */
	private static void click(JTable t, int row, boolean pressed) {
		// The row is selected first, because the listener works from the selected row; the event's
		// coordinates are not relied on.
		t.changeSelection(row, 0, false, false);
		MouseEvent e = new MouseEvent(t, pressed ? MouseEvent.MOUSE_PRESSED : MouseEvent.MOUSE_CLICKED, 0, 0, 1, 1, 1, false);
		for (MouseListener l : t.getMouseListeners())
			if (l.getClass().getName().startsWith("inventory.")) {
				if (pressed) l.mousePressed(e);
				else l.mouseClicked(e);
			}
	}

	/**
	 * presses the Print button and prints to ImagePrinter in the print dialog (no printer needed):
	 * the job and its confirmation (none for a table print); then draws the report the button
	 * prints onto an image (one page) and returns it
	 */
	private static Printable print(Object panel, String button, String jobName, Printable report) throws Exception {
		// Cleared so the checks below see this job, not an earlier one.
		ImagePrinterJob.last = null;
		Timer dialog = ImagePrinterJob.pressPrint();
		try {
			// With no job name the table print runs without a watcher; otherwise the first message
			// must name ImagePrinterJob.NAME.
			if (jobName == null) ((AbstractButton) get(panel, button)).doClick();
			else assertTrue(press(panel, button).get(0).contains(ImagePrinterJob.NAME));
		} finally {
			dialog.stop();
		}
		if (jobName != null) assertEquals(jobName, ImagePrinterJob.last.jobName);
		assertFalse(ImagePrinterJob.last.pages.isEmpty());
		PageFormat pf = user.getPageFormat();
		assertNotNull(ImagePrinterJob.render(report, pf, 0));
		// Page 0 renders and page 1 does not, so the report is exactly one page.
		assertNull(ImagePrinterJob.render(report, pf, 1));
		return report;
	}

	private static java.util.Date day(String d) {
		// Parses yyyy-mm-dd; a java.sql.Date is a java.util.Date.
		return java.sql.Date.valueOf(d);
	}

	@Test
	public void stockBalanceShowsTotalsLotsAndTheirOrders() throws Exception {
		InventoryBalInq p = new InventoryBalInq(user);
		set(p, "productText", "h11a");
		press(p, "nextButton");
		// Lower-case h11a was entered, so these values appear only if the lookup matched H11A.
		assertEquals(30.0, ((Number) ((JFormattedTextField) get(p, "qtyText")).getValue()).doubleValue(), 0);
		// 10 is the quantity of the free-sample lot 1101/1.
		assertEquals(10.0, ((Number) ((JFormattedTextField) get(p, "freeSampleQtyText")).getValue()).doubleValue(), 0);
		JTable t = get(p, "detailTable");
		assertEquals(2, t.getRowCount());
		ResourceBundle inv = ResourceBundle.getBundle("InventoryStrings");
		for (int row = 0; row < 2; row++) {
			click(t, row, true);
			String order = ((JTextComponent) get(p, "orderText")).getText();
			String type = ((JLabel) get(p, "typeDesc")).getText();
			// Column 13 holds the lot's journal: 55 is the imported lot, and any other row is lot
			// 1101/1, whose order is H11I0001.
			if ((int) t.getValueAt(row, 13) == 55) {
				assertEquals(inv.getString("importData"), type);
			} else {
				assertEquals("H11I0001", order);
				assertEquals(inv.getString("StorageOrder"), type);
			}
		}
	}

	@Test
	public void stockByCustomerListsAndGoesToExcel() throws Exception {
		InvBalByCust p = new InvBalByCust(user);
		set(p, "customerText", "H11CU");
		press(p, "nextButton");
		JTable t = get(p, "detailTable");
		assertEquals(1, t.getRowCount());
		assertEquals("H11A", t.getValueAt(0, 4));
		// Column 9 holds the 10 allocated to H11CU, the only lot for that customer.
		assertEquals(10.0, (double) t.getValueAt(0, 9), 0);
		File f = saveExcel(p, "toExcelButton");
		assertEquals("InvBalByCustSales.xlsx", f.getName());
		List<List<String>> rows = sheet(f);
		assertEquals(1, rowsWith(rows, 1, "H11A"));
		assertTrue(rows.get(2).contains("H11CU"));
	}

	@Test
	public void stockAtAWarehouseLocation() throws Exception {
		InventoryInqByWHPartition p = new InventoryInqByWHPartition(user);
		set(p, "whCombo", "H11W");
		set(p, "whRowCombo", "R1");
		set(p, "whColCombo", "C1");
		press(p, "getDataButton");
		JTable t = get(p, "detailTable");
		// Both lots sit at H11W R1-C1.
		assertEquals(2, t.getRowCount());
		assertEquals("H11A", t.getValueAt(0, 0));
		assertEquals("H11 shelf", ((JLabel) get(p, "toLocationDescriptionLabel")).getText());

		((JComboBox<?>) get(p, "whCombo")).setSelectedIndex(-1);
		press(p, "getDataButton");
		String wh = ((JLabel) get(p, "whLabel")).getText();
		// With no warehouse chosen, error07 is filled with the warehouse label's text and shown in
		// curPartition.
		assertEquals(MessageFormat.format(ResourceBundle.getBundle("InventoryStrings").getString("error07"), wh),
				((JLabel) get(p, "curPartition")).getText());
	}

	@Test
	public void movementLogOfAProduct() throws Exception {
		InvLogByProdDate p = new InvLogByProdDate(user);
		set(p, "productText", "H11A");
		set(p, "startDateText", day("2019-05-01"));
		press(p, "nextButton");
		JTable t = get(p, "detailTable");
		assertEquals(4, t.getRowCount());
		// Movements in order: history 20, current 25 and 15, out 30; running balances 20, 45, 60,
		// 30.
		double[] qty = { 20, 25, 15, -30 }, bal = { 20, 45, 60, 30 };
		for (int i = 0; i < 4; i++) {
			assertEquals(qty[i], (double) t.getValueAt(i, 6), 0);
			assertEquals(bal[i], (double) t.getValueAt(i, 7), 0);
		}
		assertEquals("H11I0000", t.getValueAt(0, 2));

		List<List<String>> rows = sheet(saveExcel(p, "outExcelButton"));
		assertEquals(2, rowsWith(rows, 2, "H11I0001"));
		// Row 9 of the read rows is the outgoing entry, -30, leaving a balance of 30.
		assertEquals("-30.0", rows.get(9).get(11));
		assertEquals("30.0", rows.get(9).get(12));

		assertEquals(4, (int) get(print(p, "printButton", "InvLog_en", new PrintProdLogByDate("H11A", day("2019-05-01"), 0, user)), "count"));

		String[] shown = new String[1];
		// A plain click on row 3, the outgoing line, opens a modal order dialog whose
		// InventoryOrderPrt must show H11O0001.
		onDialog(() -> click(t, 3, false), d -> {
			try {
				shown[0] = ((JTextComponent) get(find(InventoryOrderPrt.class, d), "orderText")).getText();
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		assertEquals("H11O0001", shown[0]);
	}

	@Test
	public void movementLogPrintKeepsALaterDatedRowWithALowerJournal() throws Exception {
		// past a page break, the printed log still has the row dated later but journalled earlier
		for (int i = 0; i <= 60; i++) {
			// 61 journals, 2999 to 3059: the first is dated 2019-06-01 with quantity 100, the rest
			// 2019-05-01 with quantity 1 each.
			exec("INSERT INTO inventorycurheader (CompanyCode, WHJnl, Line, Type, OrderNumber, ProductNo, WarehouseCode, Date)"
					+ " VALUES ('TST', ?, 1, 'I', 'H11D', 'H11D', 'H11W', ?)", 2999 + i, i == 0 ? "2019-06-01" : "2019-05-01");
			exec("INSERT INTO inventorycurdetail (CompanyCode, WHJnl, Line, Seq, Quantity) VALUES ('TST', ?, 1, 1, ?)", 2999 + i, i == 0 ? 100 : 1);
		}
		PageFormat pf = user.getPageFormat();
		for (Printable report : new Printable[] { new PrintProdLogByDate("H11D", day("2019-05-01"), 0, user),
				new PrintProdLogByDateSC("H11D", day("2019-05-01"), 0, user), new PrintProdLogByDateTC("H11D", day("2019-05-01"), 0, user) }) {
			int page = 0;
			while (ImagePrinterJob.render(report, pf, page) != null) page++;
			assertTrue(page > 1);
			assertEquals(report.getClass().getSimpleName(), 61, (int) get(report, "count"));
			// 160 is 100 plus sixty 1s, the sum of every inserted quantity.
			assertEquals(report.getClass().getSimpleName(), 160.0, (double) get(report, "iniStockQty"), 0);
		}
	}

	@Test
	public void movementLogBetweenDates() throws Exception {
		InvLogDaily p = new InvLogDaily(user);
		set(p, "startDateText", day("2019-05-02"));
		set(p, "endDateText", day("2019-05-04"));
		press(p, "nextButton");
		JTable t = get(p, "detailTable");
		// Between 05-02 and 05-04: 20, 25, 15, H11B's 7, then -30, which is the last row.
		assertEquals(5, t.getRowCount());
		assertEquals("H11I0000", t.getValueAt(0, 1));
		assertEquals(-30.0, (double) t.getValueAt(4, 9), 0);

		set(p, "startDateText", day("2019-05-05"));
		List<String> msgs = press(p, "nextButton");
		DateFormat df = DateFormat.getDateInstance(DateFormat.MEDIUM, user.getLocale());
		String start = ((JLabel) get(p, "startDateLabel")).getText(), end = ((JLabel) get(p, "endDateLabel")).getText();
		// Start after end gives 4-10136b, each label followed by its date in parentheses, in
		// medium style for the user's locale.
		assertEquals(MessageFormat.format(err.getString("4-10136b"), start + "(" + df.format(day("2019-05-05")) + ")",
				end + "(" + df.format(day("2019-05-04")) + ")"), msgs.get(0));
	}

	@Test
	public void adHocJournalQueryWithSavedLists() throws Exception {
		InventoryLogInquiry p = new InventoryLogInquiry("InventoryLogInquiry", user);
		// The lists are filled directly, giving two columns in field order and Quantity as the
		// key.
		DefaultListModel<String> keys = get(p, "keyListModel"), fields = get(p, "listModel");
		fields.addElement("a.OrderNumber");
		fields.addElement("b.Quantity");
		keys.addElement("b.Quantity");
		set(p, "productText", "H11A");
		press(p, "getDataButton");
		JTable t = get(p, "inquiryTable");
		assertEquals(2, t.getRowCount());
		assertEquals(2, t.getColumnCount());
		assertEquals(15.0, (double) t.getValueAt(0, 1), 0);
		assertEquals("H11I0001", t.getValueAt(1, 0));

		press(p, "saveButton");
		// Yes to each prompt: the default list replaces the key list, with a.Date first, and the
		// user list then restores what saveButton stored.
		press(p, "loadDefaultListButton", JOptionPane.YES_OPTION);
		assertEquals("a.Date", ((DefaultListModel<?>) get(p, "keyListModel")).get(0));
		press(p, "loadUserListButton", JOptionPane.YES_OPTION);
		assertEquals("[b.Quantity]", get(p, "keyListModel").toString());
		assertEquals("[a.OrderNumber, b.Quantity]", get(p, "listModel").toString());

		javax.swing.JFrame frame = new javax.swing.JFrame(); // laid out, as in the main window
		frame.add(p);
		frame.pack();
		// A table print: the report checked is the table's own FIT_WIDTH printable.
		print(p, "printTableButton", null, t.getPrintable(JTable.PrintMode.FIT_WIDTH, null, null));
		frame.dispose();
	}

	@Test
	public void productReports() throws Exception {
		ProductInfo p = new ProductInfo(user);
		set(p, "fromProductText", "h11a");
		set(p, "toProductText", "H11C");
		// The range starts in lower case; all three products give 3 lines.
		assertEquals(3, (int) get(print(p, "printProdListButton", "PrdLst_en", new PrintProductList("H11A", "H11C", user)), "line"));
		// (30 - 10 free sample) * 2
		assertEquals(40.0, (double) get(print(p, "printProdBalButton", "PrdBal_en", new PrintProductBal("H11A", "H11C", user)), "totalAmt"), 1e-6);
		press(p, "callYTDButton");
		// Year 0 is the current year: 1 line, while year 2025 has 2 from the history rows.
		assertEquals(1, (int) get(print(p, "printYTDButton", "YTD_Current_en", new PrintProdYTDInOut("H11A", "H11C", 0, user)), "totalCount"));
		press(p, "callYTDButton");
		set(p, "yearCombo", "2025");
		assertEquals(2, (int) get(print(p, "printYTDButton", "YTD_2025_en", new PrintProdYTDInOut("H11A", "H11C", 2025, user)), "totalCount"));
		press(p, "callAgeingButton");
		Printable ageing = new PrintProductAgeing("H11A", "H11C", Constants.stockAgeingDays, user);
		// The ageing total equals the balance total, 40.
		assertEquals(40.0, (double) get(print(p, "printAgeingButton", "PrdAgeing_en", ageing), "totalAmt"), 1e-6);

		set(p, "fromProductText", "H11C");
		set(p, "toProductText", "H11A");
		// A reversed range gives 4-10136a naming both codes.
		assertEquals(MessageFormat.format(err.getString("4-10136a"), "H11C", "H11A"), press(p, "printProdListButton").get(0));

		press(p, "callAgeingButton");
		set(p, "ageDay1Text", 30);
		set(p, "ageDay2Text", 20);
		ResourceBundle ord = ResourceBundle.getBundle("InvOrderStrings");
		// Slot 2 at 20 is below slot 1 at 30, so the save is refused with 4-10136 naming setting 2
		// and 30.
		assertEquals(MessageFormat.format(err.getString("4-10136"), ord.getString("AgeDaysSetting") + " 2 ", 30),
				press(p, "saveButton").get(0));
		set(p, "ageDay2Text", 45);
		// With slot 2 at 45 and slots 3 to 8 at 0, the save succeeds with 0-10018.
		for (int i = 3; i <= 8; i++) set(p, "ageDay" + i + "Text", 0);
		assertEquals(MessageFormat.format(err.getString("0-10018"), ord.getString("AgeDaysSetting")), press(p, "saveButton").get(0));
		try {
			// A fresh screen must load the saved days back.
			ProductInfo again = new ProductInfo(user);
			press(again, "callAgeingButton");
			assertEquals(45, ((Number) ((JFormattedTextField) get(again, "ageDay2Text")).getValue()).intValue());
			assertEquals(0, ((Number) ((JFormattedTextField) get(again, "ageDay3Text")).getValue()).intValue());
		} finally {
			// Removes the saved setting rows in finally, so other tests see the defaults.
			exec("DELETE FROM typelist WHERE Category = '0Check0001'");
		}
	}

	@Test
	public void runRateOfAProduct() throws Exception {
		ProductRunRate p = new ProductRunRate(user);
		set(p, "fromProductText", "H11A");
		set(p, "toProductText", "H11A");
		set(p, "cutOffDateText", day("2019-05-05"));
		set(p, "daysText", 10);
		press(p, "nextButton");
		JTable t = get(p, "detailTable");
		assertEquals(1, t.getRowCount());
		// Received 60 is 20 + 25 + 15, all inside the 10 days before 2019-05-05.
		double[] expected = { 30, 30, 60, 0, 1 }; // stock, delivered, received, adjusted, ratio
		for (int i = 0; i < 5; i++) assertEquals(expected[i], (double) t.getValueAt(0, i + 1), 0);
		Printable report = new PrintProductRunRate("H11A", "H11A", day("2019-05-05"), 10, user);
		assertEquals(1, (int) get(print(p, "printButton", "RunRate_en", report), "line"));
	}

	@Test
	public void customerAndSupplierListsToExcel() throws Exception {
		AccountInfo p = new AccountInfo(user);
		// Pressing the checkbox switches the list to customers, so supplier H11SU is left out.
		press(p, "ifCustomerCheckBox");
		set(p, "fromACText", "h11cu");
		set(p, "toACText", "H11CV");
		File f = saveExcel(p, "printACListButton");
		assertEquals("CustomerList.xlsx", f.getName());
		List<List<String>> rows = sheet(f);
		assertEquals(1, rowsWith(rows, 0, "H11CU"));
		assertEquals(1, rowsWith(rows, 0, "H11CV"));
		assertEquals(0, rowsWith(rows, 0, "H11SU"));

		// A fresh screen without the press lists suppliers; column 1 holds the name.
		p = new AccountInfo(user);
		set(p, "fromACText", "H11SU");
		set(p, "toACText", "H11SU");
		rows = sheet(f = saveExcel(p, "printACListButton"));
		assertEquals("SupplierList.xlsx", f.getName());
		assertEquals(1, rowsWith(rows, 1, "H11 Supplier"));
	}
}
