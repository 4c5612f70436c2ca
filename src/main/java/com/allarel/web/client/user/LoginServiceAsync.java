/*
 * Callback form of LoginService that GWT pairs with it: each method keeps its parameters and adds
 * an AsyncCallback typed by the synchronous return type, boxed for primitives and Void for void,
 * so every result arrives in onSuccess and every failure in onFailure.
 */
package com.allarel.web.client.user;

import com.allarel.user.User;
import com.allarel.web.client.DesktopCustomer;
import com.allarel.web.client.InitialData;
import com.common.client.data.Customer;
import com.fentenia.data.PrefGlobal;
import java.util.Map;
import com.google.gwt.user.client.rpc.AsyncCallback;

/**
 * The asynchronous twin of LoginService.
 */
public interface LoginServiceAsync {
    void login(User user, AsyncCallback<User> callback);

    void logout(AsyncCallback<Void> callback);

    void isSessionAvailable(AsyncCallback<Boolean> callback);

    void isMSPEdition(AsyncCallback<Boolean> callback);

    void registerCustomer(DesktopCustomer customer, User user, AsyncCallback<User> callback);

    /**
     * The callback receives null when the customer does not exist.
     */
    void checkCustomer(long cid, AsyncCallback<PrefGlobal> callback);

    void getEditionInfo(String urlTail, AsyncCallback<Map<String, String>> callback);

    void registerUser(User user, AsyncCallback<User> callback);

    void getCustomer(long customerID, AsyncCallback<Customer> callback);

    void getInitData(String urlTail, long customerID, AsyncCallback<InitialData> callback);
}
