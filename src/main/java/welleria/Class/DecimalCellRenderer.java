/*
 * Renders table cells as numbers formatted in the default locale with grouping, no forced decimals
 * and at most fractionDigits decimals; for example, with 2 digits 1234.5 shows as 1,234.5. Null
 * shows empty, and other values show their toString.
 */
package welleria.Class;

import java.text.NumberFormat;

import javax.swing.table.DefaultTableCellRenderer;

/**
 * Shows numbers with grouping and up to the given number of decimal digits.
 */
public class DecimalCellRenderer extends DefaultTableCellRenderer {

    private NumberFormat formatter;

    public DecimalCellRenderer(int horizontalAlignment, int fractionDigits) {
        setHorizontalAlignment(horizontalAlignment);
        formatter = NumberFormat.getNumberInstance();
        formatter.setMinimumFractionDigits(0);
        formatter.setMaximumFractionDigits(fractionDigits);
    }

    public void setValue(Object value) {
        if (value == null)
            setText("");
        else if (value instanceof Number)
            setText(formatter.format(value));
        else
            setText(value.toString());
    }
}
