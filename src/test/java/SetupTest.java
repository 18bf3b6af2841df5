/*
 * Tests Setup in both of its modes against the test database server. As the installer started
 * through Setup.main, it checks connection errors, database creation, the admin password rule and
 * a full install that ends with exit status 0. As a screen built with an admin user, it backs up
 * through the dump tool and restores a dump. Each test runs TestDB.setUp and keeps the properties
 * file in @Before, and writes it back in @After. Screens are driven through testsupport.Swing on
 * the event thread, while a DialogWatcher records message text and gives the Yes/No answers queued
 * before a click.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static testsupport.Swing.click;
import static testsupport.Swing.edt;
import static testsupport.Swing.find;
import static testsupport.Swing.get;
import static testsupport.Swing.onEdt;
import static testsupport.TestDB.exec;
import static testsupport.TestDB.scalar;

import java.awt.Frame;
import java.awt.TextField;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.io.File;
import java.io.FileInputStream;
import java.lang.reflect.InvocationTargetException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.Permission;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.text.MessageFormat;
import java.util.Properties;
import java.util.ResourceBundle;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JTabbedPane;
import javax.swing.Timer;
import javax.swing.text.JTextComponent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import systemSettings.CompanySettings;
import testsupport.DialogWatcher;
import testsupport.TestDB;
import welleria.Class.Constants;
import welleria.Entity.PBECoder;
import welleria.Entity.Security;
import welleria.Entity.User;

/**
 * Setup as the installer (first install into a database of its own) and as the menu's
 * Backup/Restore screen on the test database. Setup writes config/database.properties in the
 * working directory; each test puts back the file TestDB wrote.
 */
public class SetupTest {
	private static final ResourceBundle err = ResourceBundle.getBundle("ErrorFile");
	private static final ResourceBundle setupStrings = ResourceBundle.getBundle("SetupStrings");
	private static final File PROPERTIES = new File("config/database.properties");
	/**
	 * The properties file as TestDB left it; the install test also compares against it to show
	 * that a refused setup wrote nothing.
	 */
	private byte[] savedProperties;

	@Before
	public void keepProperties() throws Exception {
		TestDB.setUp();
		// Read after setUp, so the saved copy is the file that points at the test database.
		savedProperties = Files.readAllBytes(PROPERTIES.toPath());
	}

	@After
	public void putBackProperties() throws Exception {
		// Runs even when a test fails, so a half-written install does not point later tests at
		// another database.
		Files.write(PROPERTIES.toPath(), savedProperties);
	}

	// ---------------------------------------------------------------- job 1: first install

	@Test
	public void firstInstallThenAdminLogsIn() throws Exception {
		// A database of its own, dropped first so that every run goes through the unknown-database
		// path.
		String db = TestDB.dbName() + "_setup";
		exec("DROP DATABASE IF EXISTS " + db);
		// Setup.main opens the installer frame and returns, so the frame is then found by its
		// title.
		Setup.main(new String[] { "en" });
		JFrame frame = waitForFrame("Install DC Inventory");
		Setup setup = find(Setup.class, frame);
		NoExit noExit = new NoExit();
		DialogWatcher w = DialogWatcher.start();
		// Started now; the timer polls every 200 ms until the company dialog of the last setup
		// step appears.
		Timer companyStep = fillCompanyDialog("H8C", "H8 Install Co");
		int[] before = new int[1];
		try {
			// a wrong password gives 3-10017
			type(setup, "dbNameText", db);
			edt(() -> {
				((JTextComponent) get(setup, "usernameText")).setText("root");
				((TextField) get(setup, "passwordText")).setText("wrong");
			});
			click(setup, "testConnectionButton");
			assertTrue(w.saw(MessageFormat.format(err.getString("3-10017"), "root")));
			// an unknown database offers CREATE DATABASE
			edt(() -> ((TextField) get(setup, "passwordText")).setText(""));
			// Yes is queued for the offer to create the database, so both the offer and its
			// confirmation appear in the messages.
			w.answer(JOptionPane.YES_OPTION);
			click(setup, "testConnectionButton");
			assertTrue(w.saw(MessageFormat.format(err.getString("3-10008"), err.getString("database"), db)));
			assertTrue(w.saw(MessageFormat.format(err.getString("0-10016"), err.getString("database"), db)));
			// A non-null result means the database now exists on the server.
			assertNotNull(scalar("SHOW DATABASES LIKE '" + db + "'"));

			// the restore tab proposes config/IniDB_en_US_<db version>.sql under the working directory
			edt(() -> ((JTabbedPane) get(setup, "tabbedPane")).setSelectedIndex(1));
			JTextComponent sqlFile = (JTextComponent) get(setup, "sqlRestoreText");
			assertEquals(new File(System.getProperty("user.dir"), "config/IniDB_en_US_1.04.sql").getPath(), sqlFile.getText());
			// Replaced by the same file name under TestDB.repo(), since the working directory need
			// not hold the script.
			edt(() -> sqlFile.setText(new File(TestDB.repo(), "config/IniDB_en_US_1.04.sql").getPath()));
			assertEquals("DCADMIN", ((JTextComponent) get(setup, "dcAdminText")).getText());

			// All three module boxes must be visible and ticked by default; the checksum checks
			// below look for the same three modules.
			for (String box : new String[] { "ivCheckBox", "buCheckBox", "biCheckBox" }) {
				AbstractButton b = (AbstractButton) get(setup, box);
				assertTrue(box, b.isVisible() && b.isSelected());
			}
			// an admin password under 3 characters gives 4-10130
			TextField adminPassword = (TextField) get(setup, "dcAdminPasswordText");
			edt(() -> adminPassword.setText("ab"));
			click(setup, "setupButton");
			String passwordLabel = ((javax.swing.JLabel) get(setup, "passwordLabel")).getText();
			// The message takes the label, the length typed (2 for "ab") and the minimum length
			// (3).
			assertTrue(w.saw(MessageFormat.format(err.getString("4-10130"), passwordLabel, 2, 3)));
			assertTrue(java.util.Arrays.equals(savedProperties, Files.readAllBytes(PROPERTIES.toPath()))); // nothing written

			// Setup: writes the properties, restores, writes admin and system, then the company dialog, then exits
			edt(() -> adminPassword.setText("secret"));
			// Holds the message count before the final click, so that only later messages are
			// searched for 4-10001.
			before[0] = w.messages().size();
			// The manager turns Setup's System.exit into a SecurityException and keeps the status;
			// it is removed in finally so later code can exit normally.
			System.setSecurityManager(noExit);
			try {
				click(setup, "setupButton");
			} catch (InvocationTargetException e) {
				assertTrue(String.valueOf(e.getCause()), e.getCause() instanceof SecurityException);
			} finally {
				System.setSecurityManager(null);
			}
		} finally {
			// Stopped in every case so the timer does not keep polling after a failure.
			companyStep.stop();
			w.stop();
			edt(() -> frame.dispose());
		}
		assertEquals(Integer.valueOf(0), noExit.status);
		// Earlier steps showed expected errors, so only messages from the final click are checked.
		for (String m : w.messages().subList(before[0], w.messages().size())) {
			assertFalse(m, m.contains(err.getString("4-10001")));
		}
		assertTrue(w.saw(setupStrings.getString("msg03")));
		assertTrue(w.saw(setupStrings.getString("msg06")));

		Properties props = new Properties();
		try (FileInputStream in = new FileInputStream(PROPERTIES)) {
			props.load(in);
		}
		// The database name must be stored encoded, not in plain text, and still decode back to
		// the name.
		assertFalse(props.getProperty("jdbc.dbname").contains(db));
		assertEquals(db, PBECoder.PBEdec(props.getProperty("jdbc.dbname")));
		assertEquals("root", PBECoder.PBEdec(props.getProperty("jdbc.username")));

		// The URL is built from entries of Constants.DBSERVER around host, port and the new
		// database name, and connects as root with the empty password used above.
		try (Connection c = DriverManager.getConnection(MessageFormat.format(Constants.DBSERVER[0][2], TestDB.HOST,
				TestDB.PORT) + db + Constants.DBSERVER[0][4], "root", "")) {
			ResultSet rs = c.createStatement().executeQuery("SELECT AdminLoginName, PrimaryCompany, CheckSum FROM system");
			assertTrue(rs.next());
			assertEquals("DCADMIN", rs.getString(1));
			assertEquals("H8C", rs.getString(2));
			String checkSum = rs.getString(3);
			int free = Security.decryptCheckSum(checkSum, true); // the ticked boxes (hidden ones too)
			// Each of the three ticked modules must be reported installed by the decoded value.
			for (String module : new String[] { "IV", "BU", "BI" }) {
				assertTrue(module, Security.checkInstalledByKey(module, free));
			}
			assertEquals(0, Security.decryptCheckSum(checkSum.substring(30), false)); // free edition
			rs = c.createStatement().executeQuery("SELECT Password, SecurityLevel FROM staff WHERE LoginName='DCADMIN'");
			assertTrue(rs.next());
			// The staff password is stored Base64-encoded, so decoding gives back the admin
			// password typed above.
			assertEquals("secret", Security.decodeBASE64(rs.getString(1)));
			rs = c.createStatement().executeQuery("SELECT GROUP_CONCAT(ModuleCode ORDER BY ModuleCode) FROM module WHERE Available");
			assertTrue(rs.next());
			// Only BU and IV are marked available, though BI was ticked too; ORDER BY inside
			// GROUP_CONCAT keeps the order fixed.
			assertEquals("BU,IV", rs.getString(1));
			rs = c.createStatement().executeQuery("SELECT (SELECT Name FROM company WHERE Code='H8C'),"
					+ " (SELECT COUNT(*) FROM booleansettings WHERE CompanyCode='H8C'), (SELECT COUNT(*) FROM boolsetoriginal)");
			assertTrue(rs.next());
			assertEquals("H8 Install Co", rs.getString(1));
			// The new company has at least one boolean setting, and exactly as many as the
			// original table, one copy of each.
			assertTrue(rs.getInt(2) > 0);
			assertEquals(rs.getInt(3), rs.getInt(2));
		}

		// the main window's login (LoginPanel) lets that admin in, on the new database
		LoginPanel login = onEdt(() -> new LoginPanel());
		edt(() -> {
			((JTextComponent) get(login, "userText")).setText("dcadmin");
			((JTextComponent) get(login, "passwordField")).setText("secret");
			((JComboBox<?>) get(login, "companyCombo")).setSelectedItem("H8C");
		});
		click(login, "enterButton");
		// Read after the click returns; the admin comes back with security level "0" and the
		// company name written by the company dialog.
		User admin = login.getLoginUser();
		assertEquals("DCADMIN", admin.getUserName());
		assertEquals("H8C", admin.getCompanyCode());
		assertEquals("H8 Install Co", admin.getCompany());
		assertEquals("0", admin.getSecurityLevel());
	}

	// ---------------------------------------------------------------- job 2: backup from the menu

	@Test
	public void backupWritesTheDumpAndAsksBeforeOverwriting() throws Exception {
		// Built with an admin user, Setup opens as the menu screen instead of the installer.
		Setup setup = onEdt(() -> new Setup(TestDB.admin()));
		File dump = new File("h8backup/dc.sql").getAbsoluteFile();
		// The result of delete is ignored; a missing file is the state wanted.
		dump.delete();
		DialogWatcher w = DialogWatcher.start();
		try {
			saveBackupUser(setup, w);
			// the default name drops the date's spaces, not those of a working folder
			String dir = System.getProperty("user.dir");
			// user.dir is changed only while the tab is selected, because the default backup name
			// is built from it when the tab opens.
			System.setProperty("user.dir", dir + "/h8 dir");
			try {
				edt(() -> ((JTabbedPane) get(setup, "tabbedPane")).setSelectedIndex(2));
			} finally {
				System.setProperty("user.dir", dir);
			}
			JTextComponent backupFile = (JTextComponent) get(setup, "sqlBackupText");
			// The folder's space must survive in the default name.
			assertTrue(backupFile.getText(), backupFile.getText().startsWith(dir + "/h8 dir/Backup("));
			edt(() -> backupFile.setText(dump.getPath()));
			click(setup, "backupButton");
			assertTrue(w.saw(setupStrings.getString("msg04")));
			assertTrue(dump.exists());
			String text = new String(Files.readAllBytes(dump.toPath()), StandardCharsets.UTF_8);
			// The dump must hold the company table's definition and the test company's code as a
			// quoted value.
			assertTrue(text.contains("CREATE TABLE `company`"));
			assertTrue(text.contains("'" + TestDB.COMPANY + "'"));

			// the same file again: asked before overwriting (3-10006); No leaves it as it is
			long length = dump.length();
			// Answers go to the dialogs in the order queued; the size check below shows that the
			// dump was not rewritten.
			w.answer(JOptionPane.YES_OPTION, JOptionPane.NO_OPTION);
			click(setup, "backupButton");
			assertTrue(w.saw(MessageFormat.format(err.getString("3-10006"), dump.getName(), "")));
			assertEquals(length, dump.length());
		} finally {
			w.stop();
		}
	}

	// ---------------------------------------------------------------- job 3: restore a backup from the menu

	@Test
	public void restoreDropsAndRefillsTheDatabase() throws Exception {
		exec("DELETE FROM company WHERE Code IN ('H8R', 'H8X')");
		// A semicolon inside a value must come back intact after the restore; this is checked at
		// the end.
		exec("INSERT INTO company (Code, Name) VALUES ('H8R', 'be;fore')");
		Setup setup = onEdt(() -> new Setup(TestDB.admin()));
		File dump = new File("h8restore.sql").getAbsoluteFile();
		dump.delete();
		DialogWatcher w = DialogWatcher.start();
		try {
			saveBackupUser(setup, w);
			edt(() -> ((JTabbedPane) get(setup, "tabbedPane")).setSelectedIndex(2));
			edt(() -> ((JTextComponent) get(setup, "sqlBackupText")).setText(dump.getPath()));
			click(setup, "backupButton");
			assertTrue(dump.exists());
			// Changes made after the backup, which the restore must undo: the rename is reverted
			// and H8X disappears.
			exec("UPDATE company SET Name='after' WHERE Code='H8R'");
			exec("INSERT INTO company (Code, Name) VALUES ('H8X', 'new')");

			// a missing file gives 4-10116
			edt(() -> ((JTabbedPane) get(setup, "tabbedPane")).setSelectedIndex(1));
			JTextComponent restoreFile = (JTextComponent) get(setup, "sqlRestoreText");
			assertEquals(new File(System.getProperty("user.dir"), "config/Backup.sql").getPath(), restoreFile.getText());
			edt(() -> restoreFile.setText(new File("h8missing.sql").getAbsolutePath()));
			click(setup, "restoreButton");
			// The expected message has an empty first argument and the full path as the second.
			assertTrue(w.saw(MessageFormat.format(err.getString("4-10116"), "", new File("h8missing.sql").getAbsolutePath())));
			// a folder can't be read: the database stays as it is
			edt(() -> restoreFile.setText(new File(".").getAbsolutePath()));
			click(setup, "restoreButton");
			// msg03a marks the refused restore; H8X still existing shows the database was not
			// dropped.
			assertTrue(w.messages().toString(), w.saw(setupStrings.getString("msg03a")));
			assertEquals("new", scalar("SELECT Name FROM company WHERE Code='H8X'"));

			edt(() -> restoreFile.setText(dump.getPath()));
			click(setup, "restoreButton");
			// msg031 names the test database being restored.
			assertTrue(w.saw(MessageFormat.format(setupStrings.getString("msg031"), TestDB.dbName())));
			assertTrue(w.saw(setupStrings.getString("msg03")));
			for (String m : w.messages()) {
				assertFalse(m, m.contains(err.getString("4-10001")));
			}
		} finally {
			w.stop();
		}
		assertEquals("be;fore", scalar("SELECT Name FROM company WHERE Code='H8R'"));
		assertEquals(null, scalar("SELECT Name FROM company WHERE Code='H8X'"));
		assertEquals(TestDB.COMPANY_NAME, scalar("SELECT Name FROM company WHERE Code=?", TestDB.COMPANY));
		// Only H8R needs removing, since the restore already took away H8X.
		exec("DELETE FROM company WHERE Code='H8R'");
	}

	/**
	 * mysqldump needs a backup user with a password (an empty -p asks on the terminal): one is
	 * made here and saved on the Connection tab (Save, which tests both users first).
	 */
	private static void saveBackupUser(Setup setup, DialogWatcher w) throws Exception {
		for (String host : new String[] { "localhost", "127.0.0.1" }) {
			exec("CREATE USER IF NOT EXISTS 'dcbackup'@'" + host + "' IDENTIFIED BY 'dcbackup1'");
			exec("GRANT ALL PRIVILEGES ON *.* TO 'dcbackup'@'" + host + "'");
		}
		edt(() -> {
			((JTextComponent) get(setup, "usernameBRText")).setText("dcbackup");
			((TextField) get(setup, "passwordBRText")).setText("dcbackup1");
		});
		click(setup, "savePropertiesFileButton");
		// The success message names the server type the screen shows.
		assertTrue(w.saw(MessageFormat.format(setupStrings.getString("msg02"), "MariaDB / MySQL")));
	}

	/** drives the setup-mode company dialog when it shows: code, name, then "complete setup" */
	private static Timer fillCompanyDialog(String code, String name) {
		// A Swing Timer runs its check on the event thread every 200 ms and stops itself at the
		// first showing dialog holding a CompanySettings, so the dialog is filled once.
		Timer timer = new Timer(200, null);
		timer.addActionListener(e -> {
			for (Window window : Window.getWindows()) {
				CompanySettings panel = window instanceof JDialog && window.isShowing() ? find(CompanySettings.class, window) : null;
				if (panel != null) {
					timer.stop();
					((JComboBox<?>) get(panel, "companyCombo")).setSelectedItem(code);
					((JTextComponent) get(panel, "nameText")).setText(name);
					((AbstractButton) get(panel, "restoreButton")).doClick();
				}
			}
		});
		timer.start();
		return timer;
	}

	/** types the text as a user would: the field's key listeners see the key release */
	private static void type(Object screen, String field, String text) throws Exception {
		JTextComponent f = (JTextComponent) get(screen, field);
		edt(() -> {
			f.setText(text);
			// A key release with no character, so the event reaches the listeners without changing
			// the text set just before.
			f.dispatchEvent(new KeyEvent(f, KeyEvent.KEY_RELEASED, System.currentTimeMillis(), 0, KeyEvent.VK_END,
					KeyEvent.CHAR_UNDEFINED));
		});
	}

	/**
	 * Polls 100 times at 100 ms, about ten seconds, for a showing JFrame whose title is exactly
	 * the one given.
	 */
	private static JFrame waitForFrame(String title) throws Exception {
		for (int i = 0; i < 100; i++) {
			for (Frame f : Frame.getFrames()) {
				if (f instanceof JFrame && f.isShowing() && title.equals(f.getTitle())) {
					return (JFrame) f;
				}
			}
			Thread.sleep(100);
		}
		throw new AssertionError("no window " + title);
	}

	/** refuses System.exit and keeps its status */
	private static class NoExit extends SecurityManager {
		/**
		 * Volatile because checkExit runs on the event thread while the test thread reads the
		 * value.
		 */
		volatile Integer status;

		/**
		 * Both checkPermission overloads allow everything, so installing this manager blocks
		 * nothing except exit.
		 */
		@Override
		public void checkPermission(Permission perm) {
		}

		@Override
		public void checkPermission(Permission perm, Object context) {
		}

		@Override
		public void checkExit(int s) {
			// The status is stored before throwing, so the test can check it after the refused
			// exit.
			status = s;
			throw new SecurityException("exit " + s);
		}
	}
}
