/*
 * Timer task that appends a snapshot of the active HTTP sessions to logs/sessions.log under the
 * server home and prunes stale entries from the shared set that SessionCounter returns. The writer
 * is opened on the first non-empty run and kept for later runs. FileWriter is opened without
 * append, so the log is truncated once per process.
 */
package com.common.server;

import com.common.client.data.Customer;

import java.io.FileWriter;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Date;
import java.util.Set;
import java.util.TimerTask;

import javax.servlet.http.HttpSession;

import org.apache.juli.logging.Log;
import org.apache.juli.logging.LogFactory;

class SessionTimerTask  extends TimerTask
{
	static Log _logger = LogFactory.getLog(SessionCounter.class);
	static PrintWriter _writer = null;
	
	@Override
	public void run()
	{
		// The set belongs to SessionCounter, so the removals below change what it reports from
		// then on.
		Set<HttpSession> sessions = SessionCounter.getActiveSessions();
		try
		{
			// An empty set returns before the writer is ever opened.
			if(sessions.size() == 0)
				return;
			
			if(_writer == null)
			{
				_writer = new PrintWriter(new FileWriter(CommonServlet.getConfig().getServerHome() + "/logs/sessions.log"));
			}			
			_writer.println("============================================================");
			_writer.println("Total: " + sessions.size() + "; Time: " + new Date());
			ArrayList<HttpSession> obsoletSessions = new ArrayList<HttpSession>();
			for(HttpSession session : sessions)
			{
				try
				{
					// Sessions without CUSTOMER_ID, or whose customer no longer exists, are
					// collected and then removed after the loop, because removing from the set
					// during the for-each would break the iteration.
					Object obj = session.getAttribute("CUSTOMER_ID");
					if(obj == null)
					{
						obsoletSessions.add(session);
						continue;
					}
					long customerID = Long.parseLong(obj.toString());
					Customer customer = DBUtils.getCustomer(customerID);
					if(customer == null)
					{
						obsoletSessions.add(session);
						continue;
					}
					
					_writer.println("Customer: " + customer.getName() + "; User:" + session.getAttribute("USER_NAME") +
							"; Created: "+ new Date(session.getCreationTime()) + "; LastAccessed:" + new Date(session.getLastAccessedTime())
							+ "; IP: " + session.getAttribute("IP_ADDRESS"));
				}
				catch(Exception e)
				{
					_logger.error("Couldn't write session info");
				}
			}
			
			if(obsoletSessions.size() > 0)
			{
				for(HttpSession s : obsoletSessions)
				{
					sessions.remove(s);
				}
			}
			_writer.println("************************************************************");
			_writer.println();
			_writer.println();
			_writer.flush();
		}
		catch (Exception e)
		{
			_logger.error("error", e);
		}
	}
}
