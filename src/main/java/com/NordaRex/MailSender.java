package com.NordaRex;

import java.util.Properties;

import javax.mail.Authenticator;
import javax.mail.Message;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

/**
 * Sends a plain-text mail over SMTP. The server is JavaMail's mail.smtp.host and mail.smtp.port
 * from the system properties, or else the domain of the account and port 25.
 */
public class MailSender {
	private final String user;
	private final String password;

	public MailSender(String user, String password) {
		this.user = user;
		this.password = password;
	}

	/**
	 * Logs in with the account only where the server offers a login. Throws when the mail
	 * cannot be sent.
	 */
	public void sendMail(String subject, String body, String sender, String recipients) throws Exception {
		Properties props = new Properties();
		props.put("mail.smtp.host", System.getProperty("mail.smtp.host", user.substring(user.indexOf('@') + 1)));
		props.put("mail.smtp.port", System.getProperty("mail.smtp.port", "25"));
		props.put("mail.smtp.auth", "true");
		Session session = Session.getInstance(props, new Authenticator() {
			protected PasswordAuthentication getPasswordAuthentication() {
				return new PasswordAuthentication(user, password);
			}
		});
		MimeMessage message = new MimeMessage(session);
		message.setFrom(new InternetAddress(sender));
		message.setRecipients(Message.RecipientType.TO, InternetAddress.parse(recipients));
		message.setSubject(subject);
		message.setText(body);
		Transport.send(message);
	}
}
