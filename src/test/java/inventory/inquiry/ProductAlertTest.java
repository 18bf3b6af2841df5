package inventory.inquiry;

import static org.junit.Assert.*;
import static testsupport.Swing.chooseFile;
import static testsupport.Swing.get;
import static testsupport.TestDB.exec;

import java.io.File;
import java.nio.file.Files;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.AbstractButton;
import javax.swing.DefaultListModel;
import javax.swing.JList;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.junit.Test;

import bi.AlertInventory;
import testsupport.DialogWatcher;
import testsupport.TestDB;

/**
 * ProductAlert's Print Inv Alert, and AlertInventory as a program: the products of the chosen
 * classes H15A and H15B whose stock (free sample lots left out) is under AlertMinQty or over
 * AlertMaxQty, into an .xlsx.
 */
public class ProductAlertTest {
	private static ResourceBundle err = ResourceBundle.getBundle("ErrorFile");

	@Test
	public void printInvAlertWritesTheProductsOutsideTheirLimits() throws Exception {
		TestDB.setUp();
		exec("INSERT INTO typelist (Category, Type, Description) VALUES ('ProdClass', 'H15A', ''), ('ProdClass', 'H15B', ''),"
				+ " ('ProdClass', 'H15C', '')");
		exec("INSERT INTO product (ProductNo, ProductClass, AlertMinQty, AlertMaxQty) VALUES ('H15-LOW', 'H15A', 10, 0),"
				+ " ('H15-HIGH', 'H15B', 0, 50), ('H15-OK', 'H15A', 5, 100), ('H15-NONE', 'H15A', 5, 0), ('H15-OTHER', 'H15C', 10, 0)");
		exec("INSERT INTO stockbalheader (CompanyCode, ProductNo) VALUES ('TST', 'H15-LOW'), ('TST', 'H15-HIGH'), ('TST', 'H15-OK'),"
				+ " ('TST', 'H15-OTHER')");
		exec("INSERT INTO stockbaldetail (CompanyCode, WHJnl, InLogLine, InLogSeq, ProductNo, FreeQty, AllocateQty, HoldQty, FreeSample)"
				+ " VALUES ('TST', 1501, 1, 1, 'H15-LOW', 2, 1, 0, 0), ('TST', 1502, 1, 1, 'H15-LOW', 50, 0, 0, 1),"
				+ " ('TST', 1503, 1, 1, 'H15-HIGH', 60, 10, 10, 0), ('TST', 1504, 1, 1, 'H15-OK', 20, 0, 0, 0),"
				+ " ('TST', 1505, 1, 1, 'H15-OTHER', 1, 0, 0, 0)");
		File dir = Files.createTempDirectory("h15").toFile();

		// the screen: classes H15A and H15B moved to the print list, then Print Inv Alert
		File screenFile = new File(dir, "screen.xlsx");
		ProductAlert[] screen = new ProductAlert[1];
		SwingUtilities.invokeAndWait(() -> {
			screen[0] = new ProductAlert(TestDB.admin());
			JList<?> classes = get(screen[0], "fieldList");
			DefaultListModel<?> model = (DefaultListModel<?>) classes.getModel();
			classes.setSelectedIndices(new int[] { model.indexOf("H15A"), model.indexOf("H15B") });
			((AbstractButton) get(screen[0], "addButton")).doClick();
		});
		Timer chooser = chooseFile(screenFile);
		DialogWatcher w = DialogWatcher.start(); // Yes to go ahead
		try {
			SwingUtilities.invokeAndWait(() -> ((AbstractButton) get(screen[0], "printInvAlertButton")).doClick());
		} finally {
			w.stop();
			chooser.stop();
		}
		assertTrue(w.messages().toString(), w.saw(MessageFormat.format(err.getString("0-10014"), screenFile.getPath())));
		assertEquals("[H15-LOW 3.0 TST, H15-NONE *all*, H15-HIGH 80.0 TST]", alertRows(screenFile).toString());

		// AlertInventory as a program: user, file, classes
		File programFile = new File(dir, "program.xlsx");
		w = DialogWatcher.start();
		try {
			AlertInventory.main(new String[] { "tester", programFile.getPath(), "H15A", "H15B" });
		} finally {
			w.stop();
		}
		assertTrue(w.saw(MessageFormat.format(err.getString("0-10014"), programFile.getPath())));
		assertEquals(alertRows(screenFile), alertRows(programFile));
	}

	/** product, stock and company of each data row (from row 5 on, up to the blank row) */
	private static List<String> alertRows(File file) throws Exception {
		Sheet sheet = WorkbookFactory.create(file).getSheet("InvAlert");
		List<String> rows = new ArrayList<String>();
		for (int i = 4; sheet.getRow(i) != null; i++) {
			Row row = sheet.getRow(i);
			rows.add((row.getCell(0) + " " + (row.getCell(6) == null ? "" : row.getCell(6) + " ") + row.getCell(7)));
		}
		return rows;
	}
}
