package welleria.Entity;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.Base64;
import java.util.jar.JarFile;
import java.util.jar.Manifest;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import welleria.Class.Check;
import welleria.Class.Constants;
import welleria.Class.DBConnection;
import welleria.Class.UpdateDB;

/**
 * Edition, licence and version rules.
 *
 * system.CheckSum: [0,28) free part, [28] '1' (or 'U' after a version update), [29] ' ',
 * [30,58) paid part; the edition is free while the paid part holds 0.
 * Each part is encryptCheckSum(moduleMask, ...): 28 characters (A-Z a-z 0-9 - _) that carry
 * the module mask and the program and database versions, sealed so that a changed text reads 0.
 */
public class Security {
	/** module codes; the bit of a module in a mask is its index here */
	private static final String[] MODULES = { "IV", "BU", "BI", "SO", "PO", "QT", "AC" };

	private static final byte[] CHECKSUM_KEY = "chk:dc-inventory/edition-rules:v1".getBytes(StandardCharsets.US_ASCII);
	private static final byte[] REGISTRY_KEY = "reg:dc-inventory".getBytes(StandardCharsets.US_ASCII);
	/** mask (4 bytes) + versions (10 characters) */
	private static final int PAYLOAD_LENGTH = 14;
	private static final int TAG_LENGTH = 7;
	private static final int CHECKSUM_LENGTH = 28;

	// ---------------------------------------------------------------- checksum

	/**
	 * @param number       the module mask
	 * @param freePart     true for the free part, false for the paid part
	 * @param initialSetup with remainString null: carry this build's versions (the system row is
	 *                     being created); otherwise carry the versions stored now
	 * @param remainString a string from newRemainString whose versions are carried, or null
	 * @return 28 characters
	 */
	public static String encryptCheckSum(int number, boolean freePart, boolean initialSetup, String remainString) {
		String versions;
		if (remainString != null) {
			versions = versionField(remainString);
		} else if (initialSetup) {
			versions = versionField(Constants.REMAINString);
		} else {
			versions = storedVersionField();
			if (versions == null) {
				versions = versionField(Constants.REMAINString);
			}
		}
		byte[] payload = new byte[PAYLOAD_LENGTH];
		payload[0] = (byte) (number >>> 24);
		payload[1] = (byte) (number >>> 16);
		payload[2] = (byte) (number >>> 8);
		payload[3] = (byte) number;
		System.arraycopy(versions.getBytes(StandardCharsets.US_ASCII), 0, payload, 4, 10);

		byte[] tag = Arrays.copyOf(mac(freePart ? 'F' : 'P', payload), TAG_LENGTH);
		byte[] stream = mac(freePart ? 'f' : 'p', tag);
		byte[] sealed = new byte[TAG_LENGTH + PAYLOAD_LENGTH];
		System.arraycopy(tag, 0, sealed, 0, TAG_LENGTH);
		for (int i = 0; i < PAYLOAD_LENGTH; i++) {
			sealed[TAG_LENGTH + i] = (byte) (payload[i] ^ stream[i]);
		}
		return Base64.getUrlEncoder().withoutPadding().encodeToString(sealed);
	}

	/**
	 * @param encrypted a part of the CheckSum (characters after the first 28 are ignored)
	 * @return the module mask, or 0 when the text is not a valid part of that kind
	 */
	public static int decryptCheckSum(String encrypted, boolean freePart) {
		byte[] payload = open(encrypted, freePart);
		if (payload == null) {
			return 0;
		}
		return ((payload[0] & 0xff) << 24) | ((payload[1] & 0xff) << 16) | ((payload[2] & 0xff) << 8)
				| (payload[3] & 0xff);
	}

	/** the payload of a sealed part, or null */
	private static byte[] open(String encrypted, boolean freePart) {
		if (encrypted == null || encrypted.length() < CHECKSUM_LENGTH) {
			return null;
		}
		byte[] sealed;
		try {
			sealed = Base64.getUrlDecoder().decode(encrypted.substring(0, CHECKSUM_LENGTH));
		} catch (IllegalArgumentException e) {
			return null;
		}
		byte[] tag = Arrays.copyOf(sealed, TAG_LENGTH);
		byte[] stream = mac(freePart ? 'f' : 'p', tag);
		byte[] payload = new byte[PAYLOAD_LENGTH];
		for (int i = 0; i < PAYLOAD_LENGTH; i++) {
			payload[i] = (byte) (sealed[TAG_LENGTH + i] ^ stream[i]);
		}
		byte[] expected = Arrays.copyOf(mac(freePart ? 'F' : 'P', payload), TAG_LENGTH);
		return MessageDigest.isEqual(tag, expected) ? payload : null;
	}

	private static byte[] mac(char purpose, byte[] data) {
		try {
			Mac mac = Mac.getInstance("HmacSHA256");
			mac.init(new SecretKeySpec(CHECKSUM_KEY, "HmacSHA256"));
			mac.update((byte) purpose);
			return mac.doFinal(data);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private static String getCheckSum() {
		return Check.getStrFieldFromDB("System", null, null, "CheckSum");
	}

	public static boolean isFreeEdition() {
		String checkSum = getCheckSum();
		if (checkSum == null || checkSum.length() <= 30) {
			return true;
		}
		return decryptCheckSum(checkSum.substring(30), false) == 0;
	}

	/**
	 * @param freeEdition true: test the free part; false: the paid part
	 */
	public static boolean checkInstalled(String moduleCode, boolean freeEdition) {
		String checkSum = getCheckSum();
		if (checkSum == null) {
			return false;
		}
		int mask;
		if (freeEdition) {
			mask = decryptCheckSum(checkSum, true);
		} else {
			mask = checkSum.length() > 30 ? decryptCheckSum(checkSum.substring(30), false) : 0;
		}
		return checkInstalledByKey(moduleCode, mask);
	}

	public static boolean checkInstalledByKey(String moduleCode, int checkSum) {
		int i = getNumberOfModule(moduleCode);
		return i >= 0 && (checkSum & (1 << i)) != 0;
	}

	/** the bit of a module in a mask, or -1 for an unknown code */
	public static int getNumberOfModule(String moduleCode) {
		if (moduleCode != null) {
			for (int i = 0; i < MODULES.length; i++) {
				if (MODULES[i].equalsIgnoreCase(moduleCode.trim())) {
					return i;
				}
			}
		}
		return -1;
	}

	// ---------------------------------------------------------------- versions

	/** the 10 version characters of a remain string: [2,8) program, [15,19) database */
	private static String versionField(String remainString) {
		return remainString.substring(2, 8) + remainString.substring(15, 19);
	}

	/** the version characters carried by the stored CheckSum, or null */
	private static String storedVersionField() {
		byte[] payload = open(getCheckSum(), true);
		if (payload == null) {
			return null;
		}
		return new String(payload, 4, 10, StandardCharsets.US_ASCII);
	}

	/** "12-416" + "1.04" -> {"1.2-416", "1.04"} */
	private static String[] toVersions(String field) {
		String program = field.substring(0, 1) + "." + field.substring(1, 6);
		String db = field.substring(6, 10);
		if (db.startsWith("0")) {
			db = db.substring(1);
		}
		return new String[] { program, db };
	}

	/**
	 * @param system true: the program version; false: the database version
	 * @return the version carried by the stored CheckSum, or null when it cannot be read
	 */
	public static String getVersion(boolean system) {
		String field = storedVersionField();
		if (field == null) {
			return null;
		}
		return toVersions(field)[system ? 0 : 1];
	}

	/** {program version, database version} of this build */
	public static String[] getDefaultVersion() {
		return toVersions(versionField(Constants.REMAINString));
	}

	/**
	 * @param sysVer program version "M.m-bbb"
	 * @param dbVer  database version such as "1.04" (at most 4 characters)
	 * @return Constants.REMAINString with these versions, or null if they do not fit
	 */
	public static String newRemainString(String sysVer, String dbVer) {
		if (sysVer == null || dbVer == null || !sysVer.matches("\\d\\.\\d-\\d{3}")
				|| !dbVer.matches("[1-9]\\d?\\.\\d{1,2}") || dbVer.length() > 4) {
			return null;
		}
		String db = "0000".substring(dbVer.length()) + dbVer;
		String rs = Constants.REMAINString;
		return rs.substring(0, 2) + sysVer.replaceFirst("\\.", "") + rs.substring(8, 15) + db + rs.substring(19);
	}

	/**
	 * Writes the versions into system.CheckSum, keeping both module masks, and marks it 'U'.
	 * @return true when saved
	 */
	public static boolean updateCheckSumStr(String sysVer, String dbVer) {
		String newRS = newRemainString(sysVer, dbVer);
		String checkSumString = getCheckSum();
		if (newRS == null || checkSumString == null || checkSumString.length() < 58) {
			return false;
		}
		int freeNumber = decryptCheckSum(checkSumString.substring(0, 28), true);
		int paidNumber = decryptCheckSum(checkSumString.substring(30, 58), false);
		String newCheckSum = encryptCheckSum(freeNumber, true, false, newRS) + "U "
				+ encryptCheckSum(paidNumber, false, false, newRS);
		return UpdateDB.updateDBData("System", null, null, "CheckSum", newCheckSum);
	}

	/**
	 * @param jarPathBangManifest "path/x.jar!/META-INF/MANIFEST.MF"
	 * @return the jar's Implementation-Version, or "" when it cannot be read
	 */
	public static String getVersionOfJar(String jarPathBangManifest) {
		String jarPath = jarPathBangManifest;
		int bang = jarPath.indexOf('!');
		if (bang >= 0) {
			jarPath = jarPath.substring(0, bang);
		}
		jarPath = jarPath.replace('\\', File.separatorChar);
		try {
			JarFile jar = new JarFile(jarPath);
			try {
				Manifest manifest = jar.getManifest();
				String version = manifest == null ? null
						: manifest.getMainAttributes().getValue("Implementation-Version");
				return version == null ? "" : version;
			} finally {
				jar.close();
			}
		} catch (IOException e) {
			return "";
		}
	}

	// ---------------------------------------------------------------- registration and passwords

	/** deterministic encryption used to derive registration key digits */
	public static byte[] encrypTo(byte[] data) throws Exception {
		byte[] key = Arrays.copyOf(MessageDigest.getInstance("SHA-256").digest(REGISTRY_KEY), 16);
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"));
		return cipher.doFinal(data);
	}

	public static String encodeBASE64(String text) {
		if (text == null) {
			return "";
		}
		return Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8));
	}

	/** @return the decoded text, or "" for null, "" or a text that is not Base64 */
	public static String decodeBASE64(String text) {
		if (text == null) {
			return "";
		}
		try {
			return new String(Base64.getDecoder().decode(text.trim()), StandardCharsets.UTF_8);
		} catch (IllegalArgumentException e) {
			return "";
		}
	}

	// ---------------------------------------------------------------- access

	/**
	 * The accessscreen row of the screen must exist and be Available; the user's security level
	 * must be the row's level or higher ("0" highest); an Operator row needs an operator.
	 */
	public static boolean checkIfUserCanAccessOption(User user, String screenName) {
		if (user == null || user.getSecurityLevel() == null) {
			return false;
		}
		boolean access = false;
		try {
			Connection conn = new DBConnection().getConnection(false);
			try {
				PreparedStatement stat = conn.prepareStatement(
						"SELECT SecurityLevel, Operator, Available FROM accessscreen WHERE Screen = ?");
				stat.setString(1, screenName);
				ResultSet rs = stat.executeQuery();
				if (rs.next()) {
					String level = rs.getString("SecurityLevel");
					access = rs.getBoolean("Available")
							&& level != null && user.getSecurityLevel().compareTo(level) <= 0
							&& (!rs.getBoolean("Operator") || user.isOperator());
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
		return access;
	}
}
