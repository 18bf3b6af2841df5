/*
 * Prints one warehouse order through Java's Printable interface. The constructor reads the fixed
 * header facts (order date, warehouse, print count, the vendor or customer account and its country
 * name) through the Check helpers. PrinterJob then calls print once or more for each page index.
 * print saves or restores the resume cursors kept in headValues, detailValues, productValues and
 * skipCurHeadLine, then calls printReport. printReport draws the page heading, then walks header
 * lines, product comments and detail rows from the database until y reaches pageHeight, and stores
 * in those cursors where the next page must start. actionPerformed resets the state with
 * setRestart and opens the print dialog.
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

public class PrintWHOrderTC implements Printable, ActionListener{
	/**
	 * Set from printReport's result; once true, print answers NO_SUCH_PAGE for any page index
	 * other than the one just printed.
	 */
	private boolean lastPage;		//是否每一行都print完了
	/**
	 * Starts at -1 and grows only on the first print call of each page, so getPages adds one.
	 */
	private int totalPageNo;		//全部的頁數 
	private int pageHeight;			//一頁可打印的高度
	/**
	 * True when a page broke inside a header line's comments or detail rows, so the next page
	 * resumes that line without redrawing its number, product and price row.
	 */
	private boolean skipCurHeadLine = false;//跳過已經打印的行
	private int curPage;			//當前需要打印的頁號
	private boolean if1stCallPrint = true; //每一頁中第一次調用打印方法 print
		/**
		 * Cursor values saved when a new page index begins; a repeated call for the same index
		 * copies them back so the page draws the same rows again.
		 */
		private ArrayList<Object> headValuesPrv = new ArrayList<Object>();
		private ArrayList<Object> detailValuesPrv = new ArrayList<Object>();
		private ArrayList<Object> productValuesPrv = new ArrayList<Object>();
		private boolean skipCurHeadLinePrv = false;
	private Image logo;
	private String dbHeader;			//表頭
	private String dbDetail;			//表身
	private ArrayList<String> headFields = new ArrayList<String>();	//表頭的關鍵字
	private ArrayList<Object> headValues = new ArrayList<Object>();	//表頭的關鍵字值
	private ArrayList<String> detailFields = new ArrayList<String>();	//表身的關鍵字
	private ArrayList<Object> detailValues = new ArrayList<Object>();	//表身的關鍵字值
	private ArrayList<String> productFields = new ArrayList<String>();	//產品名稱的關鍵字
	private ArrayList<Object> productValues = new ArrayList<Object>();	//產品名稱關鍵字的值
	private User curUser;
	private String order_Type;	//上方傳入的單據類型
	private String order_Number;//上方傳入的單據編號
	private Date orderDate;		//表頭的日期
	private String warehouse;
	/**
	 * Sum of unit price times the quantities actually printed, added only on the first call of a
	 * page so repeated renders do not count twice.
	 */
	private double totalAmt = 0;
	/**
	 * Kept as a field so the grand total at the end is drawn in the same column as the last line
	 * amount.
	 */
	private int lineAmtX = 0;
	/**
	 * Set by printReport on a database or IO failure and rethrown by print as a PrinterException.
	 */
	private Exception readError = null;
	private int printTimes;
	private String com = "";
	private String accountID = "";
	private String accountName = "";
	private String address = "";
	private String city = "";
	private String province = "";
	private String country = "";
	
	public PrintWHOrderTC(String dbHName, String dbDName, String orderType, String orderNumber, User user) {
		curUser = user;
		order_Type = orderType;
		order_Number = orderNumber;
		dbHeader = dbHName.toLowerCase();
		dbDetail = dbDName.toLowerCase();
		//初始化參數
		totalPageNo = -1 ;								//全部的頁數 
		// Keeps a 15-point margin at the bottom; each row check compares the running y against
		// this value.
		pageHeight = (int) curUser.getPageFormat().getImageableHeight() - 15;	//一頁可打印的高度
		lastPage = false;
			skipCurHeadLine = false;
			logo = Check.loadLogo(curUser);
		//設置表頭的關鍵字
		headFields.add("CompanyCode");
		headFields.add("Type");
		headFields.add("OrderNumber");
		headFields.add("Line");
		//設置表頭關鍵字的值
		headValues.add(curUser.getCompanyCode());
		headValues.add(order_Type.trim());
		headValues.add(order_Number);
		// Last key is the header-line cursor; null means start from the first line of the order.
		headValues.add(null);		//headLine
		//設置表身的關鍵字
		detailFields.add("CompanyCode");
		detailFields.add("WHJnl");
		detailFields.add("Line");
		detailFields.add("Seq");
		//設置表身的關鍵字的值
		detailValues.add(curUser.getCompanyCode());
		detailValues.add(null);		//WHJnl
		detailValues.add(null);		//headLine
		detailValues.add(null);		//Seq
		//設置產品名稱的關鍵字
		productFields.add("ProductNo");
		productFields.add("Line");
		//設置產品名稱的關鍵字的值
		productValues.add(null);	//prodName
		// Last key is the product-comment line cursor; null means start from the first comment.
		productValues.add(null);	//prodLine
		//備份可變參數
		for (int i = 0; i < headValues.size(); i++) {
			headValuesPrv.add(headValues.get(i));
		}
		for (int i = 0; i < detailValues.size(); i++) {
			detailValuesPrv.add(detailValues.get(i));
		}
		for (int i = 0; i < productValues.size(); i++) {
			productValuesPrv.add(productValues.get(i));
		}
		//讀取表頭的日期、倉庫與列印次數
		orderDate = (Date) Check.getFieldValueFromDB(dbHName, headFields, headValues, "Date", "", false);
		warehouse = Check.getStrFieldFromDB(dbHName, headFields, headValues, "WarehouseCode");
		printTimes = Check.getIntFieldFromDB(dbHName, headFields, headValues, "PrintTimes");
		//WHJnl
		int WHJnl = Check.getIntFieldFromDB(dbHName, headFields, headValues, "WHJnl");
		int line = Check.getIntFieldFromDB(dbHName, headFields, headValues, "Line");
		detailValues.set(1, WHJnl);	//WHJnl
		detailValues.set(2, line);	//headLine
		//get com and accountID
		boolean ifCustomer = true;
		if (order_Type.equals("I") || order_Type.equals("J")) {
			ifCustomer = false;
			com = Check.getStrFieldFromDB(dbDName, detailFields, detailValues, "VendorCompany");
			accountID = Check.getStrFieldFromDB(dbDName, detailFields, detailValues, "Vendor");
		} else if (order_Type.equals("O")) {
			com = Check.getStrFieldFromDB(dbDName, detailFields, detailValues, "CompanyCode");
			accountID = Check.getStrFieldFromDB(dbDName, detailFields, detailValues, "CustomerCode");
		} else if (order_Type.equals("H")) {
			com = Check.getStrFieldFromDB(dbDName, detailFields, detailValues, "CompanyCode");
			accountID = Check.getStrFieldFromDB(dbDName, detailFields, detailValues, "CustomerCode");
		}
		//get account's Name
		ArrayList<String> acFields = new ArrayList<String>();
		ArrayList<Object> acValues = new ArrayList<Object>();
		acFields.add("AccountID");
		acFields.add("CompanyCode");
		acFields.add("IfCustomer");
		acValues.add(accountID);
		acValues.add(com);
		acValues.add(ifCustomer);
		accountName = Check.getStrFieldFromDB("account", acFields, acValues, "Name");//廠商/顧客的名字
		//依設定的顯示寬度切除過長的名稱
		if (accountName != null) {
			// cutStrLength gives the character count that fits a display width of 55, and the name
			// is cut to that many characters.
			int actualLength = Check.cutStrLength(accountName, 55);
			accountName = accountName.substring(0, actualLength);			
		}
		//get other fields from account
		address = Check.getStrFieldFromDB("account", acFields, acValues, "Address");
		city = Check.getStrFieldFromDB("account", acFields, acValues, "City");
		province = Check.getStrFieldFromDB("account", acFields, acValues, "Province");
		String countryCode = Check.getStrFieldFromDB("account", acFields, acValues, "Country");
		//get country's Name
		acFields.set(0, "Category");
		acFields.set(1, "Type");	//Map, Type to Category, Type
		acFields.remove(2);
		acValues.set(0, "Country");
		acValues.set(1, countryCode);
		acValues.remove(2);
		country = Check.getStrFieldFromDB("typelist", acFields, acValues, "Description");
	}

	/**
	 * Called before each print job; it puts every cursor back at the start. It also puts back the
	 * real order number that printReport may have replaced when the total did not fit.
	 */
	public void setRestart() {
		lastPage = false;
		skipCurHeadLine = false;
		totalAmt = 0;
		totalPageNo = -1;
		if1stCallPrint = true;
		// Indices count from the end: in headValues size-2 is OrderNumber and size-1 is the header
		// line; in detailValues they are Line and Seq; in productValues they are ProductNo and the
		// comment line.
		headValues.set(headValues.size()-2, order_Number);	//OrderNumber
		headValues.set(headValues.size()-1, null);		//headLine
		detailValues.set(detailValues.size()-2, null);	//headLine
		detailValues.set(detailValues.size()-1, null);	//Seq
		productValues.set(productValues.size()-2, null);	//prodName
		productValues.set(productValues.size()-1, null);	//prodLine
	}
	
	public int getPages() {
		return (totalPageNo + 1); // return 0 based page number, so we plus one.
	}
	
	@Override
	public int print(Graphics g, PageFormat pf, int pageIndex) throws PrinterException{
		// A repeated request for the last page still renders, so PrinterJob can call the same
		// index more than once.
		if(lastPage && curPage != pageIndex)
			return NO_SUCH_PAGE;
		//Recover all previous value of each parameter for re-printing a page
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
			// Later call for the same index: printReport has already moved the cursors past this
			// page, so they are restored from the saved copies. On the first call they already
			// match the copies.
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
		// printReport returns true when rows are left over, so lastPage is its negation.
		lastPage = (!printReport(g, pf, pageIndex));
		if (readError != null) {
			Exception err = readError;
			// Cleared before throwing so a later call or job does not report the same failure
			// again.
			readError = null;
			throw new PrinterException(err.toString());
		}
		if (if1stCallPrint) {
			totalPageNo++;
		}
		if (curPage != pageIndex) 
			curPage = pageIndex;
		if1stCallPrint = false;
		return PAGE_EXISTS;
	}

	/**
	 * Draws one page and returns whether another page is needed. It moves the cursor lists forward
	 * to the first row that did not fit.
	 */
	private boolean printReport(Graphics g, PageFormat pf, int pageIndex) {
		Graphics2D g2d = (Graphics2D)g;
		g2d.translate(pf.getImageableX(), pf.getImageableY());
		int x= 0, y= (int)pf.getImageableY();
		Font font = new Font("SimSun", Font.PLAIN, 11);
		g2d.setFont(font);
		int fontHeight = font.getSize();
		// With an 11-point font, fontWidth is 5 and lineHeight is 14, so column offsets such as
		// fontWidth * 25 are 125 points.
		int fontWidth = fontHeight / 2;
		int lineHeight = fontHeight + 3;
		float[] dash1 = { 2f };
		g2d.setStroke(new BasicStroke(0.5f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 2f, dash1, 0.0f));
		//圖片位置
		int img_width = 110;
		int img_Height = 50;
		y += lineHeight;
		// drawImage returns false while the logo is not fully loaded; the loop at the end of this
		// method retries it.
		boolean load = g2d.drawImage(logo, fontWidth, y, img_width, img_Height, null);
		// Without a logo, the company name and title start at fontHeight*3 = 33 points instead of
		// 110 + 33.
		if (logo == null)
			img_width = 0;
		//公司名稱
		Font fontForCompany = new Font("SimSun", Font.BOLD, 12);
		g2d.setFont(fontForCompany);
		y = (int) (y + lineHeight*1.5);
		g2d.drawString(curUser.getCompany(), img_width+fontHeight*3, y);
		//報表名稱
		y = (int) (y + lineHeight*1.5);
		font = new Font("SimSun", Font.BOLD, 20);
		Font fontForName = new Font("SimSun", Font.PLAIN, 13);
		g2d.setFont(font);
		String reportTitle = "";
		if (order_Type.equals("I")) 
			reportTitle = "入倉單";
		else if (order_Type.equals("O")) 
			reportTitle = "出倉單";
		else if (order_Type.equals("H"))
			reportTitle = "問題貨物出倉單";
		else if (order_Type.equals("T"))
			reportTitle = "Tranfer Order";
		else if (order_Type.equals("A"))
			reportTitle = "Quantity Adjustment Order";
		else if (order_Type.equals("E"))
			reportTitle = "Cost Revaluation Order";
		g2d.drawString(reportTitle, img_width+fontHeight*3, y);
		//回設字體
		font = new Font("SimSun", Font.PLAIN, 11);
		g2d.setFont(font);
		//編號
		y = y + lineHeight;
		int leftMargin = 160;
		g.drawString("單    號："+order_Number, (int)(pf.getImageableWidth() - leftMargin), y);
		//名稱與日期
		y = y + lineHeight;
		int leftForName = fontWidth * 5;
		g2d.setFont(font);
		g.drawString("名稱：", leftForName, y);
		g2d.setFont(fontForName);
		g.drawString(accountName == null ? "" : accountName, leftForName+fontWidth*7-3, y);
		g2d.setFont(font);
		g.drawString("日    期："+DateFormat.getDateInstance(DateFormat.MEDIUM, 
				curUser.getLocale()).format(orderDate), (int)(pf.getImageableWidth() - leftMargin), y);
		//編號
		y = y + lineHeight;
		g.drawString("編號："+accountID+"-"+com, leftForName, y);
		//倉庫編號
		g.drawString("倉庫編號："+warehouse, (int)(pf.getImageableWidth() - leftMargin), y);
		//地址
		y = y + lineHeight;
		g.drawString("地址：" +country+" "+province+" "+city, leftForName, y);
		//日期
		g.drawString("列印日期："+DateFormat.getDateInstance(DateFormat.MEDIUM, 
				curUser.getLocale()).format(new Date()), (int)(pf.getImageableWidth() - leftMargin), y);
		//地址2
		y = y + lineHeight;
		g.drawString(address == null ? "" : address, leftForName+fontWidth*6+3, y);
		//列印次數
		g.drawString("列印次數："+(printTimes+1), (int)(pf.getImageableWidth() - leftMargin), y);
		//第幾頁
		y = y + lineHeight * 2;
		g.drawString("第 "+(pageIndex+1)+" 頁", (int)(pf.getImageableWidth() - 80), y);
		//標題
		y = y + lineHeight;
		// Keeps the column titles below the logo area, at least 50 + 28 = 78 points down.
		if (y < img_Height+2*lineHeight) y = img_Height+2*lineHeight;
		x = fontWidth * 2;
		g.drawString("行#", x, y);
		x += fontWidth * 4;
		g.drawString("產品編號", x, y);
		x += fontWidth * 25;
		g.drawString("幣種", x, y);
		x += fontWidth * 6;
		g.drawString("原因", x, y);
		x += fontWidth * 20;
		g.drawString("單價", x, y);
		x += fontWidth * 41;
		g.drawString("金額", x, y);
		y = y + lineHeight;
		x = fontWidth * 4;
		g.drawString("序#", x, y);
		x += fontWidth * 14;
		g.drawString("數量", x, y);
		x += fontWidth * 5;
		g.drawString("單位", x, y);
		x += fontWidth * 6;
		g.drawString("客戶#", x, y);
		x += fontWidth * 7;
		g.drawString("銷售", x, y);
		x += fontWidth * 5;
		g.drawString("批號", x, y);
		x += fontWidth * 12;
		g.drawString("包裝編碼", x, y);
		x += fontWidth * 17;
		g.drawString("倉庫位置", x, y);
		//線
		y += lineHeight/3;
		g.drawLine(0, y, (int) pf.getImageableWidth(), y);

		//從資料庫取出信息
		String condition;
		boolean next = false;	//是否下一頁
		try {
			Connection conn = new DBConnection().getConnection(false);
			try {
				Statement statHeader = conn.createStatement();
				Statement statDetail = conn.createStatement();
				Statement statProduct = conn.createStatement();
				// A null header-line cursor queries the whole order. Otherwise ">=" is passed for
				// the last key so the query can restart at the saved line.
				if (headValues.get(headValues.size()-1)==null) {
					condition = Check.mergeConditionsByGivenLastOperator(headFields, headValues, "");
				} else {
					condition = Check.mergeConditionsByGivenLastOperator(headFields, headValues, ">=");
				}
				String dbProduct = "ProductComments".toLowerCase();
				String sqlHeader = "";
				if (condition.trim().equals("")) {
					next = false;
				} else {
					sqlHeader = "SELECT * FROM " + dbHeader
							+ " WHERE " + condition
							+ " ORDER By Line" ;
				}
				ResultSet rsHeader = statHeader.executeQuery(sqlHeader);
				while (rsHeader != null && rsHeader.next()) {
					int headLineNo = rsHeader.getInt("Line");
					String productNo = rsHeader.getString("ProductNo");
					double unitPrice = rsHeader.getDouble("UnitPrice");
					int lineAmtY = 0;
					// Skipped when the page resumes inside this line's comments or details;
					// lineAmtY then stays 0 and no line amount is drawn here.
					if (!skipCurHeadLine) {
						y = y + lineHeight;
						// The header row itself does not fit: this line restarts on the next page
						// with its comments and detail rows cleared to start again.
						if (y >= pageHeight) {
							headValues.set(headValues.size()-1, headLineNo);
							productValues.set(productValues.size()-1, null);//prodLine
							detailValues.set(detailValues.size()-1, null);//Seq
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
						x += fontWidth * 7;
						g.drawString(rsHeader.getString("Reason"), x, y);
						x += fontWidth * 5;
						g.drawString(String.format("%, 17f", rsHeader.getDouble("UnitPrice")), x, y);
						x += fontWidth * 41;
						// The line amount needs the summed detail quantity, so its position is
						// remembered and it is drawn after the detail loop.
						lineAmtX = x;
						lineAmtY = y;
						//Remark
						String remark = rsHeader.getString("Remark");
						if (!remark.equals("")) {
							y += lineHeight;
							x = fontWidth * 4;
							g.drawString(remark, x, y);
						}
					}
						// Only the first header line of a resumed page can be skipped; every
						// following line prints its own row.
						skipCurHeadLine = false;
					//show productName & productComment
					productValues.set(0, productNo);
					if (productValues.get(productValues.size()-1)==null) {
						condition = Check.mergeConditionsByGivenLastOperator(productFields, productValues, "");
					} else {
						condition = Check.mergeConditionsByGivenLastOperator(productFields, productValues, ">=");
					}
					//只拿出PrintCode 3與9印出來
					String sqlProduct = "SELECT * FROM " + dbProduct
							+ " WHERE " + condition
							+ " AND (PrintCode = '3' OR PrintCode = '9')" 
							+ " ORDER By Line" ;
					ResultSet rsProduct = statProduct.executeQuery(sqlProduct);
					int productLine = 0;
					// Product comments with PrintCode 3 or 9, indented under the header row; an
					// overflowing comment's line number becomes the resume point.
					while (rsProduct != null && rsProduct.next()) {
						y += lineHeight;
						if (y < pageHeight) {
							x = fontWidth * 7;
							g.drawString(rsProduct.getString("Remark").trim(), x, y);
							productLine = rsProduct.getInt("Line");
						} else {
							headValues.set(headValues.size()-1, headLineNo);//headLine
							skipCurHeadLine = true;
							productValues.set(productValues.size()-1, rsProduct.getString("Line"));//prodLine
							detailValues.set(detailValues.size()-1, null);//Seq
							next = true;
							break;
						}
					}
					//show order values
					if (!next) {
						//set detailValues because of re newly query from DB
						productLine = productLine + 1;
						int WHJnl = rsHeader.getInt("WHJnl");
						int line = rsHeader.getInt("Line");
						detailValues.set(1, WHJnl);	//WHJnl
						detailValues.set(2, line);	//headLine
						if (detailValues.get(detailValues.size()-1)==null) {
							condition = Check.mergeConditionsByGivenLastOperator(detailFields, detailValues, "");
						} else {
							condition = Check.mergeConditionsByGivenLastOperator(detailFields, detailValues, ">=");
						}
						String sqlDetail = "SELECT * FROM " + dbDetail
								+ " WHERE " + condition
								+ " ORDER By Seq" ;
						ResultSet rsDetail = statDetail.executeQuery(sqlDetail);
						String uom = rsHeader.getString("UOM");//from header
						double lineQty = 0;
						double linePrintedQty = 0;
						// After an overflow the loop keeps reading without drawing, so lineQty
						// covers every remaining row while linePrintedQty covers only the rows
						// drawn on this page.
						while (rsDetail != null && rsDetail.next()) {
							y = y + lineHeight;
							int detailSeq = rsDetail.getInt("Seq");
							// The check on next makes sure only the first row that does not fit is
							// recorded as the Seq cursor.
							if (y >= pageHeight && !next) {
								headValues.set(headValues.size()-1, headLineNo);
								skipCurHeadLine = true;
								productValues.set(productValues.size()-1, productLine);
								detailValues.set(detailValues.size()-1, detailSeq);//Seq
								next = true;
							}
							lineQty += rsDetail.getDouble("Quantity");
							if (!next){
								linePrintedQty += rsDetail.getDouble("Quantity");
								x = fontWidth * 4;
								g.drawString(String.format("%03d", detailSeq), x, y);
								x += fontWidth * 1;
								g.drawString(String.format("%, 17.3f", rsDetail.getDouble("Quantity")), x, y);
								x += fontWidth * 19;
								g.drawString(uom, x, y);
								x += fontWidth * 5;
								g.drawString(rsDetail.getString("CustomerCode"), x, y);
								x += fontWidth * 7;
								g.drawString(rsDetail.getString("SalesCode"), x, y);
								x += fontWidth * 5;
								g.drawString(rsDetail.getString("DateCode"), x, y);
								x += fontWidth * 12;
								g.drawString(rsDetail.getString("PackageID"), x, y);
								x += fontWidth * 18;
								g.drawString(rsDetail.getString("WHRowID") +
										"-"+rsDetail.getString("WHColumnID"), x, y);
							}
						}
						// Example: unit price 2.5 with quantities 10, 20 and 30, where the third
						// row overflows. The line amount shows 150, but only 2.5 * 30 = 75 is
						// added to the total now; the rest is added when the next page prints that
						// row.
						double lineAmt = unitPrice*lineQty;
						if (lineAmtY > 0)
							g.drawString(String.format("%, 17.2f", lineAmt), lineAmtX, lineAmtY);
						if(if1stCallPrint)
							totalAmt += unitPrice*linePrintedQty;
						// The line finished on this page, so the detail and comment cursors are
						// cleared for the next header line.
						if (!next) {//in case lastPage
							detailValues.set(detailValues.size()-1, null);//Seq
							productValues.set(productValues.size()-1, null);//prodLine
							y = y + lineHeight;
						} else {
							break;							
						}
					} else {
						break;
					}
				}
				//TOTAL Amount
				if (!next) {//in case lastPage
					// The total needs two more lines. If they do not fit, the order number is
					// replaced so the next page's header query uses that value with the
					// header-line cursor cleared.
					y = y + lineHeight * 2;
					if (y >= pageHeight) {
						headValues.set(headValues.size()-2, "ZZZZZZZZ");//OrderNumber
						headValues.set(headValues.size()-1, null);//headLine
						next = true;
					} else {
						g.drawString("** 總計 : " , fontWidth * 66, y);
						g.drawString(String.format("%, 17.2f", totalAmt), lineAmtX, y);				
					}
				}
				//關閉連結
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
				readError = e;
			} finally {
				try {
					conn.close();
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}
		} catch (SQLException e) {
			e.printStackTrace();
			readError = e;
		} catch (IOException e) {
			e.printStackTrace();
			readError = e;
		}
		//logo未畫好時重試
		for(int i = 1; !load && i<10; i++) {
			load = g2d.drawImage(logo, fontWidth, (int) pf.getImageableY()+lineHeight, img_width, img_Height, null);
			System.out.println("draw Image ok at end of page? "+load+", tried "+i+" times.");
		}
		return next;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		PrinterJob.getPrinterJob();
		curUser.getPageFormat();
		PrinterJob job = PrinterJob.getPrinterJob();
		//要重設 lastPage, headLine, Seq, index 
		this.setRestart();
		job.setPrintable(this, curUser.getPageFormat());
		job.setJobName("MettaPrintJob");
		// If the user cancels the dialog, nothing is printed.
		boolean ok = job.printDialog();
		if (ok) {
			try {
				job.print();
			} catch (PrinterException ex) {
				// Database errors raised through print arrive here as PrinterException and are
				// shown to the user.
				JOptionPane.showMessageDialog(null, ex.toString(), "列印失敗", JOptionPane.ERROR_MESSAGE);
			}
		}
	}

}
