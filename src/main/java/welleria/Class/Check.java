package welleria.Class;

import java.awt.Color;
import java.awt.Desktop;
import java.awt.Dialog;
import java.awt.GraphicsEnvironment;
import java.awt.Image;
import java.awt.KeyboardFocusManager;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.sql.Blob;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.text.MessageFormat;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.Vector;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.filechooser.FileFilter;
import javax.swing.filechooser.FileNameExtensionFilter;

import welleria.Entity.User;

/**
 * Lookups in the database and small checks used by every screen.
 *
 * The static lookups take a table name in any case (it is lower-cased), and condition lists
 * (field, value) that mergeConditionsByGivenLastOperator joins. They open and close their own
 * connection and report no exception: no row gives null, 0 or false.
 */
public class Check {
	/** the user name of the alert/backup service, which runs without dialogs */
	private static final String SERVICE_USER = "AlertService";

	private User curUser;

	public Check(User user) {
		this.curUser = user;
	}

	private ResourceBundle getErrorMessages() {
		Locale locale = (curUser != null && curUser.getLocale() != null) ? curUser.getLocale() : Locale.getDefault();
		return ResourceBundle.getBundle("ErrorFile", locale);
	}

	/** shows a message in a dialog, or prints it for the service user or without a screen */
	private void tell(String message) {
		if ((curUser != null && SERVICE_USER.equals(curUser.getUserName())) || GraphicsEnvironment.isHeadless()) {
			System.out.println(message);
		} else {
			JOptionPane.showMessageDialog(null, message);
		}
	}

	// ------------------------------------------------------------------ conditions

	/**
	 * Joins the pairs with " AND ": "field = literal", and for the last pair "field lastOp literal"
	 * when lastOp is not blank. A pair with a null value or a blank field is left out. Strings
	 * are quoted and escaped, numbers and booleans are not quoted. No pair gives "".
	 */
	public static String mergeConditionsByGivenLastOperator(ArrayList<String> fields, ArrayList<Object> values,
			String lastOp) {
		if (fields == null || values == null) {
			return "";
		}
		int n = Math.min(fields.size(), values.size());
		StringBuilder conditions = new StringBuilder();
		for (int i = 0; i < n; i++) {
			String field = fields.get(i);
			Object value = values.get(i);
			if (value == null || field == null || field.trim().equals("")) {
				continue;
			}
			String operator = "=";
			if (i == n - 1 && lastOp != null && !lastOp.trim().equals("")) {
				operator = lastOp.trim();
			}
			if (conditions.length() > 0) {
				conditions.append(" AND ");
			}
			conditions.append(field).append(" ").append(operator).append(" ").append(toLiteral(value));
		}
		return conditions.toString();
	}

	public static String mergeConditions(ArrayList<String> fields, ArrayList<Object> values) {
		return mergeConditionsByGivenLastOperator(fields, values, "");
	}

	private static String toLiteral(Object value) {
		if (value instanceof Boolean || value instanceof Number) {
			return value.toString();
		}
		return "'" + value.toString().replace("\\", "\\\\").replace("'", "''") + "'";
	}

	private static String whereClause(ArrayList<String> fields, ArrayList<Object> values) {
		String conditions = mergeConditionsByGivenLastOperator(fields, values, "");
		return conditions.equals("") ? "" : " WHERE " + conditions;
	}

	// ------------------------------------------------------------------ lookups

	private interface RowReader<T> {
		T read(ResultSet rs) throws SQLException;
	}

	/** runs the query and reads its first row; noRow when there is none or on an error */
	private static <T> T queryFirstRow(String sql, final T noRow, final RowReader<T> reader) {
		return query(sql, noRow, new RowReader<T>() {
			public T read(ResultSet rs) throws SQLException {
				return rs.next() ? reader.read(rs) : noRow;
			}
		});
	}

	/** runs the query and hands its result set to the reader; onError when the query fails */
	private static <T> T query(String sql, T onError, RowReader<T> reader) {
		T result = onError;
		try {
			Connection conn = new DBConnection().getConnection(false);
			try {
				Statement stat = conn.createStatement();
				ResultSet rs = stat.executeQuery(sql);
				result = reader.read(rs);
				rs.close();
				stat.close();
			} finally {
				conn.close();
			}
		} catch (SQLException e) {
			System.out.println("SQL=" + sql);
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return result;
	}

	private static String selectFirst(String table, ArrayList<String> fields, ArrayList<Object> values) {
		return "SELECT * FROM " + table.trim().toLowerCase() + whereClause(fields, values) + " LIMIT 1";
	}

	/** @return the field of the first matching row, or null when no row matches */
	public static String getStrFieldFromDB(String table, ArrayList<String> fields, ArrayList<Object> values,
			final String field) {
		return queryFirstRow(selectFirst(table, fields, values), null, new RowReader<String>() {
			public String read(ResultSet rs) throws SQLException {
				return rs.getString(field);
			}
		});
	}

	/** @return the field of the first matching row, or 0 when no row matches */
	public static int getIntFieldFromDB(String table, ArrayList<String> fields, ArrayList<Object> values,
			final String field) {
		return queryFirstRow(selectFirst(table, fields, values), 0, new RowReader<Integer>() {
			public Integer read(ResultSet rs) throws SQLException {
				return rs.getInt(field);
			}
		});
	}

	/** @return the field of the first matching row, or false when no row matches */
	public static boolean getBooleanFieldFromDB(String table, ArrayList<String> fields, ArrayList<Object> values,
			final String field) {
		return queryFirstRow(selectFirst(table, fields, values), false, new RowReader<Boolean>() {
			public Boolean read(ResultSet rs) throws SQLException {
				return rs.getBoolean(field);
			}
		});
	}

	/**
	 * @param sortField   "" or the field the rows are sorted by
	 * @param ascending   true: ascending, false: descending (largest first)
	 * @return the field of the first row as a JDBC object (DATETIME as Timestamp, DATE as
	 *         java.sql.Date, TIME as Time), or null when no row matches
	 */
	public static Object getFieldValueFromDB(String table, ArrayList<String> fields, ArrayList<Object> values,
			final String field, String sortField, boolean ascending) {
		String sql = "SELECT * FROM " + table.trim().toLowerCase() + whereClause(fields, values);
		if (sortField != null && !sortField.trim().equals("")) {
			sql += " ORDER BY " + sortField + (ascending ? "" : " DESC");
		}
		return queryFirstRow(sql + " LIMIT 1", null, new RowReader<Object>() {
			public Object read(ResultSet rs) throws SQLException {
				int column = rs.findColumn(field);
				switch (rs.getMetaData().getColumnType(column)) {
				case Types.TIMESTAMP:
					return rs.getTimestamp(column);
				case Types.DATE:
					return rs.getDate(column);
				case Types.TIME:
					return rs.getTime(column);
				default:
					return rs.getObject(column);
				}
			}
		});
	}

	public static boolean isRecordExistFromDB(String table, ArrayList<String> fields, ArrayList<Object> values) {
		return queryFirstRow(selectFirst(table, fields, values), false, new RowReader<Boolean>() {
			public Boolean read(ResultSet rs) {
				return true;
			}
		});
	}

	/**
	 * @param max true: the largest value, false: the smallest
	 * @return the largest (smallest) value of the field among the matching rows, 0 when none
	 */
	public static int getTopNumberOfaField(String table, ArrayList<String> fields, ArrayList<Object> values,
			String field, boolean max) {
		String sql = "SELECT " + (max ? "MAX(" : "MIN(") + field + ") FROM " + table.trim().toLowerCase()
				+ whereClause(fields, values);
		return queryFirstRow(sql, 0, new RowReader<Integer>() {
			public Integer read(ResultSet rs) throws SQLException {
				return rs.getInt(1);
			}
		});
	}

	/**
	 * The distinct values of a field, sorted by sortField (or the field itself when blank).
	 * @param addBlank puts "" first
	 * @return never null
	 */
	public static Vector<String> getComboValues(String table, String field, String sortField,
			ArrayList<String> fields, ArrayList<Object> values, boolean addBlank) {
		final Vector<String> result = new Vector<String>();
		if (addBlank) {
			result.add("");
		}
		String column = "`" + field.trim() + "`";
		String order = (sortField == null || sortField.trim().equals("")) ? column : "MIN(" + sortField + ")";
		String sql = "SELECT " + column + " FROM " + table.trim().toLowerCase() + whereClause(fields, values)
				+ " GROUP BY " + column + " ORDER BY " + order;
		return query(sql, result, new RowReader<Vector<String>>() {
			public Vector<String> read(ResultSet rs) throws SQLException {
				while (rs.next()) {
					String value = rs.getString(1);
					if (value != null && !result.contains(value)) {
						result.add(value);
					}
				}
				return result;
			}
		});
	}

	/** the logo of the user's company as a 24-bit image, or null when there is none */
	public static Image loadLogo(User user) {
		Image logo = null;
		try {
			Connection conn = new DBConnection().getConnection(false);
			try {
				PreparedStatement stat = conn.prepareStatement("SELECT Logo FROM company WHERE Code = ?");
				stat.setString(1, user.getCompanyCode());
				ResultSet rs = stat.executeQuery();
				if (rs.next()) {
					Blob blob = rs.getBlob("Logo");
					if (blob != null) {
						InputStream in = blob.getBinaryStream();
						BufferedImage image = ImageIO.read(in);
						in.close();
						if (image != null) {
							logo = Converter.hasAlpha(image)
									? Converter.get24BitImageByRepaint(image, Color.WHITE) : image;
						}
					}
				}
				rs.close();
				stat.close();
			} finally {
				conn.close();
			}
		} catch (SQLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return logo;
	}

	// ------------------------------------------------------------------ numbering

	/**
	 * Reserves the next number of a counter kept per company and type in table autonumber.
	 * WHJnl starts at 101 (100 and below mark imported opening balances), the others at 1.
	 * @return the number, or -1 on a database error
	 */
	public int getNextAutoNumber(String companyCode, String type, String prefix, int length) {
		int first = type.equalsIgnoreCase("WHJnl") ? 101 : 1;
		int number = -1;
		try {
			Connection conn = new DBConnection().getConnection(false);
			try {
				PreparedStatement stat = conn.prepareStatement(
						"INSERT INTO autonumber (CompanyCode, Type, LastNumber) VALUES (?, ?, LAST_INSERT_ID(?))"
						+ " ON DUPLICATE KEY UPDATE LastNumber = LAST_INSERT_ID(GREATEST(LastNumber + 1, ?))");
				stat.setString(1, companyCode);
				stat.setString(2, type);
				stat.setInt(3, first);
				stat.setInt(4, first);
				stat.executeUpdate();
				stat.close();
				Statement query = conn.createStatement();
				ResultSet rs = query.executeQuery("SELECT LAST_INSERT_ID()");
				if (rs.next()) {
					number = rs.getInt(1);
				}
				rs.close();
				query.close();
			} finally {
				conn.close();
			}
		} catch (SQLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return number;
	}

	/**
	 * @return prefix + number zero-padded to length characters, or null when the number is not
	 *         positive or does not fit
	 */
	public String combine2Numbering(int length, String prefix, int number) {
		if (prefix == null) {
			prefix = "";
		}
		String digits = String.valueOf(number);
		int width = length - prefix.length();
		if (number <= 0 || digits.length() > width) {
			return null;
		}
		StringBuilder result = new StringBuilder(prefix);
		for (int i = digits.length(); i < width; i++) {
			result.append('0');
		}
		return result.append(digits).toString();
	}

	// ------------------------------------------------------------------ connection and input checks

	/**
	 * Tries the connection of config/database.properties and tells the user when it fails.
	 * @param useBackupUser  the backup user instead of the normal user
	 * @param withDatabase   connect to the database, not only to the server
	 */
	public boolean checkConn(boolean useBackupUser, boolean withDatabase) {
		ResourceBundle errorMessages = getErrorMessages();
		String message;
		String[] settings = null;
		try {
			settings = DBConnection.readSettings(useBackupUser, withDatabase);
			Connection conn = DriverManager.getConnection(settings[0], settings[1], settings[2]);
			conn.close();
			return true;
		} catch (IOException e) {
			message = errorMessages.getString("4-10001") + ": " + e.getMessage() + "\n"
					+ MessageFormat.format(errorMessages.getString("4-10116"), "", DBConnection.PROPERTIES_FILE);
		} catch (SQLException e) {
			message = errorMessages.getString("4-10001") + "#" + e.getErrorCode() + ": " + e.getMessage() + "\n";
			switch (e.getErrorCode()) {
			case 1045: // access denied
				message += MessageFormat.format(errorMessages.getString("3-10017"), settings[1]);
				break;
			case 1049: // unknown database
				message += MessageFormat.format(errorMessages.getString("4-10102"), errorMessages.getString("database"));
				break;
			default:
				message += errorMessages.getString("3-10016");
				break;
			}
		}
		tell(message);
		return false;
	}

	private static final Pattern EMAIL = Pattern.compile("[A-Za-z0-9._%+\\-]+@[A-Za-z0-9\\-]+(\\.[A-Za-z0-9\\-]+)*\\.[A-Za-z]{2,}");

	/** tells the user when the address is not valid */
	public boolean isValidOfEmailAddress(String address) {
		if (address != null && EMAIL.matcher(address.trim()).matches()) {
			return true;
		}
		ResourceBundle errorMessages = getErrorMessages();
		tell(MessageFormat.format(errorMessages.getString("4-10151"), address == null ? "" : address,
				errorMessages.getString("EmailAddress")));
		return false;
	}

	// ------------------------------------------------------------------ dialogs

	/** shows the panel in a modal dialog and returns when the dialog is closed */
	public static void showCreateOption(JPanel panel, String optionName, String title) {
		JDialog dialog = new JDialog(KeyboardFocusManager.getCurrentKeyboardFocusManager().getActiveWindow(), title,
				Dialog.ModalityType.APPLICATION_MODAL);
		dialog.setName(optionName);
		dialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		dialog.getContentPane().add(panel);
		dialog.pack();
		dialog.setLocationRelativeTo(null);
		dialog.setVisible(true);
	}

	private static File toFile(String path) {
		return new File(path == null ? "" : path.replace('\\', File.separatorChar));
	}

	/**
	 * An open-file chooser showing the files whose names match the regular expression.
	 * @return the absolute path, or null on cancel
	 */
	public String getFileName(String startPath, String fileNameRegex, String description) {
		JFileChooser chooser = new JFileChooser();
		File start = toFile(startPath);
		if (start.isDirectory()) {
			chooser.setCurrentDirectory(start);
		} else if (startPath != null && !startPath.trim().equals("")) {
			chooser.setSelectedFile(start.getAbsoluteFile());
		}
		final Pattern pattern = Pattern.compile(fileNameRegex, Pattern.CASE_INSENSITIVE);
		final String text = description;
		chooser.setFileFilter(new FileFilter() {
			public boolean accept(File f) {
				return f.isDirectory() || pattern.matcher(f.getName()).matches();
			}

			public String getDescription() {
				return text;
			}
		});
		if (chooser.showOpenDialog(null) == JFileChooser.APPROVE_OPTION) {
			return chooser.getSelectedFile().getAbsolutePath();
		}
		return null;
	}

	/**
	 * A save-file chooser.
	 * @param askOverwrite ask before an existing file is chosen
	 * @return the chosen path, or null on cancel
	 */
	public String writeToFileName(String startFullPath, String defaultName, String[] extensions, String description,
			boolean askOverwrite) {
		JFileChooser chooser = new JFileChooser();
		File start = toFile(startFullPath).getAbsoluteFile();
		if (start.isDirectory()) {
			chooser.setCurrentDirectory(start);
			if (defaultName != null && !defaultName.equals("")) {
				chooser.setSelectedFile(new File(start, toFile(defaultName).getName()));
			}
		} else {
			chooser.setSelectedFile(start);
		}
		chooser.setFileFilter(new FileNameExtensionFilter(description, extensions));
		while (chooser.showSaveDialog(null) == JFileChooser.APPROVE_OPTION) {
			File file = chooser.getSelectedFile();
			if (askOverwrite && file.exists()) {
				ResourceBundle errorMessages = getErrorMessages();
				String message = MessageFormat.format(errorMessages.getString("3-10006"), file.getName(), "");
				if (JOptionPane.showConfirmDialog(null, message, errorMessages.getString("Select"),
						JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION) {
					continue;
				}
			}
			return file.getAbsolutePath();
		}
		return null;
	}

	/** opens a web or mailto address with the system browser or mail program */
	public static void openURL(String url) {
		String address = url.trim().replace(" ", "%20");
		boolean mail = address.toLowerCase().startsWith("mailto:");
		if (!mail && !address.matches("[A-Za-z][A-Za-z0-9+.\\-]*://.*")) {
			address = "http://" + address;
		}
		try {
			URI uri = new URI(address);
			if (!Desktop.isDesktopSupported() || !Desktop.getDesktop().isSupported(mail ? Desktop.Action.MAIL : Desktop.Action.BROWSE)) {
				new ProcessBuilder("xdg-open", address).start(); // desktops without GNOME's libraries
			} else if (mail) {
				Desktop.getDesktop().mail(uri);
			} else {
				Desktop.getDesktop().browse(uri);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// ------------------------------------------------------------------ text and dates

	/**
	 * @return how many leading characters of s fit in width print columns (wide characters
	 *         such as Chinese take two)
	 */
	public static int cutStrLength(String s, int width) {
		int columns = 0;
		for (int i = 0; i < s.length(); i++) {
			columns += s.charAt(i) >= 0x1100 ? 2 : 1;
			if (columns > width) {
				return i;
			}
		}
		return s.length();
	}

	/** whole days from one date to another (positive when to is later) */
	public static long daysBetweenDates(Date from, Date to) {
		ZoneId zone = ZoneId.systemDefault();
		LocalDate fromDay = Instant.ofEpochMilli(from.getTime()).atZone(zone).toLocalDate();
		LocalDate toDay = Instant.ofEpochMilli(to.getTime()).atZone(zone).toLocalDate();
		return ChronoUnit.DAYS.between(fromDay, toDay);
	}
}
