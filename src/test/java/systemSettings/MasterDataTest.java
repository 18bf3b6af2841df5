/*
 * Exercises six master-data screens against the test database: accounts, warehouses, partitions,
 * products, exchange rates and staff. Each test first deletes the rows it will create and builds
 * its screen on the event thread. It then presses buttons while a DialogWatcher answers modal
 * messages and records their text for the assertions. Expected texts are formatted from the
 * ErrorFile bundle with the arguments the screen is checked to use. A class-level setup inserts a
 * warehouse, a product and a supplier with INSERT IGNORE, so repeated runs keep rows already
 * there. Two tests also drive the stock-in screen.
 */
package systemSettings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static testsupport.Swing.click;
import static testsupport.Swing.edt;
import static testsupport.Swing.find;
import static testsupport.Swing.get;
import static testsupport.Swing.onEdt;
import static testsupport.TestDB.count;
import static testsupport.TestDB.exec;
import static testsupport.TestDB.scalar;

import java.awt.Dialog;
import java.awt.TextField;
import java.awt.Window;
import java.lang.reflect.Method;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.ResourceBundle;

import javax.swing.AbstractButton;
import javax.swing.DefaultCellEditor;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPasswordField;
import javax.swing.JTable;
import javax.swing.Timer;
import javax.swing.text.JTextComponent;

import org.junit.BeforeClass;
import org.junit.Test;

import inventory.module.InventoryIn;
import inventory.module.WHChamber;
import testsupport.DialogWatcher;
import testsupport.TestDB;
import welleria.Class.Converter;
import welleria.Entity.User;

/**
 * The master data screens: customers and suppliers, warehouses, their partitions,
 * products, exchange rates and staff, each driven through its own panel. Keys start with H7.
 */
public class MasterDataTest {
	/**
	 * Every account and stock row here is written for this company code.
	 */
	private static final String CO = TestDB.COMPANY;
	/**
	 * Set once in data() and passed to each screen's constructor.
	 */
	private static User user;
	private static ResourceBundle err = ResourceBundle.getBundle("ErrorFile");

	@BeforeClass
	public static void data() {
		user = TestDB.admin();
		// H7WC is the warehouse used for stock rows and stock-in by the partition and product
		// tests.
		exec("INSERT IGNORE INTO warehouse (WarehouseCode, Active, Name) VALUES ('H7WC', 1, 'H7 Chambers')");
		// H7P2 is the product received in the partition test; its primary vendor is the H7SUP
		// account inserted next.
		exec("INSERT IGNORE INTO product (ProductNo, Status, Description, UOM, MPQ, PrimaryVendor, VendorCompany)"
				+ " VALUES ('H7P2', 'A', 'H7 stock-in', 'PCS', 1, 'H7SUP', ?)", CO);
		// IfCustomer 0 makes H7SUP a supplier, which the supplier part of the account test loads.
		exec("INSERT IGNORE INTO account (CompanyCode, AccountID, IfCustomer, Status, Name) VALUES (?, 'H7SUP', 0, 'A', 'H7 Supplier')",
				CO);
	}

	// ---------------------------------------------------------------- job 1: Account

	@Test
	public void customerAddChangeCopyDeleteAndSupplier() throws Exception {
		exec("DELETE FROM account WHERE AccountID IN ('H7C1', 'H7C2')");
		// true opens the customer master; the supplier screen further down is built with false.
		Account a = onEdt(() -> new Account(true, "", false, user));
		DialogWatcher w = DialogWatcher.start();
		try {
			// a blank ID is refused with 4-10101
			enter(a, "");
			// The refusal is read from the customerName label rather than from a dialog, formatted
			// with the customerLabel text.
			assertEquals(MessageFormat.format(err.getString("4-10101"), text(a, "customerLabel")), text(a, "customerName"));

			enter(a, "h7c1");
			set(a, "nameText", "H7 Customer");
			click(a, "saveButton");
			assertTrue(w.saw(err.getString("AddSuccess")));
			assertEquals("H7 Customer", scalar("SELECT Name FROM account WHERE CompanyCode=? AND AccountID='H7C1' AND IfCustomer=1", CO));

			enter(a, "H7C1");
			set(a, "nameText", "H7 Customer Changed");
			click(a, "saveButton");
			assertTrue(w.saw(err.getString("UpdateSuccess")));
			assertEquals("H7 Customer Changed", scalar("SELECT Name FROM account WHERE AccountID='H7C1' AND IfCustomer=1"));

			// copy: onto the existing ID gives 4-10122, onto a new ID adds it
			enter(a, "H7C1");
			// In copy mode, entering an ID that already exists is refused, and the text appears in
			// the name label.
			click(a, "duplicateButton");
			enter(a, "H7C1");
			assertEquals(MessageFormat.format(err.getString("4-10122"), text(a, "customerLabel"), "H7C1"), text(a, "customerName"));
			// an ID longer than the field is refused in copy mode too
			set(a, "customerText", "H7C2345678901234567890");
			click(a, "saveButton");
			assertNull(scalar("SELECT Name FROM account WHERE AccountID LIKE 'H7C23%'"));
			// Copying onto a new ID adds a customer that carries the copied name.
			enter(a, "H7C2");
			click(a, "saveButton");
			assertEquals("H7 Customer Changed", scalar("SELECT Name FROM account WHERE AccountID='H7C2' AND IfCustomer=1"));

			enter(a, "H7C1");
			// Queued ahead of the click that opens the delete confirmation.
			w.answer(JOptionPane.YES_OPTION);
			click(a, "deleteButton");
			assertTrue(w.saw(MessageFormat.format(err.getString("3-10005"), err.getString("Customer"), "H7C1")));
			assertNull(scalar("SELECT Name FROM account WHERE AccountID='H7C1'"));

			// the supplier master works on IfCustomer = false
			Account s = onEdt(() -> new Account(false, "", false, user));
			// H7SUP is loaded with a date code format and then cancelled, so the empty field below
			// shows the form was cleared rather than kept.
			exec("UPDATE account SET datecodeFormat='YYWW' WHERE AccountID='H7SUP'");
			enter(s, "H7SUP");
			click(s, "cancelButton");
			enter(s, "H7C2");
			assertEquals("", get(s, "datecodeFormat", JTextComponent.class).getText());
			// H7C2 exists only as a customer, so on the supplier screen it counts as new, and the
			// label joins the New and Supplier strings.
			assertEquals(err.getString("New") + err.getString("Supplier"), text(s, "customerName"));
			set(s, "nameText", "H7 Supplier Two");
			click(s, "saveButton");
			// A supplier and a customer with the same ID are separate rows, told apart by
			// IfCustomer.
			assertEquals("H7 Supplier Two", scalar("SELECT Name FROM account WHERE AccountID='H7C2' AND IfCustomer=0"));
			assertEquals("H7 Customer Changed", scalar("SELECT Name FROM account WHERE AccountID='H7C2' AND IfCustomer=1"));
		} finally {
			w.stop();
		}
	}

	// ---------------------------------------------------------------- job 2: Warehouse

	@Test
	public void warehouseAddChangeDeleteAndRefusals() throws Exception {
		exec("DELETE FROM warehouse WHERE WarehouseCode='H7WH'");
		exec("DELETE FROM stockbaldetail WHERE WarehouseCode='H7WH'");
		Warehouse wh = onEdt(() -> new Warehouse(false, user));
		DialogWatcher w = DialogWatcher.start();
		try {
			// Order matters: H7WH can only be selected as a new code after the blank entry was
			// chosen first.
			edt(() -> {
				get(wh, "whCombo", JComboBox.class).setSelectedItem(""); // the blank entry makes it editable
				get(wh, "whCombo", JComboBox.class).setSelectedItem("H7WH");
			});
			set(wh, "nameText", "H7 Warehouse");
			set(wh, "emailText", "not an address");
			click(wh, "saveButton");
			// A malformed e-mail blocks the insert, and the recorded message contains the entered
			// text.
			assertNull("a bad e-mail is refused", scalar("SELECT Name FROM warehouse WHERE WarehouseCode='H7WH'"));
			assertTrue(w.saw("not an address"));

			set(wh, "emailText", "wh@example.com");
			click(wh, "saveButton");
			// The message list is the failure text, so a failing run shows which dialogs appeared.
			assertTrue(w.messages().toString(), w.saw(err.getString("AddSuccess")));
			assertEquals("wh@example.com", scalar("SELECT email FROM warehouse WHERE WarehouseCode='H7WH'"));

			set(wh, "nameText", "H7 Warehouse Changed");
			click(wh, "saveButton");
			assertTrue(w.saw(err.getString("UpdateSuccess")));
			assertEquals("H7 Warehouse Changed", scalar("SELECT Name FROM warehouse WHERE WarehouseCode='H7WH'"));

			// stock held there: 4-10159
			exec("INSERT INTO stockbaldetail (CompanyCode, WHJnl, InLogLine, InLogSeq, ProductNo, WarehouseCode, FreeQty)"
					+ " VALUES (?, 7001, 1, 1, 'H7P0', 'H7WH', 5)", CO);
			// A stock balance row in H7WH makes the confirmed delete fail with 4-10159, and the
			// warehouse row must remain.
			w.answer(JOptionPane.YES_OPTION);
			click(wh, "deleteButton");
			assertTrue(w.saw(MessageFormat.format(err.getString("4-10159"), "H7WH")));
			assertEquals(1L, ((Number) scalar("SELECT COUNT(*) FROM warehouse WHERE WarehouseCode='H7WH'")).longValue());

			// With the stock row gone, the same confirmed delete succeeds.
			exec("DELETE FROM stockbaldetail WHERE WarehouseCode='H7WH'");
			w.answer(JOptionPane.YES_OPTION);
			click(wh, "deleteButton");
			assertNull(scalar("SELECT Name FROM warehouse WHERE WarehouseCode='H7WH'"));
		} finally {
			w.stop();
		}
	}

	// ---------------------------------------------------------------- job 3: WHChamber

	@Test
	public void partitionsAddChangeDeleteAndShownInStockIn() throws Exception {
		exec("DELETE FROM warehousechamber WHERE WarehouseCode='H7WC'");
		exec("DELETE FROM stockbaldetail WHERE WarehouseCode='H7WC'");
		// The row and column refusals name their captions from this inventory bundle.
		ResourceBundle inv = ResourceBundle.getBundle("InventoryStrings");
		WHChamber c = onEdt(() -> new WHChamber(false, user));
		DialogWatcher w = DialogWatcher.start();
		try {
			// H7WC comes from data(), so the partitions below belong to it.
			edt(() -> get(c, "whCombo", JComboBox.class).setSelectedItem("H7WC"));
			// a blank row or column is refused
			chamber(c, "", "01", "x");
			click(c, "saveButton");
			assertTrue(w.saw(MessageFormat.format(err.getString("4-10101"), inv.getString("WHRowID"))));
			chamber(c, "A", "", "x");
			click(c, "saveButton");
			assertTrue(w.saw(MessageFormat.format(err.getString("4-10101"), inv.getString("WHColumnID"))));
			// Neither refused save may leave a row.
			assertEquals(0L, count("SELECT COUNT(*) FROM warehousechamber WHERE WarehouseCode='H7WC'"));

			chamber(c, "a", "01", "Shelf A1");
			click(c, "saveButton");
			chamber(c, "A", "02", "Shelf A2");
			click(c, "saveButton");
			// Two columns under row A give two partitions.
			assertEquals(2L, count("SELECT COUNT(*) FROM warehousechamber WHERE WarehouseCode='H7WC' AND Row='A'"));
			// Saving an existing row and column pair changes its description instead of adding a
			// third row.
			chamber(c, "A", "01", "Shelf A-1");
			click(c, "saveButton");
			assertTrue(w.saw(err.getString("UpdateSuccess")));
			assertEquals("Shelf A-1", scalar("SELECT Description FROM warehousechamber WHERE WarehouseCode='H7WC' AND ColForRow='01'"));

			// stock held there: refused; none: deleted
			exec("INSERT INTO stockbaldetail (CompanyCode, WHJnl, InLogLine, InLogSeq, ProductNo, WarehouseCode, WHRow, WHCol, FreeQty)"
					+ " VALUES (?, 7002, 1, 1, 'H7P0', 'H7WC', 'A', '02', 5)", CO);
			// A/02 holds stock, so its delete is refused with 4-10159a; the argument joins the
			// location caption with warehouse, row and column as H7WC-A+02.
			chamber(c, "A", "02", "Shelf A2");
			w.answer(JOptionPane.YES_OPTION);
			click(c, "deleteButton");
			assertTrue(w.saw(MessageFormat.format(err.getString("4-10159a"), err.getString("WarehouseLocation") + " H7WC-A+02")));
			exec("DELETE FROM stockbaldetail WHERE WarehouseCode='H7WC'");
			w.answer(JOptionPane.YES_OPTION);
			click(c, "deleteButton");
			// Once the stock row is removed the delete succeeds, leaving only A/01.
			assertEquals(1L, count("SELECT COUNT(*) FROM warehousechamber WHERE WarehouseCode='H7WC'"));

			// B/05 gives the stock-in screen a second row to list.
			chamber(c, "B", "05", "Shelf B5");
			click(c, "saveButton");
		} finally {
			w.stop();
		}
		// the stock-in screen lists the partitions of the warehouse in its row and column editors
		InventoryIn in = onEdt(() -> new InventoryIn("I", "InventoryCurHeader", "InventoryCurDetail", user));
		edt(() -> {
			get(in, "productText", JTextComponent.class).setText("H7P2");
			get(in, "priceText", JTextComponent.class).setText("1");
			get(in, "whCombo", JComboBox.class).setSelectedItem("H7WC");
		});
		// A fresh watcher covers only the receive click, since the first was stopped in the
		// finally block above.
		w = DialogWatcher.start();
		try {
			click(in, "receiveButton");
		} finally {
			w.stop();
		}
		JTable table = get(in, "detailTable", JTable.class);
		// Column 9 is the row editor; its combo starts with a blank item, then rows A and B of
		// H7WC.
		JComboBox<?> rows = (JComboBox<?>) ((DefaultCellEditor) table.getColumnModel().getColumn(9).getCellEditor()).getComponent();
		assertEquals("[, A, B]", items(rows));
		// Row A is set in the first detail row and column 10 is selected before the private
		// setEditorForWHColumn is invoked, so the column editor it builds is checked for row A.
		edt(() -> {
			table.setValueAt("A", 0, 9);
			table.changeSelection(0, 10, false, false);
			Method m = InventoryIn.class.getDeclaredMethod("setEditorForWHColumn");
			m.setAccessible(true);
			m.invoke(in);
		});
		JComboBox<?> cols = (JComboBox<?>) ((DefaultCellEditor) table.getColumnModel().getColumn(10).getCellEditor()).getComponent();
		// After the delete above, row A has only column 01.
		assertEquals("[, 01]", items(cols));
	}

	/**
	 * Sets row, column and description in one event-thread task, so the next save sees all three
	 * together.
	 */
	private static void chamber(WHChamber c, String row, String col, String description) throws Exception {
		edt(() -> {
			get(c, "rowCombo", JComboBox.class).setSelectedItem(row);
			get(c, "colCombo", JComboBox.class).setSelectedItem(col);
			get(c, "descriptionText", JTextComponent.class).setText(description);
		});
	}

	// ---------------------------------------------------------------- job 4: Product

	@Test
	public void productAddChangeDeleteAndCreatedFromStockIn() throws Exception {
		exec("DELETE FROM product WHERE ProductNo IN ('H7P1', 'H7NEW')");
		exec("DELETE FROM stockbaldetail WHERE ProductNo='H7P1'");
		Product p = onEdt(() -> new Product(false, "", user));
		DialogWatcher w = DialogWatcher.start();
		try {
			// Saving with no product number is refused, and the message names the code label.
			click(p, "saveButton");
			assertTrue(w.saw(MessageFormat.format(err.getString("4-10101"), text(p, "codeLabel"))));

			edt(() -> {
				JTextComponent code = get(p, "productText", JTextComponent.class);
				// The action event is fired right after the number is typed, before the other
				// fields are filled.
				code.setText("h7p1");
				((javax.swing.JTextField) code).postActionEvent();
				get(p, "descriptionText", JTextComponent.class).setText("H7 product");
				get(p, "prodClassCombo", JComboBox.class).setSelectedItem("RAW");
				get(p, "uomCombo", JComboBox.class).setSelectedItem("BOX");
				get(p, "mpqText", JTextComponent.class).setText("12");
				get(p, "vendorText", JTextComponent.class).setText("H7SUP");
			});
			click(p, "saveButton");
			assertTrue(w.saw(err.getString("AddSuccess")));
			// The new product gets status A, the company as VendorCompany and the admin login as
			// AddBy. MPQ compares as "12" because assertRow reads every column as a string.
			assertRow("SELECT Status, Description, ProductClass, UOM, MPQ, PrimaryVendor, VendorCompany, AddBy FROM product"
					+ " WHERE ProductNo='H7P1'", "A", "H7 product", "RAW", "BOX", "12", "H7SUP", CO, TestDB.ADMIN);

			set(p, "descriptionText", "H7 product changed");
			click(p, "saveButton");
			assertTrue(w.saw(err.getString("UpdateSuccess")));
			assertEquals("H7 product changed", scalar("SELECT Description FROM product WHERE ProductNo='H7P1'"));
			set(p, "alertMinText", "-5"); // refused like text, nothing saved
			click(p, "saveButton");
			// The refusal joins the alert label text and 4-10108, and AlertMinQty keeps 0.
			assertTrue(w.saw(text(p, "alertMinLabel") + " " + err.getString("4-10108")));
			assertEquals(0, scalar("SELECT AlertMinQty FROM product WHERE ProductNo='H7P1'"));

			exec("INSERT INTO stockbaldetail (CompanyCode, WHJnl, InLogLine, InLogSeq, ProductNo, WarehouseCode, FreeQty)"
					+ " VALUES (?, 7003, 1, 1, 'H7P1', 'H7WC', 5)", CO);
			// Stock of H7P1 in H7WC makes the confirmed delete fail with 4-10159a; once that stock
			// is removed, the delete succeeds.
			w.answer(JOptionPane.YES_OPTION);
			click(p, "deleteButton");
			assertTrue(w.saw(MessageFormat.format(err.getString("4-10159a"), err.getString("Product") + " H7P1")));
			exec("DELETE FROM stockbaldetail WHERE ProductNo='H7P1'");
			w.answer(JOptionPane.YES_OPTION);
			click(p, "deleteButton");
			assertNull(scalar("SELECT Description FROM product WHERE ProductNo='H7P1'"));
		} finally {
			w.stop();
		}

		// stock-in on an unknown product offers the product master, which creates it
		InventoryIn in = onEdt(() -> new InventoryIn("I", "InventoryCurHeader", "InventoryCurDetail", user));
		edt(() -> {
			get(in, "productText", JTextComponent.class).setText("H7NEW");
			get(in, "priceText", JTextComponent.class).setText("1");
			get(in, "whCombo", JComboBox.class).setSelectedItem("H7WC");
		});
		// Yes goes to the prompt offering the product master for the unknown number H7NEW.
		w = DialogWatcher.start().answer(JOptionPane.YES_OPTION);
		boolean[] filled = new boolean[1];
		// The product dialog is modal and blocks the receive click, so this timer, firing every
		// 100 ms, finds it among the windows, fills in a description, saves and disposes it. The
		// flag makes that happen once and proves the dialog appeared.
		Timer filler = new Timer(100, e -> {
			for (Window win : Window.getWindows()) {
				Product created = win instanceof Dialog && win.isShowing() ? find(Product.class, win) : null;
				if (created != null && !filled[0]) {
					filled[0] = true;
					// The dialog opens with the unknown number already in its code field.
					assertEquals("H7NEW", get(created, "productText", JTextComponent.class).getText());
					get(created, "descriptionText", JTextComponent.class).setText("Made from stock-in");
					get(created, "saveButton", AbstractButton.class).doClick();
					win.dispose();
				}
			}
		});
		filler.start();
		try {
			click(in, "receiveButton");
		} finally {
			filler.stop();
			w.stop();
		}
		assertTrue(filled[0]);
		// A product created from stock-in is saved with status A, like one added directly.
		assertRow("SELECT Status, Description FROM product WHERE ProductNo='H7NEW'", "A", "Made from stock-in");
	}

	// ---------------------------------------------------------------- job 5: ExchangeRate

	@Test
	public void exchangeRatesSaveCopyDeleteAndConvert() throws Exception {
		// Fixed past days keep these rates apart from other data, and both days are cleared first.
		Date day = new SimpleDateFormat("yyyy-MM-dd").parse("2001-02-03");
		Date copyDay = new SimpleDateFormat("yyyy-MM-dd").parse("2001-02-04");
		exec("DELETE FROM exchangerate WHERE Date IN ('2001-02-03', '2001-02-04')");
		ResourceBundle rateStrings = ResourceBundle.getBundle("ExchangeRateStrings");
		ExchangeRate e = onEdt(() -> new ExchangeRate(user));
		JTable table = get(e, "exchangeRateTable", JTable.class);
		DialogWatcher w = DialogWatcher.start();
		try {
			show(e, day);
			// a negative rate: 4-10136; all rates 0: 4-10135
			rate(table, "EUR", -1);
			click(e, "updateButton");
			assertTrue(w.saw(MessageFormat.format(err.getString("4-10136"), rateStrings.getString("Rate"), 0)));
			rate(table, "EUR", 0);
			click(e, "updateButton");
			assertTrue(w.saw(MessageFormat.format(err.getString("4-10135"), rateStrings.getString("Rate"), rateStrings.getString("updateButton"))));

			rate(table, "EUR", 0.8);
			rate(table, "GBP", 0.5);
			click(e, "updateButton");
			assertTrue(w.saw(err.getString("UpdateSuccess")));
			// Rates are entered from USD. USD to EUR is stored as 0.8, EUR to GBP is derived as
			// 0.5/0.8 = 0.625, and converting 8.0 EUR to USD at type D gives 8.0/0.8 = 10.0.
			assertEquals(0.8, rateOf("2001-02-03", "USD", "EUR"), 1e-9);
			assertEquals(0.5 / 0.8, rateOf("2001-02-03", "EUR", "GBP"), 1e-6);
			assertEquals(10.0, Converter.getAmtByExchangeRate("EUR", "USD", 8.0, "D", day), 1e-9);

			// copy (all types) to the next day
			click(e, "duplicateButton");
			edt(() -> get(e, "dateText", javax.swing.JFormattedTextField.class).setValue(copyDay));
			w.answer(1);
			click(e, "duplicateButton");
			assertEquals(0.8, rateOf("2001-02-04", "USD", "EUR"), 1e-9);
			// Two USD rows reach the copy day.
			assertEquals(2L, count("SELECT COUNT(*) FROM exchangerate WHERE Date='2001-02-04' AND FromCurrency='USD'"));

			// delete the copied type-D rates
			show(e, copyDay);
			// Answer 0 goes to the delete confirmation; only the copy day is cleared, and the
			// three rows of the first day remain.
			w.answer(0);
			click(e, "deleteButton");
			assertEquals(0L, count("SELECT COUNT(*) FROM exchangerate WHERE Date='2001-02-04'"));
			assertEquals(3L, count("SELECT COUNT(*) FROM exchangerate WHERE Date='2001-02-03'"));
		} finally {
			w.stop();
		}
	}

	/**
	 * Sets exchange type D and the date, then invokes the private getTable on the event thread;
	 * rate edits and deletes afterwards work on the rows it leaves.
	 */
	private static void show(ExchangeRate e, Date date) throws Exception {
		edt(() -> {
			get(e, "exchangeTypeCombo", JComboBox.class).setSelectedItem("D");
			get(e, "dateText", javax.swing.JFormattedTextField.class).setValue(date);
			Method m = ExchangeRate.class.getDeclaredMethod("getTable");
			m.setAccessible(true);
			m.invoke(e);
		});
	}

	/**
	 * Writes the rate into column 2 of every row whose column 0 equals the currency; when no row
	 * matches, nothing changes.
	 */
	private static void rate(JTable table, String currency, double rate) throws Exception {
		edt(() -> {
			for (int i = 0; i < table.getRowCount(); i++) {
				if (currency.equals(table.getValueAt(i, 0))) {
					table.setValueAt(rate, i, 2);
				}
			}
		});
	}

	/**
	 * When no matching type D row exists, scalar's null makes doubleValue throw a
	 * NullPointerException.
	 */
	private static double rateOf(String date, String from, String to) {
		return ((Number) scalar("SELECT Rate FROM exchangerate WHERE Type='D' AND Date=? AND FromCurrency=? AND ToCurrency=?",
				date, from, to)).doubleValue();
	}

	// ---------------------------------------------------------------- job 6: StaffList

	@Test
	public void staffAddLoginAndSetAsAdmin() throws Exception {
		exec("DELETE FROM staff WHERE LoginName='H7SALES'");
		ResourceBundle staffStrings = ResourceBundle.getBundle("StaffStrings");
		StaffList s = onEdt(() -> new StaffList(false, user, ""));
		SimpleDateFormat ymd = new SimpleDateFormat("yyyy-MM-dd");
		DialogWatcher w = DialogWatcher.start();
		try {
			// The login is entered before the other fields are set.
			edt(() -> {
				get(s, "loginNameText", JTextComponent.class).setText("h7sales");
				get(s, "enterButton", AbstractButton.class).doClick();
				get(s, "staffNumberText", JTextComponent.class).setText("S7");
				get(s, "nameText", JTextComponent.class).setText("H7 Sales");
				get(s, "staffTypeCombo", JComboBox.class).setSelectedItem("SC");
				get(s, "passwordawtText", TextField.class).setText("ab");
			});
			click(s, "saveButton");
			// A two-character password is refused with 4-10130, formatted with the caption and the
			// numbers 2 and 3.
			assertTrue(w.saw(MessageFormat.format(err.getString("4-10130"), staffStrings.getString("Password"), 2, 3)));

			edt(() -> {
				get(s, "passwordawtText", TextField.class).setText("abcd");
				get(s, "activeCheckBox", JCheckBox.class).setSelected(false);
				get(s, "joinDateText", javax.swing.JFormattedTextField.class).setValue(ymd.parse("2026-05-01"));
				get(s, "leftDateText", javax.swing.JFormattedTextField.class).setValue(ymd.parse("2026-04-01"));
			});
			// A join date later than the left date is refused with 4-10132.
			click(s, "saveButton");
			assertTrue(w.saw(MessageFormat.format(err.getString("4-10132"), staffStrings.getString("JoinDate"),
					staffStrings.getString("LeftDate"))));

			edt(() -> {
				get(s, "activeCheckBox", JCheckBox.class).setSelected(true);
				get(s, "leftDateText", javax.swing.JFormattedTextField.class).setValue(null);
			});
			click(s, "saveButton");
			assertTrue(w.saw(err.getString("AddSuccess")));
			// With the staff active and no left date, the row is saved with Active 1 and a fixed
			// far-future LeftDate.
			assertRow("SELECT StaffNumber, Name, Type, Active, LeftDate FROM staff WHERE LoginName='H7SALES'",
					"S7", "H7 Sales", "SC", "1", "2999-01-01");

			// the new login logs in through the main window
			JFrame frame = login("h7sales", "abcd");
			// The title ends with the login in upper case in brackets, so the login typed in lower
			// case is accepted.
			assertTrue(frame.getTitle(), frame.getTitle().endsWith("[H7SALES]"));
			edt(() -> frame.dispose());

			// set as system admin: it needs an e-mail, then moves system.AdminLoginName
			edt(() -> {
				get(s, "loginNameText", JTextComponent.class).setText("H7SALES");
				get(s, "enterButton", AbstractButton.class).doClick();
				get(s, "emailText", JTextComponent.class).setText("h7@example.com");
			});
			click(s, "setAsSysAdminButton");
			// The login moves into system.AdminLoginName, and the staff row gets SecurityLevel 0
			// and Operator 1.
			assertEquals("H7SALES", scalar("SELECT AdminLoginName FROM system"));
			assertRow("SELECT SecurityLevel, Operator, email FROM staff WHERE LoginName='H7SALES'", "0", "1", "h7@example.com");
		} finally {
			w.stop();
			// Restored in the finally block so later tests keep the admin login from TestDB.
			exec("UPDATE system SET AdminLoginName=?", TestDB.ADMIN);
		}
	}

	/** opens the main window and answers its login dialog */
	private static JFrame login(String name, String password) throws Exception {
		// Loaded by name because classes in the default package cannot be imported.
		Class<?> loginPanel = Class.forName("LoginPanel"); // default package
		// The frame is built on the event thread while this timer, which keeps firing under a
		// modal dialog, finds the showing dialog holding a LoginPanel, fills in user, password and
		// company, and presses enter.
		Timer typer = new Timer(100, e -> {
			for (Window win : Window.getWindows()) {
				Object panel = win instanceof Dialog && win.isShowing() ? find(loginPanel, win) : null;
				if (panel != null) {
					get(panel, "userText", JTextComponent.class).setText(name);
					get(panel, "passwordField", JPasswordField.class).setText(password);
					get(panel, "companyCombo", JComboBox.class).setSelectedItem(CO);
					get(panel, "enterButton", AbstractButton.class).doClick();
				}
			}
		});
		typer.start();
		try {
			return onEdt(() -> (JFrame) Class.forName("DesktopFrame").getConstructor().newInstance());
		} finally {
			typer.stop();
		}
	}

	// ---------------------------------------------------------------- helpers

	private static void enter(Account a, String id) throws Exception {
		// Types the ID and presses enter in one event-thread task, so the account is loaded before
		// the next step.
		edt(() -> {
			get(a, "customerText", JTextComponent.class).setText(id);
			get(a, "enterButton", AbstractButton.class).doClick();
		});
	}

	/**
	 * Lists a combo's items as text; a blank first item gives "[, A, B]".
	 */
	private static String items(JComboBox<?> combo) {
		StringBuilder s = new StringBuilder("[");
		for (int i = 0; i < combo.getItemCount(); i++) {
			s.append(i > 0 ? ", " : "").append(combo.getItemAt(i));
		}
		return s.append("]").toString();
	}

	/** the first row's columns, as strings */
	private static void assertRow(String sql, String... expected) throws Exception {
		// Fails when the query returns no row, and checks only as many columns as values are
		// given, each read with getString.
		java.sql.ResultSet rs = TestDB.conn().createStatement().executeQuery(sql);
		assertTrue(sql, rs.next());
		for (int i = 0; i < expected.length; i++) {
			assertEquals(sql + " col " + (i + 1), expected[i], rs.getString(i + 1));
		}
		rs.close();
	}

	private static void set(Object screen, String field, String text) throws Exception {
		edt(() -> get(screen, field, JTextComponent.class).setText(text));
	}

	private static String text(Object screen, String label) {
		return get(screen, label, JLabel.class).getText();
	}
}
