/*
 * Builds a Swing panel that prints inventory product reports for a product code range: a product
 * list, product balances, year-to-date stock in/out and stock ageing, each in English, simplified
 * Chinese or traditional Chinese. The constructor loads the locale bundles, creates and lays out
 * the widgets, applies localized text and fonts, and then wires the listeners and fills the year
 * and language choices. Each print handler reads the from/to range, chooses one of three Printable
 * report classes from the selected language radio button, and prints through a PrinterJob once the
 * print dialog is confirmed. Ageing limits are loaded from the typelist table into eight text
 * fields by getAgeingDays. validateAgeDays parses and checks them into the shared ageDays array,
 * which is then either saved back or filtered and passed to the ageing report.
 */
package inventory.inquiry;

import java.awt.Component;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.text.DecimalFormat;
import java.text.MessageFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JLayeredPane;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.LayoutStyle.ComponentPlacement;
import javax.swing.SwingConstants;
import javax.swing.border.TitledBorder;

import welleria.Class.Check;
import welleria.Class.Constants;
import welleria.Class.SelectionOptions;
import welleria.Class.UpdateDB;
import welleria.Class.VerifierOfaNumber;
import welleria.Entity.Security;
import welleria.Entity.User;

public class ProductInfo extends JPanel{
	/**
	 * Lower-cased table names that the constructor passes to setComponents as its two table-name
	 * arguments.
	 */
	private String dbHeader="InventoryCurHeader".toLowerCase();
	private String dbDetail="InventoryCurDetail".toLowerCase();
	/**
	 * Screen labels from the InvOrderStrings bundle, loaded for the user's locale in
	 * setCurrentLocale; null until that call.
	 */
	private ResourceBundle displayStrings;
	/**
	 * Message texts from the ErrorFile bundle, also locale-specific; it supplies the prompts, the
	 * language button texts and every MessageFormat pattern used in the dialogs.
	 */
	private ResourceBundle errorMessages;
	/**
	 * Replaced by the constructor's user; its locale selects the bundles and its company code
	 * filters the year list.
	 */
	private User curUser=new User();
    /**
     * Eight ageing limits in days, one per ageDayNText field in order. Only validateAgeDays fills
     * this array, and saveButtonActionPerformed and printAgeRpt read it, so both call
     * validateAgeDays first.
     */
    private int []ageDays=new int[8];
    /**
     * Plain font at the locale size set in updateDisplay; it is reused for the titled borders that
     * are rebuilt later.
     */
    private Font   font;
    /**
     * Labels 1 to 8, each centred under the ageing field with the same number.
     */
    private JLabel No1;
    private JLabel No2;
    private JLabel No3;
    private JLabel No4;
    private JLabel No5;
    private JLabel No6;
    private JLabel No7;
    private JLabel No8;
    /**
     * Integer-format fields for the eight ageing limits, shown in agePane and shared with
     * getAgeingDays and validateAgeDays.
     */
    private JFormattedTextField ageDay1Text;
    private JFormattedTextField ageDay2Text;
    private JFormattedTextField ageDay3Text;
    private JFormattedTextField ageDay4Text;
    private JFormattedTextField ageDay5Text;
    private JFormattedTextField ageDay6Text;
    private JFormattedTextField ageDay7Text;
    private JFormattedTextField ageDay8Text;
    /**
     * Panel holding the ageing fields and their Save and Print buttons; it stays hidden until
     * callAgeingButton is pressed.
     */
    private JLayeredPane agePane;
    private JButton callAgeingButton;
    private JButton callYTDButton;
    private JRadioButton enRB;
    private JLabel fromProductLabel;
    private JTextField fromProductText;
    private ButtonGroup languageButtonGroup;
    private JLabel languageLabel;
    private JButton printAgeingButton;
    private JButton printProdBalButton;
    private JButton printProdListButton;
    private JButton printYTDButton;
    private JLabel promptLabel;
    private JButton saveButton;
    private JRadioButton scRB;
    private JRadioButton tcRB;
    private JLabel titleLabel;
    private JLabel toProductLabel;
    private JTextField toProductText;
    private JComboBox yearCombo;
    private JLabel yearLabel;
    /**
     * Panel holding the year choice and its Print button; it stays hidden until callYTDButton is
     * pressed.
     */
    private JLayeredPane ytdReportPane;
    
    public ProductInfo(User u) {
         curUser=u;   	
         // setCurrentLocale must run first because updateDisplay reads both bundles.
         // initComponents must run before updateDisplay and setComponents, which set text and
         // listeners on the widgets it creates.
         setCurrentLocale();
         initComponents();
         updateDisplay();
 		 setComponents(dbHeader,dbDetail);
 		 //按钮根据是否已安装模块，确定是否可用
 		 boolean freeEdition=false;
 		 // The free-edition flag is forwarded to the module check below.
 		 if(Security.isFreeEdition())
 			 freeEdition=true;
 		 // When the IV module check returns false, the balance and ageing buttons are hidden; the
 		 // product list and YTD buttons remain visible.
 		 if(!Security.checkInstalled("IV",freeEdition)){
 			printProdBalButton.setVisible(false);
			callAgeingButton.setVisible(false);
 		 }
    }

    //获得本地化信息：
    private void setCurrentLocale() {
    	 // getBundle throws MissingResourceException when no bundle matches, so a missing bundle
    	 // makes construction fail instead of leaving the labels blank.
    	 displayStrings=ResourceBundle.getBundle("InvOrderStrings",curUser.getLocale());
    	 errorMessages= ResourceBundle.getBundle("ErrorFile",curUser.getLocale()); 
   
    } 

    /**
     *  根据不同的Locale设置屏幕字体：
     */
    private void updateDisplay() {
		// The font sizes are read as text and parsed with Integer.parseInt, so a non-numeric
		// fontSize entry throws NumberFormatException during construction.
		String fontType=displayStrings.getString("font");
		int fontSize=Integer.parseInt(displayStrings.getString("fontSize"));
		
		String englishFontType=displayStrings.getString("EnglishFont");
		int EnglishFontSize=Integer.parseInt(displayStrings.getString("EnglishFontSize"));
						
		// The title is bold at the base size plus 4; for example, a fontSize of 12 gives a
		// 16-point title.
		Font titleFont=new Font(fontType, Font.BOLD, fontSize+4);
		font = new Font(fontType, Font.PLAIN, fontSize);
		Font englishFont = new Font(englishFontType, Font.PLAIN, EnglishFontSize);
		Font labelFont=new Font(fontType, Font.BOLD | Font.ITALIC, fontSize+2);
		// getComponents returns only direct children, so the two panes' children are walked
		// separately below. The title font is set afterwards so that it overrides this plain font.
		for ( Component component:getComponents())
			 component.setFont(font);
		for ( Component component:agePane.getComponents())
			 component.setFont(font);
		for ( Component component:ytdReportPane.getComponents())
			 component.setFont(font);
	    titleLabel.setFont(titleFont);
	    titleLabel.setText(displayStrings.getString("productInfoTitle"));
        fromProductLabel.setText(displayStrings.getString("fromProduct"));
        toProductLabel.setText(displayStrings.getString("toProduct"));
        promptLabel.setText((errorMessages.getString("0-10013")));
        printProdBalButton.setText(displayStrings.getString("printProdBalButton"));
        printProdListButton.setText(displayStrings.getString("printProdListButton"));
        callAgeingButton.setText(displayStrings.getString("printProdAgeingButton"));
        
		// A single verifier, built with the bounds 0 and Integer.MAX_VALUE, is shared by all eight
		// ageing fields.
		VerifierOfaNumber vLimit=new VerifierOfaNumber(0,Integer.MAX_VALUE,curUser);
        ageDay1Text.setInputVerifier(vLimit);
        ageDay2Text.setInputVerifier(vLimit);
        ageDay3Text.setInputVerifier(vLimit);
        ageDay4Text.setInputVerifier(vLimit);
        ageDay5Text.setInputVerifier(vLimit);
        ageDay6Text.setInputVerifier(vLimit);
        ageDay7Text.setInputVerifier(vLimit);
        ageDay8Text.setInputVerifier(vLimit);
        saveButton.setText(displayStrings.getString("SaveSetting"));
        printAgeingButton.setText(displayStrings.getString("printButton"));
        // The ageing pane starts with an empty title; getAgeingDays replaces it with a
        // default-setting or user-setting title each time the pane is opened.
        agePane.setBorder(BorderFactory.createTitledBorder(null,"", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, font)); 
        agePane.setVisible(false);
        ytdReportPane.setBorder(BorderFactory.createTitledBorder(null,"", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, font)); 
        // This second border replaces the one set on the previous line, so the pane's title comes
        // from the ytdPane string.
        ytdReportPane.setBorder(BorderFactory.createTitledBorder(null,displayStrings.getString("ytdPane"), TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, font)); 
        ytdReportPane.setVisible(false);
        printYTDButton.setText(displayStrings.getString("printButton"));
        callYTDButton.setText(displayStrings.getString("callYTDButton"));
        yearLabel.setText(displayStrings.getString("yearLabel"));
        languageLabel.setText(errorMessages.getString("ReportLanguage")); 
		enRB.setText(errorMessages.getString("EN"));	
		scRB.setText(errorMessages.getString("SC"));	
		tcRB.setText(errorMessages.getString("TC"));
	}
    
	/**
	 *   初始化各个控件的属性
	 * @param tableName
	 * @param detailTable
	 */
	private void setComponents(String tableName,String detailTable){
		//产品编码输入框属性
		fromProductText.setText("");
		// Releasing the mouse on the from field can open a product search. The search runs over
		// the Product table, matches ProductNo and Description, shows MPQ and UOM, is limited to
		// Status A, and is seeded with the field's current text.
		fromProductText.addMouseListener(new MouseAdapter(){
			    @Override
				public void mouseReleased(MouseEvent e){
      	    	 String tempOriginal=fromProductText.getText();  
      	    	 // 4 equals InputEvent.BUTTON3_MASK, so only a right-button release with no Shift,
      	    	 // Ctrl or Alt held opens the search; other clicks leave the field alone.
      	    	 if((e.getModifiers()==4)){
      	    	 // The field is cleared while the dialog is open; the original text is kept in
      	    	 // tempOriginal and put back if the search is cancelled.
      	    	 fromProductText.setText("");                            
      	    	 SelectionOptions	selection = null;       	     
				 // selection was set to null just above, so this block runs on every click and
				 // each right-click builds a new search dialog.
				 if (selection == null) { 
					String []searchFieldNames= {"ProductNo","Description"};
					String []fieldForShow= {"MPQ","UOM"};
					String search=tempOriginal;
					ArrayList<String> conditionList= new ArrayList<String>();
					ArrayList<Object> conditionValue=new ArrayList<Object>();
					conditionList.add("Status");
					conditionValue.add("A");					
					selection=new SelectionOptions("Product",searchFieldNames,fieldForShow,search,conditionList,conditionValue,curUser);					
				 }
				 // When a product is chosen it fills the from field and also an empty to field, so
				 // a single-product range needs only one search. Focus then moves to the next
				 // component.
				 if (selection.showDialog(null, displayStrings.getString("ProductSearch"))) {	 
					 fromProductText.setText(selection.getSelection());						
					 if(toProductText.getText().equals("")) {
						 toProductText.setText(fromProductText.getText());						 
					 }
					 fromProductText.requestFocus();	
				fromProductText.transferFocus();
			 }
				 else {
		        	 // A cancelled search restores the text that was there before the click.
		        	 fromProductText.setText(tempOriginal);
					 fromProductText.requestFocus();
		         }
			 }
	    }});
		fromProductText.setToolTipText(errorMessages.getString("0-10001"));
		// Pressing Enter in the from field copies its text into an empty to field in the same way,
		// then moves focus onward.
		fromProductText.addActionListener(new ActionListener(){
			    public void actionPerformed(ActionEvent e){
			    if(toProductText.getText().equals("")) {
				   toProductText.setText(fromProductText.getText());
			    }
         	   ((JTextField)e.getSource()).transferFocus();
             }
         });

		toProductText.setText("");
		// The to field uses the same right-click product search, but a choice here fills only the
		// to field.
		toProductText.addMouseListener(new MouseAdapter(){
			    @Override
				public void mouseReleased(MouseEvent e){
             	    	 String tempOriginal=toProductText.getText();  
             	    	 if((e.getModifiers()==4)){
             	    	 toProductText.setText("");                              	     
					 SelectionOptions	selection = null;       	     
					 if (selection == null) { 
							String []searchFieldNames= {"ProductNo","Description"};
							String []fieldForShow= {"MPQ","UOM"};
							String search=tempOriginal;
							ArrayList<String> conditionList= new ArrayList<String>();
							ArrayList<Object> conditionValue=new ArrayList<Object>();
							conditionList.add("Status");
							conditionValue.add("A");		
							selection=new SelectionOptions("Product",searchFieldNames,fieldForShow,search,conditionList,conditionValue,curUser);					
					 }
					 if (selection.showDialog(null, displayStrings.getString("ProductSearch"))) {	 
						 toProductText.setText(selection.getSelection());
						 toProductText.requestFocus();	
						 toProductText.transferFocus();
					 }
					 else {
			        	 toProductText.setText(tempOriginal);
						 toProductText.requestFocus();
			         }
					 }
             }});
		toProductText.setToolTipText(errorMessages.getString("0-10001"));
		// Pressing Enter in the to field only moves focus; nothing is copied back to the from
		// field.
		toProductText.addActionListener(new ActionListener(){
			    public void actionPerformed(ActionEvent e){
	         	   ((JTextField)e.getSource()).transferFocus();
             }
		});
		
		
		//年份组合框
				ArrayList<String> fields= new ArrayList<String>();
				// The first combo entry is the localized Current label, and the years found in
				// stockbalheaderhis.Year for the user's company follow in the order getComboValues
				// returns them. printYTDButtonActionPerformed maps the Current entry to year 0.
				ArrayList<Object> values=new ArrayList<Object>();
				fields.add("CompanyCode");
				values.add(curUser.getCompanyCode());
				Vector<String> year=new Vector<String>();
				year = Check.getComboValues("stockbalheaderhis","Year","",fields,values,false);
				yearCombo.addItem(displayStrings.getString("Current"));
				
				for (int i=0;i<year.size();i++){             
					yearCombo.addItem(year.elementAt(i));
                }
				// Putting the three radio buttons in one group lets only one report language be
				// selected at a time.
				languageButtonGroup.add(enRB);
				languageButtonGroup.add(scRB);
				languageButtonGroup.add(tcRB);
  
		// The default report language comes from the System setting DefaultLocale-Country: TW or
		// HK selects traditional Chinese, CN selects simplified Chinese, and any other value
		// selects English. equalsIgnoreCase is called on the literals, so a null setting also
		// falls through to English.
		String rptLanguage=Check.getStrFieldFromDB("System", null, null, "DefaultLocale-Country");
        if (("TW".equalsIgnoreCase(rptLanguage))||("HK".equalsIgnoreCase(rptLanguage)))
        	tcRB.setSelected(true);
        else if ("CN".equalsIgnoreCase(rptLanguage))
        	scRB.setSelected(true);
        	else enRB.setSelected(true);

		
  }
	
	
    /**
     * Creates every widget and lays it out. The English texts set here are overwritten by
     * updateDisplay, and the 20-character product texts are cleared by setComponents.
     */
    private void initComponents() {
        languageButtonGroup = new ButtonGroup();
        titleLabel = new JLabel();
        fromProductLabel = new JLabel();
        fromProductText = new JTextField();
        toProductText = new JTextField();
        toProductLabel = new JLabel();
        promptLabel = new JLabel();
        printProdBalButton = new JButton();
        printProdListButton = new JButton();
        callAgeingButton = new JButton();
        languageLabel = new JLabel();
        enRB = new JRadioButton();
        scRB = new JRadioButton();
        tcRB = new JRadioButton();
        agePane = new JLayeredPane();
        // Integer formats make setValue(int) display whole numbers with the locale's grouping;
        // validateAgeDays later parses this displayed text.
        ageDay1Text = new JFormattedTextField(NumberFormat.getIntegerInstance());
        ageDay3Text = new JFormattedTextField(NumberFormat.getIntegerInstance());
        ageDay2Text = new JFormattedTextField(NumberFormat.getIntegerInstance());
        ageDay4Text = new JFormattedTextField(NumberFormat.getIntegerInstance());
        ageDay6Text = new JFormattedTextField(NumberFormat.getIntegerInstance());
        ageDay5Text = new JFormattedTextField(NumberFormat.getIntegerInstance());
        ageDay7Text = new JFormattedTextField(NumberFormat.getIntegerInstance());
        ageDay8Text = new JFormattedTextField(NumberFormat.getIntegerInstance());
        saveButton = new JButton();
        printAgeingButton = new JButton();
        No1 = new JLabel();
        No2 = new JLabel();
        No3 = new JLabel();
        No4 = new JLabel();
        No5 = new JLabel();
        No6 = new JLabel();
        No7 = new JLabel();
        No8 = new JLabel();
        ytdReportPane = new JLayeredPane();
        printYTDButton = new JButton();
        yearLabel = new JLabel();
        yearCombo = new JComboBox<String>();
        callYTDButton = new JButton();

        titleLabel.setFont(new Font("微软雅黑", 1, 16));
        titleLabel.setText("Product Information Report");
        titleLabel.setFocusable(false);

        fromProductLabel.setText("Product Code from:");

        fromProductText.setText("12345678901234567890");
        fromProductText.setName("ProductNo");

        toProductText.setText("12345678901234567890");
        toProductText.setName("ProductNo");

        toProductLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        toProductLabel.setText("to");

        promptLabel.setText(" ");

        printProdBalButton.setText("Print Product Balance");
        printProdBalButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                printProdBalButtonActionPerformed(evt);
            }
        });

        printProdListButton.setText("Print Product List");
        printProdListButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                printProdListButtonActionPerformed(evt);
            }
        });

        callAgeingButton.setText("Print Product Ageing");
        callAgeingButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                callAgeingButtonActionPerformed(evt);
            }
        });

        languageLabel.setText("Report Language:");

        enRB.setText("English");

        scRB.setText("S.Chinese");

        tcRB.setText("T.Chinese");

        agePane.setBorder(BorderFactory.createTitledBorder(null, "Ageing Days Setting", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("微软雅黑", Font.ITALIC, 12))); // NOI18N

        // JLayeredPane has no layout manager by default, so setBounds fixes each field's place: x
        // positions 20, 100, 170, 250, 320, 400, 470 and 540 at y 30. The fields are added out of
        // numeric order, but their positions still run 1 to 8 from left to right.
        ageDay1Text.setHorizontalAlignment(SwingConstants.RIGHT);
        ageDay1Text.setText("0");
        ageDay1Text.setBounds(20, 30, 50, 21);
        agePane.add(ageDay1Text, JLayeredPane.DEFAULT_LAYER);

        ageDay3Text.setHorizontalAlignment(SwingConstants.RIGHT);
        ageDay3Text.setText("0");
        ageDay3Text.setBounds(170, 30, 50, 21);
        agePane.add(ageDay3Text, JLayeredPane.DEFAULT_LAYER);

        ageDay2Text.setHorizontalAlignment(SwingConstants.RIGHT);
        ageDay2Text.setText("0");
        ageDay2Text.setBounds(100, 30, 50, 21);
        agePane.add(ageDay2Text, JLayeredPane.DEFAULT_LAYER);

        ageDay4Text.setHorizontalAlignment(SwingConstants.RIGHT);
        ageDay4Text.setText("0");
        ageDay4Text.setBounds(250, 30, 50, 21);
        agePane.add(ageDay4Text, JLayeredPane.DEFAULT_LAYER);

        ageDay6Text.setHorizontalAlignment(SwingConstants.RIGHT);
        ageDay6Text.setText("0");
        ageDay6Text.setBounds(400, 30, 50, 21);
        agePane.add(ageDay6Text, JLayeredPane.DEFAULT_LAYER);

        ageDay5Text.setHorizontalAlignment(SwingConstants.RIGHT);
        ageDay5Text.setText("0");
        ageDay5Text.setBounds(320, 30, 50, 21);
        agePane.add(ageDay5Text, JLayeredPane.DEFAULT_LAYER);

        ageDay7Text.setHorizontalAlignment(SwingConstants.RIGHT);
        ageDay7Text.setText("0");
        ageDay7Text.setBounds(470, 30, 50, 21);
        agePane.add(ageDay7Text, JLayeredPane.DEFAULT_LAYER);

        ageDay8Text.setHorizontalAlignment(SwingConstants.RIGHT);
        ageDay8Text.setText("0");
        ageDay8Text.setBounds(540, 30, 50, 21);
        agePane.add(ageDay8Text, JLayeredPane.DEFAULT_LAYER);

        saveButton.setText("Save");
        saveButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                saveButtonActionPerformed(evt);
            }
        });
        saveButton.setBounds(340, 80, 140, 25);
        agePane.add(saveButton, JLayeredPane.DEFAULT_LAYER);

        printAgeingButton.setText("Print");
        printAgeingButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                printAgeingButtonActionPerformed(evt);
            }
        });
        printAgeingButton.setBounds(520, 80, 90, 25);
        agePane.add(printAgeingButton, JLayeredPane.DEFAULT_LAYER);

        // Each number label is 30 wide at y 50, placed roughly under the centre of its 50-wide
        // field.
        No1.setHorizontalAlignment(SwingConstants.CENTER);
        No1.setText("1");
        No1.setBounds(30, 50, 30, 17);
        agePane.add(No1, JLayeredPane.DEFAULT_LAYER);

        No2.setHorizontalAlignment(SwingConstants.CENTER);
        No2.setText("2");
        No2.setBounds(110, 50, 30, 17);
        agePane.add(No2, JLayeredPane.DEFAULT_LAYER);

        No3.setHorizontalAlignment(SwingConstants.CENTER);
        No3.setText("3");
        No3.setBounds(180, 50, 30, 17);
        agePane.add(No3, JLayeredPane.DEFAULT_LAYER);

        No4.setHorizontalAlignment(SwingConstants.CENTER);
        No4.setText("4");
        No4.setBounds(260, 50, 30, 17);
        agePane.add(No4, JLayeredPane.DEFAULT_LAYER);

        No5.setHorizontalAlignment(SwingConstants.CENTER);
        No5.setText("5");
        No5.setBounds(330, 50, 30, 17);
        agePane.add(No5, JLayeredPane.DEFAULT_LAYER);

        No6.setHorizontalAlignment(SwingConstants.CENTER);
        No6.setText("6");
        No6.setBounds(410, 50, 30, 17);
        agePane.add(No6, JLayeredPane.DEFAULT_LAYER);

        No7.setHorizontalAlignment(SwingConstants.CENTER);
        No7.setText("7");
        No7.setBounds(480, 50, 30, 17);
        agePane.add(No7, JLayeredPane.DEFAULT_LAYER);

        No8.setHorizontalAlignment(SwingConstants.CENTER);
        No8.setText("8");
        No8.setBounds(550, 50, 30, 17);
        agePane.add(No8, JLayeredPane.DEFAULT_LAYER);

        ytdReportPane.setBorder(BorderFactory.createTitledBorder(null, "Y-T-D Stock in/out", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("微软雅黑", Font.ITALIC, 12))); // NOI18N

        printYTDButton.setText("Print");
        printYTDButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                printYTDButtonActionPerformed(evt);
            }
        });
        printYTDButton.setBounds(210, 30, 90, 30);
        ytdReportPane.add(printYTDButton, JLayeredPane.DEFAULT_LAYER);

        yearLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        yearLabel.setText("Year:");
        yearLabel.setBounds(10, 30, 90, 30);
        ytdReportPane.add(yearLabel, JLayeredPane.DEFAULT_LAYER);

        yearCombo.setBounds(110, 30, 90, 30);
        ytdReportPane.add(yearCombo, JLayeredPane.DEFAULT_LAYER);

        callYTDButton.setText("Print YTD in/out");
        callYTDButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                callYTDButtonActionPerformed(evt);
            }
        });

        // Vertically the panel stacks the title, the product range row, the YTD pane, the ageing
        // pane, the language row and then the four report buttons.
        GroupLayout layout = new GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(titleLabel, GroupLayout.PREFERRED_SIZE, 292, GroupLayout.PREFERRED_SIZE)
                .addContainerGap())
            .addGroup(layout.createSequentialGroup()
                .addGap(67, 67, 67)
                .addGroup(layout.createParallelGroup(Alignment.LEADING)
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(enRB)
                        .addPreferredGap(ComponentPlacement.RELATED)
                        .addComponent(scRB)
                        .addGap(18, 18, 18)
                        .addComponent(tcRB)
                        .addContainerGap())
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(languageLabel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addGap(575, 575, 575))))
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(Alignment.LEADING)
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(fromProductLabel, GroupLayout.PREFERRED_SIZE, 126, GroupLayout.PREFERRED_SIZE)
                        .addGap(5, 5, 5)
                        .addComponent(fromProductText, GroupLayout.PREFERRED_SIZE, 145, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(ComponentPlacement.RELATED)
                        .addComponent(toProductLabel, GroupLayout.PREFERRED_SIZE, 42, GroupLayout.PREFERRED_SIZE)
                        .addGap(14, 14, 14)
                        .addComponent(toProductText, GroupLayout.PREFERRED_SIZE, 156, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(ComponentPlacement.RELATED)
                        .addComponent(promptLabel, GroupLayout.PREFERRED_SIZE, 215, GroupLayout.PREFERRED_SIZE))
                    .addGroup(layout.createSequentialGroup()
                        .addGap(142, 142, 142)
                        .addComponent(ytdReportPane, GroupLayout.PREFERRED_SIZE, 324, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(ComponentPlacement.RELATED, 258, GroupLayout.PREFERRED_SIZE))
                    .addGroup(layout.createSequentialGroup()
                        .addGap(35, 35, 35)
                        .addGroup(layout.createParallelGroup(Alignment.TRAILING)
                            .addGroup(layout.createSequentialGroup()
                                .addComponent(printProdListButton)
                                .addPreferredGap(ComponentPlacement.RELATED)
                                .addComponent(printProdBalButton)
                                .addGap(18, 18, 18)
                                .addComponent(callYTDButton)
                                .addPreferredGap(ComponentPlacement.UNRELATED)
                                .addComponent(callAgeingButton)
                                .addPreferredGap(ComponentPlacement.RELATED))
                            .addComponent(agePane, GroupLayout.PREFERRED_SIZE, 639, GroupLayout.PREFERRED_SIZE))
                        .addPreferredGap(ComponentPlacement.RELATED, 24, GroupLayout.PREFERRED_SIZE)))
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        // linkSize gives the two product fields one shared width and the four report buttons
        // another, so translated labels do not leave them uneven.
        layout.linkSize(SwingConstants.HORIZONTAL, new Component[] {fromProductText, toProductText});

        layout.linkSize(SwingConstants.HORIZONTAL, new Component[] {callAgeingButton, callYTDButton, printProdBalButton, printProdListButton});

        layout.setVerticalGroup(
            layout.createParallelGroup(Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(titleLabel)
                .addGap(37, 37, 37)
                .addGroup(layout.createParallelGroup(Alignment.TRAILING)
                    .addGroup(layout.createParallelGroup(Alignment.BASELINE)
                        .addComponent(fromProductLabel)
                        .addComponent(fromProductText, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                    .addGroup(layout.createParallelGroup(Alignment.BASELINE)
                        .addComponent(toProductLabel)
                        .addComponent(toProductText, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addComponent(promptLabel)))
                .addPreferredGap(ComponentPlacement.RELATED)
                .addComponent(ytdReportPane, GroupLayout.PREFERRED_SIZE, 87, GroupLayout.PREFERRED_SIZE)
                .addGap(32, 32, 32)
                .addComponent(agePane, GroupLayout.PREFERRED_SIZE, 121, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(ComponentPlacement.RELATED, 48, Short.MAX_VALUE)
                .addComponent(languageLabel)
                .addPreferredGap(ComponentPlacement.UNRELATED)
                .addGroup(layout.createParallelGroup(Alignment.BASELINE)
                    .addComponent(enRB)
                    .addComponent(tcRB)
                    .addComponent(scRB))
                .addGap(48, 48, 48)
                .addGroup(layout.createParallelGroup(Alignment.BASELINE)
                    .addComponent(printProdBalButton)
                    .addComponent(printProdListButton)
                    .addComponent(callYTDButton)
                    .addComponent(callAgeingButton))
                .addGap(45, 45, 45))
        );
    }

    /**
     * Shows the year pane and disables its own button so the pane cannot be opened twice;
     * printYTDButtonActionPerformed hides the pane and enables the button again.
     */
    private void callYTDButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event_callYTDButtonActionPerformed
    	ytdReportPane.setVisible(true);
    	callYTDButton.setEnabled(false);
    }//GEN-LAST:event_callYTDButtonActionPerformed

    private void printYTDButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event_printYTDButtonActionPerformed
		String fromProduct=fromProductText.getText(); 
		String toProduct=toProductText.getText();
	    PrinterJob job=PrinterJob.getPrinterJob();
	    int year=0;
		// The Current entry becomes year 0 for the report classes. Any other entry is parsed as an
		// integer year.
		String yearValue=(String) yearCombo.getSelectedItem();
		if (!yearValue.equals(displayStrings.getString("Current")))
			year=Integer.parseInt(yearValue);
	    // The job name combines the combo text and a language suffix; for example, the Current
	    // entry with English selected gives "YTD_Current_en".
	    String jobName="YTD_"+yearValue+"_";
	    // English and traditional Chinese are checked explicitly, so simplified Chinese is the
	    // fallback when neither is selected.
	    if(this.enRB.isSelected()) {
	    	PrintProdYTDInOut ytdRpt=new PrintProdYTDInOut(fromProduct,toProduct,year,curUser);
		    job.setPrintable(ytdRpt);
		    jobName=jobName+"en";
	    }
	    else if(this.tcRB.isSelected()) {
	    	PrintProdYTDInOutTC ytdRpt=new PrintProdYTDInOutTC(fromProduct,toProduct,year,curUser);
		    job.setPrintable(ytdRpt);
		    jobName=jobName+"tc";
	    }
	    else {
	    	PrintProdYTDInOutSC ytdRpt=new PrintProdYTDInOutSC(fromProduct,toProduct,year,curUser);
		    job.setPrintable(ytdRpt);
		    jobName=jobName+"sc";
	    }
	    // The report is printed only if the print dialog is confirmed. The confirmation names the
	    // chosen printer, and a PrinterException is shown as an error message.
	    job.setJobName(jobName);
	    boolean ok=job.printDialog();
	    if(ok){
	    	try{
	    		job.print();
	    		// The confirmation fills the 0-10012 pattern with the call button's text, the
	    		// range joined as "from-to", and the name of the chosen printer.
	    		String msg=MessageFormat.format(errorMessages.getString("0-10012"),
	    				callYTDButton.getText(),fromProduct+"-"+toProduct,job.getPrintService().getName());
	    		JOptionPane.showMessageDialog(null, msg);
	    	}catch(PrinterException e){
	    		JOptionPane.showMessageDialog(null, e.toString(), callYTDButton.getText(), JOptionPane.ERROR_MESSAGE);
	    	}
		}	
	    // The pane is hidden and the call button enabled again whether the dialog was confirmed,
	    // cancelled or printing failed.
	    ytdReportPane.setVisible(false);
    	callYTDButton.setEnabled(true);
    }//GEN-LAST:event_printYTDButtonActionPerformed

    private void saveButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event_saveButtonActionPerformed
		// validateAgeDays fills ageDays from the fields and shows its own message when the limits
		// are rejected.
		if(!validateAgeDays()) return;
		String userAgeing="";
		// Positive limits are joined with commas in slot order and zero slots are dropped; for
		// example, {30,60,0,120,0,0,0,0} becomes "30,60,120". A comma is added before each
		// positive slot after the first, so {0,0,30,...} gives ",30", which getAgeingDays reads
		// back as 0 followed by 30.
		for(int i=0;i<ageDays.length;i++){
			if(i>0 && ageDays[i]>0)
				userAgeing=userAgeing+",";
			if(ageDays[i]>0)
				userAgeing=userAgeing+ageDays[i];
		}
		if(!userAgeing.trim().equals("")){
			ArrayList<String> fields= new ArrayList<String>();
			ArrayList<Object> values=new ArrayList<Object>();
			fields.add("Category");
			fields.add("Type");
			values.add("0Check0001");
			values.add("Age");
			// A single typelist row with Category 0Check0001 and Type Age holds the list in
			// Description. It is updated when it exists and inserted otherwise, and getAgeingDays
			// reads the same key.
			if(Check.isRecordExistFromDB("typelist", fields, values)){
				UpdateDB.updateDBData("typelist",fields,values,"Description",userAgeing);
			}
			else {
				String []list = {userAgeing};
				UpdateDB.insertDBRecords("typelist", fields, values, "", "Description", list);				
			}
		    String message=MessageFormat.format(errorMessages.getString("0-10018"),
		        	displayStrings.getString("AgeDaysSetting"));
		    JOptionPane.showMessageDialog(this,message);
			// After a save the pane title switches to the user-setting form.
			String titleOfPane=errorMessages.getString("UserSetting")+"("+displayStrings.getString("AgeingDays")+")";
			agePane.setBorder(BorderFactory.createTitledBorder(null,titleOfPane, TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, font)); 
		}
		
	}//GEN-LAST:event_saveButtonActionPerformed

    private void printAgeingButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event_printAgeingButtonActionPerformed
		// The pane is hidden and the call button enabled again even when printAgeRpt returns early
		// because of a validation failure.
		printAgeRpt();
		agePane.setVisible(false);
		this.callAgeingButton.setEnabled(true);
	}//GEN-LAST:event_printAgeingButtonActionPerformed

    private void callAgeingButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event_callAgeingButtonActionPerformed
    	// The fields are refilled from the database or the defaults each time the pane opens, so
    	// edits that were not saved are discarded.
    	getAgeingDays();
    	agePane.setVisible(true);
		callAgeingButton.setEnabled(false);
	}//GEN-LAST:event_callAgeingButtonActionPerformed
	
	private void printAgeRpt(){
       //字段合法性检查		
		if(!validity()) return;
		//检查账龄天数设定：
		if(!validateAgeDays()) return;
		// The limits used are the positive slots in order, each kept only if it is above the
		// last one kept. {30,60,90,0,120,...} uses {30,60,90,120}; {30,60,0,45} uses {30,60}.
		int []kept=new int[ageDays.length];
		int j=0;
		for(int i=0;i<ageDays.length;i++){
			if(ageDays[i]>0 && (j==0 || ageDays[i]>kept[j-1])){
				kept[j++]=ageDays[i];
			}
		}
	    // Only the first j kept limits are passed on, so the report receives as many columns as
	    // there are usable limits.
	    int []actualAgeDays=java.util.Arrays.copyOf(kept,j);
		String fromProduct=fromProductText.getText(); 
		String toProduct=toProductText.getText(); 
	    PrinterJob job=PrinterJob.getPrinterJob();
	    // The job name is PrdAgeing_ followed by en, tc or sc, depending on the selected language.
	    String jobName="PrdAgeing_";
	    if(this.enRB.isSelected()) {
		    PrintProductAgeing productAgeing=new PrintProductAgeing(fromProduct, toProduct,actualAgeDays,curUser);
		    job.setPrintable(productAgeing);
		    jobName=jobName+"en";
	    }
	    else if(this.tcRB.isSelected()) {
		    PrintProductAgeingTC productAgeing=new PrintProductAgeingTC(fromProduct, toProduct,actualAgeDays,curUser);
			    job.setPrintable(productAgeing);
			    jobName=jobName+"tc";
	    }
	    else {
		    PrintProductAgeingSC productAgeing=new PrintProductAgeingSC(fromProduct, toProduct,actualAgeDays,curUser);
			    job.setPrintable(productAgeing);
			    jobName=jobName+"sc";
	    }
	    job.setJobName(jobName);
	    boolean ok=job.printDialog();
	    if(ok){
	    	try{
	    		job.print();
	    		String msg=MessageFormat.format(errorMessages.getString("0-10012"),
	    				callAgeingButton.getText(),fromProduct+"-"+toProduct,job.getPrintService().getName());
	    		JOptionPane.showMessageDialog(null, msg);
	    	}catch(PrinterException e){
	    		JOptionPane.showMessageDialog(null, e.toString(), callAgeingButton.getText(), JOptionPane.ERROR_MESSAGE);
	    	}
		}		
	}

	private void getAgeingDays() {
		// The defaults are cloned so that Constants.stockAgeingDays is never modified. The array
		// must hold at least eight entries because indexes 0 to 7 are read below.
		int []ageDaysInitial=Constants.stockAgeingDays.clone();		
		ArrayList<String> fields= new ArrayList<String>();
		ArrayList<Object> values=new ArrayList<Object>();
		fields.add("Category");
		fields.add("Type");
		values.add("0Check0001");
		values.add("Age");
		// Three cases follow: null (no stored row) and an empty string both keep the defaults with
		// the default-setting title, and any other text is parsed as user limits.
		String ageDaysStr=Check.getStrFieldFromDB("typelist", fields, values,"Description");  
		String titleOfPane="";
		if(ageDaysStr==null){
			titleOfPane=	errorMessages.getString("DefaultSetting")+"("+displayStrings.getString("AgeingDays")+")";
		}
		else if (!ageDaysStr.equals("")){
			titleOfPane=errorMessages.getString("UserSetting")+"("+displayStrings.getString("AgeingDays")+")";
			// Only the first eight comma-separated entries are used; blank entries become 0, and a
			// non-numeric entry makes parseInt throw NumberFormatException. For example, ",30,,60"
			// splits to "", "30", "", "60" and gives {0,30,0,60,0,0,0,0}.
			String []ageDaysTemp=ageDaysStr.split(",");
			boolean allZero=true;
			int [] ageRmv0=new int[8];
			for(int i=0;i<ageRmv0.length;i++ ){
				if(i<ageDaysTemp.length && !ageDaysTemp[i].trim().equals("")){
					ageRmv0[i]=Integer.parseInt(ageDaysTemp[i].trim());
					if(ageRmv0[i]>0)
						allZero=false;
				}
				else ageRmv0[i]=0;
			}
			// If no parsed entry is positive, the defaults are kept and the default-setting title
			// is restored.
			if(allZero)
				titleOfPane=	errorMessages.getString("DefaultSetting")+"("+displayStrings.getString("AgeingDays")+")";
			else {//去掉0值：改动ageDaysInitial
				// Positive values are moved to the front in order, so {0,30,0,60,...} becomes
				// {30,60,...}; zeros and negatives are skipped.
				int j=0;
				for(int i=0;i<ageRmv0.length;i++ ){
					if(ageRmv0[i]>0){
						ageDaysInitial[j]=ageRmv0[i];
						j++;
					}			
				}
				// The slots after the last user value are zeroed so that no default value shows up
				// after the user's limits.
				for(int i=j;i<ageDaysInitial.length;i++ ){
					ageDaysInitial[i]=0;
				}
			}
		}
		else 
		titleOfPane=	errorMessages.getString("DefaultSetting")+"("+displayStrings.getString("AgeingDays")+")";
		agePane.setBorder(BorderFactory.createTitledBorder(null,titleOfPane, TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, font)); 
		// setValue boxes each int, and the integer format then shows it in the field.
		ageDay1Text.setValue(ageDaysInitial[0]);
		ageDay2Text.setValue(ageDaysInitial[1]);
		ageDay3Text.setValue(ageDaysInitial[2]);
		ageDay4Text.setValue(ageDaysInitial[3]);
		ageDay5Text.setValue(ageDaysInitial[4]);
		ageDay6Text.setValue(ageDaysInitial[5]);
		ageDay7Text.setValue(ageDaysInitial[6]);
		ageDay8Text.setValue(ageDaysInitial[7]);
	}
	
	
	private boolean validateAgeDays() {
		// The locale number format accepts grouping separators such as "1,200" (read as 1200 where
		// the comma groups digits), matching how the integer fields display their values. intValue
		// drops any fraction.
		DecimalFormat numberFormat=(DecimalFormat) NumberFormat.getNumberInstance();
		// An empty field is set to 0 first so that the parse below does not fail on it.
		if(ageDay1Text.getText().equals("")) ageDay1Text.setValue(0);
		if(ageDay2Text.getText().equals("")) ageDay2Text.setValue(0);
		if(ageDay3Text.getText().equals("")) ageDay3Text.setValue(0);
		if(ageDay4Text.getText().equals("")) ageDay4Text.setValue(0);
		if(ageDay5Text.getText().equals("")) ageDay5Text.setValue(0);
		if(ageDay6Text.getText().equals("")) ageDay6Text.setValue(0);
		if(ageDay7Text.getText().equals("")) ageDay7Text.setValue(0);
		if(ageDay8Text.getText().equals("")) ageDay8Text.setValue(0);
		
		// If one parse fails, the stack trace is printed, and that slot and every later one keep
		// the values from the previous call.
		try {
			ageDays[0]=numberFormat.parse(ageDay1Text.getText()).intValue();
			ageDays[1]=numberFormat.parse(ageDay2Text.getText()).intValue();
			ageDays[2]=numberFormat.parse(ageDay3Text.getText()).intValue();
			ageDays[3]=numberFormat.parse(ageDay4Text.getText()).intValue();
			ageDays[4]=numberFormat.parse(ageDay5Text.getText()).intValue();
			ageDays[5]=numberFormat.parse(ageDay6Text.getText()).intValue();
			ageDays[6]=numberFormat.parse(ageDay7Text.getText()).intValue();
			ageDays[7]=numberFormat.parse(ageDay8Text.getText()).intValue();
		} catch (ParseException e) {	e.printStackTrace();}
		
       // At least one positive limit is required; if there is none, the 4-10103e message is shown
       // and false is returned.
       boolean allZero=true;
       for(int i=0;i<ageDays.length;i++){
    	   if(ageDays[i]>0){
    		   allZero=false;
    		   break;
    	   }
       }
       if(allZero){
		    String message=MessageFormat.format(errorMessages.getString("4-10103e"),
		        	displayStrings.getString("AgeDaysSetting"));
		    JOptionPane.showMessageDialog(this,message);
		    return false;		   
       }
       boolean result=true;
       // Slot 1 must be positive when slot 2 is. The message passes 0 as the value the entry was
       // compared with.
       if(ageDays[1]>0 && ageDays[0]==0 ){
		    String message=MessageFormat.format(errorMessages.getString("4-10136"),
		    		displayStrings.getString("AgeDaysSetting")+" 1 ",0);
		    JOptionPane.showMessageDialog(this,message);
	    	return false;

       }
       // Each positive slot must be greater than the slot just before it, and zero slots are
       // skipped. A positive slot after a zero is compared only with that zero, so {30,60,0,45}
       // passes here; printAgeRpt then drops the 45.
       for(int i=1;i<ageDays.length;i++){
    	   if(ageDays[i]>0 && ageDays[i]<=ageDays[i-1]){
    		   result=false;
    		   String message=MessageFormat.format(errorMessages.getString("4-10136"),
    		    		displayStrings.getString("AgeDaysSetting")+" "+(i+1)+" ",
    		    		ageDays[i-1]);
    		    JOptionPane.showMessageDialog(this,message);
    		    // Focus moves to the failing field: index i is ageDay(i+1)Text. The break below
    		    // stops the loop, so only the first failure is reported.
    		    switch(i){
    		    case 1:
    		    	   ageDay2Text.requestFocus();
    		    	   break;
    		    case 2:
 		    	   ageDay3Text.requestFocus();
 		    	   break;
    		    case 3:
  		    	   ageDay4Text.requestFocus();
  		    	   break;
    		    case 4:
   		    	   ageDay5Text.requestFocus();
   		    	   break;
    		    case 5:
    		    	   ageDay6Text.requestFocus();
    		    	   break;
    		    case 6:
   		    	   ageDay7Text.requestFocus();
   		    	   break;
    		    case 7:
  		    	   ageDay8Text.requestFocus();
  		    	   break;
    		    }
    		    break;
    	   }
       }
		return result;	
		
	}



	private void printProdListButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event_printProdListButtonActionPerformed
        //字段合法性检查		
		if(!validity()) return;
		// The pressed button supplies the report name for both the confirmation and the error
		// dialog title.
		JButton button= (JButton)evt.getSource();
		String fromProduct=fromProductText.getText(); 
		String toProduct=toProductText.getText(); 
	    PrinterJob job=PrinterJob.getPrinterJob();
	    // The job name is PrdLst_ followed by en, tc or sc.
	    String jobName="PrdLst_";
	    if(this.enRB.isSelected()) {
		    PrintProductList productList=new PrintProductList(fromProduct, toProduct,curUser);
		    job.setPrintable(productList);
		    jobName=jobName+"en";
	    }
	    else if(this.tcRB.isSelected()) {
		    PrintProductListTC productList=new PrintProductListTC(fromProduct, toProduct,curUser);
			    job.setPrintable(productList);
			    jobName=jobName+"tc";
	    }
	    else {
		    PrintProductListSC productList=new PrintProductListSC(fromProduct, toProduct,curUser);
			    job.setPrintable(productList);
			    jobName=jobName+"sc";
	    }
	    job.setJobName(jobName);
	    boolean ok=job.printDialog();
	    if(ok){
	    	try{
	    		job.print();
	    		String msg=MessageFormat.format(errorMessages.getString("0-10012"),
	    				button.getText(),fromProduct+"-"+toProduct,job.getPrintService().getName());
	    		JOptionPane.showMessageDialog(null, msg);
	    	}catch(PrinterException e){
	    		JOptionPane.showMessageDialog(null, e.toString(), button.getText(), JOptionPane.ERROR_MESSAGE);
	    	}
		}
	}//GEN-LAST:event_printProdListButtonActionPerformed

		
	private void printProdBalButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event_printProdBalButtonActionPerformed
        //字段合法性检查		
		if(!validity()) return;
		JButton button= (JButton)evt.getSource();
		String fromProduct=fromProductText.getText(); 
		String toProduct=toProductText.getText(); 
	    PrinterJob job=PrinterJob.getPrinterJob();
	    // The balance report follows the same steps as the product list: validity, choice of
	    // language class, print dialog, then print and confirmation.
	    String jobName="PrdBal_";
	    if(this.enRB.isSelected()) {
		    PrintProductBal productBal=new PrintProductBal(fromProduct, toProduct,curUser);
		    job.setPrintable(productBal);
		    jobName=jobName+"en";
	    }
	    else if(this.tcRB.isSelected()) {
		    PrintProductBalTC productBal=new PrintProductBalTC(fromProduct, toProduct,curUser);
			    job.setPrintable(productBal);
			    jobName=jobName+"tc";
	    }
	    else {
		    PrintProductBalSC productBal=new PrintProductBalSC(fromProduct, toProduct,curUser);
			    job.setPrintable(productBal);
			    jobName=jobName+"sc";
	    }
	    job.setJobName(jobName);
	    boolean ok=job.printDialog();
	    if(ok){
	    	try{
	    		job.print();
	    		String msg=MessageFormat.format(errorMessages.getString("0-10012"),
	    				button.getText(),fromProduct+"-"+toProduct,job.getPrintService().getName());
	    		JOptionPane.showMessageDialog(null, msg);
	    	}catch(PrinterException e){
	    		JOptionPane.showMessageDialog(null, e.toString(), button.getText(), JOptionPane.ERROR_MESSAGE);
	    	}
		}
	}//GEN-LAST:event_printProdBalButtonActionPerformed

	
	private boolean validity(){
		// Both codes are trimmed, upper-cased and stripped of backslashes, and the results are
		// written back so the fields show exactly what the reports receive.
		String fromProduct=this.fromProductText.getText().trim().toUpperCase().replace("\\", "");		
		String toProduct=this.toProductText.getText().trim().toUpperCase().replace("\\", "");	
		fromProductText.setText(fromProduct);
		toProductText.setText(toProduct);
		String message="";
		boolean go=true;
        // compareTo orders the codes by character, not by numeric value, so "A10" comes before
        // "A9". An empty to code with a non-empty from code is rejected because any non-empty
        // string compares greater than "", while two empty codes pass.
        if(fromProduct.compareTo(toProduct)>0){
        	message=MessageFormat.format(errorMessages.getString("4-10136a"),
        			fromProductText.getText(),toProductText.getText());
        	fromProductText.requestFocus();
        	go=false;
        }
    	if(!go)
    		JOptionPane.showMessageDialog(this,message );   		
		return go;
	}
   
	
}
