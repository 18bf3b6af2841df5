package welleria.Class;

import java.io.FileInputStream;
import java.io.IOException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Properties;

import welleria.Entity.PBECoder;

/**
 * Opens connections with the settings Setup writes to config/database.properties
 * (server, database name, users and passwords PBE-encoded; driver and charset plain).
 * Each call gives a new connection, which the caller closes.
 */
public class DBConnection {
	static final String PROPERTIES_FILE = "config/database.properties";

	public DBConnection() {
	}

	/**
	 * @param useBackupUser true: the backup (privileged) user; false: the normal user
	 */
	public Connection getConnection(boolean useBackupUser) throws SQLException, IOException {
		String[] settings = readSettings(useBackupUser, true);
		return DriverManager.getConnection(settings[0], settings[1], settings[2]);
	}

	/** for updatable result sets that delete rows while they are read */
	public Connection getConnForDelete(boolean useBackupUser) throws SQLException, IOException {
		return getConnection(useBackupUser);
	}

	/**
	 * Reads the properties file and registers the driver.
	 * @return {url, user, password}; the url has the database name when withDatabase
	 */
	static String[] readSettings(boolean useBackupUser, boolean withDatabase) throws IOException {
		Properties props = new Properties();
		FileInputStream in = new FileInputStream(PROPERTIES_FILE);
		try {
			props.load(in);
		} finally {
			in.close();
		}
		String drivers = props.getProperty("jdbc.drivers");
		if (drivers != null && !drivers.trim().equals("")) {
			System.setProperty("jdbc.drivers", drivers.trim());
			try {
				Class.forName(drivers.trim());
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}
		}
		String charset = props.getProperty("jdbc.charset", "");
		try {
			String server = PBECoder.PBEdec(props.getProperty("jdbc.dbserver"));
			String dbName = PBECoder.PBEdec(props.getProperty("jdbc.dbname"));
			String user = PBECoder.PBEdec(props.getProperty(useBackupUser ? "jdbc.backupuser" : "jdbc.username"));
			String password = PBECoder.PBEdec(props.getProperty(useBackupUser ? "jdbc.backuppassword" : "jdbc.password"));
			String url = server + (withDatabase ? dbName : "") + charset;
			return new String[] { url, user, password };
		} catch (Exception e) {
			throw new IOException("Cannot read " + PROPERTIES_FILE + ": " + e, e);
		}
	}
}
