package tools;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.print.PrinterException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.ResourceBundle;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.LayoutStyle;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;

import welleria.Class.Check;
import welleria.Entity.User;

/**
 * The class will import data from MS Excel file
 */
public class ImportData extends JPanel {
    private SimpleAttributeSet setForError = new SimpleAttributeSet();
    private SimpleAttributeSet setForWarning = new SimpleAttributeSet();
    /**
     * Log document of messageTextPane, set in setComponents; it stays null until then, so every
     * log write must come after the constructor has run.
     */
    private Document doc;
    private JLabel acMasterLabel;
    private JButton checkACButton;
    private JButton checkBalButton;
    private JButton checkPrdButton;
    private JButton checkWHCBButton;
    private JButton importACButton;
    private JButton importBalButton;
    private JButton importFileButton;
    private JTextField importFileText;
    private JButton importPrdButton;
    private JButton importWHCBButton;
    private JLabel iniBalanceLabel;
    private JScrollPane jScrollPane2;
    private JTextPane messageTextPane;
    private JCheckBox overrideACCheckBox;
    private JCheckBox overridePrdCheckBox;
    private JCheckBox overrideWHCBCheckBox;
    private JLabel prdMasterLabel;
    private JButton printLogButton;
    private JLabel titleLabel;
    private JLabel whChamberLabel;
    private User curUser;
    private ResourceBundle displayStrings;
    private ResourceBundle errorMessages;
    private Font font;
    private Font englishFont;

    /**
     * Creates new form ImportData
     * @param user The instance of User that represents current login user
     */
    public ImportData(User user) {
        curUser = user;
        displayStrings = ResourceBundle.getBundle("ImpExpStrings",
                curUser.getLocale());
        errorMessages = ResourceBundle.getBundle("ErrorFile",
                curUser.getLocale());
        // Order matters: setComponents reads messageTextPane and updateDisplay sets fonts and text
        // on the components, so both need initComponents to have created them first.
        initComponents();
        setComponents();
        // Replaces the generated English texts and fonts with the ones from the user's locale
        // bundles.
        updateDisplay();
        // Puts the caret in the file field with its text selected, so typing replaces the
        // placeholder name.
        importFileText.requestFocus();
        importFileText.selectAll();
    }

    /**
     * Update all displayed strings according to current locale
     * 
     */
    private void updateDisplay() {
        String fontType = displayStrings.getString("font");
        // Throws NumberFormatException when the bundle value is not an integer, and getString
        // throws MissingResourceException when a key is absent.
        int fontSize = Integer.parseInt(displayStrings.getString("fontSize"));
        String englishFontType = displayStrings.getString("EnglishFont");
        int EnglishFontSize = Integer.parseInt(displayStrings.getString("EnglishFontSize"));
        // The title is bold and 6 points larger than the body font; for example a fontSize of 12
        // gives 18.
        Font titleFont = new Font(fontType, Font.BOLD, fontSize + 6);
        font = new Font(fontType, Font.PLAIN, fontSize);
        englishFont = new Font(englishFontType, Font.PLAIN, EnglishFontSize);
        Font boldFont = new Font(fontType, Font.BOLD | Font.ITALIC, fontSize);
        // Only direct children of this panel get the plain font; the labels below are set
        // afterwards so their bold and title fonts are not overwritten.
        for (Component component : getComponents()) {
            component.setFont(font);
        }
        titleLabel.setFont(titleFont);
        prdMasterLabel.setFont(boldFont);
        whChamberLabel.setFont(boldFont);
        acMasterLabel.setFont(boldFont);
        iniBalanceLabel.setFont(boldFont);
        titleLabel.setText(displayStrings.getString("ImportTitle"));
        importFileText.setText(displayStrings.getString("fileText"));
        importFileButton.setToolTipText(displayStrings.getString("prompt"));
        prdMasterLabel.setText(displayStrings.getString("prdMasterLabel"));
        // The separators are backslashes, so the path is built in Windows form.
        String configPath =
                System.getProperty("user.dir") + "\\config\\";
        String buttonTipsForPrd =
                MessageFormat.format(displayStrings.getString("msg04"),
                configPath.toUpperCase() + "ProductMasterForImport.xls");
        String buttonTipsForWHCB =
                MessageFormat.format(displayStrings.getString("msg04"),
                configPath.toUpperCase() + "WarehousePartitionForImport.xls");
        String buttonTipsForAC =
                MessageFormat.format(displayStrings.getString("msg04"),
                configPath.toUpperCase() + "AccountMasterForImport.xls");
        String buttonTipsForBal =
                MessageFormat.format(displayStrings.getString("msg04"),
                configPath.toUpperCase() + "InitialBalanceForImport.xls");
        checkPrdButton.setText(displayStrings.getString("checkButton"));
        checkPrdButton.setToolTipText(buttonTipsForPrd);
        importPrdButton.setText(displayStrings.getString("importButton"));
        importPrdButton.setToolTipText(displayStrings.getString("Importing") +
                displayStrings.getString("ProductMaster"));
        // Sets the checkbox text from its current selection instead of the generated default.
        setOverridePrd();
        whChamberLabel.setText(displayStrings.getString("whChamberLabel"));
        checkWHCBButton.setText(displayStrings.getString("checkButton"));
        checkWHCBButton.setToolTipText(buttonTipsForWHCB);
        importWHCBButton.setText(displayStrings.getString("importButton"));
        importWHCBButton.setToolTipText(displayStrings.getString("Importing") +
                displayStrings.getString("WarehouseChamber"));
        setOverrideWHCB();
        acMasterLabel.setText(displayStrings.getString("acMasterLabel"));
        checkACButton.setText(displayStrings.getString("checkButton"));
        checkACButton.setToolTipText(buttonTipsForAC);
        importACButton.setText(displayStrings.getString("importButton"));
        importACButton.setToolTipText(displayStrings.getString("Importing") +
                displayStrings.getString("CustSupMaster"));
        setOverrideAC();
        iniBalanceLabel.setText(displayStrings.getString("balLabel"));
        checkBalButton.setText(displayStrings.getString("checkButton"));
        checkBalButton.setToolTipText(buttonTipsForBal);
        importBalButton.setText(displayStrings.getString("importButton"));
        importBalButton.setToolTipText(displayStrings.getString("Importing") +
                displayStrings.getString("ProductBal"));
        printLogButton.setText(errorMessages.getString("PrintLog"));
    }

    /**
     * Set style of message text pane
     * 
     */
    private void setComponents() {
        // Errors are logged in red and warnings in blue.
        StyleConstants.setForeground(setForError, Color.red);
        StyleConstants.setForeground(setForWarning, Color.blue);
        doc = messageTextPane.getStyledDocument();
        // The user cannot type into the log; entries are added only through doc.insertString.
        messageTextPane.setEditable(false);
    }

    /**
     * Set the text of the product override checkbox according to its state
     * 
     */
    private void setOverridePrd() {
        if (overridePrdCheckBox.isSelected()) {
            overridePrdCheckBox.setText(displayStrings.getString("Override"));
        } else {
            overridePrdCheckBox.setText(displayStrings.getString("NotOverride"));
        }
    }

    /**
     * select a import file manually
     */
    private void importFileButtonActionPerformed(ActionEvent evt) {
        Check check = new Check(curUser);
        String fileType = "(.xls,xlsx)";
        // The current field text is passed along with a file name pattern and a description for
        // Excel files.
        String fileName = check.getFileName(importFileText.getText().trim(), ".*((.xls)|(.xlsx))",
                "MS Excel " + fileType);
        // A null result keeps the previous name and tooltip.
        if (fileName != null) {
            importFileText.setText(fileName);
            // The tooltip holds the full name in case it does not fit in the 330 pixel field.
            importFileText.setToolTipText(fileName);
        }
    }

    // <editor-fold defaultstate="collapsed" desc="Generated Code">
    private void initComponents() {

        titleLabel = new JLabel();
        prdMasterLabel = new JLabel();
        importFileText = new JTextField();
        importFileButton = new JButton();
        importPrdButton = new JButton();
        overridePrdCheckBox = new JCheckBox();
        jScrollPane2 = new JScrollPane();
        messageTextPane = new JTextPane();
        checkPrdButton = new JButton();
        whChamberLabel = new JLabel();
        overrideWHCBCheckBox = new JCheckBox();
        checkWHCBButton = new JButton();
        importWHCBButton = new JButton();
        overrideACCheckBox = new JCheckBox();
        acMasterLabel = new JLabel();
        checkACButton = new JButton();
        importACButton = new JButton();
        iniBalanceLabel = new JLabel();
        checkBalButton = new JButton();
        importBalButton = new JButton();
        printLogButton = new JButton();

        titleLabel.setFont(new Font("微软雅黑", 1, 16)); // NOI18N
        titleLabel.setText("Import Data from MS Excel 2003/07 File");
        titleLabel.setFocusable(false);

        prdMasterLabel.setText("Product Master File:");

        importFileText.setText("<Master File Name>");

        importFileButton.setText("...");
        importFileButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                importFileButtonActionPerformed(evt);
            }
        });

        importPrdButton.setText("Import");
        importPrdButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                importPrdButtonActionPerformed(evt);
            }
        });

        overridePrdCheckBox.setText("not override existing product number");
        overridePrdCheckBox.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                overridePrdCheckBoxActionPerformed(evt);
            }
        });

        jScrollPane2.setViewportView(messageTextPane);

        checkPrdButton.setText("Check");
        checkPrdButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                checkPrdButtonActionPerformed(evt);
            }
        });

        whChamberLabel.setText("Warehouse Partition File:");

        overrideWHCBCheckBox.setText("not override existing warehouse location");
        overrideWHCBCheckBox.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                overrideWHCBCheckBoxActionPerformed(evt);
            }
        });

        checkWHCBButton.setText("Check");
        checkWHCBButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                checkWHCBButtonActionPerformed(evt);
            }
        });

        importWHCBButton.setText("Import");
        importWHCBButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                importWHCBButtonActionPerformed(evt);
            }
        });

        overrideACCheckBox.setText("not override existing Customer/Supplier");
        overrideACCheckBox.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                overrideACCheckBoxActionPerformed(evt);
            }
        });

        acMasterLabel.setText("Customer/Supplier File:");

        checkACButton.setText("Check");
        checkACButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                checkACButtonActionPerformed(evt);
            }
        });

        importACButton.setText("Import");
        importACButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                importACButtonActionPerformed(evt);
            }
        });

        iniBalanceLabel.setText("Initial Balance File:");

        checkBalButton.setText("Check");
        checkBalButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                checkBalButtonActionPerformed(evt);
            }
        });

        importBalButton.setText("Import");
        importBalButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                importBalButtonActionPerformed(evt);
            }
        });

        printLogButton.setText("Print Log");
        printLogButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                printLogButtonActionPerformed(evt);
            }
        });

        GroupLayout layout = new GroupLayout(this);
        this.setLayout(layout);
        // Each file row pairs a label and checkbox with Check and Import buttons; the flexible gap
        // before Check can grow up to Short.MAX_VALUE, pushing the buttons to the right edge.
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(jScrollPane2, GroupLayout.Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, 769, Short.MAX_VALUE)
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(importFileText, GroupLayout.PREFERRED_SIZE, 330, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(importFileButton, GroupLayout.PREFERRED_SIZE, 30, GroupLayout.PREFERRED_SIZE))
                    .addComponent(titleLabel, GroupLayout.PREFERRED_SIZE, 605, GroupLayout.PREFERRED_SIZE)
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(prdMasterLabel, GroupLayout.PREFERRED_SIZE, 175, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(overridePrdCheckBox)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, 133, Short.MAX_VALUE)
                        .addComponent(checkPrdButton, GroupLayout.PREFERRED_SIZE, 92, GroupLayout.PREFERRED_SIZE)
                        .addGap(27, 27, 27)
                        .addComponent(importPrdButton, GroupLayout.PREFERRED_SIZE, 96, GroupLayout.PREFERRED_SIZE))
                    .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                        .addComponent(whChamberLabel, GroupLayout.PREFERRED_SIZE, 175, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(overrideWHCBCheckBox)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, 115, Short.MAX_VALUE)
                        .addComponent(checkWHCBButton, GroupLayout.PREFERRED_SIZE, 92, GroupLayout.PREFERRED_SIZE)
                        .addGap(27, 27, 27)
                        .addComponent(importWHCBButton, GroupLayout.PREFERRED_SIZE, 96, GroupLayout.PREFERRED_SIZE))
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(acMasterLabel, GroupLayout.PREFERRED_SIZE, 175, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(overrideACCheckBox)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, 119, Short.MAX_VALUE)
                        .addComponent(checkACButton, GroupLayout.PREFERRED_SIZE, 92, GroupLayout.PREFERRED_SIZE)
                        .addGap(27, 27, 27)
                        .addComponent(importACButton, GroupLayout.PREFERRED_SIZE, 96, GroupLayout.PREFERRED_SIZE))
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(iniBalanceLabel, GroupLayout.PREFERRED_SIZE, 175, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, 379, Short.MAX_VALUE)
                        .addComponent(checkBalButton, GroupLayout.PREFERRED_SIZE, 92, GroupLayout.PREFERRED_SIZE)
                        .addGap(27, 27, 27)
                        .addComponent(importBalButton, GroupLayout.PREFERRED_SIZE, 96, GroupLayout.PREFERRED_SIZE))
                    .addComponent(printLogButton, GroupLayout.Alignment.TRAILING))
                .addContainerGap())
        );
        // Top-to-bottom order on screen comes from this group: customer/supplier comes before
        // product, even though the horizontal group lists product first.
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(titleLabel)
                .addGap(41, 41, 41)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(importFileButton)
                    .addComponent(importFileText, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addGap(18, 18, 18)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(acMasterLabel, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
                    .addComponent(checkACButton)
                    .addComponent(importACButton)
                    .addComponent(overrideACCheckBox))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(overridePrdCheckBox)
                    .addComponent(prdMasterLabel, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
                    .addComponent(checkPrdButton)
                    .addComponent(importPrdButton))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(overrideWHCBCheckBox)
                    .addComponent(whChamberLabel, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
                    .addComponent(checkWHCBButton)
                    .addComponent(importWHCBButton))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(iniBalanceLabel, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
                    .addComponent(checkBalButton)
                    .addComponent(importBalButton))
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(jScrollPane2, GroupLayout.DEFAULT_SIZE, 249, Short.MAX_VALUE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(printLogButton)
                .addContainerGap())
        );
    }// </editor-fold>
                            
    /**
     * print the log
     */
    private void printLogButtonActionPerformed(ActionEvent evt) {
        // Printing is skipped when the log is empty or only whitespace.
        if (!messageTextPane.getText().trim().equals("")) {
            try {
                messageTextPane.print();
            } catch (PrinterException e) {
                // A print failure is only written to the stack trace; the user gets no dialog.
                e.printStackTrace();
            }
        }
    }

    /**
     * import product initial balance from the selected file
     */
    private void importBalButtonActionPerformed(ActionEvent evt) {
        String balExist = "";
        // Fields and values are added in pairs, so both lists keep the same length and order.
        ArrayList<String> fields = new ArrayList<String>();
        ArrayList<Object> values = new ArrayList<Object>();
        fields.add("WHJnl");
        values.add(Integer.valueOf(1));
        // Stops the import when stockbaldetail already holds a row with WHJnl equal to 1; nothing
        // is read from the file in that case.
        if (Check.isRecordExistFromDB("stockbaldetail", fields, values)) {
            // The message is built from iniBalanceLabel's text, which updateDisplay has already
            // localized.
            balExist = MessageFormat.format(displayStrings.getString("error06"),
                    iniBalanceLabel.getText());
            JOptionPane.showMessageDialog(this, balExist);
            return;
        }
        String fileName =
                getFileName();
        // A null name from getFileName ends the handler with nothing logged.
        if (fileName != null) {
            if (checkBalance(fileName)) {
                // A positive result here only adds the msg05 warning to the confirmation text;
                // unlike the stockbaldetail check above, it does not stop the import.
                if (Check.isRecordExistFromDB("stockbalheader", null, null)) {
                    balExist = displayStrings.getString("msg05") + "\n";
                }
                // The message ends with a newline, so the "Yes" text that follows in the log
                // starts on its own line.
                String message = balExist +
                        MessageFormat.format(displayStrings.getString("msg03"),
                        fileName,
                        displayStrings.getString("ProductBal") +
                        displayStrings.getString("File")) + "\n";
                int result = JOptionPane.showConfirmDialog(this, message,
                        "Confirmation",
                        JOptionPane.YES_NO_OPTION);
                if (result == JOptionPane.YES_OPTION) {
                    try {
                        // The confirmation and the user's answer are logged before saveBalanceData
                        // runs, so the log shows the attempt even if saving fails.
                        doc.insertString(doc.getLength(),
                                "* " + message,
                                setForWarning);
                        doc.insertString(doc.getLength(),
                                errorMessages.getString("Yes"),
                                setForWarning);
                    } catch (BadLocationException ex) {
                    }
                    saveBalanceData(fileName);
                } else {
                    try {
                        // A declined confirmation only writes a warning line; the file is not
                        // saved.
                        doc.insertString(doc.getLength(),
                                "* " + errorMessages.getString("2-10004") +
                                "\n",
                                setForWarning);
                    } catch (BadLocationException ex) {
                    }
                }
            } else {
                // The file failed checkBalance, so error03 is logged in red and no confirmation is
                // shown.
                String message;
                try {
                    message = MessageFormat.format(displayStrings.getString("error03"),
                            fileName);
                    doc.insertString(doc.getLength(),
                            "* " + message +
                            "\n",
                            setForError);
                } catch (BadLocationException ex) {
                }
            }
        }
    }
}
