/*
 * Swing panel that compares each stock header's quantities with the sums of its warehouse detail
 * rows and can copy those sums back into the header. The constructor loads the resource bundles,
 * builds the components, applies localized fonts and texts, then fills the company combo and sets
 * up an empty ten-column table model. Pressing Check shows the hidden table and runs fillTable,
 * which adds one row per mismatched product. Pressing Modify asks for confirmation, then
 * updateRecords rewrites each listed header from the table's columns 6 to 9 and hides the table
 * again. The table model, blankLine and companyCombo are the state these steps share.
 */
package inventory.module;

import java.awt.Component;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.LayoutStyle;

import welleria.Class.Check;
import welleria.Class.DBConnection;
import welleria.Class.WelleriaTableModel;
import welleria.Entity.User;

/*
 * Checks the quantities in StockBalHeader against the sums of the matching
 * StockBalDetail rows, lists the mismatches and can overwrite the header
 * quantities with the warehouse sums.
 */
public class CheckFixProductQty extends JPanel{
	
	/**
	 * Table names are joined straight into the SQL text, so the lowercase form is what every query
	 * in this class uses.
	 */
	private String dbStockHeader = "StockBalHeader".toLowerCase();
	private String dbStockDetail = "StockBalDetail".toLowerCase();
	private ResourceBundle displayStrings;
	private ResourceBundle errorMessages;
	private User curUser = new User();
	private WelleriaTableModel tableModel;
	/**
	 * Template row of ten cells, two empty strings then eight zero Doubles, filled once in
	 * setComponents and cloned for every row fillTable adds.
	 */
	private Vector blankLine = new Vector();
	
	private String font;
	private JButton checkButton;
	private JComboBox companyCombo;
	private JLabel companyLabel;
	private JLabel companyName;
	private JTable detailTable;
	private JScrollPane jScrollPane1;
	private JButton modifyButton;
	private JLabel titleLabel;
   
	
	/**
	 * The order matters: updateDisplay needs both the bundles and the built components, and
	 * setComponents needs the components and the error bundle used by the combo listener.
	 */
	public CheckFixProductQty(User user) 
	{
		super();
		
		curUser = user;
		
		setCurrentLocale();
		
		initComponents();
		
		updateDisplay();
		
		setComponents();
	}
	
	private void setCurrentLocale()
	{
		// Both bundles follow the user's locale, and getBundle throws MissingResourceException
		// when no matching bundle can be found.
		displayStrings = ResourceBundle.getBundle("InvOrderStrings", curUser.getLocale());
		errorMessages = ResourceBundle.getBundle("ErrorFile", curUser.getLocale());
	}
	
	private void updateDisplay()
	{
		String fontType = displayStrings.getString("font");
	    // The size comes from the bundle as text, so a non-numeric value throws
	    // NumberFormatException here and stops the constructor.
	    int fontSize = Integer.parseInt(displayStrings.getString("fontSize"));
	    
	    String englishFontType = displayStrings.getString("EnglishFont");
		int EnglishFontSize = Integer.parseInt(displayStrings.getString("EnglishFontSize"));   
		
		// The title is four points larger than the base size, so a base size of 12 gives a bold
		// 16-point title.
		Font titleFont = new Font(fontType, Font.BOLD, fontSize+4);
		Font font = new Font(fontType, Font.PLAIN, fontSize);
		
		Font engFont = new Font(englishFontType, Font.PLAIN, EnglishFontSize); 
		Font englishFont = new Font(fontType, Font.BOLD | Font.ITALIC, fontSize+2);
		
		// getComponents returns only the panel's direct children, so the table inside the scroll
		// pane is not reached here and gets its font set separately below.
		for ( Component component : this.getComponents() )
	  	{
	  		component.setFont(font);
	  	}
		
		// This runs after the loop so that the bold title font replaces the plain font the loop
		// just gave the label.
		titleLabel.setFont(titleFont);
		titleLabel.setText(displayStrings.getString("CheckTitle"));
		companyLabel.setText(displayStrings.getString("Company"));
		
	    detailTable.setRowHeight(18);
	    detailTable.setFont(font);
	    detailTable.getTableHeader().setFont(font);
		
	    checkButton.setText(displayStrings.getString("CheckButton"));
		modifyButton.setText(displayStrings.getString("modifyButton"));
		
	}
	
	private void setComponents()
	{    
		//Set company combo
		Vector<String> companyValues = new Vector<String>();
		companyValues = Check.getComboValues("Company", "Code", "", null, null, true);
		
		for(int i = 0; i < companyValues.size(); i++)
		{
			// Values are added in the order returned, before any listener is attached, so filling
			// the combo causes no name lookups.
			companyCombo.addItem(companyValues.elementAt(i));
		}
		
		// If the user's company code is not among the items, the non-editable combo keeps its
		// current selection.
		companyCombo.setSelectedItem(curUser.getCompanyCode());
		
		// The name for the initial selection is looked up here by hand, because the item listener
		// is attached only afterwards and so never sees this selection.
		ArrayList<String> fields = new ArrayList<String>();
		ArrayList<Object> values = new ArrayList<Object>();
		fields.add("Code");
		values.add((String)companyCombo.getSelectedItem());
		companyName.setText(Check.getStrFieldFromDB("Company", fields, values, "Name"));
		
		// itemStateChanged fires for both the deselected and the selected item, so the lookup can
		// run twice per change, and the second call sets the final text.
		companyCombo.addItemListener(new ItemListener()
        {
        	@Override
        	public void itemStateChanged(ItemEvent arg0) 
        	{
        		String code = (String)companyCombo.getSelectedItem();
        		// A blank code means all companies (see fillTable), so no lookup is made and a
        		// message from the error bundle is shown in place of a name.
        		if(code.trim().equals(""))
        		{
        			companyName.setText(errorMessages.getString("0-10013"));
        			return;
        		}
        		ArrayList<String> fields = new ArrayList<String>();
    			ArrayList<Object> values = new ArrayList<Object>();
    			fields.add("Code");
    			values.add(code);
    			
    			companyName.setText(Check.getStrFieldFromDB("Company", fields, values, "Name"));            	
        	}
        });
		
		// The column positions 0 to 9 are shared with fillTable and updateRecords. FreeQty,
		// AllocateQty and HoldQty appear twice: columns 3 to 5 hold the header values and columns
		// 7 to 9 hold the warehouse sums.
		Vector<String> header = new Vector<String>();
        header.addElement("CompanyCode");
        header.addElement("ProductNo");
        header.addElement("StockQty");
        header.addElement("FreeQty");
        header.addElement("AllocateQty");
        header.addElement("HoldQty");
        header.addElement("SumOfWHQty");
        header.addElement("FreeQty");
        header.addElement("AllocateQty");
        header.addElement("HoldQty");
        
        blankLine.add("");
        blankLine.add("");
        blankLine.add(new Double(0.0));
        blankLine.add(new Double(0.0));
        blankLine.add(new Double(0.0));
        blankLine.add(new Double(0.0));
        blankLine.add(new Double(0.0));
        blankLine.add(new Double(0.0));
        blankLine.add(new Double(0.0));
        blankLine.add(new Double(0.0));
        
        // The list covers every column index from 0 to 9 and is handed to the table model.
        ArrayList<Integer> fixedCols = new ArrayList<Integer>();
        fixedCols.add(0);
        fixedCols.add(1);
        fixedCols.add(2);
        fixedCols.add(3);
        fixedCols.add(4);
        fixedCols.add(5);
        fixedCols.add(6);
        fixedCols.add(7);
        fixedCols.add(8);
        fixedCols.add(9);
        
        tableModel = new WelleriaTableModel(fixedCols);
    	// The model starts with no rows, and fillTable adds rows to it on every Check.
    	tableModel.setDataVector(new Vector(), header);    	
        detailTable.setModel(tableModel);
        
        // Translate the column headers where a display string exists
        for (int i =0; i < detailTable.getColumnCount(); i++)
    	{
    		String columnName = detailTable.getColumnName(i);
    		String colName = columnName;
    		try
    		{
    			// getString throws MissingResourceException for an unknown key, which the empty
    			// catch swallows, so the raw column name stays as the header.
    			colName = displayStrings.getString(columnName);
    		}
    		catch (Exception exception)
    		{
    			
    		} 		
    		detailTable.getColumnModel().getColumn(i).setHeaderValue(colName);		
    	} 
        
        // The table and the Modify button stay hidden until the first Check press.
        setEnableOfTable(false);
        
	}
	
    private void initComponents() 
    {
        titleLabel = new JLabel();
        checkButton = new JButton();
        companyCombo = new JComboBox();
        companyLabel = new JLabel();
        companyName = new JLabel();
        jScrollPane1 = new JScrollPane();
        detailTable = new JTable();
        modifyButton = new JButton();

        // This font and the placeholder texts below are temporary, because updateDisplay replaces
        // them with values from the bundle once the constructor calls it.
        titleLabel.setFont(new Font("微软雅黑", 1, 16)); // NOI18N
        titleLabel.setText("Check & Fix the problem in Product Qty");
        titleLabel.setFocusable(false);

        checkButton.setText("Check");
        checkButton.addActionListener(new ActionListener() {
            @Override
			public void actionPerformed(ActionEvent evt) {
                checkButtonActionPerformed(evt);
            }
        });

        companyLabel.setText("Company:");

        companyName.setText("Company Name");

        detailTable.setVerifyInputWhenFocusTarget(false);
        jScrollPane1.setViewportView(detailTable);

        modifyButton.setText("Modify");
        modifyButton.addActionListener(new ActionListener() {
            @Override
			public void actionPerformed(ActionEvent evt) {
                modifyButtonActionPerformed(evt);
            }
        });

        GroupLayout layout = new GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(layout.createSequentialGroup()
                            .addComponent(companyLabel, GroupLayout.PREFERRED_SIZE, 68, GroupLayout.PREFERRED_SIZE)
                            .addGap(26, 26, 26)
                            .addComponent(companyCombo, GroupLayout.PREFERRED_SIZE, 73, GroupLayout.PREFERRED_SIZE)
                            .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                            .addComponent(companyName, GroupLayout.PREFERRED_SIZE, 260, GroupLayout.PREFERRED_SIZE)
                            .addGap(314, 314, 314))
                        .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                            .addGroup(layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                                .addComponent(titleLabel, GroupLayout.Alignment.LEADING, GroupLayout.DEFAULT_SIZE, 734, Short.MAX_VALUE)
                                .addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 734, Short.MAX_VALUE))
                            .addContainerGap()))
                    .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                        .addComponent(modifyButton)
                        .addGap(31, 31, 31)
                        .addComponent(checkButton)
                        .addGap(26, 26, 26)))
                )
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(titleLabel)
                .addGap(42, 42, 42)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(companyName)
                    .addComponent(companyCombo, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(companyLabel))
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 394, Short.MAX_VALUE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(checkButton)
                    .addComponent(modifyButton))
                .addContainerGap())
        );
    }

    private void modifyButtonActionPerformed(ActionEvent evt) 
    {
    	// With no listed rows there is nothing to write, so the user is told and no connection is
    	// opened; the lowercase button text fills the message's first placeholder.
    	if(detailTable.getRowCount() <=0)
    	{
    		String message = MessageFormat.format(errorMessages.getString("4-10131c"), modifyButton.getText().toLowerCase());
    		JOptionPane.showMessageDialog(this, message);
    		
    		return;
    	}
    	
    	// The confirmation names the two compared columns by their localized labels.
    	String message = MessageFormat.format(displayStrings.getString("fixMessage"), 
    			displayStrings.getString("StockQty"), displayStrings.getString("SumOfWHQty"));
    	
    	int result = JOptionPane.showConfirmDialog(this, message, errorMessages.getString("Select"), JOptionPane.YES_NO_OPTION);
    	
    	if(result == JOptionPane.YES_OPTION)
    	{
    		updateRecords();
    	}
    	
    }
   
    private void updateRecords()
    {
    	Connection conn;
    	try 
    	{
    		conn = new DBConnection().getConnection(false);	
    		PreparedStatement statHeader = null;
    		try 
    		{
				String sqlHeader = "SELECT * FROM " + dbStockHeader 
				+ " WHERE CompanyCode=? AND ProductNo =?";
				// The result set is scrollable and updatable, so updateDouble and updateRow write
				// the new values back through this SELECT * on the header table.
				statHeader = conn.prepareStatement(sqlHeader, ResultSet.TYPE_SCROLL_SENSITIVE, ResultSet.CONCUR_UPDATABLE);		
				String company = "";
				double qtyFreeWH = 0;
				double qtyAllocWH = 0;
				double qtyHoldWH = 0;
				double qtyWH = 0;				
				ResultSet rsHeader;	
				
				// Overwrite the header quantities with the warehouse sums of each listed row
				for(int i = 0; i < detailTable.getRowCount(); i++)
				{
					// Each row is read from the table as it was last filled by fillTable; the
					// casts rely on columns 6 to 9 holding Doubles, which fillTable's autoboxed
					// doubles provide.
					company = (String)detailTable.getValueAt(i, 0);
					String productNo = (String)detailTable.getValueAt(i, 1);
					qtyWH = (Double)detailTable.getValueAt(i, 6);
					qtyFreeWH = (Double)detailTable.getValueAt(i, 7);
					qtyAllocWH = (Double)detailTable.getValueAt(i, 8);
					qtyHoldWH = (Double)detailTable.getValueAt(i, 9);
					
					// The single prepared statement is reused, and its two parameters are rebound
					// for each listed row.
					statHeader.setString(1, company);
					statHeader.setString(2, productNo);
					System.out.println("sql :" + sqlHeader);
					rsHeader = statHeader.executeQuery();		
				
					// Only the first header row matching company and product is changed, and a row
					// that no longer exists is skipped without notice.
					if(rsHeader != null && rsHeader.next())
					{
						// Quantity takes the total of the warehouse lines, while the three
						// sub-quantities take their separate sums.
						rsHeader.updateDouble("Quantity", qtyWH);
						rsHeader.updateDouble("FreeQty", qtyFreeWH);
						rsHeader.updateDouble("AllocateQty", qtyAllocWH);
						rsHeader.updateDouble("HoldQty", qtyHoldWH);
						
						rsHeader.updateRow();
					}
				}
				
				// This message appears after the loop finishes, even if some rows matched no
				// header.
				JOptionPane.showMessageDialog(this, errorMessages.getString("UpdateSuccess"));
				
				// Hiding the table does not clear the model, and the next Check press clears and
				// refills it.
				setEnableOfTable(false);
				
			} 
    		catch (SQLException e) 
			{
				// An SQL error during the loop stops the remaining rows, and its message is shown
				// to the user.
				e.printStackTrace();
				JOptionPane.showMessageDialog(this, e.getMessage());
			}
			finally
			{
				try
				{
					if(statHeader != null)
					{
						statHeader.close();
					}
			        // The statement is closed before the connection, and this runs whether or not
			        // the loop failed.
			        conn.close();
				}
				catch (SQLException e1) 
				{
					e1.printStackTrace();
				}
			}
    	} 
    	catch (SQLException e) 
    	{
    		e.printStackTrace();
    	} 
    	catch (IOException e) 
    	{
			e.printStackTrace();
		}
    }

    private void checkButtonActionPerformed(ActionEvent evt) 
    {
    	// The table is made visible only when hidden, and every press then reloads the data.
    	if(jScrollPane1.isVisible() == false)
    	{
    		setEnableOfTable(true);
    	}
    	
    	fillTable();
    }
    
    private void setEnableOfTable(boolean enable)
    {
    	jScrollPane1.setVisible(enable);
    	modifyButton.setVisible(enable);
    	
    	
    }
    
    private void fillTable()
    {
    	// The count is taken once, and row 0 is removed that many times because each removal
    	// shifts the remaining rows up; for example, three rows means removing index 0 three
    	// times.
    	int rows = tableModel.getRowCount();
    	for(int i=0;i<rows;i++)
    	{
    		tableModel.removeRow(0);
    	}
    	
    	String company = (String)companyCombo.getSelectedItem();
    	Connection conn;
		try 
		{
			
			conn = new DBConnection().getConnection(false);
			PreparedStatement statHeader = null;
			PreparedStatement statDetail = null;
			
			try 
			{
				String sqlHeader = "";
				String productNo = "";
				double qty = 0;
				double freeQty = 0;
				double allocateQty = 0;
				double holdQty = 0;
				
				ResultSet rsHeader;	
				
				// A blank selection queries every company without a bound parameter, and otherwise
				// the single CompanyCode parameter is bound. The company variable is then reused
				// for each header row's own code.
				boolean allCompanies = company.trim().equals("");
				if(allCompanies)
				{
					sqlHeader = "SELECT * FROM " + dbStockHeader  + " ORDER By CompanyCode,ProductNo";
				}
				else
				{
					sqlHeader = "SELECT * FROM " + dbStockHeader 
					+ " WHERE CompanyCode=? ORDER By CompanyCode,ProductNo";
				}
				
				statHeader = conn.prepareStatement(sqlHeader);		
				if(!allCompanies)
				{
					statHeader.setString(1, company);
				}
				
				String sqlDetail = "SELECT * FROM " + dbStockDetail 
		    	+ " WHERE CompanyCode=? AND ProductNo =?"
		    	+ " ORDER BY WarehouseCode, WHRow, WHCol";
				// The detail statement is prepared once and rebound for each header row, which
				// avoids a new statement per product.
				statDetail = conn.prepareStatement(sqlDetail);
			
				rsHeader = statHeader.executeQuery();	
					
				while (rsHeader != null && rsHeader.next())
			    {  
			    	company = rsHeader.getString("CompanyCode");
			    	productNo = rsHeader.getString("ProductNo");
			    	qty = rsHeader.getDouble("Quantity");
			    	freeQty = rsHeader.getDouble("FreeQty");
			    	allocateQty = rsHeader.getDouble("AllocateQty");
			    	holdQty = rsHeader.getDouble("HoldQty");
			    	
			    	// The sums start at zero for each product, so a product with no detail lines
			    	// is compared against all zeros.
			    	double freeWHQty = 0;
			    	double allocateWHQty = 0;
			    	double holdWHQty = 0;
			    	double qtyWH = 0; 
			    	
			    	statDetail.setString(1, company);
			    	statDetail.setString(2, productNo);
			    	ResultSet rsDetail = statDetail.executeQuery();
			    	
			    	// Sum the warehouse quantities of this product
			    	while (rsDetail != null && rsDetail.next())
			    	{
			    		freeWHQty = freeWHQty + rsDetail.getDouble("FreeQty");
			    		allocateWHQty = allocateWHQty + rsDetail.getDouble("AllocateQty");
			    		holdWHQty = holdWHQty + rsDetail.getDouble("HoldQty");
			    		// Each line adds all three of its quantities to the total. For example,
			    		// lines (5,2,1) and (3,0,0) give free 8, allocated 2, hold 1 and total 11,
			    		// so a header of 11/8/2/0 differs in hold and is listed.
			    		double lineQty = rsDetail.getDouble("FreeQty") + rsDetail.getDouble("AllocateQty") + rsDetail.getDouble("HoldQty");
			    		qtyWH = qtyWH + lineQty;
			    	}
			    	
			    	// List only products whose header differs from the warehouse sums
			    	if(qtyWH != qty || freeWHQty != freeQty || allocateWHQty != allocateQty|| holdWHQty != holdQty)
			    	{
			    		// Each new row gets its own copy of the template vector, and the cells are
			    		// then overwritten with this product's values.
			    		tableModel.addRow((Vector) blankLine.clone());
				    	int curRow = tableModel.getRowCount()-1;
				    	tableModel.setValueAt(company, curRow, 0);
				    	tableModel.setValueAt(productNo, curRow, 1);
				    	tableModel.setValueAt(qty, curRow, 2);
				    	tableModel.setValueAt(freeQty, curRow, 3);
				    	tableModel.setValueAt(allocateQty, curRow, 4);
				    	tableModel.setValueAt(holdQty, curRow, 5);
				    	tableModel.setValueAt(qtyWH, curRow, 6);
				    	tableModel.setValueAt(freeWHQty, curRow, 7);
				    	tableModel.setValueAt(allocateWHQty, curRow, 8);
				    	tableModel.setValueAt(holdWHQty, curRow, 9);
			    	}
			      
			    } 
					
				try
				{
					// The header result set is closed here on success. The finally block then
					// closes both statements and the connection, in that order, even after an SQL
					// error.
					if(rsHeader != null)
					{
						rsHeader.close();
					}
					
				}
				catch (SQLException e1) 
				{
					e1.printStackTrace();
				}
			} 
			catch (SQLException e) 
			{
				e.printStackTrace();
				JOptionPane.showMessageDialog(this, e.getMessage());
			}
			finally
			{
				try
				{
					if(statDetail != null)
					{
						statDetail.close();
					}
					if(statHeader != null)
					{
						statHeader.close();
					}
			        conn.close();
				}
				catch (SQLException e1) 
				{
					e1.printStackTrace();
				}
			}
		} 
		catch (SQLException e) 
		{
			e.printStackTrace();
		} 
		catch (IOException e) 
		{
		e.printStackTrace();
		}
	}
}
