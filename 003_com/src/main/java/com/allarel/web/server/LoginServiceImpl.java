/*
 * Handles login, logout and registration for the web client. With a live HTTP session, login
 * checks the user named in that session against its customer ids. With no session, login
 * authenticates the supplied user and opens a session holding the user name, customer ids and
 * client address. registerUser and getCustomer then act only for the customer bound to that
 * session. Most failures are logged and returned as null rather than thrown.
 */
package com.allarel.web.server;

import com.common.client.data.Customer;
import com.common.client.data.SMTPSettings;
import com.common.client.data.TimeZoneData;
import com.common.server.CommonServlet;
import com.common.server.CustomerDao;
import com.common.server.DBUtils;
import com.common.utils.SimpleIDGenerator;
import com.allarel.server.DaoManager;
import com.allarel.server.file.CustomerFileOperator;
import com.allarel.user.User;
import com.allarel.web.client.DesktopCustomer;
import com.allarel.web.client.user.LoginService;
import com.fentenia.data.PrefGlobal;
import com.fentenia.server.mail.EmailEngine;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import javax.naming.NamingException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.apache.juli.logging.Log;
import org.apache.juli.logging.LogFactory;

public class LoginServiceImpl extends RemoteServiceBase implements LoginService {

    /**
     * The logger is fetched under MainServiceImpl's class, so entries from this class appear under
     * that category.
     */
    static Log _logger = LogFactory.getLog(MainServiceImpl.class);

    /**
     * Two paths: a live session is validated and its user returned, while no session means
     * authenticating userOld and creating one. The user_mismatch and session_timeout exceptions
     * reach the caller, because only SQLException and NamingException are caught below.
     */
    public User login(User userOld) throws Exception {
        try {
            HttpServletRequest request = getThreadLocalRequest();
            // Passing false never creates a session; null means the caller has none yet.
            HttpSession session = request.getSession(false);
            // verify whether user is logged in; if so, return the session's user
            if (session != null) {
                String userName = (String) session.getAttribute("USER_NAME");
                Long currentCustomerId = getCustomerID();
                // A missing id or -1 means the session has no usable customer, so the session is
                // invalidated and null returned.
                if (currentCustomerId == null || currentCustomerId == -1) {
                    logout();
                    return null;
                }

                User user = null;
                if (userName != null) {
                    // The user is looked up by name within getUserCustomerID, which may differ
                    // from getCustomerID compared just below.
                    user = DaoManager.getInstance().getCustomerDao().getUserByName(userName, getUserCustomerID());
                    if (user != null) {
                        if (currentCustomerId == user.getCustomerID()) {
                            // getMaxInactiveInterval is in seconds and the client gets
                            // milliseconds, e.g. 1800 becomes 1800000.
                            user.setSessionTimeout(1000 * session.getMaxInactiveInterval());
                            return user; // still ok
                        }

                        // verify privileges in MSP edition
                        if (user.getRole() == 0 &&
                                CommonServlet.getConfig().isMSPEdition()) {
                            // verified
                            user.setSessionTimeout(1000 * session.getMaxInactiveInterval());
                            // Reached when the current customer differs from the user's own; in
                            // MSP edition a role 0 user is still accepted.
                            return user;
                        }

                        // user mismatched case
                        _logger.info("user mismatched:" + user);
                        // Any other mismatch, or a name with no matching user, is reported as
                        // user_mismatch and the session is left as is.
                        throw new Exception("user_mismatch");
                    } else {
                        // no user found for the session's user name
                        throw new Exception("user_mismatch");
                    }
                } else {
                    throw new Exception("user_mismatch");
                }
            } else {// end session != null
                _logger.debug("No such session");
                // Without a session there is nothing to resume, so credentials are required.
                if (userOld == null) throw new Exception("session_timeout");

                // Authentication is delegated to the customer DAO; null means the credentials were
                // rejected.
                User user = DaoManager.getInstance().getCustomerDao().login(userOld);
                if (user == null) {
                    return null;
                } else {
                    //validate role: non-ADMIN or edition invalid cases
                    if (!CommonServlet.getConfig().isMSPEdition() &&
                            !CommonServlet.isLicensedEdition() &&
                            user.getRole() != 0) {
                        // In an edition that is neither MSP nor licensed, only role 0 users may
                        // log in, and no session is created for others.
                        return null;
                    }

                    // The session is created only after every check has passed.
                    session = CommonServlet.createSession(request);
                    user.setSessionTimeout(1000 * session.getMaxInactiveInterval());
                    session.setAttribute("USER_NAME", user.getName());
                    // Both customer id attributes start at the user's own customer.
                    session.setAttribute("CUSTOMER_ID", user.getCustomerID());
                    session.setAttribute("USER_CUSTOMER_ID", user.getCustomerID());
                    session.setAttribute("IP_ADDRESS", request.getRemoteAddr());
                    _logger.debug("User logged in. Name:" + user.getName() + "; " +
                            "IP_ADDR:" + request.getRemoteAddr() + "; Time: " + new Date() +
                            "; User-Agent:" + request.getHeader("User-Agent"));
                    return user;
                }
            }

        } catch (SQLException e) {
            // Database and naming failures are logged and fall through to the null return.
            _logger.error("", e);
        } catch (NamingException e) {
            _logger.error("", e);
        }
        return null;
    }

    /**
     * Does nothing when there is no session; login also calls it to drop a session without a valid
     * customer.
     */
    public void logout() {
        HttpServletRequest request = getThreadLocalRequest();
        HttpSession session = request.getSession(false);
        if (session != null) {
            _logger.info("user: " + session.getAttribute("USER_NAME") + " Logout. ");
            _logger.info("session: " + session.getId());
            session.invalidate();
        }
    }

    /**
     * Only reports whether a session exists; it never creates one.
     */
    public boolean isSessionAvailable() {
        HttpServletRequest request = getThreadLocalRequest();
        HttpSession session = request.getSession(false);
        return session != null;
    }

    public boolean isMSPEdition() {
        return CommonServlet.getConfig().isMSPEdition();
    }

    /**
     * Creates a customer and its first user, then sends a validation mail. Database rows are
     * committed only once that mail is sent. Any failure returns null after rolling back.
     */
    public User registerCustomer(DesktopCustomer customer, User user) {
        Connection conn = null;
        Connection customerConn = null;
        try {
            // validate customer, user objects
            if (customer.getName() == null || customer.getName().trim().length() == 0) return null;

            // validate no of admins
            int adminCount = CustomerDao.getInstance().getAdminCount();
            // The users property caps the admin count. If it is missing the cap is 0, so every
            // registration fails. With users=5 and 5 admins, exceed_users is thrown.
            String users = CommonServlet.getConfig().getProperties().getProperty("users");
            int usersAllowed = 0;
            if (users != null) usersAllowed = Integer.parseInt(users);
            if (adminCount >= usersAllowed) throw new Exception("exceed_users");

            conn = DBUtils.getConnection();
            // Auto-commit is off so the customer and user rows commit together, and only after the
            // mail step.
            conn.setAutoCommit(false);

            // before adding customer, verify whether customer exist already
            if (CustomerDao.getInstance().existCustomer(customer.getName(), conn)) {
                throw new Exception("exist");
            }

            // generate new ID
            long customerID = new SimpleIDGenerator().nextID();
            customer.setId(customerID);

            // assign customer to default DS
            customer.setDataSource("jdbc/ds");
            // Links the new user to the customer id generated above.
            user.setCustomerID(customerID);

            // create agent install file
            CustomerFileOperator.createAgentInstallFile(customer);

            // distribute into different databases
            if (!DBUtils.isInLocalDB(customer.getDataSource())) {
                // When the data source is not the local database, the rows also go to that
                // database in a second transaction. The local connection always receives them too.
                customerConn = DBUtils.getDataSource(customer.getDataSource()).getConnection();
                customerConn.setAutoCommit(false);
                DaoManager.getInstance().getCustomerDao().addCustomer(customer, customerConn);
                DaoManager.getInstance().getCustomerDao().addUser(user, customerConn);
            }
            DaoManager.getInstance().getCustomerDao().addCustomer(customer, conn);
            DaoManager.getInstance().getCustomerDao().addUser(user, conn);

            SMTPSettings smtpSettings = DaoManager.getInstance().getCustomerDao().getSMTPSettings(true);
            if (smtpSettings == null) throw new Exception("no_smtp");

            // A failed send aborts the whole registration, so no rows are committed.
            if (!EmailEngine.sendValidationMail(null, user, smtpSettings, true)) {
                throw new Exception("failed_to_send_validate_mail");
            }
            conn.commit();
            if (customerConn != null) customerConn.commit();
            return user;
        } catch (Exception e) {
            // Validation failures such as exist, no_smtp or exceed_users end here as a logged
            // null, and both transactions are rolled back.
            _logger.error("", e);
            DBUtils.rollback(conn);
            DBUtils.rollback(customerConn);
            return null;
        } finally {
            // Both connections are closed whatever the outcome.
            DBUtils.close(conn, null, null);
            DBUtils.close(customerConn, null, null);
        }
    }

    /**
     * Returns the customer's global preferences, or null when the id is unknown or any step fails.
     */
    public PrefGlobal checkCustomer(long customerId) {
        Connection conn = null;
        Statement smt = null;
        ResultSet rs = null;
        try {
            conn = DBUtils.getConnection();
            if (!CustomerDao.getInstance().existCustomer(customerId, conn)) {
                throw new Exception("does not exist");
            }
            // Preferences come from a separate DaoManager keyed by the customer id, not from the
            // one used elsewhere here.
            return com.fentenia.server.DaoManager.getInstance().getPrefDao(customerId).getPrefCustomer();
        } catch (Exception e) {
            _logger.error("", e);
            return null;
        } finally {
            DBUtils.close(conn, smt, rs);
        }
    }

    public Map<String, String> getEditionInfo() {
        // Copies every configuration property into a new map for the client.
        return new HashMap(CommonServlet.getConfig().getProperties());
    }

    /**
     * Adds a user only when the caller's session belongs to the same customer and the session user
     * has role 0.
     */
    public User registerUser(User user) {
        Connection conn = null;
        Connection customerConn = null;
        try {
            if (!isSessionCustomer(user.getCustomerID())) return null;
            User sessionUser = DaoManager.getInstance().getCustomerDao().getUserByName(
                    (String) getThreadLocalRequest().getSession(false).getAttribute("USER_NAME"), getUserCustomerID());
            if (sessionUser == null || sessionUser.getRole() != 0) return null;

            conn = DBUtils.getConnection();

            // A false result from addUser is reported as null, like any exception.
            if (!DaoManager.getInstance().getCustomerDao().addUser(user, conn)) {
                return null;
            }
            return user;
        } catch (Exception e) {
            _logger.error("", e);
            return null;
        } finally {
            DBUtils.close(conn, null, null);
            DBUtils.close(customerConn, null, null);
        }
    }

    /**
     * True only when a session exists and its customer id equals the given one; a null session id
     * yields false.
     */
    private boolean isSessionCustomer(long customerId) throws Exception {
        if (getThreadLocalRequest().getSession(false) == null) return false;
        Long currentCustomerId = getCustomerID();
        // longValue compares the numbers rather than the Long objects.
        return currentCustomerId != null && currentCustomerId.longValue() == customerId;
    }

    /**
     * Returns the customer only to a session bound to that same customer, filling in a default
     * time zone when none is stored.
     */
    public Customer getCustomer(long customerId) {
        Connection conn = null;
        try {
            if (!isSessionCustomer(customerId)) return null;
            conn = DBUtils.getConnection();
            Customer customer = DaoManager.getInstance().getCustomerDao().getCustomer(customerId, conn);
            if (customer == null) return null;
            if (customer.getTimeZoneData() == null || customer.getTimeZoneData().getId() == null) {
                Calendar cal = Calendar.getInstance();
                TimeZoneData tzone = new TimeZoneData();
                // ZONE_OFFSET is in milliseconds and excludes daylight saving; 3600000 / 60 / 1000
                // gives 60 minutes. Only the offset is set, so the id stays empty.
                tzone.setOffset(cal.get(Calendar.ZONE_OFFSET) / 60 / 1000);
                customer.setTimeZoneData(tzone);
            }
            return customer;
        } catch (Exception e) {
            // Errors are logged and reach the null return after the connection is closed.
            _logger.error("Couldn't get customer", e);
        } finally {
            DBUtils.close(conn, null, null);
        }
        return null;
    }
}
