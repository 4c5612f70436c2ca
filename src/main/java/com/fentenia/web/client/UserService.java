/*
 * Declares the synchronous GWT RPC contract for user accounts, user email addresses, ticket
 * templates, ticket views, drafts and sent mail. The server implements these methods, and the
 * client calls them through UserServiceAsync, which must list each one with the same name and
 * parameters plus a trailing callback. Many operations report their outcome as a String, whose
 * values are defined by the implementation.
 */
package com.fentenia.web.client;

import com.common.client.data.UserEmail;
import com.common.client.ui.ModelUserEmail;
import com.extjs.gxt.ui.client.data.PagingLoadConfig;
import com.extjs.gxt.ui.client.data.PagingLoadResult;
import com.google.gwt.user.client.rpc.RemoteService;
import com.fentenia.data.Draft;
import com.fentenia.data.DraftAttach;
import com.fentenia.data.TempAttach;
import com.fentenia.data.TicketTemplate;
import com.fentenia.data.TicketView;
import com.fentenia.data.User;
import com.fentenia.data.UserSearchCondition;
import com.fentenia.web.client.data.ModelSent;
import com.fentenia.web.client.data.ModelUser;

import java.util.ArrayList;

public interface UserService extends RemoteService
{
    //users
    public PagingLoadResult<ModelUser> getUsers (PagingLoadConfig config);

    /**
     * Methods that declare throws Exception can fail with an exception, which GWT RPC delivers to
     * the client callback's onFailure; the others report only through their return value.
     */
    public User addUser(User user) throws Exception;

    public String deleteUsers(ArrayList<User> users) throws Exception;

    public String deleteUser (User user) throws Exception;    
    
    public String changePassword(String[] params);

    public String getNumTickets(long userId);

    public User getUser(String loginName);

    public String test(UserSearchCondition condition);

    public User modifyUser(User user) throws Exception;

    public String updatePhoto(String photoUrl);   
       

    public ArrayList<ModelUser> getAllTechnicians(); 
 
    // User Emails
    public ArrayList<ModelUserEmail> getEmails(User user);

    public String addUserEmail(User user, String email) throws Exception; 

    public String deleteUserEmail(UserEmail ue);

    public String setPrimaryEmail(UserEmail ue);

    public String resendValidationMail(UserEmail ue);
    
    //Ticket Template
    public ArrayList<TicketTemplate> getTicketTemplates(boolean refreshOnly);

    public String deleteTicketTemplate(long id);

    public String deleteTicketTemplates(ArrayList<Long> ids);

    public TicketTemplate addTicketTemplate(TicketTemplate tt);
    
    // Ticket view
    public ArrayList<TicketView> getTicketViews(boolean refreshOnly);
    
    public TicketView addTicketView(TicketView tv);
    
    public String deleteTicketView(long id);
    
    public TicketView modifyTicketView(TicketView tv);
    
    //Draft
    public Draft addDraft(Draft draft, boolean setActive);
    
    public ArrayList<Draft> getDrafts();
    
    public String deleteDraft(Draft draft);
    
    public String deleteDrafts(ArrayList<Draft> drafts);
    
    /**
     * Pages sent mail the same way getUsers pages users.
     */
    public PagingLoadResult<ModelSent> getSentMails(PagingLoadConfig config);
    
    public String deleteSentMails(ArrayList<Long> ids);
    
    public String deleteSentMail(long id);

    public ArrayList<DraftAttach> moveTempAttachToDraft(ArrayList<TempAttach> temps, Draft draft);    
    
    
}
