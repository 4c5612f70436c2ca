/*
 * Serves the web client's ticket calls on the server: tickets, comments, categories,
 * sub-categories, ticket types, custom attributes, rules, notification settings and searches. Most
 * entry points find the calling user with getUser, derive that user's customer ID, hand the work
 * to the ticket, category, user or customer DAO for that customer, and then either wrap returned
 * entities in client Model objects inside a BasePagingLoadResult page or turn a DAO boolean into
 * the strings "succeed" or "failed". Replies flow from replyTicket through the DAO into
 * sendCommentMail, which mails on a background thread and reports progress through the session
 * attribute "email_send_msg", and then into updateStatusAfterReply. Advanced searches go to the
 * Lucene ticket index through searchTicketsIndexed and load each hit's summary from the DAO. Any
 * code that reads or deletes an attachment file on disk first checks its name with isInDataPath.
 */
package com.fentenia.web.server;

import com.common.client.data.ClientException;
import com.common.client.data.HostedEdition;
import com.common.client.data.SMTPSettings;
import com.common.client.data.UserEmail;
import com.common.server.CommonServlet;
import com.common.server.Dao;
import com.common.server.MailSender;
import com.common.server.MailSender.Attachment;
import com.common.server.ServerUtils;
import com.extjs.gxt.ui.client.data.BasePagingLoadResult;
import com.extjs.gxt.ui.client.data.PagingLoadConfig;
import com.extjs.gxt.ui.client.data.PagingLoadResult;
import com.fentenia.data.Attach;
import com.fentenia.data.Condition;
import com.fentenia.data.CustomAttribute;
import com.fentenia.data.Group;
import com.fentenia.data.NotificationRules;
import com.fentenia.data.RuleBase;
import com.fentenia.data.SLARule;
import com.fentenia.data.Sent;
import com.fentenia.data.SimplePagingConfig;
import com.fentenia.data.TempAttach;
import com.fentenia.data.Ticket;
import com.fentenia.data.Ticket.Property;
import com.fentenia.data.TicketAppointment;
import com.fentenia.data.TicketCategory;
import com.fentenia.data.TicketCategoryBase;
import com.fentenia.data.TicketCategorySet;
import com.fentenia.data.TicketComment;
import com.fentenia.data.TicketFilter;
import com.fentenia.data.TicketHistory;
import com.fentenia.data.TicketLabel;
import com.fentenia.data.TicketResponseWrapper;
import com.fentenia.data.TicketRule;
import com.fentenia.data.TicketSearchCondition;
import com.fentenia.data.TicketStatus;
import com.fentenia.data.TicketSubCategory;
import com.fentenia.data.TicketType;
import com.fentenia.data.TicketsEditCondition;
import com.fentenia.data.TimeSpent;
import com.fentenia.data.User;
import com.fentenia.server.CustomerDao;
import com.fentenia.server.DaoManager;
import com.fentenia.server.Indexer;
import com.fentenia.server.ServerConfig;
import com.fentenia.server.TicketDao;
import com.fentenia.server.TicketFile;
import com.fentenia.web.client.TicketService;
import com.fentenia.web.client.data.ModelCategory;
import com.fentenia.web.client.data.ModelCategorySet;
import com.fentenia.web.client.data.ModelComment;
import com.fentenia.web.client.data.ModelCustomAttribute;
import com.fentenia.web.client.data.ModelGroup;
import com.fentenia.web.client.data.ModelTicket;
import com.fentenia.web.client.data.ModelTicketRule;
import com.fentenia.web.client.data.ModelTicketStatus;
import com.fentenia.web.client.data.ModelTicketType;
import com.fentenia.web.client.data.ModelUser;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpSession;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.lucene.document.Document;
import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.search.Sort;
import org.apache.lucene.search.SortField;
import org.apache.lucene.search.TopDocs;

/**
 * Keeps no fields of its own, so each call depends only on its arguments, the request and the DAO
 * singletons. A call with no current user returns null or "failed", except in the few methods that
 * read the customer ID from the session and never call getUser.
 */
public class TicketServiceImpl extends RemoteServiceBase implements TicketService
{
    /**
     * Fills in the creator and create date from the caller, expands tokens in the description,
     * then inserts through the ticket DAO. Returns null if no user is found, if the DAO returns
     * null, or if the DAO returns a ticket whose ID is -1, which the DAO uses to report a failed
     * insert.
     */
    public Ticket addTicket(Ticket ticket)
    {
        if (ticket == null)
            return null;

        User curUser = getUser();
        if (curUser == null)
            return null;

        // A creator sent by the client is kept. Only a missing creator is replaced by the caller.
        if (ticket.getCreator() == null)
            ticket.setCreator(curUser);

        long customerID = getCustomerID(curUser);
        try
        {
            // The create date is set before token replacement, so an IOException from
            // replaceTokens still leaves the date in place and the ticket is stored with its
            // description unchanged.
            ticket.setCreateDate(Calendar.getInstance().getTime());
            // This is the four-argument replaceTokens with true as the last argument.
            // sendCommentMail uses the three-argument form.
            ticket.setDescription(TicketDao.replaceTokens(ticket.getDescription(), ticket, curUser, true));
        } catch (IOException e)
        {
            _logger.error("", e);
        }

        TicketDao dao = DaoManager.getInstance().getTicketDao(customerID);
        ticket = dao.addTicket(ticket, curUser);
        return (ticket == null || ticket.getID() == -1) ? null : ticket;
    }

    /**
     * Unlike addTicket, fills in missing commenters only on an existing ticket (ID above 0) that
     * carries comments, then stores the edit. A returned ticket whose ID is -1 is turned into
     * null.
     */
    public Ticket editTicket(Ticket ticket)
    {
        if (ticket == null)
            return null;

        User curUser = getUser();
        if (curUser == null)
            return null;

        List<TicketComment> comments = ticket.getComments();
        if (ticket.getID() > 0 && comments != null && comments.size() > 0)
        {
            for (TicketComment comment : comments)
            {
                if (comment.getCommenter() == null)
                    comment.setCommenter(curUser);
            }
        }
        long customerID = getCustomerID(curUser);
        ticket = DaoManager.getInstance().getTicketDao(customerID).editTicket(ticket, curUser);
        return (ticket.getID() == -1) ? null : ticket;
    }

    /**
     * The mode decides whether the comment is stored, and the same mode then selects the mail
     * subject suffix in sendCommentMail. The closed check comes first, so a closed ticket raises
     * the message key "ticket_closed" and nothing is stored or mailed.
     */
    public TicketComment replyTicket(TicketComment comment, final int mode) throws Exception
    {
        User curUser = getUser();
        if (curUser == null)
            return null;
        long customerID = getCustomerID(curUser);

        if (comment.getCommenter() == null)
            comment.setCommenter(curUser);

        if (DaoManager.getInstance().getTicketDao(customerID).ticketClosed(comment.getTicketID()))
            throw new Exception("ticket_closed");

        // Mode 0 or 3 stores a new comment and mode 4 updates an existing one. Any other mode,
        // such as 1, 2 or 5, skips storage and the comment passes as given to the mail step.
        if (mode == 3 || mode == 0)
            comment = DaoManager.getInstance().getTicketDao(customerID).replyTicket(comment);
        else if (mode == 4)
            comment = DaoManager.getInstance().getTicketDao(customerID).updateTicketComment(comment);

        // a comment that could not be stored comes back null, which the reply panel reports
        if (comment == null)
            return null;
        // The mail goes out on its own thread, so this returns before the send finishes, and the
        // status change below does not wait for the mail's outcome.
        sendCommentMail(customerID, curUser, comment, mode);
        updateStatusAfterReply(comment, customerID, curUser);

        return comment;
    }

    /**
     * Changes the ticket status only when the comment's changeStatusToPending flag is set. It then
     * writes status value 1 for the comment's ticket through the DAO.
     */
    private void updateStatusAfterReply(TicketComment comment, long customerID, User curUser)
    {
        if (comment.changeStatusToPending())
            DaoManager.getInstance().getTicketDao(customerID).changeTicketStatus(comment.getTicketID(), (short) 1);
    }

    /**
     * Does nothing unless the comment asks to be mailed. The session is captured here on the
     * request thread because getThreadLocalRequest only returns the request on the servlet's own
     * thread, and the worker writes its progress into that session.
     */
    private void sendCommentMail(final long customerID, final User user, final TicketComment comment, final int commentType)
    {
        if (comment.sendMailAsWell())
        {
            final HttpSession session = this.getThreadLocalRequest().getSession(false);
            final String variableSuffix;
            // The suffix names the outcome for the client. For example, type 3 with comment ID 42
            // gives "comment_42", type 1 uses the ticket ID instead ("forward_" plus ticket ID),
            // types 0 and 2 both give "resend_" plus the comment ID, and any unlisted type gives
            // null.
            if (commentType == 0)
                variableSuffix = "resend_" + comment.getID();
            else if (commentType == 1)
                variableSuffix = "forward_" + comment.getTicketID();
            else if (commentType == 5)
                variableSuffix = "forward_" + comment.getID();
            else if (commentType == 2)
                variableSuffix = "resend_" + comment.getID();
            else if (commentType == 3)
                variableSuffix = "comment_" + comment.getID();
            else if (commentType == 4)
                variableSuffix = "modify_" + comment.getID();
            else
                variableSuffix = null;
            // The ticket is loaded without a user. It feeds token replacement, the fallback
            // subject and the "[Ticket:n]" tag added to the mail subject.
            final Ticket ticket = DaoManager.getInstance().getTicketDao(customerID).getTicket(comment.getTicketID(), null);
            try
            {
                // Tokens are expanded before the thread starts, so the worker sends the expanded
                // text. If the expansion throws an IOException, the raw content is sent.
                comment.setContent(TicketDao.replaceTokens(comment.getContent(), ticket, user));
            } catch (IOException e)
            {
                _logger.error("", e);
            }
            // Every step from here runs off the request. Exceptions inside the try end with the
            // sent record marked 2, the session holding "failed" with the suffix, and the
            // temporary files removed.
            new Thread(new Runnable()
            {
                public void run()
                {
                    // The session attribute always holds a String array: first "email_sending",
                    // later "succeed" or "failed" followed by the suffix.
                    session.setAttribute("email_send_msg", new String[]{"email_sending"});
                    Sent sent = null;
                    try
                    {
                        // SMTP settings come from the comment's reply mailbox, and the sender
                        // address is overwritten with that mailbox's address on the settings
                        // object it returns.
                        SMTPSettings smtpSetting = comment.getReplyEmail().getSmtpSetting();
                        smtpSetting.setFrom(comment.getReplyEmail().getEmail());
                        MailSender sender = new MailSender(smtpSetting);
                        // With no recipients the array is empty rather than null, so
                        // StringUtils.join below still yields an empty To text.
                        String[] to = new String[0];
                        if (comment.getRecipients() != null && comment.getRecipients().size() > 0)
                        {
                            to = new String[comment.getRecipients().size()];
                            for (int i = 0, len = comment.getRecipients().size(); i < len; i++)
                            {
                                to[i] = comment.getRecipients().get(i);
                            }
                        }
                        List<Attach> attachs = comment.getAttaches();
                        List<Attachment> attachList = null;
                        // attachList stays null when the comment has no attachment list. It is
                        // empty when every attachment is skipped by the data-path check.
                        if (attachs != null)
                        {
                            attachList = new ArrayList<Attachment>();
                            for (Attach attach : attachs)
                            {
                                if (!isInDataPath(attach.getName()))
                                    continue;
                                // Files are resolved under the server data path joined with "/".
                                // The display name, not the stored name, becomes the name shown in
                                // the mail.
                                String strFile = ServerConfig.getInstance().getServerDataPath() + "/" + attach.getName();
                                File file = new File(strFile);
                                Attachment attachment = new Attachment();
                                attachment.setFile(file);
                                attachment.setName(attach.getDisplayName());
                                attachList.add(attachment);
                            }
                        }
                        String content = "";
                        // Types 1 and 2 send the comment text as it stands. All other types load
                        // the ticket's comments and build the body with buildMailContent.
                        if (commentType == 1 || commentType == 2)
                        {
                            content = comment.getContent();
                        } else
                        {
                            List<TicketComment> comments = new ArrayList<TicketComment>();
                            DaoManager.getInstance().getTicketDao(customerID).getTicketComments(ticket.getID(), comments, null);
                            content = buildMailContent(ticket, comments, comment);
                        }

                        List<String> cc = comment.getCcs();
                        String[] ccList = null;
                        // ccList stays null when the comment has no CC list.
                        if (cc != null)
                        {
                            ccList = new String[cc.size()];
                            cc.toArray(ccList);
                        }
                        // The sent record is stored before sending so that the outcome can be
                        // written onto it. If addSentMail returns null, both status updates below
                        // are skipped.
                        sent = new Sent();
                        sent.setId(CustomerDao.nextID());
                        sent.setFrom(smtpSetting.getFrom());
                        sent.setTo(StringUtils.join(to));
                        sent.setCc(StringUtils.join(ccList));
                        String subject = comment.getSubject();
                        // A blank or whitespace-only comment subject falls back to the ticket
                        // subject.
                        if (subject == null || subject.trim().length() == 0)
                            subject = ticket.getSubject();
                        sent.setSubject(subject);
                        // A comment still without an ID (-1) is logged against its ticket with
                        // type 1. A stored comment is logged against its own ID with type 2. For
                        // example, comment 57 on ticket 12 gives link ID 57 and type 2.
                        sent.setLinkId(((comment.getID() == -1) ? comment.getTicketID() : comment.getID()));
                        sent.setUserId(user.getId());
                        sent.setType(((comment.getID() == -1) ? 1 : 2));
                        sent = DaoManager.getInstance().getUserDao(customerID).addSentMail(sent);
                        // The ticket number is appended to the subject, for example subject
                        // "Printer" on ticket 17 becomes "Printer [Ticket:17]". The body is sent
                        // as UTF-8 HTML.
                        if (sender.sendMail(to, ccList, subject + " " + "[Ticket:" + ticket.getID() + "]",
                                content, "text/html;charset=UTF-8", attachList).isSucceed())
                        {
                            // Sent status 1 records a successful send and status 2 a failed one.
                            // The temporary files are removed in all three outcomes.
                            if (sent != null)
                                DaoManager.getInstance().getUserDao(customerID).updateSentMailStatus(sent, 1);
                            session.setAttribute("email_send_msg", new String[]{"succeed", variableSuffix});
                            deleteTempAttachments(comment);
                        } else
                        {
                            if (sent != null)
                                DaoManager.getInstance().getUserDao(customerID).updateSentMailStatus(sent, 2);
                            session.setAttribute("email_send_msg", new String[]{"failed", variableSuffix});
                            deleteTempAttachments(comment);
                        }
                    } catch (Exception e)
                    {
                        if (sent != null)
                            DaoManager.getInstance().getUserDao(customerID).updateSentMailStatus(sent, 2);
                        session.setAttribute("email_send_msg", new String[]{"failed", variableSuffix});
                        deleteTempAttachments(comment);
                    }
                }
            }).start();
        }
    }

    /**
     * Deletes from disk only those attachments that are TempAttach instances and whose names pass
     * isInDataPath. Missing files are ignored by deleteQuietly, and any exception is logged rather
     * than thrown, so it cannot disturb the mail outcome already written to the session.
     */
    private void deleteTempAttachments(TicketComment comment)
    {
        try
        {
            List<Attach> attachs = comment.getAttaches();
            if (attachs == null || attachs.size() == 0)
                return;
            for (Attach attach : attachs)
            {
                if (attach instanceof TempAttach && isInDataPath(attach.getName()))
                {
                    FileUtils.deleteQuietly(new File(ServerConfig.getInstance().getServerDataPath() + attach.getName()));
                }
            }
        } catch (Exception e)
        {
            _logger.error("", e);
        }
    }

    /**
     * Resolves both the data path and the name joined to it to canonical files, which collapses
     * ".." and links, then checks that the result sits under the base. For example, with base
     * /srv/data the name "../etc/x" resolves to /srv/etc/x and is rejected. A null name or an
     * IOException also gives false.
     */
    private static boolean isInDataPath(String name)
    {
        if (name == null)
            return false;
        try
        {
            File base = new File(ServerConfig.getInstance().getServerDataPath()).getCanonicalFile();
            File file = new File(base, name).getCanonicalFile();
            String basePath = base.getPath();
            // The trailing separator keeps a sibling folder from passing: /srv/data2/f starts with
            // "/srv/data" but not with "/srv/data/".
            if (!basePath.endsWith(File.separator))
                basePath = basePath + File.separator;
            return file.getPath().startsWith(basePath);
        } catch (IOException e)
        {
            return false;
        }
    }

    /**
     * The mail body is the new comment's content alone. The ticket and comment list are accepted
     * but not read.
     */
    private String buildMailContent(final Ticket ticket, final List<TicketComment> comments, final TicketComment newComment)
    {
        StringBuilder builder = new StringBuilder();
        builder.append(newComment.getContent());
        return builder.toString();
    }

    public ArrayList<String> getTicketCcs(long ticketID)
    {
        User curUser = getUser();
        if (curUser == null)
            return null;
        long customerID = getCustomerID(curUser);
        return DaoManager.getInstance().getTicketDao(customerID).getTicketCcs(ticketID);
    }

    /**
     * On the hosted edition a new rule (ID below 0) is refused once the customer already has as
     * many type-1 rules as its edition allows. For example, with a limit of 10 and 10 rules
     * stored, a ClientException carries the message built from "ticket_rule", "10" and
     * "exceed_restriction". Edits of existing rules skip the check.
     */
    public RuleBase addTicketRule(RuleBase rule) throws Exception
    {
        User curUser = getUser();
        if (curUser == null)
            return null;
        long customerID = getCustomerID(curUser);
        if (CommonServlet.getConfig().isHostedEdition() && rule.getID() < 0)
        {
            int ruleCount = DaoManager.getInstance().getTicketDao(customerID).getTicketRuler().getTicketRuleCount((short) 1);
            int maxNumber = HostedEdition.getEdition(DaoManager.getInstance().getCustomerDao().getCustomer(customerID).getEdition()).getMaxRuleCount();
            if (ruleCount >= maxNumber)
            {
                String e = ServerUtils.createErrorMessage("ticket_rule", String.valueOf(maxNumber),
                                                          "exceed_restriction");

                throw new ClientException(e);
            }
        }
        return DaoManager.getInstance().getTicketDao(customerID).addTicketRule(rule);
    }

    /**
     * Supplies the value choices for a rule condition. The "rule" property holds the
     * Ticket.Property enum that picks the lookup, and "query" is passed on as a filter parameter.
     * Each branch wraps the found entities in the matching client Model and reports the DAO's
     * total. A missing or unhandled property yields an empty page with total 0.
     */
    public PagingLoadResult<Serializable> getRuleConditionValue(PagingLoadConfig config)
    {
        User curUser = getUser();
        if (curUser == null)
            return null;
        long customerID = getCustomerID(curUser);
        Map<String, Object> loadConfig = config.getProperties();

        int start = config.getOffset();
        int limit = config.getLimit();

        Map<String, String> parameters = new HashMap<String, String>();

        SimplePagingConfig pConfig = new SimplePagingConfig();
        pConfig.setOffset(start);
        pConfig.setLimit(limit);
        pConfig.setParameters(parameters);

        Property property;

        if (loadConfig.get("rule") != null)
        {
            property = (Property) loadConfig.get("rule");

            parameters.put("query", String.valueOf(loadConfig.get("query")));

            switch (property)
            {
                case CATEGORY:
                {
                    List<TicketCategory> categories = new ArrayList<TicketCategory>();
                    List<ModelCategory> models = new ArrayList<ModelCategory>();
                    int count = DaoManager.getInstance().getCategoryDao(customerID).getCategories(pConfig, categories, false);
                    ModelCategory model;
                    for (TicketCategory category : categories)
                    {
                        model = new ModelCategory();
                        model.setTicketCategory(category);
                        models.add(model);
                    }
                    // The page keeps the client's offset, and count is the DAO's total, not the
                    // size of this page.
                    return new BasePagingLoadResult(models, start, count);
                }
                case SUB_CATEGORY:
                {
                    List<TicketCategorySet> subCategorySet = new ArrayList<TicketCategorySet>();
                    List<ModelCategorySet> modelCategorySet = new ArrayList<ModelCategorySet>();
                    int count = DaoManager.getInstance().getCategoryDao(customerID).getAllSubCategories(pConfig, subCategorySet);
                    ModelCategorySet model;
                    for (TicketCategorySet categorySet : subCategorySet)
                    {
                        model = new ModelCategorySet();
                        model.setTicketCategorySet(categorySet);
                        modelCategorySet.add(model);
                    }
                    return new BasePagingLoadResult(modelCategorySet, start, count);
                }
                case REQUEST_TYPE:
                {
                    List<ModelTicketType> modelTypes = new ArrayList<ModelTicketType>();
                    List<TicketType> types = new ArrayList<TicketType>();
                    int typeCount = DaoManager.getInstance().getTicketDao(customerID).getTicketTypes(pConfig, types);
                    ModelTicketType modelType;
                    for (TicketType type : types)
                    {
                        modelType = new ModelTicketType();
                        modelType.setTicketType(type);
                        modelTypes.add(modelType);
                    }
                    return new BasePagingLoadResult(modelTypes, start, typeCount);
                }
                case CREATOR:
                {
                    List<ModelUser> creatorModel = new ArrayList<ModelUser>();
                    List<User> creator = new ArrayList<User>();
                    int count = DaoManager.getInstance().getUserDao(customerID).getUsers(pConfig, creator, null);
                    ModelUser model;
                    for (User user : creator)
                    {
                        model = new ModelUser();
                        model.setUser(user);
                        creatorModel.add(model);
                    }
                    return new BasePagingLoadResult(creatorModel, start, count);
                }
                case ASSIGNED_TO:
                {
                    List<User> assignedTos = new ArrayList<User>();
                    // Unlike the creator lookup, assignees are limited by the "roles" parameter to
                    // roles 2, 1 and 0.
                    parameters.put("roles", "2,1,0");
                    int count = DaoManager.getInstance().getUserDao(customerID).getUsers(pConfig, assignedTos, null);
                    List<ModelUser> models = new ArrayList<ModelUser>();
                    ModelUser model;
                    for (User user : assignedTos)
                    {
                        model = new ModelUser();
                        model.setUser(user);
                        models.add(model);
                    }
                    return new BasePagingLoadResult(models, start, count);
                }
                case STATUS:
                {
                    // Statuses are not paged. The count is the full list size, and a null list
                    // gives an empty page with total 0.
                    List<TicketStatus> statuses = DaoManager.getInstance().getTicketDao(customerID).getTicketStatuses(curUser);
                    List<ModelTicketStatus> ticketStatus = new ArrayList<ModelTicketStatus>();
                    int count = 0;
                    if (statuses != null)
                    {
                        count = statuses.size();
                        ModelTicketStatus model;
                        for (TicketStatus status : statuses)
                        {
                            model = new ModelTicketStatus();
                            model.setTicketStatus(status);
                            ticketStatus.add(model);
                        }
                    }
                    return new BasePagingLoadResult(ticketStatus, start, count);
                }
                case GROUP:
                {
                    List<Group> groups = new ArrayList<Group>();
                    List<ModelGroup> modelGroups = new ArrayList<ModelGroup>();
                    // Groups receive only the parameter map, so the offset and limit in pConfig do
                    // not reach this query.
                    int groupCount = DaoManager.getInstance().getCustomerDao().getGroups(customerID, parameters, groups);
                    ModelGroup model;
                    for (Group group : groups)
                    {
                        model = new ModelGroup();
                        model.setGroup(group);
                        modelGroups.add(model);
                    }
                    return new BasePagingLoadResult(modelGroups, start, groupCount);
                }
            }
        }
        return new BasePagingLoadResult<Serializable>(new ArrayList<Serializable>(), start, 0);
    }

    /**
     * The caller is resolved here and passed to the static form, which returns null when there is
     * no user.
     */
    public PagingLoadResult<ModelTicketRule> getTicketRules(PagingLoadConfig config, short ruleType)
    {
        User curUser = getUser();
        long customerID = getCustomerID(curUser);
        return getTicketRulesStatic(curUser, customerID, config.getOffset(), config.getLimit(), ruleType);
    }

    /**
     * Takes the user and customer explicitly, so it needs no servlet request. Models are built
     * only when the DAO reports a positive total, and the page keeps the given start.
     */
    public static PagingLoadResult<ModelTicketRule> getTicketRulesStatic(final User curUser, final long customerID, final int start,
                                                                         final int limit, final short ruleType)
    {
        if (curUser == null)
            return null;

        List<RuleBase> rules = new ArrayList<RuleBase>();

        SimplePagingConfig config = new SimplePagingConfig();
        config.setOffset(start);
        config.setLimit(limit);
        int count = DaoManager.getInstance().getTicketDao(customerID).getTicketRules(config, rules, ruleType);

        List<ModelTicketRule> models = new ArrayList<ModelTicketRule>();
        if (count > 0)
        {
            ModelTicketRule model;
            for (RuleBase rule : rules)
            {
                model = new ModelTicketRule();
                model.setTicketRule(rule);
                models.add(model);
            }
        }
        return new BasePagingLoadResult<ModelTicketRule>(models, start, count);
    }

    public RuleBase getTicketRule(long ticketRuleID)
    {
        User curUser = getUser();
        if (curUser == null)
            return null;
        long customerID = getCustomerID(curUser);
        return DaoManager.getInstance().getTicketDao(customerID).getTicketRule(ticketRuleID);
    }

    /**
     * Like the other status-returning calls here, the DAO's boolean becomes the literal "succeed"
     * or "failed", and a missing user also gives "failed".
     */
    public String deleteTicketRule(long ticketRuleID)
    {
        User curUser = getUser();
        if (curUser == null)
            return "failed";
        long customerID = getCustomerID(curUser);
        return (DaoManager.getInstance().getTicketDao(customerID).deleteTicketRule(ticketRuleID)) ? "succeed" : "failed";
    }

    public String deleteTicketRules(long[] ticketRuleIDs)
    {
        User curUser = getUser();
        if (curUser == null)
            return "failed";
        long customerID = getCustomerID(curUser);
        return (DaoManager.getInstance().getTicketDao(customerID).deleteTicketRules(ticketRuleIDs)) ? "succeed" : "failed";
    }

    public String unreportSpams(ArrayList<Ticket> tickets)
    {
        User curUser = getUser();
        if (curUser == null)
            return "failed";
        long customerID = getCustomerID(curUser);
        return DaoManager.getInstance().getTicketDao(customerID).unreportSpams(tickets) ? "succeed" : "failed";
    }

    public String pickupTicket(long ticketID)
    {
        User curUser = getUser();
        if (curUser == null)
            return "failed";
        long customerID = getCustomerID(curUser);
        return DaoManager.getInstance().getTicketDao(customerID).pickupTicket(ticketID, curUser) ? "succeed" : "failed";
    }

    public String closeTicket(long ticketID)
    {
        User curUser = getUser();
        if (curUser == null)
            return "failed";
        long customerID = getCustomerID(curUser);
        return DaoManager.getInstance().getTicketDao(customerID).closeTicket(ticketID, curUser) ? "succeed" : "failed";
    }

    public String reopenTicket(long ticketID)
    {
        User curUser = getUser();
        if (curUser == null)
            return "failed";
        long customerID = getCustomerID(curUser);
        return DaoManager.getInstance().getTicketDao(customerID).reopenTicket(ticketID) ? "succeed" : "failed";
    }

    public String resolveTicket(long ticketID)
    {
        User curUser = getUser();
        if (curUser == null)
            return "failed";
        long customerID = getCustomerID(curUser);
        return DaoManager.getInstance().getTicketDao(customerID).resolveTicket(ticketID, curUser) ? "succeed" : "failed";
    }

    public String editTickets(long[] ticketIDs, TicketsEditCondition condition)
    {
        User curUser = getUser();
        if (curUser == null)
            return "failed";
        long customerID = getCustomerID(curUser);
        return DaoManager.getInstance().getTicketDao(customerID).editTickets(ticketIDs, condition, curUser) ? "succeed" : "failed";
    }

    public ArrayList<TicketStatus> getTicketStatuses()
    {
        User curUser = getUser();
        if (curUser == null)
            return null;
        long customerID = getCustomerID(curUser);
        return DaoManager.getInstance().getTicketDao(customerID).getTicketStatuses(curUser);
    }

    /**
     * After a successful bulk assignment, each ticket is reloaded through getTicket for the
     * current user and re-indexed on this request thread. Nothing is indexed when the assignment
     * fails.
     */
    public String assignTickets(long[] ticketIDs, final ArrayList<User> usersIDs)
    {
        User user = getUser();
        if (user == null)
            return "failed";
        long customerID = getCustomerID(user);
        boolean result = DaoManager.getInstance().getTicketDao(customerID).getTicketWriter().updateTicketsAssignees(ticketIDs, usersIDs, user);
        if (result)
        {
            for (long id : ticketIDs)
            {
                TicketFile.index(getTicket(id));
            }
        }
        return result ? "succeed" : "failed";
    }

    // nothing stores a super-customer assignee, so the agents are assigned as by the two-argument form
    public String assignTickets(long[] ticketIDs, ArrayList<User> users, boolean assignToSuper)
    {
        return assignTickets(ticketIDs, users);
    }

    /**
     * The &= operator does not short-circuit, so every ticket is attempted even after a failure.
     * For example, if the second of three closes fails, all three are tried and the answer is
     * "failed".
     */
    public String closeTickets(List<Ticket> tickets)
    {
        User curUser = getUser();
        if (curUser == null)
            return "failed";
        long customerID = getCustomerID(curUser);
        boolean result = true;
        for (Ticket ticket : tickets)
            result &= DaoManager.getInstance().getTicketDao(customerID).closeTicket(ticket.getID(), curUser);
        return result ? "succeed" : "failed";
    }

    /**
     * Same pattern as closeTickets: every ticket is attempted, and a single failed resolve makes
     * the whole call "failed".
     */
    public String resolveTickets(List<Ticket> tickets)
    {
        User curUser = getUser();
        if (curUser == null)
            return "failed";
        long customerID = getCustomerID(curUser);
        boolean result = true;
        for (Ticket ticket : tickets)
            result &= DaoManager.getInstance().getTicketDao(customerID).resolveTicket(ticket.getID(), curUser);
        return result ? "succeed" : "failed";
    }

    /**
     * Differs from getTicketStatuses only in passing null to the DAO in place of the caller.
     */
    public ArrayList<TicketStatus> getAllTicketStatuses()
    {
        User curUser = getUser();
        if (curUser == null)
            return null;
        long customerID = getCustomerID(curUser);
        return DaoManager.getInstance().getTicketDao(customerID).getTicketStatuses(null);
    }

    /**
     * Queries the DAO once for each of the four types over the given time range. It adds one
     * TicketAppointment per returned date, holding that date's ticket count, so the list comes
     * grouped by type in the order created, overdue, closed, resolved.
     */
    public ArrayList<TicketAppointment> getTicketAppointments(long beginTime, long endTime, User user, boolean searchByLastReplyDate)
    {
        User curUser = getUser();
        if (curUser == null)
            return null;
        long customerID = getCustomerID(curUser);
        Map<Date, Integer> appointment = null;
        ArrayList<TicketAppointment> appointments = new ArrayList<TicketAppointment>();
        TicketAppointment ta;
        TicketAppointment.Type[] types = new TicketAppointment.Type[]{TicketAppointment.Type.CREATED,
                TicketAppointment.Type.OVERDUE, TicketAppointment.Type.CLOSED, TicketAppointment.Type.RESOLVED};
        for (TicketAppointment.Type type : types)
        {
            appointment = DaoManager.getInstance().getTicketDao(customerID).getTicketAppointments(beginTime, endTime, type, curUser);
            for (Map.Entry<Date, Integer> e : appointment.entrySet())
            {
                ta = new TicketAppointment();
                ta.setDate(e.getKey());
                ta.setNumTickets(e.getValue());
                ta.setType(type);
                appointments.add(ta);
            }
        }
        return appointments;
    }

    /**
     * Lists the tickets behind a calendar entry. The caller's name is set as the "user" parameter,
     * and an optional "condition" property is passed to the DAO as the search condition.
     */
    public PagingLoadResult<ModelTicket> getAppointmentTickets(PagingLoadConfig config)
    {
        User curUser = getUser();
        if (curUser == null)
            return null;
        long customerID = getCustomerID(curUser);

        int start = config.getOffset();
        int limit = config.getLimit();

        Map<String, Object> map = config.getProperties();

        Map<String, String> parameters = new HashMap<String, String>();
        prop2params(parameters, map);

        SimplePagingConfig pcfg = new SimplePagingConfig();
        pcfg.setOffset(start);
        pcfg.setLimit(limit);
        pcfg.setParameters(parameters);
        parameters.put("user", curUser.getName());

        TicketSearchCondition condition = null;
        List<Ticket> tickets = new ArrayList<Ticket>();

        if (map != null)
        {
            prop2params(parameters, map);
            condition = (TicketSearchCondition) map.get("condition");
        }

        pcfg.addParameter("user", curUser.getName());
        int count = DaoManager.getInstance().getTicketDao(customerID).getAppointmentTickets(pcfg, tickets, condition);

        List<ModelTicket> models = new ArrayList<ModelTicket>();
        ModelTicket model;
        for (Ticket ticket : tickets)
        {
            model = new ModelTicket();
            model.setTicket(ticket);
            models.add(model);
        }
        return new BasePagingLoadResult<ModelTicket>(models, start, count);
    }

    /**
     * Database rows are removed first, and files on disk are deleted only when that succeeds.
     * Names outside the data path and files that no longer exist are skipped, and the result of
     * each file delete is not checked.
     */
    public String removeTicketAttachments(ArrayList<Attach> attachs)
    {
        User curUser = getUser();
        if (curUser == null)
            return "failed";
        long customerID = getCustomerID(curUser);

        if (DaoManager.getInstance().getTicketDao(customerID).removeTicketAttachments(attachs))
        {
            if (attachs != null && attachs.size() > 0)
            {
                for (Attach attach : attachs)
                {
                    if (!isInDataPath(attach.getName()))
                        continue;
                    String strFile = ServerConfig.getInstance().getServerDataPath() + "/" + attach.getName();
                    File file = new File(strFile);
                    if (file.exists())
                        file.delete();
                }
            }
            return "succeed";
        } else
            return "failed";
    }

    /**
     * Same sequence as removeTicketAttachments, but the DAO removes the rows from comments.
     */
    public String removeCommentAttachments(ArrayList<Attach> attachs)
    {
        User curUser = getUser();
        if (curUser == null)
            return "failed";
        long customerID = getCustomerID(curUser);

        if (DaoManager.getInstance().getTicketDao(customerID).removeCommentAttachments(attachs))
        {
            if (attachs != null && attachs.size() > 0)
            {
                for (Attach attach : attachs)
                {
                    if (!isInDataPath(attach.getName()))
                        continue;
                    String strFile = ServerConfig.getInstance().getServerDataPath() + "/" + attach.getName();
                    File file = new File(strFile);
                    if (file.exists())
                        file.delete();
                }
            }
            return "succeed";
        } else
            return "failed";
    }

    public String deleteTicketComment(TicketComment comment)
    {
        User curUser = getUser();
        if (curUser == null)
            return "failed";
        long customerID = getCustomerID(curUser);
        return DaoManager.getInstance().getTicketDao(customerID).removeTicketComment(comment) ? "succeed" : "failed";
    }

    /**
     * Fills only the tickets field of the wrapper, from the plain paged listing below. The watched
     * ID list is not read.
     */
    public TicketResponseWrapper getTickets(PagingLoadConfig config, ArrayList<Long> watchedTicketIDs)
    {
        TicketResponseWrapper responseWrapper = new TicketResponseWrapper();
        responseWrapper.tickets = getTickets(config);
        return responseWrapper;
    }

    /**
     * With a "condition" property the DAO search runs, otherwise the "ticket_filter" property
     * drives the filter, which may be null. With no properties at all the count stays 0 and an
     * empty page is returned.
     */
    public PagingLoadResult<ModelTicket> getTickets(PagingLoadConfig config)
    {
        User curUser = getUser();
        if (curUser == null)
            return null;

        int start = config.getOffset();
        int limit = config.getLimit();

        Map<String, Object> map = config.getProperties();

        Map<String, String> parameters = new HashMap<String, String>();
        parameters.put("user", curUser.getName());

        SimplePagingConfig pcfg = new SimplePagingConfig();
        pcfg.setOffset(start);
        pcfg.setLimit(limit);
        pcfg.setParameters(parameters);

        List<Ticket> tickets = new ArrayList<Ticket>();
        TicketFilter ticketFilter = null;
        TicketSearchCondition condition = null;
        int count = 0;
        long customerID = getCustomerID(curUser);
        if (map != null)
        {
            prop2params(parameters, map);
            ticketFilter = (TicketFilter) map.get("ticket_filter");

            condition = (TicketSearchCondition) map.get("condition");
            if (condition != null)
                count = DaoManager.getInstance().getTicketDao(customerID).searchTickets(pcfg, tickets, condition);
            else
                count = DaoManager.getInstance().getTicketDao(customerID).filterTickets(pcfg, tickets, ticketFilter);
        }

        List<ModelTicket> models = new ArrayList<ModelTicket>();
        ModelTicket model;
        for (Ticket ticket : tickets)
        {
            model = new ModelTicket();
            model.setTicket(ticket);
            models.add(model);
        }
        return new BasePagingLoadResult<ModelTicket>(models, start, count);
    }

    /**
     * The toplevel flag is passed unchanged to the category DAO. Client properties are copied into
     * the query parameters by prop2params.
     */
    public PagingLoadResult<ModelCategory> getCategories(PagingLoadConfig config, boolean toplevel)
    {
        User curUser = getUser();
        if (curUser == null)
            return null;
        Map<String, Object> map = config.getProperties();

        List<ModelCategory> models = new ArrayList<ModelCategory>();

        Map<String, String> parameters = new HashMap<String, String>();

        int start = config.getOffset();
        int limit = config.getLimit();

        SimplePagingConfig pcfg = new SimplePagingConfig();
        pcfg.setOffset(start);
        pcfg.setLimit(limit);
        pcfg.setParameters(parameters);

        prop2params(parameters, map);

        long customerID = getCustomerID(curUser);
        List<TicketCategory> categories = new ArrayList<TicketCategory>();
        int count = DaoManager.getInstance().getCategoryDao(customerID).getCategories(pcfg, categories, toplevel);

        ModelCategory model;
        for (TicketCategory category : categories)
        {
            model = new ModelCategory();
            model.setTicketCategory(category);
            models.add(model);
        }
        return new BasePagingLoadResult<ModelCategory>(models, start, count);
    }

    /**
     * The customer ID is always overwritten with the caller's, whatever the client sent. A null
     * result or ID -1 means the insert failed.
     */
    public TicketCategory addCategory(TicketCategory category)
    {
        User curUser = getUser();
        if (curUser == null)
            return null;
        long customerID = getCustomerID(curUser);

        category.setCustomerID(customerID);
        category = DaoManager.getInstance().getCategoryDao(customerID).addCategory(category);
        if (category == null || category.getID() == -1)
            return null;
        else
            return category;
    }

    public TicketCategory editCategory(TicketCategory category)
    {
        User curUser = getUser();
        if (curUser == null)
            return null;
        long customerID = getCustomerID(curUser);

        category.setCustomerID(customerID);
        category = DaoManager.getInstance().getCategoryDao(customerID).editCategory(category);
        if (category == null || category.getID() == -1)
            return null;
        else
            return category;
    }

    /**
     * An empty or null list is refused before reaching the DAO.
     */
    public String removeCategory(ArrayList<TicketCategory> categories)
    {
        User curUser = getUser();
        if (curUser == null)
            return "failed";

        if (categories == null || categories.size() == 0)
            return "failed";

        long customerID = getCustomerID(curUser);

        return DaoManager.getInstance().getCategoryDao(customerID).removeCategories(categories) ? "succeed" : "failed";
    }

    /**
     * The caller is passed to the DAO, so which ticket comes back is decided there for that user.
     */
    public Ticket getTicket(long ticketID)
    {
        User curUser = getUser();
        if (curUser == null)
            return null;

        long customerID = getCustomerID(curUser);
        Ticket ticket = DaoManager.getInstance().getTicketDao(customerID).getTicket(ticketID, curUser);
        if (ticket == null)
            return null;
        else
        {
            return ticket;
        }
    }

    public ArrayList<ModelComment> getAllTicketComments(long ticketID)
    {
        return getAllTicketComments(ticketID, false);
    }

    /**
     * The processHtml flag goes to the DAO unchanged. A null list from the DAO gives an empty
     * result, not null.
     */
    public ArrayList<ModelComment> getAllTicketComments(long ticketID, boolean processHtml)
    {
        User curUser = getUser();
        if (curUser == null)
            return null;
        long customerID = getCustomerID(curUser);
        List<TicketComment> comments = DaoManager.getInstance().getTicketDao(customerID).getAllTicketComments(ticketID, curUser, processHtml);
        ArrayList<ModelComment> models = new ArrayList<ModelComment>();
        ModelComment model;
        if (comments != null)
        {
            for (TicketComment comment : comments)
            {
                model = new ModelComment();
                model.setTicketComment(comment);
                models.add(model);
            }
        }
        return models;
    }

    public PagingLoadResult<ModelCustomAttribute> getCustomAttributes(PagingLoadConfig config)
    {
        User curUser = getUser();
        if (curUser == null)
            return null;

        int start = config.getOffset();
        int limit = config.getLimit();

        Map<String, String> parameters = new HashMap<String, String>();
        prop2params(parameters, config.getProperties());

        SimplePagingConfig psc = new SimplePagingConfig();
        psc.setOffset(start);
        psc.setLimit(limit);
        psc.setParameters(parameters);

        long customerID = getCustomerID(curUser);
        List<ModelCustomAttribute> models = new ArrayList<ModelCustomAttribute>();

        List<CustomAttribute> customAttributes = new ArrayList<CustomAttribute>();
        int count = DaoManager.getInstance().getTicketDao(customerID).getCustomAttributes(psc, customAttributes);

        if (customAttributes != null && customAttributes.size() > 0)
        {
            ModelCustomAttribute model;
            for (CustomAttribute attribute : customAttributes)
            {
                model = new ModelCustomAttribute();
                model.setCustomAttribute(attribute);
                models.add(model);
            }
        }
        return new BasePagingLoadResult<ModelCustomAttribute>(models, start, count);
    }

    /**
     * Passes whether the caller's role differs from 3, the role that createUserFromTicket gives to
     * users made from a ticket's sender.
     */
    public ArrayList<CustomAttribute> getAllCustomAttributes()
    {
        User curUser = getUser();
        if (curUser == null)
            return null;
        long customerID = getCustomerID(curUser);
        return DaoManager.getInstance().getTicketDao(customerID).getAllCustomAttributes(curUser.getRole() != 3);
    }

    public String removeCustomAttribute(CustomAttribute attribute)
    {
        User curUser = getUser();
        if (curUser == null)
            return "failed";

        long customerID = getCustomerID(curUser);
        return (DaoManager.getInstance().getTicketDao(customerID).removeCustomAttribute(attribute)) ? "succeed" : "failed";
    }

    public String reportSpams(ArrayList<Ticket> tickets)
    {
        User curUser = getUser();
        if (curUser == null)
            return "failed";
        long customerID = getCustomerID(curUser);
        return (DaoManager.getInstance().getTicketDao(customerID).reportSpams(tickets)) ? "succeed" : "failed";
    }

    /**
     * Builds three arrays indexed in step with the list: ticket IDs, subjects and user IDs. A
     * single mark goes to the DAO, taken from the last ticket in the list, so marks 1 then 2 on
     * two tickets send 2 for both. The customer ID comes from the session, while sender users are
     * looked up under each ticket's own customer ID.
     */
    public String updateMark(final ArrayList<Ticket> list)
    {
        long s = System.currentTimeMillis();
        User curUser = getUser();
        if (curUser == null)
            return "failed";

        long customerID = getCustomerIDFromSession();

        long[] ticketIDs = new long[list.size()];
        long[] userIDs = new long[ticketIDs.length];
        String[] topics = new String[ticketIDs.length];

        int i = 0;
        short mark = 0;
        for (Ticket ticket : list)
        {
            mark = ticket.getMarkAs();
            ticketIDs[i] = ticket.getID();
            topics[i] = ticket.getSubject();
            if (ticket.getCreator() != null)
                userIDs[i] = ticket.getCreator().getId();

            ticket.setMarkAs(mark);

            // tickets from an unknown sender get a user created from the sender address
            if (ticket.getMarkAs() != Ticket.MARK_AS_NON_TICKET && (ticket.getCreator() == null ||
                    ticket.getCreator().getId() < 0))
            {
                try
                {
                    long currentCustomerID = ticket.getCustomerID();
                    // Looks the sender's address up as a user. A found user whose matching address
                    // is verified, or who has no matching address, is reused as is.
                    User newTicketUser = DaoManager.getInstance().getUserDao(currentCustomerID)
                            .getUser(ticket.getFrom(), true);
                    if (newTicketUser == null)
                    {
                        newTicketUser = createUserFromTicket(ticket);
                        newTicketUser = DaoManager.getInstance().getUserDao(currentCustomerID).
                                addUser(newTicketUser, curUser);
                    } else
                    {
                        UserEmail e = newTicketUser.getEmail(ticket.getFrom());
                        // An unverified address is removed from its old owner before a fresh user
                        // is created with it. If that removal fails, the existing user is kept.
                        if (e != null && !e.isVerified())
                        {
                            if (DaoManager.getInstance().getUserDao(currentCustomerID).deleteUserEmail(e))
                            {
                                newTicketUser = createUserFromTicket(ticket);
                                newTicketUser = DaoManager.getInstance().getUserDao(currentCustomerID).
                                        addUser(newTicketUser, curUser);
                            }
                        }
                    }
                    // If anything in this block throws, the slot keeps the creator's ID, or 0 when
                    // the ticket had no creator.
                    userIDs[i] = newTicketUser.getId();
                } catch (Exception e)
                {
                    _logger.error("", e);
                }
            }
            i++;
        }
        // Only a successful update triggers re-indexing, and the thread indexes the Ticket objects
        // the client sent, not reloaded copies.
        boolean result = DaoManager.getInstance().getTicketDao(customerID).updateMarks(ticketIDs, userIDs, mark, topics, curUser);
        if (result)
        {
            // re-index the updated tickets in the background
            new Thread()
            {
                @Override
                public void run()
                {
                    for (Ticket ticket : list)
                    {
                        TicketFile.index(ticket);
                    }
                }
            }.start();
        }

        return (result) ? "succeed" : "failed";
    }

    private User createUserFromTicket(Ticket t) throws Exception
    {
        User user = new User();
        user.setName(t.getFrom());
        UserEmail email = new UserEmail();
        email.setEmail(t.getFrom());
        user.addEmail(email);
        user.setCustomerID(t.getCustomerID());

        List organizations = DaoManager.getInstance().getCustomerDao().
                getOrganizations(t.getCustomerID(), t.getFrom().split("@")[1]);
        if (organizations != null && organizations.size() > 0)
            user.setOrganizations(organizations);

        if (t.getFrom() != null)
        {
            // The display name joins at most the first two whitespace-separated tokens of the
            // address with one space.
            String[] names = StringUtils.split(t.getFrom());
            String name = "";
            if (names.length > 0)
                name += names[0];
            if (names.length > 1)
                name += " " + names[1];

            user.setDisplayName(name);
        }

        user.setRole(3);
        String pwd = ServerUtils.generateRandomPassword();
        // The plain password is kept on the object next to its MD5 digest, written as lowercase
        // hex.
        user.setPlainPassword(pwd);
        MessageDigest e = MessageDigest.getInstance("MD5");
        byte[] result = e.digest(pwd.getBytes());
        StringBuffer buffer = new StringBuffer();
        byte[] hash = result;
        int len = hash.length;
        for (int h = 0; h < len; ++h)
        {
            byte b = hash[h];
            // Masking with 255 stops negative bytes from sign-extending, so byte -1 becomes "ff".
            // A single digit is padded, so 10 becomes "0a", and the 16-byte digest always gives 32
            // characters.
            String s = Integer.toHexString(255 & b);
            if (s.length() == 1)
                buffer.append("0");
            buffer.append(s);
        }
        user.setPassword(buffer.toString());
        return user;
    }

    /**
     * Reads the customer from the session without a user check. Disk usage is recomputed only when
     * TicketFile reports that storage is not available, and the answer reflects only the DAO call.
     */
    public String empty(short type)
    {
        long customerID = getCustomerIDFromSession();
        boolean result = DaoManager.getInstance().getTicketDao(customerID).empty(type);
        if (!TicketFile.storageAvailable(customerID))
        {
            DaoManager.getInstance().getCustomerDao().updateCustomerDiskUsage(customerID);
        }
        return result ? "succeed" : "failed";
    }

    /**
     * considerCreator goes to the DAO with the caller. As in empty, disk usage is refreshed only
     * when storage is reported unavailable, and only after a successful delete.
     */
    public String deleteTickets(ArrayList<Ticket> tickets, boolean considerCreator)
    {
        User curUser = getUser();
        if (curUser == null)
            return "failed";

        long customerID = getCustomerID(curUser);
        boolean result = DaoManager.getInstance().getTicketDao(customerID).deleteTickets(tickets, considerCreator, curUser);
        if (result)
        {
            if (!TicketFile.storageAvailable(customerID))
            {
                DaoManager.getInstance().getCustomerDao().updateCustomerDiskUsage(customerID);
            }
            return "succeed";
        } else
            return "failed";
    }

    /**
     * The parent category comes from the "categoryID" property, parsed from its text form, for
     * example "15" gives 15. Without it -1 is passed, and sharedSubCategoryOnly goes to the DAO
     * unchanged.
     */
    public PagingLoadResult<ModelCategory> getSubCategories(PagingLoadConfig config, boolean sharedSubCategoryOnly)
    {
        User curUser = getUser();
        if (curUser == null)
            return null;

        int start = config.getOffset();
        int limit = config.getLimit();

        Map<String, String> parameters = new HashMap<String, String>();
        Map<String, Object> ps = config.getProperties();
        prop2params(parameters, ps);

        SimplePagingConfig psc = new SimplePagingConfig();
        psc.setOffset(start);
        psc.setLimit(limit);
        psc.setParameters(parameters);

        long categoryID = -1;
        Object obj = ps.get("categoryID");
        if (obj != null)
            categoryID = Long.parseLong(String.valueOf(obj));
        List<TicketSubCategory> subCategories = new ArrayList<TicketSubCategory>();
        List<ModelCategory> models = new ArrayList<ModelCategory>();
        long customerID = getCustomerID(curUser);
        int count = DaoManager.getInstance().getCategoryDao(customerID).getSubCategories(categoryID, psc, subCategories, sharedSubCategoryOnly);
        if (subCategories != null && subCategories.size() > 0)
        {
            ModelCategory model;
            for (TicketSubCategory category : subCategories)
            {
                model = new ModelCategory();
                model.setTicketCategory(category);
                models.add(model);
            }
        }
        return new BasePagingLoadResult<ModelCategory>(models, start, count);
    }

    public TicketSubCategory addSubCategory(TicketSubCategory subCategory)
    {
        User curUser = getUser();
        if (curUser == null)
            return null;
        long customerID = getCustomerID(curUser);
        // As with categories, a null result or ID -1 means the DAO did not store the sub-category.
        subCategory = DaoManager.getInstance().getCategoryDao(customerID).addSubCategory(subCategory);
        if (subCategory == null || subCategory.getID() == -1)
            return null;
        else
            return subCategory;
    }

    public TicketSubCategory editSubCategory(TicketSubCategory subCategory)
    {
        User curUser = getUser();
        if (curUser == null)
            return null;
        long customerID = getCustomerID(curUser);
        subCategory = DaoManager.getInstance().getCategoryDao(customerID).editSubCategory(subCategory);
        if (subCategory == null || subCategory.getID() == -1)
            return null;
        else
            return subCategory;
    }

    public ArrayList<TicketHistory> getTicketHistory(Ticket ticket)
    {
        User curUser = getUser();
        if (curUser == null)
            return null;
        long customerID = getCustomerID(curUser);
        return DaoManager.getInstance().getTicketDao(customerID).getTicketHistory(ticket);
    }

    /**
     * Lists tickets of request type 1. A "query" parameter adds a subject CONTAINS condition, and
     * the type condition is always added, so a query "disk" finds type-1 tickets whose subject
     * contains "disk".
     */
    public PagingLoadResult<ModelTicket> getProblems(PagingLoadConfig config)
    {
        User curUser = getUser();
        if (curUser == null)
            return null;

        int start = config.getOffset();
        int limit = config.getLimit();

        List<Ticket> tickets = new ArrayList<Ticket>();
        List<ModelTicket> models = new ArrayList<ModelTicket>();

        Map<String, Object> ps = config.getProperties();
        Map<String, String> parameters = new HashMap<String, String>();
        prop2params(parameters, ps);

        SimplePagingConfig psc = new SimplePagingConfig();
        psc.setOffset(start);
        psc.setLimit(limit);
        psc.setParameters(parameters);

        Condition.StringCondition stringCondition;

        List<Condition> conditions = new ArrayList<Condition>();
        if (parameters.get("query") != null)
        {
            stringCondition = new Condition.StringCondition();
            stringCondition.setProperty(Property.SUBJECT);
            stringCondition.setValue(parameters.get("query"));
            stringCondition.setComparator(Condition.Comparator.CONTAINS);
            conditions.add(stringCondition);
        }

        TicketSearchCondition condition = new TicketSearchCondition();
        condition.setConditions(conditions);

        Condition.NumberCondition numberCondition = new Condition.NumberCondition();
        numberCondition.setProperty(Property.REQUEST_TYPE);
        numberCondition.setComparator(Condition.Comparator.IS);
        numberCondition.setValue((short) 1);
        conditions.add(numberCondition);

        long customerID = getCustomerID(curUser);
        int count = DaoManager.getInstance().getTicketDao(customerID).searchTickets(psc, tickets, condition);

        if (tickets != null && tickets.size() > 0)
        {
            ModelTicket model;
            for (Ticket ticket : tickets)
            {
                model = new ModelTicket();
                model.setTicket(ticket);
                models.add(model);
            }
        }
        return new BasePagingLoadResult<ModelTicket>(models, start, count);
    }

    public ArrayList<TicketType> getTicketTypes()
    {
        User curUser = getUser();
        if (curUser == null)
            return null;
        long customerID = getCustomerID(curUser);
        return DaoManager.getInstance().getTicketDao(customerID).getTicketTypes();
    }

    public PagingLoadResult<ModelTicketType> getTicketTypes(PagingLoadConfig config)
    {
        User curUser = getUser();
        if (curUser == null)
            return null;

        Map<String, Object> ps = config.getProperties();
        Map<String, String> params = new HashMap<String, String>();
        prop2params(params, ps);

        int offset = config.getOffset();
        int limit = config.getLimit();
        SimplePagingConfig pageCfg = new SimplePagingConfig();
        pageCfg.setOffset(offset);
        pageCfg.setLimit(limit);
        pageCfg.setParameters(params);

        long customerID = getCustomerID(curUser);
        // Only a caller with role 0 may name another customer through the "customerID" parameter.
        // Everyone else always sees their own types.
        if (params.get("customerID") != null && curUser.getRole() == 0)
        {
            customerID = Long.parseLong(params.get("customerID"));
        }

        List<ModelTicketType> models = new ArrayList<ModelTicketType>();

        List<TicketType> ticketTypes = new ArrayList<TicketType>();
        int count = DaoManager.getInstance().getTicketDao(customerID).getTicketTypes(pageCfg, ticketTypes);

        if (ticketTypes != null && ticketTypes.size() > 0)
        {
            ModelTicketType model;
            for (TicketType type : ticketTypes)
            {
                model = new ModelTicketType();
                model.setTicketType(type);
                models.add(model);
            }
        }
        return new BasePagingLoadResult<ModelTicketType>(models, offset, count);
    }

    /**
     * The type keeps a positive customer ID sent by the client, but it is stored through the
     * caller's own customer DAO.
     */
    public TicketType addTicketType(TicketType ticketType)
    {
        User curUser = getUser();
        if (curUser == null)
            return null;
        if (ticketType.getCustomerID() <= 0)
            ticketType.setCustomerID(getCustomerID(curUser));
        long customerID = getCustomerID(curUser);
        return DaoManager.getInstance().getTicketDao(customerID).addTicketType(ticketType);
    }

    public String deleteTicketType(TicketType ticketType)
    {
        User curUser = getUser();
        if (curUser == null)
            return "failed";
        long customerID = getCustomerID(curUser);
        return (DaoManager.getInstance().getTicketDao(customerID).deleteTicketType(ticketType.getID())) ? "succeed" : "failed";
    }

    /**
     * Has no user check. curUser goes to the DAO as given, so other server code can call it
     * without a request.
     */
    public static List<TicketType> getAllTicketTypes(long customerID, User curUser)
    {
        return DaoManager.getInstance().getTicketDao(customerID).getAllTicketTypes(curUser);
    }

    public Ticket getTicketSummary(long ticketID)
    {
        User curUser = getUser();
        if (curUser == null)
            return null;
        long customerID = getCustomerID(curUser);
        return DaoManager.getInstance().getTicketDao(customerID).getTicketSummary(ticketID);
    }

    /**
     * When the DAO finds nothing, an empty Ticket is returned instead of null. Null comes back
     * only when there is no user.
     */
    public Ticket getProblem(long ticketID)
    {
        User curUser = getUser();
        if (curUser == null)
            return null;
        long customerID = getCustomerID(curUser);
        Ticket problem = DaoManager.getInstance().getTicketDao(customerID)
                .getProblem(ticketID, curUser);
        if (problem == null)
            problem = new Ticket();
        return problem;
    }

    /**
     * The client properties become the DAO parameters through prop2params. The page reports the
     * DAO's total with the client's offset.
     */
    public PagingLoadResult<ModelTicket> getLinkedTickets(PagingLoadConfig config)
    {
        User curUser = getUser();
        if (curUser == null)
            return null;

        int start = config.getOffset();
        int limit = config.getLimit();

        Map<String, Object> ps = config.getProperties();
        Map<String, String> parameters = new HashMap<String, String>();
        prop2params(parameters, ps);

        SimplePagingConfig psc = new SimplePagingConfig();
        psc.setOffset(start);
        psc.setLimit(limit);
        psc.setParameters(parameters);

        List<Ticket> tickets = new ArrayList<Ticket>();
        List<ModelTicket> models = new ArrayList<ModelTicket>();

        long customerID = getCustomerID(curUser);
        int count = DaoManager.getInstance().getTicketDao(customerID).getLinkedTickets(psc, tickets);

        ModelTicket model;
        for (Ticket ticket : tickets)
        {
            model = new ModelTicket();
            model.setTicket(ticket);
            models.add(model);
        }
        return new BasePagingLoadResult<ModelTicket>(models, start, count);
    }

    public String linkToProblem(Ticket ticket)
    {
        User curUser = getUser();
        if (curUser == null)
            return "failed";

        long customerID = getCustomerID(curUser);

        return (DaoManager.getInstance().getTicketDao(customerID).linkToProblem(ticket, curUser)) ? "succeed" : "failed";
    }

    public String detachProblem(Ticket ticket)
    {
        User curUser = getUser();
        if (curUser == null)
            return "failed";

        long customerID = getCustomerID(curUser);

        return (DaoManager.getInstance().getTicketDao(customerID).detachProblem(ticket, curUser)) ? "succeed" : "failed";
    }

    public String removeSubCategory(TicketSubCategory subCategory)
    {
        User curUser = getUser();
        if (curUser == null)
            return "failed";

        long customerID = getCustomerID(curUser);
        return (DaoManager.getInstance().getCategoryDao(customerID).removeSubCategory(subCategory)) ? "succeed" : "failed";
    }

    public CustomAttribute addCustomAttribute(CustomAttribute attribute) throws Exception
    {
        User curUser = getUser();
        if (curUser == null)
            return null;
        long customerID = getCustomerID(curUser);
        attribute.setCustomerID(customerID);
        return DaoManager.getInstance().getTicketDao(customerID).addCustomAttribute(attribute);
    }

    public CustomAttribute updateCustomAttribute(CustomAttribute attribute) throws Exception
    {
        User curUser = getUser();
        if (curUser == null)
            return null;
        long customerID = getCustomerID(curUser);
        attribute.setCustomerID(customerID);
        return DaoManager.getInstance().getTicketDao(customerID).updateCustomAttribute(attribute);
    }

    /**
     * The same rules object is written twice: its general part through the customer DAO, then in
     * full through the ticket DAO, whose answer is returned. The customer ID from the session
     * overrides the one sent.
     */
    public String storeNotificationRules(NotificationRules notificationRules)
    {
        long customerID = getCustomerIDFromSession();
        notificationRules.setCustomerID(customerID);
        DaoManager.getInstance().getCustomerDao().updateGeneralNotificationRule(notificationRules);
        return DaoManager.getInstance().getTicketDao(customerID).storeNotificationRules(notificationRules);
    }

    /**
     * Ticket rules come from the ticket DAO. Three kinds of general notification, fetched by index
     * 0, 1 and 2, are then attached to the same object.
     */
    public NotificationRules getNotificationRules()
    {
        NotificationRules rules = DaoManager.getInstance().getTicketDao(getCustomerIDFromSession()).getNotificationRules();
        long customerID = getCustomerIDFromSession();
        rules.setResetPasswordNotifications(DaoManager.getInstance().getCustomerDao().getGeneralNotifications(customerID, 0));
        rules.setAccountRegisterNotifications(DaoManager.getInstance().getCustomerDao().getGeneralNotifications(customerID, 1));
        rules.setUserAddEmailNotifications(DaoManager.getInstance().getCustomerDao().getGeneralNotifications(customerID, 2));
        return rules;
    }

    /**
     * ruleID must name an SLA rule, or the cast fails. The page always starts at 0 and its total
     * equals the rows returned, so the client sees no further pages.
     */
    public PagingLoadResult<ModelTicket> getSLATickets(PagingLoadConfig config, final long ruleID)
    {
        long customerID = getCustomerIDFromSession();
        SLARule rule = (SLARule) DaoManager.getInstance().getTicketDao(customerID).getTicketRuler().getTicketRule(ruleID);
        SimplePagingConfig searchConfig = new SimplePagingConfig();
        searchConfig.setLimit(config.getLimit());
        searchConfig.setOffset(config.getOffset());
        Map<String, String> parameters = new HashMap<String, String>();
        prop2params(parameters, config.getProperties());
        searchConfig.setParameters(parameters);
        List<Ticket> tickets = DaoManager.getInstance().getTicketDao(customerID).getTicketRuler().getSLATickets(rule, searchConfig);

        List<ModelTicket> models = new ArrayList<ModelTicket>();
        ModelTicket model;
        for (Ticket ticket : tickets)
        {
            model = new ModelTicket();
            model.setTicket(ticket);
            models.add(model);
        }
        return new BasePagingLoadResult<ModelTicket>(models, 0, models.size());
    }

    public String deleteCategory(TicketCategoryBase category)
    {
        User curUser = getUser();
        if (curUser == null)
            return "failed";
        long customerID = getCustomerID(curUser);
        return (DaoManager.getInstance().getCategoryDao(customerID).deleteCategory(category)) ? "succeed" : "failed";
    }

    public String activeCategory(TicketCategoryBase category)
    {
        User curUser = getUser();
        if (curUser == null)
            return "failed";
        long customerID = getCustomerID(curUser);
        return (DaoManager.getInstance().getCategoryDao(customerID).activeCategory(category)) ? "succeed" : "failed";
    }

    /**
     * Without a "condition" property this falls back to getTickets. With one, the Lucene index is
     * searched, and a ticket ID named by the condition is loaded directly and put first. For
     * example, 5 hits plus ticket 9 give a total of 6, and a failed search (-1) plus that ticket
     * gives 1. Any exception is logged and gives null.
     */
    public PagingLoadResult<ModelTicket> advancedSearch(final PagingLoadConfig config)
    {
        try
        {
            User curUser = getUser();
            if (curUser == null)
                return null;

            int start = config.getOffset();
            int limit = config.getLimit();

            Map<String, Object> map = config.getProperties();

            Map<String, String> parameters = new HashMap<String, String>();
            parameters.put("user", curUser.getName());

            SimplePagingConfig pcfg = new SimplePagingConfig();
            pcfg.setOffset(start);
            pcfg.setLimit(limit);
            pcfg.setParameters(parameters);

            List<Ticket> tickets = new ArrayList<Ticket>();
            int count = 0;
            if (map != null)
            {
                prop2params(parameters, map);

                TicketSearchCondition condition = (TicketSearchCondition) map.get("condition");
                if (condition == null)
                {
                    return getTickets(config);
                } else
                {
                    count = searchTicketsIndexed(pcfg, tickets, condition, curUser);
                    long ticketID = condition.getConditionTicketId();
                    if (ticketID != -1)
                    {
                        long customerID = getCustomerID(curUser);
                        Ticket ticket = DaoManager.getInstance().getTicketDao(customerID).getTicket(ticketID, null);
                        if (ticket != null)
                        {
                            tickets.add(0, ticket);
                            if (count > 0)
                                count++;
                            else
                                count = 1;
                        }
                    }
                }
            }

            List<ModelTicket> models = new ArrayList<ModelTicket>();
            ModelTicket model;
            for (Ticket ticket : tickets)
            {
                model = new ModelTicket();
                model.setTicket(ticket);
                models.add(model);
            }
            return new BasePagingLoadResult<ModelTicket>(models, start, count);
        } catch (Exception e)
        {
            _logger.error("", e);
        }
        return null;
    }

    public TimeSpent modifyCommentTimeSpend(final TimeSpent spent)
    {
        User curUser = getUser();
        if (curUser == null)
            return null;
        long customerID = getCustomerID(curUser);
        return DaoManager.getInstance().getTicketDao(customerID).modifyCommentSpendTime(spent);
    }

    public ArrayList<TimeSpent> getTimeSpendHistory(final TicketComment comment)
    {
        User curUser = getUser();
        if (curUser == null)
            return null;
        long customerID = getCustomerID(curUser);
        return DaoManager.getInstance().getTicketDao(customerID).getTimeSpendHistory(comment);
    }

    /**
     * An ID is assigned before the insert so that the draft's attachments can be copied to the
     * ticket's storage first. If copying fails, nothing is stored and null is returned.
     */
    public Ticket addTicketFromDraft(final ArrayList<Attach> attaches, final Ticket ticket)
    {
        User curUser = getUser();
        if (curUser == null)
            return null;
        long customerID = getCustomerID(curUser);
        if (ticket.getCustomerID() == -1)
            ticket.setCustomerID(customerID);
        if (ticket.getID() == -1)
            ticket.setID(Dao.nextID());
        boolean copied = TicketFile.copyAttachments(ticket, attaches);
        if (copied)
        {
            return addTicket(ticket);
        }
        return null;
    }

    /**
     * The closed check runs before copying attachments, so a closed ticket receives no files.
     * replyTicket then repeats the check and performs the chosen mode.
     */
    public TicketComment replyTicketFromDraft(final ArrayList<Attach> attaches, TicketComment comment, int commentType) throws Exception
    {
        User curUser = getUser();
        if (curUser == null)
            return null;
        long customerID = getCustomerID(curUser);

        if (DaoManager.getInstance().getTicketDao(customerID).ticketClosed(comment.getTicketID()))
            throw new Exception("ticket_closed");

        if (comment.getCommenter() == null)
            comment.setCommenter(curUser);
        boolean copied = TicketFile.copyAttachments(comment, attaches);
        if (copied)
        {
            return replyTicket(comment, commentType);
        }
        return null;
    }

    public TicketComment getTicketComment(long commentID)
    {
        User curUser = getUser();
        if (curUser == null)
            return null;
        long customerID = getCustomerID(curUser);
        return DaoManager.getInstance().getTicketDao(customerID).getTicketComment(commentID);
    }

    /**
     * Runs only a rule owned by the caller's customer, on a minimum-priority background thread.
     * The call returns at once and reports nothing back.
     */
    public void runRule(final TicketRule rule)
    {
        User curUser = getUser();
        if (curUser == null || rule == null)
            return;
        final long customerID = getCustomerID(curUser);
        if (rule.getCustomerID() != customerID)
            return;
        Thread t = new Thread(new Runnable()
        {
            public void run()
            {
                DaoManager.getInstance().getTicketDao(customerID).getTicketRuler().run(rule);
            }
        });
        t.setPriority(Thread.MIN_PRIORITY);
        t.start();
    }

    /**
     * Gives a new ticket an ID and a customer so its attachments can be copied. The ticket comes
     * back only when the copy succeeds and is not stored here.
     */
    public Ticket moveTempAttachToTicket(final Ticket ticket, final ArrayList<Attach> attachs)
    {
        User curUser = getUser();
        if (curUser == null)
            return null;
        long customerID = getCustomerID(curUser);
        if (ticket.getID() == -1)
            ticket.setID(Dao.nextID());
        if (ticket.getCustomerID() == -1)
            ticket.setCustomerID(customerID);
        return TicketFile.copyAttachments(ticket, attachs) ? ticket : null;
    }

    /**
     * Same as moveTempAttachToTicket, but for a comment. Only a missing commenter is filled in
     * before copying.
     */
    public TicketComment moveTempAttachToComment(final TicketComment comment, final ArrayList<Attach> attachs)
    {
        User curUser = getUser();
        if (curUser == null)
            return null;
        if (comment.getCommenter() == null)
            comment.setCommenter(curUser);
        return TicketFile.copyAttachments(comment, attachs) ? comment : null;
    }

    /**
     * Returns null rather than "failed" when there is no user, as markTicket and emptyFolder also
     * do.
     */
    public String markFolderAsRead(TicketLabel label, boolean isRead)
    {
        User curUser = getUser();
        if (curUser == null)
            return null;
        long customerID = getCustomerID(curUser);
        if (DaoManager.getInstance().getTicketDao(customerID).markFolderAsRead(label, isRead, curUser))
        {
            return "succeed";
        } else
        {
            return "failed";
        }
    }

    public String markTicket(long ticketId, boolean hot)
    {
        User curUser = getUser();
        if (curUser == null)
            return null;
        long customerID = getCustomerID(curUser);
        return DaoManager.getInstance().getTicketDao(customerID).markTicket(ticketId, hot) ? "succeed" : "failed";
    }

    public String emptyFolder(TicketLabel label)
    {
        User curUser = getUser();
        if (curUser == null)
            return null;
        long customerID = getCustomerID(curUser);
        if (DaoManager.getInstance().getTicketDao(customerID).emptyFolder(label))
        {
            return "succeed";
        } else
        {
            return "failed";
        }
    }

    /**
     * Sorts by the requested field as a long, descending for "desc", with "createDate" mapped to
     * the index field "create_date". It pages by taking hits start up to start plus limit, capped
     * at the hit total, so start 20, limit 10 and 25 hits read hits 20 to 24. Each hit's stored
     * "id" loads a ticket summary, and a summary that no longer exists lowers the returned total.
     * Any failure returns -1.
     */
    private int searchTicketsIndexed(SimplePagingConfig config, List<Ticket> tickets, TicketSearchCondition condition, User curUser)
    {
        int totalLength = -1;
        int start = config.getOffset();
        int limit = config.getLimit();
        String sortField = config.getParameter("sortField");
        String sortDir = config.getParameter("sortDir");
        Sort sort = null;
        if (sortField != null)
        {
            if ("createDate".equals(sortField))
                sortField = "create_date";
            boolean isReverse = "desc".equalsIgnoreCase(sortDir);
            sort = new Sort(new SortField(sortField, SortField.LONG, isReverse));
        }
        IndexSearcher searcher = null;
        try
        {
            // The index and the DAO are chosen by the user's own customer ID, not by
            // getCustomerID.
            searcher = Indexer.getTicketIndexer(curUser.getCustomerID()).createSearcher();
            TopDocs topDocs = Indexer.TicketIndexer.search(searcher, condition, curUser, sort);
            totalLength = topDocs.totalHits;
            TicketDao dao = DaoManager.getInstance().getTicketDao(curUser.getCustomerID());
            Ticket ticket;
            Document doc;
            long ticketID;
            int end = Math.min(start + limit, topDocs.totalHits);
            // scoreDocs는 배렬이다.
            for (int i = start; i < end; i++)
            {
                doc = searcher.doc(topDocs.scoreDocs[i].doc);
                ticketID = Long.parseLong(doc.get("id"));
                ticket = dao.getTicketSummary(ticketID);
                if (ticket != null)
                    tickets.add(ticket);
                else
                    totalLength--;
            }
        } catch (IOException e)
        {
            _logger.error("lucene search io", e);
            totalLength = -1;
        } catch (Exception e)
        {
            _logger.error("lucene search", e);
            totalLength = -1;
        } finally
        {
            // The searcher is closed whether the search succeeded or not. A failing close is only
            // logged and does not change the returned total.
            if (searcher != null)
            {
                try
                {
                    searcher.close();
                } catch (IOException e)
                {
                    _logger.error("", e);
                }
            }
        }
        return totalLength;
    }
}
