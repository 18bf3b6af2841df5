/*
 * Dumps the configured database into a .sql file by running an external dump command, and for the
 * AlertService user also emails the result to an alert address. The constructor first normalizes
 * the output name. Only for AlertService does it then call backup, check the receiving and sending
 * addresses, and post the mail. backup reads config/database.properties, passes four of its values
 * through PBECoder.PBEdec, splits the server string into host and port, and starts the dump with
 * the password in an environment variable. A dump counts as successful only when the exit code is
 * 0 and the output file exists.
 */
package bi;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Properties;
import java.util.ResourceBundle;

import javax.mail.MessagingException;
import javax.swing.JOptionPane;

import welleria.Class.Check;
import welleria.Class.Email;
import welleria.Entity.PBECoder;
import welleria.Entity.User;

public class Backup
{
	private User curUser;
	private ResourceBundle displayStrings;
	private ResourceBundle errorMessages;

  	/** Constructor */
	public Backup(String dbBackupCommand, String outputFile, User user) 
	{
		curUser = user;
		displayStrings = ResourceBundle.getBundle("SetupStrings", curUser.getLocale());
		errorMessages = ResourceBundle.getBundle("ErrorFile", curUser.getLocale());
		
		// Check filePath
		String filePath = outputFile;
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		// The last dot in the file name decides the extension. A dot at the name's start counts as no extension,
		// so ".x" becomes ".x.sql".
		int dotPos = filePath.lastIndexOf(".");
		// Worked cases: in "/tmp/db.bak" the dot lies past the last separator, so the file becomes
		// "/tmp/db.sql"; "/tmp/db" has no dot (dotPos is -1), so ".sql" is appended.
		if (dotPos <= Math.max(filePath.lastIndexOf('/'), filePath.lastIndexOf(File.separatorChar)) + 1)
		{
			if (curUser.getUserName().equalsIgnoreCase("AlertService")) filePath += sdf.format(new Date()) ;
			filePath += ".sql"; // prefer .sql file
		}
		else
		{
			String ext = filePath.substring(dotPos, filePath.length());
			String name = filePath.substring(0, dotPos);
			// The date goes in only when the name ends in a bare dot, so "/tmp/db.bak" gets no
			// date even for AlertService, while "/tmp/db." becomes "/tmp/db", then the yyyy-MM-dd
			// date, then ".sql".
			if (ext.equals(".") && curUser.getUserName().equalsIgnoreCase("AlertService")) name += sdf.format(new Date());
			filePath = name + ".sql";
		}
		
		// For any other user the constructor stops after building filePath and runs no dump; such
		// callers must call backup themselves.
		if (curUser.getUserName().equalsIgnoreCase("AlertService"))
		{
			String subject = "";
			String content = "";
			if (backup(dbBackupCommand, filePath))
			{
				subject = displayStrings.getString("msg04") + "(" + filePath + ")";
				content = subject + "\n" + displayStrings.getString("backupLimitation");
			}	
			else
			{
				subject = MessageFormat.format(errorMessages.getString("4-10144"), displayStrings.getString("Backup") + "(" + filePath + ")");
				content = subject + "\n" + displayStrings.getString("checkLog") + "\n" + displayStrings.getString("backupLimitation"); 
			}	
			
			String msg = "";
			Email email = new Email();
			String rcv = email.getRcvAlertEmail();
			// The admin login name is only printed with the check message; it plays no part in
			// choosing the recipient.
			String admin = Check.getStrFieldFromDB("System", null, null, "AdminLoginName");
			msg = "BU: " + errorMessages.getString("CheckAdminEmail") + "(" + admin + ")";
			System.out.println(msg);
			Check check = new Check(curUser);
			// An invalid address ends the constructor before any mail is posted, but the dump has
			// already run by this point.
			if (!check.isValidOfEmailAddress(rcv))
			{
				System.out.println(displayStrings.getString("BUAlertMsgFailed"));
				return;
			}
			System.out.println("OK.");
			
			String alertSender = Check.getStrFieldFromDB("System", null, null, "AlertEmailSender");
			msg = "BU: " + errorMessages.getString("CheckSenderEmail");
			System.out.println(msg);
			if (!check.isValidOfEmailAddress(alertSender))
			{
				System.out.println(displayStrings.getString("BUAlertMsgFailed"));
				return;
			}
			System.out.println("OK.");
			String[] recipient = {rcv};
			try 
			{
				// A false return and a MessagingException are both only reported on the console,
				// so mail failures never propagate out of the constructor.
				boolean ret = email.postMail(recipient, subject, content, null, true);
				if (ret) System.out.println(displayStrings.getString("BUAlertMsgSent") + " " + content);
					else  System.out.println(displayStrings.getString("BUAlertMsgFailed"));
			} 
			catch (MessagingException e) 
			{
				e.printStackTrace();
			}
		}
	}
	
	
	public boolean backup(String dbDumpCommand, String outputFile)
	{
		boolean result = false;
		
		File backupDir = new File(outputFile);
		// A missing parent directory stops the dump before the config is read or a process starts.
		// A bare file name has no parent and passes this check.
		if (backupDir.getParentFile() != null && !backupDir.getParentFile().exists())
		{			
			String msg = MessageFormat.format(errorMessages.getString("4-10115"), backupDir.getParent());
			msg += MessageFormat.format(errorMessages.getString("4-10116"), backupDir.getParent(), "");
			String message = "BU: " +  msg;
			System.out.println(message);
			return result;
		}
		
		Properties props = new Properties();
        String message = "";
        FileInputStream in;
		try 
		{
			in = new FileInputStream("config/" + "database.properties"); 
	        try 
	        {
				props.load(in);
				in.close();
			}
	        catch (IOException e) 
			{
	        	message = errorMessages.getString("4-10001") + ": " +  e.getMessage()
	        							+ "\n" + MessageFormat.format(errorMessages.getString("4-10144"), "load database.properties");
	        	System.out.println(message);
	        	e.printStackTrace();
			}
		} 
		catch (FileNotFoundException e1)
		{
			message = errorMessages.getString("4-10001") + ": " +  e1.getMessage()
								+ "\n" + MessageFormat.format(errorMessages.getString("4-10116"), "", "config/" + "database.properties");
			System.out.println(message);
			e1.printStackTrace();
			return result;
		}
    
		String drivers = props.getProperty("jdbc.drivers");
        if (drivers != null)
        {
            System.setProperty("jdbc.drivers", drivers);
        }
        String dbserver = props.getProperty("jdbc.dbserver");
        String dbname = props.getProperty("jdbc.dbname");
        String charset = props.getProperty("jdbc.charset");
        String username = props.getProperty("jdbc.backupuser");
        String password = props.getProperty("jdbc.backuppassword");
        try 
        {
			// Only these four values go through PBEdec, and charset is used as stored. If decoding
			// throws, the trace is printed and the values read so far are used.
			dbserver = PBECoder.PBEdec(dbserver);
			dbname = PBECoder.PBEdec(dbname);
			username = PBECoder.PBEdec(username);
			password = PBECoder.PBEdec(password);
		} 
        catch (Exception e1) 
		{
			e1.printStackTrace();
		}
        
        String url = (dbserver + dbname + charset);
        // jdbc:mysql://host:port/dbname? --> port and host
        int i = dbserver.lastIndexOf(":");
        int begin = i + 1;
        int end = 0;
        if (begin > 0)
        {
        	i = dbserver.indexOf("/", begin);
    		if (i >= 0)
            {
                end = i;
            }
            else
            {
                end = dbserver.length();
                // Without a trailing '/' the port runs to the end, and the slash is appended so
                // the host search below still finds an end mark.
                dbserver += "/";
            }
        }
        String port = dbserver.substring(begin, end);

		// Host lies between the last "//" and the last ':', or the next '/' when no port is given. The example gives "dbhost".
		i = dbserver.lastIndexOf("//");
        begin = i + 2;
        end = dbserver.lastIndexOf(":");
        if (end < begin) end = (dbserver.indexOf("/", begin) >= 0) ? dbserver.indexOf("/", begin) : dbserver.length();
        String serverName = dbserver.substring(begin, end);
        
        StringBuffer dumpCommand = new StringBuffer();
        dumpCommand.append(dbDumpCommand);
        dumpCommand.append(" --lock-tables");
        dumpCommand.append(" --default-character-set=utf8");
        dumpCommand.append(" --hex-blob");
        dumpCommand.append(" -h" + serverName);
        if (port.length() > 0) dumpCommand.append(" -P" + port);
        // Only the fixed options are split on whitespace. User, result file and database name are
        // added as whole arguments afterward, so an output path containing spaces stays one
        // argument.
        List<String> commandArgs = new ArrayList<String>(Arrays.asList(dumpCommand.toString().trim().split("\\s+")));
        commandArgs.add("-u" + username);
        commandArgs.add("--result-file=" + outputFile.trim());
        commandArgs.add("--databases");
        commandArgs.add(String.valueOf(dbname));
        
        try 
        {
			ProcessBuilder builder = new ProcessBuilder(commandArgs);
			// The password is handed to the child process through MYSQL_PWD rather than as an
			// argument.
			if (password != null) builder.environment().put("MYSQL_PWD", password);
			Process run = builder.start();
			int exitCode = -1;
			try 
			{
				// Blocks until the dump ends. An interrupt is only logged and counts as a failed
				// dump.
				exitCode = run.waitFor();	
			} 
			catch (InterruptedException e) 
			{
				result = false;
				e.printStackTrace();
			}
			File backfile = new File(outputFile);
			// Both conditions are needed, because a failed dump can still leave a file behind, and
			// exit code stays -1 after an interrupt.
			if (backfile.exists() && exitCode == 0)
			{
				message = displayStrings.getString("msg04") + "(" + outputFile + ")";
				System.out.println(message);
				result = true;
			}
			else
			{
				message = MessageFormat.format(errorMessages.getString("4-10116"), displayStrings.getString("sqlBackup"), outputFile);
				message += MessageFormat.format(errorMessages.getString("4-10144"), displayStrings.getString("backupButton"));
				// The error dialog appears only for interactive users; AlertService runs get the
				// console message alone.
				if (!curUser.getUserName().equalsIgnoreCase("AlertService")) JOptionPane.showMessageDialog(null, message, errorMessages.getString("4-10001"), JOptionPane.ERROR_MESSAGE);
				System.out.println(message);
				result = false;
			}
		} 
        catch (IOException e) 
		{
			// Failure to start the process lands here, and result stays false.
			System.out.println(errorMessages.getString("4-10001") + ": " + e.getMessage());
		}
		
		return result;
	}
	
}
