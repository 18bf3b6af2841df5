/*
 * Drives the SelectionOptions product picker through Swing, using a product table seeded once and
 * pickers filtered on Status = A with a search prefix. The test reads the JTable rows, clicks a
 * column header to re-sort them, then opens the modal dialog and presses OK or Cancel. Because
 * showDialog blocks until the dialog closes, each button press is scheduled beforehand on a Swing
 * Timer that polls the open windows for the picker. The class's own main is also run with
 * System.out captured.
 */
package welleria.Class;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static testsupport.Swing.find;

import java.awt.Component;
import java.awt.Container;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;

import javax.swing.AbstractButton;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.table.JTableHeader;

import org.junit.BeforeClass;
import org.junit.Test;

import testsupport.TestDB;

/** The search picker: products matching by number or description, header sort, OK / Cancel. */
public class SelectionOptionsTest {

	@BeforeClass
	public static void products() {
		TestDB.setUp();
		// TC500 is inactive, so the Status filter drops it; XY300 matches "T" only through its
		// description, and ZZ400 matches neither column.
		TestDB.exec("INSERT INTO product (ProductNo, Status, Description, MPQ, UOM) VALUES "
				+ "('TA100','A','Tool kit',1,'PCS'), ('TB200','A','Tape roll',5,'ROL'), ('XY300','A','Tin box',2,'PCS'), "
				+ "('ZZ400','A','Zinc plate',1,'PCS'), ('TC500','I','Tarp',1,'PCS')");
	}

	private static SelectionOptions picker(String search) {
		ArrayList<String> fields = new ArrayList<String>();
		ArrayList<Object> values = new ArrayList<Object>();
		fields.add("Status");
		values.add("A");
		// ProductNo and Description fill the first two table columns, and getSelection() and
		// getSelection(1) read them back.
		return new SelectionOptions("Product", new String[] {"ProductNo", "Description"},
				new String[] {"MPQ", "UOM"}, search, fields, values, TestDB.admin());
	}

	@Test
	public void searchSortChooseCancelAndNoMatch() throws Exception {
		final SelectionOptions picker = picker("T");
		final JTable table = find(JTable.class, picker);
		// number or description starts with T, active only, ordered by number
		assertEquals("[TA100, TB200, XY300]", column0(table));

		// a click on the Description header sorts by it
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				JTableHeader header = table.getTableHeader();
				Rectangle r = header.getHeaderRect(1);
				// A synthetic click inside header cell 1 triggers the sort; running it through
				// invokeAndWait means the rows are already re-sorted when the assertion reads
				// them.
				header.dispatchEvent(new MouseEvent(header, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(),
						0, r.x + 5, r.y + 5, 1, false, MouseEvent.BUTTON1));
				// Selects the first row of the sorted view, TB200, so that OK returns it.
				table.setRowSelectionInterval(0, 0);
			}
		});
		// Sorted by description: Tape roll, Tin box, Tool kit.
		assertEquals("[TB200, XY300, TA100]", column0(table));

		// show returns the showDialog result, which is true for OK with a row selected.
		assertTrue(show(picker, "OK"));
		assertEquals("TB200", picker.getSelection());
		assertEquals("Tape roll", picker.getSelection(1));
		assertFalse(show(picker, "Cancel"));

		// no match: an empty list, and OK returns nothing
		SelectionOptions none = picker("QQ");
		assertEquals(0, find(JTable.class, none).getRowCount());
		// With no rows to select, OK still yields false.
		assertFalse(show(none, "OK"));

		// the class's own main searches for "T" and prints the first (preselected) product
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true));
		try {
			// A null picker matches whichever picker main opens, since that instance is not
			// reachable here; the timer must be started before main blocks on the dialog.
			pressWhenShown(null, "OK");
			SelectionOptions.main(new String[0]);
		} finally {
			// Restored in finally so a failure inside main cannot leave System.out redirected.
			System.setOut(out);
		}
		// main preselects the first row in the default number order, TA100, and prints it.
		assertEquals("TA100", printed.toString().trim());
	}

	private static String column0(JTable table) {
		ArrayList<Object> values = new ArrayList<Object>();
		for (int i = 0; i < table.getRowCount(); i++) {
			values.add(table.getValueAt(i, 0));
		}
		return values.toString();
	}

	/** shows the modal picker and presses the button with that text once it is up */
	private static boolean show(final SelectionOptions picker, String button) throws Exception {
		pressWhenShown(picker, button);
		// A one-element array lets the anonymous Runnable hand its result back to this method.
		final boolean[] ok = new boolean[1];
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				// Being modal, this call returns only after the timer's click has closed the
				// dialog.
				ok[0] = picker.showDialog(null, "Product Search");
			}
		});
		return ok[0];
	}

	/** presses the button in the showing picker (any picker when null) */
	private static void pressWhenShown(final SelectionOptions picker, final String text) {
		// Fires every 100 ms, and each tick scans every window until the wanted picker is showing.
		final Timer timer = new Timer(100, null);
		timer.addActionListener(e -> {
			for (java.awt.Window w : java.awt.Window.getWindows()) {
				SelectionOptions p = w.isShowing() ? find(SelectionOptions.class, w) : null;
				if (p != null && (picker == null || p == picker)) {
					// Stopping the timer first keeps later ticks from pressing a button in a
					// dialog opened afterwards.
					timer.stop();
					for (AbstractButton b : all(AbstractButton.class, p)) {
						if (text.equals(b.getText())) {
							b.doClick();
						}
					}
					return;
				}
			}
		});
		timer.start();
	}

	/**
	 * Depth-first collection of c itself and every descendant that is an instance of type.
	 */
	private static <T> ArrayList<T> all(Class<T> type, Component c) {
		ArrayList<T> found = new ArrayList<T>();
		if (type.isInstance(c)) {
			found.add(type.cast(c));
		}
		if (c instanceof Container) {
			for (Component child : ((Container) c).getComponents()) {
				found.addAll(all(type, child));
			}
		}
		return found;
	}
}
