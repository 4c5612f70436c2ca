/*
 * Polls configured mailboxes on a per-customer schedule and turns each retrieved message into
 * either a new ticket or a comment on an existing ticket; it also builds and sends account
 * validation emails. start schedules one Timer per customer, or one for customer 0 outside the MSP
 * edition. Each timer task re-reads the check interval, reschedules itself if the interval
 * changed, and otherwise runs checkMail. checkMail gives each mailbox a MailChecker whose listener
 * passes every Content to resolveContent. resolveContent finds or creates the sender's user, then
 * routes to replyTicket when the subject names a known ticket, or else stores the ticket built by
 * createTicket; both paths store attachments and rewrite cid: image references into servlet URLs.
 */
package com.fentenia.server.mail;

import com.common.client.data.AppEdition;
import com.fentenia.data.TicketStatus;
import com.common.client.data.Customer;
import com.common.client.data.SMTPSettings;
import com.common.client.data.UserEmail;
import com.common.server.CommonServlet;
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
import java.util.TimerTask;

import javax.mail.internet.MimePart;
import javax.mail.internet.MimeUtility;
import javax.naming.NamingException;
import javax.servlet.http.HttpSession;

import org.apache.commons.codec.digest.DigestUtils;
import org.apache.juli.logging.Log;
import org.apache.juli.logging.LogFactory;

public class EmailEngine {
    static Log _logger = LogFactory.getLog(EmailEngine.class);

    private static EmailEngine _instance;
    /**
     * Keyed by customer ID. Timer threads write this map through scheduleCheckMail, so it is a
     * synchronized Hashtable.
     */
    private Map<Long, Timer> _timers = new Hashtable<Long, Timer>();

    private EmailEngine() {
    }

    /**
     * Creates the single instance on the first call and returns that same instance afterwards.
     */
    public static EmailEngine getInstance() {
        if (_instance == null) {
            _instance = new EmailEngine();
        }
        return _instance;
    }

    public void start() {
        checkAllMail();
    }

    /**
     * Cancels the timers but leaves them in the map; a later scheduleCheckMail for the same
     * customer cancels the entry again and replaces it.
     */
    public void stop() {
        for (Timer t : _timers.values()) {
            t.cancel();
        }
    }

    /**
     * In the MSP edition every customer gets a schedule; otherwise customer ID 0 stands for the
     * default mailbox. Any exception is logged, so start returns normally.
     */
    private void checkAllMail() {
        try {
            if (CommonServlet.getConfig().isMSPEdition()) {
                List<Customer> customers = com.common.server.CustomerDao.getInstance().getAllCustomers();
                for (Customer customer : customers) {
                    scheduleCheckMail(customer.getId());
                }
            } else {//check the default mail box
                scheduleCheckMail(0);
            }
        } catch (Exception e) {
            _logger.error("", e);
        }
    }

    /**
     * The interval is read in minutes and converted to milliseconds, and the first check runs
     * immediately (delay 0); for example, 5 gives a period of 300000 ms. An interval of zero or
     * less schedules nothing and returns before the map is touched.
     */
    public void scheduleCheckMail(long customerID) throws NamingException, SQLException {
        int interval = DaoManager.getInstance().getCustomerDao().getCheckInterval(customerID);
        if (interval <= 0) {
            _logger.info("No email checking for customer:" + customerID);
            return;
        }

        // Cancelling the previous timer before storing the new one keeps at most one active
        // schedule per customer.
        Timer timer = _timers.get(customerID);
        if (timer != null) {
            timer.cancel();
        }
        timer = new Timer();
        _timers.put(customerID, timer);
        // The task receives its own Timer so it can cancel it when it sees the interval change.
        timer.scheduleAtFixedRate(new EmailTimerTask(timer, interval, customerID),
                0, interval * 60 * 1000);
    }

    /**
     * When a session is given, it carries progress for the caller: the old mail.checked and
     * mail.new flags are cleared and mail.count is set to the number of mailboxes. The thread flag
     * selects MailChecker.start() instead of check().
     */
    public void checkMail(final long customerId, boolean thread, HttpSession session) {
        if (session != null) {
            session.removeAttribute("mail.checked");
            session.removeAttribute("mail.new");
        }
        try {
            HashSet<MailBox> mails = DaoManager.getInstance().getEmailDao(customerId).getEmails();
            if (session != null)
                session.setAttribute("mail.count", mails.size());
            // mail is final so the anonymous listener can capture it. Errors from a single Content
            // are logged inside the listener rather than being thrown into the checker.
            for (final MailBox mail : mails) {
                MailChecker mailChecker = new MailChecker(mail, customerId, session);
                mailChecker.addListener(new MailChecker.Listener() {
                    public void execute(Content c) {
                        try {
                            resolveContent(customerId, c, mail);
                        } catch (Exception e) {
                            _logger.error("listener execute", e);
                        }
                    }
                });
                if (thread) {
                    mailChecker.start();
                } else {
                    mailChecker.check();
                }
            }
        } catch (SQLException e) {
            _logger.error("", e);
        }
    }

    /**
     * Removes and cancels the customer's timer; an unknown customer ID does nothing.
     */
    public void removeTimer(long customerID) {
        Timer timer = _timers.remove(customerID);
        if (timer != null) {
            timer.cancel();
        }
    }

    /**
     * A non-static inner class, so that run can call scheduleCheckMail and checkMail on the
     * enclosing engine.
     */
    class EmailTimerTask extends TimerTask {
        Timer _timer;
        int _interval;
        long _customerID;

        public EmailTimerTask(Timer originalTimer, int interval, long customerID) {
            _timer = originalTimer;
            _interval = interval;
            _customerID = customerID;
        }

        @Override
        public void run() {
            try {
                int interval = DaoManager.getInstance().getCustomerDao().getCheckInterval(_customerID);
                // If the stored interval moved from 5 to 10, this timer is cancelled and a new
                // 10-minute schedule starts, firing at once. If it moved to 0, the timer is
                // cancelled and scheduleCheckMail returns early, so checking stops.
                if (interval != _interval) {
                    _logger.info("Interval changed, new interval is " + interval + "; To start a new timer.");
                    _timer.cancel();
                    scheduleCheckMail(_customerID);
                    return;
                }
                // A null session means no progress attributes are written during scheduled checks.
                checkMail(_customerID, true, null);
            } catch (Exception se) {
                _logger.error("", se);
            }
        }
    }

    /**
     * 16 digits; a ticket tag in a subject with any other digit count is ignored.
     */
    private static final int TICKET_LENGTH = "1322972623694003".length();

    private void resolveContent(long customerId, Content content, MailBox settings) throws Exception {
        // Mail from senders the preference DAO rejects is dropped silently.
        if (!DaoManager.getInstance().getPrefDao(customerId).emailAllowed(content.getEmail()))
            return;
        // The ticket, with its attachment files, is built first because the mail parser rules
        // applied below set the mark that decides which user the mail belongs to.
        Ticket ticket = createTicket(customerId, content, settings);
        Date date = content.getDate();
        if (date != null) {
            ticket.setCreateDate(date);
            ticket.setLastModifiedDate(date);
        }
        DaoManager.getInstance().getTicketDao(customerId).getTicketRuler().applyMailParser(ticket);
        User user = null;

        // Mail marked as a non-ticket is attributed to the customer's virtual user instead of the
        // sender.
        if (ticket.getMarkAs() == Ticket.MARK_AS_NON_TICKET) {
            user = DaoManager.getInstance().getUserDao(customerId).getCustomerVirtualUser();
        } else {
            user = DaoManager.getInstance().getUserDao(customerId).getUser(content.getEmail(), true);
            if (user == null) {
                user = createUser(customerId, content);
                user = DaoManager.getInstance().getUserDao(customerId).addUser(user, null);
            } else {
                // If the sender's address sits unverified on an existing account, it is detached
                // from that account and a new user is created for it. If the delete fails, the
                // mail stays with the existing user.
                UserEmail userEmail = user.getEmail(content.getEmail());
                if (userEmail != null && !userEmail.isVerified()) {
                    //Remove unverified email from this account
                    if (DaoManager.getInstance().getUserDao(customerId).deleteUserEmail(userEmail)) {
                        user = createUser(customerId, content);
                        user = DaoManager.getInstance().getUserDao(customerId).addUser(user, null);
                    }
                }
            }
        }

        // addUser may return null, in which case the message is discarded.
        if (user == null) {
            return;
        }
        // For example, the subject "Re: help [Ticket: 1322972623694003]" yields the text between
        // "[Ticket:" and "]", trimmed. If it is all digits of the right length and the ticket
        // exists, the mail becomes a reply. Any other outcome falls through to a new ticket.
        if (content.getSubject() != null) {
            int index = content.getSubject().indexOf("[Ticket:");
            if (index >= 0) {
                int end = content.getSubject().indexOf("]", index);
                if (end > 0) {
                    String strTicketID = content.getSubject().substring(index + "[Ticket:".length(), end).trim();
                    if (StringUtils.isDigit(strTicketID) && strTicketID.length() == TICKET_LENGTH) {
                        long ticketID = Long.parseLong(strTicketID);
                        Ticket existingTicket = DaoManager.getInstance().getTicketDao(customerId).getTicketSummary(ticketID);
                        if (existingTicket != null) {
                            replyTicket(existingTicket, content, user);
                            return;
                        }
                    }
                }
            }
        }
        // The creator and group are set only on this new-ticket path; replies use the commenter
        // instead.
        ticket.setCreator(user);
        //Assign the ticket to the group of the user's first organization that has one
        if (user.getOrganizations() != null) {
            for (Organization organization : user.getOrganizations()) {
                if (organization.getGroup() != null) {
                    ticket.setGroup(organization.getGroup());
                    break;
                }
            }
        }
        DaoManager.getInstance().getTicketDao(customerId).addTicket(ticket, User.EMAIL);
    }

    /**
     * A closed ticket is reopened before the comment is added. Attachment files are stored under
     * the existing ticket's ID.
     */
    private void replyTicket(Ticket ticket, Content content, User user) throws Exception {
        if (ticket.getStatus().getID() == TicketStatus.STATUS_CLOSED) {
            DaoManager.getInstance().getTicketDao(ticket.getCustomerID()).reopenTicket(ticket.getID());
        }

        TicketComment comment = new TicketComment();
        comment.setDate(content.getDate());
        comment.setCommenter(user);
        comment.setTicketID(ticket.getID());
        String description = content.getText();
        comment.setContent(description);

        ArrayList<Attach> attaches = new ArrayList<Attach>();
        if (content.getAttaches() != null && content.getAttaches().size() > 0) {
            for (MimePart part : content.getAttaches()) {
                Attach attach = new Attach();
                attach.setID(Dao.nextID());
                // A part without a file name is displayed under its generated attachment ID.
                // createAttachFile returning null skips the part.
                attach.setDisplayName(part.getFileName() == null ? attach.getID() + "" : MimeUtility.decodeText(part.getFileName()));
                attach = TicketFile.createAttachFile(ticket.getCustomerID(), attach, ticket.getID(), part.getInputStream());
                if (attach != null)
                    attaches.add(attach);
            }
            comment.setAttaches(attaches);
        }

        List<MimePart> embeddedImages = content.getEmbeddedImages();
        if (embeddedImages != null && embeddedImages.size() > 0) {
            ArrayList<Attach> embeddedImagesAttach = new ArrayList<Attach>();
            Map<String, Attach> map = new HashMap<String, Attach>();
            for (MimePart part : embeddedImages) {
                Attach attach = new Attach();
                attach.setType(1);
                attach.setID(Dao.nextID());
                attach.setDisplayName(part.getFileName() == null ? attach.getID() + "" : MimeUtility.decodeText(part.getFileName()));
                attach = TicketFile.createAttachFile(ticket.getCustomerID(), attach, ticket.getID(), part.getInputStream());
                if (attach != null) {
                    embeddedImagesAttach.add(attach);
                    // Content IDs arrive wrapped, e.g. "<img01@host>". Dropping the first and last
                    // characters gives "img01@host", which matches the "cid:img01@host" form used
                    // in the HTML body.
                    String cid = part.getContentID();
                    if (cid != null)
                        map.put(cid.substring(1, cid.length() - 1), attach);
                }
            }
            // Embedded images follow the regular attachments in the same list. setAttaches is
            // repeated because the list was not set yet if there were no regular attachments.
            attaches.addAll(embeddedImagesAttach);
            comment.setAttaches(attaches);
            description = processEmbeddedImage(description, map, "comment");
            comment.setContent(description);
        }

        DaoManager.getInstance().getTicketDao(ticket.getCustomerID()).replyTicket(comment);
    }

    /**
     * The generated ID is needed before the ticket is saved, because attachment files are created
     * under it.
     */
    private Ticket createTicket(long customerId, Content content, MailBox settings) throws Exception {
        Ticket ticket = new Ticket();
        ticket.setID(Dao.nextID());
        ticket.setCreateDate(content.getDate());
        ticket.setMessageId(content.getMessageId());
        ticket.setSubject(content.getSubject());
        String description = content.getText();
        ticket.setDescription(description);
        ticket.setMailBox(settings.getEmail());
        ticket.setFrom(content.getEmail());
        ticket.setRecipients(content.getRecipients());
        ticket.setFromEmail(true);
        //deal with attaches
        ArrayList<Attach> attaches = new ArrayList<Attach>();
        if (content.getAttaches() != null && content.getAttaches().size() > 0) {
            for (MimePart part : content.getAttaches()) {
                Attach attach = new Attach();
                attach.setID(Dao.nextID());
                attach.setDisplayName(part.getFileName() == null ? attach.getID() + "" : MimeUtility.decodeText(part.getFileName()));
                attach = TicketFile.createAttachFile(customerId, attach, ticket.getID(), part.getInputStream());
                if (attach != null)
                    attaches.add(attach);
            }
            ticket.setAttaches(attaches);
        }

        List<MimePart> embeddedImages = content.getEmbeddedImages();
        if (embeddedImages != null && embeddedImages.size() > 0) {
            ArrayList<Attach> embeddedImagesAttach = new ArrayList<Attach>();
            Map<String, Attach> map = new HashMap<String, Attach>();
            for (MimePart part : embeddedImages) {
                Attach attach = new Attach();
                attach.setType(1);
                attach.setID(Dao.nextID());
                attach.setDisplayName(part.getFileName() == null ? attach.getID() + "" : MimeUtility.decodeText(part.getFileName()));
                attach = TicketFile.createAttachFile(customerId, attach, ticket.getID(), part.getInputStream());
                if (attach != null) {
                    embeddedImagesAttach.add(attach);
                    String cid = part.getContentID();
                    if (cid != null)
                        map.put(cid.substring(1, cid.length() - 1), attach);
                }
            }
            attaches.addAll(embeddedImagesAttach);
            ticket.setAttaches(attaches);
            description = processEmbeddedImage(description, map, "ticket");
            ticket.setDescription(description);
        }

        return ticket;
    }

    /**
     * Scans each "<img " tag up to the next ">" for a double-quoted src="cid:...". For example,
     * with "abc" mapped to attachment 42 and type "ticket", every "cid:abc" in the whole content
     * becomes "AttachServlet.hd?attachID=42&attachType=ticket". Unknown cids stay unchanged.
     */
    private String processEmbeddedImage(String content, Map<String, Attach> embeddedImages, String type) {
        if (content == null)
            return content;

        int imgStart = 0;
        int imgEnd = 0;
        int next = 0;
        while (true) {
            imgStart = content.indexOf("<img ", next);
            if (imgStart < 0)
                break;
            imgEnd = content.indexOf(">", imgStart);
            // A tag with no closing ">" ends the scan, leaving the rest untouched.
            if (imgEnd < 0)
                break;
            _logger.debug("img.start: " + imgStart);
            _logger.debug("img.end: " + imgEnd);
            String img = content.substring(imgStart, imgEnd + 1);
            _logger.debug("iiiiiiiiiiiiiimg: " + img);

            String key = "src=\"cid:";
            int keyIndex = img.indexOf(key);
            // A match at index 0 is impossible because img starts with "<img ", so any found key
            // passes this check.
            if (keyIndex > 0) {
                int cidStart = keyIndex + key.length();
                int cidEnd = img.indexOf("\"", cidStart);
                if (cidEnd < 0) {
                    next = imgStart + 1;
                    continue;
                }
                String cid = img.substring(cidStart, cidEnd);
                _logger.debug("cid: " + cid);
                _logger.debug(embeddedImages.keySet());
                Attach attach = embeddedImages.get(cid);
                if (attach != null) {
                    String url = "AttachServlet.hd?attachID=" + attach.getID() + "&attachType=" + type;
                    content = content.replace("cid:" + cid, url);
                }
            }
            // The search resumes one character past the current tag start, so it still advances
            // after replacements change the content's length.
            next = imgStart + 1;
        }

        return content;
    }

    /**
     * The sender's address becomes both the user name and the first email address.
     */
    private User createUser(long customerId, Content content) throws Exception {
        User user = new User();
        user.setName(content.getEmail());
        UserEmail userEmail = new UserEmail();
        userEmail.setEmail(content.getEmail());
        user.addEmail(userEmail);
        user.setCustomerID(customerId);

        //Add organization
        List<Organization> organizations = DaoManager.getInstance().getCustomerDao().getOrganizations(
                customerId, content.getEmail().split("@")[1]);
        if (organizations != null && organizations.size() > 0) {
            user.setOrganizations(organizations);
        }

        // Only the first two whitespace-separated words are kept; "Mary Ann Smith" becomes "Mary
        // Ann". A blank personal name gives an empty display name.
        if (content.getPersonal() != null) {
            String[] nameParts = org.apache.commons.lang.StringUtils.split(content.getPersonal());
            String displayName = "";
            if (nameParts.length > 0)
                displayName += nameParts[0];
            if (nameParts.length > 1)
                displayName += " " + nameParts[1];
            user.setDisplayName(displayName);
        }
        user.setRole(3);
        // The plain password stays on the object next to its MD5 hex hash, so
        // createValidateEmailContent can include it when autoCreate is set.
        String tempPwd = ServerUtils.generateRandomPassword();
        user.setPlainPassword(tempPwd);
        user.setPassword(DigestUtils.md5Hex(tempPwd));
        return user;
    }

    /**
     * Sends with autoCreate false.
     */
    public static boolean sendValidationMail(com.fentenia.data.Customer customer, com.common.client.data.User user,
                                             SMTPSettings smtpSettings, boolean validateCustomer) {
        return sendValidationMail(customer, user, smtpSettings, validateCustomer, false);
    }

    private static boolean sendValidationMail(com.fentenia.data.Customer customer, com.common.client.data.User user, SMTPSettings smtpSettings,
                                              boolean validateCustomer, boolean autoCreate) {
        // Only the "en" notification of type 1 is used; if it is absent, nothing is sent and false
        // is returned. The mail goes to the user's primary address as UTF-8 HTML.
        Map<String, EmailNotification> notifications = DaoManager.getInstance().getCustomerDao().getGeneralNotifications(
                user.getCustomerID(), 1);
        EmailNotification notification = notifications.get("en");
        if (notification == null)
            return false;
        String mailContent = createValidateEmailContent(customer, user, validateCustomer, autoCreate);
        MailSender sender = new MailSender(smtpSettings);
        return sender.sendMail(new String[]{user.getPrimaryEmailAccount()}, notification.getSubject(), mailContent, "text/html;charset=UTF-8").isSucceed();
    }

    public static String createValidateEmailContent(com.fentenia.data.Customer customer, com.common.client.data.User user, boolean validateCustomer, boolean autoCreate) {
        return createValidateEmailContent(customer, user, validateCustomer, autoCreate, false);
    }

    public static String createValidateEmailContent(com.fentenia.data.Customer customer, com.common.client.data.User user, boolean validateCustomer, boolean autoCreate, boolean verificationOnly) {
        String serverName = ServerSettings.getInstance().getServerHome();
        String vk = SimpleEncrypt.getInstance().strCode(user.getName()
                + "\t" + user.getCustomerID() + "\t" + validateCustomer);
        try {
            vk = URLEncoder.encode(vk, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            _logger.error("", e);
        }
        String uri;
        if (ServerSettings.getInstance().workingWithDesktop()) {
            if (validateCustomer)
                uri = "helpdesk.html";
            else
                uri = "helpdesk.html";
        } else
            uri = "helpdesk.html";
        serverName += uri + "?act=validate&vk=" + vk;

        // In the MSP edition, a positive customer ID adds that customer's URL tail as the c
        // parameter.
        if (ServerSettings.getInstance().getEdition() == AppEdition.Edition.MSP && user.getCustomerID() > 0 && user.getCustomerID() > 0) {
            serverName += "&c=" + DBUtils.getCustomer(user.getCustomerID()).getUrlTail();
        }

        Map<String, EmailNotification> notifications = DaoManager.getInstance().getCustomerDao().getGeneralNotifications(
                user.getCustomerID(), 1);
        EmailNotification notification = notifications.get("en");
        // The result stays empty when there is no "en" notification.
        String mailContent = "";
        if (notification != null) {
            // verificationOnly replaces the notification body with the bundled verification text;
            // the notification must still exist.
            if (verificationOnly) {
                mailContent = ServerBundle.getMessage("Account_Verification_Link");
            } else {
                mailContent = notification.getContent();
            }
            mailContent = ServerUtils.replaceURL(mailContent, "$url", serverName);
            // With autoCreate, user must be a com.fentenia.data.User because of the cast. The
            // login info block is appended, and $user and $password are filled there.
            if (autoCreate && ((User) user).getPlainPassword() != null) {
                String contents = ServerBundle.getMessage("Webclient_Info");
                mailContent += contents;
                mailContent = StringUtils.replaceString(mailContent, "$user", user.getName());
                mailContent = StringUtils.replaceString(mailContent, "$password", ((User) user).getPlainPassword());
            }
            // Fills any $user left over, falling back to "customer" when the name is empty; after
            // the autoCreate branch none remain.
            if (mailContent.contains("$user")) {
                String fullName = user.getName();
                if (fullName != null && fullName.length() > 0)
                    mailContent = StringUtils.replaceString(mailContent, "$user", fullName);
                else
                    mailContent = StringUtils.replaceString(mailContent, "$user", "customer");
            }
            if (mailContent.contains("$name")) {
                String fullName = user.getDisplayName();
                if (fullName != null && fullName.length() > 0)
                    mailContent = StringUtils.replaceString(mailContent, "$name", fullName);
                else
                    mailContent = StringUtils.replaceString(mailContent, "$name", "customer");
            }

            // $site is replaced only when a customer is given; otherwise the placeholder stays in
            // the text.
            if (mailContent.contains("$site") && customer != null) {
                String site = "http://" + (customer.getUrlTail()) + ".support-portal.example";
                mailContent = StringUtils.replaceString(mailContent, "$site", site);
            }
        }
        return mailContent;
    }

}
