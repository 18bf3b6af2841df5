/*
 * Renders a paginated stock balance report through the Java printing API, one page per print call.
 * print decides whether a call is a fresh page or a repeat render of the current index, and
 * printReport draws the page header, queries the balance header table in ProductNo order and draws
 * rows until the page fills. The fields fromProductDB and fromProductDBPrv carry the product
 * number at which the next page resumes, so pages are expected in increasing order. SQL and IO
 * failures are stored in printError by printReport and rethrown by print.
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
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;

import welleria.Class.Check;
import welleria.Class.DBConnection;
import welleria.Entity.User;

public class PrintProductBalTC implements Printable {

	private User curUser;
	/**
	 * fromProduct and toProduct are the requested range, and both empty means all products;
	 * fromProductDB is the key where the next page's query starts, and it becomes null when only
	 * the grand total is left to print.
	 */
	private String fromProduct, fromProductDB, fromProductTitle, toProduct;
	private boolean lastPage;
	private int pageHeight;
	/**
	 * Grand total of line values, added only on the first render of each page so that repeated
	 * calls for the same page do not count rows twice.
	 */
	private double totalAmt = 0;
	private int lineAmtX = 0;
	private Image logo;

	private String dbHeader = "StockBalHeader".toLowerCase();
	private String dbDetail = "StockBalDetail".toLowerCase();

	/**
	 * curPage is the last page index rendered; totalPageNo is the number of distinct pages
	 * rendered minus one.
	 */
	private int totalPageNo, curPage;
	/**
	 * True until the current page has been rendered once; later calls with the same index are
	 * repeats.
	 */
	private boolean if1stCallPrint = true;
	/**
	 * Start key of the page being rendered, restored before a repeat render so the same rows are
	 * drawn again.
	 */
	private String fromProductDBPrv;
	private Exception printError;

	public PrintProductBalTC(String fromProduct, String toProduct, User user) {

		this.curUser = user;
		this.fromProduct = fromProduct;
		this.fromProductDB = fromProduct;
		fromProductTitle = fromProduct.trim();
		this.toProduct = toProduct;
		curPage = 0;
		totalPageNo = -1; // first call will add one, so total page set to zero
		if1stCallPrint = true;
		fromProductDBPrv = fromProductDB;

		// Usable body height with 15 units kept free at the bottom; rows and the total must stay
		// above this y.
		pageHeight = (int) curUser.getPageFormat().getImageableHeight() - 15;
		lastPage = false;
		logo = Check.loadLogo(curUser);
	}

	/**
	 * For example, after first renders of pages 0, 1 and 2, totalPageNo is 2 and this returns 3.
	 */
	public int getPages() {
		return totalPageNo + 1;
	}

	@Override
	public int print(Graphics g, PageFormat pf, int pageIndex) throws PrinterException {

		// Once a page reported no more data, any other index ends the job, but the last index can
		// still be redrawn.
		if (lastPage && curPage != pageIndex) {
			return Printable.NO_SUCH_PAGE;
		}

		// A repeat call rewinds to the page's start key; a new index keeps the key left by the
		// previous page and saves it as this page's start.
		if (pageIndex == curPage) {
			if (!if1stCallPrint) {
				fromProductDB = fromProductDBPrv;
			}
		} else {
			fromProductDBPrv = fromProductDB;
			if1stCallPrint = true;
		}

		// printReport returns true when rows or the total spilled past pageHeight.
		lastPage = !printReport(g, pf, pageIndex);
		if (printError != null) {
			// String.valueOf turns a null message into text, and the error is cleared so a later
			// call is not failed by it again.
			PrinterException pe = new PrinterException(String.valueOf(printError.getMessage()));
			pe.initCause(printError);
			printError = null;
			throw pe;
		}

		if (if1stCallPrint) {
			totalPageNo++;
		}

		if (curPage != pageIndex) {
			curPage = pageIndex;
		}

		if1stCallPrint = false;

		return Printable.PAGE_EXISTS;
	}

	private boolean printReport(Graphics g, PageFormat pf, int pageIndex) {

		boolean next = false;
		String reportTitle;

		Graphics2D g2d = (Graphics2D) g;
		g2d.translate(pf.getImageableX(), pf.getImageableY());

		// y moves down by lineHeight per step, which is 15 with the 12-point font.
		int x = 0, y = (int) pf.getImageableY();
		Font font = new Font("SimSun", Font.PLAIN, 12);
		g2d.setFont(font);
		int fontHeight = font.getSize(), fontWidth = fontHeight / 2;
		int lineHeight = fontHeight + 3;

		float dash1[] = { 2.0f };
		g2d.setStroke(new BasicStroke(0.5f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 2.0f, dash1, 0.0f));

		// Image
		int img_width = 110;
		int img_Height = 50;

		y += lineHeight;
		boolean	load = g2d.drawImage(this.logo, fontWidth, y, img_width, img_Height, null);
		// Without a logo the company name and title shift left to the margin offset.
		if (this.logo == null) {
			img_width = 0;
		}

		y += lineHeight * 1.5;
		g2d.drawString(curUser.getCompany(), img_width + fontHeight * 3, y);
		y += lineHeight * 1.5;
		font = new Font("SimSun", Font.BOLD, 20);
		g2d.setFont(font);
		reportTitle = "產品庫存報表";
		g2d.drawString(reportTitle, img_width + fontHeight * 3, y);
		font = new Font("SimSun", Font.PLAIN, 12);
		g2d.setFont(font);
		y += lineHeight;

		g.drawString(
				"列印日期 : " + DateFormat.getDateInstance(DateFormat.MEDIUM, curUser.getLocale()).format(new Date()),
				(int) (pf.getImageableWidth() - 170), y);
		y += lineHeight * 2;
		g.drawString("第 " + (pageIndex + 1) + " 頁", (int) (pf.getImageableWidth() - 65), y);
		y += lineHeight;

		x = fontWidth * 2;
		String fromTo = "";
		if (fromProduct.equals("") && toProduct.equals("")) {
			fromTo = "** 列印所有產品";
		} else {
			fromTo = "產品編號：從" + fromProductTitle + " 至 " + toProduct.trim() + ".";
		}
		g.drawString(fromTo, x, y);
		y += lineHeight;

		// Keeps the column headings below the logo: with a 50-high logo and lineHeight 15 they sit
		// at y 80 or lower.
		if (y < img_Height + lineHeight * 2) {
			y = img_Height + lineHeight * 2;
		}
		x = fontWidth * 2;
		g.drawString("產品編號", x, y);
		x += fontWidth * 23;
		g.drawString("單位", x, y);
		x += fontWidth * 13;
		g.drawString("數量", x, y);
		x += fontWidth * 7;
		g.drawString("免費樣品數量", x, y);
		x += fontWidth * 13;
		g.drawString("幣種", x, y);
		x += fontWidth * 8;
		g.drawString("平均單位成本", x, y);
		x += fontWidth * 21;
		g.drawString("庫存金額", x, y);

		y += lineHeight / 3;
		g.drawLine(0, y, (int) pf.getImageableWidth(), y);

		try {
			DBConnection connCtrl = new DBConnection();
			Connection conn = connCtrl.getConnection(false);

			try {
				PreparedStatement statHeader = null, statDetail, statProduct;
				statDetail = conn.prepareStatement(
						"SELECT * FROM " + dbDetail + " WHERE CompanyCode=? AND ProductNo =?");
				statProduct = conn.prepareStatement("SELECT * FROM product WHERE ProductNo =?");

				String productNo, sqlHeader = "";
				ArrayList<Object> params = new ArrayList<>();
				// A null key means only the total remains, so no query runs; an empty range
				// selects the whole company on the first page and resumes at ProductNo >= key
				// afterwards, while a bounded range keeps toProduct as the upper limit.
				if (fromProductDB != null) {
					String condition = "";
					if (fromProduct.equals("") && toProduct.equals("")) {
						if (fromProductDB.equals("")) {
							condition = "CompanyCode=?";
							params.add(curUser.getCompanyCode());
						} else {
							condition = "CompanyCode=? AND " + "ProductNo >=?";
							params.add(curUser.getCompanyCode());
							params.add(fromProductDB);
						}
					} else {
						condition = "CompanyCode=? AND " + "ProductNo >=? AND ProductNo <=?";
						params.add(curUser.getCompanyCode());
						params.add(fromProductDB);
						params.add(toProduct);
					}
					sqlHeader = "SELECT * FROM " + dbHeader + " WHERE " + condition + " ORDER By ProductNo";
				}
				ResultSet rsHeader = null;
				if (!sqlHeader.equals("")) {
					statHeader = conn.prepareStatement(sqlHeader);
					for (int i = 0; i < params.size(); i++) {
						statHeader.setObject(i + 1, params.get(i));
					}
					rsHeader = statHeader.executeQuery();
				}
				int line = 0;
				while (rsHeader != null && rsHeader.next()) {
					double qty = rsHeader.getDouble("Quantity");
					// Products without a positive quantity are left off and take no line.
					if (qty <= 0) {
						continue;
					} else {
						line++;
						productNo = rsHeader.getString("ProductNo");

						// next line
						y += lineHeight;
						// if next line > page height, start new page
						if (y >= pageHeight) {
							fromProductDB = productNo;
							next = true;
							break;
						}

						x = fontWidth * 2;
						g.drawString(productNo, x, y);
						x += fontWidth * 23;

						// find uom
						statProduct.setString(1, productNo);
						ResultSet rsProduct = statProduct.executeQuery();
						String uom = "";
						if (rsProduct != null && rsProduct.next()) {
							uom = rsProduct.getString("UOM");
						}
						g.drawString(uom, x, y);
						x += fontWidth * 2;
						g.drawString(String.format("%, 15.3f", qty), x, y);
						x += fontWidth * 15;

						statDetail.setObject(1, curUser.getCompanyCode());
						statDetail.setString(2, productNo);
						ResultSet rsDetail = statDetail.executeQuery();
						double freeSample = 0;
						// Only detail rows flagged FreeSample count, each adding its free,
						// allocated and hold quantities.
						while (rsDetail != null && rsDetail.next()) {
							if (rsDetail.getBoolean("FreeSample")) {
								freeSample += (rsDetail.getDouble("FreeQty") + rsDetail.getDouble("AllocateQty")
										+ rsDetail.getDouble("HoldQty"));
							}
						}

						g.drawString(String.format("%, 15.3f", freeSample), x, y);
						x += fontWidth * 16;

						String currency = rsHeader.getString("BaseCurrency");
						g.drawString(currency, x, y);
						x += fontWidth * 2;
						double avgUCost = rsHeader.getDouble("AvgUnitCost");
						g.drawString(String.format("%, 18f", avgUCost), x, y);
						x += fontWidth * 18;
						lineAmtX = x;
						// Free sample stock is excluded from the value; for example quantity 100,
						// free sample 10 and average cost 2.5 give 225.
						double productValue = (qty - freeSample) * avgUCost;
						g.drawString(String.format("%, 17f", productValue), x, y);
						
						if (if1stCallPrint) {
							totalAmt += productValue;
						}

					}
				}

				if (!next) {
					// total
					y += 2 * lineHeight;
					if (y >= pageHeight) {
						fromProductDB = null;
						next = true;
						// new page, to print the total;
					} else {
						g.drawString("** 共計 : ", 380, y);
						g.drawString(String.format("%, 18f", totalAmt), fontWidth * 78 - 5, y);
					}
				}

				try {
					if (rsHeader != null) {
						rsHeader.close();
					}
					statProduct.close();
					statDetail.close();
					if (statHeader != null) {
						statHeader.close();
					}
					conn.close();
				} catch (SQLException e) {
					e.printStackTrace();
				}
			} catch (SQLException e) {
				e.printStackTrace();
				printError = e;
			} finally {
				// Runs whether or not a query failed, so the connection is closed on every path
				// through the inner block.
				try {
					conn.close();
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}
		} catch (SQLException e) {
			e.printStackTrace();
			printError = e;
		} catch (IOException e) {
			e.printStackTrace();
			printError = e;
		}

		// drawImage returns false while the image is still loading, so the logo is drawn again at
		// its header position up to nine more times.
		for (int i = 1; !load && i < 10; i++) {
			load = g2d.drawImage(logo, fontWidth, (int) pf.getImageableY() + lineHeight, img_width, img_Height, null);
			System.out.println("draw Image ok at end of page? " + load + ", tried " + i + " times.");
		}

		return next;

	}

}
