package tools;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.ResourceBundle;
import java.util.Vector;
import javax.swing.JCheckBox;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.table.TableColumnModel;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.SimpleAttributeSet;

import welleria.Class.Check;
import welleria.Class.Converter;
import welleria.Class.DBConnection;
import welleria.Class.WelleriaTableModel;
import welleria.Entity.User;

import org.apache.poi.openxml4j.exceptions.InvalidFormatException;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.FormulaEvaluator;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;

public class ImportData extends JPanel {
	private void savePruductData(String fileFullName) {
		Date date = new Date(System.currentTimeMillis());
		String todayDateTime = Converter.toMySQLDateTime(date, false);

		try {
			Connection conn = new DBConnection().getConnection(false);
			try {
				dbName = "Product".toLowerCase();
				Statement stat = conn.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_UPDATABLE);
				ResultSet rs = null;

				ArrayList<String> fields = new ArrayList<String>();
				ArrayList<Object> values = new ArrayList<Object>();
				fields.add("ProductNo");
				values.add(null);

				InputStream inp = null;
				try {
					inp = new FileInputStream(fileFullName);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}

				int rows, i, j, updateLines = 0, addLines = 0;
				Sheet sheet;
				Row row;
				Cell cell;
				Workbook wb = null;
				try {
					wb = WorkbookFactory.create(inp);
				} catch (InvalidFormatException e1) {
					e1.printStackTrace();
				} catch (IOException e1) {
					e1.printStackTrace();
				}

				double weight;
				int intValue;

				try {
					doc.insertString(doc.getLength(), "\n" + displayStrings.getString("ProductMaster") + displayStrings.getString("File") + "\n",
							null);
					doc.insertString(doc.getLength(), displayStrings.getString("Importing") + overridePrdCheckBox.getText() + "\n", null);
				} catch (BadLocationException e) {
				}
				String message;
				String productNo;
				sheet = wb.getSheetAt(0);
				rows = sheet.getLastRowNum();
				for (i = 1; i <= rows; i++) {
					row = sheet.getRow(i);
					if (row == null)
						continue;
					j = 0;
					cell = row.getCell(j);
					if (cell == null)
						continue;

					productNo = "";
					cell = row.getCell(j);
					if (cell == null) {
						try {
							message = MessageFormat.format(displayStrings.getString("error01"), errorMessages.getString("Product"));
							doc.insertString(doc.getLength(), "* " + errorMessages.getString("3-10000") + "：" + errorMessages.getString("Line")
									+ (i + 1) + ": " + message + displayStrings.getString("Skip") + "\n", setForWarning);
						} catch (BadLocationException e) {
						}
						continue;
					} else {
						productNo = cell.toString().trim();
					}
					if (productNo.equals("")) {
						try {
							message = MessageFormat.format(displayStrings.getString("error02"), errorMessages.getString("Product"));
							doc.insertString(doc.getLength(), "* " + errorMessages.getString("3-10000") + "：" + errorMessages.getString("Line")
									+ (i + 1) + ": " + message + displayStrings.getString("Skip") + "\n", setForWarning);
						} catch (BadLocationException e) {
						}
						continue;
					}

					values.set(0, productNo);
					String conditions = Check.mergeConditionsByGivenLastOperator(fields, values, "");
					String sql = "SELECT * FROM " + dbName + " WHERE " + conditions;

					rs = stat.executeQuery(sql);

					if (rs != null && rs.next()) {
						message = MessageFormat.format(errorMessages.getString("3-10019"), errorMessages.getString("Product"), productNo);
						try {
							if (!overridePrdCheckBox.isSelected()) {
								String errorMsg = MessageFormat.format(errorMessages.getString("4-10152"), (i + 1), (j + 1), importFileText.getText()
										.trim());
								doc.insertString(doc.getLength(), "* " + errorMsg + "(" + message + displayStrings.getString("Skip") + ")\n",
										setForError);
								continue;
							} else {
								doc.insertString(doc.getLength(), "* " + errorMessages.getString("3-10000") + "：" + errorMessages.getString("Line")
										+ (i + 1) + ": " + message + "\n", setForWarning);
							}
						} catch (BadLocationException e) {
						}
						rs.updateString("Status", row.getCell(1).toString().trim());
						cell = row.getCell(2);
						if (cell != null) {
							int length = Math.min(cell.toString().trim().length(), 60);
							rs.updateString("Description", cell.toString().trim().substring(0, length));
						} else {
							rs.updateString("Description", "");
						}
						rs.updateString("ProductClass", row.getCell(3).toString().trim());
						rs.updateString("UOM", row.getCell(4).toString().trim());
						cell = row.getCell(5);
						if (cell != null) {
							int length = Math.min(cell.toString().trim().length(), 30);
							rs.updateString("Size", cell.toString().trim().substring(0, length));
						} else {
							rs.updateString("Size", "");
						}

						weight = 0;
						cell = row.getCell(6);
						if (cell != null) {
							if (cell.getCellType() == Cell.CELL_TYPE_NUMERIC) {
								weight = cell.getNumericCellValue();
							} else if (cell.getCellType() == Cell.CELL_TYPE_FORMULA) {
								FormulaEvaluator evaluator = wb.getCreationHelper().createFormulaEvaluator();
								evaluator.evaluateFormulaCell(cell);
								weight = cell.getNumericCellValue();
							}
						}
						rs.updateDouble("weight", weight);
						cell = row.getCell(7);
						if (cell != null) {
							rs.updateString("WeightUOM", row.getCell(7).toString().trim().toUpperCase());
						} else {
							rs.updateString("WeightUOM", "");
						}

						cell = row.getCell(8);
						if (cell != null) {
							if (cell.getCellType() != Cell.CELL_TYPE_BOOLEAN) {
								rs.updateBoolean("GreenLabel", false);
							} else {
								rs.updateBoolean("GreenLabel", cell.getBooleanCellValue());
							}
						} else {
							rs.updateBoolean("GreenLabel", false);
						}
						cell = row.getCell(9);
						if (cell != null) {
							int length = Math.min(cell.toString().trim().length(), 15);
							rs.updateString("SpecialCharacter", cell.toString().trim().substring(0, length));
						} else {
							rs.updateString("SpecialCharacter", "");
						}

						intValue = 0;
						cell = row.getCell(10);
						if (cell != null) {
							intValue = (int) cell.getNumericCellValue();
						}
						rs.updateInt("MPQ", intValue);
						intValue = 0;
						cell = row.getCell(11);
						if (cell != null) {
							intValue = (int) cell.getNumericCellValue();
						}
						rs.updateInt("AlertMinQty", intValue);
						intValue = 0;
						cell = row.getCell(12);
						if (cell != null) {
							intValue = (int) cell.getNumericCellValue();
						}
						rs.updateInt("AlertMaxQty", intValue);

						rs.updateString("PrimaryVendor", row.getCell(13).toString().trim());
						rs.updateString("VendorCompany", row.getCell(14).toString().trim());
						cell = row.getCell(15);
						if (cell != null) {
							int length = Math.min(cell.toString().trim().length(), 25);
							rs.updateString("VendorProductNo", cell.toString().trim().substring(0, length));
						} else {
							rs.updateString("VendorProductNo", "");
						}

						cell = row.getCell(16);
						if (cell != null) {
							int length = Math.min(cell.toString().trim().length(), 40);
							rs.updateString("WebSite", cell.toString().trim().substring(0, length));
						} else {
							rs.updateString("WebSite", "");
						}

						rs.updateString("UpdateBy", curUser.getUserName());
						rs.updateString("UpdateTime", todayDateTime);
						rs.updateRow();
						updateLines++;
						try {
							message = MessageFormat.format(errorMessages.getString("2-10005"), productNo);
							doc.insertString(doc.getLength(), message + "\n", null);
						} catch (BadLocationException e) {
							e.printStackTrace();
						}
					} else {
						rs.moveToInsertRow();
						rs.updateString("ProductNo", productNo);
						rs.updateString("Status", row.getCell(1).toString().trim());
						cell = row.getCell(2);
						if (cell != null) {
							int length = Math.min(cell.toString().trim().length(), 60);
							rs.updateString("Description", cell.toString().trim().substring(0, length));
						} else {
							rs.updateString("Description", "");
						}
						rs.updateString("ProductClass", row.getCell(3).toString().trim());
						rs.updateString("UOM", row.getCell(4).toString().trim());
						cell = row.getCell(5);
						if (cell != null) {
							int length = Math.min(cell.toString().trim().length(), 30);
							rs.updateString("Size", cell.toString().trim().substring(0, length));
						} else {
							rs.updateString("Size", "");
						}

						weight = 0;
						cell = row.getCell(6);
						if (cell != null) {
							if (cell.getCellType() == Cell.CELL_TYPE_NUMERIC) {
								weight = cell.getNumericCellValue();
							} else if (cell.getCellType() == Cell.CELL_TYPE_FORMULA) {
								FormulaEvaluator evaluator = wb.getCreationHelper().createFormulaEvaluator();
								evaluator.evaluateFormulaCell(cell);
								weight = cell.getNumericCellValue();
							}
						}
						rs.updateDouble("weight", weight);
						cell = row.getCell(7);
						if (cell != null) {
							rs.updateString("WeightUOM", row.getCell(7).toString().trim());
						} else {
							rs.updateString("WeightUOM", "");
						}

						cell = row.getCell(8);
						if (cell != null) {
							if (cell.getCellType() != Cell.CELL_TYPE_BOOLEAN) {
								rs.updateBoolean("GreenLabel", false);
							} else {
								rs.updateBoolean("GreenLabel", cell.getBooleanCellValue());
							}
						} else {
							rs.updateBoolean("GreenLabel", false);
						}
						cell = row.getCell(9);
						if (cell != null) {
							int length = Math.min(cell.toString().trim().length(), 15);
							rs.updateString("SpecialCharacter", cell.toString().trim().substring(0, length));
						} else {
							rs.updateString("SpecialCharacter", "");
						}

						intValue = 0;
						cell = row.getCell(10);
						if (cell != null) {
							intValue = (int) cell.getNumericCellValue();
						}
						rs.updateInt("MPQ", intValue);
						intValue = 0;
						cell = row.getCell(11);
						if (cell != null) {
							intValue = (int) cell.getNumericCellValue();
						}
						rs.updateInt("AlertMinQty", intValue);
						intValue = 0;
						cell = row.getCell(12);
						if (cell != null) {
							intValue = (int) cell.getNumericCellValue();
						}
						rs.updateInt("AlertMaxQty", intValue);

						rs.updateString("PrimaryVendor", row.getCell(13).toString().trim());
						rs.updateString("VendorCompany", row.getCell(14).toString().trim());
						cell = row.getCell(15);
						if (cell != null) {
							int length = Math.min(cell.toString().trim().length(), 25);
							rs.updateString("VendorProductNo", cell.toString().trim().substring(0, length));
						} else {
							rs.updateString("VendorProductNo", "");
						}

						cell = row.getCell(16);
						if (cell != null) {
							int length = Math.min(cell.toString().trim().length(), 40);
							rs.updateString("WebSite", cell.toString().trim().substring(0, length));
						} else {
							rs.updateString("WebSite", "");
						}

						rs.updateString("AddBy", curUser.getUserName());
						rs.updateString("AddTime", todayDateTime);
						rs.updateString("UpdateBy", "");

						rs.insertRow();
						rs.moveToCurrentRow();

						addLines++;
						try {
							message = MessageFormat.format(errorMessages.getString("2-10006"), productNo);
							doc.insertString(doc.getLength(), message + "\n", null);
						} catch (BadLocationException e) {
							e.printStackTrace();
						}
					}
				}
				try {
					message = MessageFormat.format(displayStrings.getString("msg02"), (updateLines + addLines), updateLines, addLines);
					doc.insertString(doc.getLength(), message + "\n", null);
				} catch (BadLocationException e) {
				}
				try {
					if (rs != null) {
						rs.close();
					}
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
		} catch (IOException e1) {
			e1.printStackTrace();
		}
	}

	private String getFileName() {
		String fileName = importFileText.getText().trim();
		if (fileName != null) {
			File file = new File(fileName);
			if (file.exists()) {
				if (fileName.toLowerCase().matches(".*((.xls)|(.xlsx))")) {
					return fileName;
				} else {
					String message = MessageFormat.format(errorMessages.getString("2-10003"), file.getName(), "XLS, XLSX");
					JOptionPane.showMessageDialog(this, message);
				}
			} else {
				String message = MessageFormat.format(errorMessages.getString("4-10116"), "", fileName);
				JOptionPane.showMessageDialog(this, message);
			}
		}
		return null;
	}

	private void overridePrdCheckBoxActionPerformed(ActionEvent evt) {
		setOverridePrd();
	}

	private ResourceBundle displayStrings;
	private ResourceBundle errorMessages;
	private User curUser;
	private String dbName = "Product".toLowerCase();

	private JCheckBox overridePrdCheckBox;
	private JTextField importFileText;

	private SimpleAttributeSet setForError = new SimpleAttributeSet();
	private SimpleAttributeSet setForWarning = new SimpleAttributeSet();
	private Document doc;

	private static Calendar defaultDate = Calendar.getInstance();
	private WelleriaTableModel tableModel;
	private TableColumnModel colModel;
	private Vector<Object> blankLine = new Vector<Object>();

	private boolean runningMouseOption = false;
	private boolean duplicating = false;
}
