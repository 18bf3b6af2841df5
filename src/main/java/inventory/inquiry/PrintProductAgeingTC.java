/*
 * Prints a product ageing report through the Java printing API, one page per call. Each product in
 * the stock balance header table with a positive quantity gets three lines. The first shows
 * quantity, free-sample quantity, currency, average unit cost and value. The next two split the
 * product's batches by days since their in-date into age buckets, first as quantities and then as
 * values. The printing system may call print several times for the same page index, so print saves
 * and restores the paging cursor fromProductDB, which printReport reads as the first product of
 * the page and moves when the page fills. Grand totals build up across pages and are drawn after
 * the last product, on an extra page if they do not fit.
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

public class PrintProductAgeingTC implements Printable{
    private User curUser;
    
    /**
     * fromProductDB is the paging cursor, the product number the next page's query starts at. It
     * is null once only the totals remain to print. fromProductTitle is the trimmed input shown in
     * the heading.
     */
    private String fromProduct, fromProductDB, fromProductTitle;
    private String toProduct;
    /**
     * Set from printReport's result, so it becomes true once a page finishes without needing
     * another.
     */
    private boolean lastPage;
    private int pageHeight;
    /**
     * Grand total of product values. It is added to only on the first drawing of each page, so
     * reprints do not count a product twice.
     */
    private double totalAmt = 0;
    private int lineAmtX = 0;
    private Image logo;
    private Exception printError;
    private String dbHeader = "StockBalHeader".toLowerCase(),
                    dbDetail = "StockBalDetail".toLowerCase();
   
    /**
     * Upper day limits of the buckets, checked in order. A batch goes into the first bucket whose
     * limit its age does not exceed.
     */
    private int[] ageingPeriod;
    /**
     * Currency of the most recently printed product, reused on the totals line.
     */
    private String cur = "";
    private double[] amtPeriodTotal;
    
    
    /**
     * Start of today, the date every batch's age is measured against.
     */
    private Date today;
    
    //跳頁設定
    private int totalPageNo, curPage;
    private boolean if1stCallPrint = true;
    /**
     * Cursor value the current page started from, restored when the same page is drawn again.
     */
    private String fromProductDBPrv;

    public PrintProductAgeingTC(String fromProduct, String toProduct, int[] ageDays, User user) {
        this.curUser = user;        
        this.fromProduct = fromProduct;
        this.fromProductDB = fromProduct;
        this.fromProductTitle = fromProduct.trim();
        this.toProduct = toProduct;
        this.ageingPeriod = ageDays;
        
        //跳頁設定
        this.curPage = 0;
        // Starts at -1 so getPages returns 0 before any page has been drawn.
        this.totalPageNo = -1;
        this.if1stCallPrint = true;
        this.fromProductDBPrv = fromProductDB;
        
        Calendar now = Calendar.getInstance();
        now.set(Calendar.HOUR_OF_DAY, 0);
        now.set(Calendar.MINUTE, 0);
        now.set(Calendar.SECOND, 0);
        this.today = now.getTime();
        
        // One slot per limit plus one for ages beyond the last limit. For example, limits
        // {30,60,90} give 4 slots.
        int arraySize = this.ageingPeriod.length + 1; //最後加一個 > 的金額
        amtPeriodTotal = new double[arraySize];        
        for (int i = 0; i < amtPeriodTotal.length; i++) {
           amtPeriodTotal[i] = 0;
        }
        
        this.pageHeight = (int) (curUser.getPageFormat().getImageableHeight()); 
        this.lastPage = false;
        logo = Check.loadLogo(curUser);
    }
    
    //跳頁設定
    public int getPages()
    {
        // Counts only pages drawn so far, so it is complete only after the last page has been
        // printed.
        return totalPageNo+1;
    }
    
    @Override
    public int print(Graphics g, PageFormat pf, int pageIndex)
            throws PrinterException {
        
        //總頁數已經得到, 不需再跑
        if (lastPage && curPage != pageIndex) {
            return NO_SUCH_PAGE;
        }

        //與前次列印的頁次相同
        if (pageIndex == curPage)
        {
            //不是第一次列印，那一定是重印
            if (!if1stCallPrint) fromProductDB = fromProductDBPrv;
        }
        else
        {
            // A new page starts where the previous page left the cursor. That start is saved here
            // for later reprints of this page.
            fromProductDBPrv = fromProductDB;
            if1stCallPrint = true;
        }

        printError = null;
        boolean more = printReport(g, pf, pageIndex);
        // A database failure inside printReport is only recorded there, so it is turned into the
        // exception the printing system expects.
        if (printError != null) throw new PrinterException("Report data could not be read: " + printError);
        lastPage = !more;

        // The page count grows only on the first call for each page index.
        if (if1stCallPrint) totalPageNo++;
        if (curPage != pageIndex) curPage = pageIndex;
        if1stCallPrint = false;
        return PAGE_EXISTS;
    } 
    
    /**
     * Draws one page starting at fromProductDB and returns true when another page is needed.
     */
    private boolean printReport(Graphics g, PageFormat pf, int pageIndex) {     
        Graphics2D g2d = (Graphics2D) g;
        g2d.translate(pf.getImageableX(), pf.getImageableY());
        int x= 0;
        int y= (int)pf.getImageableY();
        
        Font font = new Font("SimSun",Font.PLAIN,12);  
        g2d.setFont(font);  
        // Half the point size serves as the column unit: 6 for a 12-point font. All x offsets
        // below are multiples of it.
        int fontHeight = font.getSize(); //12
        int fontWidth = fontHeight/2; //6
        int lineHeight=fontHeight+3;
        
        //虛線
        float[] dash1 = { 2f };
        g2d.setStroke(new BasicStroke(0.5f, BasicStroke.CAP_BUTT,
                        BasicStroke.JOIN_MITER, 2f, dash1, 0f));

        int img_width =110;
        int img_Height =50;
        
        y+=lineHeight;
        // drawImage returns false while the image is still loading. The draw is retried after the
        // page body.
        boolean load = g2d.drawImage(logo, fontWidth, y, img_width,img_Height,null);
        
        if (logo==null)
        {
            // Without a logo, the company name and title move to the left margin area.
            img_width=0;
        }
        
        y+=lineHeight*1.5;
        g2d.drawString(curUser.getCompany(),
                    img_width+fontHeight*3, y);
        
        y+=lineHeight*1.5;
        font = new Font("SimSun", Font.BOLD, 20);
        g2d.setFont(font); 
        String reportTitle="產品庫齡報表";
        g2d.drawString(reportTitle, img_width+fontHeight*3, y);

        
        font = new Font("SimSun",Font.PLAIN,12);  
        g2d.setFont(font);  
        
        y+=lineHeight;
        g.drawString("列印日期 : "+DateFormat.getDateInstance(DateFormat.MEDIUM, curUser.getLocale()).format(new Date()), 
                        (int)(pf.getImageableWidth()-160.0), y);
        
         y+=lineHeight*2;
         g.drawString("第 "+(pageIndex+1)+" 頁", 
                        (int)(pf.getImageableWidth()-80.0), y);
        
        //產品明細標題
        y+=lineHeight;
        x=fontWidth*2;
        String fromTo = "";
        if (fromProduct.equals("") && toProduct.equals("")) fromTo = "** 列印所有產品";
        else fromTo = "產品編號：從 "+fromProductTitle+ " 至 "+toProduct.trim();
        
        g.drawString(fromTo, x, y);
        
        y+=lineHeight;
        
        // Keeps the column headings below the logo area however short the heading lines were.
        if (y<img_Height+lineHeight*2) y=img_Height+lineHeight*2;
        //產品明細標題2
        x=fontWidth*2;
        g.drawString("產品編號", x, y);
        
        x+=fontWidth*23;
        g.drawString("單位", x, y);
        
        x+=fontWidth*13;
        g.drawString("數量", x, y);
        
        x+=fontWidth*7;   
        g.drawString("免費樣品數量", x, y);
        
        x+=fontWidth*13;  
        g.drawString("幣種", x, y);
        
        x+=fontWidth*8;        
        g.drawString("平均單位成本", x, y);
        
        x+=fontWidth*21;
        g.drawString("庫存金額", x, y);
        
        //天數
        y+=lineHeight;
        x=fontWidth*1;
        g.drawString("天數:", x, y);
        
        x+=fontWidth*8;
        // Builds titles like "<=30", "31-60", "61-90" from limits {30,60,90}. The final ">90" is
        // drawn after the loop.
        for (int i = 0; i< ageingPeriod.length; i++)
        {
            String ageTitle = "";
            if (i==0)
            {
                ageTitle = "<=";
            }
            else
            {
                ageTitle = (ageingPeriod[i-1]+1)+"-";
            }
            
            ageTitle = ageTitle+ageingPeriod[i];
            
            g.drawString(ageTitle, x, y);
            int j=0;
            // Extra width for some titles: i=0 adds 0, i=1 adds 1, i=2 and 3 add 0, and i>=4 adds
            // 1 font unit.
            if (i<2) j =Math.min(2, i);
            else if (i>=4) j=1;
            x+=fontWidth*(9+j);
        }
        //最後一個
        x+=fontWidth*3;
        g.drawString(">"+ageingPeriod[ageingPeriod.length - 1], x, y);  
        
        //虛線
        y+=lineHeight/3;
        g.drawLine(0, y, (int)pf.getImageableWidth(), y);
        
        //產品明細
        boolean next=false;
        
        Connection conn;
        try {
            conn = new DBConnection().getConnection(false);
            try {
            
                PreparedStatement statHeader = null;
                // The detail and product statements are prepared once per page and rebound for
                // each product.
                PreparedStatement statDetail = conn.prepareStatement("SELECT * FROM "+dbDetail+ " WHERE CompanyCode=? AND ProductNo =?");
                PreparedStatement statProduct = conn.prepareStatement("SELECT * FROM product WHERE ProductNo =?");
                
                String sqlHeader = "" ;
                String[] headerParams = {};
                // With a null cursor no header query runs, rsHeader stays null and the loop is
                // skipped, so only the totals are drawn.
                if (fromProductDB!=null)
                {   
                    String condition = "";
                    // With no range given, the first page reads every product of the company and
                    // later pages read from the cursor onward. With a range, pages read from the
                    // cursor up to toProduct inclusive, and on the first page the cursor equals
                    // fromProduct.
                    if (fromProduct.equals("") && toProduct.equals(""))
                    {
                        if (!fromProductDB.equals(""))
                        {
                            condition = "CompanyCode=? AND "
                                         + "ProductNo >=?";
                            headerParams = new String[] { String.valueOf(curUser.getCompanyCode()), fromProductDB };
                        }
                        else//所有產品
                        {
                            condition = "CompanyCode=?";
                            headerParams = new String[] { String.valueOf(curUser.getCompanyCode()) };
                        }
                    }
                    else
                    {
                        condition = "CompanyCode=? AND "
                                     + "ProductNo >=? AND ProductNo <=?";
                        headerParams = new String[] { String.valueOf(curUser.getCompanyCode()), fromProductDB, toProduct };
                    }
                    
                    sqlHeader = "SELECT * FROM "+dbHeader+ " WHERE "+condition+ " ORDER By ProductNo";
                }             
  
                ResultSet rsHeader = null;
                if (!sqlHeader.equals(""))
                {
                    statHeader = conn.prepareStatement(sqlHeader);
                    for (int i = 0; i < headerParams.length; i++) statHeader.setString(i + 1, headerParams[i]);
                    rsHeader = statHeader.executeQuery();
                }
                
                int arraySize = this.ageingPeriod.length + 1; //最後加一個 > 的金額
                
                int line = 0;
                while (rsHeader!=null && rsHeader.next()) {  
                    double qty = rsHeader.getDouble("Quantity");
                    // Rows with zero or negative quantity take no space and add nothing to the
                    // totals.
                    if (qty <= 0 ) continue; //異動用剩餘為 0 的不算
                    line++;    
                    String productNo = rsHeader.getString("ProductNo");
                    
                    y+=lineHeight;        
                    //空間不夠, 從此產品換頁
                    if (y>= pageHeight-3*lineHeight)
                    {
                        fromProductDB = productNo;
                        next = true;
                        break;
                    }
                    
                    x=fontWidth*2;
                    g.drawString(productNo, x, y);
   
                    //單位
                    x+=fontWidth*23;
                    statProduct.setString(1, productNo);
                    ResultSet rsProduct =statProduct.executeQuery();  
                    String uom = "";
                    // A product with no product-table row prints a blank unit.
                    if (rsProduct!=null && rsProduct.next())
                    {
                        uom = rsProduct.getString("UOM");
                    }
                    g.drawString(uom, x, y);
                    
                    //數量
                    x+=fontWidth*2;
                    g.drawString(String.format("%, 15.3f", qty), x, y);
                    
                    x+=fontWidth*15;
                    //看每個batch的控管天數
                    statDetail.setString(1, String.valueOf(curUser.getCompanyCode()));
                    statDetail.setString(2, productNo);
                    ResultSet rsDetail =statDetail.executeQuery();                    
                    
                    double freeSample = 0;
                    double[] qtyPeriod = new double[arraySize];
                    for (int i = 0; i < qtyPeriod.length; i++)
                    {
                        qtyPeriod[i] = 0;
                    }
                    
                    while (rsDetail!=null && rsDetail.next())
                    {
                        Date inDate = rsDetail.getDate("InDate");
                        // A batch's quantity is its free, allocated and held quantities added
                        // together.
                        double locQty = rsDetail.getDouble("FreeQty") + rsDetail.getDouble("AllocateQty") + rsDetail.getDouble("HoldQty");
                        // Free-sample batches count only toward freeSample. They go into no age
                        // bucket and add no value.
                        if (rsDetail.getBoolean("FreeSample"))
                        {
                            freeSample += locQty;
                            continue;
                        }
                        boolean ok = false;
                        long age = Check.daysBetweenDates(inDate, today);
                        // With limits {30,60,90}, age 45 fails 30 and fits 60, so it lands in slot
                        // 1. Age 120 fits none and falls to slot 3 below.
                        for (int i = 0; i< ageingPeriod.length; i++)
                        {                            
                            if (age <= ageingPeriod[i])
                            {
                                qtyPeriod[i] += locQty;
                                ok = true;
                                break;
                            }
                        }
                        
                        if (!ok) qtyPeriod[arraySize-1]+= locQty;
                    }
                    
                    //免費樣品數量
                    double avgUCost = rsHeader.getDouble("AvgUnitCost");
                    double[] amtPeriod = new double[arraySize];
                    
                    g.drawString(String.format("%, 15.3f", freeSample), x, y);
                    
                    x+=fontWidth*16;
                    //幣種
                    cur = rsHeader.getString("BaseCurrency");
                    g.drawString(cur, x, y);
                    
                    x+=fontWidth*2;
                    //平均單位成本
                    g.drawString(String.format("%, 18f", avgUCost), x, y);
                    
                    x+=fontWidth*18;
                    //庫存金額
                    lineAmtX=x;
                    // Free samples are left out of the value. For example, quantity 100 with 10
                    // free at cost 2.5 gives 225.00.
                    double productValue = (qty-freeSample)*avgUCost;
                    
                    g.drawString(String.format("%, 17.2f", productValue), x, y);  
                    
                    if (if1stCallPrint) totalAmt += productValue;
                    
                    //下一行
                    y+=lineHeight;         
                    x=fontWidth*1;
                    g.drawString(uom, x, y);
                    
                    x+=fontWidth*3;
                    // Second line: bucket quantities in columns 10 font units wide, the last one
                    // for ages beyond the last limit.
                    for (int i = 0; i< qtyPeriod.length; i++)
                    {
                        g.drawString(String.format("%, 9.0f", qtyPeriod[i]), x, y);
                        x += fontWidth*10;
                    }
                    
                    //下一行
                    y+=lineHeight;        
                    x=fontWidth*1;
                    g.drawString(cur, x, y);
                    
                    x+=fontWidth*3;
                    for (int i = 0; i< amtPeriod.length; i++)
                    {          
                        // Each bucket's value uses the product's average unit cost. The column
                        // totals, like totalAmt, grow only on the first drawing of a page.
                        amtPeriod[i] = qtyPeriod[i]*avgUCost;
                        if (if1stCallPrint) amtPeriodTotal[i] += amtPeriod[i];
                        g.drawString(String.format("%, 9.0f", amtPeriod[i]), x, y);
                        x += fontWidth*10;
                    }
                    
                    y+=lineHeight;
                    
                }
               
                // Totals are drawn only when every remaining product fit on this page.
                if (!next)
                {  
                    y+=1*lineHeight;
                    if (y<pageHeight-2*lineHeight)
                    {                      
                        x=fontWidth*1;
                        g.drawString("** 共計 : ", x, y);
                        // 78 font units is 468, the x where each product's value starts.
                        // Subtracting 6 compensates for the total's format being one character
                        // wider (18 against 17), so the right edges line up.
                        lineAmtX=fontWidth*(2+23+2+15+16+2+18)-6; //為了與下面的表格對齊
                        g.drawString(String.format("%, 18.2f", totalAmt), lineAmtX, y);  
                        
                        //下一行
                        y+=lineHeight;        
                        x=fontWidth*1;
                        g.drawString(cur, x, y);
                        
                        x+=fontWidth*3;
                        for (int i = 0; i< amtPeriodTotal.length; i++)
                        {
                            g.drawString(String.format("%, 9.0f", amtPeriodTotal[i]), x, y);
                            x += fontWidth*10;
                        }                           
                    }
                    else
                    {
                        // There is no room for the totals, so the cursor is nulled and the next
                        // page runs no query and prints only the totals.
                        fromProductDB = null;
                        next = true;
                    }
                }
                
                try {
                    if (rsHeader!=null) rsHeader.close();
                    statProduct.close();
                    statDetail.close();
                    if (statHeader!=null) statHeader.close();
                    conn.close();
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            } catch (SQLException e) {
                e.printStackTrace();
                // Recorded so print throws a PrinterException after this method returns.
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
            printError = e;
        }
        
        //圖檔可能尚未載入完成, 重畫幾次
        int j = 1;
        // Redraws the logo up to nine more times, using the same position as the first draw, until
        // drawImage reports it complete.
        while (!load && j<10)
        {
            load = g2d.drawImage(logo, fontWidth, (int)pf.getImageableY()+lineHeight, img_width,img_Height,null);
            System.out.println("draw Image ok at end of page? "+load+", tried "+j+" times.");
            j++;
        }        
        
        // True when the page ended early because of space, which tells print that the report
        // continues.
        return next;
    }

}
