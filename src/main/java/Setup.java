/*
 * Runs the database side of installing the application, or, for a user who already has a company,
 * a console for backing up and restoring its database. The constructor decides the mode through
 * ifSetup, builds every widget, loads the two localized bundles, and then either reads the saved
 * connection settings back from config/database.properties or prepares install defaults. The
 * connection fields feed setJdbcURL, which rebuilds the JDBC URL that connIsOk tests through
 * DriverManager for both the normal account and the backup account. crtDBConnectionFile writes
 * encrypted settings that restoreTables later reads back for the database name, so a new name must
 * be saved before a restore. The install flow checks modules or the registration key, tests both
 * connections, checks the restore file and the admin entry, saves the settings, replays the SQL
 * file plus generated rows, and ends by exiting the process.
 */
import bi.Backup;

import inventory.inquiry.Registry;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.TextField;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.DateFormat;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.prefs.Preferences;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.text.Document;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;

import welleria.Class.Check;
import welleria.Class.Constants;
import welleria.Class.Converter;
import welleria.Class.DBConnection;
import welleria.Class.SelectionOptions;
import welleria.Class.UpdateDB;
import welleria.Class.VerifierOfTextFieldLength;
import welleria.Entity.PBECoder;
import welleria.Entity.Security;
import welleria.Entity.User;

import systemSettings.CompanySettings;

/**
 * <p>Setup of DC Inventory</P>
 *
 */
public class Setup extends javax.swing.JPanel {

    /**
     * User whose locale picks the resource bundles and date formats. During installation it gets
     * the user name "Setup" and, if the company dialog is confirmed, the company chosen there.
     */
    private User curUser;
    /**
     * Both bundles are loaded only after initComponents, but before setComponents and
     * updateDisplay, which both read them, so that order in the constructor must be kept.
     */
    private ResourceBundle displayStrings;      //the string of user's language
    private ResourceBundle errorMessages;	//the error messages of system with user's language
    /**
     * Built in updateDisplay from the bundle's "font" and "fontSize" keys and applied to the
     * panel's direct children and to the children of four layered panes.
     */
    private Font font;
    /**
     * Built in updateDisplay from the bundle's "EnglishFont" and "EnglishFontSize" keys.
     */
    private Font englishFont;

    /**
     * Screen size of JFrame, default if using full way.
     */
    private static final int DEFAULT_WIDTH = Constants.DefaultWidth;
    /**
     * main sizes and centres the frame with these two values.
     */
    private static final int DEFAULT_HEIGHT = Constants.DefaultHeight;

    /**
     * Defined their readonly database server names, and drivers and formulas.
     */
    private String[][] DBINFO = Constants.DBSERVER;

    /**
     * True for an installation, meaning no user was passed or the user has no company, and false
     * for backup and restore. It decides which widgets are shown, how tab 1 is titled, and whether
     * restoreTables drops and recreates the database or appends the generated admin and system
     * rows.
     */
    private boolean ifSetup;
    /**
     * MessageFormat pattern where {0} is the host and {1} is the port. It comes from column 2 of
     * the chosen DBINFO row, or in backup mode from the saved server string in setInitialFromFile.
     * setJdbcURL needs it to be non-null.
     */
    private String dbNameFormula; // set data base server name
    /**
     * Shared by the portText formatter and by the parsing of DBINFO column 3. The constructor
     * turns grouping off, so a port such as 3306 is not shown as 3,306 in locales that group
     * digits.
     */
    private java.text.NumberFormat portFormat = java.text.NumberFormat.getIntegerInstance();
    // Variables declaration - do not modify
    private javax.swing.JCheckBox acCheckBox;
    private javax.swing.JCheckBox allCheckBox;
    private javax.swing.JButton backupButton;
    private javax.swing.JButton backupCommandButton;
    private javax.swing.JLabel backupCommandLabel;
    private javax.swing.JTextField backupCommandText;
    private javax.swing.JLabel backupLimitationLabel;
    private javax.swing.JCheckBox biCheckBox;
    private javax.swing.JCheckBox buCheckBox;
    private javax.swing.JLabel charsetLabel;
    private javax.swing.JTextField charsetText;
    private javax.swing.JButton checkButton;
    private javax.swing.JLayeredPane dbBackupLayeredPane;
    private javax.swing.JLayeredPane dbConnectionLayeredPane;
    private javax.swing.JLabel dbDriverLabel;
    private javax.swing.JTextField dbDriverText;
    private javax.swing.JLabel dbNameLabel;
    private javax.swing.JTextField dbNameText;
    private javax.swing.JLayeredPane dbRestoreLayeredPane;
    private javax.swing.JComboBox dbServerCombo;
    private javax.swing.JLabel dbServerLabel;
    private javax.swing.JLabel dbSeverName;
    private javax.swing.JLabel dcAdminLabel;
    private javax.swing.JLabel dcAdminPasswordLabel;
    /**
     * AWT TextField rather than JTextField, like the other two password fields, because the code
     * masks and unmasks input through TextField's setEchoChar and getEchoChar.
     */
    private TextField dcAdminPasswordText;
    private javax.swing.JTextField dcAdminText;
    private javax.swing.JButton exitButton;
    private javax.swing.JLayeredPane installedModuleLP;
    private javax.swing.JLabel ipLabel;
    private javax.swing.JTextField ipText;
    private javax.swing.JCheckBox ivCheckBox;
    private javax.swing.JScrollPane jScrollPane2;
    private javax.swing.JLabel keyLabel;
    private javax.swing.JTextField keyText;
    /**
     * Log for restoreTables: each executed statement and its row count is appended here, and
     * failures are appended in red.
     */
    private javax.swing.JTextPane messageTextPane;
    private javax.swing.JButton nextButton;
    private javax.swing.JLabel passwordBRLabel;
    private TextField passwordBRText;
    private javax.swing.JLabel passwordLabel;
    private TextField passwordText;
    private javax.swing.JCheckBox poCheckBox;
    private javax.swing.JLabel portLabel;
    /**
     * Commits only what portFormat can parse as an integer.
     */
    private javax.swing.JFormattedTextField portText;
    private javax.swing.JCheckBox qtCheckBox;
    /**
     * Selected means the paid edition, where a registrant and key must pass registering.
     * Unselected means the free edition, where the user picks the modules. The label text is
     * swapped by setRegCheckBox.
     */
    private javax.swing.JCheckBox registeredCheckBox;
    private javax.swing.JLabel registrantLabel;
    private javax.swing.JTextField registrantText;
    private javax.swing.JLayeredPane registryLayeredPane;
    private javax.swing.JButton restoreButton;
    private javax.swing.JButton savePropertiesFileButton;
    private javax.swing.JButton setupButton;
    private javax.swing.JCheckBox soCheckBox;
    private javax.swing.JButton sqlBackupButton;
    private javax.swing.JLabel sqlBackupLabel;
    private javax.swing.JTextField sqlBackupText;
    private javax.swing.JButton sqlRestoreButton;
    private javax.swing.JLabel sqlRestoreLabel;
    private javax.swing.JTextField sqlRestoreText;
    private javax.swing.JComboBox systemDefaultLocaleCombo;
    private javax.swing.JLabel systemDefaultLocaleDescription;
    private javax.swing.JLabel systemDefaultLocaleLabel;
    /**
     * Index 0 is the connection tab, 1 is restore and 2 is backup. Several methods select tabs by
     * these numbers. In install mode the constructor removes tab 2, so only 0 and 1 exist there.
     */
    private javax.swing.JTabbedPane tabbedPane;
    private javax.swing.JButton testConnectionButton;
    private javax.swing.JLabel titleLabel;
    private javax.swing.JLabel urlLabel;
    /**
     * Disabled display of the URL built by setJdbcURL. connIsOk reads its text as the URL to
     * connect with, so it must be current before a test.
     */
    private javax.swing.JTextField urlText;
    private javax.swing.JLabel usernameBRLabel;
    private javax.swing.JTextField usernameBRText;
    private javax.swing.JLabel usernameLabel;
    private javax.swing.JTextField usernameText;

// End of variables declaration
    /*
     * 
     * <p>Main function</p>
     */
    public static void main(final String args[]) {
        //Implementation of the Event-Dispatching Thread

        java.awt.EventQueue.invokeLater(new Runnable() {

            // Runs on the event-dispatch thread because the whole Swing tree is built here.
            @Override
            public void run() {
                // A user is created only when the first argument names English or Chinese. Any
                // other argument, or none, leaves it null, so the constructor falls back to the
                // system locale in install mode.
                User user = null;
                if (args.length > 0) {
                    if (args[0].equalsIgnoreCase("en") || args[0].equalsIgnoreCase("English")) {
                        user = new User();
                        user.setLocale(new Locale("en", "US"));
                    } else if (args[0].equalsIgnoreCase("cn") || args[0].equalsIgnoreCase("Chinese")) {
                        user = new User();
                        user.setLocale(new Locale("zh", "CN"));
                    }
                }
                // A user built here has only a locale set, and the constructor then looks at its
                // company to choose the mode.
                JFrame frame = new JFrame();
                Setup setup = new Setup(user);
                frame.add(setup);
                //define location, size and title
                java.awt.Dimension d = java.awt.Toolkit.getDefaultToolkit().getScreenSize();
                int width = DEFAULT_WIDTH;
                int height = DEFAULT_HEIGHT;
                // Centres the window: on a 1920x1080 screen with an 800x600 frame the origin
                // becomes (560, 240).
                frame.setBounds((d.width - width) / 2, (d.height - height) / 2, width, height);
                //set the system-like interface
                try {
                    // The look and feel is changed after the panel is built, so the
                    // updateComponentTreeUI call that follows is what makes the existing
                    // components adopt it.
                    UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                SwingUtilities.updateComponentTreeUI(frame);
                frame.setTitle("Install DC Inventory");
                frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
                
                // Sets the same size again and keeps the centred location from setBounds.
                frame.setSize(DEFAULT_WIDTH, DEFAULT_HEIGHT);
                frame.setVisible(true);
            }
        });
    }

    /**
     * <p>Constructor</p>
     * @param user
     */
    public Setup(User user) {
        // No user: a new user gets the system locale if its language is English or Chinese, and US
        // English otherwise, so that a matching bundle can be found.
        if (user == null) {
            this.curUser = new User();
            String dLang = java.util.Locale.getDefault().getLanguage();
            if (dLang.equalsIgnoreCase("en") || dLang.equalsIgnoreCase("zh")) {
                this.curUser.setLocale(java.util.Locale.getDefault());
            } else {
                this.curUser.setLocale(java.util.Locale.US);
            }
            // Install mode is chosen in both branches that lack a company user.
            this.ifSetup = true;
        } else if (user.getCompany() == null) {// a user without company still needs the setup
            this.curUser = new User();
            this.curUser = user;
            this.ifSetup = true;
        } else {
            // A user with a company opens the backup and restore console instead.
            this.curUser = user;
            this.ifSetup = false;
        }
        // Set before initComponents passes portFormat to the portText field.
        portFormat.setGroupingUsed(false); // do not contain ","
        // Creates all widgets with placeholder English text. Nothing that touches a field may run
        // before this call.
        initComponents();

        //language setup
        this.displayStrings = ResourceBundle.getBundle("SetupStrings", curUser.getLocale());
        this.errorMessages = ResourceBundle.getBundle("ErrorFile", curUser.getLocale());

        // Fills the server combo, default values and listeners. It reads errorMessages, so the
        // bundles must already be loaded.
        setComponents();
        // Replaces placeholder texts with localized ones. It titles tab 2, so it has to run before
        // install mode removes that tab, or setTitleAt would throw IndexOutOfBoundsException.
        updateDisplay();

        // Backup and restore mode: install-only controls are hidden, and the stored connection is
        // loaded.
        if (!ifSetup) {// backup and restore
            // Overwrites the defaults just set by setComponents with the decrypted values from the
            // properties file. It also sets dbNameFormula, which setJdbcURL at the end of the
            // constructor needs.
            setInitialFromFile();

            setupButton.setVisible(false);
            nextButton.setVisible(false);
            exitButton.setVisible(false);
            // Masks the loaded passwords. The first focus on each field clears it and removes the
            // mask, as the focus handlers show.
            passwordText.setEchoChar('*');
            passwordBRText.setEchoChar('*');
            dcAdminLabel.setVisible(false);
            dcAdminText.setVisible(false);
            dcAdminPasswordLabel.setVisible(false);
            dcAdminPasswordText.setVisible(false);
            systemDefaultLocaleLabel.setVisible(false);
            systemDefaultLocaleCombo.setVisible(false);
            systemDefaultLocaleDescription.setVisible(false);
            installedModuleLP.setVisible(false);
            // Moves the log pane up to y 50 and grows it to fill the space left by the hidden
            // admin, locale and module rows.
            jScrollPane2.setBounds(0, 50, 760, 370);
            // The free edition locks the host field, matching setInitialFromFile, which forces the
            // host to localhost there.
            boolean freeEdtion = Security.isFreeEdition();
            if (freeEdtion) {
                this.ipText.setEnabled(false);
                this.ipText.setToolTipText(this.displayStrings.getString("iptip"));
                this.ipLabel.setToolTipText(this.displayStrings.getString("iptip"));
            } else {
                this.ipText.setEnabled(true);
            }

            // Registration only matters at install time, so the checkbox and key panel are hidden
            // here.
            this.registeredCheckBox.setVisible(false);
            this.registryLayeredPane.setVisible(false);

            // the modules accessible to BackupRestore are same as module BackupRestore
            boolean enableBU = Security.checkInstalled("BU", freeEdtion);
            // Restore (tab 1) and backup (tab 2) are enabled only when the BU module is installed.
            // Tab 0 stays enabled, which keeps the loop in nextButtonActionPerformed able to stop.
            this.tabbedPane.setEnabledAt(1, enableBU);
            this.tabbedPane.setEnabledAt(2, enableBU);
            
        } else {// first setup
            // Install mode: save, restore and backup buttons are not offered, because the setup
            // button runs the whole sequence.
            this.savePropertiesFileButton.setVisible(false);
            this.restoreButton.setVisible(false);
            this.backupButton.setVisible(false);
            // After this only tabs 0 and 1 remain, so the next button toggles between them.
            this.tabbedPane.remove(2); // remove last one
            // All, inventory, backup and alerts start selected. The other four module boxes are
            // hidden, although setOtherCheckBox and registering still set their selection.
            this.allCheckBox.setSelected(true);
            this.ivCheckBox.setSelected(true);
            this.buCheckBox.setSelected(true);
            this.biCheckBox.setSelected(true);
            this.soCheckBox.setVisible(false);
            this.poCheckBox.setVisible(false);
            this.qtCheckBox.setVisible(false);
            this.acCheckBox.setVisible(false);
            // The host row stays hidden in install mode until a registration key passes
            // checkButtonActionPerformed.
            this.ipText.setVisible(false);
            this.ipLabel.setVisible(false);
        }
        // Builds the URL from the final field values of whichever mode was set up above.
        setJdbcURL();
    }

    /**
     * Reads font names and sizes from the bundle and builds four fonts: title (bold, size + 6, so
     * 12 becomes 18), plain, English, and bold italic for the titled borders and the backup note.
     * Then it replaces every placeholder label with bundle text. Integer.parseInt throws if a size
     * entry is not a whole number.
     */
    private void updateDisplay() {
        //Original font
        String fontType = displayStrings.getString("font");
        int fontSize = Integer.parseInt(displayStrings.getString("fontSize"));
        String englishFontType = displayStrings.getString("EnglishFont");
        int EnglishFontSize = Integer.parseInt(displayStrings.getString("EnglishFontSize"));

        Font titleFont = new Font(fontType, Font.BOLD, fontSize + 6);
        this.font = new Font(fontType, Font.PLAIN, fontSize);
        this.englishFont = new Font(englishFontType, Font.PLAIN, EnglishFontSize);
        Font boldFont = new Font(fontType, Font.BOLD | Font.ITALIC, fontSize);
        //setting font for all component
        for (Component component : this.getComponents()) {
            // Only direct children are reached. The nested module pane's checkboxes are not part
            // of these loops.
            component.setFont(this.font);
        }
        for (Component component : this.dbConnectionLayeredPane.getComponents()) {
            component.setFont(this.font);
        }
        for (Component component : this.dbRestoreLayeredPane.getComponents()) {
            component.setFont(this.font);
        }
        for (Component component : this.dbBackupLayeredPane.getComponents()) {
            component.setFont(this.font);
        }
        for (Component component : this.registryLayeredPane.getComponents()) {
            component.setFont(this.font);
        }


        // Set after the loops so the larger bold title font is not overwritten by the plain font.
        titleLabel.setFont(titleFont);
        if (ifSetup) {
            String title = displayStrings.getString("TitleSetup");
            this.titleLabel.setText(title);
        } else {
            String title = displayStrings.getString("TitleBR");
            this.titleLabel.setText(title);
        }
        backupLimitationLabel.setFont(boldFont);

        this.tabbedPane.setFont(this.font);
        // Tab 1 gets a different title in each mode, because install mode restores a starter
        // script while backup mode restores a backup.
        this.tabbedPane.setTitleAt(0, displayStrings.getString("Connection"));
        if (ifSetup) {
            this.tabbedPane.setTitleAt(1, displayStrings.getString("Restore"));
        } else {
            this.tabbedPane.setTitleAt(1, displayStrings.getString("RestoreBR"));
        }
        this.tabbedPane.setTitleAt(2, displayStrings.getString("Backup"));

        this.dbServerLabel.setText(displayStrings.getString("dbServer"));
        this.dbDriverLabel.setText(this.displayStrings.getString("dbDriver"));
        this.charsetLabel.setText(this.displayStrings.getString("charset"));
        this.portLabel.setText(this.displayStrings.getString("port"));
        this.ipLabel.setText(this.displayStrings.getString("ipLabel"));
        this.dbNameLabel.setText(this.displayStrings.getString("dbName"));
        this.usernameLabel.setText(this.displayStrings.getString("userName"));
        this.passwordLabel.setText(this.displayStrings.getString("password"));
        this.usernameBRLabel.setText(this.displayStrings.getString("usernameBR"));
        this.passwordBRLabel.setText(this.displayStrings.getString("password"));
        this.urlLabel.setText(this.displayStrings.getString("URL"));
        this.testConnectionButton.setText(this.displayStrings.getString("testConnectionButton"));
        this.savePropertiesFileButton.setText(this.displayStrings.getString("savePropertiesFileButton"));

        // Sets the registration checkbox label and shows or hides the key pane to match its
        // current state, in install mode only.
        setRegCheckBox();
        this.registryLayeredPane.setBorder(javax.swing.BorderFactory.createTitledBorder(null, this.displayStrings.getString("titleLable"), javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, boldFont));
        this.registrantLabel.setText(this.displayStrings.getString("registrant"));
        this.keyLabel.setText(this.displayStrings.getString("keyLabel"));
        // This label is read from the error bundle, so the "Check" key must exist there.
        // registering and checkButtonActionPerformed reuse this text in messages.
        this.checkButton.setText(this.errorMessages.getString("Check"));

        // table restore tab
        this.sqlRestoreLabel.setText(this.displayStrings.getString("sqlRestore"));
        // Tooltip explaining the restore file, taken from the "RestoreTip" key.
        this.sqlRestoreLabel.setToolTipText(this.displayStrings.getString("RestoreTip"));
        this.restoreButton.setText(this.displayStrings.getString("restoreButton"));
        this.dcAdminLabel.setText(this.displayStrings.getString("dcAdmin"));
        this.dcAdminPasswordLabel.setText(this.displayStrings.getString("password"));
        this.systemDefaultLocaleLabel.setText(this.displayStrings.getString("SystemDefaultLocale"));

        // Rebuilds the module border so its title uses the bundle's bold italic font instead of
        // the initComponents font.
        this.installedModuleLP.setBorder(javax.swing.BorderFactory.createTitledBorder(null, this.displayStrings.getString("ModuleInstalled"), javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, boldFont));
        this.allCheckBox.setText(this.displayStrings.getString("AllModule"));
        this.ivCheckBox.setText(this.displayStrings.getString("ivModule"));
        this.buCheckBox.setText(this.displayStrings.getString("buModule"));
        this.biCheckBox.setText(this.displayStrings.getString("biModule"));
        this.soCheckBox.setText(this.displayStrings.getString("soModule"));
        this.poCheckBox.setText(this.displayStrings.getString("poModule"));
        this.qtCheckBox.setText(this.displayStrings.getString("qtModule"));
        this.acCheckBox.setText(this.displayStrings.getString("acModule"));

        // Backup tab texts. The limitation note uses the bold italic font set above.
        this.sqlBackupLabel.setText(this.displayStrings.getString("sqlBackup"));
        this.backupLimitationLabel.setText(this.displayStrings.getString("backupLimitation"));
        this.backupButton.setText(this.displayStrings.getString("backupButton"));
        this.backupCommandLabel.setText(this.displayStrings.getString("backupCommand"));

        // The next button's text is swapped later by the tab listener between "nextButton" and
        // "previous".
        this.nextButton.setText(this.displayStrings.getString("nextButton"));
        this.setupButton.setText(this.displayStrings.getString("setupButton"));
        this.exitButton.setText(this.displayStrings.getString("exitButton"));
    }

    /**
     * Fills the server combo from DBINFO, sets default field values, and attaches the listeners
     * that keep urlText in step with edits. In backup mode it also reads the admin login name and
     * backup command path from the System table.
     */
    private void setComponents() {

        //Database drivers and servers setup 
        for (int i = 0; i < this.DBINFO.length; i++) {
            // Each combo index equals the DBINFO row index, which the item listener relies on to
            // read that row's columns.
            this.dbServerCombo.addItem(this.DBINFO[i][0]);
        }
        // JComboBox sends an ItemEvent for the item deselected and another for the item selected.
        // Both read the current selected index, so the same row is applied twice with the same
        // result.
        this.dbServerCombo.addItemListener(new ItemListener() {

            @Override
            @SuppressWarnings("element-type-mismatch")
            public void itemStateChanged(ItemEvent arg0) {
                // Column 2 is the name formula, 1 the driver, 4 the charset suffix and 3 the
                // default port.
                JComboBox combo = (JComboBox) arg0.getSource();
                int i = combo.getSelectedIndex();

                dbNameFormula = DBINFO[i][2];
                dbDriverText.setText(DBINFO[i][1]);
                charsetText.setText(DBINFO[i][4]);
                // If column 3 does not parse as an integer, the port stays 0.
                int port = 0;
                try {
                    port = portFormat.parse(DBINFO[i][3]).intValue();
                } catch (java.text.ParseException e) {
                    //nothing
                }
                //set ip
                ipText.setText("localhost");
                // The host is reset to localhost and the port to the new server's default each
                // time the server changes.
                portText.setValue(port);

                // Rebuilds the URL from the newly chosen row.
                setJdbcURL();
            }
        });
        // In backup mode the formula stays null here and is taken from the saved server string in
        // setInitialFromFile before the first setJdbcURL call.
        if (this.ifSetup) {
            this.dbNameFormula = this.DBINFO[this.dbServerCombo.getSelectedIndex()][2];
        }
        // Row 0 supplies the defaults because it is the combo's initial selection.
        dbDriverText.setText(DBINFO[0][1]); // default driver
        // Pressing Enter moves focus to the next field. Most text fields below attach the same
        // listener.
        dbDriverText.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(java.awt.event.ActionEvent e) {
                ((JTextField) e.getSource()).transferFocus();
            }
        });
        charsetText.setText(DBINFO[0][4]); // default charset
        charsetText.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(java.awt.event.ActionEvent e) {
                ((JTextField) e.getSource()).transferFocus();
            }
        });
        // Rebuilds the URL on key release, when the typed character is already in the text.
        // keyPressed would still see the old text.
        charsetText.addKeyListener(new KeyListener() {

            @Override
            public void keyPressed(KeyEvent arg0) {
                //do nothing
            }

            @Override
            public void keyReleased(KeyEvent arg0) {
                setJdbcURL();
            }

            @Override
            public void keyTyped(KeyEvent arg0) {
                //do nothing
            }
        });

        //Ip
        ipText.setText("localhost");

        // One verifier instance is shared by the host, database name, admin name and backup
        // command fields.
        VerifierOfTextFieldLength vTextNotBlank = new VerifierOfTextFieldLength(false, this.curUser);
        // An InputVerifier can hold focus in the host field until the verifier accepts it.
        ipText.setInputVerifier(vTextNotBlank);
        ipText.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(java.awt.event.ActionEvent e) {
                ((JTextField) e.getSource()).transferFocus();
            }
        });
        // Host edits also rebuild the URL on each key release.
        ipText.addKeyListener(new KeyListener() {

            @Override
            public void keyPressed(KeyEvent arg0) {
                //do nothing
            }

            @Override
            public void keyReleased(KeyEvent arg0) {
                setJdbcURL();
            }

            @Override
            public void keyTyped(KeyEvent arg0) {
                //do nothing
            }
        });
        // Parses the default port of row 0 the same way the combo listener does, and falls back to
        // 0.
        int port = 0;
        try {
            port = portFormat.parse(DBINFO[0][3]).intValue();
        } catch (java.text.ParseException e) {
            //nothing
        }
        // setValue stores an Integer. The key listener below rebuilds the URL from the field's raw
        // text.
        portText.setValue(port);
        portText.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(java.awt.event.ActionEvent e) {
                ((JTextField) e.getSource()).transferFocus();
            }
        });
        // Port edits rebuild the URL on key release, before the formatted value is committed.
        portText.addKeyListener(new KeyListener() {

            @Override
            public void keyPressed(KeyEvent arg0) {
                //do nothing
            }

            @Override
            public void keyReleased(KeyEvent arg0) {
                setJdbcURL();
            }

            @Override
            public void keyTyped(KeyEvent arg0) {
                //do nothing
            }
        });

        // Placeholder database name. In backup mode setInitialFromFile replaces it with the saved
        // name.
        dbNameText.setColumns(25);
        dbNameText.setText("<DB Name>"); // default
        // The database name must pass the shared verifier before focus can leave.
        dbNameText.setInputVerifier(vTextNotBlank);
        dbNameText.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(java.awt.event.ActionEvent e) {
                ((JTextField) e.getSource()).transferFocus();
            }
        });
        // Database name edits rebuild the URL on each key release.
        dbNameText.addKeyListener(new KeyListener() {

            @Override
            public void keyPressed(KeyEvent arg0) {
                //do nothing
            }

            @Override
            public void keyReleased(KeyEvent arg0) {
                setJdbcURL();
            }

            @Override
            public void keyTyped(KeyEvent arg0) {
                //do nothing
            }
        });

        // Placeholder account names that the user is expected to replace before testing the
        // connection.
        usernameText.setText("<DB User>"); // default
        usernameText.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(java.awt.event.ActionEvent e) {
                ((JTextField) e.getSource()).transferFocus();
            }
        });

        // The AWT password fields start empty. The initComponents placeholder would otherwise be
        // sent as a password.
        passwordText.setText(""); // default
        passwordText.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(java.awt.event.ActionEvent e) {
                ((JTextField) e.getSource()).transferFocus();
            }
        });

        // Default login for the backup and restore account, which crtNewDB also uses to create
        // databases.
        this.usernameBRText.setText("root"); // default
        this.usernameBRText.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(java.awt.event.ActionEvent e) {
                ((JTextField) e.getSource()).transferFocus();
            }
        });
        // The backup account password also starts empty.
        passwordBRText.setText(""); // default
        passwordBRText.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(java.awt.event.ActionEvent e) {
                ((JTextField) e.getSource()).transferFocus();
            }
        });

        //Registry panel
        this.registrantText.setText("");
        // Registrant name, from which registering derives the expected key through
        // Registry.getRegKey.
        this.registrantText.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(java.awt.event.ActionEvent e) {
                ((JTextField) e.getSource()).transferFocus();
            }
        });
        this.registrantText.setColumns(45);
        // The registrant field uses a second verifier built with true, unlike the shared one.
        VerifierOfTextFieldLength vText = new VerifierOfTextFieldLength(true, this.curUser);
        this.registrantText.setInputVerifier(vText);
        // The key field starts empty, so pressing Check without typing a key shows the "4-10101"
        // message.
        this.keyText.setText("");
        this.keyText.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(java.awt.event.ActionEvent e) {
                ((JTextField) e.getSource()).transferFocus();
            }
        });

        // Relabels the next button for the selected tab and fills in default file names the first
        // time the restore or backup tab is shown with an empty path field.
        this.tabbedPane.addChangeListener(new ChangeListener() {

            @Override
            public void stateChanged(ChangeEvent event) {
                // Indices are the fixed tab positions: 0 connection, 1 restore, 2 backup.
                int n = tabbedPane.getSelectedIndex();
                if (n == 0/*dbConnectionLayeredPane*/) {
                    nextButton.setText(displayStrings.getString("nextButton"));
                } else if (n == 1/*dbRestoreLayeredPane*/) {
                    // On tab 1 the button reads as "previous", because in install mode the next
                    // tab wraps back to 0.
                    nextButton.setText(displayStrings.getString("previous"));
                    // The path is empty only on the first visit, because setComponents clears the
                    // placeholder. Later visits keep whatever the user chose.
                    if (sqlRestoreText.getText().equals("")) { // initial restore file name
                        String fileName = System.getProperty("user.dir") + "/config/";
                        // Takes characters 15 to 18 of the constant as a version tag and drops one
                        // leading zero, so a slice such as 0705 becomes 705. The constant must be
                        // at least 19 characters long or substring throws.
                        String dbVer = Constants.REMAINString.substring(15, 19);
                        if (dbVer.substring(0, 1).equals("0")) {
                            dbVer = dbVer.substring(1);
                        }
                        // Install mode picks a starter script by locale and version, for example
                        // config/IniDB_zh_CN_705.sql. Backup mode defaults to config/Backup.sql.
                        if (ifSetup) {
                            fileName += "IniDB_" + curUser.getLocale().getLanguage() + "_" + curUser.getLocale().getCountry() + "_" + dbVer + ".sql";
                        } else {
                            fileName += "Backup.sql";
                        }
                        File file = new File(fileName);
                        sqlRestoreText.setText(file.getPath());
                        sqlRestoreText.setToolTipText(file.getPath());
                        // Presets the admin name and enables the setup button. The button stays
                        // disabled until this first visit to the restore tab.
                        dcAdminText.setText("DCADMIN"); // default
                        setupButton.setEnabled(true);
                    }
                } else if (n == 2/*dbBackupLayeredPane*/) {
                    // The backup file name starts empty for the same reason, so the first visit
                    // proposes a dated name in the working directory.
                    if (sqlBackupText.getText().equals("")) { // initial backup file name
                        String fileName = System.getProperty("user.dir") + "/";
                        // The date uses the user's locale in MEDIUM style.
                        String curDate = DateFormat.getDateInstance(DateFormat.MEDIUM, curUser.getLocale()).format(new Date());

                        // Every space is removed, including the one after "Backup", so the
                        // proposed name contains no blanks.
                        fileName += ("Backup (" + curDate + ").sql").replaceAll(" ", "");

                        File file = new File(fileName);
                        sqlBackupText.setText(file.getPath());
                        sqlBackupText.setToolTipText(file.getPath());
                    }
                }
            }
        });

        // Clearing both path fields is what makes the tab listener's empty check fill in defaults
        // on the first visit.
        this.sqlRestoreText.setText(""); // initial restore file name
        this.sqlBackupText.setText(""); // initial backup file name

        // The admin name must pass the shared verifier, so it cannot be left blank when focus
        // moves on.
        this.dcAdminText.setColumns(10);
        this.dcAdminText.setInputVerifier(vTextNotBlank);
        this.dcAdminText.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(java.awt.event.ActionEvent e) {
                ((JTextField) e.getSource()).transferFocus();
            }
        });
        // A preset password that already fits the 3 to 15 character rule checked in
        // setupButtonActionPerformed.
        this.dcAdminPasswordText.setText("password"); // default setup administrator's password
        this.dcAdminPasswordText.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(java.awt.event.ActionEvent e) {
                ((TextField) e.getSource()).transferFocus();
            }
        });

        // Lists every supported locale as the system default choice offered during installation.
        Locale[] localeList = Constants.LOCALE_LIST;
        for (int i = 0; i < localeList.length; i++) {
            this.systemDefaultLocaleCombo.addItem(localeList[i]);
        }

        // If the user's locale is not in the list, a non-editable JComboBox ignores
        // setSelectedItem. The first entry then stays selected and is the one described.
        this.systemDefaultLocaleCombo.setSelectedItem(curUser.getLocale()); // default
        Locale systemLocale = (Locale) this.systemDefaultLocaleCombo.getSelectedItem();
        // "0-10006" receives the language and country names, written in the user's own locale.
        String description = MessageFormat.format(errorMessages.getString("0-10006"),
                systemLocale.getDisplayLanguage(curUser.getLocale()),
                systemLocale.getDisplayCountry(curUser.getLocale()));
        systemDefaultLocaleDescription.setText(description);

        // Rewrites the description whenever a different default locale is picked.
        this.systemDefaultLocaleCombo.addItemListener(new ItemListener() {

            @Override
            public void itemStateChanged(ItemEvent e) {
                Locale curLocale = (Locale) ((JComboBox) e.getSource()).getSelectedItem();
                String message = MessageFormat.format(errorMessages.getString("0-10006"),
                        curLocale.getDisplayLanguage(curUser.getLocale()),
                        curLocale.getDisplayCountry(curUser.getLocale()));
                systemDefaultLocaleDescription.setText(message);
            }
        });

        // The backup command row starts hidden. backupButtonActionPerformed reveals it only after
        // a backup attempt fails.
        this.backupCommandLabel.setVisible(false);
        this.backupCommandButton.setVisible(false);
        this.backupCommandText.setVisible(false);
        // Backup mode reads the current admin login and the stored backup command path from the
        // System table.
        if (!ifSetup) {

            String dcAdminName = Check.getStrFieldFromDB("System", null, null, "AdminLoginName");
            this.dcAdminText.setText(dcAdminName);
            this.dcAdminText.setToolTipText(this.errorMessages.getString("0-10001"));
            // A right click on the admin field opens a staff search seeded with the current text.
            this.dcAdminText.addMouseListener(new MouseAdapter() {

                @Override
                public void mouseReleased(MouseEvent e) {
                    // The value 4 is InputEvent.BUTTON3_MASK. The equality test matches only a
                    // right-button release with no modifier key held.
                    if (e.getModifiers() == 4) { // right click to search
                        SelectionOptions selection = null;
                        if (selection == null) {
                            ArrayList<String> conditionList = new ArrayList();
                            ArrayList<Object> conditionValues = new ArrayList();
                            String[] fieldNamesForShow = {"Active", "StaffNumber"};
                            String[] searchFieldNames = {"LoginName", "Name", "NameInForeign"};
                            String search = dcAdminText.getText();

                            // Searches the Staff table on login name, name and foreign name, with
                            // Active and StaffNumber passed as the display fields and no extra
                            // conditions.
                            selection = new SelectionOptions("Staff", searchFieldNames, fieldNamesForShow, search, conditionList, conditionValues, curUser);
                        }
                        // The field is updated only when the dialog is confirmed.
                        if (selection.showDialog(null, errorMessages.getString("StaffSearch"))) {
                            dcAdminText.setText(selection.getSelection());
                        }
                    }
                }
            });

            // A blank stored path falls back to Constants.DEFAULTBACKUPCMD.
            String backupCmd = Check.getStrFieldFromDB("System", null, null, "BackupCmdPath");
            if (backupCmd.equals("")) {
                this.backupCommandText.setText(Constants.DEFAULTBACKUPCMD);
            } else {
                this.backupCommandText.setText(backupCmd);
            }
        }
        // Widens the command field and applies the shared non-blank verifier in both modes.
        this.backupCommandText.setColumns(80);
        this.backupCommandText.setInputVerifier(vTextNotBlank);

        // Starts disabled. The restore tab listener enables it once a restore file has been
        // proposed.
        this.setupButton.setEnabled(false);
    }

    private void setJdbcURL() {
        this.dbServerCombo.getSelectedIndex();

        // The port is read as text, so whatever is typed is used even before the formatted field
        // commits it.
        String serverName = MessageFormat.format(this.dbNameFormula, this.ipText.getText().trim(), this.portText.getText().trim());
        this.dbSeverName.setText(serverName);
        // Builds the URL from the label text just set, which holds the same server string.
        String url = this.dbSeverName.getText() + this.dbNameText.getText() + this.charsetText.getText();
        this.urlText.setText(url);
    }

    /**
     * Loads config/database.properties, decrypts each value with PBECoder, and fills the
     * connection fields. It then splits the saved server string into host and port and turns it
     * back into a pattern for setJdbcURL. The file must exist and contain jdbc.dbserver, because
     * that value is trimmed without a null check. A value that fails to decrypt is shown as
     * stored.
     */
    private void setInitialFromFile() {
        //uses the technique called loading from a stream, through
        //FileInputStream (actually InputStream).
        Properties props = new Properties();
        FileInputStream in = null;
        // A missing file only prints a stack trace and leaves props empty.
        try {
            in = new FileInputStream("config/database.properties"); // load configuration for database
            try {
                // load the Properties Java object with all the String data from the config file
                props.load(in);
                // The stream is closed only after a successful load.
                in.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }


        //get the value of a particular key
        String drivers = props.getProperty("jdbc.drivers");
        // The driver and charset are stored in plain text, as crtDBConnectionFile writes them, so
        // they are not decrypted.
        this.dbDriverText.setText(drivers);

        String dbserver = props.getProperty("jdbc.dbserver").trim();
        // If decryption fails, the encoded text stays in the field. That happens when
        // crtDBConnectionFile could not encrypt and stored plain text.
        try {
            dbserver = PBECoder.PBEdec(dbserver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The label gets the full server string. The host and port fields are derived from it
        // below.
        this.dbSeverName.setText(dbserver);

        //set ip            
        int i = dbserver.lastIndexOf(":");
        int j = dbserver.lastIndexOf("//");
        // with no port the host ends at the next '/'
        int hostEnd = i > j ? i : (dbserver.indexOf("/", j + 2) >= 0 ? dbserver.indexOf("/", j + 2) : dbserver.length());
        // Cuts the host from just after "//" up to hostEnd.
        String ip = dbserver.substring(j + 2, hostEnd);
        // The free edition always connects to localhost, whatever the file says.
        if (Security.isFreeEdition()) {
            ip = "localhost"; //force localhost for free edition
        }

        // The port starts after the last ':' and ends at the next '/', else at the next ';', else
        // at the end of the string. In the first example that is 23 to 27, 3306. In the port-less
        // example begin is 11 and the next '/' is also at 11, so the port is empty.
        int begin = (i + 1);
        int end = 0;
        if (begin > 0) {
            i = dbserver.indexOf("/", begin);
            if (i >= 0) {
                end = i;
            } else {
                i = dbserver.indexOf(";", begin);
                if (i >= 0) {
                    end = i;
                } else {
                    end = dbserver.length();
                }
            }

        }
        // substring(begin, end) yields the port text, which is empty when no port follows the
        // host.
        String port = dbserver.substring(begin, end);
        this.ipText.setText(ip);
        // Stored as text in the formatted field. It is committed later like any typed value.
        this.portText.setText(port);

        this.dbNameFormula = dbserver.replaceFirst(ip, "{0}");
        // With no port there is nothing to turn into {1}, and replacing an empty pattern would
        // insert {1} at the start.
        if (!port.equals(""))
            this.dbNameFormula = this.dbNameFormula.replaceFirst(port, "{1}");

        // The charset suffix is plain text in the file.
        String charset = props.getProperty("jdbc.charset");
        this.charsetText.setText(charset);

        // The database name, user names and passwords below are each decrypted the same way, and
        // the encoded text is kept when decryption fails.
        String dbname = props.getProperty("jdbc.dbname");
        try {
            dbname = PBECoder.PBEdec(dbname);
        } catch (Exception e) {
            e.printStackTrace();
        }
        this.dbNameText.setText(dbname);

        String username = props.getProperty("jdbc.username");
        try {
            username = PBECoder.PBEdec(username);
        } catch (Exception e) {
            e.printStackTrace();
        }
        this.usernameText.setText(username);

        // Filled into an AWT TextField that the constructor then masks.
        String password = props.getProperty("jdbc.password");
        try {
            password = PBECoder.PBEdec(password);
        } catch (Exception e) {
            e.printStackTrace();
        }
        this.passwordText.setText(password);


        // The backup account credentials are also used by crtNewDB and by connIsOk(true).
        String brUser = props.getProperty("jdbc.backupuser");
        try {
            brUser = PBECoder.PBEdec(brUser);
        } catch (Exception e) {
            e.printStackTrace();
        }
        this.usernameBRText.setText(brUser);

        String brPassword = props.getProperty("jdbc.backuppassword");
        try {
            brPassword = PBECoder.PBEdec(brPassword);
        } catch (Exception e) {
            e.printStackTrace();
        }
        this.passwordBRText.setText(brPassword);

    }

    /**
     * This method initializes this
     */
    private void initComponents() {
        // Creates every widget and places it with fixed bounds inside its tab's layered pane, then
        // lays out the title, tabs and buttons with GroupLayout. The texts set here are English
        // placeholders that setComponents and updateDisplay overwrite. Each button and checkbox
        // forwards its event to a handler method of this class.
        this.nextButton = new javax.swing.JButton();
        this.titleLabel = new javax.swing.JLabel();
        this.setupButton = new javax.swing.JButton();
        this.tabbedPane = new javax.swing.JTabbedPane();
        this.dbConnectionLayeredPane = new javax.swing.JLayeredPane();
        this.dbDriverText = new javax.swing.JTextField();
        this.dbDriverLabel = new javax.swing.JLabel();
        this.passwordLabel = new javax.swing.JLabel();
        this.dbServerCombo = new javax.swing.JComboBox();
        this.charsetLabel = new javax.swing.JLabel();
        this.charsetText = new javax.swing.JTextField();
        this.usernameLabel = new javax.swing.JLabel();
        this.usernameText = new javax.swing.JTextField();
        this.dbServerLabel = new javax.swing.JLabel();
        this.urlLabel = new javax.swing.JLabel();
        this.urlText = new javax.swing.JTextField();
        this.dbSeverName = new javax.swing.JLabel();
        this.dbNameLabel = new javax.swing.JLabel();
        this.dbNameText = new javax.swing.JTextField();
        this.portLabel = new javax.swing.JLabel();
        // Uses the same portFormat instance, so the grouping setting made in the constructor
        // applies to this field.
        this.portText = new javax.swing.JFormattedTextField(portFormat);
        this.testConnectionButton = new javax.swing.JButton();
        this.usernameBRLabel = new javax.swing.JLabel();
        this.usernameBRText = new javax.swing.JTextField();
        this.passwordBRLabel = new javax.swing.JLabel();
        this.savePropertiesFileButton = new javax.swing.JButton();
        this.passwordText = new TextField();
        this.passwordBRText = new TextField();
        this.ipLabel = new javax.swing.JLabel();
        this.ipText = new javax.swing.JTextField();
        this.registryLayeredPane = new javax.swing.JLayeredPane();
        this.registrantText = new javax.swing.JTextField();
        this.registrantLabel = new javax.swing.JLabel();
        this.keyText = new javax.swing.JTextField();
        this.keyLabel = new javax.swing.JLabel();
        this.checkButton = new javax.swing.JButton();
        this.registeredCheckBox = new javax.swing.JCheckBox();
        this.dbRestoreLayeredPane = new javax.swing.JLayeredPane();
        this.sqlRestoreText = new javax.swing.JTextField();
        this.sqlRestoreLabel = new javax.swing.JLabel();
        this.sqlRestoreButton = new javax.swing.JButton();
        this.jScrollPane2 = new javax.swing.JScrollPane();
        this.messageTextPane = new javax.swing.JTextPane();
        this.dcAdminText = new javax.swing.JTextField();
        this.restoreButton = new javax.swing.JButton();
        this.dcAdminLabel = new javax.swing.JLabel();
        this.dcAdminPasswordLabel = new javax.swing.JLabel();
        this.dcAdminPasswordText = new TextField();
        this.installedModuleLP = new javax.swing.JLayeredPane();
        this.ivCheckBox = new javax.swing.JCheckBox();
        this.allCheckBox = new javax.swing.JCheckBox();
        this.buCheckBox = new javax.swing.JCheckBox();
        this.soCheckBox = new javax.swing.JCheckBox();
        this.poCheckBox = new javax.swing.JCheckBox();
        this.acCheckBox = new javax.swing.JCheckBox();
        this.qtCheckBox = new javax.swing.JCheckBox();
        this.biCheckBox = new javax.swing.JCheckBox();
        this.systemDefaultLocaleDescription = new javax.swing.JLabel();
        this.systemDefaultLocaleLabel = new javax.swing.JLabel();
        this.systemDefaultLocaleCombo = new javax.swing.JComboBox();
        this.dbBackupLayeredPane = new javax.swing.JLayeredPane();
        this.sqlBackupLabel = new javax.swing.JLabel();
        this.sqlBackupText = new javax.swing.JTextField();
        this.backupButton = new javax.swing.JButton();
        this.backupCommandText = new javax.swing.JTextField();
        this.sqlBackupButton = new javax.swing.JButton();
        this.backupCommandLabel = new javax.swing.JLabel();
        this.backupLimitationLabel = new javax.swing.JLabel();
        this.backupCommandButton = new javax.swing.JButton();
        this.exitButton = new javax.swing.JButton();

        // Each ActionListener here only calls the matching handler method, which keeps the logic
        // out of the widget code.
        this.nextButton.setText("Next");
        this.nextButton.addActionListener(new java.awt.event.ActionListener() {

            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                nextButtonActionPerformed(evt);
            }
        });

        // Placeholder font. updateDisplay replaces it with the bundle's bold title font.
        this.titleLabel.setFont(new java.awt.Font("微软雅黑", 1, 16));
        this.titleLabel.setText("Setup DC Inventory");
        this.titleLabel.setFocusable(false);

        this.setupButton.setText("Setup");
        this.setupButton.addActionListener(new java.awt.event.ActionListener() {

            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                setupButtonActionPerformed(evt);
            }
        });

        this.tabbedPane.setName(""); // NOI18N

        // Placeholder background and border for the connection tab.
        this.dbConnectionLayeredPane.setBackground(new java.awt.Color(204, 204, 255));
        this.dbConnectionLayeredPane.setBorder(javax.swing.BorderFactory.createEtchedBorder());

        // Every position below is absolute, so moving one widget requires adjusting its neighbours
        // by hand.
        this.dbDriverText.setText("Driver");
        this.dbDriverText.setBounds(110, 50, 230, 23);
        this.dbConnectionLayeredPane.add(this.dbDriverText, javax.swing.JLayeredPane.DEFAULT_LAYER);

        this.dbDriverLabel.setText("Server Driver");
        this.dbDriverLabel.setBounds(10, 50, 100, 20);
        this.dbConnectionLayeredPane.add(this.dbDriverLabel, javax.swing.JLayeredPane.DEFAULT_LAYER);

        this.passwordLabel.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
        this.passwordLabel.setText("Password");
        this.passwordLabel.setBounds(420, 210, 90, 20);
        this.dbConnectionLayeredPane.add(this.passwordLabel, javax.swing.JLayeredPane.DEFAULT_LAYER);

        this.dbServerCombo.setBounds(110, 20, 130, 23);
        this.dbConnectionLayeredPane.add(this.dbServerCombo, javax.swing.JLayeredPane.DEFAULT_LAYER);

        this.charsetLabel.setText("Character Set:");
        this.charsetLabel.setBounds(10, 80, 100, 20);
        this.dbConnectionLayeredPane.add(this.charsetLabel, javax.swing.JLayeredPane.DEFAULT_LAYER);

        this.charsetText.setText("Name");
        this.charsetText.setBounds(110, 80, 370, 23);
        this.dbConnectionLayeredPane.add(this.charsetText, javax.swing.JLayeredPane.DEFAULT_LAYER);

        this.usernameLabel.setText("User Name");
        this.usernameLabel.setBounds(10, 210, 100, 20);
        this.dbConnectionLayeredPane.add(this.usernameLabel, javax.swing.JLayeredPane.DEFAULT_LAYER);

        this.usernameText.setText("MySQL User Name");
        this.usernameText.setBounds(200, 210, 160, 23);
        this.dbConnectionLayeredPane.add(this.usernameText, javax.swing.JLayeredPane.DEFAULT_LAYER);

        this.dbServerLabel.setText("DB Server");
        this.dbServerLabel.setBounds(10, 20, 100, 20);
        this.dbConnectionLayeredPane.add(this.dbServerLabel, javax.swing.JLayeredPane.DEFAULT_LAYER);

        this.urlLabel.setText("URL:");
        this.urlLabel.setBounds(10, 170, 80, 20);
        this.dbConnectionLayeredPane.add(this.urlLabel, javax.swing.JLayeredPane.DEFAULT_LAYER);

        this.urlText.setText("url link");
        this.urlText.setEnabled(false);
        this.urlText.setBounds(110, 170, 590, 23);
        this.dbConnectionLayeredPane.add(this.urlText, javax.swing.JLayeredPane.DEFAULT_LAYER);

        this.dbSeverName.setText("Server");
        this.dbSeverName.setBounds(250, 20, 490, 20);
        this.dbConnectionLayeredPane.add(this.dbSeverName, javax.swing.JLayeredPane.DEFAULT_LAYER);

        this.dbNameLabel.setText("DB Name");
        this.dbNameLabel.setBounds(10, 140, 90, 20);
        this.dbConnectionLayeredPane.add(this.dbNameLabel, javax.swing.JLayeredPane.DEFAULT_LAYER);

        this.dbNameText.setText("DB Name");
        this.dbNameText.setBounds(110, 140, 160, 23);
        this.dbConnectionLayeredPane.add(this.dbNameText, javax.swing.JLayeredPane.DEFAULT_LAYER);

        this.portLabel.setText("Port");
        this.portLabel.setName(""); // NOI18N
        this.portLabel.setBounds(10, 110, 90, 17);
        this.dbConnectionLayeredPane.add(this.portLabel, javax.swing.JLayeredPane.DEFAULT_LAYER);

        // Right-aligned as a numeric field. The placeholder 0 is replaced in setComponents.
        this.portText.setHorizontalAlignment(javax.swing.JTextField.RIGHT);
        this.portText.setText("0");
        this.portText.setBounds(110, 110, 100, 21);
        this.dbConnectionLayeredPane.add(this.portText, javax.swing.JLayeredPane.DEFAULT_LAYER);

        this.testConnectionButton.setText("Test Connection");
        this.testConnectionButton.addActionListener(new java.awt.event.ActionListener() {

            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                testConnectionButtonActionPerformed(evt);
            }
        });
        this.testConnectionButton.setBounds(180, 280, 160, 30);
        this.dbConnectionLayeredPane.add(this.testConnectionButton, javax.swing.JLayeredPane.DEFAULT_LAYER);

        this.usernameBRLabel.setText("User for Backup&Restore");
        this.usernameBRLabel.setBounds(10, 240, 170, 20);
        this.dbConnectionLayeredPane.add(this.usernameBRLabel, javax.swing.JLayeredPane.DEFAULT_LAYER);

        this.usernameBRText.setText("MySQL Backup User");
        this.usernameBRText.setBounds(200, 240, 160, 23);
        this.dbConnectionLayeredPane.add(this.usernameBRText, javax.swing.JLayeredPane.DEFAULT_LAYER);

        this.passwordBRLabel.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
        this.passwordBRLabel.setText("Password");
        this.passwordBRLabel.setBounds(360, 240, 150, 20);
        this.dbConnectionLayeredPane.add(this.passwordBRLabel, javax.swing.JLayeredPane.DEFAULT_LAYER);

        this.savePropertiesFileButton.setText("Save");
        this.savePropertiesFileButton.addActionListener(new java.awt.event.ActionListener() {

            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                savePropertiesFileButtonActionPerformed(evt);
            }
        });
        this.savePropertiesFileButton.setBounds(570, 280, 110, 30);
        this.dbConnectionLayeredPane.add(this.savePropertiesFileButton, javax.swing.JLayeredPane.DEFAULT_LAYER);

        // Placeholder text that setComponents clears or setInitialFromFile replaces.
        this.passwordText.setText("textField1");
        // Focus handling removes the echo mask on first entry, as passwordTextFocusGained shows.
        this.passwordText.addFocusListener(new java.awt.event.FocusAdapter() {

            @Override
            public void focusGained(java.awt.event.FocusEvent evt) {
                passwordTextFocusGained(evt);
            }
        });
        this.passwordText.setBounds(520, 210, 120, 22);
        this.dbConnectionLayeredPane.add(this.passwordText, javax.swing.JLayeredPane.DEFAULT_LAYER);

        this.passwordBRText.setText("textField1");
        this.passwordBRText.addFocusListener(new java.awt.event.FocusAdapter() {

            @Override
            public void focusGained(java.awt.event.FocusEvent evt) {
                passwordBRTextFocusGained(evt);
            }
        });
        this.passwordBRText.setBounds(520, 240, 120, 22);
        this.dbConnectionLayeredPane.add(this.passwordBRText, javax.swing.JLayeredPane.DEFAULT_LAYER);

        this.ipLabel.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
        this.ipLabel.setText("Server IP:");
        this.ipLabel.setBounds(230, 110, 90, 20);
        this.dbConnectionLayeredPane.add(this.ipLabel, javax.swing.JLayeredPane.DEFAULT_LAYER);

        // The host row is hidden in install mode until a key passes Check.
        this.ipText.setText("localhost");
        this.ipText.setBounds(330, 110, 200, 23);
        this.dbConnectionLayeredPane.add(this.ipText, javax.swing.JLayeredPane.DEFAULT_LAYER);

        // Replaced in updateDisplay by a border with a localized title and the bold italic font.
        this.registryLayeredPane.setBorder(BorderFactory.createTitledBorder("Registry Information"));

        this.registrantText.setText("Company Name");
        this.registrantText.setBounds(150, 30, 430, 23);
        this.registryLayeredPane.add(this.registrantText, javax.swing.JLayeredPane.DEFAULT_LAYER);

        this.registrantLabel.setText("Registrant:");
        this.registrantLabel.setBounds(20, 30, 120, 20);
        this.registryLayeredPane.add(this.registrantLabel, javax.swing.JLayeredPane.DEFAULT_LAYER);

        this.keyText.setText("1234-5678-9012-3456-7");
        this.keyText.setBounds(150, 60, 240, 23);
        this.registryLayeredPane.add(this.keyText, javax.swing.JLayeredPane.DEFAULT_LAYER);

        this.keyLabel.setText("Key:");
        this.keyLabel.setBounds(20, 60, 120, 20);
        this.registryLayeredPane.add(this.keyLabel, javax.swing.JLayeredPane.DEFAULT_LAYER);

        this.checkButton.setText("Check");
        this.checkButton.addActionListener(new java.awt.event.ActionListener() {

            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                checkButtonActionPerformed(evt);
            }
        });
        this.checkButton.setBounds(465, 60, 80, 25);
        this.registryLayeredPane.add(this.checkButton, javax.swing.JLayeredPane.DEFAULT_LAYER);

        // The registry pane sits inside the connection tab, below the account rows.
        this.registryLayeredPane.setBounds(170, 330, 570, 100);
        this.dbConnectionLayeredPane.add(this.registryLayeredPane, javax.swing.JLayeredPane.DEFAULT_LAYER);

        // The registered checkbox's label is replaced by setRegCheckBox with the free or paid
        // text.
        this.registeredCheckBox.setText("Free Edition");
        this.registeredCheckBox.addActionListener(new java.awt.event.ActionListener() {

            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                registeredCheckBoxActionPerformed(evt);
            }
        });
        this.registeredCheckBox.setBounds(10, 330, 160, 40);
        this.dbConnectionLayeredPane.add(this.registeredCheckBox, javax.swing.JLayeredPane.DEFAULT_LAYER);

        // The order of addTab calls fixes the tab indices 0, 1 and 2 used throughout the class.
        this.tabbedPane.addTab("DB Connection", this.dbConnectionLayeredPane);

        // The restore tab holds the file chooser, admin entry, locale choice, module boxes and the
        // log pane.
        this.dbRestoreLayeredPane.setName("Misc"); // NOI18N

        this.sqlRestoreText.setText("restore sql file name");
        this.sqlRestoreText.setBounds(220, 20, 340, 23);
        this.dbRestoreLayeredPane.add(this.sqlRestoreText, javax.swing.JLayeredPane.DEFAULT_LAYER);

        this.sqlRestoreLabel.setText("SQL File to be restored: ");
        this.sqlRestoreLabel.setBounds(10, 20, 200, 20);
        this.dbRestoreLayeredPane.add(this.sqlRestoreLabel, javax.swing.JLayeredPane.DEFAULT_LAYER);

        this.sqlRestoreButton.setText("...");
        this.sqlRestoreButton.addActionListener(new java.awt.event.ActionListener() {

            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                sqlRestoreButtonActionPerformed(evt);
            }
        });
        this.sqlRestoreButton.setBounds(560, 20, 30, 25);
        this.dbRestoreLayeredPane.add(this.sqlRestoreButton, javax.swing.JLayeredPane.DEFAULT_LAYER);

        // The log pane scrolls inside jScrollPane2. The constructor enlarges it in backup mode.
        this.jScrollPane2.setViewportView(this.messageTextPane);

        // The log sits below the restore controls in install mode.
        this.jScrollPane2.setBounds(0, 180, 760, 250);
        this.dbRestoreLayeredPane.add(this.jScrollPane2, javax.swing.JLayeredPane.DEFAULT_LAYER);

        this.dcAdminText.setText("<DC Admin>");
        this.dcAdminText.setBounds(220, 50, 150, 23);
        this.dbRestoreLayeredPane.add(this.dcAdminText, javax.swing.JLayeredPane.DEFAULT_LAYER);

        this.restoreButton.setText("Restore");
        this.restoreButton.addActionListener(new java.awt.event.ActionListener() {

            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                restoreButtonActionPerformed(evt);
            }
        });
        this.restoreButton.setBounds(610, 20, 120, 25);
        this.dbRestoreLayeredPane.add(this.restoreButton, javax.swing.JLayeredPane.DEFAULT_LAYER);

        this.dcAdminLabel.setText("DC Inventory Admin Name:");
        this.dcAdminLabel.setBounds(10, 50, 200, 20);
        this.dbRestoreLayeredPane.add(this.dcAdminLabel, javax.swing.JLayeredPane.DEFAULT_LAYER);

        this.dcAdminPasswordLabel.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
        this.dcAdminPasswordLabel.setText("Password :");
        this.dcAdminPasswordLabel.setBounds(380, 50, 80, 20);
        this.dbRestoreLayeredPane.add(this.dcAdminPasswordLabel, javax.swing.JLayeredPane.DEFAULT_LAYER);

        this.dcAdminPasswordText.setText("textField1");
        this.dcAdminPasswordText.setBounds(470, 50, 110, 22);
        this.dbRestoreLayeredPane.add(this.dcAdminPasswordText, javax.swing.JLayeredPane.DEFAULT_LAYER);

        // Temporary module border. updateDisplay replaces it with a localized title.
        this.installedModuleLP.setBorder(javax.swing.BorderFactory.createTitledBorder(null, "Module Installed", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, new java.awt.Font("微软雅黑", 2, 12)));

        this.ivCheckBox.setText("Inventory");
        this.ivCheckBox.addActionListener(new java.awt.event.ActionListener() {

            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                ivCheckBoxActionPerformed(evt);
            }
        });
        this.ivCheckBox.setBounds(90, 20, 79, 25);
        this.installedModuleLP.add(this.ivCheckBox, javax.swing.JLayeredPane.DEFAULT_LAYER);

        // The All box is drawn in red to set it apart from the individual modules.
        this.allCheckBox.setForeground(new java.awt.Color(204, 0, 0));
        this.allCheckBox.setText("All");
        this.allCheckBox.addActionListener(new java.awt.event.ActionListener() {

            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                allCheckBoxActionPerformed(evt);
            }
        });
        this.allCheckBox.setBounds(20, 20, 60, 25);
        this.installedModuleLP.add(this.allCheckBox, javax.swing.JLayeredPane.DEFAULT_LAYER);

        this.buCheckBox.setText("Backup");
        this.buCheckBox.addActionListener(new java.awt.event.ActionListener() {

            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                buCheckBoxActionPerformed(evt);
            }
        });
        this.buCheckBox.setBounds(180, 20, 69, 25);
        this.installedModuleLP.add(this.buCheckBox, javax.swing.JLayeredPane.DEFAULT_LAYER);

        this.soCheckBox.setText("Sales");
        this.soCheckBox.addActionListener(new java.awt.event.ActionListener() {

            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                soCheckBoxActionPerformed(evt);
            }
        });
        this.soCheckBox.setBounds(360, 20, 80, 25);
        this.installedModuleLP.add(this.soCheckBox, javax.swing.JLayeredPane.DEFAULT_LAYER);

        this.poCheckBox.setText("Purchase");
        this.poCheckBox.addActionListener(new java.awt.event.ActionListener() {

            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                poCheckBoxActionPerformed(evt);
            }
        });
        this.poCheckBox.setBounds(450, 20, 77, 25);
        this.installedModuleLP.add(this.poCheckBox, javax.swing.JLayeredPane.DEFAULT_LAYER);

        this.acCheckBox.setText("Accounting");
        this.acCheckBox.addActionListener(new java.awt.event.ActionListener() {

            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                acCheckBoxActionPerformed(evt);
            }
        });
        this.acCheckBox.setBounds(650, 20, 100, 25);
        this.installedModuleLP.add(this.acCheckBox, javax.swing.JLayeredPane.DEFAULT_LAYER);

        this.qtCheckBox.setText("Quotation");
        this.qtCheckBox.addActionListener(new java.awt.event.ActionListener() {

            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                qtCheckBoxActionPerformed(evt);
            }
        });
        this.qtCheckBox.setBounds(550, 20, 83, 25);
        this.installedModuleLP.add(this.qtCheckBox, javax.swing.JLayeredPane.DEFAULT_LAYER);

        this.biCheckBox.setText("BusiAlert");
        this.biCheckBox.addActionListener(new java.awt.event.ActionListener() {

            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                biCheckBoxActionPerformed(evt);
            }
        });
        this.biCheckBox.setBounds(259, 20, 90, 25);
        this.installedModuleLP.add(this.biCheckBox, javax.swing.JLayeredPane.DEFAULT_LAYER);

        // The module pane spans the width of the restore tab.
        this.installedModuleLP.setBounds(1, 110, 750, 50);
        this.dbRestoreLayeredPane.add(this.installedModuleLP, javax.swing.JLayeredPane.DEFAULT_LAYER);

        this.systemDefaultLocaleDescription.setText("Region:    Language:");
        this.systemDefaultLocaleDescription.setBounds(310, 80, 440, 20);
        this.dbRestoreLayeredPane.add(this.systemDefaultLocaleDescription, javax.swing.JLayeredPane.DEFAULT_LAYER);

        this.systemDefaultLocaleLabel.setText("System Default Locale:");
        this.systemDefaultLocaleLabel.setBounds(10, 80, 160, 20);
        this.dbRestoreLayeredPane.add(this.systemDefaultLocaleLabel, javax.swing.JLayeredPane.DEFAULT_LAYER);

        this.systemDefaultLocaleCombo.setBounds(220, 80, 80, 23);
        this.dbRestoreLayeredPane.add(this.systemDefaultLocaleCombo, javax.swing.JLayeredPane.DEFAULT_LAYER);

        // Tab 1. In backup mode updateDisplay gives it the "RestoreBR" title.
        this.tabbedPane.addTab("Database Restore", this.dbRestoreLayeredPane);

        this.sqlBackupLabel.setText("Backup SQL File Name:");
        this.sqlBackupLabel.setBounds(20, 50, 150, 20);
        this.dbBackupLayeredPane.add(this.sqlBackupLabel, javax.swing.JLayeredPane.DEFAULT_LAYER);

        this.sqlBackupText.setText("file name to backup");
        this.sqlBackupText.setBounds(170, 50, 300, 23);
        this.dbBackupLayeredPane.add(this.sqlBackupText, javax.swing.JLayeredPane.DEFAULT_LAYER);

        this.backupButton.setText("Backup");
        this.backupButton.addActionListener(new java.awt.event.ActionListener() {

            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                backupButtonActionPerformed(evt);
            }
        });
        this.backupButton.setBounds(510, 50, 120, 25);
        this.dbBackupLayeredPane.add(this.backupButton, javax.swing.JLayeredPane.DEFAULT_LAYER);

        this.backupCommandText.setText("backup cmd, such as mysqldump.exe");
        this.backupCommandText.setBounds(230, 80, 240, 23);
        this.dbBackupLayeredPane.add(this.backupCommandText, javax.swing.JLayeredPane.DEFAULT_LAYER);

        this.sqlBackupButton.setText("...");
        this.sqlBackupButton.addActionListener(new java.awt.event.ActionListener() {

            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                sqlBackupButtonActionPerformed(evt);
            }
        });
        this.sqlBackupButton.setBounds(470, 50, 30, 25);
        this.dbBackupLayeredPane.add(this.sqlBackupButton, javax.swing.JLayeredPane.DEFAULT_LAYER);

        this.backupCommandLabel.setText("The path of backup command:");
        this.backupCommandLabel.setBounds(20, 80, 200, 20);
        this.dbBackupLayeredPane.add(this.backupCommandLabel, javax.swing.JLayeredPane.DEFAULT_LAYER);

        // Placeholder for the backup limitation note, later set from "backupLimitation".
        this.backupLimitationLabel.setText("Only For MySql server.");
        this.backupLimitationLabel.setBounds(20, 10, 380, 20);
        this.dbBackupLayeredPane.add(this.backupLimitationLabel, javax.swing.JLayeredPane.DEFAULT_LAYER);

        this.backupCommandButton.setText("...");
        this.backupCommandButton.addActionListener(new java.awt.event.ActionListener() {

            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                backupCommandButtonActionPerformed(evt);
            }
        });
        this.backupCommandButton.setBounds(470, 80, 30, 25);
        this.dbBackupLayeredPane.add(this.backupCommandButton, javax.swing.JLayeredPane.DEFAULT_LAYER);

        // Tab 2, which the constructor removes in install mode.
        this.tabbedPane.addTab("Database Backup", this.dbBackupLayeredPane);

        this.exitButton.setText("Exit");
        this.exitButton.addActionListener(new java.awt.event.ActionListener() {

            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                exitButtonActionPerformed(evt);
            }
        });

        // The tabbed pane stretches in both directions. The title sits above it, and the next,
        // setup and exit buttons share one baseline-aligned row on the trailing side.
        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
                layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING).addGroup(layout.createSequentialGroup().addContainerGap().addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING).addComponent(this.tabbedPane, javax.swing.GroupLayout.DEFAULT_SIZE, 764, Short.MAX_VALUE).addComponent(this.titleLabel, javax.swing.GroupLayout.PREFERRED_SIZE, 605, javax.swing.GroupLayout.PREFERRED_SIZE).addGroup(javax.swing.GroupLayout.Alignment.TRAILING, layout.createSequentialGroup().addComponent(this.nextButton, javax.swing.GroupLayout.PREFERRED_SIZE, 94, javax.swing.GroupLayout.PREFERRED_SIZE).addGap(13, 13, 13).addComponent(this.setupButton, javax.swing.GroupLayout.PREFERRED_SIZE, 80, javax.swing.GroupLayout.PREFERRED_SIZE).addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED).addComponent(this.exitButton, javax.swing.GroupLayout.PREFERRED_SIZE, 84, javax.swing.GroupLayout.PREFERRED_SIZE))).addContainerGap()));
        layout.setVerticalGroup(
                layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING).addGroup(layout.createSequentialGroup().addContainerGap().addComponent(this.titleLabel).addGap(18, 18, 18).addComponent(this.tabbedPane, javax.swing.GroupLayout.DEFAULT_SIZE, 468, Short.MAX_VALUE).addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED).addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE).addComponent(this.exitButton).addComponent(this.setupButton).addComponent(this.nextButton)).addContainerGap()));
    }//GEN-END:initComponents

    /**
     * Checks the key on demand. On success it reveals the host row, which install mode hides until
     * a paid key is accepted, and reports the check text followed by the "Pass" string.
     */
    private void checkButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_checkButtonActionPerformed
        // registering shows its own error dialogs, so the failure branch only hides the host row
        // again.
        if (registering()) {
            this.ipLabel.setVisible(true);// show Server IP
            this.ipText.setVisible(true);  // Show Server IP Text
            // Joins the Check button's own label with the localized "Pass" text.
            String message = this.checkButton.getText() + " " + this.displayStrings.getString("Pass");
            JOptionPane.showMessageDialog(this, message);
        } else {
            this.ipLabel.setVisible(false);// hide Server IP
            this.ipText.setVisible(false);  // hide Server IP Text
        }
    }//GEN-LAST:event_checkButtonActionPerformed

    /**
     * Validates the registrant and key and, on success, sets the module boxes from the key's
     * checksum. Returns true only when the key matches the registrant.
     */
    private boolean registering() {
        boolean result = false;
        // Dashes and surrounding blanks are ignored, so 1234-5678-9012-3456-7 is checked as
        // 12345678901234567.
        String inputKey = this.keyText.getText().trim().replaceAll("-", ""); // key with no "-"
        if (inputKey.equals("")) {
            // An empty key names the key label in the "4-10101" message and returns false.
            String message = MessageFormat.format(this.errorMessages.getString("4-10101"), this.keyLabel.getText());

            JOptionPane.showMessageDialog(this, message);
        } else {
            // The expected key comes from the registrant text, and the part to compare is
            // extracted from the entered key.
            String keyOfReg = Registry.getRegKey(this.registrantText.getText());
            String keyOfRegFromInputKey = Registry.retriveKey(inputKey);

            // A null extraction means the key could not be read and is rejected like a mismatch.
            if (keyOfRegFromInputKey != null) {
                // Only a prefix is compared: if the extracted part has 8 characters, it must equal
                // the first 8 characters of the expected key.
                String keyTemp = keyOfReg.substring(0, keyOfRegFromInputKey.length());

                if (keyOfRegFromInputKey.equals(keyTemp)) {
                    // The checksum carried in the key decides, module by module, which boxes are
                    // ticked.
                    int newCheckSum = Registry.retriveCheckSum(inputKey);
                    // All is cleared first because a key may grant only some modules.
                    this.allCheckBox.setSelected(false);
                    this.ivCheckBox.setSelected(Security.checkInstalledByKey("IV", newCheckSum));
                    this.buCheckBox.setSelected(Security.checkInstalledByKey("BU", newCheckSum));
                    this.biCheckBox.setSelected(Security.checkInstalledByKey("BI", newCheckSum));
                    this.soCheckBox.setSelected(Security.checkInstalledByKey("SO", newCheckSum));
                    this.poCheckBox.setSelected(Security.checkInstalledByKey("PO", newCheckSum));
                    this.qtCheckBox.setSelected(Security.checkInstalledByKey("QT", newCheckSum));
                    this.acCheckBox.setSelected(Security.checkInstalledByKey("AC", newCheckSum));
                    // Locks the boxes so the modules granted by the key cannot be changed by hand.
                    setModuleCheckBoxEnable(false);

                    result = true;
                } else {
                    // A mismatch returns to the connection tab and selects the key for re-entry.
                    String message = MessageFormat.format(this.displayStrings.getString("msg10"), this.registrantText.getText());
                    JOptionPane.showMessageDialog(this, message);
                    this.tabbedPane.setSelectedIndex(0);
                    this.keyText.requestFocus();
                    this.keyText.selectAll();
                }
            } else {
                // An unreadable key is handled the same way as a mismatched one.
                String message = MessageFormat.format(this.displayStrings.getString("msg10"), this.registrantText.getText());
                JOptionPane.showMessageDialog(this, message);
                this.tabbedPane.setSelectedIndex(0);
                this.keyText.requestFocus();
                this.keyText.selectAll();
            }

        }

        return result;
    }

    /**
     * Re-applies the free or paid layout each time the box is toggled.
     */
    private void registeredCheckBoxActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_registeredCheckBoxActionPerformed
        setRegCheckBox();
    }//GEN-LAST:event_registeredCheckBoxActionPerformed

    /**
     * Only acts in install mode. Paid shows the key pane and locks the module boxes until
     * registering sets them. Free hides the key pane and the host row, ticks every module and
     * unlocks the boxes.
     */
    private void setRegCheckBox() {
        // In backup mode nothing changes, because the checkbox and key pane are already hidden
        // there.
        if (this.ifSetup) {
            // Paid edition: the key panel is shown and the module boxes are locked.
            if (this.registeredCheckBox.isSelected()) {
                this.registeredCheckBox.setText(this.errorMessages.getString("PaidEdition"));
                this.registryLayeredPane.setVisible(true);

                setModuleCheckBoxEnable(false);
            } else {
                // Free edition: the key panel is hidden and every module box is ticked again.
                this.registeredCheckBox.setText(this.errorMessages.getString("FreeEdition"));
                this.registryLayeredPane.setVisible(false);

                // Selecting All through setOtherCheckBox ticks all seven modules, including the
                // four hidden in install mode.
                this.allCheckBox.setSelected(true);
                this.setOtherCheckBox(true);
                this.ipLabel.setVisible(false);// hide Server IP
                this.ipText.setVisible(false);  // hide Server IP Text
                setModuleCheckBoxEnable(true);
            }
        }
    }

    /**
     * Enables or disables the All box and all seven module boxes together.
     */
    private void setModuleCheckBoxEnable(boolean enable) {
        this.allCheckBox.setEnabled(enable);
        this.ivCheckBox.setEnabled(enable);
        this.buCheckBox.setEnabled(enable);
        this.biCheckBox.setEnabled(enable);
        this.soCheckBox.setEnabled(enable);
        this.poCheckBox.setEnabled(enable);
        this.qtCheckBox.setEnabled(enable);
        this.acCheckBox.setEnabled(enable);
    }

    /**
     * Unticking any single module clears All. Ticking one back does not re-tick All, even when
     * every module is selected again.
     */
    private void biCheckBoxActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_biCheckBoxActionPerformed
        JCheckBox checkbox = (JCheckBox) evt.getSource();
        if (!checkbox.isSelected()) {
            this.allCheckBox.setSelected(false);
        }
    }//GEN-LAST:event_biCheckBoxActionPerformed

    /**
     * Same rule for accounting: unticking it clears All.
     */
    private void acCheckBoxActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_acCheckBoxActionPerformed
        JCheckBox checkbox = (JCheckBox) evt.getSource();
        if (!checkbox.isSelected()) {
            this.allCheckBox.setSelected(false);
        }

    }//GEN-LAST:event_acCheckBoxActionPerformed

    /**
     * Same rule for quotation: unticking it clears All.
     */
    private void qtCheckBoxActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_qtCheckBoxActionPerformed
        JCheckBox checkbox = (JCheckBox) evt.getSource();
        if (!checkbox.isSelected()) {
            this.allCheckBox.setSelected(false);
        }
    }//GEN-LAST:event_qtCheckBoxActionPerformed

    /**
     * Same rule for purchase: unticking it clears All.
     */
    private void poCheckBoxActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_poCheckBoxActionPerformed
        JCheckBox checkbox = (JCheckBox) evt.getSource();
        if (!checkbox.isSelected()) {
            this.allCheckBox.setSelected(false);
        }
    }//GEN-LAST:event_poCheckBoxActionPerformed

    /**
     * Same rule for sales: unticking it clears All.
     */
    private void soCheckBoxActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_soCheckBoxActionPerformed
        JCheckBox checkbox = (JCheckBox) evt.getSource();
        if (!checkbox.isSelected()) {
            this.allCheckBox.setSelected(false);
        }
    }//GEN-LAST:event_soCheckBoxActionPerformed

    /**
     * Same rule for backup: unticking it clears All.
     */
    private void buCheckBoxActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_buCheckBoxActionPerformed
        JCheckBox checkbox = (JCheckBox) evt.getSource();
        if (!checkbox.isSelected()) {
            this.allCheckBox.setSelected(false);
        }
    }//GEN-LAST:event_buCheckBoxActionPerformed

    /**
     * Same rule for inventory: unticking it clears All.
     */
    private void ivCheckBoxActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_ivCheckBoxActionPerformed
        JCheckBox checkbox = (JCheckBox) evt.getSource();
        if (!checkbox.isSelected()) {
            this.allCheckBox.setSelected(false);
        }
    }//GEN-LAST:event_ivCheckBoxActionPerformed

    /**
     * Copies the All box's new state to the seven module boxes.
     */
    private void allCheckBoxActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_allCheckBoxActionPerformed
        setOtherCheckBox(allCheckBox.isSelected());
    }//GEN-LAST:event_allCheckBoxActionPerformed

    /**
     * Despite the parameter name, this changes selection and not enablement.
     */
    private void setOtherCheckBox(boolean enable) {
        this.ivCheckBox.setSelected(enable);
        this.buCheckBox.setSelected(enable);
        this.biCheckBox.setSelected(enable);
        this.soCheckBox.setSelected(enable);
        this.poCheckBox.setSelected(enable);
        this.qtCheckBox.setSelected(enable);
        this.acCheckBox.setSelected(enable);
    }

    /**
     * Only a field masked by the constructor, in backup mode, has a non-zero echo char. There the
     * first focus clears the loaded password and turns off masking, so later focus events change
     * nothing. In install mode the AWT default echo char is 0, so nothing happens.
     */
    private void passwordBRTextFocusGained(java.awt.event.FocusEvent evt) {//GEN-FIRST:event_passwordBRTextFocusGained
        // password text matching the display password
        if (this.passwordBRText.getEchoChar() != 0) {
            // Clears the loaded backup password before the mask is lifted.
            this.passwordBRText.setText("");
            this.passwordBRText.setEchoChar((char) 0);
        }

    }//GEN-LAST:event_passwordBRTextFocusGained

    /**
     * Same first-focus unmasking for the main account password.
     */
    private void passwordTextFocusGained(java.awt.event.FocusEvent evt) {//GEN-FIRST:event_passwordTextFocusGained
        // password text matching the display password
        if (this.passwordText.getEchoChar() != 0) {
            // Clears the loaded password before the mask is lifted.
            this.passwordText.setText("");
            this.passwordText.setEchoChar((char) 0);
        }
    }//GEN-LAST:event_passwordTextFocusGained

    /**
     * The backup account is tried only if the main account connects. Each failure already shows
     * its own dialog inside connIsOk, so only success is reported here.
     */
    private void testConnectionButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_testConnectionButtonActionPerformed
        // Success names the selected server type in the "0-10015" message.
        if (connIsOk(false) && connIsOk(true)) {
            String message = MessageFormat.format(this.errorMessages.getString("0-10015"), this.dbServerCombo.getSelectedItem());
            JOptionPane.showMessageDialog(this, message);
        }
    }//GEN-LAST:event_testConnectionButtonActionPerformed

    /**
     * Writes the properties file only after both accounts connect. On failure the user sees
     * connIsOk's dialog first, then "msg02a".
     */
    private void savePropertiesFileButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_savePropertiesFileButtonActionPerformed
        // The file is written before the success dialog is shown.
        if (connIsOk(false) && connIsOk(true)) {
            crtDBConnectionFile();
            String message = MessageFormat.format(this.displayStrings.getString("msg02"), this.dbServerCombo.getSelectedItem());
            JOptionPane.showMessageDialog(Setup.this, message);
        } else {
            // The failure message names the selected server type.
            String message = MessageFormat.format(this.displayStrings.getString("msg02a"), this.dbServerCombo.getSelectedItem());
            JOptionPane.showMessageDialog(Setup.this, message);
        }
    }//GEN-LAST:event_savePropertiesFileButtonActionPerformed

    /**
     * Lets the user pick the backup executable, starting from the current path. The field changes
     * only if a file is chosen.
     */
    private void backupCommandButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_backupCommandButtonActionPerformed
        Check check = new Check(this.curUser);
        // The filter is a regex over names, so it matches names ending in any character followed
        // by "exe".
        String fileName = check.getFileName(this.backupCommandText.getText().trim(), ".*((.exe))", "Backup Command(.exe)");
        if (fileName != null) {
            this.backupCommandText.setText(fileName);
            this.backupCommandText.setToolTipText(fileName);
            this.backupCommandText.requestFocus();
        }
    }//GEN-LAST:event_backupCommandButtonActionPerformed

    /**
     * Ends the whole JVM, not just this window.
     */
    private void exitButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_exitButtonActionPerformed
        System.exit(0);

    }//GEN-LAST:event_exitButtonActionPerformed

    /**
     * Checks the command path, asks for confirmation (and again before overwriting an existing
     * file), creates the target folder, and runs Backup. On success the command path is saved. On
     * failure the command row is shown so the user can point to the executable.
     */
    private void backupButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_backupButtonActionPerformed
        // The trimmed file name is written back so the field shows exactly the path used.
        String fileName = this.sqlBackupText.getText().trim();
        this.sqlBackupText.setText(fileName);

        String backupCmd = this.backupCommandText.getText().trim();
        File cmdFile = new File(backupCmd);
        // The existence check runs only once the command row has been revealed by a failed
        // attempt. A bare name such as mysqldump has no parent folder and is not checked.
        if (this.backupCommandText.isVisible()) {
            if (cmdFile.getParent() != null) {
                if (!cmdFile.exists()) {
                    String message = MessageFormat.format(this.errorMessages.getString("4-10116"), "", backupCmd);

                    JOptionPane.showMessageDialog(this, message);
                    return;
                }
            }
        }

        // If checkConn fails, the user is sent back to the connection tab.
        Check check = new Check(this.curUser);
        if (check.checkConn(true, true)) {
            // The confirmation joins "msg14" with the button text and the "3-10024" and "3-10014"
            // texts, one per line.
            String message = MessageFormat.format(this.displayStrings.getString("msg14"), this.backupButton.getText()) + "\n";

            message = message + this.errorMessages.getString("3-10024") + "\n";
            message = message + this.errorMessages.getString("3-10014"); // ask for confirmation

            // Anything other than Yes cancels.
            int result = JOptionPane.showConfirmDialog(this, message, "Confirmation", JOptionPane.YES_NO_OPTION);
            if (result != JOptionPane.YES_OPTION) {
                return;
            }

            File file = new File(fileName); // if same file name
            if (file.exists()) {
                // An existing target file needs a second confirmation before it is overwritten.
                message = MessageFormat.format(this.errorMessages.getString("3-10006"), file.getName(), ""); // ask for confirmation
                int result1 = JOptionPane.showConfirmDialog(this, message, this.errorMessages.getString("Select"), JOptionPane.YES_NO_OPTION);
                if (result1 != JOptionPane.YES_OPTION) {
                    return;
                }
            }
            // Uses the absolute path, so a bare file name resolves against the working directory
            // and a parent always exists to test.
            File dir = file.getAbsoluteFile().getParentFile(); // test the directory 
            if (!dir.exists()) { // if not exist, create it
                // mkdir creates only the last missing folder level.
                dir.mkdir();
            }

            // The command and file are passed both to the constructor and to backup().
            Backup backup = new Backup(backupCmd, fileName, this.curUser);
            if (backup.backup(backupCmd, fileName)) {
                // Only a command given with a folder that exists is stored in the System table,
                // and the next session loads it from there.
                if (cmdFile.getParent() != null) {
                    if (cmdFile.exists()) {
                        UpdateDB.updateDBData("System", null, null, "BackupCmdPath", backupCmd);
                    }

                }
                // Reports success together with the command that was used.
                message = this.displayStrings.getString("msg04") + "(" + this.displayStrings.getString("useCommand") + ": " + backupCmd + ")";
                JOptionPane.showMessageDialog(this, message);
            } else {
                // Reveals the command row, which also turns on the existence check for the next
                // attempt.
                this.backupCommandLabel.setVisible(true);
                this.backupCommandText.setVisible(true);
                this.backupCommandButton.setVisible(true);

                // The failure message names the command file and the target folder through
                // "msg05".
                message = MessageFormat.format(this.errorMessages.getString("4-10144"), this.backupButton.getText()) + "\n";
                File cmd = new File(this.backupCommandText.getText().trim());
                message = message + MessageFormat.format(this.displayStrings.getString("msg05"), cmd.getName(), cmd.getName(), dir.getPath());
                JOptionPane.showMessageDialog(this, message);
                this.backupCommandText.requestFocus();
                this.backupCommandText.selectAll();
            }
        } else {
            this.tabbedPane.setSelectedIndex(0);
        }
    }//GEN-LAST:event_backupButtonActionPerformed

    /**
     * Checks that the server can be reached without the database, then with it. If only the first
     * works, it offers to create the database. Otherwise it restores from the chosen file, or
     * reports a missing file on tab 1.
     */
    private void restoreButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_restoreButtonActionPerformed
        Check check = new Check(this.curUser);
        // If even the server connection fails, the method does nothing further.
        boolean connOKNoDB = check.checkConn(true, false); // for drop the DB

        if (connOKNoDB) {
            // Fails when the named database does not exist yet, which leads to the create prompt.
            boolean connOKuserBackup = check.checkConn(true, true); // for import data to new DB

            if (!connOKuserBackup) {
                if (connOKNoDB) { // creaet new DB, if not exist
                    String message = MessageFormat.format(this.errorMessages.getString("3-10008"), this.errorMessages.getString("database"), this.dbNameText.getText().trim());
                    int answer = JOptionPane.showConfirmDialog(this, message, "Confirmation", JOptionPane.YES_NO_OPTION);
                    if (answer == JOptionPane.YES_OPTION) {
                        crtNewDB();
                    }
                }
            } else {
                // The file must exist before restoreTables runs, so a bad path fails here rather
                // than in the reader.
                File restoreFile = new File(this.sqlRestoreText.getText().trim());
                boolean fileExisting = restoreFile.exists();
                if (!fileExisting) {
                    this.tabbedPane.setSelectedIndex(1);

                    String message = MessageFormat.format(this.errorMessages.getString("4-10116"), "", this.sqlRestoreText.getText().trim());
                    JOptionPane.showMessageDialog(this, message);
                } else {
                    restoreTables();
                }
            }
        }
    }//GEN-LAST:event_restoreButtonActionPerformed

    /**
     * Runs the full install: check modules or the key, both connections and the restore file, then
     * the admin name and password. Then save the properties, replay the SQL, mark the modules, run
     * the company dialog, record the install folder and exit.
     */
    private void setupButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_setupButtonActionPerformed

        // Free edition: at least one of the seven module boxes must be ticked.
        if (!this.registeredCheckBox.isSelected()) {
            boolean atLeast1Module = false;
            if (this.ivCheckBox.isSelected()) {
                atLeast1Module = true;
            }

            if (this.buCheckBox.isSelected()) {
                atLeast1Module = true;
            }

            if (this.biCheckBox.isSelected()) {
                atLeast1Module = true;
            }

            if (this.soCheckBox.isSelected()) {
                atLeast1Module = true;
            }
            if (this.poCheckBox.isSelected()) {
                atLeast1Module = true;
            }

            if (this.qtCheckBox.isSelected()) {
                atLeast1Module = true;
            }

            if (this.acCheckBox.isSelected()) {
                atLeast1Module = true;
            }

            // With nothing ticked, the user is sent to the module boxes on tab 1.
            if (!atLeast1Module) {
                this.tabbedPane.setSelectedIndex(1);
                String message = this.displayStrings.getString("msg08");
                JOptionPane.showMessageDialog(this, message);
                this.ivCheckBox.requestFocus();
                return;
            }
        } else {
            // Paid edition: the key must pass again, which also resets the module boxes from the
            // key.
            if (!registering()) {
                return;
            }
        }

        // The backup account is tested only after the main one succeeds. If the main one fails,
        // connIsOk has already reported it and neither branch below runs.
        boolean connOKuser = connIsOk(false);
        boolean connOKuserBackup = true;
        if (connOKuser) {
            connOKuserBackup = connIsOk(true);
        }

        // A missing restore file is reported in the else branch once both connections are fine.
        File restoreFile = new File(this.sqlRestoreText.getText().trim());
        boolean fileExisting = restoreFile.exists();
        // The admin entry is checked only when both connections work and the file exists.
        if (connOKuser && connOKuserBackup && fileExisting) {
            String adminName = this.dcAdminText.getText();
            // A name still containing '<' is treated as an unfilled placeholder, and an empty
            // password is rejected.
            if (adminName.indexOf("<") >= 0
                    || this.dcAdminPasswordText.getText().equals("")) { // DBCAdmin or password not exist
                JOptionPane.showMessageDialog(this, this.displayStrings.getString("msg07"));
                this.dcAdminText.requestFocus();
                this.dcAdminText.selectAll();
                return;
            } else {
                // The AWT field's text is the password that restoreTables stores.
                String pwd = this.dcAdminPasswordText.getText();
                int defaultMinLength = 3;
                // The password must be 3 to 15 characters: 2 characters gives "4-10130" with the
                // minimum, 16 gives "4-10112" with the maximum.
                if (pwd.length() < defaultMinLength || pwd.length() > 15) {
                    String message = "";
                    if (this.dcAdminPasswordText.getText().length() > 15) {
                        message = MessageFormat.format(this.errorMessages.getString("4-10112"), pwd.length(), 15);
                    } else {
                        message = MessageFormat.format(this.errorMessages.getString("4-10130"), this.passwordLabel.getText(), pwd.length(), defaultMinLength);
                    }
                    JOptionPane.showMessageDialog(this, message);
                    this.dcAdminPasswordText.requestFocus();
                    this.dcAdminPasswordText.selectAll();
                    return;
                }
            } //end of if

            // Normalizes the admin name before restoreTables reads it, so "dc admin" is stored as
            // DCADMIN.
            this.dcAdminText.setText(adminName.toUpperCase().replaceAll(" ", ""));
            // Must come before restoreTables, which reads the database name back from this file.
            crtDBConnectionFile();

            // A declined prompt, a cancelled error or a failed read stops setup here, so no module
            // flags or company are written.
            boolean ok = restoreTables();
            if (!ok) {// if restore not complete, don't set up for DC administrator
                return;
            }

			// store module available value into DB
            ArrayList<String> keyFields = new ArrayList();
            // keyValues holds the one key value for ModuleCode, swapped per module.
            ArrayList<Object> keyValues = new ArrayList();
            // Only the inventory and backup modules are flagged in the module table, and only when
            // ticked.
            keyFields.add("ModuleCode");
            keyValues.add(null); // cannot leave blank for array
            // The flag is written as the box state, which is true inside this test.
            if (this.ivCheckBox.isSelected()) {
                keyValues.set(0, "IV");
                UpdateDB.updateDBData("module", keyFields, keyValues, "Available", this.ivCheckBox.isSelected());
            }
            if (this.buCheckBox.isSelected()) {
                keyValues.set(0, "BU");
                UpdateDB.updateDBData("module", keyFields, keyValues, "Available", this.buCheckBox.isSelected());
            }

            // Identifies the account shown in the company dialog and recorded by later updates.
            this.curUser.setUserName("Setup");
            // The company dialog runs modally through showDialog. Setup continues whether it is
            // confirmed or cancelled.
            CompanySettings companyPanel = new CompanySettings(false, true, this.curUser);
            companyPanel.setVisible(true);
            if (companyPanel.showDialog(this, "Setup Process")) {
                repaint();
                // for update the curUser.company
                companyPanel.setVisible(false);
                // A confirmed dialog copies the new company onto curUser.
                this.curUser.setCompanyCode(companyPanel.getCompanyCode());
                this.curUser.setCompany(companyPanel.getCompany());

            }

            if (ok) {
                // Records the lower-cased working folder in the user's preferences under a node
                // named after the lower-cased package name, with Constants.DCPath as the key.
                Preferences root = Preferences.userRoot();
                String packageName = Constants.PackageName;
                String dcPath = Constants.DCPath;
                Preferences node = root.node(packageName.toLowerCase());
                node.put(dcPath, (System.getProperty("user.dir")).toLowerCase());
                JOptionPane.showMessageDialog(this, this.displayStrings.getString("msg06"));
                // Setup ends by exiting the JVM after the success message.
                System.exit(0);
            }
        } else if (connOKuser && connOKuserBackup) {
            this.tabbedPane.setSelectedIndex(1);
            String message = MessageFormat.format(this.errorMessages.getString("4-10116"), "", this.sqlRestoreText.getText().trim());
            JOptionPane.showMessageDialog(this, message);
            this.sqlRestoreText.requestFocus();
            this.sqlRestoreText.selectAll();
        }

    }//GEN-LAST:event_setupButtonActionPerformed

    /**
     * Writes the connection settings to config/database.properties. The driver and charset are
     * stored in plain text, and every other value is encrypted with PBECoder. If encryption fails,
     * the plain value is stored instead, and setInitialFromFile then shows it unchanged after its
     * own decryption fails.
     */
    private void crtDBConnectionFile() {
        // Properties keeps string keys and values that store() writes as key=value lines.
        Properties settings = new Properties();
        // The driver is saved in plain text.
        settings.put("jdbc.drivers", this.dbDriverText.getText().trim()); // $type
        try {
            // The server string saved here is the label text built by setJdbcURL, without the
            // database name or charset.
            settings.put("jdbc.dbserver", PBECoder.PBEenc(this.dbSeverName.getText().trim())); // $dbServer
        } catch (Exception e1) {
            // If encryption fails, the plain server string is saved instead.
            settings.put("jdbc.dbserver", this.dbSeverName.getText().trim()); // $dbServer
            e1.printStackTrace();
        }
        settings.put("jdbc.charset", this.charsetText.getText().trim()); // $charset
        try {
            settings.put("jdbc.dbname", PBECoder.PBEenc(this.dbNameText.getText().trim())); // $dbName
        } catch (Exception e1) {
            settings.put("jdbc.dbname", this.dbNameText.getText().trim()); // $dbName
            e1.printStackTrace();
        }
        try {
            settings.put("jdbc.username", PBECoder.PBEenc(this.usernameText.getText().trim())); // $username
        } catch (Exception e1) {
            settings.put("jdbc.username", this.usernameText.getText().trim()); // $username
            e1.printStackTrace();
        }
        try {
            settings.put("jdbc.password", PBECoder.PBEenc(this.passwordText.getText().trim())); // $password
        } catch (Exception e1) {
            settings.put("jdbc.password", this.passwordText.getText().trim()); // $password
            e1.printStackTrace();
        }
        try {
            settings.put("jdbc.backupuser", PBECoder.PBEenc(this.usernameBRText.getText().trim())); // $usernameBR
        } catch (Exception e1) {
            settings.put("jdbc.backupuser", this.usernameBRText.getText().trim()); // $usernameBR
            e1.printStackTrace();
        }
        try {
            settings.put("jdbc.backuppassword", PBECoder.PBEenc(this.passwordBRText.getText().trim())); // $passwordBR
        } catch (Exception e1) {
            settings.put("jdbc.backuppassword", this.passwordBRText.getText().trim()); // $passwordBR            
            e1.printStackTrace();
        }

        // The path is relative to the working folder. If the config folder is missing,
        // FileNotFoundException is printed and nothing is written.
        FileOutputStream out;
        try {
            // Opening the stream replaces any existing file.
            out = new FileOutputStream("config/database.properties");
            try {
                // The header only documents how the URL is assembled from the saved parts. It is
                // not read back.
                String url = "url=dbSever + dbName + charsetText.";
                // The header names the current user when one is set. During install this method
                // runs before the user name is set to "Setup".
                if (this.curUser.getUserName() != null) {
                    settings.store(out, "create by " + this.curUser.getUserName() + ", " + url);
                } else {
                    settings.store(out, "Initial Setup, " + url);
                }
                System.out.println("The DB connection file saved.");
            } catch (IOException e) {
                e.printStackTrace();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Escapes a value placed inside a quoted SQL string literal.
     */
    private static String escapeSqlLiteral(String value) {
        // Doubles backslashes and single quotes so the value stays inside a quoted SQL literal:
        // it's becomes it''s and a\b becomes a\\b. MessageFormat does not process quotes in
        // arguments, so the doubled quotes reach the SQL unchanged.
        return value.replace("\\", "\\\\").replace("'", "''");
    }

    /**
     * Replays the restore file statement by statement on the database named in the properties
     * file, logging each one. In install mode it then runs generated statements for the admin and
     * system rows. In backup mode it first drops and recreates the database. Returns false if the
     * user declines, cancels after an error, or the file cannot be opened.
     */
    private boolean restoreTables() {
		//uses the technique called loading from a stream, through
        //FileInputStream (actually InputStream).

        // read new db from database.properties
        Properties props = new Properties();
        // The name is read from the saved file rather than the text field, so the settings must be
        // saved first.
        FileInputStream inDB = null;
        try {
            // If the file cannot be read, props stays empty and the name passed to PBEdec is null.
            inDB = new FileInputStream("config/database.properties");
            try {
                // load the Properties Java object with all the String data from the config file
                props.load(inDB);
                inDB.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

        //get the value of a particular key
        String dbname = props.getProperty("jdbc.dbname");
        // A name that fails to decrypt is used as stored.
        try {
            dbname = PBECoder.PBEdec(dbname);
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        
        // Last chance to cancel, with the target database named in "msg031".
        String msg = MessageFormat.format(this.displayStrings.getString("msg031"), dbname);
        int answer = JOptionPane.showConfirmDialog(this, msg, "Confirmation", JOptionPane.YES_NO_OPTION);
        if (answer != JOptionPane.YES_OPTION) {
        	return false;
        }
        // Switches to the restore tab so the log can be watched while statements run.
        this.tabbedPane.setSelectedIndex(1); // show for restore in process

        // Stays true unless the file cannot be opened, the connection fails, or the user cancels
        // after an error.
        boolean restoreComplete = true;
        this.messageTextPane.setText("");
        // Style used for error lines in the log.
        SimpleAttributeSet setForError = new SimpleAttributeSet();
        StyleConstants.setForeground(setForError, Color.red);
        // Log lines are appended to the end of this document.
        Document doc = this.messageTextPane.getStyledDocument();

        // sql for create admin and setting the initial data
        ArrayList<String> sqlCreateAdmin = new ArrayList();
        // Install only: four extra statements are queued in the order insert staff, truncate
        // staff, insert system, truncate system. They are taken from the end, so each table is
        // truncated just before its row is inserted.
        if (this.ifSetup) {
            // The admin password is stored Base64-encoded.
            String password = Security.encodeBASE64(this.dcAdminPasswordText.getText());

            // The same instant gives both the date and date-time strings used in the inserts.
            Date date = new Date();
            String todayDateTime = Converter.toMySQLDateTime(date, false);
            String todayDate = Converter.toMySQLDateTime(date, true);
            // The chosen system default locale fills the language and country columns.
            Locale defaultLocale = (Locale) this.systemDefaultLocaleCombo.getSelectedItem();

            // In a MessageFormat pattern two single quotes produce one, so ''{0}'' becomes
            // '{value}' with the argument substituted, and '''' becomes '', an empty SQL string.
            String sql1
                    = "INSERT INTO staff (LoginName, StaffNumber, Name, NameInForeign, Identity, Password, "
                    + "`PrimaryLocale-Language`, `PrimaryLocale-Country`, Type, Active, Enable, Tel, email, JoinDate, LeftDate, "
                    + "SecurityLevel, Operator, AddBy, AddTime, UpdateBy, UpdateTime)"
                    + " VALUES(''{0}'', ''-'', ''DC System Administrator'', '''', '''', ''{1}'', ''{2}'', ''{3}'', ''AM'', 1, 1, "
                    + " '''', '''', ''{4}'', ''2999-01-01'', ''0'', 1, ''Setup'', ''{5}'', '''', ''2999-01-01 00:00:00'');";
            // Arguments {0} to {5} are the escaped admin name, the encoded password, the locale
            // language and country, today's date and the current date-time.
            sqlCreateAdmin.add(MessageFormat.format(sql1, escapeSqlLiteral(this.dcAdminText.getText()), password, defaultLocale.getLanguage(), defaultLocale.getCountry(), todayDate, todayDateTime));
            // Queued after the insert so that, read from the end, it runs first.
            sqlCreateAdmin.add("TRUNCATE staff;");	// Delete existing records

            // encrypt checkSum
            int checkSum = 0;
            // Each ticked module adds 2 to the power of its module number: modules numbered 0 and
            // 2 give 1 + 4 = 5.
            if (this.ivCheckBox.isSelected()) {
                // The module number comes from Security.
                int i = Security.getNumberOfModule("IV");
                // Math.pow returns a double, which is cast back to int before adding.
                checkSum = checkSum + (int) Math.pow(2, i);
            }
            if (this.buCheckBox.isSelected()) {
                int i = Security.getNumberOfModule("BU");
                checkSum = checkSum + (int) Math.pow(2, i);
            }
            if (this.biCheckBox.isSelected()) {
                int i = Security.getNumberOfModule("BI");
                checkSum = checkSum + (int) Math.pow(2, i);
            }
            if (this.soCheckBox.isSelected()) {
                int i = Security.getNumberOfModule("SO");
                checkSum = checkSum + (int) Math.pow(2, i);
            }
            if (this.poCheckBox.isSelected()) {
                int i = Security.getNumberOfModule("PO");
                checkSum = checkSum + (int) Math.pow(2, i);
            }
            if (this.qtCheckBox.isSelected()) {
                int i = Security.getNumberOfModule("QT");
                checkSum = checkSum + (int) Math.pow(2, i);
            }
            if (this.acCheckBox.isSelected()) {
                int i = Security.getNumberOfModule("AC");
                checkSum = checkSum + (int) Math.pow(2, i);
            }
            // Appends "1 " to the first encryption, then keeps only the first 30 characters. The
            // encrypted text plus those two characters must be at least 30 long.
            String CheckSumString = Security.encryptCheckSum(checkSum, true, true, null) + "1 ";
            // Fixes the first part at 30 characters before the second part is appended.
            CheckSumString = CheckSumString.substring(0, 30);

            // Paid edition appends a second encryption of the same checksum. Free edition appends
            // an encryption of 0.
            if (this.registeredCheckBox.isSelected()) {
                CheckSumString = CheckSumString + Security.encryptCheckSum(checkSum, false, true, null);
            } else {
                // Free Eduction
                CheckSumString = CheckSumString + Security.encryptCheckSum(0, false, true, null);
            }

            // The registrant is stored encrypted. If encryption fails, an empty string is stored.
            String encRegistrant = "";
            try {
                encRegistrant = PBECoder.PBEenc(this.registrantText.getText().trim());
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The same quote doubling applies. The fixed values set a minimum password length of
            // 3, port 25 and no backup path.
            String sql2
                    = "INSERT INTO system (`DefaultLocale-Language`, `DefaultLocale-Country`, PrimaryCompany, Registrant, "
                    + "MinPasswordLength, LoginAttemps, AllowPrintScreen, AccessByMenuOption, AdminLoginName, "
                    + "BackupCmdPath, AlertEmailSender,EmailPassword,smtpServer,Port, CheckSum, UpdateBy, UpdateTime)"
                    + " VALUES(''{0}'', ''{1}'', '''', ''{2}'', 3, 0, 1, 0, ''{3}'', '''', '''', '''', '''', 25, ''{4}'', ''Setup'', ''{5}'');";
            // Arguments {0} to {5} are the locale language and country, the encrypted registrant,
            // the escaped admin name, the checksum string and the current date-time.
            sqlCreateAdmin.add(MessageFormat.format(sql2, defaultLocale.getLanguage(), defaultLocale.getCountry(), encRegistrant, escapeSqlLiteral(this.dcAdminText.getText()), CheckSumString, todayDateTime));
            // Queued after the system insert so that, read from the end, it runs first.
            sqlCreateAdmin.add("TRUNCATE system;");	// Delete existing records
        } //end of if
        try {
            BufferedReader in = null;
            // The file is read as UTF-8. If it cannot be opened, the user is told and false is
            // returned before any database change.
            try {
                in = new java.io.BufferedReader(new java.io.InputStreamReader(new java.io.FileInputStream(this.sqlRestoreText.getText().trim()), "UTF8"));
            } catch (java.io.IOException e) {
                restoreComplete = false;
                e.printStackTrace();
                JOptionPane.showMessageDialog(this, this.displayStrings.getString("msg03a") + "\n" + e);
                return restoreComplete;
            }

            try {
                // Connects including the database name, as the "with dbName" note states.
                Connection conn = (new DBConnection()).getConnection(true); // with dbName
                try {
                    // Every statement below runs through this one Statement.
                    Statement stat = conn.createStatement(
                            ResultSet.TYPE_SCROLL_INSENSITIVE,
                            ResultSet.CONCUR_UPDATABLE);

                    // line starts non-null so the loop runs. It becomes null only when the file
                    // and the queued statements are both used up.
                    String line = "";
                    String sql = "";

                    // Backup mode replaces the whole database before replaying the backup.
                    if (!ifSetup) { // for backup restore
                        // The name is concatenated as it was read, without quoting.
                        sql = "DROP DATABASE " + dbname;
                        stat.executeUpdate(sql);

                        // Recreates the database with utf8 and utf8_general_ci, the same settings
                        // crtNewDB uses.
                        sql = "CREATE DATABASE " + dbname + " DEFAULT CHARACTER SET utf8 COLLATE utf8_general_ci";
                        stat.executeUpdate(sql);

                        // Switches the connection to the recreated database before the backup's
                        // statements run.
                        sql = "USE " + dbname;
                        stat.executeUpdate(sql);

                        sql = "";
                    }

                    // Counts the queued statements. After the file ends, each pass takes the next
                    // one from the end until none are left.
                    int additionalSQL = sqlCreateAdmin.size();
                    // Reading one line per pass lets multi-line statements build up in sql.
                    while (line != null) {
                        // A null line means the end of the file.
                        line = in.readLine();
                        if (line == null) {
                            // At the end of the file, the queued statements are fed through the
                            // same parsing, with --additionalSQL taking the last entry first.
                            if (additionalSQL > 0) { // add sql for setup
                                line = sqlCreateAdmin.get(--additionalSQL);
                            } else {
                                break;
                            }
                        }
                        // Trimmed lines are joined with nothing between them, so "CREATE TABLE t
                        // (" and "id INT);" become "CREATE TABLE t (id INT);".
                        line = line.trim();
                        if (line.indexOf("--") == 0 || line.indexOf("/*!") == 0 || line.equals("")) {
                            continue;
                        }

                        // Lines are collected until one ends with a semicolon, which closes the
                        // statement.
                        sql = sql + line;
                        // A line without a trailing semicolon keeps the statement open for the
                        // next line.
                        if (!line.endsWith(";")) { // get the SQL sentence, one sentence one time
                            continue;
                        }
                        // Statements starting with USE or CREATE DATABASE, in any case, are
                        // discarded, so the file cannot switch away from the connection's
                        // database.
                        if (sql.regionMatches(true, 0, "use", 0, 3) || sql.regionMatches(true, 0, "CREATE DATABASE", 0, 15)) {
                            sql = "";
                            continue;
                        } else if ((sql.length() > 14) && ((sql.substring(0, 15)).trim()).equalsIgnoreCase("CREATE DATABASE")) {
                            sql = "";
                            continue;
                        }

                        // Each statement is echoed to the log, indented, before it runs.
                        try {
                            // Appending at doc.getLength() keeps the log in execution order.
                            doc.insertString(doc.getLength(), "   " + sql + "\n", null);
                        } catch (javax.swing.text.BadLocationException e) {
                        	// no nothing;
                        }
                        try {
                            // executeUpdate returns the affected row count. Only positive counts
                            // are logged, through "AddSuccess1".
                            int records = stat.executeUpdate(sql);
                            // A count of 0 or less, as for DDL, adds no success line.
                            if (records > 0) {
                                String message = MessageFormat.format(this.errorMessages.getString("AddSuccess1"), records);
                                try {
                                    doc.insertString(doc.getLength(), message + "\n", null);
                                } catch (javax.swing.text.BadLocationException e) {
                                	// no nothing
                                }
                            }
                        } catch (Exception e) {
                            // On failure the error is logged in red and the user chooses OK to
                            // continue with the next statement or Cancel to stop.
                            String message = this.errorMessages.getString("4-10001") + ":" + e.getMessage() + "\n" + this.errorMessages.getString("3-10014");

                            try {
                                // The failure line starts with "*" so it stands out in the log.
                                doc.insertString(doc.getLength(), "* " + this.errorMessages.getString("4-10001") + ":" + e.getMessage() + "\n", setForError);
                            } catch (javax.swing.text.BadLocationException e1) {
                            	// no nothing
                            }

                            // The dialog shows the error and the "3-10014" question.
                            int result = JOptionPane.showConfirmDialog(this, message, this.errorMessages.getString("Select"), JOptionPane.OK_CANCEL_OPTION);

                            // Any answer other than OK, including closing the dialog, stops the
                            // replay and marks it incomplete.
                            if (result != JOptionPane.OK_OPTION) {
                                try {
                                    doc.insertString(doc.getLength(), this.displayStrings.getString("msg01") + "\n", setForError);
                                } catch (javax.swing.text.BadLocationException e1) {
                                	// no nothing
                                }
                                // Marks the replay incomplete before leaving the loop.
                                restoreComplete = false;
                                break;
                            }
                        }
                        // Clears the buffer after each executed or failed statement.
                        sql = "";
                    }
                    
                    try {
                        // Closed after the loop, whether it finished or was stopped.
                        stat.close();
                        conn.close();
                    } catch (SQLException e) {
                        e.printStackTrace();
                    }

                    // The closing message reports complete or incomplete.
                    String message = "";
                    if (restoreComplete) {
                        message = this.displayStrings.getString("msg03");
                    } else {
                        message = this.displayStrings.getString("msg03a");
                    }
                    JOptionPane.showMessageDialog(this, message);
                } catch (SQLException e) {
                    // An SQLException from creating the statement or from the drop, create or use
                    // steps ends up here.
                    JOptionPane.showMessageDialog(this, "Problem in save data to database. Error Message:\n" + e);
                    e.printStackTrace();
                }
            } catch (SQLException e) {
                // A failed connection means no statement ran and the restore is marked incomplete.
                JOptionPane.showMessageDialog(this, "Problem in database connection. Error Message:\n" + e);
                restoreComplete = false;
                e.printStackTrace();
            } catch (java.io.IOException e) {
                e.printStackTrace();
            }

            // The reader is closed after all database work.
            if (in != null) {
                in.close();
            }
        } catch (java.io.IOException e) {
            e.printStackTrace();
            restoreComplete = false;
        }
        return restoreComplete;
    }

    /**
     * Opens a save dialog for .sql files, seeded with the current path. The field changes only if
     * a file is chosen.
     */
    private void sqlBackupButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_sqlBackupButtonActionPerformed
        Check check = new Check(this.curUser);

        // Only the sql extension is offered in the save dialog.
        String[] exts = {"sql"};
        // The current path is passed twice, once as the starting location and once as the
        // suggested name.
        String fileName = check.writeToFileName(this.sqlBackupText.getText(), this.sqlBackupText.getText(), exts, "Backup Files", false);
        if (fileName != null) {
            this.sqlBackupText.setText(fileName);
            this.sqlBackupText.setToolTipText(fileName);
        }
    }//GEN-LAST:event_sqlBackupButtonActionPerformed

    /**
     * Opens a file dialog filtered to names ending in any character followed by "sql". The field
     * changes only on a choice.
     */
    private void sqlRestoreButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_sqlRestoreButtonActionPerformed
        Check check = new Check(this.curUser);
        // The regex filter matches names ending in any character followed by "sql".
        String fileName = check.getFileName(this.sqlRestoreText.getText().trim(), ".*((.sql))", "Backup File(.sql)");
        if (fileName != null) {
            this.sqlRestoreText.setText(fileName);
            this.sqlRestoreText.setToolTipText(fileName);
        }
    }//GEN-LAST:event_sqlRestoreButtonActionPerformed

    /**
     * Opens and immediately closes a connection with the URL in urlText and the chosen account.
     * Returns true only if that works. On failure it returns to tab 0 and explains the error code,
     * moving focus to the matching field.
     */
    private boolean connIsOk(boolean ifBackupUser) {
        boolean result = false;

        // Uses the displayed URL, so any edit must already have rebuilt it.
        String url = this.urlText.getText().trim(); // mysql $dbType, backup user
        String username = "";
        String password = "";
        // Chooses between the backup account and the main account.
        if (ifBackupUser) {
            username = this.usernameBRText.getText().trim(); // $username
            password = this.passwordBRText.getText().trim(); // $password
        } else {
            username = this.usernameText.getText().trim(); // $username
            password = this.passwordText.getText().trim(); // $password
        }
        try {
            // The connection exists only to prove the credentials work.
            Connection conn = DriverManager.getConnection(url, username, password);
            result = true;

            // Closed at once, because only the fact that it opened matters.
            conn.close();
        } catch (SQLException e) {
            // Failures return the user to the connection tab.
            this.tabbedPane.setSelectedIndex(0);

            // The message starts with "4-10001", the vendor error code and the driver's text.
            String message = this.errorMessages.getString("4-10001") + "#" + e.getErrorCode() + ": " + e.getMessage() + "\n";
            switch (e.getErrorCode()) {
                case 0: // if the DB driver is not defined
                    message = message + this.errorMessages.getString("3-10016"); // Invalid connected URL
                    this.dbDriverText.requestFocus();
                    break;
                case 1045: // Access denied for user
                    message = message + MessageFormat.format(this.errorMessages.getString("3-10017"), username); // Invalid password
                    if (ifBackupUser) {
                        this.usernameBRText.requestFocus();
                        this.usernameBRText.selectAll();
                    } else {
                        this.usernameText.requestFocus();
                        this.usernameText.selectAll();
                    }
                    break;
                case 1049: // Unknown database 
                    message = message + MessageFormat.format(this.errorMessages.getString("3-10008"), this.errorMessages.getString("database"), this.dbNameText.getText().trim());
                    this.dbNameText.requestFocus();
                    this.dbNameText.selectAll();
                    break;
                default:
                    break;
            }
            // For an unknown database, the user is offered to create it. The result stays false
            // even after creating it, so the caller has to test again.
            if (e.getErrorCode() == 1049) {
                // Yes runs crtNewDB, which reports its own result.
                int answer = JOptionPane.showConfirmDialog(this, message, "Confirmation", JOptionPane.YES_NO_OPTION);
                if (answer == JOptionPane.YES_OPTION) {
                    crtNewDB();
                }

            } else {
                JOptionPane.showMessageDialog(this, message);
            }
        }
        // True only when the connection opened.
        return result;
    }

    private void crtNewDB() {
        // The server label plus the charset suffix, without the database name.
        String url = this.dbSeverName.getText() + this.charsetText.getText(); // mysql $dbType, backup user
        String username = this.usernameBRText.getText().trim(); // $username
        String password = this.passwordBRText.getText().trim(); // $password
        // The name goes into CREATE DATABASE as typed, after trimming.
        String dbName = this.dbNameText.getText().trim();

        String message = "";
        try {
            Connection conn = DriverManager.getConnection(url, username, password);
            Statement stat = conn.createStatement(
                    ResultSet.TYPE_SCROLL_INSENSITIVE,
                    ResultSet.CONCUR_UPDATABLE);

            // Uses the same utf8 and utf8_general_ci settings as the recreate step in
            // restoreTables.
            String sql = "CREATE DATABASE " + dbName + " DEFAULT CHARACTER SET utf8 COLLATE utf8_general_ci;";
            try {
                stat.executeUpdate(sql);
                message = MessageFormat.format(this.errorMessages.getString("0-10016"), this.errorMessages.getString("database"), dbName); // Save Successfully
            } catch (Exception e) {
                message = this.errorMessages.getString("4-10001") + ":" + e.getMessage(); //Problem in database: 
            }

            // Closed after the create statement, whether it succeeded or failed.
            conn.close();
        } catch (SQLException e) {
            message = this.errorMessages.getString("4-10001") + "#" + e.getErrorCode() + ": " + e.getMessage() + "\n";
        }
        // Shows either the "0-10016" success text or the error text.
        JOptionPane.showMessageDialog(this, message);
    }

    /**
     * Moves to the next enabled tab, wrapping round. With three tabs, on tab 0 with tabs 1 and 2
     * disabled, it tries 1 and 2 and comes back to 0.
     */
    private void nextButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_nextButtonActionPerformed
        // Starts from the currently selected tab.
        int i = this.tabbedPane.getSelectedIndex();

        // Ends because tab 0 is enabled: the constructor disables only tabs 1 and 2.
        while (true) {
            // The modulo wraps the last tab back to 0.
            i = (i + 1) % this.tabbedPane.getTabCount();
            if (this.tabbedPane.isEnabledAt(i)) {
                break;
            }
        }
        // Selecting the tab fires the tabbed pane's change listener, which relabels this button.
        this.tabbedPane.setSelectedIndex(i);
    }//GEN-LAST:event_nextButtonActionPerformed
}
