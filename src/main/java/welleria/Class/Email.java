/*
 * Reads the SMTP host, port, sender and encoded password from the System table through Check,
 * builds a JavaMail session and sends one message to all recipients, with an optional file
 * attached. getRcvAlertEmail looks up a single address in two steps: it takes the admin login name
 * from System and then finds that login's email in Staff. Any failure in addresses, the attachment
 * or sending surfaces as a MessagingException.
 */
package welleria.Class;

import java.util.ArrayList;
import java.util.Date;
import java.util.Properties;

import javax.activation.DataHandler;
import javax.activation.FileDataSource;
import javax.mail.Authenticator;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

import welleria.Entity.Security;

/**
 * Sends mail with the settings of the system row: smtpServer, Port, AlertEmailSender (sender
 * and login) and EmailPassword (Base64).
 */
public class Email {

	public Email() {
	}

	/** the e-mail address of the system administrator (staff.email of system.AdminLoginName) */
	public String getRcvAlertEmail() {
		// System is read with no conditions, so its single settings value is taken.
		String admin = Check.getStrFieldFromDB("System", null, null, "AdminLoginName");
		ArrayList<String> fields = new ArrayList<String>();
		ArrayList<Object> values = new ArrayList<Object>();
		fields.add("LoginName");
		values.add(admin);
		return Check.getStrFieldFromDB("Staff", fields, values, "email");
	}

	/**
	 * @param attachmentPath a file to attach, or null
	 * @param flag           true: print a line about the mail on the console (service runs)
	 * @return true when the mail was sent
	 */
	public boolean postMail(String[] recipients, String subject, String message, String attachmentPath, boolean flag)
			throws MessagingException {
		String server = Check.getStrFieldFromDB("System", null, null, "smtpServer");
		int port = Check.getIntFieldFromDB("System", null, null, "Port");
		String sender = Check.getStrFieldFromDB("System", null, null, "AlertEmailSender");
		// Decoded before the checks below and before any connection is opened.
		final String password = Security.decodeBASE64(Check.getStrFieldFromDB("System", null, null, "EmailPassword"));
		if (server == null || server.trim().equals("") || sender == null || sender.trim().equals("")) {
			throw new MessagingException("No mail server or sender in the system settings.");
		}

		Properties props = new Properties();
		props.put("mail.smtp.host", server.trim());
		// A port of zero or less falls back to 25.
		props.put("mail.smtp.port", String.valueOf(port > 0 ? port : 25));
		// Port 465 uses SSL from the first byte; any other port asks the server to switch to TLS
		// with STARTTLS.
		if (port == 465) {
			props.put("mail.smtp.ssl.enable", "true");
		} else {
			props.put("mail.smtp.starttls.enable", "true");
		}
		// Login is attempted only when a password is set; the sender address doubles as the user
		// name.
		props.put("mail.smtp.auth", String.valueOf(!password.equals("")));
		final String user = sender.trim();
		Session session = Session.getInstance(props, new Authenticator() {
			protected PasswordAuthentication getPasswordAuthentication() {
				return new PasswordAuthentication(user, password);
			}
		});

		MimeMessage msg = new MimeMessage(session);
		msg.setFrom(new InternetAddress(sender.trim()));
		InternetAddress[] to = new InternetAddress[recipients.length];
		for (int i = 0; i < recipients.length; i++) {
			// Each address is trimmed; a malformed one throws AddressException, a
			// MessagingException, before anything is sent.
			to[i] = new InternetAddress(recipients[i].trim());
		}
		msg.setRecipients(Message.RecipientType.TO, to);
		msg.setSubject(subject, "UTF-8");
		msg.setSentDate(new Date());
		// Without an attachment the body is plain UTF-8 text; with one, a multipart holds the text
		// first and the file second, named after the file's own name.
		if (attachmentPath == null || attachmentPath.trim().equals("")) {
			msg.setText(message, "UTF-8");
		} else {
			MimeBodyPart text = new MimeBodyPart();
			text.setText(message, "UTF-8");
			MimeBodyPart file = new MimeBodyPart();
			FileDataSource source = new FileDataSource(attachmentPath);
			file.setDataHandler(new DataHandler(source));
			file.setFileName(source.getName());
			Multipart multipart = new MimeMultipart();
			multipart.addBodyPart(text);
			multipart.addBodyPart(file);
			msg.setContent(multipart);
		}

		// Transport.send throws on failure, so true is returned only after the message has gone
		// out.
		Transport.send(msg);
		if (flag) {
			System.out.println("Mail \"" + subject + "\" sent to " + InternetAddress.toString(to));
		}
		return true;
	}
}
