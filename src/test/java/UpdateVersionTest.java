import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

import testsupport.TestDB;
import welleria.Entity.Security;

public class UpdateVersionTest {

	@Test
	public void restampsVersionsKeepsModulesAndRefusesLowerOrSame() throws Exception {
		TestDB.setUp();
		String before = (String) TestDB.scalar("SELECT CheckSum FROM system");
		try {
			java(0, "UpdateVersion", "1.2-417", "1.04");
			assertEquals("1.2-417", Security.getVersion(true));
			assertEquals("1.04", Security.getVersion(false));
			String after = (String) TestDB.scalar("SELECT CheckSum FROM system");
			assertEquals(Security.decryptCheckSum(before.substring(0, 28), true), Security.decryptCheckSum(after.substring(0, 28), true));
			assertEquals(Security.decryptCheckSum(before.substring(30, 58), false), Security.decryptCheckSum(after.substring(30, 58), false));
			assertTrue(Security.checkInstalled("IV", true) && Security.isFreeEdition());

			java(2, "UpdateVersion", "1.2-416", "1.04");
			java(1, "UpdateVersion", "1.2-417", "1.04");
			assertEquals("1.2-417", Security.getVersion(true));
		} finally {
			TestDB.exec("UPDATE system SET CheckSum = ?", before);
		}
	}

	/** runs a main class in a child JVM in the working directory (it holds config/); checks its exit code, gives its output */
	static String java(int exitCode, String... mainAndArgs) throws Exception {
		List<String> command = new ArrayList<String>(Arrays.asList(
				System.getProperty("java.home") + File.separator + "bin" + File.separator + "java",
				"--add-exports", "java.sql.rowset/com.sun.rowset=ALL-UNNAMED",
				"-cp", System.getProperty("surefire.test.class.path", System.getProperty("java.class.path"))));
		command.addAll(Arrays.asList(mainAndArgs));
		Process p = new ProcessBuilder(command).redirectErrorStream(true).start();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		InputStream in = p.getInputStream();
		byte[] buf = new byte[4096];
		for (int n; (n = in.read(buf)) > 0;)
			out.write(buf, 0, n);
		String text = out.toString();
		assertEquals(text, exitCode, p.waitFor());
		return text;
	}
}
