/*
 * Prints a warehouse order as a paged report, opened from a UI action and drawn by the Java print
 * system through print(). The constructor reads the order's date, warehouse, print count and
 * partner account data once. Each page render runs printReport(), which queries the header lines,
 * their product comments and their detail rows, and draws rows until the page height is reached.
 * Each of the three key lists ends in a resume cursor, and print() snapshots or restores these
 * cursors so that a page redrawn for the same index comes out the same. setRestart() must run
 * before each new print job so the report starts again from the first line.
 */
package inventory.print;

import java.awt.BasicStroke;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.io.IOException;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;

import welleria.Class.Check;
import welleria.Class.DBConnection;
import welleria.Entity.User;

public class PrintWHOrder implements Printable, ActionListener {
	/**
	 * Set once printReport() reports that nothing remains, after which only the current page index
	 * can still be redrawn.
	 */
	private boolean lastPage;
	/**
	 * Counts distinct pages rendered, starting at -1, so getPages() returns that count.
	 */
	private int totalPageNo;
	/**
	 * Lowest usable y before a row spills to the next page: for an imageable height of 648 it is
	 * 633.
	 */
	private int pageHeight;
	/**
	 * True when the header line at the resume cursor was already drawn on an earlier page, so only
	 * its remaining comments and details are printed.
	 */
	private boolean skipCurHeadLine = false;
	private int curPage;
	/**
	 * True until the current page index has been rendered once; it gates the page count and the
	 * order total so repeated renders add nothing twice.
	 */
	private boolean if1stCallPrint = true;
	/**
	 * Copies of the key lists and skip flag taken at the start of each new page, used to replay
	 * that page when it is requested again.
	 */
	private ArrayList<Object> headValuesPrv = new ArrayList<Object>();
	private ArrayList<Object> detailValuesPrv = new ArrayList<Object>();
	private ArrayList<Object> productValuesPrv = new ArrayList<Object>();
	private boolean skipCurHeadLinePrv = false;
	private Image logo;

	private String dbHeader;
	private String dbDetail;
	/**
	 * Parallel field-name and value lists used as query keys; in each value list the last slot is
	 * the row cursor to resume from, and null means start from the first row.
	 */
	private ArrayList<String> headFields = new ArrayList<String>();
	private ArrayList<Object> headValues = new ArrayList<Object>();
	private ArrayList<String> detailFields = new ArrayList<String>();
	private ArrayList<Object> detailValues = new ArrayList<Object>();
	private ArrayList<String> productFields = new ArrayList<String>();
	private ArrayList<Object> productValues = new ArrayList<Object>();
	
	private User curUser;
	private String order_Type;
	private String order_Number;
	private Date orderDate;
	private String warehouse;
	
	private double totalAmt = 0;
	/**
	 * Column x of the line amount, kept across header lines so the order total lines up under it.
	 */
	private int lineAmtX = 0;
	private int printTimes;
	/**
	 * Set when a database error occurs during rendering; print() turns it into a PrinterException.
	 */
	private boolean readFailed = false;
	
	// vendor info for I(Storage), customer info for O(Delivery) and H
	private String com = "", accountID = "", accountName = "", address = "";
	private String city = "", province = "", country = "";

	public PrintWHOrder(String dbHName, String dbDName, String orderType, String orderNumber, User user) {
		curUser = user;
		order_Type = orderType;
		order_Number = orderNumber;

		dbHeader = dbHName.toLowerCase();
		dbDetail = dbDName.toLowerCase();

		totalPageNo = -1;

		// Leaves a 15-point margin at the bottom of the user's page format.
		pageHeight = (int) curUser.getPageFormat().getImageableHeight() - 15;
		lastPage = false;
		skipCurHeadLine = false;

		logo = Check.loadLogo(curUser);

		// setup series for get record by batch
		headFields.add("CompanyCode");
		headFields.add("Type");
		headFields.add("OrderNumber");
		headFields.add("Line");
		headValues.add(curUser.getCompanyCode());
		headValues.add(order_Type.trim());
		headValues.add(order_Number);
		// Line starts as null, so the header query begins with the first line.
		headValues.add(null);

		detailFields.add("CompanyCode");
		detailFields.add("WHJnl");
		detailFields.add("Line");
		detailFields.add("Seq");
		detailValues.add(curUser.getCompanyCode());
		detailValues.add(null);
		detailValues.add(null);
		detailValues.add(null);

		productFields.add("ProductNo");
		productFields.add("Line");
		productValues.add(null);
		productValues.add(null);

		curPage = 0;
		if1stCallPrint = true;

		// The snapshot lists get the same sizes as the key lists here, so print() can later copy
		// them slot by slot with set().
		for (int i = 0; i < headValues.size(); i++) {
			headValuesPrv.add(headValues.get(i));
		}
		for (int i = 0; i < detailValues.size(); i++) {
			detailValuesPrv.add(detailValues.get(i));
		}
		for (int i = 0; i < productValues.size(); i++) {
			productValuesPrv.add(productValues.get(i));
		}
		
		// get header's orderDate
		orderDate = (Date) Check.getFieldValueFromDB(dbHName, headFields, headValues, "Date", "", false);
		
		warehouse = Check.getStrFieldFromDB(dbHName, headFields, headValues, "WarehouseCode");
		// get header's PrintTimes
		printTimes = Check.getIntFieldFromDB(dbHName, headFields, headValues, "PrintTimes");
		
		// get detail's account info (in Account table) based on header's WHJnl and Line
		int WHJnl = Check.getIntFieldFromDB(dbHName, headFields, headValues, "WHJnl");
		int line = Check.getIntFieldFromDB(dbHName, headFields, headValues, "Line");
		// Puts the header's WHJnl and Line into slots 1 and 2 of the detail keys to find the
		// detail row that holds the partner account.
		detailValues.set(1, WHJnl);
		detailValues.set(2, line);
		boolean ifCustomer = true;
		if (order_Type.equals("I") || order_Type.equals("J")) {
			ifCustomer = false;
			// use VendorCompany & Vendor fields
			com = Check.getStrFieldFromDB(dbDName, detailFields, detailValues, "VendorCompany");
			accountID = Check.getStrFieldFromDB(dbDName, detailFields, detailValues, "Vendor");
		} else if (order_Type.equals("O")) {
			// use CompanyCode & CustomerCode fields
			com = Check.getStrFieldFromDB(dbDName, detailFields, detailValues, "CompanyCode");
			accountID = Check.getStrFieldFromDB(dbDName, detailFields, detailValues, "CustomerCode");
		} else if (order_Type.equals("H")) {
			// use CompanyCode & CustomerCode fields
			com = Check.getStrFieldFromDB(dbDName, detailFields, detailValues, "CompanyCode");
			accountID = Check.getStrFieldFromDB(dbDName, detailFields, detailValues, "CustomerCode");
		} 
		ArrayList<String> acFields = new ArrayList<String>();
		ArrayList<Object> acValues = new ArrayList<Object>();
		acFields.add("AccountID");
		acFields.add("CompanyCode");
		acFields.add("IfCustomer");
		acValues.add(accountID);
		acValues.add(com);
		acValues.add(ifCustomer);
		accountName = Check.getStrFieldFromDB("account", acFields, acValues, "Name");
		if (accountName != null) {
			// Shortens the name to the length that Check.cutStrLength returns for a limit of 55.
			int actualLength = Check.cutStrLength(accountName, 55);
			accountName = accountName.substring(0,  actualLength);
		}
		address = Check.getStrFieldFromDB("account", acFields, acValues, "Address");
		city = Check.getStrFieldFromDB("account", acFields, acValues, "City");
		province = Check.getStrFieldFromDB("account", acFields, acValues, "Province");
		String countryCode = Check.getStrFieldFromDB("account", acFields, acValues, "Country");
		// Reuses the key lists for the typelist lookup: Category becomes "Country", Type becomes
		// the account's country code, and the third key is dropped.
		acFields.set(0, "Category");
		acFields.set(1, "Type");
		acFields.remove(2);
		acValues.set(0, "Country");
		acValues.set(1, countryCode);
		acValues.remove(2);
		// look up country description
		country = Check.getStrFieldFromDB("typelist", acFields, acValues, "Description");
	}

	/**
	 * Returns every cursor and counter to its starting value so the next job prints from the first
	 * header line with a zero total.
	 */
	public void setRestart() {
		lastPage = false;
		skipCurHeadLine = false;
		skipCurHeadLinePrv = false;
		totalAmt = 0;
		totalPageNo = -1;
		curPage = -1;
		if1stCallPrint = true;

		// reset last key values to initial
		headValues.set(headValues.size() - 2, order_Number);
		headValues.set(headValues.size() - 1, null);
		detailValues.set(detailValues.size() - 2, null);
		detailValues.set(detailValues.size() - 1, null);
		productValues.set(productValues.size() - 2, null);
		productValues.set(productValues.size() - 1, null);
	}

	public int getPages() {
		// totalPageNo starts at -1, so after three distinct pages it is 2 and this returns 3.
		return (totalPageNo + 1);
	}

	public int print(Graphics g, PageFormat pf, int pageIndex) throws PrinterException {
		// Once the last page is known, any other index ends the job, while a repeat request for
		// the same index is still drawn.
		if (lastPage && (curPage != pageIndex)) {
			return Printable.NO_SUCH_PAGE;
		}

		// First call for a new page: save the cursors left by the previous page so this page can
		// be replayed later.
		if (pageIndex != curPage) {
			for (int i = 0; i < headValues.size(); i++) {
				headValuesPrv.set(i, headValues.get(i));
			}
			for (int i = 0; i < detailValues.size(); i++) {
				detailValuesPrv.set(i, detailValues.get(i));
			}
			for (int i = 0; i < productValues.size(); i++) {
				productValuesPrv.set(i, productValues.get(i));
			}
			skipCurHeadLinePrv = skipCurHeadLine;
			if1stCallPrint = true;
		} else {
			// Repeat call for the same page: reset the cursors to the page's saved start, since
			// the previous render moved them forward.
			if (!if1stCallPrint) {
				for (int i = 0; i < headValues.size(); i++) {
					headValues.set(i, headValuesPrv.get(i));
				}
				for (int i = 0; i < detailValues.size(); i++) {
					detailValues.set(i, detailValuesPrv.get(i));
				}
				for (int i = 0; i < productValues.size(); i++) {
					productValues.set(i, productValuesPrv.get(i));
				}
			}
			skipCurHeadLine = skipCurHeadLinePrv;
		}

		// printReport() returns true when rows remain for another page.
		lastPage = !printReport(g, pf, pageIndex);
		if (readFailed) {
			// Cleared before throwing so a later job does not fail on an old error.
			readFailed = false;
			throw new PrinterException("Database error while printing order " + order_Number);
		}

		// The counter grows only on the first render of each page index.
		if (if1stCallPrint) {
			totalPageNo++;
		}
		if (curPage != pageIndex) {
			curPage = pageIndex;
		}
		if1stCallPrint = false;

		return Printable.PAGE_EXISTS;
	}

	/**
	 * Draws the page heading, column titles and as many rows as fit, starting from the stored
	 * cursors, and moves the cursors past what it drew. Returns true when another page is needed.
	 */
	private boolean printReport(Graphics g, PageFormat pf, int pageIndex) {
		Graphics2D g2d = (Graphics2D) g;
		g2d.translate(pf.getImageableX(), pf.getImageableY());
		int x = 0;
		int y = (int) pf.getImageableY();
		Font font = new Font("SimSun", Font.PLAIN, 11);
		g2d.setFont(font);
		// With the 11-point font, fontWidth is 5 and lineHeight is 14, so the column offsets below
		// are multiples of 5 points.
		int fontHeight = font.getSize();
		int fontWidth = fontHeight / 2;
		int lineHeight = fontHeight + 3;

		float[] dash1 = { 2.0f };
		g2d.setStroke(new BasicStroke(0.5f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 2.0f, dash1, 0.0f));

		// add picture on each page
		int img_width = 110;
		int img_Height = 50;
		y += lineHeight;
		boolean load = g2d.drawImage(this.logo, fontWidth, y, img_width, img_Height, null);
		// Without a logo the width becomes 0, so the company name and title move to the left edge
		// plus three font heights.
		if (this.logo == null) {
			img_width = 0;
		}

		Font fontForCompany = new Font("SimSun", Font.BOLD, 12);
		g2d.setFont(fontForCompany);
		y = (int) (y + lineHeight * 1.5);
		g2d.drawString(this.curUser.getCompany(), img_width + fontHeight * 3, y);
		y = (int) (y + lineHeight * 1.5);

		font = new Font("SimSun", Font.BOLD, 20);
		Font fontForName = new Font("SimSun", Font.PLAIN, 13);
		g2d.setFont(font);
		String reportTitle = "";
		if (order_Type.equals("I")) {
			reportTitle = "Storage Order";
		} else if (order_Type.equals("O")) {
			reportTitle = "Delivery Order";
		} else if (order_Type.equals("H")) {
			reportTitle = "Problem Qty Delivery Order";
		} else if (order_Type.equals("T")) {
			reportTitle = "Tranfer Order";
		} else if (order_Type.equals("A")) {
			reportTitle = "Quantity Adjustment Order";
		} else if (order_Type.equals("E")) {
			reportTitle = "Cost Revaluation Order";
		}
		g2d.drawString(reportTitle, img_width + fontHeight * 3, y);
		
		font = new Font("SimSun", Font.PLAIN, 11);
		g2d.setFont(font);		
		y += lineHeight;
		g.drawString("   Order No.  : " + this.order_Number, (int)(pf.getImageableWidth() - 200), y);
		y += lineHeight;
		int leftForName = fontWidth * 5;
		g2d.setFont(fontForName);
		g.drawString(accountName == null ? "" : accountName, leftForName, y);
		g2d.setFont(font);
		g.drawString("   Order Date : " + DateFormat.getDateInstance(DateFormat.MEDIUM, curUser.getLocale()).format(orderDate), (int)(pf.getImageableWidth() - 200), y);
		
		y += lineHeight;
		g.drawString(this.accountID + "-" + this.com, leftForName, y);
		g.drawString("   Warehouse# : " + warehouse, (int)(pf.getImageableWidth() - 200), y);
		
		y += lineHeight;
		g.drawString(address == null ? "" : address, leftForName, y);
		g.drawString("   Print Date : " + DateFormat.getDateInstance(DateFormat.MEDIUM, curUser.getLocale()).format(new Date()), (int)(pf.getImageableWidth() - 200), y);
	
		y += lineHeight;
		g.drawString(city + " " + province + " " + country, leftForName, y);
		g.drawString("   Print times: " + (printTimes + 1), (int)(pf.getImageableWidth() - 200), y);

		y += lineHeight * 2;
		g.drawString("Page :" + (pageIndex + 1), (int) (pf.getImageableWidth() - 80), y);

		// leave the space of lineheight as blank after picture and pages and reset starting point
		y += lineHeight;
		// Keeps the column headings below the logo area: with lineHeight 14 they start no higher
		// than y = 78.
		if (y < img_Height + lineHeight * 2)
			y = img_Height + (lineHeight * 2);
		// First heading row for the header-line columns; with fontWidth 5, Ln# is at x 10,
		// ProductNo at 30, Cur at 155 and Amount at 470.
		x = fontWidth * 2;
		g.drawString("Ln#", x, y);
		x += fontWidth * 4;
		g.drawString("ProductNo", x, y);
		x += fontWidth * 25;
		g.drawString("Cur", x, y);
		x += fontWidth * 5;
		g.drawString("Reason", x, y);
		x += fontWidth * 13;
		g.drawString("Unit Price", x, y);
		x += fontWidth * 45;
		g.drawString("Amount", x, y);

		y += lineHeight;
		// Second heading row, for the detail-row columns printed under each header line.
		x = fontWidth * 4;
		g.drawString("Seq#", x, y);
		x += fontWidth * 10;
		g.drawString("Quantity", x, y);
		x += fontWidth * 10;
		g.drawString("UOM", x, y);
		x += fontWidth * 4;
		g.drawString("Cust#", x, y);
		x += fontWidth * 7;
		g.drawString("SC#", x, y);
		x += fontWidth * 5;
		g.drawString("Lot No.", x, y);
		x += fontWidth * 12;
		g.drawString("PackageID", x, y);
		x += fontWidth * 17;
		g.drawString("WH Location", x, y);

		y += lineHeight / 3;
		g.drawLine(0, y, (int) pf.getImageableWidth(), y);

		boolean next = false;

		DBConnection DB;
		try {
			DB = new DBConnection();
			Connection conn = DB.getConnection(false);
			try {
				Statement statHeader = conn.createStatement();
				Statement statDetail = conn.createStatement();
				Statement statProduct = conn.createStatement();

				String sqlHeader;
				String sqlDetail;
				String sqlProduct;
				String condition = "";

				// A null Line cursor selects the order's lines from the start; otherwise ">="
				// resumes at the saved line, so that line is read again.
				if (headValues.get(headValues.size() - 1) == null) {
					condition = Check.mergeConditionsByGivenLastOperator(headFields, headValues, "");
				} else {
					condition = Check.mergeConditionsByGivenLastOperator(headFields, headValues, ">=");
				}

				String dbProduct = "ProductComments".toLowerCase();
				sqlHeader = "";
				if (condition.trim().equals("")) {
					next = false;
				} else {
					sqlHeader = "SELECT * FROM " + dbHeader + " WHERE " + condition + " ORDER By Line";
				}
				ResultSet rsHeader = statHeader.executeQuery(sqlHeader);

				while (true) {
					// lineAmtY stays 0 unless this header line is drawn on this page, and only
					// then is its amount drawn.
					int headLineNo, WHJnl, line, detailSeq, productLine, lineAmtY = 0;
					double unitPrice = 0, lineQty, linePrintedQty, lineAmt;
					String productNo, uom, remark;

					if (rsHeader != null && rsHeader.next()) {
						headLineNo = rsHeader.getInt("Line");
						productNo = rsHeader.getString("ProductNo");
						unitPrice = rsHeader.getDouble("UnitPrice");

						if (!skipCurHeadLine) {
							// print line header content
							y += lineHeight;
							// The header line does not fit, so it is saved as the cursor with its
							// comment and detail cursors cleared, and the whole line is printed on
							// the next page.
							if (y >= pageHeight) { // time to print next page
								headValues.set(headValues.size() - 1, headLineNo);
								productValues.set(productValues.size() - 1, null);
								detailValues.set(detailValues.size() - 1, null);
								next = true;
								skipCurHeadLine = false;
								break;
							}

							x = fontWidth * 2;
							g.drawString(String.format("%03d", headLineNo), x, y);
							x += fontWidth * 4;
							g.drawString(productNo, x, y);
							x += fontWidth * 25;
							g.drawString(rsHeader.getString("Currency"), x, y);
							x += fontWidth * 5;
							g.drawString(rsHeader.getString("Reason"), x, y);
							// The price column starts at x 205 and the amount column at x 410 with
							// fontWidth 5, and the wide format pads the values to the right.
							x += fontWidth * 5;
							g.drawString(String.format("%, 17f", rsHeader.getDouble("UnitPrice")), x, y);
							x += fontWidth * 41;
							lineAmtX = x; // preserve position for amount
							lineAmtY = y; // preserve position for amount
							remark = rsHeader.getString("Remark");
							// A non-empty remark takes one extra row below the header line.
							if (!remark.equals("")) {
								y += lineHeight;
								x = fontWidth * 4;
								g.drawString(remark, x, y);
							}
						}

						skipCurHeadLine = false;
						// Product comments are read for this header line's product number, from
						// the saved comment Line onward.
						productValues.set(0, productNo); // for condition

						if (productValues.get(productValues.size() - 1) == null) {
							condition = Check.mergeConditionsByGivenLastOperator(productFields, productValues, "");
						} else {
							condition = Check.mergeConditionsByGivenLastOperator(productFields, productValues, ">=");
						}
						// Only comments with PrintCode 3 or 9 are printed.
						sqlProduct = "SELECT * FROM " + dbProduct + " WHERE " + condition + " AND (PrintCode = '3' OR PrintCode = '9')"
								+ " ORDER By Line";
						ResultSet rsProduct = statProduct.executeQuery(sqlProduct);
						productLine = 0;
						while (rsProduct != null && rsProduct.next()) {
							y += lineHeight;
							if (y < pageHeight) {
								// print product comment
								x = fontWidth * 7;
								g.drawString(rsProduct.getString("Remark").trim(), x, y);
								productLine = rsProduct.getInt("Line");
							} else {
								headValues.set(headValues.size() - 1, headLineNo);
								skipCurHeadLine = true;
								productValues.set(productValues.size() - 1, rsProduct.getString("Line"));
								detailValues.set(detailValues.size() - 1, null);
								next = true;
								break;
							}
						} // while product

						if (!next) {
							// One past the last printed comment Line, so a page break during the
							// details resumes after the comments that were already printed.
							productLine ++;
							// get detail recordSet from database after get productDetail
							WHJnl = rsHeader.getInt("WHJnl");
							line = rsHeader.getInt("Line");
							detailValues.set(1, WHJnl);
							detailValues.set(2, line);

							if (detailValues.get(detailValues.size() - 1) == null) {
								condition = Check.mergeConditionsByGivenLastOperator(detailFields, detailValues, "");
							} else {
								condition = Check.mergeConditionsByGivenLastOperator(detailFields, detailValues, ">=");
							}
							sqlDetail = "SELECT * FROM " + dbDetail + " WHERE " + condition + " ORDER By Seq";

							ResultSet rsDetail = statDetail.executeQuery(sqlDetail);

							uom = rsHeader.getString("UOM");
							lineQty = 0;
							linePrintedQty = 0;
							while (rsDetail != null && rsDetail.next()) {
								y += lineHeight;
								detailSeq = rsDetail.getInt("Seq");
								// The first detail row that does not fit sets all cursors; `!next`
								// keeps later rows from overwriting them.
								if (y >= pageHeight && !next) { // this line cannot be printed , need goto next page
									headValues.set(headValues.size() - 1, headLineNo);
									skipCurHeadLine = true;
									productValues.set(productValues.size() - 1, productLine);
									detailValues.set(detailValues.size() - 1, detailSeq);
									next = true;
								}

								// Quantity is summed over every remaining detail row, including
								// those not printed, so the amount shown beside the header line
								// covers the whole line.
								lineQty += rsDetail.getDouble("Quantity");
								if (!next) {
									// print detail line content
									linePrintedQty += rsDetail.getDouble("Quantity");
									x = fontWidth * 4;
									g.drawString(String.format("%03d", detailSeq), x, y);
									x += fontWidth * 1;
									g.drawString(String.format("%, 17.3f", rsDetail.getDouble("Quantity")), x, y);
									x += fontWidth * 19;
									g.drawString(uom, x, y);
									x += fontWidth * 4;
									g.drawString(rsDetail.getString("CustomerCode"), x, y);
									x += fontWidth * 7;
									g.drawString(rsDetail.getString("SalesCode"), x, y);
									x += fontWidth * 5;
									g.drawString(rsDetail.getString("DateCode"), x, y);
									x += fontWidth * 12;
									g.drawString(rsDetail.getString("PackageID"), x, y);
									x += fontWidth * 18;
									g.drawString(rsDetail.getString("WHRowID") + "-" + rsDetail.getString("WHColumnID"), x, y);
								}
							} // while detail

							lineAmt = unitPrice * lineQty; // Qty * UnitPrice
							if (lineAmtY > 0)
								g.drawString(String.format("%, 17.2f", lineAmt), lineAmtX, lineAmtY); // print line amt
							// Adds to the total only on the first render of a page, so a repeated
							// render does not count the line twice.
							if (if1stCallPrint)
								totalAmt += unitPrice * linePrintedQty; // add line amt to total
							if (!next) {
								// The header line finished on this page, so its comment and detail
								// cursors go back to their start for the next line.
								detailValues.set(detailValues.size() - 1, null);
								productValues.set(productValues.size() - 1, null);
								y += lineHeight;
								continue; // next header line
							}
						} // if (!next)
					}
					// Reached when the header rows run out without a page break; the total needs
					// two more rows.
					if (!next) {// detail complete
						y += lineHeight * 2;
						if (y >= pageHeight) {
							// The total does not fit: the order-number key is replaced and the
							// Line cursor cleared before another page is requested.
							headValues.set(headValues.size() - 2, "ZZZZZZZZ");
							headValues.set(headValues.size() - 1, null);
							next = true;
						} else {
							// print order total
							g.drawString("** Total : ", fontWidth * 66, y);
							g.drawString(String.format("%, 17.2f", totalAmt), lineAmtX, y);
						}
					}
					break; // while header
				} // while header

				// close all connection
				try {
					rsHeader.close();
					statProduct.close();
					statDetail.close();
					statHeader.close();
					conn.close();
				} catch (SQLException e) {
					e.printStackTrace();
				}
			} catch (SQLException e) {
				e.printStackTrace();
				readFailed = true;
				try {
					conn.close();
				} catch (SQLException ex) {
					ex.printStackTrace();
				}
			}
		} catch (SQLException e) {
			e.printStackTrace();
			readFailed = true;
		} catch (IOException e) {
			e.printStackTrace();
			readFailed = true;
		}
		
		// drawImage returns false while the image is still loading, so the logo is drawn again at
		// its original spot up to nine more times.
		for (int i = 1; load == false && i < 10; i++) {
			load = g2d.drawImage(this.logo, fontWidth, (int) pf.getImageableY() + lineHeight, img_width, img_Height, null);
			System.out.println("draw Image ok at end of page? " + load + ", tried " + i + " times.");
		}
		
		return next;
	}

	public void actionPerformed(ActionEvent e) {
		PrinterJob pj = PrinterJob.getPrinterJob();

		PageFormat pageFormat = curUser.getPageFormat();

		PrinterJob job = PrinterJob.getPrinterJob();
		// set up the print job
		this.setRestart();
		job.setPrintable(this, pageFormat);
		job.setJobName("MettaPrintJob");
		boolean ok = job.printDialog();
		if (ok) {
			try {
				job.print();
			} catch (PrinterException pe) {
				pe.printStackTrace();
				javax.swing.JOptionPane.showMessageDialog(null, "Printing did not complete: " + pe.getMessage());
			}
		}
	}

}
