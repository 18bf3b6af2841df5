/*
 * Shows a modal-capable About dialog with localized credit text, edition and version lines, and
 * two clickable web labels. The constructor builds the Swing components, loads the About and
 * ErrorFile bundles for the user's locale, fills the text area, then applies fonts and labels and
 * places the dialog near the parent's top right. Edition and upgrade status come from Security and
 * from a CheckSum value read from the System table. Hovering over a web label turns it red,
 * leaving restores the system text color, and pressing it opens the matching address from
 * Constants.
 */
package inventory.inquiry;

import java.awt.Color;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.Frame;
import java.awt.SystemColor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.text.MessageFormat;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.LayoutStyle;
import javax.swing.SwingConstants;

import welleria.Class.Check;
import welleria.Class.Constants;
import welleria.Entity.Security;
import welleria.Entity.User;

public class About extends JDialog 
{
	private User curUser; 
	private ResourceBundle displayStrings;
	private ResourceBundle errorMessages;
	/**
	 * Plain font built in updateDisplay and shared by the version, refer and "&" labels.
	 */
	private Font font;

    
	/** Creates new form About */
    public About(Frame parent, boolean modal, User user) 
    {
        super(parent, modal);
        curUser = user;
        // initComponents must run first, since setComponents and updateDisplay write to the fields
        // it creates. The bundles must be loaded before either of those two calls.
        initComponents();
        
        displayStrings = ResourceBundle.getBundle("About", curUser.getLocale());
        errorMessages = ResourceBundle.getBundle("ErrorFile", curUser.getLocale());
        setComponents();
        updateDisplay();		
		
        int locX = 0;
        int locY = 0;
        if (parent != null)
        {
            // The dialog's right edge is lined up with the parent's, but never left of the parent:
            // a parent at x=100 and 800 wide with a 650-wide dialog gives locX 250. Without a
            // parent the dialog sits at (0, 50).
            locX = parent.getX() + Math.max(0, parent.getWidth() - this.getWidth());
            locY = parent.getY();
        }
        
        setLocation(locX, locY + 50);
        aboutTextArea.select(0, 0);	// avoid default text selection (on titleLine) in aboutTextArea
    }
    
    private void updateDisplay() 
    {
		String fontType = displayStrings.getString("font");
		// The size entries must parse as integers, otherwise Integer.parseInt throws and the
		// constructor fails.
		int fontSize = Integer.parseInt(displayStrings.getString("fontSize"));
		String fontEng = displayStrings.getString("EnglishFont");
		int fontSizeEng = Integer.parseInt(displayStrings.getString("EnglishFontSize"));
		Font titleFont = new Font(fontType, Font.BOLD, fontSize + 6);
		font = new Font(fontType, Font.PLAIN, fontSize);
		Font subFont = new Font(fontType, Font.BOLD, fontSize);			
	
    	aboutTextArea.setFont(subFont);
    	// The title comes from the component name, not from a bundle entry.
    	setTitle(this.getName());
        referLabel.setText(displayStrings.getString("referLabel"));
        webCnLabel.setToolTipText(Constants.dcWebCn);
        webCnLabel.setText(displayStrings.getString("urlLabelcn"));
        webEnLabel.setToolTipText(Constants.dcWebEn);
        webEnLabel.setText(displayStrings.getString("urlLabel"));
        versionLabel.setFont(font);
        referLabel.setFont(font);
        webCnLabel.setFont(subFont);
        webEnLabel.setFont(subFont);
        andLabel.setFont(font);

		String type = "";
		String ifUpgrade = "";
		if (Security.isFreeEdition())
		{
			type = errorMessages.getString("FreeEdition");
		}
		else
		{
			type = errorMessages.getString("PaidEdition");
			String checkSum = Check.getStrFieldFromDB("System", null, null, "CheckSum");
			// A CheckSum of 30 characters or fewer adds no upgrade note. A longer one adds it only
			// when its character at index 28 is "U".
			if (!(checkSum.length()>30)) {/*not up-gradable*/}
    		else if (checkSum.substring(28,29).equals("U")) ifUpgrade = "(" + errorMessages.getString("UpgradeVersion") + ")";
		}
	    // The version line holds the edition text and the program version plus any upgrade note.
	    // The database version is appended from a second message pattern.
	    String version = MessageFormat.format(errorMessages.getString("version"), type, Security.getVersion(true) + ifUpgrade);
		version += MessageFormat.format(errorMessages.getString("dbVersion"), Security.getVersion(false));

        versionLabel.setText(version);

        okButton.setText(displayStrings.getString("okButton"));
    }
    
	private void setComponents()
	{
		// Each entry is wrapped in newlines, so consecutive entries are separated by a blank line.
		// The order of the appends is the order shown.
		aboutTextArea.append("\n" + displayStrings.getString("TitleLine") + "\n");
		aboutTextArea.append("\n" + displayStrings.getString("Line1") + "\n");
		aboutTextArea.append("\n" + displayStrings.getString("Line2") + "\n");
		aboutTextArea.append("\n" + displayStrings.getString("Line3") + "\n");
		aboutTextArea.append("\n" + displayStrings.getString("copyright") + "\n");
		aboutTextArea.append("\n" + displayStrings.getString("copyright1") + "\n");
		aboutTextArea.append("\n" + displayStrings.getString("copyright1a") + "\n");
		aboutTextArea.append("\n" + displayStrings.getString("copyright1b") + "\n");
		aboutTextArea.append("\n" + displayStrings.getString("copyright2") + "\n");
		aboutTextArea.append("\n" + displayStrings.getString("copyright3") + "\n");
		aboutTextArea.append("\n" + displayStrings.getString("copyright4") + "\n");
		aboutTextArea.append("\n" + displayStrings.getString("copyright5") + "\n");
		aboutTextArea.append("\n" + displayStrings.getString("copyright6") + "\n");

		// Wrapping keeps long localized lines inside the 613-wide scroll pane, and read-only mode
		// stops the user from editing the credits.
		aboutTextArea.setLineWrap(true);
		aboutTextArea.setEditable(false);
		        
	}
	
    public int getReturnStatus() 
    {
        return returnStatus;
    }
    
	/** The get curLocale function of the About class. */
	public Locale getCurLocale()
	{
		return curUser.getLocale();
	}
    
    /**
     * Possible values of getReturnStatus; returnStatus starts at RET_CANCEL.
     */
    public static final int RET_CANCEL = 0;
    public static final int RET_OK = 1;
    
    /** This method is called from within the constructor to
     * initialize the form.
     */
    private void initComponents()
    {
        jScrollPane1 = new JScrollPane();
        aboutTextArea = new JTextArea();
        okButton = new JButton();
        versionLabel = new JLabel();
        referLabel = new JLabel();
        webEnLabel = new JLabel();
        webCnLabel = new JLabel();
        andLabel = new JLabel();
        // The window close control goes through closeDialog to doClose, which hides and disposes
        // the dialog.
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent evt) {
                closeDialog(evt);
            }
        });

        aboutTextArea.setColumns(20);
        aboutTextArea.setRows(5);
        jScrollPane1.setViewportView(aboutTextArea);

        okButton.setText("OK");
        okButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                okButtonActionPerformed(evt);
            }
        });

        versionLabel.setText(" ");

        referLabel.setText("Refer to:");

        // The two web labels share one handling pattern: a move turns the label red, an exit
        // restores the color, and a press opens its address.
        webEnLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        webEnLabel.setText("English Web");
        webEnLabel.addMouseListener(new MouseAdapter() {
            public void mouseExited(MouseEvent evt) {
					webEnLabelMouseExited(evt);
					}
            public void mousePressed(MouseEvent evt) {
					webEnLabelMousePressed(evt);
            		}
        });
        webEnLabel.addMouseMotionListener(new MouseMotionAdapter(){
            public void mouseMoved(MouseEvent evt) {
            		webEnLabelMouseMoved(evt);
				}
		});

        webCnLabel.setText("Chinese Web");
        webCnLabel.addMouseListener(new MouseAdapter() {
            public void mouseExited(MouseEvent evt) {
					webCnLabelMouseExited(evt);
            		}
            public void mousePressed(MouseEvent evt) {
					webCnLabelMousePressed(evt);
            		}
        });
        webCnLabel.addMouseMotionListener(new MouseMotionAdapter(){
            public void mouseMoved(MouseEvent evt) {
            		webCnLabelMouseMoved(evt);
				}
		});

        andLabel.setText("&");

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        // Horizontally, the version label and scroll pane stretch from 613 wide. Below them, the
        // refer label is followed by a column holding the OK button pushed to the right and the
        // English, "&" and Chinese labels in a row.
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(versionLabel, GroupLayout.DEFAULT_SIZE, 613, Short.MAX_VALUE)
                    .addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 613, Short.MAX_VALUE)
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(referLabel, GroupLayout.PREFERRED_SIZE, 72, GroupLayout.PREFERRED_SIZE)
                        .addGap(3)
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addGroup(layout.createSequentialGroup()
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, 463, Short.MAX_VALUE)
                                .addComponent(okButton, GroupLayout.PREFERRED_SIZE, 75, GroupLayout.PREFERRED_SIZE))
                            .addGroup(layout.createSequentialGroup()
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(webEnLabel)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(andLabel)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(webCnLabel, GroupLayout.PREFERRED_SIZE, 122, GroupLayout.PREFERRED_SIZE)))))
                .addContainerGap())
        );
        // Vertically, the 285-high text area comes first, then the version line, then the
        // baseline-aligned refer and web labels, then the 25-high OK button.
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jScrollPane1, GroupLayout.PREFERRED_SIZE, 285, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(versionLabel)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(webEnLabel)
                    .addComponent(andLabel)
                    .addComponent(webCnLabel)
                    .addComponent(referLabel, GroupLayout.DEFAULT_SIZE, 25, Short.MAX_VALUE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(okButton, GroupLayout.PREFERRED_SIZE, 25, GroupLayout.PREFERRED_SIZE)
                .addContainerGap())
        );

        // pack sets the dialog size here, and the constructor's placement depends on it because it
        // reads getWidth.
        pack();
    }
    
	private void webCnLabelMousePressed (MouseEvent evt) 
	{
		Check.openURL(Constants.dcWebCn);
	}
	
	private void webCnLabelMouseMoved(MouseEvent evt)
	{
		JLabel label = (JLabel) evt.getSource();
		// Red marks the label under the pointer; the matching exit handler undoes it.
		label.setForeground(Color.red);
	}
	private void webCnLabelMouseExited(MouseEvent evt)
	{
		JLabel label = (JLabel) evt.getSource();
		label.setForeground(SystemColor.controlText);
	}

	private void webEnLabelMousePressed (MouseEvent evt) 
	{
		Check.openURL(Constants.dcWebEn);
	}
	private void webEnLabelMouseExited(MouseEvent evt)
	{
		JLabel label = (JLabel) evt.getSource();
		label.setForeground(SystemColor.controlText);
	}
	private void webEnLabelMouseMoved(MouseEvent evt)
	{
		JLabel label = (JLabel) evt.getSource();
		label.setForeground(Color.red);
	}
	
    
    private void okButtonActionPerformed(ActionEvent evt)
    {
        // OK only disposes the dialog. No windowClosing event fires, so listeners such as the one
        // added in main are not called.
        dispose();
    }
    
    /** Closes the dialog */
    private void closeDialog(WindowEvent evt)
    {
        doClose();
    }
    
    private void doClose() 
    {
        // Hides the dialog before releasing its resources.
        setVisible(false);
        dispose();
    }
    
    /**
     * @param args the command line arguments
     */
    public static void main(String args[]) 
    {
        // Runs the dialog on the event thread with a sample user in the default locale, for
        // standalone display.
        EventQueue.invokeLater(new Runnable() 
        {
            public void run() 
            {
				User myUser = new User();
				myUser.setLocale(Locale.getDefault());
				myUser.setUserName("SampleUser");
				myUser.setCompanyCode("XYZ");
				myUser.setOperator(true);
				myUser.setSecurityLevel("0");
                About dialog = new About(new JFrame(), true, myUser);
                dialog.addWindowListener(new WindowAdapter() 
                {
                    public void windowClosing(WindowEvent e) 
                    {
                        // Closing the window ends the program, since the hidden parent frame would
                        // otherwise keep it alive.
                        System.exit(0);
                    }
                });
                dialog.setVisible(true);
            }
        });
    }
    
    private JTextArea aboutTextArea;
    private JLabel andLabel;
    private JScrollPane jScrollPane1;
    private JButton okButton;
    private JLabel referLabel;
    private JLabel versionLabel;
    private JLabel webCnLabel;
    private JLabel webEnLabel;
    private int returnStatus = RET_CANCEL;

}
