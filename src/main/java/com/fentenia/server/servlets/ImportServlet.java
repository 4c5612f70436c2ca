/*
 * Imports groups, organizations, users and tickets from uploaded ZIP archives. Each file part is
 * scanned entry by entry. Groups, organizations and users are stored as soon as their CSV entry is
 * read. Rows of tickets.csv and the per-ticket .eml entries under content are collected and joined
 * by ticket ID after the scan, so their order in the archive does not matter. The CSV readers
 * share readNext, which logs and skips rows that fail to convert, and the custom cell processors
 * yield objects carrying only an ID or a name, which the ticket loop resolves against the user
 * store.
 */
package com.fentenia.server.servlets;

import com.common.client.data.UserEmail;
import com.fentenia.data.Attach;
import com.fentenia.data.Group;
import com.fentenia.data.Organization;
import com.fentenia.data.Ticket;
import com.fentenia.data.TicketCategory;
import com.fentenia.data.TicketComment;
import com.fentenia.data.TicketStatus;
import com.fentenia.data.TicketSubCategory;
import com.fentenia.data.TicketType;
import com.fentenia.data.User;
import com.fentenia.server.CustomerDao;
import com.fentenia.server.DaoManager;
import com.fentenia.server.TicketFile;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.math.BigInteger;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeUtility;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.FileUploadException;
import org.apache.commons.fileupload.disk.DiskFileItemFactory;
import org.apache.commons.fileupload.servlet.ServletFileUpload;
import org.supercsv.cellprocessor.Optional;
import org.supercsv.cellprocessor.ParseBool;
import org.supercsv.cellprocessor.ParseDate;
import org.supercsv.cellprocessor.ParseInt;
import org.supercsv.cellprocessor.ParseLong;
import org.supercsv.cellprocessor.ift.CellProcessor;
import org.supercsv.io.CsvBeanReader;
import org.supercsv.prefs.CsvPreference;
import org.supercsv.util.CsvContext;

@SuppressWarnings("serial")
public class ImportServlet extends ServletBase
{
	@Override
	public void doPost(HttpServletRequest req, HttpServletResponse resp) throws IOException 
	{
		// Read in a first pass over all parts, so the flag is known before any archive is
		// processed, wherever the field sits in the form; Boolean.valueOf gives true only for
		// "true" in any letter case.
		boolean overwriteTickets = false;
		long customerId = getCustomerID(req);
		// Parsed .eml content keyed by ticket ID. It is filled during the entry scan, read only
		// after it, and kept across every uploaded file of the request.
		Map<Long, Ticket> contentMap = new HashMap<Long, Ticket>();
		List<Ticket> ticketList = new ArrayList<Ticket>();
		DiskFileItemFactory factory = new DiskFileItemFactory();
		ServletFileUpload upload = new ServletFileUpload(factory);
		try
		{
			List<?> fileList = upload.parseRequest(req);
			@SuppressWarnings("unchecked")
			List<FileItem> uploadFileList =(List<FileItem>) fileList;
			List<FileItem> fileItemList = new ArrayList<FileItem>();
	    	for(FileItem item : uploadFileList)
	    	{
	    		if(!item.isFormField())
					fileItemList.add(item);
				else
				{
					String name = item.getFieldName();
					if("overwrite".equals(name))
						overwriteTickets = Boolean.valueOf(item.getString());
				}
	    	}
	    	
	    	int size = fileItemList.size();
			for(int i = 0 ; i < size ; i ++)
			{
				FileItem item = fileItemList.get(i);
				if(!item.isFormField())
				{
					InputStream is = item.getInputStream();
					try
					{
					// Each CSV reader below reads through this stream, which reports end of data
					// at the end of the current entry, so a reader sees only its own file.
					ZipInputStream zipIs = new ZipInputStream(is);
					ZipEntry zipEntry = null;
					while ((zipEntry = zipIs.getNextEntry()) != null)
					{
						if("groups.csv".equals(zipEntry.getName()))
						{
							List<Group> groupList = readGroups(zipIs);
							for(Group group : groupList)
							{
								group.setCustomerID(customerId);
								CustomerDao customerDao = DaoManager.getInstance().getCustomerDao();
								customerDao.addGroup(group);
							}
						}
						else if("organizations.csv".equals(zipEntry.getName()))
						{
							List<Organization> orgList = readOrganizations(zipIs);
							for(Organization org : orgList)
							{
								try
								{
									// Each organization has its own catch, so one failing insert
									// is logged and the rest are still added.
									org.setCustomerId(customerId);
									CustomerDao customerDao = DaoManager.getInstance().getCustomerDao();
									customerDao.addOrganization(org);
								}catch(Exception e)
								{
									_logger.error("", e);
								}
							}
						}
						else if("users.csv".equals(zipEntry.getName()))
						{
							List<User> userList = readUsers(zipIs, customerId);
							for(User user : userList)
							{
							}
							try
							{
								// The overwrite flag is passed to the bulk insert; a user whose ID
								// is not positive afterwards gets no extra addresses.
								DaoManager.getInstance().getUserDao(customerId).bulkAddUsers(userList, overwriteTickets);
								// bulkAddUsers stores the primary address only
								for(User user : userList)
									for(UserEmail email : user.getEmails())
										if(!email.isPrimary() && user.getId() > 0)
										{
											email.setUser(user.getId());
											DaoManager.getInstance().getUserDao(customerId).addUserEmail(email);
										}
							}catch(Exception e)
							{
								_logger.error("", e);
							}
						}
						else if("tickets.csv".equals(zipEntry.getName()))
							ticketList = readTickets(zipIs);
						else if(zipEntry.getName().startsWith("content"))
						{
							// entry name ends with "<ticket id>.eml"
							try
							{
								// Example: for entry "content/a/42.eml", index1 is the last "/"
								// and index2 is ".eml", so the substring is "42" and ticketID is
								// 42; a name without ".eml" throws here, and the entry is logged
								// and skipped.
								String contentFileName = zipEntry.getName();
								int index1 = contentFileName.lastIndexOf("/");
								int index2 = contentFileName.lastIndexOf(".eml");
								long ticketID = Long.parseLong(contentFileName.substring(index1 + 1, index2));
								Ticket ticket = new Ticket();
								ticket.setID(ticketID);
								// The ticket passed in carries only the ID, which
								// readTicketContent also uses when storing attachment files.
								ticket = readTicketContent(zipIs, req, ticket);
								contentMap.put(ticket.getID(), ticket);
							}catch(Exception e)
							{
								_logger.error("error", e);
							}
						}
					}
					// Tickets are inserted in ascending ID order.
					Collections.sort(ticketList, new Comparator<Ticket>()
					{
						@Override
						public int compare(Ticket o1, Ticket o2) 
						{
							return (int) (o1.getID() - o2.getID());
						}
					});
					for(Ticket ticket : ticketList)
					{
						ticket.setCustomerID(customerId);
						Ticket ticketContent = contentMap.get(ticket.getID());
						// A CSV ticket with no matching .eml entry is not imported.
						if(ticketContent == null)
						{
							_logger.error("No content for ticket " + ticket.getID());
							continue;
						}
						ticket.setDescription(ticketContent.getDescription());
						ticket.setAttaches(ticketContent.getAttaches());
						ticket.setComments(ticketContent.getComments());
						// A creator without a positive ID is looked up by name; if no user has
						// that name, the whole ticket is skipped.
						if(ticket.getCreator().getId() <= 0)
						{
							User creator = DaoManager.getInstance().getUserDao(customerId).getUser(ticket.getCreator().getName());
							if(creator != null)
								ticket.setCreator(creator);
							else
								continue;
						}
						// Each technician is looked up by name and unmatched names are dropped;
						// the set is replaced even if it ends up empty.
						if(ticket.getAssignTechs() != null && ticket.getAssignTechs().size() > 0)
						{
							HashSet<User> assignTechs = ticket.getAssignTechs();
							HashSet<User> assignTechs_ = new HashSet<User>();
							for(User assignTech : assignTechs)
							{
								User assignUser = DaoManager.getInstance().getUserDao(customerId).getUser(assignTech.getName());
								if(assignUser != null)
									assignTechs_.add(assignUser);
							}
							ticket.setAssignTechs(assignTechs_);
						}
						
						// Unlike the creator, an unresolved last commenter or modifier is set to
						// null and the ticket is still imported.
						if(ticket.getLastCommentBy() != null && ticket.getLastCommentBy().getId() <= 0)
						{
							User lastCommentBy = DaoManager.getInstance().getUserDao(customerId).getUser(ticket.getLastCommentBy().getName());
							if(lastCommentBy != null)
								ticket.setLastCommentBy(lastCommentBy);
							else
								ticket.setLastCommentBy(null);
						}
						if(ticket.getLastModifiedBy() != null && ticket.getLastModifiedBy().getId() <= 0)
						{
							User lastModifyBy = DaoManager.getInstance().getUserDao(customerId).getUser(ticket.getLastModifiedBy().getName());
							if(lastModifyBy != null)
								ticket.setLastModifiedBy(lastModifyBy);
							else
								ticket.setLastModifiedBy(null);
						}
						// The requesting user is passed to addTicket; comments are stored only
						// after it, each stamped with the ticket's ID.
						DaoManager.getInstance().getTicketDao(customerId).addTicket(ticket, getUser(req), overwriteTickets);
						for(TicketComment comment : ticket.getComments())
						{
							comment.setTicketID(ticket.getID());
							DaoManager.getInstance().getTicketDao(customerId).getTicketCommenter().addTicketComment(comment);
						}
					}
					}finally
					{
						// Runs whether or not processing throws: it closes the upload stream and
						// deletes the item's stored data.
						is.close();
						item.delete();
					}
				}
			}
		}catch(FileUploadException e)
    	{
			// Only a failure to parse the multipart request gives 400; otherwise the reply is
			// "ok", even when rows or entries were logged and skipped.
			_logger.error("Upload error", e);
			resp.sendError(HttpServletResponse.SC_BAD_REQUEST);
			return;
		}
		resp.setContentType("text/html;charset=UTF-8");
		resp.getWriter().print("ok");
		resp.flushBuffer();
	}
	
	private List<Group> readGroups(ZipInputStream zipIs) throws IOException
	{
		List<Group> groupList = new ArrayList<Group>();
		// The InputStreamReader uses the platform default charset. getHeader(false) consumes the
		// first line, and the fixed array below maps columns to bean setters, so "iD" becomes
		// setID.
		CsvBeanReader reader = new CsvBeanReader(new InputStreamReader(zipIs), CsvPreference.STANDARD_PREFERENCE);
		reader.getHeader(false);
		String[] header = new String[] {"iD", "name"};
		// A null processor leaves the cell as a String; ParseLong rejects empty or non-numeric
		// IDs, and readNext then skips the row.
		final CellProcessor[] processors = new CellProcessor[]{new ParseLong(), null};
		Group group = null;
		while((group = readNext(reader, Group.class, header, processors)) != null)
			groupList.add(group);
		return groupList;
	}
	
	private List<Organization> readOrganizations(ZipInputStream zipIs) throws IOException
	{
		List<Organization> orgList = new ArrayList<Organization>();
		CsvBeanReader reader = new CsvBeanReader(new InputStreamReader(zipIs), CsvPreference.STANDARD_PREFERENCE);
		reader.getHeader(false);
		String[] header = new String[] {"id", "name"};
		final CellProcessor[] processors = new CellProcessor[]{new ParseLong(), null};
		Organization org = null;
		while((org = readNext(reader, Organization.class, header, processors)) != null)
			orgList.add(org);
		return orgList;
	}
	
	private List<User> readUsers(ZipInputStream zipIs, long customerId) throws IOException
	{
		List<User> userList = new ArrayList<User>();
		CsvBeanReader reader = new CsvBeanReader(new InputStreamReader(zipIs), CsvPreference.STANDARD_PREFERENCE);
		reader.getHeader(false);
		String[] header = new String[] {"name", "role", "displayName", "emails", "phone", 
				"address", "postCode", "postLocalCode", "validated", "timezoneID", 
				"timezoneOffset", "organizations"};
		// Processors match header columns by index: role and timezoneOffset use ParseInt,
		// validated uses ParseBool, and emails and organizations use the custom processors below.
		final CellProcessor[] processors = new CellProcessor[]{null, new ParseInt(), null, userEmailsProcessor(), null
				, null, null, null, new ParseBool(), null, new ParseInt(), userOrganizationsProcessor()};
		try
		{
			User user = null;
			SecureRandom random = new SecureRandom();
			while((user = readNext(reader, User.class, header, processors)) != null)
			{
				user.setCustomerID(customerId);
				// Each imported user gets a random password: 130 random bits written in base 32,
				// at most 26 characters.
				user.setPassword(new BigInteger(130, random).toString(32));
				userList.add(user);
			}
		}catch(Exception e)
		{
			_logger.error("", e);
		}
		return userList;
	}
	
	/**
	 * Returns the next bean, or null at end of input. A RuntimeException from a processor is
	 * logged and the loop reads again; the failing line is already consumed, so the next call
	 * moves to the following row. An IOException goes to the caller.
	 */
	private <T> T readNext(CsvBeanReader reader, Class<T> clazz, String[] header, CellProcessor[] processors) throws IOException
	{
		while(true)
		{
			try
			{
				return reader.read(clazz, header, processors);
			}catch(RuntimeException e)
			{
				_logger.error("", e);
			}
		}
	}
	
	// ExportServlet writes a user's addresses joined by ";" without telling the primary one: the first becomes it
	private CellProcessor userEmailsProcessor()
	{
		return new CellProcessor() {
			@Override
			public Object execute(Object emails, CsvContext context) 
			{
				if(emails == null)
					return null;
				// Example: "a@x;b@y" gives two entries, with a@x primary and b@y not.
				List<UserEmail> list = new ArrayList<UserEmail>();
				for(String email : ((String) emails).split(";"))
				{
					UserEmail userEmail = new UserEmail();
					userEmail.setEmail(email);
					userEmail.setPrimary(list.isEmpty());
					list.add(userEmail);
				}
				return list;
			}
		};
	}
	
	private CellProcessor userOrganizationsProcessor()
	{
		return new CellProcessor() {
			@Override
			public Object execute(Object organizations, CsvContext context) 
			{
				if(organizations == null)
					return null;
				else
				{
					String orgList = (String) organizations;
					// Blank cells give null. Example: "3,7" loads organizations 3 and 7 through
					// the customer DAO; a non-numeric ID throws NumberFormatException, which
					// readNext catches, skipping that user row.
					if(orgList.trim().length() == 0)
						return null;
					// ExportServlet writes the organizations' IDs joined by ","
					String[] orgIds = orgList.split(",");
					List<Organization> orgs = new ArrayList<Organization>();
					for(String id : orgIds)
					{
						Organization org = DaoManager.getInstance().getCustomerDao()
								.getOrganization(Long.parseLong(id));
						orgs.add(org);
					}
					return orgs;
				}
			}
		};
	}
	
	private List<Ticket> readTickets(ZipInputStream zipIs) throws IOException
	{
		List<Ticket> ticketList = new ArrayList<Ticket>();
		CsvBeanReader reader = new CsvBeanReader(new InputStreamReader(zipIs), CsvPreference.STANDARD_PREFERENCE);
		reader.getHeader(false);
		// The first and second columns both map to setID: the first holds the location parsed by
		// ticketIdProcessor, the second the plain ID via ParseLong. Columns are applied in order,
		// so the second value is the one kept.
		String[] header = new String[] {"iD", "iD", "type", "subject", "creator", 
				"status", "priority", "category", "subCategory", "assignTechs",
				"group", "createDate", "dueDate", "linkedProblemID", "lastModifiedDate",
				"lastModifiedBy", "lastCommentBy", "markAs"};
		// The date pattern has two spaces between date and time. createDate, lastModifiedDate and
		// linkedProblemID are required, so an empty or malformed cell makes readNext skip the row;
		// dueDate may be empty.
		final CellProcessor[] processors = new CellProcessor[]{ticketIdProcessor(),	new ParseLong(), ticketTypeProcessor(),
				null, userProcessor(), statusProcessor(), priorityProcessor(), categoryProcessor(), subCategoryProcessor(),
				userProcessor(), groupProcessor(), new ParseDate("yyyy-MM-dd  HH:mm:ss"), new Optional(new ParseDate("yyyy-MM-dd  HH:mm:ss")), 
				new ParseLong(), new ParseDate("yyyy-MM-dd  HH:mm:ss"), userProcessor(),
				userProcessor(), markAsProcessor()};
		try
		{
			Ticket ticket = null;
			while((ticket = readNext(reader, Ticket.class, header, processors)) != null)
				ticketList.add(ticket);
		}catch(Exception e)
		{
			_logger.error("", e);
		}
		return ticketList;
	}
	
	private CellProcessor ticketIdProcessor()
	{
		return new CellProcessor() {
			@Override
			public Object execute(Object ticketId, CsvContext context) 
			{
				String ticketId_ = (String) ticketId;
				// An empty cell gives ID 0. Example: a cell ending in "content/1/42.eml" yields
				// the text between the last "/" and ".eml", so 42.
				if(ticketId_ == null || ticketId_.trim().length() == 0)
					return 0l;
				// ExportServlet's location: =hyperlink("file:content/<dirs>/<ticket id>.eml")
				long ticketId_long = Long.parseLong(ticketId_.substring(ticketId_.lastIndexOf("/") + 1, ticketId_.lastIndexOf(".eml")));
				_logger.info("context: " + context.getColumnNumber() + "; ticketID: " + ticketId_long);
				return ticketId_long;
			}
		};
	}
	
	private CellProcessor ticketTypeProcessor()
	{
		return new CellProcessor() 
		{
			@Override
			public Object execute(Object ticketType, CsvContext context) 
			{
				// A missing type gives null; otherwise the cell must be numeric, e.g. "2" gives a
				// TicketType with ID 2.
				if(ticketType == null)
					return null;
				TicketType type = new TicketType();
				type.setID(Long.parseLong((String) ticketType));
				return type;
			}
		};
	}
	
	private CellProcessor priorityProcessor()
	{
		return new CellProcessor() 
		{
			@Override
			public Object execute(Object priority, CsvContext context) 
			{
				// Priority and markAs stay plain Short values; a non-numeric cell throws and the
				// row is skipped.
				if(priority == null)
					return null;
				return Short.valueOf((String) priority);
			}
		};
	}
	
	private CellProcessor categoryProcessor()
	{
		// Optional returns null for an empty cell without calling the inner processor;
		// sub-category and group use the same wrapper.
		return new Optional(new CellProcessor() 
		{
			@Override
			public Object execute(Object category, CsvContext context) 
			{
				if(category == null)
					return null;
				TicketCategory category_ = new TicketCategory();
				category_.setID(Long.parseLong((String) category));
				return category_;
			}
		});
	}
	
	private CellProcessor subCategoryProcessor()
	{
		return new Optional(new CellProcessor() 
		{
			@Override
			public Object execute(Object subcategory, CsvContext context) 
			{
				if(subcategory == null)
					return null;
				TicketSubCategory subcategory_ = new TicketSubCategory();
				subcategory_.setID(Long.parseLong((String) subcategory));
				return subcategory_;
			}
		});
	}
	
	private CellProcessor statusProcessor()
	{
		return new CellProcessor() 
		{
			@Override
			public Object execute(Object status, CsvContext context) 
			{
				// Status IDs are parsed as short, so a value above 32767 throws and the row is
				// skipped.
				if(status == null)
					return null;
				TicketStatus status_ = new TicketStatus();
				status_.setID(Short.parseShort((String) status));
				return status_;
			}
		};
	}
	
	private CellProcessor userProcessor()
	{
		return new CellProcessor() 
		{
			@Override
			public Object execute(Object user, CsvContext context) 
			{
				String userId = (String) user;
				if(userId == null || userId.length() == 0)
					return null;
				// A bracketed cell such as "[u1,u2]" becomes a HashSet of name-only users, the
				// shape assignTechs takes; any other cell becomes a single name-only user.
				if(userId.startsWith("[") && userId.endsWith("]"))
				{
					userId = userId.substring(1, userId.length() - 1);
					String[] userIds = userId.split(",");
					HashSet<User> userList = new HashSet<User>();
					for(String userId_ : userIds)
					{
						User user_ = new User();
						user_.setName(userId_);
						userList.add(user_);
					}
					return userList;
				}
				User user_ = new User();
				user_.setName(userId);
				return user_;
			}
		};
	}
	
	private CellProcessor markAsProcessor()
	{
		return new CellProcessor() 
		{
			@Override
			public Object execute(Object markAs, CsvContext context) 
			{
				if(markAs == null)
					return null;
				return Short.valueOf((String) markAs);
			}
		};
	}
	
	private CellProcessor groupProcessor()
	{
		return new Optional(new CellProcessor(){

			@Override
			public Object execute(Object o, CsvContext context) {
				if(o == null)
					return 0l;
				Group group = new Group();
				group.setID(Long.parseLong((String) o));
				return group;
			}
			
		});
	}
	
	
	private Ticket readTicketContent(ZipInputStream zipIs, 
			HttpServletRequest req,
			Ticket ticket) throws IOException
	{
		long customerID = getCustomerID(req);
		try
		{	
			// The .eml is read from the current zip entry; part 0 of its multipart body is the
			// description, and later parts are comments or attachments.
			MimeMessage message = new MimeMessage(null, zipIs);
			Multipart mp = (Multipart) message.getContent();
	        MimeBodyPart part = (MimeBodyPart) mp.getBodyPart(0);
	        String content = (String) part.getContent();
	        ticket.setDescription(content);
	        
	        ArrayList<Attach> attaches = new ArrayList<Attach>();
	        ArrayList<TicketComment> comments = new ArrayList<TicketComment>();
	        int count = mp.getCount();
	        for(int i = 1 ; i < count ; i ++)
	        {
	        	MimeBodyPart attachPart = (MimeBodyPart) mp.getBodyPart(i);
	        	String[] headers = attachPart.getHeader("ticket_part");
	        	// Parts whose ticket_part header is "comment" are comments; any other part is
	        	// checked as a possible attachment.
	        	if(headers != null && "comment".equals(headers[0]))
	        	{
	        		// a comment is stored as a nested message
		        	message = new MimeMessage(null, attachPart.getInputStream());
	        		TicketComment comment = new TicketComment();
	        		// The commenter is found by the personal name of the first From address; if no
	        		// user has that name, the commenter is null.
	        		InternetAddress fromAddress = (InternetAddress) message.getFrom()[0];
	        		String from = fromAddress.getPersonal();
	        		String ticketCreator = from;
	        		User commentBy = DaoManager.getInstance().getUserDao(customerID).getUser(ticketCreator);
	        		comment.setCommenter(commentBy);
		        	Multipart mp2 = (Multipart) message.getContent();
		        	MimeBodyPart part2 = (MimeBodyPart) mp2.getBodyPart(0);
			        comment.setContent((String)part2.getContent());
			        int count2 = mp2.getCount();
			        ArrayList<Attach> attaches2 = new ArrayList<Attach>();
			        // The loop starts at part 0, the comment text; parseAttachment returns null
			        // for it unless it has a filename and attachment disposition, so it is
			        // skipped.
			        for(int j = 0 ; j < count2 ; j ++)
			        {
			        	MimeBodyPart attachPart2 = (MimeBodyPart) mp2.getBodyPart(j);
			        	Attach attach = parseAttachment(attachPart2);
			        	if(attach == null)
			        		continue;
			        	// Attachment files are created under the ticket's ID; a null result means
			        	// no attachment is recorded.
			        	Attach newAttach = TicketFile.createAttachFile(customerID, attach, ticket.getID(), attachPart2.getInputStream());
			        	if(newAttach != null)
			        		attaches2.add(newAttach);
			        }
			        comment.setAttaches(attaches2);
			        comments.add(comment);
		        }
		        else
		        {
		        	Attach attach = parseAttachment(attachPart);
		        	if(attach != null)
		        	{
		        		Attach newAttach = TicketFile.createAttachFile(customerID, attach, ticket.getID(), attachPart.getInputStream());
		        		if(newAttach != null)
			        		attaches.add(newAttach);
		        	}
		        }
	        }
	        ticket.setAttaches(attaches);
	        ticket.setComments(comments);
		}catch(MessagingException e)
		{
			_logger.error("", e);
			// On a MIME error null is returned; the caller's catch then logs the entry and drops
			// that ticket's content.
			return null;
		}
		return ticket;
	}
	
	private Attach parseAttachment(MimeBodyPart part)
	{
		try
		{
			String name = part.getFileName();
			// Parts without a filename, or whose disposition is not "attachment", give null.
			if(name == null)
				return null;
			name = MimeUtility.decodeText(name);
			String disposition = part.getDisposition();
			if (!"attachment".equalsIgnoreCase(disposition))
				return null;
			Attach file = new Attach();
			// The ID comes from the attach_id header, with repeated values joined by ","; a
			// missing or non-numeric value throws NumberFormatException, which is not caught here,
			// so the caller's entry handler logs and drops the whole .eml.
			String attachId = part.getHeader("attach_id", ",");
			long id = Long.parseLong(attachId);
			file.setID(id);
			file.setDisplayName(name);
			return file;
		}catch(IOException e)
		{
			_logger.error("", e);
		} catch (MessagingException e) 
		{
			_logger.error("", e);
		}
		return null;
	}
}
