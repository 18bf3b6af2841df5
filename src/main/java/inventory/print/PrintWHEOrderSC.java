/*
 * Prints a warehouse order as a multi-page Printable. Each page draws a header block and then the
 * order's head lines from the header table. Each head line is followed by its product comments and
 * its detail rows, and a grand total closes the order. Three key lists (head, detail, product)
 * hold query values whose last element is a resume cursor. When a page fills, printReport stores
 * the line, comment line or sequence where drawing stopped, and the next page queries from there.
 * print snapshots these cursors per page index so repeated calls redraw the same content, and
 * actionPerformed resets them with setRestart before each job.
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

public class PrintWHEOrderSC implements Printable, ActionListener {
	
	/**
	 * Set once printReport reports no more content; after that only the current page index can
	 * still be drawn.
	 */
	private boolean lastPage;
	/**
	 * totalPageNo starts at -1 and rises once per new page, so getPages returns the count of pages
	 * rendered; pageHeight is the bottom limit for y.
	 */
	private int totalPageNo, pageHeight;
	/**
	 * True when a page broke inside a head line's comments or details, so the next page continues
	 * that line without drawing its head row again.
	 */
	private boolean skipCurHeadLine=false;
	private int curPage;
	/**
	 * True until the first render of the current page index completes; totalAmt and totalPageNo
	 * change only on that first render.
	 */
	private boolean if1stCallPrint=true;
	/**
	 * Cursor snapshots taken at the start of each page and restored when the same page is rendered
	 * again.
	 */
	private ArrayList<Object> headValuesPrv=new ArrayList<Object>();
	private ArrayList<Object> detailValuesPrv=new ArrayList<Object>();
	private ArrayList<Object> productValuesPrv=new ArrayList<Object>();
	private boolean skipCurHeadLinePrv=false;
	private Image logo;
	
	private String dbHeader, dbDetail;
	/**
	 * Each fields/values pair is the key for one query; the last value is the resume cursor, and
	 * null means start from the first row.
	 */
	private ArrayList<String> headFields=new ArrayList<String>();
	private ArrayList<Object> headValues=new ArrayList<Object>();
	private ArrayList<String> detailFields=new ArrayList<String>();
	private ArrayList<Object> detailValues=new ArrayList<Object>();
	private ArrayList<String> productFields=new ArrayList<String>();
	private ArrayList<Object> productValues=new ArrayList<Object>();
	
	private User curUser;
	private String order_Type, order_Number;
	private Date orderDate;
	private String warehouse;
	private double totalAmt=0;
	/**
	 * Kept as a field so that a total printed on a page with no head lines still lines up with the
	 * last line amount column.
	 */
	private int lineAmtX=0;
	private int printTimes;
	/**
	 * Set by printReport on a database error, and turned into a PrinterException by print.
	 */
	private boolean readFailed=false;
	
	public PrintWHEOrderSC(
				String dbHName, String dbDName
				, String orderType, String orderNumber
				, User user
	) {
		this.curUser=user;
		this.order_Type=orderType;
		this.order_Number=orderNumber;
		this.dbHeader=dbHName.toLowerCase();
		this.dbDetail=dbDName.toLowerCase();
		
		this.totalPageNo=-1;
		this.pageHeight=(int) curUser.getPageFormat().getImageableHeight();
		this.lastPage=false;
		this.skipCurHeadLine=false;
		this.logo=Check.loadLogo(curUser);
		
		headFields.add("CompanyCode");
		headFields.add("Type");
		headFields.add("OrderNumber");
		headFields.add("Line");
		headValues.add(curUser.getCompanyCode());
		headValues.add(this.order_Type.trim());
		headValues.add(this.order_Number);
		// A null Line cursor makes the first page start at the first head line.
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
		
		curPage=0;
		if1stCallPrint=true;
		
		// The snapshot lists need the same sizes as the live lists, because print later updates
		// them with set by index.
		for(int i=0;i<headValues.size();i++) {
			headValuesPrv.add(headValues.get(i));
		}
		for(int i=0;i<detailValues.size();i++) {
			detailValuesPrv.add(detailValues.get(i));
		}
		for(int i=0;i<productValues.size();i++) {
			productValuesPrv.add(productValues.get(i));
		}
		// Order-level values are read with the Line cursor still null, using dbHName as passed
		// rather than the lowercased copy.
		this.orderDate=(Date) Check.getFieldValueFromDB(dbHName, headFields, headValues, "Date", "", false);
		this.warehouse=Check.getStrFieldFromDB(dbHName, headFields, headValues, "WarehouseCode");
		this.printTimes=Check.getIntFieldFromDB(dbHName, headFields, headValues, "PrintTimes");
	} // constructor
	
	public void setRestart() {
		this.lastPage=false;
		this.skipCurHeadLine=false;
		this.totalAmt=0;
		this.if1stCallPrint=true;
		// The order number is restored because the end-of-order overflow replaces it with a
		// placeholder. Nulling the other cursors makes the next job start at the first line.
		headValues.set(headValues.size()-2, this.order_Number);
		headValues.set(headValues.size()-1, null);
		detailValues.set(detailValues.size()-2, null);
		detailValues.set(detailValues.size()-1, null);
		productValues.set(productValues.size()-2, null);
		productValues.set(productValues.size()-1, null);
	}
	
	public int getPages() { return this.totalPageNo+1; }
	
	@Override
	public int print(Graphics g, PageFormat pf, int pageIndex) throws PrinterException {
		// Pages past the last one end the job, but the last page itself may still be requested
		// again.
		if(this.lastPage&&this.curPage!=pageIndex) return Printable.NO_SUCH_PAGE;
		// On a new page index, the live cursors hold where the previous page stopped, so they
		// become this page's saved starting point.
		if(pageIndex!=this.curPage) {
			for(int i=0;i<headValues.size();i++) {
				headValuesPrv.set(i, headValues.get(i));
			}
			for(int i=0;i<detailValues.size();i++) {
				detailValuesPrv.set(i, detailValues.get(i));
			}
			for(int i=0;i<productValues.size();i++) {
				productValuesPrv.set(i, productValues.get(i));
			}
			this.skipCurHeadLinePrv=this.skipCurHeadLine;
			if1stCallPrint=true;
		} else {
			// When the same page is requested again, the starting cursors are restored so the
			// redraw matches the first render.
			if(!this.if1stCallPrint) {
				for(int i=0;i<headValues.size();i++) {
					headValues.set(i, headValuesPrv.get(i));
				}
				for(int i=0;i<detailValues.size();i++) {
					detailValues.set(i, detailValuesPrv.get(i));
				}
				for(int i=0;i<productValues.size();i++) {
					productValues.set(i, productValuesPrv.get(i));
				}
			}
			this.skipCurHeadLine=this.skipCurHeadLinePrv;
		}
		// printReport returns true while content remains for a further page.
		this.lastPage=!printReport(g, pf, pageIndex);
		if(this.readFailed) {
			this.readFailed=false;
			throw new PrinterException("Database error while printing order " + order_Number);
		}
		// Counting only first renders keeps repeated calls for one page from inflating the page
		// count.
		if(this.if1stCallPrint) this.totalPageNo++;
		if(this.curPage!=pageIndex) this.curPage=pageIndex;
		if1stCallPrint=false;
		return Printable.PAGE_EXISTS;
	} // print

	private boolean printReport(Graphics g, PageFormat pf, int pageIndex) {
		Graphics2D g2d=(Graphics2D) g;
		g2d.translate(pf.getImageableX(), pf.getImageableY());
		int x=0, y=(int) pf.getImageableY();
		
		Font font=new Font("新宋体", Font.PLAIN, 11);
		g2d.setFont(font);
		int fontHeight=font.getSize(), fontWidth=fontHeight/2;
		int lineHeight=fontHeight+3;
		
		float[] dash1={2.0f};
		g2d.setStroke(new BasicStroke(0.5f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 2.0f, dash1, 0.0f));
		int img_width=110, img_Height=50;
		y+=lineHeight;
		// drawImage returns false while the image is still loading; the loop at the end of
		// printReport retries it.
		boolean load=g2d.drawImage(logo, fontWidth, y, img_width, img_Height, null);
		// Without a logo, the company name and title move left to the logo's position.
		if(logo==null) img_width=0;
		
		Font fontForCompany=new Font("新宋体", Font.BOLD, 12);
		g2d.setFont(fontForCompany);
		y=(int) (y+lineHeight*1.5);
		g2d.drawString(curUser.getCompany(), img_width+fontHeight*3, y);
		
		y=(int) (y+lineHeight*1.5);
		font=new Font("新宋体", Font.BOLD, 20);
		g2d.setFont(font);
		String reportTitle="";
		// The title is chosen by order type code; an unknown code leaves it empty.
		if(this.order_Type.equals("I"))
			reportTitle="Storage Order";
		else if (this.order_Type.equals("O"))
			reportTitle="Delivery Order";
		else if (this.order_Type.equals("T"))
			reportTitle="Tranfer Order";
		else if (this.order_Type.equals("A"))
			reportTitle="Quantity Adjustment Order";
		else if (this.order_Type.equals("E")) reportTitle="库存成本调整单";
		g2d.drawString(reportTitle, img_width+fontHeight*3, y);
		
		font=new Font("新宋体", Font.PLAIN, 11);
		g2d.setFont(font);
		
		y+=lineHeight;
		int leftMargin=160;
		g.drawString("单    号："+this.order_Number, (int) (pf.getImageableWidth()-leftMargin), y);
		
		y+=lineHeight;
		g.drawString("日    期："+DateFormat.getDateInstance(DateFormat.MEDIUM, this.curUser.getLocale()).format(this.orderDate)
		, (int) (pf.getImageableWidth()-leftMargin), y);
		
		y+=lineHeight;
		
		y+=lineHeight;
		g.drawString("打印日期："+DateFormat.getDateInstance(DateFormat.MEDIUM, this.curUser.getLocale()).format(new Date()),
				(int) (pf.getImageableWidth()-leftMargin), y);
		
		y+=lineHeight;
		g.drawString("打印次数："+(this.printTimes+1), (int) (pf.getImageableWidth()-leftMargin), y);
		
		y+=lineHeight*2;
		g.drawString("第 "+(pageIndex+1)+" 页", (int) (pf.getImageableWidth()-80), y);
		
		y+=lineHeight;
		// This keeps the column headings below the logo even when the header text is short.
		if (y<img_Height+lineHeight*2) y=img_Height+lineHeight*2;
		
		// Columns are placed in half-font units; with size 11, fontWidth is 5, so the line number
		// sits at x=10 and the product number at x=30.
		x=fontWidth*2;
		g.drawString("行#", x, y);
		x+=fontWidth*4;
		g.drawString("产品编号", x, y);
		x+=fontWidth*27;
		g.drawString("币种", x, y);
		x+=fontWidth*11;
		if(order_Type.equalsIgnoreCase("E"))
			g.drawString("调整前单位成本", x, y);
		else
			g.drawString("单价", x, y);		
		x+=fontWidth*17;
		if(order_Type.equalsIgnoreCase("E"))
			g.drawString("调整后单位成本", x, y);
		else
			g.drawString("单价", x, y);
		x+=fontWidth*16;
		g.drawString("仓库", x, y);
		x+=fontWidth*11;
		g.drawString("库存数量", x, y);
		x+=fontWidth*15;
		g.drawString("调整金额", x, y);
		
		y+=lineHeight;
		x=fontWidth*4;
		g.drawString("序#", x, y);
		x+=fontWidth*15;
		g.drawString("数量", x, y);
		x+=fontWidth*5;
		g.drawString("单位", x, y);
		x+=fontWidth*6;
		g.drawString("批号", x, y);
		x+=fontWidth*13;
		g.drawString("调整前本位成本", x, y);
		x+=fontWidth*17;
		g.drawString("调整后本位成本", x, y);
		x+=fontWidth*18;
		g.drawString("位置", x, y);
		x+=fontWidth*6;
		g.drawString("原因", x, y);
		x+=fontWidth*8;
		g.drawString("本位置调整金额", x, y);
		
		y+=lineHeight/3;
		g.drawLine(0, y, (int)pf.getImageableWidth(), y);
		
		boolean next=false;
		try {
			Connection conn = new DBConnection().getConnection(false);
			try {
				Statement statHeader=conn.createStatement();
				Statement statDetail=conn.createStatement();
				Statement statProduct=conn.createStatement();
				
				String condition="";
				// A null Line cursor queries the order from its start; otherwise ">=" is passed as
				// the last operator so the query resumes at the saved line.
				if(headValues.get(headValues.size()-1)==null) {
					condition=Check.mergeConditionsByGivenLastOperator(headFields, headValues, "");
				} else {
					condition=Check.mergeConditionsByGivenLastOperator(headFields, headValues, ">=");
				}
				
				String dbProduct="ProductComments".toLowerCase();

				String sqlHeader="";
				if(condition.trim().equals("")) next=false;
				else {
					sqlHeader="SELECT * FROM "+this.dbHeader+" WHERE "+condition+" ORDER By Line";
				}
				ResultSet rsHeader=statHeader.executeQuery(sqlHeader);
				
				String productNo;
				int headLineNo;
				double lineAmt;
				double priceDif, lineQty=0;
				String reason, remark, sqlProduct, sqlDetail, uom;
				double locAmt;
				
				while(rsHeader!=null&&rsHeader.next()) {
					headLineNo=rsHeader.getInt("Line");
					productNo=rsHeader.getString("ProductNo");
					// priceDif is BaseUnitPrice minus UnitPrice, for example 12.5 − 10 = 2.5 per
					// unit.
					priceDif=rsHeader.getDouble("BaseUnitPrice");
					priceDif-=rsHeader.getDouble("UnitPrice");
					reason=rsHeader.getString("Reason");
					
					int lineAmtY=0;
					if(!this.skipCurHeadLine) {
						y+=lineHeight;
						// If the head row does not fit, only its line number is saved and the
						// other cursors are cleared, so the next page draws this line in full.
						if(y>=this.pageHeight) {
							headValues.set(headValues.size()-1, headLineNo);
							productValues.set(productValues.size()-1, null);
							detailValues.set(detailValues.size()-1, null);
							next=true;
							skipCurHeadLine=false;
							break;
						}
						x=fontWidth*2;
						g.drawString(String.format("%03d", headLineNo), x, y);
						x+=fontWidth*4;
						g.drawString(productNo, x, y);
						x+=fontWidth*27;
						g.drawString(rsHeader.getString("Currency"), x, y);
						x+=fontWidth*7;
						g.drawString(String.format("%, 17f", rsHeader.getDouble("UnitPrice")), x, y);
						x+=fontWidth*17;
						g.drawString(String.format("%, 17f", rsHeader.getDouble("BaseUnitPrice")), x, y);
						x+=fontWidth*20;
						g.drawString(rsHeader.getString("WarehouseCode"), x, y);
						x+=fontWidth*8;
						lineQty=getStockQtyExcludeFreeSample(productNo);
						g.drawString(String.format("%, 10.3f", lineQty), x, y);
						x+=fontWidth*8;
						// The line amount position is remembered here, and the amount is drawn
						// after the details once lineQty is known.
						lineAmtX=x;
						lineAmtY=y;

						remark=rsHeader.getString("Remark");
						if(!remark.equals("")) {
							y+=lineHeight;
							x=fontWidth*4;
							g.drawString(remark, x, y);
						}
					}
					
					this.skipCurHeadLine=false;
					
					//print product comments
					productValues.set(0, productNo);
					// The product cursor resumes comments at a saved comment line after an earlier
					// overflow.
					if(productValues.get(productValues.size()-1)==null) {
						condition=Check.mergeConditionsByGivenLastOperator(productFields, productValues, "");
					} else {
						condition=Check.mergeConditionsByGivenLastOperator(productFields, productValues, ">=");
					}
					sqlProduct="SELECT * FROM "+dbProduct+" WHERE "+condition+" AND (PrintCode = '3' OR PrintCode = '9') ORDER By Line";
					ResultSet rsProduct=statProduct.executeQuery(sqlProduct);
					int productLine=0;
					while(rsProduct!=null&&rsProduct.next()) {
						y+=lineHeight;
						if(y<this.pageHeight) {
							x=fontWidth*7;
							g.drawString(rsProduct.getString("Remark").trim(), x, y);
							productLine=rsProduct.getInt("Line");
						} else {
							// If a comment does not fit, the page breaks at this comment line. The
							// line total is added now because the continuation page skips the head
							// row and its lineQty stays 0.
							headValues.set(headValues.size()-1, headLineNo);
							skipCurHeadLine=true;
							productValues.set(productValues.size()-1, rsProduct.getString("Line"));
							detailValues.set(detailValues.size()-1, null);
							if(this.if1stCallPrint) totalAmt+=priceDif*lineQty;
							next=true;
							break;
						}
					}
					if(!next) {
						// productLine becomes one past the last comment drawn, for example 4 to 5,
						// so a break in the details resumes comments at Line >= 5 and skips those
						// already printed.
						productLine++;
						int WHJnl=rsHeader.getInt("WHJnl");
						int line=rsHeader.getInt("Line");
						detailValues.set(1, WHJnl);
						detailValues.set(2, line);
						if(detailValues.get(detailValues.size()-1)==null) {
							condition=Check.mergeConditionsByGivenLastOperator(detailFields, detailValues, "");
						} else {
							condition=Check.mergeConditionsByGivenLastOperator(detailFields, detailValues, ">=");
						}
						sqlDetail="SELECT * FROM "+this.dbDetail+" WHERE "+condition+" ORDER By Seq";
						ResultSet rsDetail=statDetail.executeQuery(sqlDetail);
						uom=rsHeader.getString("UOM");
						double linePrintedQty=0;//实际安排的行打印数量
						while(rsDetail!=null&&rsDetail.next()) {
							y+=lineHeight;
							int detailSeq=rsDetail.getInt("Seq");
							// After the page fills, the loop keeps reading detail rows but draws
							// none, and the cursors keep the first sequence that did not fit.
							if(y>=this.pageHeight&&!next) {
								headValues.set(headValues.size()-1, headLineNo);
								skipCurHeadLine=true;
								productValues.set(productValues.size()-1, productLine);
								detailValues.set(detailValues.size()-1, detailSeq);
								next=true;
							}
							if(!next) {
								linePrintedQty+=rsDetail.getDouble("Quantity");
								x=fontWidth*4;
								g.drawString(String.format("%03d", detailSeq), x, y);
								x+=fontWidth*1;
								g.drawString(String.format("%, 17.3f", rsDetail.getDouble("Quantity")), x, y);
								x+=fontWidth*19;
								g.drawString(uom, x, y);
								x+=fontWidth*5;
								g.drawString(rsDetail.getString("DateCode"), x, y);
								x+=fontWidth*10;
								g.drawString(String.format("%, 17f", rsDetail.getDouble("UnitCost1")), x, y);		
								x+=fontWidth*17;
								g.drawString(String.format("%, 17f", rsDetail.getDouble("UnitCost2")), x, y);
								x+=fontWidth*22;
								g.drawString(rsDetail.getString("WHRowID")+"-"+rsDetail.getString("WHColumnID"), x, y);
								x+=fontWidth*6;
								g.drawString(reason, x, y);
								x+=fontWidth*4;
								// Location amount is quantity times the cost difference, for
								// example 4 × (7.5 − 6) = +6.00.
								locAmt=rsDetail.getDouble("Quantity")*(rsDetail.getDouble("UnitCost2")-rsDetail.getDouble("UnitCost1"));
								g.drawString(String.format("%,+17.2f", locAmt), x, y);
							}
						}
						lineAmt=priceDif*lineQty;
						// lineAmtY stays 0 on a continuation page, so the line amount is drawn
						// only on the page that shows the head row.
						if(lineAmtY>0) g.drawString(String.format("%,+17.2f", lineAmt), lineAmtX, lineAmtY);
						// On a continuation page lineQty is 0, so each head line adds its amount
						// to totalAmt once across all pages.
						if(this.if1stCallPrint) totalAmt+=priceDif*lineQty;
						if(!next) {
							// Once a head line is fully drawn, its detail and comment cursors are
							// cleared for the next head line.
							detailValues.set(detailValues.size()-1, null); //reset
							productValues.set(productValues.size()-1, null);
							y+=lineHeight;
						} else
							break;
					} else
						break; //left out from next printing: setup condition for next printing
				}
				// When every line fits, two more rows are needed for the grand total.
				if(!next) {
					y+=2*lineHeight;
					if(y>=this.pageHeight) {
						// If the total does not fit, the order number key is replaced, so the next
						// page queries with this value and then reaches the total; setRestart puts
						// the real number back.
						headValues.set(headValues.size()-2, "ZZZZZZZZ");
						headValues.set(headValues.size()-1, null);
						next=true;
					} else {
						g.drawString("** 总计：", fontWidth*68, y);
						g.drawString(String.format("%,+17.2f", totalAmt), lineAmtX, y);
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
				readFailed=true;
			} finally {
				conn.close();
			}
		} catch (SQLException e) {
			e.printStackTrace();
			readFailed=true;
		} catch (IOException e) {
			e.printStackTrace();
			readFailed=true;
		}
		int i=1;
		// The logo draw is retried up to nine times at its original position if the first draw did
		// not finish.
		while(!load&&i<10) {
			load=g2d.drawImage(logo, fontWidth, (int) pf.getImageableY()+lineHeight, img_width, img_Height, null);
			System.out.println("draw Image ok at end of page? "+load+", tried "+i+" times.");
			i++;
		}
		return next;
	}

	/**
	 * Returns the stock balance quantity minus the FreeQty, AllocateQty and HoldQty of detail rows
	 * flagged FreeSample. For example, 100 − (5+2+1) − 3 = 89.
	 */
	private double getStockQtyExcludeFreeSample(String productNo) {
		double result = 0;
		ArrayList<String> fields = new ArrayList<String>();
		ArrayList<Object> values = new ArrayList<Object>();
		fields.add("ProductNo");
		fields.add("CompanyCode");
		values.add(productNo);
		values.add(curUser.getCompanyCode());
		String conditions = Check.mergeConditionsByGivenLastOperator(fields, values, "");
		String sqlHeader = "SELECT * FROM stockbalheader WHERE " + conditions;
		String sqlDetail = "SELECT * FROM stockbaldetail WHERE " + conditions;
		try {
			Connection conn = new DBConnection().getConnection(false);
			Statement stat = conn.createStatement();
			ResultSet rs = stat.executeQuery(sqlHeader);
			// With no stock balance header row, the quantity is 0.
			if (rs == null || !rs.next()) {
				conn.close();
				return 0;
			}
			// compute the sum of stock
			result = rs.getDouble("Quantity");
			rs = stat.executeQuery(sqlDetail);
			double freeSampleQty = 0;
			while (rs != null && rs.next()) {
				if (rs.getBoolean("FreeSample")) {
					freeSampleQty += rs.getDouble("FreeQty");
					freeSampleQty += rs.getDouble("AllocateQty");
					freeSampleQty += rs.getDouble("HoldQty");
				}
			}
			result -= freeSampleQty;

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
	
	@Override
	public void actionPerformed(ActionEvent e) {
		PrinterJob pj=PrinterJob.getPrinterJob();
		PageFormat pf=curUser.getPageFormat();
		PrinterJob job=PrinterJob.getPrinterJob();
		// The cursors are reset before the job is set up, so printing again from the same object
		// starts at the first line.
		setRestart();
		job.setPrintable(this, pf);
		job.setJobName("MettaPrintJob");
		boolean ok=job.printDialog();
		if(ok) {
			try {
				job.print();
			} catch (PrinterException exception) {
				// Printing errors, including the database error raised in print, are shown in a
				// message dialog.
				JOptionPane.showMessageDialog(null, exception.getMessage());
			}
		}
	}

}
