/*
 * Shows the product's edition and registration state from the System table in a modal dialog. It
 * lets the system administrator tick installed modules or enter a registration key, then writes an
 * encoded checksum and the registrant back to the database. The constructor builds the widgets and
 * loads the locale bundles. After that, setComponents fills the widgets from the stored checksum
 * and updateDisplay applies fonts and localized text; both read the bundles, so they must run
 * after them. Apply either stores a free-edition checksum built from the ticked modules, or checks
 * a key by comparing digits derived from the registrant name with digits taken out of the key. On
 * success, setPaidCheckSum rewrites the stored checksum and refreshes the view. The static helpers
 * getRegKey, retriveKey and retriveCheckSum do the key arithmetic and keep no state.
 */
package inventory.inquiry;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.SystemColor;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.swing.GroupLayout;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.LayoutStyle;
import javax.swing.border.TitledBorder;

import welleria.Class.Check;
import welleria.Class.Constants;
import welleria.Class.UpdateDB;
import welleria.Class.VerifierOfTextFieldLength;
import welleria.Entity.PBECoder;
import welleria.Entity.Security;
import welleria.Entity.User;

/**
 * The dialog's result is held in returnStatus. It starts as RET_CANCEL and is set to RET_OK only
 * by a successful apply; closing the window leaves it as it is.
 */
public class Registry extends javax.swing.JDialog {
    /**
     * Supplies the locale that picks both resource bundles. Its user name is compared with the
     * stored administrator login to gate the remove button and the apply action.
     */
    private User curUser;
    /**
     * Bundle with display strings, font names and font sizes; it is read by updateDisplay and by
     * the message dialogs.
     */
    private ResourceBundle dispMessages;
    private ResourceBundle errorMessages;
    /**
     * Built in updateDisplay from the bundle's font name and size, and applied to the dialog's
     * children and the module checkboxes.
     */
    private Font font;
    private Font englishFont;
    /**
     * Set by setComponents from the stored checksum. Apply reads it to decide whether an empty key
     * stores a free-edition module selection.
     */
    private boolean freeEdition;

    /**
     * Values reported by getReturnStatus.
     */
    public static final int RET_CANCEL = 0;
    public static final int RET_OK = 1;

    public Registry(java.awt.Frame parent, boolean modal, User usr) {
        super(parent, modal);
        curUser = usr;
        // Must come first: every later step reads or writes the widgets created here. The pack()
        // call at its end also gives the dialog the size used for positioning below.
        initComponents();
        // Both bundles follow the user's locale. A missing bundle throws MissingResourceException
        // and aborts construction.
        dispMessages = ResourceBundle.getBundle("SetupStrings", curUser.getLocale());
        errorMessages = ResourceBundle.getBundle("ErrorFile", curUser.getLocale());

        // Clears the designer's sample key, so an untouched field counts as "no key" in apply.
        keyText.setText("");
        // Loads the stored state before updateDisplay styles and labels the same widgets.
        setComponents();
        updateDisplay();

        int locX = 0;
        int locY = 0;
        if (parent != null) {
            // Right-aligns the dialog with its parent. With a parent at x=100 and width 800 and a
            // dialog 565 wide, locX = 100 + 235 = 335. Because of the max with 0, a parent
            // narrower than the dialog puts it at the parent's left edge.
            locX = parent.getX() + Math.max(0, parent.getWidth() - getWidth());
            locY = parent.getY();
        }
        setLocation(locX, locY + 50);

        // Hide component depending upon login user.
        String systemAdmin = Check.getStrFieldFromDB("System", null, null, "AdminLoginName");
        // Only the user whose name equals the stored AdminLoginName keeps the remove-registration
        // button. If the lookup returns null, equals is false and the button is hidden.
        if (!curUser.getUserName().equals(systemAdmin)) {
            removeRegButton.setVisible(false);
        }

        // These four boxes are hidden but still hold the state loaded in setComponents. The All
        // box still ticks them through setOtherCheckBox, so their bits can still enter the
        // checksum built in apply.
        soCheckBox.setVisible(false);
        poCheckBox.setVisible(false);
        qtCheckBox.setVisible(false);
        acCheckBox.setVisible(false);
    } //public Registry()

    /**
     * Both sizes come from bundle strings, so a non-numeric entry throws NumberFormatException
     * here. Derived fonts scale from the base size: with fontSize 12, the title is bold 18 and the
     * package name is bold 16.
     */
    private void updateDisplay() {
        String fontType = dispMessages.getString("font");
        int fontSize = Integer.parseInt(dispMessages.getString("fontSize"));

        String englishFontType = dispMessages.getString("EnglishFont");
        int EnglishFontSize = Integer.parseInt(dispMessages.getString("EnglishFontSize"));

        Font titleFont = new Font(fontType, Font.BOLD, fontSize + 6);
        font = new Font(fontType, Font.PLAIN, fontSize);
        englishFont = new Font(englishFontType, Font.PLAIN, EnglishFontSize);

        Font boldFont = new Font(fontType, Font.BOLD, fontSize + 4);

        // Sets the font only on the direct children of the dialog and of the module pane. Labels
        // that need a different font are set again below.
        for (Component component : getComponents()) {
            component.setFont(font);
        }
        for (Component component : installedModuleLP.getComponents()) {
            component.setFont(font);
        }

        // The title comes from the component's name, not from a bundle entry.
        setTitle(this.getName());

        titleLabel.setFont(titleFont);
        titleLabel.setText(dispMessages.getString("titleLable"));
        // The package heading joins two error-bundle entries with no separator between them.
        packageNameLabel.setText(errorMessages.getString("packageName") + errorMessages.getString("moduleName"));
        packageNameLabel.setFont(boldFont);
        // Replaces the designer border so that the pane's title uses the localized text and the
        // bundle font.
        installedModuleLP.setBorder(javax.swing.BorderFactory.createTitledBorder(null, dispMessages.getString("ModuleInstalled"), TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, font));
        allCheckBox.setText(dispMessages.getString("AllModule"));
        ivCheckBox.setText(dispMessages.getString("ivModule"));
        buCheckBox.setText(dispMessages.getString("buModule"));
        biCheckBox.setText(dispMessages.getString("biModule"));
        soCheckBox.setText(dispMessages.getString("soModule"));
        poCheckBox.setText(dispMessages.getString("poModule"));
        qtCheckBox.setText(dispMessages.getString("qtModule"));
        acCheckBox.setText(dispMessages.getString("acModule"));
        registrantLabel.setText(dispMessages.getString("registrant"));
        adminLabel.setText(dispMessages.getString("dcAdmin") + ":");
        // Reads the administrator login from the database again each time the display is
        // refreshed.
        adminName.setText(Check.getStrFieldFromDB("System", null, null, "AdminLoginName"));
        keyLabel.setText(dispMessages.getString("keyLabel"));
        requestEmail.setText(dispMessages.getString("click2Email"));
        removeRegButton.setText(dispMessages.getString("removeRegButton"));
        applyButton.setText(dispMessages.getString("applyButton"));
    } //private void updateDisplay()

    /**
     * Derives the edition, version text, module ticks and registrant from the stored CheckSum and
     * Registrant fields. It runs at construction and again after every setPaidCheckSum, so it must
     * tolerate being called repeatedly.
     */
    private void setComponents() {
        // Get checkSum
        String checkSum = Check.getStrFieldFromDB("System", null, null, "CheckSum");

        int paidNumber = 0;
        freeEdition = true;
        // Characters from index 30 to the end are treated as the encrypted paid count. A
        // 40-character checksum therefore passes its last 10 characters to decryptCheckSum, and a
        // checksum of 30 characters or fewer skips decryption and stays free.
        if (checkSum.length() > 30) {
            String paidString = checkSum.substring(30, checkSum.length());
            freeEdition = false;
            paidNumber = Security.decryptCheckSum(paidString, freeEdition);
        } //if (checkSum.length() > 30)

        // Set editionTypeLabel
        String type = "";
        String ifUpgrade = "";
        // A decrypted count of 0 switches back to free edition even when a paid part exists. This
        // is how setPaidCheckSum(0) removes a registration.
        if (paidNumber == 0) {
            type = errorMessages.getString("FreeEdition");
            freeEdition = true;
        } else {
            type = errorMessages.getString("PaidEdition");
            // The upgrade marker depends on the single character at index 28 of the stored
            // checksum, and is checked only for paid editions.
            if (checkSum.length() > 30 && checkSum.substring(28, 29).equals("U")) {
                ifUpgrade = "(" + errorMessages.getString("UpgradeVersion") + ")";
            }
        } //if (paidNumber == 0)
        // The version pattern receives the edition text (with any upgrade suffix) as its first
        // argument and Security.getVersion(true) as its second. The database-version pattern is
        // then appended after a space.
        String version = MessageFormat.format(errorMessages.getString("version"),
                type + ifUpgrade,
                Security.getVersion(true));

        version = version + " " + MessageFormat.format(errorMessages.getString("dbVersion"),
                Security.getVersion(false));
        editionTypeLabel.setText(version);

        // Set installedModuleLP 
        ivCheckBox.setSelected(Security.checkInstalled("IV", freeEdition));
        buCheckBox.setSelected(Security.checkInstalled("BU", freeEdition));
        biCheckBox.setSelected(Security.checkInstalled("BI", freeEdition));
        soCheckBox.setSelected(Security.checkInstalled("SO", freeEdition));
        poCheckBox.setSelected(Security.checkInstalled("PO", freeEdition));
        qtCheckBox.setSelected(Security.checkInstalled("QT", freeEdition));
        acCheckBox.setSelected(Security.checkInstalled("AC", freeEdition));
        
        // In free version all checkboxs are enabled.
        // In paid version the checkboxs are disabled.
        if (freeEdition) {
            setCheckBoxEnable(true);
        } else {
            setCheckBoxEnable(false);
        } //if (freeEdition)

        // Set registrant text
        String registrant = Check.getStrFieldFromDB("System", null, null, "Registrant");
        // A free install with no stored registrant shows the Name of the Company row whose Code
        // equals the PrimaryCompany setting. Any other case decrypts the stored value.
        if (registrant.equals("") && freeEdition) { // If the client has no paid registry.
            String priCom = Check.getStrFieldFromDB("System", null, null, "PrimaryCompany");
            ArrayList<String> fields = new ArrayList<String>();
            ArrayList<Object> values = new ArrayList<Object>();
            fields.add("Code");
            values.add(priCom);
            registrant = Check.getStrFieldFromDB("Company", fields, values, "Name");
        } else {
            try {
                registrant = PBECoder.PBEdec(registrant);
            } catch (Exception e) {
                registrant = "Error in decoding";
                e.printStackTrace();
            }
            if (registrant.equals("")) {
                registrant = "No registrant";
            }
        } //if (registrant.equals("") && freeEdition)
        // Called on every refresh. setInputVerifier replaces the previous verifier, so repeated
        // calls do not pile up verifiers.
        registrantText.setColumns(45);
        VerifierOfTextFieldLength vText = new VerifierOfTextFieldLength(true, curUser);
        registrantText.setInputVerifier(vText);
        registrantText.setText(registrant);

    } //private void setComponents()

    /**
     * In free mode (true), the module boxes and the registrant field become editable, the
     * email-request link is shown and removal is disabled. Paid mode (false) reverses all four.
     */
    private void setCheckBoxEnable(boolean enable) {
        allCheckBox.setEnabled(enable);
        ivCheckBox.setEnabled(enable);
        buCheckBox.setEnabled(enable);
        biCheckBox.setEnabled(enable);
        soCheckBox.setEnabled(enable);
        poCheckBox.setEnabled(enable);
        qtCheckBox.setEnabled(enable);
        acCheckBox.setEnabled(enable);

        registrantText.setEditable(enable);

        // Removal is the inverse of editing: it is available only when a paid registration is
        // loaded.
        removeRegButton.setEnabled(!enable);

        requestEmail.setVisible(enable);
    } //private void setCheckBoxEnable(boolean enable)

    /** @return the return status of this dialog - one of RET_OK or RET_CANCEL */
    public int getReturnStatus() {
        // Only a completed free-edition save or a matched key sets RET_OK. Validation messages and
        // closing the window leave it unchanged.
        return returnStatus;
    } //public int getReturnStatus()

    /**
     * Creates the widgets, wires their listeners and lays them out with GroupLayout. The texts and
     * fonts set here are placeholders that setComponents and updateDisplay overwrite.
     */
    private void initComponents() {//GEN-BEGIN:initComponents
        installedModuleLP = new javax.swing.JLayeredPane();
        ivCheckBox = new javax.swing.JCheckBox();
        allCheckBox = new javax.swing.JCheckBox();
        buCheckBox = new javax.swing.JCheckBox();
        soCheckBox = new javax.swing.JCheckBox();
        poCheckBox = new javax.swing.JCheckBox();
        biCheckBox = new javax.swing.JCheckBox();
        acCheckBox = new javax.swing.JCheckBox();
        qtCheckBox = new javax.swing.JCheckBox();
        applyButton = new javax.swing.JButton();
        titleLabel = new javax.swing.JLabel();
        keyLabel = new javax.swing.JLabel();
        keyText = new javax.swing.JTextField();
        editionTypeLabel = new javax.swing.JLabel();
        registrantLabel = new javax.swing.JLabel();
        registrantText = new javax.swing.JTextField();
        removeRegButton = new javax.swing.JButton();
        packageNameLabel = new javax.swing.JLabel();
        adminLabel = new javax.swing.JLabel();
        adminName = new javax.swing.JLabel();
        requestEmail = new javax.swing.JLabel();

        // Closing by the window frame hides and disposes the dialog without touching returnStatus.
        addWindowListener(new java.awt.event.WindowAdapter() {
            public void windowClosing(java.awt.event.WindowEvent evt) {
                closeDialog(evt);
            }
        });

        installedModuleLP.setBorder(javax.swing.BorderFactory.createTitledBorder(null, "Module Installed", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, new java.awt.Font("微软雅黑", 2, 12)));
        ivCheckBox.setText("Inventory");
        ivCheckBox.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                ivCheckBoxActionPerformed(evt);
            }
        });

        // The layered pane has no layout manager, so each box is placed by absolute bounds: the
        // first row at y=20 and the second at y=80, inside a pane fixed at 120 pixels high.
        ivCheckBox.setBounds(90, 20, 90, 25);
        installedModuleLP.add(ivCheckBox, javax.swing.JLayeredPane.DEFAULT_LAYER);

        // The All box is red and sits leftmost on the first row; its handler ticks or unticks
        // every module box at once.
        allCheckBox.setForeground(new java.awt.Color(204, 0, 0));
        allCheckBox.setText("All");
        allCheckBox.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                allCheckBoxActionPerformed(evt);
            }
        });

        allCheckBox.setBounds(20, 20, 60, 25);
        installedModuleLP.add(allCheckBox, javax.swing.JLayeredPane.DEFAULT_LAYER);

        buCheckBox.setText("Backup");
        buCheckBox.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                buCheckBoxActionPerformed(evt);
            }
        });

        buCheckBox.setBounds(190, 20, 80, 25);
        installedModuleLP.add(buCheckBox, javax.swing.JLayeredPane.DEFAULT_LAYER);

        soCheckBox.setText("Sales");
        soCheckBox.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                soCheckBoxActionPerformed(evt);
            }
        });

        soCheckBox.setBounds(90, 80, 80, 25);
        installedModuleLP.add(soCheckBox, javax.swing.JLayeredPane.DEFAULT_LAYER);

        poCheckBox.setText("Purchase");
        poCheckBox.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                poCheckBoxActionPerformed(evt);
            }
        });

        poCheckBox.setBounds(190, 80, 90, 25);
        installedModuleLP.add(poCheckBox, javax.swing.JLayeredPane.DEFAULT_LAYER);

        biCheckBox.setText("BusiAlert");
        biCheckBox.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                biCheckBoxActionPerformed(evt);
            }
        });

        biCheckBox.setBounds(290, 20, 90, 25);
        installedModuleLP.add(biCheckBox, javax.swing.JLayeredPane.DEFAULT_LAYER);

        acCheckBox.setText("Accounting");
        acCheckBox.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                acCheckBoxActionPerformed(evt);
            }
        });

        acCheckBox.setBounds(400, 80, 100, 25);
        installedModuleLP.add(acCheckBox, javax.swing.JLayeredPane.DEFAULT_LAYER);

        qtCheckBox.setText("Quotation");
        qtCheckBox.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                qtCheckBoxActionPerformed(evt);
            }
        });

        qtCheckBox.setBounds(290, 80, 100, 25);
        installedModuleLP.add(qtCheckBox, javax.swing.JLayeredPane.DEFAULT_LAYER);

        applyButton.setText("Apply");
        applyButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                applyButtonActionPerformed(evt);
            }
        });

        titleLabel.setFont(new java.awt.Font("微软雅黑", 1, 18));
        titleLabel.setText("Registry ");
        keyLabel.setText("Key:");
        // Sample key in the layout; the constructor clears it straight after this method returns.
        keyText.setText("1234-5678-9012-3456-7");
        editionTypeLabel.setText("Free Edition/Registered Edition");
        registrantLabel.setText("Registrant:");
        registrantText.setText("Company Name");
        removeRegButton.setText("Remove Registry");
        removeRegButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                removeRegButtonActionPerformed(evt);
            }
        });

        packageNameLabel.setFont(new java.awt.Font("微软雅黑", 1, 14));
        packageNameLabel.setText("DC Inventory");
        adminLabel.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
        adminLabel.setText("System Administrator: ");
        adminName.setText("dcadmin");
        requestEmail.setText("Request Free Reg#");
        // The label acts as a link: it turns red on mouse movement, returns to the normal text
        // colour on exit, and opens a mail draft when pressed.
        requestEmail.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseExited(java.awt.event.MouseEvent evt) {
                requestEmailMouseExited(evt);
            }

            public void mousePressed(java.awt.event.MouseEvent evt) {
                requestEmailMousePressed(evt);
            }
        });
        requestEmail.addMouseMotionListener(new java.awt.event.MouseMotionAdapter() {
            public void mouseMoved(java.awt.event.MouseEvent evt) {
                requestEmailMouseMoved(evt);
            }
        });

        // The horizontal group has three columns: labels, text fields with the email link, and the
        // administrator name with the Apply button. The edition label and the module pane span the
        // full width below them.
        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(layout.createSequentialGroup()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                .addComponent(removeRegButton)
                .addGap(26, 26, 26))
                .addGroup(layout.createSequentialGroup()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addComponent(titleLabel, GroupLayout.PREFERRED_SIZE, 469, GroupLayout.PREFERRED_SIZE)
                .addGroup(layout.createSequentialGroup()
                // Left column: labels of registrant and key
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                .addComponent(keyLabel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addComponent(registrantLabel, GroupLayout.DEFAULT_SIZE, 82, Short.MAX_VALUE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                // Middle column: registrant and key text fields
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                .addComponent(registrantText, GroupLayout.DEFAULT_SIZE, 202, Short.MAX_VALUE)
                .addComponent(keyText, GroupLayout.DEFAULT_SIZE, 202, Short.MAX_VALUE)
                .addComponent(requestEmail, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(adminLabel, GroupLayout.PREFERRED_SIZE, 155, GroupLayout.PREFERRED_SIZE))
                .addComponent(packageNameLabel, GroupLayout.PREFERRED_SIZE, 402, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)))
                // Right column: apply button and administrator name
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                .addGroup(layout.createSequentialGroup()
                .addComponent(applyButton, GroupLayout.PREFERRED_SIZE, 75, GroupLayout.PREFERRED_SIZE)
                .addGap(48, 48, 48))
                .addGroup(layout.createSequentialGroup()
                .addComponent(adminName, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED))))
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.TRAILING, false)
                .addComponent(editionTypeLabel, GroupLayout.Alignment.LEADING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addComponent(installedModuleLP, GroupLayout.Alignment.LEADING, GroupLayout.DEFAULT_SIZE, 541, Short.MAX_VALUE)))
                .addGap(12, 12, 12))
        );
        // Top to bottom: title (30 px), package name, edition text, module pane (120 px), the
        // registrant, key and admin rows, the email link, then a gap of at least 18 px that
        // absorbs extra height above the two buttons.
        layout.setVerticalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(titleLabel, GroupLayout.PREFERRED_SIZE, 30, GroupLayout.PREFERRED_SIZE)
                .addGap(18, 18, 18)
                .addComponent(packageNameLabel)
                .addGap(14, 14, 14)
                .addComponent(editionTypeLabel)
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(installedModuleLP, GroupLayout.PREFERRED_SIZE, 120, GroupLayout.PREFERRED_SIZE)
                .addGap(29, 29, 29)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addComponent(registrantLabel)
                .addGroup(layout.createSequentialGroup()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                .addComponent(adminLabel)
                .addComponent(adminName))
                .addComponent(registrantText, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addGap(4, 4, 4)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                .addComponent(keyText, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addComponent(keyLabel))))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(requestEmail)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, 18, Short.MAX_VALUE)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                .addComponent(applyButton, GroupLayout.PREFERRED_SIZE, 25, GroupLayout.PREFERRED_SIZE)
                .addComponent(removeRegButton))
                .addContainerGap())
        );
    
        // Sizes the dialog to its preferred layout. The constructor's positioning reads this
        // width.
        pack();
    }//GEN-END:initComponents

    private void requestEmailMouseExited(java.awt.event.MouseEvent evt) {//GEN-FIRST:event_requestEmailMouseExited
        JLabel label = (JLabel) evt.getSource();
        // Restores the normal text colour that mouse movement changed to red.
        label.setForeground(SystemColor.controlText);
    }//GEN-LAST:event_requestEmailMouseExited

    private void requestEmailMousePressed(java.awt.event.MouseEvent evt) {//GEN-FIRST:event_requestEmailMousePressed
        // The recipient is the package and module names followed by Constants.dcEmail.
        String recipient = errorMessages.getString("packageName") + errorMessages.getString("moduleName") + Constants.dcEmail;
        String subject = MessageFormat.format(dispMessages.getString("EmailSubject"), registrantText.getText().trim());
        // The body combines the edition text, two slices of Constants.REMAINString (characters 2
        // to 7 and 15 to 18, so it must be at least 19 long), URL-encoded line breaks, and the
        // registrant label and value. Only those %0A sequences are encoded; the rest is passed to
        // openURL as typed.
        String emailContent = "mailto:" + recipient + "?subject=" + subject + " &body= " + editionTypeLabel.getText() + " (" + Constants.REMAINString.substring(2, 8) + "," + Constants.REMAINString.substring(15, 19) + ")." + "%0A%0A" + registrantLabel.getText() + ": " + registrantText.getText() + dispMessages.getString("EmailBody");

        Check.openURL(emailContent);
    }//GEN-LAST:event_requestEmailMousePressed

    private void requestEmailMouseMoved(java.awt.event.MouseEvent evt) {//GEN-FIRST:event_requestEmailMouseMoved
        JLabel label = (JLabel) evt.getSource();
        // Runs on every movement over the label, keeping it red until mouseExited resets it.
        label.setForeground(Color.red);
    }//GEN-LAST:event_requestEmailMouseMoved

    /**
     * Only the stored administrator may apply. Any other user gets msg11, formatted with the
     * administrator's login name, and nothing is written.
     */
    private void applyButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_applyButtonActionPerformed
        String systemAdmin = Check.getStrFieldFromDB("System", null, null, "AdminLoginName");
        if (!curUser.getUserName().equals(systemAdmin)) {
            String message = MessageFormat.format(dispMessages.getString("msg11"), systemAdmin);
            JOptionPane.showMessageDialog(this, message);
            return;
        } //if (!curUser.getUserName().equals(systemAdmin))

        // Get the checkSum according to the checkbox is selected
        boolean atLeast1Module = false;
        // Builds a bit mask: each ticked module adds 2 raised to its module number. If
        // getNumberOfModule gave 0 for IV and 2 for BU, ticking both yields 1 + 4 = 5. The (int)
        // cast is exact for these small powers.
        int i; // Temporary number to get the worth of checkSum according to the position in binary. 
        int checkSum = 0; // Save the summary of worth of all selected modules
        if (ivCheckBox.isSelected()) {
            i = Security.getNumberOfModule("IV");
            checkSum += (int) Math.pow(2, i); // Get the summary of the positions.
            atLeast1Module = true;
        } //if (ivCheckBox.isSelected())
        if (buCheckBox.isSelected()) {
            i = Security.getNumberOfModule("BU");
            checkSum += (int) Math.pow(2, i); // Get the summary of the positions.
            atLeast1Module = true;
        } //if (buCheckBox.isSelected())
        if (biCheckBox.isSelected()) {
            i = Security.getNumberOfModule("BI");
            checkSum += (int) Math.pow(2, i); // Get the summary of the positions.
            atLeast1Module = true;
        } //if (biCheckBox.isSelected())
        if (soCheckBox.isSelected()) {
            i = Security.getNumberOfModule("SO");
            checkSum += (int) Math.pow(2, i); // Get the summary of the positions.
            atLeast1Module = true;
        } //if (soCheckBox.isSelected())
        if (poCheckBox.isSelected()) {
            i = Security.getNumberOfModule("PO");
            checkSum += (int) Math.pow(2, i); // Get the summary of the positions.
            atLeast1Module = true;
        } //if (poCheckBox.isSelected())
        if (qtCheckBox.isSelected()) {
            i = Security.getNumberOfModule("QT");
            checkSum += (int) Math.pow(2, i); // Get the summary of the positions.
            atLeast1Module = true;
        } //if (qtCheckBox.isSelected())
        if (acCheckBox.isSelected()) {
            i = Security.getNumberOfModule("AC");
            checkSum += (int) Math.pow(2, i); // Get the summary of the positions.
            atLeast1Module = true;
        } //if (acCheckBox.isSelected())

        // There are three outcomes. With no module ticked and no key, the user is warned. In free
        // edition with no key, the tick mask is stored. In every other case the key path runs; it
        // also catches a paid edition with an empty key and reports the missing key.
        if (!atLeast1Module && keyText.getText().equals("")) { // Check whether at least one module is installed.
            String message = dispMessages.getString("msg08");
            JOptionPane.showMessageDialog(this, message);
            ivCheckBox.requestFocus();

        } else if (freeEdition && keyText.getText().equals("")) {
            // For free edition installed modules.
            String checkSumString = Security.encryptCheckSum(checkSum, true, false, null) + "1 ";
            checkSumString = checkSumString.substring(0, 30) + Security.encryptCheckSum(0, false, false, null);

            UpdateDB.updateDBData("System", null, null, "CheckSum", checkSumString);

            String message = MessageFormat.format(errorMessages.getString("2-10005"), editionTypeLabel.getText());

            JOptionPane.showMessageDialog(this, message);

            // Update the Module table with the selected modules
            updateModule();

            // The dialog stays open after success; the caller sees RET_OK only once it closes.
            returnStatus = RET_OK;
        } else {
            String inputKey = keyText.getText().trim();
            // Hyphens are grouping only. The sample "1234-5678-9012-3456-7" becomes the 17 digits
            // "12345678901234567".
            inputKey = inputKey.replaceAll("-", "");
            if (inputKey.equals("")) {
                String message = MessageFormat.format(editionTypeLabel.getText() + ": " + errorMessages.getString("4-10101"), keyLabel.getText());
                JOptionPane.showMessageDialog(this, message);
            } else {
                // The expected digits come from the registrant field, and the key must reproduce a
                // prefix of them. The comparison uses only as many expected digits as retriveKey
                // returned.
                String keyOfReg = getRegKey(registrantText.getText());
                String keyOfRegFromInputKey = retriveKey(inputKey);

                if (keyOfRegFromInputKey != null) {
                    String keyTemp = keyOfReg.substring(0, keyOfRegFromInputKey.length());

                    if (keyOfRegFromInputKey.equals(keyTemp)) {
                        String encRegistrant = "";
                        try {
                            encRegistrant = PBECoder.PBEenc(registrantText.getText().trim());
                        } catch (Exception e) {
                            e.printStackTrace();
                        } //try{}
                        UpdateDB.updateDBData("System", null, null, "Registrant", encRegistrant);
                        // The checksum digits embedded in the key become the paid count.
                        // setPaidCheckSum stores it and reloads the widgets, so the later
                        // updateModule reads the box states that setComponents just set.
                        int newCheckSum = retriveCheckSum(inputKey);
                        setPaidCheckSum(newCheckSum);

                        String message = MessageFormat.format(dispMessages.getString("msg09"), registrantText.getText());
                        JOptionPane.showMessageDialog(this, message);

                        returnStatus = RET_OK;

                        updateModule();
                    } else {
                        // A key whose digits do not match the registrant gets the same message as
                        // a key that cannot be parsed.
                        String message = MessageFormat.format(dispMessages.getString("msg10"), registrantText.getText());
                        JOptionPane.showMessageDialog(this, message);
                    } // If key is corrected
                } else { // If inputKey is wrong.
                    String message = MessageFormat.format(dispMessages.getString("msg10"), registrantText.getText());
                    JOptionPane.showMessageDialog(this, message);
                }
            } //if (inputKey.equals(""))
        } //if (!atLeast1Module)
    } //private void applyButtonActionPerformed(java.awt.event.ActionEvent evt)

    /**
     * Writes the Available flag for the IV and BU rows, keyed by ModuleCode, from their
     * checkboxes. An unticked module also has its Alert flag set to false.
     */
    private void updateModule() {
        ArrayList<String> keyFields = new ArrayList<String>();
        ArrayList<Object> keyValues = new ArrayList<Object>();
        keyFields.add("ModuleCode");
        keyValues.add(null);

        // The one-element key list is reused: set(0, ...) swaps the module code before each
        // update.
        keyValues.set(0, "IV");
        UpdateDB.updateDBData("Module", keyFields, keyValues, "Available", ivCheckBox.isSelected());
        if (!ivCheckBox.isSelected()) {
            UpdateDB.updateDBData("Module", keyFields, keyValues, "Alert", false);
        }

        keyValues.set(0, "BU");
        UpdateDB.updateDBData("Module", keyFields, keyValues, "Available", buCheckBox.isSelected());
        if (!buCheckBox.isSelected()) {
            UpdateDB.updateDBData("Module", keyFields, keyValues, "Alert", false);
        }

    } //private void updateModule()

    /**
     * Turns the registrant into a digit string. The trimmed name is padded with
     * Constants.REMAINString and cut to LENGTHofCheckSumStr + 1 characters, which the combined
     * string must reach. Each character is then encrypted and reduced to one decimal digit.
     */
    public static String getRegKey(String registrant) {
        String newReg = registrant.trim() + Constants.REMAINString;
        int i = Constants.LENGTHofCheckSumStr + 1;
        newReg = newReg.substring(0, i);

        String str;
        StringBuffer regKey = new StringBuffer("");
        int tempInt;
        for (i = 0; i < newReg.length(); i++) {
            str = newReg.substring(i, i + 1);
            try {
                // Each character's UTF-8 bytes are encrypted and their absolute values summed.
                // Because the bytes widen to int, -128 counts as 128. Encrypted bytes {12, -7, 30}
                // sum to 49, so '9' is appended.
                byte[] strByte = Security.encrypTo(str.getBytes("UTF-8"));
                tempInt = 0;
                for (int j = 0; j < strByte.length; j++) {
                    tempInt += Math.abs(strByte[j]);
                }
                String tempStr = String.valueOf(tempInt);
                String lastChar = tempStr.substring(tempStr.length() - 1);
                regKey.append(lastChar);
            } catch (Exception e) {
                // A failing character is logged and skipped, which makes the result one digit
                // shorter.
                e.printStackTrace();
            } //try{}
        } //for (i = 0; i < newReg.length(); i++)

        return regKey.toString();
    } //public static String getRegKey(String registrant)

    /**
     * Extracts the registration digits from a hyphen-free key. The digit at index 1 gives n. The
     * characters at even indices 0, 2, ..., 2n are kept, and everything from index 2(n+1) onward
     * is appended. For "12345678901234567", n = 2: indices 0, 2 and 4 give "135", and the tail
     * from index 6 gives "78901234567", so the result is "13578901234567".
     */
    public static String retriveKey(String finalKey) {
        int lengthOfcs;
        int i, j;
        String remainder;

        // Keys shorter than the checksum length, or whose second character is not a digit, return
        // null. apply reports both cases as a wrong key.
        if (finalKey.length() < Constants.LENGTHofCheckSumStr) { // If the key is shorter than the minimum length
            return null;
        } //if(finalKey.length() < Constants.LENGTHofCheckSumStr)

        try {
            lengthOfcs = Integer.parseInt(finalKey.substring(1, 2));
        } catch (NumberFormatException e) {
            return null;
        }
        if (lengthOfcs < 0) {
            return null;
        }

        StringBuffer regKey = new StringBuffer("");
        for (i = 0; i <= lengthOfcs; i++) {
            j = i * 2;
            regKey.append(finalKey.charAt(j));
        } //for (i = 0; i <= lengthOfcs; i++)
        i = (lengthOfcs + 1) * 2;
        remainder = finalKey.substring(i);

        regKey.append(remainder);

        return regKey.toString();
    } //public static String retriveKey(String finalKey)

    /**
     * Reads the n checksum digits from the odd indices 3, 5, ..., 2n+1, where n is again the digit
     * at index 1. For "12345678901234567", n = 2 gives indices 3 and 5, "46", so the result is 46.
     * When n is 0, the result is 0, which setComponents treats as free edition.
     */
    public static int retriveCheckSum(String finalKey) {
        int lengthOfcs;
        int i, j;
        lengthOfcs = Integer.parseInt(finalKey.substring(1, 2));
        if (lengthOfcs == 0) {
            return 0;
        }

        StringBuffer regKey = new StringBuffer("");
        for (i = 0; i < lengthOfcs; i++) {
            j = (i + 1) * 2 + 1;
            regKey.append(finalKey.charAt(j));
        } //for (i = 0; i < lengthOfcs; i++)

        int checkSum = Integer.parseInt(regKey.toString());

        return checkSum;
    } //public static int retriveCheckSum(String finalKey)

    private void removeRegButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_removeRegButtonActionPerformed
        // The confirmation joins msg12 with the 3-10004 pattern, formatted with the key label and
        // an empty second argument.
        String message = dispMessages.getString("msg12") + "\n" + MessageFormat.format(errorMessages.getString("3-10004"), keyLabel.getText(), "");
        int result = JOptionPane.showConfirmDialog(this, message, errorMessages.getString("Select"), JOptionPane.YES_NO_OPTION);
        if (result == JOptionPane.YES_OPTION) {
            // Storing a paid count of 0 is what turns the edition back to free when setComponents
            // rereads the checksum.
            setPaidCheckSum(0);
            JOptionPane.showMessageDialog(this, dispMessages.getString("msg13"));
        } //if (result==JOptionPane.YES_OPTION){}
    }//GEN-LAST:event_removeRegButtonActionPerformed

    // Set the checkSum be paid or be free.
    private void setPaidCheckSum(int checkSum) {
        // Keeps the first 28 characters of the stored checksum, writes "1 " at indices 28 and 29,
        // and appends the encrypted count from index 30, where setComponents expects it. Strings
        // of 30 characters or fewer are first padded with 24 spaces, so a 10-character value grows
        // to 34 before the cut.
        String checkSumString = Check.getStrFieldFromDB("System", null, null, "CheckSum");

        if (checkSumString.length() <= 30) {
            checkSumString += "                        ";
        }
        checkSumString = checkSumString.substring(0, 28) + "1 ";

        String newCheckSum = checkSumString + Security.encryptCheckSum(checkSum, false, false, null);

        // The new value replaces the whole CheckSum field. setComponents then refreshes the
        // edition label, module ticks and edit state from it.
        UpdateDB.updateDBData("System", null, null, "CheckSum", newCheckSum);

        // Update the information on screen
        setComponents();

    } //private void setPaidCheckSum()

    /**
     * Unticking any single module clears All. Ticking one never sets All again, even when every
     * module is ticked.
     */
    private void biCheckBoxActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_biCheckBoxActionPerformed
        JCheckBox checkbox = (JCheckBox) evt.getSource();
        if (!checkbox.isSelected()) {
            allCheckBox.setSelected(false);
        }
    }//GEN-LAST:event_biCheckBoxActionPerformed

    private void qtCheckBoxActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_qtCheckBoxActionPerformed
        JCheckBox checkbox = (JCheckBox) evt.getSource();
        if (!checkbox.isSelected()) {
            allCheckBox.setSelected(false);
        }
    }//GEN-LAST:event_qtCheckBoxActionPerformed

    private void acCheckBoxActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_acCheckBoxActionPerformed
        JCheckBox checkbox = (JCheckBox) evt.getSource();
        if (!checkbox.isSelected()) {
            allCheckBox.setSelected(false);
        }
    }//GEN-LAST:event_acCheckBoxActionPerformed

    private void poCheckBoxActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_poCheckBoxActionPerformed
        JCheckBox checkbox = (JCheckBox) evt.getSource();
        if (!checkbox.isSelected()) {
            allCheckBox.setSelected(false);
        }
    }//GEN-LAST:event_poCheckBoxActionPerformed

    private void soCheckBoxActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_soCheckBoxActionPerformed
        JCheckBox checkbox = (JCheckBox) evt.getSource();
        if (!checkbox.isSelected()) {
            allCheckBox.setSelected(false);
        }
    }//GEN-LAST:event_soCheckBoxActionPerformed

    private void buCheckBoxActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_buCheckBoxActionPerformed
        JCheckBox checkbox = (JCheckBox) evt.getSource();
        if (!checkbox.isSelected()) {
            allCheckBox.setSelected(false);
        }
    }//GEN-LAST:event_buCheckBoxActionPerformed

    /**
     * All drives all seven module boxes, including the four hidden in the constructor.
     */
    private void allCheckBoxActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_allCheckBoxActionPerformed
        setOtherCheckBox(allCheckBox.isSelected());
    }//GEN-LAST:event_allCheckBoxActionPerformed

    /**
     * setSelected fires no ActionEvent, so the per-module handlers do not run during this bulk
     * change.
     */
    private void setOtherCheckBox(boolean enable) {
        ivCheckBox.setSelected(enable);
        buCheckBox.setSelected(enable);
        biCheckBox.setSelected(enable);
        soCheckBox.setSelected(enable);
        poCheckBox.setSelected(enable);
        qtCheckBox.setSelected(enable);
        acCheckBox.setSelected(enable);
    } //private void setOtherCheckBox(boolean enable)

    /**
     * Same rule as the other module boxes: clearing Inventory clears All.
     */
    private void ivCheckBoxActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_ivCheckBoxActionPerformed
        JCheckBox checkbox = (JCheckBox) evt.getSource();
        if (!checkbox.isSelected()) {
            allCheckBox.setSelected(false);
        }
    }//GEN-LAST:event_ivCheckBoxActionPerformed
    
    /** Closes the dialog */
    private void closeDialog(java.awt.event.WindowEvent evt) {//GEN-FIRST:event_closeDialog
        // Delegates to doClose without changing returnStatus.
        doClose();
    }//GEN-LAST:event_closeDialog

    private void doClose() {
        // Hides the dialog and then releases its native resources. A later setVisible(true) would
        // rebuild the peer, but it would keep the component state.
        setVisible(false);
        dispose();
    } //private void doClose()
    
    /**
     * @param args the command line arguments
     */
    public static void main(String args[]) {
        // Standalone launcher on the event thread, with a hand-built en_US user. The dialog still
        // reads its fields through Check, so that lookup must succeed.
        java.awt.EventQueue.invokeLater(new Runnable() {

            public void run() {
                User myUser = new User();
                myUser.setLocale(new Locale("en", "US"));
                myUser.setUserName("DCADMIN");
                myUser.setCompanyCode("LGD");
                myUser.setOperator(true);
                myUser.setSecurityLevel("0");

                // The throwaway frame is never shown and has size 0 at (0, 0). The constructor
                // therefore computes locX = 0 + max(0, 0 - width) = 0 and places the dialog at (0,
                // 50).
                Registry dialog = new Registry(new javax.swing.JFrame(), true, myUser);
                dialog.addWindowListener(new java.awt.event.WindowAdapter() {

                    public void windowClosing(java.awt.event.WindowEvent e) {
                        // Closing the dialog ends the whole JVM in this launcher only.
                        System.exit(0);
                    }
                });
                dialog.setVisible(true);
            }
        });
    }
    
    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JCheckBox acCheckBox;
    private javax.swing.JLabel adminLabel;
    private javax.swing.JLabel adminName;
    private javax.swing.JCheckBox allCheckBox;
    private javax.swing.JButton applyButton;
    private javax.swing.JCheckBox biCheckBox;
    private javax.swing.JCheckBox buCheckBox;
    private javax.swing.JLabel editionTypeLabel;
    /**
     * Holds the module checkboxes at absolute positions; updateDisplay gives it a localized titled
     * border.
     */
    private javax.swing.JLayeredPane installedModuleLP;
    private javax.swing.JCheckBox ivCheckBox;
    private javax.swing.JLabel keyLabel;
    /**
     * Starts empty after construction. Apply treats an empty value as "no key", and strips hyphens
     * from anything typed.
     */
    private javax.swing.JTextField keyText;
    private javax.swing.JLabel packageNameLabel;
    private javax.swing.JCheckBox poCheckBox;
    private javax.swing.JCheckBox qtCheckBox;
    private javax.swing.JLabel registrantLabel;
    /**
     * Editable only in free edition. Its trimmed text is both the input to getRegKey and the value
     * encrypted into Registrant on a successful key.
     */
    private javax.swing.JTextField registrantText;
    private javax.swing.JButton removeRegButton;
    /**
     * A plain label styled as a link by its mouse handlers; it is visible only while editing is
     * enabled.
     */
    private javax.swing.JLabel requestEmail;
    private javax.swing.JCheckBox soCheckBox;
    private javax.swing.JLabel titleLabel;
    // End of variables declaration//GEN-END:variables

    private int returnStatus = RET_CANCEL;

} //public class Registry extends javax.swing.JDialog
