/*
 * Prints one warehouse order (storage, delivery, transfer, quantity adjustment or cost
 * revaluation) as a paged report through the Java printing API. printReport draws one page. It
 * reads the order's header lines, the product comments and the detail rows from the database. The
 * field and value lists serve both as query conditions and as a cursor: their last values record
 * where the next page must resume. print takes a snapshot of that cursor when a new page index
 * starts and restores it when the same index is asked for again, so repeated renders of a page
 * draw the same content. actionPerformed calls setRestart before each job, and SQL failures reach
 * the caller as a PrinterException.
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

public class PrintWHTOrder implements Printable, ActionListener {

	/**
	 * Set when printReport reports no further content; after that, print only re-renders the page
	 * it last drew.
	 */
	private boolean lastPage;
	/**
	 * totalPageNo starts at -1 and rises once per distinct page, so getPages returns the number of
	 * pages rendered so far; pageHeight is the y limit past which content moves to the next page.
	 */
	private int totalPageNo, pageHeight;
	/**
	 * True when the next page continues inside a header line's product comments or detail rows, so
	 * that header row is not drawn again.
	 */
	private boolean skipCurHeadLine = false;
	private int curPage;
	/**
	 * True until the first render of a page index finishes; later renders of the same index must
	 * not count the page or add to totalAmt again.
	 */
	private boolean if1stCallPrint = true;
	/**
	 * The Prv lists hold the cursor values as they stood when the current page index was first
	 * rendered.
	 */
	private ArrayList<Object> headValuesPrv = new ArrayList<Object>();
	private ArrayList<Object> detailValuesPrv = new ArrayList<Object>();
	private ArrayList<Object> productValuesPrv = new ArrayList<Object>();
	private boolean skipCurHeadLinePrv = false;
	private Image logo;
	private String dbHeader, dbDetail;
	/**
	 * Each value list matches its field list position by position, and its last entry (Line, Seq
	 * or Line) is the resume point for the next page; null means start from the first row.
	 */
	private ArrayList<String> headFields = new ArrayList<String>();
	private ArrayList<Object> headValues = new ArrayList<Object>();
	private ArrayList<String> detailFields = new ArrayList<String>();
	private ArrayList<Object> detailValues = new ArrayList<Object>();
	private ArrayList<String> productFields = new ArrayList<String>();
	private ArrayList<Object> productValues = new ArrayList<Object>();
	/**
	 * These lists look up the companion row of Type "S" with the same order number and line, which
	 * supplies the To WH and the second Partition column.
	 */
	private ArrayList<String> headSFields = new ArrayList<String>();
	private ArrayList<Object> headSValues = new ArrayList<Object>();
	private ArrayList<String> detailSFields = new ArrayList<String>();
	private ArrayList<Object> detailSValues = new ArrayList<Object>();
	private User curUser;
	private String order_Type, order_Number;
	private Date orderDate;
	private double totalAmt = 0;
	/**
	 * Kept as a field so the grand total still lines up under the line amounts on a page that
	 * prints no header row.
	 */
	private int lineAmtX = 0, printTimes;
	/**
	 * Set by printReport when a database call fails, then thrown and cleared by print.
	 */
	private String renderError;

	public PrintWHTOrder(String dbHName, String dbDName, String orderType, String orderNumber, User user) {
		curUser = user;
		order_Type = orderType;
		order_Number = orderNumber;
		dbHeader = dbHName.toLowerCase();
		dbDetail = dbDName.toLowerCase();

		totalPageNo = -1;
		// The 15-point margin keeps content off the bottom edge, e.g. an imageable height of 700
		// gives a limit of 685.
		pageHeight = (int) curUser.getPageFormat().getImageableHeight() - 15;

		lastPage = false;
		skipCurHeadLine = false;

		logo = Check.loadLogo(curUser);
		headFields.add("CompanyCode");
		headFields.add("Type");
		headFields.add("OrderNumber");
		headFields.add("Line");

		headValues.add(curUser.getCompanyCode());
		headValues.add(order_Type.trim());
		headValues.add(order_Number);
		headValues.add(null);

		detailFields.add("CompanyCode");
		detailFields.add("WHJnl");
		detailFields.add("Line");
		detailFields.add("Seq");

		detailValues.add(curUser.getCompanyCode());
		detailValues.add(null);
		detailValues.add(null);
		detailValues.add(null);

		headSFields.add("CompanyCode");
		headSFields.add("Type");
		headSFields.add("OrderNumber");
		headSFields.add("Line");

		headSValues.add(curUser.getCompanyCode());
		// The companion lookup always uses Type "S", whatever the order's own type.
		headSValues.add("S");
		headSValues.add(order_Number);
		headSValues.add(null);

		detailSFields.add("CompanyCode");
		detailSFields.add("WHJnl");
		detailSFields.add("Line");
		detailSFields.add("Seq");

		detailSValues.add(curUser.getCompanyCode());
		detailSValues.add(null);
		detailSValues.add(null);
		detailSValues.add(null);

		productFields.add("ProductNo");
		productFields.add("Line");

		productValues.add(null);
		productValues.add(null);

		curPage = 0;
		if1stCallPrint = true;
		// The snapshots must have the same sizes as the live lists because print later copies them
		// with set by index.
		for (int i = 0; i < headValues.size(); i++) {
			headValuesPrv.add(headValues.get(i));
		}
		for (int i = 0; i < detailValues.size(); i++) {
			detailValuesPrv.add(detailValues.get(i));
		}
		for (int i = 0; i < productValues.size(); i++) {
			productValuesPrv.add(productValues.get(i));
		}
		// Order date and print count are read once here, so every page and every later job shows
		// the same values.
		orderDate = (Date) Check.getFieldValueFromDB(dbHName, headFields, headValues, "Date", "", false);

		printTimes = Check.getIntFieldFromDB(dbHName, headFields, headValues, "PrintTimes");

	}

	/**
	 * Resets pagination, totals and cursors so a new print job starts from the first header line.
	 */
	public void setRestart() {
		lastPage = false;
		skipCurHeadLine = false;

		totalAmt = 0;
		totalPageNo = -1;
		// -1 rather than 0 so the first request for page 0 is treated as a new page and takes a
		// snapshot.
		curPage = -1;
		// Restores the real order number, which printReport may have replaced with a placeholder
		// to force a page holding only the total.
		headValues.set(headValues.size() - 2, order_Number);
		headValues.set(headValues.size() - 1, null);
		detailValues.set(detailValues.size() - 2, null);
		detailValues.set(detailValues.size() - 1, null);

		productValues.set(productValues.size() - 2, null);
		productValues.set(productValues.size() - 1, null);
	}

	public int getPages() {
		return totalPageNo + 1;
	}

	public int print(Graphics g, PageFormat pf, int pageIndex) throws PrinterException {

		// Once the report has ended, only a repeat of the last rendered index is drawn; any later
		// index ends the job.
		if (lastPage && curPage != pageIndex) {
			return Printable.NO_SUCH_PAGE;
		}
		// A new page index: save the cursor that printReport is about to advance, so a repeated
		// call for this index can start from the same place.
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
			// A repeated call for the same index: put the cursor back to where this page began
			// before drawing again.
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

		// printReport returns true while more content remains, so lastPage becomes true after the
		// page that finishes the report.
		lastPage = !printReport(g, pf, pageIndex);
		if (renderError != null) {
			String msg = renderError;
			renderError = null;
			throw new PrinterException(msg);
		}

		// Counts each page only on its first render, so getPages is not inflated when the printing
		// system renders a page several times.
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
		Graphics2D g2d = (Graphics2D) g;

		g2d.translate(pf.getImageableX(), pf.getImageableY());

		// y starts at the imageable Y offset even though the origin has already been moved there.
		int x = 0, y = (int) pf.getImageableY();

		Font font = new Font("SimSun", Font.PLAIN, 11);
		g2d.setFont(font);

		// With size 11, fontWidth is 5 through integer division and lineHeight is 14, and all
		// column x positions are multiples of fontWidth.
		int fontHeight = font.getSize();
		int fontWidth = fontHeight / 2;
		int lineHeight = fontHeight + 3;

		float dash1[] = { 2.0f };

		g2d.setStroke(new BasicStroke(0.5f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 2.0f, dash1, 0.0f));

		int img_width = 110, img_Height = 50;

		y = y + lineHeight;
		// drawImage returns false while the image is not fully loaded; the loop at the end of this
		// method tries again.
		boolean load = g2d.drawImage(logo, fontWidth, y, img_width, img_Height, null);

		// Without a logo, the company name and title start at x 33 (fontHeight times 3) instead of
		// 143.
		if (logo == null) {
			img_width = 0;
		}

		Font fontForCompany = new Font("SimSun", Font.BOLD, 12);
		g2d.setFont(fontForCompany);

		y = (int) (y + lineHeight * 1.5);
		g2d.drawString(curUser.getCompany(), img_width + fontHeight * 3, y);

		y = (int) (y + lineHeight * 1.5);
		font = new Font("SimSun", Font.BOLD, 20);
		g2d.setFont(font);
		String reportTitle = "";
		// Any type other than I, O, T, A or E leaves the title empty.
		if (order_Type.equals("I")) {
			reportTitle = "Storage Order";
		} else if (order_Type.equals("O")) {
			reportTitle = "Delivery Order";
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
		g.drawString("   Order No.  : " + order_Number, (int) (pf.getImageableWidth() - 200), y);

		y += lineHeight;
		g.drawString("   Order Date : "
				+ DateFormat.getDateInstance(DateFormat.MEDIUM, curUser.getLocale()).format(orderDate),
				(int) (pf.getImageableWidth() - 200), y);

		y += lineHeight;
		y += lineHeight;
		g.drawString("   Print Date : "
				+ DateFormat.getDateInstance(DateFormat.MEDIUM, curUser.getLocale()).format(new Date()),
				(int) (pf.getImageableWidth() - 200), y);

		y += lineHeight;
		// Shows the stored print count plus one.
		g.drawString("   Print times: " + (printTimes + 1), (int) (pf.getImageableWidth() - 200), y);

		y += lineHeight * 2;
		g.drawString("Page :" + (pageIndex + 1), (int) (pf.getImageableWidth() - 80), y);

		y += lineHeight;
		// keep the column headings below the logo
		if (y < img_Height + lineHeight * 2)
			y = img_Height + lineHeight * 2;

		x = fontWidth * 2;
		g.drawString("Ln#", x, y);
		x = x + fontWidth * 4;
		g.drawString("ProductNo", x, y);
		x = x + fontWidth * 25;
		g.drawString("From WH", x, y);
		x = x + fontWidth * 11;
		g.drawString("To WH", x, y);
		x = x + fontWidth * 13;
		g.drawString("Cur", x, y);
		x = x + fontWidth * 9;
		g.drawString("Avg Unit Cost", x, y); 
		x = x + fontWidth * 40;
		g.drawString("Amount", x, y);

		y += lineHeight;
		x = fontWidth * 4;
		g.drawString("Seq#", x, y);
		x = x + fontWidth * 10;
		g.drawString("Quantity", x, y);
		x = x + fontWidth * 10;
		g.drawString("UOM", x, y);
		x = x + fontWidth * 9;
		g.drawString("Partition", x, y);
		x = x + fontWidth * 11;
		g.drawString("Partition", x, y);
		x = x + fontWidth * 12;
		g.drawString("Cust#", x, y);
		x = x + fontWidth * 7;
		g.drawString("PackageID", x, y);
		x = x + fontWidth * 18;
		g.drawString("Lot No.", x, y);
		x = x + fontWidth * 12;
		g.drawString("F/S", x, y);
		x = x + fontWidth * 5;
		g.drawString("Reason", x, y);

		// A dashed rule a third of a line below the second heading row separates the headings from
		// the body.
		y += lineHeight / 3;
		g.drawLine(0, y, (int) pf.getImageableWidth(), y);

		boolean next = false;

		try {
			DBConnection dbConn = new DBConnection();
			Connection conn = dbConn.getConnection(false);

			try {
				Statement statHeader = conn.createStatement();
				Statement statHeaderS = conn.createStatement();
				Statement statDetail = conn.createStatement();
				Statement statDetailS = conn.createStatement();
				Statement statProduct = conn.createStatement();
				String condition = "";
				// With a null Line the order's lines are read from the first; otherwise ">=" on
				// the saved Line resumes at the header line where the previous page stopped.
				if (headValues.get(headValues.size() - 1) == null) {
					condition = Check.mergeConditionsByGivenLastOperator(headFields, headValues, "");
				} else {
					condition = Check.mergeConditionsByGivenLastOperator(headFields, headValues, ">=");
				}

				String dbProduct = "ProductComments".toLowerCase();

				String sqlHeader = "";
				if (condition.trim().equals(""))
					next = false;
				else
					sqlHeader = "SELECT * FROM " + dbHeader + " WHERE " + condition + " ORDER By Line";

				ResultSet rsHeader = statHeader.executeQuery(sqlHeader);
				ResultSet rsHeaderS = null;
				ResultSet rsDetailS = null;
				// Each pass handles one header line in three parts: its row, its product comments
				// and its detail rows. Any part that reaches pageHeight saves the cursor, sets
				// next and stops.
				while (rsHeader != null && rsHeader.next()) {
					int headLineNo = rsHeader.getInt("Line");
					String productNo = rsHeader.getString("ProductNo");
					double price = rsHeader.getDouble("UnitPrice");
					String reason = rsHeader.getString("Reason");
					int lineAmtY = 0;
					int whjS = 0, lineS = 0;
					// When the page resumes inside this line, the header row, To WH and line
					// amount were already printed on the previous page.
					if (!skipCurHeadLine) {
						y += lineHeight;
						// No room for the header row, so the page breaks before it and the next
						// page starts this line from the beginning.
						if (y >= pageHeight) {
							headValues.set(headValues.size() - 1, headLineNo);
							productValues.set(productValues.size() - 1, null);
							detailValues.set(detailValues.size() - 1, null);
							next = true;
							skipCurHeadLine = false;
							break;
						}
						x = fontWidth * 2;
						g.drawString(String.format("%03d", headLineNo), x, y);
						x = x + fontWidth * 4;
						g.drawString(productNo, x, y);
						x = x + fontWidth * 25;
						g.drawString(rsHeader.getString("WarehouseCode"), x, y);
						x = x + fontWidth * 11;
						// Fetches the matching "S" row for this line. Its WHJnl and Line are used
						// later to fetch each detail's companion partition.
						headSValues.set(headSValues.size() - 1, headLineNo);
						String conditionsS = Check.mergeConditionsByGivenLastOperator(headSFields, headSValues, "");
						String sqlHeaderS = "SELECT * FROM " + dbHeader + " WHERE " + conditionsS + " ORDER By Line";
						rsHeaderS = statHeaderS.executeQuery(sqlHeaderS);
						if (rsHeaderS != null && rsHeaderS.next()) {
							g.drawString(rsHeaderS.getString("WarehouseCode"), x, y);
							whjS = rsHeaderS.getInt("WHJnl");
							lineS = rsHeaderS.getInt("Line");
						}
						x = x + fontWidth * 13;
						g.drawString(rsHeader.getString("Currency"), x, y);
						x = x + fontWidth * 5;
						g.drawString(String.format("%, 17f", rsHeader.getDouble("UnitPrice")), x, y);
						x = x + fontWidth * 32;
						// The amount position is saved because the amount is known only after all
						// detail rows have been summed.
						lineAmtX = x;
						lineAmtY = y;
						String remark = rsHeader.getString("Remark");
						if (!remark.equals("")) {
							y += lineHeight;
							x = fontWidth * 4;
							g.drawString(remark, x, y);
						}
					}
					// Cleared here so that only the first header line on a resumed page skips its
					// row.
					skipCurHeadLine = false;

					// The product comment cursor resumes at the saved comment Line, or starts from
					// the first comment when it is null.
					productValues.set(0, productNo);
					if (productValues.get(productValues.size() - 1) == null) {
						condition = Check.mergeConditionsByGivenLastOperator(productFields, productValues, "");
					} else {
						condition = Check.mergeConditionsByGivenLastOperator(productFields, productValues, ">=");
					}
					String sqlProduct = "SELECT * FROM " + dbProduct + " WHERE " + condition
							+ " AND (PrintCode = '3' OR PrintCode = '9') ORDER By Line";
					ResultSet rsProduct = statProduct.executeQuery(sqlProduct);
					int productLine = 0;
					while (rsProduct != null && rsProduct.next()) {
						y = y + lineHeight;
						if (y < pageHeight) {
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
					}
					if (!next) {
						// productLine becomes one past the last printed comment, e.g. after
						// comments 1 and 2 it is 3, so a break inside the details resumes the
						// comments after those already printed.
						productLine++;
						productValues.set(productValues.size() - 1, null);
						int WHJnl = rsHeader.getInt("WHJnl");
						int line = rsHeader.getInt("Line");
						// Details are selected by this header row's WHJnl and Line, and the
						// companion lookup uses the "S" row's values.
						detailValues.set(1, WHJnl);
						detailValues.set(2, line);
						detailSValues.set(1, whjS);
						detailSValues.set(2, lineS);
						if (detailValues.get(detailValues.size() - 1) == null) {
							condition = Check.mergeConditionsByGivenLastOperator(detailFields, detailValues, "");
						} else {
							condition = Check.mergeConditionsByGivenLastOperator(detailFields, detailValues, ">=");
						}
						String sqlDetail = "SELECT * FROM " + dbDetail + " WHERE " + condition + " ORDER By Seq";
						ResultSet rsDetail = statDetail.executeQuery(sqlDetail);
						String uom = rsHeader.getString("UOM");
						double lineQty = 0;
						double linePrintedQty = 0;
						boolean freeSample = false;
						while (rsDetail != null && rsDetail.next()) {
							String fs;
							fs = "No";
							freeSample = rsDetail.getBoolean("FreeSample");
							if (freeSample) {
								fs = "Yes";
							}

							y = y + lineHeight;
							int detailSeq = rsDetail.getInt("Seq");
							// The first detail that does not fit becomes the resume Seq. The loop
							// does not stop there, so lineQty still sums every remaining
							// non-sample quantity for the line amount.
							if (y >= pageHeight && !next) {
								headValues.set(headValues.size() - 1, headLineNo);
								skipCurHeadLine = true;
								productValues.set(productValues.size() - 1, productLine);
								detailValues.set(detailValues.size() - 1, detailSeq);
								next = true;
							}
							// Free samples are left out of the quantity that is priced.
							if (!freeSample) {
								lineQty += rsDetail.getDouble("Quantity");
							}
							// Only detail rows that fit on the page are drawn and counted in
							// linePrintedQty.
							if (!next) {
								if (!freeSample) {
									linePrintedQty += rsDetail.getDouble("Quantity");
								}
								x = fontWidth * 4;
								g.drawString(String.format("%03d", detailSeq), x, y);
								x = x + fontWidth * 1;
								g.drawString(String.format("%, 17.3f", rsDetail.getDouble("Quantity")), x, y);
								x = x + fontWidth * 19;
								g.drawString(uom, x, y);
								x = x + fontWidth * 9;
								g.drawString(rsDetail.getString("WHRowID") + "-" + rsDetail.getString("WHColumnID"),
										x, y);
								x = x + fontWidth * 11;
								detailSValues.set(3, detailSeq);
								String conditionsS = Check.mergeConditionsByGivenLastOperator(detailSFields,
										detailSValues, "");
								String sqlDetailS = "SELECT * FROM " + dbDetail + " WHERE " + conditionsS;
								rsDetailS = statDetailS.executeQuery(sqlDetailS);
								if (rsDetailS != null && rsDetailS.next()) {
									g.drawString(rsDetailS.getString("WHRowID") + "-" + rsDetailS.getString("WHColumnID"), x,
											y);
								}
								x = x + fontWidth * 12;
								g.drawString(rsDetail.getString("CustomerCode"), x, y);
								x = x + fontWidth * 7;
								g.drawString(rsDetail.getString("PackageID"), x, y);
								x = x + fontWidth * 18;
								g.drawString(rsDetail.getString("DateCode"), x, y);
								x = x + fontWidth * 12;
								g.drawString(fs, x, y);
								x = x + fontWidth * 5;
								g.drawString(reason, x, y);
							}
						}
						// The line amount covers the whole line's quantity. lineAmtY is 0 when the
						// header row was not drawn on this page, so a resumed line shows no second
						// amount.
						double lineAmt = price * lineQty;
						if (lineAmtY > 0)
							g.drawString(String.format("%, 17.2f", lineAmt), lineAmtX, lineAmtY);
						// The grand total adds only the quantities printed on this page, so a line
						// split over pages is counted once, and a repeated render adds nothing.
						if (if1stCallPrint) {
							totalAmt += price * linePrintedQty;
						}
						if (!next) {
							detailValues.set(detailValues.size() - 1, null);
							y += lineHeight;
						} else {
							break;
						}
					} else {
						break;
					}
				} // end of while headLine

				if (!next) {
					y = y + 2 * lineHeight;
					if (y >= pageHeight) {
						// The total does not fit. A placeholder order number is put in the cursor
						// so the next page's header query should find no lines, and that page
						// holds only the headings and the total.
						headValues.set(headValues.size() - 2, "ZZZZZZZZ");
						headValues.set(headValues.size() - 1, null);
						next = true;
					} else {
						// The label sits at x 330, and the value sits under the line amounts.
						g.drawString("** Total : ", fontWidth * 66, y);
						g.drawString(String.format("%, 17.2f", totalAmt), lineAmtX, y);
					}
				}
				try {
					rsHeader.close();
					if (rsHeaderS != null) {
						rsHeaderS.close();
					}
					statHeaderS.close();

					if (rsDetailS != null) {
						rsDetailS.close();
					}
					statDetailS.close();

					statProduct.close();
					statDetail.close();
					statHeader.close();
					conn.close();
				} catch (SQLException ex) {
					ex.printStackTrace();
				}
			} catch (SQLException ex) {
				// The error is kept for print to throw, so the caller sees why the page failed.
				ex.printStackTrace();
				renderError = ex.toString();
				try {
					conn.close();
				} catch (SQLException closeEx) {
					closeEx.printStackTrace();
				}
			}
		} catch (SQLException ex) {
			ex.printStackTrace();
			renderError = ex.toString();
		} catch (IOException ex) {
			ex.printStackTrace();
			renderError = ex.toString();
		}

		// retry drawing the logo if it was not ready at the top of the page
		int i = 1;
		// Up to nine more attempts to draw a logo that was not ready when the page was first
		// drawn.
		while (!load && i < 10) {
			load = g2d.drawImage(logo, fontWidth, (int) pf.getImageableY() + lineHeight, img_width, img_Height,
					null);
			System.out.println("draw Image ok at end of page? " + load + ", tried " + i + " times." );
			i++;
		}
		return next;
	}

	/**
	 * Each click starts a fresh job. setRestart must run before print so the cursors, page count
	 * and total begin again. A failure, including a recorded database error, is shown in a message
	 * box.
	 */
	public void actionPerformed(ActionEvent e) {
		PrinterJob pjob = PrinterJob.getPrinterJob();
		curUser.getPageFormat();
		pjob = PrinterJob.getPrinterJob();
		setRestart();
		pjob.setPrintable(this, curUser.getPageFormat());
		pjob.setJobName("MettaPrintJob");
		boolean ok = pjob.printDialog();
		if (ok) {
			try {
				pjob.print();
			} catch (PrinterException ex) {
				ex.printStackTrace();
				JOptionPane.showMessageDialog(null, "The order was not printed: " + ex.getMessage(), "Print",
						JOptionPane.ERROR_MESSAGE);
			}
		}
	}
}
