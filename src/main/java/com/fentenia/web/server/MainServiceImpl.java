/*
 * Serves the GWT remote calls behind the customer and administration screens: customers, groups,
 * holidays, organizations, SMTP and session settings, announcements, the home dashboard,
 * attachment and mail polling, event logs and search-index rebuilds. Most methods first resolve
 * the session user through getUser, inherited from RemoteServiceBase, and return null or "failed"
 * when there is none, while several more require role 0. They then take the customer id from that
 * user and delegate to the DAO singletons from DaoManager. List results are wrapped one by one in
 * GXT Model* objects, and paged results are returned as BasePagingLoadResult. Some calls share
 * HTTP session attributes with code that fills them, read them here and then remove them, so each
 * pending result is handed back once.
 */
package com.fentenia.web.server;

import com.common.client.data.ClientException;
import com.common.client.data.SMTPSettings;
import com.common.client.data.TimeZoneData;
import com.common.server.CommonServlet;
import com.common.server.Dao;
import com.extjs.gxt.ui.client.data.BasePagingLoadResult;
import com.extjs.gxt.ui.client.data.PagingLoadConfig;
import com.extjs.gxt.ui.client.data.PagingLoadResult;
import com.fentenia.data.AccountOwner;
import com.fentenia.data.Attach;
import com.fentenia.data.AttachProgress;
import com.fentenia.data.Customer;
import com.fentenia.data.CustomerSearchCondition;
import com.fentenia.data.FAQ;
import com.fentenia.data.GlobalNotification;
import com.fentenia.data.Group;
import com.fentenia.data.Holiday;
import com.fentenia.data.LogEvent;
import com.fentenia.data.MailBox;
import com.fentenia.data.Organization;
import com.fentenia.data.SimplePagingConfig;
import com.fentenia.data.User;
import com.fentenia.data.WorkTime;
import com.fentenia.server.DaoManager;
import com.fentenia.server.EventLogger;
import com.fentenia.server.Indexer;
import com.fentenia.server.ObjectXMLConvertor;
import com.fentenia.server.ServerConfig;
import com.fentenia.server.TicketFile;
import com.fentenia.server.mail.EmailEngine;
import com.fentenia.web.client.MainService;
import com.fentenia.web.client.data.ModelAnnouncement;
import com.fentenia.web.client.data.ModelCustomer;
import com.fentenia.web.client.data.ModelGroup;
import com.fentenia.web.client.data.ModelHoliday;
import com.fentenia.web.client.data.ModelLogEvent;
import com.fentenia.web.client.data.ModelOrganization;
import com.vellelor.web.shared.Announcement;

import java.security.SecureRandom;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.naming.NamingException;
import javax.servlet.http.HttpSession;

import org.apache.commons.codec.digest.DigestUtils;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.Node;
import org.dom4j.io.SAXReader;

public class MainServiceImpl extends RemoteServiceBase implements MainService
{

	/**
	 * In hosted edition the mailbox is created before the customer row exists, and it can only be
	 * stored once the new customer id is known. After that an AccountOwner record is seeded with
	 * the customer's id and name, so every new customer starts with owner preferences.
	 */
	public Customer addCustomer(Customer customer) throws Exception
	{
		try
		{
			if (customer == null)
				return null;
			
			if (getUser() == null)
				return null;
			
			MailBox mailBox = null;
			if (CommonServlet.getConfig().isHostedEdition())
			{
				//create an email account for the customer first
				mailBox = createEmailAccountForCustomer(customer);
				if (mailBox == null)
				{
					_logger.error("Couldn't create email account for customer:"+customer.getName());
					// Only the message key "hosted_config_mail_failed" reaches the client; the
					// customer name is in the log line above.
					throw new Exception("hosted_config_mail_failed");
				}
				_logger.info("Created email:"+mailBox.getEmail()+", for customer:"+customer.getName());
			}
			
			Customer result = DaoManager.getInstance().getCustomerDao().addCustomer(customer);
			// The DAO reports failure by returning a customer whose id is -1, not by throwing. In
			// that case nothing further is stored, and null goes back to the caller.
			if (result.getId() == -1)
			{
				_logger.error("Customer ID is not valid:"+result.getName());
				return null;
			}
			if (mailBox != null)
			{
				//create mail box for customer
				DaoManager.getInstance().getEmailDao(result.getId()).addEmail(mailBox);
			}
			
			AccountOwner accountOwner = new AccountOwner();
			accountOwner.setCustomerId(result.getId());
			accountOwner.setCompanyName(result.getName());
			DaoManager.getInstance().getPrefDao(result.getId()).saveAccountOwner(accountOwner);
			
			return result;			
		}catch(ClientException cex)
		{
			// ClientException is passed through without logging because it already carries a
			// client-facing message. Any other exception is logged below and then rethrown.
			throw cex;
		}catch(Exception e)
		{
			_logger.error("Error in addCustomer", e);
			throw e;
		}
	}

	public Customer updateCustomer(Customer customer) throws Exception
	{
		try
		{
			User user = getUser();
			// A role 0 user may update any customer, and a null customer is passed on to the DAO.
			// Other users need a non-null customer whose id equals their own resolved customer id.
			// For example, a role 2 user of customer 5 who sends customer 6 gets null.
			if (user == null || (user.getRole() != 0 && (customer == null || customer.getId() != getCustomerID(user))))
				return null;
			
			return DaoManager.getInstance().getCustomerDao().updateCustomer(customer);
		}catch(Exception e)
		{
			_logger.error("", e);
			throw e;
		}
	}

	/**
	 * Reports the result as the string "succeed" or "failed", and returns null when there is no
	 * logged-in user.
	 */
	public String updateCustomerSiteData(Customer customer)
	{
		try
		{
			if (getUser() == null)
				return null;
			
			if (!DaoManager.getInstance().getCustomerDao().updateCustomerSiteData(customer))
				return "failed";
			
			return "succeed";
		}catch(Exception e)
		{
			_logger.error("", e);
			return "failed";
		}
	}

	public ArrayList<Group> getGroups()
	{
		try
		{
			User user = getUser();
			if (user == null)
				return null;
			
			// Uses getCustomerID(user), which is resolved by the base class, rather than the raw
			// id stored on the user.
			long customerID = getCustomerID(user);
			return DaoManager.getInstance().getCustomerDao().getGroups(customerID);
		}catch(Exception e)
		{
			_logger.error("", e);
			return null;
		}
	}

	public PagingLoadResult<ModelGroup> getGroups(
			PagingLoadConfig config)
	{
		try
		{
			User user = getUser();
			if (user == null)
				return null;
			
			int offset = config.getOffset();
			int limit = config.getLimit();
			Map<String,String> params = new HashMap<String,String>();
			// Copies the GXT load-config properties into the string-keyed params map used by the
			// DAO query.
			prop2params(params, config.getProperties());
			
			// Starts from the user's own customer id. Only a role 0 caller may point the query at
			// another customer through the "customerID" parameter, so "42" from a role 0 user
			// lists customer 42's groups, while the same parameter from any other role is ignored.
			long customerID = user.getCustomerID();
			if (params.get("customerID") != null && user.getRole() == 0)
			{
				customerID = Long.parseLong(params.get("customerID"));
			}
			
			// The paging window travels as strings because the params map only holds strings.
			params.put("start", offset+"");
			params.put("limit", limit+"");
			List<Group> groups = new ArrayList<Group>();
			// The DAO fills the supplied list with the current page and returns the total number
			// of matches, which can be larger than the page size.
			int totalCount = DaoManager.getInstance().getCustomerDao().getGroups(customerID, params, groups);
			List<ModelGroup> data = new ArrayList<ModelGroup>();
			if (groups.size() > 0)
			{
				for (Group group : groups)
				{
					ModelGroup mGroup = new ModelGroup();
					mGroup.setGroup(group);
					data.add(mGroup);
				}
			}
			// The paging result needs the total count and the offset so the grid can show the
			// correct page number and page count.
			return new BasePagingLoadResult<ModelGroup>(data, offset, totalCount);			
		}catch(Exception e)
		{
			_logger.error("", e);
			return null;
		}
	}

	public Group addGroup(Group group)
	{
		try
		{
			if (group == null)
				return null;
			
			User user = getUser();
			if (user == null)
				return null;
			
			// A customer id of -1 means it was left unset on the client, so the group is created
			// under the caller's own customer.
			if (group.getCustomerID() == -1)
				group.setCustomerID(user.getCustomerID());
			
			return DaoManager.getInstance().getCustomerDao().addGroup(group);
		}catch(Exception e)
		{
			_logger.error("", e);
			return null;
		}
	}

	public String deleteGroups(ArrayList<Long> groups)
	{
		try
		{
			if (getUser() == null)
				return "failed";
			
			if (!DaoManager.getInstance().getCustomerDao().deleteGroups(groups))
				return "failed";
			
			return "succeed";
		}catch(Exception e)
		{
			_logger.error("", e);
			return "failed";
		}
	}
	
	/**
	 * Only role 0 callers can list customers.
	 */
	@SuppressWarnings("unchecked")
	public PagingLoadResult<ModelCustomer> getCustomers(
			PagingLoadConfig config)
	{
		try
		{
			User user = getUser();
			if (user == null || user.getRole() != 0)
				return null;
			
			int offset = config.getOffset();
			int limit = config.getLimit();
			Map<String,String> params = new HashMap<String,String>();
			Map<String,Object> props = config.getProperties();
			prop2params(params, props);
			params.put("start", offset+"");
			params.put("limit", limit+"");
			CustomerSearchCondition condition = null;
			// The search condition travels as an object in the config properties under
			// "condition". It stays null when there are no properties or no such key.
			if (props != null)
				condition = (CustomerSearchCondition)props.get("condition");
			
			List<Customer> customers = new ArrayList<Customer>();
			List<ModelCustomer> data = new ArrayList<ModelCustomer>();
			int totalCount = DaoManager.getInstance().getCustomerDao().getCustomers(params, customers, condition);
			if (customers.size() > 0)
			{
				for (Customer customer : customers)
				{
					ModelCustomer mCustomer = new ModelCustomer();
					mCustomer.setCustomer(customer);
					data.add(mCustomer);
				}
			}
			return new BasePagingLoadResult<ModelCustomer>(data, offset, totalCount);			
		}catch(Exception e)
		{
			_logger.error("", e);
			throw null;
		}
	}

	public String deleteCustomer(Customer customer)
	{
		try
		{
			
			User user = getUser();
			if (user == null || user.getRole() != 0)
				return "failed";
			
			// In hosted edition the customer's mail account is named after its URL tail on the
			// configured "domain" property, with a built-in default domain used when that property
			// is missing. For example, a URL tail "acme" gives acme@ followed by that domain. The
			// account is deleted before the customer row.
			if (CommonServlet.getConfig().isHostedEdition())
			{
				String domain = "mailhost.example";
				String domainx = CommonServlet.getConfig().getProperties().getProperty("domain");
				if (domainx != null)
					domain = domainx;
				String email = customer.getUrlTail()+"@"+domain;
				//delete email first
				RemoteServiceBase.deleteEmailAccount(email);
			}
			if (!DaoManager.getInstance().getCustomerDao().deleteCustomer(customer))
				return "failed";

			long customerID = customer.getId();
			// The mail timer and both search indexes are torn down only after the DAO delete
			// succeeds. A failed delete keeps them running for the customer that still exists.
			EmailEngine.getInstance().removeTimer(customerID);
			Indexer.destroyTicketIndexer(customerID);
			Indexer.destroyFaqIndexer(customerID);
			return "succeed";
		}catch(Exception e)
		{
			_logger.error("", e);
			return "failed";
		}
	}
	
	/**
	 * Returns the batch of uploads that other code left in the session under "attaches", then
	 * removes it so the batch is handed out once. With no user or session the result is an empty
	 * list, but with no pending batch it is null. The method is synchronized on the servlet
	 * instance.
	 */
	public synchronized ArrayList<Attach> submitAttachCallback()
	{
		try
		{
			User user = getUser();
			
			ArrayList<Attach> result = new ArrayList<Attach>();
			if (user == null)
				return result;
			
			HttpSession session = getThreadLocalRequest().getSession(false);
			if (session == null)
				return result;
			ArrayList<Attach> attaches = (ArrayList<Attach>)session.getAttribute("attaches");
			if (attaches == null || attaches.size() == 0)
				return null;
			session.removeAttribute("attaches");
			return attaches;			
		}catch(Exception e)
		{
			_logger.error("", e);
			return null;
		}
	}
	
	public String test(CustomerSearchCondition condition)
	{
		return null;
	}

	/**
	 * Lists the JNDI data source names declared in conf/context.xml under the server home.
	 */
	public ArrayList<String> getDataSources()
	{
		User user = getUser();
		if (user == null)
			return new ArrayList<String>();
		
		ArrayList<String> results = new ArrayList<String>();
		String configPath = ServerConfig.getInstance().getServerHome()+"/conf/context.xml";
		
		SAXReader reader = new SAXReader();
		Document doc = null;
		try
		{
			doc = reader.read(configPath);
			// Selects only Resource elements directly under the Context root whose type attribute
			// is javax.sql.DataSource, and collects their name attributes.
			List<Node> ds = doc.selectNodes("/Context/Resource[@type='javax.sql.DataSource']");
			for (Node node : ds)
			{
				Element el = (Element)node;
				results.add(el.attributeValue("name"));
			}			
		} catch (DocumentException e)
		{
			// A missing or unparsable file is only logged, and an empty list is returned.
			_logger.error("", e);
		}
		return results;
	}
	
	public SMTPSettings getSMTPSettings()
	{
		try
		{
			if (getUser() == null)
				return null;
			
			// Reads the primary SMTP setting from the customer DAO; no customer id is passed.
			return DaoManager.getInstance().getCustomerDao().getPrimarySMTP();			
		}catch(Exception e)
		{
			_logger.error("", e);
			return null;
		}
	}
	
	public SMTPSettings addSMTPSettings(SMTPSettings setting)
	{
		try
		{
			User user = getUser();
			if (user == null)
				return null;
			
			// Stores the setting in the email DAO of the user's raw customer id, with 0 as the
			// second argument, and returns the same object that was passed in.
			DaoManager.getInstance().getEmailDao(user.getCustomerID()).addSMTPSetting(setting, 0);
			return setting;
		}catch(Exception e)
		{
			_logger.error("", e);
			return null;
		}
	}
	
	public String updateSMTPSettings(SMTPSettings setting)
	{
		try
		{
			User user = getUser();
			// Only role 0 may change the SMTP settings.
			if (user == null || user.getRole() != 0)
				return "failed";
			
			if (!DaoManager.getInstance().getCustomerDao().updateSMTP(setting))
				return "failed";
			
			return "succeed";
		}catch(Exception e)
		{
			_logger.error("", e);
			return "failed";
		}
	}

	public int getSessionTimeout() throws Exception
	{
		try
		{
			// The "login_required" exception is thrown inside the try, so the catch below also
			// logs it before rethrowing.
			if (getUser() == null)
				throw new Exception("login_required");
			
			return DaoManager.getInstance().getCustomerDao().getSessionTimeout();
		}catch(Exception e)
		{
			_logger.error("", e);
			throw e;
		}
	}

	public String setSessionTimeout(int minutes)
	{
		if (getUser() == null)
			return "failed";
		
		try
		{
			// The minutes value goes to the DAO as given; this method applies no range check.
			DaoManager.getInstance().getCustomerDao().setSessionTimeout(minutes);
			return "succeed";
		}catch(Exception e)
		{
			_logger.error("", e);
			return "failed";
		}
	}

	public WorkTime getWorkTime()
	{
		try
		{
			User user = getUser();
			if (user == null)
				return null;
			
			long customerID = getCustomerID(user);
			
			return DaoManager.getInstance().getCustomerDao().getWorkTime(customerID);			
		}catch(Exception e)
		{
			_logger.error("", e);
			return null;
		}
	}

	public WorkTime saveWorkTime(WorkTime workTime)
	{
		try
		{
			User user = getUser();
			if (user == null)
				return null;
			
			long customerID = getCustomerID(user);
			
			return DaoManager.getInstance().getCustomerDao().saveWorkTime(customerID, workTime);			
		}catch(Exception e)
		{
			_logger.error("", e);
			return null;
		}
	}

	public ArrayList<ModelHoliday> getHolidays()
	{
		try
		{
			User user = getUser();
			if (user == null)
				return null;
			
			long customerID = getCustomerID(user);
			
			List<Holiday> holidays = DaoManager.getInstance().getCustomerDao().getHolidays(customerID);
			ArrayList<ModelHoliday> data = new ArrayList<ModelHoliday>();
			// A null or empty holiday list from the DAO gives an empty list here, while null is
			// returned only when there is no user or an error occurs.
			if (holidays != null && holidays.size() > 0)
			{
				for (Holiday holiday : holidays)
				{
					ModelHoliday h = new ModelHoliday();
					h.setHoliday(holiday);
					data.add(h);
				}
			}
			
			return data;			
		}catch(Exception e)
		{
			_logger.error("", e);
			return null;
		}
	}

	public Holiday addHoliday(Holiday holiday) throws Exception
	{
		try
		{
			User user = getUser();
			if (user == null)
				return null;
			
			long customerID = getCustomerID(user);
			// Same error contract as addCustomer: ClientException passes through unlogged, and
			// anything else is logged and rethrown.
			return DaoManager.getInstance().getCustomerDao().addHoliday(customerID, holiday);			
		}catch(ClientException cex)
		{
			throw cex;
		}catch(Exception e)
		{
			_logger.error("Error in addHoliday", e);
			throw e;
		}
	}

	public String removeHolidays(ArrayList<Holiday> holidays)
	{
		try
		{
			User user = getUser();
			if (user == null)
				return "failed";
			
			long customerID = getCustomerID(user);
			
			if (!DaoManager.getInstance().getCustomerDao().removeHolidays(customerID, holidays))
				return "failed";
			
			return "succeed";	
		}catch(Exception e)
		{
			_logger.error("", e);
			return "failed";
		}
	}

	public ArrayList<ModelOrganization> getOrganizations()
	{
		User user = getUser();
		if (user == null)
			return null;
		
		// These calls are not wrapped in a try, so a runtime failure in the DAO reaches the RPC
		// layer.
		long customerID = getCustomerID(user);
		List<Organization> orgs = DaoManager.getInstance().getCustomerDao().getOrganizations(customerID);
		ArrayList<ModelOrganization> data = new ArrayList<ModelOrganization>();
		if (orgs != null && orgs.size() > 0)
		{
			for (Organization org : orgs)
			{
				ModelOrganization modelOrg = new ModelOrganization();
				modelOrg.setOrganization(org);
				data.add(modelOrg);
			}
		}
		return data;
	}

	public Organization addOrganization(Organization org) throws Exception
	{
		try
		{
			User user = getUser();
			if (user == null)
				return null;
			long customerID = getCustomerID(user);
			// A customer id of -1 means unset, and the caller's own customer is used instead.
			if (org.getCustomerId() == -1)
				org.setCustomerId(customerID);
			
			Organization result = null;
			// An id of zero or below marks a new organization to insert; a positive id updates the
			// existing one.
			if (org.getId() <= 0)
				result = DaoManager.getInstance().getCustomerDao().addOrganization(org);
			else
				result = DaoManager.getInstance().getCustomerDao().updateOrganization(org);
			
			if (result != null)
				DaoManager.getInstance().getUserDao(result.getCustomerId()).applyOrganization(result);
			return result;			
		}catch(ClientException cex)
		{
			throw cex;
		}catch(Exception e)
		{
			_logger.error("Error in addOrganization", e);
			throw e;
		}
	}

	public String deleteOrganizations(ArrayList<Organization> orgs)
	{
		User user = getUser();
		if (user == null)
			return "failed";
		
		// Reports "succeed" only when the DAO reports true.
		if (DaoManager.getInstance().getCustomerDao().deleteOrganizations(orgs))
			return "succeed";
		else
			return "failed";
	}
	
	public int getTimeOffset()
	{
		if (getUser() == null)
			return 0;
		// ZONE_OFFSET is the raw offset of the server's default time zone in milliseconds, without
		// daylight saving. Dividing by 60 and then by 1000 gives minutes: UTC+5:30 is 19800000 ms,
		// which gives 330.
		return (Calendar.getInstance().get(Calendar.ZONE_OFFSET)/60/1000);
	}

	public String updateTimezone(TimeZoneData tzData)
	{
		User user = getUser();
		if (user == null)
			return "failed";
		long customerId = getCustomerID(user);
		// Stores the time-zone data for the caller's resolved customer id.
		if (DaoManager.getInstance().getCustomerDao().updateTimezone(customerId, tzData))
			return "succeed";
		else
			return "failed";
	}
	
	public String updateCustomerSettings(Customer customer) throws Exception
	{
		try
		{
			if (getUser() == null)
				return "failed";
			if (!DaoManager.getInstance().getCustomerDao().updateCustomerSettings(customer))
				return "failed";
			else
				return "succeed";
		}catch(Exception e)
		{
			_logger.error("", e);
			throw e;
		}
	}
	
	/**
	 * Needs no logged-in user. The notification is stored as XML in the global property
	 * "global_notification", and the value read is converted back into an object.
	 */
	public GlobalNotification getGlobalNotification()
	{
		GlobalNotification gn = null;
		String gnStr = null;
		try
		{
			gnStr = com.common.server.Dao.getProperty("global_notification");
			gn = (GlobalNotification)ObjectXMLConvertor.getInstance().fromXML(gnStr);
		} catch (NamingException e)
		{
			// A naming or SQL failure is logged, and null is returned as if no notification
			// existed.
			_logger.error("", e);
		} catch (SQLException e)
		{
			_logger.error("", e);
		}		
		return gn;
	}
	
	public void setGlobalNotification(GlobalNotification gn)
	{
		try
		{
			User user = getUser();
			// Only role 0 may change the notification. It is written under the same key that
			// getGlobalNotification reads.
			if (user == null || user.getRole() != 0)
				return;
			String gnStr = ObjectXMLConvertor.getInstance().toXML(gn);	
			com.common.server.Dao.setProperty("global_notification", gnStr);
		}catch(Exception e)
		{
			_logger.error("", e);
		}
	}

	/**
	 * Polled while a mail is being sent. The session value is kept only while it is exactly the
	 * one-element array ["email_sending"]; any other value, including null, is removed. The value
	 * is still returned, so a final message reaches the client once.
	 */
	public String[] sendMailCallback()
	{
		HttpSession session = getThreadLocalRequest().getSession(false);
		if (session == null)
			return null;
		String[] ret = (String[])session.getAttribute("email_send_msg");
		if (ret == null || ret.length != 1 || !"email_sending".equals(ret[0]))
		{
			session.removeAttribute("email_send_msg");
		}
		
		return ret;
	}

	public void updatePasswordPolicy(short oldPolicy, short newPolicy)
	{
		try
		{
			// The customer id comes from the session, and there is no getUser check.
			DaoManager.getInstance().getCustomerDao().updatePasswordPolicy(getCustomerIDFromSession(), newPolicy);
			// Password expiry is reset to now only when the new policy number is greater than the
			// old one the caller supplied. Changing from 1 to 2 triggers it, but changing from 2
			// to 1 does not.
			if (newPolicy > oldPolicy)
			{
				//meaning it becomes stricter
				DaoManager.getInstance().getUserDao(getCustomerIDFromSession()).updatePasswordExpire(System.currentTimeMillis());
			}
		}catch(Exception e)
		{
			_logger.error("", e);
		}
	}

	public String updatePriorityAlias(String alias)
	{
		User user = getUser();
		if (user == null)
			return "failed";
		
		//update alias to persist store
		long customerID = getCustomerID(user);
		try
		{
			if (alias == null)
			{
				// The alias is kept as a global property keyed by customer, for example
				// "7.priority.alias" for customer 7. A null alias deletes that key instead of
				// storing it.
				com.common.server.Dao.deleteProperty(customerID+".priority.alias");
				return "succeed";
			}
			com.common.server.Dao.setProperty(customerID+".priority.alias", alias);
			return "succeed";
		} catch (SQLException e)
		{
			_logger.error("", e);
		} catch (NamingException e)
		{
			_logger.error("", e);
		}		
		// Reached only after a SQL or naming failure has been logged.
		return "failed";
	}

	public HashMap<String, String> getHomeSummary()
	{
		HashMap<String, String> data = new HashMap<String, String>();
		
		// Reads the user name and customer id straight from session attributes and reloads the
		// user from the DAO. It does not use getUser like the other methods.
		HttpSession session = super.getThreadLocalRequest().getSession(false);
		String userName = (String)session.getAttribute("USER_NAME");
		long customerID = (Long)session.getAttribute("USER_CUSTOMER_ID");
		User user = DaoManager.getInstance().getUserDao(customerID).getUser(userName);
		
		// The "msp" property defaults to "false". The customer summary replaces the ticket summary
		// only when it is true and the user has role 0.
		Boolean isMsp = Boolean.valueOf(CommonServlet.getConfig().getProperties().getProperty("msp", "false"));
		if (isMsp && user.getRole() == 0)
		{
			//show customer summary information
			Map<Short, Integer> custMap = DaoManager.getInstance().getCustomerDao().editionCustomer();
			// Edition codes 0, 1 and 2 are stored as free, professional and enterprise counts. The
			// map must contain all three keys, because unboxing a missing key throws.
			// totalCustomer is their sum: 3 free, 1 professional and 2 enterprise give "6".
			int freeEditions = custMap.get((short)0);
			int enterpriseEditions = custMap.get((short)2);
			int professionalEditions = custMap.get((short)1);
			
			int totalTicket = DaoManager.getInstance().getCustomerDao().getTotalTicket();
			int totalUser = DaoManager.getInstance().getCustomerDao().getTotalUser();
			
			data.put("totalCustomer", (freeEditions+enterpriseEditions+professionalEditions)+"");
			data.put("freeCustomer", freeEditions+"");
			data.put("enterpriseCustomer", enterpriseEditions+"");
			data.put("professionalCustomer", professionalEditions+"");
			data.put("totalTicket", totalTicket+"");
			data.put("totalUser", totalUser+"");
		}else
		{
			// Roles 0, 1 and 2 get counts for the whole customer; the null user argument means no
			// per-user filter.
			if (user.getRole() == 0 || user.getRole() == 1 || user.getRole() == 2)
			{
				//show ticket summary information
				Map<Short, Integer> ticketMap = DaoManager.getInstance().getDashboardDao(customerID).priorityTicket(null);
				// Priorities 0 to 3 are stored as low, normal, high and urgent, and totalTicket is
				// their sum.
				int lowTicket = ticketMap.get((short)0);
				int normalTicket = ticketMap.get((short)1);
				int highTicket = ticketMap.get((short)2);
				int urgentTicket = ticketMap.get((short)3);
				
				data.put("totalTicket", (lowTicket+normalTicket+highTicket+urgentTicket)+"");
				data.put("lowTicket", lowTicket+"");
				data.put("normalTicket", normalTicket+"");
				data.put("highTicket", highTicket+"");
				data.put("urgentTicket", urgentTicket+"");
				
				Map<Short, Integer> statusMap = DaoManager.getInstance().getDashboardDao(customerID).statusTicket(false, null);
				int openTicket = statusMap.get((short)0);
				int pendingTicket = statusMap.get((short)1);
				int solvedTicket = statusMap.get((short)2);
				int closedTicket = statusMap.get((short)3);
				
				data.put("openTicket", openTicket+"");
				data.put("pendingTicket", pendingTicket+"");
				data.put("solvedTicket", solvedTicket+"");
				data.put("closedTicket", closedTicket+"");
				
				int overdueTicket = DaoManager.getInstance().getDashboardDao(customerID).overdueTicket(false, null);
				data.put("overdueTicket", overdueTicket+"");
				
				// Today's counts are keyed by the same status codes 0 to 3 as the status map
				// above.
				Map<Short, Integer> todayMap = DaoManager.getInstance().getDashboardDao(customerID).todayTicket();
				int todayOpenTicket = todayMap.get((short)0);
				int todayPendingTicket = todayMap.get((short)1);
				int todaySolvedTicket = todayMap.get((short)2);
				int todayClosedTicket = todayMap.get((short)3);
				
				data.put("todayTicket", (todayOpenTicket + todayPendingTicket + todaySolvedTicket + todayClosedTicket)+"");
				data.put("todayOpenTicket", todayOpenTicket+"");
				data.put("todayPendingTicket", todayPendingTicket+"");
				data.put("todaySolvedTicket", todaySolvedTicket+"");
				data.put("todayClosedTicket", todayClosedTicket+"");
				
				// overdueTicket with true gives the due-today count, while false gives the overdue
				// count.
				int dueToday = DaoManager.getInstance().getDashboardDao(customerID).overdueTicket(true, null);
				data.put("dueTodayTicket", dueToday+"");
			}else if (user.getRole() == 3)
			{
				Map<Short, Integer> statusMap = DaoManager.getInstance().getDashboardDao(customerID).statusTicket(false, user);
				int openTicket = statusMap.get((short)0);
				int pendingTicket = statusMap.get((short)1);
				int solvedTicket = statusMap.get((short)2);
				int closedTicket = statusMap.get((short)3);
				
				data.put("totalTicket", (openTicket+pendingTicket+solvedTicket+closedTicket)+"");
				data.put("openTicket", openTicket+"");
				data.put("pendingTicket", pendingTicket+"");
				data.put("solvedTicket", solvedTicket+"");
				data.put("closedTicket", closedTicket+"");
				
				int overdueTicket = DaoManager.getInstance().getDashboardDao(customerID).overdueTicket(false, user);
				data.put("overdueTicket", overdueTicket+"");
				int dueToday = DaoManager.getInstance().getDashboardDao(customerID).overdueTicket(true, user);				
				data.put("dueTodayTicket", dueToday+"");
			}
		}
		// Every value is returned as a string so the map can go to the client as a single
		// HashMap<String, String>.
		return data;
	}

	public HashMap<String, String> getHomeAnnouncements()
	{
		return null;
	}

	public Announcement updateAnnouncement(Announcement data)
	{
		User user = getUser();
		// An update is allowed only when isAnnouncementOf confirms that the announcement id
		// belongs to the caller's customer. Otherwise null is returned and nothing is written.
		if (user == null || !DaoManager.getInstance().getCustomerDao().isAnnouncementOf(getCustomerID(user), data.getId()))
			return null;
		return DaoManager.getInstance().getCustomerDao().updateAnnouncement(data);
	}

	public Announcement addAnnouncement(Announcement data)
	{
		User user = getUser();
		if (user == null)
			return null;
		long customerID = getCustomerID(user);
		// The new announcement is stored under the caller's resolved customer id.
		return DaoManager.getInstance().getCustomerDao().addAnnouncement(customerID, data);
	}

	public String deleteAnnouncements(ArrayList<Announcement> data)
	{
		if (getUser() == null)
			return "failed";
		if (DaoManager.getInstance().getCustomerDao().deleteAnnouncements(data))
		{
			return "succeed";
		}
		return "failed";
	}

	public String deleteAnnouncement(Announcement anno)
	{
		if (getUser() == null)
			return "failed";
		if (DaoManager.getInstance().getCustomerDao().deleteAnnouncement(anno))
		{
			return "succeed";
		}
		return "failed";
	}

	public Announcement getAnnouncement(Announcement anno)
	{
		if (getUser() == null)
			return null;
		return DaoManager.getInstance().getCustomerDao().getAnnouncement(anno);
	}

	public PagingLoadResult<ModelAnnouncement> getAnnouncements(
			PagingLoadConfig config)
	{
		User user = getUser();
		if (user == null)
			return null;
		long customerID = getCustomerID(user);
		List<Announcement> announcements = new ArrayList<Announcement>();
		List<ModelAnnouncement> data = new ArrayList<ModelAnnouncement>();
		
		int offset = config.getOffset();
		int limit = config.getLimit();
		SimplePagingConfig paging = new SimplePagingConfig();
		paging.setOffset(offset);
		paging.setLimit(limit);
		// The user name is passed as a paging parameter alongside the offset and limit.
		paging.addParameter("user", user.getName());
		
		int cnt = DaoManager.getInstance().getCustomerDao().getAnnouncements(customerID, paging, announcements);
		// The DAO's returned count is used both as the paging total and as the signal that the
		// list holds announcements to wrap.
		if (cnt > 0)
		{
			for (Announcement anno : announcements)
			{
				ModelAnnouncement m = new ModelAnnouncement();
				m.setAnnouncement(anno);
				data.add(m);
			}
		}
		return new BasePagingLoadResult<ModelAnnouncement>(data, offset, cnt);
	}

	public Announcement getWelcome()
	{
		User user = getUser();
		if (user == null)
			return null;
		long customerID = getCustomerID(user);
		// Looks up the welcome announcement for the caller's customer, with true as the DAO's
		// second argument.
		return DaoManager.getInstance().getCustomerDao().getWelcome(customerID, true);
	}

	/**
	 * The secret is not stored by this method. It is returned to the client, and each call gives a
	 * different value.
	 */
	public String generateSharedSecret()
	{
		User user = getUser();
		if (user == null)
			return null;
		long customerID = getCustomerID(user);
		Customer customer = DaoManager.getInstance().getCustomerDao().getCustomer(customerID);
		if (customer != null)
		{
			//hash customer data, time and a random value into the shared secret
			String key = customer.getName()
				+customer.getId()+System.currentTimeMillis()+new SecureRandom().nextLong();
			return DigestUtils.shaHex(key);
		}
		return null;
	}

	/**
	 * Per-queue version of submitAttachCallback, keyed "attaches_" plus the queue number, so queue
	 * 2 reads "attaches_2". Unlike the no-argument version, it is not synchronized.
	 */
	public ArrayList<Attach> submitAttachCallback(int queue)
	{
		try
		{
			User user = getUser();
			
			ArrayList<Attach> result = new ArrayList<Attach>();
			if (user == null)
				return result;
			
			HttpSession session = getThreadLocalRequest().getSession(false);
			if (session == null)
				return result;
			ArrayList<Attach> attaches = (ArrayList<Attach>)session.getAttribute("attaches_"+queue);
			if (attaches == null || attaches.size() == 0)
				return null;
			session.removeAttribute("attaches_"+queue);
			return attaches;			
		}catch(Exception e)
		{
			_logger.error("", e);
			return null;
		}
	}

	/**
	 * Reports upload progress kept in the session under "attach_" plus the queue number. Whenever
	 * no progress is available, a new empty AttachProgress is returned.
	 */
	public AttachProgress submitAttachProgress(int queue)
	{
		try
		{
			User user = getUser();
			if (user == null)
				return new AttachProgress();
			HttpSession session = getThreadLocalRequest().getSession(false);
			if (session == null)
				return new AttachProgress();
			
			AttachProgress p = (AttachProgress)session.getAttribute("attach_"+queue);
			if (p == null)
				return new AttachProgress();
			
			// Progress is cleared once a known total has been reached. For example, total 5 with 5
			// completed is returned this time, and later polls get an empty AttachProgress. A
			// total of 0 is never cleared here.
			if (p.getTotal() > 0 && p.getCompleted() >= p.getTotal())
			{
				session.removeAttribute("attach_"+queue);
			}
			
			return p;
		}catch(Exception e)
		{
			_logger.error("", e);
		}		
		return new AttachProgress();
	}

	public ArrayList<ModelLogEvent> getEventLogs(Date pos)
	{
		User user = getUser();
		if (user == null)
			return null;
		long customerID = getCustomerID(user);
		// A null position means the current time is used.
		if (pos == null)
			pos = new Date();
		List<LogEvent> list = EventLogger.getInstance().getLogger(customerID).getEventLogs(pos);
		ArrayList<ModelLogEvent> result = new ArrayList<ModelLogEvent>();
		if (list != null)
		{
			for (LogEvent evt : list)
			{
				ModelLogEvent m = new ModelLogEvent();
				m.setLogEvent(evt);
				result.add(m);
			}
		}
		return result;
	}

	public void rebuildIndex(Customer customer)
	{
		User user = getUser();
		// Only role 0 may rebuild indexes. The target customer comes from the argument, not from
		// the caller's session.
		if (user == null || user.getRole() != 0)
			return;
		long customerID = customer.getId();
		
		//remove existing ticket and faq indexes
		Indexer.destroyTicketIndexer(customerID);
		Indexer.destroyFaqIndexer(customerID);
		//rebuild index for tickets
		int ticketLoadCount = 500;
		SimplePagingConfig paging = new SimplePagingConfig();
		paging.setLimit(ticketLoadCount);
		paging.setOffset(0);
		ArrayList tickets = new ArrayList();
		int ticketCount = DaoManager.getInstance().getTicketDao(customerID).searchTickets(paging, tickets, null);
		// TicketFile.getCompleteTickets takes the page of search results, and its output is what
		// gets indexed.
		Indexer.getTicketIndexer(customerID).index(TicketFile.getCompleteTickets(tickets));
		// The first page at offset 0 is already indexed, and further pages load while i*500 is
		// below the count. With 1200 tickets, pages start at 0, 500 and 1000, and i=3 stops
		// because 1500 is not below 1200. The count is refreshed on each page.
		for (int i = 1; i*ticketLoadCount < ticketCount; i ++)
		{
			tickets = new ArrayList();
			SimplePagingConfig paging2 = new SimplePagingConfig();
			paging2.setLimit(ticketLoadCount);
			paging2.setOffset(i*ticketLoadCount);
			ticketCount = DaoManager.getInstance().getTicketDao(customerID).searchTickets(paging2, tickets, null);
			Indexer.getTicketIndexer(customerID).index(TicketFile.getCompleteTickets(tickets));
		}		
		
		//rebuild index for faqs
		int faqLoadCount = 500;
		SimplePagingConfig paging3 = new SimplePagingConfig();
		paging3.setLimit(faqLoadCount);
		paging3.setOffset(0);
		ArrayList<FAQ> faqs = new ArrayList<FAQ>();
		int faqCount = DaoManager.getInstance().getFAQDao(customerID).getFAQs(paging3, faqs, null);
		// Each FAQ on the page is reloaded through refreshFaqs before indexing.
		List<FAQ> faqsx = refreshFaqs(faqs, customerID);
		Indexer.getFaqIndexer(customerID).index(faqsx);
		// Uses the same paging rule as the ticket loop, with pages of 500 FAQs.
		for (int i = 1; i*faqLoadCount < faqCount; i ++)
		{
			faqs = new ArrayList<FAQ>();
			SimplePagingConfig paging2 = new SimplePagingConfig();
			paging2.setLimit(faqLoadCount);
			paging2.setOffset(i*faqLoadCount);
			faqCount = DaoManager.getInstance().getFAQDao(customerID).getFAQs(paging2, faqs, null);
			faqsx = refreshFaqs(faqs, customerID);
			Indexer.getFaqIndexer(customerID).index(faqsx);
		}		
	}
	
	/**
	 * Loads each FAQ again by its id with one DAO call per FAQ and keeps the input order. The list
	 * it returns is what rebuildIndex sends to the FAQ indexer.
	 */
	private List<FAQ> refreshFaqs(List<FAQ> faqs, long customerID)
	{
		List<FAQ> result = new ArrayList<FAQ>();
		for (FAQ f : faqs)
		{
			FAQ x = DaoManager.getInstance().getFAQDao(customerID).getFAQ(f.getID());
			result.add(x);
		}
		return result;
	}
}
