package inventory.print;

import com.sun.rowset.CachedRowSetImpl;

import java.awt.Color;
import java.awt.Component;
import java.awt.Frame;
import java.awt.SystemColor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.print.Book;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.io.IOException;
import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.MessageFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.ResourceBundle;

import javax.sql.rowset.CachedRowSet;
import javax.swing.JDialog;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;

import welleria.Class.Check;
import welleria.Class.DBConnection;
import welleria.Class.DecimalCellRenderer;
import welleria.Class.PrintPreviewDialog;
import welleria.Class.ResultSetTableModel;
import welleria.Class.SelectionOptions;
import welleria.Class.TableSorter;
import welleria.Class.UpdateDB;
import welleria.Entity.User;

public class InventoryOrderPrt extends JPanel  {

    private ResourceBundle displayStrings;
    private ResourceBundle errorMessages;
    private java.awt.Font font;
    private ArrayList<String> headerFields = new ArrayList<String>();
    private ArrayList<Object> headerValues = new ArrayList<Object>();
    private ArrayList<String> detailFields = new ArrayList<String>();
    private ArrayList<Object> detailValues = new ArrayList<Object>();
    private String dbHeader;
    private String dbDetail;
    private boolean findOrder;
    private User curUser = new User();
    private String order;
    private NumberFormat costFormat;
    private JPopupMenu popup;
    /**
     * Totals that run parallel to the items of amountCurComboBox: the entry at index i is the
     * amount shown when item i is selected. Emptied and refilled on each header load.
     */
    ArrayList<Double> amount = new ArrayList<Double>();


    public InventoryOrderPrt(String type, String orderNo, User user) {
        curUser = user;
        order = orderNo;
        // costFormat has to exist before initComponents runs, because the amount, cost and price
        // fields are built with it. It shows up to six fraction digits and drops trailing zeros.
        costFormat = NumberFormat.getNumberInstance();
        costFormat.setMaximumFractionDigits(6);
        costFormat.setMinimumFractionDigits(0);
        initComponents();
        showOrderNumber.setText("");
        orderDescription.setText("");
        showLineNo.setText("");
        boolean setInitialToS= false;
        boolean setInitialToV= false;
        // S and V are shown under T and U: the combo's first item becomes T or U, and S or V is
        // added as a second choice. For any other type the combo holds only that type and is
        // disabled.
        if(type.equalsIgnoreCase("S")) {
            type= "T";
            setInitialToS= true;
        }else if(type.equalsIgnoreCase("V")) {
            type= "U";
            setInitialToV= true;
        }
        typeCombo.addItem(type);
        if(type.equalsIgnoreCase("T")) {
            typeCombo.addItem("S");
        }else if(type.equalsIgnoreCase("U")) {
            typeCombo.addItem("V");
            
        } else {
            typeCombo.setEnabled(false);
        }
        typeCombo.setFocusable(false);
        // The order of headerFields and headerValues must match. whereClause turns the names into
        // "?" placeholders and bindValues fills them by position: 0 CompanyCode, 1 Type, 2
        // OrderNumber.
        headerFields.add("CompanyCode");
        headerFields.add("Type");
        headerFields.add("OrderNumber");
        headerValues.add(curUser.getCompanyCode());
        headerValues.add(((String) typeCombo.getSelectedItem()).trim());
        // The order field is empty at this point. Index 2 is overwritten in validityChecking once
        // a number is entered.
        headerValues.add(orderText.getText());
        
        // detailValues uses the same positional rule: 1 is WHJnl and 2 is Line. Both start null
        // and are set from the selected header row in getDetailData.
        detailFields.add("CompanyCode");
        detailFields.add("WHJnl");
        detailFields.add("Line");
        detailValues.add(curUser.getCompanyCode());
        detailValues.add(null);  //WHJnl
        detailValues.add(null);  //Line
        
        // The type string decides which extra fields show. Sales code shows only for O and H, and
        // the average-cost-before fields are hidden for those two.
        if (type.equals("T") || type.equals("S") || type.equals("U") || type.equals("V")) {
            salesCode.setVisible(false);
            salesLabel.setVisible(false);
        } else if (type.equalsIgnoreCase("O") || type.equalsIgnoreCase("H")) {
            beforeAvgCostLabel.setVisible(false);
            beforeAvgCostText.setVisible(false);
            beforeCostCurrencyLabel.setVisible(false);
        } else if (type.equalsIgnoreCase("I")) {
            salesCode.setVisible(false);
            salesLabel.setVisible(false);
        } else if (type.equalsIgnoreCase("I")) {
            salesCode.setVisible(false);
            salesLabel.setVisible(false);
        } else if (type.equalsIgnoreCase("E") || type.equalsIgnoreCase("A")) {
            salesCode.setVisible(false);
            salesLabel.setVisible(false);
        }
        // The bundles have to be loaded before updateDisplay and setComponents, which read labels
        // and the popup texts from them.
        displayStrings = ResourceBundle.getBundle("InvOrderStrings", curUser.getLocale());
        errorMessages = ResourceBundle.getBundle("ErrorFile", curUser.getLocale());
        updateDisplay();
        setComponents();
        // The initial S or V is selected only after setComponents has attached the type listener.
        // Selecting fires it, which updates headerValues[1] and the type description and re-runs
        // the lookup. The labels set in updateDisplay still use the first item (T or U).
        if(setInitialToS) {
            typeCombo.setSelectedItem("S");
        }
        if(setInitialToV) {
            typeCombo.setSelectedItem("V");
        }
        // A non-empty orderNo opens the panel read-only for that order. The number cannot be
        // edited, the print and language controls are hidden, and Get Data becomes Exit.
        // getDataButtonActionPerformed uses the hidden print button to tell this mode apart.
        if (!order.equals("")) {
            orderText.setText(order);
            orderText.setEditable(false);
            printButton.setVisible(false);
            printPreviewButton.setVisible(false);
            languageLabel.setVisible(false);
            enRB.setVisible(false);
            scRB.setVisible(false);
            tcRB.setVisible(false);
            getDataButton.setText(displayStrings.getString("exitButton"));
            // Loads the given order straight away, because the user cannot type into the field in
            // this mode.
            validityChecking();
        }
    }

    /**
     * Sets the fonts and the localized texts. The labels that depend on the type use the selected
     * combo item.
     */
    private void updateDisplay() {
        // update display
        String fontType = displayStrings.getString("font");
        int fontSize = Integer.parseInt(displayStrings.getString("fontSize"));
        String englishFontType = displayStrings.getString("EnglishFont");
        int EnglishFontSize = Integer.parseInt(displayStrings.getString("EnglishFontSize"));
        // Sizes are relative to the bundle's base size. Example: fontSize 12 gives a 18pt bold
        // title and 14pt bold-italic order/line labels.
        java.awt.Font titleFont = new java.awt.Font(fontType, java.awt.Font.BOLD, fontSize + 6);
        font = new java.awt.Font(fontType, java.awt.Font.PLAIN, fontSize);
        java.awt.Font englishFont = new java.awt.Font(englishFontType, java.awt.Font.PLAIN, EnglishFontSize);
        java.awt.Font boldFont = new java.awt.Font(fontType, java.awt.Font.BOLD | java.awt.Font.ITALIC, fontSize + 2);

        for (java.awt.Component component : getComponents()) {
            component.setFont(font);
        }
        titleLabel.setFont(titleFont);
        // Resource keys are built from the selected type. For "T" the keys are
        // "InventoryTOrderInquiry", "TOrderNumber", "AmountT", "AccountT" and so on, so each type
        // needs its own set of entries in InvOrderStrings.
        String title = displayStrings.getString("Inventory" +typeCombo.getSelectedItem() +"OrderInquiry");
        // "AndPrint" is added only in print mode, where no order number was passed in.
        if(order.equals("")) title+= displayStrings.getString("AndPrint");
        titleLabel.setText(title);
        showOrderLabel.setFont(boldFont);
        showLineNo.setFont(boldFont);
        showOrderNumber.setFont(boldFont);
        lineLabel.setFont(boldFont);
        curProductText.setFont(font);
        orderLabel.setText(displayStrings.getString(((String) typeCombo.getSelectedItem()) +"OrderNumber"));
        typeLabel.setText(displayStrings.getString("Type"));
        amountLabel.setText(displayStrings.getString("Amount"+ ((String) typeCombo.getSelectedItem())));
        amountLabel.setToolTipText(displayStrings.getString("freeSampleNotIncluded"));
        amountText.setToolTipText(displayStrings.getString("freeSampleNotIncluded"));
        salesLabel.setText(displayStrings.getString("SalesCode"));
        accountLabel.setText(displayStrings.getString("Account"+ ((String) typeCombo.getSelectedItem())));
        printTimesLabel.setText(displayStrings.getString("PrintTimes"));
        showOrderLabel.setText(displayStrings.getString(((String) typeCombo.getSelectedItem()) + "OrderNumber"));
        lineLabel.setText(displayStrings.getString("Line"));
        baseUnitPriceLabel.setText(displayStrings.getString("BaseUnitPrice"+((String) typeCombo.getSelectedItem())));
        beforeAvgCostLabel.setText(displayStrings.getString("BeforeAvgCost"+((String) typeCombo.getSelectedItem())));
        afterAvgCostLabel.setText(displayStrings.getString("AfterAvgCost"+((String) typeCombo.getSelectedItem())));
        orderHeaderTable.setRowHeight(18);
        orderHeaderTable.getTableHeader().setFont(font);
        orderHeaderTable.setFont(font);
        orderDetailTable.setRowHeight(18);
        orderDetailTable.getTableHeader().setFont(font);
        orderDetailTable.setFont(font);

        printPreviewButton.setText(displayStrings.getString("printPreviewButton"));
        printButton.setText(displayStrings.getString("printButton"));
        getDataButton.setText(displayStrings.getString("getDataButton"));

        // report language options
        languageLabel.setText(errorMessages.getString("ReportLanguage"));
        enRB.setText(errorMessages.getString("EN"));
        scRB.setText(errorMessages.getString("SC"));
        tcRB.setText(errorMessages.getString("TC"));
    }

    private void setComponents() {
        orderText.setToolTipText(errorMessages.getString("0-10001"));
        orderText.addActionListener(new ActionListener() {

            // Enter moves focus on. The focusLost handler then runs validityChecking.
            public void actionPerformed(ActionEvent e) {
                ((JTextField) e.getSource()).transferFocus();
            }
        });
        setPopUp();
        // Swaps the amount shown when a currency is picked. i is -1 while the combo is being
        // emptied, and amount can be empty during a refill, so both are checked before the get.
        amountCurComboBox.addItemListener(new ItemListener(){
    			public void itemStateChanged(ItemEvent event){
    				int i= amountCurComboBox.getSelectedIndex();
    				if(i>=0 && amount.size()>0) {
    					amountText.setValue(amount.get(i));	
    				}
    			}
        });
        salesCode.setText("");
        accountNo.setText("");
        accountName.setText("");
        ArrayList<String> fields = new ArrayList<String>();
        ArrayList<Object> values = new ArrayList<Object>();
        fields.add("Category");
        fields.add("Type");
        values.add("Inv_Type");
        values.add((String) typeCombo.getSelectedItem());
        typeDescription.setText(Check.getStrFieldFromDB("TypeList",fields, values, "Description"));
        typeCombo.addItemListener(new ItemListener() {

            public void itemStateChanged(ItemEvent event) {
                	// Index 1 of headerValues is Type. It must track the combo because every
                	// header lookup binds these values in order.
                	headerValues.set(1, ((String) typeCombo.getSelectedItem()).trim());
                	ArrayList<String> fields = new ArrayList<String>();
                	ArrayList<Object> values = new ArrayList<Object>();
                	fields.add("Category");
                	fields.add("Type");
                	values.add("Inv_Type");
                	values.add((String) typeCombo.getSelectedItem());
                	typeDescription.setText(Check.getStrFieldFromDB("TypeList",fields, values, "Description"));
                    // A type change re-runs the lookup, so the same order number is searched again
                    // under the new type.
                    validityChecking();
            }
        });
        printButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent event) {
                // Print and preview do nothing until validityChecking has found the order and set
                // dbHeader and dbDetail.
                if (findOrder) {
                    PrinterJob job = PrinterJob.getPrinterJob();
                    String type= (String) typeCombo.getSelectedItem();
                    // The printable classes know only T and U, so S and V are printed by the T and
                    // U classes. jobName uses the mapped type, for example "InvOrder_T_en".
                    if(type.equals("S")) type= "T";
                    else if(type.equals("V")) type= "U";
                     
                    String jobName = "InvOrder_" + type+"_";
                    Printable whOrder = null;
                    // The language buttons share one group. Anything that is neither English nor
                    // traditional Chinese falls to the simplified Chinese printables.
                    if (enRB.isSelected()) {
                    	if(type.equalsIgnoreCase("A")) {
                    		whOrder = new PrintWHAOrder(dbHeader, dbDetail,type, orderText.getText(), curUser);
                    	}else if(type.equalsIgnoreCase("E")) {
                    		whOrder = new PrintWHEOrder(dbHeader, dbDetail,type, orderText.getText(), curUser);
                    	} else if(type.equalsIgnoreCase("T")) {
                    		whOrder = new PrintWHTOrder(dbHeader, dbDetail,type, orderText.getText(), curUser);
                    	} else if(type.equalsIgnoreCase("U")) {
                    		whOrder = new PrintWHUOrder(dbHeader, dbDetail,type, orderText.getText(), curUser);
                    	} else {
                    		whOrder = new PrintWHOrder(dbHeader, dbDetail,type, orderText.getText(), curUser);
                    	}
                        jobName += "en";
                    } else if (tcRB.isSelected()) {
                    	if(type.equalsIgnoreCase("A")) {
                    		whOrder = new PrintWHAOrderTC(dbHeader, dbDetail,type, orderText.getText(), curUser);
                    	}else if(type.equalsIgnoreCase("E")) {
                    		whOrder = new PrintWHEOrderTC(dbHeader, dbDetail,type, orderText.getText(), curUser);
                    	} else if(type.equalsIgnoreCase("T")) {
                    		whOrder = new PrintWHTOrderTC(dbHeader, dbDetail,type, orderText.getText(), curUser);
                    	} else if(type.equalsIgnoreCase("U")) {
                    		whOrder = new PrintWHUOrderTC(dbHeader, dbDetail,type, orderText.getText(), curUser);
                    	} else {
                    		whOrder = new PrintWHOrderTC(dbHeader, dbDetail,type, orderText.getText(), curUser);
                    	}
                        jobName += "tc";
                   }  else {
                    	if(type.equalsIgnoreCase("A")) {
                    		whOrder = new PrintWHAOrderSC(dbHeader, dbDetail,type, orderText.getText(), curUser);
                    	}else if(type.equalsIgnoreCase("E")) {
                    		whOrder = new PrintWHEOrderSC(dbHeader, dbDetail,type, orderText.getText(), curUser);
                    	} else if(type.equalsIgnoreCase("T")) {
                    		whOrder = new PrintWHTOrderSC(dbHeader, dbDetail,type, orderText.getText(), curUser);
                    	} else if(type.equalsIgnoreCase("U")) {
                    		whOrder = new PrintWHUOrderSC(dbHeader, dbDetail,type, orderText.getText(), curUser);
                    	} else {
                    		whOrder = new PrintWHOrderSC(dbHeader, dbDetail,type, orderText.getText(), curUser);
                    	}
                        jobName += "sc";
                   }
                   job.setPrintable(whOrder, curUser.getPageFormat());
                    job.setJobName(jobName);
                    boolean ok = job.printDialog();

                    // A cancelled print dialog prints nothing and leaves PrintTimes as it is.
                    if (ok) {
                        try {
                            job.print();
        					// The key for the print-count update is the combo type as shown (S or
        					// V, not the mapped T or U) and the trimmed order number, in the
        					// column order used by headerFields.
        					ArrayList<String> headFields = new ArrayList<String>();
        					ArrayList<Object> headValues = new ArrayList<Object>();
        					headFields.add("CompanyCode");
        					headFields.add("Type");
        					headFields.add("OrderNumber");
        					headValues.add(curUser.getCompanyCode());
        					headValues.add(((String) typeCombo.getSelectedItem()).trim());
        					headValues.add(orderText.getText().trim());
                            int number = 1;
                            //call update printTime method from UpdateDB
                            UpdateDB.addNumberToField(dbHeader, headFields, headValues, "PrintTimes", number);

                            String msg = MessageFormat.format(errorMessages.getString("0-10012"), orderLabel.getText(), orderText.getText(), job.getPrintService().getName());
                            JOptionPane.showMessageDialog(null, msg);
                        } catch (PrinterException exception) {
                            JOptionPane.showMessageDialog(null, exception.getMessage());
						}
                    }
                }
            }
        });


        printPreviewButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent event) {
                if (findOrder) {
                    Book book = new Book();
                    String type= (String) typeCombo.getSelectedItem();
                    if(type.equals("S")) type= "T";
                    else if(type.equals("V")) type= "U";
                    Printable whOrder = null;
                    if (enRB.isSelected()) {
                    	if(type.equalsIgnoreCase("A")) {
                    		whOrder = new PrintWHAOrder(dbHeader, dbDetail,(String) typeCombo.getSelectedItem(), orderText.getText(), curUser);
                    	}else if(type.equalsIgnoreCase("E")) {
                    		whOrder = new PrintWHEOrder(dbHeader, dbDetail,(String) typeCombo.getSelectedItem(), orderText.getText(), curUser);
                    	} else if(type.equalsIgnoreCase("T")) {
                    		whOrder = new PrintWHTOrder(dbHeader, dbDetail,type, orderText.getText(), curUser);
                    	} else if(type.equalsIgnoreCase("U")) {
                    		whOrder = new PrintWHUOrder(dbHeader, dbDetail,type, orderText.getText(), curUser);
                    	} else {
                    		whOrder = new PrintWHOrder(dbHeader, dbDetail,(String) typeCombo.getSelectedItem(), orderText.getText(), curUser);
                    	}
                    } else if (tcRB.isSelected()) {
                    	if(type.equalsIgnoreCase("A")) {
                    		whOrder = new PrintWHAOrderTC(dbHeader, dbDetail,(String) typeCombo.getSelectedItem(), orderText.getText(), curUser);
                    	}else if(type.equalsIgnoreCase("E")) {
                    		whOrder = new PrintWHEOrderTC(dbHeader, dbDetail,type, orderText.getText(), curUser);
                    	} else if(type.equalsIgnoreCase("T")) {
                    		whOrder = new PrintWHTOrderTC(dbHeader, dbDetail,type, orderText.getText(), curUser);
                    	} else if(type.equalsIgnoreCase("U")) {
                    		whOrder = new PrintWHUOrderTC(dbHeader, dbDetail,type, orderText.getText(), curUser);
                    	} else {
                    		whOrder = new PrintWHOrderTC(dbHeader, dbDetail,type, orderText.getText(), curUser);
                    	}

                    } else {
                    	if(type.equalsIgnoreCase("A")) {
                    		whOrder = new PrintWHAOrderSC(dbHeader, dbDetail,(String) typeCombo.getSelectedItem(), orderText.getText(), curUser);
                    	}else if(type.equalsIgnoreCase("E")) {
                    		whOrder = new PrintWHEOrderSC(dbHeader, dbDetail,type, orderText.getText(), curUser);
                    	} else if(type.equalsIgnoreCase("T")) {
                    		whOrder = new PrintWHTOrderSC(dbHeader, dbDetail,type, orderText.getText(), curUser);
                    	} else if(type.equalsIgnoreCase("U")) {
                    		whOrder = new PrintWHUOrderSC(dbHeader, dbDetail, type, orderText.getText(), curUser);
                    	} else {
                    		whOrder = new PrintWHOrderSC(dbHeader, dbDetail, type, orderText.getText(), curUser);
                    	}
                    }
                    // The same printable is appended as three pages in the user's page format, so
                    // the preview always has three pages.
                    book.append(whOrder, curUser.getPageFormat(), 3);
                    boolean showNextPrv = false;
                    PrintPreviewDialog dialog = new PrintPreviewDialog(book, false);
                    dialog.setVisible(true);
                }
            }
        });
        languageButtonGroup.add(enRB);
        languageButtonGroup.add(scRB);
        languageButtonGroup.add(tcRB);
        // The default report language follows the System setting DefaultLocale-Country: TW or HK
        // selects traditional Chinese, CN selects simplified Chinese, and anything else selects
        // English.
        String rptLanguage = Check.getStrFieldFromDB("System", null, null, "DefaultLocale-Country");
        if ("TW".equalsIgnoreCase(rptLanguage) || "HK".equalsIgnoreCase(rptLanguage)) {
            tcRB.setSelected(true);
        } else if ("CN".equalsIgnoreCase(rptLanguage)) {
            scRB.setSelected(true);
        } else {
            enRB.setSelected(true);
        }
    }

    /** This method is called from within the constructor to
     * initialize the form.
     */
    private void initComponents() {//GEN-BEGIN:initComponents
        languageButtonGroup = new javax.swing.ButtonGroup();
        titleLabel = new javax.swing.JLabel();
        typeLabel = new javax.swing.JLabel();
        typeDescription = new javax.swing.JLabel();
        orderLabel = new javax.swing.JLabel();
        orderText = new javax.swing.JFormattedTextField();
        orderDescription = new javax.swing.JLabel();
        jSeparator1 = new javax.swing.JSeparator();
        orderLineScrollPane = new javax.swing.JScrollPane();
        orderHeaderTable = new javax.swing.JTable();
        ordeSeqScrollPane = new javax.swing.JScrollPane();
        orderDetailTable = new javax.swing.JTable();
        printButton = new javax.swing.JButton();
        getDataButton = new javax.swing.JButton();
        printPreviewButton = new javax.swing.JButton();
        lineLabel = new javax.swing.JLabel();
        showLineNo = new javax.swing.JLabel();
        showOrderLabel = new javax.swing.JLabel();
        showOrderNumber = new javax.swing.JLabel();
        beforeAvgCostLabel = new javax.swing.JLabel();
        beforeAvgCostText = new javax.swing.JFormattedTextField(costFormat);
        beforeCostCurrencyLabel = new javax.swing.JLabel();
        afterAvgCostLabel = new javax.swing.JLabel();
        afterAvgCostText = new javax.swing.JFormattedTextField(costFormat);
        baseUnitPriceLabel = new javax.swing.JLabel();
        baseUnitPriceText = new javax.swing.JFormattedTextField(costFormat);
        baseCurrencyLabel = new javax.swing.JLabel();
        printTimesLabel = new javax.swing.JLabel();
        printTimesText = new javax.swing.JFormattedTextField(NumberFormat.getIntegerInstance());
        afterCostCurrencyLabel = new javax.swing.JLabel();
        curProductText = new javax.swing.JFormattedTextField();
        accountNo = new javax.swing.JLabel();
        accountLabel = new javax.swing.JLabel();
        accountName = new javax.swing.JLabel();
        salesLabel = new javax.swing.JLabel();
        salesCode = new javax.swing.JLabel();
        amountText = new javax.swing.JFormattedTextField(costFormat);
        amountLabel = new javax.swing.JLabel();
        amountCurComboBox = new javax.swing.JComboBox();
        typeCombo = new javax.swing.JComboBox();
        languageLabel = new javax.swing.JLabel();
        enRB = new javax.swing.JRadioButton();
        scRB = new javax.swing.JRadioButton();
        tcRB = new javax.swing.JRadioButton();

        titleLabel.setFont(new java.awt.Font("微软雅黑", 1, 16)); // NOI18N
        titleLabel.setText("Inventory Storage/Revalue Order Inquiry");
        titleLabel.setFocusable(false);

        typeLabel.setText("Type:");

        typeDescription.setFont(new java.awt.Font("微软雅黑", 2, 12)); // NOI18N
        typeDescription.setText("typeDescription");

        orderLabel.setText("Order Number:");

        orderText.setName("OrderNumber");
        orderText.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseReleased(java.awt.event.MouseEvent evt) {
                orderTextMouseReleased(evt);
            }
        });
        orderText.addFocusListener(new java.awt.event.FocusAdapter() {
            public void focusLost(java.awt.event.FocusEvent evt) {
                orderTextFocusLost(evt);
            }
        });

        orderDescription.setForeground(new java.awt.Color(255, 51, 102));
        orderDescription.setText("Not Exist");

        orderHeaderTable.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                orderHeaderTableMouseClicked(evt);
            }
            public void mousePressed(java.awt.event.MouseEvent evt) {
                orderHeaderTableMousePressed(evt);
            }
        });
        orderLineScrollPane.setViewportView(orderHeaderTable);

        orderDetailTable.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                orderDetailTableMouseClicked(evt);
            }
        });
        ordeSeqScrollPane.setViewportView(orderDetailTable);

        printButton.setText("Print");

        getDataButton.setText("Get Data");
        getDataButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                getDataButtonActionPerformed(evt);
            }
        });

        printPreviewButton.setText("Print Preview");

        lineLabel.setText("Line# :");

        showLineNo.setText("001");

        showOrderLabel.setText("Order Number:");

        showOrderNumber.setText("ii011");

        beforeAvgCostLabel.setText("Average Cost Before:");
        beforeAvgCostLabel.setName("");

        beforeAvgCostText.setEditable(false);
        beforeAvgCostText.setHorizontalAlignment(javax.swing.JTextField.RIGHT);
        beforeAvgCostText.setText("0");

        beforeCostCurrencyLabel.setText("HKD");

        afterAvgCostLabel.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
        afterAvgCostLabel.setText("Average Cost After");
        afterAvgCostLabel.setName("");

        afterAvgCostText.setEditable(false);
        afterAvgCostText.setHorizontalAlignment(javax.swing.JTextField.RIGHT);
        afterAvgCostText.setText("0");

        baseUnitPriceLabel.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
        baseUnitPriceLabel.setText("Base Unit Price:");
        baseUnitPriceLabel.setName("");

        baseUnitPriceText.setEditable(false);
        baseUnitPriceText.setHorizontalAlignment(javax.swing.JTextField.RIGHT);
        baseUnitPriceText.setText("0");

        baseCurrencyLabel.setText("HKD");

        printTimesLabel.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
        printTimesLabel.setText("Print Times:");
        printTimesLabel.setName("");

        printTimesText.setEditable(false);
        printTimesText.setHorizontalAlignment(javax.swing.JTextField.RIGHT);
        printTimesText.setText("0");

        afterCostCurrencyLabel.setText("HKD");

        curProductText.setEditable(false);
        curProductText.setName("OrderNumber");

        accountNo.setText("S00001");

        accountLabel.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
        accountLabel.setText("Cust./Vendor:");

        accountName.setText("Name");

        salesLabel.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
        salesLabel.setText("Sales");

        salesCode.setText("0001");

        amountText.setEditable(false);
        amountText.setHorizontalAlignment(javax.swing.JTextField.RIGHT);
        amountText.setText("0");

        amountLabel.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
        amountLabel.setText("Amount");

        languageLabel.setText("Report Language:");

        enRB.setText("English");

        scRB.setText("S.Chinese");

        tcRB.setText("T.Chinese");

        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addGroup(layout.createSequentialGroup()
                        .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                            .addComponent(jSeparator1, javax.swing.GroupLayout.Alignment.TRAILING, javax.swing.GroupLayout.DEFAULT_SIZE, 771, Short.MAX_VALUE)
                            .addGroup(layout.createSequentialGroup()
                                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.TRAILING, false)
                                    .addComponent(titleLabel, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                    .addGroup(javax.swing.GroupLayout.Alignment.LEADING, layout.createSequentialGroup()
                                        .addComponent(orderLabel)
                                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                        .addComponent(orderText, javax.swing.GroupLayout.PREFERRED_SIZE, 72, javax.swing.GroupLayout.PREFERRED_SIZE)
                                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                        .addComponent(orderDescription, javax.swing.GroupLayout.PREFERRED_SIZE, 112, javax.swing.GroupLayout.PREFERRED_SIZE)
                                        .addGap(18, 18, 18)
                                        .addComponent(printTimesLabel, javax.swing.GroupLayout.PREFERRED_SIZE, 97, javax.swing.GroupLayout.PREFERRED_SIZE)))
                                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.TRAILING)
                                    .addGroup(layout.createSequentialGroup()
                                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                        .addComponent(printTimesText, javax.swing.GroupLayout.PREFERRED_SIZE, 42, javax.swing.GroupLayout.PREFERRED_SIZE)
                                        .addGap(32, 32, 32)
                                        .addComponent(amountLabel, javax.swing.GroupLayout.PREFERRED_SIZE, 70, javax.swing.GroupLayout.PREFERRED_SIZE)
                                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                        .addComponent(amountText, javax.swing.GroupLayout.PREFERRED_SIZE, 108, javax.swing.GroupLayout.PREFERRED_SIZE)
                                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                        .addComponent(amountCurComboBox, javax.swing.GroupLayout.PREFERRED_SIZE, 58, javax.swing.GroupLayout.PREFERRED_SIZE)
                                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED, 45, Short.MAX_VALUE))
                                    .addGroup(layout.createSequentialGroup()
                                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                        .addComponent(typeLabel, javax.swing.GroupLayout.PREFERRED_SIZE, 37, javax.swing.GroupLayout.PREFERRED_SIZE)
                                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                        .addComponent(typeCombo, javax.swing.GroupLayout.PREFERRED_SIZE, 40, javax.swing.GroupLayout.PREFERRED_SIZE)
                                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                        .addComponent(typeDescription, javax.swing.GroupLayout.PREFERRED_SIZE, 227, javax.swing.GroupLayout.PREFERRED_SIZE))))
                            .addGroup(layout.createSequentialGroup()
                                .addComponent(showOrderLabel)
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(showOrderNumber, javax.swing.GroupLayout.PREFERRED_SIZE, 108, javax.swing.GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED, 59, Short.MAX_VALUE)
                                .addComponent(salesLabel, javax.swing.GroupLayout.PREFERRED_SIZE, 60, javax.swing.GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(salesCode)
                                .addGap(37, 37, 37)
                                .addComponent(accountLabel)
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(accountNo, javax.swing.GroupLayout.PREFERRED_SIZE, 75, javax.swing.GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(accountName, javax.swing.GroupLayout.PREFERRED_SIZE, 207, javax.swing.GroupLayout.PREFERRED_SIZE)))
                        .addContainerGap())
                    .addGroup(layout.createSequentialGroup()
                        .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                            .addGroup(layout.createSequentialGroup()
                                .addComponent(beforeAvgCostLabel, javax.swing.GroupLayout.PREFERRED_SIZE, 145, javax.swing.GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(beforeAvgCostText, javax.swing.GroupLayout.PREFERRED_SIZE, 85, javax.swing.GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(beforeCostCurrencyLabel, javax.swing.GroupLayout.PREFERRED_SIZE, 36, javax.swing.GroupLayout.PREFERRED_SIZE))
                            .addGroup(layout.createSequentialGroup()
                                .addComponent(lineLabel, javax.swing.GroupLayout.PREFERRED_SIZE, 48, javax.swing.GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(showLineNo, javax.swing.GroupLayout.PREFERRED_SIZE, 39, javax.swing.GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                                .addComponent(curProductText, javax.swing.GroupLayout.PREFERRED_SIZE, 184, javax.swing.GroupLayout.PREFERRED_SIZE)))
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                            .addGroup(layout.createSequentialGroup()
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(baseUnitPriceLabel, javax.swing.GroupLayout.PREFERRED_SIZE, 170, javax.swing.GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(baseUnitPriceText, javax.swing.GroupLayout.PREFERRED_SIZE, 85, javax.swing.GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(baseCurrencyLabel, javax.swing.GroupLayout.PREFERRED_SIZE, 36, javax.swing.GroupLayout.PREFERRED_SIZE))
                            .addGroup(layout.createSequentialGroup()
                                .addComponent(afterAvgCostLabel, javax.swing.GroupLayout.PREFERRED_SIZE, 169, javax.swing.GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(afterAvgCostText, javax.swing.GroupLayout.PREFERRED_SIZE, 81, javax.swing.GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(afterCostCurrencyLabel, javax.swing.GroupLayout.PREFERRED_SIZE, 36, javax.swing.GroupLayout.PREFERRED_SIZE)))
                        .addContainerGap(175, Short.MAX_VALUE))
                    .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                        .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.TRAILING)
                            .addComponent(orderLineScrollPane, javax.swing.GroupLayout.Alignment.LEADING, javax.swing.GroupLayout.DEFAULT_SIZE, 746, Short.MAX_VALUE)
                            .addComponent(ordeSeqScrollPane, javax.swing.GroupLayout.DEFAULT_SIZE, 746, Short.MAX_VALUE)
                            .addGroup(layout.createSequentialGroup()
                                .addComponent(printPreviewButton)
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(printButton)
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(getDataButton)))
                        .addGap(25, 25, 25))
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(languageLabel, javax.swing.GroupLayout.PREFERRED_SIZE, 132, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(enRB)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(scRB)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(tcRB)
                        .addContainerGap(409, Short.MAX_VALUE))))
        );

        layout.linkSize(javax.swing.SwingConstants.HORIZONTAL, new java.awt.Component[] {getDataButton, printButton, printPreviewButton});

        layout.linkSize(javax.swing.SwingConstants.HORIZONTAL, new java.awt.Component[] {afterAvgCostText, baseUnitPriceText});

        layout.setVerticalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(titleLabel)
                    .addComponent(typeLabel)
                    .addComponent(typeCombo, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(typeDescription))
                .addGap(18, 18, 18)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(orderLabel)
                    .addComponent(orderText, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(orderDescription)
                    .addComponent(printTimesLabel)
                    .addComponent(printTimesText, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(amountLabel)
                    .addComponent(amountText, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(amountCurComboBox, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(jSeparator1, javax.swing.GroupLayout.PREFERRED_SIZE, 10, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(showOrderLabel)
                    .addComponent(accountName)
                    .addComponent(accountNo)
                    .addComponent(accountLabel)
                    .addComponent(showOrderNumber)
                    .addComponent(salesLabel)
                    .addComponent(salesCode))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(orderLineScrollPane, javax.swing.GroupLayout.PREFERRED_SIZE, 144, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addGroup(layout.createSequentialGroup()
                        .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                            .addComponent(lineLabel, javax.swing.GroupLayout.PREFERRED_SIZE, 23, javax.swing.GroupLayout.PREFERRED_SIZE)
                            .addComponent(showLineNo)
                            .addComponent(curProductText, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                            .addComponent(beforeCostCurrencyLabel)
                            .addComponent(beforeAvgCostText, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                            .addComponent(beforeAvgCostLabel)))
                    .addGroup(layout.createSequentialGroup()
                        .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                            .addComponent(baseCurrencyLabel)
                            .addComponent(baseUnitPriceText, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                            .addComponent(baseUnitPriceLabel))
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                            .addComponent(afterAvgCostText, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                            .addComponent(afterCostCurrencyLabel)
                            .addComponent(afterAvgCostLabel))))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(ordeSeqScrollPane, javax.swing.GroupLayout.DEFAULT_SIZE, 141, Short.MAX_VALUE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(scRB)
                    .addComponent(tcRB)
                    .addComponent(enRB)
                    .addComponent(languageLabel))
                .addGap(13, 13, 13)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(printPreviewButton)
                    .addComponent(printButton)
                    .addComponent(getDataButton))
                .addContainerGap())
        );

        layout.linkSize(javax.swing.SwingConstants.VERTICAL, new java.awt.Component[] {getDataButton, printButton, printPreviewButton});

    }//GEN-END:initComponents

    /**
     * Reloads the detail table for the row under a press on the header table.
     */
    private void orderHeaderTableMousePressed(java.awt.event.MouseEvent evt) {//GEN-FIRST:event_orderHeaderTableMousePressed
        getDetailData();
    }//GEN-LAST:event_orderHeaderTableMousePressed

	private void orderDetailTableMouseClicked(java.awt.event.MouseEvent evt) {//GEN-FIRST:event_orderDetailTableMouseClicked
		// Returns when no row is selected. Columns 10 to 13 are read from the view while hidden at
		// zero width. The casts expect String currencies and Double costs.
		int curRow= orderDetailTable.getSelectedRow();
		if(curRow== -1) return;
		String cur1= (String) orderDetailTable.getValueAt(curRow, 10);
		double cost1= (Double) orderDetailTable.getValueAt(curRow, 11);
		String cur2= (String) orderDetailTable.getValueAt(curRow, 12);
		double cost2= (Double) orderDetailTable.getValueAt(curRow, 13);
		beforeAvgCostText.setValue(cost1);
		beforeCostCurrencyLabel.setText(cur1);
		afterAvgCostText.setValue(cost2);
		afterCostCurrencyLabel.setText(cur2);
}//GEN-LAST:event_orderDetailTableMouseClicked

    /**
     * Popup for the order field, offering lookups in the current or history header table.
     */
    private void setPopUp() {
        popup = new JPopupMenu();
        JMenuItem current = new JMenuItem(displayStrings.getString("CurrentFile"));
        current.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent event) {
                String dbFile = "InventoryCurHeader";
                promptSelection(dbFile, displayStrings.getString("CurrentFile"));
            }
        });
        JMenuItem history = new JMenuItem(displayStrings.getString("HistoryFile"));
        history.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent event) {
                String dbFile = "InventoryHisHeader";
                promptSelection(dbFile, displayStrings.getString("HistoryFile"));
            }
        });
        JMenuItem exitItem = new JMenuItem(displayStrings.getString("Exit"));
        popup.add(current);
        popup.add(history);
        popup.add(exitItem);
    }

    private void orderTextMouseReleased(java.awt.event.MouseEvent e) {//GEN-FIRST:event_orderTextMouseReleased
        JTextField tf = (JTextField) e.getSource();
        // The menu opens only when this release is itself the popup trigger, and button 3 must be
        // the only modifier.
        if (e.getModifiers() == e.BUTTON3_MASK) {
            if (e.isPopupTrigger()) {
                popup.show(tf, e.getX(), e.getY());
            }
        }

    }//GEN-LAST:event_orderTextMouseReleased

    /**
     * The current text is used as the search value and the field is emptied while the dialog is
     * open. Cancel puts the old text back. On accept, focus moves on so focusLost runs
     * validityChecking for the chosen number.
     */
    private void promptSelection(String dbFile, String title) {
        String temp = orderText.getText();
        orderText.setText("");
        SelectionOptions selection = null;

        if (selection == null) {
            String[] searchFieldNames = {"OrderNumber"};
            String[] fieldsForShow = {"Date"};
            String search = temp;
            ArrayList<String> conditionList = new ArrayList<String>();
            ArrayList<Object> conditionValues = new ArrayList<Object>();
            // The choices are limited to the user's company and the type shown in the combo.
            conditionList.add("CompanyCode");
            conditionList.add("Type");
            conditionValues.add(curUser.getCompanyCode());
            conditionValues.add((String) typeCombo.getSelectedItem());
            selection = new SelectionOptions(dbFile, searchFieldNames, fieldsForShow, search, conditionList, conditionValues, curUser);
        }
        if (selection.showDialog(null, displayStrings.getString(((String) typeCombo.getSelectedItem()) + "OrderNumber") + " " + displayStrings.getString("Search") + "-" + title)) {
            orderText.setText(selection.getSelection());
            orderText.requestFocus();
            orderText.transferFocus();
        } else {
            orderText.setText(temp);
            orderText.requestFocus();
        }
    }

	private void orderHeaderTableMouseClicked(java.awt.event.MouseEvent evt) {//GEN-FIRST:event_orderHeaderTableMouseClicked
}//GEN-LAST:event_orderHeaderTableMouseClicked

    /**
     * In read-only mode (print button hidden) this button closes the dialog. Otherwise it reloads
     * the found order's header.
     */
    private void getDataButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_getDataButtonActionPerformed
        if(!printButton.isVisible()) {
        	ok = false;
        	dialog.dispose();
        }
        else {
        	if (findOrder) {
        		getHeaderData();
        	}
        }
    }//GEN-LAST:event_getDataButtonActionPerformed

    /**
     * Loads all lines of the found order into the header table, works out the order amount per
     * currency, and selects the first line.
     */
    private void getHeaderData() {
    	String conditions= whereClause(headerFields);
    	ArrayList<String> detailF = new ArrayList<String>();
		ArrayList<Object> detailV = new ArrayList<Object>();
		detailF.add("CompanyCode");
		detailF.add("WHJNL");
		detailF.add("Line");
		detailV.add(curUser.getCompanyCode());
		detailV.add(null);//WHJnl
		detailV.add(null);//line
    	
        try {
            Connection conn = new DBConnection().getConnection(false);
            try {
                String sqlHeader = "SELECT Line, ProductNo, WarehouseCode,Currency, UnitPrice, UOM ," +
                                "  Date, Remark, Reason, PrintTimes, WHJnl,BaseCurrency,BaseUnitPrice,Type " +
                                " FROM " + dbHeader + " WHERE " + conditions +
                                " ORDER BY Line";
                PreparedStatement statHeader = conn.prepareStatement(sqlHeader);
                bindValues(statHeader, headerValues);
                PreparedStatement statDetail= conn.prepareStatement("SELECT *  FROM " + dbDetail + " WHERE " + whereClause(detailF) +
                		" ORDER BY Line");
               ResultSet rsHeader = statHeader.executeQuery();
              
               // The rows are copied into a CachedRowSet, so the table model keeps working after
               // the connection is closed below.
               CachedRowSet rsDBHeader = new CachedRowSetImpl();
               rsDBHeader.setTableName(dbHeader);
               rsDBHeader.populate(rsHeader);
               NumberFormat amtFormat= NumberFormat.getNumberInstance();
               amtFormat.setMaximumFractionDigits(6);
               // Grouping is off so the formatted string has no thousands separators, which
               // BigDecimal would not parse.
               amtFormat.setGroupingUsed(false);
               
               ResultSet rsDetail= null;
               double orderAmountOriginal= 0;
               double orderAmountBase= 0;
               String curBase="";
               String curOriginal="";
               boolean multipleCurrency= false;
               rsDBHeader.beforeFirst();
               while(rsDBHeader!=null && rsDBHeader.next()) {
            	   // curOriginal and curBase end up holding the last header row's values.
            	   // multipleCurrency is set if any row's currencies differed.
            	   curOriginal= rsDBHeader.getString("Currency");
            	   double costOriginal= rsDBHeader.getDouble("UnitPrice");
            	   curBase= rsDBHeader.getString("BaseCurrency");
            	   double costBase= rsDBHeader.getDouble("BaseUnitPrice");
            	   if(!curOriginal.equalsIgnoreCase(curBase)) multipleCurrency= true;
            	   // The detail statement is prepared once and rebound for each header row with
            	   // that row's WHJnl and Line. Index 0 keeps the company code.
            	   detailV.set(1, rsDBHeader.getInt("WHJnl"));
            	   detailV.set(2, rsDBHeader.getInt("Line"));
            	   double lineQty= 0;
            	   bindValues(statDetail, detailV);
            	   rsDetail = statDetail.executeQuery();
            	   // Free-sample rows are left out of the line quantity, which matches the
            	   // freeSampleNotIncluded tooltip on the amount.
            	   while(rsDetail!=null && rsDetail.next()) {
            		   if(!rsDetail.getBoolean("FreeSample")){
            			   lineQty+= rsDetail.getDouble("Quantity");
            		   }
            	   }
            	   // Each line is priced on its own. The amount is cut to at most six fraction
            	   // digits before it is added, so the order total is a sum of rounded line
            	   // amounts. Example: qty 3 at 1.3333333 gives 3.9999999, which formats as "4"
            	   // and adds 4 to the total.
            	   double lineAmount= lineQty*costOriginal;
            	   BigDecimal lineAmt= new BigDecimal(amtFormat.format(lineAmount));
            	   orderAmountOriginal+= lineAmt.doubleValue();
            	   lineAmount= lineQty*costBase;
            	   lineAmt= new BigDecimal(amtFormat.format(lineAmount));
            	   orderAmountBase+= lineAmt.doubleValue();
               }
               // Empties amount before the combo is refilled. The first addItem then selects index
               // 0 while amount is still empty, and the listener's size guard skips it.
               int k= amount.size();
               for(int i=0; i<k; i++) {
            	   amount.remove(0);
               }
               amountCurComboBox.removeAllItems();
			   // For most types the first entry is the total in the order currency. A
			   // base-currency entry is added only when some line's currency differed from its
			   // base currency. With a single currency, the one entry holds the base total under
			   // the order currency code.
			   if(!((String) typeCombo.getSelectedItem()).equalsIgnoreCase("E")) {
				   amountCurComboBox.addItem(curOriginal);
				   if(multipleCurrency) amount.add(orderAmountOriginal);
				   if(multipleCurrency) amountCurComboBox.addItem(curBase);
				   amount.add(orderAmountBase);
			   }else {
				   amountCurComboBox.addItem(curOriginal);
				   amount.add(orderAmountBase-orderAmountOriginal);
			   }
               amountText.setValue(amount.get(0));

                try {
                	if(rsDetail!=null) rsDetail.close();
                	statDetail.close();
                	rsHeader.close();
                    statHeader.close();
                    conn.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                ResultSetTableModel model = new ResultSetTableModel(rsDBHeader);
                TableSorter sorter = new TableSorter(model);
                orderHeaderTable.setModel(sorter);
                orderHeaderTable.getTableHeader().setToolTipText(errorMessages.getString("TableSorting"));
                sorter.setTableHeader(orderHeaderTable.getTableHeader());
            } catch (SQLException e) {
                e.printStackTrace();
                JOptionPane.showMessageDialog(null, e.getMessage());
                return;
            } finally {
                try {
                    conn.close();
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }
        } 
        catch (SQLException e) {
            e.printStackTrace();
            JOptionPane.showMessageDialog(null, e.getMessage());
            return;
        } 
        catch (IOException e) {
            e.printStackTrace();
            JOptionPane.showMessageDialog(null, e.getMessage());
            return;
        }
        // Hides header columns from index 9 on: PrintTimes(9), WHJnl(10), BaseCurrency(11),
        // BaseUnitPrice(12) and Type(13) in the SELECT order. setModel rebuilds the column model,
        // so the widths are set again after every load. The code further down still reads 9 to 12
        // from these hidden columns.
        for (int i = 9; i < orderHeaderTable.getColumnCount(); i++) {
            orderHeaderTable.getColumnModel().getColumn(i).setMaxWidth(0);
            orderHeaderTable.getColumnModel().getColumn(i).setMinWidth(0);
            orderHeaderTable.getTableHeader().getColumnModel().getColumn(i).setMaxWidth(0);
            orderHeaderTable.getTableHeader().getColumnModel().getColumn(i).setMinWidth(0);
        }
        orderHeaderTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        //for unit price
        DecimalCellRenderer decimal = new DecimalCellRenderer(0, 6);
        // Column 4 is UnitPrice, shown with 0 to 6 decimals.
        orderHeaderTable.getColumnModel().getColumn(4).setCellRenderer(decimal); 
        for (int i = 0; i < orderHeaderTable.getColumnCount(); i++) {
            String columnName = orderHeaderTable.getColumnName(i);
            String colName= columnName;
            // UnitPrice takes a per-type label. Example: under type U the key is "UnitPriceU".
            if (columnName.equals("UnitPrice")) {
            	columnName = columnName + (String) typeCombo.getSelectedItem();
            }
           	try {
                colName = displayStrings.getString(columnName);
            } catch (Exception exception) {
            }
            orderHeaderTable.getColumnModel().getColumn(i).setHeaderValue(colName);
        }
    	// Auto-selects the first line so its details and print count show without a click.
    	if(orderHeaderTable.getRowCount() > 0) {
    		orderHeaderTable.setRowSelectionInterval(0, 0);
    		// Column 9 is PrintTimes. Row 0 in the view is row 0 of the query because the sorter
    		// was just created unsorted. The cast expects the column to come back as an Integer.
    		int printTimes= (Integer) orderHeaderTable.getValueAt(0, 9);
    		printTimesText.setValue(printTimes);
    		getDetailData();
    	}
    }
    
    /**
     * Loads the detail rows of the selected header line and fills the cost, account and sales
     * fields from the first of them.
     */
    private void getDetailData() {
    	int curRow= orderHeaderTable.getSelectedRow();
    	int line= -1;
    	int whjnl= -1;
    	// With no header row selected, the line fields are cleared and -1 is bound for both WHJnl
    	// and Line in the detail query.
    	if(curRow < 0){
    		showLineNo.setText("");
    		curProductText.setText("");
    		baseUnitPriceText.setValue(null);
    		baseCurrencyLabel.setText("");
    	}else {
    		// The header view columns used here are 0 Line, 1 ProductNo, 10 WHJnl, 11 BaseCurrency
    		// and 12 BaseUnitPrice, following the header SELECT order.
    		line= (Integer) orderHeaderTable.getValueAt(curRow, 0);
    		whjnl= (Integer) orderHeaderTable.getValueAt(curRow, 10);
    		showLineNo.setText(Integer.toString(line));
    		curProductText.setText((String) orderHeaderTable.getValueAt(curRow, 1));
    		String curBase= (String) orderHeaderTable.getValueAt(curRow, 11);
    		double costBase= (Double) orderHeaderTable.getValueAt(curRow,12);
    		baseUnitPriceText.setValue(costBase);
    		baseCurrencyLabel.setText(curBase);
    	}
    	detailValues.set(1, whjnl);
    	detailValues.set(2, line);
    	String conditions= whereClause(detailFields);
    	try {
            Connection conn = new DBConnection().getConnection(false);
            try {
                // Column indexes read below follow this SELECT order: 2 CustomerCode, 4 SalesCode,
                // 10 to 13 the before/after currency and cost, 14 Vendor, 15 VendorCompany.
                String sqlDetail = "SELECT Seq, Quantity, CustomerCode, MustSellToCustomer,SalesCode,MustSellBySales,DateCode,PackageID ," +
                					"WHRowID ,WHColumnID, Currency1, UnitCost1,Currency2, UnitCost2, Vendor, VendorCompany, FreeSample " +
                					"FROM " + dbDetail + " WHERE " + conditions + " ORDER BY Seq";
                PreparedStatement statHeader = conn.prepareStatement(sqlDetail);
                bindValues(statHeader, detailValues);
                ResultSet rsDetail = statHeader.executeQuery();
                CachedRowSet rsDBDetail = new CachedRowSetImpl();
                rsDBDetail.setTableName(dbDetail);
                rsDBDetail.populate(rsDetail);

                try {
                    statHeader.close();
                    conn.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                ResultSetTableModel model = new ResultSetTableModel(rsDBDetail);
                TableSorter sorter = new TableSorter(model);
                orderDetailTable.setModel(sorter);
                orderDetailTable.getTableHeader().setToolTipText(errorMessages.getString("TableSorting"));
                sorter.setTableHeader(orderDetailTable.getTableHeader());
            } catch (SQLException e) {
                e.printStackTrace();
            } finally {
                try {
                    conn.close();
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }
        } 
        catch (SQLException e) {
            e.printStackTrace();
        } 
        catch (IOException e) {
            e.printStackTrace();
        }
        // Before and after costs are shown for the first detail row. Clicking another row updates
        // them through orderDetailTableMouseClicked.
        if (orderDetailTable.getRowCount() > 0) {
        	orderDetailTable.setRowSelectionInterval(0, 0);
        	String cur1= (String) orderDetailTable.getValueAt(0, 10);
    		double cost1= (Double) orderDetailTable.getValueAt(0, 11);
    		String cur2= (String) orderDetailTable.getValueAt(0, 12);
    		double cost2= (Double) orderDetailTable.getValueAt(0, 13);
    		beforeAvgCostText.setValue(cost1);
    		beforeCostCurrencyLabel.setText(cur1);
    		afterAvgCostText.setValue(cost2);
    		afterCostCurrencyLabel.setText(cur2);
        	// For type O the account is the customer, shown as "customer-company" with the user's
        	// company, and the customer and sales columns are hidden. All other types show the
        	// row's vendor and vendor company.
        	if(((String) typeCombo.getSelectedItem()).equalsIgnoreCase("O")) {
        		String customer= (String) orderDetailTable.getValueAt(0, 2);
        		accountNo.setText(customer + "-" + curUser.getCompanyCode());
        		accountName.setText(getAccountName(customer,curUser.getCompanyCode(), true));
        		salesCode.setText((String) orderDetailTable.getValueAt(0, 4));
        		orderDetailTable.getColumnModel().getColumn(2).setMaxWidth(0);
           		orderDetailTable.getColumnModel().getColumn(2).setMinWidth(0);
           		orderDetailTable.getTableHeader().getColumnModel().getColumn(2).setMaxWidth(0);
           		orderDetailTable.getTableHeader().getColumnModel().getColumn(2).setMinWidth(0);
           		orderDetailTable.getColumnModel().getColumn(4).setMaxWidth(0);
           		orderDetailTable.getColumnModel().getColumn(4).setMinWidth(0);
           		orderDetailTable.getTableHeader().getColumnModel().getColumn(4).setMaxWidth(0);
           		orderDetailTable.getTableHeader().getColumnModel().getColumn(4).setMinWidth(0);
        	} else {
        		String vendor= (String) orderDetailTable.getValueAt(0, 14);
        		String vCom= (String) orderDetailTable.getValueAt(0, 15);
        		accountNo.setText(vendor + "-" + vCom);
        		accountName.setText(getAccountName(vendor,vCom, false));
        		salesCode.setText("");
        	}
        }
        if(((String) typeCombo.getSelectedItem()).equalsIgnoreCase("I") ||
        		((String) typeCombo.getSelectedItem()).equalsIgnoreCase("O")
        )
        {
        	orderDetailTable.setRowSelectionAllowed(false);
    		orderDetailTable.setColumnSelectionAllowed(false);
    		orderDetailTable.setCellSelectionEnabled(false);
        } else {
        	orderDetailTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        }

        // Hides detail columns 10 up to the second-last one. With the 17 selected columns that is
        // 10 to 15 (Currency1, UnitCost1, Currency2, UnitCost2, Vendor, VendorCompany), which
        // leaves FreeSample at 16 visible. The hidden columns stay in the column model, so indexes
        // 10 to 15 still resolve for getValueAt.
        for (int i = 10; i < orderDetailTable.getColumnCount()-1; i++) {
            orderDetailTable.getColumnModel().getColumn(i).setMaxWidth(0);
            orderDetailTable.getColumnModel().getColumn(i).setMinWidth(0);
            orderDetailTable.getTableHeader().getColumnModel().getColumn(i).setMaxWidth(0);
            orderDetailTable.getTableHeader().getColumnModel().getColumn(i).setMinWidth(0);
        }
        // Each header is looked up in InvOrderStrings. getString throws for a missing key, and
        // then the database column name is kept.
        for (int i = 0; i < orderDetailTable.getColumnCount(); i++) {
            String columnName = orderDetailTable.getColumnName(i);
            String colName= columnName;
           	try {
                colName = displayStrings.getString(columnName);
            } catch (Exception exception) {
            }
            orderDetailTable.getColumnModel().getColumn(i).setHeaderValue(colName);
        }
    }
    
    /**
     * Looks up the name of an active account ("A") as customer or vendor. The result is whatever
     * Check.getStrFieldFromDB returns for no match.
     */
    private String getAccountName(String accountID, String company, boolean ifCustomer) {
    	ArrayList<String> fields= new ArrayList<String>();
    	ArrayList<Object> values= new ArrayList<Object>();
        fields.add("CompanyCode");
        fields.add("AccountID");
        fields.add("IfCustomer");
        fields.add("Status");
        values.add(company);
        values.add(accountID);
        values.add(ifCustomer);
        values.add("A");
        String cName= Check.getStrFieldFromDB("Account", fields, values, "Name");
        return cName;
    }

    /**
     * Builds "A = ? AND B = ?" from the field names. Example: CompanyCode, Type, OrderNumber gives
     * "CompanyCode = ? AND Type = ? AND OrderNumber = ?". An empty list gives "", so the callers
     * always pass at least one field.
     */
    private static String whereClause(ArrayList<String> fields) {
        StringBuilder sb = new StringBuilder();
        for (String field : fields) {
            if (sb.length() > 0) sb.append(" AND ");
            sb.append(field).append(" = ?");
        }
        return sb.toString();
    }

    /**
     * JDBC parameters are 1-based, so value i goes to placeholder i+1. The list must be as long as
     * the placeholder list and in the same order.
     */
    private static void bindValues(PreparedStatement stat, ArrayList<Object> values) throws SQLException {
        for (int i = 0; i < values.size(); i++) {
            stat.setObject(i + 1, values.get(i));
        }
    }

    private void orderTextFocusLost(java.awt.event.FocusEvent evt) {//GEN-FIRST:event_orderTextFocusLost
        validityChecking();
    }//GEN-LAST:event_orderTextFocusLost

    /**
     * Checks the entered order number against the current table and then the history table, and
     * loads it when it is found.
     */
    private void validityChecking() {
        //verify order number
        if (orderText.getText().equals("")) {
            orderDescription.setForeground(Color.RED);
            orderDescription.setText("");
            findOrder = false;
        } else {
            // The order number is stored upper-cased with all spaces removed. Example: " ab 12"
            // becomes "AB12". That value is what both tables are searched with.
            orderText.setText(orderText.getText().toUpperCase().replace(" ", ""));
            headerValues.set(2, orderText.getText());
        	
            // The current table is tried first and the history table only if the order is not
            // there. dbHeader and dbDetail are set only on a hit, so after a miss they keep the
            // last found tables and findOrder=false stops them being used.
            String orderDBHeader = "InventoryCurHeader".toLowerCase();
            findOrder = Check.isRecordExistFromDB(orderDBHeader,headerFields, headerValues);

            showOrderNumber.setText(orderText.getText());
            if (findOrder) {
            	dbHeader = orderDBHeader;
    			dbDetail = "InventoryCurDetail".toLowerCase();
                orderDescription.setForeground(SystemColor.textText);
                orderDescription.setText(displayStrings.getString("CurrentFile"));
                getHeaderData();
            } else {
            	orderDBHeader = "InventoryHisHeader".toLowerCase();
    			findOrder = Check.isRecordExistFromDB(orderDBHeader,headerFields, headerValues);
    			if(findOrder) {
            		dbHeader = orderDBHeader;
                	dbDetail = "InventoryHisDetail".toLowerCase();
                    orderDescription.setForeground(SystemColor.textText);
                    orderDescription.setText(displayStrings.getString("HistoryFile"));
                    getHeaderData();
            	} else {
            		// The first placeholder of message 4-10116 is filled with an empty string and
            		// the second with the order number.
            		String message = MessageFormat.format(errorMessages.getString("4-10116"), "", orderText.getText());
            		orderDescription.setText(message);
                    orderDescription.setForeground(Color.RED);
                    showOrderNumber.setText("");
                    // On a miss the text is selected and focus returns to the field so the number
                    // can be retyped.
                    orderText.selectAll();
                    orderText.requestFocus();
            	}
            }

        }
    }

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JLabel accountLabel;
    private javax.swing.JLabel accountName;
    private javax.swing.JLabel accountNo;
    private javax.swing.JLabel afterAvgCostLabel;
    private javax.swing.JFormattedTextField afterAvgCostText;
    private javax.swing.JLabel afterCostCurrencyLabel;
    private javax.swing.JComboBox amountCurComboBox;
    private javax.swing.JLabel amountLabel;
    private javax.swing.JFormattedTextField amountText;
    private javax.swing.JLabel baseCurrencyLabel;
    private javax.swing.JLabel baseUnitPriceLabel;
    private javax.swing.JFormattedTextField baseUnitPriceText;
    private javax.swing.JLabel beforeAvgCostLabel;
    private javax.swing.JFormattedTextField beforeAvgCostText;
    private javax.swing.JLabel beforeCostCurrencyLabel;
    private javax.swing.JFormattedTextField curProductText;
    private javax.swing.JRadioButton enRB;
    private javax.swing.JButton getDataButton;
    private javax.swing.JSeparator jSeparator1;
    private javax.swing.ButtonGroup languageButtonGroup;
    private javax.swing.JLabel languageLabel;
    private javax.swing.JLabel lineLabel;
    private javax.swing.JScrollPane ordeSeqScrollPane;
    private javax.swing.JLabel orderDescription;
    private javax.swing.JTable orderDetailTable;
    private javax.swing.JTable orderHeaderTable;
    private javax.swing.JLabel orderLabel;
    private javax.swing.JScrollPane orderLineScrollPane;
    private javax.swing.JFormattedTextField orderText;
    private javax.swing.JButton printButton;
    private javax.swing.JButton printPreviewButton;
    private javax.swing.JLabel printTimesLabel;
    private javax.swing.JFormattedTextField printTimesText;
    private javax.swing.JLabel salesCode;
    private javax.swing.JLabel salesLabel;
    private javax.swing.JRadioButton scRB;
    private javax.swing.JLabel showLineNo;
    private javax.swing.JLabel showOrderLabel;
    private javax.swing.JLabel showOrderNumber;
    private javax.swing.JRadioButton tcRB;
    private javax.swing.JLabel titleLabel;
    private javax.swing.JComboBox typeCombo;
    private javax.swing.JLabel typeDescription;
    private javax.swing.JLabel typeLabel;
    // End of variables declaration//GEN-END:variables
    private JDialog dialog;
    private boolean ok;

    /**
     * Shows this panel in a modal dialog owned by the parent's frame. The dialog is built again
     * only when the owner changes. setVisible blocks until the dialog is disposed, then ok is
     * returned.
     */
    public boolean showDialog(Component parent, String title) {
        ok = false;

        Frame owner = null;
        if (parent instanceof Frame) {
            owner = (Frame) parent;
        } else {
            owner = (Frame) SwingUtilities.getAncestorOfClass(Frame.class, parent);
        }
        if (dialog == null || dialog.getOwner() != owner) {
            dialog = new JDialog(owner, true);
            dialog.add(this);
            // Enter in the dialog presses Get Data, which in read-only mode is the Exit button.
            dialog.getRootPane().setDefaultButton(getDataButton);
            dialog.pack();
        }

        dialog.addWindowListener(new WindowAdapter() {

            @Override
            public void windowClosing(WindowEvent event) {
                ok= false;
                dialog.dispose();
            }
        });
        dialog.setTitle(title+ " - " + curUser.getCompany());
        // The dialog is always placed at a fixed screen position.
        dialog.setLocation(120, 20);
        dialog.setVisible(true);
        return ok;
    }
}
