/*
 * Static helpers that each open a connection from DBConnection, make one kind of table change and
 * then close the statement and connection. The kinds of change are: optimize a table, delete rows,
 * insert rows through an updatable result set, overwrite or add to a column in matched rows, and
 * run batches of raw SQL. Every method that takes a table name lowercases it before joining it
 * into the SQL text. Failures are printed, and the return value reports them: -1 for the counting
 * methods, false for the boolean ones, and nothing from optimizeDB. No state is kept between
 * calls, so no call order is needed.
 */
package welleria.Class;

import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;

import javax.swing.JOptionPane;

public class UpdateDB {
	/**
	 * Targets the settingsave table, because optimizeDB lowercases the name it is given.
	 */
	public static void main(String[] args) {
		optimizeDB("SettingSave");
	}

	/**
	 * Sends OPTIMIZE TABLE for the named table without reading any result, so the caller gets no
	 * sign of success or failure.
	 */
	public static void optimizeDB(String dbName) {
		dbName = dbName.toLowerCase();
		try {
			DBConnection db = new DBConnection();
			Connection con = db.getConnection(false);

			try {
				Statement stat = con.createStatement();
				String sql = "OPTIMIZE TABLE " + dbName;
				stat.execute(sql);
				try {
					stat.close();
					con.close();
				} catch (SQLException e) {
					e.printStackTrace();
				}
			} catch (SQLException e) {
				e.printStackTrace();
				try {
					con.close();
				} catch (SQLException e1) {
					e1.printStackTrace();
				}
			}
		} catch (SQLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Deletes rows that match up to four equality tests joined by AND, and returns the count from
	 * executeUpdate or -1 on a SQL or IO failure. A field name given as the empty string drops its
	 * test. If all four are empty, the WHERE clause is left out and every row of the table is
	 * deleted. Only the two string values are bound as parameters; the int and boolean values are
	 * written into the SQL text.
	 */
	public static int removeDBRecords(String dbName, String conditionField1,
			String conditionValue1, String conditionField2,
			String conditionValue2, String intCondition, int intConditionValue,
			String booleanCondition, boolean booleanConditionValue) {
		dbName = dbName.toLowerCase();
		try {
			DBConnection db = new DBConnection();
			Connection con = db.getConnection(false);

			try {
				StringBuffer conditions = new StringBuffer("");
				// string values are bound as statement parameters
				ArrayList<String> values = new ArrayList<String>();
				if (!conditionField1.equals("")) {
					conditions.append(conditionField1 + " = ?");
					values.add(conditionValue1);
				}
				if (!conditionField2.equals("")) {
					// AND is added only when a test is already present, so field1 "A" with field2
					// "B" gives "A = ? AND B = ?", and field2 alone gives "B = ?".
					if (!conditions.toString().trim().equals("")) {
						conditions.append(" AND ");
					}
					conditions.append(conditionField2 + " = ?");
					values.add(conditionValue2);
				}
				if (!intCondition.equals("")) {
					if (!conditions.toString().trim().equals("")) {
						conditions.append(" AND ");
					}
					// The int value is written into the text directly, so intCondition "Qty" with
					// 5 gives "Qty = 5".
					conditions.append(intCondition + " = " + intConditionValue);
				}
				if (!booleanCondition.equals("")) {
					if (!conditions.toString().trim().equals("")) {
						conditions.append(" AND ");
					}
					// Java renders the boolean as true or false in the SQL text.
					conditions.append(booleanCondition + " = "
							+ booleanConditionValue);
				}
				String sql = "";
				if (conditions.toString().trim().equals("")) {
					sql = "DELETE FROM " + dbName;
				} else {
					sql = "DELETE FROM " + dbName + " WHERE "
							+ conditions.toString();
				}

				PreparedStatement stat = con.prepareStatement(sql,
						ResultSet.TYPE_SCROLL_INSENSITIVE,
						ResultSet.CONCUR_UPDATABLE);
				// Parameter indexes start at 1 and follow the order in which the string tests were
				// added, so field1's value is bound before field2's.
				for (int i = 0; i < values.size(); i++) {
					stat.setString(i + 1, values.get(i));
				}
				int records = stat.executeUpdate();
				try {
					stat.close();
					con.close();
				} catch (SQLException e) {
					e.printStackTrace();
				}
				return records;
			} catch (SQLException e) {
				e.printStackTrace();
				try {
					con.close();
				} catch (SQLException e1) {
					e1.printStackTrace();
				}
				return -1;
			}
		} catch (SQLException e) {
			e.printStackTrace();
			return -1;
		} catch (IOException e) {
			e.printStackTrace();
			return -1;
		}
	}

	/**
	 * Inserts one row per entry of list and returns how many rows were inserted, or -1 on failure.
	 * The rows go in through an updatable result set over the whole table. Each row gets the same
	 * fixed string, int and boolean values in every field whose name is not empty. It also gets
	 * the entry's position in list in sortField, and the entry itself in strField unless the entry
	 * is empty.
	 */
	public static int addDBRecords(String dbName, String field1, String value1,
			String field2, String value2, String intField, int intValue,
			String booleanField, boolean booleanValue, String sortField,
			String strField, String[] list) {
		int records = -1;
		dbName = dbName.toLowerCase();
		try {
			DBConnection db = new DBConnection();
			Connection con = db.getConnection(false);

			try {
				Statement stat = con.createStatement(
						ResultSet.TYPE_SCROLL_INSENSITIVE,
						ResultSet.CONCUR_UPDATABLE);
				String sql = "Select * from " + dbName;
				ResultSet rs = stat.executeQuery(sql);
				// records moves from -1 to 0 only after the query succeeds. It then serves both as
				// the next row's sort number and as the final count, so three entries get sort
				// numbers 0, 1 and 2, and the method returns 3.
				records++;
				//入力する


				for (int i = 0; i < list.length; i++) {
					// moveToInsertRow opens a blank staging row; insertRow writes it, and
					// moveToCurrentRow returns the cursor so the next entry starts from a fresh
					// staging row.
					rs.moveToInsertRow();
					if (!field1.equals("")) {
						rs.updateString(field1, value1);
					}
					if (!field2.equals("")) {
						rs.updateString(field2, value2);
					}
					if (!intField.equals("")) {
						rs.updateInt(intField, intValue);
					}
					if (!booleanField.equals("")) {
						rs.updateBoolean(booleanField, booleanValue);
					}
					if (!sortField.equals("")) {
						rs.updateInt(sortField, records);
					}
					// An empty entry leaves strField unset on that row, but the row is still
					// inserted and counted.
					if (!list[i].equals("")) {
						rs.updateString(strField, list[i]);
					}
					rs.insertRow();
					rs.moveToCurrentRow();
					records++;
				}
				try {
					stat.close();
					con.close();
				} catch (SQLException e) {
					e.printStackTrace();
				}
				return records;
			} catch (SQLException e) {
				e.printStackTrace();
				try {
					con.close();
				} catch (SQLException e1) {
					e1.printStackTrace();
				}
				return -1;
			}
		} catch (SQLException e) {
			e.printStackTrace();
			return -1;
		} catch (IOException e) {
			e.printStackTrace();
			return -1;
		}
	}

	/**
	 * Sets updateFieldName to updateFieldValue in every row matched by the key conditions, and
	 * returns true only if at least one row was changed. Check.mergeConditionsByGivenLastOperator
	 * builds the conditions from the parallel key lists, and an empty result selects the whole
	 * table. A SQL failure while selecting or updating is shown in a dialog and returns false.
	 */
	public static boolean updateDBData(String dbName,
			ArrayList<String> keyFields, ArrayList<Object> keyValues,
			String updateFieldName, Object updateFieldValue) {
		boolean success = false;
		dbName = dbName.toLowerCase();
		try {
			DBConnection db = new DBConnection();
			Connection con = db.getConnection(false);

			try {
				Statement stat = con.createStatement(
						ResultSet.TYPE_SCROLL_INSENSITIVE,
						ResultSet.CONCUR_UPDATABLE);
				String conditions = Check.mergeConditionsByGivenLastOperator(
						keyFields, keyValues, "");
				String sql = "";
				if (conditions.equals("")) {
					sql = "Select * from " + dbName;
				} else {
					sql = "Select * from " + dbName + " WHERE " + conditions;
				}
				ResultSet rs = stat.executeQuery(sql);
				// Each matched row is changed through the cursor and written with updateRow, one
				// row at a time, instead of by a single UPDATE statement.
				while (rs != null & rs.next()) {
					rs.updateObject(updateFieldName, updateFieldValue);
					rs.updateRow();
					success = true;
				}
				try {
					rs.close();
					stat.close();
					con.close();
				} catch (SQLException e) {
					e.printStackTrace();
				}

			} catch (SQLException e) {
				JOptionPane.showMessageDialog(null,
						"Updated failed. Error: " + e);
				e.printStackTrace();
				try {
					con.close();
				} catch (SQLException e1) {
					e1.printStackTrace();
				}
				return false;
			}
		} catch (SQLException e) {
			e.printStackTrace();
			return false;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
		return success;
	}

	/**
	 * Works like addDBRecords, but the fixed column values arrive as parallel lists of names and
	 * values. Only the first min(sizes) pairs are used, so three names with two values set only
	 * the first two columns.
	 */
	public static int insertDBRecords(String dbName,
			ArrayList<String> keyFields, ArrayList<Object> keyValues,
		String sortField,String strField, String[] list) {
		int records = -1;
		dbName = dbName.toLowerCase();
		try {
			DBConnection db = new DBConnection();
			Connection con = db.getConnection(false);

			try {
				Statement stat = con.createStatement(
						ResultSet.TYPE_SCROLL_INSENSITIVE,
						ResultSet.CONCUR_UPDATABLE);
				String sql = "Select * from " + dbName;
				ResultSet rs = stat.executeQuery(sql);
				records++;
				//入力する
				int keyNumbers = Math.min(keyFields.size(),keyValues.size());

				for (int i = 0; i < list.length; i++) {
					rs.moveToInsertRow(); 
					for(int j=0;j<keyNumbers;j++){
						// Double, Integer and Boolean values use their typed update methods; any
						// other value, strings included, goes through updateObject.
						if (keyValues.get(j) instanceof Double) {
							double temp=(Double)keyValues.get(j);
							rs.updateDouble(keyFields.get(j), temp);
						}
						else if (keyValues.get(j) instanceof Integer) {
							int temp=(Integer)keyValues.get(j);
							rs.updateInt(keyFields.get(j), temp);
						}
						else if (keyValues.get(j) instanceof Boolean) {
							boolean temp=(Boolean)keyValues.get(j);
							rs.updateBoolean(keyFields.get(j), temp);
						}
						else {
							rs.updateObject(keyFields.get(j), keyValues.get(j));
						}						
					}
					
					if (!sortField.equals("")) {
						rs.updateInt(sortField, records);
					}
					if (!list[i].equals("")) {
						rs.updateString(strField, list[i]);
					}
					rs.insertRow();
					rs.moveToCurrentRow();
					records++;
				}
				try {
					stat.close();
					con.close();
				} catch (SQLException e) {
					e.printStackTrace();
				}
				return records;
			} catch (SQLException e) {
				e.printStackTrace();
				try {
					con.close();
				} catch (SQLException e1) {
					e1.printStackTrace();
				}
				return -1;
			}
		} catch (SQLException e) {
			e.printStackTrace();
			return -1;
		} catch (IOException e) {
			e.printStackTrace();
			return -1;
		}
	}
	/**
	 * Adds number to numberField in every row that matches the key conditions, doing the
	 * arithmetic in number's own boxed type: Double, Integer, Float, Long or Short. A Number of
	 * any other class passes the first check but matches no branch, so updateRow runs with no
	 * column changed. It returns true once the select and the updates finish, even when no row
	 * matched, and false after a SQL or IO failure.
	 */
	public static boolean addNumberToField(String dbName,
			ArrayList<String> keyfields, ArrayList<Object> keyValues,
			String numberField,Object number) {
		boolean result = false;
		dbName = dbName.toLowerCase();
		double temp;
		float amount;
		int qty;
		short shortqty;
		long convert;
		
		// A non-Number, null included (instanceof is false for null), returns false before any
		// connection is opened.
		if(!(number instanceof Number)) {
			return false;
		}
		try {
			DBConnection db = new DBConnection();
			Connection con = db.getConnection(false);

			try {
				Statement stat = con.createStatement(
						ResultSet.TYPE_SCROLL_INSENSITIVE,
						ResultSet.CONCUR_UPDATABLE);
				//条件を作る。
				String conditions = Check.mergeConditionsByGivenLastOperator(
						keyfields, keyValues, "");
				String sql = "";
				if (conditions.equals("")) {
					sql = "Select * from " + dbName;
				} else {
					sql = "Select * from " + dbName + " WHERE " + conditions;
				}
				ResultSet rs = stat.executeQuery(sql);
				while (rs != null & rs.next()) {
					// For example, a column holding 10 and an Integer 5 leaves the row at 15.
					if(number.getClass().equals(Double.class)){
						temp = rs.getDouble(numberField)
							 + ((Number)number).doubleValue();
						rs.updateDouble(numberField, temp);
					}
					else if(number.getClass().equals(Integer.class)){
						qty = rs.getInt(numberField)
							+((Number)number).intValue();
						rs.updateInt(numberField, qty);
					}					
					else if(number.getClass().equals(Float.class)){
						amount = rs.getFloat(numberField)
							+((Number)number).floatValue();
						rs.updateFloat(numberField, amount);
					}
					else if(number.getClass().equals(Long.class)){
						convert = rs.getLong(numberField)
							+((Number)number).longValue();
						rs.updateLong(numberField, convert);
					}
					else if(number.getClass().equals(Short.class)){
						// The sum is computed as an int and then cast to short, so 32767 plus 1 is
						// stored as -32768.
						shortqty = (short)(rs.getShort(numberField)
							+((Number)number).shortValue());
						rs.updateShort(numberField, shortqty);
					}
					rs.updateRow();
				}
				result = true;
				try {
					rs.close();
					stat.close();
					con.close();
				} catch (SQLException e) {
					e.printStackTrace();
				}

			} catch (SQLException e) {
				e.printStackTrace();
				try {
					con.close();
				} catch (SQLException e1) {
					e1.printStackTrace();
				}
			}
		} catch (SQLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Runs every non-blank string in the two-dimensional array on one statement, row by row and
	 * then column by column, printing each string before it runs. When a string throws, a confirm
	 * dialog asks whether to go on: OK prints the error and moves to the next string, and any
	 * other choice stops both loops. Returns true only when the user stopped the run. A connection
	 * or statement failure is shown in a dialog and returns false.
	 */
	public static boolean runSQLCommands(String[][] sqlList) {
		boolean ifBreak = false;
		System.out.println();
		try {
			DBConnection db = new DBConnection();
			Connection con = db.getConnection(true);
			try {
				Statement stat = con.createStatement(
						ResultSet.TYPE_SCROLL_INSENSITIVE,
						ResultSet.CONCUR_UPDATABLE);
				String sql = "";
				for (int i = 0; i < sqlList.length; i++) {
					for (int j = 0; j < sqlList[i].length; j++) {
						sql = sqlList[i][j];
						// Strings that are empty or only whitespace are skipped without being
						// printed or run.
						if(!(sql.trim().equals(""))) {
							try {
								{//デバグるため
									System.out.println("SQL=" + sql);
								}//デバグるため
								stat.executeUpdate(sql);
							} catch (Exception e) {
								int result = JOptionPane
										.showConfirmDialog(
												null,
												"Error:"
														+ e.getLocalizedMessage()
														+ "\nContinue?",
												"Confirmation",
												JOptionPane.OK_CANCEL_OPTION);
								if (result == JOptionPane.OK_OPTION) {
									e.printStackTrace();
								} else {
									ifBreak = true;
									// This break leaves only the inner loop; the ifBreak test
									// below then ends the outer loop.
									break;
								}
							}
						}
					}
					
					if (ifBreak) {
						break;
					}
				}
				try {
					stat.close();
					con.close();
				} catch (SQLException e) {
					e.printStackTrace();
				}
			} catch (SQLException e) {
				JOptionPane.showMessageDialog(null,
						"Problem in update data to database. Error Message:\n"
								+ e);
				e.printStackTrace();
				try {
					con.close();
				} catch (SQLException e1) {
					e1.printStackTrace();
				}
			}
		} catch (SQLException e) {
			JOptionPane.showMessageDialog(null,
					"Problem in database connection. Error Message:\n" + e);
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return ifBreak;
	}
}
