package tools;
import java.awt.event.ActionEvent;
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
import javax.swing.JOptionPane;
import javax.swing.JPanel;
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
 * Panel that imports a product balance workbook. Detail rows are added to stockbaldetail, and
 * stockbalheader is then recomputed for each product + company.
 */
@SuppressWarnings("serial")
public class ImportData extends JPanel {

	private User curUser;
	private ResourceBundle displayStrings;
	private ResourceBundle errorMessages;

	private String dbName = "Product".toLowerCase();
	private SimpleAttributeSet setForError = new SimpleAttributeSet();
	private SimpleAttributeSet setForWarning = new SimpleAttributeSet();
	private Document doc;

	
	@SuppressWarnings("resource")
	private void saveBalanceData(String fileFullName) {
		Date date = new Date();
		// One timestamp is taken per import, so every inserted detail row gets the same AddDate.
		String todayDateTime = Converter.toMySQLDateTime(date, false);
		
		try {
			DBConnection dc = new DBConnection();
			Connection conn = dc.getConnection(false);
			
			try {
				dbName = "stockbaldetail";
				// A scrollable, updatable result set is needed for moveToInsertRow/insertRow on
				// the detail table.
				Statement statDetail = conn.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_UPDATABLE);


				ResultSet rsDetail = null;
				ResultSet rsHeader = null;
				String sql;
				// Lookup key names and values for Check.getStrFieldFromDB. Index 0 is always
				// ProductNo; its value is filled in per row.
				ArrayList<String> fields = new ArrayList<String>();
				ArrayList<Object> values = new ArrayList<Object>();
				int addLines, updateLines;
				
				fields.add("ProductNo");
				values.add(null);

				InputStream inp = null;
				try {
					inp = new FileInputStream(fileFullName);
				} catch (FileNotFoundException e1) {
					e1.printStackTrace();
				}
				updateLines = 0;
				addLines = 0;
				Workbook wb = null;
				try {
					wb = WorkbookFactory.create(inp);
				} catch (InvalidFormatException e1) {
					e1.printStackTrace();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
				try {
					doc.insertString(doc.getLength(), "\n" 
							+ displayStrings.getString("ProductBal") 
							+ displayStrings.getString("File") + "-" + displayStrings.getString("Detail") + "\n", null);
					
					doc.insertString(doc.getLength(), displayStrings.getString("Importing") + "\n", null);
				} catch (BadLocationException e1) {
				}
								
				Sheet sheet = wb.getSheetAt(0);
				// The ORDER BY is required. The header pass groups detail rows by ProductNo +
				// CompanyCode and only notices a new group when the key changes between adjacent
				// rows.
				sql = "SELECT * FROM " + dbName + " ORDER BY ProductNo, CompanyCode";
					
				rsDetail = statDetail.executeQuery(sql);

				int rows = sheet.getLastRowNum();
				int whjnl = 1;
				int line = 0;			// InLogLine used from imported data & start at 1
				// InLogSeq stays 1 for every row of this import.
				int seq = 1;			// InLogSeq
				Row row = sheet.getRow(0);
				// The heading of the quantity column (cell 4) is used to name the column in the
				// quantity warning.
				String QtyTitle = row.getCell(4).toString();

				// Row 0 is the title row, and getLastRowNum is inclusive. Messages show i+1, the
				// 1-based row number as seen in the spreadsheet.
				for (int i = 1; i <= rows; i++) {
					double dbval;
					row = sheet.getRow(i); // skip first row which is title.
					if (row != null) {
						// Counts every non-empty sheet row, including rows that are skipped below,
						// so InLogLine numbers follow sheet order.
						line++;
						int j = 0;
						Cell cell = row.getCell(j);
						if (cell == null) {
							try {
								String message = MessageFormat.format(displayStrings.getString("error01"), errorMessages.getString("Product"));
								doc.insertString(doc.getLength(), "* " 
										+ errorMessages.getString("3-10000") + "：" 
										+ errorMessages.getString("Line") + (i+1) + ": " + message 
										+ displayStrings.getString("Skip") + "\n", setForWarning);
							} catch (BadLocationException e) {
							}
						} else {
							String product = cell.toString().trim().toUpperCase();
							if (product.equals("")) {
								try {
									String message = MessageFormat.format(displayStrings.getString("error02"), errorMessages.getString("Product"));
									doc.insertString(doc.getLength(), "* " 
											+ errorMessages.getString("3-10000") + "：" 
											+ errorMessages.getString("Line") + (i+1) + ": " + message 
											+ displayStrings.getString("Skip") + "\n", setForWarning);
								} catch (BadLocationException e) {
								}
							} else {				// product No.
								cell = row.getCell(4);
								double Qty = 0.0d;
								if (cell != null) {							// Qty
									if (cell.getCellType() == Cell.CELL_TYPE_NUMERIC) {
										Qty = cell.getNumericCellValue();
									}
								}
								// A missing, non-numeric, zero or negative quantity skips the row,
								// and nothing is inserted for it.
								if (Qty <= 0) {
									try {
										String message = MessageFormat.format(errorMessages.getString("4-10136"), QtyTitle, 0);
										doc.insertString(doc.getLength(), "* " 
												+ errorMessages.getString("3-10000") + "：" 
												+ errorMessages.getString("Line") + (i+1) + "(" + product + "): " 
												+ message + displayStrings.getString("Skip") + "\n", setForWarning);
									} catch (BadLocationException e) {
									}
									continue;
								} else {
									cell = row.getCell(1);
									String company = cell.getStringCellValue().trim().toUpperCase();
									rsDetail.moveToInsertRow();
									rsDetail.updateString("ProductNo", product);
									rsDetail.updateString("CompanyCode", company);
									rsDetail.updateString("WarehouseCode", row.getCell(5).toString().trim().toUpperCase());
									rsDetail.updateDouble("InQuantity", Qty);
									rsDetail.updateDouble("FreeQty", Qty);
									String msg = MessageFormat.format(errorMessages.getString("2-10006"), product + "(" + displayStrings.getString("Qty") + ":" + Qty + ")");
									values.set(0, product);
									// values[0] holds the product, so these look up the vendor
									// fields of the product row whose ProductNo matches.
									String vendor = Check.getStrFieldFromDB("product", fields, values, "PrimaryVendor");
									String vcompany = Check.getStrFieldFromDB("product", fields, values, "VendorCompany");
									rsDetail.updateString("Vendor", vendor);
									rsDetail.updateString("VendorCompany", vcompany);
									rsDetail.updateInt("WHJnl", whjnl);
									// Keeps InLogLine below 65530. Once the counter reaches it,
									// the counter restarts at 1 and later rows get the next WHJnl.
									// The row being written still carries the WHJnl set just
									// above.
									if (line >= 65530) {
										line = 1;
										whjnl++;
									}
									rsDetail.updateInt("InLogLine", line);
									rsDetail.updateInt("InLogSeq", seq);
									
									cell = row.getCell(8);
									if (cell != null) {
										// DateCode is cut to at most 10 characters, and PackageID
										// below to 15.
										int length = Math.min(cell.toString().trim().length(), 10);
										rsDetail.updateString("DateCode", cell.toString().trim().substring(0, length));
									} else {
										rsDetail.updateString("DateCode", "");
									}
									cell = row.getCell(9);
									if (cell != null) {
										int length = Math.min(cell.toString().trim().length(), 15);
										rsDetail.updateString("PackageID", cell.toString().trim().substring(0, length));
									} else {
										rsDetail.updateString("PackageID", "");
									}
									cell = row.getCell(10);
									if (cell != null) {
										rsDetail.updateString("BuyForCustomer", row.getCell(10).toString().trim().toUpperCase());
									} else {
										rsDetail.updateString("BuyForCustomer", "");
									}
									rsDetail.updateBoolean("MustSellToCustomer", false);
									cell = row.getCell(11);
									if (cell != null) {
										rsDetail.updateString("BuyBySales", row.getCell(11).toString().trim().toUpperCase());
									} else {
										rsDetail.updateString("BuyBySales", "");
									}
									rsDetail.updateBoolean("MustSellBySales", false);
									
									cell = row.getCell(12);
									// InDate defaults to the current time when the cell is missing
									// or not numeric.
									Date temDate = new Date();
									if (cell != null) {
										if (cell.getCellType() == Cell.CELL_TYPE_NUMERIC) {
											temDate = cell.getDateCellValue();
										}
									}
									String forUpdateDate = Converter.toMySQLDateTime(temDate, true);
									rsDetail.updateString("InDate", forUpdateDate );
									
									cell = row.getCell(13);
									// FreeSample is true only for a boolean cell holding true. Any
									// other content counts as false.
									boolean freeSample = false;
									if (cell != null) {
										if (cell.getCellType() == Cell.CELL_TYPE_BOOLEAN) {
											freeSample = cell.getBooleanCellValue();
										}
									}
									rsDetail.updateBoolean("FreeSample", freeSample);
									
									// The sheet has one currency column and one cost column (cell
									// 3), and each fills both the Base and the Original field.
									rsDetail.updateString("BaseCurrency", row.getCell(2).toString().trim().toUpperCase());
									rsDetail.updateString("OriginalCurrency", row.getCell(2).toString().trim().toUpperCase());
									
									cell = row.getCell(3);
									dbval = 0.0d;
									if (cell != null) {
										if (cell.getCellType() == Cell.CELL_TYPE_NUMERIC) {
											dbval = cell.getNumericCellValue();
										}
									}
									rsDetail.updateDouble("BaseUnitCost", dbval);
									rsDetail.updateDouble("OriginalUnitCost", dbval);
									
									rsDetail.updateString("WHRow", row.getCell(6).toString().trim().toUpperCase());
									rsDetail.updateString("WHCol", row.getCell(7).toString().trim().toUpperCase());
									rsDetail.updateString("AddBy", curUser.getUserName());
									rsDetail.updateString("AddDate", todayDateTime);

									rsDetail.insertRow();
									rsDetail.moveToCurrentRow();
									addLines++;
									try {
										doc.insertString(doc.getLength(), errorMessages.getString("Line") 
												+ (i+1) + ": " + msg + "\n", null);
									} catch (BadLocationException e) {
										e.printStackTrace();
									}
								}
							}
						}
					}
				}

				try {
					// Only inserts happen in the detail pass, so updateLines is 0 here.
					String message = MessageFormat.format(displayStrings.getString("msg02"), (addLines + updateLines), updateLines, addLines);
					doc.insertString(doc.getLength(), message + "\n", null);
				} catch (BadLocationException e) {
				}

				////////////////////////////////////////////// edit header /////////////////////////////////
				// NOTE: only can add or update qty for product + company
				updateLines = 0;
				addLines = 0;
				try {
					doc.insertString(doc.getLength(), "\n" + displayStrings.getString("ProductBal") + displayStrings.getString("File") + "-" 
							+ displayStrings.getString("Header") + "\n", null);
					doc.insertString(doc.getLength(), displayStrings.getString("Re-Cal") + "\n", null);
				} catch (BadLocationException e1) {
				}

				// Re-runs the query so the detail rows inserted above are counted in the header
				// totals.
				rsDetail = statDetail.executeQuery(sql);
				rsDetail.beforeFirst();
				String prvProduct = "";
				String prvCompany = "";
				String detailCurrency = "";
				double prodFreeQty = 0.0d;
				double prodAllocQty = 0.0d;
				double prodHoldQty = 0.0d;
				double prodFreeSampleQty = 0.0d;
				double prodAmt = 0.0d;			// base amt total for check sum

				// The lookup keys become ProductNo + CompanyCode for the header pass.
				fields.add("CompanyCode");
				values.add(null);
				dbName = "stockbalheader";
				// Updatable, so the matching header row can be changed in place or a new one
				// inserted.
				PreparedStatement statHeader = conn.prepareStatement("SELECT * FROM " + dbName + " WHERE ProductNo = ? AND CompanyCode = ?",
						ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_UPDATABLE);
				while (rsDetail != null && rsDetail.next()) {
					String product = rsDetail.getString("ProductNo");
					String company = rsDetail.getString("CompanyCode");
					// A change of product or company closes the previous group. Its totals are
					// written to the header before the accumulators are reset.
					if (!product.equals(prvProduct) 
							|| !company.equals(prvCompany)) {
						// An empty prvProduct means this is the first detail row, so there is no
						// earlier group to flush.
						if (!prvProduct.equals("")) {
							String msg;
							values.set(0, prvProduct);
							values.set(1, prvCompany);
							statHeader.setString(1, prvProduct);
							statHeader.setString(2, prvCompany);
							rsHeader = statHeader.executeQuery();
							
							// Average cost leaves free samples out of both sides. Example: 10
							// units, of which 4 are free samples, and the other 6 cost 2.5 each,
							// so prodAmt is 15. The average is 15 / (10 - 4) = 2.5.
							double qty = prodFreeQty + prodAllocQty + prodHoldQty;
							double avgUCost = 0.0d;
							// Guards the division. When every unit is a free sample, or the
							// quantity is zero, the average cost stays 0.
							if (qty > prodFreeSampleQty) {
								avgUCost = prodAmt / (qty - prodFreeSampleQty);
							}
							String detailMsg = "(" + displayStrings.getString("Qty") + ":" + qty 
									+ "," + displayStrings.getString("AUCost") + ":" + avgUCost + ")";

							if (rsHeader != null && rsHeader.next()) {
								String headerCurrency = rsHeader.getString("BaseCurrency");
								// When the header's currency differs from the group's detail
								// currency, the header is left unchanged and an error line is
								// logged.
								if (!headerCurrency.equalsIgnoreCase(detailCurrency)) {
									try {
										String message = MessageFormat.format(errorMessages.getString("4-10137"), headerCurrency, detailCurrency, prvProduct + "-" + prvCompany);
										doc.insertString(doc.getLength(), "* " 
												+ errorMessages.getString("4-10001") + ": " 
												+ message + displayStrings.getString("Skip") + "\n", setForError);
									} catch (BadLocationException e) {
									}
								} else {
									rsHeader.updateDouble("AvgUnitCost", avgUCost);
									rsHeader.updateDouble("Quantity", qty);
									rsHeader.updateDouble("FreeQty", prodFreeQty);
									rsHeader.updateDouble("AllocateQty", prodAllocQty);
									rsHeader.updateDouble("HoldQty", prodHoldQty);
									
									updateLines++;
									rsHeader.updateRow();
									try {
										msg = MessageFormat.format(errorMessages.getString("2-10005"), (prvProduct + "-" + prvCompany + detailMsg));
										doc.insertString(doc.getLength(), msg + "\n", null);
									} catch (BadLocationException e) {
									}
								}
							} else {
								rsHeader.moveToInsertRow();
								rsHeader.updateString("ProductNo", prvProduct);
								rsHeader.updateString("CompanyCode", prvCompany);
								// For a new header with no detail currency, the company's
								// BaseCurrency is used instead.
								if (detailCurrency.equals("")) {			// header currency = company default 
									ArrayList<String> cfields = new ArrayList<String>();
									ArrayList<Object> cvalues = new ArrayList<Object>();
									cfields.add("Code");
									cvalues.add(prvCompany);
									detailCurrency = Check.getStrFieldFromDB("company", cfields, cvalues, "BaseCurrency");
								}
								rsHeader.updateString("BaseCurrency", detailCurrency);
								rsHeader.updateDouble("AvgUnitCost", avgUCost);
								rsHeader.updateDouble("Quantity", qty);
								rsHeader.updateDouble("FreeQty", prodFreeQty);
								rsHeader.updateDouble("AllocateQty", prodAllocQty);
								rsHeader.updateDouble("HoldQty", prodHoldQty);

								rsHeader.insertRow();
								rsHeader.moveToCurrentRow();
								try {
									msg = MessageFormat.format(errorMessages.getString("2-10006"), (prvProduct + "-" + prvCompany + detailMsg));
									doc.insertString(doc.getLength(), msg + "\n", null);
								} catch (BadLocationException e) {
								}
								addLines++;
							}		
						}
						
						prvProduct = product;
						prvCompany = company;
						// The group's currency is taken from its first detail row only.
						detailCurrency = rsDetail.getString("BaseCurrency");
						prodFreeQty = 0.0d;
						prodAllocQty = 0.0d;
						prodHoldQty = 0.0d;
						prodFreeSampleQty = 0.0d;
						prodAmt = 0.0d;
					}
					// Per-row quantity is free + allocated + held. Free-sample quantity adds to
					// the sample total, and only the other rows add cost.
					double qty = rsDetail.getDouble("FreeQty") + rsDetail.getDouble("AllocateQty") + rsDetail.getDouble("HoldQty");
					if (rsDetail.getBoolean("FreeSample")) {
						prodFreeSampleQty += qty;
					} else {
						prodAmt += rsDetail.getDouble("BaseUnitCost") * qty;
					}
					prodFreeQty += rsDetail.getDouble("FreeQty");
					prodAllocQty += rsDetail.getDouble("AllocateQty");
					prodHoldQty += rsDetail.getDouble("HoldQty");
				}

				// The last group is never closed inside the loop, so it is flushed here after the
				// last row.
				values.set(0, prvProduct);
				values.set(1, prvCompany);
				statHeader.setString(1, prvProduct);
				statHeader.setString(2, prvCompany);
				rsHeader = statHeader.executeQuery();
				
				double qty = prodFreeQty + prodAllocQty + prodHoldQty;
				double avgUCost = 0.0d;
				if (qty > prodFreeSampleQty) {
					avgUCost = prodAmt / (qty - prodFreeSampleQty);
				}
				String detailMsg = "(" + displayStrings.getString("Qty") + ":" + qty 
						+ "," + displayStrings.getString("AUCost") + ":" + avgUCost + ")";

				if (rsHeader != null && rsHeader.next()) {
					String headerCurrency = rsHeader.getString("BaseCurrency");
					if (!headerCurrency.equalsIgnoreCase(detailCurrency)) {
						try {
							String message = MessageFormat.format(errorMessages.getString("4-10137"), detailCurrency, headerCurrency, prvProduct);
							doc.insertString(doc.getLength(), "* " 
									+ errorMessages.getString("4-10001") + ": " 
									+ message + displayStrings.getString("Skip") + "\n", setForError);
						} catch (BadLocationException e) {
						}
					} else {
						rsHeader.updateDouble("AvgUnitCost", avgUCost);
						rsHeader.updateDouble("Quantity", qty);
						rsHeader.updateDouble("FreeQty", prodFreeQty);
						rsHeader.updateDouble("AllocateQty", prodAllocQty);
						rsHeader.updateDouble("HoldQty", prodHoldQty);

						updateLines++;
						rsHeader.updateRow();
						String msg;
						try {
							msg = MessageFormat.format(errorMessages.getString("2-10005"), (prvProduct + "-" + prvCompany + detailMsg));
							doc.insertString(doc.getLength(), msg + "\n", null);
						} catch (BadLocationException e) {
						}
					}
				} else {
					rsHeader.moveToInsertRow();
					rsHeader.updateString("ProductNo", prvProduct);
					rsHeader.updateString("CompanyCode", prvCompany);
					rsHeader.updateString("BaseCurrency", detailCurrency);
					rsHeader.updateDouble("AvgUnitCost", avgUCost);
					rsHeader.updateDouble("Quantity", qty);
					rsHeader.updateDouble("FreeQty", prodFreeQty);
					rsHeader.updateDouble("AllocateQty", prodAllocQty);
					rsHeader.updateDouble("HoldQty", prodHoldQty);

					rsHeader.insertRow();
					rsHeader.moveToCurrentRow();
					String msg;
					try {
						msg = MessageFormat.format(errorMessages.getString("2-10006"), (prvProduct + "-" + prvCompany + "(" + qty + "," + avgUCost + ")"));
						doc.insertString(doc.getLength(), msg + "\n", null);
					} catch (BadLocationException e) {
					}
					addLines++;
				}		

				try {
					String message = MessageFormat.format(displayStrings.getString("msg02a"), (addLines + updateLines), updateLines, addLines);
					doc.insertString(doc.getLength(), message + "\n", null);
				} catch (BadLocationException e) {
				}
				////////////////////////////////////////////// edit header /////////////////////////////////
				
				try {
					// Result sets are closed before their statements, and the connection is closed
					// last.
					if (rsDetail != null) {
						rsDetail.close();						
					}
					if (rsHeader != null) {
						rsHeader.close();						
					}
					statHeader.close();
					statDetail.close();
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

	/**
	 * Does nothing when getFileName returns null.
	 */
	private void checkBalButtonActionPerformed(ActionEvent evt) {
		String fileName = getFileName();
		if (fileName != null) {
			checkBalance(fileName);
		}
	}
}
