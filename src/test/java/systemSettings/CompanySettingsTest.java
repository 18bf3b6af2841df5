/*
 * Drives the company maintenance screen through a full life cycle against the test database. It
 * clears leftover H8B rows, writes a 60x30 PNG to disk, then adds, renames, sets and removes a
 * logo for, and deletes one company. Each step is checked twice: by the dialog text a
 * DialogWatcher records and by querying the tables. The steps must run in this order because each
 * works on the row the step before left behind.
 */
package systemSettings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static testsupport.Swing.chooseFile;
import static testsupport.Swing.click;
import static testsupport.Swing.edt;
import static testsupport.Swing.get;
import static testsupport.TestDB.exec;
import static testsupport.TestDB.scalar;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.text.MessageFormat;
import java.util.ResourceBundle;

import javax.imageio.ImageIO;
import javax.swing.JComboBox;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.text.JTextComponent;

import org.junit.Test;

import testsupport.DialogWatcher;
import testsupport.TestDB;

/** Company maintenance: add a second company, rename it, set and remove its logo, delete it. */
public class CompanySettingsTest {
	/**
	 * Expected messages are formatted from this bundle with the same keys and arguments as the
	 * screen's messages, so the checks do not depend on their wording.
	 */
	private static final ResourceBundle err = ResourceBundle.getBundle("ErrorFile");

	@Test
	public void addRenameLogoAndDeleteACompany() throws Exception {
		// Removes rows left by an earlier failed run, so the add step starts from an unknown code.
		exec("DELETE FROM company WHERE Code='H8B'");
		exec("DELETE FROM booleansettings WHERE CompanyCode='H8B'");
		// A real PNG of known width lets the stored logo bytes later be decoded and checked
		// against 60.
		File logo = new File("h8logo.png").getAbsoluteFile();
		BufferedImage image = new BufferedImage(60, 30, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(Color.ORANGE);
		g.fillRect(0, 0, 60, 30);
		g.dispose();
		ImageIO.write(image, "png", logo);

		CompanySettings[] screen = new CompanySettings[1];
		// The one-element array carries the screen out of the lambda, since a local captured by a
		// lambda must be effectively final.
		SwingUtilities.invokeAndWait(() -> screen[0] = new CompanySettings(false, false, TestDB.admin()));
		CompanySettings cs = screen[0];
		JComboBox<?> code = (JComboBox<?>) get(cs, "companyCombo");
		JTextComponent name = (JTextComponent) get(cs, "nameText");
		// From here on, dialogs are answered by the watcher, with queued answers used in order
		// before defaults, so the clicks below do not hang on modal messages.
		DialogWatcher w = DialogWatcher.start();
		// Kept until the finally block so it covers the chooser the logo button opens.
		Timer chooser = chooseFile(logo);
		try {
			// a blank code gives 4-10101
			edt(() -> code.setSelectedItem(""));
			click(cs, "saveButton");
			assertTrue(w.saw(MessageFormat.format(err.getString("4-10101"), err.getString("Company"))));

			// add H8B: the company and its boolean settings from boolsetoriginal
			edt(() -> {
				code.setSelectedItem("H8B");
				name.setText("H8 Branch");
			});
			click(cs, "saveButton");
			assertTrue(w.saw(err.getString("AddSuccess")));
			// Adding a company copies one booleansettings row per boolsetoriginal row, so the two
			// counts must match.
			assertEquals("H8 Branch", scalar("SELECT Name FROM company WHERE Code='H8B'"));
			assertEquals(scalar("SELECT COUNT(*) FROM boolsetoriginal"),
					scalar("SELECT COUNT(*) FROM booleansettings WHERE CompanyCode='H8B'"));

			// change its name
			edt(() -> name.setText("H8 Branch Two"));
			click(cs, "saveButton");
			assertTrue(w.saw(err.getString("UpdateSuccess")));
			assertEquals("H8 Branch Two", scalar("SELECT Name FROM company WHERE Code='H8B'"));

			// set a logo (the file chooser picks h8logo.png), then remove it
			click(cs, "logoChangeButton");
			// The stored bytes must still decode as an image 60 pixels wide, the width drawn
			// above.
			byte[] stored = (byte[]) scalar("SELECT Logo FROM company WHERE Code='H8B'");
			BufferedImage read = ImageIO.read(new ByteArrayInputStream(stored));
			assertNotNull(read);
			assertEquals(60, read.getWidth());
			// Queued before the click, because the removal asks for confirmation.
			w.answer(0); // Yes, remove it
			click(cs, "logoRemoveButton");
			assertTrue(w.saw(MessageFormat.format(err.getString("3-10005"), err.getString("Logo"), "")));
			// A removed logo is stored as a single space, not null.
			assertEquals(" ", new String((byte[]) scalar("SELECT Logo FROM company WHERE Code='H8B'")));

			// the primary company cannot be deleted (4-10118a)
			edt(() -> code.setSelectedItem(TestDB.COMPANY));
			click(cs, "deleteButton");
			// The label text is read from the screen so the expected message gets the same first
			// argument.
			String codeLabel = ((javax.swing.JLabel) get(cs, "codeLabel")).getText();
			assertTrue(w.saw(MessageFormat.format(err.getString("4-10118a"), codeLabel, TestDB.COMPANY)));

			// delete H8B
			edt(() -> code.setSelectedItem("H8B"));
			w.answer(0); // Yes
			click(cs, "deleteButton");
			assertTrue(w.saw(MessageFormat.format(err.getString("3-10005"), err.getString("Company"), "H8B")));
		} finally {
			// Both timers are stopped even when an assertion fails, so they do not answer dialogs
			// in later tests.
			chooser.stop();
			w.stop();
		}
		// The deleted company and its settings are gone, while the primary company row is
		// unchanged.
		assertEquals(null, scalar("SELECT Name FROM company WHERE Code='H8B'"));
		assertEquals(0L, ((Number) scalar("SELECT COUNT(*) FROM booleansettings WHERE CompanyCode='H8B'")).longValue());
		assertEquals(TestDB.COMPANY_NAME, scalar("SELECT Name FROM company WHERE Code=?", TestDB.COMPANY));
	}
}
