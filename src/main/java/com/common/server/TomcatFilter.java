/*
 * Base filter that turns a short URL into a redirect to the helpdesk or index page for a customer.
 * Subclasses call the static filter method. Customer ids are cached in a shared map keyed by the
 * last path segment, so the database is queried only for segments not seen before.
 */
package com.common.server;

import com.common.client.data.Customer;

import java.io.IOException;
import java.sql.Connection;
import java.util.Hashtable;

import javax.servlet.Filter;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.juli.logging.Log;
import org.apache.juli.logging.LogFactory;

/**
 * Resolves the last path segment to a customer and redirects. The character before the last slash
 * picks the page: "/h/acme" goes to "../helpdesk.html?c=acme".
 */
public abstract class TomcatFilter implements Filter
{
	static Log _logger = LogFactory.getLog(TomcatFilter.class);

	/**
	 * Hashtable is synchronized, so concurrent requests can share it. Entries are only added here,
	 * so once a tail is cached it is not looked up again.
	 */
	private static Hashtable<String, Long> _customers = new Hashtable<String, Long>();
	
	public void init(FilterConfig filterConfig) throws ServletException
	{
	}

	protected static void filter(ServletRequest servletRequest, ServletResponse servletResponse, String firstServletPath)
			throws IOException, ServletException
	{
		HttpServletRequest req = (HttpServletRequest) servletRequest;
		String path = req.getServletPath();
		int lastSlash = path.lastIndexOf('/');
		// For "/h/acme", lastSlash is 2, c is 'h' and urlTail is "acme"; any character other than
		// 'h' selects index.html.
		char c = path.charAt(lastSlash - 1);
		String urlTail = path.substring(lastSlash + 1);

		Connection conn = null;
		Customer customer = null;
		try
		{					
			Long id = _customers.get(urlTail);
			if(id == null)
			{
				// A connection is opened only on a cache miss; on a hit conn stays null and is
				// passed to close that way.
				conn = DBUtils.getConnection();
				customer = CustomerDao.getInstance().getCustomerByUrlTail(urlTail, conn);
				if(customer != null)
				{
					id = customer.getId();
					// Tails that match no customer are not cached, so each invalid URL queries the
					// database again.
					_customers.put(urlTail, id);
				}
			}
							
			if (id != null)
			{
				// customer is only loaded on a cache miss
				((HttpServletResponse) servletResponse).sendRedirect((c == 'h' ? "../helpdesk.html?c=" : "../index.html?c=")
						+ (customer != null ? customer.getUrlTail() : urlTail));
			}
			else
			{
				servletResponse.getWriter().println("Invalid URL.");			
			}
		}
		catch (Exception e)
		{
			// Errors are only logged, so the client may get an empty response.
			_logger.error("", e);
		}
		finally
		{
			DBUtils.close(conn, null, null);
		}
	}

	public void destroy()
	{
	}
}
