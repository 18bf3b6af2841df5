/*
 * Previews a Book page by page in a dialog. showPage renders any not yet drawn pages into the
 * pages list in strict order through renderPage, then updates the buttons and repaints the canvas,
 * which scales the current image to fit. lastPage, set by renderPage when the printable reports
 * NO_SUCH_PAGE or throws, blocks Next past that page and stops further calls to the printable.
 */
package welleria.Class;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.awt.print.Book;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.WindowConstants;

/**
 * Shows the pages of a Book one at a time, with Previous, Next and Close. Each page is drawn once,
 * in order, and kept as an image: the order printables keep paging state and can only move
 * forward. A page the printable has no more data for (NO_SUCH_PAGE) shows blank and ends the
 * preview.
 */
public class PrintPreviewDialog extends JDialog {

    /**
     * Images are rendered at 1.5 pixels per point of paper, so a 612 × 792 page becomes 918 × 1188
     * pixels.
     */
    private static final double SCALE = 1.5;
    private Book book;
    /**
     * Index i holds the image of page i; the list only grows.
     */
    private ArrayList<BufferedImage> pages = new ArrayList<BufferedImage>();
    // the first page the printable had no data for, once known
    private int lastPage = -1;
    /**
     * Index of the page on the canvas; it moves only through showPage.
     */
    private int current = 0;
    private JButton previousButton = new JButton("Previous");
    private JButton nextButton = new JButton("Next");
    private JButton closeButton = new JButton("Close");
    private JLabel pageLabel = new JLabel();
    private JComponent canvas = new JComponent() {
        protected void paintComponent(Graphics g) {
            g.setColor(Color.GRAY);
            g.fillRect(0, 0, getWidth(), getHeight());
            // Nothing is drawn before a page exists, for example for a Book with no pages.
            if (current >= pages.size())
                return;
            BufferedImage image = pages.get(current);
            // scaled to fit, keeping the paper's proportions
            double scale = Math.min((getWidth() - 20) / (double) image.getWidth(),
                    (getHeight() - 20) / (double) image.getHeight());
            int w = (int) (image.getWidth() * scale);
            int h = (int) (image.getHeight() * scale);
            Graphics2D g2 = (Graphics2D) g;
            g2.setRenderingHint(RenderingHints.KEY_INTERPOLATION,
                    RenderingHints.VALUE_INTERPOLATION_BILINEAR);
            // Centred in the canvas.
            g2.drawImage(image, (getWidth() - w) / 2, (getHeight() - h) / 2, w, h, null);
        }
    };

    public PrintPreviewDialog(Book book, boolean modal) {
        setModal(modal);
        setTitle("Print Preview");
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        this.book = book;
        previousButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                showPage(current - 1);
            }
        });
        nextButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                showPage(current + 1);
            }
        });
        closeButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                dispose();
            }
        });
        JPanel buttons = new JPanel();
        buttons.add(previousButton);
        buttons.add(nextButton);
        buttons.add(pageLabel);
        buttons.add(closeButton);
        getContentPane().add(buttons, BorderLayout.NORTH);
        canvas.setPreferredSize(new Dimension(620, 820));
        getContentPane().add(canvas, BorderLayout.CENTER);
        pack();
        setLocationRelativeTo(null);
        // Renders page 0 before the dialog is shown, so the first page is visible at once.
        showPage(0);
    }

    private void showPage(int pageIndex) {
        // Out-of-range requests from Previous on page 0 or Next on the last page are ignored.
        if (pageIndex < 0 || pageIndex >= book.getNumberOfPages())
            return;
        // Pages are drawn in order, never skipped.
        while (pages.size() <= pageIndex)
            pages.add(renderPage(pages.size()));
        current = pageIndex;
        pageLabel.setText(String.valueOf(current + 1));
        previousButton.setEnabled(current > 0);
        // Next stays on while the book has another page and no end is known past the current one;
        // with lastPage = 3, page 2 still allows Next, and the blank page 3 does not.
        nextButton.setEnabled(current + 1 < book.getNumberOfPages()
                && (lastPage < 0 || current < lastPage));
        canvas.repaint();
    }

    private BufferedImage renderPage(int pageIndex) {
        PageFormat pf = book.getPageFormat(pageIndex);
        // Sized from the page format of this page, so pages may differ in size.
        BufferedImage image = new BufferedImage((int) (pf.getWidth() * SCALE),
                (int) (pf.getHeight() * SCALE), BufferedImage.TYPE_INT_RGB);
        Graphics2D g2 = image.createGraphics();
        g2.setColor(Color.WHITE);
        g2.fillRect(0, 0, image.getWidth(), image.getHeight());
        // Once the end is known, later pages stay white and the printable is not called again.
        if (lastPage < 0) {
            g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING,
                    RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
            // The printable draws in points; the scale maps them to the larger image.
            g2.scale(SCALE, SCALE);
            g2.setColor(Color.BLACK);
            try {
                if (book.getPrintable(pageIndex).print(g2, pf, pageIndex) == Printable.NO_SUCH_PAGE) {
                    lastPage = pageIndex;
                    // whatever was drawn before the printable gave up is wiped
                    g2.setTransform(new java.awt.geom.AffineTransform());
                    g2.setColor(Color.WHITE);
                    g2.fillRect(0, 0, image.getWidth(), image.getHeight());
                }
            } catch (PrinterException e) {
                e.printStackTrace();
                // A printing error ends the preview in the same way as NO_SUCH_PAGE.
                lastPage = pageIndex;
            }
        }
        g2.dispose();
        return image;
    }
}
