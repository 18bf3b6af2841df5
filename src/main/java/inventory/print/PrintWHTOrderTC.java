/*
 * Renders a multi-page warehouse order printout with java.awt.print. actionPerformed resets state
 * and hands this object to a PrinterJob. The job's repeated print calls go to printReport, which
 * draws the page frame and then reads header lines, product comments and detail rows from the
 * database until the page fills. Paging relies on cursors kept in the value lists, whose last
 * element holds the line, comment line or sequence to resume from; printReport writes them when a
 * page overflows. Because a job may render one page more than once, print snapshots the cursors at
 * each new page and restores them on repeat calls.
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

public class PrintWHTOrderTC implements Printable, ActionListener{
	private boolean lastPage; // if page is last page, no more print needed.
	/**
	 * Counts pages rendered for the first time. It starts at -1 so getPages returns the count;
	 * print only increments it on a page's first call.
	 */
	private int totalPageNo;
	/**
	 * Bottom limit for y: the imageable height minus 15 points. Any row whose y would reach it
	 * goes to the next page instead.
	 */
	private int pageHeight;
	/**
	 * When true, the next page resumes inside a header line whose own row was already drawn, so
	 * only its remaining comments or details are printed.
	 */
	private boolean skipCurHeadLine=false;
	private int curPage; //current page No.
	/**
	 * True until print has rendered the current pageIndex once. It guards the totalPageNo and
	 * totalAmt updates and decides whether the cursors must be restored.
	 */
	private boolean if1stCallPrint=true;
	
	/**
	 * Snapshots of the three cursor lists, taken when a new pageIndex arrives, so that a repeated
	 * call for that page starts from the same point.
	 */
	private ArrayList<Object> headValuesPrv=new ArrayList<Object>();
	private ArrayList<Object> detailValuesPrv=new ArrayList<Object>();
	private ArrayList<Object> productValuesPrv=new ArrayList<Object>();
	private boolean skipCurHeadLinePrv=false;
	
	private Image logo;
	private String dbHeader;
	private String dbDetail;
	
	private ArrayList<String> headFields=new ArrayList<String>();
	/**
	 * Header key values: company, type, order number and the Line to resume from (null means from
	 * the start). setRestart and printReport reach the last two by size()-2 and size()-1.
	 */
	private ArrayList<Object> headValues=new ArrayList<Object>();
	private ArrayList<String> detailFields=new ArrayList<String>();
	private ArrayList<Object> detailValues=new ArrayList<Object>();
	private ArrayList<String> productFields=new ArrayList<String>();
	private ArrayList<Object> productValues=new ArrayList<Object>();
	
	private ArrayList<String> headSFields=new ArrayList<String>(); // Source: Only used in TC order print, for getting TC order source from header
	/**
	 * Same key but with type S; printReport changes only its Line, once per printed header line,
	 * to fetch the paired row.
	 */
	private ArrayList<Object> headSValues=new ArrayList<Object>();
	private ArrayList<String> detailSFields=new ArrayList<String>();// Source: Only used in TC order print, for getting TC order source from detail
	private ArrayList<Object> detailSValues=new ArrayList<Object>();
	
	private User curUser;
	private String order_Type, order_Number; // order Type, order_Number parameter
	
	private Date orderDate;
	private double totalAmt=0;
	private int lineAmtX=0; // x position of line amount in print
	/**
	 * Read once in the constructor; the printout shows it plus one.
	 */
	private int printTimes;
	/**
	 * Set by printReport on a database error and turned into a PrinterException by print, which
	 * clears it again.
	 */
	private boolean readFailed=false;
	
	/**
	 * Stores the order key and lower-cases the two table names used in printReport's queries. It
	 * then reads the order date and print count from the header table.
	 */
	public PrintWHTOrderTC(String dbHName, String dbDName, String orderType, String orderNumber, User user) {
		curUser=user;
		order_Type=orderType;
		order_Number=orderNumber;
		dbHeader=dbHName.toLowerCase();
		dbDetail=dbDName.toLowerCase();
		totalPageNo=-1;
		pageHeight= (int) curUser.getPageFormat().getImageableHeight() -15 ;
		lastPage=false;
		skipCurHeadLine=false;
	    this.logo = Check.loadLogo(curUser);
	    
		headFields.add("CompanyCode");headFields.add("Type");headFields.add("OrderNumber");headFields.add("Line");
		headValues.add(curUser.getCompanyCode()); headValues.add(order_Type.trim());headValues.add(order_Number);headValues.add(null);
		
		// S: field and values
		headSFields.add("CompanyCode");headSFields.add("Type");headSFields.add("OrderNumber");headSFields.add("Line");
		headSValues.add(curUser.getCompanyCode()); headSValues.add("S"); headSValues.add(order_Number);headSValues.add(null);
 		//-------------------
		detailFields.add("CompanyCode");detailFields.add("WHJnl");detailFields.add("Line");detailFields.add("Seq");
		// Detail key: WHJnl and Line are copied from the current header row, and the last slot is
		// the Seq to resume from.
		detailValues.add(curUser.getCompanyCode()); detailValues.add(null); detailValues.add(null);detailValues.add(null);
		// S: fields and values
		detailSFields.add("CompanyCode");detailSFields.add("WHJnl");detailSFields.add("Line");detailSFields.add("Seq");
		detailSValues.add(curUser.getCompanyCode()); detailSValues.add(null); detailSValues.add(null);detailSValues.add(null);
		
		// additional fields and values
		productFields.add("ProductNo");productFields.add("Line");
		// ProductNo is set per header line; Line is the product comment line to resume from.
		productValues.add(null); productValues.add(null);
		
		// curPage starts at 0 here; setRestart moves it to -1 so that the first print call of a
		// job counts as a new page.
		curPage=0;
		if1stCallPrint=true;
		for (int i=0;i<headValues.size();i++){
			headValuesPrv.add(headValues.get(i));
		}
		for (int i=0;i<detailValues.size();i++){
			detailValuesPrv.add(detailValues.get(i));
		}
		for (int i=0;i<productValues.size();i++){
			productValuesPrv.add(productValues.get(i));
		}
		orderDate=(Date) Check.getFieldValueFromDB(dbHName, headFields, headValues, "Date", "",false);
		printTimes=Check.getIntFieldFromDB(dbHName, headFields, headValues, "PrintTimes");
	}
	
	/**
	 * Must run before each job. It clears the page count, total and paging flags and rewinds every
	 * cursor, so one instance can print again.
	 */
	public void setRestart(){
		
		lastPage=false;
		skipCurHeadLine=false;
		totalAmt=0;
		totalPageNo=-1;
		curPage=-1;
		
		//pass headValues parameter
		headValues.set(headValues.size()-2, order_Number);
		headValues.set(headValues.size()-1, null);
		
		// Only Line and Seq are cleared here; WHJnl is rewritten for each header line anyway.
		detailValues.set(detailValues.size()-2, null);
		detailValues.set(detailValues.size()-1, null);
		// pass productValues parameter
		productValues.set(productValues.size()-2, null);
		productValues.set(productValues.size()-1, null);
	}
	
	public int getPages(){
		return totalPageNo +1;
	}
	 
	/**
	 * Answers PrinterJob page requests by replaying printReport from saved cursors. It returns
	 * PAGE_EXISTS until a page has reported no further content.
	 */
	@Override
	public int print(Graphics g, PageFormat pf, int pageIndex)
			throws PrinterException {
		// Once printReport has reported no more content, only a repeat of that same last page is
		// drawn; any later index ends the job.
		if (lastPage==true && curPage!=pageIndex){
			return Printable.NO_SUCH_PAGE;
		}else{
			// A new index means the cursors already point at this page's start, so they are saved
			// before drawing.
			if (pageIndex != curPage){
				for (int i=0;i<headValues.size();i++){
					headValuesPrv.set(i, headValues.get(i));
				}
				for (int i=0;i<detailValues.size();i++){
					detailValuesPrv.set(i, detailValues.get(i));
				}
				for (int i=0;i<productValues.size();i++){
					productValuesPrv.set(i, productValues.get(i));
				}
				skipCurHeadLinePrv=skipCurHeadLine;
				if1stCallPrint=true;
			}else{//same page, restore value
				// A repeat call finds the cursors already advanced past this page, so they are put
				// back.
				if (if1stCallPrint==false){ // repeated call for the same page -> saved values need restored
					for (int i=0;i<headValues.size();i++){
						headValues.set(i, headValuesPrv.get(i));
					}
					for (int i=0;i<detailValues.size();i++){
						detailValues.set(i, detailValuesPrv.get(i));
					}
					for (int i=0;i<productValues.size();i++){
						productValues.set(i, productValuesPrv.get(i));
					}
				}
				skipCurHeadLine=skipCurHeadLinePrv;
			}
			// printReport returns true while content remains, so lastPage is its negation.
			lastPage= !printReport(g, pf, pageIndex);// lastPage=!nextPage
			if (readFailed) {
				readFailed=false;
				throw new PrinterException("Database error while printing order " + order_Number);
			}
			// Counting only the first render keeps the page count correct when the job draws a
			// page several times.
			if (if1stCallPrint) {
				totalPageNo++;
			}
			if (curPage !=pageIndex){
				curPage=pageIndex;
			}
			if1stCallPrint=false;
			return Printable.PAGE_EXISTS;
		}
	}
	
	/**
	 * Draws one page: logo, titles, order data and column headings, then as many rows as fit. It
	 * returns true when content remains, after setting the cursors to the resume point.
	 */
	private boolean printReport(Graphics g, PageFormat pf, int pageIndex) {
		Graphics2D g2d = (Graphics2D)g;
	    g2d.translate(pf.getImageableX(), pf.getImageableY());
	    int x=0,y=(int) pf.getImageableY();
	    Font font = new Font("SimSun", Font.PLAIN, 11); //"font-family: SimSun;"
	    g2d.setFont(font);
	    int fontHeight=font.getSize();
	    // Column offsets are multiples of half the font size; with size 11 this is 5 by integer
	    // division.
	    int fontWidth=fontHeight/2;
	    // With size 11 each row advances 14 points.
	    int lineHeight=fontHeight+3;
	    
        	float[] dash1 = {2.0f};
		    g2d.setStroke(new BasicStroke(0.5f,       // Width
		                                  BasicStroke.CAP_BUTT,  // End cap
		                                  BasicStroke.JOIN_MITER,   // Join style
		                                  2.0f,       // Miter limit
		                                  dash1,      // Dash pattern
		                                  0.0f));     // Dash phase
		    
		    boolean load;
		    int img_width=110;
		    int img_Height=50;
		    y+=lineHeight;
	    load=g2d.drawImage(logo, fontWidth, y, img_width, img_Height, null);
	    // Without a logo, the company name and title move left, since their x is img_width plus
	    // three font heights. For example, 110 + 33 gives 143 with a logo and 33 without one.
	    if (logo==null) img_width=0;
	    Font fontForCompany=new Font("SimSun", Font.BOLD, 12); //"font-family: SimSun;"
        g2d.setFont(fontForCompany);
	    y+=lineHeight*1.5;
	    g2d.drawString(curUser.getCompany(), img_width+ fontHeight*3, y);
	    
	    //print title
	    y+=lineHeight*1.5;
	    font = new Font("SimSun", Font.BOLD, 20); //"font-family: SimSun;"
    	g2d.setFont(font);
    	String reportTitle="";
    	// Type codes I, O, T, A and E each pick a title; any other code leaves the title empty.
    	if (order_Type.equals("I")){ // entry
	    	reportTitle="Storage Order";
	    }else if (order_Type.equals("O")){ // Free Issue
	    	reportTitle="Delivery Order";
	    }else if (order_Type.equals("T")){ //Transfer
	    	reportTitle="庫間調撥/搬位單";
	    }else if (order_Type.equals("A")){ //Adjust
	    	reportTitle="Quantity Adjustment Order";
	    }else if (order_Type.equals("E")){ //Exchange rate
	    	reportTitle="Cost Revaluation Order";
	    }
    	g2d.drawString(reportTitle, img_width+ fontHeight*3, y); 
	    
	    font = new Font("SimSun", Font.PLAIN, 11); //"font-family: SimSun;"
	    g2d.setFont(font);
	    y+=lineHeight;
	    
	    int leftMargin=160;
	    g.drawString("單    號："+order_Number,  (int) (pf.getImageableWidth()- leftMargin), y);
    	y+=lineHeight;
	    g.drawString("日    期："+ DateFormat.getDateInstance(DateFormat.MEDIUM, curUser.getLocale()).format(orderDate),  (int) (pf.getImageableWidth()-leftMargin), y);
    	y+=lineHeight;
    	y+=lineHeight;
	    g.drawString("列印日期："+ DateFormat.getDateInstance(DateFormat.MEDIUM, curUser.getLocale()).format(new Date()),  (int) (pf.getImageableWidth()-leftMargin), y);
	    y+=lineHeight;
		g.drawString("列印次數："+ (printTimes+1),  (int) (pf.getImageableWidth()-leftMargin), y);	    
		
	    y+=lineHeight*2;
	    g.drawString("第 "+ (pageIndex+1)+ " 頁",  (int) (pf.getImageableWidth()- 80), y);
	    y+=lineHeight;
	    
		// print head
	    if (y<(img_Height+lineHeight*2)) y=img_Height+lineHeight*2;
	    // The first heading row labels the header-line columns and the second labels the
	    // detail-row columns, using the same offsets the rows are drawn with.
	    x=fontWidth*2;
	    g.drawString("行#", x,y);
	    x+= fontWidth*4;
	    g.drawString("產品編號", x,y);
	    x+= fontWidth*25;
	    g.drawString("從倉庫",x, y);
	    x+= fontWidth*10;
	    g.drawString("到倉庫", x,y);
	    x+= fontWidth*13;
	    g.drawString("幣種",x, y);
	    x+= fontWidth*10;
	    g.drawString("平均單位成本",x, y);
	    x+= fontWidth*43;
	    g.drawString("金額",x, y);

	    y+=lineHeight;
	    x=fontWidth*4;
	    g.drawString("序#", x,y);
	    x+= fontWidth*14;
	    g.drawString("數量", x,y);
	    x+= fontWidth*6;
	    g.drawString("單位",x, y);
	    x+= fontWidth*9;
	    g.drawString("位置", x, y);
	    x+= fontWidth*10;
	    g.drawString("位置",x, y);
	    x+= fontWidth*12;
	    g.drawString("客戶#",x, y);
	    x+= fontWidth*7;
	    g.drawString("包裝編碼",x, y);
	    x+= fontWidth*18;
	    g.drawString("批號",x, y);
	    x+= fontWidth*12;
	    g.drawString("免費樣品",x, y);
	    x+= fontWidth*10;
	    g.drawString("原因",x, y);

	    // The separator sits a third of a row below the second heading row.
	    y+=lineHeight/3;
	    g.drawLine(0, y, (int)pf.getImageableWidth(), y);
	    
	    // print content
	    boolean next=false; //nextPage
	    
		Connection conn;
		Statement statHeader,statHeaderS, statDetail, statDetailS,statProduct;
		ResultSet rsHeader=null, rsHeaderS=null, rsDetail=null, rsDetailS=null,rsProduct=null;
		
		try {
			DBConnection dbc = new DBConnection();
			// Each page opens its own connection and closes it before returning.
			conn = dbc.getConnection(false);
			try{
				statHeader=conn.createStatement();
				statHeaderS=conn.createStatement();
				statDetail=conn.createStatement();
				statDetailS=conn.createStatement();
				statProduct=conn.createStatement();
				
				String condition="";
				// With no saved Line, the query covers the whole order. A saved Line is applied
				// with >=, so the query resumes at the line that overflowed.
				if (headValues.get(headValues.size()-1)==null){
					condition=Check.mergeConditionsByGivenLastOperator(headFields, headValues, "");
				}else{
					condition=Check.mergeConditionsByGivenLastOperator(headFields, headValues, ">=");
				}
				
				String dbProduct="ProductComments".toLowerCase();
				
					String sqlHeader="";
					if (condition.trim().equals("")){
						next=false;
					}else{
						sqlHeader="SELECT * FROM "+ dbHeader + " WHERE "+ condition +" ORDER By Line";
					}
					rsHeader=statHeader.executeQuery(sqlHeader);	
					while (rsHeader!=null && rsHeader.next()) {
						int headLineNo=rsHeader.getInt("Line");
						String productNo=rsHeader.getString("ProductNo");
						double price=rsHeader.getDouble("UnitPrice");
						String reason=rsHeader.getString("Reason");
						
						int lineAmtY=0;
						// whj/line of entry of current TC
						int whjS=0,lineS=0;
						// Skipped when the page resumes inside this header line, whose row was
						// drawn on the previous page.
						if (skipCurHeadLine==false){
							y+=lineHeight;
							// The header row does not fit, so its Line is saved and the comment
							// and detail cursors are cleared. The next page then starts with this
							// whole line.
							if (y>=pageHeight){ // end of page, continue from this head line on next page
								headValues.set(headValues.size()-1, headLineNo);
								productValues.set(productValues.size()-1, null);
								detailValues.set(detailValues.size()-1, null);
								
								next=true;
								skipCurHeadLine=false;
								break;
							}
							
							x=fontWidth*2;
				            // Line numbers are zero-padded to three digits; for example, 7 prints
				            // as 007.
				            g.drawString(String.format("%03d", headLineNo), x, y);
				            x+= fontWidth*4;
				            g.drawString(productNo, x, y);
				            x+= fontWidth*25;
				            g.drawString(rsHeader.getString("WarehouseCode"), x, y);
				            x+= fontWidth*10;
				            
				            //get the source of this TC
				            headSValues.set(headSValues.size()-1, headLineNo); // set current head's line
				            String conditionsS=Check.mergeConditionsByGivenLastOperator(headSFields, headSValues, "");
				            String sqlHeaderS="SELECT * FROM "+ dbHeader + " WHERE "+conditionsS+" ORDER By Line";
							rsHeaderS=statHeaderS.executeQuery(sqlHeaderS);	
							if (rsHeaderS!=null && rsHeaderS.next()){
								g.drawString(rsHeaderS.getString("WarehouseCode"), x, y);
							//whj/line of source of currently TC
								whjS=rsHeaderS.getInt("WHJnl");
								lineS=rsHeaderS.getInt("Line");
							}
				             
				            x+= fontWidth*13;
				            g.drawString(rsHeader.getString("Currency"), x, y);
				            x+= fontWidth*5;
				            g.drawString(String.format("%, 17f", rsHeader.getDouble("UnitPrice")), x, y);
				            x+= fontWidth*18;
				            // The line amount is only known after the details are summed, so its
				            // position is kept. lineAmtX is a field because the final total uses
				            // the same column.
				            lineAmtX=x; // lineAmt will be print later
				            lineAmtY=y;
				            
				            String remark=rsHeader.getString("Remark");
				            // A non-empty remark takes an extra row under the header line.
				            if (!remark.equals("")){
				            	y+=lineHeight;
				            	x=fontWidth*4;
					            g.drawString(remark, x, y);
				            }
						}
						// Cleared here so that only the first header line of a resumed page skips
						// its row.
						skipCurHeadLine=false;//set false due to processed, no effect with next line.
						
						// to print productComments
							productValues.set(0,productNo);
							// A saved comment Line is applied with >=, so a resumed page continues
							// at the first comment not yet printed.
							if (productValues.get(productValues.size()-1)==null){
								condition=Check.mergeConditionsByGivenLastOperator(productFields, productValues, "");
							}else{
								condition=Check.mergeConditionsByGivenLastOperator(productFields, productValues, ">=");
							}
							// Only comments with PrintCode 3 or 9 are printed.
							String sqlProduct="SELECT * FROM "+ dbProduct + " WHERE "+ condition +  " AND (PrintCode = '3' OR PrintCode = '9') ORDER By Line";
							rsProduct=statProduct.executeQuery(sqlProduct);
							int productLine=0;
							while (rsProduct!=null && rsProduct.next()) {
								y+=lineHeight;
								if (y<pageHeight){
									x=fontWidth*7;
									g.drawString(rsProduct.getString("Remark").trim(), x, y); 
									productLine=rsProduct.getInt("Line");
								}else{
									// A comment overflowed. The page resumes at this header line
									// without redrawing it, starting from this comment line, with
									// the details from the start.
									headValues.set(headValues.size()-1, headLineNo);
									skipCurHeadLine=true; // next page, don't need print head line
									productValues.set(productValues.size()-1, rsProduct.getString("Line"));
									detailValues.set(detailValues.size()-1, null);
									
									next=true;
									break;
								}
							}
							if (next==false){
								// Points one past the last printed comment, so a detail overflow
								// saves a comment cursor that skips those already printed. For
								// example, if comments 1 and 2 were printed, the next page queries
								// Line >= 3. If none were printed, the value is 1.
								productLine+=1;//next product line
								productValues.set(productValues.size()-1, null);
								// set the head link to detail
								int WHJnl=rsHeader.getInt("WHJnl");
								int line=rsHeader.getInt("Line");
								// The detail rows of this header line share its WHJnl and Line.
								detailValues.set(1, WHJnl);								
								detailValues.set(2, line);
								
								// The paired type S detail rows are keyed by the source row's
								// WHJnl and Line found above.
								detailSValues.set(1, whjS);
								detailSValues.set(2, lineS);
								
								// A saved Seq is applied with >=, so a continued line starts with
								// the first detail row not yet printed.
								if (detailValues.get(detailValues.size()-1)==null){
									condition=Check.mergeConditionsByGivenLastOperator(detailFields, detailValues, "");
								}else{
									condition=Check.mergeConditionsByGivenLastOperator(detailFields, detailValues, ">=");
								}
								String sqlDetail="SELECT * FROM "+ dbDetail + " WHERE "+ condition+" ORDER By Seq";
								rsDetail=statDetail.executeQuery(sqlDetail);
								
								String uom=rsHeader.getString("UOM");
								double lineQty=0, linePrintedQty=0;
								String fs="";
								boolean freeSample=false;
								while (rsDetail!=null && rsDetail.next()){
									fs="否";
									freeSample=rsDetail.getBoolean("FreeSample");
									if (freeSample==true){
										fs="是";
									}
									y+=lineHeight;
									
									int detailSeq=rsDetail.getInt("Seq");
									// The first detail row that does not fit saves the whole
									// cursor and sets next. The loop still runs on, so lineQty
									// covers the remaining rows.
									if (y>=pageHeight && next==false){
										headValues.set(headValues.size()-1, headLineNo);
										skipCurHeadLine=true;
										productValues.set(productValues.size()-1, productLine);
										detailValues.set(detailValues.size()-1, detailSeq);
										next=true;
									}
									// calculate line table qty
									if (freeSample==false) lineQty+=rsDetail.getDouble("Quantity");
									
									if (next==false){
										// calculate line table print qty
										if (freeSample==false) linePrintedQty+=rsDetail.getDouble("Quantity");
										
										x= fontWidth*4;
										g.drawString(String.format("%03d", detailSeq), x, y);
										x+= fontWidth*1;
										g.drawString(String.format("%, 17.3f", rsDetail.getDouble("Quantity")), x, y);
										x+= fontWidth*19;
										g.drawString(uom, x, y);
										x+= fontWidth*9;
										g.drawString(rsDetail.getString("WHRowID")+"-"+rsDetail.getString("WHColumnID"), x, y);
										x+= fontWidth*10;
										
										//print ToPosition
										detailSValues.set(3, detailSeq);
										String conditionsS=Check.mergeConditionsByGivenLastOperator(detailSFields, detailSValues, "");
							            String sqlDetailS="SELECT * FROM "+ dbDetail + " WHERE "+conditionsS;
										rsDetailS=statDetailS.executeQuery(sqlDetailS);
										if (rsDetailS!=null && rsDetailS.next()){
											g.drawString(rsDetailS.getString("WHRowID")+"-"+rsDetailS.getString("WHColumnID"), x, y);
										}
										x+= fontWidth*12;
										g.drawString(rsDetail.getString("CustomerCode"), x, y);
										x+= fontWidth*7;
										g.drawString(rsDetail.getString("PackageID"), x, y);
										x+= fontWidth*18;
										g.drawString(rsDetail.getString("DateCode"), x, y);
										x+= fontWidth*12;
										g.drawString(fs, x, y);
										x+= fontWidth*10;
										g.drawString(reason, x, y);
									}
								}
								//update lineAmt
								double lineAmt=price*lineQty;
								// lineAmtY stays 0 when this header row was skipped on a resumed
								// page, so a continued line gets no second amount.
								if (lineAmtY>0) g.drawString(String.format("%, 17.2f", lineAmt), lineAmtX, lineAmtY); // amt(line)
								// Only the first render of a page adds to the total, so repeated
								// calls for the same page don't count it twice.
								if (if1stCallPrint) {
									totalAmt+=price*linePrintedQty;
								}

						            
								// A finished header line clears the Seq cursor and leaves a blank
								// row before the next line.
								if (next==false){
									detailValues.set(detailValues.size()-1, null);
									y+=lineHeight;
								}
							}
						if (next==true){
							break;
						}	
					}
					
					// All lines fit on this page; the total line needs two more rows.
					if (next==false) { // current page is last page
						y+=lineHeight*2;
						if (y>=pageHeight){ // 最后一行溢位
							// The total does not fit. The order number in the header key is
							// replaced by a marker, so the next call's header query searches under
							// it instead of the real order; setRestart restores the number.
							headValues.set(headValues.size()-2, "ZZZZZZZZ");
							headValues.set(headValues.size()-1, null);
						
							next=true;
						}else{
							// all detail lines are in last page, print last line
							g.drawString("** 總計：", fontWidth*68, y);
							g.drawString(String.format("%, 17.2f", totalAmt), lineAmtX, y); 							
							
						}
					}
					
					// Runs only after a normal read; the error paths below close just the
					// connection.
					try {
						rsHeader.close();
						if (rsHeaderS!=null) rsHeaderS.close();
						statHeaderS.close();
						if (rsDetailS!=null) rsDetailS.close();
						statDetailS.close();
						statProduct.close();
						statDetail.close();
						statHeader.close();
						conn.close();
					} catch (SQLException e2) {
						e2.printStackTrace();
					}	
				
			} catch (SQLException e) {
				e.printStackTrace();
				// The flag makes print throw a PrinterException after this page returns.
				readFailed=true;
				try {
					conn.close();
				} catch (SQLException e2) {
					e2.printStackTrace();
				}
			} 
		} catch (SQLException e) {
			e.printStackTrace();
			readFailed=true;
		} catch (IOException e) {
			e.printStackTrace();
			readFailed=true;
		}
	    //for the image, if drawImage's return is false, error log-> try again
	    	    
	    for (int i=1;!load && i<10;i++){
	    	load=g2d.drawImage(logo, fontWidth, (int) pf.getImageableY()+lineHeight, img_width, img_Height, null);
	    	System.out.println("draw Image ok at end of page? "+load+", tried "+i+" times.");
	    }
	     
	  //----------- print finished
	return next;
	}

	/**
	 * Starts a print job with the user's page format after resetting all paging state. It shows
	 * the printer dialog and reports any print failure in a message box.
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
		PrinterJob printJob = PrinterJob.getPrinterJob();
		PageFormat pageFormat =curUser.getPageFormat();
		
		PrinterJob job = PrinterJob.getPrinterJob(); 
		
		// Must come before the job starts, so that page 0 is seen as new and the cursors start at
		// the first line.
		setRestart();
		
		job.setPrintable(this, pageFormat);	
		job.setJobName("MettaPrintJob");
		// Nothing is printed when the user cancels the dialog.
		boolean ok = job.printDialog();
		if (ok) {
			try {
				
				job.print();
			} catch (PrinterException ex) {
				// This also shows the PrinterException that print raises on a database error.
				JOptionPane.showMessageDialog(null, ex.toString());
	
			}
		}		
	}

}
