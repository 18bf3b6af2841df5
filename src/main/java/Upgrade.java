/*
 * Runs a Swing window that upgrades an installed copy of the program, found in a folder the user
 * picks, from the copy in the current working directory. The constructor sets the locale, loads
 * the bundles and builds the widgets. setComponents and updateDisplay then fill in the shared
 * message document, the colours, the fonts and the default target versions that upgrade relies on.
 * upgrade checks the folders and the jar versions and asks the user to confirm. It then calls
 * checkVer, copies the jars, the top-level files and the config folder, runs SQL batches chosen by
 * the installed version and the locale, and records the new versions through Security. main also
 * has a four-argument console mode that only records the given versions and opens no window.
 */
import inventory.inquiry.Registry;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Image;
import java.awt.SystemColor;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.print.PrinterException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.Vector;
import java.util.prefs.Preferences;

import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JLayeredPane;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.LayoutStyle.ComponentPlacement;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.TitledBorder;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;

import welleria.Class.Check;
import welleria.Class.Constants;
import welleria.Class.Converter;
import welleria.Class.UpdateDB;
import welleria.Entity.PBECoder;
import welleria.Entity.Security;
import welleria.Entity.User;

/**
 * The frame holds every widget plus the upgrade state that persists across clicks of the Upgrade
 * button, so a failed attempt can be retried in the same window.
 */
public class Upgrade extends JFrame {
	/**
	 * Only its locale is used here: it picks the bundles, the fonts and the language of the seeded
	 * SQL rows, and the object is handed to Check for the file dialog.
	 */
	private User curUser=new User();
	private ResourceBundle displayStrings;
	private ResourceBundle errorMessages;
	private ResourceBundle menuStrings;
	private Font font;
	/**
	 * Static so that the static copyFolder can also write to the pane; the colours are set in
	 * setComponents, where error text is red and warning text is blue. A null attribute set gives
	 * plain text.
	 */
	private static SimpleAttributeSet setForError = new SimpleAttributeSet();
	private static SimpleAttributeSet setForWarning = new SimpleAttributeSet();
	/**
	 * Assigned only in setComponents, so copyFolder's logging relies on a window having been built
	 * before it is called.
	 */
	private static Document doc; 
	/**
	 * Final and assigned in the constructor before updateDisplay, which uses it as the message
	 * pane's border.
	 */
	private final Border raisedbevel;
	private Preferences root=Preferences.userRoot();
	/**
	 * Child of the user preference root, named after the lowercased package constant; it holds the
	 * installed path under the Constants.DCPath key.
	 */
	private Preferences node;
	/**
	 * Read once in the constructor and used both as the default folder and to decide whether a
	 * successful run must store a new path.
	 */
	private String storedDCPath;
	/**
	 * Set from Security.getDefaultVersion in updateDisplay, with index 0 as the system version and
	 * index 1 as the database version; these are the versions the upgrade moves to.
	 */
	private static String defaultSysVer;
	private static String defaultDBVer;
	/**
	 * Once true, the Upgrade button ends the program instead of upgrading; it is set after the
	 * version record is updated, or when checkVer finds both versions already equal.
	 */
	private boolean upgradeComplete;
	/**
	 * Counts the attempts in this window only, and is shown in each attempt's header line.
	 */
	private int upgradeTimes=0;
	/**
	 * A single batch, so the outer array has one row. It is run only when the target database
	 * version is at least 1.04 and the current one is exactly 1.03.
	 */
	private static String[][] DBUpgrade103To104={{
		"ALTER TABLE typelist ADD PRIMARY KEY (Category, Type)",
		"ALTER TABLE product CHANGE WebSite WebSite CHAR(120) CHARACTER SET utf8 COLLATE utf8_general_ci NOT NULL DEFAULT ''",
		"ALTER TABLE account CHANGE Address Address CHAR(60) CHARACTER SET utf8 COLLATE utf8_general_ci NOT NULL",
		"ALTER TABLE inventorycurdetail  ADD FreeSample BOOLEAN NOT NULL DEFAULT '0'",
		"ALTER TABLE inventoryhisdetail  ADD FreeSample BOOLEAN NOT NULL DEFAULT '0'",
	}};
	/**
	 * Adds three screens to the access table and a length entry for the new reason category. It is
	 * run when the installed jar version is empty or compares below "1.2-382".
	 */
	private static String[][] UpgradeTo382={{
		"INSERT INTO accessscreen (Screen, SecurityLevel, Operator, Available, System, Checking) VALUES"
			+" ('ProductUnpack', '4', '1', '1', '1', '1')",
		"INSERT INTO accessscreen (Screen, SecurityLevel, Operator, Available, System, Checking) VALUES"
			+" ('UnpackOrderPrint', '4', '0', '1', '1', '1')",
		"INSERT INTO accessscreen (Screen, SecurityLevel, Operator, Available, System, Checking) VALUES"
			+" ('InvHisByProdDate', '4', '0', '1', '1', '1')",
		"INSERT INTO typelistlength (Category, Length, System) VALUES ('InvUReason', '3', '1')",
	}};	
	/**
	 * The simplified-Chinese seed rows, chosen for a zh locale whose country is neither TW nor HK.
	 * It adds reason and inventory type rows plus one template row in boolsetoriginal with an
	 * empty company code.
	 */
	private static String[][] UpgradeTo382sc={{
		"INSERT INTO typelist (Category,Type,Description)VALUES ( 'InvUReason', '001', '销售用')",
		"INSERT INTO typelist (Category, Type, Description) VALUES ('InvUReason', '002', '损坏')",
		"INSERT INTO typelist (Category, Type, Description) VALUES ('InvUReason', '003', '其他')",
		"INSERT INTO typelist (Category, Type, Description) VALUES ('InvAReason', '004', '客户退货 - 好货')",
		"INSERT INTO typelist (Category, Type, Description) VALUES ('InvAReason', '005', '客户退货 - 坏货')",
		"INSERT INTO typelist (Category, Type, Description) VALUES ('InvAReason', '006', '库存注销')",
		"INSERT INTO typelist (Category, Type, Description) VALUES ('InvAReason', '007', '盘点后数量调整')",
		"INSERT INTO typelist (Category, Type, Description) VALUES ('Inv_Type', 'U', '拆箱转出')",
		"INSERT INTO typelist (Category, Type, Description) VALUES ('Inv_Type', 'V', '拆箱转入')",
		"INSERT INTO boolsetoriginal (CompanyCode, Type, Prefix, CatChecking, Activate, DBName, Remark, UpdateBy, UpdateTime)"
		+" VALUES ('', 'Inv_Upk_AutoOrd', 'UP', 'TextPrefix', '1', '', '拆箱自动单号', 'Upgrade', '2999-01-01 00:00:00')",
	}};
	/**
	 * The traditional-Chinese seed rows, chosen for a zh locale with country TW or HK; its row
	 * layout matches the simplified batch.
	 */
	private static String[][] UpgradeTo382tc={{
		"INSERT INTO typelist (Category,Type,Description)VALUES ( 'InvUReason', '001', '銷售用')",
		"INSERT INTO typelist (Category,Type,Description)VALUES ( 'InvUReason', '002', '損壞')",
		"INSERT INTO typelist (Category,Type,Description)VALUES ( 'InvUReason', '003', '其他')",
		"INSERT INTO typelist (Category, Type, Description) VALUES ('InvAReason', '004', '客戶退貨 - 好貨')",
		"INSERT INTO typelist (Category, Type, Description) VALUES ('InvAReason', '005', '客户退貨 - 壞貨')",
		"INSERT INTO typelist (Category, Type, Description) VALUES ('InvAReason', '006', '庫存註銷')",
		"INSERT INTO typelist (Category, Type, Description) VALUES ('InvAReason', '007', '點倉後數量調整')",
		"INSERT INTO typelist (Category, Type, Description) VALUES ('Inv_Type', 'U', '拆箱轉出')",
		"INSERT INTO typelist (Category, Type, Description) VALUES ('Inv_Type', 'V', '拆箱轉入')",
		"INSERT INTO boolsetoriginal (CompanyCode, Type, Prefix, CatChecking, Activate, DBName, Remark, UpdateBy, UpdateTime)"
		+" VALUES ('', 'Inv_Upk_AutoOrd', 'UP', 'TextPrefix', '1', '', '拆箱自動單號', 'Upgrade', '2999-01-01 00:00:00')",
	}};
	/**
	 * The English seed rows, used for any locale whose language is not zh.
	 */
	private static String[][] UpgradeTo382en={{
		"INSERT INTO typelist (Category,Type,Description)VALUES ( 'InvUReason', '001', 'For Sales')",
		"INSERT INTO typelist (Category,Type,Description)VALUES ( 'InvUReason', '002', 'Damaged')",
		"INSERT INTO typelist (Category,Type,Description)VALUES ( 'InvUReason', '003', 'Other')",
		"INSERT INTO typelist (Category, Type, Description) VALUES ('InvAReason', '004', 'Goods Return - Resell')",
		"INSERT INTO typelist (Category, Type, Description) VALUES ('InvAReason', '005', 'Goods Return - Damaged')",
		"INSERT INTO typelist (Category, Type, Description) VALUES ('InvAReason', '006', 'Write Off')",
		"INSERT INTO typelist (Category, Type, Description) VALUES ('InvAReason', '007', 'Qty-Adjust. after Stock-take')",
		"INSERT INTO typelist (Category, Type, Description) VALUES ('Inv_Type', 'U', 'Unpacking Move Out')",
		"INSERT INTO typelist (Category, Type, Description) VALUES ('Inv_Type', 'V', 'Unpacking Move In')",
		"INSERT INTO boolsetoriginal (CompanyCode, Type, Prefix, CatChecking, Activate, DBName, Remark, UpdateBy, UpdateTime)"
		+" VALUES ('', 'Inv_Upk_AutoOrd', 'UP', 'TextPrefix', '1', '', 'Product Unpacking Order AutoNumbering', 'Upgrade', '2999-01-01 00:00:00')",
	}};	
	/**
	 * A MessageFormat pattern in which each doubled single quote yields one literal quote. With
	 * {0} set to company code A01, the output reads VALUES ('A01', 'Inv_Upk_AutoOrd', ... ). {1}
	 * is the localized description and {2} is the update time.
	 */
	private static String UpgradeTo382str1="INSERT INTO booleansettings (CompanyCode, Type, Prefix, CatChecking, Activate, DBName, Remark, UpdateBy, UpdateTime)"+
			" VALUES (''{0}'', ''Inv_Upk_AutoOrd'', ''UP'', ''TextPrefix'', ''1'', '''', ''{1}'', ''Upgrade'', ''{2}'')";
	/**
	 * Deletes the same two setting types from both the template table and the per-company table.
	 * It is run when the installed jar version is empty or compares below "1.2-416".
	 */
	private static String[][] UpgradeTo416={{
		"DELETE FROM boolsetoriginal WHERE Type = 'InvIn_I_NeedOrd' OR Type = 'Inv_Out_NeedOrd'",
		"DELETE FROM booleansettings WHERE Type = 'InvIn_I_NeedOrd' OR Type = 'Inv_Out_NeedOrd'",
	}};	
    private JButton checkButton;
    private JLabel installedFolderLabel;
    private JTextField installedFolderText;
    private JScrollPane jScrollPane2;
    private JLabel keyLabel;
    private JTextField keyText;
    private JTextPane messageTextPane;
    private JButton printButton;
    private JLabel registrantLabel;
    private JTextField registrantText;
    /**
     * Absolute-positioned panel for the registrant and key fields. It stays hidden until checkVer
     * finds a paid edition crossing a major version.
     */
    private JLayeredPane registryLayeredPane;
    private JButton searchFolderButton;
    private JLabel titleLabel;
    private JButton upgradeButton;

    /**
     * With four arguments, args[1] and args[2] are the system and database versions, and they are
     * recorded only when args[3] is "pass" in any case; args[0] is ignored. With any other count,
     * args[0], if present, is either a folder path or a language word for the window.
     */
    public static void main(String args[]) {
        if (args.length != 4) {
        	String dcPath = "";
        	if (args.length>=1){
        		dcPath = args[0];
        		// A literal "null" argument counts as empty, so the window falls back to the
        		// stored path.
        		if (dcPath.equalsIgnoreCase("null")) dcPath="";
        	}
        	new Upgrade(dcPath).setVisible(true);
        }else{
        	String sysVer=args[1];
        	String dbVer=args[2];
        	if (args[3].equalsIgnoreCase("pass")){
        		// The boolean result is ignored here; the confirmation text is printed in English
        		// only when the default locale's language is English.
        		Security.updateCheckSumStr(sysVer, dbVer);
                if (Locale.getDefault().getLanguage().equals(Locale.ENGLISH.getLanguage())) System.out.println("The version is updated to "+sysVer+"(System), "+dbVer+"(Database).");
                else System.out.println("版本号已成功更新为 "+sysVer+"(系统), "+dbVer+"(数据库)。");
        	}
        }
    }

    /**
     * The argument is both a path and a language switch. The bundles must load after the locale is
     * chosen. initComponents must run before setComponents and updateDisplay because both touch
     * the widgets, and pack inside initComponents gives the size used for centring.
     */
    public Upgrade(String installedPath) {
        curUser.setLocale(Locale.getDefault());
        // For example, "EN" gives Locale.US, "China" gives Locale.CHINA, and any other text keeps
        // the default locale and is later treated as a folder path.
        if (installedPath.equalsIgnoreCase("en")|| installedPath.equalsIgnoreCase("english")) curUser.setLocale(Locale.US);
        else if((installedPath.equalsIgnoreCase("cn")|| installedPath.equalsIgnoreCase("china") || installedPath.equalsIgnoreCase("chinese"))) curUser.setLocale(Locale.CHINA);
        displayStrings = ResourceBundle.getBundle("SetupStrings",curUser.getLocale());
        errorMessages=ResourceBundle.getBundle("ErrorFile",curUser.getLocale());
        menuStrings=ResourceBundle.getBundle("MenuStrings",curUser.getLocale());
        setBackground(SystemColor.control);
        Image icon=getToolkit().getImage("config/DCIconMain.jpg");
        setIconImage(icon);
        setTitle(displayStrings.getString("TitleUpgrade"));
        try {
        	// A failed look-and-feel switch is only printed; the window still opens with the
        	// default look.
        	UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
        } catch (Exception ex) {
        	ex.printStackTrace();
        }
        // Must be assigned before updateDisplay, which puts this border on the message pane.
        raisedbevel = BorderFactory.createRaisedBevelBorder();
        initComponents();
        setComponents();
        updateDisplay();
        upgradeComplete=false;
        // Centres the packed frame: on a 1920x1080 screen a 740x520 window lands at x=590, y=280.
        Dimension d = Toolkit.getDefaultToolkit().getScreenSize();
 		int width = getWidth();
        int height = getHeight();
        setBounds((d.width-width)/2, (d.height-height)/2, width, height);
        node=root.node(Constants.PackageName.toLowerCase());
        storedDCPath=node.get(Constants.DCPath, "");
        // An empty argument or one of the language words shows the stored path; anything else is
        // shown as given.
        if (installedPath.equals("")) installedFolderText.setText(storedDCPath);
        else if (installedPath.equalsIgnoreCase("en")|| installedPath.equalsIgnoreCase("english")
        		||installedPath.equalsIgnoreCase("cn")|| installedPath.equalsIgnoreCase("china")
        		||installedPath.equalsIgnoreCase("chinese")) installedFolderText.setText(storedDCPath);
        else installedFolderText.setText(installedPath);
    }

    /**
     * Must follow initComponents, since it takes the document from the message pane; it also
     * clears the placeholder texts that initComponents put in the registry fields.
     */
    private void setComponents(){
    	StyleConstants.setForeground(setForError, Color.red);
    	StyleConstants.setForeground(setForWarning, Color.blue);
    	// The shared document that upgrade, checkVer and copyFolder all append to at its current
    	// length.
    	doc= messageTextPane.getStyledDocument();
    	registrantText.setText("");
    	keyText.setText("");
    }
    
    /**
     * Reads the font names and sizes from the SetupStrings bundle; Integer.parseInt throws if a
     * size entry is not numeric. The message font is 2 points larger than the base size, and the
     * title is bold and 4 points larger.
     */
    private void updateDisplay(){
        String fontType=displayStrings.getString("font");
        int fontSize=Integer.parseInt(displayStrings.getString("fontSize"));
        String englishFontType=displayStrings.getString("EnglishFont");
        int EnglishFontSize=Integer.parseInt(displayStrings.getString("EnglishFontSize"));
        font=new Font(fontType, Font.PLAIN, fontSize);
        Font messageFont=new Font(fontType, Font.PLAIN, fontSize+2);
        Font titleFont;
        Font buttonFont;
        // Any locale whose language is English, with or without a country, picks the English
        // fonts.
        if (curUser.getLocale().getLanguage().equals(Locale.ENGLISH.getLanguage())){
        	titleFont=new Font(englishFontType, Font.BOLD, EnglishFontSize+4);
        	buttonFont=new Font(englishFontType, Font.PLAIN, EnglishFontSize);
        }else{
        	titleFont=new Font(fontType, Font.BOLD, fontSize+4);
        	buttonFont=new Font(fontType, Font.PLAIN, fontSize);
        }
        titleLabel.setFont(titleFont); 
        installedFolderLabel.setFont(buttonFont);
    	installedFolderText.setFont(font);
    	upgradeButton.setFont(buttonFont);
    	printButton.setFont(buttonFont);
    	messageTextPane.setFont(messageFont);
    	messageTextPane.setEditable(false);
    	messageTextPane.setBorder(raisedbevel);
    	
    	// The default versions are read here rather than in upgrade, so every attempt in one
    	// window uses the same target.
    	String[] version=Security.getDefaultVersion();
    	defaultSysVer=version[0];
    	defaultDBVer=version[1];
    	// The window title stays unversioned, while the label gets the version text appended,
    	// formatted with the system and database versions.
    	titleLabel.setText(displayStrings.getString("TitleUpgrade")+MessageFormat.format(displayStrings.getString("version"),defaultSysVer,defaultDBVer));
    	installedFolderLabel.setText(displayStrings.getString("InstalledPath"));
    	upgradeButton.setText(errorMessages.getString("UpgradeVersion"));
    	printButton.setText(errorMessages.getString("PrintLog"));
    	
    	// Replaces the English titled border from initComponents with a localized title in the
    	// base font.
    	registryLayeredPane.setBorder(BorderFactory.createTitledBorder(
    			null, displayStrings.getString("RegistryForUpgrade"),
    			TitledBorder.DEFAULT_JUSTIFICATION,TitledBorder.DEFAULT_POSITION, font));
    	registrantLabel.setFont(font);
    	keyLabel.setFont(font);
    	checkButton.setFont(font);
        
    	registrantText.setFont(font);
    	keyText.setFont(font);

        registrantLabel.setText(displayStrings.getString("registrant"));
    	keyLabel.setText(displayStrings.getString("keyLabel"));
    	checkButton.setText(errorMessages.getString("Check"));
       	// Hidden at start; checkVer reveals it the first time a registration key is required.
       	registryLayeredPane.setVisible(false);
    }
    /**
     * Creates each widget with English placeholder text that updateDisplay later replaces, wires
     * the three buttons, and arranges the frame with GroupLayout. The registry fields use
     * setBounds because a JLayeredPane has no layout manager by default; the final pack sets the
     * size the constructor centres on.
     */
    private void initComponents() {
        titleLabel = new JLabel();
        installedFolderLabel = new JLabel();
        installedFolderText = new JTextField();
        searchFolderButton = new JButton();
        upgradeButton = new JButton();
        jScrollPane2 = new JScrollPane();
        messageTextPane = new JTextPane();
        printButton = new JButton();
        registryLayeredPane = new JLayeredPane();
        registrantText = new JTextField();
        registrantLabel = new JLabel();
        keyText = new JTextField();
        keyLabel = new JLabel();
        checkButton = new JButton();

        // Closing the window ends the JVM, so no cleanup runs after an interrupted upgrade.
        setDefaultCloseOperation(javax.swing.WindowConstants.EXIT_ON_CLOSE);

        titleLabel.setFont(new Font("微软雅黑", 1, 16));
        titleLabel.setText("Upgrade for Dragoncat Inventory Management System (1.1-362, 1.03) ");
        titleLabel.setFocusable(false);

        installedFolderLabel.setText("Installed Path:");

        installedFolderText.setText("Installed Folder Name");

        searchFolderButton.setText("...");
        searchFolderButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                searchFolderButtonActionPerformed(evt);
            }
        });

        upgradeButton.setText("Upgrade");
        upgradeButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                upgradeButtonActionPerformed(evt);
            }
        });

        jScrollPane2.setViewportView(messageTextPane);

        printButton.setText("Print Logs");
        printButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                printButtonActionPerformed(evt);
            }
        });

        registryLayeredPane.setBorder(BorderFactory.createTitledBorder("Registry Information"));

        registrantText.setText("Company Name");
        registrantText.setBounds(150, 30, 430, 23);
        registryLayeredPane.add(registrantText, JLayeredPane.DEFAULT_LAYER);

        registrantLabel.setText("Registrant:");
        registrantLabel.setBounds(20, 30, 120, 20);
        registryLayeredPane.add(registrantLabel, JLayeredPane.DEFAULT_LAYER);

        keyText.setText("1234-5678-9012-3456-7");
        keyText.setBounds(150, 60, 240, 23);
        registryLayeredPane.add(keyText, JLayeredPane.DEFAULT_LAYER);

        keyLabel.setText("Key:");
        keyLabel.setBounds(20, 60, 120, 20);
        registryLayeredPane.add(keyLabel, JLayeredPane.DEFAULT_LAYER);

        checkButton.setText("Check");
        checkButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                checkButtonActionPerformed(evt);
            }
        });
        checkButton.setBounds(480, 60, 100, 25);
        registryLayeredPane.add(checkButton, JLayeredPane.DEFAULT_LAYER);

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(Alignment.LEADING)
            .addGroup(Alignment.TRAILING, layout.createSequentialGroup()
                .addGap(23, 23, 23)
                .addComponent(titleLabel, GroupLayout.DEFAULT_SIZE, 683, Short.MAX_VALUE)
                .addContainerGap())
            .addGroup(Alignment.TRAILING, layout.createSequentialGroup()
                .addGap(21, 21, 21)
                .addComponent(installedFolderLabel, GroupLayout.PREFERRED_SIZE, 106, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(ComponentPlacement.UNRELATED)
                .addComponent(installedFolderText, GroupLayout.DEFAULT_SIZE, 387, Short.MAX_VALUE)
                .addPreferredGap(ComponentPlacement.RELATED)
                .addComponent(searchFolderButton, GroupLayout.PREFERRED_SIZE, 30, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(ComponentPlacement.RELATED)
                .addComponent(upgradeButton, GroupLayout.PREFERRED_SIZE, 92, GroupLayout.PREFERRED_SIZE)
                .addGap(56, 56, 56))
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(registryLayeredPane, GroupLayout.DEFAULT_SIZE, 690, Short.MAX_VALUE)
                .addGap(16, 16, 16))
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jScrollPane2, GroupLayout.DEFAULT_SIZE, 694, Short.MAX_VALUE)
                .addContainerGap())
            .addGroup(Alignment.TRAILING, layout.createSequentialGroup()
                .addContainerGap(615, Short.MAX_VALUE)
                .addComponent(printButton)
                .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(titleLabel)
                .addGap(24, 24, 24)
                .addGroup(layout.createParallelGroup(Alignment.BASELINE)
                    .addComponent(installedFolderText, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(searchFolderButton)
                    .addComponent(upgradeButton)
                    .addComponent(installedFolderLabel, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE))
                .addGap(15, 15, 15)
                .addComponent(registryLayeredPane, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(ComponentPlacement.RELATED)
                .addComponent(jScrollPane2, GroupLayout.DEFAULT_SIZE, 296, Short.MAX_VALUE)
                .addPreferredGap(ComponentPlacement.RELATED)
                .addComponent(printButton)
                .addContainerGap())
        );

        // Gives the path label, field and browse button one shared height.
        layout.linkSize(SwingConstants.VERTICAL, new Component[] {installedFolderLabel, installedFolderText, searchFolderButton});

        pack();
    }

    /**
     * Shows a confirmation only on success; every failure message is already shown inside
     * registering.
     */
    private void checkButtonActionPerformed(ActionEvent evt) {
    	if (registering()){
    		String message=MessageFormat.format(displayStrings.getString("msg09"),registrantText.getText());
    		JOptionPane.showMessageDialog(this, message);
    	}
    }
    /**
     * Strips all dashes and the outer spaces, so "1234-5678-9012-3456-7" becomes
     * "12345678901234567". An empty key shows a message naming the key label and returns false.
     * Otherwise it compares the key recovered from the input with the key Registry derives from
     * the registrant name.
     */
    private boolean registering(){
    	boolean result=false;
    	String inputKey=keyText.getText().trim().replaceAll("-", "");
    	if (inputKey.equals("")){
   			String message=MessageFormat.format(errorMessages.getString("4-10101"),keyLabel.getText());
   			JOptionPane.showMessageDialog(this, message);
    	}else{
    		String keyOfReg=Registry.getRegKey(registrantText.getText());
    		String keyOfRegFromInputKey=Registry.retriveKey(inputKey);
    		if (keyOfRegFromInputKey!=null){
    			// The match is on a prefix: with N as the length of the recovered key, only the
    			// first N characters of the registrant's key must equal it.
    			String keyTemp=keyOfReg.substring(0,keyOfRegFromInputKey.length());
    			if (keyOfRegFromInputKey.equals(keyTemp)){
    				result=true;
    			}else{
        			String message=MessageFormat.format(displayStrings.getString("msg10"),registrantText.getText());
        			JOptionPane.showMessageDialog(this, message);
        			keyText.requestFocus();
        			keyText.selectAll();
    			}
    		}else{
    			// A key that cannot be recovered gets the same message and refocus as a mismatch,
    			// so the user can retype at once.
    			String message=MessageFormat.format(displayStrings.getString("msg10"),registrantText.getText());
    			JOptionPane.showMessageDialog(this, message);
    			keyText.requestFocus();
    			keyText.selectAll();
    		}
    	}
    	return result;
    }

    /**
     * JTextPane.print opens the system print dialog and prints the whole log; a printer failure is
     * only printed to stderr.
     */
    private void printButtonActionPerformed(ActionEvent evt) {
        try {
            messageTextPane.print();
        } catch (PrinterException e) {
			e.printStackTrace();
		}
    }

    /**
     * One button with two roles: it runs an attempt until upgradeComplete is set, and after that
     * it exits with status 0.
     */
    private void upgradeButtonActionPerformed(ActionEvent evt) {
    	if (!upgradeComplete) {
    		try {
				upgrade();
			} catch (BadLocationException e) {
				e.printStackTrace();
			}
    	}else{
    		System.exit(0);
    	}
    }

    /**
     * These steps run in a fixed order. Every check logs to both the pane and stdout and returns
     * early, leaving upgradeComplete false so the user can retry. Paths are built with '/'.
     */
    private void upgrade() throws BadLocationException  {
    	// Lowercases and trims the path and writes it back to the field; the later same-folder
    	// test compares it with the lowercased working directory. An empty path returns before the
    	// attempt counter moves.
    	String dcPath=installedFolderText.getText().toLowerCase().trim();
    	installedFolderText.setText(dcPath);
    	if (dcPath.equals("")) return;
    	upgradeTimes++;
    	// On a second attempt the header is the bundle's Begin text followed by (2).
    	String message="*** "+displayStrings.getString("Begin")+"("+upgradeTimes+"):\n";
    	doc.insertString(doc.getLength(), message, null);
    	System.out.print(message);
		// Appended to the folder errors below, telling the user to contact an administrator before
		// exiting.
		String warningMsg=(errorMessages.getString("ContactAdmin")+" "+errorMessages.getString("Exit")+"!\n");
    	File installedFolder=new File(dcPath);
    	//检查程序安装目录是否存在
    	if (!installedFolder.exists()){
    		message="* "+MessageFormat.format(errorMessages.getString("4-10156"),installedFolder.getPath())
    			+warningMsg;
    		doc.insertString(doc.getLength(), message, setForError);
    		System.out.print(message);
    		return;
    	}
    	//检查程序安装目录下是否有主程序文件
		File addressFile=new File(dcPath+"/dc.jar");
		if (!addressFile.exists()){
    		message="* "+MessageFormat.format(displayStrings.getString("UErrorMsg01"),addressFile.getParent())
    		+warningMsg;
    		doc.insertString(doc.getLength(), message, setForError);
    		System.out.print(message);
    		return;
		}
		// The running program's working directory, lowercased, is taken as the folder of the new
		// version whose files get copied.
		String newFilePath=System.getProperty("user.dir").toLowerCase();//获取程序的执行路径
    	// The new DCInventory.jar must exist, and its manifest version must equal the default
    	// system version, or the attempt stops.
    	addressFile=new File(newFilePath+"/reflib/DCInventory.jar");
    	message="* "+displayStrings.getString("UMsg01")+"\n"+addressFile.getPath()+"\n";
    	doc.insertString(doc.getLength(), message, setForWarning);
    	System.out.print(message);
    	if (addressFile.exists()){//取得现有文件版本号
        	// The "!/META-INF/MANIFEST.MF" suffix points getVersionOfJar at the manifest inside
        	// the jar.
        	String jarVer=Security.getVersionOfJar(addressFile.getPath()+"!/META-INF/MANIFEST.MF");
        	message=MessageFormat.format(displayStrings.getString("UMsg02"),addressFile.getName(),jarVer)+"\n";
        	doc.insertString(doc.getLength(), message, null);
        	System.out.print(message);
        	//比较默认版本与将要转化的版本
        	if (!defaultSysVer.equalsIgnoreCase(jarVer)){
        		message=MessageFormat.format(displayStrings.getString("UErrorMsg02"),defaultSysVer)
        		+errorMessages.getString("Exit")+"!\n";
        		doc.insertString(doc.getLength(), message, setForWarning);
        		System.out.print(message);
        		return;
        	}
    	}else{
    		message=MessageFormat.format(errorMessages.getString("4-10157"),addressFile.getName())
    			+errorMessages.getString("Exit")+"!\n";
    		doc.insertString(doc.getLength(), message, setForError);
    		System.out.print(message);
    		return;
    	}
    	message=displayStrings.getString("Pass")+"\n";
    	doc.insertString(doc.getLength(), message, null);
    	System.out.print(message);
    	message=displayStrings.getString("UErrorMsg03")+"\n";
    	message+="1. "+errorMessages.getString("3-10021")+"\n";
    	message+="2. "+MessageFormat.format(errorMessages.getString("3-10022"), dcPath)+"\n";
    	message+=errorMessages.getString("3-10014");
    	// JOptionPane.OK_OPTION has the same value as YES_OPTION, so only Yes continues; No or
    	// closing the dialog logs a cancellation and stops.
    	int select=JOptionPane.showConfirmDialog(this,message,"Confirmation",JOptionPane.YES_NO_OPTION);
    	if (select!=JOptionPane.OK_OPTION) {
    		message=errorMessages.getString("2-10004")+"\n";
    		doc.insertString(doc.getLength(), message, setForWarning);
    		System.out.print(message);
    		return;
    	}
    	
    	// jarVerInstalled stays "none" in a same-folder run, which later skips every SQL step
    	// keyed to the installed jar version.
    	boolean sameDir=false;
    	String jarVerInstalled="none";
    	// When both paths are the same folder nothing is copied; only checkVer decides whether the
    	// database steps run.
    	if (newFilePath.equalsIgnoreCase(dcPath)){
    		sameDir=true;
    		if (!checkVer(defaultSysVer,defaultDBVer)) return;
    		message=MessageFormat.format(displayStrings.getString("UMsg03"),newFilePath)+"\n";
    		doc.insertString(doc.getLength(), message, null);
    		System.out.print(message);
    		message=displayStrings.getString("UMsg04")+"\n";
    		doc.insertString(doc.getLength(), message, null);
    		System.out.print(message);
    	}else{//新旧程序不在同一目录
    		//预处理
    		addressFile=new File(newFilePath+"/config/database dcbk.properties");
    		File newFile=new File(newFilePath+"/config/database.properties");
    		if (newFile.exists()&&!addressFile.exists()) {
    			newFile.renameTo(addressFile);
    			message=MessageFormat.format(displayStrings.getString("UMsg05"),newFile.getName(),addressFile.getName(),addressFile.getParent())+"\n";
    			doc.insertString(doc.getLength(), message, setForWarning);
    			System.out.print(message);
    		}
    		message=displayStrings.getString("UMsg06");
    		doc.insertString(doc.getLength(), message, setForWarning);
    		System.out.print(message);
    		
    		// The installed copy must have a connection file. That file is copied over the new
    		// folder's one, and it is removed again at the end of this method or when checkVer
    		// fails.
    		addressFile=new File(dcPath+"/config/database.properties");
    		newFile=new File(newFilePath+"/config/database.properties");
    		if (!addressFile.exists()){
        		message=displayStrings.getString("UErrorMsg06")+errorMessages.getString("Exit")+"!\n";
        		doc.insertString(doc.getLength(), message, setForError);
        		System.out.print(message);
        		return;    			
    		}
    		copyFile(addressFile.getPath(), newFile.getPath());
    		message=displayStrings.getString("Pass")+"\n";
    		doc.insertString(doc.getLength(), message, null);
    		System.out.print(message);
        	// The version comparison is on strings: "1.1-350" sorts below "1.1-362", so its copied
        	// connection file is converted, while "1.2-382" sorts above it and is left alone. An
        	// unreadable version (empty) also counts as old.
        	jarVerInstalled=Security.getVersionOfJar(dcPath+"/reflib/DCInventory.jar"+"!/META-INF/MANIFEST.MF");
            if (jarVerInstalled.equals("")||jarVerInstalled.compareTo("1.1-362")<=0) {
            	convertDBSettingFile(newFilePath+"/config/database.properties");
        		message=displayStrings.getString("UMsg14")+"\n";
        		doc.insertString(doc.getLength(), message, null);
        		System.out.print(message);
            }
    		// A failed check removes the copied connection file right away and returns before any
    		// jar or folder is copied.
    		if (!checkVer(defaultSysVer,defaultDBVer)) {
    			if (!sameDir){//非同目录下每次必须手动删除新的db连接文件
        			newFile=new File(newFilePath+"/config/database.properties");
        			if (newFile.exists()) {
        				newFile.delete();
    		    		message=displayStrings.getString("UMsg09")+"\n";
    		    		doc.insertString(doc.getLength(), message, null);
    		    		System.out.print(message);
        			}
    			}
    			return;
    		}
 
    		// Copies the new DCInventory.jar over the installed one first. Then it copies only the
    		// top-level files of the new folder, and then the whole config tree.
    		addressFile=new File(dcPath+"/reflib/DCInventory.jar");
    		newFile=new File(newFilePath+"/reflib/DCInventory.jar");
    		message=MessageFormat.format(displayStrings.getString("UMsg07")
    				,newFile.getPath(),addressFile.getPath())+".\n";
    		doc.insertString(doc.getLength(), message, null);
    		System.out.print(message);
    		copyFile(newFile.getPath(),addressFile.getPath());

    		message=MessageFormat.format(displayStrings.getString("UMsg07"),newFilePath,dcPath)+":\n";
    		doc.insertString(doc.getLength(), message, null);
    		System.out.print(message);
    		copyFolder(newFilePath,dcPath,false);
    		message=MessageFormat.format(displayStrings.getString("UMsg07")
    			,(newFilePath.trim()+"/config to "),(dcPath.trim()+"/config"))+"\n";
    		doc.insertString(doc.getLength(), message, null);
    		System.out.print(message);
    		// At this point the new config folder holds the installed connection file, converted
    		// if it was old, so that file goes back to the installed folder along with the new
    		// config files.
    		copyFolder(newFilePath+"/config",dcPath+"/config",true);
    	}

		// Runs for both same-folder and different-folder runs: renames the access-screen entry
		// WarehouseChamber to WarehousePartition when it exists. Later steps reuse keyFields and
		// keyValues for the other lookups.
		String dbName="AccessScreen";
		ArrayList<String> keyFields = new ArrayList<String>();
		ArrayList<Object> keyValues = new ArrayList<Object>();
		keyFields.add("Screen");
		keyValues.add("WarehouseChamber");
		if (Check.isRecordExistFromDB(dbName,keyFields,keyValues)) {
			UpdateDB.updateDBData(dbName, keyFields, keyValues, "Screen", "WarehousePartition");
    		message=MessageFormat.format(errorMessages.getString("2-10005"),errorMessages.getString("MenuOption")+": '"
					+menuStrings.getString("WarehousePartition")+"'")+"\n";
    		doc.insertString(doc.getLength(), message, null);
    		System.out.print(message);
		}

		// Index 0 of keyValues is overwritten for each lookup, because every lookup uses the
		// single Screen key field.
		keyValues.set(0, "ImportData");
		String [] list={""};
		ArrayList<String> fields = new ArrayList<String>();
		ArrayList<Object> values = new ArrayList<Object>();
		fields.add("Screen");
		fields.add("SecurityLevel");
		fields.add("Operator");
		fields.add("Available");
		fields.add("System");
		fields.add("Checking");
		values.add("ImportData");
		values.add("1");
		// Operator, Available, System and Checking are passed as booleans, while the security
		// level is a string.
		values.add(true);
		values.add(true);
		values.add(true);
		values.add(true);
		if (!Check.isRecordExistFromDB(dbName,keyFields,keyValues)) {
			UpdateDB.insertDBRecords(dbName,fields,values,"","",list);
    		message=MessageFormat.format(errorMessages.getString("2-10006"),errorMessages.getString("MenuOption")+": '"
					+menuStrings.getString("ImportData")+"'")+"\n";
    		doc.insertString(doc.getLength(), message, null);
    		System.out.print(message);
		}
		// Reuses the ImportData values, changing only the screen, the level ("4") and Operator
		// (false); Available, System and Checking stay true.
		keyValues.set(0, "StockBalByWHPartitn");
		if (!Check.isRecordExistFromDB(dbName,keyFields,keyValues)) {
			values.set(0, "StockBalByWHPartitn");
			values.set(1, "4");
			values.set(2, false);
			UpdateDB.insertDBRecords(dbName,fields,values,"","",list);
    		message=MessageFormat.format(errorMessages.getString("2-10006"),errorMessages.getString("MenuOption")+": '"
					+menuStrings.getString("StockBalByWHPartitn")+"'")+"\n";
    		doc.insertString(doc.getLength(), message, null);
    		System.out.print(message);
		}
		
		// The current database version is read after the access-screen changes and compared as a
		// string, so the batch applies only when it is exactly "1.03".
		String dbVerCur=Security.getVersion(false);
		if (defaultDBVer.compareTo("1.04")>=0 && dbVerCur.equalsIgnoreCase("1.03")) {
			// A true result is treated as failure: the error is logged and the program exits with
			// status 2 before the version record is updated.
			if (UpdateDB.runSQLCommands(DBUpgrade103To104)){
				message=MessageFormat.format(displayStrings.getString("UErrorMsg10"),defaultSysVer, defaultDBVer)
					+"\n"+errorMessages.getString("Exit");
				doc.insertString(doc.getLength(), message, setForError);
				System.out.print(message);
				System.exit(2);
			}else{
				message=MessageFormat.format(displayStrings.getString("UMsg13"),defaultDBVer);
				doc.insertString(doc.getLength(), message, null);
				System.out.print(message);
			}
		}
		
		// These steps need an installed jar version, so they run only in a different-folder run;
		// an empty version takes every branch.
		if (!jarVerInstalled.equalsIgnoreCase("none")){
			if (jarVerInstalled.equals("")||jarVerInstalled.compareTo("1.2-382")<0) {
				//Add New screen
				if (UpdateDB.runSQLCommands(UpgradeTo382)){
					message=MessageFormat.format(errorMessages.getString("4-10162"),"AccessScreen & TypeListLength(382)")
						+"\n"+errorMessages.getString("Exit");
					doc.insertString(doc.getLength(), message, setForError);
					System.out.print(message);
					System.exit(2);
				}else{
					message=MessageFormat.format(errorMessages.getString("2-10005"),"AccessScreen & TypeListLength(382)")+"\n";
					doc.insertString(doc.getLength(), message, null);
					System.out.print(message);
				}
				// The description defaults to English and is replaced for zh locales; it is
				// written into each company's setting row below.
				String unpackingDes="Product Unpacking Order AutoNumbering";
				// For example, zh_TW or zh_HK run the traditional batch, zh_CN runs the simplified
				// one, and en_US runs the English one.
				if (curUser.getLocale().getLanguage().equalsIgnoreCase("zh")){
					if (curUser.getLocale().getCountry().equalsIgnoreCase("TW")
					||curUser.getLocale().getCountry().equalsIgnoreCase("HK")){
						if (UpdateDB.runSQLCommands(UpgradeTo382tc)){
							message=MessageFormat.format(errorMessages.getString("4-10162"),"TypeList & BooleanOriginal(繁體,382)")
								+"\n"+errorMessages.getString("Exit");
							doc.insertString(doc.getLength(), message, setForError);
							System.out.print(message);
							System.exit(2);
						}else{
							message=MessageFormat.format(errorMessages.getString("2-10005"),"TypeList & BooleanOriginal(繁體,382)")+"\n";
							doc.insertString(doc.getLength(), message, null);
							System.out.print(message);
						}
						unpackingDes="拆箱自動單號";
					}else{
						if (UpdateDB.runSQLCommands(UpgradeTo382sc)){
							message=MessageFormat.format(errorMessages.getString("4-10162"),"TypeList & BooleanOriginal(简体,382)")
								+"\n"+errorMessages.getString("Exit");
							doc.insertString(doc.getLength(), message, setForError);
							System.out.print(message);
							System.exit(2);
						}else{
							message=MessageFormat.format(errorMessages.getString("2-10005"),"TypeList & BooleanOriginal(简体,382)")+"\n";
							doc.insertString(doc.getLength(), message, null);
							System.out.print(message);
						}
						unpackingDes="拆箱自动单号";
					}
				}else{
					if (UpdateDB.runSQLCommands(UpgradeTo382en)){
						message=MessageFormat.format(errorMessages.getString("4-10162"),"TypeList & BooleanOriginal(English,382)")
							+"\n"+errorMessages.getString("Exit");
						doc.insertString(doc.getLength(), message, setForError);
						System.out.print(message);
						System.exit(2);
					}else{
						message=MessageFormat.format(errorMessages.getString("2-10005"),"TypeList & BooleanOriginal(English,382)")+"\n";
						doc.insertString(doc.getLength(), message, null);
						System.out.print(message);
					}
				}
				// The timestamp is built once with Converter.toMySQLDateTime, so every company row
				// gets the same update time.
				Date date=new Date();
				String todayDateTime=Converter.toMySQLDateTime(date, false);
				Vector<String> companyValues=new Vector<String>();
				companyValues = Check.getComboValues("company", "Code", "", null, null, false);		
				// One batch with one INSERT per company code read from the company table; with no
				// companies the batch row is empty.
				String[][] sql=new String[1][companyValues.size()];
				for (int i = 0; i < companyValues.size(); i++) {
					String comCode = companyValues.elementAt(i);
					sql[0][i]=MessageFormat.format(UpgradeTo382str1, comCode,unpackingDes,todayDateTime);
				}
				if (UpdateDB.runSQLCommands(sql)){
					message=MessageFormat.format(errorMessages.getString("4-10162"),"booleanSettings(382)")
						+"\n"+errorMessages.getString("Exit");
					doc.insertString(doc.getLength(), message, setForError);
					System.out.print(message);
					System.exit(2);
				}else{
					message=MessageFormat.format(errorMessages.getString("2-10005"),"BooleanSettings(382)")+"\n";
					
					doc.insertString(doc.getLength(), message, null);
					System.out.print(message);
				}
				
			}
			// Independent of the 382 step: an installed "1.2-400" runs only this batch, while
			// "1.1-370" runs both.
			if (jarVerInstalled.equals("")||jarVerInstalled.compareTo("1.2-416")<0) {
				if (UpdateDB.runSQLCommands(UpgradeTo416)){
					message=MessageFormat.format(errorMessages.getString("4-10162"),"BooleanSettings &  boolsetoriginal(416)")
						+"\n"+errorMessages.getString("Exit");
					doc.insertString(doc.getLength(), message, setForError);
					System.out.print(message);
					System.exit(2);
				}else{
					message=MessageFormat.format(errorMessages.getString("2-10005"),"BooleanSettings &  boolsetoriginal(416)")+"\n";
					doc.insertString(doc.getLength(), message, null);
					System.out.print(message);
				}
			}
		}
		
		// Only when the version record updates does the attempt count as complete, relabel the
		// button and possibly store the path. On a false result nothing is logged and the button
		// still upgrades.
		if (Security.updateCheckSumStr(defaultSysVer, defaultDBVer)) {
    		message=displayStrings.getString("UMsg11")
    			+MessageFormat.format(displayStrings.getString("version"), defaultSysVer,defaultDBVer)
    			+"\n";
    		doc.insertString(doc.getLength(), message, setForWarning);
    		upgradeComplete=true;
    		System.out.print(message);
        	upgradeButton.setText(displayStrings.getString("Complete"));
        	// The path is saved to preferences only when it differs from the one read at start-up,
        	// ignoring case.
        	if (!storedDCPath.equalsIgnoreCase(dcPath)) {
        		node.put(Constants.DCPath, dcPath);
        		message=MessageFormat.format(displayStrings.getString("UMsg08"),dcPath)+"\n";
        		doc.insertString(doc.getLength(), message, null);
        		System.out.print(message);
        	}
		}
		// Every different-folder run that gets here removes the connection file copied into the
		// new folder, whether or not the version record was updated.
		if (!sameDir) {
			//后期处理
			File newFile;
			newFile=new File(newFilePath+"/config/database.properties");
			if (newFile.exists()) {
				newFile.delete();
	    		message=displayStrings.getString("UMsg09")+"\n";
	    		doc.insertString(doc.getLength(), message, null);
	    		System.out.print(message);
			}
		
		}
    }
    
    /**
     * Reads the connection file, then rewrites the same path with charset and drivers in plain
     * text and the other six entries encrypted by PBECoder.PBEenc. A missing file is only printed,
     * which leaves props empty. An encryption failure returns before the file is opened for
     * writing, so the file is unchanged.
     */
    private void convertDBSettingFile(String dbSettingPath){
  	  	Properties props;
	  	FileInputStream inDB = null;//取得连接db文件现有值
	  	props=new Properties();
		try {
				inDB = new FileInputStream(dbSettingPath);
				try {
					props.load(inDB);
					inDB.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
		} catch (FileNotFoundException e) {
				e.printStackTrace();
		}
		String drivers=props.getProperty("jdbc.drivers");
		String dbserver=props.getProperty("jdbc.dbserver");
		String charset=props.getProperty("jdbc.charset");
		String dbname=props.getProperty("jdbc.dbname");
		String username=props.getProperty("jdbc.username");
		String password=props.getProperty("jdbc.password");
		String usernameBK=props.getProperty("jdbc.backupuser");
		String passwordBK=props.getProperty("jdbc.backuppassword");
		// Properties rejects null values, so a key missing from the file makes put throw. The
		// first two puts are outside any catch. A key missing from the file stays missing; the
		// others are still converted.
		Properties settings = new Properties();
		settings.put("jdbc.charset", charset);
		settings.put("jdbc.drivers", drivers);
		String[][] pbeValues = { { "jdbc.dbserver", dbserver }, { "jdbc.dbname", dbname },
				{ "jdbc.username", username }, { "jdbc.password", password },
				{ "jdbc.backupuser", usernameBK }, { "jdbc.backuppassword", passwordBK } };
		try {
			for (String[] pbeValue : pbeValues) {
				if (pbeValue[1] != null)
					settings.put(pbeValue[0], PBECoder.PBEenc(pbeValue[1]));
			}
		} catch (Exception e1) {
			e1.printStackTrace();
			return;
		}
		try {
			// Opening the stream truncates the file, so from here a failed store leaves it partly
			// written or empty.
			FileOutputStream out = new FileOutputStream(dbSettingPath);
			try {
				// This text only goes into the header comment that Properties.store writes above a
				// date line; it is not a setting.
				String url="url=dbSever + dbName + charsetText.";
				settings.store(out, "converted by upgrade, " + url);
				System.out.println("The DB connection file converted.");
			} catch (IOException e) {
				System.out.println("The DB connection file is failed to converte.");
				e.printStackTrace();
			} finally {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
    }
    
    /**
     * The browse dialog starts in the typed folder, else the stored path, else the working
     * directory. The pattern accepts names ending in dc.jar or dc.bat. A null result means the
     * dialog was cancelled; otherwise the field gets the parent folder and the tooltip the full
     * file name.
     */
    private void searchFolderButtonActionPerformed(ActionEvent evt) {
        Check check=new Check(curUser);
        String fileName="";
        if (installedFolderText.getText().trim().equals("")){
       		if (storedDCPath.equals("")) {
	        	String curPath=System.getProperty("user.dir").toLowerCase();
	        	fileName=check.getFileName(curPath,".*((dc.jar)|(dc.bat))","Dragoncat Entry Program(dc.jar/dc.bat)");
       		}else{
	            fileName = check.getFileName(storedDCPath, ".*((dc.jar)|(dc.bat))", "Dragoncat Entry Program(dc.jar/dc.bat)");
       		}
        }else{
            fileName = check.getFileName(installedFolderText.getText().trim(), ".*((dc.jar)|(dc.bat))", "Dragoncat Entry Program(dc.jar/dc.bat)");
        }
        if (fileName != null) {
        	File file=new File(fileName);
            installedFolderText.setText(file.getParent());
            installedFolderText.setToolTipText(fileName);
        }

    }

    /**
     * Runs its checks in order and returns true only when the database steps may proceed. Each
     * false return has already logged why, and two cases also change state: equal versions set
     * upgradeComplete, and a needed key reveals the registry panel.
     */
    private boolean checkVer(String sysDefVer,String dbDefVer) throws BadLocationException{
        String sysVerCur=Security.getVersion(true);
        String dbVerCur=Security.getVersion(false);
        String editionType="";
        boolean freeEdition=Security.isFreeEdition();
        if (freeEdition) editionType=errorMessages.getString("FreeEdition");
        else editionType=errorMessages.getString("PaidEdition");
		// The installed versions are logged before the null check, so a missing version appears in
		// this line as the text "null".
		String message=MessageFormat.format(displayStrings.getString("InstalledVersion"), sysVerCur,dbVerCur)+" ("+editionType+")"+"\n";
		doc.insertString(doc.getLength(), message, setForWarning);
		System.out.print(message);
        if ((sysVerCur==null)||(dbVerCur)==null) {
    		message=displayStrings.getString("UErrorMsg07")+errorMessages.getString("Exit")+"!\n";
    		doc.insertString(doc.getLength(), message, setForError);
    		System.out.print(message);
    		return false;
        }
        // String comparisons: an installed system version above the target stops the run, as does
        // an installed database version above the target.
        if (sysDefVer.compareTo(sysVerCur)<0) {
    		message=displayStrings.getString("UErrorMsg08")+errorMessages.getString("Exit")+"!\n";
    		doc.insertString(doc.getLength(), message, setForError);
    		System.out.print(message);
    		return false;
        }else if(dbDefVer.compareTo(dbVerCur)<0){
    		message=MessageFormat.format(displayStrings.getString("UErrorMsg09"),dbDefVer)+errorMessages.getString("Exit")+"!\n";
    		doc.insertString(doc.getLength(), message, setForError);
    		System.out.print(message);
    		return false;
        }else if(sysDefVer.compareTo(sysVerCur)==0&&dbDefVer.compareTo(dbVerCur)==0){
    		message=displayStrings.getString("UMsg10")+"\n";
    		doc.insertString(doc.getLength(), message, setForWarning);
    		System.out.print(message);
    		upgradeComplete=true;
    		upgradeButton.setText(displayStrings.getString("Complete"));
    		return false;
        }
        // Only a paid edition needs a key, and only when the major number rises. Dots, dashes and
        // spaces are stripped and the number divided by 10000, so "1.2-416" gives 12416 and then
        // 1, and "2.0-500" gives 20500 and then 2. Going from 1 to 2 needs a key.
        if (!freeEdition) {
	        String temp=sysDefVer.replace(".", "");
	        temp=temp.replaceAll("-", "");
	        temp=temp.replaceAll(" ", "");
	        int sysD=Integer.parseInt(temp)/10000;
	        temp=sysVerCur.replace(".", "");
	        temp=temp.replaceAll("-", "");
	        temp=temp.replaceAll(" ", "");
	        int sysInstalled=Integer.parseInt(temp)/10000;
	        if (sysD>sysInstalled){
	        	// The first time, the panel is shown with the decoded registrant and the method
	        	// returns false. The user then enters a key and presses Upgrade again, and on that
	        	// pass registering validates it.
	        	if (!registryLayeredPane.isVisible()) {
		        	String registrant=Check.getStrFieldFromDB("System", null, null, "Registrant");
		        	
					try {
						registrant = PBECoder.PBEdec(registrant);
					} catch (Exception e) {
						registrant="Error in decoding";
						e.printStackTrace();
					}
		        	registrantText.setText(registrant);
		        	registryLayeredPane.setVisible(true);
		    		message=displayStrings.getString("UMsg12")+"\n";
		    		doc.insertString(doc.getLength(), message, setForError);
		    		System.out.print(message);
		        	registrantText.requestFocus();
		        	return false;
	        	}
	        	if (!registering()){
	    			message=MessageFormat.format(errorMessages.getString("4-10102")
	    					,(keyLabel.getText()+"("+keyText.getText().trim()+")"))+"\n";
	    			doc.insertString(doc.getLength(), message, setForError);
	    			System.out.print(message);
	        		keyText.requestFocus();
	        		keyText.selectAll();
	        		return false;
	        	}
	        }
        }
        // A null result stops the run; the returned string is not otherwise used here.
        String newRS=Security.newRemainString(sysDefVer, dbDefVer);
        if (newRS==null) {
    		message=MessageFormat.format(displayStrings.getString("UErrorMsg10"),sysDefVer,dbDefVer)
    			+errorMessages.getString("Exit")+"!\n";
    		doc.insertString(doc.getLength(), message, setForError);
    		System.out.print(message);
    		return false;
        }
        String checkSumString=Check.getStrFieldFromDB("System", null, null, "CheckSum");
		// A stored CheckSum of fewer than 58 characters stops the run with a fixed English
		// message.
		if (checkSumString.length()<58){
        	message="Registry String is too short.. \nStop!\n";
    		doc.insertString(doc.getLength(), message, setForError);
    		System.out.print(message);
        	return false;
        }
        return true;
    }
    
    /**
     * Byte-copies one file, overwriting the target. A missing source is skipped silently, and any
     * exception shows a dialog and exits with status 2.
     */
    private static void copyFile(String oldPath, String newPath) {
        try {
            int bytesum = 0;
            int byteread = 0;
            File oldfile = new File(oldPath);
            if (oldfile.exists()) {
            	InputStream inStream = new FileInputStream(oldPath);
    			FileOutputStream fs = new FileOutputStream(newPath);
				byte[] buffer = new byte[1444];
    			while ((byteread = inStream.read(buffer)) != -1) {
					bytesum += byteread;
    				fs.write(buffer, 0, byteread);
                }
    			inStream.close();
    			fs.close();
            }
        } catch (Exception e) {
        	JOptionPane.showMessageDialog(null, e.getLocalizedMessage()+"\n"+"Program exit abnormally!");
            System.out.println("Error in copying a file. Error Message : \n  * " + e.getLocalizedMessage());
            e.printStackTrace();
            System.exit(2);
        }
    }

    /**
     * This creates the target folder first and skips thumbs.db. Any exception shows a dialog and
     * ends the program with status 2, as copyFile does.
     */
    public static void copyFolder(String oldPath, String newPath, boolean ifCopySubFolder) {
        try {
            (new File(newPath)).mkdirs();
            File oldFolder = new File(oldPath);
            // File.list returns null when oldPath is not a readable directory; the loop then
            // throws and the catch below ends the program.
            String[] file = oldFolder.list();
            File temp = null;
            for (int i = 0; i < file.length; i++) {
                // Avoids a doubled separator when the source path already ends with one.
                if (oldPath.endsWith(File.separator)) temp = new File(oldPath + file[i]);
                else temp = new File(oldPath + File.separator + file[i]);
                if (temp.isFile()) {
                	if (temp.getName().equalsIgnoreCase("thumbs.db")) continue;
                	String message=temp.getPath()+"\n";
                	doc.insertString(doc.getLength(), message, null);
                	System.out.print(message);
                    FileInputStream input = new FileInputStream(temp);
                    FileOutputStream output = null;
                    try {
                        // The target keeps the source file name, joined with '/'.
                        output = new FileOutputStream(newPath + "/" + (temp.getName()).toString());
                        byte[] b = new byte[1024 * 5];
                        int len;
                        while ((len = input.read(b)) != -1) {
                            output.write(b, 0, len);
                        }
                        output.flush();
                    } finally {
                        try {
                            if (output != null) output.close();
                        } finally {
                            input.close();
                        }
                    }
                }
                // Subfolders are copied only when the flag is set, and the flag is passed down, so
                // the config copy recurses through the whole tree while the top-level copy skips
                // every subfolder.
                if (temp.isDirectory()) {//if copy folder of sub-folder
                	if (ifCopySubFolder) copyFolder(oldPath + "/" + file[i], newPath + "/" + file[i], ifCopySubFolder);
                }
            }
        }catch (Exception e) {
        	// The same exit path as copyFile: one failed file ends the whole program with status
        	// 2.
        	JOptionPane.showMessageDialog(null, e.getLocalizedMessage()+"\n"+"Program exit abnormally!");
            System.out.println("Error in copying a folder.");
            e.printStackTrace();
            System.exit(2);
        }
    }


}
