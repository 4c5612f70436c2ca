/*
 * Callback form of MainService for GWT RPC: each method keeps its twin's name and arguments,
 * returns void, and adds an AsyncCallback carrying the boxed result, so boolean arrives as
 * Boolean.
 */
package com.allarel.web.client;

import com.allarel.user.User;
import com.common.client.data.Customer;
import com.extjs.gxt.ui.client.data.PagingLoadConfig;
import com.extjs.gxt.ui.client.data.PagingLoadResult;
import com.google.gwt.user.client.rpc.AsyncCallback;

/**
 * The asynchronous twin of MainService.
 */
public interface MainServiceAsync {
    void addUser(User user, AsyncCallback<Boolean> callback);

    void modifyUser(User oldUser, User newUser, AsyncCallback<Boolean> callback);

    void deleteUser(User user, AsyncCallback<Boolean> callback);

    void getUsers(PagingLoadConfig config, AsyncCallback<PagingLoadResult<User>> callback);

    void getCustomer(long customerID, AsyncCallback<Customer> callback);
}
