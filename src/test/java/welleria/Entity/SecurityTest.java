/*
 * Tests Security's checksum encoding, its edition and module checks, version strings and option
 * access by user, and PBECoder's reversible encoding, all against a test database set up once.
 */
package welleria.Entity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.StringReader;
import java.io.StringWriter;
import java.util.Properties;

import org.junit.BeforeClass;
import org.junit.Test;

import testsupport.TestDB;

public class SecurityTest {

	@BeforeClass
	public static void setUp() {
		TestDB.setUp();
	}

	@Test
	public void checkSumRoundTripsAndRejectsChanges() {
		for (boolean free : new boolean[] { true, false }) {
			for (int mask : new int[] { 0, 7, 127 }) {
				// Each checksum is 28 printable ASCII characters with no quote or backslash, and
				// decodes to its mask only with the same free flag.
				String text = Security.encryptCheckSum(mask, free, true, null);
				assertEquals(28, text.length());
				assertTrue(text, text.matches("[\\x21-\\x7e&&[^'\\\\]]{28}"));
				assertEquals(mask, Security.decryptCheckSum(text, free));
				char c = text.charAt(10);
				// Changing the single character at index 10 must make decoding give 0 rather than
				// a different mask.
				String changed = text.substring(0, 10) + (c == 'A' ? 'B' : 'A') + text.substring(11);
				assertEquals(0, Security.decryptCheckSum(changed, free));
			}
		}
		// A checksum made for the free edition decodes to 0 when read as non-free.
		assertEquals(0, Security.decryptCheckSum(Security.encryptCheckSum(7, true, true, null), false));
	}

	@Test
	public void setupWritesFreeEditionWithThisBuildsVersions() {
		assertTrue(Security.isFreeEdition());
		// With true as the second argument, IV and BI report installed and SO does not; with
		// false, IV does not.
		assertTrue(Security.checkInstalled("IV", true));
		assertTrue(Security.checkInstalled("BI", true));
		assertFalse(Security.checkInstalled("SO", true));
		assertFalse(Security.checkInstalled("IV", false));

		// Element 0 matches getVersion(true) and element 1 matches getVersion(false).
		assertArrayEquals(new String[] { "1.2-416", "1.04" }, Security.getDefaultVersion());
		assertEquals("1.2-416", Security.getVersion(true));
		assertEquals("1.04", Security.getVersion(false));
		String rs = Security.newRemainString("2.0-001", "1.1");
		// A remain string from newRemainString can be passed as the last argument, and the result
		// still decodes to the mask; a version with dots in place of the dash gives null.
		String part = Security.encryptCheckSum(3, true, false, rs);
		assertEquals(3, Security.decryptCheckSum(part, true));
		assertNull(Security.newRemainString("1.2.416", "1.04"));
	}

	@Test
	public void accessFollowsSecurityLevelAndOperator() {
		User admin = TestDB.admin();
		assertTrue(Security.checkIfUserCanAccessOption(admin, "CompanySettings"));
		// An unknown option name is refused even to the administrator.
		assertFalse(Security.checkIfUserCanAccessOption(admin, "NoSuchScreen"));
		User clerk = TestDB.admin();
		// Level "5" without operator status loses CompanySettings but keeps About.
		clerk.setSecurityLevel("5");
		clerk.setOperator(false);
		assertFalse(Security.checkIfUserCanAccessOption(clerk, "CompanySettings"));
		assertTrue(Security.checkIfUserCanAccessOption(clerk, "About"));
	}

	@Test
	public void pbeRoundTripsAndIsSafeInPropertiesAndSqlLiterals() throws Exception {
		// Covers an empty string, a URL-like string, and one with a quote, backslash, equals sign,
		// hash and non-ASCII letter.
		for (String plain : new String[] { "", "jdbc:mariadb://127.0.0.1:3306/", "Pass' wört\\=#" }) {
			String encoded = PBECoder.PBEenc(plain);
			// Uppercase hex only, so the encoded text passes through Properties store/load
			// escaping and a single-quoted SQL literal unchanged.
			assertTrue(encoded, encoded.matches("[0-9A-F]*"));
			assertEquals(plain, PBECoder.PBEdec(encoded));

			Properties props = new Properties();
			props.setProperty("jdbc.password", encoded);
			StringWriter file = new StringWriter();
			props.store(file, null);
			Properties read = new Properties();
			read.load(new StringReader(file.toString()));
			assertEquals(plain, PBECoder.PBEdec(read.getProperty("jdbc.password")));
			assertEquals(encoded, TestDB.scalar("SELECT '" + encoded + "'"));
		}
	}
}
