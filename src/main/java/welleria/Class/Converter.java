package welleria.Class;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.awt.image.PixelGrabber;
import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.ImageIcon;

/**
 * Conversions of dates, amounts and images.
 */
public class Converter {

	/**
	 * @param dateOnly true: "yyyy-MM-dd"; false: "yyyy-MM-dd HH:mm:ss"
	 */
	public static String toMySQLDateTime(Date d, boolean dateOnly) {
		SimpleDateFormat format = new SimpleDateFormat(dateOnly ? "yyyy-MM-dd" : "yyyy-MM-dd HH:mm:ss");
		return format.format(d);
	}

	/**
	 * Converts an amount in fromCur to toCur with the rate of the given type and date.
	 * A rate row holds FromCurrency = base currency, ToCurrency = foreign currency and
	 * Rate = foreign units for one base unit (ExchangeRate screen: "1 base = rate foreign").
	 * @return the converted amount, or 0 when there is no rate for that date
	 */
	public static double getAmtByExchangeRate(String fromCur, String toCur, double amount, String rateType, Date date) {
		if (fromCur.equalsIgnoreCase(toCur)) {
			return amount;
		}
		double result = 0;
		try {
			Connection conn = new DBConnection().getConnection(false);
			try {
				String sql = "SELECT Rate FROM exchangerate WHERE Type = ? AND Date = ? AND FromCurrency = ? AND ToCurrency = ?";
				PreparedStatement stat = conn.prepareStatement(sql);
				stat.setString(1, rateType);
				stat.setString(2, toMySQLDateTime(date, true));
				stat.setString(3, toCur);
				stat.setString(4, fromCur);
				ResultSet rs = stat.executeQuery();
				if (rs.next() && rs.getDouble("Rate") > 0) {
					result = amount / rs.getDouble("Rate");
				}
				rs.close();
				stat.close();
			} finally {
				conn.close();
			}
		} catch (SQLException e) {
			throw new IllegalStateException("Exchange rate could not be read", e);
		} catch (IOException e) {
			throw new IllegalStateException("Exchange rate could not be read", e);
		}
		return result;
	}

	/** a 24-bit RGB copy of the image (fully loaded; transparent parts white), which JPEG can encode */
	public static BufferedImage toBufferedImage(Image img) {
		if (img instanceof BufferedImage && !((BufferedImage) img).getColorModel().hasAlpha()) {
			return (BufferedImage) img;
		}
		img = new ImageIcon(img).getImage(); // waits until the image is loaded
		BufferedImage bImage = new BufferedImage(Math.max(1, img.getWidth(null)), Math.max(1, img.getHeight(null)),
				BufferedImage.TYPE_INT_RGB);
		Graphics2D g = bImage.createGraphics();
		g.setColor(Color.WHITE);
		g.fillRect(0, 0, bImage.getWidth(), bImage.getHeight());
		g.drawImage(img, 0, 0, null);
		g.dispose();
		return bImage;
	}

	public static boolean hasAlpha(Image img) {
		if (img instanceof BufferedImage) {
			return ((BufferedImage) img).getColorModel().hasAlpha();
		}
		PixelGrabber grabber = new PixelGrabber(img, 0, 0, 1, 1, false);
		try {
			grabber.grabPixels();
		} catch (InterruptedException e) {
			return false;
		}
		return grabber.getColorModel() != null && grabber.getColorModel().hasAlpha();
	}

	/** draws the image on a 24-bit RGB image filled with the background colour */
	public static BufferedImage get24BitImageByRepaint(BufferedImage img, Color background) {
		BufferedImage rgb = new BufferedImage(img.getWidth(), img.getHeight(), BufferedImage.TYPE_INT_RGB);
		Graphics2D g = rgb.createGraphics();
		g.setColor(background);
		g.fillRect(0, 0, rgb.getWidth(), rgb.getHeight());
		g.drawImage(img, 0, 0, null);
		g.dispose();
		return rgb;
	}
}
