package com.allarel.web.server;

import com.allarel.server.DaoManager;
import com.allarel.user.User;
import com.allarel.web.client.DesktopCustomer;
import com.allarel.web.client.MainService;
import com.common.client.data.Customer;
import com.common.server.DBUtils;
import com.extjs.gxt.ui.client.data.PagingLoadConfig;
import com.extjs.gxt.ui.client.data.PagingLoadResult;

import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.sql.Connection;

import org.apache.juli.logging.Log;
import org.apache.juli.logging.LogFactory;

/**
 * The users of the signed-in customer, and the customer of a user. Failures are logged and give
 * false or null.
 */
public class MainServiceImpl extends RemoteServiceBase implements MainService {
    static Log _logger = LogFactory.getLog(MainServiceImpl.class);

    public boolean addUser(User user) {
        Connection conn = null;
        try {
            conn = DBUtils.getConnection();
            user.setCustomerID(getCustomerID());
            // staff are counted against the edition's users, as the help desk's own user screens do
            if (!user.isEndUser() && staffLeft() <= 0)
                return false;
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
            com.fentenia.data.User stored = com.fentenia.server.DaoManager.getInstance().getUserDao(getCustomerID()).getUser(oldUser.getId());
            if (stored != null && stored.isEndUser() && !newUser.isEndUser() && staffLeft() <= 0)
                return false;
            return DaoManager.getInstance().getCustomerDao().modifyUser(newUser);
        } catch (Exception e) {
            _logger.error("", e);
            return false;
        }
    }

    /**
     * Deletes the user through the help desk's UserDao.deleteUser, which logs the signed-in user
     * as the deleter; as in the help desk, the signed-in user does not delete himself.
     */
    public boolean deleteUser(User user) {
        try {
            com.fentenia.server.UserDao users = com.fentenia.server.DaoManager.getInstance().getUserDao(getCustomerID());
            com.fentenia.data.User me = users.getUser((String) getSession().getAttribute("USER_NAME"));
            if (me == null || me.getId() == user.getId())
                return false;
            return users.deleteUser(users.getUser(user.getId()), me);
        } catch (Exception e) {
            _logger.error("", e);
            return false;
        }
    }

    private int staffLeft() {
        return com.fentenia.server.DaoManager.getInstance().getUserDao(getCustomerID()).getStaffLeft();
    }

    public PagingLoadResult<User> getUsers(PagingLoadConfig config) {
        try {
            return DaoManager.getInstance().getCustomerDao().getUsers(getCustomerID(), config);
        } catch (Exception e) {
            _logger.error("", e);
            return null;
        }
    }

    /**
     * The customer as a DesktopCustomer (the client casts it so), without a desktop configuration.
     */
    public Customer getCustomer(long customerID) {
        Connection conn = null;
        try {
            if (customerID != getCustomerID()) {
                return null;
            }
            conn = DBUtils.getConnection();
            Customer customer = DaoManager.getInstance().getCustomerDao().getCustomer(customerID, conn);
            if (customer == null) {
                return null;
            }
            DesktopCustomer desktopCustomer = new DesktopCustomer();
            for (PropertyDescriptor p : Introspector.getBeanInfo(Customer.class).getPropertyDescriptors()) {
                if (p.getReadMethod() != null && p.getWriteMethod() != null) {
                    p.getWriteMethod().invoke(desktopCustomer, p.getReadMethod().invoke(customer));
                }
            }
            return desktopCustomer;
        } catch (Exception e) {
            _logger.error("", e);
            return null;
        } finally {
            DBUtils.close(conn, null, null);
        }
    }
}
