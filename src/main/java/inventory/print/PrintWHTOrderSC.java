/*
 * Renders a warehouse order as a paginated printout, driven by a PrinterJob that actionPerformed
 * starts. print tracks which page is being drawn and hands the work to printReport. printReport
 * draws the page header and table captions, then reads header lines, their product comments and
 * their detail rows from the database until the page is full. The resume point lives in the last
 * slot of the headValues, productValues and detailValues key lists: printReport fills it when it
 * runs out of room, and the next page's queries read it with a >= comparison. Because the print
 * system may render one page several times, print snapshots these cursors on each new page and
 * restores them on each repeat.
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

public class PrintWHTOrderSC implements Printable, ActionListener {	

	/**
	 * Set once printReport reports no overflow; after that print accepts only the page index it
	 * just drew.
	 */
	private boolean lastPage;
	/**
	 * Highest page index rendered so far. It starts at -1 and rises on the first call for each
	 * page; getPages adds one to turn it into a count.
	 */
	private int totalPageNo;
	/**
	 * Baseline limit for rows: imageable height minus a 15-point margin. Any row whose baseline
	 * reaches this limit moves to the next page.
	 */
	private int pageHeight;
	private boolean ifReallyPrint = false;	
	/**
	 * True when a page resumes inside a header line. That line's own row is then not drawn again,
	 * and only its remaining product comments or detail rows follow.
	 */
	private boolean skipCurHeadLine = false;
	/**
	 * Page index most recently passed to print. setRestart sets it to -1 so that page 0 counts as
	 * a new page.
	 */
	private int curPage;
	/**
	 * True until the first render of the current page finishes. It gates page counting and total
	 * accumulation, so repeated renders add nothing twice.
	 */
	private boolean if1stCallPrint = true;
	
	/**
	 * Snapshots of the cursor lists taken when a new page starts. A repeat render of the same page
	 * rolls the cursors back to these values.
	 */
	private ArrayList<Object> headValuesPrv = new ArrayList<Object>();
	private ArrayList<Object> detailValuesPrv = new ArrayList<Object>();
	private ArrayList<Object> productValuesPrv = new ArrayList<Object>();
	private boolean skipCurHeadLinePrv = false;

	private Image logo;
	
	private String dbHeader;
	private String dbDetail;
	
	/**
	 * Key lists passed to Check.mergeConditionsByGivenLastOperator, with field names and values
	 * matched index for index. In headValues the second-to-last slot holds the order number and
	 * the last slot holds the resume Line, which is null when starting from the first line.
	 */
	private ArrayList<String> headFields = new ArrayList<String>();
	private ArrayList<Object> headValues = new ArrayList<Object>();
	private ArrayList<String> detailFields = new ArrayList<String>();
	private ArrayList<Object> detailValues = new ArrayList<Object>();
	private ArrayList<String> productFields = new ArrayList<String>();
	private ArrayList<Object> productValues = new ArrayList<Object>();
	
	/**
	 * Keys for the paired order rows of type S read with each line. These rows supply the second
	 * warehouse and location columns.
	 */
	private ArrayList<String> headSFields = new ArrayList<String>();
	private ArrayList<Object> headSValues = new ArrayList<Object>();
	private ArrayList<String> detailSFields = new ArrayList<String>();
	private ArrayList<Object> detailSValues = new ArrayList<Object>();
	
	private User curUser;
	private String order_Type;
	private String order_Number;
	private java.util.Date orderDate;
	
	/**
	 * Running sum of price times printed non-free-sample quantity across pages, drawn as the grand
	 * total.
	 */
	private double totalAmt = 0;
	/**
	 * X position of the amount column, recorded while drawing a header line and reused for the
	 * grand total.
	 */
	private int lineAmtX = 0;
	private int printTimes;
	/**
	 * Raised when opening or reading the database fails inside printReport; print turns it into a
	 * PrinterException.
	 */
	private boolean printFailed = false;
	
	public PrintWHTOrderSC(String dbHName, String dbDName, String orderType, String orderNumber, User user){
		curUser = user;
		order_Type = orderType;
		order_Number = orderNumber;
		dbHeader = dbHName.toLowerCase();
		dbDetail = dbDName.toLowerCase();
		totalPageNo = -1;
		pageHeight = (int)curUser.getPageFormat().getImageableHeight() - 15;		
		lastPage = false;
		ifReallyPrint = false;
	    skipCurHeadLine = false;
	    logo = Check.loadLogo(curUser);
	    
	    headFields.add("CompanyCode");
	    headFields.add("Type");
	    headFields.add("OrderNumber");
	    headFields.add("Line");
	    headValues.add(curUser.getCompanyCode());
	    headValues.add(order_Type.trim());
	    headValues.add(order_Number);
	    // A null Line slot makes the header query start with the first line of the order.
	    headValues.add(null);
	    
	    detailFields.add("CompanyCode");
	    detailFields.add("WHJnl");
	    detailFields.add("Line");
	    detailFields.add("Seq");
	    detailValues.add(curUser.getCompanyCode());
	    detailValues.add(null);
	    detailValues.add(null);
	    detailValues.add(null);

	    headSFields.add("CompanyCode");
	    headSFields.add("Type");
	    headSFields.add("OrderNumber");
	    headSFields.add("Line");
	    headSValues.add(curUser.getCompanyCode());
	    // Fixed to type S with the same order number; the line slot is filled for each header
	    // line.
	    headSValues.add("S");
	    headSValues.add(order_Number);
	    headSValues.add(null);
	    
	    detailSFields.add("CompanyCode");
	    detailSFields.add("WHJnl");
	    detailSFields.add("Line");
	    detailSFields.add("Seq");
	    detailSValues.add(curUser.getCompanyCode());
	    detailSValues.add(null);
	    detailSValues.add(null);
	    detailSValues.add(null);
	    
	    productFields.add("ProductNo");
	    productFields.add("Line");
	    productValues.add(null);
	    productValues.add(null);
	    
	    curPage = 0;
	    if1stCallPrint = true;
	    // Seeds the snapshot lists with the same number of elements, because print later
	    // overwrites them by index with set.
	    for(int i=0;i<headValues.size();i++)
    		headValuesPrv.add(headValues.get(i));
    	for(int i=0;i<detailValues.size();i++)
    		detailValuesPrv.add(detailValues.get(i));
    	for(int i=0;i<productValues.size();i++)
    		productValuesPrv.add(productValues.get(i));
    	
	    // The order date and stored print count are read once here; the page shows the count plus
	    // one for the current print.
	    orderDate = (java.util.Date)Check.getFieldValueFromDB(dbHName, headFields, headValues, "Date", "", false);
	    printTimes = Check.getIntFieldFromDB(dbHName, headFields, headValues, "PrintTimes");
	}
	
	/**
	 * Resets all cursors and counters so the next print call begins at the first header line. It
	 * also puts the real order number back in the key, since printReport may have replaced it
	 * while deferring the total.
	 */
	public void setRestart(){
		lastPage = false;
		totalAmt = 0;
		totalPageNo = -1;
		// Uses -1 rather than 0 so print treats page 0 as a new page and snapshots the cleared
		// cursors.
		curPage = -1;
		headValues.set(headValues.size()-2, order_Number);
		ifReallyPrint = false;
	    skipCurHeadLine = false;	    
	    headValues.set( headValues.size()-1, null);
	    detailValues.set(detailValues.size()-2, null);
	    detailValues.set(detailValues.size()-1, null);
	    productValues.set(productValues.size()-2, null);
	    productValues.set(productValues.size()-1, null);
	}
	
	/**
	 * Number of pages rendered so far: after pages 0, 1 and 2, totalPageNo is 2 and this returns
	 * 3.
	 */
	public int getPages(){
		return totalPageNo + 1;
	}
	
	@Override
	public int print(Graphics g, PageFormat pf, int pageIndex) throws PrinterException {
		//最后一页打印完毕后不再输出新页
		if(lastPage == true && curPage != pageIndex){
			return Printable.NO_SUCH_PAGE;
		}
		
		//同一页可能被多次调用：换页时保存当前行位置及“跳出本单本行”状态，重复调用同一页时恢复
		if(pageIndex != curPage){
			for(int i=0;i<headValues.size();i++)
	    		headValuesPrv.set(i, headValues.get(i));
	    	for(int i=0;i<detailValues.size();i++)
	    		detailValuesPrv.set(i, detailValues.get(i));
	    	for(int i=0;i<productValues.size();i++)
	    		productValuesPrv.set(i, productValues.get(i));
	    	skipCurHeadLinePrv = skipCurHeadLine;
	    	// Marks the next render as this page's first.
	    	if1stCallPrint = true;
		}else{
			// On a repeat render, the cursors moved by the previous render of this page roll back
			// to the page's starting point, so the same rows are drawn again.
			if(!if1stCallPrint){
				for(int i=0;i<headValues.size();i++)
		    		headValues.set(i, headValuesPrv.get(i));
		    	for(int i=0;i<detailValues.size();i++)
		    		detailValues.set(i, detailValuesPrv.get(i));
		    	for(int i=0;i<productValues.size();i++)
		    		productValues.set(i, productValuesPrv.get(i));
			}
			skipCurHeadLine = skipCurHeadLinePrv;
		}
		printFailed = false;
		// printReport returns true when content overflowed, so its negation marks this as the last
		// page.
		lastPage = !printReport(g,pf,pageIndex);
		if(printFailed){
			throw new PrinterException("Failed to read order data for printing.");
		}
		
		//仅在首次打印某页时累加页数
		if(if1stCallPrint){
			totalPageNo = totalPageNo + 1;
		}
		
		//若当前页码已发生改变，则更新当前页码值
		if(curPage != pageIndex){
			curPage = pageIndex;
		}
		if1stCallPrint = false;
		
		return Printable.PAGE_EXISTS;	
	}
	
	/**
	 * Draws one page and returns true when content remains for later pages. Before returning true
	 * it stores the resume point in the cursor lists. A header line's amount is drawn only on the
	 * page where that line's own row appears.
	 */
	private boolean printReport(Graphics g, PageFormat pf, int pageIndex){
		Graphics2D g2d = (Graphics2D)g;
		
		// Moves the origin to the corner of the imageable area; later coordinates are relative to
		// it.
		g2d.translate(pf.getImageableX(),pf.getImageableY());
		
		int x = 0;
		int y = (int)pf.getImageableY();
		Font font = new Font("新宋体", Font.PLAIN,  11);
		g2d.setFont(font);
		int fontHeight = font.getSize();
		// At size 11 this gives 5-point character cells and 14-point rows. Every column offset
		// below is a multiple of fontWidth; for example, the product column starts at 5*2 + 5*4 =
		// 30.
		int fontWidth = fontHeight/2;
		int lineHeight = fontHeight +3;
		
		float[] dash1 = { 2f };
		g2d.setStroke(new BasicStroke(0.5f, 				// line width
									  BasicStroke.CAP_BUTT,
									  BasicStroke.JOIN_MITER,
									  2.0f, 
									  dash1, 
									  0.0f));
		
	    //draw image header		
		int img_width = 110;
		int img_Height = 50;		
		
		y += lineHeight;	
		
		// drawImage returns false while the image is still loading. The result is kept so the draw
		// can be retried once the rows are done.
		boolean load = g2d.drawImage(logo, fontWidth, y,img_width, img_Height, null); 
				
		// Without a logo, the company name and title start at 3*11 = 33 instead of 110 + 33 = 143.
		if(logo == null){
			img_width = 0; 
		}
		
	    //draw company name and report header
		Font fontForCompany = new Font("新宋体", Font.BOLD,  12);
		g2d.setFont(fontForCompany);
	    y += lineHeight*1.5;
		g2d.drawString(curUser.getCompany(), img_width + fontHeight*3, y);
		y += lineHeight*1.5;
		font = new Font("新宋体", Font.BOLD,  20);
		g2d.setFont(font);
		String reportTitle = "";
		// The title is chosen by the order type letter; any type not listed leaves it blank.
		if( order_Type.equals("I") ){
			reportTitle = "Storage Order";
		}else if( order_Type.equals("O") ){
			reportTitle = "Delivery Order";
		}else if( order_Type.equals("T") ){
			reportTitle = "库间调拨/搬位单";
		}else if( order_Type.equals("A") ){
			reportTitle = "Quantity Adjustment Order";
		}else if( order_Type.equals("E") ){
			reportTitle = "Cost Revaluation Order";
		}
		g2d.drawString(reportTitle, img_width + fontHeight*3, y);

	    //draw Order Number, Date and Page index	
		font = new Font("新宋体", Font.PLAIN,  11);
		g2d.setFont(font);
		int leftMargin = 160;		
		y += lineHeight;
		g.drawString("单    号：" + order_Number, (int)(pf.getImageableWidth()-leftMargin), y);
		y += lineHeight;
		g.drawString("日    期：" + DateFormat.getDateInstance(DateFormat.MEDIUM, curUser.getLocale()).format(orderDate), (int)(pf.getImageableWidth()-leftMargin), y);
		y += lineHeight;
		y += lineHeight;
		g.drawString("打印日期：" + DateFormat.getDateInstance(DateFormat.MEDIUM, curUser.getLocale()).format(new java.util.Date()), (int)(pf.getImageableWidth()-leftMargin), y);
		y += lineHeight;
		g.drawString("打印次数：" + (printTimes+1), (int)(pf.getImageableWidth()-leftMargin), y);
		y += 2*lineHeight;
		g.drawString("第 " + (pageIndex+1) + " 页", (int)(pf.getImageableWidth()-80), y);
		y += lineHeight;
		
	    //make sure the table header starts below the logo
		if( y < img_Height+2*lineHeight ){
		    y = img_Height+2*lineHeight;
		}
	    
	    //draw 1st line for table header
	    x = fontWidth*2;
	    g.drawString("行#", x, y);
	    
	    x += fontWidth*4;
	    g.drawString("产品编号", x, y);
	    
	    x += fontWidth*25;
	    g.drawString("从仓库", x, y);
	    
	    x += fontWidth*10;
	    g.drawString("到仓库", x, y);
	    
	    x += fontWidth*13;
	    g.drawString("币种", x, y);
	    
	    x += fontWidth*10;
	    g.drawString("平均单位成本", x, y);
	    
	    x += fontWidth*43;
	    g.drawString("金额", x, y);
	    
	    //draw 2nd line for table header
	    y = y + lineHeight;
	    x = fontWidth*4;
	    g.drawString("序#", x, y);
	    
	    x += fontWidth*14;
	    g.drawString("数量", x, y);
	    
	    x += fontWidth*6;
	    g.drawString("单位", x, y);
	    
	    x += fontWidth*9;
	    g.drawString("位置", x, y);
	    
	    x += fontWidth*10;
	    g.drawString("位置", x, y);
	    
	    x += fontWidth*12;
	    g.drawString("客户#", x, y);
	    
	    x += fontWidth*7;
	    g.drawString("包装编码", x, y);
	    
	    x += fontWidth*18;
	    g.drawString("批号", x, y);
	    
	    x += fontWidth*12;
	    g.drawString("免费样品", x, y);
	    
	    x += fontWidth*10;
	    g.drawString("原因", x, y);
	    
	    //draw splitting line
	    y = y + lineHeight/3;
	    g.drawLine(0, y, (int)pf.getImageableWidth(), y);
	    
	    //draw business data
	    boolean next = false;
	    Connection conn;
	    
	    try {
			// Opening the connection can throw SQLException or IOException. Both are caught below
			// and mark the print as failed.
			conn = new DBConnection().getConnection(false);
		
			try {
				// Separate statements keep the header, paired header, detail, paired detail and
				// product result sets open together while the nested loops read them.
				Statement statHeader = conn.createStatement();
				Statement statHeaderS = conn.createStatement();
		        Statement statDetail = conn.createStatement();
		        Statement statDetailS = conn.createStatement();
		        Statement statProduct = conn.createStatement();
		        String condition = "";
		        
		        // A null Line slot selects the whole order. A saved line switches the last
		        // comparison to >= so the query resumes at the deferred line.
		        if(headValues.get(headValues.size()-1) == null)
		            condition = Check.mergeConditionsByGivenLastOperator(headFields, headValues, "");
		        else
		            condition = Check.mergeConditionsByGivenLastOperator(headFields, headValues, ">=");
		        
		        String dbProduct = "ProductComments".toLowerCase();
		        String sqlHeader = "";
		        if(condition.trim().equals(""))
		        	next = false;
		        else
		        	sqlHeader = "SELECT * FROM " + dbHeader + " WHERE " + condition + " ORDER By Line";
		        
		        ResultSet rsHeader = statHeader.executeQuery(sqlHeader);
		        ResultSet rsHeaderS = null;
		        ResultSet rsDetail;
		        ResultSet rsDetailS = null;
		        ResultSet rsProduct;

		        /*headerLine*/
		        while( rsHeader!=null && rsHeader.next() ){
		        	int headLineNo = rsHeader.getInt("Line");
		        	String productNo = rsHeader.getString("ProductNo");
		        	double price = rsHeader.getDouble("UnitPrice");
		        	String reason = rsHeader.getString("Reason");
		        	
		        	// Stays 0 when the header row is skipped on a resumed page, so the line amount
		        	// is not drawn there.
		        	int lineAmtY = 0;

		        	int whjS = 0;
		        	int lineS = 0;
		        	
		        	if( !skipCurHeadLine ){ //current header line should not be skipped. Print it.
			        	y += lineHeight;			        	
			            
				        if(y >= pageHeight){ // Page full. Press current head line to next page.
				        	// Resumes at this header line, with its product comments and detail
				        	// rows starting from the beginning.
				        	headValues.set( headValues.size()-1, headLineNo );
				        	productValues.set(productValues.size()-1, null);
				        	detailValues.set(detailValues.size()-1, null);
				        	next = true;
				        	skipCurHeadLine = false;
				        	break;
				        }
			            
				        //Print headerLine
				        x = fontWidth*2;
				        g.drawString(String.format("%03d", headLineNo), x, y);
				        
				        x += fontWidth*4;
				        g.drawString(productNo, x, y);
				         
				        x += fontWidth*25;
				        g.drawString(rsHeader.getString("WarehouseCode") , x, y);
				        
				        x += fontWidth*10;
				        //print S line.
				        headSValues.set(headSValues.size()-1, headLineNo);
				        String conditionsS = Check.mergeConditionsByGivenLastOperator(headSFields, headSValues, "");
				        String sqlHeaderS = "SELECT * FROM " + dbHeader + " WHERE " + conditionsS + " ORDER By Line";
				        rsHeaderS = statHeaderS.executeQuery(sqlHeaderS);
				        if(rsHeaderS != null && rsHeaderS.next()){
				        	g.drawString(rsHeaderS.getString("WarehouseCode"), x, y);
				        	whjS = rsHeaderS.getInt("WHJnl");
				        	lineS = rsHeaderS.getInt("Line");
				        }
				        
				        x += fontWidth*13;				         
				        g.drawString(rsHeader.getString("Currency"), x, y);
				        
				        x += fontWidth*5;
				        // The "%, 17f" format groups thousands, leaves a space for the sign and
				        // pads to 17 characters with six decimals.
				        g.drawString(String.format("%, 17f", rsHeader.getDouble("UnitPrice")), x, y);
				        
				        x += fontWidth*18;
				        // Only the amount slot is remembered here. The amount itself is drawn
				        // after all detail quantities are summed.
				        lineAmtX = x;
				        lineAmtY = y;
				        
				        String remark = rsHeader.getString("Remark");
				        if(!remark.equals("")){
				        	y = y + lineHeight;
				        	x = fontWidth*4;
				        	g.drawString(remark, x, y);
				        }
		        	}
			        
			        // Cleared after the first header row is handled, so a skip applies only to the
			        // line the page resumed in.
			        skipCurHeadLine = false;
		            productValues.set(0, productNo);
		            
		            // A saved product Line resumes the comments at that line with >=; otherwise
		            // all comments for the product are read.
		            if(productValues.get(productValues.size()-1) == null)
			            condition = Check.mergeConditionsByGivenLastOperator(productFields, productValues, "");
			        else
			            condition = Check.mergeConditionsByGivenLastOperator(productFields, productValues, ">=");
		            
		            //print productLine
		            String sqlProduct = "SELECT * FROM " + dbProduct + " WHERE " + condition + " AND (PrintCode = '3' OR PrintCode = '9') ORDER By Line";
		            rsProduct = statProduct.executeQuery(sqlProduct);
		            int productLine = 0;
		            while(rsProduct != null && rsProduct.next()){
		            	y += lineHeight;			        	
			            
				        if(y >= pageHeight){ // Page full. Press current product line to next page.
				        	headValues.set( headValues.size()-1, headLineNo );
				        	skipCurHeadLine = true;
				        	// Resumes from this comment's Line, keeps the header row skipped and
				        	// starts detail rows from the beginning.
				        	productValues.set(productValues.size()-1, rsProduct.getString("Line"));
				        	detailValues.set(detailValues.size()-1, null);
				        	next = true;
				        	break;
				        }
		            
			            //Print product comment
			            x = fontWidth*7;
			            g.drawString(rsProduct.getString("Remark").trim(), x, y);
			            // Tracks the Line of the last comment drawn on this page.
			            productLine = rsProduct.getInt("Line");
		            }
		            
		            if(!next){
		            	productLine++;
		            	//select detailLines of this header line
			            int WHJnl = rsHeader.getInt("WHJnl");
			            int line = rsHeader.getInt("Line");
			            // Detail rows are keyed by this header row's WHJnl and Line; the Seq slot
			            // resumes within them.
			            detailValues.set(1, WHJnl);
			            detailValues.set(2, line);
			            
			            // Keys from the paired S row, or 0 when no such row was read on this page.
			            detailSValues.set(1, whjS);
			            detailSValues.set(2, lineS);
			            
			            if(detailValues.get(detailValues.size()-1) == null)
				            condition = Check.mergeConditionsByGivenLastOperator(detailFields, detailValues, "");
				        else
				            condition = Check.mergeConditionsByGivenLastOperator(detailFields, detailValues, ">=");
			            
				        String sqlDetail = "SELECT * FROM " + dbDetail + " WHERE " + condition + " ORDER By Seq";
				        rsDetail = statDetail.executeQuery(sqlDetail);
				        String uom = rsHeader.getString("UOM");
				        
				        double lineQty = 0;
				        double linePrintedQty = 0;
				        boolean freeSample = false;
				        //Print detailLines
				        while( rsDetail!=null && rsDetail.next() ){
				        	String fs = "否";
				        	freeSample = rsDetail.getBoolean("FreeSample");
				        	if(freeSample){
				        		fs = "是";
				        	}
				        	
				        	y += lineHeight;				         
				            int detailSeq = rsDetail.getInt("Seq");
				            
				            // Only the first overflowing row sets the cursors, so the next page
				            // resumes at that Seq with the header row skipped.
				            if(y >= pageHeight && !next){ // Page full. Press current detail line to next page.
					        	headValues.set(headValues.size()-1, headLineNo);
					        	skipCurHeadLine = true;
					        	productValues.set(productValues.size()-1, productLine);					        	
					        	detailValues.set(detailValues.size()-1, detailSeq);
					        	next = true;
					        }
				            
				            // Free samples are printed but left out of quantities and amounts.
				            if(!freeSample){
				            	lineQty += rsDetail.getDouble("Quantity");
				            }
				            
					        if(!next){
					        	if(!freeSample){
					        		linePrintedQty += rsDetail.getDouble("Quantity");
					        	}
					        	
					        	x = fontWidth*4;
						        g.drawString(String.format("%03d", detailSeq), x, y);
						        
						        x += fontWidth*1;
						        g.drawString(String.format("%, 17.3f", rsDetail.getDouble("Quantity")), x, y);
						         
						        x += fontWidth*19;
						        g.drawString(uom, x, y);
						      
						        x += fontWidth*9;
						        g.drawString(rsDetail.getString("WHRowID")+"-"+rsDetail.getString("WHColumnID"), x, y);
						        
						        x += fontWidth*10;
						        //print S line.
						        detailSValues.set(3, detailSeq);
						        String conditionsS = Check.mergeConditionsByGivenLastOperator(detailSFields, detailSValues, "");
						        String sqlDetailS = "SELECT * FROM " + dbDetail + " WHERE " + conditionsS;
						        rsDetailS = statDetailS.executeQuery(sqlDetailS);
						        if(rsDetailS != null && rsDetailS.next()){
						        	g.drawString(rsDetailS.getString("WHRowID")+"-"+rsDetailS.getString("WHColumnID"), x, y);
						        }
						        
						        x += fontWidth*12;
						        g.drawString(rsDetail.getString("CustomerCode"), x, y);
						        
						        x += fontWidth*7;
						        g.drawString(rsDetail.getString("PackageID"), x, y);					         
						        
						        x += fontWidth*18;
						        g.drawString(rsDetail.getString("DateCode"), x, y);
						        
						        x += fontWidth*12;
						        g.drawString(fs, x, y);
						        
						        x += fontWidth*10;
						        g.drawString(reason, x, y);
					        }
				        }
				        
				        // Example: price 2.5 with non-free quantities 10 and 4 and a free sample
				        // of 3 gives 2.5 * 14 = 35.
				        double lineAmt = price * lineQty;
				        if(lineAmtY > 0){
				        	g.drawString(String.format("%, 17.2f", lineAmt), lineAmtX, lineAmtY);
				        }
				        // Only printed quantities count toward the total, and only on the page's
				        // first render. A line split across pages is added once per part, and
				        // repeat renders add nothing.
				        if(if1stCallPrint){
				        	totalAmt +=  price * linePrintedQty;
				        }
				        
				        // The line is finished, so the detail and product cursors are cleared and
				        // the next header line starts fresh.
				        if(!next){
				        	detailValues.set(detailValues.size()-1, null);
				        	productValues.set(productValues.size()-1, null);
				        	y += lineHeight;
				        }else if(next){
				        	break;
				        }
		            }
		            
		            if(next){
		            	break;
		            }
		        }
		        
		        // All lines fit; the total still needs two more rows of room.
		        if(!next){
		        	y += lineHeight*2;
		        	if(y >= pageHeight){ // Page full. Press the total to next page.
			        	// Defers only the total. The order number slot in the header key is
			        	// replaced and the line slot cleared, so the next page's header query runs
			        	// with this value. setRestart restores the real number.
			        	headValues.set(headValues.size()-2, "ZZZZZZZZ");
			        	headValues.set(headValues.size()-1, null);
			        	next = true;
			        }else{
			        	g.drawString("** 总计：", fontWidth*68, y);
			        	g.drawString(String.format("%, 17.2f", totalAmt), lineAmtX, y);
			        }
		        }
		        
		        try {
	    			rsHeader.close();
	    			if(rsHeaderS != null){
	    				rsHeaderS.close();
	    			}
	    			statHeaderS.close();
	    			if(rsDetailS != null){
	    				rsDetailS.close();
	    			}
	    			statDetailS.close();
	    			statProduct.close();
	    			statDetail.close();
	    			statHeader.close();
	    			conn.close();
				} catch (SQLException e) {
					e.printStackTrace();
				}
			} catch (SQLException e) {
				e.printStackTrace();
				printFailed = true;
			} finally {
				try {
					// Runs on every path, after the close above as well; under JDBC, closing a
					// connection that is already closed has no effect.
					conn.close();
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}
		} catch (SQLException e) {
			e.printStackTrace();
			printFailed = true;
		} catch (IOException e) {
			e.printStackTrace();
			printFailed = true;
		}		
		
		// If the logo had not finished loading, the draw is retried up to nine more times at the
		// same spot used above.
		for (int i=1; !load && i<10; i++){
			load = g2d.drawImage(logo, fontWidth, (int)pf.getImageableY()+lineHeight,img_width, img_Height, null);
			System.out.println("draw Image ok at end of page? " + load + ", tried " + i + " times.");
		}
		
		return next;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		PrinterJob pj= PrinterJob.getPrinterJob();
		PageFormat pf = curUser.getPageFormat();
		
		PrinterJob job = PrinterJob.getPrinterJob();
	    
		// Must run before printing, so a second print from the same object starts at the first
		// line with a zero total.
		setRestart();
	    job.setPrintable(this, curUser.getPageFormat());
	    job.setJobName("MettaPrintJob");
	    
	    boolean ok = job.printDialog();
	    if (ok) {
	      try {
	         job.print();
	      } catch (PrinterException ex) {
	      /* The job did not successfully complete */
	      	JOptionPane.showMessageDialog(null, "Print failed: " + ex.getMessage());
	      }
	    }	    
	}
}
