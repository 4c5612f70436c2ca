/*
 * Base for GWT RPC servlets that gives subclasses the HTTP session of the current request and the
 * customer IDs kept in it. getSession passes false, so it never creates a session, and both ID
 * getters return -1 when there is no session or the attribute is absent.
 */
package com.allarel.web.server;

import com.allarel.server.ServiceConstant;
import com.google.gwt.user.server.rpc.RemoteServiceServlet;

import javax.servlet.http.HttpSession;

public class RemoteServiceBase extends RemoteServiceServlet implements ServiceConstant {
    protected HttpSession getSession() {
        return getThreadLocalRequest().getSession(false);
    }

    protected long getCustomerID() {
        HttpSession session = getSession();
        if (session != null) {
            Object value = session.getAttribute("CUSTOMER_ID");
            if (value == null) {
                return -1;
            }
            return ((Long) value).longValue();
        }
        return -1;
    }

    protected long getUserCustomerID() {
        HttpSession session = getSession();
        if (session != null) {
            Object value = session.getAttribute("USER_CUSTOMER_ID");
            if (value == null) {
                return -1;
            }
            return ((Long) value).longValue();
        }
        return -1;
    }
}
