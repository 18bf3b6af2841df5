/*
 * Lays out a warehouse order as a multi-page printed report through the Java print API. Each
 * header row is paired with the header row of type "V" that has the same order number and line.
 * print drives the pages: the print system may call it more than once for the same page index. On
 * a new index it copies the cursor lists and skipCurHeadLine into the *Prv copies, and on a repeat
 * call it restores them, so printReport redraws the page from the same place. printReport queries
 * header rows, product comments and detail rows in turn. When a row would pass pageHeight, it
 * stores the resume position in the cursor lists and returns true. actionPerformed calls
 * setRestart and then starts a print job.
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

import javax.swing.JOptionPane;

import welleria.Class.Check;
import welleria.Class.DBConnection;
import welleria.Entity.User;

public class PrintWHUOrderSC implements Printable,ActionListener {

	/**
	 * Set when printReport reports that no page follows; print then returns NO_SUCH_PAGE for any
	 * index other than curPage.
	 */
	private boolean lastPage;

	/**
	 * Starts at -1 and grows once per page index on its first print call, so getPages gives the
	 * number of pages laid out so far.
	 */
	private int totalPageNo;

	/**
	 * Bottom limit for rows; a row whose y reaches it moves to the next page.
	 */
	private int pageHeight;

	/**
	 * True when a page broke inside a header row's comments or details, so the next page continues
	 * that row without drawing its header line again.
	 */
	private boolean skipCurHeadLine = false;
	/**
	 * Index of the page last printed; setRestart sets it to -1 so index 0 counts as a new page.
	 */
	private int curPage;

	/** tags if print is called first time for a report */
	private boolean if1stCallPrint = true;

	/**
	 * Copies of the cursor lists taken at the start of each new page index, used to redraw that
	 * page from the same position on repeat calls.
	 */
	private ArrayList<Object> headValuesPrv = new ArrayList<Object>();
	private ArrayList<Object> detailValuesPrv = new ArrayList<Object>();
	private ArrayList<Object> productValuesPrv = new ArrayList<Object>();
	private boolean skipCurHeadLinePrv = false;

	/**
	 * Drawn at the top left; when null, the title text moves left by the logo width.
	 */
	private Image logo;
	private String dbHeader, dbDetail;
	/**
	 * Each field list pairs with its value list and is merged into a WHERE clause by
	 * Check.mergeConditionsByGivenLastOperator. The last value is the resume cursor: "" is passed
	 * as the last operator while it is null, and ">=" once it holds a position.
	 */
	private ArrayList<String> headFields = new ArrayList<String>();
	private ArrayList<Object> headValues = new ArrayList<Object>();
	private ArrayList<String> detailFields = new ArrayList<String>();
	private ArrayList<Object> detailValues = new ArrayList<Object>();
	private ArrayList<String> productFields = new ArrayList<String>();
	private ArrayList<Object> productValues = new ArrayList<Object>();
	/**
	 * Cursor lists for the matching type "V" header and detail rows; their keys are filled in from
	 * the row being printed.
	 */
	private ArrayList<String> headSFields = new ArrayList<String>();
	private ArrayList<Object> headSValues = new ArrayList<Object>();
	private ArrayList<String> detailSFields = new ArrayList<String>();
	private ArrayList<Object> detailSValues = new ArrayList<Object>();

	private User curUser;
	private String order_Type;
	private String order_Number;
	private Date orderDate;

	/**
	 * Running grand total, added to only on the first call for a page so that repeat calls do not
	 * count rows twice.
	 */
	private double totalAmt = 0;
	/**
	 * X position of the amount column, kept so the grand total lines up under the line amounts.
	 */
	private int lineAmtX = 0;

	/**
	 * Stored print count read once in the constructor; the page shows this value plus one.
	 */
	private int printTimes;

	/**
	 * SQL or I/O failure caught in printReport, which print rethrows as a PrinterException.
	 */
	private SQLException printError;

	/**
	 * constructor
	 * 
	 * @param dbHName
	 *            header db table name
	 * @param dbDName
	 *            detail db table name
	 * @param orderType
	 * @param orderNumber
	 * @param user
	 */
	public PrintWHUOrderSC(String dbHName, String dbDName, String orderType,
			String orderNumber, User user) {
		curUser = user;
		order_Type = orderType;
		order_Number = orderNumber;

		dbHeader = dbHName.toLowerCase();
		dbDetail = dbDName.toLowerCase();
		totalPageNo = -1;

		// The 15-point margin keeps rows off the bottom edge; for example, an imageable height of
		// 700 gives a limit of 685.
		pageHeight = (int) curUser.getPageFormat().getImageableHeight() - 15;
		lastPage = false;
		skipCurHeadLine = false;

		logo = Check.loadLogo(curUser);

		// Header cursor: company, type, order number and line. A null line means start at the
		// first row. The order number slot can be replaced when the total does not fit.
		headFields.add("CompanyCode");
		headFields.add("Type");
		headFields.add("OrderNumber");
		headFields.add("Line");
		headValues.add(curUser.getCompanyCode());
		headValues.add(order_Type.trim());
		headValues.add(order_Number);
		headValues.add(null);// line

		detailFields.add("CompanyCode");
		detailFields.add("WHJnl");
		detailFields.add("Line");
		detailFields.add("Seq");
		detailValues.add(curUser.getCompanyCode());
		detailValues.add(null);// whjnl
		detailValues.add(null);// line
		detailValues.add(null);// seq

		headSFields.add("CompanyCode");
		headSFields.add("Type");
		headSFields.add("OrderNumber");
		headSFields.add("Line");
		headSValues.add(curUser.getCompanyCode());
		// Fixed type "V" selects the paired row whose product, price and quantities fill the
		// second set of columns.
		headSValues.add("V");
		headSValues.add(order_Number);
		headSValues.add(null);// line

		detailSFields.add("CompanyCode");
		detailSFields.add("WHJnl");
		detailSFields.add("Line");
		detailSFields.add("Seq");
		detailSValues.add(curUser.getCompanyCode());
		detailSValues.add(null);// whjnl
		detailSValues.add(null);// line
		detailSValues.add(null);// seq

		// Product comment cursor; slot 0 is set to each row's product number before the comments
		// are queried.
		productFields.add("ProductNo");
		productFields.add("Line");
		productValues.add(null);// productNo
		productValues.add(null);// line

		curPage = 0;
		if1stCallPrint = true;
		// The snapshot lists must already hold as many elements as the live lists, because print
		// later updates them only with set.
		for (int i = 0; i < headValues.size(); i++) {
			headValuesPrv.add(headValues.get(i));
		}
		for (int i = 0; i < detailValues.size(); i++) {
			detailValuesPrv.add(detailValues.get(i));
		}
		for (int i = 0; i < productValues.size(); i++) {
			productValuesPrv.add(productValues.get(i));
		}

		// Read while the line cursor is still null, so the lookup uses only company, type and
		// order number.
		orderDate = (Date) Check.getFieldValueFromDB(dbHName, headFields,
				headValues, "Date", "", false);
		printTimes = Check
				.getIntFieldFromDB(dbHName, headFields, headValues, "PrintTimes");

	}

	/**
	 * reset the header and detail lines gotten from DB values as null for
	 * restarting to print
	 */
	public void setRestart() {
		// Setting curPage to -1 makes the first call for index 0 take the new-page path and take
		// fresh snapshots.
		lastPage = false;
		skipCurHeadLine = false;
		totalAmt = 0;
		curPage = -1;

		// Puts back the order number in case the end-of-report branch replaced it with "ZZZZZZZZ",
		// and clears the line cursor so printing restarts at the first row.
		headValues.set(headValues.size() - 2, order_Number);
		headValues.set(headValues.size() - 1, null);
		detailValues.set(detailValues.size() - 2, null);
		detailValues.set(detailValues.size() - 1, null);
		productValues.set(productValues.size() - 2, null);
		productValues.set(productValues.size() - 1, null);
	}

	/**
	 * get page number
	 * 
	 * @return pages
	 */
	public int getPages() {

		// totalPageNo starts at -1, so one laid-out page gives 1.
		return totalPageNo + 1;

	}

	/**
	 * call printReport to generate report
	 */
	public int print(Graphics g, PageFormat pf, int pageIndex)
			throws PrinterException {
		// Once the last page is laid out, only a repeat call for that same page is drawn.
		if (lastPage && curPage != pageIndex) {
			return NO_SUCH_PAGE;
		}

		// para resume
		if (pageIndex != curPage) {
			// New page index: remember where this page starts so repeat calls can redraw it.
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
			if (!if1stCallPrint) {
				// Repeat call for the same page: the previous call moved the cursors past this
				// page, so they are reset to this page's start.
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

		// printReport returns true when another page follows.
		lastPage = !printReport(g, pf, pageIndex);
		if (printError != null) {
			// The error is cleared before it is thrown so later calls do not throw it again.
			SQLException err = printError;
			printError = null;
			throw new PrinterException(err.toString());
		}
		// Only the first call for a page index counts as a new page.
		if (if1stCallPrint) {
			totalPageNo++;
		}
		if (curPage != pageIndex)
			curPage = pageIndex;
		if1stCallPrint = false;

		return Printable.PAGE_EXISTS;

	}

	/**
	 * draw the image and text on the paper
	 * 
	 * @param g
	 * @param pf
	 * @param pageIndex
	 * @return true if another page follows
	 */
	private boolean printReport(Graphics g, PageFormat pf, int pageIndex) {

		Graphics2D g2d = (Graphics2D) g;
		g2d.translate(pf.getImageableX(), pf.getImageableY());
		int x = 0;
		int y = (int) pf.getImageableY();

		Font font = new Font("SimSun", Font.PLAIN, 11);
		g2d.setFont(font);

		int fontHeight = font.getSize();
		// With an 11-point font, fontWidth is 5 and lineHeight is 14; all column positions are
		// multiples of fontWidth.
		int fontWidth = fontHeight / 2;
		int lineHeight = fontHeight + 3;

		// intial dash line for edges of table
		float dash1[] = { 2.0f };
		// Dashed stroke, 0.5 wide with 2-unit dashes, used for the rule under the column headings.
		g2d.setStroke(new BasicStroke(0.5f, BasicStroke.CAP_BUTT,
				BasicStroke.JOIN_MITER, 2f, dash1, 0f));

		// logo
		int img_width = 110;// 图片的宽度
		int img_Height = 50;// 图片高度
									
		y += lineHeight;
		// drawImage returns false if the logo is not fully loaded yet; load is checked again after
		// the rows are drawn.
		boolean load = g2d.drawImage(logo, fontWidth,
				y, img_width, img_Height, null); // 打印图片
		if (logo == null)
			img_width = 0;

		// company name
		Font fontForCompany = new Font("SimSun", Font.BOLD, 12);
		g2d.setFont(fontForCompany);
		y = (int) (y + lineHeight * 1.5);
		// With a logo the company name starts at x = 110 + 33 = 143; without one it starts at x =
		// 33.
		g2d.drawString(curUser.getCompany(), img_width + fontHeight * 3, y);

		// report name
		y = (int) (y + lineHeight * 1.5);
		font = new Font("SimSun", Font.BOLD, 20);
		g2d.setFont(font);
		String reportTitle = "";
		// Any type code not listed leaves the title empty.
		if (order_Type.equals("I"))
			reportTitle = "Storage Order";
		else if (order_Type.equals("O"))
			reportTitle = "Delivery Order";
		else if (order_Type.equals("T"))
			reportTitle = "Tranfer Order";
		else if (order_Type.equals("A"))
			reportTitle = "Quantity Adjustment Order";
		else if (order_Type.equals("E"))
			reportTitle = "Cost Revaluation Order";
		else if (order_Type.equals("U"))
			reportTitle = "拆箱单";
		
			
		g2d.drawString(reportTitle, img_width + fontHeight * 3, y);

		// page header
		font = new Font("SimSun", Font.PLAIN, 11);
		g2d.setFont(font);
		
		y += lineHeight;
		int leftMargin = 160;
		
		// Order number, dates and print count are aligned 160 points left of the right edge.
		g.drawString("单    号："+order_Number, (int)(pf.getImageableWidth() - leftMargin), y);
		y += lineHeight;
		g.drawString("日    期："
				+ DateFormat.getDateInstance(DateFormat.MEDIUM, curUser.getLocale())
						.format(orderDate), (int)(pf.getImageableWidth() - leftMargin), y);
		y += lineHeight;
		y += lineHeight;
		g.drawString("打印日期："
				+ DateFormat.getDateInstance(DateFormat.MEDIUM, curUser.getLocale())
						.format(new Date()), (int)(pf.getImageableWidth() - leftMargin), y);

		y += lineHeight;
		g.drawString("打印次数："+(printTimes+1), (int)(pf.getImageableWidth() - leftMargin), y);
		
		y += lineHeight * 2;
		
		g.drawString("第 " + (pageIndex + 1) + " 页", (int) (pf.getImageableWidth() - 80), y);

		y += lineHeight;
		
		// Keeps the column headings below the logo: the minimum y is 50 + 2 × 14 = 78.
		if (y <img_Height+lineHeight*2) {
			y = img_Height+lineHeight*2;
		}

		// First heading row; with fontWidth 5 the columns fall at x = 10, 30, 155, 280, 345, 420
		// and 520.
		x = fontWidth*2;
		g.drawString("行#", x, y);
		x += fontWidth*4;
		
		g.drawString("产品编号", x, y);
		x += fontWidth * 25;
		
		g.drawString("拆分到产品编号", x, y);
		x += fontWidth * 25;
		
		g.drawString("币种", x, y);
		x += fontWidth * 13;
		
		g.drawString("原单位成本", x, y);
		x += fontWidth * 15;
		
		g.drawString("新单位成本", x, y);
		x += fontWidth * 20;
		
		g.drawString("金额", x, y);

		
		y += lineHeight;
		// Second heading row, starting at x = 20 + 70 = 90, for quantities, warehouse, locations
		// and reason.
		x = fontWidth*4;
		x += fontWidth*14;
		
		g.drawString("原数量", x, y);
		x += fontWidth*10;
		x += fontWidth*9;
		
		g.drawString("拆分为数量", x, y);
		x += fontWidth*15;
		g.drawString("仓库", x, y);
		
		x += fontWidth*9;
		g.drawString("原位置", x, y);
		
		x += fontWidth*9;
		g.drawString("新位置", x, y);
		
		x += fontWidth*11;
		g.drawString("原因", x, y);
		
		y += lineHeight / 3;
		g.drawLine(0, y, ((int) pf.getImageableWidth()),
				y);

		boolean next = false;
		int headLineNo, productLine, WHJnl, line, detailSeq;
		String productNo;
		double price, lineQty, linePrintedQty;

		try {
			Connection conn = new DBConnection().getConnection(false);
			try {
				Statement statHeader = conn.createStatement();
				Statement statHeaderS = conn.createStatement();
				Statement statDetail = conn.createStatement();
				Statement statDetailS = conn.createStatement();
				Statement statProduct = conn.createStatement();
				ResultSet rsHeader, rsDetail, rsDetailS, rsProduct, rsHeaderS;
				String sqlHeader, sqlDetail, sqlDetailS, sqlProduct, sqlHeaderS, condition;
				String dbProduct = "ProductComments".toLowerCase();
				sqlHeader = "";
				condition = "";
				// While the line cursor is null, the query starts at the first header row; after a
				// page break it restarts at the row that did not fit.
				if (headValues.get(headValues.size() - 1) == null) {
					condition = Check.mergeConditionsByGivenLastOperator(
							headFields, headValues, "");
				} else {
					condition = Check.mergeConditionsByGivenLastOperator(
							headFields, headValues, ">=");
				}
				if (condition.trim().equals("")) {
					next = false;
				} else {
					sqlHeader = "SELECT * FROM " + dbHeader + " WHERE "
							+ condition + " ORDER By Line";
				}
				rsHeader = statHeader.executeQuery(sqlHeader);
				rsHeaderS = null;
				rsDetailS=null;
				while (rsHeader != null && rsHeader.next()) {
					headLineNo = rsHeader.getInt("Line");
					productNo = rsHeader.getString("ProductNo");
					price = rsHeader.getDouble("UnitPrice");

					int lineAmtY = 0;
					int whjS = 0;
					int lineS = 0;
					String uomNew = "";
					// get headSLine
					headSValues.set(headSValues.size() - 1, headLineNo);
					String conditionsS = Check.mergeConditionsByGivenLastOperator(
							headSFields, headSValues, "");
					sqlHeaderS = "SELECT * FROM "
							+ dbHeader + " WHERE " + conditionsS
							+ " ORDER By Line";
					double newPrice = 0;
					String newProduct = "";
					rsHeaderS = statHeaderS.executeQuery(sqlHeaderS);
					if (rsHeaderS != null && rsHeaderS.next()) {
						newProduct = rsHeaderS.getString("ProductNo");
						whjS = rsHeaderS.getInt("WHJnl");
						lineS = rsHeaderS.getInt("Line");
						newPrice = rsHeaderS.getDouble("UnitPrice");
						uomNew = rsHeaderS.getString("UOM");
					}
					


					if (!skipCurHeadLine) {
						y += lineHeight;
						// The header line does not fit, so the next page resumes at this row from
						// its first comment and first detail.
						if (y >= pageHeight) {
							headValues
									.set(headValues.size() - 1, headLineNo);
							productValues.set(productValues.size() - 1,
									null);
							detailValues.set(detailValues.size() - 1, null);

							next = true;
							skipCurHeadLine = false;
							break;
						}

						x = fontWidth*2;
						g.drawString(String.format("%03d", headLineNo), x,
								y);
						x += fontWidth*4;
						g.drawString(productNo, x, y);
						x += fontWidth*25;
						g.drawString(newProduct, x, y);
						x += fontWidth*25;
						

						g.drawString(rsHeader.getString("Currency"), x, y);
						x += fontWidth*5;
						
						
						g.drawString(String.format("%, 17f", rsHeader
								.getDouble("UnitPrice")), x, y);
						x += fontWidth*15;
						
						g.drawString(String.format("%, 17f", newPrice), x, y);
						x += fontWidth*15;
						
						// The line amount is drawn here after all detail quantities are summed.
						// lineAmtY stays 0 when the header line was skipped on a resumed page, so
						// no amount is drawn then.
						lineAmtX = x;
						lineAmtY = y;

						String remark = rsHeader.getString("Remark");
						if (!remark.equals("")) {
							y += lineHeight;
							x = fontWidth*4;
							g.drawString(remark, x, y);
						}
					}
					// Only the first row on a resumed page skips its header line.
					skipCurHeadLine = false;

					productValues.set(0, productNo);
					productLine = 0;
					if (productValues.get(productValues.size() - 1) == null) {
						condition = Check.mergeConditionsByGivenLastOperator(
								productFields, productValues, "");
					} else {
						condition = Check.mergeConditionsByGivenLastOperator(
								productFields, productValues, ">=");
					}
					// Only comments with PrintCode 3 or 9 are printed, starting from the comment
					// cursor.
					sqlProduct = "SELECT * FROM " + dbProduct
							+ " WHERE " + condition
							+ " AND (PrintCode = '3' OR PrintCode = '9')"
							+ " ORDER By Line";
					rsProduct = statProduct.executeQuery(sqlProduct);
					while (rsProduct != null && rsProduct.next()) {
						y += lineHeight;
						// The comment does not fit, so the next page resumes at this comment
						// without drawing the header line again.
						if (y >= pageHeight) {
							headValues
									.set(headValues.size() - 1, headLineNo);
							skipCurHeadLine = true;
							productValues.set(productValues.size() - 1,
									rsProduct.getString("Line"));
							detailValues.set(detailValues.size() - 1, null);

							next = true;
							break;
						}

						x = fontWidth*7;
						g.drawString(rsProduct.getString("Remark").trim(),
								x, y);

						productLine = rsProduct.getInt("Line");
					}
					if (next) {
						break;
					}
					// Points one past the last printed comment; if the details break, the resumed
					// page starts after the comments already printed.
					productLine++;

					WHJnl = rsHeader.getInt("WHJnl");
					line = rsHeader.getInt("Line");
					// Detail rows are keyed by this row's journal and line; the "V" detail lookup
					// uses the journal and line of the paired row.
					detailValues.set(1, WHJnl);
					detailValues.set(2, line);
					
					detailSValues.set(1, whjS);
					detailSValues.set(2, lineS);
					if (detailValues.get(detailValues.size() - 1) == null) {
						condition = Check.mergeConditionsByGivenLastOperator(
								detailFields, detailValues, "");
					} else {
						condition = Check.mergeConditionsByGivenLastOperator(
								detailFields, detailValues, ">=");
					}

					sqlDetail = "SELECT * FROM " + dbDetail
							+ " WHERE " + condition + " ORDER By Seq";
					rsDetail = statDetail.executeQuery(sqlDetail);
					String uom = rsHeader.getString("UOM");
					lineQty = 0;
					linePrintedQty = 0;
					while (rsDetail != null && rsDetail.next()) {
						y += lineHeight;
						detailSeq = rsDetail.getInt("Seq");

						// At the first detail that does not fit, the resume Seq is stored. The
						// loop keeps running without drawing, so lineQty still adds up every
						// remaining detail.
						if (y >= pageHeight && next == false) {
							headValues
									.set(headValues.size() - 1, headLineNo);
							skipCurHeadLine = true;
							productValues.set(productValues.size() - 1,
									productLine);
							detailValues.set(detailValues.size() - 1,
									detailSeq);

							next = true;
						}
						lineQty += rsDetail.getDouble("Quantity");

						if (next == false) {
							linePrintedQty += rsDetail.getDouble("Quantity");

							x = fontWidth*4;
							x += fontWidth*1;
							g.drawString(
									String.format("%, 17.3f", rsDetail
											.getDouble("Quantity")), x, y);
							x += fontWidth*19;
							g.drawString(uom, x, y);
							
							// The "V" detail with the same Seq gives the new quantity and
							// location; if it is missing, they stay 0 and empty.
							detailSValues.set(3,  detailSeq);
							conditionsS = Check.mergeConditionsByGivenLastOperator(
									detailSFields, detailSValues, "");
							
							sqlDetailS = "SELECT * FROM "
									+ dbDetail + " WHERE " + conditionsS;
							rsDetailS = statDetailS.executeQuery(sqlDetailS);
							double newQty = 0;
							String newPartition="";
							if (rsDetailS != null && rsDetailS.next()) {
								newPartition = rsDetailS.getString("WHRowID")+"-"+rsDetailS.getString("WHColumnID");
								newQty = rsDetailS.getDouble("Quantity");
							}
							
							
							x += fontWidth*5;
							g.drawString(
									String.format("%, 17.3f", newQty), x, y);
							x += fontWidth*19;
							g.drawString(uomNew, x, y);
							x += fontWidth*5;
							g.drawString(rsHeader.getString("WarehouseCode"), x, y);
							
							x += fontWidth*8;
							g.drawString(rsDetail.getString("WHRowID")+"-"+rsDetail.getString("WHColumnID"), x, y);
							x += fontWidth*10;
							
							g.drawString(newPartition, x, y);
							x += fontWidth*10;
							
							String reason = rsHeader.getString("Reason");
							ArrayList<String> fields = new ArrayList<String>();
							ArrayList<Object> values = new ArrayList<Object>();
							fields.add("Category");
							fields.add("Type");
							values.add("InvUReason");
							values.add(reason);
							// The reason code is turned into text through typelist rows in
							// category InvUReason, then cut to the length Check.cutStrLength
							// returns for a limit of 30.
							reason = Check.getStrFieldFromDB("typelist", fields, values, "Description");
							int actualLength = Check.cutStrLength(reason, 30);
							
							reason = reason.substring(0, actualLength);
							g.drawString(reason, x, y);

						}

					}
					// Example: a unit price of 2.5 with details of 4 and 6 gives 25.00. The grand
					// total adds only price × printed quantity, so each page counts its own share.
					double lineAmt = price * lineQty;
					if (lineAmtY != 0)
						g.drawString(String.format("%, 17.2f", lineAmt),
								lineAmtX, lineAmtY);
					if (if1stCallPrint) {
						totalAmt += price * linePrintedQty;
					}

					if (next == false) {
						// Row finished: the next header row starts at its first comment and first
						// detail.
						detailValues.set(detailValues.size() - 1, null);
						productValues.set(productValues.size() - 1, null);
						y += lineHeight;
					} else {
						break;
					}

				}
				if (next == false) {
					y += 2 * lineHeight;
					// The total needs two more lines. If they do not fit, the order number slot
					// becomes "ZZZZZZZZ" for the next page's header query, and that page then
					// prints the total.
					if (y >= pageHeight) {
						headValues.set(headValues.size() - 2, "ZZZZZZZZ");
						headValues.set(headValues.size() - 1, null);
						next = true;
					} else {
						g.drawString("** 总计 : ", fontWidth * 66, y);
						g.drawString(String.format("%, 17.2f", totalAmt),
								lineAmtX, y);
					}
				}

				// try to close connection
				try {
					rsHeader.close();
					if(rsHeaderS!=null)
					rsHeaderS.close();
					statHeaderS.close();
					if(rsDetailS!=null)
					rsDetailS.close();
					statDetailS.close();
					
					statProduct.close();
					statDetail.close();
					statHeader.close();
					conn.close();
				} catch (SQLException e) {
					e.printStackTrace();
				}
			} catch (SQLException e1) {
				e1.printStackTrace();
				printError = e1;
			} finally {
				conn.close();
			}
		} catch (SQLException e) {
			e.printStackTrace();
			printError = e;
		} catch (IOException e) {
			e.printStackTrace();
			printError = new SQLException(e);
		}

		int i = 1;
		// Draws the logo again, at most 9 more times, while drawImage still reports it incomplete.
		while (load == false && i < 10) {
			load = g2d.drawImage(logo,
					fontWidth, (int) pf.getImageableY() + lineHeight, img_width, img_Height, null); 
			System.out.println("draw Image ok at end of page? " + load + ", tried " + i + " times.");
			i++;

		}
		return next;
	}
	@Override
	public void actionPerformed(ActionEvent e) {
		PrinterJob.getPrinterJob();
		
		curUser.getPageFormat();
		

        PrinterJob job = PrinterJob.getPrinterJob();
       
        
        // Resets the cursors so every job starts at the first row, even after an earlier print.
        setRestart();
        job.setPrintable(this, curUser.getPageFormat());
        job.setJobName("MettaPrintJob");

        // The job runs only if the user confirms the dialog; printer errors are shown in a message
        // box.
        boolean ok = job.printDialog();
        if (ok) {
            try {
                job.print();
            } catch (PrinterException ex) {
                JOptionPane.showMessageDialog(null, ex.getMessage());
            }
        }
	}
}
