/*
 * Prints a paged product run-rate report through the Java printing API. Each row is one product,
 * showing its stock balance, its delivery (O), receiving (I) and adjustment (A) quantities over a
 * date window, and stock divided by delivery. The print system calls print for each page index,
 * and may call it several times for the same page. print records the product each page starts
 * from, so a repeated call redraws the same rows, and then calls printReport. printReport draws
 * the page heading, queries the database, and draws rows until the usable page height runs out.
 * The resume product, page counters and running row count live in fields, so pages must be
 * requested in ascending index order.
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
import java.util.Calendar;
import java.util.Date;

import welleria.Class.Check;
import welleria.Class.Converter;
import welleria.Class.DBConnection;
import welleria.Entity.User;

public class PrintProductRunRate implements Printable{    
    private User curUser;
    private String fromProduct;     //from frmProduct input when start
    /**
     * Resume point for the product query. After a page fills up it holds the first product that
     * did not fit. It becomes null when every product is drawn but the total line did not fit, so
     * the next page runs no product query and prints only the total.
     */
    private String fromProductDB;   //the value from DB ResultSet query
    private String fromProductTitle;
    private String toProduct; 
    private Date startDateTitle;    // StartDateTitle = (acturalCutOffDate - configDays) for Title in the printReport
    private Date cutOffDate;
    private String startDate;       //Startdate = acturalCutOffDate - configDays (only include the day parts).    
    private String endDate;         //EndDate   = acturalCutOffDate (only include the day parts).    
    private int days;
    /**
     * Set to the inverse of printReport's result; once true, any page index other than the current
     * one gets NO_SUCH_PAGE.
     */
    private boolean lastPage;
    /**
     * Rows are drawn only while y stays below this; the 15-point margin keeps the last row off the
     * bottom edge.
     */
    private int pageHeight;
    /**
     * Running count of drawn rows across all pages, shown in the closing total. It is only bumped
     * on the first render of a page, so repeated calls do not double count.
     */
    private int line = 0;
    /**
     * Product-column x of the last drawn row, reused to place the total line; stays 0 if no row is
     * ever drawn.
     */
    private int lineCountX = 0;
    private Image logo;
    /**
     * Current-period transaction tables; their history counterparts follow and are read with the
     * same join and filter.
     */
    private String dbHeader = "InventoryCurHeader".toLowerCase();
    private String dbDetail = "InventoryCurDetail".toLowerCase();    
    private String dbHisHeader = "InventoryHisHeader".toLowerCase();
    private String dbHisDetail = "InventoryHisDetail".toLowerCase();    
    /**
     * Starts at -1 and gains one on the first render of each page, so after the job it holds the
     * last page index.
     */
    private int totalPageNo;
    private int curPage;
    
    private boolean if1stCallPrint = true;  //true on the first call of print for a page index
    /**
     * The product the current page started from, restored when the same page index is printed
     * again.
     */
    private String fromProductDBPrv;
    /**
     * Set by printReport on a database error and cleared by print once it has been rethrown.
     */
    private Exception printError;
        
    /**
     * Derives the date window by going back days calendar days from the cut-off. For example, a
     * cut-off on day D with days 30 gives a window from D minus 30 through D.
     */
    public PrintProductRunRate(final String fromProduct, final String toProduct, final Date cutOffDate, 
                            final int days, final User user) {
        this.curUser = user;
        this.fromProduct = fromProduct;
        this.fromProductDB = fromProduct;
        this.fromProductTitle = fromProduct.trim();
        this.toProduct = toProduct;
        this.cutOffDate = cutOffDate;
        this.days = days;
        java.util.Calendar startD = java.util.Calendar.getInstance();
        startD.setTime(cutOffDate);
        startD.add(java.util.Calendar.DATE, -1 * days);
        this.startDateTitle = startD.getTime();
        this.startDate = Converter.toMySQLDateTime(startD.getTime(), true);
        this.endDate = Converter.toMySQLDateTime(cutOffDate, true);
        this.curPage = 0;
        this.totalPageNo = -1;
        this.if1stCallPrint = true;
        this.fromProductDBPrv = fromProductDB;
        // Taken from the user's stored page format, not from the PageFormat later passed to print.
        this.pageHeight = (int) curUser.getPageFormat().getImageableHeight() - 15;
        lastPage = false;
        
        logo = Check.loadLogo(curUser);

        return;
    }
    
    /**
     * Number of pages rendered so far (totalPageNo starts at -1), so it is only the full count
     * once printing has finished.
     */
    public int getPages() {
        return totalPageNo + 1;
    }
        
    @Override
    public int print(Graphics g, PageFormat pf, int pageIndex) throws PrinterException {

        // After printReport reports no more rows, only a repeat call for that same final page
        // redraws; the next index ends the job.
        if (lastPage && curPage != pageIndex) {
            return Printable.NO_SUCH_PAGE;
        } else {
            if (pageIndex == curPage) {
                // A repeat call must start from the same product as the first call, or the page
                // would show the rows that belong to the following page.
                if (!if1stCallPrint) {
                    // The same page is printed again: restart from the product this page started with.
                    fromProductDB = fromProductDBPrv;
                }
            } else {
                // A new page: remember the product it starts with
                fromProductDBPrv = fromProductDB;
                if1stCallPrint = true;
            }
            
            // printReport returns true while more pages are needed.
            lastPage = !printReport(g, pf, pageIndex); // false when all printed out.
            // Wraps a stored database error as the PrinterException that print declares, keeping
            // the original as the cause, so the print job fails instead of printing a partial
            // report.
            if (printError != null) {
                PrinterException pe = new PrinterException(String.valueOf(printError.getMessage()));
                pe.initCause(printError);
                printError = null;
                throw pe;
            }

            // Counted only on the first render of each page index, so repeated calls for one page
            // add one page, not several.
            if (if1stCallPrint) {   //When go to next page at the first time, it means page number +1
                totalPageNo++;
            }
            
            if (curPage != pageIndex){
                curPage = pageIndex;
            }            
            
            if1stCallPrint = false;
            return Printable.PAGE_EXISTS;
        }
    }
    
        /**
         * Draws the heading and as many product rows as fit, starting at fromProductDB. It returns
         * true when rows remain for a later page, after moving fromProductDB to the product to
         * resume from.
         */
        private boolean printReport(Graphics g, PageFormat pf, int pageIndex) {

        Graphics2D g2d = (Graphics2D) g;
        // Moves the origin to the imageable area; every x and y below is relative to it.
        g2d.translate(pf.getImageableX(), pf.getImageableY());
        int x = 0;
        int y = (int) pf.getImageableY();

        Font font = new Font("SimSun", Font.PLAIN, 12);
        g2d.setFont(font);

        int fontHeight = font.getSize();
        int fontWidth = fontHeight / 2;
        int lineHeight = fontHeight + 3;

        float[] dash1 = {2.0f};
        g2d.setStroke(new BasicStroke(0.5f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 2.0f, dash1, 0.0f));

        int img_width = 110;         //Logo.gif width
        int img_Height = 50;         //Logo.gif height
        y += lineHeight;
        // drawImage returns false while the image is still loading; the loop at the end of the
        // method retries the draw.
        boolean load = g2d.drawImage(logo, fontWidth, y, img_width, img_Height, null);        
        // With no logo, the company name and title start near the left margin instead of beside
        // the image.
        if(logo == null)
            img_width = 0;          //if no Logo.gif, set img_width to 0;
        y = (int) (y + lineHeight * 1.5);        
        g2d.drawString(curUser.getCompany(), img_width + fontHeight * 3, y);
        y = (int) (y + lineHeight * 1.5);
                
        font = new Font("SimSun", Font.BOLD, 20);
        g2d.setFont(font);
        String reportTitle = "Product Run Rate Report";    //reportTitle
        g2d.drawString(reportTitle, img_width + fontHeight * 3, y);
        
        font = new Font("SimSun", Font.PLAIN, 12);
        g2d.setFont(font);
        y += lineHeight;
        g.drawString("   Print Date : " + DateFormat.getDateInstance(
                DateFormat.MEDIUM, curUser.getLocale()).format(new Date()), (int) (pf.getImageableWidth() - 200), y);
        y += lineHeight * 2;
        g.drawString("Page : " + (pageIndex + 1), (int) (pf.getImageableWidth() - 80), y);

        y += lineHeight;
        x = fontWidth * 2;
        String fromTo = "";
        // Both bounds blank means every product; otherwise the title shows the range as entered.
        if (this.fromProduct.equals("") && this.toProduct.equals("")) {
            fromTo = "* All Product Numbers;`";
        } else {
            fromTo = "Product Number From " + this.fromProductTitle + " to " + this.toProduct.trim() + ";";
        }
        g.drawString(fromTo, x, y);

        y += lineHeight;        
        x = fontWidth * 2;
        fromTo = "From " + DateFormat.getDateInstance(DateFormat.MEDIUM, curUser.getLocale()).format(this.startDateTitle);        
        fromTo += " To " + DateFormat.getDateInstance(DateFormat.MEDIUM, curUser.getLocale()).format(this.cutOffDate);
        fromTo += " total " + this.days + " days.";   
        fromTo += " Run Rate = Stock Qty/Delivery Qty in the period";
        
        g.drawString(fromTo, x, y);                

        y += lineHeight;
        // Keeps the column headings below the logo even when the text lines above are shorter than
        // the image.
        if (y < img_Height + 2*lineHeight) {
            y = img_Height + 2*lineHeight;
        }

        x = fontWidth * 2;
        g.drawString("ProductNo", x, y);
        x += fontWidth * 23;
        g.drawString("UOM", x, y);
        x += fontWidth * 8;
        g.drawString("Stock Qty", x, y);
        x += fontWidth * 12;
        g.drawString("Delivery Qty", x, y);        
        x += fontWidth * 14;
        g.drawString("Receiving Qty", x, y);
        x += fontWidth * 17;
        g.drawString("Adjust. Qty", x, y);
        x += fontWidth * 13;
        g.drawString("Run Rate", x, y);
        
        // A short gap, then a dashed rule (from the stroke set above) across the full width under
        // the headings.
        y += lineHeight / 3;
        g.drawLine(0, y, (int) pf.getImageableWidth(), y);

        boolean next = false;

        try {
            
            DBConnection db = new DBConnection();
            final Connection conn = db.getConnection(false);            
            try {
                final Statement statInventory = conn.createStatement();
                // Prepared once and rebound for each product to read that product's stock balance.
                final PreparedStatement statBalHeader = conn.prepareStatement(
                        "SELECT * FROM stockbalheader WHERE CompanyCode = ? AND ProductNo = ?");
                String sqlProduct = "";
                ArrayList<String> productParams = new ArrayList<>();
                if (fromProductDB != null) {
                    
                    String condition = "";
                    // All-products mode: the first page reads from the beginning, and later pages
                    // read from the resume product onward.
                    if(fromProduct.equals("") && toProduct.equals("")){
                        if ((this.fromProductDB).equals("")){
                            sqlProduct = "SELECT * FROM product ORDER By ProductNo";
                        } else {
                            sqlProduct = "SELECT * FROM product WHERE ProductNo >= ? ORDER By ProductNo";
                            productParams.add(fromProductDB);
                        }                        
                    } else {
                        // Range mode: the lower bound is the resume product, so later pages narrow
                        // the range while keeping the original upper bound.
                        condition = "ProductNo >= ? AND ProductNo <= ?";
                        productParams.add(fromProductDB);
                        productParams.add(toProduct);
                        sqlProduct = "SELECT * FROM product WHERE " + condition + " ORDER By ProductNo";
                    }                    
                }
                
                PreparedStatement statProduct = null;
                ResultSet rsProduct = null;                
                // With fromProductDB null no query runs, rsProduct stays null, the row loop is
                // skipped and only the total is drawn.
                if (!sqlProduct.equals("")) {                 
                    statProduct = conn.prepareStatement(sqlProduct);
                    for (int p = 0; p < productParams.size(); p++) {
                        statProduct.setString(p + 1, productParams.get(p));
                    }
                    rsProduct = statProduct.executeQuery(); 
                }
                
                // Parallel lists turned into a WHERE clause; index 1 is the product slot,
                // overwritten for each product.
                ArrayList<String> fields = new ArrayList<>();
                ArrayList<Object> values = new ArrayList<>();

                fields.add("a.CompanyCode");
                fields.add("ProductNo");
                values.add(curUser.getCompanyCode());
                values.add(null);
                
                ResultSet rsInventory = null;                
                ResultSet rsBalHeader = null;                
                while (rsProduct != null && rsProduct.next()) {
                    final String product = rsProduct.getString("ProductNo");
                    values.set(1, product);
                    
                    String conditions = Check.mergeConditionsByGivenLastOperator(fields, values, "");
                    // Both ends of the date window are inclusive.
                    conditions += " AND (Date >= '" + startDate + "'" + " AND Date <= '" + endDate + "') ";
                    String sql = "SELECT * FROM " + dbHisHeader + " a JOIN " + dbHisDetail + " b ON a.CompanyCode=b.CompanyCode AND a.WHJNL = b.WHJNL AND a.Line = b.Line"
                            + " WHERE " + conditions + " ORDER BY Date, a.WHJnl, a.Line, b.Seq";
                    
                    rsInventory = statInventory.executeQuery(sql);      
                    
                    double qtyO = 0;
                    double qtyI = 0;
                    double qtyA = 0;
                    
                    rsInventory.beforeFirst();
                    while(rsInventory != null && rsInventory.next()){
                        final String type = rsInventory.getString("Type");
                        
                        // Quantities are summed by transaction type; rows of any other type are
                        // ignored.
                        if (type.equals("O"))
                            qtyO += rsInventory.getDouble("Quantity");
                        else if (type.equals("I"))
                            qtyI += rsInventory.getDouble("Quantity");
                        else if (type.equals("A"))
                            qtyA += rsInventory.getDouble("Quantity");
                    }
                    
                    // Current-period rows are added into the same totals, so each figure covers
                    // both the history and current tables.
                    sql = "SELECT * FROM " + dbHeader + " a JOIN " + dbDetail + " b ON a.CompanyCode=b.CompanyCode AND a.WHJNL = b.WHJNL AND a.Line = b.Line"
                            + " WHERE " + conditions + " ORDER BY Date, a.WHJnl, a.Line, b.Seq";
                    rsInventory = statInventory.executeQuery(sql);                          
                    
                    rsInventory.beforeFirst();
                    while(rsInventory != null && rsInventory.next()){
                        final String type = rsInventory.getString("Type");
                        
                        if (type.equals("O"))
                            qtyO += rsInventory.getDouble("Quantity");
                        else if (type.equals("I"))
                            qtyI += rsInventory.getDouble("Quantity");
                        else if (type.equals("A"))
                            qtyA += rsInventory.getDouble("Quantity");
                    }
                                    
                    statBalHeader.setString(1, curUser.getCompanyCode());
                    statBalHeader.setString(2, product);
                    
                    rsBalHeader = statBalHeader.executeQuery();   
                    
                    double stockQty = 0;
                    // Only the first balance row is read; a product with no balance row counts as
                    // zero stock.
                    if (rsBalHeader != null && rsBalHeader.next()){                     
                        stockQty = rsBalHeader.getDouble("Quantity");
                    }
                    
                    // Products with no stock and no movement in the window are skipped and not
                    // counted.
                    if(qtyO != 0 || qtyI != 0 || qtyA != 0 || stockQty != 0 ){
                        y += lineHeight;
                        // A row that would cross the page bottom is not drawn; its product becomes
                        // the first row of the next page.
                        if (y >= pageHeight) {
                            fromProductDB = product;
                            next = true;
                            break;
                        }

                        if (if1stCallPrint){
                            line += 1;
                        }

                        x=fontWidth * 2;
                        g.drawString(product, x, y);
                        lineCountX = x;
                        
                        x += fontWidth * 23;
                        g.drawString(rsProduct.getString("UOM"), x, y);
                        
                        x += fontWidth * 2;
                        // Grouped, width 15, three decimals: 1234.5 prints as "      1,234.500".
                        g.drawString(String.format("%, 15.3f", stockQty), x, y);
                        
                        x += fontWidth * 15;
                        g.drawString(String.format("%, 15.3f", qtyO), x, y);
                                                
                        x += fontWidth * 15;
                        g.drawString(String.format("%, 15.3f", qtyI), x, y);
                        
                        x += fontWidth * 15;
                        g.drawString(String.format("%, 15.3f", qtyA), x, y);
                        
                        Double runRate = (double)0;
                        x += fontWidth * 17;
                        // Run rate is left blank when there were no deliveries; for example, stock
                        // 120 with delivery 40 prints 3.00.
                        if(qtyO != 0){
                            runRate = stockQty / qtyO;
                            g.drawString(String.format("%, 8.2f", runRate), x, y);
                        }
                    }        
                }                                          

                // The total line needs two line heights. If it does not fit, one more page is
                // requested that carries only the total.
                if (!next) {
                    y += 2 * lineHeight;
                    if (y >= pageHeight) {
                        fromProductDB = null;
                        next = true;
                    } else {        //only print for the last page
                        g.drawString("** Total Count : ", lineCountX, y);  
                        g.drawString(String.format("%, 7d", line), lineCountX + fontWidth * 18, y); 
                    }
                }

                // Statements and result sets are closed here only on the success path; the finally
                // block below closes the connection on every path.
                try {
                    if (rsProduct != null) {
                        rsProduct.close();
                    }
                    statBalHeader.close();
                    if (rsInventory != null) {
                        rsInventory.close();
                    }
                    if (rsBalHeader != null) {
                        rsBalHeader.close();
                    }
                    statInventory.close();
                    if (statProduct != null) {
                        statProduct.close();
                    }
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
        } catch (SQLException e){
            e.printStackTrace();
            printError = e;
        } catch (IOException e) {
            e.printStackTrace();
            printError = e;
        }           
        
        // *** Draw logo, retrying while the image is still loading ***
        int i = 1;
        // Redraws the logo at its original position until drawImage reports the image complete,
        // giving up after nine more attempts.
        while (!load) {
            load = g2d.drawImage(logo, fontWidth, (int) pf.getImageableY() + lineHeight, img_width, img_Height, null);
            i++;
            if (i >= 10) {
                break;
            }
        }        

        // True tells print that another page follows.
        return next;
    }       
}
