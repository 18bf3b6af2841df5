package tools;
import java.awt.event.ActionEvent;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.ResourceBundle;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.SimpleAttributeSet;

import welleria.Class.Check;

import org.apache.poi.openxml4j.exceptions.InvalidFormatException;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;

public class ImportData extends JPanel {
	private JButton checkACButton;
	private JTextField importFileText;
	private JTextPane messageTextPane;
	private JCheckBox overrideACCheckBox;

	private ResourceBundle displayStrings;
	private ResourceBundle errorMessages;

	private String dbName = "Product".toLowerCase();
	private SimpleAttributeSet setForError = new SimpleAttributeSet();
	private SimpleAttributeSet setForWarning = new SimpleAttributeSet();
	private Document doc;

	/**
	 * Checks the first sheet of the workbook before import and writes one message per problem to
	 * the pane. Returns true only if the header matches and no row produced an error; a warning
	 * about an overridden account does not count as an error.
	 */
	private boolean checkAC(String fileFullName) {
		boolean result = true;
		messageTextPane.setText("");
		InputStream inp = null;

		try {
			inp = new FileInputStream(fileFullName);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}

		Workbook wb = null;
		try {
			wb = WorkbookFactory.create(inp);
		} catch (InvalidFormatException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		try {
			doc.insertString(doc.getLength(), displayStrings.getString("CustSupMaster") + displayStrings.getString("File") + "\n", null);
			doc.insertString(doc.getLength(), checkACButton.getToolTipText() + "\n", setForWarning);
			doc.insertString(doc.getLength(), displayStrings.getString("Checking") + overrideACCheckBox.getText() + "\n", null);
		} catch (BadLocationException e) {}

		Sheet sheet = wb.getSheetAt(0);
		// number of header columns to check
		int k = 4;
		ArrayList<String> headerCol = new ArrayList<String>();
		for (int i = 0; i < k; i++) {
			Row row = sheet.getRow(0);
			Cell cell = null;
			// When the header row is absent, getRow(0) returns null and getCell throws. This is
			// caught and reported as a wrong file format.
			try {
				cell = row.getCell(i);
			} catch (Exception e) {
				String message = MessageFormat.format(errorMessages.getString("4-10151"),
						new Object[] {fileFullName, displayStrings.getString("CustSupMaster") + displayStrings.getString("File")});
				result = false;
				try {
					doc.insertString(doc.getLength(), "* " + message + "\n", setForError);
				} catch (BadLocationException ee) {
				}
				JOptionPane.showMessageDialog(this, message);
				return false;
			}
			if (cell != null) {
				headerCol.add(cell.toString().trim());
			}
		}

		// The header must have exactly these four names in its first four columns, in any letter
		// case. Blank header cells are never added, so a size below k means a column is missing.
		if (headerCol.size() == k &&
				headerCol.get(0).equalsIgnoreCase("AccountID") &&
				headerCol.get(1).equalsIgnoreCase("CompanyCode") &&
				headerCol.get(2).equalsIgnoreCase("IfCustomer") &&
				headerCol.get(3).equalsIgnoreCase("Status")) {
			// getLastRowNum is zero-based, so starting at 1 skips the header. Null rows are
			// skipped silently, and i + 1 is the one-based row number shown to the user.
			int rows = sheet.getLastRowNum();

			for (int i = 1; i <= rows; i++) {
				Row row = sheet.getRow(i);
				if (row != null) {
					ArrayList<String> fields = new ArrayList<String>();
					ArrayList<Object> values = new ArrayList<Object>();

					// j is the zero-based column of the cell being checked, so j + 1 in messages
					// is the user-facing column. Columns checked: 1 account ID, 2 company code, 4
					// status, 18 currency.
					int j = 0;
					Cell cell = row.getCell(j);
					String acID = "";
					if (cell != null) {
						acID = cell.toString().trim();

						String errorMsg = MessageFormat.format(errorMessages.getString("4-10152"),
								new Object[] {i + 1, j + 1, importFileText.getText().trim()});

						// Account IDs longer than six characters are rejected. For example,
						// "ABC1234" (7 characters) fails.
						int fieldLength = 6;
						if (acID.length() > fieldLength) {
							result = false;
							String message = errorMessages.getString("CannotLongerThan") + fieldLength;
							try {
								doc.insertString(doc.getLength(), "* " + errorMsg + "(" + message + ")" + "," + displayStrings.getString("Skip")
										+ "\n", setForError);
							} catch (BadLocationException e) {}
						} else if (acID.equals("")) {
							result = false;
							String message = MessageFormat.format(displayStrings.getString("error02"),
									new Object[] {displayStrings.getString("AccountID")});
							try {
								doc.insertString(doc.getLength(), "* " + errorMsg + "(" + message + ")" + "," + displayStrings.getString("Skip")
										+ "\n", setForError);
							} catch (BadLocationException e) {}
						} else {
							j = 1;
							cell = row.getCell(j);
							String cellValue = "";
							if (cell != null) {
								// dbName is reassigned before every lookup because this one field
								// serves the company, account and type-list checks.
								dbName = "Company".toLowerCase();
								cellValue = cell.toString().trim();
								fields.add("Code");
								values.add(cellValue);
								if (!Check.isRecordExistFromDB(dbName, fields, values)) {
									result = false;
									errorMsg = MessageFormat.format(errorMessages.getString("4-10152"),
											new Object[] {i + 1, j + 1, importFileText.getText().trim()});
									String message = MessageFormat.format(errorMessages.getString("4-10127"),
											new Object[] {new StringBuilder("'").append(cellValue).append("'").toString()});
									try {
										doc.insertString(doc.getLength(), "* " + errorMsg + "(" + message + ")" + ","
												+ displayStrings.getString("Skip") + "\n", setForError);
									} catch (BadLocationException e) {}
								} else {
									// fields and values are reused across lookups and must stay
									// aligned by index. After this block they hold AccountID,
									// CompanyCode and IfCustomer.
									cell = row.getCell(2);
									boolean ifCustomer = true;
									// IfCustomer defaults to true unless the cell is a real
									// boolean; text such as "false" is ignored.
									if (cell != null && cell.getCellType() == Cell.CELL_TYPE_BOOLEAN) {
										ifCustomer = cell.getBooleanCellValue();
									}

									fields.set(0, "AccountID");
									fields.add("CompanyCode");
									fields.add("IfCustomer");
									values.set(0, acID);
									values.add(cellValue);
									values.add(ifCustomer);
									dbName = "Account".toLowerCase();
									if (Check.isRecordExistFromDB(dbName, fields, values)) {
										String acType = "";
										if (ifCustomer) {
											acType = errorMessages.getString("Customer");
										} else {
											acType = errorMessages.getString("Supplier");
										}
										String message = MessageFormat.format(errorMessages.getString("3-10019"),
												new Object[] {acType, values.get(0) + "-" + values.get(1)});
										try {
											// Without override, an existing account fails the
											// check, and continue skips the status and currency
											// checks for this row. With override, only a warning
											// is written and checking goes on.
											if (!overrideACCheckBox.isSelected()) {
												result = false;
												doc.insertString(doc.getLength(), "* " + errorMessages.getString("4-10001") + "\uff1a"
														+ errorMessages.getString("Line") + (i + 1) + ": " + message + displayStrings.getString("Skip")
														+ "\n",
														setForError);
												continue;
											} else {
												doc.insertString(doc.getLength(), "* " + errorMessages.getString("3-10000") + "\uff1a"
														+ errorMessages.getString("Line") + (i + 1) + ": " + message + "\n",
														setForWarning);
											}
										} catch (BadLocationException e) {}
									}

									// Status (TypeList)
									j = 3;
									cell = row.getCell(j);
									cellValue = "";
									if (cell != null) {
										dbName = "TypeList".toLowerCase();
										cellValue = cell.toString().trim();
										// Drops the third entry so the type-list lookup uses
										// exactly two key pairs: Category/Type.
										fields.set(0, "Category");
										fields.set(1, "Type");
										values.set(0, "AcctStatus");
										values.set(1, cellValue);
										fields.remove(2);
										values.remove(2);
										if (!Check.isRecordExistFromDB(dbName, fields, values)) {
											result = false;
											errorMsg = MessageFormat.format(errorMessages.getString("4-10152"),
													new Object[] {i + 1, j + 1, importFileText.getText().trim()});
											String message = MessageFormat.format(errorMessages.getString("4-10127"),
													new Object[] {new StringBuilder("'").append(cellValue).append("'").toString()});
											try {
												doc.insertString(doc.getLength(), "* " + errorMsg + "(" + message + ")" + "," + "\n", setForError);
											} catch (BadLocationException e) {}
										}
									} else {
										result = false;
										try {
											String message = MessageFormat.format(displayStrings.getString("error01"),
													new Object[] {displayStrings.getString("Cell") + "(" + (i + 1) + "," + (j + 1) + ")"});
											doc.insertString(doc.getLength(),
													"* " + errorMessages.getString("4-10001") + "\uff1a" + errorMessages.getString("Line") + (i + 1)
															+ ": " + message + "\n",
													setForError);
										} catch (BadLocationException e) {}
										// The lists are trimmed here as well so the currency
										// lookup below still sees two entries when the status cell
										// is empty.
										fields.remove(2);
										values.remove(2);
									}

									// Currency (TypeList)
									j = 17;
									cell = row.getCell(j);
									cellValue = "";
									if (cell != null) {
										dbName = "TypeList".toLowerCase();
										cellValue = cell.toString().trim();
										// Reuses the Category/Type field names left by the status
										// step and only swaps the values.
										values.set(0, "Currency");
										values.set(1, cellValue);
										if (!Check.isRecordExistFromDB(dbName, fields, values)) {
											result = false;
											errorMsg = MessageFormat.format(errorMessages.getString("4-10152"),
													new Object[] {i + 1, j + 1, importFileText.getText().trim()});
											String message = MessageFormat.format(errorMessages.getString("4-10127"),
													new Object[] {new StringBuilder("'").append(cellValue).append("'").toString()});
											try {
												doc.insertString(doc.getLength(), "* " + errorMsg + "(" + message + ")" + "," + "\n", setForError);
											} catch (BadLocationException e) {}
										}
									} else {
										result = false;
										try {
											String message = MessageFormat.format(displayStrings.getString("error01"),
													new Object[] {displayStrings.getString("Cell") + "(" + (i + 1) + "," + (j + 1) + ")"});
											doc.insertString(doc.getLength(),
													"* " + errorMessages.getString("4-10001") + "\uff1a" + errorMessages.getString("Line") + (i + 1)
															+ ": "
															+ message + "\n",
													setForError);
										} catch (BadLocationException e) {}
									}
								}
							} else {
								result = false;
								try {
									String message = MessageFormat.format(displayStrings.getString("error01"),
											new Object[] {displayStrings.getString("Cell") + "(" + (i + 1) + "," + (j + 1) + ")"});
									doc.insertString(doc.getLength(),
											"* " + errorMessages.getString("4-10001") + "\uff1a" + errorMessages.getString("Line") + (i + 1) + ": "
													+ message + "," + displayStrings.getString("Skip") + "\n",
											setForError);
								} catch (BadLocationException e) {}
							}
						}
					} else {
						try {
							String message = MessageFormat.format(displayStrings.getString("error01"),
									new Object[] {displayStrings.getString("AccountID")});
							doc.insertString(doc.getLength(), "* " + errorMessages.getString("3-10000") + "\uff1a" + errorMessages.getString("Line") + (i + 1) + ": "
									+ message + displayStrings.getString("Skip") + "\n", setForError);
						} catch (BadLocationException e) {}
						result = false;
					}
				}
			}
			// rows is the last row index, so it counts every line after the header, including null
			// and failed rows.
			try {
				String message = MessageFormat.format(displayStrings.getString("msg01"), new Object[] {rows});
				doc.insertString(doc.getLength(), message + "\n", null);
			} catch (BadLocationException e) {}

		} else {
			String message = MessageFormat.format(errorMessages.getString("4-10151"),
					new Object[] {fileFullName, displayStrings.getString("CustSupMaster") + displayStrings.getString("File")});
			result = false;
			try {
				doc.insertString(doc.getLength(), "* " + message + "\n", setForError);
			} catch (BadLocationException e) {}

			JOptionPane.showMessageDialog(this, message);
			return false;
		}
		return result;
	}

	private void overrideACCheckBoxActionPerformed(ActionEvent evt) {
		setOverrideAC();
	}

	/**
	 * The label text is echoed into the check log and the import confirmation, so it must follow
	 * the checkbox state.
	 */
	private void setOverrideAC() {
		if (overrideACCheckBox.isSelected()) {
			overrideACCheckBox.setText(displayStrings.getString("Override"));
		} else {
			overrideACCheckBox.setText(displayStrings.getString("NotOverride"));
		}
	}

	/**
	 * Import runs only when the check passes and the user confirms. A null file name does nothing;
	 * declining logs a warning instead.
	 */
	private void importACButtonActionPerformed(ActionEvent evt) {
		String fileName = getFileName();
		if (fileName != null) {
			if (checkAC(fileName)) {
				String message = MessageFormat.format(displayStrings.getString("msg03"),
						new Object[] {fileName, displayStrings.getString("CustSupMaster") + displayStrings.getString("File")}) +
						"\n (" + overrideACCheckBox.getText().trim() + ")";
				int result = JOptionPane.showConfirmDialog(this, message, "Confirmation", JOptionPane.YES_NO_OPTION);
				if (result == JOptionPane.YES_OPTION) {
					saveACData(fileName);
				} else {
					try {
						doc.insertString(doc.getLength(), "* " + errorMessages.getString("2-10004") + "\n", setForWarning);
					} catch (BadLocationException e) {
					}
				}
			} else {
				try {
					String message = MessageFormat.format(displayStrings.getString("error03"),
							new Object[] {fileName});
					doc.insertString(doc.getLength(), "* " + message + "\n", setForError);
				} catch (BadLocationException e) {
				}
			}
		}
	}

}
