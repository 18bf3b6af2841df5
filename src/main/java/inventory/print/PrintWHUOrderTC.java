/*
 * Renders one warehouse order as a multi-page printout through java.awt.print, reading from the
 * database while it draws. The data is the order's lines, the matching type "V" line for each,
 * product comments, and per-location detail rows. actionPerformed rewinds the read position with
 * setRestart and hands this object to a PrinterJob, which may call print more than once per page
 * index. print saves or restores the cursor lists, then calls printReport, which draws one page
 * and moves the cursors to where the next page must resume. The cursor lists double as query
 * conditions: their last entries hold the Line, Seq or comment Line to resume from, and null means
 * start at the beginning.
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

public class PrintWHUOrderTC implements Printable,ActionListener  {	
	/**
	 * Set once printReport reports that no further page is needed; print then answers NO_SUCH_PAGE
	 * for any later page index.
	 */
	private boolean                 lastPage;                                 //boolean variable for end page                      
	/**
	 * Starts at -1 and rises once per distinct page index, so getPages returns the number of pages
	 * produced.
	 */
	private int                     totalPageNo;                              //总的页数            
	private int 					pageHeight;                               //printable pages' height
	/**
	 * When true, the page being drawn does not redraw the head row it resumes in, because that row
	 * was already drawn on the previous page.
	 */
	private boolean 				skipCurHeadLine=false;//标志着当前整理跳得单据的第一条记录		
    private int                     curPage;                                  // 当前打印页码
    /**
     * Stays true until the first render of the current page index ends; the cursor restore in
     * print and the grand total in printReport both depend on it.
     */
    private boolean                 if1stCallPrint=true;                      //初次调用
    /**
     * Snapshots of the cursor lists taken when a new page index starts, so a repeated call for the
     * same page can rewind and draw identical content.
     */
    private ArrayList<Object>       headValuesPrv=new ArrayList<Object>();    //从数据文件整理出来的报表模板的数据上一步        
    private ArrayList<Object>       detailValuesPrv=new ArrayList<Object>();
    private ArrayList<Object>       productValuesPrv=new ArrayList<Object>();
    private boolean                 skipCurHeadLinePrv=false;//标志着当前整理跳得单据的第一条记录		
	private Image logo;
    private String                 dbHeader, dbDetail;
	/**
	 * Head-table condition for the order's lines: company, type, order number and a Line cursor.
	 */
	private  ArrayList<String>       headFields    = new ArrayList<String>();
	private  ArrayList<Object>       headValues    = new ArrayList<Object>(); 
	/**
	 * Detail-table condition for one head line's rows: company, journal, line and a Seq cursor.
	 */
	private  ArrayList<String>       detailFields  = new ArrayList<String>();
	private  ArrayList<Object>       detailValues     = new ArrayList<Object>();
	/**
	 * Product-comment condition: product number and a comment Line cursor.
	 */
	private  ArrayList<String>       productFields = new ArrayList<String>();
	private  ArrayList<Object>       productValues    = new ArrayList<Object>(); 
	/**
	 * Same shape as headFields but with type "V"; it finds the paired line sharing this order
	 * number and line number.
	 */
	private  ArrayList<String>       headSFields    = new ArrayList<String>(); 
	private  ArrayList<Object>       headSValues    = new ArrayList<Object>(); 
	private  ArrayList<String>       detailSFields    = new ArrayList<String>(); 
	private  ArrayList<Object>       detailSValues    = new ArrayList<Object>(); 

	private User                     curUser;
	private String                   order_Type; 
	private String                   order_Number;
	private Date                     orderDate;
	/**
	 * Sum of printed line amounts over the whole run, drawn after the last line; setRestart clears
	 * it.
	 */
	private double                   totalAmt=0.0;
	/**
	 * X of the amount column on the current head row, kept so the line amount can be drawn after
	 * its quantities are summed.
	 */
	private int                      lineAmtX=0;
	private int                      printTimes;
	/**
	 * Set by printReport on a database error; print clears it and throws.
	 */
	private boolean                  readFailed=false;
	
	/**
	 * Builds the condition lists with null cursors, copies them into the snapshots, and reads the
	 * order date and print count from the head table. Queries use lower-cased table names, but
	 * these two lookups pass dbHName as given.
	 */
	public PrintWHUOrderTC(String dbHName, String dbDName,
	                    String orderType, String orderNumber, User user) {
		curUser         = user;

		order_Type      = orderType;
		order_Number        = orderNumber;
		dbHeader         = dbHName.toLowerCase();
		dbDetail         = dbDName.toLowerCase();

		totalPageNo        = -1;
		// Rows stop 15 points above the imageable bottom; for example, an imageable height of 770
		// gives a limit of 755.
		pageHeight        = (int)curUser.getPageFormat().getImageableHeight()-15;

		lastPage		= false;
		skipCurHeadLine	= false;
		logo              = Check.loadLogo(curUser);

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

		headSFields.add("CompanyCode");
		headSFields.add("Type");
		headSFields.add("OrderNumber");
		headSFields.add("Line");

		headSValues.add(curUser.getCompanyCode());
		headSValues.add("V");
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

		curPage          = 0;
		if1stCallPrint   = true;

		// The snapshots need as many entries as the live lists, because print copies them index by
		// index with set.
		for (int i=0;i<headValues.size();i++){
			headValuesPrv.add(headValues.get(i));
		}
		for (int i=0;i<detailValues.size();i++){
			detailValuesPrv.add(detailValues.get(i));
		}
		for (int i=0;i<productValues.size();i++){
			productValuesPrv.add(productValues.get(i));
		}
		orderDate=(Date)(Check.getFieldValueFromDB(dbHName, headFields,
								 headValues, "Date", "", false));
		printTimes=Check.getIntFieldFromDB(dbHName, headFields,
								 headValues, "PrintTimes");
	}

	/**
	 * Rewinds every cursor to the start of the order so a new run begins at the first line. The
	 * order number is restored because printReport replaces it when the grand total must move to
	 * an extra page, and curPage -1 makes page index 0 count as a new page.
	 */
	public void setRestart(){
		lastPage		= false;
		skipCurHeadLine	= false;//标志着当前整理跳得单据的第一条记录		
		headValues.set(headValues.size()-1, null);
		detailValues.set(detailValues.size()-2, null);
		detailValues.set(detailValues.size()-1, null);
		productValues.set(productValues.size()-2, null);
		productValues.set(productValues.size()-1, null);
		headValues.set(headValues.size()-2, order_Number);
		totalAmt=0.0;
		curPage=-1;
	}
	//Get the total page numbers
	public int getPages() {
		// Example: after pages 0, 1 and 2 have been rendered, totalPageNo is 2 and this returns 3.
		return totalPageNo+1;
	}

	// Printable interface
	@Override
	public int print(Graphics g, PageFormat pf, int pageIndex)
	     throws PrinterException {

		// A page index past the final page ends the job, while the final page itself can still be
		// rendered again.
		if (lastPage && curPage != pageIndex) {
			return(NO_SUCH_PAGE);
		}
		// A new index saves the cursors as they stand, which is the start of that page; a repeated
		// index copies that start back so the page is drawn the same way again.
		if (pageIndex != curPage) {
			// here we are going to a new page; update the saved value from last page value
			for (int i=0; i<headValues.size(); i++){
				headValuesPrv.set(i, headValues.get(i));
			}
			for (int i=0; i<detailValues.size(); i++){
				detailValuesPrv.set(i, detailValues.get(i));
			}
			for (int i=0; i<productValues.size(); i++){
				productValuesPrv.set(i, productValues.get(i));
			}
			skipCurHeadLinePrv=skipCurHeadLine;
			if1stCallPrint=true;
		}else{
			// here the same page is printed again; restore the saved values
			if (!if1stCallPrint){
				for (int i=0; i<headValues.size(); i++){
					headValues.set(i, headValuesPrv.get(i));
				}
				for (int i=0; i<detailValues.size(); i++){
					detailValues.set(i, detailValuesPrv.get(i));
				}
				for (int i=0; i<productValues.size(); i++){
					productValues.set(i, productValuesPrv.get(i));
				}
			}
			 skipCurHeadLine=skipCurHeadLinePrv;
		}
		// printReport returns true while content remains, so the last page is the one where it
		// returns false.
		lastPage=!printReport(g, pf, pageIndex);
		// Clearing the flag before throwing lets a later print run start without the old error.
		if (readFailed){
			readFailed=false;
			throw new PrinterException("Database error while printing order " + order_Number);
		}
		// Counted only on the first render, so repeated calls for one index add a single page.
		if (if1stCallPrint){
			totalPageNo++;
		}
		if (curPage != pageIndex){
			curPage=pageIndex;
		}
		if1stCallPrint=false;
		return(PAGE_EXISTS);
	}

	/**
	 * Draws the page heading, then walks head lines from the saved cursor: each head row with its
	 * paired "V" values, its product comments, and its detail rows with their paired detail. Each
	 * row first adds one line height to y; once y reaches pageHeight the cursors point at the
	 * first row not drawn and the method returns true. It returns false when everything, including
	 * the grand total, fit.
	 */
	private boolean printReport(Graphics g, PageFormat pf, int pageIndex) {
		   Graphics2D         g2d          = (Graphics2D) g;
		   boolean            next         = false;
		   // User's printable area
		   g2d.translate(pf.getImageableX(), pf.getImageableY());
		   // Coordinate for drawing initialization
		   int      x  = 0;
		   int      y  = (int)pf.getImageableY();
		   // Font type and size for drawing
		   Font font   = new Font("SimSun", Font.PLAIN, 11);
		   // Set the font in the graphic
		   g2d.setFont(font);
		   // Font size for line height
		   int  fontHeight        =font.getSize();
		   // Font size for character width
		   int  fontWidth         =fontHeight/2;
		   // Add the space between lines to line height to get real lineheight
		   int lineHeight  = fontHeight+3;
		   // Dashed stroke for lines
		   float[] dash1 = {2.0f};
		   // A 0.5-point stroke dashed 2 on and 2 off, used for the rule under the column
		   // headings.
		   g2d.setStroke(new BasicStroke(0.5f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER,
				   2.0f, dash1, 0.0f));
		   
		   y += lineHeight;
		   int img_width=110;
		   int img_Height=50;
		   // drawImage returns false while the image is not fully loaded; the result drives the
		   // retry loop at the end.
		   boolean load = g2d.drawImage(logo,fontWidth,y,
				   img_width,img_Height,null);
		   // Without a logo, the company name and title start at the left instead of after the
		   // 110-point image.
		   if(logo==null){
		      img_width=0;
		   }
		   Font fontForCompany   = new Font("SimSun", Font.BOLD, 12);
		   g2d.setFont(fontForCompany);
		   y=(int)(y+lineHeight*1.5);
		   g2d.drawString(curUser.getCompany(),img_width+fontHeight*3, y);
		   y=(int)(y+lineHeight*1.5);
		   font            = new Font("SimSun", Font.BOLD, 20);
		   // Set the font in the graphic
		   g2d.setFont(font);
		   String reportTitle = "";
		   // The order type picks the title; an unknown code leaves it empty.
		   if(order_Type.equals("I"))
			   reportTitle = "Storage Order";
		   else if(order_Type.equals("O"))
			   reportTitle = "Delivery Order";
		   else if(order_Type.equals("T"))
			   reportTitle = "Tranfer Order";
		   else if(order_Type.equals("A"))
			   reportTitle = "Quantity Adjustment Order";
		   else if(order_Type.equals("E"))
			   reportTitle = "Cost Revaluation Order";
		   else if(order_Type.equals("U"))
			   reportTitle = "拆箱單";
		   
		   g2d.drawString(reportTitle, img_width+fontHeight*3, y);
		   font            = new Font("SimSun", Font.PLAIN, 11);
		   g2d.setFont(font);
		   y = y+lineHeight;
		    
		   int leftMargin=160;
		   g.drawString("單    號："+order_Number, (int) (pf.getImageableWidth()-leftMargin), y);
			   y+=lineHeight;
           g.drawString("日    期："+(DateFormat.getDateInstance
					(DateFormat.MEDIUM, curUser.getLocale())).format
					(orderDate), (int) (pf.getImageableWidth()-leftMargin), y);
           y+=lineHeight;
           y+=lineHeight;
           g.drawString("列印日期："+(DateFormat.getDateInstance
					(DateFormat.MEDIUM, curUser.getLocale())).format
					(new Date()), (int) (pf.getImageableWidth()-leftMargin), y);
           y+=lineHeight;
           // Shows the count this print will become: the stored count plus one.
           g.drawString("列印次數："+(printTimes+1), (int) (pf.getImageableWidth()-leftMargin), y);
           
           y+=2*lineHeight;
           g.drawString("第 "+(pageIndex+1)+" 頁", (int) (pf.getImageableWidth()-80), y);
           y+=lineHeight;
		    // Keeps the column headings below the logo: with lineHeight 14 the minimum y is 50+28
		    // = 78.
		    y=y<img_Height+lineHeight*2?img_Height+lineHeight*2:y;
		    x=fontWidth*2;

		    // Two heading rows; data rows reuse the same fontWidth offsets, e.g. 行# at 10, the
		    // product number at 30 and the paired product at 155 when fontWidth is 5.
		    g.drawString("行#",x,y);
		    x+=fontWidth*4;
		    g.drawString("產品編號",x,y);
		    x+=fontWidth*25;
		    g.drawString("拆分到產品編號",x,y);
		    x+=fontWidth*25;
		    g.drawString("幣種",x,y);
		    x+=fontWidth*13;
		    g.drawString("原單位成本",x,y);
		    x+=fontWidth*15;
		    g.drawString("新單位成本",x,y);
		    x+=fontWidth*20;
		    g.drawString("金額",x,y);
		    y+=lineHeight;
		    x=fontWidth*4;
		    x+=fontWidth*14;
		    g.drawString("原數量",x,y);
		    x+=fontWidth*10;
		    x+=fontWidth*9;
		    g.drawString("拆分為數量",x,y);
		    x+=fontWidth*15;
		    g.drawString("倉庫",x,y);
		    x+=fontWidth*9;
		    g.drawString("原位置",x,y);
		    x+=fontWidth*9;
		    g.drawString("新位置",x,y);
		    x+=fontWidth*11;
		    g.drawString("原因",x,y);
		    y+=lineHeight/3;
		    g.drawLine(0, y,(int)pf.getImageableWidth(), y);
		    
           try {
			   Connection conn;
			   conn = (new DBConnection()).getConnection(false);
			   try{
			   	ResultSet rsHeader, rsHeaderS=null, rsDetailS=null;
			   	// Each query gets its own Statement because outer result sets stay open while
			   	// inner queries run, and re-executing a JDBC Statement closes its current
			   	// ResultSet.
			   	Statement statHeader =conn.createStatement();
			   	Statement statHeaderS =conn.createStatement();
				Statement statDetail =conn.createStatement();
			   	Statement statDetailS =conn.createStatement();
			   	Statement statProduct =conn.createStatement();
				String condition="";			
				// A null Line cursor queries from the first line; otherwise ">=" resumes at the
				// saved line, which the previous page did not finish.
				if(headValues.get(headValues.size()-1)==null){
					condition=Check.mergeConditionsByGivenLastOperator(
									headFields, headValues, "");
				}else{
					condition=Check.mergeConditionsByGivenLastOperator(
									headFields, headValues, ">=");
				}
				String dbProduct="ProductComments".toLowerCase();
				
				String sqlHeader = "";
				if (condition.trim().equals("")){
					next=false;
				}else{
					sqlHeader = "SELECT * FROM "+dbHeader
					     +" WHERE " + condition+" ORDER By Line";
				}
				rsHeader = statHeader.executeQuery(sqlHeader);
				int lineAmtY=0;
				while(rsHeader != null && rsHeader.next()){
					int lineS =0, whjS=0, headLineNo=rsHeader.getInt("Line");
					double newPrice=0;
					String uomNew="";
					String productNo=rsHeader.getString("ProductNo"),newProduct="";
					double price=rsHeader.getDouble("UnitPrice");					
					// The paired row has type "V" and the same order and line number; its product,
					// journal, line, price and unit fill the new columns, which stay empty or zero
					// when no row matches.
					headSValues.set(headSValues.size()-1, headLineNo);
					String conditionsS=Check.mergeConditionsByGivenLastOperator(headSFields, headSValues, "");
					String sqlHeaderS="SELECT * FROM "+dbHeader
					     +" WHERE " + conditionsS+" ORDER By Line";
					rsHeaderS = statHeaderS.executeQuery(sqlHeaderS);
					if(rsHeaderS != null && rsHeaderS.next()){
						newProduct=rsHeaderS.getString("ProductNo");
						whjS=rsHeaderS.getInt("WHJnl");
						lineS=rsHeaderS.getInt("Line");
						newPrice=rsHeaderS.getDouble("UnitPrice");
						uomNew=rsHeaderS.getString("UOM");
					}		
					// Skip the head line when it is continued from the previous page
					if(!skipCurHeadLine){
						y+=lineHeight;
						// If the head row itself does not fit, nothing of this line is drawn; the
						// next page resumes at this line with the comment and detail cursors
						// cleared.
						if (y>=pageHeight){
							headValues.set(headValues.size()-1, headLineNo);
							productValues.set(productValues.size()-1, null);
							detailValues.set(detailValues.size()-1, null);
							next=true;
							skipCurHeadLine=false;
							break;
						}else{
							x=fontWidth*2;
						    g.drawString(String.format("%03d",headLineNo),x,y);
							x+=fontWidth*4;
						    g.drawString(productNo,x,y);
							x+=fontWidth*25;
						    g.drawString(newProduct,x,y);
							x+=fontWidth*25;
						    g.drawString(rsHeader.getString("Currency"),x,y);
							x+=fontWidth*5;
						    g.drawString(String.format("%, 17f",rsHeader.getDouble("UnitPrice")),x,y);
							x+=fontWidth*15;
						    g.drawString(String.format("%, 17f",newPrice),x,y);
							x+=fontWidth*15;
						    // The amount cell stays blank here and is filled once the detail rows
						    // are summed.
						    lineAmtX=x;lineAmtY=y;	 
							String remark=rsHeader.getString("Remark");
						    if (!remark.equals("")){
								y+=lineHeight;
								x=fontWidth*4;
								g.drawString(remark,x,y);
						    }						
						}
					}
					// Only the first head row of a continued page is skipped; later rows are drawn
					// in full.
					skipCurHeadLine=false;	
					productValues.set(0, productNo);
					if (productValues.get(productValues.size()-1)==null){
						condition=Check.mergeConditionsByGivenLastOperator(
										productFields, productValues, "");
					}else{
						condition=Check.mergeConditionsByGivenLastOperator(
										productFields, productValues, ">=");
					}			
					String sqlProduct = "SELECT * FROM "+dbProduct
					     +" WHERE " + condition+" AND (PrintCode = '3' OR PrintCode = '9') ORDER By Line";
					ResultSet rsProduct = statProduct.executeQuery(sqlProduct);
					int productLine=0;
					while(rsProduct != null && rsProduct.next()){
						y+=lineHeight;
						// On overflow the comment's own Line becomes the cursor, so it is the
						// first comment on the next page, and that page skips the head row.
						if (y>=pageHeight){
							headValues.set(headValues.size()-1, headLineNo);
							skipCurHeadLine=true;
							productValues.set(productValues.size()-1, rsProduct.getString("Line"));
							detailValues.set(detailValues.size()-1, null);
							next=true;
							break;
						}else{
							x=fontWidth*7;
						    g.drawString(rsProduct.getString("Remark").trim(), x, y);
						    productLine=rsProduct.getInt("Line");
						}
					}					
					//Check whether to skip to new page or not;if skip then exit; otherwise continue
					if (!next){
						// One past the last comment drawn, so if the details overflow, the ">="
						// query on the next page repeats none of these comments; with no comment
						// drawn it is 1.
						productLine=productLine+1;
						int WHJnl=rsHeader.getInt("WHJnl");
						int line=rsHeader.getInt("Line");
						detailValues.set(1, WHJnl);
						detailValues.set(2, line);	
						detailSValues.set(1, whjS);
						detailSValues.set(2, lineS);	
						
						String uom=rsHeader.getString("UOM");
						double lineQty=0, linePrintedQty=0;
						//checks the rows which are in next page, and waits to be printed
						if (detailValues.get(detailValues.size()-1)==null){
							condition=Check.mergeConditionsByGivenLastOperator(
									detailFields, detailValues, "");
						}else{
							condition=Check.mergeConditionsByGivenLastOperator(
									detailFields, detailValues, ">=");
						}	
						String sqlDetail = "SELECT * FROM "+dbDetail
					     +" WHERE " + condition+" ORDER By Seq";
						ResultSet rsDetail = statDetail.executeQuery(sqlDetail);					
						while(rsDetail != null && rsDetail.next()){
							y+=lineHeight;
							int detailSeq=rsDetail.getInt("Seq");
							// The first row that does not fit stores its Seq as the cursor; the
							// loop still runs without drawing so lineQty sums every row of the
							// line.
							if (y>=pageHeight && !next){
								headValues.set(headValues.size()-1, headLineNo);
								skipCurHeadLine=true;
								productValues.set(productValues.size()-1, productLine);
								detailValues.set(detailValues.size()-1, detailSeq);
								next=true;
							}
							// calculates total quantities for each product
							lineQty=lineQty+rsDetail.getDouble("Quantity");
								
							if (!next){
								linePrintedQty=linePrintedQty+rsDetail.getDouble("Quantity");
								x=fontWidth*4;
								x=x+fontWidth*1;
								g.drawString(String.format("%, 17.3f",
										rsDetail.getDouble("Quantity")), x, y);
								x+=fontWidth*19;
								g.drawString(uom, x, y);
								detailSValues.set(3, detailSeq);
								// The paired detail row is matched by the "V" line's journal and
								// line and the same Seq; it supplies the new location and
								// quantity.
								conditionsS=Check.mergeConditionsByGivenLastOperator(detailSFields, detailSValues, "");
								String sqlDetailS="SELECT * FROM "+dbDetail+" WHERE "+conditionsS;
								rsDetailS = statDetailS.executeQuery(sqlDetailS);
								double newQty=0;
								String newPartition="";
								if(rsDetailS != null && rsDetailS.next()){
									newPartition=rsDetailS.getString("WHRowID")+"-"+rsDetailS.getString("WHColumnID");
									newQty=rsDetailS.getDouble("Quantity");	
								}
								x+=fontWidth*5;
								g.drawString(String.format("%, 17.3f",newQty), x, y);
								x+=fontWidth*19;
								g.drawString(uomNew, x, y);
								x+=fontWidth*5;
								g.drawString(rsHeader.getString("WarehouseCode"), x, y);
								x+=fontWidth*8;
								g.drawString(rsDetail.getString("WHRowID")+"-"+
										rsDetail.getString("WHColumnID"), x, y);
								x+=fontWidth*10;
								g.drawString(newPartition, x, y);
								x+=fontWidth*10;
								String reason=rsHeader.getString("Reason");
								ArrayList<String> fields = new ArrayList<String>();
								ArrayList<Object> values  = new ArrayList<Object>();
								fields.add("Category");
								fields.add("Type");
								values.add("InvUReason");
								values.add(reason);
								// The reason code is replaced by its description from typelist
								// under category InvUReason.
								reason=Check.getStrFieldFromDB(
										"typelist", fields, values, "Description");
					
								// if need to cut the string?
								int actualLength = Check.cutStrLength(reason, 30);
					
								// Cut at the length cutStrLength returns for 30, keeping the
								// reason within the last column.
								reason       = reason.substring(0, actualLength);
								g.drawString(reason, x, y);
							}
						}
						// The line amount uses the full quantity of the line, including rows
						// deferred to later pages: price 2.5 with rows of 4 and 6 gives 25.00.
						double lineAmt=price*lineQty;
						// lineAmtY is still 0 when the head row was skipped as a continuation, so
						// the amount appears only on the page that shows the head row.
						if (lineAmtY>0)
					    g.drawString(String.format("%, 17.2f",lineAmt),lineAmtX,lineAmtY);	
					    // Added only on a page's first render so repeated renders do not count
					    // rows twice; deferred rows are added on the page that draws them, e.g.
					    // 2.5×4 then 2.5×6 still total 25.
					    if (if1stCallPrint){
					    	totalAmt=totalAmt+price*linePrintedQty;
					    }
						// A finished line clears the comment and detail cursors so the next head
						// line queries from the beginning.
						if (!next){
							productValues.set(productValues.size()-1, null);
							detailValues.set(detailValues.size()-1, null);		
							y+=lineHeight;
						}
					}
					// Stop at the page break; the rest goes to the next page
					if (next){
						break;
					}
				}
				if (!next){
					y+=2*lineHeight;
				    if (y>=pageHeight){
				    	// No room for the total: the order number in the head condition is
				    	// replaced, so the next page's query looks for that value instead of this
				    	// order; when that finds no lines, the page draws just the heading and the
				    	// total. setRestart restores the real number.
				    	headValues.set(headValues.size()-2, "ZZZZZZZZ");
						headValues.set(headValues.size()-1, null);
						next=true;
				    }else{
						g.drawString("** 總計 : ",fontWidth*66,y);
					    g.drawString(String.format("%, 17.2f",totalAmt),lineAmtX,y);
				    }								
				}
				    // Result sets and statements are closed before the connection; errors while
				    // closing are only printed.
				    try {
						rsHeader.close();
						if (rsHeaderS!=null){
							rsHeaderS.close();
						}
					   	statHeaderS.close();
					   	if (rsDetailS!=null){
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
				readFailed=true;
				conn.close();
		      }
		   } catch (SQLException e1) {
			e1.printStackTrace();
			readFailed=true;
		} catch (IOException e1) {
			e1.printStackTrace();
			readFailed=true;
		}
           int i=1;
	   // Retries the logo at the position used above, up to nine more times, while drawImage still
	   // reports the image as incomplete.
	   while(!load && i<10){
		   load = g2d.drawImage(logo,fontWidth,(int)pf.getImageableY()+lineHeight,
				   img_width,img_Height,null);
		   System.out.println("draw Image ok at end of page? "+load+", tried "+
		                       i+" times.");
		   i++;
	   }
		   return next;
	}

	// Overrides actionPerformed for ActionListener.
	@Override
	public void actionPerformed(ActionEvent e) {
	   // The user's page format sets both the layout and pageHeight; printing starts only if the
	   // dialog is confirmed, and any PrinterException, including a database error raised by
	   // print, is shown in a message dialog.
	   PrinterJob.getPrinterJob();
	   curUser.getPageFormat();
	   PrinterJob printerJob      = PrinterJob.getPrinterJob();
	   boolean    ok              = false;
	   // Must run before printing; otherwise a second run would resume where the previous run
	   // ended.
	   setRestart();
	   printerJob.setPrintable(this, curUser.getPageFormat());
	   printerJob.setJobName("MettaPrintJob");
	   ok = printerJob.printDialog();
	   if (ok){
		   try {
			   printerJob.print();
		   } catch (PrinterException ex) {
			   JOptionPane.showMessageDialog(null, ex.getMessage());
		   }
	   }
	}
}
