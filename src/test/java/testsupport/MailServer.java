package testsupport;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.Assume;

/**
 * The stand-in mail server for tests: Debian's python3-aiosmtpd, started as
 * {@code /usr/bin/python3 -m aiosmtpd -n -l 127.0.0.1:PORT} on a free port. It prints each
 * message it receives; output() holds what it printed. Where the package is missing the test is
 * skipped (Assume).
 *
 * <pre>
 * MailServer mail = MailServer.start();
 * try { ...set system.smtpServer = 127.0.0.1, system.Port = mail.port(), send... } finally { mail.stop(); }
 * assertTrue(mail.waitFor("To: boss@example.com", 10000));
 * </pre>
 */
public final class MailServer {
	private static final String PYTHON = "/usr/bin/python3"; // Debian's python, which has the package
	private final StringBuffer output = new StringBuffer();
	private final Process process;
	private final int port;

	public static MailServer start() throws Exception {
		Assume.assumeTrue("python3-aiosmtpd is not installed", new File(PYTHON).canExecute()
				&& new ProcessBuilder(PYTHON, "-c", "import aiosmtpd").start().waitFor() == 0);
		return new MailServer();
	}

	private MailServer() throws Exception {
		ServerSocket free = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
		port = free.getLocalPort();
		free.close();
		ProcessBuilder builder = new ProcessBuilder(PYTHON, "-m", "aiosmtpd", "-n", "-l", "127.0.0.1:" + port);
		builder.environment().put("PYTHONUNBUFFERED", "1");
		process = builder.redirectErrorStream(true).start();
		Thread reader = new Thread(() -> {
			try (BufferedReader in = new BufferedReader(new InputStreamReader(process.getInputStream(), "UTF-8"))) {
				for (String line; (line = in.readLine()) != null;) {
					output.append(line).append('\n');
				}
			} catch (IOException e) {
				// the server ended
			}
		});
		reader.setDaemon(true);
		reader.start();
		for (int i = 0;; i++) { // until it listens
			try (Socket probe = new Socket("127.0.0.1", port)) {
				break;
			} catch (IOException e) {
				if (i == 100) {
					throw e;
				}
				Thread.sleep(100);
			}
		}
	}

	public int port() {
		return port;
	}

	/** what the server printed so far */
	public String output() {
		return output.toString();
	}

	/** waits until the output holds the text; false after the time is up */
	public boolean waitFor(String text, long millis) throws InterruptedException {
		long end = System.currentTimeMillis() + millis;
		while (output.indexOf(text) < 0) {
			if (System.currentTimeMillis() > end) {
				return false;
			}
			Thread.sleep(50);
		}
		return true;
	}

	public void stop() throws InterruptedException {
		process.destroy();
		process.waitFor();
	}
}
