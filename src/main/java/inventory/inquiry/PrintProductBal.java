/*
 * Prints a paginated stock balance report for the user's company through the Printable interface,
 * reading balance rows from the database. print keeps a product-number cursor and the page index
 * it is on, and printReport draws the headings, then rows from that cursor until pageHeight is
 * reached, then the grand total. The cursor at the start of each page is kept, so a repeated call
 * for the same page index redraws the same rows. The running total and the page count grow only on
 * the first draw of each page. Database failures caught during drawing are stored and rethrown by
 * print as a PrinterException.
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
import java.util.Date;

import welleria.Class.Check;
import welleria.Class.DBConnection;
import welleria.Entity.User;

public class PrintProductBal implements Printable {
    private User curUser;

    private String fromProduct;

    /**
     * Product number the next page starts from; printReport moves it to the first row that did not
     * fit, and sets it to null when only the total line is left for a further page.
     */
    private String fromProductDB;

    private String fromProductTitle;

    private String toProduct;

    /**
     * Set once printReport reports nothing left; after that only the same page index may be drawn
     * again, and any other index gets NO_SUCH_PAGE.
     */
    private boolean lastPage;

    private int pageHeight;

    /**
     * Grand total of stock values, added to only on the first draw of each page so repeated draws
     * of a page don't count its rows twice.
     */
    private double totalAmt = 0;

    private int lineAmtX = 0;

    private Image logo;

    private String dbHeader = "StockBalHeader".toLowerCase();

    private String dbDetail = "StockBalDetail".toLowerCase();

    /**
     * Starts at -1 and rises once per newly drawn page, so getPages gives the number of pages
     * drawn so far.
     */
    private int totalPageNo;

    private int curPage;

    /**
     * True until the current page index has been drawn once; print clears it after each draw and
     * sets it again when a new index arrives.
     */
    private boolean if1stCallPrint = true;

    /**
     * Cursor value at which the current page started, used to rewind fromProductDB when the same
     * page is drawn again.
     */
    private String fromProductDBPrv;

    /**
     * Failure caught in printReport, held here until print turns it into a PrinterException and
     * clears it.
     */
    private Exception printError;

    public PrintProductBal(String fromProduct, String toProduct, User user) {
        curUser = user;
        this.fromProduct = fromProduct;
        fromProductDB = fromProduct;
        fromProductTitle = fromProduct.trim();
        this.toProduct = toProduct;
        curPage = 0;
        totalPageNo = -1;
        if1stCallPrint = true;
        fromProductDBPrv = fromProductDB;
        // Bottom limit for rows, taken from the user's page format rather than the format passed
        // to print, with 15 points kept free.
        pageHeight = (int) curUser.getPageFormat().getImageableHeight() - 15;
        lastPage = false;
        logo = Check.loadLogo(curUser);
    }

    /**
     * Counts pages drawn so far, not pages still to come; after the first page has been drawn once
     * it returns 1.
     */
    public int getPages() {
        return totalPageNo + 1;
    }

    /**
     * The printing system may call this more than once for one page index. Example with calls for
     * 0, 0, 1: the first draws page 0 from the constructor cursor, the second rewinds to
     * fromProductDBPrv and redraws the same rows, the third saves the advanced cursor as the start
     * of page 1.
     */
    public int print(Graphics g, PageFormat pf, int pageIndex)
            throws PrinterException {
        // Once the last page has been drawn, only a repeat of that page is allowed; a later index
        // ends the job.
        if (lastPage) {
            if (curPage != pageIndex)
                return Printable.NO_SUCH_PAGE;
        }
        // On a repeat call the cursor is rewound; on a new index the advanced cursor becomes this
        // page's start and the first-call flag is set again.
        if (pageIndex == curPage) {
            if (!if1stCallPrint)
                fromProductDB = fromProductDBPrv;
        } else {
            fromProductDBPrv = fromProductDB;
            if1stCallPrint = true;
        }
        // printReport returns true while rows or the total remain, so lastPage becomes true on the
        // page that drew the total.
        lastPage = !printReport(g, pf, pageIndex);
        // String.valueOf turns a null message into the text null; the original failure is attached
        // as the cause.
        if (printError != null) {
            PrinterException pe = new PrinterException(String.valueOf(printError.getMessage()));
            pe.initCause(printError);
            printError = null;
            throw pe;
        }
        // Counted only on the first draw, so repeated draws of one page don't raise the page
        // count.
        if (if1stCallPrint)
            totalPageNo++;
        if (curPage != pageIndex) {
            curPage = pageIndex;
        }
        if1stCallPrint = false;
        return Printable.PAGE_EXISTS;
    }

    /*********************************************************************************
     * The real printing process
     **********************************************************************************/
    private boolean printReport(Graphics g, PageFormat pf, int pageIndex) {
        // Draws the headings and then as many rows as fit above pageHeight, starting at
        // fromProductDB. It returns true if anything is left over. After a SQL or IO failure it
        // keeps the error in printError, which print throws as a PrinterException.
        Graphics2D g2d = (Graphics2D) g; // Graphics2D is a subclass of
        // Graphics, so we can cast it;
        g2d.translate(pf.getImageableX(), pf.getImageableY());

        int x = 0;
        int y = (int) pf.getImageableY();
        Font font = new Font("SimSun", Font.PLAIN, 12);
        g2d.setFont(font); // default font
        int fontHeight = font.getSize();
        // With the 12-point font, fontWidth is 6 and lineHeight 15; every column offset below is a
        // multiple of fontWidth.
        int fontWidth = fontHeight / 2;
        int lineHeight = fontHeight + 3;
        float[] dash1 = { 2f };
        g2d.setStroke(new BasicStroke(0.5f, BasicStroke.CAP_BUTT,
                BasicStroke.JOIN_MITER, 2f, dash1, 0.0f));

        // Print out Report title
        int img_width = 110;
        int img_Height = 50;
        y += lineHeight;
        boolean load = g2d.drawImage(logo, fontWidth, y, img_width, img_Height, null);
        // Without a logo the company name and title move left to x 36 (fontHeight times 3) instead
        // of 146.
        if (logo == null) {
            img_width = 0;
        }
        y = y + (int) (lineHeight * 1.5);
        g2d.drawString(curUser.getCompany(), img_width
                + fontHeight * 3, y);
        y = y + (int) (lineHeight * 1.5);
        font = new Font("SimSun", Font.BOLD, 20);
        g2d.setFont(font); // using 20-point bold font
        String reportTitle = "Product Balance Report";
        g2d.drawString(reportTitle, img_width + fontHeight * 3, y);
        font = new Font("SimSun", Font.PLAIN, 12);
        g2d.setFont(font); // default font

        // print out report date and page number at top-right position
        y += lineHeight;
        g.drawString("   Print Date : "
                + DateFormat.getDateInstance(DateFormat.MEDIUM,
                        curUser.getLocale()).format(new Date()), (int) (pf
                .getImageableWidth() - 200), y);
        y += lineHeight * 2;
        g.drawString("Page :" + (pageIndex + 1), (int) (pf.getImageableWidth() - 80),
                y);
        y += lineHeight;

        x = fontWidth * 2;

        // print from and to Product
        String fromTo = "";
        if (fromProduct.equals("") && toProduct.equals("")) {
            fromTo = "All Product Numbers";
        } else
            fromTo = "Product Number From " + fromProductTitle + " to "
                    + toProduct.trim();
        g.drawString(fromTo, x, y);

        // print out col titles
        y += lineHeight;
        // Keeps the column titles at least at y 80, the logo height of 50 plus two lines of 15.
        if (y < img_Height + lineHeight * 2)
            y = img_Height + lineHeight * 2;
        x = fontWidth * 2;
        g.drawString("ProductNo", x, y);
        // Title columns land at x 12, 150, 204, 264, 348, 390 and 504; the row values below use
        // their own offsets.
        x += fontWidth * 23;
        g.drawString("UOM", x, y);
        x += fontWidth * 9;
        g.drawString("Quantity", x, y);
        
    	x += fontWidth * 10;
        g.drawString("FreeSampleQty", x, y);
        
        x += fontWidth * 14;
        g.drawString("Cur", x, y);
        x += fontWidth * 7;
        g.drawString("Avg Unit Cost", x, y);
        x += fontWidth * 19;
        g.drawString("Stock Value", x, y);

        // draw a line between title and content
        y += lineHeight / 3;
        g.drawLine(0, y, (int) pf.getImageableWidth(), y);

        // print out report content from database
        String sqlHeader, sqlDetail, sqlProduct;
        ResultSet rsHeader, rsDetail, rsProduct;
        String productNo, uom;
        double qty;
        String condition;
        String[] conditionParams;
        double avgUCost;
        double productValue;
        boolean next = false;
        try {
            
            Connection conn = new DBConnection().getConnection(false);
            try {
                PreparedStatement statHeader = null;
                sqlDetail = "SELECT * FROM " + dbDetail
                        + " WHERE CompanyCode=? AND ProductNo =?";
                PreparedStatement statDetail = conn.prepareStatement(sqlDetail);
                sqlProduct = "SELECT * FROM product WHERE ProductNo =?";
                PreparedStatement statProduct = conn.prepareStatement(sqlProduct);

                // Prepare Product list
                sqlHeader = "";
                rsHeader = null;
                conditionParams = null;
                if (fromProductDB != null) { // null when only the total line is left
                    condition = "";
                    // With no range given, the first page reads every row of the company, and
                    // later pages read from the saved product number onward.
                    if (fromProduct.equals("") && toProduct.equals("")) {
                        if (!fromProductDB.equals("")) {
                            condition = "CompanyCode=? AND "
                                    + "ProductNo >=?";
                            conditionParams = new String[] {
                                    curUser.getCompanyCode(), fromProductDB };
                        } else {
                            condition = "CompanyCode=?";
                            conditionParams = new String[] {
                                    curUser.getCompanyCode() };
                        }
                    } else {
                        // With a range, the saved cursor takes the place of fromProduct as the
                        // lower bound, so each later page continues inside the range up to
                        // toProduct.
                        condition = "CompanyCode=? AND " + "ProductNo >=?"
                                + " AND ProductNo <=?";
                        conditionParams = new String[] {
                                curUser.getCompanyCode(), fromProductDB,
                                toProduct };
                    }
                    // Rows come sorted by product number, which resuming with ProductNo >= cursor
                    // relies on; the inclusive bound makes the row that did not fit the first one
                    // on the next page.
                    sqlHeader = "SELECT * FROM " + dbHeader + " WHERE "
                            + condition + " ORDER By ProductNo";
                }
                if (!sqlHeader.equals("")) {
                    statHeader = conn.prepareStatement(sqlHeader);
                    for (int i = 0; i < conditionParams.length; i++)
                        statHeader.setString(i + 1, conditionParams[i]);
                    rsHeader = statHeader.executeQuery();
                }

                int line = 0;
                while (rsHeader != null && rsHeader.next()) {
                    qty = rsHeader.getDouble("Quantity");
                    // Products with zero or negative quantity are left out and take no space on
                    // the page.
                    if (qty <= 0) {
                        continue;
                    }
                    line++;
                    productNo = rsHeader.getString("ProductNo");
                    y += lineHeight;
                    // The line position is advanced before the check, so a row is drawn only if
                    // its baseline stays above pageHeight; otherwise its product number becomes
                    // the next page's start.
                    if (y >= pageHeight) {
                        fromProductDB = productNo;
                        next = true;
                        break;
                    }
                    x = fontWidth * 2;
                    g.drawString(productNo, x, y); // Product
                    x += fontWidth * 23;
                    statProduct.setString(1, productNo);
                    rsProduct = statProduct.executeQuery();
                    uom = "";
                    if (rsProduct != null && rsProduct.next()) {
                        uom = rsProduct.getString("UOM");
                    }
                    g.drawString(uom, x, y); // UOM
                    x += fontWidth * 2;
                    // Quantity is padded to 15 characters with grouping separators and three
                    // decimals, so 1234.5 prints as 1,234.500.
                    g.drawString(String.format("%, 15.3f", qty), x, y); // Qty
                    x += fontWidth * 15;

                    // Find out Free Sample
                    statDetail.setString(1, curUser.getCompanyCode());
                    statDetail.setString(2, productNo);
                    rsDetail = statDetail.executeQuery();
                    double freeSample = 0;
                    // Free sample quantity is the sum of FreeQty, AllocateQty and HoldQty over the
                    // product's detail rows flagged FreeSample; rows without the flag add nothing,
                    // and no rows leave it at 0.
                    while (rsDetail != null && rsDetail.next()) {
                        if (rsDetail.getBoolean("FreeSample")) {
                            freeSample += rsDetail.getDouble("FreeQty")
                                    + rsDetail.getDouble("AllocateQty")
                                    + rsDetail.getDouble("HoldQty");
                        }
                    }
                    g.drawString(String.format("%, 15.3f", freeSample), x, y);
                    x += fontWidth * 16;

                    g.drawString(rsHeader.getString("BaseCurrency"), x, y);
                    // Cur
                    x += fontWidth * 2;
                    avgUCost = rsHeader.getDouble("AvgUnitCost");
                    g.drawString(String.format("%, 18f", avgUCost), x, y);
                    // Avg
                    // Unit
                    // Cost
                    x += fontWidth * 18;
                    lineAmtX = x;
                    // Stock value leaves out free samples: quantity 100 with 10 free-sample units
                    // and average cost 2.5 gives (100 - 10) * 2.5 = 225.
                    productValue = (qty - freeSample) * avgUCost;
                    g.drawString(String.format("%, 17f", productValue), x, y);
                    // Stock Value
                    if (if1stCallPrint) {
                        totalAmt += productValue;
                    }
                }

                // The total needs two more lines; if they would pass pageHeight the cursor is set
                // to null and another page is requested, which then runs no header query and draws
                // only the headings and the total.
                if (!next) {
                    y += 2 * lineHeight;
                    if (y >= pageHeight) {
                        fromProductDB = null;
                        next = true;
                    } else {
                        g.drawString("** Total : ", 380, y);
                        // The total amount is placed at x 463, fontWidth 6 times 78 minus 5.
                        lineAmtX = fontWidth * 78;
                        g.drawString(String.format("%, 18f", totalAmt),
                                lineAmtX - 5, y);
                    }
                }

                // Closing here covers the normal path; the finally block below closes the
                // connection also when a query fails.
                try {
                    if (rsHeader != null)
                        rsHeader.close();
                    statProduct.close();
                    statDetail.close();
                    if (statHeader != null)
                        statHeader.close();
                    conn.close();
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            } catch (SQLException e) {
                e.printStackTrace();
                printError = e;
            } finally {
                conn.close();
            }
        } catch (SQLException e2) {
            e2.printStackTrace();
            printError = e2;
        } catch (IOException e2) {
            e2.printStackTrace();
            printError = e2;
        }

        // drawImage returns false while the logo is still loading. Up to nine further attempts are
        // made after the rows, placed at the same position as the first attempt.
        for (int i = 1; !load && i < 10; i++) {
            load = g2d.drawImage(logo, fontWidth,
                    (int) pf.getImageableY() + lineHeight, img_width, img_Height, null);
            System.out.println("draw Image ok at end of page? " + load
                    + ", tried " + i + " times.");
        }
        return next;
    }

}
