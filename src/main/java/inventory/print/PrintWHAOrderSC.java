/*
 * Prints a warehouse order as a paged report through the Java printing API, with one header row
 * per order line, followed by its product comments and its detail rows. Paging is driven by three
 * key lists (head, detail, product), whose last entries hold the point where the next page
 * resumes. The print method snapshots those keys when a page is first requested and restores them
 * when the same page is requested again. printReport draws a page and moves the keys forward.
 * actionPerformed calls setRestart before the job so that each job starts from the first line with
 * a zero total.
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

public class PrintWHAOrderSC implements Printable, ActionListener  {
	private boolean lastPage;
	private int totalPageNo;
	private int pageHeight;  
	private boolean skipCurHeadLine = false;
	
	/**
	 * Set to -1 by setRestart so that page 0 is always treated as a new page.
	 */
	private int curPage;         // 当前初次打印的页号
	private boolean if1stCallPrint = true;         // 是否初次打印
	/**
	 * Copies of the resume keys and of skipCurHeadLine as they stood when the current page was
	 * first requested, used to redraw that page identically.
	 */
	private ArrayList<Object> headValuesPrv = new ArrayList<Object>(); 
	private ArrayList<Object> detailValuesPrv = new ArrayList<Object>();
	private ArrayList<Object> productValuesPrv = new ArrayList<Object>();
	private boolean skipCurHeadLinePrv = false;
	private Image logo;
	private String dbHeader, dbDetail;
	/**
	 * Field and value lists are paired by index; the last entry of each value list is the resume
	 * position, and it is null when a query should start from the beginning.
	 */
	private ArrayList<String> headFields = new ArrayList<String>();
	private ArrayList<Object>  headValues = new ArrayList<Object>();
	private ArrayList<String> detailFields = new ArrayList<String>();
	private ArrayList<Object>  detailValues = new ArrayList<Object>();
	private ArrayList<String> productFields = new ArrayList<String>();
	private ArrayList<Object>  productValues = new ArrayList<Object>();
	private User curUser;
	private String order_Type;
    private String order_Number;
    private Date orderDate;
    private String warehouse;
    /**
     * Grand total, added to only on the first call for a page so repeated calls for the same page
     * do not count lines twice.
     */
    private double totalAmt = 0d;
    /**
     * X position of the amount column, remembered from the last drawn header row so the total
     * lines up beneath it.
     */
    private int    lineAmtX = 0;
    private int    printTimes;
    private boolean readFailed = false;
    
	/**
	 * Field order matters: setRestart and printReport address the order number as
	 * headValues[size-2] and the resume line as headValues[size-1].
	 */
	public PrintWHAOrderSC(String dbHName, String dbDName, String orderType, String orderNumber, User user) {
		curUser = user;
		order_Type = orderType;
		order_Number = orderNumber;
		dbHeader=dbHName.toLowerCase();
		dbDetail=dbDName.toLowerCase();
		totalPageNo = -1;
		// Page height is fixed from the user's page format here, not from the PageFormat passed to
		// print.
		pageHeight = (int) curUser.getPageFormat().getImageableHeight();
		lastPage=false;
		skipCurHeadLine = false;
		logo = Check.loadLogo(curUser);
		headFields.add("CompanyCode");
		headFields.add("Type");
		headFields.add("OrderNumber");
		headFields.add("Line");
		headValues.add(curUser.getCompanyCode());
		headValues.add(order_Type.trim());
		headValues.add(order_Number);
		headValues.add(null);
		
		detailFields.add("CompanyCode");
		detailFields.add("WHJnl");
		detailFields.add("Line");
		detailFields.add("Seq");
		detailValues.add(curUser.getCompanyCode());
		detailValues.add(null);
		detailValues.add(null);
		detailValues.add(null);
		
		productFields.add("ProductNo");
		productFields.add("Line");
		productValues.add(null);
		productValues.add(null);
		
		curPage = 0;
		if1stCallPrint = true;
		// The snapshot lists start with the same sizes as the live lists, because print later
		// overwrites them with set(i, ...).
		for(int i=0; i<headValues.size(); i++) {
			headValuesPrv.add(headValues.get(i));
		}
		for(int i=0; i<detailValues.size(); i++) {
			detailValuesPrv.add(detailValues.get(i));
		}
		for(int i=0; i<productValues.size(); i++) {
			productValuesPrv.add(productValues.get(i));
		}
		// These reads use Line still null, before any paging has changed the keys.
		orderDate = (Date) Check.getFieldValueFromDB(dbHName, headFields, headValues, "Date", "", false);
		warehouse = Check.getStrFieldFromDB(dbHName, headFields, headValues, "WarehouseCode");
		printTimes = Check.getIntFieldFromDB(dbHName, headFields, headValues, "PrintTimes");
	}
	
	/**
	 * Clears the resume keys and totals and restores the order number, since a page overflow at
	 * the end of the report can replace it with a sentinel.
	 */
	public void setRestart() {
		lastPage=false;
		skipCurHeadLine = false;
		totalAmt = 0d;
		totalPageNo = -1;
		curPage = -1;
		headValues.set(headValues.size()-2, order_Number);
		headValues.set(headValues.size()-1, null);
		detailValues.set(detailValues.size()-2, null);
		detailValues.set(detailValues.size()-1, null);
		productValues.set(productValues.size()-2, null);
		productValues.set(productValues.size()-1, null);
	}
	
	/**
	 * totalPageNo counts from -1 and grows once per newly printed page, so after pages 0 to 2 it
	 * is 2 and this returns 3.
	 */
	public int getPages() {
		return totalPageNo+1;
	}
	
	@Override
	public int print(Graphics g, PageFormat pf, int pageIndex) throws PrinterException {
		// Once a page has finished the report, any later page index ends the job, but a repeated
		// call for that same last page still draws it.
		if(lastPage && curPage != pageIndex) return Printable.NO_SUCH_PAGE;
		// The first call for a page saves the keys left by the previous page. A repeated call for
		// the same index restores those saved keys, because the earlier call has already moved
		// them past this page.
		if(pageIndex != curPage) { // 新页
			for(int i=0; i<headValues.size(); i++) {
				headValuesPrv.set(i, headValues.get(i));
			}
			for(int i=0; i<detailValues.size(); i++) {
				detailValuesPrv.set(i, detailValues.get(i));
			}
			for(int i=0; i<productValues.size(); i++) {
				productValuesPrv.set(i, productValues.get(i));
			}
			skipCurHeadLinePrv = skipCurHeadLine;
			if1stCallPrint = true;
		} else {
			if(!if1stCallPrint) {
				// 同一页的重复打印，恢复该页开始时的位置
				for(int i=0; i<headValues.size(); i++) {
					headValues.set(i, headValuesPrv.get(i));
				}
				for(int i=0; i<detailValues.size(); i++) {
					detailValues.set(i, detailValuesPrv.get(i));
				}
				for(int i=0; i<productValues.size(); i++) {
					productValues.set(i, productValuesPrv.get(i));
				}
			}
			skipCurHeadLine = skipCurHeadLinePrv;
		}
		
		// printReport returns true when content overflowed, so no overflow means this is the last
		// page.
		lastPage = !printReport(g, pf, pageIndex);
		if(readFailed) {
			readFailed = false;
			throw new PrinterException("Database error while printing order " + order_Number);
		}
		// Counted only once per page index, because the same page may be requested more than once.
		if(if1stCallPrint) totalPageNo++;
		if(curPage != pageIndex) curPage = pageIndex;
		if1stCallPrint = false;
		return Printable.PAGE_EXISTS;
	}

	private boolean printReport(Graphics g, PageFormat pf, int pageIndex) {
		Graphics2D g2d = (Graphics2D)g;   
		g2d.translate(pf.getImageableX(), pf.getImageableY()); 
		int x, y;
		x = 0; 
    	y = (int) pf.getImageableY();
    	Font font = new Font("新宋体", Font.PLAIN, 11);
    	g2d.setFont(font);
    	// At size 11, fontWidth is 5 and lineHeight is 14. Columns are then placed by fontWidth
    	// multiples, so the header row draws the line number at x=10 and the product number at
    	// x=30.
    	int fontHeight = font.getSize();  
	    int fontWidth = fontHeight/2;
	    int lineHeight = fontHeight+3;
		float[] dash1 = {2.0f}; 
	    g2d.setStroke(new BasicStroke(0.5f,BasicStroke.CAP_BUTT,BasicStroke.JOIN_MITER, 2.0f, dash1, 0.0f)); 
	    
	    int img_width  = 110; 
    	int img_Height = 50; 
    	// 打印 logo
    	y += lineHeight;    	
    	// drawImage can return false while the image is still loading; this result controls the
    	// redraw loop at the end of the method.
    	boolean load = g2d.drawImage(logo, fontWidth, y, img_width, img_Height, null);
    	
    	// With no logo, the company name and title move left to x=33 instead of x=143.
    	if(logo==null) img_width=0;
    	font = new Font("新宋体", Font.BOLD, 12);
    	g2d.setFont(font);
    	y = (int) (y+lineHeight*1.5);
    	g2d.drawString(curUser.getCompany(), img_width+fontHeight*3, y);
    	
		y= (int) (y+lineHeight*1.5);
		// 报表名称
    	font = new Font("新宋体", Font.BOLD, 20);
    	g2d.setFont(font);
    	String reportTitle = "";
    	if(order_Type.equals("I")) reportTitle = "Storage Order"; 
    	else if (order_Type.equals("O")) reportTitle = "Delivery Order";
    	else if (order_Type.equals("T")) reportTitle = "Tranfer Order";
    	else if (order_Type.equals("A")) reportTitle = "库存数量调整单";
    	else if (order_Type.equals("E")) reportTitle = "Cost Revaluation Order";
    	g2d.drawString(reportTitle, img_width+fontHeight*3, y);
		font = new Font("新宋体", Font.PLAIN, 11);
		g2d.setFont(font);
    	
    	// 打印表头
    	
    	y+=lineHeight;
		int leftMargin = 160;
    	g.drawString("单    号：" + order_Number, (int)(pf.getImageableWidth()-leftMargin), y);
    	y+=lineHeight;
		g.drawString("日    期：" + DateFormat.getDateInstance(DateFormat.MEDIUM, curUser.getLocale()).format(orderDate), (int)(pf.getImageableWidth()-leftMargin), y);
    	y+=lineHeight;
    	y+=lineHeight;
    	g.drawString("打印日期：" + DateFormat.getDateInstance(DateFormat.MEDIUM, curUser.getLocale()).format(new Date()), (int)(pf.getImageableWidth()-leftMargin), y);
    	y+=lineHeight;
    	// Shows the stored print count plus one for the current print.
    	g.drawString("打印次数：" + (printTimes + 1), (int)(pf.getImageableWidth()-leftMargin), y);
    	y+=2*lineHeight;
    	
    	g.drawString("第 " + (pageIndex+1) + " 页", (int)(pf.getImageableWidth()-80d), y);
        y+=lineHeight; 
    	// Keeps the column headings below the logo area even on a short page layout.
    	if(y<img_Height+lineHeight*2) y = img_Height+lineHeight*2;
        
	    x = 2*fontWidth;
		g.drawString("行#", x, y);
	    x += fontWidth*4;	    
	    g.drawString("产品编号", x, y);
	    x += fontWidth*25;
	    g.drawString("币种", x, y);
	    x += fontWidth*10;
	    g.drawString("平均单位成本", x, y);
	    x += fontWidth*15;
	    g.drawString("仓库", x, y);
	    x += fontWidth*6;
	    g.drawString("原因", x, y);
	    x += fontWidth*26;
	    g.drawString("金额", x, y);
	    y+=lineHeight;
	    x = 4*fontWidth;
		g.drawString("序#", x, y);
	    x += fontWidth*14;
	    g.drawString("数量", x, y);
	    x += fontWidth*5;
	    g.drawString("单位", x, y);
	    x += fontWidth*5;
	    g.drawString("客户", x, y);
	    x += fontWidth*7;
	    x += fontWidth*5;
	    g.drawString("批号", x, y);
	    x += fontWidth*12;
	    g.drawString("包装编码", x, y);
	    x += fontWidth*20;
	    g.drawString("仓库位置", x, y);
	    x += fontWidth*11;
	    g.drawString("免费样品", x, y);
		y+= lineHeight/3;
	    g.drawLine(0, y, (int)pf.getImageableWidth(), y);
	    boolean next = false;
	    try {
		    Connection conn = new DBConnection().getConnection(false);
		    try {
		    	Statement statHeader = conn.createStatement();
		    	Statement statDetail = conn.createStatement();
		    	Statement statProduct = conn.createStatement();
		    	String condition = "";
		    	// A null resume line selects the whole order, and a set line selects lines from
		    	// that number onward, so a continued page restarts at the line that overflowed.
		    	if(headValues.get(headValues.size()-1)==null) condition = Check.mergeConditionsByGivenLastOperator(headFields, headValues, "");
		    	else condition = Check.mergeConditionsByGivenLastOperator(headFields, headValues, ">=");
	    	    String dbProduct = "ProductComments".toLowerCase();
			    String s="";
			    if(condition.trim().equals("")) next = false;
			    else s = "SELECT * FROM " + dbHeader + " WHERE " + condition + " ORDER By Line";
	    		ResultSet rsHeader = statHeader.executeQuery(s);
				while(rsHeader!=null && rsHeader.next()) {
					int headLineNo = rsHeader.getInt("Line");
					String productNo = rsHeader.getString("ProductNo");
					double unitPrice = rsHeader.getDouble("UnitPrice");
					int lineAmtY = 0;
					// When set, the header row was already drawn on the previous page and only its
					// remaining comments and details are printed here.
					if(!skipCurHeadLine) {
						y+=lineHeight;
						// No room for the header row: resume at this line next page with the row
						// redrawn, and restart its comments and details from the beginning.
						if(y>=pageHeight) {
							headValues.set(headValues.size()-1, headLineNo);
							productValues.set(productValues.size()-1, null);
							detailValues.set(detailValues.size()-1, null);
							next = true;
							skipCurHeadLine = false;
							break;
						}
						x = 2*fontWidth;
						g.drawString(String.format("%03d", headLineNo), x, y);
					    x += fontWidth*4;	    
					    g.drawString(productNo, x, y);
					    x += fontWidth*25;
					    g.drawString(rsHeader.getString("Currency"), x, y);
					    x += fontWidth*5;
					    g.drawString(String.format("%, 17f", rsHeader.getDouble("UnitPrice")), x, y);
					    x += fontWidth*20;
					    g.drawString(rsHeader.getString("WarehouseCode"), x, y);
					    x += fontWidth*7;
					    g.drawString(rsHeader.getString("Reason"), x, y);
					    x += fontWidth*11;
					    // The line amount is drawn later at these coordinates, once all detail
					    // quantities are known; lineAmtY stays 0 for a continued line, so its
					    // amount is not drawn again.
					    lineAmtX = x;
					    lineAmtY = y;
					    String remark = rsHeader.getString("Remark");
					    if(!remark.equals("")) {
						    y+=lineHeight;
							x = 4*fontWidth;
							g.drawString(remark, x, y);
					    }
					}
					skipCurHeadLine = false;
					// Keys the product comment query by this row's product, keeping any resume
					// comment line stored in the last entry.
					productValues.set(0, productNo);
					if(productValues.get(productValues.size()-1)==null) condition = Check.mergeConditionsByGivenLastOperator(productFields, productValues, "");
			    	else condition = Check.mergeConditionsByGivenLastOperator(productFields, productValues, ">=");
				    s = "SELECT * FROM " + dbProduct + " WHERE " + condition + " AND (PrintCode = '3' OR PrintCode = '9') ORDER By Line";
				    ResultSet rsProduct = statProduct.executeQuery(s);
				    int productLine = 0;
				    while(rsProduct!=null && rsProduct.next()) {
						y+=lineHeight;
						// On overflow, the next page resumes at this comment line with the header
						// row skipped.
						if(y>=pageHeight) {
							headValues.set(headValues.size()-1, headLineNo);
							skipCurHeadLine = true; 
							productValues.set(productValues.size()-1, rsProduct.getString("Line"));
							detailValues.set(detailValues.size()-1, null);
							next = true;
							break;
						}
						x = 7*fontWidth;
						g.drawString(rsProduct.getString("Remark").trim(), x, y);
						productLine = rsProduct.getInt("Line");
				    }
				    if(!next) {
					    // Moves past the last drawn comment line. That value becomes the product
					    // resume key if the details overflow, so comments already printed are not
					    // repeated: with comments 1 and 2 drawn, the key becomes 3.
					    productLine++;
						int WHJnl = rsHeader.getInt("WHJnl");
						int line = rsHeader.getInt("Line");
						detailValues.set(1, WHJnl);
						detailValues.set(2, line);
						if(detailValues.get(detailValues.size()-1)==null) condition = Check.mergeConditionsByGivenLastOperator(detailFields, detailValues, "");
				    	else condition = Check.mergeConditionsByGivenLastOperator(detailFields, detailValues, ">=");
					    s = "SELECT * FROM " + dbDetail + " WHERE " + condition + " ORDER By Seq";
				    	ResultSet rsDetail = statDetail.executeQuery(s);
					    String uom = rsHeader.getString("UOM");
						double lineQty = 0, linePrintedQty = 0;
						boolean freeSample = false;
					    while(rsDetail!=null && rsDetail.next()) {
					    	String fs = "否";
					    	freeSample = rsDetail.getBoolean("FreeSample");
					    	if(freeSample) fs = "是";
					    	y+=lineHeight;
							int detailSeq = rsDetail.getInt("Seq");
					    	// Overflow saves the first detail row that did not fit. The loop keeps
					    	// reading after that so lineQty covers every remaining row, but those
					    	// rows are neither drawn nor added to linePrintedQty.
					    	if(y>=pageHeight && !next) {
								headValues.set(headValues.size()-1, headLineNo);
							    skipCurHeadLine = true; 
								productValues.set(productValues.size()-1, productLine);
								detailValues.set(detailValues.size()-1, detailSeq);
					    		next = true;
					    	}
					    	// Free samples are excluded from both quantities, so they never add to
					    	// the amounts.
					    	if(!freeSample) lineQty += rsDetail.getDouble("Quantity");
					    	if(!next) {
					    		if(!freeSample) linePrintedQty += rsDetail.getDouble("Quantity");
					    		x = 4*fontWidth;
					    		g.drawString(String.format("%03d", detailSeq), x, y);
							    x += fontWidth*1;	    
							    g.drawString(String.format("%,+17.3f", rsDetail.getDouble("Quantity")), x, y);
							    x += fontWidth*19;
							    g.drawString(uom, x, y);
							    x += fontWidth*4;
							    g.drawString(rsDetail.getString("CustomerCode"), x, y);
							    x += fontWidth*7;
							    x += fontWidth*5;
							    g.drawString(rsDetail.getString("DateCode"), x, y);
							    x += fontWidth*12;
							    g.drawString(rsDetail.getString("PackageID"), x, y);
							    x += fontWidth*20;
							    g.drawString(rsDetail.getString("WHRowID")+"-"+rsDetail.getString("WHColumnID"), x, y);
							    x += fontWidth*14;
							    g.drawString(fs, x, y);
					    	}
					    }
						// Example: with unit price 2.5 and non-sample quantities 4 and 6, both
						// counted even if 6 falls on the next page, the row shows 25.00. totalAmt
						// adds only the printed part, 10.00, and the rest is added on the
						// following page.
						double lineAmt = unitPrice * lineQty;
						if(lineAmtY > 0) g.drawString(String.format("%, 17.2f", lineAmt), lineAmtX, lineAmtY);
				    	if(if1stCallPrint) totalAmt += (unitPrice * linePrintedQty);
					    if(!next) {
					    	// The line finished on this page, so the next header row starts its
					    	// comments and details from the beginning.
					    	detailValues.set(detailValues.size()-1, null);
					    	productValues.set(productValues.size()-1, null);
					    	y+=lineHeight;
					    } else { 
					    	break;
					    }
				    }
				    if(next) break;
				}
				// All lines fit. The total needs two more lines, and if they do not fit, the keys
				// are changed so the header query on the following page uses a different order
				// number, and that page prints only the total.
				if(!next) {
					y+=2*lineHeight;
					if(y>=pageHeight) {
				    	headValues.set(headValues.size()-2, "ZZZZZZZZ");
				    	headValues.set(headValues.size()-1, null);
				    	next = true;
					} else {
						g.drawString("** 总计：", fontWidth*68, y);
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
		        // The flag makes print throw a PrinterException after drawing, and actionPerformed
		        // reports that exception in a dialog.
		        readFailed = true;
			} finally {
				try {
					conn.close();
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}
	    } catch (SQLException e) {
	       e.printStackTrace();
	       readFailed = true;
    	} catch (IOException e) {
			e.printStackTrace();
			readFailed = true;
		}
	    // Retries drawing the logo at its original position, up to nine more times, while
	    // drawImage reports the image as not yet complete.
	    for(int i=1; !load && i<10; i++) {
			load = g2d.drawImage(logo, fontWidth, (int)pf.getImageableY()+lineHeight, img_width, img_Height, null);
			System.out.println("draw Image ok at end of page? " + load + ", tried " + i + " times.");
    	}
		return next;
	}
	
	@Override
	public void actionPerformed (ActionEvent e)
    {
        PrinterJob pj = PrinterJob.getPrinterJob();
		PageFormat pf = curUser.getPageFormat();
		pj = PrinterJob.getPrinterJob();
		// Resets paging state before the job is handed to the printer, so a second print from the
		// same object starts again at line one.
		setRestart();
		pj.setPrintable (this, pf);
		pj.setJobName("MettaPrintJob");
		boolean ok = pj.printDialog ();
		if (ok) {
		    try {
		         pj.print ();
		    } catch (PrinterException ex) {
		    	/* The job did not successfully complete */			    	
		    	JOptionPane.showMessageDialog(null, ex.toString());
		    }
		}
    }
}
