package testsupport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.Properties;

import welleria.Class.Constants;
import welleria.Class.Converter;
import welleria.Class.UpdateDB;
import welleria.Entity.PBECoder;
import welleria.Entity.Security;
import welleria.Entity.User;

/**
 * A test database made once per JVM, the way Setup and CompanySettings make one:
 * config/IniDB_en_US_1.04.sql restored, the admin staff row, the system row (free edition,
 * modules IV, BU, BI) and one company with its boolean settings; plus config/ in the working
 * directory (images and database.properties), so the program's own DBConnection works.
 *
 * Database: -Dtest.db=NAME (default dcinv_test) on 127.0.0.1:3306, user root, no password.
 */
public final class TestDB {
	public static final String HOST = "127.0.0.1";
	public static final String PORT = "3306";
	public static final String ADMIN = "DCADMIN";
	public static final String ADMIN_PASSWORD = "password";
	public static final String COMPANY = "TST";
	public static final String COMPANY_NAME = "Test Company";

	private static boolean ready;
	private static boolean settingUp;
	private static Connection conn;

	private TestDB() {
	}

	public static String dbName() {
		return System.getProperty("test.db", "dcinv_test");
	}

	/** the repository root */
	public static File repo() {
		String basedir = System.getProperty("basedir");
		if (basedir != null) {
			return new File(basedir);
		}
		File dir = new File(System.getProperty("user.dir")).getAbsoluteFile();
		while (dir != null && !new File(dir, "pom.xml").exists()) {
			dir = dir.getParentFile();
		}
		return dir;
	}

	public static synchronized void setUp() {
		if (ready || settingUp) {
			return;
		}
		settingUp = true;
		Locale.setDefault(Locale.US);
		try {
			writeConfig();
			String server = MessageFormat.format(Constants.DBSERVER[0][2], HOST, PORT);
			Connection root = DriverManager.getConnection(server + Constants.DBSERVER[0][4], "root", "");
			Statement stat = root.createStatement();
			stat.executeUpdate("DROP DATABASE IF EXISTS " + dbName());
			stat.executeUpdate("CREATE DATABASE " + dbName() + " DEFAULT CHARACTER SET utf8 COLLATE utf8_general_ci");
			stat.executeUpdate("USE " + dbName());
			restore(stat, new File(repo(), "config/IniDB_en_US_1.04.sql"));
			stat.close();
			root.close();
			writeSetupRows();
			writeCompany();
		} catch (Exception e) {
			throw new RuntimeException("Test database " + dbName() + " could not be made: " + e, e);
		} finally {
			settingUp = false;
		}
		ready = true;
	}

	/** runs the file the way Setup.restoreTables reads it: trimmed lines, a statement ends with ';' at a line end */
	private static void restore(Statement stat, File sqlFile) throws Exception {
		BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(sqlFile), "UTF8"));
		try {
			String sql = "";
			String line;
			while ((line = in.readLine()) != null) {
				line = line.trim();
				if (line.indexOf("--") == 0 || line.indexOf("/*!") == 0 || line.equals("")) {
					continue;
				}
				sql = sql + line;
				if (line.indexOf(";") != (line.length() - 1)) {
					continue;
				}
				if (!sql.regionMatches(true, 0, "use", 0, 3) && !sql.regionMatches(true, 0, "CREATE DATABASE", 0, 15)) {
					try {
						stat.executeUpdate(sql);
					} catch (SQLException e) {
						throw new SQLException(e.getMessage() + " in: " + sql, e);
					}
				}
				sql = "";
			}
		} finally {
			in.close();
		}
	}

	/** config/ in the working directory: the images and database.properties as Setup writes it */
	private static void writeConfig() throws Exception {
		File config = new File("config");
		config.mkdirs();
		File[] files = new File(repo(), "config").listFiles();
		for (File f : files) {
			if (f.getName().endsWith(".gif") || f.getName().endsWith(".jpg")) {
				Files.copy(f.toPath(), new File(config, f.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
			}
		}
		Properties settings = new Properties();
		settings.put("jdbc.drivers", Constants.DBSERVER[0][1]);
		settings.put("jdbc.dbserver", PBECoder.PBEenc(MessageFormat.format(Constants.DBSERVER[0][2], HOST, PORT)));
		settings.put("jdbc.charset", Constants.DBSERVER[0][4]);
		settings.put("jdbc.dbname", PBECoder.PBEenc(dbName()));
		settings.put("jdbc.username", PBECoder.PBEenc("root"));
		settings.put("jdbc.password", PBECoder.PBEenc(""));
		settings.put("jdbc.backupuser", PBECoder.PBEenc("root"));
		settings.put("jdbc.backuppassword", PBECoder.PBEenc(""));
		OutputStream out = new FileOutputStream(new File(config, "database.properties"));
		try {
			settings.store(out, "Initial Setup, url=dbSever + dbName + charsetText.");
		} finally {
			out.close();
		}
	}

	/** the staff and system rows of Setup.restoreTables, and the module rows Setup ticks */
	private static void writeSetupRows() throws Exception {
		Date date = new Date();
		String todayDateTime = Converter.toMySQLDateTime(date, false);
		String todayDate = Converter.toMySQLDateTime(date, true);
		exec("TRUNCATE staff");
		exec("INSERT INTO staff (LoginName, StaffNumber, Name, NameInForeign, Identity, Password, "
				+ "`PrimaryLocale-Language`, `PrimaryLocale-Country`, Type, Active, Enable, Tel, email, JoinDate, LeftDate, "
				+ "SecurityLevel, Operator, AddBy, AddTime, UpdateBy, UpdateTime)"
				+ " VALUES(?, '-', 'DC System Administrator', '', '', ?, 'en', 'US', 'AM', 1, 1, "
				+ " '', '', ?, '2999-01-01', '0', 1, 'Setup', ?, '', '2999-01-01 00:00:00')",
				ADMIN, Security.encodeBASE64(ADMIN_PASSWORD), todayDate, todayDateTime);

		int checkSum = 0;
		for (String module : new String[] { "IV", "BU", "BI" }) {
			checkSum += (int) Math.pow(2, Security.getNumberOfModule(module));
		}
		String checkSumString = (Security.encryptCheckSum(checkSum, true, true, null) + "1 ").substring(0, 30)
				+ Security.encryptCheckSum(0, false, true, null); // free edition
		exec("TRUNCATE system");
		exec("INSERT INTO system (`DefaultLocale-Language`, `DefaultLocale-Country`, PrimaryCompany, Registrant, "
				+ "MinPasswordLength, LoginAttemps, AllowPrintScreen, AccessByMenuOption, AdminLoginName, "
				+ "BackupCmdPath, AlertEmailSender,EmailPassword,smtpServer,Port, CheckSum, UpdateBy, UpdateTime)"
				+ " VALUES('en', 'US', '', ?, 3, 0, 1, 0, ?, '', '', '', '', 25, ?, 'Setup', ?)",
				PBECoder.PBEenc(""), ADMIN, checkSumString, todayDateTime);

		ArrayList<String> keyFields = new ArrayList<String>();
		ArrayList<Object> keyValues = new ArrayList<Object>();
		keyFields.add("ModuleCode");
		keyValues.add("IV");
		UpdateDB.updateDBData("module", keyFields, keyValues, "Available", true);
		keyValues.set(0, "BU");
		UpdateDB.updateDBData("module", keyFields, keyValues, "Available", true);
	}

	/** the company row and boolean settings of CompanySettings.saveData, and System.PrimaryCompany */
	private static void writeCompany() throws Exception {
		String todayDateTime = Converter.toMySQLDateTime(new Date(), false);
		exec("INSERT INTO company (Code, Name, NameInForeign1, NameInForeign2, Address, BaseCurrency, Tel, Fax, "
				+ "WebSite, email, Logo, UpdateBy, UpdateTime) VALUES (?, ?, '', '', '', 'USD', '', '', '', '', ?, 'Setup', ?)",
				COMPANY, COMPANY_NAME, " ".getBytes(), todayDateTime);
		exec("DELETE FROM booleansettings WHERE CompanyCode=?", COMPANY);
		exec("UPDATE boolsetoriginal SET CompanyCode=?, UpdateBy=?, UpdateTime=?", COMPANY, "Setup", todayDateTime);
		exec("INSERT INTO booleansettings SELECT * FROM boolsetoriginal");
		UpdateDB.updateDBData("System", null, null, "PrimaryCompany", COMPANY);
	}

	/** the administrator as LoginPanel sets the user after login */
	public static User admin() {
		setUp();
		User user = new User();
		user.setUserName(ADMIN);
		user.setCompanyCode(COMPANY);
		user.setCompany(COMPANY_NAME);
		user.setOperator(true);
		user.setSecurityLevel("0");
		user.setLocale(new Locale("en", "US"));
		return user;
	}

	/** a connection to the test database, shared: do not close it */
	public static synchronized Connection conn() {
		setUp();
		try {
			if (conn == null || conn.isClosed()) {
				String url = MessageFormat.format(Constants.DBSERVER[0][2], HOST, PORT) + dbName() + Constants.DBSERVER[0][4];
				conn = DriverManager.getConnection(url, "root", "");
			}
			return conn;
		} catch (SQLException e) {
			throw new RuntimeException(e);
		}
	}

	/** runs an update with the parameters bound in order; returns the row count */
	public static int exec(String sql, Object... params) {
		try {
			PreparedStatement stat = conn().prepareStatement(sql);
			try {
				for (int i = 0; i < params.length; i++) {
					stat.setObject(i + 1, params[i]);
				}
				return stat.executeUpdate();
			} finally {
				stat.close();
			}
		} catch (SQLException e) {
			throw new RuntimeException(e.getMessage() + " in: " + sql, e);
		}
	}

	/** the first column of the first row, or null when there is no row */
	public static Object scalar(String sql, Object... params) {
		try {
			PreparedStatement stat = conn().prepareStatement(sql);
			try {
				for (int i = 0; i < params.length; i++) {
					stat.setObject(i + 1, params[i]);
				}
				ResultSet rs = stat.executeQuery();
				return rs.next() ? rs.getObject(1) : null;
			} finally {
				stat.close();
			}
		} catch (SQLException e) {
			throw new RuntimeException(e.getMessage() + " in: " + sql, e);
		}
	}

	/** the first column of the first row, as a long */
	public static long count(String sql, Object... params) {
		return ((Number) scalar(sql, params)).longValue();
	}

	/**
	 * asserts the first row of the query: when it has a ?, the first value is bound to it; the other
	 * values are the columns in order, numbers within 1e-3, others as the column's String.valueOf
	 */
	public static void assertRow(String sql, Object... expected) throws Exception {
		Object[] params = new Object[0];
		if (sql.indexOf('?') >= 0) {
			params = new Object[] { expected[0] };
			Object[] rest = new Object[expected.length - 1];
			System.arraycopy(expected, 1, rest, 0, rest.length);
			expected = rest;
		}
		PreparedStatement stat = conn().prepareStatement(sql);
		for (int i = 0; i < params.length; i++) {
			stat.setObject(i + 1, params[i]);
		}
		ResultSet rs = stat.executeQuery();
		assertTrue("a row for " + sql, rs.next());
		for (int i = 0; i < expected.length; i++) {
			Object actual = rs.getObject(i + 1);
			if (expected[i] instanceof Number) {
				assertEquals(sql + " col " + (i + 1), ((Number) expected[i]).doubleValue(), ((Number) actual).doubleValue(), 1e-3);
			} else {
				assertEquals(sql + " col " + (i + 1), expected[i], String.valueOf(actual));
			}
		}
		stat.close();
	}
}
