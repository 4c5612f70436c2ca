/*
 * Serves the raw HTML text of one announcement or one FAQ answer, chosen by the act parameter and
 * found by its numeric id through DaoManager. parseId turns a missing or non-numeric id into -1,
 * and doGet then returns with an empty body.
 */
package com.vellelor.web.server;

import com.fentenia.data.FAQ;
import com.fentenia.server.DaoManager;
import com.vellelor.web.shared.Announcement;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.juli.logging.Log;
import org.apache.juli.logging.LogFactory;

public class VelleLorServlet extends HttpServlet {

    static Log _logger = LogFactory.getLog(VelleLorServlet.class);

    /**
     * An unknown act or a record that is not found gives an empty text/html response. The encoding
     * is set before getWriter so that the writer uses UTF-8.
     */
    public void doGet(HttpServletRequest request, HttpServletResponse response) {
        try {
            String act = request.getParameter("act");
            response.setContentType("text/html");
            response.setCharacterEncoding("utf-8");
            if ("announcement".equals(act)) {
                long id = parseId(request.getParameter("id"));
                if (id == -1) {
                    return;
                }
                PrintWriter out = response.getWriter();
                Announcement ann = DaoManager.getInstance().getCustomerDao().getAnnouncement(id);
                if (ann != null) {
                    out.print(ann.getContent());
                }
            } else if ("faq".equals(act)) {
                long id = parseId(request.getParameter("id"));
                // cid chooses the customer whose FAQ DAO is asked for the id; only id is compared
                // with -1.
                long customerId = parseId(request.getParameter("cid"));
                if (id == -1) {
                    return;
                }
                PrintWriter out = response.getWriter();
                FAQ faq = DaoManager.getInstance().getFAQDao(customerId).getFAQ(id);
                if (faq != null) {
                    out.print(faq.getAnswer());
                }
            }

        } catch (IOException e) {
            _logger.error("", e);
        }
    }

    /**
     * Returns -1 for null; for a string such as "12a" it logs the NumberFormatException and
     * returns -1.
     */
    private long parseId(String idStr) {
        if (idStr == null) {
            return -1;
        }
        long id = -1;
        try {
            id = Long.parseLong(idStr);
        } catch (NumberFormatException e) {
            _logger.error("", e);
        }
        return id;
    }
}
