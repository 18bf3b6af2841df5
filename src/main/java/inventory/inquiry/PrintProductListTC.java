/*
 * Prints the same product list report as the simplified-character class, with its labels in
 * traditional Chinese, by implementing Printable. Each print call restores or saves the starting
 * product for the page, then lets printReport draw the header and as many rows as fit. printReport
 * reads the product table in ProductNo order from the saved start and records where it stopped. A
 * last step prints a running row total, moving to an extra page when it does not fit. SQL and I/O
 * failures are kept in a field and raised by print.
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

import welleria.Class.Check;
import welleria.Class.DBConnection;
import welleria.Entity.User;

public class PrintProductListTC implements Printable {
	private User curUser;
	/**
	 * fromProductTitle is the trimmed lower bound shown in the heading; the queries bind the
	 * untrimmed fromProductDB instead.
	 */
	private String fromProduct, fromProductDB, fromProductTitle, toProduct;
	private boolean lastPage;
	/**
	 * pageHeight is the lowest baseline a row may use; line accumulates rows across all pages, and
	 * lineCountX holds the first column's x for the total line.
	 */
	private int pageHeight, line = 0, lineCountX = 0;
	private Image logo;
	private int totalPageNo, curPage;
	private boolean if1stCallPrint = true;
	/**
	 * Snapshot of the resume point taken when a new page index arrives.
	 */
	private String fromProductDBPrv;
	private Exception printError;

	public PrintProductListTC(String prdNo1, String prdNo2, User sysUser) {
		curUser = sysUser;
		fromProduct = prdNo1;
		fromProductDB = prdNo1;
		fromProductTitle = prdNo1.trim();
		toProduct = prdNo2;
		curPage = 0;
		totalPageNo = -1;
		if1stCallPrint = true;
		fromProductDBPrv = fromProductDB;

		pageHeight = (int) curUser.getPageFormat().getImageableHeight() - 15;
		lastPage = false;
		logo = Check.loadLogo(curUser);
	}

	public int getPages() {
		return totalPageNo + 1;
	}

	@SuppressWarnings("static-access")
	public int print(Graphics g, PageFormat pf, int pageIndex) throws PrinterException {
		// Stop the print loop if all pages have done.
		if (lastPage)
			if (curPage != pageIndex)
				return Printable.NO_SUCH_PAGE;

		// Same index again means a redraw, so the resume point goes back to where this page began
		// and the same rows come out.
		if (pageIndex == curPage) {
			if (if1stCallPrint == false)
				fromProductDB = fromProductDBPrv;
		} else {
			fromProductDBPrv = fromProductDB;
			if1stCallPrint = true;
		}

		// printReport returns true while rows remain, so lastPage becomes true on the page that
		// completes the report; afterwards only the current index still returns PAGE_EXISTS.
		lastPage = !printReport(g, pf, pageIndex);
		if (printError != null) {
			PrinterException pe = new PrinterException(String.valueOf(printError.getMessage()));
			pe.initCause(printError);
			// Cleared before throwing so the error is raised once.
			printError = null;
			throw pe;
		}
		if (if1stCallPrint)
			totalPageNo++;

		if (curPage != pageIndex)
			curPage = pageIndex;
		if1stCallPrint = false;

		return Printable.PAGE_EXISTS;
	}

	/**
	 *   Format product information for printing.
	 *  @param   g         Graphics context for printing
	 *  @param   pf        Page format to print on
	 *  @param   pageIndex Index of page to print
	 *  @return  true if more products remain to be printed on a following page,
	 *           false if this is the last page.
	 */
	private boolean printReport(Graphics g, PageFormat pf, int pageIndex) {
		Graphics2D g2d = (Graphics2D) g;
		g2d.translate(pf.getImageableX(), pf.getImageableY());

		boolean load;
		int x = 0;
		int y = (int) pf.getImageableY();

		// Set the default font.
		Font font = new Font("SimSun", Font.PLAIN, 12);
		g2d.setFont(font);

		int fontHeight = font.getSize();
		int fontWidth = fontHeight / 2;
		// fontWidth 6 and lineHeight 15 for the 12-point font.
		int lineHeight = fontHeight + 3; // line's height plus margine

		float[] dash1 = { 2f };
		g2d.setStroke(new BasicStroke(0.5f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 2f, dash1, 0f));

		int img_width = 110;
		int img_Height = 50;
		y += lineHeight;
		load = g2d.drawImage(logo, fontWidth, y, img_width, img_Height, null);
		// Without a logo the company name and title shift left by the 110-point logo width.
		if (logo == null) {
			img_width = 0;
		}

		y += lineHeight * 1.5;
		g2d.drawString(curUser.getCompany(), img_width + fontHeight * 3, y);

		y += lineHeight * 1.5;
		font = new Font("SimSun", Font.BOLD, 20);
		g2d.setFont(font);
		String reportTitle = "產品列表";
		g2d.drawString(reportTitle, img_width + fontHeight * 3, y);

		font = new Font("SimSun", Font.PLAIN, 12);
		g2d.setFont(font);
		y += lineHeight;
		g.drawString("列印日期 : " + DateFormat.getDateInstance(DateFormat.MEDIUM, curUser.getLocale()).format(new Date()),
				(int) (pf.getImageableWidth() - 160), y);

		y += lineHeight * 2;
		g.drawString("第 " + (pageIndex + 1) + " 頁", (int) (pf.getImageableWidth() - 80), y);

		// Printling Column Header
		y += lineHeight;
		x = fontWidth * 2;
		String fromTo = "";
		if (fromProduct.equals("") && toProduct.equals(""))
			fromTo = "** 列印所有產品";
		else
			fromTo = "產品編號：從 " + fromProductTitle + " 至 " + toProduct.trim() + ".";
		g.drawString(fromTo, x, y);

		y += lineHeight;
		// 50 plus 2 × 15 gives an 80-point floor for the heading row.
		if (y < img_Height + lineHeight * 2)
			y = img_Height + lineHeight * 2;
		x = fontWidth * 2;
		g.drawString("產品編號     ", x, y);
		x += fontWidth * 23;
		g.drawString("單位", x, y);
		x += fontWidth * 5;
		g.drawString("產品描述 ", x, y);
		x += fontWidth * 35;
		g.drawString("最低購貨量", x, y);
		x += fontWidth * 11;
		g.drawString("供應商", x, y);
		x += fontWidth * 11;
		g.drawString("組", x, y);
		x += fontWidth * 4;
		g.drawString("綠", x, y);
		x += fontWidth * 5;
		g.drawString("狀態", x, y);

		y += lineHeight / 3;
		g.drawLine(0, y, (int) pf.getImageableWidth(), y);
		// Print product report
		boolean next = false;

		DBConnection dbCon;
		Connection conn;

		java.sql.Statement statInventory, statBalHeader;
		PreparedStatement statProduct;
		String sqlProduct = "";
		ResultSet rsProduct, rsInventory, rsBalHeader;

		// Database and I/O errors are logged and kept in printError, which print throws as a
		// PrinterException.
		try {
			dbCon = new DBConnection();
			conn = dbCon.getConnection(false);

			try {
				statProduct = null;
				statInventory = conn.createStatement();
				statBalHeader = conn.createStatement();

				// Product query, continuing from the product where the previous page stopped
				String condition = "";
				ArrayList<String> sqlParams = new ArrayList<String>();
				if (fromProductDB != null) {
					if (fromProduct.equals("") && toProduct.equals("")) {
						if (fromProductDB.equals("")) {
							sqlProduct = "SELECT * FROM product ORDER By ProductNo";
						} else {
							sqlProduct = "SELECT * FROM product WHERE ProductNo >=? ORDER By ProductNo";
							sqlParams.add(fromProductDB);
						}
					} else {
						// An inclusive range compared as strings; on later pages only the lower
						// bound moves, to the saved product, while toProduct stays fixed.
						condition = "ProductNo >=? AND ProductNo <=?";
						sqlParams.add(fromProductDB);
						sqlParams.add(toProduct);
						sqlProduct = "SELECT * FROM product WHERE " + condition + " ORDER By ProductNo";
					}
				}

				rsProduct = null;
				if (sqlProduct.equals("") == false) {
					statProduct = conn.prepareStatement(sqlProduct);
					for (int p = 0; p < sqlParams.size(); p++)
						statProduct.setString(p + 1, sqlParams.get(p));
					rsProduct = statProduct.executeQuery();
				}

				ArrayList<String> fields = new ArrayList<String>();
				ArrayList<Object> values = new ArrayList<Object>();
				fields.add("a.CompanyCode");
				fields.add("ProductNo");
				values.add(curUser.getCompanyCode());
				values.add(null);

				rsInventory = null;
				rsBalHeader = null;

				while ((rsProduct != null) && (rsProduct.next())) {
					String product = rsProduct.getString("ProductNo");

					values.set(1, product);
					// Printing Report Content

					y += lineHeight;
					// A row whose baseline would reach pageHeight is skipped here and saved as the
					// next page's first product.
					if (y >= pageHeight) {
						// Save product no. for continuing printing next poge
						fromProductDB = product;
						next = true;
						break;
					}

					// Only a page's first drawing adds to the count.
					if (if1stCallPrint)
						line++;
					x = fontWidth * 2;
					g.drawString(product, x, y);

					lineCountX = x;
					x += fontWidth * 23;
					g.drawString(rsProduct.getString("UOM"), x, y);

					x += fontWidth * 5;
					String desc = rsProduct.getString("Description");
					// Descriptions longer than 37 characters are cut; shorter ones print whole.
					int printLength = Math.min(37, desc.length());
					g.drawString(desc.substring(0, printLength), x, y);

					x += fontWidth * 37;
					g.drawString(String.format("%, 8d", rsProduct.getInt("MPQ")), x, y);

					x += fontWidth * 9;
					g.drawString(
							rsProduct.getString("VendorCompany") + "-" + rsProduct.getString("PrimaryVendor"), x, y);

					x += fontWidth * 11;
					g.drawString(rsProduct.getString("ProductClass"), x, y);

					x += fontWidth * 4;
					String green = "No";
					if (rsProduct.getBoolean("GreenLabel") == true)
						green = "Yes";
					g.drawString(green, x, y);

					x += fontWidth * 5;
					g.drawString(rsProduct.getString("Status"), x, y);
				}

				if (next == false) {
					y += lineHeight * 2;
					// The total needs two more lines; if they do not fit, the null start makes the
					// next page print the total alone.
					if (y >= pageHeight) {
						fromProductDB = null; // Initialize for printing next pages.
						next = true;
					} else {
						g.drawString("**  個數統計： ", lineCountX, y);
						g.drawString(String.format("%, 7d", line), lineCountX + fontWidth * 18, y);
					}
				}

				try {
					if (rsProduct != null)
						rsProduct.close();
					statBalHeader.close();
					if (rsInventory != null)
						rsInventory.close();
					if (rsBalHeader != null)
						rsBalHeader.close();
					statInventory.close();
					if (statProduct != null)
						statProduct.close();

					conn.close();
				} catch (SQLException e) {
					e.printStackTrace();
				}

			} catch (SQLException e) {
				// Query failure: the error is kept for print to throw, and the connection is still
				// closed.
				e.printStackTrace();
				printError = e;
				try {
					conn.close();
				} catch (SQLException e2) {
					e2.printStackTrace();
				}
			}
		} catch (SQLException e) {
			e.printStackTrace();
			printError = e;
		} catch (IOException e) {
			e.printStackTrace();
			printError = e;
		}

		// Retry drawing the logo if it was not fully loaded yet
		for (int i = 1; !load && i < 10; i++) {
			// Up to nine more tries at the original position, ending once drawImage reports the
			// image fully loaded.
			load = g2d.drawImage(logo, fontWidth, (int) pf.getImageableY() + lineHeight, img_width, img_Height, null);
		}
		return next;
	}

}
