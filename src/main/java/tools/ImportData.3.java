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
import javax.swing.JLabel;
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

/**
 * Panel that checks a product balance Excel file before import and writes errors and warnings into
 * a message pane.
 */
public class ImportData extends JPanel {
    private JButton checkBalButton;
    private JTextField importFileText;
    private JLabel iniBalanceLabel;
    private JTextPane messageTextPane;
    private ResourceBundle displayStrings;
    private ResourceBundle errorMessages;
    
    private String dbName = "Product".toLowerCase();
 	/**
 	 * Errors use setForError and set the result to false. Warnings use setForWarning and never
 	 * change the result.
 	 */
 	private SimpleAttributeSet setForError = new SimpleAttributeSet();
 	private SimpleAttributeSet setForWarning = new SimpleAttributeSet();
    private Document doc; 
    
    /**
     * 校验导入的产品结余Excel文件，将错误和警告写入消息面板
     * @param fileFullName
     */
    private boolean checkBalance(String fileFullName) {
    	// True only when the four header names match and no data row raised an error. Warnings
    	// alone still give true.
    	boolean result = true;
    	// Clears the previous run's messages, so the pane only shows this file.
    	messageTextPane.setText("");
    	
        //取得Excel文件中的流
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
			// A null attribute set inserts the text in the pane's default style.
			doc.insertString(doc.getLength(), iniBalanceLabel.getText() + "\n", null);
			doc.insertString(doc.getLength(), checkBalButton.getToolTipText() + "\n", setForWarning);
			doc.insertString(doc.getLength(), displayStrings.getString("Checking") + "\n", null); 
		} catch (BadLocationException e) {
		}

        //获取第一个表单
        Sheet sheet = wb.getSheetAt(0);
        // Only the first four header cells are checked. Later columns are found by fixed index.
        int k = 4;  // 检查头前n列
        
        //校验header行和列
        ArrayList<String> headerCol = new ArrayList<String>();   //保存excel中第一行数据
        //校验标题行，前4列必须按顺序为指定的column名
        for (int i = 0; i < k; i++) {
        	// If the first row is missing, row is null and getCell throws. The catch turns that
        	// into the bad-file message and stops the check.
        	Row row = sheet.getRow(0);  //第一行只放标题(field)
        	Cell cell = null;
        	try {
        		cell = row.getCell(i);
        	} catch (Exception e) {
        		// The same message key is used for an unreadable header and for wrong header
        		// names.
        		String message = MessageFormat.format(errorMessages.getString("4-10151"), fileFullName, displayStrings.getString("ProductBal") + displayStrings.getString("File"));
        		result = false;
        		try {
					doc.insertString(doc.getLength(), "* " + message + "\n", setForError);
				} catch (BadLocationException e1) {}
				JOptionPane.showMessageDialog(this, message);
        		return false;
        	}
        	if (cell != null) headerCol.add(cell.toString().trim());
		}
        //检查标题行
        if ((headerCol.get(0)).equalsIgnoreCase("ProductNo") 
        		&& (headerCol.get(1)).equalsIgnoreCase("CompanyCode") 
        		&& (headerCol.get(2)).equalsIgnoreCase("BaseCurrency")
        		&& (headerCol.get(3)).equalsIgnoreCase("BaseUnitCost")) {

    		//校验product是否存在
        	int rows = sheet.getLastRowNum();  //excel中数据行的数量
        	// getLastRowNum is the zero-based index of the last row. Starting at 1 skips the
        	// header, and <= includes the last row.
        	for(int i = 1; i <= rows; i++) {
        		Row row = sheet.getRow(i);
        		if (row != null) {
        			ArrayList<String> fields = new ArrayList<String>();
        			ArrayList<Object> values = new ArrayList<Object>();
	        		// produt #, 1st column
	        		int j = 0;   //列index
	            	Cell cell = row.getCell(j);
	            	String cellValue = "";
	            	if (cell != null) {
	            		// dbName is set again before each lookup, because each check reads a
	            		// different table through the shared fields and values lists.
	            		dbName = "product";
	            		cellValue = cell.toString().trim();
	            		fields.add("ProductNo");
	            		values.add(cellValue);
	            		// fields and values are parallel lists: name at index n pairs with value
	            		// at index n.
	            		if (! Check.isRecordExistFromDB(dbName, fields, values)) {
                    		result = false;
	            			String errorMsg = MessageFormat.format(errorMessages.getString("4-10152"), i + 1, j + 1, //excel 行和列都是从1起始
	                    			importFileText.getText().trim());
	            			String message = MessageFormat.format(errorMessages.getString("4-10127"), "'"+cellValue+"'");
	                        try {
	            	    		doc.insertString(doc.getLength(), "* "  + errorMsg + "(" + message + "),"+ displayStrings.getString("Skip") + "\n", setForError); 
	            			} catch (BadLocationException e) {}
	            		} else {
	            			// companyCode, 2nd column
	            			j = 1;
	                    	cell = row.getCell(j);
	                    	String companyCode = "";
	                    	String baseCurrency = "";
	                    	if (cell != null) {
	                    		dbName = "company";
	                    		companyCode = cell.toString().trim();
	                    		// The lists are reused in place. Setting index 0 swaps the product
	                    		// lookup for a company lookup with one key.
	                    		fields.set(0, "Code");
	                    		values.set(0, companyCode);
	                    		if (! Check.isRecordExistFromDB(dbName, fields, values)) {
	                        		result = false;
	                    			String errorMsg = MessageFormat.format(errorMessages.getString("4-10152"), i + 1, j + 1,  
	                            			importFileText.getText().trim());
	                    			String message = MessageFormat.format(errorMessages.getString("4-10127"), "'"+companyCode+"'");
	                                try {
	                    	    		doc.insertString(doc.getLength(), "* " + errorMsg + "(" + message + "),"+ displayStrings.getString("Skip")  + "\n", setForError);
	                    			} catch (BadLocationException e) {} 
	                    		} else  {
	                    			// baseCurrency, 3rd column 
	                    			baseCurrency = Check.getStrFieldFromDB(dbName, fields, values, "BaseCurrency");	                    			
	                    			// Base currency has already been read while dbName and the
	                    			// lists still point at the matching company. It must stay
	                    			// before the lists are changed.
	                    			j = 2;
	                    			cell = row.getCell(j);
	                            	cellValue = "";
	                            	if (cell != null) {
	                            		cellValue = cell.toString().trim();	
	                            		// Exact, case-sensitive match against the company's base
	                            		// currency.
	                            		if (! cellValue.equals(baseCurrency)) {
	                                		result = false;
	                            			String errorMsg = MessageFormat.format(errorMessages.getString("4-10152"), i + 1, j + 1,  
	                            					importFileText.getText().trim());
	                            			String message = MessageFormat.format(errorMessages.getString("4-10127"), "'"+cellValue+"'");
	                                        try {
	                            	    		doc.insertString(doc.getLength(), "* " + errorMsg + "(" + message + "),"+ displayStrings.getString("Skip") + "\n", setForError);
	                            			} catch (BadLocationException e) {} 
	                            		} else {
	                            			// location (only check in warehouse or not), col.5,6,7 (F,G,H)
	                            			String wh = row.getCell(5).toString().trim();
	                            			String whrow = row.getCell(6).toString().trim();
	                            			String whcol = row.getCell(7).toString().trim();
	                                		// The lists grow to three pairs: WarehouseCode, Row,
	                                		// ColForRow, taken from columns F, G and H (indexes 5
	                                		// to 7).
	                                		fields.set(0, "WarehouseCode");
	                                		fields.add("Row");
	                                		fields.add("ColForRow");
	                                		values.set(0, wh);
	                                		values.add(whrow);
	                                		values.add(whcol);
	                    					dbName = "warehousechamber";
	                                		if (! Check.isRecordExistFromDB(dbName, fields, values)) {
		            			    			String message = MessageFormat.format(errorMessages.getString("4-10116"), errorMessages.getString("WarehouseLocation"), wh+"-"+whrow+"-"+whcol);
	                                			try {
	                                				result = false;
	                	            	    		doc.insertString(doc.getLength(), "* " +errorMessages.getString("4-10001")+ "："+errorMessages.getString("Line")+(i+1)+": "+ message + displayStrings.getString("Skip") + "\n", setForError);
	                	            	    		continue;
	                                        			} catch (BadLocationException e) {} 
	                                		}
	                                		
	                    					// DateCode, Containercode, 
	                                		j = 8;
	                    					cell = row.getCell(j);
	            	                    	cellValue = "";
	                    					if (cell != null) {
	                    						String datecode = cell.toString().trim();
	                                			String errorMsg = MessageFormat.format(errorMessages.getString("4-10152"), i + 1, j + 1,  
	        	                            			importFileText.getText().trim());
	                    						int fieldLength = 10;
	                    						if (datecode.length() > fieldLength) {
	                        					 	String message = errorMessages.getString("CannotLongerThan")+fieldLength;
	                            					try {
	                            	            		doc.insertString(doc.getLength(), "* " + errorMsg + "(" + message + ")" + "\n", setForWarning);
	            									} catch (BadLocationException e) { }
	                    						}
	                    					}
	            	                    	
	                                		// Column J (index 9). A pack ID longer than 15
	                                		// characters only gives a warning.
	                                		j = 9;
	                    					cell = row.getCell(j);
	            	                    	cellValue = "";
	                    					if (cell != null) {
	                    						String packID = cell.toString().trim();	                    						
	                                			String errorMsg = MessageFormat.format(errorMessages.getString("4-10152"), i + 1, j + 1,  
	        	                            			importFileText.getText().trim());
	                    						int fieldLength = 15;
	                    						if (packID.length() > fieldLength) {
	                        					 	String message = errorMessages.getString("CannotLongerThan")+fieldLength;
	                            					try {
	                            	            		doc.insertString(doc.getLength(), "* " + errorMsg + "(" + message + ")" + "\n", setForWarning);
	            									} catch (BadLocationException e) { }
	                    						}
	                    					}
	                    					
	                    					// account code at 11st column 
	                    					j = 10;
	                            			cell = row.getCell(j);
	                            			if (cell != null) {
		                            			cellValue = cell.toString().trim();
		                                		if (! cellValue.equals("")) {
		                                			// The three slots left by the warehouse lookup are
		                                			// overwritten. values.set(2, true) stores a Boolean,
		                                			// not a string.
		                                			fields.set(0, "AccountID");
		                                			fields.set(1, "CompanyCode");
		                                			fields.set(2, "IfCustomer");
		    	                                	values.set(0, cellValue);
		    	                                	values.set(1, companyCode);
		    	                                	values.set(2, true);
		                                			//check
		                                			dbName = "account";
		    	                                	if (! Check.isRecordExistFromDB(dbName, fields, values)) {
			    			                			String acType = errorMessages.getString("Customer");
		    	                                		String message = MessageFormat.format(errorMessages.getString("4-10116"), acType, values.get(0)+"-"+values.get(1));
		    	                                		try {
		    	                                			result = false;
		    	                	            	    	doc.insertString(doc.getLength(), "* " +errorMessages.getString("4-10001")+ "："+errorMessages.getString("Line")+(i+1)+": "+ message + displayStrings.getString("Skip") + "\n", setForError);
		    	                	            	    	continue;
		    	                                		} catch (BadLocationException e) { }
		    	                                	}
	    	                                	}
		                        			}	                    					
	                    					// Index 2 must be removed before index 1. Removing 1
	                    					// first shifts the last entry down, so remove(2) would
	                    					// then be out of range on a two-entry list. This
	                    					// leaves one pair for the staff lookup.
	                    					fields.remove(2);	// 方便下面继续使用
	                    					fields.remove(1);
	                    					values.remove(2);
	                    					values.remove(1);
	                    					
	                    					// staff number 
	                    					j = 11;
	                    					cell = row.getCell(j);
	            	                    	cellValue = "";
	                            			if (cell != null) {
	                            				dbName = "staff";
			                            		cellValue = cell.toString().trim();
				                                if (! cellValue.equals("")) {
					                                fields.set(0, "StaffNumber");
					                                values.set(0, cellValue);					                                
					                                // The staff number must resolve to Type "SC". A null
					                                // result, with no matching value, also fails the
					                                // row.
					                                String userType = Check.getStrFieldFromDB(dbName, fields, values, "Type");
					                                if (userType == null || !userType.equals("SC")) {
					                                	result = false;
				    	                                String errorMsg = MessageFormat.format(errorMessages.getString("4-10152"), i + 1, j + 1,  
		    	                                    			importFileText.getText().trim());
		    	                                		String message = MessageFormat.format(errorMessages.getString("4-10127"), "'"+cellValue+"'");
		    	                                		try {
		    	                        	    				doc.insertString(doc.getLength(), "* "  + errorMsg + "(" + message + "),"+ displayStrings.getString("Skip") + "\n", setForError);
		    	                        	    				continue;
		    	                                		} catch (BadLocationException e) {
		    	                                			// The row is skipped even if the message cannot be
		    	                                			// written.
		    	                                			continue;
		    	                                		}
					                                }
				                                }
	                    					}
		                                	
	                            			// free sample
	                    					j = 13;
	                            			cell = row.getCell(j);
	                            			boolean freeSample = false;
	                            			if (cell != null) {
	                            				// Only a true boolean cell counts as a free sample.
	                            				// Any other type gives a warning and leaves
	                            				// freeSample false.
	                            				if (cell.getCellType() == Cell.CELL_TYPE_BOOLEAN) {
		    	                                    freeSample = cell.getBooleanCellValue();
	                            				} else {
	                                				String errorMsg = MessageFormat.format(errorMessages.getString("4-10152"), i + 1, j + 1,  
	        	                            				importFileText.getText().trim());
	        	                            		try {
	        	                    	    				doc.insertString(doc.getLength(), "* " + errorMsg + "\n", setForWarning);
	        	                    				} catch (BadLocationException e) {} 
	                            				}
	                            			}
	                            				
	                            			// base unit cost at 4st column 
	                            			if (freeSample) {
		                            			cell = row.getCell(3);
		                            			double doubleValue = 0;
		    	                                if (cell != null && cell.getCellType() == Cell.CELL_TYPE_NUMERIC) {
		    	                                	doubleValue = Double.valueOf(cell.getNumericCellValue());
		    	                                }
		    	                                if (doubleValue != 0) {
		    	                                	result = false;
		                            				String errorMsg = MessageFormat.format(errorMessages.getString("4-10152"), i + 1, j + 1,  
		        	                            				importFileText.getText().trim());
		                            				String message = displayStrings.getString("error05");
					                            	try {
					                            		doc.insertString(doc.getLength(), "* " + errorMsg + "(" + message + ")," + displayStrings.getString("Skip") + "\n", setForError);
				                            				} catch (BadLocationException e) {}    			                                		
		    	                                }
	                            			}
	                            		}
	                    			} else {
	                                	// The base currency cell is empty. j is 2 here, so the
	                                	// cell is reported as (row, 3).
	                                	result = false;
		                				try {
		                					String message = MessageFormat.format(displayStrings.getString("error01"), displayStrings.getString("Cell") + "("+(i+1)+","+(j+1)+")");
		       	            	    		doc.insertString(doc.getLength(), "* " +errorMessages.getString("4-10001")+ "："+errorMessages.getString("Line")+(i+1)+": "+ message + "\n", setForError);
		       							} catch (BadLocationException e) {}
	                    			}
	                    		}
	                        } else {
	                        	// The company code cell is empty. j is 1, so the cell is reported
	                        	// as (row, 2).
	                        	result = false;
	            	            try {
	            	            	String message = MessageFormat.format(displayStrings.getString("error01"), displayStrings.getString("Cell") + "("+(i+1)+","+(j+1)+")");
	            	            	doc.insertString(doc.getLength(), "* " +errorMessages.getString("4-10001")+ "："+errorMessages.getString("Line")+(i+1)+": "+ message+","+displayStrings.getString("Skip")+ "\n", setForError);
	            				} catch (BadLocationException e) {}
	                        }
	            	    }
	            	} else {
	                	// The product number cell is empty. j is 0, so for i = 4 the cell is
	                	// reported as (5, 1).
	                	result = false;
		                try {
		                	String message = MessageFormat.format(displayStrings.getString("error01"), displayStrings.getString("Cell") + "("+(i+1)+","+(j+1)+")");
		                	doc.insertString(doc.getLength(), "* " +errorMessages.getString("4-10001")+ "："+errorMessages.getString("Line")+(i+1)+": "+ message+","+displayStrings.getString("Skip")+ "\n", setForError);
		    			} catch (BadLocationException e) {}
	        		}
	            }
            }
            try {
            	// rows is the last row index, which equals the count of rows after the header,
            	// blank rows included. For example, last index 50 reports 50 rows, Excel rows 2 to
            	// 51.
            	String message = MessageFormat.format(displayStrings.getString("msg01"), rows);
				doc.insertString(doc.getLength(), message+"\n", null);
			} catch (BadLocationException e) {}
            
            return result;
        } else {	
    		String message = MessageFormat.format(errorMessages.getString("4-10151"), fileFullName, displayStrings.getString("ProductBal") + displayStrings.getString("File"));
    		result = false;
    		try {
				doc.insertString(doc.getLength(), "* " + message + "\n", setForError);
			} catch (BadLocationException e) {}
			// A wrong header also opens a dialog, besides writing to the pane.
			JOptionPane.showMessageDialog(this, message);
        }
        
        
    	return false;
    }
    
	private void checkACButtonActionPerformed(ActionEvent evt) {
		String fileName = getFileName();
		// checkAC runs only when a file name comes back. A null name does nothing.
		if (fileName != null) {
			checkAC(fileName);
		}
	}

}
