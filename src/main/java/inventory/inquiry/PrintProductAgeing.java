/*
 * Renders a product ageing report through the java.awt.print Printable callback, reading stock
 * balance header rows, product units and per-location detail rows from the database. print decides
 * whether a page index is new or a repeat render, then hands off to printReport. printReport draws
 * the page heading and as many products as fit, then records in fromProductDB the product number
 * the next page must start from. Because the print system may render one page index more than
 * once, the starting product of the current page is saved in fromProductDBPrv and restored on
 * repeats, and grand totals grow only on the first render of each page. After the last product a
 * totals block is printed, possibly on a page of its own.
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
import java.util.Calendar;
import java.util.Date;

import welleria.Class.Check;
import welleria.Class.DBConnection;
import welleria.Entity.User;

public class PrintProductAgeing implements Printable{

    private User curUser;
    private String fromProduct;
    /**
     * Product number the current page's query starts from; printReport overwrites it with the
     * first product that did not fit, or with null when only the totals block remains.
     */
    private String fromProductDB;
    private String fromProductTitle;
    private String toProduct;
    /**
     * Set once printReport reports that no further page is needed; print then refuses any page
     * index other than the last one drawn.
     */
    private boolean lastPage;
    private int pageHeight;
    /**
     * Grand stock value, summed only on the first render of each page so that repeated renders do
     * not count a product twice.
     */
    private double totalAmt = 0;
    private int lineAmtX = 0;

    private Image logo;

    private String dbHeader = "StockBalHeader".toLowerCase();
    private String dbDetail = "StockBalDetail".toLowerCase();

    /**
     * Ageing thresholds in days, read in order: a detail row falls into the first bucket whose
     * threshold is at least its age.
     */
    private int[] ageingPeriod;

    private String cur = "";
    /**
     * One total per ageing bucket plus a final bucket for stock older than the last threshold,
     * accumulated under the same first-render rule as totalAmt.
     */
    private double[] amtPeriodTotal;

    /**
     * Midnight of the day this object was built, the reference point for each detail row's age.
     */
    private Date today;

    /**
     * totalPageNo starts at -1 and gains one per first render of a page; curPage is the page index
     * last rendered.
     */
    private int totalPageNo, curPage;
    /**
     * True while the page being rendered has not yet been drawn once; it gates the total
     * accumulation and the page count.
     */
    private boolean if1stCallPrint = true;
    /**
     * Starting product of the page index last seen, so a repeated render of that index can restart
     * from the same product.
     */
    private String fromProductDBPrv;

    /**
     * Both range ends empty means all products; the first page's query starts at fromProduct.
     */
    public PrintProductAgeing(String fromProduct, String toProduct, int[] ageDays, User user) {

        curUser = user;

        this.fromProduct = fromProduct;
        fromProductDB = fromProduct;
        fromProductTitle = fromProduct.trim();
        this.toProduct = toProduct;

        ageingPeriod = ageDays;

        curPage = 0;
        totalPageNo = -1;

        if1stCallPrint = true;
        fromProductDBPrv = fromProductDB;

        // Clearing hours, minutes and seconds makes ages count from the start of the current day.
        Calendar now = Calendar.getInstance();
        now.set(Calendar.HOUR_OF_DAY, 0);
        now.set(Calendar.MINUTE, 0);
        now.set(Calendar.SECOND, 0);
        today = now.getTime();

        // Example: ageDays {30, 60, 90} gives four totals, for up to 30, 31 to 60, 61 to 90 and
        // over 90 days.
        int arraySize = ageingPeriod.length + 1;
        amtPeriodTotal = new double[arraySize];
        for(int i=0; i<amtPeriodTotal.length; i++){
            amtPeriodTotal[i] = 0;
        }

        // The page-break test in printReport compares against this height from the user's stored
        // page format, not the PageFormat passed to print.
        pageHeight = (int) curUser.getPageFormat().getImageableHeight();
        lastPage = false;

        logo = Check.loadLogo(curUser);
    }

    /**
     * Number of distinct pages rendered so far: after the first render of page 0, totalPageNo is 0
     * and this returns 1.
     */
    public int getPages() {
        return totalPageNo+1;
    }

    /**
     * Returns NO_SUCH_PAGE to end the job; database errors surfaced as IllegalStateException are
     * rethrown as PrinterException.
     */
    @Override
    public int print(Graphics g, PageFormat pf, int pageIndex) throws PrinterException {

        // After the final page has been drawn, only a repeat of that same index is still rendered;
        // the next index ends the job.
        if (lastPage && curPage != pageIndex) {
            return Printable.NO_SUCH_PAGE;
        }
        // A repeat of the current index must restart from the product that index started with,
        // since the previous render advanced fromProductDB past it.
        if (pageIndex == curPage) {
            if (!if1stCallPrint) {
                fromProductDB = fromProductDBPrv; //还原fromProductDB
            }
        } else {
            // A new index: remember where it starts and mark it as a first render, so totals and
            // the page count are updated once.
            fromProductDBPrv = fromProductDB;
            if1stCallPrint = true;
        }
        try {
            // printReport returns true while more output remains, so its negation marks the last
            // page.
            lastPage = !printReport(g, pf, pageIndex);
        } catch (IllegalStateException e) {
            throw new PrinterException(e.getMessage());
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

    /**
     * Draws one page and returns whether another is needed. The heading is redrawn on every page,
     * followed by product blocks of four line heights each starting from fromProductDB, and the
     * totals block once the products run out.
     */
    private boolean printReport(Graphics g, PageFormat pf, int pageIndex) {
        Graphics2D g2d = (Graphics2D) g;
        g2d.translate(pf.getImageableX(), pf.getImageableY()); // imageXY是指printable areas的左上角的坐标

        int x = 0;
        int y = (int) pf.getImageableY();

        Font font = new Font("SimSun", Font.PLAIN, 12);
        g2d.setFont(font);
        int fontHeight = font.getSize();
        int fontWidth = fontHeight / 2;
        // With the 12-point font, fontWidth is 6 and lineHeight 15, so a column step of fontWidth
        // * 23 is 138 units.
        int lineHeight = fontHeight + 3;

        float[] dash1 = {2f};
        g2d.setStroke(new BasicStroke(0.5f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 2f, dash1, 0f));

        // draw logo
        int img_width = 110;
        int img_Height = 50;
        y += lineHeight;
        boolean load = g2d.drawImage(logo, fontWidth, y, img_width, img_Height, null);
        // Without a logo, the company name and title start at fontHeight * 3 instead of past the
        // image width.
        if (logo == null) {
            img_width = 0;
        }

        // print company name
        y += (int) ((double) lineHeight * 1.5);
        g2d.drawString(curUser.getCompany(), img_width + (fontHeight * 3), y);

        y += (int) ((double) lineHeight * 1.5);
        font = new Font("SimSun", Font.BOLD, 20);
        g2d.setFont(font);
        String reportTitle = "Product Ageing Report";
        g2d.drawString(reportTitle, img_width + (fontHeight * 3), y);

        font = new Font("SimSun", Font.PLAIN, 12);
        g2d.setFont(font);

        //print date and page no
        y += lineHeight;
        g.drawString("   Print Date : " + DateFormat.getDateInstance(DateFormat.MEDIUM, curUser.getLocale()).format(new Date()), (int) (pf.getImageableWidth() - 200), y);
        y += lineHeight * 2;
        g.drawString("Page :" + (pageIndex + 1), (int) (pf.getImageableWidth() - 80), y);
        y += lineHeight;// next line

        x = fontWidth * 2;
        String fromTo = "";
        if (fromProduct.equals("") && toProduct.equals("")) {
            fromTo = "All Product Numbers";
        } else {
            fromTo = "Product Number From " + fromProductTitle + " to " + toProduct.trim();
        }
        g.drawString(fromTo, x, y);
        y += lineHeight;// next line

        // Keeps the column headings below the logo area even if the heading text ended higher.
        if (y < img_Height + lineHeight * 2)
            y = img_Height + lineHeight * 2;

        x = fontWidth * 2;
        g.drawString("ProductNo", x, y);
        x += (fontWidth * 23);
        g.drawString("UOM", x, y);
        x += (fontWidth * (3+6));
        g.drawString("Quantity", x, y);
        x += (fontWidth * (4+6));
        g.drawString("FreeSampleQty", x, y);
        x += (fontWidth * (7+7));
        g.drawString("Cur", x, y);
        x += (fontWidth * (4+3));
        g.drawString("Avg Unit Cost", x, y);
        x += (fontWidth * (10+9));
        g.drawString("Stock Value", x, y);
        y += lineHeight;// next line

        x = fontWidth * (1);
        g.drawString("days:", x, y);
        x += (fontWidth * (3+5));
        // Bucket captions follow the thresholds: with {30, 60, 90} they read "<=30", "31-60",
        // "61-90", then ">90" after the loop.
        for(int i=0; i<ageingPeriod.length; i++){
            String ageTitle = "";
            if (i == 0)
                ageTitle = "<=";
            else
                ageTitle = (ageingPeriod[i-1] + 1) + "-";
            ageTitle = ageTitle + ageingPeriod[i];

            g.drawString(ageTitle, x, y);
            int j = 0;
            // For i below 2, j equals i, so captions are spaced 9, 10, 9, 9, then 10 font widths
            // for each further caption.
            if(i < 2){
                j = Math.min(2, i);
            }else if (i < 4){
                j = 0;
            }else {
                j = 1;
            }
            x += (fontWidth * (9+j));
        }
        x += (fontWidth * 3);
        g.drawString(">" + ageingPeriod[ageingPeriod.length-1], x, y);

        y += lineHeight / 3;
        g.drawLine(0, y, (int) pf.getImageableWidth(), y);

        boolean next = false;

        try {

            Connection conn = (new DBConnection()).getConnection(false);

            try {
                PreparedStatement statHeader = null;
                PreparedStatement statDetail = conn.prepareStatement("SELECT * FROM " + dbDetail
                        + " WHERE CompanyCode=? AND ProductNo =?");

                PreparedStatement statProduct = conn.prepareStatement("SELECT * FROM product WHERE ProductNo =?");

                String companyCode = String.valueOf(curUser.getCompanyCode());

                ResultSet rsHeader = null;
                String sqlHeader = "";
                String[] params = new String[0];
                // A null start means every product was drawn on an earlier page; no query runs and
                // only the totals block is printed.
                if (fromProductDB != null) {
                    String condition = "";
                    // Continuation pages of an all-products report query upward from their
                    // non-empty start, while the first page takes every product of the company.
                    if (fromProduct.equals("") && toProduct.equals("")) {
                        if (!fromProductDB.equals("")) {
                            condition = "CompanyCode=? AND "
                                    + "ProductNo >=?";
                            params = new String[] {companyCode, fromProductDB};
                        } else {
                            condition = "CompanyCode=?";
                            params = new String[] {companyCode};
                        }
                    } else {
                        // With a range, later pages keep toProduct as the upper bound and raise
                        // only the lower bound.
                        condition = "CompanyCode=? AND "
                                + "ProductNo >=? AND ProductNo <=?";
                        params = new String[] {companyCode, fromProductDB, toProduct};
                    }
                    sqlHeader = "SELECT * FROM " + dbHeader + " WHERE " + condition + " ORDER By ProductNo";
                }

                if (!sqlHeader.equals("")) {
                    statHeader = conn.prepareStatement(sqlHeader);
                    for (int i = 0; i < params.length; i++) {
                        statHeader.setString(i + 1, params[i]);
                    }
                    rsHeader = statHeader.executeQuery();
                }

                ResultSet rsDetail = null;
                int arraySize = ageingPeriod.length + 1; 
                int line = 0;
                while (rsHeader != null && rsHeader.next()) {
                    double qty = rsHeader.getDouble("Quantity");
                    // Products with zero or negative balance are skipped without using page space.
                    if(qty <= 0){
                        continue;
                    }
                    line++;

                    String productNo = rsHeader.getString("ProductNo");
                            
                    y += lineHeight;
                    // A product whose first line would land within three line heights of the page
                    // bottom is held over as the next page's start and not drawn here; the >=
                    // condition makes it the first product there.
                    if (y >= pageHeight - 3 * lineHeight) {
                        fromProductDB = productNo;
                        next = true;
                        break;
                    }

                    x = fontWidth * 2;
                    g.drawString(productNo, x, y);
                    x += fontWidth * 23;//6+8+7+2

                    //找出uom
                    statProduct.setString(1, productNo);
                    ResultSet rsProduct = statProduct.executeQuery();
                    String uom = "";
                    // A product missing from the product table prints an empty unit.
                    if(rsProduct != null && rsProduct.next()){
                        uom = rsProduct.getString("UOM");
                    }
                    g.drawString(uom, x, y);//uom
                    x += fontWidth * 2;

                    g.drawString(String.format("%, 15.3f", qty), x, y);
                    x += fontWidth * (9+6);

                    //within this product(no)
                    statDetail.setString(1, companyCode);
                    statDetail.setString(2, productNo);
                    rsDetail = statDetail.executeQuery();

                    double freeSample = 0;
                    double[] qtyPeriod = new double[arraySize];
                    for(int i=0; i<qtyPeriod.length; i++){
                        qtyPeriod[i] = 0;
                    }

                    while (rsDetail != null && rsDetail.next()) { //代表一个product(no)各地各warehouse各location的情况
                        Date inDate = rsDetail.getDate("InDate");
                        // A location's stock counts free, allocated and held quantity together.
                        double locQty = rsDetail.getDouble("FreeQty")+ rsDetail.getDouble("AllocateQty") + rsDetail.getDouble("HoldQty"); //location里这个product的qty

                        // Free sample stock is totalled separately and kept out of the age
                        // buckets.
                        if(rsDetail.getBoolean("FreeSample")){
                            freeSample += locQty;
                            continue;
                        }

                        boolean ok = false;
                        long age = Check.daysBetweenDates(inDate, today);
                        // Example with {30, 60, 90}: age 45 fails 30 and passes 60, landing in
                        // bucket 1; age 120 passes none and goes to the overflow bucket.
                        for (int i=0; i< ageingPeriod.length; i++){
                            if (age <= ageingPeriod[i]){
                                qtyPeriod[i] += locQty;
                                ok = true;
                                break;
                            }
                        }
                        if (!ok){
                            qtyPeriod[arraySize -1] += locQty;
                        }
                    }
                    double avgUCost = rsHeader.getDouble("AvgUnitCost");
                    double[] amtPeriod = new double[arraySize];
                    g.drawString(String.format("%, 15.3f", freeSample), x, y);
                    x += fontWidth * (13 + 3);

                    cur = rsHeader.getString("BaseCurrency");
                    g.drawString(cur, x, y);
                    x += fontWidth * 2;
                    g.drawString(String.format("%, 18f", avgUCost), x, y);
                    x += fontWidth * 18;
                    lineAmtX = x;
                    // Value excludes free samples: quantity 100, free samples 10 and unit cost 2.5
                    // give 225.00.
                    double productValue = (qty-freeSample) * avgUCost;
                    g.drawString(String.format("%, 17.2f", productValue), x, y);
                    if (if1stCallPrint) {
                        totalAmt += productValue;
                    }

                    y += lineHeight;// move to new line for qty per period
                    x = fontWidth * (1);
                    g.drawString(uom, x, y);
                    x += (fontWidth * 3);
                    for (int i=0; i<qtyPeriod.length; i++){
                        g.drawString(String.format("%, 9.0f", qtyPeriod[i]), x, y);
                        x += fontWidth*10;
                    }
                    y += lineHeight;// move to new line for amt
                    x = fontWidth * (1);
                    g.drawString(cur, x, y);
                    x += (fontWidth * 3);
                    
                    for (int i=0;  i<amtPeriod.length; i++){
                        // Each bucket's amount is its quantity times the product's average unit
                        // cost.
                        amtPeriod[i] = qtyPeriod[i] * avgUCost;
                        if (if1stCallPrint){
                            amtPeriodTotal[i] += amtPeriod[i];
                        }
                        g.drawString(String.format("%, 9.0f", amtPeriod[i]), x, y);
                        x += fontWidth * 10;                            
                    }
                    y += lineHeight;// move to new line
                }// for products ends
                
                // After the last product, the totals need two line heights of room; otherwise a
                // null start is stored and one more page is requested just for them.
                if (!next) {
                    y += 1 * lineHeight;
                    if (y < pageHeight - 2 * lineHeight) {
                        x = fontWidth * (1);
                        g.drawString("** Total : ", x, y);
                        int totalAmtX = fontWidth * 78 - 6;
                        g.drawString(String.format("%, 18.2f", totalAmt), totalAmtX, y);
                        y += lineHeight;
                        x = fontWidth * (1);
                        g.drawString(cur, x, y);
                        x += (fontWidth * 3);
                        for (int i=0; i <amtPeriodTotal.length; i++){
                            g.drawString(String.format("%, 9.0f", amtPeriodTotal[i]), x, y);
                            x += fontWidth*10;
                        }
                    } else {
                        fromProductDB = null;
                        next = true;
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
                throw new IllegalStateException(e);
            } finally {
                try {
                    conn.close();
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }

        } catch (SQLException e) {
            throw new IllegalStateException(e);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }

        // retry drawing the logo if it was not loaded yet
        for (int i=1; !load && i< 10; i++){
            load = g2d.drawImage(logo, fontWidth, (int) pf.getImageableY()+lineHeight, img_width, img_Height, null);
        System.out.println("draw Image ok at end of page? " + load + ", tried " + i + " times.");
        }
        
        return next;
    }
}
