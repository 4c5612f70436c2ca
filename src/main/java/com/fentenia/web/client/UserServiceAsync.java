/*
 * Client-side twin of UserService used by GWT RPC: each method has the same name and parameters as
 * its synchronous counterpart, returns void and takes a final AsyncCallback typed with that
 * method's return type. The result arrives later in the callback's onSuccess, and any server or
 * transport failure arrives in onFailure, so callers must continue their work inside the callback.
 * Method order may differ from UserService; only names and parameter types have to match.
 */
package com.fentenia.web.client;

import com.common.client.data.UserEmail;
import com.common.client.ui.ModelUserEmail;
import com.extjs.gxt.ui.client.data.PagingLoadConfig;
import com.extjs.gxt.ui.client.data.PagingLoadResult;
import com.google.gwt.user.client.rpc.AsyncCallback;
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

public interface UserServiceAsync
{
    //users
    public void getUsers (PagingLoadConfig config, AsyncCallback<PagingLoadResult<ModelUser>> callback);

    /**
     * No throws clause appears here: an exception thrown by the server's addUser reaches
     * callback.onFailure instead.
     */
    public void addUser(User user, AsyncCallback<User> callback);

    public void deleteUsers(ArrayList<User> users, AsyncCallback<String> callback);

    public void deleteUser (User user, AsyncCallback<String> callback);
    
    public void changePassword(String[] params, AsyncCallback<String> callback);

    public void getNumTickets(long userId, AsyncCallback<String> callback);

    public void getUser(String loginName, AsyncCallback<User> callback);

    public void test(UserSearchCondition condition, AsyncCallback<String> callback);

    public void modifyUser(User user, AsyncCallback<User> callback);

    /**
     * The parameter name differs from UserService, which is allowed because GWT matches methods by
     * name and parameter types.
     */
    public void updatePhoto(String params, AsyncCallback<String> callback);
  
    public void getAllTechnicians(AsyncCallback<ArrayList<ModelUser>> callback);
 
    // User Emails
    public void getEmails(User user, AsyncCallback<ArrayList<ModelUserEmail>> callback);

    public void addUserEmail(User user, String email, AsyncCallback<String> callback);
    
    public void deleteUserEmail(UserEmail ue, AsyncCallback<String> callback);

    public void setPrimaryEmail(UserEmail ue, AsyncCallback<String> callback);

    public void resendValidationMail(UserEmail ue, AsyncCallback<String> callback);
    
    // Ticket templates
    public void addTicketTemplate(TicketTemplate tt, AsyncCallback<TicketTemplate> callback);
    
    /**
     * The boolean is passed to the server unchanged; its effect is decided there.
     */
    public void getTicketTemplates(boolean refreshOnly, AsyncCallback<ArrayList<TicketTemplate>> callback);
    
    public void deleteTicketTemplate(long id, AsyncCallback<String> callback);
    
    public void deleteTicketTemplates(ArrayList<Long> ids, AsyncCallback<String> callback);
    
    
    // Ticket view
    public void getTicketViews(boolean refreshOnly, AsyncCallback<ArrayList<TicketView>> callback);

    public void addTicketView(TicketView tv, AsyncCallback<TicketView> callback );

    public void deleteTicketView(long id, AsyncCallback<String> callback);

    public void modifyTicketView(TicketView tv, AsyncCallback<TicketView> callback);
    
    //Draft
    public void addDraft(Draft draft, boolean setActive, AsyncCallback<Draft> callback);
    
    public void getDrafts(AsyncCallback<ArrayList<Draft>> callback);
    
    public void deleteDraft(Draft draft, AsyncCallback<String> callback);
   
    public void deleteDrafts(ArrayList<Draft> drafts, AsyncCallback<String> callback);
    
    public void getSentMails(PagingLoadConfig config, AsyncCallback<PagingLoadResult<ModelSent>> callback);
    
    public void deleteSentMail(long id, AsyncCallback<String> callback);
    
    public void deleteSentMails(ArrayList<Long> ids, AsyncCallback<String> callback);
    
    /**
     * The callback receives the list of DraftAttach objects the server returns for the moved
     * temporary attachments.
     */
    public void moveTempAttachToDraft (ArrayList<TempAttach> temps, Draft draft, AsyncCallback<ArrayList<DraftAttach>> callback);
    
   
}
