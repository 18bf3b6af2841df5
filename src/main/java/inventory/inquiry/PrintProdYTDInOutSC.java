/*
 * Renders the year-to-date stock in/out report with Chinese labels through the Printable
 * interface, listing each balance record that has nonzero in, out or adjustment quantities. print
 * tracks the page index and rewinds the starting product when the print system renders a page
 * again, so each render draws the same rows. printReport draws the heading, queries the balance
 * table from that start, and stops at the first row that would pass the page bottom, saving its
 * product for the next page. Once every row fits, a product count total is drawn, on a page of its
 * own if needed.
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

public class PrintProdYTDInOutSC implements Printable {
	// General
	
	private User curUser;
	// local variable
	private String fromProduct;
	/**
	 * Start product for the next query: fromProduct at first, then the product that overflowed a
	 * page, or null when only the total is left to print.
	 */
	private String fromProductDB;
	private String fromProductTitle;
	private String toProduct;
	/**
	 * Once true, a request for any page index other than the last one rendered gets NO_SUCH_PAGE.
	 */
	private boolean lastPage;
	/**
	 * Row limit from the user's stored page format minus 15; for instance, an imageable height of
	 * 760 allows rows up to y 744.
	 */
	private int pageHeight;
	/**
	 * Rows printed so far across pages, incremented only on a page's first render; shown in the
	 * total line.
	 */
	private int totalCount = 0;
	private int year;

	private Image logo;

	/**
	 * Current balance table when year is 0; otherwise the history table, filtered by Year in the
	 * query.
	 */
	private String dbHeader;
	/**
	 * Begins at -1 and is incremented once for each new page index, making getPages 0 before
	 * printing.
	 */
	private int totalPageNo;
	private int curPage;
	/**
	 * Stays true until the current page index has been drawn once; controls the counters and the
	 * rewind of fromProductDB.
	 */
	private boolean if1stCallPrint = true;
	/**
	 * The current page's first product, restored on repeat renders of that page.
	 */
	private String fromProductDBPrv;
	/**
	 * Holds a database or connection failure from printReport until print rethrows and clears it.
	 */
	private Exception printError;

	// Constructor
	public PrintProdYTDInOutSC(String fromProduct, String toProduct, int year, User user) {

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
	 * Distinct pages rendered so far; it grows while print reaches new indexes.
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
			// Rewinding happens only on a repeat render; the first render already starts where the
			// previous page stopped.
			if (if1stCallPrint == false) {
				fromProductDB = fromProductDBPrv;
			}			
		} else {
			// On a new index, the start left by the previous page is saved as this page's start.
			fromProductDBPrv = fromProductDB;
			if1stCallPrint = true;
		}

		// False comes back after the total, or when a query fails. A failure is kept in
		// printError and thrown here as a PrinterException.
		lastPage = !(printReport(g, pf, pageIndex));
		// The cause is kept, and printError is reset so a later call does not throw it again.
		if (printError != null) {
			PrinterException pe = new PrinterException(String.valueOf(printError.getMessage()));
			pe.initCause(printError);
			printError = null;
			throw pe;
		}

		if (if1stCallPrint) totalPageNo++;

		// Storing the index after rendering lets later calls detect repeats and lets the final
		// page be redrawn after lastPage is set.
		if (curPage != pageIndex) curPage = pageIndex;
		if1stCallPrint = false;
		return Printable.PAGE_EXISTS;

	}
	
	private boolean printReport(Graphics g, PageFormat pf, int pageIndex) {
		
		Graphics2D g2d = (Graphics2D) g;
		// After this translation, y still begins at imageableY.
		g2d.translate(pf.getImageableX(), pf.getImageableY());
		int x = 0;
		int y = (int) pf.getImageableY();

		// Initiate fonts
		Font font = new Font("新宋体", Font.PLAIN, 12);

		g2d.setFont(font);
		int fontHeight = font.getSize();
		// Columns use a character width of 6 and a line height of 15.
		int fontWidth = fontHeight / 2;
		int lineHeight = fontHeight + 3;

		float[] dash1 = { 2.0f };
		g2d.setStroke(new BasicStroke(0.5f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 2.0f, dash1, 0.0f));

		// reserver image spaces
		int img_width = 110;
		int img_Height = 50;

		y = y + lineHeight;
		// A false result means the logo was not fully loaded and triggers the retries at the end.
		boolean load = g2d.drawImage(this.logo, fontWidth, y, img_width, img_Height, null);
		// Without a logo, the text starts at the left edge plus three font heights.
		if (this.logo == null)
			img_width = 0;

		// Company
		y = (int) (y + lineHeight * 1.5);
		g2d.drawString(this.curUser.getCompany(), img_width + fontHeight * 3, y);

		// Title
		y = (int) (y + lineHeight * 1.5);
		font = new Font("新宋体", Font.BOLD, 20);
		g2d.setFont(font);
		String reportTitle = "库存产品年度进出库记录";
		g2d.drawString(reportTitle, img_width + fontHeight * 3, y);

		font = new Font("新宋体", Font.PLAIN, 12);
		g2d.setFont(font);
		y = y + lineHeight;
		//
		// Print date
		//
		g.drawString("打印日期 : " + DateFormat.getDateInstance(DateFormat.MEDIUM, this.curUser.getLocale()).format(new Date()), (int) (pf.getImageableWidth() - 150), y);

		//
		// Selection info
		//
		y = y + lineHeight * 2;
		x = fontWidth * 2;
		g.drawString("年份: ", x, y);
		
		x = x + fontWidth * 6;
		if (year == 0) {
			g.drawString("本年度", x, y);
		} else {
			g.drawString(String.valueOf(year), x, y);			
		}
		
		g.drawString("第 " + (pageIndex + 1) + " 页", (int) (pf.getImageableWidth() - 74), y);

		y = y + lineHeight;
		x = fontWidth * 2;

		String fromTo = "";
		if (this.fromProduct.equals("") && this.toProduct.equals("")) {
			fromTo = "** 打印所有产品";
		} else {
			fromTo = "产品编号：从 " + this.fromProductTitle + " 至 " + this.toProduct.trim() + ".";
		}
		g.drawString(fromTo, x, y);

		//
		// Table Title
		//
		y = y + lineHeight;
		// Keeps the table heading at least 80 down, below the 50-high logo.
		if (y < img_Height + lineHeight * 2)
			y = img_Height + lineHeight * 2;

		x = fontWidth * 2;
		g.drawString("产品编号", x, y);
		
		x += fontWidth * 23;
		g.drawString("单位", x, y);
		
		x += fontWidth * 9;
		
		if (year == 0) {
			g.drawString("目前库存", x, y);
			x += fontWidth * 9;			
		}

		g.drawString("年度入库数量", x, y);
		x += fontWidth * 14;

		g.drawString("年度出库数量", x, y);
		x += fontWidth * 14;

		g.drawString("年度调整数量", x, y);
		x += fontWidth * 14;

		g.drawString("年度变化数量", x, y);
		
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
				// With a null start, no query runs and only the heading and total are drawn.
				if (fromProductDB != null) {
					String condition = "";
					// A non-empty start without a given range can only come from a page break, so
					// rows continue from that product; with a range, toProduct bounds every page.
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
					
					// Rows with no movement are skipped and not counted.
					if(in == 0 && out == 0 && adj == 0) continue;
					// Net change: in 40, out 55 and adj 3 give -12.
					double changed = in - out + adj;
					
					line = line + 1;
					String productNo = rsHeader.getString("ProductNo");

					// To test if it is end of contents
					y = y + lineHeight;
					// The overflowing row is left undrawn and starts the next page through
					// ProductNo >= ?.
					if (y >= pageHeight) {
						this.fromProductDB = productNo;
						next = true;
						break;
					}

					x = fontWidth * 2;
					g.drawString(productNo, x, y);
					
					x += fontWidth * 23;
					// The unit comes from the product table; no match leaves it blank.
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
						g.drawString(String.format("%, 12.3f", qty), x, y);
						x += fontWidth * 13;
					} else {
						// Without the stock column, the quantities start four character widths
						// (24) further right.
						x += fontWidth * 4;
					}
					
					g.drawString(String.format("%, 12.3f", in), x, y);
					x += fontWidth * 14;
					g.drawString(String.format("%, 12.3f", out), x, y);
					x += fontWidth * 14;
					// The plus flag shows the sign for adjustments and change; the other columns
					// pad positives with a space.
					g.drawString(String.format("%,+12.3f", adj), x, y);
					x += fontWidth * 14;
					
					g.drawString(String.format("%,+12.3f", changed), x, y);
					
					if (if1stCallPrint) totalCount++;
				}

				if (next == false) {

					// Draw Total:
					y = y + 2 * lineHeight;
					// When the total does not fit, a null start leaves it for the following page.
					if (y >= pageHeight) {
						this.fromProductDB = null;
						next = true;
					} else {
						
						x = fontWidth * 2;
						g.drawString("** 总计（产品数） : ", x, y);

						String tot = String.valueOf(totalCount);
						// The offset adds 12 widths for the longer label: 57 products give 12 + 6
						// * 14 = 96.
						x = x + fontWidth * (tot.length() + 12);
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
				// Closing is wrapped so a close failure is only logged and the query error stays
				// in printError.
				try {
					conn.close();
				} catch (SQLException ex) {
					ex.printStackTrace();
				}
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
		// Retries the logo at its first position up to nine times, logging each attempt.
		while (!load && i < 10) {
			load = g2d.drawImage(this.logo, fontWidth, (int) (pf.getImageableY()) + lineHeight, img_width, img_Height, null);
			System.out.println("draw Image ok at end of page? " + load + ", tried " + i + " times.");
			i++;
		}

		// True while rows or the total remain for a later page.
		return next;

	}
	
}
