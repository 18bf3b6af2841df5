/*
 * Prints a paginated report of each product's year-to-date in, out and adjustment quantities for
 * the user's company, reading rows from a current or a yearly-history stock balance table. The
 * print framework calls print, which saves or restores the product the page starts from and then
 * calls printReport. printReport draws the logo and headings, queries rows from that product
 * onward and, when the page fills, records the next product so the following page resumes there.
 * Fields shared by the two methods hold this pagination state, the running product count and any
 * database error, which print rethrows as a PrinterException.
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

public class PrintProdYTDInOutTC implements Printable {
    private User curUser;
    private String fromProduct, toProduct;
    /**
     * Lowest y at which a row may be drawn; rows reaching it move to the next page.
     */
    private int pageHeight;
    private boolean lastPage;
    /**
     * Products printed so far; only first renderings of a page add to it, so re-rendering a page
     * does not count rows twice.
     */
    private int totalCount = 0;
    /**
     * Product number the next query starts from: empty to start at the first product, set to the
     * first row that did not fit, or null when only the totals line is left.
     */
    private String fromProductDB, fromProductTitle;
    private int year;
    private Image logo;
    private String dbHeader;
    private int totalPageNo;        //counter of total page
    private int curPage;            //index of the page printed last
    /**
     * True until the current pageIndex has been rendered once; later calls for the same index are
     * re-renders.
     */
    private boolean if1stCallPrint = true;
    /**
     * Value of fromProductDB when the current page began, so a re-render of that page queries the
     * same rows again.
     */
    private String fromProductDBPrv;
    /**
     * Set by printReport when the database work fails; print turns it into a PrinterException.
     */
    private Exception printError;

    public PrintProdYTDInOutTC(String fromProduct, String toProduct, int year, User user) {
        curUser = user;
        this.fromProduct = fromProduct;
        fromProductDB = fromProduct;
        fromProductTitle = fromProduct.trim();
        this.toProduct = toProduct;
        curPage = 0;
        totalPageNo = -1;
        if1stCallPrint = true;
        fromProductDBPrv = fromProductDB;
        this.year = year;
        // Year 0 selects the current balance table, which also has a Quantity column; any other
        // year selects the history table, later filtered by Year.
        if (year == 0) {
            dbHeader = "stockbalheader";
        } else {
            dbHeader = "stockbalheaderhis";
        }
        // Keeps a 15-point margin above the bottom of the printable area.
        pageHeight = (int) curUser.getPageFormat().getImageableHeight() - 15;
        lastPage = false;
        logo = Check.loadLogo(curUser);
    }

    public int getPages() {
        // totalPageNo starts at -1 and grows once per new page, so this is the number of distinct
        // pages rendered so far.
        return totalPageNo + 1;
    }

    @Override
    public int print(Graphics g, PageFormat pf, int pageIndex) throws PrinterException {
        // After the final page is found, only a re-render of that same page is allowed; any other
        // index ends the job.
        if (lastPage && curPage != pageIndex) {
            return Printable.NO_SUCH_PAGE;
        }
        // if page has been used, re-try to print, use the saved part from original record
        if (pageIndex == curPage) {
            if (!if1stCallPrint) {
                fromProductDB = fromProductDBPrv;
            }
        } else {
            // A new page begins where the previous page stopped, so that start point is saved for
            // possible re-renders.
            fromProductDBPrv = fromProductDB;
            if1stCallPrint = true;
        }

        // printReport returns true when rows or the totals line still remain for another page.
        lastPage = !printReport(g, pf, pageIndex);
        if (printError != null) {
            PrinterException pe = new PrinterException(String.valueOf(printError.getMessage()));
            pe.initCause(printError);
            // Cleared so a later call does not throw the same error again.
            printError = null;
            throw pe;
        }
        if (if1stCallPrint) {
            ++totalPageNo;
        }
        if (curPage != pageIndex) {
            curPage = pageIndex;
        }
        if1stCallPrint = false;
        return Printable.PAGE_EXISTS;
    }

    private boolean printReport(Graphics g, PageFormat pf, int pageIndex) {
        Graphics2D g2d = (Graphics2D) g;
        // Moves the origin to the printable area so drawing coordinates are relative to its
        // corner.
        g2d.translate(pf.getImageableX(), pf.getImageableY());
        int x = 0;
        int y = (int) pf.getImageableY();
        Font font = new Font("SimSun", Font.PLAIN, 12);
        g2d.setFont(font);
        int fontHeight = font.getSize();
        // With a 12-point font this gives 6 units per column step and 15 per line.
        int fontWidth = fontHeight / 2;
        int lineHeight = fontHeight + 3;

        float[] dash1 = {2f};
        g2d.setStroke(new BasicStroke(0.5f, BasicStroke.CAP_BUTT,
                BasicStroke.JOIN_MITER, 2f, dash1, 0f)); //set Canvas Stroke property

        int img_width = 110, img_Height = 50;
        y += lineHeight;
        // drawImage returns false while the image is not fully loaded; the loop at the end of the
        // method draws it again.
        boolean load = g2d.drawImage(logo, fontWidth, y, img_width, img_Height, null);
        if (logo == null) {
            // Without a logo, the company name and title start nearer the left edge.
            img_width = 0;
        }

        y += lineHeight * 1.5;
        g2d.drawString(curUser.getCompany(), img_width + fontHeight * 3, y);

        y += lineHeight * 1.5;
        font = new Font("SimSun", Font.BOLD, 20);
        g2d.setFont(font);
        String reportTitle = "\u5eab\u5b58\u7522\u54c1\u5e74\u5ea6\u9032\u51fa\u5eab\u8a18\u9304";
        g2d.drawString(reportTitle, img_width + fontHeight * 3, y);

        // Date Print
        font = new Font("SimSun", Font.PLAIN, 12);
        g2d.setFont(font);
        y += lineHeight;
        g.drawString("\u5217\u5370\u65e5\u671f : " + DateFormat.getDateInstance(DateFormat.MEDIUM,
                curUser.getLocale()).format(new Date()), (int) (pf.getImageableWidth() - 150), y);
        y += lineHeight * 2;

        //begin print product Part
        x = fontWidth * 2;
        g.drawString("\u5e74\u4efd: ", x, y);
        x += fontWidth * 6;
        if (year == 0) {
            g.drawString("\u672c\u5e74\u5ea6", x, y);
        } else {
            g.drawString(String.valueOf(year), x, y);
        }
        g.drawString("\u7b2c " + (pageIndex + 1) + " \u9801", (int) (pf.getImageableWidth() - 74), y);

        //Product Range
        y += lineHeight;
        x = fontWidth * 2;
        String fromTo = "";
        if (fromProduct.equals("") && toProduct.equals("")) {
            fromTo = "** \u5217\u5370\u6240\u6709\u7523\u54c1";
        } else {
            fromTo = "\u7523\u54c1\u7de8\u865f\uff1a\u5f9e " + fromProductTitle + " \u81f3 " + toProduct.trim() + ".";
        }
        g.drawString(fromTo, x, y);

        y += lineHeight;
        // Keeps the column headings below the logo, which is 50 units tall.
        if (y < img_Height + lineHeight * 2) {
            y = img_Height + lineHeight * 2;
        }

        //Column titles
        x = fontWidth * 2;
        g.drawString("\u7523\u54c1\u7de8\u865f", x, y);
        x += fontWidth * 23;
        g.drawString("\u55ae\u4f4d", x, y);
        // Header columns follow the unit column at 32 steps; the data rows reach the same
        // positions by a different sum.
        x += fontWidth * 9;                //unit size
        if (year == 0) {
            g.drawString("\u76ee\u524d\u5eab\u5b58", x, y);
            x += fontWidth * 9;
        }
        g.drawString("\u5e74\u5ea6\u5165\u5eab\u6578\u91cf", x, y);
        x += fontWidth * 14;
        g.drawString("\u5e74\u5ea6\u51fa\u5eab\u6578\u91cf", x, y);
        x += fontWidth * 14;
        g.drawString("\u5e74\u5ea6\u8abf\u6574\u6578\u91cf", x, y);
        x += fontWidth * 14;
        g.drawString("\u5e74\u5ea6\u8b8a\u5316\u6578\u91cf", x, y);

        //Draw the title line --
        y += lineHeight / 3;
        g.drawLine(0, y, (int) pf.getImageableWidth(), y);

        /* --- Try Database connection -- */
        boolean next = false;
        try {
            Connection conn = new DBConnection().getConnection(false);
            try {
                Statement statDetail = conn.createStatement();  //Detail
                PreparedStatement statProduct = conn.prepareStatement(
                        "SELECT * FROM product WHERE ProductNo = ?");  //Product
                String sqlHeader = "";
                List<Object> headerParams = new ArrayList<Object>();

                // fromProductDB is null when only the totals line is left, so no query runs and
                // the page holds just that line.
                if (fromProductDB != null) {
                    String condition = "";
                    // With no range given, rows run from the resume product to the end; with a
                    // range, from the resume product up to toProduct inclusive.
                    if (fromProduct.equals("") && toProduct.equals("")) {
                        if (!fromProductDB.equals("")) {
                            condition = "CompanyCode=? AND " + "ProductNo >=?";
                            headerParams.add(curUser.getCompanyCode());
                            headerParams.add(fromProductDB);
                        } else {
                            condition = "CompanyCode=?";
                            headerParams.add(curUser.getCompanyCode());
                        }

                    } else {
                        condition = "CompanyCode=? AND "
                                + "ProductNo >=? AND ProductNo <=?";
                        headerParams.add(curUser.getCompanyCode());
                        headerParams.add(fromProductDB);
                        headerParams.add(toProduct);
                    }
                    if (year != 0) {
                        condition += " AND Year = " + year;
                    }
                    sqlHeader = "SELECT * FROM " + dbHeader + " WHERE " + condition + " ORDER By ProductNo";
                }

                PreparedStatement statHeader = null;  //Header
                ResultSet rsHeader = null;
                if (!sqlHeader.equals("")) {
                    statHeader = conn.prepareStatement(sqlHeader);
                    for (int i = 0; i < headerParams.size(); i++) {
                        statHeader.setObject(i + 1, headerParams.get(i));
                    }
                    rsHeader = statHeader.executeQuery();
                }

                int line = 0;
                while (rsHeader != null && rsHeader.next()) {
                    double in = rsHeader.getDouble("YTDInQty");
                    double out = rsHeader.getDouble("YTDOutQty");
                    double adj = rsHeader.getDouble("YTDAdjustQty");
                    // Products with no movement in the year are skipped and do not count toward
                    // the total.
                    if (in == 0 && out == 0 && adj == 0) {
                        continue;
                    }
                    // Net change, e.g. in 10, out 4, adjustment -1 gives 5.
                    double changed = in - out + adj;

                    line++;
                    String productNo = rsHeader.getString("ProductNo");
                    y += lineHeight;
                    // The row that does not fit becomes the start of the next page's query, which
                    // uses >=, so it is printed there rather than lost.
                    if (y >= pageHeight) {
                        fromProductDB = productNo;
                        next = true;
                        break;
                    }
                    x = fontWidth * 2;
                    g.drawString(productNo, x, y);

                    x += fontWidth * 23;
                    statProduct.setString(1, productNo);
                    // Looks up the unit of measure per row; an unknown product prints an empty
                    // unit.
                    ResultSet rsProduct = statProduct.executeQuery();
                    String uom = "";
                    if (rsProduct != null && rsProduct.next()) {
                        uom = rsProduct.getString("UOM");
                    }
                    g.drawString(uom, x, y);

                    // Data starts 28 steps in; with the current-quantity column the right-aligned
                    // width-12 value is drawn there and the next column lands at 41, matching the
                    // header (32 + 9). Otherwise 4 more steps give 32, matching the header
                    // directly.
                    x += fontWidth * 5;
                    if (year == 0) {
                        double qty = rsHeader.getDouble("Quantity");
                        g.drawString(String.format("%, 12.3f", qty), x, y);
                        x += fontWidth * 13;
                    } else {
                        x += fontWidth * 4;
                    }

                    g.drawString(String.format("%, 12.3f", in), x, y);
                    x += fontWidth * 14;
                    g.drawString(String.format("%, 12.3f", out), x, y);
                    x += fontWidth * 14;
                    // The plus flag prints a sign on adjustments and net change, so decreases and
                    // increases both show one.
                    g.drawString(String.format("%,+12.3f", adj), x, y);
                    x += fontWidth * 14;
                    g.drawString(String.format("%,+12.3f", changed), x, y);

                    if (if1stCallPrint) {
                        totalCount++;
                    }
                }
                if (!next) {
                    // The totals line needs two more lines; if they do not fit, a further page is
                    // requested that runs no query and prints only the totals.
                    y += 2 * lineHeight;
                    if (y >= pageHeight) {
                        fromProductDB = null;
                        next = true;
                    } else {
                        x = fontWidth * 2;
                        g.drawString("** \u7e3d\u8a08\uff08\u7523\u54c1\u6578\uff09 : ", x, y);
                        String tot = String.valueOf(totalCount);
                        // Positions the count after the label; for 125 products, 3 digits give (3
                        // + 12) × 6 = 90 units.
                        x += fontWidth * (tot.length() + 12);
                        g.drawString(String.format("%, 8d", totalCount), x, y);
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
                // Stored so print can report the failure to the print job instead of ending the
                // page silently.
                printError = e;
            } finally {
                conn.close();
            }
        } catch (SQLException e) {
            e.printStackTrace();
            printError = e;
        } catch (IOException e) {
            e.printStackTrace();
            printError = e;
        }
        // Tries up to nine more times to draw the logo at its original position if it was not
        // loaded by the first draw.
        for (int i = 1;
                !load && i < 10; ++i) //retry drawing the logo while it is not ready
        {
            load = g2d.drawImage(logo, fontWidth, (int) pf.getImageableY() + lineHeight, img_width, img_Height, null);
            System.out.println("draw Image ok at end of page? " + load + ", tried " + i + " times.");
        }

        return next;
    }

}
