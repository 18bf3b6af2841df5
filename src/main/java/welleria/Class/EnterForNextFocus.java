package welleria.Class;

import java.awt.Component;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Set as the action of a text field: Enter moves the focus to the next field, which runs the
 * field's InputVerifier. One instance may be shared by many fields, so it sets no name, tooltip
 * or action command that setAction would copy onto them.
 */
public class EnterForNextFocus extends AbstractAction {

    public EnterForNextFocus() {
    }

    public void actionPerformed(ActionEvent e) {
        ((Component) e.getSource()).transferFocus();
    }
}
