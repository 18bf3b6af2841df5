/*
 * Tests the Upgrade window and its headless mode. A fake installed folder under upgrade-installed
 * holds an empty dc.jar, a reflib jar whose manifest carries a version, and a connection file.
 * Pressing Upgrade against it copies the new layout, converts the connection settings and restamps
 * the database version. @Before saves the properties file, the DCPath preference and the CheckSum,
 * and writes a reflib jar into the working directory; @After puts all three back and disposes the
 * window. Runs that end in System.exit go through child JVMs started by UpdateVersionTest.java.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static testsupport.Swing.get;
import static testsupport.TestDB.exec;
import static testsupport.TestDB.scalar;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.sql.ResultSet;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.jar.Attributes;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;
import java.util.prefs.Preferences;

import javax.swing.JButton;
import javax.swing.JTextPane;
import javax.swing.Timer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import inventory.print.ImagePrinterJob;
import testsupport.DialogWatcher;
import testsupport.TestDB;
import welleria.Class.Constants;
import welleria.Entity.PBECoder;
import welleria.Entity.Security;

/**
 * Upgrade with the working directory as the new layout (TestDB's config/ plus a
 * reflib/DCInventory.jar of this build) and "upgrade-installed" as the installed folder.
 * Upgrade swaps config/database.properties; each test puts back the file TestDB wrote, the
 * CheckSum and the stored DCPath preference.
 */
public class UpgradeTest {
	private static final ResourceBundle setupStrings = ResourceBundle.getBundle("SetupStrings");
	private static final File PROPERTIES = new File("config/database.properties");
	/**
	 * Keys whose values are PBE-encoded; settings decodes every one of them for the plain form.
	 */
	private static final String[] PBE_KEYS = { "jdbc.dbserver", "jdbc.dbname", "jdbc.username", "jdbc.password",
			"jdbc.backupuser", "jdbc.backuppassword" };
	private final Preferences prefs = Preferences.userRoot().node(Constants.PackageName.toLowerCase());
	private byte[] savedProperties;
	private String savedPath;
	private String savedCheckSum;
	private Upgrade upgrade;
	private List<String> dialogs;

	@Before
	public void keep() throws Exception {
		TestDB.setUp();
		savedProperties = Files.readAllBytes(PROPERTIES.toPath());
		savedPath = prefs.get(Constants.DCPath, null);
		savedCheckSum = (String) scalar("SELECT CheckSum FROM system");
		// The working directory's jar plays the new build and carries
		// Security.getDefaultVersion()[0] as its version.
		jar(new File("reflib/DCInventory.jar"), Security.getDefaultVersion()[0]);
	}

	@After
	public void putBack() throws Exception {
		if (upgrade != null) upgrade.dispose();
		Files.write(PROPERTIES.toPath(), savedProperties);
		// Removes the extra properties file an upgrade may leave in config.
		new File("config/database dcbk.properties").delete();
		exec("UPDATE system SET CheckSum = ?", savedCheckSum);
		// A preference that was absent before is removed, not stored as an empty value.
		if (savedPath == null) prefs.remove(Constants.DCPath);
		else prefs.put(Constants.DCPath, savedPath);
	}

	// ---------------------------------------------------------------- job 1: from 1.1-362 / 1.03

	@Test
	public void upgradesAnOlderInstall() throws Exception {
		// The old install starts as a full copy of the test database's tables and is then cut
		// back.
		String old = TestDB.dbName() + "_old";
		exec("DROP DATABASE IF EXISTS " + old);
		exec("CREATE DATABASE " + old);
		List<String> tables = new ArrayList<String>();
		ResultSet rs = TestDB.conn().createStatement().executeQuery("SHOW TABLES");
		while (rs.next()) tables.add(rs.getString(1));
		for (String t : tables) {
			// CREATE TABLE LIKE copies the structure and keys, and INSERT SELECT the rows.
			exec("CREATE TABLE " + old + "." + t + " LIKE " + t);
			exec("INSERT INTO " + old + "." + t + " SELECT * FROM " + t);
		}
		// The removals below take away what the upgrade must put back, and the extra
		// InvIn_I_NeedOrd row is one it must remove; the asserts at the end check the results.
		exec("ALTER TABLE " + old + ".typelist DROP PRIMARY KEY");
		exec("ALTER TABLE " + old + ".inventorycurdetail DROP FreeSample");
		exec("ALTER TABLE " + old + ".inventoryhisdetail DROP FreeSample");
		exec("DELETE FROM " + old + ".accessscreen WHERE Screen IN ('ProductUnpack', 'UnpackOrderPrint', 'InvHisByProdDate')");
		exec("DELETE FROM " + old + ".typelistlength WHERE Category = 'InvUReason'");
		// AND binds tighter than OR, so this deletes all InvUReason rows, InvAReason types above
		// 003, and Inv_Type U and V.
		exec("DELETE FROM " + old + ".typelist WHERE Category = 'InvUReason' OR Category = 'InvAReason' AND Type > '003'"
				+ " OR Category = 'Inv_Type' AND Type IN ('U', 'V')");
		exec("DELETE FROM " + old + ".boolsetoriginal WHERE Type = 'Inv_Upk_AutoOrd'");
		exec("DELETE FROM " + old + ".booleansettings WHERE Type = 'Inv_Upk_AutoOrd'");
		exec("INSERT INTO " + old + ".booleansettings (CompanyCode, Type) VALUES (?, 'InvIn_I_NeedOrd')", TestDB.COMPANY);
		// The working properties point at the old database so that UpdateVersion stamps it.
		store(PROPERTIES, settings(old, false));
		UpdateVersionTest.java(0, "UpdateVersion", "1.1-362", "1.03", "pass");
		File installed = install("1.1-362", settings(old, true)); // 1.1-362 kept the connection file plain

		String log = press(installed.getPath());
		assertEquals(log, setupStrings.getString("Complete"), button("upgradeButton").getText());
		// Exactly one dialog, the confirmation answered Yes in press.
		assertEquals("only the confirmation, no SQL error: " + dialogs, 1, dialogs.size());
		assertEquals("1.2-416", Security.getVersionOfJar(installed.getPath() + "/reflib/DCInventory.jar"));
		File converted = new File(installed, "config/database.properties");
		assertEquals(old, PBECoder.PBEdec(load(converted).getProperty("jdbc.dbname")));
		// Copying the converted file over the working one makes the version reads below go to the
		// old database.
		Files.copy(converted.toPath(), PROPERTIES.toPath(), StandardCopyOption.REPLACE_EXISTING);
		assertEquals("1.2-416", Security.getVersion(true));
		assertEquals("1.04", Security.getVersion(false));
		// 2 means both detail tables have FreeSample again.
		assertEquals(2L, scalar("SELECT COUNT(*) FROM information_schema.columns WHERE table_schema = ? AND column_name = 'FreeSample'"
				+ " AND table_name IN ('inventorycurdetail', 'inventoryhisdetail')", old));
		assertEquals(3L, scalar("SELECT COUNT(*) FROM " + old + ".typelist WHERE Category = 'InvUReason'"));
		assertEquals(1L, scalar("SELECT COUNT(*) FROM " + old + ".accessscreen WHERE Screen = 'ProductUnpack'"));
		assertEquals(1L, scalar("SELECT COUNT(*) FROM " + old + ".booleansettings WHERE Type = 'Inv_Upk_AutoOrd' AND CompanyCode = ?", TestDB.COMPANY));
		assertEquals(0L, scalar("SELECT COUNT(*) FROM " + old + ".booleansettings WHERE Type = 'InvIn_I_NeedOrd'"));
	}

	// ---------------------------------------------------------------- job 2: refusals

	@Test
	public void refusesNoDcJarThenUpToDateThenNewerDatabase() throws Exception {
		File installed = install("1.2-416", settings(TestDB.dbName(), false));
		// Without dc.jar the folder is refused with UErrorMsg01, which names the path.
		new File(installed, "dc.jar").delete();
		String log = press(installed.getPath());
		assertTrue(log, log.contains(MessageFormat.format(setupStrings.getString("UErrorMsg01"), installed.getPath())));

		// With dc.jar back, a folder already at 1.2-416 is refused as up to date with UMsg10, and
		// the button still reads Complete.
		new File(installed, "dc.jar").createNewFile();
		log = press(installed.getPath());
		assertTrue(log, log.contains(setupStrings.getString("UMsg10")));
		assertEquals(setupStrings.getString("Complete"), button("upgradeButton").getText());

		// The properties file is put back first, since the previous press may have swapped it;
		// then a database stamped 1.2-417 is newer and gives UErrorMsg08.
		Files.write(PROPERTIES.toPath(), savedProperties);
		Security.updateCheckSumStr("1.2-417", "1.04");
		log = press(installed.getPath());
		assertTrue(log, log.contains(setupStrings.getString("UErrorMsg08")));
	}

	/** a file that can't be copied into the installed folder stops the upgrade before it is stamped */
	@Test
	public void aFailedCopyStopsTheUpgrade() throws Exception {
		File installed = install("1.2-416", settings(TestDB.dbName(), false));
		// Stamped lower than the installed 1.2-416, so the upgrade goes ahead until the copy
		// fails.
		Security.updateCheckSumStr("1.2-415", "1.04");
		// A directory in the installed folder with the name of a working-directory file makes that
		// file's copy fail.
		File file = new File("h27-copy.txt"), folder = new File(installed, file.getName());
		file.createNewFile();
		folder.mkdirs(); // a folder where the file must go
		try {
			// The child must exit with 2 and report the copy error.
			String out = UpdateVersionTest.java(2, "UpgradeTest", installed.getPath());
			assertTrue(out, out.contains("Error in copying a folder."));
		} finally {
			file.delete();
			folder.delete();
		}
		// The stamp is still 1.2-415, so the failed copy stopped the upgrade before the version
		// was written.
		assertEquals("1.2-415", Security.getVersion(true));
	}

	/** child JVM of aFailedCopyStopsTheUpgrade: Upgrade pressed for the folder args[0] */
	public static void main(String[] args) throws Exception {
		UpgradeTest test = new UpgradeTest();
		test.press(args[0]);
		// Upgrade itself must exit with 2 during press; reaching this line gives 0, which the
		// parent test would reject.
		System.exit(0);
	}

	// ---------------------------------------------------------------- job 3: headless re-stamp

	@Test
	public void restampsWithoutAWindow() throws Exception {
		// The -D options come before the main class, so they apply to the child; the English
		// locale fixes the message text checked below.
		String out = UpdateVersionTest.java(0, "-Djava.awt.headless=true", "-Duser.language=en", "-Duser.country=US",
				"Upgrade", "x", "1.2-417", "1.04", "pass");
		assertTrue(out, out.contains("The version is updated to 1.2-417(System), 1.04(Database)."));
		assertEquals("1.2-417", Security.getVersion(true));
		assertEquals("1.04", Security.getVersion(false));
	}

	// ---------------------------------------------------------------- job 4: Print Logs

	@Test
	public void printsTheLog() throws Exception {
		// A press on a folder that does not exist still leaves text in the log to print.
		press(new File("no-such-folder").getAbsolutePath());
		// Cleared so a job left from an earlier test cannot make this one pass.
		ImagePrinterJob.last = null;
		Timer printDialog = ImagePrinterJob.pressPrint();
		try {
			button("printButton").doClick();
		} finally {
			// Stopped in finally, whether or not the click threw.
			printDialog.stop();
		}
		BufferedImage page = ImagePrinterJob.last.pages.get(0);
		// Any pixel whose RGB bits, alpha ignored, are not pure white shows the log was drawn on
		// the first page.
		boolean inked = false;
		for (int y = 0; y < page.getHeight() && !inked; y++)
			for (int x = 0; x < page.getWidth() && !inked; x++)
				inked = (page.getRGB(x, y) & 0xffffff) != 0xffffff;
		assertTrue(inked);
	}

	// ---------------------------------------------------------------- helpers

	/** a new Upgrade window on the path, Upgrade pressed (Yes to its confirmation); gives the log */
	private String press(String installedPath) throws Exception {
		// Each press works on a fresh Upgrade window; the earlier one is disposed.
		if (upgrade != null) upgrade.dispose();
		upgrade = new Upgrade(installedPath);
		upgrade.setVisible(true);
		DialogWatcher w = DialogWatcher.start();
		try {
			button("upgradeButton").doClick();
		} finally {
			w.stop();
		}
		// Kept for callers that count the dialogs of the last press.
		dialogs = w.messages();
		JTextPane pane = (JTextPane) get(upgrade, "messageTextPane");
		return pane.getDocument().getText(0, pane.getDocument().getLength());
	}

	private JButton button(String field) throws Exception {
		return (JButton) get(upgrade, field);
	}

	/** the installed folder: dc.jar, reflib/DCInventory.jar of that version, config/database.properties */
	private static File install(String version, Properties settings) throws Exception {
		// Reused across tests: directories and dc.jar are created if missing, and the jar and the
		// properties file are overwritten.
		File dir = new File("upgrade-installed").getAbsoluteFile();
		new File(dir, "config").mkdirs();
		new File(dir, "dc.jar").createNewFile();
		jar(new File(dir, "reflib/DCInventory.jar"), version);
		store(new File(dir, "config/database.properties"), settings);
		return dir;
	}

	/**
	 * An empty jar that carries only a manifest with Implementation-Version set to the version.
	 */
	private static void jar(File file, String version) throws Exception {
		file.getParentFile().mkdirs();
		Manifest manifest = new Manifest();
		manifest.getMainAttributes().put(Attributes.Name.MANIFEST_VERSION, "1.0");
		manifest.getMainAttributes().put(Attributes.Name.IMPLEMENTATION_VERSION, version);
		new JarOutputStream(new FileOutputStream(file), manifest).close();
	}

	/** TestDB's connection settings for database db: PBE-encoded, or plain as before 1.1-362 */
	private Properties settings(String db, boolean plain) throws Exception {
		Properties p = new Properties();
		p.load(new ByteArrayInputStream(savedProperties));
		p.put("jdbc.dbname", PBECoder.PBEenc(db));
		for (String key : PBE_KEYS)
			if (plain) p.put(key, PBECoder.PBEdec(p.getProperty(key)));
		return p;
	}

	private static void store(File file, Properties p) throws Exception {
		try (FileOutputStream out = new FileOutputStream(file)) {
			p.store(out, null);
		}
	}

	private static Properties load(File file) throws Exception {
		Properties p = new Properties();
		try (FileInputStream in = new FileInputStream(file)) {
			p.load(in);
		}
		return p;
	}
}
