/*
 * Prints a paginated "product run rate" report through the Java print API, one row per product
 * with stock on hand, delivered, received and adjusted quantities over a date window. Each row's
 * run rate is current stock divided by deliveries. print is the entry point called by the printing
 * system. It decides whether the requested page exists, then has printReport draw the header and
 * as many product rows as fit. Rows are read from the database starting at the product saved in
 * fromProductDB. Because the print system may render the same page index more than once, the
 * starting product of each page is kept in fromProductDBPrv so a repeated call redraws identical
 * rows. An exception from the database work is parked in printError and rethrown from print.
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

import javax.swing.ImageIcon;

import welleria.Class.Check;
import welleria.Class.Converter;
import welleria.Class.DBConnection;
import welleria.Entity.User;

public class PrintProductRunRateTC implements Printable {
    
    private User curUser;   
    private String fromProduct;
    private String fromProductDB;
    private String fromProductTitle;
    private String toProduct;
    /**
     * Start of the reporting window, cutOffDate minus days, kept as a Date for the title line;
     * startDate and endDate hold the same two bounds as SQL date-time strings.
     */
    private Date startDateTitle;
    private Date cutOffDate;
    private String startDate;
    private String endDate;
    private int days;
    /**
     * Set after each render when printReport reports no further rows; once true, any page index
     * other than the current one is refused.
     */
    private boolean lastPage;
    /**
     * Lowest baseline, in points, that a detail or total line may use before the page counts as
     * full; 15 points are kept clear above the bottom of the imageable area.
     */
    private int pageHeight;
    /**
     * Count of products printed, shown in the closing total; it only grows on the first render of
     * a page so repeated renders do not count rows twice.
     */
    private int line = 0;
    /**
     * X position of the product column, reused to left-align the closing total line.
     */
    private int lineCountX = 0;
    private Image logo;
    private String dbHeader = "InventoryCurHeader".toLowerCase();
    private String dbDetail = "InventoryCurDetail".toLowerCase();
    private String dbHisHeader = "InventoryHisHeader".toLowerCase();
    private String dbHisDetail = "InventoryHisDetail".toLowerCase();   
    /**
     * Starts at -1 and goes up once per newly rendered page, so after page 0 has been drawn it is
     * 0 and getPages reports 1.
     */
    private int totalPageNo;
    private int curPage;
    /**
     * True until the current page index has been rendered once; it separates the first render of a
     * page from repeat renders of the same index.
     */
    private boolean if1stCallPrint = true;
    /**
     * Product number this page started from, restored before a repeat render so the page shows the
     * same rows again.
     */
    private String fromProductDBPrv;
    /**
     * Exception caught inside printReport, held until print can rethrow it as a PrinterException.
     */
    private Exception printError;
    
    public PrintProductRunRateTC(String fromProduct, String toProduct, Date cutOffDate, int days, User user) {
        curUser = user;
        this.fromProduct = fromProduct;
        this.fromProductDB = fromProduct;
        this.fromProductTitle = this.fromProduct.trim();
        this.toProduct = toProduct;
        this.cutOffDate = cutOffDate;
        this.days = days;
        Calendar startD = Calendar.getInstance();
        startD.setTime(cutOffDate);
        // Moves back by days calendar days, so days = 30 gives a window starting 30 days before
        // the cut-off date and ending on it.
        startD.add(Calendar.DAY_OF_MONTH, -1 * days);
        this.startDateTitle = startD.getTime();
        this.startDate = Converter.toMySQLDateTime(startD.getTime(), true);
        this.endDate = Converter.toMySQLDateTime(cutOffDate, true);
        this.curPage = 0;
        this.totalPageNo = -1;
        this.if1stCallPrint = true;
        this.fromProductDBPrv = this.fromProductDB;
        // Computed from the user's page format at construction, not from the PageFormat later
        // passed to print, so both should describe the same paper.
        this.pageHeight = (int) curUser.getPageFormat().getImageableHeight() - 15;
        this.lastPage = false;
        logo = Check.loadLogo(curUser); // load images 
    }
    
    /**
     * Only counts pages already rendered, so it reflects the full report only after printing has
     * run past the last page.
     */
    public int getPages() {
        return this.totalPageNo + 1;
    }
    
    @Override        
    public int print(Graphics g, PageFormat pf, int pageIndex) 
			   throws PrinterException {

        // The previous render found nothing left to print, so only a repeat of that same page is
        // allowed; the next index ends the job.
        if (this.lastPage && this.curPage != pageIndex) {
            return NO_SUCH_PAGE;
        }
        
        // A repeat call for the current page rewinds fromProductDB, which the earlier render moved
        // on to the first row that did not fit.
        if (pageIndex == this.curPage) {
            if (!this.if1stCallPrint) {
                this.fromProductDB = this.fromProductDBPrv;
            }
        } else {
            // A new page index: the start product left by the previous page becomes this page's
            // saved start, and the page is treated as a first render.
            this.fromProductDBPrv = this.fromProductDB;
            this.if1stCallPrint = true;
        }
                
        // printReport returns true when rows or the total line overflowed, so its negation marks
        // this as the last page.
        this.lastPage = !printReport(g, pf, pageIndex);
        if (printError != null) {
            // String.valueOf turns a null message into the text "null" instead of failing, and
            // initCause keeps the original SQL or I/O exception attached.
            PrinterException pe = new PrinterException(String.valueOf(printError.getMessage()));
            pe.initCause(printError);
            printError = null;
            throw pe;
        }
        
        // Only the first render of an index adds to the page total.
        if (this.if1stCallPrint) {
            this.totalPageNo++;
        } 
        
        if (this.curPage != pageIndex) {
            this.curPage = pageIndex;
        }        
        
        this.if1stCallPrint = false;        
        return PAGE_EXISTS;
    }
    
    /**
     * Draws one page: logo, company, title, print date, page number, filter and column headings,
     * then detail rows from fromProductDB onward. It returns true when a row or the total did not
     * fit, after storing in fromProductDB where the next page must begin; it is null when only the
     * total line remains.
     */
    private boolean printReport(Graphics g, PageFormat pf, int pageIndex) {
        
        String sqlProduct, condition;
        
        Graphics2D g2d = (Graphics2D) g;
        // Shifts the origin to the printable corner so later coordinates are relative to the
        // imageable area.
        g2d.translate(pf.getImageableX(), pf.getImageableY());
        
        int x = 0; 
        int y = (int) pf.getImageableY();
        Font font = new Font("SimSun", Font.PLAIN, 12);
        g2d.setFont(font);
        int fontHeight = font.getSize();
        // With the 12-point font this gives fontWidth 6 and lineHeight 15; every column offset
        // below is a multiple of fontWidth.
        int fontWidth = fontHeight / 2;
        int lineHeight = fontHeight + 3;
        float dash1[] = {2.0f};
        BasicStroke dashed =
            new BasicStroke(0.5f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 2.0f, dash1, 0.0f);
        g2d.setStroke(dashed);    

        boolean load;                
        int img_width = 110;
        int img_Height = 50;

        // Print logo        
        y = y + lineHeight;
        load = g2d.drawImage(logo, fontWidth, y, img_width, 
                             img_Height, null);
        // Without a logo the company name and title move to the left margin instead of leaving a
        // 110-point gap.
        if (logo == null) {
            img_width = 0;
        }
        
        // Print company name and report title
        y = (int) (y + lineHeight * 1.5);
        g2d.drawString(curUser.getCompany(), img_width + fontHeight * 3, y);
        y = (int) (y + lineHeight * 1.5);
        font = new Font("SimSun", Font.BOLD, 20);
        g2d.setFont(font);
        String reportTitle =  "產品周轉期";
        g2d.drawString(reportTitle, img_width + fontHeight * 3, y);
        font = new Font("SimSun", Font.PLAIN, 12);
        g2d.setFont(font);
        
        // Print printing date at top right corner
        y = y + lineHeight;
        g.drawString("列印日期：" + 
                     DateFormat.getDateInstance(DateFormat.MEDIUM, curUser.getLocale()).format(new Date()), 
                     (int) (pf.getImageableWidth() - 160), y);
                
        // Print page number at top right corner
        y = y + lineHeight * 2;
        g.drawString("第 " + (pageIndex + 1) + " 頁", 
                     (int) (pf.getImageableWidth() - 80), y);
        
        // Print query condition
        y = y + lineHeight;
        x = fontWidth * 2;
        String fromTo = "";
        if (this.fromProduct.equals("") && this.toProduct.equals("")) {
              fromTo ="** 列印所有產品";
        } else {
              fromTo = "產品編號：從 " + this.fromProductTitle + " 至 "+
                   this.toProduct.trim()+ ";";  
        }       
        g.drawString(fromTo, x, y);
        
        // Print query condition: date range and run rate formula
        y = y + lineHeight;
        x = fontWidth * 2;
        fromTo = "從 " + DateFormat.getDateInstance(DateFormat.MEDIUM, curUser.getLocale()).format(this.startDateTitle);
        fromTo = fromTo + " 至 " + DateFormat.getDateInstance(DateFormat.MEDIUM, curUser.getLocale()).format(this.cutOffDate);
        fromTo = fromTo + " 共 " + this.days + " 天。";
        fromTo = fromTo + "   周轉期 = 當前庫存數量 / 指定時期內送貨數量";
        g.drawString(fromTo, x, y);
                        
        // Print title
        y = y + lineHeight;
        // Keeps the column headings below the logo area, at least 50 + 2 × 15 = 80 points down.
        if (y < img_Height + lineHeight * 2) {
            y =  img_Height + lineHeight * 2;
        }
        x = fontWidth * 2;
        g.drawString("產品編號", x, y);               
        x += fontWidth * 23;
        g.drawString("單位", x, y);
        x += fontWidth * 9;
        g.drawString("庫存數量", x, y);
        x += fontWidth * 15;     
        g.drawString("送貨數量", x, y);
        x += fontWidth * 15;
        g.drawString("進貨數量", x, y);
        x += fontWidth * 15;
        g.drawString("調整數量", x, y);
        x += fontWidth * 12;
        g.drawString("周轉期", x, y);
        
        // Draw line
        y = y + lineHeight / 3;
        g.drawLine(0, y, (int) pf.getImageableWidth(), y);
        
        boolean next = false;
        // Print details
        try {
            Connection conn = new DBConnection().getConnection(false);  
            try {
                PreparedStatement statProduct = null;
                Statement statInventory = conn.createStatement();
                PreparedStatement statBalHeader = conn.prepareStatement(
                        "SELECT * FROM stockbalheader WHERE CompanyCode = ? AND ProductNo = ?");
                
                sqlProduct = "";
                ArrayList<String> productParams = new ArrayList<String>();

                // A null start product means every product row was printed on earlier pages; no
                // product query runs, and the page carries only headings and the total.
                if (this.fromProductDB != null) {
                    if (this.fromProduct.equals("") && this.toProduct.equals(""))  {
                        if (this.fromProductDB.equals(""))  {
                            sqlProduct = "SELECT * FROM product ORDER By ProductNo";
                        } else {
                            // When all products were requested, a continuation page restarts at
                            // the saved product; >= is inclusive because that product is the row
                            // that did not fit.
                            sqlProduct = "SELECT * FROM product WHERE ProductNo >= ? ORDER By ProductNo"; // NOI18N
                            productParams.add(this.fromProductDB);
                        }
                    } else {
                        // For a range, only the lower bound moves from page to page; the upper
                        // bound stays the user's toProduct, and both ends are inclusive.
                        condition = "ProductNo >= ? AND "
                                   + "ProductNo <= ?" ; // NOI18N                
                        productParams.add(this.fromProductDB);
                        productParams.add(this.toProduct);
                         sqlProduct = "SELECT * FROM product WHERE " + condition + " ORDER By ProductNo"; // NOI18N
                    }
                }
                ResultSet rsProduct = null;
                if (!sqlProduct.equals("")) {
                    statProduct = conn.prepareStatement(sqlProduct);
                    for (int p = 0; p < productParams.size(); p++) {
                        statProduct.setString(p + 1, productParams.get(p));
                    }
                    rsProduct = statProduct.executeQuery();
                }
                ArrayList<String> fields = new ArrayList<String>();
                ArrayList<Object> values = new ArrayList<Object>();
                fields.add("a.CompanyCode");
                fields.add("ProductNo");
                values.add(curUser.getCompanyCode());
                values.add(null);
                String sql;
                ResultSet rsInventory = null;
                ResultSet rsBalHeader = null;   
                while (rsProduct != null && rsProduct.next()) {
                    String product = rsProduct.getString("ProductNo");
                    // The second value slot is overwritten for each product so the same field and
                    // value lists build that product's condition.
                    values.set(1, product);
                    condition = Check.mergeConditionsByGivenLastOperator(fields, values, "");
                    // Both window bounds are inclusive, so movements dated on the start or the
                    // cut-off date are counted.
                    condition = condition + " AND (Date >= '" + this.startDate + "' AND Date <= '" + this.endDate + "') ";
                    sql = "SELECT * FROM " + dbHisHeader +
                              " a JOIN " + dbHisDetail +
                              " b ON a.CompanyCode=b.CompanyCode AND a.WHJNL = b.WHJNL AND a.Line = b.Line" + 
                              " WHERE " + condition +
                              " ORDER BY Date, a.WHJnl, a.Line, b.Seq";
                    // History tables are summed first, then the current tables with the same
                    // condition; the totals add both, so a movement is counted wherever it is
                    // stored.
                    rsInventory = statInventory.executeQuery(sql);
                    
                    rsInventory.beforeFirst();
                    String type;
                    double qtyO = 0;
                    double qtyI = 0;
                    double qtyA = 0;
                    while (rsInventory != null && rsInventory.next()) {
                        type = rsInventory.getString("Type");
                        if (type.equals("O")) { // Delivery
                            qtyO +=  rsInventory.getDouble("Quantity");
                        } else if (type.equals("I")) { // Purchase
                            qtyI +=  rsInventory.getDouble("Quantity");
                        } else if (type.equals("A")) { // Adjust
                            qtyA +=  rsInventory.getDouble("Quantity");
                        }
                    }
                    sql = "SELECT * FROM " + dbHeader +
                              " a JOIN " + dbDetail +
                              " b ON a.CompanyCode=b.CompanyCode AND a.WHJNL = b.WHJNL AND a.Line = b.Line" + 
                              " WHERE " + condition +
                              " ORDER BY Date, a.WHJnl, a.Line, b.Seq";
                    rsInventory = statInventory.executeQuery(sql);
                    
                    rsInventory.beforeFirst();
                    while (rsInventory != null && rsInventory.next()) {
                        type = rsInventory.getString("Type");
                        if (type.equals("O")) { // Delivery
                            qtyO +=  rsInventory.getDouble("Quantity");
                        } else if (type.equals("I")) { // Purchase
                            qtyI +=  rsInventory.getDouble("Quantity");
                        } else if (type.equals("A")) { // Adjust
                            qtyA +=  rsInventory.getDouble("Quantity");
                        }
                    }
                    // Stock on hand comes from the balance header for this company and product;
                    // with no balance row it stays 0.
                    statBalHeader.setString(1, String.valueOf(curUser.getCompanyCode()));
                    statBalHeader.setString(2, product);
                    rsBalHeader = statBalHeader.executeQuery();
                    double stockQty = 0;
                    if (rsBalHeader != null && rsBalHeader.next()) {
                        stockQty = rsBalHeader.getDouble("Quantity");
                    }
                
                    // Products with no movement and no stock are skipped entirely and do not count
                    // toward the product total.
                    if (!(qtyO == 0 && qtyI == 0 && qtyA == 0 && stockQty == 0)) {
                        y = y + lineHeight;
                        // A row that would cross pageHeight is not drawn; its product number is
                        // saved so the next page starts with it.
                        if (y >= this.pageHeight) {
                            this.fromProductDB = product;   
                            next = true;
                            break;
                        }
                        if (this.if1stCallPrint) {
                            this.line++;
                        }

                        x = fontWidth * 2;
                        g.drawString(product, x, y);
                        this.lineCountX = x;
                        x += fontWidth * 23;
                        g.drawString(rsProduct.getString("UOM"), x, y);
                        // Only 2 character widths after the unit column: the numbers are padded to
                        // 15 characters, so their right-aligned digits land under the wider
                        // heading offsets.
                        x += fontWidth * 2;
                        g.drawString(String.format("%, 15.3f", stockQty), x, y); 
                        x += fontWidth * 15;
                        g.drawString(String.format("%, 15.3f", qtyO), x, y); 
                        x += fontWidth * 15;     
                        g.drawString(String.format("%, 15.3f", qtyI), x, y); 
                        x += fontWidth * 15;
                        g.drawString(String.format("%, 15.3f", qtyA), x, y); 
                        x += fontWidth * 17;  
                        // For example, stock 300 and deliveries 120 give 300 / 120 = 2.50; with no
                        // deliveries the column is left blank rather than dividing by zero.
                        Double runRate = 0.0;
                        if (qtyO != 0) {
                            runRate = stockQty / qtyO;
                            g.drawString(String.format("%, 8.2f", runRate), x, y);    
                        }
                    }
                }
                
                // The total line needs two line heights; if they do not fit, fromProductDB becomes
                // null so one more page prints just the headings and total.
                if (!next) {                    
                    y = y + 2 * lineHeight;
                    if (y >= this.pageHeight) {
                        this.fromProductDB = null;   
                        next = true;
                    } else {
                        // Print total    
                        g.drawString("** 產品個數：", lineCountX, y);
                        g.drawString(String.format("%, 7d", this.line), lineCountX + fontWidth * 18, y);
                    }
                }  
                
                // Cleanup failures are only logged; they do not set printError, so the page still
                // counts as printed.
                try
                {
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
                }
                catch (SQLException e)
                {
                    e.printStackTrace();
                }
            }
            catch (SQLException e)   
            {
                e.printStackTrace();
                // Recording the error lets print rethrow it after this method returns false.
                printError = e;
                conn.close();
            }
        } catch (SQLException e) {
            e.printStackTrace();
            printError = e;
        } catch (IOException e) {
            e.printStackTrace();
            printError = e;
        }
        
        // Draw image
        int i = 1;
        // drawImage returns false while the image is still loading, so the logo is redrawn up to 9
        // more times at the same position used above.
        while (!load && i < 10) { // retry drawing the logo until it is loaded
            new ImageIcon(logo); // waits for the image to finish loading
            load = g2d.drawImage(logo, fontWidth,
                                 (int) pf.getImageableY() + lineHeight,
                                 img_width, img_Height, null);
            i++;
        }
        // True means more remains: either a product row or the closing total line overflowed.
        return next;
    }
}
