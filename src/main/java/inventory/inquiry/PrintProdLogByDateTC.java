/*
 * Prints a multi-page report of one product's stock movements from a start date through the AWT
 * Printable callback. print decides whether the requested page exists and saves or restores the
 * resume position, so repeated calls for one page redraw the same rows; it then delegates to
 * printReport. printReport draws the page header, then reads history rows and then current rows,
 * each header joined to its detail, and draws each row with a running balance. When the page
 * fills, it stores the date, journal, line and sequence of the first undrawn row in fields for the
 * next page. After the last row it draws a record count and the quantity read from stockbalheader.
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
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import welleria.Class.Check;
import welleria.Class.Converter;
import welleria.Class.DBConnection;
import welleria.Entity.User;

public class PrintProdLogByDateTC implements Printable
{
	private User curUser;
	private String product, start_Date;
	private double iniStockQty;
	/**
	 * Resume position of the first row not yet drawn, in query order (journal, line, sequence).
	 * whj 0 means read from the start date with no position; Integer.MAX_VALUE means only the
	 * totals line is left to print.
	 */
	private int whj = 0, line = 0, seq = 0;
	private Date startDateTitle;
	private boolean lastPage;
	/**
	 * count holds the detail rows drawn on first renders only and feeds the closing record count;
	 * lineCountX is the moving x position along the totals line.
	 */
	private int pageHeight, count = 0, lineCountX = 0;
	private Image logo;
	private String dbHeader = "InventoryCurHeader".toLowerCase(), dbDetail = "InventoryCurDetail".toLowerCase();
	private String dbHisHeader = "InventoryHisHeader".toLowerCase(), dbHisDetail = "InventoryHisDetail".toLowerCase();
	private SimpleDateFormat sdf;
	/**
	 * totalPageNo starts at -1 and rises once per newly rendered page, so getPages returns the
	 * number of pages rendered so far; curPage is the index last rendered.
	 */
	private int totalPageNo, curPage;
	private boolean if1stCallPrint = true;
	/**
	 * Snapshot of the resume position and running balance taken when a page is first requested,
	 * restored if the printing system asks for the same page again.
	 */
	private String startDatePrv;
	private int whjPrv = 0, linePrv = 0, seqPrv = 0;
	private double iniStockQtyPrv;
	/**
	 * Set by printReport when a database call fails; print rethrows it as a PrinterException and
	 * clears it.
	 */
	private Exception printError;
	
	public PrintProdLogByDateTC(String product, Date startDate, double iniStockQty, User user)
	{
		this.curUser = user;
		this.product = product;
		this.iniStockQty = iniStockQty;
		this.startDateTitle = startDate;
		// The formatted string is what gets bound as the SQL date parameter, while startDateTitle
		// keeps the Date for the printed subtitle.
		this.start_Date = Converter.toMySQLDateTime(startDate, true);
        sdf = new SimpleDateFormat(
                "MMM-dd-yyyy", Locale.TAIWAN);
        curPage = 0;
        totalPageNo = -1;
        if1stCallPrint = true;
        startDatePrv = start_Date;
        iniStockQtyPrv = iniStockQty;
		// Detail rows stop 15 units (one line height) above the bottom of the imageable area.
		pageHeight = (int) curUser.getPageFormat().getImageableHeight() - 15;
		lastPage = false;
		logo = Check.loadLogo(curUser);
	}
	public int getPages() 
	{
		return totalPageNo + 1;
	}
	
	@Override
	public int print(Graphics g, PageFormat pf, int pageIndex)
			throws PrinterException 
	{
		// After a page reports no further content, only a repeat of that same index is drawn; any
		// other index ends the job.
		if (lastPage && curPage != pageIndex)
			return Printable.NO_SUCH_PAGE;

		// A repeated call for the same page restarts from the saved position of that page
		if (pageIndex == curPage)
		{
			// On the very first call, page 0 meets curPage 0 with if1stCallPrint still true from
			// the constructor, so nothing is restored.
			if (!if1stCallPrint)
			{
				start_Date = startDatePrv; whj = whjPrv; line = linePrv; seq = seqPrv; iniStockQty = iniStockQtyPrv;
			}
		}
		else
		{
			// A new page index: the fields now hold the position left by the previous page, so
			// they become this page's restart point.
			startDatePrv = start_Date; whjPrv = whj; linePrv = line; seqPrv = seq; iniStockQtyPrv = iniStockQty;
			if1stCallPrint = true;
		}
		// printReport returns true while rows or the totals line remain for a later page.
		lastPage = !printReport(g, pf, pageIndex);
		if (printError != null)
		{
			// String.valueOf turns a null message into the text "null", and the original exception
			// is kept as the cause.
			PrinterException pe = new PrinterException(String.valueOf(printError.getMessage()));
			pe.initCause(printError);
			printError = null;
			throw pe;
		}
		// Only the first render of a page counts towards the page total.
		if (if1stCallPrint)
			totalPageNo++;
		if (curPage != pageIndex)
			curPage = pageIndex;
		if1stCallPrint = false;
		return Printable.PAGE_EXISTS;
	}
	private boolean printReport(Graphics g, PageFormat pf, int pageIndex)
	{
		Graphics2D g2d = (Graphics2D)g;
		g2d.translate(pf.getImageableX(), pf.getImageableY());	
		int x = 0, y = (int) pf.getImageableY(), x2;

		// With size 12 the layout grid is fontHeight 12, fontWidth 6 and lineHeight 15; every
		// column offset below is a multiple of fontWidth.
		Font font = new Font("SimSun", Font.PLAIN, 12);
    	g2d.setFont(font);
        int fontHeight = font.getSize();
        int fontWidth = fontHeight / 2; 
        int lineHeight = fontHeight + 3;
        
        // Half-unit-wide stroke with 2-unit dashes, used by the rule under the column headings.
        float[] dash1 = {2.0f}; 
        g2d.setStroke(new BasicStroke(0.5f, BasicStroke.CAP_BUTT,  
                BasicStroke.JOIN_MITER,  
                2.0f, dash1, 0.0f)); 

        int img_width = 110, img_Height = 50, i = 1;
        
        /*---Info Header---*/
        y += lineHeight;
		// drawImage returns false while the image is still loading; the result is kept for the
		// retry loop at the end.
		boolean load = g2d.drawImage(this.logo, fontWidth, y, img_width, img_Height, null);
       
		// Without a logo the company name and title start at fontHeight * 3 = 36 instead of 146.
		if (this.logo == null)
			img_width = 0;
		y += lineHeight * 1.5;
		g2d.drawString(this.curUser.getCompany(), img_width + fontHeight * 3, y);
		y += lineHeight * 1.5;
              	
        /*---Title---*/
        font = new Font("SimSun", Font.BOLD, 20);  
        g2d.setFont(font); 
        String reportTitle = "產品庫存歷史記錄報表";
        g2d.drawString(reportTitle, img_width + fontHeight * 3, y);
        
        /*---Title Column---*/
        font = new Font("SimSun", Font.PLAIN, 12);  
        g2d.setFont(font); 
		y += lineHeight;
        String subtitle = "列印日期： "
        		+ DateFormat.getDateInstance(DateFormat.MEDIUM,this.curUser.getLocale()).format(new Date());
		g.drawString(subtitle, (int)(pf.getImageableWidth() - 160), y);
		
		y += lineHeight * 2;
        subtitle = "第 " + (pageIndex + 1) + " 頁";	      	        
        g.drawString(subtitle, (int)(pf.getImageableWidth() - 80), y); 
        	
        /*---Query Condition---*/
        y += lineHeight;
        x = fontWidth * 2;
        subtitle = "産品編號： " + this.product;
        g.drawString(subtitle, x, y);
        
        y += lineHeight;
        x = fontWidth * 2;
        subtitle = "起始日期： " 
        		+ DateFormat.getDateInstance(DateFormat.MEDIUM,this.curUser.getLocale()).format(this.startDateTitle);
        g.drawString(subtitle, x, y);
        y += lineHeight;
      	
        // Keeps the column headings below the logo: at least 50 + 2 * 15 = 80.
        if (y < img_Height + lineHeight * 2)
        	y = img_Height + lineHeight * 2;
        // Heading x positions work out to 12, 42, 132, 186, 240, 270, 312, 456 and 558.
        x = fontWidth * 2;
        g.drawString("倉庫", x, y);      	
        x += fontWidth * 5;
        g.drawString("日期", x, y);
        x += fontWidth * 15;
        g.drawString("單號", x, y);
        x += fontWidth * 9;
        g.drawString("類型", x, y);
        x += fontWidth * 9;
        g.drawString("原因", x, y);
        x += fontWidth * 5;
        g.drawString("幣種", x, y);
        x += fontWidth * 7;
        g.drawString("單位價格/成本", x, y);
        x += fontWidth * 24;
        g.drawString("數量", x, y);
        x += fontWidth * 17;
        g.drawString("結餘", x, y);
        
        y += lineHeight / 3;
		g.drawLine(0, y, (int) pf.getImageableWidth(), y);
        
       /*---Detail---*/
		boolean next = false;
		double stockQty = 0.0;
		try
		{
			DBConnection database = new DBConnection();
            Connection conn = database.getConnection(false);
            try
            {
            	PreparedStatement statInventory = null;
            	PreparedStatement statBalHeader = conn.prepareStatement(
            			"SELECT * FROM stockbalheader WHERE CompanyCode = ? AND ProductNo = ?");
            	ResultSet rsInventory = null, rsBalHeader = null;
            	
            	String sql;
            	String baseConditions = "a.CompanyCode = ? AND ProductNo = ? AND Date >= ?";
            	String conditions = baseConditions;
            	if (whj != 0)
                {
               	 	conditions += " AND (" + (whj == Integer.MAX_VALUE ? "" : "Date > ? OR ") + "(a.WHJnl = " + whj + " AND a.Line = " + line + " AND Seq >= " + seq + ") OR ";
               	 	conditions += " (a.WHJnl = " + whj + " AND a.Line > " + line + ") OR ";
               	 	conditions += " (a.WHJnl > " + whj + ")) ";
                }
            	
            	sql = "SELECT * FROM " + this.dbHisHeader + " a JOIN "
    	                + this.dbHisDetail + " b ON a.CompanyCode=b.CompanyCode AND a.WHJNL = b.WHJNL AND a.Line = b.Line"
    	                + " WHERE " + conditions + " ORDER BY Date, a.WHJnl, a.Line, b.Seq";
            	statInventory = conn.prepareStatement(sql);
            	// A fourth parameter is bound only when the Date > ? placeholder was added.
            	bindConditions(statInventory, whj != 0 && whj != Integer.MAX_VALUE);
            	rsInventory = statInventory.executeQuery();
            	x2 = lineCountX = fontWidth * 2;
            	boolean comeOutFromHis = false;
            	// y is advanced before the fit test, so a row is drawn only if its baseline stays
            	// under pageHeight.
            	while(rsInventory != null && rsInventory.next())
            	{
            		comeOutFromHis = true;
            		y += lineHeight;
                	Date date = rsInventory.getDate("Date");
                	if (y >= this.pageHeight)
                	{
                		// The row that did not fit becomes the restart point; Seq >= seq on the
                		// next page includes it again.
                		start_Date = Converter.toMySQLDateTime(date, true); 
    					whj = rsInventory.getInt("a.WHJnl");
	                    line = rsInventory.getInt("a.Line"); 
	                    seq = rsInventory.getInt("Seq");
	                    next = true;
	                    // Returning here skips the totals and the logo retry below; the finally
	                    // block still closes the connection.
	                    return next;
                	}
                	else
                	{
                		// Repeat renders of a page must not count the same rows twice.
                		if (if1stCallPrint)
                			count += 1;
                    	x = fontWidth * 2;
                    	g.drawString(rsInventory.getString("WarehouseCode"), x, y);
                    	x += fontWidth * 5;
                        g.drawString(DateFormat.getDateInstance(DateFormat.MEDIUM,this.curUser.getLocale()).format(date), x, y);
                    	x += fontWidth * 15;
                    	g.drawString(rsInventory.getString("OrderNumber"), x, y);
                    	x += fontWidth * 9;
                    	// Codes outside the nine mapped ones are printed as they are.
                    	String type = rsInventory.getString("Type"), typePrt = type;
                    	if (type.equalsIgnoreCase("I"))
                    		typePrt = "入庫";
                    	else if (type.equalsIgnoreCase("O"))
                    		typePrt = "出庫";
                    	else if (type.equalsIgnoreCase("H"))
                    		typePrt = "問題出庫";
                    	else if (type.equalsIgnoreCase("A"))
                    		typePrt = "數量調整";
                    	else if (type.equalsIgnoreCase("E"))
                    		typePrt = "成本調整";
                    	else if (type.equalsIgnoreCase("T"))
                    		typePrt = "調撥出庫";
                    	else if (type.equalsIgnoreCase("S"))
                    		typePrt = "調撥入庫";
                    	else if (type.equalsIgnoreCase("U"))
                    		typePrt = "拆箱出庫";
                    	else if (type.equalsIgnoreCase("V"))
                    		typePrt = "拆箱入庫";
                    	g.drawString(typePrt, x, y);
                    	x += fontWidth * 9;
                    	g.drawString(rsInventory.getString("Reason"), x, y);
                    	x += fontWidth * 5;
                    	g.drawString(rsInventory.getString("Currency"), x, y);
                    	// Data columns after currency step by 3, 17 and 17 characters (x 288, 390,
                    	// 492), and the right-aligned widths 17 and 15 push the numbers under
                    	// their headings further right.
                    	x += fontWidth * 3;
                    	g.drawString(String.format("%, 17f", rsInventory.getDouble("UnitPrice")), x, y);
                    	x += fontWidth * 17;
                    	double lineQty = rsInventory.getDouble("Quantity");
                    	// Outgoing types are shown negative. Example: balance 100, type O quantity
                    	// 5 gives -5.000 and balance 95.000.
                    	if (type.equalsIgnoreCase("T") || type.equalsIgnoreCase("U") 
                    			|| type.equalsIgnoreCase("H") || type.equalsIgnoreCase("O"))
                    	{
                    		lineQty = 0.0 - lineQty;
                        	g.drawString(String.format("%,+15.3f", lineQty), x, y);
                    	}
                    	else
                	      	g.drawString(String.format("%,+15.3f", lineQty), x, y);
                    	x += fontWidth * 17;
                    	//成本不影響數量
                    	if (!type.equalsIgnoreCase("E"))
                    		this.iniStockQty += lineQty;
                    	g.drawString(String.format("%, 15.3f", this.iniStockQty), x, y);
               		}
	            }
            	// Once history rows were printed, the current tables are read without the position conditions
            	if (comeOutFromHis)
            	{
            		conditions = baseConditions;
            	}
                sql = "SELECT * FROM " + this.dbHeader + " a JOIN "
                		+ this.dbDetail + " b ON a.CompanyCode=b.CompanyCode AND a.WHJNL = b.WHJNL AND a.Line = b.Line"
                        + " WHERE " + conditions + " ORDER BY Date, a.WHJnl, a.Line, b.Seq";
                rsInventory.close();
                statInventory.close();
                statInventory = conn.prepareStatement(sql);
                // When history rows were drawn on this page, the current rows are read from the
                // start date with no position, so only the three base parameters are bound.
                bindConditions(statInventory, !comeOutFromHis && whj != 0 && whj != Integer.MAX_VALUE);
                rsInventory = statInventory.executeQuery();
                rsInventory.beforeFirst();
            	// Same drawing and page-break logic as the history loop, applied to the current
            	// tables.
            	while(rsInventory != null && rsInventory.next())
            	{
            		y += lineHeight;
                	Date date = rsInventory.getDate("Date");
                	if (y >= this.pageHeight)
                	{
                		start_Date = Converter.toMySQLDateTime(date, true); 
                		whj = rsInventory.getInt("a.WHJnl");
	                    line = rsInventory.getInt("a.Line"); 
	                    seq = rsInventory.getInt("Seq");
	                    next = true;
	                    return next;
                	}
                	else
                	{
                		if (if1stCallPrint)
                			count += 1;
                    	x = fontWidth * 2;
                    	g.drawString(rsInventory.getString("WarehouseCode"), x, y);
                    	x += fontWidth * 5;
                        g.drawString(DateFormat.getDateInstance(DateFormat.MEDIUM,this.curUser.getLocale()).format(date), x, y);
                    	x += fontWidth * 15;
                    	g.drawString(rsInventory.getString("OrderNumber"), x, y);
                    	x += fontWidth * 9;
                    	String type = rsInventory.getString("Type"), typePrt = type;
                    	if (type.equalsIgnoreCase("I"))
                    		typePrt = "入庫";
                    	else if (type.equalsIgnoreCase("O"))
                    		typePrt = "出庫";
                    	else if (type.equalsIgnoreCase("H"))
                    		typePrt = "問題出庫";
                    	else if (type.equalsIgnoreCase("A"))
                    		typePrt = "數量調整";
                    	else if (type.equalsIgnoreCase("E"))
                    		typePrt = "成本調整";
                    	else if (type.equalsIgnoreCase("T"))
                    		typePrt = "調撥出庫";
                    	else if (type.equalsIgnoreCase("S"))
                    		typePrt = "調撥入庫";
                    	else if (type.equalsIgnoreCase("U"))
                    		typePrt = "拆箱出庫";
                    	else if (type.equalsIgnoreCase("V"))
                    		typePrt = "拆箱入庫";
                    	g.drawString(typePrt, x, y);
                    	x += fontWidth * 9;
                    	g.drawString(rsInventory.getString("Reason"), x, y);
                    	x += fontWidth * 5;
                    	g.drawString(rsInventory.getString("Currency"), x, y);
                    	x += fontWidth * 3;
                    	g.drawString(String.format("%, 17f", rsInventory.getDouble("UnitPrice")), x, y);
                    	x += fontWidth * 17;
                    	double lineQty = rsInventory.getDouble("Quantity");
                    	if (type.equalsIgnoreCase("T") || type.equalsIgnoreCase("U") 
                    			|| type.equalsIgnoreCase("H") || type.equalsIgnoreCase("O"))
                    	{
                    		lineQty = 0.0 - lineQty;
                        	g.drawString(String.format("%,+15.3f", lineQty), x, y);
                    	}
                    	else
                	      	g.drawString(String.format("%,+15.3f", lineQty), x, y);
                    	x += fontWidth * 17;
                    	//成本不影響數量
                    	if (!type.equalsIgnoreCase("E"))
                    		this.iniStockQty += lineQty;
                    	g.drawString(String.format("%, 15.3f", this.iniStockQty), x, y);
                	}
            
            	}
            	// Runs only when every row fitted; the totals need two more line heights of space.
            	if (!next)
            	{
                	y += lineHeight * 2;
	                if (y >= this.pageHeight)
	                {
		                	 next = true;
	                	 	 // No room for totals: flag another page and set the sentinel so that
	                	 	 // page draws the header and totals. The position filter then selects
	                	 	 // no rows unless a journal number reaches Integer.MAX_VALUE.
	                	 	 whj = Integer.MAX_VALUE;
	                }
	                else
	                {
                		lineCountX += fontWidth * 18;
                		g.drawString("** 記錄數：", x2, y);
                		g.drawString(String.format("%, 7d", count), lineCountX, y);
                        
                		lineCountX += fontWidth * 33;
                		g.drawString("目前庫存數量：", lineCountX, y);
                		lineCountX += fontWidth * 22;
                		// The current quantity comes from the first stockbalheader row for this
                		// company and product, and is 0 when there is none.
                		statBalHeader.setString(1, String.valueOf(this.curUser.getCompanyCode()));
                		statBalHeader.setString(2, this.product);
	        			rsBalHeader = statBalHeader.executeQuery();
                        stockQty = 0.0;
                        if (rsBalHeader != null && rsBalHeader.next())
                       	  stockQty = rsBalHeader.getDouble("Quantity");
                	     g.drawString(String.format("%, 17.3f", stockQty), lineCountX, y);
	                }
            	}
            	
            	try
                {
            		// Close failures here are only logged and do not set printError, so the page
            		// still prints.
            		statBalHeader.close();
                	if(rsInventory != null) rsInventory.close();
                	if(rsBalHeader != null) rsBalHeader.close();
            		statInventory.close();
                	conn.close();
                }
                catch(SQLException e)
                {
                	e.printStackTrace();
                }
            }
            catch(SQLException e)
            {
               e.printStackTrace();
               // Recorded so print can raise it after printReport returns.
               printError = e;
            }
            finally
            {
            	conn.close();
            }
		}
		catch(SQLException e)
		{
			e.printStackTrace();
			// The IOException handler below shows the connection setup can also fail that way;
			// both cases abort the page through printError.
			printError = e;
		} 
		catch (IOException e) 
		{
			e.printStackTrace();
			printError = e;
		}
			
		// Retry drawing the logo in case the image was not ready yet
		while (!load)
		{
			// Retries the logo draw at its header position; i starts at 1 and the loop breaks at
			// 10, so there are at most nine extra attempts.
			load = g2d.drawImage(this.logo, fontWidth, (int) pf.getImageableY() + lineHeight, img_width, img_Height, null);
			i++;
			if (i >= 10)
				break;
		}
		
		return next;
	}
	/**
	 * Parameter order follows the placeholders: company code, product, start date for Date >= ?,
	 * then the same date for Date > ? when resuming.
	 */
	private void bindConditions(PreparedStatement stat, boolean resumeDate) throws SQLException
	{
		stat.setString(1, String.valueOf(this.curUser.getCompanyCode()));
		stat.setString(2, this.product);
		stat.setString(3, this.start_Date);
		if (resumeDate)
			stat.setString(4, this.start_Date);
	}
}
