package inventory.module;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static testsupport.Swing.chooseFile;
import static testsupport.Swing.click;
import static testsupport.Swing.edt;
import static testsupport.Swing.get;
import static testsupport.Swing.leave;
import static testsupport.Swing.onEdt;
import static testsupport.TestDB.assertRow;
import static testsupport.TestDB.exec;
import static testsupport.TestDB.scalar;

import java.awt.Color;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.text.MessageFormat;
import java.util.ResourceBundle;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JSpinner;
import javax.swing.JTable;
import javax.swing.Timer;
import javax.swing.text.JTextComponent;

import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.junit.BeforeClass;
import org.junit.Test;

import inventory.print.ImagePrinterJob;
import inventory.print.PrintWHAOrder;
import inventory.print.PrintWHTOrder;
import testsupport.DialogWatcher;
import testsupport.TestDB;
import welleria.Entity.User;

/**
 * Adjustment, transfer, allocate/hold, stock take and the stock-total check, driven through their
 * screens. Own company H13 (so other tests' stock does not show), warehouses H13W and
 * H13X (B-01), product H13P with one lot of 10 at H13W A-01, customer H13CU.
 */
public class StockMaintenanceTest {
	private static final String CO = "H13";
	private static final ResourceBundle err = ResourceBundle.getBundle("ErrorFile");
	private static final ResourceBundle inv = ResourceBundle.getBundle("InventoryStrings");
	private static final ResourceBundle ord = ResourceBundle.getBundle("InvOrderStrings");
	private static User user;

	@BeforeClass
	public static void data() {
		user = TestDB.admin();
		user.setCompanyCode(CO);
		user.setCompany("H13 Company");
		exec("INSERT IGNORE INTO company (Code, Name, BaseCurrency, Logo) VALUES (?, 'H13 Company', 'USD', ?)", CO, " ".getBytes());
		exec("INSERT IGNORE INTO booleansettings (CompanyCode, Type, Prefix, CatChecking, Activate, DBName, Remark)"
				+ " SELECT ?, Type, Prefix, CatChecking, Activate, DBName, Remark FROM boolsetoriginal", CO);
		exec("INSERT IGNORE INTO warehouse (WarehouseCode, Active, Name) VALUES ('H13W', 1, 'H13 Main'), ('H13X', 1, 'H13 Second')");
		exec("INSERT IGNORE INTO warehousechamber (WarehouseCode, Row, ColForRow, Description) VALUES "
				+ "('H13W', 'A', '01', 'A1'), ('H13W', 'A', '02', 'A2'), ('H13X', 'B', '01', 'B1')");
		exec("INSERT IGNORE INTO product (ProductNo, Status, Description, UOM, MPQ, PrimaryVendor, VendorCompany)"
				+ " VALUES ('H13P', 'A', 'H13 product', 'PCS', 1, 'H13SUP', ?)", CO);
		exec("INSERT IGNORE INTO account (CompanyCode, AccountID, IfCustomer, Status, Name) VALUES "
				+ "(?, 'H13SUP', 0, 'A', 'H13 Supplier'), (?, 'H13CU', 1, 'A', 'H13 Customer')", CO, CO);
	}

	/** company H13 holds only lot 13001/1/1 of H13P at H13W A-01 (free 10) and its header, and no journal */
	private static void resetStock() {
		exec("DELETE FROM inventorycurdetail WHERE CompanyCode=?", CO);
		exec("DELETE FROM inventorycurheader WHERE CompanyCode=?", CO);
		exec("DELETE FROM stockbaldetail WHERE CompanyCode=?", CO);
		exec("DELETE FROM stockbalheader WHERE CompanyCode=?", CO);
		lot(13001, "A", "01", 10);
		exec("INSERT INTO stockbalheader (CompanyCode, ProductNo, BaseCurrency, AvgUnitCost, Quantity, FreeQty)"
				+ " VALUES (?, 'H13P', 'USD', 2, 10, 10)", CO);
	}

	private static void lot(int jnl, String row, String col, double free) {
		exec("INSERT INTO stockbaldetail (CompanyCode, WHJnl, InLogLine, InLogSeq, ProductNo, WarehouseCode, WHRow, WHCol,"
				+ " Vendor, VendorCompany, InQuantity, FreeQty, BaseCurrency, BaseUnitCost, OriginalCurrency, OriginalUnitCost)"
				+ " VALUES (?, ?, 1, 1, 'H13P', 'H13W', ?, ?, 'H13SUP', ?, ?, ?, 'USD', 2, 'USD', 2)", CO, jnl, row, col, CO, free, free);
	}

	// ---------------------------------------------------------------- 1. adjustment (A)

	@Test
	public void adjustLotAndAddNewLot() throws Exception {
		resetStock();
		InventoryAdjust screen = onEdt(() -> new InventoryAdjust(user));
		DialogWatcher w = DialogWatcher.start().closeOthers(true);
		try {
			edt(() -> {
				text(screen, "productText").setText("H13P");
				combo(screen, "whCombo").setSelectedItem("H13W");
			});
			click(screen, "updateButton"); // Next: lists the lot, first row selected
			assertEquals(1, get(screen, "detailTable", JTable.class).getRowCount());

			click(screen, "updateButton"); // unchanged quantity
			saw(w, MessageFormat.format(err.getString("4-10145"), inv.getString("FreeQty"), 0));

			edt(() -> get(screen, "freeQtySpinner", JSpinner.class).setValue(7.0));
			w.answer(1, JOptionPane.OK_OPTION); // save and continue
			click(screen, "updateButton");

			// a new lot in a partition that was removed after the screen listed it
			click(screen, "newButton");
			edt(() -> {
				combo(screen, "whRowCombo").setSelectedItem("A");
				combo(screen, "whColCombo").setSelectedItem("02");
				get(screen, "freeQtySpinner", JSpinner.class).setValue(5.0);
			});
			exec("DELETE FROM warehousechamber WHERE WarehouseCode='H13W' AND Row='A' AND ColForRow='02'");
			try {
				click(screen, "updateButton");
			} finally {
				exec("INSERT INTO warehousechamber (WarehouseCode, Row, ColForRow, Description) VALUES ('H13W', 'A', '02', 'A2')");
			}
			saw(w, MessageFormat.format(err.getString("4-10109a"), "A", inv.getString("WHCol") + " 02",
					inv.getString("whLabel"), "H13W"));

			w.answer(0, JOptionPane.NO_OPTION); // save and close, no print
			click(screen, "updateButton");
		} finally {
			w.stop();
		}
		String order = (String) scalar("SELECT OrderNumber FROM inventorycurheader WHERE CompanyCode=?", CO);
		assertEquals("AJ" + String.format("%06d", ((Number) scalar("SELECT LastNumber FROM autonumber"
				+ " WHERE CompanyCode=? AND Type='Inv_Adj_AutoOrd'", CO)).intValue()), order);
		assertRow("SELECT FreeQty, AdjustQty FROM stockbaldetail WHERE CompanyCode=? AND WHJnl=13001", CO, 7, -3);
		assertRow("SELECT COUNT(*), SUM(FreeQty), MAX(InQuantity), MAX(BaseUnitCost) FROM stockbaldetail WHERE CompanyCode=?"
				+ " AND WHRow='A' AND WHCol='02'", CO, 1, 5, 0, 0);
		assertRow("SELECT Quantity, FreeQty, YTDAdjustQty FROM stockbalheader WHERE CompanyCode=?", CO, 12, 12, 2);
		assertRow("SELECT COUNT(*), MIN(h.Type), SUM(d.Quantity), MIN(d.Quantity) FROM inventorycurheader h"
				+ " JOIN inventorycurdetail d USING (CompanyCode, WHJnl, Line) WHERE h.CompanyCode=?", CO, 2, "A", 2, -3);
		// the print offered after the save: the adjustment order on one page
		saw(w, MessageFormat.format(err.getString("3-10020"), inv.getString("OrderNumber"), order));
		assertTrue(printed(new PrintWHAOrder("inventorycurheader", "inventorycurdetail", "A", order, user)) > 500);
	}

	/** after sorting the table, a saved quantity shows on its own row and the row can be saved again */
	@Test
	public void adjustRowOfSortedTable() throws Exception {
		resetStock();
		lot(13002, "A", "02", 5);
		InventoryAdjust screen = onEdt(() -> new InventoryAdjust(user));
		DialogWatcher w = DialogWatcher.start().closeOthers(true);
		try {
			edt(() -> {
				text(screen, "productText").setText("H13P");
				combo(screen, "whCombo").setSelectedItem("H13W");
			});
			click(screen, "updateButton");
			JTable table = get(screen, "detailTable", JTable.class);
			edt(() -> {
				Rectangle r = table.getTableHeader().getHeaderRect(1);
				for (int i = 0; i < 2; i++)
					table.getTableHeader().dispatchEvent(new MouseEvent(table.getTableHeader(), MouseEvent.MOUSE_CLICKED,
							System.currentTimeMillis(), 0, r.x + 2, r.y + 2, 1, false, MouseEvent.BUTTON1));
			});
			assertEquals("02", table.getValueAt(0, 1));
			pickRow(screen, 0);
			edt(() -> get(screen, "freeQtySpinner", JSpinner.class).setValue(3.0));
			w.answer(1, JOptionPane.OK_OPTION);
			click(screen, "updateButton");
			assertEquals(3.0, table.getValueAt(0, 2));
			assertEquals(10.0, table.getValueAt(1, 2));

			edt(() -> get(screen, "freeQtySpinner", JSpinner.class).setValue(2.0));
			w.answer(1, JOptionPane.OK_OPTION);
			click(screen, "updateButton");
		} finally {
			w.stop();
		}
		assertRow("SELECT FreeQty FROM stockbaldetail WHERE CompanyCode=? AND WHJnl=13002", CO, 2);
	}

	// ---------------------------------------------------------------- 2. transfer (T/S)

	@Test
	public void transferLotToOtherWarehouse() throws Exception {
		resetStock();
		InventoryTransfer screen = onEdt(() -> new InventoryTransfer(user));
		DialogWatcher w = DialogWatcher.start().closeOthers(true);
		try {
			edt(() -> {
				text(screen, "productText").setText("H13P");
				combo(screen, "whCombo").setSelectedItem("H13W");
			});
			click(screen, "updateButton"); // Next
			to(screen, "H13W", "A", "01"); // where it already is
			click(screen, "updateButton");
			saw(w, MessageFormat.format(err.getString("4-10129a"), inv.getString("ToWHLocationLabel"), "A-01", 1));

			to(screen, "H13X", "B", "01");
			edt(() -> get(screen, "detailTable", JTable.class).clearSelection());
			click(screen, "updateButton");
			saw(w, err.getString("4-10103b"));

			edt(() -> get(screen, "detailTable", JTable.class).changeSelection(0, 0, false, false));
			w.answer(0, JOptionPane.NO_OPTION); // save and close, no print
			click(screen, "updateButton");
		} finally {
			w.stop();
		}
		String order = (String) scalar("SELECT MIN(OrderNumber) FROM inventorycurheader WHERE CompanyCode=?", CO);
		saw(w, MessageFormat.format(err.getString("3-10020"), inv.getString("OrderNumber"), order));
		assertRow("SELECT WarehouseCode, WHRow, WHCol, InQuantity, FreeQty, WHJnl<>13001 FROM stockbaldetail WHERE CompanyCode=?",
				CO, "H13X", "B", "01", 10, 10, 1);
		assertRow("SELECT COUNT(*), COUNT(DISTINCT OrderNumber), MIN(OrderNumber) LIKE 'TR%', GROUP_CONCAT(Type ORDER BY Type),"
				+ " GROUP_CONCAT(WarehouseCode ORDER BY Type) FROM inventorycurheader WHERE CompanyCode=?", CO, 2, 1, 1, "S,T", "H13X,H13W");
		assertRow("SELECT COUNT(*), SUM(d.Quantity), GROUP_CONCAT(d.WHRowID ORDER BY h.Type) FROM inventorycurdetail d"
				+ " JOIN inventorycurheader h USING (CompanyCode, WHJnl, Line) WHERE d.CompanyCode=?", CO, 2, 20, "B,A");
		assertRow("SELECT Quantity FROM stockbalheader WHERE CompanyCode=?", CO, 10);
		assertTrue(printed(new PrintWHTOrder("inventorycurheader", "inventorycurdetail", "T", order, user)) > 500);
	}

	// ---------------------------------------------------------------- 3. allocate and hold

	@Test
	public void allocateHoldAndLocate() throws Exception {
		resetStock();
		lot(13002, "", "", 4); // an unlocated lot, listed first
		exec("UPDATE stockbalheader SET Quantity=14, FreeQty=14 WHERE CompanyCode=?", CO);
		InventoryBalMain screen = onEdt(() -> new InventoryBalMain(user));
		DialogWatcher w = DialogWatcher.start().closeOthers(true);
		try {
			edt(() -> {
				text(screen, "productText").setText("H13P");
				combo(screen, "whCombo").setSelectedItem("H13W");
			});
			click(screen, "updateButton"); // Next
			pickRow(screen, 1);
			// all held: an allocation is refused (free is zero), and the total no longer adds up
			leave(text(screen, "holdQtyText"), "10");
			leave(text(screen, "allocateQtyText"), "2");
			click(screen, "updateButton");
			saw(w, MessageFormat.format(inv.getString("error01"), inv.getString("FreeQty") + ", "
					+ inv.getString("AllocateQty") + " & " + inv.getString("HoldQty"), 12.0, 10.0));

			leave(text(screen, "holdQtyText"), "2");
			leave(text(screen, "allocateQtyText"), "3");
			edt(() -> {
				text(screen, "customerText").setText("H13CU");
				get(screen, "mustSellToCustomerCheckBox", AbstractButton.class).setSelected(true);
			});
			click(screen, "updateButton");

			pickRow(screen, 0); // the unlocated lot gets a place
			edt(() -> {
				combo(screen, "whRowCombo").setSelectedItem("A");
				combo(screen, "whColCombo").setSelectedItem("02");
			});
			click(screen, "updateButton");
		} finally {
			w.stop();
		}
		assertRow("SELECT FreeQty, AllocateQty, HoldQty, BuyForCustomer, MustSellToCustomer, HoldBy FROM stockbaldetail"
				+ " WHERE CompanyCode=? AND WHJnl=13001", CO, 5, 3, 2, "H13CU", "true", TestDB.ADMIN);
		assertRow("SELECT Quantity, FreeQty, AllocateQty, HoldQty FROM stockbalheader WHERE CompanyCode=?", CO, 14, 9, 3, 2);
		assertRow("SELECT WHRow, WHCol, FreeQty FROM stockbaldetail WHERE CompanyCode=? AND WHJnl=13002", CO, "A", "02", 4);
	}

	// ---------------------------------------------------------------- 4. stock take

	@Test
	public void stockTakeSheetOutAndBack() throws Exception {
		resetStock();
		lot(13002, "A", "02", 5);
		exec("UPDATE stockbalheader SET Quantity=15, FreeQty=15 WHERE CompanyCode=?", CO);
		File dir = Files.createTempDirectory("h13st").toFile();
		StockTake screen = onEdt(() -> new StockTake(user));
		edt(() -> {
			combo(screen, "companyCombo").setSelectedItem(CO);
			combo(screen, "whCombo").setSelectedItem("");
			get(screen, "ifDetailCheckBox", AbstractButton.class).setSelected(true);
		});
		File detail = new File(dir, "detail.xlsx");
		File summary = new File(dir, "summary.xlsx");
		File other = new File(dir, "sheet.txt");
		Files.write(other.toPath(), "x".getBytes());
		DialogWatcher w = DialogWatcher.start();
		try {
			choose(screen, "toExcelButton", detail);
			// the sheet: product row then its two lots; count lot A-01 as 10 and lot A-02 as 4
			FileInputStream in = new FileInputStream(detail);
			Workbook wb = WorkbookFactory.create(in);
			in.close();
			Sheet sheet = wb.getSheet("download");
			assertTrue(sheet.getRow(3).getCell(0).toString().contains(ord.getString("Detail")));
			assertEquals("H13P", sheet.getRow(6).getCell(1).getStringCellValue());
			assertEquals(15, sheet.getRow(6).getCell(3).getNumericCellValue(), 1e-6);
			assertEquals("SUM(F8:F9)", sheet.getRow(6).getCell(5).getCellFormula());
			for (int r = 7; r <= 8; r++) {
				Row row = sheet.getRow(r);
				row.createCell(5).setCellValue("01".equals(row.getCell(8).getStringCellValue()) ? 10 : 4);
			}
			FileOutputStream out = new FileOutputStream(detail);
			wb.write(out);
			out.close();
			choose(screen, "fromExcelButton", detail);
			JTable table = get(screen, "detailTable", JTable.class);
			assertEquals(2, table.getRowCount()); // the product total and lot A-02
			assertEquals("02", table.getValueAt(1, 6));
			assertEquals(5.0, table.getValueAt(1, 2));
			assertEquals(4.0, table.getValueAt(1, 3));

			edt(() -> get(screen, "ifDetailCheckBox", AbstractButton.class).setSelected(false));
			choose(screen, "toExcelButton", summary);
			choose(screen, "fromExcelButton", summary);
			choose(screen, "fromExcelButton", other);
		} finally {
			w.stop();
		}
		saw(w, MessageFormat.format(err.getString("0-10014"), detail.getPath()));
		saw(w, MessageFormat.format(ord.getString("StockTakeError3"), summary.getPath()));
		saw(w, MessageFormat.format(err.getString("2-10003"), "sheet.txt", "XLS, XLSX"));
	}

	// ---------------------------------------------------------------- 5. check and fix totals

	@Test
	public void checkAndFixHeaderTotals() throws Exception {
		resetStock();
		exec("UPDATE stockbalheader SET Quantity=99, HoldQty=3 WHERE CompanyCode=?", CO);
		CheckFixProductQty screen = onEdt(() -> new CheckFixProductQty(user));
		DialogWatcher w = DialogWatcher.start();
		try {
			edt(() -> combo(screen, "companyCombo").setSelectedItem(CO));
			click(screen, "checkButton");
			JTable table = get(screen, "detailTable", JTable.class);
			assertEquals(1, table.getRowCount());
			assertEquals("H13P", table.getValueAt(0, 1));
			w.answer(JOptionPane.YES_OPTION);
			click(screen, "modifyButton");
			assertRow("SELECT Quantity, FreeQty, AllocateQty, HoldQty FROM stockbalheader WHERE CompanyCode=?", CO, 10, 10, 0, 0);

			click(screen, "checkButton"); // correct now: nothing listed
			assertEquals(0, table.getRowCount());
			click(screen, "modifyButton");
		} finally {
			w.stop();
		}
		saw(w, err.getString("UpdateSuccess"));
		saw(w, MessageFormat.format(err.getString("4-10131c"), ord.getString("modifyButton").toLowerCase()));
	}

	// ---------------------------------------------------------------- helpers

	/** sets the warehouse, row and column to move to */
	private static void to(InventoryTransfer screen, String wh, String row, String col) throws Exception {
		edt(() -> {
			combo(screen, "toWHCombo").setSelectedItem(wh);
			combo(screen, "toWHRowCombo").setSelectedItem(row);
			combo(screen, "toWHColCombo").setSelectedItem(col);
		});
	}

	/** presses the mouse on a table row, as a user picks it */
	private static void pickRow(Object screen, int row) throws Exception {
		edt(() -> {
			JTable table = get(screen, "detailTable", JTable.class);
			Rectangle r = table.getCellRect(row, 2, true);
			table.dispatchEvent(new MouseEvent(table, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(), 0,
					r.x + 2, r.y + 2, 1, false, MouseEvent.BUTTON1));
		});
	}

	/** presses the button and picks the file in the file chooser it opens */
	private static void choose(Object screen, String button, File file) throws Exception {
		Timer t = chooseFile(file);
		try {
			click(screen, button);
		} finally {
			t.stop();
		}
	}

	private static void saw(DialogWatcher w, String text) {
		assertTrue(text + " in " + w.messages(), w.saw(text));
	}

	/** the dark sample points of the one page of the printout */
	private static int printed(Printable p) throws Exception {
		PageFormat pf = user.getPageFormat();
		BufferedImage page = ImagePrinterJob.render(p, pf, 0);
		assertEquals(null, ImagePrinterJob.render(p, pf, 1));
		int dark = 0;
		for (int y = 0; y < page.getHeight(); y += 2)
			for (int x = 0; x < page.getWidth(); x += 2)
				dark += new Color(page.getRGB(x, y)).getRed() < 128 ? 1 : 0;
		return dark;
	}

	private static JTextComponent text(Object screen, String name) {
		return get(screen, name, JTextComponent.class);
	}

	@SuppressWarnings("unchecked")
	private static JComboBox<Object> combo(Object screen, String name) {
		return get(screen, name, JComboBox.class);
	}
}
