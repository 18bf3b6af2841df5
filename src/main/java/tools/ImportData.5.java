package tools;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.ResourceBundle;
import javax.swing.JCheckBox;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.SimpleAttributeSet;

import welleria.Class.Check;
import welleria.Class.Converter;
import welleria.Class.DBConnection;
import welleria.Entity.User;

import org.apache.poi.openxml4j.exceptions.InvalidFormatException;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;

/**
 * Panel that imports spreadsheet data into the database. Account records are
 * read from a spreadsheet, existing rows are updated and new ones inserted,
 * while progress is reported in the result document.
 */
public class ImportData extends JPanel {
	private JTextField importFileText;		// Input file name text field.
	/**
	 * When selected, accounts already in the table are overwritten. When clear, they are reported
	 * as errors and skipped. Its label text is echoed in the import header.
	 */
	private JCheckBox overrideACCheckBox;
	private User curUser;				// Current user who login the system.
	private ResourceBundle displayStrings;	// Language resource.
	private ResourceBundle errorMessages;	// Error messages specified by language.

	/**
	 * Table name, kept in lower case; saveACData replaces it with "account".
	 */
	private String dbName = "Product".toLowerCase();

	/**
	 * Attributes for error lines, used when an existing account is skipped because overriding is
	 * off.
	 */
	private SimpleAttributeSet setForError = new SimpleAttributeSet();
	/**
	 * Attributes for warning lines, used for rows skipped for a missing ID and for accounts being
	 * overwritten.
	 */
	private SimpleAttributeSet setForWarning = new SimpleAttributeSet();
	private Document doc;				// The document that receives the import messages.

    /**
     * This method import the account and save the data to database.
     * @param fileFullName		import file path name.
     */
	private void saveACData(String fileFullName) {
		// Taken once before the loop, so every row added or updated by one import carries the same
		// time.
		Date date = new Date();		// Get current date.
		// Current time as MySQL DateTime type string.
		String todayDateTime = Converter.toMySQLDateTime(date, false);

        try {
			Connection conn = new DBConnection().getConnection(false);
	        try {
	        	// This overwrites the field, so after an import dbName holds "account" for any
	        	// later reader.
	        	dbName = "Account".toLowerCase();
				// The result set must be scrollable and updatable, because rows are changed
				// through rs.updateRow and added through rs.moveToInsertRow on this same query
				// rather than by separate statements. The placeholders are bound in the order
				// AccountID, CompanyCode, IfCustomer.
				PreparedStatement stat = conn.prepareStatement("SELECT * FROM " + dbName + " WHERE AccountID = ? AND CompanyCode = ? AND IfCustomer = ?",
						ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_UPDATABLE);
				ResultSet rs = null;
				// values holds the current row's key in the order of fields: 0 AccountID, 1
				// CompanyCode, 2 IfCustomer. Slots 0 and 1 build the "ID-Company" text of the
				// duplicate message.
				ArrayList<String> fields = new ArrayList<String>();
				ArrayList<Object> values = new ArrayList<Object>();

				// Initialize the fields of query conditions.
				fields.add("AccountID");
				fields.add("CompanyCode");
				fields.add("IfCustomer");

				// Initialize the values of query conditions with null.
				values.add(null);
				values.add(null);
				values.add(null);

				InputStream inp = null;
		        try {
					inp = new FileInputStream(fileFullName);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}

				int updateLines = 0;	// Number of updated rows.
				int addLines = 0;		// Number of added lines.

				Workbook wb = null;
				try {
					wb = WorkbookFactory.create(inp);
				} catch (InvalidFormatException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}

				try {
					// Inserting at doc.getLength() appends to the end, so messages appear in
					// processing order.
					doc.insertString(doc.getLength(), new StringBuilder("\n").append(displayStrings.getString("CustSupMaster")).append(displayStrings.getString("File")).append("\n").toString(), null);
					doc.insertString(doc.getLength(), new StringBuilder(displayStrings.getString("Importing")).append(overrideACCheckBox.getText()).append("\n").toString(), null);
				} catch (BadLocationException e) {
				}

				// Only the first sheet is read. Columns by index: 0 AccountID, 1 CompanyCode, 2
				// IfCustomer, 3 Status, 4 Name, 5 NameinForeign, 6 Address, 7 City, 8 Province, 9
				// Country, 10 PostalCode, 11 Tel, 12 Fax, 13 WebSite, 14 email, 15 BriefName, 16
				// SalesCode, 17 AccountCurrency, 18 CreditLimit, 19 PaymentTerm, 20 OrderLimit, 21
				// LastTransDate, 22 LastStockingDate, 23 SecurityLevel, 24 ParentCompany, 25
				// SubLedgerCode, 26 ContactPerson, 27 Sex, 28 ContactPersonTel, 29
				// ContactPersonEmail, 30 Remark, 31 datecodeFormat, 32 PackageIDFormat.
				Sheet sheet = wb.getSheetAt(0);
				int rows = sheet.getLastRowNum();
				// Row 0 is the header and is never imported. getLastRowNum is the zero-based index
				// of the last row, so the bound is inclusive. A header plus 5 data rows gives rows
				// = 5, and i runs from 1 to 5. Messages print i+1, which is the row number as seen
				// in the spreadsheet.
				for (int i = 1; i <= rows; i++) {
					Row row = sheet.getRow(i);

					// Rows that were never written come back as null and are skipped without a
					// message.
					if (row != null) {
						int j = 0;
						Cell cell = row.getCell(j);
						String acID = "";
						// A row without an AccountID cell is reported as a warning and skipped;
						// nothing is queried for it.
						if (cell == null) {
							try {
								String message = MessageFormat.format(displayStrings.getString("error01"), displayStrings.getString("AccountID"));
								doc.insertString(doc.getLength(), new StringBuilder("* ").append(errorMessages.getString("3-10000")).append("：").append(errorMessages.getString("Line")).append(i+1).append(": ").append(message).append(displayStrings.getString("Skip")).append("\n").toString(), setForWarning);
							} catch (BadLocationException e) {
							}
						} else {
							acID = cell.toString().trim();
							// The same applies when the cell exists but holds only blanks.
							if (acID.equals("")) {
								try {
									String message = MessageFormat.format(displayStrings.getString("error02"), errorMessages.getString("AccountID"));
									doc.insertString(doc.getLength(), new StringBuilder("* ").append(errorMessages.getString("3-10000")).append("：").append(errorMessages.getString("Line")).append(i+1).append(": ").append(message).append(displayStrings.getString("Skip")).append("\n").toString(), setForWarning);
								} catch (BadLocationException e) {
								}
							} else {
								values.set(0, acID);

								cell = row.getCell(1);
					        	String acCompany = cell.getStringCellValue().trim();
								values.set(1, acCompany);

								cell = row.getCell(2);
								boolean ifCustomer = true;
								// A missing or non-boolean cell makes the row a customer account,
								// so a text cell reading "FALSE" still imports as a customer. This
								// value is both part of the lookup key and the stored IfCustomer.
								if (cell == null || cell.getCellType() != Cell.CELL_TYPE_BOOLEAN) {
									ifCustomer = true;
								} else {
									ifCustomer = cell.getBooleanCellValue();
								}
								values.set(2, ifCustomer);
								stat.setString(1, acID);
								stat.setString(2, acCompany);
								stat.setBoolean(3, ifCustomer);
								rs = stat.executeQuery();
								// A match means the account already exists under this ID, company
								// and customer flag. The same ID and company with the other flag
								// is a separate account and goes to the insert branch.
								if (rs != null && rs.next()) {
									// The account is already exist in the account table.
									String acType = "";	// Account Type: Customer or Supplier.
									if (ifCustomer) {
										acType = errorMessages.getString("Customer");
									} else {
										acType = errorMessages.getString("Supplier");
									}
									String message = MessageFormat.format(errorMessages.getString("3-10019"), acType, values.get(0) + "-" + values.get(1));
						        	try {
						        		// With overriding allowed, the duplicate is only noted as
						        		// a warning and the row falls through to the update below.
						        		// Otherwise it is reported as an error and the loop moves
						        		// on to the next row without touching the database.
						        		if (overrideACCheckBox.isSelected()) {
											doc.insertString(doc.getLength(), new StringBuilder("* ").append(errorMessages.getString("3-10000")).append("：").append(errorMessages.getString("Line")).append(i+1).append(": ").append(message).append("\n").toString(), setForWarning);
										} else {
											// j is still 0 here, so the reported column is always
											// 1, the AccountID column.
											String errorMsg = MessageFormat.format(errorMessages.getString("4-10152"), i+1, j+1, importFileText.getText().trim());
											doc.insertString(doc.getLength(), new StringBuilder("* ").append(errorMsg).append("(").append(message).append(displayStrings.getString("Skip")).append(")\n").toString(), setForError);

											// Skip the existing account when overriding is not allowed.
											continue;
										}
									} catch (BadLocationException e) {
									}

						        	// Execute the update statement to overriding the account info.
									rs.updateString("Status", row.getCell(3).toString().trim());

									cell = row.getCell(4);
									if (cell != null) {
										// Every text column follows this pattern: the trimmed text
										// is cut to the column's cap, here 60, and the min keeps
										// substring from throwing on shorter text. With the cap of
										// 15 for City, a 24-character value keeps its first 15
										// characters. With the cap of 3 for Country, "China"
										// becomes "Chi".
										int length = Math.min(cell.toString().trim().length(), 60);
										rs.updateString("Name", cell.toString().trim().substring(0, length));
							        } else {
										// A missing cell writes an empty string, so an override
										// clears the stored value instead of keeping it.
										rs.updateString("Name", "");
									}

									cell = row.getCell(5);
									if (cell != null) {
										int length = Math.min(cell.toString().trim().length(), 60);
										rs.updateString("NameinForeign", cell.toString().trim().substring(0, length));
							        } else {
										rs.updateString("NameinForeign", "");
									}

									cell = row.getCell(6);
									if (cell != null) {
										int length = Math.min(cell.toString().trim().length(), 40);
										rs.updateString("Address", cell.toString().trim().substring(0, length));
									} else {
										rs.updateString("Address", "");
									}

									cell = row.getCell(7);
									if (cell != null) {
										int length = Math.min(cell.toString().trim().length(), 15);
										rs.updateString("City", cell.toString().trim().substring(0, length));
									} else {
										rs.updateString("City", "");
									}

									cell = row.getCell(8);
									if (cell != null) {
										int length = Math.min(cell.toString().trim().length(), 20);
										rs.updateString("Province", cell.toString().trim().substring(0, length));
									} else {
										rs.updateString("Province", "");
									}
									cell = row.getCell(9);
									if (cell != null) {
										int length = Math.min(cell.toString().trim().length(), 3);
										rs.updateString("Country", cell.toString().trim().substring(0, length));
									} else {
										rs.updateString("Country", "");
									}
									cell = row.getCell(10);
									if (cell != null) {
										int length = Math.min(cell.toString().trim().length(), 6);
										rs.updateString("PostalCode", cell.toString().trim().substring(0, length));
									} else {
										rs.updateString("PostalCode", "");
									}
									cell = row.getCell(11);
									if (cell != null) {
										int length = Math.min(cell.toString().trim().length(), 20);
										rs.updateString("Tel", cell.toString().trim().substring(0, length));
									} else {
										rs.updateString("Tel", "");
									}
									cell = row.getCell(12);
									if (cell != null) {
										int length = Math.min(cell.toString().trim().length(), 20);
										rs.updateString("Fax", cell.toString().trim().substring(0, length));
									} else {
										rs.updateString("Fax", "");
									}
									cell = row.getCell(13);
									if (cell != null) {
										int length = Math.min(cell.toString().trim().length(), 40);
										rs.updateString("WebSite", cell.toString().trim().substring(0, length));
									} else {
										rs.updateString("WebSite", "");
									}
									cell = row.getCell(14);
									if (cell != null) {
										int length = Math.min(cell.toString().trim().length(), 40);
										rs.updateString("email", cell.toString().trim().substring(0, length));
									} else {
										rs.updateString("email", "");
									}
									cell = row.getCell(15);
									if (cell != null) {
										int length = Math.min(cell.toString().trim().length(), 10);
										rs.updateString("BriefName", cell.toString().trim().substring(0, length));
									} else {
										rs.updateString("BriefName", "");
									}
									cell = row.getCell(16);
									if (cell != null) {
										int length = Math.min(cell.toString().trim().length(), 4);
										rs.updateString("SalesCode", cell.toString().trim().substring(0, length));
									} else {
										rs.updateString("SalesCode", "");
									}
									rs.updateString("AccountCurrency", row.getCell(17).toString().trim());
									cell = row.getCell(18);
									int intValue = 0;
									// A missing or non-numeric cell gives 0. The cast drops the
									// fraction, so 1500.75 is stored as 1500.0.
									if (cell != null && cell.getCellType() == Cell.CELL_TYPE_NUMERIC) {
										intValue = (int)cell.getNumericCellValue();
									}
									rs.updateDouble("CreditLimit", intValue);
									cell = row.getCell(19);
									if (cell != null) {
										int length = Math.min(cell.toString().trim().length(), 3);
										rs.updateString("PaymentTerm", cell.toString().trim().substring(0, length));
									} else {
										rs.updateString("PaymentTerm", "");
									}
									cell = row.getCell(20);
									intValue = 0;
									if (cell != null && cell.getCellType() == Cell.CELL_TYPE_NUMERIC) {
										intValue = (int)cell.getNumericCellValue();
									}
									rs.updateDouble("OrderLimit", intValue);
									cell = row.getCell(21);
									Date temDate = new Date();
									// Dates are written only from numeric cells, since spreadsheet
									// dates are stored as numbers. Any other cell leaves
									// LastTransDate untouched: the existing value stays on update,
									// and nothing is set on insert.
									if (cell != null && cell.getCellType() == Cell.CELL_TYPE_NUMERIC) {
										temDate = cell.getDateCellValue();
										String forUpdateDate = Converter.toMySQLDateTime(temDate, true);
										rs.updateString("LastTransDate", forUpdateDate);
									}
									cell = row.getCell(22);
									temDate = new Date();
									if (cell != null && cell.getCellType() == Cell.CELL_TYPE_NUMERIC) {
										temDate = cell.getDateCellValue();
										String forUpdateDate = Converter.toMySQLDateTime(temDate, true);
										rs.updateString("LastStockingDate", forUpdateDate);
									}
									cell = row.getCell(23);
									// SecurityLevel defaults to "1" only when the cell is missing.
									// A present cell is cut to at most one character, with the cap
									// taken from the cell's trimmed text. A numeric 12 becomes
									// "1", and a present cell whose text is empty yields ""
									// instead of the default.
									String strValue = "1";
									if (cell != null) {
										int length = Math.min(cell.toString().trim().length(), 1);
										if (cell.getCellType() == Cell.CELL_TYPE_NUMERIC) {
											int temInt = (int)cell.getNumericCellValue();
											strValue = Integer.toString(temInt);
										} else if (cell.getCellType() == Cell.CELL_TYPE_STRING) {
											strValue = cell.toString().trim();
										}
										strValue = strValue.substring(0, length);
									}
									rs.updateString("SecurityLevel", strValue);
									cell = row.getCell(24);
									if (cell != null) {
										int length = Math.min(cell.toString().trim().length(), 6);
										rs.updateString("ParentCompany", cell.toString().trim().substring(0, length));
									} else {
										rs.updateString("ParentCompany", "");
									}
									cell = row.getCell(25);
									if (cell != null) {
										int length = Math.min(cell.toString().trim().length(), 3);
										rs.updateString("SubLedgerCode", cell.toString().trim().substring(0, length));
									} else {
										rs.updateString("SubLedgerCode", "");
									}
									cell = row.getCell(26);
									if (cell != null) {
										int length = Math.min(cell.toString().trim().length(), 20);
										rs.updateString("ContactPerson", cell.toString().trim().substring(0, length));
									} else {
										rs.updateString("ContactPerson", "");
									}
									cell = row.getCell(27);
									if (cell != null) {
										// Sex defaults to true for a missing or non-boolean cell.
										if (cell.getCellType() != Cell.CELL_TYPE_BOOLEAN) {
											rs.updateBoolean("Sex", true);
										} else {
											rs.updateBoolean("Sex", cell.getBooleanCellValue());
										}
									} else {
										rs.updateBoolean("Sex", true);
									}
									cell = row.getCell(28);
									if (cell != null) {
										int length = Math.min(cell.toString().trim().length(), 20);
										rs.updateString("ContactPersonTel", cell.toString().trim().substring(0, length));
									} else {
										rs.updateString("ContactPersonTel", "");
									}
									cell = row.getCell(29);
									if (cell != null) {
										int length = Math.min(cell.toString().trim().length(), 40);
										rs.updateString("ContactPersonEmail", cell.toString().trim().substring(0, length));
									} else {
										rs.updateString("ContactPersonEmail", "");
									}
									cell = row.getCell(30);
									if (cell != null) {
										int length = Math.min(cell.toString().trim().length(), 60);
										rs.updateString("Remark", cell.toString().trim().substring(0, length));
									} else {
										rs.updateString("Remark", "");
									}
									cell = row.getCell(31);
									if (cell != null) {
										int length = Math.min(cell.toString().trim().length(), 10);
										rs.updateString("datecodeFormat", cell.toString().trim().substring(0, length));
									} else {
										rs.updateString("datecodeFormat", "");
									}
									cell = row.getCell(32);
									if (cell != null) {
										int length = Math.min(cell.toString().trim().length(), 15);
										rs.updateString("PackageIDFormat", cell.toString().trim().substring(0, length));
									} else {
										rs.updateString("PackageIDFormat", "");
									}
									// Every overwritten account is marked with the importing user
									// and this import's time.
									rs.updateString("UpdateBy", curUser.getUserName());
									rs.updateString("UpdateTime", todayDateTime);

									// The update calls above only change the result set's copy of
									// the row; nothing reaches the table until updateRow.
									rs.updateRow();

									updateLines += 1;
									try {
										String msg = MessageFormat.format(errorMessages.getString("2-10005"), acID);
										doc.insertString(doc.getLength(), msg + "\n", null);
									} catch (BadLocationException e) {
										e.printStackTrace();
									}
								} else {
									// The account is not yet in the account table, insert a new row.
									rs.moveToInsertRow();

									rs.updateString("AccountID", acID);
									rs.updateString("CompanyCode", acCompany);
									rs.updateBoolean("ifCustomer", ifCustomer);
									rs.updateString("Status", row.getCell(3).toString().trim());

									cell = row.getCell(4);
									if (cell != null) {
										int length = Math.min(cell.toString().trim().length(), 60);
										rs.updateString("Name", cell.toString().trim().substring(0, length));
							        } else {
										rs.updateString("Name", "");
									}

									cell = row.getCell(5);
									if (cell != null) {
										int length = Math.min(cell.toString().trim().length(), 60);
										rs.updateString("NameinForeign", cell.toString().trim().substring(0, length));
							        } else {
										rs.updateString("NameinForeign", "");
									}

									cell = row.getCell(6);
									if (cell != null) {
										int length = Math.min(cell.toString().trim().length(), 40);
										rs.updateString("Address", cell.toString().trim().substring(0, length));
									} else {
										rs.updateString("Address", "");
									}

									cell = row.getCell(7);
									if (cell != null) {
										int length = Math.min(cell.toString().trim().length(), 15);
										rs.updateString("City", cell.toString().trim().substring(0, length));
									} else {
										rs.updateString("City", "");
									}

									cell = row.getCell(8);
									if (cell != null) {
										int length = Math.min(cell.toString().trim().length(), 20);
										rs.updateString("Province", cell.toString().trim().substring(0, length));
									} else {
										rs.updateString("Province", "");
									}
									cell = row.getCell(9);
									if (cell != null) {
										int length = Math.min(cell.toString().trim().length(), 3);
										rs.updateString("Country", cell.toString().trim().substring(0, length));
									} else {
										rs.updateString("Country", "");
									}
									cell = row.getCell(10);
									if (cell != null) {
										int length = Math.min(cell.toString().trim().length(), 6);
										rs.updateString("PostalCode", cell.toString().trim().substring(0, length));
									} else {
										rs.updateString("PostalCode", "");
									}
									cell = row.getCell(11);
									if (cell != null) {
										int length = Math.min(cell.toString().trim().length(), 20);
										rs.updateString("Tel", cell.toString().trim().substring(0, length));
									} else {
										rs.updateString("Tel", "");
									}
									cell = row.getCell(12);
									if (cell != null) {
										int length = Math.min(cell.toString().trim().length(), 20);
										rs.updateString("Fax", cell.toString().trim().substring(0, length));
									} else {
										rs.updateString("Fax", "");
									}
									cell = row.getCell(13);
									if (cell != null) {
										int length = Math.min(cell.toString().trim().length(), 40);
										rs.updateString("WebSite", cell.toString().trim().substring(0, length));
									} else {
										rs.updateString("WebSite", "");
									}
									cell = row.getCell(14);
									if (cell != null) {
										int length = Math.min(cell.toString().trim().length(), 40);
										rs.updateString("email", cell.toString().trim().substring(0, length));
									} else {
										rs.updateString("email", "");
									}
									cell = row.getCell(15);
									if (cell != null) {
										int length = Math.min(cell.toString().trim().length(), 10);
										rs.updateString("BriefName", cell.toString().trim().substring(0, length));
									} else {
										rs.updateString("BriefName", "");
									}
									cell = row.getCell(16);
									if (cell != null) {
										int length = Math.min(cell.toString().trim().length(), 4);
										rs.updateString("SalesCode", cell.toString().trim().substring(0, length));
									} else {
										rs.updateString("SalesCode", "");
									}
									rs.updateString("AccountCurrency", row.getCell(17).toString().trim());
									cell = row.getCell(18);
									int intValue = 0;
									if (cell != null && cell.getCellType() == Cell.CELL_TYPE_NUMERIC) {
										intValue = (int)cell.getNumericCellValue();
									}
									rs.updateDouble("CreditLimit", intValue);
									cell = row.getCell(19);
									if (cell != null) {
										int length = Math.min(cell.toString().trim().length(), 3);
										rs.updateString("PaymentTerm", cell.toString().trim().substring(0, length));
									} else {
										rs.updateString("PaymentTerm", "");
									}
									cell = row.getCell(20);
									intValue = 0;
									if (cell != null && cell.getCellType() == Cell.CELL_TYPE_NUMERIC) {
										intValue = (int)cell.getNumericCellValue();
									}
									rs.updateDouble("OrderLimit", intValue);
									cell = row.getCell(21);
									Date temDate = new Date();
									if (cell != null && cell.getCellType() == Cell.CELL_TYPE_NUMERIC) {
										temDate = cell.getDateCellValue();
										String forUpdateDate = Converter.toMySQLDateTime(temDate, true);
										rs.updateString("LastTransDate", forUpdateDate);
									}
									cell = row.getCell(22);
									temDate = new Date();
									if (cell != null && cell.getCellType() == Cell.CELL_TYPE_NUMERIC) {
										temDate = cell.getDateCellValue();
										String forUpdateDate = Converter.toMySQLDateTime(temDate, true);
										rs.updateString("LastStockingDate", forUpdateDate);
									}
									cell = row.getCell(23);
									// Same SecurityLevel rule as in the update branch: "1" only
									// for a missing cell, otherwise at most one character.
									String strValue = "1";
									if (cell != null) {
										int length = Math.min(cell.toString().trim().length(), 1);
										if (cell.getCellType() == Cell.CELL_TYPE_NUMERIC) {
											int temInt = (int)cell.getNumericCellValue();
											strValue = Integer.toString(temInt);
										} else if (cell.getCellType() == Cell.CELL_TYPE_STRING) {
											strValue = cell.toString().trim();
										}
										strValue = strValue.substring(0, length);
									}
									rs.updateString("SecurityLevel", strValue);
									cell = row.getCell(24);
									if (cell != null) {
										int length = Math.min(cell.toString().trim().length(), 6);
										rs.updateString("ParentCompany", cell.toString().trim().substring(0, length));
									} else {
										rs.updateString("ParentCompany", "");
									}
									cell = row.getCell(25);
									if (cell != null) {
										int length = Math.min(cell.toString().trim().length(), 3);
										rs.updateString("SubLedgerCode", cell.toString().trim().substring(0, length));
									} else {
										rs.updateString("SubLedgerCode", "");
									}
									cell = row.getCell(26);
									if (cell != null) {
										int length = Math.min(cell.toString().trim().length(), 20);
										rs.updateString("ContactPerson", cell.toString().trim().substring(0, length));
									} else {
										rs.updateString("ContactPerson", "");
									}
									cell = row.getCell(27);
									if (cell != null) {
										if (cell.getCellType() != Cell.CELL_TYPE_BOOLEAN) {
											rs.updateBoolean("Sex", true);
										} else {
											rs.updateBoolean("Sex", cell.getBooleanCellValue());
										}
									} else {
										rs.updateBoolean("Sex", true);
									}
									cell = row.getCell(28);
									if (cell != null) {
										int length = Math.min(cell.toString().trim().length(), 20);
										rs.updateString("ContactPersonTel", cell.toString().trim().substring(0, length));
									} else {
										rs.updateString("ContactPersonTel", "");
									}
									cell = row.getCell(29);
									if (cell != null) {
										int length = Math.min(cell.toString().trim().length(), 40);
										rs.updateString("ContactPersonEmail", cell.toString().trim().substring(0, length));
									} else {
										rs.updateString("ContactPersonEmail", "");
									}
									cell = row.getCell(30);
									if (cell != null) {
										int length = Math.min(cell.toString().trim().length(), 60);
										rs.updateString("Remark", cell.toString().trim().substring(0, length));
									} else {
										rs.updateString("Remark", "");
									}
									cell = row.getCell(31);
									if (cell != null) {
										int length = Math.min(cell.toString().trim().length(), 10);
										rs.updateString("datecodeFormat", cell.toString().trim().substring(0, length));
									} else {
										rs.updateString("datecodeFormat", "");
									}
									cell = row.getCell(32);
									if (cell != null) {
										int length = Math.min(cell.toString().trim().length(), 15);
										rs.updateString("PackageIDFormat", cell.toString().trim().substring(0, length));
									} else {
										rs.updateString("PackageIDFormat", "");
									}
									// A new account records its creator and this import's time.
									// UpdateBy is blanked and UpdateTime is not set.
									rs.updateString("AddBy", curUser.getUserName());
									rs.updateString("AddTime", todayDateTime);
									rs.updateString("UpdateBy", "");
									rs.insertRow();
									// Returns the cursor from the insert row to the row it was on
									// before.
									rs.moveToCurrentRow();
									addLines += 1;
									try {
										String msg = MessageFormat.format(errorMessages.getString("2-10006"), acID);
										doc.insertString(doc.getLength(), msg + "\n", null);
									} catch (BadLocationException e) {
										e.printStackTrace();
									}
								}
							}
						}
					}
				}

				try {
					// The counts are passed as total, updated, added; 3 updates and 2 additions
					// give 5, 3, 2.
					String message = MessageFormat.format(displayStrings.getString("msg02"), updateLines + addLines, updateLines, addLines);
					doc.insertString(doc.getLength(), message + "\n", null);
				} catch (BadLocationException e) {
				}

				try {
					if (rs != null)
						rs.close();
					stat.close();
					conn.close();
				} catch (SQLException e) {
					e.printStackTrace();
				}

		    } catch (SQLException e) {
			    JOptionPane.showMessageDialog(this, "Problem in save data to database. Error Message:\n" + e);
			    e.printStackTrace();
			}
        } catch (SQLException e) {
		    JOptionPane.showMessageDialog(this, "Problem in database connection. Error Message:\n" + e);
		    e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

}
