/*
 * Prints one warehouse order as a paginated report through the Java printing API, reading the
 * order's header lines, each product's printable comments and each line's detail rows from the
 * database again on every page. The constructor builds key field/value lists for the three tables
 * and looks up the order date, warehouse and print count. printReport draws the page heading, then
 * walks header lines, comments and details until y reaches the page height, and stores the resume
 * position back into those value lists. print wraps printReport, saving those lists when a new
 * page index begins and restoring them on repeat calls for the same page, so that page is redrawn
 * the same way. actionPerformed resets the cursors with setRestart, then shows the print dialog
 * and runs the job.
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

public class  PrintWHAOrderTC implements Printable, ActionListener {
	/**
	 * Set from printReport's result: true once a page finished with nothing left to print, after
	 * which print refuses any other page index.
	 */
	private boolean lastPage;
	/**
	 * Starts at -1 and is raised once per distinct page, so it ends as the zero-based index of the
	 * last page counted.
	 */
	private int totalPageNo;
	/**
	 * Imageable height of the user's page format; any y at or beyond it forces a page break.
	 */
	private int pageHeight;
	/**
	 * True when the page break fell inside a header line after its row was drawn, so the next page
	 * resumes that line's comments or details without drawing its header row again.
	 */
	private boolean skipCurHeadLine=false;

	/**
	 * Index of the page last passed to print; setRestart makes it -1 so page 0 counts as a new
	 * page.
	 */
	private int curPage;
	/**
	 * True until print has finished its first call for the current page index; guards the page
	 * count and the running total against repeat calls.
	 */
	private boolean if1stCallPrint=true;
	/**
	 * Copies of the three cursor lists, and below of the skip flag, taken when a new page index
	 * begins, that is, where that page starts reading.
	 */
	private ArrayList<Object> headValuesPrv = new ArrayList<Object>();
	private ArrayList<Object> detailValuesPrv = new ArrayList<Object>();
	private ArrayList<Object> productValuesPrv = new ArrayList<Object>();
	private boolean skipCurHeadLinePrv=false;

	private Image logo;
	
	private String dbHeader;
	private String dbDetail;

	//Parameters for printing format
	private ArrayList<String>  headFields = new ArrayList<String>();
	/**
	 * Key values matched with headFields; the last entry is the Line to resume from and the one
	 * before it the order number, which printReport may replace to finish the report.
	 */
	private ArrayList<Object>  headValues = new ArrayList<Object>();

	private ArrayList<String>  detailFields = new ArrayList<String>();
	/**
	 * Detail keys: WHJnl and Line are copied from the current header row, and the last entry is
	 * the Seq to resume from after a page break, or null to start at the first detail.
	 */
	private ArrayList<Object>  detailValues = new ArrayList<Object>();

	private ArrayList<String>  productFields = new ArrayList<String>();
	/**
	 * Product comment keys: ProductNo is set for each header row and the last entry is the comment
	 * Line to resume from, or null.
	 */
	private ArrayList<Object>  productValues = new ArrayList<Object>();

	private User curUser; 
    private String order_Type;
    private String order_Number;
    private Date orderDate;
    private String warehouse;
    /**
     * Running order total, added to only on the first call for each page so repeat calls do not
     * count the same details twice.
     */
    private double totalAmt=0;
	/**
	 * x where the amount column of header rows is drawn; the total line reuses it.
	 */
	private int lineAmtX=0;
	/**
	 * Print count stored on the order; the heading shows this value plus one.
	 */
	private int printTimes;
	/**
	 * Set by printReport when a database call fails, which makes print throw instead of returning
	 * the page.
	 */
	private boolean dbFailed=false;
	
	public PrintWHAOrderTC(String dbHName, String dbDName, String orderType,
			String orderNumber, User user) {
		super();

		curUser=user;
        order_Type = orderType;
        order_Number = orderNumber;
		// Table names are lowercased for the SQL built in printReport, while the lookups at the
		// end of the constructor use the names as passed.
		this.dbHeader = dbHName.toLowerCase();
		this.dbDetail = dbDName.toLowerCase();
		this.totalPageNo=-1;
		this.pageHeight=(int)curUser.getPageFormat().getImageableHeight();
		this.lastPage=false;
		this.skipCurHeadLine=false;
		this.logo = Check.loadLogo(curUser);

		headFields.add("CompanyCode");
		headFields.add("Type");
		headFields.add("OrderNumber");
		headFields.add("Line");

		headValues.add(curUser.getCompanyCode());
		headValues.add(order_Type.trim());
		headValues.add(order_Number);
		// Line starts null so the first page reads from the first header line.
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
		
		// The saved copies start equal to the initial cursor values, which is what print restores
		// on a repeated call for page 0.
		this.curPage=0;
		this.if1stCallPrint=true;
		for (int i=0; i<headValues.size(); i++) {
			this.headValuesPrv.add(headValues.get(i));
		}
		for (int i=0; i<detailValues.size(); i++) {
			this.detailValuesPrv.add(detailValues.get(i));
		}
		for (int i=0; i<productValues.size(); i++) {
			this.productValuesPrv.add(productValues.get(i));
		}
		// These lookups run with the header Line key still null, before any page is printed.
		this.orderDate = (Date) Check.getFieldValueFromDB(dbHName, this.headFields, this.headValues,"Date", "", false);
		this.warehouse = Check.getStrFieldFromDB(dbHName, this.headFields, this.headValues
				,"WarehouseCode");
		this.printTimes = Check.getIntFieldFromDB(dbHName, this.headFields, this.headValues
				,"PrintTimes");
	}
	
	//restart with the first page and first line
	public void setRestart() {
		// Clears every resume cursor and puts the real order number back in place of any value
		// printReport stored when the total line did not fit.
		this.lastPage = false;
		this.skipCurHeadLine=false;

//NOTE: One header may have more than 1 detail line now!!! must check sub lines!!!	
		this.headValues.set(this.headValues.size()-1,null);//line
		// size()-2 and size()-1 are Line and Seq, the last two detail keys; for productValues they
		// are ProductNo and Line.
		this.detailValues.set(this.detailValues.size()-2,null);//line
		this.detailValues.set(this.detailValues.size()-1,null);//seq

		this.productValues.set(this.productValues.size()-2,null);//ProductNo
		this.productValues.set(this.productValues.size()-1,null);//line
		this.headValues.set(this.headValues.size()-2,order_Number);//order number
		this.totalAmt=0;
		// -1 makes page 0 differ from curPage, so print saves the cleared cursors as page 0's
		// starting point.
		this.curPage=-1;
		this.dbFailed=false;
    }
	
	public int getPages() {
		// totalPageNo starts at -1 and gains one per page; after pages 0, 1 and 2 it is 2 and this
		// returns 3.
		return this.totalPageNo+1;
	}

	@Override
    public int print(Graphics g, PageFormat pf, int pageIndex) throws PrinterException {
    	// After the last page, any index other than the one just printed ends the job; the last
    	// page itself may still be redrawn.
    	if (this.lastPage && this.curPage!=pageIndex) {
    		return Printable.NO_SUCH_PAGE;
    	}

    	//if current page has completely printed called again 
    	if (pageIndex!=this.curPage) {
			for (int i=0; i<headValues.size(); i++) {
				this.headValuesPrv.set(i, this.headValues.get(i));
			}
			for (int i=0; i<detailValues.size(); i++) {
				this.detailValuesPrv.set(i, this.detailValues.get(i));
			}
			for (int i=0; i<productValues.size(); i++) {
				this.productValuesPrv.set(i, this.productValues.get(i));
			}
    		this.skipCurHeadLinePrv=this.skipCurHeadLine;
    		this.if1stCallPrint=true;
    	} else { //for print redundant pages as required by printing system
    		// A repeat call for the same page rewinds the cursors to this page's start so the same
    		// rows are drawn again.
    		if (!if1stCallPrint) {
    			for (int i=0; i<headValues.size(); i++) {
    				this.headValues.set(i, this.headValuesPrv.get(i));
    			}
    			for (int i=0; i<detailValues.size(); i++) {
    				this.detailValues.set(i, this.detailValuesPrv.get(i));
    			}
    			for (int i=0; i<productValues.size(); i++) {
    				this.productValues.set(i, this.productValuesPrv.get(i));
    			}
    		}
    		this.skipCurHeadLine=this.skipCurHeadLinePrv;
    	}
    	
    	// printReport returns true when more rows remain, so its negation marks the last page.
    	this.lastPage=!printReport(g, pf, pageIndex);
    	if (this.dbFailed) {
    		// Thrown after drawing so the printing system stops the job; actionPerformed shows
    		// this message.
    		throw new PrinterException("Database error while printing order " + order_Number);
    	}
    	//count each page only on its first call, even if the printing system calls for it again
    	if (this.if1stCallPrint) {
    		this.totalPageNo++;
    	}
    	
    	//update print position
    	if (this.curPage!=pageIndex) {
    		this.curPage=pageIndex;
    	}
    	
    	this.if1stCallPrint=false;

    	return Printable.PAGE_EXISTS;
    }

	/**
	 * Draws one page and returns true if another is needed. After the heading it reads header
	 * lines from the stored Line cursor and, for each, draws the header row, the product's
	 * comments and the detail rows, adding lineHeight to y per row. When y reaches pageHeight it
	 * stores the header Line, comment Line and detail Seq to resume from, plus skipCurHeadLine,
	 * and stops; after the last line it draws the order total.
	 */
	private boolean printReport(Graphics g, PageFormat pf, int pageIndex) {
        Graphics2D g2d=(Graphics2D)g;
        g2d.translate(pf.getImageableX(),pf.getImageableY());
        int x=0;
        int y=(int)pf.getImageableY();
        
        //set formats
        Font font=new Font("SimSun",Font.PLAIN,11);
        g2d.setFont(font);
        int fontHeight = font.getSize();

        // With size 11, fontWidth is 5 and lineHeight 14; every column x below is a multiple of
        // fontWidth.
        int fontWidth = fontHeight/2;
        int lineHeight = fontHeight+3;
        
        float[] dash1 = {2.0f};
 
    	//set stroke
        g2d.setStroke(new BasicStroke(0.5f,BasicStroke.CAP_BUTT,BasicStroke.JOIN_MITER,2.0f, dash1, 0.0f));

    	boolean load = false;
    	int img_width = 110;
        int img_Height = 50;
        y = y + lineHeight;
        
        // drawImage returns false while the image is not fully loaded; load feeds the retry loop
        // at the end of this method.
        load = g2d.drawImage(logo,
				fontWidth, y, img_width, img_Height, null);
        
        // Without a logo the company name and title start at x = 33 (fontHeight*3) instead of 143.
        if (this.logo==null) { img_width = 0; }
        
        Font fontForCompany = new Font("SimSun",Font.BOLD,12);
        g2d.setFont(fontForCompany);

        y = (int) (y + lineHeight*1.5);
        g2d.drawString(curUser.getCompany(),(img_width + fontHeight*3),y);

        //set font to a big one for the title of report 
        y = (int) (y + lineHeight*1.5);
        font=new Font("SimSun",Font.BOLD,20);
        g2d.setFont(font);

        String reportTitle = "";
        		
        // Order types other than I, O, T, A and E leave the title empty.
        if (order_Type.equals("I")) {
        	  reportTitle = "Storage Order";
          } else if (order_Type.equals("O"))  {
        	  reportTitle =  "Delivery Order";
          } else if (order_Type.equals("T"))  {
        	  reportTitle =  "Tranfer Order";
          } else if (order_Type.equals("A"))  {
        	  reportTitle =  "庫存數量調整單";
          } else if (order_Type.equals("E"))  {
        	  reportTitle =  "Cost Revaluation Order";
          }
        
        g2d.drawString(reportTitle,(img_width + fontHeight*3),y);

        
        //change font to a middle one for content
        font=new Font("SimSun",Font.PLAIN,11);
        g2d.setFont(font);
        y = y + lineHeight;
        // The right-hand heading block starts 160 units left of the imageable right edge.
        int leftMargin = 160;
        g.drawString("單    號：" + order_Number, 
        		   (int)(pf.getImageableWidth() - leftMargin), y);

        y = y + lineHeight;
        g.drawString("日    期：" + DateFormat.getDateInstance(DateFormat.MEDIUM,
	    		curUser.getLocale()).format(this.orderDate), 
	    		(int)(pf.getImageableWidth() - leftMargin), y);

        y = y + lineHeight;
        y = y + lineHeight;
        g.drawString("列印日期：" + DateFormat.getDateInstance(DateFormat.MEDIUM,
	    		curUser.getLocale()).format(new Date()), 
	    		(int)(pf.getImageableWidth() - leftMargin), y);
      
        y = y + lineHeight;
        // Shows the count this printing will make, one more than the stored value.
        g.drawString("列印次數：" + (this.printTimes + 1), 
		    		(int)(pf.getImageableWidth() - leftMargin), y);
        
        y = y + lineHeight;
        y = y + lineHeight;
        g.drawString("第 " + (pageIndex + 1) +" 頁", (int)(pf.getImageableWidth() - 80), y);


        //set detail order's headers
        y = y + lineHeight;
        // Keeps the column headings at least two lines below the logo height, 78 with the values
        // above.
        if (y < img_Height + lineHeight*2) {
        	y = img_Height + lineHeight*2;
        }
   
        // The first heading row labels header-line columns; the second labels detail-row columns,
        // with offsets close to those used when the rows are drawn.
        x=fontWidth*2;
        g.drawString("行#",x,y);
        x=x+fontWidth*4;
        g.drawString("產品編號",x,y);
        x=x+fontWidth*25;
        g.drawString("幣種",x,y);
        x=x+fontWidth*10;
        g.drawString("平均單位成本",x,y);
        x=x+fontWidth*15;
        g.drawString("倉庫",x,y);
        x=x+fontWidth*6;
        g.drawString("原因",x,y);
        x=x+fontWidth*26;
        g.drawString("金額",x,y);
        
        y = y + lineHeight;
        x=fontWidth*4;
        g.drawString("序#",x,y);
        x=x+fontWidth*14;
        g.drawString("數量",x,y);
        x=x+fontWidth*5;
        g.drawString("單位",x,y);
        x=x+fontWidth*5;
        g.drawString("客戶",x,y);
        x=x+fontWidth*7;
        x=x+fontWidth*5;
        g.drawString("批號",x,y);
        x=x+fontWidth*12;
        g.drawString("包裝編碼",x,y);
        x=x+fontWidth*20;
        g.drawString("倉庫位置",x,y);
        x=x+fontWidth*11;
        g.drawString("免費樣品",x,y);

        y=y+lineHeight/3;
        g.drawLine(0, y, (int)pf.getImageableWidth(), y);

        boolean next=false;
		//Open DB connection
		try {
			// Each page opens its own connection; the IOException caught below can only come from
			// creating or opening it, and any database failure sets dbFailed.
			DBConnection dbConnection = new DBConnection();
			Connection conn = dbConnection.getConnection(false);
			    
			try {
				//printing detail members of the given order
				Statement statHeader=conn.createStatement();
				Statement statDetail=conn.createStatement();
				Statement statProduct=conn.createStatement();
				 
				String condition = "";
				
				// With no Line cursor the header query gets an empty last operator; with one it
				// gets ">=", so it restarts at the stored line. The comment and detail queries
				// below follow the same rule for their last key.
				if (this.headValues.get(this.headValues.size()-1)==null) {
					condition = Check.mergeConditionsByGivenLastOperator(this.headFields, this.headValues, "");
				} else {
					condition = Check.mergeConditionsByGivenLastOperator(this.headFields, this.headValues, ">=");
				}
		    		
		        String dbProduct="ProductComments".toLowerCase();
		        
		        String sqlHeader = "";
				if (condition.trim().equals("")) {
					next=false;
				} else {
					sqlHeader="SELECT * FROM "+ dbHeader+
							  " WHERE " +condition +" ORDER By Line";
				}
				
		        ResultSet rsHeader=statHeader.executeQuery(sqlHeader);
		        
		        while (rsHeader!=null && rsHeader.next()) {
					int headLineNo=rsHeader.getInt("Line");
					String productNo=rsHeader.getString("ProductNo");
					double unitPrice=rsHeader.getDouble("UnitPrice");
					
					//Print the header for each detail for line line
					int lineAmtY = 0;//no need to reset
					
		    		// Skipped when this page resumes inside a line whose header row was drawn on
		    		// the previous page.
		    		if (!this.skipCurHeadLine) {
	            		y=y+lineHeight;
	            		
						// No room for the header row: the next page resumes at this line with its
						// comments and details from the start.
						if (y>=this.pageHeight) {
							//headFields.get(headFields.size()-1) was initialized to 
							//   line during obj. creation!
							this.headValues.set(this.headValues.size()-1,headLineNo);

//NOTE: One header may have more than 1 detail line now!!! must check sub lines!!!
							this.productValues.set(this.productValues.size()-1,null);
							this.detailValues.set(this.detailValues.size()-1,null);
							
							next=true;
							this.skipCurHeadLine = false;
							break;
						}
						
	        			
	            		x=fontWidth*2;
			            g.drawString(String.format("%03d",headLineNo),x,y);
			            x=x+fontWidth*4;
			            g.drawString(productNo,x,y);
			            x=x+fontWidth*25;
			            g.drawString(rsHeader.getString("Currency"),x,y);
			            x=x+fontWidth*5;
			            g.drawString(String.format("%, 17f", rsHeader.getDouble("UnitPrice")),x,y);
			            x=x+fontWidth*20;
			            g.drawString(rsHeader.getString("WarehouseCode"),x,y);
			            x=x+fontWidth*7;
			            g.drawString(rsHeader.getString("Reason"),x,y);
			            x=x+fontWidth*11;

			            // The line amount is drawn at this spot after the detail loop, once the
			            // line quantity is known.
			            this.lineAmtX=x;
			            lineAmtY = y;

			            String remark = rsHeader.getString("Remark");
			            if (!remark.equals("")) {
			            	y=y+lineHeight;
			            	x=fontWidth*4;
			            	g.drawString(remark,x,y);
			            }

		        	}

		    		// Only the first header line of a resumed page can be skipped.
		    		this.skipCurHeadLine = false;

					
					this.productValues.set(0,productNo);//ProductNo

					if (this.productValues.get(this.productValues.size()-1)==null) {
						condition = Check.mergeConditionsByGivenLastOperator(this.productFields, this.productValues, "");
					} else {
						condition = Check.mergeConditionsByGivenLastOperator(this.productFields, this.productValues, ">=");
					}

			        // Only comments with PrintCode 3 or 9 are printed, in Line order.
			        String sqlProduct="SELECT * FROM "+dbProduct+
			        		" WHERE " + condition +
			        		" AND (PrintCode = '3'" +
			        		" OR PrintCode = '9')" +
			        		" ORDER By Line";
	
			        ResultSet rsProduct=statProduct.executeQuery(sqlProduct);
					int productLine=0;//in case there isn't any comment for this product to reset to 0
			        while (rsProduct!=null && rsProduct.next()) {
		        		y=y+lineHeight;
		        		// A comment that does not fit stores its Line as the comment cursor, so
		        		// the next page restarts at it without redrawing the header row.
		        		if (y<this.pageHeight) {
		    	            x=fontWidth*7;
	                        g.drawString(rsProduct.getString("Remark").trim(),x,y);
	                        productLine=rsProduct.getInt("Line");
			        	} else {
			    			//headFields.get(headFields.size()-1) was initialized to 
			    			//   line during obj. creation!
			    			this.headValues.set(this.headValues.size()-1,headLineNo);
		    				this.skipCurHeadLine = true;

		    				this.productValues.set(this.productValues.size()-1,rsProduct.getString("Line"));
//NOTE: One header may have more than 1 detail line now !!! must check sub lines!!!
							this.detailValues.set(this.detailValues.size()-1,null);
							
			        		next=true;
		        			break;
						}
			        }
	

			        
			        if (!next) {
				        productLine++;
				        int WHJnl=rsHeader.getInt("WHJnl");
	
				        int line=rsHeader.getInt("Line");
	
						this.detailValues.set(1,WHJnl);
						this.detailValues.set(2,line);
						
						if (this.detailValues.get(this.detailValues.size()-1)==null) {
							condition = Check.mergeConditionsByGivenLastOperator(this.detailFields, this.detailValues, "");
						} else {
							condition = Check.mergeConditionsByGivenLastOperator(this.detailFields, this.detailValues, ">=");
						}
			        
				        String sqlDetail="SELECT * FROM "+ dbDetail+ 
				        				 " WHERE " + condition +
				        				 " ORDER By Seq";
						ResultSet rsDetail=statDetail.executeQuery(sqlDetail);
	            		String uom = rsHeader.getString("UOM");
	
	 
						double lineQty = 0, linePrintedQty = 0;
			    		boolean freeSample=false;

						while (rsDetail!=null && rsDetail.next()) {
			        		String fs="否";
			        		freeSample = rsDetail.getBoolean("FreeSample");
			        		if (freeSample) { fs="是";}

		            		y=y+lineHeight;
		            		
		        			int detailSeq=rsDetail.getInt("Seq");

		            		// At the first row that does not fit, store this Seq and the comment
		            		// cursor, but keep looping so lineQty still sums every non-free-sample
		            		// row of the line.
		            		if (y >= this.pageHeight && next==false) {
		            			
		            			//headFields.get(headFields.size()-1) was initialized to 
		            			//   line during obj. creation!
		            			this.headValues.set(this.headValues.size()-1,headLineNo);
			    				this.skipCurHeadLine = true;

		            			this.productValues.set(this.productValues.size()-1,productLine);
	
		            			//notes: detailValues already set value of its seq just before them!
		            			//   so, set here by detailValues.size()-1 directly:
		            			this.detailValues.set(this.detailValues.size()-1,detailSeq);
	
		                		next = true;
		                	}
	
		            		if (!freeSample) {
		            			lineQty = lineQty + rsDetail.getDouble("Quantity");
		            		}

		            		// Only rows before the break are drawn and counted in linePrintedQty;
		            		// free samples add to neither quantity.
		            		if (!next) {
		        		        if (!freeSample) {
		        		        	linePrintedQty = linePrintedQty + rsDetail.getDouble("Quantity");
		            			}
		            			
			            		x=fontWidth*4;
			        			g.drawString(String.format("%03d",detailSeq),x,y);
			        			x=x+fontWidth*1;
				        		g.drawString(String.format("%,+17.3f",rsDetail.getDouble("Quantity")),x,y);
				        		x=x+fontWidth*19;
				        		g.drawString(uom,x,y);
				        		x=x+fontWidth*4;
				        		g.drawString(rsDetail.getString("CustomerCode"),x,y);
				        		x=x+fontWidth*7;
				        		x=x+fontWidth*5;
				        		g.drawString(rsDetail.getString("DateCode"),x,y);
				        		x=x+fontWidth*12;
				        		g.drawString(rsDetail.getString("PackageID"),x,y);
				        		x=x+fontWidth*20;
				        		g.drawString(rsDetail.getString("WHRowID")+"-"+rsDetail.getString("WHColumnID"),x,y);
				        		x=x+fontWidth*14;
				        		g.drawString(fs,x,y);
		            		}
		        		}//detail loop ends
						
						// Example: unit price 2.5 with quantities 4 and 6 where the row of 6
						// breaks the page: the header row shows 25.00, while the total gains 10.00
						// now and 15.00 when the next page draws the row of 6.
						double lineAmt = unitPrice*lineQty;
			        	// lineAmtY stays 0 when the header row was skipped, so a resumed line
			        	// shows no amount.
			        	if (lineAmtY > 0) { g.drawString(String.format("%, 17.2f",lineAmt),this.lineAmtX,lineAmtY); }

	        			if (this.if1stCallPrint) {
	        				this.totalAmt = (this.totalAmt + unitPrice*linePrintedQty);
	        			}
	        			
	        	        //notes: detailFields was initialized to end with 
	        			//   seq during obj. creation!
						if (!next) { 
							// Line finished: clear the detail and comment cursors so the next
							// header line starts from its first rows.
							this.detailValues.set(this.detailValues.size()-1,null);
							this.productValues.set(this.productValues.size()-1,null);
						} else { break; }

	        	        // Leaves a blank line between header lines.
	        	        y=y+lineHeight;
			        } else {
			        	break;
			        }
		        }//header loop ends
	
		        // The total line needs two more lines. If it does not fit, the order number key is
		        // replaced, so the next page's header query looks for that value instead and, when
		        // it finds no rows, draws only the heading and the total; setRestart puts the real
		        // number back.
		        if (!next) {//print total line
		        	y=y+lineHeight+lineHeight;
		        	if (y >= this.pageHeight) {
		        		//headFields.get(headFields.size()-2) was initialized to 
			        	//   order number during obj. creation!
		        		this.headValues.set(this.headValues.size()-2,"ZZZZZZZZ");
		    			
//NOTE: One header may have more than 1 detail line now!!! must check sub lines!!!
			        	this.headValues.set(this.headValues.size()-1,null);
		        		next = true;
		        	} else {
		        		g.drawString("** 總計：",fontWidth*68,y);
		        		g.drawString(String.format("%, 17.2f",this.totalAmt),this.lineAmtX,y);
		        	}
		        }

		        rsHeader.close();
		        statProduct.close();
				statDetail.close();
			    statHeader.close();
			    conn.close();
			} catch (SQLException e) { e.printStackTrace(); this.dbFailed=true;
			} finally { conn.close(); }
			
		} catch (SQLException e) { e.printStackTrace(); this.dbFailed=true;
		} catch (IOException e) { e.printStackTrace(); this.dbFailed=true; }
		
		
		
		//retry drawing the logo if it was not drawn
		int i = 1;	
		// Redraws the logo at its heading position up to nine more times while drawImage reports
		// it not fully loaded.
		while (!load && i<10) {
			load = g2d.drawImage(logo, fontWidth, (int)pf.getImageableY()+lineHeight, img_width, img_Height, null);
			
			System.out.println("draw Image ok at end of page? " + load + ", tried " + i + " times.");
			i++;

		}
		
		return next;//true--next page needed!
	}
	
	/**
	 * Each button press prints from the first page, because setRestart clears cursors left by an
	 * earlier run before the dialog opens.
	 */
	public void actionPerformed(ActionEvent e) {
        PrinterJob printJob=PrinterJob.getPrinterJob();
        PageFormat pagePrint=curUser.getPageFormat();

		//open the print dialog
        PrinterJob job = PrinterJob.getPrinterJob();
        
        setRestart();//show we always print it from beginning, NOT from when last time it was pressed!
        job.setPrintable(this, pagePrint);
        
        job.setJobName("MettaPrintJob");

	     // Prints only if the user confirms the dialog; printing errors, including the database
	     // failure raised in print, are shown in a message box.
	     boolean ok = job.printDialog();
	     if (ok) {
	       try {
	         job.print();
	       } catch (PrinterException ex) { JOptionPane.showMessageDialog(null, ex.getMessage()); }
	     }

  	}
}
