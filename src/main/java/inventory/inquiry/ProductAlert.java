/*
 * A Swing panel for picking product classes for an inventory alert report and exporting that
 * report to an Excel file. The available classes are loaded from the dbName table, filtered on a
 * ProdClass category, into listModel, which backs the left list. The >> and << buttons move
 * selected entries between listModel and keyListModel, and a right-click menu on either list
 * reorders entries or opens a lookup dialog. The export handler reads keyListModel in its
 * displayed order, takes the report locale from the radio buttons, asks for a file name and passes
 * all of these to bi.AlertInventory. The constructor must load the resource bundles before it
 * builds and labels the components, and it must create the list models before any button or mouse
 * handler can run.
 */
package inventory.inquiry;

import java.awt.Component;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.DefaultListModel;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;

import welleria.Class.SelectionOptions;
import welleria.Entity.User;

/**
 * Suppresses the unchecked warnings that come from calling addElement, setModel and setElementAt
 * on the raw DefaultListModel and JList types.
 */
@SuppressWarnings("unchecked")
public class ProductAlert extends javax.swing.JPanel {

    /**
     * Table name used both for filling the source list in setLists and for the lookup dialog in
     * the popup's help item; both filter on Category = ProdClass.
     */
    private String dbName = "TypeList";
    private ResourceBundle displayStrings;
    private ResourceBundle errorMessages;
    private User curUser = new User();
    /**
     * listModel backs fieldList and holds the classes not chosen yet; keyListModel backs
     * keyFieldList and holds the chosen classes in print order. Both stay null until setLists
     * runs.
     */
    private DefaultListModel listModel;
    private DefaultListModel keyListModel;
    private String font;
    private javax.swing.JButton addButton;
    private javax.swing.JRadioButton enRB;
    private javax.swing.JList fieldList;
    private javax.swing.JScrollPane jScrollPane2;
    private javax.swing.JScrollPane jScrollPane3;
    private javax.swing.JList keyFieldList;
    private javax.swing.ButtonGroup languageButtonGroup;
    private javax.swing.JLabel languageLabel;
    private javax.swing.JButton printInvAlertButton;
    private javax.swing.JLabel promptLabel;
    private javax.swing.JButton removeButton;
    private javax.swing.JRadioButton scRB;
    private javax.swing.JRadioButton tcRB;
    private javax.swing.JLabel titleLabel;

    /**
     * Creates the product inventory alert panel for the given user.
     */
    public ProductAlert(User user) {
        // The placeholder User from the field initializer is replaced here, so every bundle lookup
        // and report user below uses the caller's locale and name.
        curUser = user;
        // The bundles must be loaded before updateDisplay and setLists read them, and
        // initComponents must run before updateDisplay so that the localized text overwrites the
        // designer defaults rather than the reverse.
        setCurrentLocale();
        initComponents();
        updateDisplay();
        setComponents();
    }

    private void setCurrentLocale() {
        // ResourceBundle.getBundle throws MissingResourceException if neither bundle can be found
        // for this locale or a fallback, which would abort construction of the panel.
        displayStrings = ResourceBundle.getBundle("AccountStrings", curUser.getLocale());
        errorMessages = ResourceBundle.getBundle("ErrorFile", curUser.getLocale());
    }

    private void updateDisplay() {
        String fontType = displayStrings.getString("font");
        // Integer.parseInt throws NumberFormatException if the bundle's fontSize text is not a
        // plain integer, so the bundle must hold digits only.
        int fontSize = Integer.parseInt(displayStrings.getString("fontSize"));
        String englishFontType = displayStrings.getString("EnglishFont");
        int EnglishFontSize = Integer.parseInt(displayStrings.getString("EnglishFontSize"));
        // Sizes are derived from the bundle's base size: with fontSize 12 the title becomes
        // 16-point bold and the list border titles 14-point bold italic, while other components
        // stay at 12.
        Font titleFont = new Font(fontType, Font.BOLD, fontSize + 4);
        Font font = new Font(fontType, Font.PLAIN, fontSize);
        Font fontEng = new Font(englishFontType, Font.PLAIN, EnglishFontSize);
        Font boldFont = new Font(fontType, Font.BOLD | Font.ITALIC, fontSize + 2);

        // getComponents returns only the panel's direct children, which are the labels, radio
        // buttons, buttons and the two scroll panes, not the lists inside the panes; the title
        // font is set again afterwards.
        for (Component component : getComponents()) {
            component.setFont(font);
        }

        // Set Form Title Font and Text
        titleLabel.setFont(titleFont);
        titleLabel.setText(displayStrings.getString("ProductInvAlertTitle"));

        // The same message key is reused by the export handler when the list to print is empty.
        promptLabel.setText(errorMessages.getString("0-10013a"));
        // These borders replace the designer borders built in initComponents, keeping the same
        // layout but using localized titles and the derived bold italic font.
        fieldList.setBorder(javax.swing.BorderFactory.createTitledBorder(null, displayStrings.getString("OriginalListTitle"), javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, boldFont));
        keyFieldList.setBorder(javax.swing.BorderFactory.createTitledBorder(null, displayStrings.getString("ProductClassListToRun"), javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, boldFont));

        languageLabel.setText(errorMessages.getString("ReportLanguage"));
        enRB.setText(errorMessages.getString("EN"));
        scRB.setText(errorMessages.getString("SC"));
        tcRB.setText(errorMessages.getString("TC"));

        printInvAlertButton.setText(displayStrings.getString("printACListButton"));
    }

    private void setComponents() {

        // The default report language comes from the System table's DefaultLocale-Country field:
        // TW or HK selects traditional Chinese, CN selects simplified Chinese, and anything else
        // selects English. Because each literal is the receiver of equalsIgnoreCase, a null value
        // also falls through to English.
        String rptLanguage = welleria.Class.Check.getStrFieldFromDB("System", null, null, "DefaultLocale-Country");
        if ("TW".equalsIgnoreCase(rptLanguage) || "HK".equalsIgnoreCase(rptLanguage)) {
            tcRB.setSelected(true);
        }
        else if ("CN".equalsIgnoreCase(rptLanguage)) {
            scRB.setSelected(true);
        }
        else {
            enRB.setSelected(true);
        }

        // The models must exist before the listeners are attached, because the popup handlers work
        // on the model of whichever list raised the event.
        setLists();
        // Listening on mouseReleased matters because listMouseListener shows the popup only when
        // the event reports itself as the popup trigger.
        keyFieldList.addMouseListener(new java.awt.event.MouseAdapter() {

            @Override
            public void mouseReleased(java.awt.event.MouseEvent e) {
                listMouseListener(e, keyListModel);
            }
        });
        fieldList.addMouseListener(new java.awt.event.MouseAdapter() {

            @Override
            public void mouseReleased(java.awt.event.MouseEvent e) {
                listMouseListener(e, listModel);
            }
        });
    }

    private void setLists() {
        ArrayList<String> fields = new ArrayList<String>();
        ArrayList<Object> values = new ArrayList<Object>();

        fieldList.setToolTipText(errorMessages.getString("MultiSelection") + " " + errorMessages.getString("0-10001"));
        // Each call builds fresh models, so calling it again would discard both the source entries
        // and the user's chosen and ordered entries.
        listModel = new DefaultListModel();
        fieldList.setModel(listModel);

        keyFieldList.setToolTipText(errorMessages.getString("MultiSelection") + " " + errorMessages.getString("0-10001"));
        keyListModel = new DefaultListModel();
        keyFieldList.setModel(keyListModel);

        //Set Select Product Class
        Vector<String> keyListValues = new Vector<String>();

        // fields and values are parallel condition lists, so the entry at each index of fields is
        // paired with the entry at the same index of values when they are passed to
        // getComboValues.
        fields.add("Category ");
        values.add("ProdClass");
        keyListValues = welleria.Class.Check.getComboValues(dbName, "Type", "", fields, values, false);
        // The returned values fill only the source list, in the order they were returned; the list
        // to print starts empty.
        for (int i = 0; i < keyListValues.size(); i++) {
            listModel.addElement(keyListValues.elementAt(i));
        }
    }

    /**
     * Copies the model's entries, in display order, into a String array; an empty model gives an
     * empty array.
     */
    private String[] getListItems(DefaultListModel lm) {
        int length = lm.getSize();
        Object[] list = new Object[length];
        String[] listItems = new String[length];
        for (int i = 0; i < length; i++) {
            list[i] = lm.getElementAt(i);
        }
        // System.arraycopy throws ArrayStoreException if any entry is not a String. The lists only
        // ever receive Strings from setLists and from the >> and << handlers.
        System.arraycopy(list, 0, listItems, 0, length);
        return listItems;
    }

    //listMouseListener will listen to the handled list and allow re-order the items of the list
    private void listMouseListener(java.awt.event.MouseEvent e, final DefaultListModel lm) {
        final JList list; //reference to the passed JList object
        final DefaultListModel lmodel; //reference to the DefaultListModel
        JMenuItem helpItem; //popup menu element for Help Info.
        JMenuItem moveupItem; //popup menu element for selection move up
        JMenuItem movedownItem; //popup menu element for selection move down
        JMenuItem exitItem; //popup menu element for close the popup menu

        //get the reference to the JList and its DefaultListModel
        list = (JList) e.getSource();
        // The list and its model are taken from the event source, so the same handler serves both
        // lists without knowing which one was clicked.
        lmodel = (DefaultListModel) list.getModel();

        // A new popup menu and new items are built on every mouse release; nothing is cached
        // between clicks.
        JPopupMenu popup = new JPopupMenu(); //The popup menu object

        helpItem = new JMenuItem(displayStrings.getString("ProductClassInfo")); //Assign the constructor with the text Help Info.
        helpItem.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent arg0) {
                SelectionOptions selection = null;
                if (selection == null) {

                    // Fields searched in the selection dialog
                    String[] searchFieldNames = {"Type", "Description"};

                    // Set the field for pass out (when the user select a record, what is the field we pass)
                    String[] fieldsForShow = {};

                    // Set the default search condition
                    String search = "";

                    ArrayList<String> conditionList = new ArrayList<String>();
                    ArrayList<Object> conditionValues = new ArrayList<Object>();
                    conditionList.add("Category");
                    conditionValues.add("ProdClass");

                    // Builds the lookup over dbName, searching the Type and Description fields and
                    // restricted to Category = ProdClass, with an empty default search and an
                    // empty array of fields to return.
                    selection = new SelectionOptions(dbName, searchFieldNames, fieldsForShow, search, conditionList, conditionValues, curUser);
                }
                // The dialog is shown with no parent component. Nothing it returns is used, so the
                // lookup only displays information and changes neither list.
                selection.showDialog(null, displayStrings.getString("ProductClassInfo"));
            }
        });

        moveupItem = new JMenuItem(displayStrings.getString("MoveUp")); //Assign the constructor with the text Move Up
        moveupItem.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent arg0) {
                // With several rows selected, getSelectedValue and getSelectedIndex both refer to
                // the first selected row, so only that row moves. setSelectedIndex then collapses
                // the selection to the single moved row.
                Object value1 = list.getSelectedValue(); //get the current selection value
                int curIndex = list.getSelectedIndex(); //get the curent index of the selection

                //check to ensure the selection is not the first element of the list
                if (curIndex > 0 && lmodel.getSize() > 1) {
                    //get the previous object and swap with current object
                    Object value2 = lmodel.getElementAt(curIndex - 1);
                    lmodel.setElementAt(value2, curIndex);
                    lmodel.setElementAt(value1, curIndex - 1);
                    //move to previous index
                    list.setSelectedIndex(curIndex - 1);
                }
            }
        });

        movedownItem = new JMenuItem(displayStrings.getString("MoveDown")); //Assign the constructor with the text Move Down
        movedownItem.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent arg0) {

                Object value1 = list.getSelectedValue(); //get the current selection value
                int curIndex = list.getSelectedIndex(); //get the curent index of the selection

                //check to ensure the selection is not the last element of the list
                if (!(curIndex < 0 || curIndex == lmodel.getSize() - 1) && lmodel.getSize() > 1) {
                    //get the next object and swap with current object
                    Object value2 = lmodel.getElementAt(curIndex + 1);
                    lmodel.setElementAt(value2, curIndex);
                    lmodel.setElementAt(value1, curIndex + 1);
                    //move to next index
                    list.setSelectedIndex(curIndex + 1);
                }
            }
        });

        // Exit has no action listener; choosing it only triggers the popup's normal closing when a
        // menu item is activated.
        exitItem = new JMenuItem(displayStrings.getString("Exit")); //Assigne the constructor with the text, Exit.

        popup.add(moveupItem); //add moveupItem to the popup
        popup.add(movedownItem); //add movedownItem to the popup
        popup.addSeparator(); //add a seperator to the popup items
        popup.add(helpItem); //add helpItem to the popup
        popup.add(exitItem); //add the exitItem element to the PopupMenu.

        // The exact equality means a right click with Shift or Ctrl held down does not match, so
        // no menu appears for it. Whether a release counts as a popup trigger also depends on the
        // platform.
        if (e.getModifiers() == InputEvent.BUTTON3_MASK) {
            if (e.isPopupTrigger()) {
                popup.show(list, e.getX(), e.getY());
            }
        }
    }

    /**
     * Creates the components with designer defaults for text and fonts; updateDisplay later
     * replaces most of these texts, but the >> and << labels are kept as they are.
     */
    private void initComponents() {
        languageButtonGroup = new javax.swing.ButtonGroup();
        titleLabel = new javax.swing.JLabel();
        promptLabel = new javax.swing.JLabel();
        languageLabel = new javax.swing.JLabel();
        enRB = new javax.swing.JRadioButton();
        scRB = new javax.swing.JRadioButton();
        tcRB = new javax.swing.JRadioButton();
        jScrollPane2 = new javax.swing.JScrollPane();
        fieldList = new javax.swing.JList();
        jScrollPane3 = new javax.swing.JScrollPane();
        keyFieldList = new javax.swing.JList();
        addButton = new javax.swing.JButton();
        removeButton = new javax.swing.JButton();
        printInvAlertButton = new javax.swing.JButton();

        // In these Font constructors style 1 is bold, 3 is bold italic and 0 is plain.
        titleLabel.setFont(new java.awt.Font("微软雅黑", 1, 16));
        titleLabel.setText("Product Inventory Alert Report");
        titleLabel.setFocusable(false);

        promptLabel.setText("Empty for all:");

        languageLabel.setText("Report Language:");

        enRB.setText("English");

        scRB.setText("S.Chinese");

        tcRB.setText("T.Chinese");
        // Grouping the three radio buttons makes their selection mutually exclusive; setComponents
        // then selects exactly one of them.
        languageButtonGroup.add(enRB);
        languageButtonGroup.add(scRB);
        languageButtonGroup.add(tcRB);

        fieldList.setBorder(javax.swing.BorderFactory.createTitledBorder(null, "Product Class List", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, new java.awt.Font("SimSun-ExtB", 3, 12))); // NOI18N
        jScrollPane2.setViewportView(fieldList);

        keyFieldList.setBorder(javax.swing.BorderFactory.createTitledBorder(null, "Product Class List to print", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, new java.awt.Font("微软雅黑", 3, 12))); // NOI18N
        keyFieldList.setFont(new java.awt.Font("SimSun-ExtB", 0, 12)); // NOI18N
        jScrollPane3.setViewportView(keyFieldList);

        addButton.setText(">>");
        addButton.addActionListener(new java.awt.event.ActionListener() {

            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                addButtonActionPerformed(evt);
            }
        });

        removeButton.setText("<<");
        removeButton.addActionListener(new java.awt.event.ActionListener() {

            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                removeButtonActionPerformed(evt);
            }
        });

        printInvAlertButton.setText("Output to  Excel");
        printInvAlertButton.addActionListener(new java.awt.event.ActionListener() {

            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                printInvAlertButtonActionPerformed(evt);
            }
        });

        // A GroupLayout with fixed gaps places the two lists side by side, the move buttons at a
        // fixed horizontal offset of 230, and the language row and export button below the lists.
        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
                layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING).addGroup(layout.createSequentialGroup().addContainerGap().addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING).addGroup(layout.createSequentialGroup().addComponent(languageLabel, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED).addComponent(enRB).addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED).addComponent(scRB).addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED).addComponent(tcRB).addGap(442, 442, 442)).addGroup(layout.createSequentialGroup().addComponent(jScrollPane2, javax.swing.GroupLayout.PREFERRED_SIZE, 200, javax.swing.GroupLayout.PREFERRED_SIZE).addGap(93, 93, 93).addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING).addComponent(promptLabel, javax.swing.GroupLayout.DEFAULT_SIZE, 471, Short.MAX_VALUE).addComponent(jScrollPane3, javax.swing.GroupLayout.PREFERRED_SIZE, 345, javax.swing.GroupLayout.PREFERRED_SIZE)).addContainerGap()).addGroup(layout.createSequentialGroup().addComponent(titleLabel, javax.swing.GroupLayout.PREFERRED_SIZE, 472, javax.swing.GroupLayout.PREFERRED_SIZE).addContainerGap()))).addGroup(layout.createSequentialGroup().addGap(230, 230, 230).addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING).addComponent(addButton).addComponent(removeButton)).addContainerGap(507, Short.MAX_VALUE)).addGroup(layout.createSequentialGroup().addContainerGap().addComponent(printInvAlertButton).addContainerGap(651, Short.MAX_VALUE)));
        layout.setVerticalGroup(
                layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING).addGroup(layout.createSequentialGroup().addContainerGap().addComponent(titleLabel).addGap(91, 91, 91).addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING).addGroup(layout.createSequentialGroup().addGap(93, 93, 93).addComponent(addButton).addGap(17, 17, 17).addComponent(removeButton).addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)).addGroup(javax.swing.GroupLayout.Alignment.TRAILING, layout.createSequentialGroup().addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING).addComponent(jScrollPane3, javax.swing.GroupLayout.DEFAULT_SIZE, 252, Short.MAX_VALUE).addComponent(jScrollPane2, javax.swing.GroupLayout.Alignment.TRAILING, javax.swing.GroupLayout.DEFAULT_SIZE, 252, Short.MAX_VALUE)).addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED).addComponent(promptLabel).addGap(37, 37, 37))).addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE).addComponent(languageLabel).addComponent(enRB).addComponent(scRB).addComponent(tcRB)).addGap(57, 57, 57).addComponent(printInvAlertButton).addContainerGap()));
    }                                                      
    
    /**
     * Moves the selected entries of the list to print back to the source list. Each one is
     * appended to the end rather than returned to its first position, and removeElement deletes
     * only the first equal entry. Pressing << with nothing selected leaves both lists unchanged.
     */
    private void removeButtonActionPerformed(java.awt.event.ActionEvent evt) {

        Object[] values = keyFieldList.getSelectedValues();
        int length = values.length;
        String[] selectedItems = new String[length];
        // The selected values are copied into a separate array before the loop, so removing
        // entries from keyListModel while looping cannot disturb the values still waiting to move.
        System.arraycopy(values, 0, selectedItems, 0, length);

        for (int i = 0; i < selectedItems.length; i++) {
            listModel.addElement(selectedItems[i]);
            keyListModel.removeElement(selectedItems[i]);
        }

    }

    /**
     * Moves the selected source entries to the end of the list to print, in selection order; that
     * position becomes their print order unless the user reorders them with the popup.
     */
    private void addButtonActionPerformed(java.awt.event.ActionEvent evt) {
        Object[] values = fieldList.getSelectedValues();

        int length = values.length;
        String[] selectedItems = new String[length];
        System.arraycopy(values, 0, selectedItems, 0, length);

        for (int i = 0; i < selectedItems.length; i++) {
            listModel.removeElement(selectedItems[i]);
            keyListModel.addElement(selectedItems[i]);
        }

    }

    private void printInvAlertButtonActionPerformed(java.awt.event.ActionEvent evt) {
        // The confirmation text is built up in steps: a warning line is prepended when nothing is
        // chosen, followed by the run confirmation.
        String message = "";
        // for loading error message, if lacking any of the displayed selection
        if (keyListModel.getSize() == 0) {
            message += displayStrings.getString("ProductClassListToRun") + ": " + errorMessages.getString("0-10013a") + "\n";
        }

        // Confirmation for run the report
        message += errorMessages.getString("3-10014");
        int result = javax.swing.JOptionPane.showConfirmDialog(this, message, errorMessages.getString("confirmation"), JOptionPane.YES_NO_OPTION);

        // Not run the report if click NO
        if (result != JOptionPane.YES_OPTION) {
            // NO and closing the dialog (CLOSED_OPTION) both stop here.
            return;
        }

        // Set the locale of the report
        Locale rptLocale = new Locale("en", "US");
        if (scRB.isSelected()) {
            rptLocale = new Locale("zh", "CN");
        }
        else if (tcRB.isSelected()) {
            rptLocale = new Locale("zh", "HK");
        }

        // Get the relative class list
        String[] prodClass = getListItems(keyListModel);
        
        welleria.Class.Check check = new welleria.Class.Check(curUser);
        String[] exts = {"xlsx", "xls"};
        String defaulfName = "InvAlert.xlsx";
        // The first proposed path is InvAlert.xlsx in the user's home directory, joined with a
        // backslash. After a successful choice the button's tooltip holds the chosen name, and it
        // becomes the proposal for the next export.
        String fullPath = System.getProperty("user.home") + "\\" + defaulfName;
        if (printInvAlertButton.getToolTipText() != null) {
            fullPath = printInvAlertButton.getToolTipText();
        }
        
        // Get the filename of the exported file
        String fileName = check.writeToFileName(fullPath, defaulfName, exts, "MS Excel", true);
        if (fileName != null) {
            //update filename in the tooltip
            printInvAlertButton.setToolTipText(fileName);
            File file = new File(fileName);
            
            // Get extension from the filename
            String ext = null;
            String name = file.getName();
            // The extension is taken after the last dot only when that dot is neither the first
            // nor the last character. For example, "alert.XLS" gives "xls", while "alert" and
            // ".alert" give no extension and become "alert.xlsx" and ".alert.xlsx".
            int i = name.lastIndexOf('.');
            if (i > 0 && i < name.length() - 1) {
                ext = name.substring(i + 1).toLowerCase();
            }
            // Default to use xlsx extension if no extension is provided
            if (ext == null) {
                ext = "xlsx";
                file = new File(file.getPath() + "." + ext);
            }
            // Only an xls extension selects the older format; any other extension, such as csv,
            // keeps the name and sets the 2007 flag to true.
            boolean saveTo2007 = true;
            if (ext.equalsIgnoreCase("xls")) {
                saveTo2007 = false;
            }
            
            // Set up report user, that could based on report language
            User reportUser = new User();
            reportUser.setUserName(curUser.getUserName());
            reportUser.setLocale(rptLocale);

            // The created object is not kept; the class array, output path, format flag and report
            // user are everything passed to it.
            new bi.AlertInventory(prodClass, file.getPath(), saveTo2007, reportUser);
        }
    }
}
