/*
 * Validates and imports four kinds of Excel workbook into database tables through updatable JDBC
 * result sets: product master, warehouse chamber locations, customer/supplier accounts and initial
 * product balances. Each Import button runs getFileName, then the matching check method, then a
 * Yes/No confirmation, then the matching save method. Each check method clears the message pane
 * and returns false on any error. Check and save methods read only the first sheet, treat row 0 as
 * headers and log each data row into the shared styled document doc, using the red and blue
 * attribute sets. The dbName field is scratch state that each method reassigns before building a
 * lookup or query.
 */
package tools;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.print.PrinterException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.ResourceBundle;
import java.util.Vector;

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
import javax.swing.table.TableColumnModel;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;

import welleria.Class.Check;
import welleria.Class.Converter;
import welleria.Class.DBConnection;
import welleria.Class.WelleriaTableModel;
import welleria.Entity.Security;
import welleria.Entity.User;

import org.apache.poi.openxml4j.exceptions.InvalidFormatException;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.FormulaEvaluator;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;

import systemSettings.Warehouse;

/**
 * The class will import data from MS Excel file
 *
 * Panel that imports a product balance workbook. Detail rows are added to stockbaldetail, and
 * stockbalheader is then recomputed for each product + company.
 *
 * Panel that checks a product balance Excel file before import and writes errors and warnings into
 * a message pane.
 *
 * Panel that imports spreadsheet data into the database. Account records are
 * read from a spreadsheet, existing rows are updated and new ones inserted,
 * while progress is reported in the result document.
 *
 * Panel that checks a product master spreadsheet against the database and imports it after
 * confirmation.
 */
@SuppressWarnings("serial")
public class ImportData extends JPanel {
    /**
     * Red foreground attributes passed to doc.insertString for lines that report errors. The
     * colour is set once in setComponents, and lines written with null attributes keep the pane's
     * default style.
     */
    private SimpleAttributeSet setForError = new SimpleAttributeSet();
    /**
     * Blue foreground attributes for warnings, skipped-row notes and echoed confirmations. In
     * checkProduct an inactive supplier is written in blue yet still sets result to false, so
     * colour alone does not tell whether a check failed.
     */
    private SimpleAttributeSet setForWarning = new SimpleAttributeSet();
    /**
     * Styled document behind messageTextPane, taken in setComponents. All logging appends at
     * doc.getLength(), so lines appear in call order. Every check method starts with setText(""),
     * which also wipes anything an earlier import wrote.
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
    /**
     * When selected, accounts already present for the same AccountID, CompanyCode and IfCustomer
     * are only warned about by checkAC and are overwritten by saveACData. When clear, such rows
     * fail the check and saveACData logs and skips them. Its text is copied into the log and the
     * confirmation dialog.
     */
    private JCheckBox overrideACCheckBox;
    /**
     * Same role for product numbers: checkProduct and savePruductData read it to choose between
     * warn-and-overwrite and error-and-skip for a ProductNo that already exists.
     */
    private JCheckBox overridePrdCheckBox;
    /**
     * Same role for warehouse locations keyed by WarehouseCode, Row and ColForRow, read by
     * checkWHCB and saveWHCBData.
     */
    private JCheckBox overrideWHCBCheckBox;
    private JLabel prdMasterLabel;
    private JButton printLogButton;
    private JLabel titleLabel;
    private JLabel whChamberLabel;
    /**
     * Login user that supplies three things: the locale of both resource bundles, the name written
     * to the AddBy and UpdateBy columns, and the identity passed to
     * Security.checkIfUserCanAccessOption when checkWHCB offers to create a missing warehouse.
     */
    private User curUser;
    /**
     * Bundle "ImpExpStrings" loaded for the user's locale, holding captions, font settings and the
     * MessageFormat patterns for summaries and row messages.
     */
    private ResourceBundle displayStrings;
    /**
     * Bundle "ErrorFile" holding the coded message patterns used throughout, plus words such as
     * Line, Customer, Supplier and Product that are spliced into log lines.
     */
    private ResourceBundle errorMessages;
    private Font font;
    private Font englishFont;

    /**
     * Scratch table name shared by all check and save methods. Each method reassigns it just
     * before a lookup or SQL string, so its value is only meaningful right after such an
     * assignment and any new code reading it must set it first.
     */
    private String dbName = "Product".toLowerCase();

	private static Calendar defaultDate = Calendar.getInstance();
	private WelleriaTableModel tableModel;
	private TableColumnModel colModel;
	private Vector<Object> blankLine = new Vector<Object>();

	private boolean runningMouseOption = false;
	private boolean duplicating = false;

    /**
     * Creates new form ImportData
     * @param user The instance of User that represents current login user
     */
    public ImportData(User user) {
        // Stored first because both bundles below are loaded for this user's locale.
        curUser = user;
        displayStrings = ResourceBundle.getBundle("ImpExpStrings",
                curUser.getLocale());
        errorMessages = ResourceBundle.getBundle("ErrorFile",
                curUser.getLocale());
        // Components must exist before setComponents fetches the text pane's document and before
        // updateDisplay sets fonts and captions. Swapping these calls would reach null fields.
        initComponents();
        setComponents();
        updateDisplay();
        // The field holds the localized placeholder set by updateDisplay, so selecting it lets the
        // user type a path that replaces it at once.
        importFileText.requestFocus();
        importFileText.selectAll();
    }

    /**
     * Update all displayed strings according to current locale
     * 
     */
    private void updateDisplay() {
        // Font names and sizes come from the bundle. Sizes go through Integer.parseInt, so a
        // non-numeric entry throws NumberFormatException and the panel cannot be built.
        String fontType = displayStrings.getString("font");
        int fontSize = Integer.parseInt(displayStrings.getString("fontSize"));
        String englishFontType = displayStrings.getString("EnglishFont");
        int EnglishFontSize = Integer.parseInt(displayStrings.getString("EnglishFontSize"));
        // The title is bold and six points larger than the body font, e.g. fontSize 12 gives an
        // 18-point title. The four section labels get bold italic at the body size.
        Font titleFont = new Font(fontType, Font.BOLD, fontSize + 6);
        font = new Font(fontType, Font.PLAIN, fontSize);
        englishFont = new Font(englishFontType, Font.PLAIN, EnglishFontSize);
        Font boldFont = new Font(fontType, Font.BOLD | Font.ITALIC, fontSize);
        // getComponents returns only the panel's direct children, so the text pane gets this font
        // only through its scroll pane. The label fonts set just below override the plain font
        // applied by this loop.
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
        // Template paths point into a config folder under the working directory, e.g. /opt/app
        // gives /opt/app/config/ProductMasterForImport.xls, which msg04 turns into a Check button
        // tooltip. Each check method copies that tooltip into the log as its first blue line.
        String configPath =
                System.getProperty("user.dir") + File.separator + "config" + File.separator;
        String buttonTipsForPrd =
                MessageFormat.format(displayStrings.getString("msg04"),
                configPath + "ProductMasterForImport.xls");
        String buttonTipsForWHCB =
                MessageFormat.format(displayStrings.getString("msg04"),
                configPath + "WarehousePartitionForImport.xls");
        String buttonTipsForAC =
                MessageFormat.format(displayStrings.getString("msg04"),
                configPath + "AccountMasterForImport.xls");
        String buttonTipsForBal =
                MessageFormat.format(displayStrings.getString("msg04"),
                configPath + "InitialBalanceForImport.xls");
        checkPrdButton.setText(displayStrings.getString("checkButton"));
        checkPrdButton.setToolTipText(buttonTipsForPrd);
        importPrdButton.setText(displayStrings.getString("importButton"));
        // Import tooltips are plain concatenations of the Importing word and the data-kind
        // caption, with no pattern formatting.
        importPrdButton.setToolTipText(displayStrings.getString("Importing") +
                displayStrings.getString("ProductMaster"));
        // Called here so each override check box gets locale text matching its current selection.
        // The same helper runs again from the box's listener on every toggle.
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
        // This caption comes from errorMessages rather than displayStrings, so the PrintLog key
        // must live in the error bundle.
        printLogButton.setText(errorMessages.getString("PrintLog"));
    }

    /**
     * Set style of message text pane
     * 
     */
    private void setComponents() {
        // Colours are applied once to the shared attribute objects that every later insertString
        // call passes in.
        StyleConstants.setForeground(setForError, Color.red);
        StyleConstants.setForeground(setForWarning, Color.blue);
        // doc is captured once. setText("") in the check methods replaces the content of this same
        // document, so the reference stays valid for later appends.
        doc = messageTextPane.getStyledDocument();
        // Read-only, so the log grows only through insertString, and printLogButtonActionPerformed
        // prints exactly what the methods wrote.
        messageTextPane.setEditable(false);
    }

    /**
     * Set the text of the product override checkbox according to its state
     * 
     */
    private void setOverridePrd() {
        // A selected box shows the Override text and a clear box shows NotOverride. The same text
        // follows the Checking and Importing words in the log and appears in parentheses in
        // confirmation dialogs, showing which mode a run used.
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
        // The current field text is handed to Check.getFileName as the starting point, together
        // with an Excel filename pattern and a description for the chooser.
        Check check = new Check(curUser);
        String fileType = "(.xls,xlsx)";
        String fileName = check.getFileName(importFileText.getText().trim(), ".*((.xls)|(.xlsx))",
                "MS Excel " + fileType);
        // A null result leaves the field and its tooltip unchanged. Otherwise the chosen path
        // becomes both, and getFileName later reads it back from the field.
        if (fileName != null) {
            importFileText.setText(fileName);
            importFileText.setToolTipText(fileName);
        }
    }

    // <editor-fold defaultstate="collapsed" desc="Generated Code">
    private void initComponents() {

        // Builds every control with placeholder English texts, which updateDisplay replaces with
        // bundle strings straight after construction. It then wires each button and check box to
        // its private handler and lays everything out with GroupLayout.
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

        // Placeholder font only; updateDisplay sets the real title font from the bundle.
        titleLabel.setFont(new Font("微软雅黑", 1, 16)); // NOI18N
        titleLabel.setText("Import Data from MS Excel 2003/07 File");
        titleLabel.setFocusable(false);

        prdMasterLabel.setText("Product Master File:");

        importFileText.setText("<Master File Name>");

        importFileButton.setText("...");
        // Each anonymous listener only forwards the event to the matching private method, so all
        // behaviour lives in those methods.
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

        // Horizontally every line sits in one leading-aligned column, and the message pane
        // stretches with the panel. Each data row runs: label (175), override check box, flexible
        // gap, Check (92), fixed 27 gap, Import (96). The balance row has no check box, so its
        // flexible gap starts wider (379).
        GroupLayout layout = new GroupLayout(this);
        this.setLayout(layout);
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
        // Vertically the order is: title, file field with browse button, then the account,
        // product, warehouse and balance rows, then the growing message pane and the Print Log
        // button. This differs from the order in which the rows are declared horizontally.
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
        // A log that is empty or only whitespace is not printed at all.
        if (!messageTextPane.getText().trim().equals("")) {
            try {
                // JTextComponent.print shows a print dialog and prints the current log. A
                // PrinterException is only written to the console.
                messageTextPane.print();
            } catch (PrinterException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * import product initial balance from the selected file
     */
    private void importBalButtonActionPerformed(ActionEvent evt) {
        // The balance import refuses to run when stockbaldetail already holds a row with WHJnl 1.
        // saveBalanceData numbers its first journal 1, so a completed earlier balance import trips
        // this guard and the user sees the error06 dialog.
        String balExist = "";
        ArrayList<String> fields = new ArrayList<String>();
        ArrayList<Object> values = new ArrayList<Object>();
        fields.add("WHJnl");
        values.add(Integer.valueOf(1));
        if (Check.isRecordExistFromDB("stockbaldetail", fields, values)) {
            balExist = MessageFormat.format(displayStrings.getString("error06"),
                    iniBalanceLabel.getText());
            JOptionPane.showMessageDialog(this, balExist);
            return;
        }
        // getFileName shows its own dialog and returns null for a missing file or a non-Excel
        // name, which ends this handler without further messages.
        String fileName =
                getFileName();
        if (fileName != null) {
            // checkBalance clears the log and returns true only when no row set its result to
            // false. Only then is the user asked to confirm.
            if (checkBalance(fileName)) {
                // Null fields and values ask whether stockbalheader holds any row at all. If it
                // does, the msg05 notice goes ahead of the confirmation text, because
                // saveBalanceData overwrites the quantities of matching header rows.
                if (Check.isRecordExistFromDB("stockbalheader", null, null)) {
                    balExist = displayStrings.getString("msg05") + "\n";
                }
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
                        // The confirmation text and the Yes word are echoed to the log before
                        // importing, so a printed log records the decision. The Yes word has no
                        // newline, and saveBalanceData's first log line begins with one.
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
                    // Answering No only logs the cancel note in blue; nothing is written to the
                    // database.
                    try {
                        doc.insertString(doc.getLength(),
                                "* " + errorMessages.getString("2-10004") +
                                "\n",
                                setForWarning);
                    } catch (BadLocationException ex) {
                    }
                }
            } else {
                // A failed check leaves its red lines in the log, and this adds error03 naming the
                // file.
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

	/**
	 * Runs two phases on one connection. Phase one appends a stockbaldetail row for every data row
	 * with a product and a positive quantity. Phase two re-reads all stockbaldetail rows ordered
	 * by product and company, sums each run of rows with the same key, and updates or inserts the
	 * matching stockbalheader row. Header totals are therefore rebuilt from every stored detail
	 * row of a key, not only from this file.
	 */
	@SuppressWarnings("resource")
	private void saveBalanceData(String fileFullName) {
		Date date = new Date();
		// One timestamp is written to AddDate of every detail row in this run, so all rows of one
		// import share the same add time.
		String todayDateTime = Converter.toMySQLDateTime(date, false);
		
		try {
			// The outer try catches failure to obtain a connection. The inner try handles failures
			// after the connection is open and closes it.
			DBConnection dc = new DBConnection();
			Connection conn = dc.getConnection(false);
			
			try {
				dbName = "stockbaldetail";
				// Scrollable and updatable because rows are added through moveToInsertRow and
				// insertRow on a SELECT result rather than through INSERT statements.
				Statement statDetail = conn.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_UPDATABLE);


				ResultSet rsDetail = null;
				ResultSet rsHeader = null;
				String sql;
				ArrayList<String> fields = new ArrayList<String>();
				ArrayList<Object> values = new ArrayList<Object>();
				int addLines, updateLines;
				
				// A single ProductNo condition whose value is replaced on each row to read
				// PrimaryVendor and VendorCompany from the product table.
				fields.add("ProductNo");
				values.add(null);

				InputStream inp = null;
				// On FileNotFoundException inp stays null and only the stack trace is printed.
				try {
					inp = new FileInputStream(fileFullName);
				} catch (FileNotFoundException e1) {
					e1.printStackTrace();
				}
				updateLines = 0;
				addLines = 0;
				Workbook wb = null;
				try {
					// WorkbookFactory.create accepts both .xls and .xlsx content. On
					// InvalidFormatException or IOException wb stays null.
					wb = WorkbookFactory.create(inp);
				} catch (InvalidFormatException e1) {
					e1.printStackTrace();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
				try {
					doc.insertString(doc.getLength(), "\n" 
							+ displayStrings.getString("ProductBal") 
							+ displayStrings.getString("File") + "-" + displayStrings.getString("Detail") + "\n", null);
					
					doc.insertString(doc.getLength(), displayStrings.getString("Importing") + "\n", null);
				} catch (BadLocationException e1) {
				}
								
				// The workbook holds the file content once created, so the stream is closed here
				// before any sheet is read.
				try {
					if (inp != null) inp.close();
				} catch (IOException e) {
				}
				// Only the first sheet is read, the same sheet checkBalance validated.
				Sheet sheet = wb.getSheetAt(0);
				// The ORDER BY is what phase two relies on: rows of one product and company must
				// be adjacent for the change-of-key grouping to sum them exactly once. In phase
				// one this result is used only as the insert target.
				sql = "SELECT * FROM " + dbName + " ORDER BY ProductNo, CompanyCode";
					
				rsDetail = statDetail.executeQuery(sql);

				// getLastRowNum is the zero-based index of the last row and row 0 is the header,
				// so the loop covers data rows 1..rows. For example, a header plus 3 data rows
				// gives rows = 3. Log lines print i + 1 to match the spreadsheet's one-based row
				// numbers.
				int rows = sheet.getLastRowNum();
				// whjnl starts at 1, the value importBalButtonActionPerformed tests for. seq stays
				// 1 on every inserted row.
				int whjnl = 1;
				int line = 0;			// InLogLine used from imported data & start at 1
				int seq = 1;			// InLogSeq
				Row row = sheet.getRow(0);
				// The header text of column E (index 4) names the quantity column in the rejection
				// message below.
				String QtyTitle = row.getCell(4).toString();

				for (int i = 1; i <= rows; i++) {
					double dbval;
					row = sheet.getRow(i); // skip first row which is title.
					if (row != null) {
						// line counts every present row before validation, so skipped rows still
						// use up a number. If the first data row lacks a product, the next
						// imported row gets InLogLine 2.
						line++;
						int j = 0;
						Cell cell = row.getCell(j);
						// A missing product cell is logged as a blue warning and the row is
						// skipped; all the import work sits in the else branch.
						if (cell == null) {
							try {
								String message = MessageFormat.format(displayStrings.getString("error01"), errorMessages.getString("Product"));
								doc.insertString(doc.getLength(), "* " 
										+ errorMessages.getString("3-10000") + "：" 
										+ errorMessages.getString("Line") + (i+1) + ": " + message 
										+ displayStrings.getString("Skip") + "\n", setForWarning);
							} catch (BadLocationException e) {
							}
						} else {
							// Product numbers are trimmed and upper-cased. toString on a plain
							// numeric cell yields the double form, e.g. 123 becomes "123.0".
							String product = cell.toString().trim().toUpperCase();
							if (product.equals("")) {
								try {
									String message = MessageFormat.format(displayStrings.getString("error02"), errorMessages.getString("Product"));
									doc.insertString(doc.getLength(), "* " 
											+ errorMessages.getString("3-10000") + "：" 
											+ errorMessages.getString("Line") + (i+1) + ": " + message 
											+ displayStrings.getString("Skip") + "\n", setForWarning);
								} catch (BadLocationException e) {
								}
							} else {				// product No.
								// Quantity is taken from column E only when the cell is numeric. A
								// text, blank or missing cell leaves 0.
								cell = row.getCell(4);
								double Qty = 0.0d;
								if (cell != null) {							// Qty
									if (cell.getCellType() == Cell.CELL_TYPE_NUMERIC) {
										Qty = cell.getNumericCellValue();
									}
								}
								// Zero, negative and non-numeric quantities are logged with the
								// column's header title and skipped by continue, so no detail row
								// is written for them.
								if (Qty <= 0) {
									try {
										String message = MessageFormat.format(errorMessages.getString("4-10136"), QtyTitle, 0);
										doc.insertString(doc.getLength(), "* " 
												+ errorMessages.getString("3-10000") + "：" 
												+ errorMessages.getString("Line") + (i+1) + "(" + product + "): " 
												+ message + displayStrings.getString("Skip") + "\n", setForWarning);
									} catch (BadLocationException e) {
									}
									continue;
								} else {
									cell = row.getCell(1);
									// The company code from column B, trimmed and upper-cased, is
									// the second half of the grouping key used for stockbalheader.
									String company = cell.getStringCellValue().trim().toUpperCase();
									rsDetail.moveToInsertRow();
									rsDetail.updateString("ProductNo", product);
									rsDetail.updateString("CompanyCode", company);
									// The warehouse code comes from column F. The row and column
									// of the location come from G and H further down.
									rsDetail.updateString("WarehouseCode", row.getCell(5).toString().trim().toUpperCase());
									// The whole quantity is entered as both received and free
									// quantity. Phase two sums FreeQty, AllocateQty and HoldQty
									// per key.
									rsDetail.updateDouble("InQuantity", Qty);
									rsDetail.updateDouble("FreeQty", Qty);
									// The message is prepared now but logged only after insertRow
									// succeeds.
									String msg = MessageFormat.format(errorMessages.getString("2-10006"), product + "(" + displayStrings.getString("Qty") + ":" + Qty + ")");
									values.set(0, product);
									// Vendor and vendor company are copied from the product
									// record, not from the file. These are the columns
									// savePruductData fills from columns N and O of the product
									// master.
									String vendor = Check.getStrFieldFromDB("product", fields, values, "PrimaryVendor");
									String vcompany = Check.getStrFieldFromDB("product", fields, values, "VendorCompany");
									rsDetail.updateString("Vendor", vendor);
									rsDetail.updateString("VendorCompany", vcompany);
									// Keeps InLogLine below 65530. Once the counter reaches it,
									// the counter restarts at 1 and this row and later rows get
									// the next WHJnl.
									if (line >= 65530) {
										line = 1;
										whjnl++;
									}
									// Worked: after the counter hits 65530 it restarts at 1 and
									// whjnl becomes 2, so that row is stored as WHJnl 2, InLogLine
									// 1.
									rsDetail.updateInt("WHJnl", whjnl);
									rsDetail.updateInt("InLogLine", line);
									rsDetail.updateInt("InLogSeq", seq);
									
									cell = row.getCell(8);
									if (cell != null) {
										int length = Math.min(cell.toString().trim().length(), 10);
										rsDetail.updateString("DateCode", cell.toString().trim().substring(0, length));
									} else {
										rsDetail.updateString("DateCode", "");
									}
									cell = row.getCell(9);
									if (cell != null) {
										int length = Math.min(cell.toString().trim().length(), 15);
										rsDetail.updateString("PackageID", cell.toString().trim().substring(0, length));
									} else {
										rsDetail.updateString("PackageID", "");
									}
									// Customer and salesperson restrictions come from columns K
									// and L, upper-cased. The matching Must flags are written
									// false on every row.
									cell = row.getCell(10);
									if (cell != null) {
										rsDetail.updateString("BuyForCustomer", row.getCell(10).toString().trim().toUpperCase());
									} else {
										rsDetail.updateString("BuyForCustomer", "");
									}
									rsDetail.updateBoolean("MustSellToCustomer", false);
									cell = row.getCell(11);
									if (cell != null) {
										rsDetail.updateString("BuyBySales", row.getCell(11).toString().trim().toUpperCase());
									} else {
										rsDetail.updateString("BuyBySales", "");
									}
									rsDetail.updateBoolean("MustSellBySales", false);
									
									// The receipt date from column M is used only when the cell is
									// numeric and is read as a date. Otherwise the current time is
									// stored.
									cell = row.getCell(12);
									Date temDate = new Date();
									if (cell != null) {
										if (cell.getCellType() == Cell.CELL_TYPE_NUMERIC) {
											temDate = cell.getDateCellValue();
										}
									}
									String forUpdateDate = Converter.toMySQLDateTime(temDate, true);
									rsDetail.updateString("InDate", forUpdateDate );
									
									// The free sample flag from column N is true only for a
									// boolean TRUE cell. Any other type counts as false, and
									// checkBalance reports that as a warning.
									cell = row.getCell(13);
									boolean freeSample = false;
									if (cell != null) {
										if (cell.getCellType() == Cell.CELL_TYPE_BOOLEAN) {
											freeSample = cell.getBooleanCellValue();
										}
									}
									rsDetail.updateBoolean("FreeSample", freeSample);
									
									// Currency from column C fills both base and original
									// currency. checkBalance required it to equal the company's
									// BaseCurrency.
									rsDetail.updateString("BaseCurrency", row.getCell(2).toString().trim().toUpperCase());
									rsDetail.updateString("OriginalCurrency", row.getCell(2).toString().trim().toUpperCase());
									
									// Unit cost from column D, numeric only, otherwise 0. It is
									// stored as both base and original cost, and phase two weights
									// it by quantity.
									cell = row.getCell(3);
									dbval = 0.0d;
									if (cell != null) {
										if (cell.getCellType() == Cell.CELL_TYPE_NUMERIC) {
											dbval = cell.getNumericCellValue();
										}
									}
									rsDetail.updateDouble("BaseUnitCost", dbval);
									rsDetail.updateDouble("OriginalUnitCost", dbval);
									
									// The location row and column from columns G and H complete
									// the warehouse location together with column F.
									rsDetail.updateString("WHRow", row.getCell(6).toString().trim().toUpperCase());
									rsDetail.updateString("WHCol", row.getCell(7).toString().trim().toUpperCase());
									rsDetail.updateString("AddBy", curUser.getUserName());
									rsDetail.updateString("AddDate", todayDateTime);

									// insertRow writes the buffered row. moveToCurrentRow leaves
									// the insert row so the next moveToInsertRow starts with fresh
									// column values.
									rsDetail.insertRow();
									rsDetail.moveToCurrentRow();
									addLines++;
									try {
										doc.insertString(doc.getLength(), errorMessages.getString("Line") 
												+ (i+1) + ": " + msg + "\n", null);
									} catch (BadLocationException e) {
										e.printStackTrace();
									}
								}
							}
						}
					}
				}

				try {
					// Phase one only inserts, so updateLines is still 0. For example, 5 inserted
					// rows format msg02 with 5, 0, 5.
					String message = MessageFormat.format(displayStrings.getString("msg02"), (addLines + updateLines), updateLines, addLines);
					doc.insertString(doc.getLength(), message + "\n", null);
				} catch (BadLocationException e) {
				}

				////////////////////////////////////////////// edit header /////////////////////////////////
				// NOTE: only can add or update qty for product + company
				updateLines = 0;
				// Counters restart for the header phase, whose summary uses msg02a.
				addLines = 0;
				try {
					doc.insertString(doc.getLength(), "\n" + displayStrings.getString("ProductBal") + displayStrings.getString("File") + "-" 
							+ displayStrings.getString("Header") + "\n", null);
					doc.insertString(doc.getLength(), displayStrings.getString("Re-Cal") + "\n", null);
				} catch (BadLocationException e1) {
				}

				// The same ordered query runs again so the grouping sees the newly inserted detail
				// rows, together with any rows already stored for the same keys.
				rsDetail = statDetail.executeQuery(sql);
				rsDetail.beforeFirst();
				// These variables hold the group being summed. An empty prvProduct means no group
				// has started, so the first detail row never triggers a flush.
				String prvProduct = "";
				String prvCompany = "";
				String detailCurrency = "";
				double prodFreeQty = 0.0d;
				double prodAllocQty = 0.0d;
				double prodHoldQty = 0.0d;
				double prodFreeSampleQty = 0.0d;
				// prodAmt sums BaseUnitCost × quantity over rows that are not free samples.
				// prodFreeSampleQty sums the quantity of sample rows.
				double prodAmt = 0.0d;			// base amt total for check sum

				// The condition lists gain a CompanyCode slot, so each flush can set product and
				// company at indices 0 and 1.
				fields.add("CompanyCode");
				values.add(null);
				dbName = "stockbalheader";
				// Parameterised, updatable header query for one product and company. Its result is
				// either updated in place or used as the insert target.
				PreparedStatement statHeader = conn.prepareStatement("SELECT * FROM " + dbName + " WHERE ProductNo = ? AND CompanyCode = ?",
						ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_UPDATABLE);
				// For each detail row: if its key differs from the group being summed, the
				// previous group's totals are written to stockbalheader and the sums reset. The
				// row is then added to the current sums. The last group is written after the loop.
				while (rsDetail != null && rsDetail.next()) {
					String product = rsDetail.getString("ProductNo");
					String company = rsDetail.getString("CompanyCode");
					if (!product.equals(prvProduct) 
							|| !company.equals(prvCompany)) {
						if (!prvProduct.equals("")) {
							String msg;
							values.set(0, prvProduct);
							values.set(1, prvCompany);
							statHeader.setString(1, prvProduct);
							statHeader.setString(2, prvCompany);
							rsHeader = statHeader.executeQuery();
							
							// Average cost leaves free samples out of the divisor. Worked: 10
							// units at 2.0 plus 5 free-sample units give qty 15, prodAmt 20 and
							// sample qty 5, so avg = 20 / (15 − 5) = 2.0. When every unit is a
							// sample, qty equals the sample quantity and avg stays 0, avoiding a
							// division by zero.
							double qty = prodFreeQty + prodAllocQty + prodHoldQty;
							double avgUCost = 0.0d;
							if (qty > prodFreeSampleQty) {
								avgUCost = prodAmt / (qty - prodFreeSampleQty);
							}
							String detailMsg = "(" + displayStrings.getString("Qty") + ":" + qty 
									+ "," + displayStrings.getString("AUCost") + ":" + avgUCost + ")";

							// An existing header changes only when its BaseCurrency equals the
							// group's currency ignoring case. Otherwise an error is logged and the
							// header row is left untouched. Quantities are set to the recomputed
							// totals, not added to the old ones.
							if (rsHeader != null && rsHeader.next()) {
								String headerCurrency = rsHeader.getString("BaseCurrency");
								if (!headerCurrency.equalsIgnoreCase(detailCurrency)) {
									try {
										String message = MessageFormat.format(errorMessages.getString("4-10137"), detailCurrency, headerCurrency, prvProduct + "-" + prvCompany);
										doc.insertString(doc.getLength(), "* " 
												+ errorMessages.getString("4-10001") + ": " 
												+ message + displayStrings.getString("Skip") + "\n", setForError);
									} catch (BadLocationException e) {
									}
								} else {
									rsHeader.updateDouble("AvgUnitCost", avgUCost);
									rsHeader.updateDouble("Quantity", qty);
									rsHeader.updateDouble("FreeQty", prodFreeQty);
									rsHeader.updateDouble("AllocateQty", prodAllocQty);
									rsHeader.updateDouble("HoldQty", prodHoldQty);
									
									updateLines++;
									rsHeader.updateRow();
									try {
										msg = MessageFormat.format(errorMessages.getString("2-10005"), (prvProduct + "-" + prvCompany + detailMsg));
										doc.insertString(doc.getLength(), msg + "\n", null);
									} catch (BadLocationException e) {
									}
								}
							} else {
								// With no header for the key, a new row is inserted. A blank
								// detail currency falls back to the company's BaseCurrency, looked
								// up by Code.
								rsHeader.moveToInsertRow();
								rsHeader.updateString("ProductNo", prvProduct);
								rsHeader.updateString("CompanyCode", prvCompany);
								if (detailCurrency.equals("")) {			// header currency = company default 
									ArrayList<String> cfields = new ArrayList<String>();
									ArrayList<Object> cvalues = new ArrayList<Object>();
									cfields.add("Code");
									cvalues.add(prvCompany);
									detailCurrency = Check.getStrFieldFromDB("company", cfields, cvalues, "BaseCurrency");
								}
								rsHeader.updateString("BaseCurrency", detailCurrency);
								rsHeader.updateDouble("AvgUnitCost", avgUCost);
								rsHeader.updateDouble("Quantity", qty);
								rsHeader.updateDouble("FreeQty", prodFreeQty);
								rsHeader.updateDouble("AllocateQty", prodAllocQty);
								rsHeader.updateDouble("HoldQty", prodHoldQty);

								rsHeader.insertRow();
								rsHeader.moveToCurrentRow();
								try {
									msg = MessageFormat.format(errorMessages.getString("2-10006"), (prvProduct + "-" + prvCompany + detailMsg));
									doc.insertString(doc.getLength(), msg + "\n", null);
								} catch (BadLocationException e) {
								}
								addLines++;
							}		
						}
						
						// A new group starts from this row. Its currency is taken from the first
						// detail row of the key only.
						prvProduct = product;
						prvCompany = company;
						detailCurrency = rsDetail.getString("BaseCurrency");
						prodFreeQty = 0.0d;
						prodAllocQty = 0.0d;
						prodHoldQty = 0.0d;
						prodFreeSampleQty = 0.0d;
						prodAmt = 0.0d;
					}
					// A row's quantity is free plus allocated plus held. A sample row adds only to
					// the sample quantity; any other row adds cost × quantity to prodAmt. Free,
					// allocated and held quantities are also summed separately for the header
					// columns.
					double qty = rsDetail.getDouble("FreeQty") + rsDetail.getDouble("AllocateQty") + rsDetail.getDouble("HoldQty");
					if (rsDetail.getBoolean("FreeSample")) {
						prodFreeSampleQty += qty;
					} else {
						prodAmt += rsDetail.getDouble("BaseUnitCost") * qty;
					}
					prodFreeQty += rsDetail.getDouble("FreeQty");
					prodAllocQty += rsDetail.getDouble("AllocateQty");
					prodHoldQty += rsDetail.getDouble("HoldQty");
				}

				// Flushes the final group, which the loop never writes because it only flushes on
				// a key change. When there are no detail rows prvProduct is still empty and
				// nothing is written.
				if (!prvProduct.equals("")) {
				values.set(0, prvProduct);
				values.set(1, prvCompany);
				statHeader.setString(1, prvProduct);
				statHeader.setString(2, prvCompany);
				rsHeader = statHeader.executeQuery();
				
				double qty = prodFreeQty + prodAllocQty + prodHoldQty;
				double avgUCost = 0.0d;
				if (qty > prodFreeSampleQty) {
					avgUCost = prodAmt / (qty - prodFreeSampleQty);
				}
				String detailMsg = "(" + displayStrings.getString("Qty") + ":" + qty 
						+ "," + displayStrings.getString("AUCost") + ":" + avgUCost + ")";

				if (rsHeader != null && rsHeader.next()) {
					String headerCurrency = rsHeader.getString("BaseCurrency");
					if (!headerCurrency.equalsIgnoreCase(detailCurrency)) {
						try {
							String message = MessageFormat.format(errorMessages.getString("4-10137"), detailCurrency, headerCurrency, prvProduct + "-" + prvCompany);
							doc.insertString(doc.getLength(), "* " 
									+ errorMessages.getString("4-10001") + ": " 
									+ message + displayStrings.getString("Skip") + "\n", setForError);
						} catch (BadLocationException e) {
						}
					} else {
						rsHeader.updateDouble("AvgUnitCost", avgUCost);
						rsHeader.updateDouble("Quantity", qty);
						rsHeader.updateDouble("FreeQty", prodFreeQty);
						rsHeader.updateDouble("AllocateQty", prodAllocQty);
						rsHeader.updateDouble("HoldQty", prodHoldQty);

						updateLines++;
						rsHeader.updateRow();
						String msg;
						try {
							msg = MessageFormat.format(errorMessages.getString("2-10005"), (prvProduct + "-" + prvCompany + detailMsg));
							doc.insertString(doc.getLength(), msg + "\n", null);
						} catch (BadLocationException e) {
						}
					}
				} else {
					rsHeader.moveToInsertRow();
					rsHeader.updateString("ProductNo", prvProduct);
					rsHeader.updateString("CompanyCode", prvCompany);
					rsHeader.updateString("BaseCurrency", detailCurrency);
					rsHeader.updateDouble("AvgUnitCost", avgUCost);
					rsHeader.updateDouble("Quantity", qty);
					rsHeader.updateDouble("FreeQty", prodFreeQty);
					rsHeader.updateDouble("AllocateQty", prodAllocQty);
					rsHeader.updateDouble("HoldQty", prodHoldQty);

					rsHeader.insertRow();
					rsHeader.moveToCurrentRow();
					String msg;
					try {
						msg = MessageFormat.format(errorMessages.getString("2-10006"), (prvProduct + "-" + prvCompany + "(" + qty + "," + avgUCost + ")"));
						doc.insertString(doc.getLength(), msg + "\n", null);
					} catch (BadLocationException e) {
					}
					addLines++;
				}		

				}
				try {
					// msg02a reports total, updated and inserted header rows; for example 3
					// updates and 2 inserts give 5, 3, 2.
					String message = MessageFormat.format(displayStrings.getString("msg02a"), (addLines + updateLines), updateLines, addLines);
					doc.insertString(doc.getLength(), message + "\n", null);
				} catch (BadLocationException e) {
				}
				////////////////////////////////////////////// edit header /////////////////////////////////
				
				try {
					// Result sets, both statements and the connection are closed on the normal
					// path. A failure while closing is only printed.
					if (rsDetail != null) {
						rsDetail.close();						
					}
					if (rsHeader != null) {
						rsHeader.close();						
					}
					statHeader.close();
					statDetail.close();
					conn.close();
				} catch (SQLException e) {
					e.printStackTrace();
				}
				
			} catch (SQLException e) {
				// An SQLException after the connection opened ends the import with a dialog and
				// then closes the connection.
				JOptionPane.showMessageDialog(this, "Problem in save data to database. Error Message:\n" + e);
				e.printStackTrace();
				try {
					conn.close();
				} catch (SQLException e1) {
				}
			}	
		} catch (SQLException e) {
			// Failure to obtain a connection at all is reported in a dialog.
			JOptionPane.showMessageDialog(this, "Problem in database connection. Error Message:\n" + e);
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Check-only path: runs the validation and leaves its log in the pane. The boolean result is
	 * not used.
	 */
	private void checkBalButtonActionPerformed(ActionEvent evt) {
		String fileName = getFileName();
		if (fileName != null) {
			checkBalance(fileName);
		}
	}

    /**
     * 校验导入的产品结余Excel文件，将错误和警告写入消息面板
     * @param fileFullName
     */
    private boolean checkBalance(String fileFullName) {
    	// result starts true and any error sets it false; blue warnings alone leave it true. The
    	// pane is cleared first so the log shows only this run.
    	boolean result = true;
    	messageTextPane.setText("");
    	
        //取得Excel文件中的流
        InputStream inp = null;
        try {
			inp = new FileInputStream(fileFullName);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
        Workbook wb = null;
		try {
			// With inp null or unreadable content wb stays null, which the test below reports as a
			// wrong file.
			wb = WorkbookFactory.create(inp);
		} catch (InvalidFormatException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		try {
			// The log opens with the section label, the template tooltip in blue and the Checking
			// word.
			doc.insertString(doc.getLength(), iniBalanceLabel.getText() + "\n", null);
			doc.insertString(doc.getLength(), checkBalButton.getToolTipText() + "\n", setForWarning);
			doc.insertString(doc.getLength(), displayStrings.getString("Checking") + "\n", null); 
		} catch (BadLocationException e) {
		}

        try {
        	if (inp != null) inp.close();
        } catch (IOException e) {
        }
        // No workbook: an error line, a dialog, and false.
        if (wb == null) {
    		String message = MessageFormat.format(errorMessages.getString("4-10151"), fileFullName, displayStrings.getString("ProductBal") + displayStrings.getString("File"));
    		try {
				doc.insertString(doc.getLength(), "* " + message + "\n", setForError);
			} catch (BadLocationException e) {}
			JOptionPane.showMessageDialog(this, message);
        	return false;
        }
        //获取第一个表单
        Sheet sheet = wb.getSheetAt(0);
        // Only the first four header cells are compared. Later columns are reached by fixed index
        // with no header test.
        int k = 4;  // 检查头前n列
        
        //校验header行和列
        ArrayList<String> headerCol = new ArrayList<String>();   //保存excel中第一行数据
        //校验标题行，前4列必须按顺序为指定的column名
        for (int i = 0; i < k; i++) {
        	// row is null when the sheet has no header row, and row.getCell then throws. The catch
        	// turns that into the wrong-format message and returns false.
        	Row row = sheet.getRow(0);  //第一行只放标题(field)
        	Cell cell = null;
        	try {
        		cell = row.getCell(i);
        	} catch (Exception e) {
        		String message = MessageFormat.format(errorMessages.getString("4-10151"), fileFullName, displayStrings.getString("ProductBal") + displayStrings.getString("File"));
        		result = false;
        		try {
					doc.insertString(doc.getLength(), "* " + message + "\n", setForError);
				} catch (BadLocationException e1) {}
				JOptionPane.showMessageDialog(this, message);
        		return false;
        	}
        	// Missing header cells are not added, so a gap makes the list shorter than k and fails
        	// the size test below.
        	if (cell != null) headerCol.add(cell.toString().trim());
		}
        //检查标题行
        if (headerCol.size() == k && (headerCol.get(0)).equalsIgnoreCase("ProductNo") 
        		&& (headerCol.get(1)).equalsIgnoreCase("CompanyCode") 
        		&& (headerCol.get(2)).equalsIgnoreCase("BaseCurrency")
        		&& (headerCol.get(3)).equalsIgnoreCase("BaseUnitCost")) {

    		//校验product是否存在
        	int rows = sheet.getLastRowNum();  //excel中数据行的数量
        	// Each data row is checked in a fixed order: product, company, currency, location,
        	// customer, staff. The first failing step logs an error and ends that row. Date code,
        	// package ID and free-sample type problems only warn; a free sample with a nonzero
        	// cost sets result false.
        	for(int i = 1; i <= rows; i++) {
        		Row row = sheet.getRow(i);
        		if (row != null) {
        			// Fresh condition lists are made for each row. Within a row the same lists are
        			// reshaped between lookups.
        			ArrayList<String> fields = new ArrayList<String>();
        			ArrayList<Object> values = new ArrayList<Object>();
	        		// produt #, 1st column
	        		int j = 0;   //列index
	            	Cell cell = row.getCell(j);
	            	String cellValue = "";
	            	if (cell != null) {
	            		dbName = "product";
	            		cellValue = cell.toString().trim();
	            		fields.add("ProductNo");
	            		values.add(cellValue);
	            		// The product must exist by ProductNo. The cell's toString is used, so a
	            		// numeric product cell is looked up in its "123.0" form.
	            		if (! Check.isRecordExistFromDB(dbName, fields, values)) {
                    		result = false;
	            			String errorMsg = MessageFormat.format(errorMessages.getString("4-10152"), i + 1, j + 1, //excel 行和列都是从1起始
	                    			importFileText.getText().trim());
	            			String message = MessageFormat.format(errorMessages.getString("4-10127"), "'"+cellValue+"'");
	                        try {
	            	    		doc.insertString(doc.getLength(), "* "  + errorMsg + "(" + message + "),"+ displayStrings.getString("Skip") + "\n", setForError); 
	            			} catch (BadLocationException e) {}
	            		} else {
	            			// companyCode, 2nd column
	            			j = 1;
	                    	cell = row.getCell(j);
	                    	String companyCode = "";
	                    	String baseCurrency = "";
	                    	if (cell != null) {
	                    		dbName = "company";
	                    		companyCode = cell.toString().trim();
	                    		fields.set(0, "Code");
	                    		values.set(0, companyCode);
	                    		// The company must exist by Code. The same condition lists then
	                    		// fetch that company's BaseCurrency.
	                    		if (! Check.isRecordExistFromDB(dbName, fields, values)) {
	                        		result = false;
	                    			String errorMsg = MessageFormat.format(errorMessages.getString("4-10152"), i + 1, j + 1,  
	                            			importFileText.getText().trim());
	                    			String message = MessageFormat.format(errorMessages.getString("4-10127"), "'"+companyCode+"'");
	                                try {
	                    	    		doc.insertString(doc.getLength(), "* " + errorMsg + "(" + message + "),"+ displayStrings.getString("Skip")  + "\n", setForError);
	                    			} catch (BadLocationException e) {} 
	                    		} else  {
	                    			// baseCurrency, 3rd column 
	                    			baseCurrency = Check.getStrFieldFromDB(dbName, fields, values, "BaseCurrency");	                    			
	                    			j = 2;
	                    			cell = row.getCell(j);
	                            	cellValue = "";
	                            	if (cell != null) {
	                            		cellValue = cell.toString().trim();	
	                            		// The currency must equal the company's BaseCurrency
	                            		// exactly, including case; for example "usd" fails against
	                            		// "USD".
	                            		if (! cellValue.equals(baseCurrency)) {
	                                		result = false;
	                            			String errorMsg = MessageFormat.format(errorMessages.getString("4-10152"), i + 1, j + 1,  
	                            					importFileText.getText().trim());
	                            			String message = MessageFormat.format(errorMessages.getString("4-10127"), "'"+cellValue+"'");
	                                        try {
	                            	    		doc.insertString(doc.getLength(), "* " + errorMsg + "(" + message + "),"+ displayStrings.getString("Skip") + "\n", setForError);
	                            			} catch (BadLocationException e) {} 
	                            		} else {
	                            			// location (only check in warehouse or not), col.5,6,7 (F,G,H)
	                            			String wh = row.getCell(5).toString().trim();
	                            			String whrow = row.getCell(6).toString().trim();
	                            			String whcol = row.getCell(7).toString().trim();
	                                		fields.set(0, "WarehouseCode");
	                                		fields.add("Row");
	                                		fields.add("ColForRow");
	                                		values.set(0, wh);
	                                		values.add(whrow);
	                                		values.add(whcol);
	                    					dbName = "warehousechamber";
	                                		if (! Check.isRecordExistFromDB(dbName, fields, values)) {
		            			    			String message = MessageFormat.format(errorMessages.getString("4-10116"), errorMessages.getString("WarehouseLocation"), wh+"-"+whrow+"-"+whcol);
	                                			try {
	                                				result = false;
	                	            	    		doc.insertString(doc.getLength(), "* " +errorMessages.getString("4-10001")+ "："+errorMessages.getString("Line")+(i+1)+": "+ message + displayStrings.getString("Skip") + "\n", setForError);
	                	            	    		// Once the error line is written, continue skips the
	                	            	    		// remaining checks of this row.
	                	            	    		continue;
	                                        			} catch (BadLocationException e) {} 
	                                		}
	                                		
	                    					// DateCode, Containercode, 
	                                		j = 8;
	                    					cell = row.getCell(j);
	            	                    	cellValue = "";
	                    					if (cell != null) {
	                    						String datecode = cell.toString().trim();
	                                			String errorMsg = MessageFormat.format(errorMessages.getString("4-10152"), i + 1, j + 1,  
	        	                            			importFileText.getText().trim());
	                    						int fieldLength = 10;
	                    						if (datecode.length() > fieldLength) {
	                        					 	String message = errorMessages.getString("CannotLongerThan")+fieldLength;
	                            					try {
	                            	            		doc.insertString(doc.getLength(), "* " + errorMsg + "(" + message + ")" + "\n", setForWarning);
	            									} catch (BadLocationException e) { }
	                    						}
	                    					}
	            	                    	
	                                		// A package ID in column J longer than 15 characters
	                                		// only warns, since saveBalanceData cuts it to 15.
	                                		j = 9;
	                    					cell = row.getCell(j);
	            	                    	cellValue = "";
	                    					if (cell != null) {
	                    						String packID = cell.toString().trim();	                    						
	                                			String errorMsg = MessageFormat.format(errorMessages.getString("4-10152"), i + 1, j + 1,  
	        	                            			importFileText.getText().trim());
	                    						int fieldLength = 15;
	                    						if (packID.length() > fieldLength) {
	                        					 	String message = errorMessages.getString("CannotLongerThan")+fieldLength;
	                            					try {
	                            	            		doc.insertString(doc.getLength(), "* " + errorMsg + "(" + message + ")" + "\n", setForWarning);
	            									} catch (BadLocationException e) { }
	                    						}
	                    					}
	                    					
	                    					// account code at 11st column 
	                    					j = 10;
	                            			cell = row.getCell(j);
	                            			if (cell != null) {
		                            			cellValue = cell.toString().trim();
		                                		if (! cellValue.equals("")) {
		                                			fields.set(0, "AccountID");
		                                			fields.set(1, "CompanyCode");
		                                			fields.set(2, "IfCustomer");
		    	                                	values.set(0, cellValue);
		    	                                	values.set(1, companyCode);
		    	                                	values.set(2, true);
		                                			//check
		                                			dbName = "account";
		    	                                	if (! Check.isRecordExistFromDB(dbName, fields, values)) {
			    			                			String acType = errorMessages.getString("Customer");
		    	                                		String message = MessageFormat.format(errorMessages.getString("4-10116"), acType, values.get(0)+"-"+values.get(1));
		    	                                		try {
		    	                                			result = false;
		    	                	            	    	doc.insertString(doc.getLength(), "* " +errorMessages.getString("4-10001")+ "："+errorMessages.getString("Line")+(i+1)+": "+ message + displayStrings.getString("Skip") + "\n", setForError);
		    	                	            	    	continue;
		    	                                		} catch (BadLocationException e) { }
		    	                                	}
	    	                                	}
		                        			}	                    					
	                    					// Shrinks the lists back to one condition for the
	                    					// staff lookup. Index 2 is removed first so index 1
	                    					// still names the right element. This runs whether or
	                    					// not the customer step used the lists, since the
	                    					// location step always left three entries.
	                    					fields.remove(2);	// 方便下面继续使用
	                    					fields.remove(1);
	                    					values.remove(2);
	                    					values.remove(1);
	                    					
	                    					// staff number 
	                    					j = 11;
	                    					cell = row.getCell(j);
	            	                    	cellValue = "";
	                            			if (cell != null) {
	                            				dbName = "staff";
			                            		cellValue = cell.toString().trim();
				                                if (! cellValue.equals("")) {
					                                fields.set(0, "StaffNumber");
					                                values.set(0, cellValue);					                                
					                                String userType = Check.getStrFieldFromDB(dbName, fields, values, "Type");
					                                if (userType == null || !userType.equals("SC")) {
					                                	result = false;
				    	                                String errorMsg = MessageFormat.format(errorMessages.getString("4-10152"), i + 1, j + 1,  
		    	                                    			importFileText.getText().trim());
		    	                                		String message = MessageFormat.format(errorMessages.getString("4-10127"), "'"+cellValue+"'");
		    	                                		try {
		    	                        	    				doc.insertString(doc.getLength(), "* "  + errorMsg + "(" + message + "),"+ displayStrings.getString("Skip") + "\n", setForError);
		    	                        	    				continue;
		    	                                		} catch (BadLocationException e) {
		    	                                			continue;
		    	                                		}
					                                }
				                                }
	                    					}
		                                	
	                            			// free sample
	                    					j = 13;
	                            			cell = row.getCell(j);
	                            			boolean freeSample = false;
	                            			if (cell != null) {
	                            				if (cell.getCellType() == Cell.CELL_TYPE_BOOLEAN) {
		    	                                    freeSample = cell.getBooleanCellValue();
	                            				} else {
	                                				String errorMsg = MessageFormat.format(errorMessages.getString("4-10152"), i + 1, j + 1,  
	        	                            				importFileText.getText().trim());
	        	                            		try {
	        	                    	    				doc.insertString(doc.getLength(), "* " + errorMsg + "\n", setForWarning);
	        	                    				} catch (BadLocationException e) {} 
	                            				}
	                            			}
	                            				
	                            			// base unit cost at 4st column 
	                            			if (freeSample) {
		                            			cell = row.getCell(3);
		                            			double doubleValue = 0;
		    	                                if (cell != null && cell.getCellType() == Cell.CELL_TYPE_NUMERIC) {
		    	                                	doubleValue = Double.valueOf(cell.getNumericCellValue());
		    	                                }
		    	                                if (doubleValue != 0) {
		    	                                	result = false;
		                            				String errorMsg = MessageFormat.format(errorMessages.getString("4-10152"), i + 1, j + 1,  
		        	                            				importFileText.getText().trim());
		                            				String message = displayStrings.getString("error05");
					                            	try {
					                            		doc.insertString(doc.getLength(), "* " + errorMsg + "(" + message + ")," + displayStrings.getString("Skip") + "\n", setForError);
				                            				} catch (BadLocationException e) {}    			                                		
		    	                                }
	                            			}
	                            		}
	                    			} else {
	                                	// An empty currency cell fails the row.
	                                	result = false;
		                				try {
		                					String message = MessageFormat.format(displayStrings.getString("error01"), displayStrings.getString("Cell") + "("+(i+1)+","+(j+1)+")");
		       	            	    		doc.insertString(doc.getLength(), "* " +errorMessages.getString("4-10001")+ "："+errorMessages.getString("Line")+(i+1)+": "+ message + "\n", setForError);
		       							} catch (BadLocationException e) {}
	                    			}
	                    		}
	                        } else {
	                        	// A missing company cell fails the row.
	                        	result = false;
	            	            try {
	            	            	String message = MessageFormat.format(displayStrings.getString("error01"), displayStrings.getString("Cell") + "("+(i+1)+","+(j+1)+")");
	            	            	doc.insertString(doc.getLength(), "* " +errorMessages.getString("4-10001")+ "："+errorMessages.getString("Line")+(i+1)+": "+ message+","+displayStrings.getString("Skip")+ "\n", setForError);
	            				} catch (BadLocationException e) {}
	                        }
	            	    }
	            	} else {
	                	// A missing product cell fails the row.
	                	result = false;
		                try {
		                	String message = MessageFormat.format(displayStrings.getString("error01"), displayStrings.getString("Cell") + "("+(i+1)+","+(j+1)+")");
		                	doc.insertString(doc.getLength(), "* " +errorMessages.getString("4-10001")+ "："+errorMessages.getString("Line")+(i+1)+": "+ message+","+displayStrings.getString("Skip")+ "\n", setForError);
		    			} catch (BadLocationException e) {}
	        		}
	            }
            }
            try {
            	// msg01 receives rows, the last row index, which counts blank lines too. For
            	// example, a header plus 20 lines gives 20.
            	String message = MessageFormat.format(displayStrings.getString("msg01"), rows);
				doc.insertString(doc.getLength(), message+"\n", null);
			} catch (BadLocationException e) {}
            
            // Returns the result built up over all rows. The false at the end of the method is
            // reached only after a header mismatch.
            return result;
        } else {	
    		// Wrong header names or count: an error line, a dialog, and false.
    		String message = MessageFormat.format(errorMessages.getString("4-10151"), fileFullName, displayStrings.getString("ProductBal") + displayStrings.getString("File"));
    		result = false;
    		try {
				doc.insertString(doc.getLength(), "* " + message + "\n", setForError);
			} catch (BadLocationException e) {}
			JOptionPane.showMessageDialog(this, message);
        }
        
        
    	return false;
    }
    
	/**
	 * Check-only path for the account file; the result is discarded.
	 */
	private void checkACButtonActionPerformed(ActionEvent evt) {
		String fileName = getFileName();
		if (fileName != null) {
			checkAC(fileName);
		}
	}

	/**
	 * Validates the account workbook into the cleared log. Per row it checks: ID length and
	 * presence, company existence, duplicate keys against the override box, Status in typelist
	 * category AcctStatus, and currency from column R in category Currency. It returns true only
	 * if no step set result false.
	 */
	private boolean checkAC(String fileFullName) {
		boolean result = true;
		messageTextPane.setText("");
		InputStream inp = null;

		try {
			inp = new FileInputStream(fileFullName);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}

		Workbook wb = null;
		try {
			wb = WorkbookFactory.create(inp);
		} catch (InvalidFormatException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		try {
			doc.insertString(doc.getLength(), displayStrings.getString("CustSupMaster") + displayStrings.getString("File") + "\n", null);
			doc.insertString(doc.getLength(), checkACButton.getToolTipText() + "\n", setForWarning);
			// The override text follows the Checking word, so the log shows which duplicate rule
			// this run applied.
			doc.insertString(doc.getLength(), displayStrings.getString("Checking") + overrideACCheckBox.getText() + "\n", null);
		} catch (BadLocationException e) {}

		try {
			if (inp != null) inp.close();
		} catch (IOException e) {
		}
		if (wb == null) {
			String message = MessageFormat.format(errorMessages.getString("4-10151"), fileFullName, displayStrings.getString("CustSupMaster") + displayStrings.getString("File"));
			try {
				doc.insertString(doc.getLength(), "* " + message + "\n", setForError);
			} catch (BadLocationException e) {}
			JOptionPane.showMessageDialog(this, message);
			return false;
		}
		Sheet sheet = wb.getSheetAt(0);
		// number of header columns to check
		int k = 4;
		ArrayList<String> headerCol = new ArrayList<String>();
		// Same header test as the other checks: the first four cells must read AccountID,
		// CompanyCode, IfCustomer and Status, ignoring case. A missing header row throws inside
		// the try and is reported as a wrong file.
		for (int i = 0; i < k; i++) {
			Row row = sheet.getRow(0);
			Cell cell = null;
			try {
				cell = row.getCell(i);
			} catch (Exception e) {
				String message = MessageFormat.format(errorMessages.getString("4-10151"),
						new Object[] {fileFullName, displayStrings.getString("CustSupMaster") + displayStrings.getString("File")});
				result = false;
				try {
					doc.insertString(doc.getLength(), "* " + message + "\n", setForError);
				} catch (BadLocationException ee) {
				}
				JOptionPane.showMessageDialog(this, message);
				return false;
			}
			if (cell != null) {
				headerCol.add(cell.toString().trim());
			}
		}

		if (headerCol.size() == k &&
				headerCol.get(0).equalsIgnoreCase("AccountID") &&
				headerCol.get(1).equalsIgnoreCase("CompanyCode") &&
				headerCol.get(2).equalsIgnoreCase("IfCustomer") &&
				headerCol.get(3).equalsIgnoreCase("Status")) {
			int rows = sheet.getLastRowNum();

			for (int i = 1; i <= rows; i++) {
				Row row = sheet.getRow(i);
				if (row != null) {
					ArrayList<String> fields = new ArrayList<String>();
					ArrayList<Object> values = new ArrayList<Object>();

					int j = 0;
					Cell cell = row.getCell(j);
					String acID = "";
					if (cell != null) {
						acID = cell.toString().trim();

						String errorMsg = MessageFormat.format(errorMessages.getString("4-10152"),
								new Object[] {i + 1, j + 1, importFileText.getText().trim()});

						// An account ID longer than 6 characters fails, e.g. "CUST001" has 7.
						int fieldLength = 6;
						if (acID.length() > fieldLength) {
							result = false;
							String message = errorMessages.getString("CannotLongerThan") + fieldLength;
							try {
								doc.insertString(doc.getLength(), "* " + errorMsg + "(" + message + ")" + "," + displayStrings.getString("Skip")
										+ "\n", setForError);
							} catch (BadLocationException e) {}
						} else if (acID.equals("")) {
							// A cell that trims to an empty ID fails as a blank value.
							result = false;
							String message = MessageFormat.format(displayStrings.getString("error02"),
									new Object[] {displayStrings.getString("AccountID")});
							try {
								doc.insertString(doc.getLength(), "* " + errorMsg + "(" + message + ")" + "," + displayStrings.getString("Skip")
										+ "\n", setForError);
							} catch (BadLocationException e) {}
						} else {
							j = 1;
							cell = row.getCell(j);
							String cellValue = "";
							if (cell != null) {
								dbName = "Company".toLowerCase();
								cellValue = cell.toString().trim();
								fields.add("Code");
								values.add(cellValue);
								// The company must exist by Code. A missing company ends checking
								// of that row.
								if (!Check.isRecordExistFromDB(dbName, fields, values)) {
									result = false;
									errorMsg = MessageFormat.format(errorMessages.getString("4-10152"),
											new Object[] {i + 1, j + 1, importFileText.getText().trim()});
									String message = MessageFormat.format(errorMessages.getString("4-10127"),
											new Object[] {new StringBuilder("'").append(cellValue).append("'").toString()});
									try {
										doc.insertString(doc.getLength(), "* " + errorMsg + "(" + message + ")" + ","
												+ displayStrings.getString("Skip") + "\n", setForError);
									} catch (BadLocationException e) {}
								} else {
									cell = row.getCell(2);
									// IfCustomer defaults to true unless column C is a boolean
									// cell. saveACData uses the same default, so both look up the
									// same key.
									boolean ifCustomer = true;
									if (cell != null && cell.getCellType() == Cell.CELL_TYPE_BOOLEAN) {
										ifCustomer = cell.getBooleanCellValue();
									}

									// The lists become AccountID, CompanyCode and IfCustomer for
									// the duplicate lookup.
									fields.set(0, "AccountID");
									fields.add("CompanyCode");
									fields.add("IfCustomer");
									values.set(0, acID);
									values.add(cellValue);
									values.add(ifCustomer);
									dbName = "Account".toLowerCase();
									if (Check.isRecordExistFromDB(dbName, fields, values)) {
										String acType = "";
										if (ifCustomer) {
											acType = errorMessages.getString("Customer");
										} else {
											acType = errorMessages.getString("Supplier");
										}
										String message = MessageFormat.format(errorMessages.getString("3-10019"),
												new Object[] {acType, values.get(0) + "-" + values.get(1)});
										try {
											// Without override a duplicate fails and continue
											// skips the rest of the row. With override it is a
											// blue note and checking goes on.
											if (!overrideACCheckBox.isSelected()) {
												result = false;
												doc.insertString(doc.getLength(), "* " + errorMessages.getString("4-10001") + "\uff1a"
														+ errorMessages.getString("Line") + (i + 1) + ": " + message + displayStrings.getString("Skip")
														+ "\n",
														setForError);
												continue;
											} else {
												doc.insertString(doc.getLength(), "* " + errorMessages.getString("3-10000") + "\uff1a"
														+ errorMessages.getString("Line") + (i + 1) + ": " + message + "\n",
														setForWarning);
											}
										} catch (BadLocationException e) {}
									}

									// Status (TypeList)
									j = 3;
									cell = row.getCell(j);
									cellValue = "";
									if (cell != null) {
										dbName = "TypeList".toLowerCase();
										cellValue = cell.toString().trim();
										fields.set(0, "Category");
										fields.set(1, "Type");
										values.set(0, "AcctStatus");
										values.set(1, cellValue);
										fields.remove(2);
										values.remove(2);
										if (!Check.isRecordExistFromDB(dbName, fields, values)) {
											result = false;
											errorMsg = MessageFormat.format(errorMessages.getString("4-10152"),
													new Object[] {i + 1, j + 1, importFileText.getText().trim()});
											String message = MessageFormat.format(errorMessages.getString("4-10127"),
													new Object[] {new StringBuilder("'").append(cellValue).append("'").toString()});
											try {
												doc.insertString(doc.getLength(), "* " + errorMsg + "(" + message + ")" + "," + "\n", setForError);
											} catch (BadLocationException e) {}
										}
									} else {
										result = false;
										try {
											String message = MessageFormat.format(displayStrings.getString("error01"),
													new Object[] {displayStrings.getString("Cell") + "(" + (i + 1) + "," + (j + 1) + ")"});
											doc.insertString(doc.getLength(),
													"* " + errorMessages.getString("4-10001") + "\uff1a" + errorMessages.getString("Line") + (i + 1)
															+ ": " + message + "\n",
													setForError);
										} catch (BadLocationException e) {}
										fields.remove(2);
										values.remove(2);
									}

									// Currency (TypeList)
									j = 17;
									cell = row.getCell(j);
									cellValue = "";
									if (cell != null) {
										dbName = "TypeList".toLowerCase();
										cellValue = cell.toString().trim();
										values.set(0, "Currency");
										values.set(1, cellValue);
										if (!Check.isRecordExistFromDB(dbName, fields, values)) {
											result = false;
											errorMsg = MessageFormat.format(errorMessages.getString("4-10152"),
													new Object[] {i + 1, j + 1, importFileText.getText().trim()});
											String message = MessageFormat.format(errorMessages.getString("4-10127"),
													new Object[] {new StringBuilder("'").append(cellValue).append("'").toString()});
											try {
												doc.insertString(doc.getLength(), "* " + errorMsg + "(" + message + ")" + "," + "\n", setForError);
											} catch (BadLocationException e) {}
										}
									} else {
										result = false;
										try {
											String message = MessageFormat.format(displayStrings.getString("error01"),
													new Object[] {displayStrings.getString("Cell") + "(" + (i + 1) + "," + (j + 1) + ")"});
											doc.insertString(doc.getLength(),
													"* " + errorMessages.getString("4-10001") + "\uff1a" + errorMessages.getString("Line") + (i + 1)
															+ ": "
															+ message + "\n",
													setForError);
										} catch (BadLocationException e) {}
									}
								}
							} else {
								result = false;
								try {
									String message = MessageFormat.format(displayStrings.getString("error01"),
											new Object[] {displayStrings.getString("Cell") + "(" + (i + 1) + "," + (j + 1) + ")"});
									doc.insertString(doc.getLength(),
											"* " + errorMessages.getString("4-10001") + "\uff1a" + errorMessages.getString("Line") + (i + 1) + ": "
													+ message + "," + displayStrings.getString("Skip") + "\n",
											setForError);
								} catch (BadLocationException e) {}
							}
						}
					} else {
						// A missing account ID cell writes an error line and fails the check.
						try {
							String message = MessageFormat.format(displayStrings.getString("error01"),
									new Object[] {displayStrings.getString("AccountID")});
							doc.insertString(doc.getLength(), "* " + errorMessages.getString("3-10000") + "\uff1a" + errorMessages.getString("Line") + (i + 1) + ": "
									+ message + displayStrings.getString("Skip") + "\n", setForError);
						} catch (BadLocationException e) {}
						result = false;
					}
				}
			}
			try {
				// msg01 reports the last row index, as in checkBalance.
				String message = MessageFormat.format(displayStrings.getString("msg01"), new Object[] {rows});
				doc.insertString(doc.getLength(), message + "\n", null);
			} catch (BadLocationException e) {}

		} else {
			String message = MessageFormat.format(errorMessages.getString("4-10151"),
					new Object[] {fileFullName, displayStrings.getString("CustSupMaster") + displayStrings.getString("File")});
			result = false;
			try {
				doc.insertString(doc.getLength(), "* " + message + "\n", setForError);
			} catch (BadLocationException e) {}

			JOptionPane.showMessageDialog(this, message);
			return false;
		}
		// True only if no row step set result false.
		return result;
	}

	private void overrideACCheckBoxActionPerformed(ActionEvent evt) {
		setOverrideAC();
	}

	private void setOverrideAC() {
		if (overrideACCheckBox.isSelected()) {
			overrideACCheckBox.setText(displayStrings.getString("Override"));
		} else {
			overrideACCheckBox.setText(displayStrings.getString("NotOverride"));
		}
	}

	private void importACButtonActionPerformed(ActionEvent evt) {
		String fileName = getFileName();
		if (fileName != null) {
			if (checkAC(fileName)) {
				String message = MessageFormat.format(displayStrings.getString("msg03"),
						new Object[] {fileName, displayStrings.getString("CustSupMaster") + displayStrings.getString("File")}) +
						"\n (" + overrideACCheckBox.getText().trim() + ")";
				// Yes runs saveACData. No logs the cancel note in blue and changes nothing in the
				// database.
				int result = JOptionPane.showConfirmDialog(this, message, "Confirmation", JOptionPane.YES_NO_OPTION);
				if (result == JOptionPane.YES_OPTION) {
					saveACData(fileName);
				} else {
					try {
						doc.insertString(doc.getLength(), "* " + errorMessages.getString("2-10004") + "\n", setForWarning);
					} catch (BadLocationException e) {
					}
				}
			} else {
				try {
					String message = MessageFormat.format(displayStrings.getString("error03"),
							new Object[] {fileName});
					doc.insertString(doc.getLength(), "* " + message + "\n", setForError);
				} catch (BadLocationException e) {
				}
			}
		}
	}

    /**
     * This method import the account and save the data to database.
     * @param fileFullName		import file path name.
     */
	private void saveACData(String fileFullName) {
		// Imports account rows. Each data row with an ID is looked up by AccountID, CompanyCode
		// and IfCustomer. An existing row is updated when override is on, and logged and skipped
		// otherwise; a missing row is inserted. Counts of updates and inserts go into msg02.
		Date date = new Date();		// Get current date.
		// Current time as MySQL DateTime type string.
		String todayDateTime = Converter.toMySQLDateTime(date, false);

        try {
			Connection conn = new DBConnection().getConnection(false);
	        try {
	        	dbName = "Account".toLowerCase();
				// One prepared, updatable query per key. Its result serves as the update target
				// when a row comes back, and as the insert target otherwise.
				PreparedStatement stat = conn.prepareStatement("SELECT * FROM " + dbName + " WHERE AccountID = ? AND CompanyCode = ? AND IfCustomer = ?",
						ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_UPDATABLE);
				ResultSet rs = null;
				// The value list mirrors the key only so the duplicate message can show ID and
				// company.
				ArrayList<String> fields = new ArrayList<String>();
				ArrayList<Object> values = new ArrayList<Object>();

				// Initialize the fields of query conditions.
				fields.add("AccountID");
				fields.add("CompanyCode");
				fields.add("IfCustomer");

				// Initialize the values of query conditions with null.
				values.add(null);
				values.add(null);
				values.add(null);

				InputStream inp = null;
		        try {
					inp = new FileInputStream(fileFullName);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}

				int updateLines = 0;	// Number of updated rows.
				int addLines = 0;		// Number of added lines.

				Workbook wb = null;
				try {
					wb = WorkbookFactory.create(inp);
				} catch (InvalidFormatException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}

				try {
					doc.insertString(doc.getLength(), new StringBuilder("\n").append(displayStrings.getString("CustSupMaster")).append(displayStrings.getString("File")).append("\n").toString(), null);
					doc.insertString(doc.getLength(), new StringBuilder(displayStrings.getString("Importing")).append(overrideACCheckBox.getText()).append("\n").toString(), null);
				} catch (BadLocationException e) {
				}

				try {
					if (inp != null) inp.close();
				} catch (IOException e) {
				}
				Sheet sheet = wb.getSheetAt(0);
				int rows = sheet.getLastRowNum();
				for (int i = 1; i <= rows; i++) {
					Row row = sheet.getRow(i);

					if (row != null) {
						int j = 0;
						Cell cell = row.getCell(j);
						String acID = "";
						// A missing ID cell is a blue warning and the row is skipped; a blank ID
						// is handled the same way below.
						if (cell == null) {
							try {
								String message = MessageFormat.format(displayStrings.getString("error01"), displayStrings.getString("AccountID"));
								doc.insertString(doc.getLength(), new StringBuilder("* ").append(errorMessages.getString("3-10000")).append("：").append(errorMessages.getString("Line")).append(i+1).append(": ").append(message).append(displayStrings.getString("Skip")).append("\n").toString(), setForWarning);
							} catch (BadLocationException e) {
							}
						} else {
							acID = cell.toString().trim();
							if (acID.equals("")) {
								try {
									String message = MessageFormat.format(displayStrings.getString("error02"), errorMessages.getString("AccountID"));
									doc.insertString(doc.getLength(), new StringBuilder("* ").append(errorMessages.getString("3-10000")).append("：").append(errorMessages.getString("Line")).append(i+1).append(": ").append(message).append(displayStrings.getString("Skip")).append("\n").toString(), setForWarning);
								} catch (BadLocationException e) {
								}
							} else {
								values.set(0, acID);

								cell = row.getCell(1);
					        	// The company code from column B is read with getStringCellValue,
					        	// i.e. as text.
					        	String acCompany = cell.getStringCellValue().trim();
								values.set(1, acCompany);

								cell = row.getCell(2);
								boolean ifCustomer = true;
								// IfCustomer is true when column C is missing or not a boolean,
								// matching the default in checkAC.
								if (cell == null || cell.getCellType() != Cell.CELL_TYPE_BOOLEAN) {
									ifCustomer = true;
								} else {
									ifCustomer = cell.getBooleanCellValue();
								}
								values.set(2, ifCustomer);
								stat.setString(1, acID);
								stat.setString(2, acCompany);
								stat.setBoolean(3, ifCustomer);
								// A new result is fetched for every row, and rs is replaced each
								// time.
								rs = stat.executeQuery();
								if (rs != null && rs.next()) {
									// The account is already exist in the account table.
									String acType = "";	// Account Type: Customer or Supplier.
									if (ifCustomer) {
										acType = errorMessages.getString("Customer");
									} else {
										acType = errorMessages.getString("Supplier");
									}
									String message = MessageFormat.format(errorMessages.getString("3-10019"), acType, values.get(0) + "-" + values.get(1));
						        	try {
						        		// With override, a blue note is written and execution
						        		// falls through to the column updates below. Without it, a
						        		// red line is written and continue skips the row.
						        		if (overrideACCheckBox.isSelected()) {
											doc.insertString(doc.getLength(), new StringBuilder("* ").append(errorMessages.getString("3-10000")).append("：").append(errorMessages.getString("Line")).append(i+1).append(": ").append(message).append("\n").toString(), setForWarning);
										} else {
											String errorMsg = MessageFormat.format(errorMessages.getString("4-10152"), i+1, j+1, importFileText.getText().trim());
											doc.insertString(doc.getLength(), new StringBuilder("* ").append(errorMsg).append("(").append(message).append(displayStrings.getString("Skip")).append(")\n").toString(), setForError);

											// Skip the existing account when overriding is not allowed.
											continue;
										}
									} catch (BadLocationException e) {
									}

						        	// Execute the update statement to overriding the account info.
									rs.updateString("Status", row.getCell(3).toString().trim());

									// From here each text column is trimmed and cut to a maximum
									// length, and a missing cell writes "". For example, a
									// 75-character name keeps 60. Limits: Name 60, NameinForeign
									// 60, Address 40, City 15, Province 20, Country 3, PostalCode
									// 6, Tel 20, Fax 20, WebSite 40, email 40, BriefName 10,
									// SalesCode 4.
									cell = row.getCell(4);
									if (cell != null) {
										int length = Math.min(cell.toString().trim().length(), 60);
										rs.updateString("Name", cell.toString().trim().substring(0, length));
							        } else {
										rs.updateString("Name", "");
									}

									cell = row.getCell(5);
									if (cell != null) {
										int length = Math.min(cell.toString().trim().length(), 60);
										rs.updateString("NameinForeign", cell.toString().trim().substring(0, length));
							        } else {
										rs.updateString("NameinForeign", "");
									}

									cell = row.getCell(6);
									if (cell != null) {
										int length = Math.min(cell.toString().trim().length(), 40);
										rs.updateString("Address", cell.toString().trim().substring(0, length));
									} else {
										rs.updateString("Address", "");
									}

									cell = row.getCell(7);
									if (cell != null) {
										int length = Math.min(cell.toString().trim().length(), 15);
										rs.updateString("City", cell.toString().trim().substring(0, length));
									} else {
										rs.updateString("City", "");
									}

									cell = row.getCell(8);
									if (cell != null) {
										int length = Math.min(cell.toString().trim().length(), 20);
										rs.updateString("Province", cell.toString().trim().substring(0, length));
									} else {
										rs.updateString("Province", "");
									}
									cell = row.getCell(9);
									if (cell != null) {
										int length = Math.min(cell.toString().trim().length(), 3);
										rs.updateString("Country", cell.toString().trim().substring(0, length));
									} else {
										rs.updateString("Country", "");
									}
									cell = row.getCell(10);
									if (cell != null) {
										int length = Math.min(cell.toString().trim().length(), 6);
										rs.updateString("PostalCode", cell.toString().trim().substring(0, length));
									} else {
										rs.updateString("PostalCode", "");
									}
									cell = row.getCell(11);
									if (cell != null) {
										int length = Math.min(cell.toString().trim().length(), 20);
										rs.updateString("Tel", cell.toString().trim().substring(0, length));
									} else {
										rs.updateString("Tel", "");
									}
									cell = row.getCell(12);
									if (cell != null) {
										int length = Math.min(cell.toString().trim().length(), 20);
										rs.updateString("Fax", cell.toString().trim().substring(0, length));
									} else {
										rs.updateString("Fax", "");
									}
									cell = row.getCell(13);
									if (cell != null) {
										int length = Math.min(cell.toString().trim().length(), 40);
										rs.updateString("WebSite", cell.toString().trim().substring(0, length));
									} else {
										rs.updateString("WebSite", "");
									}
									cell = row.getCell(14);
									if (cell != null) {
										int length = Math.min(cell.toString().trim().length(), 40);
										rs.updateString("email", cell.toString().trim().substring(0, length));
									} else {
										rs.updateString("email", "");
									}
									cell = row.getCell(15);
									if (cell != null) {
										int length = Math.min(cell.toString().trim().length(), 10);
										rs.updateString("BriefName", cell.toString().trim().substring(0, length));
									} else {
										rs.updateString("BriefName", "");
									}
									cell = row.getCell(16);
									if (cell != null) {
										int length = Math.min(cell.toString().trim().length(), 4);
										rs.updateString("SalesCode", cell.toString().trim().substring(0, length));
									} else {
										rs.updateString("SalesCode", "");
									}
									// Account currency from column R is written trimmed but not
									// truncated.
									rs.updateString("AccountCurrency", row.getCell(17).toString().trim());
									// Numeric credit limits are cast to int before being stored as
									// a double, so 1500.75 becomes 1500; any other cell type gives
									// 0.
									cell = row.getCell(18);
									int intValue = 0;
									if (cell != null && cell.getCellType() == Cell.CELL_TYPE_NUMERIC) {
										intValue = (int)cell.getNumericCellValue();
									}
									rs.updateDouble("CreditLimit", intValue);
									// Payment term is cut to 3 characters.
									cell = row.getCell(19);
									if (cell != null) {
										int length = Math.min(cell.toString().trim().length(), 3);
										rs.updateString("PaymentTerm", cell.toString().trim().substring(0, length));
									} else {
										rs.updateString("PaymentTerm", "");
									}
									// Order limit uses the same int cast, e.g. 99.9 becomes 99.
									cell = row.getCell(20);
									intValue = 0;
									if (cell != null && cell.getCellType() == Cell.CELL_TYPE_NUMERIC) {
										intValue = (int)cell.getNumericCellValue();
									}
									rs.updateDouble("OrderLimit", intValue);
									// Only numeric cells change LastTransDate and
									// LastStockingDate. Otherwise the stored value stays on
									// update, or the column is not set on insert. The new Date
									// assigned first is never written.
									cell = row.getCell(21);
									Date temDate = new Date();
									if (cell != null && cell.getCellType() == Cell.CELL_TYPE_NUMERIC) {
										temDate = cell.getDateCellValue();
										String forUpdateDate = Converter.toMySQLDateTime(temDate, true);
										rs.updateString("LastTransDate", forUpdateDate);
									}
									cell = row.getCell(22);
									temDate = new Date();
									if (cell != null && cell.getCellType() == Cell.CELL_TYPE_NUMERIC) {
										temDate = cell.getDateCellValue();
										String forUpdateDate = Converter.toMySQLDateTime(temDate, true);
										rs.updateString("LastStockingDate", forUpdateDate);
									}
									// SecurityLevel keeps one character. Absent cell gives "1";
									// numeric 3 gives "3"; numeric 12 gives "12", cut to "1";
									// string "AB" gives "A". The cut length comes from
									// cell.toString, so a blank cell has length 0 and stores an
									// empty string.
									cell = row.getCell(23);
									String strValue = "1";
									if (cell != null) {
										int length = Math.min(cell.toString().trim().length(), 1);
										if (cell.getCellType() == Cell.CELL_TYPE_NUMERIC) {
											int temInt = (int)cell.getNumericCellValue();
											strValue = Integer.toString(temInt);
										} else if (cell.getCellType() == Cell.CELL_TYPE_STRING) {
											strValue = cell.toString().trim();
										}
										strValue = strValue.substring(0, length);
									}
									rs.updateString("SecurityLevel", strValue);
									// ParentCompany is cut to 6 characters, SubLedgerCode to 3 and
									// ContactPerson to 20.
									cell = row.getCell(24);
									if (cell != null) {
										int length = Math.min(cell.toString().trim().length(), 6);
										rs.updateString("ParentCompany", cell.toString().trim().substring(0, length));
									} else {
										rs.updateString("ParentCompany", "");
									}
									cell = row.getCell(25);
									if (cell != null) {
										int length = Math.min(cell.toString().trim().length(), 3);
										rs.updateString("SubLedgerCode", cell.toString().trim().substring(0, length));
									} else {
										rs.updateString("SubLedgerCode", "");
									}
									cell = row.getCell(26);
									if (cell != null) {
										int length = Math.min(cell.toString().trim().length(), 20);
										rs.updateString("ContactPerson", cell.toString().trim().substring(0, length));
									} else {
										rs.updateString("ContactPerson", "");
									}
									// Sex takes the value of a boolean cell; any other or missing
									// cell stores true.
									cell = row.getCell(27);
									if (cell != null) {
										if (cell.getCellType() != Cell.CELL_TYPE_BOOLEAN) {
											rs.updateBoolean("Sex", true);
										} else {
											rs.updateBoolean("Sex", cell.getBooleanCellValue());
										}
									} else {
										rs.updateBoolean("Sex", true);
									}
									// ContactPersonTel is cut to 20, ContactPersonEmail to 40,
									// Remark to 60, datecodeFormat to 10 and PackageIDFormat to
									// 15.
									cell = row.getCell(28);
									if (cell != null) {
										int length = Math.min(cell.toString().trim().length(), 20);
										rs.updateString("ContactPersonTel", cell.toString().trim().substring(0, length));
									} else {
										rs.updateString("ContactPersonTel", "");
									}
									cell = row.getCell(29);
									if (cell != null) {
										int length = Math.min(cell.toString().trim().length(), 40);
										rs.updateString("ContactPersonEmail", cell.toString().trim().substring(0, length));
									} else {
										rs.updateString("ContactPersonEmail", "");
									}
									cell = row.getCell(30);
									if (cell != null) {
										int length = Math.min(cell.toString().trim().length(), 60);
										rs.updateString("Remark", cell.toString().trim().substring(0, length));
									} else {
										rs.updateString("Remark", "");
									}
									cell = row.getCell(31);
									if (cell != null) {
										int length = Math.min(cell.toString().trim().length(), 10);
										rs.updateString("datecodeFormat", cell.toString().trim().substring(0, length));
									} else {
										rs.updateString("datecodeFormat", "");
									}
									cell = row.getCell(32);
									if (cell != null) {
										int length = Math.min(cell.toString().trim().length(), 15);
										rs.updateString("PackageIDFormat", cell.toString().trim().substring(0, length));
									} else {
										rs.updateString("PackageIDFormat", "");
									}
									// Only updates stamp UpdateBy and UpdateTime. Inserts stamp
									// AddBy and AddTime and leave UpdateBy empty.
									rs.updateString("UpdateBy", curUser.getUserName());
									rs.updateString("UpdateTime", todayDateTime);

									// updateRow writes all the buffered column changes of the
									// current row to the table at once.
									rs.updateRow();

									updateLines += 1;
									try {
										String msg = MessageFormat.format(errorMessages.getString("2-10005"), acID);
										doc.insertString(doc.getLength(), msg + "\n", null);
									} catch (BadLocationException e) {
										e.printStackTrace();
									}
								} else {
									// The account is not yet in the account table, insert a new row.
									rs.moveToInsertRow();

									// The insert branch sets the three key columns, then applies
									// the same column mapping and limits as the update branch.
									rs.updateString("AccountID", acID);
									rs.updateString("CompanyCode", acCompany);
									rs.updateBoolean("ifCustomer", ifCustomer);
									rs.updateString("Status", row.getCell(3).toString().trim());

									cell = row.getCell(4);
									if (cell != null) {
										int length = Math.min(cell.toString().trim().length(), 60);
										rs.updateString("Name", cell.toString().trim().substring(0, length));
							        } else {
										rs.updateString("Name", "");
									}

									cell = row.getCell(5);
									if (cell != null) {
										int length = Math.min(cell.toString().trim().length(), 60);
										rs.updateString("NameinForeign", cell.toString().trim().substring(0, length));
							        } else {
										rs.updateString("NameinForeign", "");
									}

									cell = row.getCell(6);
									if (cell != null) {
										int length = Math.min(cell.toString().trim().length(), 40);
										rs.updateString("Address", cell.toString().trim().substring(0, length));
									} else {
										rs.updateString("Address", "");
									}

									cell = row.getCell(7);
									if (cell != null) {
										int length = Math.min(cell.toString().trim().length(), 15);
										rs.updateString("City", cell.toString().trim().substring(0, length));
									} else {
										rs.updateString("City", "");
									}

									cell = row.getCell(8);
									if (cell != null) {
										int length = Math.min(cell.toString().trim().length(), 20);
										rs.updateString("Province", cell.toString().trim().substring(0, length));
									} else {
										rs.updateString("Province", "");
									}
									cell = row.getCell(9);
									if (cell != null) {
										int length = Math.min(cell.toString().trim().length(), 3);
										rs.updateString("Country", cell.toString().trim().substring(0, length));
									} else {
										rs.updateString("Country", "");
									}
									cell = row.getCell(10);
									if (cell != null) {
										int length = Math.min(cell.toString().trim().length(), 6);
										rs.updateString("PostalCode", cell.toString().trim().substring(0, length));
									} else {
										rs.updateString("PostalCode", "");
									}
									cell = row.getCell(11);
									if (cell != null) {
										int length = Math.min(cell.toString().trim().length(), 20);
										rs.updateString("Tel", cell.toString().trim().substring(0, length));
									} else {
										rs.updateString("Tel", "");
									}
									cell = row.getCell(12);
									if (cell != null) {
										int length = Math.min(cell.toString().trim().length(), 20);
										rs.updateString("Fax", cell.toString().trim().substring(0, length));
									} else {
										rs.updateString("Fax", "");
									}
									cell = row.getCell(13);
									if (cell != null) {
										int length = Math.min(cell.toString().trim().length(), 40);
										rs.updateString("WebSite", cell.toString().trim().substring(0, length));
									} else {
										rs.updateString("WebSite", "");
									}
									cell = row.getCell(14);
									if (cell != null) {
										int length = Math.min(cell.toString().trim().length(), 40);
										rs.updateString("email", cell.toString().trim().substring(0, length));
									} else {
										rs.updateString("email", "");
									}
									cell = row.getCell(15);
									if (cell != null) {
										int length = Math.min(cell.toString().trim().length(), 10);
										rs.updateString("BriefName", cell.toString().trim().substring(0, length));
									} else {
										rs.updateString("BriefName", "");
									}
									cell = row.getCell(16);
									if (cell != null) {
										int length = Math.min(cell.toString().trim().length(), 4);
										rs.updateString("SalesCode", cell.toString().trim().substring(0, length));
									} else {
										rs.updateString("SalesCode", "");
									}
									rs.updateString("AccountCurrency", row.getCell(17).toString().trim());
									cell = row.getCell(18);
									int intValue = 0;
									if (cell != null && cell.getCellType() == Cell.CELL_TYPE_NUMERIC) {
										intValue = (int)cell.getNumericCellValue();
									}
									rs.updateDouble("CreditLimit", intValue);
									cell = row.getCell(19);
									if (cell != null) {
										int length = Math.min(cell.toString().trim().length(), 3);
										rs.updateString("PaymentTerm", cell.toString().trim().substring(0, length));
									} else {
										rs.updateString("PaymentTerm", "");
									}
									cell = row.getCell(20);
									intValue = 0;
									if (cell != null && cell.getCellType() == Cell.CELL_TYPE_NUMERIC) {
										intValue = (int)cell.getNumericCellValue();
									}
									rs.updateDouble("OrderLimit", intValue);
									cell = row.getCell(21);
									Date temDate = new Date();
									if (cell != null && cell.getCellType() == Cell.CELL_TYPE_NUMERIC) {
										temDate = cell.getDateCellValue();
										String forUpdateDate = Converter.toMySQLDateTime(temDate, true);
										rs.updateString("LastTransDate", forUpdateDate);
									}
									cell = row.getCell(22);
									temDate = new Date();
									if (cell != null && cell.getCellType() == Cell.CELL_TYPE_NUMERIC) {
										temDate = cell.getDateCellValue();
										String forUpdateDate = Converter.toMySQLDateTime(temDate, true);
										rs.updateString("LastStockingDate", forUpdateDate);
									}
									cell = row.getCell(23);
									String strValue = "1";
									if (cell != null) {
										int length = Math.min(cell.toString().trim().length(), 1);
										if (cell.getCellType() == Cell.CELL_TYPE_NUMERIC) {
											int temInt = (int)cell.getNumericCellValue();
											strValue = Integer.toString(temInt);
										} else if (cell.getCellType() == Cell.CELL_TYPE_STRING) {
											strValue = cell.toString().trim();
										}
										strValue = strValue.substring(0, length);
									}
									rs.updateString("SecurityLevel", strValue);
									cell = row.getCell(24);
									if (cell != null) {
										int length = Math.min(cell.toString().trim().length(), 6);
										rs.updateString("ParentCompany", cell.toString().trim().substring(0, length));
									} else {
										rs.updateString("ParentCompany", "");
									}
									cell = row.getCell(25);
									if (cell != null) {
										int length = Math.min(cell.toString().trim().length(), 3);
										rs.updateString("SubLedgerCode", cell.toString().trim().substring(0, length));
									} else {
										rs.updateString("SubLedgerCode", "");
									}
									cell = row.getCell(26);
									if (cell != null) {
										int length = Math.min(cell.toString().trim().length(), 20);
										rs.updateString("ContactPerson", cell.toString().trim().substring(0, length));
									} else {
										rs.updateString("ContactPerson", "");
									}
									cell = row.getCell(27);
									if (cell != null) {
										if (cell.getCellType() != Cell.CELL_TYPE_BOOLEAN) {
											rs.updateBoolean("Sex", true);
										} else {
											rs.updateBoolean("Sex", cell.getBooleanCellValue());
										}
									} else {
										rs.updateBoolean("Sex", true);
									}
									cell = row.getCell(28);
									if (cell != null) {
										int length = Math.min(cell.toString().trim().length(), 20);
										rs.updateString("ContactPersonTel", cell.toString().trim().substring(0, length));
									} else {
										rs.updateString("ContactPersonTel", "");
									}
									cell = row.getCell(29);
									if (cell != null) {
										int length = Math.min(cell.toString().trim().length(), 40);
										rs.updateString("ContactPersonEmail", cell.toString().trim().substring(0, length));
									} else {
										rs.updateString("ContactPersonEmail", "");
									}
									cell = row.getCell(30);
									if (cell != null) {
										int length = Math.min(cell.toString().trim().length(), 60);
										rs.updateString("Remark", cell.toString().trim().substring(0, length));
									} else {
										rs.updateString("Remark", "");
									}
									cell = row.getCell(31);
									if (cell != null) {
										int length = Math.min(cell.toString().trim().length(), 10);
										rs.updateString("datecodeFormat", cell.toString().trim().substring(0, length));
									} else {
										rs.updateString("datecodeFormat", "");
									}
									cell = row.getCell(32);
									if (cell != null) {
										int length = Math.min(cell.toString().trim().length(), 15);
										rs.updateString("PackageIDFormat", cell.toString().trim().substring(0, length));
									} else {
										rs.updateString("PackageIDFormat", "");
									}
									// A new account records its creator and add time, with
									// UpdateBy left empty.
									rs.updateString("AddBy", curUser.getUserName());
									rs.updateString("AddTime", todayDateTime);
									rs.updateString("UpdateBy", "");
									// insertRow writes the row; moveToCurrentRow leaves the insert
									// row before the next lookup.
									rs.insertRow();
									rs.moveToCurrentRow();
									addLines += 1;
									try {
										String msg = MessageFormat.format(errorMessages.getString("2-10006"), acID);
										doc.insertString(doc.getLength(), msg + "\n", null);
									} catch (BadLocationException e) {
										e.printStackTrace();
									}
								}
							}
						}
					}
				}

				try {
					// msg02 reports total, updated and added rows, e.g. 4 updates and 6 inserts
					// give 10, 4, 6.
					String message = MessageFormat.format(displayStrings.getString("msg02"), updateLines + addLines, updateLines, addLines);
					doc.insertString(doc.getLength(), message + "\n", null);
				} catch (BadLocationException e) {
				}

				// Closes the result of the last lookup, the statement and the connection.
				try {
					if (rs != null)
						rs.close();
					stat.close();
					conn.close();
				} catch (SQLException e) {
					e.printStackTrace();
				}

		    } catch (SQLException e) {
			    // A database error after connecting ends the import with a dialog and closes the
			    // connection.
			    JOptionPane.showMessageDialog(this, "Problem in save data to database. Error Message:\n" + e);
			    e.printStackTrace();
			    try {
			    	conn.close();
			    } catch (SQLException e1) {
			    }
			}
        } catch (SQLException e) {
		    // Failure to obtain a connection is reported in a dialog.
		    JOptionPane.showMessageDialog(this, "Problem in database connection. Error Message:\n" + e);
		    e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

    // 导入货位对照表文件
    private void importWHCBButtonActionPerformed(java.awt.event.ActionEvent e) {
        String fileName = getFileName();
        if (fileName != null) {
            if (checkWHCB(fileName)) {
                String message = MessageFormat.format(displayStrings.getString("msg03"), fileName, displayStrings.getString("WarehouseChamber") + displayStrings.getString("File")) + "\n (" + overrideWHCBCheckBox.getText().trim() + ")";
                int result = JOptionPane.showConfirmDialog(this, message, "Confirmation", JOptionPane.YES_NO_OPTION);
                // 0 is JOptionPane.YES_OPTION, so Yes runs the import and anything else logs the
                // cancel note.
                if (result == 0) {
                    saveWHCBData(fileName);
                } else {
                    try {
                        doc.insertString(doc.getLength(), "* " + errorMessages.getString("2-10004") + "\n", setForWarning);
                    } catch (BadLocationException ex) {
                    }
                }
            } else {
                try {
                    String message = MessageFormat.format(displayStrings.getString("error03"), fileName);
                    doc.insertString(doc.getLength(), "* " + message + "\n", setForError);
                } catch (BadLocationException ex) {
                }
            }
        }
    }

    // 保存货位对照表数据
    private void saveWHCBData(String fileFullName) {
        // Imports warehouse chamber rows keyed by warehouse, row and column. An existing key gets
        // its Description updated when override is on, and is logged and skipped otherwise; a new
        // key is inserted. Rows with a missing or blank key cell are skipped with a warning.
        try {
            Connection conn = new DBConnection().getConnection(false);
            try {
                dbName = "WarehouseChamber".toLowerCase();
                ResultSet rs = null;

                //initialization
                ArrayList<String> fields = new ArrayList<>();
                ArrayList<Object> values = new ArrayList<>();

                fields.add("WarehouseCode");
                fields.add("Row");
                fields.add("ColForRow");

                values.add(null);
                values.add(null);
                values.add(null);

                // String.join puts the separator only between names, so the query reads "SELECT *
                // FROM warehousechamber WHERE WarehouseCode = ? AND Row = ? AND ColForRow = ?".
                // Parameter order follows the fields list, which the three setString calls below
                // must match.
                String sql = "SELECT * FROM " + dbName + " WHERE " + String.join(" = ? AND ", fields) + " = ?";
                PreparedStatement stat = conn.prepareStatement(sql, ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_UPDATABLE);

                //open the specified Excel®file
                InputStream inp = null;
                try {
                    inp = new FileInputStream(fileFullName);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }

                //update the record if existed or add a new one if not existed.
                int updateLines = 0;
                int addLines = 0;

                Workbook wb = null;
                try {
                    wb = WorkbookFactory.create(inp);
                } catch (InvalidFormatException ex) {
                    ex.printStackTrace();
                } catch (IOException ex) {
                    ex.printStackTrace();
                }

                try {
                    doc.insertString(doc.getLength(), "\n" + displayStrings.getString("WarehouseChamber") + displayStrings.getString("File") + "\n", null);
                    doc.insertString(doc.getLength(), displayStrings.getString("Importing") + overrideWHCBCheckBox.getText() + "\n", null);
                } catch (BadLocationException ex) {
                }

                try {
                    if (inp != null) inp.close();
                } catch (IOException ex) {
                }
                // 获取第一张表
                Sheet sheet = wb.getSheetAt(0);
                // 获取最后一行的行数
                int rows = sheet.getLastRowNum();
                // 不获取表头，表头从第一行开始
                for (int i = 1; i <= rows; i++) {
                    Row row = sheet.getRow(i); // 获取行
                    if (row != null) {
                        // 获取单元格（注意：下标从0开始）
                        Cell cell1 = row.getCell(0);
                        Cell cell2 = row.getCell(1);
                        Cell cell3 = row.getCell(2);
                        // All three key cells, in columns A, B and C, must be present. A missing
                        // one logs a warning and skips the row.
                        if (cell1 != null && cell2 != null && cell3 != null) {
                            // 获取单元格内容
                            String wh = cell1.toString().trim();
                            String whrow = cell2.toString().trim();
                            String whcol = cell3.toString().trim();
                            // Values that trim to empty are rejected in the same way, via the
                            // warning in the else branch.
                            if (!wh.equals("") && !whrow.equals("") && !whcol.equals("")) {
                                // 预先定义好数组
                                values.set(0, wh);
                                values.set(1, whrow);
                                values.set(2, whcol);

                                //如果存在则更新，否则就添加
                                stat.setString(1, wh);
                                stat.setString(2, whrow);
                                stat.setString(3, whcol);
                                rs = stat.executeQuery();

                                if (rs != null && rs.next()) {
                                    String message = MessageFormat.format(errorMessages.getString("3-10019"), displayStrings.getString("RowColumn"), values.get(0) + "-" + values.get(1) + "+" + values.get(2));

                                    try {
                                        // Without override a red line is written and continue
                                        // skips the row. With override a blue note is written and
                                        // the update below runs.
                                        if (!overrideWHCBCheckBox.isSelected()) {
                                            String errorMsg = MessageFormat.format(displayStrings.getString("error04"), i + 1, fileFullName);
                                            doc.insertString(doc.getLength(), "* " + errorMsg + "(" + message + displayStrings.getString("Skip") + ")\n", setForError);
                                            continue;
                                        } else {
                                            doc.insertString(doc.getLength(), "* " + errorMessages.getString("3-10000") + "：" + errorMessages.getString("Line") + (i + 1) + ": " + message + "\n", setForWarning);
                                        }

                                    } catch (BadLocationException ex) {
                                    }

                                    //否则就更新
                                    cell1 = row.getCell(3); // Description
                                    // Description from column D is cut to 30 characters, and a
                                    // missing cell writes "".
                                    if (cell1 != null) {
                                        int length = Math.min(cell1.toString().trim().length(), 30);
                                        rs.updateString("Description", cell1.toString().trim().substring(0, length));
                                    } else {
                                        rs.updateString("Description", "");
                                    }
                                    // Only Description changes on update, since the key columns
                                    // already match.
                                    rs.updateRow();
                                    updateLines++;
                                    //提示正常更新了一条记录
                                    try {
                                        String msg = MessageFormat.format(errorMessages.getString("2-10005"), displayStrings.getString("RowColumn") + ":(" + wh + "-" + whrow + "+" + whcol + ")");
                                        doc.insertString(doc.getLength(), msg + "\n", null);
                                    } catch (BadLocationException ex) {
                                        ex.printStackTrace();
                                    }
                                } else {
                                    //不存在则添加
                                    rs.moveToInsertRow();

                                    // A new location stores the three key values as trimmed
                                    // strings.
                                    rs.updateString("WarehouseCode", wh);
                                    rs.updateString("Row", whrow);
                                    rs.updateString("ColForRow", whcol);

                                    cell1 = row.getCell(3); // Description
                                    if (cell1 != null) {
                                        int length = Math.min(cell1.toString().trim().length(), 30);
                                        rs.updateString("Description", cell1.toString().trim().substring(0, length));
                                    } else {
                                        rs.updateString("Description", "");
                                    }
                                    // insertRow writes the row; moveToCurrentRow returns from the
                                    // insert row before the next query.
                                    rs.insertRow();
                                    rs.moveToCurrentRow();

                                    addLines++;

                                    //提示正常添加了一条记录
                                    try {
                                        String msg = MessageFormat.format(errorMessages.getString("2-10006"), displayStrings.getString("RowColumn") + ":(" + wh + "-" + whrow + "+" + whcol + ")");
                                        doc.insertString(doc.getLength(), msg + "\n", null);
                                    } catch (BadLocationException ex) {
                                        ex.printStackTrace();
                                    }
                                }
                            } else {
                                try {
                                    String message = MessageFormat.format(displayStrings.getString("error02"), displayStrings.getString("RowColumn"));
                                    doc.insertString(doc.getLength(), "* " + errorMessages.getString("3-10000") + "：" + errorMessages.getString("Line") + (i + 1) + ": " + message + displayStrings.getString("Skip") + "\n", setForWarning);
                                } catch (BadLocationException ex) {
                                }
                            }
                        } else {
                            try {
                                String message = MessageFormat.format(displayStrings.getString("error01"), displayStrings.getString("RowColumn"));
                                doc.insertString(doc.getLength(), "* " + errorMessages.getString("3-10000") + "：" + errorMessages.getString("Line") + (i + 1) + ": " + message + displayStrings.getString("Skip") + "\n", setForWarning);
                            } catch (BadLocationException ex) {
                            }
                        }
                    }
                }

                //导入完成，显示统计结果
                try {
                    // msg02 reports total, updated and added locations.
                    String message = MessageFormat.format(displayStrings.getString("msg02"), updateLines + addLines, updateLines, addLines);
                    doc.insertString(doc.getLength(), message + "\n", null);
                } catch (BadLocationException ex) {
                }

                try {
                    if (rs != null) {
                        rs.close();
                    }
                    stat.close();
                    conn.close();

                } catch (SQLException ex) {
                    ex.printStackTrace();
                }
            } catch (SQLException ex) {
                // A database error here is written to the log in red together with the exception
                // text, rather than shown in a dialog. The connection is then closed.
                try {
                    String message = MessageFormat.format(displayStrings.getString("error03"), fileFullName);
                    doc.insertString(doc.getLength(), "* " + message + errorMessages.getString("4-10001") + ":\n" + ex + "\n", setForError);
                } catch (BadLocationException ex1) {
                    ex1.printStackTrace();
                }
                ex.printStackTrace();
                try {
                    conn.close();
                } catch (SQLException e1) {
                }
            }
        } catch (SQLException ex) {
            JOptionPane.showMessageDialog(this, "Problem in database connection. Error Message:\n" + ex);
            ex.printStackTrace();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Check-only path for the location file; the result is discarded.
     */
    private void checkWHCBButtonActionPerformed(ActionEvent e) {
        String fileName = getFileName();
        if (fileName != null) {
            checkWHCB(fileName);
        }
    }

    // 检测货位对照表
    private boolean checkWHCB(String fileFullName) {
        // Validates the warehouse chamber workbook. The header must read WarehouseCode, Row,
        // ColForRow, Description. Per row, the warehouse must exist and be active, and row and
        // column codes must each be one or two characters. An existing location follows the
        // override box.
        boolean result = true;
        //open the specified Excel®file
        messageTextPane.setText("");

        InputStream inp = null;
        try {
            inp = new FileInputStream(fileFullName);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

        Workbook wb = null;
        try {
            wb = WorkbookFactory.create(inp);
        } catch (InvalidFormatException ex) {
            ex.printStackTrace();
        } catch (IOException ex) {
            ex.printStackTrace();
        }

        // The log opens with a caption, the template tooltip in blue, and the Checking word
        // followed by the override text.
        try {
            doc.insertString(doc.getLength(), displayStrings.getString("CustSupMaster") + displayStrings.getString("File") + "\n", null);
            doc.insertString(doc.getLength(), checkWHCBButton.getToolTipText() + "\n", setForWarning);
            doc.insertString(doc.getLength(), displayStrings.getString("Checking") + overrideWHCBCheckBox.getText() + "\n", null);
        } catch (BadLocationException ex) {
        }

        try {
            if (inp != null) inp.close();
        } catch (IOException ex) {
        }
        if (wb == null) {
            String message = MessageFormat.format(errorMessages.getString("4-10151"), fileFullName, displayStrings.getString("CustSupMaster") + displayStrings.getString("File"));
            try {
                doc.insertString(doc.getLength(), "* " + message + "\n", setForError);
            } catch (BadLocationException ex) {}
            JOptionPane.showMessageDialog(this, message);
            return false;
        }
        // 获取第一张表
        Sheet sheet = wb.getSheetAt(0);
        // 检查表头各列是否正确
        int k = 4;
        // Same four-cell header read as the other checks; a missing header row throws inside the
        // try and returns false.
        ArrayList<String> headerCol = new ArrayList<>();
        for (int i = 0; i < k; i++) {
            Row row = sheet.getRow(0);
            Cell cell = null;
            try {
                cell = row.getCell(i);
            } catch (Exception ex) {
                String message = MessageFormat.format(errorMessages.getString("4-10151"), fileFullName, displayStrings.getString("CustSupMaster") + displayStrings.getString("File"));
                result = false;
                try {
                    doc.insertString(doc.getLength(), "* " + message + "\n", setForError);
                } catch (BadLocationException ex1) {
                }
                JOptionPane.showMessageDialog(this, message);
                return false;
            }
            if (cell != null) {
                headerCol.add(cell.toString().trim());
            }
        }

        // Any wrong or missing header name, in any of the four positions, rejects the whole file.
        if (headerCol.size() != k || !headerCol.get(0).equalsIgnoreCase("WarehouseCode") || !headerCol.get(1).equalsIgnoreCase("Row") || !headerCol.get(2).equalsIgnoreCase("ColForRow") || !headerCol.get(3).equalsIgnoreCase("Description")) {
            String message = MessageFormat.format(errorMessages.getString("4-10151"), fileFullName, displayStrings.getString("CustSupMaster") + displayStrings.getString("File"));
            result = false;
            try {
                doc.insertString(doc.getLength(), "* " + message + "\n", setForError);
            } catch (BadLocationException ex1) {
            }
            JOptionPane.showMessageDialog(this, message);
            return false;
        }
        // 获取最后一行的行数
        int rows = sheet.getLastRowNum();

        // 不获取表头,从第一行开始
        for (int i = 1; i <= rows; i++) {
            // 获取行
            Row row = sheet.getRow(i);
            if (row != null) {
                // Fresh condition lists per row, grown step by step to WarehouseCode, Row,
                // ColForRow for the final duplicate lookup.
                ArrayList<String> fields = new ArrayList<>();
                ArrayList<Object> values = new ArrayList<>();
                int j = 0;
                // 获取单元格
                Cell cell = row.getCell(j);
                if (cell != null) {
                    // 获取单元格内容
                    String cellValue = "";
                    if (cell != null) {
                        // 检测仓库
                        dbName = "Warehouse".toLowerCase();

                        cellValue = cell.toString().trim();
                        // 必须在仓库主档中存在
                        fields.add("WarehouseCode");
                        values.add(cellValue);

                        // An unknown warehouse writes a red line and fails the row.
                        if (!Check.isRecordExistFromDB(dbName, fields, values)) {
                            result = false;
                            String errorMsg = MessageFormat.format(errorMessages.getString("4-10152"), i + 1, j + 1, importFileText.getText().trim());
                            String message = MessageFormat.format(errorMessages.getString("4-10127"), "'" + cellValue + "'");
                            try {
                                doc.insertString(doc.getLength(), "* " + errorMsg + "(" + message + ")\n", setForError);
                            } catch (BadLocationException ex) {
                            }
                            message = MessageFormat.format(errorMessages.getString("3-10008"), errorMessages.getString("Warehouse"), cellValue);

                            // The check pauses on a Yes/No dialog for each row with an unknown
                            // warehouse. Yes opens the warehouse creation option via
                            // Check.showCreateOption when Security.checkIfUserCanAccessOption
                            // allows "WarehouseMaster"; otherwise a denial dialog appears. The row
                            // still counts as failed either way.
                            int result1 = JOptionPane.showConfirmDialog(null, message, null, JOptionPane.YES_NO_OPTION);
                            // 是
                            if (result1 == 0) {
                                String optionName = "WarehouseMaster";
                                if (Security.checkIfUserCanAccessOption(curUser, optionName)) {
                                    Warehouse productCreate = new Warehouse(false, curUser);
                                    // 显示窗口,并对相应的管理器赋值
                                    Check.showCreateOption(productCreate, optionName, errorMessages.getString("Warehouse") + " " + errorMessages.getString("Creation"));
                                } else {
                                    message = MessageFormat.format(errorMessages.getString("4-10155"), errorMessages.getString("Warehouse"));
                                    JOptionPane.showMessageDialog(this, message);
                                }
                            }
                        } else {
                            // 必须为有效状态
                            boolean active = Check.getBooleanFieldFromDB(dbName, fields, values, "Active");
                            // A warehouse whose Active flag is false fails the row.
                            if (!active) {
                                result = false;
                                String errorMsg = MessageFormat.format(errorMessages.getString("4-10152"), i + 1, j + 1, importFileText.getText().trim());
                                String message = MessageFormat.format(errorMessages.getString("4-10154"), cellValue);
                                try {
                                    doc.insertString(doc.getLength(), "* " + errorMsg + "(" + message + ")\n", setForError);
                                } catch (BadLocationException ex) {
                                }
                            } else {
                                // 继续检测列的内容是否符合标准
                                j = 1;
                                cell = row.getCell(j);
                                cellValue = "";
                                if (cell != null) {
                                    cellValue = cell.toString().trim();
                                    String errorMsg = MessageFormat.format(errorMessages.getString("4-10152"), i + 1, j + 1, importFileText.getText().trim());
                                    // The row code must be at most 2 characters and not blank,
                                    // e.g. "A1" passes and "A10" fails.
                                    if (cellValue.length() > 2) {
                                        result = false;
                                        String message = errorMessages.getString("CannotLongerThan") + 2;
                                        try {
                                            doc.insertString(doc.getLength(), "* " + errorMsg + "(" + message + ")\n", setForError);
                                        } catch (BadLocationException ex) {
                                        }
                                    } else if (cellValue.equals("")) {
                                        result = false;
                                        String message = MessageFormat.format(displayStrings.getString("error02"), displayStrings.getString("Row"));
                                        try {
                                            doc.insertString(doc.getLength(), "* " + errorMsg + "(" + message + ")\n", setForError);
                                        } catch (BadLocationException ex) {
                                        }
                                    } else {
                                        // A valid row code joins the conditions before the column
                                        // code is read.
                                        fields.add("Row");
                                        values.add(cellValue);

                                        j = 2;
                                        cell = row.getCell(j);
                                        cellValue = "";
                                        if (cell != null) {
                                            cellValue = cell.toString().trim();
                                            String errorMsg1 = MessageFormat.format(errorMessages.getString("4-10152"), i + 1, j + 1, importFileText.getText().trim());
                                            // The column code follows the same rule as the row
                                            // code: at most 2 characters and not blank.
                                            if (cellValue.length() > 2) {
                                                result = false;
                                                String message = errorMessages.getString("CannotLongerThan") + 2;
                                                try {
                                                    doc.insertString(doc.getLength(), "* " + errorMsg1 + "(" + message + ")\n", setForError);
                                                } catch (BadLocationException ex) {
                                                }
                                            } else if (cellValue.equals("")) {
                                                result = false;
                                                String message = MessageFormat.format(displayStrings.getString("error02"), displayStrings.getString("Column"));
                                                try {
                                                    doc.insertString(doc.getLength(), "* " + errorMsg1 + "(" + message + ")\n", setForError);
                                                } catch (BadLocationException ex) {
                                                }
                                            } else {
                                                fields.add("ColForRow");
                                                values.add(cellValue);

                                                dbName = "WarehouseChamber".toLowerCase();
                                                // An existing location is a blue note with override.
                                                // Without override it is an error and fails the
                                                // check.
                                                if (Check.isRecordExistFromDB(dbName, fields, values)) {
                                                    String message = MessageFormat.format(errorMessages.getString("3-10019"), displayStrings.getString("RowColumn"), values.get(0) + "-" + values.get(1) + "+" + values.get(2));
                                                    try {
                                                        if (overrideWHCBCheckBox.isSelected()) {
                                                            doc.insertString(doc.getLength(), "* " + errorMessages.getString("3-10000") + "：" + errorMessages.getString("Line") + (i + 1) + ": " + message + "\n", setForWarning);
                                                        } else {
                                                            result = false;
                                                            doc.insertString(doc.getLength(), "* " + errorMessages.getString("4-10001") + "：" + errorMessages.getString("Line") + (i + 1) + ": " + message + "\n", setForError);
                                                        }
                                                    } catch (BadLocationException ex) {
                                                    }
                                                }
                                            }
                                        } else {
                                            // A missing column cell fails the row.
                                            try {
                                                String message = MessageFormat.format(displayStrings.getString("error01"), displayStrings.getString("Column"));
                                                doc.insertString(doc.getLength(), "* " + errorMessages.getString("4-10001") + "：" + errorMessages.getString("Line") + (i + 1) + ": " + message + "\n", setForError);
                                            } catch (BadLocationException ex) {
                                            }
                                            result = false;
                                        }
                                    }
                                } else {
                                    // A missing row cell fails the row, written in red.
                                    try {
                                        String message = MessageFormat.format(displayStrings.getString("error01"), displayStrings.getString("Row"));
                                        doc.insertString(doc.getLength(), "* " + errorMessages.getString("3-10000") + "：" + errorMessages.getString("Line") + (i + 1) + ": " + message + "\n", setForError);
                                    } catch (BadLocationException ex) {
                                    }
                                    result = false;
                                }
                            }
                        }
                    } else {
                        result = false;
                        try {
                            String message = MessageFormat.format(displayStrings.getString("error01"), displayStrings.getString("Cell") + "(" + (i + 1) + "," + (j + 1) + ")");
                            doc.insertString(doc.getLength(), "* " + errorMessages.getString("4-10001") + "：" + errorMessages.getString("Line") + (i + 1) + ": " + message + "\n", setForError);
                        } catch (BadLocationException ex) {
                        }
                    }
                }
            }
        }

        //检测数据完成
        try {
            // msg01 reports the last row index as the row count.
            String message = MessageFormat.format(displayStrings.getString("msg01"), rows);
            doc.insertString(doc.getLength(), message + "\n", null);
        } catch (BadLocationException ex) {
        }

        return result;
    }

    private void overrideWHCBCheckBoxActionPerformed(ActionEvent evt) {
        //操作是否覆盖勾选框并变化名称
        setOverrideWHCB();

    }

    private void setOverrideWHCB() {
        if (overrideWHCBCheckBox.isSelected()) {
            overrideWHCBCheckBox.setText(displayStrings.getString("Override"));
        } else {
            overrideWHCBCheckBox.setText(displayStrings.getString("NotOverride"));
        }
    }

    private void checkPrdButtonActionPerformed(ActionEvent evt) {
        //操作检查基础资料按钮
        String fileName = getFileName();
        if (fileName != null) {
            checkProduct(fileName);
        }
    }

    /**
     * Validates the product master workbook. Per row it checks: product number length and
     * duplicates; Status, ProductClass, UOM and WeightUOM against typelist categories; the
     * company; and the primary supplier's existence and status. The per-row condition lists are
     * reshaped between lookups as described below.
     */
    private boolean checkProduct(String fileFullName) {
        boolean result = true;

        // Clearing the pane first means the log shows only this check.
        messageTextPane.setText("");

        InputStream inp = null;
        try {
            inp = new FileInputStream(fileFullName);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        Workbook wb = null;
        try {
            wb = WorkbookFactory.create(inp);
        } catch (InvalidFormatException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        try {
            doc.insertString(doc.getLength(), displayStrings.getString("ProductMaster") + displayStrings.getString("File") + "\n", null);
            doc.insertString(doc.getLength(), checkPrdButton.getToolTipText() + "\n", setForWarning);
            doc.insertString(doc.getLength(), displayStrings.getString("Checking") + overridePrdCheckBox.getText() + "\n", null);
        } catch (BadLocationException e) {}


        try {
            if (inp != null) inp.close();
        } catch (IOException e) {
        }
        if (wb == null) {
            String message = MessageFormat.format(errorMessages.getString("4-10151"), fileFullName, displayStrings.getString("ProductMaster") + displayStrings.getString("File"));
            try {
                doc.insertString(doc.getLength(), "* " + message + "\n", setForError);
            } catch (BadLocationException e) {}
            JOptionPane.showMessageDialog(this, message);
            return false;
        }
        Sheet sheet = wb.getSheetAt(0);
//        检查sheet中锁定的列，用try catch 方式防止改动字段数
        int k = 4;
        // Same header read as the other checks. Here the first four cells must read ProductNo,
        // Status, Description and ProductClass.
        ArrayList<String> headerCol = new ArrayList<String>();
        for (int i = 0; i < k; i++) {
            Row row = sheet.getRow(0);
            Cell cell = null;
            try {
                cell = row.getCell(i);
            } catch (Exception e) {
                //预计是字段数不对
                String message = MessageFormat.format(errorMessages.getString("4-10151"), fileFullName, displayStrings.getString("ProductMaster") + displayStrings.getString("File"));
                result = false;
                try {
                    doc.insertString(doc.getLength(), "* " + message + "\n", setForError);
                } catch (BadLocationException e1) {}
                JOptionPane.showMessageDialog(this, message);
                return false;
            }
            if (cell != null) {
                headerCol.add(cell.toString().trim());
            }
        }
        // Any wrong or missing header name rejects the whole file with a dialog.
        if (headerCol.size() != k || !headerCol.get(0).equalsIgnoreCase("ProductNo")
                || !headerCol.get(1).equalsIgnoreCase("Status")
                || !headerCol.get(2).equalsIgnoreCase("Description")
                || !headerCol.get(3).equalsIgnoreCase("ProductClass")) {
            String message = MessageFormat.format(errorMessages.getString("4-10151"), fileFullName, displayStrings.getString("ProductMaster") + displayStrings.getString("File"));
            result = false;
            try {
                doc.insertString(doc.getLength(), "* " + message + "\n", setForError);
            } catch (BadLocationException e1) {}
            JOptionPane.showMessageDialog(this, message);
            return false;
        }
        int rows = sheet.getLastRowNum();
        for (int i = 1; i <= rows; i++) {
            Row row = sheet.getRow(i);
            ArrayList<String> fields;
            ArrayList<Object> values;
            if (row != null) {
                int j;
                Cell cell;
                // Condition lists start as ProductNo and change shape: Category/Type, then Code,
                // then AccountID/CompanyCode/IfCustomer.
                fields = new ArrayList<String>();
                values = new ArrayList<Object>();
                j = 0;
                cell = row.getCell(j);
                String cellValue;
                if (cell != null) {
                    cellValue = "";
                    if (cell != null) {
                        cellValue = cell.toString().trim();
                        fields.add("ProductNo");
                        values.add(cellValue);
                        String errorMsg = MessageFormat.format(errorMessages.getString("4-10152"), i + 1, j + 1, importFileText.getText().trim());
                        // A product number longer than 22 characters fails. Otherwise an existing
                        // number is a blue note with override, or an error without it.
                        if (cellValue.length() > 22) {
                            result = false;
                            String message = errorMessages.getString("CannotLongerThan") + 22;
                            try {
                                doc.insertString(doc.getLength(), "* " + errorMsg + "(" + message + ")\n", setForError);
                            } catch (BadLocationException e) {}
                        } else {
                            dbName = "Product".toLowerCase();
                            if (Check.isRecordExistFromDB(dbName, fields, values)) {
                                String message = MessageFormat.format(errorMessages.getString("3-10019"), errorMessages.getString("Product"), cellValue);
                                try {
                                    if (overridePrdCheckBox.isSelected()) {
                                        //允许覆盖时的错误显示在警告区
                                        doc.insertString(doc.getLength(), "* " + errorMessages.getString("3-10000") + "：" + errorMessages.getString("Line") + (i + 1) + ": " + message + "\n", setForWarning);
                                    } else {
                                        result = false;
                                        doc.insertString(doc.getLength(), "* " + errorMsg + "(" + message + ")\n", setForError);
                                    }
                                } catch (BadLocationException e) {}
                            }
                        }
                        // Status in column B must be a Type under Category ProdStatus. The lists
                        // become Category and Type.
                        j = 1;
                        cell = row.getCell(j);
                        if (cell != null) {
                            dbName = "typelist";
                            cellValue = cell.toString().trim();
                            fields.set(0, "Category");
                            values.set(0, "ProdStatus");
                            fields.add("Type");
                            values.add(cellValue);
                            if (!Check.isRecordExistFromDB(dbName, fields, values)) {
                                result = false;
                                String errorMsg1 = MessageFormat.format(errorMessages.getString("4-10152"), i + 1, j + 1, importFileText.getText().trim());
                                String message = MessageFormat.format(errorMessages.getString("4-10127"), "'" + cellValue + "'");
                                try {
                                    doc.insertString(doc.getLength(), "* " + errorMsg1 + "(" + message + ")\n", setForError);
                                } catch (BadLocationException e) {}
                            }
                        } else {
                            result = false;
                            try {
                                String message = MessageFormat.format(displayStrings.getString("error01"), displayStrings.getString("Cell") + "(" + (i + 1) + "," + (j + 1) + ")");
                                doc.insertString(doc.getLength(), "* " + errorMessages.getString("4-10001") + "：" + errorMessages.getString("Line") + (i + 1) + ": " + message + "\n", setForError);
                            } catch (BadLocationException e) {}
                            // When the status cell is missing, the lists are padded to the same
                            // Category and Type shape with a null value. The later typelist steps
                            // can then overwrite indices 0 and 1.
                            fields.set(0, "Category");
                            fields.add("Type");
                            values.add(null);
                        }
                        // ProductClass in column D must be a Type under Category ProdClass.
                        j = 3;
                        cell = row.getCell(j);
                        if (cell != null) {
                            dbName = "typelist";
                            cellValue = cell.toString().trim();
                            values.set(0, "ProdClass");
                            values.set(1, cellValue);
                            if (!Check.isRecordExistFromDB(dbName, fields, values)) {
                                result = false;
                                String errorMsg1 = MessageFormat.format(errorMessages.getString("4-10152"), i + 1, j + 1, importFileText.getText().trim());
                                String message = MessageFormat.format(errorMessages.getString("4-10127"), "'" + cellValue + "'");
                                try {
                                    doc.insertString(doc.getLength(), "* " + errorMsg1 + "(" + message + ")\n", setForError);
                                } catch (BadLocationException e) {}
                            }
                        } else {
                            result = false;
                            try {
                                String message = MessageFormat.format(displayStrings.getString("error01"), displayStrings.getString("Cell") + "(" + (i + 1) + "," + (j + 1) + ")");
                                doc.insertString(doc.getLength(), "* " + errorMessages.getString("4-10001") + "：" + errorMessages.getString("Line") + (i + 1) + ": " + message + "\n", setForError);
                            } catch (BadLocationException e) {}
                        }
                        // UOM in column E must be a Type under Category UOM.
                        j = 4;
                        cell = row.getCell(j);
                        if (cell != null) {
                            dbName = "typelist";
                            cellValue = cell.toString().trim();
                            values.set(0, "UOM");
                            values.set(1, cellValue);
                            if (!Check.isRecordExistFromDB(dbName, fields, values)) {
                                result = false;
                                String errorMsg1 = MessageFormat.format(errorMessages.getString("4-10152"), i + 1, j + 1, importFileText.getText().trim());
                                String message = MessageFormat.format(errorMessages.getString("4-10127"), "'" + cellValue + "'");
                                try {
                                    doc.insertString(doc.getLength(), "* " + errorMsg1 + "(" + message + ")\n", setForError);
                                } catch (BadLocationException e) {}
                            }
                        } else {
                            result = false;
                            try {
                                String message = MessageFormat.format(displayStrings.getString("error01"), displayStrings.getString("Cell") + "(" + (i + 1) + "," + (j + 1) + ")");
                                doc.insertString(doc.getLength(), "* " + errorMessages.getString("4-10001") + "：" + errorMessages.getString("Line") + (i + 1) + ": " + message + "\n", setForError);
                            } catch (BadLocationException e) {}
                        }

                        // WeightUOM in column H may be blank. A non-blank value must be a Type
                        // under Category WeightUOM.
                        j = 7;
                        cell = row.getCell(j);
                        if (cell != null) {
                            dbName = "typelist";
                            cellValue = cell.toString().trim();
                            values.set(0, "WeightUOM");
                            values.set(1, cellValue);
                            if (!cellValue.equals("") && !Check.isRecordExistFromDB(dbName, fields, values)) {
                                result = false;
                                String errorMsg1 = MessageFormat.format(errorMessages.getString("4-10152"), i + 1, j + 1, importFileText.getText().trim());
                                String message = MessageFormat.format(errorMessages.getString("4-10127"), "'" + cellValue + "'");
                                try {
                                    doc.insertString(doc.getLength(), "* " + errorMsg1 + "(" + message + ")\n", setForError);
                                } catch (BadLocationException e) {}
                            }
                        }

                        // The company in column O must exist by Code. Its value is kept in
                        // companycode for the supplier lookup, and the lists shrink to the single
                        // Code condition.
                        j = 14;
                        cell = row.getCell(j);
                        String companycode = "";
                        if (cell != null) {
                            dbName = "Company".toLowerCase();
                            cellValue = cell.toString().trim();
                            companycode = cellValue;
                            fields.set(0, "Code");
                            values.set(0, cellValue);
                            fields.remove(1);
                            values.remove(1);
                            if (!Check.isRecordExistFromDB(dbName, fields, values)) {
                                result = false;
                                String errorMsg1 = MessageFormat.format(errorMessages.getString("4-10152"), i + 1, j + 1, importFileText.getText().trim());
                                String message = MessageFormat.format(errorMessages.getString("4-10116"), errorMessages.getString("Company"), "'" + cellValue + "'");
                                try {
                                    doc.insertString(doc.getLength(), "* " + errorMsg1 + "(" + message + ")\n", setForError);
                                } catch (BadLocationException e) {}
                            }

                        } else {
                            result = false;
                            try {
                                String message = MessageFormat.format(displayStrings.getString("error01"), displayStrings.getString("Cell") + "(" + (i + 1) + "," + (j + 1) + ")");
                                doc.insertString(doc.getLength(), "* " + errorMessages.getString("4-10001") + "：" + errorMessages.getString("Line") + (i + 1) + ": " + message + "\n", setForError);
                            } catch (BadLocationException e) {}
                            // With no company cell, the lists are shrunk in the same way so the
                            // supplier step sees the same shape.
                            fields.remove(1);
                            values.remove(1);
                        }
                        // The primary supplier in column N must exist in account as a supplier
                        // (IfCustomer false) of the company from column O.
                        j = 13;
                        cell = row.getCell(j);
                        if (cell != null) {
                            dbName = "Account".toLowerCase();
                            cellValue = cell.toString().trim();
                            fields.set(0, "AccountID");
                            values.set(0, cellValue);
                            fields.add("CompanyCode");
                            values.add(companycode);
                            fields.add("IfCustomer");
                            values.add(false);
                            if (!Check.isRecordExistFromDB(dbName, fields, values)) {
                                result = false;
                                String errorMsg1 = MessageFormat.format(errorMessages.getString("4-10152"), i + 1, j + 1, importFileText.getText().trim());
                                String message = MessageFormat.format(errorMessages.getString("4-10116"), errorMessages.getString("Supplier"), "'" + companycode + "-" + cellValue + "'");
                                try {
                                    doc.insertString(doc.getLength(), "* " + errorMsg1 + "(" + message + ")\n", setForError);
                                } catch (BadLocationException e) {}

                            } else if (!(Check.getStrFieldFromDB(dbName, fields, values, "Status").equalsIgnoreCase("A"))) {
                                // A supplier whose Status is not "A" (ignoring case) sets result
                                // false, even though its line is written in blue.
                                result = false;
                                MessageFormat.format(errorMessages.getString("4-10152"), i + 1, j + 1, importFileText.getText().trim());
                                String message = MessageFormat.format(errorMessages.getString("4-10154"), errorMessages.getString("Supplier") + " '" + companycode + "-" + cellValue + "'");
                                try {
                                    doc.insertString(doc.getLength(), "* " + errorMessages.getString("3-10000") + "：" + errorMessages.getString("Line") + (i + 1) + ": " + message + "\n", setForWarning);
                                } catch (BadLocationException e) {}
                            }
                        } else {
                            result = false;
                            try {
                                String message = MessageFormat.format(displayStrings.getString("error01"), displayStrings.getString("Cell") + "(" + (i + 1) + "," + (j + 1) + ")");
                                doc.insertString(doc.getLength(), "* " + errorMessages.getString("4-10001") + "：" + errorMessages.getString("Line") + (i + 1) + ": " + message + "\n", setForError);
                            } catch (BadLocationException e) {}
                            // Pads the lists to the supplier shape when column N is missing;
                            // nothing later in the row reads them.
                            fields.add("CompanyCode");
                            values.add(null);
                            fields.add("IfCustomer");
                            values.add(null);
                        }
                    } else {
                        try {
                            String message = MessageFormat.format(displayStrings.getString("error01"), errorMessages.getString("Product"));
                            doc.insertString(doc.getLength(), "* " + errorMessages.getString("3-10000") + "：" + errorMessages.getString("Line") + (i + 1) + ": " + message + "\n", setForWarning);
                        } catch (BadLocationException e) {}

                    }
                }
            }
        }
        try {
            // msg01 reports the last row index as the row count.
            String message = MessageFormat.format(displayStrings.getString("msg01"), rows);
            doc.insertString(doc.getLength(), message + "\n", null);
        } catch (BadLocationException e) {}
        return result;

    }

    private void importPrdButtonActionPerformed(ActionEvent evt) {
        //操作导入主数据按钮
        String fileName = getFileName();
        if (fileName != null) {
            if (checkProduct(fileName)) {
                String message = MessageFormat.format(displayStrings.getString("msg03"),fileName,
                        displayStrings.getString("ProductMaster")+displayStrings.getString("File"));
                // The override text is added to the confirmation, so the user sees whether
                // existing products will be overwritten.
                message += "\n (" + overridePrdCheckBox.getText().trim() + ")";
                int result = JOptionPane.showConfirmDialog(this, message, "Confirmation", JOptionPane.YES_NO_OPTION);
                if (result == JOptionPane.YES_OPTION) {
                    // Runs only after a clean check and a Yes answer.
                    savePruductData(fileName);
                } else {
                    try {
                        doc.insertString(doc.getLength(), "* " + errorMessages.getString("2-10004") + "\n", setForWarning);
                    } catch (BadLocationException e) {}
                }
            } else {
                try {
                    String message = MessageFormat.format(displayStrings.getString("error03"), fileName);
                    doc.insertString(doc.getLength(), "* " + message + "\n", setForError);
                } catch (BadLocationException e) {}
            }
        }
    }

	/**
	 * Imports product master rows. For each row, SQL text is built from the ProductNo condition by
	 * Check.mergeConditionsByGivenLastOperator and run on a plain updatable Statement. A found
	 * product is updated or skipped according to the override box; a missing one is inserted.
	 * Counts go into msg02.
	 */
	private void savePruductData(String fileFullName) {
		Date date = new Date(System.currentTimeMillis());
		String todayDateTime = Converter.toMySQLDateTime(date, false);

		try {
			Connection conn = new DBConnection().getConnection(false);
			try {
				dbName = "Product".toLowerCase();
				// Scrollable and updatable so each per-row result can be edited or used as the
				// insert target.
				Statement stat = conn.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_UPDATABLE);
				ResultSet rs = null;

				ArrayList<String> fields = new ArrayList<String>();
				ArrayList<Object> values = new ArrayList<Object>();
				fields.add("ProductNo");
				values.add(null);

				InputStream inp = null;
				try {
					inp = new FileInputStream(fileFullName);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}

				// Loop index, column index and counters are declared once and reused across rows.
				int rows, i, j, updateLines = 0, addLines = 0;
				Sheet sheet;
				Row row;
				Cell cell;
				Workbook wb = null;
				try {
					wb = WorkbookFactory.create(inp);
				} catch (InvalidFormatException e1) {
					e1.printStackTrace();
				} catch (IOException e1) {
					e1.printStackTrace();
				}

				double weight;
				int intValue;

				try {
					doc.insertString(doc.getLength(), "\n" + displayStrings.getString("ProductMaster") + displayStrings.getString("File") + "\n",
							null);
					doc.insertString(doc.getLength(), displayStrings.getString("Importing") + overridePrdCheckBox.getText() + "\n", null);
				} catch (BadLocationException e) {
				}
				String message;
				String productNo;
				try {
					if (inp != null) inp.close();
				} catch (IOException e) {
				}
				// Only the first sheet is read, with data rows 1..last index.
				sheet = wb.getSheetAt(0);
				rows = sheet.getLastRowNum();
				for (i = 1; i <= rows; i++) {
					row = sheet.getRow(i);
					// Missing rows are skipped with no log line.
					if (row == null)
						continue;
					j = 0;
					cell = row.getCell(j);
					// A row whose first cell is absent is also skipped without a log line.
					if (cell == null)
						continue;

					productNo = "";
					cell = row.getCell(j);
					if (cell == null) {
						try {
							message = MessageFormat.format(displayStrings.getString("error01"), errorMessages.getString("Product"));
							doc.insertString(doc.getLength(), "* " + errorMessages.getString("3-10000") + "：" + errorMessages.getString("Line")
									+ (i + 1) + ": " + message + displayStrings.getString("Skip") + "\n", setForWarning);
						} catch (BadLocationException e) {
						}
						continue;
					} else {
						productNo = cell.toString().trim();
					}
					// A product number that trims to empty is a blue warning and the row is
					// skipped.
					if (productNo.equals("")) {
						try {
							message = MessageFormat.format(displayStrings.getString("error02"), errorMessages.getString("Product"));
							doc.insertString(doc.getLength(), "* " + errorMessages.getString("3-10000") + "：" + errorMessages.getString("Line")
									+ (i + 1) + ": " + message + displayStrings.getString("Skip") + "\n", setForWarning);
						} catch (BadLocationException e) {
						}
						continue;
					}

					// The single condition gets this row's product number before the WHERE text is
					// built.
					values.set(0, productNo);
					String conditions = Check.mergeConditionsByGivenLastOperator(fields, values, "");
					String sql = "SELECT * FROM " + dbName + " WHERE " + conditions;

					// A new result replaces rs for every row.
					rs = stat.executeQuery(sql);

					if (rs != null && rs.next()) {
						message = MessageFormat.format(errorMessages.getString("3-10019"), errorMessages.getString("Product"), productNo);
						try {
							// Without override a red line is written and continue skips the row.
							// With override a blue note is written and the updates below run.
							if (!overridePrdCheckBox.isSelected()) {
								String errorMsg = MessageFormat.format(errorMessages.getString("4-10152"), (i + 1), (j + 1), importFileText.getText()
										.trim());
								doc.insertString(doc.getLength(), "* " + errorMsg + "(" + message + displayStrings.getString("Skip") + ")\n",
										setForError);
								continue;
							} else {
								doc.insertString(doc.getLength(), "* " + errorMessages.getString("3-10000") + "：" + errorMessages.getString("Line")
										+ (i + 1) + ": " + message + "\n", setForWarning);
							}
						} catch (BadLocationException e) {
						}
						// Status (column B), ProductClass (D) and UOM (E) are written trimmed.
						// Description (C) is cut to 60 characters and Size (F) to 30.
						rs.updateString("Status", row.getCell(1).toString().trim());
						cell = row.getCell(2);
						if (cell != null) {
							int length = Math.min(cell.toString().trim().length(), 60);
							rs.updateString("Description", cell.toString().trim().substring(0, length));
						} else {
							rs.updateString("Description", "");
						}
						rs.updateString("ProductClass", row.getCell(3).toString().trim());
						rs.updateString("UOM", row.getCell(4).toString().trim());
						cell = row.getCell(5);
						if (cell != null) {
							int length = Math.min(cell.toString().trim().length(), 30);
							rs.updateString("Size", cell.toString().trim().substring(0, length));
						} else {
							rs.updateString("Size", "");
						}

						// Weight is read from numeric cells, or from formula cells after
						// evaluateFormulaCell stores the computed value as the cell's cached
						// result; getNumericCellValue then reads that value. Any other type gives
						// 0.
						weight = 0;
						cell = row.getCell(6);
						if (cell != null) {
							if (cell.getCellType() == Cell.CELL_TYPE_NUMERIC) {
								weight = cell.getNumericCellValue();
							} else if (cell.getCellType() == Cell.CELL_TYPE_FORMULA) {
								FormulaEvaluator evaluator = wb.getCreationHelper().createFormulaEvaluator();
								evaluator.evaluateFormulaCell(cell);
								weight = cell.getNumericCellValue();
							}
						}
						rs.updateDouble("weight", weight);
						cell = row.getCell(7);
						if (cell != null) {
							rs.updateString("WeightUOM", row.getCell(7).toString().trim().toUpperCase());
						} else {
							rs.updateString("WeightUOM", "");
						}

						// GreenLabel takes a boolean cell's value; any other or missing cell
						// stores false.
						cell = row.getCell(8);
						if (cell != null) {
							if (cell.getCellType() != Cell.CELL_TYPE_BOOLEAN) {
								rs.updateBoolean("GreenLabel", false);
							} else {
								rs.updateBoolean("GreenLabel", cell.getBooleanCellValue());
							}
						} else {
							rs.updateBoolean("GreenLabel", false);
						}
						// SpecialCharacter is cut to 15 characters.
						cell = row.getCell(9);
						if (cell != null) {
							int length = Math.min(cell.toString().trim().length(), 15);
							rs.updateString("SpecialCharacter", cell.toString().trim().substring(0, length));
						} else {
							rs.updateString("SpecialCharacter", "");
						}

						// MPQ, AlertMinQty and AlertMaxQty read any non-string cell as a number
						// and cast it to int, so 12.9 becomes 12. A string or missing cell gives
						// 0.
						intValue = 0;
						cell = row.getCell(10);
						if (cell != null && cell.getCellType() != Cell.CELL_TYPE_STRING) {
							intValue = (int) cell.getNumericCellValue();
						}
						rs.updateInt("MPQ", intValue);
						intValue = 0;
						cell = row.getCell(11);
						if (cell != null && cell.getCellType() != Cell.CELL_TYPE_STRING) {
							intValue = (int) cell.getNumericCellValue();
						}
						rs.updateInt("AlertMinQty", intValue);
						intValue = 0;
						cell = row.getCell(12);
						if (cell != null && cell.getCellType() != Cell.CELL_TYPE_STRING) {
							intValue = (int) cell.getNumericCellValue();
						}
						rs.updateInt("AlertMaxQty", intValue);

						// PrimaryVendor (column N) and VendorCompany (column O) are written
						// untruncated. saveBalanceData later copies these into balance detail
						// rows.
						rs.updateString("PrimaryVendor", row.getCell(13).toString().trim());
						rs.updateString("VendorCompany", row.getCell(14).toString().trim());
						// VendorProductNo is cut to 25 characters and WebSite to 40.
						cell = row.getCell(15);
						if (cell != null) {
							int length = Math.min(cell.toString().trim().length(), 25);
							rs.updateString("VendorProductNo", cell.toString().trim().substring(0, length));
						} else {
							rs.updateString("VendorProductNo", "");
						}

						cell = row.getCell(16);
						if (cell != null) {
							int length = Math.min(cell.toString().trim().length(), 40);
							rs.updateString("WebSite", cell.toString().trim().substring(0, length));
						} else {
							rs.updateString("WebSite", "");
						}

						// Updates stamp UpdateBy and UpdateTime with the user and the run's
						// timestamp.
						rs.updateString("UpdateBy", curUser.getUserName());
						rs.updateString("UpdateTime", todayDateTime);
						rs.updateRow();
						updateLines++;
						try {
							message = MessageFormat.format(errorMessages.getString("2-10005"), productNo);
							doc.insertString(doc.getLength(), message + "\n", null);
						} catch (BadLocationException e) {
							e.printStackTrace();
						}
					} else {
						// The insert branch sets ProductNo, then applies the same column mapping
						// as the update branch.
						rs.moveToInsertRow();
						rs.updateString("ProductNo", productNo);
						rs.updateString("Status", row.getCell(1).toString().trim());
						cell = row.getCell(2);
						if (cell != null) {
							int length = Math.min(cell.toString().trim().length(), 60);
							rs.updateString("Description", cell.toString().trim().substring(0, length));
						} else {
							rs.updateString("Description", "");
						}
						rs.updateString("ProductClass", row.getCell(3).toString().trim());
						rs.updateString("UOM", row.getCell(4).toString().trim());
						cell = row.getCell(5);
						if (cell != null) {
							int length = Math.min(cell.toString().trim().length(), 30);
							rs.updateString("Size", cell.toString().trim().substring(0, length));
						} else {
							rs.updateString("Size", "");
						}

						weight = 0;
						cell = row.getCell(6);
						if (cell != null) {
							if (cell.getCellType() == Cell.CELL_TYPE_NUMERIC) {
								weight = cell.getNumericCellValue();
							} else if (cell.getCellType() == Cell.CELL_TYPE_FORMULA) {
								FormulaEvaluator evaluator = wb.getCreationHelper().createFormulaEvaluator();
								evaluator.evaluateFormulaCell(cell);
								weight = cell.getNumericCellValue();
							}
						}
						rs.updateDouble("weight", weight);
						cell = row.getCell(7);
						if (cell != null) {
							rs.updateString("WeightUOM", row.getCell(7).toString().trim());
						} else {
							rs.updateString("WeightUOM", "");
						}

						cell = row.getCell(8);
						if (cell != null) {
							if (cell.getCellType() != Cell.CELL_TYPE_BOOLEAN) {
								rs.updateBoolean("GreenLabel", false);
							} else {
								rs.updateBoolean("GreenLabel", cell.getBooleanCellValue());
							}
						} else {
							rs.updateBoolean("GreenLabel", false);
						}
						cell = row.getCell(9);
						if (cell != null) {
							int length = Math.min(cell.toString().trim().length(), 15);
							rs.updateString("SpecialCharacter", cell.toString().trim().substring(0, length));
						} else {
							rs.updateString("SpecialCharacter", "");
						}

						intValue = 0;
						cell = row.getCell(10);
						if (cell != null && cell.getCellType() != Cell.CELL_TYPE_STRING) {
							intValue = (int) cell.getNumericCellValue();
						}
						rs.updateInt("MPQ", intValue);
						intValue = 0;
						cell = row.getCell(11);
						if (cell != null && cell.getCellType() != Cell.CELL_TYPE_STRING) {
							intValue = (int) cell.getNumericCellValue();
						}
						rs.updateInt("AlertMinQty", intValue);
						intValue = 0;
						cell = row.getCell(12);
						if (cell != null && cell.getCellType() != Cell.CELL_TYPE_STRING) {
							intValue = (int) cell.getNumericCellValue();
						}
						rs.updateInt("AlertMaxQty", intValue);

						rs.updateString("PrimaryVendor", row.getCell(13).toString().trim());
						rs.updateString("VendorCompany", row.getCell(14).toString().trim());
						cell = row.getCell(15);
						if (cell != null) {
							int length = Math.min(cell.toString().trim().length(), 25);
							rs.updateString("VendorProductNo", cell.toString().trim().substring(0, length));
						} else {
							rs.updateString("VendorProductNo", "");
						}

						cell = row.getCell(16);
						if (cell != null) {
							int length = Math.min(cell.toString().trim().length(), 40);
							rs.updateString("WebSite", cell.toString().trim().substring(0, length));
						} else {
							rs.updateString("WebSite", "");
						}

						// New products record creator and add time, with UpdateBy left empty.
						rs.updateString("AddBy", curUser.getUserName());
						rs.updateString("AddTime", todayDateTime);
						rs.updateString("UpdateBy", "");

						rs.insertRow();
						rs.moveToCurrentRow();

						addLines++;
						try {
							message = MessageFormat.format(errorMessages.getString("2-10006"), productNo);
							doc.insertString(doc.getLength(), message + "\n", null);
						} catch (BadLocationException e) {
							e.printStackTrace();
						}
					}
				}
				try {
					// msg02 reports total, updated and added products.
					message = MessageFormat.format(displayStrings.getString("msg02"), (updateLines + addLines), updateLines, addLines);
					doc.insertString(doc.getLength(), message + "\n", null);
				} catch (BadLocationException e) {
				}
				// Closes the last result, the statement and the connection.
				try {
					if (rs != null) {
						rs.close();
					}
					stat.close();
					conn.close();
				} catch (SQLException e) {
					e.printStackTrace();
				}
			} catch (SQLException e) {
				JOptionPane.showMessageDialog(this, "Problem in save data to database. Error Message:\n" + e);
				e.printStackTrace();
				try {
					conn.close();
				} catch (SQLException e1) {
				}
			}
		} catch (SQLException e) {
			JOptionPane.showMessageDialog(this, "Problem in database connection. Error Message:\n" + e);
			e.printStackTrace();
		} catch (IOException e1) {
			e1.printStackTrace();
		}
	}

	/**
	 * Reads the path from the text field, not from a chooser. It returns the trimmed path only
	 * when the file exists and its name ends in xls or xlsx, ignoring case. Otherwise it shows a
	 * dialog and returns null, which every caller treats as "stop".
	 */
	private String getFileName() {
		String fileName = importFileText.getText().trim();
		if (fileName != null) {
			File file = new File(fileName);
			if (file.exists()) {
				// The name is lowercased only for the test and returned as typed, e.g.
				// "Book1.XLSX" passes unchanged, while "data.csv" gets the 2-10003 dialog listing
				// XLS, XLSX.
				if (fileName.toLowerCase().matches(".*((.xls)|(.xlsx))")) {
					return fileName;
				} else {
					String message = MessageFormat.format(errorMessages.getString("2-10003"), file.getName(), "XLS, XLSX");
					JOptionPane.showMessageDialog(this, message);
				}
			} else {
				// A missing file is reported with an empty first argument and the path as the
				// second.
				String message = MessageFormat.format(errorMessages.getString("4-10116"), "", fileName);
				JOptionPane.showMessageDialog(this, message);
			}
		}
		return null;
	}

	private void overridePrdCheckBoxActionPerformed(ActionEvent evt) {
		setOverridePrd();
	}
}
