/*
 * Prints a paginated product master listing with the Java printing API, one page per print call,
 * followed by a count of listed products. print tells a fresh page from a repeat render of the
 * same index, and printReport draws the page header, queries the product table in ProductNo order
 * and draws rows until pageHeight is reached. The resume key passes from page to page through
 * fromProductDB and fromProductDBPrv, so pages are expected in increasing order. Database and IO
 * failures are held in printError and rethrown by print; loadLogo separately reads a logo image
 * from the company table.
 */
package inventory.inquiry;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.io.IOException;
import java.io.InputStream;
import java.sql.Blob;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;

import javax.imageio.ImageIO;

import welleria.Class.Check;
import welleria.Class.Converter;
import welleria.Class.DBConnection;
import welleria.Entity.User;

public class PrintProductList implements Printable {

	private User curUser;
	/**
	 * fromProduct and toProduct are the requested range, both empty meaning all products;
	 * fromProductDB is where the next page's query starts and is null once only the count line
	 * remains.
	 */
	private String fromProduct, fromProductDB, fromProductTitle, toProduct;
	private boolean lastPage;

	/**
	 * line counts listed products over all pages; lineCountX is the x of the product number
	 * column, used to align the count line.
	 */
	private int pageHeight, line = 0, lineCountX = 0;

	private Image logo;

	private int totalPageNo, curPage;
	/**
	 * True until the current page has been rendered once; later calls with the same index are
	 * repeats.
	 */
	private boolean if1stCallPrint = true;

	/**
	 * Start key of the page being rendered, restored before a repeat render so the same products
	 * are drawn again.
	 */
	private String fromProductDBPrv;
	private Exception printError;

	public PrintProductList(String fromProduct, String toProduct, User user) {

		this.curUser = user;
		this.fromProduct = fromProduct;
		this.fromProductDB = fromProduct;
		fromProductTitle = fromProduct.trim();
		this.toProduct = toProduct;
		curPage = 0;
		totalPageNo = -1; // first call will add one, so total page set to zero
		if1stCallPrint = true;
		fromProductDBPrv = fromProductDB;

		// Usable body height with 15 units kept free at the bottom.
		pageHeight = (int) curUser.getPageFormat().getImageableHeight() - 15;
		lastPage = false;
		logo = Check.loadLogo(curUser);
		
	}

	/**
	 * totalPageNo starts at -1, so after first renders of pages 0 and 1 this returns 2.
	 */
	public int getPages() {
		return totalPageNo + 1;
	}

	@Override
	public int print(Graphics g, PageFormat pf, int pageIndex) throws PrinterException {

		// After the last page any other index ends the job, while the last index itself may still
		// be redrawn.
		if (lastPage && curPage != pageIndex) {
			return Printable.NO_SUCH_PAGE;
		}

		// A repeat call rewinds to the page's start key; a new index saves the key left by the
		// previous page as its own start.
		if (pageIndex == curPage) {
			if (!if1stCallPrint) {
				fromProductDB = fromProductDBPrv;
			}
		} else {
			fromProductDBPrv = fromProductDB;
			if1stCallPrint = true;
		}

		lastPage = !printReport(g, pf, pageIndex);
		if (printError != null) {
			// A null message becomes text via String.valueOf, and the stored error is cleared
			// before it is thrown.
			PrinterException pe = new PrinterException(String.valueOf(printError.getMessage()));
			pe.initCause(printError);
			printError = null;
			throw pe;
		}

		if (if1stCallPrint) {
			totalPageNo++;
		}

		if (curPage != pageIndex) {
			curPage = pageIndex;
		}

		if1stCallPrint = false;

		return Printable.PAGE_EXISTS;
	}

	private boolean printReport(Graphics g, PageFormat pf, int pageIndex) {

		boolean next = false;
		String reportTitle;

		Graphics2D g2d = (Graphics2D) g;
		g2d.translate(pf.getImageableX(), pf.getImageableY());

		int x = 0, y = (int) pf.getImageableY();
		Font font = new Font("SimSun", Font.PLAIN, 12);
		g2d.setFont(font);
		int fontHeight = font.getSize(), fontWidth = fontHeight / 2;
		int lineHeight = fontHeight + 3;

		float dash1[] = { 2.0f };
		g2d.setStroke(new BasicStroke(0.5f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 2.0f, dash1, 0.0f));

		// Image
		int img_width = 110;
		int img_Height = 50;
		
		y += lineHeight;
		boolean	load = g2d.drawImage(this.logo, fontWidth, y, img_width, img_Height, null);
		if (this.logo == null) {
			img_width = 0;
		}
		
		y += lineHeight * 1.5;
		g2d.drawString(curUser.getCompany(), img_width + fontHeight * 3, y);
		y += lineHeight * 1.5;
		font = new Font("SimSun", Font.BOLD, 20);
		g2d.setFont(font);
		reportTitle = "Product List";
		g2d.drawString(reportTitle, img_width + fontHeight * 3, y);
		font = new Font("SimSun", Font.PLAIN, 12);
		g2d.setFont(font);
		y += lineHeight;

		g.drawString(
				"   Print Date : " + DateFormat.getDateInstance(DateFormat.MEDIUM, curUser.getLocale()).format(new Date()),
				(int) (pf.getImageableWidth() - 200), y);
		y += lineHeight * 2;
		g.drawString("Page : " + (pageIndex + 1), (int) (pf.getImageableWidth() - 80), y);
		y += lineHeight;
	

		x = fontWidth * 2;
		String fromTo = "";
		if (fromProduct.equals("") && toProduct.equals("")) {
			fromTo = "All Products.";
		} else {
			fromTo = "Product Number From " + fromProductTitle + " to " + toProduct.trim() + ".";
		}
		g.drawString(fromTo, x, y);
		y += lineHeight;
	
		// Keeps the column headings below the 50-high logo: with lineHeight 15 they sit at y 80 or
		// lower.
		if (y < img_Height + lineHeight * 2) {
			y = img_Height + lineHeight * 2;
		}		
		x = fontWidth * 2;
		g.drawString("ProductNo", x, y);
		x += fontWidth * 23;
		g.drawString("UOM", x, y);
		x += fontWidth * 5;
		g.drawString("Description", x, y);
		x += fontWidth * 42;
		g.drawString("MPQ", x, y);
		x += fontWidth * 4;
		g.drawString("Pri Vendor", x, y);
		x += fontWidth * 11;
		g.drawString("Cls", x, y);
		x += fontWidth * 4;
		g.drawString("Grn", x, y);
		x += fontWidth * 4;
		g.drawString("Sts", x, y);

		y += lineHeight / 3;
		g.drawLine(0, y, (int) pf.getImageableWidth(), y);

		try {
			DBConnection connCtrl = new DBConnection();
			Connection conn = connCtrl.getConnection(false);

			try {
				PreparedStatement statProduct = null;
				Statement statInventory, statBalHeader;
				statInventory = conn.createStatement();
				statBalHeader = conn.createStatement();

				String productNo, sqlProduct = "";
				ArrayList<String> params = new ArrayList<>();

				// A null key skips the query so only the count is printed; an empty range lists
				// every product on the first page and resumes at ProductNo >= key afterwards,
				// while a bounded range keeps toProduct as the upper limit.
				if (fromProductDB != null) {
					String condition = "";
					if (fromProduct.equals("") && toProduct.equals("")) {
						if (fromProductDB.equals("")) {
							sqlProduct = "SELECT * FROM product ORDER By ProductNo";
						} else {
							sqlProduct = "SELECT * FROM product WHERE ProductNo >=? ORDER By ProductNo";
							params.add(fromProductDB);
						}
					} else {
						condition = "ProductNo >=? AND ProductNo <=?";
						params.add(fromProductDB);
						params.add(toProduct);
						sqlProduct = "SELECT * FROM product WHERE " + condition +" ORDER By ProductNo";
					}
				}

				ResultSet rsProduct = null;
				if (!sqlProduct.equals("")) {
					statProduct = conn.prepareStatement(sqlProduct);
					// Parameters are bound in the order they were added, lower bound first.
					for (int i = 0; i < params.size(); i++) {
						statProduct.setString(i + 1, params.get(i));
					}
					rsProduct = statProduct.executeQuery();
				}

				ArrayList<String> fields = new ArrayList<>();
				ArrayList<Object> values = new ArrayList<>();
				fields.add("a.CompanyCode");
				fields.add("ProductNo");
				values.add(curUser.getCompanyCode());
				values.add(null);

				ResultSet rsInventory = null, rsBalHeader = null;
				while (rsProduct != null && rsProduct.next()) {
					productNo = rsProduct.getString("ProductNo");
					values.set(1, productNo);
					
					// next line
					y += lineHeight;
					// if next line > page height, start new page
					if (y >= pageHeight) {
						fromProductDB = productNo;						
						next = true;
						break;
					}
				
					// Counted only on the first render so that repeat calls for the same page do
					// not inflate the total count.
					if (if1stCallPrint) {
						line++;
					}

					x = fontWidth * 2;
					g.drawString(productNo, x, y);
					lineCountX = x;
					x += fontWidth * 23;

					g.drawString(rsProduct.getString("UOM"), x, y);
					x += fontWidth * 5;
					String desc = rsProduct.getString("Description");
					// The description is cut to 37 characters; Math.min keeps substring in range,
					// so a 20-character description prints whole.
					int printLength = Math.min(37, desc.length());
					g.drawString(desc.substring(0, printLength), x, y);
					x += fontWidth * 37;
					g.drawString(String.format("%, 8d", rsProduct.getInt("MPQ")), x, y);
					x += fontWidth * 9;
					g.drawString(rsProduct.getString("VendorCompany") + "-" + rsProduct.getString("PrimaryVendor"), x, y);
					x += fontWidth * 11;
					g.drawString(rsProduct.getString("ProductClass"), x, y);
					x += fontWidth * 4;
					String green = "No";
					// The GreenLabel flag is shown as Yes or No.
					if (rsProduct.getBoolean("GreenLabel")) {
						green = "Yes";
					}					
					g.drawString(green, x, y);
					x += fontWidth * 5;
					g.drawString(rsProduct.getString("Status"), x, y);
				}

				if (!next) {
					// total
					y += 2 * lineHeight;
					if (y >= pageHeight) {
						fromProductDB = null;
						next = true;
						// new page, to print the total;
					} else {
						g.drawString("** Total Count : ", lineCountX, y);
						// With fontWidth 6 and lineCountX 12, the number starts at x 120; if no
						// row was drawn on any page, lineCountX is still 0.
						int countX = lineCountX + fontWidth * 18;
						g.drawString(String.format("%, 7d", line), countX, y);
					}
				}

				try {
					if (rsProduct != null){
						rsProduct.close();						
					}					
					statBalHeader.close();
					if (rsInventory != null) {
						rsInventory.close();
					}
					if (rsBalHeader != null) {
						rsBalHeader.close();
					}
					statInventory.close();
					if (statProduct != null) {
						statProduct.close();
					}
					conn.close();					
				} catch (SQLException e) {
					e.printStackTrace();
				}
			} catch (SQLException e) {
				e.printStackTrace();
				printError = e;
			} finally {
				// Runs whether or not a query failed, closing the connection on every path through
				// the inner block.
				conn.close();
			}
		} catch (SQLException e) {
			e.printStackTrace();
			printError = e;
		} catch (IOException e) {
			e.printStackTrace();
			printError = e;
		}

		// drawImage returns false while the image is still loading, so the logo is drawn again at
		// its header position up to nine more times.
		for (int i = 1; !load && i < 10; i++) {
			load = g2d.drawImage(logo, fontWidth, (int) pf.getImageableY() + lineHeight, img_width, img_Height, null);
		}

		return next;

	}

	/**
	 * Replaces logo with the image in the Logo blob of the user's company row, converting it to a
	 * BufferedImage and repainting images that have an alpha channel onto white as a 24-bit image.
	 * If no row matches, logo keeps its current value; SQL and IO failures are printed but not
	 * stored in printError.
	 */
	public void loadLogo() {

		try {
			DBConnection connCtrl = new DBConnection();
			String sqlLogo = "SELECT * FROM company WHERE Code = ?";
			try (Connection conn = connCtrl.getConnection(false);
					PreparedStatement statLogo = conn.prepareStatement(sqlLogo)) {
			statLogo.setObject(1, curUser.getCompanyCode());
			ResultSet rsLogo = statLogo.executeQuery();

			if (rsLogo != null && rsLogo.next()) {
				Blob blob = rsLogo.getBlob("Logo");
				try (InputStream fin = blob.getBinaryStream()) {
					logo = ImageIO.read(fin);
				}

				BufferedImage bImage = Converter.toBufferedImage(logo);
				if (Converter.hasAlpha(logo)) {
					bImage = Converter.get24BitImageByRepaint(bImage, Color.WHITE);
				}

				logo = bImage;
			}

			try {
				statLogo.close();
				conn.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
			}
		} catch (SQLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

}
