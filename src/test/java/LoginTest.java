/*
 * Drives the login panel against the test database in three ways. The first test shows the real
 * login dialog through InitialMenu.main and types into it from a second thread. The second feeds
 * blank and wrong entries straight to a panel and checks the text of the message dialogs the
 * watcher caught. The third runs this class's main in a child JVM, because the last wrong try ends
 * the process. Typing always goes to the event thread through invokeAndWait, and against a shown
 * dialog it waits until the showing thread sits in the dialog's modal wait.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static testsupport.Swing.get;

import java.awt.Frame;
import java.awt.Window;
import java.text.MessageFormat;
import java.util.ResourceBundle;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.Test;

import testsupport.DialogWatcher;
import testsupport.TestDB;
import welleria.Entity.Security;

public class LoginTest {
	/**
	 * Expected messages are built from these bundles rather than written out, so the asserts
	 * compare against the bundle text of the current locale.
	 */
	private static final ResourceBundle LOGIN = ResourceBundle.getBundle("LoginStrings");
	private static final ResourceBundle ERRORS = ResourceBundle.getBundle("ErrorFile");

	@Test(timeout = 120000)
	public void rightPasswordOpensMainWindowForChosenCompany() throws Exception {
		TestDB.setUp();
		// The test thread is the one that will show the modal dialog; the typing thread polls this
		// thread's state to know when the modal loop runs.
		final Thread shower = Thread.currentThread();
		// Typing has to come from another thread because InitialMenu.main blocks this one inside
		// the modal dialog until the login closes.
		Thread user = new Thread() {
			public void run() {
				try {
					final LoginPanel login = showingLogin(shower);
					SwingUtilities.invokeAndWait(new Runnable() {
						public void run() {
							((JComboBox<?>) get(login, "companyCombo")).setSelectedItem(TestDB.COMPANY);
						}
					});
					// A correct password closes the dialog, and that is what lets InitialMenu.main
					// return on the test thread.
					enter(login, "dcadmin", TestDB.ADMIN_PASSWORD);
				} catch (Exception e) {
					// Only printed: the test thread stays blocked in the dialog, so a failure here
					// shows up as the test's timeout.
					e.printStackTrace();
				}
			}
		};
		user.start();
		InitialMenu.main(new String[0]); // returns once the login dialog closes
		DesktopFrame frame = null;
		// If no DesktopFrame is showing, frame stays null and the assert below fails with a
		// NullPointerException instead of an assertion message.
		for (Frame f : Frame.getFrames())
			if (f instanceof DesktopFrame && f.isShowing())
				frame = (DesktopFrame) f;
		try {
			// The title must contain, for example, code, " - ", company name, then the admin login
			// in brackets.
			assertTrue(frame.getTitle(), frame.getTitle().contains(TestDB.COMPANY + " - " + TestDB.COMPANY_NAME + " [" + TestDB.ADMIN + "]"));
		} finally {
			// Disposed in finally so the main window does not stay open into later tests.
			frame.dispose();
		}
	}

	@Test(timeout = 120000)
	public void blankFieldsAndWrongPasswordsAreRefusedAndCounted() throws Exception {
		TestDB.setUp();
		// With three allowed attempts the wrong tries are counted as 1 of 3 and then 2; the
		// finally block sets it back to 0.
		TestDB.exec("UPDATE system SET LoginAttemps = 3");
		DialogWatcher watcher = DialogWatcher.start();
		try {
			// A panel with no dialog around it: enter works on its fields directly.
			LoginPanel login = new LoginPanel();
			enter(login, "", "x");
			enter(login, "dcadmin", "");
			enter(login, "dcadmin", TestDB.ADMIN_PASSWORD.toUpperCase()); // the password's case counts
			enter(login, "dcadmin", "wrong");
		} finally {
			watcher.stop();
			TestDB.exec("UPDATE system SET LoginAttemps = 0");
		}
		// Four messages. The two blank-field errors name the field's label. Then only the two
		// wrong passwords are counted, 1 of 3 and then 2, so blank entries do not use up attempts.
		assertEquals(watcher.messages().toString(), 4, watcher.messages().size());
		assertEquals(MessageFormat.format(ERRORS.getString("4-10101"), LOGIN.getString("userLabel")), watcher.messages().get(0));
		assertEquals(MessageFormat.format(ERRORS.getString("4-10101"), LOGIN.getString("passwordLabel")), watcher.messages().get(1));
		assertEquals(MessageFormat.format(LOGIN.getString("passwordError1"), 1, 3), watcher.messages().get(2));
		assertEquals(MessageFormat.format(LOGIN.getString("passwordError2"), 2), watcher.messages().get(3));
	}

	@Test
	public void lastWrongPasswordDisablesStaffAndExits() throws Exception {
		TestDB.setUp();
		TestDB.exec("DELETE FROM staff WHERE LoginName = 'CLERK'");
		// The password is stored in the Base64 form made by Security.encodeBASE64, the same form
		// SetupTest decodes from the staff table.
		TestDB.exec("INSERT INTO staff (LoginName, Name, Password) VALUES ('CLERK', 'Clerk', ?)", Security.encodeBASE64("secret"));
		// With two attempts the second wrong password is the last one, which disables the user and
		// exits.
		TestDB.exec("UPDATE system SET LoginAttemps = 2");
		try {
			// Runs main below in a child JVM for user clerk, typed in lower case while the row
			// holds CLERK. The exit code must be 0, and out holds what the shutdown hook printed.
			String out = UpdateVersionTest.java(0, "LoginTest", "clerk");
			assertTrue(out, out.contains(MessageFormat.format(LOGIN.getString("passwordError3"), 2)));
			assertEquals(Boolean.FALSE, TestDB.scalar("SELECT Enable FROM staff WHERE LoginName = 'CLERK'"));
			// Only the user who failed is disabled; the admin row keeps Enable true.
			assertEquals(Boolean.TRUE, TestDB.scalar("SELECT Enable FROM staff WHERE LoginName = ?", TestDB.ADMIN));
		} finally {
			TestDB.exec("UPDATE system SET LoginAttemps = 0");
			TestDB.exec("DELETE FROM staff WHERE LoginName = 'CLERK'");
		}
	}

	/** child JVM of lastWrongPasswordDisablesStaffAndExits: two wrong passwords for user args[0] */
	public static void main(String[] args) throws Exception {
		// The panel ends the JVM with System.exit, so a shutdown hook is the only place left to
		// print the caught messages for the parent to read.
		final DialogWatcher watcher = DialogWatcher.start();
		Runtime.getRuntime().addShutdownHook(new Thread() {
			public void run() {
				System.out.println(watcher.messages());
			}
		});
		final LoginPanel login = new LoginPanel();
		final Thread shower = Thread.currentThread();
		new Thread() {
			public void run() {
				try {
					showingLogin(shower);
					enter(login, args[0], "wrong");
					enter(login, args[0], "wrong");
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
		// Blocks in the modal loop while the thread above types; the process ends inside this
		// call.
		login.showDialog(null);
		System.exit(3); // not reached: LoginPanel exits at the last try
	}

	/** the panel of the showing login dialog, once the thread that shows it waits in the dialog's modal loop */
	static LoginPanel showingLogin(Thread shower) throws InterruptedException {
		// 300 polls at 100 ms give about 30 seconds before the AssertionError.
		for (int i = 0; i < 300; i++) {
			// The dialog qualifies only if its content pane has a first component that is a
			// LoginPanel; the count is checked first so an empty pane does not throw.
			for (Window w : Window.getWindows())
				if (w.isShowing() && inModalLoop(shower) && w instanceof JDialog && ((JDialog) w).getContentPane().getComponentCount() > 0
						&& ((JDialog) w).getContentPane().getComponent(0) instanceof LoginPanel)
					return (LoginPanel) ((JDialog) w).getContentPane().getComponent(0);
			Thread.sleep(100);
		}
		throw new AssertionError("no login dialog");
	}

	/** a modal dialog shows a moment before the thread that shows it has posted its modal loop; a click before that nests the loop inside the click's message */
	private static boolean inModalLoop(Thread shower) {
		// The thread counts as in the loop only when it is WAITING and has a stack frame of a
		// class ending in WaitDispatchSupport, the AWT class behind a modal dialog's secondary
		// loop.
		if (shower.getState() == Thread.State.WAITING)
			for (StackTraceElement e : shower.getStackTrace())
				if (e.getClassName().endsWith("WaitDispatchSupport"))
					return true;
		return false;
	}

	/** types the user and password and presses Enter, as a user would */
	static void enter(final LoginPanel login, final String user, final String password) throws Exception {
		// invokeAndWait returns only after doClick's listeners finish, so a message dialog raised
		// by the click must be closed before enter returns.
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				((JTextField) get(login, "userText")).setText(user);
				((JPasswordField) get(login, "passwordField")).setText(password);
				((JButton) get(login, "enterButton")).doClick();
			}
		});
	}
}
