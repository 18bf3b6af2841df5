/*
 * Runs the month-end and year-end jobs of InventoryMYEnd over product H14A, which is seeded once
 * for the class, and checks which rows move between the current, history and balance tables. Month
 * end must empty the current journal into history, leave every stock balance as it was, and remove
 * the suspended order that is over a year old; a second run must move nothing. Year end copies
 * each stock header into a history row for the typed year and zeroes the YTD counters while
 * keeping quantities. The confirmation is answered through a DialogWatcher, and a NO answer must
 * leave the journal, the history and the log untouched.
 */
package inventory.module;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static testsupport.Swing.click;
import static testsupport.Swing.edt;
import static testsupport.Swing.get;
import static testsupport.Swing.onEdt;
import static testsupport.TestDB.count;
import static testsupport.TestDB.exec;
import static testsupport.TestDB.scalar;

import java.util.Date;
import java.util.ResourceBundle;

import javax.swing.AbstractButton;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.ListModel;
import javax.swing.text.JTextComponent;

import org.junit.BeforeClass;
import org.junit.Test;

import inventory.inquiry.PrintProdYTDInOut;
import inventory.print.ImagePrinterJob;
import testsupport.DialogWatcher;
import testsupport.TestDB;
import welleria.Class.Converter;
import welleria.Entity.User;

/**
 * Month end and year end through InventoryMYEnd: a stock-in (journal 900001) and a delivery
 * (900002) of product H14A, whose stock header holds 7 with YTD in 10 and out 3.
 */
public class MonthYearEndTest {
	private static final String CO = TestDB.COMPANY;
	private static User user;
	/**
	 * Supplies the job names listed on the screen (MonthJob1, YearJob2) and the log message msg05
	 * the tests look for.
	 */
	private static ResourceBundle my = ResourceBundle.getBundle("MYEndStrings");

	@BeforeClass
	public static void data() {
		user = TestDB.admin();
		exec("INSERT INTO product (ProductNo, Status, Description, UOM, MPQ) VALUES ('H14A', 'A', 'H14 product', 'PCS', 1)");
		// Quantity 7 equals YTD in 10 minus YTD out 3; the year-end test expects to find these
		// figures again in history.
		exec("INSERT INTO stockbalheader (CompanyCode, ProductNo, BaseCurrency, AvgUnitCost, Quantity, FreeQty, YTDInQty, YTDOutQty)"
				+ " VALUES (?, 'H14A', 'USD', 2, 7, 7, 10, 3)", CO);
	}

	private static void journal(int whjnl, String type, String order, double qty) {
		exec("INSERT INTO inventorycurheader (CompanyCode, WHJnl, Line, Type, OrderNumber, ProductNo, Date)"
				+ " VALUES (?, ?, 1, ?, ?, 'H14A', ?)", CO, whjnl, type, order, Converter.toMySQLDateTime(new Date(), true));
		exec("INSERT INTO inventorycurdetail (CompanyCode, WHJnl, Line, Seq, Quantity) VALUES (?, ?, 1, 1, ?)", CO, whjnl, qty);
	}

	private static String balances() {
		// Returns a fingerprint of all stock headers and the detail free total, as
		// count/quantity/free/YTD in/YTD out followed by the detail FreeQty sum; the same string
		// before and after a run shows the balances were left alone.
		return String.valueOf(scalar("SELECT CONCAT(COUNT(*), '/', SUM(Quantity), '/', SUM(FreeQty), '/', SUM(YTDInQty), '/',"
				+ " SUM(YTDOutQty)) FROM stockbalheader")) + scalar("SELECT SUM(FreeQty) FROM stockbaldetail");
	}

	/** Next, then Run with the confirmation answered; returns the dialog texts */
	private static DialogWatcher nextAndRun(InventoryMYEnd screen, int answer) throws Exception {
		// While the job list is still hidden, the first press acts as Next and the second as Run;
		// a screen already past Next goes straight to Run.
		if (!get(screen, "jScrollPane1", javax.swing.JComponent.class).isVisible()) {
			click(screen, "runButton");
		}
		// The watcher only covers the Run press, so its messages hold the confirmation and
		// whatever Run raises, but not the dialogs from Next.
		DialogWatcher w = DialogWatcher.start().answer(answer);
		try {
			click(screen, "runButton");
		} finally {
			w.stop();
		}
		// The watcher is returned after stop so callers can count and read the messages it
		// collected.
		return w;
	}

	@Test
	public void monthEndMovesTheJournalToHistory() throws Exception {
		journal(900001, "I", "H14I0001", 10);
		journal(900002, "O", "H14O0001", 3);
		// suspended orders: one over a year old, one of today
		exec("INSERT INTO suspendorderheader (CompanyCode, SuspendNumber, Date) VALUES (?, 14001, '2000-01-01'), (?, 14002, ?)",
				CO, CO, Converter.toMySQLDateTime(new Date(), true));
		// Each suspended header gets one detail row, so the detail count checked later shows that
		// the old order's detail went with its header.
		exec("INSERT INTO suspendorderdetail (CompanyCode, SuspendNumber, Seq) VALUES (?, 14001, 1), (?, 14002, 1)", CO, CO);
		// Taken before the run so it can be compared with the balances afterwards.
		String before = balances();

		InventoryMYEnd screen = onEdt(() -> new InventoryMYEnd(user));
		click(screen, "runButton"); // Next
		ListModel<?> jobs = get(screen, "jobList", JList.class).getModel();
		// The Next step lists four jobs; entries 1 and 3 are matched by their bundle names.
		assertEquals(4, jobs.getSize());
		assertEquals(my.getString("MonthJob1"), jobs.getElementAt(1));
		assertEquals(my.getString("MonthJob3"), jobs.getElementAt(3));

		DialogWatcher w = nextAndRun(screen, JOptionPane.YES_OPTION);
		// Exactly one dialog, the confirmation, is allowed: any error dialog would raise the
		// count, and the message list becomes the failure text.
		assertEquals(w.messages().toString(), 1, w.messages().size());
		String log = get(screen, "messageTextPane", JTextComponent.class).getText();
		assertFalse(log, log.contains("failed"));
		assertTrue(log, log.contains(my.getString("msg05")));
		assertEquals(0, count("SELECT COUNT(*) FROM inventorycurheader"));
		assertEquals(0, count("SELECT COUNT(*) FROM inventorycurdetail"));
		// 13 is the stocked-in 10 plus the delivered 3, now found under the two order numbers in
		// history.
		assertEquals(13, count("SELECT SUM(d.Quantity) FROM inventoryhisheader h JOIN inventoryhisdetail d"
				+ " USING (CompanyCode, WHJnl, Line) WHERE h.OrderNumber IN ('H14I0001', 'H14O0001')"));
		assertEquals(before, balances());
		// Only 14002, dated today, remains; 14001 from 2000 was removed.
		assertEquals("14002", String.valueOf(scalar("SELECT GROUP_CONCAT(SuspendNumber) FROM suspendorderheader WHERE SuspendNumber>14000")));
		assertEquals(1, count("SELECT COUNT(*) FROM suspendorderdetail WHERE SuspendNumber>14000"));
		assertTrue(get(screen, "printLogButton", AbstractButton.class).isEnabled());

		// a second run moves nothing and fails nowhere
		long his = count("SELECT COUNT(*) FROM inventoryhisdetail");
		// The journal is already empty, so this run has nothing to move but must still end with
		// msg05 and no failure.
		w = nextAndRun(screen, JOptionPane.YES_OPTION);
		assertEquals(w.messages().toString(), 1, w.messages().size());
		log = get(screen, "messageTextPane", JTextComponent.class).getText();
		assertFalse(log, log.contains("failed"));
		assertTrue(log, log.contains(my.getString("msg05")));
		// An unchanged history detail count shows the second run added nothing.
		assertEquals(his, count("SELECT COUNT(*) FROM inventoryhisdetail"));
	}

	@Test
	public void yearEndKeepsTheYearAndStartsYTDAtZero() throws Exception {
		InventoryMYEnd screen = onEdt(() -> new InventoryMYEnd(user));
		// Ticking the year job adds the year jobs to the list; the year is typed before Next is
		// pressed.
		click(screen, "runYearJobCheckBox");
		edt(() -> get(screen, "yearText", JTextComponent.class).setText("1990"));
		click(screen, "runButton"); // Next
		ListModel<?> jobs = get(screen, "jobList", JList.class).getModel();
		// The year job is listed last.
		assertEquals(my.getString("YearJob2"), jobs.getElementAt(jobs.getSize() - 1));
		// The total quantity is taken before the run to show that year end keeps quantities.
		double quantity = ((Number) scalar("SELECT SUM(Quantity) FROM stockbalheader")).doubleValue();

		DialogWatcher w = nextAndRun(screen, JOptionPane.YES_OPTION);
		assertEquals(w.messages().toString(), 1, w.messages().size());
		// The 1990 history row keeps the header's 7, 10 and 3; the columns print with three
		// decimals.
		assertEquals("7.000/10.000/3.000", scalar("SELECT CONCAT(Quantity, '/', YTDInQty, '/', YTDOutQty) FROM stockbalheaderhis"
				+ " WHERE Year=1990 AND CompanyCode=? AND ProductNo='H14A'", CO));
		// One history row for each current stock header.
		assertEquals(count("SELECT COUNT(*) FROM stockbalheader"), count("SELECT COUNT(*) FROM stockbalheaderhis WHERE Year=1990"));
		// After year end, no header has a YTD in, out or adjust value other than zero.
		assertEquals(0, count("SELECT COUNT(*) FROM stockbalheader WHERE YTDInQty<>0 OR YTDOutQty<>0 OR YTDAdjustQty<>0"));
		assertEquals(quantity, ((Number) scalar("SELECT SUM(Quantity) FROM stockbalheader")).doubleValue(), 1e-6);
		// the YTD report for 1990 reads the kept figures
		PrintProdYTDInOut report = new PrintProdYTDInOut("H14A", "H14A", 1990, user);
		// Draws page 0 with the user's page format; the report's totalCount field, read back by
		// name, is 1 for the single product H14A.
		ImagePrinterJob.render(report, user.getPageFormat(), 0);
		assertEquals(1, (int) get(report, "totalCount", Integer.class));
	}

	@Test
	public void cancelAtTheConfirmationRunsNothing() throws Exception {
		// A separate journal number keeps this row apart from the month-end test's journals.
		journal(900003, "I", "H14I0003", 1);
		InventoryMYEnd screen = onEdt(() -> new InventoryMYEnd(user));
		// NO answers the confirmation, so the jobs must not start.
		DialogWatcher w = nextAndRun(screen, JOptionPane.NO_OPTION);
		assertEquals(1, w.messages().size());
		assertEquals(1, count("SELECT COUNT(*) FROM inventorycurheader WHERE WHJnl=900003"));
		assertEquals(0, count("SELECT COUNT(*) FROM inventoryhisheader WHERE WHJnl=900003"));
		// An empty log and a disabled print button show that no job ran.
		assertEquals("", get(screen, "messageTextPane", JTextComponent.class).getText());
		assertFalse(get(screen, "printLogButton", AbstractButton.class).isEnabled());
	}
}
