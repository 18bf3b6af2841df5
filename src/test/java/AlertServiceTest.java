/*
 * Runs DCThread and Backup against a database prepared by TestDB, a local MailServer and
 * mysqldump, then checks their files, mail and console output. Each test sets system and module
 * rows through exec, then starts threads or calls run() directly. capture() tees System.out into
 * the static log until release(), and waitForConsole polls that log to keep the test in step with
 * the threads. backupUser creates a database account and stores its name and password, encoded by
 * PBECoder, under the jdbc.backup keys of config/database.properties.
 */
import static org.junit.Assert.*;
import static testsupport.TestDB.exec;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.text.MessageFormat;
import java.time.LocalDateTime;
import java.util.Locale;
import java.util.Properties;
import java.util.ResourceBundle;

import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.junit.Test;

import bi.Backup;
import testsupport.MailServer;
import testsupport.TestDB;
import welleria.Entity.PBECoder;
import welleria.Entity.Security;
import welleria.Entity.User;

/**
 * The background service (biService's DCThreads) in service mode: one pass of IV and BU due a
 * few seconds ahead, each mailing the administrator; modules not available or not installed.
 */
public class AlertServiceTest {
	/**
	 * Expected console lines are built from this same bundle, so the asserts follow its wording.
	 */
	private static ResourceBundle biStrings = ResourceBundle.getBundle("BIStrings");
	private static PrintStream console;
	private static ByteArrayOutputStream log;

	@Test
	public void dueIvAndBuRunMailTheAdminAndEndOnceAlertIsOff() throws Exception {
		MailServer mail = MailServer.start();
		TestDB.setUp();
		// The mail password is stored in the Base64 form made by Security.encodeBASE64, and the
		// port is the one the local mail server listens on.
		exec("UPDATE system SET smtpServer='127.0.0.1', Port=?, AlertEmailSender='alerts@example.com', EmailPassword=?,"
				+ " CheckPeriod=1, BackupCmdPath=''", mail.port(), Security.encodeBASE64("secret"));
		exec("UPDATE staff SET email='boss@example.com' WHERE LoginName=?", TestDB.ADMIN);
		// Its class H15S is the one given to the IV thread below, and its number is expected in
		// row 4 of the alert workbook.
		exec("INSERT INTO product (ProductNo, ProductClass, AlertMinQty) VALUES ('H15-SVC', 'H15S', 10)");
		backupUser();
		// Four seconds ahead leaves time for both threads to start and print their waiting line
		// before the run is due.
		LocalDateTime due = LocalDateTime.now().plusSeconds(4);
		exec("UPDATE module SET Available=1, Alert=1, ByWeek=0, AutoRunDate=?, AutoRunTime=? WHERE ModuleCode IN ('IV', 'BU')",
				java.sql.Date.valueOf(due.toLocalDate()), java.sql.Time.valueOf(due.toLocalTime()));
		new File("h15service").mkdirs();
		// The expected file names are the path prefix given to each thread plus the due date and
		// an extension.
		File alert = new File("h15service/InvAlert" + due.toLocalDate() + ".xlsx");
		File dump = new File("h15service/Backup" + due.toLocalDate() + ".sql");

		capture();
		try {
			DCThread iv = new DCThread("IV", "h15service/InvAlert", new String[] { "H15S" }, true, null, serviceUser());
			DCThread bu = new DCThread("BU", null, null, false, "h15service/Backup", serviceUser());
			iv.start();
			bu.start();
			// both have read Alert and wait for the due time: Alert off ends them after this run
			waitForConsole(MessageFormat.format(biStrings.getString("NextCheckingTime"), "IV", 0));
			waitForConsole(MessageFormat.format(biStrings.getString("NextCheckingTime"), "BU", 0));
			exec("UPDATE module SET Alert=0 WHERE ModuleCode IN ('IV', 'BU')");
			// The 60-second bound turns a thread that never ends into a failed assertion instead
			// of a hung test.
			iv.join(60000);
			bu.join(60000);
			assertFalse(iv.isAlive() || bu.isAlive());

			// waitFor polls the received mail for up to 5000 ms, first for the workbook
			// attachment, then for the subject naming the dump path.
			assertTrue(mail.waitFor("filename=" + alert.getName(), 5000));
			assertTrue(mail.waitFor("Subject: " + ResourceBundle.getBundle("SetupStrings").getString("msg04")
					+ "(" + dump.getPath() + ")", 5000));
		} finally {
			// Restores System.out even when an assertion fails inside the try.
			release();
			mail.stop();
		}
		// Each thread is expected to print its module code, then this text, when it finds Alert
		// off and exits.
		String noAlert = ": " + biStrings.getString("NoAlert") + ", " + biStrings.getString("Exit");
		assertTrue(log.toString(), log.toString().contains("IV" + noAlert) && log.toString().contains("BU" + noAlert));
		// IV: the alert workbook, mailed to the administrator
		assertEquals("H15-SVC", WorkbookFactory.create(alert).getSheet("InvAlert").getRow(4).getCell(0).toString());
		assertTrue(mail.output().contains("To: boss@example.com")
				&& mail.output().contains("Subject: " + ResourceBundle.getBundle("ProductStrings").getString("InvAlertMsg")));
		// BU: the dump from mysqldump
		assertTrue(new String(Files.readAllBytes(dump.toPath()), "UTF-8").contains("CREATE TABLE `module`"));
	}

	/** a dump into a folder with a space succeeds; one with a wrong backup password fails although mysqldump leaves the file */
	@Test
	public void aDumpWithAWrongBackupPasswordFails() throws Exception {
		TestDB.setUp();
		backupUser();
		new File("h15 backup").mkdirs();
		String good = "h15 backup/Good.sql", bad = "h15 backup/Bad.sql";
		new File(good).delete();
		// The dump into a folder with a space must succeed first, so the failure below can only
		// come from the password.
		assertTrue("a dump into a folder with a space failed", new Backup("mysqldump", good, serviceUser()).backup("mysqldump", good));
		Properties settings = new Properties();
		try (FileInputStream in = new FileInputStream("config/database.properties")) {
			settings.load(in);
		}
		// Only the password changes, encoded with PBEenc as the setting is stored.
		settings.put("jdbc.backuppassword", PBECoder.PBEenc("wrong"));
		try (FileOutputStream out = new FileOutputStream("config/database.properties")) {
			settings.store(out, null);
		}
		try {
			assertFalse("a failed dump reported success", new Backup("mysqldump", bad, serviceUser()).backup("mysqldump", bad));
		} finally {
			// Writing the correct login back in finally keeps later tests from running with the
			// wrong password.
			backupUser();
		}
	}

	/** a fixed run date that has passed is checked again, not run again at every check */
	@Test
	public void aPassedRunDateDoesNotRunAgain() throws Exception {
		TestDB.setUp();
		// Saved so the finally block can restore it.
		Object period = TestDB.scalar("SELECT CheckPeriod FROM system");
		LocalDateTime past = LocalDateTime.now().minusMinutes(5);
		exec("UPDATE system SET CheckPeriod=0");
		exec("UPDATE module SET Available=1, Alert=1, ByWeek=0, AutoRunDate=?, AutoRunTime=? WHERE ModuleCode='BI'",
				java.sql.Date.valueOf(past.toLocalDate()), java.sql.Time.valueOf(past.toLocalTime()));
		capture();
		try {
			DCThread bi = new DCThread("BI", null, null, false, null, serviceUser());
			bi.start();
			// Only the first 30 characters of the formatted message are matched, so the numbers
			// the thread prints need not equal -5 and 0.
			waitForConsole(MessageFormat.format(biStrings.getString("LeftTimeError"), "BI", -5, 0).substring(0, 30));
			exec("UPDATE module SET Alert=0 WHERE ModuleCode='BI'");
			bi.join(60000);
		} finally {
			release();
			exec("UPDATE system SET CheckPeriod=?", period);
		}
		assertFalse(log.toString(), log.toString().contains("BI: running"));
	}

	@Test
	public void aModuleNotAvailableOrNotInstalledStops() throws Exception {
		TestDB.setUp();
		exec("UPDATE module SET Available=0 WHERE ModuleCode='BU'");
		exec("UPDATE module SET Available=1, Alert=1 WHERE ModuleCode='SO'"); // the free edition has IV, BU, BI
		capture();
		try {
			// run() executes on the test's own thread, so each call returns only when that
			// module's check has ended.
			new DCThread("BU", null, null, false, "Backup", serviceUser()).run();
			new DCThread("SO", "InvAlert", null, true, "Backup", serviceUser()).run();
		} finally {
			release();
			exec("UPDATE module SET Available=1 WHERE ModuleCode='BU'");
			exec("UPDATE module SET Available=0, Alert=0 WHERE ModuleCode='SO'");
		}
		String notAvailable = biStrings.getString("NotAvailable");
		// The BU message ends the line, while the SO message is followed by "!".
		assertTrue(log.toString(), log.toString().contains("BU: " + notAvailable + System.lineSeparator()));
		assertTrue(log.toString(), log.toString().contains("SO: " + notAvailable + "!"));
	}

	private static User serviceUser() {
		User user = new User();
		user.setUserName("AlertService");
		user.setLocale(new Locale("en", "US"));
		return user;
	}

	/** mysqldump needs a backup user with a password (an empty -p asks on the terminal), as SetupTest saves one */
	private static void backupUser() throws Exception {
		// A MySQL account is matched by host, so one is made for each of the two local host names
		// a client may connect with.
		for (String host : new String[] { "localhost", "127.0.0.1" }) {
			exec("CREATE USER IF NOT EXISTS 'dcbackup'@'" + host + "' IDENTIFIED BY 'dcbackup1'");
			exec("GRANT ALL PRIVILEGES ON *.* TO 'dcbackup'@'" + host + "'");
		}
		Properties settings = new Properties();
		try (FileInputStream in = new FileInputStream("config/database.properties")) {
			settings.load(in);
		}
		settings.put("jdbc.backupuser", PBECoder.PBEenc("dcbackup"));
		settings.put("jdbc.backuppassword", PBECoder.PBEenc("dcbackup1"));
		try (FileOutputStream out = new FileOutputStream("config/database.properties")) {
			settings.store(out, "Initial Setup, url=dbSever + dbName + charsetText.");
		}
	}

	/** System.out also goes to log until release() */
	private static void capture() {
		console = System.out;
		log = new ByteArrayOutputStream();
		// The second argument turns on auto-flush, so each println reaches the log while the
		// thread is still running.
		System.setOut(new PrintStream(new OutputStream() {
			public void write(int b) {
				console.write(b);
				log.write(b);
			}

			public void write(byte[] b, int off, int len) {
				console.write(b, off, len);
				log.write(b, off, len);
			}
		}, true));
	}

	private static void release() {
		System.setOut(console);
	}

	private static void waitForConsole(String text) throws InterruptedException {
		// Polls every 50 ms at most 200 times, about ten seconds, and on timeout fails with the
		// whole log as the message.
		for (int i = 0; !log.toString().contains(text); i++) {
			assertTrue(log.toString(), i < 200);
			Thread.sleep(50);
		}
	}
}
