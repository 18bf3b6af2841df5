package welleria.Entity;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.PBEParameterSpec;

/**
 * Password based encryption of settings (database.properties, system.Registrant).
 * A fixed built-in password and salt; the text comes out as upper-case hex, so it is safe
 * in a .properties value and inside a quoted SQL literal.
 */
public class PBECoder {
	private static final String ALGORITHM = "PBEWithMD5AndDES";
	private static final char[] PASSWORD = "dc-inv.settings#2010".toCharArray();
	private static final byte[] SALT = { (byte) 0x3a, (byte) 0x91, (byte) 0x5c, (byte) 0x07,
			(byte) 0xe2, (byte) 0x6d, (byte) 0xb4, (byte) 0x18 };
	private static final int ITERATIONS = 50;

	private static Cipher getCipher(int mode) throws Exception {
		SecretKeyFactory factory = SecretKeyFactory.getInstance(ALGORITHM);
		SecretKey key = factory.generateSecret(new PBEKeySpec(PASSWORD));
		Cipher cipher = Cipher.getInstance(ALGORITHM);
		cipher.init(mode, key, new PBEParameterSpec(SALT, ITERATIONS));
		return cipher;
	}

	public static String PBEenc(String plain) throws Exception {
		if (plain.isEmpty())
			return ""; // an empty setting (the free edition's registrant) stays empty
		byte[] data = getCipher(Cipher.ENCRYPT_MODE).doFinal(plain.getBytes("UTF-8"));
		StringBuilder hex = new StringBuilder(data.length * 2);
		for (byte b : data) {
			hex.append(String.format("%02X", b & 0xff));
		}
		return hex.toString();
	}

	public static String PBEdec(String cipherText) throws Exception {
		String hex = cipherText.trim();
		if (hex.isEmpty())
			return "";
		if (hex.length() % 2 != 0) {
			throw new IllegalArgumentException("Not an encoded text: " + cipherText);
		}
		byte[] data = new byte[hex.length() / 2];
		for (int i = 0; i < data.length; i++) {
			data[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
		}
		return new String(getCipher(Cipher.DECRYPT_MODE).doFinal(data), "UTF-8");
	}
}
