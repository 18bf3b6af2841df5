package inventory.module;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static testsupport.Swing.click;
import static testsupport.Swing.edt;
import static testsupport.Swing.get;
import static testsupport.Swing.onEdt;
import static testsupport.TestDB.assertRow;
import static testsupport.TestDB.exec;
import static testsupport.TestDB.scalar;

import java.awt.image.BufferedImage;
import java.text.MessageFormat;
import java.util.Date;
import java.util.ResourceBundle;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.table.TableColumnModel;
import javax.swing.text.JTextComponent;

import org.junit.BeforeClass;
import org.junit.Test;

import inventory.print.ImagePrinterJob;
import inventory.print.PrintWHOrder;
import testsupport.DialogWatcher;
import testsupport.TestDB;
import welleria.Class.Converter;
import welleria.Entity.User;

/**
 * Stock in (I, J), delivery (O, H) and the order printout, driven through InventoryIn and
 * InventoryOutByProd. Products H9P1/H9P2 in warehouse H9WH (locations ), supplier
 * H9SUP, customer H9CUS; the company TST has base currency USD, and EUR has a rate for today.
 */
public class StockInOutTest {
	private static final String CO = TestDB.COMPANY;
	private static User user;
	private static ResourceBundle err = ResourceBundle.getBundle("ErrorFile");
	private static ResourceBundle inv = ResourceBundle.getBundle("InventoryStrings");
	private static double eurRate;

	@BeforeClass
	public static void data() {
		user = TestDB.admin();
		String today = Converter.toMySQLDateTime(new Date(), true);
		exec("INSERT IGNORE INTO warehouse (WarehouseCode, Active, Name) VALUES ('H9WH', 1, 'H9 Warehouse')");
		exec("INSERT IGNORE INTO warehousechamber (WarehouseCode, Row, ColForRow, Description) VALUES "
				+ "('H9WH', 'A', '01', 'A1'), ('H9WH', 'A', '02', 'A2')");
		// the supplier belongs to another company (the order's cost stamping once looked in the wrong one)
		exec("INSERT IGNORE INTO company (Code, Name, BaseCurrency, Logo) VALUES ('H9V', 'H9 Vendor Co', 'USD', ' ')");
		for (String p : new String[] { "H9P1", "H9P2" }) {
			exec("INSERT IGNORE INTO product (ProductNo, Status, Description, UOM, MPQ, PrimaryVendor, VendorCompany)"
					+ " VALUES (?, 'A', 'H9 product', 'PCS', 1, 'H9SUP', 'H9V')", p);
		}
		exec("INSERT IGNORE INTO account (CompanyCode, AccountID, IfCustomer, Status, Name) VALUES "
				+ "('H9V', 'H9SUP', 0, 'A', 'H9 Supplier'), (?, 'H9CUS', 1, 'A', 'H9 Customer')", CO);
		exec("INSERT IGNORE INTO exchangerate (Type, Date, FromCurrency, ToCurrency, Rate) VALUES ('D', ?, 'USD', 'EUR', 0.8)",
				today);
		eurRate = ((Number) scalar("SELECT Rate FROM exchangerate WHERE Type='D' AND Date=? AND FromCurrency='USD'"
				+ " AND ToCurrency='EUR'", today)).doubleValue();
	}

	/** no stock or journal left for the product; optionally one lot of 10 (free and hold as given) */
	private static void resetStock(String product, double free, double hold) {
		exec("DELETE d FROM inventorycurdetail d JOIN inventorycurheader h ON d.CompanyCode=h.CompanyCode"
				+ " AND d.WHJnl=h.WHJnl AND d.Line=h.Line WHERE h.ProductNo=?", product);
		exec("DELETE FROM inventorycurheader WHERE ProductNo=?", product);
		exec("DELETE FROM stockbaldetail WHERE ProductNo=?", product);
		exec("DELETE FROM stockbalheader WHERE ProductNo=?", product);
		if (free + hold > 0) {
			int jnl = "H9P1".equals(product) ? 9001 : 9002;
			exec("INSERT INTO stockbaldetail (CompanyCode, WHJnl, InLogLine, InLogSeq, ProductNo, WarehouseCode, WHRow, WHCol,"
					+ " Vendor, VendorCompany, InQuantity, FreeQty, HoldQty, BaseCurrency, BaseUnitCost)"
					+ " VALUES (?, ?, 1, 1, ?, 'H9WH', 'A', '01', 'H9SUP', 'H9V', ?, ?, ?, 'USD', 2)",
					CO, jnl, product, free + hold, free, hold);
			exec("INSERT INTO stockbalheader (CompanyCode, ProductNo, BaseCurrency, AvgUnitCost, Quantity, FreeQty, HoldQty)"
					+ " VALUES (?, ?, 'USD', 2, ?, ?, ?)", CO, product, free + hold, free, hold);
		}
	}

	// ---------------------------------------------------------------- stock in (I)

	@Test
	public void stockInTwoLinesThenContinueAndErrors() throws Exception {
		resetStock("H9P1", 0, 0);
		InventoryIn screen = onEdt(() -> new InventoryIn("I", "InventoryCurHeader", "InventoryCurDetail", user));
		DialogWatcher w = DialogWatcher.start().closeOthers(true);
		try {
			// an unknown product offers the product master
			header(screen, "H9NOPE", "EUR", "10");
			w.answer(JOptionPane.YES_OPTION);
			click(screen, "receiveButton");
			assertTrue(w.saw(MessageFormat.format(err.getString("3-10008"), inv.getString("productLabel"), "H9NOPE")));
			assertTrue(w.saw("[" + err.getString("Product") + " " + err.getString("Creation") + "]"));

			// receive two lines for H9P1 in EUR at 10 into, save and continue
			header(screen, "H9P1", "EUR", "10");
			click(screen, "receiveButton"); // the rate message, then the table
			assertTrue(w.saw("EUR"));
			lines(screen, new double[] { 5, 3 }, new String[] { "01", "02" });
			w.answer(1, JOptionPane.OK_OPTION); // save and continue
			click(screen, "receiveButton");
		} finally {
			w.stop();
		}
		String order = (String) scalar("SELECT OrderNumber FROM inventorycurheader WHERE ProductNo='H9P1' AND Line=1");
		assertTrue(order.startsWith("IN"));
		double base = 10 / eurRate;
		assertRow("SELECT Quantity, FreeQty, AvgUnitCost, YTDInQty FROM stockbalheader WHERE ProductNo='H9P1'",
				8, 8, base, 8);
		assertRow("SELECT COUNT(*), SUM(InQuantity), MIN(WHCol), MAX(WHCol), MIN(BaseUnitCost), MIN(OriginalCurrency)"
				+ " FROM stockbaldetail WHERE ProductNo='H9P1'", 2, 8, "01", "02", base, "EUR");
		assertRow("SELECT Type, Currency, UnitPrice, BaseUnitPrice FROM inventorycurheader WHERE OrderNumber=?",
				order, "I", "EUR", 10.0, base);
		assertRow("SELECT COUNT(*), SUM(d.Quantity), MAX(d.Seq), MAX(d.UnitCost2) FROM inventorycurdetail d"
				+ " JOIN inventorycurheader h USING (CompanyCode, WHJnl, Line) WHERE h.OrderNumber=?", order, 2, 8, 2, base);

		// the next line of the same order (same journal), then save and close without printing
		w = DialogWatcher.start().closeOthers(true);
		try {
			click(screen, "receiveButton");
			lines(screen, new double[] { 2 }, new String[] { "01" });
			w.answer(0, JOptionPane.NO_OPTION); // save and close, no print
			click(screen, "receiveButton");
		} finally {
			w.stop();
		}
		assertTrue(w.saw(MessageFormat.format(err.getString("3-10020"), inv.getString("orderLabel"), order)));
		assertRow("SELECT COUNT(*), COUNT(DISTINCT WHJnl), MAX(Line) FROM inventorycurheader WHERE OrderNumber=?", order,
				2, 1, 2);
		assertEquals(10.0, ((Number) scalar("SELECT Quantity FROM stockbalheader WHERE ProductNo='H9P1'")).doubleValue(), 1e-6);

		// a missing rate offers the rate table; declining stops there
		w = DialogWatcher.start().closeOthers(true);
		try {
			exec("DELETE FROM exchangerate WHERE Date=? AND FromCurrency='USD' AND ToCurrency='TWD'",
					Converter.toMySQLDateTime(new Date(), true));
			header(screen, "H9P1", "TWD", "10");
			w.answer(JOptionPane.YES_OPTION, JOptionPane.NO_OPTION);
			click(screen, "receiveButton");
		} finally {
			w.stop();
		}
		assertTrue(w.saw("[" + err.getString("ExchangeRateTable") + " " + err.getString("Creation") + "]"));
		assertFalse(get(screen, "jScrollPane1", JComponent.class).isVisible());
	}

	@Test
	public void blankOrderNumberInManualMode() throws Exception {
		exec("UPDATE booleansettings SET Activate=0 WHERE CompanyCode=? AND Type='InvIn_I_AutoOrd'", CO);
		DialogWatcher w = DialogWatcher.start().closeOthers(true);
		try {
			InventoryIn screen = onEdt(() -> new InventoryIn("I", "InventoryCurHeader", "InventoryCurDetail", user));
			header(screen, "H9P1", "USD", "1");
			edt(() -> get(screen, "orderText", JTextComponent.class).setText("H9X"));
			click(screen, "receiveButton");
			click(screen, "receiveButton"); // all quantities 0
			TableColumnModel columns = get(screen, "detailTable", JTable.class).getColumnModel();
			assertTrue(w.saw(MessageFormat.format(err.getString("4-10103"), columns.getColumn(1).getHeaderValue(),
					columns.getColumn(0).getHeaderValue())));
			lines(screen, new double[] { 1 }, new String[] { "01" });
			edt(() -> get(screen, "orderText", JTextComponent.class).setText(""));
			click(screen, "receiveButton");
		} finally {
			w.stop();
			exec("UPDATE booleansettings SET Activate=1 WHERE CompanyCode=? AND Type='InvIn_I_AutoOrd'", CO);
		}
		assertTrue(w.saw(MessageFormat.format(err.getString("4-10101"), inv.getString("orderLabel"))));
		assertEquals(0L, ((Number) scalar("SELECT COUNT(*) FROM inventorycurheader WHERE OrderNumber='H9X'")).longValue());
	}

	// ---------------------------------------------------------------- stock in against a credit note (J)

	@Test
	public void stockInCreditNote() throws Exception {
		resetStock("H9P2", 0, 0);
		InventoryIn screen = onEdt(() -> new InventoryIn("J", "InventoryCurHeader", "InventoryCurDetail", user));
		DialogWatcher w = DialogWatcher.start().closeOthers(true).answer(JOptionPane.OK_OPTION);
		try {
			header(screen, "H9P2", "USD", "7");
			click(screen, "receiveButton");
			lines(screen, new double[] { 4 }, new String[] { "02" });
			w.answer(0, JOptionPane.NO_OPTION);
			click(screen, "receiveButton");
		} finally {
			w.stop();
		}
		assertRow("SELECT Quantity, FreeQty, AvgUnitCost FROM stockbalheader WHERE ProductNo='H9P2'", 4, 4, 7);
		assertRow("SELECT COUNT(*), SUM(InQuantity), MIN(WHCol) FROM stockbaldetail WHERE ProductNo='H9P2'", 1, 4, "02");
		assertRow("SELECT Type, UnitPrice FROM inventorycurheader WHERE ProductNo='H9P2'", "J", 7);
		// its printout names the supplier (it failed on a null account name)
		String order = (String) scalar("SELECT OrderNumber FROM inventorycurheader WHERE ProductNo='H9P2'");
		assertNotNull(ImagePrinterJob.render(new PrintWHOrder("inventorycurheader", "inventorycurdetail", "J", order, user),
				user.getPageFormat(), 0));
	}

	// ---------------------------------------------------------------- delivery (O)

	@Test
	public void deliverPartOfALot() throws Exception {
		resetStock("H9P1", 10, 0);
		InventoryOutByProd screen = onEdt(() -> new InventoryOutByProd("O", user));
		DialogWatcher w = DialogWatcher.start().closeOthers(true);
		try {
			// an unknown customer offers the customer master
			outHeader(screen, "H9P1", "H9NOC");
			w.answer(JOptionPane.YES_OPTION);
			click(screen, "deliveryButton");
			assertTrue(w.saw(MessageFormat.format(err.getString("3-10008"), inv.getString("CustomerCode"), "H9NOC")));
			assertTrue(w.saw("[" + err.getString("Customer") + " " + err.getString("Creation") + "]"));

			outHeader(screen, "H9P1", "H9CUS");
			click(screen, "deliveryButton"); // lists the lot
			JTable table = get(screen, "detailTable", JTable.class);
			assertEquals(1, table.getRowCount());
			// more than available
			deliver(screen, 11);
			click(screen, "deliveryButton");
			assertTrue(w.saw(MessageFormat.format(err.getString("4-10136a"), inv.getString("DeliveryQty") + "(11.0)", 10.0)));

			deliver(screen, 4);
			w.answer(0, JOptionPane.NO_OPTION); // save and close, no print
			click(screen, "deliveryButton");
		} finally {
			w.stop();
		}
		assertRow("SELECT FreeQty, OutQuantity, LastSellToCustomer FROM stockbaldetail WHERE ProductNo='H9P1'", 6, 4, "H9CUS");
		assertRow("SELECT Quantity, FreeQty, YTDOutQty FROM stockbalheader WHERE ProductNo='H9P1'", 6, 6, 4);
		assertRow("SELECT h.Type, h.OrderNumber LIKE 'DO%', d.Quantity, d.CustomerCode, d.StockWHJnl FROM inventorycurheader h"
				+ " JOIN inventorycurdetail d USING (CompanyCode, WHJnl, Line) WHERE h.ProductNo='H9P1'", "O", 1, 4, "H9CUS", 9001);
	}

	// ---------------------------------------------------------------- hold delivery (H)

	@Test
	public void deliverHeldStock() throws Exception {
		resetStock("H9P2", 5, 5);
		InventoryOutByProd screen = onEdt(() -> new InventoryOutByProd("O", user));
		DialogWatcher w = DialogWatcher.start().closeOthers(true);
		try {
			click(screen, "normalDeliveryCheckBox"); // cleared: deliver held stock
			outHeader(screen, "H9P2", "H9CUS");
			click(screen, "deliveryButton");
			deliver(screen, 3);
			w.answer(0, JOptionPane.NO_OPTION);
			click(screen, "deliveryButton");
		} finally {
			w.stop();
		}
		assertRow("SELECT FreeQty, HoldQty, OutQuantity FROM stockbaldetail WHERE ProductNo='H9P2'", 5, 2, 3);
		assertRow("SELECT Quantity, FreeQty, HoldQty FROM stockbalheader WHERE ProductNo='H9P2'", 7, 5, 2);
		assertRow("SELECT Type FROM inventorycurheader WHERE ProductNo='H9P2'", "H");
	}

	// ---------------------------------------------------------------- printing the order after a save

	@Test
	public void printOrderAfterSave() throws Exception {
		resetStock("H9P1", 0, 0);
		InventoryIn screen = onEdt(() -> new InventoryIn("I", "InventoryCurHeader", "InventoryCurDetail", user));
		DialogWatcher w = DialogWatcher.start().closeOthers(true);
		try {
			header(screen, "H9P1", "USD", "3");
			click(screen, "receiveButton");
			lines(screen, new double[] { 6 }, new String[] { "01" });
			// save and close, print now: the print dialog (or "no print service") is closed unanswered
			w.answer(0, JOptionPane.YES_OPTION);
			click(screen, "receiveButton");
		} finally {
			w.stop();
		}
		String order = (String) scalar("SELECT OrderNumber FROM inventorycurheader WHERE ProductNo='H9P1'");
		assertTrue(w.saw(MessageFormat.format(err.getString("3-10020"), inv.getString("orderLabel"), order)));
		assertEquals(0, ((Number) scalar("SELECT PrintTimes FROM inventorycurheader WHERE OrderNumber=?", order)).intValue());

		// the printable the prompt prints, drawn onto an image: one page with text on it
		PrintWHOrder printout = new PrintWHOrder("inventorycurheader", "inventorycurdetail", "I", order, user);
		BufferedImage page = ImagePrinterJob.render(printout, user.getPageFormat(), 0);
		assertNull(ImagePrinterJob.render(printout, user.getPageFormat(), 1));
		int dark = 0;
		for (int y = 0; y < page.getHeight(); y += 2) {
			for (int x = 0; x < page.getWidth(); x += 2) {
				dark += (page.getRGB(x, y) & 0xFF) < 128 ? 1 : 0;
			}
		}
		assertTrue("text drawn", dark > 500);
	}

	// ---------------------------------------------------------------- helpers

	private static void header(InventoryIn screen, String product, String currency, String price) throws Exception {
		edt(() -> {
			get(screen, "productText", JTextComponent.class).setText(product);
			get(screen, "currencyCombo", JComboBox.class).setSelectedItem(currency);
			get(screen, "priceText", JTextComponent.class).setText(price);
			get(screen, "whCombo", JComboBox.class).setSelectedItem("H9WH");
		});
	}

	/** fills the shown table: one line per quantity, in location A-col */
	private static void lines(InventoryIn screen, double[] qty, String[] col) throws Exception {
		edt(() -> {
			JTable table = get(screen, "detailTable", JTable.class);
			for (int i = 0; i < qty.length; i++) {
				if (i > 0) {
					click(screen, "addButton");
				}
				if (table.isEditing()) {
					table.getCellEditor().cancelCellEditing();
				}
				table.changeSelection(i, 1, false, false);
				table.setValueAt(qty[i], i, 1);
				table.setValueAt("A", i, 9);
				table.setValueAt(col[i], i, 10);
			}
		});
	}

	private static void outHeader(InventoryOutByProd screen, String product, String customer) throws Exception {
		edt(() -> {
			get(screen, "productText", JTextComponent.class).setText(product);
			get(screen, "customerText", JTextComponent.class).setText(customer);
			get(screen, "whCombo", JComboBox.class).setSelectedItem("H9WH");
		});
	}

	private static void deliver(InventoryOutByProd screen, double qty) throws Exception {
		edt(() -> get(screen, "detailTable", JTable.class).getModel().setValueAt(qty, 0, 3));
	}
}
