/*
 * Runs the UpdateVersion main in child JVMs against the test database and checks the version stamp
 * in the system table's CheckSum. A higher system version is accepted, and the module and edition
 * parts decode the same as before. A lower or equal version exits with a nonzero code and leaves
 * the stamp as it was. The java helper is also used by the other tests here: it starts a JVM on
 * the test class path, waits up to two minutes and asserts the exit code.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

import testsupport.TestDB;
import welleria.Entity.Security;

public class UpdateVersionTest {

	@Test
	public void restampsVersionsKeepsModulesAndRefusesLowerOrSame() throws Exception {
		TestDB.setUp();
		// The original CheckSum is written back in finally, so later tests see the stamp TestDB
		// set.
		String before = (String) TestDB.scalar("SELECT CheckSum FROM system");
		try {
			java(0, "UpdateVersion", "1.2-417", "1.04");
			assertEquals("1.2-417", Security.getVersion(true));
			assertEquals("1.04", Security.getVersion(false));
			String after = (String) TestDB.scalar("SELECT CheckSum FROM system");
			// The first 28 characters, and characters 30 to 57, decode the same before and after,
			// so only the version part changed.
			assertEquals(Security.decryptCheckSum(before.substring(0, 28), true), Security.decryptCheckSum(after.substring(0, 28), true));
			assertEquals(Security.decryptCheckSum(before.substring(30, 58), false), Security.decryptCheckSum(after.substring(30, 58), false));
			assertTrue(Security.checkInstalled("IV", true) && Security.isFreeEdition());

			// 1.2-416 is lower than the stamped 1.2-417 and exits with 2; the same version again
			// exits with 1; neither changes the stamp.
			java(2, "UpdateVersion", "1.2-416", "1.04");
			java(1, "UpdateVersion", "1.2-417", "1.04");
			assertEquals("1.2-417", Security.getVersion(true));
		} finally {
			TestDB.exec("UPDATE system SET CheckSum = ?", before);
		}
	}

	/** runs a main class in a child JVM in the working directory (it holds config/); checks its exit code, gives its output */
	static String java(int exitCode, String... mainAndArgs) throws Exception {
		// The child runs the same java binary; the class path under surefire is used when set, the
		// plain class path otherwise.
		List<String> command = new ArrayList<String>(Arrays.asList(
				System.getProperty("java.home") + File.separator + "bin" + File.separator + "java",
				"--add-exports", "java.sql.rowset/com.sun.rowset=ALL-UNNAMED",
				"-cp", System.getProperty("surefire.test.class.path", System.getProperty("java.class.path"))));
		command.addAll(Arrays.asList(mainAndArgs));
		File log = File.createTempFile("child", ".log");
		// Output and errors go to one temp file rather than a pipe, so a child that writes a lot
		// cannot block on a full buffer.
		Process p = new ProcessBuilder(command).redirectErrorStream(true).redirectOutput(log).start();
		boolean ended = p.waitFor(120, TimeUnit.SECONDS);
		// Killed after 120 s; the assert below then fails and shows what the child printed.
		if (!ended)
			p.destroyForcibly();
		String text = new String(Files.readAllBytes(log.toPath()));
		log.delete();
		assertTrue("still running: " + text, ended);
		assertEquals(text, exitCode, p.exitValue());
		return text;
	}
}
