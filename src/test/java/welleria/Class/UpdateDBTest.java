/*
 * Runs UpdateDB.main against the test database with System.err captured, and passes only if
 * nothing is printed there, since failures are reported by printing instead of throwing.
 */
package welleria.Class;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

import testsupport.TestDB;

public class UpdateDBTest {

	@Test
	public void mainOptimizesSettingsTableWithoutError() {
		TestDB.setUp();
		PrintStream err = System.err;
		ByteArrayOutputStream captured = new ByteArrayOutputStream();
		System.setErr(new PrintStream(captured, true));
		try {
			UpdateDB.main(new String[0]); // errors are only printed
		} finally {
			System.setErr(err);
		}
		assertEquals("", captured.toString());
	}
}
