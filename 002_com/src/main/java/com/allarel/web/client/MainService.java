package com.allarel.web.client;

import com.allarel.user.User;
import com.extjs.gxt.ui.client.data.PagingLoadConfig;
import com.extjs.gxt.ui.client.data.PagingLoadResult;
import com.google.gwt.user.client.rpc.RemoteService;

/**
 * The users of the signed-in customer.
 */
public interface MainService extends RemoteService {
    boolean addUser(User user);

    boolean modifyUser(User oldUser, User newUser);

    PagingLoadResult<User> getUsers(PagingLoadConfig config);
}
