/*
 * Polls configured mailboxes on timers and turns incoming messages into helpdesk tickets, ticket
 * replies and user accounts. It also builds and sends account-validation mail. start schedules one
 * Timer per customer: every customer in the MSP edition, otherwise customer 0. checkMail runs a
 * MailChecker per mailbox and hands each parsed Content to importMail through a listener.
 * importMail filters the sender and resolves or creates the sending User, then either appends the
 * mail to the ticket named in a "[Ticket:...]" subject tag or stores a new ticket. The _timers map
 * is the state shared by scheduling, stop and removeTimer.
 */
package com.fentenia.server.mail;

import com.common.client.data.AppEdition.Edition;
import com.common.client.data.Customer;
import com.common.client.data.SMTPSettings;
import com.common.client.data.UserEmail;
import com.common.server.CommonServlet;
import com.common.server.CustomerDao;
import com.common.server.DBUtils;
import com.common.server.Dao;
import com.common.server.MailSender;
import com.common.server.ServerBundle;
import com.common.server.ServerUtils;
import com.common.utils.StringUtils;
import com.fentenia.data.Attach;
import com.fentenia.data.EmailNotification;
import com.fentenia.data.MailBox;
import com.fentenia.data.Organization;
import com.fentenia.data.Ticket;
import com.fentenia.data.TicketComment;
import com.fentenia.data.User;
import com.fentenia.server.DaoManager;
import com.fentenia.server.ServerSettings;
import com.fentenia.server.TicketFile;
import com.fentenia.util.SimpleEncrypt;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Timer;

import javax.mail.internet.MimePart;
import javax.mail.internet.MimeUtility;
import javax.naming.NamingException;
import javax.servlet.http.HttpSession;

import org.apache.commons.codec.digest.DigestUtils;
import org.apache.juli.logging.Log;
import org.apache.juli.logging.LogFactory;

/**
 * Single shared instance reached through getInstance; it keeps one polling Timer per customer ID.
 */
public class EmailEngine {
    static Log _logger = LogFactory.getLog(EmailEngine.class);
    
    private static EmailEngine _instance; 
    /**
     * Keyed by customer ID. Hashtable synchronizes each call, so scheduling, removeTimer and stop
     * can use it from different threads. stop cancels the entries but leaves them in the map.
     */
    private Map<Long, Timer> _timers = new Hashtable<Long, Timer>();
    
    /**
     * A subject tag counts as a ticket reference only when it is exactly this many digits (16);
     * shorter or longer digit strings fall through to creating a new ticket.
     */
    private static final int TICKET_LENGTH = "1322972623694003".length();
    
    private EmailEngine(){
    }
    
    /**
     * Creates the instance on the first call and returns that same object afterwards.
     */
    public static EmailEngine getInstance(){
        if (_instance == null){
            _instance = new EmailEngine();
        }
        return _instance;
    }
    
    /**
     * Call stop to cancel the timers this creates.
     */
    public void start(){
        scheduleAllMailChecks();
    }
    
    public void stop(){
        // Entries stay in the map after cancelling; a later scheduleCheckMail for a customer
        // replaces that customer's entry with a new Timer.
        for (Timer timer:_timers.values()){
            timer.cancel();
        }
    }

    private void scheduleAllMailChecks() {
        try {
        	// In the MSP edition each customer gets its own timer; otherwise a single timer is
        	// scheduled under customer ID 0.
        	if (CommonServlet.getConfig().isMSPEdition()){
        		CustomerDao custDao = CustomerDao.getInstance();
        		for (Customer customer:custDao.getAllCustomers()){
        			scheduleCheckMail(customer.getId());
        		}
        	}else
        		scheduleCheckMail(0);
        }catch (Exception e) {
            // Any exception, including one thrown for a single customer, ends the loop here, so
            // customers after it get no timer.
            _logger.error("", e);
        }
    }
    
    public void scheduleCheckMail(long customerID) throws NamingException,  SQLException{
        // The interval is in minutes, as the period below multiplies it by 60*1000. Zero or
        // negative returns before any existing timer for this customer is looked at.
        int interval = DaoManager.getInstance().getCustomerDao().getCheckInterval(customerID);
        if (interval <= 0){
            _logger.info("No email checking for customer:" + customerID);
            return;
        }
        // The previous timer is cancelled first so rescheduling never leaves two timers polling
        // the same customer's mailboxes.
        Timer timer = _timers.get(customerID);
        if (timer != null){
            timer.cancel();
        }
        timer = new Timer();
        _timers.put(customerID, timer);
        // The first run starts immediately (delay 0) and then repeats every interval minutes. For
        // example, interval 5 gives a period of 5*60*1000 = 300000 ms. The Timer itself is handed
        // to the task as well.
        timer.scheduleAtFixedRate(new EmailTimerTask(timer, interval, customerID), 0, interval * 60 * 1000);
        
    }
    
    /**
     * multi selects checker.start() instead of calling checker.check() directly for each mailbox.
     * session may be null; when it is given, the previous run's flags are cleared and the mailbox
     * count is stored.
     */
    public void checkMail(long customerID, boolean multi, HttpSession session){
            if (session != null){
                session.removeAttribute("mail.checked");
                session.removeAttribute("mail.new");
            }
            try {
                HashSet<MailBox> mailboxes = DaoManager.getInstance().getEmailDao(customerID).getEmails();
                if (session != null){
                    session.setAttribute("mail.count", mailboxes.size());
                }
                for (MailBox mailBox:mailboxes){
                    MailChecker checker = new MailChecker(mailBox, customerID, session);
                    
                    // Each reported message is imported for this customer and mailbox. An
                    // exception from one message is logged here and is not passed back to the
                    // checker.
                    checker.addListener(new MailListener() {
                        
                        @Override
                        public void mailAdded(Content content) {
                            try{
                                importMail(customerID, content, mailBox);
                            }catch(Exception e){
                                _logger.error("", e);
                            }
                        }
                    });
                    if (multi){
                        checker.start();
                    }else
                        checker.check();
                    
                }
            } catch (SQLException e) {
                // Only SQLException is caught, which covers loading the mailbox list.
                _logger.error("", e);
            }
    }
    
    /**
     * Cancels and forgets the customer's timer, and does nothing when none was scheduled.
     */
    public void removeTimer(long customerID){
        Timer timer = _timers.remove(Long.valueOf(customerID));
        if (timer != null){
            timer.cancel();
        }
    }
    
    /**
     * The order of steps matters. The sender filter runs first. The ticket, with its attachment
     * files, is built before the existing-ticket check. Parser rules decide through markAs which
     * account the mail belongs to. Creator and group are set only when a new ticket is stored.
     */
    private void importMail(long customerID, Content content, MailBox mailBox) throws Exception {
        //filter email address
        if (!DaoManager.getInstance().getPrefDao(customerID).emailAllowed(content.getEmail())){
            // Mail from senders the preference filter rejects is dropped without creating any user
            // or ticket.
            return;
        }
        Ticket ticket = createTicketFromMail(customerID, content, mailBox);
        Date sendDate = content.getDate();
        // Dates are overridden only when the message carries one.
        if (sendDate != null){
            ticket.setCreateDate(sendDate);
            ticket.setLastModifiedDate(sendDate);
        }
        
        // The parser rules run before the user is chosen because the markAs value they leave on
        // the ticket picks the account below.
        DaoManager.getInstance().getTicketDao(customerID).getTicketRuler().applyMailParser(ticket);
        User user = null;
        // markAs 1 attributes the mail to the customer's virtual user rather than the sender's own
        // account.
        if (ticket.getMarkAs() == 1) {
        	user = DaoManager.getInstance().getUserDao(customerID).getCustomerVirtualUser();
        } else {
        	user = DaoManager.getInstance().getUserDao(customerID).getUser(content.getEmail(), true);
        	if (user == null) {//first mail from this user, create an account
                user = createUserFromMail(customerID, content);
                user = DaoManager.getInstance().getUserDao(customerID).addUser(user, null);
            }else {
            	UserEmail userEmail = user.getEmail(content.getEmail());
            	// An unverified address is detached from the existing user. If the delete
            	// succeeds, the mail gets a new account; otherwise it stays with the existing
            	// user.
            	if (userEmail != null && !userEmail.isVerified()) {
            		boolean deleted = DaoManager.getInstance().getUserDao(customerID).deleteUserEmail(userEmail);
            		if (deleted) {
            			//the unverified email was removed from that user, create a new user for it
            			user = createUserFromMail(customerID, content);
                        user = DaoManager.getInstance().getUserDao(customerID).addUser(user, null);
            		}
            	}
            }
        }
        // Nothing is stored when no user could be obtained.
        if (user == null) return;
        
        //check if belonging to an existing ticket via the ID between[Ticket: ]
        if (content.getSubject() != null){
            // Example: for the subject "Re: help [Ticket: 1234567890123456]", the text between
            // "[Ticket:" and the next "]" is trimmed to "1234567890123456". It is all digits and
            // 16 long, so it is parsed and looked up. If no such ticket exists, a new ticket is
            // created instead.
            int index = content.getSubject().indexOf("[Ticket:");
            if (index >= 0){
                int endindex = content.getSubject().indexOf("]", index);
                if (endindex > 0){
                    String ticketID = content.getSubject().substring(index + "[Ticket:".length(), endindex).trim();
                    if (StringUtils.isDigit(ticketID) && ticketID.length() == TICKET_LENGTH){
                        long id = Long.parseLong(ticketID);
                        Ticket old = DaoManager.getInstance().getTicketDao(customerID).getTicketSummary(id);
                        if (old != null){
                            // The mail becomes a reply on the existing ticket, and the ticket
                            // built above is not stored.
                            appendMailToTicket(old, content, mailBox, user);
                            return;
                        }
                        
                    }
                }
            }
        }
            
        //set creator
        ticket.setCreator(user);
        
        //set group from the first organization that has one
        if (user.getOrganizations() != null){
            for (Organization organization:user.getOrganizations()){
                if (organization.getGroup() != null){
                    ticket.setGroup(organization.getGroup());
                    break;
                }
            }
        }
        DaoManager.getInstance().getTicketDao(customerID).addTicket(ticket, User.EMAIL);
    }
    
    /**
     * Adds the mail as a reply comment on an existing ticket and reopens the ticket first when its
     * status ID is 3. Attachment files are created under that ticket's ID and customer.
     */
    private void appendMailToTicket(Ticket ticket, Content content, MailBox mailBox, User user) throws Exception {
        if (ticket.getStatus().getID() == 3){
            DaoManager.getInstance().getTicketDao(ticket.getCustomerID()).reopenTicket(ticket.getID());
        }
        TicketComment comment = new TicketComment();
        comment.setDate(content.getDate());
        comment.setCommenter(user);
        comment.setTicketID(ticket.getID());
        String text = content.getText();
        comment.setContent(text);
        ArrayList<Attach> attaches = new ArrayList<Attach>();
        //attaches
        if (content.getAttaches() != null && content.getAttaches().size() > 0){
            for (MimePart attach:content.getAttaches()){
                Attach tAttach = new Attach();
                tAttach.setID(Dao.nextID());
                // Parts without a file name are named after the new attach ID; encoded header
                // names are decoded by MimeUtility.
                tAttach.setDisplayName(attach.getFileName()==null ? tAttach.getID()+"":MimeUtility.decodeText(attach.getFileName()));
                tAttach = TicketFile.createAttachFile(ticket.getCustomerID(), tAttach, ticket.getID(), attach.getInputStream());
                // createAttachFile may return null, and such parts are skipped.
                if (tAttach != null){
                    attaches.add(tAttach);
                }
            }
            comment.setAttaches(attaches);
        }
        //embeded images
        List<MimePart> embeddeds = content.getEmbeddedImages();
        if (embeddeds != null && embeddeds.size() > 0){
            Map<String, Attach> iAttaches = new HashMap<String, Attach>();
            for (MimePart attach:embeddeds){
                Attach tAttach = new Attach();
                // Type 1 is set only on parts from the embedded-image list.
                tAttach.setType(1);
                tAttach.setID(Dao.nextID());
                tAttach.setDisplayName(attach.getFileName()==null ? tAttach.getID()+"":MimeUtility.decodeText(attach.getFileName()));
                tAttach = TicketFile.createAttachFile(ticket.getCustomerID(), tAttach, ticket.getID(), attach.getInputStream());
                
                if (tAttach != null){
                    // Embedded images go into the same list as regular attachments, so setAttaches
                    // receives both kinds.
                    attaches.add(tAttach);
                    String contentId = attach.getContentID();
                    if (contentId != null){
                        // Content-ID values are wrapped in angle brackets, so "<img1@mail>"
                        // becomes the key "img1@mail". That matches the cid: reference used in the
                        // HTML body.
                        iAttaches.put(contentId.substring(1, contentId.length()-1), tAttach);
                    }
                }
            }
            comment.setAttaches(attaches);
            // Links are rewritten in the mail's original text, with "comment" as the attachType in
            // each generated URL.
            comment.setContent(replaceInlineImageLinks(text, iAttaches, "comment"));
        }
        
        DaoManager.getInstance().getTicketDao(ticket.getCustomerID()).replyTicket(comment);
        
    }
    
    /**
     * Builds an unsaved Ticket from the mail. The ID is taken from Dao.nextID up front because the
     * attachment files below are created under it before the ticket is stored.
     */
    private Ticket createTicketFromMail(long customerID, Content content, MailBox mailBox) throws Exception {
        
        Ticket ticket = new Ticket();
        ticket.setID(Dao.nextID());
        ticket.setCreateDate(content.getDate());
        ticket.setMessageId(content.getMessageId());
        ticket.setSubject(content.getSubject());
        String text = content.getText();
        ticket.setDescription(text);
        ticket.setMailBox(mailBox.getEmail());
        ticket.setFrom(content.getEmail());
        ticket.setRecipients(content.getRecipients());
        ticket.setFromEmail(true);
        ArrayList<Attach> attaches = new ArrayList<Attach>();
        //attaches
        if (content.getAttaches() != null && content.getAttaches().size() > 0){
            for (MimePart attach:content.getAttaches()){
                Attach tAttach = new Attach();
                tAttach.setID(Dao.nextID());
                tAttach.setDisplayName(attach.getFileName()==null ? tAttach.getID()+"":MimeUtility.decodeText(attach.getFileName()));
                tAttach = TicketFile.createAttachFile(customerID, tAttach, ticket.getID(), attach.getInputStream());
                if (tAttach != null){
                    attaches.add(tAttach);
                }
            }
            ticket.setAttaches(attaches);
        }
        //embeded images
        List<MimePart> embededs = content.getEmbeddedImages();
        if (embededs != null && embededs.size() > 0){
            Map<String, Attach> iAttaches = new HashMap<String, Attach>();
            for (MimePart attach:embededs){
                Attach tAttach = new Attach();
                tAttach.setType(1);
                tAttach.setID(Dao.nextID());
                tAttach.setDisplayName(attach.getFileName()==null ? tAttach.getID()+"":MimeUtility.decodeText(attach.getFileName()));
                tAttach = TicketFile.createAttachFile(customerID, tAttach, ticket.getID(), attach.getInputStream());
                
                if (tAttach != null){
                    attaches.add(tAttach);
                    String contentId = attach.getContentID();
                    if (contentId != null){
                        iAttaches.put(contentId.substring(1, contentId.length()-1), tAttach);
                    }
                }
            }
            ticket.setAttaches(attaches);
            // Passes "ticket" as the attachType placed in each rewritten link.
            ticket.setDescription(replaceInlineImageLinks(text, iAttaches, "ticket"));
        }
        return ticket;
    }
    
    /**
     * Visits each "<img ...>" tag in turn. When the tag's src is a cid: reference present in
     * iAttaches, every occurrence of "cid:<id>" in the whole text is replaced with an
     * AttachServlet link. Example: if "a1" maps to an attach with ID 42, src="cid:a1" becomes
     * src="AttachServlet.hd?attachID=42&attachType=ticket". Unknown ids and src values with no
     * closing quote stay unchanged.
     */
    private String replaceInlineImageLinks(String data, Map<String, Attach> iAttaches, String type) {
        if (data == null) return data;
        int trial = 0;
        int pos = 0;
        int imgStart, imgEnd;
        String img;
        // Each pass resumes one character after the current tag start, so the search moves forward
        // to the next "<img ".
        while ((imgStart = data.indexOf("<img ", pos)) >= 0){
            imgEnd = data.indexOf(">", imgStart);
            // A tag with no closing ">" ends the scan.
            if (imgEnd < 0) break;
            _logger.debug("img.start: " + imgStart);
            _logger.debug("img.end: " + imgEnd);
            img = data.substring(imgStart, imgEnd+1);
            _logger.debug("iiiiiiiiiiiiiimg: " + img);
            trial = img.indexOf("src=\"cid:");
            // A result of 0 cannot occur here, because the tag text itself begins with "<img ".
            if (trial > 0){
                int tstart = trial+"src=\"cid:".length();
                int tend = img.indexOf("\"", tstart);
                if (tend < 0){
                    pos = imgStart + 1;
                    continue;
                }
                String idd = img.substring(tstart, tend);
                _logger.debug("cid: " + idd);
                _logger.debug(iAttaches.keySet());
                Attach tA = iAttaches.get(idd);
                if (tA != null){
                    String imgLink = "AttachServlet.hd?" + "attachID=" + tA.getID() + "&attachType="+type;
                    data = data.replace("cid:"+ idd, imgLink);
                }
            }
            pos = imgStart + 1;
        }
        return data;
        
    }

    /**
     * Builds an unsaved account with role 3 for an unknown sender. Its name and single email are
     * the sender address, its organizations are looked up by the address's domain, and a random
     * password is generated.
     */
    private User createUserFromMail(long customerID, Content content) throws Exception{
        User user = new User();
        user.setName(content.getEmail());
        UserEmail address = new UserEmail();
        address.setEmail(content.getEmail());
        user.addEmail(address);
        user.setCustomerID(customerID);
        
        // The text after the first "@" selects the organizations; the list is assigned only when
        // it is non-empty.
        List<Organization> organizations = DaoManager.getInstance().getCustomerDao().getOrganizations(customerID, content.getEmail().split("@")[1]);
        if (organizations != null && organizations.size() > 0){
            user.setOrganizations(organizations);
        }
        if (content.getPersonal() != null){
            // The display name keeps at most the first two whitespace-separated words, so "A B C"
            // gives "A B".
            String[] name = org.apache.commons.lang.StringUtils.split(content.getPersonal()); 
            String display = "";
            if (name.length > 0){
                display += name[0];
            }
            if (name.length > 1){
                display += " " + name[1];
            }
            user.setDisplayName(display);
        }
        user.setRole(3);
        
        String password = ServerUtils.generateRandomPassword();
        user.setPlainPassword(password);//for using in sending email with password
        // Only the MD5 hex digest goes into the password field.
        user.setPassword(DigestUtils.md5Hex(password));
        
        return user;
    }    
    
    /**
     * Sends the validation mail without the login-info section (needIsp false). Returns false when
     * no English template 1 exists, otherwise the result of sendMail.
     */
    public static boolean sendValidationMail(com.fentenia.data.Customer customer, com.common.client.data.User user, SMTPSettings smtp, boolean includeLicense) {
        return sendValidationMailInternal(customer, user, smtp, includeLicense, false);
    }
    
    private static boolean sendValidationMailInternal(com.fentenia.data.Customer customer, com.common.client.data.User user, SMTPSettings smtp, boolean includeLicense, boolean needIsp) {
        
        // The English entry of general notification 1 supplies the subject.
        // createValidateEmailContent loads the same entry again for the body.
        EmailNotification notification = (EmailNotification) DaoManager.getInstance().getCustomerDao().getGeneralNotifications(user.getCustomerID(), 1).get("en");
        
        String content = createValidateEmailContent(customer, user, includeLicense, needIsp);
        if (notification == null) return false;
        MailSender sender = new MailSender(smtp);
        
        boolean sent = sender.sendMail(new String[]{user.getPrimaryEmailAccount()}, notification.getSubject(), content, "text/html;charset=UTF-8");
        
        return sent;
    }
    
    /**
     * Builds the HTML body: a validation link whose vk is the encrypted, tab-joined user name,
     * customer ID and includeLicense, inserted into template 1 with $user, $name and $site filled.
     * Returns "" when no template exists.
     */
    public static String createValidateEmailContent(com.fentenia.data.Customer customer, com.common.client.data.User user, boolean includeLicense, boolean needIsp) {
        String url = ServerSettings.getInstance().getServerHome();

        if (ServerSettings.getInstance().workingWithDesktop()){
            if (includeLicense)
                url += "helpdesk.html";
            else
                url += "helpdesk.html";
        }else
            url += "helpdesk.html";
        String vk = SimpleEncrypt.getInstance().strCode(user.getName() + "\t" + user.getCustomerID() + "\t" + includeLicense);

        try {
            // URL-encoding lets the key travel as a query parameter. If encoding fails, the raw
            // value is used.
            vk = URLEncoder.encode(vk, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            _logger.error("", e);
        }
        url += "?act=validate&vk=" + vk;
        // In the MSP edition, the customer's URL tail is added as c; customer ID 0 gets no c
        // parameter.
        if (ServerSettings.getInstance().getEdition() == Edition.MSP) {
            if (user.getCustomerID() > 0 && user.getCustomerID() > 0){
                url += "&c=" + DBUtils.getCustomer(user.getCustomerID()).getUrlTail();
            }
        }

        String html = "";
        EmailNotification notification = (EmailNotification) DaoManager.getInstance().getCustomerDao().getGeneralNotifications(user.getCustomerID(), 1).get("en");
        if (notification != null) {
            
            html = notification.getContent();
            html = ServerUtils.replaceURL(html, "$url", url);
            
            // With needIsp, the login-info message is appended and its $user and $password are
            // filled. The cast requires user to be a com.fentenia.data.User carrying a plain
            // password.
            if (needIsp && ((User) user).getPlainPassword() != null) {
                String mailingInfo = ServerBundle.getMessage("Webclient_Info");
                html += mailingInfo;
                html = StringUtils.replaceString(html, "$user", user.getName());
                html = StringUtils.replaceString(html, "$password", ((User) user).getPlainPassword());
            }
            
            // A missing or empty value falls back to the word "customer"; the same holds for $name
            // below.
            if (html.contains("$user")) {
                String username = user.getName();
                if (username != null && username.length() > 0) {
                    html = StringUtils.replaceString(html, "$user", username);
                }else
                    html = StringUtils.replaceString(html, "$user", "customer");
            }
            
            if (html.contains("$name")) {
                String displayName = user.getDisplayName();
                if (displayName != null && displayName.length() > 0) {
                    html = StringUtils.replaceString(html, "$name", displayName);
                }else
                    html = StringUtils.replaceString(html, "$name", "customer");
            }
            // $site is replaced only when a customer is given, and is built from that customer's
            // URL tail.
            if (html.contains("$site") && customer != null) {
                html = StringUtils.replaceString(html, "$site", "http://" + customer.getUrlTail() + ".support-portal.example");
            }
        }
        return html;
    }  
    
}
