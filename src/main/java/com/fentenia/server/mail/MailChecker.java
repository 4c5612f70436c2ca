/*
 * Polls one mailbox over POP3 or IMAP on its own thread, turns each new message into a Content and
 * hands it to every registered listener. check() first claims the box in a static set shared by
 * all instances, so a second check of the same box backs off; it then connects and picks the
 * UIDL-based POP3 path, the count-based POP3 path or the UID-based IMAP path. Each path reads a
 * last-seen marker from the email DAO, selects unseen messages, drops those carrying the internal
 * marker header or matching an existing ticket, and writes a new marker back. The UIDL and IMAP
 * paths finish on a background thread and return true, so that thread, not check(), closes the
 * connection and releases the claim; per-session counters record checks and new messages.
 */
package com.fentenia.server.mail;

import com.common.server.CommonServlet;
import com.common.utils.StringUtils;
import com.fentenia.data.MailBox;
import com.fentenia.server.DaoManager;
import com.sun.mail.imap.IMAPFolder;
import com.sun.mail.imap.IMAPStore;
import com.sun.mail.pop3.POP3Folder;
import com.sun.mail.pop3.POP3Store;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.ConnectException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import javax.mail.Address;
import javax.mail.FetchProfile;
import javax.mail.Flags;
import javax.mail.Folder;
import javax.mail.Message;
import javax.mail.MessageRemovedException;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.NoSuchProviderException;
import javax.mail.Part;
import javax.mail.Session;
import javax.mail.Store;
import javax.mail.UIDFolder;
import javax.mail.internet.ContentType;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimePart;
import javax.mail.internet.MimeUtility;
import javax.mail.internet.ParseException;
import javax.mail.search.HeaderTerm;
import javax.mail.search.NotTerm;
import javax.servlet.http.HttpSession;

import org.apache.commons.codec.digest.DigestUtils;
import org.apache.juli.logging.Log;
import org.apache.juli.logging.LogFactory;

public class MailChecker extends Thread
{
	static Log _logger = LogFactory.getLog(MailChecker.class);
	/**
	 * Capability key looked up in the map from POP3Store.capabilities() to choose the UIDL path.
	 */
	public final static String UIDL = "UIDL";
	
	private long _customerID;
	private MailBox _settings;
	/**
	 * Iterated by handleMessage, often on a background thread, so listeners should be added before
	 * the thread starts or check() is called.
	 */
	private List<Listener> _listeners = new ArrayList<Listener>();
	
	/**
	 * A box stays in this set from tryStartChecking until closeConnection removes it, which
	 * happens either in check's finally block or at the end of the background thread.
	 */
	private static Set<MailBox> _checkingBoxes = Collections.synchronizedSet(new HashSet<MailBox>());
	/**
	 * May be null, in which case the counters are simply not kept.
	 */
	private HttpSession _session;

	public static final String BOX_COUNT = "mail.count";
	/**
	 * Session attribute keys for the running counts kept by addToSessionCount.
	 */
	public static final String BOX_CHECKED = "mail.checked";
	public static final String NEW_MSGS = "mail.new";

	/**
	 * With strict decoding off, JavaMail's decodeText also decodes encoded words that are not
	 * separated from surrounding text by whitespace.
	 */
	static
	{
		System.setProperty("mail.mime.decodetext.strict", "false");
	}

	/**
	 * Only stores its arguments; nothing connects until run() or check() is called.
	 */
	public MailChecker(MailBox settings, long customerID, HttpSession session)
	{
		_settings = settings;
		_customerID = customerID;
		_session = session;
	}
	
	public void run()
	{
		check();
	}
	
	/**
	 * Returns null when there is no server, which check() treats as nothing to do. Property names
	 * come from the lower-cased protocol, so protocol "IMAP" with port 993 sets mail.imap.host and
	 * mail.imap.port = "993"; a missing protocol means pop3.
	 */
	private Store createStore() throws NoSuchProviderException
	{
		Properties props = new Properties();
		if(_settings == null || _settings.getServer() == null)
			return null;

		_logger.debug("Checking new mail");
		
		String proto = _settings.getProtocol();
		if(proto == null)
			proto = "POP3";

		proto = proto.toLowerCase();
		props.setProperty("mail." + proto + ".host", _settings.getServer());
		props.setProperty("mail." + proto + ".port", String.valueOf(_settings.getPort()));

		// Sockets are wrapped in SSL with fallback disabled, so a failed TLS handshake makes
		// connect fail instead of retrying in plain text.
		if(_settings.isSecure())
		{
			props.setProperty("mail." + proto + ".socketFactory.class", "javax.net.ssl.SSLSocketFactory");
			props.setProperty("mail." + proto + ".socketFactory.fallback", "false");
		}

        Session session = Session.getInstance(props);
        return session.getStore(proto);
	}
        
	/**
	 * Used only by the count-based POP3 path; passing no UID makes getMessageId fall back to the
	 * Message-ID header.
	 */
	private void processMessages(Message[] messages) throws IOException
	{
		for(Message msg : messages)
			handleMessage(msg, null);
	}
	
	/**
	 * Messages without a From address are skipped. An IOException propagates, a message expunged
	 * in the meantime is ignored, and any other failure (including a From that is not an
	 * InternetAddress) is logged so the caller's loop goes on.
	 */
	private void handleMessage(Message msg, String uid) throws IOException
	{
		try
		{
			Content content = new Content();
			InternetAddress from = null;

			Address addrs[] = msg.getFrom();

			if(addrs != null && addrs.length > 0)
				from = (InternetAddress)addrs[0];

			if(from == null)
				return;

			// set recipients
			try { content.setRecipients(msg.getAllRecipients()); } catch(Exception ecp9) {}

			// set from address
			content.setEmail(from.getAddress());

			processPart(msg, content);

			String subj = processMimeEncodedText(msg.getSubject());
			// The subject is decoded first and then HTML-escaped, because listeners receive HTML
			// text.
			content.setSubject(StringUtils.escapeHtmlSpecialChars(subj));
				
			Date date = msg.getSentDate();
			content.setDate(date);
			
			// A UID passed by the caller takes precedence over the Message-ID header. The id is
			// stored as its MD5 hex, the same hashing ticketExists applies, so later duplicate
			// lookups match.
			String msgid = getMessageId(msg, uid);
            if (msgid != null && msgid.length() > 0)
            	content.setMessageId(DigestUtils.md5Hex(msgid));

			for(Listener listener : _listeners)
			{
				_logger.debug("executing listener...");
				listener.execute(content);
			}
		}
		catch(IOException ex)
		{
			throw ex;
		}
		catch(MessageRemovedException ex)
		{
		}
		catch(Exception ex)
		{
			_logger.warn("", ex);
		}
	}
	
	/**
	 * Only a string that starts with "=?", ends with "?=" and contains a space is changed. Spaces
	 * become "=20" before decoding, so "=?UTF-8?Q?a b?=" becomes "=?UTF-8?Q?a=20b?=" and decodes
	 * to "a b". Null yields "", and an unsupported charset returns the "=20" form undecoded.
	 */
	public static String processMimeEncodedText(String s)
	{
		if(s == null)
			return "";
		if(!s.startsWith("=?"))
			return s;
		if(!s.endsWith("?="))
			return s;
		if(!s.contains(" "))
			return s;
			
		s = StringUtils.replaceString(s, " ", "=20");
		try
		{
			return MimeUtility.decodeText(s);
		}
		catch (UnsupportedEncodingException e)
		{
			return s;
		}
	}
	
	/**
	 * Returns true when the box is already being checked, otherwise claims it and returns false.
	 * Holding the class lock, which closeConnection also takes, makes the test and the add one
	 * step.
	 */
	private static synchronized boolean tryStartChecking(MailBox mb)
	{
		if(_checkingBoxes.contains(mb))
			return true;
		
		_checkingBoxes.add(mb);
		return false;
	} 

	/**
	 * Kept as fields so closeConnection, possibly running on the background thread, closes what
	 * check() opened.
	 */
	Store _store = null;
	Folder _inbox = null;

	public void check() 
	{
		// A busy box still counts as checked but adds no new-message count. It returns before the
		// try block, so it neither closes nor releases the connection owned by the running check.
		if(tryStartChecking(_settings))
		{
			incrementCheckedCount();
			_logger.info("In the process of checking, return. " + _settings);
			return;
		}
		
		_logger.debug("MailChecker.check for " + _settings);
		Store store = null;
		Folder folder = null;

		boolean processing = false;
		try
		{
            store = createStore();
            _store = store;
            
            // Returning here still runs the finally block, which releases the claim on the box.
            if(store == null)
            	return;

			try
			{
				store.connect(_settings.getServer(), _settings.getUsername(), _settings.getPassword());
			}
			catch(MessagingException ex)
			{
				_logger.info("MailBox:" + _settings);
				// A ConnectException cause means the server was unreachable, as opposed to, for
				// example, a login failure; both end the check.
				if(ex.getNextException() instanceof ConnectException)
				{
					_logger.warn("Couldn't connect to mail server - " + _settings.getServer() + ":" + _settings.getPort());
					return;
                }
				
				_logger.warn("Connection error: " + ex.getMessage());
				return;
            }
			folder = store.getFolder(_settings.getFolder());
			_inbox = folder;
			if(folder == null)
			{
				_logger.debug("No inbox");
				return;
            }

			// Read-write mode is needed so hosted localhost boxes can flag messages deleted and
			// expunge them on close.
			if(!folder.isOpen())
                folder.open(Folder.READ_WRITE);
			
			// Any store type other than POP3 or IMAP opens the folder and does nothing more.
			if(store instanceof POP3Store)
				processing = checkPop3WithUidl((POP3Store)store, (POP3Folder)folder);
			else if(store instanceof IMAPStore)
				processing = checkImap((IMAPFolder)folder);
        }
		catch(SQLException ex)
		{
			// DAO reads and writes inside the paths surface here; the vendor error code is logged
			// for diagnosis.
			_logger.error("", ex);
			int ecode = ex.getErrorCode();
    		
    		_logger.warn("FBSQLException, error code:" + ecode);
    		if (ecode == 335544878)
    		{
    			_logger.warn("SQL update deadlock error");
    		}
		}
		catch(MessagingException ex)
		{
			_logger.warn("Folder:" + _settings.getFolder() + ". store.getFolder: " + ex.getMessage());
		}
		catch(Exception ex)
		{
			_logger.error("", ex);
        }
		finally
		{
			// Runs once per call. The connection is closed here only when no background thread has
			// taken it over.
			incrementCheckedCount();
			if(!processing)
				closeConnection();
        }
	}

	/**
	 * Releases the claim before closing, so a new check of the same box may already start while
	 * this connection is still closing.
	 */
	private void closeConnection()
	{
		synchronized(MailChecker.class)
		{
			_checkingBoxes.remove(_settings);
		}
		
		if(_inbox != null)
		{
			try
			{
				if(_inbox.isOpen())
				{
					// For a hosted box on localhost, close(true) expunges the messages the UIDL
					// path flagged deleted; otherwise close(false) leaves the server's mailbox
					// untouched.
					if(CommonServlet.getConfig().isHostedEdition() && _settings.getServer().equals("localhost"))
					{
						_inbox.close(true);
					}
					else
						_inbox.close(false);
				}
			}
			catch(MessagingException ex2)
			{
				_logger.error("", ex2);
			}
		}

		if(_store != null)
		{	
			try
			{
				_store.close();
			}
			catch(MessagingException ex2)
			{
				_logger.error("", ex2);
			}
		}
	}
	
	public static final String TOKEN_TICKET_ID = "[Ticket:";
	public static final String TOKEN_TICKET_ID_END = "]";

	/**
	 * Hashes the id exactly as handleMessage does; a null or empty id never counts as an existing
	 * ticket.
	 */
	private boolean ticketExists(String messageID)
	{
		if(messageID != null && messageID.length() > 0)
		{
			String msgid = DigestUtils.md5Hex(messageID);
            return DaoManager.getInstance().getTicketDao(_customerID).ticketExist(msgid);
        }
		
		return false;
	}
	
	private boolean checkPop3WithUidl(final POP3Store store, final POP3Folder folder) throws MessagingException, SQLException
	{
		Map<String, String> caps = null;
        // Servers without UIDL fall back to checkPop3Messages, which tracks a message count
        // instead.
        if((caps = store.capabilities()).containsKey(UIDL))
        {
    		try
    		{
				Message[] msgs = folder.getMessages();
				_logger.debug(_settings.getEmail() + ".messages.size: " + msgs.length);
    			if(msgs != null)
    			{
					FetchProfile profile = new FetchProfile();
					profile.add(UIDFolder.FetchProfileItem.UID);
			        // Fetches all UIDs in one round trip instead of one request per message.
			        folder.fetch(msgs, profile);

			        // The stored value is a space-separated list of every UID seen on the server
			        // at the previous check.
			        String fetchedUIDs = DaoManager.getInstance().getEmailDao(_customerID).getUIDs(_settings.getEmail());
			        int newItemCount = 0;
		        	ArrayList<Message> forProcess = new ArrayList<Message>();
		        	
		        	StringBuilder sb = new StringBuilder();
		        	final Set<String> fetchedSet = new HashSet<String>();
			        // With nothing stored, every message on the server is new.
			        if(fetchedUIDs == null || fetchedUIDs.trim().length() == 0)
			        {
	    				newItemCount = msgs.length;
	    				Collections.addAll(forProcess, msgs);
	    				// get UIDs
	    				for(Message msg : msgs)
	    					sb.append(folder.getUID(msg)).append(" ");
			        }
			        else
			        {
			        	// Example: stored "a1 b2" and server UIDs b2, c3 give sb = "b2 c3 " and
			        	// only c3 processed; a1 is dropped from the stored list because it is no
			        	// longer on the server.
			        	Collections.addAll(fetchedSet, fetchedUIDs.trim().split("\\s+"));
		    			for(Message msg : msgs)
		    			{
		    				try
		    				{
		    					String uid = folder.getUID(msg);

		    					sb.append(uid).append(" ");
		    					if(!fetchedSet.contains(uid))
		    					{
		    						forProcess.add(msg);
		    						newItemCount++;
		    	    			}
		    				}
		    				catch(MessagingException ex1)
		    				{
		    					// A message whose UID cannot be read is left out of both the work
		    					// list and the stored list, so it is tried again next check.
		    					_logger.warn("", ex1);
		    				}
		    			}
			        }
                    
                    // The session count is raised before the background filtering, so it may
                    // include messages that are later skipped.
                    if(newItemCount > 0)
                    {
						addNewCount(newItemCount);
    					final String toStoreUids = sb.toString();
						
    					new Thread()
    			        {
    						public void run()
    						{
    							try
    							{
        							// Messages whose internal marker header is "true" are excluded
        							// by searching each one individually against this term.
        							HeaderTerm iHelpdeskTag = new HeaderTerm("ihelpdesk.internal", "true");
        		        			NotTerm notTerm = new NotTerm(iHelpdeskTag);
	        						Message[] msgs2 = new Message[1];
        							
									for(Message msg : forProcess)
									{
										String uid = folder.getUID(msg);
				                        String msgid = getMessageId(msg, uid);
				                        
				                        // A message whose UID already matches a stored ticket id
				                        // is skipped, avoiding a duplicate ticket.
				                        if(ticketExists(msgid))
				                        	continue;
										
										try
										{
											if(!fetchedSet.contains(uid))
											{
					    	        			msgs2[0] = msg;
					    	        			try
					    	        			{
					    	        				// Searching a one-element array tests just this
					    	        				// message; an empty result means it carries the
					    	        				// marker header.
					    	        				Message[] msgList = folder.search(notTerm, msgs2);
					    	        				if(msgList != null && msgList.length > 0)
					    	        					handleMessage(msgList[0], uid);
					    	        			}
					    	        			catch(Exception ex)
					    	    	        	{
					    	        				_logger.warn("Folder:" + _settings.getFolder() + ". store.search: " + ex.getMessage());
					    	    	        	}
	
					    	        			// Hosted localhost boxes are emptied as they are
					    	        			// read; the flag takes effect when closeConnection
					    	        			// closes with expunge.
					    	        			if(CommonServlet.getConfig().isHostedEdition() && _settings.getServer().equals("localhost"))
			    	        	        	    	msg.setFlag(Flags.Flag.DELETED, true);
				    	           			}
										}
										catch(Exception ex)
										{
											_logger.error("", ex);
										}
									}
    							}
    							catch(Exception ex)
    							{
    								_logger.error("", ex);
    							}
    							finally
    							{
    								// The connection is closed before the UID list is saved, and
    								// the list is saved even when some messages failed, so those
    								// are not retried.
    								closeConnection();
    								try{ DaoManager.getInstance().getEmailDao(_customerID).setUIDs(_settings.getEmail(), toStoreUids); }
    								catch(SQLException ex)
    								{ _logger.error("Failed to store uids");}
    							}
    			    		}
    			        }.start();
                    	
            	 		// true tells check() that this thread now owns closing the connection.
            	 		return true;
                    }
    				else
    				{
    					_logger.debug("No new email for " + _settings.getEmail());
    					// Adding 0 still creates the session attribute when it is missing.
    					addNewCount(0);
    				}
    			}
    		}
    		catch(MessagingException ex)
    		{
	        	_logger.warn("Folder:" + _settings.getFolder() + ". store.getFolder: " + ex.getMessage());
    		}
        }
       	else 
       	{
       		_logger.info(_settings.getEmail() + " does not support UIDL. ");
       		checkPop3Messages(folder);
       	}
        return false;
	}
	
	/**
	 * The stored marker here is a single number, the highest UID already processed. A null marker
	 * fetches every message; a non-numeric one throws NumberFormatException, which check() logs.
	 */
	private boolean checkImap(final IMAPFolder folder) throws SQLException
	{
		try
		{
            Message[] messages = null;
            String lastFetch = DaoManager.getInstance().getEmailDao(_customerID).getUIDs(_settings.getEmail());
            long lastFetchNo = -1;
            if(lastFetch == null)
            	messages = folder.getMessages();
            else
            {
               	_logger.info("lastFetch: " + lastFetch);
               	lastFetchNo = Long.parseLong(lastFetch);
           		// A marker of 0 or less leaves messages null, so nothing is fetched and the new
           		// count is 0.
           		if(lastFetchNo > 0)
            		messages = folder.getMessagesByUID(lastFetchNo + 1, -1);
            }

            if(messages != null && messages.length > 0)
            {
            	// An IMAP range whose start lies beyond the largest UID still returns the last
            	// message, so with stored 120 and newest 120 message 120 comes back; the
            	// comparison below filters that case out.
            	long newESTno = folder.getUID(messages[messages.length -1]);
            	if(lastFetchNo == -1 || newESTno > lastFetchNo)
            	{

                    final Message[] notifyList;
	            	_logger.debug(_settings.getEmail() + ".new email count: " + messages.length);
	            	
	            	HeaderTerm iHelpdeskTag = new HeaderTerm("ihelpdesk.internal", "true");
	    			NotTerm notTerm = new NotTerm(iHelpdeskTag);
	    			// The count added to the session is taken after the header filter but before
	    			// the ticket check.
	    			Message[] msgList = folder.search(notTerm, messages);

                    addNewCount(msgList.length);
                    notifyList = msgList;

    				new Thread()
			        {
						public void run()
						{
							try
	    		    		{
		                    	ArrayList<Message> newList = new ArrayList<Message>();
								for(Message m : notifyList)
								{
									try
	                                {
										String uidS = String.valueOf(folder.getUID(m));
	                                    final String logdata = getMessageId(m, uidS);

	                                    if (!ticketExists(logdata))
	                                    	newList.add(m);
	                                }
	                                catch(Exception e){_logger.error("Failed to check list 9. " + e.getMessage());}		            				
			            		}
	        	        	    for(Message m : newList)
	        	        	    {
	        	        	    	try
	        	        	    	{
		                    	    	handleMessage(m, String.valueOf(folder.getUID(m)));
	        	        	    	}
	        	        	    	catch(Exception ex1){_logger.error("", ex1);}
	        	        	    }
	        	        	    // The marker advances to the highest fetched UID even for messages
	        	        	    // that were skipped or failed.
	        	        	    try { DaoManager.getInstance().getEmailDao(_customerID).setUIDs(_settings.getEmail(), newESTno + ""); }
	        	        	    catch(SQLException ex) { _logger.error("Failed to store uids"); }
	        	    	    }
	    		    	    finally
	    		    	    {
	        	        	    closeConnection();
	    		    	    }
						}
    			    }.start();
                    return true;
            	}
            }
            else
            	_logger.debug("No new email for " + _settings.getEmail());
            // Also reached when the only message returned is the already-seen last one.
            addNewCount(0);
       	}
		catch(MessagingException ex)
		{
        	_logger.warn("Folder:" + _settings.getFolder() + ". store.getFolder: " + ex.getMessage());
       	}
        return false;
	}
	
	/**
	 * The stored marker is the message count at the previous check. With stored 5 and count 8,
	 * messages 6 to 8 are read and 8 is stored. A stored value above the count resets the marker
	 * without reading anything; a null marker reads all messages. Everything runs synchronously,
	 * so check() closes the connection afterwards.
	 */
	private void checkPop3Messages(final POP3Folder folder) throws SQLException
	{
		try
		{
            Message[] messages = null;
	   		
	   		String uid = DaoManager.getInstance().getEmailDao(_customerID).getUIDs(_settings.getEmail());
	   		int count = folder.getMessageCount();
	   		if(uid == null)
	    		messages = folder.getMessages();
	   		else
	   		{
	   			int startInd = Integer.parseInt(uid);
	   			if(startInd > count)
	   				DaoManager.getInstance().getEmailDao(_customerID).setUIDs(_settings.getEmail(), count + "");
	   			else
	   				messages = folder.getMessages(startInd + 1, count);
	   		}
	   		
	   		if(messages != null && messages.length > 0)
	   		{
	    		_logger.debug(_settings.getEmail() + ".new email count: " + messages.length);

	    		HeaderTerm iHelpdeskTag = new HeaderTerm("ihelpdesk.internal", "true");
	    		NotTerm notTerm = new NotTerm(iHelpdeskTag);
	    		Message[] msgList = folder.search(notTerm, messages);
	            // The marker is written before the messages are processed, so a message that fails
	            // in processing is not read again.
	            DaoManager.getInstance().getEmailDao(_customerID).setUIDs(_settings.getEmail(), count + "");

	    		addNewCount(msgList.length);
	    		processMessages(msgList);
	 	   	}
	 	   	else
	 	   	{
	 	   		_logger.debug("No new email for " + _settings.getEmail());
	 	   		addNewCount(0);
	 	   	}
		}
		catch(MessagingException ex)
		{
	        _logger.warn("Folder:" + _settings.getFolder() + ". store.getFolder: " + ex.getMessage());
		}
    	catch(java.io.IOException ex)
   		{
    		_logger.error("IO error", ex);
   		}
	}
	
	/**
	 * Walks the MIME tree depth first, taking text bodies into content and, below the top level,
	 * attachments and embedded parts. Plain text is HTML-escaped with newlines turned into <br/>,
	 * HTML is kept as it is, and parts with a file name never set the text.
	 */
	private void processPart(Part p, Content content ) throws IOException
	{
		try
		{
			String contentType = p.getContentType();
		
			try
			{
				ContentType ct1= new ContentType(contentType);
				logDebugLine("CONTENT-TYPE: " + ct1.toString());
			} 
			catch (ParseException pe)
			{
				logDebugLine("BAD CONTENT-TYPE: " + contentType);
			}
		
			String filename = p.getFileName();
			if(filename != null)
			{
				filename = MimeUtility.decodeText(filename);
				logDebugLine("FILENAME: " + filename);
			}
	
			if(p.isMimeType("text/plain"))
			{
				String text = (String)p.getContent();
				
				// check if it is reply_all content
				int index = text.indexOf("Original_Ticket_Contents");
				// Cuts quoted reply-all content: "Hi<span
				// class=x>\nOriginal_Ticket_Contents\n</span>old" splits into "Hi" and "old" and
				// keeps "Hi". When no such span matches, the text is cut at the marker itself.
				if(index >= 0)
				{
					String[] arr = text.split("<span[^>]+>[=,\\n,\\s,\\r,\\t]+Original_Ticket_Contents[=,\\n,\\s,\\r,\\t]+</span>");
					if (arr.length >= 2)
						text = arr[0];
					else
						text = text.substring(0, index);
				}
				String htmlStr = StringUtils.escapeHtmlSpecialChars(text).replaceAll("\n", "<br/>");
				if(filename == null)
					content.setText(htmlStr);
			}
			else if(p.isMimeType("multipart/*"))
			{
	   			logDebugLine("multipart ---------------------------");
				Multipart mp = (Multipart)p.getContent();
				// Depth rises around the recursive call and is restored in finally, even when the
				// nested part fails.
				level++;
				try
				{
					// Only the last alternative is processed, since MIME orders alternatives from
					// plainest to richest.
					if(p.isMimeType("multipart/alternative"))
						processLastPart(p, content);
					else
					{
						int count = mp.getCount();
						for (int i = 0; i < count; i++)
							processPart(mp.getBodyPart(i), content);
					}
				}
				finally
				{
					level--;
				}
			}
			else if(p.isMimeType("message/rfc822"))
			{
				logDebugLine("This is a Nested Message");
				logDebugLine("---------------------------");
				level++;
				try
				{
					processPart((Part)p.getContent(), content);
				}
				finally
				{
					level--;
				}
           	}
			else if(p.isMimeType("text/html"))
			{
				logDebugLine("### HTML::::");
				String text = (String)p.getContent();

				// check if it is reply_all content
				int index = text.indexOf("Original_Ticket_Contents");
				if(index >= 0)
				{
					String[] arr = text.split("<span[^>]+>[=,\\n,\\s,\\r,\\t]+Original_Ticket_Contents[=,\\n,\\s,\\r,\\t]+</span>");
					if (arr.length >= 2)
						text = arr[0];
					else
						text = text.substring(0, index);
				}
				if(filename == null)
					content.setText(text);
			}
			else
			{
				Object o = p.getContent();
				if(o instanceof String)
				{
	    			logDebugLine("String ---------------------------");
					String text = (String)o;
					
					// check if it is reply_all content
					int index = text.indexOf("Original_Ticket_Contents");
	    			logDebugLine("######### UNKNOW TYPE:: IIIII:" + index + " :::: S: " + text);
					if(index >= 0)
					{
						String[] arr = text.split("<span[^>]+>[=,\\n,\\s,\\r,\\t]+Original_Ticket_Contents[=,\\n,\\s,\\r,\\t]+</span>");
						if (arr.length >= 2)
							text = arr[0];
						else
							text = text.substring(0, index);
					}
					if(filename == null)
						content.setText(text);
	           	}
				else if(o instanceof InputStream)
				{
	    			logDebugLine("InputStream ---------------------------");
				}
				else
				{
	    			logDebugLine("unknown ---------------------------");
					logDebugLine(o.toString());
				}
			}

			// The message itself (depth 0) and multipart containers are never treated as
			// attachments. Parts marked attachment are attached; parts marked inline, or with no
			// disposition and stream content, become embedded parts.
			if(level != 0 && !p.isMimeType("multipart/*"))
			{
				String disposition = p.getDisposition();
				_logger.debug("disposition: " + disposition);
				if("attachment".equalsIgnoreCase(disposition))
				{
					if(p instanceof MimePart)
						content.addAttach((MimePart)p);
					logDebugLine("---------------------------");
				}
				else if("inline".equalsIgnoreCase(disposition) || (disposition == null && p.getContent() instanceof InputStream))
				{
					if(p instanceof MimePart)
					{
			        	content.addEmbeddedImage((MimePart)p);
						_logger.debug("Content-ID: " + ((MimePart)p).getContentID());
					}
				}
			}
	   	}
		catch(IOException ex)
		{
			// IOException aborts the whole message; any other failure is logged and only this part
			// is skipped, so sibling parts are still processed.
			throw ex;
      	}
		catch(Exception ex)
		{
			if(p instanceof Message)
				_logger.warn("Couldn't decode MIME part. Error: " + ex.getMessage() + ". Message Number:" + ((Message)p).getMessageNumber());
			else
				_logger.warn("Couldn't decode MIME part. Error: " + ex.getMessage());
      	}
	}
	
	/**
	 * Handles multipart/alternative by processing only its final body part.
	 */
	private void processLastPart(Part p, Content content) throws Exception
	{
		Multipart mp = (Multipart)p.getContent();
		int ltCount = mp.getCount() - 1;
		Part aPart = mp.getBodyPart(ltCount);
		processPart(aPart, content);
	}

	/**
	 * Depth of nesting for the processPart call in progress; 0 means the message itself.
	 */
	int level = 0;
	// debug output is disabled
	private static void logDebugLine(String msg)
	{
	}

	public void addListener(Listener listener)
	{
		_listeners.add(listener);
	}

	/**
	 * Told of each new mail read from the box.
	 */
	public interface Listener
	{
		void execute(Content content);
	}

	/**
	 * Counts every check() call, including those that found the box busy.
	 */
	private synchronized int incrementCheckedCount()
	{
		return addToSessionCount(BOX_CHECKED, 1);
	}

	private synchronized int addNewCount(int newCount)
	{
		return addToSessionCount(NEW_MSGS, newCount);
	}

	/**
	 * Adds delta to the session's count under key (a missing count is 0) and
	 * returns the new count; -1 when there is no session.
	 */
	private int addToSessionCount(String key, int delta)
	{
		if(_session != null)
		{
			Integer count;
			synchronized(MailChecker.class)
			{
				count = (Integer)_session.getAttribute(key);
				if(count == null)
					count = 0;
				count += delta;
				_session.setAttribute(key, count);
			}
			
			return count;
		}
		
		return -1;
	}

	/**
	 * A caller-supplied UID wins; otherwise the Message-ID header is used, and null is returned
	 * when reading it throws MessagingException.
	 */
	private String getMessageId(Message msg, String defaultID)
	{
		String msgid = null;

		if(defaultID != null)
			return defaultID;

		try
		{
			if(msg instanceof MimeMessage)
				msgid = ((MimeMessage)msg).getMessageID();
			else
			{
				msgid = msg.getHeader("Message-ID")[0];
			}
		}
		catch(MessagingException ex)
		{
			_logger.debug("", ex);
		}

		return msgid;
	}

	public static void main(String[] args)
	{
	}
}
