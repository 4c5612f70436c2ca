/*
 * Serves the home page's remote calls. Each method finds a customer in one of two ways: from the
 * request's condition map through CustomerDao.getCustomer, or from the USER_NAME and
 * USER_CUSTOMER_ID attributes of the current HTTP session. It then gathers data from the
 * DaoManager DAOs and the server configuration properties into transfer objects or string maps.
 * getSessionUser ties a session to one customer, and requiredData, getCustomerInfo and
 * checkRightContent go through it. checkRightContent calls getNews and getFAQs itself to decide
 * whether there is content to show. No method here creates a session; each that needs one asks for
 * the existing session with getSession(false).
 */
package com.vellelor.web.server;

import com.common.client.data.HostedEdition;
import com.common.server.CommonServlet;
import com.google.gwt.user.server.rpc.RemoteServiceServlet;
import com.fentenia.data.Customer;
import com.fentenia.data.FAQSearchCondition;
import com.fentenia.data.PrefGlobal;
import com.fentenia.data.SimplePagingConfig;
import com.fentenia.data.User;
import com.fentenia.server.CustomerDao;
import com.fentenia.server.DaoManager;
import com.fentenia.server.ServerConfig;
import com.fentenia.web.server.EmailServiceImpl;
import com.fentenia.web.server.ServiceConstants;
import com.vellelor.web.client.VelleLorService;
import com.vellelor.web.shared.Announcement;
import com.vellelor.web.shared.HomeConfig;
import com.vellelor.web.shared.HomeData;
import com.vellelor.web.shared.PublicFAQ;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpSession;

import org.apache.commons.io.FileUtils;
import org.apache.juli.logging.Log;
import org.apache.juli.logging.LogFactory;

/**
 * As a GWT RPC servlet, getThreadLocalRequest gives each method the HTTP request of the call it is
 * serving.
 */
public class VelleLorServiceImpl extends RemoteServiceServlet implements VelleLorService, ServiceConstants {
    static Log _logger = LogFactory.getLog(EmailServiceImpl.class);

    /**
     * With no customer matching the map, this returns an empty HomeData, so callers must cope with
     * unset fields. Otherwise it fills in the login state from the session user, colours, home
     * config and SSO logout URL from the customer's PrefGlobal, and flags read from the server
     * properties.
     */
    public HomeData requiredData(HashMap<String, String> map) throws IllegalArgumentException {
        HomeData homeData = new HomeData();
        Customer customer = CustomerDao.getCustomer(map);
        if (customer == null) {
            return homeData;
        }
        User user = getSessionUser(customer.getId());
        if (user == null) {
            homeData.setLogin(false);
        } else {
            homeData.setLogin(true);
            homeData.setRole(user.getRole());
            homeData.setUser(user.getName());
        }
        // The msp property defaults to "false" when absent; Boolean.valueOf is true only for
        // "true", ignoring case.
        homeData.setMsp(Boolean.valueOf(CommonServlet.getConfig().getProperties().getProperty("msp", "false")));

        PrefGlobal pg = DaoManager.getInstance().getPrefDao(customer.getId()).getPrefCustomer();
        if (pg != null) {
            if (pg.getPrefCustomerSettings() != null) {
                homeData.setHeaderBackgroundColor(pg.getPrefCustomerSettings().getHeaderBackgroundColor());
                homeData.setHeaderTextColor(pg.getPrefCustomerSettings().getHeaderFontColor());
            }
            if (pg.getHomeConfig() != null) {
                homeData.setHomeConfig(pg.getHomeConfig());
            }
            // The logout URL is set only when an SSO setting exists and is enabled; otherwise it
            // stays unset.
            if (pg.getSsoSetting() != null && pg.getSsoSetting().isEnabled()) {
                homeData.setLogoutURL(pg.getSsoSetting().getRemoteLogoutUrl());
            }
        }
        homeData.setCustomer(customer.getName());
        homeData.setUrlTail(customer.getUrlTail());
        homeData.setCustomerId(customer.getId());
        // These two properties have no default: a missing one yields null, and
        // Boolean.valueOf(null) is false.
        homeData.setBinding(Boolean.valueOf((String) CommonServlet.getConfig().getProperties().get("binding")));
        homeData.setHostEdition(Boolean.valueOf((String) CommonServlet.getConfig().getProperties().get("hosted")));
        homeData.setLogo(customer.getLogo());
        homeData.setTitle(customer.getTitle());
        short edition = customer.getEdition();
        // Customer id 0 is always reported with SSL on, whatever its edition; for any other
        // customer it depends on whether its edition supports SSL.
        homeData.setSslEnabled(customer.getId() == 0L || HostedEdition.getEdition(edition).supportSSL());
        return homeData;
    }

    /**
     * Returns the logged-in user only when the session's customer id equals companyId. A mismatch,
     * such as a session stored for customer 5 used under customer 7, invalidates the whole session
     * and returns null. A user name no longer found by the user DAO also invalidates the session
     * and returns null.
     */
    private User getSessionUser(long companyId) {
        HttpSession session = getThreadLocalRequest().getSession(false);
        if (session != null) {
            String userName = (String) session.getAttribute("USER_NAME");
            if (userName != null) {
                // Expects USER_CUSTOMER_ID to be stored as a Long whenever USER_NAME is set,
                // because the value is unboxed here.
                long sessionCompanyId = (Long) session.getAttribute("USER_CUSTOMER_ID");
                if (companyId != sessionCompanyId) {
                    session.invalidate();
                    return null;
                }
                User user = DaoManager.getInstance().getUserDao(companyId).getUser(userName);
                if (user == null) {
                    session.invalidate();
                    return null;
                } else {
                    // getMaxInactiveInterval is in seconds, so the timeout is passed on in
                    // milliseconds; 1800 seconds becomes 1800000.
                    user.setSessionTimeout(1000 * session.getMaxInactiveInterval());
                    return user;
                }
            }
        }
        return null;
    }

    /**
     * Returns "succeed" whether or not a session existed.
     */
    public String logout() {
        HttpSession session = getThreadLocalRequest().getSession(false);
        if (session != null) {
            session.invalidate();
        }
        return "succeed";
    }

    /**
     * Copies every server property into a new map, so changes the caller makes to the result do
     * not reach the configuration.
     */
    public Map<String, String> getEditionInfo() {
        return new HashMap(CommonServlet.getConfig().getProperties());
    }

    /**
     * Returns null when there is no session, no stored user or customer id, or the user is not
     * found. Otherwise the keys depend on the role: in msp mode role 0 gets totals across
     * customers; roles 0 to 2 get the company's ticket counts; role 3 gets counts from queries
     * given its own user; any other role gets an empty map.
     */
    public Map<String, String> getSummary() {
        HttpSession session = getThreadLocalRequest().getSession(false);
        if (session == null) {
            return null;
        }
        Map<String, String> map = new HashMap<String, String>();
        String userName = (String) session.getAttribute("USER_NAME");
        // The customer id is checked here, before the unboxing cast below, so a missing id returns
        // null.
        if (userName == null || session.getAttribute("USER_CUSTOMER_ID") == null) {
            return null;
        }
        long companyId = (Long) session.getAttribute("USER_CUSTOMER_ID");
        User user = DaoManager.getInstance().getUserDao(companyId).getUser(userName);
        if (user == null) {
            return null;
        }
        // The msp test comes first, so in msp mode a role 0 user takes this branch and never
        // reaches the company dashboard branch.
        if (Boolean.valueOf(CommonServlet.getConfig().getProperties().getProperty("msp", "false")) && user.getRole() == 0) {
            // Edition counts are keyed by short codes that this code labels 0 free, 1
            // professional, 2 enterprise and 3 enterprise trial. totalCustomer is their sum: 5
            // free, 1 professional, 2 enterprise and 3 trial give 11.
            Map<Short, Integer> countMap = DaoManager.getInstance().getCustomerDao().editionCustomer();
            int freeCount = countMap.get((short) 0);
            int entCount = countMap.get((short) 2);
            int tryCount = countMap.get((short) 3);
            int proCount = countMap.get((short) 1);
            int ticket = DaoManager.getInstance().getCustomerDao().getTotalTicket();
            int users = DaoManager.getInstance().getCustomerDao().getTotalUser();
            map.put("totalCustomer", String.valueOf(freeCount + entCount + proCount + tryCount));
            map.put("freeCustomer", String.valueOf(freeCount));
            map.put("professionalCustomer", String.valueOf(proCount));
            map.put("enterpriseCustomer", String.valueOf(entCount));
            map.put("enterpriseTrialCustomer", String.valueOf(tryCount));
            map.put("totalTicket", String.valueOf(ticket));
            map.put("totalUser", String.valueOf(users));
        } else if (user.getRole() == 0 || user.getRole() == 1 || user.getRole() == 2) {
            // totalTicket in this branch sums the four priority counts: 2 low, 5 normal, 1 high
            // and 0 urgent give 8.
            Map<Short, Integer> priorityMap = DaoManager.getInstance().getDashboardDao(companyId).priorityTicket(null);
            int low = priorityMap.get((short) 0);
            int normal = priorityMap.get((short) 1);
            int high = priorityMap.get((short) 2);
            int urgent = priorityMap.get((short) 3);
            map.put("totalTicket", String.valueOf((low + normal + high + urgent)));
            map.put("lowTicket", String.valueOf(low));
            map.put("normalTicket", String.valueOf(normal));
            map.put("highTicket", String.valueOf(high));
            map.put("urgentTicket", String.valueOf(urgent));
            Map<Short, Integer> statusMap = DaoManager.getInstance().getDashboardDao(companyId).statusTicket(false, null);
            int open = statusMap.get((short) 0);
            int pending = statusMap.get((short) 1);
            int solved = statusMap.get((short) 2);
            int closed = statusMap.get((short) 3);
            map.put("openTicket", String.valueOf(open));
            map.put("pendingTicket", String.valueOf(pending));
            map.put("solvedTicket", String.valueOf(solved));
            map.put("closedTicket", String.valueOf(closed));

            // The boolean passed to overdueTicket picks the key it fills: false fills
            // overdueTicket here, and true fills dueTodayTicket below.
            int od = DaoManager.getInstance().getDashboardDao(companyId).overdueTicket(false, null);
            map.put("overdueTicket", String.valueOf(od));

            // todayTicket is the sum of today's counts under the four status codes 0 to 3.
            Map<Short, Integer> todayMap = DaoManager.getInstance().getDashboardDao(companyId).todayTicket();
            int todayOpen = todayMap.get((short) 0);
            int todayPending = todayMap.get((short) 1);
            int todaySolved = todayMap.get((short) 2);
            int todayClose = todayMap.get((short) 3);

            map.put("todayTicket", String.valueOf(todayOpen + todayPending + todaySolved + todayClose));
            map.put("todayOpenTicket", String.valueOf(todayOpen));
            map.put("todayPendingTicket", String.valueOf(todayPending));
            map.put("todaySolvedTicket", String.valueOf(todaySolved));
            map.put("todayClosedTicket", String.valueOf(todayClose));

            int dt = DaoManager.getInstance().getDashboardDao(companyId).overdueTicket(true, null);
            map.put("dueTodayTicket", String.valueOf(dt));

        } else if (user.getRole() == 3) {

            // Here totalTicket is the sum of the status counts rather than the priority counts,
            // and every query is given the user.
            Map<Short, Integer> statusMap = DaoManager.getInstance().getDashboardDao(companyId).statusTicket(false, user);
            int open = statusMap.get((short) 0);
            int pending = statusMap.get((short) 1);
            int solved = statusMap.get((short) 2);
            int closed = statusMap.get((short) 3);

            map.put("totalTicket", String.valueOf((open + pending + solved + closed)));
            map.put("openTicket", String.valueOf(open));
            map.put("pendingTicket", String.valueOf(pending));
            map.put("solvedTicket", String.valueOf(solved));
            map.put("closedTicket", String.valueOf(closed));
            int od = DaoManager.getInstance().getDashboardDao(companyId).overdueTicket(false, user);
            map.put("overdueTicket", String.valueOf(od));
            int dt = DaoManager.getInstance().getDashboardDao(companyId).overdueTicket(true, user);
            map.put("dueTodayTicket", String.valueOf(dt));
        }

        return map;
    }

    /**
     * Takes the customer from the session when a user name is stored, and from the condition map
     * otherwise. Returns null only when neither gives a customer. The result lists the
     * announcement files first, then the announcements from the DAO.
     */
    public List<Announcement> getNews(HashMap<String, String> condition) {
        User user = null;
        HttpSession session = getThreadLocalRequest().getSession(false);
        // -1 means no customer was taken from the session, which sends the lookup to the condition
        // map.
        long customerId = -1;
        if (session != null) {
            String userName = (String) session.getAttribute("USER_NAME");
            if (userName != null) {
                customerId = (Long) session.getAttribute("USER_CUSTOMER_ID");
                user = DaoManager.getInstance().getUserDao(customerId).getUser(userName);
            }
        }
        if (customerId == -1) {
            Customer customer = CustomerDao.getCustomer(condition);
            if (customer == null) {
                return null;
            }
            customerId = customer.getId();
        }

        List<Announcement> announcements = new ArrayList<Announcement>();
        SimplePagingConfig conf = new SimplePagingConfig();
        // Only the first page is asked for, with a limit of 10 and an offset of 0.
        conf.setLimit(10);
        conf.setOffset(0);
        if (user != null) {
            // This writes into the caller's map, so the "user" entry is still in condition after
            // the call returns.
            condition.put("user", user.getName());
        }
        conf.setParameters(condition);
        DaoManager.getInstance().getCustomerDao().getAnnouncements(customerId, conf, announcements);

        List<Announcement> outsideAnnouncements = new ArrayList<Announcement>();

        String filePath;
        try {
            // Reads only .txt files directly inside the announcements folder under the server data
            // path; subfolders are not searched.
            filePath = ServerConfig.getInstance().getServerDataPath() + "/announcements";
            File dir = new File(filePath);
            if (dir.exists() && dir.isDirectory()) {
                for (@SuppressWarnings("unchecked")
				Iterator<File> iter = FileUtils.iterateFiles(dir, new String[] { "txt" }, false); iter.hasNext();) {
                    File filename = iter.next();
                    BufferedReader r = new BufferedReader(new FileReader(filename));
                    StringBuilder out = new StringBuilder();
                    Announcement an = new Announcement();
                    String thisLine;
                    // The first line becomes the title and every later line is added to the
                    // content with no separator: lines "Notice", "Line one", "Line two" give title
                    // "Notice" and content "Line oneLine two". An empty file leaves the title null
                    // and the content "".
                    while ((thisLine = r.readLine()) != null) {
                        if (an.getTitle() == null) {
                            an.setTitle(thisLine);
                        } else {
                            out.append(thisLine);
                        }
                    }
                    an.setContent(out.toString());
                    outsideAnnouncements.add(an);
                    r.close();
                }
            }
        } catch (FileNotFoundException e) {
            // A read error ends the file loop, but files already read and the DAO announcements
            // are still returned.
            _logger.error("", e);
        } catch (IOException e) {
            _logger.error("", e);
        }
        outsideAnnouncements.addAll(announcements);
        return outsideAnnouncements;
    }

    /**
     * Looks the announcement up through the customer DAO and returns whatever the DAO gives back.
     */
    public Announcement getAnnouncement(Announcement an) {
        return DaoManager.getInstance().getCustomerDao().getAnnouncement(an);
    }

    /**
     * Returns null when there is no session, no stored customer id, or no user. getSessionUser is
     * given the session's own customer id, so its id check always passes and only a missing user
     * makes it fail.
     */
    public HashMap<String, String> getCustomerInfo() {
        HttpSession session = getThreadLocalRequest().getSession(false);
        if (session == null) {
            return null;
        }
        Long customerId = (Long) session.getAttribute("USER_CUSTOMER_ID");
        if (customerId == null) {
            return null;
        }
        User user = getSessionUser(customerId);
        if (user == null) {
            return null;
        }
        HashMap<String, String> map = new HashMap<String, String>();
        Customer customer = DaoManager.getInstance().getCustomerDao().getCustomer(customerId);
        short edition = customer.getEdition();
        map.put("edition", String.valueOf(edition));
        map.put("storageUsed", String.valueOf(customer.getUsedStorage()));
        // serviceEnd is the deadline in epoch milliseconds as a string, and the key is left out
        // when there is no deadline.
        Date endDate = customer.getDeadLine();
        if (endDate != null) {
            map.put("serviceEnd", String.valueOf(endDate.getTime()));
        }

        // For edition code 3 the map has no adminCount or maxCount entries.
        if (edition != 3) {
            int staffCount = DaoManager.getInstance().getUserDao(customerId).getAdminCount();
            map.put("adminCount", String.valueOf(staffCount));
            int maxCount = DaoManager.getInstance().getPrefDao(customerId).getMaxStaffCount();
            map.put("maxCount", String.valueOf(maxCount));
        }
        return map;
    }

    /**
     * Returns null when no customer matches the condition; otherwise returns the welcome
     * announcement the customer DAO gives for that customer's id.
     */
    public Announcement getWelcome(HashMap<String, String> condition) {
        Customer customer = CustomerDao.getCustomer(condition);
        if (customer == null) {
            return null;
        }
        return DaoManager.getInstance().getCustomerDao().getWelcome(customer.getId(), false);
    }

    /**
     * Returns null when no customer matches. A keyword search is used only when the map has a
     * "query" entry; without one the DAO gets a null search condition. Only the first page of up
     * to 10 is fetched.
     */
    public List<PublicFAQ> getFAQs(HashMap<String, String> condition) {
        Customer customer = CustomerDao.getCustomer(condition);
        if (customer == null) {
            return null;
        }
        String query = condition.get("query");
        SimplePagingConfig config = new SimplePagingConfig();
        config.setLimit(10);
        config.setOffset(0);
        FAQSearchCondition searchCondition = null;
        if (query != null) {
            searchCondition = new FAQSearchCondition();
            searchCondition.setKeyword(query);
        }
        List<PublicFAQ> publicFAQs = new ArrayList<PublicFAQ>();

        // The DAO adds the matching FAQs to publicFAQs and returns a count.
        int count = DaoManager.getInstance().getFAQDao(customer.getId()).getPublicFAQs(config, publicFAQs, searchCondition);

        if (count > publicFAQs.size()) {

        }
        return publicFAQs;
    }

    /**
     * Returns "yes" when there is content to show. A visitor counts announcements that the public
     * config does not hide and getNews finds, or FAQs that it does not hide and getFAQs finds. A
     * logged-in user counts announcements only, under the user config. "no" covers every other
     * case, including no matching customer.
     */
    public String checkRightContent(HashMap<String, String> condition) {
        Customer customer = CustomerDao.getCustomer(condition);
        if (customer == null) {
            return "no";
        }
        PrefGlobal pg = DaoManager.getInstance().getPrefDao(customer.getId()).getPrefCustomer();
        HomeConfig config = pg == null ? null : pg.getHomeConfig();
        User user = getSessionUser(customer.getId());

        if (user == null) {
            // public
            boolean anHide = config != null && config.getPublicConfig() != null && !config.getPublicConfig().showAnnouncement();
            if (!anHide) {
                anHide = getNews(condition).size() == 0;
            }
            boolean hasAn = !anHide;

            boolean faqHide = config != null && config.getPublicConfig() != null && !config.getPublicConfig().showFaq();
            // getFAQs is called even when faqHide is already true; the two results are combined
            // only after the call.
            List<PublicFAQ> faqs = getFAQs(condition);
            boolean noFaq = faqHide || (faqs.size() <= 0);

            if (hasAn || !noFaq) {
                return "yes";
            }
        } else {
            // Logged-in users are judged on announcements alone, using the non-public config; FAQs
            // are not checked.
            boolean handle = config != null && config.getConfig() != null && !config.getConfig().showAnnouncement();
            if (!handle) {
                handle = getNews(condition).size() == 0;
            }
            if (!handle) {
                return "yes";
            }

        }

        return "no";
    }
}
