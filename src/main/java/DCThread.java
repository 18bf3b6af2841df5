/*
 * Runs one module's scheduled job in a background thread. It first checks in the database that the
 * module is available and installed, then loops, re-reading the check period, alert flag and
 * schedule on each pass. The next run is either the next flagged weekday at the stored run time or
 * a fixed stored date. The thread sleeps one check period or until that moment, whichever is
 * shorter. When the wait ends at the scheduled moment, it runs the inventory alert for IV or the
 * backup for BU; clearing the Alert flag or interrupting the thread ends the loop.
 */
import bi.AlertInventory;
import bi.Backup;

import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.ResourceBundle;
import java.util.TimeZone;

import welleria.Class.Check;
import welleria.Class.Constants;
import welleria.Entity.Security;
import welleria.Entity.User;

class DCThread extends Thread {
	private String module;
	private User curUser = new User();
	private String invAlertFileName;
	private String[] productClass;
	private boolean excel2007;
	private String backupFileName;
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
	private SimpleDateFormat sdfDT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	private ResourceBundle displayStrings;
	private ResourceBundle errorMessages;

	/**
	 * Both bundles are loaded in the user's locale, so the user passed in must be non-null.
	 */
	public DCThread(String type, String invAlertFile, String[] prodClass,
			boolean exc2007, String backupFile, User user) {
		module = type;
		curUser = user;
		displayStrings = ResourceBundle
				.getBundle("BIStrings", curUser.getLocale());
		errorMessages = ResourceBundle
				.getBundle("ErrorFile", curUser.getLocale());
		invAlertFileName = invAlertFile;
		productClass = prodClass;
		excel2007 = exc2007;
		backupFileName = backupFile;
	}

	@Override
	public void run() {
		String message = MessageFormat.format(
				displayStrings.getString("ServiceBegin"), Thread
						.currentThread().getName(), module);
		System.out.println(message);
		ArrayList<String> fields = new ArrayList<String>();
		ArrayList<Object> values = new ArrayList<Object>();
		fields.add("ModuleCode");
		values.add(module);
		try {
			// The job needs both the Available flag and an installation under either
			// checkInstalled mode; otherwise the thread prints a notice and ends without
			// scheduling anything.
			boolean available = Check.getBooleanFieldFromDB("Module",
					fields, values, "Available");
			if (!available) {
				System.out.println(module + ": "
						+ displayStrings.getString("NotAvailable"));
				return;
			} else {
				if (!Security.checkInstalled(module, true)
						&& !Security.checkInstalled(module, false)) {
					System.out.println(module + ": "
							+ displayStrings.getString("NotAvailable") + "!");
					return;
				}
			}
			while (true) {
				// Settings are read again on every pass, so database edits to the period, the
				// alert flag or the schedule take effect at the next wake-up.
				int checkPeriod = Check.getIntFieldFromDB("System",
						null, null, "CheckPeriod");// minutes
				boolean alert = Check.getBooleanFieldFromDB(
						"Module", fields, values, "Alert");
				if (!alert) {
					System.out.println(
									module
											+ ": "
											+ displayStrings
													.getString("NoAlert")
											+ ", "
											+ displayStrings
													.getString("Exit")
									);
					break;
				}
				boolean byWeek = Check.getBooleanFieldFromDB("Module",
						fields, values, "ByWeek");

				// check date and time
				java.util.Calendar cal = java.util.Calendar.getInstance();
				SimpleDateFormat df = new SimpleDateFormat("HH:mm:ss");
				String curTime = df.format(cal.getTime());
				Object runTime = Check.getFieldValueFromDB("Module",
						fields, values, "AutoRunTime", "", true);
				java.sql.Time time = (java.sql.Time) runTime;

				Date date = null;
				Object runDate;
				java.util.Calendar curDate = java.util.Calendar.getInstance();
				int curYear = curDate.get(java.util.Calendar.YEAR);
				int curMonth = curDate.get(java.util.Calendar.MONTH);
				int curDay = curDate.get(java.util.Calendar.DAY_OF_MONTH);
				cal.set(curYear, curMonth, curDay, 0, 0, 0);
				if (byWeek) {
					// Builds a seven-character mask, Sunday first, with 1 for each day the job
					// runs; DAY_OF_WEEK minus one indexes it, so Sunday is 0.
					StringBuffer jobWeek = new StringBuffer();
					if (Check.getBooleanFieldFromDB("Module", fields,
							values, "Sunday")) {
						jobWeek.append("1");
					} else {
						jobWeek.append("0");
					}
					if (Check.getBooleanFieldFromDB("Module", fields,
							values, "Monday")) {
						jobWeek.append("1");
					} else {
						jobWeek.append("0");
					}
					if (Check.getBooleanFieldFromDB("Module", fields,
							values, "Tuesday")) {
						jobWeek.append("1");
					} else {
						jobWeek.append("0");
					}
					if (Check.getBooleanFieldFromDB("Module", fields,
							values, "Wednesday")) {
						jobWeek.append("1");
					} else {
						jobWeek.append("0");
					}
					if (Check.getBooleanFieldFromDB("Module", fields,
							values, "Thursday")) {
						jobWeek.append("1");
					} else {
						jobWeek.append("0");
					}
					if (Check.getBooleanFieldFromDB("Module", fields,
							values, "Friday")) {
						jobWeek.append("1");
					} else {
						jobWeek.append("0");
					}
					if (Check.getBooleanFieldFromDB("Module", fields,
							values, "Saturday")) {
						jobWeek.append("1");
					} else {
						jobWeek.append("0");
					}
					String jobWeekDays = jobWeek.toString();
					int weekDay = cal.get(java.util.Calendar.DAY_OF_WEEK) - 1;
					// i == 7 covers the same weekday next week when today's run time has passed
					for (int i = 0; i <= 7; i++) {
						// Today counts only while the current HH:mm:ss is not past the run time.
						// Example: on Wednesday (index 3) at 10:00, with a run time of 08:00 and
						// mask 0100100, i=0 is skipped and i=1 hits Thursday, so the date becomes
						// tomorrow at midnight.
						if (i != 0 || curTime.compareTo(time.toString()) <= 0) {
							int j = (weekDay + i) % 7;
							String dayFlag = jobWeekDays.substring(j, j + 1);
							if (dayFlag.equals("1")) {
								cal.add(java.util.Calendar.DATE, i);
								date = cal.getTime();
								break;
							}
						}
					}
				} else {
					runDate = Check.getFieldValueFromDB("Module", fields,
							values, "AutoRunDate", "", true);
					date = (java.util.Date) runDate;
				}
				// With no flagged weekday or no stored date, date stays null, and the thread just
				// waits one period and tries again.
				if (date == null) {
					Thread.sleep(checkPeriod * 60000);
					continue;
				}
				TimeZone tz = cal.getTimeZone();
				// The sql Time value counts from midnight UTC, so the zone offset is added back to
				// reach the local clock time. In UTC+8, a run time of 08:00 is 0 ms plus 8 hours,
				// landing at 08:00 local after midnight of the chosen date.
				int offsetFromUTC = tz.getOffset(time.getTime());
				cal.setTimeInMillis(date.getTime() + time.getTime());
				cal.add(java.util.Calendar.MILLISECOND, offsetFromUTC);
				date = new Date();
				long leftMilSec = cal.getTimeInMillis() - date.getTime();
				long leftMin = leftMilSec / 60000;
				message = MessageFormat.format(displayStrings.getString("ScheduleTime"), module,sdfDT.format(cal.getTime()),sdfDT.format(date),leftMin);
				System.out.println(message);
				boolean runAlert = false;
				long delayTime = checkPeriod * 60000;
				// If the run falls within one period, the thread sleeps exactly until it and marks
				// the run; otherwise it sleeps a whole period and re-evaluates.
				if (leftMilSec <= delayTime) {
					delayTime = leftMilSec;
					runAlert = true;
				}
				message = MessageFormat.format(displayStrings.getString("NextCheckingTime"), module,(delayTime/60000));
				System.out.println(message);
				// A past schedule does not run; it is checked again after one full period's wait.
				if (delayTime < 0) {
					message = MessageFormat.format(displayStrings.getString("LeftTimeError"), module,(delayTime/60000),checkPeriod);
					System.out.println(message);
					runAlert = false;
					delayTime = checkPeriod * 60000;
				}
				Thread.sleep(delayTime);
				if (runAlert) {
					message = MessageFormat.format(displayStrings.getString("RunningMessage"), module,sdfDT.format(new java.util.Date()));
					System.out.println(message);					
					if (module.equalsIgnoreCase("IV")) {
						new AlertInventory(productClass, invAlertFileName,
								excel2007, curUser);
					} else if (module.equalsIgnoreCase("BU")) {
						// An empty BackupCmdPath setting falls back to the built-in default
						// command.
						String backupCmd = Check.getStrFieldFromDB(
								"System", null, null, "BackupCmdPath");
						if (backupCmd.equals("")) {
							backupCmd = Constants.DEFAULTBACKUPCMD;
						}
						message = MessageFormat.format(displayStrings.getString("BackupCmdIs"), module,backupCmd);
						System.out.println(message);
						new Backup(backupCmd, backupFileName, curUser);
					}
					// The pause moves the clock past the run time, so the next pass, whose
					// same-day test allows equality, does not schedule today again.
					Thread.sleep(1000);
				}
			}
		} catch (InterruptedException e) {
			// An interrupt during any sleep ends the thread after the stack trace is printed.
			e.printStackTrace();
		}
	}
}
