/*
 * Shows stock balances for one company, optionally narrowed to the customer and sales person a
 * stock record was bought for, as a sortable table, and can export the same query to a spreadsheet
 * file. The constructor loads the user's resource bundles, builds the widgets, applies localized
 * texts and fonts, then fills the sales combo, attaches the listeners and hides the table. The
 * customer field and the sales combo check each entry against the database as it changes and show
 * the matching name beside it. The first press of the Next button runs fillTable and reveals the
 * table and export button, and later presses rerun the query. Export picks a file, rebuilds the
 * filter from the current widgets, queries again with a per-row product lookup and writes the
 * workbook, offering a retry when writing fails.
 */
package inventory.inquiry;

import com.sun.rowset.CachedRowSetImpl;

import java.awt.Component;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.InputEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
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
import java.sql.Statement;
import java.text.MessageFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.LayoutStyle.ComponentPlacement;
import javax.swing.SwingConstants;
import javax.swing.table.TableColumnModel;

import welleria.Class.Check;
import welleria.Class.DBConnection;
import welleria.Class.WelleriaTableModel;
import welleria.Class.ResultSetTableModel;
import welleria.Class.SelectionOptions;
import welleria.Class.TableSorter;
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
 * Needs a User for its locale, company code, company name and user name; the panel reads these
 * throughout and never changes them.
 */
public class InvBalByCust extends JPanel
{
	// global variables.
	private String dbStockHeader = "StockBalHeader".toLowerCase();
	private String dbStockDetail = "StockBalDetail".toLowerCase();
	
	/**
	 * Static, so every construction of this panel overwrites the same two Calendars for all
	 * instances.
	 */
	private static Calendar defaultDate = Calendar.getInstance();
	private static Calendar mySQLDefaultDate = Calendar.getInstance();
	
	/**
	 * Read only by setEnableOfTable when clearing rows; fillTable puts a TableSorter on the table
	 * instead of using this field.
	 */
	private WelleriaTableModel tableModel;
	private TableColumnModel colModel;
	private Vector<Object> blankLine = new Vector<Object>();
	
	/**
	 * Maximum fraction digits for costFormat; with 6 and a minimum of 0, 1.2345678 formats as
	 * "1.234568" and 2.0 as "2".
	 */
	private final int costDecimal = 6;
	private java.text.NumberFormat costFormat;

	/**
	 * Both bundles are loaded in setCurrentLocale and must be set before any method that reads
	 * display texts or messages.
	 */
	private ResourceBundle displayStrings;
	private ResourceBundle errorMessages;
	private User curUser = new User();
	private String font;
	
	/**
	 * The call order matters: the bundles must be loaded before updateDisplay reads them, and the
	 * widgets must exist before updateDisplay and setComponents touch them.
	 */
	public InvBalByCust(User user)
	{
		curUser = user;
		
		setCurrentLocale();

		int curYear = Calendar.getInstance().get(Calendar.YEAR);
    	// Month index 0 is January in Calendar, so this is the first day of the current year at
    	// 00:00:00; set() leaves the millisecond field untouched.
    	defaultDate.set(curYear, 0, 1, 0,0,0);
    	mySQLDefaultDate.set(2999, 0, 1, 0,0,0);

    	// Uses the default locale's number format, so grouping and decimal symbols follow the JVM
    	// locale rather than the user's bundle locale.
    	costFormat = NumberFormat.getNumberInstance();
		costFormat.setMaximumFractionDigits(costDecimal);
		costFormat.setMinimumFractionDigits(0);

        initComponents();
        updateDisplay();
        
        setComponents();
	}
    /**
     * getBundle throws MissingResourceException when no bundle with that base name exists for the
     * locale or its fallbacks, which aborts construction.
     */
    private void setCurrentLocale() 
    {
		displayStrings = ResourceBundle.getBundle("InventoryStrings", curUser.getLocale());
		errorMessages = ResourceBundle.getBundle("ErrorFile", curUser.getLocale());
    }
    	
    /**
     * Integer.parseInt throws NumberFormatException if the fontSize entries are not whole numbers.
     * The title font is bold and 4 points larger, so a fontSize of 12 gives a 16-point title.
     */
    private void updateDisplay()
    {
		String fontType = displayStrings.getString("font");
		int fontSize = Integer.parseInt(displayStrings.getString("fontSize"));
		String englishFontType = displayStrings.getString("EnglishFont");
		int EnglishFontSize = Integer.parseInt(displayStrings.getString("EnglishFontSize"));
		Font titleFont = new Font(fontType,Font.BOLD,fontSize+4);
		Font font = new Font(fontType,Font.PLAIN,fontSize);
		Font Efont = new Font(englishFontType,Font.PLAIN,EnglishFontSize);

		Font italicFont = new Font(fontType,Font.BOLD|Font.ITALIC,fontSize+2);
		
		// set font of all components in this panel
		for(Component component:this.getComponents())
			component.setFont(font);
		
		// Set after the loop so the loop's plain font does not override the title font.
		titleLabel.setFont(titleFont);
		titleLabel.setText(displayStrings.getString("invBalByCusSls"));
		customerLabel.setText(displayStrings.getString("CustomerCode"));
		salesLabel.setText(displayStrings.getString("SalesCode"));
		
		// set texts of the checkboxes
		setIfCheckSalesOrdered();
		setIfCheckCustomerOrdered();
		
		// Fixed height in pixels, kept whatever font size the bundle supplies.
		detailTable.setRowHeight(18);
		toExcelButton.setText(displayStrings.getString("toExcelButton"));
		detailTable.setFont(font);
		detailTable.getTableHeader().setFont(font);
    }    
	/**
	 * fields and values are parallel lists paired by index; later steps overwrite positions 0 and
	 * 1 with set(), so both lists must keep the same length and order.
	 */
	private void setComponents()
	{
		Vector<String> salesValues = new Vector<String>();  //The vector has sales of this company in Staff table
		ArrayList<String> fields = new ArrayList<String>();
		ArrayList<Object> values = new ArrayList<Object>();

		// get the sales staff first
		fields.add(0, "CompanyCode");
		values.add(0, curUser.getCompanyCode());
		fields.add("Type");
		values.add("Inv_Need_Sales");
		// Declared final so the combo's item listener can capture it.
		final String staffTypeForSales = Check.getStrFieldFromDB("BooleanSettings", fields, values, "Prefix");
		
		// Reuses the two-element lists by position: the staff filter becomes Type equal to the
		// prefix and Active equal to true.
		fields.set(0, "Type");
		values.set(0, staffTypeForSales);
		fields.set(1, "Active");//If Active is false, not show.
		values.set(1, true);
		
		// The returned staff numbers are appended to the combo in the order the helper returns
		// them.
		salesValues = Check.getComboValues("Staff", "StaffNumber", "", fields, values, true);
		for(int i=0; i< salesValues.size(); i++)
			salesCombo.addItem(salesValues.elementAt(i));
		// A non-editable JComboBox ignores setSelectedItem for a value not in its list, so this
		// only selects an empty entry if the helper returned one; otherwise the first staff number
		// stays selected.
		salesCombo.setSelectedItem("");
		
		// Looks up the name of whichever staff number ended up selected, matching both the number
		// and the sales staff type.
		fields.set(0,"StaffNumber");
		fields.set(1,"Type");
		values.set(0,(String)salesCombo.getSelectedItem());
		values.set(1,staffTypeForSales);
		String salesN = Check.getStrFieldFromDB("Staff", fields, values,"Name");
		// A null name, meaning no matching staff row, shows the message keyed 0-10013 in place of
		// a name.
		if(salesN == null)
		{
			salesName.setText(errorMessages.getString("0-10013"));
		}
		else
		{
			salesName.setText(salesN);
		}
		salesCombo.addItemListener(new ItemListener() 
		{
			// Swing calls this for both the deselected and the newly selected item, so the lookup
			// runs twice per change and the last call leaves the name of the new selection.
			public void itemStateChanged(ItemEvent e) 
			{
				ArrayList<String> fields = new ArrayList<String>();
				ArrayList<Object> values = new ArrayList<Object>();
				
	    		fields.add("StaffNumber");
	    		fields.add("Type");
	    		values.add((String)salesCombo.getSelectedItem());
	    		values.add(staffTypeForSales);
	    		String salesN = Check.getStrFieldFromDB("Staff", fields, values,"Name");
	    		if(salesN == null)
	    		{
	    			salesName.setText(errorMessages.getString("0-10013"));
	    		}
	    		else
	    		{
	    			salesName.setText(salesN);
	    		}
			}
		});
		
		// Replaces the text set in initComponents, so the customer filter starts empty.
		customerText.setToolTipText(errorMessages.getString("0-10001"));
		customerText.setText("");
		customerName.setText(errorMessages.getString("0-10013"));
		customerText.addFocusListener(new FocusListener()
		{
			public void focusGained(FocusEvent e)
			{
			}
			// Validation runs on focus loss, so it also runs when Enter moves the focus away.
			public void focusLost(FocusEvent e)
			{
				// The code is uppercased and written back, so later reads of customerText see the
				// uppercased form.
				String cCode = customerText.getText().toUpperCase();
				customerText.setText(cCode);
		
				if(!cCode.equals(""))
				{
	            	// check if the code is correct and get name
		    		ArrayList<String> fields = new ArrayList<String>();
		    		ArrayList<Object> values = new ArrayList<Object>();
		    		fields.add("CompanyCode");
		    		fields.add("AccountID");
		    		fields.add("Status");
		    		fields.add("IfCustomer");
		    		values.add(curUser.getCompanyCode());
		    		values.add(cCode);
		    		values.add("A");
		    		values.add(true);
		    		String cName = Check.getStrFieldFromDB("Account", fields, values,"Name");
	    			// An unknown code shows message 4-10000, selects the text and pulls focus
	    			// back, so the user cannot leave the field without fixing or clearing it.
	    			if(cName == null)
	    			{
	    				customerName.setText(errorMessages.getString("4-10000"));
	    				customerText.selectAll();
	    				customerText.requestFocus();
	    			}
	    			else
	    			{
	    				customerName.setText(cName);
	    			}
				}
				else
				{
					customerName.setText(errorMessages.getString("0-10013"));
				}
			}
		});
		
		customerText.addActionListener(new ActionListener()
		{
			// Pressing Enter moves focus on, which fires focusLost above and validates the code.
			public void actionPerformed(ActionEvent e)
			{
				((JTextField) e.getSource()).transferFocus();
			}
		});
		
		customerText.addMouseListener(new MouseAdapter()
		{
			public void mouseReleased(MouseEvent e)
			{
		        // An exact comparison, so a right click with Shift or Ctrl held does not match and
		        // opens no dialog.
		        if (e.getModifiers() == InputEvent.BUTTON3_MASK)
				{
					SelectionOptions selection = null;
					if (selection == null)
					{
						ArrayList<String> conditionList = new ArrayList<String>();
						ArrayList<Object> conditionValues = new ArrayList<Object>();
						
						String dbName = "Account";
						String[] fieldNamesForShow = {"Status"};
						String[] searchFieldNames = { "AccountID", "Name", "BriefName" };
						// Whatever the user has typed becomes the starting search text of the
						// dialog.
						String search = customerText.getText();
						conditionList.add("CompanyCode");
						conditionList.add("IfCustomer");
						conditionList.add("Status");
						conditionValues.add(curUser.getCompanyCode());
						conditionValues.add(true);
						conditionValues.add("A");
						
						selection = new SelectionOptions(dbName, searchFieldNames, fieldNamesForShow, search, 
								conditionList, conditionValues, curUser);
					}
					
					// On confirmation the chosen code is written into the field, and focusLost
					// validates it and fills in the name when the field next loses focus.
					if(selection.showDialog(null,displayStrings.getString("AccountSearch")))
					{
						customerText.setText(selection.getSelection());
					}
		        }
			}
		});
		
		// Hides the table and export button and sets the Next text until the first query runs.
		setEnableOfTable(false);
	}
	
	
	//////////////////////////////////////////////////////////////////////////////////
	///////////Fill records into the table specified by conditions//////////
	//////////////////////////////////////////////////////////////////////////////////
	protected void fillTable()
	{
		ArrayList<String> fields = new ArrayList<String>(); 
		ArrayList<Object> values = new ArrayList<Object>();
		
		fields.add("a.CompanyCode");
		fields.add("BuyForCustomer");
		fields.add("MustSellToCustomer");
		fields.add("BuyBySales");
		fields.add("MustSellBySales");
		fields.add("(b.FreeQty+b.AllocateQty+b.HoldQty)");
		
		values.add(curUser.getCompanyCode());
		// Uppercased here as well, in case the text has not yet been normalized by focusLost.
		if(!customerText.getText().equals(""))
			values.add(customerText.getText().toUpperCase());
		else	
			values.add(null);
			
		if(!checkIfCustomerOrdered.isSelected())
			values.add(null);
		else	
			values.add(true);

		// Throws NullPointerException if the combo has no selected item, which happens only when
		// the combo list is empty.
		if(!((String)salesCombo.getSelectedItem()).equals(""))
			values.add((String)salesCombo.getSelectedItem());
		else
			values.add(null);

		if(!checkIfSalesOrdered.isSelected())
			values.add(null);
		else	
			values.add(true);

		values.add(0);
		String conditions = Check.mergeConditionsByGivenLastOperator(fields, values, ">");
		
		try
		{
			// The outer catch blocks handle failures while opening the connection; the inner ones
			// handle failures in the query itself.
			DBConnection conn = new DBConnection();
			String sql = "";
			Connection con = conn.getConnection(false);
			Statement stat = null;
			ResultSet rs = null;
			try
			{
				stat = con.createStatement();
				
				// The select list defines the table's columns and their order; Balance repeats the
				// same sum that the WHERE filter compares with 0.
				sql = "SELECT BuyForCustomer,MustSellToCustomer,BuyBySales,MustSellBySales,b.ProductNo, WarehouseCode, WHRow, WHCol,"
					+"InQuantity, (b.FreeQty+b.AllocateQty+b.HoldQty) AS Balance, b.AllocateQty FROM "
					+dbStockHeader + " a JOIN "
					+dbStockDetail + " b ON a.ProductNo = b.ProductNo AND a.CompanyCode=b.CompanyCode"
					+ " WHERE "
					+ conditions+" ORDER BY a.ProductNo, b.WarehouseCode";
				rs = stat.executeQuery(sql);
				
				// The cached row set copies the rows into memory, so the table model stays usable
				// after the finally block closes the result set, statement and connection.
				CachedRowSetImpl rsCache = new CachedRowSetImpl();
				rsCache.populate(rs);

				ResultSetTableModel model = new ResultSetTableModel(rsCache);
				// The sorter wraps the model, and attaching it to the header lets clicks on column
				// headers sort the rows.
				TableSorter sorter = new TableSorter(model);
				detailTable.setModel(sorter);
				detailTable.getTableHeader().setToolTipText(
						errorMessages.getString("TableSorting"));
				sorter.setTableHeader(detailTable.getTableHeader());
				
			}
			catch (SQLException ex)
			{
				JOptionPane.showMessageDialog(this, errorMessages.getString("4-10113")+"\n"+ex);
				ex.printStackTrace();
			}
			finally
			{
				try
				{
					// Closed in reverse order of creation; a failure while closing is only
					// printed.
					if (rs != null)	rs.close();
					if (stat != null)	stat.close();
					con.close();
				}
				catch (SQLException ex)
				{
					ex.printStackTrace();
				}
			}
		}
		catch (SQLException ex)
		{
			JOptionPane.showMessageDialog(this,
					errorMessages.getString("4-10113")+"\n"+ex);
			ex.printStackTrace();
		}
		catch (IOException ex)
		{
			JOptionPane.showMessageDialog(this,
					errorMessages.getString("4-10113")+"\n"+ex);
			ex.printStackTrace();
		}
	
		// Each raw column label is tried as a bundle key; getString throws
		// MissingResourceException for a missing key, which is swallowed so the raw label stays.
		// For example, "Balance" is shown translated if the bundle has that key.
		for(int i=0;i<detailTable.getColumnCount();i++)
		{
			String columnName = detailTable.getColumnName(i);
			String colName = columnName;
			
			try
			{
				colName = displayStrings.getString(columnName);
			}catch (Exception error)		{		}
			detailTable.getColumnModel().getColumn(i).setHeaderValue(colName);
		}
		// Selects the first cell so a row is highlighted after each refresh; an empty result
		// leaves nothing selected.
		if(detailTable.getRowCount()>0)
			detailTable.changeSelection(0,0, false, false);			
	}
	
	
    // Variables declaration - do not modify                     
	private javax.swing.JCheckBox checkIfCustomerOrdered;
	private javax.swing.JCheckBox checkIfSalesOrdered;
	private javax.swing.JLabel customerLabel;
	private javax.swing.JLabel customerName;
	private javax.swing.JTextField customerText;
	private javax.swing.JTable detailTable;
	private javax.swing.JScrollPane jScrollPane1;
	/**
	 * Its text switches between Next and Update in setEnableOfTable.
	 */
	private javax.swing.JButton nextButton;
	private javax.swing.JComboBox salesCombo;
	private javax.swing.JLabel salesLabel;
	private javax.swing.JLabel salesName;
	private javax.swing.JLabel titleLabel;
	private javax.swing.JButton toExcelButton;
    // End of variables declaration              
	
    private void initComponents() 
    {

        titleLabel = new javax.swing.JLabel();
        jScrollPane1 = new javax.swing.JScrollPane();
        detailTable = new javax.swing.JTable();
        nextButton = new javax.swing.JButton();
        toExcelButton = new javax.swing.JButton();
        customerLabel = new javax.swing.JLabel();
        customerText = new javax.swing.JTextField();
        customerName = new javax.swing.JLabel();
        checkIfCustomerOrdered = new javax.swing.JCheckBox();
        salesName = new javax.swing.JLabel();
        salesCombo = new javax.swing.JComboBox<Object>();
        salesLabel = new javax.swing.JLabel();
        checkIfSalesOrdered = new javax.swing.JCheckBox();

        titleLabel.setFont(new java.awt.Font("微软雅黑", 1, 16));
        titleLabel.setText("Inventory Balance Inquiry (by Customer/Sales)");
        titleLabel.setFocusable(false);

        // Moving focus into the table does not run the input verifier of the component that is
        // losing focus.
        detailTable.setVerifyInputWhenFocusTarget(false);
        jScrollPane1.setViewportView(detailTable);

        nextButton.setText("Next/Update");
        nextButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                nextButtonActionPerformed(evt);
            }
        });

        toExcelButton.setText("Save to MS Excel");
        toExcelButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                toExcelButtonActionPerformed(evt);
            }
        });

        customerLabel.setText("Customer#:");

        customerText.setText("123456");

        customerName.setText("Cust.Name");

        checkIfCustomerOrdered.setText("Not Check Allocate");
        checkIfCustomerOrdered.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                checkIfCustomerOrderedActionPerformed(evt);
            }
        });

        salesName.setText("Sales Name");

        // Starts empty; setComponents adds the staff numbers.
        salesCombo.setModel(new javax.swing.DefaultComboBoxModel<Object>());

        salesLabel.setText("Sales Person");

        checkIfSalesOrdered.setText("Not Check Allocate");
        checkIfSalesOrdered.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                checkIfSalesOrderedActionPerformed(evt);
            }
        });

        // Horizontally the table stretches, the two buttons sit at the trailing edge, and the
        // customer field and sales combo share one column.
        GroupLayout layout = new GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(Alignment.LEADING)
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 844, Short.MAX_VALUE)
                        .addContainerGap())
                    .addGroup(Alignment.TRAILING, layout.createSequentialGroup()
                        .addComponent(toExcelButton, GroupLayout.PREFERRED_SIZE, 183, GroupLayout.PREFERRED_SIZE)
                        .addGap(54)
                        .addComponent(nextButton, GroupLayout.PREFERRED_SIZE, 164, GroupLayout.PREFERRED_SIZE)
                        .addContainerGap())
                    .addComponent(salesLabel)
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(customerLabel)
                        .addGap(23)
                        .addGroup(layout.createParallelGroup(Alignment.LEADING, false)
                            .addComponent(customerText)
                            .addComponent(salesCombo, GroupLayout.DEFAULT_SIZE, 67, Short.MAX_VALUE))
                        .addPreferredGap(ComponentPlacement.RELATED)
                        .addGroup(layout.createParallelGroup(Alignment.LEADING)
                            .addGroup(layout.createSequentialGroup()
                                .addComponent(customerName, GroupLayout.PREFERRED_SIZE, 291, GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(ComponentPlacement.UNRELATED)
                                .addComponent(checkIfCustomerOrdered))
                            .addGroup(layout.createSequentialGroup()
                                .addComponent(salesName, GroupLayout.PREFERRED_SIZE, 288, GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(ComponentPlacement.UNRELATED)
                                .addComponent(checkIfSalesOrdered)))
                        .addContainerGap())
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(titleLabel, GroupLayout.PREFERRED_SIZE, 688, GroupLayout.PREFERRED_SIZE)
                        .addContainerGap()))));
        // Both name labels take the larger of their preferred widths, 291 and 288, so the
        // checkboxes after them line up.
        layout.linkSize(SwingConstants.HORIZONTAL, new Component[] {customerName, salesName});
        // Vertically: title, customer row, sales row, a 36-pixel gap, the table (the only part
        // that grows), then the buttons on a shared baseline.
        layout.setVerticalGroup(
            layout.createParallelGroup(Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(titleLabel)
                .addPreferredGap(ComponentPlacement.UNRELATED)
                .addGroup(layout.createParallelGroup(Alignment.BASELINE)
                    .addComponent(customerLabel)
                    .addComponent(customerText, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(customerName, GroupLayout.PREFERRED_SIZE, 24, GroupLayout.PREFERRED_SIZE)
                    .addComponent(checkIfCustomerOrdered))
                .addPreferredGap(ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(Alignment.BASELINE)
                    .addComponent(salesLabel)
                    .addComponent(salesCombo, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(salesName)
                    .addComponent(checkIfSalesOrdered))
                .addGap(36)
                .addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 338, Short.MAX_VALUE)
                .addPreferredGap(ComponentPlacement.UNRELATED)
                .addGroup(layout.createParallelGroup(Alignment.BASELINE)
                    .addComponent(nextButton)
                    .addComponent(toExcelButton))
                .addGap(30))
        );
    }

	///////////////////////////////////////////////////////////////////////////
	///////////Save data to MS Excel file chosen by the user/////////////
	//////////////////////////////////////////////////////////////////////////
    private void toExcelButtonActionPerformed(java.awt.event.ActionEvent evt)                                           
    {                                               
		Check check = new Check(curUser);
		String[] exts = { "xls", "xlsx"};
		String defaulfName = "InvBalByCustSales.xlsx";
		// Builds the first suggested path from the user's home directory and the default name,
		// joined with a backslash.
		String fullPath = System.getProperty("user.home") + "\\" + defaulfName;
		// The tooltip holds the last file chosen (set below), so later exports start from that
		// path instead of the default.
		if(toExcelButton.getToolTipText() != null)
			fullPath = toExcelButton.getToolTipText();
		String fileName = check.writeToFileName(fullPath, defaulfName, exts, "MS Excel", true);
		// A null file name means no file was chosen, and nothing is written.
		if(fileName != null) {
			toExcelButton.setToolTipText(fileName);
			File file = new File(fileName);
			String ext = null;
			String baseName = file.getName();
			// Takes the text after the last dot only when the dot is neither first nor last.
			// "report.XLS" gives "xls"; "report" and "report." give no extension, so ".xlsx" is
			// added and they become "report.xlsx" and "report..xlsx".
			int dotIndex = baseName.lastIndexOf('.');
			if (dotIndex > 0 && dotIndex < (baseName.length() - 1))
				ext = baseName.substring(dotIndex + 1).toLowerCase();
			if (ext == null) {
				ext = "xlsx";
				file = new File(file.getPath()+"."+ext);
			}
			boolean saveTo2007 = true;
			// Only "xls" selects the older binary format; every other extension, including "xlsx",
			// gets the newer format.
			if(ext.equalsIgnoreCase("xls"))	saveTo2007 = false;

			saveExcel(file.getPath(), saveTo2007);
		}
	}                                          
	/**
	 * Writes rows 0 to 3 with report time, company and both filters, row 4 with the title, row 5
	 * with the column headers, then one row per stock location. A query error is shown but the
	 * file is still written with the rows gathered so far; a failure to open the connection
	 * returns without writing.
	 */
	private void saveExcel(String fileFullName, boolean saveTo2007)
    {
        Workbook wb = null;
        // XSSFWorkbook writes the xlsx format and HSSFWorkbook the older xls format; both
        // implement the same Workbook interface used below.
        if(saveTo2007) wb = new XSSFWorkbook();
        else wb = new HSSFWorkbook();
        CreationHelper createHelper = wb.getCreationHelper();
        Sheet sheet = wb.createSheet("InventoryBalance");

        org.apache.poi.ss.usermodel.Font font = wb.createFont();
        font.setFontHeightInPoints((short)16);
        font.setItalic(true);

        CellStyle styleTitle = wb.createCellStyle();
        styleTitle.setFont(font);
        styleTitle.setAlignment(CellStyle.ALIGN_CENTER);
        
        // Create a new font and alter it.
        org.apache.poi.ss.usermodel.Font fontRed = wb.createFont();
        fontRed.setColor(IndexedColors.RED.getIndex());
        
        // Fonts are set into a style so create a new one to use.
        CellStyle styleRed = wb.createCellStyle();
        styleRed.setFont(fontRed);
        
        CellStyle styleDateTime = wb.createCellStyle();
        // The date-time format makes the Calendar value written below display as a date and time
        // rather than as a raw day number.
        styleDateTime.setDataFormat(createHelper.createDataFormat().getFormat("m/d/yy h:mm"));
        
        CellStyle styleRight = wb.createCellStyle();
        styleRight.setAlignment(CellStyle.ALIGN_RIGHT);
        
        CellStyle styleQty = wb.createCellStyle();
        styleQty.setAlignment(CellStyle.ALIGN_RIGHT);
        DataFormat format = wb.createDataFormat();
        // Quantities show thousands separators and three decimals, so 1234.5 appears as 1,234.500.
        styleQty.setDataFormat(format.getFormat("#,##0.000"));
        
        // line always holds the index of the next row to create and is advanced after each row.
        int line = 0;
        Row row = sheet.createRow(line);
        Cell cell = row.createCell(0);  
        cell.setCellValue(errorMessages.getString("ReportTime"));
        cell = row.createCell(1); 
        cell.setCellValue(Calendar.getInstance());
        cell.setCellStyle(styleDateTime);
		
		row.createCell(2).setCellValue(curUser.getUserName());

		line++;

        String company = curUser.getCompanyCode();
        row = sheet.createRow(line);
        cell = row.createCell(0);  
        cell.setCellValue(displayStrings.getString("CompanyCode"));
        cell = row.createCell(1); 
        // An empty company code writes the localized All text; otherwise the code goes in column 1
        // and the company name in column 2.
        if(company.equals(""))
        	cell.setCellValue(displayStrings.getString("All"));
        else
        {
        	cell.setCellValue(company);
	        cell = row.createCell(2);
	        cell.setCellValue(curUser.getCompany());
        }

        line++;

        // Written as currently typed and not uppercased, unlike the value used in the query below.
        String customer = customerText.getText();
        row = sheet.createRow(line);
        cell = row.createCell(0);  
        cell.setCellValue(displayStrings.getString("BuyForCustomer"));
        cell = row.createCell(1); 
        if(customer.equals(""))
        	cell.setCellValue(displayStrings.getString("All")+" "+displayStrings.getString("CustomerCode"));
        else
        {
        	cell.setCellValue(customer);
	        cell = row.createCell(2);
	        cell.setCellValue(customerName.getText());
        }
		// Column 3 holds the range label and column 4 the checkbox text, which reads Allocated or
		// All according to its state.
		cell = row.createCell(3);
		cell.setCellValue(errorMessages.getString("Range"));
        cell = row.createCell(4);
        cell.setCellValue(checkIfCustomerOrdered.getText());

        line++;

        String sales = (String)salesCombo.getSelectedItem();
        row = sheet.createRow(line);
        cell = row.createCell(0);  
        cell.setCellValue(displayStrings.getString("BuyBySales"));
        cell = row.createCell(1); 
        // Throws NullPointerException if the combo has no selected item, as in fillTable.
        if(sales.equals(""))
        	cell.setCellValue(displayStrings.getString("All")+" "+displayStrings.getString("SalesCode"));
        else
        {
        cell.setCellValue(sales);
        cell = row.createCell(2);
        cell.setCellValue(salesName.getText());
        }
		cell = row.createCell(3);
		cell.setCellValue(errorMessages.getString("Range"));
        cell = row.createCell(4);
        cell.setCellValue(checkIfSalesOrdered.getText());

        line++;

        // merge and set title
        int mergeCol = 11;
        String title = displayStrings.getString("invBalByCusSls");
        row = sheet.createRow(line);
        cell = row.createCell(0);
        cell.setCellValue(title);
        // Row height is in points, taller than the default so the 16-point title fits.
        row.setHeightInPoints(30);
        sheet.addMergedRegion(new CellRangeAddress(line,line,(short)0,(short)mergeCol));
        cell.setCellStyle(styleTitle);

        line++;
        int forColumWidth = line;
        // Columns 6 to 8 use the quantity style so their headers are right-aligned like the
        // numbers beneath them.
        row = sheet.createRow(line); // column header
        row.createCell(0).setCellValue(createHelper.createRichTextString(displayStrings.getString("ProductClass")));
        row.createCell(1).setCellValue(createHelper.createRichTextString(displayStrings.getString("ProductNo")));
        row.createCell(2).setCellValue(createHelper.createRichTextString(displayStrings.getString("UOM")));
        row.createCell(3).setCellValue(createHelper.createRichTextString(displayStrings.getString("WarehouseCode")));
        row.createCell(4).setCellValue(createHelper.createRichTextString(displayStrings.getString("WHRow")));
        row.createCell(5).setCellValue(createHelper.createRichTextString(displayStrings.getString("WHCol")));
        cell = row.createCell(6);
        cell.setCellValue(createHelper.createRichTextString(displayStrings.getString("InQuantity")));
        cell.setCellStyle(styleQty);
        cell = row.createCell(7);
        cell.setCellValue(createHelper.createRichTextString(displayStrings.getString("Balance")));
        cell.setCellStyle(styleQty);
        cell = row.createCell(8);
        cell.setCellValue(createHelper.createRichTextString(displayStrings.getString("AllocateQty")));
        cell.setCellStyle(styleQty);
        row.createCell(9).setCellValue(createHelper.createRichTextString(displayStrings.getString("OriginalCurrency")));
        row.createCell(10).setCellValue(createHelper.createRichTextString(displayStrings.getString("OriginalUnitCost")));
        row.createCell(11).setCellValue(createHelper.createRichTextString(displayStrings.getString("BuyForCustomer")));
        row.createCell(12).setCellValue(createHelper.createRichTextString(displayStrings.getString("MustSellToCustomer")));
        row.createCell(13).setCellValue(createHelper.createRichTextString(displayStrings.getString("BuyBySales")));
        row.createCell(14).setCellValue(createHelper.createRichTextString(displayStrings.getString("MustSellBySales")));
        
        line++; // move to line data start
        
        // Freezes every row above the first data row (rows 0 to 5) and no columns, so the headers
        // stay visible while scrolling.
        sheet.createFreezePane(0, line, 0, line);
        
        // Builds the same filter as fillTable from the widgets as they are now, so a change made
        // after the last Update is exported without being shown in the table; the two copies must
        // be kept in step.
        ArrayList<String> fields = new ArrayList<String>(); 
		ArrayList<Object> values = new ArrayList<Object>();
		
		fields.add("a.CompanyCode");
		fields.add("BuyForCustomer");
		fields.add("MustSellToCustomer");
		fields.add("BuyBySales");
		fields.add("MustSellBySales");
		fields.add("(b.FreeQty+b.AllocateQty+b.HoldQty)");
		
		values.add(curUser.getCompanyCode());
		if(!customerText.getText().equals(""))
			values.add(customerText.getText().toUpperCase());
		else	
			values.add(null);
			
		if(!checkIfCustomerOrdered.isSelected())
			values.add(null);
		else	
			values.add(true);

		if(!((String)salesCombo.getSelectedItem()).equals(""))
			values.add((String)salesCombo.getSelectedItem());
		else
			values.add(null);

		if(!checkIfSalesOrdered.isSelected())
			values.add(null);
		else	
			values.add(true);

		values.add(0);
		String conditions = Check.mergeConditionsByGivenLastOperator(fields, values, ">");
		
		try
		{
			DBConnection conn = new DBConnection();
			String sql = "";
			Connection con = conn.getConnection(false);
			Statement stat = null;
			PreparedStatement statProduct = null;
			ResultSet rs = null;
			ResultSet rsProduct = null;
			try
			{
				stat = con.createStatement();
				// One prepared product lookup is reused for every stock row, changing only its
				// parameter.
				statProduct = con.prepareStatement("SELECT * FROM product WHERE ProductNo = ?");
				
				// Selects every column because the export also reads OriginalCurrency,
				// OriginalUnitCost and the three quantity parts, which fillTable does not select.
				sql = "SELECT * FROM "
					+dbStockHeader + " a JOIN "
					+dbStockDetail + " b ON a.ProductNo = b.ProductNo AND a.CompanyCode=b.CompanyCode"
					+ " WHERE "
					+ conditions +" ORDER BY a.ProductNo, b.WarehouseCode";
				rs = stat.executeQuery(sql);
				
				while (rs != null && rs.next())
				{
			        String productNo = rs.getString("ProductNo");
			        String warehouse = rs.getString("WarehouseCode");
			        String whRow = rs.getString("WHRow");
			        String whCol = rs.getString("WHCol");
					double qtyIn = rs.getDouble("InQuantity");
					double qtyFree = rs.getDouble("b.FreeQty");
					double qtyAllocate = rs.getDouble("b.AllocateQty");
					double qtyHold = rs.getDouble("b.HoldQty");
					// The location balance is the sum of free, allocated and held quantities, the
					// same sum the SQL filter compares with 0. For example, 5 free, 2 allocated
					// and 1 held gives 8.
					double qtyLocation = qtyFree + qtyAllocate + qtyHold;
					// Only an exact zero is skipped here, so a negative sum would still be
					// written.
					if(qtyLocation == 0) continue;	// skip locations with zero balance
					
					statProduct.setString(1, productNo);
					// Re-executing a JDBC statement closes the result set it returned before, so
					// only the last rsProduct is left for the finally block to close.
					rsProduct = statProduct.executeQuery();
					
					String productClass = "";
					String uom = "";
					// A product number with no product row leaves the class and unit of measure
					// empty, and the stock row is still written.
					if(rsProduct != null && rsProduct.next())
					{
						uom = rsProduct.getString("UOM");
						productClass = rsProduct.getString("ProductClass");
			        }
			        
			        row = sheet.createRow(line);
			        row.createCell(0).setCellValue(productClass);
			        row.createCell(1).setCellValue(productNo);
			        row.createCell(2).setCellValue(uom);
			        row.createCell(3).setCellValue(warehouse);
			        row.createCell(4).setCellValue(whRow);
			        row.createCell(5).setCellValue(whCol);
			        cell = row.createCell(6);cell.setCellValue(qtyIn);cell.setCellStyle(styleQty);
			        cell = row.createCell(7);cell.setCellValue(qtyLocation);cell.setCellStyle(styleQty);
			        cell = row.createCell(8);cell.setCellValue(qtyAllocate);cell.setCellStyle(styleQty);
			        cell = row.createCell(9);cell.setCellValue(rs.getString("OriginalCurrency"));
			        // The unit cost is written as a plain number with no cell style.
			        cell = row.createCell(10);cell.setCellValue(rs.getDouble("OriginalUnitCost"));
			        cell = row.createCell(11);cell.setCellValue(rs.getString("BuyForCustomer"));
			        cell = row.createCell(12);
			        String ifOrder = "";
			        // The boolean flags are written as the localized Yes text, or left blank when
			        // false.
			        if(rs.getBoolean("MustSellToCustomer"))
			        	ifOrder = errorMessages.getString("Yes");
			        cell.setCellValue(ifOrder);
			        cell = row.createCell(13);cell.setCellValue(rs.getString("BuyBySales"));
			        ifOrder = "";
			        if(rs.getBoolean("MustSellBySales"))
			        	ifOrder = errorMessages.getString("Yes");
			        cell = row.createCell(14);cell.setCellValue(ifOrder);

			        line++;
				}
				
			}
			catch (SQLException ex)
			{
				JOptionPane.showMessageDialog(this, errorMessages.getString("4-10113")+"\n"+ex);
				ex.printStackTrace();
			}
			finally
			{
				try
				{
					// Each resource is closed only if it was created; closing the connection last
					// releases everything opened above.
					if (rsProduct != null)	rsProduct.close();
					if (rs != null)	rs.close();
					if (statProduct != null)	statProduct.close();
					if (stat != null)	stat.close();
					con.close();
				}
				catch (SQLException ex)
				{
					ex.printStackTrace();
				}
			}
		}
		catch (SQLException ex)
		{
			JOptionPane.showMessageDialog(this,
					errorMessages.getString("4-10113")+"\n"+ex);
			ex.printStackTrace();
		}
		catch (IOException ex)
		{
			JOptionPane.showMessageDialog(this,
					errorMessages.getString("4-10113")+"\n"+ex);
			ex.printStackTrace();
			return;
		}
        
        FileOutputStream fileOut = null;
        // Loops only to retry: each path through the body either returns or continues after the
        // user agrees to try again.
        while(true)
        {
	        try
			{
	        	// create a new file
	    		fileOut = new FileOutputStream(fileFullName);
	    		try
				{
		    		// write the workbook to the output stream	close it
		            wb.write(fileOut);
		            fileOut.close();
		            
		            // The success message is message 0-10014 filled in with the full file name by
		            // MessageFormat.
		            String message = MessageFormat.format(
		    				errorMessages.getString("0-10014"),fileFullName);
		            JOptionPane.showMessageDialog(null, message);
				}
				catch (IOException ex)
				{
					// Closes the stream quietly before asking, so a retry can open the same file
					// again.
					try { fileOut.close(); } catch (IOException closeEx) { }
					String message = 
			            		MessageFormat.format(
			            				errorMessages.getString("4-10115"),fileFullName)
			            		+"\n"+ex+"\n"
			            		+errorMessages.getString("3-10015");
			        int result = JOptionPane.showConfirmDialog(null, message,errorMessages.getString("Select"),JOptionPane.YES_NO_OPTION, JOptionPane.ERROR_MESSAGE);
			        // Yes restarts the loop and reopens the file; any other answer shows message
			        // 2-10004 and falls through to return.
			        if (result == JOptionPane.YES_OPTION)
			            continue;	// retry writing the file
			        JOptionPane.showMessageDialog(null, errorMessages.getString("2-10004"));
				}
			}
			catch (FileNotFoundException ex)
			{
				String message = 
			            		MessageFormat.format(
			            				errorMessages.getString("4-10115"),fileFullName)
			            		+"\n"+ex+"\n"
			            		+errorMessages.getString("3-10015");
			        int result = JOptionPane.showConfirmDialog(null, message,errorMessages.getString("Select"),JOptionPane.YES_NO_OPTION, JOptionPane.ERROR_MESSAGE);
			        if (result == JOptionPane.YES_OPTION)
			            continue;	// retry writing the file
			        JOptionPane.showMessageDialog(null, errorMessages.getString("2-10004"));
			}

			// Reached after a successful write or after the user declines a retry, ending the
			// loop.
			return;
		}
    }
    private void checkIfSalesOrderedActionPerformed(java.awt.event.ActionEvent evt)
    {
        setIfCheckSalesOrdered();
    }
    /**
     * A ticked box reads Allocated and an unticked one reads All; saveExcel writes this text into
     * the report, so it must stay in sync with the state.
     */
    private void setIfCheckSalesOrdered()
    {
        if(checkIfSalesOrdered.isSelected()) checkIfSalesOrdered.setText(displayStrings.getString("Allocated"));
        else checkIfSalesOrdered.setText(displayStrings.getString("All"));
    }

    private void checkIfCustomerOrderedActionPerformed(java.awt.event.ActionEvent evt)
    {
        setIfCheckCustomerOrdered();
    }
    private void setIfCheckCustomerOrdered()
    {
        if(checkIfCustomerOrdered.isSelected()) checkIfCustomerOrdered.setText(displayStrings.getString("Allocated"));
        else checkIfCustomerOrdered.setText(displayStrings.getString("All"));
    }

    
    
    /**
     * The scroll pane's visibility marks whether a query has run: the first press also reveals the
     * table, and later presses only refresh it.
     */
    private void nextButtonActionPerformed(java.awt.event.ActionEvent evt)                                           
    {                                               
		if(!jScrollPane1.isVisible())	// first query: table not shown yet
		{
			fillTable();
			setEnableOfTable(true);	// show the table and the Excel button after the first query
		}
		else // refresh the table
		{
			fillTable();

		}	     
    }                                              
    
    /**
     * Called with false at setup and with true after the first query; besides visibility it
     * switches the next button's text between Next and Update.
     */
    private void setEnableOfTable(boolean enable)                              
    {                                              
        jScrollPane1.setVisible(enable);
		toExcelButton.setVisible(enable);
        if(!enable)
        {
			// The count is read once before the loop because each removal shrinks the table.
			int rowCount = detailTable.getRowCount();
			// remove rows from table
			for(int i=0;i<rowCount;i++)
				tableModel.removeRow(0);	// removeRow(i) not work, because the row shift from row end to row [0].
			nextButton.setText(displayStrings.getString("Next"));
		}
		else
			nextButton.setText(displayStrings.getString("Update"));
	}
}
