package com.allarel.web.server;

import com.allarel.server.DaoManager;
import com.allarel.user.User;
import com.allarel.web.client.MainService;
import com.common.server.DBUtils;
import com.extjs.gxt.ui.client.data.PagingLoadConfig;
import com.extjs.gxt.ui.client.data.PagingLoadResult;

import java.sql.Connection;

import org.apache.juli.logging.Log;
import org.apache.juli.logging.LogFactory;

/**
 * The users of the signed-in customer. Failures are logged and give false or null.
 */
public class MainServiceImpl extends RemoteServiceBase implements MainService {
    static Log _logger = LogFactory.getLog(MainServiceImpl.class);

    public boolean addUser(User user) {
        Connection conn = null;
        try {
            conn = DBUtils.getConnection();
            user.setCustomerID(getCustomerID());
            return DaoManager.getInstance().getCustomerDao().addUser(user, conn);
        } catch (Exception e) {
            _logger.error("", e);
            return false;
        } finally {
            DBUtils.close(conn, null, null);
        }
    }

    /**
     * newUser replaces oldUser (the same stored user, by ID).
     */
    public boolean modifyUser(User oldUser, User newUser) {
        try {
            newUser.setId(oldUser.getId());
            newUser.setCustomerID(getCustomerID());
            return DaoManager.getInstance().getCustomerDao().modifyUser(newUser);
        } catch (Exception e) {
            _logger.error("", e);
            return false;
        }
    }

    public PagingLoadResult<User> getUsers(PagingLoadConfig config) {
        try {
            return DaoManager.getInstance().getCustomerDao().getUsers(getCustomerID(), config);
        } catch (Exception e) {
            _logger.error("", e);
            return null;
        }
    }
}
