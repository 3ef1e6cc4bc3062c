package com.qualelix.idms_application;

import java.util.Date;
import java.util.Properties;

import javax.activation.DataHandler;
import javax.activation.FileDataSource;
import javax.mail.Authenticator;
import javax.mail.Message;
import javax.mail.Multipart;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

/**
 * Sends one mail over SMTP, logged in as the sending account. Gmail's SMTP server is the default;
 * the system properties mail.smtp.host, mail.smtp.port and mail.smtp.ssl.enable, when set, point
 * it at another server. send() throws when the server refuses the login or the recipients.
 */
public class GMail extends Authenticator {

	private String user;
	private String password;
	private String[] to;
	private String from;
	private String subject;
	private String body;
	private Multipart multipart = new MimeMultipart();

	public GMail(String user, String password) {
		this.user = user;
		this.password = password;
	}

	public void setTo(String[] to) {
		this.to = to;
	}

	public void setFrom(String from) {
		this.from = from;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public void setBody(String body) {
		this.body = body;
	}

	// Each call adds one attachment, read from filePath when the mail is sent and named fileName
	public void addAttachment(String filePath, String fileName) throws Exception {
		MimeBodyPart attachment = new MimeBodyPart();
		attachment.setDataHandler(new DataHandler(new FileDataSource(filePath)));
		attachment.setFileName(fileName);
		multipart.addBodyPart(attachment);
	}

	public void send() throws Exception {
		Properties props = new Properties();
		props.put("mail.smtp.host", System.getProperty("mail.smtp.host", "smtp.gmail.com"));
		props.put("mail.smtp.port", System.getProperty("mail.smtp.port", "465"));
		props.put("mail.smtp.ssl.enable", System.getProperty("mail.smtp.ssl.enable", "true"));
		props.put("mail.smtp.auth", "true");

		MimeMessage message = new MimeMessage(Session.getInstance(props, this));
		message.setFrom(new InternetAddress(from));
		InternetAddress[] recipients = new InternetAddress[to.length];
		for (int i = 0; i < to.length; i++) {
			recipients[i] = new InternetAddress(to[i]);
		}
		message.setRecipients(Message.RecipientType.TO, recipients);
		message.setSubject(subject);
		message.setSentDate(new Date());

		// The body goes first, ahead of any attachments
		MimeBodyPart text = new MimeBodyPart();
		text.setText(body);
		multipart.addBodyPart(text, 0);
		message.setContent(multipart);

		Transport.send(message);
	}

	@Override
	protected PasswordAuthentication getPasswordAuthentication() {
		return new PasswordAuthentication(user, password);
	}
}
