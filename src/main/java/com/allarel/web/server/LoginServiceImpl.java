/*
 * Server side of LoginService. login either resumes the caller's existing HTTP session or checks
 * the supplied credentials and opens a new session, storing USER_NAME, CUSTOMER_ID,
 * USER_CUSTOMER_ID and IP_ADDRESS in it. login, registerUser and getCustomer compare against
 * getCustomerID and getUserCustomerID, which are inherited from RemoteServiceBase.
 * registerCustomer writes the customer and its first user in one transaction per connection and
 * commits only after the validation mail is sent. getInitData chains getEditionInfo and
 * getCustomer, and most failures are logged and returned as null.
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
import com.allarel.web.client.CustomerSettings;
import com.allarel.web.client.DesktopCustomer;
import com.allarel.web.client.InitialData;
import com.allarel.web.client.user.LoginService;
import com.fentenia.data.PrefGlobal;
import com.fentenia.server.mail.EmailEngine;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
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
     * Entries are logged under MainServiceImpl's logger name, not this class's.
     */
    static Log _logger = LogFactory.getLog(MainServiceImpl.class);

    public User login(User user) throws Exception {
        try {
            HttpServletRequest request = getThreadLocalRequest();
            // Passing false means no session is created here; null means the caller has none.
            HttpSession session = request.getSession(false);
            if (session != null) {
                String usernameInSession = (String) session.getAttribute("USER_NAME");
                Long customerID = getCustomerID();
                // When getCustomerID gives null or -1, the session is dropped and null is
                // returned; the supplied credentials are not tried.
                if (customerID == null || customerID == -1) {
                    logout();
                    return null;
                }
                if (usernameInSession != null) {
                    // On this path the supplied user is ignored, and the session's user name
                    // decides who is signed in.
                    User sUser = DaoManager.getInstance().getCustomerDao().getUserByName(usernameInSession, getUserCustomerID());
                    if (sUser == null) {
                        throw new Exception("user_mismatch");
                    }
                    // customerID is a Long and unboxes here, so the IDs are compared by value.
                    if (customerID == sUser.getCustomerID()) { // regular deployment
                        // The session limit is in seconds, and multiplying by 1000 gives
                        // milliseconds, so 1800 becomes 1 800 000.
                        sUser.setSessionTimeout(1000 * session.getMaxInactiveInterval());
                        return sUser;
                    }
                    else { //MSP edition only
                        // A customer ID that differs from the user's own is accepted only for role
                        // 0, which ROLE_NAMES calls Root, and only in the MSP edition.
                        if (sUser.getRole() != 0 || !CommonServlet.getConfig().isMSPEdition()) {
                            _logger.info("user mismatched:" + sUser);
                            throw new Exception("user_mismatch");
                        }
                        sUser.setSessionTimeout(1000 * session.getMaxInactiveInterval());
                        return sUser;
                    }
                }
                else {
                    throw new Exception("user_mismatch");
                }
            }
            else {
                _logger.debug("No such session");
                // With no session, a null user ends in session_timeout; otherwise the credentials
                // are checked below.
                if (user == null) {
                    throw new Exception("session_timeout");
                }
            }
            User loginedUser = DaoManager.getInstance().getCustomerDao().login(user);
            if (loginedUser == null) {
                return null;
            }

            if (!CommonServlet.getConfig().isMSPEdition()) //not msp edition
            {
                // Outside the MSP edition and without a licence, only role 0 may sign in; anyone
                // else gets null, not an error.
                if (!CommonServlet.isLicensedEdition() && loginedUser.getRole() != 0) {
                    return null;
                }
            }

            session = CommonServlet.createSession(request);

            loginedUser.setSessionTimeout(1000 * session.getMaxInactiveInterval());
            session.setAttribute("USER_NAME", loginedUser.getName());
            session.setAttribute("CUSTOMER_ID", loginedUser.getCustomerID());
            // Both customer IDs start equal here; the session branch above accepts a differing ID
            // only under the role 0 and MSP rule.
            session.setAttribute("USER_CUSTOMER_ID", loginedUser.getCustomerID());
            session.setAttribute("IP_ADDRESS", request.getRemoteAddr());
            _logger.debug("User logged in. Name:" + loginedUser.getName() + "; IP_ADDR:" + request.getRemoteAddr()
                    + "; Time: " + new Date() + "; User-Agent:" + request.getHeader("User-Agent"));
            return loginedUser;
        }
        catch (SQLException e) {
            _logger.error("", e);
            return null;
        }
        catch (NamingException e) {
            _logger.error("", e);
            return null;
        }
    }

    public void logout() {
        HttpSession session = getThreadLocalRequest().getSession(false);
        if (session != null) {
            _logger.info("user: " + session.getAttribute("USER_NAME") + " Logout. ");
            _logger.info("session: " + session.getId());
            session.invalidate();
        }
    }

    /**
     * True for any session, even one without a USER_NAME.
     */
    public boolean isSessionAvailable() {
        HttpSession session = getThreadLocalRequest().getSession(false);
        if (session != null)
            return true;
        return false;
    }

    public boolean isMSPEdition() {
        return CommonServlet.getConfig().isMSPEdition();
    }

    public User registerCustomer(DesktopCustomer customer, User user) {
        Connection conn = null;
        Connection remoteConn = null;
        try {
            if (customer.getName() == null || customer.getName().trim().length() == 0) {
                return null;
            }
            int numUsers = CustomerDao.getInstance().getAdminCount();
            String maxUsersProp = CommonServlet.getConfig().getProperties().getProperty("users");
            int maxUsers = 0;
            // Without a "users" property the limit stays 0, so any count, even 0, meets it and
            // registration stops with exceed_users. With users=5, five admins stop it and four let
            // it go on. A non-numeric value throws and ends in null.
            if (maxUsersProp != null) {
                maxUsers = Integer.parseInt(maxUsersProp);
            }
            if (numUsers >= maxUsers) {
                throw new Exception("exceed_users");
            }
            conn = DBUtils.getConnection();
            // Auto-commit is off so the customer and user rows are committed together at the end,
            // or rolled back together by the catch.
            conn.setAutoCommit(false);
            if (CustomerDao.getInstance().existCustomer(customer.getName(), conn)) {
                throw new Exception("exist");
            }
            long id = new SimpleIDGenerator().nextID();
            customer.setId(id);
            customer.setDataSource("jdbc/ds");
            user.setCustomerID(id);
            // The install file is written to disk before any row is added.
            CustomerFileOperator.createAgentInstallFile(customer);
            // For a non-local data source the same rows are also added through a second connection
            // with its own transaction.
            if (!DBUtils.isInLocalDB(customer.getDataSource())) {
                remoteConn = DBUtils.getDataSource(customer.getDataSource()).getConnection();
                remoteConn.setAutoCommit(false);
                DaoManager.getInstance().getCustomerDao().addCustomer(customer, remoteConn);
                DaoManager.getInstance().getCustomerDao().addUser(user, remoteConn);
            }

            DaoManager.getInstance().getCustomerDao().addCustomer(customer, conn);
            DaoManager.getInstance().getCustomerDao().addUser(user, conn);
            SMTPSettings smtp = DaoManager.getInstance().getCustomerDao().getSMTPSettings(true);
            // A missing SMTP setting or a failed mail throws inside the try, so both transactions
            // roll back and no customer is kept.
            if (smtp == null) {
                throw new Exception("no_smtp");
            }
            if (!EmailEngine.sendValidationMail(null, user, smtp, true)) {
                throw new Exception("failed_to_send_validate_mail");
            }
            if (remoteConn != null) {
                remoteConn.commit();
            }
            conn.commit();
            return user;
        }
        catch (Exception e) {
            // Every failure, the coded ones above included, returns null, so the client cannot
            // tell them apart by the result.
            _logger.error("", e);
            DBUtils.rollback(conn);
            DBUtils.rollback(remoteConn);
            return null;
        }
        finally {
            DBUtils.close(conn, null, null);
            DBUtils.close(remoteConn, null, null);
        }
    }

    public PrefGlobal checkCustomer(long cid) {
        Connection conn = null;
        PreparedStatement statement = null;
        ResultSet rst = null;
        try {
            conn = DBUtils.getConnection();
            // An unknown customer ID throws and, like any other failure here, yields null.
            if (!CustomerDao.getInstance().existCustomer(cid, conn)) {
                throw new Exception("does not exist");
            }
            PrefGlobal pref = com.fentenia.server.DaoManager.getInstance().getPrefDao(cid).getPrefCustomer();
            return pref;
        }
        catch (Exception e) {
            _logger.error("", e);
            return null;
        }
        finally {
            DBUtils.close(conn, statement, rst);
        }
    }

    public Map<String, String> getEditionInfo(String urlTail) {
        // A copy, so putting the customer entry does not change the shared configuration
        // properties.
        HashMap map = new HashMap(CommonServlet.getConfig().getProperties());
        if (urlTail != null) {
            try {
                Customer customer = CustomerDao.getInstance().getCustomerByUrlTail(urlTail);
                // An unknown tail, whether the DAO throws or returns null so that getId throws, is
                // swallowed, and the map is returned without a "customer" key.
                map.put("customer", String.valueOf(customer.getId()));
            }
            catch (Exception e) {
            }
        }
        return map;
    }

    public User registerUser(User user) {
        Connection conn = null;
        Connection remoteConn = null;
        try {
            HttpSession session = getSession();
            // Only the customer that getCustomerID gives can receive new users; a missing session
            // yields null.
            if (session == null || getCustomerID() != user.getCustomerID()) {
                return null;
            }
            User sessionUser = DaoManager.getInstance().getCustomerDao().getUserByName((String) session.getAttribute("USER_NAME"), getUserCustomerID());
            // Only a signed-in user with role 0 may add users here.
            if (sessionUser == null || sessionUser.getRole() != 0) {
                return null;
            }
            conn = DBUtils.getConnection();
            if (!DaoManager.getInstance().getCustomerDao().addUser(user, conn)) {
                return null;
            }

            return user;
        }
        catch (Exception e) {
            _logger.error("", e);
            return null;
        }
        finally {
            DBUtils.close(conn, null, null);
            DBUtils.close(remoteConn, null, null);
        }
    }

    public Customer getCustomer(long customerID) {
        Connection conn = null;
        try {
            // Callers may read only the customer whose ID getCustomerID gives.
            if (customerID != getCustomerID()) return null;
            conn = DBUtils.getConnection();
            Customer customer = DaoManager.getInstance().getCustomerDao().getCustomer(customerID, conn);
            if (customer == null) return null;

            // Without a stored time zone, the server's default zone offset is used in minutes, so
            // 3 600 000 ms becomes 60; ZONE_OFFSET leaves out daylight saving.
            if (customer.getTimeZoneData() == null || customer.getTimeZoneData().getId() == null) {
                Calendar cal = Calendar.getInstance(); // creates calendar
                TimeZoneData timeZoneData = new TimeZoneData();
                timeZoneData.setOffset(cal.get(Calendar.ZONE_OFFSET) / 60 / 1000);
                customer.setTimeZoneData(timeZoneData);
            }
            return customer;
        }
        catch (Exception e) {
            _logger.error("Couldn't get customer", e);
            return null;
        }
        finally {
            DBUtils.close(conn, null, null);
        }
    }

    public InitialData getInitData(String urlTail, long customerID) {
        Map<String, String> editionInfo = getEditionInfo(urlTail);
        Customer customer = null;

        //login page is customer's custom page
        if (editionInfo.get("customer") != null) {
            // A customer found by the URL tail takes precedence over the customerID argument, but
            // getCustomer still returns null unless it matches getCustomerID.
            customer = getCustomer(Long.parseLong(editionInfo.get("customer")));
        }
        else {
            customer = getCustomer(customerID);
        }
        if (customer == null) {
            return null;
        }
        // Writing the ID back puts a "customer" entry in the returned map on both branches.
        editionInfo.put("customer", String.valueOf(customer.getId()));

        CustomerSettings customerSettings = DaoManager.getInstance().getCustomerDao().getCustomerSettings(customer.getId());
        if (customerSettings == null) {
            //no stored settings, fall back to defaults
            customerSettings = new CustomerSettings();
        }

        InitialData initialData = new InitialData();
        initialData.customer = customer;
        initialData.customerSettings = customerSettings;
        initialData.editionInfo = editionInfo;
        return initialData;
    }
}
