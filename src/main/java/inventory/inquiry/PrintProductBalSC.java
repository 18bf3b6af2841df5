/*
 * Prints the same paginated stock balance report as PrintProductBal, with Chinese labels, a
 * different font and slightly shifted title, date and page-number positions. print keeps the
 * product-number cursor and the page index, and printReport draws headings, then rows from the
 * cursor until pageHeight, then the grand total. The cursor at each page start is saved so a
 * repeated call for the same index redraws identical rows, while the total and page count grow
 * only on a page's first draw. Stored database failures are rethrown by print as a
 * PrinterException.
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

public class PrintProductBalSC implements Printable {
    private User curUser;

    private String fromProduct;

    /**
     * Starting product number for the page being drawn; advanced to the first row that did not
     * fit, or set to null when a page holding only the total is still needed.
     */
    private String fromProductDB;

    private String fromProductTitle;

    private String toProduct;

    /**
     * Once true, a call with a page index other than the last one drawn returns NO_SUCH_PAGE.
     */
    private boolean lastPage;

    private int pageHeight;

    /**
     * Summed only during a page's first draw, so redrawing a page keeps the total unchanged.
     */
    private double totalAmt = 0;

    private int lineAmtX = 0;

    private Image logo;

    private String dbHeader = "StockBalHeader".toLowerCase();

    private String dbDetail = "StockBalDetail".toLowerCase();

    /**
     * Begins at -1 and is raised once for each newly drawn page.
     */
    private int totalPageNo;

    private int curPage;

    /**
     * Marks that the current page index has not yet been drawn; cleared at the end of each print
     * call.
     */
    private boolean if1stCallPrint = true;

    /**
     * Cursor value the current page began with, restored into fromProductDB when that page is
     * drawn again.
     */
    private String fromProductDBPrv;

    /**
     * Holds a failure from printReport until print rethrows it and resets this to null.
     */
    private Exception printError;

    public PrintProductBalSC(String fromProduct, String toProduct, User user) {
        curUser = user;
        this.fromProduct = fromProduct;
        fromProductDB = fromProduct;
        fromProductTitle = fromProduct.trim();
        this.toProduct = toProduct;
        curPage = 0;
        totalPageNo = -1;
        if1stCallPrint = true;
        fromProductDBPrv = fromProductDB;
        // Rows stop at the imageable height of the user's page format minus 15, not at the height
        // of the format passed to print.
        pageHeight = (int) curUser.getPageFormat().getImageableHeight() - 15;
        lastPage = false;
        logo = Check.loadLogo(curUser);
    }

    /**
     * Gives the count of pages drawn so far; it is 0 before the first print call.
     */
    public int getPages() {
        return totalPageNo + 1;
    }

    /**
     * Repeated calls for one index redraw from the saved page start. Calls for 0, 0, 1: the first
     * draws from the constructor cursor, the second rewinds and redraws, the third stores the
     * advanced cursor as page 1's start.
     */
    public int print(Graphics g, PageFormat pf, int pageIndex)
            throws PrinterException {
        // After the page that printed the total, only that same page may be drawn again.
        if (lastPage) {
            if (curPage != pageIndex)
                return Printable.NO_SUCH_PAGE;
        }
        // A repeat call rewinds the cursor; a new index records the current cursor as this page's
        // start.
        if (pageIndex == curPage) {
            if (!if1stCallPrint)
                fromProductDB = fromProductDBPrv;
        } else {
            fromProductDBPrv = fromProductDB;
            if1stCallPrint = true;
        }
        // lastPage turns true on the page where printReport finds nothing left to draw.
        lastPage = !printReport(g, pf, pageIndex);
        // The message goes through String.valueOf so a null message becomes the text null; the
        // cause keeps the original failure.
        if (printError != null) {
            PrinterException pe = new PrinterException(String.valueOf(printError.getMessage()));
            pe.initCause(printError);
            printError = null;
            throw pe;
        }
        // Only the first draw of a page adds to the page count.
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
        // Draws the headings and then the rows that fit above pageHeight, starting at
        // fromProductDB. It returns true if more remains. Any SQL or IO failure is kept in
        // printError, which print throws as a PrinterException.
        Graphics2D g2d = (Graphics2D) g; // Graphics2D is a subclass of
        // Graphics, so we can cast it;
        g2d.translate(pf.getImageableX(), pf.getImageableY());

        int x = 0;
        int y = (int) pf.getImageableY();
        Font font = new Font("新宋体", Font.PLAIN, 12);
        g2d.setFont(font); // default font
        int fontHeight = font.getSize();
        // A 12-point font gives fontWidth 6 and lineHeight 15, the units of all offsets below.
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
        // With no logo the text starts at x 36 (fontHeight times 3) instead of 146.
        if (logo == null) {
            img_width = 0;
        }
        y = y + (int) (lineHeight * 1.5);
        g2d.drawString(curUser.getCompany(), img_width
                + fontHeight * 3, y);
        y = y + (int) (lineHeight * 1.5);
        font = new Font("新宋体", Font.BOLD, 20);
        g2d.setFont(font); // using 20-point bold font
        String reportTitle = "产品库存报表";
        g2d.drawString(reportTitle, img_width + fontHeight * 3, y);
        font = new Font("新宋体", Font.PLAIN, 12);
        g2d.setFont(font); // default font

        // print out report date and page number at top-right position
        y += lineHeight;
        g.drawString("打印日期 : "
                + DateFormat.getDateInstance(DateFormat.MEDIUM,
                        curUser.getLocale()).format(new Date()), (int) (pf
                .getImageableWidth() - 170), y);
        y += lineHeight * 2;
        g.drawString("第 " + (pageIndex + 1) + " 页", (int) (pf.getImageableWidth() - 65),
                y);
        y += lineHeight;

        x = fontWidth * 2;

        // print from and to Product
        String fromTo = "";
        if (fromProduct.equals("") && toProduct.equals("")) {
            fromTo = "** 打印所有产品";
        } else
            fromTo = "产品编号：从 " + fromProductTitle + " 至 "
                    + toProduct.trim() + ".";
        g.drawString(fromTo, x, y);

        // print out col titles
        y += lineHeight;
        // Puts the column titles no higher than y 80, the 50-point logo height plus two 15-point
        // lines.
        if (y < img_Height + lineHeight * 2)
            y = img_Height + lineHeight * 2;
        x = fontWidth * 2;
        g.drawString("产品编号", x, y);
        // Title columns land at x 12, 150, 228, 270, 348, 396 and 522, slightly apart from the row
        // value offsets.
        x += fontWidth * 23;
        g.drawString("单位", x, y);
        x += fontWidth * 13;
        g.drawString("数量", x, y);
        x += fontWidth * 7;
        g.drawString("免费样品数量", x, y);
        x += fontWidth * 13;
        g.drawString("币种", x, y);
        x += fontWidth * 8;
        g.drawString("平均单位成本", x, y);
        x += fontWidth * 21;
        g.drawString("库存金额", x, y);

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
                    // When no range was given, the first page reads all company rows and later
                    // pages resume from the saved product number.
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
                        // For a range, the saved cursor is the lower bound, so later pages stay
                        // inside the range up to toProduct.
                        condition = "CompanyCode=? AND " + "ProductNo >=?"
                                + " AND ProductNo <=?";
                        conditionParams = new String[] {
                                curUser.getCompanyCode(), fromProductDB,
                                toProduct };
                    }
                    // Sorting by product number is what lets a page resume with ProductNo >=
                    // cursor and begin with the row the previous page could not fit.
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
                    // Rows with zero or negative quantity are skipped without using a line.
                    if (qty <= 0) {
                        continue;
                    }
                    line++;
                    productNo = rsHeader.getString("ProductNo");
                    y += lineHeight;
                    // A row whose baseline would reach pageHeight is not drawn; its product number
                    // is kept for the next page.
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
                    g.drawString(String.format("%, 15.3f", qty), x, y); // Qty
                    x += fontWidth * 15;

                    // Find out Free Sample
                    statDetail.setString(1, curUser.getCompanyCode());
                    statDetail.setString(2, productNo);
                    rsDetail = statDetail.executeQuery();
                    double freeSample = 0;
                    // Free samples add FreeQty, AllocateQty and HoldQty of each detail row whose
                    // FreeSample flag is set; no such rows leave the sum at 0.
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
                    // Free samples are subtracted before pricing: 50 units, 5 free, cost 4 gives
                    // (50 - 5) * 4 = 180.
                    productValue = (qty - freeSample) * avgUCost;
                    g.drawString(String.format("%, 17f", productValue), x, y);
                    // Stock Value
                    if (if1stCallPrint) {
                        totalAmt += productValue;
                    }
                }

                // Two more lines are needed for the total; when they would cross pageHeight the
                // cursor becomes null so the next page skips the header query and prints only
                // headings and the total.
                if (!next) {
                    y += 2 * lineHeight;
                    if (y >= pageHeight) {
                        fromProductDB = null;
                        next = true;
                    } else {
                        g.drawString("** 共计 : ", 380, y);
                        // The amount sits at x 463, fontWidth 6 times 78 minus 5.
                        g.drawString(String.format("%, 18f", totalAmt),
                                fontWidth * 78 - 5, y);
                    }
                }

                // Closes results, statements and the connection on the normal path; close failures
                // are only printed.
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
                // Runs whether or not a query threw, so the connection is closed on failure too.
                conn.close();
            }
        } catch (SQLException e2) {
            e2.printStackTrace();
            printError = e2;
        } catch (IOException e2) {
            e2.printStackTrace();
            printError = e2;
        }

        // drawImage returns false while the logo is still loading, so up to nine more attempts are
        // made at the first attempt's position.
        for (int i = 1; !load && i < 10; i++) {
            load = g2d.drawImage(logo, fontWidth,
                    (int) pf.getImageableY() + lineHeight, img_width, img_Height, null);
            System.out.println("draw Image ok at end of page? " + load
                    + ", tried " + i + " times.");
        }
        return next;
    }

}
