/*
 * Drives the BusinessIntelligence screen through the EDT helpers and checks its effects in the
 * test database. The mail test blanks the stored server and sender, then presses Save with an
 * empty server, with a sender lacking an @ sign and with a complete form, reading every saved
 * column back. It then answers the test-mail prompt and waits for the local MailServer to receive
 * the message. The alert test sorts the module table, picks the IV row with the mouse, saves a
 * weekly schedule, checks the table and the module row, and then resets the row's flags. Both
 * tests start a DialogWatcher before their clicks and stop it in finally.
 */
package bi;

import static org.junit.Assert.*;
import static testsupport.Swing.click;
import static testsupport.Swing.edt;
import static testsupport.Swing.get;
import static testsupport.Swing.onEdt;
import static testsupport.TestDB.scalar;

import java.awt.Rectangle;
import java.awt.TextField;
import java.awt.event.MouseEvent;
import java.text.MessageFormat;
import java.util.Calendar;
import java.util.ResourceBundle;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JSpinner;
import javax.swing.JTable;
import javax.swing.text.JTextComponent;

import org.junit.Test;

import testsupport.DialogWatcher;
import testsupport.MailServer;
import testsupport.TestDB;

/** BusinessIntelligence: the mail settings with the test mail, and a module's alert schedule. */
public class BusinessIntelligenceTest {
	/**
	 * Expected error and status texts are built from this bundle's keys, so the assertions follow
	 * the localized wording.
	 */
	private static ResourceBundle err = ResourceBundle.getBundle("ErrorFile");
	/**
	 * Supplies the mail subject, the day names and the confirmation texts the screen is expected
	 * to show.
	 */
	private static ResourceBundle biStrings = ResourceBundle.getBundle("BIStrings");

	@Test
	public void mailSettingsAreSavedAndTheTestMailReachesTheServer() throws Exception {
		// Started before the screen so that its port can be typed into portText.
		MailServer mail = MailServer.start();
		// With both columns blank, the later check that smtpServer still reads '' proves the
		// refused save wrote nothing.
		TestDB.exec("UPDATE system SET smtpServer='', AlertEmailSender=''");
		BusinessIntelligence screen = onEdt(() -> new BusinessIntelligence(TestDB.admin()));
		// Started after construction, so only dialogs raised by the clicks below are recorded.
		DialogWatcher w = DialogWatcher.start();
		try {
			// an empty SMTP server gives 4-10101
			edt(() -> text(screen, "smtpText").setText(""));
			click(screen, "saveEmailButton");
			// The pattern is filled with the SMTP label's current text, so the check holds
			// whatever caption the label carries.
			assertTrue(w.messages().toString(), w.saw(MessageFormat.format(err.getString("4-10101"),
					((JLabel) get(screen, "smtpLabel")).getText())));

			// a bad sender address is refused and nothing is saved
			edt(() -> {
				// Loopback address plus the started server's port routes the later test mail to
				// the local MailServer.
				text(screen, "smtpText").setText("127.0.0.1");
				text(screen, "portText").setText(String.valueOf(mail.port()));
				// A sender with no @ sign; the assertion below only requires that some dialog
				// contains this text.
				text(screen, "emailText").setText("alerts.example.com");
				((TextField) get(screen, "passwordawtText")).setText("secret");
				text(screen, "checkPeriodText").setText("15");
			});
			click(screen, "saveEmailButton");
			assertTrue(w.messages().toString(), w.saw("alerts.example.com"));
			assertEquals("", scalar("SELECT smtpServer FROM system"));

			edt(() -> text(screen, "emailText").setText("alerts@example.com"));
			click(screen, "saveEmailButton");
			assertTrue(w.saw(err.getString("UpdateSuccess")));
			// After the valid address the save succeeds, and each stored column is read back in
			// turn.
			assertEquals("127.0.0.1", scalar("SELECT smtpServer FROM system"));
			// Compared through Number.intValue, so the column's numeric JDBC type does not matter.
			assertEquals(mail.port(), ((Number) scalar("SELECT Port FROM system")).intValue());
			assertEquals("alerts@example.com", scalar("SELECT AlertEmailSender FROM system"));
			assertEquals("c2VjcmV0", scalar("SELECT EmailPassword FROM system")); // Base64 of "secret"
			assertEquals(15, ((Number) scalar("SELECT CheckPeriod FROM system")).intValue());

			// Test: the address typed into the prompt gets the test mail
			w.answer("boss@example.com");
			click(screen, "testButton");
			// The header is awaited with a 10000 limit rather than checked at once; the next check
			// reports the server's full output on failure.
			assertTrue(mail.waitFor("To: boss@example.com", 10000));
			assertTrue(mail.output(), mail.output().contains("Subject: " + biStrings.getString("emailSubject")));
			assertTrue(w.saw(MessageFormat.format(biStrings.getString("msg01"), "boss@example.com")));
		} finally {
			// Both are released in finally, so a failed assertion cannot leave the watcher or the
			// mail server running.
			w.stop();
			mail.stop();
		}
	}

	@Test
	public void weeklyAlertIsSavedInTheModuleRow() throws Exception {
		BusinessIntelligence screen = onEdt(() -> new BusinessIntelligence(TestDB.admin()));
		JTable table = get(screen, "headerTable");
		DialogWatcher w = DialogWatcher.start();
		try {
			edt(() -> { // sorted by Available with a click on its header; the IV row, picked with the mouse
				// The x of column 1's header rectangle plus 5 lands the click inside that column
				// wherever it sits; the click count is 1.
				table.getTableHeader().dispatchEvent(new MouseEvent(table.getTableHeader(), MouseEvent.MOUSE_CLICKED,
						System.currentTimeMillis(), 0, table.getTableHeader().getHeaderRect(1).x + 5, 5, 1, false, MouseEvent.BUTTON1));
				// Sorting moves rows, so IV is found by a scan of column 0; if IV is missing the
				// scan runs past the last row and getValueAt throws.
				int row = 0;
				while (!"IV".equals(table.getValueAt(row, 0))) {
					row++;
				}
				Rectangle cell = table.getCellRect(row, 0, true);
				// The press goes 5 pixels inside the IV cell, through the table's own listeners,
				// as a real mouse press would.
				table.dispatchEvent(new MouseEvent(table, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(),
						MouseEvent.BUTTON1_DOWN_MASK, cell.x + 5, cell.y + 5, 1, false, MouseEvent.BUTTON1));
			});
			// Picking the row must push IV into moduleCombo.
			assertEquals("IV", ((JComboBox<?>) get(screen, "moduleCombo")).getSelectedItem());
			edt(() -> {
				// doClick toggles the box, so it is clicked only when unselected; both boxes end
				// up selected whatever state the row was stored with.
				if (!((AbstractButton) get(screen, "alertCheckBox")).isSelected()) {
					((AbstractButton) get(screen, "alertCheckBox")).doClick();
				}
				if (!((AbstractButton) get(screen, "byDateOrWeekCheckBox")).isSelected()) {
					((AbstractButton) get(screen, "byDateOrWeekCheckBox")).doClick();
				}
			});

			// by week with no day gives 4-10103d
			click(screen, "saveAlertButton");
			// The expected message is 4-10103d filled with the Sunday and Saturday names, in that
			// order.
			assertTrue(w.messages().toString(), w.saw(MessageFormat.format(err.getString("4-10103d"),
					biStrings.getString("Sunday"), biStrings.getString("Saturday"))));

			// Monday and Wednesday at 15:30:00
			edt(() -> {
				((AbstractButton) get(screen, "monRB")).doClick();
				((AbstractButton) get(screen, "wedRB")).doClick();
				Calendar time = Calendar.getInstance();
				// Only the time of day counts; Calendar months start at 0, so this is 1 January
				// 1970 at 15:30:00.
				time.set(1970, 0, 1, 15, 30, 0);
				((JSpinner) get(screen, "runTimeSpinner")).setValue(time.getTime());
			});
			click(screen, "saveAlertButton"); // confirmed with Yes
			assertTrue(w.messages().toString(), w.saw(biStrings.getString("msg03")));
			edt(() -> {
				for (int row = 0; row < table.getRowCount(); row++) {
					// For every row, column 12 must read 15:30:00 exactly when column 0 is IV; the
					// row's code is the failure message.
					assertEquals(table.getValueAt(row, 0).toString(), "IV".equals(table.getValueAt(row, 0)), "15:30:00".equals(String.valueOf(table.getValueAt(row, 12))));
				}
			});
		} finally {
			w.stop();
		}
		// Runs after the watcher is stopped. CONCAT_WS joins with spaces: Alert 1, ByWeek 1,
		// Sunday 0, Monday 1, Tuesday 0, Wednesday 1, Thursday to Saturday 0, the run time and the
		// updating user.
		assertEquals("1 1 0 1 0 1 0 0 0 15:30:00 DCADMIN", scalar("SELECT CONCAT_WS(' ', Alert, ByWeek, Sunday, Monday,"
				+ " Tuesday, Wednesday, Thursday, Friday, Saturday, AutoRunTime, UpdateBy) FROM module WHERE ModuleCode='IV'"));
		// Clears the flags the test set so that later runs start from the same row; it is reached
		// only if every assertion passed.
		TestDB.exec("UPDATE module SET Alert=0, ByWeek=0, Monday=0, Wednesday=0 WHERE ModuleCode='IV'");
	}

	/**
	 * Narrows get's generic result to JTextComponent for the text fields.
	 */
	private static JTextComponent text(Object screen, String name) {
		return get(screen, name);
	}
}
