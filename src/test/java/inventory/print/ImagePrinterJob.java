package inventory.print;

import static testsupport.Swing.find;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Window;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Pageable;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import javax.print.DocFlavor;
import javax.print.DocPrintJob;
import javax.print.MultiDocPrintService;
import javax.print.PrintService;
import javax.print.PrintServiceLookup;
import javax.print.attribute.AttributeSet;
import javax.print.attribute.HashPrintServiceAttributeSet;
import javax.print.attribute.standard.JobName;
import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.Timer;

/**
 * Test stand-in for a printer, so that tests need no print system: a print service named
 * "ImagePrinter" (registered in META-INF/services) that draws the pages of each job onto images
 * (Java 17's PrinterJob.getPrinterJob() ignores -Djava.awt.printerjob, so a fake PrinterJob class
 * cannot be slipped in). pressPrint() answers the print dialog as a user would: it picks
 * ImagePrinter and presses Print. render() draws one page of a Printable onto an image.
 */
public class ImagePrinterJob extends PrintServiceLookup implements InvocationHandler {
	public static final String NAME = "ImagePrinter";
	/** the last job printed to ImagePrinter: its pages and job name */
	public static ImagePrinterJob last;
	public final List<BufferedImage> pages = new ArrayList<BufferedImage>();
	public String jobName;
	public PageFormat format;

	private static final PrintService SERVICE = (PrintService) Proxy.newProxyInstance(
			ImagePrinterJob.class.getClassLoader(), new Class<?>[] { PrintService.class }, new ImagePrinterJob());

	/** draws page i on a white 72 dpi image; null when the printable has no such page */
	public static BufferedImage render(Printable p, PageFormat pf, int i) throws PrinterException {
		BufferedImage image = new BufferedImage((int) pf.getWidth(), (int) pf.getHeight(), BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(Color.WHITE);
		g.fillRect(0, 0, image.getWidth(), image.getHeight());
		g.setColor(Color.BLACK);
		int result = p.print(g, pf, i);
		g.dispose();
		return result == Printable.PAGE_EXISTS ? image : null;
	}

	/** while it runs, a print dialog that shows up gets ImagePrinter chosen and Print pressed */
	public static Timer pressPrint() {
		Timer timer = new Timer(100, e -> {
			for (Window w : Window.getWindows()) {
				if (w.isShowing() && w.getClass().getName().equals("sun.print.ServiceDialog")) {
					JComboBox<?> printers = find(JComboBox.class, w, null);
					printers.setSelectedItem(NAME);
					find(AbstractButton.class, w, "Print").doClick();
				}
			}
		});
		timer.start();
		return timer;
	}

	/** the PrintService and its DocPrintJob */
	public Object invoke(Object proxy, Method m, Object[] args) throws Throwable {
		switch (m.getName()) {
		case "getName": return NAME;
		case "toString": return NAME;
		case "hashCode": return 1;
		case "equals": return proxy == args[0];
		case "isDocFlavorSupported": return true;
		case "getSupportedDocFlavors": return new DocFlavor[] { DocFlavor.SERVICE_FORMATTED.PAGEABLE, DocFlavor.SERVICE_FORMATTED.PRINTABLE };
		case "getSupportedAttributeCategories": return new Class<?>[0];
		case "getAttributes": return new HashPrintServiceAttributeSet();
		case "getPrintService": return SERVICE;
		case "createPrintJob": return Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { DocPrintJob.class }, this);
		case "print": // DocPrintJob.print(Doc, PrintRequestAttributeSet)
			Pageable book = (Pageable) ((javax.print.Doc) args[0]).getPrintData();
			JobName name = (JobName) ((AttributeSet) args[1]).get(JobName.class);
			ImagePrinterJob job = new ImagePrinterJob();
			job.jobName = name == null ? null : name.getValue();
			job.format = book.getPageFormat(0);
			for (int i = 0; i < 20; i++) {
				BufferedImage page = render(book.getPrintable(i), book.getPageFormat(i), i);
				if (page == null) break;
				job.pages.add(page);
			}
			last = job;
			return null;
		}
		return m.getReturnType() == boolean.class ? Boolean.FALSE : null;
	}

	// PrintServiceLookup
	public PrintService[] getPrintServices(DocFlavor flavor, AttributeSet attributes) { return new PrintService[] { SERVICE }; }
	public PrintService[] getPrintServices() { return new PrintService[] { SERVICE }; }
	public MultiDocPrintService[] getMultiDocPrintServices(DocFlavor[] flavors, AttributeSet attributes) { return new MultiDocPrintService[0]; }
	public PrintService getDefaultPrintService() { return null; }
}
