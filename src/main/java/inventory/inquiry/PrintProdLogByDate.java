/*
 * Draws a paged inventory log for one product: a header block, one row per stock movement from the
 * history tables and then the current tables, a running balance, and a closing totals line. Each
 * page runs its queries afresh and resumes from a cursor that the previous page set when a row no
 * longer fit: start date, WHJnl, Line, Seq and the running balance. print() saves that cursor when
 * a new page index arrives and restores it when the same page is requested again, so repeated
 * calls draw the same rows. printReport returns true while rows remain, and print() treats a false
 * result as the last page.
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
import java.util.Date;
import java.util.Locale;

import welleria.Class.Check;
import welleria.Class.Converter;
import welleria.Class.DBConnection;
import welleria.Entity.User;

public class PrintProdLogByDate implements Printable {
    private User curUser;
    private String product;
    private String start_Date;
    private double iniStockQty;
    /**
     * Resume cursor with line and seq: 0 means no page break has happened yet, and
     * Integer.MAX_VALUE means only the totals line is left for the next page.
     */
    private int whj = 0;
    private int line = 0;
    private int seq = 0;
    private Date startDateTitle;
    private boolean lastPage;
    /**
     * Lowest y a row may reach before the page breaks; rows are drawn while y stays below it.
     */
    private int pageHeight;
    /**
     * Rows counted across all pages for the totals line; only the first call for each page adds to
     * it, so redrawing a page does not inflate it.
     */
    private int count = 0;
    /**
     * X position of the next totals item; reset for each page before the rows are drawn.
     */
    private int lineCountX = 0;
    private Image logo;
    private String dbHeader = "InventoryCurHeader".toLowerCase();
    private String dbDetail = "InventoryCurDetail".toLowerCase();
    private String dbHisHeader = "InventoryHisHeader".toLowerCase();
    private String dbHisDetail = "InventoryHisDetail".toLowerCase();

    /**
     * Starts at -1 and gains one on the first call for each page, so getPages() gives the number
     * of distinct pages drawn so far.
     */
    private int totalPageNo;
    private int curPage;
    /**
     * True until a page index has been drawn once; it gates counting and tells print() whether to
     * restore the saved cursor.
     */
    private boolean if1stCallPrint = true;
    /**
     * Cursor as it stood at the start of the current page; these Prv fields are copied back before
     * each repeated call for that page.
     */
    private String startDatePrv;
    private int whjPrv = 0;
    private int linePrv = 0;
    private int seqPrv = 0;
    private double iniStockQtyPrv;
    /**
     * Failure caught inside printReport, which print() turns into a PrinterException and then
     * clears.
     */
    private Exception printError;

    public PrintProdLogByDate(String product, Date startDate, double iniStockQty, User user) {
        curUser = user;
        this.product = product;
        this.iniStockQty = iniStockQty;
        startDateTitle = startDate;
        // Stored as the string bound to the Date parameters of both inventory queries; it later
        // moves forward to the date of the row that broke a page.
        start_Date = Converter.toMySQLDateTime(startDate,true);
        SimpleDateFormat dateFormat = new SimpleDateFormat("MMM-dd-yyyy", Locale.US);
        curPage = 0;
        totalPageNo = -1;
        if1stCallPrint = true;
        startDatePrv = start_Date;
        iniStockQtyPrv = iniStockQty;

        // Keeps a 15-point bottom margin below the imageable height of the user's page format.
        pageHeight = (int) curUser.getPageFormat().getImageableHeight() - 15;
        lastPage = false;

        logo = Check.loadLogo(curUser);
    }

    /**
     * Only counts pages that print() has already drawn; before any printing it returns 0.
     */
    public int getPages() {
        return totalPageNo + 1;
    }

    @Override
    public int print(Graphics g, PageFormat pf, int pageIndex) throws PrinterException {

        // After the last page, any other index is refused, but the last page itself can still be
        // redrawn.
        if (lastPage && curPage != pageIndex)
            return NO_SUCH_PAGE;

        // Same index as before: a repeated call, so the cursor is rewound to the start of this
        // page. A new index: the cursor left by the previous page becomes this page's start point.
        if (pageIndex == curPage) {
            if (!if1stCallPrint) {
                start_Date = startDatePrv;
                whj = whjPrv;
                line = linePrv;
                seq = seqPrv;
                iniStockQty = iniStockQtyPrv;
            }
        } else {
            startDatePrv = start_Date;
            whjPrv = whj;
            linePrv = line;
            seqPrv = seq;
            iniStockQtyPrv = iniStockQty;
            if1stCallPrint = true;
        }

        // printReport moves the cursor forward and returns true only when rows or the totals line
        // are left for a later page.
        lastPage = !printReport(g, pf, pageIndex);
        if (printError != null) {
            PrinterException pe = new PrinterException(String.valueOf(printError.getMessage()));
            pe.initCause(printError);
            printError = null;
            throw pe;
        }
        // Counts a page only on its first call; with totalPageNo starting at -1, page 0 brings it
        // to 0 and getPages() to 1.
        if (if1stCallPrint)
            totalPageNo++;
        if (curPage != pageIndex) {
            curPage = pageIndex;
        }
        if1stCallPrint = false;

        return PAGE_EXISTS;
    }

    /**
     * Draws one page and returns true when more is left. Rows come first from the history tables,
     * then from the current tables, both in Date, WHJnl, Line, Seq order, and the running balance
     * in iniStockQty is updated per row.
     */
    private boolean printReport(Graphics g, PageFormat pf, int pageIndex) {
        Graphics2D g2d = (Graphics2D) g;
        int x, y;
        String subtitle;
        g2d.translate(pf.getImageableX(), pf.getImageableY());
        x = 0;
        // y starts at the imageable Y offset even though the origin has already been moved there,
        // so the content sits that much lower.
        y = (int) pf.getImageableY();

        Font font = new Font("SimSun", Font.PLAIN, 12);
        g2d.setFont(font);
        int fontHeight = font.getSize();
        // Half the 12-point size, 6, is the step unit for every column position; lineHeight is 15.
        int fontWidth = fontHeight / 2;
        int lineHeight = fontHeight + 3;

        float[] dash1 = {2f};
        g2d.setStroke(new BasicStroke(0.5f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 2f, dash1, 0f));

        //*** show logo ***
        int img_width = 110;
        int img_Height = 50;

        y += lineHeight;

        boolean load = g2d.drawImage(logo, fontWidth, y, img_width, img_Height, null);

        // With no logo the company name and title start 36 points from the left instead of after
        // the 110-point logo.
        if (logo == null)
            img_width = 0;
        y = (int) (y + lineHeight * 1.5);
        g2d.drawString(curUser.getCompany(), img_width + 3 * fontHeight, y);

        y = (int) (y + lineHeight * 1.5);
        font = new Font("SimSun", Font.BOLD, 20);
        g2d.setFont(font);
        String reportTitle = "Inventory Log Report";
        g2d.drawString(reportTitle, img_width + 3 * fontHeight, y);

        font = new Font("SimSun", Font.PLAIN, 12);
        g2d.setFont(font);

        //*** show print date ***
        y += lineHeight;
        g.drawString("   Print Date : " + DateFormat.getDateInstance(DateFormat.MEDIUM, curUser.getLocale()).format(new Date()), (int) (pf.getImageableWidth() - 200), y);

        //*** show page No. ***
        y += lineHeight * 2;
        g.drawString("Page : " + (pageIndex + 1), (int) (pf.getImageableWidth() - 80), y);

        //*** show product number line ***
        y += lineHeight;
        x = fontWidth * 2;
        subtitle = "Product Number : " + product;
        g.drawString(subtitle, x, y);

        //-- show start_date line --
        y += lineHeight;
        x = fontWidth * 2;
        subtitle = "Start from " + DateFormat.getDateInstance(DateFormat.MEDIUM, curUser.getLocale()).format(startDateTitle);
        g.drawString(subtitle, x, y);

        //*** show column header ***
        y += lineHeight;
        // Makes the column header start at least 80 points down (50 for the logo plus two lines)
        // whatever layout came before.
        if (y < (img_Height + 2 * lineHeight))
            y = img_Height + 2 * lineHeight;
        // Header offsets from 12 are 42, 120, 174, 228, 252, 306, 426 and 534; the row offsets
        // below differ from the price column on, since the numbers there are padded to fixed
        // widths.
        x = fontWidth * 2;
        g.drawString("WH", x, y);

        x += fontWidth * 5;
        g.drawString("Date", x, y);

        x += fontWidth * 13;
        g.drawString("Order#", x, y);

        x += fontWidth * 9;
        g.drawString("Type", x, y);

        x += fontWidth * 9;
        g.drawString("Rsn", x, y);

        x += fontWidth * 4;
        g.drawString("Cur", x, y);

        x += fontWidth * 9;
        g.drawString("U.Price/Cost", x, y);

        x += fontWidth * 20;
        g.drawString("Quantity", x, y);

        x += fontWidth * 18;
        g.drawString("Balance", x, y);

        y += lineHeight / 3;
        g.drawLine(0, y, (int) pf.getImageableWidth(), y);

        //*** start printing items ***
        boolean next = false;
        try {

            // DBConnection or getConnection can throw IOException, which the outer catch records.
            DBConnection db = new DBConnection();
            Connection conn = db.getConnection(false);

            // SQL and I/O failures are printed and kept in printError, which print() throws as a
            // PrinterException.
            try {
                PreparedStatement statBalHeader = conn.prepareStatement(
                        "SELECT * FROM stockbalheader WHERE CompanyCode = ? AND ProductNo = ?");

                ResultSet rsInventory = null;
                ResultSet rsBalHeader = null;
                String conditions = "a.CompanyCode = ? AND ProductNo = ? AND Date >= ?";
                if (whj != 0) {
                    // resume after the last row printed on the previous page
                    conditions += " AND (" + (whj == Integer.MAX_VALUE ? "" : "Date > ? OR ") + "(a.WHJnl = " + whj + " AND a.Line = " + line + " AND Seq >= " + seq + ") OR ";
                    // With whj at Integer.MAX_VALUE the Date clause is left out, so only rows
                    // whose WHJnl equals Integer.MAX_VALUE can match.
                    conditions += " (a.WHJnl = " + whj + " AND a.Line > " + line + ") OR ";
                    conditions += " (a.WHJnl > " + whj + ")) ";
                }
                String sql =  "SELECT * FROM " + dbHisHeader + " a JOIN " + dbHisDetail
                        + " b ON a.CompanyCode=b.CompanyCode AND a.WHJNL = b.WHJNL AND a.Line = b.Line" +
                        " WHERE " + conditions + " ORDER BY Date, a.WHJnl, a.Line, b.Seq";


                PreparedStatement statInventory = conn.prepareStatement(sql);
                // Parameter 4 exists only when the Date clause was added, so this flag must match
                // the test used to build conditions.
                bindInventoryConditions(statInventory, whj != 0 && whj != Integer.MAX_VALUE);
                rsInventory = statInventory.executeQuery();
                lineCountX = fontWidth * 2;
                // Records whether this page printed any history row; it decides which conditions
                // the current-table query uses.
                boolean comeOutFromHis = false;
                while ((rsInventory != null) && rsInventory.next()) {
                    comeOutFromHis = true;

                    y += lineHeight;

                    Date date = rsInventory.getDate("Date");
                    // The row that does not fit is not drawn; its keys become the cursor and the
                    // method returns true at once, so the totals line is not drawn on this page.
                    if (y >= pageHeight) {
                        start_Date = Converter.toMySQLDateTime(date,true);
                        whj = rsInventory.getInt("a.WHJnl");
                        line = rsInventory.getInt("a.Line");
                        seq = rsInventory.getInt("Seq");
                        next = true;
                        return next;
                    }

                    if (if1stCallPrint)
                        count++;

                    x = fontWidth * 2;
                    g.drawString(rsInventory.getString("WarehouseCode"), x, y);

                    x += fontWidth * 5;
                    g.drawString(DateFormat.getDateInstance(DateFormat.MEDIUM, curUser.getLocale()).format(date), x, y);

                    x += fontWidth * 13;
                    g.drawString(rsInventory.getString("OrderNumber"), x, y);

                    x += fontWidth * 9;
                    String type = rsInventory.getString("Type");
                    // Codes without a mapping are printed as they are.
                    String typePrt = type;
                    if (type.equalsIgnoreCase("I"))
                        typePrt = "Receive";
                    else if (type.equalsIgnoreCase("O"))
                        typePrt = "Delivery";
                    else if (type.equalsIgnoreCase("H"))
                        typePrt = "Dlv Prob";
                    else if (type.equalsIgnoreCase("A"))
                        typePrt = "Adjust";
                    else if (type.equalsIgnoreCase("E"))
                        typePrt = "Revalue";
                    else if (type.equalsIgnoreCase("T"))
                        typePrt = "Trf Out";
                    else if (type.equalsIgnoreCase("S"))
                        typePrt = "Trf In";
                    else if (type.equalsIgnoreCase("U"))
                        typePrt = "Unpk Out";
                    else if (type.equalsIgnoreCase("V"))
                        typePrt = "Unpk In";
                    g.drawString(typePrt, x, y);

                    x += fontWidth * 9;
                    g.drawString(rsInventory.getString("Reason"), x, y);

                    x += fontWidth * 4;
                    g.drawString(rsInventory.getString("Currency"), x, y);

                    x += fontWidth * 4;
                    g.drawString(String.format("%, 17f", rsInventory.getDouble("UnitPrice")), x, y);

                    x += fontWidth * 18;
                    double lineQty = rsInventory.getDouble("Quantity");
                    // Outgoing movements (T, U, H, O) are printed with a minus sign and lower the
                    // balance.
                    if (type.equalsIgnoreCase("T") || type.equalsIgnoreCase("U") || type.equalsIgnoreCase("H") || type.equalsIgnoreCase("O")) {
                        lineQty = 0 - lineQty;
                    }
                    g.drawString(String.format("%,+15.3f", lineQty), x, y);

                    x += fontWidth * 17;
                    // Revaluations change no quantity, so the balance skips them. Example: balance
                    // 100, then a Delivery of 30 prints -30.000 and balance 70.000.
                    if (!type.equalsIgnoreCase("E"))
                        iniStockQty += lineQty;

                    g.drawString(String.format("%, 15.3f", iniStockQty), x, y);
                }

                // Once history rows were printed on this page, every current-table row from
                // start_Date still follows them, so the resume filter is dropped.
                if (comeOutFromHis){
                    conditions = "a.CompanyCode = ? AND ProductNo = ? AND Date >= ?";
                }
                sql = "SELECT * FROM " + dbHeader + " a JOIN " + dbDetail +
                        " b ON a.CompanyCode=b.CompanyCode AND a.WHJNL = b.WHJNL AND a.Line = b.Line" +
                        " WHERE " + conditions + " ORDER BY Date, a.WHJnl, a.Line, b.Seq";


                statInventory.close();
                statInventory = conn.prepareStatement(sql);
                // No fourth parameter when the base conditions were restored or when the cursor is
                // at Integer.MAX_VALUE.
                bindInventoryConditions(statInventory, !comeOutFromHis && whj != 0 && whj != Integer.MAX_VALUE);
                rsInventory = statInventory.executeQuery();
                rsInventory.beforeFirst();
                while ((rsInventory != null) && rsInventory.next()) {
                    y += lineHeight;

                    Date date = rsInventory.getDate("Date");
                    if (y >= pageHeight) {
                        start_Date = Converter.toMySQLDateTime(date,true);
                        whj = rsInventory.getInt("a.WHJnl");
                        line = rsInventory.getInt("a.Line");
                        seq = rsInventory.getInt("Seq");
                        next = true;
                        return next;
                    }

                    if (if1stCallPrint)
                        count++;

                    x = fontWidth * 2;
                    g.drawString(rsInventory.getString("WarehouseCode"), x, y);

                    x += fontWidth * 5;
                    g.drawString(DateFormat.getDateInstance(DateFormat.MEDIUM, curUser.getLocale()).format(date), x, y);

                    x += fontWidth * 13;
                    g.drawString(rsInventory.getString("OrderNumber"), x, y);

                    x += fontWidth * 9;
                    String type = rsInventory.getString("Type");
                    String typePrt = type;
                    if (type.equalsIgnoreCase("I"))
                        typePrt = "Receive";
                    else if (type.equalsIgnoreCase("O"))
                        typePrt = "Delivery";
                    else if (type.equalsIgnoreCase("H"))
                        typePrt = "Dlv Prob";
                    else if (type.equalsIgnoreCase("A"))
                        typePrt = "Adjust";
                    else if (type.equalsIgnoreCase("E"))
                        typePrt = "Revalue";
                    else if (type.equalsIgnoreCase("T"))
                        typePrt = "Trf Out";
                    else if (type.equalsIgnoreCase("S"))
                        typePrt = "Trf In";
                    else if (type.equalsIgnoreCase("U"))
                        typePrt = "Unpk Out";
                    else if (type.equalsIgnoreCase("V"))
                        typePrt = "Unpk In";
                    g.drawString(typePrt, x, y);

                    x += fontWidth * 9;
                    g.drawString(rsInventory.getString("Reason"), x, y);

                    x += fontWidth * 4;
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
                    if (!type.equalsIgnoreCase("E"))
                        iniStockQty += lineQty;

                    g.drawString(String.format("%, 15.3f", iniStockQty), x, y);
                }

                // Rows are exhausted; the totals line needs two more line heights of room.
                if (!next) {
                    y += 2 * lineHeight;
                    if (y >= pageHeight){
                        next = true;
                        // Not enough room: the next page gets a cursor that excludes normal rows
                        // and carries the totals line.
                        whj = Integer.MAX_VALUE;
                    } else {
                        g.drawString("** Total Count : ", lineCountX, y);
                        // Totals items sit at x 12, 120, 318 and 450.
                        lineCountX += fontWidth * 18;
                        g.drawString(String.format("%, 7d", count), lineCountX, y);
                        lineCountX += fontWidth * 33;

                        g.drawString("Current Stock Qty : ", lineCountX, y);
                        lineCountX += fontWidth * 22;
                        statBalHeader.setString(1, curUser.getCompanyCode());
                        statBalHeader.setString(2, product);
                        rsBalHeader = statBalHeader.executeQuery();
                        double stockQty = 0;
                        // Reads the first matching balance row; with none found the stock shown is
                        // 0.
                        if (rsBalHeader != null && rsBalHeader.next()){
                            stockQty = rsBalHeader.getDouble(("Quantity"));
                        }

                        g.drawString(String.format("%, 17.3f", stockQty), lineCountX, y);
                    }

                }

                // Failures while closing are only printed and are not recorded in printError.
                try {
                    statBalHeader.close();
                    if (rsInventory != null)
                        rsInventory.close();
                    if (rsBalHeader != null)
                        rsBalHeader.close();
                    statInventory.close();
                    conn.close();
                } catch (SQLException e) {
                    e.printStackTrace();
                }

            } catch (SQLException e) {
                e.printStackTrace();
                printError = e;
            } finally {
                // Runs on every exit from the block, including the early returns at a page break.
                conn.close();
            }

        } catch (SQLException e1) {
            e1.printStackTrace();
            printError = e1;
        } catch (IOException e1) {
            e1.printStackTrace();
            printError = e1;
        }

        int i = 1;
        // drawImage returns false while the image is still loading, so the logo is redrawn at its
        // first position up to nine more times.
        while (!load && i < 10) {
            load = g2d.drawImage(logo, fontWidth, (int) pf.getImageableY() + lineHeight, img_width, img_Height, null);
            i++;
        }
        return next;
    }

    /**
     * Parameters 1 to 3 are company code, product and start date for the base conditions; the
     * fourth, when asked for, is the same date for the resume clause.
     */
    private void bindInventoryConditions(PreparedStatement stat, boolean resumeDate) throws SQLException {
        stat.setString(1, curUser.getCompanyCode());
        stat.setString(2, product);
        stat.setString(3, start_Date);
        if (resumeDate)
            stat.setString(4, start_Date);
    }
}
