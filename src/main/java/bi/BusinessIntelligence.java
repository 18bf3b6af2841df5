/*
 * Builds a Swing panel for two kinds of settings kept in the database: the single row of the
 * system table, which holds the SMTP server, port, sender address, encoded password and check
 * period, and a per-module alert schedule read from the module table. The constructor creates the
 * widgets and loads the resource bundles for the user's locale. setComponents then reads both
 * tables, fills the module grid and loads its first row, and updateDisplay applies the localized
 * texts and fonts. Selecting a grid row copies its values into the editing widgets through
 * fillTableLineValues. saveAlertData writes the widgets back to that module's row and mirrors them
 * into the grid through updateTableLine, while saveSystem stores the mail settings and re-enables
 * the test mail button.
 */
package bi;

import com.sun.rowset.CachedRowSetImpl;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.MessageFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.mail.MessagingException;
import javax.sql.rowset.CachedRowSet;
import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JLayeredPane;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JSpinner;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;
import javax.swing.ListSelectionModel;
import javax.swing.SpinnerDateModel;
import javax.swing.SwingConstants;
import javax.swing.table.TableColumnModel;

import welleria.Class.Check;
import welleria.Class.Converter;
import welleria.Class.DBConnection;
import welleria.Class.DateChooser;
import welleria.Class.Email;
import welleria.Class.EnterForNextFocus;
import welleria.Class.ResultSetTableModel;
import welleria.Class.TableSorter;
import welleria.Class.TimeRenderer;
import welleria.Class.VerifierOfTextFieldLength;
import welleria.Class.VerifierOfaNumber;
import welleria.Entity.Security;
import welleria.Entity.User;

import systemSettings.StaffList;

public class BusinessIntelligence extends JPanel {
    /**
     * The logged-in user. Its locale picks the resource bundles and the date formats, and its user
     * name is written to UpdateBy on every save of either kind.
     */
    private User curUser;//Login User 
    private ResourceBundle displayStrings;//Resource file 
    private ResourceBundle errorMessages;//Resource file 
    private Font font;
    //System Data
    private String dbName ="System".toLowerCase();

    /**
     * These three calendars are static, so every instance shares them and each constructor call
     * resets them. defaultDate is the cut-off above which stored dates are shown as empty.
     * sqlDefaultDate is the value written when no run date is chosen, and it always falls above
     * that cut-off.
     */
    private static Calendar defaultDate = Calendar.getInstance();    
    private static Calendar sqlDefaultDate = Calendar.getInstance();  
    private static Calendar tomorrow = Calendar.getInstance(); 
    //Date Formate for DB!
    private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
    
    //Integer format for port and check period
    private NumberFormat portFormat = NumberFormat.getIntegerInstance();
    
    //Table
    private ResultSetTableModel headerTableModel; 

    /**
     * View index of the grid row whose values are in the editing widgets, or -1 while none has
     * been loaded. updateTableLine does nothing while it is -1, so a save before any row is loaded
     * changes only the database.
     */
    private int editingRow = -1;
    
    /**
     * Set by the alert check box to its new state. When it is true, the success message after
     * saving an alert gets the extra msg03 line.
     */
    private boolean needToRestartService;

    //UI
    private JCheckBox alertCheckBox;
    private JCheckBox availableCheckBox;
    private JCheckBox byDateOrWeekCheckBox;
    private JLabel checkPeriodLabel;
    private JFormattedTextField checkPeriodText;
    private JTextField emailText;
    private JRadioButton friRB;
    private JLayeredPane generalLayeredPane;
    private JTable headerTable;
    private JScrollPane jScrollPane2;
    private JSeparator jSeparator1;
    private JComboBox moduleCombo;
    private JLabel moduleDescription;
    private JLabel moduleLabel;
    private JRadioButton monRB;
    private JLabel passwordLabel;
    /**
     * An AWT text field is used for its echo character. Its component name holds the decoded saved
     * password, so the field can be emptied on focus and refilled afterwards, and saveSystem can
     * fall back to it.
     */
    private TextField passwordawtText;
    private JLabel portLabel;
    private JFormattedTextField portText;
    private JButton runDateButton;
    private JLabel runDateLabel;
    private JFormattedTextField runDateText;
    private JLabel runTimeLabel;
    private JSpinner runTimeSpinner;
    private JRadioButton satRB;
    private JButton saveAlertButton;
    private JButton saveEmailButton;
    private JLabel senderEmailLabel;
    private JLabel smtpLabel;
    private JTextField smtpText;
    private JRadioButton sunRB;
    private JTabbedPane tabbedPane;
    private JButton testButton;
    private JRadioButton thuRB;
    private JLabel titleLabel;
    private JRadioButton tueRB;
    private JLabel typeLabel;
    private JLabel updateByLabel;
    private JTextField updateByText;
    private JLabel updateTimeLabel;
    private JFormattedTextField updateTimeText;
    private JRadioButton wedRB;
    
    /**
     * The order matters. initComponents must create the widgets first, and the bundles must be
     * loaded before setComponents because it reads errorMessages and displayStrings. updateDisplay
     * runs last and overwrites the placeholder texts set in initComponents.
     */
    public BusinessIntelligence(User user) {
        this.curUser = user;
        this.needToRestartService = false;
        // Month 0 is January, so these lines give 2998-01-01 and 2999-01-01 at midnight. The
        // millisecond field keeps whatever getInstance produced.
        defaultDate.set(2998, 0, 1, 0, 0, 0);
        sqlDefaultDate.set(2999, 0, 1, 0, 0, 0);
        // Tomorrow is computed once per construction from the current time. A panel left open
        // across midnight keeps offering the same day.
        tomorrow.setTime(new Date());
        tomorrow.add(Calendar.DATE, 1);
        
        initComponents();
        
        this.displayStrings = ResourceBundle.getBundle("BIStrings", curUser.getLocale());
        this.errorMessages = ResourceBundle.getBundle("ErrorFile", curUser.getLocale());        
        
        setComponents();
        updateDisplay();
    }
    
    /**
     * Reads the font family and size from the display bundle. The title is bold and 6 points
     * larger than the base size, so a fontSize of 12 gives an 18-point title. Parsing throws
     * NumberFormatException if a size key does not hold an integer.
     */
    private void updateDisplay() {
        String fontType = displayStrings.getString("font");
        int fontSize = Integer.parseInt(displayStrings.getString("fontSize"));
        String englishFontType = displayStrings.getString("EnglishFont");
        int EnglishFontSize = Integer.parseInt(displayStrings.getString("EnglishFontSize"));

        Font titleFont = new Font(fontType, Font.BOLD, fontSize + 6);
        this.font = new Font(fontType, Font.PLAIN, fontSize);

        Font englishFont = new Font(englishFontType, Font.PLAIN, EnglishFontSize);
        Font converterFont = new Font(fontType, Font.BOLD | Font.ITALIC, fontSize + 2);

        // Only direct children of this panel and of the layered pane get the plain font. Widgets
        // nested deeper, such as the grid inside its scroll pane, keep their own font. The title
        // is then reset to the bold font.
        for (Component component : this.getComponents()) {
                component.setFont(font);
        }
        for (Component component : this.generalLayeredPane.getComponents()) {
                component.setFont(font);
        }

        titleLabel.setFont(titleFont);

        tabbedPane.setFont(font);
        // Index 0 is the only tab, added in initComponents.
        tabbedPane.setTitleAt(0, displayStrings.getString("Alert"));

           String title=displayStrings.getString("Title");
            titleLabel.setText(title);

        
            headerTable.setRowHeight(18);
            
            smtpLabel.setText(displayStrings.getString("smtp"));      
            portLabel.setText(displayStrings.getString("port"));   
            // The port label and field share one tooltip, and the check period label and field
            // below share another.
            portLabel.setToolTipText(displayStrings.getString("SSLTip"));
            portText.setToolTipText(displayStrings.getString("SSLTip"));
            
            senderEmailLabel.setText(displayStrings.getString("senderEmail"));       
            passwordLabel.setText(displayStrings.getString("password"));  
            
            checkPeriodLabel.setText(displayStrings.getString("checkPeriod"));           
            checkPeriodLabel.setToolTipText(displayStrings.getString("checkPeriodTip"));    
            checkPeriodText.setToolTipText(displayStrings.getString("checkPeriodTip"));    
            
            updateByLabel.setText(displayStrings.getString("UpdateBy"));                                
            updateTimeLabel.setText(displayStrings.getString("UpdateTime"));     
            
            testButton.setText(displayStrings.getString("testButton"));                                      

            moduleLabel.setText(displayStrings.getString("ModuleCode"));       
            typeLabel.setText(displayStrings.getString("ByWeek"));               
            runDateLabel.setText(displayStrings.getString("AutoRunDate"));               
            runTimeLabel.setText(displayStrings.getString("AutoRunTime")); 
            
            sunRB.setText(displayStrings.getString("Sunday"));  
            monRB.setText(displayStrings.getString("Monday"));  
            tueRB.setText(displayStrings.getString("Tuesday"));  
            wedRB.setText(displayStrings.getString("Wednesday"));  
            thuRB.setText(displayStrings.getString("Thursday"));  
            friRB.setText(displayStrings.getString("Friday"));  
            satRB.setText(displayStrings.getString("Saturday"));  
            saveAlertButton.setText(displayStrings.getString("saveAlertButton"));              
            saveEmailButton.setText(displayStrings.getString("saveEmailButton"));  
                   
       }    
    
 
    /**
     * Loads the data into the widgets: module codes into the combo, the mail settings row into the
     * top fields, and all module rows into the grid. It then selects and loads the first grid row.
     * Database errors are only printed, and they skip the grid column setup that follows the
     * failing call.
     */
    private void setComponents() { 

            // A check period below 10 is rejected by the verifier. The upper bound passed is
            // Integer.MAX_VALUE.
            VerifierOfaNumber vLimit = new VerifierOfaNumber(10, Integer.MAX_VALUE, curUser);

            checkPeriodText.setInputVerifier(vLimit);

            Vector<String> moduleList = new Vector<String>();
            // The list returned by Check.getComboValues replaces the empty vector created just
            // above. Its items are added to the combo in the order returned.
            moduleList = welleria.Class.Check.getComboValues("Module", "ModuleCode", "", null, null, false);
            for (int i = 0; i<moduleList.size();i++) {
                moduleCombo.addItem(moduleList.elementAt(i));
            }
            ArrayList<String> fields = new ArrayList<String>();
            ArrayList<Object> values = new ArrayList<Object>();
            fields.add("ModuleCode ");
            // Looks up the name of the combo's initial selection. If the combo has no items, the
            // value passed to the lookup is null.
            values.add((String)moduleCombo.getSelectedItem());
            String name = null;

            name = Check.getStrFieldFromDB("Module", fields, values, "ModuleName");
            moduleDescription.setText(name);

            // A JComboBox fires itemStateChanged once for the deselected item and once for the
            // newly selected one, so the name lookup runs twice per change. Each run reads the
            // current selection, so the label ends up matching it.
            moduleCombo.addItemListener(new ItemListener() {
                 @Override
                 public void itemStateChanged(ItemEvent e) {
                    ArrayList<String> fields = new ArrayList<String>();
                    ArrayList<Object> values = new ArrayList<Object>();
                    fields.add("ModuleCode ");
                    values.add((String)moduleCombo.getSelectedItem());
                    String name=null;

                    name = Check.getStrFieldFromDB("Module", fields, values, "ModuleName");
                    moduleDescription.setText(name);
                 }
            });     
                
            // The editor shows only hours, minutes and seconds. The model still holds a full Date,
            // and its date part is dropped when saveAlertData and updateTableLine convert it.
            JSpinner.DateEditor dateEditor = new JSpinner.DateEditor(this.runTimeSpinner,"HH:mm:ss");                                            
            runTimeSpinner.setEditor(dateEditor);            
                      
            // The column order of this SELECT fixes the grid indices used throughout the class: 0
            // ModuleCode, 1 Available, 2 Alert, 3 ByWeek, 4 AutoRunDate, 5 to 11 Sunday to
            // Saturday, 12 AutoRunTime, 13 UpdateBy and 14 UpdateTime.
            String sql = "SELECT ModuleCode,Available,Alert,ByWeek,AutoRunDate,Sunday, "+
                    "Monday,Tuesday,Wednesday, Thursday,Friday,Saturday,AutoRunTime,UpdateBy,UpdateTime FROM module";
                                  
            Connection conn = null;
            Statement stat = null;
            try {
                conn = new DBConnection().getConnection(false);
                stat = conn.createStatement();                
                ResultSet rs = stat.executeQuery(sql);                         
                // Copies the module rows into a CachedRowSet, so the grid model keeps working
                // after the statement and connection are closed. This copy is needed before rs is
                // reused, because running another query on the same Statement closes the first
                // result set.
                CachedRowSet rsDB = new CachedRowSetImpl();
                rsDB.setTableName("Module");
                rsDB.populate(rs);  

                rs = stat.executeQuery("SELECT * FROM " + dbName);
               // Only the first row of the settings table is read. Any further rows are ignored
               // here and by saveSystem.
               if(rs != null && rs.next()){        
                   this.smtpText.setText(rs.getString("smtpServer"));
                   this.emailText.setText(rs.getString("AlertEmailSender"));
                   // The stored password is decoded with Security.decodeBASE64. It is then put
                   // both into the field text, masked with '*', and into the field name, which
                   // acts as the saved copy used by the focus handlers and by saveSystem.
                   String decodePassword = Security.decodeBASE64(rs.getString("EmailPassword"));
                    this.passwordawtText.setText("");
                   this.passwordawtText.setEchoChar('*');
                   this.passwordawtText.setName(decodePassword);
                   this.passwordawtText.setText(decodePassword);
                   
                   this.portText.setValue(rs.getInt("Port"));
                   this.checkPeriodText.setValue(rs.getInt("CheckPeriod"));
                   
                   // The test mail is allowed only when the server, the sender and the password
                   // are all non-empty. For example, a saved server and sender with an empty
                   // password leave the button disabled.
                   if (rs.getString("smtpServer").equals("") || rs.getString("AlertEmailSender").equals("") || decodePassword.equals("")) {
                       this.testButton.setEnabled(false);
                   } else {
                       this.testButton.setEnabled(true);                       
                   }
                   
               } else {                   
                   // With no settings row yet, the texts are blank and the port and check period
                   // default to 25 and 60. saveSystem then inserts the row.
                   this.smtpText.setText("");
                   this.emailText.setText("");
                    this.passwordawtText.setText("");
                   this.portText.setValue(25);
                   this.checkPeriodText.setValue(60);
                    this.testButton.setEnabled(false);
               }

                // The cursor of rs has already moved past the first row above. This rowset is used
                // only for its column metadata, to size the text fields.
                CachedRowSet crs = new CachedRowSetImpl();
                crs.setTableName(dbName);
                crs.populate(rs);           
                ResultSetMetaData rsmdDB = crs.getMetaData();      

                VerifierOfTextFieldLength vByte = new VerifierOfTextFieldLength(false, curUser);
                VerifierOfTextFieldLength vText = new VerifierOfTextFieldLength(true, curUser);
                EnterForNextFocus enterNextFocus = new EnterForNextFocus();

                for ( int i = 1; i <= rsmdDB.getColumnCount(); i++ ) {                    
                    String columnClassName = rsmdDB.getColumnClassName(i);                
                    // The display width is precision minus scale. A VARCHAR(50) column has scale
                    // 0, so its field gets 50 columns.
                    int columnWidth = rsmdDB.getPrecision(i) - rsmdDB.getScale(i);                
                    if (rsmdDB.getColumnName(i).equalsIgnoreCase("smtpServer")) {
                        this.smtpText.setColumns(columnWidth);
                        this.smtpText.setName("smtpServer");
                        this.smtpText.setInputVerifier(vText);
                        this.smtpText.setAction(enterNextFocus);                                                
                    } else if (rsmdDB.getColumnName(i).equalsIgnoreCase("AlertEmailSender")) {
                        this.emailText.setColumns(columnWidth);
                        this.emailText.setName("AlertEmailSender");
                        this.emailText.setInputVerifier(vText);      
                        this.emailText.setAction(enterNextFocus);  
                    } else if (rsmdDB.getColumnName(i).equalsIgnoreCase("EmailPassword"))  {
                        // The password field gets a fixed 15 columns, not a width derived from its
                        // column, and it gets no verifier or Enter action.
                        this.passwordawtText.setColumns(15);
                        
                    } 
                }
                crs.close();
                rs.close(); 
                stat.close();
                conn.close(); 
                
                //Data exists or no data. Display Table value.
                headerTableModel = new ResultSetTableModel(rsDB);
                TableSorter sorter = new TableSorter(headerTableModel);            
                headerTable.setModel(sorter);
                sorter.setTableHeader(headerTable.getTableHeader()); 
                
                TableColumnModel colModel = headerTable.getColumnModel();  
                // Use new time cell renderer  
                TimeRenderer timeRdr =   new TimeRenderer();    
                // Column 12 is AutoRunTime and is drawn with the time renderer.
                colModel.getColumn(12).setCellRenderer(timeRdr);                                           

                //Column 1: Available    
                colModel.getColumn(1).setMaxWidth(70);            
                colModel.getColumn(1).setMinWidth(60);            
                //Column 3: by Date or by Week
                colModel.getColumn(3).setMaxWidth(80);            
                colModel.getColumn(3).setMinWidth(70);            
                //Column 4: Scheduled Auto Run Date
                colModel.getColumn(4).setMaxWidth(70);            
                colModel.getColumn(4).setMinWidth(60);            
                //Column 12: Sheduled Auto Run Time
                colModel.getColumn(12).setMaxWidth(70);            
                colModel.getColumn(12).setMinWidth(60);            
                //Column 13: Updated By     
                colModel.getColumn(13).setMaxWidth(0);            
                colModel.getColumn(13).setMinWidth(0);         
                headerTable.getTableHeader().getColumnModel().getColumn(13).setMaxWidth(0);            
                headerTable.getTableHeader().getColumnModel().getColumn(13).setMinWidth(0);            
                //Column 14: Updated Time
                colModel.getColumn(14).setMaxWidth(0);            
                colModel.getColumn(14).setMinWidth(0);         
                headerTable.getTableHeader().getColumnModel().getColumn(14).setMaxWidth(0);            
                headerTable.getTableHeader().getColumnModel().getColumn(14).setMinWidth(0);            

            } catch(SQLException e) { 
                e.printStackTrace();                              
            } catch (IOException e) { 
                e.printStackTrace();      
            } finally {
                // This runs even after the explicit closes in the try block. Closing a JDBC
                // statement or connection that is already closed has no effect.
                closeQuietly(stat, conn);
            }

            headerTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

            headerTable.getTableHeader().setToolTipText(this.errorMessages.getString("TableSorting"));

            // Set column names from the resource file. 
            for (int i = 0; i < headerTable.getColumnCount(); i++) {						
                String colName = headerTable.getModel().getColumnName(i);
                try {
                    colName = this.displayStrings.getString(colName);
                } catch (Exception e) {
                    //if not key found, do nothing. Default show column name.
                }
                headerTable.getColumnModel().getColumn(i).setHeaderValue(colName);
            }                                                           

           // Loads row 0 so the editing widgets do not start with their placeholder texts whenever
           // the module table has rows. With an empty table, editingRow stays -1.
           if (headerTable.getRowCount()>0) {
               headerTable.changeSelection( 0, 0,false, false);
               fillTableLineValues();
            }
    }
    
    /**
     * Copies the selected grid row into the editing widgets. It reads by view row, so it matches
     * the row the user clicked even when the grid is sorted. A row must be selected first, which
     * both callers check.
     */
    private void fillTableLineValues() {
        int curRow = headerTable.getSelectedRow();
        editingRow = curRow;

        String moduleCode = (String)headerTable.getValueAt(curRow, 0);            
        moduleCombo.setSelectedItem(moduleCode);
        // The module of a loaded row cannot be changed, so saveAlertData always writes to the row
        // of the module shown here.
        moduleCombo.setEnabled(false);        
        boolean freeEdition = Security.isFreeEdition();
        // The Available box reflects Security.checkInstalled for this module, not column 1 of the
        // grid, and the user cannot change it.
        boolean availableInCS = Security.checkInstalled(moduleCode, freeEdition);
        availableCheckBox.setSelected(availableInCS);
        availableCheckBox.setEnabled(false);      
        setAvailableCheckBox();
        alertCheckBox.setSelected((Boolean) headerTable.getValueAt(curRow, 2));
        setAlertCheckBox();
        //Alert check box
        if (availableCheckBox.isSelected()) {
            alertCheckBox.setEnabled(true);            
        } else {
            alertCheckBox.setEnabled(false);    
        }
        byDateOrWeekCheckBox.setSelected((Boolean) headerTable.getValueAt(curRow, 3));
        // This is called before the run date is loaded. In by-date mode with an empty field it
        // first puts tomorrow there, and the lines below then replace that with the row's date or
        // with null.
        setDateOrWeekCheckBox();

        //Run Date
        Date temDate = (Date) headerTable.getValueAt(curRow, 4);
        //Dates after the placeholder default date are shown as empty.
        if (defaultDate.getTime().before(temDate)) {
           this.runDateText.setValue(null);                
        } else {
           this.runDateText.setValue(temDate);                
        }

        sunRB.setSelected((Boolean) headerTable.getValueAt(curRow, 5));            
        monRB.setSelected((Boolean) headerTable.getValueAt(curRow, 6));            
        tueRB.setSelected((Boolean) headerTable.getValueAt(curRow, 7));            
        wedRB.setSelected((Boolean) headerTable.getValueAt(curRow, 8));            
        thuRB.setSelected((Boolean) headerTable.getValueAt(curRow, 9));            
        friRB.setSelected((Boolean) headerTable.getValueAt(curRow, 10));            
        satRB.setSelected((Boolean) headerTable.getValueAt(curRow, 11));            

        // The stored AutoRunTime arrives as java.sql.Time. The spinner's date model accepts it
        // because Time extends Date.
        runTimeSpinner.setValue((Time)headerTable.getValueAt(curRow, 12));   
        updateByText.setText((String)headerTable.getValueAt(curRow, 13));            
        // Column 14 is read as a Timestamp. A null value or a value after the cut-off date is
        // shown as empty.
        temDate = (Timestamp)headerTable.getValueAt(curRow, 14);
        if (temDate == null) {
           this.updateTimeText.setValue(null);                       
        } else if (defaultDate.getTime().before(temDate)) {
           this.updateTimeText.setValue(null);                       
        } else {
           this.updateTimeText.setValue(temDate);                       
        }
    }

    /**
     * Set the text of the alert check box according to its state and the language setting
     */
    private void setAlertCheckBox() {
        if (alertCheckBox.isSelected()) {
            alertCheckBox.setText(displayStrings.getString("Alert"));
        } else {
            alertCheckBox.setText(displayStrings.getString("NoAlert"));
        }          
    }

    /**
     * Set the text of the date-or-week check box and enable the matching inputs
     */
    private void setDateOrWeekCheckBox() {
        // An unchecked box means by date. The weekday buttons are disabled but keep their
        // selection, and saveAlertData still writes those selections to the database.
        if (!byDateOrWeekCheckBox.isSelected()) {
            byDateOrWeekCheckBox.setText(displayStrings.getString("ByDate"));
            this.sunRB.setEnabled(false);
            this.monRB.setEnabled(false);
            this.tueRB.setEnabled(false);
            this.wedRB.setEnabled(false);
            this.thuRB.setEnabled(false);
            this.friRB.setEnabled(false);
            this.satRB.setEnabled(false);
            this.runDateText.setEnabled(true);
            this.runDateButton.setEnabled(true);
            // An empty date is replaced by tomorrow so that a by-date schedule starts with a
            // value. saveAlertButtonActionPerformed still rejects an empty date if the user clears
            // it.
            if (this.runDateText.getValue() == null) {
                this.runDateText.setValue(tomorrow.getTime());
            }
        } else {
            // A checked box means by weekdays. The date field and the calendar button are
            // disabled, but their value is kept and is still saved as AutoRunDate.
            byDateOrWeekCheckBox.setText(displayStrings.getString("ByWeekDays"));
            this.sunRB.setEnabled(true);
            this.monRB.setEnabled(true);
            this.tueRB.setEnabled(true);
            this.wedRB.setEnabled(true);
            this.thuRB.setEnabled(true);
            this.friRB.setEnabled(true);
            this.satRB.setEnabled(true);
            this.runDateText.setEnabled(false);
            this.runDateButton.setEnabled(false);
        }
    }

    /**
     * Set the text of the available check box according to its state and the language setting
     */
    private void setAvailableCheckBox() {
        if (availableCheckBox.isSelected()) {
            availableCheckBox.setText(displayStrings.getString("Available"));
        } else {
            availableCheckBox.setText(displayStrings.getString("NotAvailable"));
        }          
    }
    
    /** This method is called from within the constructor to
     * initialize the form.
     */
    private void initComponents() {

        // Creates every widget, gives it a placeholder text that updateDisplay later replaces, and
        // places it inside the layered pane. A JLayeredPane has no layout manager by default, so
        // the setBounds calls alone decide every position and size.
        titleLabel = new JLabel();
        tabbedPane = new JTabbedPane();
        generalLayeredPane = new JLayeredPane();
        alertCheckBox = new JCheckBox();
        typeLabel = new JLabel();
        runDateLabel = new JLabel();
        moduleLabel = new JLabel();
        moduleCombo = new JComboBox<String>();
        moduleDescription = new JLabel();
        passwordLabel = new JLabel();
        availableCheckBox = new JCheckBox();
        smtpText = new JTextField();
        passwordawtText = new TextField();
        smtpLabel = new JLabel();
        emailText = new JTextField();
        senderEmailLabel = new JLabel();
        // The port and check period fields share portFormat, an integer NumberFormat, and
        // saveSystem parses both of them with it.
        portText = new JFormattedTextField(this.portFormat);
        portLabel = new JLabel();
        jScrollPane2 = new JScrollPane();
        headerTable = new JTable();
        byDateOrWeekCheckBox = new JCheckBox();
        // The run date is shown and parsed in the user's locale, medium date style. Its value is a
        // Date or null.
        runDateText = new JFormattedTextField(DateFormat.getDateInstance(DateFormat.MEDIUM, this.curUser.getLocale()));
        monRB = new JRadioButton();
        sunRB = new JRadioButton();
        wedRB = new JRadioButton();
        tueRB = new JRadioButton();
        satRB = new JRadioButton();
        thuRB = new JRadioButton();
        friRB = new JRadioButton();
        // The SpinnerDateModel is unbounded. setComponents switches its editor to an HH:mm:ss
        // pattern.
        runTimeSpinner = new JSpinner(new SpinnerDateModel());
        runTimeLabel = new JLabel();
        updateByLabel = new JLabel();
        updateByText = new JTextField();
        updateTimeLabel = new JLabel();
        updateTimeText = new JFormattedTextField(DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT, this.curUser.getLocale()));
        testButton = new JButton();
        // The icon is loaded from a relative path, so it is found relative to the working
        // directory of the process.
        runDateButton = new JButton(new ImageIcon("config/calenda.gif"));
        jSeparator1 = new JSeparator();
        saveAlertButton = new JButton();
        saveEmailButton = new JButton();
        checkPeriodLabel = new JLabel();
        checkPeriodText = new JFormattedTextField(portFormat);

        titleLabel.setFont(new java.awt.Font("微软雅黑", 1, 16)); // NOI18N
        titleLabel.setText("Business Intelligence Setting");
        titleLabel.setFocusable(false);

        tabbedPane.setName(""); // NOI18N

        generalLayeredPane.setBackground(new Color(204, 204, 255));
        generalLayeredPane.setBorder(BorderFactory.createEtchedBorder());

        alertCheckBox.setText("Alert");
        alertCheckBox.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                alertCheckBoxActionPerformed(evt);
            }
        });
        alertCheckBox.setBounds(370, 220, 130, 25);
        generalLayeredPane.add(alertCheckBox, JLayeredPane.DEFAULT_LAYER);

        typeLabel.setText("Alert Type:");
        typeLabel.setBounds(10, 270, 80, 20);
        generalLayeredPane.add(typeLabel, JLayeredPane.DEFAULT_LAYER);

        runDateLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        runDateLabel.setText("Run Date:");
        runDateLabel.setBounds(270, 270, 80, 20);
        generalLayeredPane.add(runDateLabel, JLayeredPane.DEFAULT_LAYER);

        moduleLabel.setText("Module ");
        moduleLabel.setBounds(10, 220, 80, 20);
        generalLayeredPane.add(moduleLabel, JLayeredPane.DEFAULT_LAYER);

        moduleCombo.setBounds(110, 220, 60, 23);
        generalLayeredPane.add(moduleCombo, JLayeredPane.DEFAULT_LAYER);

        moduleDescription.setText("Module Name");
        moduleDescription.setBounds(110, 240, 300, 20);
        generalLayeredPane.add(moduleDescription, JLayeredPane.DEFAULT_LAYER);

        passwordLabel.setText("Password :");
        passwordLabel.setBounds(10, 70, 90, 20);
        generalLayeredPane.add(passwordLabel, JLayeredPane.DEFAULT_LAYER);

        availableCheckBox.setText("Available");
        availableCheckBox.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                availableCheckBoxActionPerformed(evt);
            }
        });
        availableCheckBox.setBounds(200, 220, 150, 25);
        generalLayeredPane.add(availableCheckBox, JLayeredPane.DEFAULT_LAYER);

        smtpText.setText("smtp.server");
        // Typing in any of the four mail setting fields disables the test button. It stays
        // disabled until saveSystem stores the settings again.
        smtpText.addKeyListener(new KeyAdapter() {
            @Override
            public void keyTyped(KeyEvent evt) {
                smtpTextKeyTyped(evt);
            }
        });
        smtpText.setBounds(120, 10, 130, 23);
        generalLayeredPane.add(smtpText, JLayeredPane.DEFAULT_LAYER);

        passwordawtText.setText("textField1");
        // The focus listeners switch between the masked saved password and an empty clear-text
        // field. The key listener blocks the test mail as soon as anything is typed.
        passwordawtText.addFocusListener(new FocusAdapter() {
            @Override
            public void focusGained(FocusEvent evt) {
                passwordawtTextFocusGained(evt);
            }
            @Override
            public void focusLost(FocusEvent evt) {
                passwordawtTextFocusLost(evt);
            }
        });
        passwordawtText.addKeyListener(new KeyAdapter() {
            @Override
            public void keyTyped(KeyEvent evt) {
                passwordawtTextKeyTyped(evt);
            }
        });
        passwordawtText.setBounds(120, 70, 120, 22);
        generalLayeredPane.add(passwordawtText, JLayeredPane.DEFAULT_LAYER);

        smtpLabel.setText("smtp Server:");
        smtpLabel.setBounds(10, 10, 100, 20);
        generalLayeredPane.add(smtpLabel, JLayeredPane.DEFAULT_LAYER);

        emailText.setText("email");
        emailText.addKeyListener(new KeyAdapter() {
            @Override
            public void keyTyped(KeyEvent evt) {
                emailTextKeyTyped(evt);
            }
        });
        emailText.setBounds(120, 40, 230, 23);
        generalLayeredPane.add(emailText, JLayeredPane.DEFAULT_LAYER);

        senderEmailLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        senderEmailLabel.setText("Sender's Email:");
        senderEmailLabel.setBounds(10, 40, 100, 20);
        generalLayeredPane.add(senderEmailLabel, JLayeredPane.DEFAULT_LAYER);

        portText.setHorizontalAlignment(SwingConstants.RIGHT);
        portText.setText("0");
        portText.addKeyListener(new KeyAdapter() {
            @Override
            public void keyTyped(KeyEvent evt) {
                portTextKeyTyped(evt);
            }
        });
        portText.setBounds(330, 10, 40, 21);
        generalLayeredPane.add(portText, JLayeredPane.DEFAULT_LAYER);

        portLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        portLabel.setText("Port");
        portLabel.setName(""); // NOI18N
        portLabel.setBounds(260, 12, 60, 17);
        generalLayeredPane.add(portLabel, JLayeredPane.DEFAULT_LAYER);

        // The clicked row is loaded on mouse press. A selection change made with the keyboard does
        // not reload the editing widgets.
        headerTable.addMouseListener(new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent evt) {
                headerTableMousePressed(evt);
            }
        });
        jScrollPane2.setViewportView(headerTable);

        jScrollPane2.setBounds(0, 120, 750, 90);
        generalLayeredPane.add(jScrollPane2, JLayeredPane.DEFAULT_LAYER);

        byDateOrWeekCheckBox.setText("by Week");
        byDateOrWeekCheckBox.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                byDateOrWeekCheckBoxActionPerformed(evt);
            }
        });
        byDateOrWeekCheckBox.setBounds(110, 270, 150, 25);
        generalLayeredPane.add(byDateOrWeekCheckBox, JLayeredPane.DEFAULT_LAYER);

        runDateText.setText("20100101");
        runDateText.setBounds(370, 270, 90, 20);
        generalLayeredPane.add(runDateText, JLayeredPane.DEFAULT_LAYER);

        monRB.setText("Monday");
        monRB.setBounds(110, 310, 80, 25);
        generalLayeredPane.add(monRB, JLayeredPane.DEFAULT_LAYER);

        sunRB.setForeground(new Color(255, 0, 50));
        sunRB.setText("Sunday");
        sunRB.setBounds(20, 310, 80, 25);
        generalLayeredPane.add(sunRB, JLayeredPane.DEFAULT_LAYER);

        wedRB.setText("Wednesday");
        wedRB.setBounds(290, 310, 100, 25);
        generalLayeredPane.add(wedRB, JLayeredPane.DEFAULT_LAYER);

        tueRB.setText("Tuesday");
        tueRB.setBounds(200, 310, 80, 25);
        generalLayeredPane.add(tueRB, JLayeredPane.DEFAULT_LAYER);

        satRB.setForeground(new Color(255, 0, 50));
        satRB.setText("Saturday");
        satRB.setBounds(600, 310, 100, 25);
        generalLayeredPane.add(satRB, JLayeredPane.DEFAULT_LAYER);

        thuRB.setText("Thursday");
        thuRB.setBounds(400, 310, 100, 25);
        generalLayeredPane.add(thuRB, JLayeredPane.DEFAULT_LAYER);

        friRB.setText("Friday");
        friRB.setBounds(510, 310, 70, 25);
        generalLayeredPane.add(friRB, JLayeredPane.DEFAULT_LAYER);

        runTimeSpinner.setBounds(110, 340, 90, 22);
        generalLayeredPane.add(runTimeSpinner, JLayeredPane.DEFAULT_LAYER);

        runTimeLabel.setText("Run Time:");
        runTimeLabel.setBounds(10, 340, 80, 20);
        generalLayeredPane.add(runTimeLabel, JLayeredPane.DEFAULT_LAYER);

        updateByLabel.setText("updated By");
        updateByLabel.setBounds(290, 340, 70, 20);
        generalLayeredPane.add(updateByLabel, JLayeredPane.DEFAULT_LAYER);

        updateByText.setText("User");
        // The "updated by" and "at" fields are read-only displays. They are filled from grid
        // columns 13 and 14 and by saveAlertData.
        updateByText.setEnabled(false);
        updateByText.setBounds(370, 340, 90, 23);
        generalLayeredPane.add(updateByText, JLayeredPane.DEFAULT_LAYER);

        updateTimeLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        updateTimeLabel.setText("at");
        updateTimeLabel.setBounds(470, 340, 40, 20);
        generalLayeredPane.add(updateTimeLabel, JLayeredPane.DEFAULT_LAYER);

        updateTimeText.setText("20100101");
        updateTimeText.setEnabled(false);
        updateTimeText.setBounds(520, 340, 190, 20);
        generalLayeredPane.add(updateTimeText, JLayeredPane.DEFAULT_LAYER);

        testButton.setText("Send a test email");
        testButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                testButtonActionPerformed(evt);
            }
        });
        testButton.setBounds(560, 70, 170, 25);
        generalLayeredPane.add(testButton, JLayeredPane.DEFAULT_LAYER);

        runDateButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                runDateButtonActionPerformed(evt);
            }
        });
        runDateButton.setBounds(470, 270, 28, 22);

        generalLayeredPane.add(runDateButton, JLayeredPane.DEFAULT_LAYER);

        jSeparator1.setForeground(new Color(51, 51, 255));
        jSeparator1.setBounds(0, 110, 750, 2);
        generalLayeredPane.add(jSeparator1, JLayeredPane.DEFAULT_LAYER);

        saveAlertButton.setText("Save Alert");
        saveAlertButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                saveAlertButtonActionPerformed(evt);
            }
        });
        saveAlertButton.setBounds(540, 380, 170, 25);
        generalLayeredPane.add(saveAlertButton, JLayeredPane.DEFAULT_LAYER);

        saveEmailButton.setText("Save");
        saveEmailButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                saveEmailButtonActionPerformed(evt);
            }
        });
        saveEmailButton.setBounds(440, 70, 80, 25);
        generalLayeredPane.add(saveEmailButton, JLayeredPane.DEFAULT_LAYER);

        checkPeriodLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        checkPeriodLabel.setText("Check period (minute):");
        checkPeriodLabel.setName(""); // NOI18N
        checkPeriodLabel.setBounds(370, 42, 220, 17);
        generalLayeredPane.add(checkPeriodLabel, JLayeredPane.DEFAULT_LAYER);

        checkPeriodText.setHorizontalAlignment(SwingConstants.RIGHT);
        checkPeriodText.setText("60");
        checkPeriodText.setBounds(600, 40, 40, 21);
        generalLayeredPane.add(checkPeriodText, JLayeredPane.DEFAULT_LAYER);

        // This is the only tab, and updateDisplay retitles it at index 0.
        tabbedPane.addTab("Alert", generalLayeredPane);

        // With GroupLayout the tabbed pane stretches with the panel, while the title keeps its
        // preferred width of 396.
        GroupLayout layout = new GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(tabbedPane, GroupLayout.DEFAULT_SIZE, 758, Short.MAX_VALUE)
                    .addComponent(titleLabel, GroupLayout.PREFERRED_SIZE, 396, GroupLayout.PREFERRED_SIZE))
                .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(titleLabel)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(tabbedPane, GroupLayout.DEFAULT_SIZE, 486, Short.MAX_VALUE)
                .addContainerGap())
        );
    }

    /**
     * Any keystroke means the field may differ from the saved settings, so the test mail is
     * blocked until saveSystem enables it again.
     */
    private void passwordawtTextKeyTyped(KeyEvent evt) {
        this.testButton.setEnabled(false);
}

    /**
     * Follows the same rule as the password field: the test mail waits for the next save.
     */
    private void emailTextKeyTyped(KeyEvent evt) {
        this.testButton.setEnabled(false);
}

    /**
     * Follows the same rule for the port field, even though the check period field has no such
     * listener.
     */
    private void portTextKeyTyped(KeyEvent evt) {
        this.testButton.setEnabled(false);
}

    /**
     * Follows the same rule for the SMTP server field.
     */
    private void smtpTextKeyTyped(KeyEvent evt) {
        this.testButton.setEnabled(false);
}

    /**
     * Validates the input before asking for confirmation. Week mode needs at least one weekday,
     * and date mode needs a run date and an administrator email. Each failed check shows a message
     * and returns without saving.
     */
    private void saveAlertButtonActionPerformed(ActionEvent evt) {
        if (this.byDateOrWeekCheckBox.isSelected()) {
            if ((!this.sunRB.isSelected()) && (!this.monRB.isSelected()) && 
                (!this.tueRB.isSelected()) && (!this.wedRB.isSelected()) 
                && (!this.thuRB.isSelected())
                && (!this.friRB.isSelected()) && (!this.satRB.isSelected())) {
                // The localized names of Sunday and Saturday fill arguments {0} and {1} of the
                // message.
                String message = java.text.MessageFormat.format(this.errorMessages.getString("4-10103d"),sunRB.getText(),satRB.getText());
                javax.swing.JOptionPane.showMessageDialog(this, message);
                return;
            }
        } else {
            if (this.runDateText.getValue() == null) {
                // The run date label text fills the placeholder of the required-field message.
                String message = java.text.MessageFormat.format(this.errorMessages.getString("4-10101"),this.runDateLabel.getText());
                javax.swing.JOptionPane.showMessageDialog(this, message);
                return;
            }
            // Only date mode requires an administrator email. Week mode skips this check.
            if (!checkAdminEmail()) {
                return;
            }
        }
        
        // The confirmation summarises the chosen mode as the alert type label followed by the
        // check box's current text, which is the by-date or the by-weekdays string.
        String message = this.typeLabel.getText()+ ": "+ this.byDateOrWeekCheckBox.getText() +".";
        int result = javax.swing.JOptionPane.showConfirmDialog(this, 
        message+"\n"+this.errorMessages.getString("3-10011"), this.errorMessages.getString("Select"),
        JOptionPane.YES_NO_OPTION);

        // 0 is JOptionPane.YES_OPTION. Choosing No or closing the dialog leaves the data unsaved.
        if (result == 0){
            //Yes
           saveAlertData();
        }

    }

    /**
     * check that Administrator had email address or not in Staff table
     */
    private boolean checkAdminEmail() {
        // The result starts as true, so a missing administrator login name passes the check
        // without any staff lookup.
        boolean result = true;
        
        // Reads AdminLoginName from the system table with no filter, then looks up the email of
        // the staff row with that login name.
        String adminName = Check.getStrFieldFromDB("system", null, null, "AdminLoginName");
        if (adminName != null) {
            ArrayList<String> fields = new ArrayList<String>();
            ArrayList<Object> values = new ArrayList<Object>();
            fields.add("LoginName");
            values.add(adminName); 
            String adminEmail = Check.getStrFieldFromDB("staff", fields, values, "email");
            // A null email and an email that is only blanks both fail the check.
            if (adminEmail ==null) {
                result = false;
            } else if (adminEmail.trim().equals("")) {
                result = false;
            }
        } 

        // On failure the user may open the staff form for the administrator, or is told what is
        // missing. Either way false is returned, so the alert is not saved and the user must press
        // save again after fixing the email.
        if (!result) {            
            String message = java.text.MessageFormat.format(this.displayStrings.getString("msg04"),adminName);
            // A null parent makes the dialog use the default frame instead of this panel.
            int result1 = javax.swing.JOptionPane.showConfirmDialog(null, message, null,JOptionPane.YES_NO_OPTION);  
            if (result1 == 0){
                String optionName = "StaffList";

                    // The staff form opens only if the current user may use the StaffList option.
                    // Otherwise a message names the staff option that is not allowed.
                    if (Security.checkIfUserCanAccessOption(curUser, optionName)) {
                        StaffList productCreate = new StaffList(false, curUser,adminName);                
                        Check.showCreateOption(productCreate,optionName,this.errorMessages.getString("Staff")+" "
                                +this.errorMessages.getString("Creation"));   
                    } else {
                        message = MessageFormat.format(this.errorMessages.getString("4-10155"),
                                this.errorMessages.getString("Staff"));
                        JOptionPane.showMessageDialog(this, message);                
                }           

            } else {
                // When the user declines, the message gets the localized text of the mail settings
                // save button as its argument.
                message = java.text.MessageFormat.format(this.errorMessages.getString("4-10144"),
                    this.displayStrings.getString("saveEmailButton"));
                JOptionPane.showMessageDialog(this, message);            
            }
        } 
                
        return result;
    }

    /**
     * Writes the editing widgets to the row of the selected module through an updatable result
     * set. The row is updated if it exists and inserted otherwise. Then the grid is updated and a
     * success message is shown.
     */
    private void saveAlertData() {
        boolean saveSuccessful = false;
        Connection conn = null;
        PreparedStatement stat = null;
        try  {
            conn = new DBConnection().getConnection(false);       

            // One Date serves as both the database UpdateTime and the displayed update time, so
            // the two match to the second.
            Date date = new Date();
            String todayDateTime = Converter.toMySQLDateTime(date,false);  

            
            int portNo = 25;
            try {
                portNo = this.portFormat.parse(this.portText.getText()).intValue();                    
            } catch (ParseException e) {
                    e.printStackTrace();
            }             

            String module = (String)moduleCombo.getSelectedItem();
            // A scroll-insensitive, updatable cursor lets the row be changed with updateXxx and
            // updateRow, or a new one added with moveToInsertRow.
            stat = conn.prepareStatement("SELECT * FROM module WHERE ModuleCode=?",
                       ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_UPDATABLE);
            stat.setString(1, module);
            ResultSet rs = stat.executeQuery();             
            
            String runDate = "";
            // A missing run date is stored as 2999-01-01, the value that fillTableLineValues shows
            // as empty.
            if (this.runDateText.getValue() == null) {
                runDate = sdf.format(sqlDefaultDate.getTime());
            } else {
                runDate = sdf.format(this.runDateText.getValue());
            }

            // Only the time of day is kept. A spinner value on any day at 08:30:00 is stored as
            // the string 08:30:00.
            Date timeDate = (Date)this.runTimeSpinner.getValue();     
            DateFormat timeFormat;
            timeFormat = new SimpleDateFormat("HH:mm:ss");
            String runTime = timeFormat.format(timeDate);
            
            if (rs!=null && rs.next()){  
                rs.updateString("ModuleCode", module);

                rs.updateBoolean("Alert", this.alertCheckBox.isSelected());  
                rs.updateBoolean("ByWeek", this.byDateOrWeekCheckBox.isSelected());  
                rs.updateString("AutoRunDate", runDate);
                
                rs.updateBoolean("Sunday", this.sunRB.isSelected());
                rs.updateBoolean("Monday", this.monRB.isSelected());
                rs.updateBoolean("Tuesday", this.tueRB.isSelected());
                rs.updateBoolean("Wednesday", this.wedRB.isSelected());
                rs.updateBoolean("Thursday", this.thuRB.isSelected());
                rs.updateBoolean("Friday", this.friRB.isSelected());
                rs.updateBoolean("Saturday", this.satRB.isSelected());
                
                rs.updateString("AutoRunTime", runTime);
                rs.updateString("UpdateBy", this.curUser.getUserName());
                rs.updateString("UpdateTime", todayDateTime);
                
                rs.updateRow();                    
            } else {
                // A new module row starts as not available. Its other values follow the update
                // branch.
                rs.moveToInsertRow();
                rs.updateString("ModuleCode", module);
                rs.updateBoolean("Available", false);  
                rs.updateBoolean("Alert", this.alertCheckBox.isSelected());  
                rs.updateBoolean("ByWeek", this.byDateOrWeekCheckBox.isSelected());  
                rs.updateString("AutoRunDate", runDate);
                rs.updateBoolean("Sunday", this.sunRB.isSelected());
                rs.updateBoolean("Monday", this.monRB.isSelected());
                rs.updateBoolean("Tuesday", this.tueRB.isSelected());
                rs.updateBoolean("Wednesday", this.wedRB.isSelected());
                rs.updateBoolean("Thursday", this.thuRB.isSelected());
                rs.updateBoolean("Friday", this.friRB.isSelected());
                rs.updateBoolean("Saturday", this.satRB.isSelected());
                rs.updateString("AutoRunTime", runTime);
                
                rs.updateString("UpdateBy", this.curUser.getUserName());
                rs.updateString("UpdateTime", todayDateTime);
                rs.insertRow();
                rs.moveToCurrentRow();
            }
            // These two fields are updated before updateTableLine, which copies grid columns 13
            // and 14 from them.
            this.updateByText.setText(curUser.getUserName());            
           this.updateTimeText.setValue(new Timestamp(date.getTime()));
            rs.close();
            saveSuccessful = true;
            updateTableLine();
            
            if (saveSuccessful) {
                String message = this.errorMessages.getString("UpdateSuccess");
                // The restart note appears only if the alert box was last switched on during this
                // panel's life.
                if (this.needToRestartService) {
                    message += "\n" + this.displayStrings.getString("msg03");
                }
                JOptionPane.showMessageDialog(this, message);
            }            

            stat.close();
            conn.close();

         } catch(SQLException e) {
            e.printStackTrace();                        
        } catch (IOException e) { 
            e.printStackTrace();
        } finally {
            closeQuietly(stat, conn);
        }
        
    }
           
    /**
     * Mirrors the saved values into the cached grid model so the grid matches the database without
     * being read again.
     */
    private void updateTableLine() {
        if(editingRow != -1){
                // editingRow is a view index, and modelIndex maps it to the model row. If sorting
                // shows model row 3 first, view row 0 maps to model row 3.
                int curRow = ((TableSorter) headerTable.getModel()).modelIndex(this.editingRow);
                headerTableModel.setValueAt(this.alertCheckBox.isSelected(), curRow, 2);
                headerTableModel.setValueAt(this.byDateOrWeekCheckBox.isSelected(), curRow, 3);
                // An empty run date becomes the 2999-01-01 placeholder, matching the value
                // saveAlertData stored.
                Date runDate = sqlDefaultDate.getTime();
                if (this.runDateText.getValue() != null) {
                    runDate = (Date)this.runDateText.getValue();
                }
                headerTableModel.setValueAt(runDate, curRow, 4);
                headerTableModel.setValueAt(this.sunRB.isSelected(), curRow, 5);
                headerTableModel.setValueAt(this.monRB.isSelected(), curRow, 6);
                headerTableModel.setValueAt(this.tueRB.isSelected(), curRow, 7);
                headerTableModel.setValueAt(this.wedRB.isSelected(), curRow, 8);
                headerTableModel.setValueAt(this.thuRB.isSelected(), curRow, 9);
                headerTableModel.setValueAt(this.friRB.isSelected(), curRow, 10);
                headerTableModel.setValueAt(this.satRB.isSelected(), curRow, 11);
                
                Date timeDate = (Date)this.runTimeSpinner.getValue();
                // The value is converted to java.sql.Time so that it matches the type
                // fillTableLineValues casts column 12 to.
                java.sql.Time runTime = new java.sql.Time(timeDate.getTime());
                headerTableModel.setValueAt(runTime, curRow, 12);                              
                headerTableModel.setValueAt(this.updateByText.getText(), curRow, 13);
                // The cast holds because saveAlertData has just set this field from a Timestamp.
                headerTableModel.setValueAt((java.sql.Timestamp)this.updateTimeText.getValue(), curRow, 14);
                
                // The repaint shows the changed model values. The selection change then puts the
                // edited row back under selection.
                headerTable.repaint();

                headerTable.changeSelection( this.editingRow, this.editingRow,false, false);
             }        
    }

       
    /**
     * Only an empty SMTP server or a sender address rejected by Check.isValidOfEmailAddress stops
     * the save. The port, check period and password are not checked here.
     */
    private void saveEmailButtonActionPerformed(ActionEvent evt) {
        Check check = new Check(curUser);      
        
        if(this.smtpText.getText().equals("")) {
            String message = java.text.MessageFormat.format(this.errorMessages.getString("4-10101"),smtpLabel.getText());
            JOptionPane.showMessageDialog(this, message);
            smtpText.requestFocus();
            
            return;
        }
        
        if(!check.isValidOfEmailAddress(this.emailText.getText())) {
            emailText.selectAll();
            emailText.requestFocus();
            return;
        }
        
        this.saveSystem();
    }

    /**
     * Writes the mail settings to the first row of the settings table, inserting that row when the
     * table is empty, and then re-enables the test button.
     */
    private void saveSystem() {
        boolean saveSuccessful = false;
        Connection conn = null;
        Statement stat = null;
        try  {
            conn = new DBConnection().getConnection(false);      
            stat = conn.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE ,
                       ResultSet.CONCUR_UPDATABLE);
            Date date = new Date();
            String todayDateTime = Converter.toMySQLDateTime(date,false);  

            
            int portNo = 25;
            int checkPeriod = 60;
            // Both numbers share one try block. If the port text cannot be parsed, the check
            // period is not parsed either and both keep 25 and 60. For example, a port of 'abc'
            // stores 25 and 60 even if the check period field holds 30.
            try {
                portNo = this.portFormat.parse(this.portText.getText()).intValue();                    
                checkPeriod = this.portFormat.parse(this.checkPeriodText.getText()).intValue();                    
            } catch (ParseException e) {
                    e.printStackTrace();
            } 
            
            // The cursor is updatable, so the first row can be changed in place or a new one
            // inserted.
            ResultSet rs = stat.executeQuery("SELECT * FROM " + dbName);                 
            if ( rs!=null && rs.next()){   
                rs.updateString("AlertEmailSender", this.emailText.getText());                                                                                                                                
                String password = "";
                // An empty field means the user left the password as it was, so the copy kept in
                // the field name is saved again.
                if (this.passwordawtText.getText().equals("")) {
                    password = this.passwordawtText.getName();
                } else {
                    password = this.passwordawtText.getText();
                }
                rs.updateString("EmailPassword", Security.encodeBASE64(password));
                rs.updateString("smtpServer", smtpText.getText());
                rs.updateInt("Port", portNo);
                rs.updateInt("CheckPeriod", checkPeriod);
                rs.updateString("UpdateBy", this.curUser.getUserName());
                rs.updateString("UpdateTime", todayDateTime);
                rs.updateRow();                    
            } else {

                rs.moveToInsertRow();
                rs.updateString("AlertEmailSender", this.emailText.getText());                                                                                                                                
                // The insert branch uses the field text as it is, without the fallback to the
                // name.
                rs.updateString("EmailPassword", Security.encodeBASE64(this.passwordawtText.getText()));
                rs.updateString("smtpServer", smtpText.getText());
                rs.updateInt("Port", portNo);
                rs.updateInt("CheckPeriod", checkPeriod);
                rs.updateString("UpdateBy", this.curUser.getUserName());            
                rs.updateString("UpdateTime", todayDateTime);                
                rs.insertRow();
                rs.moveToCurrentRow();
            }
                rs.close();
                saveSuccessful = true;
                
                // Saved settings make the test mail available again, whatever the field contents
                // are.
                this.testButton.setEnabled(true);

                if (saveSuccessful) {
                    JOptionPane.showMessageDialog(this, this.errorMessages.getString("UpdateSuccess"));
                    
                }
            stat.close();
            conn.close();

         } catch(SQLException e) {
            e.printStackTrace();                        
        } catch (IOException e) { 
            e.printStackTrace();
        } finally {
            closeQuietly(stat, conn);
        }
    }

    /**
     * Closes the statement and then the connection, each in its own try so that a failure on the
     * first does not skip the second. A null is skipped for an object that was never opened.
     */
    private static void closeQuietly(Statement stat, Connection conn) {
        try {
            if (stat != null) stat.close();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        try {
            if (conn != null) conn.close();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }


    /**
     * Sends a test mail to an address the user enters and reports whether sending succeeded. The
     * sender address must first pass Check.isValidOfEmailAddress.
     */
    private void testButtonActionPerformed(ActionEvent evt) {
        Check check = new Check(curUser);      
        
        if(!check.isValidOfEmailAddress(this.emailText.getText())) {
            emailText.selectAll();
            emailText.requestFocus();
            return;
        }
          // The prompt is prefilled with the sender text from the '@' onward, so the user only
          // needs to type the part before it. Without an '@', the whole sender text is offered.
          int pos = this.emailText.getText().indexOf("@");
        if (pos == -1) {
            pos = 0;
        }
        String emailAddress = this.emailText.getText().substring(pos);
        String message;
        // The prompt repeats until Check.isValidOfEmailAddress accepts the input. Cancel returns
        // null and ends the test without sending.
        do {
            message = this.errorMessages.getString("3-10014b")+"\n"
                    + this.displayStrings.getString("promptForInput");
            emailAddress = JOptionPane.showInputDialog(message, emailAddress);

            //If click Cancel, return
            if (emailAddress == null) {
                return;
            }
        } while (!check.isValidOfEmailAddress(emailAddress));

        // No settings from this panel are passed to Email. Only the recipient, the subject and the
        // content from the display bundle are given.
        Email email = new Email();
        String[] emailList = {emailAddress};

        try {
            boolean success = email.postMail(emailList, this.displayStrings.getString("emailSubject"),
                    this.displayStrings.getString("emailContent"), null, false);

        // The success and failure messages both receive the recipient address as argument {0}.
        if (success) {
            message = java.text.MessageFormat.format(this.displayStrings.getString("msg01"),emailAddress);
        } else {
            message = java.text.MessageFormat.format(this.displayStrings.getString("msg02"),emailAddress);
        }
        } catch (MessagingException e) {
            // A MessagingException gives the failure message followed by the exception's localized
            // text.
            message = java.text.MessageFormat.format(this.displayStrings.getString("msg02"),emailAddress);
            message +=  this.errorMessages.getString("4-10001") + ": " + "\n"+e.getLocalizedMessage();
        }
        javax.swing.JOptionPane.showMessageDialog(this, message);
   
 
    }

    /**
     * If the user leaves the field empty, the saved password is taken from the field name, put
     * back and masked. Typed text stays visible because the echo character remains 0.
     */
    private void passwordawtTextFocusLost(FocusEvent evt) {
        String originalPassword = this.passwordawtText.getName();
        if (this.passwordawtText.getText().equals("")) {
            this.passwordawtText.setEchoChar('*');
            this.passwordawtText.setText(originalPassword);
        }
        

    }

    /**
     * While the field is masked it holds the saved password, so it is cleared and unmasked and the
     * user types a new one in clear text. Once it is unmasked it is not cleared again on later
     * focus.
     */
    private void passwordawtTextFocusGained(FocusEvent evt) {
         if (this.passwordawtText.getEchoChar() !=0) {
            this.passwordawtText.setText("");
            this.passwordawtText.setEchoChar((char)0);
        }


    }

    /**
     * The editing widgets are reloaded only when a row is selected. When none is, getSelectedRow
     * gives -1 and nothing is loaded.
     */
    private void headerTableMousePressed(MouseEvent evt) {
        JTable table =(JTable) evt.getSource();
        int curRow = table.getSelectedRow();

        if (curRow>=0){
            fillTableLineValues();
            headerTable.requestFocus();            
        }
    }

    /**
     * Opens the date chooser at the current run date, which may be null, and copies a chosen date
     * back. Cancelling or choosing nothing leaves the field unchanged.
     */
    void runDateButtonActionPerformed(ActionEvent evt) {
       DateChooser dateChooser =
        new DateChooser((Date)this.runDateText.getValue(), this.curUser);
               
        //Show the calendar and set the formatted text field accordingly
        JButton thisButton=(JButton)evt.getSource();
        if (dateChooser.showDialog(null, thisButton,"Date Chooser")) {
                if (dateChooser.getSelectedDate() != null) {
                    this.runDateText.setValue(dateChooser.getSelectedDate());
                }
        }
    }

    /**
     * Toggling the mode relabels the box and switches between the date inputs and the weekday
     * buttons.
     */
    private void byDateOrWeekCheckBoxActionPerformed(ActionEvent evt) {
        setDateOrWeekCheckBox();
    }

    /**
     * Turning alerts on marks that the service needs a restart. Turning them off clears the mark,
     * even if it was set earlier.
     */
    private void alertCheckBoxActionPerformed(ActionEvent evt) {
        setAlertCheckBox();
        this.needToRestartService = this.alertCheckBox.isSelected();
    }

    /**
     * fillTableLineValues disables this box, so this handler only runs while it is still enabled
     * and it only updates the text.
     */
    void availableCheckBoxActionPerformed(ActionEvent evt) {                                                 
        setAvailableCheckBox();
    }                                                
        
}
