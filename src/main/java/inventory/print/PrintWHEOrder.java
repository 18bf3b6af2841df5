/*
 * Prints a warehouse order as a paged Java2D report, reading header lines, their product comments
 * and their detail rows from the database. A PrinterJob calls print for each page index, and print
 * hands off to printReport, which draws one page. When a page fills up, printReport writes into
 * the head, detail and product key lists the position where the next page must resume. The print
 * system may call print more than once for the same index, so print copies those keys into the
 * *Prv lists when a new index arrives and restores them on a repeat call. actionPerformed resets
 * the keys with setRestart and then starts the job.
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
 * Implements Printable so a PrinterJob can pull pages from it, and ActionListener so it can be
 * attached directly to a print button.
 */
public class PrintWHEOrder implements Printable, ActionListener{
	
	private boolean lastPage; // whether it's the last page
	/**
	 * Starts at -1 and grows by one on the first call for each page index, so getPages gives the
	 * number of pages printed so far.
	 */
	private int totalPageNo;
	/**
	 * Taken once from the user's page format; any y at or past this height counts as off the page.
	 */
	private int pageHeight;
	private boolean skipCurHeadLine=false; // whether to skip printing the current head line again on the next page
	/**
	 * Index of the page last handled by print; print compares it with the incoming pageIndex to
	 * tell a new page from a repeated call for the same page.
	 */
	private int curPage;
	/**
	 * Stays true until the first call for a page finishes; it stops a repeated call from counting
	 * the page twice or adding line amounts to the total again.
	 */
	private boolean if1stCallPrint=true; 
	/**
	 * Copies of the resume keys as they stood at the start of the current page, used to redraw the
	 * same content on a repeated call.
	 */
	private ArrayList<Object> headValuesPrv=new ArrayList<Object>();
	private ArrayList<Object> detailValuesPrv=new ArrayList<Object>();
	private ArrayList<Object> productValuesPrv=new ArrayList<Object>();
	private boolean skipCurHeadLinePrv= false;

	private Image logo;
	private String dbHeader;
	private String dbDetail;
	private ArrayList<String> headFields=new ArrayList<String>();
	/**
	 * Values for headFields; the last slot is the header Line to resume from (null means the first
	 * line) and the slot before it is the order number.
	 */
	private ArrayList<Object> headValues=new ArrayList<Object>();
	private ArrayList<String> detailFields=new ArrayList<String>();
	/**
	 * Values for detailFields: company, then WHJnl and Line of the current header line, then the
	 * detail Seq to resume from.
	 */
	private ArrayList<Object> detailValues=new ArrayList<Object>();
	private ArrayList<String> productFields=new ArrayList<String>();
	/**
	 * Values for productFields: the product number, then the product comment Line to resume from.
	 */
	private ArrayList<Object> productValues=new ArrayList<Object>();
	private User curUser;
	private String order_Type;
	private String order_Number;
	private Date orderDate;
	private String warehouse;
	/**
	 * Running sum of price difference times stock quantity over the header lines, printed after
	 * the last line.
	 */
	private double totalAmt=0;
	/**
	 * x position of the line amount column, kept so the total lines up under it.
	 */
	private int lineAmtX=0;
	private int printTimes;
	/**
	 * Set by printReport when a database read fails; print turns it into a PrinterException and
	 * clears it.
	 */
	private boolean readFailed=false;
	
	public PrintWHEOrder(String dbHName,String dbDName,String orderType,String orderNumber,User user){
	
		this.curUser=user;
		this.order_Type=orderType;
		this.order_Number=orderNumber;		
		this.dbHeader=dbHName.toLowerCase();
		this.dbDetail=dbDName.toLowerCase();
		this.totalPageNo=-1;
		// The user must already have a page format, because pageHeight is fixed from it here.
		this.pageHeight=(int)curUser.getPageFormat().getImageableHeight();
		this.lastPage=false;
		this.skipCurHeadLine=false;
		this.logo=Check.loadLogo(curUser);

		this.headFields.add("CompanyCode");
		this.headFields.add("Type");
		this.headFields.add("OrderNumber");
		this.headFields.add("Line");
		this.headValues.add(curUser.getCompanyCode());
		this.headValues.add(order_Type.trim());
		this.headValues.add(order_Number);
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
		
		this.curPage=0;
		
			this.if1stCallPrint=true;
			
			// The Prv lists must have the same sizes as the live lists, because print later copies
			// between them by index with set.
			for(int i=0;i<headValues.size();i++){
				headValuesPrv.add(headValues.get(i));
			}
			for(int i=0;i<detailValues.size();i++){
				detailValuesPrv.add(detailValues.get(i));
			}
			for(int i=0;i<productValues.size();i++){
				productValuesPrv.add(productValues.get(i));
			}
		
			// These lookups run while the Line slot is still null, so they match on company, type
			// and order number only.
			this.orderDate = (Date)Check.getFieldValueFromDB(dbHName,headFields,
					headValues,"Date", "", false);
			this.warehouse=Check.getStrFieldFromDB(dbHName,headFields,
					headValues,"WarehouseCode");
			this.printTimes=Check.getIntFieldFromDB(dbHName,headFields,
					headValues,"PrintTimes");
		}
	/**
	 * Returns every resume key to the start of the order and sets curPage to -1, so the next call
	 * for index 0 is treated as a new page; totalPageNo is left as it is.
	 */
	public void setRestart(){ // also used by print button
		this.lastPage=false;
		this.totalAmt=0;
		this.curPage=-1;
		// Puts the order number back in case a total-only page replaced it with the placeholder
		// value.
		this.headValues.set(headValues.size()-2,order_Number);
		this.skipCurHeadLine=false;
		this.headValues.set(headValues.size()-1,null);
		this.detailValues.set(detailValues.size()-2,null);
		this.detailValues.set(detailValues.size()-1,null);
		this.productValues.set(productValues.size()-2,null);
		this.productValues.set(productValues.size()-1,null);
	}
	
	public int getPages(){
		return this.totalPageNo+1;
	}
	
	public int print(Graphics g, PageFormat pf, int pageIndex)
	throws PrinterException {
	
			// After printReport reports no more content, any other index ends the job, while the
			// same index can still be redrawn.
			if((lastPage)&&(curPage!=pageIndex)){
				return Printable.NO_SUCH_PAGE;
			}
			
			// a new page saves the current position, a repeated call for the same page restores it
			if(pageIndex!=this.curPage){
				for(int i=0;i<headValues.size();i++){
					headValuesPrv.set(i, headValues.get(i));
				}
				for(int i=0;i<detailValues.size();i++){
					detailValuesPrv.set(i, detailValues.get(i));
				}
				for(int i=0;i<productValues.size();i++){
					productValuesPrv.set(i, productValues.get(i));
				}
				this.skipCurHeadLinePrv=this.skipCurHeadLine;
				this.if1stCallPrint=true;
			}
			else{
				
				// Restores the keys only if an earlier call for this page already moved them on.
				// For example, if the first call for page 1 left the head Line at 12, the second
				// call restores the starting Line and draws the same rows again.
				if(!if1stCallPrint){
					for(int i=0;i<headValues.size();i++){
						headValues.set(i, headValuesPrv.get(i));
					}
					for(int i=0;i<detailValues.size();i++){
						detailValues.set(i, detailValuesPrv.get(i));
					}
					for(int i=0;i<productValues.size();i++){
						productValues.set(i, productValuesPrv.get(i));
					}
				}
				
				this.skipCurHeadLine=skipCurHeadLinePrv;
			}
			
			// printReport returns true while content remains for another page.
			this.lastPage= !this.printReport(g, pf, pageIndex);
			if(this.readFailed){
				this.readFailed=false;
				throw new PrinterException("Database error while printing order " + order_Number);
			}
			// Counts the page only on its first call.
			if(if1stCallPrint){
				this.totalPageNo++;
			}
			 
			if(this.curPage!=pageIndex){
				this.curPage=pageIndex;
			}
			this.if1stCallPrint=false;
			return   Printable.PAGE_EXISTS;
		}
	/**
	 * 
	 * @param g
	 * @param pf
	 * @param pageIndex
	 * @return whether another page is needed
	 */
	private boolean printReport(Graphics g, PageFormat pf, int pageIndex) {
		Graphics2D g2d = (Graphics2D) g;
		// Moves the origin to the corner of the imageable area; all x and y values below are
		// relative to it.
		g2d.translate(pf.getImageableX(), pf.getImageableY());
		int x=0;
		int y=(int)pf.getImageableY();
		Font font=new Font ("SimSun",Font.PLAIN,11);
		g2d.setFont(font);
		int fontHeight=font.getSize();
		// Column positions are in units of half the font size: an 11pt font gives fontWidth 5 and
		// lineHeight 14.
		int fontWidth=fontHeight/2;
		int lineHeight=fontHeight+3;
		float dash1[] = {2.0f};
		g2d.setStroke(new BasicStroke(0.5f, 
		         BasicStroke.CAP_BUTT, 
		         BasicStroke.JOIN_MITER, 
		         2.0f, dash1, 0.0f));
		
		int img_width=110;
		int img_Height=50;
		
		y+=lineHeight;
		// drawImage returns false while the image is not fully loaded; load is kept for the retry
		// loop at the end of the page.
		boolean load= g2d.drawImage(	
				logo,fontWidth,y,img_width,img_Height,null);
		// With no logo, the company name and title move left because img_width is used as their x
		// offset.
		if(logo==null){
			img_width=0;
		}
		font=new Font ("SimSun",Font.BOLD, 12);
		g2d.setFont(font);
		y=(int)(y+lineHeight*1.5);
		g2d.drawString(curUser.getCompany()
				,img_width+fontHeight*3,y);
		
		y=(int)(y+lineHeight*1.5);
		font=new Font("SimSun", Font.BOLD, 20);
		g2d.setFont(font);
		String reportTitle="";
		
		// The title depends on the order type code; any other code leaves the title empty.
		if(order_Type.equals("I"))
			reportTitle="Storage Order";
			else if(order_Type.equals("O"))
				reportTitle="Delivery Order";
			else if(order_Type.equals("T"))
				reportTitle="Tranfer Order";
			else if(order_Type.equals("A"))
				reportTitle="Quantity Adjustment Order";
			else if(order_Type.equals("E"))
				reportTitle="Cost Revaluation Order";
			
		g2d.drawString(reportTitle
				,img_width+fontHeight*3,y);
		
		boolean next=false;
		
		font=new Font ("SimSun",Font.PLAIN,11);
		g2d.setFont(font);
		y+=lineHeight;
		g.drawString("   Order No.  : "+order_Number
				,(int)(pf.getImageableWidth()-200), y);
		
		y+=lineHeight;
		g.drawString("   Order Date : "
				+ DateFormat.getDateInstance(DateFormat.MEDIUM, curUser.getLocale()).format(this.orderDate)
				,(int)(pf.getImageableWidth()-200), y);
		y+=lineHeight; 
		y+=lineHeight; 
		g.drawString("   Print Date : "
			+ DateFormat.getDateInstance(DateFormat.MEDIUM, curUser.getLocale()).format(new Date()),
				(int)(pf.getImageableWidth()-200), y);
		
		y+=lineHeight;	
		g.drawString("   Print times: "+(printTimes+1)
			,(int)(pf.getImageableWidth()-200),y);	
		
		y+=lineHeight*2;			
		g.drawString("Page :"+(pageIndex+1),
			(int)(pf.getImageableWidth()-80),y);
		
		y+=lineHeight;
		// Keeps the table below the logo: with logo height 50 and lineHeight 14, y is at least 78.
		if(y<img_Height+lineHeight*2){
			y=img_Height+lineHeight*2;
		}
		
		// Two column heading rows: the first for header line fields, the second for detail row
		// fields.
		x=fontWidth*2;
		g.drawString("Ln#",x,y);
		x+=fontWidth*4;
		g.drawString("ProductNo",x,y);
		
		x+=fontWidth*27;
		g.drawString("Cur",x,y);
		
		x+=fontWidth*10;
		if(this.order_Type.equalsIgnoreCase("E")){
			g.drawString("U.Cost Bef Rev ",x,y);
		}
		else{
			g.drawString("Unit Price",x,y);
		}
		x+=fontWidth*17;
		if(this.order_Type.equalsIgnoreCase("E")){
			g.drawString("U.Cost Aft Rev ",x,y);
		}
		else{
			g.drawString("Unit Price",x,y);
		}
		x+=fontWidth*17;
		g.drawString("WH",x,y);
		x+=fontWidth*9;
		g.drawString("Stock Qty",x,y);
		x+=fontWidth*15;
		g.drawString("Rev Amount",x,y);
		
		y+=lineHeight;
		
		x=fontWidth*4;
		g.drawString("Seq#",x,y);
		
		x+=fontWidth*10;
		g.drawString("Quantity",x,y);
		x+=fontWidth*10;
		g.drawString("UOM",x,y);
		x+=fontWidth*4;
		g.drawString("Lot No.",x,y);
		
		x+=fontWidth*14;
		g.drawString("Loc.UC Bef Rev",x,y);
		x+=fontWidth*17;
		g.drawString("Loc.UC Aft Rev",x,y);
		x+=fontWidth*19;
		g.drawString("Loc",x,y);

		x+=fontWidth*6;
		g.drawString("Reason",x,y);
		
		x+=fontWidth*12;
		g.drawString("Loc Rev.Amt",x,y);
		
		y+=lineHeight/3;
		g.drawLine(0, y,  (int)(pf.getImageableWidth()), y);
		
		try {
			
			Connection conn=new DBConnection().getConnection(false);
			try {
				
				Statement statHeader=conn.createStatement();
				Statement statDetail=conn.createStatement();
				Statement statProduct=conn.createStatement();
				String sqlHeader="";
								
				String condition="";
				// A null Line means this is the first page and all keys must match exactly;
				// otherwise the last key is compared with >=, so the query starts again at the
				// saved header line.
				if(headValues.get(headValues.size()-1)==null){
					condition=Check.mergeConditionsByGivenLastOperator(headFields,headValues,"");
				}
				else{
					condition=Check.mergeConditionsByGivenLastOperator(
							headFields,headValues,">=");
				}
				
				String dbProduct="ProductComments".toLowerCase();
				if(condition.trim().equals("")){
					next=false;
				}
				else{
					sqlHeader="SELECT * FROM "+dbHeader
						+" WHERE "+ condition
						+" ORDER By Line";
				}

				ResultSet rsHeader= statHeader.executeQuery(sqlHeader);
				String productNo;
				String sqlDetail;
				ResultSet rsDetail;
				double linePrintedQty;
				int headLineNo;
				String sqlProduct="";
				ResultSet rsProduct;
				double lineQty=0;
				// For each header line it draws the line itself unless the previous page already
				// did, then its product comments, then its detail rows, and it stops once y passes
				// pageHeight after saving where to resume.
				while(rsHeader!=null&&rsHeader.next())
				{
						headLineNo=rsHeader.getInt("Line"); 
						productNo = rsHeader.getString("ProductNo");
						// priceDif is BaseUnitPrice minus UnitPrice; for example 12.5 - 10 = 2.5,
						// and with a stock quantity of 40 the line amount is 100.
						double priceDif=rsHeader.getDouble("BaseUnitPrice");
						priceDif=priceDif-rsHeader.getDouble("UnitPrice");
						String reason=rsHeader.getString("Reason");
						
						int lineAmtY=0;
						
						if(!skipCurHeadLine){
								y+=lineHeight;
								
								// The header line does not fit, so its Line is saved and the
								// product and detail resume keys are cleared; the next page draws
								// this line in full.
								if(y>=this.pageHeight){
									this.headValues.set(this.headValues.size()-1,headLineNo);
									this.productValues.set(this.productValues.size()-1,null);
									this.detailValues.set(this.detailValues.size()-1,null);
									
									next=true;
									this.skipCurHeadLine=false;
									break; 
								}
								else{
									
									x=fontWidth*2;
									g.drawString(String.format("%03d",headLineNo),x,y);
									x+=fontWidth*4;
									g.drawString(productNo,x,y);
									
									x+=fontWidth*27;
									g.drawString(rsHeader.getString("Currency"),x,y);
									
									x+=fontWidth*7;
									g.drawString(String.format("%, 17f",rsHeader.getDouble("UnitPrice")),x,y);
									
									x+=fontWidth*17;
									g.drawString(String.format("%, 17f",rsHeader.getDouble("BaseUnitPrice")),x,y);
									
									x+=fontWidth*20;
									g.drawString(rsHeader.getString("WarehouseCode"),x,y);
									
									x+=fontWidth*8;
									// Each header line opens its own connection to read the stock
									// quantity.
									lineQty=getStockQtyExcludeFreeSample(productNo);
																		
									g.drawString(String.format("%, 10.3f",lineQty),x,y);
						
								x+=fontWidth*8;
								// The line amount is drawn only after the detail rows, so its
								// position is remembered here.
								this.lineAmtX=x;
								lineAmtY=y;
								
								String remark=rsHeader.getString("Remark");
								if(!remark.equals("")){
									y+=lineHeight;
									x=fontWidth*4;
									g.drawString(remark,x,y);
								}
								}
						}
						
						// Only the first header line of a continued page is skipped; every later
						// line is drawn.
						skipCurHeadLine=false;
								
								this.productValues.set(0, productNo);
								if(productValues.get(productValues.size()-1)==null){									
									condition=Check.mergeConditionsByGivenLastOperator(productFields,productValues,"");
								}
								else{
									condition=Check.mergeConditionsByGivenLastOperator(productFields,productValues,">=");
								}
								
								// Only product comments with PrintCode 3 or 9 are printed, in Line
								// order.
								sqlProduct= "SELECT * FROM "+dbProduct
									+" WHERE "+ condition
									+" AND (PrintCode = '3' OR PrintCode = '9') ORDER By Line";
								rsProduct= statProduct.executeQuery(sqlProduct);
								int productLine=0;
								while(rsProduct!=null&&rsProduct.next())
								{
									
									y+=lineHeight;
									
									if(y<this.pageHeight){
										x=fontWidth*7;
										g.drawString(rsProduct.getString("Remark").trim(),x,y);
										productLine=rsProduct.getInt("Line");
									}
									else{
										// A comment does not fit, so the next page resumes at this
										// header line with its heading skipped, starting from this
										// comment's Line.
										this.headValues.set(this.headValues.size()-1,headLineNo);
										this.skipCurHeadLine=true;
										this.productValues.set(this.productValues.size()-1,rsProduct.getString("Line"));
										
										this.detailValues.set(this.detailValues.size()-1,null);
										
										if(this.if1stCallPrint){
											this.totalAmt+=priceDif*lineQty;
										}
										next=true;
										break;
									}
								}
								// One past the Line of the last comment drawn. If comments 1 and 2
								// were printed it becomes 3, so a page that resumes in the detail
								// rows queries Line >= 3 and repeats no comment.
								productLine++;
								if(!next){
									int WHJnl=rsHeader.getInt("WHJnl");
									int line=rsHeader.getInt("Line");
									// Links the detail query to the current header line through
									// its WHJnl and Line.
									this.detailValues.set(1,WHJnl);
									this.detailValues.set(2,line); 
									
									if(this.detailValues.get(this.detailValues.size()-1)==null){
										condition=Check.mergeConditionsByGivenLastOperator(
												this.detailFields,this.detailValues,"");
									}
									else{
										condition=Check.mergeConditionsByGivenLastOperator(
												this.detailFields,this.detailValues,">=");
									}
									
									sqlDetail="SELECT * FROM "+dbDetail
									+" WHERE "+condition
									+" ORDER By Seq";
									
									linePrintedQty=0;
									rsDetail=statDetail.executeQuery(sqlDetail);
									String uom=rsHeader.getString("UOM");
									
									int detailSeq;
									while(rsDetail!=null&&rsDetail.next()){
										
										y+=lineHeight;
										detailSeq=rsDetail.getInt("Seq");
										
										// remember the first detail line that does not fit on this page
										if(y>=this.pageHeight&&!next){
												this.headValues.set(this.headValues.size()-1,headLineNo);
												this.skipCurHeadLine=true;
												this.productValues.set(this.productValues.size()-1,productLine);
												this.detailValues.set(this.detailValues.size()-1,detailSeq);
												
												next=true;
										}
										if(!next){
												
												linePrintedQty+=rsDetail.getDouble("Quantity");
												
												x= fontWidth*4;
												g.drawString(String.format("%03d", detailSeq),x,y);
												x+=fontWidth*1;
												g.drawString(String.format("%, 17.3f", rsDetail.getDouble("Quantity")),x,y);
												x+=fontWidth*19;
												g.drawString(uom,x,y);
												x+=fontWidth*4;
												g.drawString(rsDetail.getString("DateCode"),x,y);
												x+=fontWidth*11;
												
												g.drawString(String.format("%, 17f", rsDetail.getDouble("UnitCost1")),x,y);
												x+=fontWidth*17;
												g.drawString(String.format("%, 17f", rsDetail.getDouble("UnitCost2")),x,y);
												x+=fontWidth*22;
												g.drawString(rsDetail.getString("WHRowID")
														+"-"+rsDetail.getString("WHColumnID"),x,y);
												x+=fontWidth*6;
												g.drawString(reason,x,y);
												
												x+=fontWidth*5;
												// Location amount is Quantity × (UnitCost2 −
												// UnitCost1); for example 5 × (3.2 − 3.0) gives
												// +1.00.
												double locAmt=rsDetail.getDouble("Quantity")*
													(rsDetail.getDouble("UnitCost2")-rsDetail.getDouble("UnitCost1"));
												g.drawString(String.format("%,+17.2f", locAmt),x,y);
										}
										
									}
								
									double lineAmt=priceDif*lineQty;
									// lineAmtY stays 0 when the header line was skipped on this
									// page, so the amount is drawn only beside a heading drawn on
									// this page.
									if(lineAmtY>0) g.drawString(String.format("%,+17.2f", lineAmt),lineAmtX,lineAmtY);
									// A skipped header line leaves lineQty at 0, so on a continued
									// page the line adds nothing more to the total.
									if(this.if1stCallPrint){
										this.totalAmt+=priceDif*lineQty;
									}
									
									if(next){
										break;
									}
									// The header line is finished, so its detail and product
									// resume keys are cleared and the next header line starts from
									// its first comment and first Seq.
									this.detailValues.set(this.detailValues.size()-1,null);
									this.productValues.set(this.productValues.size()-1,null);
								}
								if(next){
									break;
								}
								
								// Leaves a blank line between header lines.
								y+=lineHeight;
						}
				
						if(!next){
						// All lines are done, and the total needs two more lines of space.
						y+=lineHeight*2;
						
						if(y>=this.pageHeight){
							// no room for the total: move it to an extra page that matches no head line
							this.headValues.set(this.headValues.size()-2, "ZZZZZZZZ");
							this.headValues.set(this.headValues.size()-1,null);
							
							next=true;
						}
						else{
							// The total is placed under the line amount column, using lineAmtX
							// from the last header line drawn.
							g.drawString("** Total : ",fontWidth*68,y);
							g.drawString(String.format("%,+17.2f", totalAmt),lineAmtX,y);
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
				// The failure is flagged so that print can raise a PrinterException; next keeps
				// the value it had when the error happened.
				e.printStackTrace();
				readFailed=true;
				
			}
			
			finally {
				try {
					conn.close();
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}
		} catch (SQLException e1) {
			e1.printStackTrace();
			readFailed=true;
		} catch (IOException e1) {
			e1.printStackTrace();
			readFailed=true;
		}
		
		// retry drawing the logo if it was not ready yet
		int tries;
		// Makes up to nine more attempts to draw the logo at its heading position after the page
		// content has been drawn.
		for(tries=1;
			(load==false)&&(tries<10);tries++){
				load= g2d.drawImage(logo,fontWidth,(int)pf.getImageableY()+lineHeight,img_width,img_Height,null);
				System.out.println("draw Image ok at end of page? "+load+", tried "+tries+" times.");
		}

		return next;
}
	
/**
 * Reads the balance Quantity from stockbalheader and subtracts FreeQty, AllocateQty and HoldQty of
 * the free-sample rows in stockbaldetail; for example 100 − (5 + 3 + 2) = 90. Returns 0 when no
 * header row exists, and on a database error returns whatever was worked out before the failure.
 */
private double getStockQtyExcludeFreeSample(String productNo){
		
		double result=0;
		
		ArrayList<String> fields=new ArrayList<String>();
		ArrayList<Object> values=new ArrayList<Object>();
		fields.add("ProductNo");
		fields.add("CompanyCode");
		values.add(productNo);
		values.add(curUser.getCompanyCode());
		
		// The same product and company condition is used for both tables.
		String conditions=Check.mergeConditionsByGivenLastOperator(fields,values,"");
		String sqlHeader="SELECT * FROM stockbalheader"
			+" WHERE "+conditions;
		String sqlDetail="SELECT * FROM stockbaldetail"
			+" WHERE "+conditions;
		
		Connection conn;
		try {
			conn = new DBConnection().getConnection(false);
			
			Statement stat=conn.createStatement();
			ResultSet rs=stat.executeQuery(sqlHeader);
			if(!((rs!=null)&&rs.next())){
				stat.close();
				conn.close();
				return 0;
			}
			result=rs.getDouble("Quantity");
			
			rs=stat.executeQuery(sqlDetail);
			double freeSampleQty=0;
			while((rs!=null)&&(rs.next())){
				if(rs.getBoolean("FreeSample")){
					freeSampleQty+=rs.getDouble("FreeQty");
					freeSampleQty+=rs.getDouble("AllocateQty");
					freeSampleQty+=rs.getDouble("HoldQty");
				}
			}
			result-=freeSampleQty;
			
			rs.close();
			stat.close();
			conn.close();
		} catch (SQLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return result;
	}

	/**
	 * Resets to the start of the order before every job, so the same button can print again. If
	 * the dialog is cancelled nothing is printed, and a PrinterException, including a database
	 * failure raised by print, is shown in an error dialog.
	 */
	public void actionPerformed(ActionEvent e) {
        PrinterJob.getPrinterJob();
        curUser.getPageFormat();
        PrinterJob job = PrinterJob.getPrinterJob();
        this.setRestart();
        job.setPrintable(this, curUser.getPageFormat());
        job.setJobName ("MettaPrintJob");
        boolean ok = job.printDialog ();
        if (ok) {
            try {                	
                job.print ();
            }
            catch (PrinterException ex)
            {
                ex.printStackTrace();
                JOptionPane.showMessageDialog(null, ex.getMessage(), "Print", JOptionPane.ERROR_MESSAGE);
            }
        }
	}

	
}
