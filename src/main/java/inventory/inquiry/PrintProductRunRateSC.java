package inventory.inquiry;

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

public class PrintProductRunRateSC implements Printable{
    
    private User curUser;   // current User
    private String fromProduct;
    /**
     * Product number the next rendered page starts from; null means every product row has been
     * printed and only the product-count line is left to draw.
     */
    private String fromProductDB;
    private String fromProductTitle;    // from product no (on rpt title)
    private String toProduct ;         // to product
    private Date startDateTitle;
    private Date cutOffDate;
    private String startDate;
    private String endDate;
    private int days;
    /**
     * True once printReport reports that no further page is needed; after that, print rejects any
     * page index other than the current one.
     */
    private boolean    lastPage;
    /**
     * Baseline limit for rows, taken from the user's page format minus a 15-point margin; a row
     * whose y reaches this value is pushed to the next page.
     */
    private int pageHeight;
    /**
     * Running count of printed product rows across all pages, shown on the final count line; it
     * only grows on the first render of each page.
     */
    private int line = 0;
    /**
     * X position where product numbers were last drawn; the count line is aligned to it and stays
     * at 0 if no row was printed.
     */
    private int lineCountX = 0;
    private Image logo ;
    private String dbHeader = "InventoryCurHeader".toLowerCase();
    private String dbDetail = "InventoryCurDetail".toLowerCase();
    private String dbHisHeader = "InventoryHisHeader".toLowerCase();
    private String dbHisDetail = "InventoryHisDetail".toLowerCase();
    private int totalPageNo;
    private int curPage;
    /**
     * True until the current page index has been rendered once; it separates a first render from a
     * repeat, which must not change the counters.
     */
    private boolean if1stCallPrint = true;
    /**
     * Starting product of the page currently being rendered, used to rewind fromProductDB when the
     * same page is requested again.
     */
    private String fromProductDBPrv;
    /**
     * Failure caught during rendering; print turns it into a PrinterException and clears it.
     */
    private Exception printError;
    
    public PrintProductRunRateSC(String fromProduct, String toProduct, Date cutOffDate, int days,  User user) {
        this.curUser = user;
        this.fromProduct = fromProduct;
        this.fromProductDB = fromProduct;
        this.fromProductTitle = fromProduct.trim();
        this.toProduct = toProduct;
        this.cutOffDate = cutOffDate;
        this.days = days;
        
        // The start date is the cut-off date moved back by days; for example, a cut-off of the
        // 10th with days = 7 gives the 3rd, and both ends go into the queries as inclusive bounds.
        Calendar startD = Calendar.getInstance();
        startD.setTime(cutOffDate);
        startD.add(Calendar.DATE, (-1 * days));
        this.startDateTitle = startD.getTime();
        this.startDate = Converter.toMySQLDateTime(startD.getTime(), true);
        this.endDate = Converter.toMySQLDateTime(cutOffDate, true);
        
        this.curPage = 0;
        this.totalPageNo = -1;
        this.if1stCallPrint = true;
        this.fromProductDBPrv = fromProductDB;

        this.pageHeight = (int)curUser.getPageFormat().getImageableHeight() - 15;
        this.lastPage =false;

        logo = welleria.Class.Check.loadLogo(curUser);
    } 
    
    public int getPages() {
        // totalPageNo starts at -1 and grows once per first render of a page, so after three pages
        // have been rendered this returns 3, and it returns 0 before any printing.
        return totalPageNo + 1;
    }

    @Override
    public int print(Graphics g, PageFormat pf, int pageIndex) throws PrinterException {
        int result = 0;
        
        // A repeat request for the last rendered page is still allowed; any other index after the
        // last page ends the job.
        if (lastPage && curPage!=pageIndex) return Printable.NO_SUCH_PAGE;
        if(pageIndex==curPage){ // same page printed again (e.g. multiple copies): restart from the page's first product
            if (!if1stCallPrint) fromProductDB = fromProductDBPrv;
        } else {
            // A new page index starts from where the previous page stopped, so that position is
            // saved for possible repeats of this page.
            fromProductDBPrv = fromProductDB;
            if1stCallPrint = true;
        }
        
        // printReport returns true when rows remain for a following page, so its negation marks
        // this page as the last.
        lastPage = !printReport(g, pf, pageIndex);
        // Database or connection failures are caught inside printReport, so they are rethrown here
        // with the original exception attached as the cause.
        if (printError != null) {
            PrinterException pe = new PrinterException(String.valueOf(printError.getMessage()));
            pe.initCause(printError);
            printError = null;
            throw pe;
        }

        // Counting pages only on the first render keeps repeated renders of the same index from
        // inflating getPages.
        if(if1stCallPrint) totalPageNo++;
        if(curPage!=pageIndex) curPage = pageIndex;
        if1stCallPrint = false;
        result = Printable.PAGE_EXISTS;

        return result;
    }
    
    private boolean printReport(Graphics g, PageFormat pf, int pageIndex) {
        Graphics2D g2d = (Graphics2D) g;
        // After translating, drawing coordinates are relative to the imageable area's top-left
        // corner.
        g2d.translate(pf.getImageableX(), pf.getImageableY());  //Origine 0,0
 
        int x = 0;
        int y = (int) pf.getImageableY();
        
        Font font = new Font("新宋体", Font.PLAIN, 12);
        g2d.setFont(font);
        int fontHeight = font.getSize();
        // With a 12-point font this gives a column unit of 6 and a line step of 15, which every x
        // and y offset below is scaled by.
        int fontWidth = fontHeight/2;
        int lineHeight = fontHeight + 3;
        float dash1[] = {2.0f};
        g2d.setStroke(new java.awt.BasicStroke(
                 0.5f,                       // Width of stroke
                 java.awt.BasicStroke.CAP_BUTT,           // End cap style
                 java.awt.BasicStroke.JOIN_MITER,         // Join style
                 2.0f,                       // Miter limit
                 dash1,                      // Dash pattern
                 0.0f));                     // Dash phase
        
        int img_width = 110; int img_Height = 50;

        y = y+lineHeight;
        boolean load = g2d.drawImage(logo,fontWidth,y, img_width,img_Height,null);
        // Without a logo the company name and title move left to the margin instead of leaving a
        // 110-point gap.
        if(logo==null) img_width = 0;
        y = (int) (y+lineHeight*1.5);
        g2d.drawString(curUser.getCompany(),(img_width+fontHeight*3),y);
        y = (int) (y + (lineHeight * 1.5));
        font = new Font("新宋体", Font.BOLD, 20);
        g2d.setFont(font);
        String reportTitle = "产品周转期";
        g2d.drawString(reportTitle,(img_width+fontHeight*3),y);
        
        font = new Font("新宋体", Font.PLAIN, 12);
        g2d.setFont(font);

        y = y + lineHeight;
        g.drawString("打印日期："+DateFormat.getDateInstance(DateFormat.MEDIUM, curUser.getLocale()).format(new Date()),
                (int)(pf.getImageableWidth()-160), y);
        y = y + 2*lineHeight;
        g.drawString("第 "+(pageIndex+1)+" 页",(int)(pf.getImageableWidth()-80), y);
        
        // from product / to product
        y = y + lineHeight;
        x = 2 * fontWidth;
        String fromTo = "";
        if (fromProduct.equals("") && toProduct.equals("")) { 
            fromTo = "** 打印所有产品" ;
        } else {
            fromTo = "产品编号：从 " + fromProductTitle + " 至 " + toProduct.trim() +";" ;
        }
        g.drawString(fromTo, x, y );
        
        // from/to date, cut-off date, days
        y = y + lineHeight;
        x = 2 * fontWidth;
        fromTo = "从 " + DateFormat.getDateInstance(DateFormat.MEDIUM, curUser.getLocale()).format(startDateTitle);
        fromTo += " 至 " + DateFormat.getDateInstance(DateFormat.MEDIUM, curUser.getLocale()).format(cutOffDate);
        fromTo += " 共 " + this.days + " 天。" ;
        fromTo += "  周转期 = 当前库存数量 / 指定时期内送货数量" ;
        g.drawString(fromTo, x, y);
       
        // column headers
        y = y + lineHeight;
        // Keeps the column headers below the logo: with a logo height of 50 and a line step of 15,
        // y is at least 80.
        if (y < img_Height + lineHeight*2 ) y = img_Height + lineHeight*2;
        x = 2 * fontWidth;
        g.drawString("产品编号", x, y );
        // Header offsets add up to x = 12, 150, 204, 294, 384, 474 and 546; the row values below
        // use slightly different steps because their numbers are right-aligned in fixed-width
        // fields.
        x = x + 23*fontWidth;
        g.drawString("单位", x, y );
        x = x + 9*fontWidth;
        g.drawString("库存数量", x, y );
        x = x + 15*fontWidth;
        g.drawString("送货数量", x, y );
        x = x + 15*fontWidth;
        g.drawString("进货数量", x, y );
        x = x + 15*fontWidth;
        g.drawString("调整数量", x, y );
        x = x + 12*fontWidth;
        g.drawString("周转期", x, y );
        y = y + lineHeight/3;
        g.drawLine(0, y,(int) pf.getImageableWidth() ,y);

        boolean next=false; // Next Page 
        
        try {
            // Connection to mysql
            Connection conn = new DBConnection().getConnection(false);
            try {
                PreparedStatement statProduct = null; // select product to be printed
                Statement statInventory = conn.createStatement(); 
                PreparedStatement statBalHeader = conn.prepareStatement(
                        "SELECT * FROM stockbalheader WHERE CompanyCode = ? AND ProductNo = ?");
                String sqlProduct="";
                // A null position skips the product query, so no rows are read and only the count
                // line is attempted on this page.
                if (fromProductDB != null) {
                    String condition="";
                    if(fromProduct.equals("") && toProduct.equals("") ) {
                        // With no range given, an empty position means the first page and lists
                        // all products, while a non-empty one resumes at the product that
                        // overflowed the previous page.
                        if(fromProductDB.equals("")) {
                            sqlProduct = "SELECT * FROM product ORDER By ProductNo" ;
                            statProduct = conn.prepareStatement(sqlProduct);
                        } else {
                            sqlProduct = "SELECT * FROM product WHERE ProductNo >= ? ORDER By ProductNo"  ;
                            statProduct = conn.prepareStatement(sqlProduct);
                            statProduct.setString(1, fromProductDB);
                        }
                    } else {
                        // With a range, the lower bound is the resume position, which equals
                        // fromProduct on the first page, and the upper bound stays toProduct, both
                        // inclusive.
                        condition = "ProductNo >= ? AND ProductNo <= ?";
                        sqlProduct = "SELECT * FROM product WHERE "+ condition +" ORDER By ProductNo"  ;
                        statProduct = conn.prepareStatement(sqlProduct);
                        statProduct.setString(1, fromProductDB);
                        statProduct.setString(2, toProduct);
                    }
                }
                
                ResultSet rsProduct = null;
                ResultSet rsInventory = null;
                ResultSet rsBalHeader = null;
                if (statProduct != null) {rsProduct = statProduct.executeQuery();}
                
                // company / product conditions for the inventory queries
                ArrayList<String> fields = new ArrayList();
                ArrayList<Object> values = new ArrayList();                          
                fields.add("a.CompanyCode");  fields.add("ProductNo");  
                // The second value is a placeholder that is replaced with each product number
                // inside the loop, so the same field and value lists serve every product.
                values.add(curUser.getCompanyCode()); values.add(null); 
                String conditions = "";
                double qtyO = 0;
                double qtyI = 0;
                double qtyA = 0; 
                
                while(rsProduct != null && rsProduct.next()) {
                    String product = rsProduct.getString("ProductNo");
                    values.set(1, product);
                    conditions = Check.mergeConditionsByGivenLastOperator(fields, values,"");
                    // The date bounds are appended as quoted literals, so movements on both the
                    // start and the cut-off date are included.
                    conditions = conditions + " AND (Date >= '" + startDate + "' AND Date <= '" + endDate + "') ";
                    qtyO = 0; qtyI = 0; qtyA = 0; 
                    // history inventory
                    String sql = "SELECT * FROM " + dbHisHeader + " a JOIN "+ dbHisDetail + " b ON a.CompanyCode=b.CompanyCode AND a.WHJNL = b.WHJNL AND a.Line = b.Line WHERE " + conditions + " ORDER BY Date, a.WHJnl, a.Line, b.Seq"; 
                    rsInventory = statInventory.executeQuery(sql);
                    
                    rsInventory.beforeFirst();
                    while (rsInventory!=null && rsInventory.next()) {
                        String type = rsInventory.getString("Type");
                        if (type.equals("O")) qtyO = qtyO + rsInventory.getDouble("Quantity");
                        else if (type.equals("I")) qtyI = qtyI + rsInventory.getDouble("Quantity");
                        else if (type.equals("A")) qtyA = qtyA + rsInventory.getDouble("Quantity");
                    }
                    
                    //current Inventory
                    sql = "SELECT * FROM " + dbHeader + " a JOIN "+ dbDetail + " b ON a.CompanyCode=b.CompanyCode AND a.WHJNL = b.WHJNL AND a.Line = b.Line WHERE " + conditions + " ORDER BY Date, a.WHJnl, a.Line, b.Seq"; 
                    rsInventory = statInventory.executeQuery(sql);

                    rsInventory.beforeFirst();
                    while (rsInventory!=null && rsInventory.next()) {
                        String type = rsInventory.getString("Type");
                        if (type.equals("O")) qtyO = qtyO + rsInventory.getDouble("Quantity");
                        else if (type.equals("I")) qtyI = qtyI + rsInventory.getDouble("Quantity");
                        else if (type.equals("A")) qtyA = qtyA + rsInventory.getDouble("Quantity");
                    }
                    
                    // current stock balance
                    statBalHeader.setString(1, curUser.getCompanyCode());
                    statBalHeader.setString(2, product);
                    rsBalHeader = statBalHeader.executeQuery();
                    double stockQty = 0;
                    // A product with no balance row is treated as having a stock of 0.
                    if (rsBalHeader!=null && rsBalHeader.next()) stockQty = rsBalHeader.getDouble("Quantity");
                    
                    // Products with no movement and zero stock are neither drawn nor counted, and
                    // they do not use up a line.
                    if(qtyO == 0 && qtyI == 0 && qtyA == 0 && stockQty == 0) continue;
                    y = y + lineHeight;
                    
                    // The overflowing product is not drawn; it becomes the first product of the
                    // next page because the query resumes with ProductNo >= it.
                    if (y >= pageHeight) {
                        fromProductDB = product;
                        next = true;
                        break;
                    } 
                    
                    // Repeat renders of a page draw the same rows, so counting only on the first
                    // render keeps the total correct.
                    if (if1stCallPrint) line++;
                    
                    x = 2 * fontWidth;
                    g.drawString(product, x, y);
                    lineCountX = x;

                    x = x + 23 * fontWidth;
                    g.drawString(rsProduct.getString("UOM"), x, y);
                    
                    x = x + 2 * fontWidth;
                    // Each quantity is right-aligned in 15 characters with grouping and three
                    // decimals; for example, 1234.5 becomes "1,234.500" padded on the left.
                    g.drawString(String.format("%, 15.3f", stockQty), x, y);
                    
                    x = x + 15 * fontWidth;
                    g.drawString(String.format("%, 15.3f", qtyO), x, y);
                    
                    x = x + 15 * fontWidth;
                    g.drawString(String.format("%, 15.3f", qtyI), x, y);
                    
                    x = x + 15 * fontWidth;
                    g.drawString(String.format("%, 15.3f", qtyA), x, y);
                    
                    x = x + 17 * fontWidth;
                    Double runRate = 0d;
                    // The run rate is stock divided by the O total; for example, a stock of 120
                    // against 40 gives 3.00. It is left blank when the O total is zero, which
                    // avoids dividing by zero.
                    if (!(qtyO == 0)) {
                        runRate = stockQty / qtyO;
                        g.drawString(String.format("%, 8.2f", runRate), x, y);
                    } 
                }
                
                // The count line is drawn only after the last product has fit, two lines below the
                // last row.
                if(!next) {     
                    //line count
                    y = y + 2 * lineHeight;
                    if (y >= pageHeight) {
                        // If the count line does not fit, a null position makes the next page skip
                        // the product query and draw only the header and the count.
                        fromProductDB = null;
                        next = true;
                    } else {
                        g.drawString("** 产品个数：", lineCountX, y);
                        g.drawString(String.format("%, 7d",line),lineCountX + 18 * fontWidth, y);
                    }
                }
                // Resources are closed here on the normal path, and the finally block below closes
                // the connection again on every path, including failures.
                try {
                    if (rsProduct != null) rsProduct.close();
                    statBalHeader.close();
                    if (rsInventory != null) rsInventory.close();
                    if (rsBalHeader !=null)  rsBalHeader.close();
                    statInventory.close();
                    if (statProduct != null) statProduct.close();
                    conn.close();
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            } catch (SQLException e) {
                e.printStackTrace();
                // Storing the error lets print raise it, because this method only reports whether
                // another page follows.
                printError = e;
            } finally {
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
            // Connection setup can also fail with an IOException, which is reported in the same
            // way.
            printError = e;
        }
        
        int i = 1;
        // drawImage returns false while the image is still loading, so it is redrawn at the header
        // position up to nine more times.
        while(!load && i<10 ) {  //try to load logo few times;
            load = g2d.drawImage(logo,fontWidth,(int)pf.getImageableY()+lineHeight, img_width,img_Height,null);
            i++;
        }

        // True means rows or the count line remain for the next page index.
        return next;
    }
}
