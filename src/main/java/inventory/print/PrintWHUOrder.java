/*
 * Prints a warehouse order through java.awt.print. actionPerformed resets the paging cursor and
 * hands this object to a PrinterJob, which then calls print one or more times per page index.
 * print saves or restores the cursor lists so that a page rendered twice comes out the same.
 * printReport then draws the page heading and walks the order's header lines, pairing each with
 * the type "V" line of the same order and Line, its product comments and its detail rows. When a
 * page fills, printReport stores the header Line, comment Line and detail Seq in the value lists
 * and returns true, so the next page's queries resume from there. Database errors set a flag that
 * print turns into a PrinterException.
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
 * Implements Printable for page rendering and ActionListener, so an instance can be attached
 * directly to the control that starts the print.
 */
public class PrintWHUOrder implements Printable, ActionListener
{   
	/**
	 * Set from printReport's result; once true, any page index other than the one just rendered
	 * gets NO_SUCH_PAGE, which ends the job.
	 */
	private boolean lastPage;
	/**
	 * Starts at -1 and grows by one on the first render of each page index.
	 */
	private int totalPageNo;
	/**
	 * Lowest y at which a row no longer fits: the imageable height of the user's page format less
	 * a 15-point margin.
	 */
	private int pageHeight;
	/**
	 * True when the page break fell inside a header line's comments or details, so the next page
	 * must not draw that header line's row again.
	 */
	private boolean skipCurHeadLine = false;
	
	/**
	 * Page index last passed to print; setRestart sets it to -1 so that page 0 counts as a new
	 * page.
	 */
	private int curPage;
	/**
	 * True until the first render of the current page index finishes; later renders of the same
	 * index restore the cursor and add nothing to totalAmt or totalPageNo.
	 */
	private boolean if1stCallPrint = true;	
	/**
	 * Snapshots of the live cursor lists, taken when a new page index starts and used to re-render
	 * that page from the same place.
	 */
	private ArrayList<Object> headValuesPrv = new ArrayList<Object>();
	private ArrayList<Object> detailValuesPrv = new ArrayList<Object>();
	private ArrayList<Object> productValuesPrv = new ArrayList<Object>();
	/**
	 * Snapshot of skipCurHeadLine that matches the three lists above.
	 */
	private boolean skipCurHeadLinePrv = false;
	
	/**
	 * May be null; printReport then drops the image width from its layout.
	 */
	private Image logo;

	//Table names
	private String dbHeader;
	private String dbDetail;
	
	//To-Header definition
	private ArrayList<String> headFields = new ArrayList<String>();
	/**
	 * Parallel to headFields; the second-to-last slot holds the order number and the last slot
	 * holds the header Line to resume from, or null to start at the first line.
	 */
	private ArrayList<Object> headValues = new ArrayList<Object>();
	
	//To-Detail definition
	private ArrayList<String> detailFields = new ArrayList<String>();	
	/**
	 * Slots 1 and 2 are filled for each header line with its WHJnl and Line; the last slot is the
	 * detail Seq to resume from.
	 */
	private ArrayList<Object> detailValues = new ArrayList<Object>();
	
	//Product-Comments definition
	private ArrayList<String> productFields = new ArrayList<String>();
	/**
	 * Slot 0 is the current product number; the last slot is the comment Line to resume from.
	 */
	private ArrayList<Object> productValues = new ArrayList<Object>();
	
	//From-Header definition
	private ArrayList<String> headSFields = new ArrayList<String>();
	/**
	 * Same key as the To-Header but with type "V". Its Line is set to each printed header line to
	 * find the paired row that holds the unpack-to product, price and UOM.
	 */
	private ArrayList<Object> headSValues = new ArrayList<Object>();
	
	//From-Detail definition
	private ArrayList<String> detailSFields = new ArrayList<String>();
	/**
	 * Filled from the paired "V" row's WHJnl and Line plus each detail Seq, to find the unpack-to
	 * partition and quantity.
	 */
	private ArrayList<Object> detailSValues = new ArrayList<Object>();
	
	//Attributes
	private User curUser;
	private String order_Type,order_Number;
	private Date orderDate;
	/**
	 * Running sum across pages of price times printed quantity. It is added only on a page's first
	 * render, so repeated renders do not count twice.
	 */
	private double totalAmt = 0;
	/**
	 * x position of the amount column, recorded when a header line is drawn and reused for the
	 * line amount and for the total.
	 */
	private int lineAmtX=0;
	/**
	 * Stored print count; the page shows this value plus one.
	 */
	private int printTimes;
	/**
	 * Set when a database or I/O error occurs in printReport; print clears it and throws.
	 */
	private boolean readFailed = false;
	
	/**
	 * Both table names are lower-cased. The order date and print count are read once here from the
	 * header table, while the Line slot in headValues is still null.
	 */
	public PrintWHUOrder(String dbHName,String dbDName,String orderType,String orderNumber,User user)
	{
		curUser = user;
		
		order_Type = orderType;
		order_Number = orderNumber;
		dbHeader = dbHName.toLowerCase();
		dbDetail = dbDName.toLowerCase();
		
		totalPageNo = -1;
		pageHeight = (int)curUser.getPageFormat().getImageableHeight()-15; //Get page height
		lastPage = false;
		skipCurHeadLine = false;
		

        logo = Check.loadLogo(curUser);
		
		//For To-Header
		headFields.add("CompanyCode");
		headFields.add("Type");
		headFields.add("OrderNumber");
		headFields.add("Line");

		headValues.add(curUser.getCompanyCode());
		headValues.add(order_Type.trim());
		headValues.add(order_Number);
		headValues.add(null);
		
		
		//For To-Detail
		detailFields.add("CompanyCode");    //Company Code/WHID
		detailFields.add("WHJnl");
		detailFields.add("Line");
		detailFields.add("Seq");

		detailValues.add(curUser.getCompanyCode()); //CompanyCode -- Same as Warehouse CompanyCode
		detailValues.add(null);
		detailValues.add(null);
		detailValues.add(null);	
		
		
		//For From-Header
		headSFields.add("CompanyCode");
		headSFields.add("Type");
		headSFields.add("OrderNumber");
		headSFields.add("Line");

		headSValues.add(curUser.getCompanyCode());
		headSValues.add("V");
		headSValues.add(order_Number);
		headSValues.add(null);
		
		
		//For From-Detail
		detailSFields.add("CompanyCode");    //Company Code/WHID
		detailSFields.add("WHJnl");
		detailSFields.add("Line");
		detailSFields.add("Seq");
		
		detailSValues.add(curUser.getCompanyCode());  //CompanyCode -- Same as Warehouse CompanyCode
		detailSValues.add(null);
		detailSValues.add(null);
		detailSValues.add(null);
		
		//For Product-Comments
		productFields.add("ProductNo");
		productFields.add("Line");
		
		productValues.add(null);
		productValues.add(null);
		
		// Printing through actionPerformed first calls setRestart, which replaces this 0 with -1.
		curPage = 0;
		
        //Backup of original data
		if1stCallPrint = true;
		// Seeds the snapshot lists to the same size as the live lists, because print later updates
		// them by index with set, which needs those slots to exist.
		for(int i =0;i<headValues.size();i++){
			headValuesPrv.add(headValues.get(i));
		}
        for (int i = 0;i<detailValues.size();i++) {
        	detailValuesPrv.add(detailValues.get(i));
        }
        for (int i = 0;i<productValues.size();i++) {
        	productValuesPrv.add(productValues.get(i));
        }
		
		//Get the creation date of this order
		orderDate = (Date)Check.getFieldValueFromDB(dbHName, headFields, headValues, "Date", "",false);	

		printTimes = Check.getIntFieldFromDB(dbHName, headFields, headValues, "PrintTimes");
	}
	
	//Restart print from the first page
    public void setRestart(){
    	lastPage = false;
    	skipCurHeadLine = false;
    	totalAmt = 0;
    	curPage = -1;
    	headValues.set(headValues.size()-2, order_Number);
    	
    	//Set the values of Line & Seq to null.
    	headValues.set(headValues.size()-1, null);
	    detailValues.set(detailValues.size()-2,null);
	    detailValues.set(detailValues.size()-1,null);
    	productValues.set(productValues.size()-2,null);
    	productValues.set(productValues.size()-1,null);
    }
    
    /**
     * totalPageNo starts at -1, so after pages 0, 1 and 2 have each been rendered once it is 2 and
     * this returns 3.
     */
    public int getPages(){
    	return totalPageNo+1;
    }
 
	/**
	 * PrinterJob may call this more than once for the same page index. Because printReport
	 * advances the cursor lists as it draws, each render of one page must start from the same
	 * snapshot.
	 */
	public int print(Graphics g, PageFormat pf, int pageIndex) throws PrinterException
    {
	  /* No more pages after the last one */
      if(lastPage && (curPage!=pageIndex)){
          return Printable.NO_SUCH_PAGE;
      }

      // New page index: the cursor now points where the previous page stopped, so it is saved as
      // the start of this page.
      if(pageIndex!=curPage){//print next page
    	  
    	  //Backup the same-screen data for next print
    	  for(int i = 0;i<headValues.size();i++){
  			headValuesPrv.set(i, headValues.get(i));
          }
          for (int i = 0;i<detailValues.size();i++) {
          	detailValuesPrv.set(i, detailValues.get(i));
          }
          for (int i = 0;i<productValues.size();i++) {
          	productValuesPrv.set(i, productValues.get(i));
          }
          skipCurHeadLinePrv = skipCurHeadLine;
          
          if1stCallPrint = true;//reset
      }
      else{//print again
    	  // Same index again: the start-of-page cursor is restored, but only after a first render
    	  // has moved it.
    	  if(!if1stCallPrint){
    		  for(int i = 0;i<headValues.size();i++){
        		  headValues.set(i,headValuesPrv.get(i)); 
        	  }
        	  for (int i = 0;i<detailValues.size();i++) {
        		  detailValues.set(i,detailValuesPrv.get(i)); 
              }
        	  for (int i = 0;i<productValues.size();i++) {
	          	 productValues.set(i,productValuesPrv.get(i)); 
              }
    	  }
    	  skipCurHeadLine = skipCurHeadLinePrv;
      }
      
      // printReport returns true when rows remain for another page.
      lastPage = !printReport(g,pf,pageIndex);
      if(readFailed) {
    	  readFailed = false;
    	  // The message reaches the user through the dialog in actionPerformed.
    	  throw new PrinterException("Database error while printing order " + order_Number);
      }
      if(if1stCallPrint)
    	  totalPageNo +=1;
      if(curPage!=pageIndex)//reset
    	  curPage = pageIndex;
      if1stCallPrint = false;
      return Printable.PAGE_EXISTS;
    }
        
    /**
     * Draws one page and advances the cursor lists to the first row not printed. Each query
     * resumes from a stored key: header Line, product comment Line, then detail Seq. Returns true
     * when the page filled before the total was drawn.
     */
    private boolean printReport(Graphics g, PageFormat pf, int pageIndex)
    {
        Graphics2D g2d = (Graphics2D)g;
        /* Now we perform our rendering */
        g2d.translate(pf.getImageableX(), pf.getImageableY());
        int x = 0;
        int y = (int)pf.getImageableY();
                
        Font font = new Font("SimSun",Font.PLAIN, 11);
        g2d.setFont(font);
        
        // With size 11, fontWidth is 5 and lineHeight is 14; every column position is a multiple
        // of fontWidth.
        int fontHeight = font.getSize();
        int fontWidth = fontHeight/2;
        int lineHeight = fontHeight+3;
        
        float[] dash1={2.0f};  
        g2d.setStroke(new BasicStroke(0.5f,BasicStroke.CAP_BUTT,BasicStroke.JOIN_MITER,2.0f,dash1,0.0f)); 
        
        int img_width = 110;  // width of the image    
        int img_Height = 50; // height of the image  
        
        y = y + lineHeight;
        
		// drawImage returns false while the image is not fully loaded; the result is kept for the
		// retry loop at the end.
		boolean load = g2d.drawImage(logo, fontWidth, y, img_width,img_Height,null);

        // Without a logo, the company name and title start at the left.
        if (logo==null) img_width=0;
        
        Font fontForCompany = new Font("SimSun",Font.BOLD, 12);
        g2d.setFont(fontForCompany);
        y =(int) (y + lineHeight*1.5);
        g2d.drawString(curUser.getCompany(), img_width+fontHeight*3,y);
        y =(int) (y + lineHeight*1.5);
        
        font = new Font("SimSun",Font.BOLD, 20);
        g2d.setFont(font);
        
        String reportTitle = "";
        
        //Define the title according to the type
        if(this.order_Type.equals("I"))
        	reportTitle ="Storage Order";
        else if(this.order_Type.equals("O"))
        	reportTitle ="Delivery Order";
        else if(this.order_Type.equals("T"))
        	reportTitle ="Tranfer Order";
        else if(this.order_Type.equals("A"))
        	reportTitle ="Quantity Adjustment Order";
        else if(this.order_Type.equals("E"))
        	reportTitle ="Cost Revaluation Order";
        else if(this.order_Type.equals("U"))
        	reportTitle ="Unpacking Order";
        
        g2d.drawString(reportTitle, img_width+fontHeight*3,y);
        
        font = new Font("SimSun",Font.PLAIN, 11);
        g2d.setFont(font);
        
        y = y + lineHeight;
        g.drawString("   Order No.  : "+order_Number, (int)(pf.getImageableWidth()-200), y);
        y = y + lineHeight;
        g.drawString("   Order Date : "+DateFormat.getDateInstance(DateFormat.MEDIUM,curUser.getLocale()).format(orderDate), (int)(pf.getImageableWidth()-200), y);
        y = y + lineHeight;
        y = y + lineHeight;
        g.drawString("   Print Date : "+DateFormat.getDateInstance(DateFormat.MEDIUM,curUser.getLocale()).format(new java.util.Date()), (int)(pf.getImageableWidth()-200), y);
        y = y + lineHeight;
        g.drawString("   Print times: "+(printTimes+1), (int)(pf.getImageableWidth()-200), y);
        y = y + lineHeight*2;
        g.drawString("Page :"+(pageIndex+1), (int)(pf.getImageableWidth()-80), y);
        y = y + lineHeight;
        
        //Don't overlap the company info and logo
        if(y<(img_Height+lineHeight*2))
        	y = img_Height+lineHeight*2;
        
        // Two heading rows: the first labels the header-line columns and the second labels the
        // detail-row columns.
        x = fontWidth*2;
        
        //Draw fields           
        g.drawString("Ln#", x, y);
        x += fontWidth*4;
        g.drawString("ProductNo", x , y);
        x += fontWidth*25;
        g.drawString("Unpack-To", x , y);
        x += fontWidth*25;
        g.drawString("Cur", x , y);
        x += fontWidth*13;
        g.drawString("Org U.Cost", x , y);
        x += fontWidth*15;
        g.drawString("new U.Cost", x , y);
        x += fontWidth*20;

        g.drawString("Amount", x, y);

        y = y + lineHeight;
        x = fontWidth*4;
      
        x += fontWidth*11;
        g.drawString("Quantity", x , y);
        x += fontWidth*10;
      
        x += fontWidth*9;
        g.drawString("Unpack to Qty", x , y);
        x += fontWidth*19;
        g.drawString("WH", x , y);
        x += fontWidth*8;
        g.drawString("From", x , y);
        x += fontWidth*10;
        g.drawString("To", x , y);
        x += fontWidth*10;
        g.drawString("Reason", x , y);
        
        y = y + lineHeight/3;
        g.drawLine(0,y,(int)(pf.getImageableWidth()),y);
        
        boolean next = false;
        try {
			// A single connection serves the whole page. Five statements are needed because the
			// outer result sets stay open while inner queries run, and in JDBC a new query on a
			// Statement closes that Statement's current ResultSet.
			Connection conn = new DBConnection().getConnection(false);
			try {
				Statement statHeader = conn.createStatement();
				Statement statHeaderS = conn.createStatement();
				Statement statDetail = conn.createStatement();
				Statement statDetailS = conn.createStatement();
				Statement statProduct = conn.createStatement();
	            String condition = "";
	            
			    // A null Line means this page starts at the first header line; otherwise '>=' is
			    // passed as the operator for the last field, Line, so the header query continues
			    // from the stored line.
			    if(this.headValues.get(this.headValues.size()-1) == null)
			    		condition = Check.mergeConditionsByGivenLastOperator(headFields, headValues, "");
			    else
			    	condition = Check.mergeConditionsByGivenLastOperator(headFields, headValues, ">=");
			    
			    String dbProduct= "ProductComments".toLowerCase();
			    
				String sqlHeader = "";
				if(condition.trim().equals("")){
				   next = false;
				}
				else{
				   sqlHeader = "SELECT * FROM "+dbHeader+" WHERE "+condition+" ORDER By Line";
				}
				ResultSet rsHeader = statHeader.executeQuery(sqlHeader);
				ResultSet rsHeaderS = null;
				ResultSet rsDetailS = null;
				while(rsHeader != null && rsHeader.next())
				{//Line
				    int headLineNo = rsHeader.getInt("Line");
				    String productNo = rsHeader.getString("ProductNo");
				    double price = rsHeader.getDouble("UnitPrice");
				    int lineAmtY = 0;
				    int whjS = 0;
				    int lineS = 0;
				    String uomNew = "";
				    //Get the needed data for the corresponding item
					headSValues.set(headSValues.size()-1,headLineNo);
					String conditionsS = Check.mergeConditionsByGivenLastOperator(headSFields,headSValues, "");						
					String sqlHeaderS = "SELECT * FROM "+dbHeader+" WHERE "+conditionsS+" ORDER By Line";	
				    double newPrice = 0;
				    String newProduct = "";
					rsHeaderS =statHeaderS.executeQuery(sqlHeaderS);
					if(rsHeaderS != null && rsHeaderS.next()){
						newProduct = rsHeaderS.getString("ProductNo");
						whjS = rsHeaderS.getInt("WHJnl");
						lineS = rsHeaderS.getInt("Line");
						newPrice = rsHeaderS.getDouble("UnitPrice");
						uomNew = rsHeaderS.getString("UOM");
					}
					
				    // Skipped when the previous page broke inside this line's comments or details,
				    // since its row is already on that page.
				    if (!skipCurHeadLine)
				    {
			    		y = y+ lineHeight;
			    		// Breaks before drawing anything, so the whole header line moves to the
			    		// next page with no comment or detail cursor.
			    		if (y>=pageHeight)
					    {
			    	        this.headValues.set(this.headValues.size()-1,headLineNo);
			    	        this.productValues.set(productValues.size()-1,null);
			    	        this.detailValues.set(detailValues.size()-1,null);
					        next = true;
					        skipCurHeadLine = false;
							break;
					    }
			    		
					    x = fontWidth*2;		            
						// The header Line is zero-padded to three digits; for example, 7 prints as
						// 007.
						g.drawString(String.format("%03d",headLineNo),x,y);
						x += fontWidth*4;
						g.drawString(productNo,x,y);
						x += fontWidth*25;
						g.drawString(newProduct,x,y);
						x += fontWidth*25;
						g.drawString(rsHeader.getString("Currency"),x,y);
						x += fontWidth*5;
						g.drawString(String.format("%, 17f",rsHeader.getDouble("UnitPrice")), x, y);
						x += fontWidth*15;
						g.drawString(String.format("%, 17f",newPrice), x, y);
						x += fontWidth*15;
						// Records where the amount belongs, since it is drawn only after the
						// detail rows are summed. lineAmtY stays 0 when this row is skipped, so no
						// amount is drawn on a continuation page.
						lineAmtX = x;
						lineAmtY = y;
						//Line remark
						String remark = rsHeader.getString("Remark");
						if(!remark.equals("")){
							y = y + lineHeight;
							x = fontWidth*4;
							g.drawString(remark,x,y);
						}
				    }
			    
					// Cleared for every header line, so only the first line processed on a
					// continuation page is affected.
					skipCurHeadLine = false;
					this.productValues.set(0,productNo);
	
                    //Find product comments
				    if(this.productValues.get(productValues.size()-1)==null)
				    	condition = Check.mergeConditionsByGivenLastOperator(this.productFields, this.productValues, "");
				    else
				    	condition = Check.mergeConditionsByGivenLastOperator(this.productFields, this.productValues, ">=");
				    String sqlProduct = "SELECT * FROM "+dbProduct+" WHERE "+condition+" AND (PrintCode = '3' OR PrintCode = '9') ORDER By Line";
				
				    ResultSet rsProduct = statProduct.executeQuery(sqlProduct);
				    int productLine = 0;//Identify which line is printed
				    while(rsProduct != null && rsProduct.next())
                    {//Product Comment
                        y = y + lineHeight;
                        if (y< pageHeight)
                        {   
                        	x = fontWidth*7;
		            		//Line-Product Comments
                			g.drawString((rsProduct.getString("Remark")).trim(),x,y);	
                			productLine = rsProduct.getInt("Line");
                        }
                        else
                        {
	        						// The comment does not fit. Keep the header Line, mark its row
	        						// as already printed, store this comment's Line as the comment
	        						// cursor, and restart the details from the beginning.
	        						this.headValues.set(headValues.size()-1,headLineNo);	
	        						this.skipCurHeadLine = true;
	        						this.productValues.set(this.productValues.size()-1,rsProduct.getString("Line"));
	        						this.detailValues.set(this.detailValues.size()-1,null);
	        						next=true;
	        						break;
	        					}			                                	
			       }
		            
			    if(!next)
			    {//Detail		                          
			    		// productLine is now one past the last comment printed here, or 1 if none
			    		// was printed. It is stored as the comment cursor if the page fills during
			    		// the detail rows.
			    		productLine +=1;//next line

                	int WHJnl = rsHeader.getInt("WHJnl");
                	int line = rsHeader.getInt("Line");
                	 
   				    // This line's detail rows are keyed by its own WHJnl and Line; the paired "V"
   				    // line's keys go into the From-Detail list.
   				    detailValues.set(1, WHJnl); //Change the parameter of To-Detail             	
   				    detailValues.set(2, line);
   				    
   				    detailSValues.set(1, whjS); //Change the parameter of From-Detail             	
   				    detailSValues.set(2, lineS);
               	   
               	   // A stored Seq resumes the detail rows from that sequence number.
               	   if(this.detailValues.get(detailValues.size()-1)==null)
               		   condition = Check.mergeConditionsByGivenLastOperator(this.detailFields, this.detailValues, "");
               	   else
               		   condition = Check.mergeConditionsByGivenLastOperator(this.detailFields, this.detailValues, ">=");
               	   String sqlDetail = "SELECT * FROM "+dbDetail+" WHERE "+condition+" ORDER By Seq";
               	   ResultSet rsDetail = statDetail.executeQuery(sqlDetail);

               	   String uom = rsHeader.getString("UOM");
              	   // lineQty sums every detail row of the line, including rows left for the next
              	   // page, while linePrintedQty sums only the rows drawn here.
              	   double lineQty = 0;
              	   double linePrintedQty = 0;//We only print the changed part
              	   
               	   while(rsDetail != null && rsDetail.next())
    	           {//In-Detail
	            	   y = y + lineHeight;
	            		
	            	   int detailSeq = rsDetail.getInt("Seq");//record current position
	            		
	                   // Only the first row that does not fit stores the cursor. The loop keeps
	                   // going without drawing, so lineQty still covers every row.
	                   if (y>= pageHeight && !next)
		               {
	                	   this.headValues.set(headValues.size()-1, headLineNo);
		        		   this.skipCurHeadLine = true; 
		        		   this.productValues.set(productValues.size()-1, productLine);
		        		   this.detailValues.set(detailValues.size()-1, detailSeq);
		        		   next =true;
		               }
                      lineQty += rsDetail.getDouble("Quantity");
		                	if(!next)
		                	{
		                		linePrintedQty += rsDetail.getDouble("Quantity");
		                		
				               x =fontWidth*4;
				               
				               x+=fontWidth*1;
				               g.drawString(String.format("%, 17.3f",rsDetail.getDouble("Quantity")), x, y);
				               x += fontWidth*19;
				               g.drawString(uom, x , y);
	
				               // Matches the unpack-to detail row by the same Seq under the paired
				               // line's WHJnl and Line; if no row matches, the quantity prints as
				               // 0 and the partition as empty.
				               detailSValues.set(3, detailSeq); //Change the parameter of From-Detail             	
				              	   
				               conditionsS = Check.mergeConditionsByGivenLastOperator(detailSFields,detailSValues, "");						
				               String sqlDetailS = "SELECT * FROM "+dbDetail+" WHERE "+conditionsS;	
				              
				               double newQty = 0;
				               String newPartition = ""; //New Partition Name
				               rsDetailS = statDetailS.executeQuery(sqlDetailS);

				               if(rsDetailS != null && rsDetailS.next()){
				            	   // A partition is shown as its row ID and column ID joined by a
				            	   // hyphen.
				            	   newPartition = rsDetailS.getString("WHRowID")+"-"+rsDetailS.getString("WHColumnID");
				            	   newQty = rsDetailS.getDouble("Quantity");
				               }
				               
 				               x += fontWidth*5;
				               g.drawString(String.format("%, 17.3f",newQty), x, y);
				               x += fontWidth*19;
				               g.drawString(uomNew, x , y);
				               x += fontWidth*5;
				               g.drawString(rsHeader.getString("WarehouseCode"), x , y);
				               x += fontWidth*8;
				               g.drawString(rsDetail.getString("WHRowID")+"-"+rsDetail.getString("WHColumnID"), x , y);
				               x += fontWidth*10;
				               
				               g.drawString(newPartition, x , y);
				               x += fontWidth*10;
				               
				               // The reason code is looked up in the typelist table under category
				               // InvUReason, and the description is then cut with
				               // Check.cutStrLength using a limit of 30.
				               String reason = rsHeader.getString("Reason");
				 			   ArrayList <String> fields = new ArrayList <String>();
							   ArrayList <Object> values = new ArrayList <Object>();
							   fields.add("Category");
							   fields.add("Type");
							   values.add("InvUReason");
							   values.add(reason);
							   reason = Check.getStrFieldFromDB("typelist",fields, values, "Description");
							   int actualLength = Check.cutStrLength(reason,30);
							   reason = reason.substring(0,actualLength);
				               g.drawString(reason, x , y);
		                	}
        	      	}
               	   
	            	// The amount uses the full line quantity. For example, price 2.5 with detail
	            	// quantities 4 and 6 prints 25.00, even if the 6 falls on the next page.
	            	double lineAmt = price * lineQty;
	            	if (lineAmtY != 0)
	            		g.drawString(String.format("%, 17.2f",lineAmt), lineAmtX, lineAmtY);
		            
	        	    //Only add print amt when it's not next page
	        	    if(if1stCallPrint)
                	   totalAmt += price * linePrintedQty; //Only add the printed qty
 
	            	// When the line finishes on this page, both cursors are cleared so the next
	            	// header line starts its comments and details from the top.
	            	if(!next)
	            	{
	            		detailValues.set(this.detailValues.size()-1, null);
	            		productValues.set(this.productValues.size()-1, null);
            			y = y + lineHeight;
	            	}
	            	else
	            		break;
                }
			    else
			    	break;
               }  
             // All header lines fit, and the total needs two more lines of room.
             if(!next)
             {//Total
            	y = y + 2*lineHeight;
                if (y>= pageHeight)
                {
                	// No room for the total: the order number in the header cursor is replaced by
                	// this fixed string and Line is cleared, so the next page's header query is
                	// built with it instead of the real number. setRestart restores the real
                	// number.
                	headValues.set(headValues.size()-2, "ZZZZZZZZ");
                	headValues.set(headValues.size()-1,null);
	           	 	next = true;
	            }
                else{
                	g.drawString("** Total : ", fontWidth*66, y);
    		        g.drawString(String.format("%, 17.2f",totalAmt), lineAmtX, y);
                }
             }		               
             try {
					rsHeader.close();
					if(rsHeaderS != null)
						rsHeaderS.close();
					statHeaderS.close();
					if(rsDetailS != null)
						rsDetailS.close();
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
				readFailed = true;
				// Closes the connection after a failed query. If close itself throws, the outer
				// catch handles it and also sets the flag.
				conn.close();
			}
		} catch (SQLException e) {
			e.printStackTrace();
			readFailed = true;
		} catch (IOException e) {
			e.printStackTrace();
			readFailed = true;
		}
        
		int j=1;
        // Retries drawing the logo at its original position, up to nine more times, while
        // drawImage reports it incomplete.
        while(!load && j<10){
        	load = g2d.drawImage(logo, fontWidth,(int)pf.getImageableY()+lineHeight, img_width,img_Height,null);
        	System.out.println("draw Image ok at end of page? "+ load + ", tried "+ j+ " times.");
        	j+=1;
        }

        return next;
    }

      /**
       * Starts a print job for this order with the user's page format after a restart. Nothing
       * prints if the dialog is cancelled. A PrinterException, including a database failure raised
       * by print, is shown in a message dialog.
       */
      public void actionPerformed(ActionEvent e)
      {
        PrinterJob printJob = PrinterJob.getPrinterJob();
        PageFormat pf = curUser.getPageFormat();
        PrinterJob job = PrinterJob.getPrinterJob();

        setRestart();
        job.setPrintable(this, pf);
        job.setJobName("MettaPrintJob");
        boolean ok = job.printDialog();
        if (ok)
        {
          try
          {
            job.print();
          }
          catch (PrinterException ex)
          {
           /* The job did not successfully complete */
           JOptionPane.showMessageDialog(null, "Printing did not complete: " + ex.getMessage());
          }
        }
      }
    
}
