/*
 * Writes the HTML of a ticket description (type=ticket) or a ticket comment (type=comment), looked
 * up by id within the requesting user's customer. Unless img=show is given, src attributes and CSS
 * url(...) references are stripped. If anything was removed, a link repeating the request with
 * img=show is put in front.
 */
package com.fentenia.server.servlets;

import com.common.server.ServerBundle;
import com.fentenia.data.User;
import com.fentenia.server.DaoManager;
import com.fentenia.server.TicketFile;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.StringEscapeUtils;

/**
 * Servlet implementation class TicketServlet
 */
public class TicketServlet extends ServletBase {

	@Override
	public void doGet(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
		User user = getUser(req);
		// With no user, the method returns without writing a body here.
		if (user ==null)
			return;
		
		String type = req.getParameter("type");
		String id = req.getParameter("id");
		boolean showImage = ("show").equals(req.getParameter("img"));
		
		long ticketID = -1;
		try {
			 // A bad id is logged and leaves -1, which is still passed to the lookup.
			 ticketID = Long.parseLong(id);
		} catch (NumberFormatException e) {
			_logger.error("", e);
		}
		
		resp.setContentType("text/html");
	    resp.setCharacterEncoding("utf-8");
	    resp.setHeader("Content-Security-Policy", "script-src 'none'; object-src 'none'");
	        
		if ("ticket".equals(type)) {
			String ss = TicketFile.getDescription(DaoManager.getInstance().getTicketDao(user.getCustomerID()).getTicketSummary(ticketID));
			if(ss!=null){
				PrintWriter writer = resp.getWriter();
				if (!showImage) {
					int originalLength = ss.length();
					// For example ' src="a.png"' inside a tag collapses to one space, and
					// 'url(x.png) ' does likewise; a shorter string afterwards is how removal is
					// detected.
					ss = ss.replaceAll("\\s+src=\"?[^>,\\s]+\"?\\s*", " ")
							.replaceAll("url\\(\"?[^>,\\s]+\"?\\)\\s*", " ");
					if (ss.length()<originalLength) {
						// The link target is HTML-escaped before it is placed in the href
						// attribute.
						ss = "<a href=\"" + StringEscapeUtils.escapeHtml(req.getRequestURL()
								+ "?" + req.getQueryString() + "&img=show") + "\">"
								+ ServerBundle.getMessage("Show_Images") + "</a>" + "<br>" + ss;
					}
				}
				writer.print(ss);
			}
		} else if ("comment".equals(type)) {
			String ss = DaoManager.getInstance().getTicketDao(user.getCustomerID()).getTicketComment(ticketID).getContent();
			if (ss!=null) {
				PrintWriter writer = resp.getWriter();
				if (!showImage) {
					int originalLength = ss.length();
					ss = ss.replaceAll("\\s+src=\"?[^>,\\s]+\"?\\s*", " ")
							.replaceAll("url\\(\"?[^>,\\s]+\"?\\)\\s*", " ");
					if (ss.length()<originalLength) {
						ss = "<a href=\"" + StringEscapeUtils.escapeHtml(req.getRequestURL()
								+ "?" + req.getQueryString() + "&img=show") + "\">"
								+ ServerBundle.getMessage("Show_Images") + "</a>" + "<br>" + ss;
					}
				}
				writer.print(ss);
			}
		}
	}

}
