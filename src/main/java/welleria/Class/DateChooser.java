/*
 * Shows a month grid of day buttons that updateDisplay refills whenever the navigation buttons
 * move the shown month or a day button is clicked. Two Calendars are shared by every listener:
 * month, which updateDisplay pins to day 1, and selected, the day last clicked. showDialog wraps
 * the panel in a modal JDialog owned by the nearest Frame and reuses that dialog while the owner
 * stays the same. It returns the ok flag set by OK, a double-click, Cancel or closing the window,
 * after which getSelectedDate reads selected. Fonts and button texts come from the subMenuStrings
 * bundle for the user's locale.
 */
package welleria.Class;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.ResourceBundle;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

import welleria.Entity.User;

/**
 * A modal calendar. It opens at the given date (today when null); a double-click on a day or OK
 * chooses the date, Cancel or closing the window does not. The chosen date is at 00:00:00.000.
 */
public class DateChooser extends JPanel {

    /**
     * Replaced by the constructor's user, whose locale and company are used throughout.
     */
    private User curUser = new User();
    private ResourceBundle displayStrings;
    private Font font;
    private JDialog dialog;
    /**
     * Set to false at the start of showDialog, to true only by OK or a double-click on a day, and
     * read once the modal dialog has closed.
     */
    private boolean ok;
    // the month shown, and the day chosen in it
    private Calendar month;
    private Calendar selected;
    private JLabel monthLabel = new JLabel("", SwingConstants.CENTER);
    /**
     * Six weeks of seven cells: the longest case, a 31-day month that starts on the last weekday
     * column (offset 6), needs 37 cells.
     */
    private JButton[] dayButtons = new JButton[42];
    private JButton okButton = new JButton("OK");
    private JButton cancelButton = new JButton("Cancel");
    private SimpleDateFormat monthFormat;

    /**
     * fontSize must be an integer string or Integer.parseInt throws; a missing key makes the
     * bundle throw MissingResourceException.
     */
    public DateChooser(Date initial, User user) {
        curUser = user;
        displayStrings = ResourceBundle.getBundle("subMenuStrings", curUser.getLocale());
        font = new Font(displayStrings.getString("font"), Font.PLAIN,
                Integer.parseInt(displayStrings.getString("fontSize")));
        monthFormat = new SimpleDateFormat("MMMM yyyy", curUser.getLocale());
        selected = Calendar.getInstance(curUser.getLocale());
        if (initial != null)
            selected.setTime(initial);
        selected.set(Calendar.HOUR_OF_DAY, 0);
        selected.set(Calendar.MINUTE, 0);
        selected.set(Calendar.SECOND, 0);
        selected.set(Calendar.MILLISECOND, 0);
        // A separate copy, so that paging through months never moves the selected day.
        month = (Calendar) selected.clone();
        // The buttons must exist before updateDisplay fills in their day numbers.
        initComponents();
        updateDisplay();
    }

    private void initComponents() {
        setLayout(new BorderLayout(4, 4));
        JPanel top = new JPanel(new BorderLayout());
        JPanel left = new JPanel(new GridLayout(1, 2));
        JPanel right = new JPanel(new GridLayout(1, 2));
        left.add(navigationButton("<<", Calendar.YEAR, -1));
        left.add(navigationButton("<", Calendar.MONTH, -1));
        right.add(navigationButton(">", Calendar.MONTH, 1));
        right.add(navigationButton(">>", Calendar.YEAR, 1));
        monthLabel.setFont(font.deriveFont(Font.BOLD));
        top.add(left, BorderLayout.WEST);
        top.add(monthLabel, BorderLayout.CENTER);
        top.add(right, BorderLayout.EAST);
        add(top, BorderLayout.NORTH);

        // One row of weekday names plus six rows of days.
        JPanel days = new JPanel(new GridLayout(7, 7, 2, 2));
        String[] weekdays = new DateFormatSymbols(curUser.getLocale()).getShortWeekdays();
        int firstDay = month.getFirstDayOfWeek();
        for (int i = 0; i < 7; i++) {
            // getShortWeekdays is indexed 1 to 7, Sunday to Saturday, so the names are rotated to
            // start at the locale's first day; with Monday first (2), i = 0 gives index 2 and i =
            // 6 gives (1 + 6) % 7 + 1 = 1, Sunday.
            JLabel dayName = new JLabel(weekdays[(firstDay - 1 + i) % 7 + 1], SwingConstants.CENTER);
            dayName.setFont(font);
            days.add(dayName);
        }
        for (int i = 0; i < dayButtons.length; i++) {
            final JButton dayButton = new JButton();
            dayButton.setMargin(new Insets(2, 2, 2, 2));
            dayButton.setFont(font);
            dayButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    // month is on day 1 here, so setting the button's number gives that day of the
                    // shown month; buttons outside the month are disabled and fire no action, so
                    // the text parsed is never empty.
                    selected = (Calendar) month.clone();
                    selected.set(Calendar.DAY_OF_MONTH, Integer.parseInt(dayButton.getText()));
                    updateDisplay();
                }
            });
            // A double-click chooses the day at once.
            dayButton.addMouseListener(new MouseAdapter() {
                public void mouseClicked(MouseEvent e) {
                    // By the second click the action listener has already set selected to this
                    // day, so only ok needs setting.
                    if (e.getClickCount() == 2 && dayButton.isEnabled()) {
                        ok = true;
                        // Disposing the dialog ends the blocking setVisible call in showDialog.
                        dialog.dispose();
                    }
                }
            });
            dayButtons[i] = dayButton;
            days.add(dayButton);
        }
        add(days, BorderLayout.CENTER);

        JPanel buttons = new JPanel();
        okButton.setFont(font);
        okButton.setText(displayStrings.getString("okButton"));
        okButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                ok = true;
                dialog.dispose();
            }
        });
        cancelButton.setFont(font);
        cancelButton.setText(displayStrings.getString("cancelButton"));
        cancelButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                ok = false;
                dialog.dispose();
            }
        });
        buttons.add(okButton);
        buttons.add(cancelButton);
        add(buttons, BorderLayout.SOUTH);
    }

    private JButton navigationButton(String text, final int field, final int amount) {
        JButton button = new JButton(text);
        button.setMargin(new Insets(2, 4, 2, 4));
        button.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // month is always on day 1 when this runs, so adding a month never spills over;
                // from the 31st, one month on from January would land in March.
                month.add(field, amount);
                updateDisplay();
            }
        });
        return button;
    }

    // Lays the days of the shown month into the grid and marks the chosen day.
    private void updateDisplay() {
        // Day 1 is needed so that DAY_OF_WEEK gives the weekday the month starts on.
        month.set(Calendar.DAY_OF_MONTH, 1);
        monthLabel.setText(monthFormat.format(month.getTime()));
        // Empty cells before day 1: a month starting on Wednesday (4) with Sunday first (1) gives
        // (4 - 1 + 7) % 7 = 3, and with Monday first (2) gives 2.
        int offset = (month.get(Calendar.DAY_OF_WEEK) - month.getFirstDayOfWeek() + 7) % 7;
        int daysInMonth = month.getActualMaximum(Calendar.DAY_OF_MONTH);
        // The chosen day is marked only while its own month and year are shown.
        boolean sameMonth = selected.get(Calendar.YEAR) == month.get(Calendar.YEAR)
                && selected.get(Calendar.MONTH) == month.get(Calendar.MONTH);
        for (int i = 0; i < dayButtons.length; i++) {
            // With offset 3, cell 3 holds day 1 and cells 0 to 2 give day values of 0 or less.
            int day = i - offset + 1;
            JButton dayButton = dayButtons[i];
            if (day >= 1 && day <= daysInMonth) {
                dayButton.setText(String.valueOf(day));
                dayButton.setEnabled(true);
                dayButton.setVisible(true);
                if (sameMonth && day == selected.get(Calendar.DAY_OF_MONTH)) {
                    dayButton.setForeground(Color.RED);
                    dayButton.setFont(font.deriveFont(Font.BOLD));
                } else {
                    dayButton.setForeground(Color.BLACK);
                    dayButton.setFont(font);
                }
            } else {
                dayButton.setText("");
                // Disabled as well as hidden, so neither the action nor the double-click listener
                // accepts a blank cell.
                dayButton.setEnabled(false);
                dayButton.setVisible(false);
            }
        }
    }

    /**
     * selected follows the last clicked day even when the dialog was cancelled, so callers check
     * the result of showDialog first.
     */
    public Date getSelectedDate() {
        return selected.getTime();
    }

    // Show the dialog - block caller until dialog box is complete
    public boolean showDialog(Component parent, Component relativeTo, String title) {
        // Reset so that the result of an earlier showing is not returned again.
        ok = false;
        // The owner Frame is looked up from parent when given, otherwise from relativeTo; with
        // neither, the dialog has no owner.
        Component anchor = (parent != null) ? parent : relativeTo;
        Frame owner = null;
        if (anchor instanceof Frame) {
            owner = (Frame) anchor;
        } else if (anchor != null) {
            owner = (Frame) SwingUtilities.getAncestorOfClass(Frame.class, anchor);
        }
        // The dialog, and with it the window listener, is created once per owner; a reused dialog
        // already holds this panel.
        if (dialog == null || dialog.getOwner() != owner) {
            dialog = new JDialog(owner, true);
            dialog.add(this);
            // Enter anywhere in the dialog presses OK.
            dialog.getRootPane().setDefaultButton(okButton);
            dialog.pack();
            dialog.addWindowListener(new WindowAdapter() {
                public void windowClosing(WindowEvent e) {
                    ok = false;
                    dialog.dispose();
                }
            });
        }
        dialog.setTitle(title + " - " + curUser.getCompany());
        // Below the clicked button when it is on screen, else centred.
        if (relativeTo != null && relativeTo.isShowing()) {
            Point p = relativeTo.getLocationOnScreen();
            // Placed just below the lower edge of relativeTo.
            dialog.setLocation(p.x, p.y + relativeTo.getHeight());
        } else {
            dialog.setLocationRelativeTo(null);
        }
        // Blocks until one of the listeners disposes the modal dialog.
        dialog.setVisible(true);
        return ok;
    }
}
