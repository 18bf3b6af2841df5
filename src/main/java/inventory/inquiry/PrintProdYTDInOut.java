/*
 * Renders a paged year-to-date stock in/out report through the Printable interface, with one row
 * for each stock balance record whose in, out or adjustment quantity is nonzero. print decides
 * whether a page exists and keeps the state that lets the print system render the same page more
 * than once. printReport draws the heading, queries the balance table from the page's starting
 * product and draws rows until the page is full. The first product that did not fit is left in
 * fromProductDB for the next page. The total line is drawn once all rows fit; if it does not fit,
 * one more page holding only the heading and total follows.
 */
package inventory.inquiry;

import java.awt.BasicStroke;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import welleria.Class.Check;
import welleria.Class.DBConnection;
import welleria.Entity.User;

public class PrintProdYTDInOut implements Printable {
	// General
	
	private User curUser;

	// local variable
	private String fromProduct;
	/**
	 * Product number the next query starts from: fromProduct at first, then the first product that
	 * did not fit on a page, or null once all rows are drawn and only the total remains, which
	 * makes printReport skip the query.
	 */
	private String fromProductDB;
	private String fromProductTitle;
	private String toProduct;
	/**
	 * Set from printReport's result; once true, a call for any page index other than the last one
	 * rendered returns NO_SUCH_PAGE.
	 */
	private boolean lastPage;
	/**
	 * Bottom limit for rows, taken from the user's stored page format rather than the PageFormat
	 * passed to print; with an imageable height of 700, rows stop at y 685.
	 */
	private int pageHeight;
	/**
	 * Rows drawn across all pages, counted only on a page's first render so repeat calls for the
	 * same page do not add them twice; shown in the total line.
	 */
	private int totalCount = 0;
	private int year;

	private Image logo;

	/**
	 * Balance table name: current balances when year is 0, the history table otherwise, where the
	 * query also filters by Year.
	 */
	private String dbHeader;
	/**
	 * Starts at -1 and grows once for each newly rendered page, so getPages reports 0 before any
	 * printing.
	 */
	private int totalPageNo;
	private int curPage;
	/**
	 * True until the current page index has been rendered once; it gates both counters and decides
	 * whether fromProductDB is rewound on a repeat call.
	 */
	private boolean if1stCallPrint = true;
	/**
	 * Starting product of the page being rendered, saved when a new page index arrives so that
	 * repeat renders of that page draw the same rows.
	 */
	private String fromProductDBPrv;
	/**
	 * Exception from the last printReport call, or null; print throws it wrapped and then clears
	 * it.
	 */
	private Exception printError;

	// Constructor
	public PrintProdYTDInOut(String fromProduct, String toProduct, int year, User user) {

		this.curUser = user;
		this.fromProduct = fromProduct;
		this.fromProductDB = fromProduct;
		this.fromProductTitle = fromProduct.trim();
		this.toProduct = toProduct;
		
		this.curPage = 0;
		this.totalPageNo = -1;
		this.if1stCallPrint = true;
		this.fromProductDBPrv = fromProductDB;
		
		this.year = year;		
		if (year == 0) {
			this.dbHeader = "stockbalheader";	
		} else {
			this.dbHeader = "stockbalheaderhis";		
		}
		
		this.pageHeight = (int) curUser.getPageFormat().getImageableHeight() - 15;
		
		// boolean to confirm the ending of practical printing
		this.lastPage = false;
		//
		// Load company logo here.
		//
		this.logo = Check.loadLogo(curUser);
	}

	/**
	 * Count of distinct pages rendered so far, which grows as print reaches new page indexes.
	 */
	public int getPages() {
		return totalPageNo + 1;
	}
	
	@Override
	public int print(Graphics g, PageFormat pf, int pageIndex) throws PrinterException {
		
		// When page is ended, no more printing needed.
		if (lastPage && curPage != pageIndex) return Printable.NO_SUCH_PAGE;

		// Repeated calls for the same page restart from that page's first product.
		if (pageIndex == curPage) {
			// Only a repeat call rewinds; on the first call fromProductDB already holds the start
			// left by the previous page.
			if (if1stCallPrint == false) {
				fromProductDB = fromProductDBPrv;
			}			
		} else {
			// For a new index, the start left by the previous page becomes this page's saved
			// start, and the counters may advance again.
			fromProductDBPrv = fromProductDB;
			if1stCallPrint = true;
		}

		// printReport returns false after the total, and also when a query fails. A failure is
		// kept in printError and thrown here as a PrinterException.
		lastPage = !(printReport(g, pf, pageIndex));
		// The original exception is kept as the cause, and clearing printError stops it from being
		// thrown again on a later call.
		if (printError != null) {
			PrinterException pe = new PrinterException(String.valueOf(printError.getMessage()));
			pe.initCause(printError);
			printError = null;
			throw pe;
		}

		if (if1stCallPrint) totalPageNo++;

		// Recording the index after rendering lets the next call tell a repeat from a new page,
		// and lets the final page still be redrawn after lastPage is set.
		if (curPage != pageIndex) curPage = pageIndex;
		if1stCallPrint = false;
		return Printable.PAGE_EXISTS;
	}
	
	private boolean printReport(Graphics g, PageFormat pf, int pageIndex) {
		
		Graphics2D g2d = (Graphics2D) g;
		// The origin moves to the imageable corner, and y also begins at imageableY on top of this
		// translation.
		g2d.translate(pf.getImageableX(), pf.getImageableY());
		int x = 0;
		int y = (int) pf.getImageableY();

		// Initiate fonts
		Font font = new Font("SimSun", Font.PLAIN, 12);
		g2d.setFont(font);
		int fontHeight = font.getSize();
		int fontWidth = fontHeight / 2;
		int lineHeight = fontHeight + 3;

		float[] dash1 = { 2.0f };
		g2d.setStroke(new BasicStroke(0.5f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 2.0f, dash1, 0.0f));

		// reserver image spaces
		int img_width = 110;
		int img_Height = 50;

		y = y + lineHeight;
		// drawImage returns false while the logo is not fully loaded; that result drives the retry
		// loop at the end.
		boolean load = g2d.drawImage(this.logo, fontWidth, y, img_width, img_Height, null);
		// Without a logo, the company name and title move left into its space.
		if (this.logo == null)
			img_width = 0;

		// Company
		y = (int) (y + lineHeight * 1.5);
		g2d.drawString(this.curUser.getCompany(), img_width + fontHeight * 3, y);

		// Title
		y = (int) (y + lineHeight * 1.5);
		font = new Font("SimSun", Font.BOLD, 20);
		g2d.setFont(font);
		String reportTitle = "Inventory Year-to-Date In/Out Report";
		g2d.drawString(reportTitle, img_width + fontHeight * 3, y);

		font = new Font("SimSun", Font.PLAIN, 12);
		g2d.setFont(font);
		y = y + lineHeight;
		//
		// Print date
		//
		g.drawString("   Print Date : " + DateFormat.getDateInstance(DateFormat.MEDIUM, this.curUser.getLocale()).format(new Date()), (int) (pf.getImageableWidth() - 200), y);

		//
		// Selection info
		//
		y = y + lineHeight * 2;
		x = fontWidth * 2;
		g.drawString("Year: ", x, y);
		
		x = x + fontWidth * 6;

		if (year == 0) {
			g.drawString("Current", x, y);
		} else {
			g.drawString(String.valueOf(year), x, y);			
		}

		g.drawString("Page :" + (pageIndex + 1), (int) (pf.getImageableWidth() - 80), y);

		y = y + lineHeight;
		x = fontWidth * 2;

		String fromTo = "";
		if (this.fromProduct.equals("") && this.toProduct.equals("")) {
			fromTo = "All Product Numbers";
		} else {
			fromTo = "Product Number From " + this.fromProductTitle + " to " + this.toProduct.trim();
		}
		g.drawString(fromTo, x, y);

		//
		// Table Title
		//
		y = y + lineHeight;
		// Keeps the table heading below the logo, at least 50 + 2 * 15 = 80 down.
		if (y < img_Height + lineHeight * 2)
			y = img_Height + lineHeight * 2;

		x = fontWidth * 2;
		g.drawString("ProductNo", x, y);
		
		x += fontWidth * 23;
		g.drawString("UOM", x, y);
		
		x += fontWidth * 7;
		
		if (year == 0) {
			g.drawString(" Stock Qty", x, y);
			x += fontWidth * 13;			
		} 

		g.drawString("YTD-In Qty", x, y);
		x += fontWidth * 13;

		g.drawString("YTD-Out Qty", x, y);
		x += fontWidth * 14;

		g.drawString("YTD-Adj Qty", x, y);
		x += fontWidth * 14;

		g.drawString("YTD Changed", x, y);

		y = y + lineHeight / 3;
		g.drawLine(0, y, (int) pf.getImageableWidth(), y);

		//
		// Table section
		//
		boolean next = false;
		int line;
		Connection conn = null;
		try {
			conn = new DBConnection().getConnection(false);
			try {
				PreparedStatement statHeader = null;
				Statement statDetail = conn.createStatement();
				PreparedStatement statProduct = conn.prepareStatement("SELECT * FROM product WHERE ProductNo = ?");
				String sqlHeader = "";
				List<String> params = new ArrayList<String>();
				// A null start means the rows all fit on an earlier page, so no query runs and
				// only the total is drawn.
				if (fromProductDB != null) {
					String condition = "";
					// With no range given, a non-empty start can only come from a page break, so
					// rows continue from that product; with a range, the upper bound stays
					// toProduct on every page.
					if (fromProduct.equals("") && toProduct.equals("")) {
						if (!fromProductDB.equals("")) {
							condition = "CompanyCode = ? AND " + "ProductNo >= ?";
							params.add(String.valueOf(this.curUser.getCompanyCode()));
							params.add(fromProductDB);
						} else {
							condition = "CompanyCode = ?";
							params.add(String.valueOf(this.curUser.getCompanyCode()));
						}
					} else {
						condition = "CompanyCode = ? AND " + "ProductNo >= ? AND ProductNo <= ?";
						params.add(String.valueOf(this.curUser.getCompanyCode()));
						params.add(fromProductDB);
						params.add(toProduct);
					}

					// 如果指定了年份，则限制统计年份。
					if (year != 0) {
						condition += " AND Year = " + year;
					}
					
					sqlHeader = "SELECT * FROM " + dbHeader + " WHERE " + condition + " ORDER By ProductNo";
				}

				ResultSet rsHeader = null;
				if (!sqlHeader.equals("")) {
					statHeader = conn.prepareStatement(sqlHeader);
					for (int p = 0; p < params.size(); p++) {
						statHeader.setString(p + 1, params.get(p));
					}
					rsHeader = statHeader.executeQuery();
				}
				line = 0;
				while (rsHeader != null && rsHeader.next()) {
					double in = rsHeader.getDouble("YTDInQty");
					double out =   rsHeader.getDouble("YTDOutQty");
					double adj =   rsHeader.getDouble("YTDAdjustQty");
					
					// Products with no movement are neither drawn nor counted.
					if(in == 0 && out == 0 && adj == 0) continue;
					// Net change for the year: in 100, out 30 and adj -5 give 65.
					double changed = in - out + adj;
					
					line = line + 1;
					String productNo = rsHeader.getString("ProductNo");

					// To test if it is end of contents
					y = y + lineHeight;
					// The row that does not fit is not drawn; its product becomes the next page's
					// start, and ProductNo >= ? includes it there.
					if (y >= pageHeight) {
						this.fromProductDB = productNo;
						next = true;
						break;
					}

					x = fontWidth * 2;
					g.drawString(productNo, x, y);
					
					x += fontWidth * 23;
					// The unit is looked up in the product table for each row; a product with no
					// match prints a blank unit.
					statProduct.setString(1, productNo);
					ResultSet rsProduct = statProduct.executeQuery();
					String uom = "";
					if (rsProduct != null && rsProduct.next()){
						uom = rsProduct.getString("UOM");
					}
					g.drawString(uom, x, y);
					
					x += fontWidth * 5;

					if (year == 0) {
						double qty = rsHeader.getDouble("Quantity");
						// Comma grouping, a space in place of a plus sign and three decimals in 12
						// characters; adjustment and change use + so their sign always shows.
						g.drawString(String.format("%, 12.3f", qty), x, y);
						x += fontWidth * 13;
					}
					
					g.drawString(String.format("%, 12.3f", in), x, y);
					x += fontWidth * 14;
					g.drawString(String.format("%, 12.3f", out), x, y);
					x += fontWidth * 14;
					g.drawString(String.format("%,+12.3f", adj), x, y);
					x += fontWidth * 14;
					
					g.drawString(String.format("%,+12.3f", changed), x, y);
					
					if (if1stCallPrint) totalCount++;
				}

				if (next == false) {

					// Draw Total:
					y = y + 2 * lineHeight;
					// When the rows fit but the total does not, a null start makes the next page
					// print only the heading and total.
					if (y >= pageHeight) {
						this.fromProductDB = null;
						next = true;
					} else {
						
						x = fontWidth * 2;
						g.drawString("** Total : ", x, y);

						String tot = String.valueOf(totalCount);
						// The label offset grows with the digit count: 57 products give 12 + 6 * 6
						// = 48.
						x = x + fontWidth * (tot.length() + 4);
						g.drawString(String.format("%, 8d", totalCount), x, y);
					}

				}

				try {
					if (rsHeader != null) rsHeader.close();
					statProduct.close();
					statDetail.close();
					if (statHeader != null) statHeader.close();
					conn.close();
				} catch (SQLException e) {
					e.printStackTrace();
				}
			} catch (SQLException e) {
				e.printStackTrace();
				printError = e;
				conn.close();
			} // End Inner Try-Catch
		} catch (SQLException e) {
			e.printStackTrace();
			printError = e;
		} catch (IOException e) {
			e.printStackTrace();
			printError = e;
		} // End Outer Try-Catch

		// Retry drawing the logo at the end of the page if it was not drawn at first.
		int i = 1;
		// Tries up to nine more times to draw the logo at its first position, logging each
		// attempt.
		while (!load && i < 10) {
			load = g2d.drawImage(this.logo, fontWidth, (int) (pf.getImageableY()) + lineHeight, img_width, img_Height, null);
			System.out.println("draw Image ok at end of page? " + load + ", tried " + i + " times.");
			i++;
		}

		// True means more remains: either a row did not fit or the total was pushed to a later
		// page.
		return next;

	}
	
}
