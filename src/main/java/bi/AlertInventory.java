/*
 * Builds a stock alert spreadsheet from the product and stock balance tables, then either shows
 * its path to a user or mails it to an admin address. main turns command-line arguments into a
 * user name, an output path and a product class filter. The constructor loads the locale's
 * resource bundles, checks the database connection, normalises the file extension and calls
 * saveExcel. saveExcel writes header rows, queries products, sums each company's non-sample stock,
 * adds a row wherever that sum falls outside the product's alert limits, and then writes the file.
 * Throughout, whether the user name equals AlertService (ignoring case) decides if results and
 * failures go by mail and console or by dialog.
 */
package bi;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.mail.MessagingException;
import javax.swing.JOptionPane;

import welleria.Class.Check;
import welleria.Class.DBConnection;
import welleria.Class.Email;
import welleria.Entity.User;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.CreationHelper;
import org.apache.poi.ss.usermodel.DataFormat;
import org.apache.poi.ss.usermodel.Font;
import org.apache.poi.ss.usermodel.IndexedColors;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.util.CellRangeAddress;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

/**
 * 当一个产品的现有的库存量小于最小库存量或者大于最大库存量时，生成一份Excel报表，
 * 以服务方式运行时将报表通过邮件发送给管理员。
 */
public class AlertInventory {
	
    /**
     * Loaded in the constructor for the user's locale before saveExcel runs; supplies the column
     * headings and the alert mail texts.
     */
    private ResourceBundle reportStrings;
    /**
     * Also loaded per locale; holds the labels, dialog texts and coded error texts used by the
     * constructor, saveExcel and readFailed.
     */
    private ResourceBundle errorMessages;
    /**
     * Replaced by the constructor's argument; its user name picks the service or dialog path, and
     * its locale picks the bundles.
     */
    private User curUser = new User();
    /**
     * Product class filter; empty entries are skipped, and null or all-empty means every product
     * is read.
     */
    private String[] prdClass;
    /**
     * Stamp added to service output names that have no extension.
     */
    private SimpleDateFormat sdf =new SimpleDateFormat("yyyy-MM-dd");
    
    /**
     * Arguments by position are user name, output path, then any number of product classes.
     * Example: "clerk out.xlsx A B" runs as clerk, writes out.xlsx and lists only classes A and B.
     */
    public static void main(String[] args) {
		User user = new User();
		// The locale is fixed here, so zh_CN bundles load whatever user name is passed.
		user.setLocale(new Locale("zh", "CN"));

		String filePath = "D:/InventoryAlert.xlsx";
		user.setUserName("AlertService");
		
		if(args.length>0) {
			if(args[0] != null) {
				user.setUserName(args[0]);
			}
		}
		if(args.length>1) {
			if(args[1] != null) {
				filePath = args[1];
			}
		}
		String[] prdlist = null;
		// Always true here, so main always writes the xlsx format.
		boolean Excel2007 = true;
		if(args.length>2) {
			// Everything after the first two arguments becomes the class filter; with two or fewer
			// arguments it stays null.
			prdlist = new String[args.length-2];
			for(int i=0; i < prdlist.length; i++) {
				prdlist[i] = args[i+2];
			}
		};
		// All the work runs inside the constructor; the instance itself is not kept.
		new AlertInventory(prdlist, filePath, Excel2007, user);
    }

	public AlertInventory(String[] productClass, String filePath, boolean Excel2007, User user) {
		curUser = user;
		prdClass = productClass;
		
		Locale rptLocale = curUser.getLocale(); 

		// getBundle throws MissingResourceException if no bundle is found for the locale or its
		// fallbacks, before any connection check.
		reportStrings = ResourceBundle.getBundle("ProductStrings", rptLocale);
		errorMessages = ResourceBundle.getBundle("ErrorFile", rptLocale);

		Check check = new Check(curUser);
		// checkConn's flags and its test are defined in Check; a false result stops the program
		// before any file is written.
		if(check.checkConn(false, true) == false) {
			// Only the service user is mailed; an interactive user gets no message before the
			// exit.
			if(curUser.getUserName().equalsIgnoreCase("AlertService")) {
				String message = errorMessages.getString("3-10016");
				Email email = new Email();
				// getRcvAlertEmail supplies the single recipient used by every mail in this class.
				String adminEmail = email.getRcvAlertEmail(); 
				String [] recipients = {adminEmail};
				try {
					email.postMail(recipients, errorMessages.getString("4-10001")+" 3",
							errorMessages.getString("4-10001")+": "+message, null, true);
				} catch (MessagingException e) {
					e.printStackTrace();
				}
			}
			// Exits with status 0 for both kinds of user even though no report was made.
			System.exit(0);
		}

		// No dot in the file name, or a dot only at its start, means no extension: the service user gets a
		// yyyy-MM-dd stamp, then .xls or .xlsx is appended. Otherwise any extension is replaced,
		// so "out.csv" becomes "out.xlsx"; a bare trailing dot also gets the stamp for the service
		// user.
		int dotPos = filePath.lastIndexOf(".");
		// Example: "D:/InventoryAlert.xlsx" has its dot at 17 and its last separator at 2, so it
		// takes the else branch and stays unchanged, with no stamp even for the service user.
		int sepPos = Math.max(filePath.lastIndexOf("/"), filePath.lastIndexOf("\\"));
		// A dot right after a separator, as in "D:/.alert", or a dot at index 0 with no separator
		// also counts as no extension.
		if(dotPos <= sepPos + 1) {
			if(curUser.getUserName().equalsIgnoreCase("AlertService")) { 
				filePath += sdf.format(new Date());
			}
			filePath += ".xls";
			if (Excel2007) {
				filePath += "x";
			}
		} else {
			// ext keeps the dot, so "out." gives ext ".", the only case in this branch that adds
			// the stamp.
			String ext = filePath.substring(dotPos, filePath.length());
			String name = filePath.substring(0, dotPos);
			if(ext.equals(".")) {
				if(curUser.getUserName().equalsIgnoreCase("AlertService")) {
					name += sdf.format(new Date());
				}
			}
			if (Excel2007) {
				filePath = name + ".xlsx";
			} else {
				filePath = name + ".xls";
			}
		}
		saveExcel(filePath, Excel2007);
	}
	
	/**
	 * Builds the whole sheet in memory and writes it once; fileFullName already carries the
	 * extension that matches saveTo2007.
	 */
	private void saveExcel(String fileFullName, boolean saveTo2007) {

    	Workbook wb = null;
    	if(saveTo2007) {
    		// XSSF writes the xlsx format and HSSF the older xls format; both serve the Workbook
    		// interface used below.
    		wb = new XSSFWorkbook();
    	} else {
    		wb = new HSSFWorkbook();
    	}
        CreationHelper createHelper = wb.getCreationHelper();
        Sheet sheet = wb.createSheet("InvAlert");

        // 自定义样式
        Font font = wb.createFont();
        font.setFontHeightInPoints((short)16);
        font.setItalic(true);
        
        CellStyle styleTitle = wb.createCellStyle();
        styleTitle.setFont(font);
        styleTitle.setAlignment(CellStyle.ALIGN_CENTER);        
        
        // 自定义样式2
        Font fontRed = wb.createFont();
        fontRed.setColor(IndexedColors.RED.getIndex());
        
        CellStyle styleRed = wb.createCellStyle();
        styleRed.setFont(fontRed);

        // 自定义样式3
        CellStyle styleDateTime = wb.createCellStyle();
        // Used for the timestamp in row 0; without it the cell would show a raw date serial
        // number.
        styleDateTime.setDataFormat(createHelper.createDataFormat().getFormat("m/d/yy h:mm"));
        
        // 文本右对齐
        CellStyle styleRight = wb.createCellStyle();
        styleRight.setAlignment(CellStyle.ALIGN_RIGHT);

        // 数量
        CellStyle styleQty = wb.createCellStyle();
        styleQty.setAlignment(CellStyle.ALIGN_RIGHT);
        DataFormat format = wb.createDataFormat();
        // Three decimals because stock sums are doubles, while the alert limits use the integer
        // style below.
        styleQty.setDataFormat(format.getFormat("#,##0.000"));

        // 整数
        CellStyle styleInt = wb.createCellStyle();
        styleInt.setAlignment(CellStyle.ALIGN_RIGHT);
        styleInt.setDataFormat(format.getFormat("#,##0"));
        
        // line is the 0-based index of the next row to write, and col is the column within it.
        int line = 0;
        int col = 0;
        // Last column of the title merge, matching the nine heading columns 0 to 8.
        int mergeCol = 8;
        String title="";

        Row row = sheet.createRow(line);
        Cell cell = row.createCell(col);
        cell.setCellValue(errorMessages.getString("ReportTime"));
        
        cell = row.createCell(1);
        // A Calendar value is stored as a date, so it needs styleDateTime to display readably.
        cell.setCellValue(Calendar.getInstance());
        cell.setCellStyle(styleDateTime);

        cell = row.createCell(2);
        cell.setCellValue(curUser.getUserName());
        
        cell = row.createCell(4);
        cell.setCellValue(errorMessages.getString("packageName") + errorMessages.getString("moduleName"));

        line++;

        // prdClassList holds the readable filter for row 1, and conditions holds the matching SQL
        // with one placeholder per class.
        String prdClassList = "";

        String conditions = "";
        if(prdClass != null) {
        	for(int i=0; i < prdClass.length; i++) {
        		// Empty names add neither a placeholder nor a label. Example: {"A","","B"} gives "
        		// WHERE ProductClass = ? OR ProductClass = ?" and "A, B".
        		if(prdClass[i].equals("") == false) {
        			if(conditions.equals("")) {
        				conditions += " WHERE ";
        			} else {
        				conditions += " OR ";
        				prdClassList += ", ";
        			}
        			prdClassList += prdClass[i];
        			conditions += "ProductClass = ?";
        		}
        	}
        }

        row = sheet.createRow(line);
        cell = row.createCell(col);
        cell.setCellValue(reportStrings.getString("ProductClass")+":");
        
        // An empty list means the query has no WHERE clause, so this row shows the all-classes
        // label.
        if(prdClassList.equals("")) {
            cell = row.createCell(col+1);
            cell.setCellValue(errorMessages.getString("All"));
        } else {        
	        cell = row.createCell(col+1);
	        cell.setCellValue(prdClassList);
        }

        line++;

        title = reportStrings.getString("AlertReportTitle");

        row = sheet.createRow(line);
        cell = row.createCell(col);
        cell.setCellValue(title);
        row.setHeightInPoints(30);
        // Row 2's title spans columns 0 to 8; CellRangeAddress takes first row, last row, first
        // column, last column.
        sheet.addMergedRegion(new CellRangeAddress(line, line, 0, mergeCol));
        cell.setCellStyle(styleTitle);
        line++;

        row = sheet.createRow(line);
        col = 0;
        row.createCell(col).setCellValue(createHelper.createRichTextString(reportStrings.getString("ProductNo")));

        col++;
        row.createCell(col).setCellValue(createHelper.createRichTextString(reportStrings.getString("Description")));

        col++;
        row.createCell(col).setCellValue(createHelper.createRichTextString(reportStrings.getString("ProductClass")));

        col++;
        row.createCell(col).setCellValue(createHelper.createRichTextString(reportStrings.getString("UOM")));

        col++;
        row.createCell(col).setCellValue(createHelper.createRichTextString(reportStrings.getString("AlertMinQty")));

        col++;
        row.createCell(col).setCellValue(createHelper.createRichTextString(reportStrings.getString("AlertMaxQty")));

        col++;
        row.createCell(col).setCellValue(createHelper.createRichTextString(reportStrings.getString("StockQty")));
        
        col++;
        row.createCell(col).setCellValue(createHelper.createRichTextString(reportStrings.getString("Company")));
        
        col++;
        row.createCell(col).setCellValue(createHelper.createRichTextString(reportStrings.getString("PrimaryVendor")));

        line++;
        // One-based Excel row number of the first data row. The heading row is index 3 and line is
        // now 4, so data starts at Excel row 5; the COUNTIF range below uses this.
        int dataBeginLine = line+1;
        // Freezes rows 0 to 3 so the header and headings stay visible while scrolling.
        sheet.createFreezePane( 0, line, 0, line );

        String dbStockHeader = "StockBalHeader".toLowerCase();
        String dbStockDetail = "StockBalDetail".toLowerCase();
		try {
			// An SQLException or IOException from opening the connection falls to the outer
			// catches, which report it through readFailed.
			Connection conn = new DBConnection().getConnection(false);

			try {
				// conditions holds only placeholders, so class names reach the query as bound
				// parameters, not as SQL text.
				String sql = "SELECT * FROM product "+conditions+" ORDER BY ProductClass";
				PreparedStatement stat = conn.prepareStatement(sql);
				// Returns one header row per company holding the product; the detail query then
				// runs once per company.
				String sqlHeader = "SELECT * FROM "+dbStockHeader+" WHERE ProductNo=? ORDER By CompanyCode,ProductNo";
				PreparedStatement statHeader = conn.prepareStatement(sqlHeader);
				String sqlDetail = "SELECT * FROM "+dbStockDetail
					+" WHERE CompanyCode=? AND ProductNo =?"
					+ " AND FreeSample = false ORDER BY WarehouseCode, WHRow, WHCol";
				PreparedStatement statDetail = conn.prepareStatement(sqlDetail);

				// 按顺序绑定产品类别参数
				int paramIndex = 1;
				if(prdClass != null) {
					for(int i=0; i < prdClass.length; i++) {
						if(prdClass[i].equals("") == false) {
							stat.setString(paramIndex++, prdClass[i]);
						}
					}
				}
				ResultSet rs = stat.executeQuery();
				ResultSet rsHeader = null;
				ResultSet rsDetail = null;
				while (rs != null && rs.next()) {
					String productNo = rs.getString("ProductNo");
					int alertMinQty = rs.getInt("AlertMinQty");
					int alertMaxQty = rs.getInt("AlertMaxQty");
					// Products with neither limit set are never checked or listed.
					if(alertMinQty==0 && alertMaxQty==0) {
						continue;
					}
					statHeader.setString(1, productNo);
					rsHeader = statHeader.executeQuery();
					// needPrintProduct stays true until the product's first alert row, which gets
					// the product columns; later companies add rows with only quantity and
					// company. found records whether any company holds the product.
					boolean needPrintProduct = true;
					boolean found = false; 
					while (rsHeader != null && rsHeader.next()) {
						found = true; 
						String company = rsHeader.getString("CompanyCode");
						// Same value as before, since the header query filters by this product
						// number.
						productNo = rsHeader.getString("ProductNo");

						statDetail.setString(1, company);
						statDetail.setString(2, productNo);
						rsDetail = statDetail.executeQuery();
						// Sum of free, allocated and held quantity over all of this company's
						// warehouse locations.
						double qtyCom = 0; 
						while (rsDetail != null && rsDetail.next()) {
							double lineQty = 0;
							lineQty += rsDetail.getDouble("FreeQty")
									+rsDetail.getDouble("AllocateQty")+rsDetail.getDouble("HoldQty");
							
							qtyCom += lineQty;
						}

						// 库存量小于最小安全库存量
						// 如果alertMinQty=0 则忽略低值检查
						// 库存量大于最大安全库存量
						// 如果alertMaxQty=0 则忽略高值检查
						if((alertMinQty > 0 && qtyCom < alertMinQty) 
							|| (alertMaxQty > 0 && qtyCom > alertMaxQty)) {

							// Example: limits 100 and 0 with company sums 40 and 150 give one row,
							// for the company at 40; 150 is not compared because the maximum is
							// unset.
							row = sheet.createRow(line);
							if(needPrintProduct) {
								String description = rs.getString("Description");
								String prodClass = rs.getString("ProductClass");
								String uom = rs.getString("UOM");

								col = 0;
								row.createCell(col).setCellValue(productNo);
								col++;
								row.createCell(col).setCellValue(description);
								col++;
								row.createCell(col).setCellValue(prodClass);
								col++;
								row.createCell(col).setCellValue(uom);

								col++;
								cell = row.createCell(col);
								cell.setCellValue(alertMinQty);
								cell.setCellStyle(styleInt);

								col++;
								cell = row.createCell(col);
								cell.setCellValue(alertMaxQty);
								cell.setCellStyle(styleInt);
							} else {
								// Continuation rows skip columns 0 to 5; the increment below puts
								// the quantity in column 6 and the company in column 7.
								col = 5;
							}
							col++;
							cell = row.createCell(col);
							cell.setCellValue(qtyCom);
							cell.setCellStyle(styleQty);
							
							col++;
							row.createCell(col).setCellValue(company);
							
							// Vendor column 8 is filled only on the product's first alert row.
							if(needPrintProduct) {
								String vendor = rs.getString("PrimaryVendor")
								+"-"+rs.getString("VendorCompany");
								col++;
								row.createCell(col).setCellValue(vendor);
							}
							needPrintProduct = false;
							line++;
						}
					}
					// No header row means no stock record at all. Such a product is listed only
					// when a minimum is set, with column 6 empty and "*all*" in the company
					// column; a product with only a maximum is skipped.
					if (!found) {
						if (alertMinQty > 0) {
							String description = rs.getString("Description");
							String prodClass = rs.getString("ProductClass");
							String uom = rs.getString("UOM");
							String vendor = rs.getString("PrimaryVendor")
									+ "-" + rs.getString("VendorCompany");

							row = sheet.createRow(line);

							col = 0;
							row.createCell(col).setCellValue(productNo);
							col++;
							row.createCell(col).setCellValue(description);
							col++;
							row.createCell(col).setCellValue(prodClass);
							col++;
							row.createCell(col).setCellValue(uom);
							col++;
							cell = row.createCell(col);
							cell.setCellValue(alertMinQty);
							cell.setCellStyle(styleInt);
							col++;
							cell = row.createCell(col);
							cell.setCellValue(alertMaxQty);
							cell.setCellStyle(styleInt);
							col++;
							col++;// 数量空两格
							row.createCell(col).setCellValue("*all*");

							col++;
							row.createCell(col).setCellValue(vendor);
							line++;
						}
					}
				}
				// Closes the result sets and statements after the loop; the finally block below
				// closes the connection in every case, including errors.
				try {
					if (rs != null) {
						rs.close();
					}
					if (rsDetail != null) {
						rsDetail.close();
					}
					if (rsHeader != null) {
						rsHeader.close();
					}
					statDetail.close();
					statHeader.close();
					stat.close();
				    conn.close();
				} catch (SQLException e) {
					e.printStackTrace();
				}
			} catch (SQLException e) {
				e.printStackTrace();
				// readFailed reports the error, and the method returns without writing any file.
				readFailed(e);
				return;
			} finally {
				try {
					conn.close();
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}
		} catch (SQLException e) {
			e.printStackTrace();
			readFailed(e);
			return;
		} catch (IOException e) {
			e.printStackTrace();
			readFailed(e);
			return;
		}


		//调整每一列宽度  
		if(line >= dataBeginLine) { 
		    // Runs only when at least one data row exists. Only columns with a cell in the last
		    // data row are sized, and a continuation row there has only columns 6 and 7.
		    row = sheet.getRow(line-1); 
		    for(Iterator<Cell> cellIterator = row.iterator(); cellIterator.hasNext();)  {  
		    	Cell rowCell = cellIterator.next();  
		        int i = rowCell.getColumnIndex();
		        sheet.autoSizeColumn(i);  
		    }  
		}

		// Example with data rows at indexes 4 and 5: line goes from 6 to 7, so the range is A5:A7.
		// With no data rows it is A5:A5.
		line++;
		
		String range = "A"+dataBeginLine+":A"+line;

		// Leaves one blank row, so the total row sits two indexes after the last data row.
		line++;
        row = sheet.createRow(line);
        row.createCell(0).setCellValue(errorMessages.getString("TotalCount"));
        cell = row.createCell(1);
        // COUNTIF counts the column A cells in the range that satisfy the text criterion;
        // continuation rows have no cell in column A.
        String formula = "COUNTIF("+range+",\">''\")";
		cell.setCellFormula(formula);

        FileOutputStream fileOut = null;

        // Only a user who answers yes to an error dialog sets retry again; every other path
        // returns or leaves retry false.
        boolean retry = true;

        while(retry){
        	retry = false;
	        try {
	            // Opening creates or truncates the file. A FileNotFoundException here, such as for
	            // a missing folder or a file that cannot be opened for writing, goes to the outer
	            // catch.
	            fileOut = new FileOutputStream(fileFullName);

	            try {
					wb.write(fileOut);
					fileOut.close();
					// An interactive user only sees the saved path, and no mail is sent.
					if(curUser.getUserName().equalsIgnoreCase("AlertService")==false) {
						String message = MessageFormat.format(errorMessages.getString("0-10014"), fileFullName);
						JOptionPane.showMessageDialog(null, message);
						return;
					}

					Email email = new Email();
					String adminEmail = email.getRcvAlertEmail();
					
				    // admin appears only in the console line; the mail goes to the address from
				    // getRcvAlertEmail.
				    String admin = Check.getStrFieldFromDB("System", null, null, "AdminLoginName");

					String message = "IV: "+errorMessages.getString("CheckAdminEmail")+"("+admin+")";
					System.out.println(message);

					Check check = new Check(curUser);
					// Both addresses are validated before sending; either failing prints the
					// failure text and ends without mail.
					if(check.isValidOfEmailAddress(adminEmail) == false) {
						System.out.println(reportStrings.getString("InvAlertMsgFailed"));
						return;
					}
					System.out.println("OK.");

					String sender = Check.getStrFieldFromDB("System", null, null, "AlertEmailSender");
					
					message = "IV: "+errorMessages.getString("CheckSenderEmail");
					System.out.println(message);
					if(check.isValidOfEmailAddress(sender) == false) {
						System.out.println(reportStrings.getString("InvAlertMsgFailed"));
						return;
					}
					System.out.println("OK.");

					String [] recipients = {adminEmail};
					try {
						// The file path is passed as the attachment, and the body comes from the
						// seeAttach key; a false result or an exception is reported only on the
						// console.
						boolean sendSuccess = email.postMail(recipients,
								reportStrings.getString("InvAlertMsg"),
								errorMessages.getString("seeAttach"), fileFullName, true);
						if(sendSuccess) {
							System.out.println(reportStrings.getString("InvAlertMsgSent"));
						} else {
							System.out.println(reportStrings.getString("InvAlertMsgFailed"));
						}
					} catch (MessagingException e) {
						e.printStackTrace();
					}
					return;
				} catch (IOException e) {
					try {
						// The stream is already open, so it is closed here before the service mail
						// or a retry reopens the path.
						fileOut.close();
					} catch (IOException ex) {
						ex.printStackTrace();
					}
					if(curUser.getUserName().equalsIgnoreCase("AlertService")) { 
						// The suffix " 1" marks a write failure here and " 2" below marks an open
						// failure, in both the console line and the mail subject.
						System.out.println(errorMessages.getString("4-10001")+" 1" +": "+e.getMessage());
						
						Email email = new Email();
						String adminEmail = email.getRcvAlertEmail();

						String [] recipients = {adminEmail};
						try {
							email.postMail(recipients,
									reportStrings.getString("InvAlertMsg")+" - " + errorMessages.getString("4-10001")+" 1",
									errorMessages.getString("4-10001")+": "+e.getMessage(), null, true);
						} catch (MessagingException ex) {
							ex.printStackTrace();
						}
						return;
					}
					
					String message = MessageFormat.format(errorMessages.getString("4-10115"), fileFullName)
							+ "\n" + e + "\n"
							+ errorMessages.getString("3-10015");
					// Yes loops back to reopen the path and rewrite the same in-memory workbook;
					// no shows a final message and ends.
					int result = JOptionPane.showConfirmDialog(null, message, errorMessages.getString("Select"),
							JOptionPane.YES_NO_OPTION, JOptionPane.ERROR_MESSAGE);
					if (result != JOptionPane.YES_OPTION) {
						JOptionPane.showMessageDialog(null, errorMessages.getString("2-10004"));
					} else {
						retry = true;
					}
				}
			} catch (FileNotFoundException e) {
				// Reached when the stream cannot be opened; handled like the write failure, apart
				// from the " 2" suffix and having no stream to close.
				if(curUser.getUserName().equalsIgnoreCase("AlertService")) { 
					System.out.println(errorMessages.getString("4-10001")+" 2" +": "+e.getMessage());
					Email email = new Email();
					String adminEmail = email.getRcvAlertEmail();
					
					String [] recipients = {adminEmail};
					try {
						email.postMail(recipients,
								reportStrings.getString("InvAlertMsg")+" - " + errorMessages.getString("4-10001")+" 2",
								errorMessages.getString("4-10001")+": "+e.getMessage(), null, true);
					} catch (MessagingException ex) {
						ex.printStackTrace();
					}
					return;
				}

				String message = MessageFormat.format(errorMessages.getString("4-10115"), fileFullName)
						+ "\n" + e + "\n"
						+ errorMessages.getString("3-10015");
				int result = JOptionPane.showConfirmDialog(null, message, errorMessages.getString("Select"),
						JOptionPane.YES_NO_OPTION, JOptionPane.ERROR_MESSAGE);
				if (result != JOptionPane.YES_OPTION) {
					JOptionPane.showMessageDialog(null, errorMessages.getString("2-10004"));
				} else {
					retry = true;
				}
			}
        }
    }


	/** No report when the stock cannot be read: the service mails the error, a user sees it. */
	private void readFailed(Exception e) {
		String message = errorMessages.getString("4-10001") + ": " + e.getMessage();
		if (curUser.getUserName().equalsIgnoreCase("AlertService")) {
			Email email = new Email();
			// Sent to the same single alert recipient as the other failure mails, with no
			// attachment.
			String[] recipients = { email.getRcvAlertEmail() };
			try {
				email.postMail(recipients, reportStrings.getString("InvAlertMsg") + " - " + errorMessages.getString("4-10001"),
						message, null, true);
			} catch (MessagingException ex) {
				ex.printStackTrace();
			}
		} else {
			JOptionPane.showMessageDialog(null, message);
		}
	}
}
