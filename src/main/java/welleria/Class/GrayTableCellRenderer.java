/*
 * setValue runs for every cell the renderer paints and sets gray background, system text colour
 * and a 12-point italic font, overriding the colours the base renderer chose for selection just
 * before it.
 */
package welleria.Class;

import java.awt.Font;
import java.awt.SystemColor;

import javax.swing.table.DefaultTableCellRenderer;

/**
 * Draws the fixed (read-only) columns gray and italic.
 */
public class GrayTableCellRenderer extends DefaultTableCellRenderer {

    public GrayTableCellRenderer() {
    }

    public void setValue(Object value) {
        setBackground(SystemColor.control);
        setFont(new Font("", Font.ITALIC, 12));
        setText((value == null) ? "" : value.toString());
        setForeground(SystemColor.controlText);
    }
}
