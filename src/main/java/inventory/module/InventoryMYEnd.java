/*
 * Swing panel that runs the month-end and, optionally, year-end closing jobs: the first Run press
 * lists the jobs for the chosen year, and the second asks for confirmation and then executes them.
 * runCommands executes each job's SQL statements from Constants and writes every result or error
 * into a styled log pane that can be printed. If the user does not abort the month-end SQL, coded
 * jobs indexed past the SQL jobs run next; here that is removeSuspendOldRec, which deletes suspend
 * orders older than a year together with their details. setList fills the job ID arrays and parses
 * the year, and the run path later reads both.
 */
package inventory.module;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.io.IOException;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.MessageFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.ResourceBundle;

import javax.swing.DefaultListModel;
import javax.swing.JOptionPane;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;

import welleria.Class.Constants;
import welleria.Class.DBConnection;
import welleria.Entity.User;

/**
 * This module controls the month end and year end closing process.
 */
public class InventoryMYEnd extends javax.swing.JPanel {

    /**
     * Supplies the locale for both resource bundles and the date format, and the user name written
     * to the log when a run is aborted.
     */
    private User curUser;
    private ResourceBundle displayStrings;
    private ResourceBundle errorMessages;
    private Font font;
    private Font englishFont;

    /**
     * Grouping is switched off in the constructor, so a year formats and parses as 2024 rather
     * than 2,024. The same format backs the year field and fills {0} in SQL templates.
     */
    private NumberFormat yearFormat = NumberFormat.getIntegerInstance();
    /**
     * Year last parsed from the field by setList. It keeps its previous value, 0 at first, when
     * parsing fails, and runCommands substitutes it into SQL.
     */
    private int year = 0;
    /**
     * Model behind jobList; setList clears it and refills it with localized job labels.
     */
    private DefaultListModel listModel;
    /**
     * array of sql needed in process of closing month
     */
    private String[][] sqlMonthEnd = Constants.MONTHENDJOBS;
    /**
     * Resource keys MonthJob1, MonthJob2 and so on, one per SQL job plus specialMEJobs extra
     * slots. setList fills them, so they are null until the first Run press. Example: 4 SQL jobs
     * give 5 slots, and index 4 is the first coded job.
     */
    private String[] jobIDMonthEnd;

    /**
     * array of sql needed in process of closing year
     */
    private String[][] sqlYearEnd = Constants.YEARENDJOBS;
    /**
     * Same scheme for year-end jobs with specialYEJobs extra slots. That count is 0, so the length
     * equals the number of year-end SQL jobs.
     */
    private String[] jobIDYearEnd;

    /**
     * Styled document of the log pane; every step appends to its end, so entries stay in run
     * order.
     */
    private Document doc;
    /**
     * Red foreground attribute applied to failed statements and abort notes in the log.
     */
    private SimpleAttributeSet setForError;
    /**
     * Long date and medium time in the user's locale, used to stamp the start of each run.
     */
    private java.text.DateFormat dateFormat;

    /**
     * Number of coded month-end jobs that run after the SQL jobs. runButtonActionPerformed maps
     * each extra slot to a case by its offset k, starting at 1.
     */
    private static int specialMEJobs = 1;
    /**
     * No coded year-end jobs, so the year-end loop after the SQL jobs has no iterations.
     */
    private static int specialYEJobs = 0;
    
    
    /** Creates new form InventoryMYEnd */
    public InventoryMYEnd(User user) {
        this.curUser = user;

        // Must happen before initComponents, which hands yearFormat to the year field.
        yearFormat.setGroupingUsed(false);
        // Arrays are only sized here; setList fills them with keys.
        int i = sqlMonthEnd.length;
        jobIDMonthEnd = new String[i + specialMEJobs];

        i = sqlYearEnd.length;
        jobIDYearEnd = new String[i + specialYEJobs];

        initComponents();
        initComponents();

        // Bundles must be loaded before setComponents and updateDisplay, because both read display
        // strings; setEnableOfList, for example, sets the Run button's text from them.
        displayStrings = ResourceBundle.getBundle("MYEndStrings", curUser.getLocale());
        errorMessages = ResourceBundle.getBundle("ErrorFile", curUser.getLocale());

        int curMonth = Calendar.getInstance().get(Calendar.MONTH);
        int curYear = Calendar.getInstance().get(Calendar.YEAR);
        if (curMonth <= Calendar.JUNE) { // January to June: close the previous year
            yearText.setValue(curYear - 1);
        } else {
            yearText.setValue(curYear);
        }
        setForError = new SimpleAttributeSet();
        StyleConstants.setForeground(setForError, Color.red);
        // The document must come from the pane that initComponents creates, so this step follows
        // it.
        doc = messageTextPane.getStyledDocument();
        setComponents();
        updateDisplay();
        // Built after updateDisplay but used only when Run executes jobs.
        dateFormat = java.text.DateFormat.getDateTimeInstance(
                java.text.DateFormat.LONG, java.text.DateFormat.MEDIUM, curUser.getLocale());
    }

    /**
     * Applies locale-specific fonts and texts from the display bundle. fontSize and
     * EnglishFontSize must be integer strings, or parseInt throws during construction.
     */
    private void updateDisplay() {
        String fontType = displayStrings.getString("font");
        int fontSize = Integer.parseInt(displayStrings.getString("fontSize"));
        String englishFontType = displayStrings.getString("EnglishFont");
        int EnglishFontSize = Integer.parseInt(displayStrings.getString("EnglishFontSize"));

        // The title is four points larger and the list border two points larger than the base
        // size.
        Font titleFont = new Font(fontType, Font.BOLD, fontSize + 4);
        Font font = new Font(fontType, Font.PLAIN, fontSize);
        Font englishFont = new Font(englishFontType, Font.PLAIN, EnglishFontSize);
        Font boldFont = new Font(fontType, Font.ITALIC | Font.BOLD, fontSize + 2);

        // getComponents returns only direct children, so the list inside its scroll pane and the
        // log pane get the font set explicitly below.
        Component[] components = this.getComponents();
        for (Component component : components) {
            component.setFont(font);
        }
        titleLabel.setFont(titleFont);
        titleLabel.setText(displayStrings.getString("Title")); // NOI18N

        yearLabel.setText(displayStrings.getString("yearLabel")); // NOI18N     

        jobList.setFont(font);
        jobList.setBorder(javax.swing.BorderFactory.createTitledBorder(null, displayStrings.getString("jobList"), javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, boldFont));

        messageTextPane.setFont(font);

        printLogButton.setText(errorMessages.getString("PrintLog")); // NOI18N
        // Stays disabled until a run is confirmed; runButtonActionPerformed enables it once the
        // log holds a timestamp.
        printLogButton.setEnabled(false);
        cancelButton.setText(displayStrings.getString("cancelButton")); // NOI18N

        // Syncs the checkbox text and the year field's visibility with the checkbox state.
        setCheckBox();
    }

    /**
     * Called once from the constructor; starts the panel in setup mode with the list and log
     * hidden.
     */
    private void setComponents() {
        listModel = new DefaultListModel();
        jobList.setModel(listModel);
        jobList.setSelectionMode(javax.swing.ListSelectionModel.SINGLE_SELECTION);
        messageTextPane.setEditable(false);
        setEnableOfList(false);
    }

    /**
     * Called on the first Run press; reads the year, then rebuilds the list and the job ID arrays.
     * Each label is fetched by key. A missing key throws from getString, the catch swallows it and
     * that label is left out, while its ID slot is still filled.
     */
    private void setList() {
     
        try {
            // On a parse failure the stack trace is printed and year keeps its prior value.
            year = yearFormat.parse(yearText.getText()).intValue();
        } catch (java.text.ParseException e1) {
            e1.printStackTrace();
        }
      
        listModel.removeAllElements();
        int numbers = jobIDMonthEnd.length;
        String jobName = "MonthJob";
        // The group heading key MonthJob0 comes first, then one entry per job ID.
        String jobID, listName = "MonthJob0";
        try {
            listName = displayStrings.getString(listName);
            listModel.addElement(listName);
        } catch (Exception e) {
        }
        for (int i = 0; i < numbers; i++) {
            // IDs are numbered from 1, so index 0 holds MonthJob1. runCommands and
            // removeSuspendOldRec look labels up by these IDs.
            jobIDMonthEnd[i] = jobID = jobName + (i + 1);

            listName = jobID;
            try {
                listName = displayStrings.getString(jobID);
                listModel.addElement(listName);
            } catch (Exception e) {
            }
        }

        // Without year-end jobs the year-end ID array is left as it was, null on first use, and
        // the list shows month-end entries only.
        if (!runYearJobCheckBox.isSelected()) {
            return;
        }
        // Separator line between the month-end and year-end entries.
        listModel.addElement("***");
        numbers = jobIDYearEnd.length;
        jobName = "YearJob";
        listName = "YearJob0";
        try {
            listName = displayStrings.getString(listName);
            listModel.addElement(listName);
        } catch (Exception e) {
        }
        for (int i = 0; i < numbers; i++) {
            jobIDYearEnd[i] = jobID = jobName + (i + 1);

            listName = jobID;
            try {
                listName = displayStrings.getString(jobID);
                listModel.addElement(listName);
            } catch (Exception e) {
            }
        }
    }

    /** This method is called from within the constructor to
     * initialize the form.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        jRadioButton1 = new javax.swing.JRadioButton();
        titleLabel = new javax.swing.JLabel();
        jScrollPane1 = new javax.swing.JScrollPane();
        jobList = new javax.swing.JList();
        runButton = new javax.swing.JButton();
        cancelButton = new javax.swing.JButton();
        runYearJobCheckBox = new javax.swing.JCheckBox();
        // The field is bound to yearFormat, so its text follows the integer format without
        // grouping.
        yearText = new javax.swing.JFormattedTextField(yearFormat);
        jScrollPane2 = new javax.swing.JScrollPane();
        messageTextPane = new javax.swing.JTextPane();
        yearLabel = new javax.swing.JLabel();
        printLogButton = new javax.swing.JButton();

        jRadioButton1.setText("jRadioButton1");

        titleLabel.setFont(new java.awt.Font("微软雅黑", 1, 16)); // NOI18N
        titleLabel.setText("Month/Year End Procedure");
        titleLabel.setFocusable(false);

        jobList.setBorder(javax.swing.BorderFactory.createTitledBorder("Month/Year End Job List"));
        jScrollPane1.setViewportView(jobList);

        runButton.setText("Run");
        runButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                runButtonActionPerformed(evt);
            }
        });

        cancelButton.setText("Cancel");
        cancelButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                cancelButtonActionPerformed(evt);
            }
        });

        runYearJobCheckBox.setText("Not run YearEnd jobs");
        runYearJobCheckBox.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                runYearJobCheckBoxActionPerformed(evt);
            }
        });

        yearText.setHorizontalAlignment(javax.swing.JTextField.RIGHT);
        yearText.setText("0");

        jScrollPane2.setViewportView(messageTextPane);

        yearLabel.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
        yearLabel.setText("The Year to close:");
        yearLabel.setName("");

        printLogButton.setText("Print Log");
        printLogButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                printLogButtonActionPerformed(evt);
            }
        });

        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(jScrollPane2, javax.swing.GroupLayout.DEFAULT_SIZE, 694, Short.MAX_VALUE)
                        .addContainerGap())
                    .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                        .addComponent(printLogButton)
                        .addGap(18, 18, 18)
                        .addComponent(runButton)
                        .addGap(18, 18, 18)
                        .addComponent(cancelButton)
                        .addGap(25, 25, 25))
                    .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                        .addComponent(jScrollPane1, javax.swing.GroupLayout.DEFAULT_SIZE, 694, Short.MAX_VALUE)
                        .addContainerGap())
                    .addGroup(layout.createSequentialGroup()
                        .addGap(10, 10, 10)
                        .addComponent(runYearJobCheckBox)
                        .addGap(68, 68, 68)
                        .addComponent(yearLabel, javax.swing.GroupLayout.PREFERRED_SIZE, 154, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                        .addComponent(yearText, javax.swing.GroupLayout.PREFERRED_SIZE, 59, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addContainerGap())
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(titleLabel, javax.swing.GroupLayout.PREFERRED_SIZE, 396, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addContainerGap(310, Short.MAX_VALUE))))
        );

        // Gives the three buttons the same width.
        layout.linkSize(javax.swing.SwingConstants.HORIZONTAL, new java.awt.Component[] {cancelButton, printLogButton, runButton});

        layout.setVerticalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(titleLabel)
                .addGap(20, 20, 20)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(runYearJobCheckBox)
                    .addComponent(yearLabel)
                    .addComponent(yearText, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(jScrollPane1, javax.swing.GroupLayout.PREFERRED_SIZE, 238, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(jScrollPane2, javax.swing.GroupLayout.DEFAULT_SIZE, 118, Short.MAX_VALUE)
                .addGap(18, 18, 18)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(cancelButton)
                    .addComponent(runButton)
                    .addComponent(printLogButton))
                .addGap(31, 31, 31))
        );
    }// </editor-fold>//GEN-END:initComponents

    /**
     * Prints only when the log has non-blank text. The no-argument JTextComponent.print() shows a
     * print dialog first.
     */
    private void printLogButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_printLogButtonActionPerformed
        if (!messageTextPane.getText().trim().equals("")) {
            try {
                messageTextPane.print();
            } catch (java.awt.print.PrinterException e) {
                e.printStackTrace();
            }
        }
    }//GEN-LAST:event_printLogButtonActionPerformed

    /**
     * Returns to setup mode so the year and checkbox can be changed. The log text is kept until
     * the next execute press clears it.
     */
    private void cancelButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_cancelButtonActionPerformed
        setEnableOfList(false);
    }//GEN-LAST:event_cancelButtonActionPerformed

    /**
     * Only updates the text and the year's visibility; the list reflects the choice the next time
     * setList runs.
     */
    private void runYearJobCheckBoxActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_runYearJobCheckBoxActionPerformed
        setCheckBox();
}//GEN-LAST:event_runYearJobCheckBoxActionPerformed

    /**
     * Two-step action keyed on the list's visibility: hidden means build and show the list,
     * visible means execute. Month-end SQL runs first. The coded month-end jobs, the year-end SQL
     * and the coded year-end jobs each run only if nothing before them was aborted.
     */
    private void runButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_runButtonActionPerformed
        if (!jScrollPane1.isVisible()) {                   //init or not set of List
            setList();
            setEnableOfList(true);
        } else {
            if (sqlMonthEnd.length <= 0) {          //error; no month end jobs defined, so you can't run closing job.
                String message = displayStrings.getString("error02");
                javax.swing.JOptionPane.showMessageDialog(this, message);
            } else {
                // Clears the previous log before asking, so it is cleared even if the user answers
                // No.
                messageTextPane.setText("");
                String message = displayStrings.getString("msg03") + "\n";
                message += "1. " + errorMessages.getString("3-10021") + "\n"
                        + "2. " + errorMessages.getString("3-10023") + "\n";
                message += "3. " + errorMessages.getString("3-10024");
                message += errorMessages.getString("3-10014");
                int result = JOptionPane.showConfirmDialog(this, message, "Confirmation", JOptionPane.YES_NO_OPTION);
                if (result == JOptionPane.YES_OPTION) {
                    try {
                        Date date = new Date();
                        // The timestamp heads the log before any job output.
                        doc.insertString(doc.getLength(), dateFormat.format(date) + "\n", null);
                    } catch (BadLocationException e) {
                    }
                    printLogButton.setEnabled(true);
                    // True only when the user cancelled after a failed statement.
                    boolean ifBreak = runCommands(sqlMonthEnd, jobIDMonthEnd, displayStrings.getString("MonthJob0"));
                    if (!ifBreak) {
                        for (int i = sqlMonthEnd.length; i < jobIDMonthEnd.length; i++) {
                            System.out.println("Running : i=" + jobIDMonthEnd[i]);
                            // Offset of the slot past the SQL jobs. With 4 SQL jobs and i = 4, k =
                            // 1, so removeSuspendOldRec(4) runs. With specialMEJobs at 1, only k =
                            // 1 occurs.
                            int k = i - sqlMonthEnd.length + 1;
                            switch (k) {
                                case 1:
                                    removeSuspendOldRec(i);
                                    break;
                                case 2:
                                    break;
                                default:
                                    System.out.println("Problem in running special ME Job.k=" + k);
                                    break;
                            }
                        }
                    }
                    // Year-end jobs run only when chosen and when the month-end SQL was not
                    // aborted. removeSuspendOldRec returns nothing, so it cannot affect this test.
                    if (!ifBreak && runYearJobCheckBox.isSelected()) {
                        ifBreak = runCommands(sqlYearEnd, jobIDYearEnd, displayStrings.getString("YearJob0"));
                        if (!ifBreak) {
                            for (int i = sqlYearEnd.length; i < jobIDYearEnd.length; i++) {
                                System.out.println("Running : i=" + jobIDYearEnd[i]);
                                // With specialYEJobs at 0, this loop body never runs.
                                int k = i - sqlYearEnd.length + 1;
                                switch (k) {
                                    case 1:
                                        System.out.println("running special YE Job.1=" + k);
                                        break;
                                    case 2:
                                        break;
                                    default:
                                        System.out.println("Problem in running special YE Job.k=" + k);
                                        break;
                                }
                            }
                        }
                    }
                }
            }
        }
}//GEN-LAST:event_runButtonActionPerformed

    /**
     * Runs every statement of every job in sqlList on one statement object and logs each update
     * count. jobID must already hold a key for each job index, which setList provides. Returns
     * true only when the user chooses Cancel after a failure. A connection or statement-creation
     * error is shown in a dialog instead, and false is returned.
     */
    private boolean runCommands(String[][] sqlList, String[] jobID, String jobGroupName) {
        boolean ifBreak = false;
        try {
            // The group heading precedes its jobs in the log.
            doc.insertString(doc.getLength(), "\n" + jobGroupName + "\n", null);
        } catch (BadLocationException e) {
        }
        try {
            DBConnection conn = new DBConnection();
            Connection con = conn.getConnection(true);
            try {
                Statement stat = con.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_UPDATABLE);
                String sql = "";
                for (int i = 0; i < sqlList.length; i++) {
                    try {
                        doc.insertString(doc.getLength(), displayStrings.getString(jobID[i]) + "\n", null);
                    } catch (BadLocationException ex) {
                    }
                    // The job name in messages is the group heading with a one-based job number
                    // appended; heading H and index 2 give H3.
                    String curJobName = jobGroupName + (i + 1);
                    for (int j = 0; j < sqlList[i].length; j++) {
                        sql = sqlList[i][j];
                        // Only templates containing {0} go through MessageFormat, which also
                        // treats single quotes as quoting characters, so quote marks in such
                        // templates are processed too. Other templates run as written.
                        if (sqlList[i][j].indexOf("{0}") >= 0) {
                            // Example: with year 2023, a template ending in Y={0} becomes Y=2023,
                            // with no separator, because yearFormat has grouping off.
                            sql = MessageFormat.format(sql, new Object[]{yearFormat.format(year)});
                        }
                        try {
                            System.out.println("SQL=" + sql);
                            int records = stat.executeUpdate(sql);
                            // msg01 receives the job name and the one-based statement number,
                            // followed by the affected row count and the SQL.
                            String message = MessageFormat.format(displayStrings.getString("msg01"), curJobName, j + 1) + records + ": " + sql;
                            try {
                                doc.insertString(doc.getLength(), message + "; \n", null);
                            } catch (BadLocationException e) {
                            }
                        } catch (Exception e) {
                            // The failure line combines the job, statement number, SQL and driver
                            // message, and is logged in red.
                            String showMessage = MessageFormat.format(displayStrings.getString("error01"), curJobName, j + 1) + sql + ".\n" + errorMessages.getString("4-10001") + ":" + e.getMessage();

                            try {
                                doc.insertString(doc.getLength(), showMessage + "\n", setForError);
                            } catch (BadLocationException ex) {
                            }
                            String message;
                            int result;
                            message = showMessage + "\n" + errorMessages.getString("3-10014");
                            result = JOptionPane.showConfirmDialog(this, message, "Confirmation", JOptionPane.OK_CANCEL_OPTION);
                            // OK skips the failed statement and continues with the next one in the
                            // same job. Any other answer, including closing the dialog, aborts.
                            if (result == JOptionPane.OK_OPTION) {
                                continue;
                            }
                            try {
                                showMessage = MessageFormat.format(displayStrings.getString("msg02"), curUser.getUserName(), curJobName, j + 1);
                                doc.insertString(doc.getLength(), showMessage + "\n", setForError);
                            } catch (BadLocationException ex) {
                                ex.printStackTrace();
                            }
                            // Abort ends both loops: this break leaves the statement loop, and the
                            // flag check below leaves the job loop.
                            ifBreak = true;
                            break;
                        }
                    }
                    if (ifBreak) {
                        break;
                    }
                }
                try {
                    stat.close();
                    con.close();
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            } catch (SQLException e) {
                JOptionPane.showMessageDialog(this, "Problem in save data to database. Error Message:\n" + e);
                e.printStackTrace();
            }
        } catch (SQLException e) {
            JOptionPane.showMessageDialog(this, "Problem in database connection. Error Message:\n" + e);
            e.printStackTrace();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        return ifBreak;
    }

    /**
     * Coded month-end job at ID slot m. It removes suspend order headers dated before a cutoff one
     * year before today, together with their detail rows, then optimizes both tables and logs
     * counts. Log numbering uses m + 1, so slot 4 is reported as job 5.
     */
    private void removeSuspendOldRec(int m) {
        try {
            String message = displayStrings.getString(jobIDMonthEnd[m]);
            doc.insertString(doc.getLength(), message + " \n", null);
        } catch (BadLocationException e) {
        }
        /*Remove suspend orders which are over a year. */
        int curYear, curMonth, curDay;
        java.util.Calendar defaultDate = java.util.Calendar.getInstance();
        // The cutoff is today's day and month in the previous year at 00:00:00. Calendar is
        // lenient by default, so a run on 29 February sets a day that does not exist and rolls
        // over to 1 March of the previous year.
        curYear = defaultDate.get(java.util.Calendar.YEAR) - 1;
        curMonth = defaultDate.get(java.util.Calendar.MONTH);
        curDay = defaultDate.get(java.util.Calendar.DATE);
        defaultDate.set(curYear, curMonth, curDay, 0, 0, 0);
        Date date = defaultDate.getTime();
        System.out.println("Date:" + date);

        // The cutoff text is in the database's date format.
        String dateStr = welleria.Class.Converter.toMySQLDateTime(date, true);

        // Header table; its Date field, paired with the cutoff, forms the filter.
        String dbName = "suspendorderheader";
        ArrayList<String> fieldsH = new ArrayList<String>();
        ArrayList<Object> valuesH = new ArrayList<Object>();
        fieldsH.add("Date");
        valuesH.add(dateStr);

        // Detail rows are matched on CompanyCode and SuspendNumber. The two nulls are overwritten
        // with each header row's values before use.
        String dbNameD = "suspendorderdetail";
        ArrayList<String> fieldsD = new ArrayList<String>();
        ArrayList<Object> valuesD = new ArrayList<Object>();
        fieldsD.add("CompanyCode");
        fieldsD.add("SuspendNumber");
        valuesD.add(null);
        valuesD.add(null);

        try {
            DBConnection conn = new DBConnection();
            Connection con = conn.getConnForDelete(false);
            try {
                // Two statements are needed, because executing another query on statH would close
                // the open header result set. Updatable result sets let rows be deleted while
                // scanning.
                Statement statH = con.createStatement(ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_UPDATABLE);
                Statement statD = con.createStatement(ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_UPDATABLE);

                // Passing "<" selects headers whose Date is earlier than the cutoff.
                String conditions = welleria.Class.Check.mergeConditionsByGivenLastOperator(fieldsH, valuesH, "<");
                String sql = "SELECT * FROM " + dbName + " WHERE " + conditions;
                ResultSet rsH = statH.executeQuery(sql);
                ResultSet rsD = null;

                int count = 0;
                while (rsH != null && rsH.next()) {
                    // Key values are read before deleteRow, because the row is gone after
                    // deletion.
                    int susNo = rsH.getInt("SuspendNumber");
                    valuesD.set(0, rsH.getString("CompanyCode"));
                    valuesD.set(1, susNo);
                    rsH.deleteRow();
                    conditions = welleria.Class.Check.mergeConditions(fieldsD, valuesD);
                    sql = "SELECT * FROM " + dbNameD + " WHERE " + conditions;
                    // Re-executing statD closes the previous detail result set, so only the latest
                    // one is still open to be closed at the end.
                    rsD = statD.executeQuery(sql);
                    while (rsD != null && rsD.next()) {
                        rsD.deleteRow();
                    }
                    // Counts the headers removed, not the details.
                    count++;
                }
                String message = "";
                try {
                    // msg01 receives the one-based job number m + 1 and step 1 here; msg04 then
                    // receives the count.
                    message = displayStrings.getString("MonthJob0")
                            + MessageFormat.format(displayStrings.getString("msg01"), m + 1, 1)
                            + MessageFormat.format(displayStrings.getString("msg04"), count);
                    doc.insertString(doc.getLength(), message + "\n", null);
                } catch (BadLocationException e) {
                }
                System.out.println(message);

                // MySQL OPTIMIZE TABLE on both tables after the deletions.
                String[] sqlMESpecial = {
                    "OPTIMIZE TABLE " + dbName,
                    "OPTIMIZE TABLE " + dbNameD};

                for (int i = 0; i < sqlMESpecial.length; i++) {
                    statH.execute(sqlMESpecial[i]);
                }
                try {
                    // Step 2 of this job reports the optimize.
                    message = displayStrings.getString("MonthJob0")
                            + MessageFormat.format(displayStrings.getString("msg01"), m + 1, 2)
                            + "-, " + displayStrings.getString("msg05");
                    doc.insertString(doc.getLength(), message + "; \n", null);
                } catch (BadLocationException e) {
                }
                System.out.println(message);
                try {
                    rsH.close();
                    // rsD stays null when no header matched.
                    if (rsD != null) {
                        rsD.close();
                    }
                    statH.close();
                    statD.close();
                    con.close();
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            } catch (SQLException e) {
                e.printStackTrace();
            }
        } catch (SQLException e) {
            e.printStackTrace();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Switches between setup mode (false) and run mode (true). Run mode shows the list, log,
     * Cancel and Print Log and locks the checkbox and year. The Run button text changes from the
     * Next label to the run label.
     */
    private void setEnableOfList(boolean b) {
        jScrollPane1.setVisible(b);
        jScrollPane2.setVisible(b);
        cancelButton.setVisible(b);
        printLogButton.setVisible(b);

        runYearJobCheckBox.setEnabled(!b);
        yearLabel.setEnabled(!b);
        yearText.setEditable(!b);
        if (!b) {
            runButton.setText(displayStrings.getString("Next")); // NOI18N
        } else {
            runButton.setText(displayStrings.getString("runButton")); // NOI18N
        }
    }

    /**
     * Selected means year-end jobs are included, so the year to close is shown only then. The
     * checkbox text names the current choice.
     */
    private void setCheckBox() {
        if (runYearJobCheckBox.isSelected()) {
            runYearJobCheckBox.setText(displayStrings.getString("RunAllEndJob")); // NOI18N
            yearLabel.setVisible(true);
            yearText.setVisible(true);
        } else {
            runYearJobCheckBox.setText(displayStrings.getString("NotRunYearEndJob")); // NOI18N
            yearLabel.setVisible(false);
            yearText.setVisible(false);
        }
    }
    // Variables declaration//GEN-BEGIN:variables
    private javax.swing.JButton cancelButton;
    private javax.swing.JRadioButton jRadioButton1;
    private javax.swing.JScrollPane jScrollPane1;
    private javax.swing.JScrollPane jScrollPane2;
    private javax.swing.JList jobList;
    private javax.swing.JTextPane messageTextPane;
    private javax.swing.JButton printLogButton;
    private javax.swing.JButton runButton;
    private javax.swing.JCheckBox runYearJobCheckBox;
    private javax.swing.JLabel titleLabel;
    private javax.swing.JLabel yearLabel;
    private javax.swing.JFormattedTextField yearText;
    // End of variables declaration//GEN-END:variables
}
