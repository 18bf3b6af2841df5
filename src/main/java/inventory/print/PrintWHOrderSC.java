/*
 * Prints a warehouse order as a paged report through java.awt.print. The constructor reads the
 * order's date, warehouse, print count and counterpart account from the database once. printReport
 * then draws each page by querying header lines, their product comments and their detail rows in
 * order. Paging can resume mid-order: the last value of headValues, productValues and detailValues
 * is an anchor (header Line, comment Line, detail Seq) that printReport sets where a page fills
 * up, and the next page's queries start from it. Because PrinterJob may call print more than once
 * for one page index, print snapshots the anchors when a new index arrives and restores them on
 * repeat calls, and actionPerformed calls setRestart before each job.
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

public class PrintWHOrderSC implements Printable, ActionListener
{
    /**
     * Set from the result of printReport once it reports no further page; print then answers
     * NO_SUCH_PAGE for any other page index.
     */
    private boolean lastPage;

    /**
     * Incremented only on the first render of each page index, so repeated calls for one page do
     * not raise the count.
     */
    private int totalPageNo;  //start w/ 0
    /**
     * Set in the constructor to the imageable height minus 15; a line whose y reaches it goes to
     * the next page.
     */
    private int pageHeight;  // printable area of a page
    /**
     * True when a page broke inside a header line's comments or details, so the resumed page
     * continues that line without drawing its header row again.
     */
    private boolean skipCurHeadLine = false;

    /**
     * Page index of the latest print call; setRestart makes it -1 so that index 0 counts as a new
     * page.
     */
    private int curPage;
    /**
     * True until the first render of the current page index finishes; it guards the page count and
     * totalAmt so repeat renders of one page add nothing twice.
     */
    private boolean if1stCallPrint = true;
    /**
     * These snapshots, together with skipCurHeadLinePrv, hold the anchors as they were when a page
     * index was first seen, so a repeat call can replay that page.
     */
    private ArrayList<Object> headValuesPrv = new ArrayList<>();
    private ArrayList<Object> detailValuesPrv = new ArrayList<>();
    private ArrayList<Object> productValuesPrv = new ArrayList<>();
    private boolean skipCurHeadLinePrv = false;

    private Image logo;

    /**
     * Lower-cased table names used by printReport; the constructor's Check lookups use the names
     * exactly as passed.
     */
    private String dbHeader, dbDetail;
    /**
     * Each fields list pairs index by index with its values list to build query conditions, and
     * the last value of each is the resume anchor; null there selects the condition form without
     * ">=".
     */
    private ArrayList<String> headFields = new ArrayList<>();
    private ArrayList<Object> headValues = new ArrayList<>();
    private ArrayList<String> detailFields = new ArrayList<>();
    private ArrayList<Object> detailValues = new ArrayList<>();
    private ArrayList<String> productFields = new ArrayList<>();
    private ArrayList<Object> productValues = new ArrayList<>();

    private User curUser;

    private String order_Type;
    private String order_Number;
    private Date orderDate;
    private String warehouse;

    /**
     * Grand total, summed from unit price times the quantity actually drawn for each detail row,
     * and printed after the last header line.
     */
    private double totalAmt = 0;
    /**
     * X position of the amount column, remembered from the last drawn header row so the grand
     * total lines up under it.
     */
    private int lineAmtX = 0;
    private int printTimes;
    /**
     * Set when printReport catches a database or I/O exception; print clears it and rethrows it as
     * a PrinterException.
     */
    private boolean readFailed = false;

    /**
     * Counterpart and address text for the page header, read once in the constructor.
     */
    private String com = "", accountID = "", accountName = "", address = "", city = "", province = "", country = "";


   
    /**
     * Reads every value shown in the page header up front; while printing, only the line, comment
     * and detail rows are queried.
     */
    public PrintWHOrderSC(String dbHName, String dbDName, String orderType, String orderNumber, User user)
    {
        this.curUser = user;

        order_Type = orderType;
        order_Number = orderNumber;
        this.dbHeader = dbHName.toLowerCase();
        this.dbDetail = dbDName.toLowerCase();

        totalPageNo = -1; // starting w/ 0, so -1

        // Bottom limit for y on every page.
        pageHeight = (int) curUser.getPageFormat().getImageableHeight() - 15;
        lastPage = false;
        skipCurHeadLine = false;

        // Loaded once and reused for every page.
        logo = Check.loadLogo(curUser);

        headFields.add("CompanyCode");
        headFields.add("Type");
        headFields.add("OrderNumber");
        headFields.add("Line");
        headValues.add(this.curUser.getCompanyCode());
        headValues.add(order_Type.trim());
        headValues.add(order_Number);
        // next line will be set in below.
        headValues.add(null);

        detailFields.add("CompanyCode");
        detailFields.add("WHJnl");
        detailFields.add("Line"); // used as line in header db
        detailFields.add("Seq");
        detailValues.add(this.curUser.getCompanyCode());
        detailValues.add(null);
        detailValues.add(null);
        detailValues.add(null);

        productFields.add("ProductNo");
        productFields.add("Line");
        productValues.add(null);
        productValues.add(null);

        // With curPage 0 and if1stCallPrint true, a first call for index 0 takes the same-page
        // branch without restoring anything; after setRestart, curPage is -1 and index 0 takes the
        // snapshot branch instead.
        curPage = 0;
        if1stCallPrint = true;
        // The snapshot lists are primed to the same sizes so that print can copy into them by
        // index with set.
        for(int i = 0; i < headValues.size(); i++) {
            headValuesPrv.add(headValues.get(i));
        }
        for(int i = 0; i < detailValues.size(); i++) {
            detailValuesPrv.add(detailValues.get(i));
        }
        for(int i = 0; i < productValues.size(); i++) {
            productValuesPrv.add(productValues.get(i));
        }

        // These header lookups run with the Line key still null.
        orderDate = (Date)Check.getFieldValueFromDB(dbHName, headFields, headValues, "Date", "", false);
        warehouse = Check.getStrFieldFromDB(dbHName, headFields, headValues, "WarehouseCode");
        printTimes = Check.getIntFieldFromDB(dbHName, headFields, headValues, "PrintTimes");

        // The WHJnl and Line of the header locate the order's detail row, from which the
        // counterpart fields are read next.
        int WHJnl = Check.getIntFieldFromDB(dbHName, headFields, headValues, "WHJnl");
        int line = Check.getIntFieldFromDB(dbHName, headFields, headValues, "Line");
        detailValues.set(1, WHJnl);
        detailValues.set(2, line);

        boolean ifCustomer = true;
        if(order_Type.equals("I") || order_Type.equals("J")) {
            ifCustomer = false;
            com = Check.getStrFieldFromDB(dbDName, detailFields,detailValues, "VendorCompany");
            accountID = Check.getStrFieldFromDB(dbDName, detailFields,detailValues, "Vendor");
        } else if(order_Type.equals("O")) {
            com = Check.getStrFieldFromDB(dbDName, detailFields,detailValues, "CompanyCode");
            accountID = Check.getStrFieldFromDB(dbDName, detailFields,detailValues, "CustomerCode");
        } else if(order_Type.equals("H")) {
            com = Check.getStrFieldFromDB(dbDName, detailFields,detailValues, "CompanyCode");
            accountID = Check.getStrFieldFromDB(dbDName, detailFields,detailValues, "CustomerCode");
        }

        ArrayList<String>  acFields = new ArrayList<>();
        ArrayList<Object> acValues = new ArrayList<>();
        acFields.add("AccountID");
        acFields.add("CompanyCode");
        acFields.add("IfCustomer");
        acValues.add(accountID);
        acValues.add(com);
        acValues.add(ifCustomer);
        accountName = Check.getStrFieldFromDB("account", acFields,acValues, "Name");
        if(accountName != null) {
            // Shortens the name to the length Check.cutStrLength returns for a limit of 55.
            int actualLength = Check.cutStrLength(accountName, 55);
            accountName = accountName.substring(0, actualLength);
        }
        address = Check.getStrFieldFromDB("account", acFields,acValues, "Address");
        city = Check.getStrFieldFromDB("account", acFields,acValues, "City");
        province = Check.getStrFieldFromDB("account", acFields,acValues, "Province");
        String countryCode = Check.getStrFieldFromDB("account", acFields,acValues, "Country");
        // The key lists are reused for the typelist lookup: the keys become Category = "Country"
        // and Type = the account's country code, and the third key is dropped, to fetch the
        // country's description.
        acFields.set(0, "Category");
        acFields.set(1, "Type");
        acFields.remove(2);
        acValues.set(0, "Country");
        acValues.set(1, countryCode);
        acValues.remove(2);
        country = Check.getStrFieldFromDB("typelist", acFields,acValues, "Description");
    }


   
    /**
     * Returns paging to the start of the order. It clears the page count, the total and all
     * anchors, and restores the order number key, which printReport may have replaced when the
     * total did not fit.
     */
    public void setRestart()
    {
        lastPage = false;
        skipCurHeadLine = false;
        totalAmt = 0;
        totalPageNo = -1;
        curPage = -1;
        // Index size-2 is OrderNumber in headValues, Line in detailValues and ProductNo in
        // productValues; printReport sets the detail Line and the ProductNo again from each header
        // row before using them.
        headValues.set(headValues.size() - 2, order_Number);
        headValues.set(headValues.size() - 1, null);
        detailValues.set(detailValues.size() - 2, null);
        detailValues.set(detailValues.size() - 1, null);
        productValues.set(productValues.size() - 2,null);
        productValues.set(productValues.size() - 1,null);
    }



    /**
     * Counts the pages rendered at least once since the last setRestart; because totalPageNo
     * starts at -1, the result is 0 before any page.
     */
    public int getPages()
    {
        return totalPageNo + 1;
    }


 
    /**
     * Renders pageIndex by running printReport from the anchors stored for that page. For example,
     * if the job draws page 0 twice, the first call snapshots the start anchors and printReport
     * moves them to the first line of page 1; the second call restores the snapshot, so the same
     * lines are drawn again.
     */
    public int print(Graphics g, PageFormat pf, int pageIndex) throws PrinterException
    {

        // Once the end is reached, a call for another index ends the job, while repeat calls for
        // the last page still redraw it.
        if(lastPage && curPage != pageIndex) // avoiding of keep repetitive printing last page.
        {
            return Printable.NO_SUCH_PAGE;
        }
        if(pageIndex != curPage) { // for btnPrinting multiple times, this condition store the FIRST anchor of EACH page
            for(int i = 0; i < headValues.size(); i++)
                headValuesPrv.set(i, headValues.get(i));
            for(int i = 0; i < detailValues.size(); i++)
                detailValuesPrv.set(i, detailValues.get(i));
            for(int i = 0; i < productValues.size(); i++)
                productValuesPrv.set(i, productValues.get(i));
            skipCurHeadLinePrv = skipCurHeadLine;
            // Marks the first render of this index, so the page count and totalAmt advance only
            // once.
            if1stCallPrint = true;
        } else { // restore from a previous print procedure
            if(!if1stCallPrint) { // repeated call on the same page: restore the stored anchors
                for (int i = 0; i < headValues.size(); i++) {
                    headValues.set(i, headValuesPrv.get(i));
                }
                for (int i = 0; i < detailValues.size(); i++) {
                    detailValues.set(i, detailValuesPrv.get(i));
                }
                for (int i = 0; i < productValues.size(); i++) {
                    productValues.set(i, productValuesPrv.get(i));
                }
            }
            // skipCurHeadLine is restored on every same-index call, first or not.
            skipCurHeadLine = skipCurHeadLinePrv;
        }
        // printReport returns true when the page broke with rows left, so its negation marks this
        // page as the last.
        lastPage = !printReport(g, pf, pageIndex);
        // Any query failure abandons the page and fails the job; the flag is cleared so a later
        // job starts clean.
        if(readFailed) {
            readFailed = false;
            throw new PrinterException("Database error while printing order " + order_Number);
        }
        if(if1stCallPrint) {
            totalPageNo++;
        }
        if(curPage != pageIndex) {
            curPage = pageIndex;
        }
        if1stCallPrint = false;

        // PAGE_EXISTS is returned for the last page too, since its content has just been drawn;
        // the next index then gets NO_SUCH_PAGE.
        return PAGE_EXISTS;
    }

    

   
    /**
     * Draws the fixed page header and the column headings, then fills the page from the database
     * starting at the stored anchors. It returns next, which is true when it stopped because the
     * page was full with rows left.
     */
    private boolean printReport(Graphics g, PageFormat pf, int pageIndex)
    {
        Graphics2D g2d = (Graphics2D) g;
        // After translate, drawing starts at the imageable origin; y also begins at getImageableY,
        // which adds that offset again as a top margin.
        g2d.translate(pf.getImageableX(), pf.getImageableY());
        int x = 0; // virtual margin mask
        int y = (int) pf.getImageableY(); // virtual margin mask
        Font font = new Font("新宋体", Font.PLAIN, 11);
        g2d.setFont(font);
        // With the 11-point font, fontHeight is 11, fontWidth is 5 by integer division and
        // lineHeight is 14; the column offsets below are multiples of fontWidth.
        int fontHeight = font.getSize();
        int fontWidth = fontHeight/2;
        int lineHeight = fontHeight + 3;
        float[] dash1 = { 2f };
        // Dashed half-unit stroke, used by the rule under the headings.
        g2d.setStroke(new BasicStroke(0.5f, BasicStroke.CAP_BUTT,
                BasicStroke.JOIN_MITER, 2f, dash1, 0f));
        int img_width = 110;
        int img_Height = 50;

        // header
        y += lineHeight;
        // The result of drawImage is kept so that the logo draw can be retried at the end of the
        // page.
        boolean load = g2d.drawImage(logo, fontWidth, y, img_width, img_Height,null);
        // Without a logo, the company name and title move left into its space: x becomes 3 *
        // fontHeight = 33 instead of 143.
        if(logo == null)
            img_width = 0;
        Font fontForCompany = new Font("新宋体", Font.BOLD, 12);
        g2d.setFont(fontForCompany);
        // Since y is an int, the compound assignment truncates lineHeight * 1.5, which is 21.0
        // here.
        y += lineHeight * 1.5;
        g2d.drawString(curUser.getCompany(), img_width + fontHeight * 3, y);
        y += lineHeight * 1.5;
        //for title
        font = new Font("新宋体", Font.BOLD, 20);
        Font fontForName = new Font("新宋体", Font.PLAIN, 13);
        g2d.setFont(font);
        String reportTitle = "";
        // Type J, and any type without a branch, gets an empty title.
        if(order_Type.equals("I"))
        {
            reportTitle = "入库单";
        }
        else if(order_Type.equals("O"))
        {
            reportTitle = "出库单";
        }
        else if(order_Type.equals("H"))
        {
            reportTitle = "问题货物出库单";
        }
        else if(order_Type.equals("T"))
        {
            reportTitle = "Tranfer Order";
        }
        else if(order_Type.equals("A"))
        {
            reportTitle = "Quantity Adjustment Order";
        }
        else if(order_Type.equals("E"))
        {
            reportTitle = "Cost Revaluation Order";
        }

        g2d.drawString(reportTitle, img_width + fontHeight * 3, y);     
        font = new Font("新宋体", Font.PLAIN, 11);
        g2d.setFont(font);
        y += lineHeight;
        // The right-hand column of header fields starts 160 units left of the imageable width.
        int leftMargin = 160;
        g.drawString("单    号：" + order_Number, (int) (pf.getImageableWidth() - leftMargin), y);        
        y += lineHeight;
        int leftForName = fontWidth * 4;
        g2d.setFont(font);
        g.drawString("名称：", leftForName, y);
        g2d.setFont(fontForName);
        // The name is drawn in the 13-point font, and the 11-point font is restored for the date.
        g.drawString(accountName == null ? "" : accountName, leftForName + 7 * fontWidth - 3, y);
        g2d.setFont(font);
        g.drawString("日    期：" + DateFormat.getDateInstance(DateFormat.MEDIUM, curUser.getLocale()).format(orderDate),
                (int) (pf.getImageableWidth() - leftMargin), y);
        y += lineHeight;
        g.drawString("编号：" + accountID + "-" + com, leftForName, y);
        g.drawString("仓库编号：" + warehouse, (int) (pf.getImageableWidth() - leftMargin), y);
        y += lineHeight;
        g.drawString("地址：" + country + " " + province + " " + city, leftForName, y);
        g.drawString("打印日期：" + DateFormat.getDateInstance(DateFormat.MEDIUM, curUser.getLocale()).format(new Date()), (int) (pf.getImageableWidth() - leftMargin), y);
        y += lineHeight;
        g.drawString(address == null ? "" : address, leftForName + 6 * fontWidth + 3, y);
        // Shows the stored PrintTimes value plus one.
        g.drawString("打印次数：" + (printTimes + 1), (int) (pf.getImageableWidth() - leftMargin), y);

        y += lineHeight * 2;
        // Page number shown 1-based.
        g.drawString("第 " + (pageIndex + 1) + " 页", (int) (pf.getImageableWidth() - 80), y);

        y += lineHeight;
        // Keeps the headings below the logo: y is raised to at least img_Height + 2 * lineHeight,
        // which is 78 with these sizes.
        if(y < (img_Height + lineHeight*2)) {
            y = img_Height + lineHeight*2;
        }
        // The first heading row is for header-line values and the second row is for detail-row
        // values.
        x = fontWidth * 2;
        g.drawString("行#", x, y);
        x += fontWidth * 4;
        g.drawString("产品编号", x, y);
        x += fontWidth * 25;
        g.drawString("币种", x, y);
        x += fontWidth * 6;
        g.drawString("原因", x, y);
        x += fontWidth * 20;
        g.drawString("单价", x, y);
        x += fontWidth * 41;
        g.drawString("金额", x, y);

        y += lineHeight;
        x = fontWidth * 4;
        g.drawString("序#", x, y);
        x += fontWidth * 14;
        g.drawString("数量", x, y);
        x += fontWidth * 5;
        g.drawString("单位", x, y);
        x += fontWidth * 6;
        g.drawString("客户#", x, y);
        x += fontWidth * 7;
        g.drawString("销售", x, y);
        x += fontWidth * 5;
        g.drawString("批号", x, y);
        x += fontWidth * 12;
        g.drawString("包装编码", x, y);
        x += fontWidth * 17;
        g.drawString("仓库位置", x, y);

        y += lineHeight/3;
        g.drawLine(0, y, (int) pf.getImageableWidth(), y);

        // detail
        boolean next = false;
        // A connection is opened for each page render; finally closes it even when a query throws
        // before the explicit close below.
        Connection conn = null;
        try
        {
            conn = new DBConnection().getConnection(false);
            try
            {
                Statement statHeader = conn.createStatement();
                Statement statDetail = conn.createStatement();
                Statement statProduct = conn.createStatement();
                String condition = "";
                // A null Line anchor queries from the start of the order; a stored line number is
                // passed with ">=" as the operator for the last key, so the page resumes at that
                // line.
                if(headValues.get(headValues.size() - 1) == null) {
                    condition = Check.mergeConditionsByGivenLastOperator(headFields, headValues, "");
                } else {
                    condition = Check.mergeConditionsByGivenLastOperator(headFields, headValues, ">=");
                }
                // Product comments table, keyed by ProductNo and comment Line.
                String dbProduct = "ProductComments".toLowerCase();
                String sqlHeader = "";
                if(condition.trim().equals("")) {
                    next = false;
                } else {
                    sqlHeader = "SELECT * FROM " + this.dbHeader + " WHERE " + condition + " ORDER By Line";
                }
                ResultSet rsHeader = statHeader.executeQuery(sqlHeader);
                // Header lines are read in Line order. Each one gets its row, then its product
                // comments, then its detail rows, and any overflow stores anchors and leaves the
                // loop.
                while (rsHeader != null && rsHeader.next())
                {
                    int headLineNo = rsHeader.getInt("Line");
                    String productNo = rsHeader.getString("ProductNo");
                    double unitPrice = rsHeader.getDouble("UnitPrice");
                    int lineAmtY = 0;
                    // On a resumed page, the first header line's row was already drawn, so only
                    // its remaining comments or details follow; lineAmtY stays 0, so its amount is
                    // not drawn again.
                    if(!skipCurHeadLine) {
                        y += lineHeight;
                        // No room for the header row: the anchor points at this line with the
                        // comment and detail anchors cleared, so the next page draws the whole
                        // line.
                        if (y >= pageHeight) {// reach end of current page.
                            headValues.set(headValues.size() - 1, headLineNo);
                            productValues.set(productValues.size() - 1, null);
                            detailValues.set(detailValues.size() - 1, null);
                            next = true;
                            skipCurHeadLine = false;
                            break;
                        } else {
                            x = fontWidth * 2;
                            // %03d pads the line number, so 7 becomes 007.
                            g.drawString(String.format("%03d", headLineNo), x, y);
                            x += fontWidth * 4;
                            g.drawString(productNo, x, y);
                            x += fontWidth * 25;
                            g.drawString(rsHeader.getString("Currency"), x, y);
                            x += fontWidth * 7;
                            g.drawString(rsHeader.getString("Reason"), x, y);
                            x += fontWidth * 5;
                            // %, 17f groups thousands, leaves a sign space and pads to 17
                            // characters with six decimals; 1234.5 prints as 1,234.500000,
                            // right-aligned.
                            g.drawString(String.format("%, 17f", rsHeader.getDouble("UnitPrice")), x, y);

                            x += fontWidth * 41;
                            // The amount needs the sum of all detail quantities, so only its
                            // position is kept here; it is drawn after the detail loop.
                            lineAmtX = x;
                            lineAmtY = y;

                            String remark = rsHeader.getString("Remark");
                            // A non-empty remark takes its own line below the header row.
                            if (!remark.equals("")) {
                                y += lineHeight;
                                x = fontWidth * 4;
                                g.drawString(remark, x, y);
                            }
                        }
                    }
                    // The skip applies only to the first header line of a resumed page.
                    skipCurHeadLine = false;
                    // proceeding to print detail lines of this product.
                    //           1)comments, linked to Productcomments; 2)to detail lines,
                    productValues.set(0, productNo);
                    if(productValues.get(productValues.size() - 1) == null) {
                        condition = Check.mergeConditionsByGivenLastOperator(productFields, productValues, "");
                    } else {
                        condition = Check.mergeConditionsByGivenLastOperator(productFields, productValues, ">=");
                    }
                    // Only comments with PrintCode 3 or 9 are drawn, in Line order.
                    String sqlProduct = "SELECT * FROM " + dbProduct + " WHERE " + condition + " AND (PrintCode = '3' OR PrintCode = '9') ORDER By Line";
                    ResultSet rsProduct = statProduct.executeQuery(sqlProduct);
                    int productLine = 0;
                    while(rsProduct != null && rsProduct.next()) {
                        y += lineHeight;
                        if(y < pageHeight) { // still in current paper page.
                            x = fontWidth * 7;
                            g.drawString(rsProduct.getString("Remark").trim(), x, y);
                            productLine = rsProduct.getInt("Line");
                        } else {
                            headValues.set(headValues.size() - 1, headLineNo); // reset for the following printing
                            skipCurHeadLine = true; // won't print this line again.
                            productValues.set(productValues.size() - 1, rsProduct.getString("Line"));
                            detailValues.set(detailValues.size() - 1, null);
                            next = true;
                            break;
                        }
                    }
                    if(!next) {
                        // Steps past the last drawn comment, so that if the details overflow, the
                        // resumed ">=" query starts after the comments already drawn; when
                        // comments 1 and 2 are drawn, the anchor becomes 3.
                        productLine ++;
                        // Detail rows are keyed by this header line's WHJnl and Line, which
                        // replace the values set in the constructor.
                        int WHJnl = rsHeader.getInt("WHJnl");
                        int line = rsHeader.getInt("Line");
                        detailValues.set(1, WHJnl);
                        detailValues.set(2, line);
                        if (detailValues.get(detailValues.size() - 1) == null) {
                            condition = Check.mergeConditionsByGivenLastOperator(detailFields, detailValues, "");
                        } else {
                            condition = Check.mergeConditionsByGivenLastOperator(detailFields, detailValues, ">=");
                        }
                        String sqlDetail = "SELECT * FROM " + this.dbDetail + " WHERE " + condition + " ORDER By Seq";
                        ResultSet rsDetail = statDetail.executeQuery(sqlDetail);
                        String uom = rsHeader.getString("UOM");
                        double lineQty = 0.0;
                        double linePrintedQty = 0.0;
                        // The detail loop never breaks. After the page fills it keeps reading, so
                        // lineQty covers every detail row of the line, while drawing and
                        // linePrintedQty stop at the first row that did not fit.
                        while (rsDetail != null && rsDetail.next()) {
                            y += lineHeight;
                            int detailSeq = rsDetail.getInt("Seq");
                            // The first row that does not fit becomes the detail anchor; the !next
                            // guard keeps later rows from moving it.
                            if (y >= pageHeight && !next) {// reach end of current page, but next value has not been set
                                headValues.set(headValues.size() - 1, headLineNo); // reset for the following printing
                                skipCurHeadLine = true; // won't print this line again.
                                productValues.set(productValues.size() - 1, productLine);
                                detailValues.set(detailValues.size() - 1, detailSeq);
                                next = true;
                            }
                            lineQty += rsDetail.getDouble("Quantity");

                            if(!next) {
                                linePrintedQty += rsDetail.getDouble("Quantity");
                                x = fontWidth * 4;
                                g.drawString(String.format("%03d", detailSeq), x, y);
                                x += fontWidth * 1;
                                g.drawString(String.format("%, 17.3f", rsDetail.getDouble("Quantity")), x, y);
                                x += fontWidth * 19;
                                g.drawString(uom, x, y);
                                x += fontWidth * 5;
                                g.drawString(rsDetail.getString("CustomerCode"), x, y);
                                x += fontWidth * 7;
                                g.drawString(rsDetail.getString("SalesCode"), x, y);
                                x += fontWidth * 5;
                                g.drawString(rsDetail.getString("DateCode"), x, y);
                                x += fontWidth * 12;
                                g.drawString(rsDetail.getString("PackageID"), x, y);
                                x += fontWidth * 18;
                                g.drawString(rsDetail.getString("WHRowID") + "-" + rsDetail.getString("WHColumnID"), x, y);
                            }
                        }
                        // lineQty includes rows beyond the page, so the amount beside the header
                        // row is the full line amount: a price of 2.5 with quantities 4 and 6
                        // shows 25.00 even when the 6 lands on the next page.
                        double lineAmt = unitPrice * lineQty;
                        if(lineAmtY > 0)
                            g.drawString(String.format("%, 17.2f", lineAmt), lineAmtX, lineAmtY);
                        // Only quantities drawn on this page count, so each detail row enters the
                        // total once across pages; in the example above, 10.00 is added on this
                        // page and 15.00 on the next.
                        if(if1stCallPrint) { // totalAmt will be accumulated only in the first call on a given page
                            totalAmt += unitPrice * linePrintedQty;
                        }
                        if ( !next ) {// still printing current header line; start the next line's details from the first seq
                            detailValues.set(detailValues.size() - 1, null);
                            productValues.set(productValues.size() - 1, null);
                            y += lineHeight;
                        } else {  // page is full, stop reading header lines
                            break;
                        }
                    } else { // page is full while printing product comments
                        break;
                    }
                }

               if(!next) { // all header lines printed, print the total
                    y += lineHeight * 2;
                    if (y >= pageHeight) // reach end of current page, but no K/V-pair for the next.
                    {
                        // No room for the total: the order number key is swapped for a fixed value
                        // and the Line anchor is cleared, so the next page's header query no
                        // longer selects this order's lines and reaches the total; setRestart
                        // restores the order number.
                        next = true;
                        headValues.set(headValues.size() - 2, "ZZZZZZZZ");
                        headValues.set(headValues.size() - 1, null);
                    } else {
                        g.drawString("** 总计 : ", fontWidth * 66, y);
                        // The total uses lineAmtX, taken from the last drawn header row, to sit
                        // under the amounts.
                        g.drawString(String.format("%, 17.2f", totalAmt), lineAmtX, y);
                    }
                }

                // Under JDBC, closing each statement also closes the result set it produced.
                try {
                    rsHeader.close();
                    statProduct.close();
                    statDetail.close();
                    statHeader.close();
                    conn.close();
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }
            catch(SQLException e)
            {
                // Query errors are logged and flagged; print turns the flag into a
                // PrinterException after this method returns.
                e.printStackTrace();
                readFailed = true;
            }
        } catch(SQLException e) {
            e.printStackTrace();
            readFailed = true;
        } catch (IOException e) {
            e.printStackTrace();
            readFailed = true;
        } finally {
            if(conn != null) {
                try {
                    conn.close();
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }
        }

        // If the logo did not draw at the top, it is drawn again at the same place, up to nine
        // more times.
        int i = 1;
        while(!load && i < 10) { // try several times
            load = g2d.drawImage(logo, fontWidth, (int) pf.getImageableY() + lineHeight, img_width, img_Height,
                    null);
            System.out.println("draw Image ok at end of page? " + load + ", tried " + i + " times.");
            i++;
        }
        // True means the page filled with rows left, so print will accept the next index.
        return next;
    }



  
    /**
     * Starts a print job for the whole order. setRestart runs first so that anchors, totals and
     * the page count from an earlier job do not carry over; the user's page format and a print
     * dialog follow. Cancelling the dialog prints nothing, and a PrinterException, including the
     * one print raises on database errors, is shown in a message box.
     */
    public void actionPerformed(ActionEvent e)
    {
        PrinterJob.getPrinterJob();
        curUser.getPageFormat();
        PrinterJob job = PrinterJob.getPrinterJob();
        this.setRestart(); // reset b4 each printing,  from the very beginning
        job.setPrintable(this, curUser.getPageFormat());
        job.setJobName("MettaPrintJob");
        boolean ok = job.printDialog();
        if (ok) {
            try {
                job.print();
            } catch (PrinterException e1) {
                JOptionPane.showMessageDialog(null, e1.toString());
            }
        }
    }

}
