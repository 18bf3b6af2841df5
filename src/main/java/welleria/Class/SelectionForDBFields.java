/*
 * Collects the column names of two tables into a list model, adding the "a." columns of dbHeader
 * first and the "b." columns of dbDetail after them, each read from an empty query's metadata.
 * Existing items and the up to three excluded names are compared case-insensitively against the
 * prefixed names, so an exclusion must carry its prefix to match. showDialog shows the list in a
 * modal dialog and returns whether the user accepted a selection, after which getSelection reads
 * the chosen items.
 */
package welleria.Class;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.IOException;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;

import welleria.Entity.User;

/**
 * Lists the columns of a header table (as "a.Column") and of its detail table (as "b.Column")
 * in a modal dialog, leaving out the items already chosen and the excluded names. Several items
 * may be selected; getSelection returns them in list order.
 */
public class SelectionForDBFields extends JPanel {

    /**
     * Replaced by the constructor's user, whose locale and company are used.
     */
    private User curUser = new User();
    private ResourceBundle displayStrings;
    /**
     * Holds the prefixed column names as Strings in the order they were read.
     */
    private DefaultListModel listModel = new DefaultListModel();
    private JList fieldList = new JList(listModel);
    private JButton okButton = new JButton("OK");
    private JButton cancelButton = new JButton("Cancel");
    private JDialog dialog;
    private boolean ok;

    public SelectionForDBFields(String dbHeader, String dbDetail, String[] existingItems,
            String exclude1, String exclude2, String exclude3, User user) {
        curUser = user;
        displayStrings = ResourceBundle.getBundle("subMenuStrings", curUser.getLocale());
        // Null or blank exclusions are ignored.
        String[] excluded = {exclude1, exclude2, exclude3};
        ArrayList<String> skip = new ArrayList<String>();
        for (int i = 0; i < existingItems.length; i++)
            skip.add(existingItems[i].trim().toLowerCase());
        for (int i = 0; i < excluded.length; i++)
            if (excluded[i] != null && !excluded[i].trim().equals(""))
                skip.add(excluded[i].trim().toLowerCase());
        // The header table's columns come before the detail table's.
        addColumns(dbHeader, "a.", skip);
        addColumns(dbDetail, "b.", skip);
        initComponents();
    }

    // Reads the column names of the table from an empty result.
    private void addColumns(String dbName, String prefix, ArrayList<String> skip) {
        try {
            // A new connection is opened for each table and closed in the finally block, even when
            // the query fails.
            Connection conn = new DBConnection().getConnection(false);
            try {
                Statement stat = conn.createStatement();
                // WHERE 1=0 returns no rows, yet the metadata still describes every column; the
                // table name is used in lower case.
                ResultSet rs = stat.executeQuery("SELECT * FROM " + dbName.toLowerCase() + " WHERE 1=0");
                ResultSetMetaData meta = rs.getMetaData();
                for (int i = 1; i <= meta.getColumnCount(); i++) {
                    String item = prefix + meta.getColumnName(i);
                    if (!skip.contains(item.toLowerCase()))
                        listModel.addElement(item);
                }
                rs.close();
                stat.close();
            } finally {
                conn.close();
            }
        } catch (SQLException e) {
            // On an error the message is printed and that table's columns are simply missing from
            // the list.
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void initComponents() {
        Font font = new Font(displayStrings.getString("font"), Font.PLAIN,
                Integer.parseInt(displayStrings.getString("fontSize")));
        setLayout(new BorderLayout(4, 4));
        fieldList.setFont(font);
        // Several items can be picked with Ctrl and Shift.
        fieldList.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        fieldList.setVisibleRowCount(15);
        // A double-click accepts the clicked item.
        fieldList.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
                // Only counts when something is selected, so a double-click on empty space does
                // not accept.
                if (e.getClickCount() == 2 && fieldList.getSelectedIndex() >= 0) {
                    ok = true;
                    dialog.dispose();
                }
            }
        });
        add(new JScrollPane(fieldList), BorderLayout.CENTER);
        JPanel buttons = new JPanel();
        okButton.setFont(font);
        okButton.setText(displayStrings.getString("okButton"));
        okButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // OK with nothing selected reports false, the same as Cancel.
                ok = fieldList.getSelectedIndex() >= 0;
                dialog.dispose();
            }
        });
        cancelButton.setFont(font);
        cancelButton.setText(displayStrings.getString("cancelButton"));
        cancelButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                ok = false;
                dialog.dispose();
            }
        });
        buttons.add(okButton);
        buttons.add(cancelButton);
        add(buttons, BorderLayout.SOUTH);
    }

    /**
     * Empty when nothing is selected; meaningful after showDialog returned true.
     */
    public ArrayList<String> getSelection() {
        ArrayList<String> selection = new ArrayList<String>();
        List<?> values = fieldList.getSelectedValuesList();
        for (int i = 0; i < values.size(); i++)
            selection.add(values.get(i).toString());
        return selection;
    }

    // Show the dialog - block caller until dialog box is complete
    public boolean showDialog(Component parent, String title) {
        // Reset so that the result of an earlier showing is not returned again.
        ok = false;
        Frame owner = null;
        if (parent instanceof Frame) {
            owner = (Frame) parent;
        } else {
            owner = (Frame) SwingUtilities.getAncestorOfClass(Frame.class, parent);
        }
        // Created once per owner; a reused dialog already holds this panel and its window
        // listener.
        if (dialog == null || dialog.getOwner() != owner) {
            dialog = new JDialog(owner, true);
            dialog.add(this);
            // Enter presses OK.
            dialog.getRootPane().setDefaultButton(okButton);
            dialog.pack();
            dialog.addWindowListener(new WindowAdapter() {
                public void windowClosing(WindowEvent e) {
                    ok = false;
                    dialog.dispose();
                }
            });
        }
        dialog.setTitle(title + " - " + curUser.getCompany());
        // Centred over parent.
        dialog.setLocationRelativeTo(parent);
        // Blocks until OK, Cancel, a double-click or closing the window disposes the dialog.
        dialog.setVisible(true);
        return ok;
    }
}
