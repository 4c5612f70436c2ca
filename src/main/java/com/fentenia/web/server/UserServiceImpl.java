/*
 * Server-side RPC service for user administration, user e-mail addresses, drafts, sent mails,
 * ticket templates and ticket views, with data kept apart per customer. Most methods first fetch
 * the current user with getUser(), return null or "failed" when there is none, derive a customer
 * ID, and pass the work to the per-customer user DAO from DaoManager. Lists sent back to the GXT
 * client are wrapped in model objects, and paged lists also go into BasePagingLoadResult. Plain
 * outcomes are the strings "succeed" and "failed", while limit and self-deletion violations are
 * thrown as exceptions carrying message keys such as "exceed_max_users". resendValidationMail
 * sends its mail on a separate thread, so the call returns before delivery.
 */
package com.fentenia.web.server;

import com.common.client.data.SMTPSettings;
import com.common.client.data.UserEmail;
import com.common.client.ui.ModelUserEmail;
import com.common.server.CommonServlet;
import com.common.server.DBUtils;
import com.common.server.MailSender;
import com.common.server.ServerUtils;
import com.common.utils.StringUtils;
import com.extjs.gxt.ui.client.data.BasePagingLoadResult;
import com.extjs.gxt.ui.client.data.PagingLoadConfig;
import com.extjs.gxt.ui.client.data.PagingLoadResult;
import com.fentenia.data.Draft;
import com.fentenia.data.DraftAttach;
import com.fentenia.data.EmailNotification;
import com.fentenia.data.Sent;
import com.fentenia.data.SimplePagingConfig;
import com.fentenia.data.TempAttach;
import com.fentenia.data.TicketTemplate;
import com.fentenia.data.TicketView;
import com.fentenia.data.User;
import com.fentenia.data.UserSearchCondition;
import com.fentenia.server.DaoManager;
import com.fentenia.server.ServerSettings;
import com.fentenia.server.TicketFile;
import com.fentenia.util.SimpleEncrypt;
import com.fentenia.web.client.UserService;
import com.fentenia.web.client.data.ModelSent;
import com.fentenia.web.client.data.ModelUser;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * getUser, getCustomerID, getCustomerIDFromSession, canAccess, prop2params and _logger are
 * inherited rather than declared here, so each method's access rules depend on how those inherited
 * helpers behave.
 */
public class UserServiceImpl extends RemoteServiceBase implements UserService
{
    /**
     * Return users of the paging load configuration.
     */
    @Override
    public PagingLoadResult<ModelUser> getUsers(PagingLoadConfig config)
    {
        // With no current user the client gets null rather than an empty page.
        User user = getUser();
        if (user == null) {
            return null;
        }

        try
        {
            // The GXT offset and limit are copied into a SimplePagingConfig, which is the type the
            // DAO accepts, together with the request parameters built below.
            int offset = config.getOffset();
            int limit = config.getLimit();

            HashMap<String, String> params = new HashMap<String, String>();
            Map<String, Object> props = config.getProperties();
            // prop2params copies the load config's properties into params, which then travel to
            // the DAO inside the paging config.
            prop2params(params, props);

            SimplePagingConfig pc = new SimplePagingConfig();
            pc.setOffset(offset);
            pc.setLimit(limit);
            pc.setParameters(params);

            // condition stays null when the config has no properties; a "condition" property of
            // any other type fails the cast, and the catch below turns that into a null result.
            UserSearchCondition condition = null;
            if (props != null) {
                condition = (UserSearchCondition)props.get("condition");
            }

            long customerID = getCustomerID(user);
            ArrayList<User> userList = new ArrayList<User>();
            // The DAO fills userList in place with the requested page, and its return value
            // becomes the total length reported to the paging grid.
            int totalLength = DaoManager.getInstance().getUserDao(customerID).getUsers(
                    pc, userList, condition);

            // Convert to models.
            ArrayList<ModelUser> models = new ArrayList<ModelUser>();
            if (userList.size()>0) {
                for (User tmpuser : userList) {
                    ModelUser model = new ModelUser();
                    model.setUser(tmpuser);
                    models.add(model);
                }
            }

            return new BasePagingLoadResult<ModelUser>(models, offset, totalLength);
        }
        catch (Exception e) {
            // Any exception is logged and falls through to null, so the client sees the same
            // result as when there is no current user.
            _logger.error("UserServiceImpl.getUsers", e);
        }

        return null;
    }

    /**
     * Add a new user to database. If contact, don't worry about the staffs left.
     * @param newUser
     * @return
     * @throws Exception
     */
    @Override
    public User addUser(User newUser) throws Exception
    {
        User user = getUser();
        if (user == null) {
            return null;
        }

        // A caller with a non-zero role can only add users to their own customer; role 0 keeps
        // whatever customer ID newUser already carries.
        if (user.getRole() != 0) {
            newUser.setCustomerID(user.getCustomerID());
        }

        // Role 0 in the hosted edition adds the user without checking the staffs left.
        if (user.getRole() == 0 && CommonServlet.getConfig().isHostedEdition()) {
            return DaoManager.getInstance().getUserDao(newUser.getCustomerID()).addUser(newUser, user);
        }

        // If add a technician, must be sure the staffs not exceed the max.
        if (!newUser.isEndUser()) {
            // Only non-end users count against the staff limit: a remaining count of zero or less
            // for the target customer blocks the add, while end users skip the check.
            int StaffLeft = DaoManager.getInstance().getUserDao(newUser.getCustomerID()).getStaffLeft();
            if (StaffLeft <= 0) {
                // Exceed the max users!
                throw new Exception("exceed_max_users");
            }
        }

        // The DAO receives the current user as well as the new one, and its returned User is
        // passed straight back to the client.
        return DaoManager.getInstance().getUserDao(newUser.getCustomerID()).addUser(newUser, user);
    }

    /**
     * Delete a list of users from database. return "succeed" if succeeded, otherwise "failed".
     * @param users The list of users to remove.
     */
    @Override
    public String deleteUsers(ArrayList<User> users) throws Exception
    {
        // An empty or null list counts as success without even looking up the current user.
        if (users == null || users.size() == 0) {
            return "succeed";
        }

        // The current log-in user is taken out of the deleting list.
        User user = getUser();
        if (user == null) {
            return "failed";
        }

        // List.remove relies on User.equals and removes only the first match, mutating the
        // caller's list. A list holding only the current user becomes empty and raises the
        // self-delete error, while in a mixed list the current user is silently skipped.
        users.remove(user);
        if (users.size() == 0) {
            throw new Exception("user_delete_yourself");
        }

        if (DaoManager.getInstance().getUserDao(getCustomerID(user)).deleteUsers(users, user)) {
            return "succeed";
        } else {
            return "failed";
        }
    }

    /**
     * Delete a user, return "succeed" if succeed, otherwise "failed".
     * @param toDelete
     * @return
     * @throws Exception When the user to delete is the same as the current user.
     */
    @Override
    public String deleteUser(User toDelete) throws Exception
    {
        if (toDelete == null) {
            return "failed";
        }

        User user = getUser();
        if (user == null) {
            return "failed";
        }

        // Self-deletion is detected by equal customer IDs plus equal names, not by user id.
        if (toDelete.getCustomerID()==user.getCustomerID() &&
            user.getName().equals(toDelete.getName())) {
            throw new Exception("user_delete_yourself");
        }
        // The DAO is chosen by the customer ID of the user being deleted, not by the current
        // user's.
        if (DaoManager.getInstance().getUserDao(toDelete.getCustomerID()).deleteUser(toDelete, user)) {
            return "succeed";
        } else {
            return "failed";
        }
    }

    /**
     * Change current user's password. 
     */
    @Override
    public String changePassword(String[] passwords)
    {
        // The array must hold the old, new and confirmation passwords in that order; any other
        // length returns null.
        if (passwords.length != 3)
            return null;

        User user = getUser();
        if (user == null) {
            return null;
        }
        String oldPswd = passwords[0];
        String newPswd = passwords[1];
        String confirmPswd = passwords[2];

        // Every failure path returns null: a wrong old password, a mismatched confirmation, or a
        // failed save below.
        if (!user.getPassword().equals(oldPswd)) {
            return null;
        }
        
        if (!newPswd.equals(confirmPswd)) {
            return null;
        }

        user.setPassword(newPswd);
        User modified = DaoManager.getInstance().getUserDao(user.getCustomerID()).changePassword(user);
        if (modified != null) {
            // On success the reply is the saved name and password joined by a tab and passed
            // through SimpleEncrypt.strCode.
            return SimpleEncrypt.getInstance().strCode(modified.getName()+"\t"+modified.getPassword());
        } else {
            return null;
        }
    }
    
    /**
     * Stringify the int result. Returns null when there is no session user.
     */
    @Override
    public String getNumTickets(long numTickets)
    {
        User user = getUser();
        if (user == null) {
            return null;
        }
        
        long customerID = getCustomerID(user);
        // The DAO returns an int, which is converted to text for the client.
        int num = DaoManager.getInstance().getUserDao(customerID).getNumTickets(numTickets);
        return String.valueOf(num);
    }

    /**
     * Return the user with the given name otherwise null.
     */
    @Override
    public User getUser(String name)
    {
        // Unlike the other methods there is no current-user check here; the customer ID comes from
        // getCustomerIDFromSession.
        long customerID = getCustomerIDFromSession();
        return DaoManager.getInstance().getUserDao(customerID).getUser(name);
    }

    @Override
    public String test(UserSearchCondition cond)
    {
        return null;
    }

    /**
     * Modify a user.
     * @throws Exception
     */
    @Override
    public User modifyUser(User user) throws Exception
    {
        User sessUser = getUser();
        if (sessUser == null) {
            return null;
        }

        // For an active agent in the hosted edition, check whether exceed users limit or not.
        if (user.isEndUser() == false && user.isSuspended() == false && 
            CommonServlet.getConfig().isHostedEdition()==true) {

            long customerID = user.getCustomerID();
            // A customer whose edition value is 3 skips the limit check entirely.
            int edition = DaoManager.getInstance().getCustomerDao().getCustomer(customerID).getEdition();
            if (edition != 3) {
                // Active agents are counted without the user being modified, so re-saving an agent
                // who is already active is not counted twice. For example, with a maximum of 5,
                // four other active agents allow the save, while five reject it.
                int allowSize = DaoManager.getInstance().getUserDao(customerID).countActiveAgentsExclude(user.getId());
                int maxStaffCount = DaoManager.getInstance().getPrefDao(customerID).getMaxStaffCount();

                _logger.info("active users: "+allowSize+", allow users: " + maxStaffCount);
                if (allowSize >= maxStaffCount) {
                    // Exceed the max users!
                    throw new Exception("exceed_max_users");
                }
            }
        }

        // sessUser only gates the call; the DAO is chosen by the modified user's own customer ID.
        return DaoManager.getInstance().getUserDao(user.getCustomerID()).modifyUser(user);
    }

    /**
     * Update the photo of the current user.
     */
    @Override
    public String updatePhoto(String encodedPhoto)
    {
        User user = getUser();
        if (user == null) {
            return "failed";
        }

        // The encoded photo is stored as given under the current user's name.
        if (DaoManager.getInstance().getUserDao(user.getCustomerID()).updatePhoto(user.getName(), encodedPhoto)) {
            return "succeed";
        } else
            return "failed";
    }

    /**
     * Return technician models.
     */
    @Override
    public ArrayList<ModelUser> getAllTechnicians()
    {
        User user = getUser();
        if (user == null) {
            return null;
        }

        long customerID = getCustomerID(user);
        // The DAO is picked by the user's own customer ID, while the filter argument comes from
        // getCustomerID(user).
        ArrayList<User> users = DaoManager.getInstance().getUserDao(user.getCustomerID()).getAllTechnicians(customerID);
        ArrayList<ModelUser> models = new ArrayList<ModelUser>();
        for (User tmpUser : users)
        {
            ModelUser model = new ModelUser();
            model.setUser(tmpUser);
            models.add(model);
        }

        return models;
    }
    
    /**
     * Get user's e-mail list.
     */
    @Override
    public ArrayList<ModelUserEmail> getEmails(User user)
    {
        // Access is decided by canAccess on the target user's customer ID, not by a current-user
        // lookup.
        if (user == null || !canAccess(user.getCustomerID())) {
            return null;
        }
        
        ArrayList<UserEmail> emails = DaoManager.getInstance().getUserDao(user.getCustomerID()).getUserEmails(user.getId());
        ArrayList<ModelUserEmail> modelEmails = new ArrayList<ModelUserEmail>();
        // A null or empty DAO result both give an empty list rather than null.
        if (emails != null && emails.size()>0) {
            for (UserEmail email : emails) {
                ModelUserEmail m = new ModelUserEmail();
                m.setUserEmail(email);
                modelEmails.add(m);
            }
        }
        
        return modelEmails;
    }

    /**
     * Add new email to user.
     * @return succeed or failed.
     * @throws Exception
     */
    @Override
    public String addUserEmail(User user, String email) throws Exception
    {
        if (user == null || !canAccess(user.getCustomerID())) {
            return "failed";
        }
        // Blank addresses are rejected, but a non-blank address is stored untrimmed.
        if (email == null || email.trim().length()==0) {
            return "failed";
        }
        
        UserEmail userEmail = new UserEmail();
        userEmail.setEmail(email);
        userEmail.setCustomerID(user.getCustomerID());
        userEmail.setUser(user.getId());
        
        // The validation mail is sent only after the DAO stores the address. Its outcome is
        // ignored, so "succeed" is returned even when no primary SMTP is set.
        if (DaoManager.getInstance().getUserDao(user.getCustomerID()).addUserEmail(userEmail)!=null) {
            resendValidationMail(userEmail);
            return "succeed";
        }
        else {
            return "failed";
        }
    }

    /**
     * Delete the user email from database.
     * @param userEmail
     * @return
     */
    @Override
    public String deleteUserEmail(UserEmail userEmail)
    {
        if (!canAccess(userEmail.getCustomerID())) {
            return "failed";
        }
        if (DaoManager.getInstance().getUserDao(userEmail.getCustomerID()).deleteUserEmail(userEmail)) {
            return "succeed";
        }
        else {
            return "failed";
        }
    }

    /**
     * Make user.email as primary.
     * @param userEmail
     * @return
     */
    @Override
    public String setPrimaryEmail(UserEmail userEmail)
    {
        if (!canAccess(userEmail.getCustomerID())) {
            return "failed";
        }
        if (DaoManager.getInstance().getUserDao(userEmail.getCustomerID()).setPrimaryEmail(userEmail)) {
            return "succeed";
        }
        else {
            return "failed";
        }
    }
    
    /**
     * Re-send e-mail to user to confirm. Return "succeed" if can send, otherwise "failed".
     * @param email User's email to be validated.
     * @return
     */
    @Override
    public String resendValidationMail(final UserEmail email)
    {
        if (email == null || email.getEmail() == null) {
            return "failed";
        }
        
        // The primary SMTP settings come from the customer DAO without using the e-mail's customer
        // ID.
        final SMTPSettings stmpSetting = DaoManager.getInstance().getCustomerDao().getPrimarySMTP();
        if (stmpSetting == null) {
            // Not specify the primary STMP yet, cannot re-send email-validate e-mail.
            return "failed";
        }

        // The language is read on the request thread because getThreadLocalRequest is bound to
        // that thread and is not reachable from the worker thread started below.
        final String language = getThreadLocalRequest().getLocale().getLanguage();
        // The owner is looked up by the user id stored on the e-mail record.
        final User user = DaoManager.getInstance().getUserDao(email.getCustomerID()).getUser(email.getUser());
        if (user == null) {
            return "failed";
        }

        // Sending runs on a new thread, so "succeed" only means the mail was handed off; errors
        // inside run() never reach the caller.
        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                MailSender sender = new MailSender(stmpSetting);
                String[] to = new String[] { email.getEmail() };
                // Get notification setting based on message type & locale.
                EmailNotification notification = DaoManager.getInstance().getCustomerDao().
                        getGeneralNotifications(email.getCustomerID(), 2).get(language);
                String content = notification.getContent();
                String serverHome = ServerSettings.getInstance().getServerHome();

                // The key is customer ID, user ID, address and the current time in milliseconds,
                // joined by tabs, then passed through SimpleEncrypt.strCode.
                String key = "" + email.getCustomerID() + "\t" + email.getUser()
                        + "\t" + email.getEmail() + "\t" + (new Date()).getTime();
                key = SimpleEncrypt.getInstance().strCode(key);
                
                try {
                    // URL encoding lets the encoded key travel as the k query parameter; the catch
                    // leaves the key unencoded.
                    key = URLEncoder.encode(key, "UTF-8");
                }
                catch (UnsupportedEncodingException e) {
                    _logger.error("", e);
                }

                String url = serverHome + "helpdesk.html?act=ev&k=" + key;
                // Only customer IDs above zero append a c parameter with the customer's URL tail;
                // customer 0 gets a link without it.
                if (email.getCustomerID() > 0) {
                    url += "&c=" + DBUtils.getCustomer(email.getCustomerID()).getUrlTail();
                }
                // The $url and $user placeholders in the template are filled in, and the mail is
                // sent as UTF-8 HTML.
                content = ServerUtils.replaceURL(content, "$url", url);
                content = StringUtils.replaceString(content, "$user", user.getName());
                sender.sendMail(to, notification.getSubject(), content, "text/html;charset=UTF-8");
            }
        }).start();
        
        return "succeed";
    }

    /**
     * Add a new ticket template to database.
     * @param ticketTemplate
     * @return If have session, return the template added.
     */
    @Override
    public TicketTemplate addTicketTemplate(TicketTemplate ticketTemplate)
    {
        User user = getUser();
        if (user == null) {
            return null;
        }
        
        long customerID = getCustomerID(user);
        // The DAO receives the current user along with the template.
        return DaoManager.getInstance().getUserDao(customerID).addTicketTemplate(ticketTemplate, user);
    }
    
    /**
     * Add/edit a draft.
     */
    @Override
    public Draft addDraft(Draft draft, boolean edit)
    {
        User user = getUser();
        if (user == null) {
            return null;
        }
        
        long customerID = getCustomerID(user);
        // The edit flag alone chooses between updating an existing draft and inserting a new one.
        if (edit) {
            return DaoManager.getInstance().getUserDao(customerID).editDraft(draft, user);
        }
        else {
            return DaoManager.getInstance().getUserDao(customerID).addDraft(draft, user);
        }
    }

    /**
     * Get draft list of current user.
     */
    @Override
    public ArrayList<Draft> getDrafts()
    {
        User user = getUser();
        if (user == null) {
            return null;
        }
        
        long customerID = getCustomerID(user);
        // Drafts are fetched for the current user within that user's customer.
        return DaoManager.getInstance().getUserDao(customerID).getDrafts(user);
    }
    
    /**
     * Delete a draft.
     * @param draft
     * @return
     */
    @Override
    public String deleteDraft(Draft draft)
    {
        User user = getUser();
        if (user == null) {
            return "failed";
        }
        
        long customerID = getCustomerID(user);
        // The current user only gates access and selects the customer DAO; the draft itself is
        // passed through unchanged.
        if (DaoManager.getInstance().getUserDao(customerID).deleteDraft(draft)) {
            return "succeed";
        } else {
            return "failed";
        }
    }

    /**
     * Batch delete drafts.
     * @param drafts
     * @return
     */
    @Override
    public String deleteDrafts(ArrayList<Draft> drafts)
    {
        User user = getUser();
        if (user == null) {
            return "failed";
        }
        
        long customerID = getCustomerID(user);
        // All drafts go to the DAO in one call, and its single boolean decides the reply.
        if (DaoManager.getInstance().getUserDao(customerID).deleteDrafts(drafts)) {
            return "succeed";
        } else {
            return "failed";
        }
    }

    @Override
    public PagingLoadResult<ModelSent> getSentMails(PagingLoadConfig config)
    {
        User user = getUser();
        if (user == null) {
            return null;
        }
        
        long customerID = getCustomerID(user);
        SimplePagingConfig pc = new SimplePagingConfig();
        // Only offset and limit are copied here; unlike getUsers, no config properties reach the
        // DAO.
        pc.setLimit(config.getLimit());
        pc.setOffset(config.getOffset());
        
        ArrayList<Sent> sentMails = new ArrayList<Sent>();
        ArrayList<ModelSent> modelSents = new ArrayList<ModelSent>();
        // The DAO fills sentMails and returns the total count; models are built only when that
        // total is positive.
        int totalNumOfMails = DaoManager.getInstance().getUserDao(customerID).getSentMails(pc, sentMails, user);
        if (totalNumOfMails > 0) {
            for (Sent sent : sentMails) {
                ModelSent model = new ModelSent();
                model.setSent(sent);
                modelSents.add(model);
            }
        }
        
        // The offset is taken from the original GXT config, matching the value passed to the DAO.
        return new BasePagingLoadResult<ModelSent>(modelSents, config.getOffset(), totalNumOfMails);
    }

    @Override
    public String deleteSentMails(ArrayList<Long> sents)
    {
        User user = getUser();
        if (user == null) {
            // This method returns null rather than "failed" when there is no current user.
            return null;
        }
        
        long customerID = getCustomerID(user);
        if (DaoManager.getInstance().getUserDao(customerID).deleteSentMails(sents)) {
            return "succeed";
        } else {
            return "failed";
        }
    }

    @Override
    public String deleteSentMail(long id)
    {
        // A single id is wrapped in a list so it follows the batch path, including the null reply
        // when there is no current user.
        ArrayList<Long> temp = new ArrayList<Long>();
        temp.add(id);
        return deleteSentMails(temp);
    }
    
    /**
     * Move temp attach files to draft.
     * @param tempAttachs
     * @param draft
     * @return
     */
    public ArrayList<DraftAttach> moveTempAttachToDraft(ArrayList<TempAttach> tempAttachs, Draft draft)
    {
        User user = getUser();
        if (user == null) {
            return null;
        }

        // The file move is delegated to TicketFile, scoped to the current user's customer ID.
        return TicketFile.moveTempAttachToDraft(getCustomerID(user), draft, tempAttachs);
    }

    /**
     * Return all the ticket templates.
     * @param hasSharedScope Whether include the templates in SHARED scope.
     */
    @Override
    public ArrayList<TicketTemplate> getTicketTemplates(boolean hasSharedScope)
    {
        User user = getUser();
        if (user == null) {
            return null;
        }
        
        // This delegates to the static overload, passing the current user's customer ID.
        return getTicketTemplates(hasSharedScope, getCustomerID(user), user);
    }
    
    /**
     * 
     * @param hasSharedScope
     * @param customerID
     * @param user
     * @return
     */
    public static ArrayList<TicketTemplate> getTicketTemplates(boolean hasSharedScope, long customerID, User user)
    {
        // The static overload needs no current user; the caller supplies the customer ID and user,
        // so other server code can use it.
        return DaoManager.getInstance().getUserDao(customerID).getTicketTemplates(user, hasSharedScope);
    }

    /**
     * Delete a template from database.
     * @param id The ticket template ID.
     * @return
     */
    @Override
    public String deleteTicketTemplate(long id)
    {
        User user = getUser();
        if (user == null) {
            return "failed";
        }
        
        long customerID = getCustomerID(user);
        // Deletion is by template id alone, inside the current user's customer DAO.
        if (DaoManager.getInstance().getUserDao(customerID).deleteTicketTemplate(id)) {
            return "succeed";
        } else {
            return "failed";
        }
    }
    
    /**
     * Delete ticket templates.
     * @param ids
     * @return Succeed or not.
     */
    @Override
    public String deleteTicketTemplates(ArrayList<Long> ids)
    {
        User user = getUser();
        if (user == null) {
            return "failed";
        }
        
        long customerID = getCustomerID(user);
        // All ids go to the DAO in one call, and its single boolean decides the reply.
        if (DaoManager.getInstance().getUserDao(customerID).deleteTicketTemplates(ids)) {
            return "succeed";
        } else {
            return "failed";
        }
    }
    
    /**
     * Return all the ticket views.
     * @param hasSharedScope Whether include the views in SHARED scope.
     * @return Ticket list or null. 
     */
    public ArrayList<TicketView> getTicketViews(boolean hasSharedScope)
    {
        User user = getUser();
        if (user == null) {
            return null;
        }
        
        // Like getTicketTemplates, the instance method gates on the current user and then calls
        // the static overload.
        return getTicketViews(hasSharedScope, getCustomerID(user), user);
    }
    
    /**
     * Internal used by others.
     * 
     * @param hasSharedScope
     * @param customerID
     * @param user
     * @return
     */
    public static ArrayList<TicketView> getTicketViews(boolean hasSharedScope, long customerID, User user) 
    {
        // No current-user check happens here; scoping rests on the customer ID and user the caller
        // passes in.
        return DaoManager.getInstance().getUserDao(customerID).getTicketViews(user, hasSharedScope);
    }
    
    /**
     * Add new ticket view into db.
     * @param ticketView
     */
    @Override
    public TicketView addTicketView(TicketView ticketView)
    {
        User user = getUser();
        if (user == null) {
            return null;
        }
        
        long customerID = getCustomerID(user);
        // The DAO receives the current user along with the new view and returns the stored view.
        return DaoManager.getInstance().getUserDao(customerID).addTicketView(ticketView, user);
    }
    
    /**
     * Delete a ticket view from database.
     * @param viewID
     */
    @Override
    public String deleteTicketView(long viewID)
    {
        User user = getUser();
        if (user == null) {
            return "failed";
        }
        
        long customerID = getCustomerID(user);
        // Deletion is by view id alone, inside the current user's customer DAO.
        if (DaoManager.getInstance().getUserDao(customerID).deleteTicketView(viewID)) {
            return "succeed";
        } else {
            return "failed";
        }
    }
    
    /**
     * Modify a ticket view.
     * @param original
     * @return The modified after save to db.
     */
    @Override
    public TicketView modifyTicketView(TicketView original)
    {
        User user = getUser();
        if (user == null) {
            return null;
        }
        
        long customerID = getCustomerID(user);
        // The DAO saves the view with the current user and returns the stored result, or null when
        // there is no current user.
        return DaoManager.getInstance().getUserDao(customerID).modifyTicketView(original, user);
    }
}
