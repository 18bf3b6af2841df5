/*
 * Renders table cells as a time of day in HH:mm:ss, with null shown as empty text.
 */
package welleria.Class;

import java.text.DateFormat;
import java.text.SimpleDateFormat;

import javax.swing.table.DefaultTableCellRenderer;

public class TimeRenderer extends DefaultTableCellRenderer {

  DateFormat formatter;

  SimpleDateFormat sdf;

  public void setValue(Object value) {

    // The formatter is built on first use and reused afterwards.
    if (sdf == null)

      sdf = new SimpleDateFormat("HH:mm:ss");

    setText((value == null) ? "" : sdf.format(value));

  }

}
