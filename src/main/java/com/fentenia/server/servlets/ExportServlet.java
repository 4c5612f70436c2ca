/*
 * Streams one zip archive of a customer's help-desk data: CSV tables for groups, organizations,
 * users and tickets, plus one MIME .eml message per ticket. Each ticket message holds the ticket
 * description, the attachments and every comment, and each comment is itself a nested .eml with
 * its own attachments. Each CSV is built in an in-memory buffer and added as a single entry only
 * after all its rows are written. This is needed because the zip stream accepts one open entry at
 * a time, and the ticket .eml entries are written while the ticket rows are still being produced.
 * Comment messages pass through temporary files that are deleted once their ticket's message has
 * been written into the archive.
 */
package com.fentenia.server.servlets;

import com.common.client.data.UserEmail;
import com.common.utils.FilePath;
import com.fentenia.data.Attach;
import com.fentenia.data.Condition;
import com.fentenia.data.Group;
import com.fentenia.data.Organization;
import com.fentenia.data.SimplePagingConfig;
import com.fentenia.data.Ticket;
import com.fentenia.data.TicketCategory;
import com.fentenia.data.TicketComment;
import com.fentenia.data.TicketSearchCondition;
import com.fentenia.data.TicketStatus;
import com.fentenia.data.TicketSubCategory;
import com.fentenia.data.TicketType;
import com.fentenia.data.User;
import com.fentenia.server.DaoManager;
import com.fentenia.server.ServerConfig;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang.time.DateUtils;
import org.supercsv.cellprocessor.ConvertNullTo;
import org.supercsv.cellprocessor.FmtDate;
import org.supercsv.cellprocessor.ift.CellProcessor;
import org.supercsv.io.CsvBeanWriter;
import org.supercsv.prefs.CsvPreference;
import org.supercsv.util.CsvContext;

/**
 * Export servlet whose four export steps each add entries to the zip that doGet opens and later
 * closes.
 */
public class ExportServlet extends ServletBase 
{
    /**
     * Sends the archive straight into the response body, so the zip must be closed before
     * returning to write its central directory; a zip without it cannot be opened.
     */
    public void doGet(HttpServletRequest request, HttpServletResponse response)
                                                     throws IOException
    {
        
        
        // Sends the response as a binary download named tickets.zip.
        response.setContentType("application/octet-stream");
        response.setHeader("Content-Disposition", "inline; filename=tickets.zip");
        
        OutputStream responseOut = response.getOutputStream();
        
        // Every export method below writes into this one stream, so archive entries appear in call
        // order.
        ZipOutputStream zip = new ZipOutputStream(responseOut);
        
        // Entries appear in the archive in this order: groups.csv, organizations.csv, users.csv,
        // then all ticket .eml entries followed by tickets.csv.
        exportGroups(request, zip);
        
        exportOrganizations(request, zip);
        
        exportUsers(request, zip);
        
        // Ticket export adds many entries, one .eml per ticket under the content directory, before
        // its own CSV entry.
        exportTickets(request, zip);
        
        zip.flush();
        // Closing finishes the last open entry and the archive, and also closes the response
        // output stream.
        zip.close();
    }

    /**
     * Writes the customer's groups as two columns, reading the bean properties named "iD" and
     * "name".
     */
    private void exportGroups(HttpServletRequest request, ZipOutputStream zip) throws IOException
    {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        
        // The writer uses the platform default charset, so the CSV bytes depend on the server's
        // default encoding.
        OutputStreamWriter writer = new OutputStreamWriter(out);
        CsvBeanWriter csvWriter = new CsvBeanWriter(writer,
                CsvPreference.STANDARD_PREFERENCE);
        
        String[] header = new String[]{"Group ID", "Group Name"};
        
        csvWriter.writeHeader(header);
        
        // Only groups of the customer found in the request are exported.
        List<Group> groups = DaoManager.getInstance().getCustomerDao().getGroups(getCustomerID(request));
        
                
        for (Group group : groups)
        {
            try
            {
                // A row that fails to write is logged and the loop continues, so one bad group
                // does not stop the export.
                csvWriter.write(group, new String[]{"iD", "name"});
            }
            catch (IOException e)
            {
               // The exception is only logged; the row may be partly written or missing from the
               // CSV.
               _logger.error("", e);
            }
        }
        
        // Closing flushes the buffered writer into out. Without it, writeTo would copy an
        // incomplete buffer. Closing a ByteArrayOutputStream has no effect, so its content is
        // still readable afterwards.
        csvWriter.close();
        
        // Opening a new entry implicitly closes whatever entry was open before, so no closeEntry
        // call is needed.
        zip.putNextEntry(new ZipEntry("groups.csv"));
        out.writeTo(zip);
        
        
        
    }

    private void exportOrganizations(HttpServletRequest request,
            ZipOutputStream zip) throws IOException
    {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        
        OutputStreamWriter writer = new OutputStreamWriter(out);
        CsvBeanWriter csvWriter = new CsvBeanWriter(writer,
                CsvPreference.STANDARD_PREFERENCE);
        
        String[] header = new String[]{"Organization ID", "Organization Name"};
        
        

        csvWriter.writeHeader(header);

        List<Organization> organizations = DaoManager.getInstance().getCustomerDao().getOrganizations(getCustomerID(request));
        
                
        for (Organization organization : organizations)
        {
            try
            {
                
                
                
                // This reads the properties "id" and "name", unlike exportGroups, which reads
                // "iD".
                csvWriter.write(organization, new String[]{"id", "name"});
            }
            catch (IOException e)
            {
               _logger.error("", e);
            }
        }     

        csvWriter.close();
        
        // Same buffer-then-entry pattern as groups, giving organizations.csv.
        zip.putNextEntry(new ZipEntry("organizations.csv"));
        out.writeTo(zip);
    }

    private void exportUsers(HttpServletRequest request, ZipOutputStream zip) throws IOException
    {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        
        OutputStreamWriter writer = new OutputStreamWriter(out);
        CsvBeanWriter csvWriter = new CsvBeanWriter(writer,
                CsvPreference.STANDARD_PREFERENCE);
        
        String[] header = new String[]{"User Name", "Role", "Display Name", "Emails", "Phone", "Address", 
                "Post Code","Post Local Code", "Validated", "Timezone Data ID", "Timezone Data Offset", "Organizations Id"};
        
        // Must stay index-aligned with header and processors; column n of each array describes the
        // same CSV column.
        String[] props = new String[]{"name", "role", "displayName", "emails", "phone", "address", 
                "postCode","postLocalCode", "validated", "timezoneID", "timezoneOffset", "organizations"};
        
                
        // A null processor writes the property value without conversion. ConvertNullTo("") turns
        // missing optional fields into empty cells. The two custom processors flatten the
        // list-valued emails and organizations into one cell each.
        CellProcessor[] processors = new  CellProcessor[]{
                null,
                null,
                new ConvertNullTo(""),
                createEmailsProcessor(),
                new ConvertNullTo(""),
                new ConvertNullTo(""),
                new ConvertNullTo(""),
                new ConvertNullTo(""),
                null,
                new ConvertNullTo(""),
                null,
                createOrganizationsProcessor(),};

        csvWriter.writeHeader(header);

        // Users come from a per-customer user DAO rather than the customer DAO used for groups and
        // organizations.
        List<User> users = DaoManager.getInstance().getUserDao(getCustomerID(request)).getAllUsers();
        
        for (User user : users)
        {
            try
            {
                
                // Uses the processor array, so every row passes through the per-column conversions
                // above.
                csvWriter.write(user,  props, processors);
            }
            catch (IOException e)
            {
               _logger.error("", e);
            }
        }     

        csvWriter.close();
        zip.putNextEntry(new ZipEntry("users.csv"));
        out.writeTo(zip);
    }


    /**
     * Turns a user's organization list into one cell of organization ids joined by commas.
     */
    private CellProcessor createOrganizationsProcessor()
    {
        return new CellProcessor()
        {
            @SuppressWarnings("unchecked")
            @Override
            public Object execute(Object o, CsvContext csvContext)
            {
                if (o == null)
                    return "";
                
                // The value is assumed to be a List of Organization; any other type fails the cast
                // and the row is logged and skipped.
                List<Organization> orgs = (List<Organization>) o;
                
                StringBuilder sb = new StringBuilder();
                for (Organization org : orgs)
                {
                    // Each id gets a trailing comma; for ids 3 and 7 the builder holds "3,7,"
                    // before trimming.
                    sb.append(org.getId()).append(",");
                }
                
                // Removes the final comma, giving "3,7". An empty list gives an empty cell; a null
                // list returned "" above.
                if (sb.length() > 0)
                    sb.deleteCharAt(sb.length() - 1);
                return sb.toString();
            }
        };
    }

    private CellProcessor createEmailsProcessor()
    {
        return new CellProcessor()
        {
            @SuppressWarnings("unchecked")
            @Override
            public Object execute(Object o, CsvContext csvContext)
            {
                // Joins a user's addresses with semicolons; a null or empty list yields an empty
                // cell.
                StringBuilder sb = new StringBuilder();
                List<UserEmail> mails = (List<UserEmail>) o;
                if (mails != null)
                {
                    for(UserEmail mail : mails)
                    {
                        // Each address is followed by ";", and the last one is trimmed below, so
                        // two addresses give "first;second".
                        sb.append(mail.getEmail()).append(";");
                    }
                    if (sb.length() > 0)
                        sb.deleteCharAt(sb.length() - 1);
                }
                return sb.toString();
            }
        };
    }

    
    
    
    /**
     * Chooses the tickets from the request parameters, then for each ticket writes its .eml entry
     * and its CSV row, adding tickets.csv last.
     */
    private void exportTickets(HttpServletRequest request, ZipOutputStream zip) throws IOException
    {
        long customerID = getCustomerID(request);

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        
        OutputStreamWriter writer = new OutputStreamWriter(out);
        CsvBeanWriter csvWriter = new CsvBeanWriter(writer,
                CsvPreference.STANDARD_PREFERENCE);
        
        String[] header = new String[]{"Location", "ID", "Type", "Subject", "Creator", "Status", "Priority", 
                 "Category", "Sub Category", "Assignee", "Group", "Create Date", "Due Date", "Problem", "Last Modified Date",
                 "Last Modified By", "Last Comment By", "Mark"};
        
        // The first two columns both read "iD": one is turned into a hyperlink to the ticket's
        // .eml, the other is the raw id.
        String[] props = new String[]{"iD", "iD", "type", "subject", "creator", "status", "priority", 
                "category", "subCategory", "assignTechs", "group", "createDate", "dueDate", "linkedProblemID", "lastModifiedDate",
                "lastModifiedBy", "lastCommentBy", "markAs"};

        // createDate and lastModifiedDate are formatted without a null guard, while dueDate is
        // wrapped in ConvertNullTo so a missing due date gives an empty cell.
        CellProcessor[] processors = new CellProcessor[]{createLocationProcessor(), 
                null, 
                createTicketTypeProcessor(),
                null,
                createUsersProcessor(),
                createTicketStatusProcessor(),
                null, 
                createCategoryProcessor(),
                createSubCategoryProcessor(), 
                new ConvertNullTo(""),
                createGroupProcessor(),
                new FmtDate("yyyy-MM-dd  HH:mm:ss"),
                new ConvertNullTo("", new FmtDate("yyyy-MM-dd  HH:mm:ss")),
                null,
                new FmtDate("yyyy-MM-dd  HH:mm:ss"),
                createUserProcessor(),
                createUserProcessor(),
                null,
                };
        
        csvWriter.writeHeader(header);
        
        // Selection order: "from" takes priority over "scope", and with neither present every
        // ticket is exported.
        String scope = request.getParameter("scope");
        String from  = request.getParameter("from");
        String to    = request.getParameter("to");
        
        List<Ticket> tickets = null;
        // Dates are parsed as midnight at the start of the given day. With the strict bounds in
        // getTicketsByDateRange, from=day A and to=day B selects tickets created after A's
        // midnight and before B's, which excludes day B itself.
        if (from != null)
        {
            SimpleDateFormat formater = new SimpleDateFormat("yyyy-MM-dd");
            Date fromDate;
            try
            {
                fromDate = formater.parse(from);
                // A missing "to" means up to the current moment.
                Date toDate = to != null ? formater.parse(to) : new Date();
                tickets = getTicketsByDateRange(fromDate, toDate, customerID);
            }
            catch (ParseException e)
            {
                _logger.error("", e);
                // A malformed date exports no tickets, so tickets.csv holds only its header row.
                tickets = new ArrayList<Ticket>();
            }
            
        }
        else if (scope != null)
        {
            Date toDate = new Date();
            Date fromDate = new Date();
            // Every scope ends at the current moment unless it truncates toDate below. An
            // unrecognized scope leaves both bounds at the same instant.
            if ("last_24_hours".equals(scope))
            {
                fromDate = DateUtils.addDays(fromDate, -1);
            }
            else if ("today".equals(scope))
            {
                fromDate = DateUtils.truncate(fromDate, Calendar.DAY_OF_MONTH);
            }
            else if ("yesterday".equals(scope))
            {
                // At 14:00 today this gives from = yesterday 00:00 and to = today 00:00, which is
                // the whole of yesterday.
                fromDate = DateUtils.addDays(fromDate, -1);
                fromDate = DateUtils.truncate(fromDate, Calendar.DAY_OF_MONTH);
                // Truncating to midnight today is what stops tickets created today from being
                // included.
                toDate = DateUtils.truncate(toDate, Calendar.DAY_OF_MONTH);
                
            }
            else if ("last_7_days".equals(scope))
            {
                // At 14:00 today, from becomes 00:00 seven days back and to becomes 00:00 today,
                // so today's tickets are not counted in last_7_days; last_30_days works the same
                // way.
                fromDate = DateUtils.addDays(toDate, -7);
                fromDate = DateUtils.truncate(fromDate, Calendar.DAY_OF_MONTH);
                toDate = DateUtils.truncate(toDate, Calendar.DAY_OF_MONTH);
            }
            else if ("last_30_days".equals(scope))
            {
                fromDate = DateUtils.addDays(toDate, -30);
                fromDate = DateUtils.truncate(fromDate, Calendar.DAY_OF_MONTH);
                toDate = DateUtils.truncate(toDate, Calendar.DAY_OF_MONTH);
            } 
            // Every scope branch, including an unknown one, goes through the same range query.
            tickets = getTicketsByDateRange(fromDate, toDate, customerID);
        }
        else
        {
            // getAllTickets returns tickets already loaded with their comments, which exportTicket
            // needs.
            tickets = DaoManager.getInstance().getTicketDao(customerID).getTicketReader().getAllTickets();
        }
        
        // A failure on one ticket, from its message or its row, is logged and the next ticket is
        // processed.
        for (Ticket ticket : tickets)
        {
            try
            {
                // The .eml entry is written before the row, so a ticket whose message fails gets
                // no CSV row either.
                exportTicket(ticket, zip);
                csvWriter.write(ticket,  props, processors);
            }
            catch (Exception e)
            {
               _logger.error("", e);
            }
        }     

        csvWriter.close();
        
        zip.putNextEntry(new ZipEntry("tickets.csv"));
        out.writeTo(zip);
    }

    
    /**
     * Builds a spreadsheet HYPERLINK formula pointing at content<dir>/<id>.eml. This is the same
     * relative path that exportTicket uses for the zip entry, so the link opens the ticket's
     * message after extraction.
     */
    private CellProcessor createLocationProcessor()
    {
        return new CellProcessor()
        {
            @Override
            public Object execute(Object o, CsvContext csvContext)
            {
                // The id column is expected to be a Long; the directory part comes from
                // FilePath.getFileDirectory, exactly as in exportTicket.
                Long id = (Long) o;
                String path = FilePath.getFileDirectory(id);
                // The leading "=" makes spreadsheet programs treat the cell as a formula rather
                // than text.
                path ="=hyperlink(\"file:content" + path +  "/" + id +".eml\")";
                return path;
            }
        };
    }
    
    private CellProcessor createTicketTypeProcessor()
    {
        return new CellProcessor()
        {
            @Override
            public Object execute(Object o, CsvContext csvContext)
            {
                // A null type throws here; exportTickets catches it and skips the row.
                TicketType type = (TicketType) o;
                return type.getID();
            }
        };
    }
    
    private CellProcessor createTicketStatusProcessor()
    {
        return new CellProcessor()
        {
            @Override
            public Object execute(Object o, CsvContext csvContext)
            {
                // As with types, a null status throws, and that ticket's row is not written.
                TicketStatus status = (TicketStatus) o;
                return status.getID();
            }
        };
    }

    /**
     * Searches by creation time with strict bounds, asking for up to 10000 matches from offset 0.
     * Each match is then reloaded in full because exportTicket needs the description, attachments
     * and comments.
     */
    private List<Ticket> getTicketsByDateRange(Date from, Date to, long customerID)
    {
        List<Condition> conditions = new ArrayList<Condition>();
        
        // GT makes the lower bound exclusive: a ticket created exactly at from is not returned.
        Condition.NumberCondition fromCondition = new Condition.NumberCondition();
        fromCondition.setProperty(Ticket.Property.CREATE_DATE);
        fromCondition.setComparator(Condition.Comparator.GT);
        fromCondition.setValue(from.getTime());
        conditions.add(fromCondition);
        
        // LT makes the upper bound exclusive as well; both values are epoch milliseconds.
        Condition.NumberCondition toCondition = new Condition.NumberCondition();
        toCondition.setProperty(Ticket.Property.CREATE_DATE);
        toCondition.setComparator(Condition.Comparator.LT);
        toCondition.setValue(to.getTime());
        conditions.add(toCondition);
        
        TicketSearchCondition condition = new TicketSearchCondition();
        condition.setConditions(conditions);
        
        SimplePagingConfig simplePagingConfig = new SimplePagingConfig();
        // Only one page is requested, so matches beyond the 10000th are not exported.
        simplePagingConfig.setLimit(10000);
        simplePagingConfig.setOffset(0);
        List<Ticket> tickets = new ArrayList<Ticket>();
        DaoManager.getInstance().getTicketDao(customerID).getTicketReader().searchTickets(simplePagingConfig, tickets, condition);
        // the search gives summaries: each ticket is read whole, with its comments, as getAllTickets reads them
        List<Ticket> complete = new ArrayList<Ticket>();
        for (Ticket ticket : tickets)
            complete.add(DaoManager.getInstance().getTicketDao(customerID).getTicketReader().getTicket(ticket.getID(), null, true));
        return complete;
    }
    
    /**
     * Writes a single user as its name, or an empty cell when the user is null; used for the
     * last-modified-by and last-comment-by columns.
     */
    private CellProcessor createUserProcessor()
    {
        return new CellProcessor()
        {
            @Override
            public Object execute(Object o, CsvContext context)
            {
                User user = (User) o;
                if (user  != null)
                    return user.getName();
                return "";
            }
        };
    }
    
    /**
     * Accepts either a set of users or one user, because the creator column is written with this
     * processor.
     */
    private CellProcessor createUsersProcessor()
    {
        return new CellProcessor()
        {
            @SuppressWarnings("unchecked")
            @Override
            public Object execute(Object o, CsvContext csvContext)
            {
                // Only an actual HashSet is joined; other collection types fall through and give
                // an empty cell.
                if (o instanceof HashSet<?>)
                {
                    HashSet<User> set = (HashSet<User>)o;
                    
                    // Each name is added with a leading comma, and null members are skipped.
                    String r = "";
                    for (User user : set)
                    {
                        if (user  != null)
                           r = r + "," + user.getName();
                    }
                    
               
                    // Drops the leading comma, so users named a and b give "a,b" in the set's
                    // iteration order, which is unspecified.
                    return r.length() > 0 ? r.substring(1) : r;
                }
                else if (o instanceof User)
                {
                    User user = (User) o;
                    if (user  != null)
                        return user.getName();
                    return "";
                }
                return "";
            }
        };
    }
    
    /**
     * Writes the category id, or an empty cell when the ticket has no category.
     */
    private CellProcessor createCategoryProcessor()
    {
        return new CellProcessor()
        {
            @Override
            public Object execute(Object o, CsvContext csvContext)
            {
                TicketCategory category = (TicketCategory) o;
                if (category != null)
                    return category.getID();
                return "";
            }
        };
    }
    
    /**
     * Same as the category processor, for the sub category.
     */
    private CellProcessor createSubCategoryProcessor()
    {
        return new CellProcessor()
        {
            @Override
            public Object execute(Object o, CsvContext csvContext)
            {
                TicketSubCategory category = (TicketSubCategory) o;
                
                if (category != null)
                    return category.getID();
                return "";
            }
        };
    }
    
    
    /**
     * Writes the assigned group's id, or an empty cell when there is none.
     */
    private CellProcessor createGroupProcessor()
    {
        return new CellProcessor()
        {
            @Override
            public Object execute(Object o, CsvContext csvContext)
            {
                Group group = (Group) o;
                if (group != null)
                    return group.getID();
                return "";
            }
        };
    }
    
    /**
     * Builds one multipart message per ticket: the HTML description, then each ticket attachment,
     * then each comment as an attached .eml file. It writes that message as the ticket's zip entry
     * and then deletes the comment temp files.
     */
    private void exportTicket(Ticket ticket, ZipOutputStream zip)  throws IOException, MessagingException
    {
       MimeMessage mail = new MimeMessage((Session)null);
       
       User requester = ticket.getCreator();
       List<UserEmail> userEmails = requester.getEmails();
       // The sender is the creator's first address, or the fixed literal when the creator has no
       // addresses. The display name is the creator's name, and a null creator throws here.
       InternetAddress address = new InternetAddress( userEmails != null && !userEmails.isEmpty() ? userEmails.get(0).getEmail() : "abc@def.com", requester.getName());
       mail.setFrom(address);
       mail.setSubject(ticket.getSubject());
       
       MimeMultipart content = new MimeMultipart();
       // The description part is added only when present, so a ticket without one starts directly
       // with its attachments.
       if (ticket.getDescription() != null)
       {
           MimeBodyPart descriptionPart = new MimeBodyPart(); 
           descriptionPart.setContent(ticket.getDescription(), "text/html; charset=\"utf-8\"");
           content.addBodyPart(descriptionPart);
       }
      
       List<Attach> attaches = ticket.getAttaches();
       String dataPath = ServerConfig.getInstance().getServerDataPath();
       if (attaches != null)
       {
           for (Attach at : attaches)
           {
               MimeBodyPart attachmentPart = exportAttachment(at, dataPath);
               content.addBodyPart(attachmentPart);
           }
       }

       
       // Comments need temp files because each comment is serialized as its own complete message
       // before it can be attached.
       List<TicketComment> comments = ticket.getComments();
       
       // Collects the temp files so that the finally block can delete them even when writing the
       // ticket fails.
       List<File> tmpFiles = new ArrayList<File>();
       if (comments != null)
       {
           for (TicketComment comment : comments)
           {
               try
               {
                   MimeBodyPart commentPart = new MimeBodyPart(); 
                   File f = exportComment(comment);
                   tmpFiles.add(f);
                   // attachFile reads the file when the outer message is written, not now. This is
                   // why the temp files are deleted only after mail.writeTo below.
                   commentPart.attachFile(f);
                   commentPart.setFileName("comment_"+comment.getID()+".eml");
                   commentPart.addHeader("ticket_part", "comment");
                   content.addBodyPart(commentPart);
               } catch (Exception e)
               {
                   // A comment that fails is left out of the message, and the ticket is still
                   // exported.
                   _logger.error("", e);
               }
           }
       }
       
       try
       {
       // The body is set here, after all parts have been added, so it includes every comment that
       // succeeded.
       mail.setContent(content);
       // saveChanges fills in derived headers such as MIME-Version and Message-ID and picks
       // transfer encodings before writing.
       mail.saveChanges();
       
       String path = FilePath.getFileDirectory(ticket.getID());
       
       // The entry name must match the path built in createLocationProcessor, or the CSV
       // hyperlinks break.
       zip.putNextEntry(new ZipEntry("content" + path + "/" + ticket.getID() + ".eml"));
       mail.writeTo(zip);
       }
       finally
       {
       // Runs whether or not writing succeeded, so comment temp files never outlive their ticket's
       // export.
       for (File f : tmpFiles)
       {
           FileUtils.deleteQuietly(f);
       }
       }
    }

    /**
     * Serializes one comment, with its HTML content and attachments, to a temp .eml file and
     * returns it. The caller owns the returned file and must delete it.
     */
    private File exportComment(TicketComment comment) throws IOException, MessagingException
    {
        MimeMessage mail = new MimeMessage((Session)null);
        
        // The same ticket_part header is also put on the enclosing part in exportTicket, so a
        // comment is marked both inside and outside its file.
        mail.addHeader("ticket_part", "comment");
        
        User commenter = comment.getCommenter();
        List<UserEmail> emails = commenter.getEmails();
        InternetAddress address = new InternetAddress( emails != null && !emails.isEmpty() ? emails.get(0).getEmail() : "abc@def.com", commenter.getName());
        mail.setFrom(address);
       
        MimeMultipart content = new MimeMultipart();
        MimeBodyPart descriptionPart = new MimeBodyPart(); 
        
        String contentText = comment.getContent();
        
        // Unlike the ticket description, a comment always gets a body part, which is empty when
        // there is no content.
        if (contentText == null) contentText = "";
        descriptionPart.setContent(contentText , "text/html; charset=\"utf-8\"");
        content.addBodyPart(descriptionPart);
        
        List<Attach> attaches = comment.getAttaches();
        String dataPath = ServerConfig.getInstance().getServerDataPath();
        if (attaches != null)
        {
            for (Attach at : attaches)
            {
                MimeBodyPart attachmentPart = exportAttachment(at, dataPath);
                content.addBodyPart(attachmentPart);
            }
        }

        mail.setContent(content);
        mail.saveChanges();
        
        // The temp directory is resolved two levels above the web application's real path.
        // createTempFile fails with an IOException if that directory does not exist.
        String appPath= getServletContext().getRealPath("/");
        // The comment id goes into the file-name prefix, and createTempFile appends a unique
        // suffix, so repeated ids do not collide.
        File file = File.createTempFile("comment_"+comment.getID()+"_", ".eml", new File(appPath + "../../temp"));
        FileOutputStream out = new FileOutputStream(file);
        // Tracks success so that a half-written file is removed instead of being returned to the
        // caller.
        boolean written = false;
        try
        {
            mail.writeTo(out);
            written = true;
        }
        finally
        {
            out.close();
            // On failure the file is deleted here, and the exception still reaches exportTicket,
            // which logs it and skips this comment.
            if (!written)
                FileUtils.deleteQuietly(file);
        }
        return file;
    }

    /**
     * Wraps one stored attachment as a MIME part, reading the file from the server data directory
     * by its stored name.
     */
    private MimeBodyPart exportAttachment(Attach attach, String dataPath)  throws IOException, MessagingException
    {
        MimeBodyPart attachmentPart = new MimeBodyPart();
        // The part refers to the file on disk; its bytes are read when the enclosing message is
        // written.
        attachmentPart.attachFile(dataPath+"/" + attach.getName());
        // The id is kept in a custom header, and the display name becomes the file name shown to
        // the reader.
        attachmentPart.setHeader("attach_id", attach.getID() + "");
        attachmentPart.setFileName(attach.getDisplayName());
        return attachmentPart;
    }
    
    
    
}
