/*
 * Logs in to a POP3 mailbox, walks every message in INBOX, saves each attachment into
 * saveDirectory and creates a folder under New_Jobs named after the message subject. Callers must
 * call setSaveDirectory before downloadEmailAttachments, because attachment paths are built from
 * that field. Each message is flagged as deleted and is removed when the folder closes with
 * expunge set to true, so a later run sees only newly arrived mail.
 */
package com.qualelix.idms_application;

import android.app.Activity;
import android.os.Environment;

import java.io.File;
import java.io.IOException;
import java.util.Properties;

import javax.mail.Flags;
import javax.mail.Folder;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.NoSuchProviderException;
import javax.mail.Part;
import javax.mail.Session;
import javax.mail.Store;
import javax.mail.internet.MimeBodyPart;

public class EmailAttachmentReceiver extends Activity {

	private String saveDirectory; 
	File originallocation=new File(Environment.getExternalStorageDirectory(),"/attachments/");
	/**
	 * Base directory that isInsideDirectory checks each subject folder against.
	 */
	File newlocation=new File(Environment.getExternalStorageDirectory(),"/New_Jobs/");  
	String filename = "";
	int i=0;
	String newdir="";

	public int outputemailcount;

	public void setSaveDirectory(String dir)
	{
		this.saveDirectory = dir;
	}

	public void downloadEmailAttachments(String username, String password)
	{
		Properties properties = new Properties();
		// POP3 over TLS, so that the login and the mail are not sent in clear
		properties.put("mail.pop3s.host", "mail.provider.example");

		Session emailSession = Session.getDefaultInstance(properties);
		try {
			Store emailstore = emailSession.getStore("pop3s");
			emailstore.connect(username, password);
			
			Folder emailFolder = emailstore.getFolder("INBOX");
			emailFolder.open(Folder.READ_WRITE);

			Message[] messages = emailFolder.getMessages();
			for (int i = 0; i < messages.length; i++) {
				Message message = messages[i];
				String from = message.getFrom()[0].toString();

				// A message with no subject gets no folder: an empty subject is skipped below
				String subject = message.getSubject() == null ? "" : message.getSubject();
				String date = message.getSentDate().toString();

				String messageContent = "";
				String contentType = message.getContentType();

				String attachFiles = "";

				if (contentType.contains("multipart")) {
					Multipart multiPart = (Multipart) message.getContent();
					int numberOfParts = multiPart.getCount();
					for (int partCount = 0; partCount < numberOfParts; partCount++) {
						MimeBodyPart part = (MimeBodyPart) multiPart.getBodyPart(partCount);
						// Parts without an attachment disposition overwrite messageContent in
						// turn, so the last such part wins.
						if (Part.ATTACHMENT.equalsIgnoreCase(part.getDisposition())) {
							String fileName = part.getFileName();
							attachFiles += fileName + ", ";

							// keep only the last path segment so a sender cannot write outside saveDirectory
							String safeName = fileName != null ? new File(fileName).getName() : fileName;
							part.saveFile(saveDirectory + File.separator + safeName); 
						} else {

							messageContent = part.getContent().toString();
						}
					}

					// Removes the trailing separator, so "a.pdf, b.pdf, " becomes "a.pdf, b.pdf".
					if (attachFiles.length() > 1) {
						attachFiles = attachFiles.substring(0, attachFiles.length() - 2);
					}
				} else if (contentType.contains("text/plain")
						|| contentType.contains("text/html")) {
					Object content = message.getContent();
					if (content != null) 
					{
						messageContent = content.toString();
					}
				}

				message.setFlag(Flags.Flag.DELETED, true);
				
				// Holds the zero-based index of the last message handled, so it ends at 2 after
				// three messages and keeps its old value when the inbox is empty.
				outputemailcount = i;
                
				File jobDir = new File(Environment.getExternalStorageDirectory(),"/New_Jobs/"+subject);
				if (isInsideDirectory(newlocation, jobDir)) {
					jobDir.mkdir();
				}
                

			}

			// disconnect
			emailFolder.close(true);
			emailstore.close();
		} catch (NoSuchProviderException e) {
			e.printStackTrace();
		} catch (MessagingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Compares canonical paths, so "..", "." and links are resolved first. A subject of "A1" gives
	 * ".../New_Jobs/A1" and passes, while "../x" resolves outside New_Jobs and fails. An
	 * IOException here leaves the message loop and is only printed.
	 */
	private static boolean isInsideDirectory(File base, File target) throws IOException {
		String basePath = base.getCanonicalPath();
		String targetPath = target.getCanonicalPath();
		return targetPath.startsWith(basePath + File.separator);
	}

}
