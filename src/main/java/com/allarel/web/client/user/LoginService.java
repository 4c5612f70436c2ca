/*
 * GWT RPC service implemented on the server by LoginServiceImpl; the client reaches it through
 * LoginServiceAsync, whose methods match these one for one.
 */
package com.allarel.web.client.user;

import com.allarel.user.User;
import com.allarel.web.client.DesktopCustomer;
import com.allarel.web.client.InitialData;
import com.common.client.data.Customer;
import com.fentenia.data.PrefGlobal;
import java.util.Map;
import com.google.gwt.user.client.rpc.RemoteService;

/**
 * Sign-in, sign-out and customer registration of the desktop part.
 */
public interface LoginService extends RemoteService {
    /**
     * A null result means the credentials or licence check failed; a thrown message such as
     * session_timeout or user_mismatch names a refused session.
     */
    User login(User user) throws Exception;

    void logout();

    boolean isSessionAvailable();

    boolean isMSPEdition();

    User registerCustomer(DesktopCustomer customer, User user);

    PrefGlobal checkCustomer(long cid);

    Map<String, String> getEditionInfo(String urlTail);

    User registerUser(User user);

    Customer getCustomer(long customerID);

    InitialData getInitData(String urlTail, long customerID);
}
