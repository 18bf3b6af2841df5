/*
 * Drives the ImportData screen through its Check and Import buttons on copies of the Excel
 * templates in config/, then reads the messageTextPane log, the dialog messages and the database
 * rows to see what each import did. book() writes the rows, press() fills the file field and
 * clicks while a DialogWatcher answers the confirmations, and cell() and notDone() build the
 * expected log text from the same resource bundles the screen uses. data() must run first: it
 * creates the temp directory that book() writes into and the warehouses and supplier that the rows
 * refer to.
 */
package tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static testsupport.Swing.get;
import static testsupport.TestDB.exec;
import static testsupport.TestDB.scalar;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.text.MessageFormat;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.AbstractButton;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.Timer;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.junit.BeforeClass;
import org.junit.Test;

import inventory.print.ImagePrinterJob;
import testsupport.DialogWatcher;
import testsupport.TestDB;
import welleria.Entity.User;

/**
 * The four Excel imports of ImportData (Check, then Import) on the templates shipped in config/,
 * filled here from row 1. Company TST (base currency USD), warehouse H12W with partition
 * A-01, inactive warehouse H12X, supplier H12SUP.
 */
public class ImportDataTest {
	private static final String CO = TestDB.COMPANY;
	private static User user;
	/**
	 * Keys such as "4-10152" are looked up here so the expected text follows the bundle's wording
	 * rather than a copy of it.
	 */
	private static ResourceBundle err = ResourceBundle.getBundle("ErrorFile");
	private static ResourceBundle imp = ResourceBundle.getBundle("ImpExpStrings");
	private static File dir;

	/**
	 * TestDB.admin() builds the test database on first use, so the inserts below run against a
	 * fresh company TST.
	 */
	@BeforeClass
	public static void data() throws Exception {
		user = TestDB.admin();
		dir = Files.createTempDirectory("h12").toFile();
		// H12X is inactive, so warehousePartition can expect it to be refused.
		exec("INSERT INTO warehouse (WarehouseCode, Active, Name) VALUES ('H12W', 1, 'H12 Warehouse'), ('H12X', 0, 'Closed')");
		exec("INSERT INTO warehousechamber (WarehouseCode, Row, ColForRow, Description) VALUES ('H12W', 'A', '01', 'A1')");
		exec("INSERT INTO account (CompanyCode, AccountID, IfCustomer, Status, Name) VALUES (?, 'H12SUP', 0, 'A', 'Supplier')", CO);
	}

	private static final String PRD = "ProductMasterForImport.xls", WH = "WarehousePartitionForImport.xls",
			AC = "AccountMasterForImport.xls", BAL = "InitialBalanceForImport.xls";

	/** the shipped template with these rows under its heading: Strings, Numbers, Booleans, Dates; null = no cell */
	private static File book(String template, String name, Object[]... rows) throws Exception {
		// Only the first sheet is filled, and its row 0 stays as the template's heading, so data
		// row r lands in sheet row r + 1, which the log reports as row r + 2 (1-based).
		FileInputStream in = new FileInputStream(new File(TestDB.repo(), "config/" + template));
		Workbook wb = WorkbookFactory.create(in);
		in.close();
		CellStyle dateStyle = wb.createCellStyle();
		dateStyle.setDataFormat(wb.getCreationHelper().createDataFormat().getFormat("yyyy-mm-dd"));
		Sheet sheet = wb.getSheetAt(0);
		for (int r = 0; r < rows.length; r++) {
			Row row = sheet.createRow(r + 1);
			for (int c = 0; c < rows[r].length; c++) {
				Object v = rows[r][c];
				// A null leaves the cell out entirely, which the import reads as an empty value
				// (see the empty Description in warehousePartition).
				if (v == null) continue;
				Cell cell = row.createCell(c);
				// Numbers are all written as doubles, so 10 becomes 10.0 in the cell.
				if (v instanceof Number) cell.setCellValue(((Number) v).doubleValue());
				else if (v instanceof Boolean) cell.setCellValue((Boolean) v);
				else if (v instanceof Date) {
					cell.setCellValue((Date) v);
					// Without the date style the cell would only show a serial number, and the
					// reader could not tell it is a date.
					cell.setCellStyle(dateStyle);
				} else cell.setCellValue((String) v);
			}
		}
		File f = new File(dir, name);
		FileOutputStream out = new FileOutputStream(f);
		wb.write(out);
		out.close();
		return f;
	}

	/** puts the file into the file field, presses the button and answers the dialogs in order; returns their messages */
	private static List<String> press(ImportData p, File file, String button, Object... answers) throws Exception {
		((JTextField) get(p, "importFileText")).setText(file.getPath());
		// The watcher is stopped in finally so that a failing click cannot leave it answering
		// dialogs for later tests; any dialog beyond the given answers is closed.
		DialogWatcher w = DialogWatcher.start().closeOthers(true).answer(answers);
		try {
			((AbstractButton) get(p, button)).doClick();
		} finally {
			w.stop();
		}
		return w.messages();
	}

	private static String log(ImportData p) throws Exception {
		return ((JTextPane) get(p, "messageTextPane")).getText();
	}

	/**
	 * The log's cell locator, formatted with a 1-based row and column and the file path; tests
	 * append the reason in parentheses.
	 */
	private static String cell(int row, int col, String file) {
		return MessageFormat.format(err.getString("4-10152"), row, col, file);
	}

	private static String notDone(File f) {
		return MessageFormat.format(imp.getString("error03"), f.getPath());
	}

	private static Object[] prd(String no, String status, String description) {
		// Seventeen columns in template order; the expected CONCAT_WS in productMaster shows how
		// they are stored, e.g. weight 0.5 read back as 0.500 and true as 1.
		return new Object[] { no, status, description, "GEN", "PCS", "M6", 0.5, "KG", true, "", 10, 1, 100, "H12SUP", CO, "V-" + no, "" };
	}

	@Test
	public void productMaster() throws Exception {
		ImportData p = new ImportData(user);
		// 24 characters, over the limit of 22 that the log names.
		String tooLong = "H12P45678901234567890123";
		File bad = book(PRD, "prd-bad.xls", prd("H12P1", "A", "Bolt"), prd("H12P2", "X", "Nut"), prd(tooLong, "A", "Long"));
		// A failing Check shows no dialog; it writes to the log and imports nothing.
		assertTrue(press(p, bad, "importPrdButton").isEmpty());
		String log = log(p);
		// H12P2 is the second data row, so it is sheet row 3, and its status is in column 2.
		assertTrue(log, log.contains(cell(3, 2, bad.getPath()) + "(" + MessageFormat.format(err.getString("4-10127"), "'X'") + ")"));
		assertTrue(log, log.contains(cell(4, 1, bad.getPath()) + "(" + err.getString("CannotLongerThan") + 22 + ")"));
		assertTrue(log, log.contains(notDone(bad)));
		// The whole file is refused, so even the valid H12P1 row is not written.
		assertEquals(0L, scalar("SELECT COUNT(*) FROM product WHERE ProductNo LIKE 'H12P%'"));

		File good = book(PRD, "prd.xls", prd("H12P1", "A", "Bolt"), prd("H12P2", "A", "Nut"));
		press(p, good, "importPrdButton", JOptionPane.YES_OPTION);
		assertEquals(2L, scalar("SELECT COUNT(*) FROM product WHERE ProductNo IN ('H12P1', 'H12P2')"));
		assertEquals("Bolt|GEN|PCS|0.500|1|10|100|H12SUP|TST|V-H12P1|DCADMIN", scalar("SELECT CONCAT_WS('|', Description, ProductClass,"
				+ " UOM, weight, GreenLabel, MPQ, AlertMaxQty, PrimaryVendor, VendorCompany, VendorProductNo, AddBy)"
				+ " FROM product WHERE ProductNo = 'H12P1'"));

		// an existing product: refused without the override box, updated with it
		File again = book(PRD, "prd-again.xls", prd("H12P1", "A", "Bolt M8"));
		String exists = MessageFormat.format(err.getString("3-10019"), err.getString("Product"), "H12P1");
		// Without the override box, the existing H12P1 makes the whole file fail, and the
		// description stays "Bolt".
		assertTrue(press(p, again, "importPrdButton").isEmpty());
		assertTrue(log(p), log(p).contains(exists) && log(p).contains(notDone(again)));
		assertEquals("Bolt", scalar("SELECT Description FROM product WHERE ProductNo = 'H12P1'"));
		((AbstractButton) get(p, "overridePrdCheckBox")).doClick();
		press(p, again, "importPrdButton", JOptionPane.YES_OPTION);
		assertEquals("Bolt M8|DCADMIN", scalar("SELECT CONCAT_WS('|', Description, UpdateBy) FROM product WHERE ProductNo = 'H12P1'"));
	}

	@Test
	public void warehousePartition() throws Exception {
		ImportData p = new ImportData(user);
		File bad = book(WH, "wh-bad.xls", new Object[] { "H12Q", "B", "01", "Unknown" }, new Object[] { "H12X", "B", "01", "Closed" });
		// The one YES answers the offer to create the unknown warehouse; the warehouse screen it
		// opens brings the second message and is closed by the watcher.
		List<String> msgs = press(p, bad, "checkWHCBButton", JOptionPane.YES_OPTION);
		assertEquals(msgs.toString(), 2, msgs.size());
		// the unknown warehouse offers the warehouse screen, which opens (and is closed here)
		assertEquals(MessageFormat.format(err.getString("3-10008"), err.getString("Warehouse"), "H12Q"), msgs.get(0));
		assertEquals("[" + err.getString("Warehouse") + " " + err.getString("Creation") + "]", msgs.get(1));
		String log = log(p);
		assertTrue(log, log.contains(cell(2, 1, bad.getPath()) + "(" + MessageFormat.format(err.getString("4-10127"), "'H12Q'") + ")"));
		assertTrue(log, log.contains(cell(3, 1, bad.getPath()) + "(" + MessageFormat.format(err.getString("4-10154"), "H12X") + ")"));

		// GROUP_CONCAT skips NULLs, so the trailing comma in "Shelf B1," shows that the missing
		// description was stored as an empty string.
		File good = book(WH, "wh.xls", new Object[] { "H12W", "B", "01", "Shelf B1" }, new Object[] { "H12W", "B", "02", null });
		press(p, good, "importWHCBButton", JOptionPane.YES_OPTION);
		assertEquals("Shelf B1,", scalar("SELECT GROUP_CONCAT(Description ORDER BY ColForRow) FROM warehousechamber"
				+ " WHERE WarehouseCode = 'H12W' AND Row = 'B'"));
		// msg02 is formatted with 2, 0 and 2 for this two-row file.
		assertTrue(log(p), log(p).contains(MessageFormat.format(imp.getString("msg02"), 2, 0, 2)));
	}

	private static Object[] ac(String id, boolean customer, String name) {
		// Thirty-three columns; the third is the customer flag that becomes IfCustomer, so the
		// same id can exist once as a customer and once as a supplier.
		return new Object[] { id, CO, customer, "A", name, "", "1 Main St", "Springfield", "", "US", "12345", "555-1", "", "",
				"a@b.c", name, "", "USD", 5000, "", 100, null, null, 3, "", "", "Ann", false, "", "", "", "", "" };
	}

	@Test
	public void customersAndSuppliers() throws Exception {
		ImportData p = new ImportData(user);
		File f = book(AC, "ac.xls", ac("H12C1", true, "Customer One"), ac("H12S1", false, "Supplier One"));
		press(p, f, "importACButton", JOptionPane.YES_OPTION);
		assertEquals("Customer One|A|Springfield|USD|5000|3|0|DCADMIN", scalar("SELECT CONCAT_WS('|', Name, Status, City,"
				+ " AccountCurrency, CreditLimit, SecurityLevel, Sex, AddBy) FROM account WHERE AccountID = 'H12C1' AND IfCustomer = 1"));
		assertEquals("Supplier One", scalar("SELECT Name FROM account WHERE AccountID = 'H12S1' AND IfCustomer = 0"));

		// an existing account: refused without the override box, updated with it
		File again = book(AC, "ac-again.xls", ac("H12S1", false, "Supplier Renamed"));
		press(p, again, "importACButton");
		// The existing-account message names the id joined to the company with a hyphen.
		String exists = MessageFormat.format(err.getString("3-10019"), err.getString("Supplier"), "H12S1-" + CO);
		assertTrue(log(p), log(p).contains(exists) && log(p).contains(notDone(again)));
		assertEquals("Supplier One", scalar("SELECT Name FROM account WHERE AccountID = 'H12S1'"));
		((AbstractButton) get(p, "overrideACCheckBox")).doClick();
		press(p, again, "importACButton", JOptionPane.YES_OPTION);
		assertEquals("Supplier Renamed|DCADMIN", scalar("SELECT CONCAT_WS('|', Name, UpdateBy) FROM account WHERE AccountID = 'H12S1'"));
	}

	private static Object[] lot(String product, String currency, double cost, double qty, boolean sample) {
		// Every lot goes to warehouse H12W, partition A-01, with package ID PK-product; month 0 is
		// January in GregorianCalendar.
		return new Object[] { product, CO, currency, cost, qty, "H12W", "A", "01", "2501", "PK-" + product, "", "",
				new GregorianCalendar(2025, 0, 1).getTime(), sample };
	}

	@Test
	public void openingBalance() throws Exception {
		for (String prd : new String[] { "H12B1", "H12B2" })
			exec("INSERT INTO product (ProductNo, Status, Description, UOM, PrimaryVendor, VendorCompany)"
					+ " VALUES (?, 'A', 'H12 balance', 'PCS', 'H12SUP', ?)", prd, CO);
		ImportData p = new ImportData(user);
		File eur = book(BAL, "bal-eur.xls", lot("H12B1", "EUR", 2, 10, false));
		press(p, eur, "importBalButton");
		// TST's base currency is USD, so EUR in column 3 of sheet row 2 is refused.
		assertTrue(log(p), log(p).contains(cell(2, 3, eur.getPath()) + "(" + MessageFormat.format(err.getString("4-10127"), "'EUR'") + ")"));
		assertTrue(log(p), log(p).contains(notDone(eur)));
		assertEquals(0L, scalar("SELECT COUNT(*) FROM stockbaldetail WHERE ProductNo LIKE 'H12B%'"));

		// an import where no row is imported (all quantities 0) into an empty stockbaldetail writes no header row
		exec("DELETE FROM stockbaldetail WHERE CompanyCode = ?", CO);
		// Clearing both tables first makes the database empty of detail rows, the case under test.
		exec("DELETE FROM stockbalheader WHERE ProductNo = ''");
		press(p, book(BAL, "bal-zero.xls", lot("H12B1", "USD", 2, 0, false)), "importBalButton", JOptionPane.YES_OPTION);
		assertEquals(0L, scalar("SELECT COUNT(*) FROM stockbalheader WHERE ProductNo = ''"));

		File f = book(BAL, "bal.xls", lot("H12B1", "USD", 2, 10, false), lot("H12B1", "USD", 0, 4, true),
				lot("H12B2", "USD", 3, 5, false));
		press(p, f, "importBalButton", JOptionPane.YES_OPTION);
		// All three lots share WHJnl 1 and are numbered 1 to 3 in InLogLine in file order; FreeQty
		// holds each lot's quantity.
		assertEquals("1-1-10.000-2025-01-01-PK-H12B1-H12SUP,1-2-4.000-2025-01-01-PK-H12B1-H12SUP,1-3-5.000-2025-01-01-PK-H12B2-H12SUP",
				scalar("SELECT GROUP_CONCAT(CONCAT_WS('-', WHJnl, InLogLine, FreeQty, InDate, PackageID, Vendor) ORDER BY InLogLine)"
						+ " FROM stockbaldetail WHERE ProductNo LIKE 'H12B%'"));
		// the average cost leaves the free sample out: 10 x 2 / (14 - 4)
		assertEquals("H12B1-USD-14.000-2.000000,H12B2-USD-5.000-3.000000", scalar("SELECT GROUP_CONCAT(CONCAT_WS('-', ProductNo,"
				+ " BaseCurrency, Quantity, AvgUnitCost) ORDER BY ProductNo) FROM stockbalheader WHERE ProductNo LIKE 'H12B%'"));

		// Importing the same file again, with no answers given, raises error06 instead, and the
		// three lots stay as they were.
		List<String> msgs = press(p, f, "importBalButton");
		assertEquals(MessageFormat.format(imp.getString("error06"), imp.getString("balLabel")), msgs.get(0));
		assertEquals(3L, scalar("SELECT COUNT(*) FROM stockbaldetail WHERE ProductNo LIKE 'H12B%'"));
	}

	@Test
	public void fileErrorsAndPrintLog() throws Exception {
		ImportData p = new ImportData(user);
		File missing = new File(dir, "none.xls");
		// A missing file and a file that is not xls/xlsx are reported in dialogs, not in the log,
		// so the log stays empty.
		assertEquals(MessageFormat.format(err.getString("4-10116"), "", missing.getPath()), press(p, missing, "checkPrdButton").get(0));
		File txt = new File(dir, "data.txt");
		Files.write(txt.toPath(), "x".getBytes());
		assertEquals(MessageFormat.format(err.getString("2-10003"), "data.txt", "XLS, XLSX"), press(p, txt, "checkACButton").get(0));
		assertEquals("", log(p).trim());

		// Clearing last makes the assertion below see only the job started by printLogButton.
		ImagePrinterJob.last = null;
		// The template alone, with no rows, is enough to put a check result into the log to print.
		press(p, book(WH, "wh-log.xls"), "checkWHCBButton");
		// The timer presses the print dialog's button while the click below blocks; it is stopped
		// in finally so that it does not outlive the test.
		Timer printDialog = ImagePrinterJob.pressPrint();
		try {
			((AbstractButton) get(p, "printLogButton")).doClick();
		} finally {
			printDialog.stop();
		}
		assertFalse(ImagePrinterJob.last.pages.isEmpty());
	}
}
