/*
 * Renders a product ageing report as a java.awt.print Printable, reading stock balance headers,
 * their dated lots and product units over JDBC. print tracks which page index is being drawn and
 * which product each page starts from. A repeated call for the same index therefore redraws from
 * the same product and does not add to the running totals again. printReport draws the heading,
 * then walks header rows from that start product, splitting each product's lot quantities into age
 * buckets. It stops at the first product that no longer fits and stores it as the next page's
 * start; after the last product it draws a grand total, moved to an extra page if it does not fit.
 * Database errors are held in a field and rethrown by print as a PrinterException.
 */
package inventory.inquiry;

import java.awt.print.Printable;
import java.io.IOException;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.Date;

import welleria.Class.Check;
import welleria.Class.DBConnection;
import welleria.Entity.User;

public class PrintProductAgeingSC implements Printable {

  private User curUser;

  private String fromProduct; // non-db work, used for heading message print
  private String fromProductDB; // in the begining and end of each page, it
                                // should be changed
  private String fromProductTitle;
  /**
   * Upper bound of ProductNo, inclusive; when both bounds are empty the report covers every
   * product of the user's company.
   */
  private String toProduct;
  private boolean lastPage; // false for continue to next printPage
  private int pageHeight;
  private boolean ifReallyPrint = false;
  /**
   * Sum of product values over all pages, added only on the first draw of each page and shown in
   * the grand total row.
   */
  private double totalAmt = 0;
  private int lineAmtX = 0;
  private java.awt.Image logo;

  /**
   * Table names are lower-cased once here and concatenated into the SQL text.
   */
  private String dbHeader = "StockBalHeader".toLowerCase();
  private String dbDetail = "StockBalDetail".toLowerCase();
  /**
   * Upper day limits of the buckets; titles read "<=a", "a+1-b" … ">last", so the limits are read
   * as ascending, and at least one is needed because the last one is used for the ">" title.
   */
  private int[] ageingPeriod;
  private String cur=""; //last currency read from the header
  /**
   * Per-bucket amount totals across all products, one slot longer than ageingPeriod for stock
   * older than the last limit.
   */
  private double[] amtPeriodTotal;
  /**
   * Start of the day the instance was built (hours, minutes, seconds zeroed); every lot's age is
   * counted against this one date.
   */
  private java.util.Date today;
  // below are used for counting the printed pages
  private int totalPageNo;
  /**
   * Index of the page last drawn, compared with pageIndex to tell a repeated call from a new page.
   */
  private int curPage;
  /**
   * True until the first draw of the current page index finishes; gates totals and page counting.
   */
  private boolean if1stCallPrint = true;
  /**
   * Start product of the current page, copied back into fromProductDB when the same page index is
   * drawn again.
   */
  private String fromProductDBPrv;
  private Exception printError; // set when a page could not be read from the database

  public PrintProductAgeingSC(String fromProduct, String toProduct,
      int[] ageDays, User user) {
    curUser = user;
    this.fromProduct = fromProduct;
    fromProductDB = fromProduct;
    fromProductTitle=fromProduct.trim();
    this.toProduct = toProduct;
    ageingPeriod = ageDays;
    curPage = 0;
    // Starting at -1 makes getPages report 0 before any page and N after N distinct pages.
    totalPageNo = -1;
    if1stCallPrint = true;
    fromProductDBPrv = fromProductDB;
    java.util.Calendar now = java.util.Calendar.getInstance();
    now.set(java.util.Calendar.HOUR_OF_DAY, 0);
    now.set(java.util.Calendar.MINUTE, 0);
    now.set(java.util.Calendar.SECOND, 0);
    today = now.getTime();

    int arraySize = ageingPeriod.length + 1; // one bucket per period plus one for older stock
    amtPeriodTotal = new double[arraySize];
    for (int i = 0; i < amtPeriodTotal.length; i++) amtPeriodTotal[i]=0; // totals for the last page
    // Row overflow is checked against the user's page format, not the format later passed to
    // print.
    pageHeight = (int)curUser.getPageFormat().getImageableHeight();
    lastPage = false;
    ifReallyPrint = false;
    // The logo may be null; printReport then starts the heading text at the left margin instead of
    // after the logo.
    logo=Check.loadLogo(curUser);
  }

  // below are used for counting the printed pages
  public int getPages() {
    // For example, after pages 0, 1 and 2 were each drawn at least once, totalPageNo is 2 and this
    // returns 3.
    return totalPageNo + 1;
  }

  public int print(java.awt.Graphics g, java.awt.print.PageFormat pf,
      int pageIndex) throws java.awt.print.PrinterException {
    if (lastPage && curPage != pageIndex) { // previous page is already full
                                            // print, and this page require
                                            // again... so bye!
      return Printable.NO_SUCH_PAGE;
    }
    if (pageIndex == curPage) { // if same page need to re-print, this also
                                // consume one get PrintPage call.... remark1
      if (!if1stCallPrint) // and also remark2
        fromProductDB = fromProductDBPrv;
    } else { // another page picked to print: set 1stCallPrint true
      // A new page index: the start product left behind by the previous page becomes this page's
      // saved start.
      fromProductDBPrv = fromProductDB;
      if1stCallPrint = true; // for knowledge if 1st time print on this page!
    }

    // printReport returns true while rows or the grand total remain, so lastPage is set once a
    // page finishes the whole report.
    lastPage = !printReport(g, pf, pageIndex);
    // A database failure aborts the job rather than reporting the page; the field is cleared so it
    // is not thrown twice.
    if (printError != null) {
      java.awt.print.PrinterException pe = new java.awt.print.PrinterException(printError.toString());
      pe.initCause(printError);
      printError = null;
      throw pe;
    }
    if (if1stCallPrint) // only first call time can be increased! check with
                        // remark1 and remark2
      totalPageNo++;
    if (curPage != pageIndex)
      curPage = pageIndex;
    // Further calls for this same index now restore the saved start product and skip the totals.
    if1stCallPrint = false;
    return Printable.PAGE_EXISTS;
  }

  private boolean printReport(java.awt.Graphics g,
      java.awt.print.PageFormat pf, int pageIndex) {

    // Graphics2D
    java.awt.Graphics2D g2d = (java.awt.Graphics2D) g;
    g2d.translate(pf.getImageableX(), pf.getImageableY());

    // Line details
    int x = 0;
    int y = (int) pf.getImageableY();
    java.awt.Font font = new java.awt.Font("新宋体",
        java.awt.Font.PLAIN, 12);
    g2d.setFont(font);
    int fontHeight = font.getSize();
    // Half the font size is the unit for all column positions; with the 12 point font one unit is
    // 6, so the product column spans 23 × 6 = 138.
    int fontWidth = fontHeight / 2;
    int lineHeight = fontHeight + 3;
    // setup format for grid ruling
    float[] dash1 = { 2.0f };
    g2d.setStroke(new java.awt.BasicStroke(0.5f,java.awt.BasicStroke.CAP_BUTT,
        java.awt.BasicStroke.JOIN_MITER,2.0f,dash1, 0.0f));

    int img_width=110;
    int img_Height=50;
    y=y+lineHeight;
    // drawImage returns false while the image is not fully loaded; load drives the retries at the
    // end of the page.
    boolean load = g2d.drawImage(logo, fontWidth, y, img_width, img_Height, null); //draw logo
   // Without a logo the company name and title start at three font heights from the left edge.
   if (logo==null) img_width=0;	
    y=(int)(y+lineHeight*1.5);
    g2d.drawString(curUser.getCompany(), img_width+ fontHeight*3, y);

    y=(int)(y+lineHeight*1.5);
    font = new java.awt.Font("新宋体",
        java.awt.Font.BOLD, 20);
    g2d.setFont(font);
    String reportTitle = "产品库龄报表";
    g2d.drawString(reportTitle, img_width + fontHeight * 3, y);

    // draw current date at right top corner
    font = new java.awt.Font("新宋体",
            java.awt.Font.PLAIN, 12);
    g2d.setFont(font);
    y += lineHeight;
    g.drawString("打印日期 : " + java.text.DateFormat.getDateInstance(java.text.
                                                                DateFormat.MEDIUM,
         curUser.getLocale()).format(new java.util.Date()),
               (int) (pf.getImageableWidth() - 160), y);
    y += 2 * lineHeight;

    // page number
    g.drawString("第 " + (pageIndex + 1) + " 页", (int) (pf.getImageableWidth() - 80), y);

    y += lineHeight;

    x = fontWidth * 2;
    String fromTo="";
    if (fromProduct.equals("") && toProduct.equals(""))
         fromTo="** 打印所有产品" ;
    else fromTo="产品编号："+"从 "+fromProductTitle+" 至 "+toProduct.trim();
    g.drawString(fromTo, x, y);
    y += lineHeight;

    // Keeps the column headings below the logo block.
    if (y < (img_Height + 2 * lineHeight))
      y = img_Height + 2 * lineHeight;
    // -------------------------------------------------------------- start
    // printing for the column headings

    x = fontWidth * 2;
    g.drawString("产品编号", x, y) ; x += fontWidth * 23;
    g.drawString("单位", x, y) ; x += fontWidth * 13;
    g.drawString("数量", x, y) ; x += fontWidth * 7;
    g.drawString("免费样品数量", x, y) ; x += fontWidth * 13;
    g.drawString("币种", x, y) ; x += fontWidth * 8;
    g.drawString("平均单位成本", x, y) ; x += fontWidth * 21;
    g.drawString("库存金额", x, y) ;
    y += lineHeight;

    x = fontWidth * 1;
    g.drawString("天数:", x, y); x += fontWidth * (1 + 7);
    // For limits {30, 60, 90} the titles are "<=30", "31-60", "61-90", followed by ">90".
    for (int i = 0; i < ageingPeriod.length; i++) { // one title per period
      String ageTitle = "";
      if (i == 0)
        ageTitle = "<=";
      else
        ageTitle = (ageingPeriod[i - 1] + 1) + "-";
      ageTitle += ageingPeriod[i];
     g.drawString(ageTitle, x, y);
     int j = 0;
      // Title spacing is 9 units for i = 0, 10 for i = 1, 9 for i = 2 and 3, and 10 from i = 4 on.
      if (i < 2) {
        j = Math.min(2, i);
      } else if (i >= 4)
        j = 1;
      x += fontWidth * (9 + j);
    }
    x += (fontWidth * (3));
    g.drawString(">" + ageingPeriod[ageingPeriod.length - 1], x, y);

    y += lineHeight / 3;
    g.drawLine(0, y, (int)pf.getImageableWidth(), y);
    // -------------------------------------------------------------end printing
    // for the column headings

    boolean next = false;
    try {
      Connection conn = new DBConnection().getConnection(false);
      try {
       java.sql.PreparedStatement statHeader = null;
       java.sql.PreparedStatement statDetail = conn.prepareStatement("SELECT * FROM "+dbDetail+
                             " WHERE CompanyCode=? AND ProductNo =?");
       java.sql.PreparedStatement statProduct = conn.prepareStatement("SELECT * FROM product WHERE ProductNo =?");
        String sqlHeader = "";
        String[] headerParams = null;
        // A null start means the previous page ended just before the grand total; no query is run,
        // the loop is skipped and this page holds only the totals.
        if (fromProductDB != null) {
          String condition = "";
          // No range given: continue from the saved start product, or take the whole company when
          // the start is still empty.
          if (fromProduct.equals("") && toProduct.equals("")) {
            if (!fromProductDB.equals("")) {
              condition = "CompanyCode=? AND " +
                               "ProductNo >=?";
              headerParams = new String[] { String.valueOf(curUser.getCompanyCode()), fromProductDB };
            } else {
              condition = "CompanyCode=?";
              headerParams = new String[] { String.valueOf(curUser.getCompanyCode()) };
            }
          }
          else {
              // Explicit range: the lower bound is this page's start product (fromProduct on the
              // first page), the upper is toProduct; ORDER BY ProductNo keeps ">=" resuming at the
              // right product.
              condition = "CompanyCode=? AND " +
                                       "ProductNo >=?"
                                       + " AND ProductNo <=?";
              headerParams = new String[] { String.valueOf(curUser.getCompanyCode()), fromProductDB, toProduct };
          }
          sqlHeader= "SELECT * FROM "+dbHeader+" WHERE "+condition+
                                 " ORDER By ProductNo";
        }

        java.sql.ResultSet rsHeader = null;
        if (!sqlHeader.equals("")) {
          statHeader = conn.prepareStatement(sqlHeader);
          for (int i = 0; i < headerParams.length; i++)
            statHeader.setString(i + 1, headerParams[i]);
          rsHeader = statHeader.executeQuery();
        }
        int arraySize = ageingPeriod.length + 1; // one bucket per period plus one for older stock
        // while rsHeader not null and not end of line
        int line=0;
        while (rsHeader != null && rsHeader.next()) {
          double qty = rsHeader.getDouble("Quantity");
          if (qty <= 0)
            continue; // products without stock are not shown
          line++;
          String productNo = rsHeader.getString("ProductNo");
          y += lineHeight;

          // Each product uses three lines; if they will not fit, the product becomes the next
          // page's start before anything of it is drawn, so it appears there in full.
          if (y >= pageHeight - 3 * lineHeight) {
            fromProductDB = productNo;
            next = true;
            break;
          }
          //show data for header
          x = fontWidth * 2;
          g.drawString(productNo, x, y);
          x += fontWidth*23;
          statProduct.setString(1, productNo);
          java.sql.ResultSet rsProduct = statProduct.executeQuery();
          String uom="";
          // A product with no row in the product table shows an empty unit.
          if (rsProduct!=null && rsProduct.next()) uom = rsProduct.getString("UOM");
          g.drawString(uom, x, y);
          x+=fontWidth*2;
          g.drawString(String.format("%, 15.3f",qty),x,y);
          x+=fontWidth*15;
          statDetail.setString(1, String.valueOf(curUser.getCompanyCode()));
          statDetail.setString(2, productNo);
          java.sql.ResultSet rsDetail = statDetail.executeQuery();
          double freeSample=0;
          double[] qtyPeriod = new double[arraySize];
          for (int i = 0; i < qtyPeriod.length; i++)
            qtyPeriod[i] = 0;
          while (rsDetail != null && rsDetail.next()) {
            Date inDate = rsDetail.getDate("InDate");
            // A lot's quantity is its free, allocated and held quantities added together.
            double locQty=rsDetail.getDouble("FreeQty")+rsDetail.getDouble("AllocateQty")+rsDetail.getDouble("HoldQty");
            if (rsDetail.getBoolean("FreeSample")) {
              freeSample +=locQty;
              continue; //this is FS, sum it up and continue, the remaining if for normal only
            }
            boolean ok=false;
            long age=Check.daysBetweenDates(inDate,today);
           // Limits {30, 60, 90}: age 45 fails 30 and lands in bucket 1; age 120 matches no limit
           // and falls through to the last bucket, index 3.
           for (int i = 0; i < ageingPeriod.length; i++) { // first period that covers the age
              if (age <= ageingPeriod[i]) {
                qtyPeriod[i] += locQty;
                ok=true;
                break;
              }
            }
           if (!ok) qtyPeriod[arraySize-1] += locQty;
          }
          double avgUCost = rsHeader.getDouble("AvgUnitCost");
          double[] amtPeriod = new double[arraySize];
          g.drawString(String.format("%, 15.3f", freeSample), x, y);
          x += fontWidth*16;
          cur=rsHeader.getString("BaseCurrency");
          g.drawString(cur, x, y);
          x += fontWidth*2;
          g.drawString(String.format("%, 18f", avgUCost), x, y);
          x += fontWidth*18;
          lineAmtX=x;
          // Free samples carry no value: quantity 120, free 20 and cost 2.5 give 100 × 2.5 =
          // 250.00.
          double productValue = (qty-freeSample) * avgUCost;
          g.drawString(String.format("%, 17.2f",productValue), x, y);
          // Only the first draw of a page adds to the totals, so a repeated call for the same page
          // does not count them twice.
          if (if1stCallPrint)
            totalAmt += productValue;
          y += lineHeight;

          x = fontWidth * 1;
          g.drawString(uom, x, y);
          x += fontWidth*3;
          for (int i = 0; i < qtyPeriod.length; i++) {
            g.drawString(String.format("%, 9.0f",qtyPeriod[i]),x,y);
            x+=fontWidth*10;
          }
          y+=lineHeight;

          x = fontWidth * 1;
          g.drawString(cur, x, y);
          x += fontWidth*3;
          for (int i = 0; i < amtPeriod.length; i++) {
            amtPeriod[i] = qtyPeriod[i] * avgUCost;
            if (if1stCallPrint)
              amtPeriodTotal[i] += amtPeriod[i];
            g.drawString(String.format("%, 9.0f",amtPeriod[i]),x,y);
            x+=fontWidth*10;
          }
          y += lineHeight;
        } // end of details

        //print grand total
        if (!next) {
          y += 1 * lineHeight;
          // The grand total needs two lines; if they do not fit, it moves to the next page.
          if (y < pageHeight - 2 * lineHeight) {
            x = fontWidth * 1;
            g.drawString("** 共计 : ", x, y);
            int totalX = fontWidth * 78 - 6;
            g.drawString(String.format("%, 18.2f",totalAmt), totalX, y);
            y += lineHeight;

            x = fontWidth * 1;
            // The total row is labelled with the currency of the last product read.
            g.drawString(cur, x, y);
            x += fontWidth * 3;
            for (int i = 0; i < amtPeriodTotal.length; i++) {
              g.drawString(String.format("%, 9.0f", amtPeriodTotal[i]), x, y);
              x += fontWidth * 10;
            }
          }
          else {
             // The null start makes the next call skip the query and draw only the totals.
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
     // Kept for print, which rethrows it as a PrinterException.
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
   }catch (IOException e) {
    e.printStackTrace();
    printError = e;
   }
   // retry drawing the logo if it was not loaded yet
   for (int i=1;(!load) && i<10;i++){
	   load = g2d.drawImage(logo, fontWidth, (int)pf.getImageableY()+lineHeight, img_width, img_Height, null);
	   System.out.println("draw Image ok at end of page? "+load+", tried "+i+" times.");
   }
   // True asks print for another page starting from fromProductDB.
   return next; // false if all have finished
 }

}
