/*
 * Builds a Swing panel that shows, adds, edits and deletes rows of the company table, including a
 * logo image kept in its Logo column. The constructor lays out fixed-position fields inside a
 * layered pane, loads localized texts from two resource bundles, fills the code and currency
 * combos, sizes the text fields from the table's column metadata, and then loads the selected
 * company through getData. Choosing another code reloads that row, while an unknown code switches
 * the form to add mode with cleared fields. Saving, deleting, restoring, and changing or removing
 * the logo each open a new connection per call, find the row by code, and update the shared
 * curLogo field that the logo panel paints. showDialog wraps the panel in a modal dialog; after
 * the dialog closes, the chosen name and code are available through the getters.
 */
package systemSettings;

import com.sun.org.apache.xerces.internal.impl.dv.util.Base64;
import com.sun.rowset.CachedRowSetImpl;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.SystemColor;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.sql.Blob;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.DateFormat;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Currency;
import java.util.Date;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.imageio.ImageIO;
import javax.sql.rowset.CachedRowSet;
import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JLayeredPane;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.filechooser.FileFilter;
import javax.swing.text.JTextComponent;

import welleria.Class.Check;
import welleria.Class.Converter;
import welleria.Class.DBConnection;
import welleria.Class.EnterForNextFocus;
import welleria.Class.UpdateDB;
import welleria.Class.VerifierOfTextFieldLength;
import welleria.Entity.PBECoder;
import welleria.Entity.Security;
import welleria.Entity.User;

public class CompanySettings extends JPanel {
	/**
	 * Supplies the locale for both bundles and the date format, the user name written to UpdateBy,
	 * and the company code selected first.
	 */
	private User curUser;
	private ResourceBundle displayStrings;
	private ResourceBundle errorMessages;
	private Font font;
	private Font englishFont;
	/**
	 * Current logo image, shared by the painting panel, the save, remove and output actions; null
	 * means the form has no logo to show or save.
	 */
	private Image curLogo;
	/**
	 * When true, the save, delete and restore buttons and the logo buttons are hidden, the text
	 * fields and combos in the layered pane are disabled, and the mode label reads Inquiry.
	 */
	private boolean canOnlyInquiry;
	/**
	 * Setup mode: save and delete are hidden, the restore button completes the setup, and changing
	 * the code combo does not reload data, so typed values survive.
	 */
	private boolean ifSetup;
	/**
	 * Table name joined into every SQL string in this class, so all reads and writes target the
	 * same table.
	 */
	private String dbName="company";
	/**
	 * Set from the Code column's precision minus scale in setComponents; validityChecking rejects
	 * longer codes. It stays 0 if no Code column is found or the metadata query fails, and then
	 * every non-empty code is rejected as too long.
	 */
	private int keyFieldLength;
	/**
	 * Assigned only when a code is too long, so that the typed text in the combo's editor can be
	 * selected for correction.
	 */
	private JTextComponent keyComboEditor;
	
	public CompanySettings(boolean onlyInquiry, boolean ifSetup, User user) {
		this.curUser = user;
		this.canOnlyInquiry=onlyInquiry;
		this.ifSetup=ifSetup;
		// initComponents builds the date field from curUser's locale, so curUser must be set
		// before this call.
		initComponents();
		// Both bundles must be loaded before setComponents, because getData, which it calls, reads
		// displayStrings for the mode label.
		displayStrings = ResourceBundle.getBundle("AccountStrings", curUser.getLocale());
    	errorMessages = ResourceBundle.getBundle("ErrorFile", curUser.getLocale());
    	// Runs before updateDisplay, so the fonts and inquiry-mode hiding are applied to
    	// components that are already configured and filled.
    	setComponents();//listeners and database-dependent settings
        updateDisplay();
        // Runs after updateDisplay, because updateDisplay sets the restore button's normal caption
        // and would otherwise overwrite the complete-setup text.
        if (ifSetup)
        {
        	this.saveButton.setVisible(false);
        	this.deleteButton.setVisible(false);
        	this.restoreButton.setText(displayStrings.getString("completeSetup"));
        }
	}
	
	/**Applies fonts and localized texts to the components.
	 */
	private void updateDisplay()
	{
		//fonts and sizes from the resource file
        String fontType = displayStrings.getString("font");        
		// The size values come from the bundle as text; a value that is not an integer throws
		// NumberFormatException here and stops construction.
		int fontSize = Integer.parseInt(displayStrings.getString("fontSize"));
		String englishFontType = displayStrings.getString("EnglishFont");
        int EnglishFontSize = Integer.parseInt(displayStrings.getString("EnglishFontSize"));
        // Example: a bundle fontSize of 12 gives an 18-point bold title and, two lines below, a
        // 14-point bold italic mode label.
        Font titleFont = new Font(fontType, Font.BOLD, fontSize+6);
        font = new Font(fontType, Font.PLAIN, fontSize);
        englishFont=new Font(englishFontType, Font.PLAIN, EnglishFontSize);
        Font boldFont = new Font(fontType,Font.BOLD | Font.ITALIC, fontSize+2);
        
        // Walks only the direct children of this panel (title, mode and code labels, code combo,
        // layered pane and the three bottom buttons). In inquiry mode the exact-class test hides
        // save, delete and restore.
        for (Component component:getComponents())
        {
        	component.setFont(font);
        	if (canOnlyInquiry && component.getClass().equals(JButton.class))
        		component.setVisible(!this.canOnlyInquiry);
        }
        // In inquiry mode the mode label is hidden, even though getData still writes Inquiry into
        // it.
        if (this.canOnlyInquiry)
        	modeLabel.setVisible(!canOnlyInquiry);
        for (Component component:contentLayeredPane.getComponents())//the layered pane's children are not reached by getComponents() above
        {
        	component.setFont(font);
        	// The exact-class test disables plain text fields and combos but not the update-time
        	// JFormattedTextField, which initComponents already disabled; the logo buttons are
        	// hidden by the next test.
        	if (canOnlyInquiry && (component.getClass().equals(JTextField.class)||component.getClass().equals(JComboBox.class)))
        		component.setEnabled(!this.canOnlyInquiry);
        	if (canOnlyInquiry && component.getClass().equals(JButton.class))
        		component.setVisible(!this.canOnlyInquiry);
        }
                
        // Set after both loops so that the larger title and mode fonts are not overwritten by the
        // plain font given to every child.
        titleLabel.setFont(titleFont);
        modeLabel.setFont(boldFont);
        String title = displayStrings.getString("CompanyTitle");
        titleLabel.setText(title);        
        // In inquiry mode the title gets the bundle's Inquiry suffix; otherwise it keeps the plain
        // company title.
        if (canOnlyInquiry)
        {
        	title +=displayStrings.getString("Inquiry");
        	titleLabel.setText(title);
        }
        else
        {
        	titleLabel.setText(title);
        }
        
        codeLabel.setText(displayStrings.getString("CompanyCode"));
        
        nameLabel.setText(displayStrings.getString("Name"));        
        nameF1Label.setText(displayStrings.getString("NameinForeign")+"(1)");
        nameF2Label.setText(displayStrings.getString("NameinForeign")+"(2)");
        addressLabel.setText(displayStrings.getString("Address"));        
        telLabel.setText(displayStrings.getString("Tel"));
        faxLabel.setText(displayStrings.getString("Fax"));
        webLabel.setText(displayStrings.getString("WebSite"));
        emailLabel.setText(displayStrings.getString("email"));
        baseCurrencyLabel.setText(displayStrings.getString("AccountCurrency"));
        updateByLabel.setText(displayStrings.getString("UpdateBy"));        
        updateTimeLabel.setText(displayStrings.getString("UpdateTime"));

        logoChangeButton.setText(displayStrings.getString("logoChangeButton"));
        logoOutputButton.setText(displayStrings.getString("logoOutputButton"));
        logoRemoveButton.setText(displayStrings.getString("logoRemoveButton"));
        saveButton.setText(displayStrings.getString("saveButton"));
        deleteButton.setText(displayStrings.getString("deleteButton"));
        restoreButton.setText(displayStrings.getString("restoreButton"));
	}
	/**Fills the combos, registers listeners and sets up the text fields from the table metadata.
	 */
	private void setComponents()
	{
		Vector<String> companyValues = new Vector<String>();
		// The blank entry is added only when editing is allowed, which lets the user pick an empty
		// code and type a new one.
		companyValues = Check.getComboValues("company", "Code", "", null, null,!canOnlyInquiry);//Add a blank if not needs inquiry
		for(int i=0; i<companyValues.size(); i++)
    		this.companyCombo.addItem(companyValues.elementAt(i));
		// Selected before the listener is attached, so this initial choice does not trigger
		// getData; the first load happens explicitly at the end of this method.
		companyCombo.setSelectedItem(this.curUser.getCompanyCode());
		companyCombo.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent event) {
            	// Swing sends one event for the deselected item and one for the selected item;
            	// both read the current selection, so each change can call getData twice with the
            	// same upper-cased code.
            	String companyCode=((String)companyCombo.getSelectedItem()).toUpperCase();
            	if (!ifSetup)
            		getData(companyCode);                
            }
        });
		
		// The fields and values lists are reused: first to list every Type in the Currency
		// category, then, after Type is added, to look up the description of the first currency
		// shown.
		Vector<String> currencyValues = new Vector<String>();
    	ArrayList<String> fields = new ArrayList<String>();
		ArrayList<Object> values = new ArrayList<Object>();
		fields.add("Category");
		values.add("Currency");
		currencyValues = Check.getComboValues("TypeList", "Type", "", fields, values,false);
		for(int i=0; i<currencyValues.size(); i++)
    		this.baseCurrencyCombo.addItem(currencyValues.elementAt(i));
		fields.add("Type");
		values.add((String)this.baseCurrencyCombo.getSelectedItem());
		this.currencyName.setText(Check.getStrFieldFromDB("TypeList", fields, values, "Description"));
		// Keeps the label beside the combo showing the description of whatever currency is
		// selected, by querying the type list with Category and Type each time.
		this.baseCurrencyCombo.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent event) {
            	JComboBox combo = (JComboBox)event.getSource();
            	ArrayList<String> fields = new ArrayList<String>();
            	ArrayList<Object> values = new ArrayList<Object>();
        		fields.add("Category");
        		fields.add("Type");
        		values.add("Currency");
        		values.add((String)combo.getSelectedItem());
            	currencyName.setText(Check.getStrFieldFromDB("TypeList", fields, values, "Description"));                
            }
        });
		// Registered after the listener, so selecting the user's locale currency also refreshes
		// its description. Currency.getInstance needs a locale that has a country, and a code
		// absent from the list leaves the selection unchanged.
		this.baseCurrencyCombo.setSelectedItem(Currency.getInstance(curUser.getLocale()).getCurrencyCode());
		this.baseCurrencyCombo.addKeyListener(new KeyListener(){
			public void keyTyped(KeyEvent event){   
            }   
            // Any key pressed while the currency combo has focus opens its drop-down list.
            public void keyPressed(KeyEvent event){   
            	JComboBox combo = (JComboBox)event.getSource();
            	combo.showPopup();
            }   
            public void keyReleased(KeyEvent event){   
            	
            }   
		});
		
		this.logoPathLabel.setText("");
		try
		{
			DBConnection dbcon = new DBConnection();
			Connection conn = dbcon.getConnection(false);
			try {
			Statement stat = conn.createStatement();
			// The whole table is queried only to read its column metadata; no row values are used
			// here.
			ResultSet rs=stat.executeQuery("SELECT * FROM "+this.dbName);
			
			CachedRowSet crs = new CachedRowSetImpl();
			crs.setTableName(dbName);
			crs.populate(rs);
			ResultSetMetaData rsmdDB = crs.getMetaData();
			
			VerifierOfTextFieldLength vTextNotBlank = new VerifierOfTextFieldLength(false,this.curUser);
			VerifierOfTextFieldLength vText = new VerifierOfTextFieldLength(true,this.curUser);
			EnterForNextFocus enterNextFocus = new EnterForNextFocus();

			//column widths and verifiers follow the table definition
		    for  (int i  =   1 ; i  <=  rsmdDB.getColumnCount(); i ++ ) 
		    {
		    	rsmdDB.getColumnClassName(i);
		    	// Example: a VARCHAR(60) column has precision 60 and scale 0, giving 60 columns of
		    	// width; a DECIMAL(10,2) column would give 8.
		    	int columnWidth = rsmdDB.getPrecision(i)-rsmdDB.getScale(i);
		    	// Only the Code column's width is kept for validation; the combo gets the name
		    	// Code, and each text field below gets its column name.
		    	if (rsmdDB.getColumnName(i).equalsIgnoreCase("Code"))
		    	{
		    		this.keyFieldLength=columnWidth;
		    		this.companyCombo.setName("Code");
		    	}
		    	else if (rsmdDB.getColumnName(i).equalsIgnoreCase("Name"))
		    	{
		    		this.nameText.setColumns(columnWidth);
		    		this.nameText.setName("Name");
		    		// Name alone gets the verifier built with false (vTextNotBlank); the other
		    		// text fields share the one built with true.
		    		this.nameText.setInputVerifier(vTextNotBlank);
		    		// On a JTextField the action fires when Enter is pressed, so each sized field
		    		// runs the shared EnterForNextFocus action.
		    		this.nameText.setAction(enterNextFocus);
		    	}
		    	else if (rsmdDB.getColumnName(i).equalsIgnoreCase("NameInForeign1"))
		    	{
		    		this.nameF1Text.setColumns(columnWidth);
		    		this.nameF1Text.setName("NameInForeign1");
		    		this.nameF1Text.setInputVerifier(vText);
		    		this.nameF1Text.setAction(enterNextFocus);
		    	}
		    	else if (rsmdDB.getColumnName(i).equalsIgnoreCase("NameInForeign2"))
		    	{
		    		this.nameF2Text.setColumns(columnWidth);
		    		this.nameF2Text.setName("NameInForeign2");
		    		this.nameF2Text.setInputVerifier(vText);
		    		this.nameF2Text.setAction(enterNextFocus);
		    	}
		    	else if (rsmdDB.getColumnName(i).equalsIgnoreCase("Address"))
		    	{
		    		this.addressText.setColumns(columnWidth);
		    		this.addressText.setName("Address");
		    		this.addressText.setInputVerifier(vText);
		    		this.addressText.setAction(enterNextFocus);
		    	}
		    	else if (rsmdDB.getColumnName(i).equalsIgnoreCase("Tel"))
		    	{
		    		this.telText.setColumns(columnWidth);
		    		this.telText.setName("Tel");
		    		this.telText.setInputVerifier(vText);
		    		this.telText.setAction(enterNextFocus);
		    	}
		    	else if (rsmdDB.getColumnName(i).equalsIgnoreCase("Fax"))
		    	{
		    		this.faxText.setColumns(columnWidth);
		    		this.faxText.setName("Fax");
		    		this.faxText.setInputVerifier(vText);
		    		this.faxText.setAction(enterNextFocus);
		    	}
		    	else if (rsmdDB.getColumnName(i).equalsIgnoreCase("WebSite"))
		    	{
		    		this.webText.setColumns(columnWidth);
		    		this.webText.setName("WebSite");
		    		this.webText.setInputVerifier(vText);
		    		this.webText.setAction(enterNextFocus);
		    	}
		    	else if (rsmdDB.getColumnName(i).equalsIgnoreCase("email"))
		    	{
		    		this.emailText.setColumns(columnWidth);
		    		this.emailText.setName("email");
		    		this.emailText.setInputVerifier(vText);
		    		this.emailText.setAction(enterNextFocus);
		    	}
		    }
		    // Each resource is closed in turn, and the finally block closes the connection again
		    // if an exception skipped these lines.
		    crs.close();
		    rs.close();
		    stat.close();
		    conn.close();
			} finally {
				conn.close();
			}
		} catch (SQLException e) {
			 e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		// Loads the first selected company explicitly, including in setup mode where the item
		// listener does not reload.
		this.getData((String)this.companyCombo.getSelectedItem());
		// During setup of a non-free edition, an empty name after loading is filled from the
		// System table's Registrant value after PBECoder decoding; if decoding throws, a fixed
		// error text is filled in instead.
		if (ifSetup && !Security.isFreeEdition() && this.nameText.getText().trim().equals(""))
		{//pre-fill the name with the decoded registrant
			String registrant = Check.getStrFieldFromDB("System", null, null, "Registrant");
			try {
				registrant=PBECoder.PBEdec(registrant);
			} catch (Exception e) {
				registrant = "Error in decoding";
				e.printStackTrace();
			}
			this.nameText.setText(registrant);
		}
	}
	
	/**
	 * Returns true if StockBalHeader already holds rows for the selected company in this currency,
	 * or if it holds no rows for the company at all. Example: company A has stock balances in USD;
	 * choosing USD returns true, while choosing EUR fails the first check, finds A's rows in the
	 * second, and returns false.
	 */
	protected boolean allowToChangeCurrency(String currency) {
		boolean result=false;
		ArrayList<String> fields = new ArrayList<String>();
		ArrayList<Object> values = new ArrayList<Object>();
		fields.add("CompanyCode");
		fields.add("BaseCurrency");
		values.add((String)this.companyCombo.getSelectedItem());
		values.add(currency);
		result = Check.isRecordExistFromDB("StockBalHeader", fields, values);
		if (!result)//otherwise allowed only if the company has no stock balance records at all
		{
			// Drops the BaseCurrency condition so that the second lookup checks only CompanyCode.
			fields.remove(fields.size()-1);
			values.remove(values.size()-1);
			result=!Check.isRecordExistFromDB("StockBalHeader", fields, values);
		}			
		return result;
	}
	/**
	 * @param code, if this code already exists, get the information of it, else will empty it.
	 */
	private void getData(String code) 
	{
		this.logoPathLabel.setText("");
		try
		{
			DBConnection dbcon = new DBConnection();
			Connection conn = dbcon.getConnection(false);
			try {
				// The code is bound as a parameter; only the fixed table name is joined into the
				// SQL text.
				String sql = "SELECT * FROM " + this.dbName + " WHERE Code = ?";
				PreparedStatement stat = conn.prepareStatement(sql);
				stat.setString(1, code);
				ResultSet rs = stat.executeQuery();								
				// No matching row puts the form in add mode: a red Add label, an editable combo
				// for typing a new code, all text fields cleared, and no logo. The base currency
				// combo keeps its current selection.
				if(rs == null || !rs.next())
				{
					this.modeLabel.setForeground(Color.RED);
					this.modeLabel.setText(displayStrings.getString("Add"));
					this.companyCombo.setEditable(true);
					for (Component component:contentLayeredPane.getComponents())
					{
						// JFormattedTextField is a subclass of JTextField, so this test also
						// clears the update-by and update-time fields.
						if (component instanceof JTextField)
							((JTextField)component).setText("");
						if (component instanceof JFormattedTextField)
							((JFormattedTextField)component).setText("");													
					}
					this.curLogo = null;
				}
				else
				{
					// An existing row shows Modify, or Inquiry in inquiry mode, and the combo
					// becomes non-editable, so the code can only be switched by choosing from the
					// list.
					if (canOnlyInquiry)
						modeLabel.setText(displayStrings.getString("Inquiry"));
					else
						modeLabel.setText(displayStrings.getString("Modify"));
					this.modeLabel.setForeground(SystemColor.textText);
					this.companyCombo.setEditable(false);
					nameText.setText(rs.getString("Name"));
					nameF1Text.setText(rs.getString("NameInForeign1"));
					nameF2Text.setText(rs.getString("NameInForeign2"));
					addressText.setText(rs.getString("Address"));
					// Selecting the stored currency fires the currency listener, which refreshes
					// its description label.
					baseCurrencyCombo.setSelectedItem(rs.getString("BaseCurrency"));
					telText.setText(rs.getString("Tel"));
					faxText.setText(rs.getString("Fax"));
					webText.setText(rs.getString("WebSite"));
					emailText.setText(rs.getString("email"));
					
					// Blob bytes are decoded by ImageIO. A logo removed earlier is stored as one
					// space byte, which no image reader accepts, so ImageIO.read returns null and
					// curLogo becomes null without an exception.
					Blob blob = rs.getBlob("Logo");  
	                InputStream fin = blob.getBinaryStream();
					try {
						Image im = ImageIO.read(fin);
						this.curLogo=im;
					} catch (Exception e) {	
						this.curLogo=null;
						e.printStackTrace();
					}						
					
					fin.close();
					updateByText.setText(rs.getString("UpdateBy"));
					updateTimeText.setValue(rs.getTimestamp("UpdateTime"));
				}
				// Repaints the logo panel so that it shows the new curLogo, or only its border
				// when curLogo is null.
				showLogoPanel.repaint();
				try {
					rs.close();
					stat.close();
					conn.close();
				} catch (SQLException e) {
					e.printStackTrace();
				}
			} catch (SQLException e1) {
				e1.printStackTrace();
			} finally {
				conn.close();
			}
		} catch (SQLException e) {
			 e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	/** This method is called from within the constructor to
	 * initialize the form.
	 */
	private void initComponents() {
		
		// All components are created first, because the bounds, listeners and both layouts below
		// refer to them.
		titleLabel = new JLabel();
		modeLabel = new JLabel();
		codeLabel = new JLabel();
		companyCombo = new JComboBox();
		contentLayeredPane = new JLayeredPane();
		nameLabel = new JLabel();
		nameF2Label = new JLabel();
		addressLabel = new JLabel();
		nameText = new JTextField();		
		baseCurrencyLabel = new JLabel();
		nameF1Label = new JLabel();		
		addressText = new JTextField();
		telLabel = new JLabel();
		faxLabel = new JLabel();
		emailLabel = new JLabel();
		webLabel = new JLabel();
		nameF1Text = new JTextField();
		nameF2Text = new JTextField();
		baseCurrencyCombo = new JComboBox();		
		telText = new JTextField();
		faxText = new JTextField();
		webText = new JTextField();
		emailText = new JTextField();
		//panel that draws the current logo scaled and centered
		this.showLogoPanel = new JPanel(){
			// Paints the current logo scaled to the panel and centered; with no logo, only the
			// tooltip with the panel's size is updated.
			public void paintComponent(Graphics g){
				super.paintComponent(g);  
                if (curLogo != null)  
                {
                	final int imageW = curLogo.getWidth(null); 
                	final int imageH = curLogo.getHeight(null);
                	int showWidth = imageW;
                	int showHeight = imageH;
                	// Example: a 500x100 image in a 250x110 panel gives scale max(2.0, 0.91) =
                	// 2.0, so it is drawn at 250x50 at (0, 30); a 100x50 image gives scale 0.45
                	// and is enlarged to 220x110.
                	double scale = Math.max( (double) imageW / getWidth(),  (double) imageH / getHeight() );
                	// An image from Toolkit.getImage may report -1 for its size until it is
                	// loaded; scale is then not positive, so no division happens and the raw size
                	// is used.
                	if(scale>0.0){
                		//scale = max(image width / panel width, image height / panel height), so the image fits the panel
                		showWidth  = (int)(imageW / scale);
                		showHeight = (int)(imageH / scale);
                	}                	
                    // Offsets are clamped to 0 so that the image never starts left of or above the
                    // panel. Passing the panel as the observer makes it repaint as the image
                    // finishes loading.
                    g.drawImage(curLogo, Math.max(0,(getWidth() - showWidth)/2), Math.max(0,(getHeight() - showHeight)/2),
                    		    showWidth,showHeight,this); 
                    // The tooltip compares the logo's natural size with the panel's current size,
                    // which is offered as the suggested logo size.
                    String info = "Current Logo Size: "+ imageW+" X "+ imageH+"; "+"Suggested logo size: W X H = "+getWidth()+"X"+getHeight();
                	this.setToolTipText(info);
                }
                else this.setToolTipText("Suggested logo size: W X H = "+getWidth()+"X"+getHeight());                
			}
		};
		logoChangeButton = new JButton();
		logoOutputButton = new JButton();
		logoPathLabel = new JLabel();
		logoRemoveButton = new JButton();
		updateByLabel = new JLabel();
		updateByText = new JTextField();
		updateTimeLabel = new JLabel();
		// Dates are shown with a medium date and a short time in the user's locale; this is why
		// curUser must be set before initComponents runs.
		updateTimeText = new JFormattedTextField(DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT, this.curUser.getLocale()));
		currencyName = new JLabel();
		saveButton = new JButton();
		restoreButton = new JButton();
		deleteButton = new JButton();
		
		// These fonts and English texts are replaced by updateDisplay with localized ones after
		// construction.
		titleLabel.setFont(new Font("微软雅黑", 1, 16)); // NOI18N
		titleLabel.setText("Company Settings");
		titleLabel.setFocusable(false);
		
		modeLabel.setFont(new Font("微软雅黑", 1, 14)); // NOI18N
		this.modeLabel.setHorizontalAlignment(SwingConstants.CENTER);
		modeLabel.setText("Update");
		
		this.codeLabel.setText("Code :");
		
		contentLayeredPane.setBorder(BorderFactory.createEtchedBorder());
		
		nameLabel.setText("Name :");
		// JLayeredPane has no layout manager by default, so every child needs explicit bounds or
		// it stays zero-sized and invisible.
		nameLabel.setBounds(10, 10, 50, 17);
		this.contentLayeredPane.add(nameLabel, JLayeredPane.DEFAULT_LAYER);
		nameF2Label.setText("Foreign Name 2 :");
		nameF2Label.setBounds(10, 90, 120, 17);
		this.contentLayeredPane.add(nameF2Label, JLayeredPane.DEFAULT_LAYER);
		addressLabel.setText("Address :");
		addressLabel.setBounds(10, 130, 60, 17);
		this.contentLayeredPane.add(addressLabel, JLayeredPane.DEFAULT_LAYER);
		nameText.setText("Name");	
		this.nameText.setBounds(120, 10, 450, 23);                                
		this.contentLayeredPane.add(nameText, JLayeredPane.DEFAULT_LAYER);		
		baseCurrencyLabel.setText("Base Currency :");	
		baseCurrencyLabel.setBounds(10, 170, 100, 17);
		this.contentLayeredPane.add(baseCurrencyLabel, JLayeredPane.DEFAULT_LAYER);
		nameF1Label.setText("Foreign Name 1 :");
		nameF1Label.setBounds(10, 50, 110, 17);
		this.contentLayeredPane.add(nameF1Label, JLayeredPane.DEFAULT_LAYER);
		addressText.setText("Address");
		this.addressText.setBounds(80, 130, 570, 23);
		this.contentLayeredPane.add(addressText, JLayeredPane.DEFAULT_LAYER);
		telLabel.setText("Telephone : ");
		this.telLabel.setBounds(10, 200, 80, 17);
		this.contentLayeredPane.add(telLabel, JLayeredPane.DEFAULT_LAYER);
		faxLabel.setText("Fax :");
		this.faxLabel.setBounds(10, 230, 41, 17);
		this.contentLayeredPane.add(faxLabel, JLayeredPane.DEFAULT_LAYER);
		emailLabel.setText("email :");
		this.emailLabel.setBounds(10, 300, 70, 17);
		this.contentLayeredPane.add(emailLabel, JLayeredPane.DEFAULT_LAYER);
		webLabel.setText("Web Site :");
		this.webLabel.setBounds(10, 270, 70, 17);
		this.contentLayeredPane.add(webLabel, JLayeredPane.DEFAULT_LAYER);
		nameF1Text.setText("Name");
		this.nameF1Text.setBounds(120, 50, 450, 23);
		this.contentLayeredPane.add(nameF1Text, JLayeredPane.DEFAULT_LAYER);
		nameF2Text.setText("Name");
		this.nameF2Text.setBounds(120, 90, 450, 23);
		this.contentLayeredPane.add(nameF2Text, JLayeredPane.DEFAULT_LAYER);
		this.baseCurrencyCombo.setBounds(120, 170, 60, 23);
		this.contentLayeredPane.add(baseCurrencyCombo, JLayeredPane.DEFAULT_LAYER);		
		telText.setText("tel");
		this.telText.setBounds(90, 200, 140, 23);
		this.contentLayeredPane.add(telText, JLayeredPane.DEFAULT_LAYER);
		faxText.setText("fax");
		this.faxText.setBounds(90, 230, 140, 23);
		this.contentLayeredPane.add(faxText, JLayeredPane.DEFAULT_LAYER);
		webText.setText("web");
		this.webText.setBounds(90, 270, 330, 23);
		this.contentLayeredPane.add(webText, JLayeredPane.DEFAULT_LAYER);
		emailText.setText("email");
		this.emailText.setBounds(90, 300, 330, 23);		
		this.contentLayeredPane.add(emailText, JLayeredPane.DEFAULT_LAYER);
		showLogoPanel.setBorder(BorderFactory.createEtchedBorder());
		
		// The gaps give the logo panel a preferred size of 246x106, but its fixed bounds of
		// 250x110 set on the layered pane decide the painted area used for scaling.
		GroupLayout showLogoPanelLayout = new GroupLayout(this.showLogoPanel);
		this.showLogoPanel.setLayout(showLogoPanelLayout);
		showLogoPanelLayout.setHorizontalGroup(
			showLogoPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
			.addGap(0, 246, Short.MAX_VALUE)
		);
		showLogoPanelLayout.setVerticalGroup(
			showLogoPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
			.addGap(0, 106, Short.MAX_VALUE)
		);
		
		this.showLogoPanel.setBounds(450, 180, 250, 110);
		this.contentLayeredPane.add(showLogoPanel, JLayeredPane.DEFAULT_LAYER);
		
		logoChangeButton.setText("Change Logo");
		logoChangeButton.addActionListener(new ActionListener() {			
            public void actionPerformed(ActionEvent evt) {
                logoChangeButtonActionPerformed(evt);
            }
        });
		logoChangeButton.setBounds(330, 180, 120, 25);
		this.contentLayeredPane.add(logoChangeButton, JLayeredPane.DEFAULT_LAYER);
		logoOutputButton.setText("Output Logo");
		logoOutputButton.addActionListener(new ActionListener() {			
            public void actionPerformed(ActionEvent evt) {
                logoOutputButtonActionPerformed(evt);
            }
        });
		logoOutputButton.setBounds(330, 240, 120, 25);
		this.contentLayeredPane.add(logoOutputButton, JLayeredPane.DEFAULT_LAYER);		
		// The path label is set to an empty string in setComponents; its text is later used as the
		// starting location for both file choosers and also carries status messages.
		logoPathLabel.setText("D:\\logo.gif");
		logoPathLabel.setBounds(450, 290, 250, 17);
		this.contentLayeredPane.add(logoPathLabel, JLayeredPane.DEFAULT_LAYER);
		
		logoRemoveButton.setText("Remove Logo");
		logoRemoveButton.addActionListener(new ActionListener() {			
            public void actionPerformed(ActionEvent evt) {
                logoRemoveButtonActionPerformed(evt);
            }
        });		
		logoRemoveButton.setBounds(330, 210, 120, 25);
		this.contentLayeredPane.add(logoRemoveButton, JLayeredPane.DEFAULT_LAYER);
		
		updateByLabel.setText("updated By");
		this.updateByLabel.setBounds(10, 330, 70, 17);
		this.contentLayeredPane.add(updateByLabel, JLayeredPane.DEFAULT_LAYER);
		updateByText.setText("User");
		// The update-by and update-time fields are display-only; getData and saveData fill them
		// from the row.
		updateByText.setEnabled(false);
		this.updateByText.setBounds(90, 330, 90, 23);
		this.contentLayeredPane.add(updateByText, JLayeredPane.DEFAULT_LAYER);
		updateTimeLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		updateTimeLabel.setText("at");
		updateTimeLabel.setBounds(190, 330, 50, 20);
		this.contentLayeredPane.add(updateTimeLabel, JLayeredPane.DEFAULT_LAYER);
		updateTimeText.setText("20100101");
		updateTimeText.setEnabled(false);
		this.updateTimeText.setBounds(260, 330, 190, 20);
		this.contentLayeredPane.add(updateTimeText, JLayeredPane.DEFAULT_LAYER);
		
		currencyName.setText("RMB");
		currencyName.setBounds(190, 170, 140, 20);
		this.contentLayeredPane.add(currencyName, JLayeredPane.DEFAULT_LAYER);
		
		saveButton.setText("Save");
		saveButton.addActionListener(new ActionListener() {			
            public void actionPerformed(ActionEvent evt) {
                saveButtonActionPerformed(evt);
            }
        });
		
		restoreButton.setText("Restore/Setup complete");
		restoreButton.addActionListener(new ActionListener() {			
            public void actionPerformed(ActionEvent evt) {
                restoreButtonActionPerformed(evt);
            }
        });
		
		deleteButton.setText("Delete");
		deleteButton.addActionListener(new ActionListener() {			
            public void actionPerformed(ActionEvent evt) {
                deleteButtonActionPerformed(evt);
            }
        });
		// Only the top-level parts are laid out here: title and mode row, code row, the layered
		// pane that grows with the panel, and the button row.
		GroupLayout layout = new GroupLayout(this);
		setLayout(layout);
		layout.setHorizontalGroup(
			layout.createParallelGroup(GroupLayout.Alignment.LEADING)
			.addGroup(layout.createSequentialGroup()
				.addContainerGap()
				.addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
					.addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
						.addComponent(titleLabel, GroupLayout.PREFERRED_SIZE, 348, GroupLayout.PREFERRED_SIZE)
						.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, 305, Short.MAX_VALUE)
						.addComponent(modeLabel, GroupLayout.PREFERRED_SIZE, 78, GroupLayout.PREFERRED_SIZE)
						.addGap(20, 20, 20))
					.addGroup(layout.createSequentialGroup()
						.addGap(9, 9, 9)
						.addComponent(codeLabel, GroupLayout.PREFERRED_SIZE, 101, GroupLayout.PREFERRED_SIZE)
						.addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
						.addComponent(companyCombo, GroupLayout.PREFERRED_SIZE, 77, GroupLayout.PREFERRED_SIZE)
						.addContainerGap())
					.addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
						.addGroup(layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
							.addComponent(contentLayeredPane, GroupLayout.DEFAULT_SIZE, 707, Short.MAX_VALUE)
							.addGroup(layout.createSequentialGroup()
								.addComponent(saveButton, GroupLayout.PREFERRED_SIZE, 80, GroupLayout.PREFERRED_SIZE)
								.addGap(18, 18, 18)
								.addComponent(deleteButton, GroupLayout.PREFERRED_SIZE, 80, GroupLayout.PREFERRED_SIZE)
								.addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
								.addComponent(restoreButton, GroupLayout.PREFERRED_SIZE, 101, GroupLayout.PREFERRED_SIZE)))
						.addGap(44, 44, 44))))
		);
		layout.setVerticalGroup(
			layout.createParallelGroup(GroupLayout.Alignment.LEADING)
			.addGroup(layout.createSequentialGroup()
				.addContainerGap()
				.addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
					.addComponent(modeLabel, GroupLayout.PREFERRED_SIZE, 28, GroupLayout.PREFERRED_SIZE)
					.addComponent(titleLabel))
				.addGap(18, 18, 18)
				.addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
					.addComponent(companyCombo, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
					.addComponent(codeLabel))
				.addGap(15, 15, 15)
				.addComponent(contentLayeredPane, GroupLayout.DEFAULT_SIZE, 374, Short.MAX_VALUE)
				.addGap(18, 18, 18)				
				.addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
					.addComponent(deleteButton)
					.addComponent(saveButton)
					.addComponent(restoreButton))
				.addContainerGap())
		);
		// Gives the restore and save buttons the same height, even when their captions use
		// different fonts or lengths.
		layout.linkSize(SwingConstants.VERTICAL, new Component[]{restoreButton, saveButton});
	}
	
	private void restoreButtonActionPerformed(ActionEvent evt) {//in setup mode completes the setup, otherwise reloads the stored values
		if (this.ifSetup)
		{
			// In setup mode the data is validated and saved, then the row is looked up again; if
			// it is not there (the save failed), the method returns and the dialog stays open.
			if (validityChecking())
			{
				String code=((String)this.companyCombo.getSelectedItem()).toUpperCase();
	        	this.saveData(code);
	        	ArrayList<String> keyFields = new ArrayList<String>();
	        	ArrayList<Object> keyValues = new ArrayList<Object>();
	        	keyFields.add("Code");
	        	keyValues.add(code);
	        	if (!Check.isRecordExistFromDB(this.dbName, keyFields, keyValues))
	        		return;
	        	
	        	boolean addSuccess = false;
				// The new code is recorded as the System table's PrimaryCompany. The setup message
				// is shown either way, followed by a second message if that update failed.
				addSuccess = UpdateDB.updateDBData("System", null, null, "PrimaryCompany",code);
				JOptionPane.showMessageDialog(this,displayStrings.getString("setupMsg") );
				if (!addSuccess)
					JOptionPane.showMessageDialog(this,displayStrings.getString("setupMsg1") );
	        	// ok is read by showDialog after dispose ends the modal setVisible call, so true
	        	// is returned only by this path.
	        	this.ok=true;
	        	this.dialog.dispose();
			}
			return;
		}
		// Outside setup, restore asks for confirmation and then reloads the stored row, discarding
		// unsaved edits; an empty code does nothing.
		if (!((String)this.companyCombo.getSelectedItem()).equals(""))
		{
			String message=MessageFormat.format(this.errorMessages.getString("3-10003"), 
					  this.errorMessages.getString("Company"),(String)this.companyCombo.getSelectedItem());
			int result = JOptionPane.showConfirmDialog(this, message,"Confirmation", JOptionPane.YES_NO_OPTION);
			// OK_OPTION and YES_OPTION have the same value, so the Yes answer of this Yes/No
			// dialog passes the test.
			if(result==JOptionPane.OK_OPTION) 
	        {
				String companyCode=((String)this.companyCombo.getSelectedItem()).toUpperCase();
	        	this.getData(companyCode);
	        }
		}
		
	}
	
	private void logoRemoveButtonActionPerformed(ActionEvent evt) {
		// Asks for confirmation only when a logo is shown; with no logo the button does nothing.
		if (this.curLogo!=null)
		{
			String message=MessageFormat.format(this.errorMessages.getString("3-10004"), 
											    this.errorMessages.getString("Logo"),"");
			int result = JOptionPane.showConfirmDialog(this, message,"Confirmation", JOptionPane.YES_NO_OPTION);
			if(result==JOptionPane.OK_OPTION)
	        {
	        	this.removeLogo((String)this.companyCombo.getSelectedItem());
	        }
		}
	}
	/**remove the logo (i.e. write a single space into the column)
	 * 
	 * @param code
	 */
	private void removeLogo(String code) {
		// Clears the logo of an existing row by writing one space byte, which getData later reads
		// back as no image. For a code with no row yet, nothing is written and curLogo is left as
		// it is.
		this.logoPathLabel.setText("");
		try
		{
			DBConnection dbcon = new DBConnection();
			Connection conn = dbcon.getConnection(false);
			try {
				String sql = "SELECT * FROM " + this.dbName + " WHERE Code = ?";
				// A scrollable, updatable result set lets the Logo column be changed in place
				// through updateRow without a separate UPDATE statement.
				PreparedStatement stat = conn.prepareStatement(sql, ResultSet.TYPE_SCROLL_INSENSITIVE,ResultSet.CONCUR_UPDATABLE);
				stat.setString(1, code);
				ResultSet rs = stat.executeQuery();
				if(rs != null && rs.next())
				{
					byte[] logoBytes=new byte[1];
					logoBytes[0]=" ".getBytes()[0];
					rs.updateBytes("Logo", logoBytes);
					rs.updateRow();
					this.curLogo=null;
					this.repaint();
					String message=MessageFormat.format(this.errorMessages.getString("3-10005"), this.errorMessages.getString("Logo"),"");
					JOptionPane.showMessageDialog(this, message);
				}
				try {
					rs.close();
					stat.close();
					conn.close();
				} catch (SQLException e) {
					e.printStackTrace();
				}
			} catch (SQLException e1) {
				e1.printStackTrace();
			} 
		} catch (SQLException e) {
			 e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	private void logoChangeButtonActionPerformed(ActionEvent evt) {
		
		// getImageFile returns null when the chooser is cancelled, and the rest is then skipped.
		String fileName = getImageFile();
		
		if (fileName!=null) 
		{
			File file = new File(fileName);				
			if (file.exists())
			{				
				// Files of 64000 bytes or more, or whose lower-cased name does not match the
				// pattern, get the same limit message. Example: a 50000-byte logo.png passes and
				// its tooltip shows 48.83KB.
				if(file.length()<FILE_SIZE_LIMIT && fileName.toLowerCase().matches(".*((.jpg)|(.gif)|(.png))"))
				{	
					double fileSize = file.length();
					fileSize=fileSize/1024;
					logoPathLabel.setToolTipText(fileName+",Size:"+String.format("%,6.2f", fileSize)+"KB");
					// The picked image is saved to the row at once through saveLogo; for a new
					// code with no row yet it stays in curLogo and is stored by the next saveData.
					this.curLogo = Toolkit.getDefaultToolkit().getImage(fileName);	
					logoPathLabel.setText(fileName);
					this.repaint();
					this.saveLogo(((String)this.companyCombo.getSelectedItem()).toUpperCase());
				}
				else
				{
					String message=MessageFormat.format(errorMessages.getString("4-10114"), FILE_SIZE_LIMIT);
					JOptionPane.showMessageDialog(null, message);//exceed the limit!
				}				
			}
		} 
	}	
	
	/**update and save the logo
	 * 
	 * @param code
	 */
	private void saveLogo(String code) 
	{
		// Clears the path label, which also removes the path that the change action has just shown
		// there.
		this.logoPathLabel.setText("");
		try
		{
			DBConnection dbcon = new DBConnection();
			Connection conn = dbcon.getConnection(false);
			try {
				String sql = "SELECT * FROM " + this.dbName + " WHERE Code = ?";
				PreparedStatement stat = conn.prepareStatement(sql, ResultSet.TYPE_SCROLL_INSENSITIVE,ResultSet.CONCUR_UPDATABLE);
				stat.setString(1, code);
				ResultSet rs = stat.executeQuery();
				
				// Only an existing row is updated; a code without a row leaves the table unchanged
				// and shows no message.
				if(rs != null && rs.next())
				{
					byte[] logoBytes;
					if (this.curLogo!=null)
					{	
						ByteArrayOutputStream baos=new ByteArrayOutputStream(1024);
						BufferedImage bi = Converter.toBufferedImage(this.curLogo);
						// The image is stored as JPEG whatever its source format; the Base64
						// encode and decode that follow return the same JPEG bytes that are
						// written to the column.
						ImageIO.write(bi, "jpg", baos);
						baos.flush();			
						String base64String=Base64.encode(baos.toByteArray());
						baos.close();
					
						logoBytes=Base64.decode(base64String);
					}
					else
					{
						// With no logo, a single space byte is stored instead, and the path label
						// reports that a blank logo was saved.
						logoBytes=new byte[1];
						logoBytes[0]=" ".getBytes()[0];
						String message = this.errorMessages.getString("JustSavedaBlank")+this.errorMessages.getString("Logo");
						this.logoPathLabel.setText(message);
					}	
					rs.updateBytes("Logo", logoBytes);
					rs.updateRow();
					String message = this.errorMessages.getString("UpdateSuccess")+"("+this.errorMessages.getString("Logo")+")";
					JOptionPane.showMessageDialog(this, message);
				}
				try {
					rs.close();
					stat.close();
					conn.close();
				} catch (SQLException e) {
					e.printStackTrace();
				}
			} catch (SQLException e1) {
				e1.printStackTrace();
			}
		} catch (SQLException e) {
			 e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	/**
	 * @return a abs path name of the image file
	 */
	private String getImageFile() {
		// Starts the chooser in the location named by the path label if that path exists;
		// otherwise, with null, JFileChooser opens its default directory.
		File file = new File(this.logoPathLabel.getText().trim());
		if (!file.exists()) 
			file = null;	
		JFileChooser fc = new JFileChooser(file);
		fc.setFileFilter(new FileFilter() {
			public boolean accept(File f)
			{
				if (f.isDirectory())  
					return true;
				String name = f.getName();
				// Names are lower-cased before matching, so LOGO.PNG is offered as well as
				// logo.png; directories stay visible for navigation.
				if (name.toLowerCase().matches(".*((.jpg)|(.gif)|(.png))") )  
					return true;
				else
					return false;
			}
			public String getDescription() 
			{
				return "Image files (*.jpg, *.gif, *.png)";
			}
		});
		
		int result = fc.showOpenDialog(null);
		// Returns the chosen path only when the user approves; cancel or closing the chooser
		// returns null.
		if (result == JFileChooser.APPROVE_OPTION) {
			file = fc.getSelectedFile();
			String path = file.getPath();
			return path;
		}
		return null;
	}
	
	private void logoOutputButtonActionPerformed(ActionEvent evt) 
	{
		// Exporting needs an image in memory; otherwise the path label shows a short notice
		// instead.
		if (this.curLogo!=null)
		{
			this.outputLogo((String)this.companyCombo.getSelectedItem());
		}
		else 
		{
			this.logoPathLabel.setText("No logo file, cannot output.");
		}
	}
	
	private void outputLogo(String code) 
	{
		JFileChooser fc = new JFileChooser(new File(this.logoPathLabel.getText()));
		fc.setFileFilter(new FileFilter() { 
			public boolean accept(File f)
			{
				if (f.isDirectory())  
					return true;
				String name = f.getName();
				// Unlike getImageFile, this filter matches names without lower-casing them, so
				// files with upper-case extensions are not listed.
				if (name.matches(".*((.jpg)|(.gif)|(.png))") )  
					return true;
				else
					return false;
			}
			public String getDescription() 
			{
				return "Image files (*.jpg, *.gif, *.png)";
			}
		});
		
		// Proposes a default name from the selected code, for example ABC_logo.jpg for code ABC.
		fc.setSelectedFile(new File(code+"_logo"+".jpg"));
		
		int result = fc.showSaveDialog(fc);
		if (result==JFileChooser.APPROVE_OPTION) 
		{
			File file = fc.getSelectedFile();
			boolean save=true;
			String ext=null;
			String s=file.getName();  
			// The extension is taken after the last dot only if that dot is neither first nor
			// last. Example: logo gives no extension and becomes logo.jpg; logo. and .jpg also get
			// .jpg appended, giving logo..jpg and .jpg.jpg.
			int i = s.lastIndexOf('.');
			if (i>0 && i < s.length()-1)
				ext = s.substring(i+1).toLowerCase();
			if(ext==null) 
			{
				ext="jpg";
				file = new File(file.getPath()+"."+ext);	//no extension given, add jpg suffix	
			}
			// Names such as logo.bmp are refused with a message. The overwrite question below is
			// still asked for an existing file, but save stays false.
			if (!(ext.equalsIgnoreCase("jpg")||ext.equalsIgnoreCase("gif")||ext.equalsIgnoreCase("png"))) 
			{
				save=false;
				String message = MessageFormat.format(this.errorMessages.getString("2-10003"), s, "JPG, GIF,PNG");
				JOptionPane.showMessageDialog(this, message);				
			}
			// Declining to overwrite an existing file cancels the export.
			if(file.exists()) //ask before overwriting
			{
				String message=MessageFormat.format(this.errorMessages.getString("3-10006"), file.getName(),"");
				int result1=JOptionPane.showConfirmDialog(this, message,"Confirmation", JOptionPane.YES_NO_OPTION);
				if (result1!=JOptionPane.OK_OPTION)
					save=false;
			}		
			if (save) 
			{
				BufferedImage bufferedImage = Converter.toBufferedImage(this.curLogo);
				try {
					// The extension doubles as the ImageIO format name, so logo.png is written as
					// PNG and logo.jpg as JPEG.
					ImageIO.write(bufferedImage, ext, file);
					this.logoPathLabel.setText(file.getPath());
					this.logoPathLabel.setToolTipText(file.getPath());
				} catch (Exception e) {
					String message = MessageFormat.format(this.errorMessages.getString("4-10115"), file.getParent());
					message += e;
					JOptionPane.showMessageDialog(this, message);
				}				
			}
		}
		else 
		{
			System.out.println(" null");
		}
	}

	private void deleteButtonActionPerformed(ActionEvent evt) {
		String companyCode=((String)this.companyCombo.getSelectedItem()).toUpperCase();
		if (!companyCode.equals(""))
		{
			// The company stored as the System table's PrimaryCompany is refused with a message
			// before any confirmation is asked; the comparison ignores case.
			String systemCompany = Check.getStrFieldFromDB("System", null, null, "PrimaryCompany");
			if (companyCode.equalsIgnoreCase(systemCompany))
			{//the primary company cannot be deleted
				String message = MessageFormat.format(this.errorMessages.getString("4-10118a"), this.codeLabel.getText(), companyCode);
				JOptionPane.showMessageDialog(this, message);
				return;
			}
			String message = MessageFormat.format(this.errorMessages.getString("3-10004"), this.errorMessages.getString("Company"),companyCode);
			int result = JOptionPane.showConfirmDialog(this, message,"Confirmation", JOptionPane.YES_NO_OPTION);
			if(result==JOptionPane.OK_OPTION) 
	        {
	        	this.deleteCompany(companyCode);
	        }
		}
	}
	private void deleteCompany(String companyCode) {
		this.logoPathLabel.setText("");
		try
		{
			DBConnection dbcon = new DBConnection();
			Connection conn = dbcon.getConnection(false);
			try {
				// The code is bound as a parameter; the statement returns how many company rows
				// were removed.
				String sql = "DELETE FROM " + this.dbName + " WHERE Code = ?";
				PreparedStatement stat = conn.prepareStatement(sql, ResultSet.TYPE_SCROLL_INSENSITIVE,ResultSet.CONCUR_UPDATABLE);
				stat.setString(1, companyCode);
				int records = stat.executeUpdate();
				// Only when a row was deleted is the logo cleared, success reported and the code
				// removed from the combo; removing the selected item changes the selection, which
				// fires the item listener.
				if (records>0)
				{
					byte[] logoBytes;					
					logoBytes=new byte[1];
					logoBytes[0]=" ".getBytes()[0];
					this.curLogo=null;
					String message = MessageFormat.format(this.errorMessages.getString("3-10005"), this.errorMessages.getString("Company"),companyCode);
					JOptionPane.showMessageDialog(this, message);
					this.companyCombo.removeItem(companyCode);
					this.repaint();
				}
				// The company's booleansettings rows are deleted even when no company row matched
				// the code.
				String sqlBS = "DELETE FROM booleansettings WHERE CompanyCode=?";
				PreparedStatement statBS = conn.prepareStatement(sqlBS);
				statBS.setString(1, companyCode);
				records = statBS.executeUpdate();
				try {
					statBS.close();
					stat.close();
					conn.close();
				} catch (SQLException e) {
					e.printStackTrace();
				}
			} catch (SQLException e1) {
				e1.printStackTrace();
			}
		} catch (SQLException e) {
			 e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	private void saveButtonActionPerformed(ActionEvent evt) {
		// Saves only when validityChecking passes; the code is upper-cased so that it matches the
		// stored form used by saveData and getData.
		if (this.validityChecking())
		{
			String code=((String)this.companyCombo.getSelectedItem()).toUpperCase();
        	this.saveData(code);
		}
	}
	
	/**
	 * @return whether the entered data may be saved
	 */
	private boolean validityChecking()
	{
		// Checks run in order: empty code, code longer than the Code column, a currency not
		// allowed by stock balances, and a non-empty email; only the first failing one reports.
		// The name check below runs in every case.
		boolean save=true;
		String companyCode="";
		if (this.companyCombo.getSelectedItem()!=null)
			companyCode=((String)this.companyCombo.getSelectedItem()).toUpperCase();	
		Check check = new Check(this.curUser);
		if (companyCode.equals(""))
		{
			String message = MessageFormat.format(this.errorMessages.getString("4-10101"), 
												  this.errorMessages.getString("Company"));
			JOptionPane.showMessageDialog(this,message);
			save=false;
			this.companyCombo.requestFocus();
		}
		else if (companyCode.length()>this.keyFieldLength)
		{
			String message = MessageFormat.format(this.errorMessages.getString("4-10112"), companyCode.length(),this.keyFieldLength);
			JOptionPane.showMessageDialog(this, message);
			save=false;
			this.keyComboEditor = (JTextComponent) this.companyCombo.getEditor().getEditorComponent();
			this.keyComboEditor.selectAll();
			this.companyCombo.requestFocus();
		}
		else if (!allowToChangeCurrency((String)this.baseCurrencyCombo.getSelectedItem()))
		{
			save=false;
			this.baseCurrencyCombo.requestFocus();
			String message = MessageFormat.format(this.errorMessages.getString("4-10137c"),this.baseCurrencyLabel.getText(),
												  (String)this.baseCurrencyCombo.getSelectedItem(),companyCode);
			JOptionPane.showMessageDialog(null, message,errorMessages.getString("4-10001"),JOptionPane.ERROR_MESSAGE);				
		}
		else if (!this.emailText.getText().equals(""))
		{
			// An invalid email returns false at once, skipping the name check, and leaves the
			// field selected and focused.
			if (!check.isValidOfEmailAddress(this.emailText.getText()))
			{
				this.emailText.selectAll();
				this.emailText.requestFocus();
				return false;
			}
		}
		// An empty name blocks saving and moves focus to the name field; no message is shown from
		// here.
		if (this.nameText.getText().equals(""))
		{
			save=false;
			this.nameText.requestFocus();
		}
		return save;
	}
	/**Updates the company record or inserts it together with its boolean settings.
	 * @param code
	 */
	private void saveData(String code)
	{
        try
        {
        	DBConnection dbcon = new DBConnection();
			Connection conn = dbcon.getConnection(false);
			try {
				// A scrollable, updatable result set lets the same query either update the found
				// row or insert a new one through moveToInsertRow.
				String sql = "SELECT * FROM " + dbName + " WHERE Code = ?";
				PreparedStatement stat = conn.prepareStatement(sql, ResultSet.TYPE_SCROLL_INSENSITIVE,ResultSet.CONCUR_UPDATABLE);
				stat.setString(1, code);
				ResultSet rs = stat.executeQuery();				
				// One timestamp string is used for the company row and for the copied boolean
				// settings, so both carry the same update time.
				String todayDateTime=Converter.toMySQLDateTime(new Date(), false);
				
				// An existing row is updated field by field and written with one updateRow call;
				// no row means an insert below.
				if(rs != null && rs.next())
				{
					rs.updateString("Name", this.nameText.getText());
					rs.updateString("NameInForeign1", this.nameF1Text.getText());
					rs.updateString("NameInForeign2", this.nameF2Text.getText());
					rs.updateString("Address", this.addressText.getText());
					// With an empty currency list, an empty string is stored instead of reading a
					// null selection.
					if (this.baseCurrencyCombo.getItemCount()>0)
						rs.updateString("BaseCurrency", (String)this.baseCurrencyCombo.getSelectedItem());
					else
						rs.updateString("BaseCurrency", "");
					rs.updateString("Tel", this.telText.getText());
					rs.updateString("Fax", this.faxText.getText());
					rs.updateString("WebSite", this.webText.getText());
					rs.updateString("email", this.emailText.getText());
					
					byte[] logoBytes;
					// The logo is encoded the same way as in saveLogo: JPEG bytes for an image, or
					// one space byte when there is none.
					if (this.curLogo!=null)
					{	
						ByteArrayOutputStream baos=new ByteArrayOutputStream(1024);
						BufferedImage bi = Converter.toBufferedImage(this.curLogo);
						ImageIO.write(bi, "jpg", baos);
						baos.flush();			
						String base64String=Base64.encode(baos.toByteArray());
						baos.close();
					
						logoBytes=Base64.decode(base64String);
					}
					else
					{
						logoBytes=new byte[1];
						logoBytes[0]=" ".getBytes()[0];
						String message = this.errorMessages.getString("JustSavedaBlank")+this.errorMessages.getString("Logo");
						this.logoPathLabel.setText(message);
					}	
					rs.updateBytes("Logo", logoBytes);
					rs.updateString("UpdateBy", this.curUser.getUserName());
					rs.updateString("UpdateTime", todayDateTime);
					rs.updateRow();
					JOptionPane.showMessageDialog(this, errorMessages.getString("UpdateSuccess"));
					//update the information on the form
					this.updateByText.setText(this.curUser.getUserName());
					// UpdateTime is read back from the updated row, so the form shows the
					// timestamp as the database returns it.
					this.updateTimeText.setValue(rs.getTimestamp("UpdateTime"));
				}
				else 
				{
					// An empty code inserts nothing; validityChecking already blocks empty codes
					// before this point.
					if (!code.equals(""))
					{
						rs.moveToInsertRow();
						rs.updateString("Code", code);
						rs.updateString("Name", this.nameText.getText());
						rs.updateString("NameInForeign1", this.nameF1Text.getText());
						rs.updateString("NameInForeign2", this.nameF2Text.getText());
						rs.updateString("Address", this.addressText.getText());
						if (this.baseCurrencyCombo.getItemCount()>0)
							rs.updateString("BaseCurrency", (String)this.baseCurrencyCombo.getSelectedItem());
						else
							rs.updateString("BaseCurrency", "");
						rs.updateString("Tel", this.telText.getText());
						rs.updateString("Fax", this.faxText.getText());
						rs.updateString("WebSite", this.webText.getText());
						rs.updateString("email", this.emailText.getText());
						
						byte[] logoBytes;
						if (this.curLogo!=null)
						{	
							ByteArrayOutputStream baos=new ByteArrayOutputStream(1024);
							BufferedImage bi = Converter.toBufferedImage(this.curLogo);
							ImageIO.write(bi, "jpg", baos);
							baos.flush();			
							String base64String=Base64.encode(baos.toByteArray());
							baos.close();
						
							logoBytes=Base64.decode(base64String);
						}
						else
						{
							logoBytes=new byte[1];
							logoBytes[0]=" ".getBytes()[0];
							String message = this.errorMessages.getString("JustSavedaBlank")+this.errorMessages.getString("Logo");
							this.logoPathLabel.setText(message);
						}	
						rs.updateBytes("Logo", logoBytes);
						rs.updateString("UpdateBy", this.curUser.getUserName());
						rs.updateString("UpdateTime", todayDateTime);
						
						rs.insertRow();
						// Returns the cursor from the insert row so that the result set can be
						// closed normally.
						rs.moveToCurrentRow();
						this.companyCombo.addItem(code);
						// In normal mode, selecting the new code fires the item listener, which
						// reloads the just-inserted row through getData.
						this.companyCombo.setSelectedItem(code);
						
						//copy the default boolean settings for the new company
						String sqlBS = "DELETE FROM booleansettings WHERE CompanyCode=?";
						PreparedStatement statBS = conn.prepareStatement(sqlBS);
						statBS.setString(1, code);
						// Existing rows for the code are removed first so that the copy below does
						// not add a second set of settings.
						int records = statBS.executeUpdate();
						statBS.close();
						// This UPDATE has no WHERE clause, so every row of boolsetoriginal is
						// stamped with the new code, user and time before being copied.
						sqlBS = "UPDATE boolsetoriginal SET CompanyCode=?, "
								+ "UpdateBy=?, "
								+ "UpdateTime=?";
						statBS = conn.prepareStatement(sqlBS);
						statBS.setString(1, code);
						statBS.setString(2, this.curUser.getUserName());
						statBS.setString(3, todayDateTime);
						records = statBS.executeUpdate();
						statBS.close();
						// INSERT ... SELECT * copies the columns by position, so booleansettings
						// and boolsetoriginal must have the same column order.
						sqlBS = "INSERT INTO booleansettings SELECT * FROM boolsetoriginal";
						statBS = conn.prepareStatement(sqlBS);
						records = statBS.executeUpdate();
						statBS.close();
						JOptionPane.showMessageDialog(this, errorMessages.getString("AddSuccess"));
						this.modeLabel.setText(displayStrings.getString("Modify"));
					}
				}				
				try {
					rs.close();
					stat.close();
					conn.close();
				} catch (SQLException e) {
					e.printStackTrace();
				}
			} catch (SQLException e1) {
				// SQL failures inside the save are shown to the user with the exception text as
				// well as printed.
				JOptionPane.showMessageDialog(this, errorMessages.getString("4-10113")+"\n"+e1);
				e1.printStackTrace();
			} finally {
				conn.close();
			}
		} catch (SQLException e) {
			JOptionPane.showMessageDialog(this, errorMessages.getString("4-10113")+"\n"+e);
			 e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	public boolean showDialog(Component parent, String title) {
		// ok is reset on every call, so each showing of the dialog returns false unless setup is
		// completed during it.
		ok = false;
		Frame owner = null;       
		// The owner is the parent itself if it is a Frame, otherwise its nearest Frame ancestor.
		if (parent instanceof Frame)
		{      
			owner = (Frame) parent;      
		}      
		else      
		{      
			owner = (Frame) SwingUtilities.getAncestorOfClass(Frame.class, parent);
		}
		
		// The dialog is built once and reused while the owner stays the same; a different owner
		// gets a new modal dialog holding this panel.
		if (dialog == null || dialog.getOwner() != owner) {
			dialog = new JDialog(owner, true);
			dialog.add(this);

			Toolkit tool = Toolkit.getDefaultToolkit();			
			tool.getScreenSize();
			int width = dialog.getPreferredSize().width;
			int height = dialog.getPreferredSize().height;
			// Placed 15 pixels right of and 35 pixels below the owner's top-left corner.
			dialog.setLocation(owner.getX()+15, owner.getY()+35);//offset from the owner window
			dialog.setResizable(false);			
			dialog.getRootPane().setDefaultButton(okButton);
			dialog.pack();
		// Closing the window with its close control ends the whole JVM through System.exit, so
		// that path never returns to the caller.
		dialog.addWindowListener(new WindowAdapter() 
		{
			@Override
			public void windowClosing(WindowEvent event) 
			{
				ok = false;
				System.exit(0);
			}
		});
		}
		
		dialog.setTitle(title);
		// The dialog is modal, so this call blocks until the dialog is disposed, for example when
		// setup completes.
		dialog.setVisible(true);
		if (!ok)
			System.out.println("Problem: ");
		// The name and code are captured after the dialog closes, for the two getters; both return
		// null until showDialog has returned once.
		this.companyName=this.nameText.getText();
		this.companyCode=(String)this.companyCombo.getSelectedItem();
		return ok;
	}
	
	public String getCompany()
	{
		return this.companyName;
	}
	public String getCompanyCode()
	{
		return this.companyCode;
	}
	
	/**
	 * Set true only by completing setup in restoreButtonActionPerformed; showDialog returns it.
	 */
	private boolean ok = false;	
	
	private JButton okButton;	
	private JDialog dialog;
	
	private String companyName;
	private String companyCode;
	/**
	 * Limit in bytes, compared with File.length; logo files of 64000 bytes or more are refused.
	 */
	private final int FILE_SIZE_LIMIT=64000;
	private JLabel addressLabel;
	private JTextField addressText;
	private JComboBox baseCurrencyCombo;
	private JLabel baseCurrencyLabel;
	private JLabel codeLabel;
	/**
	 * Holds the company codes; it is made editable only in add mode, where its typed text is the
	 * new code.
	 */
	private JComboBox companyCombo;
	private JLayeredPane contentLayeredPane;
	private JLabel currencyName;
	private JButton deleteButton;
	private JLabel emailLabel;
	private JTextField emailText;
	private JLabel faxLabel;
	private JTextField faxText;
	private JButton logoChangeButton;
	private JButton logoOutputButton;
	/**
	 * Shows either the last logo file path or a status message; when it holds a message,
	 * getImageFile's existence check fails and the chooser opens in its default directory.
	 */
	private JLabel logoPathLabel;
	private JButton logoRemoveButton;
	/**
	 * Reports Add, Modify or Inquiry; getData colours it red in add mode and uses the normal text
	 * colour otherwise.
	 */
	private JLabel modeLabel;
	private JLabel nameF1Label;
	private JTextField nameF1Text;
	private JLabel nameF2Label;
	private JTextField nameF2Text;
	private JLabel nameLabel;
	private JTextField nameText; 
	private JButton restoreButton;
	private JButton saveButton;
	private JPanel showLogoPanel;
	private JLabel telLabel;
	private JTextField telText;
	private JLabel titleLabel;
	private JLabel updateByLabel;
	private JTextField updateByText;
	private JLabel updateTimeLabel;
	private JFormattedTextField updateTimeText;
	private JLabel webLabel;
	private JTextField webText;

}
