/*
 * Prints a paginated stock movement report for one product from a start date, through the
 * Printable interface. Each page draws a logo, the company name, titles and column headings. It
 * then reads movement rows from the history header/detail tables and then from the current ones,
 * ordered by date and journal key, and draws a signed quantity and a running balance for each row
 * until the page is full. The key of the first row that did not fit stays in fields so the next
 * page's queries resume there. print snapshots that state when a new page index arrives and
 * restores it when the same page is asked for again, so repeated passes draw the same rows.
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
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import javax.swing.ImageIcon;

import welleria.Class.Check;
import welleria.Class.Converter;
import welleria.Class.DBConnection;
import welleria.Entity.User;

public class PrintProdLogByDateSC implements Printable {

	private User curUser;

	private String product;
	private String start_Date;
	/**
	 * Running stock balance: it starts at the caller's opening quantity and is updated row by row
	 * across pages.
	 */
	private double iniStockQty;

	/**
	 * Resume key (journal, line, sequence) of the next row to draw. whj 0 means start from the
	 * first row on or after start_Date. Integer.MAX_VALUE means every row is drawn and only the
	 * footer remains.
	 */
	private int whj = 0;
	private int line = 0;
	private int seq = 0;

	private Date startDateTitle;

	/**
	 * Set when printReport reports that no rows remain; print then refuses any later page index.
	 */
	private boolean lastPage;
	/**
	 * Bottom limit for row baselines: the imageable height minus a 15-point margin.
	 */
	private int pageHeight;

    /**
     * Rows drawn, counted only on the first pass of each page so that repeated passes do not add
     * them twice.
     */
    private int count = 0;
	private int lineCountX = 0;

	private Image logo;

	private String dbHeader = ("InventoryCurHeader").toLowerCase();
	private String dbDetail = ("InventoryCurDetail").toLowerCase();
	private String dbHisHeader = ("InventoryHisHeader").toLowerCase();
	private String dbHisDetail = ("InventoryHisDetail").toLowerCase();

    private SimpleDateFormat sdf;
	private int totalPageNo;
	private int curPage;
	/**
	 * True until a page index has been drawn once; it decides whether a call with the same index
	 * restores the snapshot below.
	 */
	private boolean if1stCallPrint = true;

	/////////////////////////////////////////////// 暂存变量信息
	private String startDatePrv;
	/**
	 * Snapshot of the resume state as it was when the current page started, used to redraw that
	 * page from the same place.
	 */
	private int whjPrv = 0;
	private int linePrv = 0;
	private int seqPrv = 0;
	private double iniStockQtyPrv;
	/**
	 * Error caught inside printReport; print rethrows it as a PrinterException and then clears it.
	 */
	private Exception printError;

	public PrintProdLogByDateSC(String product, Date startDate,
			double iniStockQty, User curUser) {
		super();

		this.curUser = curUser;

		this.product = product;
		this.iniStockQty = iniStockQty;

		startDateTitle = startDate;
		start_Date = Converter.toMySQLDateTime(startDate, true);
		sdf = new SimpleDateFormat("MMM-dd-yyyy", Locale.US);

		curPage = 0;
		totalPageNo = -1;
		if1stCallPrint = true;
		// The snapshot starts equal to the initial state, so a second pass over page 0 restarts
		// from the beginning.
		startDatePrv = start_Date;
		iniStockQtyPrv = iniStockQty;

		pageHeight = (int) curUser.getPageFormat().getImageableHeight() - 15;

		lastPage = false;

		logo = Check.loadLogo(curUser);

	}

	/**
	 * Number of distinct pages drawn so far, since totalPageNo starts at -1 and grows once per new
	 * page.
	 */
	public int getPages() {
		return totalPageNo + 1;
	}

	/**
	 * Binds the base conditions company, product and start date. The fourth placeholder exists
	 * only when the resume clause contains "Date > ?", so callers pass true only in that case.
	 */
	private void setInventoryParams(PreparedStatement stat, boolean resumeDate) throws SQLException {
		stat.setString(1, String.valueOf(curUser.getCompanyCode()));
		stat.setString(2, product);
		stat.setString(3, start_Date);
		if (resumeDate) {
			stat.setString(4, start_Date);
		}
	}

	public int print(Graphics g, PageFormat pf, int pageIndex)
			throws PrinterException {

		// Returns NO_SUCH_PAGE (value 1) once the final page is done and a different page is
		// requested.
		if (lastPage && curPage != pageIndex) {
			return 1;
		}

		// Repeat pass over the same page: put back the state saved when this page began, because
		// the earlier pass moved the resume key and the balance forward.
		if (pageIndex == curPage) {
			if (if1stCallPrint == false) {
				start_Date = startDatePrv;
				whj = whjPrv;
				line = linePrv;
				seq = seqPrv;
				iniStockQty = iniStockQtyPrv;

			}
		} else {
			// New page: its starting state is where the previous page stopped, so save it before
			// drawing.
			startDatePrv = start_Date;
			whjPrv = whj;
			linePrv = line;
			seqPrv = seq;
			iniStockQtyPrv = iniStockQty;

			if1stCallPrint = true;
		}

		// lastPage is set before any error is rethrown, so a failed page still records whether
		// rows remained.
		lastPage = !(printReport(g, pf, pageIndex));
		if (printError != null) {
			PrinterException pe = new PrinterException(String.valueOf(printError.getMessage()));
			pe.initCause(printError);
			printError = null;
			throw pe;
		}

		// Only the first pass of a page adds to the page count.
		if (if1stCallPrint) {
			totalPageNo++;
		}
		if (curPage != pageIndex) {
			curPage = pageIndex;
		}
		if1stCallPrint = false;
		return PAGE_EXISTS;

	}

	/**
	 * Draws one page and returns true if more rows remain. In that case start_Date/whj/line/seq
	 * point at the first row that did not fit. A SQL or I/O error is kept in printError, and print
	 * throws it as a PrinterException.
	 */
	private boolean printReport(Graphics g, PageFormat pf, int pageIndex) {

		// After this translate, coordinates are relative to the imageable area's top-left corner.
		Graphics2D g2d = (Graphics2D) g;
		g2d.translate(pf.getImageableX(), pf.getImageableY());

		int x = 0;
		int y = (int) (pf.getImageableY());
		Font font = new Font("新宋体", Font.PLAIN, 12);
		g2d.setFont(font);
		int fontHeight = font.getSize();
		int fontWidth = fontHeight / 2;

		int lineHeight = fontHeight + 3;

		float dash1[] = { 2f };
		g2d.setStroke(new BasicStroke(0.5f, BasicStroke.CAP_BUTT,
				BasicStroke.JOIN_MITER, 2f, dash1, 0f));

		int img_width = 110;
		int img_Height = 50;
		y += lineHeight;

		// drawImage returns false while the image is still loading; the retry loop at the end of
		// this method uses that result.
		boolean load = g2d.drawImage(logo, fontWidth, y, img_width, img_Height, null);
		// Without a logo the company name and title shift to the left margin instead of sitting
		// beside the image.
		if (logo == null) {
			img_width = 0;
		}

		y += lineHeight * 1.5;

		g2d.drawString(curUser.getCompany(), img_width + fontHeight * 3, y);

		y += lineHeight * 1.5;
		font = new Font("新宋体", Font.BOLD, 20);
		g2d.setFont(font);
		String reportTitle = "产品库存历史记录报表";
		g2d.drawString(reportTitle, img_width + fontHeight * 3, y);

		// Print header
		font = new Font("新宋体", Font.PLAIN, 12);
		g2d.setFont(font);

		y += lineHeight;
		g.drawString(
				"打印日期： "
						+ DateFormat.getDateInstance(DateFormat.MEDIUM,
								curUser.getLocale()).format(new Date()),
				(int) (pf.getImageableWidth() - 160), y);
		y += lineHeight * 2;
		g.drawString("第 " + (pageIndex + 1) + " 页",
				(int) (pf.getImageableWidth() - 80), y);

		y += lineHeight;
		// Print product number
		x = fontWidth * 2;
		String subtitle = "产品编号： " + product;
		g.drawString(subtitle, x, y);

		y += lineHeight;
		// Print date content
		x = fontWidth * 2;
		subtitle = "起始日期： "
				+ DateFormat.getDateInstance(DateFormat.MEDIUM,
						curUser.getLocale()).format(startDateTitle);
		g.drawString(subtitle, x, y);

		// Print headline 2

		y += lineHeight;
		// Keeps the column headings below the logo area. With a 12-point font, lineHeight is 15,
		// so y is at least 50 + 30 = 80.
		if (y < img_Height + (lineHeight * 2)) {
			y = img_Height + (lineHeight * 2);
		}

		// Columns are spaced in multiples of fontWidth (6 for a 12-point font). For example,
		// warehouse is at x=12 and date at 12+30=42.
		x = fontWidth * 2;
		g.drawString("仓库", x, y);
		x += fontWidth * 5;
		g.drawString("日期", x, y);
		x += fontWidth * 13;
		g.drawString("单号", x, y);
		x += fontWidth * 9;
		g.drawString("类型", x, y);
		x += fontWidth * 9;
		g.drawString("原因", x, y);
		x += fontWidth * 5;
		g.drawString("币种", x, y);
		x += fontWidth * 8;
		g.drawString("单位价格/成本", x, y);
		x += fontWidth * 25;
		g.drawString("数量", x, y);
		x += fontWidth * 17;
		g.drawString("结余", x, y);
		y += lineHeight / 3;
		g.drawLine(0, y, (int) pf.getImageableWidth(), y);

		//标记是否到了页尾
		boolean next = false;
		
		try {
			Connection conn = new DBConnection().getConnection(false);
			PreparedStatement statInventory = null;
			PreparedStatement statBalHeader = null;
			ResultSet rsInventory = null;
			ResultSet rsBalHeader = null;
			try {
				statBalHeader = conn.prepareStatement(
						"SELECT * FROM stockbalheader WHERE CompanyCode = ? AND ProductNo = ?");

				////对应inventory单条件	
				String baseConditions = "a.CompanyCode = ? AND ProductNo = ? AND Date >= ?";

				String conditions = null;

				conditions = baseConditions;
				// whj 0 means no resume point. Otherwise only rows on a later date or at or after
				// (whj, line, seq) are kept, matching the ORDER BY key.
				if (whj != 0) {
					// With whj set, a row is kept if its date is after start_Date or its (WHJnl,
					// Line, Seq) is at or after the resume key. For whj=Integer.MAX_VALUE the date
					// branch is omitted and no journal key can match, so no rows return.
					conditions += " AND (" + (whj == Integer.MAX_VALUE ? "" : "Date > ? OR ")
							+ "(a.WHJnl = " + whj + " AND a.Line = "
							+ line + " AND Seq >= " + seq + ") OR ";
					conditions += " (a.WHJnl = " + whj + " AND a.Line > " + line
							+ ") OR ";
					conditions += " (a.WHJnl > " + whj + ")) ";
				}

				String sql = "SELECT * FROM " + dbHisHeader + " a JOIN " + dbHisDetail + " b ON a.CompanyCode=b.CompanyCode AND a.WHJNL = b.WHJNL AND a.Line = b.Line "
						+ " WHERE " + conditions + " ORDER BY Date, a.WHJnl,a.Line,b.Seq";
				statInventory = conn.prepareStatement(sql);
				// The fourth parameter is bound only when the "Date > ?" branch was added.
				setInventoryParams(statInventory, whj != 0 && whj != Integer.MAX_VALUE);
				rsInventory = statInventory.executeQuery();

				lineCountX = fontWidth * 2;
				boolean comeOutFromHis = false;
				
				//Fetching lines for current page
				while(rsInventory != null &&  rsInventory.next()) {
					comeOutFromHis = true;
					y += lineHeight;
					Date date = rsInventory.getDate("Date");

					// The row that does not fit is not drawn; its date and key become the resume
					// point for the next page.
					if (y >= pageHeight) {
						start_Date = Converter.toMySQLDateTime(date, true);
						whj = rsInventory.getInt("a.WHJnl");
						line = rsInventory.getInt("a.Line");
						seq = rsInventory.getInt("Seq");
						next = true;
						return next;
					}

					//Number of records
					if (if1stCallPrint) {
						count += 1;
					}
					x = fontWidth * 2; // Starts from 2 fontWlen to left margin
					g.drawString(rsInventory.getString("WarehouseCode"), x, y);
					x += fontWidth * 5;
					g.drawString(DateFormat.getDateInstance(DateFormat.MEDIUM, curUser.getLocale()).format(date), x, y);
					x += fontWidth * 13;
					g.drawString(rsInventory.getString("OrderNumber"), x, y);
					x += fontWidth * 9;
					
					String type = rsInventory.getString("Type");
					String typePrt = type;

					// Maps the one-letter movement type to a printed label; any other code is
					// printed as it is.
					if (type.equalsIgnoreCase("I")) {
						typePrt = "入库";
					} else if (type.equalsIgnoreCase("O")) {
						typePrt = "出库";
					} else if (type.equalsIgnoreCase("H")) {
						typePrt = "问题出库";
					} else if (type.equalsIgnoreCase("A")) {
						typePrt = "数量调整";
					} else if (type.equalsIgnoreCase("E")) {
						typePrt = "成本调整";
					} else if (type.equalsIgnoreCase("T")) {
						typePrt = "调拨出库";
					} else if (type.equalsIgnoreCase("S")) {
						typePrt = "调拨入库";
					} else if (type.equalsIgnoreCase("U")) {
						typePrt = "拆箱出库";
					} else if (type.equalsIgnoreCase("V")) {
						typePrt = "拆箱入库";
					}

					g.drawString(typePrt, x, y);
					x += fontWidth * 9;
					g.drawString(rsInventory.getString("Reason"), x, y);
					x += fontWidth * 5;
					g.drawString(rsInventory.getString("Currency"), x, y);
					x += fontWidth * 4;
					g.drawString(String.format("%, 17f", rsInventory.getDouble("UnitPrice")), x, y);
					x += fontWidth * 18;
					
					double lineQty = rsInventory.getDouble("Quantity");
					
					// Types T, U, H and O are outbound, so their quantities are shown and summed
					// as negative. For example, O with 5 prints -5.000.
					if (type.equalsIgnoreCase("T") || type.equalsIgnoreCase("U") || type.equalsIgnoreCase("H") || type.equalsIgnoreCase("O")) {
						lineQty = 0 - lineQty;
					}
					
					g.drawString(String.format("%,+15.3f", lineQty), x, y);
					x += fontWidth * 17;
					
					// Type E changes cost only, so the running balance ignores its quantity.
					if (!type.equalsIgnoreCase("E")) {
						iniStockQty += lineQty;
					}

					g.drawString(String.format("%, 15.3f", iniStockQty), x, y);

				}

				//Finished all lines outfrom history tables
				//We should continue to check the current tables
				if (comeOutFromHis) {
					conditions = baseConditions;
				}
				
				//Checking line items again from the current tables
				sql = "SELECT * FROM " + dbHeader + " a JOIN " + dbDetail + " b ON a.CompanyCode=b.CompanyCode AND a.WHJNL = b.WHJNL AND a.Line = b.Line "
						+ " WHERE " + conditions + " ORDER BY Date, a.WHJnl,a.Line,b.Seq";

				statInventory.close();
				statInventory = conn.prepareStatement(sql);
				// The resume parameter is bound only when the resume clause is still part of the
				// conditions.
				setInventoryParams(statInventory, !comeOutFromHis && whj != 0 && whj != Integer.MAX_VALUE);
				rsInventory = statInventory.executeQuery();
				rsInventory.beforeFirst();

				//Fetching lines for current page
				while(rsInventory != null &&  rsInventory.next()) {

					y += lineHeight;
					Date date = rsInventory.getDate("Date");

					if (y >= pageHeight) {
						start_Date = Converter.toMySQLDateTime(date, true);
						whj = rsInventory.getInt("a.WHJnl");
						line = rsInventory.getInt("a.Line");
						seq = rsInventory.getInt("Seq");
						next = true;
						return next;
					}

					//Number of records
					if (if1stCallPrint) {
						count += 1;
					}
					x = fontWidth * 2; // Starts from 2 fontWlen to left margin
					g.drawString(rsInventory.getString("WarehouseCode"), x, y);
					x += fontWidth * 5;
					g.drawString(DateFormat.getDateInstance(DateFormat.MEDIUM, curUser.getLocale()).format(date), x, y);
					x += fontWidth * 13;
					g.drawString(rsInventory.getString("OrderNumber"), x, y);
					x += fontWidth * 9;
					
					String type = rsInventory.getString("Type");
					String typePrt = type;

					if (type.equalsIgnoreCase("I")) {
						typePrt = "入库";
					} else if (type.equalsIgnoreCase("O")) {
						typePrt = "出库";
					} else if (type.equalsIgnoreCase("H")) {
						typePrt = "问题出库";
					} else if (type.equalsIgnoreCase("A")) {
						typePrt = "数量调整";
					} else if (type.equalsIgnoreCase("E")) {
						typePrt = "成本调整";
					} else if (type.equalsIgnoreCase("T")) {
						typePrt = "调拨出库";
					} else if (type.equalsIgnoreCase("S")) {
						typePrt = "调拨入库";
					} else if (type.equalsIgnoreCase("U")) {
						typePrt = "拆箱出库";
					} else if (type.equalsIgnoreCase("V")) {
						typePrt = "拆箱入库";
					}

					g.drawString(typePrt, x, y);
					x += fontWidth * 9;
					g.drawString(rsInventory.getString("Reason"), x, y);
					x += fontWidth * 5;
					g.drawString(rsInventory.getString("Currency"), x, y);
					x += fontWidth * 4;
					g.drawString(String.format("%, 17f", rsInventory.getDouble("UnitPrice")), x, y);
					x += fontWidth * 18;
					
					double lineQty = rsInventory.getDouble("Quantity");
					
					if (type.equalsIgnoreCase("T") || type.equalsIgnoreCase("U") || type.equalsIgnoreCase("H") || type.equalsIgnoreCase("O")) {
						lineQty = 0 - lineQty;
					}
					
					g.drawString(String.format("%,+15.3f", lineQty), x, y);
					x += fontWidth * 17;
					
					if (!type.equalsIgnoreCase("E")) {
						iniStockQty += lineQty;
					}

					g.drawString(String.format("%, 15.3f", iniStockQty), x, y);

				}

				// All rows fit, so a footer needs two more lines.
				if (!next) {

					y += (2 * lineHeight);

					// If the footer does not fit, another page is requested. Setting whj to
					// MAX_VALUE makes both queries return nothing there, so that page shows only
					// headings and the footer.
					if (y >= pageHeight) {
						next = true;
						whj = Integer.MAX_VALUE;

					} else {

						g.drawString("** 记录数：", lineCountX, y);
						lineCountX += fontWidth * 18;
						g.drawString(String.format("%, 7d", count), lineCountX,
								y);

						lineCountX += fontWidth * 33;
						g.drawString("当前库存数量：", lineCountX, y);

						lineCountX += fontWidth * 22;
						////对应StockBalHeader单条件
						statBalHeader.setString(1, String.valueOf(curUser.getCompanyCode()));
						statBalHeader.setString(2, product);

						rsBalHeader = statBalHeader.executeQuery();

						double stockQty = 0.0;

						// A product with no stockbalheader row shows a current quantity of 0.
						if (rsBalHeader != null && rsBalHeader.next()) {
							stockQty = rsBalHeader.getDouble("Quantity");
						}
						g.drawString(String.format("%, 17.3f", stockQty),
								lineCountX, y);

					}
				}

			} catch (SQLException e) {
				e.printStackTrace();
				printError = e;
			} finally {
				try {
					if (statBalHeader != null) {
						statBalHeader.close();
					}
					if (rsInventory != null) {
						rsInventory.close();
					}
					if (rsBalHeader != null) {
						rsBalHeader.close();

					}
					if (statInventory != null) {
						statInventory.close();
					}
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

		// Retries drawing the logo up to 9 more times while drawImage reports that it is
		// incomplete. Building an ImageIcon from the image waits for it to finish loading before
		// each retry.
		boolean load1 = load;
        int i = 1;
        // Retry drawing the logo while the image is not yet fully loaded
		while (!load1 && i < 10) {
			new ImageIcon(logo);
			load1 = g2d.drawImage(logo, fontWidth,
					(int) pf.getImageableY() + lineHeight, img_width, img_Height, null);
			i++;
		}
		return next;
	}

}
