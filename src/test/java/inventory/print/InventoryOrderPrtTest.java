/*
 * Drives the order print screen and the order printables against rows written straight into the
 * test database. setUp writes stock, account and comment rows once for all tests; each test then
 * writes its own journals with order(), using distinct WHJnl values and order numbers so the
 * shared tables don't mix tests. print() and preview() work the screen through components fetched
 * by name with get(), ImagePrinterJob captures the printed pages, and printTimes() reads back the
 * counter the screen is expected to raise. same() and count() compare the images pixel by pixel.
 */
package inventory.print;

import static org.junit.Assert.*;
import static testsupport.Swing.find;
import static testsupport.Swing.get;
import static testsupport.Swing.leave;

import java.awt.Color;
import java.awt.Window;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.io.ByteArrayOutputStream;
import java.lang.reflect.Constructor;
import java.text.MessageFormat;
import java.util.ResourceBundle;

import javax.imageio.ImageIO;
import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.Test;

import testsupport.DialogWatcher;
import testsupport.TestDB;
import welleria.Class.PrintPreviewDialog;
import welleria.Entity.User;

/** The order print screen and the order printables, on journal rows the tests write. */
public class InventoryOrderPrtTest {
	/**
	 * Set once in setUp and passed to every screen and printable; its locale picks the error
	 * bundle and its page format drives the direct renders.
	 */
	private static User user;
	private static final String DATE = "2026-03-02";

	@BeforeClass
	public static void setUp() {
		user = TestDB.admin();
		// Only product P-1 gets a stock balance and a comment row; later products appear in order
		// lines without them.
		TestDB.exec("INSERT INTO stockbalheader (CompanyCode, ProductNo, BaseCurrency, AvgUnitCost, Quantity, FreeQty) VALUES ('TST', 'P-1', 'USD', 3, 40, 40)");
		// C001 and V001 match the CustomerCode and Vendor written into every detail row by
		// order().
		TestDB.exec("INSERT INTO account (CompanyCode, AccountID, IfCustomer, Status, Name) VALUES ('TST', 'C001', 1, 'A', 'First Customer'), ('TST', 'V001', 0, 'A', 'First Supplier')");
		TestDB.exec("INSERT INTO productcomments (ProductNo, Line, PrintCode, Remark) VALUES ('P-1', 1, '3', 'Keep dry')");
	}

	/** one journal line per product (line i, journal whjnl), each with two detail rows */
	private static void order(String file, String type, String no, int whjnl, String... products) {
		for (int i = 0; i < products.length; i++) {
			// file picks the table pair, "cur" giving inventorycurheader and "his"
			// inventoryhisheader; only the table name is concatenated, all values go as
			// parameters.
			TestDB.exec("INSERT INTO inventory" + file + "header (CompanyCode, WHJnl, Line, Type, OrderNumber, ProductNo, WarehouseCode,"
					+ " UOM, Currency, UnitPrice, BaseCurrency, BaseUnitPrice, Reason, Date, Remark) VALUES"
					+ " ('TST', ?, ?, ?, ?, ?, 'WH1', 'PCS', 'USD', 2.5, 'USD', 3, '001', ?, '')", whjnl, i + 1, type, no, products[i], DATE);
			// Quantities are seq * 5.0, so each line gets 5 and 10, 15 in total.
			for (int seq = 1; seq <= 2; seq++)
				TestDB.exec("INSERT INTO inventory" + file + "detail (CompanyCode, WHJnl, Line, Seq, Quantity, CustomerCode, SalesCode, DateCode,"
						+ " PackageID, WHRowID, WHColumnID, Currency1, UnitCost1, Currency2, UnitCost2, Vendor, VendorCompany) VALUES"
						+ " ('TST', ?, ?, ?, ?, 'C001', 'S1', 'L1', 'PK1', 'A', '1', 'USD', 2, 'USD', 3, 'V001', 'TST')", whjnl, i + 1, seq, seq * 5.0);
		}
	}

	private static int printTimes(String file, String type, String no) {
		// MIN and MAX must agree, so every header line of the order has to carry the same count;
		// with no matching rows both are null and the cast below throws NullPointerException.
		Object n = TestDB.scalar("SELECT MIN(PrintTimes) FROM inventory" + file + "header WHERE Type = ? AND OrderNumber = ?", type, no);
		assertEquals(n, TestDB.scalar("SELECT MAX(PrintTimes) FROM inventory" + file + "header WHERE Type = ? AND OrderNumber = ?", type, no));
		return ((Number) n).intValue();
	}

	/** types the order number and leaves the field, as a user does */
	private static void type(InventoryOrderPrt p, String no) throws Exception {
		// Leaving the field is what makes the screen look the order up.
		leave(get(p, "orderText"), no);
	}

	/** opens the print screen of the type, finds the order, prints it to ImagePrinter; returns the job name */
	private static String print(String type, String no, String language) throws Exception {
		// An empty second argument opens the editable screen; readOnlyViewClosesWithExit shows
		// that an order number there gives a read-only view.
		InventoryOrderPrt p = new InventoryOrderPrt(type, "", user);
		type(p, no);
		// Stops a test from printing an order the screen did not find.
		assertTrue(((JTable) get(p, "orderHeaderTable")).getRowCount() > 0);
		((AbstractButton) get(p, language)).doClick();
		// Cleared so a job from an earlier print cannot satisfy the checks below.
		ImagePrinterJob.last = null;
		DialogWatcher w = DialogWatcher.start();
		// Started before the click so it is already polling when the print dialog appears.
		javax.swing.Timer printDialog = ImagePrinterJob.pressPrint();
		try {
			((AbstractButton) get(p, "printButton")).doClick();
		} finally {
			// Stopped in finally so a failing click leaves no timer scanning windows during later
			// tests.
			printDialog.stop();
			w.stop();
		}
		// The collected messages go into the failure text, so a missing confirmation shows what
		// was seen instead.
		assertTrue(w.messages().toString(), w.saw("has been sent to printer ImagePrinter"));
		assertFalse(ImagePrinterJob.last.pages.isEmpty());
		return ImagePrinterJob.last.jobName;
	}

	@Test
	public void reprintStockInFromCurrentAndHistory() throws Exception {
		order("cur", "I", "I0000001", 900101, "P-1", "P-2");
		assertEquals("InvOrder_I_tc", print("I", "I0000001", "tcRB"));
		// The first print takes PrintTimes from 0 to 1 on both lines; the second, in English,
		// takes it to 2.
		assertEquals(1, printTimes("cur", "I", "I0000001"));
		print("I", "I0000001", "enRB");
		assertEquals(2, printTimes("cur", "I", "I0000001"));

		// after a month end the order is in history: picked there with the right-click search
		order("his", "I", "I0000002", 90, "P-1");
		InventoryOrderPrt p = new InventoryOrderPrt("I", "", user);
		// Polls for the search dialog the popup item opens, selects the row whose first column is
		// I0000002 and presses OK.
		javax.swing.Timer pick = new javax.swing.Timer(100, e -> {
			for (Window w : Window.getWindows()) {
				// Only showing JDialogs are searched; a null table skips the row loop.
				JTable rows = w.isShowing() && w instanceof JDialog ? find(JTable.class, w, null) : null;
				for (int r = 0; rows != null && r < rows.getRowCount(); r++)
					if ("I0000002".equals(String.valueOf(rows.getValueAt(r, 0)))) {
						rows.setRowSelectionInterval(r, r);
						find(AbstractButton.class, w, "OK").doClick();
						break;
					}
			}
		});
		pick.start();
		try {
			((JMenuItem) ((JPopupMenu) get(p, "popup")).getComponent(1)).doClick();
		} finally {
			pick.stop();
		}
		JTextField orderText = get(p, "orderText");
		assertEquals("I0000002", orderText.getText());
		// Leaving the field without new text runs the lookup on the picked number.
		leave(orderText);
		assertEquals("History File", ((JLabel) get(p, "orderDescription")).getText());
		// The single line's two detail rows are shown.
		assertEquals(2, ((JTable) get(p, "orderDetailTable")).getRowCount());
		print("I", "I0000002", "scRB");
		assertEquals(1, printTimes("his", "I", "I0000002"));

		// An unknown number puts message 4-10116, filled with an empty string and the number, in
		// orderDescription.
		type(p, "NOSUCH1");
		ResourceBundle errors = ResourceBundle.getBundle("ErrorFile", user.getLocale());
		assertEquals(MessageFormat.format(errors.getString("4-10116"), "", "NOSUCH1"), ((JLabel) get(p, "orderDescription")).getText());
	}

	/** shows the order's preview in English, paints the dialog onto an image and presses Close */
	private static BufferedImage preview(String type, String no) throws Exception {
		InventoryOrderPrt p = new InventoryOrderPrt(type, "", user);
		type(p, no);
		((AbstractButton) get(p, "enRB")).doClick();
		((AbstractButton) get(p, "printPreviewButton")).doClick();
		PrintPreviewDialog preview = null;
		for (Window w : Window.getWindows())
			if (w instanceof PrintPreviewDialog && w.isShowing()) preview = (PrintPreviewDialog) w;
		assertNotNull(preview);
		// The canvas is painted onto an image of its current size.
		javax.swing.JComponent page = get(preview, "canvas");
		BufferedImage shot = new BufferedImage(page.getWidth(), page.getHeight(), BufferedImage.TYPE_INT_RGB);
		page.paint(shot.getGraphics());
		find(AbstractButton.class, preview, "Close").doClick();
		// Close must dispose the dialog, not just hide it.
		assertFalse(preview.isDisplayable());
		return shot;
	}

	@Test
	public void previewShowsThePageWithTheLogoAndCloses() throws Exception {
		order("cur", "I", "I0000003", 900102, "P-1");
		// A 40 by 20 red image, 800 pixels, stored as PNG for the company logo.
		BufferedImage red = new BufferedImage(40, 20, BufferedImage.TYPE_INT_RGB);
		java.awt.Graphics g = red.getGraphics();
		g.setColor(Color.RED);
		g.fillRect(0, 0, 40, 20);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(red, "png", png);
		TestDB.exec("UPDATE company SET Logo = ? WHERE Code = 'TST'", png.toByteArray());
		try {
			// More than 20 near-red pixels count as the logo being drawn.
			assertTrue("logo on the page", count(preview("I", "I0000003"), Color.RED) > 20);
			// Previewing must leave the print counter untouched.
			assertEquals(0, printTimes("cur", "I", "I0000003"));
		} finally {
			// Restored in finally so later tests render without the red logo.
			TestDB.exec("UPDATE company SET Logo = ? WHERE Code = 'TST'", " ".getBytes());
		}
	}

	@Test
	public void reprintDeliveryAdjustmentAndTransfer() throws Exception {
		order("cur", "O", "O0000001", 900103, "P-1");
		order("cur", "A", "A0000001", 900104, "P-1");
		order("cur", "T", "T0000001", 900105, "P-1");
		// The S rows share order number T0000001 with the T order.
		order("cur", "S", "T0000001", 900106, "P-1");
		assertEquals("InvOrder_O_en", print("O", "O0000001", "enRB"));
		assertEquals("InvOrder_A_sc", print("A", "A0000001", "scRB"));
		assertEquals("InvOrder_T_tc", print("T", "T0000001", "tcRB"));
		// the transfer-in side is chosen as S and printed by the transfer printable
		assertEquals("InvOrder_T_en", print("S", "T0000001", "enRB"));
		// Previews chosen as T and as S must match pixel for pixel.
		assertTrue(same(preview("T", "T0000001"), preview("S", "T0000001")));
		assertEquals(1, printTimes("cur", "O", "O0000001"));
		assertEquals(1, printTimes("cur", "A", "A0000001"));
		assertEquals(1, printTimes("cur", "T", "T0000001"));
		assertEquals(1, printTimes("cur", "S", "T0000001"));
	}

	/** the English delivery order's amounts and total end inside the page on the user's page format */
	@Test
	public void deliveryOrderAmountsStayOnThePaper() throws Exception {
		order("cur", "O", "O0000002", 900111, "P-1", "P-2");
		// Renders page 0 straight from the printable, without the screen or a print dialog.
		BufferedImage page = ImagePrinterJob.render(new PrintWHOrder("inventorycurheader", "inventorycurdetail", "O", "O0000002", user), user.getPageFormat(), 0);
		// A one-pixel-wide strip at the right edge must hold no near-black pixel.
		assertEquals("dark pixels in the page's last column", 0, count(page.getSubimage(page.getWidth() - 1, 0, 1, page.getHeight()), Color.BLACK));
	}

	@Test
	public void readOnlyViewClosesWithExit() throws Exception {
		order("cur", "A", "A0000002", 900107, "P-1", "P-2");
		// Passing the order number opens the read-only view.
		InventoryOrderPrt p = new InventoryOrderPrt("A", "A0000002", user);
		assertFalse(((JTextField) get(p, "orderText")).isEditable());
		assertFalse(((AbstractButton) get(p, "printButton")).isVisible());
		assertEquals(2, ((JTable) get(p, "orderHeaderTable")).getRowCount());
		// The array lets the lambda store the result; it starts true so assertFalse proves
		// showDialog returned false.
		final boolean[] ok = { true };
		SwingUtilities.invokeLater(() -> ok[0] = p.showDialog(null, "Daily Log"));
		// Waits up to 50 times 100 ms, 5 seconds, for the panel to show.
		for (int i = 0; i < 50 && !p.isShowing(); i++) Thread.sleep(100);
		JDialog dialog = (JDialog) SwingUtilities.getWindowAncestor(p);
		assertTrue(dialog.isShowing());
		AbstractButton exit = find(AbstractButton.class, dialog, "Exit");
		SwingUtilities.invokeAndWait(() -> exit.doClick());
		// An empty task flushes events queued by the click before the checks.
		SwingUtilities.invokeAndWait(() -> {});
		assertFalse(dialog.isDisplayable());
		assertFalse(ok[0]);
	}

	@Test
	public void printRevaluationAndUnpackingOrders() throws Exception {
		order("cur", "E", "E0000001", 900108, "P-1");
		order("cur", "U", "U0000001", 900109, "P-1");
		order("cur", "V", "U0000001", 900110, "P-2");
		assertEquals("InvOrder_E_en", print("E", "E0000001", "enRB"));
		assertEquals("InvOrder_U_sc", print("U", "U0000001", "scRB"));
		assertEquals("InvOrder_U_en", print("V", "U0000001", "enRB"));
		// chosen as V, it is printed as the unpacking (U) order it belongs to
		ImagePrinterJob job = ImagePrinterJob.last;
		PrintWHUOrder u = new PrintWHUOrder("inventorycurheader", "inventorycurdetail", "U", "U0000001", user);
		// The V print's first page must equal a fresh render of the U printable on the same
		// format.
		assertTrue(same(job.pages.get(0), ImagePrinterJob.render(u, job.format, 0)));
		assertEquals(1, printTimes("cur", "E", "E0000001"));
		assertEquals(1, printTimes("cur", "U", "U0000001"));
		assertEquals(1, printTimes("cur", "V", "U0000001"));
	}

	/** every A, E, T and U printable in EN, SC and TC: an order of 14 lines runs over more than one page, then ends */
	@Test
	public void everyPrintableRendersItsPages() throws Exception {
		String[] products = new String[14];
		for (int i = 0; i < products.length; i++) products[i] = "P-" + (i + 1);
		String[][] orders = { { "A", "A0000009" }, { "E", "E0000009" }, { "T", "T0000009" }, { "U", "U0000009" } };
		int whjnl = 900120;
		for (String[] o : orders) order("cur", o[0], o[1], whjnl++, products);
		order("cur", "S", "T0000009", whjnl++, products);
		order("cur", "V", "U0000009", whjnl++, products);
		PageFormat pf = user.getPageFormat();
		for (String[] o : orders) {
			for (String lang : new String[] { "", "SC", "TC" }) {
				// Class names are PrintWH, the type, Order and a suffix that is empty for English,
				// e.g. PrintWHTOrderSC.
				Constructor<?> c = Class.forName("inventory.print.PrintWH" + o[0] + "Order" + lang)
						.getConstructor(String.class, String.class, String.class, String.class, User.class);
				Printable p = (Printable) c.newInstance("inventoryCurHeader", "inventoryCurDetail", o[0], o[1], user);
				String name = o[0] + lang;
				BufferedImage page1 = ImagePrinterJob.render(p, pf, 0);
				assertNotNull(name, page1);
				// how many pages depends on the default paper (A4 or Letter): more than one, and then no more
				int pages = 1;
				while (pages < 10 && ImagePrinterJob.render(p, pf, pages) != null) pages++;
				assertTrue(name + ": " + pages, pages >= 2 && pages < 10);
				// the lines fill the lower half of the first page
				assertTrue(name, count(page1.getSubimage(0, 450, page1.getWidth(), 250), Color.BLACK) > 500);
			}
		}
	}

	private static boolean same(BufferedImage a, BufferedImage b) {
		// Images of different sizes are never equal; otherwise every RGB value must match.
		if (a.getWidth() != b.getWidth() || a.getHeight() != b.getHeight()) return false;
		for (int y = 0; y < a.getHeight(); y++)
			for (int x = 0; x < a.getWidth(); x++)
				if (a.getRGB(x, y) != b.getRGB(x, y)) return false;
		return true;
	}

	/** pixels within tolerance of the colour */
	private static int count(BufferedImage image, Color color) {
		int n = 0;
		for (int y = 0; y < image.getHeight(); y++)
			for (int x = 0; x < image.getWidth(); x++) {
				Color c = new Color(image.getRGB(x, y));
				// Each channel must be within 59 of the target, so for BLACK a pixel matches when
				// all channels are under 60.
				if (Math.abs(c.getRed() - color.getRed()) < 60 && Math.abs(c.getGreen() - color.getGreen()) < 60
						&& Math.abs(c.getBlue() - color.getBlue()) < 60) n++;
			}
		return n;
	}
}
