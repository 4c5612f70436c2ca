/*
 * Sends mail through the SMTP server described by an SMTPSettings object and reports the outcome
 * as a MailSendResponse instead of throwing. Callers go through the short sendMail overloads,
 * which fill in defaults and end in the seven-argument version. That version validates recipients
 * and, for the hosted edition, extra sender rules. It then builds JavaMail session properties,
 * adds an optional authenticator, and assembles a plain or multipart message. Transport failures
 * are mapped to response messages, and each send creates its own Session, so a MailSender holds no
 * state beyond its settings.
 */
package com.common.server;

import com.common.client.data.SMTPSettings;

import java.io.File;
import java.net.ConnectException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Properties;

import javax.activation.DataHandler;
import javax.activation.DataSource;
import javax.activation.FileDataSource;
import javax.mail.Address;
import javax.mail.AuthenticationFailedException;
import javax.mail.Authenticator;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.PasswordAuthentication;
import javax.mail.SendFailedException;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.mail.internet.MimeUtility;

import org.apache.juli.logging.Log;
import org.apache.juli.logging.LogFactory;

public class MailSender
{
	static Log _logger = LogFactory.getLog(MailSender.class);

	public static final int MAX_RECIPIENT_COUNT = 20;
	
	private static final String MAIL_HOST = "mail.smtp.host";
	private static final String MAIL_PORT = "mail.smtp.port";
	private static final String MAIL_AUTH = "mail.smtp.auth";
	private static final String MAIL_SOCKET_FACTORY = "mail.smtp.socketFactory.class";
	private static final String SSL_FACTORY = "javax.net.ssl.SSLSocketFactory";

	/**
	 * Custom header that carries the internal flag of each message, as "true" or "false".
	 */
	public static final String HEAD_INTERNAL = "ihelpdesk.internal";
	
	private SMTPSettings _setting;

	public MailSender(SMTPSettings settings)
	{
		_setting = settings;
	}

	public MailSendResponse sendMail(String[] to, String subject, String body)
	{
		// Delegates with text/plain; the overloads below add no cc, no attachments, and then
		// internal = true.
		return sendMail(to, subject, body, "text/plain");
	}

	public MailSendResponse sendMail(String[] to, String subject, String body, String mimeType)
	{
		return sendMail(to, null, subject, body, mimeType, null);
	}

	public MailSendResponse sendMail(String[] to, String[] cc, String subject, String body, String mimeType,
			List<Attachment> attachments)
	{
		return sendMail(to, cc, subject, body, mimeType, attachments, true);
	}
		
	/**
	 * Counts only non-null, non-blank addresses; for example, to = {"a@x", " ", null} and cc =
	 * {"b@y"} gives 2.
	 */
	private static int getRecipientCount(String[] to, String[] cc)
	{
		int count = 0;
		if(to != null)
		{
			for(String email : to)
			{
				if(email != null && email.trim().length() > 0)
				{
					count ++;
				}
			}
		}
		
		if(cc != null)
		{
			for(String email : cc)
			{
				if(email != null && email.trim().length() > 0)
				{
					count++;
				}
			}
		}
		
		return count;
	}
	
	public MailSendResponse sendMail(String[] to, String[] cc, String subject, String body, String mimeType,
			List<Attachment> attachments, boolean internal)
	{
		MailSendResponse response = new MailSendResponse();
		
		Message message = null;
		try
		{
			// A null body is replaced so that setContent always receives a string.
			if (body == null)
				body = "";
			
			int recipientCount = getRecipientCount(to, cc);
			if(recipientCount == 0)
			{
				response.setSucceed(false);
				response.setMessage("no_recipients");
				return response;				
			}
					
			// Hosted installations cap the recipients at MAX_RECIPIENT_COUNT and require a from
			// address before any connection is made.
			if(CommonServlet.getConfig().isHostedEdition())
			{
				if(recipientCount > MAX_RECIPIENT_COUNT)
				{
					response.setSucceed(false);
					response.setMessage("too_many_recipients");
					return response;
				}
				
				String from = _setting.getFrom();
				if(from == null || from.trim().length() == 0)
				{
					response.setSucceed(false);
					response.setMessage("no_from");
					return response;
				}
								
				String host = _setting.getHost();
				String ourEmailHost = CommonServlet.getConfig().getHostedEmailServer();
				// When the hosted mail server itself is used, the login name must match the from
				// address case-insensitively, so the account can only send as itself.
				if(ourEmailHost.equalsIgnoreCase(host))
				{
					String mailUsername = _setting.getUsername();
					if(!from.equalsIgnoreCase(mailUsername))
					{
						_logger.info("Not allowed to use account:" + mailUsername + ". From is " + from);
						response.setSucceed(false);
						response.setMessage("mail_user_equals_from");
						return response;
					}
				}
			}

			MyAuthenticator myauth = null;

			Properties props = new Properties();
			props.put(MAIL_HOST, _setting.getHost());
			props.put(MAIL_PORT, _setting.getPort());
			props.put("mail.user", _setting.getFrom());

			// Check if authentication is required.
			if (_setting.getUsername() != null && _setting.getUsername().length() != 0)
			{
				props.put(MAIL_AUTH, "true");
				myauth = new MyAuthenticator(_setting.getUsername(), _setting.getPassword());
			}

			// Implicit SSL and STARTTLS are exclusive here: STARTTLS is enabled only when the
			// secure flag is off.
			if (_setting.isSecure())
			{
				props.setProperty(MAIL_SOCKET_FACTORY, SSL_FACTORY);
			}
			else
			{
				if(_setting.isStartTLS())
				{
					props.setProperty("mail.smtp.starttls.enable", "true");
				}
			}

			Session session = Session.getInstance(props, myauth);
			message = new MimeMessage(session);
			if (to != null)
			{
				message.setRecipients(Message.RecipientType.TO, convertAddresses(to));
			}

			if (cc != null)
			{
				message.setRecipients(Message.RecipientType.CC, convertAddresses(cc));
			}

			// This second check is needed because convertAddresses drops addresses that fail to
			// parse, so recipients counted as non-blank above can still leave the message empty.
			if (message.getAllRecipients() == null || message.getAllRecipients().length == 0)
			{
				_logger.debug("no recipients. no email was sent");
				response.setSucceed(false);
				response.setMessage("no_recipients");
				return response;
			}

			message.addHeader(HEAD_INTERNAL, String.valueOf(internal));
			message.setFrom(new InternetAddress(_setting.getFrom()));

			message.setSubject(subject);
			message.setSentDate(new Date());
			// With attachments, the body becomes the first part of a multipart message, and each
			// file follows as its own part with a MIME-encoded file name, so non-ASCII names
			// survive.
			if (attachments != null && !attachments.isEmpty())
			{
				Multipart multiPart = new MimeMultipart();
				MimeBodyPart messagePart = new MimeBodyPart();
				messagePart.setContent(body, mimeType);
				multiPart.addBodyPart(messagePart);

				for (Attachment attachment : attachments)
				{
					MimeBodyPart attachPart = new MimeBodyPart();
					DataSource source = new FileDataSource(attachment.getFile());
					attachPart.setDataHandler(new DataHandler(source));
					attachPart.setFileName(MimeUtility.encodeText(attachment.getName()));
					multiPart.addBodyPart(attachPart);
				}
				message.setContent(multiPart);
			}
			else
			{
				message.setContent(body, mimeType);
			}

			Transport.send(message, message.getAllRecipients());
		}
		catch (SendFailedException sendex)
		{
			_logger.warn("Email Send error:" + sendex.getMessage());			
			response.setSucceed(false);
			response.setMessage(sendex.getMessage());
			return response;
		}
		catch (AuthenticationFailedException ae)
		{
			_logger.error("Failed to authenticate to the smtp server: " + _setting.getHost() + "; port: "
					+ _setting.getPort() + "; user:" + _setting.getFrom());
			response.setSucceed(false);
			response.setMessage(ae.getMessage());
			return response;
		}
		catch (MessagingException me)
		{
			// Connection and unknown-host failures arrive as the nested exception, so the cause's
			// message is reported instead of the wrapper's.
			Exception ex = me.getNextException();
			if (ex instanceof ConnectException)
			{
				_logger.warn("Failed to send mail. Couldn't connect to host: " + _setting.getHost() + "; port: "
						+ _setting.getPort());
				response.setSucceed(false);
				response.setMessage(ex.getMessage());
				return response;
			}
			else if (ex instanceof UnknownHostException)
			{
				_logger.warn("SMTP server name is unknown: " + _setting.getHost());
				response.setSucceed(false);
				response.setMessage(ex.getMessage());
				return response;
			}
			
			_logger.error("messaging error", me);
			response.setSucceed(false);
			response.setMessage(me.getMessage());
			return response;
		}
		catch (Exception mailEx)
		{
			_logger.error("error", mailEx);
			response.setSucceed(false);
			response.setMessage(mailEx.getMessage());
			return response;
		}
		// Only a successful send reaches this point, because every failure path above returns
		// early.
		if(message != null)
		{
			try
			{
				_logger.info("===Mail sent to: " + Arrays.toString(message.getAllRecipients()) + "; Subject:" + subject);
			}
			catch(MessagingException e){}
		}
		return response;
	}

	/**
	 * Skips null entries and logs unparseable ones instead of failing the send; the result may be
	 * empty but is never null unless the input is null.
	 */
	private static Address[] convertAddresses(String[] addresses)
	{
		if (addresses == null)
		{
			return null;
		}

		ArrayList<Address> ret = new ArrayList<Address>();
		for (int i = 0; i < addresses.length; i++)
		{
			try
			{
				if (addresses[i] != null)
				{
					ret.add(new InternetAddress(addresses[i]));
				}
			}
			catch (AddressException e)
			{
				_logger.error("Address error:" + addresses[i]);
			}
		}

		return ret.toArray(new Address[ret.size()]);
	}

	/**
	 * Supplies the stored username and password whenever the mail session asks for credentials.
	 */
	class MyAuthenticator extends Authenticator
	{
		private String username;
		private String password;

		public MyAuthenticator(String user, String password)
		{
			username = user;
			this.password = password;
		}

		@Override
		protected PasswordAuthentication getPasswordAuthentication()
		{
			return new PasswordAuthentication(username, password);
		}
	}
	
	/**
	 * Pairs a file on disk with the name shown to recipients, which may differ from the file's own
	 * name.
	 */
	public static class Attachment
	{
		private File file;
		private String name;

		public File getFile()
		{
			return file;
		}

		public void setFile(File file)
		{
			this.file = file;
		}

		public String getName()
		{
			return name;
		}

		public void setName(String name)
		{
			this.name = name;
		}
	}
}
