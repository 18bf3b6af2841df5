/*
 * Builds a Swing panel where the user picks a customer or supplier account range and a report
 * language, then exports the matching account rows to an Excel workbook through Apache POI. The
 * constructor loads the user-locale bundles, creates the generated components, localizes their
 * text and wires the listeners, in that order. Right-click on an account field opens a search
 * dialog, and Enter normalizes the typed code and shows its name. The print button checks the
 * range, loads the report-language bundle into a shared field and asks for a file name. It then
 * calls saveExcel, which writes header rows, queries the account table, adds a count formula and
 * saves the file, offering retries.
 */
package inventory.inquiry;

import java.awt.Component;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

import welleria.Class.Check;
import welleria.Class.DBConnection;
import welleria.Class.SelectionOptions;
import welleria.Class.VerifierOfAccount;
import welleria.Entity.User;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.CreationHelper;
import org.apache.poi.ss.usermodel.DataFormat;
import org.apache.poi.ss.usermodel.IndexedColors;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.util.CellRangeAddress;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

/**
 * print account table
 */
public class AccountInfo extends JPanel {

    /**
     * Labels shown on screen, loaded from the AccountStrings bundle in the user's locale;
     * setCurrentLocale must fill it before updateDisplay or setCheckBox read it.
     */
    private ResourceBundle displayStrings;
    /**
     * Same AccountStrings bundle, but in the locale picked by the language radio buttons. It is
     * assigned only in the print handler, so saveExcel depends on running after that assignment.
     */
    private ResourceBundle reportStrings;
    /**
     * ErrorFile bundle in the user's locale; supplies tooltips, the prompt label, the language
     * captions and every dialog text.
     */
    private ResourceBundle errorMessages;
    /**
     * Replaced by the constructor argument. Its locale, company code, company name and user name
     * feed the bundles, the query conditions and the report header.
     */
    private User curUser = new User();
    private String font;

    /**
     * Creates new form AccountInfo
     *
     * @param user the current user
     */
    public AccountInfo(User user) {
        // Order matters: the user must be stored before its locale is read, the bundles must be
        // loaded before labels are localized, and initComponents must create the widgets before
        // updateDisplay and setComponents touch them.
        this.curUser = user;
        setCurrentLocale();
        initComponents();
        updateDisplay();
        setComponents();
    }

    /**
     * ResourceBundle.getBundle throws MissingResourceException when no bundle exists for the base
     * name, so both bundles must ship for the fallback chain of the user's locale.
     */
    private void setCurrentLocale() {
        displayStrings = ResourceBundle.getBundle("AccountStrings", curUser.getLocale());
        errorMessages = ResourceBundle.getBundle("ErrorFile", curUser.getLocale());
    }

    /**
     * Font names and sizes come from displayStrings. The sizes go through Integer.parseInt, so a
     * non-numeric entry throws NumberFormatException during construction. The bold title is four
     * points larger than the body font, e.g. 12 becomes 16.
     */
    private void updateDisplay() {
        String fontType = displayStrings.getString("font");
        int fontSize = Integer.parseInt(displayStrings.getString("fontSize"));
        String englishFontType = displayStrings.getString("EnglishFont");
        int EnglishFontSize = Integer.parseInt(displayStrings.getString("EnglishFontSize"));

        Font titleFont = new Font(fontType, Font.BOLD, fontSize + 4);
        Font font = new Font(fontType, Font.PLAIN, fontSize);
        Font englishFont = new Font(englishFontType, Font.PLAIN, EnglishFontSize);
        Font titleFont2 = new Font(fontType, Font.BOLD | Font.ITALIC, fontSize + 2);

        // Covers only direct children of this panel. GroupLayout adds every widget directly, so
        // each one gets the plain font; the title is overridden right after.
        for (Component component : this.getComponents()) {
            component.setFont(font);
        }

        titleLabel.setFont(titleFont);
        titleLabel.setText(displayStrings.getString("AccountInfoTitle"));
        acTypeLabel.setText(displayStrings.getString("acType"));
        // Besides labelling the checkbox, this clears both account fields. At construction the
        // checkbox is unselected, so it takes the supplier text.
        setCheckBox();
        fromACLabel.setText(displayStrings.getString("fromAC"));
        toACLabel.setText(displayStrings.getString("toAC"));

        promptLabel.setText(errorMessages.getString("0-10013"));
        printACListButton.setText(displayStrings.getString("printACListButton"));

        languageLabel.setText(errorMessages.getString("ReportLanguage")); // Report Language,CH
        enRB.setText(errorMessages.getString("EN"));
        scRB.setText(errorMessages.getString("SC"));
        tcRB.setText(errorMessages.getString("TC"));
    }

    /**
     * Runs after updateDisplay. It clears the designer placeholders, attaches the search and Enter
     * handlers to both account fields, groups the language buttons and preselects one of them from
     * the database.
     */
    private void setComponents() {

        // Removes the designer placeholder "123456" so an empty field means no bound was typed.
        fromACText.setText("");
        fromACText.setToolTipText(errorMessages.getString("0-10001"));
        fromACText.setText("");
        fromACName.setText("");
        fromACText.addFocusListener(new FocusListener() {

            @Override
            public void focusGained(FocusEvent event) {
            }

            @Override
            public void focusLost(FocusEvent event) {
            }
        });

        // Opens the account search dialog on a right-click release and writes the chosen code into
        // the from field.
        fromACText.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseReleased(MouseEvent e) {
                JTextField acText = (JTextField) e.getSource();
                String tempOriginal = acText.getText();
                // The exact comparison with 4 (InputEvent.BUTTON3_MASK) fires only for a
                // right-button release with no modifier key held; Shift plus right-click adds
                // another bit and is ignored.
                if (e.getModifiers() == 4) {
                    // The field is emptied before the dialog opens. The search seed read below
                    // therefore comes from this same, now empty, from field.
                    acText.setText("");
                    SelectionOptions selection = null;

                    if (selection == null) {
                        // The two lists are paired by index: CompanyCode with the user's company
                        // and IfCustomer with the checkbox state. The search is therefore limited
                        // to the selected account type within the user's company.
                        ArrayList<String> conditionList = new ArrayList<String>();
                        ArrayList<Object> conditionValues = new ArrayList<Object>();
                        String dbName = "Account";
                        String[] fieldNamesForShow = {"Status"};
                        String[] searchFieldNames =
                        {"AccountID", "Name", "BriefName"};
                        String search = fromACText.getText();
                        conditionList.add("CompanyCode");
                        conditionList.add("IfCustomer");
                        conditionValues.add(curUser.getCompanyCode());
                        conditionValues.add(ifCustomerCheckBox.isSelected());
                        selection = new SelectionOptions(dbName, searchFieldNames, fieldNamesForShow,
                                search, conditionList, conditionValues, curUser);
                    }

                    // When the dialog returns true, the selection replaces the text. Otherwise the
                    // text saved before clearing is restored, so cancelling leaves the field as it
                    // was.
                    if (selection.showDialog(null, displayStrings.getString("AccountSearch"))) {
                        acText.setText(selection.getSelection());
                        // Mirrors the choice into an empty to field so the range covers one
                        // account; picking A100 with an empty to field gives the range A100 to
                        // A100.
                        if (toACText.getText().equals("")) {
                            toACText.setText(fromACText.getText());
                        }
                        acText.requestFocus();
                        acText.transferFocus();
                    } else {
                        acText.setText(tempOriginal);
                        acText.requestFocus();
                    }

                }
            }
        });
        fromACText.setToolTipText(errorMessages.getString("0-10001"));
        // Enter trims and upper-cases the code, e.g. " a100 " becomes "A100". It copies the code
        // into an empty to field, shows the account name and moves focus on.
        fromACText.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                String accountNo = fromACText.getText().trim().toUpperCase();
                fromACText.setText(accountNo);
                if (toACText.getText().equals("")) {
                    toACText.setText(fromACText.getText());
                }
                // Each Enter runs a database lookup. An unknown code shows a formatted message
                // instead of a name.
                fromACName.setText(getACName(accountNo));
                ((javax.swing.JTextField) e.getSource()).transferFocus();
            }
        });

        toACText.setText("");
        toACName.setText("");
        // Same right-click search as the from field, but it never writes back into the from field.
        toACText.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseReleased(MouseEvent e) {
                JTextField acText = (JTextField) e.getSource();
                String tempOriginal = acText.getText();
                if (e.getModifiers() == 4) {
                    acText.setText("");
                    SelectionOptions selection = null;
                    if (selection == null) {
                        ArrayList<String> conditionList = new ArrayList<String>();
                        ArrayList<Object> conditionValues = new ArrayList<Object>();
                        String dbName = "Account";
                        String[] fieldNamesForShow = {"Status"};

                        String[] searchFieldNames =
                        {"AccountID", "Name", "BriefName"};
                        // The search seed is read from the from field, which is not cleared here,
                        // so an already chosen from account seeds the to-field search.
                        String search = fromACText.getText();
                        conditionList.add("CompanyCode");
                        conditionList.add("IfCustomer");
                        conditionValues.add(curUser.getCompanyCode());
                        conditionValues.add(ifCustomerCheckBox.isSelected());
                        selection = new SelectionOptions(dbName, searchFieldNames, fieldNamesForShow,
                                search, conditionList, conditionValues, curUser);
                    }

                    if (selection.showDialog(null, displayStrings.getString("AccountSearch"))) {
                        acText.setText(selection.getSelection());
                        acText.requestFocus();
                        acText.transferFocus();
                    } else {
                        acText.setText(tempOriginal);
                        acText.requestFocus();
                    }
                }
            }
        });
        toACText.addFocusListener(new FocusListener() {

            @Override
            public void focusGained(FocusEvent event) {
            }

            @Override
            public void focusLost(FocusEvent event) {
            }
        });

        toACText.setToolTipText(errorMessages.getString("0-10001"));
        // Enter normalizes only the to field and refreshes its name label; the from field is left
        // untouched.
        toACText.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                String accountNo = toACText.getText().trim().toUpperCase();
                toACText.setText(accountNo);
                toACName.setText(getACName(accountNo));
                ((javax.swing.JTextField) e.getSource()).transferFocus();
            }
        });

        // Putting the buttons in one group makes them mutually exclusive, so the print handler
        // sees exactly one of them selected.
        languageButtonGroup.add(enRB);
        languageButtonGroup.add(scRB);
        languageButtonGroup.add(tcRB);

        // The default report language comes from the System table's DefaultLocale-Country value.
        // TW or HK selects traditional Chinese and CN selects simplified. Anything else, including
        // null, selects English, because equalsIgnoreCase on a constant returns false for null.
        String rptLanguage = Check.getStrFieldFromDB("System", null, null, "DefaultLocale-Country");
        if ("TW".equalsIgnoreCase(rptLanguage) || "HK".equalsIgnoreCase(rptLanguage)) {
            tcRB.setSelected(true);
        } else if ("CN".equalsIgnoreCase(rptLanguage)) {
            scRB.setSelected(true);
        } else {
            enRB.setSelected(true);
        }

    }

    /**
     * This method is called from within the constructor to initialize the form.
     * WARNING: Do NOT modify this code. The content of this method is always
     * regenerated by the Form Editor.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        languageButtonGroup = new javax.swing.ButtonGroup();
        titleLabel = new javax.swing.JLabel();
        fromACLabel = new javax.swing.JLabel();
        fromACText = new javax.swing.JTextField();
        toACText = new javax.swing.JTextField();
        toACLabel = new javax.swing.JLabel();
        promptLabel = new javax.swing.JLabel();
        printACListButton = new javax.swing.JButton();
        languageLabel = new javax.swing.JLabel();
        enRB = new javax.swing.JRadioButton();
        scRB = new javax.swing.JRadioButton();
        tcRB = new javax.swing.JRadioButton();
        fromACName = new javax.swing.JLabel();
        ifCustomerCheckBox = new javax.swing.JCheckBox();
        acTypeLabel = new javax.swing.JLabel();
        toACName = new javax.swing.JLabel();

        // Designer font for the title; updateDisplay replaces it with the bundle-driven title
        // font.
        titleLabel.setFont(new java.awt.Font("\u5fae\u8f6f\u96c5\u9ed1", 1, 16)); // NOI18N
        titleLabel.setText("Account Information Report");
        titleLabel.setFocusable(false);

        fromACLabel.setText("from:");

        // Placeholder text, cleared by setCheckBox and setComponents during construction.
        fromACText.setText("123456");
        fromACText.setName("ProductNo"); // NOI18N

        toACText.setText("123456");
        toACText.setName("ProductNo"); // NOI18N

        toACLabel.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
        toACLabel.setText("to");

        promptLabel.setText(" ");

        printACListButton.setText("Print Account List");
        // Every click goes through validity and the file dialog before any export starts.
        printACListButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                printACListButtonActionPerformed(evt);
            }
        });

        languageLabel.setText("Report Language:");

        enRB.setText("English");

        scRB.setText("S.Chinese");

        tcRB.setText("T.Chinese");

        fromACName.setText("from ac name");

        // Designer caption; setCheckBox replaces it with the localized customer or supplier word.
        ifCustomerCheckBox.setText("Supplier");
        ifCustomerCheckBox.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                ifCustomerCheckBoxActionPerformed(evt);
            }
        });

        acTypeLabel.setText("Type:");

        toACName.setText("to ac name");

        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(printACListButton)
                        .addGap(171, 171, 171))
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(languageLabel)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(enRB)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                        .addComponent(scRB)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(tcRB)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED))
                    .addComponent(titleLabel, javax.swing.GroupLayout.PREFERRED_SIZE, 594, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addGroup(layout.createSequentialGroup()
                        .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                            .addComponent(fromACLabel, javax.swing.GroupLayout.PREFERRED_SIZE, 73, javax.swing.GroupLayout.PREFERRED_SIZE)
                            .addComponent(acTypeLabel, javax.swing.GroupLayout.PREFERRED_SIZE, 54, javax.swing.GroupLayout.PREFERRED_SIZE))
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                            .addComponent(ifCustomerCheckBox, javax.swing.GroupLayout.PREFERRED_SIZE, 116, javax.swing.GroupLayout.PREFERRED_SIZE)
                            .addGroup(layout.createSequentialGroup()
                                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                                    .addComponent(fromACName, javax.swing.GroupLayout.PREFERRED_SIZE, 210, javax.swing.GroupLayout.PREFERRED_SIZE)
                                    .addComponent(fromACText, javax.swing.GroupLayout.PREFERRED_SIZE, 51, javax.swing.GroupLayout.PREFERRED_SIZE))
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(toACLabel, javax.swing.GroupLayout.PREFERRED_SIZE, 84, javax.swing.GroupLayout.PREFERRED_SIZE)
                                .addGap(23, 23, 23)
                                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                                    .addGroup(layout.createSequentialGroup()
                                        .addComponent(toACText, javax.swing.GroupLayout.PREFERRED_SIZE, 54, javax.swing.GroupLayout.PREFERRED_SIZE)
                                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                        .addComponent(promptLabel, javax.swing.GroupLayout.PREFERRED_SIZE, 236, javax.swing.GroupLayout.PREFERRED_SIZE))
                                    .addComponent(toACName, javax.swing.GroupLayout.DEFAULT_SIZE, 326, Short.MAX_VALUE))))))
                .addGap(26, 26, 26))
        );
        // The large flexible gap before the print button pushes it toward the bottom when the
        // panel grows taller.
        layout.setVerticalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(titleLabel)
                .addGap(34, 34, 34)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(ifCustomerCheckBox)
                    .addComponent(acTypeLabel, javax.swing.GroupLayout.PREFERRED_SIZE, 19, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.TRAILING)
                    .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                        .addComponent(fromACText, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addComponent(fromACLabel))
                    .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                        .addComponent(toACText, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addComponent(promptLabel)
                        .addComponent(toACLabel)))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(toACName, javax.swing.GroupLayout.PREFERRED_SIZE, 21, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(fromACName, javax.swing.GroupLayout.PREFERRED_SIZE, 21, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addGap(24, 24, 24)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(languageLabel)
                    .addComponent(enRB)
                    .addComponent(scRB)
                    .addComponent(tcRB))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED, 304, Short.MAX_VALUE)
                .addComponent(printACListButton)
                .addGap(33, 33, 33))
        );
    }// </editor-fold>//GEN-END:initComponents

    /**
     * Switching the account type clears both account fields, so a range typed for one type is not
     * reused for the other.
     */
    private void ifCustomerCheckBoxActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_ifCustomerCheckBoxActionPerformed
        setCheckBox();
    }//GEN-LAST:event_ifCustomerCheckBoxActionPerformed

    /**
     * Chooses the caption from the current selection state. It is also called once from
     * updateDisplay, which is why the fields are empty right after construction.
     */
    private void setCheckBox() {
        if (ifCustomerCheckBox.isSelected()) {
            ifCustomerCheckBox.setText(displayStrings.getString("customer"));
        } else {
            ifCustomerCheckBox.setText(displayStrings.getString("supplier"));
        }
        fromACText.setText("");
        toACText.setText("");
        VerifierOfAccount verifier = new VerifierOfAccount(curUser.getCompanyCode(),
                ifCustomerCheckBox.isSelected(), true, this.curUser);
    }

    /**
     * Does nothing when validity rejects the range or the file chooser returns null. Otherwise it
     * prepares reportStrings and hands the final path and format to saveExcel.
     */
    private void printACListButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_printACListButtonActionPerformed
        if (!validity()) {
            return;
        }
        // English maps to en_US and traditional Chinese to zh_HK. The final else covers simplified
        // Chinese, mapping to zh_CN.
        Locale rptLocale = new Locale("en", "US");
        if (enRB.isSelected()) {
            rptLocale = new Locale("en", "US");
        } else if (tcRB.isSelected()) {
            rptLocale = new Locale("zh", "HK");
        } else {
            rptLocale = new Locale("zh", "CN");
        }
        // saveExcel reads every caption from this field, so it must be set before that call.
        reportStrings = ResourceBundle.getBundle("AccountStrings", rptLocale);

        Check check = new Check(curUser);

        String[] exts = {"xlsx", "xls"};
        String defaulfName = "SupplierList.xlsx";
        if (ifCustomerCheckBox.isSelected()) {
            defaulfName = "CustomerList.xlsx";
        }
        // Default target is the user's home folder plus the type-specific name, e.g. a home of
        // C:\Users\ann gives C:\Users\ann\SupplierList.xlsx.
        String fullPath = System.getProperty("user.home") + "\\" + defaulfName;

        // The button's tooltip keeps the last chosen path, so the next export starts from that
        // file instead of the default.
        if (printACListButton.getToolTipText() != null) {
            fullPath = printACListButton.getToolTipText();
        }
        // A null result means no file was chosen, and the handler ends without saving.
        String fileName = check.writeToFileName(fullPath, defaulfName, exts, "MS Excel", true);
        if (fileName != null) {
            printACListButton.setToolTipText(fileName);
            File file = new File(fileName);
            String ext = null;
            String baseName = file.getName();
            // An extension is taken only when the dot is neither the first nor the last character.
            // "List.XLS" gives "xls", while "list." gives none and becomes "list..xlsx".
            int dotIndex = baseName.lastIndexOf('.');
            if ((dotIndex > 0) && (dotIndex < (baseName.length() - 1))) {
                ext = baseName.substring(dotIndex + 1).toLowerCase();

            }
            if (ext == null) {
                ext = "xlsx";
                file = new File(file.getPath() + "." + ext);
            }
            // Only an xls extension selects the older binary format. Any other extension, e.g.
            // "csv", still gets XSSF (.xlsx) content.
            boolean saveTo2007 = true;
            if (ext.equalsIgnoreCase("xls")) {
                saveTo2007 = false;
            }
            saveExcel(file.getPath(), saveTo2007);

        }

    }//GEN-LAST:event_printACListButtonActionPerformed

    /**
     * Builds the sheet in fixed row order: report time (row 0), company (1), range (2), merged
     * title (3), column headers (4), then one row per account from row 5. After the data come a
     * blank row and a total row. The workbook is written to fileFullName only after every row
     * exists.
     */
    private void saveExcel(String fileFullName, boolean saveTo2007) {
        Workbook wb = null;
        if (saveTo2007) {
            wb = new XSSFWorkbook();
        } else {
            wb = new HSSFWorkbook();
        }
        CreationHelper createHelper = wb.getCreationHelper();
        Sheet sheet = wb.createSheet("AccountList");

        org.apache.poi.ss.usermodel.Font font = wb.createFont();
        font.setFontHeightInPoints((short) 16);
        font.setItalic(true);
        // Title style: 16-point italic, centered across the merged title cells.
        CellStyle styleTitle = wb.createCellStyle();
        styleTitle.setFont(font);
        styleTitle.setAlignment(CellStyle.ALIGN_CENTER);

        org.apache.poi.ss.usermodel.Font fontRed = wb.createFont();
        fontRed.setColor(IndexedColors.RED.getIndex());
        CellStyle styleRed = wb.createCellStyle();
        styleRed.setFont(fontRed);

        CellStyle styleDateTime = wb.createCellStyle();
        styleDateTime.setDataFormat(
                createHelper.createDataFormat().getFormat("m/d/yy h:mm"));

        CellStyle styleRight = wb.createCellStyle();
        styleRight.setAlignment(CellStyle.ALIGN_RIGHT);

        CellStyle styleQty = wb.createCellStyle();
        styleQty.setAlignment(CellStyle.ALIGN_RIGHT);
        DataFormat format = wb.createDataFormat();
        styleQty.setDataFormat(format.getFormat("#,##0.000"));

        int line = 0;

        Row row = sheet.createRow(line);
        Cell cell = row.createCell(0);
        cell.setCellValue(reportStrings.getString("ReportTime")); // Report Time:
        cell = row.createCell(1);
        // A Calendar is stored as a numeric date, so the m/d/yy h:mm style is what makes it
        // readable.
        cell.setCellValue(Calendar.getInstance());
        cell.setCellStyle(styleDateTime);
        cell = row.createCell(2);
        cell.setCellValue(curUser.getUserName());

        line++;
        String company = curUser.getCompanyCode();
        row = sheet.createRow(line);
        cell = row.createCell(0);
        cell.setCellValue(reportStrings.getString("Company")); // Company:
        cell = row.createCell(1);
        // An empty company code prints the "All" caption. Otherwise column 1 gets the code and
        // column 2 the company name.
        if (company.equals("")) {
            cell.setCellValue(reportStrings.getString("All"));    // All
        } else {
            cell.setCellValue(company);
            cell = row.createCell(2);
            cell.setCellValue(curUser.getCompany());
        }

        line++;

        String from = fromACText.getText().trim();
        String to = toACText.getText().trim();

        row = sheet.createRow(line);
        // With both bounds empty the row says Range: All. Otherwise it shows both codes plus the
        // names that validity refreshed just before the export.
        if (from.equals("") && to.equals("")) {
            cell = row.createCell(0);
            cell.setCellValue(reportStrings.getString("Range")); // Range:
            cell = row.createCell(1);
            cell.setCellValue(reportStrings.getString("All"));   // All
        } else {
            cell = row.createCell(0);
            cell.setCellValue(reportStrings.getString("fromAC")); // From Account No.
            cell = row.createCell(1);
            cell.setCellValue(from);
            cell = row.createCell(2);
            cell.setCellValue(fromACName.getText());
            cell = row.createCell(3);
            cell.setCellValue(reportStrings.getString("toAC")); // to Account No.
            cell = row.createCell(4);
            cell.setCellValue(to);
            cell = row.createCell(5);
            cell.setCellValue(toACName.getText());
        }

        line++;
        // The title cell is merged across columns 0 to 11 (A to L), while the header row runs to
        // column 13.
        int mergeCol = 11;
        String title = "";
        if (ifCustomerCheckBox.isSelected()) {
            title = reportStrings.getString("customer");// Customer
        } else {
            title = reportStrings.getString("supplier"); // Supplier;
        }
        title += reportStrings.getString("ReportTitle");

        row = sheet.createRow(line);
        cell = row.createCell(0);
        cell.setCellValue(title);
        row.setHeightInPoints(30);
        sheet.addMergedRegion(new CellRangeAddress(line, line, 0, mergeCol));
        cell.setCellStyle(styleTitle);

        line++;

        row = sheet.createRow(line);

        int col = 0;
        // Fourteen headers, columns 0 to 13, in the same order the data loop fills them. Column
        // 11's caption depends on the account type, but the data loop fills column 11 from
        // SalesCode for both types.
        if (ifCustomerCheckBox.isSelected()) {
            row.createCell(col).setCellValue(createHelper.createRichTextString(reportStrings.getString("CustomerID"))); // Customer ID                  
        } else {
            row.createCell(col).setCellValue(createHelper.createRichTextString(reportStrings.getString("SupplierID"))); //Supplier ID;
        }
        col++;
        row.createCell(col).setCellValue(createHelper.createRichTextString(reportStrings.getString("Name"))); //Name
        col++;
        row.createCell(col).setCellValue(createHelper.createRichTextString(reportStrings.getString("Tel"))); //Tel
        col++;
        row.createCell(col).setCellValue(createHelper.createRichTextString(reportStrings.getString("Fax"))); // Fax
        col++;
        row.createCell(col).setCellValue(createHelper.createRichTextString(reportStrings.getString("WebSite"))); //Web Site
        col++;
        row.createCell(col).setCellValue(createHelper.createRichTextString(reportStrings.getString("email"))); //email
        col++;
        row.createCell(col).setCellValue(createHelper.createRichTextString(reportStrings.getString("SecurityLevel"))); //Security Level
        col++;
        row.createCell(col).setCellValue(createHelper.createRichTextString(reportStrings.getString("Address"))); //Address
        col++;
        row.createCell(col).setCellValue(createHelper.createRichTextString(reportStrings.getString("City"))); //City
        col++;
        row.createCell(col).setCellValue(createHelper.createRichTextString(reportStrings.getString("Province"))); //Province
        col++;
        row.createCell(col).setCellValue(createHelper.createRichTextString(reportStrings.getString("Country"))); //Country
        col++;

        if (ifCustomerCheckBox.isSelected()) {
            row.createCell(col).setCellValue(createHelper.createRichTextString(reportStrings.getString("SalesCode"))); // Sales Code                    
        } else {
            row.createCell(col).setCellValue(createHelper.createRichTextString(reportStrings.getString("Purchase")));// Purchase code
        }
        col++;
        row.createCell(col).setCellValue(createHelper.createRichTextString(reportStrings.getString("AddTimeRpt"))); // Add Date
        col++;
        row.createCell(col).setCellValue(createHelper.createRichTextString(reportStrings.getString("UpdateTimeRpt"))); // Update Date

        line++;
        // Here line is 5, so dataBeginLine is 6, the 1-based Excel row of the first data row used
        // in the count range.
        int dataBeginLine = line + 1;
        // Freezes the five rows above row index 5 so the headers stay visible while scrolling.
        sheet.createFreezePane(0, line, 0, line);

        // Fields and values are paired by index, with >= given as the operator for the last field,
        // AccountID. A null AccountID value stands for no lower bound when both fields are empty.
        ArrayList<String> fields = new ArrayList<String>();
        ArrayList<Object> values = new ArrayList<Object>();
        fields.add("CompanyCode");
        fields.add("IfCustomer");
        fields.add("AccountID");
        values.add(curUser.getCompanyCode());
        values.add(ifCustomerCheckBox.isSelected());
        String addCondition = "";
        if (from.equals("") && to.equals("")) {
            values.add(null);
        } else {
            // Example: from A100 to A200 adds " AND AccountID <= ?" with A200 bound below. An
            // empty from with to A200 still binds "" as the lower bound.
            values.add(from);
            // upper bound is bound as a parameter below
            addCondition = " AND AccountID <= ?";
        }
        String conditions = Check.mergeConditionsByGivenLastOperator(fields, values, ">=");

        try {
            String sql;
            // Opening the connection can throw SQLException or IOException. Only the IOException
            // path returns before the total row and file write; a failed open through SQLException
            // still saves the header-only sheet.
            Connection conn = new DBConnection().getConnection(false);
            try {
                // Sorting by AccountID writes rows in ascending code order. setString(1, ...)
                // relies on the merged conditions text containing no placeholder of its own.
                sql = "SELECT * FROM account Where " + conditions + addCondition + " ORDER BY AccountID";
                PreparedStatement stat = conn.prepareStatement(sql);
                if (!addCondition.equals("")) {
                    stat.setString(1, to);
                }
                ResultSet rs = stat.executeQuery();
                // Each result row is written at the current line, then line advances, so after n
                // rows line equals 5 + n.
                while (rs != null && rs.next()) {
                    String accountID = rs.getString("AccountID");
                    String name = rs.getString("Name");
                    String tel = rs.getString("Tel");
                    String fax = rs.getString("Fax");
                    String webSite = rs.getString("WebSite");
                    String email = rs.getString("email");
                    String securityLevel = rs.getString("SecurityLevel");
                    String addTime = rs.getString("AddTime");
                    String updateTime = rs.getString("UpdateTime");
                    String address = rs.getString("Address");
                    String city = rs.getString("City");
                    String province = rs.getString("Province");
                    String country = rs.getString("Country");
                    String sales = rs.getString("SalesCode");
                    row = sheet.createRow(line);
                    col = 0;
                    row.createCell(col).setCellValue(accountID);
                    col++;
                    row.createCell(col).setCellValue(name);
                    col++;
                    row.createCell(col).setCellValue(tel);
                    col++;
                    row.createCell(col).setCellValue(fax);
                    col++;
                    row.createCell(col).setCellValue(webSite);
                    col++;
                    row.createCell(col).setCellValue(email);
                    col++;
                    row.createCell(col).setCellValue(securityLevel);
                    col++;
                    row.createCell(col).setCellValue(address);
                    col++;
                    row.createCell(col).setCellValue(city);
                    col++;
                    row.createCell(col).setCellValue(province);
                    col++;
                    row.createCell(col).setCellValue(country);
                    col++;
                    row.createCell(col).setCellValue(sales);
                    col++;
                    row.createCell(col).setCellValue(addTime);
                    col++;
                    row.createCell(col).setCellValue(updateTime);
                    line++;
                }
                // The result set and statement are closed here when the query finishes without an
                // exception. The connection is always closed below.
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
                // A query failure shows the message, but execution continues to the total row and
                // file write with whatever rows were already written.
                JOptionPane.showMessageDialog(this, errorMessages.getString("4-10113") + "\n" + e);
                e.printStackTrace();
            } finally {
                try {
                    conn.close();
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }
        } catch (SQLException e) {
            JOptionPane.showMessageDialog(this, errorMessages.getString("4-10113") + "\n" + e);
            e.printStackTrace();
        } catch (IOException e) {
            JOptionPane.showMessageDialog(this, errorMessages.getString("4-10113") + "\n" + e);
            e.printStackTrace();
            return;
        }

        line++;

        // Worked case with 3 data rows (0-based rows 5 to 7): line becomes 9, so the range is
        // A6:A9, and the total row lands at 0-based row 10.
        String range = "A" + dataBeginLine + ":A" + line;
        line++;
        row = sheet.createRow(line);
        cell = row.createCell(0);
        cell.setCellValue(reportStrings.getString("TotalCount")); //Total Records:
        cell = row.createCell(1);
        // The count is left as an Excel formula over column A, not computed in Java.
        String formula = "COUNTIF(" + range + ",\">''\")";

        cell.setCellFormula(formula);
        FileOutputStream fileOut = null;

        // retry writing until it succeeds or the user cancels
        while (true) {
            fileOut = null;
            try {
                // Opening the stream throws FileNotFoundException when the path cannot be opened
                // for writing. That case gets the same retry prompt as a failed write.
                fileOut = new FileOutputStream(fileFullName);
                try {
                    // On success the saved path is formatted into the confirmation message, and
                    // the loop ends.
                    wb.write(fileOut);
                    fileOut.close();
                    String message = MessageFormat.format(errorMessages.getString("0-10014"), fileFullName);
                    JOptionPane.showMessageDialog(null, message);
                    break;
                } catch (IOException e) {
                    // The stream is closed before prompting so a retry can reopen the same path.
                    try {
                        fileOut.close();
                    } catch (IOException ex) {
                        ex.printStackTrace();
                    }
                    String message = MessageFormat.format(errorMessages.getString("4-10115"), fileFullName) + "\n" + e + "\n" + errorMessages.getString("3-10015");
                    int result = javax.swing.JOptionPane.showConfirmDialog(null, message, errorMessages.getString("Select"), javax.swing.JOptionPane.YES_NO_OPTION, javax.swing.JOptionPane.ERROR_MESSAGE);
                    // Any answer except Yes, closing the dialog included, cancels the save, reports
                    // that, and leaves the loop.
                    if (result != JOptionPane.YES_OPTION) {
                        JOptionPane.showMessageDialog(null, errorMessages.getString("2-10004"));
                        break;
                    }
                }
            } catch (FileNotFoundException e) {
                String message = MessageFormat.format(errorMessages.getString("4-10115"), fileFullName) + "\n" + e + "\n" + errorMessages.getString("3-10015");
                int result = javax.swing.JOptionPane.showConfirmDialog(null, message, errorMessages.getString("Select"), javax.swing.JOptionPane.YES_NO_OPTION, javax.swing.JOptionPane.ERROR_MESSAGE);
                // Yes loops back and retries with the same workbook. Any other answer shows the
                // cancel message and ends the loop.
                if (result != JOptionPane.YES_OPTION) {
                    JOptionPane.showMessageDialog(null, errorMessages.getString("2-10004"));
                    break;
                }
            }
        }
    }

    /**
     * Normalizes both fields to trimmed upper case, refreshes both name labels and rejects a range
     * whose from code sorts after its to code. The comparison is String.compareTo, so "A10" versus
     * "A9" passes because '1' sorts before '9'. A filled from field with an empty to field fails,
     * since any non-empty string sorts after "". On failure, focus returns to the from field.
     */
    private boolean validity() {
        String fromAC = fromACText.getText().trim().toUpperCase();
        fromACText.setText(fromAC);

        fromACName.setText(getACName(fromAC));

        String toAC = toACText.getText().trim().toUpperCase();
        toACText.setText(toAC);
        toACName.setText(getACName(toAC));
        String message = "";
        boolean go = true;
        if (fromAC.compareTo(toAC) > 0) {
            message = MessageFormat.format(errorMessages.getString("4-10136a"), fromACText.getText(), toACText.getText());
            fromACText.requestFocus();
            go = false;
        }

        if (!go) {
            JOptionPane.showMessageDialog(this, message);
        }
        return go;
    }

    /**
     * Looks up Name in the Account table for the user's company, the given code and the current
     * type flag. A null result, including for an empty code with no match, becomes a formatted
     * message holding the code, so callers always get non-null text.
     */
    private String getACName(String cCode) {
        String name = "";

        ArrayList<String> fields = new ArrayList<String>();
        ArrayList<Object> values = new ArrayList<Object>();
        fields.add("CompanyCode");
        fields.add("AccountID");
        fields.add("IfCustomer");
        values.add(curUser.getCompanyCode());
        values.add(cCode);
        values.add(ifCustomerCheckBox.isSelected());

        name = Check.getStrFieldFromDB("Account", fields, values, "Name");
        if (name == null) {
            name = MessageFormat.format(errorMessages.getString("4-10116"), cCode, "");
        }
        return name;
    }

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JLabel acTypeLabel;
    private javax.swing.JRadioButton enRB;
    private javax.swing.JLabel fromACLabel;
    private javax.swing.JLabel fromACName;
    private javax.swing.JTextField fromACText;
    /**
     * Its state drives the lookup conditions, the field captions, the default file name, the
     * report headers and the query's IfCustomer value.
     */
    private javax.swing.JCheckBox ifCustomerCheckBox;
    private javax.swing.ButtonGroup languageButtonGroup;
    private javax.swing.JLabel languageLabel;
    /**
     * Its tooltip also holds the last saved path, which the print handler reuses as the default
     * target.
     */
    private javax.swing.JButton printACListButton;
    private javax.swing.JLabel promptLabel;
    private javax.swing.JRadioButton scRB;
    private javax.swing.JRadioButton tcRB;
    private javax.swing.JLabel titleLabel;
    private javax.swing.JLabel toACLabel;
    private javax.swing.JLabel toACName;
    private javax.swing.JTextField toACText;
    // End of variables declaration//GEN-END:variables
}
