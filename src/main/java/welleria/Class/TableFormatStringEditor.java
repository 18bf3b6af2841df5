package welleria.Class;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.DefaultCellEditor;
import javax.swing.JFormattedTextField;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.text.MaskFormatter;

/**
 * Edits a String cell through a mask. The value returned is the text without the placeholder
 * characters, trimmed. With a null mask it works as a plain text editor.
 */
public class TableFormatStringEditor extends DefaultCellEditor {

    private JFormattedTextField ftf;
    private char placeholderChar;
    private boolean hasMask;

    public TableFormatStringEditor(MaskFormatter format, char placeholder) {
        super(new JFormattedTextField(setPlaceholder(format, placeholder)));
        ftf = (JFormattedTextField) getComponent();
        placeholderChar = placeholder;
        hasMask = (format != null);
        // Enter commits what it can and stops editing; the cell keeps the typed text.
        ftf.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), "check");
        ftf.getActionMap().put("check", new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                try {
                    ftf.commitEdit();
                } catch (java.text.ParseException exc) {
                }
                ftf.postActionEvent();
            }
        });
    }

    // The mask must be set up before the field installs it.
    private static MaskFormatter setPlaceholder(MaskFormatter format, char placeholder) {
        if (format != null) {
            format.setPlaceholderCharacter(placeholder);
            format.setValueContainsLiteralCharacters(true);
        }
        return format;
    }

    public Component getTableCellEditorComponent(JTable table, Object value,
            boolean isSelected, int row, int column) {
        JFormattedTextField ftf = (JFormattedTextField) super.getTableCellEditorComponent(
                table, value, isSelected, row, column);
        ftf.setValue(value);
        return ftf;
    }

    public Object getCellEditorValue() {
        String text = ((JFormattedTextField) getComponent()).getText();
        if (hasMask)
            text = text.replace(String.valueOf(placeholderChar), "");
        return text.trim();
    }
}
