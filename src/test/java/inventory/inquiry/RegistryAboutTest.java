/*
 * Drives the Registry and About dialogs on the Swing event thread against the test database and
 * checks both the dialog widgets and the rows the dialogs write. The registration test saves the
 * system checksum first and restores it, along with the IV and BU module rows, in its finally
 * block, so a failed assertion still leaves the full registration for later tests. The About test
 * compares the version label with texts built from the same bundle, then presses the web label and
 * waits for the desktop stub to write the address it was given.
 */
package inventory.inquiry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static testsupport.Swing.click;
import static testsupport.Swing.edt;
import static testsupport.Swing.get;
import static testsupport.Swing.onEdt;
import static testsupport.TestDB.exec;
import static testsupport.TestDB.scalar;

import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.file.Files;
import java.text.MessageFormat;
import java.util.ResourceBundle;

import javax.swing.AbstractButton;
import javax.swing.JLabel;
import javax.swing.text.JTextComponent;

import org.junit.Test;

import testsupport.DialogWatcher;
import testsupport.TestDB;
import welleria.Class.Constants;
import welleria.Entity.Security;
import welleria.Entity.User;

/** Registration (free edition) and the About dialog. */
public class RegistryAboutTest {
	/**
	 * The edition names and numbered message texts the assertions format come from this bundle, so
	 * the expectations follow the bundle's wording rather than fixed strings.
	 */
	private static final ResourceBundle err = ResourceBundle.getBundle("ErrorFile");
	private static final ResourceBundle setupStrings = ResourceBundle.getBundle("SetupStrings");

	@Test
	public void freeRegistrationChangesModulesOnlyForTheAdmin() throws Exception {
		User admin = TestDB.admin();
		// Kept so that the finally block can put the registration back exactly as it was.
		String checkSum = (String) scalar("SELECT CheckSum FROM system");
		DialogWatcher w = DialogWatcher.start();
		try {
			Registry registry = onEdt(() -> new Registry(null, false, admin));
			// A fresh Registry starts with BI ticked, and the unticking below depends on that.
			assertTrue(((AbstractButton) get(registry, "biCheckBox")).isSelected());

			// untick BI and BU and apply: free part of the checksum and the module rows change
			click(registry, "biCheckBox");
			click(registry, "buCheckBox");
			click(registry, "applyButton");
			// The edition label is read after Apply; it must name the free edition and also appear
			// inside the 2-10005 confirmation message.
			String edition = ((JLabel) get(registry, "editionTypeLabel")).getText();
			assertTrue(edition.contains(err.getString("FreeEdition")));
			assertTrue(w.saw(MessageFormat.format(err.getString("2-10005"), edition)));
			String newCheckSum = (String) scalar("SELECT CheckSum FROM system");
			// decryptCheckSum returns 1 here, which the test takes to mean that IV is the only
			// module left in the free part of the checksum.
			assertEquals(1, Security.decryptCheckSum(newCheckSum, true)); // IV only
			assertTrue(Security.isFreeEdition());
			assertEquals(Boolean.FALSE, scalar("SELECT Available FROM module WHERE ModuleCode='BU'"));
			assertEquals(Boolean.TRUE, scalar("SELECT Available FROM module WHERE ModuleCode='IV'"));
			// A new dialog reads back what was saved: BI stays unticked and IV stays ticked.
			Registry again = onEdt(() -> new Registry(null, false, admin));
			assertFalse(((AbstractButton) get(again, "biCheckBox")).isSelected());
			assertTrue(((AbstractButton) get(again, "ivCheckBox")).isSelected());

			// a wrong key gives msg10 and changes nothing
			JTextComponent key = (JTextComponent) get(again, "keyText");
			// The registry rejects this key; the assertions below need the checksum to stay equal
			// to newCheckSum.
			edt(() -> key.setText("1234-5678-9012-3456-7"));
			click(again, "applyButton");
			String registrant = ((JTextComponent) get(again, "registrantText")).getText();
			assertEquals(TestDB.COMPANY_NAME, registrant); // the installer's empty registrant
			assertTrue(w.saw(MessageFormat.format(setupStrings.getString("msg10"), registrant)));
			assertEquals(newCheckSum, scalar("SELECT CheckSum FROM system"));

			// a user who is not the admin gets msg11
			User clerk = TestDB.admin();
			// This is the same user record under another name, so the name is the only difference
			// from the admin; for it the remove button is hidden and Apply answers with msg11
			// naming the admin.
			clerk.setUserName("CLERK");
			Registry other = onEdt(() -> new Registry(null, false, clerk));
			assertFalse(((AbstractButton) get(other, "removeRegButton")).isVisible());
			click(other, "applyButton");
			assertTrue(w.saw(MessageFormat.format(setupStrings.getString("msg11"), TestDB.ADMIN)));
			assertEquals(newCheckSum, scalar("SELECT CheckSum FROM system"));
		} finally {
			// The watcher is stopped and the checksum and module rows are restored even when an
			// assertion above has failed, so other tests see the unchanged registration.
			w.stop();
			exec("UPDATE system SET CheckSum=?", checkSum);
			exec("UPDATE module SET Available=1 WHERE ModuleCode IN ('IV', 'BU')");
		}
	}

	@Test
	public void aboutShowsEditionAndVersionsAndHandsTheWebAddressToTheDesktop() throws Exception {
		File log = new File("opened-urls.log"); // written by stubs/xdg-open in the working directory
		// Removing any earlier log means the wait loop below only ends on the write caused by this
		// click.
		log.delete();
		About about = onEdt(() -> new About(null, false, TestDB.admin()));
		String version = ((JLabel) get(about, "versionLabel")).getText();
		String[] build = Security.getDefaultVersion();
		// The expected text is the version message with the free edition and build[0], followed
		// directly by the dbVersion message with build[1].
		assertEquals(MessageFormat.format(err.getString("version"), err.getString("FreeEdition"), build[0])
				+ MessageFormat.format(err.getString("dbVersion"), build[1]), version);

		JLabel web = (JLabel) get(about, "webEnLabel");
		// A single MOUSE_PRESSED at (5, 5) inside the label is enough to trigger the label's mouse
		// handling.
		edt(() -> web.dispatchEvent(new MouseEvent(web, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(), 0, 5, 5, 1, false)));
		// This polls up to 50 times, 100 ms apart, for about five seconds in all, until the stub
		// has written something; if the file is still empty, the readAllBytes comparison fails.
		for (int i = 0; i < 50 && log.length() == 0; i++) {
			Thread.sleep(100);
		}
		assertEquals(Constants.dcWebEn, new String(Files.readAllBytes(log.toPath())).trim());
		// The dialog is disposed on the event thread, where it was created.
		edt(() -> about.dispose());
	}
}
