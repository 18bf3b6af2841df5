/*
 * Prints a warehouse order as a paged report through the Java printing API. Each page has a
 * heading block with the logo, company, a title chosen by order type, order number, order date,
 * print date and print count; the order lines follow, each with its header row, product comments
 * and detail rows, and a grand total closes the report. The printer job calls print, which hands
 * each page to printReport. printReport queries the header, comment and detail tables from
 * positions held in the last entries of headValues, productValues and detailValues, and writes the
 * next position back into them when the page fills. setRestart must run before each job, as
 * actionPerformed does, to rewind those positions and the total.
 */
package inventory.print;

import java.awt.BasicStroke;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.io.IOException;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;

import javax.swing.JOptionPane;

import welleria.Class.Check;
import welleria.Class.DBConnection;
import welleria.Entity.User;

/**
 * As a Printable it renders pages, and as an ActionListener it starts the print job. One instance
 * holds the paging state for one order and is made ready for another run only by setRestart.
 */
public class PrintWHEOrderTC implements Printable, ActionListener {
  /**
   * Set from printReport's result: true once a page drew without overflowing. From then on only a
   * repeat call for that same page index is rendered, and any new index gets NO_SUCH_PAGE.
   */
  private boolean lastPage;
  /**
   * Starts at -1 and rises only on the first call for each page index; getPages adds one back.
   */
  private int totalPageNo;
  /**
   * Imageable height of the user's page format, compared with the running y position to decide
   * when a page is full.
   */
  private int pageHeight;
  /**
   * True when a page broke inside an order line's comments or details, so the next page resumes
   * that line without redrawing its header row.
   */
  private boolean skipCurHeadLine = false;

  /**
   * Index of the page last rendered; setRestart sets it to -1 so that index 0 counts as a new
   * page.
   */
  private int curPage;
  /**
   * True until a page index has been rendered once; it guards the page count and the running total
   * so that repeat calls for the same index add nothing.
   */
  private boolean if1stCallPrint = true;
  
  /**
   * Snapshot of the three cursor lists and the skip flag, taken when a new page index starts and
   * used to replay that page exactly on repeat calls.
   */
  private ArrayList<Object> headValuesPrv = new ArrayList<Object>();
  private ArrayList<Object> detailValuesPrv = new ArrayList<Object>();
  private ArrayList<Object> productValuesPrv = new ArrayList<Object>();
  private boolean skipCurHeadLinePrv = false;

  private Image logo;
  private String dbHeader;
  private String dbDetail;
  
  /**
   * Positions matter: the code reaches the last two entries by size()-2 and size()-1, which are
   * OrderNumber/Line in the head key, Line/Seq in the detail key and ProductNo/Line in the product
   * key; a null last entry means no resume point.
   */
  private ArrayList<String> headFields = new ArrayList<String>();
  private ArrayList<Object> headValues = new ArrayList<Object>();
  private ArrayList<String> detailFields = new ArrayList<String>();
  private ArrayList<Object> detailValues = new ArrayList<Object>();
  private ArrayList<String> productFields = new ArrayList<String>();
  private ArrayList<Object> productValues = new ArrayList<Object>();
  private User curUser;
  private String order_Type;
  private String order_Number;
  
  private Date orderDate;
  private String warehouse;
  /**
   * Sum of the line adjustment amounts across pages, drawn after the last line.
   */
  private double totalAmt = 0.0;
  /**
   * x of the amount column, saved when a header row is drawn so the line amount and the grand
   * total line up under it.
   */
  private int lineAmtX = 0;
  
  /**
   * Print count read at construction; the report shows it plus one.
   */
  private int printTimes;
  /**
   * Set by printReport when a database error is caught; print turns it into a PrinterException and
   * clears it.
   */
  private boolean readFailed = false;

  
  /**
   * Builds the key lists with null cursors and reads the order date, warehouse and print count
   * using the initial head key. The table names are lowercased for the queries in printReport,
   * while these lookups pass dbHName as given.
   */
  public PrintWHEOrderTC(String dbHName,String dbDName,String orderType, String orderNumber,User user){
    curUser = user;
    order_Type = orderType;
    order_Number = orderNumber;
    dbHeader = dbHName.toLowerCase();
    dbDetail = dbDName.toLowerCase();
    this.totalPageNo = -1;
    // The same page format is handed to the printer job in actionPerformed.
    this.pageHeight = (int) this.curUser.getPageFormat().getImageableHeight();
    lastPage = false;
    this.skipCurHeadLine = false;
    
    // printReport gives the logo zero width when this is null, which moves the company name and
    // title left.
    logo = Check.loadLogo(curUser);
    
    this.headFields.add("CompanyCode");
    this.headFields.add("Type");
    this.headFields.add("OrderNumber");
    this.headFields.add("Line");
    
    this.headValues.add(curUser.getCompanyCode());
    this.headValues.add(this.order_Type.trim());
    this.headValues.add(this.order_Number);
    this.headValues.add(null);

    this.detailFields.add("CompanyCode");
    this.detailFields.add("WHJnl");
    this.detailFields.add("Line");
    this.detailFields.add("Seq");
    
    this.detailValues.add(curUser.getCompanyCode());
    this.detailValues.add(null);
    this.detailValues.add(null);
    this.detailValues.add(null);
    
    this.productFields.add("ProductNo");
    this.productFields.add("Line");
    this.productValues.add(null);
    this.productValues.add(null);
    
    // Fills the snapshot lists to the same sizes as the live lists, since print later only
    // overwrites them with set.
    this.curPage = 0;
    if1stCallPrint = true;
    for(int i=0; i<this.headValues.size(); i++){
      this.headValuesPrv.add(this.headValues.get(i));
    }
    for(int i=0; i<this.detailValues.size(); i++){
      this.detailValuesPrv.add(this.detailValues.get(i));
    }
    for(int i=0; i<this.productValues.size(); i++){
      this.productValuesPrv.add(this.productValues.get(i));
    }
    this.orderDate = (Date) Check.getFieldValueFromDB(dbHName, this.headFields, this.headValues, "Date", "",false);
    this.warehouse = Check.getStrFieldFromDB(dbHName, this.headFields, this.headValues, "WarehouseCode");
    printTimes = Check.getIntFieldFromDB(dbHName, this.headFields, this.headValues, "PrintTimes");

  }

  
  /**
   * Rewinds state so the order can be printed again. It clears the page flags and the total,
   * restores the real order number (printReport may have replaced it) and nulls every resume
   * cursor; totalPageNo is left as it is.
   */
  public void setRestart(){
    lastPage = false;
    this.skipCurHeadLine = false;
    this.totalAmt = 0.0;
    // With -1, the job's first call, index 0, counts as a new page and takes a fresh snapshot.
    this.curPage = -1;
    this.headValues.set(this.headValues.size()-2, this.order_Number);
    this.headValues.set(this.headValues.size()-1, null);
    this.detailValues.set(this.detailValues.size()-2, null);
    this.detailValues.set(this.detailValues.size()-1, null);
    this.productValues.set(this.productValues.size()-2, null);
    this.productValues.set(this.productValues.size()-1, null);
  }
  
  /**
   * Counts page indexes rendered as a first call since construction.
   */
  public int getPages(){
    return totalPageNo+1;
  }
  /**
   * May be called several times per page index. Example: the first call for index 1 snapshots the
   * cursors that page 0 left, draws, counts the page and clears if1stCallPrint; a second call for
   * index 1 restores that snapshot, so the same rows are drawn again. Once printReport reports no
   * more data, the next new index returns NO_SUCH_PAGE and the job ends.
   */
  @Override
  public int print(Graphics g, PageFormat pf, int pageIndex)
      throws PrinterException {
    if(this.lastPage && this.curPage != pageIndex){
      return Printable.NO_SUCH_PAGE;
    }

    // On a new index the live cursors hold where the previous page stopped, so they are saved as
    // this page's start.
    if(pageIndex != this.curPage){
      for(int i=0; i<this.headValues.size(); i++){
        this.headValuesPrv.set(i, this.headValues.get(i));
      }
      for(int i=0; i<this.detailValues.size(); i++){
        this.detailValuesPrv.set(i, this.detailValues.get(i));
      }
      for(int i=0; i<this.productValues.size(); i++){
        this.productValuesPrv.set(i, this.productValues.get(i));
      }
      this.skipCurHeadLinePrv = this.skipCurHeadLine;
      this.if1stCallPrint = true;
    }else{
      // On a repeat call the cursors are rewound to this page's start, since the previous call
      // moved them on to the next page.
      if(!this.if1stCallPrint){
        for(int i=0; i<this.headValues.size(); i++){
          this.headValues.set(i,this.headValuesPrv.get(i));
        }
        for(int i=0; i<this.detailValues.size(); i++){
          this.detailValues.set(i,this.detailValuesPrv.get(i));
        }
        for(int i=0; i<this.productValues.size(); i++){
          this.productValues.set(i,this.productValuesPrv.get(i));
        }
      }
      this.skipCurHeadLine = this.skipCurHeadLinePrv;
    }
    // printReport returns true while more data remains.
    this.lastPage = !printReport(g, pf, pageIndex);
    // Raised after drawing so the job reports the failure, which actionPerformed shows in a
    // dialog; the flag is cleared first.
    if(this.readFailed){
      this.readFailed = false;
      throw new PrinterException("Database error while printing order " + order_Number);
    }
    if(this.if1stCallPrint){
      this.totalPageNo++;
    }
    if(this.curPage != pageIndex){
      this.curPage = pageIndex;
    }
    this.if1stCallPrint = false;
    
    return PAGE_EXISTS;
  }

  /**
   * Draws one page and advances the resume cursors. It returns true when the page filled before
   * the order ended, with the cursors on the first row still to print, and false once the grand
   * total is drawn.
   */
  private boolean printReport(Graphics g, PageFormat pf,int pageIndex) {
    Graphics2D g2d = (Graphics2D) g;
    
    g2d.translate(pf.getImageableX(), pf.getImageableY());
    int x = 0;
    int y = (int) pf.getImageableY();
    
    Font font = new Font("SimSun", Font.PLAIN, 11);
    g2d.setFont(font);
    // At size 11, fontWidth is 5 and lineHeight 14; column offsets are multiples of fontWidth,
    // e.g. fontWidth*27 = 135.
    int fontHeight = font.getSize();
    int fontWidth = fontHeight / 2;
    int lineHeight = fontHeight + 3;
    
    float [] dash1 = { 2f };
    g2d.setStroke(new BasicStroke(0.5f, BasicStroke.CAP_BUTT,
                                    BasicStroke.JOIN_MITER,
                                    2f, dash1, 0));
   
    //Draw Image Logo
    int img_width = 110;
    int img_Height = 50;
    y += lineHeight;
    // drawImage returns false while the image is not fully loaded; the result is kept for the
    // retry at the end.
    boolean load = g2d.drawImage(logo, fontWidth, y, img_width, img_Height, null);
    // With no logo the text starts at 3*fontHeight = 33 instead of 110 + 33.
    if (logo == null)    img_width = 0;
    // Draw Company
    Font fontForCompany = new Font("SimSun", Font.BOLD, 12);
    g2d.setFont(fontForCompany);
    y += lineHeight*1.5;
    g2d.drawString(this.curUser.getCompany(), img_width + fontHeight*3, y);
    
    // Draw Report Title
    y += lineHeight*1.5;
    font = new Font("SimSun", Font.BOLD, 20);
    g2d.setFont(font);
    
    String reportTitle = "";
    // A type code matching none of these leaves the title empty.
    if(this.order_Type.equals("I")){
      reportTitle = "Storage Order";
    }else if(this.order_Type.equals("O")){
      reportTitle = "Delivery Order";
    }else if(this.order_Type.equals("T")){
      reportTitle = "Tranfer Order";
    }else if(this.order_Type.equals("A")){
      reportTitle = "Quantity Adjustment Order";
    }else if(this.order_Type.equals("E")){
      reportTitle = "庫存成本調整單";
    }

    g2d.drawString(reportTitle, img_width + fontHeight*3, y);    

    // Draw Sheet No./date
    font = new Font("SimSun", Font.PLAIN, 11);
    g2d.setFont(font);
    
    y += lineHeight;
    // The right-hand info block starts 160 units from the right edge of the imageable area.
    int leftMargin = 160;
    g.drawString("單    號：" + order_Number, (int)(pf.getImageableWidth()-leftMargin), y);
    y += lineHeight;
    g.drawString("日    期：" + DateFormat.getDateInstance(DateFormat.MEDIUM,
        curUser.getLocale()).format(orderDate), (int)(pf.getImageableWidth()-leftMargin), y);
    y += lineHeight;
    
    // Draw Print date
    y += lineHeight;
    g.drawString("列印日期：" + DateFormat.getDateInstance(DateFormat.MEDIUM,
        curUser.getLocale()).format(new Date()), (int)(pf.getImageableWidth()-leftMargin), y);
    y += lineHeight;
    g.drawString("列印次數：" + (this.printTimes+1), (int)(pf.getImageableWidth()-leftMargin), y);

    y += 2*lineHeight;
    g.drawString("第 " + (pageIndex+1) + " 頁", (int)(pf.getImageableWidth()-80), y);

    //Draw Table title
    y += lineHeight;
    
    // Keeps the table below the logo, at least 50 + 2*14 = 78 down.
    if(y < (img_Height+lineHeight*2)) y = img_Height+lineHeight*2;
    
    // The first heading row labels the order-line columns; for type E the two price columns read
    // as cost before and after adjustment.
    x = fontWidth*2;
    g.drawString("行#", x, y);    
    x += fontWidth * 4;
    g.drawString("產品編號", x, y);
    x += fontWidth * 27;
    g.drawString("幣種", x, y);
    x += fontWidth * 11;
    if(this.order_Type.equalsIgnoreCase("E")){
      g.drawString("調整前單位成本", x, y);
    }else{
      g.drawString("單價", x, y);
    }
    x += fontWidth * 17;
    if(this.order_Type.equalsIgnoreCase("E")){
      g.drawString("調整後單位成本", x, y);
    }else{
      g.drawString("單價", x, y);
    }
    
    x += fontWidth * 16;
    g.drawString("倉庫", x, y);
    x += fontWidth * 11;
    g.drawString("庫存數量", x, y);
    x += fontWidth * 15;
    g.drawString("調整金額", x, y);

    // The second heading row labels the detail-row columns.
    y += lineHeight;
    x = fontWidth * 4;
    g.drawString("序#", x, y);
    x+=fontWidth*15;
    g.drawString("數量", x, y);
    x+=fontWidth*5;
    g.drawString("單位", x, y);
    x+=fontWidth*5;
    g.drawString("批號", x, y);
    x+=fontWidth*14;
    g.drawString("調整前本位成本", x, y);
    x+=fontWidth*17;
    g.drawString("調整後本位成本", x, y);
    x+=fontWidth*18;
    g.drawString("位置", x, y);
    x+=fontWidth*6;
    g.drawString("原因", x, y);
    x+=fontWidth*8;
    g.drawString("本位置調整金額", x, y);

    y += lineHeight/3;
    g.drawLine(0, y, (int) pf.getImageableWidth(), y);

    // Draw product and its details
    boolean next = false;
    // Each page opens its own connection; the three statements serve the nested header, comment
    // and detail queries, which stay open together.
    try {
      Connection conn = new DBConnection().getConnection(false);
      try {
        Statement statHeader = conn.createStatement();
        Statement statDetail = conn.createStatement();
        Statement statProduct = conn.createStatement();
        
        String condition = "";
        // A null Line cursor starts at the order's first line; otherwise '>=' is passed as the
        // last operator so the query resumes at the saved line.
        if(this.headValues.get(this.headValues.size()-1) == null){
          condition = Check.mergeConditionsByGivenLastOperator(headFields, headValues, "");
        }else{
          condition = Check.mergeConditionsByGivenLastOperator(headFields, headValues, ">=");
        }

        String dbProduct = "ProductComments".toLowerCase();
        String sqlHeader = "";
        if(condition.trim().equals("")){
          next = false;
        }else{
          sqlHeader = "SELECT * FROM " + dbHeader + 
                    " WHERE " + condition +
                    " ORDER By Line";
        }
        ResultSet rsHeader = statHeader.executeQuery(sqlHeader);
        double lineQty = 0.0;
        // One pass per order line in Line order; any break leaves with next true and the cursors
        // set for the next page.
        while (rsHeader != null && rsHeader.next()) {
          int headLineNo = rsHeader.getInt("Line");
          String productNo = rsHeader.getString("ProductNo");
          // Per-unit adjustment is BaseUnitPrice minus UnitPrice; e.g. 12.5 - 10.0 = 2.5, and
          // times the stock quantity it gives the line amount.
          double priceDif = rsHeader.getDouble("BaseUnitPrice");
          priceDif -= rsHeader.getDouble("UnitPrice");
          String reason = rsHeader.getString("Reason");
          int lineAmtY = 0;
          if(!this.skipCurHeadLine){
            // Draw Header information    
            y += lineHeight;
            
            // No room for the header row: the next page resumes at this line from its start, with
            // comments and details restarting too.
            if(y >= pageHeight){
              this.headValues.set(this.headValues.size()-1, headLineNo);
              this.productValues.set(this.productValues.size()-1, null);
              this.detailValues.set(this.detailValues.size()-1, null);
              next = true;
              this.skipCurHeadLine = false;
              break;
            }
            x = fontWidth * 2;
            g.drawString(String.format("%03d", headLineNo), x, y);
            x+=fontWidth * 4;
            g.drawString(productNo, x, y);
            x+=fontWidth * 27;
            g.drawString(rsHeader.getString("Currency"), x, y);
            x+=fontWidth * 7;
            
            g.drawString(String.format("%, 17f", rsHeader.getDouble("UnitPrice")), x, y);
            x+=fontWidth * 17;
            g.drawString(String.format("%, 17f", rsHeader.getDouble("BaseUnitPrice")), x, y);
            x+=fontWidth * 20;
            g.drawString(rsHeader.getString("WarehouseCode"), x, y);
            x+=fontWidth * 8;
            lineQty = getStockQtyExcludeFreeSample(productNo);
            g.drawString(String.format("%, 10.3f", lineQty), x, y);
            x+=fontWidth * 8;
            // The line amount is drawn at this saved spot after the details, once the whole line
            // has been handled.
            this.lineAmtX = x;
            lineAmtY = y;
            String remark = rsHeader.getString("Remark");
            // A non-empty remark takes an extra row under the header row.
            if(!remark.equals("")){
              // Display remark
              y += lineHeight;
              x = fontWidth * 4;
              g.drawString(remark, x, y);    
            }
            
          }
          this.skipCurHeadLine = false;
          // Comments are keyed by this line's product and resume at the saved comment Line when
          // that cursor is set; only PrintCode 3 or 9 rows print.
          this.productValues.set(0, productNo);
          if(this.productValues.get(this.productValues.size()-1) == null){
            condition = Check.mergeConditionsByGivenLastOperator(productFields, productValues, "");
          }else{
            condition = Check.mergeConditionsByGivenLastOperator(productFields, productValues, ">=");
          }
          String sqlProduct = "SELECT * FROM " + dbProduct + 
                            " WHERE "+ condition +
                            " AND (PrintCode = '3' OR PrintCode = '9') ORDER By Line";
          ResultSet rsProduct = statProduct.executeQuery(sqlProduct);
          int productLine = 0;
          while (rsProduct != null && rsProduct.next()) {
            y += lineHeight;
            if(y < pageHeight){
              x = fontWidth * 7;
              g.drawString(rsProduct.getString("Remark").trim(), x, y);
              productLine = rsProduct.getInt("Line");
            }else{
              // Page full inside the comments: the next page resumes this order line without its
              // header row, restarting comments at this comment's Line. The line amount is added
              // here because the detail block below is skipped once next is true.
              this.headValues.set(this.headValues.size()-1, headLineNo);
              this.skipCurHeadLine = true;
              this.productValues.set(this.productValues.size()-1, rsProduct.getString("Line"));
              if(this.if1stCallPrint){
                this.totalAmt += priceDif * lineQty;
              }
              this.detailValues.set(this.detailValues.size()-1, null);
              next = true;
              break;
            }
          }
          if(!next){
            // Last comment Line drawn plus one (1 if none was drawn), stored as the comment cursor
            // if the details overflow, so the next page starts after the comments already drawn.
            productLine++;
            // Details are keyed by the header row's journal number and line.
            int WHJnl = rsHeader.getInt("WHJnl");
            int line = rsHeader.getInt("Line");
            this.detailValues.set(1, WHJnl);
            this.detailValues.set(2, line);
            
            if(this.detailValues.get(this.detailValues.size()-1) == null){
              condition = Check.mergeConditionsByGivenLastOperator(detailFields, detailValues, "");
            }else{
              condition = Check.mergeConditionsByGivenLastOperator(detailFields, detailValues, ">=");
            }
            String sqlDetail = "SELECT * FROM " + dbDetail +
                               " WHERE " + condition +
                               " ORDER By Seq";
            ResultSet rsDetail = statDetail.executeQuery(sqlDetail);
            String uom = rsHeader.getString("UOM");
            double linePrintedQty = 0.0;
            // Once next is set the loop keeps reading but draws nothing, so the first Seq that did
            // not fit is the one saved.
            while (rsDetail != null && rsDetail.next()) {
              y += lineHeight;
              int detailSeq = rsDetail.getInt("Seq");
              if(y >= pageHeight && !next){
                this.headValues.set(this.headValues.size()-1, headLineNo);
                this.skipCurHeadLine = true;
                this.productValues.set(this.productValues.size()-1, productLine);
                this.detailValues.set(this.detailValues.size()-1, detailSeq);
                next = true;
              }
              if(!next){
                // Draw detail infomation
                linePrintedQty += rsDetail.getDouble("Quantity");
                x = fontWidth * 4;
                g.drawString(String.format("%03d", detailSeq), x, y);
                x += fontWidth * 1;
                g.drawString(String.format("%, 17.3f", rsDetail.getDouble("Quantity")), x, y);
                x += fontWidth * 19;
                g.drawString(uom, x, y);
                x += fontWidth * 4;
                g.drawString(rsDetail.getString("DateCode"), x, y);
                x += fontWidth * 11;
                
                g.drawString(String.format("%, 17f", rsDetail.getDouble("UnitCost1")), x, y);
                x += fontWidth * 17;
                g.drawString(String.format("%, 17f", rsDetail.getDouble("UnitCost2")), x, y);
                x += fontWidth * 22;
                g.drawString(rsDetail.getString("WHRowID")+"-"+rsDetail.getString("WHColumnID"), x, y);
                x += fontWidth * 6;
                g.drawString(reason, x, y);
                x += fontWidth * 4;
                // Quantity times the cost change; e.g. 4 * (8.25 - 7.50) gives +3.00.
                double locAmt = rsDetail.getDouble("Quantity") * (rsDetail.getDouble("UnitCost2") - rsDetail.getDouble("UnitCost1"));
                g.drawString(String.format("%,+17.2f", locAmt), x, y);
              }
            }
            // Drawn only when this line's header row was drawn on this page; on a resumed line
            // lineAmtY stays 0.
            double lineAmt = priceDif * lineQty;
            if(lineAmtY > 0){
              g.drawString(String.format("%,+17.2f", lineAmt), this.lineAmtX, lineAmtY);
            }
            // Added only on a page's first render, so repeat calls for that index add nothing.
            if(this.if1stCallPrint){
              this.totalAmt += priceDif * lineQty;
            }
            // The line finished on this page, so the comment and detail cursors are cleared for
            // the next line.
            if(!next){
              this.detailValues.set(this.detailValues.size()-1, null);
              this.productValues.set(this.productValues.size()-1, null);
              y += lineHeight;
            }
          }
          // Page is full: stop and continue this line on the next page
          if(next){
            break;
          }
        }
        // All lines done: the total goes two rows lower if it fits.
        if(!next){
          y += 2*lineHeight;
          if(y >= pageHeight){
            // Swaps the order number in the head key for a fixed string, so the next page's header
            // query looks up that string instead of this order. The displayed number still comes
            // from order_Number, and setRestart puts the real one back.
            this.headValues.set(this.headValues.size()-2, "ZZZZZZZZ");
            this.headValues.set(this.headValues.size()-1, null);
            next = true;
          }else{
            // The label sits at fontWidth*68 = 340; the amount goes in the column saved from the
            // last header row drawn.
            g.drawString("** 總計：", fontWidth*68, y);
            g.drawString(String.format("%,+17.2f", this.totalAmt), this.lineAmtX, y);
          }
        }
        try {
          rsHeader.close();
          statProduct.close();
          statDetail.close();
          statHeader.close();
          conn.close();
        } catch (SQLException e) {
          e.printStackTrace();
        }
      } catch (SQLException e) {
        // readFailed makes print throw once this page returns.
        e.printStackTrace();
        readFailed = true;
      } finally {
        conn.close();
      }
    } catch (SQLException e) {
      e.printStackTrace();
      readFailed = true;
    } catch (IOException e) {
      e.printStackTrace();
      readFailed = true;
    }
    
    // If the first draw reported the logo as not fully loaded, it is drawn again at the same spot
    // up to nine times.
    for(int i=1; !load && i < 10; i++){
      load = g2d.drawImage(logo, fontWidth, (int) pf.getImageableY()+lineHeight, img_width, img_Height, null);
      System.out.println("draw Image ok at end of page? "+load + ", tried "+ i + " times.");
    }
    return next;
  }

  /**
   * Stock of a product for the user's company: the balance header's Quantity minus FreeQty,
   * AllocateQty and HoldQty summed over balance detail rows flagged FreeSample. E.g. 100 with one
   * such row of 5 + 2 + 1 gives 92. With no header row it returns 0.0; on a database error it
   * prints the trace and returns what was computed so far.
   */
  private double getStockQtyExcludeFreeSample(String productNo){
    double result = 0.0;
    ArrayList<String> fields = new ArrayList<String>();
    ArrayList<Object> values = new ArrayList<Object>();
    fields.add("ProductNo");
    fields.add("CompanyCode");
    values.add(productNo);
    values.add(curUser.getCompanyCode());
    String conditions = Check.mergeConditionsByGivenLastOperator(fields, values, "");
    String sqlHeader = "SELECT * FROM stockbalheader WHERE " + conditions;
    String sqlDetail = "SELECT * FROM stockbaldetail WHERE " + conditions;
    try {
      Connection conn = new DBConnection().getConnection(false);
      try {
        Statement stat = conn.createStatement();
        ResultSet rs = stat.executeQuery(sqlHeader);
        if (rs == null || !(rs.next())) return 0.0;
        result = rs.getDouble("Quantity");
        // Reusing the statement closes the header result set, as JDBC does when a statement
        // executes again.
        rs = stat.executeQuery(sqlDetail);
        double freeSampleQty = 0.0;
        while (rs != null && rs.next()) {
          if(rs.getBoolean("FreeSample")){
            freeSampleQty += rs.getDouble("FreeQty");
            freeSampleQty += rs.getDouble("AllocateQty");
            freeSampleQty += rs.getDouble("HoldQty");
          }
        }
        result -= freeSampleQty;
        rs.close();
        stat.close();
      } finally {
        conn.close();
      }
    } catch (SQLException e) {
      e.printStackTrace();
    } catch (IOException e) {
      e.printStackTrace();
    }
    return result;
  }
  /**
   * Starts a run: setRestart rewinds the state, then the dialog is shown and the job prints with
   * the user's page format. A PrinterException, including the database failure raised by print,
   * appears in a message dialog.
   */
  @Override
  public void actionPerformed(ActionEvent e) {
    PrinterJob.getPrinterJob();
    curUser.getPageFormat();
    PrinterJob job = PrinterJob.getPrinterJob();
    setRestart();
    job.setPrintable(this, curUser.getPageFormat());
    job.setJobName("MettaPrintJob");
    boolean ok = job.printDialog();
    if (ok) {
      try {
        job.print();
      } catch (PrinterException ex) {
         /* The job did not successfully complete */
         JOptionPane.showMessageDialog(null, ex.toString());
      }
    }
  }

}
