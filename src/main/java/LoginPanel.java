/*
 * Builds the login screen and runs the whole sign-in sequence. The constructor checks the database
 * connection, creates the widgets, loads localized strings and the logo background, and ends the
 * program if the current system or database version differs from the expected pair. showDialog
 * wraps the panel in a modal JDialog and blocks until the user signs in or closes it. The Enter
 * button, the dialog default button and Enter in the password field all reach
 * enterButtonActionPerformed, which validates input, compares the password, counts failures and
 * saves or clears remembered login data in user Preferences. On success setCurUser fills the
 * shared User, which callers read through getLoginUser.
 */
import java.awt.Component;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.Vector;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import javax.imageio.ImageIO;
import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JLayeredPane;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;
import javax.swing.SwingUtilities;
import javax.swing.border.TitledBorder;

import welleria.Class.Check;
import welleria.Class.Constants;
import welleria.Class.UpdateDB;
import welleria.Entity.Security;
import welleria.Entity.User;

/**
 * Panel with a logo header above an absolutely positioned login form; it ends the JVM on Exit, on
 * window close, on a version mismatch or when the allowed password attempts run out.
 */
@SuppressWarnings("serial")
public class LoginPanel extends JPanel {
	/**
	 * Both bundles are resolved for the locale stored in the System table, not the user's own
	 * locale, and must be loaded before updateDisplay or showDialog reads from them.
	 */
	private ResourceBundle displayStrings, errorMessages;
	private Font font;
	private Font logoFont;
	private Image logoBackground;																		// logo background image view;
	/**
	 * Lower-cased, this names the Preferences node that holds the remembered login name and the
	 * working directory.
	 */
	private static String packageName=Constants.PackageName;// the package name;
	/**
	 * Preferences key, under the package node, for the remembered login name, which is stored
	 * lower-case.
	 */
	private final String loginUser = "loginuser";
	/**
	 * Single User instance that setCurUser fills and getLoginUser returns; it starts with the JVM
	 * default locale so the connection check has one.
	 */
	private User user = new User();
	/**
	 * Failed password count for the panel's lifetime, shared across every name typed; it is
	 * compared with the System LoginAttemps limit.
	 */
	private int passwordTries = 0;
	/**
	 * Set to true only on a password match in enterButtonActionPerformed; showDialog resets it
	 * first and returns it after the modal dialog closes.
	 */
	private boolean loginSuccessful = false;

	private JComboBox companyCombo;
	private JLabel companyLabel;
	private JLabel companyName;
	private JButton enterButton;
	private JButton exitButton;
	private JLayeredPane loginLayer;
	private JLabel logoLabel;
	private JPanel logoPanel;
	private JLabel moduleLabel;
	private JLabel packageNameLabel;
	private JPasswordField passwordField;
	private JLabel passwordLabel;
	private JCheckBox rememberCheckBox;
	private JLabel userLabel;
	private JTextField userText;
	/**
	 * Created by showDialog when first needed or when the owner changes, and disposed after a
	 * successful login.
	 */
	private JDialog dialog;

	public LoginPanel() {
		user.setLocale(Locale.getDefault());
		Check c = new Check(user);
		// A failed connection check ends the program with status 0 before any widget is built.
		if (!c.checkConn(false, true))
			System.exit(0);
		// initComponents must come first, because setComponents and updateDisplay both use the
		// widgets it creates.
		initComponents();
		setComponents();

		// get language and country from DB: for display
		String lang = Check.getStrFieldFromDB("System", null, null, "DefaultLocale-Language");
		String country = Check.getStrFieldFromDB("System", null, null, "DefaultLocale-Country");
		// Missing values become empty strings so new Locale never receives null.
		if (lang == null)
			lang = "";
		if (country == null)
			country = "";
		Locale ScreenLocale = new Locale(lang, country);
		// retrieve display strings for this language/country
		displayStrings = ResourceBundle.getBundle("LoginStrings", ScreenLocale);
		// updateDisplay reads fonts and label texts from both bundles, so both must be loaded
		// before it runs; a missing bundle throws MissingResourceException.
		errorMessages = ResourceBundle.getBundle("ErrorFile", ScreenLocale);
		updateDisplay();
		// A missing or unreadable image is only logged; logoBackground then stays null and the
		// logo panel paints without it.
		try {
			String imagePath = "config/logoBackground.jpg";
			FileInputStream imageStream = new FileInputStream(imagePath);
			try {
				logoBackground = (Image) javax.imageio.ImageIO.read(imageStream);
			} finally {
				// The finally block closes the stream even when decoding throws.
				imageStream.close();
			}
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		// The current pair is compared case-insensitively with the default pair: index 0 against
		// sysVerCur and index 1 against dbVerCur. Any difference shows both pairs in one message
		// and exits with status 1.
		String sysVerCur = Security.getVersion(true);
		String dbVerCur = Security.getVersion(false);
		String[] version = Security.getDefaultVersion();
		if (!sysVerCur.equalsIgnoreCase(version[0]) || !dbVerCur.equalsIgnoreCase(version[1])) {

			String message = MessageFormat.format(errorMessages.getString("4-10158"),version[0] + ", " +
					version[1], sysVerCur + ", " + dbVerCur)+"\n" +
					errorMessages.getString("Exit")+ "!";
			JOptionPane.showMessageDialog(this, message);
			System.exit(1);
		}
	}

	// setup the components' label text and Font
	private void updateDisplay() {

		// get font specs and display strings for default font
		String fontType = displayStrings.getString("font");
		// fontSize must parse as an integer, otherwise NumberFormatException is thrown; with a
		// value of 14 the plain font is 14 points and the bold italic font is 20.
		int fontSize = Integer.parseInt(displayStrings.getString("fontSize"));
		String englishFontType = displayStrings.getString("LogoFont");
		int logoFontSize = Integer.parseInt(displayStrings.getString("LogoFontSize"));
		@SuppressWarnings("unused")
		Font fontEng = new Font(fontType, Font.BOLD, fontSize+8);
		font = new Font(fontType, Font.PLAIN, fontSize);
		logoFont = new Font(englishFontType, Font.PLAIN, logoFontSize);
		// Font.ITALIC and Font.BOLD are distinct bit flags, so their sum equals their OR and gives
		// a bold italic style.
		Font boldFont = new Font(fontType, Font.ITALIC + Font.BOLD, fontSize+6);
		
		// set font of components
		for (Component component : getComponents())
			component.setFont(font);
		// set font of components in each layer
		for (Component component : loginLayer.getComponents())
			component.setFont(font);
		
		// set text of labels
		packageNameLabel.setText(errorMessages.getString("packageName"));
		// The loops above reach only direct children of this panel and of loginLayer, so the
		// labels inside logoPanel get their fonts set here.
		packageNameLabel.setFont(logoFont);
		moduleLabel.setText(errorMessages.getString("moduleName"));
		moduleLabel.setFont(boldFont);
		
		userLabel.setText(displayStrings.getString("userLabel"));
		passwordLabel.setText(displayStrings.getString("passwordLabel"));
		companyLabel.setText(displayStrings.getString("companyLabel"));
		rememberCheckBox.setText(displayStrings.getString("rememberCheckBox"));

		// set name and border title of the login layer
		String layerName = displayStrings.getString("loginLayer");
		// The panel's name and the layer's border title use the same localized text.
		setName(layerName);

		// Replaces the placeholder border from initComponents so that the title uses the localized
		// text and the bold italic font.
		TitledBorder loginBorder = BorderFactory.createTitledBorder(null, layerName, TitledBorder.DEFAULT_JUSTIFICATION,
				TitledBorder.DEFAULT_POSITION, boldFont);
		loginLayer.setBorder(loginBorder);

		// set font and label of buttons
		enterButton.setText(displayStrings.getString("enterButton"));
		exitButton.setText(displayStrings.getString("exitButton"));
	}// end updateDisplay()

	// setup component values and action events
	private void setComponents() {
		Preferences rootPref = Preferences.userRoot();
		Preferences pref = rootPref.node(packageName.toLowerCase());
		// An empty default means no name is remembered.
		String userName = pref.get(loginUser, "");// check if username saved
		
		if (!userName.equals("")) {
			userText.setText(userName.toUpperCase());
			// Ticking the box keeps the name remembered on the next successful login unless the
			// user clears it.
			rememberCheckBox.setSelected(true);
		}
		// set action listeners
		userText.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				passwordField.requestFocus();
			}

		});

		passwordField.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {

				JPasswordField pf = (JPasswordField) e.getSource();
				// Submits only when something was typed; an empty field moves focus to the panel
				// instead.
				if (pf.getPassword().length != 0)
					enterButtonActionPerformed(e);
				else
					LoginPanel.this.requestFocus();
			}
		});

		// retrieve companies to populate companyCombo
		Vector<String> companyValues = new Vector<String>();
		ArrayList<String> fields = new ArrayList<String>();
		ArrayList<Object> values = new ArrayList<Object>();
		// fields and values are parallel lists, and index 0 of each forms one condition; the same
		// lists are reused below with index 0 overwritten.
		fields.add("");
		values.add("");
		companyValues = Check.getComboValues("Company", "Code", "", fields, values, false);
		for (int i = 0; i < companyValues.size(); i++)
			companyCombo.addItem(companyValues.elementAt(i));

		// setup default company
		
		pref = rootPref.node(userName);
		// pref is re-pointed to a node named after the remembered user, and an empty name resolves
		// to the root node itself. A saved company wins over the System PrimaryCompany value; that
		// default lookup runs every time, because Java evaluates the argument before get.
		String curCompany = pref.get("company", Check.getStrFieldFromDB("System", null, null, "PrimaryCompany"));
		if (curCompany != null)
			companyCombo.setSelectedItem(curCompany.toUpperCase());// displays the default company

		// display current company name
		fields.set(0, "Code");
		// The condition becomes Code equal to the selected item, which is null when the combo is
		// empty.
		values.set(0, (String) companyCombo.getSelectedItem());
		companyName.setText(Check.getStrFieldFromDB("Company", fields, values, "Name"));

		// The listener fires on both the deselect and the select event, so the name lookup runs
		// twice per change; each run reads the current selection.
		companyCombo.addItemListener(new ItemListener() {

			@Override
			public void itemStateChanged(ItemEvent e) {
				// display current company name
				ArrayList<String> fields = new ArrayList<String>();
				ArrayList<Object> values = new ArrayList<Object>();
				fields.add("Code");
				values.add((String) companyCombo.getSelectedItem());
				companyName.setText(Check.getStrFieldFromDB("Company", fields, values, "Name"));
			}
		});
	}// end setComponents()

	/**
	 * Creates every widget with placeholder English texts and fonts that updateDisplay later
	 * replaces, places the form fields at fixed bounds in loginLayer, and arranges logoPanel and
	 * loginLayer with GroupLayout.
	 */
	@SuppressWarnings("unchecked")
	private void initComponents() {
		loginLayer = new JLayeredPane();
		companyLabel = new JLabel();
		passwordLabel = new JLabel();
		userText = new JTextField();
		passwordField = new JPasswordField();
		enterButton = new JButton();
		rememberCheckBox = new JCheckBox();
		exitButton = new JButton();
		userLabel = new JLabel();
		companyCombo = new JComboBox<String>();
		companyName = new JLabel();
		// logoPanel paints logoBackground centred behind its labels; with a 400-wide panel and a
		// 300-wide image x is 50, and a larger image gets a negative offset and is cropped evenly
		// on both sides.
		logoPanel = new JPanel() {
			@Override
			public void paintComponent(java.awt.Graphics g) {

				super.paintComponent(g);
				// paint the background logoImage on the bottom
				if (logoBackground != null) {
					int imageW = logoBackground.getWidth(null);
					int imageH = logoBackground.getHeight(null);
					int x = (getWidth() - imageW) / 2;
					int y = (getHeight() - imageH) / 2;
					g.drawImage(logoBackground, x, y, this);
				}
			}
		};
		moduleLabel = new JLabel();
		packageNameLabel = new JLabel();
		// The icon path is relative to the working directory, like the background image path.
		logoLabel = new JLabel(new ImageIcon("config/logo.gif"));

		loginLayer.setBackground(new java.awt.Color(102, 255, 204));
		loginLayer.setBorder(BorderFactory.createTitledBorder(null, "Login Screen", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, new java.awt.Font(
				"Times New Roman", 1, 14))); // NOI18N
		loginLayer.setForeground(new java.awt.Color(255, 0, 0));

		companyLabel.setFont(new java.awt.Font("Times New Roman", 0, 14)); // NOI18N
		companyLabel.setText("Company:");
		// JLayeredPane has no layout manager, so each child needs explicit bounds; the rows sit at
		// y 40, 80, 120 and 160, with labels at x 40 and inputs at x 140.
		companyLabel.setBounds(40, 120, 90, 30);
		loginLayer.add(companyLabel, javax.swing.JLayeredPane.DEFAULT_LAYER);

		passwordLabel.setFont(new java.awt.Font("Times New Roman", 0, 14)); // NOI18N
		passwordLabel.setText("Password:");
		passwordLabel.setBounds(40, 80, 90, 30);
		loginLayer.add(passwordLabel, javax.swing.JLayeredPane.DEFAULT_LAYER);

		userText.setFont(new java.awt.Font("Times New Roman", 0, 14)); // NOI18N
		userText.setBounds(140, 40, 160, 30);
		loginLayer.add(userText, javax.swing.JLayeredPane.DEFAULT_LAYER);

		passwordField.setFont(new java.awt.Font("Times New Roman", 0, 14)); // NOI18N
		passwordField.setEchoChar('*');
		passwordField.setBounds(140, 80, 200, 30);
		loginLayer.add(passwordField, javax.swing.JLayeredPane.DEFAULT_LAYER);

		enterButton.setFont(new java.awt.Font("Times New Roman", 0, 14)); // NOI18N
		enterButton.setText("Enter");
		enterButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				enterButtonActionPerformed(evt);
			}
		});
		enterButton.setBounds(100, 210, 110, 40);
		loginLayer.add(enterButton, javax.swing.JLayeredPane.DEFAULT_LAYER);

		rememberCheckBox.setText("remember me");
		rememberCheckBox.setBounds(140, 160, 110, 25);
		loginLayer.add(rememberCheckBox, javax.swing.JLayeredPane.DEFAULT_LAYER);

		exitButton.setFont(new java.awt.Font("Times New Roman", 0, 14)); // NOI18N
		exitButton.setText("Exit");
		exitButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				exitButtonActionPerformed(evt);
			}
		});
		exitButton.setBounds(240, 210, 110, 40);
		loginLayer.add(exitButton, javax.swing.JLayeredPane.DEFAULT_LAYER);

		userLabel.setFont(new java.awt.Font("Times New Roman", 0, 14)); // NOI18N
		userLabel.setText("User Name:");
		userLabel.setBounds(40, 40, 90, 30);
		loginLayer.add(userLabel, javax.swing.JLayeredPane.DEFAULT_LAYER);

		companyCombo.setFont(new java.awt.Font("Times New Roman", 0, 14)); // NOI18N
		companyCombo.setBounds(140, 120, 70, 30);
		loginLayer.add(companyCombo, javax.swing.JLayeredPane.DEFAULT_LAYER);
		companyName.setBounds(220, 120, 230, 30);
		loginLayer.add(companyName, javax.swing.JLayeredPane.DEFAULT_LAYER);
		

		moduleLabel.setFont(new java.awt.Font("Cooper Black", 1, 18)); // NOI18N
		moduleLabel.setForeground(new java.awt.Color(255, 255, 51));
		moduleLabel.setText("Inventory Module");

		packageNameLabel.setBackground(new java.awt.Color(102, 102, 255));
		packageNameLabel.setFont(new java.awt.Font("Gill Sans Ultra Bold Condensed", 1, 48)); // NOI18N
		packageNameLabel.setForeground(new java.awt.Color(255, 255, 0));
		packageNameLabel.setText("Dragoncat");


		// The logo icon and package label sit side by side on the first row, and moduleLabel is
		// aligned right below them.
		GroupLayout logoPanelLayout = new GroupLayout(logoPanel);
		logoPanel.setLayout(logoPanelLayout);
		logoPanelLayout.setHorizontalGroup(
			logoPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
			.addGroup(logoPanelLayout.createSequentialGroup()
				.addComponent(logoLabel, GroupLayout.PREFERRED_SIZE, 109, GroupLayout.PREFERRED_SIZE)
				.addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
				.addComponent(packageNameLabel, GroupLayout.PREFERRED_SIZE, 260, GroupLayout.PREFERRED_SIZE)
				.addGap(136, 136, 136))
			.addGroup(GroupLayout.Alignment.TRAILING, logoPanelLayout.createSequentialGroup()
				.addContainerGap(194, Short.MAX_VALUE)
				.addComponent(moduleLabel, GroupLayout.PREFERRED_SIZE, 311, GroupLayout.PREFERRED_SIZE)
				.addContainerGap())
		);
		logoPanelLayout.setVerticalGroup(
			logoPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
			.addGroup(logoPanelLayout.createSequentialGroup()
				.addComponent(packageNameLabel)
				.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, 14, Short.MAX_VALUE)
				.addComponent(moduleLabel, GroupLayout.PREFERRED_SIZE, 36, GroupLayout.PREFERRED_SIZE))
			.addGroup(logoPanelLayout.createSequentialGroup()
				.addComponent(logoLabel, GroupLayout.PREFERRED_SIZE, 50, GroupLayout.PREFERRED_SIZE)
				.addContainerGap())
		);

		// logoPanel is stacked above loginLayer, which is fixed at 450 wide with 33 and 34 pixel
		// side gaps and can grow taller than 272.
		GroupLayout layout = new GroupLayout(this);
		this.setLayout(layout);
		layout.setHorizontalGroup(
			layout.createParallelGroup(GroupLayout.Alignment.LEADING)
			.addComponent(logoPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
			.addGroup(layout.createSequentialGroup()
				.addGap(33, 33, 33)
				.addComponent(loginLayer, GroupLayout.PREFERRED_SIZE, 450, GroupLayout.PREFERRED_SIZE)
				.addGap(34, 34, 34))
		);
		layout.setVerticalGroup(
			layout.createParallelGroup(GroupLayout.Alignment.LEADING)
			.addGroup(layout.createSequentialGroup()
				.addComponent(logoPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
				.addGap(18, 18, 18)
				.addComponent(loginLayer, GroupLayout.DEFAULT_SIZE, 272, Short.MAX_VALUE)
				.addGap(29, 29, 29))
		);
	}// end initComponents()

	private void exitButtonActionPerformed(java.awt.event.ActionEvent evt) {
		// Exit ends the JVM immediately with status 0.
		System.exit(0);
	}

	private void enterButtonActionPerformed(java.awt.event.ActionEvent evt) {
		// Login names are compared in upper case; rewriting the field makes every later read and
		// save see that form.
		userText.setText(userText.getText().toUpperCase());// username capitalmode
		char[] password = passwordField.getPassword();
		String passwordString = "";
		for (int i = 0; i < password.length; i++)
			passwordString += Character.toString(password[i]);// get password from password field
		// These lists form the LoginName condition used for each Staff lookup and for the disable
		// update below.
		ArrayList<String> fields = new ArrayList<String>();
		fields.add("LoginName");
		ArrayList<Object> values = new ArrayList<Object>();
		values.add(userText.getText());
		String message;
		// An empty name is checked before an empty password, so only one warning shows; both fill
		// the same message pattern with the matching label text.
		if (userText.getText().equals("")) {

			loginSuccessful = false;
			message = MessageFormat.format(errorMessages.getString("4-10101"), userLabel.getText());
			JOptionPane.showMessageDialog(this, message, errorMessages.getString("Invalid"), JOptionPane.WARNING_MESSAGE);
			userText.requestFocus();
		} else if (passwordString.equals("")) {
			loginSuccessful = false;
			passwordField.requestFocus();
			message = MessageFormat.format(errorMessages.getString("4-10101"), passwordLabel.getText());
			JOptionPane.showMessageDialog(this, message, errorMessages.getString("Invalid"), JOptionPane.WARNING_MESSAGE);

		} else if (Check.getBooleanFieldFromDB("Staff", fields, values, "Active") &&// account active
				Check.getBooleanFieldFromDB("Staff", fields, values, "Enable"))// account enabled
		{// check password
			// Reached only when the Staff row is both Active and Enable; the stored value is
			// decoded with Security.decodeBASE64 and compared exactly, so case matters.
			String savedPassword = Check.getStrFieldFromDB("Staff", fields, values, "Password");
			if (passwordString.equals(Security.decodeBASE64(savedPassword))) {
				loginSuccessful = true;
				// check whether user wants login name to be remembered
				Preferences root = Preferences.userRoot();
				Preferences pref = root.node(packageName.toLowerCase());
				String dcPath = Constants.DCPath;
				// The working directory is recorded, lower-cased, under the DCPath key on every
				// successful login, whether or not the box is ticked.
				pref.put(dcPath,System.getProperty("user.dir").toLowerCase());
				if (rememberCheckBox.isSelected()) {

					// Remembering saves the name and, under a per-user node, the selected company,
					// both lower-case; a null selection saves an empty company.
					pref.put(loginUser, userText.getText().toLowerCase());
					pref = root.node(userText.getText().toLowerCase());
					String company = "";
					if (companyCombo.getSelectedItem() != null)
						company = ((String) companyCombo.getSelectedItem()).toLowerCase();
					pref.put("company", company);

				} else {
					// The saved name is cleared only if it belongs to this user, so a different
					// remembered user is kept; this user's company is removed and the node
					// flushed.
					String userName = pref.get(loginUser, "");// remove current username saved, if present
					if (userName.equalsIgnoreCase(userText.getText()))
						pref.remove(loginUser);

					try {
						// remove this user's saved company;
						Preferences userPref = root.node(userText.getText().toLowerCase());
						userPref.remove("company");
						userPref.flush();
					} catch (BackingStoreException e) {
						// failure trying to save preferences
						e.printStackTrace();
					}
				}
				// Hiding the panel and disposing the dialog end the modal wait in showDialog; the
				// password field is cleared afterwards.
				setCurUser();// set current user

				// close dialog box
				setVisible(false);
				if (dialog != null) {
					dialog.dispose();
				}

				passwordField.setText("");
				
			} else// password invalid
			{
				loginSuccessful = false;
				// Example with LoginAttemps 3: the first failure shows passwordError1 with 1 and
				// 3, and the second shows the last-attempt message with 2. The third failure
				// disables the Staff row, shows passwordError3 and exits.
				passwordTries++;
				message = "";
				
				int totalTries = Check.getIntFieldFromDB("System", null, null, "LoginAttemps");
				// A limit of 0 means no limit: only passwordError0 is shown, and nothing is
				// disabled or ended.
				if (totalTries == 0)// unlimited login attemps
					message = displayStrings.getString("passwordError0");
				else if (passwordTries >= totalTries)// login attemps exceeded
				{
					// With Enable false for this LoginName, later attempts fall into the inactive
					// or disabled branch.
					UpdateDB.updateDBData("Staff", fields, values, "Enable", false);// disable this user
					message = MessageFormat.format(displayStrings.getString("passwordError3"), totalTries);

				} else if (passwordTries == totalTries - 1)// last attemp
					message = MessageFormat.format(displayStrings.getString("passwordError2"), passwordTries);
				else
					message = MessageFormat.format(displayStrings.getString("passwordError1"), passwordTries, totalTries);
				JOptionPane.showMessageDialog(null, message, errorMessages.getString("Invalid"), JOptionPane.WARNING_MESSAGE);
				// Uses the same test as the disable step, and runs after the message has been
				// dismissed.
				if (passwordTries >= totalTries && totalTries != 0)
					System.exit(0);
				passwordField.requestFocus();
				passwordField.selectAll();
			}
		} else// username inactive or disabled
		{
			// A false Active or Enable lookup leads here, and the typed name is shown in the
			// error.
			loginSuccessful = false;
			message = MessageFormat.format(displayStrings.getString("passwordError4"), userText.getText());
			JOptionPane.showMessageDialog(null, message, errorMessages.getString("Invalid"), JOptionPane.ERROR_MESSAGE);
			userText.selectAll();
			userText.requestFocus();

		}
	}

	// set current user
	private void setCurUser() {
		
		// Copies the login state into user: the upper-cased name, the selected company code and
		// its Name, then Operator and SecurityLevel from the Staff row.
		user.setUserName(userText.getText().toUpperCase());
		String code = (String) (companyCombo.getSelectedItem());
		user.setCompanyCode(code);
		ArrayList<String> fields = new ArrayList<String>();
		ArrayList<Object> values = new ArrayList<Object>();
		fields.add("Code");
		values.add(code);
		String companyName = Check.getStrFieldFromDB("Company", fields, values, "Name");
		user.setCompany(companyName);
		// The lists are reused, with index 0 switched from Code to LoginName.
		fields.set(0, "LoginName");
		values.set(0, userText.getText().toUpperCase());
		user.setOperator(Check.getBooleanFieldFromDB("Staff", fields, values, "Operator"));
		user.setSecurityLevel(Check.getStrFieldFromDB("Staff", fields, values, "SecurityLevel"));
		String lang = "";
		String country = "";

		// get language and country from registry
		Preferences rootPref = Preferences.userRoot();
		// Locale precedence runs from the language and country saved in this user's node, to the
		// Staff row's primary locale, to the System default, to English with the machine's
		// country. Only an empty saved language triggers the fallbacks.
		Preferences pref = rootPref.node(user.getUserName().toLowerCase());
		lang = pref.get("language", "");// check if language saved by this user
		country = pref.get("country", "").toUpperCase();
		if (lang.equals("")) {
			lang = Check.getStrFieldFromDB("Staff", fields, values, "PrimaryLocale-Language");
			country = Check.getStrFieldFromDB("Staff", fields, values, "PrimaryLocale-Country");// get staff user's default
			if (lang == null) {
				lang = Check.getStrFieldFromDB("System", null, null, "DefaultLocale-Language");// get system default
				country = Check.getStrFieldFromDB("System", null, null, "DefaultLocale-Country");
				if (lang == null) {
					lang = "en";
					country = Locale.getDefault().getCountry();// get default locale of computer
				}
			}
		}
		user.setLocale(new Locale(lang, country));
	}

	/**
	 * Returns the same User instance each time; its fields reflect the most recent setCurUser
	 * call.
	 */
	public User getLoginUser() {
		return user;
	}
	
	/**
	 * Shows the panel in a modal dialog, blocks until that dialog closes, and returns
	 * loginSuccessful.
	 */
	public boolean showDialog(Component parent) {
		// return true if the login succeeded, otherwise false
		loginSuccessful = false;
		Frame owner = null;
		// The owner is the parent itself if it is a Frame, otherwise its nearest Frame ancestor,
		// which may be null.
		if (parent instanceof Frame)
			owner = (Frame) parent;
		else
			owner = (Frame) SwingUtilities.getAncestorOfClass(Frame.class, parent);

		// A new dialog is built only for a new owner, and only then are centring, the default
		// button and packing applied.
		if (dialog == null || dialog.getOwner() != owner) {
			dialog = new JDialog(owner, true);
			dialog.add(this);

			Dimension d = Toolkit.getDefaultToolkit().getScreenSize();
			int width = dialog.getPreferredSize().width;
			int height = dialog.getPreferredSize().height;
			// The dialog is centred from its preferred size; a 1920 by 1080 screen and a 520 by
			// 400 dialog give the location (700, 340).
			dialog.setLocation((d.width - width) / 2, (d.height - height) / 2);
			dialog.setResizable(false);
			// Pressing Enter anywhere in the dialog triggers enterButton.
			dialog.getRootPane().setDefaultButton(enterButton);
			dialog.pack();
			// When a remembered name is already filled in, focus starts in the password field.
			if (!userText.getText().trim().equals(""))
				passwordField.requestFocus();
		}
		// Closing the window ends the JVM, so showDialog returns only after the dialog is
		// disposed.
		dialog.addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				loginSuccessful = false;
				System.exit(0);
			}
		});
		// dynamic title
		String title = "";
		if (Security.isFreeEdition()) {
			title = displayStrings.getString("LoginFreeEdition");
		} else {
			title = displayStrings.getString("LoginRegEdition");}
		dialog.setTitle(title);
		// The dialog is modal, so this call blocks until a successful login disposes it.
		dialog.setVisible(true);
		if (!loginSuccessful)
			System.out.println("Problem: ");
		setCurUser();
		return loginSuccessful;
	}

	public static void main(String[] args) {
		// Builds the panel on the event thread and uses a JFrame that is never made visible as the
		// dialog owner, disposing it after a successful login.
		EventQueue.invokeLater(new Runnable() {
			public void run() {
				final LoginPanel login = new LoginPanel();
				JFrame frame = new JFrame();
				frame.setSize(200, 300);

				boolean ok = login.showDialog(frame);

				if (ok) {
					login.setVisible(true);
					frame.dispose();
				}
				login.getLoginUser();
				frame.addWindowListener(new WindowAdapter() {
					public void windowClosing(WindowEvent e) {
						System.exit(0);
					}
				});
			}

		});
	}
}
