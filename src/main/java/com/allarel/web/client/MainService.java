package com.allarel.web.client;

import com.allarel.user.User;
import com.common.client.data.Customer;
import com.extjs.gxt.ui.client.data.PagingLoadConfig;
import com.extjs.gxt.ui.client.data.PagingLoadResult;
import com.google.gwt.user.client.rpc.RemoteService;

/**
 * The users of the signed-in customer, and the customer of a user.
 */
public interface MainService extends RemoteService {
    boolean addUser(User user);

    boolean modifyUser(User oldUser, User newUser);

    boolean deleteUser(User user);

    PagingLoadResult<User> getUsers(PagingLoadConfig config);

    Customer getCustomer(long customerID);
}
