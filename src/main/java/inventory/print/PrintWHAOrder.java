/*
 * Renders a warehouse order as a paged printout: a heading block, then each order line from the
 * header table with its product comments and detail rows, then a grand total. Pagination uses a
 * resume cursor held in three key lists: the order line, the product comment line and the detail
 * sequence. When a row would pass the page height, printReport stores where to continue and
 * returns true. print saves those cursors on the first call for a page index and restores them on
 * repeat calls for that index, because the print system may render one page more than once, and
 * actionPerformed clears them with setRestart before starting the job.
 */
package inventory.print;

import java.awt.BasicStroke;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.ActionEvent;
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

import welleria.Class.Check;
import welleria.Class.DBConnection;
import welleria.Entity.User;

/**
 * Serves both as the Printable that the print job calls back and as the listener that starts that
 * job.
 */
public class PrintWHAOrder implements Printable, java.awt.event.ActionListener {

    /**
     * Set when the last printReport call reported no further content; after that, any page index
     * other than the current one is refused.
     */
    private boolean lastPage;
    /**
     * Zero-based index of the highest page rendered for the first time; starts at -1 so getPages
     * reports 0 before anything prints.
     */
    private int totalPageNo;
    /**
     * Bottom limit for the y cursor, taken from the imageable height of the user's page format.
     */
    private int pageHeight;
    /**
     * True when the order line at the resume cursor was already drawn on the previous page, so the
     * next page continues its comments or details without repeating the line itself.
     */
    private boolean skipCurHeadLine = false;
    /**
     * Page index last rendered; compared with the incoming index to tell a new page from a repeat
     * call.
     */
    private int curPage;
    /**
     * True until the first render of the current page index finishes; guards page counting and
     * total accumulation against repeat calls.
     */
    private boolean if1stCallPrint = true;

    /**
     * Copies of the three cursor lists and the skip flag, taken before a page's first render and
     * put back before each repeat render of that page.
     */
    private ArrayList<Object> headValuesPrv = new ArrayList<>();
    private ArrayList<Object> detailValuesPrv = new ArrayList<>();
    private ArrayList<Object> productValuesPrv = new ArrayList<>();
    private boolean skipCurHeadLinePrv = false;

    private java.awt.Image logo;

    private String dbHeader;
    private String dbDetail;

    /**
     * Key columns and values for the header table query; the last entry (Line) is the resume
     * cursor and stays null when starting from the first line.
     */
    private ArrayList<String> headFields = new ArrayList<>();
    private ArrayList<Object> headValues = new ArrayList<>();
    /**
     * Detail key: company, journal and line number come from the current header row, and the last
     * entry (Seq) holds the resume sequence.
     */
    private ArrayList<String> detailFields = new ArrayList<>();
    private ArrayList<Object> detailValues = new ArrayList<>();
    /**
     * Product comment key; index 0 takes each line's product number and index 1 holds the resume
     * comment line.
     */
    private ArrayList<String> productFields = new ArrayList<>();
    private ArrayList<Object> productValues = new ArrayList<>();

    private User curUser;

    private String order_Type;
    private String order_Number;
    private java.util.Date orderDate;
    private String warehouse;

    /**
     * Running order total across pages, added to only on the first render of each page.
     */
    private double totalAmt = 0;
    /**
     * X position of the amount column, set while drawing an order line and reused for the total
     * row.
     */
    private int lineAmtX = 0;
    /**
     * Stored print count read at construction; the printout shows this value plus one.
     */
    private int printTimes;
    /**
     * Set by printReport on a database or I/O failure and turned into a PrinterException by print.
     */
    private boolean readFailed = false;

    /**
     * Builds the key lists with null cursors, copies them into the snapshot lists and reads the
     * order date, warehouse code and print count from the header table. The table names kept for
     * later queries are lowercased here.
     */
    public PrintWHAOrder(String dbHName, String dbDName,
                        String orderType, String orderNumber, User user) {
        curUser = user;
        
        order_Type = orderType;
        order_Number = orderNumber;
        
        dbHeader = dbHName.toLowerCase();
        dbDetail = dbDName.toLowerCase();

        totalPageNo = -1;
        // The user's page format must be available at construction; the same format is passed to
        // the job later.
        pageHeight = (int) curUser.getPageFormat().getImageableHeight();
        lastPage = false;
        skipCurHeadLine = false;

        logo = Check.loadLogo(curUser);

        headFields.add("CompanyCode");              //0
        headFields.add("Type");                     //1
        headFields.add("OrderNumber");              //2
        headFields.add("Line");                     //3

        headValues.add(curUser.getCompanyCode());   //0
        headValues.add(order_Type.trim());          //1
        headValues.add(order_Number);               //2
        headValues.add(null);                       //3

        detailFields.add("CompanyCode");            //0
        detailFields.add("WHJnl");                  //1
        detailFields.add("Line");                   //2
        detailFields.add("Seq");                    //3

        detailValues.add(curUser.getCompanyCode()); //0
        detailValues.add(null);                     //1
        detailValues.add(null);                     //2
        detailValues.add(null);                     //3

        productFields.add("ProductNo");             //0
        productFields.add("Line");                  //1

        productValues.add(null);                    //0
        productValues.add(null);                    //1

        curPage = 0;
        if1stCallPrint = true;

        // The snapshot lists must match the live lists in size, because print copies between them
        // by index with set.
        for (int i = 0; i < headValues.size(); i++) {
            headValuesPrv.add(headValues.get(i));
        }

        for (int i = 0; i < detailValues.size(); i++) {
            detailValuesPrv.add(detailValues.get(i));
        }

        for (int i = 0; i < productValues.size(); i++) {
            productValuesPrv.add(productValues.get(i));
        }

        // These reads run with the Line cursor still null.
        orderDate = (java.util.Date) Check.getFieldValueFromDB(
                dbHName, headFields, headValues, "Date", "", false);
        
        warehouse = Check.getStrFieldFromDB(
                dbHName, headFields, headValues, "WarehouseCode");
        
        printTimes = Check.getIntFieldFromDB(dbHName, 
                headFields, headValues, "PrintTimes");
    }

    /**
     * Rewinds to the first page by clearing all cursors, the total and the page count. curPage
     * becomes -1 so the next call for page 0 counts as a new page. Index 2 of the header key is
     * reset to the order number because the end-of-report overflow replaces it with a placeholder.
     */
    public void setRestart() {
        lastPage = false;
        skipCurHeadLine = false;
        totalAmt = 0;
        totalPageNo = -1;
        curPage = -1;

        headValues.set(headValues.size() - 2, order_Number);
        headValues.set(headValues.size() - 1, null);
        detailValues.set(detailValues.size() - 2, null);
        detailValues.set(detailValues.size() - 1, null);
        productValues.set(productValues.size() - 2, null);
        productValues.set(productValues.size() - 1, null);
    }

    /**
     * Counts pages rendered for the first time since the last restart; for example, three pages
     * leave totalPageNo at 2 and return 3.
     */
    public int getPages() {
        return totalPageNo + 1;
    }

    @Override
    public int print(Graphics g, PageFormat pf, int page) throws PrinterException {
        // Once the content has ended, only a repeat call for the final page is served, and the
        // next index ends the job.
        if (lastPage && curPage != page) {
            return Printable.NO_SUCH_PAGE;
        }

        // A new page index: save the cursors left by the previous page so repeat renders of this
        // page can start from the same point.
        if (page != curPage) {
            for (int i = 0; i < headValues.size(); i++) {
                headValuesPrv.set(i, headValues.get(i));
            }

            for (int i = 0; i < detailValues.size(); i++) {
                detailValuesPrv.set(i, detailValues.get(i));
            }

            for (int i = 0; i < productValues.size(); i++) {
                productValuesPrv.set(i, productValues.get(i));
            }

            skipCurHeadLinePrv = skipCurHeadLine;

            if1stCallPrint = true;
        } else {
            // A repeat call for the same page: the previous call advanced the cursors, so the
            // saved start point is put back to draw the same content again.
            if (!if1stCallPrint) {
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

            skipCurHeadLine = skipCurHeadLinePrv;
        }

        // printReport returns true when content remains, so false marks this page as the last.
        lastPage = !printReport(g, pf, page);
        if (readFailed) {
            readFailed = false;
            throw new PrinterException("Database error while printing order " + order_Number);
        }

        // Counted once per page index, however many times the page is rendered.
        if (if1stCallPrint) {
            totalPageNo++;
        }

        if (curPage != page) {
            curPage = page;
        }

        if1stCallPrint = false;
        return Printable.PAGE_EXISTS;
    }

    /**
     * Draws one page starting from the stored cursors and returns true if more rows remain. In
     * that case the cursors have been moved to the first undrawn order line, product comment or
     * detail sequence.
     */
    private boolean printReport(Graphics g, PageFormat pf, int page) {
        Graphics2D g2d = (Graphics2D) g;
        // Moves the origin to the imageable area, so all later coordinates are relative to its
        // corner.
        g2d.translate(pf.getImageableX(), pf.getImageableY());

        int x = 0;
        int y = (int) pf.getImageableY();                

        Font font = new Font("SimSun", Font.PLAIN, 11);
        g2d.setFont(font);
        int fontHeight = font.getSize();
        // Treats half the font size as one character column; every column offset below is a
        // multiple of it, e.g. size 11 gives 5 points per unit and a line height of 14.
        int fontWidth = fontHeight / 2;
        int lineHeight = fontHeight + 3;
        
        float dash1[] = {2f};
        g2d.setStroke(new BasicStroke(0.5f,
                BasicStroke.CAP_BUTT,
                BasicStroke.JOIN_MITER,
                2f, dash1, 0f));

        int img_width = 110;
        int img_Height = 50;

        y = y + lineHeight;
        // The returned flag tells whether the image was fully drawn; it drives the retry loop at
        // the end of the method.
        boolean load = g2d.drawImage(logo, fontWidth, y, img_width, img_Height, null);
        // Without a logo, the company name and title start three font heights from the left edge.
        if (logo == null) {
            img_width = 0;
        }

        Font fontForCompany = new Font("SimSun", Font.BOLD, 12);
        g2d.setFont(fontForCompany);
        y = (int) (y + lineHeight * 1.5);
        g2d.drawString(curUser.getCompany(), img_width + fontHeight * 3, y);

        y = (int) (y + lineHeight * 1.5);
        font = new Font("SimSun", Font.BOLD, 20);
        g2d.setFont(font);
        
        // An unknown order type leaves the title empty.
        String reportTitle = "";
        if (order_Type.equals("I")) reportTitle = "Storage Order";
        else if (order_Type.equals("O")) reportTitle = "Delivery Order";
        else if (order_Type.equals("T")) reportTitle = "Tranfer Order";
        else if (order_Type.equals("A"))  reportTitle = "Quantity Adjustment Order";
        else if (order_Type.equals("E")) reportTitle = "Cost Revaluation Order";
        
        g2d.drawString(reportTitle, img_width + fontHeight * 3, y);

        font = new Font("SimSun", Font.PLAIN, 11);
        g2d.setFont(font);

        y = y + lineHeight;
        g.drawString("   Order No.  : " + order_Number, (int) (pf.getImageableWidth() - 200), y);

        y = y + lineHeight;
        g.drawString("   Order Date : " + DateFormat.getDateInstance(
                DateFormat.MEDIUM, curUser.getLocale()).format(orderDate), 
                (int) (pf.getImageableWidth() - 200), y);

        y = y + lineHeight;

        y = y + lineHeight;
        g.drawString("   Print Date : " + DateFormat.getDateInstance(
                DateFormat.MEDIUM, curUser.getLocale()).format(new java.util.Date()),
                (int) (pf.getImageableWidth() - 200), y);
        
        y = y + lineHeight;
        g.drawString("   Print times: " + (printTimes + 1), 
                (int) (pf.getImageableWidth() - 200), y);

        y = y + lineHeight * 2;
        g.drawString("Page :" + (page + 1), (int) (pf.getImageableWidth() - 80), y);

        y = y + lineHeight;
        // Keeps the column headings below the logo when the heading block is short.
        if (y < (img_Height + lineHeight * 2)) {
            y = img_Height + lineHeight * 2;
        }

        // Two heading rows mirror the two row types below: order lines use the first row's columns
        // and detail rows use the second.
        x = fontWidth * 2;
        g.drawString("Ln#", x, y);

        x += fontWidth * 4;
        g.drawString("ProductNo", x, y);

        x += fontWidth * 25;
        g.drawString("Cur", x, y);

        x += fontWidth * 9;
        g.drawString("Avg Unit Cost", x, y);

        x += fontWidth * 16;
        g.drawString("Warehouse", x, y);

        x += fontWidth * 12;
        g.drawString("Reason", x, y);

        x += fontWidth * 23;
        g.drawString("Amount", x, y);

        y = y + lineHeight;
        x = fontWidth * 4;
        g.drawString("Seq#", x, y);

        x = x + fontWidth * 10;
        g.drawString("Quantity", x, y);

        x = x + fontWidth * 10;
        g.drawString("UOM", x, y);

        x = x + fontWidth * 4;
        g.drawString("Cust#", x, y);

        x = x + fontWidth * 7;
        x = x + fontWidth * 5;
        g.drawString("Lot No.", x, y);

        x = x + fontWidth * 12;
        g.drawString("PackageID", x, y);

        x = x + fontWidth * 20;
        g.drawString("WH Location", x, y);

        x = x + fontWidth * 14;
        g.drawString("Free Sample", x, y);

        y = y + (lineHeight / 3);
        g.drawLine(0, y, (int) pf.getImageableWidth(), y);

        boolean next = false;
        try {

            // A fresh connection is opened for each page render.
            Connection conn = (new DBConnection()).getConnection(false);
            try {

                Statement statHeader = conn.createStatement();
                Statement statDetail = conn.createStatement();
                Statement statProduct = conn.createStatement();

                String sqlHeader;
                String sqlDetail;
                String sqlProduct;
                
                String condition = "";
                // An empty operator is passed while the Line cursor is null, and ">=" once a
                // resume line is stored; Check builds the condition text itself.
                if (headValues.get(headValues.size() - 1) == null) {
                    condition = Check.mergeConditionsByGivenLastOperator(headFields, headValues, "");
                } else {
                    condition = Check.mergeConditionsByGivenLastOperator(headFields, headValues, ">=");
                }

                String dbProduct =  "ProductComments".toLowerCase();
                
                sqlHeader = "";
                if (condition.trim().equals("")) {
                    next = false;
                } else {
                    sqlHeader = "SELECT * FROM " + dbHeader + " WHERE "
                            + condition + " ORDER By Line";
                }

                ResultSet rsHeader = statHeader.executeQuery(sqlHeader);
                // Reads order lines in Line order. Each iteration draws the line, its product
                // comments and then its detail rows, and any of these three can end the page.
                while (rsHeader != null && rsHeader.next()) {

                    int headLineNo = rsHeader.getInt("Line");
                    String productNo = rsHeader.getString("ProductNo");
                    double unitPrice = rsHeader.getDouble("UnitPrice");
                    
                    int lineAmtY = 0;
                    
                    // Skipped when this line was drawn on the previous page and only its comments
                    // or details remain.
                    if (!skipCurHeadLine) {
                        y = y + lineHeight;
                        // Overflow before the line itself: resume at this line with the product
                        // and detail cursors cleared, so it is drawn in full on the next page.
                        if (y >= pageHeight) {

                            headValues.set(headValues.size() - 1, headLineNo);
                            productValues.set(productValues.size() - 1, null);
                            detailValues.set(detailValues.size() - 1, null);

                            next = true;
                            skipCurHeadLine = false;
                            break;
                        }

                        x = fontWidth * 2;
                        g.drawString(String.format("%03d", headLineNo), x, y);

                        x = x + fontWidth * 4;
                        g.drawString(productNo, x, y);

                        x = x + fontWidth * 25;
                        g.drawString(rsHeader.getString("Currency"), x, y);

                        x = x + fontWidth * 5;
                        g.drawString(
                                String.format("%, 17f",
                                        rsHeader.getDouble("UnitPrice")),
                                x, y);

                        x = x + fontWidth * 20;
                        g.drawString(rsHeader.getString("WarehouseCode"), x, y);

                        x = x + fontWidth * 12;
                        g.drawString(rsHeader.getString("Reason"), x, y);

                        x = x + fontWidth * 11;                                                
                        // The line amount is drawn here only after all detail quantities are
                        // summed, so its position is kept until then.
                        lineAmtX = x;
                        lineAmtY = y;
                        
                        String remark = rsHeader.getString("Remark");
                        if (!remark.equals("")) {
                            y = y + lineHeight;
                            x = fontWidth * 4;
                            g.drawString(remark, x, y);
                        }
                    }
                    skipCurHeadLine = false;
                    productValues.set(0, productNo);

                    // A null comment cursor starts at this product's first comment; otherwise the
                    // stored comment line is used with ">=".
                    if (productValues.get(productValues.size() - 1) == null) {
                        condition = Check.mergeConditionsByGivenLastOperator(productFields, productValues, "");
                    } else {
                        condition = Check.mergeConditionsByGivenLastOperator(productFields, productValues, ">=");
                    }

                    // Only comments with print code 3 or 9 appear on this printout.
                    sqlProduct = "SELECT * FROM " + dbProduct + " WHERE "
                                    + condition + " " + "AND (PrintCode = '3' OR PrintCode = '9') ORDER By Line";
                    
                    ResultSet rsProduct = statProduct.executeQuery(sqlProduct);
                    
                    int productLine = 0;
                    while (rsProduct != null && rsProduct.next()) {                        
                        y = y + lineHeight;
                        if (y < pageHeight) {
                            x = fontWidth * 7;
                            g.drawString(rsProduct.getString("Remark").trim(), x, y);
                            
                            productLine = rsProduct.getInt("Line");
                        }else {
                            // Overflow inside the comments: resume at this line without redrawing
                            // it, starting from the comment that did not fit, with details from
                            // their start.
                            headValues.set(headValues.size() - 1, headLineNo);
                            skipCurHeadLine = true;

                            productValues.set(productValues.size() - 1, rsProduct.getString("Line"));
                            detailValues.set(detailValues.size() - 1, null);

                            next = true;
                            break;
                        }
                    }

                    if (!next) {
                        // Becomes one past the last comment drawn, e.g. comments 1 and 2 drawn
                        // give 3, so a later detail overflow resumes after those already shown;
                        // with none drawn it becomes 1.
                        productLine = productLine + 1;
                        // Cleared so the next order line's comments start from the beginning.
                        productValues.set(productValues.size() - 1, null);

                        int WHJnl = rsHeader.getInt("WHJnl");
                        int line = rsHeader.getInt("Line");

                        // Detail rows are keyed by this line's journal and line number; the Seq
                        // cursor decides where they start.
                        detailValues.set(1, WHJnl);
                        detailValues.set(2, line);

                        if (detailValues.get(detailValues.size() - 1) == null) {
                            condition = Check.mergeConditionsByGivenLastOperator(detailFields, detailValues, "");
                        } else {
                            condition = Check.mergeConditionsByGivenLastOperator(detailFields, detailValues, ">=");
                        }

                        sqlDetail = "SELECT * FROM " + dbDetail + " WHERE "
                                + condition + " ORDER By Seq";

                        ResultSet rsDetail = statDetail.executeQuery(sqlDetail);

                        String uom = rsHeader.getString("UOM");
                        
                        double lineQty = 0;
                        double linePrintedQty = 0;
                        
                        boolean freeSample = false;
                        
                        // The loop keeps reading after an overflow, so lineQty covers every
                        // remaining row while only rows before the overflow are drawn and added to
                        // linePrintedQty.
                        while (rsDetail != null && rsDetail.next()) {
                            
                            String fs = "No";
                            freeSample = rsDetail.getBoolean("FreeSample");
                            if (freeSample) fs = "Yes";
                            
                            y = y + lineHeight;
                            int detailSeq = rsDetail.getInt("Seq");

                            // First detail row that does not fit: resume at this line without its
                            // heading, continue comments after the last one drawn, and start
                            // details at this sequence.
                            if ((y >= pageHeight) && (!next)) {
                                headValues.set(headValues.size() - 1, headLineNo);
                                skipCurHeadLine = true;

                                productValues.set(productValues.size() - 1, productLine);
                                detailValues.set(detailValues.size() - 1, detailSeq);

                                next = true;
                            }

                            // Free-sample quantities are drawn but left out of both sums, so they
                            // add nothing to the amount.
                            if (!freeSample) lineQty = lineQty + rsDetail.getDouble("Quantity");
                            if (!next) {
                                if (!freeSample) linePrintedQty = linePrintedQty + rsDetail.getDouble("Quantity");
                                
                                x = fontWidth * 4;
                                g.drawString(String.format("%03d", detailSeq), x, y);

                                x = x + fontWidth * 1;
                                g.drawString(String.format("%,+17.3f",
                                        rsDetail.getDouble("Quantity")),
                                        x, y);

                                x = x + fontWidth * 19;
                                g.drawString(uom, x, y);

                                x = x + fontWidth * 4;
                                g.drawString(rsDetail.getString("CustomerCode"), x, y);

                                x = x + fontWidth * 7;
                                x = x + fontWidth * 5;
                                g.drawString(rsDetail.getString("DateCode"), x, y);

                                x = x + fontWidth * 12;
                                g.drawString(rsDetail.getString("PackageID"), x, y);

                                x = x + fontWidth * 20;
                                g.drawString(rsDetail.getString("WHRowID") + "-"
                                        + rsDetail.getString("WHColumnID"), x, y);

                                x = x + fontWidth * 18;
                                g.drawString(fs, x, y);
                            }
                        }

                        // Example: unit price 2.5 with a 4-unit row and a free 6-unit sample gives
                        // 10.00. It is drawn only when the line's heading was drawn on this page,
                        // since lineAmtY stays 0 otherwise.
                        double lineAmt = unitPrice * lineQty;
                        if (lineAmtY > 0)
                        g.drawString(String.format("%, 17.2f", lineAmt), lineAmtX, lineAmtY);                                
                        
                        // Only quantities printed on this page are added, and only on the page's
                        // first render, so a line split across pages adds each part once and
                        // repeat renders add nothing.
                        if (if1stCallPrint) totalAmt = totalAmt + unitPrice * linePrintedQty;
                        // A finished line clears the Seq cursor and leaves a blank line before the
                        // next one.
                        if (!next) {
                            detailValues.set(detailValues.size() - 1, null);
                            y = y + lineHeight;
                        }
                    }

                    if (next) {
                        break;
                    }
                }

                if (!next) {
                    // All order lines are done, and the total row needs two more lines of space.
                    y = y + lineHeight * 2;
                    if (y >= pageHeight) {
                        // No room for the total: the order-number key is swapped for a fixed
                        // placeholder and the Line cursor cleared, so the next page queries with
                        // that value instead of this order and then prints the total if it fits.
                        headValues.set(headValues.size() - 2, "ZZZZZZZZ");
                        headValues.set(headValues.size() - 1, null);

                        next = true;                        
                    }else {
                        g.drawString("** Total : ", fontWidth * 68, y);
                        g.drawString(String.format("%, 17.2f", totalAmt), lineAmtX, y);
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
                e.printStackTrace();
                // The failure is only flagged here; print raises it as a PrinterException after
                // this method returns.
                readFailed = true;
            } finally {
                conn.close();
            }
        } catch (SQLException e) {                  
            e.printStackTrace();
            readFailed = true;
        } catch (IOException e){                
            e.printStackTrace();
            readFailed = true;
        }
        
        int i = 1;
        // Redraws the logo up to nine more times while drawImage reports it as not fully drawn,
        // logging each attempt.
        while (!load && i < 10) {
            load = g2d.drawImage(logo, fontWidth, (int) pf.getImageableY() + lineHeight, img_width, img_Height, null);
            System.out.println("draw Image ok at end of page? " + load + ", tried " + i + " times.");
            i++;
        }

        return next;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        PrinterJob job = java.awt.print.PrinterJob.getPrinterJob();
        curUser.getPageFormat();

        job = PrinterJob.getPrinterJob();

        setRestart();

        job.setPrintable(this, curUser.getPageFormat());
        job.setJobName("MettaPrintJob");
        boolean ok = job.printDialog();
        
        if (ok) {
            try {
                job.print();
            } catch (PrinterException ex) {
                /* The job did not successfully complete */
                javax.swing.JOptionPane.showMessageDialog(null, "Printing did not complete: " + ex.getMessage());
            }
        }
    }
}
